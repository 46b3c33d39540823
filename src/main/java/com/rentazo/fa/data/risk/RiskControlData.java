package com.rentazo.fa.data.risk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One row of the risk control tree (a prime broker, a company, an account or a position): its
 * values by column key ("Name", "LongShares", "NetValue"...), the rows below it, and whether the
 * user selected it. Rows order by name.
 */
public class RiskControlData implements Comparable<RiskControlData>
{

    protected static final Double DOUBLE_ZERO = Double.valueOf(0);
    protected static final Long LONG_ZERO = Long.valueOf(0);

    protected final Map<String, Object> attributes = new HashMap<String, Object>();
    private List<RiskControlData> members = new ArrayList<RiskControlData>();
    private Boolean selected = Boolean.FALSE;

    public RiskControlData(String name)
    {
        attributes.put("Name", name);
    }

    /**
     * @return the value of the column, null when there is none
     */
    public Object getObject(String key)
    {
        return attributes.get(key);
    }

    public String getString(String key)
    {
        final Object value = attributes.get(key);
        return value == null ? null : value.toString();
    }

    /**
     * @return the numeric value of the column, 0 when there is none
     */
    public long getLong(String key)
    {
        final Object value = attributes.get(key);
        return value instanceof Number ? ((Number) value).longValue() : 0L;
    }

    public void setLong(String key, long value)
    {
        attributes.put(key, Long.valueOf(value));
    }

    /**
     * @return the numeric value of the column, 0 when there is none
     */
    public double getDouble(String key)
    {
        final Object value = attributes.get(key);
        return value instanceof Number ? ((Number) value).doubleValue() : 0.0;
    }

    public void setDouble(String key, double value)
    {
        attributes.put(key, Double.valueOf(value));
    }

    /**
     * @return the rows below this one
     */
    public List<RiskControlData> getMembers()
    {
        return members;
    }

    public void setMembers(List<RiskControlData> members)
    {
        this.members = members == null ? new ArrayList<RiskControlData>() : members;
    }

    public void addMember(RiskControlData member)
    {
        members.add(member);
    }

    public void removeMember(RiskControlData member)
    {
        members.remove(member);
    }

    public Boolean isSelected()
    {
        return selected;
    }

    public void setSelected(Boolean selected)
    {
        this.selected = selected == null ? Boolean.FALSE : selected;
    }

    public void setSelected(boolean selected)
    {
        this.selected = Boolean.valueOf(selected);
    }

    @Override
    public int compareTo(RiskControlData other)
    {
        final String name = getString("Name");
        final String otherName = other.getString("Name");
        if (name == null || otherName == null)
        {
            return name == null ? (otherName == null ? 0 : -1) : 1;
        }
        return name.compareToIgnoreCase(otherName);
    }

    @Override
    public String toString()
    {
        final String name = getString("Name");
        return name == null ? "" : name;
    }
}
