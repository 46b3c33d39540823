package com.rentazo.fa.view.oe.algo.fixatdl.rule;

import com.rentazo.fa.data.oe.algo.fixatdl.rules.RuleException;
import com.rentazo.fa.data.oe.algo.fixatdl.rules.RuleValueProvider;
import com.rentazo.fa.view.oe.algo.fixatdl.FXStrategy;
import com.rentazo.fa.view.oe.algo.fixatdl.comp.FXCompAbstractButtonList;
import com.rentazo.fa.view.oe.algo.fixatdl.comp.FXCompList;
import com.rentazo.fa.view.oe.algo.fixatdl.comp.FXComponent;
import com.rentazo.util.StringOut;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/*
 * The object that a stateRule supplies to
 * its underying evaluation rule. The value
 * provider supplies the rule with special
 * literal reference string values and
 * user input data field values for Edit elements
 */
public class StateRuleValueProvider implements RuleValueProvider {
    private FXStrategy strategy = null;


    public StateRuleValueProvider(FXStrategy strategy) {
        this.strategy = strategy;
    }

    public void dispose() {
        strategy = null;
    }


    /**
     * Checks if the rule is a reference to legal standard fix field for this impl
     * and sets the proper flag
     *
     * @param fieldRef The ref string (from @ref in Control or Edit)
     * @return results of check
     */
    @Override
    public boolean supportsStandardFixField(String fieldRef) {
        // Returns false for null or non-FIX_ refs without logging; only FIX_ refs the strategy
        // rejects are logged.
        boolean supports = false;
        if (fieldRef != null && fieldRef.startsWith("FIX_")) {
            if (strategy.supportsStandardFixField(fieldRef)) {
                supports = true;
            } else {
                StringOut.println("Standard fix field mapping currently not supported for field: " + fieldRef);
            }
        }
        return supports;
    }

    /**
     * Gets value of a dynamic control (user input data field value) or
     * of a supported standard fix field
     *
     * @param fieldRef The ref string (from @ref in Control or Edit)
     * @return the value, or null if none was found
     */
    @Override
    public Object getValue(String fieldRef) {
        Object value = null;

        // A null or empty ref yields null.
        if (fieldRef != null && fieldRef.length() > 0) {
            if (fieldRef.startsWith("FIX_")) {
                // An unsupported FIX_ field yields null rather than an exception.
                if (supportsStandardFixField(fieldRef)) {
                    value = strategy.getStandardFixFieldValue(fieldRef);
                }
            } else {

                FXComponent control = strategy.getComponent(fieldRef);

                // An unknown control name is an error here, unlike an unsupported FIX_ field,
                // which quietly yields null.
                if (control == null) {
                    String msg = "Could not find xml Control element referenced by [" + fieldRef + "] in Edit element";
                    throw new RuleException(msg);
                }

                value = control.getControlValue();


                //****************************************************************
                // Checkboxes and Multiselect lists should have an aggregate
                // list of ids (ie. ['ONE','TWO','THREE','FOUR']) provided
                // as the getValue() value. Currently they return a string
                // seperated by whitespace (ie. "ONE TWO THREE FOUR"). So we must
                // detect these fields and break apart into an aggregate list of string ids
                //****************************************************************
                if (control instanceof FXCompAbstractButtonList) {
                    FXCompAbstractButtonList blist = (FXCompAbstractButtonList) control;
                    // The split is on each single whitespace character: "ONE TWO" becomes [ONE,
                    // TWO], and "ONE  TWO" becomes [ONE, "", TWO]. Non-String values pass through
                    // unchanged.
                    if (blist.isCheckBox() && value instanceof String) {
                        List<String> enumIDList = new ArrayList<>();
                        //********************************************************
                        // Checkboxes with a null value return a null string
                        // Results in a list with a "null" string value in Collection
                        //********************************************************
                        enumIDList.addAll(Arrays.asList(((String) value).split("\\s")));
                        value = enumIDList;
                    }
                } else if (control instanceof FXCompList) {
                    FXCompList clist = (FXCompList) control;
                    // Same whitespace split as for checkboxes; single-select lists keep their raw
                    // value.
                    if (clist.isMultiSelect() && value instanceof String) {
                        List<String> enumIDList = new ArrayList<>();

                        //********************************************************
                        // Multiselect lists with a null value return a null string
                        // Results in a list with a "null" string value in Collection
                        //********************************************************
                        enumIDList.addAll(Arrays.asList(((String) value).split("\\s")));
                        value = enumIDList;
                    }
                }
            }
        }
        return value;
    }
}
