package com.rentazo.fa.view.action;

import com.rentazo.allocationBunching.ABCMainFrame;
import com.rentazo.allocationBunching.AllocationBunchingAction;
import com.rentazo.allocationBunching.MultiAllocationAction;
import com.rentazo.allocationBunching.view.ABCView;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.attribute.IntegerAttribute;
import com.rentazo.fa.data.oe.ExchangeUtil;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEMessageAccountGroup;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.securitiesAndExchanges.SecuritiesAndExchanges;
import com.rentazo.fa.data.plugin.NeoPluginDescription;
import com.rentazo.fa.data.plugin.NeoPluginNamedList;
import com.rentazo.fa.data.plugin.NeoPluginNamedListCollection;
import com.rentazo.fa.data.plugin.PluginAttributes;
import com.rentazo.fa.data.plugin.action.NeoAction;
import com.rentazo.fa.data.plugin.action.OrderAction;
import com.rentazo.fa.data.plugin.action.OrderChangeTicketAction;
import com.rentazo.fa.resources.lang.DefaultActionsLangBundle;
import com.rentazo.fa.view.ComboFrame;
import com.rentazo.fa.view.ComboView;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewContainer;
import com.rentazo.fa.view.depthtrade.DepthTicketFrame;
import com.rentazo.fa.view.oe.OEParentFrame;
import com.rentazo.fa.view.oe.OEView;
import com.rentazo.fa.view.oe.StockChangeTicketDialog;
import com.rentazo.fa.view.oe.futures.FuturesChangeOrderDialog;
import com.rentazo.fa.view.oe.options.OptionChangeDialog;
import com.rentazo.fa.view.trigger.NButtonTrigger;
import com.rentazo.util.ExchangeCode;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * The button representation of a NeoAction.
 * <br>
 * Some actions have multiple plugins assigned to them. This allows
 * for actions to have differing amount of data set in them based on differing criteria, such as symbol.
 * For example, orders can have different parameters set if underlier is an option or stock.
 */
public class NActionButton extends NButtonTrigger {

    /**
     * The resource bundle for this class
     */
    protected static ResourceBundle theStringBundle = ResourceBundle.getBundle(DefaultActionsLangBundle.class.getName());
    /**
     * The message shown if an action of this button has been deleted
     */
    protected static final String DELETED_ACTION_MESSAGE = theStringBundle.getString("NAB_DeletedActionMessage");
    /**
     * The prefix which indicates that an account name refers to a group
     * account
     */
    protected static final String GROUP_ACCOUNT_NAME = "Group...";
    /**
     * the name of the button
     */
    protected String buttonName;
    /**
     * whether the pending orders which this button sends to the OE server
     * should require the user to enter a confirmation before the orders are
     * actually sent.
     */
    protected boolean confirmRequired;
    /**
     * holds a list of the different actionplugin ids corresponding to the
     * action which this button sends. One of the action plugins can correspond
     * to a securities and exchanges listed in the securitiesAndExchangesList -
     * for each such action plugin, that type of security can be ordered with
     * the relevant plugin.
     * @see OrderAction
     */
    protected List<String> actionIDs = new ArrayList<String>();
    /**
     * These correspond to the securityAndExchanges keys in the
     * securitiesAndExchanges properties file
     */
    protected List<String> securitiesAndExchangesKeys = new ArrayList<String>(Arrays.asList(SecuritiesAndExchanges.getSecuritiesAndExchangesKeys("securitiesAndExchanges")));
    /**
     * true if leveling is enabled on this button
     */
    private boolean levelingEnabled = true;

    /**
     * constructor. Calls a superclass constructor with the specified button
     * name
     */
    public NActionButton(String buttonName) {
        super(buttonName, null);
        // A non-focusable button does not take keyboard focus when clicked.
        setFocusable(false);
    }

    /**
     * constructor. Calls a superclass constructor with the specified button
     * name and id of the trigger associated with it.
     */
    public NActionButton(String buttonName, String actionID) {
        super(buttonName, actionID);
        actionIDs.add(actionID);
        setFocusable(false);
    }

    /**
     * adds an action ID to this button. This ID is used by OrderAction objects
     * in finding plugins in the actions list
     */
    public void addNeoActionID(String actionID) {
        // Each call overwrites the trigger key, so it ends up holding the last ID added, while
        // actionIDs keeps every ID in order, duplicates included.
        super.setTriggerKey(actionID);
        actionIDs.add(actionID);
    }

