package com.rentazo.fa.data.tm.destination;

import com.rentazo.event.ServerMessageEvent;
import com.rentazo.fa.data.algoGenetics.AGModel;
import com.rentazo.fa.data.oe.OEDestinations;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.tm.TMSystem;
import com.rentazo.fa.data.tm.bus.ErrorEnvelope;
import com.rentazo.fa.data.tm.bus.ErrorTopic;
import com.rentazo.fa.data.tm.calculator.Calculators;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.provider.TargetCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.field.TMFields;
import com.rentazo.fa.data.tm.treetable.TreeTableNode;
import com.rentazo.fa.data.tm.treetable.TreeTableNodes;

/**
 * Static utility functions for dealing with Destinations Mostly validation of Destination-specific
 * fields
 *
 */
public class DestinationUtil {
    private static final TMField PRICE_CODE_FID = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-65464");
    private static final TMField SYMBOL_TICKET_FID = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-65440");
    private static final TMField ACCOUNT_FID = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-24");
    private static final TMField TARGET_ID_FID = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-36903");
    private static final String EMPTY = "";

    /**
     * Clears an edited price code that the chosen destination does not accept. It first publishes
     * a status message naming the order type, symbol, account and target ID. A price code that is
     * accepted or absent is left as it is.
     */
    public static void clearPriceCodeIfNecessary(TreeTableNode node, String destString) {
        if (!priceCodeValidForDestination(node, destString)) {
            // order template node has been modified, and current price code
            // is invalid for the selected destination
            // show a msg to the user providing some details, explaining
            // why their chosen order type isn't used by the selected destination
            TargetCalculatorProvider target = TreeTableNodes.firstTargetCalculatorProvider(node)
                    .orElse(null);
            // The message is built from the first target provider's calculated values, not from
            // the node's edited value.
            sendPriceCodeVsDestStatusMsg(target, destString);

            // it's ok to just use a null value, since we're just marking the
            // field as not edited and letting the field calculator determine
            // what value should be used
            node.setEditedValue(CalculatorValues.nullValue(PRICE_CODE_FID));
        }
    }

    /**
     * Check if the PriceCode string is valid for the given destination
     */
    private static boolean priceCodeValidForDestination(TreeTableNode node, String destStr) {
        // The result starts as invalid. A non-empty price code passes only by matching one of the
        // rules below, when no destination entry is found, or for the algo and flex destination
        // names. When the server returns no destination list, a non-empty price code stays
        // invalid.
        boolean isValid = false;
        CalculatorValue priceCode = node.getEditedValue(PRICE_CODE_FID);
        if (priceCode != null) {
            String priceCodeStr = priceCode.getDisplayString();

            if (priceCodeStr == null || priceCodeStr.length() == 0) {
                // null priceCode is always ok
                isValid = true;
            }

            OEDestinations destinations = OEServerConnection.getDestinations();

            if (destinations != null) {
                OEFieldDestination destination = destinations.findDestination(destStr);
                if (destination != null && priceCodeStr != null) {
                    // for the selected destination see if the price code is allowed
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
                    }
                } else {
                    // An unknown destination name puts no restriction on the price code.
                    isValid = true;
                }

                // always valid if algo strategy or an aggregated strategy
                if (AGModel.ALGO_GENETICS_DEST_NAME.equals(destStr)) {
                    isValid = true;
                } else if (AGModel.FLEX_DEST_NAME.equals(destStr)) {
                    isValid = true;
                }
            }
        } else {
            // null priceCode is always ok
            isValid = true;
        }
        return isValid;
    }

    private static void sendPriceCodeVsDestStatusMsg(CalculatorProvider entry, String destString) {
        // A missing calculated value appears as empty quotes in the message rather than as "null".
        final String priceCodeStr;
        CalculatorValue priceCode = Calculators.calculateComponentValue(PRICE_CODE_FID, entry);
        if (priceCode != null) {
            priceCodeStr = priceCode.getDisplayString();
        } else {
            priceCodeStr = EMPTY;
        }

        final String symbolStr;
        CalculatorValue symbol = Calculators.calculateComponentValue(SYMBOL_TICKET_FID, entry);
        if (symbol != null) {
            symbolStr = symbol.getDisplayString();
        } else {
            symbolStr = EMPTY;
        }

        final String accountStr;
        CalculatorValue account = Calculators.calculateComponentValue(ACCOUNT_FID, entry);
        if (account != null) {
            accountStr = account.getDisplayString();
        } else {
            accountStr = EMPTY;
        }

        final String targetIDStr;
        CalculatorValue targetID = Calculators.calculateComponentValue(TARGET_ID_FID, entry);
        if (targetID != null) {
            targetIDStr = targetID.getDisplayString();
        } else {
            targetIDStr = EMPTY;
        }

        ServerMessageEvent e = new ServerMessageEvent(entry, 8, 0, 20,
            "Order Type/Price \"" + priceCodeStr + "\" invalid for Destination \"" + destString +
                "\". Select a new Order Type/Price. Symbol: \"" + symbolStr +
                "\" Account: \"" + accountStr + "\" Target ID: \"" + targetIDStr + "\"");

        TMSystem.errorBus().publish(ErrorEnvelope.create(ErrorTopic.SYSTEM_STATUS, e));
    }
}
