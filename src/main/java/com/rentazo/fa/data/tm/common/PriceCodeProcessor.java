/*
 * Turns a chosen price-code action (market, bid, ask, last, mid, open, previous close, MLM, LOC,
 * MOC, MOO or target price) into the price-code text of a tree-table node, and either writes it
 * onto the node as an edited value or returns it. Dynamic codes keep the source field's title plus
 * an offset suffix. Static codes read the field's current double, apply the offset and operator,
 * round it to the symbol's display precision (on most paths also through rule and tick rounding)
 * and format it with the symbol's price bases. After most writes, the node's destination and
 * display size are checked against the new code; if they don't fit, they are cleared and a status
 * message is published on the system error bus. setEditedValueLockOverride lets a write land on a
 * locked field and keeps the field's lock state.
 */
package com.rentazo.fa.data.tm.common;

import com.google.common.base.Joiner;
import com.rentazo.event.ServerMessageEvent;
import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.StrictRoundDecimalFormat;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UniversalNumberFormat;
import com.rentazo.fa.data.attribute.DoubleAttribute;
import com.rentazo.fa.data.attribute.IntegerAttribute;
import com.rentazo.fa.data.oe.OEDestinations;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEFieldOrderType;
import com.rentazo.fa.data.oe.OEServerConnectionImpl;
import com.rentazo.fa.data.oe.PriceCodes;
import com.rentazo.fa.data.oe.TradeType;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.plugin.action.OrderAction;
import com.rentazo.fa.data.tm.TMSystem;
import com.rentazo.fa.data.tm.bus.ErrorEnvelope;
import com.rentazo.fa.data.tm.bus.ErrorTopic;
import com.rentazo.fa.data.tm.calculator.Calculators;
import com.rentazo.fa.data.tm.calculator.provider.TargetCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.calculator.value.DoubleCalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.StringCalculatorValue;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.field.TMFields;
import com.rentazo.fa.data.tm.symbol.SymbolGroup;
import com.rentazo.fa.data.tm.treetable.TreeTableNode;
import com.rentazo.fa.data.tm.treetable.TreeTableNodes;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.DefaultActionsLangBundle;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.util.OEUtil;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.Optional;

public class PriceCodeProcessor {

    /**
     * Bundle for the default actions; the operator tables and the tick and BPS texts below are
     * read from it during class initialization, so it must be loadable before any member of this
     * class is used.
     */
    protected static ResourceHandler defaultActionsBundle = Resource.getResource(DefaultActionsLangBundle.class);
    /**
     * Fields resolved by string key during class initialization. BID through PCLOSE are price
     * sources and PRICE_CODE is the field every computed code is written to. The remaining fields
     * feed destination and display-size validation and the status messages.
     */
    public static final TMField BID = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-45091");
    public static final TMField ASK = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-45090");
    public static final TMField LAST = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-45172");
    public static final TMField MID = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-48907");
    public static final TMField OPEN = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-45167");
    public static final TMField PCLOSE = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-45177");
    public static final TMField PRICE_CODE = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-65464");
    public static final TMField DESTINATION = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-42");
    public static final TMField SYMBOL_TICKET = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-65440");
    public static final TMField ACCOUNT = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-24");
    public static final TMField TARGET_ID = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-36903");
    public static final TMField TARGET_PRICE = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-65531");
    public static final TMField DISPLAY_SIZE = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-105");

    /**
     * Indexed by the price operator. Any index inside MATH_STRINGS gives a plain operator symbol.
     * OPERATOR_STRINGS is read only for operators at or beyond MATH_STRINGS' length; each of its
     * entries is one operator character followed by a unit text.
     */
    private static final String[] MATH_STRINGS = (String[]) defaultActionsBundle.getObject("SASP_Math");
    private static final String[] OPERATOR_STRINGS = (String[]) defaultActionsBundle.getObject("SASP_Math_BPS_TICK");

    /**
     * Unit texts compared, ignoring case, with the tail of an OPERATOR_STRINGS entry to choose the
     * "X" or "BPS" suffix of the offset.
     */
    private static final String MATH_OP_TICK = (String) defaultActionsBundle.getObject("SASP_Math_TICK_TEXT");
    private static final String MATH_OP_BPS = (String) defaultActionsBundle.getObject("SASP_Math_BPS_TEXT");

    private static final String EMPTY = "";
    private static final String SPACE = " ";
    private static final String BID_TITLE = BID.getTitle();
    private static final String ASK_TITLE = ASK.getTitle();
    private static final String LAST_TITLE = LAST.getTitle();
    private static final String MID_TITLE = MID.getTitle();
    private static final String OPEN_TITLE = OPEN.getTitle();
    private static final String PCLOSE_TITLE = PCLOSE.getTitle();
    /**
     * Prefixes for dynamic limit codes, for example "LMT " followed by the bid field's title.
     * setNodeActionCommand and calculatePriceCodeValue append the offset suffix to them.
     */
    private static final String BID_ITEM = "LMT" + SPACE + BID_TITLE;
    private static final String ASK_ITEM = "LMT" + SPACE + ASK_TITLE;
    private static final String LAST_ITEM = "LMT" + SPACE + LAST_TITLE;
    private static final String MID_ITEM = "LMT" + SPACE + MID_TITLE;
    private static final String OPEN_ITEM = "LMT" + SPACE + OPEN_TITLE;
    private static final String PCLOSE_ITEM = "LMT" + SPACE + PCLOSE_TITLE;

    /**
     * Dynamic target-price code. validateOrClearDestination never clears the destination when the
     * price code equals this text, ignoring case.
     */
    private static final String TGT_PX_ITEM = PriceCodes.TGT_PX_STR;

    /**
     * One parser per thread, because getTargetPrice sets its price bases right before each parse,
     * and a shared instance could have its bases changed by another thread mid-parse.
     */
    private static ThreadLocal<UniversalNumberFormat> decimalFormatter = new ThreadLocal<UniversalNumberFormat>() {
        @Override
        public UniversalNumberFormat initialValue() {
            return new UniversalNumberFormat();
        }
    };

