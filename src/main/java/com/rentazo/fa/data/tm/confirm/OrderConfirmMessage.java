/*
 * Collects the order-entry fields needed to send a pending order (as a modify) or a target (as a
 * new order) into one sorted multimap keyed by field ID, then turns that set into an outgoing
 * OEMessage. A constructor picks the calculator provider, the user's edited node values and the
 * symbol, then runs cacheFields. Its setters read the provider, the edits, user settings and
 * server lookups in a fixed order, because later steps read fields that earlier ones added.
 * Callers can adjust the set afterwards through addField, replaceField, addMiscObject and the
 * strategy setters. createOEMessage copies the collected fields and adds the order ID,
 * destination, option or futures data, action and algo strategy parameters.
 */
package com.rentazo.fa.data.tm.confirm;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Multimaps;
import com.google.common.collect.SortedSetMultimap;
import com.google.common.collect.TreeMultimap;
import com.rentazo.fa.data.IDSource;
import com.rentazo.fa.data.IDSources;
import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.SymbolDataUtil;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.algoGenetics.AGModel;
import com.rentazo.fa.data.oc.OptionData;
import com.rentazo.fa.data.oc.OptionDataAD;
import com.rentazo.fa.data.oe.CustomDestination;
import com.rentazo.fa.data.oe.CustomDestinationUtils;
import com.rentazo.fa.data.oe.DataOEMessageFactory;
import com.rentazo.fa.data.oe.DependentOrderManager;
import com.rentazo.fa.data.oe.FuturesSpreadUtil;
import com.rentazo.fa.data.oe.OEAccountCollection;
import com.rentazo.fa.data.oe.OEDestinationNameMap;
import com.rentazo.fa.data.oe.OEDestinations;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldAccountType;
import com.rentazo.fa.data.oe.OEFieldAction;
import com.rentazo.fa.data.oe.OEFieldBoolean;
import com.rentazo.fa.data.oe.OEFieldDateTime;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldIDs;
import com.rentazo.fa.data.oe.OEFieldInstrumentType;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldOrderID;
import com.rentazo.fa.data.oe.OEFieldOrderType;
import com.rentazo.fa.data.oe.OEFieldPrice;
import com.rentazo.fa.data.oe.OEFieldRestrictions;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEFieldTerm;
import com.rentazo.fa.data.oe.OEFieldTradeType;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEMessageDecorator;
import com.rentazo.fa.data.oe.OEMessageInfo;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.PriceCodes;
import com.rentazo.fa.data.oe.algo.AlgoDestination;
import com.rentazo.fa.data.oe.algo.AlgoStrategy;
import com.rentazo.fa.data.oe.algo.AlgoStrategyList;
import com.rentazo.fa.data.oe.algo.AlgoStrategyUtil;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.plugin.NeoPluginDescription;
import com.rentazo.fa.data.plugin.action.SingleOrderActionCalculator;
import com.rentazo.fa.data.tm.calculator.field.ExpireCalculator;
import com.rentazo.fa.data.tm.calculator.provider.AbstractCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProviders;
import com.rentazo.fa.data.tm.calculator.provider.OrderCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.provider.TargetCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.field.TMFields;
import com.rentazo.fa.data.tm.misc.ExpireUtil;
import com.rentazo.fa.data.tm.symbol.SymbolGroup;
import com.rentazo.fa.data.tm.treetable.TreeTableNode;
import com.rentazo.fa.data.tm.treetable.TreeTableNodes;
import com.rentazo.util.CustomDefaultsUtil;
import com.rentazo.util.OEUtil;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.SortedSet;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

/**
 * Wrapper object that caches the fields required for sending a pending order or target.
 */
public class OrderConfirmMessage {

    /**
     * Read once at class load by Boolean.getBoolean from the blankCurrency system property, so it
     * is true only when that property is the string true, ignoring case. getSecurityID uses it to
     * decide how strictly a symbol must resolve before its alternate ID is used.
     */
    static boolean ALLOW_BLANK_CURRENCY = Boolean.getBoolean("blankCurrency");

    /**
     * Each TMField below is looked up once when the class loads and serves as a key into
     * editedValues, the user's edits captured from the node.
     */
    private static final TMField ORDER_QUANTITY_FIELD_ID = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-65491");

    private static final TMField DESTINATION_FIELD_ID = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-42");

    private static final TMField USER_DEST_FIELD_ID = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-888");

    private static final TMField BROKER_STRATEGY_FIELD_ID = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-106");

    private static final TMField BROKER_INSTRUCTIONS_FIELD_ID = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-1321");

    private static final TMField SHORT_LOCATE = TMFields.getFieldByIntegerKey(384);

    private static final TMField ORDER_TYPE = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-65464");

    private static final String BROKER_STRATEGY_STRING_NONE = "None";

    /**
     * The fields to send, grouped by field ID. Each ID maps to a sorted set, so several fields can
     * share an ID and getField returns the lowest one by OEField ordering. The Guava synchronized
     * wrapper guards single calls, while the collections returned by getFields, getFieldList and
     * getKeys are live views.
     */
    private final SortedSetMultimap<Integer, OEField> requiredOEFields = Multimaps.synchronizedSortedSetMultimap(TreeMultimap.create());

    /**
     * Extra values set through addMiscObject and keyed by field ID; getFieldString consults them
     * for Date values and for custom-field strings.
     */
    private final Map<Integer, Object> miscObjects = new ConcurrentHashMap<Integer, Object>();

    private final boolean isModify;

    /**
     * The provider's order message, with field 106 set to None when it was absent. getField falls
     * back to it on a miss, and createOEMessage reads put/call, option and modify fields from it.
     */
    private final OrderMessage delegateMessage;

    private final SymbolData symbolData;

    private final List<SymbolData> futuresSpreadSymbolDataList;

    private final AbstractCalculatorProvider delegate;

    /**
     * Empty only when built from an OrderCalculatorProvider; setSharesFields and the new-order
     * strategy parameter step read from it.
     */
    private final Optional<TreeTableNode> node;

    private final Map<TMField, CalculatorValue> editedValues; // user edited values taken from the node

    /**
     * Set by initBrokerStrategyFields during construction, replaced by setAlgoStrategy or filled
     * lazily by getAlgoStrategy; createOEMessage writes it out.
     */
    private Optional<AlgoStrategy> algoStrategy = Optional.empty();

    private Optional<TargetCalculatorProvider> targetCalculatorOptional = Optional.empty();

    private boolean strategyChanged = false;

    private boolean destinationChanged = false;

    private OEMessageDecorator messageDecorator;

    /**
     * Builds a modify message straight from a pending order provider: there is no node, so there
     * are no edited values, and the symbol comes from the provider itself.
     */
    public OrderConfirmMessage(OrderCalculatorProvider delegate) {
        this.isModify = true;
        this.delegate = delegate;
        this.node = Optional.empty();
        this.editedValues = ImmutableMap.of();
        this.symbolData = delegate.getSymbolData();

        // For a futures symbol of spread or multi-leg type, the leg symbols are kept so
        // createOEMessage can add leg messages; any other symbol gets an empty immutable list.
        if (SymbolDataUtil.isFuturesRelated(symbolData) && SymbolDataUtil.isSpreadOrMultiLegType(symbolData)) {
            this.futuresSpreadSymbolDataList = delegate.getSymbolKeys(AbstractCalculatorProvider.SymbolDomain.LEG).stream().map(c -> {
                return c.getSymbolData();
            }).collect(Collectors.toList());
        } else {
            this.futuresSpreadSymbolDataList = ImmutableList.of();
        }

        // Field 106 gets the None string when the provider message lacks it, and the result
        // becomes delegateMessage, the fallback source for every getField lookup.
        OrderMessage orderMessage = delegate.getOrderMessage();
        if (!orderMessage.containsOEField(106)) {
            this.delegateMessage = orderMessage.setString(106, BROKER_STRATEGY_STRING_NONE);
        } else {
            this.delegateMessage = orderMessage;
        }

        // Must come last: the setters behind cacheFields read delegateMessage, symbolData,
        // editedValues and the target, so all of them have to be assigned first.
        cacheFields(delegate);
    }

