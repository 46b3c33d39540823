package com.rentazo.fa.view.depthtrade;

import com.google.common.base.Strings;
import com.rentazo.fa.data.FeatureData;
import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.SymbolDataUtil;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oc.OptionData;
import com.rentazo.fa.data.oc.OptionDataAD;
import com.rentazo.fa.data.oe.DataOEMessageFactory;
import com.rentazo.fa.data.oe.FuturesSpreadUtil;
import com.rentazo.fa.data.oe.OEFieldAccountType;
import com.rentazo.fa.data.oe.OEFieldAction;
import com.rentazo.fa.data.oe.OEFieldBoolean;
import com.rentazo.fa.data.oe.OEFieldDateTime;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldOrderID;
import com.rentazo.fa.data.oe.OEFieldOrderType;
import com.rentazo.fa.data.oe.OEFieldRestrictions;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEFieldTerm;
import com.rentazo.fa.data.oe.OEFieldTradeType;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OESubAccountsData;
import com.rentazo.fa.data.oe.OptionsStrings;
import com.rentazo.fa.data.oe.OrderEntryFieldStrings;
import com.rentazo.fa.data.oe.SettlementType;
import com.rentazo.fa.data.oe.SubAccount;
import com.rentazo.fa.data.oe.algo.AlgoDestination;
import com.rentazo.fa.data.oe.algo.extrainfo.AlgoStrategyNone;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.resources.oe.OrderEntryConstants;
import com.rentazo.fa.view.SymbolTextFieldChangedListener;
import com.rentazo.fa.view.action.HeldCheckBox;
import com.rentazo.fa.view.action.OKButtonNotifier;
import com.rentazo.fa.view.common.ui.EnumComboBox;
import com.rentazo.fa.view.oe.ComplianceOverrideCheckBox;
import com.rentazo.fa.view.oe.OEToolBar;
import com.rentazo.fa.view.oe.OEView;
import com.rentazo.fa.view.oe.SubAccountComboBox;
import com.rentazo.fa.view.oe.ValueIncorrectException;
import com.rentazo.fa.view.oe.ValueUndefinedException;
import com.rentazo.fa.view.oe.algo.AlgoStrategyComboBox;
import com.rentazo.fa.view.oe.currencies.ActiveCurrencyComboBox;
import com.rentazo.util.CustomDefaultsUtil;
import com.rentazo.util.OEUtil;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import javax.swing.JComboBox;
import javax.swing.JTextField;

/**
 * The depth trader's click-pad ticket. Its MessageProvider builds new order messages from
 * DepthOrderData, with extra values read from this view's own fields.
 */
@SuppressWarnings("serial")
public
class ClickPadView extends OEView implements OrderEntryConstants, SymbolTextFieldChangedListener, OKButtonNotifier {


    private final AlgoStrategyComboBox strategyCombo = new StrategyComboBox();

    private final ExpiresComponent expiresField = new ExpiresComponent();

    private final JTextField memoTextField = new JTextField();

    // Settlement currency and settlement type fields
    private ActiveCurrencyComboBox settleCcyCombo = new ActiveCurrencyComboBox( true );
    private EnumComboBox<SettlementType> settleTypeCombo = new EnumComboBox<>( SettlementType.class, true );

    // The user selects held or not held
    private final HeldCheckBox jcbHeld = new HeldCheckBox();

    // Custom text fields
    private final JTextField customText1 = new JTextField();
    private final JTextField customText2 = new JTextField();
    private final JTextField customText3 = new JTextField();

    private final SubAccountComboBox subAccountCombo = new SubAccountComboBox();

    private final ComplianceOverrideCheckBox complianceOverrideCheckBox = new ComplianceOverrideCheckBox();

    // Option support.  Must know which way to execute options
    private final JComboBox underlierPosCombo = new JComboBox();
    private final JComboBox optionPosCombo = new JComboBox();