    /**
     * removes all action ids from this button and clears its trigger key.
     */
    public void removeAllNeoActions() {
        actionIDs.clear();
        super.setTriggerKey(null);
    }

    /**
     * determines if the given action id matches the action associated with this
     * button.
     */
    public boolean hasActionId(String actionID) {
        return actionIDs.contains(actionID);
    }

    /**
     * gets the actionIDs associated with this button
     *
     * @return the actionIDs
     */
    public List<String> getNeoActionIDs() {

        return actionIDs;
    }

    /**
     * goes through the frames and dialogs that contain this button and lets you
     * get the SymbolData in the OEView of the frame if the buttons are in
     * actionpanels in on the order entry dialogs or a symbol dialog
     *
     * @return the symbol data
     */
    protected SymbolData getSymbolData() {
        // Change-ticket dialogs are checked first and return immediately. For option changes this
        // is the underlier's symbol data, not the option's own. Otherwise the enclosing frame
        // decides where symbol data comes from. Returns null when no source is found.
        SymbolData symbolData = null;
        // get dialog if order entry at the dialog level
        JDialog dialog = View.getParentDialog(this);
        if (dialog != null) {
            if (dialog instanceof StockChangeTicketDialog) {
                StockChangeTicketDialog oeChangeParent = (StockChangeTicketDialog) dialog;
                symbolData = oeChangeParent.getOEView().getSymbolData();
                return symbolData;
            }
            else if (dialog instanceof FuturesChangeOrderDialog) {
                FuturesChangeOrderDialog futuresChangeOrderDialog = (FuturesChangeOrderDialog) dialog;
                symbolData = futuresChangeOrderDialog.getOEView().getSymbolData();
                return symbolData;
            }
            else if (dialog instanceof OptionChangeDialog) {
                OptionChangeDialog optionChangeDialog = (OptionChangeDialog) dialog;
                symbolData = optionChangeDialog.getView().getUnderlierSymbolData();
                return symbolData;
            }
        }
        ILFrame frame = View.getParentILFrame(this);
        if (frame == null) {
            // When the button is not directly inside a frame, the frame of the list panel that
            // holds its ActionButtonPanel is used instead.
            frame = View.getParentILFrame(getActionButtonPanel(this).getParentPanel());
        }
        if (frame != null) {
            if (frame instanceof ComboFrame) {
                ComboView comboView = ((ComboFrame) frame).getComboView();
                View view = comboView.getEnclosingView(this);
                if (view != null) {
                	symbolData = view.getSymbolData();
                }
            }
            else if (frame instanceof OEParentFrame) {
                OEView oeView = ((OEParentFrame) frame).getMasterView().getCurrentView();
                if (oeView != null) {
                    symbolData = oeView.getSymbolData();
                }
            }
            else if (frame instanceof DepthTicketFrame) {
                symbolData = ((DepthTicketFrame) frame).getActionButtonSymbolData();
            }
            else {
                ViewContainer viewContainer = frame.getViewContainer();
                if (viewContainer != null) {
                    View view = viewContainer.getView();
                    if (view != null) {
                        MainFrame mainFrame = view.getMainFrame();
                        if (mainFrame != null) {
                    		symbolData = mainFrame.getSymbolData();
                        }
                    }
                }
            }
        }
        return symbolData;
    }