    /**
     * Applies an action with zero offset and operator and with staticLimit false, so LOC items
     * take their dynamic form and no code carries an offset suffix.
     */
    public static void processSingleActionNode(TreeTableNode node, String actionCommand) {
        setNodeActionCommand(node, actionCommand, 0, 0, false);
    }

    /**
     * Builds the suffix appended to dynamic codes. Example: offset 0.05 with operator 0 keeps the
     * "+" default and gives " +0.05". An operator that indexes an OPERATOR_STRINGS entry whose
     * tail matches the tick text gives that entry's first character followed by "0.05X". A zero
     * offset always yields an empty string, whatever the operator. Negative operators keep "+".
     */
    private static String getPriceOffsetDisplay(double priceOffset, int priceOperator) {
        String operator = "+";
        // String.valueOf on a double always shows a decimal part, so an offset of 1 appears as
        // "1.0".
        String offsetString = String.valueOf(priceOffset);
        if (priceOperator > 0 && priceOperator < MATH_STRINGS.length) {
            operator = MATH_STRINGS[priceOperator];
        } else if (priceOperator > 0 && priceOperator < OPERATOR_STRINGS.length) {
            String fullOp = OPERATOR_STRINGS[priceOperator];
            if (fullOp != null) {
                operator = fullOp.substring(0, 1);
                String opText = fullOp.substring(1);
                if (MATH_OP_TICK.equalsIgnoreCase(opText)) {
                    offsetString += "X";
                } else if (MATH_OP_BPS.equalsIgnoreCase(opText)) {
                    offsetString += "BPS";
                }
            }
        }
        return (priceOffset != 0) ? (SPACE + operator + offsetString) : EMPTY;
    }

    /**
     * Called by calculatePriceCodeValue; returns exactly what nodeLOCTargetPriceString returns.
     */
    private static String getLOCTargetPriceString(TreeTableNode node, double priceOffset, int priceOperator) {
        return nodeLOCTargetPriceString(node, priceOffset, priceOperator);
    }

    /**
     * Writes the price code named by actionCommand onto the node. The offset suffix is computed
     * first, even for static branches; those ignore it and apply priceOffset and priceOperator to
     * the field's live value instead. An unrecognised action text is written as it stands, plus
     * the suffix. Dynamic and literal codes go through the String overload of setValueForNode,
     * which changes nothing when the node has no active target.
     */
    private static void setNodeActionCommand(TreeTableNode node, String actionCommand, double priceOffset,
                                             int priceOperator, boolean staticLimit) {
        String priceOffsetDisplay = getPriceOffsetDisplay(priceOffset, priceOperator);

        // Branches are tested in order with equals on actionCommand, so it must be non-null.
        if (actionCommand.equals(PriceCodes.MKT_ITEM))
            setValueForNode(node, "MKT");
        else if (actionCommand.equals(PriceCodes.DYNAMIC_BID_ITEM))
            setValueForNode(node, BID_ITEM + priceOffsetDisplay);
        else if (actionCommand.equals(PriceCodes.DYNAMIC_ASK_ITEM))
            setValueForNode(node, ASK_ITEM + priceOffsetDisplay);
        else if (actionCommand.equals(PriceCodes.DYNAMIC_LAST_ITEM))
            setValueForNode(node, LAST_ITEM + priceOffsetDisplay);
        else if (actionCommand.equals(PriceCodes.DYNAMIC_MID_ITEM))
            setValueForNode(node, MID_ITEM + priceOffsetDisplay);
        else if (actionCommand.equals(PriceCodes.DYNAMIC_OPEN_ITEM))
            setValueForNode(node, OPEN_ITEM + priceOffsetDisplay);
        else if (actionCommand.equals(PriceCodes.DYNAMIC_PCLOSE_ITEM))
            setValueForNode(node, PCLOSE_ITEM + priceOffsetDisplay);
        else if (actionCommand.equals(PriceCodes.DYNAMIC_MLM_BID_ITEM))
            setValueForNode(node, "MLM" + SPACE + BID_TITLE + priceOffsetDisplay);
        else if (actionCommand.equals(PriceCodes.DYNAMIC_MLM_ASK_ITEM))
            setValueForNode(node, "MLM" + SPACE + ASK_TITLE + priceOffsetDisplay);
        else if (actionCommand.equals(PriceCodes.DYNAMIC_MLM_LAST_ITEM))
            setValueForNode(node, "MLM" + SPACE + LAST_TITLE + priceOffsetDisplay);
        else if (actionCommand.equals(PriceCodes.DYNAMIC_MLM_MID_ITEM))
            setValueForNode(node, "MLM" + SPACE + MID_TITLE + priceOffsetDisplay);
        else if (actionCommand.equals(PriceCodes.DYNAMIC_MLM_OPEN_ITEM))
            setValueForNode(node, "MLM" + SPACE + OPEN_TITLE + priceOffsetDisplay);
        else if (actionCommand.equals(PriceCodes.DYNAMIC_MLM_PCLOSE_ITEM))
            setValueForNode(node, "MLM" + SPACE + PCLOSE_TITLE + priceOffsetDisplay);
        else if (actionCommand.equals(PriceCodes.STATIC_BID_ITEM))
            setValueForNode(node, BID, priceOffset, priceOperator, "LMT");
        else if (actionCommand.equals(PriceCodes.STATIC_ASK_ITEM))
            setValueForNode(node, ASK, priceOffset, priceOperator, "LMT");
        else if (actionCommand.equals(PriceCodes.STATIC_LAST_ITEM))
            setValueForNode(node, LAST, priceOffset, priceOperator, "LMT");
        else if (actionCommand.equals(PriceCodes.STATIC_MID_ITEM))
            setValueForNode(node, MID, priceOffset, priceOperator, "LMT");
        else if (actionCommand.equals(PriceCodes.STATIC_OPEN_ITEM))
            setValueForNode(node, OPEN, priceOffset, priceOperator, "LMT");
        else if (actionCommand.equals(PriceCodes.STATIC_PCLOSE_ITEM))
            setValueForNode(node, PCLOSE, priceOffset, priceOperator, "LMT");
        else if (actionCommand.equals(PriceCodes.STATIC_MLM_BID_ITEM))
            setValueForNode(node, BID, priceOffset, priceOperator, "MLM");
        else if (actionCommand.equals(PriceCodes.STATIC_MLM_ASK_ITEM))
            setValueForNode(node, ASK, priceOffset, priceOperator, "MLM");
        else if (actionCommand.equals(PriceCodes.STATIC_MLM_LAST_ITEM))
            setValueForNode(node, LAST, priceOffset, priceOperator, "MLM");
        else if (actionCommand.equals(PriceCodes.STATIC_MLM_MID_ITEM))
            setValueForNode(node, MID, priceOffset, priceOperator, "MLM");
        else if (actionCommand.equals(PriceCodes.MOC_ITEM))
            setValueForNode(node, "MOC");
        else if (actionCommand.equals(PriceCodes.MOO_ITEM))
            setValueForNode(node, "MOO");
        else if (actionCommand.equals(PriceCodes.LOC_BID_ITEM)) {
            // staticLimit chooses between freezing the current bid into a fixed "LOC <price>" and
            // the dynamic "LOC <bid title><suffix>" text; the ask, last and mid branches below
            // follow the same rule.
            if (staticLimit) {
                setValueForNode(node, BID, priceOffset, priceOperator, "LOC");
            } else {
                setValueForNode(node, "LOC" + SPACE + BID_TITLE + priceOffsetDisplay);
            }
        } else if (actionCommand.equals(PriceCodes.LOC_ASK_ITEM)) {
            if (staticLimit) {
                setValueForNode(node, ASK, priceOffset, priceOperator, "LOC");
            } else {
                setValueForNode(node, "LOC" + SPACE + ASK_TITLE + priceOffsetDisplay);
            }
        } else if (actionCommand.equals(PriceCodes.LOC_LAST_ITEM)) {
            if (staticLimit) {
                setValueForNode(node, LAST, priceOffset, priceOperator, "LOC");
            } else {
                setValueForNode(node, "LOC" + SPACE + LAST_TITLE + priceOffsetDisplay);
            }
        } else if (actionCommand.equals(PriceCodes.LOC_MID_ITEM)) {
            if (staticLimit) {
                setValueForNode(node, MID, priceOffset, priceOperator, "LOC");
            } else {
                setValueForNode(node, "LOC" + SPACE + MID_TITLE + priceOffsetDisplay);
            }
        } else if (actionCommand.equals(PriceCodes.LOC_TARGET_PRICE_ITEM)) {
            // Resolves the target price now and writes "LOC <price>", or plain "MKT" when no
            // positive target price is available.
            setValueForNode(node, nodeLOCTargetPriceString(node, priceOffset, priceOperator));
        } else if (actionCommand.equals(PriceCodes.STATIC_TARGET_PRICE_ITEM)) {
            // Unlike most branches, this write uses setEditedValue directly, so a locked
            // PRICE_CODE field is not unlocked first.
            setTargetPriceForNodeStatic(node, priceOffset, priceOperator);
        } else if (actionCommand.equals(PriceCodes.DYNAMIC_TARGET_PRICE_ITEM)) {
            // Writes TGT_PX plus the suffix without the lock override and without destination or
            // display-size checks.
            setTargetPriceForNodeDynamic(node, priceOffsetDisplay);
        } else {
            setValueForNode(node, actionCommand + priceOffsetDisplay);
        }
    }

