/*
 * Builds a SingleOrderAction whose attribute map holds the order-entry fields for one symbol row.
 * It also copies a chosen action's values back into a tree-table node. The private constructor,
 * reached through createSingleOrderActionFrom, stores the calculator provider, puts the symbol
 * data under key 65335 and runs fillInAttributes. That method gathers account, symbol, term,
 * destination, price, quantity, reference and strategy values from the provider's OE fields and
 * calculated TM values, and turns each one into an attribute through addAttribute. The row's
 * calculated price code drives the order type, peg type and order price helpers, which resolve
 * named prices such as last, bid or ask and apply offsets. setSingleOrderAction works the other
 * way: it writes a description's first action into a node's edited values and rebuilds the node's
 * price code text.
 */
package com.rentazo.fa.data.plugin.action;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.rentazo.fa.data.IDSource;
import com.rentazo.fa.data.IDSources;
import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.SymbolDataUtil;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.algoGenetics.AGModel;
import com.rentazo.fa.data.attribute.AbstractAttribute;
import com.rentazo.fa.data.attribute.Attribute;
import com.rentazo.fa.data.attribute.DoubleAttribute;
import com.rentazo.fa.data.attribute.IntegerAttribute;
import com.rentazo.fa.data.attribute.StringAttribute;
import com.rentazo.fa.data.oe.OEAccountCollection;
import com.rentazo.fa.data.oe.OEDestinations;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldAccountType;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldFactory;
import com.rentazo.fa.data.oe.OEFieldInstrumentType;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldOrderType;
import com.rentazo.fa.data.oe.OEFieldPrice;
import com.rentazo.fa.data.oe.OEFieldRestrictions;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEFieldTerm;
import com.rentazo.fa.data.oe.OEFieldTradeType;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.PriceCodes;
import com.rentazo.fa.data.oe.algo.AlgoStrategy;
import com.rentazo.fa.data.oe.algo.AlgoStrategyUtil;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributeFactory;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderDefaultSet;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.plugin.NeoPluginDescription;
import com.rentazo.fa.data.plugin.PluginAttributes;
import com.rentazo.fa.data.plugin.action.defaultactions.MultiOrderAction;
import com.rentazo.fa.data.plugin.action.defaultactions.SingleOrderAction;
import com.rentazo.fa.data.tm.calculator.Calculators;
import com.rentazo.fa.data.tm.calculator.field.ExpireCalculator;
import com.rentazo.fa.data.tm.calculator.provider.AbstractCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.field.TMFields;
import com.rentazo.fa.data.tm.symbol.SymbolGroup;
import com.rentazo.fa.data.tm.treetable.TreeTableNode;
import com.rentazo.util.CustomDefaultsUtil;
import com.rentazo.util.OEUtil;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

public class SingleOrderActionCalculator
{
    /**
     * Tags walked in this order by setSingleOrderAction: each is copied from the chosen action
     * into the node's edited values, or cleared through resetAttribute when no description is
     * given.
     */
    private static int[] ACTION_FIELDS = { 892, 105, 172,
            159, 61, 158, 63, 155, 157, 173, 42, 27, 65328, 106 };

    /**
     * TM field whose calculated display string becomes the tag 384 value for trade types 3 and 6
     * in fillInAttributes.
     */
    public static final TMField SHORT_LOCATE = TMFields.getFieldByIntegerKey(384);

    @SuppressWarnings("nls")
	public static final String EMPTY_STRING = "";
    /**
     * Threshold at or below which formPriceCodeValue treats the edited price as unset and shows
     * the price type name instead of a number.
     */
    private static final double VERY_SMALL = 0.0001;
    private static final String SPACE = " ";
    /**
     * For the destination and user destination keys, the number in the key matches the OE tag that
     * the calculated value is written to (42 and 888).
     */
    private static final TMField destinationFieldID = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-42");
    private static final TMField userDestinationFieldID = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-888");
    private static final TMField orderQuantityFieldID = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-65491");

    /**
     * The broker strategy key feeds tag 106. The price code, price, price type and order type keys
     * are read by formPriceCodeValue and by the find helpers.
     */
    private static final TMField brokerStrategyFieldID = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-106");
    private static final TMField priceCodeFieldID = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-65464");
    private static final TMField priceFieldID = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-61");
    private static final TMField priceTypeFieldID = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-65328");
    private static final TMField orderTypeFieldID = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-27");

    /**
     * Market data fields that getActualPrice picks from, by the name of the price type found in a
     * price code.
     */
    private static final TMField bidFieldID = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-45091");
    private static final TMField askFieldID = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-45090");
    private static final TMField lastFieldID = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-45172");
    private static final TMField midFieldID = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-48907");
    private static final TMField openFieldID = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-45167");
    private static final TMField pcloseFieldID = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-45177");

    /**
     * Row source for every OE field and calculated value read while filling the action and
     * validating the term.
     */
    final AbstractCalculatorProvider calculatorProvider;
    /**
     * Created and filled once in the constructor, then returned as is by getSingleOrderAction.
     */
    private final SingleOrderAction singleOrderAction;

    /**
     * Each call builds a new calculator, so each returned action is filled from the provider's
     * values at the moment of the call.
     */
    public static SingleOrderAction createSingleOrderActionFrom(AbstractCalculatorProvider calculatorProvider)
    {
        SingleOrderActionCalculator action = new SingleOrderActionCalculator(calculatorProvider);

        return action.getSingleOrderAction();
    }

    /**
     * Order matters: initAction runs before the attribute map is written, and the symbol data goes
     * in under key 65335 before fillInAttributes adds the remaining order fields.
     */
    private SingleOrderActionCalculator(AbstractCalculatorProvider calculatorProvider)
    {
        this.calculatorProvider = calculatorProvider;

        singleOrderAction = new SingleOrderAction();
        singleOrderAction.initAction();
        singleOrderAction.getAttributes().put(65335, calculatorProvider.getSymbolData());

        // The class declares no toString and extends nothing, so the name is Object's
        // class-name-and-hash string.
        singleOrderAction.setName(toString());
        fillInAttributes(singleOrderAction);

    }

    public SingleOrderAction getSingleOrderAction()
    {
        return singleOrderAction;
    }

