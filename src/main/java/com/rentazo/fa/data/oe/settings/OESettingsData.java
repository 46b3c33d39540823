/*
 * Decides whether each kind of order-entry check applies and with what limits, and keeps one
 * cached, shared set of order-entry defaults in step with the user's stored settings. A typical
 * check first asks the server's connected message whether it forces the check. Only when the
 * server does not force it are the local defaults read through getDefaults, and there a per-symbol
 * custom value often overrides the general flag unless it equals "[general]". getDefaults lazily
 * builds one static OrderEntryDefaults, and while connected and stale it merges the server copy
 * and reloads the default sets, status labels and system currency. setDefaults and resetSettings
 * set stale again, so the next getDefaults call reloads.
 */
package com.rentazo.fa.data.oe.settings;

import com.google.common.base.Strings;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.SymbolDataUtil;
import com.rentazo.fa.data.USNumberFormatUtil;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEColorDefaults;
import com.rentazo.fa.data.oe.OEConnected;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OERefIDsData;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OrderStatus;
import com.rentazo.fa.data.oe.currencies.Currencies;
import com.rentazo.fa.data.oe.securitiesAndExchanges.SecuritiesAndExchanges;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.util.CustomDefaultsUtil;
import com.rentazo.util.OEUtil;
import com.rentazo.util.StringOut;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;

/**
 * Holds only static state and static methods, so the cached defaults and the two flags below are
 * shared by every caller in the process.
 */
public class OESettingsData {

    /**
     * Starts true so the first getDefaults call made while connected loads the server settings. It
     * is also the lock object getDefaults synchronizes on, and it is cleared only after a load
     * whose settings came back with error code 0.
     */
    private static AtomicBoolean stale = new AtomicBoolean(true); // settings are stale
    /**
     * The single cached instance that getDefaults fills and returns; getClonedDefaults hands out
     * clones of it. loadStatusLabels and the load and save helpers read it directly, so
     * getDefaults or resetSettings must have created it before they run.
     */
    private static OrderEntryDefaults oeDefaults;
    /**
     * Set once loadStatusLabels has applied the custom status labels; setDefaults and
     * resetSettings clear it so labels are applied again after the next reload.
     */
    private static final AtomicBoolean IS_ORDER_STATUS_LABELS_LOADED = new AtomicBoolean(false);
    /**
     * Settings name under which setColorDefaults stores the color properties.
     */
    public static final String ORDER_ENTRY_COLOR_DEFAULTS = "views.defaults.account.colors";
    /**
     * getDefaults reads, and setDefaults writes, the global defaults under this name.
     */
    public static final String ORDER_ENTRY_DEFAULTS = "views.defaults.oe"; // laf data name
    /**
     * Spreads and forex sets insert their own segment after this prefix, for example
     * "views.defaults.oe.set.spreads." followed by the set name.
     */
    public static final String ORDER_DEFAULT_SET = "views.defaults.oe.set."; // laf data name, prefix for
                                                                             // each default set
    private static final String SPREADS_DELIMITER = "spreads.";
    /**
     * Forex has a single stored set, read back under the prefix, this segment and the fixed name
     * "forex", giving "views.defaults.oe.set.forex.forex".
     */
    private static final String FOREX_DELIMITER = "forex.";

    /**
     * Separates a currency name from its limit inside one entry, as in "USD@5000".
     */
    public static final String PART_DELIMITER = "@";
    /**
     * Separates currency entries from each other, as in "USD@5000#EUR@3000".
     */
    public static final String CURRENCY_DELIMITER = "#";

    /**
     * Requires outbound price verification when the server forces it, or when the symbol has a
     * custom price-verification percent; otherwise the general flag decides.
     */
    public static boolean requirePriceVerify(SymbolData symbolData) {
        try {
            // If there is no connected message this call throws, and the catch below leads to
            // returning true.
            boolean forceVerify = OEServerConnection.getConnectedMessage().isForce2OutboundPricePercent();

            if (forceVerify) {
                return true;
            } else {
                OrderEntryDefaults defaults = OESettingsData.getDefaults();
                String customPercentPrice = new CustomDefaultsUtil().getCustomProperty(symbolData, defaults,
                        "oe.key.priceVerificationPercent");

                // Any custom value other than the marker "[general]" means the symbol carries its
                // own percent, so verification is on whatever the general flag says; a custom
                // "2.5" returns true here.
                if (!customPercentPrice.equals("[general]")) {
                    return true;
                } else {
                    // Boolean.valueOf yields false for a missing or non-"true" property, so an
                    // unset flag means no verification.
                    return Boolean.valueOf(defaults.getProperty(null,
                            "oe.key.requirePriceVerification"));
                }
            }

        } catch (Exception e) {
            printException2(e);
        }
        // Reached only after an exception, so a failure to read either source requires
        // verification.
        return true;
    }

    /**
     * Takes the exception and does nothing with it; after a failure, each caller's own fallback
     * value decides the outcome.
     */
    private static void printException2(Exception e) {
    }

    /**
     * Unlike requirePriceVerify, this checks the connected message for null, so with no connection
     * it falls to the local flag. The server's do-not-alert answer applies only while the server
     * forces the outbound price percent.
     */
    public static boolean doNotAlertOutOfMoney() {
        try {
            OEConnected connMsg = OEServerConnection.getConnectedMessage();

            if (connMsg != null && connMsg.isForce2OutboundPricePercent()) {
                return connMsg.isForce2OutboundPricePercentDoNotAlertOutOfMoney();
            } else {
                OrderEntryDefaults defaults = OESettingsData.getDefaults();
                return Boolean.valueOf(defaults.getProperty(null, "oe.key.doNotAlertOutOfMoney"));
            }
        } catch (Exception e) {
            OESettingsData.printException2(e);
        }
        // Returned only after an exception, in which case out-of-money alerts stay on.
        return false;
    }

    /**
     * Same split as doNotAlertOutOfMoney, but keyed on the server forcing price tick increments;
     * the local flag defaults to false when absent.
     */
    public static boolean doNotAlertOutOfMoneyTick() {
        try {
            OEConnected connMsg = OEServerConnection.getConnectedMessage();

            if (connMsg != null && connMsg.isForce2PriceTickIncrement()) {
                return connMsg.isForce2PriceTickIncrementDoNotAlertOutOfMoney();
            } else {
                OrderEntryDefaults defaults = OESettingsData.getDefaults();
                return defaults.getBooleanProperty(null, "oe.key.doNotAlertOutOfMoneyTick", false);
            }
        } catch (Exception e) {
            OESettingsData.printException2(e);
        }
        return false;
    }

