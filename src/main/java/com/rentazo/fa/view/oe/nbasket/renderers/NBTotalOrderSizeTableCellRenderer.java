/*
 * Renders the total order size cell. Before the base renderer formats the cell, it hands the
 * current multiplier to the cell's BlotterTotalOrderSizeOEBAD, so the total shown reflects that
 * multiplier. While the multiplier field has focus, it shifts the background toward orange. The
 * owner must call setCurrentMultiplier and setMultiplierFieldHasFocus before the table repaints
 * for a change to appear.
 */
package com.rentazo.fa.view.oe.nbasket.renderers;

import com.rentazo.fa.data.oe.basket.BlotterTotalOrderSizeOEBAD;
import com.rentazo.fa.view.laf.LAFTheme;

import java.awt.Color;
import java.awt.Component;
import java.util.HashMap;

import javax.swing.JTable;

public class NBTotalOrderSizeTableCellRenderer extends NBasketTableCellRenderer
{
    private boolean multiplierFieldHasFocus = false;
    private double currentMultiplier = 1.0d;

    /**
     * Caches the blended color for each base background, so each distinct row or override color is
     * blended only once; entries are never removed.
     */
    private HashMap<Color, Color> focusColorsMap = new HashMap<Color, Color>();

    /*
     * (non-Javadoc)
     * 
     * @see com.rentazo.fa.view.oe.nbasket.renderers.NBasketTableCellRenderer#getTableCellRendererComponent(javax.swing.JTable,
     * java.lang.Object, boolean, boolean, int, int)
     */
    public Component getTableCellRendererComponent(
            JTable inTable,
            Object inValue,
            boolean inIsSelected,
            boolean inHasFocus,
            int inRow,
            int inColumn)
    {
        if (inValue instanceof BlotterTotalOrderSizeOEBAD)
        {
            BlotterTotalOrderSizeOEBAD attr = (BlotterTotalOrderSizeOEBAD)inValue;
            // Recomputed on every render call, so a new multiplier takes effect on the next
            // repaint without any change to the model.
            attr.calcTotalOrderSizeRenderer(currentMultiplier);
        }

        super.getTableCellRendererComponent(inTable, inValue, inIsSelected, inHasFocus, inRow, inColumn);

        return this;
    }

    /**
     * Blends the background towards orange while the multiplier field has focus.
     */
    protected void initBgFgColors()
    {
        super.initBgFgColors();
        if (multiplierFieldHasFocus)
        {
            Color focusColor = focusColorsMap.get(bgColor);
            if (focusColor == null)
            {
                focusColor = LAFTheme.blendColor(bgColor, Color.ORANGE, 0.60, 0.40);
                focusColorsMap.put(bgColor, focusColor);
            }
            bgColor = focusColor;
        }
    }        

    public void setMultiplierFieldHasFocus(boolean multiplierHasFocus)
    {
        this.multiplierFieldHasFocus = multiplierHasFocus;
    }

    public void setCurrentMultiplier(double multiplier)
    {
        this.currentMultiplier = multiplier;
    }


}