    /**
     * Attributes go into the map by ID, so a later field that maps to the same ID as an earlier
     * one replaces it. For this reason addNonViewableFields runs last: its values win over those
     * added above.
     */
    private void fillInAttributes(SingleOrderAction singleOrderAction)
    {
        // The action keeps this calculator as its source object.
        singleOrderAction.setSource(this);
        OrderEntryDefaults defaults = OESettingsData.getDefaults(false);
        // Stays 0 when field 26 is not an OEFieldTradeType, and that 0 is what isTradeTypeBuy
        // receives further down.
        int tradeType = 0; //used later
        // The account type is derived from the provider's account before any account lookup below,
        // so getAccountType sees the provider's account and not the one found by name or number.
        addAttribute(singleOrderAction, new OEFieldAccountType(getAccountType(calculatorProvider.getSymbolData(), calculatorProvider.getAccount())));
        OEField tradeTypeField = calculatorProvider.getOEField(26);
        // The instanceof test also rejects a null field, so with no trade type no trade-type
        // attributes are added.
        if (tradeTypeField instanceof OEFieldTradeType)
        {
            tradeType = ((OEFieldTradeType) tradeTypeField).getInteger();
            addAttribute(singleOrderAction, tradeTypeField); //add regular trade type

            // Trade types 3, 6 and 99 add account type 4, which may replace the account type added
            // above. Types 3 and 6 also add the short locate value.
            if (tradeType == 3 || tradeType == 6 || tradeType == 99)
            {
                addAttribute(singleOrderAction, new OEFieldAccountType(4));

                if (tradeType == 3 || tradeType == 6)
                {
                    // A null calculated value leaves the string empty, so tag 384 is still added,
                    // with an empty value.
                    CalculatorValue shortLocateVal = Calculators.calculateComponentValue(SHORT_LOCATE, calculatorProvider);
                    String shortLocateStr = EMPTY_STRING;
                    if (shortLocateVal != null)
                        shortLocateStr = shortLocateVal.getDisplayString();
                    addAttribute(singleOrderAction, new OEFieldString(384, shortLocateStr)); //add short locate flag
                }
            }
        }
        // addAttribute ignores null, so a provider without field 194 simply adds nothing here.
        addAttribute(singleOrderAction, calculatorProvider.getOEField(194));
        OEField accountNumber = calculatorProvider.getOEField(60);
        OEField accountField = calculatorProvider.getOEField(24);
        OEMessageAccount account = null;
        // When exactly one of account number (60) and account name (24) is set, the missing one is
        // filled from the server's account collection. When both or neither are set, no lookup
        // happens here and account stays null.
        if (accountField == null && accountNumber != null) //fill in account name if number is set
        {
            OEAccountCollection accountCollection = OEServerConnection.getAccountCollection();
            account = accountCollection.findAccount(accountNumber.getDataAsInt());
            if (account != null)
            {
                // Any exception while building the name field is swallowed and leaves the name
                // field null, so it is not added.
                try
                {
                    accountField = new OEFieldString(24, account.getAccountName());
                } catch (Exception exception)
                {
                }
            }
        } else if (accountField != null && accountNumber == null) //fill in account number if name is set
        {
            // The name field's display string is the lookup key. A miss leaves the number null.
            OEAccountCollection accountCollection = OEServerConnection.getAccountCollection();
            account = accountCollection.getAccountByName(accountField.getDisplayString());
            if (account != null)
            {
                try
                {
                    // As above, a failure here leaves the number field null, and addAttribute then
                    // skips it.
                    accountNumber = new OEFieldLong(60, account.getAccountNumber());
                } catch (Exception exception)
                {
                }
            }
        }
        // Either field may still be null here, in which case addAttribute skips it.
        addAttribute(singleOrderAction, accountNumber);
        addAttribute(singleOrderAction, accountField);
        OEField optionPosField = calculatorProvider.getOEField(376);
        if (optionPosField != null)
            addAttribute(singleOrderAction, optionPosField);

        //add prime broker for short locate
        if (account == null && accountField != null)
        {
            OEAccountCollection accountCollection = OEServerConnection.getAccountCollection();
            account = accountCollection.getAccountByName(accountField.getDisplayString());
        }

        // The prime broker default is chosen for the symbol's exchange number, read from the
        // provider's symbol data.
        if (account != null)
            addAttribute(singleOrderAction, new OEFieldString(826,
					account.getDefaultLocatePrimeBroker(calculatorProvider.getSymbolData().getExchangeInt())));
        else
        {
            // Without an account, no tag 826 is added. The message is printed and building
            // continues.
            StringOut.println("Cannot Rebalance.  Account is null.  Is the \"Aggregate Accounts\" setting enabled?");
        }

        // The whole symbol-specific block is skipped when the provider has no symbol data. Fields
        // added after it do not depend on it, except the ID source and security ID handling
        // further down.
        SymbolData symbolData = calculatorProvider.getSymbolData();
        if (symbolData != null)
        {
            // The subscribed symbol string is the key for exchange parsing and for the custom
            // default lookups below; the order's symbol field uses the separate Rentazo symbol.
            String symbol = symbolData.getSubscribedSymbolString();
            addAttribute(singleOrderAction, new OEFieldString(19, symbolData.getRentazoSymbol())); //add symbol (rentazo) to order
            addAttribute(singleOrderAction, OEUtil.createFieldExchange(symbol)); // add exchange if it exists
            // Restrictions and term come from custom order-entry defaults for this symbol. For the
            // term, "DAY" is passed as the last argument.
            String aonKey = CustomDefaultsUtil.getStringProperty(symbolData, defaults, symbol, "oe.default.part");
            addAttribute(singleOrderAction, new OEFieldRestrictions(aonKey));
            String tifKey = CustomDefaultsUtil.getStringProperty(symbolData, defaults, symbol, "oe.default.tif", "DAY");
            OEFieldTerm term = new OEFieldTerm(tifKey);
            // An original order type of MOO forces the OPG term. Otherwise term codes 5 and 9 are
            // turned into DAY.
            if("MOO".equals(findOriginalOrderTypeString(calculatorProvider))) {
            	//MOO orders are sent with an OPG term
            	term.setTerm("OPG");
            }
            else if(OEFieldTerm.getTerm(term.getDisplayString()) == 5 ||
            		OEFieldTerm.getTerm(term.getDisplayString()) == 9) {
            	term.setTerm("DAY");
            }
            
            //keep the term only if the destination allows it
            term = validateTerm(Calculators.calculateComponentValue(destinationFieldID, calculatorProvider),
                    term);
            addAttribute(singleOrderAction, term);
            // Symbol attribute 202 supplies the current price for tag 456, which falls back to 0.0
            // when that attribute is absent.
            double currentPrice = 0.0;
            SymbolAttributeData priceAD = symbolData.getAttribute(202);
            if (priceAD != null)
                currentPrice = ((PriceAD) priceAD).getDoubleValue();
            addAttribute(singleOrderAction, new OEFieldDouble(456, currentPrice));

            // The currency is upper-cased. Tag 348 is skipped when the attribute or its formatted
            // string is null.
            String symbolCurrency = null;
            SymbolAttributeData sad = symbolData.getAttribute(258);
            if (sad != null)
            {
                String currencyString = sad.getFormattedString();
                if (currencyString != null)
                    symbolCurrency = currencyString.toUpperCase();
            }
            
            if (symbolCurrency != null)
            {
                OEFieldString currency = new OEFieldString(348, symbolCurrency);
                addAttribute(singleOrderAction, currency);

            }

            // Security type and instrument type are both derived from the symbol data by OEUtil
            // and added unconditionally within this block.
            int securityType = OEUtil.getSecurityType(symbolData);
            addAttribute(singleOrderAction, new OEFieldLong(245, securityType));

            int instrumentType = OEUtil.getInstrumentType(symbolData);
            addAttribute(singleOrderAction, new OEFieldInstrumentType(instrumentType));

            // Tag 836 is added only when OEUtil returns a maturity day.
            String maturityDay = OEUtil.getFuturesMaturityDay(symbolData);

            if (maturityDay != null)
                addAttribute(singleOrderAction, new OEFieldString(836, maturityDay));

            // Contract size and tick value are checked only for symbols that support them. Each
            // one is added only when positive.
            if (SymbolDataUtil.supportsContractSizeAndTickValue(symbolData))
            {
                int contractSize = OEUtil.getContractSize(symbolData);
                if (contractSize > 0)
                    addAttribute(singleOrderAction, new OEFieldLong(1298, contractSize));
                double tickValue = OEUtil.getTickValue(symbolData);
                if (tickValue > 0)
                    addAttribute(singleOrderAction, new OEFieldDouble(1342, tickValue));
            }

            // The buy flag comes from tradeType, which is 0 when no trade type field was found.
            Double pCloseOrOther = OEUtil.getPCloseOrOther(symbolData, OEUtil.isTradeTypeBuy(tradeType));
            if (pCloseOrOther != null)
                addAttribute(singleOrderAction, new OEFieldDouble(1343, pCloseOrOther.doubleValue()));

            // Symbology is added only when the action's map is an OrderAttributes.
            PluginAttributes attributes = singleOrderAction.getAttributes();
            if (attributes instanceof OrderAttributes)
                OrderAttributeFactory.addSymbology(symbolData, (OrderAttributes) attributes);

        }

        // Tag 350 comes from the provider, not the symbol data, so it is added even when there is
        // no symbol data.
        addAttribute(singleOrderAction, new OEFieldLong(350, calculatorProvider.getDisplayPriceBase()));
        // A calculated destination wins over the provider's field 42. The same calculated value is
        // passed to addBrokerStrategyFields at the end.
        CalculatorValue destination = Calculators.calculateComponentValue(destinationFieldID, calculatorProvider);
        OEField destinationField = null;

        if (destination != null)
            destinationField = new OEFieldString(42, destination.getDisplayString()); //override destination
        else
            destinationField = calculatorProvider.getOEField(42); //original dest.

        if (destinationField != null)
        {
            // The flex destination name is swapped for a fixed destination string before the field
            // is added.
            if (destinationField.getDisplayString().equals(AGModel.FLEX_DEST_NAME))
            {
                destinationField = new OEFieldString(42, "JPMS-FLEX");
            }
            // For the algo genetics destination, four attributes are put straight into the map:
            // 198 set to 2, the strategy name, and the master user's ID and domain.
            if (destinationField.getDisplayString().equals(AGModel.ALGO_GENETICS_DEST_NAME))
            {
                IntegerAttribute isStrategyAttribute = new IntegerAttribute(198, 2);
                StringAttribute strategyNameAttribute = new StringAttribute(321, AGModel.ALGO_GENETICS_DEST_NAME);
                StringAttribute authUserAttribute = new StringAttribute(688, UserData.getMasterUser().getUserID());
                StringAttribute authDomainAttribute = new StringAttribute(689, UserData.getMasterUser().getDomain());

                singleOrderAction.getAttributes().put(isStrategyAttribute.getID(), isStrategyAttribute);
                singleOrderAction.getAttributes().put(strategyNameAttribute.getID(), strategyNameAttribute);
                singleOrderAction.getAttributes().put(authUserAttribute.getID(), authUserAttribute);
                singleOrderAction.getAttributes().put(authDomainAttribute.getID(), authDomainAttribute);
            }
            addAttribute(singleOrderAction, destinationField);
        }

        // Check the user destination 
        CalculatorValue userDestination = Calculators.calculateComponentValue(userDestinationFieldID, calculatorProvider);
        OEField userDestinationField = null;

        if (userDestination != null)
            userDestinationField = new OEFieldString(888, userDestination.getDisplayString()); //override userdestination
        else
            userDestinationField = calculatorProvider.getOEField(888); //original userdest

        if (userDestinationField != null)
        {
            addAttribute(singleOrderAction, userDestinationField);
        }

        // ID source, security ID and country code are added only when master user feature 44 is on
        // and a destination is known.
        boolean currencyFeatureEnabled = UserData.getMasterUser().isFeatureEnabled(44);
        
        if (currencyFeatureEnabled && destinationField != null)
        {
            // getIDSource picks the first allowed ID source for the destination. Tag 441 is added
            // only when getSecurityID finds an ID.
            IDSource idSource = getIDSource(destinationField.getDisplayString());
            if (idSource != null)
            {
                StringAttribute idSourceAttribute = new StringAttribute(440, idSource.getID());
                singleOrderAction.getAttributes().put(idSourceAttribute.getID(), idSourceAttribute);
                String securityID = getSecurityID(idSource, symbolData);
                if (securityID != null)
                {
                    StringAttribute securityIDAttribute = new StringAttribute(441, securityID);
                    singleOrderAction.getAttributes().put(securityIDAttribute.getID(), securityIDAttribute);
                }
                
                // symbolData can be null here because this block is outside the symbol block
                // above.
                if(symbolData != null && symbolData.getTSymInfo() != null) {
                	String countryCode = symbolData.getTSymInfo().getCountryCode();
                	if(countryCode != null) {
                		StringAttribute countryCodeAttribute = new StringAttribute(569, countryCode);
                		singleOrderAction.getAttributes().put(countryCodeAttribute.getID(), countryCodeAttribute);
                	}
                }
            }
        }

        // Order type, price and peg type all come from the calculated price code. Each helper
        // returns null when there is no usable code, and addAttribute then skips it.
        addAttribute(singleOrderAction, findOrderType(calculatorProvider));
        addAttribute(singleOrderAction, findOrderPrice(calculatorProvider, null));
        addAttribute(singleOrderAction, findPegType(calculatorProvider));

    	// The calculated quantity is stored as tag 22 through its Integer value. Without a
    	// calculated quantity, no tag 22 is added.
    	CalculatorValue orderedShares = Calculators.calculateComponentValue(orderQuantityFieldID, calculatorProvider);
    	if(orderedShares != null) {
    		OEFieldLong sharesField = new OEFieldLong(22, orderedShares.getInteger().intValue());
            addAttribute(singleOrderAction, sharesField);
    	}

        //  Add REF ID to the order.  Default to what the terminal provides if that is there, and if not, then to what is set in settings.
        CalculatorValue refIdValue = Calculators.calculateComponentValue(TMFields.getFieldByIntegerKey(104), calculatorProvider);
        if (refIdValue != null && !refIdValue.getDisplayString().isEmpty()) {
        	addAttribute(singleOrderAction, new OEFieldString(104, refIdValue.getDisplayString()));
        }
        else {
        	String refID = OESettingsData.getRefID(calculatorProvider.getSymbolData());
            if (refID != null && refID.length() > 0)
                addAttribute(singleOrderAction, new OEFieldString(104, refID));
        }
            
        //add in sub destination
        addAttribute(singleOrderAction, calculatorProvider.getOEField(173));
        

        //add in broker strategy fields
        addBrokerStrategyFields(singleOrderAction, destination);

        //add edited fields
        addNonViewableFields(singleOrderAction, calculatorProvider.getSymbolData());

    }
    

