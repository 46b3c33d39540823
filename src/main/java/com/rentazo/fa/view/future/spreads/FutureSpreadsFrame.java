/*
 * Builds and runs the spread-matrix window. Construction loads the saved expiry filters into a
 * FilterSessionObj. It may then ask the server for each filtered issuer's contracts so that stored
 * start contracts move past expired ones, and when a contract was passed in it opens a tab for it.
 * addNewFuture is the central path: it lines up the per-tab FilterTabsState list with the toolbar
 * button index, builds a scrolling table plus a fixed row-header table, stacks message, wait and
 * info layers over them, and subscribes both models. Every reload path re-enters addNewFuture with
 * the tab's index. Server callbacks and the expiry scheduler hand their work to the Swing event
 * thread with invokeLater.
 */
package com.rentazo.fa.view.future.spreads;

import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.PortfolioData;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.future.spreads.FutureLeg;
import com.rentazo.fa.data.future.spreads.FuturesSymbolRequestListener;
import com.rentazo.fa.event.ClosedWindowEvent;
import com.rentazo.fa.view.ExpiredFuturesManager;
import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.MessageUI;
import com.rentazo.fa.view.NeboParent;
import com.rentazo.fa.view.SpreadMatrixExpiryFiltersConstants;
import com.rentazo.fa.view.SpreadMatrixExpiryFiltersSettings;
import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.autoroll.AutoRollExpiredFuturesData;
import com.rentazo.fa.view.autoroll.AutoRollExpiredFuturesDialog;
import com.rentazo.fa.view.autoroll.AutoRollExpiredFuturesUtil;
import com.rentazo.fa.view.future.spreads.jxlayers.SpreadInfoLayerUI;
import com.rentazo.fa.view.future.spreads.jxlayers.WaitStateLayerUI;
import com.rentazo.fa.view.future.spreads.listeners.AddNewFutureSpreadListener;
import com.rentazo.fa.view.future.spreads.minimontage.MiniMontage;
import com.rentazo.fa.view.toolbar.selection.AbstractPropertyButton;
import com.rentazo.util.ScaleUtil;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JComponent;
import javax.swing.JLayer;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

/**
 *
 * Main window for displaying the spread matrix.
 *
 */
