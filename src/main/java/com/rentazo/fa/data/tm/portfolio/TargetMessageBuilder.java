package com.rentazo.fa.data.tm.portfolio;

import com.google.common.base.Strings;
import com.google.common.eventbus.EventBus;
import com.rentazo.fa.data.FeatureData;
import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.FieldIDList;
import com.rentazo.fa.data.NumberAD;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.UserDataImpl;
import com.rentazo.fa.data.oc.OptionData;
import com.rentazo.fa.data.oe.ImmutableOrderMessage;
import com.rentazo.fa.data.oe.OEFieldCoverOrUnCover;
import com.rentazo.fa.data.oe.OEFieldDateTime;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldPortfolioId;
import com.rentazo.fa.data.oe.OEFieldPrice;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEFieldTerm;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OatsOrderTimeCapture;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.SettlementType;
import com.rentazo.fa.data.oe.SubAccount;
import com.rentazo.fa.data.oe.TradeType;
import com.rentazo.fa.data.oe.currencies.Currencies;
import com.rentazo.fa.data.oe.currencies.Currency;
import com.rentazo.fa.data.oe.target.TargetUtil;
import com.rentazo.fa.data.tm.calculator.field.currency.TMCurrencies;
import com.rentazo.fa.data.tm.options.TargetOption;
import com.rentazo.fa.data.tm.symbol.util.SubscribeSymbols;
import com.rentazo.fa.resources.FieldIDBundle;
import com.rentazo.fa.resources.oe.CurrencyBundle;
import com.rentazo.util.ExchangeCode;
import com.rentazo.util.StringOut;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Optional;

public class TargetMessageBuilder implements TargetMessage {
    public static final String FX_RATE_WARNING = "Warning: Create target dOE_PRICE_FX_RATE failed.";
    /**
     * FieldIDList.get(116) is the same id getExchangeRate reads from the symbol data, and it is
     * passed to TMCurrencies for the cross-currency rate.
     */
    private static final FieldID LAST_FIELD = FieldIDList.get(116);
    public static final EventBus SUBSCRIBE_ERROR_EVENT_BUS = new EventBus();
    private int account;
    private Currency currency;
    private int side;
    private int shares;
    private String hedge;
    private String notes;
    private String externalNotes;
    private String allowableTargetDestinationList;
    private boolean isOption;
    private Optional<Double> price;
    private String userName;
    private String shortLocate;
    private String portfolioName;
    private String clearingBroker;
    private String subAccount;
    private String subAccountDisplay;
    private OatsOrderTimeCapture oats;
    private String refID;
    private String callPut;

    private String userNameRef;
    private OptionData optionData;
    private String strategyRef;
    private int securityType;

    private String targetUrgency,    //Wire Value
            targetTradeRationale,
            targetReasonCode,
            targetUserStrategy,
            targetPortfolioRefId,
            targetManager,
            targetFund,
            tgtDest,
            tgtStrategy,
            tgtParameters,
            tppComplianceParams,
            tppComplianceUuid,
            customTargetField1,
            customTargetField2,
            customTargetField3,
            customTargetField4,
            customTargetField5,
            expire,
            rbc_target_state,
            brokerInstructions,
            strikePrice,
            underlier,
            expireMonth;

    private Date expireDate;
    private int numTargets;
    private int numBuys;
    private int numSells;
    private int numTgtLvsQty;
    private int numNetQty;
    private int numCompQty;
    private String assgnUser;
    private OEFieldCoverOrUnCover underlierPos;
    private String guid;
    private String settleCcy;
    private SettlementType settlementType;
    private TargetOption targetOption;
    private SymbolData symbolData;
    private String exchange;

