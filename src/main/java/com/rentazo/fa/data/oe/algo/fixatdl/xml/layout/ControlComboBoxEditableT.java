package com.rentazo.fa.data.oe.algo.fixatdl.xml.layout;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Java class for EditableDropDownList_t: a drop-down list that also takes typed text.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "EditableDropDownList_t", namespace = "http://www.fixprotocol.org/FIXatdl-1-1/Layout")
public class ControlComboBoxEditableT extends ControlComboBoxT {
}
