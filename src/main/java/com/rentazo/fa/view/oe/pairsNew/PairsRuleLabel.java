/*
 * Shows the result of a pairs script rule, worked out by PairsPricer against a
 * PairsScriptDataProvider. The value is recomputed as soon as the rule or the provider is set; a
 * number is rounded and formatted within the digit limits, any other value is shown with toString,
 * and the label gets a single space when there is no rule, no provider or no result. The
 * constructor flag chooses between string and numeric evaluation.
 */
package com.rentazo.fa.view.oe.pairsNew;

import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.syntheticSymbol.multileg.pairs.PairsScriptDataProvider;
import com.rentazo.fa.data.syntheticSymbol.pricers.PairsPricer;
import com.rentazo.fa.view.common.ui.NLabel;

public class PairsRuleLabel extends NLabel {
    private String ruleDebugName = null;
    private String scriptRule = null;
    private PairsScriptDataProvider dataProvider = null;
    /**
     * Chooses calculateStringValue over calculateValue; fixed for the life of the label.
     */
    private final boolean isDisplayStringRule;

    /**
     * Digit limits used only by setValue when formatting numbers; protected so subclasses can
     * change them.
     */
    protected int maxDecimalDigits = 4;
    protected int minDecimalDigits = 2;

    public PairsRuleLabel(boolean isDisplayStringRule) {
        this(null, isDisplayStringRule);
    }

    public PairsRuleLabel(String ruleDebugName, boolean isDisplayStringRule) {
        this.ruleDebugName = ruleDebugName;
        this.isDisplayStringRule = isDisplayStringRule;
    }

    public void setRule(String rule) {
        this.scriptRule = rule;
        updateValue();
    }

    /**
     * Changes only the name passed to the pricer and does not recompute, so the new name is used
     * from the next update on.
     */
    public void setRuleName(String ruleName) {
        this.ruleDebugName = ruleName;
    }

    public void updateValue(PairsScriptDataProvider data) {
        this.dataProvider = data;
        updateValue();
    }

    public void updateValues(String rule, PairsScriptDataProvider data) {
        this.scriptRule = rule;
        this.dataProvider = data;
        updateValue();
    }

    private void updateValue() {
        setValue(calculateValue());
    }

    protected void setValue(Object value) {
        String stringValue = null;
        if (value != null) {
            if (value instanceof Number) {
                double dvalue = ((Number) value).doubleValue();
                // Rounds first with PairsPricer and then formats the result with the same maximum
                // number of digits.
                double rounded = PairsPricer.roundValue(dvalue, maxDecimalDigits);

                stringValue = NumberFormatUtil.roundDoubleTo(rounded, maxDecimalDigits, minDecimalDigits);
            } else {
                stringValue = value.toString();
            }
        }
        // A single space instead of empty text means the label always has a line of text to
        // measure and lay out.
        if ((stringValue == null) || (stringValue.length() == 0)) {
            stringValue = " ";
        }
        setText(stringValue);
        invalidate();
    }

    private Object calculateValue() {
        Object value = null;
        // An empty or null rule, or a null provider, gives null, which setValue shows as a blank
        // label.
        if (scriptRule != null && scriptRule.length() > 0) {
            if (dataProvider != null) {
                if (isDisplayStringRule) {
                    value = PairsPricer.calculateStringValue(dataProvider, null, scriptRule, ruleDebugName);
                } else {
                    value = PairsPricer.calculateValue(dataProvider, null, scriptRule, ruleDebugName);
                }
            }
        }
        return value;
    }
}