@SuppressWarnings("serial")
public class FutureSpreadsFrame extends MainFrame implements NeboParent, WindowListener, FuturesSymbolRequestListener,
        FutureSpreadSettingsProvider, AddNewFutureSpreadListener, SpreadMatrixExpiryFiltersConstants {

    /**
     * Convenience overload that uses the frame's shared defaults object as the tab's settings.
     */
    public void addNewFuture(String future, int exchange, int index) {
        addNewFuture(future, exchange, index, getDefaultSettings());
    }

    /**
     * Opens or reloads one tab. An index of -1 appends a tab state and later resolves to the last
     * toolbar button. An index inside the state list updates that entry, and an index past its end
     * appends one. When a saved filter matches the issuer and exchange, contractID becomes the
     * filter's most recent start contract and useFilter becomes true; otherwise the passed symbol
     * is used as is. The previous panel is disposed and a new one replaces it in the view before
     * both models subscribe.
     */
    @Override
    public void addNewFuture(String issuer, int exchg, int index, FutureSpreadDefaults settings) {
        // contractID starts as the full symbol passed in and changes only when a matching filter
        // supplies a start contract.
        String contractID = issuer;
        FilterTabsState filterTabsState = null;
        boolean useFilter = false;

        // check if contractSymbol has a filter associated with it
        String futureShort = FutureSpreadsUtil.getIssuerFromContract(issuer);
        // The lookup uses the short issuer, so every contract of one issuer on one exchange finds
        // the same filter; -1 means none.
        int filterFoundIndex = getSpreadMatrixFilterIndex(futureShort, exchg);
        // an index of -1 appends a new tab
        if (index == -1) {

            if (filterFoundIndex > -1) {
                // Type "FILTER", start from the filter's most recent contract
                contractID = FutureSpreadsUtil.getMostRecentStartContractFromFilter(issuer,
                        filterSessionObj.getFilterObjVector().get(filterFoundIndex).getStartContractID());
                // A new filtered tab is marked "FILTER" and flagged apply-to-pref-default. It is
                // appended at the end of the state list, the position the last toolbar button
                // resolves to below.
                filterTabsState = new FilterTabsState(futureShort, exchg, contractID, "FILTER",
                        filterSessionObj.getFilterObjVector().get(filterFoundIndex).isQuarterllies(),
                        filterSessionObj.getFilterObjVector().get(filterFoundIndex).getFilterList(),
                        filterSessionObj.getFilterObjVector().get(filterFoundIndex).getExpiryFalsefilterList(),
                        filterSessionObj.getFilterObjVector().get(filterFoundIndex).getFilterType());
                filterTabsState.setApplyToPrefDefault(true);
                filterSessionObj.getFilterTabsStateList().add(filterSessionObj.getFilterTabsStateList().size(),
                        filterTabsState);
                useFilter = true;

            } else {
                // Type "", no filter
                filterTabsState = new FilterTabsState(futureShort, exchg, contractID, "", false,
                        null, null, "");
                // Without a filter the state is blank: no quarterlies flag and null filter lists.
                filterSessionObj.getFilterTabsStateList().add(filterSessionObj.getFilterTabsStateList().size(),
                        filterTabsState);
                useFilter = false;

            }
        } else { // an existing tab index was passed in.
            // Only an index inside the state list updates an existing entry; larger indexes fall
            // to the append branches below.
            if (index < filterSessionObj.getFilterTabsStateList().size()) {

                FilterTabsState tabState = filterSessionObj.getFilterTabsStateList().get(index);
                // A non-positive exchange never triggers replacement, so such calls fall through
                // to the same-issuer branches. Replacement happens when the issuer differs
                // ignoring case, or when the exchange differs.
                if (exchg > 0
                        && (!tabState.getCont_short().equalsIgnoreCase(futureShort) || tabState.getExchange() != exchg)) {
                    // the tab state holds a different issuer or exchange than the one passed in
                    if (filterFoundIndex > -1) {
                        FilterObj filterObj = filterSessionObj.getFilterObjVector().get(filterFoundIndex);
                        // Type "FILTER"
                        filterTabsState = new FilterTabsState(futureShort, exchg, contractID, "FILTER",
                                filterObj.isQuarterllies(), filterObj.getFilterList(),
                                filterObj.getExpiryFalsefilterList(), filterObj.getFilterType());
                        // set replaces in place, so the states of later tabs keep their positions.
                        filterSessionObj.getFilterTabsStateList().set(index, filterTabsState);

                        contractID = FutureSpreadsUtil.getMostRecentStartContractFromFilter(issuer,
                                filterObj.getStartContractID());
                        useFilter = true;

                    } else {
                        // no filter for this issuer, so use default settings
                        // Type "", no filter
                        filterTabsState = new FilterTabsState(futureShort, exchg, contractID, "",
                                false, null, null, "");
                        filterSessionObj.getFilterTabsStateList().set(index, filterTabsState);
                        useFilter = false;
                    }
                } else if (filterFoundIndex > -1
                        && !filterSessionObj.getFilterTabsStateList().get(index).getState()
                                .equalsIgnoreCase("FILTER")) {
                    // same issuer, a filter exists but the tab is not in "FILTER" state

                    FilterObj filterObj = filterSessionObj.getFilterObjVector().get(filterFoundIndex);
                    // This state keeps the blank "" type but copies the filter's lists, and
                    // useFilter is true, so the table is still built filtered.
                    filterTabsState = new FilterTabsState(futureShort, exchg, contractID, "",
                            filterObj.isQuarterllies(), filterObj.getFilterList(), filterObj.getExpiryFalsefilterList(),
                            filterObj.getFilterType());
                    filterSessionObj.getFilterTabsStateList().set(index, filterTabsState);
                    contractID = FutureSpreadsUtil.getMostRecentStartContractFromFilter(issuer,
                            filterObj.getStartContractID());
                    useFilter = true;
                }
                // same issuer, a filter exists and the tab is already in "FILTER" state
                else if (filterFoundIndex > -1
                        && filterSessionObj.getFilterTabsStateList().get(index).getState()
                                .equalsIgnoreCase("FILTER")) {

                    // If the tab is already in "FILTER" state for this issuer, only its start
                    // contract changes, and it takes the passed symbol rather than the filter's
                    // start. For the same issuer with no filter, none of these branches match: the
                    // state is left untouched and useFilter stays false.
                    filterSessionObj.getFilterTabsStateList().get(index).setStartContractID(contractID);
                    useFilter = true;
                }
            }
            else if (filterFoundIndex > -1) {
                // Filter EXISTS in filterSessionObj.getFilterObjVector()
                // AND tab DOES NOT EXIST in filterSessionObj.getFilterTabsStateList()
                // (basically index >= filterSessionObj.getFilterTabsStateList().size())
                filterTabsState = new FilterTabsState(futureShort, exchg, contractID, "FILTER",
                        filterSessionObj.getFilterObjVector().get(filterFoundIndex).isQuarterllies(),
                        filterSessionObj.getFilterObjVector().get(filterFoundIndex).getFilterList(),
                        filterSessionObj.getFilterObjVector().get(filterFoundIndex).getExpiryFalsefilterList(),
                        filterSessionObj.getFilterObjVector().get(filterFoundIndex).getFilterType());
                // Even though index points past the list, the state is appended at position size,
                // not at index. For example, index 5 with 3 states lands at 3.
                filterTabsState.setApplyToPrefDefault(true);
                filterSessionObj.getFilterTabsStateList().add(filterSessionObj.getFilterTabsStateList().size(),
                        filterTabsState);
                contractID = FutureSpreadsUtil.getMostRecentStartContractFromFilter(issuer,
                        filterSessionObj.getFilterObjVector().get(filterFoundIndex).getStartContractID());
                useFilter = true;
            }
            // Filter DOES NOT EXIST in filterSessionObj.getFilterObjVector()
            // AND tab DOES NOT EXIST in filterSessionObj.getFilterTabsStateList()
            // (basically index >= filterSessionObj.getFilterTabsStateList().size())
            else {
                // Type "", no filter
                filterTabsState = new FilterTabsState(futureShort, exchg, contractID, "", false,
                        null, null, "");
                // Same append rule as above, with a blank unfiltered state.
                filterSessionObj.getFilterTabsStateList().add(filterSessionObj.getFilterTabsStateList().size(),
                        filterTabsState);
                useFilter = false;
            }
        }

        // One MessageUI and one WaitStateLayerUI are passed to both models and also wrap the panel
        // as layers.
        MessageUI messageUI = new MessageUI();
        WaitStateLayerUI waitLayerUI = new WaitStateLayerUI();

        // A null settings falls back to the frame defaults. The tab-state work above does not read
        // settings, so doing this here is enough.
        if (settings == null) {
            settings = getDefaultSettings();
        }

        List<String> spreadMatrixFilter = null; // required for filter.
        // useFilter is true only in branches where filterFoundIndex > -1, so this get stays in
        // range.
        if (useFilter) {
            spreadMatrixFilter = filterSessionObj.getFilterObjVector().get(filterFoundIndex).getFilterList();
        }
        ToolBar toolBar = zview.getToolBar();
        // -1 resolves to the last button; for example, with 3 buttons index becomes 2.
        if (index == -1) {
            // use the last button
            int count = toolBar.getPropertyButtonCount();
            index = count - 1;
        }

        // The cast requires every button on this toolbar to be a
        // FutureSpreadsSymbolPropertyButton. A null result gets a fresh button built on the view's
        // data-state model and the frame defaults.
        FutureSpreadsSymbolPropertyButton propBtn = (FutureSpreadsSymbolPropertyButton)toolBar.getPropertyButton(index);

        if (propBtn == null) {
            propBtn = new FutureSpreadsSymbolPropertyButton(toolBar, new FutureSpreadsDataStateModel(zview),
                    getDefaultSettings());
        }

        // The field holds only the most recently built panel, whatever its tab, and that panel is
        // disposed before being replaced.
        if (spreadMatrixTablePanel != null) {
            spreadMatrixTablePanel.dispose();
        }

        // Scrolling table
        FutureCalendarSpreadTableModel model = new FutureCalendarSpreadTableModel(settings, waitLayerUI, messageUI,
                false);
        // Both models point at the same button, so either one reads the tab's issuer, exchange and
        // start data from a single place.
        model.setPropertyButton(propBtn);

        final FutureCalendarSpreadTable table = new FutureCalendarSpreadTable(this, model);

        // Set table properties
        configureTable(table);

        // Fixed row-header table
        FutureCalendarSpreadTableModel fixedModel = new FutureCalendarSpreadTableModel(settings, waitLayerUI, messageUI,
                true);
        fixedModel.setPropertyButton(propBtn);
        // The model built with the true flag backs the fixed row-header table that sits beside the
        // scrolling body.
        FutureCalendarSpreadTable fixedTable = new FutureCalendarSpreadTable(this, fixedModel);
        configureTable(fixedTable);

        // The info layer's UI works from the scrolling table, not the fixed one.
        SpreadInfoLayerUI infoLayerUI = new SpreadInfoLayerUI(table);
        final JScrollPane scrollPane = new JScrollPane(table);

        // Put symbol column on its own viewport
        JViewport viewport = new JViewport();
        // The fixed table becomes the scroll pane's row header. JScrollPane moves the row-header
        // viewport vertically with the main viewport, so symbols stay aligned with their rows
        // while the body scrolls sideways.
        viewport.setView(fixedTable);
        viewport.setBackground(new Color(165, 165, 165));
        // The fixed table's header goes in the upper-left corner, so it sits level with the
        // scrolling table's column header.
        scrollPane.setCorner(JScrollPane.UPPER_LEFT_CORNER, fixedTable.getTableHeader());
        scrollPane.setRowHeaderView(viewport);
        scrollPane.getViewport().setBackground(new Color(165, 165, 165));

        // The nesting is scroll pane, then message layer, then wait layer, then info layer. The
        // info layer is outermost, so its painting comes last and appears on top, and it is the
        // component handed to the panel.
        final JLayer<JComponent> layer = new JLayer<JComponent>(scrollPane, messageUI);

        // Wait state layer
        final JLayer<JComponent> waitLayer = new JLayer<JComponent>(layer, waitLayerUI);

        // Spread info layer
        final JLayer<JComponent> infoLayer = new JLayer<JComponent>(waitLayer, infoLayerUI);

        toolBar.updateButtonStartAt();

        Object symbolString = propBtn.getValue("DisSymbolText");
        // If the button's displayed symbol text differs from the new contract (ignoring case), its
        // start symbol data is cleared. isSelectedPropBtnSymbolLoaded, getSymbolDataList and the
        // expiry scheduler then treat the tab as not loaded until new data arrives.
        if (symbolString != null && !contractID.equalsIgnoreCase(symbolString.toString())) {
            propBtn.setStartSymbolData(null);
        }
        propBtn.setIssuer(issuer);
        propBtn.setExchange(exchg);

        // The contract count comes from the defaults key max.contracts.number and is given to the
        // panel and to both subscriptions.
        int numberofContracts = defaults.getInteger("max.contracts.number");
        spreadMatrixTablePanel = new SpreadMatrixTablePanel(this, table, fixedTable, infoLayer, filterSessionObj, propBtn,
                numberofContracts);

        zview.replaceSpreadMatrixTablePanel(spreadMatrixTablePanel);

        propBtn.setButtonSelected();

        // Both models subscribe with the same contract, count and filter, which is null when
        // unfiltered, so fixed rows and body rows describe the same contracts.
        model.subscribeToContract(contractID, exchg, numberofContracts, spreadMatrixFilter);
        fixedModel.subscribeToContract(contractID, exchg, numberofContracts, spreadMatrixFilter);

        // Guarantees a state exists at the button's position before the get calls below. For
        // example, a button at position 3 with 3 states appends a fourth.
        if (toolBar.getPropertyButtonLocation(propBtn) + 1 > filterSessionObj.getFilterTabsStateList().size()) {
            filterTabsState = new FilterTabsState(futureShort, exchg, contractID, "", false, null,
                    null, "");
            filterSessionObj.getFilterTabsStateList().add(filterTabsState);
        }

        // The first filtered load seeds the temporary true list from the filter; later loads keep
        // whatever list is already set.
        if (useFilter && filterSessionObj.getFilterTabsStateList().get(toolBar.getPropertyButtonLocation(propBtn))
                .getTempFilter_true_list() == null) {
            filterSessionObj.getFilterTabsStateList().get(toolBar.getPropertyButtonLocation(propBtn))
                    .setTempFilter_true_list(spreadMatrixFilter);
        }
        // The tab's start contract is recorded whichever branch ran above.
        filterSessionObj.getFilterTabsStateList().get(toolBar.getPropertyButtonLocation(propBtn))
                .setStartContractID(contractID);

        toolBar.updateDisplayButtons();
        // Runs after the buttons are redrawn; it schedules the expiry check only when auto-roll is
        // enabled.
        checkIfFutureIsExpired(propBtn);

    }

    /**
     * Compare ONLY Issuer and Exchange.
     *
     * @param futureShort
     * @param exchg
     * @return the index of the matching filter, or -1 if none matches.
     */
    public int getSpreadMatrixFilterIndex(String futureShort, int exchg) {
        // Returns the first match, comparing issuers ignoring case and exchanges exactly. It
        // returns -1 when the session or its filter vector is null, or when no entry matches. The
        // result indexes filterObjVector only.
        int foundIndex = -1;

        if (filterSessionObj == null) {
            return foundIndex;
        }
        Vector<FilterObj> filters = filterSessionObj.getFilterObjVector();
        FilterObj filter = null;
        if (filters != null) {
            for (int i = 0; i < filters.size(); i++) {
                filter = filters.get(i);

                // Null entries in the vector are skipped, not treated as a miss of the whole
                // search.
                if (filter != null && filter.getIssuer_short().equalsIgnoreCase(futureShort)
                        && filter.getExchange() == exchg) {
                    foundIndex = i;
                    break;
                }
            }
        }

        return foundIndex;
    }

    private static final String TITLE = "Spread Matrix";

    /**
     * The layout identifier returned by getLayoutID.
     */
    public static final String LAYOUT_ID = "FutureSpreadF";

    /**
     * Mini-montage windows keyed by the index from addMiniMontage; setState forwards to each one.
     */
    private final HashMap<Integer, MiniMontage> listOfMiniMontage = new HashMap<>();
    /**
     * Written by the expiry scheduler's thread from the tab's start symbol data and returned by
     * getSymbolData.
     */
    private SymbolData symbolData = null;
    /**
     * Field initializers run in textual order, so this null is assigned before filterSessionObj's
     * initializer calls loadFilterSessionObj, which sets it. Declared after that field, it would
     * be reset to null until the constructor reassigns it.
     */
    private SettingsCollection filterSettingsCollection = null;
    private SettingsData filterSettingsData = null;

    private final FutureSpreadsView zview;

    /**
     * Built during field initialization, before the constructor body, so addNewFuture and the
     * contract requests already see the saved filters.
     */
    private FilterSessionObj filterSessionObj = loadFilterSessionObj();
    /**
     * Holds one entry per contract response, keyed by the first live contract name. LinkedHashMap
     * keeps arrival order, which decides the winner in cleanupSettingData when two keys share an
     * issuer.
     */
    private Map<String, List<FutureLeg>> validContractsMap = new LinkedHashMap<>();
    private SymbolData contractData = null;
    /**
     * Counts requests sent, while contractsBackCount counts answers and errors. cleanupSettingData
     * runs when the two become equal.
     */
    private int contractsCount = 0;
    private int contractsBackCount = 0;
    /**
     * A single mini montage set from outside; dispose releases it after the frame itself.
     */
    private MiniMontage miniMontage = null;
    private boolean expiryFilterChanged = false;
    private boolean launchedFromQuoteWatch = false;
    private SpreadMatrixTablePanel spreadMatrixTablePanel = null;

    /**
     * One defaults instance per frame, returned by getDefaultSettings and used as the fallback for
     * every tab.
     */
    private final FutureSpreadDefaults defaults = new FutureSpreadDefaults();

    public FutureSpreadsFrame() {
        this(null);
    }

    /**
     * Opens with a contract but not as a quote-watch launch, so the first tab loads immediately.
     */
    public FutureSpreadsFrame(SymbolData contractData) {
        this(contractData, false);
    }

    /**
     *
     * @param contractData it could be null
     * @param lanchedFromQuoteWatch
     */
    public FutureSpreadsFrame(SymbolData contractData, boolean lanchedFromQuoteWatch) {
        this.contractData = contractData;
        this.launchedFromQuoteWatch = lanchedFromQuoteWatch;
        setTitle(TITLE);
        // DISPOSE_ON_CLOSE means Swing disposes the frame after windowClosing has hidden it and
        // posted its event, which reaches the overridden dispose.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        addWindowListener(this);

        // The view must exist before updateSettingsRemoveRolledBackContracts, because the
        // tab-loading path it may call uses zview.
        zview = new FutureSpreadsView(this, defaults);

        getContentPane().setLayout(new java.awt.BorderLayout());
        getContentPane().add(zview, java.awt.BorderLayout.CENTER);
        // Base size of 850 by 500, scaled for the display.
        setSize(ScaleUtil.deriveSize(850), ScaleUtil.deriveSize(500));
        updateSettingsRemoveRolledBackContracts();

    }

    /**
     * Decides whether the first tab opens now or after the stored start contracts are refreshed.
     * It opens now when there are no saved filter settings, or when a contract was passed without
     * a quote-watch launch. Otherwise it sends requests whose callbacks count answers, and the
     * last answer runs cleanupSettingData, which calls loadButtonsLayoutAndContracts. With
     * settings present, no contract and a filter count of 0, nothing is sent and no tab is opened
     * here.
     */
    private void updateSettingsRemoveRolledBackContracts() {
        filterSettingsCollection = UserData.getMasterUser().getSettingsCollection(0);
        filterSettingsData = filterSettingsCollection.get("SPREAD_MATRIX_FILTER_SETTINGS");

        if (filterSettingsData == null || contractData != null && !launchedFromQuoteWatch) {
            loadButtonsLayoutAndContracts();
        } else {

            int expiryFilterCount = filterSettingsData.getInt("ExpiryFilterCount", 0);
            String issuer = "";
            int exchange = 0;
            // A quote-watch launch requests only that contract's issuer; the saved filter rows are
            // not requested.
            if (contractData != null && launchedFromQuoteWatch) {
                String future = contractData.getRentazoSymbol();
                issuer = FutureSpreadsUtil.getIssuerFromContract(future);
                exchange = contractData.getExchangeInt();
                contractsCount++;
                getPortfolioData().getServerConnection().sendFuturesSymbolRequest(issuer, exchange,
                        new FutureContractAutoRollListener());
            } else {
                // get all contracts from settings
                for (int i = 1; i <= expiryFilterCount; i++) {
                    // Rows are numbered from 1. A row with no issuer is still requested, with ""
                    // and exchange 0.
                    issuer = filterSettingsData.get("ExpiryFilter.issuer.Row_" + i, "");
                    exchange = filterSettingsData.getInt("ExpiryFilter.exchange.Row_" + i, 0);

                    contractsCount++;
                    getPortfolioData().getServerConnection().sendFuturesSymbolRequest(issuer, exchange,
                            new FutureContractAutoRollListener());

                }
            }
        }
    }

    private static PortfolioData getPortfolioData() {
        return UserData.getMasterUser().getPortfolio();
    }

    /**
     * Acts only when a contract was supplied. It loads the default layout first, then appends a
     * tab that uses a clone of the view's defaults as its settings.
     */
    private void loadButtonsLayoutAndContracts() {

        if (contractData != null) {
            zview.setLoadButtons(false);

            loadDefaultLayout();

            addNewFuture(contractData.getRentazoSymbol(), contractData.getExchangeInt(), -1,
                    zview.getDefaultsClone());
        }
    }

    /**
     * The frame's own listener methods do nothing. The requests sent in this class pass a
     * FutureContractAutoRollListener instead, so their responses arrive there.
     */
    @Override
    public void errorReceived(int errorCode) {

    }

    @Override
    public void dataReceived(String root, int id, List<FutureLeg> contracts, List<String> spreads) {

    }

    /**
     * Disposes the panel, then the view, clears the montage map, disposes the frame itself, and
     * only then disposes the standalone mini montage.
     */
    @Override
    public void dispose() {
        if (spreadMatrixTablePanel != null) {
            spreadMatrixTablePanel.dispose();
        }
        zview.dispose();
        listOfMiniMontage.clear();
        super.dispose();
        if (miniMontage != null) {
            miniMontage.dispose();
        }

    }

    /**
     * A new instance is created for each request. Each callback hands its work to the Swing event
     * thread, so the shared counters and validContractsMap are updated there one at a time.
     */
    public class FutureContractAutoRollListener implements FuturesSymbolRequestListener {

        private int exchange;

        @Override
        public void dataReceived(String issuer, final int exchange, final List<FutureLeg> contractList,
                List<String> spreads) {
            // The exchange is kept only so that a later error log can include it.
            this.exchange = exchange;
            SwingUtilities.invokeLater(() -> {
                handleContractsReceived(issuer, contractList);
            });
        }

        @Override
        public void errorReceived(int errorCode) {
            // An error still counts as an answer, so one failed issuer does not stop
            // cleanupSettingData from running.
            String errMsg = Util.getErrorMessage(errorCode);
            StringOut.println("SpreadMatrix FutureContractAutoRollListener.errorReceived(): errorMsg=" + errMsg);
            StringOut.println("SpreadMatrix FutureContractAutoRollListener.errorReceived(): issuer=" + errMsg
                    + " ... Exchange:=" + exchange);
            SwingUtilities.invokeLater(() -> {
                contractsBackCount++;
                if (contractsBackCount == contractsCount) {
                    cleanupSettingData(validContractsMap);
                }
            });
        }

        /**
         * Sorts the caller's list in place by FutureLeg ordering and keeps the non-expired legs,
         * keyed by the first one's name. For example, sorted A, B, C with A expired gives key B
         * and list [B, C]. When all legs are expired the key is "" with an empty list, and each
         * such response overwrites that same entry.
         */
        private void handleContractsReceived(String issuer, List<FutureLeg> contractList) {
            contractsBackCount++;
            List<FutureLeg> validFutureLegList = new ArrayList<>();
            String contID = "";

            // loop through contractList, see if valid contracts are in contractList
            Collections.sort(contractList);
            for (FutureLeg contract : contractList) {
                // if contract is not expired, then add it to the list.
                if (FutureSpreadsUtil.isExpired(contract)) {
                    // contract is expired
                } else {
                    validFutureLegList.add(contract);
                    if (contID.isEmpty()) {
                        contID = contract.getName();
                    }
                }
            }
            validContractsMap.put(contID, validFutureLegList);
            // Completion is reached only when every request sent in
            // updateSettingsRemoveRolledBackContracts has answered. errorReceived also bumps
            // contractsBackCount, so a failed request still counts as answered.
            if (contractsBackCount == contractsCount) {

                cleanupSettingData(validContractsMap);

            }
        }
    }

    /**
     * Rewrites the stored start contract of each filter row whose issuer equals the issuer derived
     * from a map key, saves, and then opens the first tab. For example, if key K maps to row 2's
     * issuer, ExpiryFilter.startContractID.Row_2 becomes K. If two keys match a row, the later one
     * in map order wins, and unmatched rows keep their value. filterSessionObj, already built at
     * field initialization, is not reloaded here.
     */
    public void cleanupSettingData(Map<String, List<FutureLeg>> validContractsMap) {
        SettingsCollection filterSettingsCollection = UserData.getMasterUser().getSettingsCollection(0);
        SettingsData filterSettingsData = filterSettingsCollection.get("SPREAD_MATRIX_FILTER_SETTINGS");

        // The stored copy is deleted first and the same in-memory object is edited and saved back,
        // so its values stay readable below.
        UserData.getMasterUser().deleteSetting(filterSettingsData);

        int expiryFilterCount = filterSettingsData.getInt("ExpiryFilterCount", 0);
        for (int i = 1; i <= expiryFilterCount; i++) {
            String issuer_short = filterSettingsData.get("ExpiryFilter.issuer.Row_" + i, "");
            // now loop through map with all contracts.
            final int row = i;
            // The parameter shadows the field of the same name; the callers pass that field.
            validContractsMap.forEach((k, v) -> {
                String vStrShort = FutureSpreadsUtil.getIssuerFromContract(k);
                if (issuer_short.equalsIgnoreCase(vStrShort)) {
                    filterSettingsData.put("ExpiryFilter.startContractID.Row_" + row, k);
                }
            });
        }

        UserData.getMasterUser().saveSetting(filterSettingsData);
        loadButtonsLayoutAndContracts();
    }

    @Override
    public String getLayoutID() {
        return LAYOUT_ID;
    }

    public void fontChanged() {
        zview.fontChanged();
    }

    /**
     * Returns the shared instance itself, so changes made through it affect every later fallback
     * use.
     */
    @Override
    public FutureSpreadDefaults getDefaultSettings() {
        return defaults;
    }

    @Override
    public void initDefaults() {
        zview.initDefaults();
    }

    /**
     *
     * @return filterSessionObj.
     */
    private FilterSessionObj loadFilterSessionObj() {

        // Builds the session from SPREAD_MATRIX_FILTER_SETTINGS. On first use it creates and saves
        // that setting with filtering on and no filters. When filtering is off it returns without
        // building the filter vectors. Rows without an issuer are skipped. A row joins the
        // display-settings vector only when it has an exchange and filter data, but every row with
        // an issuer gets a FilterObj, so the two vectors can differ in length and order.
        FilterSessionObj loadFilterSessionObj = new FilterSessionObj();

        Vector<SpreadMatrixExpiryFiltersSettings> spreadMatrixExpiryFiltersSettingsVector = new Vector<SpreadMatrixExpiryFiltersSettings>();
        Vector<FilterObj> filterObjVector = new Vector<FilterObj>();

        filterSettingsCollection = UserData.getMasterUser().getSettingsCollection(0);
        filterSettingsData = filterSettingsCollection.get("SPREAD_MATRIX_FILTER_SETTINGS");

        if (filterSettingsData == null) {
            filterSettingsData = new SettingsData(0, "SPREAD_MATRIX_FILTER_SETTINGS");
            filterSettingsData.putBoolean("FilterEnabled", true);
            // You have to save the setting for it to be retrieved
            UserData.getMasterUser().saveSetting(filterSettingsData);
            filterSettingsData.getInt("ExpiryFilterCount", 0);
            loadFilterSessionObj.setEnableFilter(true);
            loadFilterSessionObj.setExpiryFilterCount(0);

        } else {
            // A missing FilterEnabled key counts as enabled.
            loadFilterSessionObj.setEnableFilter(filterSettingsData.getBoolean("FilterEnabled", true));
            if (!loadFilterSessionObj.isEnableFilter()) {
                // With filtering disabled, the filter vectors are never set, but show-size and
                // pricing-mode settings are still loaded.
                loadShowCSize(loadFilterSessionObj);
                loadPricingMode(loadFilterSessionObj);
                return loadFilterSessionObj;
            }
            loadFilterSessionObj.setExpiryFilterCount(filterSettingsData.getInt("ExpiryFilterCount", 0));
            int expiryFilterCount = filterSettingsData.getInt("ExpiryFilterCount", 0);

            SpreadMatrixExpiryFiltersSettings spreadMatrixExpiryFiltersSettings = new SpreadMatrixExpiryFiltersSettings();
            FilterObj filterObj = new FilterObj();
            for (int i = 1; i <= expiryFilterCount; i++) {
                // initialize
                spreadMatrixExpiryFiltersSettings = new SpreadMatrixExpiryFiltersSettings();
                spreadMatrixExpiryFiltersSettings.setDisplayMonthsOrExpiryRow("");

                // set values.
                String issuer_short = filterSettingsData.get("ExpiryFilter.issuer.Row_" + i, "");
                if (issuer_short.length() > 0) {
                    spreadMatrixExpiryFiltersSettings.setIssuer(issuer_short);
                } else {
                    continue;
                }
                int exchange = filterSettingsData.getInt("ExpiryFilter.exchange.Row_" + i, 0);
                // An exchange of 0 leaves the exchange, start contract and row type unset on the
                // display settings, but the FilterObj below still records them.
                if (issuer_short.length() > 0 && exchange > 0) {
                    spreadMatrixExpiryFiltersSettings.setExchange(exchange);
                }

                String startContID = filterSettingsData.get("ExpiryFilter.startContractID.Row_" + i, "");
                if (issuer_short.length() > 0 && exchange > 0) { // issuer_short, exchange is
                    // supposed to be mandatory
                    spreadMatrixExpiryFiltersSettings.setStartContractID(startContID);
                    spreadMatrixExpiryFiltersSettings.setFilterStartContractID(startContID);
                }
                String rowType = filterSettingsData.get("ExpiryFilter.type.Row_" + i, "");
                if (issuer_short.length() > 0 && exchange > 0) { // issuer_short, exchange is
                    // supposed to be mandatory
                    spreadMatrixExpiryFiltersSettings.setRowType(rowType);
                }

                String monthCodes_str_filter = "";
                boolean quarterllies = false;
                String expiryCodes_true_str_rentazo_Filter = "";

                String expiryCodes_false_str = "";
                String expiryCodes_true_str = "";
                List<String> strList = null;
                // Only the "months" type, matched ignoring case, takes this branch; any other
                // value, including "", is read as an expiry-code row.
                if (rowType.equalsIgnoreCase("months")) {
                    quarterllies = filterSettingsData.getBoolean("ExpiryFilter.monthCodes.quarterllies.Row_" + i, false);
                    if (issuer_short.length() > 0 && exchange > 0) { // issuer_short, exchange is
                        // supposed to be mandatory
                        spreadMatrixExpiryFiltersSettings.setMonthCodesQuarterllies(quarterllies);
                    }

                    // The month string turns into issuer-prefixed entries; for example, issuer
                    // "AB" with "X,Y" gives ["ABX", "ABY"].
                    monthCodes_str_filter = filterSettingsData.get("ExpiryFilter.monthCodes.FILTER.Row_" + i, "");
                    if (monthCodes_str_filter.length() > 0) {
                        spreadMatrixExpiryFiltersSettings.setMonthCodes_FILTER(monthCodes_str_filter);
                        spreadMatrixExpiryFiltersSettings.setMonthCodes_FILTER_list(
                                createFilterMonths(monthCodes_str_filter, issuer_short));
                        // init monthCodesDisplay and monthDisplay
                        spreadMatrixExpiryFiltersSettings.buildMonth_and_monthCodes_forDisplay(monthCodes_str_filter);
                    }
                    // issuer_short, exchange, monthCodes_str_filter is supposed to be
                    // mandatory
                    if (issuer_short.length() > 0 && exchange > 0 && monthCodes_str_filter.length() > 0) {
                        spreadMatrixExpiryFiltersSettings.formatIssuerExchange();
                        spreadMatrixExpiryFiltersSettingsVector.add(spreadMatrixExpiryFiltersSettings);
                    }

                } else {
                    // Expiry rows carry three strings: the true codes, the rentazo filter codes
                    // and the false codes. Only the rentazo filter codes and the false list reach
                    // the FilterObj.
                    expiryCodes_true_str = filterSettingsData.get("ExpiryFilter.expiryCodes_true.Row_" + i, "");

                    if (expiryCodes_true_str.length() > 0) {
                        spreadMatrixExpiryFiltersSettings.setExpiryCodes_true_str(expiryCodes_true_str);
                        spreadMatrixExpiryFiltersSettings
                                .setExpiryCode_true_list(SpreadMatrixExpiryFiltersSettings.buildList(expiryCodes_true_str));
                    }

                    expiryCodes_true_str_rentazo_Filter = filterSettingsData
                            .get("ExpiryFilter.expiryCodes_true_str_rentazo.FILTER.Row_" + i, "");

                    if (expiryCodes_true_str_rentazo_Filter.length() > 0) {
                        spreadMatrixExpiryFiltersSettings
                                .setExpiryCodes_true_str_rentazo_FILTER(expiryCodes_true_str_rentazo_Filter);
                        strList = SpreadMatrixExpiryFiltersSettings.buildList(expiryCodes_true_str_rentazo_Filter);
                        spreadMatrixExpiryFiltersSettings.setExpiryCodes_true_str_rentazo_FILTER_list(strList);
                    }

                    expiryCodes_false_str = filterSettingsData.get("ExpiryFilter.expiryCodes_false.Row_" + i, "");

                    if (expiryCodes_false_str.length() > 0) {
                        strList = SpreadMatrixExpiryFiltersSettings.buildList(expiryCodes_false_str);
                        spreadMatrixExpiryFiltersSettings.setExpiryCode_false_list(strList);
                    }
                    // issuer_short, exchange, expiryCodes_true_str &/or
                    // expiryCodes_false_str is supposed to be
                    // mandatory
                    if (issuer_short.length() > 0 && exchange > 0
                            && (expiryCodes_true_str.length() > 0 || expiryCodes_false_str.length() > 0)) {
                        spreadMatrixExpiryFiltersSettings.formatIssuerExchange();
                        spreadMatrixExpiryFiltersSettingsVector.add(spreadMatrixExpiryFiltersSettings);
                    }
                }

                // filterObjVector
                filterObj = new FilterObj();

                if (rowType.equalsIgnoreCase("months")) {
                    filterObj.setFilterList(createFilterMonths(monthCodes_str_filter, issuer_short));
                } else {
                    filterObj.setFilterList(createFilterExpiry(expiryCodes_true_str_rentazo_Filter));
                    filterObj.setExpiryFalsefilterList(spreadMatrixExpiryFiltersSettings.getExpiryCode_false_list());
                }
                filterObj.setIssuer_short(issuer_short);
                filterObj.setExchange(exchange);
                filterObj.setStartContractID(startContID);
                filterObj.setFilterType(rowType);

                filterObj.setQuarterllies(quarterllies); // only valid when filter type ==
                // months
                filterObjVector.add(filterObj);
            }
            // Both vectors are set only on the enabled path, the only path that builds them.
            loadFilterSessionObj.setSpreadMatrixExpiryFiltersSettingsVector(spreadMatrixExpiryFiltersSettingsVector);
            loadFilterSessionObj.setFilterObjVector(filterObjVector);

        }

        // Load show c size settings
        loadShowCSize(loadFilterSessionObj);

        // load pricing mode settings
        loadPricingMode(loadFilterSessionObj);

        return loadFilterSessionObj;
    }

    /**
     * Copies every key starting with show.csize as a Boolean; Boolean.valueOf yields true only for
     * "true", ignoring case. Reads the filterSettingsCollection field, so that field must be
     * assigned first.
     */
    private void loadShowCSize(FilterSessionObj loadFilterSessionObj) {

        SettingsData showCSizeSettingsData = filterSettingsCollection.get("SPREAD_MATRIX_SHOW_CSIZE_SETTINGS");
        if (showCSizeSettingsData == null) {
            showCSizeSettingsData = new SettingsData(0, "SPREAD_MATRIX_SHOW_CSIZE_SETTINGS");

        }
        Properties properties = showCSizeSettingsData.getProperties();
        if (properties != null) {
            Iterator<Object> iterator = properties.keySet().iterator();
            while (iterator.hasNext()) {
                String key = (String)iterator.next();
                if (key.startsWith("show.csize")) {
                    String value = (String)properties.get(key);
                    // let's add it to the filterSessionObject
                    loadFilterSessionObj.getShowCSizeMap().put(key, Boolean.valueOf(value));
                }
            }

        }

    }

    /**
     * Copies every key starting with pricing.mode as an Integer. A value that is not an integer
     * throws NumberFormatException out of loadFilterSessionObj, and with it out of construction.
     */
    private void loadPricingMode(FilterSessionObj loadFilterSessionObj) {

        SettingsData pricingModeSettingsData = filterSettingsCollection.get("SPREAD_MATRIX_PRICING_MODE_SETTINGS");
        if (pricingModeSettingsData == null) {
            pricingModeSettingsData = new SettingsData(0,
                    "SPREAD_MATRIX_PRICING_MODE_SETTINGS");

        }
        Properties properties = pricingModeSettingsData.getProperties();
        if (properties != null) {
            Iterator<Object> iterator = properties.keySet().iterator();
            while (iterator.hasNext()) {
                String key = (String)iterator.next();
                if (key.startsWith("pricing.mode")) {
                    String value = properties.getProperty(key);
                    // let's add it to the filterSessionObject
                    loadFilterSessionObj.getPricingModeMap().put(key, Integer.valueOf(value));
                }
            }

        }

    }

    /**
     * Creates a list of restored filter expiry
     *
     * @param monthCodes
     * @param issuerShort
     * @return a list of filter expiry (months) restored.
     */
    private List<String> createFilterMonths(final String monthCodes, final String issuerShort) {
        // Empty input gives an empty list. split drops trailing empty strings, while an inner
        // empty field, as in "X,,Y", adds the bare issuer as an entry.
        List<String> filter = new ArrayList<>();
        if (monthCodes.length() > 0) {
            filter = new ArrayList<>();
            String[] months = monthCodes.split(",");
            for (final String m : months) {
                filter.add(issuerShort + m);
            }
        }
        return filter;
    }

    /**
     * Like createFilterMonths, but the codes are kept as is with no issuer prefix.
     */
    private List<String> createFilterExpiry(final String expiryCodes) {
        List<String> filter = new ArrayList<>();
        if (expiryCodes.length() > 0) {
            filter = new ArrayList<>();
            final String[] strList = expiryCodes.split(",");
            filter.addAll(Arrays.asList(strList));
        }
        return filter;
    }

    @Override
    public void loadLayout(String name, SettingsData layout) {
        // The frame's own layout is handled first, then the view's, with the same name and
        // settings.
        super.loadLayout(name, layout);
        zview.loadLayout(name, layout);
    }

    @Override
    public void saveLayout(String name, SettingsData layout) {
        super.saveLayout(name, layout);
        zview.saveLayout(name, layout);
    }

    /**
     * Without auto-roll enabled no scheduler is created and the tab is never checked for expiry.
     */
    private void checkIfFutureIsExpired(FutureSpreadsSymbolPropertyButton propBtn) {
        if (UserData.isAutoRollExpiredFutures()) {
            new ExpiredFuturesScheduler(propBtn).scheduler();
        }
    }

    /**
     * Each tab load creates its own single-thread scheduler, which waits for the button's start
     * symbol data before checking for expiry.
     */
    private class ExpiredFuturesScheduler {

        private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
        ScheduledFuture<?> handler = null;
        FutureSpreadsSymbolPropertyButton propBtn = null;

        ExpiredFuturesScheduler(FutureSpreadsSymbolPropertyButton propBtn) {
            this.propBtn = propBtn;
        }

        public void scheduler() {

            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // The start data appears once the subscription has loaded it. Until then each
                    // tick does nothing and polling continues.
                    boolean found = true;
                    symbolData = propBtn.getStartSymbolData();
                    if (symbolData == null) {
                        found = false;
                    }
                    if (found) {
                        // The symbol data is loaded lets cancel the scheduler
                        handler.cancel(true);
                        scheduler.shutdownNow();
                        runItNow(propBtn);
                    }
                    return;
                }
            };
            // poll every second until the symbol data is loaded; after 4 seconds check anyway
            handler = scheduler.scheduleAtFixedRate(runnable, 1, 1, TimeUnit.SECONDS);
            // Fallback: after four seconds polling stops and runItNow runs anyway. runItNow offers
            // nothing if the start data is still null.
            scheduler.schedule(new Runnable() {
                @Override
                public void run() {
                    handler.cancel(true);
                    scheduler.shutdown();
                    runItNow(propBtn);
                }
            }, 4, TimeUnit.SECONDS);
        }
    }

    /**
     * Runs on the event thread. It does nothing if auto-roll has been turned off, a roll dialog is
     * already running, or a layout is loading. The dialog is offered only when the start symbol is
     * an expired future. If the user presses update, the first selected entry whose start display
     * symbol matches this tab (ignoring case) reloads the tab with that entry's end symbol and
     * exchange.
     */
    private void runItNow(FutureSpreadsSymbolPropertyButton propBtn) {
        SwingUtilities.invokeLater(() -> {
            if (UserData.isAutoRollExpiredFutures()
                    && !AutoRollExpiredFuturesUtil.getAutoRollExpiredFuturesDialogRunning()
                    && !ExpiredFuturesManager.getInstance().isLayoutLoading()) {
                SymbolData startSymbolData = propBtn.getStartSymbolData();
                List<AutoRollExpiredFuturesData> autoRollExpiredFuturesDataList = new ArrayList<>();
                if (startSymbolData != null) {
                    if (startSymbolData.isFuture() && startSymbolData.isExpired()) {
                        AutoRollExpiredFuturesData autoRollExpiredFuturesData = new AutoRollExpiredFuturesData(
                                startSymbolData);
                        autoRollExpiredFuturesDataList.add(autoRollExpiredFuturesData);
                    }
                }
                if (autoRollExpiredFuturesDataList.size() > 0) {

                    AutoRollExpiredFuturesDialog autoRollExpiredFuturesDialog = AutoRollExpiredFuturesUtil
                            .createAutoRollExpiredFuturesDialog(zview, autoRollExpiredFuturesDataList);
                    if (autoRollExpiredFuturesDialog.getUpdateSelectedButtonPressed() == true) {
                        autoRollExpiredFuturesDialog.setVisible(false);
                        List<AutoRollExpiredFuturesData> selectedAutoRollExpiredFuturesDataList = autoRollExpiredFuturesDialog
                                .getSelectedAutoRollExpiredFuturesData();
                        if (selectedAutoRollExpiredFuturesDataList.size() > 0) {
                            for (AutoRollExpiredFuturesData autoRollExpiredFuturesData : selectedAutoRollExpiredFuturesDataList) {
                                SymbolData sd = startSymbolData;
                                // startSymbolData is already non-null here, since the list is only
                                // filled in that case, so the empty-string branch is not taken on
                                // this path.
                                String tabSymbolString = (sd == null) ? "" : sd.getDisplaySymbolString();
                                String startSymbolString = autoRollExpiredFuturesData.getStartSymbolData()
                                        .getDisplaySymbolString();
                                if (tabSymbolString.equalsIgnoreCase(startSymbolString)) {
                                    reloadPropBtn(propBtn,
                                            autoRollExpiredFuturesData.getEndSymbolData().getRentazoSymbol(),
                                            autoRollExpiredFuturesData.getEndSymbolData().getExchangeInt());
                                    break;
                                }
                            }
                        }
                        autoRollExpiredFuturesDialog.dispose();
                    }
                }
            }
        });
    }

    /**
     * Reloads in place using the tab's own position and settings, which sends addNewFuture down
     * its existing-index branch.
     */
    public void reloadPropBtn(FutureSpreadsSymbolPropertyButton propBtn, String issuer, int exchange) {

        if (propBtn != null) {
            ToolBar toolBar = propBtn.getToolBar();
            int tabIndex = toolBar.getPropertyButtonLocation(propBtn);
            FutureSpreadDefaults settings = propBtn.getSettings();
            addNewFuture(issuer, exchange, tabIndex, settings);
        }
    }

    /**
     * True only when the current panel's button already has start symbol data.
     */
    public boolean isSelectedPropBtnSymbolLoaded() {
        boolean symbolLoaded = false;
        if (spreadMatrixTablePanel != null) {
            FutureSpreadsSymbolPropertyButton propBtn = spreadMatrixTablePanel.getPropertyButton();
            if (propBtn != null) {

                if (propBtn.getStartSymbolData() != null) {
                    symbolLoaded = true;
                }

            }
        }
        return symbolLoaded;
    }

    @Override
    public SymbolData getSymbolData() {
        return symbolData;
    }

    /**
     * Returns at most one element: the current panel's start symbol data, if loaded.
     */
    public ArrayList<SymbolData> getSymbolDataList() {
        ArrayList<SymbolData> symbolDataList = new ArrayList<>();
        if (spreadMatrixTablePanel != null) {
            FutureSpreadsSymbolPropertyButton propBtn = spreadMatrixTablePanel.getPropertyButton();
            if (propBtn != null) {

                if (propBtn.getStartSymbolData() != null) {
                    symbolDataList.add(propBtn.getStartSymbolData());
                }

            }
        }
        return symbolDataList;
    }

    public boolean isLaunchedFromQuoteWatch() {
        return launchedFromQuoteWatch;
    }

    @Override
    public void setState(int state) {
        super.setState(state);
        // The state, such as iconified or normal, is forwarded to every registered mini montage.
        for (Map.Entry<Integer, MiniMontage> entry : listOfMiniMontage.entrySet()) {
            entry.getKey();
            MiniMontage miniMontage = entry.getValue();
            miniMontage.setState(state);
        }
    }

    public MiniMontage getMiniMontage() {
        return miniMontage;
    }

    public void setMiniMontage(MiniMontage miniMontage) {
        this.miniMontage = miniMontage;
    }

    /**
     * For example, with keys {0, 2} the size is 2; key 2 is taken, so the new montage gets 3.
     */
    public int addMiniMontage(MiniMontage miniMontage) {
        // The key starts at the current size and moves past any key still in use, so a live
        // montage is never replaced.
        int index = listOfMiniMontage.size();
        while (listOfMiniMontage.containsKey(index)) {
            index++;
        }
        listOfMiniMontage.put(index, miniMontage);
        return index;
    }

    public void removeMiniMontage(int index) {
        // Frees the key, so a later addMiniMontage can reuse it.
        listOfMiniMontage.remove(Integer.valueOf(index));
    }

    public int getMiniMontageListSize() {
        return listOfMiniMontage.size();
    }

    /**
     * Rebuilds the selected tab from its button's stored issuer, exchange and settings.
     */
    public void updateTablePanelSettings() {
        FutureSpreadsSymbolPropertyButton currentButton = (FutureSpreadsSymbolPropertyButton)zview.getToolBar()
                .getSelectedPropertyButton();
        reloadTablePanel(currentButton);
    }

    public boolean isExpiryFilterChanged() {
        return expiryFilterChanged;
    }

    public void setExpiryFilterChanged(boolean expiryFilterChanged) {
        this.expiryFilterChanged = expiryFilterChanged;
    }

    public FilterSessionObj getFilterSessionObj() {
        return filterSessionObj;
    }

    public void newSymbolData(String contract, int filterIndex) {
        // Updates only the in-memory filter; filterIndex indexes filterObjVector and nothing is
        // saved.
        filterSessionObj.getFilterObjVector().get(filterIndex).setStartContractID(contract);
    }

    /**
     * Removing an entry shifts later states down one place. They keep matching toolbar button
     * positions only if the matching button is removed as well.
     */
    public void removeFilterSessionObj(int index) {
        List<FilterTabsState> list = filterSessionObj.getFilterTabsStateList();
        if (index > -1 && index < list.size()) {
            list.remove(index);
        }
    }

    public void autoRollExpiredFutures(
            Hashtable<String, AutoRollExpiredFuturesData> autoRollExpiredFuturesDataHashtable) {
        zview.autoRollExpiredFutures(autoRollExpiredFuturesDataHashtable);
    }

    public FutureSpreadsSymbolPropertyButton getSelectedPropertyButton() {
        AbstractPropertyButton btn = zview.getToolBar().getSelectedPropertyButton();
        // The cast requires the selected button to be a FutureSpreadsSymbolPropertyButton.
        return (FutureSpreadsSymbolPropertyButton)btn;
    }

    public int getPropertyButtonCount() {
        return zview.getPropertyButtonCount();
    }

    public void deleteSelectedPropertyButton() {
        zview.getToolBar().deleteSelectedPropertyButton();
    }

    /**
     * Use to force symbol data
     *
     * @param sd
     */
    public void resetSymbolData(SpreadMatrixTablePanel spreadMatrixTablePanel, SymbolData sd) {
        // The issuer is set to the full symbol; addNewFuture derives the short issuer from it
        // again.
        spreadMatrixTablePanel.getPropertyButton().setIssuer(sd.getRentazoSymbol());
        spreadMatrixTablePanel.getPropertyButton().setExchange(sd.getExchangeInt());

        reloadTablePanel(spreadMatrixTablePanel);
    }

    public SpreadMatrixTablePanel getSpreadMatrixTablePanel() {

        return spreadMatrixTablePanel;
    }

    public FutureSpreadsView getView() {

        return zview;
    }

    public void reloadTablePanel(SpreadMatrixTablePanel panel) {
        if (panel != null) {
            // The panel's position comes from the view, and the rebuild uses only the values
            // stored on its button.
            int buttonIndex = zview.getPropertyButtonLocation(panel);
            FutureSpreadDefaults settings = panel.getPropertyButton().getSettings();
            final String issuer = panel.getPropertyButton().getIssuer();
            final int exchange = panel.getPropertyButton().getExchange();
            addNewFuture(issuer, exchange, buttonIndex, settings);
        }
    }

    public void reloadTablePanel(FutureSpreadsSymbolPropertyButton currentButton) {
        if (currentButton != null) {
            // Same as the panel overload, but the position comes from the toolbar's lookup of the
            // button.
            int buttonIndex = zview.getToolBar().getPropertyButtonLocation(currentButton);
            FutureSpreadDefaults settings = currentButton.getSettings();
            final String issuer = currentButton.getIssuer();
            final int exchange = currentButton.getExchange();
            addNewFuture(issuer, exchange, buttonIndex, settings);
        }
    }

    @Override
    public void setStatus(int status) {

    }

    @Override
    public void windowActivated(WindowEvent e) {

    }

    @Override
    public void windowClosed(WindowEvent e) {

    }

    @Override
    public void windowClosing(WindowEvent e) {
        // Hides the window and posts a ClosedWindow event carrying this frame; disposal itself
        // follows from DISPOSE_ON_CLOSE.
        setVisible(false);

        ClosedWindowEvent cWindowEvent = new ClosedWindowEvent(this, this);
        EventRegistry.postEvent("ClosedWindow", cWindowEvent);

    }

    @Override
    public void windowDeactivated(WindowEvent e) {

    }

    @Override
    public void windowDeiconified(WindowEvent e) {

    }

    @Override
    public void windowIconified(WindowEvent e) {

    }

    @Override
    public void windowOpened(WindowEvent e) {

    }

    /**
     * Header fonts come from the defaults, while row height follows the view font; for example, a
     * 12-point font gives 18-pixel rows. AUTO_RESIZE_OFF keeps column widths fixed and lets the
     * horizontal scroll bar appear.
     */
    private void configureTable(final JTable table) {
        table.getTableHeader().setReorderingAllowed(false);
        table.getTableHeader().setFont(getDefaultSettings().getFont("font"));
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        table.setRowHeight(zview.getFont().getSize() + 6);
    }

}
