/*
 * Wraps one StrategyEdit definition as a runnable check. initRule builds its Rule through
 * RuleFactory, evaluate runs that rule against parameter values and the ticket, and
 * getErrorMessage reports the definition's message after a failed evaluation. evaluate returns
 * null until initRule has succeeded.
 */
package com.rentazo.fa.data.oe.algo.fixatdl.rules;

import com.rentazo.fa.data.oe.algo.fixatdl.ParameterValueFixXml;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.validation.StrategyEditT;

import java.util.HashMap;
import java.util.Map;

public class ValidateRule {

    private StrategyEditT strategyEditT = null; // source w/ text info
    private Rule rule = null;
    private Boolean result = null;

    public ValidateRule(StrategyEditT sEdit) {
        strategyEditT = sEdit;
    }

    public void dispose() {
        strategyEditT = null;
        if (rule != null) {
            rule.dispose();
        }
        rule = null;
    }

    public StrategyEditT getStrategyEditDef() {
        return strategyEditT;
    }

    /**
     * A failed build is printed and leaves rule null, so a later call tries again.
     */
    public void initRule(Map<String, Rule> ruleCache) {
        if (rule == null) {
            try {
                rule = RuleFactory.createRule(strategyEditT, ruleCache, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public Boolean evaluate(Map<String, Rule> ruleCache, HashMap<String, ParameterValueFixXml> parameterValuesMap, TicketBridge ticketBridge) {
        result = null;
        if (rule != null) {
            ValidateRuleValueProvider valueProvider = new ValidateRuleValueProvider(parameterValuesMap, ticketBridge);
            result = rule.evaluate(ruleCache, valueProvider);
        }
        return result;
    }

    /**
     * Only a false result yields the message; a true or null result (no rule, or not yet
     * evaluated) yields null.
     */
    public String getErrorMessage() {
        if (result != null && !result) {
            return strategyEditT.getErrorMessage();
        }
        return null;
    }
}