    /**
     * Copies the order attributes that are not viewable in the table onto the action as OE fields.
     * @param singleOrderAction
     * @param symbolData
     */
    @SuppressWarnings("nls")
	static void addNonViewableFields(SingleOrderAction singleOrderAction, SymbolData symbolData)
    {
        // Reads order-library attributes already in the map and adds them back as OE fields
        // through addAttribute. Nothing is done unless the map is an OrderAttributes.
        PluginAttributes singleActionAttributes = singleOrderAction.getAttributes();

        if (!(singleActionAttributes instanceof OrderAttributes))
        	return;

        OrderAttributes singleOrderAttributes = (OrderAttributes) singleActionAttributes;
        Object obj = null;

        // Term 31 is copied as a term field. When its value is 5, the date offset 65363 and time
        // 65364 are copied too, if present with the expected attribute types.
        obj = singleOrderAttributes.get(31);
        if (obj instanceof IntegerAttribute)
        {
            int tif = ((IntegerAttribute) obj).getInteger();
            // createField with a null value gives a field of the tag's type. The cast lets its
            // integer be set from the attribute.
            OEField field = OEFieldFactory.createField(31, null);
            ((OEFieldTerm) field).setInteger(tif);
            addAttribute(singleOrderAction, field);

            if (tif == 5)
            {
                obj = singleOrderAttributes.get(65363);
                if (obj instanceof IntegerAttribute)
                {
                    int dateOffset = ((IntegerAttribute) obj).getInteger();
                    OEField gtdField = OEFieldFactory.createField(65363, null);
                    ((OEFieldLong) gtdField).setInteger(dateOffset);
                    addAttribute(singleOrderAction, gtdField);
                }

                obj = singleOrderAttributes.get(65364);
                if (obj instanceof StringAttribute)
                {
                    String time = ((StringAttribute) obj).getString();
                    OEField gttField = OEFieldFactory.createField(65364, null);
                    ((OEFieldString) gttField).setString(time);
                    addAttribute(singleOrderAction, gttField);
                }
            }

        }

        // Each copy below checks the attribute's type with instanceof, so an absent attribute, or
        // one of another type, is skipped.
        obj = singleOrderAttributes.get(169);
        if (obj instanceof StringAttribute)
        {
            String instruction = ((StringAttribute) obj).getString();
            OEField field = OEFieldFactory.createField(169, null);
            ((OEFieldString) field).setString(instruction);
            addAttribute(singleOrderAction, field);
        }

        obj = singleOrderAttributes.get(173);
        if (obj instanceof StringAttribute)
        {
            String usesSubDest = ((StringAttribute) obj).getString();
            OEField field = OEFieldFactory.createField(173, null);
            ((OEFieldString) field).setString(usesSubDest);
            addAttribute(singleOrderAction, field);
        }

        // Display price: type 65331 picks a market price through getPrice, then offset 312 and
        // operator 65282 are applied. Type 0 leaves the price at 0, but fields 312 and 158 are
        // still added. With no type attribute, neither is added.
        IntegerAttribute displayPriceType = (IntegerAttribute) singleOrderAttributes.get(65331);
        double displayPrice = 0;

        if (displayPriceType != null)
        {
            int dispPrice = displayPriceType.getInteger();
            if (dispPrice != 0)
            {
                displayPrice = getPrice(dispPrice, symbolData);
                double dPriceOffset = 0;
                // Attribute 312 is read here as the offset, before a field for tag 312 holding the
                // computed price is added below.
                DoubleAttribute displayPriceOffset = (DoubleAttribute) singleOrderAttributes.get(312);
                if (displayPriceOffset != null)
                {
                    dPriceOffset = displayPriceOffset.getDouble();
                }
                IntegerAttribute displayPriceOperator = (IntegerAttribute) singleOrderAttributes.get(65282);
                
                // A missing operator attribute is passed as null and treated as operator 0 by the
                // overload.
                displayPrice = getPriceValueFromMathAttribute(displayPriceOperator, displayPrice, dPriceOffset, symbolData);
            }
            OEField displayPriceField = OEFieldFactory.createField(312, null);
            ((OEFieldPrice) displayPriceField).setDouble(displayPrice);
            addAttribute(singleOrderAction, displayPriceField);

            //The display price is also sent as the discretion price
            OEFieldDouble displayPriceWhichIsReallyDiscretionPriceField = new OEFieldDouble(158, displayPrice);
            addAttribute(singleOrderAction, displayPriceWhichIsReallyDiscretionPriceField);

        }

        // Attribute 311 holds the display size but is written out as tag 105.
        obj = singleOrderAttributes.get(311);
        if (obj instanceof IntegerAttribute)
        {
            int dispSize = ((IntegerAttribute) obj).getInteger();
            OEField field = OEFieldFactory.createField(105, null);
            ((OEFieldLong) field).setInteger(dispSize);
            addAttribute(singleOrderAction, field);
        }

        obj = singleOrderAttributes.get(172);
        if (obj instanceof IntegerAttribute)
        {
            int minFill = ((IntegerAttribute) obj).getInteger();
            OEField field = OEFieldFactory.createField(172, null);
            ((OEFieldLong) field).setInteger(minFill);
            addAttribute(singleOrderAction, field);
        }

        obj = singleOrderAttributes.get(159);
        if (obj instanceof IntegerAttribute)
        {
            int discQty = ((IntegerAttribute) obj).getInteger();
            OEField field = OEFieldFactory.createField(159, null);
            ((OEFieldLong) field).setInteger(discQty);
            addAttribute(singleOrderAction, field);
        }

        obj = singleOrderAttributes.get(157);
        if (obj instanceof DoubleAttribute)
        {
            Double discOffset = ((DoubleAttribute) obj).getDouble();
            OEField field = OEFieldFactory.createField(157, null);
            ((OEFieldDouble) field).setDouble(discOffset);
            addAttribute(singleOrderAction, field);
        }

        obj = singleOrderAttributes.get(155);
        if (obj instanceof DoubleAttribute)
        {
            Double pegOffset = ((DoubleAttribute) obj).getDouble();
            OEField stopPriceField = OEFieldFactory.createField(155, null);
            ((OEFieldDouble) stopPriceField).setDouble(pegOffset);
            addAttribute(singleOrderAction, stopPriceField);
        }

        obj = singleOrderAttributes.get(309);
        if (obj instanceof IntegerAttribute)
        {
            int pegType = ((IntegerAttribute) obj).getInteger();
            OEField field = OEFieldFactory.createField(309, null);
            ((OEFieldLong) field).setInteger(pegType);
            addAttribute(singleOrderAction, field);
        }

        // The stop price is added whenever the map is an OrderAttributes: 0 with no type and no
        // offset, getPrice of type 65332 when a type is set, then offset 63 with operator 65283
        // applied when an offset exists.
        double stopPrice = 0;
        IntegerAttribute stopPriceType = (IntegerAttribute) singleOrderAttributes.get(65332);

        if (stopPriceType != null)
            stopPrice = getPrice(stopPriceType.getInteger(), symbolData);

        DoubleAttribute stopPriceOffset = (DoubleAttribute) singleOrderAttributes.get(63);
        if (stopPriceOffset != null)
        {
            double sPriceOffset = stopPriceOffset.getDouble();
            IntegerAttribute stopPriceOperator = (IntegerAttribute) singleOrderAttributes.get(65283);
            // Example: with no type and an offset attribute, the math starts from a stop price of
            // 0, and a missing operator counts as 0.
            stopPrice = getPriceValueFromMathAttribute(stopPriceOperator, stopPrice, sPriceOffset, symbolData);
        }

        OEField field = OEFieldFactory.createField(63, null);
        ((OEFieldPrice) field).setDouble(stopPrice);
        addAttribute(singleOrderAction, field);

        // Account type 87 and restriction 30 are re-added last, so they can replace the values
        // added in fillInAttributes.
        obj = singleOrderAttributes.get(87);
        if (obj instanceof IntegerAttribute)
        {
            int acctType = ((IntegerAttribute) obj).getInteger();
            OEField afield = OEFieldFactory.createField(87, null);
            ((OEFieldAccountType) afield).setInteger(acctType);
            addAttribute(singleOrderAction, afield);
        }

        obj = singleOrderAttributes.get(30);
        if (obj instanceof IntegerAttribute)
        {
            int restriction = ((IntegerAttribute) obj).getInteger();
            OEField rfield = OEFieldFactory.createField(30, null);
            ((OEFieldRestrictions) rfield).setInteger(restriction);
            addAttribute(singleOrderAction, rfield);
        }
    }

