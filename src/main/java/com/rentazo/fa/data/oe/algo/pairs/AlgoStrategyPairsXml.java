/*
 * Wraps a strategy definition for pair orders. It reads pair settings from the strategy's NPairsT
 * element and hands per-order parameter work to the AlgoParameterDataPairsXml made by
 * initAlgoParameterData. Each settings getter returns null, false or a fixed default when the
 * strategy or its pairs element is absent, and otherwise returns that element's value. The
 * two-argument loadFrom runs the parent load and then caches the pair common ID, which
 * getPairCommonID() returns until the next such load. The per-leg loadFrom and
 * setSetupUnwindParameterValue act only on the parameter data object.
 */
package com.rentazo.fa.data.oe.algo.pairs;

import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.algo.fixatdl.AlgoParameterDataFixXml;
import com.rentazo.fa.data.oe.algo.fixatdl.AlgoStrategyFixXml;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.core.ParameterT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.core.StrategyT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.rentazo.NPairsT;

import java.util.HashMap;

public class AlgoStrategyPairsXml extends AlgoStrategyFixXml {

    /**
     * Set only by the two-argument loadFrom; null before that call, and null after it when no
     * parameter data exists. The per-leg loadFrom leaves it unchanged.
     */
    String pairCommonID = null;

    public AlgoStrategyPairsXml(final StrategyT strategy) {
        super(strategy);
    }

    public void dispose() {
        super.dispose();
    }

    public Object clone() {
        return super.clone();
    }

    @Override
    protected AlgoParameterDataFixXml initAlgoParameterData() {
        // This factory is what gives getAlgoParameterData an AlgoParameterDataPairsXml, and the
        // casts to that type in this class depend on it.
        return new AlgoParameterDataPairsXml(this);
    }

    @Override
    public HashMap<String, ParameterT> getParameterMapNoLegs(final boolean includeNegNullFixTag) {
        return super.getParameterMapNoLegs(includeNegNullFixTag);
    }

    @Override
    public HashMap<String, ParameterT> getParameterMapIncludeLegs(final boolean includeNegNullFixTag) {
        return super.getParameterMapIncludeLegs(includeNegNullFixTag);
    }

    @Override
    public HashMap<String, ParameterT> getParameterMapLegsOnly(final boolean includeNegNullFixTag) {
        return super.getParameterMapLegsOnly(includeNegNullFixTag);
    }

    @Override
    public void loadFrom(OrderMessage order, boolean sync) {
        super.loadFrom(order, sync);
        // Computed after the parent load finishes and cached, so later calls to getPairCommonID()
        // need no order.
        pairCommonID = getPairCommonID(order);
    }

    /**
     * Loads only the given leg into the parameter data. It does not run the parent's loadFrom or
     * refresh pairCommonID, and it does nothing when there is no parameter data.
     */
    public void loadFrom(OrderMessage order, boolean sync, int legIndex) {
        AlgoParameterDataPairsXml parameterData = (AlgoParameterDataPairsXml) getAlgoParameterData();
        if (parameterData != null) {
            parameterData.loadFrom(order, sync, legIndex);
        }
    }

    /**
     * Asks the parameter data for a fresh value from the given order on every call instead of
     * using the cached field. Returns null when no parameter data exists.
     */
    public String getPairCommonID(OrderMessage order) {
        AlgoParameterDataPairsXml parameterData = (AlgoParameterDataPairsXml) getAlgoParameterData();
        if (parameterData != null) {
            return parameterData.getPairCommonID(order);
        } else {
            return null;
        }
    }

    /**
     * get the pair common ID that was computed at loadFrom time.
     */
    public String getPairCommonID() {
        return pairCommonID;
    }

    public String getSpreadLimitParameterName() {
        // retrieve the parameter name
        String spreadParmName = null;
        // A missing strategy or pairs element leaves the name null. The same null-check chain is
        // used by every strategy-backed getter below.
        if (strategy != null) {
            NPairsT pairsT = strategy.getPairs();
            if (pairsT != null) {
                spreadParmName = pairsT.getSpreadLimitParameterName();
            }
        }
        return spreadParmName;
    }

    public String getSetupUnwindParameterName() {
        // retrieve the parameter name
        String setupUnwindParmName = null;
        if (strategy != null) {
            NPairsT pairsT = strategy.getPairs();
            if (pairsT != null) {
                // The name comes from the pairs element's setup/unwind parameter ref.
                setupUnwindParmName = pairsT.getSetupUnwindParameterRef();
            }
        }
        return setupUnwindParmName;
    }

    public boolean isEnabledLegLimitOrders() {
        // The boolean flags here and below all default to false when the strategy or its pairs
        // element is absent.
        boolean enabledLegLimitOrders = false;
        if (strategy != null) {
            NPairsT pairsT = strategy.getPairs();
            if (pairsT != null) {
                enabledLegLimitOrders = pairsT.isEnabledLegLimitOrders();
            }
        }
        return enabledLegLimitOrders;
    }

