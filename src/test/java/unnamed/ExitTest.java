/*
 * Starts the app, waits for the filled menu and presses the right soft key there, which must flag
 * the app as exiting and end the running MIDlet.
 */
package unnamed;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.drareto.core.CoreMidlet;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {

	@Test
	public void exitOnTheMenuEndsTheMidlet() throws Exception {
		Handset.start();
		Handset.waitFor(40);
		Object midlet = MIDletBridge.getCurrentMIDlet();
		Handset.press(Handset.RIGHT_SOFT);
		assertTrue(CoreMidlet.isExitApp);
		// notifyDestroyed hands the handset back to MicroEmulator's launcher.
		assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
	}
}
