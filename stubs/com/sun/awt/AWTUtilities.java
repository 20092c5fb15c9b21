/*
 * Stand-in for com.sun.awt.AWTUtilities, which shipped with JDK 6u10 to 10 and is gone from the
 * JDK 17 that the clock builds and runs on. Clockmaker and MessageDialog call it by reflection; this
 * class has only those two members, and hands their work to java.awt.Window. Where the desktop
 * can't do it, the JDK throws, and the callers fall back as before.
 */
package com.sun.awt;

import java.awt.Color;
import java.awt.Window;

public final class AWTUtilities {

	/** 0 (see-through) to 1 (opaque) for the whole window: Window.setOpacity. */
	public static void setWindowOpacity(Window window, float opacity) {
		window.setOpacity(opacity);
	}

	/** false makes the window's background fully transparent, so only what is drawn on it shows. */
	public static void setWindowOpaque(Window window, boolean opaque) {
		Color color = window.getBackground();
		window.setBackground(new Color(color.getRed(), color.getGreen(), color.getBlue(), opaque ? 255 : 0));
	}
}
