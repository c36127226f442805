/*
 * Keeps a scrollable menu of text rows with optional icons, and paints it into a clipped area of a
 * MIDP canvas. Items sit in a fixed array with a visible window firstVisible..lastVisible, which
 * setItems, handleKey, setSelected and the layout setters keep around selectedIndex through
 * adjustWindow. paint draws the title, each visible row and a scroll bar, and sends the selected
 * row to drawMarquee. When that row's text is too wide, drawMarquee renders it once into a shared
 * off-screen image, and a ScrollTask on the list's Timer slides the image back and forth, calling
 * CoreMidlet.midlet.sem.release each tick. clearScrollBuffer drops the image and cancels the task,
 * so the next paint rebuilds both.
 */
package unnamed;

import com.drareto.core.CoreMidlet;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuList {

	/**
	 * Badge image drawn at the left of the selected row; the row number (index + 1) is drawn over
	 * its centre, and the row's content shifts right by its width plus 3.
	 */
	private Image selectedIcon;
	private Image normalIcon;
	/**
	 * Off-screen image holding the selected row's text while it scrolls; null means nothing is
	 * scrolling. Being static, it is shared by every MenuList, as are scrollTask and lastTitle.
	 */
	public static Image scrollBuffer = null;
	/**
	 * Graphics of scrollBuffer, replaced each time drawMarquee rebuilds the buffer.
	 */
	public Graphics canvasGraphics = null;
	/**
	 * height excludes Resources.footerHeight; rows and their clips are bounded by these values.
	 */
	public int width, height;
	/**
	 * Length of items. appendEntry never grows the array, so at most this many entries can be
	 * held.
	 */
	public int capacity;
	public int gap;
	public int headerHeight;
	public String title;
	public int itemCount;
	public int selectedIndex;
	public ListItem[] items;
	/**
	 * Inclusive indices of the first and last rows painted; both are 0 for an empty list.
	 */
	public int firstVisible;
	public int lastVisible;
	public int itemHeight;
	public int visibleRows;
	/**
	 * The selection highlight is drawn only while this holds -1, its initial value.
	 */
	public int dragIndex;
	/**
	 * Set to selectedIndex when the highlighted row is painted; the selected row goes to
	 * drawMarquee only while this is above -1.
	 */
	public int lastSelected;
	public Timer timer;
	private String suffix;
	public boolean hideTitle;
	public static ScrollTask scrollTask;
	public static String lastTitle;
	/**
	 * 0 moves the scrolled text left, 1 moves it right; ScrollTask flips it at each end of the
	 * range.
	 */
	public int scrollDirection;
	/**
	 * X of the left edge of scrollBuffer; ScrollTask changes it by 5 per tick.
	 */
	public int scrollX;
	/**
	 * Left bound of the marquee, the x where the row's text starts.
	 */
	public int scrollMin;
	/**
	 * Width of the wider of the selected row's title and subtitle.
	 */
	public int textWidth;
	/**
	 * Right bound of the marquee: text start plus available width, 8 less when the scroll bar
	 * shows.
	 */
	public int scrollMax;
	/**
	 * Clip saved when the scroll buffer is built and restored after each marquee draw.
	 */
	public int savedClipX;
	public int savedClipY;
	public int savedClipWidth;
	public int savedClipHeight;

	public MenuList(String title) {
		this.itemCount = 0;
		this.selectedIndex = 0;
		this.capacity = 100;
		this.items = new ListItem[this.capacity];
		this.firstVisible = 0;
		this.lastVisible = 0;
		this.dragIndex = -1;
		this.lastSelected = 1;
		this.suffix = "";
		this.title = title;
		this.width = Screen.width;
		this.height = Screen.height - Resources.footerHeight;
		this.headerHeight = CoreMidlet.HEADER_HEIGHT;
		this.itemHeight = BitmapFont.getInstance().getMaxHeight();
		this.gap = 5;
		// Row stride is itemHeight + gap; for example height 280, header 20, itemHeight 12 and gap
		// 5 give 260 / 17 = 15 rows.
		this.visibleRows = (this.height - this.headerHeight) / (this.itemHeight + this.gap);
		this.timer = new Timer();
		// Replaces the shared task with one bound to this list. It is only scheduled by
		// drawMarquee, but it gives clearScrollBuffer a non-null task to cancel.
		this.scrollTask = new ScrollTask(this);
	}

	public final void setIcons(Image selectedIcon, Image normalIcon) {
		this.selectedIcon = selectedIcon;
		this.normalIcon = normalIcon;
	}

	/**
	 * Replaces all entries. The loop runs to the longer of the two arrays, so a missing text
	 * becomes "" and a missing icon null. Any exception is printed and swallowed, leaving the list
	 * as far as it was built.
	 */
	public final void setItems(String[] strings, Image[] icons, boolean isFavorite) {
		try {
			this.clearItems();
			if (icons == null) {
				// A null icons array becomes all nulls of the same length as strings.
				icons = new Image[strings.length];
			}
			for (int i = 0; (strings != null && i < strings.length) || (icons != null && i < icons.length); ++i) {
				Image icon = null;
				String text = "";
				if (strings != null && i < strings.length)
					text = strings[i];
				if (icons != null && i < icons.length)
					icon = icons[i];
				// With isFavorite, the first nine entries are passed numbers 1 to 9 and the rest
				// -1.
				if (isFavorite && i < 9) {
					this.addEntry(text, null, icon, i + 1);
				} else {
					this.addEntry(text, null, icon, -1);
				}
			}
			this.adjustWindow();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Moves the window so it contains selectedIndex, then clamps it to the list. For example, with
	 * 5 visible rows, window 0..4 and selection 6, the window becomes 2..6.
	 */
	private void adjustWindow() {
		if (this.selectedIndex < this.firstVisible) {
			this.firstVisible = this.selectedIndex;
			this.lastVisible = this.firstVisible + this.visibleRows - 1;
		} else if (this.selectedIndex > this.lastVisible) {
			this.lastVisible = this.selectedIndex;
			this.firstVisible = this.lastVisible - this.visibleRows + 1;
		} else if (this.lastVisible - this.firstVisible < this.visibleRows - 1) {
			--this.firstVisible;
		}
		if (this.lastVisible >= this.itemCount) {
			this.lastVisible = this.itemCount - 1;
		}
		if (this.firstVisible < 0) {
			this.firstVisible = 0;
		}
	}

	/**
	 * Does nothing on an empty list. Each move starts with clearScrollBuffer, so the old row's
	 * marquee stops and the new row is rendered afresh.
	 */
	public final void handleKey(int command) {
		if (this.itemCount < 1) {
			return;
		}
		switch (command) {
		// move to the previous item, wrapping around
		case 5000: {
			this.clearScrollBuffer();
			if (this.selectedIndex > 0) {
				if (this.itemCount > 0) {
					// Adding itemCount and taking the modulo again keeps the index non-negative;
					// since selectedIndex > 0 here, the result is just one less, e.g. 4 becomes 3.
					this.selectedIndex = (this.selectedIndex - 1) % this.itemCount;
					this.selectedIndex = (this.selectedIndex + this.itemCount) % this.itemCount;
					this.adjustWindow();
				}
			} else {
				this.selectedIndex = this.itemCount - 1;
				this.adjustWindow();
			}
			// Headings cannot be selected, so the selection steps one more back, wrapping from 0
			// to itemCount - 1.
			if (this.items[this.selectedIndex].heading) {
				this.selectedIndex = (this.selectedIndex - 1) % this.itemCount;
				this.selectedIndex = (this.selectedIndex + this.itemCount) % this.itemCount;
				this.adjustWindow();
				return;
			}
			// When the selection reaches the top row and a heading lies just above it, the window
			// shifts up one row so the heading stays visible.
			if (this.selectedIndex > 0 && this.selectedIndex == this.firstVisible && this.items[this.selectedIndex - 1].heading && this.firstVisible > 0) {
				--this.firstVisible;
				--this.lastVisible;
				return;
			}
			break;
		}
		// move to the next item, wrapping around
		case 6000: {
			this.clearScrollBuffer();
			if (this.selectedIndex < this.itemCount - 1) {
				if (this.itemCount > 0) {
					this.selectedIndex = (this.selectedIndex + 1) % this.itemCount;
					this.adjustWindow();
				}
			} else {
				this.selectedIndex = 0;
				this.adjustWindow();
			}
			// Skips a heading by stepping one further forward, without wrapping.
			if (this.items[this.selectedIndex].heading) {
				++this.selectedIndex;
				this.adjustWindow();
				return;
			}
			break;
		}
		}
	}

	/**
	 * Unlike the constructor, visibleRows here also subtracts CoreMidlet.FOOTER_HEIGHT. The window
	 * then grows by at most one row, is capped at visibleRows - 1, and adjustWindow re-centres it
	 * on the selection.
	 */
	public final void setHeaderHeight(int height) {
		this.headerHeight = height;
		this.visibleRows = (this.height - this.headerHeight - CoreMidlet.FOOTER_HEIGHT) / (this.itemHeight + this.gap);
		if (this.lastVisible - this.firstVisible < this.visibleRows - 1 && this.lastVisible < this.itemCount - 1) {
			++this.lastVisible;
		}
		if (this.lastVisible >= this.visibleRows) {
			this.lastVisible = this.visibleRows - 1;
		}
		this.adjustWindow();
	}

	/**
	 * Recomputes visibleRows with the new gap as the row spacing, grows the window by at most one
	 * row, then re-fits it to the selection.
	 */
	public final void setGap(int offset) {
		this.gap = offset;
		this.visibleRows = (this.height - this.headerHeight) / (this.itemHeight + offset);
		if (this.lastVisible - this.firstVisible < this.visibleRows - 1 && this.lastVisible < this.itemCount - 1) {
			++this.lastVisible;
		}
		this.adjustWindow();
	}

	/**
	 * Draws the list with its top-left at (cliX, cliY), restoring the caller's colour and clip at
	 * the end. An exception is printed and the rest of the frame is skipped, but garbage
	 * collection still runs.
	 */
	public final void paint(Graphics g, int cliX, int cliY) {
		try {
			int rowY = cliY;
			int originalColor = g.getColor();
			int originalClipX = g.getClipX();
			int originalClipY = g.getClipY();
			int originalClipWidth = g.getClipWidth();
			int originalClipHeight = g.getClipHeight();
			// Rows are clipped to the list's width and to the height left below cliY; this clip is
			// reset for each row, because the icon and marquee code change it.
			g.setClip(cliX, cliY, this.width, this.height - cliY);
			if (this.title != null && !this.hideTitle) {
				g.setColor(Resources.titleColor);
				BitmapFont.draw(g, this.title + this.suffix, Screen.titleX, rowY + 1, 17, true);
				// The title line takes a fixed 16 px before the first row.
				rowY += 16;
			}
			if (this.itemCount > 0) {
				for (int i = this.firstVisible; i <= this.lastVisible; ++i) {
					int prefixWidth = cliX;
					g.setClip(cliX, cliY, this.width, this.height - cliY);
					if (this.selectedIndex == i && this.dragIndex == -1) {
						this.lastSelected = this.selectedIndex;
						int menuListWidth = Screen.width;
						// leave room for the scroll bar
						if (this.itemCount > this.visibleRows) {
							menuListWidth = Screen.width - 8;
						}
						g.setColor(Resources.selectedBackground);
						// The highlight covers the full row stride, itemHeight + gap, from the
						// left screen edge.
						g.fillRect(0, rowY, menuListWidth, this.gap + this.itemHeight);
						g.setColor(Resources.selectedTopLine);
						g.drawLine(0, rowY, menuListWidth, rowY);
						g.drawLine(0, rowY, 0, rowY + this.itemHeight + this.gap);
						g.setColor(Resources.selectedBottomLine);
						// The bottom and right edges are two pixels thick, in selectedBottomLine
						// colour.
						g.drawLine(0, rowY + this.itemHeight + this.gap - 2, menuListWidth, rowY + this.itemHeight + this.gap - 2);
						g.drawLine(0, rowY + this.itemHeight + this.gap - 1, menuListWidth, rowY + this.itemHeight + this.gap - 1);

						g.drawLine(menuListWidth - 2, rowY, menuListWidth - 2, rowY + this.itemHeight + this.gap - 2);
						g.drawLine(menuListWidth - 1, rowY, menuListWidth - 1, rowY + this.itemHeight + this.gap - 2);
						if (this.selectedIcon != null) {
							g.setClip(0, cliY, Screen.width, this.height - cliY);
							// Anchor 3 centres the image, so x = 2 + half its width puts its left
							// edge at 2, and it sits mid-row vertically.
							g.drawImage(this.selectedIcon, 2 + this.selectedIcon.getWidth() / 2, rowY + (this.itemHeight + this.gap) / 2, 3);
							prefixWidth += 1 + this.selectedIcon.getWidth() + 2;
							g.setColor(Resources.selectedNumberColor);
							BitmapFont.getInstance().forceEnFont = true;
							BitmapFont.draw(g, String.valueOf(i + 1), 2 + this.selectedIcon.getWidth() / 2, rowY + (this.itemHeight + this.gap) / 2, 3);
						}
					} else {

						if (normalIcon != null) {
							g.setClip(0, cliY, Screen.width, this.height - cliY);
							g.drawImage(this.normalIcon, 2 + this.normalIcon.getWidth() / 2, rowY + (this.itemHeight + this.gap) / 2, 3);
							g.setColor(Resources.numberColor);
							BitmapFont.getInstance().forceEnFont = true;
							BitmapFont.draw(g, String.valueOf(i + 1), 2 + this.normalIcon.getWidth() / 2, rowY + (this.itemHeight + this.gap) / 2, 3);
							prefixWidth += 1 + this.normalIcon.getWidth() + 2;
						}
					}
					g.setClip(cliX, cliY, this.width, this.height - cliY);
					if (this.items[i].icon != null) {
						// The item icon is drawn after the badge, centred vertically, and pushes
						// the text right by its width plus 2.
						g.drawImage(this.items[i].icon, prefixWidth + this.items[i].icon.getWidth() / 2, rowY + (BitmapFont.getInstance().getMaxHeight() + this.gap) / 2, 3);
						prefixWidth += this.items[i].icon.getWidth() + 2;
					}
					// Text is clipped 5 px short of the right edge.
					g.setClip(cliX, cliY, this.width - 5, this.height - cliY);
					prefixWidth += 3;
					if (this.selectedIndex == i && this.lastSelected > -1) {
						this.drawMarquee(g, this.items[i].text, this.items[i].subText, Resources.selectedBackground, Resources.selectedTextColor, prefixWidth, rowY + 1, this.width - prefixWidth, this.itemHeight + this.gap);
					} else {
						g.setColor(Resources.itemColor);
						// Rows other than the selected one: a heading is drawn from the top, a row
						// with subText as two lines, and a plain row vertically centred.
						if (this.items[i].heading) {
							BitmapFont.draw(g, this.items[i].text, prefixWidth + 1, rowY + 1, 20, true);
						} else if (this.items[i].subText != null) {
							// subText is drawn 3 px above the bottom of the row stride.
							BitmapFont.draw(g, this.items[i].subText, prefixWidth, rowY + (this.itemHeight + this.gap - 3), 36);
							BitmapFont.draw(g, this.items[i].text, prefixWidth, rowY + 1, 20);
						} else {
							BitmapFont.draw(g, this.items[i].text, prefixWidth, rowY + (this.itemHeight + this.gap) / 2, 6);
						}
					}
					rowY += this.itemHeight + this.gap;
				}
			}
			// The clip is widened to the whole screen because the scroll bar sits at the list's
			// right edge, from Resources.scrollTop down to the footer.
			g.setClip(0, 0, Screen.width, Screen.height);
			drawScrollBar(g, cliX, Resources.scrollTop, this.width + 1, Screen.height - Resources.footerHeight - Resources.scrollTop, 7, this.selectedIndex, this.itemCount);
			g.setColor(originalColor);
			g.setClip(originalClipX, originalClipY, originalClipWidth, originalClipHeight);
		
		} catch (Exception e) {
		   e.printStackTrace();
		} finally {
		   // Garbage collection is requested after every paint, whether or not it succeeded.
		   System.gc();
		   Runtime.getRuntime().gc();      
		}
	
	}

	private void addEntry(String title, String additionalTitle, Image icon, int dataIndex) {
		this.addEntryFull(title, additionalTitle, icon, dataIndex, -1, false);
	}

	private void addEntryFull(String title, String additionalTitle, Image icon, int dataIndex, int type, boolean hasInsideGap) {
		this.appendEntry(title, additionalTitle, icon, dataIndex);
	}

	/**
	 * Stores at index itemCount, which must be below the array length. The window grows by one row
	 * only while it is shorter than visibleRows; with 3 rows, adding four items gives lastVisible
	 * 0, 1, 2, 2.
	 */
	private void appendEntry(String title, String additionalTitle, Image icon, int dataIndex) {
		this.items[this.itemCount] = new ListItem();
		this.items[this.itemCount].text = title;
		this.items[this.itemCount].subText = additionalTitle;
		this.items[this.itemCount].icon = icon;
		++this.itemCount;
		if (this.lastVisible - this.firstVisible < this.visibleRows - 1 && this.lastVisible < this.itemCount - 1) {
			++this.lastVisible;
		}
	}

	/**
	 * The window is adjusted before any heading skip, so when index is a heading the selection
	 * moves to index + 1, which the window may not yet include.
	 */
	public final void setSelected(int index, boolean adapt) {
		this.selectedIndex = index;
		if (adapt) {
			this.adjustWindow();
		}
		if (index < this.itemCount - 1 && this.items[index].heading) {
			this.selectedIndex = index + 1;
		}
	}

	/**
	 * Shifts later entries down and nulls the freed last slot. The selection steps back only if it
	 * now lies past the end, is not 0 and equals lastVisible.
	 */
	private void removeAt(int index) {
		if (index >= this.itemCount || this.itemCount <= 0) {
			return;
		}
		for (int i = index; i < this.itemCount - 1; ++i) {
			this.items[i] = this.items[i + 1];
		}
		this.items[this.itemCount - 1] = null;
		--this.itemCount;
		if (this.selectedIndex >= this.itemCount && this.selectedIndex != 0 && this.lastVisible == this.selectedIndex) {
			--this.selectedIndex;
		}
		this.adjustWindow();
	}

	/**
	 * Removing from the last index down means each removeAt shifts nothing.
	 */
	private void clearItems() {
		for (int i = this.itemCount - 1; i >= 0; --i) {
			this.removeAt(i);
		}
	}

	/**
	 * Draws up and down arrow buttons at the top and bottom of a vertical strip of the given
	 * height, ending at startX + width, and a track between them. The thumb's height is the track
	 * length divided by count and its offset is index times that; a count larger than the track
	 * gives a zero-height thumb.
	 */
	public static void drawScrollBar(Graphics g, int startX, int startY, int width, int height, int buttonSize, int index, int count) {
		int buttonInner = buttonSize - 2;
		g.setColor(Resources.scrollTrackColor);
		g.fillRect(startX + width - buttonSize, startY, buttonSize, buttonSize);
		g.setColor(Resources.scrollBorderColor);
		// The border is drawn 2 px left of the filled square.
		g.drawRect(startX + width - buttonSize - 2, startY, buttonSize, buttonSize);
		g.setColor(0);
		Screen.drawArrow(g, startX + width - buttonInner - (buttonSize - buttonInner), startY, buttonInner, buttonInner, false);
		g.setColor(Resources.scrollTrackColor);
		g.fillRect(startX + width - buttonSize, startY + height - buttonSize - 1, buttonSize, buttonSize);
		g.setColor(Resources.scrollBorderColor);
		g.drawRect(startX + width - buttonSize - 2, startY + height - buttonSize - 1, buttonSize, buttonSize);
		g.setColor(0);
		Screen.drawArrow(g, startX + width - buttonInner - (buttonSize - buttonInner), startY + height - buttonInner - 1, buttonInner, buttonInner, true);
		int centerStartY = startY + (buttonInner + 1);
		int centerBarHeight = height - (buttonInner + 2) * 2;
		// With no items there is no track or thumb to draw. For example, height 200 with buttonSize
		// 7 gives a track of 200 - 2 * 7 = 186; with count 10 the thumb is 18 px, and index 3 puts
		// it 54 px down.
		if (count < 1) {
			return;
		}
		int positionerHeight = centerBarHeight / count;
		g.setColor(Resources.scrollTrackColor);
		g.fillRect(width + startX - buttonSize - 1, centerStartY, buttonSize, centerBarHeight);
		g.setColor(Resources.scrollBorderColor);
		g.drawRect(width + startX - buttonSize - 2, centerStartY, buttonSize, centerBarHeight);
		int rectY = positionerHeight * index;
		rectY = 1 + centerStartY + rectY;
		// Integer division leaves a remainder, so the last index pins the thumb to the track's
		// end; with the 186 / 10 example, index 9 gives 168 below the track start instead of 9 *
		// 18 + 1 = 163.
		if (count - 1 == index) {
			rectY = centerBarHeight - positionerHeight + centerStartY;
		}
		int rectX = width + startX - buttonSize;
		int rectWidth = buttonSize - 1;
		g.setColor(Resources.scrollThumbColor);
		g.fillRect(rectX - 1, rectY, rectWidth, positionerHeight);
		g.setColor(0x0000);
		g.drawRect(rectX - 1, rectY - 1, rectWidth, positionerHeight + 1);
		// grip lines on the thumb when it is tall enough
		if (positionerHeight > 5) {
			int spaceLines = buttonInner / 2;
			int linesY = rectY + positionerHeight / 2;
			// With buttonSize 7, the lines are 2 px long (buttonInner / 2) and remainderWidth is 7
			// - 2 - 2 = 3, so they start 1 px into the thumb.
			int remainderWidth = buttonSize - spaceLines - (buttonSize - spaceLines) / 2;
			g.drawLine(rectX + remainderWidth / 2, linesY - 2, rectX + remainderWidth / 2 + spaceLines, linesY - 2);
			g.drawLine(rectX + remainderWidth / 2, linesY, rectX + remainderWidth / 2 + spaceLines, linesY);
			g.drawLine(rectX + remainderWidth / 2, linesY + 2, rectX + remainderWidth / 2 + spaceLines, linesY + 2);
		}
	}

	/**
	 * Timer task that animates one list's marquee by changing that list's scroll fields.
	 */
	public static final class ScrollTask extends TimerTask {

		private final MenuList menuList;

		private ScrollTask(MenuList menuList) {
			this.menuList = menuList;
		}

		/**
		 * Runs on the Timer's thread every 150 ms after a 500 ms delay, as drawMarquee schedules
		 * it. Each 200 ms sleep at a turning point holds back the later ticks, since Timer runs
		 * its tasks one at a time on a single thread.
		 */
		public final void run() {
			switch (this.menuList.scrollDirection) {
			case 0: {
				this.menuList.scrollX -= 5;
				break;
			}
			case 1: {
				this.menuList.scrollX += 5;
				break;
			}
			}
			// The buffer's left edge has passed 10 px right of the text start, so the text now
			// turns left. The first tick starts from scrollMin + 5 and does not trigger this.
			if (this.menuList.scrollX >= this.menuList.scrollMin + 10) {
				this.menuList.scrollDirection = 0;
				try {
					Thread.sleep(200L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// The text's right end is 10 px inside scrollMax, so it turns right.
			if (this.menuList.scrollX + this.menuList.textWidth <= this.menuList.scrollMax - 10) {
				this.menuList.scrollDirection = 1;
				try {
					Thread.sleep(200L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// Released on every tick, with or without a change of direction.
			CoreMidlet.midlet.sem.release();
		}
	}

	// Draws the selected item; text wider than the row scrolls back and forth.
	private void drawMarquee(Graphics scrollGraphics, String title, String additionalTitle, int highlightBg, int highlightTextColor, int startX, int startY, int maxWidth, int height) {
		// Leaves 3 px for the scroll bar when not every item fits.
		if (this.itemCount > this.visibleRows) {
			maxWidth -= 3;
		}
		// A new selected title drops the shared buffer so it is rebuilt below.
		if (!title.equals(MenuList.lastTitle)) {
			MenuList.scrollBuffer = null;
		}
		// The wider of title and subtitle decides whether the row needs to scroll.
		if (additionalTitle != null && BitmapFont.getInstance().stringWidth(title) < BitmapFont.getInstance().stringWidth(additionalTitle)) {
			this.textWidth = BitmapFont.getInstance().stringWidth(additionalTitle);
		} else {
			this.textWidth = BitmapFont.getInstance().stringWidth(title);
		}
		// Text reaching within 5 px of the list's right edge gets a buffer and a scroll task; this
		// happens once per title, and later frames only draw the buffer.
		if (MenuList.scrollBuffer == null && this.textWidth + startX >= this.width - 5) {

			this.scrollMin = startX;
			this.scrollX = startX;
			this.scrollX += 5;

			this.savedClipX = scrollGraphics.getClipX();
			this.savedClipY = scrollGraphics.getClipY();
			this.savedClipWidth = scrollGraphics.getClipWidth();
			this.savedClipHeight = scrollGraphics.getClipHeight();
			this.scrollMax = maxWidth + startX;
			if (this.itemCount > this.visibleRows) {
				this.scrollMax -= 8;
			}
			this.scrollDirection = 0;

			// The buffer is 5 px wider than the text and one font line high, filled with the
			// highlight colour so it covers the row behind it.
			MenuList.scrollBuffer = Image.createImage(this.textWidth + 5, BitmapFont.getInstance().getMaxHeight());
			this.canvasGraphics = MenuList.scrollBuffer.getGraphics();
			this.canvasGraphics.setColor(highlightBg);
			this.canvasGraphics.fillRect(0, 0, this.textWidth + 5, MenuList.scrollBuffer.getHeight());
			int y = 0;
			// Each pass shifts the origin one screen width right, until the sum y reaches
			// textWidth; the translate by -y afterwards puts the origin back to 0 for drawing the
			// text.
			do {
				this.canvasGraphics.translate(Screen.width, 0);
				this.canvasGraphics.fillRect(0, 0, this.textWidth, height);
			} while ((y += Screen.width) < this.textWidth);
			this.canvasGraphics.translate(-y, 0);
			this.canvasGraphics.setColor(highlightTextColor);
			if (additionalTitle != null) {
				BitmapFont.draw(this.canvasGraphics, title, 0, 1, 20, true);
				BitmapFont.draw(this.canvasGraphics, additionalTitle, 0, height - 2, 36, true);
			} else {
				BitmapFont.draw(this.canvasGraphics, title, 0, MenuList.scrollBuffer.getHeight() / 2, 6);
			}
			// A cancelled TimerTask cannot be scheduled again, so a new task replaces the old one.
			MenuList.scrollTask.cancel();
			MenuList.scrollTask = new ScrollTask(this);
			this.timer.schedule(MenuList.scrollTask, 500L, 150L);
			MenuList.lastTitle = title;
			scrollGraphics.setClip(this.savedClipX, this.savedClipY, this.savedClipWidth, this.savedClipHeight);
		} else if (MenuList.scrollBuffer == null) {
			scrollGraphics.setColor(highlightTextColor);
			if (additionalTitle != null) {
				BitmapFont.draw(scrollGraphics, title, startX, startY + 1, 20, true);
				BitmapFont.draw(scrollGraphics, additionalTitle, startX, startY + (height - 3), 36, true);
			} else {
				BitmapFont.draw(scrollGraphics, title, startX, startY + (height - 2 - BitmapFont.getInstance().getMaxHeight()) / 2, 20);
			}
			this.clearScrollBuffer();
		}
		// The clip keeps the moving image inside the text area, 8 px narrower when the scroll bar
		// shows. Anchor 6 makes scrollX the image's left edge at the row's vertical middle.
		if (MenuList.scrollBuffer != null) {
			if (this.itemCount > this.visibleRows) {
				scrollGraphics.setClip(startX + 2, startY + this.gap / 2 - 1, maxWidth - 5 - 8, height - this.gap - 1);
			} else {
				scrollGraphics.setClip(startX + 2, startY + this.gap / 2 - 1, maxWidth - 5, height - this.gap - 1);
			}
			scrollGraphics.drawImage(MenuList.scrollBuffer, this.scrollX, startY + height / 2 - 1, 6);
			scrollGraphics.setClip(this.savedClipX, this.savedClipY, this.savedClipWidth, this.savedClipHeight);
		}
	}

	/**
	 * Called when the selection moves or the text fits. The next paint of a row too wide for its
	 * space rebuilds the buffer and schedules a new task.
	 */
	private static void clearScrollBuffer() {
		MenuList.scrollBuffer = null;
		MenuList.scrollTask.cancel();
	}
}