    /**
     * Reads TARGET_PRICE, uses the empty symbol when the node has no symbol data, and takes the
     * trade type from the node's side.
     */
    private static String nodeLOCTargetPriceString(TreeTableNode node, double priceOffset, int priceOperator) {
        final CalculatorValue priceValue = node.getOrCalculateValue(TARGET_PRICE);
        SymbolData symbolData = node.firstSymbolData().orElse(SymbolGroup.EMPTY_SYMBOL);
        return calculateLOCTargetPriceString(priceValue, symbolData, priceOffset, priceOperator, TradeType.fromValue(node.getSide()));
    }

    private static String calculateLOCTargetPriceString(CalculatorValue priceValue, SymbolData symbolData,
                                                        double priceOffset, int priceOperator, TradeType tradeType) {
        String locTargetPriceString = formatTargetPriceString(priceValue, symbolData, priceOffset, priceOperator, tradeType);
        // "MKT" is returned unchanged, so a missing or non-positive target price never becomes
        // "LOC MKT".
        if (!"MKT".equals(locTargetPriceString)) {
            locTargetPriceString = "LOC" + SPACE + locTargetPriceString;
        }
        return locTargetPriceString;
    }

    /**
     * Returns "MKT" unless the value yields a positive price. String values are parsed, and
     * unparseable text leaves the price at zero. Value types other than string and double also
     * leave it at zero. A positive price gets the operator and offset applied, is rounded, and is
     * then formatted with the symbol's server and display price bases.
     */
    private static String formatTargetPriceString(CalculatorValue priceEntryValue, SymbolData symbolData,
                                                  double priceOffset, int priceOperator, TradeType tradeType) {
        String targetPrice = "MKT";

        if (priceEntryValue == null) {
            return targetPrice;
        }

        double price = 0;
        if (priceEntryValue instanceof StringCalculatorValue) {
            final String priceValue = priceEntryValue.toString();
            try {
                price = Double.parseDouble(priceValue);
            } catch (NumberFormatException nfe) {
                // ignore
            }
        } else if (priceEntryValue instanceof DoubleCalculatorValue) {
            price = priceEntryValue.getDouble();
        }
        // Callers in this class pass the empty symbol rather than null, so the price test is what
        // normally decides between MKT and a formatted price.
        if (price > 0 && symbolData != null) {
            price = getPriceValueFromMathAttributeRounded(symbolData, priceOperator, price, priceOffset, tradeType);
            final int serverPriceBase = symbolData.getServerPriceBase();
            final int displayPriceBase = symbolData.getDisplayPriceBase();
            targetPrice = NumberFormatUtil.roundDoubleToDollarDisplay(price, serverPriceBase, displayPriceBase);
        }
        return targetPrice;
    }

