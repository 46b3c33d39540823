/*
 * Binds the schema's Border_t values to two constants. JAXB maps the attribute text "None" or
 * "Line" through the XmlEnumValue names, while value() and fromValue convert by hand for other
 * callers.
 */
package com.rentazo.fa.data.oe.algo.fixatdl.xml.layout;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * The border drawn around a strategy panel.
 */
@XmlType(name = "Border_t", namespace = "http://www.fixprotocol.org/FIXatdl-1-1/Layout")
@XmlEnum
public enum EnumBorderTypeT {

    @XmlEnumValue("None") NONE("None"), @XmlEnumValue("Line") LINE("Line");

    private final String value;

    private EnumBorderTypeT(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    public boolean isLineBorder() {
        return this == LINE;
    }

    /**
     * Matching ignores case. An unknown value or null throws IllegalArgumentException.
     */
    public static EnumBorderTypeT fromValue(String v) {
        for (EnumBorderTypeT c : EnumBorderTypeT.values()) {
            // Compares against the stored text, not the constant name, so "line", "Line" and
            // "LINE" all give LINE.
            if (c.value.equalsIgnoreCase(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }
}
