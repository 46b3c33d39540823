package com.rentazo.fa.data.oe.algo.fixatdl.xml.layout;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Java class for DropDownList_t: a drop-down list that takes only its choices.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DropDownList_t", namespace = "http://www.fixprotocol.org/FIXatdl-1-1/Layout")
public class ControlComboBoxNonEditableT extends ControlComboBoxT {
}
