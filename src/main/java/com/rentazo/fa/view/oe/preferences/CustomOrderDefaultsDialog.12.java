package com.rentazo.fa.view.oe.preferences;
import com.rentazo.common.data.TSymInfo;
import com.rentazo.event.InvokeLater;
import com.rentazo.fa.data.NSymbolResolveListener;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oc.OCDataReceivedListener;
import com.rentazo.fa.data.oc.OCPortfolio;
import com.rentazo.fa.data.oc.OptionChain;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.SettlementType;
import com.rentazo.fa.data.oe.SubAccount;
import com.rentazo.fa.data.oe.currencies.Currency;
import com.rentazo.fa.data.oe.settings.OrderDefaultSet;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.SymbolTextField;
import com.rentazo.fa.view.SymbolTextFieldChangedListener;
import com.rentazo.fa.view.common.ui.EnumComboBox;
import com.rentazo.fa.view.common.ui.NJComboBox;
import com.rentazo.fa.view.oe.DestinationComboBox;
import com.rentazo.fa.view.oe.algo.AlgoStrategyComboBox;
import com.rentazo.fa.view.oe.currencies.CurrencyComboBox;
import com.rentazo.fa.view.oe.helpers.AccountComboBox;
import com.rentazo.fa.view.oe.options.ExpireMonthComboBoxItem;
import com.rentazo.util.ExchangeCode;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * This dialog edits one custom order-defaults entry. It listens for symbol edits and option chain
 * data so that the symbol, expiration and strike choices match what the user typed.
 */
