package com.rentazo.fa.view.oe.options;
import com.rentazo.fa.data.FeatureData;
import com.rentazo.fa.data.OptionTypeAD;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oc.OptionData;
import com.rentazo.fa.data.oe.OEDestinations;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OptionsStrings;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.algo.AlgoStrategyList;
import com.rentazo.fa.data.oe.algo.AlgoStrategyUtil;
import com.rentazo.fa.data.oe.ntarget.NTarget;
import com.rentazo.fa.view.HasExampleImportTemplate;
import com.rentazo.fa.view.SymbolTextFieldChangedListener;
import com.rentazo.fa.view.action.OKButtonNotifier;
import com.rentazo.fa.view.oc.OCDataStateModel;
import com.rentazo.fa.view.oe.NeoDestinationComboBox;
import com.rentazo.fa.view.oe.OEView;
import com.rentazo.fa.view.oe.OrderTypeComboBox;
import com.rentazo.fa.view.oe.SpecialHandlingInstructions;
import com.rentazo.fa.view.oe.algo.AlgoStrategyComboBox;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTargetTicketDefs;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicket;
import com.rentazo.fa.view.oe.futures.SpinnerSkin;
import com.rentazo.util.CustomDefaultsUtil;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;
import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.text.ParseException;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class OptionsTicket extends OEView
		implements SymbolTextFieldChangedListener, OKButtonNotifier, HasExampleImportTemplate {

	/**
	 * Each style carries the ticket style label returned by getOrderSourceTicketStyle.
	 */
	public enum Style {
		BUY_SELL_PLAIN_BUTTONS("Style A"),
		CALL_PUT_RADIO_BUTTONS("Style B"),
		BUY_SELL_PLAIN_BUTTONS_REVERSED("Style C"),
		CUSTOM("Custom");

		private final String orderSourceTicketStyle;

		Style(String orderSourceTicketStyle) {
			this.orderSourceTicketStyle = orderSourceTicketStyle;
		}

		public String getOrderSourceTicketStyle() {
			return orderSourceTicketStyle;
		}
	}

	private final SymbolDescField symbolDescLabel = new SymbolDescField();
	private final JRadioButton buyRadio = new JRadioButton(OptionsStrings.BUY_LABEL2, true);
	private final JRadioButton sellRadio = new JRadioButton(OptionsStrings.SELL_LABEL2);
	private final TradeTypeButton buyButton = new TradeTypeButton(OptionsStrings.BUY_LABEL);
	private final TradeTypeButton sellButton = new TradeTypeButton(OptionsStrings.SELL_LABEL);
	/**
	 * The text starts as the sell label; updateBuySellButton replaces it from the radio state.
	 */
	private final TradeTypeButton buySellButton = new TradeTypeButton(OptionsStrings.SELL_LABEL);
	protected TradeTypeToggleButton buyToggle = new TradeTypeToggleButton(OrderEntryStrings.BUY_BUTTON_STRING, 1,
			buyButton);
	protected TradeTypeToggleButton sellToggle = new TradeTypeToggleButton(OrderEntryStrings.SELL_BUTTON_STRING, 2,
			sellButton);
	private final JComboBox equityPosCombo;
	private final JComboBox positionCombo;
	private final NeoDestinationComboBox destinationCombo;
	private final AlgoStrategyComboBox exDestCombo;
	private final OrderTypeComboBox orderTypeCombo;
	private final JComboBox fillCombo;
	protected final SpinnerSkin.StyledSizeSpinner sizeField;
	protected final SpinnerSkin.StyledPriceSpinner limitPriceField;
	protected final SpinnerSkin.StyledPriceSpinner limitPriceFieldBuy;
	protected final SpinnerSkin.StyledPriceSpinner limitPriceFieldSell;
	protected final SpinnerSkin.StyledPriceSpinner stopPriceField;
	protected final SpinnerSkin.StyledSizeSpinner displaySizeField;
	protected SpecialHandlingInstructions specialHandlingInstructions;
	private JPanel confirmInnerPanel;
	private JLabel confirmLabel;
	private Font fConfirmFont;
	private SymbolData subscribedOptionSymbolData;
	private String initialAccount;
	private boolean isConfirmShowing;
	private Style style;
	private boolean isCustomTicket;
	private OECustomTicket customTicket;
	private boolean isNewOptionChain;
	private ComboBoxListener destinationListener;
	private OCDataStateModel ocDataModel;

	@Override
	public void commitSpinnerFields() {
		sizeField.commitEditNotEmpty();
		// A parse failure in the display size is ignored, so the remaining fields are still
		// committed.
		try { displaySizeField.commitEdit(); } catch (ParseException pe) { }
		limitPriceField.commitEditNotEmpty();
		if (this.isBuyLimitPriceFieldUsed())
			limitPriceFieldBuy.commitEditNotEmpty();
		if (this.isSellLimitPriceFieldUsed())
			limitPriceFieldSell.commitEditNotEmpty();
		stopPriceField.commitEditNotEmpty();
	}

	/**
	 * A custom ticket never shows the inner panel and toggles only the label. Other styles keep
	 * the label visible and toggle the panel instead. The flag must be set before
	 * updateConfirmLabel, which checks it.
	 */
	private void setConfirmVisible(boolean visible) {
		isConfirmShowing = visible;
		if (isCustomTicket) {
			confirmInnerPanel.setVisible(false);
			confirmLabel.setVisible(visible);
		} else {
			confirmInnerPanel.setVisible(visible);
			confirmLabel.setVisible(true);
		}
		if (visible)
			updateConfirmLabel();
	}

	private boolean isConfirmVisible() {
		return isConfirmShowing;
	}

	/**
	 * The symbol description is always refreshed; the confirm text is rebuilt only while the
	 * confirm area is showing.
	 */
	private void updateConfirmLabel() {
		String symbolDesc = getSymbolDescription();
		if (Util.isEmpty(symbolDesc)) {
			symbolDescLabel.setText("(symbol description)");
		} else {
			symbolDescLabel.setText(symbolDesc);
		}
		if (isConfirmVisible()) {
			confirmLabel.setFont(fConfirmFont);
			boolean knowBuySell = false;
			boolean isBuy = false;
			// With no known side, the text shows both labels, e.g. "<buy>/<sell>".
			String buySell = buyButton.getText() + "/" + sellButton.getText();
			if (style == Style.CALL_PUT_RADIO_BUTTONS) {
				buySell = buySellButton.getText();
				knowBuySell = true;
				isBuy = buyRadio.isSelected();
			} else if (style == Style.CUSTOM) {
				// For a custom layout the side is known only when it has a single-side control
				// (button, radio or toggle) and no separate buy and sell buttons.
				knowBuySell = (customTicket.containsFieldKey("button.buy.sell")
						|| customTicket.containsFieldKey("radio.buy.sell")
						|| customTicket.containsFieldKey("toggle.button.buy")
						|| customTicket.containsFieldKey("toggle.button.sell"))
						&& !customTicket.containsFieldKey("button.buy")
						&& !customTicket.containsFieldKey("button.sell");
		    	if (knowBuySell) {
					buySell = buySellButton.getText();
					isBuy = buyRadio.isSelected();
		    	}
			}
			String quantity = sizeField.getCurrentEditValue();
			String exchDesc = getExchangeDescription(true);
			String orderType = "???";
			Object obj = orderTypeCombo.getSelectedItem();
			if (obj != null) {
				orderType = obj.toString();
			}
			String limitPrice = "";
			if (!isMarketPrice()) {
				if (isLimitPriceFieldUsed()) {
					limitPrice = limitPriceField.getCurrentEditValue() + "  ";
				} else if (isBuyLimitPriceFieldUsed() && isSellLimitPriceFieldUsed()) {
					if (knowBuySell) {
    					if (isBuy) {
                			limitPrice = limitPriceFieldBuy.getCurrentEditValue() + "  ";
    					} else {
                			limitPrice = limitPriceFieldSell.getCurrentEditValue() + "  ";
    					}
					} else {
                		// When the side is unknown, both prices are listed, e.g. "<buy label> 1.25
                		// <sell label> 1.30  ".
                		limitPrice = buyButton.getText() + " " +
								limitPriceFieldBuy.getCurrentEditValue() + "  " +
								sellButton.getText() + " " +
								limitPriceFieldSell.getCurrentEditValue() + "  ";
					}
				}
			}
			String account = "???";
			OEMessageAccount accountMessage = getAccountInfo();
			if (accountMessage != null) {
				try {
					account = accountMessage.getDisplayName();
				} catch (Exception ex) {
					StringOut.printException(ex);
				}
			}
			String optionTypeString = null;
			OptionData optionData = getCurrentOptionData();
			if (optionData != null) {
				optionTypeString = OptionTypeAD.findOptionTypeString(optionData.getOptionType());
				if (Util.isNotEmpty(optionTypeString))
					optionTypeString = "(" + optionTypeString + ") ";
			}
			if (optionTypeString == null)
				optionTypeString = "";
			// The custom ticket text leaves out the account.
			if (!isCustomTicket) {
				String confirmText = buySell + "  " +
									quantity + "  " +
									exchDesc + "  " +
									"@ " + orderType + "  " +
									limitPrice + "  " +
									account;
				confirmLabel.setText(confirmText);
			} else {
				String confirmText = buySell + "  " +
									quantity + "  " +
									exchDesc + "  " +
									"@ " + orderType + "  " +
									limitPrice;
				confirmLabel.setText(confirmText);
			}
			// Invalidating the label and revalidating its parent lets the layout resize to the new
			// text.
			confirmLabel.invalidate();
			Container parent = confirmLabel.getParent();
			if (parent != null) {
				parent.validate();
				parent.repaint();
			}
		}
	}

	private void updateBuySellButton() {
		updateBuySellButton(false);
	}

	/**
	 * Only the sell radio decides the side; any other state is treated as buy. The colors are set
	 * before the dependent states and confirm label are refreshed.
	 */
	private void updateBuySellButton(boolean isUserAction) {
		Color color = null;
		if (sellRadio.isSelected()) {
			buySellButton.setText(OptionsStrings.SELL_LABEL);
			setSellButtonColor(buySellButton);
			color = getSellColor();
			sellToggle.setSelected(true);
		} else {
			buySellButton.setText(OptionsStrings.BUY_LABEL);
			setBuyButtonColor(buySellButton);
			color = getBuyColor();
			buyToggle.setSelected(true);
		}
		limitPriceFieldBuy.setButtonColor(getBuyColor());
		limitPriceFieldSell.setButtonColor(getSellColor());

		// Without any side control in the layout the spinners keep the default color
		if (! this.isLayoutFieldUsed("button.buy.sell") &&
		    ! this.isLayoutFieldUsed("field.side.position.combo") &&
		    ! this.isLayoutFieldUsed("toggle.button.buy") &&
		    ! this.isLayoutFieldUsed("toggle.button.sell")) {
			color = SpinnerSkin.getDefaultButtonColor();
			sizeField.setButtonColor(color);
			displaySizeField.setButtonColor(color);
			limitPriceField.setButtonColor(color);
			stopPriceField.setButtonColor(color);
		} else {
			sizeField.setButtonColor(color);
			displaySizeField.setButtonColor(color);
			limitPriceField.setButtonColor(color);
			stopPriceField.setButtonColor(color);
		}
		if (currentAlgoStrategyView != null)
			currentAlgoStrategyView.setBigButtonSpinnerColor(color);
		updateQuickTradeButtonsState();
		updateBuySellLimitsState();
		updateConfirmLabel();
		updateSendButtonState();
		selectedTradeTypeChanged();
	
		// The price is reset only for side changes made by the user. The alert is shown only when
		// a symbol is loaded, but setDefaultPrice runs even when the symbol data is null.
		if (isUserAction && isResetLimitPriceOnSideChange()) {
			if (getOrderSymbolData() != null) {
				if (isLimitPriceFieldUsed()) {
					limitPriceField.showPriceSetToDefaultAlert();
				} else if (isBuyLimitPriceFieldUsed()) {
						limitPriceFieldBuy.showPriceSetToDefaultAlert();
				} else if (isSellLimitPriceFieldUsed()) {
						limitPriceFieldSell.showPriceSetToDefaultAlert();
				}
			}
			setDefaultPrice(getOrderSymbolData());
		}
		
	}

	/**
	 * Each side's limit spinner is enabled only when that side's button and the limit price field
	 * are both enabled.
	 */
	private void updateBuySellLimitsState() {
		limitPriceFieldBuy.setEnabled(buyButton.isEnabled() && limitPriceField.isLimitPriceFieldEnabled());
		limitPriceFieldSell.setEnabled(sellButton.isEnabled() && limitPriceField.isLimitPriceFieldEnabled());
	}

	/**
	 * initialAccount changes only for a non-empty account, but setAccount receives the value even
	 * when it is null or empty.
	 */
	protected void setNewAccountName(NTarget cycledTarget) {
			String account = getCycledTargetOrDefaultAccount(cycledTarget);
			if (account != null && account.length() > 0)
				initialAccount = account;
		if (isCurrentView())
			setAccount(account);
	}

	/**
	 * Urgency needs the layout field, an existing combo and target urgency allowed.
	 */
	boolean isUrgencySupported() {
		return isLayoutFieldUsed("field.p72.dr.urgency") && urgencyComboBox != null && OECustomTargetTicketDefs.isAllowTargetUrgency();
	}

	private void handleUrgencySelectedAction() {
		if (isUrgencySupported()) {
			OEFieldDestination dest = getSelectedDestination();
			updateOrderTypeList(dest, false, true);
			updateSpecialHandlingInstructions(dest, false);
		}
	}

	/**
	 * Resetting the urgency items reapplies the order types and special handling for the
	 * destination; without urgency, only the configured notes are reloaded.
	 */
	private void reInitUrgencyAndSpecialHandling() {
		if (isUrgencySupported()) {
			urgencyComboBox.resetItems();
			handleUrgencySelectedAction();
		} else if (specialHandlingInstructions != null) {
			specialHandlingInstructions.loadConfiguredNotes();
		}
	}

	/**
	 * Clearing first leaves the field empty when no symbol or default applies. The instruction
	 * list is updated before the text is set.
	 */
	private void initSpecialHandlingDefaults() {
		specialHandlingInstructions.clear();
		SymbolData sd = getOrderSymbolData();
		if (sd != null) {
			if (isLayoutFieldUsed("field.special.instructions")) {
				String specialHandling = SpecialHandlingInstructions.getDefaultSpecialHandling(
														getSelectedUrgency(), sd, getDefaults(), getOEDefaultSet(sd));
				if (Util.isNotEmpty(specialHandling)) {
					updateSpecialHandlingInstructions(getSelectedDestination(), false);
					specialHandlingInstructions.setInstructions(specialHandling);
				}
			}
		}
	}

	/**
	 * The chain model's saved value takes precedence. Otherwise, either "uncover" label maps to
	 * the full uncover label, and anything else, including null, selects covered.
	 */
	protected void setNewDefaultEquityPosition() {
		SymbolData sd = getStrikeSymbolData();
		String key = getOEDefaultsKey(sd);
		String eqPos = CustomDefaultsUtil.getStringProperty(sd, getDefaults(), key, "oe.default.option.position.equity");

		Object equityPosVerbose = null;
		if (ocDataModel != null)
			equityPosVerbose = ocDataModel.getPropertyValue("OTicketEquityPos");

		if (equityPosVerbose != null) {
			equityPosCombo.setSelectedItem(equityPosVerbose);
		} else if (OptionsStrings.UNCOVER_FULL_LABEL.equalsIgnoreCase(eqPos) || OptionsStrings.UNCOVER_LABEL.equalsIgnoreCase(eqPos)) {
			equityPosCombo.setSelectedItem(OptionsStrings.UNCOVER_FULL_LABEL);
		} else {
			equityPosCombo.setSelectedItem(OptionsStrings.COVER_FULL_LABEL);
		}
	}

	/**
	 * The chain model's saved position takes precedence over the configured default.
	 */
	protected void setNewDefaultOptionPosition() {
		SymbolData sd = getStrikeSymbolData();
		String key = getOEDefaultsKey(sd);
		String defPos = CustomDefaultsUtil.getStringProperty(sd, getDefaults(), key, "oe.default.option.position");

		Object equityPosVerbose = null;
		if (ocDataModel != null)
			equityPosVerbose = ocDataModel.getPropertyValue("OTicketPosition");

		if (equityPosVerbose != null) {
			positionCombo.setSelectedItem(equityPosVerbose);
		} else {
			positionCombo.setSelectedItem(defPos);
		}
	}

	/**
	 * The chain model's saved fill takes precedence over the configured default.
	 */
	protected void setNewDefaultRestriction() {
		SymbolData sd = getStrikeSymbolData();
		String key = getOEDefaultsKey(sd);
		String defRestriction = CustomDefaultsUtil.getStringProperty(sd, getDefaults(), key, "oe.default.part");
		Object fillVerbose = null;
		if (ocDataModel != null)
			fillVerbose = ocDataModel.getPropertyValue("OTicketFill");

		if (fillVerbose != null) {
			fillCombo.setSelectedItem(fillVerbose);
		} else {
			fillCombo.setSelectedItem(defRestriction);
		}
	}

	/**
	 * The listener is detached while the list is rebuilt, so programmatic selection changes do not
	 * trigger destination handling, and it is attached again at the end. A string result other
	 * than NONE is treated as a custom destination.
	 */
	private void reloadDestinations(boolean useDefault) {
		destinationCombo.removeActionListener(destinationListener);
		OEFieldDestination destField = null;
		Object dest = updateDestList();
		if (dest instanceof String) {
			String name = (String) dest;
			if (!OrderEntryStrings.NONE_STRING.equalsIgnoreCase(name)) {
				initCustomDest(name);
			}
		}
		if (dest instanceof OEFieldDestination) {
			destField = (OEFieldDestination) dest;
		} else if (isCustomDest)
			destField = customDestParent;
		updateDependentFields(destField, useDefault, useDefault);
		destinationCombo.addActionListener(destinationListener);
	}

	/**
	 * Returns null when the combo has no items for the subscribed symbol. With both cycle
	 * preferences on (each defaults to true), defaults are applied only for a new option chain.
	 * Otherwise the previous selection is kept, unless the ticket was launched by click trading.
	 * When defaults apply, the chain model's value wins; next comes the configured abbreviation,
	 * resolved to a destination if one is found and otherwise used as a raw string; failing all
	 * these, NONE is selected.
	 */
	private Object updateDestList() {
		Object beginValue = destinationCombo.getSelectedItem();
		destinationCombo.removeAllItems();
		destinationCombo.setSymbol(subscribedOptionSymbolData);
		Object returnDest = null;
		if (destinationCombo.getItemCount() > 0) {
			boolean cycleDefaults = getDefaults().getBooleanProperty(null, "preference.defaults.cycle", true);
			boolean noCycleOptionDefaults = getDefaults().getBooleanProperty(null, "preference.general.defaults.optionNoCycle", true);
			if (cycleDefaults && noCycleOptionDefaults) {
				// only cycle defaults for a new option chain
				cycleDefaults = isNewOptionChain;
			}
			if (!cycleDefaults && !launchedByClickTrading()) {
				if (beginValue != null) {
					destinationCombo.setSelectedItem(beginValue);
				}
			} else {
				Object defaultItem = OrderEntryStrings.NONE_STRING;
				SymbolData sd = getStrikeSymbolData();
				String key = getOEDefaultsKey(sd);
				String defaultDestinationAbbreviation = CustomDefaultsUtil.getStringProperty(sd, getDefaults(), key, "oe.default.destination");
				Object destinationVerbose = null;
				if (ocDataModel != null)
					destinationVerbose = ocDataModel.getPropertyValue("OTicketDest");

				if (destinationVerbose != null) {
					destinationCombo.setSelectedItem(destinationVerbose);
				} else {
					if (null != defaultDestinationAbbreviation
							&& null != OEServerConnection.getDestinations()) {
						OEFieldDestination tmpDestField = OEServerConnection.getDestinations()
								.findDestination(defaultDestinationAbbreviation);
						if (null != tmpDestField) {
							defaultItem = tmpDestField;
						} else {
							defaultItem = defaultDestinationAbbreviation;
						}
					}
					destinationCombo.setSelectedItem(defaultItem);
				}
			}
			// read back what the combo actually selected
			returnDest = destinationCombo.getSelectedItem();
		}
		return returnDest;
	}

	/**
	 * The order matters: display size reads the order type selected by updateOrderTypeList, so
	 * that call must run first.
	 */
	private void updateDependentFields(OEFieldDestination dest, boolean useDefault, boolean resetExDestDefaults) {
		if (dest != null && FeatureData.useClearingBroker()) {
			getToolBar().updateClearingBrokers(getAccountInfo(),
					defaultBrokerRequiredByDestination(dest.getDisplayString()), true);
		}
		updateExDestList(dest, resetExDestDefaults);
		updateExpireList(dest, useDefault);
		updateOrderTypeList(dest, useDefault);
		updateSpecialHandlingInstructions(dest, false);
		checkUpdateStrategyOrderTypes(dest);
		updateDisplaySize(dest, getSelectedOrderType(), useDefault);
		updateCommodityRiskState(dest, useDefault);
		populateSubAccountCombo();
	}

	/**
	 * Refreshes the strategy list while passing on the current selection.
	 */
	@Override
	protected void triggerUpdateAlgoStrategyList() {
		OEFieldDestination destination = getSelectedDestination();
		updateExDestList(destination, false);
	}

	/**
	 * When useDefault is true, the previous strategy is discarded so the default selection takes
	 * over. If it is false, the current strategy name is passed on. Selection falls back from the
	 * default, to the first item, to none (-1). If no destinations are loaded, the combo is left
	 * empty.
	 */
	private void updateExDestList(OEFieldDestination destination, boolean useDefault) {
		String lastExDest = exDestCombo.getSelectedStrategyName();
		if (useDefault)
			lastExDest = null;
		exDestCombo.removeAllItems();
		if (isCustomDest) {
			// A custom destination gets a list built from its name, with its strategy added if it
			// is missing.
			AlgoStrategyList list = new AlgoStrategyList(customDestName, getStrikeSymbolData());
			list.addAlgoStrategyIfMissing(customDestStrategy);
			exDestCombo.setAlgoStrategyList(list);
		} else if (destination != null) {
			OEDestinations destinations = OEServerConnection.getDestinations();
			if (destinations != null) {
				AlgoStrategyList list = AlgoStrategyUtil.getStrategyList(
						destination.getDestination(), getStrikeSymbolData(), true, false, true);
				exDestCombo.setAlgoStrategyList(list);
				String defaultSelection = getDefaultExDestSelection(destination.getDisplayString(), list, lastExDest);
				if (defaultSelection != null) {
					exDestCombo.setSelectedItem(defaultSelection);
				} else if (exDestCombo.getItemCount() > 0) {
					exDestCombo.setSelectedInitialIndex(0);
				} else {
					exDestCombo.setSelectedIndex(-1);
				}
			}
		}
		updateBrokerStrategySettingsPanel();
	}
}
