/*
 * Tree node for a plugin, keeping its class and description and attaching the ActionProperties
 * found under its display name. Attaching properties also copies the description's ID and trigger
 * key into them, so the properties stay tied to the plugin.
 */
package com.rentazo.fa.view.properties.node;

import com.rentazo.fa.data.plugin.NeoPluginDescription;
import com.rentazo.fa.data.properties.ActionProperties;
import com.rentazo.fa.data.properties.ExtendedProperties;

public class NeoPluginNode extends ExtPropertyNode
{
    final protected Class<?> pluginClass;
    final protected NeoPluginDescription description;

    public NeoPluginNode(final NeoPluginDescription d, final String displayString, final Class<?> pluginClass)
    {
        super(displayString);
        this.pluginClass = pluginClass;
        description = d;

        // find ExtendedProperties by display name
        ExtendedProperties extProps = ActionProperties.getActionPropertyMap().get(displayString);
        if (extProps == null)
        {
            // Try again as the key is a lower case string
            extProps = ActionProperties.getActionPropertyMap().get(displayString.toLowerCase());
        }
        // Runs after description is assigned, so the override below sees it and stamps the ID and
        // trigger key; when both lookups return null, nothing is stamped.
        setExtendedProperties(extProps);
    }

    @Override
    public String toString()
    {
        // Shows the display string passed to the constructor.
        return getPropertyName();
    }

    public Class<?> getPluginClass()
    {
        return pluginClass;
    }

    public NeoPluginDescription getDescription()
    {
        return description;
    }

    @Override
    public Class<?> getPropertyClass()
    {
        return ActionProperties.class;
    }

    @Override
    public Object getFunctionValue()
    {
        return null;
    }

    @Override
    public void setExtendedProperties(final ExtendedProperties extProps)
    {
        // Any non-null value must be ActionProperties or the cast throws.
        final ActionProperties actionProps = (ActionProperties) extProps;
        if (actionProps != null && description != null)
        {
            actionProps.setDescriptionKey(description.getID());
            actionProps.setTriggerKey(description.getTriggerKey());
        }
        super.setExtendedProperties(extProps);
    }

    @Override
    public void setFunctionValue(final Object newValue)
    {
    }
}
