/*
 * Properties-tree node holding ClickTradingProperties; the base class exposes them and their key
 * sequence, while the function value is always null and setFunctionValue does nothing.
 */
package com.rentazo.fa.view.properties.node;

import com.rentazo.fa.data.properties.ClickTradingProperties;

public class ClickTradingPropertyNode extends ExtPropertyNode
{

    public ClickTradingPropertyNode(final String typeDescription)
    {
        super(typeDescription);
    }

    /**
     * Used by ExtPropertyNode.createPropertyNode, which passes the properties' key as the label.
     */
    public ClickTradingPropertyNode(final String propertyName, final ClickTradingProperties properties)
    {
        super(propertyName);
        setExtendedProperties(properties);
    }

    @Override
    public Class getPropertyClass()
    {
        return ClickTradingProperties.class;
    }

    @Override
    public Object getFunctionValue()
    {
        return null;
    }

    @Override
    public void setFunctionValue(final Object newValue)
    {
    }
}
