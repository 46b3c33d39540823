/*
 * Shared static helpers for order-entry action settings. They reset numeric text fields holding
 * negative or unparseable input, and enable action buttons bound to order ticket or change ticket
 * actions. They also turn a price type or a semicolon-separated price offset string into a price
 * from a symbol's attributes, and round share quantities using the order defaults from
 * OESettingsData. getPriceFromOffsetString builds on getPriceFromType, and getNotionalRoundedValue
 * builds on getRoundingQuantity, so each pair reads the same order default set for a symbol. No
 * instance state is kept; the only shared state is the string bundle loaded once when the class
 * loads.
 */
package com.rentazo.fa.view.action.defaultactions.orderchangeticket;

import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderDefaultSet;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.plugin.NeoPluginDescription;
import com.rentazo.fa.data.plugin.NeoPluginNamedList;
import com.rentazo.fa.data.plugin.NeoPluginNamedListCollection;
import com.rentazo.fa.data.plugin.action.ChangeTicketAction;
import com.rentazo.fa.data.plugin.action.NeoAction;
import com.rentazo.fa.data.plugin.action.OrderAction;
import com.rentazo.fa.data.plugin.action.OrderTicketAction;
import com.rentazo.fa.resources.FieldIDBundle;
import com.rentazo.fa.resources.lang.DefaultActionsLangBundle;
import com.rentazo.fa.view.action.ActionButtonListPanel;
import com.rentazo.fa.view.action.ActionButtonPanel;
import com.rentazo.fa.view.action.ActionListButtonPanel;
import com.rentazo.fa.view.action.NActionButton;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.regex.Pattern;

import javax.swing.JFormattedTextField;

public class OEActionUtil {
    protected static ResourceBundle theStringBundle = ResourceBundle
            .getBundle(DefaultActionsLangBundle.class.getName());

    public static final String OE_ACTION_NAME = "oe.action.name";

    public static final String OE_ACTION_DESTINATION = "oe.action.destination";

    public static final String OE_ACTION_STRATEGY = "oe.action.strategy";

    /**
     * Resolved once from the bundle at class load; getPriceFromType compares price types to it
     * ignoring case, and only a match on it selects the fixedPrice argument.
     */
    private static final String FIXED_STR = theStringBundle.getString("Generic_Fixed");

    private static final String BID_STR = FieldIDBundle.BID_STRING;

    private static final String ASK_STR = FieldIDBundle.ASK_STRING;

    private static final String MID_STR = FieldIDBundle.MID_STRING;

    private static final String LAST_STR = FieldIDBundle.LAST_STRING;

    private static final String PCLOSE_STR = FieldIDBundle.PCLOSE_STRING;

    private static final String LAST_PLUS_STR = FieldIDBundle.LAST_PLUS_STRING;

    /**
     * Separates the type, operator and offset fields of the strings parsed by
     * getPriceFromOffsetString; it is compiled as a regex, which works because ';' has no special
     * meaning there.
     */
    private static final String PRICE_DELIMETER = ";";

    public OEActionUtil() {

    }

    public static void validateDoubleValue(JFormattedTextField formattedTextField, String defaultValue) {
        boolean valid = true;
        try {
            // Negative numbers and text that does not parse as a double both reset the field to
            // defaultValue, while zero and positive values leave it alone; for example "-1.5" and
            // "abc" reset, "0" stays.
            if (Double.parseDouble(formattedTextField.getText()) < 0) {
                valid = false;
            }
        } catch (NumberFormatException nfe) {
            valid = false;
        }

        if (valid == false) {
            formattedTextField.setValue(defaultValue);
        }
    }

    public static void validateIntValue(JFormattedTextField formattedTextField, String defaultValue) {
        boolean valid = true;
        try {
            // Same rule as validateDoubleValue, but the text must parse as an int, so "2.5" or a
            // number beyond int range also resets the field to defaultValue.
            if (Integer.parseInt(formattedTextField.getText()) < 0) {
                valid = false;
            }
        } catch (NumberFormatException nfe) {
            valid = false;
        }

        if (valid == false) {
            formattedTextField.setValue(defaultValue);
        }

    }