    /**
     * Builds from a tree-table node. With isModify true, the node's first pending order is the
     * provider and edits are ignored. Otherwise the first target is the provider, and the node's
     * user-edited values are captured so the setters can prefer them over the provider's fields. A
     * null node throws IllegalArgumentException, and a missing order or target throws
     * IllegalStateException.
     */
    public OrderConfirmMessage(TreeTableNode node, boolean isModify) throws IllegalStateException, IllegalArgumentException {
        if (node == null) {
            throw new IllegalArgumentException("Node cannot be null");
        }

        this.isModify = isModify;

        if (isModify) {
            Iterable<OrderCalculatorProvider> orderCalculatorProviders = node.getOrders();
            if (Iterables.isEmpty(orderCalculatorProviders)) {
                throw new IllegalStateException("Node has no pending orders.");
            }
            this.delegate = orderCalculatorProviders.iterator().next();
            this.editedValues = ImmutableMap.of();
        } else {
            Optional<TargetCalculatorProvider> target = TreeTableNodes.firstTargetCalculatorProvider(node);
            if (!target.isPresent()) {
                throw new IllegalStateException("Node has no targets.");
            }

            editedValues = createEditedValueMap(node);

            // Setting the target before cacheFields is what lets the destination, shares, order
            // type, reference and broker instruction steps consult editedValues; each of them
            // skips the edits while this is empty.
            this.targetCalculatorOptional = target;
            this.delegate = target.get();
        }

        this.node = Optional.of(node);
        // A node without symbol data falls back to SymbolGroup.EMPTY_SYMBOL, so this constructor
        // never leaves symbolData null.
        this.symbolData = node.firstSymbolData().orElse(SymbolGroup.EMPTY_SYMBOL);

        if (SymbolDataUtil.isFuturesRelated(symbolData) && SymbolDataUtil.isSpreadOrMultiLegType(symbolData)) {
            this.futuresSpreadSymbolDataList = delegate.getSymbolKeys(AbstractCalculatorProvider.SymbolDomain.LEG).stream().map(c -> {
                return c.getSymbolData();
            }).collect(Collectors.toList());
        } else {
            this.futuresSpreadSymbolDataList = ImmutableList.of();
        }

        OrderMessage orderMessage = delegate.getOrderMessage();
        if (!orderMessage.containsOEField(106)) {
            this.delegateMessage = orderMessage.setString(106, BROKER_STRATEGY_STRING_NONE);
        } else {
            this.delegateMessage = orderMessage;
        }

        cacheFields(delegate);
    }

    public AbstractCalculatorProvider getProvider() {
        return delegate;
    }

    /**
     * Replacing or clearing (with null) the target after construction does not rerun cacheFields.
     * It only changes what getTargetCalculatorProvider returns and whether
     * getTargetBrokerInstructionValue reads the edited broker instruction.
     */
    public void setTargetCalculatorProvider(TargetCalculatorProvider provider) {
        this.targetCalculatorOptional = Optional.ofNullable(provider);
    }

    public TargetCalculatorProvider getTargetCalculatorProvider() {
        return this.targetCalculatorOptional.orElse(null);
    }

    public boolean isModify() {
        return this.isModify;
    }

    /**
     * Fills requiredOEFields from the provider in a fixed order. setOrderExpireField and
     * setDisplaySizeField use replaceField to override what the earlier setters stored under the
     * same ID. The security ID, broker strategy and broker instruction steps all depend on the
     * destination that getAndSetDestinationFields has just added. The trailing fields are copied
     * as they are from the provider, and addField drops any the provider lacks.
     */
    void cacheFields(AbstractCalculatorProvider delegate) {
        setTargetIds(delegate);
        setTradeTypeFields(delegate);
        setAccountFields(delegate);
        setTargetStateFields(delegate);
        setSymbolFields(delegate);
        setPriceFields(delegate);
        setSharesFields(delegate);
        setUserDataFields(delegate);
        setUserNameRefFields(delegate);
        setOrderTypeFields(delegate);
        setOrderExpireField(delegate);
        setDisplaySizeField(delegate);

        // Custom text from the target is applied only to new orders; a modify keeps what the
        // provider's own fields carry.
        if (!isModify()) {
            setCustomTextFieldsFromTarget(delegate);
        }

        setSettlementTypeAndCcyFields(delegate);

        OEFieldString destinationField = getAndSetDestinationFields(delegate);
        setSecurityFields(destinationField);
        setCountryCode();

        String strategy = destinationField != null ? destinationField.getString() : null;
        initBrokerStrategyFields(strategy);

        setBrokerInstruction(delegate);

        addField(SingleOrderActionCalculator.findOrderPrice(delegate, editedValues));

        addField(SingleOrderActionCalculator.findPegType(delegate));
        addField(delegate.getOEField(173));

        if (UserData.getMasterUser().isFeatureEnabled(74)) {
            addField(delegate.getOEField(892));
        }

        // The memo always ends up under field 1320. Pending and position providers have theirs
        // rebuilt from field 883 as a string, other providers copy field 1320, and a single space
        // is used when neither exists. createOEMessage trims the memo, so that space never turns
        // into a field 883 on the message.
        OEField memoField = null;
        if (CalculatorProviders.isPendingOrPositionProvider(delegate)) {
            memoField = delegate.getOEField(883);

            if (memoField != null) {
                memoField = new OEFieldString(1320, memoField.getDisplayString());
            }
        } else {
            memoField = delegate.getOEField(1320);
        }

        if (memoField == null) {
            memoField = new OEFieldString(1320, " ");
        }

        addField(memoField);

        addField(delegate.getOEField(1327));

        addField(delegate.getOEField(1318));
        addField(delegate.getOEField(1319));
        addField(delegate.getOEField(1563));
        addField(delegate.getOEField(384));
        addField(delegate.getOEField(212));
        addField(delegate.getOEField(1666));
        addField(delegate.getOEField(1669));
        addField(delegate.getOEField(1668));
        addField(delegate.getOEField(1672));
        addField(delegate.getOEField(1667));
        addField(delegate.getOEField(1670));
        addField(delegate.getOEField(277));

        // Whatever getNonViewableFields returns is added last, beside any fields already stored
        // under the same IDs.
        List<OEField> nonViewableFields = SingleOrderActionCalculator.getNonViewableFields(delegate);

        for (OEField field : nonViewableFields) {
            addField(field);
        }
    }

    /**
     * Adds the trade type and an account type. The account type normally comes from the provider's
     * symbol and account, but trade types 3, 6 and 99 force account type 4, and 3 and 6 also add a
     * short-locate field 384. Example: trade type 6 on a target with an edited short-locate value
     * adds 384 holding that value's display string, while on a pending order it holds an empty
     * string. A field 26 that is not an OEFieldTradeType is ignored.
     */
    private void setTradeTypeFields(AbstractCalculatorProvider delegate) {
        int tradeType = 0;
        OEFieldAccountType accountType = SingleOrderActionCalculator.getAccountType(delegate.getSymbolData(), delegate.getAccount());

        OEFieldLong tradeTypeField = delegate.getOEFieldLong(26);

        if (tradeTypeField instanceof OEFieldTradeType) {
            addField(tradeTypeField);

            tradeType = tradeTypeField.getInteger();
            if ((tradeType == 3) || (tradeType == 6)
                    || (tradeType == 99)) {
                accountType = new OEFieldAccountType(4);

                if ((tradeType == 3) || (tradeType == 6)) {
                    CalculatorValue shortLocateVal = null;

                    if (delegate instanceof TargetCalculatorProvider) {
                        shortLocateVal = this.editedValues.get(SHORT_LOCATE);
                    }

                    String shortLocateStr = "";
                    if (shortLocateVal != null) {
                        shortLocateStr = shortLocateVal.getDisplayString();
                    }

                    addField(new OEFieldString(384, shortLocateStr));
                }
            }
        }

        addField(accountType);
    }