    /**
     * Mirrors requirePriceVerify for tick-increment checks: server force first, then a per-symbol
     * custom tick value, then the general flag.
     */
    public static boolean requireTickVerify(SymbolData symbolData) {
        try {
            boolean forceVerify = OEServerConnection.getConnectedMessage().isForce2PriceTickIncrement();

            if (forceVerify) {
                return true;
            } else {
                OrderEntryDefaults defaults = OESettingsData.getDefaults();
                String customTickIncrement = new CustomDefaultsUtil().getCustomProperty(symbolData, defaults,
                        "oe.key.priceVerificationTick");

                if (!customTickIncrement.equals("[general]")) {
                    return true;
                } else {
                    return Boolean.valueOf(defaults.getProperty(null, "oe.key.requireTickVerification"));
                }
            }

        } catch (Exception e) {
            printException2(e);
        }
        return true;
    }

    /**
     * Server force wins; otherwise the local odd-lot flag decides. Any exception, including one
     * from a missing connected message, turns verification on.
     */
    public static boolean requireVerifyOddLotOrder() {
        boolean requireVerify = false;
        try {
            if (OEServerConnection.getConnectedMessage().isForce2VerifyOddLotOrder()) {
                return true;
            } else {
                OrderEntryDefaults defaults = OESettingsData.getDefaults();
                requireVerify = Boolean.valueOf(defaults.getProperty(null, "oe.key.oddLotOrderVerification"));
            }
        } catch (Exception e) {
            printException2(e);
            requireVerify = true;
        }
        return requireVerify;
    }

    /**
     * Same server-then-local pattern as requireVerifyOddLotOrder, applied to editing another
     * user's order.
     */
    public static boolean requireVerifyEditDifferentUserOrder() {
        boolean requireVerify = false;
        try {
            if (OEServerConnection.getConnectedMessage().isForce2VerifyChangeDiffUserOrder()) {
                return true;
            } else {
                OrderEntryDefaults defaults = OESettingsData.getDefaults();
                requireVerify = Boolean.valueOf(defaults.getProperty(null,
                        "oe.key.requireVerificationToEditDiffUsersOrder"));
            }
        } catch (Exception e) {
            printException2(e);
            requireVerify = true;
        }
        return requireVerify;
    }

    /**
     * Reads only the local setting; an unreadable setting turns verification on.
     */
    public static boolean requireVerifyNonTargetOrder() {
        boolean requireVerify = false;
        try {
            // We do not force server side for this error
            OrderEntryDefaults defaults = OESettingsData.getDefaults();
            requireVerify = Boolean.valueOf(defaults.getProperty(null, "tms.requireVerificationNotTradingTarget"));
        } catch (Exception e) {
            printException2(e);
            requireVerify = true;
        }
        return requireVerify;
    }

    /**
     * The null check sits outside the try, so with no connection the local flag decides. Only an
     * exception while reading the defaults reaches the final true.
     */
    public static boolean requireOrderPriceVerification() {
        OEConnected connMsg = OEServerConnection.getConnectedMessage();
        if (connMsg != null && connMsg.isForce2VerifyOrderPriceTarget()) {
            return true;
        } else {
            try {
                OrderEntryDefaults defaults = OESettingsData.getDefaults();
                return Boolean.valueOf(defaults.getBooleanProperty(null, "oe.key.requireOrderPriceVerification", false));
            } catch (Exception e) {
                printException2(e);
            }
        }
        return true;
    }

    /**
     * Uses the shared defaults, which getDefaults may reload first.
     */
    public static long getValueFrontEndHardStop() {
        return getValueFrontEndHardStop(getDefaults());
    }

    /**
     * Returns the server's forced amount when the server forces it. Otherwise it returns 0 when
     * the local hard-stop flag is off, or the configured amount (default 0) when the flag is on;
     * -1 signals that reading failed. Example: flag "true" and amount property 500 return 500.
     */
    public static long getValueFrontEndHardStop(OrderEntryDefaults defaults) {
        long retval = 0;
        try {
            OEConnected connMsg = OEServerConnection.getConnectedMessage();

            if (connMsg != null && connMsg.isForce2FrontEndHardStop()) {
                return connMsg.getValueFrontEndHardStop();
            }

            boolean normalVerify = Boolean.valueOf(defaults.getProperty(null,
                    "oe.key.requireSizeVerification.frontEndHardStop"));

            if (!normalVerify) {
                return retval;
            } else {
                return defaults.getIntProperty(null, "oe.key.sizeVerificationAmount.frontEndHardStop", 0);
            }
        } catch (Exception ex) {
            printException2(ex);
            retval = -1;
        }
        return retval;
    }

    public static boolean isRequireFrontEndHardStop() {
        return isRequireFrontEndHardStop(getDefaults());
    }

    /**
     * All three inputs are read before they are combined, so a missing connected message throws
     * and the method answers true even when the feature is disabled.
     */
    public static boolean isRequireFrontEndHardStop(OrderEntryDefaults defaults) {
        try {
            // 176: front end hard stop feature
            boolean hasFeature = UserData.getMasterUser().isFeatureEnabled(176);
            boolean forceVerify = OEServerConnection.getConnectedMessage().isForce2FrontEndHardStop();
            boolean normalVerify = Boolean.valueOf(defaults.getProperty(null,
                    "oe.key.requireSizeVerification.frontEndHardStop"));
            // The feature must be enabled, and then either the server force or the local flag
            // turns the hard stop on.
            return hasFeature && (forceVerify || normalVerify);
        } catch (Exception e) {
            printException2(e);
            return true;
        }
    }

    /**
     * Returns the inbound price tolerance percent, or 100.0 when neither the server nor the local
     * flag sets one. Nothing here catches exceptions, so a failure reaches the caller.
     */
    public static double getInboundPricePercent(OrderEntryDefaults defaults) {
        OEConnected connMsg = OEServerConnection.getConnectedMessage();

        if (connMsg != null && connMsg.isForce2InboundPricePercent()) {
            return connMsg.getValueInboundPricePercent();
        }

        boolean normalVerify = Boolean.valueOf(defaults.getProperty(null,
                "oe.key.requireIncomingPriceVerificationPercent"));

        if (normalVerify) {
            return defaults.getDoubleProperty(null, "oe.key.incomingPriceVerificationPercent", 100.0);
        }

        return 100.0;
    }