    // Support for futures spreads
    private boolean bFuturesSpread = false;
    /**
     * Legs resolve in two steps, leg symbol to subscribe symbol and then subscribe symbol to
     * symbol data, and both must be present for a leg to be sent.
     */
    private final List<String> spreadLegSymbols = new ArrayList<String>();
    private final HashMap<String, String> legSymbolToSubscribeSymbolMap = new HashMap<String, String>();
    private final HashMap<String, SymbolData> spreadSymbolDataMap = new HashMap<String, SymbolData>();

    private OptionData optionData = null;


    // A message provider
    private class MessageProvider {

        /**
         * Create a new order message object for the specified order data.
         *
         * @param orderData the order data from which to create the message
         * @param errorMessages the list to which error messages are added
         */
        public
        OEMessage createNewOrderMessage(DepthOrderData orderData, List<String> errorMessages) {

            // Reset on every build so the flag only reflects this message; addLegMessages sets it
            // back to true only for spread or multi-leg symbols, so without the reset a spread
            // order would leave it set for the next plain order.
            bFuturesSpread = false;

            // Any exception ends here with null returned. An error is appended only when the
            // lookup yields a non-empty text, so a null result can come with no new error message.
            try {

                SymbolData symbolData = orderData.getSymbolData();
                OEMessageAccount account = orderData.getAccount();

                OEMessage orderMessage = initNewMessage(account);

                // Later steps use replaceField on fields that earlier steps may have added, so the
                // order of these calls decides which value wins.
                setSharesField(orderMessage, orderData);
                setSideField(orderMessage, orderData);

                setSymbolFields(orderMessage, symbolData);
                setAccountFields(orderMessage, symbolData, account);
                setDestAndStrategyFields(orderMessage, symbolData, orderData, errorMessages);
                setFillRestrictions(orderMessage, symbolData);
                setRefID(orderMessage, symbolData);
                setDisplaySizeField(orderMessage, orderData);

                setOrderType(orderMessage, orderData);
                setPriceInfo(orderMessage, orderData);

                setExpiresTerm(orderMessage, orderData);
                setHeldField(orderMessage);

                // setSubAccountFields sets possible subaccounts, memo, custom text fields
                setSubAccountFields(orderMessage, errorMessages);

                int orderSide = orderData.getOrderSide();

                // Must run after setAccountFields, which always adds an account type; replaceField
                // then overrides it for this side.
                if( orderSide == 99 ) {
                    orderMessage.replaceField( new OEFieldAccountType( 4 ) );
                }

                if( symbolData.isAnyOption() ) {

                    // This local shadows the optionData field of the view.
                    OptionData optionData = orderData.getOptionData();

                    // When the attribute is missing, the option data adds it to the symbol data
                    // before the option fields are read from it.
                    OptionDataAD optionDataAD = (OptionDataAD) symbolData.getAttribute( 3868 );

                    if( optionDataAD == null ) {
                        optionData.addOptionDataAttribute( symbolData );
                    }

                    // Set the standard option fields
                    OEUtil.addOptionFields( orderMessage, symbolData );
                    OEUtil.addOptionUnderlierInfo( orderMessage, optionData );

                    setOptionPosition( orderMessage, symbolData, errorMessages );
                    setUnderlierPosition( orderMessage, symbolData, errorMessages );

                    // Add the current underlier price
                    SymbolData underlierSymbolData = optionData.getUnderlierSymbolData();

                    if( underlierSymbolData != null ) {
                        PriceAD underlierPriceAD = (PriceAD) underlierSymbolData.getAttribute( 116 );

                        // The underlier price is optional and is sent only when the underlier and
                        // its price attribute both exist.
                        if( underlierPriceAD != null ) {
                            orderMessage.addField( new OEFieldDouble( 687,
                                                                      underlierPriceAD.getDoubleValue() )
                            );
                        }
                    }
                }

                setAlgoParameterFields( orderMessage, symbolData, orderData, errorMessages );

                if( FeatureData.useClearingBroker() ) {
                    OEToolBar toolbar = getToolBar();

                    orderMessage.addField( new OEFieldString( 826,
                                                              toolbar.getSelectedClearingBroker() )
                    );
                }

                if( isLayoutFieldUsed( "checkbox.compliance.override" ) ) {

                    complianceOverrideCheckBox.saveToOrder( orderMessage, symbolData );
                }

                // Settlement fields, if on the layout
                if( isLayoutFieldUsed( "field.settlement.currency" ) ) {
                    orderMessage.addField(
                      new OEFieldString( 1216, settleCcyCombo.getSelectedCurrency().getName() )
                    );
                }

                // instanceof is false for a null selection, so no field 1302 is sent when nothing
                // is picked.
                if( isLayoutFieldUsed( "field.settlementtype.combo" ) &&
                  settleTypeCombo.getSelectedItem() instanceof SettlementType ) {
                    orderMessage.addField(
                      new OEFieldLong( 1302,
                                       ( (SettlementType) settleTypeCombo.getSelectedItem() ).getValue() )
                    );
                }

                // Appended last, after all other fields are in place.
                OEUtil.appendOrderSource( orderMessage, "depth-trader" );

                return orderMessage;
            }
            catch( ValueIncorrectException e ) {

                String errorMessage = getIncorrectValueErrorMessage( e );

                if( errorMessage != null && errorMessage.length() > 0 ) {
                    errorMessages.add( errorMessage );
                }
            }
            catch( ValueUndefinedException e ) {

                String errorMessage = getMissingValueErrorMessage( e );
                if( errorMessage != null && errorMessage.length() > 0 ) {
                    errorMessages.add( errorMessage );
                }
            }
            catch( Exception e ) {
                e.printStackTrace();
                String errorMessage = getOrderErrorMessage();
                if( errorMessage != null && errorMessage.length() > 0 ) {
                    errorMessages.add( errorMessage );
                }
            }
            return null;
        }

