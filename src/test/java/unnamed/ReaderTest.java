/*
 * Drives one running copy of the app through menu moves, topic pages, the about and help screens,
 * font drawing and key handling. It checks state fields, the text held by the panel and painted
 * pixels. The app starts once for the whole class. Each test ends by leaving whatever screen it
 * opened, so the next one finds the menu. Shared statics that a test changes, such as deviceType,
 * pageIds or titleImage, are put back right after the press or paint that reads them, so later
 * tests see the real values.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The jobs of the running app, each from the menu with its first topic selected.
 */
public class ReaderTest {

	/**
	 * One start serves every test: the app and its canvas stay up between them.
	 */
	@BeforeClass
	public static void start() throws Exception {
		Handset.start();
	}

	@Before
	public void onMenu() throws Exception {
		Handset.waitFor(40);
		Handset.menu().setSelected(0, true);
	}

	@After
	public void backToMenu() throws Exception {
		// Fire leaves state 60, as the about test shows, and the right soft key leaves a topic
		// page as Home.
		if (MainCanvas.state != 40) {
			Handset.press(MainCanvas.state == 60 ? Handset.FIRE : Handset.RIGHT_SOFT);
		}
	}

	@Test
	public void menuMovesWrapsAndScrolls() throws Exception {
		MenuList menu = Handset.menu();
		// Up from the first of the eight topics wraps to the last, 7, and the list scrolls down
		// one row to show it, which also draws the scroll bar's thumb.
		Handset.press(Handset.UP);
		assertEquals(7, menu.selectedIndex);
		assertEquals(1, menu.firstVisible);
		assertTrue(shows(Handset.paint(), Resources.scrollThumbColor));
		// Down from the last wraps back to 0 and scrolls the list to its top.
		Handset.press(Handset.DOWN);
		assertEquals(0, menu.selectedIndex);
		assertEquals(0, menu.firstVisible);
		// Topic 4's title is wider than its row, so it scrolls while selected.
		Handset.press(Handset.DOWN, Handset.DOWN, Handset.DOWN);
		// Painting it selected fills the static scrollBuffer, and scrollX moves within a second;
		// after moving up to index 2, a paint empties the buffer again.
		Handset.paint();
		assertNotNull(MenuList.scrollBuffer);
		int x = menu.scrollX;
		Thread.sleep(1000);
		assertNotEquals(x, menu.scrollX);
		Handset.press(Handset.UP);
		Handset.paint();
		assertNull(MenuList.scrollBuffer);

		// An empty list leaves the caller's clip and colour as they were; uneven arrays fill it.
		MenuList.ScrollTask task = MenuList.scrollTask;
		// The static scrollTask is put back right after building this list, so the running menu
		// keeps its task whatever the constructor set.
		MenuList list = new MenuList(null);
		MenuList.scrollTask = task;
		Graphics g = Image.createImage(Screen.width, Screen.height).getGraphics();
		// Clip width 3 and colour 0x123456 are set first so that any change the empty paint makes
		// to either shows up.
		g.setClip(1, 2, 3, 4);
		g.setColor(0x123456);
		list.paint(g, 0, MainCanvas.contentTop);
		assertEquals(0x123456, g.getColor());
		assertEquals(3, g.getClipWidth());
		// One text and two images: itemCount follows the longer array, here 2.
		list.setItems(new String[] {"Roses"}, new Image[2], false);
		assertEquals(2, list.itemCount);
		assertEquals("", list.items[1].text);
	}

	@Test
	public void selectOpensTheTopicsPage() throws Exception {
		// Down then fire opens topic index 1, whose text is IDS_D11.
		Handset.press(Handset.DOWN, Handset.FIRE);
		assertEquals(50, MainCanvas.state);
		assertEquals(Handset.file("/out/IDS_D11.txt"), Handset.shownText());
		Handset.paint();
		assertEquals("Next", Screen.leftSoftKey);
		assertEquals("Home", Screen.rightSoftKey);
		// drawSoftKeys shows this as 2/6, currentPage + 1 over pageCount.
		assertEquals(1, Resources.currentPage);
		assertEquals(6, Resources.pageCount);
		// After Home and then the left soft key on the menu, the panel still holds this topic's
		// text.
		Handset.press(Handset.RIGHT_SOFT, Handset.LEFT_SOFT);
		assertEquals(Handset.file("/out/IDS_D11.txt"), Handset.shownText());
		// The topic's second dialogue comes after its first.
		TextLoader.getInstance().loadDialogue(1, 2);
		assertEquals(Handset.file("/out/IDS_D12.txt"), MainCanvas.instance.pages.elementAt(1));
	}

