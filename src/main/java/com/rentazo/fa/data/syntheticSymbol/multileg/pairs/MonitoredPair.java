/*
 * Represents a monitored pair of legs that are priced as one synthetic symbol. Its
 * MonitoredPairBean holds the state, and most settings are stored as named attributes, either for
 * the whole pair (groups, price and size rules) or per leg index (size, side, ratios, notional
 * value). As a PairsScriptDataProvider it exposes those rules, attributes and leg symbol data to
 * the scripting side, with attribute names turned into keys by PairsScriptEngine. Copies and
 * persistence go through the bean, either as an XML round trip or via SettingsData. Bid and ask
 * are read from the synthetic symbol's numeric attributes.
 */
package com.rentazo.fa.data.syntheticSymbol.multileg.pairs;

import com.rentazo.fa.data.NumberAD;
import com.rentazo.fa.data.SafeXMLDecoder;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.XMLExceptionListener;
import com.rentazo.fa.data.syntheticSymbol.multileg.MultiLegEntity;
import com.rentazo.fa.data.syntheticSymbol.multileg.pairs.script.PairsScriptEngine;
import com.rentazo.util.StringOut;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MonitoredPair extends MultiLegEntity implements PairsScriptDataProvider
{

    public MonitoredPair()
    {
        super(new MonitoredPairBean());
    }

    public MonitoredPair(MonitoredPairBean bean)
    {
        super(bean);
    }

    /**
     * Whether the pair uses the XML handler is decided by MonitoredPairMgr; the legacy check below
     * is its exact negation.
     */
    public boolean isPairsHandlerXML()
    {
        return MonitoredPairMgr.isPairsHandlerXML(this);
    }

    public boolean isPairsHandlerLegacy()
    {
        return !MonitoredPairMgr.isPairsHandlerXML(this);
    }

    public String getGroups()
    {
        return (String)getAttribute("Group");
    }

    public void setGroups(String groupsText)
    {
        // Blank or whitespace-only input is normalised to null, which removes the attribute
        // instead of storing an empty group list.
        if(groupsText != null) {
            groupsText = groupsText.trim();
            if(groupsText.length() == 0) {
                groupsText = null;
            }
        }

        if(groupsText == null) {
            removeAttribute("Group");
        }
        else {
            // Separators are made uniform: the text is upper-cased, ", " is collapsed to "," and
            // then every "," is expanded to ", ", so " abc,def, ghi " becomes "ABC, DEF, GHI".
            groupsText = groupsText.toUpperCase();
            groupsText = groupsText.replace(", ", ",");
            groupsText = groupsText.replace(",", ", ");
            putAttribute("Group", groupsText);
        }
    }

    public String getSymbol1()
    {
        return ((MonitoredPairBean)bean).getSymbol1();
    }

    public void setSymbol1(String symbol1)
    {
        ((MonitoredPairBean)bean).setSymbol1(symbol1);
    }

    public String getSymbol2()
    {
        return ((MonitoredPairBean)bean).getSymbol2();
    }

    public void setSymbol2(String symbol2)
    {
        ((MonitoredPairBean)bean).setSymbol2(symbol2);
    }

    /**
     * Legs are zero-based, so symbol 1 is leg index 0 and symbol 2 is leg index 1.
     */
    public SymbolData getSubscribedSymbolData1()
    {
        return getSubscribedSymbolData(0);
    }

    public SymbolData getSubscribedSymbolData2()
    {
        return getSubscribedSymbolData(1);
    }
    
    public int getLegSize(int legIndex, int defaultIfNotPresent)
    {
        int size = defaultIfNotPresent;
        // The stored value is cast to Integer, so a size stored as any other type throws
        // ClassCastException here rather than falling back to the default.
        Integer sizeI = (Integer)getAttribute(legIndex, "Size");
        if(sizeI != null) {
            size = sizeI.intValue();
        }
        return size;
    }

    public int getLegSide(int legIndex, int defaultIfNotPresent)
    {
        int side = defaultIfNotPresent;
        Integer sideI = (Integer)getAttribute(legIndex, "Side");
        if(sideI != null) {
            side = sideI.intValue();
        }
        return side;
    }

    @Override
    public Object getValueForColumn(String columnName)
    {
        // "Formula" prefers the handler's display name and falls back to the inherited lookup when
        // that is null; a null column name yields a single space.
        if(columnName != null) {
            if("Formula".equals(columnName)) {
                String name = getStrategyDisplayName();
                if(name != null) {
                    return name;
                }
            }
            return super.getValueForColumn(columnName);
        }
        else {
            return " ";
        }
    }

    // Display name of the strategy as reported by the handler's formula column
    public String getStrategyDisplayName() {
        // With no handler associated there is no display name, and the caller then uses the
        // inherited column value.
        if(handler != null) {
            Object value = handler.getValueForColumn(this, "Formula");
            return (value != null) ? value.toString() : null;
        }

        return null;
    }

    /**
     * Rewrites class names from the com.rentazo.fa.data.pairs package so such XML decodes into the
     * current classes. errorDest must be non-null and empty on entry: any entry already present
     * makes this return null. Failures are printed together with the XML.
     */
    public static MonitoredPair fromXML(String xml, List<String> errorDest)
    {
        xml = xml.replace("com.rentazo.fa.data.pairs", "com.rentazo.fa.data.syntheticSymbol.multileg.pairs");
        MonitoredPairBean bean = null;
        try {
            // The listener is given errorDest, so the emptiness check below also covers anything
            // it records while decoding.
            try (SafeXMLDecoder d = new SafeXMLDecoder(xml.getBytes(), new XMLExceptionListener(errorDest), MonitoredPairBean.class, Collections.emptySet())) {
                bean = (MonitoredPairBean) d.readObject();
            }
        }
        catch (Exception e) {
            errorDest.add("Error reading MonitoredPair from xml: " + e);
        }

        // Attribute names are fixed up on the decoded bean before it is wrapped, so the new pair
        // sees the same keys as one built in code.
        if((bean != null) && errorDest.isEmpty()) {
            bean.fixupAttrNames();
            return new MonitoredPair(bean);
        }
        else {
            // Guarantees at least one message when decoding returned no bean yet recorded nothing.
            if(errorDest.isEmpty()) {
                errorDest.add("Error reading MonitoredPair from xml");
            }
            for(String err : errorDest) {
                StringOut.println("MonitoredPair.fromXML: " + err);
            }
            StringOut.println(xml);
            return null;
        }
    }

    /**
     * Makes a copy by writing to XML and reading it back; returns null if either step reports an
     * error. The same error list is used for both steps, so fromXML only proceeds when toXML left
     * it empty.
     */
    public MonitoredPair copy()
    {
        List<String> errors = new ArrayList<>();
        String xml = toXML(errors);
        if(errors.isEmpty()) {
            return fromXML(xml, errors);
        }
        else {
            return null;
        }
    }

    public double getLegSizeRatio(int index, double defaultIfNotFound)
    {
        Double value = null;
        // Only Number values count; a stored value of any other type is treated as missing and the
        // default is returned.
        if(containsAttribute(index, "SizeRatio")) {
            Object objValue = getAttribute(index, "SizeRatio");
            if(objValue instanceof Number) {
                value = Double.valueOf(((Number)objValue).doubleValue());
            }
        }
        // Values below 1e-6, including zero and negatives, count as missing. A stored 0 therefore
        // returns the default, while a stored Integer 2 returns 2.0.
        if((value != null) && (value.doubleValue() < 1.0E-6d)) {
            value = null;
        }
        return (value == null) ? defaultIfNotFound : value.doubleValue();
    }

    public double getLegValueRatio(int index, double defaultIfNotFound)
    {
        Double value = null;
        if(containsAttribute(index, "ValueRatio")) {
            Object objValue = getAttribute(index, "ValueRatio");
            if(objValue instanceof Number) {
                value = Double.valueOf(((Number)objValue).doubleValue());
            }
        }
        if((value != null) && (value.doubleValue() < 1.0E-6d)) {
            value = null;
        }
        return (value == null) ? defaultIfNotFound : value.doubleValue();
    }

    public void setLegSizeRatio(int index, double value)
    {
        // Values below 1e-6 are stored as 1.0, so setting -3 or 0 stores 1.0 and a zero or
        // negative ratio is never written.
        if(value < 1.0E-6d) {
            value = 1.0d;
        }
        putAttribute(index, "SizeRatio", Double.valueOf(value));
    }

    public void setLegValueRatio(int index, double value)
    {
        if(value < 1.0E-6d) {
            value = 1.0d;
        }
        putAttribute(index, "ValueRatio", Double.valueOf(value));
    }

    public void setLegNotionalValue(int index, long value)
    {
        // The long is stored as a Double; the getter converts it back with longValue, which drops
        // any fraction.
        putAttribute(index, "NotionalValue", Double.valueOf(value));
    }

    public Long getLegNotionalValue(int index)
    {
        Long value = null;
        if(containsAttribute(index, "NotionalValue")) {
            Object objValue = getAttribute(index, "NotionalValue");
            if(objValue instanceof Number) {
                value = Long.valueOf(((Number)objValue).longValue());
            }
        }
        return value;
    }

    @Override
    protected String convertAttrNameToKey(String attrName)
    {
        // Attribute names are converted with the script engine's naming, so the stored keys match
        // the parameter names scripts use.
        return PairsScriptEngine.convertParameterNameToJexl(attrName);
    }

    @Override
    public void resetPricing()
    {
        // The handler is associated first; synthetic attributes are recalculated only if that
        // leaves a handler, otherwise this does nothing further.
        associateHandler(false);
        if(getHandler() != null) {
            getHandler().calculateSyntheticSymbolDataAttributes(this);
        }
    }

    @Override
    public int getLegCount()
    {
        return super.getLegCount();
    }

    @Override
    public SymbolData getLegSymbolData(int index)
    {
        return getSubscribedSymbolData(index);
    }

    @Override
    public Object getAttribute(String name)
    {
        return super.getAttribute(name);
    }

    @Override
    public Object getAttribute(int index, String name)
    {
        return super.getAttribute(index, name);
    }


    @Override
    public String getUnwindPriceRule()
    {
        // Rules are stored as strings and are null when never set; any other stored type throws
        // ClassCastException on the cast.
        return (String)getAttribute("UnwindRule");
    }

    @Override
    public String getSetupPriceRule()
    {
        return (String)getAttribute("SetupRule");
    }

    @Override
    public String getLastPriceRule()
    {
        return (String)getAttribute("LastRule");
    }
    
    @Override
    public String getBSizeRule()
    {
        return (String)getAttribute("BSizeRule");
    }
    
    @Override
    public String getASizeRule()
    {
        return (String)getAttribute("ASizeRule");
    }

    @Override
    public String getLSizeRule()
    {
        return (String)getAttribute("LSizeRule");
    }

    public void setUnwindPriceRule(String rule)
    {
        // A null rule is ignored rather than stored, so these setters cannot clear a rule that is
        // already set.
        if(rule != null) {
            putAttribute("UnwindRule", rule);
        }
    }

    public void setSetupPriceRule(String rule)
    {
        if(rule != null) {
            putAttribute("SetupRule", rule);
        }
    }

    public void setLastPriceRule(String rule)
    {
        if(rule != null) {
            putAttribute("LastRule", rule);
        }
    }
    
    public void setBSizeRule(String rule)
    {
        if(rule != null) {
            putAttribute("BSizeRule", rule);
        }
    }
    
    public void setASizeRule(String rule)
    {
        if(rule != null) {
            putAttribute("ASizeRule", rule);
        }
    }
    
    public void setLSizeRule(String rule)
    {
        if(rule != null) {
            putAttribute("LSizeRule", rule);
        }
    }
    
    public void setOpenRule(String rule)
    {
        if(rule != null) {
            putAttribute("OpenRule", rule);
        }
    }

    public void setLastPlusRule(String rule)
    {
        if(rule != null) {
            putAttribute("LastPlusRule", rule);
        }
    }
    
    public void setPCloseRule(String rule)
    {
        if(rule != null) {
            putAttribute("PCloseRule", rule);
        }
    }

    public void loadFromSettingsData(SettingsData settingsData, List<String> errors)
    {
        // Delegates only when the bean is a MonitoredPairBean; with any other bean, loading and
        // saving do nothing.
        if(bean instanceof MonitoredPairBean) {
            ((MonitoredPairBean)bean).loadFromSettingsData(settingsData, errors);
        }
    }

    public void saveToSettingsData(SettingsData settingsData, List<String> errors)
    {
        if(bean instanceof MonitoredPairBean) {
            ((MonitoredPairBean)bean).saveToSettingsData(settingsData, errors);
        }
    }

    public Double getBidPrice()
    {
        return getPrice(35);
    }

    public Double getAskPrice()
    {
        return getPrice(34);
    }

    public String getBidPriceStr()
    {
        return getPriceStr(35);
    }

    public String getAskPriceStr()
    {
        return getPriceStr(34);
    }

    private String getPriceStr(int attrID)
    {
        // Returns "0" when there is no synthetic symbol data or the attribute is absent, whereas
        // getPrice returns null in the same cases.
        String str = "0";

        SymbolData sd = getSyntheticSymbolData();
        if(sd != null) {
            NumberAD attr = (NumberAD)sd.getAttribute(attrID);
            if(attr != null) {
                str = attr.toString();
            }
        }

        return str;
    }

    private Double getPrice(int attrID)
    {
        Double val = null;

        SymbolData sd = getSyntheticSymbolData();
        if(sd != null) {
            // The attribute is cast to NumberAD, so a different attribute type under this id
            // throws ClassCastException.
            NumberAD attr = (NumberAD)sd.getAttribute(attrID);
            if(attr != null) {
                val = attr.getDoubleValue();
            }
        }
        return val;
    }
}
