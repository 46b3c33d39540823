/*
 * Drag-and-drop handler for shelf menu buttons. canImport accepts a drop only when it offers the
 * menu-button flavor. createTransferable wraps the handler's own button, not the passed component.
 */
package com.rentazo.fa.view.launchbar;

import com.rentazo.fa.view.toolbar.ShelfButton;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

public class MenuButtonTransferHandler
   extends FeatureButtonTransferHandler {

  public MenuButtonTransferHandler(ShelfButton button) {
    super(button);
  }

  public boolean canImport(TransferHandler.TransferSupport support) {
    boolean canImport = false;
    DataFlavor[] flavor = support.getDataFlavors();
    // Stops scanning at the first matching flavor; an empty flavor array leaves canImport false.
    for (int i = 0; i < flavor.length && !canImport; i++) {
      if (flavor[i].equals(MenuButtonTransferable.MENU_BUTTON_FLAVOR)) {
        canImport = true;
      }
    }
    return canImport;
  }

  protected Transferable createTransferable(JComponent iComp) {
    MenuButtonTransferable transferable;
    transferable = new MenuButtonTransferable(button);
    return transferable;
  }
}
