/*
 * Resolves per-symbol order-entry defaults by building a hierarchy of property keys and returning
 * the value of the first matching entry in an OrderEntryDefaults. The keys are built from the
 * symbol's type, issuer, underlier, expiry, symbol spellings and exchange. Every typed getter
 * first calls getCustomPropertyPrivate, which answers the sentinel "[general]" when nothing
 * specific applies; only then does it fall back to an OrderDefaultSet's or group's properties. A
 * static uppercase lookup set lets most symbols skip key building entirely, and it is rebuilt
 * lazily after customDefaultsUpdated() raises a flag. The lookup set is shared by all callers and
 * threads and is guarded by synchronizing on the set itself.
 */
package com.rentazo.util;

import com.rentazo.fa.data.StringAD;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.SymbolDataUtil;
import com.rentazo.fa.data.USNumberFormatUtil;
import com.rentazo.fa.data.oc.OptionChain;
import com.rentazo.fa.data.oc.OptionData;
import com.rentazo.fa.data.oc.OptionDataAD;
import com.rentazo.fa.data.oe.ExchangeUtil;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.settings.CustomDefaultConstants;
import com.rentazo.fa.data.oe.settings.OrderDefaultSet;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.event.RequestCompleteListener;
import com.rentazo.service.customerrules.CustomerRulesService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Reads customer defaults out of a customer's defaults set
 * <p/>
 */
public class CustomDefaultsUtil implements CustomDefaultConstants {
   /**
    * Exchange number that isFx compares against and that getFxExchangeCode resolves to an
    * ExchangeCode.
    */
   public static final int FX_EXCHANGE_ID = 95;
   public static final String YES_STR = "YES";
   /**
    * Each prefix below equals a base passed to makeKey plus a trailing dot, so rebuildQuickLookup
    * can cut the issuer, underlier, symbol or exchange out of a stored key name. Changing one
    * without the matching makeKey base makes the prefilter disagree with the real lookups.
    */
   private static final String STOCK_SYMBOL_KEY_PREFIX_DOT = "custom.defaults.stock.symbol.";
   private static final String OPTION_UNDERLIER_KEY_PREFIX_DOT = "custom.defaults.option.underlier.";
   private static final String OPTION_ISSUER_KEY_PREFIX_DOT = "custom.defaults.option.issuer.";
   private static final String FUTURES_ISSUER_KEY_PREFIX_DOT = "custom.defaults.future.issuer.";
   private static final String FX_SYMBOL_KEY_PREFIX_DOT = "custom.defaults.fx.symbol.";
   private static final String UDS_EXCHANGE_KEY_PREFIX_DOT = "custom.defaults.uds.udsexchange.";
   /**
    * Marks UDS exchange entries in the lookup set so an exchange name cannot collide with an
    * issuer, underlier or symbol of the same spelling.
    */
   private static final String UDS_LOOKUP_PREFIX = "EXCH:";
   // uppercase issuers, underliers and symbols, plus "EXCH:"-prefixed UDS exchanges
   private static final HashSet<String> possibleCustomDefaults = new HashSet<String>();
   /**
    * Starts true so the first lookup builds the set, and customDefaultsUpdated sets it again.
    * getCustomPropertyPrivate clears it with compareAndSet inside the set's lock, so only one
    * caller rebuilds.
    */
   private static AtomicBoolean rebuildPossibleSet = new AtomicBoolean(true);

   /**
    * Only raises the flag; the set is rebuilt on the next lookup, from whichever
    * OrderEntryDefaults that lookup receives.
    */
   public static void customDefaultsUpdated() {
      rebuildPossibleSet.set(true);
   }

   /**
    * Instance entry point giving the same result as the static lookup, including "[general]" when
    * no specific value is found.
    */
   public String getCustomProperty(SymbolData symbolData, OrderEntryDefaults orderEntryDefaults, String propertyName) {
      return getCustomPropertyPrivate(symbolData, orderEntryDefaults, propertyName);
   }

