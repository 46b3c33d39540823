/*
 * Builds one merged order message from a list of target messages. mergeTargets wraps each target
 * in a TargetMessageFieldProvider, which reads single fields of the message by numeric field ID,
 * and feeds them into a CombiningTargetFieldProvider whose first provider acts as master. Each
 * provider added after the first triggers a full recomputation over every provider so far of the
 * merged side, size, ref ID, expiration, counts, quantities and assigned user; all other fields
 * are delegated to the master. A TargetMessageBuilder then pulls values from the combining
 * provider to build the message, which is deep-copied and given the requested account name.
 */
package com.rentazo.fa.data.tm.targetmerge;

import com.google.common.base.Strings;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oc.OptionData;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldCoverOrUnCover;
import com.rentazo.fa.data.oe.OEFieldDateTime;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldPortfolioId;
import com.rentazo.fa.data.oe.OEFieldTerm;
import com.rentazo.fa.data.oe.OESubAccountsData;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.SettlementType;
import com.rentazo.fa.data.oe.SubAccount;
import com.rentazo.fa.data.oe.currencies.Currencies;
import com.rentazo.fa.data.oe.currencies.Currency;
import com.rentazo.fa.data.tm.options.TargetOption;
import com.rentazo.fa.data.tm.portfolio.CreateTargetFieldProvider;
import com.rentazo.fa.data.tm.portfolio.TargetMessageBuilder;
import com.rentazo.util.ExchangeCode;
import com.rentazo.util.Util;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Optional;

/**
 * Class for combining and merging two or more targets. Used to create a new target from a merge.
 */
public class TargetMerger {

  /**
   * Returns a new target message that has merged fields from all targets in the list. Unmerged fields are copied from a
   * master target (the first in the list).
   *
   * @param targets          list of targets to merge
   * @param symbolData    the desired symbol
   * @param mergeToAccountName the account name to use for the merged target
   * @return a new target that contains fields merged from all targets in the list, or null if the list is null or empty
   */
  public static OrderMessage mergeTargets(List<OrderMessage> targets, SymbolData symbolData, String mergeToAccountName) {
    // Stays null when the list is null or empty, which is the documented result for those inputs.
    OrderMessage mergedTarget = null;
    if (targets != null && !targets.isEmpty()) {
      // Element 0 becomes the master, and every field that is not merged, such as price, account
      // and currency, comes from it alone, so the order of the list matters.
      OrderMessage master = targets.get(0);
      // create a target field provider that uses the first target
      // as a master provider (provides any un-merged fields)
      CombiningTargetFieldProvider provider = new CombiningTargetFieldProvider(new TargetMessageFieldProvider(master, symbolData));
      // add a provider for each subsequent target (merging checks will be performed)
      for (int x = 1; x < targets.size(); x++) {
        // Each add recomputes all merged values over the whole provider list, so after the loop
        // they reflect every target. A null element would throw as soon as the merge reads its
        // trade type.
        OrderMessage target = targets.get(x);
        provider.addTargetProvider(new TargetMessageFieldProvider(target, symbolData));
      }
      // create a target builder that uses our field provider
      TargetMessageBuilder createTarget = new TargetMessageBuilder(provider);
      // ask the builder to create a order message from our provider
      mergedTarget = createTarget.getOrderMessage();
      // work on a deep copy of the underlying OEMessage
      mergedTarget = mergedTarget.toOEMessage().deepCopy();
      // update the account
      setAccount(mergedTarget, mergeToAccountName);
    }
    // The account is written after the deep copy, so field 24 is set on the same object that is
    // returned.
    return mergedTarget;
  }

  /**
   * Sets the given target's account to <code>accountName</code>
   *
   * @param mergedTarget the target to update
   * @param accountName  the account name to use
   */
  private static void setAccount(OrderMessage mergedTarget, String accountName) {
    // The account is stored as a string in field 24, whereas TargetMessageFieldProvider.getAccount
    // reads an int from field 60.
    mergedTarget.setString(24, accountName);
  }

  /**
   * Implementation of the CreateTargetFieldProvider that combines/merges in data from multiple target data providers.
   *
   */
  private static class CombiningTargetFieldProvider implements CreateTargetFieldProvider {

