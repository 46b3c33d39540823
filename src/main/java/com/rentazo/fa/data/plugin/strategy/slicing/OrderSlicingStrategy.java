package com.rentazo.fa.data.plugin.strategy.slicing;

import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.resources.ResourceManager;

/**
 * Base of the order slicing strategies: helper plugins of an order action that slice its order
 * into parts (see {@link OrderSlicingStrategyTag}). A subclass gives its abilities and attributes.
 */
public abstract class OrderSlicingStrategy extends NeoPlugin implements OrderSlicingStrategyTag
{
    /** The component variety of order slicings. */
    public static final String COMPONENT_NAME = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle",
            IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier()).getString("Component_Slicing");

    public OrderSlicingStrategy(Class<? extends Object> pluginVarietyClass)
    {
        super(pluginVarietyClass);
    }

    public OrderSlicingStrategy(Class<? extends Object> pluginVarietyClass, String name)
    {
        super(pluginVarietyClass);
        setName(name);
    }

    public String getComponentVarietyDescription()
    {
        return COMPONENT_NAME;
    }

    public Class<?> getComponentVarietyClass()
    {
        return OrderSlicingStrategy.class;
    }
}
