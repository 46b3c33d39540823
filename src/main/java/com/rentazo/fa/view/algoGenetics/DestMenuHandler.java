package com.rentazo.fa.view.algoGenetics;

import java.awt.event.ActionListener;

import javax.swing.JComponent;

/**
 * Interface for DestMenuHandler.
 */
public interface DestMenuHandler {
    /**
     * Adds an item to the destination menu.
     * @param menu JComponent the specific JComponent to which the JMenuItem will be added.
     * @param destName String the name of the destination or category
     * @param itemName String the name of the dest to be added.
     * @param listener ActionListener listener for this item
     */
    public void addItemToDestMenu(JComponent menu, String destName, String itemName, ActionListener listener);
}