    /**
     * The first provider. It is also element 0 of providers, so it takes part in every merge as
     * well as supplying all unmerged fields.
     */
    CreateTargetFieldProvider master = null;
    List<CreateTargetFieldProvider> providers = null;
    /**
     * Set by the first recomputation, which happens only once a second provider is added. Until
     * then each merged getter falls back to the master or to zero.
     */
    boolean isMerged = false;
    /**
     * This and the fields below hold the results of the last recomputation. Each add overwrites
     * them in full; they never accumulate across calls.
     */
    int mergedQty = 0;
    int mergedSide = 0;
    String mergedRefID = null;
    String mergedExpireText = null;
    Date mergedExpireDate = null;
    int mergedNumTargets = 0;
    int mergedNumBuys = 0;
    int mergedNumSells = 0;
    int tgtLvsQty = 0;
    int netQty = 0;
    int compQty = 0;
    String assgnUser = null;

    /**
     * The master is stored and then added to the list like any other provider. With a list size of
     * 1, no merge runs yet.
     */
    public CombiningTargetFieldProvider(CreateTargetFieldProvider provider) {
      master = provider;
      addTargetProvider(provider);
    }

    /**
     * Adds a new Target Data Provider to the list of Target Data Providers. Parameter <code>provider</code> must not be
     * <code>null</code>.
     *
     * @param provider the provider to add; cannot be null.
     */
    public void addTargetProvider(CreateTargetFieldProvider provider) {
      // The list is created lazily on the first add, which the constructor performs.
      if (providers == null) {
        providers = new ArrayList<CreateTargetFieldProvider>();
      }
      providers.add(provider);
      // A single provider is left unmerged, so getters pass the master's own values through. From
      // two providers on, everything is recomputed from scratch on each add. Example: three
      // targets cause two recomputations, the second over all three.
      if (providers.size() > 1) {
        updateMergedFields();
      }
    }

    /**
     * Parses merged fields from input Target Data Providers to create merges data to answer "get" requests.
     */
    private void updateMergedFields() {
      // The merge steps are independent: each reads the providers directly and writes only its own
      // fields, so their order here does not matter.
      mergeSideAndSize();
      mergeRefIDs();
      mergeExpireTerm();
      mergeNumTargets();
      mergeNumBuys();
      mergeNumSells();
      mergeTgtLvsQty();
      mergeNetQty();
      mergeCompQty();
      mergeAssgnUser();

      // Set last, after all merged fields hold values, so getters switch to merged data only once
      // it is complete.
      isMerged = true;
    }

    /**
     * Sums field 65505 of each target-message provider, with a missing field counting as 0.
     * Providers of other types are skipped.
     */
    private void mergeNumTargets() {
      int numTargs = 0;
      for (CreateTargetFieldProvider provider : providers) {
        if (provider instanceof TargetMessageFieldProvider) {
          TargetMessageFieldProvider tmsgProvider = (TargetMessageFieldProvider) provider;
          int numTargets = tmsgProvider.getNumTargets();
          numTargs += numTargets;
        }
      }
      mergedNumTargets = numTargs;
    }

    /**
     * Each target reports 1 for trade type 1 or 99 and 0 otherwise, so the sum counts buy-side
     * targets. Example: sides 1, 99 and 2 give 2.
     */
    private void mergeNumBuys() {
      int numBuys = 0;
      for (CreateTargetFieldProvider provider : providers) {
        if (provider instanceof TargetMessageFieldProvider) {
          TargetMessageFieldProvider tmsgProvider = (TargetMessageFieldProvider) provider;
          int numTargets = tmsgProvider.getNumBuys();
          numBuys += numTargets;
        }
      }
      mergedNumBuys = numBuys;
    }

    /**
     * Counts sides 2 and 3 the same way. Sides outside 1, 2, 3 and 99 count as neither buy nor
     * sell.
     */
    private void mergeNumSells() {
      int numSells = 0;
      for (CreateTargetFieldProvider provider : providers) {
        if (provider instanceof TargetMessageFieldProvider) {
          TargetMessageFieldProvider tmsgProvider = (TargetMessageFieldProvider) provider;
          int numTargets = tmsgProvider.getNumSells();
          numSells += numTargets;
        }
      }
      mergedNumSells = numSells;
    }

    /**
     * Sums field 36876 over all target messages, with missing fields adding 0.
     */
    private void mergeCompQty() {
      int totQty = 0;
      for (CreateTargetFieldProvider provider : providers) {
        if (provider instanceof TargetMessageFieldProvider) {
          TargetMessageFieldProvider tmsgProvider = (TargetMessageFieldProvider) provider;
          int qty = tmsgProvider.getCompQty();
          totQty += qty;
        }
      }
      compQty = totQty;
    }

