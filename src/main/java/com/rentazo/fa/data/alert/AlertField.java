package com.rentazo.fa.data.alert;

import com.rentazo.fa.data.oe.OEField;

import java.awt.datatransfer.DataFlavor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A field the alert server lets alert expressions and messages use: its display name, its group
 * (such as "Symbol"), its data type, the values it may take, and whether alert messages may show
 * it. Expressions name it by its JEXL id, the group and name joined by a dot.
 */
public class AlertField implements AlertGroupableItem, Comparable<AlertField>
{
    public static final DataFlavor FIELD_FLAVOR = new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType + ";class=" + AlertField.class.getName(),
            "Alert field");

    /** Data types of the alert server (OEMessageInfo.ALERT_DATA_TYPE_STRING, _LONG, _DOUBLE, _BOOLEAN). */
    public static final int TYPE_STRING = 1;
    public static final int TYPE_INTEGER = 2;
    public static final int TYPE_DOUBLE = 3;
    public static final int TYPE_BOOLEAN = 4;

    private final String name;
    private final String group;
    private final int dataType;
    private final List<String> choices = new ArrayList<String>();
    private final boolean messagable;

    public AlertField(String name, String group, int dataType, List<OEField> valueFields, boolean messagable)
    {
        this.name = name;
        this.group = group;
        this.dataType = dataType;
        this.messagable = messagable;
        if (valueFields != null)
        {
            for (OEField valueField : valueFields)
            {
                choices.add(valueField.toString());
            }
        }
    }

    @Override
    public String getName()
    {
        return name;
    }

    @Override
    public String getGroup()
    {
        return group;
    }

    /**
     * @return the name expressions use: "group.name", or the name without a group
     */
    public String getJEXLId()
    {
        return group == null || group.isEmpty() ? name : group + "." + name;
    }

    public int getDataType()
    {
        return dataType;
    }

    /**
     * @return the values the field may take; empty when it may take any
     */
    public List<String> getChoices()
    {
        return Collections.unmodifiableList(choices);
    }

    /**
     * @return a value of the field's type, for trying an expression out
     */
    public Object getTestValue()
    {
        if (!choices.isEmpty())
        {
            return choices.get(0);
        }
        switch (dataType)
        {
            case TYPE_INTEGER:
                return Integer.valueOf(1);
            case TYPE_DOUBLE:
                return Double.valueOf(1.0);
            case TYPE_BOOLEAN:
                return Boolean.TRUE;
            default:
                return name;
        }
    }

    /**
     * @return true if alert messages may show the field
     */
    public boolean isMessagable()
    {
        return messagable;
    }

    @Override
    public String toString()
    {
        return getJEXLId();
    }

    /**
     * Orders fields by group, then by name (case ignored); fields without a group come first.
     */
    @Override
    public int compareTo(AlertField other)
    {
        String thisGroup = group == null ? "" : group;
        String otherGroup = other.group == null ? "" : other.group;
        int result = thisGroup.compareToIgnoreCase(otherGroup);
        if (result == 0)
        {
            result = String.valueOf(name).compareToIgnoreCase(String.valueOf(other.name));
        }
        if (result == 0)
        {
            result = String.valueOf(name).compareTo(String.valueOf(other.name));
        }
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (!(obj instanceof AlertField))
        {
            return false;
        }
        AlertField other = (AlertField) obj;
        return String.valueOf(name).equals(String.valueOf(other.name))
                && String.valueOf(group).equals(String.valueOf(other.group));
    }

    @Override
    public int hashCode()
    {
        return 31 * String.valueOf(name).hashCode() + String.valueOf(group).hashCode();
    }
}
