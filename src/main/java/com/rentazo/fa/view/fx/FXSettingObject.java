/*
 * Holds a snapshot of FX ticket user settings in public fields, copied one by one from an
 * FXUserSettings in the constructor. Nothing here reads or changes the fields afterwards, so the
 * object only carries the values. Some names differ from their source, for example
 * preferedAccountName comes from preferredAccountName and showReferenceIDSelector comes from
 * showRefIDSelector, so code that reads these fields must use the names declared here.
 */
package com.rentazo.fa.view.fx;

import com.rentazo.fa.data.oe.SubAccount;

import java.util.List;

class FXSettingObject {
    /**
     * The Boolean wrapper fields can hold null, unlike the primitive boolean and int fields, which
     * always have a value.
     */
    public Boolean verifyOrders;
    public String preferedAccountName;
    public String preferredSubAccountName;
    public String preferredOrderType;
    public String preferredExpire;
    public Boolean abbreavatedAmmounts;
    public Boolean customQtyToolBar;
    public Boolean showSubaccountSelector;
    public Boolean sizeVerification;
    public int sizeVerificationAmmount;
    public String oneClicktwoClick;
    public String defaultWindowSize;
    public int defaultQty;
    public String restriction;
    public String customDefaultList;
    public String referenceID;
    /**
     * The array and the subAccounts list are assigned by reference, so changes made to that same
     * array or list through the settings object show up here too.
     */
    public String[] referenceIDs;
    public Boolean showReferenceIDSelector;
    public Boolean closeRestingViewOnSend;
    public Boolean allowUserEntryReferenceID;
    public List<SubAccount> subAccounts;

    public boolean overrideDefaultAccount;
    public boolean overridePrice;
    public int overridePriceMode;

    public boolean overrideQuantity;
    public boolean overrideQuantityLeaves;
    public boolean overrideQuantityMinimum;

    public boolean overrideExpire;

    public boolean displayOnlyMyTargets;
    public boolean displayAllTargets;

    public boolean targetPluginSupported;

    /**
     * sets is dereferenced at once, so a null argument throws NullPointerException.
     */
    public FXSettingObject(FXUserSettings sets) {

        this.verifyOrders = sets.verifyOrders;
        this.preferedAccountName = sets.preferredAccountName;
        this.preferredSubAccountName = sets.preferredSubAccountName;
        this.preferredOrderType = sets.preferredOrderType;
        this.preferredExpire = sets.preferredExpire;
        this.abbreavatedAmmounts = sets.abbreviatedAmounts;
        this.customQtyToolBar = sets.customQtyToolBar;
        this.showSubaccountSelector = sets.showSubaccountSelector;
        this.sizeVerification = sets.sizeVerification;
        this.sizeVerificationAmmount = sets.sizeVerificationAmmount;
        this.oneClicktwoClick =  sets.oneClicktwoClick;
        this.defaultWindowSize = sets.defaultWindowSize;
        this.defaultQty = sets.defaultQty;
        this.restriction = sets.restriction;
        this.customDefaultList = sets.customDefaultList;
        this.referenceID = sets.referenceID;
        this.referenceIDs = sets.referenceIDs;
        this.showReferenceIDSelector = sets.showRefIDSelector;
        this.closeRestingViewOnSend = sets.closeRestingViewOnSend;
        this.allowUserEntryReferenceID = sets.allowUserEntryReferenceID;
        this.subAccounts = sets.subAccounts;
        // This value comes from a static field of FXUserSettings rather than from sets, so it
        // reflects the class-wide value at the moment of construction.
        this.targetPluginSupported = FXUserSettings.targetPluginSupported;

        this.overrideDefaultAccount = sets.overrideDefaultAccount;
        this.overridePrice = sets.overridePrice;
        this.overridePriceMode = sets.overridePriceMode;

        this.overrideQuantity = sets.overrideQuantity;
        this.overrideQuantityLeaves = sets.overrideQuantityLeaves;
        this.overrideQuantityMinimum = sets.overrideQuantityMinimum;

        this.overrideExpire = sets.overrideExpire;

        this.displayOnlyMyTargets = sets.displayOnlyMyTargets;
        this.displayAllTargets = sets.displayAllTargets;

    }

}
