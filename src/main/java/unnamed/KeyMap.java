package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * Turns the handset's key codes into the app's commands: 1000 fire, 2000 right soft key, 3000 left
 * soft key, 5000 up, 6000 down, 7000 left, 8000 right, 0 for any other key.
 */
public final class KeyMap {

	public static final int genericDevice = 0;

	// The handset families KeyMap knows, by the start of their platform name; each sends -6 and -7
	// for its soft keys.
	private static final String[] families = {"Nokia", "SonyEricsson", "MicroEmulator"};

	public static int deviceType = findDevice(System.getProperty("microedition.platform"));

	// 1 + the index of the platform's family, or genericDevice for a handset KeyMap does not know.
	static int findDevice(String platform) {
		for (int i = 0; platform != null && i < families.length; i++) {
			if (platform.startsWith(families[i])) {
				return i + 1;
			}
		}
		return genericDevice;
	}

	public static int mapKey(int keyCode) {
		switch (keyCode) {
			case -5:
			case Canvas.KEY_NUM5:
				return 1000;
			case -7:
				return 2000;
			case -6:
				return 3000;
			case -1:
			case Canvas.KEY_NUM2:
				return 5000;
			case -2:
			case Canvas.KEY_NUM8:
				return 6000;
			case -3:
			case Canvas.KEY_NUM4:
				return 7000;
			case -4:
			case Canvas.KEY_NUM6:
				return 8000;
			default:
				return 0;
		}
	}
}