    /**
     * Ctor with default value.
     */
    public TargetMessageBuilder() {
        // USD is the default currency until a provider replaces it.
        currency = Currencies.getCurrencyByID("usd_key");
        hedge = "";
        notes = "";
        externalNotes = "";
        allowableTargetDestinationList = "";
        isOption = false;
        // shortLocate alone defaults to null. build treats it the same as empty.
        shortLocate = null;
        portfolioName = "";
        clearingBroker = "";
        targetOption = null;
        settleCcy = "";
        settlementType = null;
        subAccount = "";
        subAccountDisplay = "";
        userName = "";
        refID = "";
        userNameRef = "";
        strategyRef = "";
        targetUrgency = "";
        targetTradeRationale = "";
        targetReasonCode = "";
        targetUserStrategy = "";
        targetPortfolioRefId = "";
        targetManager = "";
        targetFund = "";
        tgtDest = "";
        tgtStrategy = "";
        tgtParameters = "";
        tppComplianceParams = "";
        tppComplianceUuid = "";
        customTargetField1 = "";
        customTargetField2 = "";
        customTargetField3 = "";
        customTargetField4 = "";
        customTargetField5 = "";
        rbc_target_state = "";
        expire = "";
        expireDate = null;
        guid = "";
        brokerInstructions = "";
        exchange = "";
        underlier = "";
        expireMonth = "";
        strikePrice = "";
        underlierPos = null;
        symbolData = null;
    }
    /**
     * Ctor with {@link CreateTargetFieldProvider} to initialize the builder with given instance of {@link CreateTargetFieldProvider}.
     * The passed {@link CreateTargetFieldProvider} must not be null and valid.
     *
     * @param fieldSet A {@link CreateTargetFieldProvider} which contains the fields of the target.
     */
    public TargetMessageBuilder(final CreateTargetFieldProvider fieldSet) {
        // Defaults are set first, so every provider value guarded by a null check below keeps its
        // default when the provider returns null.
        this();
        symbolData = fieldSet.getSymbolData();
        account = fieldSet.getAccount();
        currency = fieldSet.getCurrency();
        side = fieldSet.getSide();
        userName = fieldSet.getUserName();
        price = fieldSet.getPrice();
        shares = fieldSet.getShares();
        exchange = fieldSet.getExchange();
        numTargets = fieldSet.getNumTargets();
        numBuys = fieldSet.getNumBuys();
        numSells = fieldSet.getNumSells();
        numTgtLvsQty = fieldSet.getTgtLvsQty();
        numNetQty = fieldSet.getNetQty();
        numCompQty = fieldSet.getCompQty();
        assgnUser = fieldSet.getAssgnUser();

        final String providerHedge = fieldSet.getHedgeSymbol();
        if (providerHedge != null) {
            hedge = providerHedge;
        }

        final String providerNotes = fieldSet.getTargetInfo();
        if (providerNotes != null) {
            notes = providerNotes;
        }

        final String targetApprovedListString = fieldSet.getTargetApprovedDestList();
        // An empty approved list is ignored as well as null, so the default "" stays.
        if (targetApprovedListString != null && !targetApprovedListString.isEmpty()) {
            allowableTargetDestinationList = targetApprovedListString;
        }

        final String externalNotes = fieldSet.getExternalNotes();
        if (externalNotes != null) {
            this.externalNotes = externalNotes;
        }

        final String shortLocate = fieldSet.getShortLocate();
        if (shortLocate != null) {
            this.shortLocate = shortLocate;
        }

        final OEFieldPortfolioId portfolioId = fieldSet.getPortfolioIdField();
        if (portfolioId != null && portfolioId.isValid()) {
            portfolioName = portfolioId.getString().toUpperCase();
        }

        final String settleCcyField = fieldSet.getSettleCcy();
        if (settleCcyField != null) {
            settleCcy = settleCcyField;
        }

        final SettlementType settleTypeField = fieldSet.getSettlementType();
        if (settleTypeField != null) {
            settlementType = settleTypeField;
        }

        final String clearingBrokerItem = fieldSet.getClearingBroker();
        // The provider's clearing broker is taken only when the feature is on. The
        // clearingBroker() setter applies no such check.
        if (clearingBrokerItem != null && FeatureData.useClearingBroker()) {
            clearingBroker = clearingBrokerItem;
        }

        final SubAccount subAccountField = fieldSet.getSubAccount();
        if (subAccountField != null) {
            subAccount = subAccountField.getName();
            // The display name is read only when a sub-account exists. build also writes tag 1829
            // only together with tag 1327.
            subAccountDisplay = fieldSet.getSubAccountDisplay();
        }

        // The values from here on are copied without null checks. build treats null and empty
        // alike for these fields, except the null check on targetOption and the non-null
        // requirement on callPut when optionData is set.
        refID = fieldSet.getRefIDText();
        userNameRef = fieldSet.getUserNameRefText();
        strategyRef = fieldSet.getStrategyRefText();
        optionData = fieldSet.getOptionData();
        callPut = fieldSet.getCallPut();
        targetOption = fieldSet.getTargetOption();
        securityType = fieldSet.getSecurityType();
        targetUrgency = fieldSet.getTargetUrgencyWireValue();
        targetTradeRationale = fieldSet.getTradeRationale();
        targetReasonCode = fieldSet.getReasonCode();
        targetUserStrategy = fieldSet.getUserStrategy();
        targetPortfolioRefId = fieldSet.getPortfolioRef();
        targetManager = fieldSet.getManager();
        targetFund = fieldSet.getFund();
        tgtDest = fieldSet.getTargetDestination();
        tgtStrategy = fieldSet.getTargetStrategy();
        tgtParameters = fieldSet.getTargetParameters();
        tppComplianceParams = fieldSet.getTPPComplianceParams();
        tppComplianceUuid = fieldSet.getTPPComplianceUuid();
        customTargetField1 = fieldSet.getCustomTargetField1();
        customTargetField2 = fieldSet.getCustomTargetField2();
        customTargetField3 = fieldSet.getCustomTargetField3();
        customTargetField4 = fieldSet.getCustomTargetField4();
        customTargetField5 = fieldSet.getCustomTargetField5();
        expire = fieldSet.getExpireText();
        expireDate =fieldSet.getExpireDate();
        rbc_target_state = fieldSet.getRBCTargetState();
        brokerInstructions = fieldSet.getBrokerInstructions();
        strikePrice = fieldSet.getStrikePrice();
        underlier = fieldSet.getUnderlier();
        expireMonth = fieldSet.getOptionExpire();
        underlierPos = fieldSet.getUnderlierPos();
    }

