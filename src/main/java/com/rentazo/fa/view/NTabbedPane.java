/*
 * Thin subclass of NTabbedPanel. Its constructors and selection methods pass straight through, and
 * setChildrenOpaque deliberately does nothing.
 */
package com.rentazo.fa.view;

import java.awt.Point;


public class NTabbedPane extends NTabbedPanel
{

    public NTabbedPane()
    {
        super();
    }

    public NTabbedPane(boolean rounded)
    {
        super(rounded);
    }

    public void setChildrenOpaque(boolean b)
    {
    }

    public int getTabAtPoint(Point p)
    {
        return super.getTabAtPoint(p);
    }

	public void selectPanel(String panelTitle) {
		super.selectPanel(panelTitle);

	}

}
