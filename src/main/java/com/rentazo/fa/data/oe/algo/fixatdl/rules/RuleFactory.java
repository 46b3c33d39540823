package com.rentazo.fa.data.oe.algo.fixatdl.rules;

import com.rentazo.fa.data.oe.algo.fixatdl.FXAlgoUtil;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.core.TimeDate;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.flow.StateRuleT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.validation.EditRefT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.validation.EditT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.validation.LogicOperator;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.validation.Operator;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.validation.StrategyEditT;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Compiles FIXatdl Edit elements into rules.
 * <p/>
 * An Edit with a logicOperator combines its child Edits and EditRefs (AND, OR, XOR; NOT negates
 * the first child). Any other Edit compares the value of its field with its value attribute, or
 * with the value of field2: EX and NX test whether the field has a value, EQ, NE, LT, LE, GT and
 * GE compare numbers as numbers, times as times and anything else as text. A multi-value field
 * (a list of ids) is EQ to a value it contains. The text {NULL} stands for no value. An EditRef
 * evaluates the Edit of that id, which must have been compiled into the rule cache.
 */
public final class RuleFactory {

    private RuleFactory() {
    }

    /**
     * Compiles the Edit. An Edit with an id is stored under it in the rule cache and, when an
     * edit map is given, in the edit map. The field ids the Edit reads are added to stateFields
     * when that is given.
     *
     * @param isNested true for an Edit inside another Edit; only top-level Edits are stored by id
     */
    public static Rule createRule(EditT edit, Map<String, Rule> ruleCache, Map<String, EditT> editMap, Set<String> stateFields,
                                  boolean isNested) {
        Rule rule = null;
        if (edit != null) {
            if (edit.getLogicOperator() != null) {
                List<Rule> children = new ArrayList<Rule>();
                for (Object child : edit.getChildEditList()) {
                    if (child instanceof EditT) {
                        children.add(createRule((EditT) child, ruleCache, editMap, stateFields, true));
                    } else if (child instanceof EditRefT) {
                        children.add(new EditRefRule(((EditRefT) child).getId()));
                    }
                }
                rule = new LogicRule(edit.getLogicOperator(), children);
            } else {
                String field1 = FXAlgoUtil.getLegUniqueId(edit.getField(), edit.getLegNumberField1() - 1);
                String field2 = FXAlgoUtil.getLegUniqueId(edit.getField2(), edit.getLegNumberField2() - 1);
                Operator operator = edit.getOperator();
                if (operator == null) {
                    throw new RuleException("The xml Edit element " + describe(edit) + " has neither an operator nor a logicOperator");
                }
                rule = new CompareRule(field1, operator, field2, edit.getValue());
                if (stateFields != null) {
                    if (field1 != null && field1.length() > 0) {
                        stateFields.add(field1);
                    }
                    if (field2 != null && field2.length() > 0) {
                        stateFields.add(field2);
                    }
                }
            }

            String id = edit.getId();
            if (!isNested && id != null && id.length() > 0) {
                if (ruleCache != null) {
                    ruleCache.put(id, rule);
                }
                if (editMap != null) {
                    editMap.put(id, edit);
                }
            }
        }
        return rule;
    }

    /**
     * Compiles the Edit or EditRef a state rule applies when it is true.
     */
    public static Rule createRule(StateRuleT stateRule, Map<String, Rule> ruleCache, Map<String, EditT> editMap,
                                  Set<String> stateFields) {
        Rule rule = null;
        if (stateRule != null) {
            if (stateRule.getEdit() != null) {
                rule = createRule(stateRule.getEdit(), ruleCache, editMap, stateFields, true);
            } else if (stateRule.getEditRef() != null) {
                rule = new EditRefRule(stateRule.getEditRef().getId());
            }
        }
        return rule;
    }

    /**
     * Compiles the Edit or EditRef of a strategy-wide validation.
     */
    public static Rule createRule(StrategyEditT strategyEdit, Map<String, Rule> ruleCache, Map<String, EditT> editMap) {
        Rule rule = null;
        if (strategyEdit != null) {
            if (strategyEdit.getEdit() != null) {
                rule = createRule(strategyEdit.getEdit(), ruleCache, editMap, null, true);
            } else if (strategyEdit.getEditRef() != null) {
                rule = new EditRefRule(strategyEdit.getEditRef().getId());
            }
        }
        return rule;
    }

    private static String describe(EditT edit) {
        return (edit.getId() != null) ? "[" + edit.getId() + "]" : "on field [" + edit.getField() + "]";
    }

    /**
     * Combines child rules with a logic operator.
     */
    private static class LogicRule extends Rule {
        private LogicOperator operator;
        private List<Rule> children;

        LogicRule(LogicOperator operator, List<Rule> children) {
            this.operator = operator;
            this.children = children;
        }

        @Override
        public Boolean evaluate(Map<String, Rule> ruleCache, RuleValueProvider valueProvider) {
            Boolean result = null;
            switch (operator) {
                case AND:
                    result = Boolean.TRUE;
                    for (Rule child : children) {
                        if (!isTrue(child.evaluate(ruleCache, valueProvider))) {
                            result = Boolean.FALSE;
                            break;
                        }
                    }
                    break;
                case OR:
                    result = Boolean.FALSE;
                    for (Rule child : children) {
                        if (isTrue(child.evaluate(ruleCache, valueProvider))) {
                            result = Boolean.TRUE;
                            break;
                        }
                    }
                    break;
                case XOR:
                    int trueCount = 0;
                    for (Rule child : children) {
                        if (isTrue(child.evaluate(ruleCache, valueProvider))) {
                            trueCount++;
                        }
                    }
                    result = Boolean.valueOf(trueCount == 1);
                    break;
                case NOT:
                    if (!children.isEmpty()) {
                        result = Boolean.valueOf(!isTrue(children.get(0).evaluate(ruleCache, valueProvider)));
                    }
                    break;
            }
            return result;
        }