        private
        OEMessage initNewMessage(OEMessageAccount currentAccount) {

            // The order ID is built from the connect ID and sequence number, and the same text is
            // also stored under 839.
            OEMessage message = DataOEMessageFactory.createOEMessage( 23, currentAccount );

            message.addField( new OEFieldAction( 1 ) );
            message.addField( new OEFieldLong( 51, getConnectID() ) );

            // set the ID number
            message.addField( OESettingsData.getIDNum() );

            // set the order ID
            OEFieldOrderID orderIdField = new OEFieldOrderID( 17, getConnectID(), getSeqNum() );
            message.addField( orderIdField );
            message.setString( 839, orderIdField.getString() );

            return message;
        }

        private
        void setSharesField(OEMessage message, DepthOrderData orderData) {

            int qty = orderData.getOrderSize();
            message.addField( new OEFieldLong( 22, qty ) );
        }

        private
        void setSideField(OEMessage message, DepthOrderData orderData) {

            int orderSide = orderData.getOrderSide();
            message.addField( new OEFieldTradeType( orderSide ) );
        }

        private
        void setDisplaySizeField(OEMessage message, DepthOrderData orderData) {

            int displaySize = orderData.getDisplaySize();
            // The display size is sent only when it is positive and smaller than the order size.
            // For example, size 1000 with display 100 sends 100; a display of 0 or 1000 sends
            // nothing.
            if( displaySize > 0 && orderData.getOrderSize() > displaySize ) {
                // as the order size is greater than display quantity add display quantity
                message.addField( new OEFieldLong( 105, displaySize ) );
            }
        }

        public
        void setSymbolFields(OEMessage message, SymbolData symbolData) throws ValueUndefinedException {

            // add the symbology first
            OEUtil.appendSymbology( symbolData, message );
            message.addField( new OEFieldString( 19, symbolData.getRentazoSymbol() ) );
            message.addField(
              new OEFieldLong( 350, getSymbolDisplayPriceBase( symbolData ) ) );

            // average volume over 20 days
            message.addField( new OEFieldLong( 1201, symbolData.getVolAve20() ) );

            // tick increment
            message.addField(
              new OEFieldDouble( 1202, symbolData.getTickIncrement( getLastTradePrice(
                symbolData ) ) ) );

            OEUtil.addCurrentPrice( message, symbolData );

            OEUtil.addCurrency( message, symbolData );

            OEUtil.addInstrumentType( message, symbolData );

            OEUtil.addSecurityType( message, symbolData );

            // maturity day field for futures
            OEUtil.addFuturesMaturityDay( message, symbolData );

            // multiplier
            OEUtil.addCMEMultiplier( message, symbolData );

            // add futures spread legs if exists
            addLegMessages( message, symbolData );

            // adds the contract size and tick value for sending on new orders
            if( SymbolDataUtil.supportsContractSizeAndTickValue( symbolData ) ) {
                OEUtil.addContractSize( message, symbolData );
                OEUtil.addTickValue( message, symbolData );

            }

        }

