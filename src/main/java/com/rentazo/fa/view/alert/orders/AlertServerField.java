/*
 * Holds one server field's group name, field name and a type object; AlertServerFieldTree uses the
 * two names to place the field in the tree.
 */
package com.rentazo.fa.view.alert.orders;

public class AlertServerField {
    private String groupName;
    private String fieldName;
    private Object fieldType;

    public AlertServerField(String groupName, String fieldName, Object fieldType) {
        this.groupName = groupName;
        this.fieldName = fieldName;
        this.fieldType = fieldType;
    }

    public String getGroupName() {
        return this.groupName;
    }

    public String getFieldName() {
        return this.fieldName;
    }

    public Object getFieldType() {
        return this.fieldType;
    }
}