        @Override
        public void dispose() {
            if (children != null) {
                for (Rule child : children) {
                    child.dispose();
                }
                children.clear();
            }
            children = null;
            operator = null;
        }
    }

    /**
     * Evaluates the Edit compiled under an id.
     */
    private static class EditRefRule extends Rule {
        private String id;

        EditRefRule(String id) {
            this.id = id;
        }

        @Override
        public Boolean evaluate(Map<String, Rule> ruleCache, RuleValueProvider valueProvider) {
            Rule referenced = (ruleCache == null) ? null : ruleCache.get(id);
            if (referenced == null) {
                throw new RuleException("Could not find xml Edit element referenced by EditRef [" + id + "]");
            }
            return referenced.evaluate(ruleCache, valueProvider);
        }

        @Override
        public void dispose() {
            id = null;
        }
    }

    /**
     * Compares a field's value with a literal value or with another field's value.
     */
    private static class CompareRule extends Rule {
        private String field;
        private Operator operator;
        private String field2;
        private String value;

        CompareRule(String field, Operator operator, String field2, String value) {
            this.field = field;
            this.operator = operator;
            this.field2 = field2;
            this.value = value;
        }

        @Override
        public Boolean evaluate(Map<String, Rule> ruleCache, RuleValueProvider valueProvider) {
            Object fieldValue = normalize(valueProvider.getValue(field));
            if (operator == Operator.EX) {
                return Boolean.valueOf(fieldValue != null);
            }
            if (operator == Operator.NX) {
                return Boolean.valueOf(fieldValue == null);
            }

            Object otherValue;
            if (field2 != null && field2.length() > 0) {
                otherValue = normalize(valueProvider.getValue(field2));
            } else {
                otherValue = normalize(value);
            }

            Boolean result;
            if (fieldValue instanceof Collection) {
                boolean contains = containsValue((Collection<?>) fieldValue, otherValue);
                if (operator == Operator.EQ) {
                    result = Boolean.valueOf(contains);
                } else if (operator == Operator.NE) {
                    result = Boolean.valueOf(!contains);
                } else {
                    result = Boolean.FALSE;
                }
            } else if (fieldValue == null || otherValue == null) {
                boolean bothNull = (fieldValue == null) && (otherValue == null);
                if (operator == Operator.EQ) {
                    result = Boolean.valueOf(bothNull);
                } else if (operator == Operator.NE) {
                    result = Boolean.valueOf(!bothNull);
                } else {
                    result = Boolean.FALSE;
                }
            } else {
                int comparison = compare(fieldValue, otherValue);
                switch (operator) {
                    case EQ:
                        result = Boolean.valueOf(comparison == 0);
                        break;
                    case NE:
                        result = Boolean.valueOf(comparison != 0);
                        break;
                    case LT:
                        result = Boolean.valueOf(comparison < 0);
                        break;
                    case LE:
                        result = Boolean.valueOf(comparison <= 0);
                        break;
                    case GT:
                        result = Boolean.valueOf(comparison > 0);
                        break;
                    case GE:
                        result = Boolean.valueOf(comparison >= 0);
                        break;
                    default:
                        result = null;
                        break;
                }
            }
            return result;
        }

        @Override
        public void dispose() {
            field = null;
            operator = null;
            field2 = null;
            value = null;
        }
    }

    private static boolean isTrue(Boolean result) {
        return (result != null) && result.booleanValue();
    }

    /**
     * Blank text and the null marker become null.
     */
    private static Object normalize(Object value) {
        Object normalized = value;
        if (value instanceof String) {
            String text = ((String) value).trim();
            normalized = (text.length() == 0 || FXAlgoUtil.isNullValueString(text)) ? null : text;
        } else if (value instanceof TimeDate) {
            TimeDate timeDate = (TimeDate) value;
            if (timeDate.getTimestamp() == null && !timeDate.isOffsetTime()) {
                normalized = null;
            }
        }
        return normalized;
    }

    private static boolean containsValue(Collection<?> values, Object wanted) {
        for (Object element : values) {
            Object normalized = normalize(element);
            if (normalized == null ? wanted == null : (wanted != null && compare(normalized, wanted) == 0)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Numbers (or text that reads as one) compare as numbers, two times by their timestamps,
     * booleans and anything else as text ignoring case.
     */
    private static int compare(Object a, Object b) {
        if (a instanceof TimeDate && b instanceof TimeDate) {
            return ((TimeDate) a).compareTo((TimeDate) b);
        }
        if (!(a instanceof Boolean) && !(b instanceof Boolean)) {
            Double numberA = FXAlgoUtil.toDoubleValue(a);
            Double numberB = FXAlgoUtil.toDoubleValue(b);
            if (numberA != null && numberB != null) {
                return numberA.compareTo(numberB);
            }
        }
        return a.toString().compareToIgnoreCase(b.toString());
    }
}
