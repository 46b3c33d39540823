/*
 * Adapts a plain JPanel to the Dockable contract by holding its key, docked flag and floating
 * window, and by forwarding location and size calls straight to the panel. The docked, undocked,
 * saveLocationAndSize and dispose hooks do nothing here, so state changes made by the docking
 * listeners are only recorded in the fields.
 */
package com.rentazo.fa.view.common.ui.docking;

import java.awt.Dimension;
import java.awt.Point;

import javax.swing.JPanel;

import net.infonode.docking.FloatingWindow;

/**
 * Wrapper to make JPanels into Dockables for the current docking framework.
 */
public class DockableWrapper implements Dockable
{
	JPanel panel;
	String key;
	/**
	 * Starts true, so a new wrapper counts as docked until setDocked(false) is called.
	 */
	boolean isDocked = true;
	FloatingWindow floatingWindow;

	public DockableWrapper(String key, JPanel component)
	{
		this.key = key;
		panel = component;
	}

	public boolean isDocked()
	{
		return isDocked;
	}

	public void setDocked(boolean isDocked)
	{
		this.isDocked = isDocked;
	}

	public String getKey()
	{
		return key;
	}

	public void setKey(String key)
	{
		this.key = key;
	}

	public void docked()
	{
		// nop
	}

	public void undocked()
	{
		// nop

	}

	public FloatingWindow getFloatingWindow()
	{
		return floatingWindow;
	}

	public void setFloatingWindow(FloatingWindow fw)
	{
		floatingWindow = fw;
	}

	/**
	 * Index 0 holds the panel's Point and index 1 its Dimension; the Positioner in DockingUtils
	 * casts the entries by that position.
	 */
	public Object[] getLocationAndSize()
	{
		Point loc = panel.getLocation();
		Dimension dim = panel.getSize();
		Object[] o = {loc, dim};
		return o;
	}

	public void saveLocationAndSize()
	{
		// nop
	}

	public void setSize(Dimension dim)
	{
		panel.setSize(dim);

	}

	public void setLocation(Point pt)
	{
		panel.setLocation(pt);

	}

	public void dispose()
	{
		// nop
	}

	public JPanel getContent()
	{
		return panel;
	}
}
