/*
 * Holds a validation result plus ask and bid prices with their display strings, mapped to JSON
 * names through Jackson annotations. One constructor takes every value. The other takes only the
 * validation and leaves the prices at zero and the display strings null. toString builds JSON text
 * by hand and treats a zero price as absent.
 */
package com.rentazo.fa.view;

import com.fasterxml.jackson.annotation.JsonProperty;

public class JSONMLSValidationAndPriceObject {

    @JsonProperty("validation")
    public JSONMLSValidationObject validation;

    @JsonProperty("askDisplay")
    public String askDisplay;

    @JsonProperty("ask")
    public double ask;

    @JsonProperty("bidDisplay")
    public String bidDisplay;

    @JsonProperty("bid")
    public double bid;

    public JSONMLSValidationAndPriceObject(JSONMLSValidationObject validation, double ask, String askDisplay, double bid, String bidDisplay) {
        this.validation = validation;
        this.ask = ask;
        this.askDisplay = askDisplay;
        this.bid = bid;
        this.bidDisplay = bidDisplay;
    }

    /**
     * For validation only, the prices are zero and the display strings null, which toString prints
     * as 0.0 and null.
     */
    public JSONMLSValidationAndPriceObject(JSONMLSValidationObject validation) {
        this.validation = validation;
        this.ask = 0;
        this.askDisplay = null;
        this.bid = 0;
        this.bidDisplay = null;
    }

    @Override
    public String toString() {
        // A non-zero price is printed as a quoted string and zero as the bare number 0.0. For
        // example, ask 12.5 becomes "ask":"12.5", while ask 0 becomes "ask":0.0.
        return String.format("{\"validation\":%s,\"ask\":%s,\"askDisplay\":%s,\"bid\":%s,\"bidDisplay\":%s}",
                this.validation != null ? this.validation.toString() : "null",
                this.ask != 0 ? "\"" + this.ask + "\"" : 0.0,
                this.askDisplay != null ? "\"" + this.askDisplay + "\"" : "null",
                this.bid != 0 ? "\"" + this.bid + "\"" : 0.0,
                this.bidDisplay != null ? "\"" + this.bidDisplay + "\"" : "null"
        );
    }


}