    /**
     * gets the exchange code from the symbol data, then uses that to decide
     * which securities and exchange is matched with the symbolData and which
     * NeoAction ID in the actionIds list is used. If the securities and
     * exchange is one of the exchanges which is not in the securitiesAndExchanges
     * list then the exchange key is set to the listed, bulletin or otc key
     * depending on the type of symbolData, and "other" otherwise.<br>
     * If no ID is found for a listed, OTC, bulletin or international symbol
     * and the actionIDs list only has one ID on it, that one is used.
     */
    protected Object getOrderActionID(SymbolData symbolData) {
        boolean isOTC = false;
        boolean isListed = false;
        boolean isBulletin = false;
        boolean isInternational = false;
        Object actionID = null;
        if (symbolData != null) {
            int index = -1;
            int exchangeID = ExchangeUtil.getExchangeCode(symbolData);
            ExchangeCode exchangeCode = ExchangeCode.findExchangeCode(exchangeID);
            String securitiesAndExchangeKey = null;
            if (exchangeCode != null) {
                securitiesAndExchangeKey = exchangeCode.getSecuritiesAndExchangeKey();
            }
            if (securitiesAndExchangeKey != null) {
                index = securitiesAndExchangesKeys.indexOf(securitiesAndExchangeKey);
            }
            // An international exchange skips the listed/OTC/other fallback. It keeps whatever
            // index its own key produced and is only flagged so that the single-ID fallback below
            // can apply.
            if (exchangeCode != null && exchangeCode.isInternational()) {
                isInternational = true;
            }
            else if (index < 0) {
                if (ExchangeUtil.isListed(symbolData)) {
                    index = securitiesAndExchangesKeys.indexOf("listed");
                    isListed = true;
                }
                else if (ExchangeUtil.isOTC(symbolData)) {
                    // Exchange code 98 selects the "bulletin" key. Every other OTC symbol selects
                    // "otc".
                    if (ExchangeUtil.getExchangeCode(symbolData) == 98) {
                        index = securitiesAndExchangesKeys.indexOf("bulletin");
                        isBulletin = true;
                    }
                    else {
                        index = securitiesAndExchangesKeys.indexOf("otc");
                        isOTC = true;
                    }
                }
                else {
                    index = securitiesAndExchangesKeys.indexOf("other");
                }
            }
            // The position of a key in securitiesAndExchangesKeys is used directly as the position
            // in actionIDs, so both lists must be in the same order. For example, if "listed" is
            // key 2, actionIDs.get(2) is chosen. When actionIDs is shorter than that position, or
            // the key is absent (-1), nothing is chosen.
            if (actionIDs.size() > index && index != -1) {
                actionID = actionIDs.get(index);
            }
            // The single-ID fallback applies only to listed, OTC, bulletin or international
            // symbols. A symbol whose own key matched, or one that fell to "other", gets null when
            // its position has no ID. A null symbolData also yields null.
            if (actionID == null && (isListed || isOTC || isBulletin || isInternational)) {
                if (actionIDs.size() == 1) {
                    if (actionIDs.size() > 0) {
                        actionID = actionIDs.get(0);
                    }
                }
            }
        }
        return actionID;
    }

