/*
 * Works as a Jackson bean: each field is read and written only through its getter and setter, and
 * Jackson takes each JSON property name from that pair, so renaming a method renames the property.
 * No constructor is declared, so Jackson creates the object with the implicit no-argument one and
 * then calls the setters.
 */
package com.rentazo.fa.data.html;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * A destination recommendation sent to an html page ("dest-recommend"): the order it is for and
 * the destinations recommended.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public final class DRObjectP72 {
    /**
     * Written as a nested object under Symbol's own settings, and left out entirely while null.
     */
    private Symbol symbol;
    /**
     * Boxed so that an unset value stays null and is left out, not sent as 0; code that unboxes
     * side, size or requestId must check for null first.
     */
    private Integer side;
    private Integer size;
    private String accountName;
    private String oeUserName;
    private String urgency;
    private String destinations;
    private String aggrGroup;
    private Integer requestId;

    public Symbol getSymbol() {
        return symbol;
    }

    public void setSymbol(Symbol symbol) {
        this.symbol = symbol;
    }

    public Integer getSide() {
        return side;
    }

    public void setSide(Integer side) {
        this.side = side;
    }

    public Integer getSize() {
        return size;
    }

    public void setSize(Integer size) {
        this.size = size;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getOeUserName() {
        return oeUserName;
    }

    public void setOeUserName(String oeUserName) {
        this.oeUserName = oeUserName;
    }

    public String getUrgency() {
        return urgency;
    }

    public void setUrgency(String urgency) {
        this.urgency = urgency;
    }

    public String getDestinations() {
        return destinations;
    }

    public void setDestinations(String destinations) {
        this.destinations = destinations;
    }

    public String getAggrGroup() {
        return aggrGroup;
    }

    public void setAggrGroup(String aggrGroup) {
        this.aggrGroup = aggrGroup;
    }

    public Integer getRequestId() {
        return requestId;
    }

    public void setRequestId(Integer requestId) {
        this.requestId = requestId;
    }
}
