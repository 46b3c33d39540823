package com.rentazo.fa.data.oe.algo.fixatdl.xml.core;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "LocalMktDate_t", namespace = "http://www.fixprotocol.org/FIXatdl-1-1/Core")
public class LocalMktDateT extends ParameterDateTimeT {

    /**
     * JAXB leaves an absent attribute null, so getMinValue and getMaxValue can return null.
     */
    @XmlAttribute
    protected XMLGregorianCalendar minValue; // TODO -- check if can be null pointer, if the 'minValue' attribute is not present in the xml
    @XmlAttribute
    protected XMLGregorianCalendar maxValue; // TODO -- check if can be null pointer, if the 'maxValue' attribute is not present in the xml
    @XmlAttribute
    protected XMLGregorianCalendar constValue; // TODO - should ths be ref'd to DateTime_t or not?

    /**
     * Gets the value of the minValue property.
     * 
     * @return possible object is {@link XMLGregorianCalendar }
     * 
     */
    @Override
    public XMLGregorianCalendar getMinValue() {
        return minValue;
    }

    /**
     * Gets the value of the maxValue property.
     * 
     * @return possible object is {@link XMLGregorianCalendar }
     * 
     */
    @Override
    public XMLGregorianCalendar getMaxValue() {
        return maxValue;
    }

    /**
     * Gets the value of the constValue property.
     * 
     * @return possible object is {@link XMLGregorianCalendar }
     * 
     */
    public XMLGregorianCalendar getConstValue() {
        return constValue;
    }

    /**
     * Exposes constValue as a plain Object so generic parameter code can read it without knowing
     * the calendar type.
     */
    @Override
    public Object getConstantValue() {
        return getConstValue();
    }

    /**
     * This is a date-only type: hasDate is true and hasTime is false, so no time part is formatted
     * or parsed.
     */
    @Override
    public boolean hasDate() {
        return true;
    }

    @Override
    public boolean hasTime() {
        return false;
    }

    /**
     * Eight digits with no separators: a four-digit year, then a two-digit month, then a two-digit
     * day.
     */
    @Override
    public String getFormatString() {
        return "yyyyMMdd"; // TODO - put in a constant and update other dates as well
    }

    @Override
    public void setConstantValue(Object value) {
    }

    @Override
    public Object clone() {
        ParameterT copy = (ParameterT) super.clone();
        return copy;
    }
}