    /**
     * gets the account name corresponding to an action's action plugin.
     */
    protected String getAccountName(NeoPluginDescription actionDescription, boolean getDisplayName) {
        String accountName = "";
        // The plugin is assumed to be a MultiAllocationAction. Attribute 60 is read as an
        // IntegerAttribute holding an account number. Any missing piece yields "", and an
        // exception from getAccountName is printed and also yields "".
        MultiAllocationAction action = (MultiAllocationAction) actionDescription.getPlugin();
        PluginAttributes attributes = action.getAttributes();
        if (attributes != null) {
            IntegerAttribute accountNumAttribute = (IntegerAttribute) attributes.get(60);
            if (accountNumAttribute != null) {
                int accountNum = accountNumAttribute.getInteger();
                OEMessageAccount account = OEServerConnection.getAccountCollection().getAccount(accountNum);
                if (account != null) {
                    if (getDisplayName) {
                        accountName = account.getDisplayName();
                    }
                    else {
                        try {
                            accountName = account.getAccountName();
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return accountName;
    }

    /**
     * gets the allocation action with this account
     */
    protected String getAllocationActionID(String accountName) {
        // Returns the first action ID whose plugin's account name equals accountName. Returns null
        // when there is no match or accountName is null. An exception stops the search, is
        // printed, and the ID found so far (null) is returned.
        String actionID = null;
        NeoPluginNamedList pluginList = NeoPluginNamedListCollection.getCompleteActionsList(UserData.getMasterUser());
        try {
            for (String aID : actionIDs) {
                if (aID != null) {
                    NeoPluginDescription pluginDescription = pluginList.getDescription(aID);
                    if (pluginDescription != null) {
                        String actionAccountName = getAccountName(pluginDescription, false);
                        if (accountName != null && accountName.equals(actionAccountName)) {
                            actionID = aID;
                            break;
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return actionID;
    }

    /**
     * gets the allocation actions matching the account of the selected trades
     */
    public List<String> getAllocActionIDs() {
        // Returns an empty list unless allocation actions are accepted, the frame is an
        // ABCMainFrame and at least one row is selected. A single account yields at most one ID. A
        // group yields one ID per distinct account found among the selected rows, in row order. An
        // exception stops the search but keeps the IDs already added.
        List<String> allocationActionIDs = new ArrayList<String>();
        List<Class<?>> actionTypesAccepted = getAllowedButtonTypes();
        if (actionTypesAccepted != null && actionTypesAccepted.contains(AllocationBunchingAction.class)) {
            ILFrame frame = View.getParentILFrame(this);
            if (frame == null) {
                frame = View.getParentILFrame(getActionButtonPanel(this).getParentPanel());
            }
            if (frame instanceof ABCMainFrame) {
                NeoPluginNamedList pluginList = NeoPluginNamedListCollection.getCompleteActionsList(UserData.getMasterUser());
                ABCView abcView = ((ABCMainFrame) frame).getMainView();
                List<OEMessage> rowMsgs = abcView.getTradeView().getSelectedRows();
                if (rowMsgs != null && rowMsgs.size() > 0) {
                    OEMessageAccount account = abcView.getAccount();
                    try {
                        if (account != null) {
                            String accountName = account.getAccountName();
                            if (!(account instanceof OEMessageAccountGroup)) {
                                for (String aID : actionIDs) {
                                    if (aID != null) {
                                        NeoPluginDescription pluginDescription = pluginList.getDescription(aID);
                                        if (pluginDescription != null) {
                                            String actionAccountName = getAccountName(pluginDescription, false);
                                            if (accountName != null && accountName.equals(actionAccountName)) {
                                                allocationActionIDs.add(aID);
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                            else {
                                // For group we need to check from selected accounts
                                for (OEMessage rowMsg : rowMsgs) {
                                    if (rowMsg != null) {
                                        // Field 145 of each row holds an account display name,
                                        // which is mapped to the account's name before matching.
                                        OEFieldString fieldAccountName = (OEFieldString) rowMsg.findField(145);
                                        String rowAccountName = fieldAccountName.getString();
                                        String msgAccountName = OEServerConnection.getAccountCollection().getAccountByDisplayName(rowAccountName).getAccountName();
                                        String actionID = getAllocationActionID(msgAccountName);
                                        if (actionID != null && !allocationActionIDs.contains(actionID)) {
                                            allocationActionIDs.add(actionID);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return allocationActionIDs;
    }

    /**
     * gets the list of action ids from which this button's trigger key will be set
     *
     * @return list of action id strings
     */
    protected List<String> getActionIDList() {
        List<String> actionIDList;
        List<Class<?>> actionTypesAccepted = getAllowedButtonTypes();
        // if action is order (or order change ticket) then use the symbol data of ancestor OEView
        if (actionTypesAccepted != null && (actionTypesAccepted.contains(OrderAction.class) || actionTypesAccepted.contains(OrderChangeTicketAction.class))) {
            actionIDList = new ArrayList<String>(1);
            String oneID = (String) getOrderActionID(getSymbolData());
            if (oneID != null) {
                actionIDList.add(oneID);
            }
        }
        else if (getAllowedButtonTypes() != null && actionTypesAccepted.contains(AllocationBunchingAction.class)) {
            actionIDList = getAllocActionIDs();
        }
        else {
            actionIDList = new ArrayList<String>(actionIDs.size());
            for (Object aID : actionIDs) {
                if (aID != null) {
                    actionIDList.add(aID.toString());
                }
            }
        }
        return actionIDList;
    }

    /**
     * gets the types of actions (e.g. OrderAction, DepthOrderAction etc) which
     * this button uses.
     *
     * @return collection of types of actions which this button sets triggers
     *         from.
     */
    public Collection<Class<?>> getActionTypes() {
        // A LinkedHashSet drops repeated types and keeps the order in which each type is first
        // seen.
        LinkedHashSet<Class<?>> buttonTypes = new LinkedHashSet<Class<?>>();
        NeoPluginNamedList pluginNamedList = NeoPluginNamedListCollection.getCompleteActionsList(UserData.getMasterUser());
        for (int i = 0; i < actionIDs.size(); i++) {
            String action = actionIDs.get(i);
            if (action != null) {
                NeoPluginDescription pluginDescription = pluginNamedList.getDescription(actionIDs.get(i));
                if (pluginDescription != null) {
                    buttonTypes.add(pluginDescription.getPluginVarietyClass());
                }
            }
        }
        return buttonTypes;
    }

    /**
     * gets the allowed button types from the button list panel which has this
     * button on it. These are the types required by the getActionIDList
     * method to know which type of actions can be put on the list.
     */
    public List<Class<?>> getAllowedButtonTypes() {
        // Null when the button is not inside an ActionButtonPanel. getActionIDList then treats it
        // like any other button and uses all IDs.
        List<Class<?>> allowedButtonTypes = null;
        ActionButtonPanel buttonPanel = getActionButtonPanel(this);
        if (buttonPanel != null) {
            ActionButtonListPanel buttonListPanel = buttonPanel.getParentPanel();
            allowedButtonTypes = buttonListPanel.getButtonTypesAccepted();
        }
        return allowedButtonTypes;
    }

    /**
     * gets the action button panel ancestor of this component
     */
    public static ActionButtonPanel getActionButtonPanel(Object comp) {
        // The search starts with comp itself and walks up the parent chain. A non-Component
        // argument yields null.
        if (comp instanceof ActionButtonPanel) {
            return (ActionButtonPanel) comp;
        }
        if (comp instanceof Component) {
            for (Component c = (Component) comp; c != null; c = c.getParent()) {
                if (c instanceof ActionButtonPanel) {
                    return (ActionButtonPanel) c;
                }
            }
        }
        return null;
    }

    /**
     * gets the IDs of the current NeoActions associated with this button which
     * have not been deleted. A message is shown for each deleted action.
     */
    @Override
    public List<String> getTriggerKeyList() {
        // Each ID whose action is deleted or no longer listed is dropped and shows the
        // deleted-action message once. When the button has no IDs at all, the message is also
        // shown. When it has IDs but none was selected (for example, no match for the symbol), an
        // empty list is returned with no message.
        List<String> actionIDList = getActionIDList();
        List<String> availableActionIDList = new ArrayList<String>(actionIDList.size());
        if (actionIDList != null && actionIDList.size() > 0) {
            for (String actionID : actionIDList) {
                NeoPluginNamedList actionNamedList = NeoPluginNamedListCollection.getCompleteActionsList(UserData.getMasterUser());
                NeoAction action = (NeoAction) actionNamedList.getPlugin(actionID);
                if (action != null && !action.isDeleted()) {
                    availableActionIDList.add(actionID);
                }
                else {
                    JOptionPane.showMessageDialog(this, DELETED_ACTION_MESSAGE);
                }
            }
        }
        else if (actionIDs.size() == 0) {
            JOptionPane.showMessageDialog(this, DELETED_ACTION_MESSAGE);
        }
        return availableActionIDList;
    }

    public List<String> getSecuritiesAndExchangesKeys() {
        return securitiesAndExchangesKeys;
    }

    public boolean isConfirmRequired() {
        return confirmRequired;
    }

    public void setConfirmRequired(boolean confirmRequired) {
        this.confirmRequired = confirmRequired;
    }

    public void setLevelingEnabled(boolean levelingEnabled) {
        this.levelingEnabled = levelingEnabled;
    }

    public boolean isLevelingEnabled() {
        return levelingEnabled;
    }

    /**
     * Same filtering as getTriggerKeyList(), but symbol data and accepted types come from the
     * caller, and an empty result shows no message.
     */
    public List<String> getTriggerKeyList(SymbolData symbolData, List<Class<?>> actionTypes) {
        List<String> actionIDList = getActionIDList(symbolData, actionTypes);
        List<String> availableActionIDList = new ArrayList<String>(actionIDList.size());
        if (actionIDList != null && actionIDList.size() > 0) {
            for (String actionID : actionIDList) {
                NeoPluginNamedList actionNamedList = NeoPluginNamedListCollection.getCompleteActionsList(UserData.getMasterUser());
                NeoAction action = (NeoAction) actionNamedList.getPlugin(actionID);
                if (action != null && !action.isDeleted()) {
                    availableActionIDList.add(actionID);
                }
                else {
                    JOptionPane.showMessageDialog(this, DELETED_ACTION_MESSAGE);
                }
            }
        }
        return availableActionIDList;
    }

    protected List<String> getActionIDList(SymbolData symbolData, List<Class<?>> actionTypesAccepted) {
        List<String> actionIDList;
        // Unlike getActionIDList(), only OrderAction selects the symbol lookup here. An
        // OrderChangeTicketAction type falls to the later branches.
        if (actionTypesAccepted != null && actionTypesAccepted.contains(OrderAction.class)) {
            actionIDList = new ArrayList<String>(1);
            String oneID = (String) getOrderActionID(symbolData);
            if (oneID != null) {
                actionIDList.add(oneID);
            }
        }
        else if (getAllowedButtonTypes() != null && actionTypesAccepted != null && actionTypesAccepted.contains(AllocationBunchingAction.class)) {
            actionIDList = getAllocActionIDs();
        }
        else {
            actionIDList = new ArrayList<String>(actionIDs.size());
            for (Object aID : actionIDs) {
                if (aID != null) {
                    actionIDList.add(aID.toString());
                }
            }
        }
        return actionIDList;
    }

}