    /**
     * Makes the account name (24) and account number (60) agree, then picks a default clearing
     * broker (826). An Unknown name is swapped for the account's own field 24, which is also
     * written back into the provider's order message. If only one of the pair is present, the
     * other is looked up in the server's account collection; a failed lookup is logged and leaves
     * that side missing. If both are absent, neither is added.
     */
    private void setAccountFields(AbstractCalculatorProvider delegate) {
        OEMessageAccount account = null;
        OEField accountNumber = delegate.getOEField(60);
        OEField accountField = delegate.getOEField(24);

        if ((accountField != null) && "Unknown".equalsIgnoreCase(accountField.getDataAsString())) {
            accountField = delegate.getAccount().findField(24);
            delegate.getOrderMessage().replaceOEField(accountField);
        }

        if (accountField == null && accountNumber != null) {
            OEAccountCollection accountCollection = OEServerConnection.getAccountCollection();
            account = accountCollection.findAccount(accountNumber.getDataAsInt());

            if (account != null) {
                try {
                    accountField = new OEFieldString(24, account.getAccountName());
                } catch (Exception e) {
                    StringOut.println("[Error] No szOE_ACCOUNT field for account: " + accountNumber.getDataAsInt());
                }
            }
        } else if ((accountField != null) && (accountNumber == null)) {
            // account is set, account number must be set as well
            OEAccountCollection accountCollection = OEServerConnection.getAccountCollection();
            account = accountCollection.getAccountByName(accountField.getDisplayString());

            if (account != null) {
                try {
                    accountNumber = new OEFieldLong(60, account.getAccountNumber());
                } catch (Exception e) {
                    StringOut.println("[Error] no iOE_ANUMBER for account: " + accountField.getDisplayString());
                }
            }
        }

        addField(accountNumber);
        addField(accountField);

        // resolve the account to pick a default clearing broker
        if (account == null) {
            // When both name and number came from the provider, no lookup has run yet, so the
            // account is found by name here for the broker step; exchange 0 is used below when
            // symbolData is null.
            OEAccountCollection accountCollection = OEServerConnection.getAccountCollection();
            if (accountField != null) {
                account = accountCollection.getAccountByName(accountField.getDisplayString());
            }
        }

        int exchangeInt = 0;
        if (symbolData != null) {
            exchangeInt = symbolData.getExchangeInt();
        }

        // An existing field 826 is kept, whether stored already or found on the delegate message;
        // otherwise the first prime broker for the symbol's exchange is used. If the account has
        // no prime brokers for that exchange, no 826 is added.
        if (account != null) {
            List<String> brokers = account.getPrimeBrokerList(exchangeInt);
            if (!brokers.isEmpty()) {
                OEFieldString clrBkr = getFieldString(826);

                if (clrBkr != null) {
                    addField(clrBkr);
                } else {
                    addField(new OEFieldString(826, brokers.get(0)));
                }
            }
        }
    }

    /**
     * getFieldLong already caches a field 36903 found on the delegate message, so addField stores
     * it under its key again; nothing is added when it is absent or is not a long field.
     */
    private void setTargetIds(AbstractCalculatorProvider delegate) {
        OEFieldLong portfolioTargetId = getFieldLong(36903);
        if (portfolioTargetId != null) {
            addField(portfolioTargetId);
        }
    }

    /**
     * Adds fields 36873 and 36871 when state 36904 is non-zero, or, with no non-zero state, when
     * field 518 holds a status other than 0 or 1. Example: state 0 and status 2 adds both, while
     * state 0 with status 1, or with no field 518 at all, adds neither.
     */
    private void setTargetStateFields(AbstractCalculatorProvider delegate) {
        OEFieldLong stateLong = getFieldLong(36904);

        if ((stateLong == null) || (stateLong.getInteger() == 0)) {
            OEField field = delegate.getOEField(518);

            if (field != null) {
                int status = field.getDataAsInt();
                if ((status == 0) || (status == 1)) {
                    // leave out
                } else {
                    addField(delegate.getOEField(36873));
                    addField(delegate.getOEField(36871));
                }
            }
        } else {
            addField(delegate.getOEField(36873));
            addField(delegate.getOEField(36871));
        }
    }

    /**
     * Adds fields derived from the symbol; nothing happens when getSymbolData returns null.
     * Besides the symbol and exchange, it sets the term and the current price, which is 0.0
     * without attribute 202. It also adds the getVolAve20 value, the tick increment at that price,
     * the uppercased currency when present, the security and instrument types, and a futures
     * maturity day when OEUtil returns one.
     */
    private void setSymbolFields(AbstractCalculatorProvider delegate) {
        OrderEntryDefaults defaults = OESettingsData.getDefaults(false);

        SymbolData symbolData = getSymbolData();
        if (symbolData != null) {
            String symbol = symbolData.getSubscribedSymbolString();

            addField(new OEFieldString(19, symbolData.getRentazoSymbol()));
            addField(OEUtil.createFieldExchange(symbol));

            // A missing default becomes empty restrictions, as the other order builders take it.
            String aonKey = Strings.nullToEmpty(CustomDefaultsUtil.getStringProperty(symbolData, defaults, symbol, "oe.default.part"));
            addField(new OEFieldRestrictions(aonKey));

            // A provider term is kept as it is. Terms whose code is 5 or 9 also carry the
            // provider's field 111, but only when that field is an OEFieldDateTime.
            OEFieldTerm term = (OEFieldTerm) delegate.getOEField(31);

            if (term != null) {
                addField(term);

                // Date required for Good 'til date term types
                if ((OEFieldTerm.getTerm(term.getDisplayString()) == 5) || (OEFieldTerm.getTerm(term.getDisplayString()) == 9)) {
                    // found a term where DATETIME is required
                    OEField dateTimeField = delegate.getOEField(111);

                    if (dateTimeField instanceof OEFieldDateTime) {
                        addField(dateTimeField);
                    }
                }
            } else {
                String tifKey = CustomDefaultsUtil.getStringProperty(symbolData, defaults, symbol, "oe.default.tif", "DAY");

                term = new OEFieldTerm(tifKey);

                if ("MOO".equals(SingleOrderActionCalculator.findOriginalOrderTypeString(delegate))) {
                    term.setTerm("OPG");
                } else if ((OEFieldTerm.getTerm(term.getDisplayString()) == 5) || (OEFieldTerm.getTerm(term.getDisplayString()) == 9)) {
                    term.setTerm("DAY");
                }

                // Without a provider term, the term that is added is the one
                // ExpireCalculator.getValidTerm derives from the provider's order message and the
                // edited destination value, which is null when there is none.
                CalculatorValue destinationValue = this.editedValues.get(DESTINATION_FIELD_ID);
                term = ExpireCalculator.getValidTerm(delegate.getOrderMessage(), destinationValue);

                addField(term);
            }

            double currentPrice = 0.0;
            SymbolAttributeData priceAD = symbolData.getAttribute(202);
            if (priceAD != null) {
                currentPrice = ((PriceAD) priceAD).getDoubleValue();
            }

            addField(new OEFieldDouble(456, currentPrice));
            addField(new OEFieldLong(1201, symbolData.getVolAve20()));
            addField(new OEFieldDouble(1202, symbolData.getTickIncrement(currentPrice)));

            String symbolCurrency = null;
            SymbolAttributeData sad = symbolData.getAttribute(258);
            if (sad != null) {
                String currencyString = sad.getFormattedString();
                if (currencyString != null) {
                    symbolCurrency = currencyString.toUpperCase();
                }
            }

            if (symbolCurrency != null) {
                OEFieldString currency = new OEFieldString(348, symbolCurrency);
                addField(currency);
            }

            int securityType = OEUtil.getSecurityType(symbolData);
            addField(new OEFieldLong(245, securityType));

            int instrumentType = OEUtil.getInstrumentType(symbolData);
            addField(new OEFieldInstrumentType(instrumentType));

            String maturityDay = OEUtil.getFuturesMaturityDay(symbolData);
            if (maturityDay != null) {
                addField(new OEFieldString(836, maturityDay));
            }
        }
    }

    /**
     * Prefers field 888 from the stored fields or the delegate message (getField also caches it),
     * then the provider's own 888, and returns null when neither exists. initBrokerStrategyFields
     * uses the result to search strategies under a user-defined destination name.
     */
    private String getUserDefDestinationName(AbstractCalculatorProvider delegate) {
        OEFieldString field = (OEFieldString) getField(888);

        if (null == field) {
            field = (OEFieldString) delegate.getOEField(888);
        }

        if (field != null) {
            return field.getDisplayString();
        }

        return null;
    }

