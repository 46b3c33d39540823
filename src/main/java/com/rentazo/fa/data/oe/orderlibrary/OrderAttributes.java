package com.rentazo.fa.data.oe.orderlibrary;

import com.rentazo.fa.data.attribute.Attribute;
import com.rentazo.fa.data.plugin.PluginAttributes;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The attributes of an order, keyed by order field id: those an order library entry gives the
 * order, with the entry's permission (303) and edit (305) flags saying which fields the user may
 * set and change, and whatever the order's ticket adds.
 */
public class OrderAttributes extends PluginAttributes
{

    /**
     * Adds or replaces an attribute under its own id. A repeated field put onto one already here
     * adds its values to that attribute, which then holds the value last put.
     */
    public void put(Attribute attribute)
    {
        put(Integer.valueOf(attribute.getID()), attribute);
    }

    /** @return the attribute of this field, or null */
    public Attribute getAttribute(int fieldID)
    {
        final Object value = get(Integer.valueOf(fieldID));
        return value instanceof Attribute ? (Attribute) value : null;
    }

    /** @return true when there is a value under this field id */
    public boolean containsIntKey(int fieldID)
    {
        return get(Integer.valueOf(fieldID)) != null;
    }

    /** @return the values, each once */
    public Set<Object> elementSet()
    {
        return new LinkedHashSet<>(values());
    }

    /** @return the value of a numeric attribute, null when there is none */
    private Integer getIntValue(int fieldID)
    {
        final Attribute attribute = getAttribute(fieldID);
        if (attribute == null || !(attribute.getValue() instanceof Number))
        {
            return null;
        }
        return ((Number) attribute.getValue()).intValue();
    }

    private String getStringValue(int fieldID)
    {
        final Attribute attribute = getAttribute(fieldID);
        return attribute == null || attribute.getValue() == null ? null : attribute.getValue().toString();
    }

    /**
     * @param flag a library field bit (UEDIT1_..., see {@link com.rentazo.fa.data.oe.OrderLibraryFlags})
     * @return true when the user may set the field; always, when the attributes come from no
     *         library entry
     */
    public boolean isPermissibleAttribute(int flag)
    {
        final Integer flags = getIntValue(303);
        return flags == null || (flags & flag) != 0;
    }

    /**
     * @param flag a library field bit
     * @return true when the user may change the field; always, when the attributes come from no
     *         library entry
     */
    public boolean isMutableAttribute(int flag)
    {
        final Integer flags = getIntValue(305);
        return flags == null || (flags & flag) != 0;
    }

    /** @return the library entry's name (315), or null */
    public String getName()
    {
        return getStringValue(315);
    }

    /** @return the destination (42), or null */
    public String getDestination()
    {
        return getStringValue(42);
    }
}
