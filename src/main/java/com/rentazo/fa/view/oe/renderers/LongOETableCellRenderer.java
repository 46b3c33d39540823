package com.rentazo.fa.view.oe.renderers;

import java.awt.Graphics;

public class LongOETableCellRenderer extends OETableCellRenderer {

    //
    // Draw the Cell on the graphics object
    //

    @Override
    public void drawString(final Graphics g) {
        // A null cell draws nothing. Otherwise the foreground color is set before the parent
        // draws.
        if (theCellObject == null) return;

        g.setColor(colors.fgColor);
        super.drawString(g);
    }
}