    /**
     * Three steps in order: OrderAction applies the operator and offset, Util.strictRound cuts the
     * result to the largest fraction-digit count the display price base allows, and
     * OEUtil.roundPriceUsingRule612AndTickIncrement rounds it for the trade side. The BigDecimal
     * is built from the already-rounded double, so it holds that double's exact binary value.
     */
    private static double getPriceValueFromMathAttributeRounded(SymbolData symbolData, int priceOperator, double price,
                                                                double priceOffset, TradeType tradeType) {
        price = OrderAction.getPriceValueFromMathAttribute(priceOperator, price, priceOffset, symbolData);
        double roundedNumber = Util.strictRound(price, NumberFormatUtil.getMaxNumFractionDigits(symbolData.getDisplayPriceBase()));
        final BigDecimal rulePrice = OEUtil.roundPriceUsingRule612AndTickIncrement(symbolData, tradeType, new BigDecimal(roundedNumber));
        return rulePrice.doubleValue();
    }

    /**
     * Same first two steps as getPriceValueFromMathAttributeRounded without the final rule and
     * tick rounding, so the result is limited only by display precision.
     */
    private static double getPriceValueAndIgnore612(SymbolData symbolData, int priceOperator, double price,
                                                    double priceOffset, TradeType tradeType) {
        price = OrderAction.getPriceValueFromMathAttribute(priceOperator, price, priceOffset, symbolData);
        return Util.strictRound(price, NumberFormatUtil.getMaxNumFractionDigits(symbolData.getDisplayPriceBase()));
    }

    /**
     * Writes a literal code only when the node has an active target; otherwise nothing changes and
     * nothing is logged. Destination and display size are checked against the display string of
     * the stored value rather than against the text passed in.
     */
    private static void setValueForNode(TreeTableNode node, String value) {
        if (Calculators.hasActiveTarget(node)) {
            final CalculatorValue newValue = CalculatorValues.valueOf(PRICE_CODE, value);
            setEditedValueLockOverride(node, newValue);
            validateOrClearDestination(node, newValue.getDisplayString());
            validateOrClearDisplaySize(node, newValue.getDisplayString());
        }
    }

    /**
     * Clears the display size when the order type parsed from the price-code text cannot carry
     * one. The display size is looked up first, so if neither an edited nor a calculated value
     * exists, nothing is reset and no message is sent.
     */
    private static void validateOrClearDisplaySize(TreeTableNode node, String priceCodeStr) {
        OEFieldOrderType orderType = new OEFieldOrderType(priceCodeStr);
        if (orderType != null) {
            if (!doesOrderTypeAllowDisplaySize(orderType)) {
                // The edited value takes precedence over the calculated one.
                CalculatorValue value = node.getEditedValue(DISPLAY_SIZE) == null
                        ? node.getOrCalculateValue(DISPLAY_SIZE) : node.getEditedValue(DISPLAY_SIZE);
                if (value != null) {
                    final CalculatorValue newValue = CalculatorValues.valueOf(DISPLAY_SIZE, EMPTY);
                    // This clear uses plain setEditedValue, not the lock override.
                    node.setEditedValue(newValue);
                    sendDisplaySzVsOrderTypeStatusMsg(node, orderType.getDisplayString());
                }
            }
        }
    }

    /**
     * Publishes a system-status event that names the order type together with the node's symbol,
     * account and target ID. A missing value shows as an empty quoted string, and a null node
     * publishes nothing.
     */
    private static void sendDisplaySzVsOrderTypeStatusMsg(TreeTableNode node, String orderType) {
        String symbolStr = EMPTY;
        String accountStr = EMPTY;
        String targetIDStr = EMPTY;
        if (node != null) {
            CalculatorValue symbol = node.getOrCalculateValue(SYMBOL_TICKET);
            if (symbol != null) {
                symbolStr = symbol.getDisplayString();
            }
            CalculatorValue account = node.getOrCalculateValue(ACCOUNT);
            if (account != null) {
                accountStr = account.getDisplayString();
            }
            CalculatorValue targetID = node.getOrCalculateValue(TARGET_ID);
            if (targetID != null) {
                targetIDStr = targetID.getDisplayString();
            }
            final ServerMessageEvent e = new ServerMessageEvent(new Object(), 8, 0, 20,
                    "OrderType \"" + orderType + "\" does not allow a DispSz. DispSz was reset. Symbol: \"" + symbolStr + "\" Account: \""
                            + accountStr + "\" Target ID: \"" + targetIDStr + "\"");
            TMSystem.errorBus().publish(ErrorEnvelope.create(ErrorTopic.SYSTEM_STATUS, e));
        }
    }

    /**
     * Static variant. It takes the field's current double, applies the operator and offset, rounds
     * the result, formats it with the symbol's price bases and writes "<orderType> <price>", for
     * example "LOC 25.10". It prints a warning and returns when the node has no active target or
     * no symbol data. A non-double field value leaves the node untouched, with no warning.
     */
    private static void setValueForNode(TreeTableNode node, TMField fieldID, double priceOffset, int priceOperator,
                                        String orderTypeString) {
        if (!Calculators.hasActiveTarget(node)) {
            StringOut.println("[PriceCodeProcessor] Warn: No active targets for node " + node.toString());
            return;
        }
        final Optional<SymbolData> firstSymbolData = node.firstSymbolData();
        if (!firstSymbolData.isPresent()) {
            StringOut.println("[PriceCodeProcessor] Warn: No SymbolData for node " + node.toString());
            return;
        }
        final SymbolData symbolData = firstSymbolData.get();
        final CalculatorValue value = node.getOrCalculateValue(fieldID);
        if (value instanceof DoubleCalculatorValue) {
            double price = value.getDouble();
            // The trade type falls back to TradeType.NONE when the side does not map; the other
            // callers use the one-argument fromValue.
            price = getPriceValueFromMathAttributeRounded(symbolData, priceOperator, price, priceOffset, TradeType.fromValue(node.getSide(), TradeType.NONE));
            final int serverPriceBase = symbolData.getServerPriceBase();
            final int displayPriceBase = symbolData.getDisplayPriceBase();
            final String priceString = NumberFormatUtil.roundDoubleToDollarDisplay(price, serverPriceBase, displayPriceBase);
            // Guava's Joiner throws on a null part, so priceString must be non-null here.
            final CalculatorValue newValue = CalculatorValues.stringValue(PRICE_CODE, Joiner.on(SPACE).join(orderTypeString, priceString));
            setEditedValueLockOverride(node, newValue);
            validateOrClearDestination(node, newValue.getDisplayString());
            validateOrClearDisplaySize(node, newValue.getDisplayString());
        }
    }

