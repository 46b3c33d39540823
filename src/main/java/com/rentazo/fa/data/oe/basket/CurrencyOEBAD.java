/*
 * Holds a Currency as a basket attribute, resolving strings first by currency ID and then by name.
 * When the blankCurrency system property is set and the lookup lands on the currency named NONE, a
 * suffix of the symbol's security ID is mapped to a currency name. That mapping comes from a
 * properties file read on first use. Layouts store the currency ID under the attribute name plus
 * ".v".
 */
package com.rentazo.fa.data.oe.basket;

import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.currencies.Currencies;
import com.rentazo.fa.data.oe.currencies.Currency;
import com.rentazo.util.StringOut;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public class CurrencyOEBAD extends OEBasketAttributeData {
    /**
     * Read once at class load through Boolean.getBoolean, so it is true only if the system
     * property equals "true", ignoring case; changing the property later has no effect.
     */
    private static boolean blankCurrency = Boolean.getBoolean("blankCurrency");
    private static final String exchangeCurrencyMappingsFileName = "currencymap.properties";

    /**
     * The nested holder defers opening the file until the first suffix lookup. A missing or
     * unreadable file is only logged, which leaves the mapping empty so every lookup returns null.
     */
    private static final class LazyInitializationHolder {
        private static final Properties exchangeCurrencyMappings = new Properties();

        static {
            FileInputStream propertiesIS = null;
            try {
                // The file name is relative, so it is resolved against the process working
                // directory.
                propertiesIS = new FileInputStream(new File(exchangeCurrencyMappingsFileName));
                exchangeCurrencyMappings.load(propertiesIS);
            } catch (Exception e) {
                StringOut.printException(e);
            } finally {
                if (propertiesIS != null) {
                    try {
                        propertiesIS.close();
                    } catch (IOException e) {
                        StringOut.printException(e);
                    }
                }
            }
        }
    }

    private Currency currentValue = null;

    public CurrencyOEBAD() {
        super(BasketConstants.CURRENCY);
    }

    public CurrencyOEBAD(OEBasketAttributeDataID id) {
        super(id);
    }

    @Override
    public String toString() {
        String returnString = "";
        if (currentValue != null) {
            returnString = currentValue.toString();
        }
        return returnString;
    }

    @Override
    public void saveLayout(String name, SettingsData layout) {
        // savingLayout is raised for the duration of the write and lowered afterwards. Nothing is
        // written when the attribute is transient or no currency is set.
        savingLayout = true;
        if (!isTransient()) {
            String saveValue = getCurrencyKey();
            if (saveValue != null) {
                layout.put(name + ".v", saveValue);
            }
        }
        savingLayout = false;
    }

    private String getCurrencyKey() {
        String currencyKey = null;
        if (currentValue != null) {
            currencyKey = currentValue.getID();
        }
        return currencyKey;
    }

    public void setValue(Object value) {
        if (value instanceof Currency) {
            currentValue = (Currency) value;
        } else if (value instanceof String) {
            setValue((String) value);
        }
    }

    /**
     * Orders by the currencies' toString text. A set value sorts before an unset one, and two
     * unset values are equal. A bare Currency argument is also accepted, while any other type
     * gives 0.
     */
    public int compareTo(Object o) {
        int compareValue = 0;
        if (o instanceof CurrencyOEBAD) {
            Currency inValue = (Currency) ((CurrencyOEBAD) o).getValue();
            if (currentValue != null && inValue != null) {
                compareValue = currentValue.toString().compareTo(inValue.toString());
            } else if (currentValue != null && inValue == null) {
                compareValue = -1;
            } else if (inValue != null && currentValue == null) {
                compareValue = 1;
            }
        } else if (currentValue != null && o instanceof Currency) {
            compareValue = currentValue.toString().compareTo(o.toString());
        }
        return compareValue;
    }

    public Object getValue() {
        return currentValue;
    }

    @Override
    public void setValue(String value) {
        setValue(value, null);
    }

    /**
     * If neither lookup finds anything, the current value is kept.
     */
    public void setValue(String value, SymbolData symbolData) {
        Currency foundCurrency = null;
        // Exceptions from the ID lookup are logged and fall through to the name lookup.
        try {
            foundCurrency = Currencies.getCurrencyByID(value);
        } catch (Exception e) {
            StringOut.println("Unable to get currency by ID: " + value);
        }
        if (foundCurrency == null) {
            foundCurrency = Currencies.getCurrencyByName(value, blankCurrency);
        }
        if (foundCurrency != null) {
            if (blankCurrency && "NONE".equalsIgnoreCase(foundCurrency.getName())) {
                if (symbolData != null) {
                    String currencyKey = "none_key";
                    String securityID = symbolData.getSecurityID();
                    if (securityID != null) {
                        // The text after the first dot is used when a dot exists, otherwise the
                        // text after the first colon. For "AB.C:D" the key is "C:D", which is
                        // upper-cased before the mapping lookup.
                        int dotIndex = securityID.indexOf('.');
                        int colonIndex = securityID.indexOf(':');
                        if (dotIndex != -1) {
                            String suffix = securityID.substring(dotIndex + 1);
                            suffix = suffix.toUpperCase();
                            String currencyStr = LazyInitializationHolder.exchangeCurrencyMappings.getProperty(suffix);
                            if (currencyStr != null) {
                                currencyKey = currencyStr;
                            }
                        } else if (colonIndex != -1) {
                            String suffix = securityID.substring(colonIndex + 1);
                            suffix = suffix.toUpperCase();
                            String currencyStr = LazyInitializationHolder.exchangeCurrencyMappings.getProperty(suffix);
                            if (currencyStr != null) {
                                currencyKey = currencyStr;
                            }
                        }
                    }
                    // Only a mapped suffix triggers a second name lookup. Without symbol data, a
                    // suffix or a mapping, the NONE currency itself is stored.
                    if (!"none_key".equalsIgnoreCase(currencyKey)) {
                        foundCurrency = Currencies.getCurrencyByName(currencyKey, blankCurrency);
                    }
                }
            }
            // This call resolves to setValue(Object). A null result from the remapped lookup
            // matches neither branch there, so the previous value stays.
            setValue(foundCurrency);
        }
    }
}
