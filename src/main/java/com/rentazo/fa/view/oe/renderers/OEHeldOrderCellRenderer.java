/*
 * Turns a held-quantity cell into a toggle button. A positive OEFieldLong value shows the release
 * icon with the name "Release". Anything else, including zero, negatives, null and other types,
 * shows the hold icon with the name "Hold". Both 14-pixel SVG icons are loaded when each renderer
 * instance is created.
 */
package com.rentazo.fa.view.oe.renderers;

import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.view.ImageUtil;

import java.awt.Image;

import javax.swing.Icon;

public class OEHeldOrderCellRenderer extends ButtonOETableCellRenderer {
    public Image  holdImage;
    public Image  releaseImage;
    private Icon holdImageIcon    = ImageUtil.loadImageIcon("/com/rentazo/fa/resources/images/SVG/hold.svg",14);
    private Icon releaseImageIcon = ImageUtil.loadImageIcon("/com/rentazo/fa/resources/images/SVG/release.svg",14);

    @Override
    public void setValue(final Object value) {
        // The button's icon and name are derived from the value instead of showing the value as
        // text.
        setBtnText(value);
    }

    //
    // Show the release button when the order is held, otherwise the hold button
    //

    private void setBtnText(final Object inValue) {
        Boolean tmpHeld = Boolean.FALSE;
        if (inValue instanceof OEFieldLong) {
            final OEFieldLong heldQuantity = (OEFieldLong) inValue;
            // Only a quantity above zero counts as held.
            tmpHeld = heldQuantity.getLongInteger() > 0L;
        }
        if (tmpHeld) {
            button.setIcon(releaseImageIcon);
            button.setName("Release");
        } else {
            button.setIcon(holdImageIcon);
            button.setName("Hold");
        }
    }
}
