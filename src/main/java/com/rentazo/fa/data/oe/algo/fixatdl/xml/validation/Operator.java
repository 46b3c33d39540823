package com.rentazo.fa.data.oe.algo.fixatdl.xml.validation;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * Contains generated java bindings for abbreviated names for comparison operations.
 */
@XmlType(name = "operator_t", namespace = "http://www.fixprotocol.org/FIXatdl-1-1/Validation")
@XmlEnum
public enum Operator
{
    EX, NX, EQ, NE, LE, LT, GE, GT;

    /**
     * Gets the name of the operator.
     *
     * @return a String
     */
    public String value()
    {
        // The text is the constant name, so XML values must spell one of these abbreviations.
        return name();
    }

    /**
     * For the given case insensitive string, returns the corresponding operator.
     *
     * @param v the string to translate
     * @return the enumerated value
     * @throws java.lang.IllegalArgumentException if the string is unknown
     */
    public static Operator fromValue(String v)
    {
        for (Operator item : values())
        {
            String name = item.value();

            // Matching ignores case, so "ge" or "Ge" both give GE. Null never matches.
            if (name.equalsIgnoreCase(v))
            {
                return item;
            }
        }
        // Unknown strings, and null, end here rather than returning null.
        throw new IllegalArgumentException(v);
    }
}
