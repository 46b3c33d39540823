/*
 * Renders price cells as text, italic when an OEFieldPrice is not converted and plain otherwise.
 * getPriceString chooses the number pattern. Fields 65064 to 65066 are shown with four decimals in
 * the current grouping and negative style. Fields 24601 and 68 take their precision from order
 * defaults found through the row's message. Other prices use the current pattern. The pattern is
 * shared state on OEFieldDouble, so each temporary pattern is applied, used for one
 * getDisplayString call, and then put back.
 */
package com.rentazo.fa.view.oe.renderers;

import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldPrice;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderDefaultSet;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;

public class CurrencyPriceOETableCellRenderer extends DoubleOETableCellRenderer {
    public Component getTableCellRendererComponent(JTable inTable, Object inValue, boolean inIsSelected, boolean inHasFocus, int inRow, int inColumn) {
        // Runs first because getPriceString reads the row field and tableModel.
        super.getTableCellRendererComponent(inTable, inValue, inIsSelected, inHasFocus, inRow, inColumn);
        theCellObject = getPriceString(inValue);
        // The font is rebuilt from the table's font on every call, so italic from one cell never
        // carries into the next.
        Font currentFont = this.theTable.getFont();
        Font newFont;
        if (doItalic(inValue)) {
            newFont = new Font(currentFont.getName(), Font.ITALIC, currentFont.getSize());
        } else {
            newFont = new Font(currentFont.getName(), Font.PLAIN, currentFont.getSize());
        }
        setTableFont(newFont);
        return this;
    }

    /**
     * Only an unconverted OEFieldPrice turns italic; every other value stays plain.
     */
    private boolean doItalic(Object inValue) {
        boolean italic = false;
        if (inValue instanceof OEFieldPrice) {
            italic = !((OEFieldPrice) inValue).isConverted();
        }
        return italic;
    }

