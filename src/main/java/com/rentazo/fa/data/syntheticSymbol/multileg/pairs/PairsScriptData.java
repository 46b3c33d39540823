/*
 * Holds the inputs that pairs price and size rules are evaluated against: per-leg market data,
 * basket attributes, per-leg attributes and six rule texts, all set directly by the caller. Every
 * put, get and remove passes the name through the script engine's converter, so a lookup finds a
 * value only when its name converts to the same key used when storing it. Leg data and leg
 * attributes live in parallel lists that grow together on demand. The collections are guarded by
 * the instance lock, while the rule fields are plain reads and writes.
 */
package com.rentazo.fa.data.syntheticSymbol.multileg.pairs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.syntheticSymbol.multileg.pairs.script.PairsScriptEngine;

/**
 * A stand-alone set of pairs rule data, filled by a ticket from its fields: the legs' market
 * data, basket and leg attributes, and the rules. Attribute names are kept in the form rules use
 * them ({@link PairsScriptEngine#convertParameterNameToJexl(String)}).
 */
public class PairsScriptData implements PairsScriptDataProvider
{
    private final List<SymbolData> legSymbolData = new ArrayList<SymbolData>();
    private final Map<String, Object> attributes = new HashMap<String, Object>();
    private final List<Map<String, Object>> legAttributes = new ArrayList<Map<String, Object>>();
    private String setupPriceRule;
    private String unwindPriceRule;
    private String lastPriceRule;
    private String bSizeRule;
    private String aSizeRule;
    private String lSizeRule;

    /** Forgets the legs, the attributes and the rules. */
    public synchronized void clear()
    {
        legSymbolData.clear();
        attributes.clear();
        legAttributes.clear();
        setupPriceRule = null;
        unwindPriceRule = null;
        lastPriceRule = null;
        bSizeRule = null;
        aSizeRule = null;
        lSizeRule = null;
    }

    private static String key(String name)
    {
        return PairsScriptEngine.convertParameterNameToJexl(name);
    }

    /**
     * Pads both lists to legIndex + 1 entries, with null market data and an empty attribute map
     * for each new slot. For example, legIndex 2 on empty lists adds three of each. A negative
     * index adds nothing, so the caller's following set or get throws IndexOutOfBoundsException.
     */
    private void ensureLeg(int legIndex)
    {
        while (legSymbolData.size() <= legIndex)
        {
            legSymbolData.add(null);
        }
        while (legAttributes.size() <= legIndex)
        {
            legAttributes.add(new HashMap<String, Object>());
        }
    }

    @Override
    public synchronized int getLegCount()
    {
        // Both lists grow only here and are cleared together, so their sizes match and the max
        // equals either one.
        return Math.max(legSymbolData.size(), legAttributes.size());
    }

    @Override
    public synchronized SymbolData getLegSymbolData(int legIndex)
    {
        // Any out-of-range index, negative included, gives null rather than throwing, so a leg
        // never set reads the same as one set to null.
        return legIndex >= 0 && legIndex < legSymbolData.size() ? legSymbolData.get(legIndex) : null;
    }

    public synchronized void setLegSymbolData(int legIndex, SymbolData symbolData)
    {
        ensureLeg(legIndex);
        legSymbolData.set(legIndex, symbolData);
    }

    @Override
    public synchronized Object getAttribute(String name)
    {
        return attributes.get(key(name));
    }

    @Override
    public synchronized Object getAttribute(int legIndex, String name)
    {
        // Same bounds rule as for market data: an unknown leg has no attributes.
        return legIndex >= 0 && legIndex < legAttributes.size() ? legAttributes.get(legIndex).get(key(name)) : null;
    }

    /** Sets the basket attribute; a null value removes it. */
    public synchronized void putAttribute(String name, Object value)
    {
        if (value == null)
        {
            attributes.remove(key(name));
        }
        else
        {
            attributes.put(key(name), value);
        }
    }

    /** Sets the attribute of the leg; a null value removes it. */
    public synchronized void putAttribute(int legIndex, String name, Object value)
    {
        // Runs even for a null value, so removing through this method can still create empty leg
        // slots and raise getLegCount.
        ensureLeg(legIndex);
        if (value == null)
        {
            legAttributes.get(legIndex).remove(key(name));
        }
        else
        {
            legAttributes.get(legIndex).put(key(name), value);
        }
    }

    public synchronized void removeAttribute(String name)
    {
        attributes.remove(key(name));
    }

    public synchronized void removeAttribute(int legIndex, String name)
    {
        // Unlike putAttribute with null, an unknown leg is left alone and the leg lists do not
        // grow.
        if (legIndex >= 0 && legIndex < legAttributes.size())
        {
            legAttributes.get(legIndex).remove(key(name));
        }
    }

    @Override
    public String getSetupPriceRule()
    {
        return setupPriceRule;
    }

    public void setSetupPriceRule(String rule)
    {
        setupPriceRule = rule;
    }

    @Override
    public String getUnwindPriceRule()
    {
        return unwindPriceRule;
    }

    public void setUnwindPriceRule(String rule)
    {
        unwindPriceRule = rule;
    }

    @Override
    public String getLastPriceRule()
    {
        return lastPriceRule;
    }

    public void setLastPriceRule(String rule)
    {
        lastPriceRule = rule;
    }

    @Override
    public String getBSizeRule()
    {
        return bSizeRule;
    }

    public void setBSizeRule(String rule)
    {
        bSizeRule = rule;
    }

    @Override
    public String getASizeRule()
    {
        return aSizeRule;
    }

    public void setASizeRule(String rule)
    {
        aSizeRule = rule;
    }

    @Override
    public String getLSizeRule()
    {
        return lSizeRule;
    }

    public void setLSizeRule(String rule)
    {
        lSizeRule = rule;
    }
}