    /**
     * Resolves the destination in three steps and returns field 42, or null. A user-defined custom
     * destination comes first: the edited value on a target, otherwise the provider's 888. It
     * supplies the parent destination, display name 885 and 888. Failing that, an edited
     * destination display name is mapped to a real name for the symbol's exchange. Otherwise the
     * provider's field 42 is used. An edited 888 that is not a custom destination does not fall
     * back to the provider's 888.
     */
    private OEFieldString getAndSetDestinationFields(AbstractCalculatorProvider delegate) {
        String destName = null;
        String destDisplayName = null;
        String userDestName = null;
        OEFieldString destinationField = null;
        CalculatorValue destEntry = null;
        CalculatorValue userDestEntry = null;

        if (targetCalculatorOptional.isPresent()) {
            destEntry = editedValues.get(this.DESTINATION_FIELD_ID);
            userDestEntry = editedValues.get(this.USER_DEST_FIELD_ID);
        }

        if (userDestEntry != null) {
            String name = userDestEntry.getDisplayString();
            CustomDestination customDest = AlgoStrategyUtil.getCustomDestination(name);

            if (customDest != null) {
                userDestName = name;
                OEFieldDestination destField = customDest.getParentDest();

                destName = destField.getDestination();
                destDisplayName = destField.getDisplayString();
            }
        } else {
            OEFieldString userDestinationField = (OEFieldString) delegate.getOEField(888);

            if (userDestinationField != null) {
                String name = userDestinationField.getDisplayString();
                CustomDestination customDest = AlgoStrategyUtil.getCustomDestination(name);

                if (customDest != null) {
                    userDestName = name;
                    OEFieldDestination destField = customDest.getParentDest();

                    destName = destField.getDestination();
                    destDisplayName = destField.getDisplayString();
                }
            }
        }

        if (destName != null) {
            addField(new OEFieldString(885, destDisplayName));
            addField(new OEFieldString(888, userDestName));
            destinationField = new OEFieldString(42, destName);
        } else if (destEntry != null) {
            SymbolData symbolData = delegate.getSymbolData();
            String displayString = destEntry.getDisplayString();
            String destinationString = OEServerConnection.getRealDestinationName(displayString, symbolData.getExchangeInt());

            addField(new OEFieldString(885, displayString));
            destinationField = new OEFieldString(42, destinationString);
        } else {
            destinationField = (OEFieldString) delegate.getOEField(42);
        }

        if (destinationField != null) {
            // Two special names are rewritten. The flex name becomes a fixed destination string.
            // The algo genetics name keeps its value but also adds strategy flag 198 set to 2,
            // strategy name 321, and the master user's ID and domain in 688 and 689.
            if (destinationField.getDisplayString().equals(AGModel.FLEX_DEST_NAME)) {
                destinationField = new OEFieldString(42, "JPMS-FLEX");
            }

            if (destinationField.getDisplayString().equals(AGModel.ALGO_GENETICS_DEST_NAME)) {
                // algo genetics requires custom config
                OEFieldLong isStrategyField = new OEFieldLong(198, 2);
                OEFieldString strategyNameField = new OEFieldString(321, AGModel.ALGO_GENETICS_DEST_NAME);

                OEFieldString authUserField = new OEFieldString(688, UserData.getMasterUser().getUserID());
                OEFieldString authDomainField = new OEFieldString(689, UserData.getMasterUser().getDomain());

                addField(isStrategyField);
                addField(strategyNameField);
                addField(authUserField);
                addField(authDomainField);
            }

            // Only a non-null destination is stored; the returned field also feeds
            // setSecurityFields and initBrokerStrategyFields.
            addField(destinationField);
        }

        return destinationField;
    }

    /**
     * Sends special handling text in field 1321 only when the destination supports it. A
     * destination that matches an algo destination is checked under that algo destination's name.
     * The text is the target's edited broker instruction when non-empty, else the provider's 1321.
     * In every case this method stores one 1321 value, and a single space is what createOEMessage
     * later trims away before deciding on field 713.
     */
    void setBrokerInstruction(AbstractCalculatorProvider delegate) {
        boolean destSupportsSpecialHandling = false;

        OEFieldString destField = getFieldString(42);
        if (destField != null) {
            String destName = destField.getDisplayString();

            AlgoDestination algoDest = getAlgoDestination(destName, getSymbolData());
            if (algoDest != null) {
                // if we have a matching algo dest then use its actual destination
                destName = algoDest.getName();
            }

            destSupportsSpecialHandling = supportsSpecialHandlingInstructions(destName);
        }

        OEField brkrInstField = null;

        String targetValue = getTargetBrokerInstructionValue();
        if ((targetValue != null) && !targetValue.isEmpty()) {
            brkrInstField = new OEFieldString(1321, targetValue);
        }

        if (brkrInstField == null) {
            brkrInstField = delegate.getOEField(1321);
        }

        // if dest doesnt support this field or the field is missing then send a blank one
        if ((brkrInstField == null) || !destSupportsSpecialHandling) {
            brkrInstField = new OEFieldString(1321, " ");
        }

        addField(brkrInstField);
    }

    /**
     * Package-private wrappers around static lookups; setBrokerInstruction goes through them
     * rather than calling the statics directly.
     */
    boolean supportsSpecialHandlingInstructions(String destName) {
        return OEDestinations.supportsSpecialHandlingInstructions(destName);
    }

    AlgoDestination getAlgoDestination(String destName, SymbolData sd) {
        return AlgoStrategyUtil.getAlgoDestination(destName, sd, false);
    }

    /**
     * Returns null for a pending order or when no broker instruction was edited. An edited empty
     * string is returned as it is, and setBrokerInstruction treats it as absent.
     */
    String getTargetBrokerInstructionValue() {
        String instruction = null;

        if (targetCalculatorOptional.isPresent()) {
            CalculatorValue calcValue = this.editedValues.get(this.BROKER_INSTRUCTIONS_FIELD_ID);
            if (calcValue != null) {
                instruction = calcValue.getDisplayString();
            }
        }

        return instruction;
    }

    /**
     * Adds security ID 441 and ID source 440 only when all of these hold: a destination exists,
     * feature 44 is enabled, the destination allows an ID source, and the symbol yields an ID. At
     * the first missing step it returns without adding anything.
     */
    private void setSecurityFields(OEFieldString destinationField) {
        if (destinationField == null) {
            return;
        }

        boolean currencyFeatureEnabled = UserData.getMasterUser().isFeatureEnabled(44);
        if (!currencyFeatureEnabled) {
            return;
        }

        IDSource idSource = getIDSource(destinationField.getDisplayString());
        if (idSource == null) {
            return;
        }

        SymbolData symbolData = getSymbolData();
        if (symbolData == null) {
            return;
        }

        Optional<String> securityID = getSecurityID(idSource, symbolData);

        if (securityID.isPresent()) {

            OEFieldString securityIdField = new OEFieldString(441, securityID.get());
            addField(securityIdField);

            OEFieldString idSourceField = new OEFieldString(440, idSource.getID());
            addField(idSourceField);
        }
    }

    /**
     * Adds field 569 from the symbol's TSymInfo country code; a null symbol, info or code adds
     * nothing.
     */
    private void setCountryCode() {
        SymbolData symbolData = getSymbolData();

        if (symbolData == null || symbolData.getTSymInfo() == null) {
            return;
        }

        String countryCode = symbolData.getTSymInfo().getCountryCode();
        if (countryCode != null) {
            OEFieldString countryCodeField = new OEFieldString(569, countryCode);
            addField(countryCodeField);
        }
    }

    /**
     * Maps an edited order type name on a target to the value sent. The checks run in order. A
     * name containing LMT becomes LMT, then one containing LOC becomes LOC. A name with the
     * target-price code becomes LMT, or MKT when the order message's price 61 is missing or zero.
     * Example: an edited STP LMT gives LMT, and a target-price name with price 0 gives MKT. Any
     * other name is sent unchanged, and without an edit nothing is added.
     */
    private void setOrderTypeFields(AbstractCalculatorProvider delegate) {
        CalculatorValue orderType = null;

        if (targetCalculatorOptional.isPresent()) {
            orderType = this.editedValues.get(this.ORDER_TYPE);
        }

        if (orderType != null) {
            String orderTypeName = orderType.getDisplayString();
            String orderTypeValue;

            if (orderTypeName.indexOf("LMT") != -1) {
                orderTypeValue = "LMT";
            } else if (orderTypeName.indexOf("LOC") != -1) {
                orderTypeValue = "LOC";
            } else if (orderTypeName.contains(PriceCodes.TGT_PX_STR)) {
                orderTypeValue = "LMT";

                OrderMessage msg = delegate.getOrderMessage();
                // check price
                if (msg != null) {
                    OEFieldPrice priceField = msg.getPrice(61);
                    if ((priceField == null) || (priceField.getDouble() == 0)) {
                        orderTypeValue = "MKT";
                    }
                }
            } else {
                orderTypeValue = orderTypeName;
            }

            OEFieldOrderType orderTypeField = new OEFieldOrderType(orderTypeValue);
            addField(orderTypeField);
        }
    }

    /**
     * Only targets get field 22 here. An edited quantity wins; otherwise the node's value from
     * getOrCalculateValue is used, and a quantity of 0 or a missing node adds nothing. Example: no
     * edit and a calculated 300 adds field 22 with 300.
     */
    private void setSharesFields(AbstractCalculatorProvider delegate) {
        CalculatorValue orderedShares = null;

        if (targetCalculatorOptional.isPresent()) {
            orderedShares = this.editedValues.get(this.ORDER_QUANTITY_FIELD_ID);

            if (orderedShares != null) {
                OEFieldLong sharesField = new OEFieldLong(22, orderedShares.getInteger().intValue());

                addField(sharesField);
            } else {
                int ordQty = node.map(n -> n.getOrCalculateValue(ORDER_QUANTITY_FIELD_ID)).map(v -> v.intValue()).orElse(0);

                if (ordQty != 0) {
                    OEFieldLong sharesField = new OEFieldLong(22, ordQty);

                    addField(sharesField);
                }
            }
        }
    }

