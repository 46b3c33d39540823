package com.rentazo.fa.view.common.ui.docking;

import java.awt.Dimension;
import java.awt.Point;

import javax.swing.JPanel;

import net.infonode.docking.FloatingWindow;

/**
 * Contract between a panel and the InfoNode docking framework. DockingUtils stores the instance on
 * each view under UI_KEY and reads it back in its dock and undock listeners.
 */
public interface Dockable
{

	/**
	 * Property key indicating the identifier.
	 */
	String WINDOW_KEY = "WINDOW_KEY";

	/**
	 * Property key for UI.
	 */
	String UI_KEY = "UI_KEY";

	/**
	 * Determine if this Dockable Component is Docked or undocked.
	 * @return true if Docked, false if Floating.
	 */
	boolean isDocked();

	/**
	 * Set by the root window listener just before docked() or undocked() is called.
	 */
	void setDocked(boolean isDocked);

	/**
	 * Get the key for this Dockable UI.
	 * @return the key
	 */
	String getKey();

	/**
	 * Set the key for this Dockable UI.
	 * @param key the key
	 */
	void setKey(String key);

	/**
	 * Execute this code when this component is docked.
	 */
	void docked();

	/**
	 * Execute this code when this component goes to undocked status, that is, outside the docking framework.
	 */
	void undocked();

	/**
	 * Get the floating window containing this UI, if undocked.
	 * @return FloatingWindow underlying the InfoNode docking framework
	 */
	FloatingWindow getFloatingWindow();

	void setFloatingWindow(FloatingWindow fw);

	/**
	 * Returns two elements: index 0 a Point location and index 1 a Dimension size. The undock
	 * positioner casts them in that order.
	 */
	Object[] getLocationAndSize();

	void saveLocationAndSize();

	void setSize(Dimension dim);

	void setLocation(Point pt);

	void dispose();

	JPanel getContent();
}