        /**
         * Add the futures spread leg messages if the symbol is a spread or multileg symbol
         *
         * @param message the message to which the legs are added
         * @param symbolData the symbol data for which to determine the need to
         * include the leg messages
         */
        public
        void addLegMessages(OEMessage message, SymbolData symbolData) {

            if( SymbolDataUtil.isSpreadOrMultiLegType( symbolData ) ) {

                bFuturesSpread = true;
                addLegMessagesPrivate( message );
            }
        }

        private
        void addLegMessagesPrivate(OEMessage orderMessage) {

            // prepare for adding the group
            orderMessage.deleteNestedMessageFields( 673 );
            orderMessage.deleteAllField( 672 );

            // Iterates over a copy of the leg list. A leg whose subscribe symbol or symbol data is
            // not mapped yet is left out without an error.
            List<String> legSymbols = new ArrayList<String>( spreadLegSymbols );

            HashMap<String, SymbolData> legSymbolDataMap = new HashMap<String, SymbolData>();
            SymbolData sd;
            String subscribeSymbol;
            for( String legSymbol : legSymbols ) {

                subscribeSymbol = legSymbolToSubscribeSymbolMap.get( legSymbol );

                if( subscribeSymbol != null ) {
                    sd = spreadSymbolDataMap.get( subscribeSymbol );
                    if( sd != null ) {
                        legSymbolDataMap.put( legSymbol, sd );
                    }
                }
            }

            FuturesSpreadUtil.addLegMessages( orderMessage, subscribedSymbolData, legSymbolDataMap );
        }

        private
        void setAccountFields(OEMessage message, SymbolData symbolData, OEMessageAccount account) {

            if( account != null ) {
                try {
                    OEUtil.addAccountRelatedField( message, account );
                }
                catch( Exception e ) {
                    e.printStackTrace();
                }
            }

            // Stays 1 when the account is null, when the lookup throws, when neither type flag is
            // set, or when the configured default matches neither label.
            int accountType = 1;

            if( account != null ) {
                try {
                    boolean marginAccount = account.isTypeMargin();
                    boolean cashAccount = account.isTypeCash();

                    // set the correct account type based on the account type and the order
                    if( marginAccount && !cashAccount ) {
                        accountType = 2;
                    }
                    else if( !marginAccount && cashAccount ) {
                        accountType = 1;
                    }
                    else if( marginAccount && cashAccount ) {
                        // both types allowed: use the configured default account type
                        String atype = CustomDefaultsUtil.getStringProperty( symbolData,
                                                                             getDefaults(),
                                                                             getSetID(),
                                                                             "oe.default.accountType"
                        );

                        if( Util.equals( atype, OrderEntryFieldStrings.LABEL_ATYPE_MARGIN ) ) {
                            accountType = 2;
                        }
                        else if( Util.equals( atype, OrderEntryFieldStrings.LABEL_ATYPE_CASH ) ) {
                            accountType = 1;
                        }
                    }
                }
                catch( Exception e ) {
                    e.printStackTrace();
                }
            }

            // Always added, even with no account, so later steps can rely on it being present and
            // replace it.
            message.addField( new OEFieldAccountType( accountType ) );
        }

        ///////////////////////////////////////////////////////////////////////////////////////
        // ADDRESS FIELDS (42 / 885)
        ///////////////////////////////////////////////////////////////////////////////////////
        //

