/*
 * Tree node for a layout's LayoutProperties whose editable function value is the fast-load flag. A
 * layout whose name matches the bundle's locked-layout name, ignoring case, is shown under a
 * separate localized display name instead of its own.
 */
package com.rentazo.fa.view.properties.node;

import com.rentazo.fa.data.properties.LayoutProperties;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

public class LayoutPropertyNode extends ExtPropertyNode
{
    /**
     * Loaded once when the class initializes; both constants below read from it, so it must be
     * declared before them.
     */
    private static ResourceHandler theStringBundle = ResourceManager
            .getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle",
                    IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    public static final String LOCKED_LAYOUT_NAME = theStringBundle.getString("Locked_Layout_Name");
    public static final String LOCKED_LAYOUT_DISPLAY_NAME = theStringBundle.getString("Locked_Layout_Display_Name");

    private LayoutProperties layoutProperties = null;
    private String displayString = null;

    public LayoutPropertyNode(final String typeDescription)
    {
        super(typeDescription);
    }

    public LayoutPropertyNode(final String propertyName, final LayoutProperties layoutProperties)
    {
        super(propertyName);
        // Only this constructor sets displayString; a name differing from LOCKED_LAYOUT_NAME only
        // in letter case still gets the display name.
        if (propertyName.equalsIgnoreCase(LOCKED_LAYOUT_NAME))
        {
            displayString = LOCKED_LAYOUT_DISPLAY_NAME;
        }
        this.layoutProperties = layoutProperties;
        setExtendedProperties(layoutProperties);
    }

    @Override
    public Class<?> getPropertyClass()
    {
        return LayoutProperties.class;
    }

    @Override
    public Object getFunctionValue()
    {
        Object retValue = null;

        if (layoutProperties != null)
        {
            retValue = layoutProperties.getFastLoad();
        }

        return retValue;
    }

    public boolean isEditable()
    {
        return true;
    }

    @Override
    public void setFunctionValue(final Object newValue)
    {
        // Non-Boolean values, and a node without properties, leave the flag unchanged.
        if (newValue instanceof Boolean)
        {
            if (layoutProperties != null)
            {
                final boolean fastLoad = (Boolean) newValue;
                layoutProperties.setFastLoad(fastLoad);
            }
        }
    }

    public String toString()
    {
        // Falls back to the property name when no locked-layout display name was set.
        String display = super.toString();
        if (displayString != null)
        {
            display = displayString;
        }
        return display;
    }

}
