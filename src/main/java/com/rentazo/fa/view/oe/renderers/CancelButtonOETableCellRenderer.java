package com.rentazo.fa.view.oe.renderers;

import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import javax.swing.Icon;

/**
 * A renderer for cancel buttons in table cells.
 */
public class CancelButtonOETableCellRenderer extends ButtonOETableCellRenderer {

    /**
     * Static instance of the resource handler for this renderer.
     */
    private static ResourceHandler resourceHandler = ResourceManager.getResourceHandler("com.rentazo.fa.resources.ImageBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    /**
     * The static label used for the cancel button.
     */
    private static String CANCEL_LABEL = OrderEntryStrings.resourceHandler.getString("tool.tip.button.cancel");

    /**
     * The static label used for the cancel button Name property.
     */
    private static String BUTTON_NAME = OrderEntryStrings.resourceHandler.getString("account.view.label.cancel");

    /**
     * Construct the cancel button Renderer for the table.
     *
     */
    public CancelButtonOETableCellRenderer() {
        // If getRedXSmall() returns null, the parent falls back to a button with no icon.
        super(ViewDefaults.getRedXSmall());

        // This must come after super(), because the overrides forward the tooltip and name to the
        // button created there.
        setToolTipText(CANCEL_LABEL);
        setName(BUTTON_NAME);
    }

    /**
     * Construct the cancel button Renderer for the table with a specified button Icon.
     *
     */
    public CancelButtonOETableCellRenderer(Icon icon) {
        super(icon);

        setToolTipText(CANCEL_LABEL);
        setName(BUTTON_NAME);
    }

    /**
     * Returns the cancel label as the String value of this renderer.
     */
    @Override
    public String toString() {
        // Returns the tooltip label rather than the button name.
        return CANCEL_LABEL;
    }

}
