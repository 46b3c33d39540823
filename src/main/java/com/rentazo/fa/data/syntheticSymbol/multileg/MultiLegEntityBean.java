package com.rentazo.fa.data.syntheticSymbol.multileg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * The saved state of a multi-leg entity: its ID, name, destination and strategy, the display and
 * subscribe symbol of each leg, the basket (entity-wide) attributes and the attributes of each leg.
 * It is a JavaBean, written and read with XMLEncoder, so every list and map it keeps has a
 * public getter and setter.
 */
public class MultiLegEntityBean
{
    private String uuid;
    private String name;
    private String dest;
    private String exDest;
    private ArrayList<String> symbols = new ArrayList<String>();
    private ArrayList<String> symbolSubscribeStrings = new ArrayList<String>();
    private HashMap<String, Object> attributes = new HashMap<String, Object>();
    private ArrayList<HashMap<String, Object>> legAttributesList = new ArrayList<HashMap<String, Object>>();

    public MultiLegEntityBean()
    {
    }

    /** Gives the bean the number of (empty) legs. */
    protected void initLegCount(int legCount)
    {
        while (getLegCount() < legCount)
        {
            insertLeg(getLegCount());
        }
    }

    /**
     * Hook that turns an attribute name into the form the entity keeps it under; the plain bean
     * keeps names as they are.
     */
    protected String fixupAttrName(String attrName)
    {
        return attrName;
    }

    public String getUuid()
    {
        return uuid;
    }