    /**
     * Computes a static target-price code without writing it, reading TARGET_PRICE from the first
     * target calculator provider rather than from node.getOrCalculateValue. With no provider it
     * returns an empty string. A positive double becomes "LMT <price>", while zero or a negative
     * double becomes "MKT". A string value is returned as displayed, and any other value is parsed
     * with this thread's UniversalNumberFormat.
     */
    static String getTargetPrice(TreeTableNode node, double priceOffset, int priceOperator) {
        final Optional<TargetCalculatorProvider> targetOptional = TreeTableNodes.firstTargetCalculatorProvider(node);
        if (!targetOptional.isPresent()) {
            return EMPTY;
        } else {
            final CalculatorValue value = Calculators.calculateComponentValue(TARGET_PRICE, targetOptional.get());
            // Without symbol data the price bases fall back to -1 and 22, while rounding still
            // uses the empty symbol.
            int serverPriceBase = node.firstSymbolData().isPresent() ? node.firstSymbolData().get().getServerPriceBase() : -1;
            int displayPriceBase = node.firstSymbolData().isPresent() ? node.firstSymbolData().get().getDisplayPriceBase() : 22;
            if (value instanceof DoubleCalculatorValue) {
                double price = value.getDouble();
                if (price > 0) {
                    price = getPriceValueFromMathAttributeRounded(node.firstSymbolData().orElse(SymbolGroup.EMPTY_SYMBOL), priceOperator, price, priceOffset, TradeType.fromValue(node.getSide()));
                    final String priceString = NumberFormatUtil.roundDoubleToDollarDisplay(price, serverPriceBase, displayPriceBase);
                    return "LMT" + SPACE + priceString;
                } else {
                    return "MKT";
                }
            } else if (value instanceof StringCalculatorValue) {
                // A string target price is returned as displayed, with no offset and no LMT
                // prefix.
                return value.getDisplayString();
            } else {
                final UniversalNumberFormat format = decimalFormatter.get();
                format.setPriceBases(serverPriceBase, displayPriceBase);
                try {
                    final Number valueNumber = format.parse(value.getDisplayString());
                    final double doubleValue = valueNumber.doubleValue();
                    // Only an exact zero after parsing means market. A negative parsed value still
                    // goes through rounding and becomes a limit.
                    if (doubleValue == 0.0) {
                        return "MKT";
                    }
                    double price = doubleValue;
                    price = getPriceValueFromMathAttributeRounded(node.firstSymbolData().orElse(SymbolGroup.EMPTY_SYMBOL), priceOperator, price, priceOffset, TradeType.fromValue(node.getSide()));
                    final String priceString = NumberFormatUtil.roundDoubleToDollarDisplay(price, serverPriceBase, displayPriceBase);
                    return "LMT" + SPACE + priceString;
                } catch (ParseException e) {
                    e.printStackTrace();
                    return "LMT" + SPACE + value.getRawValue();
                }
            }
        }
    }

    /**
     * Writes a static limit from TARGET_PRICE, or "MKT" when the value is not a double or is
     * exactly 0.0; a negative non-zero price becomes a limit. The limit is rounded only to display
     * precision, skipping rule and tick rounding, and written with plain setEditedValue. Only the
     * MKT branches check the destination; the LMT branch checks neither destination nor display
     * size.
     */
    public static void setTargetPriceForNodeStatic(TreeTableNode node, double priceOffset, int priceOperator) {
        final CalculatorValue value = node.getOrCalculateValue(TARGET_PRICE);
        if (value instanceof DoubleCalculatorValue) {
            double price = value.getDouble();
            if (price != 0.0) {
                final SymbolData symbolData = node.firstSymbolData().orElse(SymbolGroup.EMPTY_SYMBOL);
                price = getPriceValueAndIgnore612(symbolData, priceOperator, price, priceOffset, TradeType.fromValue(node.getSide()));
                final int serverPriceBase = symbolData.getServerPriceBase();
                final int displayPriceBase = symbolData.getDisplayPriceBase();
                final String priceString = NumberFormatUtil.roundDoubleToDollarDisplay(price, serverPriceBase, displayPriceBase);
                final CalculatorValue newValue = CalculatorValues.valueOf(PRICE_CODE, "LMT" + SPACE + priceString);
                node.setEditedValue(newValue);
            } else {
                final CalculatorValue newValue = CalculatorValues.valueOf(PRICE_CODE, "MKT");
                node.setEditedValue(newValue);
                validateOrClearDestination(node, newValue.getDisplayString());
            }
        } else {
            final CalculatorValue newValue = CalculatorValues.valueOf(PRICE_CODE, "MKT");
            node.setEditedValue(newValue);
            validateOrClearDestination(node, newValue.getDisplayString());
        }
    }

    /**
     * Writes TGT_PX plus the offset suffix when the node has an active target, with plain
     * setEditedValue and no destination or display-size check.
     */
    public static void setTargetPriceForNodeDynamic(TreeTableNode node, String priceOffsetDisplay) {
        if (Calculators.hasActiveTarget(node)) {
            final CalculatorValue newValue = CalculatorValues.valueOf(PRICE_CODE, TGT_PX_ITEM + priceOffsetDisplay);
            node.setEditedValue(newValue);
        }
    }

    /**
     * When the current destination does not accept the price code, publishes a status message and
     * clears DESTINATION. The message is sent before the clear because it reads DESTINATION to
     * name the old destination.
     */
    public static void validateOrClearDestination(TreeTableNode node, String priceCodeStr) {
        if (!isPriceCodeValidForDestination(node.getOrCalculateValue(DESTINATION), priceCodeStr)
                && !PriceCodes.TGT_PX_STR.equalsIgnoreCase(priceCodeStr)) {
            sendPriceCodeVsDestStatusMsgforNode(node, priceCodeStr);
            final CalculatorValue newValue = CalculatorValues.valueOf(DESTINATION, EMPTY);
            node.setEditedValue(newValue);
        }
    }