        private
        void setDestAndStrategyFields(OEMessage message,
                                      SymbolData symbolData,
                                      DepthOrderData orderData,
                                      List<String> errorMessages) throws ValueUndefinedException {
            String name;
            String displayName;

            int orderType = orderData.getOrderTypeToSend();
            OEFieldOrderType orderTypeField = new OEFieldOrderType( orderType );
            AlgoDestination algoDest = orderData.getDestination();
            OEFieldDestination destField = algoDest.getDestinationField();

            // Both branches set 42 and 885 the same way. Only 888 differs: the custom destination
            // name here, the destination display string otherwise.
            if( algoDest.isCustomDestination() ) {

                addFieldString( 42, destField.getDestination(), message );
                addFieldString( 885, destField.getDisplayString(), message );
                addFieldString( 888, algoDest.getCustomDestinationName(), message );
            }
            else {

                addFieldString( 42, destField.getDestination(), message );
                addFieldString( 885, destField.getDisplayString(), message );
                addFieldString( 888, destField.getDisplayString(), message );
            }

            if( strategyCombo.isEnabled() ) {

                name = strategyCombo.getSelectedStrategyName();
                displayName = strategyCombo.getSelectedStrategyDisplayName();

                // Only the name is replaced for a custom destination; the display name still comes
                // from the combo.
                if( isCustomDest ) {
                    name = customDestStrategy;
                }

                // A null name or the none strategy adds no strategy fields at all.
                if( name != null && !name.equals( AlgoStrategyNone.NONE_NAME ) ) {
                    // see if this is a strategy or list
                    if( isStrategyList ) {
                        message.addField( new OEFieldString( 106, name ) );
                        message.addField( new OEFieldString( 1244, displayName ) );
                    }
                    else {
                        message.addField( new OEFieldString( 173, name ) );
                    }
                }

            }
            else if( destinationIs( destField, 2 ) &&
                     orderTypeField.getInteger() == 0 ) {

                // strategy is not enabled: send the selected name as the instruction
                String instruction = strategyCombo.getSelectedStrategyName();
                if( Util.isNotEmpty( instruction ) ) {
                    message.addField( new OEFieldString( 173, instruction ) );
                }
            }

            // If the chosen algo strategy doesn't support replace, add field 1241
            if( currentAlgoStrategy != null && !currentAlgoStrategy.supportsReplace() ) {
                message.addField( new OEFieldBoolean( 1241, true ) );
            }
        }

        /**
         * Validate the values of each algo fields.  If any are not valid, then add the error message to the list of error messages.
         */
        private
        void setAlgoParameterFields(OEMessage message, SymbolData symbolData, DepthOrderData orderData, List<String> errorMessages) {

            // A failed validation adds an error and skips the algo parameters, but the message is
            // still returned, so callers must check errorMessages and not just test for null.
            if( !validateAlgoStrategyFields( message, symbolData ) ) {

                // Some error in the values of the algo parameter fields.  The error is added to the
                //  list, and the algo parameters are not appended
                errorMessages.add( "Error validating Algo Strategy" );
                return;
            }

            appendAlgoParameters( message );
        }

        private
        void setOptionPosition(OEMessage orderMessage, SymbolData sd, List<String> errorMessages) {

            if( !sd.isAnyOption() ) {
                return;
            }

            // The option position value may be: Open or Close
            String positionStr = optionPosCombo.getSelectedItem().toString();
            if( OptionsStrings.OPEN_LABEL.compareTo( positionStr ) == 0 ) {
                orderMessage.addField( new OEFieldLong( 376, 0 ) );
            }
            else if( OptionsStrings.CLOSE_LABEL.compareTo( positionStr ) == 0 ) {
                orderMessage.addField( new OEFieldLong( 376, 1 ) );
            }
            else if( sd.isOptionOPRA() ) {

                // The option position is not set for an OPRA option
                errorMessages.add( "Option Position of OPEN or CLOSE is required for OPRA options." );
                if( !isLayoutFieldUsed( "field.open.close.position" ) ) {
                    errorMessages.add(
                      "The Option Position field is not on your ticket and there is /nno order default value configured for the OPRA exchange." );
                }
            }
        }

