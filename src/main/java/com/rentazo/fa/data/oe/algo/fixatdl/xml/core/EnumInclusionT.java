package com.rentazo.fa.data.oe.algo.fixatdl.xml.core;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * Whether a market, region or security type listed for a strategy is included or excluded.
 */
@XmlType(name = "Inclusion_t", namespace = "http://www.fixprotocol.org/FIXatdl-1-1/Core")
@XmlEnum
public enum EnumInclusionT {

    @XmlEnumValue("Include") INCLUDE("Include"), @XmlEnumValue("Exclude") EXCLUDE("Exclude");

    private final String value;

    private EnumInclusionT(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Matching ignores case. An unknown value or null throws IllegalArgumentException.
     */
    public static EnumInclusionT fromValue(String v) {
        for (EnumInclusionT c : EnumInclusionT.values()) {
            if (c.value.equalsIgnoreCase(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }
}