    /**
     * Returns true for a null or empty code, a null destination value, an empty destination
     * string, or a destination not found in the table. Otherwise one branch must match both on
     * text and on a destination flag; a branch whose text matches but whose flag is missing falls
     * through to the next one. When the connection has no destination table, a non-empty
     * destination is reported invalid. Example: a static "LOC 25.10" passes only through the LOC
     * branch's allows2 test.
     */
    private static boolean isPriceCodeValidForDestination(CalculatorValue dest, String priceCodeStr) {
        boolean isValid = false;
        if (priceCodeStr == null || priceCodeStr.length() == 0) {
            return true;
        }
        if (dest == null) {
            isValid = true;
        } else {
            String destStr = dest.getDisplayString();
            if (destStr == null || destStr.length() == 0) {
                isValid = true;
            }
            final OEDestinations destinations = OEServerConnectionImpl.getDestinations();
            if (destinations != null) {
                final OEFieldDestination destination = destinations.findDestination(destStr);
                if (destination == null) { // unknown destination is treated as valid
                    return true;
                }
                // "MKT" is matched as a prefix and "LMT" anywhere in the text, so "LMT Bid +0.05"
                // matches the LMT branch. MOC and MOO need the exact text, and LOC, MLM and PEG
                // are matched by prefix.
                if (priceCodeStr.startsWith("MKT") && destination.allows(8)) {
                    isValid = true;
                } else if (priceCodeStr.indexOf("LMT") >= 0 && destination.allows(16)) {
                    isValid = true;
                } else if ("MOC".equals(priceCodeStr) && destination.allows(1048576)) {
                    isValid = true;
                } else if ("MOO".equals(priceCodeStr) && destination.allows(8) && destination.allows(131072)) {
                    isValid = true;
                } else if (priceCodeStr.startsWith("LOC") && destination.allows2(67108864)) {
                    isValid = true;
                } else if (priceCodeStr.startsWith("MLM") && destination.allows3(16384)) {
                    isValid = true;
                } else if (priceCodeStr.startsWith("PEG")) {
                    // PEG codes are told apart by words inside their text; a PEG code containing
                    // none of these words, or whose matching flag is absent, stays invalid.
                    if (priceCodeStr.contains("Market") && destination.allows(8388608)) {
                        isValid = true;
                    } else if (priceCodeStr.contains("Best") && destination.allows(2097152)) {
                        isValid = true;
                    } else if (priceCodeStr.contains("Last") && destination.allows(4194304)) {
                        isValid = true;
                    } else if (priceCodeStr.contains("Midp") && destination.allows(16777216)) {
                        isValid = true;
                    } else if (priceCodeStr.contains("Opening") && destination.allows(33554432)) {
                        isValid = true;
                    } else if (priceCodeStr.contains("Primary") && destination.allows(67108864)) {
                        isValid = true;
                    } else if (priceCodeStr.contains("WinPeg") && destination.allows(134217728)) {
                        isValid = true;
                    }
                }
            }
        }
        return isValid;
    }

    private static boolean doesOrderTypeAllowDisplaySize(OEFieldOrderType oeType) {
        boolean supported = true;
        // Display size is denied only for the order types labelled in these cases; every other
        // value allows it.
        switch (oeType.getInteger()) {
            case 0: // MKT
            case 4: // MOC
                supported = false;
                break;
            case 10: // LOC
                supported = false;
                break;
            default:
                break;
        }
        return supported;
    }

    /**
     * Called before validateOrClearDestination clears DESTINATION, so destStr still names the
     * rejected destination. Missing values appear as empty quotes.
     */
    private static void sendPriceCodeVsDestStatusMsgforNode(TreeTableNode entry, String orderType) {
        CalculatorValue dest = entry.getOrCalculateValue(DESTINATION);
        String destStr = EMPTY;
        if (dest != null) {
            destStr = dest.getDisplayString();
        }
        CalculatorValue symbol = entry.getOrCalculateValue(SYMBOL_TICKET);
        String symbolStr = EMPTY;
        if (symbol != null) {
            symbolStr = symbol.getDisplayString();
        }
        CalculatorValue account = entry.getOrCalculateValue(ACCOUNT);
        String accountStr = EMPTY;
        if (account != null) {
            accountStr = account.getDisplayString();
        }
        CalculatorValue targetID = entry.getOrCalculateValue(TARGET_ID);
        String targetIDStr = EMPTY;
        if (targetID != null) {
            targetIDStr = targetID.getDisplayString();
        }
        final ServerMessageEvent e = new ServerMessageEvent(new Object(), 8, 0, 20,
                "Order Type/Price \"" + orderType + "\" invalid for Destination \"" + destStr + "\". Select a new Destination. Symbol: \"" + symbolStr
                        + "\" Account: \"" + accountStr + "\" Target ID: \"" + targetIDStr + "\"");
        TMSystem.errorBus().publish(ErrorEnvelope.create(ErrorTopic.SYSTEM_STATUS, e));
    }

