package com.rentazo.fa.data.oe.algo.fixatdl.xml.core;

import com.fasterxml.jackson.annotation.JsonIgnore;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

/**
 * Java class for EnumPair_t: one value of an enumerated parameter, its id (enumID) and the value
 * sent on the wire. The display name is not part of the XML; the strategy fills it from the
 * control's list item.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "EnumPair_t", namespace = "http://www.fixprotocol.org/FIXatdl-1-1/Core", propOrder = {"description"})
public class EnumItemT implements Cloneable {
    @XmlElement(name = "Description", namespace = "http://www.fixprotocol.org/FIXatdl-1-1/Core")
    protected String description;
    @XmlAttribute(required = true)
    protected String enumID;
    @XmlAttribute(required = true)
    protected String wireValue;
    @XmlTransient
    @JsonIgnore
    private String displayName = null;

    public String getDescription() {
        return description;
    }

    public String getEnumID() {
        return enumID;
    }

    public String getWireValue() {
        return wireValue;
    }

    /**
     * The name shown for the value, or the enum ID when none was set.
     */
    public String getDisplayName() {
        return (displayName != null) ? displayName : enumID;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEnumID(String enumID) {
        this.enumID = enumID;
    }

    public void setWireValue(String wireValue) {
        this.wireValue = wireValue;
    }

    @Override
    public Object clone() {
        EnumItemT copy = null;
        try {
            copy = (EnumItemT) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return copy;
    }

    @Override
    public String toString() {
        return getDisplayName();
    }
}
