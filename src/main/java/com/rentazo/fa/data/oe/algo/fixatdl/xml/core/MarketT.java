/*
 * Holds one entry of a FIXatdl market list: a MIC code and whether that market is included or
 * excluded. setValues writes both at once, and clone makes a field-by-field copy.
 */
package com.rentazo.fa.data.oe.algo.fixatdl.xml.core;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Market_t", namespace = "http://www.fixprotocol.org/FIXatdl-1-1/Core")
public class MarketT implements Cloneable {

    @XmlAttribute(name = "MICCode", required = true)
    protected String micCode;

    @XmlAttribute(required = true)
    protected EnumInclusionT inclusion;

    /**
     * Gets the value of the micCode property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getMICCode() {
        return micCode;
    }

    /**
     * With no inclusion set, a market counts as neither included nor excluded.
     */
    public boolean isIncluded() {
        return inclusion != null && inclusion == EnumInclusionT.INCLUDE;
    }

    public boolean isExcluded() {
        return inclusion != null && inclusion == EnumInclusionT.EXCLUDE;
    }

    public void setValues(String mic, boolean isIncluded) {
        this.micCode = mic;
        if (isIncluded) {
            inclusion = EnumInclusionT.INCLUDE;
        } else {
            inclusion = EnumInclusionT.EXCLUDE;
        }
    }

    /**
     * The copy shares the code string and the enum constant, both of which are immutable.
     */
    @Override
    public Object clone() {
        MarketT copy = null;
        try {
            copy = (MarketT) super.clone();
        } catch (CloneNotSupportedException e) {
            // should never occur
            e.printStackTrace();
        }
        return copy;
    }
}
