package com.rentazo.fa.data.hazy;

import java.util.Date;
import java.util.HashMap;

/**
 * One hazy (indication of interest) entry read from its order entry field: the symbol and side,
 * the source and time, its status and id, the account it is for, whether it adds or removes an
 * entry, the symbol in the user's preferred symbology and the symbol's alternate ids.
 */
public class HazyParsedData {

    private final String symbol;
    private final String side;
    private final String source;
    private final Date time;
    private final String status;
    private final String id;
    private final String account;
    private final String action;
    private final String preferredSymbol;
    private final HashMap<String, String> altColumnList;

    public HazyParsedData(String symbol, String side, String source, Date time, String status, String id, String account,
            String action, String preferredSymbol, HashMap<String, String> altColumnList) {
        this.symbol = symbol;
        this.side = side;
        this.source = source;
        this.time = time;
        this.status = status;
        this.id = id;
        this.account = account;
        this.action = action;
        this.preferredSymbol = preferredSymbol;
        this.altColumnList = altColumnList;
    }

    public String getSymbol() {
        return symbol;
    }

    public String getSide() {
        return side;
    }

    public String getSource() {
        return source;
    }

    public Date getTime() {
        return time;
    }

    public String getStatus() {
        return status;
    }

    public String getId() {
        return id;
    }

    public String getAccount() {
        return account;
    }

    /**
     * @return "A..." for an entry added, anything else for one removed
     */
    public String getAction() {
        return action;
    }

    /**
     * @return the symbol in the user's preferred symbology, the symbol itself when there is none
     */
    public String getPreferredSymbol() {
        return preferredSymbol == null ? symbol : preferredSymbol;
    }

    /**
     * @return the symbol's alternate ids, by symbology
     */
    public HashMap<String, String> getAltColumnList() {
        return altColumnList;
    }
}
