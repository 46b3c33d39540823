/*
 * Holds an order destination as a basket attribute. Strings are resolved first as algorithmic
 * destinations, then as server destinations, then as custom destinations. Finally, when symbol
 * data is supplied, they are matched by display string among the destinations that serve the
 * symbol's exchange. The class keeps three linked values: the resolved field, the text shown to
 * users, and the original string that saveLayout writes under the name plus ".v". A failed
 * resolution leaves the field null and is retried on the next getDestinationValue call.
 */
package com.rentazo.fa.data.oe.basket;

import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.CustomDestination;
import com.rentazo.fa.data.oe.CustomDestinationUtils;
import com.rentazo.fa.data.oe.ExchangeUtil;
import com.rentazo.fa.data.oe.OEDestinations;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.algo.AlgoDestination;
import com.rentazo.fa.data.oe.algo.AlgoStrategyUtil;
import com.rentazo.util.ExchangeCode;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

public class DestinationOEBAD extends OEBasketAttributeData {
    /**
     * Null until a string resolves; saveLayout writes nothing while it is null.
     */
    private OEFieldDestination destField;
    private String destinationDisplayString;
    /**
     * Preferred over the field's own destination name when saving, so custom destination names
     * round-trip through layouts.
     */
    private String origDestinationString;

    public DestinationOEBAD() {
    }

    public DestinationOEBAD(OEBasketAttributeDataID iD) {
        super(iD);
    }

    /**
     * Delegates to OEFieldDestination.compareTo. An unset field sorts before a set one, and any
     * exception yields 0.
     */
    public int compareTo(Object o) {
        int compareValue = 0;
        try {

            if (o instanceof DestinationOEBAD) {
                DestinationOEBAD inDestOEBAD = (DestinationOEBAD) o;
                OEFieldDestination inDestValue = inDestOEBAD.getDestinationValue();
                if (inDestValue != null && destField != null) {
                    compareValue = destField.compareTo(inDestValue);
                } else if (inDestValue == null && destField != null) {
                    compareValue = 1;
                } else if (destField == null && inDestValue != null) {
                    compareValue = -1;
                }
            }
        } catch (Exception e) {
        }
        return compareValue;
    }

    /**
     * Lazily re-resolves from the display string when no field is set. This also overwrites the
     * original string with that display string and uses the no-wait symbol data.
     */
    public OEFieldDestination getDestinationValue() {
        if (destField == null) {
            setValue(destinationDisplayString, null);
        }
        return destField;
    }

    public Object getValue() {
        return getDestinationValue();
    }

    /**
     * An AlgoDestination replaces the original string only for custom destinations; otherwise the
     * previous original string is kept. Types other than the three handled here are ignored.
     */
    public void setValue(Object value) {
        if (value instanceof AlgoDestination) {
            AlgoDestination algoDest = (AlgoDestination) value;
            if (algoDest.isCustomDestination()) {
                origDestinationString = algoDest.getCustomDestinationName();
            }
            destField = algoDest.getDestinationField();
            destinationDisplayString = algoDest.getDisplayName();
        }else if (value instanceof OEFieldDestination) {
            destField = (OEFieldDestination) value;
            origDestinationString = destField.getDestination();
            destinationDisplayString = destField.getDisplayString();
        } else if (value instanceof String) {
            setValue((String) value, null);
        }
    }

    /**
     * The cached display string wins. With none cached and no field, the result is null, not the
     * empty string.
     */
    public String getDisplayString() {
        String returnValue = "";
        if (destinationDisplayString != null) {
            return destinationDisplayString;
        }
        if (destField != null) {
            returnValue = destField.getDisplayString();
        } else {
            returnValue = destinationDisplayString;
        }
        return returnValue;
    }

    public String getOriginalDestString() {
        return origDestinationString;
    }

    public void setOriginalDestString(String orig) {
        origDestinationString = orig;
    }

    public String toString() {
        return getDisplayString();
    }

    @Override
    public void setValue(final String value) {
        setValue(value, null);
    }

