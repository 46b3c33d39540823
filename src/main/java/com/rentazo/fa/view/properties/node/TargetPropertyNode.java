/*
 * Tree node carrying TargetProperties; the base class exposes them and their key sequence, while
 * reads of the function value give null and writes are ignored.
 */
package com.rentazo.fa.view.properties.node;

import com.rentazo.fa.data.properties.TargetProperties;

public class TargetPropertyNode extends ExtPropertyNode
{

    public TargetPropertyNode(final String typeDescription)
    {
        super(typeDescription);
    }

    /**
     * Built by the base factory with the properties' key as label.
     */
    public TargetPropertyNode(final String propertyName, final TargetProperties properties)
    {
        super(propertyName);
        setExtendedProperties(properties);
    }

    @Override
    public Class getPropertyClass()
    {
        return TargetProperties.class;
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
