/*
 * Maps a pair's attributes to and from a flat SettingsData key space and renames its attribute
 * keys. `loadFromSettingsData` reads the uuid, name, destination and strategy keys. It then reads
 * basket attributes under "basket.attr.N" and each leg's attributes under "legK.attr.N", each
 * stored as a name/type/value triple. `saveToSettingsData` writes the same layout, so a saved bean
 * can be loaded back. `fixupAttrNames` rewrites keys in place in the basket map and in every leg
 * map, using the pairs script engine's JEXL name conversion.
 */
package com.rentazo.fa.data.syntheticSymbol.multileg.pairs;

import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.syntheticSymbol.multileg.MultiLegEntityBean;
import com.rentazo.fa.data.syntheticSymbol.multileg.pairs.script.PairsScriptEngine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.bind.annotation.XmlTransient;

public class MonitoredPairBean extends MultiLegEntityBean {
    @XmlTransient private static final String UUID_KEY = "pair.uuid";
    @XmlTransient private static final String NAME_KEY = "pair.name";
    /**
     * The strategy key is read into and written from exDest, not a separate strategy field.
     */
    @XmlTransient private static final String DEST_KEY = "pair.destination";
    @XmlTransient private static final String STRATEGY_KEY = "pair.strategy";

    /**
     * Two legs by default, matching the symbol1/symbol2 accessors for legs 0 and 1.
     */
    public MonitoredPairBean() {
        this(2);
    }

    public MonitoredPairBean(final int legCount) {
        initLegCount(legCount);
    }

    public String getSymbol1() {
        return getSymbol(0);
    }

    public void setSymbol1(final String symbol1) {
        setSymbol(0, symbol1);
    }

    public String getSymbol2() {
        return getSymbol(1);
    }

    public void setSymbol2(final String symbol2) {
        setSymbol(1, symbol2);
    }

    public void fixupAttrNames() {
        final HashMap<String, Object> basketAttrs = getAttributes();

        fixupAttrNames(basketAttrs);

        for (int leg = 0; leg < getLegCount(); leg++) {
            final HashMap<String, Object> legAttrs = getLegAttributes(leg);

            fixupAttrNames(legAttrs);
        }

    }

    /**
     * Renames are first collected into two side collections and applied only after the keySet
     * loop. Changing `attrs` during that iteration would throw ConcurrentModificationException.
     * Null or empty maps are left untouched.
     */
    private void fixupAttrNames(final HashMap<String, Object> attrs) {
        if ((attrs != null) && (attrs.size() != 0)) {
            final ArrayList<String> removeThese = new ArrayList<String>();
            final HashMap<String, Object> addThese = new HashMap<String, Object>();

            for (final String attrName1 : attrs.keySet()) {
                final String attrName2 = fixupAttrName(attrName1);
                if (!attrName1.equals(attrName2)) {
                    final Object value = attrs.get(attrName1);

                    addThese.put(attrName2, value);
                    removeThese.add(attrName1);
                }
            }

            if (addThese.size() > 0) {
                for (final String attrName : addThese.keySet()) {
                    final Object value = addThese.get(attrName);

                    // putIfAbsent means that if the converted name is already a key, the existing
                    // value wins and the unconverted entry's value is discarded when it is removed
                    // below.
                    attrs.putIfAbsent(attrName, value);
                }
            }

            // Removal runs after the additions. If an original key that needed renaming is also
            // some other key's converted name, that key is removed here even though putIfAbsent
            // kept it.
            for (final String attrName : removeThese) {
                attrs.remove(attrName);
            }

        }
    }

    @Override
    protected String fixupAttrName(final String name) {
        return PairsScriptEngine.convertParameterNameToJexl(name);
    }

    public void loadFromSettingsData(final SettingsData settingsData,
                                     final List<String> errors) {
        setUuid(settingsData.get(UUID_KEY, null));
        setName(settingsData.get(NAME_KEY, null));
        setDest(settingsData.get(DEST_KEY, null));
        setExDest(settingsData.get(STRATEGY_KEY, null));

        // A missing count defaults to 0, so nothing is loaded for the basket.
        final int basketAttrCount = settingsData.getInt("basket.attrCount", 0);

        for (int i = 0; i < basketAttrCount; i++) {
            loadAttrValue(settingsData, "basket.attr." + i, -1);
        }

        final int numLegs = settingsData.getInt("legCount", 0);

        // The stored legCount drives which "legK" prefixes are read; each leg's own missing
        // attrCount likewise yields no attributes.
        for (int legIndex = 0; legIndex < numLegs; legIndex++) {
            final String legPrefix = "leg" + legIndex;

            final int legAttrCount = settingsData.getInt(legPrefix + ".attrCount", 0);

            for (int i = 0; i < legAttrCount; i++) {
                loadAttrValue(settingsData, legPrefix + ".attr." + i, legIndex);
            }
        }
    }

