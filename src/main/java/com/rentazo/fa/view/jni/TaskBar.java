package com.rentazo.fa.view.jni;

import com.sun.jna.Native;

import java.awt.Component;
import java.awt.Window;

import javax.swing.SwingUtilities;

/**
 * Gives the native window handle ('hwnd') of a component, which the task bar calls take.
 */
public final class TaskBar {

	private TaskBar() {
	}

	/**
	 * The handle of the component's window: the component itself when it is a window, else the
	 * window it sits in. The window has to be displayable, or JNA refuses it.
	 *
	 * @param component the tab or window
	 * @return the native handle of its window
	 */
	public static int getHandle(final Component component) {
		final Component window = (component instanceof Window) ? component : SwingUtilities.getWindowAncestor(component);
		if (window == null) {
			throw new IllegalStateException("The component is in no window: " + component);
		}
		return (int) Native.getComponentID(window);
	}
}