        private
        void setUnderlierPosition(OEMessage orderMessage, SymbolData sd, List<String> errorMessages) {

            if( !sd.isAnyOption() ) {
                return;
            }

            // Covered stays 0 unless the full uncover label is selected, compared
            // case-insensitively.
            int covered = 0;

            String currentEquity = (String) underlierPosCombo.getSelectedItem();
            if( OptionsStrings.UNCOVER_FULL_LABEL.equalsIgnoreCase( currentEquity ) ) {
                covered = 1;
            }

            orderMessage.addField( new OEFieldLong( 395, covered ) );
        }

        /**
         * If Sub accounts are in use , add the subaccount field to the message.
         */
        private
        void setSubAccountFields(OEMessage orderMessage, List<String> errorMessages) {

            SubAccount subAccount = null;
            boolean subAccountFieldUsed = isLayoutFieldUsed( "field.subAccount" );
            if( subAccountFieldUsed ) {

                subAccount = (SubAccount) subAccountCombo.getSelectedItem();
                // A none sub-account or one with no name counts as no sub-account. subAccount is
                // then null, so the custom text fallbacks below read the ticket's text fields.
                if( subAccount != null && subAccount.getName() != null && !subAccount.isNoneSubAccount() ) {
                    orderMessage.addField( new OEFieldString( 1327, subAccount.getName() ) );
                }
                else {
                    subAccount = null;
                }
            }


            // The presence of the text in the memo text field adds the memo attribute
            //  to the message.  If it's blank, then don't send it.  Also don't send it if
            //  the field is not in the layout
            boolean fieldUsed = isLayoutFieldUsed( "field.memo" );
            if( fieldUsed ) {
                String memo = memoTextField.getText();
                // The memo is trimmed before it is sent and goes out as both 883 and 1320.
                if( Util.isNotEmpty( memo, true ) ) {
                    memo = memo.trim();

                    // add the memo as fields 883 and 1320
                    orderMessage.addField( new OEFieldString( 883, memo ) );
                    orderMessage.addField( new OEFieldString( 1320, memo ) );
                }
            }

            // The custom text field, if on the layout, gets sent.  Otherwise, when it is always sent,
            //  the value comes from the sub account or the text field.
            String customText = null;

            fieldUsed = isLayoutFieldUsed( "field.custom.text1" );
            if( fieldUsed ) {
                customText = customText1.getText();
            }
            else if( OESubAccountsData.isAlwaysSendCustomText1() ) {
                customText = (subAccount == null) ? customText1.getText() : subAccount.getCustomText1();
            }

            addCustomTextToMessage( customText, orderMessage, 1318 );

            // Feature 115 requires custom text 1 when the field is on the layout
            if( UserData.getMasterUser().isFeatureEnabled( 115 ) && ( customText == null || customText.isEmpty() ) && fieldUsed ) {
                errorMessages.add( CUSTOM_TEXT_1_REQUIRED );
            }

            customText = null;
            fieldUsed = isLayoutFieldUsed( "field.custom.text2" );
            if( fieldUsed ) {
                customText = customText2.getText();
            }
            else if( OESubAccountsData.isAlwaysSendCustomText2() ) {
                customText = (subAccount == null) ? customText2.getText() : subAccount.getCustomText2();
            }

            addCustomTextToMessage( customText, orderMessage, 1319 );

            customText = null;
            fieldUsed = isLayoutFieldUsed( "field.custom.text3" );
            if( fieldUsed ) {
                customText = customText3.getText();
            }
            else if( OESubAccountsData.isAlwaysSendCustomText3() ) {
                customText = (subAccount == null) ? customText3.getText() : subAccount.getCustomText3();
            }

            addCustomTextToMessage( customText, orderMessage, 1563 );
        }

