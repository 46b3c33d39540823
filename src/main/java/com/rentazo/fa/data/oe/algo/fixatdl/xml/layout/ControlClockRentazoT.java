package com.rentazo.fa.data.oe.algo.fixatdl.xml.layout;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * This product's clock: a Clock_t that also offers times relative to now and the close.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RentazoClock_t", namespace = "Rentazo")
public class ControlClockRentazoT extends ControlClockT {
    @Override
    public boolean isRentazoClock() {
        return true;
    }
}
