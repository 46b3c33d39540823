/*
 * Maps List_t by field access, adding the raw initValue text to ControlT and exposing the
 * inherited ListItem children through HasListItems.
 */
package com.rentazo.fa.data.oe.algo.fixatdl.xml.layout;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * A list box of choices; initValue names the enum IDs selected at first, separated by spaces.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "List_t", namespace = "http://www.fixprotocol.org/FIXatdl-1-1/Layout")
public abstract class ControlListT extends ControlT implements HasListItems {
    @XmlAttribute
    protected String initValue;

    public String getInitValue() {
        return initValue;
    }

    public void setInitValue(String initValue) {
        this.initValue = initValue;
    }

    @Override
    public List<ListItemT> getListItems() {
        return listItems;
    }

    @Override
    public ListItemT getListItem(String enumID) {
        // ControlT.findListItem scans in order; the first item with an equal enum ID wins, and a
        // null ID or no match gives null.
        return findListItem(enumID);
    }
}
