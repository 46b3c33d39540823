/*
 * Shows a basket entry's SSX restriction as text and, in the SSX test column, marks restricted
 * entries with a reddish foreground. getCellText maps the first character of the restriction code
 * to a label and records whether the cell belongs to the test column.
 * getTableCellRendererComponent turns that into the paint flag that initPaintVariables reads when
 * the cell is painted.
 */
package com.rentazo.fa.view.oe.nbasket.renderers;

import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.basket.BasketConstants;
import com.rentazo.fa.data.oe.basket.OEBasketSymbolDataAD;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.view.laf.LAFTheme;
import com.rentazo.resources.ResourceHandler;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.JTable;

/**
 * Renderer for the SSX columns. 
 */
public class NBSSXRestrictionCellRenderer extends NBasketTableCellRenderer {

    protected static final ResourceHandler STRINGS = Resource
            .getResource(IdeaLinkBundle.class);

    static final String CODE_0 = STRINGS.getResourceString("FB_SSX_Restriction_Code_0");
    static final String CODE_1 = STRINGS.getResourceString("FB_SSX_Restriction_Code_1");
    static final String CODE_2 = STRINGS.getResourceString("FB_SSX_Restriction_Code_2");
    
    private static final Color FG_COLOR = new Color(220, 32, 32);        //fg-color to be blended with FG if there's an ssx-restriction
    
    /**
     * Both flags are per-cell state, cleared at the start of each render call so the previous
     * cell's values don't carry over.
     */
    private boolean isSSXTest = false;
    private boolean paintSSXFgColor = false;

    public Component getTableCellRendererComponent(JTable inTable, Object inValue, boolean inIsSelected, boolean inHasFocus, int inRow, int inColumn) {
        paintSSXFgColor = false;
        isSSXTest = false;
        String text = getCellText(inValue);
        Component comp = super.getTableCellRendererComponent(inTable, text, inIsSelected, inHasFocus, inRow, inColumn);
        // The flag is set only for the test column with a non-empty label, which means a
        // restriction code starting with 1 or 2.
        if (isSSXTest && text != null && text.length() > 0){
            paintSSXFgColor = true; //after super has been called...
        }
        return comp;
    }
    
    String getCellText(Object inValue){
        String cellText = "";
        if (inValue instanceof OEBasketSymbolDataAD){
            OEBasketSymbolDataAD attr = (OEBasketSymbolDataAD) inValue;
            isSSXTest = attr.getID().equals(BasketConstants.SSX_TEST);

            if (isSSXTest){
                // For the test column the text comes from the same entry's SSX_RESTRICTION
                // attribute rather than the test attribute itself; if that lookup gives null, the
                // cell stays empty.
                attr = (OEBasketSymbolDataAD) attr.getParentBasketEntry().getAttribute(BasketConstants.SSX_RESTRICTION);
            }
            
            if (attr != null) {
                String code = attr.getDisplayString();
                if (code != null && code.length() > 0){
                    char ch = code.charAt(0);
                    // Example: a code starting with "2" shows CODE_2 in the restriction column and
                    // SSX_TEST_FIELD_STRING in the test column, while a code starting with "0"
                    // stays blank in the test column.
                    if (!isSSXTest){
                        switch (ch){
                            case '0': cellText = CODE_0;    break;
                            case '1': cellText = CODE_1;    break;
                            case '2': cellText = CODE_2;    break;
                            default:    break;
                        }
                    } else {
                        if (ch == '1' || ch == '2'){
                            cellText = OrderEntryStrings.SSX_TEST_FIELD_STRING;
                        }
                    }
                }
            } 
            if (cellText == null){
                cellText = "";
            }
        }
        return cellText;
    }
    
    protected void initPaintVariables(Graphics g) {
        // Only for flagged cells, FG_COLOR is mixed with the current fgColor, passing 0.6 and 0.4;
        // otherwise the foreground is left as it was set.
        if (paintSSXFgColor){
            Color fg = LAFTheme.blendColor(FG_COLOR, fgColor, 0.6, 0.4);
            setForeground(fg);
        }
    }
    
    protected void initBgFgColors(){
        super.initBgFgColors();
    }
}