    /**
     * The first non-null user is kept. Any later non-null user that differs, ignoring case, turns
     * the result into "Multiple", which then sticks. Example: "u1", "U1", null, "u2" yields "u1"
     * and then "Multiple". With no non-null user the result is the empty string, not null.
     */
    private void mergeAssgnUser() {
      String user = "";
      for (CreateTargetFieldProvider provider : providers) {
        if (provider instanceof TargetMessageFieldProvider) {
          TargetMessageFieldProvider tmsgProvider = (TargetMessageFieldProvider) provider;
          String assignUser = tmsgProvider.getAssgnUser();
          if (assignUser != null && user.equalsIgnoreCase("")) {
            user = assignUser;
          }
          // Also runs right after the first assignment, but the names then match, so only a real
          // difference triggers it.
          if (assignUser != null && !assignUser.equalsIgnoreCase(user)) {
            user = "Multiple";
          }
        }
      }
      assgnUser = user;
    }

    /**
     * Sums field 36872 over all target messages without regard to side.
     */
    private void mergeTgtLvsQty() {
      int totQty = 0;
      for (CreateTargetFieldProvider provider : providers) {
        if (provider instanceof TargetMessageFieldProvider) {
          TargetMessageFieldProvider tmsgProvider = (TargetMessageFieldProvider) provider;
          int lvsQty = tmsgProvider.getTgtLvsQty();
          totQty += lvsQty;
        }
      }
      tgtLvsQty = totQty;
    }

    /**
     * Reads the same field 36872 as mergeTgtLvsQty, but signs it by side before summing. Example:
     * a buy leaving 100 and a sell short leaving 40 give 60. Sides other than 2 and 3, including
     * 99, count as positive.
     */
    private void mergeNetQty() {
      int totQty = 0;
      for (CreateTargetFieldProvider provider : providers) {
        if (provider instanceof TargetMessageFieldProvider) {
          TargetMessageFieldProvider tmsgProvider = (TargetMessageFieldProvider) provider;
          int lvsQty = tmsgProvider.getNetQty();
          int tradeType = tmsgProvider.getSide();
          switch (tradeType) {
            // sell and sell short count negative
            case 2:
            case 3:
              lvsQty = lvsQty * -1;
              break;
          }
          totQty += lvsQty;
        }
      }
      netQty = totQty;
    }

    /**
     * Parses side and shares attributes from input targets to create a merged side and share value.
     */
    private void mergeSideAndSize() {
      int combinedSide = 0;
      int combinedSize = 0;
      long buyTotal = 0;
      long sellTotal = 0;
      long bcoverTotal = 0;
      long shortTotal = 0;

      // 1) Total the shares per side (1 = buy, 2 = sell, 99 = buy cover, 3 = sell short)
      for (CreateTargetFieldProvider provider : providers) {
        // Unlike the other merge steps, this one reads getSide and getShares through the
        // interface, so it includes every provider whatever its type. Sides outside the four
        // listed are ignored.
        int side = provider.getSide();
        int size = provider.getShares();
        if (side == 1) {
          buyTotal += size;
        } else if (side == 2) {
          sellTotal += size;
        } else if (side == 99) {
          bcoverTotal += size;
        } else if (side == 3) {
          shortTotal += size;
        }
      }

      // 2) If only buy covers or only shorts are present, keep that side.
      //    Otherwise net all buys (buys and buy covers) against all sells (sells and shorts):
      //    the larger side carries the remainder, a tie becomes a buy.
      if (bcoverTotal > 0 && buyTotal == 0 && sellTotal == 0 && shortTotal == 0) {
        // Example: a buy cover of 200 alone gives side 99, size 200. A buy cover of 100 with a
        // short of 50 gives side 1, size 50, because once mixed, covers and shorts are netted as
        // plain buys and sells.
        combinedSide = 99;
        combinedSize = (int) bcoverTotal;
      } else if (shortTotal > 0 && buyTotal == 0 && sellTotal == 0 && bcoverTotal == 0) {
        combinedSide = 3;
        combinedSize = (int) shortTotal;
      } else {
        long allBuys = buyTotal + bcoverTotal;
        long allSells = sellTotal + shortTotal;
        // Example: buys of 100, sells of 30 and shorts of 50 net to side 1, size 20. Buys of 50
        // against sells of 50 give side 1, size 0, as does a list with no recognised sides.
        if (allBuys >= allSells) {
          combinedSide = 1;
          combinedSize = (int) (allBuys - allSells);
        } else {
          combinedSide = 2;
          combinedSize = (int) (allSells - allBuys);

        }
      }

      mergedQty = combinedSize;
      mergedSide = combinedSide;
    }

