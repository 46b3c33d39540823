/*
 * JAXB enum for the FIXatdl Use_t type, whose XML values are required and optional. fromValue
 * ignores case, so Required maps to REQUIRED; any other string, null included, throws
 * IllegalArgumentException.
 */
package com.rentazo.fa.data.oe.algo.fixatdl.xml.core;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "Use_t", namespace = "http://www.fixprotocol.org/FIXatdl-1-1/Core")
@XmlEnum
public enum EnumUseT {

    @XmlEnumValue("required") REQUIRED("required"), @XmlEnumValue("optional") OPTIONAL("optional");

    private final String value;

    private EnumUseT(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    public static EnumUseT fromValue(String v) {
        for (EnumUseT c : EnumUseT.values()) {
            if (c.value.equalsIgnoreCase(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
