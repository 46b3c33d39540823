/*
 * Supplies a popup menu for a given x,y position.
 */
package com.rentazo.fa.view.oe.fx.ui;

import javax.swing.JPopupMenu;

public interface PopupMenuProvider {

	public JPopupMenu getPopupMenu(int x, int y);

}