    /**
     * Maps an action command to an integer order-type code, or to -1 when the command is not
     * listed. The dynamic and static open and previous-close items and every MLM item are not
     * listed, so they also return -1. The MKT, MOC and LOC items return the same numbers that
     * doesOrderTypeAllowDisplaySize labels with those names.
     */
    public static int getOTypeCode(String actionCommand) {
        if (actionCommand.equals(PriceCodes.MKT_ITEM))
            return 0;
        else if (actionCommand.equals(PriceCodes.DYNAMIC_BID_ITEM))
            return 1;
        else if (actionCommand.equals(PriceCodes.DYNAMIC_ASK_ITEM))
            return 1;
        else if (actionCommand.equals(PriceCodes.DYNAMIC_LAST_ITEM))
            return 1;
        else if (actionCommand.equals(PriceCodes.DYNAMIC_MID_ITEM))
            return 1;
        else if (actionCommand.equals(PriceCodes.STATIC_BID_ITEM))
            return 1;
        else if (actionCommand.equals(PriceCodes.STATIC_ASK_ITEM))
            return 1;
        else if (actionCommand.equals(PriceCodes.STATIC_LAST_ITEM))
            return 1;
        else if (actionCommand.equals(PriceCodes.STATIC_MID_ITEM))
            return 1;
        else if (actionCommand.equals(PriceCodes.MOC_ITEM))
            return 4;
        else if (actionCommand.equals(PriceCodes.MOO_ITEM))
            return 255;
        else if (actionCommand.equals(PriceCodes.LOC_BID_ITEM))
            return 10;
        else if (actionCommand.equals(PriceCodes.LOC_ASK_ITEM))
            return 10;
        else if (actionCommand.equals(PriceCodes.LOC_LAST_ITEM))
            return 10;
        else if (actionCommand.equals(PriceCodes.LOC_MID_ITEM))
            return 10;
        else if (actionCommand.equals(PriceCodes.LOC_TARGET_PRICE_ITEM))
            return 10;
        else if (actionCommand.equals(PriceCodes.STATIC_TARGET_PRICE_ITEM))
            return 1;
        else if (actionCommand.equals(PriceCodes.DYNAMIC_TARGET_PRICE_ITEM))
            return 1;
        else
            return -1;
    }

    /**
     * A string target price that is "MKT" (in any case) or not numeric stays MKT. A non-positive
     * numeric string stays MKT. Any double,
     * including zero, becomes a limit.
     */
    public static CalculatorValue calculateTargetPriceActionValue(TreeTableNode node) {
        // Starts as MKT, so a null value or any other value type also yields MKT.
        String priceCode = "MKT";
        CalculatorValue value = node.getOrCalculateValue(TARGET_PRICE);

        if (value instanceof StringCalculatorValue) {
            if (!value.getDisplayString().equalsIgnoreCase("MKT")) {
                try {
                    final double price = Double.valueOf(value.getDisplayString());
                    if (price > 0) {
                        // Formatted with the default dollar format rather than with the symbol's
                        // price bases.
                        String priceString = StrictRoundDecimalFormat.defaultDollarFormat(price);
                        priceCode = "LMT" + SPACE + priceString;
                    }
                } catch (NumberFormatException nfe) {
                    // non-numeric text keeps MKT
                }
            }
        } else if (value instanceof DoubleCalculatorValue) {
            final double price = ((DoubleCalculatorValue) value).getDouble();
            // Also uses the default dollar format, independent of the symbol's price bases.
            String priceString = StrictRoundDecimalFormat.defaultDollarFormat(price);
            priceCode = "LMT" + SPACE + priceString;
        }
        return CalculatorValues.valueOf(PRICE_CODE, priceCode);
    }

    /**
     * Rebuilds a price code from order attributes looked up by numeric key: order type, price
     * type, offset and operator. Returns a null PRICE_CODE value when the order-type attribute is
     * absent. When the price-type attribute is absent, the code stays empty and
     * calculatePriceCodeValue returns only the offset suffix. The attributes are cast to
     * IntegerAttribute or DoubleAttribute, so any other attribute type stored at these keys throws
     * ClassCastException.
     */
    public static CalculatorValue calculatePriceActionValue(TreeTableNode node, OrderAttributes singleOrderAttributes, boolean staticPrice) {
        Object obj = singleOrderAttributes.get(27);
        if (obj == null) {
            return CalculatorValues.nullValue(PRICE_CODE);
        }
        final int newOrderType = ((IntegerAttribute) obj).getInteger();
        String priceCode = EMPTY;
        // 24 is the pegged order type
        if (newOrderType == 24) {
            // For pegs, the node's current price code supplies the peg type when it has a raw
            // value; otherwise the peg code is built with a null peg type.
            CalculatorValue priceCodeValue = node.getOrCalculateValue(PRICE_CODE);
            if (priceCodeValue.getRawValue() != null) {
                final String priceCodeStr = priceCodeValue.getDisplayString();
                final String pegTypeStr = PriceCodes.getPegType(priceCodeStr);
                obj = singleOrderAttributes.get(65328);
                if (obj != null) {
                    final int priceType = ((IntegerAttribute) obj).getInteger();
                    priceCode = PriceCodes.getPriceCodePeg(singleOrderAttributes, priceType, pegTypeStr);
                }
            } else {
                obj = singleOrderAttributes.get(65328);
                if (obj != null) {
                    final int priceType = ((IntegerAttribute) obj).getInteger();
                    priceCode = PriceCodes.getPriceCodePeg(singleOrderAttributes, priceType, null);
                }
            }
        } else {
            obj = singleOrderAttributes.get(65328);
            if (obj != null) {
                final int priceType = ((IntegerAttribute) obj).getInteger();
                priceCode = PriceCodes.getPriceCode(newOrderType, priceType, staticPrice);
            }
        }
        // Offset and operator default to zero, which gives an empty suffix.
        double priceOffset = 0.0;
        obj = singleOrderAttributes.get(61);
        if (obj != null) {
            priceOffset = ((DoubleAttribute) obj).getDouble();
        }
        int priceOperator = 0;
        obj = singleOrderAttributes.get(65281);
        if (obj != null) {
            priceOperator = ((IntegerAttribute) obj).getInteger();
        }
        final String priceCodeValue = calculatePriceCodeValue(node, priceCode, priceOffset, priceOperator, staticPrice);
        return CalculatorValues.valueOf(PRICE_CODE, priceCodeValue);
    }

