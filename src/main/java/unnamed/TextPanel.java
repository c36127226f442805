package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shows a text wrapped to the screen width, with an optional image above it, from top down to the
 * footer; up and down scroll it by one line.
 */
public final class TextPanel {

	// The y where the panel starts.
	public int top;

	private Vector lines = new Vector();
	private Image image;
	private int firstLine;

	public final void reset() {
		lines.removeAllElements();
		image = null;
		firstLine = 0;
	}

	public final void setText(Object header, Object title, String text, Object footer) {
		setContent(null, null, text, null, null);
	}

	public final void setContent(Object header, String title, String text, Image image, Object footer) {
		this.image = image;
		if (title != null) {
			text = title + '\n' + text;
		}
		// Keeps whole words on a line as long as they fit the width left of the scroll bar; a new
		// line starts after each '\n'.
		String line = "";
		for (int start = 0; text != null && start <= text.length(); ) {
			int space = text.indexOf(' ', start);
			int end = text.indexOf('\n', start);
			if (end < 0) {
				end = text.length();
			}
			boolean lineEnds = space < 0 || space > end;
			if (!lineEnds) {
				end = space;
			}
			String word = text.substring(start, end);
			String next = line.length() == 0 ? word : line + ' ' + word;
			if (line.length() > 0 && BitmapFont.getInstance().measureString(next, true) > Screen.width - 15) {
				lines.addElement(line);
				next = word;
			}
			line = MainCanvas.truncate(next);
			if (lineEnds) {
				lines.addElement(line);
				line = "";
			}
			start = end + 1;
		}
	}

	// The y of the first line of text, below the image.
	private int textTop() {
		return image == null ? top : top + image.getHeight() + 2;
	}

	private int visibleLines() {
		return (Screen.height - Resources.footerHeight - textTop()) / lineHeight();
	}

	private static int lineHeight() {
		return BitmapFont.getInstance().getMaxHeight() + 2;
	}

	public final void paint(Graphics g) {
		if (image != null) {
			// Anchor 17 is HCENTER | TOP.
			g.drawImage(image, Screen.centerX, top, 17);
		}
		int y = textTop();
		int rows = visibleLines();
		g.setColor(Resources.itemColor);
		for (int i = firstLine; i < lines.size() && i < firstLine + rows; i++) {
			BitmapFont.draw(g, (String) lines.elementAt(i), 4, y + (i - firstLine) * lineHeight(), 20);
		}
		if (lines.size() > rows) {
			MenuList.drawScrollBar(g, 0, y, Screen.width, Screen.height - Resources.footerHeight - y, 7, firstLine, lines.size() - rows + 1);
		}
	}

	public final void handleKey(int command) {
		if (command == 5000 && firstLine > 0) {
			firstLine--;
		} else if (command == 6000 && firstLine + visibleLines() < lines.size()) {
			firstLine++;
		}
	}
}
