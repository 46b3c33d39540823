package com.rentazo.fa.view.oe.futures;
import com.rentazo.fa.data.FeatureData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OEDestinations;
import com.rentazo.fa.data.oe.OEFieldComparator;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEFieldOrderType;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.algo.AlgoStrategyList;
import com.rentazo.fa.data.oe.algo.AlgoStrategyUtil;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.plugin.AutoPluginActionEvent;
import com.rentazo.fa.resources.oe.OrderEntryConstants;
import com.rentazo.fa.view.HasExampleImportTemplate;
import com.rentazo.fa.view.RESTExampleImportTemplate;
import com.rentazo.fa.view.SymbolTextFieldChangedListener;
import com.rentazo.fa.view.action.OKButtonNotifier;
import com.rentazo.fa.view.laf.LAFFocusCheckBox;
import com.rentazo.fa.view.laf.LAFFocusLabel;
import com.rentazo.fa.view.oe.NeoDestinationComboBox;
import com.rentazo.fa.view.oe.OEView;
import com.rentazo.fa.view.oe.OrderTypeComboBox;
import com.rentazo.fa.view.oe.algo.AlgoStrategyComboBox;
import com.rentazo.fa.view.oe.calculator.QuantityCalculatorListener;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicket;
import com.rentazo.util.CustomDefaultsUtil;
import com.rentazo.util.Util;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.List;
import java.util.Vector;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Futures order ticket. Changing the destination rebuilds the strategy, expiry, order type,
 * display size and related fields, keeping the user's choices where the new lists still allow
 * them.
 */
