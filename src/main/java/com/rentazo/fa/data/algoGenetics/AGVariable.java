package com.rentazo.fa.data.algoGenetics;

import java.util.ArrayList;
import java.util.List;

import com.rentazo.fa.data.algoGenetics.expression.AGExpression;

/**
 * A variable set by a Set Variables node: a name and a formula (fields, numbers, operators and
 * parentheses). Its value is fixed either when the node is traversed or each time the variable
 * is referenced.
 */
public class AGVariable {

    public enum ValueBinding {
        /** the formula is evaluated once, when the Set Variables node is traversed */
        WHEN_TRAVERSED,
        /** the formula is evaluated each time the variable is used */
        WHEN_REFERENCED
    }

    private String name;
    private List<Object> formula = new ArrayList<Object>();
    private ValueBinding valueBinding = ValueBinding.WHEN_TRAVERSED;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the live list of formula tokens
     */
    public List<Object> getFormula() {
        return formula;
    }

    public void setFormula(List<Object> formula) {
        this.formula = formula;
    }

    public ValueBinding getValueBinding() {
        return valueBinding;
    }

    public void setValueBinding(ValueBinding valueBinding) {
        this.valueBinding = valueBinding;
    }

    /**
     * @return the formula as an expression
     */
    public AGExpression toExpression() {
        return new AGExpression(formula);
    }

    /**
     * The formula text, e.g. "( $SYM Last Price + 0.05 ) * 2".
     */
    @Override
    public String toString() {
        return toExpression().toString();
    }

    @Override
    public int hashCode() {
        int result = 31 + (name == null ? 0 : name.hashCode());
        result = 31 * result + (formula == null ? 0 : formula.hashCode());
        result = 31 * result + (valueBinding == null ? 0 : valueBinding.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AGVariable)) {
            return false;
        }
        AGVariable other = (AGVariable) obj;
        return (name == null ? other.name == null : name.equals(other.name))
                && (formula == null ? other.formula == null : formula.equals(other.formula))
                && valueBinding == other.valueBinding;
    }
}
