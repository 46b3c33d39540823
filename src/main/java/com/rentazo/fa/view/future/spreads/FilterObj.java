/*
 * Mutable holder for one filter's settings: an issuer short string, an exchange number, a starting
 * contract id, a filter type, a quarterlies flag and two string lists. The strings default to
 * empty and the exchange to 0. Both lists stay null until their setters are called.
 */
package com.rentazo.fa.view.future.spreads;

import java.util.List;

public class FilterObj {

    private String issuer_short = "";
    private int exchange = 0;
    private String startContractID = "";
    private String filterType = "";
    /**
     * Setters store the caller's list reference, so later changes made through either reference
     * are seen by both.
     */
    private List<String> filterList;
    private List<String> expiryFalsefilterList;
    private boolean quarterllies = false;

    public List<String> getFilterList() {
        return filterList;
    }

    public void setFilterList(List<String> filterList) {
        this.filterList = filterList;
    }

    public List<String> getExpiryFalsefilterList() {
        return expiryFalsefilterList;
    }

    public void setExpiryFalsefilterList(List<String> expiryFalsefilterList) {
        this.expiryFalsefilterList = expiryFalsefilterList;
    }

    public String getFilterType() {
        return filterType;
    }

    public void setFilterType(String filterType) {
        this.filterType = filterType;
    }

    public boolean isQuarterllies() {
        return quarterllies;
    }

    public void setQuarterllies(boolean quarterllies) {
        this.quarterllies = quarterllies;
    }

    public String getIssuer_short() {
        return issuer_short;
    }

    public void setIssuer_short(String issuer_short) {
        this.issuer_short = issuer_short;
    }

    public int getExchange() {
        return exchange;
    }

    public void setExchange(int exchange) {
        this.exchange = exchange;
    }

    public String getStartContractID() {
        return startContractID;
    }

    public void setStartContractID(String startContractID) {
        this.startContractID = startContractID;
    }

    /**
     * The two lists are left out of the text. A fresh object prints issuer_short=, exchange=0,
     * startContractID=, filterType, quarterllies=false.
     */
    public String toString() {
        return "issuer_short=" + issuer_short + ", exchange=" + exchange + ", startContractID=" + startContractID + ", filterType" + filterType + ", quarterllies=" + quarterllies;
    }
}