    /**
     * Enables the action buttons on the panel that run an order ticket or change ticket action.
     */
    public static void enableAllActionButtons(ActionButtonListPanel actionButtonListPanel) {
        ArrayList<ActionButtonPanel> actionButtonPanelList = actionButtonListPanel.getButtonPanels();
        enableAllActionButtons(actionButtonPanelList);
    }

    /**
     * Enables the action buttons in the list that run an order ticket or change ticket action,
     * descending into button list panels.
     */
    public static void enableAllActionButtons(ArrayList<ActionButtonPanel> actionButtonPanelList) {
        // Looked up again on every recursive call for nested list panels; it maps each action ID
        // found on a button to its description.
        final NeoPluginNamedList actionNamedList = NeoPluginNamedListCollection
                .getCompleteActionsList(UserData.getMasterUser());
        for (final ActionButtonPanel actionButtonPanel : actionButtonPanelList) {
            // List panels hold further button panels rather than one button, so they are searched
            // recursively.
            if (actionButtonPanel instanceof ActionListButtonPanel) {
                ArrayList<ActionButtonPanel> listButtonPanels =
                        ((ActionListButtonPanel) actionButtonPanel).getAllButtons();
                enableAllActionButtons(listButtonPanels);
            } else {

                final NActionButton button = actionButtonPanel.getButton();
                List<String> actionIDList = button.getNeoActionIDs();
                // A button may carry several action IDs; it is enabled as soon as any one resolves
                // to an order ticket or change ticket action, and the loop stops at that match.
                // Null IDs and IDs with no description are skipped, and no button is ever disabled
                // here, so buttons without such an action keep their current state.
                for (String actionID : actionIDList) {
                    if (actionID != null) {
                        NeoPluginDescription actionDescription = actionNamedList.getDescription(actionID);
                        if (actionDescription != null) {
                            final NeoPlugin plugin = actionDescription.getPlugin(NeoAction.class);
                            if (plugin instanceof OrderTicketAction) {
                                button.setEnabled(true);
                                break;
                            } else if (plugin instanceof ChangeTicketAction) {
                                button.setEnabled(true);
                                break;
                            }
                        }
                    }
                }
            }

        }
    }

    /**
     * Gets a double value for a given field based on the price type
     */
    public static double getPriceFromType(SymbolData symbolData, String priceType, double fixedPrice) {
        // Stays 0.0 when the type matches no branch or when the attribute read by the matched
        // branch is absent, so an unknown type and a missing price both come back as 0.0.
        double price = 0.0;

        // First get the price we need to use
        if (priceType.equalsIgnoreCase(ASK_STR)) {
            // Each price type reads one numbered PriceAD attribute of the symbol, and every type
            // comparison ignores case.
            PriceAD priceAD = (PriceAD) symbolData.getAttribute(34);
            if (priceAD != null) {
                price = priceAD.getDoubleValue();
            }
        } else if (priceType.equalsIgnoreCase(BID_STR)) {
            PriceAD priceAD = (PriceAD) symbolData.getAttribute(35);
            if (priceAD != null) {
                price = priceAD.getDoubleValue();
            }
        } else if (priceType.equalsIgnoreCase(LAST_STR)) {
            PriceAD priceAD = (PriceAD) symbolData.getAttribute(116);
            if (priceAD != null) {
                price = priceAD.getDoubleValue();
            }
        } else if (priceType.equalsIgnoreCase(LAST_PLUS_STR)) {
            PriceAD priceAD = (PriceAD) symbolData.getAttribute(202);
            if (priceAD != null) {
                price = priceAD.getDoubleValue();
            }
        } else if ((priceType.equalsIgnoreCase(MID_STR)) || (priceType.equalsIgnoreCase(OrderEntryStrings.MID_STRING))) {
            double askPrice = 0.0;
            double bidPrice = 0.0;
            PriceAD askPriceAD = (PriceAD) symbolData.getAttribute(34);
            if (askPriceAD != null) {
                askPrice = askPriceAD.getDoubleValue();
            }
            PriceAD bidPriceAD = (PriceAD) symbolData.getAttribute(35);
            if (bidPriceAD != null) {
                bidPrice = bidPriceAD.getDoubleValue();
            }
            // The mid price needs both sides: with ask 10.50 and bid 10.30 it is (10.50 + 10.30) /
            // 2 = 10.40, but if either attribute is missing the price stays 0.0 rather than using
            // one side alone.
            if ((askPriceAD != null) && (bidPriceAD != null)) {
                price = (askPrice + bidPrice) / 2.0;
            }
        } else if (priceType.equalsIgnoreCase(PCLOSE_STR)) {
            PriceAD priceAD = (PriceAD) symbolData.getAttribute(121);
            if (priceAD != null) {
                price = priceAD.getDoubleValue();
            }
        } else if (priceType.equalsIgnoreCase(FIXED_STR)) {
            // Only this branch uses fixedPrice; every other type ignores it.
            price = fixedPrice;
        } else if (priceType.equalsIgnoreCase(OrderEntryStrings.OPEN_STRING)) {
            PriceAD priceAD = (PriceAD) symbolData.getAttribute(111);
            if (priceAD != null) {
                price = priceAD.getDoubleValue();
            }
        }
        return price;
    }