   /**
    * Returns the custom value for propertyName or the sentinel "[general]". Null arguments, a
    * failed prefilter, no matching main key, or a matching main key whose property entry is absent
    * all yield the sentinel. A main key marks that a custom-defaults block exists; the prop key at
    * the same list index holds the value. Lists are filled most specific first, so the first
    * existing main key wins and the search stops there even if its property is missing.
    */
   private static String getCustomPropertyPrivate(SymbolData symbolData, OrderEntryDefaults orderEntryDefaults, String propertyName) {
      String returnValue = "[general]";
      if (symbolData == null || orderEntryDefaults == null || propertyName == null) {
         return returnValue;
      }

      // The rebuild runs under the same lock the prefilter reads with, so a concurrent lookup
      // never sees the set half cleared.
      synchronized (possibleCustomDefaults) {
         if (rebuildPossibleSet.compareAndSet(true, false)) {
            rebuildQuickLookup(orderEntryDefaults);
         }
      }

      // May be null when no ExchangeCode is found; makeKey then writes the text "null" into every
      // key.
      final String exchangeName = getExchangeName(symbolData);

      // Cheap prefilter: if none of the symbol's issuer, underlier, symbol spellings or UDS
      // exchange is in the set, no key below can exist, so the lists are never built.
      if (!mightHaveCustomProperty(symbolData, exchangeName)) {
         return returnValue;
      }

      ArrayList<String> mainKeys = new ArrayList<String>(15);
      ArrayList<String> propKeys = new ArrayList<String>(15);
      boolean found = false;
      boolean isStructuredProduct = false;
      SymbolDataUtil.isUDSSymbol(symbolData);
      String sKey = null;
      String propKey = null;

      // make hierachy of possible keys

      // use Rentazo string format for symbol
      String sRentazo = getSymbolForKey(symbolData);
      // Three spellings of the symbol are tried in turn, since a stored key may use any of them.
      // The third is "" when its attribute is missing, which gives keys with an empty segment such
      // as "custom.defaults.stock.symbol..EX".
      String sRentazoOld = getSymbolForKeyOld(symbolData);
      // finally try the native symbol attribute
      String sRentazoOlder = getSymbolForKeyOlder(symbolData);

      // An option with no underlier adds no keys and ends with "[general]".
      if (symbolData.isAnyOption()) {
         String underlier = getUnderlier(symbolData);

         if (underlier != null) {
            String displayExpireDate = "";
            // attribute 1589 holds the issuer
            SymbolAttributeData issuerAD = symbolData.getAttribute(1589);
            String issuer = (issuerAD == null) ? null : issuerAD.toString();
            // attribute 3868 holds the option data
            OptionDataAD optionDataAD = (OptionDataAD) symbolData.getAttribute(3868);
            if (optionDataAD != null) {
               OptionData od = (OptionData) optionDataAD.getValue();
               if (od != null) {
                  // The display string is used verbatim as a key segment, so stored keys must
                  // spell the expiry the same way.
                  displayExpireDate = od.getExpireDateDisplayString();
                  // safety net for issuer if symbolData not have it but option data does
                  if (issuerAD == null) {
                     if (od.getOptionChain() != null) {
                        issuer = od.getOptionChain().getIssuer();
                     }
                  }
               }
            }
            // Six pairs narrow from issuer plus exact symbol down to the issuer alone, with
            // "[ALL]" in the underlier, expiry and symbol places. For issuer I, underlier U,
            // expiry E, symbol S and exchange X, the first main key is
            // "custom.defaults.option.issuer.I.U.E.S.X" and its property key is
            // "custom.defaults.option.I.U.E.S.X.<propertyName>".
            if (issuer != null) {
               // try issuer at base of hierarchy
               mainKeys.add(makeKey("custom.defaults.option.issuer", issuer, underlier, displayExpireDate, sRentazo, exchangeName));
               propKeys.add(makeKey("custom.defaults.option", issuer, underlier, displayExpireDate, sRentazo, exchangeName, propertyName));

               mainKeys.add(makeKey("custom.defaults.option.issuer", issuer, underlier, displayExpireDate, sRentazoOld, exchangeName));
               propKeys.add(makeKey("custom.defaults.option", issuer, underlier, displayExpireDate, sRentazoOld, exchangeName, propertyName));

               mainKeys.add(makeKey("custom.defaults.option.issuer", issuer, underlier, displayExpireDate, sRentazoOlder, exchangeName));
               propKeys.add(makeKey("custom.defaults.option", issuer, underlier, displayExpireDate, sRentazoOlder, exchangeName, propertyName));

               mainKeys.add(makeKey("custom.defaults.option.issuer", issuer, underlier, displayExpireDate, "[ALL]", exchangeName));
               propKeys.add(makeKey("custom.defaults.option", issuer, underlier, displayExpireDate, "[ALL]", exchangeName, propertyName));

               mainKeys.add(makeKey("custom.defaults.option.issuer", issuer, underlier, "[ALL]", "[ALL]", exchangeName));
               propKeys.add(makeKey("custom.defaults.option", issuer, underlier, "[ALL]", "[ALL]", exchangeName, propertyName));

               mainKeys.add(makeKey("custom.defaults.option.issuer", issuer, "[ALL]", "[ALL]", "[ALL]", exchangeName));
               propKeys.add(makeKey("custom.defaults.option", issuer, "[ALL]", "[ALL]", "[ALL]", exchangeName, propertyName));
            }
            // last try underlier main base without issuer fields included
            mainKeys.add(makeKey("custom.defaults.option.underlier", underlier, displayExpireDate, sRentazo, exchangeName));
            propKeys.add(makeKey("custom.defaults.option", underlier, displayExpireDate, sRentazo, exchangeName, propertyName));

            mainKeys.add(makeKey("custom.defaults.option.underlier", underlier, displayExpireDate, sRentazoOld, exchangeName));
            propKeys.add(makeKey("custom.defaults.option", underlier, displayExpireDate, sRentazoOld, exchangeName, propertyName));

            mainKeys.add(makeKey("custom.defaults.option.underlier", underlier, displayExpireDate, sRentazoOlder, exchangeName));
            propKeys.add(makeKey("custom.defaults.option", underlier, displayExpireDate, sRentazoOlder, exchangeName, propertyName));

            mainKeys.add(makeKey("custom.defaults.option.underlier", underlier, displayExpireDate, "[ALL]", exchangeName));
            propKeys.add(makeKey("custom.defaults.option", underlier, displayExpireDate, "[ALL]", exchangeName, propertyName));

            mainKeys.add(makeKey("custom.defaults.option.underlier", underlier, "[ALL]", "[ALL]", exchangeName));
            propKeys.add(makeKey("custom.defaults.option", underlier, "[ALL]", "[ALL]", exchangeName, propertyName));
         }
      }
      else if (isAnyFuture(symbolData)) { // all futures-related
         // UDS futures get one exchange-wide key pair, which is tried before the issuer list. If
         // that exchange block exists but lacks the property, the loop over mainKeys still runs.
         if (SymbolDataUtil.isUDSSymbol(symbolData)) {
            sKey = makeKey("custom.defaults.uds.udsexchange", exchangeName);
            propKey = makeKey("custom.defaults.uds", exchangeName, propertyName);
            isStructuredProduct = true;
         }
         // UDS and other futures alike add four issuer pairs, from exact symbol spellings down to
         // "[ALL]"; without an issuer attribute only the UDS pair can match.
         SymbolAttributeData issuerAD = symbolData.getAttribute(1589);
         if (issuerAD != null) {
            String issuer = issuerAD.toString();
            if (issuer != null) {
               mainKeys.add(makeKey("custom.defaults.future.issuer", issuer, sRentazo, exchangeName));
               propKeys.add(makeKey("custom.defaults.future", issuer, sRentazo, exchangeName, propertyName));

               mainKeys.add(makeKey("custom.defaults.future.issuer", issuer, sRentazoOld, exchangeName));
               propKeys.add(makeKey("custom.defaults.future", issuer, sRentazoOld, exchangeName, propertyName));

               mainKeys.add(makeKey("custom.defaults.future.issuer", issuer, sRentazoOlder, exchangeName));
               propKeys.add(makeKey("custom.defaults.future", issuer, sRentazoOlder, exchangeName, propertyName));

               mainKeys.add(makeKey("custom.defaults.future.issuer", issuer, "[ALL]", exchangeName));
               propKeys.add(makeKey("custom.defaults.future", issuer, "[ALL]", exchangeName, propertyName));
            }
         }
      }
      else if (isFx(symbolData)) {
         // FX tries only the primary symbol spelling, as a single pair, with no "[ALL]" fallback.
         mainKeys.add(makeKey("custom.defaults.fx.symbol", sRentazo, exchangeName));
         propKeys.add(makeKey("custom.defaults.fx", sRentazo, exchangeName, propertyName));
      }
      else {
         // Stocks and every other non-option, non-future, non-FX type land here: three pairs, one
         // per symbol spelling, and no "[ALL]" fallback.
         final String stockKeySymb = "custom.defaults.stock.symbol";
         final String statKeyKey = "custom.defaults.stock";
         mainKeys.add(makeKey(stockKeySymb, sRentazo, exchangeName));
         propKeys.add(makeKey(statKeyKey, sRentazo, exchangeName, propertyName));

         mainKeys.add(makeKey(stockKeySymb, sRentazoOld, exchangeName));
         propKeys.add(makeKey(statKeyKey, sRentazoOld, exchangeName, propertyName));

         mainKeys.add(makeKey(stockKeySymb, sRentazoOlder, exchangeName));
         propKeys.add(makeKey(statKeyKey, sRentazoOlder, exchangeName, propertyName));
      }

      // Checked first, so the exchange-wide UDS value beats any issuer key.
      if (isStructuredProduct && sKey != null && propKey != null) {
         if (orderEntryDefaults.getProperty(null, sKey) != null) {
            String tmpValue = orderEntryDefaults.getProperty(null, propKey);
            if (tmpValue != null) {
               returnValue = tmpValue;
               found = true;
            }
         }
      } // end isStructuredProduct

      if (!found) {
         // Stops at the first main key present. A null property for that key leaves returnValue as
         // "[general]" instead of trying broader keys.
         for (int i = 0; i < mainKeys.size(); i++) {
            String mainKey = mainKeys.get(i);
            if (orderEntryDefaults.getProperty(null, mainKey) != null) {
               sKey = mainKey;
               propKey = propKeys.get(i);
               found = true;
            }
            else {
               continue;
            }

            String tmpValue = orderEntryDefaults.getProperty(null, propKey);
            if (tmpValue != null) {
               returnValue = tmpValue;
            }

            break;
         }
      }

      return returnValue;
   }