	@Test
	public void upAndDownScrollAPageAndStopAtItsEnds() throws Exception {
		// Fire opens the first topic; up at its top changes no pixel, because firstLine stays at
		// 0.
		Handset.press(Handset.FIRE);
		int[] top = Handset.paint();
		Handset.press(Handset.UP);
		assertArrayEquals(top, Handset.paint());
		Handset.press(Handset.DOWN);
		assertFalse(Arrays.equals(top, Handset.paint()));
		// Nine downs in all must reach the end, so the page's text runs past the panel by one to
		// nine lines.
		Handset.press(Handset.DOWN, Handset.DOWN, Handset.DOWN, Handset.DOWN, Handset.DOWN, Handset.DOWN, Handset.DOWN, Handset.DOWN);
		int[] end = Handset.paint();
		Handset.press(Handset.DOWN);
		assertArrayEquals(end, Handset.paint());
		Handset.press(Handset.UP);
		assertFalse(Arrays.equals(end, Handset.paint()));
	}

	@Test
	public void nextRightAndLeftTurnThePages() throws Exception {
		// Next on the first topic shows the second, IDS_D11; fire on a page also acts as Next, and
		// right and left step one topic either way.
		Handset.press(Handset.FIRE, Handset.LEFT_SOFT);
		assertEquals(Handset.file("/out/IDS_D11.txt"), Handset.shownText());
		Handset.press(Handset.FIRE);
		assertEquals(Handset.file("/out/IDS_D21.txt"), Handset.shownText());
		Handset.press(Handset.RIGHT);
		assertEquals(Handset.file("/out/IDS_D31.txt"), Handset.shownText());
		Handset.press(Handset.LEFT);
		assertEquals(Handset.file("/out/IDS_D21.txt"), Handset.shownText());
		// On the last topic Next is hidden, select does nothing and right goes back to the menu.
		Handset.press(Handset.RIGHT, Handset.RIGHT, Handset.RIGHT, Handset.FIRE);
		assertEquals(Handset.file("/out/IDS_D51.txt"), Handset.shownText());
		Handset.paint();
		assertEquals("", Screen.leftSoftKey);
		Handset.press(Handset.RIGHT);
		assertEquals(40, MainCanvas.state);
		// Left on the first topic goes back to the menu.
		Handset.menu().setSelected(0, true);
		Handset.press(Handset.FIRE, Handset.LEFT);
		assertEquals(40, MainCanvas.state);
	}

	@Test
	public void homeGoesBackToTheMenuKeepingTheTopic() throws Exception {
		// Two downs and fire open topic index 2; Home must return to the menu with that index
		// still selected.
		Handset.press(Handset.DOWN, Handset.DOWN, Handset.FIRE, Handset.RIGHT_SOFT);
		assertEquals(40, MainCanvas.state);
		assertEquals(2, Handset.menu().selectedIndex);
	}

	@Test
	public void aboutShowsTitleTextAndLogoOnAKnownHandset() throws Exception {
		// Relies on the emulator's platform name starting with one of KeyMap's families.
		assertNotEquals(KeyMap.genericDevice, KeyMap.deviceType);
		// Two ups from the first topic wrap to index 6, opening state 60 with the app name as a
		// title line above the about text; shownText joins them with a space.
		Handset.press(Handset.UP, Handset.UP, Handset.FIRE);
		assertEquals(60, MainCanvas.state);
		assertEquals(Resources.appName + " " + Handset.file("/out/abt.txt"), Handset.shownText());
		int[] known = Handset.paint();
		assertEquals("Ok", Screen.leftSoftKey);
		assertEquals("", Screen.rightSoftKey);
		Handset.press(Handset.FIRE);
		assertEquals(40, MainCanvas.state);

		// deviceType is generic only during the fire press, yet the later paint still differs, so
		// the about screen's content is fixed when it opens.
		int deviceType = KeyMap.deviceType;
		KeyMap.deviceType = KeyMap.genericDevice;
		Handset.press(Handset.FIRE);
		KeyMap.deviceType = deviceType;
		int[] generic = Handset.paint();
		int[] logo = new int[1];
		// Pixel 10, 10 of /drareto.png is compared with the screen pixel 10 rows below contentTop
		// in the centre column: present on the known handset, absent on the generic one.
		Screen.loadImage("/drareto.png").getRGB(logo, 0, 1, 10, 10, 1, 1);
		int at = (MainCanvas.contentTop + 10) * Screen.width + Screen.centerX;
		assertEquals(logo[0], known[at]);
		assertNotEquals(logo[0], generic[at]);
	}

