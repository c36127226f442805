package com.drareto.core;

import unnamed.MainCanvas;
import unnamed.TextLoader;

public final class BPMidlet extends CoreMidlet
{
	public void startApp() {
		// Once started, a call is the handset resuming after pauseApp, so nothing starts again.
		if (CoreMidlet.midlet == this) {
			CoreMidlet.isPaused = false;
			return;
		}
		VSERV_BCI_orgApp_Start_000();
		this.sem = new Repainter();
		MainCanvas.instance = new MainCanvas();
		// The splash timer reads the menu items, so they are loaded before it ends.
		TextLoader.getInstance().loadTexts();
		MainCanvas.instance.showDisplay();
	}
	
	public void pauseApp() {
		CoreMidlet.isPaused = true;
	}
	
	public void destroyApp(final boolean unconditional) {
		CoreMidlet.isExitApp = true;
	}
	
}