public class FuturesTicket extends OEView implements OrderEntryConstants, SymbolTextFieldChangedListener,
	OKButtonNotifier, HasExampleImportTemplate, QuantityCalculatorListener, RESTExampleImportTemplate {

	private static final Logger futuresLog = LoggerFactory.getLogger(FuturesTicket.class);

	public enum ViewStyle {
		STYLEA("styleA", "Style A"),
		STYLEB("styleB", "Style B"),
		STYLEC("styleC", "Style C"),
		CUSTOM("styleCustom", "Custom");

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

		// case-insensitive lookup, null when nothing matches
		public static ViewStyle lookupPreferenceKey(String prefKey) {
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

	// these labels are used in multiple views
	private static final String STRATEGY_LABEL = OrderEntryStrings.BROKER_STRATEGY_STRING;
	private static final String INSTRUCTION_LABEL = OrderEntryStrings.INSTRUCTION_STRING;
	private final JLabel exDestLabel = new LAFFocusLabel(STRATEGY_LABEL);

	protected final OrderTypeComboBox orderTypeCombo = new OrderTypeComboBox(this);
	protected final NeoDestinationComboBox destinationCombo = new NeoDestinationComboBox(this);
	protected final AlgoStrategyComboBox exDestCombo = new StrategyComboBox();
	protected final FuturesTermComboBox expireCombo = new FuturesTermComboBox();
	protected final LAFFocusCheckBox displaySizeCheckBox = new LAFFocusCheckBox("Display");
	private ExDestinationListener exDestListener;
	protected final SpinnerSkin.StyledSizeSpinner sizeField = SpinnerSkin.createStyledSizeSpinner(SpinnerSkin.Style.NORMAL, 6);
	protected final SpinnerSkin.StyledPriceSpinner limitPriceField = SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL, 7, false, true);
	protected final SpinnerSkin.StyledPriceSpinner buyLimitPriceField = SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL, 7, false, true);
	protected final SpinnerSkin.StyledPriceSpinner sellLimitPriceField = SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL, 7, false, true);
	protected final SpinnerSkin.StyledINCASpinner displaySizeField = SpinnerSkin.createStyledINCASpinner(SpinnerSkin.Style.NORMAL, 6);
	private boolean isChangeTicket = false;
	private boolean exDestIsInstruction = false;

	protected FuturesTicket.ViewStyle viewStyle = DEFAULT_FUTURES_VIEW_STYLE;

	private OECustomTicket customTicket = null;

	boolean listenToDestinationChanges = true;

	/**
	 * Resolves the destination combo's selection. A String entry is mapped through the real
	 * destination name for the subscribed symbol's exchange (0 when nothing is subscribed).
	 * Returns null for any other item type.
	 */
	protected OEFieldDestination getSelectedDestination(boolean includeStrings) {
		OEFieldDestination dest = null;
		Object obj = this.destinationCombo.getSelectedItem();
		if (obj instanceof OEFieldDestination) {
			dest = ((OEFieldDestination) obj);
		} else if (obj instanceof String) {
			int exchange = 0;
			if (this.subscribedSymbolData != null) {
				exchange = this.subscribedSymbolData.getExchangeInt();
			}
			// it could be a layout name!
			String realDestName = OEServerConnection.getRealDestinationName((String) obj, exchange);
			OEDestinations oeDestinations = OEServerConnection.getDestinations();
			if (oeDestinations != null) {
				dest = oeDestinations.findDestination(realDestName);
			}
			// Only callers passing includeStrings get an unresolved string back as a destination:
			// the custom parent when a custom destination is active, otherwise a new destination
			// with id 0.
			if (dest == null && includeStrings) {
				if (this.isCustomDest) {
					dest = this.customDestParent;
				} else {
					dest = new OEFieldDestination(0, (String) obj);
				}
			}
		}
		return dest;
	}

	private class DestinationActionListener implements ActionListener {

		@Override
		public void actionPerformed(final ActionEvent e) {

			// Lets code that changes the combo programmatically switch this listener off.
			if (!listenToDestinationChanges) {
				return;
			}

			OEFieldDestination dest = null;

			// Cleared before every selection is handled. A stale value would make
			// getSelectedDestination and updateExDestList treat an ordinary destination as custom.
			isCustomDest = false;

			final Object selectedItem = destinationCombo.getSelectedItem();

			if (selectedItem instanceof OEFieldDestination) {
				dest = ((OEFieldDestination) selectedItem);
			} else if (selectedItem instanceof String) {
				// The none entry leaves dest null, so the price, plugin and sub-account steps
				// below are skipped.
				if (OrderEntryStrings.NONE_STRING.equals(selectedItem)) {
					clearDestinationDependentFields();
				} else {
					initCustomDest((String) selectedItem);
					dest = customDestParent;
				}
			}

			if (dest != null) {

				// preserve prices
				final String priceText1 = limitPriceField.getText();
				final String buyPriceText1 = buyLimitPriceField.getText();
				final String sellPriceText1 = sellLimitPriceField.getText();

				// now update fields
				updateDestinationDependentFields(dest, false);

				final String priceText2 = limitPriceField.getText();
				final String buyPriceText2 = buyLimitPriceField.getText();
				final String sellPriceText2 = sellLimitPriceField.getText();

				// reset increment details
				if (Util.isNotEmpty(priceText1) && Util.isNotEmpty(priceText2)
					&& Character.isDigit(priceText1.charAt(0)) && Character.isDigit(priceText2.charAt(0))) {
					setPriceIncrementsPriceBase();

					// set back the original text
					if (!priceText1.equals(priceText2)) {
						limitPriceField.setText(priceText1);
					}
				}

				if (isBuyLimitPriceFieldUsed()) {
					if (Util.isNotEmpty(buyPriceText1) && Util.isNotEmpty(buyPriceText2)
						&& Character.isDigit(buyPriceText1.charAt(0)) && Character.isDigit(buyPriceText2.charAt(0))) {
						// reset increment details
						setPriceIncrementsPriceBase(buyLimitPriceField);

						// set back the original text
						if (!buyPriceText1.equals(buyPriceText2)) {
							buyLimitPriceField.setText(buyPriceText1);
						}
					}
				}

				if (isSellLimitPriceFieldUsed()) {
					if (Util.isNotEmpty(sellPriceText1) && Util.isNotEmpty(sellPriceText2)
						&& Character.isDigit(sellPriceText1.charAt(0)) && Character.isDigit(sellPriceText2.charAt(0))) {
						// reset increment details
						setPriceIncrementsPriceBase(sellLimitPriceField);

						// set back the original text
						if (!sellPriceText1.equals(sellPriceText2)) {
							sellLimitPriceField.setText(sellPriceText1);
						}
					}
				}

				notifyPlugins(FuturesTicket.this, new AutoPluginActionEvent(this, 6, dest));

				setDestDefaultSubAccount();

				checkIfLimitPriceShouldBeMarket();
			}
		}
	}

	private DestinationActionListener destinationListener = new DestinationActionListener();

	private OrderTypeActionListener orderTypeActionListener = new OrderTypeActionListener();

	private void updateDestinations(boolean resetDefaults) {

		futuresLog.debug("");

		// track current selection for use later
		Object defaultItem = destinationCombo.getSelectedItem();

		// Rebuilding the list fires selection events. The listener is detached so they do not
		// rerun the destination handling. The finally block re-attaches it even if the rebuild
		// throws.
		destinationCombo.removeActionListener(destinationListener);

		try {
			updateDests(resetDefaults);

			OEFieldDestination destination = null;

			// With reset, whatever updateDests selected is used. Without it, the previous
			// selection is put back.
			if (resetDefaults) {
				// see if we have a selection
				Object selection = destinationCombo.getSelectedItem();
				if (selection instanceof OEFieldDestination) {
					destination = (OEFieldDestination) selection;
				} else if (isCustomDest) {
					destination = customDestParent;
				}
			} else {
				// try and restore last selection
				if (defaultItem instanceof OEFieldDestination) {
					// This destination drives the dependent fields whether or not the rebuilt list
					// still contains it.
					destination = (OEFieldDestination) defaultItem;
					// see if it is in new list
					destinationCombo.setSelectedItem(destination);
				} else {
					// may be an instruction we need to reinstate or custom dest
					destinationCombo.setSelectedItem(defaultItem);
				}
			}

			updateDestinationDependentFields(destination, resetDefaults);
		} finally {
			destinationCombo.addActionListener(destinationListener);
		}
	}

	private void clearDestinationDependentFields() {
		updateDestinationDependentFields(null, false);
	}

	private void updateDestinationDependentFields(final OEFieldDestination destination, boolean resetDefaults) {

		// may need to update clearing brokers
		if (destination != null) {
			if (FeatureData.useClearingBroker()) {
				this.getToolBar().updateClearingBrokers(getAccountInfo(), defaultBrokerRequiredByDestination(destination.getDisplayString()), true);
			}
		}

		// The strategy list is rebuilt before the display size because updateDisplaySize reads the
		// selected strategy.
		updateExDestList(destination, resetDefaults);

		updateExpireList(destination, resetDefaults);

		updateOrderTypes(destination, resetDefaults);

		// pass in so it can update state of display size box
		updateDisplaySize(destination, resetDefaults);
		updateSpecialHandlingInstructions(destination, false);

		// update commodities risk text field - might not be a viable risk on this security any more
		updateCommodityRiskState(destination, resetDefaults);

		populateSubAccountCombo();

	}

	private void updateExpireList(final OEFieldDestination destination, final boolean resetDefaults) {

		futuresLog.debug(" ");

		Object currentSelection = expireCombo.getSelectedItem();
		// A GTD selection is dropped so it is never carried over to the new list.
		if (currentSelection != null && expireCombo.isGTD()) {
			currentSelection = null;
		}
		final String defaultSelection =
			CustomDefaultsUtil.getStringProperty(getSymbolData(), getDefaults(), getFuturesSetID(), "oe.default.tif");
		// With a null destination the expiry combo stays empty.
		expireCombo.removeAllItems();
		if (destination != null) {
			Vector<String> expireList = getExpireList(destination);
			Collections.sort(expireList);
			expireCombo.setModel(new DefaultComboBoxModel<>(expireList));
			updateComboSelection(expireCombo, defaultSelection, currentSelection, resetDefaults);
		}
	}

	private void updateOrderTypes(final OEFieldDestination destination, boolean resetDefaults) {
		updateOrderTypes(destination, resetDefaults, false);
	}

	private void updateOrderTypes(final OEFieldDestination destination, boolean resetDefaults, boolean isUrgencyChange) {

		futuresLog.debug("");

		Object currentSelection = orderTypeCombo.getSelectedItem();
		final String defaultSelection =
			CustomDefaultsUtil.getStringProperty(getSymbolData(),
				getDefaults(),
				getFuturesSetID(),
				"oe.default.orderType");

		// The listener is detached while the list is refilled. orderTypeChanged is then called
		// once at the end, even when the destination is null and the combo is empty.
		orderTypeCombo.removeActionListener(orderTypeActionListener);
		orderTypeCombo.removeAllItems();
		if (destination != null) {
			Vector<OEFieldOrderType> orderTypeList = getOrderTypeList(destination);

			orderTypeList = checkOrderTypeList(orderTypeList, destination);
			Collections.sort(orderTypeList, new OEFieldComparator());
			orderTypeCombo.setModel(new DefaultComboBoxModel<>(orderTypeList));
			updateComboSelection(orderTypeCombo, defaultSelection, currentSelection, resetDefaults, true, isUrgencyChange);
		}
		orderTypeCombo.addActionListener(orderTypeActionListener);
		orderTypeChanged();
	}

	private void checkUpdateStrategyOrderTypes(OEFieldDestination destination) {

		Vector<OEFieldOrderType> list = getOrderTypeList(destination);

		// None, instruction or absent strategies keep the destination's order types unchanged.
		if (currentAlgoStrategy == null || currentAlgoStrategy.isNoneStrategy() || currentAlgoStrategy.isInstruction()) {
			// keep the destination's order types
		} else {
			List<OEFieldOrderType> strategyList = currentAlgoStrategy.getOrderTypes(list);
			// The list is cleared and refilled in place. The identity check matters: if the
			// strategy returned this same list, clear would empty it before addAll copies from it.
			if (strategyList != null && strategyList != list) {
				list.clear();
				list.addAll(strategyList);
			}
		}

		final Object currentSelection = orderTypeCombo.getSelectedItem();

		final String defaultSelection =
			CustomDefaultsUtil.getStringProperty(getSymbolData(), getDefaults(), getFuturesSetID(), "oe.default.orderType");

		orderTypeCombo.removeActionListener(orderTypeActionListener);

		orderTypeCombo.removeAllItems();

		list = checkOrderTypeList(list, destination);

		Collections.sort(list, new OEFieldComparator());
		orderTypeCombo.setModel(new DefaultComboBoxModel<>(list));
		// Unlike updateOrderTypes, this does not call orderTypeChanged afterwards.
		updateComboSelection(orderTypeCombo, defaultSelection, currentSelection, false, true);

		orderTypeCombo.addActionListener(orderTypeActionListener);
	}

	/**
	 * Edits the given vector in place and returns it. Stop-price order types are removed when
	 * neither stop price layout field is shown.
	 */
	protected Vector<OEFieldOrderType> checkOrderTypeList(Vector<OEFieldOrderType> orderTypeList, OEFieldDestination destination) {

		boolean fieldUsed = isLayoutFieldUsed("field.stop.price") || isLayoutFieldUsed("field.stop.price.bigButton");
		if (!fieldUsed) {
			// Walks backwards so removing an entry does not shift entries not yet visited.
			for (int x = orderTypeList.size() - 1; x >= 0; x--) {
				OEFieldOrderType orderType = orderTypeList.get(x);
				if (isStopPrice(orderType)) {
					orderTypeList.remove(x);
				}
			}
		}
		// only care about urgency combo box if that layout item is active
		if (isLayoutFieldUsed("field.p72.dr.urgency") && urgencyComboBox != null) {
			super.checkUrgencyFilteredOrderTypes(orderTypeList);
		}
		return orderTypeList;
	}

	private void updateComboSelection(final JComboBox combo, final Object defaultSelection, final Object lastSelection,
		boolean resetDefaults) {
		updateComboSelection(combo, defaultSelection, lastSelection, resetDefaults, false);
	}

	private void updateComboSelection(final JComboBox combo, final Object defaultSelection, final Object lastSelection,
		boolean resetDefaults, boolean isOrderTypes) {
		updateComboSelection(combo, defaultSelection, lastSelection, resetDefaults, isOrderTypes, false);
	}

	/**
	 * Does nothing on an empty combo. With reset, the default is tried first and then the last
	 * selection. Without reset, the order is reversed, with the urgency default in between. An
	 * item not in the list leaves the index at -1, so the next candidate is tried.
	 */
	private void updateComboSelection(final JComboBox combo, final Object defaultSelection, final Object lastSelection,
		boolean resetDefaults, boolean isOrderTypes, boolean isUrgencyChange) {

		if (combo != null && combo.getItemCount() > 0) {

			if (isOrderTypes) {
				// A new model already has its first item selected. Clearing it lets the default
				// and last-selection checks below take effect for order types.
				combo.setSelectedItem(null);
			}

			if (resetDefaults) {
				if (defaultSelection != null) {
					combo.setSelectedItem(defaultSelection);
				}

				// now check if any exists in current list if not try to set last selected
				if (combo.getSelectedIndex() == -1 && lastSelection != null) {
					combo.setSelectedItem(lastSelection);
				}

			} else {
				// try and retain existing values
				// first see if the existing settings are valid
				if (lastSelection != null) {
					combo.setSelectedItem(lastSelection);
				}

				if (isUrgencyChange) {
					setUrgencyDefaultOrderType();
				}

				// now check if any exists in current list if not try to set last selected defaults
				if (combo.getSelectedIndex() == -1 && defaultSelection != null) {
					combo.setSelectedItem(defaultSelection);
				}
			}

			// fall back so there is something selected... in case they are using custom defaults
			if (combo.getSelectedIndex() == -1 && isOrderTypes) {
				// Order types get one more fixed candidate before settling on the first entry.
				OEFieldOrderType otype = new OEFieldOrderType(1);
				combo.setSelectedItem(otype);
			}

			// fall back so there is something selected... in case they are using custom defaults
			if (combo.getSelectedIndex() == -1) {
				combo.setSelectedIndex(0);
			}
		}
	}

	private void updateDisplaySize(final OEFieldDestination destination, final boolean resetDefaults) {

		futuresLog.debug("");

		boolean enable = false;

		if (destination != null) {

			enable = destination.allows(1024);

			// there are specific exceptions that we need to check!
			final String exDest = exDestCombo.getSelectedStrategyDisplayName();
			if (exDest != null) {
				String destString = destination.getDestination();
				// A JPMS-SOR destination with the Stealth strategy never allows display size,
				// whatever the destination itself allows.
				if (destString.toUpperCase().startsWith("JPMS-SOR")) {
					if ("Stealth".equalsIgnoreCase(exDest)) {
						enable = false;
					}
				}
			}

			displaySizeCheckBox.setEnabled(enable);

			// In styles B, C and custom the field follows the destination alone. In other styles
			// it also needs the checkbox ticked.
			if (isStyleBorCorCustom()) {
				displaySizeField.setEnabled(enable);
			} else {
				displaySizeField.setEnabled(enable && displaySizeCheckBox.isSelected());
			}
		} else {
			displaySizeCheckBox.setEnabled(false);
			displaySizeField.setEnabled(false);
		}

		if (resetDefaults) {
			final OrderEntryDefaults localDefaults = getDefaults();
			// A change ticket defaults to 0, so the checkbox starts unticked. Otherwise the
			// per-symbol custom default is used, falling back to 0.
			final int defaultDisplaySize =
				isChangeTicket ? 0 : CustomDefaultsUtil.getIntProperty(getSymbolData(), localDefaults, getFuturesSetID(),
					"oe.default.displaySize", 0);

			displaySizeCheckBox.setSelected(enable && defaultDisplaySize > 0);

			if (destinationIs(destination, 3)) {
				displaySizeField.setIncrementType(2, defaultDisplaySize);
			} else {
				displaySizeField.setIncrementType(1, defaultDisplaySize);
			}
		}

		// update enabled state if we could not enable it
		if (!displaySizeCheckBox.isEnabled()) {
			displaySizeCheckBox.setSelected(false);
		}


		// Display size can never exceed the order size currently entered.
		displaySizeField.setMaximum(sizeField.getInteger());

		this.adjustDisplaySizeState();

		adjustVisibleFields();
	}

	@Override
	protected void triggerUpdateAlgoStrategyList() {
		// simply have to call update with resetDefaults set as false
		final OEFieldDestination destination = getSelectedDestination();
		updateExDestList(destination, false);
	}

	private void updateExDestList(OEFieldDestination destination, boolean resetDefaults) {

		futuresLog.debug("");

		exDestCombo.removeActionListener(exDestListener);
		String lastSelection = exDestCombo.getSelectedStrategyName();
		if (resetDefaults) {
			// On reset the previous strategy is ignored, so the destination default wins.
			lastSelection = null;
		}
		exDestCombo.removeAllItems();
		SymbolData symbolData = getSubscribedSymbolData();
		// A custom destination builds its own list and always includes its own strategy. The
		// instruction flag and the label are left as they were.
		if (isCustomDest) {
			AlgoStrategyList strategyList = new AlgoStrategyList(customDestName, symbolData);
			strategyList.addAlgoStrategyIfMissing(customDestStrategy);
			exDestCombo.setAlgoStrategyList(strategyList);
			isStrategyList = true;
		} else if (destination != null) {
			if (!isChangeTicket) {
				exDestCombo.setEnabled(true);
			}
			AlgoStrategyList strategyList = AlgoStrategyUtil.getStrategyList(destination.getDestination(), symbolData, true, true, true);
			// A list that is not a strategy list is shown as instructions, and the label switches
			// accordingly.
			if (strategyList.isStrategyList()) {
				exDestIsInstruction = false;
				isStrategyList = true;
			} else {
				exDestIsInstruction = true;
				isStrategyList = false;
			}
			exDestCombo.setAlgoStrategyList(strategyList);

			// need to update defaults from before
			String exdest = getDefaultExDestSelection(destination, strategyList, isStrategyList, lastSelection);

			// The selection is cleared first so that a default not in the list falls through to
			// the first entry instead of leaving an old item selected.
			exDestCombo.setSelectedIndex(-1);
			if (Util.isNotEmpty(exdest)) {
				exDestCombo.setSelectedItem(exdest);
			}

			if (exDestCombo.getSelectedIndex() == -1 && exDestCombo.getItemCount() > 0) {
				exDestCombo.setSelectedInitialIndex(0);
			}

			boolean doCustom = viewStyle == ViewStyle.CUSTOM && customTicket != null;
			// A custom label set for the broker strategy field takes precedence, so the label here
			// is not overwritten.
			if (doCustom && customTicket.isUseCustomLabels()) {

				if (customTicket.getCustomLabel("field.broker.strategy", null) != null) {
					doCustom = false;
				}
			}
			if (viewStyle == ViewStyle.STYLEC || doCustom) {
				// there seems to be a few labels on the screen so make sure we update them as required
				exDestLabel.setText(exDestIsInstruction ? INSTRUCTION_LABEL : STRATEGY_LABEL);
			} else if (viewStyle == ViewStyle.STYLEA || viewStyle == ViewStyle.STYLEB) {
				exDestLabel.setText(exDestIsInstruction ? INSTRUCTION_LABEL : "Algorithm");
			}
		}
		// Re-attached here, but without try/finally: an exception above leaves the listener
		// detached.
		exDestCombo.addActionListener(exDestListener);

		updateBrokerStrategySettingsPanel();
	}
}
