package com.rentazo.fa.view.launchbar;

import com.rentazo.fa.view.toolbar.ShelfButton;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.Arrays;

/**
 * transferable used for transfering feature ShelfButtons
 */
public class FeatureButtonTransferable implements Transferable {

  /**
   * used to indicate a feature button is being transferred
   */
  public static DataFlavor FEATURE_BUTTON_FLAVOR;

  /**
   * name of human presentable flavor
   */
  public static String HUMAN_PRESENTABLENAME_FEATURE_BUTTON_FLAVOR = "FeatureButton";

  /**
   * used to indicate flavor used for transferring ShelfButtons
   */
  static DataFlavor[] flavors;

  /**
   * stored button associated with this transferable
   */
  private ShelfButton button;

  static {
    // One flavor instance is built when the class loads and shared by all transferables and the
    // handler.
    FEATURE_BUTTON_FLAVOR = new DataFlavor("application/x-java-jvm-local-FeatureButton",
        HUMAN_PRESENTABLENAME_FEATURE_BUTTON_FLAVOR);
    flavors = new DataFlavor[] { FEATURE_BUTTON_FLAVOR };
  }

  /**
   * constructor storing a button association with this transferable
   *
   * @param button
   */
  public FeatureButtonTransferable(final ShelfButton button) {
    this.button = button;
  }

  /*
   * (non-Javadoc)
   *
   * @see java.awt.datatransfer.Transferable#getTransferData(java.awt.datatransfer.DataFlavor)
   */
  @Override
  public Object getTransferData(final DataFlavor flavor) throws UnsupportedFlavorException, IOException {
    // Matches on MIME type and presentable name, so an equal but separately built flavor also
    // works. Any other flavor returns null rather than throwing UnsupportedFlavorException.
    if (flavor.isMimeTypeEqual(FEATURE_BUTTON_FLAVOR.getMimeType())
        && flavor.getHumanPresentableName().equals(HUMAN_PRESENTABLENAME_FEATURE_BUTTON_FLAVOR)) {
      return this.button;
    }
    return null;
  }

  /*
   * (non-Javadoc)
   *
   * @see java.awt.datatransfer.Transferable#getTransferDataFlavors()
   */
  @Override
  public DataFlavor[] getTransferDataFlavors() {
    // The shared array itself is returned, so callers must not modify it.
    return flavors;
  }

  /*
   * (non-Javadoc)
   *
   * @see java.awt.datatransfer.Transferable#isDataFlavorSupported(java.awt.datatransfer.DataFlavor)
   */
  @Override
  public boolean isDataFlavorSupported(final DataFlavor flavor) {
    // Uses DataFlavor equality, not the name check done in getTransferData.
    return Arrays.asList(flavors).contains(flavor);
  }
}