   /**
    * FX is identified only by exchange number; mightHaveCustomProperty does not test it, so FX
    * symbols go through that method's symbol branch.
    */
   private static boolean isFx(SymbolData sd) {
      return (sd.getExchangeInt() == FX_EXCHANGE_ID);
   }

   /**
    * Returns true when any candidate name, uppercased, is in the lookup set. The issuer comes from
    * the issuer attribute or, for options, the option chain, the same way getCustomPropertyPrivate
    * finds it. Options add their underlier, and UDS futures match on "EXCH:" plus the exchange
    * name. Everything that is neither option nor future adds all three symbol spellings.
    */
   private static boolean mightHaveCustomProperty(SymbolData symbolData, String exchangeName) {
      synchronized (possibleCustomDefaults) {
         // An empty set means no custom-defaults keys were found, so every symbol falls through to
         // the general defaults.
         if (possibleCustomDefaults.size() == 0 || symbolData == null) {
            return false;
         }
      }
      boolean returnValue = false;
      HashSet<String> issuerUnderlierSymbols = new HashSet<String>();
      SymbolAttributeData issuerAD = symbolData.getAttribute(1589);
      String issuer = (issuerAD == null) ? null : issuerAD.toString();
      if (issuer == null && symbolData.isAnyOption()) {
         OptionDataAD optionDataAD = (OptionDataAD) symbolData.getAttribute(3868);
         if (optionDataAD != null) {
            OptionData od = (OptionData) optionDataAD.getValue();
            OptionChain chain = (od == null) ? null : od.getOptionChain();
            if (chain != null) {
               issuer = chain.getIssuer();
            }
         }
      }

      if (issuer != null && issuer.length() > 0) {
         issuerUnderlierSymbols.add(issuer);
      }
      if (symbolData.isAnyOption()) {
         String underlier = getUnderlier(symbolData);
         if (underlier != null && underlier.length() > 0) {
            issuerUnderlierSymbols.add(underlier);
         }
      }
      else if (isAnyFuture(symbolData)) {
         // Returns before the candidate loops; a non-UDS future can be matched only by its issuer.
         if (SymbolDataUtil.isUDSSymbol(symbolData) && exchangeName != null && lookupContains(UDS_LOOKUP_PREFIX + exchangeName.toUpperCase())) {
            return true;
         }
      }
      else {
         String sKey = getSymbolForKey(symbolData);
         String sKeyOld = getSymbolForKeyOld(symbolData);
         String sKeyOlder = getSymbolForKeyOlder(symbolData);
         if (sKey != null && sKey.length() > 0) {
            issuerUnderlierSymbols.add(sKey);
         }
         if (sKeyOld != null && sKeyOld.length() > 0) {
            issuerUnderlierSymbols.add(sKeyOld);
         }
         if (sKeyOlder != null && sKeyOlder.length() > 0) {
            issuerUnderlierSymbols.add(sKeyOlder);
         }
      }

      for (String possible : issuerUnderlierSymbols) {
         if (lookupContains(possible.toUpperCase())) {
            returnValue = true;
            break;
         }
      }

      if (!returnValue) { // no issuer or underlier or symbol matches, checking second possibility of NKE.XNYB
         // The second pass strips everything from the first dot, so a candidate "ABC.EX" matches a
         // set entry "ABC"; candidates without a dot are not retried.
         for (String possible : issuerUnderlierSymbols) {
            if (possible.contains(".")) {
               possible = possible.substring(0, possible.indexOf("."));
               if (lookupContains(possible.toUpperCase())) {
                  returnValue = true;
                  break;
               }
            }
         }
      }
      return returnValue;
   }