    public void setUuid(String uuid)
    {
        this.uuid = uuid;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getDest()
    {
        return dest;
    }

    public void setDest(String dest)
    {
        this.dest = dest;
    }

    public String getExDest()
    {
        return exDest;
    }

    public void setExDest(String exDest)
    {
        this.exDest = exDest;
    }

    public ArrayList<String> getSymbols()
    {
        return symbols;
    }

    public void setSymbols(ArrayList<String> symbols)
    {
        this.symbols = symbols == null ? new ArrayList<String>() : symbols;
        syncLegs();
    }

    public ArrayList<String> getSymbolSubscribeStrings()
    {
        return symbolSubscribeStrings;
    }

    public void setSymbolSubscribeStrings(ArrayList<String> symbolSubscribeStrings)
    {
        this.symbolSubscribeStrings = symbolSubscribeStrings == null ? new ArrayList<String>() : symbolSubscribeStrings;
        syncLegs();
    }

    public HashMap<String, Object> getAttributes()
    {
        return attributes;
    }

    public void setAttributes(HashMap<String, Object> attributes)
    {
        this.attributes = attributes == null ? new HashMap<String, Object>() : attributes;
    }

    public ArrayList<HashMap<String, Object>> getLegAttributesList()
    {
        return legAttributesList;
    }

    public void setLegAttributesList(ArrayList<HashMap<String, Object>> legAttributesList)
    {
        this.legAttributesList = legAttributesList == null ? new ArrayList<HashMap<String, Object>>() : legAttributesList;
        syncLegs();
    }

    /** @return the number of legs: the longest of the symbol and leg attribute lists */
    public int getLegCount()
    {
        return Math.max(legAttributesList.size(), Math.max(symbols.size(), symbolSubscribeStrings.size()));
    }

    /** Pads the lists so that every leg has a symbol, a subscribe string and an attribute map. */
    private void syncLegs()
    {
        int count = getLegCount();
        while (symbols.size() < count)
        {
            symbols.add(null);
        }
        while (symbolSubscribeStrings.size() < count)
        {
            symbolSubscribeStrings.add(null);
        }
        while (legAttributesList.size() < count)
        {
            legAttributesList.add(new HashMap<String, Object>());
        }
    }

    /** Makes sure the leg exists, adding empty legs up to it. */
    private void ensureLeg(int legIndex)
    {
        if (legIndex < 0)
        {
            throw new IndexOutOfBoundsException("leg " + legIndex);
        }
        while (getLegCount() <= legIndex)
        {
            insertLeg(getLegCount());
        }
        syncLegs();
    }

    /**
     * @return the display symbol of the leg, or null: its symbol attribute
     *         (MultiLegConstants.ML_ATTR_SYMBOL), which the edit views set, when it has one
     */
    public String getSymbol(int legIndex)
    {
        Object attribute = getAttribute(legIndex, MultiLegConstants.ML_ATTR_SYMBOL);
        if (attribute instanceof String && !((String) attribute).isEmpty())
        {
            return (String) attribute;
        }
        return legIndex >= 0 && legIndex < symbols.size() ? symbols.get(legIndex) : null;
    }

    /** Sets the display symbol of the leg, and its symbol attribute with it. */
    public void setSymbol(int legIndex, String symbol)
    {
        ensureLeg(legIndex);
        symbols.set(legIndex, symbol);
        putAttribute(legIndex, MultiLegConstants.ML_ATTR_SYMBOL, symbol);
    }

    /** @return the string the leg's market data is subscribed with, or null */
    public String getSymbolSubscribeString(int legIndex)
    {
        return legIndex >= 0 && legIndex < symbolSubscribeStrings.size() ? symbolSubscribeStrings.get(legIndex) : null;
    }

    public void setSymbolSubscribeString(int legIndex, String subscribeString)
    {
        ensureLeg(legIndex);
        symbolSubscribeStrings.set(legIndex, subscribeString);
    }

    /** Inserts an empty leg at the index; later legs move up one. */
    public void insertLeg(int legIndex)
    {
        int index = Math.max(0, Math.min(legIndex, getLegCount()));
        syncLegs();
        symbols.add(index, null);
        symbolSubscribeStrings.add(index, null);
        legAttributesList.add(index, new HashMap<String, Object>());
    }

    /** Removes the leg; later legs move down one. An index out of range does nothing. */
    public void removeLeg(int legIndex)
    {
        syncLegs();
        if (legIndex < 0 || legIndex >= getLegCount())
        {
            return;
        }
        symbols.remove(legIndex);
        symbolSubscribeStrings.remove(legIndex);
        legAttributesList.remove(legIndex);
    }

    /**
     * @return the live attribute map of the leg (empty for a leg that does not exist)
     */
    public HashMap<String, Object> getLegAttributes(int legIndex)
    {
        if (legIndex < 0 || legIndex >= getLegCount())
        {
            return new HashMap<String, Object>();
        }
        syncLegs();
        return legAttributesList.get(legIndex);
    }

    private String key(HashMap<String, Object> map, String attrName)
    {
        if (attrName == null || map.containsKey(attrName))
        {
            return attrName;
        }
        String fixed = fixupAttrName(attrName);
        return fixed != null && map.containsKey(fixed) ? fixed : attrName;
    }

    public void putAttribute(String attrName, Object value)
    {
        if (attrName == null)
        {
            throw new IllegalArgumentException("attribute name is null");
        }
        attributes.put(key(attributes, attrName), value);
    }

    public Object getAttribute(String attrName)
    {
        return attributes.get(key(attributes, attrName));
    }

    public boolean containsAttribute(String attrName)
    {
        return attributes.containsKey(key(attributes, attrName));
    }

    public void removeAttribute(String attrName)
    {
        attributes.remove(key(attributes, attrName));
    }

    public void putAttribute(int legIndex, String attrName, Object value)
    {
        if (attrName == null)
        {
            throw new IllegalArgumentException("attribute name is null");
        }
        ensureLeg(legIndex);
        HashMap<String, Object> legAttributes = legAttributesList.get(legIndex);
        legAttributes.put(key(legAttributes, attrName), value);
    }

    public Object getAttribute(int legIndex, String attrName)
    {
        HashMap<String, Object> legAttributes = getLegAttributes(legIndex);
        return legAttributes.get(key(legAttributes, attrName));
    }

    public boolean containsAttribute(int legIndex, String attrName)
    {
        HashMap<String, Object> legAttributes = getLegAttributes(legIndex);
        return legAttributes.containsKey(key(legAttributes, attrName));
    }

    public void removeAttribute(int legIndex, String attrName)
    {
        if (legIndex >= 0 && legIndex < getLegCount())
        {
            HashMap<String, Object> legAttributes = getLegAttributes(legIndex);
            legAttributes.remove(key(legAttributes, attrName));
        }
    }

    /** Removes the basket attributes and the attributes of every leg. */
    public void clearAttributes()
    {
        clearAttributes(null);
    }

    /**
     * Removes the basket attributes and the attributes of every leg, except those named in the
     * list.
     */
    public void clearAttributes(List<String> excludeList)
    {
        clearExcept(attributes, excludeList);
        for (HashMap<String, Object> legAttributes : legAttributesList)
        {
            clearExcept(legAttributes, excludeList);
        }
    }

    private static void clearExcept(HashMap<String, Object> map, List<String> excludeList)
    {
        if (excludeList == null || excludeList.isEmpty())
        {
            map.clear();
            return;
        }
        for (Iterator<String> it = map.keySet().iterator(); it.hasNext();)
        {
            if (!excludeList.contains(it.next()))
            {
                it.remove();
            }
        }
    }
}