    /**
     * An edited expiry replaces the term, and an empty edit means DAY. For good-till-date terms,
     * the edited end date is parsed with the end-date TMField's own format; a missing or
     * unparsable date leaves any earlier 111 as it was. With no edited expiry and no provider term
     * 31, a DAY term is added.
     */
    private void setOrderExpireField(AbstractCalculatorProvider delegate) {

        TMField orderExpire = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-61767");
        TMField dateTimeEnd = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-111");

        if (orderExpire != null && editedValues.containsKey(orderExpire)) {
            CalculatorValue ordExp = editedValues.get(orderExpire);

            String term = ordExp.getDisplayString().equals(OrderEntryStrings.EMPTY_STRING) ? "DAY" : ordExp.getDisplayString();
            OEFieldTerm time = new OEFieldTerm(term);
            replaceField(time);

            // Date required for Good 'til date term types
            if (ExpireUtil.isGTD(term)) {
                OEField dateTimeField = null;
                CalculatorValue dtEnd = editedValues.get(dateTimeEnd);

                if (dtEnd != null) {
                    SimpleDateFormat sdf = (SimpleDateFormat) dateTimeEnd.getFormat();
                    Date date = null;

                    try {
                        date = sdf.parse(dtEnd.getDisplayString());
                    } catch (ParseException e) {
                        // ignore
                    }

                    if (date != null) {
                        dateTimeField = new OEFieldDateTime(111, date);
                        replaceField(dateTimeField);
                    }
                }
            }
        } else if (!editedValues.containsKey(orderExpire) && delegate.getOEField(31) == null) {

            addField(new OEFieldTerm("DAY"));
        }
    }

    /**
     * Only a non-empty, numeric and positive edited display size replaces field 105. An edit of 0,
     * a negative number or text leaves field 105 as the other steps set it.
     */
    private void setDisplaySizeField(AbstractCalculatorProvider delegate) {
        TMField orderDisplaySz = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-105");

        if (orderDisplaySz != null && editedValues.containsKey(orderDisplaySz)) {
            CalculatorValue ordDisp = editedValues.get(orderDisplaySz);

            if (!ordDisp.isNullOrEmpty() && ordDisp.isNumeric()) {

                int dispSize = ordDisp.getInteger();
                if (dispSize > 0) {
                    replaceField(new OEFieldLong(105, dispSize));
                }
            }
        }
    }

    /**
     * Picks reference field 104 in priority order: the target's edited value, then the provider's
     * non-empty string 104, then the reference ID from settings for the symbol. An empty value at
     * any step counts as missing, and nothing is added when all three are empty.
     */
    private void setUserDataFields(AbstractCalculatorProvider delegate) {
        CalculatorValue refIdValue = null;

        if (targetCalculatorOptional.isPresent()) {
            refIdValue = this.editedValues.get(TMFields.getFieldByIntegerKey(104));
        }

        if (refIdValue == null) {
            OEField userDataField = delegate.getOEField(104);

            if (userDataField instanceof OEFieldString) {
                String refIdString = ((OEFieldString) userDataField).getString();
                if ((refIdString != null) && (refIdString.length() > 0)) {
                    refIdValue = CalculatorValues.stringValue(TMFields.getFieldByIntegerKey(104), refIdString);
                }
            }
        }

        if ((refIdValue != null) && !refIdValue.getDisplayString().isEmpty()) {
            addField(new OEFieldString(104, refIdValue.getDisplayString()));
        } else {
            // if no value entered try pick one up from the preferences

            String refID = OESettingsData.getRefID(delegate.getSymbolData());
            if ((refID != null) && (refID.length() > 0)) {
                addField(new OEFieldString(104, refID));
            }
        }
    }

    /**
     * Copies the provider's field 891 only when it is a non-empty string field; edited values are
     * not consulted for it.
     */
    private void setUserNameRefFields(AbstractCalculatorProvider delegate) {
        CalculatorValue userNameRefValue = null;

        OEField userNameRefField = delegate.getOEField(891);

        if (userNameRefField instanceof OEFieldString) {
            String userNameRefString = ((OEFieldString) userNameRefField).getString();
            if ((userNameRefString != null) && (userNameRefString.length() > 0)) {
                userNameRefValue = CalculatorValues.stringValue(TMFields.getFieldByIntegerKey(891), userNameRefString);
            }
        }

        if ((userNameRefValue != null) && !userNameRefValue.getDisplayString().isEmpty()) {
            addField(new OEFieldString(891, userNameRefValue.getDisplayString()));
        }
    }

    /**
     * Field 350 always carries the provider's display price base. Targets also get price field
     * 65531 copied from field 61, or 0.0 when the target has no 61.
     */
    private void setPriceFields(AbstractCalculatorProvider delegate) {
        addField(new OEFieldLong(350, delegate.getDisplayPriceBase()));

        if (delegate instanceof TargetCalculatorProvider) {

            OEField oeField = delegate.getOEField(61);
            double tgtpx = 0.0;
            if (oeField != null) {
                tgtpx = oeField.getDataAsDouble();
            }

            OEField tgtPxField = new OEFieldPrice(65531, tgtpx);

            addField(tgtPxField);
        }
    }

    /**
     * When the tms.overrideCustomTextWithTarget default is true, provider strings 280, 283 and 284
     * are copied into 1318, 1319 and 1563 if non-empty. cacheFields later also adds the provider's
     * own 1318, 1319 and 1563, so a key may then hold two values, and getField returns the first
     * by OEField ordering.
     */
    private void setCustomTextFieldsFromTarget(AbstractCalculatorProvider delegate) {
        OrderEntryDefaults defaults = OESettingsData.getDefaults(false);

        if (defaults.getBooleanProperty(null, "tms.overrideCustomTextWithTarget", false)) {
            // if true, then we're overriding the default custom text from
            // prefs with the ones that are set in the target message.
            String customText = delegate.getString(280);

            if (Util.isNotEmpty(customText)) {
                addField(new OEFieldString(1318, customText));
            }

            customText = delegate.getString(283);
            if (Util.isNotEmpty(customText)) {
                addField(new OEFieldString(1319, customText));
            }

            customText = delegate.getString(284);
            if (Util.isNotEmpty(customText)) {
                addField(new OEFieldString(1563, customText));
            }
        }
    }

    private void setSettlementTypeAndCcyFields(AbstractCalculatorProvider delegate) {
        OEField settlementTypeField = delegate.getOEField(1302);

        if (settlementTypeField != null) {
            addField(settlementTypeField);
        }

        OEField settlementCcyField = delegate.getOEField(1216);

        if (settlementCcyField != null) {
            addField(settlementCcyField);
        }
    }

    /**
     * Settles the broker strategy (field 106) and the AlgoStrategy object. An edited strategy wins
     * over the provider's. With no destination, the name is added only when it is not None. With a
     * destination, the strategy list is searched under the user-defined destination name when one
     * is non-empty, otherwise under the destination itself. A match supplies the strategy's own
     * name, and its parameters are then loaded.
     */
    private void initBrokerStrategyFields(String destination) {
        OEField strategyField = this.delegate.getOEField(106);
        String strategyName = null;

        CalculatorValue entryValue = this.editedValues.get(this.BROKER_STRATEGY_FIELD_ID);

        if (entryValue != null) {
            strategyField = new OEFieldString(106, entryValue.getDisplayString());
        }

        if (strategyField != null) {
            strategyName = strategyField.getDataAsString();
        }

        // Reset first, so a call without a destination or without a matching strategy leaves no
        // strategy; getAlgoStrategy then looks one up lazily.
        this.algoStrategy = Optional.empty();
        if (destination == null) {
            // at least if the strategy field is non 'None' then just add it
            if ((strategyName != null) && !strategyName.equalsIgnoreCase(OrderEntryStrings.NONE_STRING)) {
                addField(strategyField);
            }
            return; // no destination to look up strategies for
        }

        String userdest = getUserDefDestinationName(delegate);
        String searchDest = ((userdest != null) && (userdest.length() > 0)) ? userdest : destination;
        // does this destination have any strategies?
        AlgoStrategyList strategyList = AlgoStrategyUtil.getStrategyList(searchDest, symbolData, true, false);

        AlgoStrategy selectedStrategy = null;
        if (strategyList != null) {
            selectedStrategy = strategyList.getAlgoStrategy(strategyName, true);
        }

        if (selectedStrategy != null) {
            strategyName = selectedStrategy.getName();
            strategyField = new OEFieldString(106, strategyName);
        }

        if ((strategyField != null) && (strategyName != null) && !strategyName.equalsIgnoreCase(OrderEntryStrings.NONE_STRING)) {
            addField(strategyField);
        }

        this.algoStrategy = Optional.ofNullable(selectedStrategy);

        if (this.algoStrategy.isPresent()) {
            AlgoStrategy algoStrategy = this.algoStrategy.get();

            if (isModify()) {
                // add values from the delegate order message first
                algoStrategy.clearParameterValues();
                algoStrategy.loadFrom(delegateMessage, true);
            } else {
                // parameters come from the node, the plugin's order attributes,
                // or the strategy defaults rather than from the delegate message

                if (node.isPresent() && node.get().getStrategyParameters().isPresent()) {
                    algoStrategy.loadFrom(node.get().getStrategyParameters().get(), false);
                } else {
                    Optional<NeoPluginDescription> pluginDescription = node.flatMap(n -> n.getPluginDescription());

                    // Plugin order attributes are used only when they contain key 1097. Otherwise,
                    // and when the node has no plugin description, the strategy's defaults for the
                    // symbol are applied.
                    if (pluginDescription.isPresent() && OrderConfirmUtil.getActionOrderAttributes(pluginDescription.get()).containsIntKey(1097)) {
                        algoStrategy.clearParameterValues();

                        OrderAttributes attributes = OrderConfirmUtil.getActionOrderAttributes(pluginDescription.get());
                        algoStrategy.loadFrom(attributes);
                    } else {
                        AlgoStrategyUtil.initAlgoStrategyDefaults(algoStrategy, symbolData);
                    }
                }

                // Runs for every new-order strategy, whichever source supplied its values; a
                // modify skips this step.
                algoStrategy.prepareValuesForOrder(symbolData, false);
            }
        }
    }

