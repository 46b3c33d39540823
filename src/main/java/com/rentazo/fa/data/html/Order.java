/*
 * Carries an order between the html pages and this code as a Jackson bean: Jackson maps each
 * property through its getter and setter, whose names set the JSON keys, and reads through the
 * implicit no-argument constructor. The symbol is not part of it; PayloadOrder sends the two side
 * by side.
 */
package com.rentazo.fa.data.html;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * An order as the html pages send and receive it; every value is text. Jackson leaves null fields
 * out when writing and ignores unknown properties when reading.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public final class Order {
    /**
     * Nothing here parses or checks a value, so an orderSize of "100" and one of "abc" are both
     * held as given, and side or tif keep whatever spelling the page sent.
     */
    private String side;
    private String orderSize;
    private String tif;
    private String account;
    private String orderType;
    private String priceMode;
    private String priceOffset;
    private String priceType;
    private String priceOperator;
    private String dest;
    private String bkrStrat;
    private String params;
    private String posOption;
    private String posUnderlier;
    private String urgency;
    /**
     * A null field is dropped from the written JSON and reads back as null, but an empty string is
     * written as "" and reads back empty, so the two stay apart across a round trip.
     */
    private String refId;

    public String getSide() {
        return side;
    }

    public void setSide(String side) {
        this.side = side;
    }

    public String getOrderSize() {
        return orderSize;
    }

    public void setOrderSize(String orderSize) {
        this.orderSize = orderSize;
    }

    public String getTif() {
        return tif;
    }

    public void setTif(String tif) {
        this.tif = tif;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public String getPriceMode() {
        return priceMode;
    }

    public void setPriceMode(String priceMode) {
        this.priceMode = priceMode;
    }

    public String getPriceOffset() {
        return priceOffset;
    }

    public void setPriceOffset(String priceOffset) {
        this.priceOffset = priceOffset;
    }

    public String getPriceType() {
        return priceType;
    }

    public void setPriceType(String priceType) {
        this.priceType = priceType;
    }

    public String getPriceOperator() {
        return priceOperator;
    }

    public void setPriceOperator(String priceOperator) {
        this.priceOperator = priceOperator;
    }

    public String getDest() {
        return dest;
    }

    public void setDest(String dest) {
        this.dest = dest;
    }

    public String getBkrStrat() {
        return bkrStrat;
    }

    public void setBkrStrat(String bkrStrat) {
        this.bkrStrat = bkrStrat;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public String getPosOption() {
        return posOption;
    }

    public void setPosOption(String posOption) {
        this.posOption = posOption;
    }

    public String getPosUnderlier() {
        return posUnderlier;
    }

    public void setPosUnderlier(String posUnderlier) {
        this.posUnderlier = posUnderlier;
    }

    public String getUrgency() {
        return urgency;
    }

    public void setUrgency(String urgency) {
        this.urgency = urgency;
    }

    public String getRefId() {
        return refId;
    }

    /**
     * Each setter stores its argument as given, without trimming, so a value padded with spaces is
     * written back out padded.
     */
    public void setRefId(String refId) {
        this.refId = refId;
    }
}
