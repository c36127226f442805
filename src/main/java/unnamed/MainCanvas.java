/*
 * Full-screen canvas that runs a small reader app as a state machine on the static state field: 10
 * is the logo, 20 the splash, 40 the menu, 30 and 50 text pages, and 60 the about or help text.
 * showDisplay starts a Timer task that moves from the logo through the splash to the menu on the
 * timer's thread. keyPressed maps keys and calls setScreen, which rebuilds the menu or text panel
 * for the new state, while paint draws whatever state is current. Both threads share the static
 * fields, and each state change ends by releasing CoreMidlet.midlet.sem. instance and menuItems
 * must be set before showDisplay, because the timer task reads both.
 */
package unnamed;

import com.drareto.core.CoreMidlet;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainCanvas extends Canvas {

	/**
	 * Current screen id, kept static so the timer task, the key handler and paint all read the
	 * same value.
	 */
	public static int state;

	private String title = "";

	public static int tick;
	/**
	 * Time of the last handled key, or -1 before any; keys within 150 ms of it are dropped.
	 */
	private static long lastKeyTime = -1;

	private MenuList menu;
	private TextPanel textPanel;

	/**
	 * One id per menu item, filled by initPageIds; selectPage loads dialogue by
	 * pageIds[pageIndex].
	 */
	public int[] pageIds;
	/**
	 * Page strings indexed by pageCursor; set to null whenever the menu screen is entered.
	 */
	public Vector pages;
    /**
     * Passed to the menu only when it is first built, then set to null; initPageIds reads its
     * length, so the page ids must be built before the first menu screen.
     */
    public String[] menuItems;

	private int pageIndex;
	private int pageCursor;

	/**
	 * The last two menu items are not content pages: index menuSize - 2 opens the about text and
	 * menuSize - 1 opens the help text, so with 22 the content pages are items 0 to 19.
	 */
	public static int menuSize = 22;
	public static int contentTop = 0;
	public static char padChar = 0x062e;
	/**
	 * Must be assigned before showDisplay, since the timer task calls into it.
	 */
	public static MainCanvas instance;

	public MainCanvas() {
		pageIndex = 0;

		setFullScreenMode(true);
	}

	/**
	 * Records screenId as the state and prepares its data; drawing happens later in paint. Any
	 * error is printed and swallowed, and the semaphore is released afterwards in every case.
	 */
	private void setScreen(int screenId) {
		try {
			state = screenId;

			switch (state) {
				case 30:
					String currentPageText = null;

					if (Resources.titleImage == null) {
						Resources.titleImage = Screen.loadImage("/apptitle.png");
					}

					// Text starts below the title image plus a 2 px gap, so a 40 px title gives
					// 42; without the image it starts below the plain header band.
					contentTop = 0;
					if (Resources.titleImage != null) {
						contentTop += Resources.titleImage.getHeight() + 2;
					} else {
						contentTop = Resources.headerHeight + 2;
					}

					if (textPanel == null) {
						textPanel = new TextPanel();
					} else {
						textPanel.reset();
					}

					textPanel.top = contentTop;

					// Past the end of pages, asks TextLoader for the next id's dialogue and reads
					// again; if pages is still null or short, the exception is caught below.
					if (pages != null && pageCursor < pages.size()) {
						currentPageText = ((String) pages.elementAt(pageCursor));
					} else {
						TextLoader.getInstance().loadDialogue(pageIds[pageIndex] + 1, 1);
						currentPageText = ((String) pages.elementAt(pageCursor));
					}

					if (currentPageText != null) {
						textPanel.setText(null, null, currentPageText, null);
					}

					break;

				case 40:
					// Drops the page text and panel; the page screens rebuild the panel when next
					// entered.
					pages = null;
					textPanel = null;

					if (Resources.titleImage == null) {
						Resources.titleImage = Screen.loadImage("/apptitle.png");
					}

					contentTop = 0;
					if (Resources.titleImage != null) {
						contentTop += Resources.titleImage.getHeight() + 2;
					} else {
						contentTop = Resources.headerHeight + 2;
					}

					// The menu is built only once, so its selection survives later visits.
					if (menu == null) {
						menu = new MenuList(null);
						menu.setIcons(Resources.menuIcon, Resources.menuFocusIcon);
						menu.setHeaderHeight(contentTop);
						// Screens under 200 px tall get a fixed 6 px gap; otherwise the gap is
						// half the icon height, so a 24 px icon gives 12.
						if (Screen.height < 200) {
							menu.setGap(6);
						} else {
							menu.setGap(Resources.menuIcon.getHeight() / 2);
						}
						menu.setItems(menuItems, null, false);
						menuItems = null;
					}
					break;

				case 60:
				case 50:
					String msg = "";
					Image image = null;
					title = null;

					contentTop = 0;

					if (Resources.titleImage == null) {
						Resources.titleImage = Screen.loadImage("/apptitle.png");
					}

					contentTop = 0;
					if (Resources.titleImage != null) {
						// These screens leave a 5 px gap under the title instead of 2.
						contentTop += Resources.titleImage.getHeight() + 5;
					} else {
						contentTop = Resources.headerHeight + 2;
					}

					if (textPanel == null) {
						textPanel = new TextPanel();
					} else {
						textPanel.reset();
					}

					textPanel.top = contentTop;

					if (screenId == 50) {
						if (pages != null && pageCursor < pages.size()) {
							msg = ((String) pages.elementAt(pageCursor));
						}
					} else {
						// The menu must already exist here; state 60 is reached only from the menu
						// screen.
						if (menu.selectedIndex == menuSize - 2) {
							msg = Resources.appName + '\n' + Resources.aboutText;
							if (KeyMap.deviceType != KeyMap.genericDevice) {
								image = Screen.loadImage("/drareto.png");
							}
						} else {
							msg = Resources.helpText;
						}
					}

					if (msg != null) {
						textPanel.setContent(null, title, msg, image, null);
					}

					break;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		CoreMidlet.midlet.sem.release();
	}

	/**
	 * When the app is exiting, only runs garbage collection. Otherwise it draws the screen,
	 * ignores any error, and resets the clip to the full canvas so the soft keys are drawn
	 * regardless of the clip drawScreen left.
	 */
	public final void paint(Graphics g) {
		try {
			if (CoreMidlet.isExitApp) {
				System.gc();
				Runtime.getRuntime().gc();
				return;
			}

			drawScreen(g);
		} catch (Throwable ex) {
		}
		System.gc();
		Runtime.getRuntime().gc();
		g.setClip(0, 0, Screen.width, Screen.height);
		Screen.drawSoftKeys(g);
	}

	private void drawScreen(Graphics g) {
		try {
			// Reset on every paint, so only page screens 30 and 50 publish a page position.
			Resources.currentPage = -1;
			Resources.pageCount = -1;

			switch(state) {
				default:
					return;

				case 60:
				case 50:
				case 30:
					drawBackground(g);

					textPanel.paint(g);

					if (state == 60) {
						Screen.leftSoftKey =  "Ok";
						Screen.rightSoftKey = "";
					} else {
						Resources.currentPage = menu.selectedIndex;
						// Content pages exclude the last two menu items.
						Resources.pageCount = menu.itemCount - 2;
						// Next is shown on every content item except the last; with 22 items, that
						// is while pageIndex is below 19.
						if (pageIndex < menuSize - 2 - 1) {
							Screen.leftSoftKey = "Next";
						} else {
							Screen.leftSoftKey = "";
						}
						Screen.rightSoftKey = "Home";
					}

					break;

				case 40:
					drawBackground(g);
					if (menu != null) {
						try {
							menu.paint(g, 0, contentTop);
						} catch(Exception e) {
							e.printStackTrace();
						}
					}

					Screen.leftSoftKey = "Select";
					Screen.rightSoftKey = "Back";
					// Within this case state is 40, so the right soft key always ends up as Exit,
					// matching key 2000 exiting from the menu.
					if (state == 40) {
						Screen.rightSoftKey = "Exit";
					}

					break;

				case 20:
					g.setColor(Resources.splashBgColor);
					g.fillRect(0, 0, Screen.width, Screen.height);

					g.setClip(0, 0, Screen.width, Screen.height);
					if (Resources.splashImage != null) {
						// Anchor 3 is HCENTER | VCENTER, which centres the image on the given
						// point.
						g.drawImage(Resources.splashImage, Screen.width / 2, Screen.height / 2, 3);
					}

					g.setColor(Resources.splashTextColor);
					BitmapFont.draw(g, Resources.appName, Screen.centerX, Screen.centerY, 3, true);

					Screen.leftSoftKey = "";
					Screen.rightSoftKey = "";

					break;

				case 10:
					int y = 0;

					updateScreenSize();

					g.setColor(Resources.logoBgColor);
					g.fillRect(0, 0, Screen.width, Screen.height);
					g.setClip(0, 0, Screen.width, Screen.height);
					if (Resources.logoImage != null) {
						g.drawImage(Resources.logoImage, Screen.centerX, Screen.centerY, 3);
						y = Resources.logoImage.getHeight();
					}

					// The name and version appear only when there is no splash image and the timer
					// has set tick to 1 after loading texts.
					if (Resources.splashImage == null && tick > 0) {
						g.setColor(0);
						BitmapFont.draw(g, Resources.appName, Screen.centerX, Screen.centerY + y, 3, true);
						BitmapFont.getInstance().forceEnFont = true;
						BitmapFont.draw(g, "Version 1.0", Screen.centerX, Screen.centerY + y + BitmapFont.getInstance().getMaxHeight() + 2, 3, true);
					}
					Screen.leftSoftKey = "";
					Screen.rightSoftKey = "";

					break;
			}

		} catch (Throwable error) {

		}
	}

	/**
	 * Records screenId as the state, and returns without starting the timer for any id other than
	 * 10. For the logo it loads the logo and splash images and schedules the transition task.
	 */
	private static void beginSplash(int screenId) {
		MainCanvas.state = screenId;

		if (MainCanvas.state != 10) {
			return;
		}

		try {
			lastKeyTime = -1;
			if (Resources.logoImage == null) {
				Resources.logoImage = Screen.loadImage("/drareto.png");
			}
		} catch(Throwable err) {
			err.printStackTrace();
		}

		tick = 0;
		Resources.splashImage = Screen.loadImage("/splash.png");

		// Fires first after 1000 ms, then every 500 ms. Once on the logo (state 10) it either
		// moves to the splash (20), handled on the next run, or goes straight to the menu when
		// there is no splash image. Its Timer is cancelled with it, which ends the Timer's thread.
		final Timer timer = new Timer();
		TimerTask splashTimer = new TimerTask() {
			public final void run() {
				if (CoreMidlet.isExitApp) {
					return;
				}

				if (!CoreMidlet.isPaused) {
					// On the logo, with a splash image it switches to state 20 for the next run;
					// without one it cancels the timer, loads texts and page ids, then after two 1
					// s pauses enters the menu.
					if (state == 10) {
						try {
							Resources.backgroundImage = Screen.loadImage("/bg.png");
							if (Resources.splashImage != null) {
								state = 20;
							} else {
								timer.cancel();

								TextLoader.getInstance().loadTexts();
								initPageIds();
								tick = 1;

								CoreMidlet.midlet.sem.release();

								Thread.sleep(1000);
								CoreMidlet.midlet.sem.release();
								Thread.sleep(1000);

								enterMenuFor(instance);

								Thread.yield();
								tick = 0;
							}
							// The logo is no longer drawn after this point, so its image is
							// released.
							Resources.logoImage = null;
						} catch (Throwable e) {
						}
						CoreMidlet.midlet.sem.release();
						Thread.yield();
					} else if (state == 20) {
						// Makes five passes, releasing the semaphore on each; pass 2 builds the
						// page ids instead of sleeping, so four 500 ms sleeps give about 2 s of
						// splash before the menu.
						tick = 0;
						timer.cancel();
						while(tick < 5) {
							CoreMidlet.midlet.sem.release();
							if (tick == 2) {
								initPageIds();
							} else {
								try {
									Thread.sleep(500);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}

							tick++;
						}
						tick = 0;
						enterMenuFor(instance);
						Thread.yield();
					}
					System.gc();
					Runtime.getRuntime().gc();
				}
			}

			// Page ids run 0, 1, 2, ... one per menu item.
			private void initPageIds() {
				instance.pageIds = new int[instance.menuItems.length];
				for (int i = 1; i < instance.pageIds.length; i++) {
					instance.pageIds[i] = instance.pageIds[i - 1] + 1;
				}
			}
		};

		timer.schedule(splashTimer, 1000, 500);
	}

	/**
	 * Drops keys that come too soon and keys pressed during the logo or splash; those early
	 * returns skip the finally block. Any other key, even one the switch ignores, still releases
	 * the semaphore and restamps lastKeyTime.
	 */
	public final void keyPressed(int keyCode) {
		if (System.currentTimeMillis() - lastKeyTime < 150) {
			return;
		}
		if (state < 30) {
			return;
		}
		final int key = KeyMap.mapKey(keyCode);

		try {
			switch (key) {
				default:
					return;

				case 2000:
					// From a page it returns to the menu; from the menu it exits the app.
					switch(state) {
						case 30:
						case 50:
							enterMenu();
							break;

						case 40:
							CoreMidlet.midlet.exitApp();
							break;
					}
					break;

				case 7000:
					switch(state) {
						case 30:
							// In state 30, steps pageCursor back and redraws, but not while
							// pageIndex is 0.
							if (pageIndex <= 0) {
								break;
							} else {
								pageCursor--;
								setScreen(30);
							}
							break;

						case 50:
							// On the first item it returns to the menu; otherwise it selects the
							// previous menu item, and selectPage resets pageCursor to 0.
							if (pageIndex <= 0) {
								enterMenu();
							} else {
								pageCursor--;
								menu.setSelected(menu.selectedIndex - 1, true);
								selectPage(menu.selectedIndex);
								setScreen(50);
							}
							break;

						default:
							break;
					}
					break;

				case 8000:
					switch(state) {
						case 30:
							if (hasNextPage()) {
								pageCursor++;
								menu.setSelected(menu.selectedIndex + 1, true);
								selectPage(menu.selectedIndex);
								setScreen(30);
							} else {
								enterMenu();
							}
							break;

						case 50:
							if (hasNextPage()) {
								pageCursor++;
								menu.setSelected(menu.selectedIndex + 1, true);
								selectPage(menu.selectedIndex);
								setScreen(50);
							} else {
								enterMenu();
							}
							break;

						default:
							break;
					}
					break;

				case 1000:
				case 3000:
					switch(state) {
						case 60:
							enterMenu();
							break;

						case 40:
							int index;
							// Items below menuSize - 2 are content pages; the last two open the
							// about or help screen.
							if ((index = menu.selectedIndex) < menuSize - 2) {
								selectPage(index);
								setScreen(50);
							} else {
								setScreen(60);
							}
							break;

						case 50:
							// Select on a page advances like next, but does nothing on the last
							// item.
							if (hasNextPage()) {
								pageCursor++;
								menu.setSelected(menu.selectedIndex + 1, true);
								selectPage(menu.selectedIndex);
								setScreen(50);
							}
							break;

						default:
							break;
					}
					break;

				// Keys 5000 and 6000 go to the panel or the menu on screen.
				case 5000:
					switch(state) {
						case 60:
						case 50:
						case 30:
							textPanel.handleKey(key);
							break;

						case 40:
							menu.handleKey(key);
					}
					break;

				case 6000:
					switch(state) {
						case 60:
						case 50:
						case 30:
							textPanel.handleKey(key);
							break;

						case 40:
							menu.handleKey(key);
							break;
					}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			CoreMidlet.midlet.sem.release();

			System.gc();
			Runtime.getRuntime().gc();

			lastKeyTime = System.currentTimeMillis();
		}
	}

	/**
	 * With menuSize 22 this is true for items 0 to 18, so item 19 is the last content page.
	 */
	private boolean hasNextPage() {
		if (pageIndex < menuSize - 2 - 1) {
			return true;
		}
		return false;
	}

	/**
	 * setScreen already releases the semaphore once, and this releases it a second time.
	 */
	private void enterMenu() {
		System.gc();
		Runtime.getRuntime().gc();
		setScreen(40);
		CoreMidlet.midlet.sem.release();
	}

	public final void sizeChanged(int w, int h) {
		updateScreenSize();
	}

	private void updateScreenSize() {
		// Header and line heights are raised to at least 22; larger headers are kept.
		if (Resources.headerHeight <= 22) {
			Resources.lineHeight = 22;
			Resources.headerHeight = 22;
		}

		Screen.height = getHeight();
		Screen.width = getWidth();

		// centerY is recomputed only together with centerX, that is, only when half the width
		// changes.
		if (Screen.centerX != Screen.width / 2) {
			Screen.centerX = Screen.width / 2;
			Screen.centerY = Screen.height / 2;
		}
	}

	/**
	 * Fills with the menu colour in state 40 and the page colour otherwise, centres the background
	 * image, then draws the title image or a header band with the app name.
	 */
	private static void drawBackground(Graphics g) {
		if (state == 40) {
			g.setColor(Resources.menuBgColor);
		} else {
			g.setColor(Resources.pageBgColor);
		}

		g.fillRect(0, 0, Screen.width, Screen.height);

		g.setClip(0, 0, Screen.width, Screen.height);
		if (Resources.backgroundImage != null) {
			g.drawImage(Resources.backgroundImage, Screen.width / 2, Screen.height / 2, 3);
		}

		if (Resources.titleImage != null) {
			// Anchor 17 is HCENTER | TOP, which centres the title horizontally 1 px from the top.
			g.drawImage(Resources.titleImage, Screen.width / 2, 1, 17);
		} else {
			g.setColor(Resources.headerColor);
			g.fillRect(0, 0, Screen.width, Resources.headerHeight);
			g.setColor(Resources.headerTextColor);
			BitmapFont.draw(g, Resources.appName, Screen.centerX, Resources.headerHeight / 2, 3, true);
		}
	}

	// Cuts the text to fit the screen width, ending it with three pad characters.
	public static String truncate(String string) {
		String ell = "" + padChar + padChar + padChar;
		// Null or blank text is returned unchanged.
		if (string == null || string.trim().equals("")) {
			return string;
		}

		if (BitmapFont.getInstance().measureString(string, true) > Screen.width - 15) {
			// Starts the running width at the marker's width, so the marker always fits; on a 240
			// px screen the limit is 225.
			int w = BitmapFont.getInstance().measureString(ell, true);
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < string.length(); i++) {
				w += BitmapFont.getInstance().measureString("" + string.charAt(i), true);
				// The first character that would overflow is replaced by the marker, and the rest
				// is dropped.
				if (w > Screen.width - 15) {
					sb.append(ell);
					break;
				} else {
					sb.append(string.charAt(i));
				}
			}

			return sb.toString();
		}

		return string;
	}

	/**
	 * Makes selectedIndex the current item, moves to its first page, and loads that item's
	 * dialogue.
	 */
	private void selectPage(int selectedIndex) {
		pageIndex = selectedIndex;
		pageCursor = 0;

		TextLoader.getInstance().loadDialogue(pageIds[pageIndex], 1);
	}

	public final void showDisplay() {
		// Starts the logo state and timer before the canvas is shown, then forces two repaints so
		// the logo is drawn at once.
		beginSplash(10);
		CoreMidlet.switchDisplay(instance);
		serviceRepaints();
		serviceRepaints();
	}

	/**
	 * Lets the static timer task enter the menu on the given canvas.
	 */
	public static void enterMenuFor(MainCanvas canvas) {
		canvas.enterMenu();
	}

}
