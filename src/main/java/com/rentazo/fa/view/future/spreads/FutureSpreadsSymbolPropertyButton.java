/*
 * A toolbar symbol button for the future spreads view that turns symbol events, resolved symbols
 * and typed symbols into updates of one spread matrix table panel. Symbol change events go through
 * doClick2, which pushes the event's symbol to linked future spreads buttons. Each receiving
 * button either hands a cycled symbol to its cycle timer or applies it through resetSymbolData,
 * which resets the panel on the event thread. Resolved or typed symbols go to doPostFocusLost,
 * which asks the frame to add a new future at this button's position. The popup menu adds the
 * expiry filter, pricing mode and contract size items, kept per starting issuer and exchange in
 * the panel's maps and in the master user's settings.
 */
package com.rentazo.fa.view.future.spreads;

import com.rentazo.common.data.TSymInfo;
import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.NSymbolResolveListener;
import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.event.CycleEventManager;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.view.SpreadMatrixExpiryFiltersSettings;
import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.toolbar.selection.AbstractPropertyButton;
import com.rentazo.fa.view.toolbar.selection.AbstractPropertyModel;
import com.rentazo.fa.view.toolbar.selection.LinkedPropertyButton;
import com.rentazo.fa.view.toolbar.selection.LinkedSymbolPropertyButton;
import com.rentazo.fa.view.toolbar.selection.ViewPropertyModel;
import com.rentazo.util.Util;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.SwingUtilities;

/**
 * Add some special properties to a symbol button that belongs to the future spreads view.
 */
public class FutureSpreadsSymbolPropertyButton extends LinkedSymbolPropertyButton implements NSymbolChangedListener {
    private static final long serialVersionUID = 8108774717861705312L;
    /**
     * Built with this button and fed every cycled symbol by setSymbolData; because it is transient
     * it can be null after deserialization, so dispose checks it before use.
     */
    private transient FutureSpreadsCycleTimer futureSpreadsCycleTimer = new FutureSpreadsCycleTimer(this);
    private SpreadMatrixTablePanel spreadMatrixTablePanel = null;// Tab panels that match this button
    /**
     * The symbol last applied by resetSymbolData, compared by reference to decide whether the
     * panel must be reset.
     */
    private transient SymbolData currentSymbolData = null;
    /**
     * The first symbol applied since the last clear, or the symbol from the latest user-driven
     * change; the expiry filter menu item stays disabled while it is null.
     */
    private transient SymbolData startSymbolData = null;
    /**
     * Set by callers before a user-driven change so resetSymbolData replaces startSymbolData once
     * and then clears the flag.
     */
    private boolean symbolChangeByUser = false;
    private transient FutureSpreadDefaults defaultSettings;
    /**
     * Marks that a cycled symbol is being applied, so setContractList only clears the flag instead
     * of applying the first contract again.
     */
    private boolean isSymbolCycled = false;
    private String issuer;
    /**
     * Captured from issuer on each setContractList call; part of both settings keys and of the
     * filter lookups.
     */
    private String startingIssuer;
    private int exchange;
    /**
     * True only while loadLayout runs, so doPostFocusLost adds no futures while a layout is being
     * restored.
     */
    private boolean loadingLayout = false;
    /**
     * Cached settings key; setExchange and setStartingIssuer null it so it is rebuilt from the new
     * values.
     */
    private String showCSizeKey = null;
    private String pricingModeKey = null;
    /**
     * One shared item, inserted into every popup this button builds.
     */
    private final JCheckBoxMenuItem showCSizeMI = new JCheckBoxMenuItem("Show CSize");

    public FutureSpreadsSymbolPropertyButton(ToolBar toolBar, AbstractPropertyModel model, FutureSpreadDefaults defaultSettings) {
        super(toolBar, model);
        this.defaultSettings = defaultSettings;
    }

