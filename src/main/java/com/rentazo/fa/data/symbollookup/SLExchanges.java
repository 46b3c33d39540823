/*
 * Builds, for one user, lookup tables of the exchanges symbol lookup can use: id to ExchangeCode,
 * region membership, and entitled versus not-entitled ids. The constructor fills everything once
 * from the static exchange list and the user's entitlement list. After that, callers query the
 * tables by integer exchange id. addMissingSymbolLookupExchange can add entries later, but only to
 * the id map and region sets.
 */
package com.rentazo.fa.data.symbollookup;

import com.rentazo.fa.data.user.UserEntitlements;
import com.rentazo.util.ExchangeCode;
import com.rentazo.util.StringOut;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class SLExchanges {

    private final HashMap<Integer, ExchangeCode> exchangeMap = new HashMap<>();

    /**
     * After construction these two sets share no id, and together they cover every key of
     * exchangeMap.
     */
    private final HashSet<Integer> entitledExchangeIDs = new HashSet<>();
    private final HashSet<Integer> notEntitledExchangeIDs = new HashSet<>();

    private final HashSet<Integer> americasExchangeIDs = new HashSet<>();
    private final HashSet<Integer> emeaExchangeIDs = new HashSet<>();
    private final HashSet<Integer> apacExchangeIDs = new HashSet<>();

    private final UserEntitlements userEntitlements;

    public SLExchanges(UserEntitlements userEntitlements) {
        this.userEntitlements = userEntitlements;
        initExchangeLists();
    }

    public ExchangeCode getExchangeCode(int exchangeId) {
        return exchangeMap.get(exchangeId);
    }

    public boolean isAmericasExchange(int exchangeId) {
        return americasExchangeIDs.contains(exchangeId);
    }

    public boolean isEmeaExchange(int exchangeId) {
        return emeaExchangeIDs.contains(exchangeId);
    }

    public boolean isApacExchange(int exchangeId) {
        return apacExchangeIDs.contains(exchangeId);
    }

    public boolean isEntitledExchange(int exchangeId) {
        return entitledExchangeIDs.contains(exchangeId);
    }

    /**
     * Both getters return the live sets, so changes a caller makes alter this object.
     */
    public HashSet<Integer> getEntitledExchanges() {
        return entitledExchangeIDs;
    }

    public HashSet<Integer> getNotEntitledExchanges() {
        return notEntitledExchangeIDs;
    }

    private void initExchangeLists() {
        // Setup all exchanges that can be used by SymbolLookup
        ExchangeCode[] allExchanges = ExchangeCode.symbolLookupExchanges;
        for(ExchangeCode exchange : allExchanges) {
            addExchangePrivate(exchange);
        }

        // Each element must be an Integer exchange id, or the cast below throws
        // ClassCastException. Ids that findExchangeCode cannot resolve are skipped.
        List<?> entitledExchanges = (List<?>) userEntitlements.getMDEntitlement(14);
        for(Object entitledExchange : entitledExchanges){
            ExchangeCode exCode = ExchangeCode.findExchangeCode((Integer)entitledExchange);
            if(exCode != null){
                // An entitled exchange missing from symbolLookupExchanges still gets a map entry,
                // but it joins no region set.
                exchangeMap.put(exCode.getExchangeCodeInt(),exCode);
                // Add as entitled
                entitledExchangeIDs.add(Integer.valueOf(exCode.getExchangeCodeInt()));
            }
        }
        // Create list of all not entitled exchanges
        notEntitledExchangeIDs.addAll(exchangeMap.keySet());
        notEntitledExchangeIDs.removeAll(entitledExchangeIDs);
    }

    /**
     * The entitled and not-entitled sets are not updated, so an exchange added here appears in
     * neither.
     */
    public void addMissingSymbolLookupExchange(ExchangeCode exchange){
        addExchangePrivate(exchange);
    }

    private void addExchangePrivate(ExchangeCode exchange) {
        if (exchange != null) {
            int exchangeId = exchange.getExchangeCodeInt();
            exchangeMap.put(exchangeId, exchange);

            String region = exchange.getExchangeRegion();
            // Regions are matched ignoring case. An exchange with an unknown region is logged but
            // stays in exchangeMap.
            if("Americas".equalsIgnoreCase(region)){
                americasExchangeIDs.add(exchangeId);
            }
            else if("EMEA".equalsIgnoreCase(region)){
                emeaExchangeIDs.add(exchangeId);
            }
            else if("AsiaPac".equalsIgnoreCase(region)){
                apacExchangeIDs.add(exchangeId);
            }
            else {
                StringOut.println("Unknown region [" + region + "] for exchange: " + exchange.toString());
            }
        }
    }
}