    /**
     * Collects the non-viewable OE fields of the given entry
     * @param entry
     * @return list of the non-viewable fields
     */
    @SuppressWarnings("nls")
	public static List<OEField> getNonViewableFields(AbstractCalculatorProvider entry)
    {
    	// Builds a list of the non-viewable fields straight from the entry's OE fields, following
    	// addNonViewableFields but without an action. Nulls are skipped because Guava's
    	// ImmutableList rejects null elements.
    	ImmutableList.Builder<OEField> builder = ImmutableList.builder();
        OEField field = null;

        OEFieldString instField = entry.getOEFieldString(169);
        if(instField != null)
        	builder.add(instField);
        
        OEFieldString subDestField = entry.getOEFieldString(173);
        if(subDestField != null) 
        	builder.add(subDestField);

        SymbolData symbolData = entry.getSymbolData();

        // An existing field 312 is used as is. Otherwise, when 65331 is present, the display price
        // is derived from it and also added as tag 158.
        OEField displayPriceField = entry.getOEFieldDouble(312);
        if (displayPriceField != null)
        	builder.add(displayPriceField);
        else
        {
        	OEFieldLong dispPriceTypeField = entry.getOEFieldLong(65331);
        	double displayPrice = 0;
        	if (dispPriceTypeField != null)
        	{
        		int dispPrice = dispPriceTypeField.getInteger();
        		// A type of 0 skips the lookup and math, so a 312 of 0 and a 158 of 0 are added.
        		if (dispPrice != 0)
        		{
        			displayPrice = getPrice(dispPrice, symbolData);
        			double dPriceOffset = 0;
        			OEFieldDouble dispPriceOffsetField = entry.getOEFieldDouble(312);
        			if (dispPriceOffsetField != null)
        				dPriceOffset = dispPriceOffsetField.getDouble();
        			OEFieldLong displayPriceOperatorField = entry.getOEFieldLong(65282);

        			displayPrice = getPriceValueFromMathAttribute(displayPriceOperatorField, displayPrice, dPriceOffset, symbolData);
        		}
        		displayPriceField = OEFieldFactory.createField(312, null);
        		((OEFieldPrice) displayPriceField).setDouble(displayPrice);
        		builder.add(displayPriceField);

        		//The display price is also sent as the discretion price
        		OEFieldDouble displayPriceWhichIsReallyDiscretionPriceField = new OEFieldDouble(158, displayPrice);
        		builder.add(displayPriceWhichIsReallyDiscretionPriceField);


        	}
        }
        // Field 311 wins over 105 for the display size, so at most one of them is added.
        OEFieldLong dispSharesField = entry.getOEFieldLong(311);
        if (dispSharesField == null)
        	dispSharesField = entry.getOEFieldLong(105);
        if (dispSharesField != null)
        	builder.add(dispSharesField);

        OEFieldLong minSharesField = entry.getOEFieldLong(172);
        if (minSharesField != null)
        	builder.add(minSharesField);

        OEFieldLong discrQuantField = entry.getOEFieldLong(159);
        if (discrQuantField != null)
        	builder.add(discrQuantField);

        OEFieldDouble discrOffsetField = entry.getOEFieldDouble(157);
        if (discrOffsetField != null)
        	builder.add(discrOffsetField);

        OEFieldDouble pegDiffField = entry.getOEFieldDouble(155);
        if (pegDiffField != null)
        	builder.add(pegDiffField);

        OEFieldLong pegTypeField = entry.getOEFieldLong(309);
        if (pegTypeField != null)
        	builder.add(pegTypeField);

        Double stopPrice = null;
        // getPrice returns 0 when symbol data is missing, so any present type makes the stop price
        // non-null and the field is added.
        OEFieldLong stopPriceField = entry.getOEFieldLong(65332);
        if (stopPriceField != null)
        	stopPrice = getPrice(stopPriceField.getInteger(), symbolData);

        OEFieldDouble stopPriceOffsetField = entry.getOEFieldDouble(63);
        // As in addNonViewableFields, an offset without an operator is added to the stop price of
        // the type, or to 0 without one, so a working order's own stop price (63) is kept.
        if (stopPriceOffsetField != null)
        {
            double sPriceOffset = stopPriceOffsetField.getDouble();
            OEFieldLong stopPriceOperatorField = entry.getOEFieldLong(65283);
            stopPrice = getPriceValueFromMathAttribute(stopPriceOperatorField, stopPrice != null ? stopPrice.doubleValue() : 0.0, sPriceOffset, symbolData);
        }
        // No stop price field is added when there is neither a stop price type nor a 63.
        if(stopPrice != null) {
	        field = OEFieldFactory.createField(63, null);
	        ((OEFieldPrice) field).setDouble(stopPrice.doubleValue());
	        builder.add(field);
        }

        // Account type and fill instruction are passed through unchanged when present.
        OEFieldLong accountTypeField = entry.getOEFieldLong(87);
        if (accountTypeField != null)
        	builder.add(accountTypeField);

        OEFieldLong fillInstField = entry.getOEFieldLong(30);
        if (fillInstField != null)
        	builder.add(fillInstField);
        return builder.build();
    }

