/*
 * Tree node for NavProperties whose editable function value is the open-new-window flag, read and
 * written through the stored properties.
 */
package com.rentazo.fa.view.properties.node;

import com.rentazo.fa.data.properties.NavProperties;

public class NavPropertyNode extends ExtPropertyNode
{

    private NavProperties navProperties = null;

    public NavPropertyNode(final String typeDescription)
    {
        super(typeDescription);
    }

    public NavPropertyNode(final String propertyName, final NavProperties navProperties)
    {
        super(propertyName);
        this.navProperties = navProperties;
        setExtendedProperties(navProperties);
    }

    @Override
    public Class<?> getPropertyClass()
    {
        return NavProperties.class;
    }

    public boolean isEditable()
    {
        return true;
    }

    /**
     * Null when the node was built from a label only and so holds no properties.
     */
    @Override
    public Object getFunctionValue()
    {
        Boolean retval = null;
        if (navProperties != null)
        {
            retval = navProperties.getOpenNewWindow();
        }
        return retval;
    }

    @Override
    public void setFunctionValue(final Object value)
    {
        // Only Boolean values with properties present reach the setter; anything else is dropped
        // without notice.
        if (value instanceof Boolean)
        {
            if (navProperties != null)
            {
                navProperties.setOpenNewWindow((Boolean) value);
            }
        }
    }
}
