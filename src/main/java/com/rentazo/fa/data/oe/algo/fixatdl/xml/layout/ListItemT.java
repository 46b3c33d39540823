package com.rentazo.fa.data.oe.algo.fixatdl.xml.layout;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Java class for ListItem_t: one choice of a list control, the enum ID of the parameter value it
 * stands for and the text shown for it (uiRep).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ListItem_t", namespace = "http://www.fixprotocol.org/FIXatdl-1-1/Layout")
public class ListItemT implements Cloneable {
    @XmlAttribute(required = true)
    protected String enumID;
    @XmlAttribute
    protected String uiRep;

    public String getEnumID() {
        return enumID;
    }

    /**
     * The text shown, or the enum ID when the item has none.
     */
    public String getUiRep() {
        return (uiRep != null) ? uiRep : enumID;
    }

    public void setEnumID(String enumID) {
        this.enumID = enumID;
    }

    public void setUiRep(String uiRep) {
        this.uiRep = uiRep;
    }

    @Override
    public Object clone() {
        ListItemT copy = null;
        try {
            copy = (ListItemT) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return copy;
    }

    /**
     * Combo boxes show items by this text.
     */
    @Override
    public String toString() {
        return getUiRep();
    }
}