    /**
     * If all ref IDs are the same, then they will be used as the merged value. Otherwise, the merged ref id is set to
     * null.
     */
    private void mergeRefIDs() {
      // Starts from the master's value and clears it at the first provider whose ref ID differs,
      // stopping there. Example: "A","A" keeps "A", while "A","B" gives null.
      String combinedRefID = master.getRefIDText();
      for (CreateTargetFieldProvider provider : providers) {
        String refID = provider.getRefIDText();
        if (Util.notEqual(combinedRefID, refID)) {
          combinedRefID = null;
          break;
        }
      }
      // A shared ref ID of "Multiple", in any case, is treated like a conflict and also yields
      // null.
      if ("Multiple".equalsIgnoreCase(combinedRefID)) {
        combinedRefID = null;
      }
      mergedRefID = combinedRefID;
    }

    /**
     * Follows the following precedence rules for guiding the created merged expiration (terms: 0 = GTC, 1 = day,
     * 5 = expire on date; any other term counts as GTC): 1) If there is at least one day expiration, then the
     * expiration of the merged targets is set to day 2) Otherwise, if some ExpireOnDate expire terms, then set the
     * expiration to the date of the furthest out expiration. 3) If neither #1 nor #2 is true, then the expiration of
     * the merged targets is GTC
     */
    private void mergeExpireTerm() {
      // Starts as GTC with no date, so a list whose targets carry no expire text merges to GTC.
      int combinedExpire = 0;
      Date combinedExpireDate = null;
      for (CreateTargetFieldProvider provider : providers) {
        final String expireStr = provider.getExpireText();
        // Targets with no expire text are skipped. The display text is then turned back into a
        // term code, and any code other than 0, 1 or 5 is treated as GTC.
        if (!Strings.isNullOrEmpty(expireStr)) {
          int expire = OEFieldTerm.getTerm(expireStr);
          boolean isValidTargetTerm = (expire == 0 || expire == 5 || expire == 1);
          if (!isValidTargetTerm) {
            expire = 0;
          }

          // Equal terms other than 5 change nothing, since GTC with GTC or day with day gives the
          // same term. Two date terms still need their dates compared.
          if (combinedExpire != expire || (combinedExpire == expire && expire == 5)) {
            // terms are different or
            // terms are both Expire on Date
            if (combinedExpire == 1 || expire == 1) {
              // Rule #1
              combinedExpire = 1;
              // Once day is chosen it stays. Later targets either match term 1 and are skipped, or
              // they reach this branch again.
              combinedExpireDate = null;
            }
            else if (combinedExpire == 5
                && expire == 5) {
              // Rule #2 => if both terms are expire on date, then set to expire on
              // date
              // with intent to pick longer spanning expiration
              final Date expireDate = provider.getExpireDate();
              if (expireDate != null) {
                // combinedExpireDate is not null here, because the combined term becomes 5 only
                // where a non-null date is stored alongside it. Example: timestamps 1000 then 2000
                // keep 2000. A date term without a date leaves the current one.
                final long combinedTimestamp = combinedExpireDate.getTime();
                final long expireTimestamp = expireDate.getTime();
                if (expireTimestamp > combinedTimestamp) {
                  combinedExpireDate = expireDate;
                }
              }

            } else if (combinedExpire == 5
                && expire == 0) {
              // Rule #3 => GTC merges best into ExpireOnDate
              // No Op
            } else if (combinedExpire == 0
                && expire == 5) {
              // take on date expiration if GTC
              final Date expireDate = provider.getExpireDate();
              // A date term without an actual date leaves the merge at GTC. Otherwise GTC gives
              // way to the date.
              if (expireDate != null) {
                combinedExpire = 5;
                combinedExpireDate = expireDate;
              }
            }
          }
        }
      }

      // The merged term goes back out as display text through OEFieldTerm.getDisplayString, the
      // same conversion TargetMessageFieldProvider.getExpireText uses.
      mergedExpireText = OEFieldTerm.getDisplayString(combinedExpire);
      mergedExpireDate = combinedExpireDate;
    }

    /**
     * Before any merge, this getter and the ones for shares, expire text and expire date return
     * the master's values; after it, they return the merged ones.
     */
    @Override
    public int getSide() {
      if (isMerged) {
        return mergedSide;
      }
      return master.getSide();
    }