    /**
     * Looks up a strategy lazily when none is set. A failed lookup is not remembered, so each
     * later call tries again.
     */
    public Optional<AlgoStrategy> getAlgoStrategy() {
        if (!this.algoStrategy.isPresent()) {
            this.algoStrategy = Optional.ofNullable(lookupAlgoStrategy(this));
        }

        return this.algoStrategy;
    }

    public void setAlgoStrategy(AlgoStrategy algoStrategy) {
        this.algoStrategy = Optional.ofNullable(algoStrategy);
    }

    /**
     * Uses the user-defined destination 888 if present, else 42, with 106 as the strategy name,
     * all read through toString. A strategy that is found gets the symbol's defaults applied, and
     * null is returned when there is no destination. Reading these through getFieldString may
     * cache them from the delegate message into the stored fields.
     */
    private AlgoStrategy lookupAlgoStrategy(OrderConfirmMessage target) {
        AlgoStrategy strategy = null;
        String destName = null;
        String strategyName = null;
        OEFieldString userDestField = target.getFieldString(888);
        OEFieldString destField = target.getFieldString(42);
        OEFieldString exDestField = target.getFieldString(106);

        // find AlgoStrategy for target order
        if (userDestField != null) {
            destName = userDestField.toString();
        }

        if ((destName == null) && (destField != null)) {
            destName = destField.toString();
        }

        if (destName != null) {
            if (exDestField != null) {
                strategyName = exDestField.toString();
            }

            strategy = AlgoStrategyUtil.getAlgoStrategy(destName, symbolData, strategyName);

            if (strategy != null) {
                AlgoStrategyUtil.initAlgoStrategyDefaults(strategy, symbolData);
            }
        }

        return strategy;
    }

    public void setStrategyChanged(boolean changed) {
        this.strategyChanged = changed;
    }

    public boolean isStrategyChanged() {
        return this.strategyChanged;
    }

    public void setDestinationChanged(boolean changed) {
        this.destinationChanged = changed;
    }

    public boolean isDestinationChanged() {
        return this.destinationChanged;
    }

    public SymbolData getSymbolData() {
        return symbolData;
    }

    /**
     * Stores the value and, for Long, Double and String values, mirrors it as a field under the
     * same ID, replacing any existing one. Other types such as Date stay only in the map, and
     * getFieldString formats a Date on demand. Null IDs or values are ignored, which also keeps
     * the ConcurrentHashMap from rejecting them.
     */
    public void addMiscObject(Integer id, Object value) {
        if (id == null || value == null) {
            return;
        }

        miscObjects.put(id, value);
        if (value instanceof Long) {
            replaceField(new OEFieldLong(id.intValue(), ((Long) value).longValue()));
        } else if (value instanceof Double) {
            replaceField(new OEFieldDouble(id.intValue(), ((Double) value).doubleValue()));
        } else if (value instanceof String) {
            replaceField(new OEFieldString(id.intValue(), (String) value));
        }
    }

    /**
     * A null ID throws here, since ConcurrentHashMap does not accept null keys.
     */
    public Object getMiscObject(Integer id) {
        return miscObjects.get(id);
    }

    /**
     * Removes only the map entry; a field mirrored by addMiscObject stays among the stored fields.
     */
    public Object removeMiscObject(Integer id) {
        return miscObjects.remove(id);
    }

    public Set<Integer> getMiscObjectKeys() {
        return miscObjects.keySet();
    }

    private void putRequiredField(Integer fieldId, OEField field) {
        requiredOEFields.put(fieldId, field);
    }

    /**
     * Null fields are ignored, so callers can pass provider lookups directly. The field is stored
     * beside any others with the same ID rather than replacing them, and one that the TreeMultimap
     * ordering deems equal to an existing entry is not stored twice.
     */
    public void addField(OEField field) {
        if (field != null) {
            putRequiredField(field.getID(), field);
        }
    }

    /**
     * Returns the fields removed for that ID, which is an empty set when there were none.
     */
    public SortedSet<OEField> removeField(Integer fieldId) {
        return requiredOEFields.removeAll(fieldId);
    }

    /**
     * Reads the ID before storing, so a null field throws, unlike addField. Every field under the
     * ID is removed first, so getField returns this one afterwards.
     */
    public void replaceField(OEField oeField) {
        this.requiredOEFields.removeAll(oeField.getID());
        putRequiredField(oeField.getID(), oeField);
    }

    /**
     * A live view of every stored field, ordered by ID and then by OEField ordering within each
     * ID; createOEMessage copies it into the outgoing message.
     */
    public Collection<OEField> getFields() {
        return requiredOEFields.values();
    }

    public SortedSet<OEField> getFieldList(Integer fieldId) {
        return requiredOEFields.get(fieldId);
    }

    /**
     * Returns the first field stored under the ID. On a miss it falls back to delegateMessage and
     * caches the hit into the stored fields, so merely reading a field can add it to the message
     * that createOEMessage builds.
     */
    public OEField getField(Integer fieldId) {
        OEField field = null;
        SortedSet<OEField> fields = requiredOEFields.get(fieldId);

        if (!fields.isEmpty()) {
            field = fields.first();
        } else {
            field = delegateMessage.findField(fieldId);
            if (field != null) {
                putRequiredField(field.getID(), field);
            }
        }

        return field;
    }

    /**
     * Same lookup as getField, but it returns null unless the field is an OEFieldLong; a field of
     * another type is not converted.
     */
    public OEFieldLong getFieldLong(int id) {
        OEField field = getField(id);
        if (field == null) {
            field = delegateMessage.findField(id);
            if (field != null) {
                putRequiredField(field.getID(), field);
            }
        }

        if (field instanceof OEFieldLong) {
            return (OEFieldLong) field;
        }

        return null;
    }

    /**
     * Like getFieldLong, but it returns only OEFieldDouble fields and null otherwise.
     */
    public OEFieldDouble getFieldDouble(int id) {
        OEField field = getField(id);
        if (field == null) {
            field = delegateMessage.findField(id);
            if (field != null) {
                putRequiredField(field.getID(), field);
            }
        }

        if (field instanceof OEFieldDouble) {
            return (OEFieldDouble) field;
        }

        return null;
    }

    /**
     * SimpleDateFormat is not thread-safe, so getFieldString formats under a lock on this shared
     * instance and sets the New York time zone on each use.
     */
    private static final SimpleDateFormat EASTERN_DATE_TIME_FORMAT = new SimpleDateFormat("yyyyMMdd-HH:mm:ss");

