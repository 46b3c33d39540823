/*
 * Names the two kinds of server domain and maps each to a lower-case plural phrase for display;
 * any other value also falls back to the order-entry phrase.
 */
package com.rentazo.connection;

public enum ServerDomainType {
    MARKET_DATA,
    ORDER_ENTRY;

    public String getDisplayString() {
        String returnString;
        switch (this) {
            case MARKET_DATA:
                returnString = "market data servers";
                break;
            case ORDER_ENTRY:
            default:
                returnString = "order entry servers";
                break;
        }
        return returnString;
    }
}