    /**
     * Sets the account.
     *
     * @param account An integer value representing the account.
     * @return {@code this}.
     */
    public TargetMessageBuilder account(final int account) {
        this.account = account;
        return this;
    }

    /**
     * Sets the price.
     *
     * @param price A {@link double} value representing price to set.
     * @return {@code this}.
     */
    public TargetMessageBuilder price(final double price) {
        // Always stores a present value, so a later build writes tag 61.
        this.price = Optional.of(price);
        return this;
    }

    /**
     * Sets the number of shares to the message.
     *
     * @param shares A {@link int} value representing the number of shares to set.
     * @return {@code this}.
     */
    public TargetMessageBuilder shares(final int shares) {
        this.shares = shares;
        return this;
    }

    /**
     * Sets the hedge selected by user.
     *
     * @param hedge A {@link String} value representing the hedge to set.
     * @return {@code this}.
     */
    public TargetMessageBuilder hedge(final String hedge) {
        this.hedge = hedge;
        return this;
    }

    /**
     * Sets the notes entered by user.
     *
     * @param notes A {@link String} value representing the notes.
     * @return {@code this}.
     */
    public TargetMessageBuilder notes(final String notes) {
        this.notes = notes;
        return this;
    }

    /**
     * Sets the list destinations to which user allows to send the target.
     *
     * @param allowableTargetDestinationList A {@link String} represents the list destinations to which user allows to send the target.
     * @return {@code this}.
     */
    public TargetMessageBuilder allowableTargetDestinationList(final String allowableTargetDestinationList) {
        this.allowableTargetDestinationList = allowableTargetDestinationList;
        return this;
    }

    /**
     * Sets the external notes entered by user.
     *
     * @param externalNotes A {@link String} representing the external notes.
     * @return {@code this}.
     */
    public TargetMessageBuilder externalNotes(final String externalNotes) {
        this.externalNotes = externalNotes;
        return this;
    }

    /**
     * Sets the clearing broker selected by user.
     *
     * @param clearingBroker A {@link String} representing the clearing broker.
     * @return {@code this}.
     */
    public TargetMessageBuilder clearingBroker(final String clearingBroker) {
        this.clearingBroker = clearingBroker;
        return this;
    }

    /**
     * Sets the sub-account selected by user.
     *
     * @param subAccount A {@link String} representing the sub-account.
     * @return {@code this}.
     */
    public TargetMessageBuilder subAccount(final String subAccount) {
        this.subAccount = subAccount;
        return this;
    }

    /**
     * Sets the sub-account display name selected by user.
     *
     * @param subAccountDisplay A {@link String} representing the sub-account display name.
     * @return {@code this}.
     */
    public TargetMessageBuilder subAccountDisplay(final String subAccountDisplay) {
        this.subAccountDisplay = subAccountDisplay;
        return this;
    }

    /**
     * Sets the target open closing if it is an option.
     *
     * @param targetOption A {@link TargetOption} representing the target option.
     * @return {@code this}
     */
    public TargetMessageBuilder targetOption(final TargetOption targetOption) {
        this.targetOption = targetOption;
        return this;
    }

    /**
     * Sets the {@link OEFieldPortfolioId}.
     *
     * @param portfolioId A {@link OEFieldPortfolioId} represents the portfolio id to set.
     * @return {@code this}
     */
    public TargetMessageBuilder portfolioName(final OEFieldPortfolioId portfolioId) {
        // An invalid or null id clears any earlier name. The String overload below never clears
        // it.
        if (portfolioId != null && portfolioId.isValid()) {
            portfolioName = portfolioId.getString().toUpperCase();
        } else {
            // clear out any portfolio name saved earlier
            portfolioName = "";
        }
        return this;
    }

    /**
     * Sets the portfolio Name.
     * NOTE: unless the given name is null or empty, this overrides the value set by {@link TargetMessageBuilder#portfolioName(OEFieldPortfolioId)}.
     *
     * @param portfolioName A {@link String} value represents the portfolio name.
     * @return {@code this}
     */
    public TargetMessageBuilder portfolioName(final String portfolioName) {
        // A null or empty name leaves the current name unchanged. A non-empty name is stored
        // upper-cased, like the id overload.
        if (portfolioName != null && !portfolioName.isEmpty()) {
            this.portfolioName = portfolioName.toUpperCase();
        }
        return this;
    }

    /**
     * Sets the short locate.
     *
     * @param shortLocate A {@link String} value representing the short locate.
     * @return {@code this}.
     */
    public TargetMessageBuilder shortLocate(final String shortLocate) {
        this.shortLocate = shortLocate;
        return this;
    }

