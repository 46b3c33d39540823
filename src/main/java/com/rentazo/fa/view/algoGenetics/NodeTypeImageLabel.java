/*
 * Shows a node-type icon in a label whose minimum, preferred and maximum sizes are all the same
 * fixed size, 40 by 40 by default. paint scales the icon into a square at the top-left corner.
 */
package com.rentazo.fa.view.algoGenetics;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

/**
 * Carries an image with a label for the node type.
 */
public class NodeTypeImageLabel extends JLabel {
    Dimension fixedSize = new Dimension(40, 40);

    public NodeTypeImageLabel() {
        super();
    }

    public NodeTypeImageLabel(Dimension fixedSize) {
        this.fixedSize = fixedSize;
    }

    @Override
    public Dimension getMaximumSize() {
        return fixedSize;
    }

    @Override
    public Dimension getMinimumSize() {
        return fixedSize;
    }

    @Override
    public Dimension getPreferredSize() {
        return fixedSize;
    }

    @Override
    public void paint(Graphics g) {
        try {
            Image img = ((ImageIcon) getIcon()).getImage();
            // Both sides use the height, so a wider size still gets a square image. A null or
            // non-ImageIcon icon throws here and falls back to the normal label painting.
            g.drawImage(img, 0, 0, fixedSize.height - 1, fixedSize.height - 1, this);
        } catch (RuntimeException e) {
            super.paint(g);
        }
    }
}
