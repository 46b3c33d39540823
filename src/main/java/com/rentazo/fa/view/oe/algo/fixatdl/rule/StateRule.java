package com.rentazo.fa.view.oe.algo.fixatdl.rule;

import com.rentazo.fa.data.oe.algo.fixatdl.FXAlgoUtil;
import com.rentazo.fa.data.oe.algo.fixatdl.rules.Rule;
import com.rentazo.fa.data.oe.algo.fixatdl.rules.RuleFactory;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.flow.StateRuleT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.validation.EditRefT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.validation.EditT;
import com.rentazo.fa.view.oe.algo.fixatdl.FXStrategy;
import com.rentazo.fa.view.oe.algo.fixatdl.comp.FXCompSlider;
import com.rentazo.fa.view.oe.algo.fixatdl.comp.FXComponent;
import com.rentazo.util.StringOut;

import java.util.List;
import java.util.Map;
import java.util.Set;

/*
 * Wrapper object used to evaluate and execute a
 * stateRule element of the FIXatdl XML stategy layout
 * definition.
 *
 * This object contains a reference to a Rule subclass
 * (such as SingleEditRule, CompoundRule, etc..depending which type of
 * evaluation rule was defined in the StateRuleT def).
 * The Rule is then used within the evaluate method to
 * determine if this StateRuleT is true or not.
 *
 */
public class StateRule {

    private StateRuleT stateRule = null;
    private FXComponent comp = null;
    private Rule rule = null;
    private Boolean result = null;


    public StateRule(StateRuleT stateRule, FXComponent comp) {
        this.stateRule = stateRule;
        this.comp = comp;
    }


    /**
     * Recursively walks down edit/editref elements to find all strategy fields
     * that this rule depends on (ie. these elements with these rules attached
     * will need to listen to changes in these dependent fields)
     *
     * @param editCache
     * @param stateFields returns unique id's of nested fields used in the rule eval result
     */
    public void getFieldDependencies(Map<String, EditT> editCache, Set<String> stateFields) {
        // Starts the walk from this rule's own top-level edit and editRef; results accumulate into
        // stateFields, so repeated fields appear once.
        getFieldDependencies(editCache, stateFields, stateRule.getEdit(), stateRule.getEditRef());
    }


    /**
     * Recursively walks down edit/editref elements to find all strategy fields
     * that this rule depends on
     *
     * @param editCache
     * @param stateFields
     * @param edit
     * @param editRef
     */
    private void getFieldDependencies(Map<String, EditT> editCache,
                                      Set<String> stateFields,
                                      EditT edit,
                                      EditRefT editRef) {
        if (edit == null && editRef == null) {
            return;
        }

        if (edit != null) {
            String field = edit.getField();
            String field2 = edit.getField2();
            if (field != null && field.length() > 0) {
                // The leg number is reduced by one before building the id, so a leg number of 1 is
                // passed as 0.
                stateFields.add(FXAlgoUtil.getLegUniqueId(field, edit.getLegNumberField1() - 1));
            }
            if (field2 != null && field2.length() > 0) {
                stateFields.add(FXAlgoUtil.getLegUniqueId(field2, edit.getLegNumberField2() - 1));
            }

            // Child entries may mix EditT and EditRefT; entries of any other type are skipped.
            List<Object> editList = edit.getChildEditList();
            if (editList != null && editList.size() > 0) {
                for (Object editObj : editList) {
                    if (editObj instanceof EditT) {
                        getFieldDependencies(editCache, stateFields, (EditT) editObj, null);
                    } else if (editObj instanceof EditRefT) {
                        getFieldDependencies(editCache, stateFields, null, (EditRefT) editObj);
                    }
                }
            }
        }

        if (editRef != null) {
            // An id not present in editCache resolves to null, and the recursive call then returns
            // at the both-null check.
            EditT editRefEdit = editCache.get(editRef.getId());
            getFieldDependencies(editCache, stateFields, editRefEdit, null);
        }
    }


    public void dispose() {
        stateRule = null;
        comp = null;
        // The compiled rule is disposed before the reference is dropped.
        if (rule != null) {
            rule.dispose();
        }
        rule = null;
    }


