package com.rentazo.fa.view.oe.renderers;

import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.ImageBundle;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import javax.swing.Icon;

/**
 * A renderer for change buttons in table cells.
 */
public class ChangeButtonOETableCellRenderer extends ButtonOETableCellRenderer {

    /**
     * Static instance of the resource handler for this renderer.
     */
    private static ResourceHandler resourceHandler = ResourceManager.getResourceHandler(ImageBundle.class, IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    /**
     * The static label used for the change button.
     */
    private static String CHANGE_LABEL = OrderEntryStrings.resourceHandler.getString("tool.tip.button.change");

    /**
     * The static label used for the change button Name property.
     */
    private static String BUTTON_NAME = OrderEntryStrings.resourceHandler.getString("account.view.label.change");

    /**
     * Construct the change button Renderer for the table.
     *
     */
    public ChangeButtonOETableCellRenderer() {
        // Creates a button with no icon. setIcon then forwards the blue C icon to it.
        super();
        setIcon(ViewDefaults.getBlueC());

        setToolTipText(CHANGE_LABEL);
        setName(BUTTON_NAME);
    }

    /**
     * Construct the change button Renderer for the table with the specified Icon.
     * @param icon Object containing the Icon to be used for the button.
     *
     */
    public ChangeButtonOETableCellRenderer(Icon icon) {
        super(icon);

        // Sets the tooltip and the button name.
        setToolTipText(CHANGE_LABEL);
        setName(BUTTON_NAME);
    }

    /**
     * Returns the change label as the String value of this renderer.
     */
    @Override
    public String toString() {
        // Returns the tooltip label rather than the button name.
        return CHANGE_LABEL;
    }

}