    /**
     * Sets the OATS order time capture.
     *
     * @param oats A {@link OatsOrderTimeCapture} value representing the order time capture.
     * @return {@code this}.
     */
    public TargetMessageBuilder oats(final OatsOrderTimeCapture oats) {
        this.oats = oats;
        return this;
    }

    /**
     * Sets flag indicating the instrument itself is an option.
     *
     * @param isOption A {@link boolean} value representing whether the instrument is an option.
     * @return {@code this}.
     */
    public TargetMessageBuilder setIsOption(final boolean isOption) {
        this.isOption = isOption;
        return this;
    }

    /**
     * Sets the name of user who creates the target.
     *
     * @param userName A {@link String} value representing the name of user.
     * @return {@code this}.
     */
    public TargetMessageBuilder userName(final String userName) {
        this.userName = userName;
        return this;
    }

    /**
     * Sets the destination to send target.
     *
     * @param destination A {@link String} value represents the target routing destination.
     * @return {@code this}
     */
    public TargetMessageBuilder targetDestination(final String destination) {
        tgtDest = destination;
        return this;
    }

    /**
     * Sets the algorithm strategy ID to send the target.
     *
     * @param strategy A {@link String} value represents the algorithm strategy.
     * @return {@code this}.
     */
    public TargetMessageBuilder targetStrategy(final String strategy) {
        tgtStrategy = strategy;
        return this;
    }

    /**
     * Sets the additional strategy parameters to send the target.
     *
     * @param parms A {@link String} value represents the additional strategy parameters.
     * @return {@code this}.
     */
    public TargetMessageBuilder targetParameters(final String parms) {
        tgtParameters = parms;
        return this;
    }

    /**
     * Sets the broker instructions to send the target.
     *
     * @param brokerInstructions A {@link String} value representing the broker instructions.
     * @return {@code this}.
     */
    public TargetMessageBuilder targetBrokerInstructions(final String brokerInstructions) {
        this.brokerInstructions = brokerInstructions;
        return this;
    }


    /**
     * Sets the TPP compliance parameters to send the target.
     *
     * @param complianceParams A {@link String} value represents the TPP compliance parameters.
     * @return {@code this}.
     */
    public TargetMessageBuilder tppComplianceParams(final String complianceParams) {
        tppComplianceParams = complianceParams;
        return this;
    }

    /**
     * Sets the TPP Compliance UUID to send the target.
     *
     * @param complianceUuid A {@link String} value represents the TPP compliance UUID.
     * @return {@code this}.
     */
    public TargetMessageBuilder tppComplianceUuid(final String complianceUuid) {
        tppComplianceUuid = complianceUuid;
        return this;
    }

    /**
     * Sets the settlement currency.
     *
     * @param settleCcy The {@link String} value of settlement currency.
     * @return {@code this}.
     */
    public TargetMessageBuilder settleCcy(final String settleCcy) {
        this.settleCcy = settleCcy;
        return this;
    }

    /**
     * Sets the settlement date type for the trade.
     *
     * @param settlementType A {@link SettlementType} value representing the settlement date type for the trade.
     * @return {@code this}.
     */
    public TargetMessageBuilder settlementType(final SettlementType settlementType) {
        this.settlementType = settlementType;
        return this;
    }

    /**
     * Sets the side.
     *
     * @param tradeType A {@link TradeType} value representing the side to set.
     * @return {@code this}.
     */
    public TargetMessageBuilder side(final TradeType tradeType) {
        // tradeType must be non-null.
        this.side = tradeType.getValue();
        return this;
    }

    /**
     * Sets the Symbol data of the target.
     *
     * @param symbolData A {@link SymbolData} value represents the Symbol data of the target.
     * @return {@code this}
     */
    public TargetMessageBuilder symbolData(final SymbolData symbolData) {
        this.symbolData = symbolData;
        return this;
    }

    /**
     * Sets the guid of the target message.
     *
     * @param guid A {@link String} value represents the guid.
     * @return {@code this}.
     */
    public TargetMessageBuilder guid(final String guid) {
        this.guid = guid;
        return this;
    }

