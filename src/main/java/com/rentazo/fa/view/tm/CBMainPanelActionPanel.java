/*
 * Holds four account action button list panels on the west, east, north and south edges. It drives
 * their visibility, fonts, enablement and saved layout from the trade manager view's default
 * properties. createActionButtons must run first, because every other method dereferences the four
 * panel fields it creates. It also acts as an account action frame: account lists added or removed
 * under a key are merged into the view's account model as query accounts, and the symbol, user,
 * destination and history calls are ignored. doActionPanels applies the settings, and loadLayout
 * reads saved panel state before calling it.
 */
package com.rentazo.fa.view.tm;

import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolStringList;
import com.rentazo.fa.data.oe.account.AccountNode;
import com.rentazo.fa.data.oe.account.filter.AccountActionTag;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.tm.TMProperties;
import com.rentazo.fa.data.tm.TMView;
import com.rentazo.fa.view.InvokeSwing;
import com.rentazo.fa.view.Savable;
import com.rentazo.fa.view.action.ActionButtonListPanel;
import com.rentazo.fa.view.action.ActionButtonPanel;
import com.rentazo.fa.view.action.ActionToggleButtonPanel;
import com.rentazo.fa.view.action.CBAccountActionButtonListPanel;
import com.rentazo.fa.view.action.CBActionButtonListPanel;
import com.rentazo.fa.view.action.defaultactions.account.OEAccountActionFrame;
import com.rentazo.fa.view.oe.OEAccountTreeView;
import com.rentazo.fa.view.oe.acct.data.AccountModel;
import com.rentazo.fa.view.tm.container.ActionButtonTMPanel;
import com.rentazo.fa.view.tm.preferences.TMSettingsPanel;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.LayoutManager;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

/**
 * The base panel which can be filled with buttons that perform actions.
 */