    /**
     * Null fields are ignored. Otherwise the field is converted by OrderAttributeFactory and put
     * under the converted attribute's ID, replacing any earlier attribute with that ID.
     */
    private static void addAttribute(SingleOrderAction singleOrderAction, OEField field)
    {
        if (field != null)
        {
        	Attribute attribute = OrderAttributeFactory.oeAttributeFactory(field, true);
            singleOrderAction.getAttributes().put(attribute.getID(), attribute);
        }
    }
    /**
     * Add the broker strategy name and, for a known algo strategy on the destination,
     * its strategy parameters
     * 
     * @param singleOrderAction : SingleOrderAction to add the broker strategy parameters
     * @param destination : CalculatorValue that represents the destination attached to the symbol
     */
    private void addBrokerStrategyFields(SingleOrderAction singleOrderAction, CalculatorValue destination)
    {
        // A calculated broker strategy wins over the provider's field 106. The field is added
        // unless its string is null or equals the none string, ignoring case, but that name is
        // still used for the algo lookup below.
        OEField brokerField = null;
        CalculatorValue exDestField = Calculators.calculateComponentValue(brokerStrategyFieldID, calculatorProvider);

        if (exDestField != null)
            brokerField = new OEFieldString(106, exDestField.getDisplayString());

        else
            brokerField = calculatorProvider.getOEField(106);

        String strategyName = null;

        if (brokerField != null)
        {
            strategyName = brokerField.getDataAsString();
            if (strategyName != null && !strategyName.equalsIgnoreCase( OrderEntryStrings.NONE_STRING))
                addAttribute(singleOrderAction, brokerField);
        }

        // Without a calculated destination no algo parameters are saved, even when the provider
        // has its own field 42.
        if (destination != null)
        {
            // The algo strategy is looked up by the destination value's toString and the strategy
            // name. A match writes its parameters into the map when the map is an OrderAttributes.
            AlgoStrategy algoStrategy = AlgoStrategyUtil.getAlgoStrategy(destination.toString(), strategyName);
            if (algoStrategy != null)
            {
                PluginAttributes attrs = singleOrderAction.getAttributes();
                if (attrs instanceof OrderAttributes) {
                    algoStrategy.saveTo((OrderAttributes) attrs, calculatorProvider.getSymbolData());
                }
            }
        }
    }

    /**
     * Returns the first allowed ID source for the destination. When that list is empty, the algo
     * genetics name falls back to ID source "8". Returns null when the destination or the server's
     * destination list is missing.
     */
    private IDSource getIDSource(String destination)
    {
        IDSource defaultIdSource = null;

        OEFieldDestination destF = getDestination(destination);

        if (destF != null)
        {
            OEDestinations destinations = OEServerConnection.getDestinations();
            if (destinations != null)
            {
                List<IDSource> idSources = destinations.getAllowedIDSources(destF);
                if (idSources.size() > 0)
                    defaultIdSource = idSources.get(0);
                else if (destination.equalsIgnoreCase(AGModel.ALGO_GENETICS_DEST_NAME))
                {
                    defaultIdSource = IDSources.getIDSourceByID("8");
                }
            }
        }
        return defaultIdSource;
    }

    /**
     * Return the security id for the given symbol and the given IDSource type.
     * In the case of an option, return the securityID
     * regardless of the type.
     * 
     * @param idSource
     * @param symbolData
     * @return
     */
    protected String getSecurityID(IDSource idSource, SymbolData symbolData)
    {
        // Returns null when either argument is null. Otherwise it falls back to the symbol's
        // security ID for options or when no alternate ID of the source's type exists.
        String securityID = null;

        if (idSource != null && symbolData != null)
        {
            String sourceIDType = idSource.getTypeID();
            securityID = symbolData.getAlternateID(sourceIDType);

            // Options, and symbols without an alternate ID of this type, use the security ID field
            if (symbolData.isOption() || securityID == null || securityID.length() <= 0)
                securityID = symbolData.getSecurityID();
        }

        return securityID;
    }

    /**
     * Return the single destination that matches the given one
     * 
     * @param destinationString
     * @return
     */
    protected OEFieldDestination getDestination(String destinationString)
    {
    	// Looks the name up in the server's destinations. For the algo genetics name with no
    	// match, a destination with ID 0 is built so callers still get a result.
    	OEFieldDestination returnDest = null;

        OEDestinations destinations = OEServerConnection.getDestinations();
        if (destinations != null)
        	returnDest = destinations.findDestination(destinationString);
        
        if (returnDest == null && destinationString.equalsIgnoreCase(AGModel.ALGO_GENETICS_DEST_NAME))
        {
        	returnDest = new OEFieldDestination(0, destinationString);
        }
        
        return returnDest;
    }

    /**
     * If a good term was set previously, ensure that it is still valid for the destination
     * 
     * @param destination CalculatorValue-  The destination attached, if there is one
     * @param term OEFieldTerm - Default term to check for validation
     * @return OEFieldTerm - Valid term for destination
     */
    public OEFieldTerm validateTerm(CalculatorValue destination, OEFieldTerm term)
    {
    	// Starts from a term of 0 and returns the given term only when the destination resolves
    	// and ExpireCalculator allows the term's code there. For example, DAY sent to a
    	// destination that does not allow it comes back as term 0.
    	OEFieldTerm returnTerm = new OEFieldTerm(0);

        // Check the destination first
        OEField destinationField = null;

        if (destination != null)
            destinationField = new OEFieldString(42, destination.getDisplayString());
        else
            destinationField = calculatorProvider.getOEField(42);

        // The destination is worked out the same way as in fillInAttributes: a calculated value
        // first, then the provider's field 42.
        if (destinationField != null)
        {
            // Now check the destination that will handle it
            OEDestinations destinations = OEServerConnection.getDestinations();
            if (destinations != null)
            {
                OEFieldDestination destField = destinations.findDestination((OEFieldString) destinationField);
                if (destField != null && ExpireCalculator.isTermAllowed(destField, term.getInteger()))
                {
                	returnTerm = term;
                }
            }
        }
        
        return returnTerm;
    }