    /**
     * Handles offsets to a value.
     */
    public static double getPriceFromOffsetString(String offsetString, SymbolData sd) {
        double price = Double.NaN; // default, if not a good price. NaN is passed onto
                                   // ILe.
        String priceType = LAST_STR;
        int operator = 0;
        double priceOffset = 0.0;

        // With a null symbol nothing is parsed and NaN is returned.
        if (sd != null) {
            Pattern delimiter = Pattern.compile(PRICE_DELIMETER);
            String[] priceParameters = delimiter.split(offsetString);
            // Fields are positional: "type;op;0.25" sets the type, the operator via
            // OrderAction.getPriceOperatorFromString with 0 as its fallback, and an offset of
            // 0.25. Missing trailing fields keep the defaults LAST_STR, 0 and 0.0, and fields past
            // the third are ignored.
            for (int i = 0; i < priceParameters.length; i++) {
                switch (i) {
                    case 0:
                        priceType = priceParameters[i];
                        break;
                    case 1:
                        operator = OrderAction.getPriceOperatorFromString(priceParameters[i], 0);
                        break;
                    case 2:
                        // A third field that is not a number throws NumberFormatException out of
                        // this method.
                        priceOffset = Double.parseDouble(priceParameters[i]);
                        break;
                    default:
                        break;
                }
            }
            // Passing 0 as fixedPrice means a fixed price type gives a base price of 0 before the
            // offset is applied.
            price = getPriceFromType(sd, priceType, 0);

            // Limit all orders to the specified tick increment

            double currentPrice = sd.getAttribute(116) != null ? ((PriceAD) sd
                    .getAttribute(116)).getDoubleValue() : 0;
            // The tick size is looked up from the symbol's attribute 116 price, the same attribute
            // the last type reads, or from 0 when it is absent, not from the computed price.
            double tickIncr = sd.getTickIncrementForUISpinnersOnly(currentPrice);

            // The operator and offset are applied to the base price first, and only that result is
            // passed on for tick adjustment along with the type, operator and offset.
            price =
                    OrderAction.getPriceValueFromMathAttribute(operator, price, priceOffset, sd);

            price =
                    OrderAction.getTickIncrementPrice(price, tickIncr, priceType, operator, priceOffset);
        }
        return price;
    }

