package com.rentazo.fa.view.oe;
import com.rentazo.fa.data.oe.OESubAccountsData;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.SettlementType;
import com.rentazo.fa.plugin.targetManager.TargetDetailPanel;
import com.rentazo.fa.resources.oe.OrderEntryConstants;
import com.rentazo.fa.view.HasExampleImportTemplate;
import com.rentazo.fa.view.OESymbolTextField;
import com.rentazo.fa.view.PriceIncrementEditor;
import com.rentazo.fa.view.RESTExampleImportTemplate;
import com.rentazo.fa.view.SymbolTextFieldChangedListener;
import com.rentazo.fa.view.action.OKButtonNotifier;
import com.rentazo.fa.view.autoborrow.AutoBorrowUtil;
import com.rentazo.fa.view.common.ui.EnumComboBox;
import com.rentazo.fa.view.laf.LAFFocusCheckBox;
import com.rentazo.fa.view.laf.LAFFocusLabel;
import com.rentazo.fa.view.oe.algo.AlgoStrategyComboBox;
import com.rentazo.fa.view.oe.calculator.QuantityCalculatorListener;
import com.rentazo.fa.view.oe.currencies.ActiveCurrencyComboBox;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTargetTicketDefs;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicket;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicketLayoutField;
import com.rentazo.fa.view.oe.futures.SizeButtonGrid;
import com.rentazo.fa.view.oe.futures.SpinnerSkin;
import com.rentazo.fa.view.oe.pretrade.PretradeSizeInterface;
import com.rentazo.fa.view.oe.pretrade.alert.PretradeAlertListener;
import java.awt.Component;
import java.util.HashMap;
import java.util.Map;
import javax.swing.JComboBox;
import javax.swing.JLabel;