    /**
     * Returns the display text for a price, or toString for other non-null values; null gives "".
     */
    protected String getPriceString(Object inValue) {
        String value = "";
        String oldPattern = null;
        String newPattern = null;
        OEFieldPrice inValueField;

        if (inValue instanceof OEFieldPrice) {
            inValueField = (OEFieldPrice) inValue;
            // IDs 24601 and 68 take the order-defaults branch below.
            if (inValueField.getID() != 24601 && inValueField.getID() != 68) {
                if (inValueField.getID() == 65066 ||
                        inValueField.getID() == 65065 ||
                        inValueField.getID() == 65064) {
                    // Swaps the current pattern for its four-decimal variant with the same
                    // grouping and negative style. An unrecognized pattern falls back to plain
                    // DECIMAL_PRECISION_FOUR.
                    oldPattern = OEFieldDouble.getCurrentPattern();
                    newPattern = OEFieldDouble.DECIMAL_PRECISION_FOUR;
                    if (OEFieldDouble.NO_GROUP_NEGATIVE_AS_PAREN.equals(oldPattern)) {
                        newPattern = OEFieldDouble.NO_GROUP_NEGATIVE_AS_PAREN_PRECISION_FOUR;
                    } else if (OEFieldDouble.GROUP_NEGATIVE_AS_PAREN.equals(oldPattern)) {
                        newPattern = OEFieldDouble.GROUP_NEGATIVE_AS_PAREN_PRECISION_FOUR;
                    } else if (OEFieldDouble.NO_GROUP_NEGATIVE_AS_MINUS.equals(oldPattern)) {
                        newPattern = OEFieldDouble.NO_GROUP_NEGATIVE_AS_MINUS_PRECISION_FOUR;
                    } else if (OEFieldDouble.GROUP_NEGATIVE_AS_MINUS.equals(oldPattern)) {
                        newPattern = OEFieldDouble.GROUP_NEGATIVE_AS_MINUS_PRECISION_FOUR;
                    }
                    OEFieldDouble.applyPattern(newPattern);
                    value = inValueField.getDisplayString();
                    // Restores the previous global pattern so other cells keep their formatting.
                    if (oldPattern != null) {
                        OEFieldDouble.applyPattern(oldPattern);
                    }
                } else {
                    value = ((OEFieldPrice) inValue).getDisplayString();
                }
            } else {
                // Text already in fraction form keeps the current pattern; only decimal text gets
                // a precision from the defaults.
                if (!NumberFormatUtil.isFractionString(inValueField.toString())) {
                    // tableModel must be non-null on this path.
                    Object obj = tableModel.getRowMessage(row);
                    if (obj instanceof OEMessage) {
                        OrderDefaultSet orderDefaultSet = getOrderDefaultSet((OEMessage) obj);
                        if (orderDefaultSet != null) {
                            // The default is 9 when the property is absent. Values 1 to 8 pick
                            // that many decimals, for example 3 gives DECIMAL_PRECISION_THREE, and
                            // anything else, including 0 or 12, falls to nine.
                            int precision = orderDefaultSet.getIntProperty("oe.default.decimal.precision", 9);
                            switch (precision) {
                                case 1:
                                    newPattern = OEFieldDouble.DECIMAL_PRECISION_ONE;
                                    break;
                                case 2:
                                    newPattern = OEFieldDouble.DECIMAL_PRECISION_TWO;
                                    break;
                                case 3:
                                    newPattern = OEFieldDouble.DECIMAL_PRECISION_THREE;
                                    break;
                                case 4:
                                    newPattern = OEFieldDouble.DECIMAL_PRECISION_FOUR;
                                    break;
                                case 5:
                                    newPattern = OEFieldDouble.DECIMAL_PRECISION_FIVE;
                                    break;
                                case 6:
                                    newPattern = OEFieldDouble.DECIMAL_PRECISION_SIX;
                                    break;
                                case 7:
                                    newPattern = OEFieldDouble.DECIMAL_PRECISION_SEVEN;
                                    break;
                                case 8:
                                    newPattern = OEFieldDouble.DECIMAL_PRECISION_EIGHT;
                                    break;
                                default:
                                    newPattern = OEFieldDouble.DECIMAL_PRECISION_NINE;
                                    break;
                            }
                            // The current pattern is saved so that it can be restored after the
                            // temporary one is used.
                            oldPattern = OEFieldDouble.getCurrentPattern();
                        }
                    }
                }
                // newPattern is still null for fraction text, a row without an OEMessage, or a
                // missing default set, so the current pattern is used as is.
                if (newPattern != null) {
                    OEFieldDouble.applyPattern(newPattern);
                    value = inValueField.getDisplayString();
                    if (oldPattern != null) {
                        OEFieldDouble.applyPattern(oldPattern);
                    }
                } else {
                    value = inValueField.getDisplayString();
                }
            }
        } else if (inValue != null) {
            value = inValue.toString();
        }
        return value;
    }

    /**
     * Finds the order default set for a message, or returns null when no defaults are loaded.
     * Field 29 is read first: 95 selects the forex set, and any other value is mapped to a set ID.
     * Field 787 is the fallback key, then field 19.
     */
    private OrderDefaultSet getOrderDefaultSet(OEMessage message) {
        OrderEntryDefaults oeDefaults = OESettingsData.getDefaults();
        if (oeDefaults == null) {
            return null;
        }

        String key = null;
        OrderDefaultSet orderDefaultSet = null;
        if (orderDefaultSet == null) {
            Long exchangeID = message.getLongValue(29);
            if (exchangeID != null) {
                if (exchangeID == 95) {
                    orderDefaultSet = oeDefaults.getForexDefaultSet();
                } else {
                    key = OrderEntryDefaults.getSecurityAndExchangeSetID(exchangeID.intValue());
                    if (key != null) {
                        orderDefaultSet = oeDefaults.getOrderDefaultSet(key);
                    }
                }
            }
        }

        if (orderDefaultSet == null) {
            // Fallback key used when the exchange lookup found nothing.
            key = message.getString(787);
            if (key == null) {
                key = message.getString(19);
            }
            if (key != null) {
                orderDefaultSet = oeDefaults.getOrderDefaultSet(key);
            }
        }
        return orderDefaultSet;
    }
}
