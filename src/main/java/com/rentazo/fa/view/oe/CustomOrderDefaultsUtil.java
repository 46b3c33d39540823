/*
 * Converts the custom order-entry defaults, kept as flat "custom.defaults..." properties in an
 * OrderEntryDefaults store, into CustomDefaultsSettings objects and back again.
 * getCustomDefaultsSettings copies those properties into a cache once. It then finds the anchor
 * keys of each category (FX, stock, option, future, UDS) and reads each entry's fields from keys
 * built on a per-entry master key. saveCustomDefaults first deletes every custom.defaults key,
 * then writes the vector back under the same key layout the loader reads. Option entries keyed by
 * an underlier block on a static CountDownLatch until a symbol-changed listener hands over symbol
 * data, from which the issuer is taken.
 */
package com.rentazo.fa.view.oe;

import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.settings.CustomDefaultConstants;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.view.oe.preferences.CustomDefaultsSettings;
import com.rentazo.util.CustomDefaultsUtil;
import com.rentazo.util.StringComparator;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

/**
 * All members are static. The three fields below carry state between calls, so one load and the
 * listener callback that feeds it share one latch, one symbol data slot and one property cache.
 */
public class CustomOrderDefaultsUtil implements CustomDefaultConstants{
   /**
    * A new latch is created for each underlier-keyed option entry just before its listener is
    * registered. The listener counts it down, setIssuer waits on it and then sets it back to null.
    * Null means no lookup is pending, and then setIssuer does not wait.
    */
   private static CountDownLatch subscribeLatch = null;
   /**
    * Hands symbol data from the listener to setIssuer. The listener writes it only on error code
    * zero, and setIssuer clears it after each lookup, so a later entry cannot reuse an earlier
    * result.
    */
   private static SymbolData symbolData;
   /**
    * A lazily built copy holding only the custom.defaults entries. The five getDefaultSettings
    * calls of one load share it, and it is dropped at the end of getCustomDefaultsSettings so the
    * next load sees the current properties.
    */
   private static Properties customDefaultProperties;

   /**
    * Prevents instantiation
    */
   private CustomOrderDefaultsUtil() {
      // Throwing here also stops construction through reflection, not just ordinary calls from
      // outside the class.
      throw new AssertionError();
   }

   /**
    * Reads the eight fields that stock and FX entries share from keys under masterKey. For
    * example, masterKey "custom.defaults.fx.ABC.XYZ" gives
    * "custom.defaults.fx.ABC.XYZ.oe.default.tif" for the expire field. A missing key leaves that
    * field as the new settings object had it, so absent keys never overwrite initial values.
    */
   private static void loadCommonSettings(OrderEntryDefaults defaults, CustomDefaultsSettings customDefaultsSettings,
                                          String masterKey) {
      String key;
      String value;
      // The initial order size lives under ".oe.default.initialSize". The separate
      // ".oe.default.size" key, read elsewhere, fills the size adjust increment instead.
      key = masterKey + ".oe.default.initialSize";
      // A null result marks a missing key. An empty stored string is still passed on to the
      // setter.
      value = defaults.getProperty(null, key);
      if (value != null) {
         customDefaultsSettings.setSize(value);
      }
      key = masterKey + ".oe.default.orderType";
      value = defaults.getProperty(null, key);
      if (value != null) {
         customDefaultsSettings.setOrderType(value);
      }
      key = masterKey + ".oe.default.tif";
      value = defaults.getProperty(null, key);
      if (value != null) {
         customDefaultsSettings.setExpire(value);
      }
      key = masterKey + ".oe.account.name";
      value = defaults.getProperty(null, key);
      if (value != null) {
         customDefaultsSettings.setAccount(value);
      }
      key = masterKey + ".oe.default.subAccount";
      value = defaults.getProperty(null, key);
      if (value != null) {
         customDefaultsSettings.setSubAccount(value);
      }
      key = masterKey + ".oe.default.ref.id";
      value = defaults.getProperty(null, key);
      if (value != null) {
         customDefaultsSettings.setRefID(value);
      }
      // ".exchange" holds the exchange description and ".exchange.short" the short name. The short
      // name is also the last segment of the master key that saveCustomDefaults builds.
      key = masterKey + ".exchange";
      value = defaults.getProperty(null, key);
      if (value != null) {
         customDefaultsSettings.setExchangeDesc(value);
      }
      key = masterKey + ".exchange.short";
      value = defaults.getProperty(null, key);
      if (value != null) {
         customDefaultsSettings.setExchangeName(value);
      }
   }

   /**
    * Mirrors loadCommonSettings for the same eight keys, but writes a field only when isNewValue
    * accepts it. Skipped fields end up with no key at all, because saveCustomDefaults has already
    * removed every custom.defaults key before calling this.
    */
   private static void saveCommonSettings(OrderEntryDefaults defaults, CustomDefaultsSettings customDefaultsSettings,
                                          String masterKey) {
      String key;
      String value;
      value = customDefaultsSettings.getSize();
      // Empty or "[exchange]" sizes are not written, so after a reload the field keeps the
      // settings object's initial value.
      if (isNewValue(value)) {
         key = masterKey + ".oe.default.initialSize";
         defaults.setProperty(null, key, value);
      }
      value = customDefaultsSettings.getOrderType();
      if (isNewValue(value)) {
         key = masterKey + ".oe.default.orderType";
         defaults.setProperty(null, key, value);
      }
      value = customDefaultsSettings.getExpire();
      if (isNewValue(value)) {
         key = masterKey + ".oe.default.tif";
         defaults.setProperty(null, key, value);
      }
      value = customDefaultsSettings.getAccount();
      if (isNewValue(value)) {
         key = masterKey + ".oe.account.name";
         defaults.setProperty(null, key, value);
      }
      value = customDefaultsSettings.getSubAccount();
      if (isNewValue(value)) {
         key = masterKey + ".oe.default.subAccount";
         defaults.setProperty(null, key, value);
      }
      value = customDefaultsSettings.getRefID();
      if (isNewValue(value)) {
         key = masterKey + ".oe.default.ref.id";
         defaults.setProperty(null, key, value);
      }
      value = customDefaultsSettings.getExchangeDesc();
      if (isNewValue(value)) {
         key = masterKey + ".exchange";
         defaults.setProperty(null, key, value);
      }
      value = customDefaultsSettings.getExchangeName();
      if (isNewValue(value)) {
         key = masterKey + ".exchange.short";
         defaults.setProperty(null, key, value);
      }
   }

   /**
    * Returns false for values Util.isEmpty reports as empty and for the literal "[exchange]". Such
    * fields are not persisted, and on the next load they come back as whatever the settings object
    * starts with.
    */
   private static boolean isNewValue(String value) {
      return !Util.isEmpty(value) && !value.equals("[exchange]");
   }

