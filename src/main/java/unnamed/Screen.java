package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The screen's size, the soft-key labels of the footer and the drawing helpers that every screen
 * shares.
 */
public final class Screen {

	public static int width, height, centerX, centerY, titleX;

	public static String leftSoftKey = "", rightSoftKey = "";

	// Draws the footer: the left label, the page number on the page screens, the right label.
	public static void drawSoftKeys(Graphics g) {
		int y = height - Resources.footerHeight;
		g.setColor(Resources.headerColor);
		g.fillRect(0, y, width, Resources.footerHeight);
		g.setColor(Resources.headerTextColor);
		y += Resources.footerHeight / 2;
		// Anchor 6 is VCENTER | LEFT, 10 is VCENTER | RIGHT and 3 is HCENTER | VCENTER.
		BitmapFont.getInstance().forceEnFont = true;
		BitmapFont.draw(g, leftSoftKey, 3, y, 6);
		BitmapFont.getInstance().forceEnFont = true;
		BitmapFont.draw(g, rightSoftKey, width - 3, y, 10);
		if (Resources.currentPage != -1) {
			BitmapFont.getInstance().forceEnFont = true;
			BitmapFont.draw(g, (Resources.currentPage + 1) + "/" + Resources.pageCount, centerX, y, 3);
		}
	}

	// Returns null where the image is missing or unreadable.
	public static Image loadImage(String path) {
		try {
			return Image.createImage(path);
		} catch (Exception e) {
			return null;
		}
	}

	// The up (down false) or down arrow filling the box at x, y.
	public static void drawArrow(Graphics g, int x, int y, int w, int h, boolean down) {
		if (down) {
			g.fillTriangle(x, y, x + w, y, x + w / 2, y + h);
		} else {
			g.fillTriangle(x, y + h, x + w, y + h, x + w / 2, y);
		}
	}
}
