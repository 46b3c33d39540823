package com.rentazo.fa.data.oe.algo.fixatdl.xml.layout;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * A check box or radio button. While checked the parameter takes checkedEnumRef, while unchecked
 * uncheckedEnumRef; without enum refs it is true or false. Radio buttons of one radioGroup
 * exclude each other.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AbstractButton_t", namespace = "http://www.fixprotocol.org/FIXatdl-1-1/Layout")
public abstract class ControlAbstractButtonT extends ControlT {
    @XmlAttribute
    protected Boolean initValue;
    @XmlAttribute
    protected String checkedEnumRef;
    @XmlAttribute
    protected String uncheckedEnumRef;
    @XmlAttribute
    protected String radioGroup;

    public Boolean getInitValue() {
        return initValue;
    }

    public String getCheckedEnumRef() {
        return checkedEnumRef;
    }

    public String getUncheckedEnumRef() {
        return uncheckedEnumRef;
    }

    public String getRadioGroup() {
        return radioGroup;
    }
}