   /**
    * Builds one settings object per anchor entry, one category after another in the order FX,
    * stock, option, future, UDS, so the returned vector is grouped in that order. Within a
    * category the order follows Properties enumeration, which is not sorted.
    */
   public static Vector<CustomDefaultsSettings> getCustomDefaultsSettings(OrderEntryDefaults defaults) {
      Vector<CustomDefaultsSettings> customDefaultsSettingsVector =
              new Vector<>();
      String key;
      String value;
      // FX anchors are keys starting with "custom.defaults.fx.symbol", and each anchor's value is
      // the symbol itself.
      Vector<String[]> fxSymbols = getDefaultSettings(defaults, ".fx", ".symbol", null);
      CustomDefaultsSettings fxSettings;
      String begin;
      String masterKey;
      for (String[] keyValue : fxSymbols) {
         fxSettings = new CustomDefaultsSettings(CustomDefaultsSettings.CDCategory.FX);
         fxSettings.setSymbol(keyValue[1]);
         customDefaultsSettingsVector.add(fxSettings);
         begin = "custom.defaults.fx.symbol.";
         key = keyValue[0];
         // Cutting off the anchor prefix leaves the entry's identity. For example,
         // "custom.defaults.fx.symbol.ABC.XYZ" leaves "ABC.XYZ", so the master key becomes
         // "custom.defaults.fx.ABC.XYZ", the same key saveCustomDefaults built from symbol and
         // exchange name.
         key = key.substring(begin.length(), key.length());
         masterKey = "custom.defaults.fx." + key;
         loadCommonSettings(defaults, fxSettings, masterKey);
         // Every FX entry gets its exchange code from CustomDefaultsUtil; no stored key feeds this
         // setter.
         fxSettings.setExchange(CustomDefaultsUtil.getFxExchangeCode());
      }
      // Stock anchors use the same symbol-keyed layout as FX. After the common fields, each stock
      // entry also reads its stock-only fields.
      Vector<String[]> symbols = getDefaultSettings(defaults, ".stock", ".symbol", null);
      CustomDefaultsSettings customDefaultsSettings;
      for (String[] keyValue : symbols) {
         customDefaultsSettings = new CustomDefaultsSettings(CustomDefaultsSettings.CDCategory.STOCK);
         customDefaultsSettings.setSymbol(keyValue[1]);
         customDefaultsSettingsVector.add(customDefaultsSettings);
         begin = "custom.defaults.stock.symbol.";
         key = keyValue[0];
         key = key.substring(begin.length(), key.length());
         masterKey = "custom.defaults.stock." + key;
         loadCommonSettings(defaults, customDefaultsSettings, masterKey);
         // Currency and the verification keys follow. The save side skips verification values
         // equal to "[general]", so an absent key here reloads as the object's initial value.
         key = masterKey + ".currency";
         value = defaults.getProperty(null, key);
         if (value != null) {
            customDefaultsSettings.setCurrency(value);
         }
         key = masterKey + ".oe.key.requireVerification";
         value = defaults.getProperty(null, key);
         if (value != null) {
            customDefaultsSettings.setRequireVerification(value);
         }
         // Stocks use the plain ".oe.key.sizeVerificationAmount" key. Options add ".options" and
         // futures and UDS add ".futures". The save side uses the same three variants, so each
         // name must be changed on both sides together.
         key = masterKey + ".oe.key.sizeVerificationAmount";
         value = defaults.getProperty(null, key);
         if (value != null) {
            customDefaultsSettings.setRequireSizeVerification(value);
         }
         key = masterKey + ".oe.key.priceVerificationPercent";
         value = defaults.getProperty(null, key);
         if (value != null) {
            customDefaultsSettings.setRequireOutboundPriceVerification(value);
         }
         key = masterKey + ".oe.key.priceVerificationTick";
         value = defaults.getProperty(null, key);
         if (value != null) {
            customDefaultsSettings.setRequireTickIncrementVerification(value);
         }
         key = masterKey + ".oe.key.currencyLimits";
         value = defaults.getProperty(null, key);
         if (value != null) {
            customDefaultsSettings.setRequireNotionalAmountVerification(value);
         }
         key = masterKey + ".oe.default.displaySize";
         value = defaults.getProperty(null, key);
         if (value != null) {
            customDefaultsSettings.setDisplaySize(value);
         }
         key = masterKey + ".oe.default.decimal.adjust";
         value = defaults.getProperty(null, key);
         if (value != null) {
            customDefaultsSettings.setDecimalPriceAdjustIncrement(value);
         }
         key = masterKey + ".oe.default.tick.multiplier";
         value = defaults.getProperty(null, key);
         if (value != null) {
            customDefaultsSettings.setPriceIncrementMultiplier(value);
         }
         // ".oe.default.size" fills the size adjust increment, not the order size, which
         // loadCommonSettings already read from ".oe.default.initialSize".
         key = masterKey + ".oe.default.size";
         value = defaults.getProperty(null, key);
         if (value != null) {
            customDefaultsSettings.setSizeAdjustIncrement(value);
         }
         key = masterKey + ".oe.default.size.increment.multiplier";
         value = defaults.getProperty(null, key);
         if (value != null) {
            customDefaultsSettings.setSizeIncrementMultiplier(value);
         }
         key = masterKey + ".oe.default.discretionary.offset";
         value = defaults.getProperty(null, key);
         if (value != null) {
            customDefaultsSettings.setDiscOffset(value);
         }
         key = masterKey + ".oe.default.part";
         value = defaults.getProperty(null, key);
         if (value != null) {
            customDefaultsSettings.setRestriction(value);
         }
         key = masterKey + ".oe.default.destination";
         value = defaults.getProperty(null, key);
         if (value != null) {
            customDefaultsSettings.setDest(value);
         }
         key = masterKey + ".oe.default.exdest";
         value = defaults.getProperty(null, key);
         if (value != null) {
            customDefaultsSettings.setExDestination(value);
         }
         key = masterKey + ".oe.default.instruction";
         value = defaults.getProperty(null, key);
         if (value != null) {
            customDefaultsSettings.setInstruction(value);
         }
         // This key must stay identical to the one saveCustomDefaults writes for special handling,
         // or saved values would not reload.
         key = masterKey + ".oe.default.special.hadling";
         value = defaults.getProperty(null, key);
         if (value != null) {
            customDefaultsSettings.setSpecialHandling(value);
         }
         key = masterKey + ".oe.default.services";
         value = defaults.getProperty(null, key);
         if (value != null) {
            customDefaultsSettings.setService(value);
         }
         key = masterKey + ".oe.default.accountType";
         value = defaults.getProperty(null, key);
         if (value != null) {
            customDefaultsSettings.setAccountType(value);
         }
         key = masterKey + ".oe.default.memo";
         value = defaults.getProperty(null, key);
         if (value != null) {
            customDefaultsSettings.setMemo(value);
         }
         key = masterKey + ".oe.default.settle.type";
         value = defaults.getProperty(null, key);
         if (value != null) {
            customDefaultsSettings.setSettleType(value);
         }
      }
      // Option anchors come in two shapes. "custom.defaults.option.issuer..." has the issuer as
      // its value. "custom.defaults.option.underlier..." has an underlier symbol as its value,
      // which needs a symbol lookup to find the issuer. Passing ".underlier" as the second
      // qualifier collects both kinds in one pass.
      symbols = getDefaultSettings(defaults, ".option", ".issuer", ".underlier");
      boolean issuerWasSet;
      boolean setUnderlier;
      for (String[] keyValue : symbols) {
         // setUnderlier says whether the stored ".underlier" key is read later. It becomes true
         // only for issuer anchors, because underlier anchors already take the underlier from the
         // anchor value.
         setUnderlier = false;
         issuerWasSet = false;
         customDefaultsSettings = new CustomDefaultsSettings(CustomDefaultsSettings.CDCategory.OPTION);
         // The object is added before its issuer is known and is removed again below if no issuer
         // can be found.
         customDefaultsSettingsVector.add(customDefaultsSettings);
         begin = "custom.defaults.option.issuer.";
         // begin must equal the prefix the key actually starts with, because its length decides
         // how many characters are cut off when forming the master key below.
         if (keyValue[0].startsWith(begin)) {
            customDefaultsSettings.setIssuer(keyValue[1]);
            setUnderlier = true;
            issuerWasSet = true;
         } else {
            begin = "custom.defaults.option.underlier.";
            // Builds the symbology request for the underlier. A trimmed value that still contains
            // a space, such as "ABC 1", is given id type "BLT" before the symbol string is set.
            SymbologyInfo symbologyInfo = new SymbologyInfo();
            if (keyValue[1].trim().contains(" ")) {
               symbologyInfo.setIdType("BLT");
            }
            symbologyInfo.setSymbologySymbolString(keyValue[1]);
            // The subscribed string is refreshed only after both the id type and the symbol string
            // are in place.
            symbologyInfo.updateSubscribedString();
            customDefaultsSettings.setUnderlier(keyValue[1]);
            // The latch must exist before the listener is registered, so a callback arriving at
            // any time after registration counts down this latch and not a stale or null one. If
            // the callback runs during addSymbolChangedListener itself, await returns at once.
            subscribeLatch = new CountDownLatch(1);
            UserData.getMasterUser().getPortfolio().addSymbolChangedListener(symbologyInfo, new SymbolChangedListener());
            // Blocks until the listener has answered, then reports whether an issuer could be
            // taken from the symbol data.
            issuerWasSet = setIssuer(customDefaultsSettings);
         }
         // Entries without an issuer are removed from the result and logged, and none of their
         // other keys are read.
         if (!issuerWasSet) {
            customDefaultsSettingsVector.remove(customDefaultsSettings);
            StringOut.println("Issuer was not found for " + keyValue[1] + ", the custom default cannot be loaded.");
            continue;
         }
         key = keyValue[0];
         // For issuer anchors begin is the issuer prefix, for underlier anchors the underlier
         // prefix. For example, "custom.defaults.option.issuer.I.U.E.S.X" gives master key
         // "custom.defaults.option.I.U.E.S.X". That is the key saveCustomDefaults builds from
         // issuer, underlier, expiration, short strike and exchange name.
         key = key.substring(begin.length(), key.length());
         masterKey = "custom.defaults.option." + key;
         // Only issuer anchors read the stored underlier; underlier anchors keep the value taken
         // from the anchor.
         if (setUnderlier) {
            key = masterKey + ".underlier";
            value = defaults.getProperty(null, key);
            if (value != null) {
               customDefaultsSettings.setUnderlier(value);
            }
         }
         // Options read all their fields inline rather than through loadCommonSettings, and their
         // set differs from stocks. There is no display size, discretionary offset, instruction,
         // account type, special handling, settle type or currency limit here.
         key = masterKey + ".expiration";
         value = defaults.getProperty(null, key);
         if (value != null) {
            customDefaultsSettings.setExpiration(value);
         }
         key = masterKey + ".strike";
         value = defaults.getProperty(null, key);
         if (value != null) {
            customDefaultsSettings.setStrike(value);
         }
         key = masterKey + ".strike.short";
         value = defaults.getProperty(null, key);
         if (value != null) {
            customDefaultsSettings.setShortStrike(value);
         }
         key = masterKey + ".exchange";
         value = defaults.getProperty(null, key);
         if (value != null) {
            customDefaultsSettings.setExchangeDesc(value);
         }
         key = masterKey + ".exchange.short";
         value = defaults.getProperty(null, key);
         if (value != null) {
            customDefaultsSettings.setExchangeName(value);
         }
         key = masterKey + ".currency";
         value = defaults.getProperty(null, key);
         if (value != null) {
            customDefaultsSettings.setCurrency(value);
         }
         key = masterKey + ".oe.key.requireVerification";
         value = defaults.getProperty(null, key);
         if (value != null) {
            customDefaultsSettings.setRequireVerification(value);
         }
         // Option size verification is stored under a key ending in ".options".
         key = masterKey + ".oe.key.sizeVerificationAmount.options";
         value = defaults.getProperty(null, key);
         if (value != null) {
            customDefaultsSettings.setRequireSizeVerification(value);
         }
         key = masterKey + ".oe.key.priceVerificationPercent";
         value = defaults.getProperty(null, key);
         if (value != null) {
            customDefaultsSettings.setRequireOutboundPriceVerification(value);
         }
         key = masterKey + ".oe.key.priceVerificationTick";
         value = defaults.getProperty(null, key);
         if (value != null) {
            customDefaultsSettings.setRequireTickIncrementVerification(value);
         }
         key = masterKey + ".oe.default.initialSize";
         value = defaults.getProperty(null, key);
         if (value != null) {
            customDefaultsSettings.setSize(value);
         }
         key = masterKey + ".oe.default.decimal.adjust";
         value = defaults.getProperty(null, key);
         if (value != null) {
            customDefaultsSettings.setDecimalPriceAdjustIncrement(value);
         }
         key = masterKey + ".oe.default.tick.multiplier";
         value = defaults.getProperty(null, key);
         if (value != null) {
            customDefaultsSettings.setPriceIncrementMultiplier(value);
         }
         key = masterKey + ".oe.default.size";
         value = defaults.getProperty(null, key);
         if (value != null) {
            customDefaultsSettings.setSizeAdjustIncrement(value);
         }
         key = masterKey + ".oe.default.orderType";
         value = defaults.getProperty(null, key);
         if (value != null) {
            customDefaultsSettings.setOrderType(value);
         }
         key = masterKey + ".oe.default.part";
         value = defaults.getProperty(null, key);
         if (value != null) {
            customDefaultsSettings.setRestriction(value);
         }
         key = masterKey + ".oe.default.destination";
         value = defaults.getProperty(null, key);
         if (value != null) {
            customDefaultsSettings.setDest(value);
         }
         key = masterKey + ".oe.default.exdest";
         value = defaults.getProperty(null, key);
         if (value != null) {
            customDefaultsSettings.setExDestination(value);
         }
         key = masterKey + ".oe.default.tif";
         value = defaults.getProperty(null, key);
         if (value != null) {
            customDefaultsSettings.setExpire(value);
         }
         key = masterKey + ".oe.default.services";
         value = defaults.getProperty(null, key);
         if (value != null) {
            customDefaultsSettings.setService(value);
         }
         // Position and equity position exist only for options; saveCustomDefaults writes them
         // under these same two keys.
         key = masterKey + ".oe.default.option.position";
         value = defaults.getProperty(null, key);
         if (value != null) {
            customDefaultsSettings.setPosition(value);
         }
         key = masterKey + ".oe.default.option.position.equity";
         value = defaults.getProperty(null, key);
         if (value != null) {
            customDefaultsSettings.setEquityPos(value);
         }
         key = masterKey + ".oe.account.name";
         value = defaults.getProperty(null, key);
         if (value != null) {
            customDefaultsSettings.setAccount(value);
         }
         key = masterKey + ".oe.default.memo";
         value = defaults.getProperty(null, key);
         if (value != null) {
            customDefaultsSettings.setMemo(value);
         }
         key = masterKey + ".oe.default.subAccount";
         value = defaults.getProperty(null, key);
         if (value != null) {
            customDefaultsSettings.setSubAccount(value);
         }
         key = masterKey + ".oe.default.ref.id";
         value = defaults.getProperty(null, key);
         if (value != null) {
            customDefaultsSettings.setRefID(value);
         }
      }
      // Future anchors start with "custom.defaults.future.issuer" and have the issuer as their
      // value. The rest of the key, issuer.contract.exchangeName when written by
      // saveCustomDefaults, forms the master key.
      symbols = getDefaultSettings(defaults, ".future", ".issuer", null);
      for (String[] keyValue : symbols) {
         customDefaultsSettings = new CustomDefaultsSettings(CustomDefaultsSettings.CDCategory.FUTURE);
         customDefaultsSettings.setIssuer(keyValue[1]);
         customDefaultsSettingsVector.add(customDefaultsSettings);
         begin = "custom.defaults.future.issuer.";
         key = keyValue[0];
         key = key.substring(begin.length(), key.length());
         masterKey = "custom.defaults.future." + key;
         key = masterKey + ".expiration";
         value = defaults.getProperty(null, key);
         if (value != null) {
            customDefaultsSettings.setExpiration(value);
         }
         key = masterKey + ".contract";
         value = defaults.getProperty(null, key);
         if (value != null) {
            customDefaultsSettings.setContract(value);
         }
         // The override flag is always set, falling back to false when the key is missing. The
         // other fields are left untouched when absent.
         key = masterKey + ".issuer.override";
         boolean bval = defaults.getBooleanProperty(null, key, false);
         customDefaultsSettings.setIssuerOverride(bval);
         // The remaining future fields share their key layout with UDS entries, so one helper
         // reads both.
         processFuturesOrUDSCustomDefaultsSettings(defaults, masterKey, customDefaultsSettings);
      }
      // UDS anchors start with "custom.defaults.uds.udsexchange". Their value is not read here;
      // the exchange name comes back through the ".exchange.short" key under the master key.
      Vector<String[]> udsExchanges = getDefaultSettings(defaults, ".uds",  ".udsexchange", null);
      for (String[] udsKeyValue : udsExchanges) {
         customDefaultsSettings = new CustomDefaultsSettings(CustomDefaultsSettings.CDCategory.UDS);
         customDefaultsSettingsVector.add(customDefaultsSettings);
         begin = "custom.defaults.uds.udsexchange.";
         key = udsKeyValue[0];
         key = key.substring(begin.length(), key.length());
         masterKey = "custom.defaults.uds." + key;
         processFuturesOrUDSCustomDefaultsSettings(defaults, masterKey, customDefaultsSettings);
      }
      // Dropping the cache here makes the next getDefaultSettings call rebuild it from the store,
      // so property changes made after this load are seen by the next one.
      if (customDefaultProperties != null) {
         customDefaultProperties.clear();
         customDefaultProperties = null;
      }
      return customDefaultsSettingsVector;
   }

