/*
 * Builds base metals order-entry settings by layering sources. It starts from hard-coded defaults,
 * then adds reference ids and sub-accounts from OE data, general OE defaults, the user's LME
 * settings set, target-manager settings and finally server-forced verification. Most lookups pass
 * the current field value as their fallback, so each source changes only what it actually provides
 * and order in `init` decides which wins. The constructor and `getUpdatedSettings` both run
 * `resetDefaults` then `init`, so every refresh starts from scratch. The package-private fields
 * are read directly by the `BaseMetalsSettings` constructor.
 */
package com.rentazo.fa.view.basemetals;

import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEConnected;
import com.rentazo.fa.data.oe.OERefIDsData;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OESubAccountsData;
import com.rentazo.fa.data.oe.SubAccount;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.plugin.targetManager.TargetPlugin;
import com.rentazo.fa.view.util.ClickTradingUtil;

import java.util.Collections;
import java.util.List;

public class BaseMetalsSettingsWrapper {

    private static final String DEFAULT_ORDER_TYPE = "LMT";
    private static final String DEFAULT_EXPIRE = "FOK";

    String preferredAccountName;
    String preferredOrderType;
    String preferredExpire;
    String preferredSubAccountKey;
    String preferredSubAccountName;
    String preferredSubAccountDisplayName;
    boolean verifyOrders;
    boolean sizeVerification;
    int sizeVerificationAmount;
    boolean applyDefaultsOnSymbolChange;
    int defaultQty;
    String defaultWindowSize;
    int clickCount;
    String restriction;
    String referenceID;
    boolean allowUserEntryReferenceID;
    String customDefaultList;
    String[] referenceIDs = new String[0];
    List<SubAccount> subAccounts = Collections.emptyList();
    boolean overrideDefaultAccount;
    boolean overridePrice;
    int overridePriceMode;
    boolean overrideQuantity;
    boolean overrideQuantityLeaves;
    boolean overrideQuantityMinimum;
    boolean overrideExpire;
    boolean displayOnlyMyTargets;
    boolean displayAllTargets;

    public BaseMetalsSettingsWrapper() {
        this.resetDefaults();
        this.init();
    }

    /**
     * Refreshes and returns this same instance, so every holder of the wrapper sees the new
     * values.
     */
    public BaseMetalsSettingsWrapper getUpdatedSettings() {
        this.resetDefaults();
        this.init();
        return this;
    }

    /**
     * Resetting first makes a value that no source sets fall back to its default. For example, if
     * the LME settings set is gone, `preferredAccountName` returns to "".
     */
    private void resetDefaults() {
        this.applyDefaultsOnSymbolChange = true;
        this.preferredAccountName = "";
        this.preferredOrderType = DEFAULT_ORDER_TYPE;
        this.preferredExpire = DEFAULT_EXPIRE;
        this.preferredSubAccountKey = "";
        this.preferredSubAccountName = "";
        this.preferredSubAccountDisplayName = "";
        this.verifyOrders = false;
        this.sizeVerification = true;
        this.sizeVerificationAmount = 1234;
        this.defaultQty = 10;
        this.defaultWindowSize = "collapsed";
        this.clickCount = 2;
        this.restriction = "Part";
        this.referenceID = "bmtest";
        this.allowUserEntryReferenceID = false;
        this.customDefaultList = "";
        this.overrideDefaultAccount = false;
        this.overridePrice = false;
        this.overridePriceMode = 0;
        this.overrideQuantity = false;
        this.overrideQuantityLeaves = true;
        this.overrideQuantityMinimum = false;
        this.overrideExpire = false;
        this.displayOnlyMyTargets = false;
        this.displayAllTargets = true;
        this.referenceIDs = new String[0];
        this.subAccounts = Collections.emptyList();
    }

    private void init() {
        this.allowUserEntryReferenceID = OERefIDsData.isEditableCB();
        this.referenceIDs = OERefIDsData.getRefIDsIncludingOnesFromFile();
        this.subAccounts = OESubAccountsData.getSubAccountList();
        this.initGeneralDefaults();
        this.initLMEDefaults();
        this.initCustomDefaults();
        this.initTargetDefaults();

        // server-enforced verification overrides the user's settings
        OEConnected connMsg = OEServerConnection.getConnectedMessage();
        if (connMsg != null) {
            // Both server flags must be set. This step can only raise `verifyOrders` to true,
            // never lower it.
            boolean verify = connMsg.isForce2Verify() && connMsg.isForce2AllOrders();
            if (verify) {
                this.verifyOrders = true;
            }
            if (connMsg.isForce2VerifyFuturesSize()) {
                int forceSize = connMsg.getValueFuturesSize();
                // A negative forced size leaves the user's settings alone. Zero counts, e.g. 0
                // turns verification on with amount 0.
                if (forceSize >= 0) {
                    this.sizeVerification = true;
                    this.sizeVerificationAmount = forceSize;
                }
            }
        }
    }

