/*
 * Configures a button cell renderer for rejecting, with a localized tooltip and component name
 * loaded once into static fields when the class is initialized.
 */
package com.rentazo.fa.view.oe.renderers;

import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import javax.swing.Icon;

public class RejectButtonOETableCellRenderer extends ButtonOETableCellRenderer {
    private static ResourceHandler resourceHandler = ResourceManager.getResourceHandler(
            "com.rentazo.fa.resources.ImageBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    private static String REJECT_LABEL = OrderEntryStrings.resourceHandler.getString("tool.tip.button.reject");

    private static String BUTTON_NAME =  OrderEntryStrings.resourceHandler.getString("account.view.label.reject");

    public RejectButtonOETableCellRenderer() {
        // The no-argument form uses the small red X icon from view defaults; the other constructor
        // passes the caller's icon to the parent instead.
        setIcon(ViewDefaults.getRedXSmall());
        setToolTipText(REJECT_LABEL);
        setName(BUTTON_NAME);
    }

    public RejectButtonOETableCellRenderer(Icon icon) {
        super(icon);
        setToolTipText(REJECT_LABEL);
        setName(BUTTON_NAME);
    }

    /**
     * Returns the tooltip label, not the button name.
     */
    public String toString() {
        return REJECT_LABEL;
    }

}