public abstract class OrderEntryView extends OEView
                implements OrderEntryConstants, SymbolTextFieldChangedListener, OKButtonNotifier,
                                PretradeSizeInterface, PretradeAlertListener, QuantityCalculatorListener,
                                HasExampleImportTemplate, RESTExampleImportTemplate
{


    protected final JLabel jlSymbol = new LAFFocusLabel(OrderEntryStrings.SYMBOL_STRING);
    protected final JLabel jlOrderType = new LAFFocusLabel(OrderEntryStrings.ORDER_STRING);
    protected final JLabel jlLimitPrice = new LAFFocusLabel(OrderEntryStrings.PRICE_STRING);
    // split price fields for custom tickets
    protected final JLabel jlLimitPriceBuy = new LAFFocusLabel("Buy Limit");
    protected final JLabel jlLimitPriceSell = new LAFFocusLabel("Sell Limit");
    protected final JLabel jlStopPrice = new LAFFocusLabel(OrderEntryStrings.STOP_TITLE_STRING);
    protected final JLabel jlDestination = new LAFFocusLabel(OrderEntryStrings.DEST_STRING);
    protected final JLabel jlSubDestination = new LAFFocusLabel(OrderEntryStrings.BROKER_STRATEGY_STRING);

    protected OESymbolTextField jtfSymbol = new OESymbolTextField(4);

    protected SymbolDescField symbolDescLabel = new SymbolDescField();

    // size keypad for custom tickets
    protected SizeButtonGrid sizeButtonGrid = null;
    protected final OrderTypeComboBox jcbOrderType = new OrderTypeComboBox(this);
    protected final NeoDestinationComboBox jcbDestination = new NeoDestinationComboBox(this);
    protected final AlgoStrategyComboBox jcbSubDestination = new StrategyComboBox();

    protected final SpinnerSkin.StyledPriceSpinner jtfLimitPrice = SpinnerSkin
		.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL, 6, false);
	// split price fields for custom tickets
	protected final SpinnerSkin.StyledPriceSpinner jtfLimitPriceBuy = SpinnerSkin
		.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL, 6, false);
	protected final SpinnerSkin.StyledPriceSpinner jtfLimitPriceSell = SpinnerSkin
		.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL, 6, false);
	protected final SpinnerSkin.StyledPriceSpinner jtfStopPrice = SpinnerSkin
		.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL, 6, false);
	protected final SpinnerSkin.StyledINCASpinner jtfReserve = SpinnerSkin.createStyledINCASpinner(
		SpinnerSkin.Style.NORMAL, 5);

    protected final SizeLeavesLabelPanel sizeLeavesLabels = new SizeLeavesLabelPanel();
    protected final SizeLeavesComp sizeLeavesFields = new SizeLeavesComp();


    protected final JLabel jlLast = new LAFFocusLabel(OrderEntryStrings.LAST_STRING);
    protected final JLabel jlAsk = new LAFFocusLabel(OrderEntryStrings.ASK_STRING);
    protected final JLabel jlBid = new LAFFocusLabel(OrderEntryStrings.BID_STRING);
    protected final JLabel jlPegging = new LAFFocusLabel(OrderEntryStrings.PEGGING_STRING);
    protected final JLabel jlPegOffset = new LAFFocusLabel(OrderEntryStrings.PEGGING_OFFSET_STRING);
    protected final LAFFocusCheckBox jcbReserve = new LAFFocusCheckBox(OrderEntryStrings.DISPLAY_STRING);
    protected final JLabel jlMinFill = new LAFFocusLabel(OrderEntryStrings.MIN_FILL_STRING);
    protected final JLabel jlExpire = new LAFFocusLabel(OrderEntryStrings.TIF_STRING);


    protected final JLabel jlSettleCcy = new LAFFocusLabel(OrderEntryStrings.SETTLEMENT_CURRENCY);
    protected final JLabel jlSettleType = new LAFFocusLabel(OrderEntryStrings.SETTLEMENT_TYPE);

    protected final PriceButton jbLast = new PriceButton(" ", "price.button.last");
    protected final PriceButton jbBid = new PriceButton(" ", "price.button.bid");
    protected final PriceButton jbAsk = new PriceButton(" ", "price.button.ask");

    protected final JComboBox jcbPegging = new JComboBox();
    protected final PriceIncrementEditor jtfPegOffset = new PriceIncrementEditor(false, 4);
    protected final INCAIncrementMinFillEditor jtfMinFill = new INCAIncrementMinFillEditor();

    protected final OETermComboBox jcbExpire = new OETermComboBox(this);


    protected final ActiveCurrencyComboBox jcbSettleCcy = new ActiveCurrencyComboBox(true);
    protected final EnumComboBox jcbSettleType = new EnumComboBox(SettlementType.class, true);

    protected TradeTypeButton jbBuy = new TradeTypeButton(OrderEntryStrings.BUY_BUTTON_STRING, "button.buy", 1);
        
	// custom ticket layout fields of this ticket, by layout key
	private Map<String, OECustomTicketLayoutField> layoutComponentMap = new HashMap<String, OECustomTicketLayoutField>();
	// layout field definitions shared by all tickets, by layout key
	private static Map<String, OECustomTicketLayoutField> layoutFieldDefMap = new HashMap<String, OECustomTicketLayoutField>();

	/**
	 * Returns a copy of the shared definitions after making sure they are filled. Adding or
	 * removing keys in the returned map leaves the shared map untouched, but the definition
	 * objects in it are the same instances, because putAll copies only references.
	 */
	public static Map<String, OECustomTicketLayoutField> getLayoutFieldDefMap() {
		// Called on every access, so the result also holds the definitions when no ticket has been
		// laid out yet.
		initLayoutFieldDefMap();
		// defensive copy
		HashMap<String, OECustomTicketLayoutField> map = new HashMap<String, OECustomTicketLayoutField>();
		map.putAll(layoutFieldDefMap);
		return map;
	}

	/**
	 * Registers one component pair of this ticket under a layout key. A later call with the same
	 * key replaces the earlier entry, and the new entry is what is returned.
	 */
	private OECustomTicketLayoutField addLayoutComponent(String key, Component fieldComponent, Component labelComponent) {
		String displayName = null; 

		// Shared definitions are read here, so initLayoutFieldDefMap must have run first or every
		// field loses its hot key and default label settings.
		OECustomTicketLayoutField fieldDef = layoutFieldDefMap.get(key);
		OECustomTicketLayoutField ticketField 
			= new OECustomTicketLayoutField(key, displayName, fieldComponent, labelComponent);
		// Keys without a shared definition are registered with no hot key or default label
		// settings copied over.
		if (fieldDef != null) {
			displayName = fieldDef.getDisplayName();
			ticketField.setAllowHotKey(fieldDef.isAllowHotKey());
			ticketField.setDefaultLabelText(fieldDef.getDefaultLabelText());
		}
		if (displayName == null)
			displayName = key;
		
		layoutComponentMap.put(key, ticketField);
		return ticketField;
	}

	/**
	 * Builds a definition that carries only metadata; both components are null, so it must never
	 * be used as a placed ticket field. It replaces any earlier definition with the same key.
	 */
	private static OECustomTicketLayoutField addLayoutFieldDef(String key, String displayName, boolean allowHotKey,
		String defaultLabelText) {
		OECustomTicketLayoutField fieldDef = new OECustomTicketLayoutField(key, displayName, null, null);
		fieldDef.setAllowHotKey(allowHotKey);
		fieldDef.setDefaultLabelText(defaultLabelText);
		layoutFieldDefMap.put(key, fieldDef);
		return fieldDef;
	}

	/**
	 * Fills this ticket's key-to-component map once per view. customTicket is dereferenced for the
	 * side plus price buttons, so it must not be null on the first call. Later calls return at
	 * once, even if customTicket differs.
	 */
	private void initLayoutComponentMap(OECustomTicket customTicket) {
		// ticket layout components map
		if (layoutComponentMapInitialized) {
			// already initialized
			return;
		}

		// Must come before the first addLayoutComponent call, which copies hot key and label
		// settings from the shared definitions.
		initLayoutFieldDefMap();

		// ticket layout components
		JLabel noLabel = null;
		OECustomTicketLayoutField layoutField = null;

		addLayoutComponent("field.symbol", jtfSymbol, jlSymbol);
		layoutField = addLayoutComponent("field.symbol.desc", symbolDescLabel, noLabel);
		// The description column may take extra width, unlike the quantity calculator button
		// below, which keeps its default width.
		layoutField.setCustomProperty("ColumnSpec", "fill:default:grow");
		
		// The component is whatever sizeButtonGrid holds at this moment. It stays null unless a
		// subclass assigned it before this runs.
		addLayoutComponent("field.size.keypad", sizeButtonGrid, noLabel);
		layoutField = addLayoutComponent("field.size", sizeLeavesFields, sizeLeavesLabels);
		addLayoutComponent("field.destination", jcbDestination, jlDestination);
		addLayoutComponent("field.broker.strategy", jcbSubDestination, jlSubDestination);
		addLayoutComponent("field.order.type", jcbOrderType, jlOrderType);
		addLayoutComponent("field.limit.price", jtfLimitPrice, jlLimitPrice);
		addLayoutComponent("field.buy.limit.price", jtfLimitPriceBuy, jlLimitPriceBuy);
		addLayoutComponent("field.sell.limit.price", jtfLimitPriceSell, jlLimitPriceSell);
		addLayoutComponent("field.stop.price", jtfStopPrice, jlStopPrice);

		// big button variants reuse the same display components as the
		// plain fields, but may be laid out differently
		layoutField=addLayoutComponent("field.size.bigButton", sizeLeavesFields, sizeLeavesLabels);
		addLayoutComponent("field.limit.price.bigButton", jtfLimitPrice, jlLimitPrice);
		addLayoutComponent("field.buy.limit.price.bigButton", jtfLimitPriceBuy, jlLimitPriceBuy);
		addLayoutComponent("field.sell.limit.price.bigButton", jtfLimitPriceSell, jlLimitPriceSell);
		addLayoutComponent("field.stop.price.bigButton", jtfStopPrice, jlStopPrice);
		addLayoutComponent("field.display.bigButton", jtfReserve, jcbReserve);

		// market data
		if (!noMarketData) {
			// Without market data these keys get no entry, so layouts that name them find nothing
			// to place.
			addLayoutComponent("price.button.last", jbLast, jlLast);
			addLayoutComponent("price.button.bid", jbBid, jlBid);
			addLayoutComponent("price.button.ask", jbAsk, jlAsk);
		}

		// special handling
		addLayoutComponent("field.pegging", jcbPegging, jlPegging);
		addLayoutComponent("field.peg.offset", jtfPegOffset, jlPegOffset);

		addLayoutComponent("field.display", jtfReserve, jcbReserve);
		addLayoutComponent("field.min.fill", jtfMinFill, jlMinFill);

		addLayoutComponent("field.expire", jcbExpire, jlExpire);

		// order action buttons
		addLayoutComponent("button.buy", jbBuy, noLabel);
		addLayoutComponent("button.buycover", jbBuyCover, noLabel);
		addLayoutComponent("button.sell", jbSell, noLabel);
		addLayoutComponent("button.sellshort", jbSellShort, noLabel);
		addLayoutComponent("button.ssx", jbSSX, noLabel);
    
		// toggle buttons
		addLayoutComponent("toggle.button.buy", buyToggle, noLabel);
		addLayoutComponent("toggle.button.buycover", buyCoverToggle, noLabel);
		addLayoutComponent("toggle.button.sell", sellToggle, noLabel);
		addLayoutComponent("toggle.button.sellshort", shortToggle, noLabel);
		addLayoutComponent("toggle.button.buySides", buySidesToggle, noLabel);
		addLayoutComponent("toggle.button.sellSides", sellSidesToggle, noLabel);

		// cancel buttons
		addLayoutComponent("button.cancel.last", jbCancelLast, noLabel);
		addLayoutComponent("button.cancel.symbol", jbCancelSymbol, noLabel);
		addLayoutComponent("button.cancel.all", jbCancelAll, noLabel);

		//
		// side plus price buttons, only registered when the custom ticket uses them
		//
		if (customTicket.containsFieldKey("button.buy.bid")) {
			// Only keys the custom ticket actually lists are registered, so unused side plus price
			// buttons never enter the map.
			addLayoutComponent("button.buy.bid", buyBidButton, noLabel);
		}

		if (customTicket.containsFieldKey("button.sell.bid")) {
			addLayoutComponent("button.sell.bid", sellBidButton, noLabel);
		}

		if (customTicket.containsFieldKey("button.buycover.bid")) {
			addLayoutComponent("button.buycover.bid", bcoverBidButton, noLabel);
		}

		if (customTicket.containsFieldKey("button.sellshort.bid")) {
			addLayoutComponent("button.sellshort.bid", shortBidButton, noLabel);
		}

		if (customTicket.containsFieldKey("button.buy.ask")) {
			addLayoutComponent("button.buy.ask", buyAskButton, noLabel);
		}

		if (customTicket.containsFieldKey("button.sell.ask")) {
			addLayoutComponent("button.sell.ask", sellAskButton, noLabel);
		}

		if (customTicket.containsFieldKey("button.buycover.ask")) {
			addLayoutComponent("button.buycover.ask", bcoverAskButton, noLabel);
		}

		if (customTicket.containsFieldKey("button.sellshort.ask")) {
			addLayoutComponent("button.sellshort.ask", shortAskButton, noLabel);
		}

		if (customTicket.containsFieldKey("button.buy.mkt")) {
			addLayoutComponent("button.buy.mkt", buyMktButton, noLabel);
		}

		if (customTicket.containsFieldKey("button.sell.mkt")) {
			addLayoutComponent("button.sell.mkt", sellMktButton, noLabel);
		}

		if (customTicket.containsFieldKey("button.buycover.mkt")) {
			addLayoutComponent("button.buycover.mkt", bcoverMktButton, noLabel);
		}

		if (customTicket.containsFieldKey("button.sellshort.mkt")) {
			addLayoutComponent("button.sellshort.mkt", shortMktButton, noLabel);
		}

		layoutField = addLayoutComponent("button.quantity.calculator", quantityCalcButton, noLabel);
		layoutField.setCustomProperty("ColumnSpec", "default");

		// settlement currency/type
		addLayoutComponent("field.settlement.currency", jcbSettleCcy, jlSettleCcy);
		addLayoutComponent("field.settlementtype.combo", jcbSettleType, jlSettleType);

		addLayoutComponent("field.disc.qty", jtfDiscrQty, jcbDiscrQty);
		addLayoutComponent("field.display.name", jtfDisplayRange, jlDisplayRange);
		addLayoutComponent("field.display.offset", jtfDiscrOffset, jcbDiscrOffset);

		addLayoutComponent("field.priority", jcbNewPriority, jlPriority);
		addLayoutComponent("field.pref.mm", jtfPrefMM, jcbPrefMM);
		addLayoutComponent("field.display.price", jtfDisplayPrice, jlDisplayPrice);
		addLayoutComponent("field.sessions", jtfSessions, jlSessions);

		// ticket button group
		addLayoutComponent("button.account.type", jtbAccountType, noLabel);
		addLayoutComponent("button.part", jtbPart, noLabel);
		addLayoutComponent("checkbox.solicited", jcbSolicited, noLabel);
		addLayoutComponent("checkbox.proactive", jcbProactive, noLabel);

		addLayoutComponent("field.tradeType.combo", jcbTradeType, noLabel);
            
		addLayoutComponent("button.clear", jbClear, noLabel);
		addLayoutComponent("button.send", jbSend, noLabel);


		addLayoutComponent("field.notionalValue", notionalValueField, notionalValueField.getJLabel());

		// Each key here must match the name used to look the field and label up in
		// orderMktValueFields, because the same string serves both purposes.
		addLayoutComponent("market.field.value.preferred.currency",
			orderMktValueFields.getField("market.field.value.preferred.currency"),
			orderMktValueFields.getFieldLabel("market.field.value.preferred.currency"));

		addLayoutComponent("market.field.value.symbol.currency",
			orderMktValueFields.getField("market.field.value.symbol.currency"),
			orderMktValueFields.getFieldLabel("market.field.value.symbol.currency"));

		addLayoutComponent("market.field.%adv", orderMktValueFields.getField("market.field.%adv"),
			orderMktValueFields.getFieldLabel("market.field.%adv"));

		addLayoutComponent("market.field.change%", orderMktValueFields.getField("market.field.change%"),
			orderMktValueFields.getFieldLabel("market.field.change%"));
	
		addLayoutComponent("market.field.$1m-shares",
			orderMktValueFields.getField("market.field.$1m-shares"),
			orderMktValueFields.getFieldLabel("market.field.$1m-shares"));

		addLayoutComponent("market.field.volume", orderMktValueFields.getField("market.field.volume"),
			orderMktValueFields.getFieldLabel("market.field.volume"));

		addLayoutComponent("field.custom.text1", customText1, customText1Label);
		
		addLayoutComponent("field.custom.text2", customText2, customText2Label);

		addLayoutComponent("field.custom.text3", customText3, customText3Label);

		addLayoutComponent("field.memo", memoTextField, memoLabel);

		if (OESubAccountsData.isFeatureEnabled()) {
			// The entry is absent while the sub-account feature is off.
			addLayoutComponent("field.subAccount", subAccountCombo, subAccountLabel);
		}
    
		// show the target details holder panel only if target plugin provides a panel for target details
		if (TargetDetailPanel.hasTargetPluginDetailsPanel() && !isChangeTicket()) {
			// Change tickets never get the target panel or the compliance plugin. The target panel
			// is also left out when no target plugin provides a details panel.
			addLayoutComponent("target.plugin.panel", targetDetailsHolderPanel, noLabel);
		} 

		if (supportPMSComplianceOrderPlugin() && !isChangeTicket()) {
			// Creating the plugin may still leave it null, so the field is registered only after
			// that check.
			createPMSComplianceOrderPlugin("Stock Ticket", isCustomTicketWizard);
			if (pmsComplianceOrderPlugin != null) {
				addLayoutComponent("field.pms.pretade.compliance.plugin", pmsComplianceOrderPlugin, noLabel);
			}
		}

		addLayoutComponent("checkbox.held", jcbHeld, noLabel);

		//add special handling instruction field
		addLayoutComponent("field.special.instructions", specialHandlingInstructions, specialHandlingInstructions.getCheckBox());

		// add short locate field
		addLayoutComponent("field.short.locate", shortLocateFields.getShortLocateField(), shortLocateFields.getShortLocateLabel());
		
		//
		// add the Auto Borrow field
		//
		if (AutoBorrowUtil.isAutoBorrowFeatureSupported()) {
			addLayoutComponent("button.auto.borrow", shortLocateFields.getAutoBorrowField(), noLabel);
		}

		//add Create Target ticket option
		if (CreateTargetTicket.isCreateTargetFeatureSupported()) {
			addLayoutComponent("checkbox.create.target", createTargetField.getCreateTargetCheckBox("Create Target"),
				noLabel);
		}

		//add ComplianceOverrideCheckBox 
		if (ComplianceOverrideCheckBox.isAllowComplianceOverride()) {
			addLayoutComponent("checkbox.compliance.override", complianceOverrideCheckBox, noLabel);
		}

		//add urgency combo box 
		if (OECustomTargetTicketDefs.isAllowTargetUrgency() && urgencyComboBox != null) {
			// Needs both the feature flag and an existing combo box, since urgencyComboBox may be
			// null even when the feature is allowed.
			addLayoutComponent("field.p72.dr.urgency", urgencyComboBox, urgencyLabel);
		}

		//fetch account and refid combo box from the toolbar
		//add account combo and refid combo to the list
		if (this.getToolBar() != null) {
			// Account and reference ID fields come from the toolbar and are skipped when there is
			// no toolbar or no combo box. The label may still be null.
			Component comp = getToolBar().getAccountComboBox();
			Component label = getToolBar().getAccountLabel();
			if (comp != null) {
				addLayoutComponent("field.account", comp, label);
			}

			comp = getToolBar().getRefIDComboBox();
			label = getToolBar().getRefIDLabel();
			if (comp != null) {
				addLayoutComponent("field.refid", comp, label);
			}
		}


		// Set only after every registration has run, so a call that throws partway leaves the flag
		// false and the next call fills the map again.
		layoutComponentMapInitialized = true;
	}
}
