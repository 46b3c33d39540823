package com.rentazo.fa.view.depthtrade;
import com.rentazo.fa.data.FeatureData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OESubAccountsData;
import com.rentazo.fa.data.oe.OptionsStrings;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.SettlementType;
import com.rentazo.fa.data.oe.ntarget.NTarget;
import com.rentazo.fa.plugin.targetManager.TargetDetailPanel;
import com.rentazo.fa.resources.oe.OrderEntryConstants;
import com.rentazo.fa.view.OESymbolTextField;
import com.rentazo.fa.view.SymbolTextFieldChangedListener;
import com.rentazo.fa.view.action.HeldCheckBox;
import com.rentazo.fa.view.action.OKButtonNotifier;
import com.rentazo.fa.view.common.ui.EnumComboBox;
import com.rentazo.fa.view.laf.LAFFocusCheckBox;
import com.rentazo.fa.view.laf.LAFFocusLabel;
import com.rentazo.fa.view.oe.ComplianceOverrideCheckBox;
import com.rentazo.fa.view.oe.NeoDestinationComboBox;
import com.rentazo.fa.view.oe.OEView;
import com.rentazo.fa.view.oe.OrderMktValueFields;
import com.rentazo.fa.view.oe.RefIDComboBox;
import com.rentazo.fa.view.oe.SubAccountComboBox;
import com.rentazo.fa.view.oe.algo.AlgoStrategyComboBox;
import com.rentazo.fa.view.oe.currencies.ActiveCurrencyComboBox;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicketLayoutField;
import com.rentazo.fa.view.oe.futures.SizeButtonGrid;
import com.rentazo.fa.view.oe.futures.SpinnerSkin;
import com.rentazo.fa.view.oe.helpers.AccountComboBox;
import com.rentazo.util.StringOut;
import java.awt.Component;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class ClickPadView extends OEView implements OrderEntryConstants,
											 		SymbolTextFieldChangedListener,
											 		OKButtonNotifier {
	/**
	 * Evaluated once per instance, when the view is created.
	 */
	private final boolean noMarketData = UserData.getMasterUser().isMarketDataDisabled();
	
	private final JLabel
		symbolLabel = new LAFFocusLabel(SYMBOL_LABEL),
		sizeLabel = new LAFFocusLabel("Size"),
		orderTypeLabel = new LAFFocusLabel(ORDER_TYPE_LABEL),
		orderTypeKeypadLabel = new LAFFocusLabel(ORDER_TYPE_LABEL),
		destinationLabel = new LAFFocusLabel("Destination"),
		exDestLabel = new LAFFocusLabel(STRATEGY_LABEL),
		expireLabel = new LAFFocusLabel("Expire"),
		expireKeypadLabel = new LAFFocusLabel("Expire"),
		memoLabel = new LAFFocusLabel("Memo"),
		lastPriceLabel = new LAFFocusLabel(" " + LAST_LABEL),
		bidPriceLabel = new LAFFocusLabel(" " + BID_LABEL),
		askPriceLabel = new LAFFocusLabel(" " + ASK_LABEL),
		underlierPosLabel = new LAFFocusLabel(OptionsStrings.EQUITY_POS_LABEL),
		optionPosLabel = new LAFFocusLabel(OptionsStrings.OPTION_POS_LABEL),
		settleCcyLabel = new LAFFocusLabel(SETTLEMENT_CURRENCY_LABEL),
		settleTypeLabel = new LAFFocusLabel(SETTLEMENT_TYPE_LABEL);

	private OESymbolTextField
	symbolField = new OESymbolTextField();
	private final SymbolDescField
	symbolDescLabel = new SymbolDescField();
	private SizeButtonGrid sizeButtonGrid = null;
	private final OrderTypeComponent orderTypeField = new OrderTypeComponent();
	private final NeoDestinationComboBox destinationCombo = new NeoDestinationComboBox(this);
	private final AlgoStrategyComboBox strategyCombo = new StrategyComboBox();
	private final ExpiresComponent expiresField = new ExpiresComponent();
	private final JTextField memoTextField = new JTextField();
	private final LAFFocusCheckBox displaySizeCheckBox = new LAFFocusCheckBox("Display");
	private AccountComboBox accountComboBox = null;
	private RefIDComboBox refidCB = null;
	private JComboBox clrBkrCB = null;
	private ActiveCurrencyComboBox settleCcyCombo =
		new ActiveCurrencyComboBox(true);
	private EnumComboBox settleTypeCombo =
		new EnumComboBox<SettlementType>(SettlementType.class, true);
	
	private final MySizeSpinner sizeField = new MySizeSpinner(SpinnerSkin.Style.NORMAL, 7);
	private final SpinnerSkin.StyledINCASpinner displaySizeField = SpinnerSkin.createStyledINCASpinner(SpinnerSkin.Style.NORMAL, 7);
	private final OrderSizeTypeField orderSizeTypeField = new OrderSizeTypeField();
	private TradeTypeToggleButton buyTradeTypeToggle = new TradeTypeToggleButton(buySides);
	private TradeTypeToggleButton sellTradeTypeToggle = new TradeTypeToggleButton(sellSides);
	private final HeldCheckBox jcbHeld = new HeldCheckBox();
	private final OrderMktValueFields orderMktValueFields = new OrderMktValueFields(this, true);
	private final PriceButton lastPriceButton = new PriceButton(" ", true);
	private final PriceButton bidPriceButton = new PriceButton(" ", true);
	private final PriceButton askPriceButton = new PriceButton(" ", true);
	private final JLabel customText1Label = new LAFFocusLabel("Custom Text 1");
	private final JLabel customText2Label = new LAFFocusLabel("Custom Text 2");
	private final JLabel customText3Label = new LAFFocusLabel("Custom Text 3");
	private final JLabel subAccountLabel = new LAFFocusLabel(SUB_ACCOUNT);
	private final JTextField customText1 = new JTextField();
	private final JTextField customText2 = new JTextField();
	private final JTextField customText3 = new JTextField();
	private final SubAccountComboBox subAccountCombo = new SubAccountComboBox();
	private final ComplianceOverrideCheckBox complianceOverrideCheckBox = new ComplianceOverrideCheckBox();
	protected final SidePlusPriceButton buyMktButton = new SidePlusPriceButton(1, 0);
	protected final SidePlusPriceButton sellMktButton = new SidePlusPriceButton(2, 0);
	
	private final JComboBox
	underlierPosCombo = new JComboBox(),
	optionPosCombo  = new JComboBox();
	
	private boolean
	bFuturesSpread = false;
	
	private DepthTicketView parentView = null;
	
	
	/**
	 * The spread flag is cleared before the legs are rebuilt. Any exception from adding legs is
	 * printed and swallowed, so the change message keeps whatever legs were added before the
	 * failure.
	 */
	private class MessageProvider {
		public void updateChangeOrderMessage (DepthOrderData orderData, OEMessage changeOrderMessage) {
			bFuturesSpread = false;
			
			try {
				addLegMessages(changeOrderMessage, orderData.getSymbolData());
			}
			catch (Exception e) {
				StringOut.printException(e);
			}
		}
	}

	@Override
	public NTarget getTargetForUpdateSizeAction() {
		return getTargetPluginSelectedTarget();
	}

	@Override
	public com.rentazo.fa.data.oe.ntarget.NTarget getTargetPluginSelectedTarget() {
		// Without a parent view there is no selected target, and callers receive null.
		if (parentView == null) return null;
		return parentView.getTargetPluginSelectedTarget();
	}

	@Override
	public TargetDetailPanel getTargetDetailPanel() {
		if (parentView == null) return null;
		return parentView.getTargetDetailPanel();
	}
	
	/**
	 * Checks run in sequence, and each later check runs only if the earlier ones passed. Errors
	 * are appended to errorMessages, not thrown. On any failure the order still goes out, but
	 * without field 36903. With no selected target and both checks passing, the message is left
	 * unchanged.
	 */
	public void checkTargetInformation(OEMessage message, DepthOrderData orderData,
	        List<String> errorMessages) {
	    boolean targetIsValid = validateTargetSymbol(errorMessages);
	    if (targetIsValid) {
	        targetIsValid = validateTicketAndTargetAccount(orderData
	                .getAccount(), errorMessages);
	    }
	    if (targetIsValid) {
	        NTarget target = getTargetPluginSelectedTarget();
	        if (target != null) {
	            // The side and size checks both run, so a single pass can report both errors.
	            if (!isValidTargetSideOrderSide(target.getSide(), orderData
	                    .getOrderSide())) {
	                errorMessages
	                        .add("Selected Target side cannot be used with the Order side");
	                targetIsValid = false;
	            }
                // The overfill-inclusive share count must cover the order size. For example, 500
                // available against an order of 600 fails, while 600 against 600 passes.
                if (target.getCurrentSharesWithOverfill() < orderData.getOrderSize()) {
                    errorMessages
                            .add("Selected Target available size is less than the Order size");
                    targetIsValid = false;
                }
                if (targetIsValid) {
                    Long id = target.getTargetID();
                    // Field 36903 is written only for a non-null id, but the PMS compliance fields
                    // are appended either way.
                    if (id != null) {
                        message.replaceField(new OEFieldLong(
                                36903, target
                                        .getTargetID()));
                    }
                    super.appendPMSComplianceFields(message, target);
                }
	        }
	    }
	    if (!targetIsValid) {
	        errorMessages.add("Order being sent without target");
	        // Deleting here keeps a target id set on this message by an earlier pass from going
	        // out with an order that failed the checks.
	        message.deleteField(36903);
	    }
	}
	
	/**
	 * An equal target and order side always passes. Otherwise, when exact matching is required,
	 * every other pair fails. Without exact matching, target side 2 also accepts order sides 3 and
	 * 6, and target side 1 also accepts 99; sides 3 and 99 accept only themselves. Any other
	 * target side passes only on an equal side. For example, target 2 with order 6 passes unless
	 * exact matching is on.
	 */
	private boolean isValidTargetSideOrderSide(int targetSide, int orderSide) {
	    boolean valid = false;
	    if (targetSide == orderSide) {
	        valid = true;
	    }
        else if (isTargetSideMatchExact()) {
	        valid = false;
	    }
	    else if (targetSide == 2) {
	        valid = ((orderSide == 2) || (orderSide == 3) || (orderSide == 6));
	    }
	    else if (targetSide == 3) {
	        valid = (orderSide == 3);
        }
	    else if (targetSide == 1) {
	        valid = ((orderSide == 1) || (orderSide == 99));
        }
	    else if (targetSide == 99) {
	        valid = (orderSide == 99);
        }
	    return valid;
	}

	/**
	 * Falls back to the key itself when the resource lookup throws, so callers always get a
	 * non-null string for a non-null key.
	 */
	String getOrderEntryStringResource(String key) {
		String errorStr = key;
		try {
			errorStr = OrderEntryStrings.resourceHandler.getString(key);
		}
		catch (Exception e) {
			// just use key
		}
		return errorStr;
	}

	private boolean layoutComponentMapInitialized = false;
	private Map<String, OECustomTicketLayoutField> layoutComponentMap
		= new HashMap<String, OECustomTicketLayoutField>();
	/**
	 * The field definitions are static and shared by every instance. They are filled once, and the
	 * flag is set only after all entries are added.
	 */
	private static boolean layoutFieldDefMapInitialized = false;
	private static Map<String, OECustomTicketLayoutField>
		layoutFieldDefMap = new HashMap<String, OECustomTicketLayoutField>();
	
	public Map<String, OECustomTicketLayoutField> getLayoutComponentMap() {
		initLayoutComponentMap();
		return layoutComponentMap;
	}
	
	/**
	 * Returns a fresh copy, so callers can change their map without touching the shared
	 * definitions.
	 */
	public static Map<String, OECustomTicketLayoutField> getLayoutFieldDefMap() {
		initLayoutFieldDefMap();
		HashMap<String, OECustomTicketLayoutField> map =
			new HashMap<String, OECustomTicketLayoutField>();
		map.putAll(layoutFieldDefMap);
		return map;
	}

	/**
	 * Copies the hot-key flag and default label text from the definition with the same key. A key
	 * with no definition keeps the defaults of a new OECustomTicketLayoutField. Registering a key
	 * again replaces the earlier entry.
	 */
	private OECustomTicketLayoutField addLayoutComponent(String key,
			Component fieldComponent, Component labelComponent) {
		String displayName = null;
		OECustomTicketLayoutField fieldDef = layoutFieldDefMap.get(key);
		OECustomTicketLayoutField ticketField = new OECustomTicketLayoutField(
				key, displayName, fieldComponent, labelComponent);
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
	 * Definitions carry no component or label. They only describe a key for the per-instance
	 * components built in addLayoutComponent.
	 */
	private static OECustomTicketLayoutField
	addLayoutFieldDef(String key, String displayName, boolean allowHotKey,
			String defaultLabelText) {
		OECustomTicketLayoutField fieldDef = new OECustomTicketLayoutField(key,
				displayName, null, null);
		fieldDef.setAllowHotKey(allowHotKey);
		fieldDef.setDefaultLabelText(defaultLabelText);
		layoutFieldDefMap.put(key, fieldDef);
		return fieldDef;
	}

	/**
	 * Built lazily, once per instance. Components are captured as they are at the first call, so
	 * later reassignment of a field such as sizeButtonGrid does not update the map.
	 */
	private void initLayoutComponentMap() {
		if (layoutComponentMapInitialized)
			return;
		// Must run first, because addLayoutComponent reads the shared definitions to copy the
		// hot-key and label settings.
		initLayoutFieldDefMap();
		addLayoutComponent("field.symbol", symbolField, symbolLabel);
		OECustomTicketLayoutField layoutField = addLayoutComponent(
				"field.symbol.desc", symbolDescLabel, null);
		layoutField.setCustomProperty("ColumnSpec", "fill:default:grow");
		addLayoutComponent("field.size.keypad", sizeButtonGrid, null);
		addLayoutComponent("field.size", sizeField, sizeLabel);
		addLayoutComponent("field.display", displaySizeField,
				displaySizeCheckBox);
		// The same size and display components are registered under both the regular and
		// big-button keys. Their definitions name each other as excluded.
		addLayoutComponent("field.size.bigButton", sizeField, sizeLabel);
		addLayoutComponent("field.display.bigButton", displaySizeField,
				displaySizeCheckBox);
		addLayoutComponent("field.size.type", orderSizeTypeField, null);
		addLayoutComponent("field.destination", destinationCombo,
				destinationLabel);
		addLayoutComponent("field.broker.strategy", strategyCombo,
				exDestLabel);
		addLayoutComponent("field.order.type", orderTypeField.orderTypeCombo,
				orderTypeLabel);
		addLayoutComponent("field.ordertype.keypad",
				orderTypeField.orderTypeKeyPad, orderTypeKeypadLabel);
		addLayoutComponent("field.expire", expiresField.expireCombo, expireLabel);
		addLayoutComponent("field.expires.keypad",
				expiresField.expiresKeyPad, expireKeypadLabel);
		addLayoutComponent("field.memo", memoTextField, memoLabel);
		// noMarketData is read once when the view is created, so the price buttons are never
		// registered for a user with market data disabled.
		if (!noMarketData) {
    		addLayoutComponent("price.button.last", lastPriceButton, lastPriceLabel);
    		addLayoutComponent("price.button.bid", bidPriceButton, bidPriceLabel);
    		addLayoutComponent("price.button.ask", askPriceButton, askPriceLabel);
		}
		addLayoutComponent("button.cancel.last", jbCancelLast, null);
		addLayoutComponent("button.cancel.symbol", jbCancelSymbol, null);
		addLayoutComponent("button.cancel.all", jbCancelAll, null);
		addLayoutComponent("button.cancel.buys", jbCancelSymbolBuys, null);
		addLayoutComponent("button.cancel.sells", jbCancelSymbolSells, null);
		addLayoutComponent(
				"market.field.value.preferred.currency",
				orderMktValueFields
						.getField("market.field.value.preferred.currency"),
				orderMktValueFields
						.getFieldLabel("market.field.value.preferred.currency"));
		addLayoutComponent(
				"market.field.value.symbol.currency",
				orderMktValueFields
						.getField("market.field.value.symbol.currency"),
				orderMktValueFields
						.getFieldLabel("market.field.value.symbol.currency"));
		addLayoutComponent("market.field.%adv",
				orderMktValueFields.getField("market.field.%adv"),
				orderMktValueFields.getFieldLabel("market.field.%adv"));
		addLayoutComponent("market.field.change%",
				orderMktValueFields.getField("market.field.change%"),
				orderMktValueFields.getFieldLabel("market.field.change%"));
		addLayoutComponent("market.field.$1m-shares",
				orderMktValueFields.getField("market.field.$1m-shares"),
				orderMktValueFields.getFieldLabel("market.field.$1m-shares"));
		addLayoutComponent("market.field.volume",
				orderMktValueFields.getField("market.field.volume"),
				orderMktValueFields.getFieldLabel("market.field.volume"));
		addLayoutComponent("button.buy.mkt", buyMktButton, null);
		addLayoutComponent("button.sell.mkt", sellMktButton, null);
		addLayoutComponent("checkbox.held", jcbHeld, null);
		addLayoutComponent("field.custom.text1", customText1, customText1Label);
		addLayoutComponent("field.custom.text2", customText2, customText2Label);
		addLayoutComponent("field.custom.text3", customText3, customText3Label);
		addLayoutComponent("toggle.button.sellSides", sellTradeTypeToggle, null);
		addLayoutComponent("toggle.button.buySides", buyTradeTypeToggle, null);
		// These feature checks mirror the ones in initLayoutFieldDefMap, so every component
		// registered here has a matching definition.
		if (OESubAccountsData.isFeatureEnabled()) {
			addLayoutComponent("field.subAccount", subAccountCombo,
					subAccountLabel);
		}
		if (ComplianceOverrideCheckBox.isAllowComplianceOverride()) {
		    addLayoutComponent("checkbox.compliance.override", complianceOverrideCheckBox, null);
		}
		addLayoutComponent("field.open.close.position", optionPosCombo, optionPosLabel);
		addLayoutComponent("field.equity.position", underlierPosCombo, underlierPosLabel);
		addLayoutComponent("field.settlement.currency", settleCcyCombo, settleCcyLabel);
		addLayoutComponent("field.settlementtype.combo", settleTypeCombo, settleTypeLabel);
		// If there is no toolbar at the first call, the account, ref id and clearing broker fields
		// are never added, because the map is not rebuilt afterwards.
		if (getToolBar() != null) {
			// This also sets the accountComboBox and refidCB fields as a side effect of building
			// the map.
			accountComboBox = getToolBar().getAccountComboBox();
			Component label = getToolBar().getAccountLabel();
			if (accountComboBox != null) {
				addLayoutComponent("field.account", accountComboBox, label);
			}
			refidCB = getToolBar().getRefIDComboBox();
			label = getToolBar().getRefIDLabel();
			if (refidCB != null) {
				addLayoutComponent("field.refid", refidCB, label);
			}
			if (FeatureData.useClearingBroker()) {
				clrBkrCB = getToolBar().getClearingBrokersPanel()
						.getClearingBrokerComboBox();
				label = getToolBar().getClearingBrokersPanel()
						.getClearingBrokerLabel();
				addLayoutComponent("field.clrbkr", clrBkrCB, label);
			}
		}
		// The flag is set last, so the method returns early only after every component has been
		// registered.
		layoutComponentMapInitialized = true;
	}

	private static void initLayoutFieldDefMap() {
		if (layoutFieldDefMapInitialized)
			return;
		// Arguments are key, display name, whether a hot key is allowed, and default label text. A
		// null label text means no default label.
		addLayoutFieldDef("field.symbol", SYMBOL_LABEL, false, SYMBOL_LABEL);
		addLayoutFieldDef("field.symbol.desc", "Symbol Description", false,
				null);
		addLayoutFieldDef("field.size.keypad", "Size Keypad", false, null);
		addLayoutFieldDef("field.destination", "Destination", false,
				"Destination");
		addLayoutFieldDef("field.broker.strategy", STRATEGY_LABEL, false,
				STRATEGY_LABEL);
		addLayoutFieldDef("field.order.type", ORDER_TYPE_LABEL, false,
				ORDER_TYPE_LABEL);
		addLayoutFieldDef("field.ordertype.keypad", "Order Type Keypad", false,
				ORDER_TYPE_LABEL);
		addLayoutFieldDef("field.expire", "Expire", false, "Expire");
		addLayoutFieldDef("field.expires.keypad", "Expire Keypad", false,
				"Expire");

		// The regular size/display fields and their big-button variants
		// exclude each other.
		OECustomTicketLayoutField field1 = addLayoutFieldDef("field.size", "Size", false, "Size");
		field1.setExcludeFieldKey("field.size.bigButton");
		field1 = addLayoutFieldDef("field.display", "Display", false, "Display");
		field1.setExcludeFieldKey("field.display.bigButton");
		field1 = addLayoutFieldDef("field.size.bigButton", "Size (big buttons)", false, "Size");
		field1.setExcludeFieldKey("field.size");
		field1 = addLayoutFieldDef("field.display.bigButton", "Display (big buttons)", false, "Display");
		field1.setExcludeFieldKey("field.display");
		addLayoutFieldDef("field.size.type",
				"Level/Total Size Checkboxes", false, null);



		
		// Cancel buttons, toggles, price buttons and market buttons allow hot keys. Input fields
		// and checkboxes do not.
		addLayoutFieldDef("button.cancel.last", "Cxl Last Button", true,
				OrderEntryStrings.CANCEL_LAST_BUTTON_STRING);
		addLayoutFieldDef("button.cancel.symbol", "Cxl Symbol Button", true,
				OrderEntryStrings.CANCEL_SYMBOL_BUTTON_STRING);
		addLayoutFieldDef("button.cancel.all", "Cxl All Button", true,
				OrderEntryStrings.CANCEL_ALL_BUTTON_STRING);
		addLayoutFieldDef("button.cancel.buys", "Cxl Buys Button", true,
				OrderEntryStrings.CANCEL_BUYS_BUTTON_STRING);
		addLayoutFieldDef("button.cancel.sells", "Cxl Sells Button", true,
				OrderEntryStrings.CANCEL_SELLS_BUTTON_STRING);
		addLayoutFieldDef("toggle.button.buySides", "Buy / BuyCover Toggle Button", true, null);
		addLayoutFieldDef("toggle.button.sellSides", "Sell / SellShort Toggle Button", true, null);
		addLayoutFieldDef("market.field.value.preferred.currency",
				"Mkt Value (preferred currency)", false, "Value");
		addLayoutFieldDef("market.field.value.symbol.currency",
				"Mkt Value (symbol trading currency)", false, "Value");
		addLayoutFieldDef("market.field.%adv", "Mkt %ADV", false, "%ADV");
		addLayoutFieldDef("market.field.change%", "Mkt Change%", false, "Chg%");
		addLayoutFieldDef("market.field.$1m-shares", "Mkt $1M Shares", false,
				"Size/$1M");
		addLayoutFieldDef("market.field.volume", "Mkt Volume", false, "Volume");
		addLayoutFieldDef("price.button.last", LAST_LABEL, true, LAST_LABEL);
		addLayoutFieldDef("price.button.bid", BID_LABEL, true, BID_LABEL);
		addLayoutFieldDef("price.button.ask", ASK_LABEL, true, ASK_LABEL);
		addLayoutFieldDef("button.buy.mkt", "Buy @ Mkt", true, "Buy MKT");
		addLayoutFieldDef("button.sell.mkt", "Sell @ Mkt", true, "Sell MKT");
		addLayoutFieldDef("checkbox.held", "Pause Checkbox", false, null);
		addLayoutFieldDef("field.account", OrderEntryStrings.ACCOUNT_STRING, false,
				OrderEntryStrings.ACCOUNT_STRING);
		addLayoutFieldDef("field.refid", "Ref. ID", false, "Ref. ID");
		addLayoutFieldDef("field.memo", "Memo", false, "Memo");
		addLayoutFieldDef("field.custom.text1", "Custom Text 1", false,
				"Custom Text 1");
		addLayoutFieldDef("field.custom.text2", "Custom Text 2", false,
				"Custom Text 2");
		addLayoutFieldDef("field.custom.text3", "Custom Text 3", false,
				"Custom Text 3");
		addLayoutFieldDef("field.settlement.currency",
				SETTLEMENT_CURRENCY_LABEL, false, SETTLEMENT_CURRENCY_LABEL);
		addLayoutFieldDef("field.settlementtype.combo",
				SETTLEMENT_TYPE_LABEL, false, SETTLEMENT_TYPE_LABEL);
		// The sub-account, compliance override and clearing broker definitions exist only while
		// their features are enabled. Their components are gated the same way in
		// initLayoutComponentMap.
		if (OESubAccountsData.isFeatureEnabled()) {
			addLayoutFieldDef("field.subAccount", SUB_ACCOUNT, false,
					SUB_ACCOUNT);
		}
        if (ComplianceOverrideCheckBox.isAllowComplianceOverride()) {
            addLayoutFieldDef("checkbox.compliance.override",
                    "Compliance Override Checkbox", false,
                    OrderEntryStrings.COMPLIANCE_OVERRIDE);
        }
		if (FeatureData.useClearingBroker()) {
			addLayoutFieldDef("field.clrbkr", "ClrBkr", false,
					OptionsStrings.CLRBKR_LABEL);
		}
		addLayoutFieldDef("field.open.close.position", "Option Pos (Open/Close)", false, OptionsStrings.OPTION_POS_LABEL);
		addLayoutFieldDef("field.equity.position", "Underlier Pos (Covered/Uncovered)", false, OptionsStrings.EQUITY_POS_LABEL);
		layoutFieldDefMapInitialized = true;
	}
	
	
}
