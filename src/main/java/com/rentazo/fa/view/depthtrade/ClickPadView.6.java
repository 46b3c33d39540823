package com.rentazo.fa.view.depthtrade;
import com.rentazo.fa.data.FeatureData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldOrderType;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OptionsStrings;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.algo.AlgoStrategyList;
import com.rentazo.fa.data.oe.algo.AlgoStrategyUtil;
import com.rentazo.fa.data.oe.ntarget.NTarget;
import com.rentazo.fa.data.oe.settings.OrderDefaultSet;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.plugin.AutoPluginActionEvent;
import com.rentazo.fa.data.tm.options.TargetOption;
import com.rentazo.fa.resources.oe.OrderEntryConstants;
import com.rentazo.fa.view.OESymbolTextField;
import com.rentazo.fa.view.SymbolTextFieldChangedListener;
import com.rentazo.fa.view.action.HeldCheckBox;
import com.rentazo.fa.view.action.OKButtonNotifier;
import com.rentazo.fa.view.laf.LAFFocusLabel;
import com.rentazo.fa.view.oe.ComplianceOverrideCheckBox;
import com.rentazo.fa.view.oe.NeoDestinationComboBox;
import com.rentazo.fa.view.oe.OEToolBar;
import com.rentazo.fa.view.oe.OEView;
import com.rentazo.fa.view.oe.SubAccountComboBox;
import com.rentazo.fa.view.oe.algo.AlgoStrategyComboBox;
import com.rentazo.fa.view.oe.futures.SpinnerSkin;
import com.rentazo.fa.view.oe.helpers.AccountComboBox;
import com.rentazo.util.CustomDefaultsUtil;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;
import java.awt.Insets;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class ClickPadView extends OEView implements OrderEntryConstants,
		SymbolTextFieldChangedListener, OKButtonNotifier {

	// /////////////////////////////////////////////
	// ////////// Options Controls //////////////
	// /////////////////////////////////////////////

	// labels
	private final JLabel underlierPosLabel = new LAFFocusLabel(
			OptionsStrings.EQUITY_POS_LABEL);
	private final JLabel optionPosLabel = new LAFFocusLabel(
			OptionsStrings.OPTION_POS_LABEL);

	// /////////////////////////////////////////////
	// /// Core Non-Class Level Variables //////
	// /////////////////////////////////////////////
	// important widgets
	private OESymbolTextField symbolField = new OESymbolTextField();
	private final OrderTypeComponent orderTypeField = new OrderTypeComponent();
	private final NeoDestinationComboBox destinationCombo = new NeoDestinationComboBox(
			this);
	private final AlgoStrategyComboBox strategyCombo = new StrategyComboBox();
	private final ExpiresComponent expiresField = new ExpiresComponent();
	private final JTextField memoTextField = new JTextField();
	private AccountComboBox accountComboBox = null;
	private final MySizeSpinner sizeField = new MySizeSpinner(
			SpinnerSkin.Style.NORMAL, 7);
	private final SpinnerSkin.StyledINCASpinner displaySizeField = SpinnerSkin
			.createStyledINCASpinner(SpinnerSkin.Style.NORMAL, 7);

	private TradeTypeToggleButton buyTradeTypeToggle = new TradeTypeToggleButton(
			buySides);
	private TradeTypeToggleButton sellTradeTypeToggle = new TradeTypeToggleButton(
			sellSides);
	private final HeldCheckBox jcbHeld = new HeldCheckBox();
	private final PriceButton lastPriceButton = new PriceButton(" ", true);
	private final PriceButton bidPriceButton = new PriceButton(" ", true);
	private final PriceButton askPriceButton = new PriceButton(" ", true);
	// custom text fields
	private final JTextField customText1 = new JTextField();
	private final JTextField customText2 = new JTextField();
	private final JTextField customText3 = new JTextField();
	private final SubAccountComboBox subAccountCombo = new SubAccountComboBox();
	private final ComplianceOverrideCheckBox complianceOverrideCheckBox = new ComplianceOverrideCheckBox();
	private final JComboBox underlierPosCombo = new JComboBox();
	private final JComboBox optionPosCombo = new JComboBox();
	// used for disabling open/close combo's based upon previous order and user
	// interaction
	private boolean openPosEnabled = true;
	private boolean closePosEnabled = true;
	/**
	 * Read by getCycledTargetOrDefaultSize and getCycledTargetOrDefaultAccount to seed the size
	 * and account from the cycled target.
	 */
	private NTarget cycledTarget = null;
	// need to store fields from symbol that set defaults when we selected a
	// target
	private SymbolData targetHasSetDefaultsSymbolData = null;

	private void updateSubDestinationsForIncaPegging() {
		OEFieldDestination destField = null;
		String destName = null;
		final Object obj = destinationCombo.getSelectedItem();
		if (obj instanceof OEFieldDestination) {
			destField = (OEFieldDestination) obj;
			destName = destField.getDestination();
		}
		// A custom destination takes precedence over the combo selection.
		if (isCustomDest) {
			destField = customDestParent;
			destName = customDestName;
		}
		// With no destination field, the strategy list is built from the name alone and offers no
		// pegging strategies.
		if (destField != null) {
			// get list of strategies for Inca Pegging
			final AlgoStrategyList list = AlgoStrategyUtil
					.getStrategyListForIncaPegging(destName,
							getSubscribedSymbolData());
			strategyCombo.setAlgoStrategyList(list);
			// Only this destination gets a preselected strategy; for the others the combo keeps
			// its own selection.
			if (destinationIs(2)) {
				strategyCombo.setSelectedItem("Brut-Out");
			}
		} else {
			// else just get a list of strategies that use this parent
			// destination (i.e. no pegging)
			final AlgoStrategyList list = new AlgoStrategyList(destName,
					getSubscribedSymbolData());
			strategyCombo.setAlgoStrategyList(list);
		}
	}

	/**
	 * Here we simply notify plugins about target change.<br>
	 * {@link #updateSelectedTarget(NTarget,boolean, boolean) This} one
	 * performs the necessary UI updates.
	 */
	@Override
	public void targetChanged(final NTarget target) {
		// Plugins hear about the change only when the target passes the cycled-target check. The
		// UI itself is updated in updateSelectedTarget.
		if (shouldProcessCycledTarget(target, false)) {
			notifyPlugins(this, new AutoPluginActionEvent(this, 12, target));
		}
	}

	@Override
	public void updateSelectedTarget(final NTarget selectedTarget,
			final boolean processOverridePrefs,
			final boolean isTargetSelectionChanged) {
		// A null target changes no fields, but it is still passed on to plugins and the OK button
		// state is refreshed.
		if (selectedTarget == null) {
			StringOut.println("updateSelectedTarget: null");
		} else {
			final boolean doAccountOverride = getDefaults()
					.getBooleanProperty(null, "tms.overrideDefaultAccount",
							false);
			final String targetAccount = selectedTarget.getAccount();
			final boolean accountsMatch = doesTargetAccountMatchCurrent(targetAccount);

			// keep track of symbol data so we can give accurate comment on if
			// dest. update needed
			targetHasSetDefaultsSymbolData = selectedTarget.getSymbolData();

			StringOut.println("updateSelectedTarget: "
					+ selectedTarget.getSide() + ", "
					+ selectedTarget.getOrderLeaves() + ", "
					+ selectedTarget.getPreferredSymbol() + ", "
					+ selectedTarget.getAccount());
			// Side buttons are updated for every non-null target, before the account check. In
			// this view the call does nothing.
			updateSideButtonsWithTarget(selectedTarget); // always
			// here
			if (doAccountOverride || accountsMatch) {
				// A failure to set the account is only logged, and the remaining overrides still
				// run against the current account.
				if (doAccountOverride && !accountsMatch) {
					try {
						StringOut.println("Setting target account: "
								+ targetAccount);
						accountComboBox.setSelectedAccount(targetAccount,
								targetAccount);
					} catch (final Exception e) {
						StringOut.println("Unable to set target account", e);
					}
				}
				if (processOverridePrefs) {
					final boolean doQuantityOverride = getDefaults()
							.getBooleanProperty(
									null,
									"tms.overrideQuantity",
									false);
					final boolean doQuantityMinimum = getDefaults()
							.getBooleanProperty(
									null,
									"tms.overrideQuantity.minimum",
									false);
					final boolean doDestOverride = getDefaults()
							.getBooleanProperty(
									null,
									"tms.overrideDestWithTarget",
									false);
					final boolean doExpireOverride = getDefaults()
							.getBooleanProperty(
									null,
									"tms.overrideExpireWithTarget",
									false);
					// order note override is "on" by default
					final boolean doOrderNoteOveride = getDefaults()
							.getBooleanProperty(
									null,
									"tms.overrideOrderNoteWithTarget",
									true);
					final boolean doCustomTextOveride = getDefaults()
					// override of custom text is "off" by default
							.getBooleanProperty(
									null,
									"tms.overrideCustomTextWithTarget",
									false);
					// don't mess with the size field if we are editing it!
					if (doQuantityOverride && !isSizeBeingEdited) {
						doTargetSizeOverride(selectedTarget, doQuantityMinimum);
					}
					if (doDestOverride) {
						doTargetDestinationOverride(selectedTarget);
					}
					if (doExpireOverride) {
						doTargetExpiresOverride(selectedTarget);
					}
					// sub account override is a default setting not available
					// via a user
					// preference
					// so we process this whether the account is being
					// overridden or not
					doTargetSubAccountOverride(selectedTarget);
					if (doCustomTextOveride) {
						doTargetCustomTextOverride(selectedTarget);
					}
					if (doOrderNoteOveride) {
						doTargetMemoOverride(selectedTarget);
					}
					// The clearing broker override is queued with invokeLater, so it runs on the
					// event thread only after this whole call returns. That is after the plugin
					// notification and notifyOKButton below, so anything they read still holds the
					// old clearing broker.
					if (FeatureData.useClearingBroker()) {
						SwingUtilities
								.invokeLater(new Runnable() {
									@Override
									public void run() {
										doDepthTradeClearingBrokerOverride(selectedTarget);
									}
								});
					}
					doTargetOptionPositionOverride(selectedTarget);
					doTargetUnderlierPositionOverride(selectedTarget);
					// The settlement overrides are applied only here and never in
					// recheckTargetOverrides. The price override is applied only there.
					if (isLayoutFieldUsed("field.settlement.currency")) {
						doSettleCcyOverride(selectedTarget);
					}
					if (isLayoutFieldUsed("field.settlementtype.combo")) {
						doSettlementTypeOverride(selectedTarget);
					}
				}
			}
		}
		notifyPlugins(this, new AutoPluginActionEvent(this, 13,
				selectedTarget));
		notifyOKButton();
	}

	/**
	 * Reapplies the configured target overrides to the order entry fields.
	 * 
	 * @param target
	 */
	private void recheckTargetOverrides(NTarget target) {
		if (target == null) {
			return;
		}
		// Reapplies only when the target qualifies as a cycled-target override; otherwise every
		// field is left untouched.
		if (!shouldDoCycledTargetOverrides(target, false)) {
			return;
		}

		final boolean doAccountOverride = getDefaults().getBooleanProperty(
				null, "tms.overrideDefaultAccount", false);
		final boolean doPriceOverride = getDefaults().getBooleanProperty(null,
				"tms.overridePriceWithTarget", false);
		final boolean doQuantityOverride = getDefaults().getBooleanProperty(
				null, "tms.overrideQuantity", false);
		final boolean doQuantityMinimum = getDefaults().getBooleanProperty(
				null, "tms.overrideQuantity.minimum", false);
		final boolean doDestOverride = getDefaults().getBooleanProperty(null,
				"tms.overrideDestWithTarget", false);
		final boolean doExpireOverride = getDefaults().getBooleanProperty(null,
				"tms.overrideExpireWithTarget", false);
		// order note override is "on" by default
		final boolean doOrderNoteOveride = getDefaults().getBooleanProperty(
				null, "tms.overrideOrderNoteWithTarget",
				true);
		final boolean doCustomTextOveride = getDefaults()
				// override of custom text is "off" by default
				.getBooleanProperty(null,
						"tms.overrideCustomTextWithTarget",
						false);
		// //////////////////////////////////////////////////////
		// / process the account
		// ----------------------------------------------------------------------------------------
		if (doAccountOverride) {
			try {
				final String targetAccount = target.getAccount();
				final boolean sameAccounts = doesTargetAccountMatchCurrent(targetAccount);
				// Here an empty target account never replaces the current one.
				if (Util.isNotEmpty(targetAccount) && !sameAccounts) {
					StringOut.println("Setting target account: "
							+ targetAccount);
					accountComboBox.setSelectedAccount(targetAccount,
							targetAccount);
				}
			} catch (final Exception e) {
				StringOut.println("Unable to set target account", e);
			}
		}
		// don't mess with the size field if we are editing it!
		if (doQuantityOverride && !isSizeBeingEdited) {
			doTargetSizeOverride(target, doQuantityMinimum);
		}
		if (doDestOverride) {
			doTargetDestinationOverride(target);
		}
		if (doPriceOverride) {
			doTargetPriceOverride(target);
		}
		if (doExpireOverride) {
			doTargetExpiresOverride(target);
		}
		// sub account override is a default setting not available via a user
		// preference
		// so we process this whether the account is being overridden or not
		doTargetSubAccountOverride(target);
		if (doCustomTextOveride) {
			doTargetCustomTextOverride(target);
		}
		if (doOrderNoteOveride) {
			doTargetMemoOverride(target);
		}
		doTargetOptionPositionOverride(target);
		doTargetUnderlierPositionOverride(target);
		if (FeatureData.useClearingBroker()) {
			// Deferred like the other call site, so the clearing broker is set after every other
			// override in this method has been applied.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					doDepthTradeClearingBrokerOverride(target);
				}
			});
		}
	}

	private void doTargetSizeOverride(final NTarget target,
			final boolean useMinimumValue) {
		if (target == null) {
			return;
		}
		// Example with the minimum rule: leaves 500 and initialSize "200.0" give 200; leaves 100
		// and the same default give 100. The string is parsed as a double and truncated, so
		// "200.7" counts as 200.
		int newSize = target.getLeavesQuantity();
		final int minSize = newSize;
		// process overrides for minimum value
		if (useMinimumValue) {
			final OrderDefaultSet defaultSet = getDefaults().getOrderDefaultSet(
					getSetID());
			if (defaultSet != null) {
				final String sizeString = CustomDefaultsUtil.getStringProperty(
						getSymbolData(), getDefaults(), defaultSet,
						"oe.default.initialSize");
				if (sizeString != null) {
					final int defaultSize = Double.valueOf(sizeString)
							.intValue();
					newSize = Math.min(minSize, defaultSize);
				}
			}
		}
		// A negative leaves quantity is clamped, so leaves of -5 put 0 in the size field.
		if (newSize < 0) {
			newSize = 0;
		}
		sizeField.setValue(Integer.valueOf(newSize));
	}

	private void doTargetPriceOverride(final NTarget target) {
		if (target == null) {
			return;
		}
		final double targetPrice = target.getPrice();
		// A price of exactly 0.0 is taken to mean the target has no limit price. Only priced
		// targets change the order type.
		final boolean targetIsLMT = targetPrice != 0.0d;
		final int overridePriceMode = getDefaults().getIntProperty(null,
				"tms.overridePriceMode", 0);
		if (overridePriceMode == 1
				&& !targetIsLMT) {
			return;
		}
		if (targetIsLMT) {
			// With no destination there is no order type list, so a list holding only LMT is
			// installed so the selection below can find it.
			if (!isDestinationSelected()) {
				// set the valid list if we don't have a destination
				final OEFieldOrderType tmpField = new OEFieldOrderType("LMT");
				final Vector<OEFieldOrderType> tmpList = new Vector<OEFieldOrderType>();
				tmpList.add(tmpField);
				orderTypeField.setOrderTypeList(tmpList);
			}
			// set the actual order type
			orderTypeField.setSelectedItem("LMT");
		}
	}

	private void doTargetDestinationOverride(final NTarget target) {
		super.doTargetDestinationOverride(target, false, destinationCombo,
				strategyCombo);
	}

	private void doTargetExpiresOverride(final NTarget target) {
		if (target == null || target.getOEMessage() == null) {
			return;
		}
		expiresField.doTargetExpiresOverride(target);
	}

	private void doTargetMemoOverride(final NTarget target) {
		if (target == null || target.getOEMessage() == null) {
			return;
		}
		boolean doSelectDefault = true;
		if (isLayoutFieldUsed("field.memo")) {
			// When the target carries field 1320, its text replaces the memo. Otherwise, or when
			// the memo field is not in the layout, the default memo is restored.
			final OEField field = target.getOEMessage().findField(1320);
			if (field != null) {
				doSelectDefault = false;
				final String externalNote = field.getDisplayString();
				memoTextField.setText(externalNote);
				memoTextField.setCaretPosition(0); // so I can see the START of
				// a note
			}
		}
		if (doSelectDefault) {
			setDefaultMemoField();
		}
	}

	private void doTargetSubAccountOverride(final NTarget target) {
		if (target == null || target.getOEMessage() == null) {
			return;
		}
		if (isLayoutFieldUsed("field.subAccount")) {
			// sub account will check to see if this target has a sub account,
			// and then
			// select the matching item or set to none.
			subAccountCombo.doTargetSubAccountOverride(target);
			// Fields that depend on the sub account are refreshed right after its selection may
			// have changed.
			updateSubAccountDependentFields();
		}
	}

	/**
	 * @param target
	 * @return The targetOption we parsed, null if none.
	 */
	private TargetOption doTargetOptionPositionOverride(final NTarget target) {
		// A null target re-enables both open and close. When the target is not processed, both
		// flags keep their previous values.
		if (target == null) {
			openPosEnabled = true;
			closePosEnabled = true;
			return null;
		}
		if (!shouldProcessCycledTarget(target, false)) {
			return null;
		}
		// note that I must reset these for NON OPTIONS SYMBOLS!
		openPosEnabled = true;
		closePosEnabled = true;
		TargetOption targetOption = null;
		final SymbolData sd = target.getSymbolData();
		// For an option symbol, any non-null value other than the CLOSE text, ignoring case,
		// counts as OPEN.
		if (sd != null && sd.isOption()) {
			final String targetOptionPos = target.getOEMessage().getString(
					36944);
			if (targetOptionPos != null) {
				targetOption = TargetOption.OPEN;
				if (TargetOption.CLOSE.getText().equalsIgnoreCase(targetOptionPos)) {
					targetOption = TargetOption.CLOSE;
				}
			}
		}
		// The chosen side stays enabled and the opposite side is disabled, so the user cannot pick
		// the other position for this target.
		if (targetOption != null) {
			switch (targetOption) {
			case OPEN: {
				optionPosCombo.setSelectedItem(OptionsStrings.OPEN_LABEL);
				openPosEnabled = true;
				closePosEnabled = false;
				break;
			}
			case CLOSE: {
				optionPosCombo.setSelectedItem(OptionsStrings.CLOSE_LABEL);
				openPosEnabled = false;
				closePosEnabled = true;
				break;
			}
			default:
				break;
			}
		}
		return targetOption;
	}

	private void doTargetUnderlierPositionOverride(final NTarget target) {
		if (target == null) {
			return;
		}
		if (!shouldProcessCycledTarget(target, false)) {
			return;
		}
		final SymbolData sd = target.getSymbolData();
		if (sd == null || !sd.isOption()) {
			return;
		}
		final OEField field = target.getOEMessage().findField(395);
		// A value of 1 selects uncovered and any other value selects covered. A missing or
		// non-long field leaves the combo as it was.
		if (field instanceof OEFieldLong) {
			final int fieldValue = ((OEFieldLong) field).getInteger();
			String fieldStr = OptionsStrings.COVER_FULL_LABEL;
			if (fieldValue == 1) {
				fieldStr = OptionsStrings.UNCOVER_FULL_LABEL;
			}
			underlierPosCombo.setSelectedItem(fieldStr);
		}
	}

	/**
	 * set all custom text fields for modify orders
	 * 
	 * @param target
	 */
	private void doTargetCustomTextOverride(final NTarget target) {
		if (target == null || target.getOEMessage() == null) {
			return;
		}
		// Each custom text box is filled from its own message field: 280, 283 and 284 in order.
		setCustomTextFromOEField(customText1, target.getOEMessage()
				.findField(280));
		setCustomTextFromOEField(customText2, target.getOEMessage()
				.findField(283));
		setCustomTextFromOEField(customText3, target.getOEMessage()
				.findField(284));
	}

	private int getCycledTargetOrDefaultSize(final int defaultSize) {
		Integer size = null;
		final NTarget target = cycledTarget;
		if (shouldDoCycledTargetOverrides(target, false)) {
			final OrderEntryDefaults defaults = getDefaults();
			final boolean doQuantityOverride = defaults.getBooleanProperty(null,
					"tms.overrideQuantity", false);
			final boolean doQuantityMinimum = defaults.getBooleanProperty(null,
					"tms.overrideQuantity.minimum", false);
			// don't mess with the size field if we are editing it!
			if (doQuantityOverride && !isSizeBeingEdited) {
				// Example: leaves 300 and a preferred size of 100 give 100. A missing preference
				// reads as -1 and keeps 300. A negative leaves quantity is clamped to 0 further
				// down.
				final int targetLeavesSize = target.getLeavesQuantity();
				size = Integer.valueOf(targetLeavesSize);
				if (doQuantityMinimum) {
					final OrderDefaultSet defaultSet = defaults
							.getOrderDefaultSet(getSetID());
					if (defaultSet != null) {
						final int prefSize = CustomDefaultsUtil
								.getIntProperty(getSymbolData(), defaults,
										defaultSet,
										"oe.default.initialSize",
										-1);
						if (prefSize >= 0) {
							final int newSize = Math.min(targetLeavesSize,
									prefSize);
							size = Integer.valueOf(newSize);
						}
					}
				}
			}
		}
		// The caller's default is used only when no override applied, and it is returned
		// unclamped.
		if (size == null) {
			// use incoming default if no preference or target
			size = Integer.valueOf(defaultSize);
		} else {
			if (size.intValue() < 0) {
				size = Integer.valueOf(0);
			}
		}
		return size.intValue();
	}

	private String getCycledTargetOrDefaultAccount(final String defaultAccount) {
		String account = null;
		final NTarget target = cycledTarget;
		if (shouldDoCycledTargetOverrides(target, false)) {
			final OrderEntryDefaults defaults = getDefaults();
			final boolean overrideAccount = defaults.getBooleanProperty(null,
					"tms.overrideDefaultAccount", false);
			if (overrideAccount) {
				account = target.getAccount();
			}
		}
		// An empty or null target account falls back to the default, as does a disabled override.
		if (Util.isEmpty(account)) {
			// use incoming default if no preference or target
			account = defaultAccount;
		}
		return account;
	}

	@Override
	public void updateSideButtonsWithTarget(final NTarget selectedSubTarget) {
		// no-op
	}

	// ////////////////////////////////////////////////////////
	// //////////// service methods /////////////////
	// ////////////////////////////////////////////////////////

	private boolean isDestinationSelected() {
		final Object obj = destinationCombo.getSelectedItem();
		// The NONE entry counts as no destination.
		if (obj != null && !OrderEntryStrings.NONE_STRING.equals(obj)) {
			return true;
		}
		return false;
	}

	// ////////////////////////////////////////////
	// ////// Service Methods to titles //////////
	// ////////////////////////////////////////////
	@Override
	protected void setTitle(final String title) {
		super.setTitle(title);
	}

	@Override
	protected String getTitle() {
		return super.getTitle();
	}

	// /////////////////////////////////////////////////////////////////
	// //////////// PUBLIC SERVICE METHODS ///////////////
	// /////////////////////////////////////////////////////////////////

	@Override
	public void setAccount(final OEMessage message) {
		super.setAccount(message);
	}

	@Override
	public void setAccount(final OEMessageAccount account) {
		if (account != null) {
			super.setAccountInfo(account);
			populateSubAccountCombo();
			setAcctDefaultSubAccount();
		}
	}

	@Override
	public void setAccount(final String accountName) {
		super.setAccount(accountName);
	}

	@Override
	public void oeViewLockedChanged(final boolean locked, final Object source) {
		// A change this view broadcast itself is ignored, so it is not applied a second time.
		if (source == this) {
			return;
		}
		// only do the toolbar if for some reason the toolbar is available
		final OEToolBar toolBar = getToolBar();
		if (toolBar != null) {
			toolBar.setWindowLayoutLocked(locked);
		}
	}

	@Override
	public void oeViewToolBarVisible(final boolean visible, final Object source) {
		if (source == this) {
			return;
		}
		// toggleToolBar flips the state, so it is called only when the current visibility differs
		// from the requested one.
		if (super.isToolBarVisible() != visible)
		{
			super.toggleToolBar();
		}
	}

	// ////////////////////////////////////////////
	// /////// Service Methods to field //////////
	// ////////////////////////////////////////////
	private void initCheckBox(final JCheckBox checkbox) {
		checkbox.setBorder(BorderFactory.createEmptyBorder());
		checkbox.setMargin(new Insets(0, 0, 0, 0));
	}

	private void clearAllFields(final boolean clearSymbol) {
		if (clearSymbol) {
			symbolField.setText("");
			updateSymbolDescription(null);
		}
		// Order matters here: the side toggles are reset before updateSidePlusPriceButtons reads
		// them.
		sizeField.setValue(Double.valueOf(0.d));
		displaySizeField.setValue(0.);
		destinationCombo.setSelectedItem(OrderEntryStrings.NONE_STRING);
		bidPriceButton.setPrice(0.0, " ");
		askPriceButton.setPrice(0.0, " ");
		lastPriceButton.setPrice(0.0, " ");
		customText1.setText("");
		customText2.setText("");
		customText3.setText("");
		memoTextField.setText("");
		// An index of -1 leaves the sub account combo with no selection.
		subAccountCombo.setSelectedIndex(-1);
		complianceOverrideCheckBox.setSelected(false);
		jcbHeld.setHeld(false);
		buyTradeTypeToggle.resetSide();
		sellTradeTypeToggle.resetSide();
		updateSidePlusPriceButtons();
		updateOptionState(false); // this is where option fields are cleared!!
	}

	/**
	 * Enable or disable the options combos
	 * 
	 * @param isOption
	 */
	private void updateOptionState(final boolean isOption) {
		// Selections are cleared only when disabling. Enabling keeps whatever the combos already
		// hold.
		if (!isOption) {
			optionPosCombo.setSelectedIndex(-1);
			underlierPosCombo.setSelectedIndex(-1);
		}
		optionPosLabel.setEnabled(isOption);
		optionPosCombo.setEnabled(isOption);
		underlierPosLabel.setEnabled(isOption);
		underlierPosCombo.setEnabled(isOption);
	}

	private void enableDisplaySize(final OEFieldDestination dest) {
		// update the display size for the destination without resetting its
		// defaults
		updateDisplaySize(dest, false);
	}

	/**
	 * Enables or disables all five cancel buttons together.
	 */
	protected void enableSendButtons(final boolean enable) {
		jbCancelLast.setEnabled(enable);
		jbCancelSymbol.setEnabled(enable);
		jbCancelAll.setEnabled(enable);
		jbCancelSymbolBuys.setEnabled(enable);
		jbCancelSymbolSells.setEnabled(enable);
	}

	/**
	 * A strategy combo that enables every strategy display name it is given.
	 */
	private class StrategyComboBox extends AlgoStrategyComboBox {
		@Override
		public boolean enableStrategyDisplayName(final String strategyDisplayName) {
			return true;
		}
	}

}