   /**
    * Reads the field set that futures and UDS entries share. It covers exchange and currency,
    * verification with the ".futures" size key, sizes and increments, routing fields, and account
    * fields and memo. As elsewhere, absent keys leave fields unchanged.
    */
   private static void processFuturesOrUDSCustomDefaultsSettings(OrderEntryDefaults defaults, String masterKey,
                                                                 CustomDefaultsSettings customDefaultsSettings) {
      String key;
      String value;
      key = masterKey + ".exchange";
      value = defaults.getProperty(null, key);
      if (value != null) {
         customDefaultsSettings.setExchangeDesc(value);
      }
      key = masterKey + ".exchange.short";
      value = defaults.getProperty(null, key);
      if (value != null) {
         customDefaultsSettings.setExchangeName(value);
      }
      key = masterKey + ".currency";
      value = defaults.getProperty(null, key);
      if (value != null) {
         customDefaultsSettings.setCurrency(value);
      }
      key = masterKey + ".oe.key.requireVerification";
      value = defaults.getProperty(null, key);
      if (value != null) {
         customDefaultsSettings.setRequireVerification(value);
      }
      // Futures and UDS both use the ".futures" variant of the size verification key.
      key = masterKey + ".oe.key.sizeVerificationAmount.futures";
      value = defaults.getProperty(null, key);
      if (value != null) {
         customDefaultsSettings.setRequireSizeVerification(value);
      }
      key = masterKey + ".oe.key.priceVerificationPercent";
      value = defaults.getProperty(null, key);
      if (value != null) {
         customDefaultsSettings.setRequireOutboundPriceVerification(value);
      }
      key = masterKey + ".oe.key.priceVerificationTick";
      value = defaults.getProperty(null, key);
      if (value != null) {
         customDefaultsSettings.setRequireTickIncrementVerification(value);
      }
      key = masterKey + ".oe.default.initialSize";
      value = defaults.getProperty(null, key);
      if (value != null) {
         customDefaultsSettings.setSize(value);
      }
      key = masterKey + ".oe.default.displaySize";
      value = defaults.getProperty(null, key);
      if (value != null) {
         customDefaultsSettings.setDisplaySize(value);
      }
      key = masterKey + ".oe.default.decimal.adjust";
      value = defaults.getProperty(null, key);
      if (value != null) {
         customDefaultsSettings.setDecimalPriceAdjustIncrement(value);
      }
      key = masterKey + ".oe.default.tick.multiplier";
      value = defaults.getProperty(null, key);
      if (value != null) {
         customDefaultsSettings.setPriceIncrementMultiplier(value);
      }
      key = masterKey + ".oe.default.size";
      value = defaults.getProperty(null, key);
      if (value != null) {
         customDefaultsSettings.setSizeAdjustIncrement(value);
      }
      key = masterKey + ".oe.default.discretionary.offset";
      value = defaults.getProperty(null, key);
      if (value != null) {
         customDefaultsSettings.setDiscOffset(value);
      }
      key = masterKey + ".oe.default.orderType";
      value = defaults.getProperty(null, key);
      if (value != null) {
         customDefaultsSettings.setOrderType(value);
      }
      key = masterKey + ".oe.default.part";
      value = defaults.getProperty(null, key);
      if (value != null) {
         customDefaultsSettings.setRestriction(value);
      }
      key = masterKey + ".oe.default.destination";
      value = defaults.getProperty(null, key);
      if (value != null) {
         customDefaultsSettings.setDest(value);
      }
      key = masterKey + ".oe.default.exdest";
      value = defaults.getProperty(null, key);
      if (value != null) {
         customDefaultsSettings.setExDestination(value);
      }
      key = masterKey + ".oe.default.instruction";
      value = defaults.getProperty(null, key);
      if (value != null) {
         customDefaultsSettings.setInstruction(value);
      }
      key = masterKey + ".oe.default.tif";
      value = defaults.getProperty(null, key);
      if (value != null) {
         customDefaultsSettings.setExpire(value);
      }
      key = masterKey + ".oe.default.services";
      value = defaults.getProperty(null, key);
      if (value != null) {
         customDefaultsSettings.setService(value);
      }
      key = masterKey + ".oe.default.accountType";
      value = defaults.getProperty(null, key);
      if (value != null) {
         customDefaultsSettings.setAccountType(value);
      }
      key = masterKey + ".oe.account.name";
      value = defaults.getProperty(null, key);
      if (value != null) {
         customDefaultsSettings.setAccount(value);
      }
      key = masterKey + ".oe.default.memo";
      value = defaults.getProperty(null, key);
      if (value != null) {
         customDefaultsSettings.setMemo(value);
      }
      key = masterKey + ".oe.default.subAccount";
      value = defaults.getProperty(null, key);
      if (value != null) {
         customDefaultsSettings.setSubAccount(value);
      }
      key = masterKey + ".oe.default.ref.id";
      value = defaults.getProperty(null, key);
      if (value != null) {
         customDefaultsSettings.setRefID(value);
      }
   }

