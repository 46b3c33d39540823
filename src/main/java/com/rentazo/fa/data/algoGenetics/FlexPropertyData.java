package com.rentazo.fa.data.algoGenetics;

import java.util.Vector;

/**
 * One parameter of a flex (bespoke) algorithm as edited in the flex tables: its value, how it is
 * edited (0 check box, 1 text, 2 list of choices, 3 time), whether the order ticket shows it,
 * and, for a parameter that depends on another, the parent parameter id and the parent values
 * that enable it.
 */
public class FlexPropertyData {

    static final int BOOLEAN_TYPE = 0;
    static final int STRING_TYPE = 1;

    private int dataType = STRING_TYPE;
    private Object data = "";
    private Vector<String> dataVector = new Vector<String>();
    private boolean display = true;
    private String paramName;
    private int paramID = -1;
    private int parentParamID = -1;
    private Vector<String> parentConditionVector;

    public FlexPropertyData() {
    }

    /**
     * @param dataType how the value is edited
     * @param data the value
     * @param dataVector the choices of a list parameter
     */
    public FlexPropertyData(int dataType, Object data, Vector<String> dataVector) {
        this.dataType = dataType;
        this.data = data;
        if (dataVector != null) {
            this.dataVector = dataVector;
        }
    }

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    /**
     * @return the value: a Boolean or the text "true"/"false" for check boxes, otherwise text
     */
    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setData(boolean data) {
        this.data = Boolean.valueOf(data);
    }

    /**
     * @return the choices of a list parameter
     */
    public Vector<String> getDataVector() {
        return dataVector;
    }

    /**
     * @return whether the order ticket shows the parameter
     */
    public boolean isDisplay() {
        return display;
    }

    public void setDisplay(boolean display) {
        this.display = display;
    }

    public String getParamName() {
        return paramName;
    }

    public void setParamName(String paramName) {
        this.paramName = paramName;
    }

    /**
     * @return the ex-destination tag id of the parameter
     */
    public int getParamID() {
        return paramID;
    }

    public void setParamID(int paramID) {
        this.paramID = paramID;
    }

    /**
     * @return the id of the parameter this one depends on, or -1
     */
    public int getParentParamID() {
        return parentParamID;
    }

    public void setParentParamID(int parentParamID) {
        this.parentParamID = parentParamID;
    }

    /**
     * @return the parent values for which this parameter is enabled, or null
     */
    public Vector<String> getParentConditionVector() {
        return parentConditionVector;
    }

    public void setParentConditionVector(Vector<String> parentConditionVector) {
        this.parentConditionVector = parentConditionVector;
    }

    /**
     * The value as shown in the tables.
     */
    @Override
    public String toString() {
        return data == null ? "" : data.toString();
    }
}