   /**
    * Takes the lock separately for each check, so the set may be rebuilt between two checks made
    * by the same lookup.
    */
   private static boolean lookupContains(String candidate) {
      synchronized (possibleCustomDefaults) {
         return possibleCustomDefaults.contains(candidate);
      }
   }

   /**
    * Scans every String key that starts with "custom.defaults" and is longer than 20 characters
    * ("custom.defaults" is 15 plus 5), and the matched prefix must leave at least three more
    * characters. For "custom.defaults.stock.symbol.ABC.EX.qty" the details are "ABC.EX.qty" and
    * "ABC" is stored; for "custom.defaults.uds.udsexchange.EX", "EXCH:EX" is stored. A non-UDS key
    * whose details contain no dot after the first segment adds nothing.
    */
   private static void rebuildQuickLookup(OrderEntryDefaults orderEntryDefaults) {
      // Logged on every rebuild, along with the resulting set below.
      StringOut.println("CustomDefaults rebuilding quick lookup map");
      HashSet<String> foundSet = new HashSet<String>();
      Properties p = orderEntryDefaults.getProperties();
      if (p != null) {
         final int minlen = "custom.defaults".length() + 5;
         for (Object key : p.keySet()) {
            if (key instanceof String) {
               String name = (String) key;
               int namelen = name.length();
               if (namelen > minlen && (name.startsWith("custom.defaults"))) {
                  String prefix = null;
                  if (name.startsWith(STOCK_SYMBOL_KEY_PREFIX_DOT)) {
                     prefix = STOCK_SYMBOL_KEY_PREFIX_DOT;
                  }
                  else if (name.startsWith(FX_SYMBOL_KEY_PREFIX_DOT)) {
                     prefix = FX_SYMBOL_KEY_PREFIX_DOT;
                  }
                  else if (name.startsWith(OPTION_UNDERLIER_KEY_PREFIX_DOT)) {
                     prefix = OPTION_UNDERLIER_KEY_PREFIX_DOT;
                  }
                  else if (name.startsWith(OPTION_ISSUER_KEY_PREFIX_DOT)) {
                     prefix = OPTION_ISSUER_KEY_PREFIX_DOT;
                  }
                  else if (name.startsWith(FUTURES_ISSUER_KEY_PREFIX_DOT)) {
                     prefix = FUTURES_ISSUER_KEY_PREFIX_DOT;
                  }
                  else if (name.startsWith(UDS_EXCHANGE_KEY_PREFIX_DOT)) {
                     prefix = UDS_EXCHANGE_KEY_PREFIX_DOT;
                  }
                  if (prefix != null && namelen > prefix.length() + 2) {
                     String details = name.substring(prefix.length());
                     if (prefix.equalsIgnoreCase(UDS_EXCHANGE_KEY_PREFIX_DOT)) {
                        foundSet.add(UDS_LOOKUP_PREFIX + details.toUpperCase());
                     }
                     else {
                        // custom.defaults.x.y.z.ignoredtext
                        int nextDot = details.indexOf('.');
                        if (nextDot > 0) {
                           String issuerUnderlierOrSymbol = details.substring(0, nextDot);
                           foundSet.add(issuerUnderlierOrSymbol.toUpperCase());
                        }
                     }
                  }
               }
            }
         }
      }
      // The set is built locally first and swapped in at the end; the caller holds the set's lock,
      // so readers see either the old or the new contents.
      possibleCustomDefaults.clear();
      possibleCustomDefaults.addAll(foundSet);
      StringOut.println("CustomDefaults quick lookup map found customs for: \n    " + foundSet.toString());
   }

