/*
 * Describes one instrument as independent text fields that Jackson maps by getter and setter name,
 * and builds through the implicit no-argument constructor when reading. PayloadOrder,
 * PayloadTarget, PayloadSymbol and DRObjectP72 all embed it, so adding, renaming or removing a
 * property here changes every one of those messages at once.
 */
package com.rentazo.fa.data.html;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * A symbol as the html pages send and receive it. Jackson leaves null fields out when writing and
 * ignores unknown properties when reading.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public final class Symbol {
    private String type;
    private String symbology;
    private String name;
    /**
     * exchange, exchangeCode and exchangeMIC are separate strings that nothing here ties together,
     * so a sender may fill any subset and they need not agree.
     */
    private String exchange;
    private String exchangeCode;
    private String exchangeMIC;
    /**
     * ticker, bloomberg, ric and sedol are likewise kept side by side, with no check that they
     * name the same instrument; one left unset stays null and is left out of the JSON.
     */
    private String ticker;
    private String bloomberg;
    private String ric;
    private String sedol;
    private String prefSymbology;
    private String prefSymbologySymbol;
    private String subscribedSymbolString;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSymbology() {
        return symbology;
    }

    public void setSymbology(String symbology) {
        this.symbology = symbology;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getExchange() {
        return exchange;
    }

    public void setExchange(String exchange) {
        this.exchange = exchange;
    }

    public String getExchangeCode() {
        return exchangeCode;
    }

    public void setExchangeCode(String exchangeCode) {
        this.exchangeCode = exchangeCode;
    }

    /**
     * Jackson's default naming lowercases only the leading capital of the name after "get", so
     * this property's JSON key is "exchangeMIC".
     */
    public String getExchangeMIC() {
        return exchangeMIC;
    }

    public void setExchangeMIC(String exchangeMIC) {
        this.exchangeMIC = exchangeMIC;
    }

    public String getTicker() {
        return ticker;
    }

    public void setTicker(String ticker) {
        this.ticker = ticker;
    }

    public String getBloomberg() {
        return bloomberg;
    }

    public void setBloomberg(String bloomberg) {
        this.bloomberg = bloomberg;
    }

    public String getRic() {
        return ric;
    }

    public void setRic(String ric) {
        this.ric = ric;
    }

    public String getSedol() {
        return sedol;
    }

    public void setSedol(String sedol) {
        this.sedol = sedol;
    }

    public String getPrefSymbology() {
        return prefSymbology;
    }

    public void setPrefSymbology(String prefSymbology) {
        this.prefSymbology = prefSymbology;
    }

    public String getPrefSymbologySymbol() {
        return prefSymbologySymbol;
    }

    public void setPrefSymbologySymbol(String prefSymbologySymbol) {
        this.prefSymbologySymbol = prefSymbologySymbol;
    }

    public String getSubscribedSymbolString() {
        return subscribedSymbolString;
    }

    public void setSubscribedSymbolString(String subscribedSymbolString) {
        this.subscribedSymbolString = subscribedSymbolString;
    }
}
