package com.rentazo.fa.view.oe.options;

import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OESubAccountsData;
import com.rentazo.fa.data.oe.OptionsStrings;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.plugin.targetManager.TargetDetailPanel;
import com.rentazo.fa.view.HasExampleImportTemplate;
import com.rentazo.fa.view.OESymbolTextField;
import com.rentazo.fa.view.SymbolTextFieldChangedListener;
import com.rentazo.fa.view.action.OKButtonNotifier;
import com.rentazo.fa.view.laf.LAFFocusLabel;
import com.rentazo.fa.view.oe.AlgoParameterFieldsPanel;
import com.rentazo.fa.view.oe.ComplianceOverrideCheckBox;
import com.rentazo.fa.view.oe.CreateTargetTicket;
import com.rentazo.fa.view.oe.OEView;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTargetTicketDefs;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicketLayoutField;
import java.awt.Component;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class OptionsTicket
		extends OEView
		implements SymbolTextFieldChangedListener, OKButtonNotifier, HasExampleImportTemplate {

	private final JLabel symbolLabel = new MinJLabel(OptionsStrings.SYMBOL_LABEL);

	private final JLabel monthLabel = new MinJLabel(OptionsStrings.MONTH_LABEL);

	private final JLabel callPutLabel = new MinJLabel(OptionsStrings.CALL_PUT_LABEL);

	private final JLabel equityPosLabel = new MinJLabel(OptionsStrings.EQUITY_POS_LABEL);

	private final JLabel positionLabel = new MinJLabel(OptionsStrings.POSITION_LABEL);

	private final JLabel destLabel = new MinJLabel(OptionsStrings.DEST_LABEL);

	private final JLabel exDestLabel = new MinJLabel(OptionsStrings.EXDEST_LABEL);

	private final JLabel expireLabel = new MinJLabel(OptionsStrings.EXPIRE_LABEL);

	private final JLabel sizeLabel = new MinJLabel(OptionsStrings.SIZE_LABEL);

	private final JLabel orderTypeLabel = new MinJLabel(OptionsStrings.ORDER_TYPE_LABEL);

	private final JLabel limitPriceLabel = new MinJLabel(OptionsStrings.LIMIT_PRICE_LABEL);
	private final JLabel limitPriceLabelBuy = new MinJLabel(OptionsStrings.BUY_LIMIT_LABEL);
	private final JLabel limitPriceLabelSell = new MinJLabel(OptionsStrings.SELL_LIMIT_LABEL);

	private final JLabel stopLimitLabel = new MinJLabel(OptionsStrings.STOP_LIMIT_LABEL);

	private final JLabel fillLabel = new MinJLabel(OptionsStrings.FILL_LABEL);

	private final JLabel comdtyRiskLabel = new MinJLabel("Commodity Risk");

	private final JLabel lastPriceLabel = new LAFFocusLabel(" " + LAST_LABEL);

	private final JLabel bidPriceLabel = new LAFFocusLabel(" " + BID_LABEL);

	private final JLabel askPriceLabel = new LAFFocusLabel(" " + ASK_LABEL);

	private final PriceButton lastPriceButton = new PriceButton(" ");

	private final PriceButton bidPriceButton = new PriceButton(" ");

	private final PriceButton askPriceButton = new PriceButton(" ");

	private final JPanel strikeLabelPanel = new JPanel();

	private final JPanel strikeFieldPanel = new JPanel();

	private final JPanel callPutRadioPanel = new JPanel();

	private final JPanel buySellLabelPanel = new JPanel();

	private final JPanel buySellRadioPanel = new JPanel();

	private final OESymbolTextField symbolField = new OESymbolTextField();

	private final SymbolDescField symbolDescLabel = new SymbolDescField();

	private final CallPutToggleButton callPutButton = new CallPutToggleButton();

	private final JRadioButton callRadio = new JRadioButton(OptionsStrings.CALL_LABEL, true);

	private final TradeTypeButton buyButton = new TradeTypeButton(OptionsStrings.BUY_LABEL);

	private final TradeTypeButton sellButton = new TradeTypeButton(OptionsStrings.SELL_LABEL);

	private final TradeTypeButton buySellButton = new TradeTypeButton(OptionsStrings.SELL_LABEL);

	protected TradeTypeToggleButton buyToggle =
			new TradeTypeToggleButton(OrderEntryStrings.BUY_BUTTON_STRING, 1, buyButton);

	protected TradeTypeToggleButton sellToggle =
			new TradeTypeToggleButton(OrderEntryStrings.SELL_BUTTON_STRING, 2, sellButton);

	protected final QuickTradeButton buyOpenButton =
			new QuickTradeButton(
					1,
					buyButton,
					Integer.valueOf(0));

	protected final QuickTradeButton buyCloseButton =
			new QuickTradeButton(
					1,
					buyButton,
					Integer.valueOf(1));

	protected final QuickTradeButton sellOpenButton =
			new QuickTradeButton(
					2,
					sellButton,
					Integer.valueOf(0));

	protected final QuickTradeButton sellCloseButton =
			new QuickTradeButton(
					2,
					sellButton,
					Integer.valueOf(1));

	protected final QuickTradeButton buyBidButton =
			new QuickTradeButton(
					1,
					buyButton,
					null,
					Integer.valueOf(1),
					bidPriceButton,
					true);

	protected final QuickTradeButton buyAskButton =
			new QuickTradeButton(
					1,
					buyButton,
					null,
					Integer.valueOf(1),
					askPriceButton,
					false);

	protected final QuickTradeButton sellBidButton =
			new QuickTradeButton(
					2,
					sellButton,
					null,
					Integer.valueOf(1),
					bidPriceButton,
					true);

	protected final QuickTradeButton sellAskButton =
			new QuickTradeButton(
					2,
					sellButton,
					null,
					Integer.valueOf(1),
					askPriceButton,
					false);

	final QuickTradeComboBox sidePositionCombo;

	final JButton clearButton;

	private Map<String, OECustomTicketLayoutField> layoutComponentMap;

	/**
	 * Static, so every options ticket shares one set of definitions. The copy returned by
	 * getLayoutFieldDefMap is shallow: the definition objects themselves are still shared.
	 */
	private static Map<String, OECustomTicketLayoutField> layoutFieldDefMap = new HashMap<String, OECustomTicketLayoutField>();

	private final AlgoParameterFieldsPanel algoStrategyParametersPanel;

	private AtomicBoolean inSetIsCall;

	private int lastSelectedTradeType;

	/**
	 * Initializes on first call and returns the live map rather than a copy, so changes a caller
	 * makes show up on this ticket.
	 */
	public Map<String, OECustomTicketLayoutField> getLayoutComponentMap() {
		initLayoutComponentMap();
		return layoutComponentMap;
	}

	// Returns a copy so callers cannot alter the shared definitions.
	public static Map<String, OECustomTicketLayoutField> getLayoutFieldDefMap() {
		initLayoutFieldDefMap();
		HashMap<String, OECustomTicketLayoutField> map = new HashMap<String, OECustomTicketLayoutField>();
		map.putAll(layoutFieldDefMap);
		return map;
	}

	/**
	 * Registers a component with no separate focus target.
	 */
	private OECustomTicketLayoutField addLayoutComponent(String key,
			Component fieldComponent, Component labelComponent) {
		return addLayoutComponent(key, fieldComponent, labelComponent, null);
	}

	/**
	 * Hot-key permission and default label text come from the static definition for the same key;
	 * a key with no definition keeps the field's own defaults. Any earlier entry under the same
	 * key is replaced, and layoutComponentMap must already exist.
	 */
	private OECustomTicketLayoutField addLayoutComponent(String key,
			Component fieldComponent, Component labelComponent,
			Component focusComponent) {
		String displayName = null;

		OECustomTicketLayoutField fieldDef = layoutFieldDefMap.get(key);
		OECustomTicketLayoutField ticketField =
				new OECustomTicketLayoutField(key, displayName, fieldComponent, labelComponent);
		ticketField.setFocusComponent(focusComponent);
		if (fieldDef != null) {
			displayName = fieldDef.getDisplayName();
			ticketField.setAllowHotKey(fieldDef.isAllowHotKey());
			ticketField.setDefaultLabelText(fieldDef.getDefaultLabelText());
		}
		if (displayName == null) {
			displayName = key;
		}
		layoutComponentMap.put(key, ticketField);
		return ticketField;
	}

	/**
	 * A definition carries no components and serves only as a template for per-ticket fields. A
	 * second call with the same key replaces the first.
	 */
	private static OECustomTicketLayoutField addLayoutFieldDef(String key,
			String displayName,
			boolean allowHotKey,
			String defaultLabelText) {
		OECustomTicketLayoutField fieldDef = new OECustomTicketLayoutField(key, displayName, null, null);
		fieldDef.setAllowHotKey(allowHotKey);
		fieldDef.setDefaultLabelText(defaultLabelText);
		layoutFieldDefMap.put(key, fieldDef);
		return fieldDef;
	}

	/**
	 * Runs once per ticket. The flag is set only after every entry is added, so if a step throws,
	 * the next call repeats the whole list; the replacing put keeps that from leaving duplicates.
	 */
	private void initLayoutComponentMap() {
		if (layoutComponentMapInitialized) {
			return;
		}
		// Definitions must be loaded first or addLayoutComponent finds none and every field loses
		// its hot-key and label defaults.
		initLayoutFieldDefMap();
		addLayoutComponent("field.symbol", symbolField, symbolLabel);
		OECustomTicketLayoutField layoutField =
				addLayoutComponent("field.symbol.desc", symbolDescLabel, null);
		// FormLayout column spec that lets the description column take up spare width.
		layoutField.setCustomProperty("ColumnSpec", "fill:default:grow");
		addLayoutComponent("field.option.expiration", expMonthCombo, monthLabel);
		// Both strike styles share one panel pair, and focus lands on the strike combo rather than
		// the panel. A Swing component has only one parent, so a layout placing both keys shows
		// the panel only where it was added last. The same holds for the bigButton variants below.
		addLayoutComponent("field.option.strike", strikeFieldPanel, strikeLabelPanel, strikePriceCombo);
		addLayoutComponent("field.option.strike.style2", strikeFieldPanel, strikeLabelPanel, strikePriceCombo);
		addLayoutComponent("button.call.put", callPutButton, callPutLabel);
		// The radio panel stands in as both field and label, and focus goes to the call radio
		// button.
		addLayoutComponent("radio.call.put", callPutRadioPanel, callPutRadioPanel, callRadio);
		addLayoutComponent("field.size.keypad", sizeButtonGrid, null);
		addLayoutComponent("field.size", sizeField, sizeLabel);
		addLayoutComponent("field.display", displaySizeField, displaySizeCheckBox);
		addLayoutComponent("field.limit.price", limitPriceField, limitPriceLabel);
		addLayoutComponent("field.buy.limit.price", limitPriceFieldBuy, limitPriceLabelBuy);
		addLayoutComponent("field.sell.limit.price", limitPriceFieldSell, limitPriceLabelSell);
		addLayoutComponent("field.stop.price", stopPriceField, stopLimitLabel);
		addLayoutComponent("field.size.bigButton", sizeField, sizeLabel);
		addLayoutComponent("field.display.bigButton", displaySizeField, displaySizeCheckBox);
		addLayoutComponent("field.limit.price.bigButton", limitPriceField, limitPriceLabel);
		addLayoutComponent("field.buy.limit.price.bigButton", limitPriceFieldBuy, limitPriceLabelBuy);
		addLayoutComponent("field.sell.limit.price.bigButton", limitPriceFieldSell, limitPriceLabelSell);
		addLayoutComponent("field.stop.price.bigButton", stopPriceField, stopLimitLabel);
		addLayoutComponent("field.destination", destinationCombo, destLabel);
		addLayoutComponent("field.broker.strategy", exDestCombo, exDestLabel);
		addLayoutComponent("field.order.type", orderTypeCombo, orderTypeLabel);
		addLayoutComponent("field.expire", expireCombo, expireLabel);
		addLayoutComponent("field.open.close.position", positionCombo, positionLabel);
		addLayoutComponent("field.equity.position", equityPosCombo, equityPosLabel);
		addLayoutComponent("field.fill.combo", fillCombo, fillLabel);
		// With market data disabled these price keys are absent, so a layout that names them finds
		// no entry.
		if (!UserData.getMasterUser().isMarketDataDisabled()) {
			addLayoutComponent("price.button.last", lastPriceButton, lastPriceLabel);
			addLayoutComponent("price.button.bid", bidPriceButton, bidPriceLabel);
			addLayoutComponent("price.button.ask", askPriceButton, askPriceLabel);
		}
		addLayoutComponent("button.buy", buyButton, null);
		addLayoutComponent("button.sell", sellButton, null);
		addLayoutComponent("button.buy.sell", buySellButton, buySellLabelPanel);
		addLayoutComponent("radio.buy.sell", buySellRadioPanel, buySellRadioPanel, buySellButton);
		addLayoutComponent("button.buy.open", buyOpenButton, null);
		addLayoutComponent("button.sell.open", sellOpenButton, null);
		addLayoutComponent("button.buy.close", buyCloseButton, null);
		addLayoutComponent("button.sell.close", sellCloseButton, null);
		addLayoutComponent("toggle.button.buy", buyToggle, null);
		addLayoutComponent("toggle.button.sell", sellToggle, null);
		// The bid and ask quick-trade buttons hold the bid and ask price buttons even when those
		// are left unregistered above.
		addLayoutComponent("button.buy.bid", buyBidButton, null);
		addLayoutComponent("button.buy.ask", buyAskButton, null);
		addLayoutComponent("button.buy.mkt", buyMktButton, null);
		addLayoutComponent("button.sell.bid", sellBidButton, null);
		addLayoutComponent("button.sell.ask", sellAskButton, null);
		addLayoutComponent("button.sell.mkt", sellMktButton, null);
		addLayoutComponent("button.buy.bid.open", buyBidOpenButton, null);
		addLayoutComponent("button.buy.ask.open", buyAskOpenButton, null);
		addLayoutComponent("button.sell.bid.open", sellBidOpenButton, null);
		addLayoutComponent("button.sell.ask.open", sellAskOpenButton, null);
		addLayoutComponent("button.buy.bid.close", buyBidCloseButton, null);
		addLayoutComponent("button.buy.ask.close", buyAskCloseButton, null);
		addLayoutComponent("button.sell.bid.close", sellBidCloseButton, null);
		addLayoutComponent("button.sell.ask.close", sellAskCloseButton, null);
		addLayoutComponent("field.side.position.combo", sidePositionCombo, null);
		addLayoutComponent("button.clear", clearButton, null);
		addLayoutComponent("button.send", sendButton, null);
		addLayoutComponent("order.summary", confirmLabel, null);
		// Each market-value key is also the lookup key into orderMktValueFields, so renaming one
		// means renaming it in both places.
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
		addLayoutComponent("market.field.$1m-shares", orderMktValueFields.getField("market.field.$1m-shares"),
				orderMktValueFields.getFieldLabel("market.field.$1m-shares"));
		addLayoutComponent("market.field.volume", orderMktValueFields.getField("market.field.volume"),
				orderMktValueFields.getFieldLabel("market.field.volume"));
		addLayoutComponent("checkbox.held", jcbHeld, null);
		addLayoutComponent("field.special.instructions", specialHandlingInstructions, specialHandlingInstructions.getCheckBox());
		addLayoutComponent("field.memo", memoTextField, memoLabel);
		addLayoutComponent("field.custom.text1", customText1, customText1Label);
		addLayoutComponent("field.custom.text2", customText2, customText2Label);
		addLayoutComponent("field.custom.text3", customText3, customText3Label);
		addLayoutComponent("field.optionTypeIndicator", optionTypeIndicator, null);

		// The entries guarded from here on exist only when their feature applies, so layouts must
		// allow for them to be missing.
		if (OESubAccountsData.isFeatureEnabled()) {
			addLayoutComponent("field.subAccount", subAccountCombo, subAccountLabel);
		}

		if (CreateTargetTicket.isCreateTargetFeatureSupported()) {
			addLayoutComponent("checkbox.create.target", createTargetField.getCreateTargetCheckBox("Create Target"), null);
		}

		if (ComplianceOverrideCheckBox.isAllowComplianceOverride()) {
			addLayoutComponent("checkbox.compliance.override", complianceOverrideCheckBox, null);
		}

		if (OECustomTargetTicketDefs.isAllowTargetUrgency() && urgencyComboBox != null) {
			addLayoutComponent("field.p72.dr.urgency", urgencyComboBox, urgencyLabel);
		}
		addLayoutComponent("field.commodity.risk", comdtyRiskCombo, comdtyRiskLabel);
		// Target-plugin and PMS compliance entries are added only for new orders, never on a
		// change ticket.
		if (TargetDetailPanel.hasTargetPluginDetailsPanel() && !isChangeTicket()) {
			addLayoutComponent("target.plugin.panel", targetDetailsHolderPanel, null);
		}
		if (supportPMSComplianceOrderPlugin() && !isChangeTicket()) {
			// Creating the plugin is a side effect of building this map. It is registered only if
			// creation produced one.
			createPMSComplianceOrderPlugin("Options Ticket", wizardCustomTicket);
			if (pmsComplianceOrderPlugin != null) {
				addLayoutComponent("field.pms.pretade.compliance.plugin", pmsComplianceOrderPlugin, null);
			}
		}

		// Account and reference-ID fields come from the toolbar and are skipped when there is no
		// toolbar or no combo. A null label is passed through as is.
		if (getToolBar() != null) {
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

		layoutComponentMapInitialized = true;
	}

}