   /**
    * Returns [key, value] pairs for every cached key that starts with "custom.defaults" +
    * orderType + qualifier1. When qualifier2 is not null, keys starting with "custom.defaults" +
    * orderType + qualifier2 are included too. For example, orderType ".stock" with qualifier1
    * ".symbol" gives the prefix "custom.defaults.stock.symbol". Matching is by prefix only, and
    * the caller cuts off that prefix plus the following dot.
    */
   private static Vector<String[]> getDefaultSettings(OrderEntryDefaults defaults, String orderType, String qualifier1, String qualifier2) {
      // Built once per load, so only the first of the five calls in getCustomDefaultsSettings
      // scans the full store.
      if (customDefaultProperties == null) {
         customDefaultProperties = new Properties();
         String propKey;
         String propValue;
         Properties properties = defaults.getProperties();
         for (Enumeration<?> propEnum = properties.propertyNames() ; propEnum.hasMoreElements() ;) {
            propKey = (String)propEnum.nextElement();
            if (propKey.startsWith("custom.defaults")) {
               propValue = properties.getProperty(propKey);
               customDefaultProperties.put(propKey, propValue);
            }
         }
      }
      // Each call returns a new vector. An empty one means the category has no entries, and the
      // caller's loop then does nothing.
      Vector<String[]> symbol = new Vector<>();
      for (Enumeration<?> propEnum = customDefaultProperties.propertyNames() ; propEnum.hasMoreElements() ;) {
         String propKey = (String)propEnum.nextElement();
         // Because of the else below, a key matching both prefixes is added only once.
         if (propKey.startsWith("custom.defaults" + orderType + qualifier1)) {
            String propValue = customDefaultProperties.getProperty(propKey);
            String[] keyValue = new String[2];
            keyValue[0] = propKey;
            keyValue[1] = propValue;
            symbol.add(keyValue);
         } else if (qualifier2 != null && propKey.startsWith("custom.defaults" + orderType + qualifier2)) {
            String propValue = customDefaultProperties.getProperty(propKey);
            String[] keyValue = new String[2];
            keyValue[0] = propKey;
            keyValue[1] = propValue;
            symbol.add(keyValue);
         }
      }
      return symbol;
   }