@SuppressWarnings("serial")
public class CBMainPanelActionPanel extends JPanel
    implements OEAccountActionFrame, AccountActionTag, ActionButtonTMPanel, Savable {
    /**
     * Side panels, created only by createActionButtons and null until then; each is constructed
     * with this panel as its frame argument.
     */
    protected CBAccountActionButtonListPanel leftActionPanel;
    protected CBAccountActionButtonListPanel rightActionPanel;
    protected CBAccountActionButtonListPanel topActionPanel;
    protected CBAccountActionButtonListPanel bottomActionPanel;

    /**
     * Account name lists keyed by the caller's key. put stores the caller's collection itself, and
     * adding under an existing key replaces the earlier list.
     */
    private Map<String, Collection<String>> queryAccountLists = new HashMap<>();
    /**
     * Source of the default properties, and of the account model that query account updates are
     * written to.
     */
    private final TradeManagerView cbView;

    public CBMainPanelActionPanel(TradeManagerView cbView, LayoutManager layout) {
        super(layout);
        this.cbView = cbView;
    }

    /**
     * Builds the four side panels hidden, with left and right stacked vertically and top and
     * bottom laid out horizontally, then adds them. doActionPanels later decides which sides
     * become visible.
     */
    public void createActionButtons() {
        leftActionPanel = new CBAccountActionButtonListPanel(BoxLayout.Y_AXIS, 0, this);
        rightActionPanel = new CBAccountActionButtonListPanel(BoxLayout.Y_AXIS, 0, this);
        topActionPanel = new CBAccountActionButtonListPanel(BoxLayout.X_AXIS, 0, this);
        bottomActionPanel = new CBAccountActionButtonListPanel(BoxLayout.X_AXIS, 0, this);

        leftActionPanel.setVisible(false);
        rightActionPanel.setVisible(false);
        topActionPanel.setVisible(false);
        bottomActionPanel.setVisible(false);

        addActionButtonPanels();
    }

    /**
     * The constraints are BorderLayout edge names, so they place the panels on the four edges when
     * the layout given to the constructor is a BorderLayout.
     */
    public void addActionButtonPanels() {
        add(leftActionPanel, BorderLayout.WEST);
        add(rightActionPanel, BorderLayout.EAST);
        add(topActionPanel, BorderLayout.NORTH);
        add(bottomActionPanel, BorderLayout.SOUTH);
    }

    @Override
    public void enableActionButtons() {
        // Only sides whose show setting is on are touched, so a hidden side keeps whatever enabled
        // state it had. doActionPanels differs here: it disables hidden sides. The work is passed
        // as a lambda to InvokeSwing.now and ends with a repaint.
        InvokeSwing.now(() -> {
            // default is false, so actions are enabled if this setting is missing
            boolean isAcctSelectionDisabled =
                OESettingsData.getDefaults().getBooleanProperty(null, "preference.defaults.acctSelectionDisabled", false);
            TMProperties defaultProperties = cbView.getDefaults();
            TMView viewType = TMView.TM_ACCOUNT_ACTION_CONTAINER;
            // The bare key is passed together with the view type here, whereas doActionPanels
            // prefixes the key with the view type itself.
            if (CBActionButtonListPanel.isLayoutShowing(viewType, defaultProperties, "dash2.view.action.show.left")) {
                enableAccountActionButtion(isAcctSelectionDisabled, leftActionPanel);
            }
            if (CBActionButtonListPanel.isLayoutShowing(viewType, defaultProperties, "dash2.view.action.show.right")) {
                enableAccountActionButtion(isAcctSelectionDisabled, rightActionPanel);
            }
            if (CBActionButtonListPanel.isLayoutShowing(viewType, defaultProperties, "dash2.view.action.show.top")) {
                enableAccountActionButtion(isAcctSelectionDisabled, topActionPanel);
            }
            if (CBActionButtonListPanel.isLayoutShowing(viewType, defaultProperties, "dash2.view.action.show.bottom")) {
                enableAccountActionButtion(isAcctSelectionDisabled, bottomActionPanel);
            }
            repaint();
        });
    }

    /**
     * Stops every account selection toggle on all four sides; plain buttons and toggles for other
     * actions are left as they are.
     */
    public void unselectAccountActionButtons() {
        unselectAccountActionButtons(leftActionPanel);
        unselectAccountActionButtons(rightActionPanel);
        unselectAccountActionButtons(topActionPanel);
        unselectAccountActionButtons(bottomActionPanel);
    }

    private void unselectAccountActionButtons(ActionButtonListPanel actionPanel) {
        ArrayList<ActionButtonPanel> buttonPanels = actionPanel.getButtonPanels();
        for (ActionButtonPanel buttonPanel : buttonPanels) {
            // Only toggle panels carry the account selection flag, so other kinds of button panel
            // are skipped.
            if (buttonPanel instanceof ActionToggleButtonPanel) {
                ActionToggleButtonPanel toggleButtonPanel = (ActionToggleButtonPanel) buttonPanel;
                if (toggleButtonPanel.isAccountSelectionAction()) {
                    toggleButtonPanel.stopAction();
                }
            }
        }
    }

    @Override
    public void doActionPanels(TMProperties defaults) {
        // Each key is the view type's string form followed by the setting name. A missing show
        // flag reads as false, so with no settings all four sides stay hidden and disabled.
        TMView viewType = TMView.TM_ACCOUNT_ACTION_CONTAINER;
        boolean showLeft = TMSettingsPanel.getDefaultBoolean(defaults, viewType + "dash2.view.action.show.left", false);
        boolean showRight = TMSettingsPanel.getDefaultBoolean(defaults, viewType + "dash2.view.action.show.right", false);
        boolean showTop = TMSettingsPanel.getDefaultBoolean(defaults, viewType + "dash2.view.action.show.top", false);
        boolean showBottom = TMSettingsPanel.getDefaultBoolean(defaults, viewType + "dash2.view.action.show.bottom", false);

        // Two fonts are read: one for the action buttons, and one applied to each side through
        // setListButtonFont.
        Font actionFont = TMSettingsPanel.getDefaultFont(defaults, viewType + "dash2.view.action.font",
            viewType + "dash2.view.action.font.size", viewType + "dash2.view.action.font.style");
        Font actionListFont = TMSettingsPanel.getDefaultFont(defaults, viewType + "dash2.view.action.font.list",
            viewType + "dash2.view.action.font.list.size", viewType + "dash2.view.action.font.list.style");

        leftActionPanel.setVisible(showLeft);
        rightActionPanel.setVisible(showRight);
        topActionPanel.setVisible(showTop);
        bottomActionPanel.setVisible(showBottom);

        leftActionPanel.setFont(actionFont);
        rightActionPanel.setFont(actionFont);
        topActionPanel.setFont(actionFont);
        bottomActionPanel.setFont(actionFont);
        leftActionPanel.setListButtonFont(actionListFont);
        rightActionPanel.setListButtonFont(actionListFont);
        topActionPanel.setListButtonFont(actionListFont);
        bottomActionPanel.setListButtonFont(actionListFont);
        // Revalidates after the visibility changes so the container lays the sides out again.
        revalidate();
        // A side is enabled only when it is shown and account selection is not disabled. For
        // example, a visible left side with acctSelectionDisabled set to true ends up disabled.
        boolean isAcctSelectionDisabled =
            OESettingsData.getDefaults().getBooleanProperty(null, "preference.defaults.acctSelectionDisabled", false);
        if (showLeft && !isAcctSelectionDisabled) {
            leftActionPanel.enableButtons();
        } else {
            leftActionPanel.disableButtons();
        }
        if (showRight && !isAcctSelectionDisabled) {
            rightActionPanel.enableButtons();
        } else {
            rightActionPanel.disableButtons();
        }
        if (showTop && !isAcctSelectionDisabled) {
            topActionPanel.enableButtons();
        } else {
            topActionPanel.disableButtons();
        }
        if (showBottom && !isAcctSelectionDisabled) {
            bottomActionPanel.enableButtons();
        } else {
            bottomActionPanel.disableButtons();
        }
    }

    /**
     * Chooses enable or disable for one side from the account selection setting alone; the caller
     * checks visibility.
     */
    private void enableAccountActionButtion(boolean isAcctSelectionDisabled, ActionButtonListPanel actionPanel) {
        if (isAcctSelectionDisabled) {
            actionPanel.disableButtons();
        } else {
            actionPanel.enableButtons();
        }
    }

    @Override
    public void addAccountList(String key, Collection<String> list) {
        // Stores the list first so the merge below sees it alongside every other stored list.
        addQueryAccountList(key, list);
        AccountModel accountModel = cbView.getAccountModel();
        Collection<AccountNode> immutableQueryAccounts = accountModel.getQueryAccounts();
        // Copied into a mutable list so nodes can be added before the whole list is handed back to
        // the model.
        ArrayList<AccountNode> queryAccounts = new ArrayList<>(immutableQueryAccounts);

        Collection<String> searchAccounts = getAllQueryAccountsAsList();
        // Names may repeat across keys, and the contains check keeps each node once; names with no
        // matching node are skipped. Nodes already in the model are kept, so this method only
        // adds.
        for (String name : searchAccounts) {
            AccountNode node = accountModel.findNodeByAccountName(name);
            if (node != null && !queryAccounts.contains(node)) {
                queryAccounts.add(node);
            }
        }
        // Passes this panel as the source of the change.
        accountModel.setQueryAccounts(this, queryAccounts);
    }

    @Override
    public void removeAcountList(String key, Collection<String> list) {
        // Drops the key before collecting the remaining names, so searchAccounts holds only the
        // lists still stored under other keys.
        removeQueryAccountList(key);
        AccountModel accountModel = cbView.getAccountModel();
        Collection<AccountNode> immutableQueryAccounts = accountModel.getQueryAccounts();
        ArrayList<AccountNode> queryAccounts = new ArrayList<>(immutableQueryAccounts);

        Collection<String> searchAccounts = getAllQueryAccountsAsList();

        // Removes the nodes named in the list passed in, not in the stored one.
        for (String name : list) {
            AccountNode node = accountModel.findNodeByAccountName(name);
            if (node != null && queryAccounts.contains(node)) {
                queryAccounts.remove(node);
            }
        }
        // Re-adds names still held by other keys. For example, with key A holding X and Y and key
        // B holding Y, removing A with X and Y first drops both nodes and then restores Y.
        for (String name : searchAccounts) {
            AccountNode node = accountModel.findNodeByAccountName(name);
            if (node != null && !queryAccounts.contains(node)) {
                queryAccounts.add(node);
            }
        }
        accountModel.setQueryAccounts(this, queryAccounts);
    }

    @Override
    public OEAccountTreeView getTreeView() {
        // No tree view is provided; callers get null.
        return null;
    }

    @Override
    public void addSymbolList(String key, SymbolStringList list) {
        // don't care
    }

    @Override
    public void removeSymbolList(String key) {
        // don't care
    }

    @Override
    public void requestOrderData() {
        // don't care
    }

    @Override
    public void addUserList(String key, Collection<String> list) {
        // don't care
    }

    @Override
    public void removeUserList(String key) {
        // don't care
    }

    @Override
    public void addDestinationList(String key, Collection<String> list) {
        // don't care
    }

    @Override
    public void removeDestinationList(String key) {
        // don't care
    }

    @Override
    public void addHistoryRange(String key, Date historyStart, Date historyEnd) {
        // don't care
    }

    @Override
    public void removeHistoryRange(String key) {
        // don't care
    }

    @Override
    public void saveLayout(String layoutName, SettingsData layout) {
        // Each side saves under the layout name, a dot, the container's layout id and a side
        // suffix. Bottom uses .bot., so loadLayout must use the same suffixes to find the saved
        // entries.
        String mainPanelLayoutName = layoutName + "." + TMView.TM_ACCOUNT_ACTION_CONTAINER.getLayoutId();
        TMLayoutProperties.saveLayoutActionPanels(TMView.TM_ACCOUNT_ACTION_CONTAINER, layoutName, layout, cbView.getDefaults());
        leftActionPanel.saveLayout(mainPanelLayoutName + ".left.", layout);
        rightActionPanel.saveLayout(mainPanelLayoutName + ".right.", layout);
        topActionPanel.saveLayout(mainPanelLayoutName + ".top.", layout);
        bottomActionPanel.saveLayout(mainPanelLayoutName + ".bot.", layout);
    }

    @Override
    public void loadLayout(String layoutName, SettingsData layout) {
        String mainPanelLayoutName = layoutName + "." + TMView.TM_ACCOUNT_ACTION_CONTAINER.getLayoutId();
        // The shared action panel settings are loaded with cbView's defaults before each side
        // reads its own entries.
        TMLayoutProperties.loadLayoutActionPanels(TMView.TM_ACCOUNT_ACTION_CONTAINER, layoutName, layout, cbView.getDefaults());
        leftActionPanel.loadLayout(mainPanelLayoutName + ".left.", layout);
        rightActionPanel.loadLayout(mainPanelLayoutName + ".right.", layout);
        topActionPanel.loadLayout(mainPanelLayoutName + ".top.", layout);
        bottomActionPanel.loadLayout(mainPanelLayoutName + ".bot.", layout);
        // Reapplies visibility, fonts and enablement from cbView's defaults once every side has
        // loaded.
        doActionPanels(cbView.getDefaults());
    }

    public void removeQueryAccountList(String key) {
        queryAccountLists.remove(key);
    }

    public void addQueryAccountList(String key, Collection<String> list) {
        queryAccountLists.put(key, list);
    }

    /**
     * Concatenates the stored lists in map iteration order without removing duplicates; an empty
     * map gives an empty list.
     */
    public ArrayList<String> getAllQueryAccountsAsList() {
        ArrayList<String> returnList = new ArrayList<>();
        for (Collection<String> accounts : queryAccountLists.values()) {
            returnList.addAll(accounts);
        }
        return returnList;
    }
}
