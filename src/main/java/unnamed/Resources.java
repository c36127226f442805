package unnamed;

import com.drareto.core.CoreMidlet;

import javax.microedition.lcdui.Image;

/**
 * The texts, images, sizes and colours that every screen shares.
 */
public final class Resources {

	// Loaded by TextLoader from /out/title.txt, /out/abt.txt and /out/discl.txt.
	public static String appName, aboutText, helpText;

	public static Image titleImage, logoImage, splashImage, backgroundImage;
	// MainCanvas builds the menu with these, so they are loaded before it.
	public static Image menuIcon = Screen.loadImage("/menuicon.png");
	public static Image menuFocusIcon = Screen.loadImage("/menufocus.png");

	public static int headerHeight = CoreMidlet.HEADER_HEIGHT;
	public static int footerHeight = CoreMidlet.FOOTER_HEIGHT;
	public static int lineHeight;
	// MenuList's scroll bar starts below the header.
	public static int scrollTop = CoreMidlet.HEADER_HEIGHT;

	// The page number shown in the footer, -1 off the page screens.
	public static int currentPage = -1, pageCount = -1;

	public static int splashBgColor = 0x1f3a5f, splashTextColor = 0xffffff;
	public static int logoBgColor = 0xffffff;
	public static int menuBgColor = 0xf4f4f4, pageBgColor = 0xfffff4;
	public static int headerColor = 0x1f3a5f, headerTextColor = 0xffffff;
	public static int titleColor = 0x1f3a5f, itemColor = 0x202020, numberColor = 0xffffff;
	public static int selectedBackground = 0x3a6ea5, selectedTopLine = 0x7fa8d4, selectedBottomLine = 0x1f3a5f;
	public static int selectedNumberColor = 0x1f3a5f, selectedTextColor = 0xffffff;
	public static int scrollTrackColor = 0xdddddd, scrollBorderColor = 0x888888, scrollThumbColor = 0x3a6ea5;
}