    /**
     * Resolves a string field in this order. First, a Date misc object is formatted as
     * yyyyMMdd-HH:mm:ss in New York time. Next, for IDs in the custom message list, a non-blank
     * misc string is used. Otherwise the stored or delegate field is taken. Both misc cases store
     * the new field beside any existing ones, and null is returned when the result is not an
     * OEFieldString.
     */
    public OEFieldString getFieldString(int id) {
        final OEField field = getField(id);
        final Object value = getMiscObject(id);
        OEField outField;

        if (value instanceof Date) {
            String formatted;
            synchronized (EASTERN_DATE_TIME_FORMAT) {
                EASTERN_DATE_TIME_FORMAT.setTimeZone(TimeZone.getTimeZone("America/New_York"));
                formatted = EASTERN_DATE_TIME_FORMAT.format((Date) value);
            }
            outField = new OEFieldString(id, formatted);
            putRequiredField(outField.getID(), outField);
            return (OEFieldString) outField;
        }

        // A blank or absent misc string falls through to the ordinary stored-or-delegate lookup.
        if (field != null && isCustomField(field.getID())) {
            String valueStr = (String) value;
            if (valueStr == null || valueStr.trim().isEmpty()) {
                // fall through
            } else {
                outField = new OEFieldString(id, (String) value);
                putRequiredField(outField.getID(), outField);
                return (OEFieldString) outField;
            }
        }

        if (field == null) {
            outField = delegateMessage.findField(id);
            if (outField != null) {
                putRequiredField(outField.getID(), outField);
            }
        } else {
            outField = field;
        }

        if (outField instanceof OEFieldString) {
            return (OEFieldString) outField;
        }

        return null;
    }

    /**
     * Scans OEMessageInfo.customMsgArray in order and stops at the first match.
     */
    private boolean isCustomField(int id) {
        boolean found = false;
        for (int i = 0; i < OEMessageInfo.customMsgArray.length && !found; i++) {
            found = OEMessageInfo.customMsgArray[i] == id;
        }

        return found;
    }

    /**
     * Like getFieldLong, but it returns only OEFieldBoolean fields and null otherwise.
     */
    public OEFieldBoolean getFieldBoolean(int id) {
        OEField field = getField(id);

        if (field == null) {
            field = delegateMessage.findField(id);
            if (field != null) {
                putRequiredField(field.getID(), field);
            }
        }

        if (field instanceof OEFieldBoolean) {
            return (OEFieldBoolean) field;
        }

        return null;
    }

    public Set<Integer> getKeys() {
        return requiredOEFields.keySet();
    }

    public OrderMessage getOrderMessage() {
        return delegateMessage;
    }

    /**
     * Builds the outgoing message from the collected fields. It first completes the fields that
     * must exist: order ID 17, bundled sub-ID 839 and start time 352. It then creates the message
     * for the account number, copies every collected field in, and makes destination, instrument,
     * action, note and strategy changes on the message itself. Because a generated ID is stored
     * among the fields, calling it again reuses that ID.
     */
    public OEMessage createOEMessage() {
        OEFieldOrderID orderId = null;
        // getFieldString yields only string fields, and only an OEFieldOrderID stored under 17 is
        // reused; a plain string field 17 still gets a new ID.
        OEFieldString orderIdField = getFieldString(17);
        // Use passed order ID, else generate a new one
        if (orderIdField instanceof OEFieldOrderID) {
            orderId = (OEFieldOrderID) orderIdField;
        }

        if (orderId == null) {
            orderId = new OEFieldOrderID(17, OEServerConnection.getConnectionID(), OEServerConnection.getSequenceNumber());
            addField(orderId);
        }

        OEFieldString bundledOrderSubIdField = getFieldString(839);

        if (bundledOrderSubIdField == null) {
            // Example: an order ID that prints as X gives the sub-ID X:OrderConfirmMessage. The
            // name comes from getClass, so a subclass would put its own name there.
            bundledOrderSubIdField = new OEFieldString(839, orderId.toString() + ":" + this.getClass().getSimpleName());
            addField(bundledOrderSubIdField);
        }

        // If the start time field is blank, set it to 'now'
        SortedSet<OEField> startTimeFields = requiredOEFields.get(352);
        // Besides a blank value, a start time that begins with Now and ends in ;0 also becomes
        // NOW; any other value is kept.
        if ((startTimeFields != null) && !startTimeFields.isEmpty()) {
            OEField startTimeField = startTimeFields.first();
            if (startTimeField != null) {
                String startTime = startTimeField.getDataAsString();
                if ((startTime == null) || (startTime.length() == 0) || (startTime.startsWith("Now") && startTime.endsWith(";0"))) {
                    startTimeField = new OEFieldString(startTimeField.getID(), "NOW");
                    replaceField(startTimeField);
                }
            }
        }

        // The account number reaches the factory as the first stored OEFieldIDs.iOE_ANUMBER field,
        // or null when none is stored.
        SortedSet<OEField> accounts = requiredOEFields.get(OEFieldIDs.iOE_ANUMBER);
        OEField accountNum = (accounts != null && !accounts.isEmpty()) ? accounts.first() : null;
        OEMessage message = DataOEMessageFactory.createOEMessage(23, accountNum);

        OEField oeField = getField(27);
        // A MOO order type is sent as MKT with term OPG. setOrderType and setTerm change the
        // stored field objects in place, so later getField calls see the changed values too.
        if (oeField instanceof OEFieldOrderType && oeField.getDisplayString().equals("MOO")) {
            OEFieldOrderType oeFieldOrderType = (OEFieldOrderType) oeField;
            oeFieldOrderType.setOrderType("MKT");

            oeField = getField(31);
            if (oeField instanceof OEFieldTerm && !oeField.getDisplayString().equals("OPG")) {
                OEFieldTerm oeFieldTerm = (OEFieldTerm) oeField;
                oeFieldTerm.setTerm("OPG");
            }
        }

        // From here on, changes go to message rather than to requiredOEFields; only the getField
        // calls below can still add to the stored set.
        message.addAll(requiredOEFields.values());
        OEField destField = message.findField(42);

        // Rewrites the destination fields 42, 885 and 888. Display name 885 comes from the name
        // map. If 42 names a custom destination, 42 becomes its parent's destination and 888 the
        // custom name. Otherwise a custom destination named in 888 is honoured only when its
        // parent destination equals 42, ignoring case. Example: a plain destination D in 42 with
        // no custom match sets 888 to D.
        if (destField != null) {
            String destStr = destField.getDisplayString();
            String userDefDestName = destStr;
            message.replaceField(new OEFieldString(885, OEDestinationNameMap.getDisplayName(destStr)));

            CustomDestination customDest = CustomDestinationUtils.findCustomDestination(destStr);
            if (customDest != null) {
                userDefDestName = customDest.getDestName();
                message.replaceField(new OEFieldString(42, customDest.getParentDest().getDestination()));
                message.replaceField(new OEFieldString(885, customDest.getParentDest().getDisplayString()));
            } else {
                OEField userDestField = message.findField(888);
                if (userDestField != null) {
                    String userDestStr = userDestField.getDisplayString();
                    customDest = CustomDestinationUtils.findCustomDestination(userDestStr);
                    if (customDest != null) {
                        String destName = customDest.getParentDest().getDestination();
                        if (destStr.equalsIgnoreCase(destName)) {
                            userDefDestName = userDestStr;
                            message.replaceField(new OEFieldString(42, destName));
                            message.replaceField(new OEFieldString(885, customDest.getParentDest().getDisplayString()));
                        }
                    }
                }
            }

            // userDefDestName starts as the 42 string, so 888 is written whenever that string is
            // non-null.
            if (userDefDestName != null) {
                message.replaceField(new OEFieldString(888, userDefDestName));
            }
        }

        // For futures spreads and multi-leg futures whose field 61 is a double, the stored leg
        // symbols are turned into leg messages.
        if (SymbolDataUtil.isFuturesRelated(symbolData) && SymbolDataUtil.isSpreadOrMultiLegType(symbolData)) {
            oeField = getField(61);
            if (oeField instanceof OEFieldDouble) {
                final double limitPrice = ((OEFieldDouble) oeField).getDouble();
                FuturesSpreadUtil.addLegMessages(message, symbolData, futuresSpreadSymbolDataList);
            }
        }

        // Options replace 379 and add the delegate's 376 when a 379 is found, and then always get
        // the option data fields; futures get contract size and tick value instead.
        if (symbolData.isOption()) {
            oeField = getField(379);
            if (oeField != null) {
                message.replaceField(oeField);
                message.addField(delegateMessage.findField(376));
            }
            addMissingTMOptionData(message);
        } else if (symbolData.isFuture()) {
            OEUtil.addContractSize(message, symbolData);
            OEUtil.addTickValue(message, symbolData);
        }

        OEUtil.addCMEMultiplier(message, symbolData);

        OEFieldLong sideField = (OEFieldLong) getField(26);
        // A message without side field 26 is treated as a buy for the position-close step.
        boolean isBuy = sideField != null ? OEUtil.isTradeTypeBuy(sideField.getInteger()) : true;

        OEUtil.addPCloseOrOther(message, symbolData, isBuy);

        // New orders get action 1. A modify drops every field 25 and gets action 9. It also takes
        // trade type 26 and field 87 from the delegate message, so those are sent even if earlier
        // steps stored other values, and 803 is included when present.
        if (!isModify) {
            message.addField(new OEFieldAction(1));
        } else {
            message.deleteAllField(25);
            message.addField(new OEFieldAction(9));

            OEFieldLong tType = delegateMessage.getLong(26);
            if (tType != null) {
                message.setLong(26, tType.getInteger());
            }

            OEFieldLong aType = delegateMessage.getLong(87);
            if (aType != null) {
                message.setLong(87, aType.getInteger());
            }

            if (getField(803) != null) message.addField(getField(803));
        }

        // A put/call field 378 on the delegate message always overrides the collected one.
        OEFieldLong putOrCallDelegateField = delegateMessage.getLong(378);
        if (putOrCallDelegateField != null) {
            message.replaceField(putOrCallDelegateField);
        }

        message.addField(OESettingsData.getIDNum());
        message.addField(new OEFieldLong(51, OEServerConnection.getConnectionID()));

        // Fix exchange if missing
        OEFieldLong exchangeField = message.getLong(29);
        // Exchange 29 is rebuilt from the message's full symbol only when it is missing, and the
        // step is logged.
        if (exchangeField == null) {
            StringOut.println("exchange missing: attempting to add one");
            message.addField(OEUtil.createFieldExchange(OEUtil.getFullSymbol(message)));
        }

        // set the message Time
        long sentTimeL = OEServerConnection.getOEServerDateTimeBestGuess();
        // The sent time is the connection's best guess at the server clock rather than the local
        // clock.
        message.addField(new OEFieldDateTime(435, sentTimeL));

        // contingent orders check group id;
        OEFieldString groupField = getFieldString(838);
        // A group 838 that the dependent order manager reports as local triggers
        // lookupDependentOrder for that group ID.
        if (null != groupField) {
            String groupId = groupField.getString();

            if (DependentOrderManager.getOrderManager().isLocalGroup(groupId)) {
                DependentOrderManager.lookupDependentOrder(groupId);
            }
        }

        // if we have an internal note attached then apply as memo
        // field
        oeField = getField(1320);
        // The memo is trimmed and sent as 883 only if something remains, so the single space that
        // cacheFields stores by default is dropped.
        if (oeField != null) {
            String notes = oeField.getDisplayString();
            if (notes != null) {
                notes = notes.trim();
                if (!notes.isEmpty()) {
                    message.addField(new OEFieldString(883, notes));
                }
            }
        }

        // if we have an external note attached then apply as an
        // special instructions field
        oeField = getField(1321);
        // Likewise, 1321 becomes 713 only when it is non-blank after trimming, so the space that
        // setBrokerInstruction stores sends nothing.
        if (oeField != null) {
            String notes = oeField.getDisplayString();

            if (notes != null) {
                notes = notes.trim();

                if (!notes.isEmpty()) {
                    message.addField(new OEFieldString(713, notes));
                }
            }
        }

        // A real strategy overwrites 106 and 1244 with its name and display name, and saveTo then
        // writes its parameters for a new order or a modify.
        if (algoStrategy.isPresent()) {
            AlgoStrategy algoStrategy = this.algoStrategy.get();

            if (!algoStrategy.isNoneStrategy()) {
                message.replaceField(new OEFieldString(106, algoStrategy.getName()));
                message.replaceField(new OEFieldString(1244, algoStrategy.getDisplayName()));
            }

            // call saveTo even if it is a none strategy
            algoStrategy.saveTo(message, symbolData, isModify, false);
        }

        // make sure wheels fields are there.
        OEUtil.addWheelFields(message, symbolData);

        return message;
    }

