package com.rentazo.fa.data.oe.algo.fixatdl.xml.layout;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * A list of check boxes or radio buttons, laid out in its orientation. initValue names the
 * enum IDs checked at first, separated by spaces.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AbstractButtonList_t", namespace = "http://www.fixprotocol.org/FIXatdl-1-1/Layout")
public abstract class ControlAbstractButtonListT extends ControlT implements HasListItems {
    @XmlAttribute
    protected String initValue;

    public String getInitValue() {
        return initValue;
    }

    public void setInitValue(String initValue) {
        this.initValue = initValue;
    }
    @XmlAttribute
    protected EnumOrientationT orientation;

    /**
     * VERTICAL when not given.
     */
    public EnumOrientationT getOrientation() {
        return (orientation == null) ? EnumOrientationT.VERTICAL : orientation;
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