   /**
    * Replaces the whole custom defaults section. Every custom.defaults key is removed first, then
    * each settings object is written according to its category, then CustomDefaultsUtil is told
    * the defaults changed. Because of the removal, entries missing from the vector and fields
    * skipped by the value checks no longer exist in the store afterwards.
    */
   public static void saveCustomDefaults(OrderEntryDefaults defaults, Vector<CustomDefaultsSettings> customDefaultsSettingsVector) {
      String key;
      String value;
      debugDump(customDefaultsSettingsVector);
      // Must run before the writes below. Otherwise keys of deleted entries or cleared fields
      // would survive and be loaded again.
      removeDefaultSettings(defaults);
      for (CustomDefaultsSettings customDefaultsSettings : customDefaultsSettingsVector) {
         if (customDefaultsSettings.isStockCategory()) {
            String symbolStr = customDefaultsSettings.getSymbol();
            String exchName = customDefaultsSettings.getExchangeName();
            // Symbol "ABC" on exchange "XYZ" gives anchor "custom.defaults.stock.symbol.ABC.XYZ" =
            // "ABC". getCustomDefaultsSettings finds that anchor and turns it back into master key
            // "custom.defaults.stock.ABC.XYZ".
            String masterKey = "custom.defaults.stock." + symbolStr + "." + exchName;
            key = "custom.defaults.stock.symbol." + symbolStr + "." + exchName;
            defaults.setProperty(null, key, symbolStr);
            saveCommonSettings(defaults, customDefaultsSettings, masterKey);

            // Currency is written with no value check, unlike the fields below.
            key = masterKey + ".currency";
            defaults.setProperty(null, key, customDefaultsSettings.getCurrency());

            // Verification fields use "[general]" as their no-value marker instead of
            // "[exchange]", and are skipped when empty or equal to it.
            value = customDefaultsSettings.getRequireVerification();
            if (!Util.isEmpty(value) && !value.equals("[general]")) {
               key = masterKey + ".oe.key.requireVerification";
               defaults.setProperty(null, key, value);
            }
            value = customDefaultsSettings.getRequireSizeVerification();
            if (!Util.isEmpty(value) && !value.equals("[general]")) {
               key = masterKey + ".oe.key.sizeVerificationAmount";
               defaults.setProperty(null, key, value);
            }
            value = customDefaultsSettings.getRequireOutboundPriceVerification();
            if (!Util.isEmpty(value) && !value.equals("[general]")) {
               key = masterKey + ".oe.key.priceVerificationPercent";
               defaults.setProperty(null, key, value);
            }
            value = customDefaultsSettings.getRequireTickIncrementVerification();
            if (!Util.isEmpty(value) && !value.equals("[general]")) {
               key = masterKey + ".oe.key.priceVerificationTick";
               defaults.setProperty(null, key, value);
            }
            value = customDefaultsSettings.getRequireNotionalAmountVerification();
            if (!Util.isEmpty(value) && !value.equals("[general]")) {
               key = masterKey + ".oe.key.currencyLimits";
               defaults.setProperty(null, key, value);
            }
            // The remaining stock fields go through isNewValue, so empty or "[exchange]" values
            // leave no key behind.
            value = customDefaultsSettings.getDisplaySize();
            if (isNewValue(value)) {
               key = masterKey + ".oe.default.displaySize";
               defaults.setProperty(null, key, value);
            }
            value = customDefaultsSettings.getDecimalPriceAdjustIncrement();
            if (isNewValue(value)) {
               key = masterKey + ".oe.default.decimal.adjust";
               defaults.setProperty(null, key, value);
            }
            value = customDefaultsSettings.getPriceIncrementMultiplier();
            if (isNewValue(value)) {
               key = masterKey + ".oe.default.tick.multiplier";
               defaults.setProperty(null, key, value);
            }
            value = customDefaultsSettings.getSizeAdjustIncrement();
            if (isNewValue(value)) {
               key = masterKey + ".oe.default.size";
               defaults.setProperty(null, key, value);
            }
            value = customDefaultsSettings.getSizeIncrementMultiplier();
            if (isNewValue(value)) {
               key = masterKey + ".oe.default.size.increment.multiplier";
               defaults.setProperty(null, key, value);
            }
            value = customDefaultsSettings.getDiscOffset();
            if (isNewValue(value)) {
               key = masterKey + ".oe.default.discretionary.offset";
               defaults.setProperty(null, key, value);
            }
            value = customDefaultsSettings.getMemo();
            if (isNewValue(value)) {
               key = masterKey + ".oe.default.memo";
               defaults.setProperty(null, key, value);
            }
            value = customDefaultsSettings.getRestriction();
            if (isNewValue(value)) {
               key = masterKey + ".oe.default.part";
               defaults.setProperty(null, key, value);
            }
            value = customDefaultsSettings.getDest();
            if (isNewValue(value)) {
               key = masterKey + ".oe.default.destination";
               defaults.setProperty(null, key, value);
            }
            value = customDefaultsSettings.getExDestination();
            if (isNewValue(value)) {
               key = masterKey + ".oe.default.exdest";
               defaults.setProperty(null, key, value);
            }
            value = customDefaultsSettings.getInstruction();
            if (isNewValue(value)) {
               key = masterKey + ".oe.default.instruction";
               defaults.setProperty(null, key, value);
            }
            value = customDefaultsSettings.getSpecialHandling();
            if (isNewValue(value)) {
               key = masterKey + ".oe.default.special.hadling";
               defaults.setProperty(null, key, value);
            }
            value = customDefaultsSettings.getService();
            if (isNewValue(value)) {
               key = masterKey + ".oe.default.services";
               defaults.setProperty(null, key, value);
            }
            value = customDefaultsSettings.getAccountType();
            if (isNewValue(value)) {
               key = masterKey + ".oe.default.accountType";
               defaults.setProperty(null, key, value);
            }
            // Settle type belongs to stocks only; no other category reads or writes it.
            value = customDefaultsSettings.getSettleType();
            if (isNewValue(value)) {
               key = masterKey + ".oe.default.settle.type";
               defaults.setProperty(null, key, value);
            }
         } else if (customDefaultsSettings.isOptionCategory()) {
            // The option master key joins issuer, underlier, expiration, short strike and exchange
            // name with dots, e.g. "custom.defaults.option.I.U.E.S.X". The anchor inserts
            // "issuer." after "option.", so saved options always load through the issuer path
            // without a symbol lookup.
            String masterKey = "custom.defaults.option." + customDefaultsSettings.getIssuer() + "." + customDefaultsSettings.getUnderlier() + "." +
                               customDefaultsSettings.getExpiration() + "." + customDefaultsSettings.getShortStrike() + "." + customDefaultsSettings.getExchangeName();
            key = "custom.defaults.option.issuer." + customDefaultsSettings.getIssuer() + "." + customDefaultsSettings.getUnderlier() + "." +
                  customDefaultsSettings.getExpiration() + "." + customDefaultsSettings.getShortStrike() + "." + customDefaultsSettings.getExchangeName();
            defaults.setProperty(null, key, customDefaultsSettings.getIssuer());

            // Identity fields are written with no value check. The underlier is read back from
            // this key because the loader sets setUnderlier for issuer anchors.
            key = masterKey + ".underlier";
            defaults.setProperty(null, key, customDefaultsSettings.getUnderlier());
            key = masterKey + ".expiration";
            defaults.setProperty(null, key, customDefaultsSettings.getExpiration());
            key = masterKey + ".strike";
            defaults.setProperty(null, key, customDefaultsSettings.getStrike());
            key = masterKey + ".strike.short";
            defaults.setProperty(null, key, customDefaultsSettings.getShortStrike());
            key = masterKey + ".exchange";
            defaults.setProperty(null, key, customDefaultsSettings.getExchangeDesc());
            key = masterKey + ".exchange.short";
            defaults.setProperty(null, key, customDefaultsSettings.getExchangeName());
            key = masterKey + ".currency";
            defaults.setProperty(null, key, customDefaultsSettings.getCurrency());

            // Same "[general]" rule as for stocks, with the ".options" size key below.
            value = customDefaultsSettings.getRequireVerification();
            if (!Util.isEmpty(value) && !value.equals("[general]")) {
               key = masterKey + ".oe.key.requireVerification";
               defaults.setProperty(null, key, value);
            }
            value = customDefaultsSettings.getRequireSizeVerification();
            if (!Util.isEmpty(value) && !value.equals("[general]")) {
               key = masterKey + ".oe.key.sizeVerificationAmount.options";
               defaults.setProperty(null, key, value);
            }
            value = customDefaultsSettings.getRequireOutboundPriceVerification();
            if (!Util.isEmpty(value) && !value.equals("[general]")) {
               key = masterKey + ".oe.key.priceVerificationPercent";
               defaults.setProperty(null, key, value);
            }
            value = customDefaultsSettings.getRequireTickIncrementVerification();
            if (!Util.isEmpty(value) && !value.equals("[general]")) {
               key = masterKey + ".oe.key.priceVerificationTick";
               defaults.setProperty(null, key, value);
            }
            // Options write the initial size and their other fields inline instead of through
            // saveCommonSettings, matching the inline reads in the loader.
            value = customDefaultsSettings.getSize();
            if (isNewValue(value)) {
               key = masterKey + ".oe.default.initialSize";
               defaults.setProperty(null, key, value);
            }
            value = customDefaultsSettings.getDecimalPriceAdjustIncrement();
            if (isNewValue(value)) {
               key = masterKey + ".oe.default.decimal.adjust";
               defaults.setProperty(null, key, value);
            }
            value = customDefaultsSettings.getPriceIncrementMultiplier();
            if (isNewValue(value)) {
               key = masterKey + ".oe.default.tick.multiplier";
               defaults.setProperty(null, key, value);
            }
            value = customDefaultsSettings.getSizeAdjustIncrement();
            if (isNewValue(value)) {
               key = masterKey + ".oe.default.size";
               defaults.setProperty(null, key, value);
            }
            value = customDefaultsSettings.getOrderType();
            if (isNewValue(value)) {
               key = masterKey + ".oe.default.orderType";
               defaults.setProperty(null, key, value);
            }
            value = customDefaultsSettings.getRestriction();
            if (isNewValue(value)) {
               key = masterKey + ".oe.default.part";
               defaults.setProperty(null, key, value);
            }
            value = customDefaultsSettings.getDest();
            if (isNewValue(value)) {
               key = masterKey + ".oe.default.destination";
               defaults.setProperty(null, key, value);
            }
            value = customDefaultsSettings.getExDestination();
            if (isNewValue(value)) {
               key = masterKey + ".oe.default.exdest";
               defaults.setProperty(null, key, value);
            }
            value = customDefaultsSettings.getExpire();
            if (isNewValue(value)) {
               key = masterKey + ".oe.default.tif";
               defaults.setProperty(null, key, value);
            }
            value = customDefaultsSettings.getService();
            if (isNewValue(value)) {
               key = masterKey + ".oe.default.services";
               defaults.setProperty(null, key, value);
            }
            value = customDefaultsSettings.getPosition();
            if (isNewValue(value)) {
               key = masterKey + ".oe.default.option.position";
               defaults.setProperty(null, key, value);
            }
            value = customDefaultsSettings.getEquityPos();
            if (isNewValue(value)) {
               key = masterKey + ".oe.default.option.position.equity";
               defaults.setProperty(null, key, value);
            }
            value = customDefaultsSettings.getAccount();
            if (isNewValue(value)) {
               key = masterKey + ".oe.account.name";
               defaults.setProperty(null, key, value);
            }
            value = customDefaultsSettings.getMemo();
            if (isNewValue(value)) {
               key = masterKey + ".oe.default.memo";
               defaults.setProperty(null, key, value);
            }
            value = customDefaultsSettings.getSubAccount();
            if (isNewValue(value)) {
               key = masterKey + ".oe.default.subAccount";
               defaults.setProperty(null, key, value);
            }
            value = customDefaultsSettings.getRefID();
            if (isNewValue(value)) {
               key = masterKey + ".oe.default.ref.id";
               defaults.setProperty(null, key, value);
            }
         } else if (customDefaultsSettings.isFutureCategory() || customDefaultsSettings.isUDSCategory()) {
            String masterKey;
            // UDS entries are keyed only by exchange name. Futures are keyed by issuer, contract
            // and exchange name.
            if (customDefaultsSettings.isUDSCategory()) {
               // Exchange name "X" gives anchor "custom.defaults.uds.udsexchange.X" = "X" and
               // master key "custom.defaults.uds.X".
               masterKey = "custom.defaults.uds." + customDefaultsSettings.getExchangeName();
               key = "custom.defaults.uds.udsexchange." + customDefaultsSettings.getExchangeName();
               defaults.setProperty(null, key, customDefaultsSettings.getExchangeName());
            } else {
               // Issuer "I", contract "C" and exchange "X" give master key
               // "custom.defaults.future.I.C.X" and anchor "custom.defaults.future.issuer.I.C.X" =
               // "I". The loader cuts the anchor back to "I.C.X".
               masterKey = "custom.defaults.future." + customDefaultsSettings.getIssuer() + "." + customDefaultsSettings.getContract() +
                           "." + customDefaultsSettings.getExchangeName();
               key = "custom.defaults.future.issuer." + customDefaultsSettings.getIssuer() + "." + customDefaultsSettings.getContract() +
                     "." + customDefaultsSettings.getExchangeName();
               defaults.setProperty(null, key, customDefaultsSettings.getIssuer());

               key = masterKey + ".contract";
               defaults.setProperty(null, key, customDefaultsSettings.getContract());
               key = masterKey + ".expiration";
               // Expiration is skipped when null, so a future without one reloads with its initial
               // expiration.
               if (customDefaultsSettings.getExpiration() != null) {
                  defaults.setProperty(null, key, customDefaultsSettings.getExpiration());
               }
               key = masterKey + ".issuer.override";
               // Stored as "true" or "false"; the loader reads it with getBooleanProperty and
               // falls back to false if the key is missing.
               defaults.setProperty(null, key, Boolean.toString(customDefaultsSettings.isIssuerOverride()));
            }
            // From here on futures and UDS share one layout, matching
            // processFuturesOrUDSCustomDefaultsSettings.
            key = masterKey + ".exchange";
            defaults.setProperty(null, key, customDefaultsSettings.getExchangeDesc());
            key = masterKey + ".exchange.short";
            defaults.setProperty(null, key, customDefaultsSettings.getExchangeName());

            key = masterKey + ".currency";
            defaults.setProperty(null, key, customDefaultsSettings.getCurrency());

            value = customDefaultsSettings.getRequireVerification();
            if (!Util.isEmpty(value) && !value.equals("[general]")) {
               key = masterKey + ".oe.key.requireVerification";
               defaults.setProperty(null, key, value);
            }
            value = customDefaultsSettings.getRequireSizeVerification();
            if (!Util.isEmpty(value) && !value.equals("[general]")) {
               key = masterKey + ".oe.key.sizeVerificationAmount.futures";
               defaults.setProperty(null, key, value);
            }
            value = customDefaultsSettings.getRequireOutboundPriceVerification();
            if (!Util.isEmpty(value) && !value.equals("[general]")) {
               key = masterKey + ".oe.key.priceVerificationPercent";
               defaults.setProperty(null, key, value);
            }
            value = customDefaultsSettings.getRequireTickIncrementVerification();
            if (!Util.isEmpty(value) && !value.equals("[general]")) {
               key = masterKey + ".oe.key.priceVerificationTick";
               defaults.setProperty(null, key, value);
            }
            value = customDefaultsSettings.getSize();
            if (isNewValue(value)) {
               key = masterKey + ".oe.default.initialSize";
               defaults.setProperty(null, key, value);
            }
            value = customDefaultsSettings.getDisplaySize();
            if (isNewValue(value)) {
               key = masterKey + ".oe.default.displaySize";
               defaults.setProperty(null, key, value);
            }
            value = customDefaultsSettings.getDecimalPriceAdjustIncrement();
            if (isNewValue(value)) {
               key = masterKey + ".oe.default.decimal.adjust";
               defaults.setProperty(null, key, value);
            }
            value = customDefaultsSettings.getPriceIncrementMultiplier();
            if (isNewValue(value)) {
               key = masterKey + ".oe.default.tick.multiplier";
               defaults.setProperty(null, key, value);
            }
            value = customDefaultsSettings.getSizeAdjustIncrement();
            if (isNewValue(value)) {
               key = masterKey + ".oe.default.size";
               defaults.setProperty(null, key, value);
            }
            value = customDefaultsSettings.getDiscOffset();
            if (isNewValue(value)) {
               key = masterKey + ".oe.default.discretionary.offset";
               defaults.setProperty(null, key, value);
            }
            value = customDefaultsSettings.getMemo();
            if (isNewValue(value)) {
               key = masterKey + ".oe.default.memo";
               defaults.setProperty(null, key, value);
            }
            value = customDefaultsSettings.getSubAccount();
            if (isNewValue(value)) {
               key = masterKey + ".oe.default.subAccount";
               defaults.setProperty(null, key, value);
            }
            value = customDefaultsSettings.getOrderType();
            if (isNewValue(value)) {
               key = masterKey + ".oe.default.orderType";
               defaults.setProperty(null, key, value);
            }
            value = customDefaultsSettings.getRestriction();
            if (isNewValue(value)) {
               key = masterKey + ".oe.default.part";
               defaults.setProperty(null, key, value);
            }
            value = customDefaultsSettings.getDest();
            if (isNewValue(value)) {
               key = masterKey + ".oe.default.destination";
               defaults.setProperty(null, key, value);
            }
            value = customDefaultsSettings.getExDestination();
            if (isNewValue(value)) {
               key = masterKey + ".oe.default.exdest";
               defaults.setProperty(null, key, value);
            }
            value = customDefaultsSettings.getInstruction();
            if (isNewValue(value)) {
               key = masterKey + ".oe.default.instruction";
               defaults.setProperty(null, key, value);
            }
            value = customDefaultsSettings.getExpire();
            if (isNewValue(value)) {
               key = masterKey + ".oe.default.tif";
               defaults.setProperty(null, key, value);
            }
            value = customDefaultsSettings.getService();
            if (isNewValue(value)) {
               key = masterKey + ".oe.default.services";
               defaults.setProperty(null, key, value);
            }
            value = customDefaultsSettings.getAccountType();
            if (isNewValue(value)) {
               key = masterKey + ".oe.default.accountType";
               defaults.setProperty(null, key, value);
            }
            value = customDefaultsSettings.getAccount();
            if (isNewValue(value)) {
               key = masterKey + ".oe.account.name";
               defaults.setProperty(null, key, value);
            }
            value = customDefaultsSettings.getRefID();
            if (isNewValue(value)) {
               key = masterKey + ".oe.default.ref.id";
               defaults.setProperty(null, key, value);
            }
         } else if (customDefaultsSettings.isFxCategory()) {
            // FX entries store only the anchor and the eight common fields, keyed like stocks by
            // symbol and exchange name.
            String symbolStr = customDefaultsSettings.getSymbol();
            String exchName = customDefaultsSettings.getExchangeName();
            String masterKey = "custom.defaults.fx." + symbolStr + "." + exchName;
            key = "custom.defaults.fx.symbol." + symbolStr + "." + exchName;
            defaults.setProperty(null, key, symbolStr);
            saveCommonSettings(defaults, customDefaultsSettings, masterKey);
         } else {
            // Objects of any other category are logged and not written. Their keys were already
            // removed, so they are gone from the store.
            StringOut.println("\n\n-------------------- UNDEFINED CATAGORY: [" + customDefaultsSettings.getCategory() + "]\n");
         }
      }
      // Called only after all writes, so the update notice comes when the store holds the complete
      // new set.
      CustomDefaultsUtil.customDefaultsUpdated();
      // printAll produces output only when its local debug flag is true.
      printAll(defaults);
   }