   /**
    * Joins the parts with dots and no escaping: makeKey("a", "b", "c") gives "a.b.c", and a null
    * part becomes the text "null". A part that itself contains dots, such as "ABC.EX", therefore
    * spans several segments.
    */
   private static String makeKey(String... s) {
      StringBuilder sb = new StringBuilder();
      for (int i = 0; i < s.length; i++) {
         if (i != 0) {
            sb.append(".");
         }
         sb.append(s[i]);
      }
      return sb.toString();
   }

   /**
    * Every futures-related symbol counts, including UDS symbols, which get the extra exchange key
    * pair.
    */
   private static boolean isAnyFuture(SymbolData sd) {
      return SymbolDataUtil.isFuturesRelated(sd);
   }

   /**
    * First check if custom property was set for the symbol
    * If nothing found revert to the default set
    *
    * @param symbolData
    * @param orderEntryDefaults
    * @param orderDefaultSet
    * @param propertyName
    */
   public static String getStringProperty(SymbolData symbolData,
                                          OrderEntryDefaults orderEntryDefaults,
                                          OrderDefaultSet orderDefaultSet,
                                          String propertyName) {
      // A null defaultValue makes the five-argument version call the OrderDefaultSet's
      // one-argument getProperty.
      return getStringProperty(symbolData, orderEntryDefaults, orderDefaultSet, propertyName, null);
   }

