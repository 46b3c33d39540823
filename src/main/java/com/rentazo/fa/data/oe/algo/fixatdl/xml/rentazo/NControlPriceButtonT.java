package com.rentazo.fa.data.oe.algo.fixatdl.xml.rentazo;

import com.rentazo.fa.data.oe.algo.fixatdl.xml.layout.ControlT;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * This product's price button control: a button showing a live price of the order's symbol
 * (priceType "Last", "Bid" or "Ask", optionally prefixed "Underlier." for the underlier's price).
 * Clicking it puts the price into the control named by actionControlRef. text, when given,
 * replaces the default caption.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RentazoPriceButton_t", namespace = "Rentazo")
public class NControlPriceButtonT extends ControlT {
    @XmlAttribute
    protected String priceType;
    @XmlAttribute
    protected String text;
    @XmlAttribute
    protected String actionControlRef;

    public String getPriceType() {
        return priceType;
    }

    public void setPriceType(String priceType) {
        this.priceType = priceType;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * The ID of the control that receives the price when the button is clicked.
     */
    public String getActionControlRef() {
        return actionControlRef;
    }

    public void setActionControlRef(String actionControlRef) {
        this.actionControlRef = actionControlRef;
    }
}