    /**
     * @return the underlying stateRule element that was compiled to
     * build this object
     */
    public StateRuleT getStateRuleDef() {
        return stateRule;
    }

    /**
     * Compiles the Rule object if needed
     *
     * @param ruleCache
     * @param editMap
     * @param stateFields
     */
    public void initRule(Map<String, Rule> ruleCache, Map<String, EditT> editMap, Set<String> stateFields) {
        // The rule is compiled once. If creation fails, rule stays null, evaluate leaves the
        // widget unchanged, and the next initRule call tries again.
        if (rule == null) {
            try {
                rule = RuleFactory.createRule(stateRule, ruleCache, editMap, stateFields);
            } catch (Exception e) {

                e.printStackTrace();
            }
        }
    }


    public void evaluate(Map<String, Rule> ruleCache, FXStrategy strategy) {
        // Reset first, so a missing rule or a null rule result leaves the widget untouched rather
        // than reapplying an old result.
        result = null;

        StateRuleValueProvider valueProvider = new StateRuleValueProvider(strategy);

        if (rule != null) {
            result = rule.evaluate(ruleCache, valueProvider);
        }

        if (result != null) {
            updateState(valueProvider);
        }
    }


    /**
     * Applies result of state rule evaluation to UI portion
     * of the related widget
     *
     * @param valueProvider
     */
    private void updateState(StateRuleValueProvider valueProvider) {
        Boolean enabled = stateRule.isEnabled();
        if (enabled != null) {
            // A true result applies the enabled flag as given and a false result applies its
            // inverse. For example, enabled=false disables when true and enables when false. A
            // null flag leaves the enabled state alone.
            if (result) {
                comp.setEnabled(enabled);
            } else {
                comp.setEnabled(!enabled);
            }
        }

        Boolean visible = stateRule.isVisible();
        if (visible != null) {
            if (result) {
                comp.setVisible(visible);
            } else {
                comp.setVisible(!visible);
            }
        }

        // The rule's value is pushed into the control only while the rule is true.
        if (result) {
            Object value = stateRule.getValue();
            if (value != null) {

                String str = value.toString();

                // A value such as "@ref:Price" is read from the referenced field instead of being
                // used literally.
                if (str != null && str.startsWith("@ref:")) {
                    String fieldRef = str.substring("@ref:".length());

                    // Cleared so that an unresolved reference yields null rather than the literal
                    // "@ref:..." text.
                    value = null;
                    str = null;

                    if (fieldRef.startsWith("FIX_")) {
                        // An unsupported FIX_ field leaves value null, which then takes the
                        // null-value path below.
                        if (!valueProvider.supportsStandardFixField(fieldRef)) {
                            StringOut.println("Standard fix field mapping currently not supported for field: " + fieldRef);
                        } else {
                            value = valueProvider.getValue(fieldRef);
                        }
                    } else {
                        value = valueProvider.getValue(fieldRef);
                    }

                    if (value != null) {
                        str = value.toString();
                    }
                }

                //*************************************************************
                // For compatability with FIXatdl spec 1-00, we currently stuck
                // with storing null value (either as "null" or blankstring "")
                // in FIXatdl file. So we must check for for this
                //*************************************************************

                if (FXAlgoUtil.isNullValueString(str)) {
                    value = null;
                }


                //here we have special handler for new Slider component
                //that can have null value.  if we set null here, it will
                //lock the slider so user cannot use slider to move it to a "real
                //value"
                //so we send a message to slider component to update itself
                //so it can become no longer locked
                if (value == null && comp instanceof FXCompSlider) {
                    ((FXCompSlider) comp).setStateRuleNullValue();
                } else {
                    //normal case
                    comp.setControlValue(value);
                }
            }
        } else {
            //STATE IS FALSE


            Object value = stateRule.getValue();
            // If the rule sets a null value while true, a false result restores the control's last
            // non-null value. Other values are left in place.
            if (value != null) {

                String str = value.toString();

                if (FXAlgoUtil.isNullValueString(str)) {

                    Object nonNullValue = comp.getLastNotNullControlValue();

                    if (nonNullValue != null) {
                        comp.setControlValue(nonNullValue);
                    }
                }
            }
        }
    }

}