    // legIndex -1 stores the value as a basket attribute instead of a leg attribute
    private void loadAttrValue(final SettingsData settingsData,
                               final String attrPrefix,
                               final int legIndex) {
        final String attrName = settingsData.get(attrPrefix + ".name", null);
        final String attrType = settingsData.get(attrPrefix + ".type", null);

        if ((attrName != null) && (attrName.length() > 0)) {
            Object attrValue = null;
            final String valueKey = attrPrefix + ".value";

            // An absent value key leaves attrValue null, so no attribute is stored.
            if (settingsData.containsKey(valueKey)) {
                if ("Double".equalsIgnoreCase(attrType)) {
                    // Double.MAX_VALUE is the "no usable value" sentinel. A stored value exactly
                    // equal to it is therefore dropped, and Integer.MAX_VALUE below works the same
                    // way.
                    final double value = settingsData.getDouble(valueKey, Double.MAX_VALUE);
                    if (value != Double.MAX_VALUE) {
                        attrValue = Double.valueOf(value);
                    }
                } else {
                    if ("Integer".equalsIgnoreCase(attrType)) {
                        final int value = settingsData.getInt(valueKey, Integer.MAX_VALUE);
                        if (value != Integer.MAX_VALUE) {
                            attrValue = Integer.valueOf(value);
                        }
                    } else {
                        if ("Boolean".equalsIgnoreCase(attrType)) {
                            // A Boolean entry always yields a value, with false as the default.
                            attrValue = Boolean.valueOf(settingsData.getBoolean(valueKey, false));
                        } else {
                            // A missing or unrecognised type falls back to the raw string value.
                            attrValue = settingsData.get(valueKey, null);
                        }
                    }
                }
            }
            if (attrValue != null) {
                if (legIndex == -1) {
                    putAttribute(attrName, attrValue);
                } else {
                    putAttribute(legIndex, attrName, attrValue);
                }
            }
        }
    }

    public void saveToSettingsData(final SettingsData settingsData,
                                   final List<String> errors) {
        settingsData.put(UUID_KEY, getUuid());
        settingsData.put(NAME_KEY, getName());
        settingsData.put(DEST_KEY, getDest());
        settingsData.put(STRATEGY_KEY, getExDest());

        // Entries are numbered consecutively from 0 in keySet order, so the saved order follows
        // HashMap iteration rather than insertion.
        int attrIndex = 0;
        final HashMap<String, Object> attributes = getAttributes();

        // With a null basket map no basket.attrCount key is written, and load then treats the
        // count as 0.
        if (attributes != null) {
            // The count is the map size, but saveAttrValue skips null values. For example, with 3
            // attributes of which one is null, the count is 3 but only indexes with a name get
            // keys. Load then skips the nameless index.
            final int basketAttrCount = attributes.size();
            settingsData.putInt("basket.attrCount", basketAttrCount);

            for (final String attrName : attributes.keySet()) {
                final Object value = attributes.get(attrName);

                saveAttrValue(settingsData, "basket.attr." + attrIndex, attrName, value);
                attrIndex++;
            }
        }

        final int numLegs = getLegCount();
        settingsData.putInt("legCount", numLegs);

        for (int legIndex = 0; legIndex < numLegs; legIndex++) {
            final HashMap<String, Object> legAttrs = getLegAttributes(legIndex);

            // Legs with no attributes write no attrCount key; load defaults such legs to 0
            // attributes.
            if ((legAttrs == null) || (legAttrs.size() == 0)) {
                continue;
            }
            final String legPrefix = "leg" + legIndex;
            final int legAttrCount = legAttrs.size();
            settingsData.putInt(legPrefix + ".attrCount", legAttrCount);

            // Numbering restarts at 0 for each leg because the prefix already separates legs.
            attrIndex = 0;

            for (final String attrName : legAttrs.keySet()) {
                final Object value = legAttrs.get(attrName);

                saveAttrValue(settingsData, legPrefix + ".attr." + attrIndex, attrName, value);
                attrIndex++;
            }

        }
    }

    private void saveAttrValue(final SettingsData settingsData,
                               final String attrPrefix,
                               final String attrName,
                               final Object attrValue) {
        // Null values and empty names write nothing, leaving that index without a name key.
        if ((attrName != null) && (attrName.length() > 0) && (attrValue != null)) {
            settingsData.put(attrPrefix + ".name", attrName);

            final String valueKey = attrPrefix + ".value";
            final String typeKey = attrPrefix + ".type";
            // The type tags match the load branches, so Double, Integer and Boolean values
            // round-trip with their types. For example, Integer 5 writes value 5 with type
            // "Integer". Any other class is written via toString() as "String" and reloads as a
            // String.
            if (attrValue instanceof Double) {
                settingsData.putDouble(valueKey, ((Double) attrValue).doubleValue());
                settingsData.put(typeKey, "Double");
            } else if (attrValue instanceof Integer) {
                settingsData.putInt(valueKey, ((Integer) attrValue).intValue());
                settingsData.put(typeKey, "Integer");
            } else if (attrValue instanceof Boolean) {
                settingsData.putBoolean(valueKey, ((Boolean) attrValue).booleanValue());
                settingsData.put(typeKey, "Boolean");

            } else {
                final String strValue = attrValue.toString();
                settingsData.put(valueKey, strValue);
                settingsData.put(typeKey, "String");

            }

        }

    }

}