    public static OEFieldAccountType getAccountType(SymbolData symbolData, OEMessageAccount account)
    {
        // Defaults to the cash label. Margin-only accounts get the margin label. Accounts marked
        // both take the accountType custom default for the symbol, or keep cash when there is no
        // symbol data.
        boolean cashAccount = false;
        boolean marginAccount = false;
        String accountType = OrderEntryStrings.LABEL_ATYPE_CASH;

        if (account != null)
        {
            try
            {
                marginAccount = account.isTypeMargin();
                cashAccount = account.isTypeCash();

                if (marginAccount && cashAccount)
                {
                    OrderEntryDefaults defaults = OESettingsData.getDefaults(false);

                    if (symbolData != null)
                    {
                        OrderDefaultSet defaultSet = defaults.getOrderDefaultSet(symbolData.getSubscribedSymbolString());
                        accountType = CustomDefaultsUtil.getStringProperty(symbolData, defaults, defaultSet, "oe.default.accountType");
                    }
                }
                // This test is independent of the one above. An account marked both is never
                // switched to margin here, because cashAccount is true.
                if (marginAccount && !cashAccount)
                {
                    accountType = OrderEntryStrings.LABEL_ATYPE_MARGIN;
                }

            } catch (Exception exception)
            { //eat up NPE
            }
        }

        return new OEFieldAccountType(accountType);
    }

    public static String getSingleOrderActionName(NeoPluginDescription pluginDescription)
    {
        // Returns the empty string when there is no description. Otherwise it returns the
        // description's name as is.
        String name = EMPTY_STRING;

        if (pluginDescription != null){
            name = pluginDescription.getName();
        }
        return name;
    }

    /**
     * Clear the edited TM value for the given tag
     * 
     * @param node TreeTableNode - node to fill into
     * @param fieldID int - Tag to reset
     */
    private static void resetAttribute(TreeTableNode node, int fieldID)
    {
        // Tag 22 is cleared through the order quantity TM field rather than the field keyed by 22.
        TMField cbfieldID = TMFields.getFieldByIntegerKey(fieldID);
        if(fieldID == 22)
        	cbfieldID = orderQuantityFieldID;

        node.setEditedValue(CalculatorValues.nullValue(cbfieldID));
    }

    /**
     * Set the correct values for the TM field/value pairs for a given tag value pair coming in
     * 
     * @param node TreeTableNode
     * @param pluginDescription
     * @param fieldID int - Tag to set attribute for
     */
    private static void setAttributeValue(TreeTableNode node, int fieldID, NeoPluginDescription pluginDescription)
    {
        // Expects the description's plugin to be a MultiOrderAction with at least one action; any
        // other plugin type throws ClassCastException. The first action's attribute for the tag
        // becomes the node's edited value, and tag 22 is never copied.
        MultiOrderAction action = (MultiOrderAction) pluginDescription.getPlugin();
        NeoAction neoAction = action.getActions().get(0);
        AbstractAttribute attribute = (AbstractAttribute) neoAction.getAttributes().get(fieldID);
        
        if (attribute != null)
        {
            TMField cbfieldID = TMFields.getFieldByIntegerKey(fieldID);
            if(fieldID == 22)
            	return; //should not ever use this since non-viewable

            CalculatorValue value = CalculatorValues.valueOf(cbfieldID, attribute.getValue());

            node.setEditedValue(value);
        }
    }

    /**
     * Get the list of attributes for the current singleOrderAction and set them to the
     * current edited TM value in the node
     * 
     * @param node TreeTableNode - Node to fill values in
     * @param description NeoPluginDescription - Singleorderaction description
     */
    public static void setSingleOrderAction(TreeTableNode node, NeoPluginDescription description)
    {
        // Nodes without targets are left untouched, including their plugin description.
        if (!node.hasTargets())
            return;

        node.setPluginDescription(description);
        if (description != null)
        {
        	
        	// Price code, destinations and broker strategy are cleared first, so values from a
        	// previous action do not remain when the new action has no attribute for them.
        	node.setEditedValue(CalculatorValues.nullValue(priceCodeFieldID));
        	node.setEditedValue(CalculatorValues.nullValue(destinationFieldID));  
        	node.setEditedValue(CalculatorValues.nullValue(userDestinationFieldID));
        	node.setEditedValue(CalculatorValues.nullValue(brokerStrategyFieldID));
        	
        	for (int index = 0; index < ACTION_FIELDS.length; index++)
        		setAttributeValue(node, ACTION_FIELDS[index], description);

        	// Must follow the copy loop, since it reads the price, price type and order type
        	// values just copied into the node.
        	formPriceCodeValue(node);

        }

        else
        {
        	// Without a description, every ACTION_FIELDS tag and the price code are cleared.
        	for (int index = 0; index < ACTION_FIELDS.length; index++)
        		resetAttribute(node, ACTION_FIELDS[index]);
            node.setEditedValue(CalculatorValues.nullValue(priceCodeFieldID));
        }

    }

    /**
     * If this is a non-limit order, set the value of the price to the price type
     * Necessary as otherwise, it is set to the current numeric value
     */
    private static String translatePriceType(int priceType)
    {
        // Unknown codes fall back to MKT. The chosen label is upper-cased, so 65286 gives the bid
        // string in capitals.
        String priceTypeString = "MKT";
        switch (priceType)
        {
        case 65350:                    
        	priceTypeString = OrderEntryStrings.MKT_STRING;
            break;
        case 65285:                    
        	priceTypeString = OrderEntryStrings.LAST_STRING;
            break;
        case 65286:                    
        	priceTypeString = OrderEntryStrings.BID_STRING;
            break;
        case 65287:                    
        	priceTypeString = OrderEntryStrings.ASK_STRING;
        	break;
        case 65327:                    
        	priceTypeString = OrderEntryStrings.MID_STRING;
            break;
        }
        return priceTypeString.toUpperCase();
    }