   /**
    * Removes each key starting with "custom.defaults" and leaves every other order entry default
    * in place.
    */
   private static void removeDefaultSettings(OrderEntryDefaults defaults) {
      String propKey;
      Properties properties = defaults.getProperties();
      for (Enumeration<?> propEnum = properties.propertyNames() ; propEnum.hasMoreElements() ;) {
         propKey = (String)propEnum.nextElement();
         if (propKey.startsWith("custom.defaults")) {
            defaults.remove(null, propKey);
         }
      }
   }

   /**
    * Prints category, symbol, exchange and size for entries whose size is non-null and not
    * "[exchange]", ignoring case. The local debug flag is false, so nothing prints unless that
    * line is changed.
    */
   private static void debugDump(Vector<CustomDefaultsSettings> cdsVec) {
      boolean debug = false;
      if (debug) {
         String sizeStr;
         for (CustomDefaultsSettings cds : cdsVec) {
            sizeStr = cds.getSize();
            if (sizeStr != null && !sizeStr.equalsIgnoreCase("[exchange]")) {
               StringOut.println("--------------------------");
               StringOut.println("category=" + cds.getCategory());
               StringOut.println("symbol=" + cds.getSymbol());
               StringOut.println("exchange=" + cds.getExchangeName());
               StringOut.println("size=" + sizeStr);
            }
         }
      }
   }

