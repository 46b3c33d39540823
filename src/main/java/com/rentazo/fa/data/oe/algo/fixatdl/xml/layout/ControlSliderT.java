package com.rentazo.fa.data.oe.algo.fixatdl.xml.layout;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Java class for Slider_t: a slider over the list items; initValue is the enum ID selected at
 * first.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Slider_t", namespace = "http://www.fixprotocol.org/FIXatdl-1-1/Layout")
public class ControlSliderT extends ControlT implements HasListItems {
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
        return findListItem(enumID);
    }
}