    /**
     * Collects the toolbar's linked buttons that match this button's cycle event and gives each
     * future spreads button among them the new symbol as a cycled change. It then hands this
     * button to the model, forcing an update unless the event repeats the model's last symbol.
     */
    public void doClick2(SymbolData symbolData) {
        final CycleEventManager.CycleWindowEvent thisEvent = getCycleEvent();

        ArrayList<AbstractPropertyButton> buttonList = (ArrayList<AbstractPropertyButton>) toolBar.getPropertyButtonList();

        // get the value to compare others to and set this one to be EVENT driven since it is NOT linked
        int eventLinkedValue = (thisEvent != null) ? thisEvent.windowNum() : 0;

        ArrayList<LinkedPropertyButton> linkedButtons = new ArrayList<LinkedPropertyButton>();

        // loop through all the possible buttons
        for (AbstractPropertyButton button : buttonList) {

            // check pre-req's - there is no point to continue if the button is not a LinkedPropertyButton, or if the button
            // does not accept Driver Events
            if (!(button instanceof LinkedPropertyButton)) {
                continue;
            }

            LinkedPropertyButton linkedButton = (LinkedPropertyButton) button;

            if (!(linkedButton.recieveLinkEvents())) {
                continue;
            }

            // get the button's linked value - if non 0, and it equals the event value, or if the button is primary, add it
            // to the list
            int buttonLink = linkedButton.getLinkedValue();
            // && binds before ||, so a button is taken when its link is non-zero and equals the
            // event's, or when its link is 1; with event value 3, links 3 and 1 are taken and
            // links 0 and 2 are skipped. With no event the value is 0, so only link 1 qualifies.
            if (buttonLink != 0 && buttonLink == eventLinkedValue || buttonLink == 1) {
                linkedButtons.add(linkedButton);

                // A null symbol leaves the buttons unchanged, but they are still collected and the
                // model is still set below.
                if ((button instanceof FutureSpreadsSymbolPropertyButton) && symbolData != null) {
                    ((FutureSpreadsSymbolPropertyButton) button).setSymbolData(symbolData, true, true);
                }
            }
        }

        // Set the model
        CycleEventManager.CycleWindowEvent modelLastEvent = null;

        if (this.model instanceof ViewPropertyModel) {
            modelLastEvent = ((ViewPropertyModel) model).getLastCycleEvent();
        }

        // Stays true when either event is missing; otherwise true only for distinct event objects
        // whose symbols differ ignoring case, so "ESZ4" after "esz4" gives false.
        boolean forceUpdate = true;
        if ((thisEvent != null) && (modelLastEvent != null)) {
            forceUpdate = (thisEvent != modelLastEvent) && thisEvent.symbol() != null
                    && !thisEvent.symbol().equalsIgnoreCase(modelLastEvent.symbol());
        }

        // this button is NOT linked - make this a driver event
        this.model.setButton(this, forceUpdate);
        // set this as the destination event
        toolBar.setSelectedButton(this, false);
    }

    @Override
    public void symbolChanged(final SymbologyInfo symbologyInfo, final NSymbolChangedEvent event) {
        symbolChangedNow(symbologyInfo, event);
    }

    protected void symbolChangedNow(final SymbologyInfo symbologyInfo, final NSymbolChangedEvent event) {
        SymbolData symbolData = null;
        // Only event type 1 supplies symbol data; any other type reaches doClick2 with null and
        // just re-drives the model.
        if (event.isEventType(1)) {
            symbolData = event.getSymbolData();
        }

        doClick2(symbolData);
    }

    public void listenForSymbolResolve(String subscribeString) {
        // Null or empty strings start no lookup; otherwise the result arrives later through
        // ResolveSymbolListener.
        if ((subscribeString != null) && (!subscribeString.isEmpty())) {
            SymbologyInfo symInfo = new SymbologyInfo(subscribeString);
            UserData.getMasterUser().getPortfolio().resolveSymbol(symInfo, new ResolveSymbolListener());
        }
    }

    class ResolveSymbolListener implements NSymbolResolveListener {
        @Override
        public void symbolResolved(int error, SymbologyInfo symbologyInfo, TSymInfo tsym) {
            // Without symbology info the exchange falls back to "0" and the contract to
            // "NOSYMBOLSTR"; resolved symbol info, when present, wins for both.
            String exchangeStr = (symbologyInfo == null) ? "0" : symbologyInfo.getExchangeCode();
            String symbologyStr = (symbologyInfo == null) ? "NOSYMBOLSTR" : symbologyInfo.getSymbologySymbolString();
            String contract = (tsym != null) ? tsym.getSymbol() : symbologyStr;
            // Clears the start symbol so the next resetSymbolData records the newly resolved
            // contract as the start.
            setStartSymbolData(null);
            int exchangeInt = (tsym != null) ? tsym.getExchangeInt() : NumberFormatUtil.getInt(exchangeStr);

            // setExchange runs first because it clears the cached settings keys, which must
            // reflect the new exchange before the future is added.
            SwingUtilities.invokeLater(() -> {
                setExchange(exchangeInt);
                doPostFocusLost(contract);
            });

        }
    }

