/*
 * Properties-tree node that carries an AlertProperties object for its key sequence; it has no
 * function value, so reads give null and writes are ignored.
 */
package com.rentazo.fa.view.properties.node;

import com.rentazo.fa.data.properties.AlertProperties;

public class AlertPropertyNode extends ExtPropertyNode
{

    /**
     * Label-only node with no properties attached, so getKeySequence returns null.
     */
    public AlertPropertyNode(final String typeDescription)
    {
        super(typeDescription);
    }

    public AlertPropertyNode(final String propertyName, final AlertProperties properties)
    {
        super(propertyName);
        setExtendedProperties(properties);
    }

    @Override
    public Class getPropertyClass()
    {
        return AlertProperties.class;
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
