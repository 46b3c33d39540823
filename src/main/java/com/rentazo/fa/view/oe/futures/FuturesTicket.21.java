package com.rentazo.fa.view.oe.futures;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEDestinations;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldDateTime;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldOrderType;
import com.rentazo.fa.data.oe.OEFieldPrice;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEFieldTerm;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.currencies.Currency;
import com.rentazo.fa.data.oe.ntarget.NTarget;
import com.rentazo.fa.data.oe.settings.OrderDefaultSet;
import com.rentazo.fa.resources.oe.OrderEntryConstants;
import com.rentazo.fa.view.HasExampleImportTemplate;
import com.rentazo.fa.view.OESymbolTextField;
import com.rentazo.fa.view.RESTExampleImportTemplate;
import com.rentazo.fa.view.SymbolTextFieldChangedListener;
import com.rentazo.fa.view.action.HeldCheckBox;
import com.rentazo.fa.view.action.OKButtonNotifier;
import com.rentazo.fa.view.laf.LAFFocusCheckBox;
import com.rentazo.fa.view.laf.LAFTheme;
import com.rentazo.fa.view.laf.LookAndFeelUtil;
import com.rentazo.fa.view.oe.AlgoParameterFieldsPanel;
import com.rentazo.fa.view.oe.CommodityRiskField;
import com.rentazo.fa.view.oe.NeoDestinationComboBox;
import com.rentazo.fa.view.oe.OEToolBar;
import com.rentazo.fa.view.oe.OEView;
import com.rentazo.fa.view.oe.OEViewLogUtil;
import com.rentazo.fa.view.oe.OrderMktValueFields;
import com.rentazo.fa.view.oe.OrderTypeComboBox;
import com.rentazo.fa.view.oe.SpecialHandlingInstructions;
import com.rentazo.fa.view.oe.SubAccountComboBox;
import com.rentazo.fa.view.oe.algo.AlgoStrategyComboBox;
import com.rentazo.fa.view.oe.calculator.QuantityCalculatorListener;
import com.rentazo.fa.view.oe.customTicket.cm.NotionalValueField;
import com.rentazo.util.CustomDefaultsUtil;
import com.rentazo.util.OEMessageUtil;
import com.rentazo.util.OEUtil;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.util.List;
import java.util.Vector;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class FuturesTicket extends OEView implements OrderEntryConstants, SymbolTextFieldChangedListener, OKButtonNotifier,
		HasExampleImportTemplate, QuantityCalculatorListener, RESTExampleImportTemplate {
	protected final boolean noMarketData = UserData.getMasterUser().isMarketDataDisabled();
	protected OESymbolTextField symbolField = new OESymbolTextField();
	protected final OrderTypeComboBox orderTypeCombo = new OrderTypeComboBox(this);
	protected final NeoDestinationComboBox destinationCombo = new NeoDestinationComboBox(this);
	protected final AlgoStrategyComboBox exDestCombo = new StrategyComboBox();
	protected final FuturesTermComboBox expireCombo = new FuturesTermComboBox();
	protected final JTextField memoTextField = new JTextField();
	protected final LAFFocusCheckBox displaySizeCheckBox = new LAFFocusCheckBox("Display");
	protected final SpinnerSkin.StyledSizeSpinner sizeField = SpinnerSkin.createStyledSizeSpinner(SpinnerSkin.Style.NORMAL,
			6);
	protected final SpinnerSkin.StyledPriceSpinner limitPriceField = SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL,
			7, false, true);
	protected final SpinnerSkin.StyledPriceSpinner buyLimitPriceField = SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL,
			7, false, true);
	protected final SpinnerSkin.StyledPriceSpinner sellLimitPriceField = SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL,
			7, false, true);
	protected final SpinnerSkin.StyledINCASpinner displaySizeField = SpinnerSkin.createStyledINCASpinner(SpinnerSkin.Style.NORMAL,
			6);
	protected final SpinnerSkin.StyledPriceSpinner stopPriceField = SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL,
			7, false, true);
	protected final JRadioButton buyRadio = new JRadioButton(FuturesTicket.BUY_STRING, true);
	protected final JRadioButton sellRadio = new JRadioButton(FuturesTicket.SELL_STRING);
	protected final HeldCheckBox jcbHeld = new HeldCheckBox();
	protected final SpecialHandlingInstructions specialHandlingInstructions = new SpecialHandlingInstructions();
	protected final OrderMktValueFields orderMktValueFields = new OrderMktValueFields(this);
	protected final CommodityRiskField comdtyRiskCombo = new CommodityRiskField();
	protected final JTextField customText1 = new JTextField();
	protected final JTextField customText2 = new JTextField();
	protected final JTextField customText3 = new JTextField();
	protected final SubAccountComboBox subAccountCombo = new SubAccountComboBox();
	protected NotionalValueField notionalValueField = new NotionalValueField(this);
	private boolean isChangeTicket = false;
	private OEMessage resendOrderMessage = null;

	private boolean wasResend = false;
	private UDSTargetPanel udsTargetPanel = new UDSTargetPanel(this);
	private UDSTargetLaunchSettings udsTargetSettings = null;
	private UDSTargetManager udsTargetManager = null;
	private String udsDeferredDefaultsRefId = null;
	private boolean udsTargetHandled = false;

	private class SizeDocListener implements DocumentListener {
		@Override
		public void insertUpdate(DocumentEvent e) {
			handleEvent();
		}

		@Override
		public void changedUpdate(DocumentEvent e) {
			handleEvent();
		}

		@Override
		public void removeUpdate(DocumentEvent e) {
		}

		private void handleEvent() {
			publishSizeChange();
		}
	}

	/**
	 * Runs at most once per ticket. The flag is set before the null check, so a call made while no
	 * settings are stored still uses up the one run. The symbol field and toolbar account are
	 * locked because the target fixes them. The account is applied before the order type and size,
	 * and a non-empty common reference id is kept for later use.
	 */
	public void handleUDSTargetLaunchSettings() {
		if (udsTargetHandled) {
			return;
		}

		udsTargetHandled = true;

		StringOut.println("UDS - handleUDSTargetLaunchSettings() called");

		UDSTargetLaunchSettings settings = udsTargetSettings;

		if (settings == null) {
			return;
		}

		udsTargetPanel.updateTargets(settings.getTargetLegs());

		getDefaults().getBooleanProperty(null, "tms.overrideDefaultAccount", false);
		boolean doPriceOverride = getDefaults().getBooleanProperty(null, "tms.overridePriceWithTarget", false);
		boolean doQuantityOverride = getDefaults().getBooleanProperty(null, "tms.overrideQuantity", false);
		boolean doQuantityMinimum = getDefaults().getBooleanProperty(null, "tms.overrideQuantity.minimum", false);
		getDefaults().getBooleanProperty(null, "tms.overrideDestWithTarget", false);
		getDefaults().getBooleanProperty(null, "tms.overrideExpireWithTarget", false);
		getDefaults().getBooleanProperty(null, "tms.overrideOrderNoteWithTarget", true);

		symbolField.setEnabled(false);
		doUDSTargetAccountOverride(settings);
		getToolBar().setAccountEnabled(false);

		String refId = settings.getCommonRefId();

		if (refId != null && !refId.isEmpty()) {
			udsDeferredDefaultsRefId = refId;
		}

		if (doPriceOverride) {
			doUDSTargetOrderTypeOverride(settings);
		}

		if (doQuantityOverride) {
			doUDSTargetSizeOverride(settings, doQuantityMinimum);
		}

		updateSideButtonsForUDSTargetTrade(settings);


		// Keeps a manager that already exists instead of replacing it.
		if (udsTargetManager == null) {
			udsTargetManager = new UDSTargetManager(this, settings.getTargetLegs());
		}
	}

	/**
	 * Returns null rather than an empty list when the order has no target legs. When legs are
	 * found, the panel is refreshed, and a manager is created only if none exists yet.
	 */
	public List<UDSTargetLeg> checkUDSLegTargetChangeOrder(SymbolData sd, OEMessage parentOrderMessage) {
		List<UDSTargetLeg> list = UDSTargetManager.getUDSTargetLegs(sd, parentOrderMessage);

		if (list != null && !list.isEmpty()) {
			udsTargetPanel.updateTargets(list);

			if (udsTargetManager == null) {
				udsTargetManager = new UDSTargetManager(this, list);
			}

			return list;
		} else {
			return null;
		}
	}

	/**
	 * The account object is applied first, then by name. An exception from the by-name call is
	 * printed and ignored, so the object-based selection stays in place.
	 */
	private void doUDSTargetAccountOverride(UDSTargetLaunchSettings settings) {
		OEMessageAccount account = settings.getAccount();

		if (account != null) {
			setAccount(account);
			try {
				setAccount(account.getAccountName());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * A null common order type leaves the combo untouched. Type 0 is treated as a market target
	 * and anything else as a limit target.
	 */
	private void doUDSTargetOrderTypeOverride(UDSTargetLaunchSettings settings) {
		Integer otype = settings.getCommonOrderType();

		if (otype != null) {
			boolean targetIsMKT = otype.intValue() == 0;
			boolean targetIsLMT = !targetIsMKT;

			boolean doPriceOverride = getDefaults().getBooleanProperty(null, "tms.overridePriceWithTarget", false);
			int overridePriceMode = getDefaults().getIntProperty(null, "tms.overridePriceMode", 0);

			// price mode 1 only overrides when the target is a limit order
			if (doPriceOverride && (overridePriceMode != 1 || targetIsLMT)) {
				boolean mktSupported = true;
				boolean lmtSupported = true;

				// With no destination chosen, both types count as supported. The combo model is
				// then replaced by a single-entry list so the selection has an item to match.
				if (isDestinationSelected()) {
					mktSupported = supportsOrderType(0);
					lmtSupported = supportsOrderType(1);
				}

				if (targetIsLMT && lmtSupported) {
					if (!isDestinationSelected()) {
						OEFieldOrderType tmpField = new OEFieldOrderType("LMT");
						Vector<OEFieldOrderType> tmpList = new Vector<>();
						tmpList.add(tmpField);
						orderTypeCombo.setModel(new DefaultComboBoxModel<OEFieldOrderType>(tmpList));
					}

					orderTypeCombo.setSelectedItem("LMT");
				} else if (targetIsMKT && mktSupported) {
					if (!isDestinationSelected()) {
						OEFieldOrderType tmpField = new OEFieldOrderType("MKT");
						Vector<OEFieldOrderType> tmpList = new Vector<>();
						tmpList.add(tmpField);
						orderTypeCombo.setModel(new DefaultComboBoxModel<OEFieldOrderType>(tmpList));
					}

					orderTypeCombo.setSelectedItem("MKT");
				}
			}
		}
	}

	/**
	 * Each leg allows leaves / ratio whole spread units, and the smallest across legs is kept.
	 * Integer division rounds down. For example, leaves 10 at ratio 3 gives 3 and leaves 7 at
	 * ratio 1 gives 7, so the size is 3.
	 */
	private void doUDSTargetSizeOverride(UDSTargetLaunchSettings settings, boolean useMinimumValue) {
		// when dealing with a spread, scale the available leavesqty by the ratios, for each leg.

		List<UDSTargetLeg> targetLegs = udsTargetSettings.getTargetLegs();
		int maxSizeWithoutOverfill = Integer.MAX_VALUE;

		for (UDSTargetLeg targetLeg : targetLegs) {
			NTarget target = targetLeg.getLegTarget();
			int leaves = target.getLeavesQuantity();
			int ratio = targetLeg.getSpreadLegRatio();
			int size = leaves / ratio;

			if (size < maxSizeWithoutOverfill) {
				maxSizeWithoutOverfill = size;
			}
		}

		int size = maxSizeWithoutOverfill;

		// The default initial size is parsed as a double and truncated, so "5.0" gives 5. It is
		// then capped at the leg limit, so min(3, 5) gives 3. A non-numeric default throws
		// NumberFormatException.
		if (useMinimumValue) {
			OrderDefaultSet defaultSet = getDefaults().getOrderDefaultSet(getFuturesSetID());

			if (defaultSet != null) {
				String sizeString = CustomDefaultsUtil.getStringProperty(getSymbolData(), getDefaults(), defaultSet,
						"oe.default.initialSize");

				if (sizeString != null) {
					int defaultSize = Double.valueOf(sizeString).intValue();
					size = Math.min(maxSizeWithoutOverfill, defaultSize);
				}
			}
		}

		// With no legs the sentinel Integer.MAX_VALUE survives the loop. That value, and any
		// negative result, both become 0.
		if (size < 0 || size == Integer.MAX_VALUE) {
			size = 0;
		}

		sizeField.setValue(Integer.valueOf(size));
	}

	@Override
	public void resendOrderMessage(OEMessage message) {
		setLinked(0, true);
		resendOrderMessage = message;
		symbolField.setText("", false);
		resendOrderMessage = message;
		wasResend = true;
	
		String subscribedSymbol = OEUtil.getFullSymbol(message);
		OEFieldLong exchangeField = (OEFieldLong) message.findField(29);
		int exchange = -1;
	
		if (exchangeField != null) {
			exchange = exchangeField.getDataAsInt();
		}
	
		symbolField.setText(subscribedSymbol, false, false, true, exchange);
	}

	/**
	 * Takes the pending message and clears it, so it is applied at most once. A null message does
	 * nothing. The destination is set before updatePriceSpinnerSymbolData and the algo strategy.
	 * The order type is set before orderTypeChanged and before the limit price, because the price
	 * handling reads the selected type.
	 */
	private void handleLoadResendOrderMessage() {
		OEMessage message = resendOrderMessage;
		resendOrderMessage = null;

		if (message == null) {
			return;
		}

		// set account
		OEField field = message.findField(60);

		if (field instanceof OEFieldLong) {
			int accountNum = ((OEFieldLong) field).getInteger();
			OEMessageAccount account = OEServerConnection.getAccountCollection().getAccount(accountNum);

			setAccount(account);
			try {
				setAccount(account.getAccountName());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// set order destination
		OEField destField = message.findField(510);

		// Falls back to the second destination field when the first is absent.
		if (destField == null) {
			destField = message.findField(42);
		}

		if (destField instanceof OEFieldString) {
			if (destField instanceof OEFieldString) {
				OEDestinations destinations = OEServerConnection.getDestinations();

				if (destinations != null) {
					OEFieldDestination destination = destinations.findDestination(((OEFieldString) destField).getString());

					// A destination unknown to the server list is still selected by its raw
					// string.
					if (destination != null) {
						destinationCombo.setSelectedItem(destination, true);
					} else {
						destinationCombo.setSelectedItem(((OEFieldString) destField).getString(), true);
					}
				} else {
					destinationCombo.setSelectedItem(((OEFieldString) destField).getString(), true);
				}
			}
		}

		updatePriceSpinnerSymbolData();

		// set algo strategy
		if (isStrategyList) {
			field = message.findField(106);
		} else {
			field = message.findField(173);
		}

		// Reset to none first, so a message without a strategy field does not keep a previous
		// selection.
		exDestCombo.setSelectedItem(OrderEntryStrings.NONE_STRING);

		if (field instanceof OEFieldString) {
			String name = ((OEFieldString) field).getString();

			if (name.equals("Hunter") && destinationIs(2)) {
				OEViewLogUtil.showErrorMessage("message.user.error.brut.hunter");
				dispose();
			}

			exDestCombo.setSelectedItem(name);
		}

		// set quantity
		field = message.findField(22);

		if (field instanceof OEFieldLong) {
			int currentSize = ((OEFieldLong) field).getInteger();
			sizeField.setValue(Long.valueOf(currentSize));
		}

		// make sure size text field updates summary content when user changes it
		sizeField.addDocumentListener(new SizeDocListener());

		// set order type
		field = message.findField(27);

		if (field instanceof OEFieldOrderType) {
			orderTypeCombo.setSelectedItem(field, true);
		}

		// update user interface based on order type changes
		orderTypeChanged();

		// set order time
		field = message.findField(31);

		if (field instanceof OEFieldTerm) {
			expireCombo.setSelectedItem(((OEFieldTerm) field).getDisplayString(), true);

			if (expireCombo.isGTD()) {
				expireCombo.setGTDEndDate((OEFieldDateTime) message.findField(111));
			}
		}

		// set the limit price
		field = message.findField(61);

		if (field instanceof OEFieldPrice) {
			double price = field.getDataAsDouble();

			limitPriceField.setPrice(price);
			buyLimitPriceField.setPrice(price);
			sellLimitPriceField.setPrice(price);

			Object obj = orderTypeCombo.getSelectedItem();

			if (obj instanceof OEFieldOrderType) {
				int orderType = ((OEFieldOrderType) obj).getInteger();
				boolean isMarketType = orderType == 0 || orderType == 4
						|| orderType == 255;

				// For type 2, or a market-type order while market data is disabled, the loaded
				// price is shown as "MKT" text in all three limit fields.
				if (orderType == 2 || (noMarketData && isMarketType)) {
					limitPriceField.setText("MKT");
					buyLimitPriceField.setText("MKT");
					sellLimitPriceField.setText("MKT");
				}
			}

			// The price has just been loaded from the message, so the ticket is told it no longer
			// needs one.
			setNeedsLimitPrice(false);
		}

		// set stop price
		field = message.findField(63);

		if (field instanceof OEFieldDouble) {
			double stopPrice = field.getDataAsDouble();
			stopPriceField.setPrice(stopPrice);
		}

		// set the display size and checkbox
		setDisplaySize(message);

		updateDisplaySize(getSelectedDestination(), false);
		loadAlgoFieldsFromMessage(message);

		if (OEMessageUtil.isBuy(message)) {
			buyRadio.setSelected(true);
		} else {
			sellRadio.setSelected(true);
		}

		updateBuySellButton();

		// set the held checkbox
		field = message.findField(892);

		if (field instanceof OEFieldLong) {
			// Held is set only when the field value is 1 and feature 74 is enabled. Every other
			// case, including an absent field, clears it.
			if (((OEFieldLong) field).getInteger() == 1 && UserData.getMasterUser().isFeatureEnabled(74)) {
				jcbHeld.setHeld(true);
			} else {
				jcbHeld.setHeld(false);
			}
		} else {
			jcbHeld.setHeld(false);
		}

		// set the special handling instructions
		field = message.findField(713);

		if (field instanceof OEFieldString) {
			String instruction = ((OEFieldString) field).getString();
			specialHandlingInstructions.setInstructions(instruction);
		} else {
			specialHandlingInstructions.setInstructions(null);
		}

		// set the subaccount selector
		subAccountCombo.setSelectedIndex(-1);
		field = message.findField(1327);

		if (field instanceof OEFieldString) {
			subAccountCombo.loadFromMessage(message);
		}

		// set the custom fields
		setCustomTextFromOEField(customText1, message.findField(1318));
		setCustomTextFromOEField(customText2, message.findField(1319));
		setCustomTextFromOEField(customText3, message.findField(1563));

		// Cleared first, so an empty or absent memo leaves the field blank. The caret is moved to
		// 0 so a long memo shows from its start.
		memoTextField.setText(null);
		field = message.findField(883);

		if (field instanceof OEFieldString) {
			String memo = field.getDataAsString();

			if (Util.isNotEmpty(memo)) {
				memoTextField.setText(memo);
				memoTextField.setCaretPosition(0);
			}
		}

		String refId = message.getReferenceID();
		boolean refIDEditable = getDefaults().getBooleanProperty(null, "oe.key.refrence.id.allow.edit.cb", false);

		OEToolBar toolbar = getToolBar();

		// The reference id is always enabled and shown. Whether it can be edited follows the user
		// default, which is false when unset.
		toolbar.setRefIDEnabled(true);
		toolbar.setRefID(refId);
		toolbar.setRefIDEditable(refIDEditable);

		comdtyRiskCombo.loadFromMessage(message, false);
		requestInitialFocus();
	}

	/**
	 * A missing or non-long display-size field resets the size to 0 and unchecks the box.
	 */
	protected void setDisplaySize(OEMessage sourceMessage) {
		OEField field = sourceMessage.findField(105);

		if (field instanceof OEFieldLong) {
			displaySizeField.setValue((double) (((OEFieldLong) field).getInteger()));
			displaySizeCheckBox.setSelected(true);
		} else {
			displaySizeField.setValue(0.0);
			displaySizeCheckBox.setSelected(false);
		}
	}

	/**
	 * The panel is repacked only when the instructions' visibility actually changes, so state
	 * updates alone do not resize the window.
	 */
	protected void updateSpecialHandlingInstructions(OEFieldDestination destination, boolean clearFields) {
		if (specialHandlingInstructions != null) {
			if (clearFields) {
				specialHandlingInstructions.clear();
			}

			boolean wasVisible = specialHandlingInstructions.isVisible();

			if (!isLayoutFieldUsed("field.special.instructions")) {
				specialHandlingInstructions.setVisible(false);
			} else {
				specialHandlingInstructions.setVisible(true);
				specialHandlingInstructions.updateState(destination, isChangeTicket, null);

				// Urgency checks run only while the instructions are shown.
				if (isUrgencySupported()) {
					checkUrgencySpecialInstructions(specialHandlingInstructions);
				}
			}

			if (wasVisible != specialHandlingInstructions.isVisible()) {
				packVertically();
			}
		}
	}

	@Override
	public void tradingCurrencyChanged(Currency tradingCurrency) {
		if (orderMktValueFields != null) {
			orderMktValueFields.setTradingCurrency(tradingCurrency);
		}

		if (notionalValueField != null) {
			notionalValueField.setTradingCurrency(tradingCurrency);
		}
	}

	/**
	 * A label whose preferred width comes from a 15-column text field in the same font, so its
	 * width does not depend on the text shown.
	 */
	class SymbolDescField extends JLabel {
		// 15 character wide field
		JTextField dummyField = new JTextField(" ");

		SymbolDescField() {
			dummyField.setColumns(15);

			setHorizontalAlignment(SwingConstants.LEADING);
			setVerticalAlignment(SwingConstants.CENTER);
		}

		@Override
		public void updateUI() {
			super.updateUI();
			initColors();
		}

		/**
		 * The fixed colour applies only when no theme is available.
		 */
		public void initColors() {
			Color fg = new Color(0, 64, 128);
			LAFTheme theme = LookAndFeelUtil.getCurrentTheme();

			if (theme != null) {
				fg = theme.getReadOnlyLabelColor();
			}

			setForeground(fg);
		}

		/**
		 * The tooltip repeats the text so it can still be read when the label is too narrow to
		 * show it.
		 */
		@Override
		public void setText(String text) {
			super.setText(text);

			// set tooltip for when we show just a few characters
			super.setToolTipText(text);
		}

		/**
		 * The dummy field can be null here because the JLabel constructor sets the font before
		 * this subclass's field initialisers run.
		 */
		@Override
		public void setFont(Font font) {
			super.setFont(font);

			if (dummyField != null) {
				dummyField.setFont(font);
			}
		}

		/**
		 * Height comes from the label and width from the text field. When the dummy field is not
		 * yet created, the label's own width is used.
		 */
		@Override
		public Dimension getPreferredSize() {
			// use component's height and text field's width
			Dimension pref = super.getPreferredSize();
			Dimension textFieldPref = null;

			if (dummyField != null) {
				textFieldPref = dummyField.getPreferredSize();
			} else {
				textFieldPref = pref;
			}

			pref.width = textFieldPref.width;

			return pref;
		}

		/**
		 * Allows shrinking down to 40 pixels wide while keeping the preferred height.
		 */
		@Override
		public Dimension getMinimumSize() {
			Dimension pref = getPreferredSize();
			pref.width = 40;

			return pref;
		}
	}

	private final AlgoParameterFieldsPanel algoStrategyParametersPanel = new AlgoParameterFieldsPanel(this);

	@Override
	protected void refreshSummaryView() {
		if (algoStrategyParametersPanel != null) {
			algoStrategyParametersPanel.refreshSummary();
		}
	}

	@Override
	protected void loadAlgoFieldsFromMessage(OEMessage message) {
		super.loadAlgoFieldsFromMessage(message);

		if (algoStrategyParametersPanel != null) {
			algoStrategyParametersPanel.refreshSummary();
		}
	}

	/**
	 * Reports the parameter panel's mode whenever the panel exists.
	 */
	@Override
	public boolean isBrokerFieldsExpanded() {
		boolean expanded = true;

		if (algoStrategyParametersPanel != null) {
			return algoStrategyParametersPanel.isExpandedMode();
		}

		return expanded;
	}

	@Override
	public void setBrokerFieldsExpanded(boolean expanded) {
		super.setBrokerFieldsExpanded(expanded);

		if (algoStrategyParametersPanel != null) {
			algoStrategyParametersPanel.setExpandedMode(expanded);
		}
	}
}