    @Override
    public int getShares() {
      if (isMerged) {
        return mergedQty;
      }
      return master.getShares();
    }

    @Override
    public String getRefIDText() {
      return getRefIDText(true);
    }

    public String getRefIDText(boolean autoGenerateIfBlank) {
      String refId = null;
      if (isMerged) {
        refId = mergedRefID;
      } else {
        refId = master.getRefIDText();
      }
      // Merged or not, a ref ID of "Multiple", in any case, comes back as null.
      if ("Multiple".equalsIgnoreCase(refId)) {
        refId = null;
      }
      return refId;
    }

    @Override
    public Optional<Double> getPrice() {
      // price isn't merged. just use the master
      return master.getPrice();
    }

    @Override
    public String getExpireText() {
      if (isMerged) {
        return mergedExpireText;
      }
      return master.getExpireText();
    }

    @Override
    public Date getExpireDate() {
      if (isMerged) {
        return mergedExpireDate;
      }
      return master.getExpireDate();
    }

    /* extended attributes; all just come from master */

    @Override
    public int getAccount() {
      return master.getAccount();
    }

    @Override
    public Currency getCurrency() {
      return master.getCurrency();
    }

    @Override
    public OEFieldPortfolioId getPortfolioIdField() {
      return master.getPortfolioIdField();
    }

    @Override
    public SymbolData getSymbolData() {
      return master.getSymbolData();
    }

    @Override
    public String getHedgeSymbol() {
      return master.getHedgeSymbol();
    }

    @Override
    public String getTargetInfo() {
      return master.getTargetInfo();
    }

    @Override
    public String getTargetApprovedDestList() {
      return master.getTargetApprovedDestList();
    }

    @Override
    public String getExternalNotes() {
      return master.getExternalNotes();
    }

    @Override
    public String getUserName() {
      return master.getUserName();
    }

    @Override
    public String getStrategyRefText() {
      return master.getStrategyRefText();
    }

    @Override
    public String getUserNameRefText() {
      return master.getUserNameRefText();
    }

    @Override
    public OptionData getOptionData() {
      return master.getOptionData();
    }

    @Override
    public String getCallPut() {
      return master.getCallPut();
    }

    @Override
    public int getSecurityType() {
      return master.getSecurityType();
    }

    @Override
    public String getShortLocate() {
      return master.getShortLocate();
    }

    @Override
    public String getExchange() {
      return master.getExchange();
    }

    @Override
    public String getCustomTargetField1() {
      return master.getCustomTargetField1();
    }

    @Override
    public String getCustomTargetField2() {
      return master.getCustomTargetField2();
    }

    @Override
    public String getCustomTargetField3() {
      return master.getCustomTargetField3();
    }

    @Override
    public String getCustomTargetField4() {
      return master.getCustomTargetField4();
    }

    @Override
    public String getCustomTargetField5() {
      return master.getCustomTargetField5();
    }

    @Override
    public TargetOption getTargetOption() {
      return master.getTargetOption();
    }

    @Override
    public String getRBCTargetState() {
      return master.getRBCTargetState();
    }

    @Override
    public String getTargetDestination() {
      return master.getTargetDestination();
    }

    @Override
    public String getBrokerInstructions() {
      return master.getBrokerInstructions();
    }

    @Override
    public String getOptionExpire() {
      return master.getOptionExpire();
    }

    @Override
    public String getStrikePrice() {
      return master.getStrikePrice();
    }

    @Override
    public String getUnderlier() {
      return master.getUnderlier();
    }

    @Override
    public OEFieldCoverOrUnCover getUnderlierPos() {
      return master.getUnderlierPos();
    }

    /**
     * Unlike side and shares, the count and quantity getters return 0 rather than the master's
     * value when only one target was given.
     */
    @Override
    public int getNumTargets() {
      if (isMerged) {
        return mergedNumTargets;
      }
      return 0;
    }

    @Override
    public int getNumBuys() {
      if (isMerged) {
        return mergedNumBuys;
      }
      return 0;
    }

    @Override
    public int getNumSells() {
      if (isMerged) {
        return mergedNumSells;
      }
      return 0;
    }

    @Override
    public int getTgtLvsQty() {
      if (isMerged) {
        return tgtLvsQty;
      }
      return 0;
    }

    @Override
    public int getNetQty() {
      if (isMerged) {
        return netQty;
      }
      return 0;
    }

    @Override
    public int getCompQty() {
      if (isMerged) {
        return compQty;
      }
      return 0;
    }

