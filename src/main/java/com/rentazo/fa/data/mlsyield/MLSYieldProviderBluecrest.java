/*
 * Fixes the Bluecrest provider's identity (id 196, its name and its broker destination) and its
 * ask and bid attribute ids 4158 and 4157, resolving each to a FieldID once in the constructor.
 * All list, lookup and update behaviour is inherited unchanged from MLSYieldProvider.
 */
package com.rentazo.fa.data.mlsyield;

import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.FieldIDList;
import com.rentazo.fa.data.UserData;

import java.util.List;
import java.util.Map;

/**
 * This object is used to calculate the bluecrest yield value from ML price
 * message data based on the yield information for that MLSYieldProvider.
 */
public class MLSYieldProviderBluecrest extends MLSYieldProvider {
    private final int yieldAskAttrID;
    private final int yieldBidAttrID;
    private final FieldID yieldAskFieldID;
    private final FieldID yieldBidFieldID;

    MLSYieldProviderBluecrest() {
        super(196,
                "Bluecrest",
                "GEL-RV");
        this.yieldAskAttrID = 4158;
        this.yieldBidAttrID = 4157;
        // Resolved once here from the attribute ids, so the two FieldID getters return the same
        // objects on every call.
        this.yieldAskFieldID = FieldIDList.get(this.yieldAskAttrID);
        this.yieldBidFieldID = FieldIDList.get(this.yieldBidAttrID);
    }

    public static final boolean isYieldProviderPermissioned() {
        boolean hasFeature = false;
        if (UserData.getMasterUser() != null) {
            hasFeature = UserData.getMasterUser().isFeatureEnabled(196);
        }
        // provider is currently disabled regardless of the permission
        hasFeature = false;
        return hasFeature;
    }

    @Override
    public int getYieldAskAttrID() {
        return this.yieldAskAttrID;
    }

    @Override
    public int getYieldBidAttrID() {
        return this.yieldBidAttrID;
    }

    @Override
    public FieldID getYieldAskFieldID() {
        return yieldAskFieldID;
    }

    @Override
    public FieldID getYieldBidFieldID() {
        return yieldBidFieldID;
    }

    /**
     * Both overrides only delegate to the superclass, so behaviour is the same as in
     * MLSYieldProvider.
     */
    @Override
    void initYieldSymbolList(List<MLSYieldSymbol> yieldSymbols, int ccode) {
        super.initYieldSymbolList(yieldSymbols, ccode);
    }

    @Override
    void setPriceYieldValues(String symbolName, int symbolExchange, Map<Long, Double> yieldMap) {
        super.setPriceYieldValues(symbolName, symbolExchange, yieldMap);
    }

}