    @Override
    public int getChangeTypeMask() {
        return 0;
    }

    public void setSpreadMatrixTablePanel(SpreadMatrixTablePanel spreadMatrixTablePanel) {
        this.spreadMatrixTablePanel = spreadMatrixTablePanel;
    }

    public SpreadMatrixTablePanel getSpreadMatrixTablePanel() {
        return spreadMatrixTablePanel;
    }

    @Override
    protected javax.swing.JPopupMenu buildPopupMenu(JPopupMenu inMenu) {
        if (inMenu == null) {
            inMenu = new JPopupMenu();
        }
        // The expiry filter item comes from the panel and is usable only on a selected button that
        // already has a start symbol.
        if (spreadMatrixTablePanel != null) {
            JMenuItem menuItem = spreadMatrixTablePanel.getExpiryFilterMenuItem();
            inMenu.insert(menuItem, 0);
            menuItem.setEnabled(isSelected() && startSymbolData != null);
        }
        // pricing mode insert
        JMenu pricingMI = new JMenu("Pricing Mode");
        inMenu.insert(pricingMI, 1);
        ButtonGroup pricingGroup = new ButtonGroup();
        JRadioButtonMenuItem pricingGroupMI = new JRadioButtonMenuItem("Exchange");
        pricingGroupMI.addActionListener(ac -> updatePricingMode(0));
        pricingGroupMI.setSelected(getPricingMode() == 0);
        pricingGroup.add(pricingGroupMI);
        pricingMI.add(pricingGroupMI);
        pricingGroupMI.setEnabled(isSelected());

        pricingGroupMI = new JRadioButtonMenuItem("Best");
        pricingGroupMI.addActionListener(ac -> updatePricingMode(1));
        pricingGroupMI.setSelected(getPricingMode() == 1);
        pricingGroup.add(pricingGroupMI);
        pricingMI.add(pricingGroupMI);
        pricingGroupMI.setEnabled(isSelected());

        pricingGroupMI = new JRadioButtonMenuItem("Implied");
        pricingGroupMI.addActionListener(ac -> updatePricingMode(2));
        pricingGroupMI.setSelected(getPricingMode() == 2);
        pricingGroup.add(pricingGroupMI);
        pricingMI.add(pricingGroupMI);
        pricingGroupMI.setEnabled(isSelected());

        // end inserting pricing mode
        // showCSize insert
        showCSizeMI.addActionListener((ActionEvent ac) -> updateShowCSize());
        showCSizeMI.setSelected(isShowCSize());
        inMenu.insert(showCSizeMI, 2);

        showCSizeMI.setEnabled(isSelected());
        // This class inserts at positions 0 to 2 first, so the superclass's items follow them.
        return super.buildPopupMenu(inMenu);
    }

    @Override
    public void dispose() {
        if (futureSpreadsCycleTimer != null) {
            futureSpreadsCycleTimer.dispose();
        }
        super.dispose();
    }

    @Override
    public void setSymbolData(SymbolData symbolData) {
        // A plain set is treated as a non-cycled change that may reset the panel.
        setSymbolData(symbolData, false, true);
    }

    public void setSymbolData(SymbolData symbolData, boolean symbolCycled, boolean allowChanges) {
        // Cycled symbols only feed the timer, which is restarted if already running so a rapid run
        // of symbols keeps one pending timer.
        if (symbolCycled) {
            futureSpreadsCycleTimer.setSymbolData(symbolData);
            if (futureSpreadsCycleTimer.isTimerRunning()) {
                futureSpreadsCycleTimer.restartTimer();
            } else {
                futureSpreadsCycleTimer.startTimer();
            }
        } else {
            resetSymbolData(symbolData, symbolCycled, allowChanges);
        }
    }

