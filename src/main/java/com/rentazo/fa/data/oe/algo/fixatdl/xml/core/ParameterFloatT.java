package com.rentazo.fa.data.oe.algo.fixatdl.xml.core;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Java class for Float_t: a decimal parameter without a more specific meaning.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Float_t", namespace = "http://www.fixprotocol.org/FIXatdl-1-1/Core")
public class ParameterFloatT extends ParameterDecimalT {
}
