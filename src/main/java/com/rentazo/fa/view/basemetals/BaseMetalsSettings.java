/*
 * Holds a flat snapshot of the base metals ticket settings in public fields. Every field is copied
 * from a `BaseMetalsSettingsWrapper` at construction, except `targetPluginSupported`, which comes
 * from the wrapper's static plugin check. Nothing in the class changes these fields after
 * construction.
 */
package com.rentazo.fa.view.basemetals;

import com.rentazo.fa.data.oe.SubAccount;

import java.util.List;

class BaseMetalsSettings {

    public boolean verifyOrders;
    public boolean applyDefaultsOnSymbolChange;
    public String preferredAccountName;
    public String preferredOrderType;
    public String preferredExpire;
    public String preferredSubAccountKey;
    public String preferredSubAccountName;
    public String preferredSubAccountDisplayName;
    public boolean sizeVerification;
    public int sizeVerificationAmount;
    /**
     * Holds 1 or 2, the only values the wrapper assigns.
     */
    public int clickCount;
    public String defaultWindowSize;
    public int defaultQty;
    public String restriction;
    public String customDefaultList;
    public String referenceID;
    public String[] referenceIDs;
    public boolean allowUserEntryReferenceID;
    public List<SubAccount> subAccounts;
    public boolean overrideDefaultAccount;
    public boolean overridePrice;
    /**
     * Copied from the wrapper's "tms.overridePriceMode" setting, which defaults to 0.
     */
    public int overridePriceMode;
    public boolean overrideQuantity;
    public boolean overrideQuantityLeaves;
    public boolean overrideQuantityMinimum;
    public boolean overrideExpire;
    public boolean displayOnlyMyTargets;
    public boolean displayAllTargets;
    public boolean targetPluginSupported;

    /**
     * Scalars are copied by value, but `referenceIDs` and `subAccounts` share the wrapper's array
     * and list objects. Because the wrapper's refresh assigns new objects to those fields, a
     * snapshot built earlier keeps the old ones.
     */
    public BaseMetalsSettings(BaseMetalsSettingsWrapper wrapper) {
        this.verifyOrders = wrapper.verifyOrders;
        this.sizeVerification = wrapper.sizeVerification;
        this.sizeVerificationAmount = wrapper.sizeVerificationAmount;
        this.applyDefaultsOnSymbolChange = wrapper.applyDefaultsOnSymbolChange;
        this.preferredAccountName = wrapper.preferredAccountName;
        this.preferredOrderType = wrapper.preferredOrderType;
        this.preferredExpire = wrapper.preferredExpire;
        this.preferredSubAccountKey = wrapper.preferredSubAccountKey;
        this.preferredSubAccountName = wrapper.preferredSubAccountName;
        this.preferredSubAccountDisplayName = wrapper.preferredSubAccountDisplayName;
        this.clickCount = wrapper.clickCount;
        this.defaultWindowSize = wrapper.defaultWindowSize;
        this.defaultQty = wrapper.defaultQty;
        this.restriction = wrapper.restriction;
        this.customDefaultList = wrapper.customDefaultList;
        this.referenceID = wrapper.referenceID;
        this.referenceIDs = wrapper.referenceIDs;
        this.allowUserEntryReferenceID = wrapper.allowUserEntryReferenceID;
        this.subAccounts = wrapper.subAccounts;
        // Evaluated at construction, so snapshots built at different times can differ if the
        // plugin's enabled state changes.
        this.targetPluginSupported = BaseMetalsSettingsWrapper.isTargetPluginSupported();
        this.overrideDefaultAccount = wrapper.overrideDefaultAccount;
        this.overridePrice = wrapper.overridePrice;
        this.overridePriceMode = wrapper.overridePriceMode;
        this.overrideQuantity = wrapper.overrideQuantity;
        this.overrideQuantityLeaves = wrapper.overrideQuantityLeaves;
        this.overrideQuantityMinimum = wrapper.overrideQuantityMinimum;
        this.overrideExpire = wrapper.overrideExpire;
        this.displayOnlyMyTargets = wrapper.displayOnlyMyTargets;
        this.displayAllTargets = wrapper.displayAllTargets;
    }

}