   /**
    * Lists every custom.defaults property sorted by name between start and end banners. Like
    * debugDump, it is gated by a local flag set to false.
    */
   private static void printAll(OrderEntryDefaults defaults) {
      boolean debug = false;
      if (debug) {
         ArrayList<String> propNameList = new ArrayList<>();
         Properties properties = defaults.getProperties();
         String propName;
         for (Enumeration<?> propEnum = properties.propertyNames(); propEnum.hasMoreElements(); ) {
            propName = (String) propEnum.nextElement();
            if (propName.startsWith("custom.defaults")) {
               propNameList.add(propName);
            }
         }
         // StringComparator decides the order. The list holds names only, and each value is looked
         // up again while printing.
         Collections.sort(propNameList, new StringComparator());
         StringOut.println("---------START CUSTOM DEFAULT PROPERTIES---------");
         String propValue;
         for (String prop : propNameList) {
            propValue = properties.getProperty(prop);
            StringOut.println(prop + " = " + propValue);
         }
         StringOut.println("---------END CUSTOM DEFAULT PROPERTIES---------");
      }
   }

   /**
    * Makes toDefaults hold exactly the custom.defaults entries of fromDefaults. Its own such keys
    * are removed, then each one from fromDefaults is copied in; other keys in either store are
    * left alone.
    */
   public static void copyCustomDefaults(OrderEntryDefaults fromDefaults, OrderEntryDefaults toDefaults) {
      Properties properties;
      // Names are collected first and removed in a second loop, so the store is not changed while
      // its names are being enumerated.
      ArrayList<String> removePropNameList = new ArrayList<>();
      properties = toDefaults.getProperties();
      String propName;
      for (Enumeration<?> propEnum = properties.propertyNames(); propEnum.hasMoreElements(); ) {
         propName = (String) propEnum.nextElement();
         if (propName.startsWith("custom.defaults")) {
            removePropNameList.add(propName);
         }
      }
      for (String prop : removePropNameList) {
         toDefaults.remove(null, prop);
      }
      // Values are copied key by key as strings. If fromDefaults has no custom.defaults keys,
      // toDefaults ends up with none.
      properties = fromDefaults.getProperties();
      for (Enumeration<?> propEnum = properties.propertyNames(); propEnum.hasMoreElements(); ) {
         propName = (String) propEnum.nextElement();
         if (propName.startsWith("custom.defaults")) {
            String propValue = properties.getProperty(propName);
            toDefaults.setProperty(null, propName, propValue);
         }
      }
      printAll(toDefaults);
   }

