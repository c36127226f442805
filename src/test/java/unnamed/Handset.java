package unnamed;

import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Starts the real MIDlet in MicroEmulator's Headless mode and drives its canvas as a user would.
 */
final class Handset {

	static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;

	static void start() throws Exception {
		Headless.main(new String[] {"--appclassloader", "system", "com.drareto.core.BPMidlet"});
		for (int i = 0; i < 100 && MainCanvas.instance == null; i++) {
			Thread.sleep(50);
		}
	}

	// The menu counts once its list is filled: MainCanvas sets the state before it builds the list.
	static void waitFor(int state) throws Exception {
		for (int i = 0; i < 200 && (MainCanvas.state != state || state == 40 && (menu() == null || menu().itemCount == 0)); i++) {
			Thread.sleep(50);
		}
		if (MainCanvas.state != state) {
			throw new AssertionError("state " + MainCanvas.state + ", not " + state);
		}
	}

	// Each key after more than 150 ms, so that MainCanvas takes it.
	static void press(int... keys) throws Exception {
		for (int key : keys) {
			Thread.sleep(200);
			MainCanvas.instance.keyPressed(key);
		}
	}

	// Paints the canvas as the handset does, into an image of the screen's size, once the handset's
	// own paint is done: both share BitmapFont's settings.
	static int[] paint() {
		MainCanvas.instance.serviceRepaints();
		Image image = Image.createImage(Screen.width, Screen.height);
		MainCanvas.instance.paint(image.getGraphics());
		int[] pixels = new int[Screen.width * Screen.height];
		image.getRGB(pixels, 0, Screen.width, 0, 0, Screen.width, Screen.height);
		return pixels;
	}

	static MenuList menu() throws Exception {
		return (MenuList) field(MainCanvas.instance, "menu");
	}

	// The text on the screen, its wrapped lines joined with spaces.
	static String shownText() throws Exception {
		Vector lines = (Vector) field(field(MainCanvas.instance, "textPanel"), "lines");
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < lines.size(); i++) {
			text.append(i == 0 ? "" : " ").append(lines.elementAt(i));
		}
		return text.toString().trim();
	}

	// A resource text with its line ends as spaces, as shownText gives it.
	static String file(String name) throws Exception {
		byte[] bytes = new byte[4096];
		int n = Handset.class.getResourceAsStream(name).read(bytes);
		return new String(bytes, 0, n, "UTF-8").replace('\n', ' ').trim();
	}

	private static Object field(Object owner, String name) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}
}