    public void resetSymbolData(SymbolData symbolData, boolean symbolCycled, boolean allowChanges) {
        if (symbolCycled) {
            // Only acts when this button is in the toolbar and linked on; otherwise it falls
            // through and applies the symbol directly.
            for (AbstractPropertyButton button : toolBar.getPropertyButtonList()) {
                if (button instanceof FutureSpreadsSymbolPropertyButton) {
                    final FutureSpreadsSymbolPropertyButton futureSpreadsButton = (FutureSpreadsSymbolPropertyButton) button;
                    if (futureSpreadsButton == this && futureSpreadsButton.isLinkedOn()) {
                        setStartSymbolData(null);
                        setSymbolCycled(true);
                        // Edit mode is on while selecting so setButtonSelected selects the text
                        // field instead of calling doPostFocusLost and adding a future.
                        isEditMode = true;
                        futureSpreadsButton.setButtonSelected(true);
                        isEditMode = false;
                        // The deferred call goes through setSymbolData, so resetSymbolData runs
                        // again later with symbolCycled false and takes the normal path.
                        SwingUtilities.invokeLater(() -> {
                            futureSpreadsButton.setSymbolData(symbolData);
                        });
                        return;
                    }
                }
            }
        }
        // The start symbol is replaced only when none is set yet or after a user-driven change,
        // whose flag is consumed here.
        if (startSymbolData == null) {
            setStartSymbolData(symbolData);
        } else if (isSymbolChangeByUser()) {
            setStartSymbolData(symbolData);
            setSymbolChangeByUser(false);
        }

        // The panel is created on first use from the frame of the toolbar's parent view, which
        // must be a FutureSpreadsView.
        if (spreadMatrixTablePanel == null) {
            FutureSpreadsFrame frame = ((FutureSpreadsView) toolBar.getParentView()).getFutureSpreadsFrame();
            spreadMatrixTablePanel = new SpreadMatrixTablePanel(frame, frame.getFilterSessionObj(), this, toolBar);
        }

        // The frame's expiry filter flag is cleared once read, so one filter change causes at most
        // one panel reset.
        boolean expiryFilterChanged = spreadMatrixTablePanel.getFrame().isExpiryFilterChanged();
        if (expiryFilterChanged) {
            spreadMatrixTablePanel.getFrame().setExpiryFilterChanged(false);
        }

        // Reference comparison: passing the same SymbolData object again with no filter change and
        // allowChanges true still updates the superclass but skips the panel reset.
        final boolean makeChanges = allowChanges && (currentSymbolData != symbolData || expiryFilterChanged);
        currentSymbolData = symbolData;
        super.setSymbolData(currentSymbolData);

        if (makeChanges) {
            // The deferred reset reads currentSymbolData when it runs, so a later symbol set
            // before then is the one used.
            SwingUtilities.invokeLater(() -> {
                spreadMatrixTablePanel.resetSymbolData(currentSymbolData);
            });
        }
    }

    public SymbolData getStartSymbolData() {
        return startSymbolData;
    }

    public void setStartSymbolData(SymbolData startSymbolData) {
        this.startSymbolData = startSymbolData;
    }

    @Override
    public void doPostFocusLost(final String symbolStr) {
        if (!loadingLayout) {
            SwingUtilities.invokeLater(() -> {
                // Checked on the event thread at run time, so deselecting the button before then
                // adds nothing; the button's toolbar position sets where the future goes.
                if (isSelected() && !Util.isEmpty(symbolStr)) {
                    int index = toolBar.getPropertyButtonLocation(FutureSpreadsSymbolPropertyButton.this);
                    FutureSpreadsFrame frame = ((FutureSpreadsView) toolBar.getParentView()).getFutureSpreadsFrame();
                    frame.addNewFuture(symbolStr, getExchange(), index, defaultSettings);
                }
            });
        }
    }

    @Override
    public void doPostFocusGained() {
        // Only in edit mode is the text selected for replacement.
        if (isEditMode) {
            selectAllInEditTextField();
        }
    }

    // In cases where setButtonSelected is needed in this class and not in superclass.
    public void setButtonSelected() {
        super.setButtonSelected(true);
    }

