package unnamed;

import javax.microedition.lcdui.Image;

/**
 * One entry of a MenuList.
 */
public final class ListItem {

	public String text, subText;
	public Image icon;
	// MenuList skips heading rows when moving the selection.
	public boolean heading;
}