    /**
     * Builds the {@link OrderMessage} with fields specified and default value for fields not specified.
     *
     * @return the created {@link OrderMessage}.
     */
    public OrderMessage build() {
        final ImmutableOrderMessage.Builder orderMessageBuilder = ImmutableOrderMessage.builder();
        orderMessageBuilder.setType(36897, 0);

        // The constructor defaults exchange to "", so tag 29 is added only when a provider or
        // caller supplies a non-empty exchange.
        if (!Strings.isNullOrEmpty(exchange)) {
            final int code = ExchangeCode.getExchangeCode(exchange);
            orderMessageBuilder.addField(new OEFieldLong(29, code));
        }

        orderMessageBuilder.setInteger(26, side);
        orderMessageBuilder.setInteger(60, account);
        // price is null until price() is called or a provider supplies it. In either case, when it
        // is null or empty, tag 61 is omitted.
        if (price != null && price.isPresent()) {
            orderMessageBuilder.setDouble(61, price.get());
        }
        orderMessageBuilder.setInteger(22, shares);
        orderMessageBuilder.setString(709, hedge);
        orderMessageBuilder.setString(45, notes);
        orderMessageBuilder.setString(1790, allowableTargetDestinationList);

        // Append the fields from symbol data, including the security type.
        applySymbolOEFields(orderMessageBuilder);

        // nullToEmpty keeps the equalsIgnoreCase below from seeing null when the bundle has no USD
        // name.
        final String usdCurrencyName = Strings.nullToEmpty(CurrencyBundle.getCurrencyName("usd_key"));
        String currencyName = usdCurrencyName;

        if (currency != null) {
            final String currencyString = CurrencyBundle.getCurrencyName(currency.getID());

            // A currency with no bundle name falls back to the USD name. It then counts as USD and
            // skips the exchange-rate lookup.
            if (!Strings.isNullOrEmpty(currencyString)) {
                currencyName = currencyString;
            }
        }
        orderMessageBuilder.replaceField(new OEFieldString(348, currencyName));

        // The exchange-rate lookup runs only when the resolved currency name differs from the USD
        // name, ignoring case. If the bundle has no USD name, usdCurrencyName is "", and only a
        // currency that also resolves to no name skips the lookup.
        if (!currencyName.equalsIgnoreCase(usdCurrencyName)) {
            try {
                final double rate = getExchangeRate(symbolData);

                // A zero rate adds neither tag 514 nor tag 515; it is only logged. Tags 514 and
                // 515 are always added together.
                if (rate != 0.0) {
                    orderMessageBuilder.addField(new OEFieldDouble(514, rate));
                    orderMessageBuilder.addField(new OEFieldLong(515, 77));
                } else {
                    final String symbolCurrency = getSymbolCurrency(symbolData);
                    final String systemCurrency = OEFieldPrice.getSystemCurrency();
                    StringOut.format("%s Returned exchange rate is zero(0).  symbolCurrency=%s, systemCurrency=%s, isBloomberg=%b%n",
                            FX_RATE_WARNING, symbolCurrency, systemCurrency, UserDataImpl.isBloombergConnected());
                }
            } catch (final Exception e) {
                StringOut.println(FX_RATE_WARNING + " Caused by exception=" + Strings.nullToEmpty(e.getMessage()));
            }
        }

        orderMessageBuilder.setInteger(65505, numTargets);
        orderMessageBuilder.setInteger(65494, numBuys);
        orderMessageBuilder.setInteger(65497, numSells);
        orderMessageBuilder.setInteger(36872, numTgtLvsQty);
        orderMessageBuilder.setInteger(65260, numNetQty);
        orderMessageBuilder.setInteger(36876, numCompQty);
        orderMessageBuilder.setString(517, assgnUser);
        // Tag 245 was already written by applySymbolOEFields from the symbol data. A provider's
        // securityType then replaces it; the no-argument builder leaves securityType 0 and keeps
        // the symbol-derived value. The external-notes tag choice below uses this field, not the
        // symbol-derived value.
        if (symbolData == null || securityType != 0) {
            orderMessageBuilder.setInteger(245, securityType);
        }

        // Security types 2 and 3 carry the external notes in tag 1321, all others in tag 1320.
        if (securityType == 2 || securityType == 3) {
            orderMessageBuilder.setString(1321, externalNotes);
        } else {
            orderMessageBuilder.setString(1320, externalNotes);
        }

        /*
         * If userName is null or empty then use the name of the user logged into the current session.
         */
        if (Strings.isNullOrEmpty(userName)) {
            // This writes the logon name back into the builder field. Once a build has filled it,
            // later builds reuse that name, even if the logon user has changed.
            userName = TargetUtil.getLogonUserName();
        }
        orderMessageBuilder.setString(9, userName);

        if (targetOption != null) {
            orderMessageBuilder.setString(36944, targetOption.getText());
        }

        if (!Strings.isNullOrEmpty(shortLocate)) {
            orderMessageBuilder.setString(384, shortLocate);
        }

        if (!Strings.isNullOrEmpty(portfolioName)) {
            orderMessageBuilder.setString(717, portfolioName);
        }

        if (!Strings.isNullOrEmpty(clearingBroker)) {
            orderMessageBuilder.setString(826, clearingBroker);
        }

        if (!Strings.isNullOrEmpty(subAccount)) {
            orderMessageBuilder.setString(1327, subAccount);
            if (!Strings.isNullOrEmpty(subAccountDisplay)) {
                orderMessageBuilder.setString(1829, subAccountDisplay);
            }
        }
        if (!Strings.isNullOrEmpty(refID)) {
            orderMessageBuilder.setString(104, refID);
            // with the feature enabled the external id also goes in tag 1006 and replaces the strategy reference
            if (UserData.isFeatureEnabled(68)) {
                orderMessageBuilder.setString(1006, refID);
                // Clearing strategyRef here changes what build writes later. The tag 1006 block
                // further down sees an empty value and skips, so tag 1006 keeps refID. The field
                // stays null on the builder, so every later build or getOrderMessage call also
                // omits the strategy reference.
                strategyRef = null;
            }
        }
        if (!Strings.isNullOrEmpty(settleCcy)) {
            orderMessageBuilder.setString(1216, settleCcy);
        }
        if (settlementType != null) {
            orderMessageBuilder.setInteger(1302, settlementType.getValue());
        }

        if(!Strings.isNullOrEmpty(expire)) {
            orderMessageBuilder.addField(new OEFieldTerm(expire));
            // only a GTD term carries an expire date
            if (expireDate != null && expire.equals("GTD")) {
                orderMessageBuilder.addField(new OEFieldDateTime(111, expireDate));
            }
        }
        if (optionData != null) {
            if(!Strings.isNullOrEmpty(underlier)) {
                orderMessageBuilder.addField(new OEFieldString(388, underlier));
            }

            if(!Strings.isNullOrEmpty(strikePrice)) {
                OEFieldDouble strikePriceField = null;
                try {
                    final Number strikePriceNumber = FieldIDBundle.universalNumberFormat.constructNumberFormat().parse(strikePrice);
                    final double strikePriceDouble = strikePriceNumber.doubleValue();
                    strikePriceField = new OEFieldDouble(379, strikePriceDouble);
                } catch (ParseException pe) {
                    pe.printStackTrace();
                    // The Double.valueOf fallback runs only when the first parse throws
                    // ParseException. If both parses fail, tag 379 is left out and only stack
                    // traces are printed.
                    try { // Fall back when the strike price can't be parsed with FieldIDBundle.universalNumberFormat
                        final double strikePriceDouble = Double.valueOf(strikePrice);
                        strikePriceField = new OEFieldDouble(379, strikePriceDouble);
                    } catch (NumberFormatException nfe) {
                        nfe.printStackTrace();
                    }
                }

                if (strikePriceField != null) {
                    orderMessageBuilder.addField(strikePriceField);
                }
            }

            applyOptionData(orderMessageBuilder);

            int optionOpenClose = 0;
            if (targetOption != null) {
                // Only "open", ignoring case, maps to 0; any other text maps to 1. With no
                // targetOption, the value stays 0.
                optionOpenClose = targetOption.getText().equalsIgnoreCase("open") ? 0 : 1;
            }

            // callPut must be non-null whenever optionData is set, or this line throws
            // NullPointerException. Only "call", ignoring case, maps to 1; any other text maps to
            // 0.
            final int optionCallPut = callPut.equalsIgnoreCase("call") ? 1 : 0;

            orderMessageBuilder.setInteger(376, optionOpenClose);
            orderMessageBuilder.setInteger(378, optionCallPut);
            orderMessageBuilder.addField(underlierPos);
        }
        if (!Strings.isNullOrEmpty(userNameRef)) {
            orderMessageBuilder.setString(891, userNameRef);
        }
        //Set Broker Instructions
        if (!Strings.isNullOrEmpty(brokerInstructions)) {
            // For security types 2 and 3, tag 1321 was already set to the external notes above.
            // This call runs after that one, so both values target the same tag and the broker
            // instructions are applied last.
            orderMessageBuilder.setString(1321, brokerInstructions);
        }
        if (!Strings.isNullOrEmpty(strategyRef)) {
            orderMessageBuilder.setString(1006, strategyRef);
        }

        if(!Strings.isNullOrEmpty(targetUrgency)) {
            orderMessageBuilder.setString(277, targetUrgency);
        }

        if(!Strings.isNullOrEmpty(targetTradeRationale)) {
            orderMessageBuilder.setString(1666, targetTradeRationale);
        }

        if(!Strings.isNullOrEmpty(targetReasonCode)) {
            orderMessageBuilder.setString(1669, targetReasonCode);
        }

        if(!Strings.isNullOrEmpty(targetUserStrategy)) {
            orderMessageBuilder.setString(1668, targetUserStrategy);
        }

        if(!Strings.isNullOrEmpty(targetPortfolioRefId)) {
            orderMessageBuilder.setString(1672, targetPortfolioRefId);
        }

        if(!Strings.isNullOrEmpty(targetManager)) {
            orderMessageBuilder.setString(1667, targetManager);
        }

        if(!Strings.isNullOrEmpty(targetFund)) {
            orderMessageBuilder.setString(1670, targetFund);
        }

        //Set Target Destination
        if(!Strings.isNullOrEmpty(tgtDest)) {
            orderMessageBuilder.setString(36969, tgtDest);
        }

        //Set Target Strategy
        if(!Strings.isNullOrEmpty(tgtStrategy)) {
            orderMessageBuilder.setString(1640, tgtStrategy);
        }

        //Set Target Parms
        if(!Strings.isNullOrEmpty(tgtParameters)) {
            orderMessageBuilder.setString(1641, tgtParameters);
        }

        //Set TPP Compliance Params
        if(!Strings.isNullOrEmpty(tppComplianceParams)) {
            orderMessageBuilder.setString(1833, tppComplianceParams);
        }

        //Set TPP Compliance UUID
        if(!Strings.isNullOrEmpty(tppComplianceUuid)) {
            orderMessageBuilder.setString(1834, tppComplianceUuid);
        }

        //Set Custom Target Field1
        if(!Strings.isNullOrEmpty(customTargetField1)) {
            orderMessageBuilder.setString(280, customTargetField1);
        }

        //Set Custom Target Field2
        if(!Strings.isNullOrEmpty(customTargetField2)) {
            orderMessageBuilder.setString(283, customTargetField2);
        }

        //Set Custom Target Field3
        if(!Strings.isNullOrEmpty(customTargetField3)) {
            orderMessageBuilder.setString(284, customTargetField3);
        }

        //Set Custom Target Field4
        if(!Strings.isNullOrEmpty(customTargetField4)) {
            orderMessageBuilder.setString(285, customTargetField4);
        }

        //Set Custom Target Field5
        if(!Strings.isNullOrEmpty(customTargetField5)) {
            orderMessageBuilder.setString(286, customTargetField5);
        }

        if(!Strings.isNullOrEmpty(rbc_target_state)) {
            orderMessageBuilder.setString(36955, rbc_target_state);
        }

        // The server time is sent as a decimal string of the long value, not as a date field.
        final long serverTime = OEServerConnection.getOEServerDateTimeBestGuess();
        orderMessageBuilder.setString(269, Long.toString(serverTime));

        // OATS order time capture fields
        if (oats != null) {
            orderMessageBuilder.addFields(oats.getOatsFields());
        }

        // Note that we are not setting the guid on every target create. So the default value is just empty string.
        if (!Strings.isNullOrEmpty(guid)) {
            orderMessageBuilder.setString(686, guid);
        }

        return orderMessageBuilder.build();
    }

