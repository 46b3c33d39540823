/*
 * Label-only tree node for a category of properties; it reports whichever class it was given,
 * carries no properties, and has no function value.
 */
package com.rentazo.fa.view.properties.node;

public class TypeDescriptionNode extends ExtPropertyNode
{
    protected Class nodeClass;

    public TypeDescriptionNode(final String displayString, final Class nodeClass)
    {
        super(displayString);
        this.nodeClass = nodeClass;
    }

    @Override
    public Class getPropertyClass()
    {
        return nodeClass;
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