    public boolean isCancelBothLegOrders() {
        boolean cancelBothLegOrders = false;
        if (strategy != null) {
            NPairsT pairs = strategy.getPairs();
            if (pairs != null) {
                cancelBothLegOrders = pairs.isCancelBothLegOrders();
            }
        }
        return cancelBothLegOrders;
    }

    public boolean isAllowCrossCurrencyOrders() {
        boolean allowCrossCurrencyOrders = false;
        if (strategy != null) {
            NPairsT pairs = strategy.getPairs();
            if (pairs != null) {
                allowCrossCurrencyOrders = pairs.isAllowCrossCurrencyOrders();
            }
        }
        return allowCrossCurrencyOrders;
    }

    public boolean isRecalculateSpreadAtClickTrade() {
        boolean recalculateSpreadAtClickTrade = false;
        if (strategy != null) {
            NPairsT pairs = strategy.getPairs();
            if (pairs != null) {
                recalculateSpreadAtClickTrade = pairs.isRecalculateSpreadAtClickTrade();
            }
        }
        return recalculateSpreadAtClickTrade;
    }

    public void setSetupUnwindParameterValue(boolean isSetup) {
        AlgoParameterDataPairsXml parameterData = (AlgoParameterDataPairsXml) getAlgoParameterData();
        // Precondition: parameter data must exist, because this call has no null check and throws
        // NullPointerException without it.
        parameterData.setSetupUnwindParameterValue(isSetup);
    }


    /**
     * The six fixed-rule getters read named fields of the pairs element. The display and operator
     * getters use the keyed lookup in getPairsRule.
     */
    public String getPairsLastRule() {
        String rule = null;
        if (strategy != null) {
            NPairsT pairsT = strategy.getPairs();
            if (pairsT != null) {
                rule = pairsT.getPairsLastRule();
            }
        }
        return rule;
    }

    public String getPairsUnwindRule() {
        String rule = null;
        if (strategy != null) {
            NPairsT pairsT = strategy.getPairs();
            if (pairsT != null) {
                rule = pairsT.getPairsUnwindRule();
            }
        }
        return rule;
    }

    public String getPairsSetupRule() {
        String rule = null;
        if (strategy != null) {
            NPairsT pairsT = strategy.getPairs();
            if (pairsT != null) {
                rule = pairsT.getPairsSetupRule();
            }
        }
        return rule;
    }

    public String getPairsBSizeRule() {
        String rule = null;
        if (strategy != null) {
            NPairsT pairsT = strategy.getPairs();
            if (pairsT != null) {
                rule = pairsT.getPairsBSizeRule();
            }
        }
        return rule;
    }

    public String getPairsASizeRule() {
        String rule = null;
        if (strategy != null) {
            NPairsT pairsT = strategy.getPairs();
            if (pairsT != null) {
                rule = pairsT.getPairsASizeRule();
            }
        }
        return rule;
    }

    public String getPairsLSizeRule() {
        String rule = null;
        if (strategy != null) {
            NPairsT pairsT = strategy.getPairs();
            if (pairsT != null) {
                rule = pairsT.getPairsLSizeRule();
            }
        }
        return rule;
    }

    public String getPairsUnwindRuleDisplay() {
        // No fallback key is given, so the result is null when the pairs element has no
        // "UnwindRuleDisplay" entry.
        return getPairsRule("UnwindRuleDisplay", null);
    }

    public String getPairsSetupRuleDisplay() {
        return getPairsRule("SetupRuleDisplay", null);
    }

    /**
     * Tries ruleType first and tries altRuleType only when the first lookup gives null and an
     * alternative was supplied. For example, with ("A", "B") and only B defined, B's rule is
     * returned.
     */
    public String getPairsRule(String ruleType, String altRuleType) {
        String rule = null;
        if (strategy != null) {
            NPairsT pairsT = strategy.getPairs();
            if (pairsT != null) {
                rule = pairsT.getPairsRule(ruleType);
                if (rule == null && altRuleType != null) {
                    rule = pairsT.getPairsRule(altRuleType);
                }
            }
        }
        return rule;
    }

    public boolean isStrategyValid() {
        // Reports valid for every strategy without inspecting it.
        return true;
    }

    public String getPairsBuyOperator() {
        // Falls back to "<=" when the strategy defines no BuyRuleOper entry.
        String operator = getPairsRule("BuyRuleOper", null);
        if (operator == null) {
            operator = "<=";
        }
        return operator;
    }

    public String getPairsSellOperator() {
        // Falls back to ">=" when no SellRuleOper entry exists.
        String operator = getPairsRule("SellRuleOper", null);
        if (operator == null) {
            operator = ">=";
        }
        return operator;
    }


}