    public static boolean isRequireInboundPricePercent(OrderEntryDefaults defaults) {
        try {
            OEConnected serverConnection = OEServerConnection.getConnectedMessage();
            // With no connection this returns true before the local flag is read.
            if (serverConnection == null) {
                return true;
            }
            boolean forceVerify = OEServerConnection.getConnectedMessage().isForce2InboundPricePercent();
            boolean normalVerify = Boolean.valueOf(defaults.getProperty(null,
                    "oe.key.requireIncomingPriceVerificationPercent"));
            return (forceVerify || normalVerify);
        } catch (Exception e) {
            StringOut.printException(e);
            return true;
        }
    }

    /**
     * A null symbol gives false. Options and futures use only the general flag, and any other
     * symbol with a custom currency limit always requires verification.
     */
    public static boolean requireVerifyCurrencyLimits(SymbolData symbolData) {
        boolean requireVerify = false;
        OrderEntryDefaults defaults = OESettingsData.getDefaults();
        if (symbolData != null) {
            if (symbolData.isOption() || SymbolDataUtil.isFuturesRelated(symbolData)) {
                requireVerify = Boolean.valueOf(defaults.getBooleanProperty(null,
                        "oe.key.requireCurrencyAmountVerification", false));
            } else {
                String customCurrencyPrice = new CustomDefaultsUtil().getCustomProperty(symbolData, defaults,
                        "oe.key.currencyLimits");
                if (customCurrencyPrice.equals("[general]")) {
                    requireVerify = Boolean.valueOf(defaults.getBooleanProperty(null,
                            "oe.key.requireCurrencyAmountVerification", false));
                } else {
                    requireVerify = true;
                }
            }
        }
        return requireVerify;
    }

    public static Map<String, Long> parseCurrencyLimitData(String currencyLimitData) {
        Map<String, Long> currencyMap = new TreeMap<String, Long>();
        // Null or empty input yields an empty map.
        if (currencyLimitData != null && currencyLimitData.length() > 0) {
            // Example: "USD@5000#EUR@3000" splits into "USD@5000" and "EUR@3000", giving
            // {EUR=3000, USD=5000} in key order. An entry without "@" makes indexOf return -1 so
            // substring throws, and a non-numeric amount throws NumberFormatException; neither is
            // caught here. A repeated currency keeps its last amount.
            String[] currencyStrings = currencyLimitData.split(CURRENCY_DELIMITER);
            for (String currencyString : currencyStrings) {
                int index = currencyString.indexOf(PART_DELIMITER);
                String currencyName = currencyString.substring(0, index);
                Long currencyValue = Long.valueOf(currencyString.substring(index + 1));
                currencyMap.put(currencyName, currencyValue);
            }
        }

        return currencyMap;
    }

    /**
     * symbolData must be non-null. For options and futures, and for other symbols without a custom
     * limit, the limit comes from the general currency map and is null when that currency has no
     * entry. A custom value is parsed as a US-formatted number instead.
     */
    public static Long getCurrencyLimit(String currency, SymbolData symbolData) {
        OrderEntryDefaults defaults = OESettingsData.getDefaults();
        if (symbolData.isOption() || SymbolDataUtil.isFuturesRelated(symbolData)) {
            String currencyLimitString = defaults.getProperty(null, "oe.key.currencyLimits", "");
            Map<String, Long> currencyLimitMap = parseCurrencyLimitData(currencyLimitString);
            return currencyLimitMap.get(currency);
        } else {
            String customCurrencyPrice = new CustomDefaultsUtil().getCustomProperty(symbolData, defaults,
                    "oe.key.currencyLimits");

            if (customCurrencyPrice.equals("[general]")) {
                String currencyLimitString = defaults.getProperty(null, "oe.key.currencyLimits", "");
                Map<String, Long> currencyLimitMap = parseCurrencyLimitData(currencyLimitString);
                return currencyLimitMap.get(currency);
            } else {
                // Stays 0 when the custom text cannot be parsed, because the exception is only
                // handed to printException2.
                long currencyPrice = 0;
                try {
                    currencyPrice = USNumberFormatUtil.parseLong(customCurrencyPrice);
                } catch (Exception e) {
                    printException2(e);
                }
                return currencyPrice;
            }
        }
    }

    /**
     * Same server-then-local pattern as the odd-lot check, applied to duplicate orders.
     */
    public static boolean requireVerifyDuplicateOrder() {
        boolean requireVerify = false;
        try {
            if (OEServerConnection.getConnectedMessage().isForce2VerifyDuplicateOrder()) {
                return true;
            } else {
                OrderEntryDefaults defaults = OESettingsData.getDefaults();
                requireVerify = Boolean.valueOf(defaults.getProperty(null, "oe.key.duplicateOrderVerification"));
            }
        } catch (Exception e) {
            printException2(e);
            requireVerify = true;
        }
        return requireVerify;
    }

    /**
     * With no symbol there is no per-symbol custom setting and no spread check.
     */
    public static boolean requireVerify(int action) {
        return requireVerify(null, action);
    }

    /**
     * Cancels consult only the server's cancel-specific force, and otherwise the local cancel
     * settings. Every other action goes to the server override rules when the server forces
     * verification, and to the local rules when it does not. Any exception, including one from a
     * missing connected message, requires verification.
     */
    public static boolean requireVerify(SymbolData symbolData, int action) {
        boolean retval = false;
        try {
            // action 4: order cancel
            if (action == 4) {
                if (OEServerConnection.getConnectedMessage().isForce2VerifyOnCancels()) {
                    retval = true;
                }
                else {
                    retval = requireVerifyLocalSettings(symbolData, action);
                }
            }
            else {
                boolean requireVerifyServer = OEServerConnection.getConnectedMessage().isForceVerify();

                if (requireVerifyServer) {
                    retval = requireVerifyServerOverride(symbolData, action);
                } else {
                    retval = requireVerifyLocalSettings(symbolData, action);
                }
            }
            return retval;
        } catch (Exception e) {
            printException2(e);
            return true;
        }

    }