    /**
     * Not guarded by isMerged. With a single target the field was never computed, so this returns
     * null rather than the master's user.
     */
    @Override
    public String getAssgnUser() {
      return assgnUser;
    }

    @Override
    public String getTargetUrgencyWireValue() {
      return master.getTargetUrgencyWireValue();
    }

    @Override
    public String getTradeRationale() {
      return master.getTradeRationale();
    }

    @Override
    public String getUserStrategy() { return master.getUserStrategy();}

    @Override
    public String getReasonCode() { return master.getReasonCode();}

    @Override
    public String getManager() { return master.getManager();}

    @Override
    public String getFund() { return master.getFund();}

    @Override
    public String getPortfolioRef() { return master.getPortfolioRef();}

    @Override
    public String getTargetStrategy() {
      return master.getTargetStrategy();
    }
    @Override
    public String getTargetParameters() {
      return master.getTargetParameters();
    }

    @Override
    public String getSettleCcy() {
      return master.getSettleCcy();
    }

    @Override
    public SettlementType getSettlementType() {
      return master.getSettlementType();
    }

    @Override
    public String getClearingBroker() {
      return master.getClearingBroker();
    }

    @Override
    public SubAccount getSubAccount() {
      return master.getSubAccount();
    }

    @Override
    public String getSubAccountDisplay() {
      return master.getSubAccountDisplay();
    }

    @Override
    public String getTPPComplianceParams() {
      return master.getTPPComplianceParams();
    }

    @Override
    public String getTPPComplianceUuid() {
      return master.getTPPComplianceUuid();
    }
  }

  /**
   * Implementation of the CreateTargetFieldProvider using a TargetMessage as the data source.
   *
   */
  private static class TargetMessageFieldProvider implements CreateTargetFieldProvider {

    /**
     * The wrapped message. Each getter reads from it on every call and no value is cached.
     */
    OrderMessage target = null;
    SymbolData symbolData = null;

    /**
     * Creates a new instance.
     *
     * @param target a non-null target. methods will throw exceptions if you provide a null object
     * @param symbolData the symbol data for the target
     */
    public TargetMessageFieldProvider(OrderMessage target, SymbolData symbolData) {
      this.target = target;
      this.symbolData = symbolData;
    }

    @Override
    public int getAccount() {
      // Reads an int from field 60, or 0 when the field is absent.
      return getIntValue(60, 0);
    }

    @Override
    public int getSide() {
      return target.getTradeType();
    }

    @Override
    public Currency getCurrency() {
      Currency currency = null;
      String currencyName = getStringValue(348, null);
      if (currencyName != null) {
        currency = Currencies.getCurrencyByName(currencyName);
      }
      // A missing name, or one that Currencies cannot resolve, falls back to the currency with ID
      // "usd_key".
      if (currency == null) {
        currency = Currencies.getCurrencyByID("usd_key");
      }
      return currency;
    }

    @Override
    public Optional<Double> getPrice() {
      Double priceDbl = null;
      // An absent price field yields an empty Optional rather than zero.
      OEField field = target.getOEField(61);
      if (field != null) {
        double value = field.getDataAsDouble();
        priceDbl = value;
      }
      return Optional.ofNullable(priceDbl);
    }

    @Override
    public int getShares() {
      return getIntValue(22, 0);
    }

    @Override
    public OEFieldPortfolioId getPortfolioIdField() {
      String userName = getUserName();
      String portfolioName = getStringValue(717, null);
      // A missing portfolio name is replaced by the fixed placeholder, so the id is built with a
      // non-null name.
      if (portfolioName == null) {
        portfolioName = "NO_PORTOFLIO_NAME";
      }
      return new OEFieldPortfolioId(userName, portfolioName);
    }

    @Override
    public SymbolData getSymbolData() {
      return symbolData;
    }

    @Override
    public String getHedgeSymbol() {
      return getStringValue(709, null);
    }

    @Override
    public String getTargetInfo() {
      return getStringValue(45, null);
    }

    @Override
    public String getTargetApprovedDestList() {
      return getStringValue(1790, null);
    }

    @Override
    public String getExternalNotes() {
      String externalNotes = null;
      int securityType = getSecurityType();
      // security types 2 and 3 read their notes from field 1321
      if (securityType == 2
          || securityType == 3) {
        // Field 1321 is also what getBrokerInstructions returns, so for these types the two
        // getters give the same text.
        externalNotes = getStringValue(1321, null);
      } else {
        externalNotes = getStringValue(1320, null);
      } return externalNotes;
    }

