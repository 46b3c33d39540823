package com.rentazo.fa.view.oe.options;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.SymbolDataUtil;
import com.rentazo.fa.data.oc.OptionChain;
import com.rentazo.fa.data.oc.OptionData;
import com.rentazo.fa.data.oc.OptionDataFilter;
import com.rentazo.fa.data.oc.OptionExerciseTypeBitSet;
import com.rentazo.fa.data.oc.OptionRootData;
import com.rentazo.fa.data.oc.OptionTypeBitSet;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEFieldOrderType;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OptionsStrings;
import com.rentazo.fa.data.oe.ntarget.NTarget;
import com.rentazo.fa.data.oe.settings.OrderDefaultSet;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.plugin.AutoPluginActionEvent;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.view.HasExampleImportTemplate;
import com.rentazo.fa.view.OESymbolTextField;
import com.rentazo.fa.view.SymbolTextFieldChangedListener;
import com.rentazo.fa.view.action.HeldCheckBox;
import com.rentazo.fa.view.action.OKButtonNotifier;
import com.rentazo.fa.view.common.ui.NJComboBox;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.future.spreads.FutureContract;
import com.rentazo.fa.view.oc.OCDataStateModel;
import com.rentazo.fa.view.oe.OEView;
import com.rentazo.fa.view.oe.OrderMktValueFields;
import com.rentazo.fa.view.oe.OrderTypeComboBox;
import com.rentazo.fa.view.oe.algo.AlgoStrategyComboBox;
import com.rentazo.fa.view.oe.futures.SpinnerSkin;
import com.rentazo.util.OEUtil;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.BitSet;
import java.util.GregorianCalendar;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OptionsTicket extends OEView 
		implements SymbolTextFieldChangedListener, OKButtonNotifier, HasExampleImportTemplate {

	private static final Logger log = LoggerFactory.getLogger(OptionsTicket.class);

	private final OESymbolTextField symbolField = new OESymbolTextField();
	private final SymbolDescField symbolDescLabel = new SymbolDescField();
	private final CallPutToggleButton callPutButton = new CallPutToggleButton();
	private final JRadioButton callRadio = new JRadioButton(OptionsStrings.CALL_LABEL, true);
	private final JRadioButton putRadio = new JRadioButton(OptionsStrings.PUT_LABEL);
	private final JRadioButton buyRadio = new JRadioButton(OptionsStrings.BUY_LABEL2, true);
	private final JRadioButton sellRadio = new JRadioButton(OptionsStrings.SELL_LABEL2);
	private final TradeTypeButton buySellButton = new TradeTypeButton(OptionsStrings.SELL_LABEL);
	private final DefaultComboBoxModel expMonthModel;
	private final JComboBox expMonthCombo;
	private final DefaultComboBoxModel strikePriceModel;
	private final NJComboBox strikePriceCombo;
	private final OptionTypeIndicator optionTypeIndicator;
	
	private final AlgoStrategyComboBox exDestCombo;
	private final OrderTypeComboBox orderTypeCombo;
	protected final SpinnerSkin.StyledSizeSpinner sizeField;
	protected final JCheckBox displaySizeCheckBox;
	protected final SpinnerSkin.StyledSizeSpinner displaySizeField;
	private HeldCheckBox jcbHeld;
	private final OrderMktValueFields orderMktValueFields;

	private SymbologyInfo optionSymbologyInfo;// The parsed symbol
	private NTarget currentSelectedTarget;

	private boolean displayAsRoots;
	private boolean isCall;
	private boolean canExecuteActionListeners;
	private boolean isNewOptionChain;
	private OCDataStateModel ocDataModel;
	private OEMessage resendOrderMessage;
	/**
	 * When firing actions to data model, don't do anything in
	 * ActionListeners.
	 */
	private void handleUpdateDataState(OCDataStateModel.OCDataStateEvent dataState) {
		// The previous flag is saved and restored in the finally block, not forced back to true,
		// so a nested call leaves suppression on for its caller. Exceptions are caught and printed
		// so cycling and listeners are always restored.
		boolean prev = canExecuteActionListeners();
		setCanExecuteActionListeners(false);
		setCanCycle(false);
		try {
			StringOut.println("OptionsTicket.handleUpdateDataState");
			
			boolean prevSectionUpdated = false;

			OptionChain optionChain = dataState.getOptionChain();

			// clear to start
			if (dataState.isUnderlierChanged() || 
							dataState.isOptionChainChanged() || 
							dataState.isSelectedFutureChanged()) {
				// The expiration and strike lists belong to one chain and underlier, so they are
				// emptied before being rebuilt for the new one.
				expMonthModel.removeAllElements();
				strikePriceModel.removeAllElements();
				setAllSideButtonsEnabled(false);
			}

			if (dataState.hasFuturesContracts()) {
				if (dataState.isSelectedFutureChanged() || 
								dataState.isUnderlierChanged()) {
					// also do this on underlier changed
					prevSectionUpdated = true;
					FutureContract futureContract = dataState.getSelectedFutureContract();
					if (futureContract != null) {
						optionChain = futureContract.getOptionChain();
					}
					
					SymbolData sd = (futureContract != null) ? futureContract.getSymbolData() : null;
					
					if (sd != null) {
						setSymbolTextProgrammatically(sd);
						switchSymbol(getUnderlierSymbolData(), sd.getSubscribedSymbolString());
					}
					else {
						symbolDescLabel.setText(" ");
						switchSymbol(getUnderlierSymbolData(), null);
					}

					// The buy/sell side is restored from the model property only when it holds a
					// Boolean. Any other value leaves the radios unchanged.
					Object isBuy = (ocDataModel != null) ? ocDataModel.getPropertyValue("OTicketIsBuy") : null;
					if (isBuy instanceof Boolean) {
						boolean buy = ((Boolean) isBuy).booleanValue();
						buyRadio.setSelected(buy);
						sellRadio.setSelected(!buy);
					}
					symbolField.selectAll();
					setTitle();
				}
			}
			else if (dataState.isUnderlierChanged()) {
				prevSectionUpdated = true;
				SymbolData sd = dataState.getUnderlierSymbolData();

				if (sd != null) {
					setSymbolTextProgrammatically(sd);
					switchSymbol(getUnderlierSymbolData(), sd.getSubscribedSymbolString());
				}
				else {
					symbolDescLabel.setText(" ");
					switchSymbol(getUnderlierSymbolData(), null);
				}

				Object isBuy = (ocDataModel != null) ? ocDataModel.getPropertyValue("OTicketIsBuy") : null;
				if (isBuy instanceof Boolean) {
					boolean buy = ((Boolean) isBuy).booleanValue();
					buyRadio.setSelected(buy);
					sellRadio.setSelected(!buy);
				}

				setPriceIncrementsPriceBase();

				// try deferred defaults first
				if (deferredDefaults != null) {
					setSpinnerAdjustValues(deferredDefaults);
				}
				else {
					setSpinnerAdjustValues();
				}
				symbolField.selectAll();
				setTitle();
			}

			if (dataState.isOptionChainChanged() || 
							dataState.isSelectedFutureChanged()) {
				prevSectionUpdated = true;
				isNewOptionChain = true;
				if (optionChain != null) {
					updateSideButtonsWithTarget(currentSelectedTarget);

					OptionTypeBitSet optionTypeBitSet = OptionTypeBitSet.getDefaultTypes();
					OptionExerciseTypeBitSet exerciseTypeBitSet = OptionExerciseTypeBitSet.getDefaultTypes();

					if (displayAsRoots) {
						OptionRootData[] rootArray = optionChain.getOptionRoots(optionTypeBitSet, exerciseTypeBitSet);
						// The prototype value fixes the combo width. Root mode lists longer
						// root-plus-date text than date mode.
						expMonthCombo.setPrototypeDisplayValue("DNBNK23 25MAY09 ");

						for (int i = 0; i < rootArray.length; i++) {
							OptionRootData optionRoot = rootArray[i];
							expMonthModel.addElement(new ExpireMonthComboBoxItem(optionRoot.getRootExpire(), optionRoot));
						}
					}
					else {
						expMonthCombo.setPrototypeDisplayValue("25MAY09 ");
						GregorianCalendar[] calendarArray = optionChain.getOptionDates(optionTypeBitSet, exerciseTypeBitSet);
						for (int i = 0; i < calendarArray.length; i++)
							expMonthModel.addElement(new ExpireMonthComboBoxItem(calendarArray[i]));
					}
				}
				else if (dataState.getOptionChainErrorCode() != 0) {
					// alert users to problems with options
					notifyPlugins(this, new AutoPluginActionEvent(this, 1, null));
					notifyPlugins(this, new AutoPluginActionEvent(this, 11, null));
				}
				expMonthCombo.setSelectedIndex(-1);
				strikePriceCombo.setSelectedIndex(-1);
			}

			// if underlier is updated then even if the selected expiration
			// doesn't change we need to update the strike list.
			if (prevSectionUpdated || dataState.isSelectedExpirationChanged()) {
				prevSectionUpdated = true;
				expMonthCombo.setSelectedIndex(-1);
				GregorianCalendar expiration = dataState.getSelectedExpiration();
				if (expiration != null) {
					OptionRootData optionRoot = (displayAsRoots) ? dataState.getSelectedRootData() : null;
					// In root display mode with a selected option but no
					// selected root, build the root from the selected option.
					if (displayAsRoots && optionRoot == null && dataState.getSelectedOptionData() != null) {
						optionRoot = new OptionRootData(dataState.getSelectedOptionData());
					}

					ExpireMonthComboBoxItem item = new ExpireMonthComboBoxItem(expiration, optionRoot);
					// A non-editable JComboBox selects only an item already in the model, matched
					// by equals. The index stays -1 when the expiration is not listed, so a
					// temporary item flagged true is appended and selected instead.
					expMonthCombo.setSelectedItem(item);
					// if index was -1, need to add in temporary item
					if (expMonthCombo.getSelectedIndex() == -1) {
						log.debug("Expiration date not found - adding temporary Expiration item.");
						ExpireMonthComboBoxItem missingItem = new ExpireMonthComboBoxItem(expiration, true, optionRoot);
						expMonthModel.addElement(missingItem);
						expMonthCombo.setSelectedItem(missingItem);
					}
				}
			}

			// Reload the strike list if an earlier section changed or call/put changed
 			if (prevSectionUpdated || dataState.isCallPutChanged())
			{
				prevSectionUpdated = true;
				strikePriceCombo.removeAllItems();
				GregorianCalendar expiration = dataState.getSelectedExpiration();
				OptionRootData rootData = (displayAsRoots) ? dataState.getSelectedRootData() : null;
				// This local shadows the isCall field. The field is updated only from the selected
				// option above and through setIsCall below.
				boolean isCall = dataState.isCallList();
				loadStrikeListForExpirationDate(optionChain, expiration, rootData, isCall);
			}

            /*
			 * handle option symbol subscriptions, etc -- only do this once --
			 * if option chain changed then this will get new option even if
			 * option with same symbol (new root at least)
			 */
			boolean optionSymbolSwitched = false;
			if (prevSectionUpdated || dataState.isSelectedOptionChanged()) {
				prevSectionUpdated = true;
				strikePriceCombo.setSelectedIndex(-1);
				OptionData optionData = dataState.getSelectedOptionData();

				// Only update strike field if selected option exists
				if (optionData != null) {
					StrikePriceComboBoxItem.StrikeDisplayStyle displayStyle = OptionsTicket.this.getStrikeComboDisplayStyle();
					StrikePriceComboBoxItem item = new StrikePriceComboBoxItem(optionData, displayStyle, false);
					strikePriceCombo.setSelectedItem(item);
					// if index was -1, need to add in temporary item
					if (strikePriceCombo.getSelectedIndex() == -1) {
						log.debug("Strike index not found - adding temporary strike item.");
						StrikePriceComboBoxItem missingItem = new StrikePriceComboBoxItem(optionData, displayStyle, true);
						missingItem.setDisplayStyle(OptionsTicket.this.getStrikeComboDisplayStyle());
						strikePriceModel.addElement(missingItem);
						strikePriceCombo.setSelectedItem(missingItem);
					}

					// make sure that symbol displays right call/put
					this.isCall = optionData.isCall();

					// The toggle's selected state means put, so it is the inverse of isCall.
					callPutButton.setSelected(!this.isCall);

					if (this.isCall) {
						callRadio.setSelected(true);
					}
					else {
						putRadio.setSelected(true);
					}
				}
				// This runs even when optionData is null, so the indicator is cleared along with
				// the market value fields.
				optionTypeIndicator.setOptionData(optionData);

				orderMktValueFields.clear();
				optionSymbolSwitched = true;
				switchOptionSymbol(optionData);
			}

			String currentSymbolText = symbolField.getText();
			String underlierDisplayStr = null;
			SymbolData sd = null;

			// futures
			if (dataState.isFutureUnderlier()) {
				FutureContract futureContract = dataState.getSelectedFutureContract();
				if (futureContract != null) {
					sd = futureContract.getSymbolData();
				}
				else {
					sd = dataState.getUnderlierSymbolData();
				}
			}
			else {
				sd = dataState.getUnderlierSymbolData();
			}

			// both
			if (sd != null) {
				underlierDisplayStr = sd.getDisplaySymbolString();
			}

			// Nulls become empty strings so the symbol text is rewritten only when the displayed
			// underlier actually differs. sd may still be null here.
			if (currentSymbolText == null) {
				currentSymbolText = "";
			}
			if (underlierDisplayStr == null) {
				underlierDisplayStr = "";
			}

			if (!Util.isEqual(currentSymbolText, underlierDisplayStr)) {
				setSymbolTextProgrammatically(sd);
			}

			boolean isCall = dataState.isCallList();
			setIsCall(isCall);
			// Resend messages and deferred defaults wait until a pass where the option did not
			// switch and an option is selected. deferredDefaults is cleared only once applied, so
			// it is retried on later events until an option exists.
			if (!optionSymbolSwitched && resendOrderMessage != null) {
				OptionData optionData = dataState.getSelectedOptionData();
				if (optionData != null) {
					handleLoadResendOrderMessage();
				}
			}
			if (!optionSymbolSwitched && deferredDefaults != null) {
				OptionData optionData = dataState.getSelectedOptionData();
				if (optionData != null) {
					setDefaultsDeferredOption(deferredDefaults);
					deferredDefaults = null;
				}

			}
			updateTitle();
			updateConfirmLabel();
		}
		catch (Exception e) {
			StringOut.printException(e);
		}
		finally {
			setCanCycle(true);
			setCanExecuteActionListeners(prev);
		}
	}
	/**
	 * opChain is dereferenced whenever expirationDate is non-null. When the date is absent or not
	 * found in the chain, the list is left empty.
	 */
	private void loadStrikeListForExpirationDate(OptionChain opChain, GregorianCalendar expirationDate, OptionRootData rootData, boolean isCall) {

		boolean prev = canExecuteActionListeners();
		setCanExecuteActionListeners(false);
		try {
			strikePriceModel.removeAllElements();
			int expirationIndex = -1;
			if (expirationDate != null) {
				expirationIndex = opChain.findOptionChainIndex(expirationDate);
				if (expirationIndex >= 0) {

					OptionData[] opDataList = null;
					OptionTypeBitSet optionTypeBitSet = OptionTypeBitSet.getDefaultTypes();
					OptionExerciseTypeBitSet exerciseTypeBitSet = OptionExerciseTypeBitSet.getDefaultTypes();
					int exchangeFilter = opChain.getFilterOptionExchange();

					// A selected root narrows the option types, exercise types and exchange to
					// those of that root instead of the chain defaults.
					if (rootData != null) {
						optionTypeBitSet = OptionRootData.getOptionTypeBitSet(rootData);
						exerciseTypeBitSet = OptionRootData.getExerciseTypeBitSet(rootData);
						exchangeFilter = rootData.getRootExchange();
					}

					// A single set bit limits the filter to the one expiration found above.
					BitSet datesMask = new BitSet();
					datesMask.set(expirationIndex); // only get this one index
					OptionDataFilter filter = new OptionDataFilter(datesMask,
									Integer.valueOf(Integer.MAX_VALUE), Integer.valueOf(1), optionTypeBitSet, exerciseTypeBitSet,
									exchangeFilter, opChain.getUserSelectedConflictData(), rootData);
					if (isCall) {
						opDataList = opChain.getCallOptions(filter);
					}
					else {
						opDataList = opChain.getPutOptions(filter);
					}

					// The filter is disposed as soon as the option array is fetched. It is not
					// used while the items are built.
					filter.dispose();
					StrikePriceComboBoxItem.StrikeDisplayStyle displayStyle = OptionsTicket.this.getStrikeComboDisplayStyle();
					for (int j = 0; j < opDataList.length; j++) {
						boolean addOption = true;
						OptionData optionData = opDataList[j];

						if (addOption) {
							StrikePriceComboBoxItem item = new StrikePriceComboBoxItem(optionData, displayStyle, false);
							strikePriceModel.addElement(item);
						}
					}
				}
			}
			// No strike is preselected, and listeners are suppressed during this call.
			strikePriceCombo.setSelectedIndex(-1); // force update, user must select
		}
		finally {
			setCanExecuteActionListeners(prev);
		}
	}

    /**
     * Option symbols are compared against the current option symbology. Anything else is compared
     * against the underlier. Both sides are uppercased, so the comparison ignores case.
     */
    public boolean isSameSymbol(String s1) {
        String s2 = null;
        if (SymbolDataUtil.isOption(s1)) {
            SymbologyInfo info = optionSymbologyInfo;
            if (info != null) {
                s2 = info.getSubscribedString();
            }
        }
        else {
            s2 = getUnderlierSubscribedSymbolInfoString();
        }

        String subscribeSymbol1 = createSymbologyInfo(s1).getSubscribedString();
        String subscribeSymbol2 = createSymbologyInfo(s2).getSubscribedString();

        if (subscribeSymbol1 != null) subscribeSymbol1 = subscribeSymbol1.toUpperCase();
        if (subscribeSymbol2 != null) subscribeSymbol2 = subscribeSymbol2.toUpperCase();

        log.debug("#### comparing new symbol [" + subscribeSymbol1 + "] with current [" + subscribeSymbol2 + "]");
        return Util.isEqual(subscribeSymbol1, subscribeSymbol2);
    }

	private class SubAccountListener implements ActionListener {
		@Override
		public void actionPerformed(final ActionEvent ev) {
			updateSubAccountDependentFields();
		}
	}

	public HeldCheckBox getHeldCheckBox() {
		return jcbHeld;
	}

	private void initCheckBox(JCheckBox checkbox) {
		checkbox.setBorder(BorderFactory.createEmptyBorder());
		NSwingUtils.setMargin(checkbox, new Insets(0, 0, 0, 0));
	}

	private boolean isDisplaySizeUsed() {
		return isLayoutFieldUsed("field.display") || isLayoutFieldUsed("field.display.bigButton");
	}


	/**
	 * Display size is enabled only when the layout shows a display field and a destination is set.
	 * Order type codes 0, 4 and 10 always disable it. Otherwise the destination must allow 1024,
	 * and JPMS-SOR destinations are excluded with the Stealth strategy.
	 */
	private void updateDisplaySize(OEFieldDestination dest, OEFieldOrderType orderType, boolean resetToEmpty) {
		boolean enable = isDisplaySizeUsed() && dest != null;

		if (enable && orderType != null) {
			switch (orderType.getInteger()) {
				// Always disable for:
				case 0:
				case 4:
				case 10:
					enable = false;
					break;

				default:
					// Most destinations allow Display Size
					enable = dest.allows(1024);

					// Disable for JPMS SOR via Stealth
					String exDest = exDestCombo.getSelectedStrategyDisplayName();
					if (exDest != null) {
						String destString = dest.getDestination();
						if (destString.toUpperCase().startsWith("JPMS-SOR") &&
										"Stealth".equalsIgnoreCase(exDest)) {
							enable = false;
						}
					}
					break;
			}
		}

		if (!enable) {
			displaySizeCheckBox.setEnabled(false);
			displaySizeField.setEnabled(false);
		}
		else {
			displaySizeCheckBox.setEnabled(true);
			// The size field stays disabled until the checkbox is ticked.
			displaySizeField.setEnabled(displaySizeCheckBox.isSelected());
		}

		if (resetToEmpty) {
			displaySizeField.setValue((Double) null);
		}

		checkDisplaySize();
	}

	/**
	 * The display size may not exceed the order size. For example, with size 500 and display 800
	 * the display resets to 0, and its maximum becomes 500.
	 */
	private void checkDisplaySize() {
		int size = sizeField.getInteger();
		Integer displaySize = displaySizeField.getCurrentEditTextAsInteger();
		if (displaySize != null && displaySize.intValue() > size) {
			displaySizeField.setValue(Double.valueOf(0.0));
		}
		displaySizeField.setMaximum(size);
	}

	private OEFieldOrderType getSelectedOrderType() {
		Object selection = orderTypeCombo.getSelectedItem();
		if (selection instanceof OEFieldOrderType) {
			return (OEFieldOrderType) selection;
		}
		return null;
	}

	public TradeTypeButton getBuySellButton() {
		return buySellButton;
	}

	/**
	 * When this ticket is the current view, passes the clicked symbol to the
	 * option chain data model.
	 * 
	 * @param message
	 *            OEMessage
	 */
	@Override
	public void setClickTradingSymbol(OEMessage message) {
		// The clicked symbol goes to the chain model only when this ticket is the current view and
		// a model exists. Otherwise the base class handles it.
		if (masterView.getCurrentView() == this && ocDataModel != null) {
			String symbol = null;
			// Field 787 is preferred, and the full symbol from the message is used when it is
			// absent or empty. Empty results are never passed to the model.
			OEField field = message.findField(787);
			if (field != null) {
				symbol = field.getDataAsString();
			}
			if (symbol == null || symbol.length() == 0) {
				symbol = OEUtil.getFullSymbol(message);
			}
			if (symbol != null && symbol.length() > 0) {
				ocDataModel.setSymbolText(symbol);
			}
		}
		else {
			super.setClickTradingSymbol(message);
		}
	}

	/**
	 * used to get key to look up appropriate order default set for
	 * symbol type
	 * 
	 * @param sd
	 *            symbol
	 * @return OrderDefaultSet id
	 */
	private String getOEDefaultsKey(SymbolData sd) {
		String key = OrderEntryDefaults.getDefaultOptionsSetID();

		// Null symbols and OPRA options use the default options set. Other symbol types use their
		// own key.
		if (sd != null && !sd.isOptionOPRA()) {
			key = OrderEntryDefaults.getKeyBySymbolDataType(sd);
		}

		return key;
	}

	private OrderDefaultSet getOEDefaultSet(SymbolData sd) {
		OrderDefaultSet defaultSet = null;

		// The result is null when sd is null.
		if (sd != null) {
			String exchangeId = OrderEntryDefaults.getSecurityAndExchangeSetID(sd.getExchangeInt());

			defaultSet = getDefaults().getOrderDefaultSet(exchangeId);
		}

		return defaultSet;
	}

	/**
	 * maxSize -1 means no limit. Text is inserted first and any overflow past maxSize is then cut
	 * off with a beep.
	 */
	class LimitLenDocument extends PlainDocument {
		private int maxSize = -1;

		private JTextField field = null;

		public LimitLenDocument(int maxChars, JTextField field) {
			maxSize = maxChars;
			this.field = field;
		}

		@Override
		public void insertString(int insertOffset, String str, AttributeSet attr) throws BadLocationException {
			// Empty input inserts nothing and never triggers the length check.
			if (Util.isEmpty(str))
				return;

			int insertLen = str.length();

			super.insertString(insertOffset, str, attr);

			if (maxSize != -1) {
				// there is a max size set...
				int fieldLen = getLength();
				if (fieldLen > maxSize) // over max
				{
					Toolkit.getDefaultToolkit().beep();
					// drop everything past the max size
					super.remove(maxSize, fieldLen - maxSize);

					// For example, with maxSize 5, "abc" and "defg" inserted at 3, the text
					// becomes "abcde". The caret offset 7 is not below 5, so the caret goes to 5.
					int cursorOffs = insertOffset + insertLen;

					if (cursorOffs < maxSize) {
						// put the cursor where we inserted the text
						if (field != null)
							field.setCaretPosition(cursorOffs);
					}
					else if (field != null)
						// put the cursor at the end of the allowed text
						field.setCaretPosition(maxSize);
				}
			}
		}

		@Override
		public void remove(int offs, int len) throws BadLocationException {
			super.remove(offs, len);
		}
	}
}