    @Override
    public void setButtonSelected(final boolean selected) {
        // Deselecting always leaves edit mode before the superclass updates the button.
        if (!selected) {
            if (isEditMode) {
                setEditMode(false);
            }
        }
        // Read before the superclass call; the issuer is used when set, otherwise the displayed
        // symbol text.
        String symbolStr = getIssuer();
        if (symbolStr == null) {
            symbolStr = (String) getValue("DisSymbolText");
        }
        super.setButtonSelected(selected);
        // Selecting outside edit mode adds a future for that symbol; inside edit mode the text is
        // selected instead.
        if (selected) {
            if (!isEditMode) {
                doPostFocusLost(symbolStr);
            } else {
                selectAllInEditTextField();
            }
        } else {
            if (spreadMatrixTablePanel != null) {
                // On deselect the defaults are refreshed from the panel's property button so later
                // selects use its current settings.
                defaultSettings = spreadMatrixTablePanel.getPropertyButton().getSettings();
            }
        }
    }

    @Override
    protected void removeButton() {

        int tabCt = spreadMatrixTablePanel.getProperyButtonCount();
        // The last remaining button is kept and a message is shown; otherwise the panel is cleaned
        // up before the superclass removes the button.
        if (tabCt == 1) {
            JOptionPane.showMessageDialog(this, "You cannot close the only button.");
            return;
        }

        spreadMatrixTablePanel.cleanup();

        super.removeButton();
    }

    @Override
    public String toString() {
        String retval = super.toString();
        retval += ", " + getText();
        return retval;
    }

    public boolean isSymbolChangeByUser() {
        return symbolChangeByUser;
    }

    public void setSymbolChangeByUser(boolean symbolChangeByUser) {
        this.symbolChangeByUser = symbolChangeByUser;
    }

    @Override
    public void setValue(String key, Object value) {
        super.setValue(key, value);
        // A country code change refreshes the panel's flag filter icon; other keys only reach the
        // superclass.
        if ("SymbolCountryCode".equals(key) && spreadMatrixTablePanel != null) {
            spreadMatrixTablePanel.setFlagFilterIcon(this);
        }
    }

    public boolean isSymbolCycled() {
        return isSymbolCycled;
    }

    public void setSymbolCycled(boolean isCycled) {
        isSymbolCycled = isCycled;
    }

    public void removeFilterSessionObj(int index) {
        spreadMatrixTablePanel.removeFilterSessionObj(index);
    }

    public boolean isShowCSize() {
        Boolean showCSize = false;
        if (spreadMatrixTablePanel != null) {
            Map<String, Boolean> showCSizeMap = spreadMatrixTablePanel.getShowCSizeMap();
            showCSize = showCSizeMap.get(getShowCSizeKey());
            // A missing panel or missing map entry means false, which is why unchecking removes
            // the key rather than storing false.
            showCSize = (showCSize != null) ? showCSize : false;
        }
        return showCSize;
    }

    public Integer getPricingMode() {
        Integer pricingMode = 0;
        if (spreadMatrixTablePanel != null) {
            Map<String, Integer> pricingModeMap = spreadMatrixTablePanel.getPricingModeMap();
            pricingMode = pricingModeMap.get(getPricingModeKey());
            // A missing panel or entry gives mode 0, the Exchange item.
            pricingMode = (pricingMode != null) ? pricingMode : 0;
        }
        return pricingMode;
    }

    public String getIssuer() {
        return issuer;
    }

    public void setIssuer(String issuer) {
        this.issuer = issuer;
    }

    public int getExchange() {
        return exchange;
    }

    public void setExchange(int exchange) {
        this.exchange = exchange;
        // Both keys embed the exchange, so their caches are dropped here.
        showCSizeKey = null;
        pricingModeKey = null;
    }

    public FutureSpreadDefaults getSettings() {
        return defaultSettings;
    }

    public void setSettings(FutureSpreadDefaults settings) {
        this.defaultSettings = settings;
    }

    public void updateSettings(HashMap<String, Object> settings) {
        Set<String> keys = settings.keySet();
        for (String key : keys) {
            // Null and empty keys are skipped; other entries overwrite same-named defaults.
            if (key != null && !key.isEmpty()) {
                defaultSettings.put(key, settings.get(key));
            }
        }
    }