    /**
     * Rounds the passed in quantity according to the rounding behavior of the order defaults
     * for the symbol.
     *
     * @param symbolData   security to use to get default order sizes.
     * @param inQuantity - share quantity to round
     * @return the rounded quantity, or inQuantity if no rounding applies
     */
    public static long getNotionalRoundedValue(SymbolData symbolData, long inQuantity) {

        //Figure out if we need to round or not
        String roundingBehaviorSetting = "oe.default.rounding.none";
        // When OESettingsData has no defaults or no set for the symbol, the behavior remains none
        // and the quantity is returned unchanged.
        int defaultQuantityValue = ((symbolData != null) && symbolData.isFuture()) ? 1 : 100;
        int roundingQuantityValue = defaultQuantityValue;

        OrderEntryDefaults oeDefaults = OESettingsData.getDefaults();
        if (oeDefaults != null) {
            OrderDefaultSet orderDefaultSet = oeDefaults.getOrderDefaultSet(symbolData);
            if (orderDefaultSet != null) {
                roundingBehaviorSetting = orderDefaultSet.getProperty("oe.default.rounding.behavior",
                        "oe.default.rounding.none");
                // The rounding step comes from getRoundingQuantity, which falls back to 100, or to
                // 1 for futures.
                roundingQuantityValue = getRoundingQuantity(symbolData);
            }
        }

        long roundedQuantity = inQuantity;

        //perform rounding
        int rounding = roundingQuantityValue;
        // A step of 1 or less fits any whole quantity, so no behavior is applied.
        if (rounding > 1) {

            switch (roundingBehaviorSetting) {
                case "oe.default.rounding.nearest":
                    // Nearest rounds exact halves down: with step 100, 250 gives 200 while 251
                    // gives 300.
                    if ((inQuantity % rounding) > (rounding / 2d)) {
                        //round up
                        roundedQuantity = ((inQuantity / rounding) * rounding) + rounding;
                    } else {
                        //round down
                        roundedQuantity = ((inQuantity / rounding) * rounding);
                    }
                    break;

                case "oe.default.rounding.up":
                    // Up leaves exact multiples alone: with step 100, 200 stays 200 and 201
                    // becomes 300.
                    if ((inQuantity % rounding) != 0) {
                        //round up
                        roundedQuantity = ((inQuantity / rounding) * rounding) + rounding;
                    }
                    break;

                case "oe.default.rounding.down":
                    // Integer division truncates, so with step 100, 299 becomes 200.
                    roundedQuantity = ((inQuantity / rounding) * rounding);
                    break;
                case "oe.default.rounding.none":
                // Unknown behavior strings are treated the same as none.
                default:
                    break;
            }

        }

        return roundedQuantity;
    }

    public static int getRoundingQuantity(SymbolData symbolData) {
        // Uses 100 as the default step for symbols that are not futures.
        return getRoundingQuantity(symbolData, 100);
    }

    public static int getRoundingQuantity(SymbolData symbolData, int defaultQty) {
        OrderEntryDefaults oeDefaults = OESettingsData.getDefaults();
        // Futures always start from 1, whatever defaultQty is passed.
        int defaultQuantityValue = ((symbolData != null) && symbolData.isFuture()) ? 1 : defaultQty;

        int roundingQuantityValue = defaultQuantityValue;

        if (oeDefaults != null) {
            OrderDefaultSet orderDefaultSet = oeDefaults.getOrderDefaultSet(symbolData);
            if (orderDefaultSet != null) {
                final String roundingBehaviorSetting = orderDefaultSet.getProperty("oe.default.rounding.behavior",
                        "oe.default.rounding.none");
                // With behavior none the default is returned untouched, since no rounding step is
                // needed.
                if (!"oe.default.rounding.none".equals(roundingBehaviorSetting)) {
                    String roundingQuantitySetting = orderDefaultSet.getProperty("oe.default.rounding.quantity.string",
                            "oe.default.rounding.quantity.lot.string");
                    // A missing or unrecognized quantity setting falls through to the lot case.
                    switch (roundingQuantitySetting) {

                        case "oe.default.rounding.quantity.static.string":
                            // The static value is read as an int property, with the default as its
                            // fallback when unset.
                            roundingQuantityValue = orderDefaultSet.getIntProperty("oe.default.rounding.quantity.static.value",
                                    defaultQuantityValue);
                            break;
                        case "oe.default.rounding.quantity.lot.string":
                        default:
                            // A null symbolData cannot supply a lot size, so the default step is
                            // kept.
                            if (symbolData != null) {

                                SymbolAttributeData roundLotSize = symbolData
                                        .getAttribute(2352);
                                // The attribute value must be a Long; a lot of 0 is treated as
                                // absent and the configured default order size is used instead,
                                // while a lot of 100 gives a step of 100.
                                if ((roundLotSize != null) && (((Long) roundLotSize.getValue()).longValue() != 0)) {
                                    roundingQuantityValue = ((Long) roundLotSize.getValue()).intValue();
                                } else {
                                    // just use the default order size
                                    roundingQuantityValue = orderDefaultSet.getIntProperty("oe.default.size",
                                            defaultQuantityValue);
                                }
                            }
                            break;
                    }
                }
            }
        }
        return roundingQuantityValue;
    }
}