    /**
     * Local rules: a per-symbol custom value of "YES" forces verification on, and any custom value
     * other than "[general]" switches the general path off. Trace for an action other than 4 or 9,
     * with the general flag true, custom "[general]", allOrders false and a spread symbol:
     * bRequireVerification is true, the modify branch is skipped, allOrders is false, and the
     * spread check returns true.
     */
    private static boolean requireVerifyLocalSettings(SymbolData symbol_data, int action) {
        try {
        OrderEntryDefaults defaults = OESettingsData.getDefaults();

        String requireVerificationCustom = new CustomDefaultsUtil().getCustomProperty(symbol_data, defaults,
                "oe.key.requireVerification");

        // action 4: order cancel, action 9: order modify
        if (action == 4) {
            // For cancels the cancel flag must be true and the symbol must have no custom
            // override; a custom "YES" does not force cancel verification.
            return Boolean.valueOf(defaults.getProperty(null, "oe.key.requireVerification.cancels"))
                    && requireVerificationCustom.equals("[general]");
        } else {
            boolean bRequireVerification = Boolean
                    .valueOf(defaults.getProperty(null, "oe.key.requireVerification"))
                    && requireVerificationCustom.equals("[general]");

            // With the general path off, only an explicit custom "YES", in any case, still
            // requires verification.
            if (!bRequireVerification || action == 4) {
                if (requireVerificationCustom.equalsIgnoreCase("YES")) {
                    // if override is YES the verification should always be on
                    return true;
                } else {
                    return false;
                }
            } else if (action == 9) {
                // Modify verification defaults to on when the property is absent; turning it off
                // skips verification for modifies only.
                boolean bRequireVerificationOnOrderModify = defaults.getBooleanProperty(null,
                        "oe.key.requireVerification.onOrderModify", true);
                if (!bRequireVerificationOnOrderModify) {
                    return false;
                }
            }

            boolean bRequireVerificationAllOrders = Boolean.valueOf(defaults.getProperty(null,
                    "oe.key.requireVerification.allOrders"));

            if (bRequireVerificationAllOrders) {
                return true;
            } else {
                // Without the all-orders flag, only spread and multi-leg symbols are verified.
                if (symbol_data != null && SymbolDataUtil.isSpreadOrMultiLegType(symbol_data)) {
                    return true; // all spreads
                }
                return false;
            }
        }
        }
        catch (Exception e) {
            printException2(e);
            return true;
        }

    }

    /**
     * Server override rules, reached from requireVerify: modifies are verified only if the server
     * also forces verification on modify. After that, the server's all-orders force or a spread or
     * multi-leg symbol requires it.
     */
    static boolean requireVerifyServerOverride(
            SymbolData symbolData,
            int action) {
        try {
            OEConnected connMsg = OEServerConnection.getConnectedMessage();

            boolean forceVerify = connMsg.isForce2VerifyOnOrderModify();

            // action 9: order modify
            if (action == 9 && !forceVerify) {
                return false;
            }
            boolean bRequireVerificationAllOrders = connMsg.isForce2AllOrders();
            if (bRequireVerificationAllOrders) {
                return true;
            }
            else if (symbolData != null && SymbolDataUtil.isSpreadOrMultiLegType(symbolData)) {
                return true;
            }

            return false;
        }
        catch (Exception e) {
            printException2(e);
            return true;
        }
    }