   /**
    * Waits for the pending symbol lookup, then copies the issuer from attribute 1589 of the
    * received symbol data. It returns true only when that attribute and its value both exist. Both
    * static hand-over fields are reset before returning, so each underlier entry starts its own
    * lookup.
    */
   private static boolean setIssuer(CustomDefaultsSettings customDefaultsSettings) {
      boolean wasSet = false;
      // No wait is needed if the listener has already stored symbol data, or if no lookup is
      // pending.
      if (symbolData == null && subscribeLatch != null) {
         try {
            subscribeLatch.await();
         } catch (InterruptedException e) {
            // On interrupt the flag is restored and the method goes on with whatever symbol data
            // is present. If there is none, the result is false.
            Thread.currentThread().interrupt();
         }
      }
      if (symbolData != null) {
         SymbolAttributeData attribute = symbolData.getAttribute(1589);
         if (attribute != null && attribute.getValue() != null) {
            // The issuer is the attribute's string form; the getValue result was only checked for
            // null.
            customDefaultsSettings.setIssuer(attribute.toString());
            wasSet = true;
         }
      }
      symbolData = null;
      subscribeLatch = null;
      return wasSet;
   }

   //---------------------------------------------------------------------------------------
   // INNER CLASSES
   //---------------------------------------------------------------------------------------
   static class SymbolChangedListener implements NSymbolChangedListener {
      /**
       * One instance is created per underlier lookup and registered for that symbology in
       * getCustomDefaultsSettings.
       */
      public SymbolChangedListener() {
         super();
      }

      /**
       * Reacts only to events of type 1. On error code zero it unregisters itself and publishes
       * the event's symbol data to the static field. The latch is counted down for every type-1
       * event, so setIssuer wakes even when the lookup failed.
       */
      @Override
      public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent event) {
         if (event.getType() == 1) {
            if (event.getError() == 0) {
               UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(event.getSymbolData(), this);
               // Stored before the countDown below. The latch's happens-before guarantee makes
               // this value visible to the thread that returns from await.
               symbolData = event.getSymbolData();
            }
            if (subscribeLatch != null) {
               subscribeLatch.countDown();
            }
         }
      }

      /**
       * Returns 1, the same value symbolChanged compares the event type against.
       */
      @Override
      public int getChangeTypeMask() {
         return 1;
      }
   }
}