    /**
     * Resets all three fields up front, so a failed resolution leaves the display and original
     * strings equal to the input and the field null.
     */
    public void setValue(final String value, final SymbolData symbolData) {
        origDestinationString = value;
        destinationDisplayString = value;
        destField = null;

        SymbolData sd = symbolData;
        // Falls back to the symbol data available without waiting, but only for the algo lookup.
        // The exchange-based match below needs the caller's symbolData.
        if (sd == null) {
            sd = getSymbolDataNoWait();
        }

        AlgoDestination algoDest = AlgoStrategyUtil.getAlgoDestination(value, sd, false);
        if (algoDest != null) {
            destField = algoDest.getDestinationField();
            destinationDisplayString = algoDest.getDisplayName();

            if (algoDest.isCustomDestination()) {
                origDestinationString = algoDest.getCustomDestinationName();
            }
        } else {
            // Try the regular route
            destField =
                    OEServerConnection.getDestinations().findDestination(
                            value);

            if (destField == null) {
                // A custom destination is wrapped in a new field using its destination name. If
                // construction throws, the trace is printed and the field stays null.
                CustomDestination cd = CustomDestinationUtils.findCustomDestination(value);
                if (cd != null) {
                    try {
                        destField = new OEFieldDestination(0, cd.getDestName());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    // Reached only when every earlier lookup failed. The method returns here
                    // whether or not a match is found, keeping the display string equal to the
                    // input.
                    if (symbolData != null) {

                        Enumeration<OEField> destinationsEnum =
                                OEServerConnection.getDestinations().findDestinations();
                        Vector<Object> destinationCollection = new Vector<>();
                        while (destinationsEnum.hasMoreElements()) {
                            OEFieldDestination dest =
                                    (OEFieldDestination) destinationsEnum.nextElement();
                            if (dest != null) {
                                destinationCollection.add(dest);
                            }
                        }

                        Vector<Object> validDestList = getExchangeDestinationsFutures(symbolData,
                                destinationCollection);

                        for (final Object destObj : validDestList) {
                            if (destObj instanceof OEFieldDestination) {
                                OEFieldDestination dest = (OEFieldDestination) destObj;
                                // Matching is on display string, ignoring case, among destinations
                                // filtered for this symbol; the first hit in the filtered list's
                                // order is taken.
                                if (value != null && value.equalsIgnoreCase(dest.getDisplayString())) {
                                    destField = dest;
                                    return;
                                }
                            }
                        }
                        return;
                    }

                    // Just go with the original string value
                    destinationDisplayString = value;
                }
            }
        }

    }

    /**
     * Keeps destinations whose exchange list contains the name of the symbol's exchange code and
     * whose permission flags fit the instrument. Future spreads and multi-leg futures check
     * allows3 with one flag, and everything else checks allows2 with another. Results are keyed by
     * destination name, so a later duplicate replaces an earlier one. The returned order follows
     * the HashMap and is not defined.
     */
    private Vector<Object> getExchangeDestinationsFutures(SymbolData symbolData, Vector<Object> masterList) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        if (symbolData != null && masterList != null) {
            for (Object obj : masterList) {
                if (obj instanceof OEFieldDestination) {
                    OEDestinations destinations = OEServerConnection.getDestinations();
                    if (destinations != null) {
                        Vector<String> exchanges = destinations.findExchanges((OEFieldDestination) obj);

                        int exchange = symbolData.getExchangeInt();
                        ExchangeCode exchangeCode = ExchangeUtil.getExchangeCode(exchange);

                        boolean exchangeAvailable = false;

                        if (exchanges != null && !exchanges.isEmpty() && exchangeCode != null && exchanges.contains(exchangeCode.getExchangeName())) {
                            exchangeAvailable = true;
                        }

                        if (exchangeAvailable) {
                            if (symbolData.isFutureSpread()) {
                                if (((OEFieldDestination) obj).allows3(1024)) {
                                    map.put(((OEFieldDestination) obj).getDestination(), obj);
                                }
                            } else if (symbolData.isFutureMultiLeg()) {
                                if (((OEFieldDestination) obj).allows3(1024)) {
                                    map.put(((OEFieldDestination) obj).getDestination(), obj);
                                }
                            } else {
                                if (((OEFieldDestination) obj).allows2(1073741824)) {
                                    map.put(((OEFieldDestination) obj).getDestination(), obj);
                                }
                            }
                        }
                    }
                }
            }
        }

        Vector<Object> returnList = new Vector<Object>();
        returnList.addAll(map.values());
        return returnList;
    }

    public void saveLayout(String name, SettingsData layout) {
        savingLayout = true;
        if (!isTransient()) {
            String saveValue = getSaveLayoutDestString();
            if (saveValue != null) {
                layout.put(name + ".v", saveValue);
            }
        }
        savingLayout = false;
    }

    /**
     * Returns null while the field is unresolved, even if an original string exists, so unresolved
     * input is not saved.
     */
    private String getSaveLayoutDestString() {
        if (destField != null) {
            if (origDestinationString != null) {
                return origDestinationString;
            }
            return destField.getDestination();
        }
        return null;
    }

    public Object clone() {
        return super.clone();
    }
}
