/*
 * Base MIDlet that keeps the running instance, its Display and shared screen settings in static
 * fields, so other classes can reach them. VSERV_BCI_orgApp_Start_000 fills those fields and must
 * run before switchDisplay. Subclasses supply the lifecycle methods.
 */
package com.drareto.core;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import unnamed.MainCanvas;
import unnamed.TextLoader;

public abstract class CoreMidlet extends MIDlet
{
	public static CoreMidlet midlet = null;
	public static Display MIDLET_DISPLAY = null;
	public static boolean isPaused = false;
	public static String APP_VERSION = "";
	public Repainter sem;
	public static final String LANG_SECOND = "HI";
	public static String SEL_LANGUAGE = "EN";
	public static int HEADER_HEIGHT = 27;
	public static int FOOTER_HEIGHT = 22;
	/**
	 * Set false at start and true in exitApp before destroyApp runs, so it reads true during that
	 * call.
	 */
	public static boolean isExitApp;
	
	public CoreMidlet() {
	}
	
	public static final void switchDisplay(final Object o) {
		// Only the main canvas is ever made current here, and only when it is not already shown
		if (o != null && o == MainCanvas.instance && CoreMidlet.MIDLET_DISPLAY.getCurrent() != MainCanvas.instance) {
			CoreMidlet.MIDLET_DISPLAY.setCurrent((Displayable)o);
		}
		// The repainter is notified even when the current screen did not change.
		CoreMidlet.midlet.sem.onDisplaySwitch();
		System.gc();
		Runtime.getRuntime().gc();
	}
	
	public abstract void startApp();
	
	public abstract void pauseApp();
	
	public abstract void destroyApp(final boolean unconditional);
	
	public void VSERV_BCI_orgApp_Start_000() {
		this.sem = null;
        CoreMidlet.midlet = this;
        CoreMidlet.MIDLET_DISPLAY = Display.getDisplay(this);
        CoreMidlet.isExitApp = false;
	}
	
	public void exitApp() {
        CoreMidlet.isExitApp = true;
        TextLoader.instance = null;
       	this.destroyApp(true);
        // Runs after destroyApp(true), so the subclass cleanup finishes before the platform is
        // told the MIDlet is destroyed.
        super.notifyDestroyed();
	}
	
}