public class CustomOrderDefaultsDialog extends NDialog implements CustomDefaultsEditor, SymbolTextFieldChangedListener,
        OCDataReceivedListener
{
    //  Symbol Info Panel
    private NJComboBox exchangeCB;
    private CurrencyComboBox currencyCB;
    private SymbolTextField symbolTF;

    //  expiration and strike
    private DefaultComboBoxModel expirationModel;
    private DefaultComboBoxModel strikeModel;
    private JComboBox expirationCB;
    private JComboBox strikeCB;

    //  option specific fields
    private JTextField issuerTF;

    //  Verification panel
    private JComboBox requireVerificationCB;
    private JFormattedTextField requireSizeVerificationFTF;
    private JFormattedTextField requireOutboundPriceVerificationFTF;
    private JFormattedTextField requireTickIncrementVerificationFTF;
    private JFormattedTextField requireNotionalAmountVerificationFTF;

    private JCheckBox requireVerificationCkB;
    private JCheckBox requireSizeVerificationCkB;
    private JCheckBox requireOutboundPriceVerificationCkB;
    private JCheckBox requireTickIncrementVerificationCkB;
    private JCheckBox requireNotionalAmountVerificationCkB;

    //  Adjustment panel
    private JFormattedTextField sizeFTF;
    private JFormattedTextField displaySizeFTF;

    private JCheckBox sizeCkB;
    private JCheckBox displaySizeCkB;

    private JFormattedTextField decimalPriceAdjustIncrementFTF;
    private JFormattedTextField priceIncrementMultiplierFTF;
    private JFormattedTextField sizeAdjustIncrementFTF;
    private JFormattedTextField sizeIncrementMultiplierFTF;

    private JCheckBox decimalPriceAdjustIncrementCkB;
    private JCheckBox priceIncrementMultiplierCkB;
    private JCheckBox sizeAdjustIncrementCkB;
    private JCheckBox sizeIncrementMultiplierCkB;

    //  Entry panel
    private JFormattedTextField discOffsetFTF;
    private NJComboBox<String> orderTypeCB;
    private JComboBox restrictionCB;
    private DestinationComboBox destCB;
    private AlgoStrategyComboBox exDestinationCB;
    private JComboBox instructionCB;
    private NJComboBox<String> expireCB;

    private JComboBox specialHandlingCB;
    private JComboBox serviceCB;
    private EnumComboBox settleTypeCB;

    private JComboBox accountTypeCB;
    private AccountComboBox accountCB;

    private JComboBox positionCB;
    private JComboBox equityPosCB;

    private JFormattedTextField memoFTF;
    private JTextField subAccountMemoTF;
    private NJComboBox< SubAccount > subAccountCB;

    private JCheckBox discOffsetCkB;
    private JCheckBox orderTypeCkB;
    private JCheckBox restrictionCkB;
    private JCheckBox destCkB;
    private JCheckBox exDestinationCkB;
    private JCheckBox instructionCkB;
    private JCheckBox expireCkB;
    private JCheckBox specialHandlingCkB;
    private JCheckBox serviceCkB;
    private JCheckBox accountTypeCkB;
    private JCheckBox accountCkB;
    private JCheckBox positionCkB;
    private JCheckBox equityPosCkB;
    private JCheckBox memoCkB;
    private JCheckBox subAccountCkB;
    private JCheckBox refIDCkB;

	//	load override for options
    JRadioButton issuerOverrideRB;
    JRadioButton contractOrUnderlierOverrideRB;

    //  action buttons
    private final JButton saveButton = new JButton( OrderEntryStrings.CUSTOM_DEFAULT_SAVE );
    private final JButton cancelButton = new JButton( OrderEntryStrings.CUSTOM_DEFAULT_CANCEL );
    /**
     * action selects how ocDataRecievedNow behaves. Values 1 and 2 reload stored values once the
     * chain data arrives.
     */
    private JButton advancedButton;
    private int action = 0;
    private OptionChain subscribedOptionChain;
    private SymbolData symbolData = null;
    private FXOrderDefaultsPanel fxOrderDefaultsPanel;

    /**
     * These names give each control a fixed identifier. Changing a string breaks anything that
     * finds the control by that name.
     */
    private void setControlNames()
    {
        symbolTF.setName( "tf.symbol.name" );
        exchangeCB.setName( "cb.exchange.name" );
        currencyCB.setName( "cb.currency.name" );

        requireVerificationCB.setName( "cb.require.verification.name" );
        requireSizeVerificationFTF.setName( "js.require.size.verification.name" );
        requireOutboundPriceVerificationFTF.setName( "js.require.outbound.price.verification.name" );
        requireTickIncrementVerificationFTF.setName( "tf.require.price.tick.verification.name" );
        requireNotionalAmountVerificationFTF.setName( "tf.require.notional.amount.verification.name" );

        requireVerificationCkB.setName( "ckb.require.verification.name" );
        requireSizeVerificationCkB.setName( "ckb.require.size.verification.name" );
        requireOutboundPriceVerificationCkB.setName( "ckb.require.outbound.price.verification.name" );
        requireTickIncrementVerificationCkB.setName( "ckb.require.price.tick.verification.name" );
        requireNotionalAmountVerificationCkB.setName( "ckb.require.notional.amount.verification.name" );

        sizeFTF.setName( "js.size.name" );
        displaySizeFTF.setName( "js.display.size.name" );

        sizeCkB.setName( "ckb.size.name" );
        displaySizeCkB.setName( "ckb.display.size.name" );

        decimalPriceAdjustIncrementFTF.setName( "tf.decimal.price.adjust.increment.name" );
        priceIncrementMultiplierFTF.setName( "tf.price.Increment.multiplier.name" );
        sizeAdjustIncrementFTF.setName( "tf.size.adjust.increment.name" );
        sizeIncrementMultiplierFTF.setName( "tf.size.increment.multiplier.name" );

        decimalPriceAdjustIncrementCkB.setName( "ckb.decimal.price.adjust.increment.name" );
        priceIncrementMultiplierCkB.setName( "ckb.price.Increment.multiplier.name" );
        sizeAdjustIncrementCkB.setName( "ckb.size.adjust.increment.name" );
        sizeIncrementMultiplierCkB.setName( "ckb.size.increment.multiplier.name" );

        discOffsetFTF.setName( "tf.disc.offset.name" );
        orderTypeCB.setName( "cb.order.type.name" );
        restrictionCB.setName( "cb.restriction.name" );
        destCB.setName( "cb.dest.name" );
        exDestinationCB.setName( "cb.ex.destination.name" );
        instructionCB.setName( "cb.instruction.name" );
        expireCB.setName( "cb.expire.name" );
        specialHandlingCB.setName( "cb.special.handling.name" );
        serviceCB.setName( "cb.service.name" );
        positionCB.setName("cb.position.name" );
        equityPosCB.setName("cb.equity.pos.name" );
        accountTypeCB.setName( "cb.account.type.name" );
        accountCB.setName( "cb.account.name" );
        memoFTF.setName( "tf.memo.name" );
        subAccountCB.setName( "cb.subAccount.name" );

        discOffsetCkB.setName( "ckb.disc.offset.name" );
        orderTypeCkB.setName( "ckb.order.type.name" );
        restrictionCkB.setName( "ckb.restriction.name" );
        destCkB.setName( "ckb.dest.name" );
        exDestinationCkB.setName( "ckb.ex.destination.name" );
        instructionCkB.setName( "ckb.instruction.name" );
        expireCkB.setName( "ckb.expire.name" );
        specialHandlingCkB.setName( "ckb.special.handling.name" );
        serviceCkB.setName( "ckb.service.name" );
        positionCkB.setName( "ckb.position.name" );
        equityPosCkB.setName( "ckb.equity.pos.name" );
        accountTypeCkB.setName( "ckb.account.type.name" );
        accountCkB.setName( "ckb.account.name" );
        memoCkB.setName( "ckb.memo.name" );
        subAccountCkB.setName( "ckb.subAccount.name" );
        refIDCkB.setName( "ckb.ref.id" );

        saveButton.setName("button.save.name");
        cancelButton.setName("button.cancel.name");
        advancedButton.setName("button.advanced.name");
    }

    /**
     * The bracketed placeholder texts mark a value taken from the general or exchange defaults
     * rather than overridden. "[exchange]" is also what getNewValues stores for an unset
     * settlement type. Every combo is reset to index 0, so each must hold at least one item.
     */
    private void setControlsSelectionDefaults()
    {
        requireVerificationCB.setSelectedIndex( 0 );
        requireSizeVerificationFTF.setText( "[general]" );
        requireOutboundPriceVerificationFTF.setText( "[general]" );
        requireTickIncrementVerificationFTF.setText( "[general]" );
        requireNotionalAmountVerificationFTF.setText( "[general]" );

        getSizeTextField().setText( "[exchange]" );
        displaySizeFTF.setText( "[exchange]" );
        decimalPriceAdjustIncrementFTF.setText( "[exchange]" );
        priceIncrementMultiplierFTF.setText( "[exchange]" );
        sizeAdjustIncrementFTF.setText( "[exchange]" );
        sizeIncrementMultiplierFTF.setText( "[exchange]" );
        discOffsetFTF.setText( "[exchange]" );

        getOrderTypeCombo().setSelectedIndex( 0 );
        restrictionCB.setSelectedIndex( 0 );
        destCB.setSelectedIndex( 0 );
        exDestinationCB.setSelectedIndex( 0 );
        instructionCB.setSelectedIndex( 0 );
        getExpireCombo().setSelectedIndex( 0 );
        specialHandlingCB.setSelectedIndex( 0 );
        positionCB.setSelectedIndex( 0 );
        equityPosCB.setSelectedIndex( 0 );
        serviceCB.setSelectedIndex( 0 );
        accountTypeCB.setSelectedIndex( 0 );
        getAccountCombo().setSelectedIndex( 0 );
        memoFTF.setText( "[exchange]" );
        if ( isSubAccountSupported() )
        {
            // setSelectedIndex(0) on an empty JComboBox throws IllegalArgumentException, so the
            // count is checked first.
            if ( getSubAccountCombo().getItemCount() > 0 )
                getSubAccountCombo().setSelectedIndex( 0 );
            // setText(null) empties the sub-account memo field.
            subAccountMemoTF.setText( null );
        }
    }

    /**
     * This listener receives the result of resolving the typed symbol and decides which controls
     * the user may edit next.
     */
    private class SymbolResolveListener implements NSymbolResolveListener
    {
        public SymbolResolveListener()
        {
        }

        public void symbolResolved( int error, SymbologyInfo symbologyInfo, TSymInfo tSymInfo )
        {
            // An error code of 0 means success. The resolved symbology is copied into symbolData
            // only if a symbol is being edited, but the controls are enabled either way.
            if ( error == 0 )
            {
                if ( symbolData != null )
                {
                    symbolData.setSymbologyInfo( symbologyInfo );
                    symbolData.setTSymInfo( tSymInfo );
                }
                enableControls( true );
            }
            else
            {
                // Everything is disabled first and then the exchange combo is re-enabled, so the
                // user can pick another exchange and retry. Swapping these two calls would leave
                // the exchange combo disabled.
                enableControls( false );
                exchangeCB.setEnabled( true );
                JOptionPane.showMessageDialog( CustomOrderDefaultsDialog.this, OrderEntryStrings.CUSTOM_DEFAULT_UNABLE_RESOLVE_EXCHANGE,
                        OrderEntryStrings.CUSTOM_DEFAULT_RESOLVE_EXCHANGE, JOptionPane.ERROR_MESSAGE );
            }
        }
    }

    /**
     * This dialog never reports a priority conflict.
     */
    public boolean ocPriorityConflict()
    {
        return false;
    }

    /*
      * Called when an conflict has occurred in delivery, and the current
      * recipient of the OC object has asked to lower its priority.
      */
    public boolean ocConflictReceived( int errorCode, OptionChain optionChain, SymbolData underlierSymbolData )
    {
        // This dialog always declines, so it never gives up its place as a chain recipient.
        return false;
    }

    /*
      * Called when new data has arrived for the underlying OC.
      */
    public void ocDataReceived( int errorCode, OptionChain optionChain, SymbolData underlierSymbolData )
    {
        // Only data for the symbol now being edited is used. Data for any other underlier, or any
        // delivery while symbolData is null, unsubscribes that chain instead.
        if ( symbolData != null && symbolData.equalsIgnoreCenter( underlierSymbolData ) )
        {
            if ( errorCode == 0 && optionChain != null )
            {
                // Unregistering after the first good delivery makes the combos fill only once, so
                // later chain updates cannot wipe a selection already in progress. An error code
                // or a null chain for the matching underlier leaves the listener registered and
                // changes nothing.
                optionChain.removeDataReceivedListener( this );
                // The chain and underlier are packed into a list because the anonymous InvokeLater
                // reads them back through getObject(). Index 0 must stay the chain and index 1 the
                // underlier, to match the casts in run().
                List< Object > parameters = new ArrayList<>();
                parameters.add( optionChain );
                parameters.add( underlierSymbolData );

                // The combos and their models are updated on the AWT thread, which is what
                // ocDataRecievedNow assumes.
                new InvokeLater( parameters )
                {
                    public void run()
                    {
                        List<?> parameters = (ArrayList<?>)getObject();
                        OptionChain optionChain = (OptionChain)parameters.get( 0 );
                        SymbolData underlierSymbolData = (SymbolData)parameters.get( 1 );
                        ocDataRecievedNow( optionChain, underlierSymbolData );
                    }
                }.invoke();
            }
        }
        else
        {
            unsubscribeOptionChain( optionChain );
        }
    }

    /*
	 * Process the option chain data. This method is always called in the AWT thread.
	 */
    private void ocDataRecievedNow( OptionChain opChain, SymbolData underlierSymbolData )
    {
        // The chain is remembered even when the portfolio is null or the chain has no option info
        // yet. In that case the combos keep their old contents.
        subscribedOptionChain = opChain;
        OCPortfolio ocPortfolio = getOCPortfolio();
        if ( ocPortfolio != null && opChain != null && opChain.getHaveOptionInfo() )
        {
            // Both combos and both models are emptied before refilling, so no dates or strikes
            // from a previous underlier remain.
            expirationCB.removeAllItems();
            expirationModel.removeAllElements();
            strikeCB.removeAllItems();
            strikeModel.removeAllElements();

            // When action is 1, the expiration combo's enabled state is left as it is. Otherwise
            // it is enabled only while the contract-or-underlier override is selected; it is never
            // disabled here.
            if ( action != 1 )
            {
                if ( contractOrUnderlierOverrideRB.isSelected() )
                {
                    expirationCB.setEnabled( true );
                }
            }

            // "[ALL]" always sits at index 0, followed by one item per option date in the chain's
            // order. The strike model gets only its "[ALL]" entry here.
            expirationModel.addElement( new String( "[ALL]" ) );
            GregorianCalendar[] calendarArray = opChain.getOptionDates();
            for ( int i = 0; i < calendarArray.length; i++ )
            {
                expirationModel.addElement( new ExpireMonthComboBoxItem( calendarArray[i] ) );
            }

            strikeModel.addElement( new String( "[ALL]" ) );

            // setEditValues is queued rather than called directly, so it runs after this method
            // returns and after both models hold their new entries. For any other action value the
            // fresh lists are shown without applying stored values.
            if ( action == 1 || action == 2 )
            {
                new InvokeLater()
                {
                    public void run()
                    {
                        setEditValues();
                    }
                }.invoke();
            }
        }
    }

    /**
     * Get the new values from the form
     *
     * @return CustomDefaultsSettings
     */
    public CustomDefaultsSettings getNewValues( CustomDefaultsSettings.CDCategory category )
    {
    	// The FX panel builds its own settings, so none of the controls below are read for FX.
    	if (isFxPanel())
    	{
    		return fxOrderDefaultsPanel.getNewValues(category);
    	}
    	else
    	{	
    		CustomDefaultsSettings customDefaultsSettings = new CustomDefaultsSettings( category );
    		
    		String exchangeDesc = "";
    		// The exchange combo may hold an OrderDefaultSet or a plain String. Any other item, or
    		// no selection, leaves the exchange description and short name unset on the settings.
    		if ( exchangeCB.getSelectedItem() instanceof OrderDefaultSet )
    		{
    			exchangeDesc = ( ( OrderDefaultSet )exchangeCB.getSelectedItem() ).getName();
    		}
    		else if ( exchangeCB.getSelectedItem() instanceof String )
    		{
    			exchangeDesc = ( String )exchangeCB.getSelectedItem();
    		}
    		if ( exchangeDesc != null && !exchangeDesc.isEmpty() )
    		{
    			customDefaultsSettings.setExchangeDesc( exchangeDesc );
    	
    			String shortExchangeName = ExchangeCode.getExchangeNameFromExchangeDescription( exchangeDesc );
    			customDefaultsSettings.setExchangeName( shortExchangeName );
    		}
    	
    		String currencyName = "";
    		// The currency is always written, as an empty string when the selection is neither a
    		// Currency nor a String.
    		if ( currencyCB.getSelectedItem() instanceof Currency )
    		{
    			currencyName = ( ( Currency )currencyCB.getSelectedItem() ).toString();
    		}
    		else if ( currencyCB.getSelectedItem() instanceof String )
    		{
    			currencyName = ( String )currencyCB.getSelectedItem();
    		}
    		customDefaultsSettings.setCurrency( currencyName );
    	
    		// These casts require the combos to hold String items. A null selection is passed
    		// through as null.
    		customDefaultsSettings.setRequireVerification( ( String )requireVerificationCB.getSelectedItem() );
    		customDefaultsSettings.setRequireSizeVerification( getVerificationString( requireSizeVerificationFTF.getText() ) );
    		customDefaultsSettings.setRequireOutboundPriceVerification( getVerificationString( requireOutboundPriceVerificationFTF
                    .getText() ) );
    		customDefaultsSettings.setRequireTickIncrementVerification( getVerificationString( requireTickIncrementVerificationFTF.getText() ) );
    		customDefaultsSettings.setSize( getOverrideString( getSizeTextField().getText() ) );
    		customDefaultsSettings.setDecimalPriceAdjustIncrement( getOverrideString( decimalPriceAdjustIncrementFTF.getText() ) );
    		customDefaultsSettings.setPriceIncrementMultiplier( getOverrideString( priceIncrementMultiplierFTF.getText() ) );
    		customDefaultsSettings.setSizeAdjustIncrement( getOverrideString( sizeAdjustIncrementFTF.getText() ) );
    		customDefaultsSettings.setSizeIncrementMultiplier( getOverrideString( sizeIncrementMultiplierFTF.getText() ) );
    		customDefaultsSettings.setOrderType( ( String )getOrderTypeCombo().getSelectedItem() );
    		customDefaultsSettings.setRestriction( ( String )restrictionCB.getSelectedItem() );
    		String item = "";
    		if ( destCB.getSelectedItem() instanceof OEFieldDestination )
    		{
    			item = ( ( OEFieldDestination )destCB.getSelectedItem() ).getDisplayString();
    		}
    		else if ( destCB.getSelectedItem() instanceof String )
    		{
    			item = ( String )destCB.getSelectedItem();
    		}
    		customDefaultsSettings.setDest( item );
    		customDefaultsSettings.setExDestination( exDestinationCB.getSelectedStrategyName() );
    		customDefaultsSettings.setExpire( ( String )getExpireCombo().getSelectedItem() );
    		customDefaultsSettings.setService( ( String )serviceCB.getSelectedItem() );
    		SettlementType selectedSettleType = ( SettlementType )settleTypeCB.getSelectedItem();
    		// When no settlement type is chosen, the "[exchange]" placeholder is stored instead of
    		// null.
    		customDefaultsSettings.setSettleType( selectedSettleType != null ? selectedSettleType.name() : "[exchange]" );
    		item = "";
    		if ( getAccountCombo().getSelectedItem() instanceof OEMessageAccount )
    		{
    			// For an account object, the display name comes from getSelectedAccount() rather
    			// than from the selected item itself.
    			item = getAccountCombo().getSelectedAccount().getDisplayName();
    		}
    		else if ( getAccountCombo().getSelectedItem() instanceof String )
    		{
    			item = ( String )getAccountCombo().getSelectedItem();
    		}
    		customDefaultsSettings.setAccount( item );
    		customDefaultsSettings.setRefID( ( String )getRefIdCombo().getSelectedItem() );
    	
    		// Exactly one branch runs, chosen by the panel type. Fields a branch does not write
    		// keep whatever CustomDefaultsSettings starts with. For example, options entries never
    		// get display size, disc offset or notional verification.
    		if ( isStockPanel() )
    		{
    			customDefaultsSettings.setSymbol( getSymbolForKey( symbolData ) );
    			customDefaultsSettings.setRequireNotionalAmountVerification( getVerificationString( requireNotionalAmountVerificationFTF.getText() ) );
    			customDefaultsSettings.setDisplaySize( getOverrideString( displaySizeFTF.getText() ) );
    			customDefaultsSettings.setDiscOffset( getOverrideString( discOffsetFTF.getText() ) );
    	
    			customDefaultsSettings.setInstruction( ( String )instructionCB.getSelectedItem() );
    			customDefaultsSettings.setAccountType( ( String )accountTypeCB.getSelectedItem() );
    	
    			customDefaultsSettings.setSpecialHandling( ( String )specialHandlingCB.getSelectedItem() );
    			customDefaultsSettings.setMemo( memoFTF.getText() );
    			item = "";
    			SubAccount subAccount = ( SubAccount )getSubAccountCombo().getSelectedItem();
    			// A "none" sub-account is stored as an empty string, the same as no selection at
    			// all.
    			if ( subAccount != null && !subAccount.isNoneSubAccount() )
    			{
    				item = subAccount.getSystemKey();
    			}
    			customDefaultsSettings.setSubAccount( item );
    		}
    		else if ( isOptionsPanel() )
    		{
    			boolean issuerOverride = issuerOverrideRB.isSelected();
    			customDefaultsSettings.setIssuerOverride( issuerOverride );
    			// With the issuer override, the symbol-specific fields are written as the wildcard
    			// "[ALL]", and the typed symbol and chosen expiry and strike are ignored.
    			if ( issuerOverride )
    			{
    				customDefaultsSettings.setUnderlier( "[ALL]" );
    				customDefaultsSettings.setExpiration( "[ALL]" );
    				customDefaultsSettings.setStrike( "[ALL]" );
    				customDefaultsSettings.setShortStrike( "[ALL]" );
    			}
    			else
    			{
    				customDefaultsSettings.setUnderlier( getSymbolForKey( symbolData ) );
    				item = getExpirationString();
    				customDefaultsSettings.setExpiration( item );
    				item = getStrikeString();
    				customDefaultsSettings.setStrike( item );
    				item = getShortStrikeString();
    				customDefaultsSettings.setShortStrike( item );
    			}
    	        customDefaultsSettings.setIssuer( issuerTF.getText() );
    	    	customDefaultsSettings.setPosition( ( String )positionCB.getSelectedItem() );
    	    	customDefaultsSettings.setEquityPos( ( String )equityPosCB.getSelectedItem() );
    	
    			customDefaultsSettings.setMemo( memoFTF.getText() );
    			item = "";
    			SubAccount subAccount = ( SubAccount )getSubAccountCombo().getSelectedItem();
    			if ( subAccount != null && !subAccount.isNoneSubAccount() )
    			{
    				item = subAccount.getSystemKey();
    			}
    			customDefaultsSettings.setSubAccount( item );
    		}
    		else if ( isFuturesPanel() )
    		{
    			boolean issuerOverride = issuerOverrideRB.isSelected();
    			customDefaultsSettings.setIssuerOverride( issuerOverride );
    			if ( issuerOverride )
    			{
    				customDefaultsSettings.setContract( "[ALL]" );
    			}
    			else
    			{
    				customDefaultsSettings.setContract( getSymbolForKey( symbolData ) );
    				if ( symbolData != null )
    				{
    					// Expiration is taken from symbol attribute 50, whose value must be a
    					// String. If symbolData or that attribute is null, expiration is left
    					// unset.
    					SymbolAttributeData symAttr = symbolData.getAttribute( 50 );
    					if ( symAttr != null )
    					{
    						customDefaultsSettings.setExpiration( ( String )symAttr.getValue() );
    					}
    				}
    			}
    			customDefaultsSettings.setIssuer( issuerTF.getText() );
    	
    			customDefaultsSettings.setRequireNotionalAmountVerification( getVerificationString( requireNotionalAmountVerificationFTF.getText() ) );
    			customDefaultsSettings.setDisplaySize( getOverrideString( displaySizeFTF.getText() ) );
    			customDefaultsSettings.setDiscOffset( getOverrideString( discOffsetFTF.getText() ) );
    	
    			customDefaultsSettings.setInstruction( ( String )instructionCB.getSelectedItem() );
    			customDefaultsSettings.setAccountType( ( String )accountTypeCB.getSelectedItem() );
    	
    			customDefaultsSettings.setMemo( memoFTF.getText() );
    			item = "";
    			SubAccount subAccount = ( SubAccount )getSubAccountCombo().getSelectedItem();
    			if ( subAccount != null && !subAccount.isNoneSubAccount() )
    			{
    				item = subAccount.getSystemKey();
    			}
    			customDefaultsSettings.setSubAccount( item );
    		}
    		else if ( isUDSPanel() )
    		{
    			customDefaultsSettings.setRequireNotionalAmountVerification( getVerificationString( requireNotionalAmountVerificationFTF.getText() ) );
    			customDefaultsSettings.setDisplaySize( getOverrideString( displaySizeFTF.getText() ) );
    			customDefaultsSettings.setDiscOffset( getOverrideString( discOffsetFTF.getText() ) );
    	
    			customDefaultsSettings.setInstruction( ( String )instructionCB.getSelectedItem() );
    			customDefaultsSettings.setAccountType( ( String )accountTypeCB.getSelectedItem() );
    	
    			customDefaultsSettings.setMemo( memoFTF.getText() );
    			item = "";
    			SubAccount subAccount = ( SubAccount )getSubAccountCombo().getSelectedItem();
    			if ( subAccount != null && !subAccount.isNoneSubAccount() )
    			{
    				item = subAccount.getSystemKey();
    			}
    			customDefaultsSettings.setSubAccount( item );
    		}
    		return customDefaultsSettings;
    	}
    }
}
