/*
 * Follows the app from start through states 10 and 20 to the filled menu; fire and the right soft
 * key change nothing in either, and the menu ends with the loaded name and eight topics.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {

	@Test
	public void logoThenSplashThenMenuWithKeysIgnored() throws Exception {
		Handset.start();
		assertEquals(10, MainCanvas.state);
		Handset.press(Handset.FIRE, Handset.RIGHT_SOFT);
		assertEquals(10, MainCanvas.state);
		Handset.waitFor(20);
		Handset.press(Handset.FIRE, Handset.RIGHT_SOFT);
		assertEquals(20, MainCanvas.state);
		Handset.waitFor(40);
		MenuList menu = Handset.menu();
		assertEquals("Pocket Garden Guide", Resources.appName);
		assertEquals(8, menu.itemCount);
		assertEquals("Seeds and soil", menu.items[0].text);
		assertEquals("Harvest", menu.items[5].text);
	}
}
