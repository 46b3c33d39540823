package com.rentazo.fa.data.oe.algo.fixatdl.xml.rentazo;

import com.rentazo.fa.data.oe.algo.fixatdl.FXAlgoUtil;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Options delta-hedge settings of a strategy. Each *ParameterRef names the strategy parameter
 * that holds the value: whether to hedge (boolean), whether the hedge is a short sale (boolean),
 * the short locate (string) and the hedge size as a fraction of the delta. orderType is the FIX
 * OrdType of the hedge order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RentazoOptionsHedge_t", namespace = "Rentazo")
public class NOptionsHedgeT implements Cloneable {
    @XmlAttribute
    protected String isHedgeParameterRef;
    @XmlAttribute
    protected String isShortParameterRef;
    @XmlAttribute
    protected String shortLocateParameterRef;
    @XmlAttribute
    protected String hedgeSizePercentParameterRef;
    @XmlAttribute
    protected String orderType;

    public String getIsHedgeParameterRef() {
        return isHedgeParameterRef;
    }

    public void setIsHedgeParameterRef(String ref) {
        this.isHedgeParameterRef = ref;
    }

    public String getIsShortParameterRef() {
        return isShortParameterRef;
    }

    public void setIsShortParameterRef(String ref) {
        this.isShortParameterRef = ref;
    }

    public String getShortLocateParameterRef() {
        return shortLocateParameterRef;
    }

    public void setShortLocateParameterRef(String ref) {
        this.shortLocateParameterRef = ref;
    }

    public String getHedgeSizePercentParameterRef() {
        return hedgeSizePercentParameterRef;
    }

    public void setHedgeSizePercentParameterRef(String ref) {
        this.hedgeSizePercentParameterRef = ref;
    }

    /**
     * The FIX OrdType value as written in the definition.
     */
    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    /**
     * The hedge order type as an order-entry code, or null when none is given or the FIX value is
     * unknown.
     */
    public Integer getOrderTypeOEValue() {
        return FXAlgoUtil.mapOrderTypeFixToOe(orderType);
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            // cannot happen: this class is Cloneable
            NOptionsHedgeT copy = new NOptionsHedgeT();
            copy.isHedgeParameterRef = isHedgeParameterRef;
            copy.isShortParameterRef = isShortParameterRef;
            copy.shortLocateParameterRef = shortLocateParameterRef;
            copy.hedgeSizePercentParameterRef = hedgeSizePercentParameterRef;
            copy.orderType = orderType;
            return copy;
        }
    }
}