    /**
     * Creates a {@link Date} from a given date string. The date string should follow one of the following date formats.
     * {@link SimpleDateFormat#SimpleDateFormat(String)}.
     *
     * @param dateString A {@link String} value representing the date in string format to create date.
     * @return A {@link Date} object with the value represented by the string.
     */
    private Date createExpMonthDateFrom(final String dateString) {
        // Date formats tried in order.
        final String[] allowedFormats = {
                "ddMMMyy",      // 29DEC13
                "dd-MMM-yy",    // 29-DEC-13
                "ddMMMyyyy",    // 29DEC2013
                "yyyyMMdd",     // 20131229
                "MM/dd/yy",     // 12/29/13
                "MM/dd/yyyy",   // 12/29/2013
        };

        Date date = null;

        // Formats are tried in array order and the first that parses wins. SimpleDateFormat is
        // lenient by default and parse(String) accepts a matching prefix, so an earlier format can
        // take a string meant for a later one.
        for (final String format : allowedFormats) {
            final SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);

            try {
                date = simpleDateFormat.parse(dateString);
            } catch (final ParseException ignored) {}

            if (date != null) {
                return date;
            }
        }

        // Returns null when no format parses. The caller then writes none of tags 836, 377 or 830.
        return null;
    }


    /**
     * Applies the expire month field from {@link OptionData} to given message builder.
     *
     * @param orderMessageBuilder An {@link ImmutableOrderMessage.Builder} provides the builder of {@link OrderMessage} that this method applies the option data to.
     */
    private void applyOptionData(final ImmutableOrderMessage.Builder orderMessageBuilder) {
        if (optionData == null) {
            return;
        }

        String expireDate = "";      // 'day' of the 'expire month' in 'OE Format' (e.g. 20161001)
        String expireMMMYY = "";     // expire month in 'MMMYY' format (e.g. DEC15)
        String expireDD = "";        // expire month 'day of month' (e.g. 01)

        // A complete OptionData takes precedence over the expireMonth text. The text is parsed
        // only when the data is incomplete.
        if (optionData.isComplete()) {
            // then use the option data's expire month
            expireDate = optionData.getExpireDayOEString();
            expireMMMYY = optionData.getExpireMonthOEString();
            // substring(6) expects the 8-character yyyyMMdd string, for example "20161001" gives
            // "01", which is written to tag 830 as 1. A string shorter than 6 characters throws
            // StringIndexOutOfBoundsException.
            expireDD = expireDate.substring(6);
        } else {
            // use the expire month text instead
            final String expireString = expireMonth;

            if (expireString != null && !expireString.isEmpty()) {
                final Date expDate = createExpMonthDateFrom(expireString);

                if (expDate != null) {
                    final GregorianCalendar calendar = new GregorianCalendar();
                    calendar.setTime(expDate);

                    expireDate = OptionData.getExpireDayOEString(calendar);        // 'day' of the expire month in 'OE Format' (e.g. 20161001)
                    expireMMMYY = OptionData.getExpireMonthOEString(calendar);     // expire month in 'MMMYY' format (e.g. DEC15)
                    expireDD = expireDate.substring(6);                          // expire month 'day of month' (e.g. 01)
                }
            }
        }

        // Each of the three tags is written only when its value is non-empty, so a failed parse
        // adds none of them.
        if (expireDate != null && !expireDate.isEmpty()) {
            orderMessageBuilder.setString(836, expireDate);
        }

        if (expireMMMYY != null && !expireMMMYY.isEmpty()) {
            orderMessageBuilder.setString(377, expireMMMYY);
        }

        if (expireDD != null && !expireDD.isEmpty()) {
            // expireDD must be all digits here; otherwise Integer.parseInt throws
            // NumberFormatException out of build.
            orderMessageBuilder.setInteger(830, Integer.parseInt(expireDD));
        }
    }


    /**
     * Adds the OE fields which are converted from the symbol data.
     *
     * @param orderMessageBuilder A {@link ImmutableOrderMessage.Builder} to apply.
     */
    private void applySymbolOEFields(final ImmutableOrderMessage.Builder orderMessageBuilder) {
        // With no symbol data, no symbol fields and no tag 245 are added here, and build carries
        // on. The exchange-rate lookup later then fails on the null symbol data, and build's catch
        // block only logs it.
        if (symbolData == null) {
            StringOut.println("In 'CreateTargetMessage#applySymbolOEFields'. Unable to apply symbol OEFields because 'this.symbolData' is null.");
            return;
        }

        final SubscribeSymbols.SymbolOEFields symbolOEFields = SubscribeSymbols.SymbolOEFields.from(symbolData);
        orderMessageBuilder.addFields(symbolOEFields.getOEFields());
        int securityType = 2;
        int symbolSecurityType = symbolOEFields.getSecurityType().or(3);
        // Worked cases: if isOption is false, the symbol's type is used, or 3 when the symbol
        // reports none. If isOption is true and the symbol reports 4, the result is 4. If isOption
        // is true and the symbol reports 3 or nothing, the result stays 2.
        if (!isOption || symbolSecurityType == 4) {
            securityType = symbolSecurityType;  // an option keeps type 2 unless the symbol reports type 4
        }
        // replaceField is used, so any tag 245 among the symbol fields added just above gives way
        // to the computed value.
        orderMessageBuilder.replaceField(new OEFieldLong(245, securityType));
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public OrderMessage getOrderMessage() {
        // Each call builds a new message from the current builder state, including any userName or
        // strategyRef changes made by earlier builds.
        return build();
    }


    /**
     * Send target to server.
     */
    @Override
    public void sendToService() {
        // Builds a fresh message for every send.
        OEServerConnection.sendMessage(getOrderMessage(), 1022);
    }


    /**
     * Returns the symbol currency.
     *
     * @param symbolData the symbol's {@link SymbolData}.
     * @return a String containing the symbol's currency.
     * @throws Exception if the currency is unavailable.
     */
    private static String getSymbolCurrency(final SymbolData symbolData) throws Exception {
        // NoSuchFieldException is thrown when attribute 258 is missing. Inside build it is caught
        // and logged.
        final SymbolAttributeData sad = symbolData.getAttribute(258);

        if (sad == null) {
            throw new NoSuchFieldException("Unable to locate 'currency' from symbol data: 258");
        }

        return sad.getFormattedString();
    }

    /**
     * Returns the exchange rate of the symbol attribute.
     *
     * @param symbolData the symbol's {@link SymbolData}.
     * @return the exchange rate of the symbol attribute.
     * @throws Exception the currency is unavailable.
     */
    private static double getExchangeRate(final SymbolData symbolData) throws Exception {
        // This cast throws ClassCastException when attribute 116 is not a NumberAD. Like
        // NoSuchFieldException, it propagates to build's catch block.
        final NumberAD lastAD = (NumberAD) symbolData.getAttribute(116);

        if (lastAD == null) {
            throw new NoSuchFieldException("Unable to locate 'last' from symbol data: 116");
        }

        // When currency conversion is off, the neutral rate 1 is returned.
        if (!OEFieldPrice.doConvertCurrency()) {
            return 1d;
        }

        final String symbolCurrency = getSymbolCurrency(symbolData);
        final String systemCurrency = OEFieldPrice.getSystemCurrency();

        // The comparison is case-sensitive. A match returns the neutral rate 1; only differing
        // currencies go through TMCurrencies with LAST_FIELD.
        if (symbolCurrency.equals(systemCurrency)) {
            return 1d;
        }

        return TMCurrencies.getExchangeRate(symbolCurrency, systemCurrency, LAST_FIELD);
    }

    /**
     * Same defaults as the no-argument constructor.
     */
    public static TargetMessageBuilder builder() {
        return new TargetMessageBuilder();
    }
}