    @Override
    public String getBrokerInstructions() {
      return getStringValue(1321, null);
    }

    @Override
    public String getUserName() {
      return getStringValue(9, null);
    }

    @Override
    public String getUserNameRefText() {
      return getStringValue(891, null);
    }

    @Override
    public String getRefIDText() {
      return getStringValue(104, null);
    }

    @Override
    public String getStrategyRefText() {
      return getStringValue(1006, null);
    }

    @Override
    public String getExpireText() {
      String expire = null;
      // Field 31 holds a term code. The default of -1 marks it as absent and yields null, which
      // mergeExpireTerm skips.
      int value = getIntValue(31, -1);
      if (value != -1) {
        expire = OEFieldTerm.getDisplayString(value);
      }
      return expire;
    }

    @Override
    public Date getExpireDate() {
      // attempt to get expire date
      Date date = null;
      OEField field = target.findField(111);
      // Only a field of type OEFieldDateTime gives a date. Any other field, or no field, gives
      // null.
      if (field instanceof OEFieldDateTime) {
        OEFieldDateTime dateTime = (OEFieldDateTime) field;
        date = dateTime.getDate();
      }
      return date;
    }

    @Override
    public OptionData getOptionData() {
      return null;
    }

    @Override
    public String getCallPut() {
      String callPut = null;
      // Code 1 means call and code 0 means put. An absent field (default -1) or any other code
      // gives null.
      int value = getIntValue(378, -1);
      if (value == 1) {
        callPut = "call";
      } else if (value == 0) {
        callPut = "put";
      }
      return callPut;
    }

    @Override
    public int getSecurityType() {
      return getIntValue(245, 0);
    }

    @Override
    public String getShortLocate() {
      return getStringValue(384, null);
    }

    @Override
    public String getExchange() {
      String exchangeName = null;
      Long exchange = target.getLongValue(29);
      // Null when field 29 is absent or its code has no matching ExchangeCode.
      if (exchange != null) {
        ExchangeCode exchangeCode = ExchangeCode.getExchangeCode(exchange.intValue());
        if (exchangeCode != null) {
          exchangeName = exchangeCode.getExchangeName();
        }
      }
      return exchangeName;
    }

    @Override
    public String getCustomTargetField1() {
      return getStringValue(280, null);
    }

    @Override
    public String getCustomTargetField2() {
      return getStringValue(283, null);
    }

    @Override
    public String getCustomTargetField3() {
      return getStringValue(284, null);
    }

    @Override
    public String getCustomTargetField4() {
      return getStringValue(285, null);
    }

    @Override
    public String getCustomTargetField5() {
      return getStringValue(286, null);
    }

    @Override
    public String getRBCTargetState() {
      return getStringValue(36955, null);
    }

    @Override
    public String getTargetDestination() {
      return getStringValue(36969, null);
    }

    @Override
    public String getTargetStrategy() {
      return getStringValue(1640, null);
    }

    @Override
    public String getTargetParameters() {
      return getStringValue(1641, null);
    }

    @Override
    public TargetOption getTargetOption() {
      TargetOption targetOption = null;
      // Code 0 maps to OPEN and code 1 to CLOSE. Anything else, including an absent field, gives
      // null.
      int value = getIntValue(376, -1);
      if (value == 0) {
        targetOption = TargetOption.OPEN;
      } else if (value == 1) {
        targetOption = TargetOption.CLOSE;
      }
      return targetOption;
    }

    @Override
    public String getOptionExpire() {
      return null;
    }

    @Override
    public String getStrikePrice() {
      String strikePrice = null;
      OEField field = target.getOEField(379);
      // Only a double field yields a strike, formatted by the field's own display string.
      if (field instanceof OEFieldDouble) {
        OEFieldDouble strikePriceField = (OEFieldDouble) field;
        strikePrice = strikePriceField.getDisplayString();
      }
      return strikePrice;
    }

    @Override
    public String getUnderlier() {
      return getStringValue(388, null);
    }

    @Override
    public OEFieldCoverOrUnCover getUnderlierPos() {
      OEFieldCoverOrUnCover retField = null;
      // An existing typed field is returned as is. An untyped one is rebuilt from its int value, 1
      // as cover and 0 as uncover, and other values give null.
      OEField field = target.getOEField(395);
      if (field instanceof OEFieldCoverOrUnCover) {
        retField = (OEFieldCoverOrUnCover) field;
      } else if (field != null) {
        int value = getIntValue(395, -1);
        if (value == 1) { // cover
          retField = new OEFieldCoverOrUnCover(395, true);
        } else if (value == 0) { // uncover
          retField = new OEFieldCoverOrUnCover(395, false);
        }
      }
      return retField;
    }