    /**
     * Returns the text that setNodeActionCommand would write, without writing it, without an
     * active-target test and without destination or display-size checks. It has no MLM branches,
     * so MLM codes reach the last branch and come back as the code plus the suffix. Example: a
     * dynamic bid with offset 0.05 and operator 0 returns "LMT <bid title> +0.05". Static codes
     * return an empty string when the field is not a double.
     */
    static String calculatePriceCodeValue(TreeTableNode node, String priceCode, double priceOffset, int priceOperator, boolean staticLimit) {
        String priceOffsetDisplay = getPriceOffsetDisplay(priceOffset, priceOperator);
        if (priceCode.equals(PriceCodes.MKT_ITEM)) {
            return "MKT";
        } else if (priceCode.equals(PriceCodes.DYNAMIC_BID_ITEM)) {
            return BID_ITEM + priceOffsetDisplay;
        } else if (priceCode.equals(PriceCodes.DYNAMIC_ASK_ITEM)) {
            return ASK_ITEM + priceOffsetDisplay;
        } else if (priceCode.equals(PriceCodes.DYNAMIC_LAST_ITEM)) {
            return LAST_ITEM + priceOffsetDisplay;
        } else if (priceCode.equals(PriceCodes.DYNAMIC_MID_ITEM)) {
            return MID_ITEM + priceOffsetDisplay;
        } else if (priceCode.equals(PriceCodes.DYNAMIC_OPEN_ITEM)) {
            return OPEN_ITEM + priceOffsetDisplay;
        } else if (priceCode.equals(PriceCodes.DYNAMIC_PCLOSE_ITEM)) {
            return PCLOSE_ITEM + priceOffsetDisplay;
        } else if (priceCode.equals(PriceCodes.STATIC_BID_ITEM)) {
            return formatPriceCode(node, BID, priceOffset, priceOperator, "LMT");
        } else if (priceCode.equals(PriceCodes.STATIC_ASK_ITEM)) {
            return formatPriceCode(node, ASK, priceOffset, priceOperator, "LMT");
        } else if (priceCode.equals(PriceCodes.STATIC_LAST_ITEM)) {
            return formatPriceCode(node, LAST, priceOffset, priceOperator, "LMT");
        } else if (priceCode.equals(PriceCodes.STATIC_MID_ITEM)) {
            return formatPriceCode(node, MID, priceOffset, priceOperator, "LMT");
        } else if (priceCode.equals(PriceCodes.STATIC_OPEN_ITEM)) {
            return formatPriceCode(node, OPEN, priceOffset, priceOperator, "LMT");
        } else if (priceCode.equals(PriceCodes.STATIC_PCLOSE_ITEM)) {
            return formatPriceCode(node, PCLOSE, priceOffset, priceOperator, "LMT");
        } else if (priceCode.equals(PriceCodes.MOC_ITEM)) {
            return "MOC";
        } else if (priceCode.equals(PriceCodes.MOO_ITEM)) {
            return "MOO";
        } else if (priceCode.equals(PriceCodes.LOC_BID_ITEM)) {
            if (staticLimit) {
                return formatPriceCode(node, BID, priceOffset, priceOperator, "LOC");
            } else {
                return "LOC" + SPACE + BID_TITLE + priceOffsetDisplay;
            }
        } else if (priceCode.equals(PriceCodes.LOC_ASK_ITEM)) {
            if (staticLimit) {
                return formatPriceCode(node, ASK, priceOffset, priceOperator, "LOC");
            } else {
                return "LOC" + SPACE + ASK_TITLE + priceOffsetDisplay;
            }
        } else if (priceCode.equals(PriceCodes.LOC_LAST_ITEM)) {
            if (staticLimit) {
                return formatPriceCode(node, LAST, priceOffset, priceOperator, "LOC");
            } else {
                return "LOC" + SPACE + LAST_TITLE + priceOffsetDisplay;
            }
        } else if (priceCode.equals(PriceCodes.LOC_MID_ITEM)) {
            if (staticLimit) {
                return formatPriceCode(node, MID, priceOffset, priceOperator, "LOC");
            } else {
                return "LOC" + SPACE + MID_TITLE + priceOffsetDisplay;
            }
        } else if (priceCode.equals(PriceCodes.LOC_TARGET_PRICE_ITEM)) {
            return getLOCTargetPriceString(node, priceOffset, priceOperator);
        } else if (priceCode.equals(PriceCodes.STATIC_TARGET_PRICE_ITEM)) {
            // This path applies rule and tick rounding through getTargetPrice, whereas
            // setTargetPriceForNodeStatic rounds only to display precision.
            return getTargetPrice(node, priceOffset, priceOperator);
        } else if (priceCode.equals(PriceCodes.DYNAMIC_TARGET_PRICE_ITEM)) {
            return TGT_PX_ITEM + priceOffsetDisplay;
        } else {
            return priceCode + priceOffsetDisplay;
        }
    }

    /**
     * Returns "<orderType> <price>" built from the field's current double, or an empty string for
     * any other value. Without symbol data, the empty symbol supplies both the rounding precision
     * and the price bases.
     */
    private static String formatPriceCode(TreeTableNode node, TMField fieldId, double priceOffset, int priceOperator,
                                          String orderTypeString) {
        CalculatorValue value = node.getOrCalculateValue(fieldId);

        if (value instanceof DoubleCalculatorValue) {
            double price = value.getDouble();
            price = getPriceValueFromMathAttributeRounded(node.firstSymbolData().orElse(SymbolGroup.EMPTY_SYMBOL), priceOperator, price, priceOffset, TradeType.fromValue(node.getSide()));
            int serverPriceBase = node.firstSymbolData().orElse(SymbolGroup.EMPTY_SYMBOL).getServerPriceBase();
            int displayPriceBase = node.firstSymbolData().orElse(SymbolGroup.EMPTY_SYMBOL).getDisplayPriceBase();
            final String priceString = NumberFormatUtil.roundDoubleToDollarDisplay(price, serverPriceBase, displayPriceBase);
            return orderTypeString + SPACE + priceString;
        }
        return EMPTY;
    }

    /**
     * Unlocks the value's field, writes the value and relocks the field only if it was locked
     * before, so the write lands while the lock state is kept. A field that was unlocked stays
     * unlocked. If setEditedValue throws, the field is left unlocked because there is no finally
     * block.
     */
    public static void setEditedValueLockOverride(TreeTableNode node, CalculatorValue value) {
        final TMField fid = value.getField();
        final boolean wasLocked = node.isLocked(fid);
        node.setUnlocked(fid);
        node.setEditedValue(value);
        if (wasLocked) {
            node.setLocked(fid);
        }
    }
}