    /**
     * Form the correct display string for the OEFieldPriceCode display value, and set it for display in the tabletree cell
     * For example : Market -> MKT, Other -> LAST etc.
     * 
     * @param node TreeTableNode:: Parent node for which this should be set
     */
    private static void formPriceCodeValue(TreeTableNode node)
    {
    	// Falls back to the empty symbol when the node has no symbol data, so the price code
    	// checks still get a symbol.
    	SymbolData symbolData = node.firstSymbolData().orElse(SymbolGroup.EMPTY_SYMBOL);

    	//FID 61 holds the value of the price in TM
        CalculatorValue price = node.getEditedValue(priceFieldID);
        // The edited price is used directly, without a null check, so the node must already hold a
        // price value.
        String priceString = String.valueOf(price);

        // Prices at or below 0.0001, including 0 and negatives, are shown by their price type name
        // instead. Example: price 0 with price type 65287 gives the ask label in capitals.
        if (price.getDouble() <= VERY_SMALL)
        {
            //Since TM has the price set to 0, first set this to the equivalent pricetype string
            priceString = EMPTY_STRING;
            CalculatorValue priceType = node.getEditedValue(priceTypeFieldID);
            if (priceType != null)
                priceString = translatePriceType(priceType.getInteger());
        }
        // The order type's integer is mapped to its name, which decides between the non-limit and
        // limit paths below.
        CalculatorValue orderType = node.getEditedValue(orderTypeFieldID);

        String orderTypeString = OEFieldOrderType.mapOrderTypeName(orderType.getInteger());

        String priceCode;
        // Non-limit order types use the order type name alone. Limit types join the order type, a
        // space and the price or price type name, then check the result through getValidPriceCode.
        if(!PriceCodes.isLimit(orderTypeString)) {
        	priceCode = PriceCodes.getValidPriceCode(orderTypeString, symbolData);
        }
        else {
        	priceCode = orderTypeString + SPACE + priceString;
        	priceCode = PriceCodes.getValidPriceCode(priceCode, symbolData);
        	
            // When the plugin is a MultiAction whose first action is a SingleOrderAction with
            // OrderAttributes, a code rebuilt from that action wins. A null result from the lambda
            // falls back to the code built above.
            priceCode = node.getPluginDescription()
            		.map(d -> d.getPlugin())
            		.map(p -> {
            			if(p instanceof MultiAction) {
            				MultiAction multiAction = (MultiAction) p;
            				if(multiAction.size() > 0)
            					return multiAction.getActionAt(0);
            			}
            			return null;
            		})
            		.map(a -> a instanceof SingleOrderAction ? (SingleOrderAction) a : null)
            		.filter(Objects::nonNull)
            		.map(s -> s.getAttributes())
            		.map(o -> o instanceof OrderAttributes ? (OrderAttributes) o : null)
            		.filter(Objects::nonNull)
            		.flatMap((singleOrderAttributes) -> {
            			String priceCodeValue = EMPTY_STRING;
                        Object obj = null;

            			// The cast expects 65328 to hold an IntegerAttribute. PEG order types get
            			// the peg form of the code, and others the code for order type and price
            			// type. When 65328 is absent, an empty code goes on to processPriceCode.
            			obj = singleOrderAttributes.get(65328);
                        if (obj != null)
                        {
                            int priceType = ((IntegerAttribute) obj).getInteger();
                            
                            if ("PEG".equals(orderTypeString))
                            	priceCodeValue = PriceCodes.getPriceCodePeg(singleOrderAttributes, priceType, null);
                            else {
                            	priceCodeValue = PriceCodes.getPriceCode(orderType.getInteger(), priceType, false);
                            }
                                
                        }
                        
                        // Offset 61 and operator 65281 default to 0 when absent before
                        // processPriceCode applies them to the code text.
                        double priceOffset = 0;
                        obj = singleOrderAttributes.get(61);
                        if (obj != null)
                        	priceOffset = ((DoubleAttribute)obj).getDouble();
                        int priceOperator = 0;
                        obj = singleOrderAttributes.get(65281);
                        if (obj != null)
                        	priceOperator = ((IntegerAttribute)obj).getInteger();
                        
                        priceCodeValue = PriceCodes.processPriceCode(priceCodeValue, priceOffset, priceOperator);

                        return Optional.ofNullable(priceCodeValue);
            		})
            		.orElse(priceCode);
        }

        // An empty code clears the price code, and also blanks destination, user destination and
        // broker strategy on the ticket.
        if (!Strings.isNullOrEmpty(priceCode))
        {
            CalculatorValue value = CalculatorValues.valueOf(priceCodeFieldID, priceCode);

            node.setEditedValue(value);
        }
		else {
			// Clear the text in the order ticket
			CalculatorValue value = CalculatorValues.valueOf(priceCodeFieldID, EMPTY_STRING);
			node.setEditedValue(value);
			
			// Empty the destination back up as well in the order ticket
			value = CalculatorValues.valueOf(destinationFieldID, EMPTY_STRING);
			node.setEditedValue(value);
			
			// Empty the user destination back up as well in the order ticket
			value = CalculatorValues.valueOf(userDestinationFieldID, EMPTY_STRING);
			node.setEditedValue(value);
			
			// Empty the broker strategy back up as well in the order ticket
			value = CalculatorValues.valueOf(brokerStrategyFieldID, EMPTY_STRING);
			node.setEditedValue(value);
		}
    }

    @SuppressWarnings("nls")
	public static double getPriceValueFromMathAttribute(IntegerAttribute operatorAttribute, double displayPrice, double offset,
            SymbolData symbolData)
    {
    	// A missing operator attribute means operator 0. The arithmetic itself is done by
    	// OrderAction.
    	int operator = 0;
    	if(operatorAttribute != null)
    		operator = operatorAttribute.getInteger();
    	return OrderAction.getPriceValueFromMathAttribute(operator, displayPrice, offset, symbolData);
    }
    private static double getPriceValueFromMathAttribute(OEFieldLong operatorAttribute, double displayPrice, double offset,
            SymbolData symbolData)
    {
    	// Same as the IntegerAttribute overload, but for OE fields as read in
    	// getNonViewableFields.
    	int operator = 0;
    	if(operatorAttribute != null)
    		operator = operatorAttribute.getInteger();
    	return OrderAction.getPriceValueFromMathAttribute(operator, displayPrice, offset, symbolData);
    }

    
    @SuppressWarnings("nls")
	public static double getPrice(int priceType, SymbolData symbolData)
    {
        // Maps a price type to a symbol attribute: 65286 and 65329 read 35, 65287 and 65330 read
        // 34, 65327 reads 3851, and anything else reads 116. Returns 0 when the symbol data or the
        // attribute is missing.
        int priceAttribute;
        double price = 0;
        if (symbolData != null && price == 0)
        {
            switch (priceType) {
            case 65286:                    
            	priceAttribute = 35;
                break;
            case 65287:                    
            	priceAttribute = 34;
            	break;
            case 65327:
            	priceAttribute = 3851;
            	break;
            case 65329:
            	priceAttribute = 35;
            	break;
            case 65330:
            	priceAttribute = 34;
            	break;
            default:
            	priceAttribute = 116;
            	break;
            }
            // The attribute found is cast to PriceAD to read its double value.
            SymbolAttributeData priceAD = symbolData.getAttribute(priceAttribute);
            if (priceAD != null)
                price = ((PriceAD) priceAD).getDoubleValue();
        }
        return price;
    }

    public static OEField findOrderType(AbstractCalculatorProvider entry)
    {
        // Returns null when there is no price code, when it is empty, or when PriceCodes finds no
        // order type in it.
        OEFieldOrderType orderType = null;
        CalculatorValue priceCodeValue = Calculators.calculateComponentValue(priceCodeFieldID, entry);

        if (priceCodeValue != null)
        {
            String priceCode = priceCodeValue.getDisplayString();
            if (priceCode != null && priceCode.length() > 0)
            {
                String orderTypeString = PriceCodes.getOrderType(priceCode);
                if (orderTypeString != null)
                	orderType = new OEFieldOrderType(orderTypeString);
            }
        }
        return orderType;
    }

    @SuppressWarnings("nls")
	public static OEField findPegType(AbstractCalculatorProvider entry)
    {
    	// Returns a restriction only for PEG codes. A null peg type gives an empty restriction
    	// string rather than null.
    	OEFieldRestrictions pegType = null;
        CalculatorValue priceCodeValue = Calculators.calculateComponentValue(priceCodeFieldID, entry);

        if (priceCodeValue != null)
        {
            String priceCode = priceCodeValue.getDisplayString();
            if (priceCode != null && priceCode.length() > 0)
            {
                String orderTypeString = PriceCodes.getOrderType(priceCode);
                if(orderTypeString != null && orderTypeString.equals("PEG")) {
                    String peg = PriceCodes.getPegType(priceCode);
                    pegType = new OEFieldRestrictions(peg == null ? "" : peg);
                }
            }
        }
        return pegType;
    }

    public static String  findOriginalOrderTypeString(AbstractCalculatorProvider entry)
    {
        // Returns null for a missing or empty price code. fillInAttributes compares the result
        // with MOO to choose the OPG term.
        String orderTypeString = null;
        CalculatorValue priceCodeValue = Calculators.calculateComponentValue(priceCodeFieldID, entry);

        if (priceCodeValue != null)
        {
            String priceCode = priceCodeValue.getDisplayString();
            if (priceCode != null && priceCode.length() > 0)
            {
                orderTypeString = PriceCodes.getOriginalOrderType(priceCode);
            }
        }
        return orderTypeString;
    }

