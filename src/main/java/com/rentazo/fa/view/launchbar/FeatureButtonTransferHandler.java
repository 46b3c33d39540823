/*
 * Lets a single ShelfButton be dragged between shelves: the handler wraps its button in a
 * FeatureButtonTransferable, accepts drops only when that flavor is offered, and shows a
 * half-transparent snapshot of the button as the drag image, centered on the cursor.
 */
package com.rentazo.fa.view.launchbar;

import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.toolbar.ShelfButton;
import com.rentazo.util.StringOut;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.TransferHandler;

/**
 * transfer handler used for dragging ShelfButtons between shelves
 */
public class FeatureButtonTransferHandler extends TransferHandler {

  ShelfButton button;

  public FeatureButtonTransferHandler(final ShelfButton button) {
    this.button = button;
  }

  @Override
  public int getSourceActions(final JComponent c) {
    return COPY_OR_MOVE;
  }

  @Override
  public boolean canImport(final TransferHandler.TransferSupport support) {
    boolean canImport = false;
    final DataFlavor[] flavor = support.getDataFlavors();
    // Stops at the first flavor equal to the feature button flavor; with no flavors offered the
    // drop is refused.
    for (int i = 0; i < flavor.length && !canImport; i++) {
      if (flavor[i].equals(FeatureButtonTransferable.FEATURE_BUTTON_FLAVOR)) {
        canImport = true;
      }
    }
    return canImport;
  }

  @Override
  protected Transferable createTransferable(final JComponent c) {
    // Wraps the button given to the constructor, whatever component the drag started from.
    final FeatureButtonTransferable transferable = new FeatureButtonTransferable(this.button);
    return transferable;
  }

  @Override
  public Icon getVisualRepresentation(final Transferable t) {
    // The button is put in its released state before painting so the snapshot does not show it
    // pressed; the reverse animation is started only after the snapshot is taken.
    this.button.setReleasedState();

    BufferedImage image = new BufferedImage(this.button.getComponent().getWidth(), this.button.getComponent().getHeight(),
        BufferedImage.TYPE_INT_ARGB_PRE);
    final Graphics2D g2 = image.createGraphics();
    this.button.getComponent().paint(g2);
    g2.dispose();
    image = ImageUtil.ghostImage(image, 0.5f);

    this.button.doReverseAnimation();

    return new ImageIcon(image);
  }

  public Point getDragImageOffset(final Image img) {
    // Half the image size, negated, puts the cursor at the image center; an 80x40 image gives
    // (-40, -20).
    return new Point((-img.getWidth(null) / 2), (-img.getHeight(null) / 2));
  }

  @Override
  public void exportDone(final JComponent source, final Transferable data, final int action) {
    StringOut.println("Feature Button Transfer Handler export done");
  }

}
