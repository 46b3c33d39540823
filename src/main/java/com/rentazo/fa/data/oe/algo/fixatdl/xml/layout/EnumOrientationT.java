package com.rentazo.fa.data.oe.algo.fixatdl.xml.layout;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * Whether a panel or button list lays its contents out side by side or one above the other.
 */
@XmlType(name = "Orientation_t", namespace = "http://www.fixprotocol.org/FIXatdl-1-1/Layout")
@XmlEnum
public enum EnumOrientationT {

    @XmlEnumValue("HORIZONTAL") HORIZONTAL("HORIZONTAL"), @XmlEnumValue("VERTICAL") VERTICAL("VERTICAL");

    private final String value;

    private EnumOrientationT(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    public boolean isHorizontal() {
        return this == HORIZONTAL;
    }

    public boolean isVertical() {
        return this == VERTICAL;
    }

    /**
     * Matching ignores case. An unknown value or null throws IllegalArgumentException.
     */
    public static EnumOrientationT fromValue(String v) {
        for (EnumOrientationT c : EnumOrientationT.values()) {
            if (c.value.equalsIgnoreCase(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }
}