   /**
    * The set's own properties are used only when no custom value exists; orderDefaultSet must then
    * be non-null, and propertyName must be non-null for the equals check below.
    */
   public static String getStringProperty(SymbolData symbolData,
                                          OrderEntryDefaults orderEntryDefaults,
                                          OrderDefaultSet orderDefaultSet,
                                          String propertyName,
                                          String defaultValue) {
      String value = getCustomPropertyPrivate(symbolData, orderEntryDefaults, propertyName);

      if (value.equals("[general]")) {
         if (defaultValue != null) {
            value = orderDefaultSet.getProperty(propertyName, defaultValue);
         }
         else {
            value = orderDefaultSet.getProperty(propertyName);
         }
      }

      // For this property a stored NONE_STRING becomes "", and any other value except the sentinel
      // gets a trailing ":", so "ABC" becomes "ABC:".
      if (propertyName.equals("oe.default.special.hadling")) {
         if (value != null) {
            if (value.equals(OrderEntryStrings.NONE_STRING)) {
               value = "";
            }
            else if (!value.equals("[general]")) {
               value += ":";
            }
         }
      }
      return value;
   }

   /**
    * Chosen over the OrderDefaultSet overload only when the third argument's static type is not
    * OrderDefaultSet.
    */
   public static String getStringProperty(SymbolData symbolData,
                                          OrderEntryDefaults orderEntryDefaults,
                                          Object groupNameOrOrderDefaultSet,
                                          String propertyName) {
      return getStringProperty(symbolData, orderEntryDefaults, groupNameOrOrderDefaultSet, propertyName, null);
   }

   /**
    * Same steps as the OrderDefaultSet version, but resolves the third argument through
    * getProperties. When no set is found, it asks orderEntryDefaults directly, using the group
    * name or object as the key.
    */
   public static String getStringProperty(SymbolData symbolData,
                                          OrderEntryDefaults orderEntryDefaults,
                                          Object groupNameOrOrderDefaultSet,
                                          String propertyName,
                                          String defaultValue) {
      String value = getCustomPropertyPrivate(symbolData, orderEntryDefaults, propertyName);

      if (value.equals("[general]")) {
         Properties p = getProperties(symbolData, orderEntryDefaults, groupNameOrOrderDefaultSet);
         if (p != null) {
            if (defaultValue != null) {
               value = orderEntryDefaults.getPropertyFromProps(p, propertyName, defaultValue);
            }
            else {
               value = orderEntryDefaults.getPropertyFromProps(p, propertyName);
            }
         }
         else {
            if (defaultValue != null) {
               value = orderEntryDefaults.getProperty(groupNameOrOrderDefaultSet, propertyName, defaultValue);
            }
            else {
               value = orderEntryDefaults.getProperty(groupNameOrOrderDefaultSet, propertyName);
            }
         }
      }

      if (propertyName.equals("oe.default.special.hadling")) {
         if (value != null) {
            if (value.equals(OrderEntryStrings.NONE_STRING)) {
               value = "";
            }
            else if (!value.equals("[general]")) {
               value += ":";
            }
         }
      }
      return value;
   }

