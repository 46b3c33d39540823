package com.rentazo.fa.data.oe.algo.fixatdl.xml.validation;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * Contains generated Java bindings for presently supported logic operators.
 */
@XmlType(name = "logicOperator_t", namespace = "http://www.fixprotocol.org/FIXatdl-1-1/Validation")
@XmlEnum
public enum LogicOperator
{
    AND, OR, XOR, NOT;

    /**
     * Gets the name of the operator.
     *
     * @return a String
     */
    public String value()
    {
        // The text is the constant name, so XML values must spell a constant name.
        return name();
    }

    /**
     * For the given case insensitive string, returns the corresponding operator.
     *
     * @param v the string to translate
     * @return the enumerated value
     * @throws java.lang.IllegalArgumentException if the string is unknown
     */
    public static LogicOperator fromValue(String v)
    {
        for (LogicOperator item : values())
        {
            String name = item.value();

            // Matching ignores case, so "and" or "And" both give AND. Null never matches.
            if (name.equalsIgnoreCase(v))
            {
                return item;
            }
        }
        // Unknown strings, and null, end here rather than returning null.
        throw new IllegalArgumentException(v);
    }
}