    public OEMessageDecorator getMessageDecorator() {
        return messageDecorator;
    }

    public void setMessageDecorator(OEMessageDecorator decorator) {
        messageDecorator = decorator;
    }

    /**
     * Copies fields 395 and 388 from the stored fields or the delegate message and adds the option
     * fields for the symbol. When the option's underlier has price attribute 116, that price is
     * added as 687.
     */
    private void addMissingTMOptionData(OEMessage message) {
        message.replaceField(getField(395));
        message.replaceField(getField(388));

        OEUtil.addOptionFields(message, symbolData);

        // add underlier price
        OptionDataAD optionDataAD = (OptionDataAD) symbolData.getAttribute(3868);

        if (optionDataAD != null) {
            OptionData optionData = (OptionData) optionDataAD.getValue();

            if (optionData != null) {
                SymbolData underlierSymbolData = optionData.getUnderlierSymbolData();

                if (underlierSymbolData != null) {
                    PriceAD underlierPriceAD = (PriceAD) underlierSymbolData.getAttribute(116);

                    if (underlierPriceAD != null) {
                        message.addField(new OEFieldDouble(687, underlierPriceAD.getDoubleValue()));
                    }
                }
            }
        }
    }

    /**
     * Returns the first allowed ID source for the destination, or null when the destination is
     * unknown or the server destinations are unavailable. The algo genetics name falls back to ID
     * source 8 when its allowed list is empty.
     */
    private static IDSource getIDSource(String destination) {
        IDSource defaultIdSource = null;

        OEFieldDestination destF = getDestination(destination);
        if (destF == null) {
            return null;
        }

        OEDestinations destinations = OEServerConnection.getDestinations();
        if (destinations != null) {
            List<IDSource> idSources = destinations.getAllowedIDSources(destF);
            if (!idSources.isEmpty()) {
                defaultIdSource = idSources.get(0);
            } else if (destination.equalsIgnoreCase(AGModel.ALGO_GENETICS_DEST_NAME)) {
                defaultIdSource = IDSources.getIDSourceByID("8");
            }
        }

        return defaultIdSource;
    }

    /**
     * A custom destination yields its parent; otherwise the server's list is searched. The algo
     * genetics name gets a destination with ID 0 when nothing else matched.
     */
    private static OEFieldDestination getDestination(String destinationString) {
        OEFieldDestination returnDest = null;
        CustomDestination customDest = CustomDestinationUtils.findCustomDestination(destinationString);
        if (customDest != null) {
            return customDest.getParentDest();
        }

        OEDestinations destinations = OEServerConnection.getDestinations();
        if (destinations != null) {
            returnDest = destinations.findDestination(destinationString);
        }

        if ((returnDest == null) && destinationString.equalsIgnoreCase(AGModel.ALGO_GENETICS_DEST_NAME)) {
            returnDest = new OEFieldDestination(0, destinationString);
        }

        return returnDest;
    }

    /**
     * When ALLOW_BLANK_CURRENCY is on, only a symbol with resolve error code 0, or one passing its
     * second request check, takes the alternate ID for the source's type; others use
     * getSecurityID. With it off, every symbol takes the alternate ID path. Options always use
     * getSecurityID, and an empty Optional means no ID was found.
     */
    private static Optional<String> getSecurityID(IDSource idSource, SymbolData symbolData) {
        boolean isValidSymbol = false;
        if (ALLOW_BLANK_CURRENCY) {
            isValidSymbol = symbolData.getResolveErrorCode() == 0 || symbolData.isRequestedThroughBloomberg();
        } else {
            isValidSymbol = true;
        }

        if (isValidSymbol) {
            String sourceIDType = idSource.getTypeID();
            String securityID = symbolData.getAlternateID(sourceIDType);

            if (symbolData.isOption()) {
                securityID = symbolData.getSecurityID();
            }

            return Optional.ofNullable(securityID);
        } else {
            return Optional.ofNullable(symbolData.getSecurityID());
        }
    }

    /**
     * Returns -1 when no long field 60 is stored or on the delegate message.
     */
    public int getAccountNumber() {
        int accountNum = -1;
        OEFieldLong accountField = getFieldLong(60);

        if (accountField != null) {
            accountNum = accountField.getInteger();
        }

        return accountNum;
    }

    /**
     * Order and done-away forwarding both build a modify from the node's first pending order; only
     * the target variant builds a new order.
     */
    public static OrderConfirmMessage createOrderForwardingMessage(TreeTableNode node) {
        return new OrderConfirmMessage(node, true);
    }

    public static OrderConfirmMessage createTargetForwardingMessage(TreeTableNode node) {
        return new OrderConfirmMessage(node, false);
    }

    public static OrderConfirmMessage createDoneAwayForwardingMessage(TreeTableNode node) {
        return new OrderConfirmMessage(node, true);
    }

    /**
     * Copies the node's user-edited values into an immutable map, skipping fields whose edited
     * value is null, so later node edits do not change this message.
     */
    static Map<TMField, CalculatorValue> createEditedValueMap(TreeTableNode node) {
        final ImmutableMap.Builder<TMField, CalculatorValue> builder = ImmutableMap.builder();

        final Set<TMField> editedFields = node.getUserEditedFields();

        for (TMField fid : editedFields) {
            CalculatorValue value = node.getEditedValue(fid);

            if (value != null) {
                builder.put(fid, value);
            }
        }

        return builder.build();
    }
}
