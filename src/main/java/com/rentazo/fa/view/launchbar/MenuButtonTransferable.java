/*
 * Carries a ShelfButton through drag and drop under one custom flavor, built once in the static
 * block. getTransferData returns the button only for a matching flavor and returns null otherwise,
 * without throwing.
 */
package com.rentazo.fa.view.launchbar;

import com.rentazo.fa.view.toolbar.ShelfButton;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.Arrays;

public class MenuButtonTransferable
   implements Transferable {

  public static DataFlavor MENU_BUTTON_FLAVOR;
  public static String HUMAN_PRESENTABLENAME_MENU_BUTTON_FLAVOR = "MenuButton";
  private ShelfButton button;
  static DataFlavor[] flavors;

  static {
    MENU_BUTTON_FLAVOR = new DataFlavor(
       "application/x-java-OEMessage-list;class=java.util.List",
       HUMAN_PRESENTABLENAME_MENU_BUTTON_FLAVOR);
    flavors = new DataFlavor[] {MENU_BUTTON_FLAVOR};
  }

  public MenuButtonTransferable(ShelfButton iButton) {
    button = iButton;
  }

  public Object getTransferData(DataFlavor flavor) throws
     UnsupportedFlavorException,
     IOException {
    // Matches on MIME type plus the presentable name "MenuButton", whereas isDataFlavorSupported
    // uses DataFlavor.equals against the single-entry flavors array.
    if (
       flavor.isMimeTypeEqual(MENU_BUTTON_FLAVOR.getMimeType()) &&
       flavor.getHumanPresentableName().equals(
          HUMAN_PRESENTABLENAME_MENU_BUTTON_FLAVOR)) {
      return this.button;
    }
    return null;
  }

  public DataFlavor[] getTransferDataFlavors() {
    return MenuButtonTransferable.flavors;
  }

  public boolean isDataFlavorSupported(DataFlavor flavor) {
    return Arrays.asList(MenuButtonTransferable.flavors).contains(flavor);
  }
}
