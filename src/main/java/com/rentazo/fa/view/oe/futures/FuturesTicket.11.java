package com.rentazo.fa.view.oe.futures;
import com.rentazo.fa.data.FeatureData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OEDestinations;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEFieldOrderType;
import com.rentazo.fa.data.oe.OEFieldTradeType;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.TradeType;
import com.rentazo.fa.data.oe.algo.AlgoStrategyList;
import com.rentazo.fa.data.oe.algo.AlgoStrategyUtil;
import com.rentazo.fa.data.oe.ntarget.NTarget;
import com.rentazo.fa.data.oe.settings.OrderDefaultSet;
import com.rentazo.fa.data.plugin.AutoPluginActionEvent;
import com.rentazo.fa.resources.oe.OrderEntryConstants;
import com.rentazo.fa.view.HasExampleImportTemplate;
import com.rentazo.fa.view.RESTExampleImportTemplate;
import com.rentazo.fa.view.SymbolTextFieldChangedListener;
import com.rentazo.fa.view.action.BrokerStrategySettingsPanel;
import com.rentazo.fa.view.action.OKButtonNotifier;
import com.rentazo.fa.view.common.ui.NTimeSpinner;
import com.rentazo.fa.view.laf.LAFFocusCheckBox;
import com.rentazo.fa.view.oe.NeoDestinationComboBox;
import com.rentazo.fa.view.oe.OEDestinationExtraInfoEntryPanel;
import com.rentazo.fa.view.oe.OEView;
import com.rentazo.fa.view.oe.OrderTypeComboBox;
import com.rentazo.fa.view.oe.algo.AlgoStrategyComboBox;
import com.rentazo.fa.view.oe.algo.extrainfo.AlgoStrategyViewExtraInfo;
import com.rentazo.fa.view.oe.calculator.QuantityCalculatorListener;
import com.rentazo.util.CustomDefaultsUtil;
import com.rentazo.util.Util;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FuturesTicket extends OEView implements OrderEntryConstants,
	SymbolTextFieldChangedListener, OKButtonNotifier,
	HasExampleImportTemplate, QuantityCalculatorListener, RESTExampleImportTemplate
{
    private static final Logger futuresLog = LoggerFactory.getLogger(FuturesTicket.class);

    protected final OrderTypeComboBox orderTypeCombo = new OrderTypeComboBox(this);
    protected final NeoDestinationComboBox destinationCombo = new NeoDestinationComboBox(this);
    protected final AlgoStrategyComboBox exDestCombo = new StrategyComboBox();
    protected final FuturesTermComboBox expireCombo = new FuturesTermComboBox();

    protected final LAFFocusCheckBox displaySizeCheckBox = new LAFFocusCheckBox("Display");

    protected final SpinnerSkin.StyledSizeSpinner sizeField = SpinnerSkin.createStyledSizeSpinner(SpinnerSkin.Style.NORMAL, 6);
    protected final SpinnerSkin.StyledPriceSpinner limitPriceField = SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL, 7, false, true);
    protected final SpinnerSkin.StyledPriceSpinner buyLimitPriceField = SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL, 7, false, true);
    protected final SpinnerSkin.StyledPriceSpinner sellLimitPriceField = SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL, 7, false, true);
    protected final SpinnerSkin.StyledINCASpinner displaySizeField = SpinnerSkin.createStyledINCASpinner(SpinnerSkin.Style.NORMAL, 6);

    protected final JRadioButton buyRadio = new JRadioButton(BUY_STRING, true);
    protected final JRadioButton sellRadio = new JRadioButton(SELL_STRING);

    private SymbolData targetHasSetDefaultsSymbolData = null;
    private boolean isChangeTicket = false;

    /**
     * Picks the sub-destination to preselect, taking the first candidate that is still in
     * exDestList: the last selection, then the saved default, then the destination's own default,
     * then NONE_STRING. Because every candidate must be listed, a stale name is never returned;
     * null comes back when nothing fits and the list has no NONE_STRING entry.
     */
    private String getDefaultExDestSelection(OEFieldDestination destination, AlgoStrategyList exDestList, boolean isStrategy, String lastSelection) {
        String selection = null;

        if (Util.isNotEmpty(lastSelection) && exDestList.contains(lastSelection)) {
            selection = lastSelection;
        }

        if (Util.isEmpty(selection)) // try saved defaults
        {
            String prefDest = CustomDefaultsUtil.getStringProperty(getSymbolData(), getDefaults(), getFuturesSetID(), "oe.default.destination");

            // The saved sub-destination is used only when the saved default destination is this
            // one, matched by either its code or its display string.
            if (Util.equals(destination.getDestination(), prefDest) || Util.equals(destination.getDisplayString(), prefDest)) {
                String prefExDest;
                // Strategy lists and instruction lists are saved under separate keys, so each kind
                // keeps its own preference.
                if (isStrategy) {
                    prefExDest = CustomDefaultsUtil.getStringProperty(getSymbolData(), getDefaults(), getFuturesSetID(), "oe.default.exdest");
                } else {
                    prefExDest = CustomDefaultsUtil.getStringProperty(getSymbolData(), getDefaults(), getFuturesSetID(), "oe.default.instruction");
                }
                if (Util.isNotEmpty(prefExDest) && exDestList.contains(prefExDest)) {
                    selection = prefExDest;
                }
            }
        }

        if (Util.isEmpty(selection)) {
            final String defaultExDest = OEDestinations.getDefaultExDestination(destination.getDestination(), exDestList.getNameList());
            if (Util.isNotEmpty(defaultExDest) && exDestList.contains(defaultExDest)) {
                selection = defaultExDest;
            }
        }

        if (Util.isEmpty(selection) && exDestList.contains(OrderEntryStrings.NONE_STRING)) {
            selection = OrderEntryStrings.NONE_STRING;
        }

        return selection;
    }

    /**
     * Reacts to a sub-destination change. It only ever disables the display size controls and
     * never re-enables them. The broker settings panel is refreshed even when no destination is
     * selected.
     */
    private class ExDestinationListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            String exDestName = exDestCombo.getSelectedStrategyDisplayName();
            OEFieldDestination dest = getSelectedDestination();
            if (dest != null) {
                if (destinationIs(dest, 3)) {
                    if (exDestName.equals("Cross")) {
                        expireCombo.setSelectedItem("GTC");
                    }
                } else if (destinationIs(dest, 2)) {
                    if (isListed()) {
                        if (exDestName.equals("DOT")) {
                            displaySizeCheckBox.setEnabled(false);
                            displaySizeField.setEnabled(false);
                        }
                    } else {
                        if (exDestName.equals("Hunter")) {
                            displaySizeCheckBox.setEnabled(false);
                            displaySizeField.setEnabled(false);
                        }
                    }
                }
            }
            updateBrokerStrategySettingsPanel();
        }
    }

    /**
     * Rebuilds the sub-destination list for the current destination. A custom destination replaces
     * whatever the combo holds, so this check must stay after the combo is read.
     */
    private void updateSubDestinationsForIncaPegging() {
        OEFieldDestination destField = null;
        String destName = null;

        Object obj = destinationCombo.getSelectedItem();

        if (obj instanceof OEFieldDestination) {
            destField = (OEFieldDestination) obj;
            destName = destField.getDestination();
        }

        if (isCustomDest) {
            destField = customDestParent;
            destName = customDestName;
        }

        if (destField != null) {
            final AlgoStrategyList list = AlgoStrategyUtil.getStrategyListForIncaPegging(destName, getSubscribedSymbolData());
            exDestCombo.setAlgoStrategyList(list);

            if (destinationIs(2)) {
                exDestCombo.setSelectedItem("Brut-Out");
            }
        } else {
            // No destination field is known here, so the list is built from whatever name is at
            // hand, which may be null.
            final AlgoStrategyList list = new AlgoStrategyList(destName, getSubscribedSymbolData());
            exDestCombo.setAlgoStrategyList(list);
        }
    }

    /**
     * Moves focus into the broker time fields after an algo is chosen, but only for style A with
     * the broker fields expanded.
     */
    private void setFocusAfterAlgoSelection() {
        if (currentAlgoStrategyView != null
                && currentAlgoStrategyView instanceof AlgoStrategyViewExtraInfo) {
            BrokerStrategySettingsPanel brokerStrategySettingsPanel = null;
            JPanel panel = currentAlgoStrategyView.getAlgoPanel();

            if (panel instanceof BrokerStrategySettingsPanel) {
                brokerStrategySettingsPanel = (BrokerStrategySettingsPanel) panel;
            }

            if (isStyleA() && brokerStrategySettingsPanel != null
                    && this.isBrokerFieldsExpanded()) {
                OEDestinationExtraInfoEntryPanel startTime = null;
                OEDestinationExtraInfoEntryPanel endTime = null;
                OEDestinationExtraInfoEntryPanel endTimeNext = null;
                OEDestinationExtraInfoEntryPanel previous = null;

                // A single panel is taken as the start time, with nothing to auto-tab to.
                if (brokerStrategySettingsPanel
                        .getDestinationExtraInfoPanels().size() == 1) {
                    startTime = (OEDestinationExtraInfoEntryPanel) brokerStrategySettingsPanel
                            .getDestinationExtraInfoPanels().get(0);
                } else {
                    // Walks adjacent pairs (previous, p). The first pair supplies default start
                    // and end fields, a panel flagged as start time overrides them, and the
                    // required panel after an end-time panel becomes endTimeNext. For example, [A
                    // start, B end, C required] gives start=A, end=B, endTimeNext=C.
                    for (OEDestinationExtraInfoEntryPanel p : brokerStrategySettingsPanel
                            .getDestinationExtraInfoPanels()) {
                        if (previous == null) {
                            previous = p; // so we can get the next field
                            continue;
                        }

                        if (startTime == null) {
                            startTime = previous;
                            endTime = p;
                        }

                        if (previous.getEntryInfo().isStartTime()) {
                            startTime = previous;
                            endTime = p;
                        }

                        if (previous.getEntryInfo().isEndTime()
                                && p.isRequired()) // the field after the end time must be required
                        {
                            endTimeNext = p;
                        }

                        previous = p;
                    }
                }

                // Builds the auto-tab chain start, end, required field. A start field that is not
                // a time spinner only gets focus, with no auto-tab set.
                if (startTime != null) {
                    // auto advance
                    if (startTime.getSelectedComponent() instanceof NTimeSpinner) {
                        ((NTimeSpinner) startTime.getSelectedComponent())
                                .setFocus();
                        if (endTime != null) {
                            ((NTimeSpinner) startTime.getSelectedComponent())
                                    .setAutoTabOutComponent(endTime
                                            .getSelectedComponent());
                        }
                    } else {
                        startTime.getSelectedComponent().requestFocus();
                    }

                    // Chaining past the end time needs both the end field and its successor, and
                    // the end field must be a time spinner.
                    if (endTime != null && endTimeNext != null &&
			    endTime.getSelectedComponent() instanceof NTimeSpinner) {
			((NTimeSpinner) endTime.getSelectedComponent())
				.setAutoTabOutComponent(endTimeNext.getSelectedComponent());
		    }
                }
            }
        }
    }

    private OEFieldOrderType getOrderType() {
        // is always an order type field i.e. never symbol type or algo type
        return (OEFieldOrderType) orderTypeCombo.getSelectedItem();
    }

    /**
     * Reports NONE unless both side buttons are valid. Otherwise any state other than sell
     * selected counts as BUY.
     */
    public TradeType getSideForAnalytics() {
        if (sellRadio.isValid() && buyRadio.isValid()) {
            if (sellRadio.isSelected()) {
                return TradeType.SELL;
            } else {
                return TradeType.BUY;
            }
        } else {
            return TradeType.NONE;
        }
    }

    @Override
    public void targetChanged(NTarget target) {
        // Plugins hear about a cycled target only when this check passes.
        if (shouldProcessCycledTarget(target, isChangeTicket)) {
            notifyPlugins(this, new AutoPluginActionEvent(this, 12, target));
        }
    }

    @Override
    public void updateSelectedTarget(NTarget selectedTarget, boolean processOverridePrefs, boolean isTargetSelectionChanged) {
        final boolean doAccountOverride;
        final String targetAccount;
        final boolean accountsMatch;

        if (selectedTarget == null) {
            futuresLog.debug("Clearing target order selection (subTarget==null)");
            setAllSideButtonsEnabled(true);
            doTargetDestinationListFilter(null, isChangeTicket(), destinationCombo);
        } else {
            doAccountOverride = getDefaults().getBooleanProperty(null, "tms.overrideDefaultAccount", false);
            targetAccount = selectedTarget.getAccount();
            accountsMatch = doesTargetAccountMatchCurrent(targetAccount);
            // Kept from the last non-null target; a null target does not clear it.
            targetHasSetDefaultsSymbolData = selectedTarget.getSymbolData();

            futuresLog.debug("Target selected: " + selectedTarget.getSide() + ", " + selectedTarget.getOrderLeaves() +
                ", " + selectedTarget.getPreferredSymbol() + ", " + selectedTarget.getAccount());

            updateSideButtonsWithTarget(selectedTarget);

            // No overrides at all unless the account override pref is on or the target's account
            // already matches the ticket's.
            if (doAccountOverride || accountsMatch) {
                doTargetDestinationListFilter(selectedTarget, isChangeTicket(), destinationCombo);

                // only update when specified and only when the account changes
                if (doAccountOverride && !accountsMatch) {
                    // A failed account switch is logged and the remaining overrides still run.
                    try {
                        futuresLog.debug("Setting account to: " + targetAccount);
                        getToolBar().getAccountComboBox().setSelectedAccount(targetAccount, targetAccount);
                    }
                    catch (Exception e) {
                        futuresLog.error("Unable to set account to subTarget's account", e);
                    }
                }

                // Each pref is read fresh on every call. The order-note pref defaults to true,
                // while all the others default to false.
                if (processOverridePrefs) {
                    boolean doQuantityOverride = getDefaults().getBooleanProperty(null, "tms.overrideQuantity", false);
                    boolean doQuantityMinimum = getDefaults().getBooleanProperty(null, "tms.overrideQuantity.minimum", false);
                    boolean doPriceOverride = getDefaults().getBooleanProperty(null, "tms.overridePriceWithTarget", false);
                    boolean doDestOverride = getDefaults().getBooleanProperty(null, "tms.overrideDestWithTarget", false);
                    boolean doExpireOverride = getDefaults().getBooleanProperty(null, "tms.overrideExpireWithTarget", false);
                    boolean doOrderNoteOveride = getDefaults().getBooleanProperty(null, "tms.overrideOrderNoteWithTarget", true);
                    boolean doCustomTextOveride = getDefaults().getBooleanProperty(null, "tms.overrideCustomTextWithTarget", false);

                    if (doQuantityOverride && !isSizeBeingEdited) // no quantity override when the size is being edited
                    {
                        doTargetSizeOverride(selectedTarget, doQuantityMinimum);
                    }

                    if (doDestOverride) {
                        doTargetDestinationOverride(selectedTarget);
                    }

                    if (doPriceOverride) {
                        doTargetPriceOverride(selectedTarget);
                    } else if (isTargetSelectionChanged) {
                        updateDefaultLimitPrice(true, true);

                        if (!clickTradingSymbolCycled) {
                            setNeedsLimitPrice(true);
                        }
                    }

                    if (doExpireOverride) {
                        doTargetExpiresOverride(selectedTarget);
                    }

                    doTargetSubAccountOverride(selectedTarget);

                    if (doCustomTextOveride) {
                        doTargetCustomTextOverride(selectedTarget);
                    }

                    super.doTargetUrgencyOverride(selectedTarget);

                    if (doOrderNoteOveride) {
                        doTargetMemoOverride(selectedTarget);
                        doTargetSpecialInstructionOverride(selectedTarget);
                    }

                    if (FeatureData.useClearingBroker()) {
                        // do it after all init, on EDT
                        SwingUtilities.invokeLater(() -> {
                            doClearingBrokerOverride(selectedTarget);
                        });
                    }

                    doPMSComplianceTargetOverride(selectedTarget);
                }
            }
        }

        notifyPlugins(this, new AutoPluginActionEvent(this, 13, selectedTarget));
        notifyOKButton();
    }

    /**
     * Re-applies target overrides on a cycled target; a null target and a change ticket are
     * ignored. Unlike updateSelectedTarget, the account is switched whenever the pref is on, even
     * if the accounts differ, and no default limit price is reset.
     */
    private void recheckTargetOverrides(NTarget target) {
        if ((target == null) || isChangeTicket) {
            return;
        }

        if (shouldDoCycledTargetOverrides(target, isChangeTicket)) {
            final boolean doAccountOverride;
            final boolean doPriceOverride;
            final boolean doQuantityOverride;
            final boolean doQuantityMinimum;
            final boolean doDestOverride;
            final boolean doExpireOverride;
            final boolean doOrderNoteOveride;
            final boolean doCustomTextOveride;

            doAccountOverride = getDefaults().getBooleanProperty(null, "tms.overrideDefaultAccount", false);
            doPriceOverride = getDefaults().getBooleanProperty(null, "tms.overridePriceWithTarget", false);
            doQuantityOverride = getDefaults().getBooleanProperty(null, "tms.overrideQuantity", false);
            doQuantityMinimum = getDefaults().getBooleanProperty(null, "tms.overrideQuantity.minimum", false);
            doDestOverride = getDefaults().getBooleanProperty(null, "tms.overrideDestWithTarget", false);
            doExpireOverride = getDefaults().getBooleanProperty(null, "tms.overrideExpireWithTarget", false);
            doOrderNoteOveride = getDefaults().getBooleanProperty(null, "tms.overrideOrderNoteWithTarget", true);
            doCustomTextOveride = getDefaults().getBooleanProperty(null, "tms.overrideCustomTextWithTarget", false);

            if (doAccountOverride) {
                try {
                    String targetAccount = target.getAccount();

                    boolean sameAccounts = doesTargetAccountMatchCurrent(targetAccount);

                    // only update when specified and only when the account changes
                    if (Util.isNotEmpty(targetAccount) && !sameAccounts) {
                        futuresLog.debug("Setting target account: " + targetAccount);
                        getToolBar().getAccountComboBox().setSelectedAccount(targetAccount, targetAccount);
                    }
                }
                catch (Exception e) {
                    futuresLog.error("Unable to set target account", e);
                }
            }

            if (doQuantityOverride && !isSizeBeingEdited) // no quantity override when the size is being edited
            {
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

            doTargetSubAccountOverride(target);

            if (doCustomTextOveride) {
                doTargetCustomTextOverride(target);
            }

            super.doTargetUrgencyOverride(target);

            if (doOrderNoteOveride) {
                doTargetMemoOverride(target);
                doTargetSpecialInstructionOverride(target);
            }

            if (FeatureData.useClearingBroker()) {
                // do it after all init, on EDT
                SwingUtilities.invokeLater(() -> {
                    doClearingBrokerOverride(target);
                });
            }

            doPMSComplianceTargetOverride(target);
        }
    }

    /**
     * Sets the size to the target's leaves quantity. With useMinimumValue it takes the lower of
     * that and the click-trading size or the saved initial size. For example, leaves 500 with
     * click size 200 gives 200. With no click size and initialSize "250.7", the result is 250,
     * because the parsed double is truncated.
     */
    private void doTargetSizeOverride(NTarget target, boolean useMinimumValue) {
        if (target == null) {
            return;
        }

        final int newSize = target.getLeavesQuantity();
        int minSize = newSize;

        if (useMinimumValue) {
            // A click-trading size of 0 or less is ignored, and the saved default is used instead.
            if (isLaunchedByClickTrading && (clickTradingSize > 0)) {
                minSize = Math.min(minSize, clickTradingSize);
            } else {
                // Check to see if the default size exceeds the target's size. If so use the target's size
                OrderDefaultSet defaultSet = getDefaults().getOrderDefaultSet(getFuturesSetID());

                if (defaultSet != null) {
                    String sizeString = CustomDefaultsUtil.getStringProperty(getSymbolData(), getDefaults(), defaultSet, "oe.default.initialSize");
                    if (sizeString != null) {
                        int defaultSize = Double.valueOf(sizeString).intValue();
                        minSize = Math.min(minSize, defaultSize);
                    }
                }
            }
        }

        // Negative results, such as from negative leaves, are clamped to 0.
        if (minSize < 0) {
            minSize = 0;
        }

        // Focus is checked before setValue. If the field had it on an action ticket, the text is
        // reselected so typing replaces the new size.
        boolean hadFocus = sizeField.hasFocus() || sizeField.getTextField().hasFocus();

        sizeField.setValue(Integer.valueOf(minSize));

        if (hadFocus && isActionTicket()) {
            sizeField.selectAll();
        }
    }

    /**
     * Copies the target's price and order type onto the ticket; a change ticket is left untouched.
     * A target price of 0 is taken as a market order.
     */
    private void doTargetPriceOverride(NTarget target) {
        if (!isChangeTicket() && (target != null) && (target.getOEMessage() != null)) {
            int targetSide = target.getSide();

            double targetPrice = target.getPrice(); // 0 when no limit price is set
            boolean targetIsLMT = (targetPrice != 0);
            boolean targetIsMKT = !targetIsLMT;

            int overridePriceMode = getDefaults().getIntProperty(null, "tms.overridePriceMode", 0);

            // mode 1: only a limit price from the target overrides the ticket
            if ((overridePriceMode == 1) && !targetIsLMT) {
                return;
            }

            boolean mktSupported = true;
            boolean lmtSupported = true;

            // With no destination selected, both order types are assumed supported.
            if (isDestinationSelected()) {
                mktSupported = supportsOrderType(0);
                lmtSupported = supportsOrderType(1);
            }

            // Re-enabled first so that a market state left by an earlier target does not stick.
            // The market branch disables the field again. The side-specific fields are enabled
            // only for the target's side.
            limitPriceField.setLimitPriceFieldEnabled(true);
            buyLimitPriceField.setEnabled(isBuyLimitPriceFieldUsed() && OEFieldTradeType.isBuyType(targetSide));
            sellLimitPriceField.setEnabled(isSellLimitPriceFieldUsed() && OEFieldTradeType.isSellType(targetSide));

            if (targetIsLMT && lmtSupported) {
                // With no destination there is no order type list, so a one-item model is
                // installed for the selection below to find.
                if (!isDestinationSelected()) {
                    OEFieldOrderType tmpField = new OEFieldOrderType("LMT");
                    Vector<OEFieldOrderType> tmpList = new Vector<>();
                    tmpList.add(tmpField);
                    orderTypeCombo.setModel(new DefaultComboBoxModel<OEFieldOrderType>(tmpList));
                }
                orderTypeCombo.setSelectedItem("LMT");
                limitPriceField.setPrice(targetPrice);

                if (isBuyLimitPriceFieldUsed() && OEFieldTradeType.isBuyType(targetSide)) {
                    buyLimitPriceField.setPrice(targetPrice);
                }

                if (isSellLimitPriceFieldUsed() && OEFieldTradeType.isSellType(targetSide)) {
                    sellLimitPriceField.setPrice(targetPrice);
                }
            } else if (targetIsMKT && mktSupported) {
                if (!isDestinationSelected()) {
                    OEFieldOrderType tmpField = new OEFieldOrderType("MKT");
                    Vector<OEFieldOrderType> tmpList = new Vector<>();
                    tmpList.add(tmpField);
                    orderTypeCombo.setModel(new DefaultComboBoxModel<OEFieldOrderType>(tmpList));
                }
                orderTypeCombo.setSelectedItem("MKT");
                limitPriceField.setText("MKT");
                limitPriceField.setLimitPriceFieldEnabled(false);

                if (isBuyLimitPriceFieldUsed() && OEFieldTradeType.isBuyType(targetSide)) {
                    buyLimitPriceField.setText("MKT");
                    buyLimitPriceField.setEnabled(false);
                }

                if (isSellLimitPriceFieldUsed() && OEFieldTradeType.isSellType(targetSide)) {
                    sellLimitPriceField.setText("MKT");
                    sellLimitPriceField.setEnabled(false);
                }
            }

            // A limit target without limit support changes only the enabled state of the fields. A
            // market target without market support falls back to the default prices.
            if (targetIsMKT && !mktSupported) {
                // market target without market support: restore the default prices
                updateDefaultLimitPrice(true, true);
            }
        }
    }

    private void doTargetDestinationOverride(NTarget target) {
        super.doTargetDestinationOverride(target, isChangeTicket, destinationCombo, exDestCombo);
    }
}
