package com.rentazo.fa.view.oe;
import com.rentazo.event.InvokeLater;
import com.rentazo.fa.data.oe.OEColorDefaults;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEFieldOrderType;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.TradeType;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.event.RequestCompleteListener;
import com.rentazo.fa.resources.oe.OrderEntryConstants;
import com.rentazo.fa.view.HasExampleImportTemplate;
import com.rentazo.fa.view.PriceIncrementEditor;
import com.rentazo.fa.view.RESTExampleImportTemplate;
import com.rentazo.fa.view.SizeIncrementEditor;
import com.rentazo.fa.view.SymbolTextFieldChangedListener;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.action.OKButtonNotifier;
import com.rentazo.fa.view.laf.LAFFocusCheckBox;
import com.rentazo.fa.view.laf.LAFFocusLabel;
import com.rentazo.fa.view.oe.algo.AlgoStrategyComboBox;
import com.rentazo.fa.view.oe.calculator.QuantityCalculatorListener;
import com.rentazo.fa.view.oe.futures.SpinnerSkin;
import com.rentazo.fa.view.oe.pretrade.PretradeSizeInterface;
import com.rentazo.fa.view.oe.pretrade.alert.PretradeAlertListener;
import com.rentazo.util.CustomDefaultsUtil;
import com.rentazo.util.StringOut;
import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.Vector;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Abstract base for order entry views. It holds the shared order widgets and enables, resets or
 * refills them from the flags of the selected destination and order type.
 */
public abstract class OrderEntryView extends OEView implements OrderEntryConstants, SymbolTextFieldChangedListener, OKButtonNotifier, PretradeSizeInterface, PretradeAlertListener, QuantityCalculatorListener, HasExampleImportTemplate, RESTExampleImportTemplate {

	protected final OrderTypeComboBox jcbOrderType = new OrderTypeComboBox(this);
	protected final NeoDestinationComboBox jcbDestination = new NeoDestinationComboBox(this);
	protected final AlgoStrategyComboBox jcbSubDestination = new StrategyComboBox();

	protected final SpinnerSkin.StyledSizeSpinner jtfSize = SpinnerSkin.createStyledSizeSpinner(SpinnerSkin.Style.NORMAL, 5);

