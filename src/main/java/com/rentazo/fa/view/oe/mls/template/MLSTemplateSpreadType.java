/*
 * Holds a spread type name that is fixed at construction, together with a group name that starts
 * as null and can be changed later through its setter.
 */
package com.rentazo.fa.view.oe.mls.template;

/**
 * Class that represents a particular spread type
 */
public class MLSTemplateSpreadType {

    private String groupName;
    private final String spreadTypeName;

    public MLSTemplateSpreadType(final String spreadType) {
        this.spreadTypeName = spreadType;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getSpreadTypeName() {
        return spreadTypeName;
    }

}
