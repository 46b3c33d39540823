package com.rentazo.fa.data.oe.algo.fixatdl.xml.layout;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Java class for MultiSelectList_t.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MultiSelectList_t", namespace = "http://www.fixprotocol.org/FIXatdl-1-1/Layout")
public class ControlListMultiSelectT extends ControlListT {
}
