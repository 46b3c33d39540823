package com.rentazo.api.blockprint;

/**
 * One block print: a large trade of a symbol, with the symbol's identifiers, the trade's price
 * and size, the time it was printed and the market center it traded on.
 */
public class BlockPrintRecord {
    private final String subscribedSymbolString;
    private final String symbol;
    private final String issuer;
    private final String instType;
    private final String description;
    private final String bloomberg;
    private final String ric;
    private final double price;
    private final long size;
    private final int timeStamp;
    private final int priceBase;
    private final String center;

    /**
     * @param subscribedSymbolString the string the symbol is subscribed with
     * @param symbol the symbol's ticker
     * @param issuer the issuer of the instrument
     * @param instType the instrument type
     * @param description the instrument's description
     * @param bloomberg the symbol's Bloomberg identifier
     * @param ric the symbol's RIC
     * @param price the traded price
     * @param size the traded size
     * @param timeStamp the time of the print, in seconds since 1970
     * @param priceBase the display price base of the symbol
     * @param center the name the market center of the print is shown with
     */
    public BlockPrintRecord(String subscribedSymbolString, String symbol, String issuer, String instType,
            String description, String bloomberg, String ric, double price, long size, int timeStamp, int priceBase,
            String center) {
        this.subscribedSymbolString = subscribedSymbolString;
        this.symbol = symbol;
        this.issuer = issuer;
        this.instType = instType;
        this.description = description;
        this.bloomberg = bloomberg;
        this.ric = ric;
        this.price = price;
        this.size = size;
        this.timeStamp = timeStamp;
        this.priceBase = priceBase;
        this.center = center;
    }

    public String getSubscribedSymbolString() {
        return subscribedSymbolString;
    }

    public String getSymbol() {
        return symbol;
    }

    public String getIssuer() {
        return issuer;
    }

    public String getInstType() {
        return instType;
    }

    public String getDescription() {
        return description;
    }

    public String getBLOOMBERG() {
        return bloomberg;
    }

    public String getRIC() {
        return ric;
    }

    public double getPrice() {
        return price;
    }

    public long getSize() {
        return size;
    }

    public int getTimeStamp() {
        return timeStamp;
    }

    public int getPriceBase() {
        return priceBase;
    }

    public String getCenter() {
        return center;
    }
}