    private void initGeneralDefaults() {
        OrderEntryDefaults defaults = OESettingsData.getDefaults();

        // Both lookups fall back to the current `verifyOrders`, which `resetDefaults` has just set
        // to false.
        boolean requireVerify = defaults.getBooleanProperty(null, "oe.key.requireVerification", this.verifyOrders);
        boolean requireVerifyAllOrders = defaults.getBooleanProperty(null, "oe.key.requireVerification.allOrders",
                                                                     this.verifyOrders);
        boolean singleClickEnabled = ClickTradingUtil.isSingleClickEnabled(defaults);
        boolean doubleClickEnabled = ClickTradingUtil.isDoubleClickEnabled(defaults);

        // Both must hold, e.g. requireVerification true with allOrders false gives false.
        this.verifyOrders = requireVerify && requireVerifyAllOrders;
        // Single click wins over double click. With neither enabled, `clickCount` keeps its reset
        // value of 2.
        if (singleClickEnabled) {
            this.clickCount = 1;
        } else if (doubleClickEnabled) {
            this.clickCount = 2;
        }

        this.sizeVerification = defaults.getBooleanProperty(null, "oe.key.requireSizeVerification.futures",
                                                            this.sizeVerification);
        this.sizeVerificationAmount = defaults.getIntProperty(null, "oe.key.sizeVerificationAmount.futures",
                                                              this.sizeVerificationAmount);
        // The fallback here is false, not the true set by `resetDefaults`.
        this.applyDefaultsOnSymbolChange = defaults.getBooleanProperty(null, "preference.defaults.cycle",
                                                                       false);
    }

    private void initLMEDefaults() {
        SettingsCollection orderDefaultsCollection = UserData.getMasterUser().getSettingsCollection(3);

        // A missing collection or LME set leaves every field this method handles at its earlier
        // value.
        if (orderDefaultsCollection == null) {
            return;
        }

        SettingsData lmeSettings = orderDefaultsCollection.get("views.defaults.oe.set.lme");

        if (lmeSettings == null) {
            return;
        }

        String accountName = lmeSettings.get("oe.account.name", this.preferredAccountName);
        // An account name that fails the base metals check is dropped and the previous name is
        // kept.
        if (BaseMetalsUtil.validateAccountIsBaseMetals(accountName)) {
            this.preferredAccountName = accountName;
        }

        String systemKey = lmeSettings.get("oe.default.subAccount");

        // The stored value is looked up as a sub-account name. An empty or unknown name leaves all
        // three sub-account fields as they were, and the stored key is taken from the found
        // sub-account.
        if ((systemKey != null) && (systemKey.length() > 0)) {
            SubAccount subAccount = OESubAccountsData.getSubAccountByName(systemKey);
            if (subAccount != null) {
                this.preferredSubAccountKey = subAccount.getSystemKey();
                this.preferredSubAccountName = subAccount.getName();
                this.preferredSubAccountDisplayName = subAccount.getDisplayName();
            }
        }

        // Order type and expire are always reset to LMT and FOK here rather than read from the LME
        // set.
        this.setPreferredOrderType(BaseMetalsSettingsWrapper.DEFAULT_ORDER_TYPE);
        this.setPreferredExpire(BaseMetalsSettingsWrapper.DEFAULT_EXPIRE);
        this.defaultQty = lmeSettings.getInt("oe.default.initialSize", this.defaultQty);
        this.referenceID = lmeSettings.get("oe.default.ref.id", this.referenceID);

        this.restriction = lmeSettings.get("oe.default.part", this.restriction);
    }

    private void initCustomDefaults() {
    }

    private void initTargetDefaults() {
        OrderEntryDefaults defaults = OESettingsData.getDefaults();

        // Each target-manager flag falls back to its current field value, so
        // `overrideQuantityLeaves` and `displayAllTargets` stay true unless a setting says
        // otherwise.
        this.overrideDefaultAccount = defaults.getBooleanProperty(null, "tms.overrideDefaultAccount",
                                                                  this.overrideDefaultAccount);
        this.overrideExpire = defaults.getBooleanProperty(null, "tms.overrideExpireWithTarget", this.overrideExpire);
        this.overrideQuantity = defaults.getBooleanProperty(null, "tms.overrideQuantity", this.overrideQuantity);
        this.overrideQuantityLeaves = defaults.getBooleanProperty(null, "tms.overrideQuantity.leaves",
                                                                  this.overrideQuantityLeaves);
        this.overrideQuantityMinimum = defaults.getBooleanProperty(null, "tms.overrideQuantity.minimum",
                                                                   this.overrideQuantityMinimum);
        this.overridePrice = defaults.getBooleanProperty(null, "tms.overridePriceWithTarget", this.overridePrice);
        this.overridePriceMode = defaults.getIntProperty(null, "tms.overridePriceMode", this.overridePriceMode);
        this.displayAllTargets = defaults.getBooleanProperty(null, "tms.allTargets", this.displayAllTargets);
        this.displayOnlyMyTargets = defaults.getBooleanProperty(null, "tms.onlyMyTargets",
                                                                this.displayOnlyMyTargets);
    }

    public void setPreferredOrderType(String inPrefOrderType) {
        // Null or empty input stores the default, e.g. `setPreferredOrderType("")` stores "LMT";
        // `setPreferredExpire` does the same with "FOK".
        if ((inPrefOrderType == null) || inPrefOrderType.isEmpty()) {
            inPrefOrderType = DEFAULT_ORDER_TYPE;
        }
        this.preferredOrderType = inPrefOrderType;
    }

    public void setPreferredExpire(String inPrefExpire) {
        if ((inPrefExpire == null) || inPrefExpire.isEmpty()) {
            inPrefExpire = DEFAULT_EXPIRE;
        }
        this.preferredExpire = inPrefExpire;
    }

    public int getClickCount() {
        return this.clickCount;
    }

    /**
     * Static and independent of any wrapper state; `BaseMetalsSettings` calls it directly at
     * construction.
     */
    public static final boolean isTargetPluginSupported() {
        return TargetPlugin.isFeatureEnabled();
    }

}