        /**
         * If the held checkbox is not on the layout or not enabled, a 0 is sent for held.
         */
        private
        void setHeldField(OEMessage message) {

            // If the held checkbox is on the ticket layout AND enabled, then send the state of it.  Otherwise,
            //  always send a 0
            int heldState = 0;

            boolean fieldUsed = isLayoutFieldUsed( "checkbox.held" );
            // Held is reported as 1 only when the box is on the layout, enabled and checked, and
            // feature 74 is on. Every other case sends 0.
            if( fieldUsed && jcbHeld.isEnabled() && jcbHeld.isHeld() ) {

                if( UserData.getMasterUser().isFeatureEnabled( 74 ) ) {
                    heldState = 1;
                }
            }

            message.addField( new OEFieldLong( 892, heldState ) );
        }

        private
        void setFillRestrictions(OEMessage message, SymbolData symbolData) {

            String fill = CustomDefaultsUtil.getStringProperty( symbolData,
                                                                getDefaults(),
                                                                getSetID(),
                                                                "oe.default.part"
            );

            // A null or empty configured default falls back to "Part".
            if( Util.isEmpty( fill ) ) {
                fill = "Part";
            }

            // The field may already be present, so replace it
            message.replaceField( new OEFieldRestrictions( fill ) );
        }

        private
        void setRefID(OEMessage message, SymbolData symbolData) {

            addUserData( message, symbolData );
        }

        private
        void setOrderType(OEMessage message, DepthOrderData orderData) {

            int orderType = orderData.getOrderTypeToSend();

            // using replace if already present
            message.replaceField( new OEFieldOrderType( orderType ) );
        }

        private
        void setExpiresTerm(OEMessage message, DepthOrderData orderData) {

            int expireTerm = orderData.getExpireTerm();
            OEFieldDateTime expireDateTimeField = orderData.getExpireDateTime();

            // The term is always set. The date/time is replaced only when the order data supplies
            // one, and its label is added only when non-empty.
            message.replaceField( new OEFieldTerm( expireTerm ) );

            // add the expire date/time and its display label when specified
            if( expireDateTimeField != null ) {

                String expireDisplayStr = getExpireGTDLabel( expiresField.expireCombo );

                if( !Strings.isNullOrEmpty( expireDisplayStr ) ) {
                    message.addField( new OEFieldString( 65256, expireDisplayStr ) );
                }

                message.replaceField( expireDateTimeField );
            }
        }

        private
        void addFieldString(int fieldID, String str, OEMessage message) {
            // Null or empty values are skipped. replaceField keeps one value for each field ID
            // even if it is set twice.
            if( str != null && str.length() > 0 ) {
                message.replaceField( new OEFieldString( fieldID, str ) );
            }
        }

        private
        void setPriceInfo(OEMessage message, DepthOrderData depthOrderData) {

            if( depthOrderData.isLimitType() ) {
                double limitPrice = depthOrderData.getLimitPrice();

                message.replaceField( new OEFieldDouble( 61, limitPrice ) );
            }
            else if( depthOrderData.isStopLimitType() ) {
                double limitPrice = depthOrderData.getLimitPrice();
                double stopPrice = depthOrderData.getStopPrice();

                message.replaceField( new OEFieldDouble( 61, limitPrice ) );
                message.replaceField( new OEFieldDouble( 63, stopPrice ) );
            }
            else if( depthOrderData.isStopMarketType() ) {
                double stopPrice = depthOrderData.getStopPrice();

                // For a stop market order the stop price goes into both 61 and 63.
                message.replaceField( new OEFieldDouble( 61, stopPrice ) );
                message.replaceField( new OEFieldDouble( 63, stopPrice ) );
            }
            else if( depthOrderData.isMarketType() ) {
                try {
                    double last = getLastTradePrice( depthOrderData.getSymbolData() );
                    message.replaceField( new OEFieldDouble( 61, last ) );
                }
                catch( ValueUndefinedException e ) {
                    StringOut.printException( e );
                }
            }
            else {
                try {
                    double last = getLastTradePrice( depthOrderData.getSymbolData() );
                    message.replaceField( new OEFieldDouble( 61, last ) );
                }
                catch( ValueUndefinedException e ) {
                    StringOut.printException( e );
                }
            }
        }
    }
}
