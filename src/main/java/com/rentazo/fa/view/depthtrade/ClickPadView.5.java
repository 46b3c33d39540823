package com.rentazo.fa.view.depthtrade;
import com.rentazo.fa.data.FeatureData;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEDestinations;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEFieldOrderType;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.algo.AlgoDestination;
import com.rentazo.fa.data.oe.algo.AlgoStrategyList;
import com.rentazo.fa.data.oe.algo.AlgoStrategyUtil;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.plugin.AutoPluginActionEvent;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.resources.oe.OrderEntryConstants;
import com.rentazo.fa.view.SymbolTextFieldChangedListener;
import com.rentazo.fa.view.action.OKButtonNotifier;
import com.rentazo.fa.view.laf.LAFFocusCheckBox;
import com.rentazo.fa.view.laf.LAFFocusLabel;
import com.rentazo.fa.view.oe.NeoDestinationComboBox;
import com.rentazo.fa.view.oe.OEToolBar;
import com.rentazo.fa.view.oe.OEView;
import com.rentazo.fa.view.oe.algo.AlgoStrategyComboBox;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicket;
import com.rentazo.fa.view.oe.futures.SizeButtonGrid;
import com.rentazo.fa.view.oe.futures.SpinnerSkin;
import com.rentazo.fa.view.oe.helpers.AccountComboBox;
import com.rentazo.util.CustomDefaultsUtil;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSpinner;

