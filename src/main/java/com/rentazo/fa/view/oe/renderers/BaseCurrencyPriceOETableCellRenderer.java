/*
 * Formats price cells of order-entry rows for display, mostly as base-currency text.
 * getPriceString is the entry point: for certain price fields on trade-message rows it temporarily
 * swaps the static number pattern held by OEFieldDouble. The new precision comes from the row's
 * order default set, or is fixed at four decimals for one id. It formats through getPrice and then
 * restores the saved pattern and rounding mode. getPrice chooses between a "MKT" label, getValue,
 * or the field's own base-currency string by field id, order type and action; getValue adds
 * non-decimal price-base rounding and option-strategy sign handling. Two protected flags switch on
 * strategy-specific behaviour.
 */
package com.rentazo.fa.view.oe.renderers;

import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldAction;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldOrderType;
import com.rentazo.fa.data.oe.OEFieldPrice;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OETradeMessage;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderDefaultSet;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class BaseCurrencyPriceOETableCellRenderer extends CurrencyPriceOETableCellRenderer {

    /**
     * When true, id 61 also receives the precision pattern in getPriceString, and getValue applies
     * option-strategy sign handling.
     */
    protected boolean strategyCurrencyPriceRenderer = false;
    /**
     * When true, non-market id-61 prices appear only on trade rows, option-strategy prices get
     * sign handling, and some actions blank the value in getValue.
     */
    protected boolean strategyExecutionPriceRenderer = false;
    /**
     * Builds the display string for a price value in the current row.
     * @return String value to draw
     */
    @Override
    protected String getPriceString(Object inValue) {

        // Stays empty when inValue is null.
        String value = "";

        if (inValue instanceof OEFieldPrice) {

            OEFieldPrice inValueField = (OEFieldPrice) inValue;
            Object obj = tableModel.getRowMessage(row);

            if (obj != null && obj instanceof OETradeMessage) {

                // These ids get the per-instrument decimal precision; id 61 joins them only when
                // strategyCurrencyPriceRenderer is set.
                if (inValueField.getID() == 24601 || inValueField.getID() == 68
                        || inValueField.getID() == 1222
                        || inValueField.getID() == 65298
                        || (inValueField.getID() == 61 && strategyCurrencyPriceRenderer)
                        || inValueField.getID() == 24595
                        || inValueField.getID() == 62
                        || inValueField.getID() == 24593) {
                    String oldPattern = null;
                    String newPattern = null;
                    // Pattern and rounding mode are saved before formatting so the shared format
                    // state can be put back afterwards.
                    RoundingMode originalRoundingMode = OEFieldDouble.getRoundingMode();
                    oldPattern = OEFieldDouble.getCurrentPattern();
                    // fraction strings keep their own format
                    if (!NumberFormatUtil.isFractionString(inValueField.toString())
                            && NumberFormatUtil.isDecimal(priceBase) && (obj instanceof OEMessage)) {
                        // A new pattern is chosen only for non-fraction text, a decimal priceBase
                        // and an OEMessage row; otherwise newPattern stays null and the current
                        // pattern is used.
                        OrderDefaultSet orderDefaultSet = getOrderDefaultSet((OEMessage) obj);
                        if (orderDefaultSet != null) {
                            // Defaults to 9 when the property is absent; values 1 to 8 map to
                            // their own patterns and anything else, such as 0 or 12, falls to nine
                            // digits.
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
                        }
                    }

                    // The pattern changes only when a precision was found, e.g. precision 2
                    // formats with DECIMAL_PRECISION_TWO and then reapplies oldPattern.
                    if (newPattern != null) {
                        OEFieldDouble.applyPattern(newPattern);
                        value = getPrice((OETradeMessage) obj, (OEFieldPrice) inValue);
                        if (oldPattern != null) {
                            OEFieldDouble.applyPattern(oldPattern);
                        }
                        // the rounding mode is static, so restore it
                        if (originalRoundingMode != null) {
                            OEFieldDouble.setRoundingMode(originalRoundingMode);
                        }
                    } else {
                        value = getPrice((OETradeMessage) obj, (OEFieldPrice) inValue);
                    }
                } else if (inValueField.getID() == 24603) {
                    // This id always uses four decimals, keeping the grouping and negative style
                    // when the current pattern is one of the four known ones; any other pattern
                    // becomes plain DECIMAL_PRECISION_FOUR.
                    RoundingMode originalRoundingMode = OEFieldDouble.getRoundingMode();
                    String oldPattern = OEFieldDouble.getCurrentPattern();
                    String newPattern = OEFieldDouble.DECIMAL_PRECISION_FOUR;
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
                    value = getPrice((OETradeMessage) obj, (OEFieldPrice) inValue);
                    if (oldPattern != null) {
                        OEFieldDouble.applyPattern(oldPattern);
                    }
                    // the rounding mode is static, so restore it
                    if (originalRoundingMode != null) {
                        OEFieldDouble.setRoundingMode(originalRoundingMode);
                    }
                } else {
                    value = getPrice((OETradeMessage) obj, (OEFieldPrice) inValue);
                }
            } else if (inValueField.getID() == 61
                    || inValueField.getID() == 65298) {

                // Non-trade rows: ids 61 and 65298 format with nine digits through OEFieldPrice's
                // pattern, which is restored afterwards when one was set.
                String pattern = OEFieldPrice.getCurrentPattern();

                OEFieldPrice.applyPattern(OEFieldPrice.DECIMAL_PRECISION_NINE);

                value = inValueField.getDisplayStringAsBaseCurrency();
                if (pattern != null) {
                    OEFieldPrice.applyPattern(pattern);
                }

            } else {
                // Other price fields on non-trade rows use the field's toString.
                value = inValue.toString();
            }
        } else if (inValue != null) {
            value = inValue.toString();
        }
        return value;
    }

    /**
     * Looks up defaults in order: value 95 in field 29 selects the forex set, and other values go
     * through getSecurityAndExchangeSetID. If nothing is found, the key comes from field 787,
     * falling back to field 19. Returns null when no defaults are loaded or no key matches.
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
                if ((exchangeID.longValue()) == 95L) {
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

    /**
     * For id 61 with an order-type field, types 0, 2 and 4 take the market path; otherwise
     * strategyExecutionPriceRenderer limits output to trades. Ids 62 and 63 go through getValue,
     * and any other id uses the base-currency string with no priceBase rounding or sign handling.
     */
    private String getPrice(OETradeMessage sourceMessage, OEFieldPrice priceField) {
        String value = "";

        OEField orderType = sourceMessage.findField(27);
        if (priceField.getID() == 61 && orderType instanceof OEFieldOrderType) {

            int type = ((OEFieldOrderType) orderType).getInteger();
            // Type 0 presets "MKT", so it survives when there is no action field and
            // isShowMktOnTrade is true; types 2 and 4 stay empty in that case.
            if (type == 0 || type == 4 || type == 2) {

                switch (type) {
                    case 0:
                        value = "MKT";
                        break;
                    default:
                        break;
                }

                OEField field = sourceMessage.findField(25);
                if (field instanceof OEFieldAction) {

                    int s = ((OEFieldAction) field).getInteger();

                    // Actions 12, 99, 65315 and 65316 show the price unless isShowMktOnTrade is
                    // set; every other action shows "MKT", even for order types 2 and 4.
                    switch (s) {

                        case 12:
                        case 99:
                        case 65315:
                        case 65316:
                            if (isShowMktOnTrade()) {
                                value = "MKT";
                            } else {
                                value = getValue(sourceMessage, priceField);
                            }
                            break;

                        default:
                            value = "MKT";
                    }
                } else {
                    if (!isShowMktOnTrade()) {
                        value = getValue(sourceMessage, priceField);
                    }
                }
            } else if (strategyExecutionPriceRenderer) {
                if (sourceMessage.isATrade()) {
                    value = getValue(sourceMessage, priceField);
                } else {
                    value = "";
                }
            } else {
                value = getValue(sourceMessage, priceField);
            }
        } else if (priceField.getID() == 62 || priceField.getID() == 63) {
            value = getValue(sourceMessage, priceField);
        } else {
            value = priceField.getDisplayStringAsBaseCurrency();
        }

        return value;

    }

    /**
     * Starts from the base-currency string; when needPriceBase is set and priceBase is not
     * decimal, the text is rebuilt from the base price by roundDoubleToDollarDisplay.
     */
    private String getValue(OETradeMessage sourceMessage, OEFieldPrice priceField) {
        String value = priceField.getDisplayStringAsBaseCurrency();
        if (needPriceBase && !NumberFormatUtil.isDecimal(priceBase)) {
            value = NumberFormatUtil.roundDoubleToDollarDisplay(priceField.getBasePrice(), serverPriceBase, priceBase);
        }

        boolean isOptionStrategy = sourceMessage.isOptionStrategy();
        if ((strategyCurrencyPriceRenderer || strategyExecutionPriceRenderer) && isOptionStrategy) {
            // Boolean.valueOf gives true only for text equal to "true" ignoring case, so a missing
            // property selects the minus-sign branch.
            Boolean useParenAsNeg = Boolean.valueOf(OESettingsData.getDefaults().getProperty(null, "oe.view.numeric.format.neg.paren"));
            if (useParenAsNeg) {
                // The parenthesis branch negates and reformats the price: a field value of 1.25
                // becomes -1.25 and is shown as (1.25), whether the format produced a minus sign
                // or no sign.
                double realPrice = priceField.getDouble() * -1;
                value = OEFieldDouble.exactFormatDouble(realPrice);
                if (needPriceBase) {
                    value = NumberFormatUtil.roundDoubleToDollarDisplay(realPrice, serverPriceBase, priceBase);
                }
                if (realPrice < 0) {
                    if (value.startsWith("(") && value.endsWith(")")) {
                        // the format already shows the negative price in parentheses
                    } else if (value.startsWith("-")) {
                        value = value.substring(1, value.length());
                        value = "(" + value + ")";
                    } else {
                        value = "(" + value + ")";
                    }
                }
            } else {
                // The minus branch flips the sign on the existing text instead, dropping commas
                // only for parsing. For example, "1,200.5" negates to -1200.5 and gains a leading
                // minus, while "-3" negates to 3 and loses its first character; zero is left
                // unchanged.
                String replace = value;
                int index = replace.indexOf(",");
                if (index != -1) {
                    replace = replace.replaceAll(",", "");
                }
                BigDecimal big = new BigDecimal(replace).multiply(new BigDecimal(-1));
                if (big.doubleValue() > 0) {
                    value = value.substring(1, value.length());
                } else if (big.doubleValue() < 0) {
                    value = "-" + value;
                }
            }
        } else if (strategyExecutionPriceRenderer) {
            // Outside option strategies, the execution renderer blanks the price for actions 5, 6
            // and 65113.
            OEField field = sourceMessage.findField(25);
            if (field instanceof OEFieldAction) {
                int s = ((OEFieldAction) field).getInteger();
                switch (s) {
                    case 5:
                    case 6:
                    case 65113:
                        value = "";
                        break;
                    default:
                        break;
                }
            }
        }
        return value;
    }

    @Override
    public String toString() {
        // Returns the cell object's text, or an empty string when there is no cell object.
        String cellString = "";
        if (theCellObject != null) {
            cellString = theCellObject.toString();
        }

        return cellString;
    }

}
