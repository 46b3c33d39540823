/*
 * Keeps one shared OptionConflictResult per underlier in a static map, keyed by the issuer (or the
 * preferred symbol when there is no issuer) joined to the exchange number by '|'. getResult
 * creates an entry with count 0 on first request and leaves the count unchanged, while incCount
 * and decCount maintain it. removeResult decrements the count and drops the entry once it reaches
 * zero or below. Each entry holds the chosen OptionConflictData and an untyped dialog object.
 */
package com.rentazo.fa.data.oc;

import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;

import java.util.HashMap;

public class OptionConflictResult {
    // count, result holder, dialog holder
    private static HashMap<String, OptionConflictResult> hashMap = new HashMap<String, OptionConflictResult>();

    /**
     * Underliers that yield the same issuer|exchange key share one result object.
     */
    public static OptionConflictResult getResult(SymbolData underlierSymbolData) {
        String issuerAndExchange = getIssuerAndExchange(underlierSymbolData);
        OptionConflictResult result = hashMap.get(issuerAndExchange);
        if (result == null) {
            result = new OptionConflictResult(underlierSymbolData);
            hashMap.put(issuerAndExchange, result);
        }
        return result;
    }

    public static void removeResult(SymbolData underlierSymbolData) {
        String issuerAndExchange = getIssuerAndExchange(underlierSymbolData);
        OptionConflictResult result = hashMap.get(issuerAndExchange);
        if (result != null) {
            result.decCount();
            // removeResult for a key with no entry does nothing.
            if (result.getCount() <= 0) {
                // remove it.
                hashMap.remove(issuerAndExchange);
            }
        }

    }

    private int count = 0;
    private OptionConflictData result = null;
    private Object dialog = null;
    private final String issuerAndExchange;

    private OptionConflictResult(SymbolData underlierSymbolData) {
        this.issuerAndExchange = getIssuerAndExchange(underlierSymbolData);
    }


    public void incCount() {
        count++;
    }

    public void decCount() {
        count--;
    }

    public int getCount() {
        return count;
    }

    public OptionConflictData getResult() {
        return result;
    }

    public void setResult(OptionConflictData result) {
        this.result = result;
    }

    public Object getDialog() {
        return dialog;
    }

    public void setDialog(Object dialog) {
        this.dialog = dialog;
    }

    public String getIssuerAndExchange() {
        return issuerAndExchange;
    }


    public int hashCode() {
        return issuerAndExchange.hashCode();
    }


    public String toString() {
        return issuerAndExchange + "=" + (result != null ? result.toSaveString() : "null");
    }

    /**
     * For example, an underlier with no issuer attribute, preferred symbol ABC and exchange 5 maps
     * to ABC|5.
     */
    private static String getIssuerAndExchange(SymbolData underlierSymbolData) {
        final SymbolAttributeData issuer = underlierSymbolData.getAttribute(1589);
        // fall back to the symbol when there is no issuer
        return issuer != null ? issuer.toString() + '|' + underlierSymbolData.getExchangeInt() :
                underlierSymbolData.getPreferredSymbolString() + '|' + underlierSymbolData.getExchangeInt();
    }
}
