package com.rentazo.fa.view.oe.pairsNew;
import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.algo.fixatdl.FXAlgoUtil;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.core.ParameterT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.core.TimeDate;
import com.rentazo.fa.data.oe.algo.pairs.AlgoStrategyPairsXml;
import com.rentazo.fa.data.syntheticSymbol.multileg.pairs.MonitoredPair;
import com.rentazo.fa.data.syntheticSymbol.multileg.pairs.PairsConstants;
import com.rentazo.fa.data.syntheticSymbol.multileg.pairs.PairsScriptData;
import com.rentazo.fa.data.syntheticSymbol.multileg.pairs.PairsSyntheticSymbolHandler;
import com.rentazo.fa.data.syntheticSymbol.multileg.pairs.script.PairsScriptEngine;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.view.LinkButtonChangedListener;
import com.rentazo.fa.view.LinkedComponent;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.NTextField;
import com.rentazo.fa.view.oe.algo.fixatdl.AlgoStrategyViewPairsXml;
import com.rentazo.fa.view.oe.algo.fixatdl.comp.FXCompAbstractButton;
import com.rentazo.fa.view.oe.algo.fixatdl.comp.FXComponent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ChangeListener;

public class PairsTicket extends View implements PairsViewID, NSymbolChangedListener, LinkedComponent, PairsConstants,
		LinkButtonChangedListener, ChangeListener {
	private PairsFrame parentFrame = null;
	private PairsClickTicketFrame parentClickFrame = null;
	private PairsViewType pairsViewType = null;
	private ExecuteOrderPanel executeOrderPanel = null;
	private PairsQW pairsQW = null;
	private final List<LegInfo> legList = new ArrayList<LegInfo>();
	private final BasketInfo basketInfo = new BasketInfo();
	private PairsSizeCalculator pairsSizeCalculator = null;
	private PairsLookupBar pairsLookupBar = null;
	private UpdateQuotesTimer updateQuotesTimer = new UpdateQuotesTimer();
	private PairsViewParams currentViewParams = null;
	private MonitoredPair currentPair = null;
	private PairsSyntheticSymbolHandler currentStrategy = null;
	private final PairsScriptData pairsRuleData = new PairsScriptData();
	private PairsOEChangeOrderMessage pairsChangeOrderMsg = null;
	private PairsTargetOrderMessage pairsTargetMsg = null;
	private AlgoStrategyPairsXml algoStrategy = null;
	private AlgoStrategyViewPairsXml algoStrategyView = null;
	private final List<String> basketFieldNames = new ArrayList<String>();
	private final List<String> legFieldNames = new ArrayList<String>();
	private final List<String> basketRuleFieldNames = new ArrayList<String>();
	private final List<String> legRuleFieldNames = new ArrayList<String>();
	private final HashMap<String, String> ruleToParameterNameMap = new HashMap<String, String>();
	private final HashMap<String, String> ruleToDisplayLabelMap = new HashMap<String, String>();
	private boolean qwFieldWidthSet = false;

	private class DefaultField extends NTextField {
		DefaultField() {
			this(10);
		}

		DefaultField(int columns) {
			super(columns);
		}
	}

	private class ComboBoxField extends JComboBox {
		public ComboBoxField(Object items[]) {
			super(new DefaultComboBoxModel(items));
		}
	}

	private class AlgoFields {
		private final List<String> fieldNames = new ArrayList<String>();
		private final HashMap<String, FieldWrapper> fieldsMap = new HashMap<String, FieldWrapper>();
		protected final int legIndex;

		public AlgoFields(int legIndex) {
			this.legIndex = legIndex;
		}

		public void dispose() {
			for (FieldWrapper field : fieldsMap.values()) {
				field.dispose();
			}
			fieldsMap.clear();
		}

		/**
		 * Unlike dispose, this also forgets the field names, so later load and save loops see no
		 * fields.
		 */
		void resetAllFields() {
			fieldNames.clear();
			for (FieldWrapper field : fieldsMap.values()) {
				field.dispose();
			}
			fieldsMap.clear();
		}

		/**
		 * Values are cleared but the components stay in place.
		 */
		void clearFields() {
			for (FieldWrapper field : fieldsMap.values()) {
				field.clearValue();
			}
		}

		public FieldWrapper getAlgoField(String fieldName) {
			return fieldsMap.get(fieldName);
		}

		public boolean hasFields() {
			return fieldsMap.size() > 0;
		}

		public void saveLayout(String name, SettingsData layout) {
		}

		public void loadLayout(String name, SettingsData layout) {
		}

		public void createFields(List<String> fieldNames, MonitoredPair mPair, AlgoStrategyViewPairsXml view) {
			this.fieldNames.clear();
			// A null or empty list leaves no field names, so load and save do nothing, but the
			// entries already in fieldsMap are kept.
			if (fieldNames == null || fieldNames.isEmpty())
				return;
			this.fieldNames.addAll(fieldNames);
			String namePrefix = null;
			if (isLegSpecific()) {
				// Field names carry a 1-based leg number. For example, leg index 0 and attribute
				// "Qty" give "algoField.leg1.Qty", and basket fields give "algoField.Qty".
				namePrefix = "algoField.leg" + (legIndex + 1) + ".";
			} else {
				namePrefix = "algoField.";
			}
			Map<String, FXComponent> map = null;
			if (view != null) {
				if (isLegSpecific()) {
					map = view.getParameterComponentMap(legIndex);
				} else {
					map = view.getParameterComponentMap();
				}
			}
			// Without a parameter component map, every field becomes a read-only label showing the
			// attribute name.
			if (map != null && map.size() != 0) {
				for (String attrName : fieldNames) {
					FieldWrapper field = null;
					FXComponent fxcomp = map.get(attrName);
					if (fxcomp != null) {
						field = new FieldWrapper(fxcomp);
						String label = fxcomp.getLabel();
						if (label != null && label.length() > 0) {
							ruleToDisplayLabelMap.put(attrName, label);
						}
						// For leg fields, a button in a radio group is labelled by its group name
						// split into words, replacing the component's own label. For example, a
						// group named "OrderSide" gives "Order Side".
						if (legIndex != -1 && fxcomp instanceof FXCompAbstractButton) {
							String groupName = ((FXCompAbstractButton) fxcomp).getRadioGroup();
							if (groupName != null && groupName.length() > 0) {
								label = FXAlgoUtil.breakCamelHumpsIntoWords(groupName);
								ruleToDisplayLabelMap.put(attrName, label);
							}
						}
					} else if (mPair != null && mPair.getHandler() != null) {
						String[] items = mPair.getHandler().getSyntheticSymbolAttributeValues(attrName);
						if (items != null) {
							ComboBoxField comp = new ComboBoxField(items);
							field = new FieldWrapper(comp);
						} else {
							DefaultField comp = new DefaultField();
							field = new FieldWrapper(comp);
						}
					}
					// Every requested name gets an entry in fieldsMap, falling back to a label
					// when there is neither a component nor a handler.
					if (field == null) {
						field = new FieldWrapper(new JLabel(attrName));
					}
					field.setLegInfo(legIndex, attrName);
					field.setName(namePrefix + attrName);
					fieldsMap.put(attrName, field);
				}
			} else {
				for (String attrName : fieldNames) {
					FieldWrapper field = new FieldWrapper(new JLabel(attrName));
					field.setLegInfo(legIndex, attrName);
					field.setName(namePrefix + attrName);
					fieldsMap.put(attrName, field);
				}
			}
		}

		void loadAlgoFieldsIfStillPresent(MonitoredPair prevPair) {
			loadFromMonitoredPair(prevPair);
		}

		void loadFromMonitoredPair(MonitoredPair mPair) {
			for (String attrName : fieldNames) {
				FieldWrapper field = fieldsMap.get(attrName);
				Object value = null;
				if (isLegSpecific()) {
					value = mPair.getAttribute(legIndex, attrName);
				} else {
					value = mPair.getAttribute(attrName);
				}
				// A null value or an empty string counts as empty. The strategy default replaces
				// it only when that default is non-null; otherwise the field keeps whatever it
				// already shows.
				boolean isEmpty = (value == null);
				if (value instanceof String) {
					String str = (String) value;
					if (str.length() == 0) {
						isEmpty = true;
					}
				}
				// fall back to the strategy's default for empty values
				if (isEmpty && currentStrategy != null) {
					Object defaultValue = currentStrategy.getDefaultParameterValue(attrName);
					if (defaultValue != null) {
						value = defaultValue;
					}
				}
				if (value != null) {
					field.setValue(value);
				}
			}
		}

		void saveToMonitoredPair(MonitoredPair mPair, MPairSaveSettings saveWhat) {
			saveToMonitoredPair(mPair, saveWhat, null, false);
		}

		boolean saveToMonitoredPair(MonitoredPair mPair, MPairSaveSettings saveWhat, List<String> errors,
				boolean commit) {
			boolean isValid = true;
			for (String attrName : fieldNames) {
				FieldWrapper field = fieldsMap.get(attrName);
				if (field == null) {
					continue;
				}
				boolean saveField = true;
				// Parameters whose scope is not normal are skipped unless monitored pair fields
				// are being saved, and normal-scope parameters are skipped unless algo parameters
				// are being saved. Fields with no ParameterT are always saved.
				if (!saveWhat.isSaveMonitoredPairFields()) {
					ParameterT parameter = field.getParameter();
					if (parameter != null && !parameter.isParameterNormalScope()) {
						saveField = false;
					}
				}
				if (!saveWhat.isSaveAlgoParameters()) {
					ParameterT parameter = field.getParameter();
					if (parameter != null && parameter.isParameterNormalScope()) {
						saveField = false;
					}
				}
				if (saveField) {
					Object value = null;
					if (commit) {
						value = field.getValueCommit();
					} else {
						value = field.getValueNoCommit();
					}
					value = fixValueObject(value);
					// A cleared field removes the stored attribute instead of storing null.
					if (value == null) {
						if (isLegSpecific()) {
							mPair.removeAttribute(legIndex, attrName);
						} else {
							mPair.removeAttribute(attrName);
						}
					} else if (isSupportedMPairValueType(attrName, value)) {
						if (isLegSpecific()) {
							mPair.putAttribute(legIndex, attrName, value);
						} else {
							mPair.putAttribute(attrName, value);
						}
					}
				}
			}
			return isValid;
		}

		void saveToPairsData(PairsScriptData pairsData) {
			for (String attrName : fieldNames) {
				FieldWrapper field = fieldsMap.get(attrName);
				if (field == null) {
					continue;
				}
				boolean saveField = true;
				ParameterT parameter = field.getParameter();
				// Only fields that are not normal-scope parameters reach the script data, and
				// unlike the monitored pair save, no value type check is made here.
				if (parameter != null && parameter.isParameterNormalScope()) {
					saveField = false;
				}
				if (saveField) {
					Object value = fixValueObject(field.getValueNoCommit());
					if (value == null) {
						if (isLegSpecific()) {
							pairsData.removeAttribute(legIndex, attrName);
						} else {
							pairsData.removeAttribute(attrName);
						}
					} else {
						if (isLegSpecific()) {
							pairsData.putAttribute(legIndex, attrName, value);
						} else {
							pairsData.putAttribute(attrName, value);
						}
					}
				}
			}
		}

		// a negative leg index marks the basket-level fields
		private boolean isLegSpecific() {
			return legIndex >= 0;
		}
	}

	public void setValueAt(int leg, String attrName, Object inValue) {
		MonitoredPair mPair = currentPair;
		PairsScriptData pdata = pairsRuleData;
		if (mPair == null || attrName == null)
			return;
		Object value = fixValueObject(inValue);
		// A leg of -1 addresses basket attributes. Any other value indexes legList directly.
		if (leg == -1) {
			try {
				if (value == null) {
					mPair.removeAttribute(attrName);
					pdata.removeAttribute(attrName);
				} else if (isSupportedMPairValueType(attrName, value)) {
					mPair.putAttribute(attrName, value);
					pdata.putAttribute(attrName, value);
				}
			} catch (IllegalArgumentException iae) {
				error(iae.getMessage(), iae);
				return;
			}
		} else {
			LegInfo legInfo = legList.get(leg);
			// The symbol is not stored as an attribute. When it changes, the leg's subscribe
			// string is cleared and the text is replaced. The same text is a no-op unless the
			// value is null or no previous text exists.
			if (attrName.equalsIgnoreCase("Symbol")) {
				String valueSymbol = null;
				if (value != null) {
					valueSymbol = value.toString();
				}
				if (valueSymbol == null) {
					valueSymbol = "";
				}
				String prevSymbol = legInfo.getSymbolText();
				if (value == null || prevSymbol == null || !valueSymbol.equals(prevSymbol)) {
					mPair.setSymbolSubscribeString(leg, "");
					if (value == null) {
						legInfo.setSymbolText("");
					} else {
						legInfo.setSymbolText(value.toString());
					}
				}
			} else {
				try {
					if (value == null) {
						mPair.removeAttribute(leg, attrName);
						pdata.removeAttribute(leg, attrName);
					} else if (isSupportedMPairValueType(attrName, value)) {
						mPair.putAttribute(leg, attrName, value);
						pdata.putAttribute(leg, attrName, value);
					}
				} catch (IllegalArgumentException iae) {
					error(iae.getMessage(), iae);
					return;
				}
			}
		}
		setHasChanges(true);
		updateRuleFields();
	}

	/**
	 * TimeDate values are turned into types the pair accepts: an offset time becomes its offset
	 * string, and any other time becomes its timestamp as a Double.
	 */
	private Object fixValueObject(final Object value) {
		Object returnValue = value;
		if (value instanceof TimeDate) {
			TimeDate timeDate = (TimeDate) value;
			if (timeDate.isOffsetTime()) {
				returnValue = timeDate.getTimeOffsetString();
			} else {
				Long timeStamp = timeDate.getTimestamp();
				returnValue = timeStamp.doubleValue();
			}
		}
		return returnValue;
	}

	/**
	 * Monitored pair attributes accept only String, Integer, Double and Boolean. Any other type is
	 * logged and refused.
	 */
	private boolean isSupportedMPairValueType(String attrName, final Object value) {
		if (value == null) {
			return false;
		}
		if (value instanceof String || value instanceof Integer || value instanceof Double
				|| value instanceof Boolean) {
			return true;
		}
		print("Value " + attrName + " invalid value data type " + value.getClass().getSimpleName()
				+ " - values are limited to String, Integer, Double or Boolean for Monitored Pair attributes");
		return false;
	}

	@Override
	public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent event) {
		// This only raises a flag; the rule field refresh is left to the next 100 ms timer tick on
		// the Swing event thread.
		updateQuotesTimer.setHasChanges();
	}

	@Override
	public int getChangeTypeMask() {
		return 25;
	}

	private class UpdateQuotesTimer implements ActionListener {
		private Timer timer = new Timer(100, this);
		private AtomicBoolean hasChanges = new AtomicBoolean(false);

		UpdateQuotesTimer() {
		}

		public void stop() {
			if (timer != null) {
				timer.stop();
			}
		}

		public void start() {
			if (timer != null) {
				timer.start();
			}
		}

		public void setHasChanges() {
			hasChanges.set(true);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// compareAndSet clears the flag in the same step that reads it, so any number of
			// symbolChanged calls between ticks cause at most one updateRuleFields per tick, and a
			// change that arrives during the update is kept for the next tick. The lookup bar
			// quotes are refreshed on every tick whether or not anything changed.
			if (hasChanges.compareAndSet(true, false)) {
				if (currentPair != null) {
					updateRuleFields();
				}
			}
			pairsLookupBar.updateQuotesIfNeeded();
		}
	}

	/**
	 * Rebuilds all leg and basket fields from the current strategy and view. The maps are cleared
	 * and the rule-to-parameter names are added before createFields runs, so component labels
	 * added there override the plain parameter names.
	 */
	private void initPairFields(MonitoredPair mPair, boolean resetLegSize, boolean resetLegPrice) {
		pairsQW.clear();
		legFieldNames.clear();
		basketFieldNames.clear();
		legRuleFieldNames.clear();
		basketRuleFieldNames.clear();
		ruleToParameterNameMap.clear();
		ruleToDisplayLabelMap.clear();
		for (LegInfo legInfo : legList) {
			legInfo.resetAllFields(resetLegSize, resetLegPrice);
		}
		basketInfo.resetAllFields();
		pairsSizeCalculator.clearFieldValues();
		if (mPair != null && mPair.getHandler() != null && currentStrategy != null && algoStrategyView != null) {
			List<String> orderedBasketNames = algoStrategyView.getParameterNameOrderedList();
			// The order taken from leg 0 is applied to all legs.
			List<String> orderedLegNames = algoStrategyView.getParameterNameOrderedList(0);
			currentStrategy.getAlgoAttributeNames(basketFieldNames, legFieldNames);
			currentStrategy.getPricingAttributeNames(basketRuleFieldNames, legRuleFieldNames);
			sortFields(orderedBasketNames, basketRuleFieldNames);
			sortFields(orderedLegNames, legFieldNames);
			sortFields(orderedLegNames, legRuleFieldNames);
			// The spread limit parameter is removed from the basket lists in both its raw and its
			// Jexl-converted spelling, so neither form is shown as a basket field.
			String spreadLimitParameter = getSpreadLimitParameterName(algoStrategy);
			if (spreadLimitParameter != null) {
				String spreadLimitParameter2 = PairsScriptEngine.convertParameterNameToJexl(spreadLimitParameter);
				basketFieldNames.remove(spreadLimitParameter);
				basketFieldNames.remove(spreadLimitParameter2);
				basketRuleFieldNames.remove(spreadLimitParameter);
				basketRuleFieldNames.remove(spreadLimitParameter2);
			}
			HashMap<String, String> map = currentStrategy.getRuleToParameterNameMap();
			if (map != null) {
				ruleToParameterNameMap.putAll(map);
				ruleToDisplayLabelMap.putAll(map);
			}
		}
		for (int leg = 0; leg < legList.size(); leg++) {
			LegInfo legInfo = legList.get(leg);
			legInfo.createFields(legFieldNames, mPair, algoStrategyView);
		}
		basketInfo.createFields(basketFieldNames, mPair, algoStrategyView);
	}

	/**
	 * Reorders names to follow orderedNames and drops names missing from it. For example, ordered
	 * [A, B, C] with names [C, X, A] gives [A, C].
	 */
	private void sortFields(List<String> orderedNames, List<String> names) {
		List<String> sorted = new ArrayList<String>(names.size());
		for (String name : orderedNames) {
			if (names.contains(name)) {
				sorted.add(name);
			}
		}
		names.clear();
		names.addAll(sorted);
	}

	/**
	 * Falls back to the raw name when no display label is known.
	 */
	private String getFieldDisplayName(String name) {
		String displayName = ruleToDisplayLabelMap.get(name);
		if (displayName == null) {
			displayName = name;
		}
		return displayName;
	}

	/**
	 * Every leg's symbol data goes to the size calculator, even when null, but only non-null data
	 * reaches the quote window and the subscribe strings. currentPair must be set.
	 */
	private void legSymbolDataChanged(final int changedLegIndex) {
		List<SymbolData> sdList = new ArrayList<SymbolData>();
		for (LegInfo leg : legList) {
			SymbolData symbolData = leg.getLegSymbolData();
			pairsSizeCalculator.setLegSymbolData(leg.getLegIndex(), symbolData);
			if (symbolData != null) {
				sdList.add(symbolData);
				currentPair.setSymbolSubscribeString(leg.getLegIndex(), symbolData.getSubscribedSymbolString());
			}
		}
		pairsQW.setSymbolData(sdList);
		// Columns are auto-sized only the first time symbol data arrives, so later resizes by the
		// user are kept.
		if (!qwFieldWidthSet) {
			qwFieldWidthSet = true;
			pairsQW.doResizeColumnsAction();
		}
		saveToPairsData(pairsRuleData, currentPair);
		executeOrderPanel.resetLimitValue(pairsRuleData);
		if (isResendTicket() || isClickTradeTicket()) {
			incrementLoadSymbolCompleteCount();
		}
		saveToPairsData(pairsRuleData, currentPair);
		// Symbol data for the algo strategy follows leg 0 only.
		if (!legList.isEmpty() && changedLegIndex == 0) {
			LegInfo firstLeg = legList.get(0);
			if (firstLeg != null) {
				updateAlgoStrategySymbolData(firstLeg.getLegSymbolData());
			}
		}
		updateRuleFields();
	}

	/**
	 * The send is deferred with invokeLater, so focus is reset before the order goes out.
	 */
	private void handleSendOrderAction() {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				if (pairsViewType == PairsViewType.CHANGE_TICKET) {
					sendChangeOrders();
				} else if ((pairsViewType == PairsViewType.TARGET_TICKET)
						|| (pairsViewType == PairsViewType.TARGET_UNWIND_TICKET)) {
					sendTargetOrders();
				} else {
					sendOrders();
				}
			}
		});
		setInitialFocus();
	}

	private void sendChangeOrders() {
		final PairsOrderData orderData = new PairsOrderData();
		final List<String> errors = new ArrayList<String>();
		final boolean isValid = saveOrderData(orderData, errors);
		// Orders go out only when the data is valid with no errors. Invalid data with an empty
		// error list closes nothing and shows no dialog.
		if (isValid && errors.isEmpty()) {
			boolean sendCompleted = pairsChangeOrderMsg.replaceOrders(orderData);
			if (sendCompleted) {
				closeTicketAndDispose();
			}
		} else {
			if (!errors.isEmpty()) {
				showErrors(this, "Validate Errors",
						"Your Pairs order has the following error(s) that need to be corrected.", errors);
			}
		}
	}

	private void handleCancelOrderAction() {
		// Cancel applies only to change tickets; on other ticket types it does nothing.
		if (pairsViewType == PairsViewType.CHANGE_TICKET) {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					cancelPairsOrder();
				}
			});
			setInitialFocus();
		}
	}

	private void cancelPairsOrder() {
		boolean sendCompleted = pairsChangeOrderMsg.sendCancel();
		if (sendCompleted) {
			closeTicketAndDispose();
		}
	}

	private void sendTargetOrders() {
		// Target orders fill the message's own order data rather than a new instance.
		final PairsOrderData orderData = pairsTargetMsg.getOrderData();
		final List<String> errors = new ArrayList<String>();
		final boolean isValid = saveOrderData(orderData, errors);
		if (isValid && errors.isEmpty()) {
			boolean sendCompleted = pairsTargetMsg.sendOrders(orderData);
			if (sendCompleted) {
				closeTicketAndDispose();
			}
		} else {
			if (!errors.isEmpty()) {
				showErrors(this, "Validate Errors",
						"Your Pairs order has the following error(s) that need to be corrected.", errors);
			}
		}
	}

	private void sendOrders() {
		boolean closeOnSend = currentViewParams.isCloseOnSend();
		final PairsOrderData orderData = new PairsOrderData();
		final List<String> errors = new ArrayList<String>();
		final boolean isValid = saveOrderData(orderData, errors);
		if (isValid && errors.isEmpty()) {
			orderData.setPairViewType(getPairsViewType());
			PairsOECreateMessage createOEMessage = new PairsOECreateMessage(this);
			boolean sendCompleted = createOEMessage.sendOrder(orderData);
			if (!sendCompleted) {
				// Stay open if the send failed.
				closeOnSend = false;
			} else {
				// The pair ID is updated only after a successful send.
				updatePairID();
			}
			if (closeOnSend) {
				closeTicketAndDispose();
			}
		} else {
			if (!errors.isEmpty()) {
				showErrors(this, "Validate Errors",
						"Your Pairs order has the following error(s) that need to be corrected.", errors);
			}
		}
	}

	private void closeTicketAndDispose() {
		// Disposal is deferred to the event thread. The click-ticket frame takes precedence over
		// the pairs frame, and nothing happens when neither is set.
		SwingUtilities.invokeLater(() -> {
			if (parentClickFrame != null) {
				parentClickFrame.dispose();
			} else if (parentFrame != null) {
				parentFrame.dispose();
			}
		});
	}
}
