/*
 * Base for the Swing tree nodes that show extended properties: each node is labelled with its
 * property name and may hold one ExtendedProperties object whose key sequence it exposes. A static
 * factory picks the node subclass for a properties object's type, and another builds label-only
 * type description nodes. Subclasses report their properties class and may expose one function
 * value through getFunctionValue and setFunctionValue, gated by isEditable.
 */
package com.rentazo.fa.view.properties.node;

import com.rentazo.fa.data.properties.AlertProperties;
import com.rentazo.fa.data.properties.ClickTradingProperties;
import com.rentazo.fa.data.properties.ExtendedProperties;
import com.rentazo.fa.data.properties.KeySequence;
import com.rentazo.fa.data.properties.LayoutProperties;
import com.rentazo.fa.data.properties.NavProperties;
import com.rentazo.fa.data.properties.OrderManagementProperties;
import com.rentazo.fa.data.properties.TargetProperties;

import javax.swing.tree.DefaultMutableTreeNode;

public abstract class ExtPropertyNode extends DefaultMutableTreeNode
{
    private final String propertyName;
    private ExtendedProperties extProperties = null;

    /**
     * The properties' key becomes the node label; extProps must be non-null, as getPropertyKey is
     * called on it first. Checks run in order, so an object matching several types gets the first
     * branch's node.
     */
    public static ExtPropertyNode createPropertyNode(final ExtendedProperties extProps)
    {
        ExtPropertyNode newNode = null;
        final String displayName = extProps.getPropertyKey();
        if (extProps instanceof LayoutProperties)
        {
            newNode = new LayoutPropertyNode(displayName, (LayoutProperties) extProps);
        }
        else if (extProps instanceof NavProperties)
        {
            newNode = new NavPropertyNode(displayName, (NavProperties) extProps);
        }
        else if (extProps instanceof AlertProperties)
        {
            newNode = new AlertPropertyNode(displayName, (AlertProperties) extProps);
        }
        else if (extProps instanceof ClickTradingProperties)
        {
            newNode = new ClickTradingPropertyNode(displayName, (ClickTradingProperties) extProps);
        }
        else if (extProps instanceof TargetProperties)
        {
            newNode = new TargetPropertyNode(displayName, (TargetProperties) extProps);
        }
        else if (extProps instanceof OrderManagementProperties)
        {
            newNode = new OrderManagementPropertyNode(displayName, (OrderManagementProperties) extProps);
        }
        // Null when no branch matched, so callers must check before use.
        return newNode;
    }

    public static ExtPropertyNode createDescriptionNode(final String typeDescription, final Class<?> classType)
    {
        return new TypeDescriptionNode(typeDescription, classType);
    }

    /**
     * The name is both the tree user object, which DefaultMutableTreeNode.toString displays, and
     * the value getPropertyName returns.
     */
    public ExtPropertyNode(final String propertyName)
    {
        super(propertyName);
        this.propertyName = propertyName;
    }

    public String getPropertyName()
    {
        return propertyName;
    }

    /**
     * Read-only by default; subclasses that expose a function value override this to return true.
     */
    public boolean isEditable()
    {
        return false;
    }

    public void setExtendedProperties(final ExtendedProperties extProps)
    {
        extProperties = extProps;
    }

    public ExtendedProperties getExtendedProperties()
    {
        return extProperties;
    }

    /**
     * Null when no properties are attached, as with the label-only constructors.
     */
    public KeySequence getKeySequence()
    {
        KeySequence keySequence = null;
        final ExtendedProperties extProps = getExtendedProperties();
        if (extProps != null)
        {
            keySequence = extProps.getKeySequence();
        }
        return keySequence;
    }

    public abstract Class<?> getPropertyClass();

    public abstract Object getFunctionValue();

    public abstract void setFunctionValue(Object newValue);
}