   /**
    * Resolution order: the argument itself if it is an OrderDefaultSet, then the symbol's own set,
    * then a set looked up by the key. Returns null when none is found or when the found set has no
    * properties.
    */
   static Properties getProperties(SymbolData symbolData, OrderEntryDefaults orderEntryDefaults, Object key) {
      OrderDefaultSet o = null;

      if (key instanceof OrderDefaultSet) {
         o = (OrderDefaultSet) key;
      }

      if (o == null && symbolData != null) {
         o = orderEntryDefaults.getOrderDefaultSetNoDefault(symbolData);
      }
      if (o == null && key != null) {
         o = orderEntryDefaults.getOrderDefaultSetNoDefault(key);
      }
      Properties p = null;
      if (o != null) {
         p = o.getProperties();
      }
      return p;
   }

   /**
    * Asynchronous variant that always reports through listener with event type 0. With no
    * CustomerRulesService instance it computes locally and calls the listener on the calling
    * thread before returning. Otherwise the service's result is used, and a null result falls back
    * to the local lookup inside the service callback.
    */
   public static void getStringProperty(final SymbolData symbolData,
                                        final OrderEntryDefaults orderEntryDefaults,
                                        final Object defaultSetOrKey,
                                        final String propertyName,
                                        final String defaultValue,
                                        Map<String, Object> propertyMap,
                                        final RequestCompleteListener<String> listener) {

      CustomerRulesService service = CustomerRulesService.getInstance();

      if (service != null) {
         service.getStringProperty(symbolData, propertyName, null, propertyMap, new RequestCompleteListener<String>() {
            @Override
            public void handleRequestComplete(String returnObject, int eventType) {
               String value = returnObject;
               if (value == null) {
                  // The cast selects the OrderDefaultSet overload at compile time; both overloads
                  // still begin with the custom-defaults lookup.
                  if (defaultSetOrKey instanceof OrderDefaultSet) {
                     OrderDefaultSet o = (OrderDefaultSet) defaultSetOrKey;
                     value = getStringProperty(symbolData, orderEntryDefaults, o, propertyName, defaultValue);
                  }
                  else {
                     value = getStringProperty(symbolData, orderEntryDefaults, defaultSetOrKey, propertyName, defaultValue);
                  }
               }
               listener.handleRequestComplete(value, 0);
            }
         });
      }
      else {
         String value = null;
         if (defaultSetOrKey instanceof OrderDefaultSet) {
            OrderDefaultSet o = (OrderDefaultSet) defaultSetOrKey;
            value = getStringProperty(symbolData, orderEntryDefaults, o, propertyName, defaultValue);
         }
         else {
            value = getStringProperty(symbolData, orderEntryDefaults, defaultSetOrKey, propertyName, defaultValue);
         }
         listener.handleRequestComplete(value, 0);
      }
   }

   /**
    * A custom value is parsed with USNumberFormatUtil; if parsing throws, the stack trace is
    * printed and defaultValue is returned. Without a custom value, the result comes from the
    * resolved property set or the group key, with defaultValue passed through.
    */
   public static int getIntProperty(SymbolData symbolData,
                                    OrderEntryDefaults orderEntryDefaults,
                                    Object groupNameOrOrderDefaultSet,
                                    String propertyName,
                                    int defaultValue) {

      int value = defaultValue;
      String valueStr = getCustomPropertyPrivate(symbolData, orderEntryDefaults, propertyName);

      if (valueStr.equals("[general]")) {
         Properties p = getProperties(symbolData, orderEntryDefaults, groupNameOrOrderDefaultSet);
         if (p != null) {
            value = orderEntryDefaults.getIntPropertyFromProps(p, propertyName, defaultValue);
         }
         else {
            value = orderEntryDefaults.getIntProperty(groupNameOrOrderDefaultSet, propertyName, defaultValue);
         }
      }
      else {
         if (valueStr != null) {
            try {
               value = USNumberFormatUtil.parseInt(valueStr);
            }
            catch (Exception e) {
               e.printStackTrace();
            }
         }
      }

      return value;
   }

