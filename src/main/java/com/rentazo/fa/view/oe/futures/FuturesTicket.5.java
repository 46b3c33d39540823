package com.rentazo.fa.view.oe.futures;

import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.resources.oe.OrderEntryConstants;
import com.rentazo.fa.view.HasExampleImportTemplate;
import com.rentazo.fa.view.RESTExampleImportTemplate;
import com.rentazo.fa.view.SymbolTextFieldChangedListener;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.action.OKButtonNotifier;
import com.rentazo.fa.view.common.ui.NColoredButton;
import com.rentazo.fa.view.laf.LAFFocusCheckBox;
import com.rentazo.fa.view.laf.LAFFocusLabel;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.CreateTargetTicket;
import com.rentazo.fa.view.oe.OEToolBar;
import com.rentazo.fa.view.oe.OEView;
import com.rentazo.fa.view.oe.OrderMktValueFields;
import com.rentazo.fa.view.oe.calculator.QuantityCalculatorListener;
import com.rentazo.fa.view.oe.customTicket.cm.NotionalValueField;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicket;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicketUtil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.KeyListener;
import java.util.HashSet;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class FuturesTicket extends OEView implements OrderEntryConstants, SymbolTextFieldChangedListener,
		OKButtonNotifier, HasExampleImportTemplate, QuantityCalculatorListener, RESTExampleImportTemplate {

	/**
	 * Each style's preferenceKey is what gets written to the "oe.view.futures.viewStyle"
	 * preference, so renaming a key leaves saved preferences unmatched and lookup returns null for
	 * them.
	 */
	public enum ViewStyle {
		// the preference key of the selected style is stored in the preferences
		STYLEA("styleA", "Style A"), STYLEB("styleB", "Style B"), STYLEC("styleC", "Style C"), CUSTOM("styleCustom",
				"Custom");

		private final String preferenceKey;

		private final String orderSourceTicketStyle;

		ViewStyle(String preferenceKey, String orderSourceTicketStyle) {
			this.preferenceKey = preferenceKey;
			this.orderSourceTicketStyle = orderSourceTicketStyle;
		}

		public String getOrderSourceTicketStyle() {
			return orderSourceTicketStyle;
		}

		public String getPreferenceKey() {
			return preferenceKey;
		}

		/**
		 * Find the ViewStyle associated with a preference key value, ignoring case.
		 * 
		 * @param prefKey may be null
		 * @return ViewStyle instance or null if none exists
		 */
		public static ViewStyle lookupPreferenceKey(String prefKey) {
			// A null key returns null instead of throwing. Matching ignores case, so "STYLEB" and
			// "styleb" both resolve to STYLEB.
			if (prefKey != null) {
				ViewStyle[] all = values();
				for (ViewStyle item : all) {
					if (prefKey.equalsIgnoreCase(item.getPreferenceKey())) {
						return item;
					}
				}
			}

			return null;
		}
	}

	private static final String SYMBOL_LABEL = OrderEntryStrings.SYMBOL_STRING;

	private static final String BUY_STRING = OrderEntryStrings.BUY_BUTTON_STRING;

	private static final String SELL_STRING = OrderEntryStrings.SELL_BUTTON_STRING;

	private static final String ORDER_TYPE_LABEL = OrderEntryStrings.ORDER_STRING;

	private static final String STRATEGY_LABEL = OrderEntryStrings.BROKER_STRATEGY_STRING;

	private static final String LAST_LABEL = OrderEntryStrings.LAST_STRING;

	private static final String BID_LABEL = OrderEntryStrings.BID_STRING;

	private static final String ASK_LABEL = OrderEntryStrings.ASK_STRING;

	public static final ViewStyle DEFAULT_FUTURES_VIEW_STYLE = ViewStyle.STYLEA;

	private final JLabel displaySizeLabel = new LAFFocusLabel("Display Qty");

	private final JLabel stopPriceLabel = new LAFFocusLabel("Stop Price");

	private final JLabel row3SpacerLabel = new JLabel();

	protected SizeButtonGrid sizeButtonGrid = null;

	protected final LAFFocusCheckBox displaySizeCheckBox = new LAFFocusCheckBox("Display");

	protected final SpinnerSkin.StyledPriceSpinner limitPriceField = SpinnerSkin.createStyledPriceSpinner(
			SpinnerSkin.Style.NORMAL, 7, false, true);

	protected final SpinnerSkin.StyledPriceSpinner buyLimitPriceField = SpinnerSkin.createStyledPriceSpinner(
			SpinnerSkin.Style.NORMAL, 7, false, true);

	protected final SpinnerSkin.StyledPriceSpinner sellLimitPriceField = SpinnerSkin.createStyledPriceSpinner(
			SpinnerSkin.Style.NORMAL, 7, false, true);

	protected final SpinnerSkin.StyledINCASpinner displaySizeField = SpinnerSkin.createStyledINCASpinner(
			SpinnerSkin.Style.NORMAL, 6);

	protected final SpinnerSkin.StyledPriceSpinner stopPriceField = SpinnerSkin.createStyledPriceSpinner(
			SpinnerSkin.Style.NORMAL, 7, false, true);

	protected final SizeLeavesComp sizeLeavesFields = new SizeLeavesComp();

	protected final JRadioButton buyRadio = new JRadioButton(BUY_STRING, true);

	protected final JRadioButton sellRadio = new JRadioButton(SELL_STRING);

	private final JPanel buySellCustomPanel = new JPanel();

	protected final TradeTypeButton buyButton = new TradeTypeButton(BUY_STRING);

	protected final TradeTypeButton sellButton = new TradeTypeButton(SELL_STRING);

	// Toggle buttons paired with the buy and sell buttons
	protected TradeTypeToggleButton buyToggle = new TradeTypeToggleButton(OrderEntryStrings.BUY_BUTTON_STRING,
			1, buyButton);

	protected TradeTypeToggleButton sellToggle = new TradeTypeToggleButton(OrderEntryStrings.SELL_BUTTON_STRING,
			2, sellButton);

	protected NColoredButton sendButton = new NColoredButton(OrderEntryStrings.SEND_BUTTON_STRING);

	protected final OrderMktValueFields orderMktValueFields = new OrderMktValueFields(this);

	// The createTargetField object is used to hold the check box.
	private final CreateTargetTicket createTargetField = new CreateTargetTicket(this);

	protected final OEView.ChangeOrderAdjTarget adjTargetField = new OEView.ChangeOrderAdjTarget(this);

	protected NotionalValueField notionalValueField = new NotionalValueField(this);

	// mainStylePanel contains the Futures Layout
	private final JPanel mainStylePanel = new JPanel();

	// True for a change-order ticket
	private boolean isChangeTicket = false;

	// Labels the strategy field as instructions when set
	private boolean exDestIsInstruction = false;

	// Internal viewStyle for futures view
	protected ViewStyle viewStyle = DEFAULT_FUTURES_VIEW_STYLE;

	// Custom ticket loaded from the preference key
	private OECustomTicket customTicket = null;

	// The Do Order On Enter (DOOE) key listener
	private KeyListener enterSendsOrderKeyListener = null;

	/**
	 * Switches the ticket to the given style and rebuilds labels, spinner styles, visibility and
	 * the Enter-key binding. When init is true, no custom ticket is loaded and the vertical repack
	 * is skipped. sizeButtonGrid must already be assigned because it is used without a null check.
	 */
	private void setViewStyle(ViewStyle style, boolean init) {
		// The previous Enter-sends-order listener is removed first so repeated style switches do
		// not stack listeners on mainStylePanel.
		if (enterSendsOrderKeyListener != null) {
			View.removeViewKeyListener(mainStylePanel, enterSendsOrderKeyListener);
			enterSendsOrderKeyListener = null;
		}

		// Reset the toolbar's custom components if any exist
		OEToolBar toolbar = getToolBar();
		if (toolbar != null) {
			toolbar.resetCustomComponents();
		}

		// This is captured before customTicket may be reloaded below, so resetStyleDefaults knows
		// whether the ticket being left was a custom one.
		boolean wasCustomTicket = customTicket != null;

		if (style == ViewStyle.CUSTOM && !init) {
			final String customTicketKey = getDefaults().getProperty(null, "oe.view.futures.customTicketKey");
			customTicket = OECustomTicketUtil.getCustomTicketFromKey(customTicketKey);
			if (customTicket == null) {
				// If the stored key names no custom ticket, the style falls back to STYLEA. That
				// fallback, not CUSTOM, is what gets saved to the preference below.
				style = DEFAULT_FUTURES_VIEW_STYLE;
			}
		}

		viewStyle = style;

		getDefaults().setProperty(null, "oe.view.futures.viewStyle", viewStyle.getPreferenceKey());

		// Show stuff by default
		buyRadio.setVisible(true);
		// Every style starts from everything visible; the style setup and adjustVisibleFields hide
		// fields afterwards.
		sellRadio.setVisible(true);
		buyToggle.setVisible(true);
		sellToggle.setVisible(true);
		displaySizeLabel.setVisible(true);
		displaySizeField.setVisible(true);
		stopPriceLabel.setVisible(true);
		stopPriceField.setVisible(true);
		sizeButtonGrid.clearCustomSettings();
		updateQtyButtons(getDefaults());

		// Labels are reset before the style-specific setup so that one style's label overrides do
		// not carry over into the next.
		resetStyleDefaults(wasCustomTicket);

		if (style == ViewStyle.STYLEA) {
			sizeLeavesFields.setColumns(7);
			limitPriceField.setColumns(7);
			displaySizeField.setColumns(7);
			stopPriceField.setColumns(7);
			sizeLeavesFields.setStyle(SpinnerSkin.Style.VERTICAL_BIG_BUTTONS);
			limitPriceField.setStyle(SpinnerSkin.Style.VERTICAL_BIG_BUTTONS);
			displaySizeField.setStyle(SpinnerSkin.Style.VERTICAL_BIG_BUTTONS);
			stopPriceField.setStyle(SpinnerSkin.Style.VERTICAL_BIG_BUTTONS);
			setStyleA();
		} else if (style == ViewStyle.STYLEB) {
			sizeLeavesFields.setColumns(7);
			limitPriceField.setColumns(7);
			displaySizeField.setColumns(7);
			stopPriceField.setColumns(7);
			sizeLeavesFields.setStyle(SpinnerSkin.Style.VERTICAL_BIG_BUTTONS);
			limitPriceField.setStyle(SpinnerSkin.Style.VERTICAL_BIG_BUTTONS);
			displaySizeField.setStyle(SpinnerSkin.Style.NORMAL);
			stopPriceField.setStyle(SpinnerSkin.Style.VERTICAL_BIG_BUTTONS);
			setStyleB();
		} else if (style == ViewStyle.STYLEC) {
			// Style C is the only style that narrows the size and display fields to 6 columns.
			sizeLeavesFields.setColumns(6);
			limitPriceField.setColumns(7);
			displaySizeField.setColumns(6);
			stopPriceField.setColumns(7);
			sizeLeavesFields.setStyle(SpinnerSkin.Style.NORMAL);
			limitPriceField.setStyle(SpinnerSkin.Style.NORMAL);
			displaySizeField.setStyle(SpinnerSkin.Style.NORMAL);
			stopPriceField.setStyle(SpinnerSkin.Style.NORMAL);
			setStyleC();
		} else if (style == ViewStyle.CUSTOM) {
			sizeLeavesFields.setColumns(7);
			limitPriceField.setColumns(7);
			buyLimitPriceField.setColumns(7);
			sellLimitPriceField.setColumns(7);
			displaySizeField.setColumns(7);
			stopPriceField.setColumns(7);
			sizeLeavesFields.setStyle(SpinnerSkin.Style.NORMAL);
			limitPriceField.setStyle(SpinnerSkin.Style.NORMAL);
			buyLimitPriceField.setStyle(SpinnerSkin.Style.NORMAL);
			sellLimitPriceField.setStyle(SpinnerSkin.Style.NORMAL);
			displaySizeField.setStyle(SpinnerSkin.Style.NORMAL);
			stopPriceField.setStyle(SpinnerSkin.Style.NORMAL);
			setStyleCustomTicket();

			// On a change-order custom ticket, all buy, sell and send controls are hidden.
			if (isChangeTicket) {
				buyButton.setVisible(false);
				sellButton.setVisible(false);
				buySellCustomPanel.setVisible(false);
				buyToggle.setVisible(false);
				sellToggle.setVisible(false);
				sendButton.setVisible(false);
			}
		}

		// custom Ticket fields setup
		if (orderMktValueFields != null) {
			// Only market fields that the current layout actually places are initialised. If the
			// layout uses none of them, an empty set is passed.
			HashSet<String> usedFieldKeys = new HashSet<String>();

			if (isLayoutFieldUsed("market.field.value.preferred.currency")) {
				usedFieldKeys.add("market.field.value.preferred.currency");
			}
			if (isLayoutFieldUsed("market.field.value.symbol.currency")) {
				usedFieldKeys.add("market.field.value.symbol.currency");
			}
			if (isLayoutFieldUsed("market.field.%adv")) {
				usedFieldKeys.add("market.field.%adv");
			}
			if (isLayoutFieldUsed("market.field.volume")) {
				usedFieldKeys.add("market.field.volume");
			}
			if (isLayoutFieldUsed("market.field.$1m-shares")) {
				usedFieldKeys.add("market.field.$1m-shares");
			}
			if (isLayoutFieldUsed("market.field.change%")) {
				usedFieldKeys.add("market.field.change%");
			}

			orderMktValueFields.initUsedFields(usedFieldKeys);
		}

		if (notionalValueField != null) {
			if (isLayoutFieldUsed("field.notionalValue")) {
				// This assumes customTicket is non-null whenever the layout contains the notional
				// field.
				notionalValueField.setNotionalValueSettings(customTicket.getNotionalValueSettings());
				notionalValueField.updateNotionalValueFromSize(true);
			} else {
				notionalValueField.setNotionalValueSettings(null);
			}
		}

		initTargetDetailsPanel();

		// Enter sends the order when the custom ticket has a single trade button
		if (isCustomTicket() && isDoOrderOnEnterSupported(customTicket)) {
			// Enter is bound only when exactly one trade button exists. A null return means no key
			// listener is attached.
			JButton tradeButton = getOneAndOnlyTradeButton(customTicket, getLayoutComponentMap());
			if (tradeButton != null) {
				enterSendsOrderKeyListener = new OEView.DoOrderOnEnterKeyListener(tradeButton);
				View.addViewKeyListener(mainStylePanel, enterSendsOrderKeyListener);
			}
		}

		adjustVisibleFields();
		adjustDisplaySizeState();

		createTargetField.setIsChangeOrder(isChangeTicket);
		adjTargetField.setIsChangeOrder(isChangeTicket);

		updateBrokerStrategySettingsPanel();
		initFont(getCurrentFont());
		updateBuySellButtonLabels(subscribedSymbolData);

		// During init the repack is skipped.
		if (!init) {
			packVertically();
		}
	}

	/**
	 * In Style A, the display quantity row appears only when the Iceberg box is both enabled and
	 * selected, and the stop price row only when the stop field is enabled. Every other style
	 * shows both.
	 */
	protected void adjustVisibleFields() {
		boolean displaySizeWasVisible = displaySizeLabel.isVisible();
		boolean stopPriceWasVisible = stopPriceLabel.isVisible();

		if (isStyleA()) {
			displaySizeLabel.setVisible(displaySizeCheckBox.isEnabled() && displaySizeCheckBox.isSelected());
			displaySizeField.setVisible(displaySizeCheckBox.isEnabled() && displaySizeCheckBox.isSelected());
			stopPriceLabel.setVisible(stopPriceField.isEnabled());
			stopPriceField.setVisible(stopPriceField.isEnabled());

			// With both row-3 fields hidden, the spacer collapses to 0x0 so no empty gap remains.
			// Otherwise it keeps a 5x5 gap.
			if (!displaySizeField.isVisible() && !stopPriceField.isVisible()) {
				row3SpacerLabel.setMinimumSize(new Dimension(0, 0));
				row3SpacerLabel.setPreferredSize(new Dimension(0, 0));
				row3SpacerLabel.invalidate();
			} else {
				row3SpacerLabel.setMinimumSize(new Dimension(5, 5));
				row3SpacerLabel.setPreferredSize(new Dimension(5, 5));
				row3SpacerLabel.invalidate();
			}
		}

		else if (viewStyle == ViewStyle.STYLEB) {
			displaySizeLabel.setVisible(true);
			displaySizeField.setVisible(true);
			stopPriceLabel.setVisible(true);
			stopPriceField.setVisible(true);
		} else {
			displaySizeLabel.setVisible(true);
			displaySizeField.setVisible(true);
			stopPriceLabel.setVisible(true);
			stopPriceField.setVisible(true);
		}

		// Only the labels are compared because each field's visibility is set together with its
		// label. Repacking happens only on an actual change.
		if (displaySizeWasVisible != displaySizeLabel.isVisible() || stopPriceWasVisible != stopPriceLabel.isVisible()) {
			packVertically();
		}
	}

	/** Adjusts the display size state as a non-user action. */
	public void adjustDisplaySizeState() {
		adjustDisplaySizeState(false);
	}

	/**
	 * This only affects Style A. The field is enabled whenever the box is selected, but it is
	 * shown only if the box is also enabled. Unlike adjustVisibleFields, this always repacks.
	 */
	public void adjustDisplaySizeState(boolean isUserAction) {
		if (isStyleA()) {
			displaySizeField.setEnabled(displaySizeCheckBox.isSelected());
			displaySizeLabel.setVisible(displaySizeCheckBox.isEnabled() && displaySizeCheckBox.isSelected());
			displaySizeField.setVisible(displaySizeCheckBox.isEnabled() && displaySizeCheckBox.isSelected());
			packVertically();
		}
	}

	/**
	 * This restores the baseline text for every label and button that a style may override. The
	 * foreground colours are restored only when the ticket being left was a custom ticket.
	 */
	private void resetStyleDefaults(boolean lastWasCustomTicket) {
		resetUrgencyStyleDefaults();

		sizeField.setTabOutOnMultiplierKeys(false);
		adjTargetField.setBorder(null);
		symbolLabel.setText(SYMBOL_LABEL);
		symbolDescLabel.setText("(symbol description)");
		sizeLabel.setText("Size");
		jlLeaves.setText("Leaves");
		jlLeaves2.setText("Leaves");
		limitPriceLabel.setText("Limit Price");
		stopPriceLabel.setText("Stop Price");
		buyLimitPriceLabel.setText("Buy Limit");
		sellLimitPriceLabel.setText("Sell Limit");
		orderTypeLabel.setText(ORDER_TYPE_LABEL);
		destinationLabel.setText("Destination");
		exDestLabel.setText(STRATEGY_LABEL);
		expireLabel.setText("Expire ");
		customText1Label.setText("Custom Text 1");
		customText2Label.setText("Custom Text 2");
		customText3Label.setText("Custom Text 3");
		subAccountLabel.setText(SUB_ACCOUNT);
		memoLabel.setText("Memo");
		comdtyRiskLabel.setText("Commodity Risk");
		lastPriceLabel.setText(" " + LAST_LABEL);
		bidPriceLabel.setText(" " + BID_LABEL);
		askPriceLabel.setText(" " + ASK_LABEL);
		displaySizeLabel.setText("Display Qty");
		displaySizeCheckBox.setText("Display");
		displaySizeCheckBox.setToolTipText("Enable/Disable Display Size");
		buyButton.setText(BUY_STRING);
		sellButton.setText(SELL_STRING);
		buyToggle.setText(OrderEntryStrings.BUY_BUTTON_STRING);
		sellToggle.setText(OrderEntryStrings.SELL_BUTTON_STRING);

		if (orderMktValueFields != null) {
			orderMktValueFields.resetLabels();
		}

		if (createTargetField != null) {
			createTargetField.getCreateTargetCheckBox("Create Target");
			// Create-target is switched off here, including on all four trade buttons.
			createTargetField.setSupported(false);
			buyButton.setCreateTargetMode(false);
			sellButton.setCreateTargetMode(false);
			buyToggle.setCreateTargetMode(false);
			sellToggle.setCreateTargetMode(false);
			specialHandlingInstructions.setAlwaysAllow(false);
		}

		if (metalsLookupButton != null) {
			metalsLookupButton.getMetalsLookupButton().setText("LME Lookup");
		}

		resetSidePlusPriceButtonText();

		// These colours are reset only after leaving a custom ticket; switching between built-in
		// styles leaves them as they are.
		if (lastWasCustomTicket) {
			final Color labelFg = LAFSettings.getLabelFgColor();
			symbolLabel.setForeground(labelFg);
			sizeLabel.setForeground(labelFg);
			jlLeaves.setForeground(labelFg);
			jlLeaves2.setForeground(labelFg);
			limitPriceLabel.setForeground(labelFg);
			buyLimitPriceLabel.setForeground(labelFg);
			sellLimitPriceLabel.setForeground(labelFg);
			orderTypeLabel.setForeground(labelFg);
			destinationLabel.setForeground(labelFg);
			exDestLabel.setForeground(labelFg);
			expireLabel.setForeground(labelFg);
			memoLabel.setForeground(labelFg);
			customText1Label.setForeground(labelFg);
			customText2Label.setForeground(labelFg);
			customText3Label.setForeground(labelFg);
			subAccountLabel.setForeground(labelFg);
			displaySizeLabel.setForeground(labelFg);
			stopPriceLabel.setForeground(labelFg);
			lastPriceLabel.setForeground(labelFg);
			bidPriceLabel.setForeground(labelFg);
			askPriceLabel.setForeground(labelFg);
			midPriceLabel.setForeground(labelFg);
			comdtyRiskLabel.setForeground(labelFg);
			symbolDescLabel.initColors();
			displaySizeCheckBox.setForeground(labelFg);
			buyRadio.setForeground(labelFg);
			sellRadio.setForeground(labelFg);
			jcbHeld.getCheckbox().setForeground(labelFg);
		}
	}

	/**
	 * This applies the wording overrides on top of the baseline set by resetStyleDefaults. A
	 * custom ticket keeps the baseline wording and only re-shows the symbol label.
	 */
	private void setStyleSpecificLabels() {
		if (isStyleA()) {
			symbolLabel.setVisible(false);
			// Styles A and B hide the symbol label and move its text into the description label.
			symbolDescLabel.setText(symbolLabel.getText());
			destinationLabel.setText("Route Type");
			// When exDestIsInstruction is set, the instruction label overrides the style's own
			// strategy wording.
			exDestLabel.setText(exDestIsInstruction ? INSTRUCTION_LABEL : "Algorithm");
			sizeLabel.setText("Quantity");
			jlLeaves.setText("Remaining Qty");
			jlLeaves2.setText("Remaining Qty");
			limitPriceLabel.setText("Price");
			displaySizeLabel.setText("Display Qty");
			displaySizeCheckBox.setText("Iceberg");
			displaySizeCheckBox.setToolTipText("Enable/Disable Display Quantity");
			stopPriceLabel.setText("Stop Price");
		} else if (viewStyle == ViewStyle.STYLEB) {
			symbolLabel.setVisible(false);
			symbolDescLabel.setText(symbolLabel.getText());
			destinationLabel.setText("Destination");
			exDestLabel.setText(exDestIsInstruction ? INSTRUCTION_LABEL : "Algorithm");
			sizeLabel.setText("Quantity");
			limitPriceLabel.setText("Price");
			displaySizeLabel.setText("Display Qty");
			displaySizeCheckBox.setText("Iceberg");
			displaySizeCheckBox.setToolTipText("Enable/Disable Display Quantity");
			stopPriceLabel.setText("Stop Price");
		} else if (viewStyle == ViewStyle.STYLEC) {
			symbolLabel.setVisible(true);
			destinationLabel.setText("Destination");
			exDestLabel.setText(exDestIsInstruction ? INSTRUCTION_LABEL : STRATEGY_LABEL);
			sizeLabel.setText("Size");
			limitPriceLabel.setText("Limit Price");
			displaySizeLabel.setText("Display    ");
			displaySizeCheckBox.setText("Display    ");
			displaySizeCheckBox.setToolTipText("Enable/Disable Display Size");
			stopPriceLabel.setText("Stop Price");
		} else if (viewStyle == ViewStyle.CUSTOM) {
			symbolLabel.setVisible(true);
		}

		// Runs after the label changes above, with the current order symbol data.
		updateSymbolDescription(getOrderSymbolData());
	}
}