	@Test
	public void helpShowsItsText() throws Exception {
		// One up wraps to index 7; its text is discl.txt alone, with no title line, and the left
		// soft key also leaves state 60.
		Handset.press(Handset.UP, Handset.FIRE);
		assertEquals(60, MainCanvas.state);
		assertEquals(Handset.file("/out/discl.txt"), Handset.shownText());
		Handset.press(Handset.LEFT_SOFT);
		assertEquals(40, MainCanvas.state);
	}

	@Test
	public void bitmapFontDrawsAndMeasuresBothGlyphSets() throws Exception {
		BitmapFont font = BitmapFont.getInstance();
		// Ink drawn with forceEnFont off must stay within stringWidth from x = 0; the EN glyphs
		// must then draw differently.
		int[] hi = drawn("Hi", false);
		assertTrue(shows(hi, 0));
		assertTrue(right(hi) < font.stringWidth("Hi"));
		int[] en = drawn("Hi", true);
		assertFalse(Arrays.equals(hi, en));
		// U+0620..U+06FF draw the EN glyphs of 0x20..0xFF.
		assertArrayEquals(en, drawn("\u0648\u0669", false));
		// forceEnFont is on only for the EN measurement, so the Arabic-range string is measured
		// with it off and must still match.
		font.forceEnFont = true;
		int enWidth = font.stringWidth("Hi");
		font.forceEnFont = false;
		assertEquals(enWidth, font.stringWidth("\u0648\u0669"));
		// The Arabic comma has no glyph, so it adds no width.
		assertEquals(font.stringWidth("a"), font.stringWidth("a\u060C"));

		// BOTTOM | HCENTER (33) rests the text on y = 15; a clip right of x = 0 draws to its right edge.
		Image image = Image.createImage(120, 20);
		Graphics g = image.getGraphics();
		g.setColor(0);
		BitmapFont.draw(g, "Hi", 20, 15, 33);
		g.setClip(40, 0, 80, 20);
		BitmapFont.draw(g, "Hi Hi Hi Hi Hi Hi Hi Hi", 40, 0, 20);
		int[] pixels = new int[120 * 20];
		image.getRGB(pixels, 0, 120, 0, 0, 120, 20);
		int bottom = -1, clipped = -1;
		// Row-major scanning leaves bottom at the lowest black row left of x = 40, where only the
		// centred Hi lies, and clipped at the rightmost black column from 40 on.
		for (int i = 0; i < pixels.length; i++) {
			if ((pixels[i] & 0xffffff) == 0 && i % 120 < 40) {
				bottom = i / 120;
			} else if ((pixels[i] & 0xffffff) == 0) {
				clipped = Math.max(clipped, i % 120);
			}
		}
		// The centred text thus ends between rows 5 and 15, and the long line reaches past x = 100
		// inside its clip.
		assertTrue(bottom > 5 && bottom < 15);
		assertTrue(clipped > 100);

		// truncate must cut a too-wide line to fit Screen.width - 15 and end it with three
		// padChar, while short text and bare spaces come back unchanged.
		String ell = "" + MainCanvas.padChar + MainCanvas.padChar + MainCanvas.padChar;
		String cut = MainCanvas.truncate("Growing herbs on a small kitchen windowsill all year round");
		assertTrue(cut.startsWith("Growing") && cut.endsWith(ell));
		assertTrue(font.measureString(cut, true) <= Screen.width - 15);
		assertEquals("Pests", MainCanvas.truncate("Pests"));
		assertEquals("  ", MainCanvas.truncate("  "));
	}