    /**
     * Utility to find the order price from the price code, either from the edited values or from the calculated value
     * Uses the price code values to determine Price : MKT->(last or Mid), Bid->Bid, Ask->Ask etc.
     * @param entry AbstractCalculatorProvider - Entry for the order
     * @param editedValues Map - Edited values to take the price code from, or null
     * @return OEField with the order price, or null
     */
    public static OEField findOrderPrice(AbstractCalculatorProvider entry, Map<TMField, CalculatorValue> editedValues)
    {
        // Turns a price code into a numeric order price. It resolves the base price name or
        // number, applies " +" and " -" offsets (plain, X or BPS), then " *" and " /" factors, and
        // finally rounds.
        SymbolData symbolData = entry.getSymbolData();

        OEFieldDouble orderPrice = null;
        CalculatorValue priceCodeValue = null;
        // With an edited-values map, the price code is taken only from it. A map without that key
        // gives a null result.
        if (editedValues != null)
            priceCodeValue = editedValues.get(priceCodeFieldID);
        else
            priceCodeValue = Calculators.calculateComponentValue(priceCodeFieldID, entry);

        if (priceCodeValue != null)
        {
            double price = 0;
            String priceCode = priceCodeValue.getDisplayString();
            
            // Dynamic target price codes produce no order price.
            if (!isDynamicTgtPrice(priceCode))
            {
	            // Two forms of the price part are fetched. Where both exist, the second (false)
	            // form inside the code is replaced by the first, so the operators below are found
	            // in the rewritten code.
	            String priceString = PriceCodes.getPriceString(priceCode, symbolData, true);
	            String displayPriceString = PriceCodes.getPriceString(priceCode, symbolData, false);
	            if(displayPriceString != null && priceString != null) {
	            	priceCode = priceCode.replace(displayPriceString, priceString);
	            }
	            
	            // A missing or empty price string falls back to the last price.
	            if (priceString == null || priceString.length() == 0) //Should be an invalid string result. Using "Last" in order to keep the price base.
	            {
	                price = getActualPrice(entry, PriceCodes.PRICETYPE_LAST);
	            } else
	            {
	                if (priceString != null)
	                	price = getActualPrice(entry, priceString);
	            }
	            
	            // Each operator is found at its first occurrence after a space, and the rest of
	            // the code is trimmed and taken as the operand. Example: a base of 10.00 with a
	            // code ending " +0.05" gives 10.05.
	            int pIndex = priceCode.indexOf(" +");
	            if (pIndex >= 0)
	            {
	                String offsetStr = priceCode.substring(pIndex + 2).trim();
	                Double offset = parseOffsetString(true, offsetStr, price, symbolData);
	                price += offset.doubleValue();
	            }
	            
	            int mIndex = priceCode.indexOf(" -");
	            // Minus, times and divide also need a named price (Ask, Bid, Open, PClose or Last)
	            // somewhere in the code; plus does not.
	            if (mIndex >= 0 && isOffsetString(priceCode))
	            {
	                String offsetStr = priceCode.substring(mIndex + 2).trim();
	                Double offset = parseOffsetString(false, offsetStr, price, symbolData);
	                price -= offset.doubleValue();
	            }
	
	            int timesIndex = priceCode.indexOf(" *");
	            if (timesIndex >= 0 && isOffsetString(priceCode))
	            {
	                String offsetStr = priceCode.substring(timesIndex + 2).trim();
	                // The operand must be a plain number: a non-numeric one throws
	                // NumberFormatException out of this method.
	                Double offset = Double.parseDouble(offsetStr);
	                price *= offset.doubleValue();
	            }
	
	            int divideIndex = priceCode.indexOf(" /");
	            if (divideIndex >= 0 && isOffsetString(priceCode))
	            {
	                String offsetStr = priceCode.substring(divideIndex + 2).trim();
	                Double offset = Double.parseDouble(offsetStr);
	                // A zero divisor leaves the price unchanged.
	                if (offset.doubleValue() != 0)
	                    price /= offset.doubleValue();
	            }
	            
	            // Decimal price bases round to 2 places when meetsRoundingRule holds, otherwise to
	            // the base's maximum fraction digits. Non-decimal bases are not rounded.
	            boolean roundToTwo = PriceCodes.meetsRoundingRule(entry.getSymbolData(), price);
	           
	            if(NumberFormatUtil.isDecimal(symbolData.getDisplayPriceBase())) {
	            	if(roundToTwo)
	            		price = Util.strictRound(price, 2);
	            	else
	            		price = Util.strictRound(price, NumberFormatUtil.getMaxNumFractionDigits(symbolData.getDisplayPriceBase()));
	            }
                    
	            // Zero or negative prices give no field unless the symbol is futures-related.
	            if (price > 0 || SymbolDataUtil.isFuturesRelated(symbolData))
	                orderPrice = new OEFieldDouble(61, price);
            }
        }
        return orderPrice;
    }

    /**
     * Determine if passed priceCode is a Dynamic Target Price tag; see TGT_PX_STR in Price Codes
     * @param priceCode to examine
     * @return boolean value based on if priceCode starts with TGT_PX_STR, case insensitive
     */
    private static boolean isDynamicTgtPrice(String priceCode)
    {
    	// Case-insensitive prefix match on the target price tag. A null code gives false.
    	boolean isDynamicTgtPx = false;
    	
    	if (priceCode != null)
    		isDynamicTgtPx = priceCode.toLowerCase().startsWith(PriceCodes.TGT_PX_STR.toLowerCase());
    	
    	return isDynamicTgtPx;
    }
    
    private static double parseOffsetString(boolean positive, String offsetStr, double price, SymbolData symbolData)
    {
        // X and BPS suffixes are applied through OrderAction with operators 6/7 and 4/5. The
        // result is turned back into a positive distance for the caller to add or subtract.
        // Example: price 100 with a plus BPS result of 100.5 gives 0.5, and a minus result of 99.5
        // also gives 0.5.
        offsetStr = offsetStr.toUpperCase();
        double outOffset = 0;

        if (offsetStr.endsWith("X"))
        {
            int operator = positive ? 6 : 7;
            double inOffset = Util.parseDouble(offsetStr);
            outOffset = OrderAction.getPriceValueFromMathAttribute(operator, price, inOffset, symbolData);
            outOffset = positive ? outOffset - price : price - outOffset;
        } else if (offsetStr.endsWith("BPS"))
        {
            int operator = positive ? 4 : 5;
            double inOffset = Util.parseDouble(offsetStr);
            outOffset = OrderAction.getPriceValueFromMathAttribute(operator, price, inOffset, symbolData);
            outOffset = positive ? (outOffset - price) : (price - outOffset);
        } else
        {
            // Any other suffix must be a plain number, or Double.parseDouble throws
            // NumberFormatException.
            outOffset = Double.parseDouble(offsetStr);
        }
        return outOffset;
    }

    static boolean isOffsetString(String priceCode)
    {
        // Case-sensitive substring test, so lower-case names such as "ask" do not count as a named
        // price.
        boolean isOffset = false;
        if (priceCode.indexOf("Ask") != -1 || priceCode.indexOf("Bid") != -1
                || priceCode.indexOf("Open") != -1 || priceCode.indexOf("PClose") != -1
                || priceCode.indexOf("Last") != -1)
        {
            isOffset = true;
        }
        return isOffset;
    }

    /**
     * Try to return a number from the price type, either from the matching price field or as a formatted number
     * @param entry AbstractCalculatorProvider
     * @param priceType String
     * 
     * @return double - Price
     */
    static double getActualPrice(AbstractCalculatorProvider entry, String priceType)
    {
        // Named price types read the matching market field, and a non-numeric result gives 0.
        // Anything else goes through a default-locale DecimalFormat, which parses the leading
        // number (e.g. "12.5abc" gives 12.5) and yields 0 on a parse failure.
        CalculatorValue priceValue = null;
        double actualPrice = 0;

        if (priceType != null && priceType.length() > 0)
        {
            if (priceType.equals(PriceCodes.PRICETYPE_LAST))
                priceValue = Calculators.calculateComponentValue(lastFieldID, entry);
            else if (priceType.equals(PriceCodes.PRICETYPE_BID))
                priceValue = Calculators.calculateComponentValue(bidFieldID, entry);
            else if (priceType.equals(PriceCodes.PRICETYPE_ASK))
                priceValue = Calculators.calculateComponentValue(askFieldID, entry);
            else if (priceType.equals(PriceCodes.PRICETYPE_MID))
                priceValue = Calculators.calculateComponentValue(midFieldID, entry);
            else if (priceType.equals(PriceCodes.PRICETYPE_OPEN))
                priceValue = Calculators.calculateComponentValue(openFieldID, entry);
            else if (priceType.equals(PriceCodes.PRICETYPE_PCLOSE))
                priceValue = Calculators.calculateComponentValue(pcloseFieldID, entry);
            else
            {
                // Maybe it's just a formatted number
                DecimalFormat format = new DecimalFormat();
                try
                {
                    Number priceD = format.parse(priceType);
                    actualPrice = priceD.doubleValue();
                } catch (ParseException exception)
                {
                }
            }

        }
        if (priceValue != null && priceValue.isNumeric())
            actualPrice = priceValue.getDouble();
        return actualPrice;
    }

}
