package com.rentazo.fa.view.jni;

import java.awt.Component;

/** used to build thumbnail 'tabs' and previews */
public class Tabs {

	/** The 'hwnd' for the parent window */
	private final int hwnd;

	/**
	 * hwnd is the parent window handle. Every registration and activation is made against it.
	 */
	public Tabs(final int hwnd) {
		this.hwnd = hwnd;
	}


	/* The native call to register a tab with the window associated by
	 * the given parent window's handle.
	 *
	 * @param tabHwnd The 'hwnd' for the tab
	 * @param parentHwnd The 'hwnd' for the parent window
	 */
	private static native int registerTab(int tabHwnd, int parentHwnd);

	/* The native call to unregister a tab with the given parent window
	 * identified by its handle.
	 *
	 * @param handle The 'hwnd' for the tab
	 */
	private static native int unregisterTab(int handle);

	/* The native call to notify the parent window that the given tab has
	 * become active.
	 *
	 * @param tabHandle The 'hwnd' for the tab
	 * @param parentHwnd The 'hwnd' for the parent window
	 */
	private static native int setTabActive(int tabHandle, int parentHwnd);

	/** Register a tab with the window associated by the given parent
	 * window's handle.
	 *
	 * @param tab The tab
	 */
	public void addTab(final Component tab) {
		// Throws IllegalStateException on any nonzero native result, and the tab is not
		// registered.
		final int tabHwnd = TaskBar.getHandle(tab);
		final int result = registerTab(tabHwnd, hwnd);
		if (result != 0)
			throw new IllegalStateException("Return code: " + result);
	}
	/** Unregister a tab with the window associated by the given parent
	 * window's handle.
	 *
	 * @param tab The tab
	 */
	public void removeTab(final Component tab) {
		final int tabHwnd = TaskBar.getHandle(tab);
		// Unregistering passes only the tab handle, not the parent hwnd.
		final int result = unregisterTab(tabHwnd);
		if (result != 0)
			throw new IllegalStateException("Return code: " + result);
	}
	public void setActiveTab(final Component tab) {
		final int tabHwnd = TaskBar.getHandle(tab);
		// Throws IllegalStateException on any nonzero native result.
		final int result = setTabActive(tabHwnd, hwnd);
		if (result != 0)
			throw new IllegalStateException("Return code: " + result);
	}

}
