/*
 * Mutable holder for one symbol request. The datafeed ID, exchange and caller data are fixed at
 * construction, while the symbol, error code, error message and status are written by whoever
 * processes the request. UDSSymbolRequestTask is one such writer.
 */
package com.rentazo.fa.view.oe.userspread.services;

import com.rentazo.fa.view.oe.userspread.data.UserSpreadStatus;

public class UDSSymbolRequest {

    private Object optionalData = null;
    private String datafeedID = null;
    private int exchange = 0;
    private String symbol = null;
    private int errorCode = 0;
    private String errorMessage = null;
    private UserSpreadStatus status = null;

    public UDSSymbolRequest(String datafeedID, int exchange, Object optionalData) {
        this.datafeedID = datafeedID;
        this.exchange = exchange;
        this.optionalData = optionalData;
    }

    /**
     * Resets every field, the inputs included, so any getter called afterwards returns null or 0.
     */
    public void dispose() {
        this.optionalData = null;
        this.datafeedID = null;
        this.exchange = 0;
        this.symbol = null;
        this.errorCode = 0;
        this.errorMessage = null;
        this.status = null;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    /**
     * Code and message are set together. UDSSymbolRequestTask stores 0 with null to clear an
     * earlier error.
     */
    public void setError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public UserSpreadStatus getStatus() {
        return status;
    }

    public void setStatus(UserSpreadStatus status) {
        this.status = status;
    }

    public Object getOptionalData() {
        return optionalData;
    }

    public String getDatafeedID() {
        return datafeedID;
    }

    public int getExchange() {
        return exchange;
    }

}