    public void setContractList(List<FutureContract> contracts) {
        // The starting issuer, and so both settings keys, is refreshed from issuer on every call,
        // even for an empty list.
        setStartingIssuer(issuer);
        if (contracts.size() > 0) {
            FutureContract contract = contracts.get(0);
            SymbolData symbolData = contract.getSymbolData();
            if (symbolData != null) {

                // Display values are filled from the issuer only when none are set yet.
                if (getValue("DisText") == null) {
                    setValue("DisText", getIssuer());
                    setValue("SymbolText", getIssuer());
                    setValue("DisSymbolText", getIssuer());
                }

                // allowChanges is false, so the first contract updates the button but never resets
                // the panel; a cycled symbol instead just clears the cycled flag.
                if (!isSymbolCycled()) {
                    setSymbolData(symbolData, false, false);
                } else {
                    setSymbolCycled(false);
                }

                setEditMode(false);
            }
        }
    }

    private void updatePricingMode(int mode) {
        Map<String, Integer> pricingModeMap = spreadMatrixTablePanel.getPricingModeMap();
        // The in-memory map and the stored user setting are both updated before the frame
        // refreshes its table panels.
        pricingModeMap.put(getPricingModeKey(), mode);
        savePricingModeSettingsToMDPreferences(mode);
        spreadMatrixTablePanel.getFrame().updateTablePanelSettings();
    }

    private void updateShowCSize() {
        Map<String, Boolean> showCSizeMap = spreadMatrixTablePanel.getShowCSizeMap();
        String showCSizeKey = getShowCSizeKey();
        // Unchecking removes the key both here and in the stored settings, so absence means
        // hidden.
        if (!showCSizeMI.isSelected()) {
            showCSizeMap.remove(showCSizeKey);
        } else {
            showCSizeMap.put(showCSizeKey, showCSizeMI.isSelected());
        }
        saveShowCSizeSettingsToMDPreferences();
        spreadMatrixTablePanel.getFrame().updateTablePanelSettings();
    }

    // Key built from the starting issuer and exchange, cached until either changes
    private String getShowCSizeKey() {
        // With starting issuer "ES" and exchange 5 this builds "show.csize.ES.5"; the pricing mode
        // key follows the same pattern with "pricing.mode".
        if (showCSizeKey == null) {
            StringBuilder showCSizeBuffer = new StringBuilder();
            showCSizeBuffer.append("show.csize");
            showCSizeBuffer.append(".");
            showCSizeBuffer.append(getStartingIssuer());
            showCSizeBuffer.append(".");
            showCSizeBuffer.append(getExchange());
            showCSizeKey = showCSizeBuffer.toString();
        }

        return showCSizeKey;
    }

    // Key built from the starting issuer and exchange, cached until either changes
    private String getPricingModeKey() {
        if (pricingModeKey == null) {
            StringBuilder priceModeBuffer = new StringBuilder();
            priceModeBuffer.append("pricing.mode");
            priceModeBuffer.append(".");
            priceModeBuffer.append(getStartingIssuer());
            priceModeBuffer.append(".");
            priceModeBuffer.append(getExchange());
            pricingModeKey = priceModeBuffer.toString();
        }

        return pricingModeKey;
    }

    private void saveShowCSizeSettingsToMDPreferences() {
        // Settings collection 0 is used; a missing settings entry is created under the fixed name
        // before the key is added or removed and saved.
        SettingsCollection filterSettingsCollection = UserData.getMasterUser().getSettingsCollection(0);
        SettingsData showCSizeSettingsData = filterSettingsCollection.get("SPREAD_MATRIX_SHOW_CSIZE_SETTINGS");

        if (showCSizeSettingsData == null) {
            showCSizeSettingsData = new SettingsData(0, "SPREAD_MATRIX_SHOW_CSIZE_SETTINGS");
        }

        if (!showCSizeMI.isSelected()) {
            showCSizeSettingsData.getProperties().remove(getShowCSizeKey());
        } else {
            showCSizeSettingsData.putBoolean(getShowCSizeKey(), showCSizeMI.isSelected());
        }
        UserData.getMasterUser().saveSetting(showCSizeSettingsData);
    }

