package com.rentazo.fa.view.ioi;

import java.awt.event.ActionListener;

/**
 * This interface provides the minimum requirements for objects that add "right click" menu items to a IOI table.
 */
public interface IOIMenuHandler
{
    public IOIAbstractTable getParent();

    /**
     * Labels for the right-click menu; getMenuActionListener supplies the listener that handles
     * them.
     */
    public String[] getMenuItems();

    public ActionListener getMenuActionListener();
}