   /**
    * Follows the same rules as getIntProperty, for doubles, so an unparsable custom value yields
    * defaultValue.
    */
   public static double getDoubleProperty(SymbolData symbolData,
                                          OrderEntryDefaults orderEntryDefaults,
                                          Object groupNameOrOrderDefaultSet,
                                          String propertyName,
                                          double defaultValue) {
      double value = defaultValue;
      String valueStr = getCustomPropertyPrivate(symbolData, orderEntryDefaults, propertyName);

      if ("[general]".equals(valueStr)) {
         Properties p = getProperties(symbolData, orderEntryDefaults, groupNameOrOrderDefaultSet);
         if (p != null) {
            value = orderEntryDefaults.getDoublePropertyFromProps(p, propertyName, defaultValue);
         }
         else {
            value = orderEntryDefaults.getDoubleProperty(groupNameOrOrderDefaultSet, propertyName, defaultValue);
         }
      }
      else {
         if (valueStr != null) {
            try {
               value = USNumberFormatUtil.parseDouble(valueStr);
            }
            catch (Exception e) {
               e.printStackTrace();
            }
         }
      }

      return value;
   }

   /**
    * Maps the symbol to an exchange code and then to its name; returns null when no ExchangeCode
    * is found.
    */
   private static String getExchangeName(SymbolData symbolData) {
      String exchangeName = null;
      ExchangeCode exchangeCode = ExchangeUtil.getExchangeCode(ExchangeUtil.getExchangeCode(symbolData));
      if (exchangeCode != null) {
         exchangeName = exchangeCode.getExchangeName();
      }
      return exchangeName;
   }

   /**
    * Polls the option data for an underlier, waiting 1 ms between tries, and stops early when the
    * symbol is expired or the thread is interrupted. Being static synchronized, the wait releases
    * the class lock, so other callers can enter meanwhile. The result can still be null when the
    * option data never supplies an underlier.
    */
   private static synchronized String getUnderlier(SymbolData optionSymbolData) {
      String underlier = null;
      int count = 0;
      while (true) {
         OptionDataAD optionDataAD = (OptionDataAD) optionSymbolData.getAttribute(3868);
         if (optionDataAD != null) {
            OptionData od = (OptionData) optionDataAD.getValue();
            if (od != null) {
               underlier = od.getUnderlierRentazoString();
            }
         }
         // An expired symbol ends polling after a single read.
         if (underlier != null || optionSymbolData.isExpired()) {
            break;
         }
         try {
            CustomDefaultsUtil.class.wait(1);
         }
         catch (InterruptedException e) {
            Thread.currentThread().interrupt(); // restore the interrupt status
            break; // better give up
         }
         count++;
         // With the counter starting at 0, the loop makes at most 50 reads and 50 waits.
         if (underlier == null && count < 50) {
            continue;
         }
         break;
      }
      return underlier;
   }

   /**
    * The only symbol getter that accepts null; the other two dereference sd directly.
    */
   public static String getSymbolForKey(SymbolData sd) {
      if (sd != null) {
         return sd.getRentazoSymbol();
      }
      return null;
   }

   /**
    * Reached only after the lookups above have rejected a null symbol.
    */
   private static String getSymbolForKeyOld(SymbolData sd) {
      return sd.getDisplaySymbolString();
   }

   // native symbol attribute, with the letter r appended when restricted
   private static String getSymbolForKeyOlder(SymbolData sd) {
      // Returns "" rather than null when the attribute is missing, so the prefilter's length
      // checks skip it, but built keys still contain an empty segment.
      String returnString = "";
      StringAD stringAD = (StringAD) sd.getAttribute(3841);
      if (stringAD != null) {
         returnString = stringAD.toString();
         if (sd.isRestricted(null)) {
            returnString += "r";
         }
      }
      return returnString;
   }

   /**
    * Resolves the FX exchange number through ExchangeCode's list.
    */
   public static ExchangeCode getFxExchangeCode() {
      return ExchangeCode.getExchangeCodeFromList(FX_EXCHANGE_ID);
   }
}
