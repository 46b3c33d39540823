package com.rentazo.fa.data.mlsyield;

import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.FieldIDList;
import com.rentazo.fa.data.UserData;

/**
 * This object is used to calculate the yield value from ML price message data
 * based on the yield information for that MLSYieldProvider.
 */
public class MLSYieldProviderJPM extends MLSYieldProvider {
    private final int yieldAskAttrID;
    private final int yieldBidAttrID;
    private final FieldID yieldAskFieldID;
    private final FieldID yieldBidFieldID;

    MLSYieldProviderJPM() {
        super(195,
                "JPM",
                "JPM-MLS");
        this.yieldAskAttrID = 4155;
        this.yieldBidAttrID = 4154;
        this.yieldAskFieldID = FieldIDList.get(this.yieldAskAttrID);
        this.yieldBidFieldID = FieldIDList.get(this.yieldBidAttrID);
    }

    public static final boolean isYieldProviderPermissioned() {
        boolean hasFeature = false;
        if (UserData.getMasterUser() != null) {
            hasFeature = UserData.getMasterUser().isFeatureEnabled(195);
        }
        // provider is currently enabled regardless of the permission
        hasFeature = true;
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

}
