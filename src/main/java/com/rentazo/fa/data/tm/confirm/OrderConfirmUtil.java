/*
 * Rewrites the destination or broker strategy of an order-confirm message in place, and reports
 * whether anything changed. changeDestination and changeStrategy read the same three fields
 * (destination, strategy, side) and apply the same side filter: a nonzero side with oneSideOnly
 * set limits the edit to messages on that side. Every successful edit ends with
 * cleanupOldStrategies, so parameters left from the previous strategy never stay on the message.
 * getActionOrderAttributes is a separate, package-level helper that pulls order attributes from a
 * multi-order plugin.
 */
package com.rentazo.fa.data.tm.confirm;

import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEFieldBoolean;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.algo.AlgoStrategy;
import com.rentazo.fa.data.oe.algo.AlgoStrategyList;
import com.rentazo.fa.data.oe.algo.AlgoStrategyUtil;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.plugin.NeoPluginDescription;
import com.rentazo.fa.data.plugin.PluginAttributes;
import com.rentazo.fa.data.plugin.action.NeoAction;
import com.rentazo.fa.data.plugin.action.defaultactions.MultiOrderAction;

public class OrderConfirmUtil {

    /**
     * Returns true only when the message destination equals oldDest and the side filter passes. In
     * that case the destination becomes newDest and the strategy is set to "None". side is read
     * only when oneSideOnly is true. Example: oldDest "A", message side 1, side 2, oneSideOnly
     * true gives no change and false.
     */
    public static boolean changeDestination(OrderConfirmMessage target, String oldDest, String newDest, Integer side, boolean oneSideOnly)
    {
        boolean changed = false;
        // 42 = destination, 106 = broker strategy, 26 = side
        OEFieldString destFld = (OEFieldString) target.getField(42);

        OEFieldString strategyFld = (OEFieldString) target.getField(106);
        // A message without a strategy field gets a detached field here, so the setString calls
        // below still work.
        if (strategyFld == null)
            strategyFld = new OEFieldString(106, "None");

        OEFieldLong sideFld = target.getFieldLong(26);
        if (destFld != null) {
            String dest = destFld.toString();
            if (dest != null && dest.equals(oldDest)) {
                // A side of 0 turns off the one-side filter, even when oneSideOnly is true, and
                // control goes to the else branch.
                if (oneSideOnly && side.intValue() != 0) {
                    if (sideFld.getInteger() == side.intValue()) {
                        destFld.setString(newDest);
                        strategyFld.setString("None");
                        changed = true;
                        // Strategy parameters belong to the old destination's strategy, so they
                        // are removed together with the destination change.
                        cleanupOldStrategies(target);
                    }
                }
                else {
                    destFld.setString(newDest);
                    strategyFld.setString("None");
                    changed = true;
                    cleanupOldStrategies(target);
                }
            }
        }
        return changed;
    }

    /**
     * Normalizes newStrategy, with empty or "N" becoming "None", and attaches the resolved
     * AlgoStrategy to the message whether or not the field changes. The field is written only when
     * the edit flag is true and the message destination plus the normalized strategy differs from
     * destination plus oldStrategy. Example: message destination "X", newStrategy "", destination
     * "X", oldStrategy "None" gives "XNone" on both sides, so nothing is written and the result is
     * false.
     */
    public static boolean changeStrategy(OrderConfirmMessage target, String destination, String oldStrategy, String newStrategy, Integer side, boolean oneSideOnly) {

        boolean changed = false;
        OEFieldString destFld = (OEFieldString) target.getField(42);

        OEFieldString strategyFld = (OEFieldString) target.getField(106);
        if (strategyFld == null)
            strategyFld = new OEFieldString(106, "None");

        OEFieldLong sideFld = target.getFieldLong(26);

        OEFieldLong heldFld = target.getFieldLong(892);
        // 65080 marks whether the strategy may be edited
        OEFieldBoolean dbitFld = null;
        // The flag is forced true when field 892 holds 1 and master-user feature 74 is on, or when
        // the old strategy is "N" or "None". Otherwise the flag comes from the message. A missing
        // flag also counts as true.
        if(heldFld!=null && heldFld.getInteger()==1
           && UserData.getMasterUser().isFeatureEnabled(74))
        {
            dbitFld = new OEFieldBoolean(65080, true);
        }
        else
        if(oldStrategy!=null && (oldStrategy.equals("N") || oldStrategy.equals("None")))
        {
            dbitFld = new OEFieldBoolean(65080, true);
        }
        else
        {
            dbitFld = target.getFieldBoolean(65080);
        }
        if(dbitFld == null)
            dbitFld = new OEFieldBoolean(65080, true);
        if (strategyFld != null) {
            String dest = destFld.toString();
            String strategy = newStrategy;
            if (strategy != null) {
                if (strategy.length() == 0 || strategy.equals("N"))
                    strategy = "None";
                String destWithStrategy = dest + strategy;
                // The strategy is looked up first in the list for the destination argument and the
                // message's symbol. Only when that gives nothing does the lookup fall back to the
                // message destination.
                AlgoStrategyList algoStrategies = AlgoStrategyUtil.getStrategyList(destination, target.getSymbolData(), true, false);
                AlgoStrategy algoStrategy = null;
                if(algoStrategies!=null)
                    algoStrategy= algoStrategies.getAlgoStrategy(strategy, true);
                if(algoStrategy==null)
                    algoStrategy= AlgoStrategyUtil.getAlgoStrategy(dest, strategy);
                target.setAlgoStrategy( algoStrategy );
                if (dbitFld.getBoolean() == true && !(destWithStrategy).equals(destination + oldStrategy)) {
                if (oneSideOnly && side.intValue() != 0) {
                    if (sideFld.getInteger() == side.intValue()) {
                        // The field receives newStrategy as passed. The normalized value is used
                        // only for the lookup and the comparison.
                        strategyFld.setString(newStrategy);
                        changed = true;
                        cleanupOldStrategies(target);
                    }
                }
                else
                {
                    strategyFld.setString(newStrategy);
                    changed = true;
                    cleanupOldStrategies(target);
                }
                }
            }
        }
        return changed;
    }

    // Removes the strategy-specific fields 352 to 361.
    private static void cleanupOldStrategies(OrderConfirmMessage target)
    {
        target.removeField(352);
        target.removeField(353);
        target.removeField(354);
        target.removeField(355);
		target.removeField(356);
		target.removeField(357);
		target.removeField(358);
		target.removeField(359);
		target.removeField(360);
		target.removeField(361);

    }

    private OrderConfirmUtil()
    {
        // Do nothing.
    }

    /**
     * Works on a clone of the plugin's action set and returns the attributes of its first action.
     * The result is null when those attributes are not OrderAttributes.
     */
    static OrderAttributes getActionOrderAttributes(NeoPluginDescription pluginDescription) {
        MultiOrderAction actionSet = (MultiOrderAction) pluginDescription.getPlugin();

        actionSet = (MultiOrderAction)(actionSet.clone());

        NeoAction neoAction = actionSet.getActions().get(0);
        PluginAttributes attribs = neoAction.getAttributes();
        if (attribs instanceof OrderAttributes)
            return (OrderAttributes) attribs;
        return null;
    }

}
