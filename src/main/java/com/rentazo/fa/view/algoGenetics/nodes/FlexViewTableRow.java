package com.rentazo.fa.view.algoGenetics.nodes;

/**
 * One row of a flex view table: a parameter's name and its default value (the parameter's
 * FlexPropertyData until the user edits it).
 */
public class FlexViewTableRow {

    private final String parameterName;
    private Object defaultValue;

    public FlexViewTableRow(String parameterName, Object defaultValue) {
        this.parameterName = parameterName;
        this.defaultValue = defaultValue;
    }

    public String getParameterName() {
        return parameterName;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(Object defaultValue) {
        this.defaultValue = defaultValue;
    }
}