    private void savePricingModeSettingsToMDPreferences(int mode) {
        SettingsCollection filterSettingsCollection = UserData.getMasterUser().getSettingsCollection(0);
        SettingsData pricingModeSettingsData = filterSettingsCollection.get("SPREAD_MATRIX_PRICING_MODE_SETTINGS");

        if (pricingModeSettingsData == null) {
            pricingModeSettingsData = new SettingsData(0, "SPREAD_MATRIX_PRICING_MODE_SETTINGS");
        }

        pricingModeSettingsData.putInt(getPricingModeKey(), mode);
        UserData.getMasterUser().saveSetting(pricingModeSettingsData);
    }

    @Override
    public void loadLayout(String name, SettingsData layout) {
        // The flag brackets the superclass load so focus events raised while restoring add no
        // futures.
        loadingLayout = true;
        super.loadLayout(name, layout);
        loadingLayout = false;
    }

    /**
     * Walks the top-level items and one level of submenu items; a JMenu is also a JMenuItem, so
     * the inner check sends submenus to their children and leaves the submenu's own listeners in
     * place.
     */
    public void removePopupMenuListeners(JPopupMenu inMenu) {
        if (inMenu != null) {
            int compCount = 0;
            for (; compCount < inMenu.getComponentCount(); compCount++) {
                Component popupMenuComp = inMenu.getComponent(compCount);
                if (popupMenuComp instanceof JMenuItem) {
                    if (popupMenuComp instanceof JMenu) {
                        JMenu jMenu = (JMenu) popupMenuComp;
                        Component component;
                        int menuCount = 0;
                        for (; menuCount < jMenu.getItemCount(); menuCount++) {
                            component = jMenu.getMenuComponent(menuCount);
                            if (component instanceof JMenuItem) {
                                removeMenuItemListener((JMenuItem) component);
                            }
                        }
                    } else {
                        removeMenuItemListener((JMenuItem) popupMenuComp);
                    }
                }
            }
        }
    }

    private void removeMenuItemListener(JMenuItem jMenuItem) {
        if (jMenuItem != null) {
            ActionListener[] actionListenerList = jMenuItem.getActionListeners();
            for (ActionListener listener : actionListenerList) {
                jMenuItem.removeActionListener(listener);
            }
        }
    }

    private String getStartingIssuer() {
        return startingIssuer;
    }

    /**
     * Both cached keys embed the starting issuer, so they are dropped here.
     */
    private void setStartingIssuer(String startingIssuer) {
        this.startingIssuer = startingIssuer;
        showCSizeKey = null;
        pricingModeKey = null;
    }

    /**
     * Get startContractID from filtered startContractID if exists for the current issuer.
     */
    public String getFilterStartContractID() {
        // Defaults to the starting issuer; a saved expiry filter for its issuer and this exchange,
        // when present with a start contract, supplies the result through FutureSpreadsUtil.
        String contractID = startingIssuer;
        FutureSpreadsFrame frame = ((FutureSpreadsView) toolBar.getParentView()).getFutureSpreadsFrame();
        String futureShort = FutureSpreadsUtil.getIssuerFromContract(startingIssuer);
        int filterFoundIndex = frame.getSpreadMatrixFilterIndex(futureShort, exchange);
        if (filterFoundIndex > -1) {
            String startContract = frame.getFilterSessionObj().getSpreadMatrixExpiryFiltersSettingsVector()
                    .get(filterFoundIndex)
                            .getFilterStartContractID();
            if (startContract != null) {
                contractID = FutureSpreadsUtil.getMostRecentStartContractFromFilter(contractID, startContract);
            }
        }

        return contractID;
    }

    /**
     * get filtered exchange
     */
    public int getFilterStartExchange() {
        // The local value shadows the field; the button's own exchange is returned unless a
        // matching expiry filter gives its stored exchange.
        int exchange = this.exchange;
        FutureSpreadsFrame frame = ((FutureSpreadsView) toolBar.getParentView()).getFutureSpreadsFrame();
        String futureShort = FutureSpreadsUtil.getIssuerFromContract(startingIssuer);
        int filterFoundIndex = frame.getSpreadMatrixFilterIndex(futureShort, exchange);
        if (filterFoundIndex > -1) {
            exchange = frame.getFilterSessionObj().getSpreadMatrixExpiryFiltersSettingsVector()
                    .get(filterFoundIndex).getExchange();
        }

        return exchange;
    }

}
