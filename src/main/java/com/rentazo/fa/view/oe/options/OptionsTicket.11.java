package com.rentazo.fa.view.oe.options;
import com.rentazo.common.data.TSymInfo;
import com.rentazo.fa.data.FeatureData;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oc.OptionData;
import com.rentazo.fa.data.oe.DataOEMessageFactory;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldAccountType;
import com.rentazo.fa.data.oe.OEFieldAction;
import com.rentazo.fa.data.oe.OEFieldBoolean;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldExchange;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldMessage;
import com.rentazo.fa.data.oe.OEFieldOrderID;
import com.rentazo.fa.data.oe.OEFieldOrderType;
import com.rentazo.fa.data.oe.OEFieldRestrictions;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEFieldTradeType;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OptionsStrings;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.event.CycleEventManager;
import com.rentazo.fa.view.HasExampleImportTemplate;
import com.rentazo.fa.view.OESymbolTextField;
import com.rentazo.fa.view.PriceIncrementEditor;
import com.rentazo.fa.view.SymbolTextFieldChangedListener;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.action.HeldCheckBox;
import com.rentazo.fa.view.action.OKButtonNotifier;
import com.rentazo.fa.view.common.ui.NJComboBox;
import com.rentazo.fa.view.oc.OCDataStateModel;
import com.rentazo.fa.view.oc.OCView;
import com.rentazo.fa.view.oe.AlgoParameterFieldsPanel;
import com.rentazo.fa.view.oe.ComplianceOverrideCheckBox;
import com.rentazo.fa.view.oe.CreateTargetTicket;
import com.rentazo.fa.view.oe.NeoDestinationComboBox;
import com.rentazo.fa.view.oe.OEToolBar;
import com.rentazo.fa.view.oe.OEView;
import com.rentazo.fa.view.oe.OrderMktValueFields;
import com.rentazo.fa.view.oe.SpecialHandlingInstructions;
import com.rentazo.fa.view.oe.ValueIncorrectException;
import com.rentazo.fa.view.oe.ValueUndefinedException;
import com.rentazo.fa.view.oe.algo.AlgoStrategyComboBox;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicket;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicketLayoutField;
import com.rentazo.fa.view.oe.futures.SpinnerSkin;
import com.rentazo.util.OEUtil;
import com.rentazo.util.Util;
import java.awt.Component;
import java.util.HashMap;
import java.util.Map;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OptionsTicket extends OEView implements SymbolTextFieldChangedListener, OKButtonNotifier, HasExampleImportTemplate {
	private static final Logger oeLog = LoggerFactory.getLogger("oe.ticket.create");
	private OptionTicketToolBar optionsToolBar;
	private final JLabel symbolLabel = new MinJLabel(OptionsStrings.SYMBOL_LABEL);
	private final OESymbolTextField symbolField = new OESymbolTextField();
	private final DefaultComboBoxModel strikePriceModel;
	private final NJComboBox strikePriceCombo;
	private final NeoDestinationComboBox destinationCombo;
	private final AlgoStrategyComboBox exDestCombo;
	private final JComboBox fillCombo;
	protected final SpinnerSkin.StyledSizeSpinner sizeField;
	protected final SpinnerSkin.StyledPriceSpinner limitPriceField;
	protected final SpinnerSkin.StyledPriceSpinner limitPriceFieldBuy;
	protected final SpinnerSkin.StyledPriceSpinner limitPriceFieldSell;
	/** stop price for stop and stop limit orders */
	protected final SpinnerSkin.StyledPriceSpinner stopPriceField;
	protected SpecialHandlingInstructions specialHandlingInstructions;
	protected final ComplianceOverrideCheckBox complianceOverrideCheckBox;
	private HeldCheckBox jcbHeld;
	private final OrderMktValueFields orderMktValueFields;
	private final CreateTargetTicket createTargetField;
	private SymbolData subscribedOptionSymbolData;
	private boolean isCustomTicket;
	private OECustomTicket customTicket;
	private boolean isOptionsComboView;
	private OCDataStateModel ocDataModel;
	private OptionDataStateListener ocDataStateListener;
	private boolean wasResend;
	private boolean layoutComponentMapInitialized;
	private Map<String, OECustomTicketLayoutField> layoutComponentMap;
	private final AlgoParameterFieldsPanel algoStrategyParametersPanel;

	/** Embeds a market equity hedge order on the underlier, sized from the option
	 * quantity, into the option order. Returns null if the hedge can't be built. */
	private OEMessage appendOptionHedgeEquityOrder(OEMessage optionOrderMessage, SymbolData underlierSymbolData, int tradeType, int callPut, int contracts) {
		/* determine if hedge is enabled */
		HashMap<String, Object> hedgeSettings = currentAlgoStrategy.getOptionsHedgeSettings(); 
		// Without hedge settings no hedge is set up, so the option order goes back unchanged; null
		// is returned only when a hedge was wanted but couldn't be built.
		if( hedgeSettings == null )
			return optionOrderMessage;
		
		// The checks below don't return early, and each failure overwrites errorStr, so only the
		// last problem found is shown to the user.
		OEMessage returnMessage = null;
		String errorStr = null;

		if( underlierSymbolData == null )
			errorStr = "Underlier Symbol Data is not available";
		
		OEMessageAccount currentAccount = getAccountInfo();
		if( currentAccount == null )
			errorStr = OptionsStrings.resourceHandler.getString("errorAccount");
		
		OEFieldDestination destField = null;
		if(isCustomDest) {
			destField = customDestParent;
		} else {
			Object obj = destinationCombo.getSelectedItem();
			if( obj instanceof OEFieldDestination )
				destField = (OEFieldDestination)obj;
		}
		if( destField == null )
			errorStr = OptionsStrings.resourceHandler.getString("errorDestination");

		// The held check runs only when every earlier check passed, so it never hides an account
		// or destination error.
		if( errorStr == null ){
			Long heldState = optionOrderMessage.getLongValue( 892 );
			if( heldState != null && heldState.longValue() == 1 )
				errorStr = "Your options order cannot be \"" + jcbHeld.getLabel() + "\" when hedging the option with an equity leg.";
		}

		// The error dialog is shown here, so callers must treat a null return as "don't send" and
		// not report it again.
		if( errorStr != null ){
			JOptionPane.showMessageDialog( this, errorStr, OptionsStrings.TITLE, JOptionPane.ERROR_MESSAGE );
			return null;
		}

		try {
			/* set up tags that are the same as the option leg */
			OEMessage equityMessage = DataOEMessageFactory.createOEMessage( 23, currentAccount );
			equityMessage.addField( new OEFieldAction( 1 ));
			equityMessage.addField( new OEFieldLong( 51, getConnectID() ));
			equityMessage.addField( OESettingsData.getIDNum() );
			equityMessage.addField( new OEFieldOrderID( 17, getConnectID(), getSeqNum() ));
			equityMessage.addField( new OEFieldString( 24, currentAccount.getAccountName() ));
			equityMessage.addField( new OEFieldLong( 60, currentAccount.getAccountNumber() ));
			equityMessage.addField( new OEFieldAccountType( 2 ));
			if(FeatureData.useClearingBroker() )
			{
				OEToolBar toolbar = getToolBar();
				equityMessage.addField(new OEFieldString( 826, toolbar.getSelectedClearingBroker()));
			}
			
			/* copy the reference id if the option order has one */
			String refID = optionOrderMessage.getStringValue( 104 );
			if( Util.isNotEmpty( refID ))
				equityMessage.addField( new OEFieldString( 104, refID ));
			
			/* equity side depends on the option side and call/put type */
			int equityTradeType = tradeType;
			boolean buyCall = (tradeType == 1 && callPut == 1 );
			boolean buyPut =  (tradeType == 1 && callPut == 0 );
			boolean sellCall =  (tradeType == 2 && callPut == 1 );
			boolean sellPut =  (tradeType == 2 && callPut == 0 );
			if( buyCall || sellPut ){
				equityTradeType = 2;
				Boolean isShort = (Boolean)hedgeSettings.get( "OPTION_HEDGE_IS_SHORT" );
				if( isShort != null && isShort )
					equityTradeType = 3;				
			} else if( sellCall || buyPut )
				equityTradeType = 1;
			equityMessage.addField( new OEFieldTradeType( equityTradeType ));
			// Trade type 3 replaces account type 2 with 4, and tag 384 is added only when the
			// locate string is not blank after trimming.
			if( equityTradeType == 3 ){
				equityMessage.replaceField( new OEFieldAccountType( 4 ));
				String shortLocate = (String)hedgeSettings.get( "OPTION_HEDGE_SHORT_LOCATE" );
				if( shortLocate != null )
					shortLocate = shortLocate.trim();
				if( Util.isNotEmpty( shortLocate ))
					equityMessage.addField( new OEFieldString( 384, shortLocate ));
			}
			equityMessage.addField( new OEFieldOrderType( 0 ));
			equityMessage.addField( new OEFieldDouble( 61, getLastTradePrice( underlierSymbolData ) ));
			
			/* hedge quantity depends on the size multiplier (default is 100) */
			Double multiplier = (Double)hedgeSettings.get( "OPTION_HEDGE_SIZE_MULTIPLIER" );
			if( multiplier == null )
				multiplier = 100.0;
			// The cast truncates toward zero, e.g. 5 contracts x 100 = 500 shares, but 3 contracts
			// x 0.5 = 1.5 gives 1.
			int equityOrderSize = (int)(contracts * multiplier);
			equityMessage.addField( new OEFieldLong( 22, equityOrderSize ));
			String destName = null;
			String destDisplayName = null;
			String destUserDefName  = null;
			String strategyName = exDestCombo.getSelectedStrategyName();
			String strategyDisplayName = exDestCombo.getSelectedStrategyDisplayName();
			//now check if we have a custom destination
			if(isCustomDest){
				destUserDefName = customDestName;
				destName = customDestParent.getDestination();
				destDisplayName  = customDestParent.getDisplayString();
				strategyName = customDestStrategy;
			}
			else {
				destName = destField.getDestination();
				destDisplayName = destField.getDisplayString();
				// For a listed destination, tags 885 and 888 both carry the display string.
				destUserDefName = destField.getDisplayString();
			}
			equityMessage.addField( new OEFieldString( 42, destName ));
			equityMessage.addField( new OEFieldString( 885, destDisplayName ));
			equityMessage.addField( new OEFieldString( 888, destUserDefName));
			// Strategy tags are added only for a non-empty name that isn't NONE_STRING, compared
			// ignoring case.
			if( strategyName != null && strategyName.length() > 0 && !strategyName.equalsIgnoreCase(OrderEntryStrings.NONE_STRING)) {
				equityMessage.addField( new OEFieldString( 106, strategyName ));
				equityMessage.addField( new OEFieldString( 1244, strategyDisplayName ));
			}
			currentAlgoStrategy.saveToOptionsHedge(equityMessage);
			// A null fill selection throws here and is reported through orderError.
			String fillStr = fillCombo.getSelectedItem().toString();
			equityMessage.addField( new OEFieldRestrictions( fillStr ));
			addTerm( equityMessage );
			equityMessage.addField( new OEFieldLong( 245, 3 ));
			equityMessage.addField( new OEFieldExchange( 29, underlierSymbolData.getExchangeInt() ));
			equityMessage.addField( createFieldString( 19, underlierSymbolData.getRentazoSymbol(), symbolLabel.getText(), symbolField ));
			equityMessage.addField( new OEFieldLong( 350, getSymbolDisplayPriceBase( underlierSymbolData ) ));
			equityMessage.addField( new OEFieldLong( 1201, underlierSymbolData.getVolAve20() ));
			equityMessage.addField( new OEFieldDouble( 1202, underlierSymbolData.getTickIncrement( getLastTradePrice( underlierSymbolData ))) );
			OEUtil.addCurrentPrice( equityMessage, underlierSymbolData );
			OEUtil.addCurrency( equityMessage, underlierSymbolData );
			OEUtil.addInstrumentType( equityMessage, underlierSymbolData );
			OEUtil.addFuturesMaturityDay( equityMessage, underlierSymbolData );

			/* set issuer symbol from the underlier's attribute */
			SymbolAttributeData issuerAD = underlierSymbolData.getAttribute( 1589 );
			if( issuerAD != null )
				equityMessage.addField( new OEFieldString( 882, issuerAD.toString() ));

			OEUtil.appendSymbology( underlierSymbolData, equityMessage );

			// set message type flags on the option order
			OEFieldLong msgTypeField = optionOrderMessage.getLong( 681 );
			if( msgTypeField == null ){
				msgTypeField = new OEFieldLong( 681, 0 );
				optionOrderMessage.addField( msgTypeField );
			}
			int msgType = msgTypeField.getInteger();
			msgType |= 1 | 0x8000;
			msgTypeField.setInteger( msgType );

			/* update hedge order, too */
			msgTypeField = equityMessage.getLong( 681 );
			if( msgTypeField == null ){
				msgTypeField = new OEFieldLong( 681, 0 );
				equityMessage.addField( msgTypeField );
			}
			msgType = msgTypeField.getInteger();
			msgType |= 1 | 0x8000;
			msgTypeField.setInteger( msgType );

			// mark the hedge as linked to the master order
			
			equityMessage.addField(new OEFieldBoolean(1241, true));
			
			/* embed the hedge order into the option order */
			OEFieldMessage equityMessageField = new OEFieldMessage( 1275, equityMessage.getBytes());
			optionOrderMessage.addField( equityMessageField );
			returnMessage = optionOrderMessage;
		}
		catch( ValueIncorrectException vie ){
			incorrectValueError( vie );
		}
		catch( ValueUndefinedException vue ){
			missingValueError( vue );
		}
		catch( Exception ex ){
			orderError();
			ex.printStackTrace();
		}

		return returnMessage;
	}
	
	protected String getCurrentOptionSymbolSubscribeString()
	{
		OptionData opDataItem = getCurrentOptionData();
		if( opDataItem != null )
			return opDataItem.getSubscribedSymbolString();
		return null;
	}
	
	public SymbolData getCurrentOptionSymbolData()
	{
		return subscribedOptionSymbolData;
	}
	
	public String getCurrentRentazoOptionSymbol()
	{
		return getOptionSymbolString( subscribedOptionSymbolData );
	}
	
	/**
	 * Returns null when the symbol data or its Rentazo TSymInfo is missing.
	 */
	public String getOptionSymbolString( SymbolData optionSymbolData )
	{
		if( optionSymbolData != null )
		{
			TSymInfo tsymInfo = optionSymbolData.getTSymInfo().getRentazoTSymInfo();
			if( tsymInfo != null )
				return tsymInfo.getSymbol();			
		}
		return null;
	}
	
	public OptionData getCurrentOptionData()
	{
		return getSelectedOptionData();
	}

	/**
	 * Returns null when no strike is selected; the cast expects the combo to hold only
	 * StrikePriceComboBoxItem entries.
	 */
	private OptionData getSelectedOptionData(){
		OptionData foundOptionData = null;
		StrikePriceComboBoxItem strikeItem = (StrikePriceComboBoxItem)strikePriceCombo.getSelectedItem();
		if( strikeItem != null )
			foundOptionData = strikeItem.getOptionData();
		return foundOptionData;
	}

	/** sets price based on order type */
	protected void addPrice( OEMessage message, int tradeType, OEFieldOrderType orderType ) throws Exception {
		// Types 0 and 4 take the option's last price; 2 puts the stop price in both 61 and 63; 3
		// puts the limit in 61 and the stop in 63; every other type sends only the limit.
		switch( orderType.getInteger() ){
		case 0:
		case 4:
			// market orders carry the option's last price
			message.addField( new OEFieldDouble( 61, getOptionLastPrice() ));
			break;
		case 2:
			message.addField( new OEFieldDouble( 61, stopPriceField.getPrice() ));
			message.addField( new OEFieldDouble( 63, stopPriceField.getPrice() ));
			break;
		case 3:
			message.addField( new OEFieldDouble( 61, getLimitPriceForOrder( tradeType ) ));
			message.addField( new OEFieldDouble( 63, stopPriceField.getPrice() ));
			break;
		default:
			message.addField( new OEFieldDouble( 61, getLimitPriceForOrder( tradeType ) ));
			break;
		}
	}

	/**
	 * A buy uses the buy spinner and a sell the sell spinner, each only when that field is in use;
	 * otherwise, or if that spinner is null, the shared limit field is used.
	 */
	private double getLimitPriceForOrder( int tradeType ){
		PriceIncrementEditor spinner = limitPriceField;
		if( OEFieldTradeType.isBuyType( tradeType ) && isBuyLimitPriceFieldUsed() )
			spinner = limitPriceFieldBuy;
		else if( OEFieldTradeType.isSellType( tradeType ) && isSellLimitPriceFieldUsed() )
			spinner = limitPriceFieldSell;
		if( spinner == null )
			spinner = limitPriceField;
		return spinner.getPrice();
	}

	public String getDestinationName(){
		String destName = null;
		Object obj = destinationCombo.getSelectedItem();
		if( obj instanceof OEFieldDestination ){
			OEFieldDestination dest = (OEFieldDestination)obj;
			destName = dest.getDestination();
		}
		return destName;
	}
	public OEFieldDestination getDestinationField(){
		OEFieldDestination dest = null;
		Object obj = destinationCombo.getSelectedItem();
		if( obj instanceof OEFieldDestination )
			dest = (OEFieldDestination)obj;
		return dest;
	}
	public String getDestinationDisplayName(){
		String destName = null;
		Object obj = destinationCombo.getSelectedItem();
		if( obj instanceof OEFieldDestination ){
			OEFieldDestination dest = (OEFieldDestination)obj;
			destName = dest.getDisplayString();
		}
		return destName;
	}

	/** Does not dispose the ticket; see {@link #cleanup(boolean)}. */
	@Override
	public void cleanup(){
		cleanup( false );
	}
	/** Disposes the ticket when requested.
	 * @param cleanUpModel whether to dispose the ticket and its model. */
	public void cleanup(boolean cleanUpModel){
		if( cleanUpModel )
			dispose();
	}
	@Override
	public void dispose(){
		// The listener is removed before any disposal; in the options combo view the model is only
		// detached, not disposed.
		if( ocDataModel != null && ocDataStateListener != null ){
			ocDataModel.removeOCDataStateListener( ocDataStateListener );
			if( !isOptionsComboView )
				ocDataModel.dispose();
			ocDataModel = null;
			ocDataStateListener = null;
		}
		
		oeLog.debug("disposed"); 		

		symbolField.dispose();
		if( algoStrategyParametersPanel != null )
			algoStrategyParametersPanel.dispose();
		if( jcbHeld != null )
			jcbHeld.dispose();
		if( specialHandlingInstructions != null )
			specialHandlingInstructions.dispose();
		if(orderMktValueFields != null)
			orderMktValueFields.dispose();
		if(createTargetField != null)
			createTargetField.dispose();
		if(complianceOverrideCheckBox != null)
			complianceOverrideCheckBox.dispose();
		getDRInstance().dispose();
		disposePMSComplianceOrderPlugin();
		removeListeners();

		// This notice must go out before the unsubscribe and the reset of subscribedSymbolData
		// below, because it uses that symbol's display string.
		if( subscribedSymbolData != null )
		{
			/* notify linked windows that this ticket was disposed */
			OEMessage orderMessage = OEMessageFactory.createOEMessage( 23 );
			orderMessage.addField( new OEFieldString( 19, "ticketDisposed" ));
			
			CycleEventManager.cycle( new CycleEventManager.CycleEventMap( mainFrame, subscribedSymbolData.getDisplaySymbolString() )
				.put( CycleEventManager.PARAMS.WINDOWNUM, Integer.valueOf( getLinked() ) )
				.put( CycleEventManager.PARAMS.DR_OEMESSAGE, orderMessage ));			
		}
		
		unsubscribeSymbol( subscribedSymbolData, true );

		switchOptionSymbol( (String)null );

		strikePriceModel.removeAllElements();
		subscribedSymbolData = null;
		subscribedOptionSymbolData = null;
		layoutComponentMap.clear();
		layoutComponentMapInitialized = false;
		
		OEToolBar toolbar = getToolBar();
		if (toolbar != null) {
			toolbar.dispose();
		}
		
		/*
		 * Explicitly dispose of the registered plugins
		 */
		if (isOptionsComboView && null != masterView) {
			// Plugins are cleaned up only in the options combo view, and before masterView is
			// cleared.
			for (NeoPlugin plugin : masterView.getRegisteredPluginList()) {
				plugin.cleanup();
			}
		}
		
		masterView = null;
	}
	
	@Override
	protected OEFieldDestination getSelectedDestination(){
		OEFieldDestination destination = null;
		Object obj = destinationCombo.getSelectedItem();
		if( obj instanceof OEFieldDestination ){
			destination = (OEFieldDestination)obj;
		}
		else if( obj instanceof String ){
			if(isCustomDest){
				destination = customDestParent;	
			}
			else{
				destination = new OEFieldDestination( 0, (String)obj );
			}
		}
		return destination;
	}
	@Override
	public OEToolBar getToolBar(){
		return optionsToolBar;
	}
	@Override
	public void requestInitialFocus(){
		requestInitialFocus( false );
	}
	@Override
	public void requestInitialFocus( boolean inWindow ){
		// Focus priority, from lowest to highest: the custom ticket's initial field, then the size
		// field on a resend or action ticket, then the click-trading component; the symbol field
		// is the fallback.
		Component focusComp = null;
		if( isCustomTicket && customTicket != null ){
			String field = customTicket.getInitialFocusField();
			if( Util.isNotEmpty( field )){
				Map<String, OECustomTicketLayoutField> comps = getLayoutComponentMap();
				OECustomTicketLayoutField focusField = comps.get( field );
				if( focusField != null )
					focusComp = focusField.getFieldComponent();
			}
		}
		if( wasResend || isActionTicket() )
			focusComp = sizeField;
		if( clickTradingFocusComponent != null )
			focusComp = clickTradingFocusComponent;
		if( focusComp == null )
			focusComp = symbolField;

		if( focusComp != null )
			focusComp.requestFocusInWindow();
	}
	@Override
	public void setDefaultsDeferred(){
		// intentionally empty for options tickets
	}
	/** Applies level2 defaults when the event's linking value matches this window. */
	@Override
	public void setLevel2Defaults( String optionalCycleSymbol, OEMessage message, boolean overrideLinking, boolean wasCycleInEvent ){
		evtLog.debug( "level2 (depth of book/montage) event received, overrideLinkiing: " + overrideLinking );
		// if a window doesn't have any linking value, it shouldn't receive the message.
		// locked (value = 1) is a special linking and operates like all window's have the same value. 
		OEFieldLong linkField = (OEFieldLong)message.findField( 65377 );
		// A message without a link field is ignored; overrideLinking applies the defaults whatever
		// this window's linking is.
		if( linkField != null ){
			int eventLinkValue = linkField.getInteger();
			if( overrideLinking || (getLinked() != 0 && (getLinked() == 1 || getLinked() == eventLinkValue ))){
				deferredDefaults = message;
				OEField contraSideField = message.findField( 65172 );
				// A side that is not a long resets the deferred side to 0 and clears it.
				if( contraSideField instanceof OEFieldLong ){
					deferredDefaultsSide = ((OEFieldLong)contraSideField).getInteger();
					notifyDeferredDefaultsSide();
				} else {
					deferredDefaultsSide = 0;
					clearDeferredDefaultsSide( true );
				}
			}
		}
	}

	private OCView getOCView(){
		OCView ocView = null;
		// Returns null unless the main frame's view is an OCView.
		if( mainFrame != null && mainFrame.getViewContainer() != null ){
			View mainView = mainFrame.getViewContainer().getView();
			if( mainView instanceof OCView )
				ocView = (OCView)mainView;
		}
		return ocView;
	}

	@Override
	public boolean isViewMore(){
		return false;
	}
	@Override
	public void viewMore( boolean showit ){
	}

	/** Title symbol: the exchange description when launched by click trading,
	 * otherwise the underlying symbol followed by the option's display symbol. */
	@Override
	public String getSymbolForTitle(){
		// With click trading the exchange description replaces the base title only when it's
		// non-null; otherwise " - " and the option's display symbol are appended only when one
		// exists.
		String symbolName = super.getSymbolForTitle();

		if (launchedByClickTrading()) {
			String optionStr = getExchangeDescription(false);
			if (optionStr != null)
				symbolName = optionStr;
		} else {
			String displayName = null;
			if (subscribedOptionSymbolData != null)
				displayName = subscribedOptionSymbolData.getDisplaySymbolString();

			if (displayName != null) 
				symbolName += " - "+displayName;
		}

		return symbolName;
	}
}