	protected final SpinnerSkin.StyledPriceSpinner jtfLimitPriceBuy  = SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL, 6, false);
	protected final SpinnerSkin.StyledPriceSpinner jtfLimitPriceSell = SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL, 6, false);
	protected final SpinnerSkin.StyledINCASpinner jtfReserve = SpinnerSkin.createStyledINCASpinner(SpinnerSkin.Style.NORMAL, 5);

	protected final LAFFocusCheckBox jcbReserve = new LAFFocusCheckBox(OrderEntryStrings.DISPLAY_STRING);
	protected final JComboBox jcbPegging = new JComboBox();
	protected final INCAIncrementMinFillEditor jtfMinFill = new INCAIncrementMinFillEditor();
	protected TradeTypeButton jbBuy = new TradeTypeButton(OrderEntryStrings.BUY_BUTTON_STRING, "button.buy", 1);
	protected TradeTypeButton jbSell = new TradeTypeButton(OrderEntryStrings.SELL_BUTTON_STRING, "button.sell", 2);
	protected TradeTypeButton jbSellShort = new TradeTypeButton(OrderEntryStrings.SSELL_BUTTON_STRING, "button.sellshort", 3);
	protected SellShortExemptButton jbSSX = new SellShortExemptButton(OrderEntryStrings.SSELL_EXEMPT_BUTTON_STRING, "button.ssx", 6);
	protected TradeTypeButton jbBuyCover = new TradeTypeButton(OrderEntryStrings.BCOVER_BUTTON_STRING, "button.buycover", 99);
	protected final TradeTypeComboBox jcbTradeType = new TradeTypeComboBox();

	protected final LAFFocusCheckBox jcbDiscrQty = new LAFFocusCheckBox(OrderEntryStrings.DISCR_QTY_STRING);
	protected final LAFFocusCheckBox jcbDiscrOffset = new LAFFocusCheckBox(OrderEntryStrings.DISPLAY_OFFSET_STRING);
	protected final JLabel jlDisplayRange = new LAFFocusLabel(OrderEntryStrings.DISPLAY_RANGE_STRING);
	protected final JLabel jlPriority = new LAFFocusLabel(OrderEntryStrings.PRIORITY_STRING);
	protected final SizeIncrementEditor jtfDiscrQty = new SizeIncrementEditor(5);
	protected final PriceIncrementEditor jtfDiscrOffset = new PriceIncrementEditor(false, 5);
	protected final SizeIncrementEditor jtfDisplayRange = new SizeIncrementEditor(5);
	protected final JComboBox jcbNewPriority = new JComboBox(OrderEntryView.priorityList);
	protected final LAFFocusCheckBox jcbPrefMM = new LAFFocusCheckBox(OrderEntryStrings.PREF_MM_STRING);
	protected final JLabel jlDisplayPrice = new LAFFocusLabel(OrderEntryStrings.DISPLAY_PRICE_STRING);
	protected final JLabel jlSessions = new LAFFocusLabel(OrderEntryStrings.SESSION_STRING);
	protected final JTextField jtfPrefMM = new JTextField();
	protected final PriceIncrementEditor jtfDisplayPrice = new PriceIncrementEditor(false, 6);
	protected final JTextField jtfSessions = new JTextField();
	protected final JCheckBox jcbSolicited = new JCheckBox(OrderEntryStrings.SOLICITED_STRING);
	protected final JCheckBox jcbProactive = new JCheckBox(OrderEntryStrings.PROACTIVE_STRING);
	protected SpecialHandlingInstructions specialHandlingInstructions = new SpecialHandlingInstructions();

	/**
	 * Reused for every refill: both pegging updates clear it and build a new combo box model from
	 * it.
	 */
	protected final Vector<String> peggingCollection = new Vector<String>();


	private void updatePegging(OEFieldDestination destination) {
		peggingCollection.clear();
		jcbPegging.removeAllItems();
		if (destination.allows(2097152)) {
			peggingCollection.add("Best");
		}

		if (destination.allows(4194304)) {
			// Destination 3 offers "Last" only for listed symbols; any other destination offers it
			// whenever the flag allows it.
			if (destinationIs(destination, 3)) {
				if (this.isListed()) {
					peggingCollection.add("Last");
				}
			}
			else {
				peggingCollection.add("Last");
			}
		}

		if (destination.allows(8388608)) {
			peggingCollection.add("Market");
		}

		if (destination.allows(16777216)) {
			peggingCollection.add("Midp");
		}

		if (destination.allows(33554432)) {
			peggingCollection.add("Opening");
		}

		if (destination.allows(67108864)) {
			peggingCollection.add("Primary");
		}

		if (destination.allows(134217728)) {
			peggingCollection.add("WinPeg");
		}

		if (jcbPegging.getItemCount() <= 0) {
			peggingCollection.add(OrderEntryStrings.NONE_STRING);
		}

		// Sorted, so the order in which options are added does not decide the order shown.
		Collections.sort(peggingCollection);
		jcbPegging.setModel(new DefaultComboBoxModel(peggingCollection));
	}


	/**
	 * Same refill as updatePegging, but limited to the Midp, Primary and WinPeg options.
	 */
	private void updateIncaPegging(OEFieldDestination destination) {
		peggingCollection.clear();
		jcbPegging.removeAllItems();

		if (destination.allows(16777216)) {
			peggingCollection.add("Midp");
		}

		if (destination.allows(67108864)) {
			peggingCollection.add("Primary");
		}

		if (destination.allows(134217728)) {
			peggingCollection.add("WinPeg");
		}

		if (jcbPegging.getItemCount() <= 0) {
			peggingCollection.add(OrderEntryStrings.NONE_STRING);
		}
		Collections.sort(peggingCollection);
		jcbPegging.setModel(new DefaultComboBoxModel(peggingCollection));
	}


	private void updateMM(OEFieldDestination destination) {
		// Both controls start disabled. They are enabled only when the 4194304 flag is set and the
		// destination is not 3, and then only if flag 1 is set.
		ViewUtil.setEnabledComponent(jcbPrefMM, false);
		ViewUtil.setEnabledComponent(jtfPrefMM, false);

		boolean allowit = destination.allows(1);
		if (destination.allows(4194304) && (!destinationIs(destination, 3))) {
			ViewUtil.setEnabledComponent(jcbPrefMM, allowit);
			ViewUtil.setEnabledComponent(jtfPrefMM, allowit);
		}
		// The preferred market maker text and checkbox are cleared on every destination update,
		// whether or not they are enabled.
		jtfPrefMM.setText(null);
		jcbPrefMM.setSelected(false);
	}


	/**
	 * The destination may be null, in which case reserve stays disallowed. When verifyOrderTypeNow
	 * is set, the order type check can only narrow the result, never widen it.
	 */
	private void updateReserve(OEFieldDestination destination, boolean verifyOrderTypeNow) {
		String defaultSetKey = getOrderDefaultsSetKey();
		boolean allowit = false;
		if (destination != null) {
			allowit = destination.allows(1024);

			final String displayName = ((AlgoStrategyComboBox) jcbSubDestination).getSelectedStrategyDisplayName();
			if (displayName != null) {
				final String destString = destination.getDestination();
				if (destString.toUpperCase().startsWith("JPMS-SOR") && "Stealth".equalsIgnoreCase(displayName)) {
					allowit = false;  // the 'Stealth' strategy for JPMS-SOR takes no display size
				}
			}
		}

		// Runs after the destination checks, so a disallowed destination is never re-enabled by
		// the order type.
		if (allowit && verifyOrderTypeNow) {
			allowit = isDisplaySizeSupportedForOrderType();
		}

		final OrderEntryDefaults localDefaults = getDefaults();
		final boolean cycleDefaults = localDefaults.getBooleanProperty(null, "preference.defaults.cycle", true);
		final String displaySize = CustomDefaultsUtil.getStringProperty(getSymbolData(), getDefaults(), defaultSetKey, "oe.default.displaySize");
		// The reserve controls are enabled or disabled only when a display size default exists.
		// Otherwise they keep their previous state, and only the maximums below are updated.
		if (displaySize != null) {
			// A default that is not numeric throws NumberFormatException here.
			final Double dispSize = Double.valueOf(displaySize);
			ViewUtil.setEnabledComponent(jcbReserve, allowit);
			ViewUtil.setEnabledComponent(jtfReserve, allowit);
			if (cycleDefaults) {
				// intValue truncates, so a default of "0.9" leaves the box unchecked and "100"
				// checks it.
				jcbReserve.setSelected(allowit && dispSize.intValue() > 0);
			}
			if (destinationIs(destination, 3)) {
				jtfMinFill.setIncrementType(2, 0.0);
				// The reserve value is not overwritten when the symbol was cycled by click
				// trading. The min fill increment type is still set either way.
				if (cycleDefaults && !clickTradingSymbolCycled) {
					jtfReserve.setIncrementType(2, dispSize);
				}
			}
			else {
				jtfMinFill.setIncrementType(1, 0.0);
				if (cycleDefaults && !clickTradingSymbolCycled) {
					jtfReserve.setIncrementType(1, dispSize);
				}
			}
		}
		// Runs even when no display size default exists, so both caps always follow the current
		// order size.
		jtfReserve.setMaximum(jtfSize.getInteger());
		jtfMinFill.setMaximum(jtfSize.getInteger());
	}


	/**
	 * Returns false when nothing is selected or the selection is not an OEFieldOrderType. Types 0,
	 * 4 and 10 never take a display size.
	 */
	private boolean isDisplaySizeSupportedForOrderType() {
		boolean supported = false;
		final Object itemObj = jcbOrderType.getSelectedItem();
		if (itemObj instanceof OEFieldOrderType) {
			supported = true;
			switch(((OEFieldOrderType) itemObj).getInteger()) {
				case 0:
				case 4:
				case 10:
					supported = false;
					break;
				default:
					break;
			}
		}
		return supported;
	}


	private void updateDiscretion(OEFieldDestination destination) {
		boolean allowit = destination.allows(32768);
		// Destination 2 never allows discretion, even when its flag is set.
		if (destinationIs(destination, 2)) {
			allowit = false;
		}
		// The selection and quantity are reset even when the control stays enabled.
		jcbDiscrQty.setSelected(false);
		jtfDiscrQty.setDouble(0);
		ViewUtil.setEnabledComponent(jcbDiscrQty, allowit);
		ViewUtil.setEnabledComponent(jtfDiscrQty, allowit);
	}


	private void updateMinQty(OEFieldDestination destination) {
		boolean allowit = destination.allows(536870912);
		ViewUtil.setEnabledComponent(jtfMinFill, allowit);
	}


	private void updateDisplay(OEFieldDestination destination) {

		OEFieldOrderType orderTypeF = (OEFieldOrderType) jcbOrderType.getSelectedItem();
		boolean allowit = false;
		allowit = destination.allows2(2048);

		if (isListed()) {
			if (destinationIs(destination, 2)) {
				// never enabled for listed symbols on this destination
				allowit = false;
			}
		}

		if (destinationIs(destination, 3)) {
			// this destination allows the offset only for order type 24
			int orderType = orderTypeF.getInteger();
			allowit = allowit && (orderType == 24);
		}

		ViewUtil.setEnabledComponent(jcbDiscrOffset, allowit);
		ViewUtil.setEnabledComponent(jtfDiscrOffset, allowit);

		final OrderEntryDefaults localDefaults = getDefaults();
		final boolean cycleDefaults = localDefaults.getBooleanProperty(null, "preference.defaults.cycle", true);
		if (cycleDefaults) {
			// When the offset is disallowed, it is zeroed so a stale value cannot carry over.
			if (!allowit) {
				jtfDiscrOffset.setPrice(0.0);
			}
			else {
				// cycle the discretion offset values
				final String discOffset = CustomDefaultsUtil.getStringProperty(getSymbolData(), localDefaults, getSubscribedSymbolRootString(), "oe.default.discretionary.offset");
				if (discOffset != null) {
					jtfDiscrOffset.setValue(Double.valueOf(discOffset));
				}
			}
		}
	}


	private void updateProactive(OEFieldDestination destination) {
		boolean allowit = destination.allows2(1048576);
		// The same checkbox is relabelled as passive for destination 1; its selection is cleared
		// in both cases.
		if (destinationIs(destination, 1)) {
			jcbProactive.setText(OrderEntryStrings.PASSIVE_STRING);
		}
		else {
			jcbProactive.setText(OrderEntryStrings.PROACTIVE_STRING);
		}

		ViewUtil.setEnabledComponent(jcbProactive, allowit);
		jcbProactive.setSelected(false);
	}


	private void updateSolicited() {
		jcbSolicited.setSelected(false);
	}


	private void updateDisplayPrice(OEFieldDestination destination) {
		jtfDisplayPrice.setPrice(0.0);
		if (destination != null) {
			OEFieldOrderType orderTypeF = (OEFieldOrderType) jcbOrderType.getSelectedItem();
			boolean allowit = false;
			// With no order type selected, only the destination flag decides.
			if (orderTypeF == null) {
				allowit = destination.allows(1073741824);
			}
			else {
				int orderType = orderTypeF.getInteger();
				// the display price is enabled only for order types 1 and 24
				allowit = destination.allows(1073741824) && ((orderType == 1) || (orderType == 24));
			}
			ViewUtil.setEnabledComponent(jlDisplayPrice, allowit);
			ViewUtil.setEnabledComponent(jtfDisplayPrice, allowit);
		}
	}


	private void updateDisplayRange(OEFieldDestination destination) {
		if (destination != null) {

			boolean allowitD = destination.allows(32768);
			boolean allowitDR = destination.allows2(2097152);

			// The display range and discretionary quantity controls take turns: exactly one pair
			// is visible. The range pair is shown only when the destination allows it but does not
			// allow discretion.
			boolean showit = allowitDR && !allowitD;
			jlDisplayRange.setVisible(showit);
			jtfDisplayRange.setVisible(showit);
			jcbDiscrQty.setVisible(!showit);
			jtfDiscrQty.setVisible(!showit);

			boolean enableIt = allowitDR;
			// this destination also needs reserve to be checked
			if (destinationIs(destination, 1)) {
				// This reads the reserve checkbox as it stands at this point, so it reflects
				// whatever updateReserve last set.
				enableIt = enableIt && jcbReserve.isSelected();
			}
			ViewUtil.setEnabledComponent(jlDisplayRange, enableIt);
			ViewUtil.setEnabledComponent(jtfDisplayRange, enableIt);
			jtfDisplayRange.setDouble(0);
		}
	}


	private void updatePriority(OEFieldDestination destination) {
		boolean allowit = destination.allows2(8388608);
		jcbNewPriority.setSelectedItem(OrderEntryStrings.NONE_STRING);
		ViewUtil.setEnabledComponent(jlPriority, allowit);
		ViewUtil.setEnabledComponent(jcbNewPriority, allowit);
	}


	private void updateSessions(OEFieldDestination destination) {
		boolean allowit = destination.allows2(16777216);
		ViewUtil.setEnabledComponent(jlSessions, allowit);
		ViewUtil.setEnabledComponent(jtfSessions, allowit);
		jtfSessions.setText(null);
	}

	@Override
	protected void updateService(boolean isSettingsChange) {
		updateServiceLater(isSettingsChange);
	}


	protected void updateServiceNow(final boolean isSettingsChange) {
		try {
			final InvokeLater updateServiceAction = new InvokeLater() {
				@Override
				public void run() {
					updateServiceReal(isSettingsChange);
				}
			};
			// Exceptions from the wait are logged only. The view is left as it was when the wait
			// failed.
			updateServiceAction.invokeAndWait();	//runs run() and waits for it to complete
		}
		catch (InterruptedException e) {
			StringOut.println("Unable to get default service");
			e.printStackTrace();
		}
		catch (InvocationTargetException e) {
			StringOut.println("Unable to get default service");
			e.printStackTrace();
		}
	}


	protected void updateServiceLater(final boolean isSettingsChange) {
		final InvokeLater updateServiceAction = new InvokeLater() {
			@Override
			public void run() {
				updateServiceReal(isSettingsChange);
			}
		};
		// Returns at once, so callers must not expect the widgets to be updated yet.
		updateServiceAction.invoke();		//runs run() sometime in the future and then returns
	}


	private void updateServiceReal(final boolean isSettingsChange) {
		svcLog.debug("updating service");
		// Captured before the destination list is rebuilt; it is copied into the local defaults
		// below.
		final OrderEntryDefaults globalDefaults = OESettingsData.getDefaults();
		final Object oldDest = jcbDestination.getSelectedItem();

		// Turned off while updateDests repopulates the combo box, so refilling and reselecting do
		// not trigger destination change handling.
		listenToDestinationChanges = false;
		updateDests();
		if (oldDest != null) {
			int index = jcbDestination.getItemIndex(oldDest);
			if (index > -1) {
				jcbDestination.setSelectedIndex(index);
				// Turned back on before the early return; otherwise later user changes would be
				// ignored.
				listenToDestinationChanges = true;
				// A plain service update that keeps the old destination skips reapplying defaults.
				// A settings change always reapplies them.
				if (!isSettingsChange) {
					// the previous destination is still valid, keep it as it is
					return;
				}
			}
		}

		listenToDestinationChanges = true;
		// Called explicitly because listening was off while the list was rebuilt.
		doDestinationChanged(jcbDestination);
		// The global defaults must be copied in first, so updateDefaults sees the new values.
		copyGlobalDefaultsToLocal(globalDefaults);
		updateDefaults(getDefaults(), false);
		updateOrderButtonColors();

		if (specialHandlingInstructions != null) {
			specialHandlingInstructions.loadConfiguredNotes();
		}
		reInitUrgencyAndSpecialHandling();
	}


	protected void updateOrderButtonColors() {
		jbBuy.setBackground(OEColorDefaults.getTradeButtonColor(OEColorDefaults.TRADE_BUTTON.BUY, OEColorDefaults.COLOR_TYPE.BACKGROUND));
		jbBuy.setForeground(OEColorDefaults.getTradeButtonColor(OEColorDefaults.TRADE_BUTTON.BUY, OEColorDefaults.COLOR_TYPE.FOREGROUND));
		jbSell.setBackground(OEColorDefaults.getTradeButtonColor(OEColorDefaults.TRADE_BUTTON.SELL, OEColorDefaults.COLOR_TYPE.BACKGROUND));
		jbSell.setForeground(OEColorDefaults.getTradeButtonColor(OEColorDefaults.TRADE_BUTTON.SELL, OEColorDefaults.COLOR_TYPE.FOREGROUND));
		jbSellShort.setBackground(OEColorDefaults.getTradeButtonColor(OEColorDefaults.TRADE_BUTTON.SELLSHORT, OEColorDefaults.COLOR_TYPE.BACKGROUND));
		jbSellShort.setForeground(OEColorDefaults.getTradeButtonColor(OEColorDefaults.TRADE_BUTTON.SELLSHORT, OEColorDefaults.COLOR_TYPE.FOREGROUND));
		jbSSX.setBackground(OEColorDefaults.getTradeButtonColor(OEColorDefaults.TRADE_BUTTON.SSX, OEColorDefaults.COLOR_TYPE.BACKGROUND));
		jbSSX.setForeground(OEColorDefaults.getTradeButtonColor(OEColorDefaults.TRADE_BUTTON.SSX, OEColorDefaults.COLOR_TYPE.FOREGROUND));
		jbBuyCover.setBackground(OEColorDefaults.getTradeButtonColor(OEColorDefaults.TRADE_BUTTON.BUYCOVER, OEColorDefaults.COLOR_TYPE.BACKGROUND));
		jbBuyCover.setForeground(OEColorDefaults.getTradeButtonColor(OEColorDefaults.TRADE_BUTTON.BUYCOVER, OEColorDefaults.COLOR_TYPE.FOREGROUND));
		super.updateCancelButtonColors();
		// Runs after the button backgrounds are set, because the spinner colours are read back
		// from the buttons.
		jtfLimitPriceBuy.setButtonColor(jbBuy.getBackground());
		jtfLimitPriceSell.setButtonColor(jbSell.getBackground());
		updateSideButtons();
		jcbTradeType.selfUpdate();
	}


	protected OEFieldOrderType getOrderType() {
		return (OEFieldOrderType) jcbOrderType.getSelectedItem();
	}


	@Override
	public void generateOrderMessageOnly(RequestCompleteListener<OEMessage> oeMessageInterceptListener) {
		// Without an intercept listener, nothing is built or sent.
		if (oeMessageInterceptListener == null) {
			// intercept listener required for this mode
			return;
		}

		TradeType tradeType = getSelectedTradeType();
		if (tradeType == null) {
			// default to TradeType.BUY if none were selected
			tradeType = TradeType.BUY;
		}

		//  Build the order and hand its message to the intercept listener
		doOrder(new OEView.DoOrderParams(tradeType.getValue().intValue()), oeMessageInterceptListener);
	}


	protected void doOrder(OEView.DoOrderParams params) {
		// Passing a null listener means the order goes through the normal path rather than being
		// intercepted. The auto-send action, if any, is then told whether it was sent.
		final boolean orderSent = doOrder(params, null);
		if (params.getAutoSendOrderAction() != null) {
			params.getAutoSendOrderAction().notifyAutoSendComplete(orderSent);
		}
	}
}