	@Test
	public void sizeChangedSetsTheScreenSize() throws Exception {
		// Zeroing the statics first shows that sizeChanged sets them; they are checked against the
		// canvas's getWidth and getHeight rather than the arguments, each centre half its side.
		Screen.width = Screen.height = Screen.centerX = Screen.centerY = 0;
		MainCanvas.instance.sizeChanged(176, 220);
		assertEquals(MainCanvas.instance.getWidth(), Screen.width);
		assertEquals(MainCanvas.instance.getHeight(), Screen.height);
		assertEquals(Screen.width / 2, Screen.centerX);
		assertEquals(Screen.height / 2, Screen.centerY);
	}

	@Test
	public void missingTextFileShowsAnEmptyPage() throws Exception {
		// Page id 99 is in place only for the fire press that loads the text, and the real id goes
		// back before later tests; with no such file the page opens empty.
		MainCanvas.instance.pageIds[0] = 99;
		Handset.press(Handset.FIRE);
		MainCanvas.instance.pageIds[0] = 0;
		assertEquals(50, MainCanvas.state);
		assertEquals("", Handset.shownText());
	}

	@Test
	public void missingTitleImageShowsTheTitleAsText() throws Exception {
		// loadImage gives null for a missing file. Rows 2 to 19 normally hold no header text
		// colour; with titleImage null, the paint must draw text in that colour there.
		assertNull(Screen.loadImage("/missing.png"));
		Image title = Resources.titleImage;
		assertFalse(shows(header(Handset.paint()), Resources.headerTextColor));
		Resources.titleImage = null;
		int[] pixels = Handset.paint();
		Resources.titleImage = title;
		assertTrue(shows(header(pixels), Resources.headerTextColor));
	}

	@Test
	public void fastAndUnmappedKeysDoNothing() throws Exception {
		// Handset.press waits 200 ms, but this direct keyPressed comes at once, inside the 150 ms
		// gap, so only one down counts and the index stays 1.
		Handset.press(Handset.DOWN);
		MainCanvas.instance.keyPressed(Handset.DOWN);
		assertEquals(1, Handset.menu().selectedIndex);
		// KeyMap maps '*' to 0, so neither state nor selection moves.
		Handset.press('*');
		assertEquals(40, MainCanvas.state);
		assertEquals(1, Handset.menu().selectedIndex);
		// findDevice matches by the start of the platform name; an unknown or null name gives
		// genericDevice.
		assertNotEquals(KeyMap.genericDevice, KeyMap.findDevice("Nokia6300/07.21"));
		assertEquals(KeyMap.genericDevice, KeyMap.findDevice("j2me"));
		assertEquals(KeyMap.genericDevice, KeyMap.findDevice(null));
	}

	/**
	 * Draws in black at 0, 0 on a fresh 60 by 20 image with anchor 20, TOP | LEFT, and leaves
	 * forceEnFont as given for later calls.
	 */
	private static int[] drawn(String text, boolean en) {
		Image image = Image.createImage(60, 20);
		Graphics g = image.getGraphics();
		g.setColor(0);
		BitmapFont.getInstance().forceEnFont = en;
		BitmapFont.draw(g, text, 0, 0, 20);
		int[] pixels = new int[60 * 20];
		image.getRGB(pixels, 0, 60, 0, 0, 60, 20);
		return pixels;
	}

	// The rightmost column with ink in a 60 px wide drawing.
	private static int right(int[] pixels) {
		int x = -1;
		for (int i = 0; i < pixels.length; i++) {
			if ((pixels[i] & 0xffffff) == 0) {
				x = Math.max(x, i % 60);
			}
		}
		return x;
	}

	// Rows 2 to 19, inside the header bar and the title image alike.
	private static int[] header(int[] pixels) {
		return Arrays.copyOfRange(pixels, 2 * Screen.width, 20 * Screen.width);
	}

	/**
	 * getRGB gives ARGB values, so alpha is masked off before comparing.
	 */
	private static boolean shows(int[] pixels, int color) {
		for (int i = 0; i < pixels.length; i++) {
			if ((pixels[i] & 0xffffff) == color) {
				return true;
			}
		}
		return false;
	}
}
