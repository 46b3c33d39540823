/*
 * A mutable holder for one row of the flex define table: name, base default text, display flag and
 * new default. The new default is typed as Object, but FlexDefineTableModel casts it to
 * FlexPropertyData when it checks parent rules, so callers put one there.
 */
package com.rentazo.fa.view.algoGenetics.nodes;

public class FlexDefineTableRow {
    private String parameterName;
    private String defaultValue;
    private boolean displayedParameter;
    private Object newDefaultValue;

    /**
     * The Boolean argument is unboxed into a primitive field, so passing null throws.
     */
    public FlexDefineTableRow(String parameterName, String defaultValue, Boolean displayedParameter, Object newDefaultValue) {
        this.parameterName = parameterName;
        this.defaultValue = defaultValue;
        this.displayedParameter = displayedParameter;
        this.newDefaultValue = newDefaultValue;
    }


    public String getParameterName() {
        return parameterName;
    }

    public void setParameterName(String parameterName) {
        this.parameterName = parameterName;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public boolean isDisplayedParameter() {
        return displayedParameter;
    }

    public void setDisplayedParameter(boolean displayedParameter) {
        this.displayedParameter = displayedParameter;
    }

    public Object getNewDefaultValue() {
        return newDefaultValue;
    }

    public void setNewDefaultValue(Object newDefaultValue) {
        this.newDefaultValue = newDefaultValue;
    }

}
