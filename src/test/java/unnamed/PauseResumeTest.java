/*
 * Pauses the app in its first state and checks that the state holds, then that a second startApp
 * resumes the same canvas through to the filled menu.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class PauseResumeTest {

	@Test
	public void splashWaitsWhilePausedAndSecondStartResumes() throws Exception {
		Handset.start();
		MainCanvas canvas = MainCanvas.instance;
		MIDletBridge.getMIDletAccess().pauseApp();
		Thread.sleep(2500);
		assertEquals(10, MainCanvas.state);
		MIDletBridge.getMIDletAccess().startApp();
		Handset.waitFor(20);
		Handset.waitFor(40);
		// The same instance shows that startApp returned early.
		assertSame(canvas, MainCanvas.instance);
		assertEquals(8, Handset.menu().itemCount);
	}
}
