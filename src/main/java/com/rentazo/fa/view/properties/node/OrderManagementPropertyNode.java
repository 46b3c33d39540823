/*
 * Tree node carrying OrderManagementProperties so the base class can expose them and their key
 * sequence; it is not editable and has no function value.
 */
package com.rentazo.fa.view.properties.node;

import com.rentazo.fa.data.properties.OrderManagementProperties;

public class OrderManagementPropertyNode extends ExtPropertyNode
{

    /**
     * Label-only form, leaving extended properties null.
     */
    public OrderManagementPropertyNode(final String typeDescription)
    {
        super(typeDescription);
    }

    public OrderManagementPropertyNode(final String propertyName, final OrderManagementProperties properties)
    {
        super(propertyName);
        setExtendedProperties(properties);
    }

    @Override
    public Class getPropertyClass()
    {
        return OrderManagementProperties.class;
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
