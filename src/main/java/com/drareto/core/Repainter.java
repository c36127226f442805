package com.drareto.core;

import unnamed.MainCanvas;

/**
 * Has the current canvas redrawn after every change of screen, key and timer step.
 */
public final class Repainter
{
	public final void release() {
		MainCanvas.instance.repaint();
	}
	
	public final void onDisplaySwitch() {
		release();
	}
}