    /**
     * Both helpers return the default only when the field is absent; a present field is converted
     * by the field itself.
     */
    private int getIntValue(int fieldID, int defaultValue) {
      int intValue = defaultValue;
      OEField field = target.getOEField(fieldID);
      if (field != null) {
        intValue = field.getDataAsInt();
      }
      return intValue;
    }

    private String getStringValue(int fieldID, String defaultValue) {
      String strValue = defaultValue;
      OEField field = target.getOEField(fieldID);
      if (field != null) {
        strValue = field.getDataAsString();
      }
      return strValue;
    }

    @Override
    public int getNumTargets() {
      // Read per target and summed by mergeNumTargets; an absent field counts as 0.
      return getIntValue(65505, 0);
    }

    @Override
    public int getNumBuys() {
      int numBuys = 0;
      // Returns 1 or 0, so summing over targets counts buy-side targets.
      int tradeType = target.getTradeType();
      switch (tradeType) {
        // buy and buy cover
        case 1:
        case 99:
          numBuys = 1;
          break;
      }
      return numBuys;
    }

    @Override
    public int getNumSells() {
      int numSells = 0;
      int tradeType = target.getTradeType();
      switch (tradeType) {
        // sell and sell short
        case 2:
        case 3:
          numSells = 1;
          break;
      }
      return numSells;
    }

    @Override
    public int getTgtLvsQty() {
      int leavesQty = 0;
      // Reads field 36872 through getLong, giving 0 when absent. getNetQty reads the same field,
      // and mergeNetQty applies the sign afterwards.
      OEFieldLong targetLeavesField = target.getLong(36872);
      if (targetLeavesField != null) {
        leavesQty = targetLeavesField.getInteger();
      }
      return leavesQty;
    }

    @Override
    public int getNetQty() {
      int leavesQty = 0;
      OEFieldLong targetLeavesField = target.getLong(36872);
      if (targetLeavesField != null) {
        leavesQty = targetLeavesField.getInteger();
      }
      return leavesQty;
    }


    @Override
    public int getCompQty() {
      int compQty = 0;
      // Field 36876, giving 0 when absent.
      OEFieldLong targetLeavesField = target.getLong(36876);
      if (targetLeavesField != null) {
        compQty = targetLeavesField.getInteger();
      }
      return compQty;
    }

    @Override
    public String getAssgnUser() {
      // Read without a default, so this may be null; mergeAssgnUser skips nulls.
      return target.getString(517);
    }

    @Override
    public String getTargetUrgencyWireValue() {
      return getStringValue(277, null);
    }

    @Override
    public String getTradeRationale()
    {
      return getStringValue(1666, null);
    }

    @Override
    public String getUserStrategy()
    {
      return getStringValue(1668, null);
    }

    @Override
    public String getReasonCode()
    {
      return getStringValue(1669, null);
    }

    @Override
    public String getManager()
    {
      return getStringValue(1667, null);
    }

    @Override
    public String getFund()
    {
      return getStringValue(1670, null);
    }

    @Override
    public String getPortfolioRef()
    {
      return getStringValue(1672, null);
    }

    @Override
    public String getSettleCcy() {
      return getStringValue(1216, null);
    }

    @Override
    public SettlementType getSettlementType() {
      // The default of -1 marks an absent field and yields null instead of a SettlementType.
      int settleTypeValue = getIntValue(1302, -1);
      if (settleTypeValue != -1) {
        return SettlementType.fromValue(settleTypeValue);
      }
      return null;
    }

    @Override
    public String getClearingBroker() {
      return getStringValue(826, null);
    }

    @Override
    public SubAccount getSubAccount() {
      SubAccount subAccount = null;
      String subAccountName =  target.getString(1327);
      // Null when field 1327 is absent; otherwise the name is resolved through OESubAccountsData.
      if (subAccountName != null) {
        subAccount = OESubAccountsData.getSubAccountByName(subAccountName);
      }

      return subAccount;
    }

    @Override
    public String getSubAccountDisplay() {
      return getStringValue(1829, null);
    }

    @Override
    public String getTPPComplianceParams() {

      return  getStringValue(1833, null);
    }
    @Override
    public String getTPPComplianceUuid() {

      return  getStringValue(1834, null);
    }
  }
}