    /**
     * When the server forces verification its rules apply alone. Otherwise the local general flag
     * must be on, modifies follow the local modify flag (default on), and the futureSpreads flag
     * decides. The method falls through to false when no rule asks for verification.
     */
    public static boolean requireVerifyFutureSpread(int action) {
        OEConnected connMsg = OEServerConnection.getConnectedMessage();
        // action 9: order modify
        if (connMsg != null && connMsg.isForce2Verify()) {
            if (action == 9 && !connMsg.isForce2VerifyOnOrderModify()) {
                return false;
            }
            // When the server forces verification but not for spreads only, the method ends with
            // false without consulting local settings.
            if (connMsg.isForce2VerificationOnSpreadsOnly()) {
                return true;
            }
        }
        else {
            OrderEntryDefaults defaults = OESettingsData.getDefaults();
            if (Boolean.valueOf(defaults.getProperty(null, "oe.key.requireVerification"))) {
                if (action == 9
                        && !defaults.getBooleanProperty(null, "oe.key.requireVerification.onOrderModify", true)) {
                    return false;
                }
                if (Boolean.valueOf(defaults.getProperty(null, "oe.key.requireVerification.futureSpreads"))) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isLockedOrderPanel() {
        // The JVM system property lockTickets, default "false", is used only when the stored
        // preference is absent.
        String lockTickets = System.getProperty("lockTickets", "false");
        return Boolean.valueOf(getDefaults().getProperty(null, "preference.defaults.order.panel.lock", lockTickets));
    }

    /**
     * Integer.valueOf throws NumberFormatException for a non-numeric stored value; the mode is 1
     * when unset.
     */
    public static int getLockedOrderPanelMode() {
        return Integer.valueOf(getDefaults().getProperty(null, "preference.defaults.order.panel.lock.mode", "1"));
    }

    /**
     * Delay before the panel locks again, 10 seconds when unset; a non-numeric stored value
     * throws.
     */
    public static long getReLockPanelDelaySeconds() {
        return Long
                .valueOf(getDefaults().getProperty(null, "preference.defaults.order.panel.lock.relock.delay", "10"));
    }

    /**
     * Server-forced size verification wins. Otherwise the flag key is picked by type, with futures
     * checked before options, and the two-argument overload decides.
     */
    public static boolean requireSizeVerify(SymbolData symbolData) {
        if (requireSizeVerify2(symbolData)) {
            return true;
        }
        String verifyKey = "oe.key.requireSizeVerification";
        if (symbolData != null) {
            if (SymbolDataUtil.isFuturesRelated(symbolData)) {
                verifyKey = "oe.key.requireSizeVerification.futures"; // $NON-NLS-1$
            } else if (symbolData.isOption()) {
                verifyKey = "oe.key.requireSizeVerification.options";
            }
        }
        return requireSizeVerify(symbolData, verifyKey);
    }

    /**
     * The custom-amount key is picked with options checked before futures, the reverse of the
     * one-argument overload. A symbol with its own custom amount always requires size
     * verification; otherwise the flag named by verifyKey decides. With a null symbol,
     * requireSizeVerify2 catches its exception and returns false, then isOption throws here and
     * the catch returns true.
     */
    public static boolean requireSizeVerify(SymbolData symbolData, String verifyKey) {
        if (requireSizeVerify2(symbolData)) {
            return true;
        } else {
            boolean requireVerifySize = true;
            try {
                String customKey = "oe.key.sizeVerificationAmount";
                if (symbolData.isOption()) {
                    customKey = "oe.key.sizeVerificationAmount.options"; // $NON-NLS-1$
                } else if (SymbolDataUtil.isFuturesRelated(symbolData)) {
                    customKey = "oe.key.sizeVerificationAmount.futures"; // $NON-NLS-1$
                }

                OrderEntryDefaults defaults = OESettingsData.getDefaults();
                String requireSizeVerificationCustom = new CustomDefaultsUtil().getCustomProperty(symbolData,
                        defaults, customKey);
                if (requireSizeVerificationCustom.equals("[general]")) {
                    requireVerifySize = Boolean.valueOf(defaults.getProperty(null, verifyKey));
                } else {
                    requireVerifySize = true;
                }

            } catch (Exception e) {
                StringOut.printException(e);
                requireVerifySize = true;
            }

            return requireVerifySize;
        }
    }

    /**
     * True only when the server forces size verification for the symbol's type and that size value
     * is zero or more. Stock is tested first, then options, then futures. Other types, a null
     * symbol or a missing connected message give false.
     */
    public static boolean requireSizeVerify2(SymbolData symbolData) {
        boolean forceVerifyFromServer = false;
        OEConnected connMsg = OEServerConnection.getConnectedMessage();

        try {
            if (symbolData.isStock()) {
                return connMsg.isForce2VerifyStockSize()
                        && connMsg.getValueStockSize() >= 0;
            } else if (symbolData.isOption()) {
                return connMsg.isForce2VerifyOptionsSize()
                        && connMsg.getValueOptionsSize() >= 0;
            } else if (SymbolDataUtil.isFuturesRelated(symbolData)) {
                return connMsg.isForce2VerifyFuturesSize()
                        && connMsg.getValueFuturesSize() >= 0;
            }
        } catch (Exception e) {
            printException2(e);
        }

        return forceVerifyFromServer;
    }

    /**
     * Returns the server-forced size limit for the symbol's type. It returns -1 when the server
     * does not force one, when the value is negative, or when reading fails. Anything neither
     * futures-related nor an option is treated as stock.
     */
    public static int getSizeFromServer(SymbolData symbolData) {
        int retval = -1;
        OEConnected connMsg = OEServerConnection.getConnectedMessage();

        try {
            if (SymbolDataUtil.isFuturesRelated(symbolData)) {
                int futuresSize = connMsg.getValueFuturesSize();
                if (connMsg.isForce2VerifyFuturesSize() && futuresSize >= 0) {
                    retval = futuresSize;
                }
            } else if (symbolData.isOption()) {
                int optionsSize = connMsg.getValueOptionsSize();
                if (connMsg.isForce2VerifyOptionsSize() && optionsSize >= 0) {
                    retval = optionsSize;
                }
            } else {
                int stockSize = connMsg.getValueStockSize();
                if (connMsg.isForce2VerifyStockSize() && stockSize >= 0) {
                    retval = stockSize;
                }
            }

        } catch (Exception e) {
            printException2(e);
        }
        return retval;

    }

    /**
     * The server's force can only turn the password requirement on, never off. An exception,
     * including one from a missing connected message, requires the password.
     */
    public static boolean requirePass() {
        try {
            OrderEntryDefaults defaults = OESettingsData.getDefaults();
            boolean requirePassUser = Boolean.valueOf(defaults.getProperty(null, "oe.key.requirePassword"));

            boolean requirePassServer = OEServerConnection.getConnectedMessage().isForcePassword();

            if (requirePassServer) {
                requirePassUser = requirePassServer;
            }
            return requirePassUser;
        } catch (Exception e) {
            printException2(e);
        }
        return true;
    }

    /**
     * There is no null check, so calling this with no connected message throws to the caller.
     */
    public static boolean forceShortVerify() {
        return OEServerConnection.getConnectedMessage().isForceShortVerify();
    }

    /**
     * Finds the active service named by the oe.key.services setting and returns its field 49. It
     * returns null when there is no such service, no such field, or an exception occurs.
     */
    public static OEField getIDNum() {
        try {
            OrderEntryDefaults defaults = OESettingsData.getDefaults();
            OEMessage currentService = OEServerConnection.getActiveService(defaults.getProperty(null,
                    "oe.key.services"));

            if (currentService == null) {
                return null;
            }

            OEField idNum = currentService.findField(49);

            if (idNum == null) {
                return null;
            }

            return idNum;
        } catch (Exception e) {
            printException2(e);
        }
        return null;
    }

    /**
     * this method returns a COPY of the OrderEntryDefaults. You can get the
     * original via OESettingsData.getDefaults()
     * 
     * @return
     */
    public static OrderEntryDefaults getClonedDefaults() {
        // Refreshes through getDefaults when nothing is cached or the settings are stale, then
        // returns a clone of the cached instance.
        if (oeDefaults == null || stale.get()) {
            oeDefaults = getDefaults();
        }

        if (oeDefaults != null) {
            return (OrderEntryDefaults) oeDefaults.clone();
        }

        return null;
    }

    /**
     * The argument is ignored; this behaves exactly like getDefaults().
     */
    public static OrderEntryDefaults getDefaults(boolean dummy) {
        return getDefaults();
    }

    /**
     * Returns the shared instance, creating a new one on first use. Server settings are merged
     * only while the master user is connected and the stale flag is set. When disconnected the
     * cached values come back unchanged, so a first call made before any connection returns a
     * fresh instance with nothing loaded.
     */
    public static OrderEntryDefaults getDefaults() {

        if (oeDefaults == null) {
            oeDefaults = new OrderEntryDefaults();
        }

        DataSource dataSource = UserData.getMasterUser();

        if (isConnected(dataSource)) {
            // Synchronizing on the stale flag keeps concurrent callers from merging the server
            // settings twice; after a successful load, the second caller finds stale already
            // cleared.
            synchronized (stale) {
                if (stale.get()) {
                    // Every settings name this class reads or writes lives in settings collection
                    // 3.
                    SettingsData sd = dataSource.getSettingsCollection(3)
                            .get(ORDER_ENTRY_DEFAULTS);

                    if (sd != null) {
                        Properties settingsDataProps = sd.getProperties(true);

                        // Merging happens only when the server returned properties and error code
                        // 0. Otherwise stale stays set and the next call tries again, while the
                        // color, label and currency steps after this block still run.
                        if (settingsDataProps != null && sd.getErrorCode() == 0) {
                            // Save some values so they survive the load from the server
                            String endDate = oeDefaults.getProperty(null, "oe.key.history.log.end.date");
                            String beginDate = oeDefaults.getProperty(null, "oe.key.history.log.start.date");
                            String foreColor = oeDefaults
                                    .getProperty(null, "account.view.foregroundColor", "#000000");
                            String backColor = oeDefaults
                                    .getProperty(null, "account.view.backgroundColor", "#ffffff");
                            String orderForeColor = oeDefaults.getProperty(null,
                                    "account.view.foregroundOrderColor", "#000000");
                            String customSymbolForeColor = oeDefaults.getProperty(null,
                                    "account.view.foregroundCustomSymbolColor", "#000000");
                            boolean is24HourNotation = Boolean.parseBoolean(settingsDataProps.getProperty(
                                    OrderEntryDefaults.DISPLAY_TIME_24HOUR_NOTATION,
                                    String.valueOf(oeDefaults.getBooleanProperty(null,
                                    OrderEntryDefaults.DISPLAY_TIME_24HOUR_NOTATION, false))));
                            // The time format comes from the server copy, or from the value held
                            // before the merge when the server copy lacks it.
                            OrderEntryDefaults.setTimeHourFormat(is24HourNotation);

                            // check to see that "After Held" is present even if saved settings say otherwise.
                            // adding one so existing users can view the message
                            // on the Show Msg field. New users will get it when
                            // their profile is created.
                            String oeEntryLogSettings = settingsDataProps.getProperty("oe.key.order.entry.log");
                            String strAfterHeldIntroduced = settingsDataProps.getProperty(
                                    "oe.key.order.entry.log.saved.after.held.enhancement", "False");
                            boolean bAfterHeldIntroduced = Boolean.parseBoolean(strAfterHeldIntroduced);
                            // Adds 65114 to the comma-separated log list when the server copy is
                            // not marked as enhanced and the list lacks that value; for example
                            // "1,2" becomes "1,2,65114". A missing list stays unset.
                            if (!bAfterHeldIntroduced && oeEntryLogSettings != null
                                    && oeEntryLogSettings.contains(Integer.toString(65114)) == false) {
                                String newOEEntryLogSettings = oeEntryLogSettings + ","
                                        + Integer.toString(65114);
                                settingsDataProps.setProperty("oe.key.order.entry.log", newOEEntryLogSettings);
                            }

                            // Save default sets' names
                            String generatedDefaultSets = oeDefaults.getProperty(null, "oe.default.sets");

                            oeDefaults.putAll(settingsDataProps);
                            // Restore names of the default sets
                            oeDefaults.setProperty(null, "oe.default.sets", generatedDefaultSets);
                            // Restore the old values
                            oeDefaults.setProperty(null, "oe.key.history.log.end.date", endDate);
                            oeDefaults.setProperty(null, "oe.key.history.log.start.date", beginDate);
                            oeDefaults.setProperty(null, "account.view.foregroundColor", foreColor);
                            oeDefaults.setProperty(null, "account.view.backgroundColor", backColor);
                            oeDefaults.setProperty(null, "account.view.foregroundOrderColor", orderForeColor);
                            oeDefaults.setProperty(null, "account.view.foregroundCustomSymbolColor",
                                    customSymbolForeColor);
                            // Runs after the held values are restored, so it sees the merged
                            // properties with those values back in place.
                            OrderEntryDefaults.resetOrderTicketDefaults(oeDefaults);

                            // load all of my sets
                            OESettingsData.loadOrderDefaultSets();
                            OESettingsData.loadSpreadsDefaultSets();
                            OESettingsData.loadForexDefaultSet();
                            // Cleared only here, after a successful merge and set load.
                            stale.set(false);
                        }
                    }

                    OESettingsData.getColorDefaults();
                    OESettingsData.loadStatusLabels();

                    // Set system currency
                    Currencies.setSystemCurrency(oeDefaults);
                }
            }
        }

        return oeDefaults;
    }

    /**
     * False when there is no data source or no current server connection; otherwise the
     * connection's own state decides.
     */
    public static boolean isConnected(DataSource dataSource) {
        if (dataSource == null) {
            return false;
        }

        if (dataSource.getCurrentServerConnection() == null) {
            return false;
        }

        return dataSource.getCurrentServerConnection().isConnected();
    }

    /**
     * Reads the comma-separated spread set names from the merged settings and loads each stored
     * set. The trimmed name forms the lookup key but the untrimmed token becomes the set's ID and
     * map key, so " tight" is looked up as "views.defaults.oe.set.spreads.tight" yet stored as "
     * tight". Names with no stored set are skipped.
     */
    private static void loadSpreadsDefaultSets() {
        DataSource userData = UserData.getMasterUser();

        if (userData != null && oeDefaults != null) {
            String orderSetsStr = oeDefaults.getProperty(null, "oe.spreads.default.sets");

            if (orderSetsStr != null && !orderSetsStr.isEmpty()) {
                Pattern delimiter = Pattern.compile(",");
                String tokens[] = delimiter.split(orderSetsStr);
                for (int i = 0; i < tokens.length; i++) {
                    SettingsData sd = userData.getSettingsCollection(3).get(
                            ORDER_DEFAULT_SET + SPREADS_DELIMITER + tokens[i].trim());

                    if (sd != null) {
                        String key = tokens[i];
                        OrderDefaultSet defaultSet = new OrderDefaultSet(key, key);
                        defaultSet.putAll(sd.getProperties(true));

                        oeDefaults.putSpreadDefaultSet(key, defaultSet, false);
                    }
                }

                // Runs once after the loop, and only when the name list was non-empty.
                oeDefaults.updateSpreadsDefaultsKey();
            }
        }
    }

    /**
     * Loads the single forex set; when none is stored, the defaults keep whatever forex set they
     * already hold.
     */
    private static void loadForexDefaultSet() {
        DataSource userData = UserData.getMasterUser();

        if (userData != null && oeDefaults != null) {
            SettingsData sd = userData.getSettingsCollection(3).get(
                    ORDER_DEFAULT_SET + FOREX_DELIMITER + "forex");

            if (sd != null) {
                FxOrderDefaultSet defaultSet = new FxOrderDefaultSet();
                defaultSet.putAll(sd.getProperties(true));

                oeDefaults.setForexDefaultSet(defaultSet);
            }
        }
    }

    /**
     * Old nasdaq and nyse defaults are mapped before the set list is read. A name list that is
     * blank after trimming loads nothing, and case-variant duplicates of securities and exchanges
     * keys are dropped before lookup.
     */
    protected static void loadOrderDefaultSets() {
        DataSource userData = UserData.getMasterUser();

        if (userData != null && oeDefaults != null) {
            // Map the old nasdaq / nyse defaults
            oeDefaults.mapOldDefaults(OrderEntryDefaults.getSecurityAndExchangeSetID("nasdaq"));
            oeDefaults.mapOldDefaults(OrderEntryDefaults.getSecurityAndExchangeSetID("nyse"));

            String orderSetsStr = oeDefaults.getProperty(null, "oe.default.sets");

            if (orderSetsStr != null && orderSetsStr.trim().length() > 0) {
                Pattern delimiter = Pattern.compile(",");
                String tokens[] = delimiter.split(orderSetsStr);

                tokens = removeDuplicates(tokens);

                for (int i = 0; i < tokens.length; i++) {
                    SettingsData sd = userData.getSettingsCollection(3).get(
                            ORDER_DEFAULT_SET + tokens[i].trim());

                    if (sd != null) {
                        String key = tokens[i];
                        OrderDefaultSet defaultSet = new OrderDefaultSet(key, key);
                        defaultSet.putAll(sd.getProperties(true));

                        oeDefaults.putOrderDefaultSet(key, defaultSet, false);
                    }
                }

                oeDefaults.updateOrderDefaultSetsKey();
            }
        }
    }

    /**
     * Removes tokens that differ only in case from a securities and exchanges
     * key, keeping the one that matches the key exactly.
     */
    protected static String[] removeDuplicates(String[] tokenArray) {
        // Arrays.asList gives a fixed-size view, so the tokens are copied into an ArrayList that
        // supports removal.
        List<String> tokensToClean = Arrays.asList(tokenArray);
        ArrayList<String> toCleanList = new ArrayList<String>(tokensToClean);
        String[] keys = SecuritiesAndExchanges.getSecuritiesAndExchangesKeys("securitiesAndExchanges");

        // For each key, the tokens equal to it ignoring case are collected; when two or more
        // match, each one that is not an exact match is removed. Example with key "Abc" and tokens
        // "abc", "Abc", "x": the result is "Abc", "x". A single case-variant match is kept, and if
        // two variants match but neither equals the key exactly, both are removed.
        for (int keyIndex = 0; keyIndex < keys.length; keyIndex++) {
            List<String> foundTokens = new ArrayList<String>();
            String key = keys[keyIndex];

            // Find similar names with only a case difference from the key
            for (String token : toCleanList) {
                if (key.equalsIgnoreCase(token)) {
                    foundTokens.add(token);
                }
            }

            if (foundTokens.size() > 1) {
                // One or more discovered, remove all except the key value
                for (String token : foundTokens) {
                    if (!key.equals(token)) {
                        toCleanList.remove(token);
                    }
                }
            }
        }

        return toCleanList.toArray(new String[toCleanList.size()]);
    }

    /**
     * Writes each order default set under the set prefix plus its ID, after stamping that full
     * name into the set's Name property. Each SettingsData gets a new Properties filled from the
     * set. With no master user the Name is still stamped but nothing is saved, and oeDefaults must
     * already exist.
     */
    protected static void saveOrderDefaultSets() {
        DataSource userData = UserData.getMasterUser();
        Collection<OrderDefaultSet> sets = oeDefaults.getOrderDefaultSets();

        for (OrderDefaultSet set : sets) {
            SettingsData sd = new SettingsData(3, ORDER_DEFAULT_SET + set.getID());

            set.setProperty("Name", ORDER_DEFAULT_SET + set.getID());

            Properties copyOfSet = new Properties();
            copyOfSet.putAll(set.getProperties());
            sd.setProperties(copyOfSet);

            if (userData != null) {
                userData.saveSetting(sd);
            }
        }
    }

    /**
     * Same as saveOrderDefaultSets, with the spreads segment inserted in both the settings name
     * and the Name property, matching what loadSpreadsDefaultSets looks up.
     */
    protected static void saveSpreadsDefaultSets() {
        DataSource userData = UserData.getMasterUser();

        for (OrderDefaultSet set : oeDefaults.getSpreadsDefaultSets()) {
            SettingsData sd = new SettingsData(3, ORDER_DEFAULT_SET
                    + SPREADS_DELIMITER + set.getID());

            set.setProperty("Name", ORDER_DEFAULT_SET + SPREADS_DELIMITER + set.getID());

            Properties copyOfSet = new Properties();
            copyOfSet.putAll(set.getProperties());
            sd.setProperties(copyOfSet);

            if (userData != null) {
                userData.saveSetting(sd);
            }
        }
    }

    /**
     * Saves the one forex set; getForexDefaultSet must return non-null, since the set's ID is read
     * before anything else.
     */
    protected static void saveForexDefaultSets() {
        DataSource userData = UserData.getMasterUser();

        FxOrderDefaultSet set = oeDefaults.getForexDefaultSet();

        SettingsData sd = new SettingsData(3, ORDER_DEFAULT_SET + FOREX_DELIMITER
                + set.getID());

        set.setProperty("Name", ORDER_DEFAULT_SET + FOREX_DELIMITER + set.getID());

        Properties copyOfSet = new Properties();
        copyOfSet.putAll(set.getProperties());
        sd.setProperties(copyOfSet);

        if (userData != null) {
            userData.saveSetting(sd);
        }
    }

    /**
     * Stores only the global properties of the given defaults under the main name, then saves the
     * order, spreads and forex sets from the cached defaults, not from the argument. It then
     * clears the labels flag and sets stale, so the next getDefaults call merges what was just
     * saved. Unlike the save helpers, it throws when there is no master user.
     */
    public static void setDefaults(OrderEntryDefaults defaults) {
        DataSource userData = UserData.getMasterUser();

        SettingsData sd = new SettingsData(3, ORDER_ENTRY_DEFAULTS);

        defaults.setProperty(null, "Name", ORDER_ENTRY_DEFAULTS);

        // Save a copy of the global properties
        Properties copyProps = new Properties();
        copyProps.putAll(defaults.getGlobalProperties());
        sd.setProperties(copyProps);

        userData.saveSetting(sd);

        OESettingsData.saveOrderDefaultSets();
        OESettingsData.saveSpreadsDefaultSets();
        OESettingsData.saveForexDefaultSets();

        IS_ORDER_STATUS_LABELS_LOADED.set(false);
        stale.set(true);
    }

    /**
     * Returns what OEColorDefaults holds; nothing is read from stored settings here.
     */
    public static Properties getColorDefaults() {
        return OEColorDefaults.getProperties();
    }

    /**
     * Read the properties from the oeDefaults and set each {@link OrderStatus}'s
     * custom label based on the value stored in the properties.
     */
    public static void loadStatusLabels() {

        // getAndSet marks the labels as loaded. The loop runs on the first call, after
        // setDefaults() or resetSettings() clear the mark, and while the settings are still
        // stale. Inside getDefaults, a successful load clears
        // stale before this is called.
        if (IS_ORDER_STATUS_LABELS_LOADED.getAndSet(true) && !stale.get()) {
            return;
        }

        // Each label is read from "order.status.custom.label." plus the status key name, and
        // statuses without a stored label keep their current preferred name. The cached oeDefaults
        // is read directly, so it must already exist.
        for (OrderStatus status : OrderStatus.valueSet()) {
            String statusLabel = oeDefaults.getProperty(null, "order.status.custom.label." + status.getKeyName());
            if (statusLabel != null) {
                status.setPreferredName(statusLabel);
            }
        }
    }

    /**
     * Stamps the color settings name into the current color properties and saves them when a
     * master user exists.
     */
    public static void setColorDefaults() {
        Properties defaults = OEColorDefaults.getProperties();

        DataSource userData = UserData.getMasterUser();
        SettingsData sd = new SettingsData(3, ORDER_ENTRY_COLOR_DEFAULTS);

        defaults.setProperty("Name", ORDER_ENTRY_COLOR_DEFAULTS);
        sd.setProperties(defaults);

        if (userData != null) {
            userData.saveSetting(sd);
        }
    }

    /**
     * True until a merge succeeds, and again after setDefaults or resetSettings.
     */
    public static boolean isStale() {
        return stale.get();
    }

    /**
     * Replaces the defaults with fresh ones and reloads them.
     */
    public static void resetSettings() {
        // The new instance replaces the cached one before the reload, so the values getDefaults
        // carries across the merge, such as colors and set names, come from it rather than from
        // the previous instance. If not connected, getDefaults leaves it unloaded.
        oeDefaults = new OrderEntryDefaults();
        IS_ORDER_STATUS_LABELS_LOADED.set(false);
        stale.set(true);
        getDefaults();
    }

    public static boolean is24HourNotation() {
        boolean is24Hour = false;
        // Reads the cached defaults, reloading first when stale; a failure while reading the
        // property gives false.
        OrderEntryDefaults oeDefaults = OESettingsData.getDefaults();
        try {
            is24Hour = oeDefaults.getBooleanProperty(null,
                    "preference.defaults.displayTime24HourNotation", false);
        } catch (Exception e) {
            StringOut.printException(e);
        }
        return is24Hour;
    }

    public static void applySystemCurrency() {
        try {
            // getClonedDefaults also reloads when stale, and the system currency is set from the
            // returned clone rather than the cached instance.
            OrderEntryDefaults oeDefaults = OESettingsData.getClonedDefaults();
            Currencies.setSystemCurrency(oeDefaults);
        } catch (Exception e) {
            StringOut.printException(e);
        }
    }

    /*
     * Reads a boolean setting from the current (not cloned) OrderEntryDefaults,
     * which are reloaded when the settings are stale.
     */
    public static boolean getBoolean(String propertyKey, boolean defaultValue) {
        return getDefaults().getBooleanProperty(null, propertyKey, defaultValue);
    }

    /**
     * This overload and the next pass true for cycleDefaults.
     */
    public static String getRefID(SymbolData symbolData) {
        return OERefIDsData.getDefaultRefIDorEmpty(symbolData, true);
    }

    public static String getRefID(SymbolData symbolData, SymbolData underlier) {
        return OERefIDsData.getDefaultRefIDorEmpty(symbolData, true, underlier);
    }

    public static String getRefID(SymbolData symbolData, boolean cycleDefaults) {
        return OERefIDsData.getDefaultRefIDorEmpty(symbolData, cycleDefaults);
    }

    /**
     * Prefers the display text of the message's field 104. Without that field, it resolves the
     * message's full symbol (null treated as empty) to portfolio symbol data, creating it if
     * needed, and looks the reference ID up from that. A null message returns an empty string.
     */
    public static String getRefID(OEMessage message) {
        if (message != null) {
            OEField userData = message.findField(104);
            if (userData != null) {
                return userData.getDisplayString();
            } else {
                SymbolData symbolData = null;
                String fullSymbol = OEUtil.getFullSymbol(message);
                SymbologyInfo info = new SymbologyInfo(Strings.nullToEmpty(fullSymbol));
                symbolData = UserData.getMasterUser().getPortfolio().getOrCreateSymbolData(info);

                return getRefID(symbolData);
            }

        }
        return "";
    }

    /**
     * Discards and reloads the settings, then returns a clone; on any exception it prints a
     * message and returns null.
     */
    public static OrderEntryDefaults loadDefaults() {
        OrderEntryDefaults defaults = null;

        try {
            OESettingsData.resetSettings();

            defaults = OESettingsData.getClonedDefaults();

        } catch (Exception e) {
            StringOut.printException(e);
            StringOut.println("services null, defaults null");
        }

        return defaults;
    }

    /**
     * The server force or the local pence-to-pounds flag turns the check on. A failure, including
     * one from a missing connected message, turns it off, unlike requireVerify, which returns true
     * on failure.
     */
    public static boolean isRequirePenceToPounds(OrderEntryDefaults defaults) {
        try {
            boolean forceVerify = OEServerConnection.getConnectedMessage().isForce2VerifyPenceToPounds();
            boolean normalVerify = Boolean.valueOf(defaults.getProperty(null,
                    "oe.key.requirePencePoundsVerification"));
            return (forceVerify || normalVerify);
        } catch (Exception e) {
            printException2(e);
            return false;
        }
    }


}