public class ClickPadView extends OEView implements OrderEntryConstants,
        SymbolTextFieldChangedListener, OKButtonNotifier {
    private static final String STRATEGY_LABEL = OrderEntryStrings.BROKER_STRATEGY_STRING;
    private static final String INSTRUCTION_LABEL = OrderEntryStrings.INSTRUCTION_STRING;
    private final OrderTypeComponent orderTypeField = new OrderTypeComponent();
    private final ExpiresComponent expiresField = new ExpiresComponent();
    private final LAFFocusCheckBox displaySizeCheckBox = new LAFFocusCheckBox("Display");
    private final MySizeSpinner sizeField = new MySizeSpinner(SpinnerSkin.Style.NORMAL, 7);
    private final OrderSizeTypeField orderSizeTypeField = new OrderSizeTypeField();
    /**
     * When false, DestinationActionListener ignores all selection events.
     */
    boolean listenToDestinationChanges = true;
    private final JLabel exDestLabel = new LAFFocusLabel(STRATEGY_LABEL);
    private final SpinnerSkin.StyledINCASpinner displaySizeField = SpinnerSkin.createStyledINCASpinner(SpinnerSkin.Style.NORMAL, 7);
    private final NeoDestinationComboBox destinationCombo = new NeoDestinationComboBox(this);
    private final AlgoStrategyComboBox strategyCombo = new StrategyComboBox();
    private DestinationActionListener destinationListener;
    private StrategyListener exDestListener;
    private AccountComboBox accountComboBox = null;
    private DepthTradeToolBar depthToolBar = null;
    /**
     * True when the selected destination's list holds instructions rather than strategies. It
     * decides the label text.
     */
    private boolean exDestIsInstruction = false;
    private SizeButtonGrid sizeButtonGrid = null;
    private OECustomTicket customTicket = null;
    /**
     * Used by saveLayout instead of the subscribed symbol while the view is not visible.
     */
    private String symbolSetWhenNotVisible = null;
    private LoadLayoutCallback loadLayoutCallback = null;

    // Finishes loading a layout: restores the connection dependent selections and the view defaults.
    private class LoadLayoutCallback implements Runnable {
        private String layoutName;
        private SettingsData layout;

        public LoadLayoutCallback(String layoutName, SettingsData layout) {
            this.layoutName = layoutName;
            this.layout = layout;
        }

        @Override
        public void run() {
            // The pending callback is cleared first, so the view no longer refers to this layout
            // once it starts being applied.
            loadLayoutCallback = null;
            StringOut.println("Continue loading layout = " + layoutName);
            // Destination, order type, time in force and link settings are restored only while
            // connected, the same condition under which saveLayout writes them.
            if (isConnected()) {
                String layoutItem = layout.get(layoutName + OEView.DESTINATION);
                if (layoutItem != null) {
                    Object dest = getLoadLayoutDestination(layoutItem);
                    if (dest != null) {
                        destinationCombo.setSelectedItem(dest);
                    }
                }
                layoutItem = layout.get(layoutName + OEView.ORDERTYPE_ID);
                if (layoutItem != null) {
                    orderTypeField.setSelectedItem(layoutItem);
                }
                layoutItem = layout.get(layoutName + OEView.TIME_IN_FORCE);
                if (layoutItem != null) {
                    expiresField.setSelectedItem(layoutItem);
                }
                if (getToolBar() != null) {
                    getToolBar().getLinkButton().loadLayout(layoutName, layout);
                }
            } else {
                setLinked(0);
                getSymbolTextField().setText("", false);
            }
            // Keys are appended directly to the layout name with no separator, and must match
            // saveLayout exactly, including the "refrence" spelling.
            boolean displayRefID = layout.getBoolean(layoutName + "oe.key.refrence.id.display", false);
            OEToolBar oeToolBar = getToolBar();
            if (oeToolBar != null) {
                getDefaults().setProperty(null, "oe.key.refrence.id.display", Boolean.toString(displayRefID));
                oeToolBar.setVisibleRefID(displayRefID);
            }
            // A missing or empty value keeps the current price link setting.
            String linkPrice = layout.get(layoutName + "oe.key.priceLink", "");
            if (!linkPrice.isEmpty()) {
                getDefaults().setProperty(null, "oe.key.priceLink", linkPrice);
            }
            // Layouts that lack this key restore it as "true".
            String doLoadPrice = layout.get(layoutName + "oe.view.load.price.market.close", "true");
            if (!doLoadPrice.isEmpty()) {
                getDefaults().setProperty(null, "oe.view.load.price.market.close", doLoadPrice);
            }
            // -1 marks a missing value. It must stay in step with getSystemID, which saveLayout
            // writes.
            int sizeType = layout.getInt(layoutName + ".orderSizeType", -1);
            DepthOrderData.OrderSizeType orderSizeType = DepthOrderData.OrderSizeType.lookup(sizeType);
            orderSizeTypeField.setOrderSizeType(orderSizeType);
        }
    }

    @Override
    public void saveLayout(String name, SettingsData layout) {
        String layoutName = name;
        log.debug("Saving layout= " + layoutName);
        super.saveLayout(name, layout);
        if (depthToolBar != null) {
            depthToolBar.saveLayout(name + ".toolbar", layout);
        }
        if (isConnected()) {
            String symbolString = getSubscribedSymbolString();
            // While the view is hidden, a symbol set during that time is saved in place of the
            // subscribed one.
            if (symbolSetWhenNotVisible != null && symbolSetWhenNotVisible.length() > 0 && !isVisible()) {
                symbolString = symbolSetWhenNotVisible;
            }
            if (symbolString != null) {
                layout.put(layoutName + SYMBOL_ID, symbolString);
            }
            Object obj = orderTypeField.getSelectedItem();
            if (obj instanceof OEFieldOrderType) {
                OEFieldOrderType orderType = (OEFieldOrderType) obj;
                layout.put(layoutName + ORDERTYPE_ID, orderType.getDisplayString());
            }
            String expires = expiresField.getSelectedItem();
            if (expires != null) {
                layout.put(layoutName + TIME_IN_FORCE, expires);
            }
            String dest = getSaveLayoutDestination();
            if (dest != null) {
                layout.put(layoutName + DESTINATION, dest);
            }
        }
        layout.putFont(name, getCurrentFont());
        layout.put(layoutName + "oe.view.clickpad.mouseIncrements", Boolean.toString(isMouseIncrement()));
        if (sizeButtonGrid != null) {
            sizeButtonGrid.saveLayout(layoutName, layout);
        }
        OEToolBar oeToolBar = getToolBar();
        if (oeToolBar != null) {
            boolean displayRefID = oeToolBar.isVisibleRefID();
            layout.putBoolean(name + "oe.key.refrence.id.display", displayRefID);
            // This requires accountComboBox to be set whenever a toolbar exists, since it is read
            // without a null check.
            Object selectedItem = accountComboBox.getSelectedItem();
            if (selectedItem instanceof OEMessageAccount) {
                OEMessageAccount account = (OEMessageAccount) selectedItem;
                String accountName = account.getDisplayName();
                if (accountName != null && accountName.length() > 0) {
                    layout.put(layoutName + ACCOUNT_NAME, accountName);
                }
            }
            oeToolBar.getLinkButton().saveLayout(name, layout);
        }
        String linkPrice = getDefaults().getProperty(null, "oe.key.priceLink");
        // Written under the bare name, matching the key LoadLayoutCallback reads.
        layout.put(name + "oe.key.priceLink", linkPrice);
        String doLoad = getDefaults().getProperty(null, "oe.view.load.price.market.close", "true");
        layout.put(name + "oe.view.load.price.market.close", doLoad);
        layout.putBoolean(layoutName + BROKER_FIELDS_EXPANDED_ID, isBrokerFieldsExpanded());
        DepthOrderData.OrderSizeType orderSizeType = orderSizeTypeField.getOrderSizeType();
        layout.putInt(layoutName + ".orderSizeType", orderSizeType.getSystemID());
    }

    /**
     * The inverse of getSaveLayoutDestination. A custom destination is returned as its name (a
     * String) and any other as a destination field, matching the two item types the combo holds.
     * Returns null for an empty name or when no destinations are loaded.
     */
    private Object getLoadLayoutDestination(String layoutDest) {
        Object retDest = null;
        if (layoutDest != null && !layoutDest.isEmpty() && OEServerConnection.getDestinations() != null) {
            AlgoDestination algoDest = AlgoStrategyUtil.getAlgoDestination(layoutDest, null, false);
            if (algoDest != null) {
                if (algoDest.isCustomDestination()) {
                    retDest = algoDest.getCustomDestinationName();
                } else {
                    retDest = algoDest.getDestinationField();
                }
            } else {
                retDest = OEServerConnection.getDestinations().findDestination(layoutDest);
            }
        }
        return retDest;
    }

    private String getSaveLayoutDestination() {
        String layoutDest = null;
        AlgoDestination algoDest = getSelectedDestination(true);
        if (algoDest != null) {
            if (algoDest.isCustomDestination()) {
                layoutDest = algoDest.getCustomDestinationName();
            } else {
                OEFieldDestination destField = algoDest.getDestinationField();
                if (destField != null) {
                    layoutDest = destField.getDestination();
                }
            }
        }
        return layoutDest;
    }

    // Prefers the account selected in the combo box and stores it when it differs from the current one.
    @Override
    public OEMessageAccount getAccountInfo() {
        OEMessageAccount currentAccount = super.getAccountInfo();
        OEMessageAccount selectedAccount = null;
        OEMessageAccount account = currentAccount;
        Object selectedItem = accountComboBox.getSelectedItem();
        if (selectedItem instanceof OEMessageAccount) {
            selectedAccount = (OEMessageAccount) selectedItem;
        }
        // The combo selection is stored through setAccountInfo only when it differs from the
        // current account, so repeated calls do not store it again.
        if (selectedAccount != null && (currentAccount == null || !selectedAccount.equals(currentAccount))) {
            account = selectedAccount;
            setAccountInfo(account);
        }
        return account;
    }

    @Override
    public void notifyOKButton() {
        enableSendButtons(allowAlgoEnableSendButton());
    }

    @Override
    public JComponent getOrderSizeComponent() {
        return sizeField;
    }

    public AccountComboBox getAccountComboBox() {
        return accountComboBox;
    }

    @Override
    public JComponent getOrderPriceComponent() {
        return null;
    }

    private boolean isCurrentView() {
        return isVisible();
    }

    @Override
    public void packVertically() {
    }

    @Override
    protected void pack() {
    }

    private void initSpinnerMinimumSize(JSpinner spinner) {
        initCompMinimumSize(spinner, 40);
    }

    private void initComboMinimumSize(JComboBox combo) {
        initCompMinimumSize(combo, 60);
    }

    private void initLabelMinimumSize(JLabel label) {
        initCompMinimumSize(label, 40);
    }

    /**
     * Only the width varies: 40 for spinners and labels, 60 for combos. The height is always 18.
     */
    private void initCompMinimumSize(JComponent comp, int minWidth) {
        comp.setMinimumSize(new Dimension(minWidth, 18));
    }

    private SymbologyInfo createSymbologyInfo(String symbol) {
        // The symbol is converted to the portfolio's subscribe form before the info is built.
        symbol = UserData.getMasterUser().getPortfolio().getSubscribeString(symbol);
        final SymbologyInfo info = new SymbologyInfo(symbol);
        return info;
    }

    @Override
    protected OEFieldDestination getSelectedDestination() {
        AlgoDestination algoDest = getSelectedDestination(true);
        if (algoDest != null) {
            return algoDest.getDestinationField();
        }
        return null;
    }

    /**
     * A custom destination is resolved from customDestName. Otherwise the combo item is resolved:
     * an OEFieldDestination by its code, or a String by name, with includeStrings passed on only
     * for String items. Returns null when nothing matches.
     */
    protected AlgoDestination getSelectedDestination(boolean includeStrings) {
        AlgoDestination algoDest = null;
        OEFieldDestination dest = null;

        SymbolData sd = getOrderSymbolData();
        if (isCustomDest) {
            algoDest = AlgoStrategyUtil.getAlgoDestination(customDestName, sd, false);
            if (algoDest != null) {
                dest = algoDest.getDestinationField();
            }
        } else {
            Object obj = destinationCombo.getSelectedItem();
            if (obj instanceof OEFieldDestination) {
                dest = (OEFieldDestination) obj;
                algoDest = AlgoStrategyUtil.getAlgoDestination(dest.getDestination(), sd, false);
            } else if (obj instanceof String) {
                String name = (String) obj;
                algoDest = AlgoStrategyUtil.getAlgoDestination(name, sd, includeStrings);
                if (algoDest != null) {
                    dest = algoDest.getDestinationField();
                }
            }
        }
        return algoDest;
    }

    private class DestinationActionListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            // When the flag is false, the event is ignored entirely, including the reset of
            // isCustomDest.
            if (!listenToDestinationChanges) {
                return;
            }
            OEFieldDestination dest = null;
            isCustomDest = false;
            Object selectedItem = destinationCombo.getSelectedItem();
            if (selectedItem instanceof OEFieldDestination) {
                dest = (OEFieldDestination) selectedItem;
            } else if (selectedItem instanceof String) {
                // NONE_STRING or an empty selection clears the dependent fields. Plugins are
                // notified, and the sub-account default is applied, only when a destination was
                // resolved.
                if (OrderEntryStrings.NONE_STRING.equals(selectedItem)) {
                    clearDestinationDependentFields();
                } else {
                    initCustomDest((String) selectedItem);
                    dest = customDestParent;
                }
            } else if (selectedItem == null) {
                clearDestinationDependentFields();
            }
            if (dest != null) {
                updateDestinationDependentFields(dest, false);
                notifyPlugins(ClickPadView.this, new AutoPluginActionEvent(this, 6, dest));
                setDestDefaultSubAccount();
            }
        }
    }

    /**
     * The listener is detached while the destinations are repopulated, so the setSelectedItem
     * calls below do not trigger DestinationActionListener. The finally block reattaches the same
     * instance even if updateDests throws.
     */
    private void updateDestinations(boolean resetDefaults) {
        Object defaultItem = destinationCombo.getSelectedItem();
        DestinationActionListener listener = destinationListener;
        if (listener != null) {
            destinationCombo.removeActionListener(destinationListener);
        }
        try {
            updateDests(resetDefaults);
            OEFieldDestination destination = null;
            // With resetDefaults the new combo selection is used, or the custom destination's
            // parent. Otherwise the item selected before the repopulation is put back.
            if (resetDefaults) {
                Object selection = destinationCombo.getSelectedItem();
                if (selection instanceof OEFieldDestination) {
                    destination = (OEFieldDestination) selection;
                } else if (isCustomDest) {
                    destination = customDestParent;
                }
            } else if (defaultItem instanceof OEFieldDestination) {
                destination = (OEFieldDestination) defaultItem;
                destinationCombo.setSelectedItem(destination);
            } else {
                destinationCombo.setSelectedItem(defaultItem);
            }
            updateDestinationDependentFields(destination, resetDefaults);
        } finally {
            if (listener != null) {
                destinationCombo.addActionListener(listener);
            }
        }

    }

    private void clearDestinationDependentFields() {
        updateDestinationDependentFields(null, false);
    }

    /**
     * The strategy list must be rebuilt before updateDisplaySize runs, because updateDisplaySize
     * reads the strategy selected in strategyCombo. Clearing brokers are refreshed only for a
     * non-null destination, and only when the clearing broker feature is on.
     */
    private void updateDestinationDependentFields(OEFieldDestination destination, boolean resetDefaults) {
        if (destination != null && FeatureData.useClearingBroker()) {
            getToolBar().updateClearingBrokers(getAccountInfo(), defaultBrokerRequiredByDestination(destination.getDisplayString()), true);
        }
        updateExDestList(destination, resetDefaults);
        updateExpireList(destination, resetDefaults);
        updateOrderTypes(destination, resetDefaults);
        updateDisplaySize(destination, resetDefaults);
        populateSubAccountCombo();
        updateSidePlusPriceButtons();
    }

    /**
     * Resolves the selection in a fixed order of precedence. With resetDefaults the default wins
     * and the last selection is the fallback; otherwise the last selection wins and the default is
     * the fallback. If the index is still -1 after that, the first item is taken. An empty or null
     * combo is left untouched.
     */
    private void updateComboSelection(JComboBox combo, Object defaultSelection, Object lastSelection, boolean resetDefaults) {
        if ((combo != null) && (combo.getItemCount() > 0)) {
            if (resetDefaults) {
                if (defaultSelection != null) {
                    combo.setSelectedItem(defaultSelection);
                }
                if ((combo.getSelectedIndex() == -1) && (lastSelection != null)) {
                    combo.setSelectedItem(lastSelection);
                }
            } else {
                if (lastSelection != null) {
                    combo.setSelectedItem(lastSelection);
                }
                if ((combo.getSelectedIndex() == -1) && (defaultSelection != null)) {
                    combo.setSelectedItem(defaultSelection);
                }
            }
            if (combo.getSelectedIndex() == -1) {
                combo.setSelectedIndex(0);
            }
        }
    }

    /**
     * Display size is enabled only for a destination whose allows(1024) check passes. The prefix
     * and strategy name tested below turn it off even then, and both comparisons ignore case.
     */
    private void updateDisplaySize(OEFieldDestination destination, boolean resetDefaults) {
        boolean enable = false;
        if (destination != null) {
            enable = destination.allows(1024);
            String exDest = strategyCombo.getSelectedStrategyDisplayName();
            if (exDest != null) {
                String destString = destination.getDestination();
                if ((destString.toUpperCase().startsWith("JPMS-SOR")) && "Stealth".equalsIgnoreCase(exDest)) {
                    enable = false;
                }
            }
        } else {
            enable = false;
        }

        displaySizeCheckBox.setEnabled(enable);
        displaySizeField.setEnabled(enable);

        // The default display size falls back to 0 when not configured. The checkbox starts
        // selected only if display size is enabled and that default is above 0.
        if (resetDefaults) {
            OrderEntryDefaults localDefaults = getDefaults();
            int defaultDisplaySize = CustomDefaultsUtil.getIntProperty(getSymbolData(), localDefaults, getSetID(), "oe.default.displaySize", 0);
            displaySizeCheckBox.setSelected(enable && (defaultDisplaySize > 0));
            if (destinationIs(destination, 3)) {
                displaySizeField.setIncrementType(2, defaultDisplaySize);
            } else {
                displaySizeField.setIncrementType(1, defaultDisplaySize);
            }
        }
        // A disabled checkbox is never left selected.
        if (!displaySizeCheckBox.isEnabled()) {
            displaySizeCheckBox.setSelected(false);
        }
        // The display size maximum tracks the current order size. For example, with an order size
        // of 500, the display size cannot go above 500.
        displaySizeField.setMaximum(sizeField.getInteger());
        adjustDisplaySizeState();
    }

    private void updateExDestList(OEFieldDestination destination, boolean resetDefaults) {
        // The listener stays detached while items are removed and reselected, so StrategyListener
        // does not fire for these programmatic changes. It is reattached at the end in every
        // branch.
        strategyCombo.removeActionListener(exDestListener);
        strategyCombo.removeAllItems();
        SymbolData symbolData = getSubscribedSymbolData();
        // For a custom destination, the list comes from the custom name, with the custom strategy
        // added if it is absent. The label and enabled state are left as they were.
        if (isCustomDest) {
            AlgoStrategyList strategyList = new AlgoStrategyList(customDestName, symbolData);
            strategyList.addAlgoStrategyIfMissing(customDestStrategy);
            strategyCombo.setAlgoStrategyList(strategyList);
            isStrategyList = true;
        } else {
            if (destination != null) {
                strategyCombo.setEnabled(true);
                String lastSelection = strategyCombo.getSelectedStrategyName();
                if (resetDefaults) {
                    lastSelection = null;
                }
                String symbolString = getSubscribedSymbolRootString();
                AlgoStrategyList strategyList = AlgoStrategyUtil.getStrategyList(destination.getDestination(), symbolData, true, true);
                // A list that is not a strategy list puts the view in instruction mode. That mode
                // switches the label, and getDefaultExDestSelection then reads
                // "oe.default.instruction" instead of "oe.default.exdest".
                if (strategyList.isStrategyList()) {
                    exDestIsInstruction = false;
                    isStrategyList = true;
                } else {
                    exDestIsInstruction = true;
                    isStrategyList = false;
                }
                strategyCombo.setAlgoStrategyList(strategyList);
                String exdest = getDefaultExDestSelection(destination, symbolString, strategyList, isStrategyList, lastSelection);
                if (Util.isNotEmpty(exdest)) {
                    strategyCombo.setSelectedItem(exdest);
                } else {
                    if (strategyCombo.getItemCount() > 0) {
                        strategyCombo.setSelectedInitialIndex(0);
                    } else {
                        strategyCombo.setSelectedIndex(-1); // default to empty selection
                    }
                }
                String label = exDestIsInstruction ? INSTRUCTION_LABEL : STRATEGY_LABEL;
                if (customTicket != null && customTicket.isUseCustomLabels()) {
                    String customLabel = customTicket.getCustomLabel("field.broker.strategy", null);
                    if (customLabel != null) {
                        label = customLabel;
                    }
                }
                exDestLabel.setText(label);
            }
        }
        strategyCombo.addActionListener(exDestListener);
        updateBrokerStrategySettingsPanel();
    }

    /**
     * Each candidate is used only if it is present in exDestList. The order is: the last
     * selection, then the user's preferred ex-destination (only when the preferred destination
     * matches this one by code or display string), then the destination's default, then
     * NONE_STRING. Returns null when none apply.
     */
    private String getDefaultExDestSelection(OEFieldDestination destination, String symbolString, AlgoStrategyList exDestList, boolean isStrategy, String lastSelection) {
        String selection = null;
        if (Util.isNotEmpty(lastSelection) && exDestList.contains(lastSelection)) {
            selection = lastSelection;
        }
        if (Util.isEmpty(selection)) {
            String prefDest = CustomDefaultsUtil.getStringProperty(getSymbolData(), getDefaults(), symbolString, "oe.default.destination");
            if (Util.equals(destination.getDestination(), prefDest) || Util.equals(destination.getDisplayString(), prefDest)) {
                String prefExDest;
                if (isStrategy) {
                    prefExDest = CustomDefaultsUtil.getStringProperty(getSymbolData(), getDefaults(), symbolString, "oe.default.exdest");
                } else {
                    prefExDest = CustomDefaultsUtil.getStringProperty(getSymbolData(), getDefaults(), symbolString, "oe.default.instruction");
                }
                if (Util.isNotEmpty(prefExDest) && exDestList.contains(prefExDest)) {
                    selection = prefExDest;
                }
            }
        }
        if (Util.isEmpty(selection)) {
            String defaultExDest = OEDestinations.getDefaultExDestination(destination.getDestination(), exDestList.getNameList());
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
     * Applies strategy-specific overrides. The display size controls disabled here stay disabled
     * only until updateDisplaySize next recomputes their enabled state from the destination.
     */
    private class StrategyListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            String exDestName = strategyCombo.getSelectedStrategyDisplayName();
            OEFieldDestination dest = ClickPadView.this.getSelectedDestination();
            if (dest != null) {
                if (OEView.destinationIs(dest, 3)) {
                    if (exDestName.equals("Cross")) {
                        expiresField.setSelectedItem("GTC");
                    }
                } else if (OEView.destinationIs(dest, 2)) {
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
}
