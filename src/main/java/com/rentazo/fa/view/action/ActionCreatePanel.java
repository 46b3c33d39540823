/*
 * Lets the user name a new action button, choose a component type, and choose an action or trading
 * account, while keeping an external OK button enabled only when the input is complete. Picking a
 * component type runs resetActions, which fills the action combo and then calls
 * setCurrentActionSummary to update the description text and the button. When allocation bunching
 * is the chosen type, the action combo holds trading accounts instead of action descriptions.
 * Choosing an account asks the parent ABCMainFrame's commission map handler for its allocation
 * accounts, and the button stays disabled until allocationAccountsDone is called back. Typing in
 * the name field also re-checks the button.
 */
package com.rentazo.fa.view.action;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.allocationBunching.ABCMainFrame;
import com.rentazo.allocationBunching.AllocationAccountsDoneListener;
import com.rentazo.allocationBunching.AllocationBunchingAction;
import com.rentazo.fa.data.filter.localfilter.QuoteAction;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.account.filter.AccountAction;
import com.rentazo.fa.data.plugin.IncompleteActionButtonTypeList;
import com.rentazo.fa.data.plugin.IncompletePluginList;
import com.rentazo.fa.data.plugin.NeoPluginDescription;
import com.rentazo.fa.data.plugin.NeoPluginNamedList;
import com.rentazo.fa.data.plugin.action.NeoAction;
import com.rentazo.fa.data.plugin.action.OrderAction;
import com.rentazo.fa.data.plugin.action.OrderChangeTicketAction;
import com.rentazo.fa.data.plugin.action.defaultactions.BrokerAction;
import com.rentazo.fa.data.plugin.action.defaultactions.MultiOrderAction;
import com.rentazo.fa.data.plugin.action.defaultactions.PopupTicketAction;
import com.rentazo.fa.data.plugin.action.defaultactions.RoutingAction;
import com.rentazo.fa.data.plugin.action.defaultactions.ScaledOrderAction;
import com.rentazo.fa.data.plugin.action.defaultactions.SingleLeggedOrderAction;
import com.rentazo.fa.data.plugin.action.defaultactions.SingleLeggedOrderActionTM;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.NTextField;
import com.rentazo.fa.view.depthtrade.DepthTicketFrame;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.mm.MMFrame;
import com.rentazo.fa.view.tm.TradeManagerMainFrame;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

public class ActionCreatePanel extends JPanel implements ItemListener, KeyListener, AllocationAccountsDoneListener {
    /**
     * The labels and component-type strings below are loaded from this bundle once, when the class
     * loads; getSelectedComponentClass matches the component combo's items against these same
     * strings.
     */
    protected static ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle",
            IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    protected final static String NAME_LABEL = theStringBundle.getString("ACP_NameLabel");
    protected final static String SELECT_PROMPT = theStringBundle.getString("ACP_SelectActionPrompt");
    protected final static String ACCOUNT_PROMPT = theStringBundle.getString("ACP_SelectAccountPrompt");
    protected final static String COMPONENT_PROMPT = theStringBundle.getString("ACP_ComponentPrompt");
    public final static String ACCOUNT_TYPE = theStringBundle.getString("Component_AccountAction");
    protected final static String ORDER_ENTRY_TYPE = theStringBundle.getString("Component_OrderEntry");
    protected final static String QUOTE_TYPE = theStringBundle.getString("Component_Quote");
    protected final static String ALLOCATION_TYPE = theStringBundle.getString("Component_AllocationBunchingAction");
    protected final static String ALLOCATION_SUMMARY = theStringBundle.getString("AllocationAction_Summary");
    protected final static String ROUTING_TYPE = theStringBundle.getString("Component_RoutingAction");
    protected final static String TRADE_MANAGER_TYPE = theStringBundle.getString("Component_TradeManager");
    protected final static String ORDER_CHANGE_TICKET_TYPE = theStringBundle.getString("Component_OrderChangeAction");
    protected final static String ORDER_TICKET_NAME
            = theStringBundle.getString("OrderChangeTicketQueryAction_OrderTicket_Name");
    protected final static String CHANGE_TICKET_NAME
            = theStringBundle.getString("OrderChangeTicketQueryAction_ChangeTicket_Name");
    protected final static String EMPTY_STRING = "";
    protected final static String CLASS_NAME = "ActionCreatePanel";

    protected NTextField nameTF;
    protected JComboBox actionCB;
    protected JComboBox componentCB;
    protected JTextArea description;
    protected JLabel selectPrompt;
    protected JButton adjustButton;

    /**
     * Holds the forbidden names in lower case and sorted, so adjustButton can reject a name with a
     * binary search whatever its case; null means no name is forbidden.
     */
    protected String[] illegalNames;

    // list of plugin classes to show
    protected Collection<Class<?>> allowedPlugins;

    protected String OEMessageEventID = "OEMessageReceivedEvent";
    /**
     * False from the moment an allocation account request is sent until allocationAccountsDone
     * runs; while it is false the OK button stays disabled.
     */
    protected boolean allocAccountsDone = true;
    /**
     * True only while addAccounts is filling the combo, so the selection events fired during
     * filling do not start allocation requests.
     */
    protected boolean addingAccounts = false;
    /**
     * Account number of the account whose allocation accounts were last requested; it stays 0
     * until a request is made.
     */
    protected int fromAccount = 0;
    protected ILFrame parent;
    /**
     * Decides whether the order-entry slot in the component combo is offered as the trade-manager
     * type.
     */
    boolean isTradeManager = false;

    /**
     * The button may be null, and then no enabling is done; a null collection of allowed plugins
     * leaves the component combo empty.
     */
    public ActionCreatePanel(ILFrame p, JButton button, String[] badNames,
                             Collection<Class<?>> collection) {
        super();
        parent = p;
        isTradeManager = parent instanceof TradeManagerMainFrame;
        adjustButton = button;
        allowedPlugins = collection;
        if (badNames != null) {
            illegalNames = new String[badNames.length];
            for (int i = 0; i < badNames.length; i++) {
                illegalNames[i] = badNames[i].toLowerCase();
            }
            // Sorting is required because adjustButton uses Arrays.binarySearch, which only gives
            // correct results on a sorted array.
            Arrays.sort(illegalNames);
        }
        // The components must exist before adjustButton runs, because it reads the name field and
        // the selected action.
        addComponents();
        adjustButton();
    }

    /**
     * Builds the name field and the two combos in a three-row form, with a read-only wrapped
     * description area below them and fixed struts as margins.
     */
    public void addComponents() {
        JPanel top = new JPanel(new BorderLayout());
        JLabel nameLabel = new JLabel(NAME_LABEL);
        nameTF = new NTextField(16);
        nameTF.addKeyListener(this);

        selectPrompt = new JLabel();
        nameLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        selectPrompt.setHorizontalAlignment(SwingConstants.RIGHT);

        componentCB = new JComboBox();
        addComponentTypes(componentCB);
        // The listener is added only after the types are in the combo, so adding them does not
        // rebuild the action list; from here on, every selection in this combo runs resetActions.
        componentCB.addActionListener(new ConditionComboBoxActionListener());
        actionCB = new JComboBox();
        JLabel componentPrompt = new JLabel(COMPONENT_PROMPT);
        componentPrompt.setHorizontalAlignment(SwingConstants.RIGHT);

        actionCB.addItemListener(this);

        // Column 2 holds the right-aligned labels and column 4 the inputs, and the growing first
        // column pushes the form to the right; rows 2, 4 and 6 hold name, component and action.
        JPanel selectionPanel = new JPanel(new FormLayout("5dlu:grow, right:default, 5dlu, fill:default, 5dlu",
                "5dlu, default, 2dlu, default, 2dlu, default, 5dlu"));
        CellConstraints cell = new CellConstraints();
        selectionPanel.add(nameLabel, cell.xy(2, 2));
        selectionPanel.add(nameTF, cell.xy(4, 2));
        selectionPanel.add(componentPrompt, cell.xy(2, 4));
        selectionPanel.add(componentCB, cell.xy(4, 4));
        selectionPanel.add(selectPrompt, cell.xy(2, 6));
        selectionPanel.add(actionCB, cell.xy(4, 6));

        JPanel descriptionPanel = new JPanel(new BorderLayout());
        description = new JTextArea();
        description.setEditable(false);
        description.setWrapStyleWord(true);
        description.setLineWrap(true);
        // Gives the description area the panel's background, so the read-only text looks like a
        // label rather than an input.
        description.setBackground(top.getBackground());

        descriptionPanel.add(description, BorderLayout.CENTER);
        descriptionPanel.add(Box.createVerticalStrut(15), BorderLayout.NORTH);

        // This must come after actionCB, selectPrompt and description are created, because
        // selecting an index fires the component combo's action listener, and that fills the
        // action combo and writes the summary.
        setSelectedComponent(componentCB);
        top.add(selectionPanel, BorderLayout.NORTH);
        top.add(descriptionPanel, BorderLayout.CENTER);

        setLayout(new BorderLayout());
        add(top, BorderLayout.CENTER);
        add(Box.createHorizontalStrut(50), BorderLayout.WEST);
        add(Box.createHorizontalStrut(50), BorderLayout.EAST);
        add(Box.createVerticalStrut(20), BorderLayout.NORTH);
        View.changeFontStatic(this, LAFSettings.getDialogFont());

        addComponentNames();
    }

    private void addComponentNames() {
        nameTF.setName("action.name");
        componentCB.setName("component.combobox");
        actionCB.setName("action.combobox");
    }

    /**
     * Selects the order change ticket type when the combo offers it, and otherwise the first
     * entry. For example, with items Order Entry, Quote and Order change, index 0 is selected
     * first and then index 2, so the action list is rebuilt twice. An empty combo is left
     * unchanged.
     */
    private void setSelectedComponent(JComboBox comboBox) {
        if (comboBox.getModel().getSize() > 0) {
            comboBox.setSelectedIndex(0);
            for (int i = 0; i < comboBox.getModel().getSize(); i++) {
                if (comboBox.getModel().getElementAt(i).equals(ORDER_CHANGE_TICKET_TYPE)) {
                    comboBox.setSelectedIndex(i);
                    return;
                }
            }
        } else
            return;
    }

    /**
     * Adds the component types in a fixed order, each one only if the allowed plugins accept it; a
     * null collection adds nothing.
     */
    protected void addComponentTypes(JComboBox componentComboBox) {
        // Only one of the two order types is offered: trade manager when the parent is a
        // TradeManagerMainFrame that accepts portfolio types, and order entry otherwise.
        if (allowedPlugins != null && ActionButtonDefinitionDialog.isOrderTypeAccepted(allowedPlugins)) {
            if (isTradeManager && ActionButtonDefinitionDialog.isPortfolioTypeAccepted(allowedPlugins)) {
                componentComboBox.addItem(TRADE_MANAGER_TYPE);
            } else {
                componentComboBox.addItem(ORDER_ENTRY_TYPE);
            }
        }
        if (allowedPlugins != null && allowedPlugins.contains(QuoteAction.class)) {
            componentComboBox.addItem(QUOTE_TYPE);
        }
        if (allowedPlugins != null && allowedPlugins.contains(AccountAction.class)) {
            componentComboBox.addItem(ACCOUNT_TYPE);
        }
        if (allowedPlugins != null && allowedPlugins.contains(AllocationBunchingAction.class)) {
            componentComboBox.addItem(ALLOCATION_TYPE);
        }
        if (allowedPlugins != null && allowedPlugins.contains(RoutingAction.class)) {
            componentComboBox.addItem(ROUTING_TYPE);
        }
        if (allowedPlugins != null && allowedPlugins.contains(OrderChangeTicketAction.class)) {
            componentComboBox.addItem(ORDER_CHANGE_TICKET_TYPE);
        }
    }

    /**
     * Rebuilds the action combo for the selected component type: first the default incomplete
     * plugins, or the trading accounts for allocation, then the custom incomplete plugins, and
     * finally the summary and button state.
     */
    protected void resetActions() {
        actionCB.removeAllItems();
        // note: this is not the complete list of defined actions - it is the incomplete ones only
        IncompletePluginList incompletePluginList = getSelectedComponentList();
        NeoPluginNamedList defaultActionNamedList =
                incompletePluginList.getDefaultIncompletePluginsList();
        Object[] actions = defaultActionNamedList.toArray();
        Class<?> clazz = getSelectedComponentClass();
        // Only the order-entry type gets the preferred ordering; the trade-manager type maps to
        // SingleLeggedOrderActionTM, so its actions take the general branch below in list order.
        if (clazz == OrderAction.class) {
            selectPrompt.setText(SELECT_PROMPT);
            addOrderActions(actions);
        } else if (clazz == AllocationBunchingAction.class) {
            selectPrompt.setText(ACCOUNT_PROMPT);
            addAccounts();
        } else {
            selectPrompt.setText(SELECT_PROMPT);
            NeoPluginDescription orderDesc = null;
            for (Object action : actions) {
                // In an MMFrame the order ticket entry is left out and the change ticket becomes
                // the default candidate; these branches cast every element to
                // NeoPluginDescription.
                if (parent instanceof MMFrame) {
                    if (!((NeoPluginDescription) action).getName().equalsIgnoreCase(ORDER_TICKET_NAME)) {
                        actionCB.addItem(action);
                        if (action instanceof NeoPluginDescription) {
                            if (((NeoPluginDescription) action).getName().equalsIgnoreCase(CHANGE_TICKET_NAME)) {
                                orderDesc = (NeoPluginDescription) action;
                            }
                        }
                    }

                } else if (parent instanceof DepthTicketFrame) {
                    // In a DepthTicketFrame the opposite applies: the change ticket entry is left
                    // out and the order ticket becomes the candidate.
                    if (!((NeoPluginDescription) action).getName().equalsIgnoreCase(CHANGE_TICKET_NAME)) {
                        actionCB.addItem(action);
                        if (action instanceof NeoPluginDescription) {
                            if (((NeoPluginDescription) action).getName().equalsIgnoreCase(ORDER_TICKET_NAME)) {
                                orderDesc = (NeoPluginDescription) action;
                            }
                        }
                    }
                } else {
                    // Any other parent gets all default actions, with the order ticket as the
                    // candidate.
                    actionCB.addItem(action);
                    if (action instanceof NeoPluginDescription) {
                        if (((NeoPluginDescription) action).getName().equalsIgnoreCase(ORDER_TICKET_NAME)) {
                            orderDesc = (NeoPluginDescription) action;
                        }
                    }
                }
            }
            // The remembered candidate is preselected only for the order change ticket type; for
            // other types the combo keeps the selection it got from the first item added.
            if (clazz == OrderChangeTicketAction.class) {
                if (orderDesc != null) {
                    actionCB.setSelectedItem(orderDesc);
                }
            }
        }
        // now, add the custom items
        NeoPluginNamedList customActionNamedList =
                incompletePluginList.getCustomIncompletePluginsList();
        // Custom actions always come after the defaults, whatever the component type.
        for (NeoPluginDescription actionDescription : customActionNamedList) {
            actionCB.addItem(actionDescription);
        }
        // Called once here, after the combo is complete, so the summary and button reflect the
        // final selection.
        setCurrentActionSummary();
    }

    /**
     * Maps the selected component string to its plugin class, ignoring case; it returns null when
     * nothing is selected or the string matches no known type.
     */
    public Class<?> getSelectedComponentClass() {
        Class<?> buttonTypeClass = null;
        String itemString = (String) componentCB.getSelectedItem();
        if (itemString == null) {
            buttonTypeClass = null;
        } else if (itemString.equalsIgnoreCase(ORDER_ENTRY_TYPE)) {
            buttonTypeClass = OrderAction.class;
        } else if (itemString.equalsIgnoreCase(QUOTE_TYPE)) {
            buttonTypeClass = QuoteAction.class;
        } else if (itemString.equalsIgnoreCase(ACCOUNT_TYPE)) {
            buttonTypeClass = AccountAction.class;
        } else if (itemString.equalsIgnoreCase(ALLOCATION_TYPE)) {
            buttonTypeClass = AllocationBunchingAction.class;
        } else if (itemString.equalsIgnoreCase(ROUTING_TYPE)) {
            buttonTypeClass = RoutingAction.class;
        } else if (itemString.equalsIgnoreCase(ORDER_CHANGE_TICKET_TYPE)) {
            buttonTypeClass = OrderChangeTicketAction.class;
        } else if (itemString.equalsIgnoreCase(TRADE_MANAGER_TYPE)) {
            // The trade-manager type maps to the TM variant of the single-legged order action, not
            // to OrderAction.
            buttonTypeClass = SingleLeggedOrderActionTM.class;
        }
        return buttonTypeClass;
    }

    /**
     * Looks up the shared incomplete-plugin list for the selected class; with no selection the
     * class passed in is null.
     */
    protected IncompletePluginList getSelectedComponentList() {
        Class<?> buttonTypeClass = getSelectedComponentClass();
        IncompleteActionButtonTypeList incompleteActionButtonTypeList = IncompleteActionButtonTypeList.getButtonTypeList();
        return incompleteActionButtonTypeList.getList(buttonTypeClass);
    }

    /**
     * Fills the action combo with wrapped trading accounts, excluding read-only ones.
     */
    protected void addAccounts() {
        List<OEMessageAccount> tradingAccounts =
                OEServerConnection.getAccountCollection().getAccountListMinusReadOnly();

        // Adding the first item to an empty combo selects it and fires itemStateChanged; this flag
        // makes setCurrentActionSummary skip the allocation request during filling.
        addingAccounts = true;

        for (OEMessageAccount account : tradingAccounts) {
            TradingAccount tAccount = new TradingAccount(account);
            actionCB.addItem(tAccount);
        }
        addingAccounts = false;
    }

    /**
     * Wraps an account so the combo shows its display name through toString, while the account
     * itself can still be reached for its number.
     */
    private class TradingAccount {
        OEMessageAccount account;

        TradingAccount(OEMessageAccount account) {
            super();
            this.account = account;
        }

        public OEMessageAccount getAccount() {
            return account;
        }

        public String toString() {
            return account.getDisplayName();
        }
    }

    /**
     * Adds the five built-in order actions first, in the order broker, single-legged, scaled,
     * multi and popup, and then all other actions in their original order. For example, for the
     * list [Popup, Custom, Single], singleIndex becomes 2 and popupIndex 0, so the combo gets
     * Single, Popup, Custom.
     */
    protected void addOrderActions(Object[] actions) {
        // dig out the non-custom actions and add in the preferred order at the beginning
        int singleIndex = -1;
        int multipleIndex = -1;
        int brokerIndex = -1;
        int scaledIndex = -1;
        int popupIndex = -1;

        // If a built-in class appears more than once, the last index wins, and the earlier copies
        // are added with the rest.
        for (int i = 0; i < actions.length; i++) {
            if (((NeoPluginDescription) actions[i]).getPlugin(NeoAction.class).getClass()
                    == SingleLeggedOrderAction.class) {
                singleIndex = i;
            }
            if (((NeoPluginDescription) actions[i]).getPlugin(NeoAction.class).getClass()
                    == MultiOrderAction.class) {
                multipleIndex = i;
            }
            if (((NeoPluginDescription) actions[i]).getPlugin(NeoAction.class).getClass()
                    == BrokerAction.class) {
                brokerIndex = i;
            }
            if (((NeoPluginDescription) actions[i]).getPlugin(NeoAction.class).getClass()
                    == ScaledOrderAction.class) {
                scaledIndex = i;
            }
            if (((NeoPluginDescription) actions[i]).getPlugin(NeoAction.class).getClass()
                    == PopupTicketAction.class) {
                popupIndex = i;
            }
        }
        if (brokerIndex != -1) {
            actionCB.addItem(actions[brokerIndex]);
        }
        if (singleIndex != -1) {
            actionCB.addItem(actions[singleIndex]);
        }
        if (scaledIndex != -1) {
            actionCB.addItem(actions[scaledIndex]);
        }
        if (multipleIndex != -1) {
            actionCB.addItem(actions[multipleIndex]);
        }
        if (popupIndex != -1) {
            actionCB.addItem(actions[popupIndex]);
        }
        // now add the rest
        for (int i = 0; i < actions.length; i++) {
            // Skips exactly the indices already added; a value of -1 never equals a real index, so
            // actions that were not found exclude nothing.
            if (i != singleIndex &&
                    i != multipleIndex &&
                    i != brokerIndex &&
                    i != scaledIndex &&
                    i != popupIndex) {
                actionCB.addItem(actions[i]);
            }
        }
    }

    /**
     * Returns the localized component-type string as shown, or null when nothing is selected.
     */
    public String getActionTypeString() {
        return (String) componentCB.getSelectedItem();
    }

    /**
     * For allocation the combo holds accounts, so the description is taken from the plugin list
     * instead of from the selection.
     */
    public NeoPluginDescription getSelectedActionDescription() {
        if (getSelectedComponentClass() == AllocationBunchingAction.class) {
            // get the action description from the available list
            IncompletePluginList incompletePluginList = getSelectedComponentList();
            NeoPluginNamedList defaultActionNamedList =
                    incompletePluginList.getDefaultIncompletePluginsList();
            Object[] actions = defaultActionNamedList.toArray();
            // Relies on the default allocation list holding at least one entry; the first entry is
            // used.
            return (NeoPluginDescription) actions[0];
        }
        return (NeoPluginDescription) actionCB.getSelectedItem();
    }

    /**
     * Any change in the action combo, including one caused by addItem or removeAllItems, refreshes
     * the summary and the button.
     */
    public void itemStateChanged(ItemEvent e) {
        setCurrentActionSummary();
    }

    /**
     * For allocation it starts an asynchronous fetch of the allocation accounts and shows a fixed
     * summary; for other types it shows the selected action's summary, or empty text when nothing
     * is selected.
     */
    public void setCurrentActionSummary() {
        if (getSelectedComponentClass() == AllocationBunchingAction.class) {
            // need to wait for accounts
            if (!addingAccounts) {
                ((ABCMainFrame) parent).getMainView().getActionABCommissionMapHandler().
                        addAllocationAccountsDoneListener(this);
                ((ABCMainFrame) parent).getMainView().getActionABCommissionMapHandler().
                        addAllocationListeners();
                // Disables the button until the handler calls allocationAccountsDone; listening is
                // registered before the request is made, so that callback can reach this panel.
                allocAccountsDone = false;
                adjustButton();
                // This cast requires the combo to hold TradingAccount items on this path; with no
                // selection no request is sent, but the button stays disabled.
                TradingAccount tAccount = (TradingAccount) actionCB.getSelectedItem();
                if (tAccount != null) {
                    try {
                        int acctNum = tAccount.getAccount().getAccountNumber();
                        fromAccount = acctNum;
                        ((ABCMainFrame) parent).getMainView().getActionABCommissionMapHandler().
                                requestAllocationAccounts(acctNum);
                    } catch (Exception e) {
                        // A failed request is only printed, which leaves allocAccountsDone false.
                        e.printStackTrace();
                    }
                }
                // get the action description for the allocation
                IncompletePluginList incompletePluginList = getSelectedComponentList();
                NeoPluginNamedList defaultActionNamedList =
                        incompletePluginList.getDefaultIncompletePluginsList();
                Object[] actions = defaultActionNamedList.toArray();
                // The summary is always the first default allocation description, whichever
                // account is selected.
                NeoPluginDescription actionDescription = (NeoPluginDescription) actions[0];
                // set static summary
                description.setText(actionDescription.getSummary());
            }
        } else {
            // Leaving the allocation type clears any pending wait, so the button depends only on
            // the name and the selected action.
            allocAccountsDone = true;
            adjustButton();
            NeoPluginDescription actionDescription = (NeoPluginDescription) actionCB.getSelectedItem();
            if (actionDescription != null) {
                description.setText(actionDescription.getSummary());
            } else {
                description.setText(EMPTY_STRING);
            }
        }
    }

    /**
     * Callback from the commission map handler. It unregisters this panel, so each request is
     * answered once, and then re-checks the button.
     */
    public void allocationAccountsDone() {
        ((ABCMainFrame) parent).getMainView().getActionABCommissionMapHandler().
                removeAllocationAccountsDoneListener(this);
        allocAccountsDone = true;
        adjustButton();
    }

    /**
     * Callers read this to learn the source account of an allocation action.
     */
    public int getFromAccount() {
        return fromAccount;
    }

    /**
     * Both branches return the trimmed text of the name field.
     */
    public String getSelectedName() {
        if (getSelectedComponentClass() == AllocationBunchingAction.class) {
            StringBuilder sb = new StringBuilder(nameTF.getTextTrim());
            return sb.toString();
        } else {
            return nameTF.getTextTrim();
        }
    }

    /**
     * Enables the button only when the trimmed name is not empty, is not a forbidden name in any
     * case, an action description is available, and no allocation request is pending. For example,
     * with forbidden names {"Buy","sell"}, typing " BUY " gives "buy", which the search finds at
     * index 0, so the button is disabled.
     */
    protected void adjustButton() {
        if (adjustButton != null) {
            boolean enabled = true;
            if (nameTF == null || nameTF.getTextTrim().length() == 0) {
                enabled = false;
            } else if (illegalNames != null) {
                // A negative result from binarySearch means the name was not found, so the name is
                // allowed.
                int index = Arrays.binarySearch(illegalNames, nameTF.getTextTrim().toLowerCase());
                enabled = (index < 0);
            }
            if (getSelectedActionDescription() == null || !allocAccountsDone) {
                enabled = false;
            }
            adjustButton.setEnabled(enabled);
        }
    }

    public JButton getOkButton() {
        return adjustButton;
    }

    /**
     * The new button is not updated straight away; its state is set on the next key release or
     * selection change.
     */
    public void setOkButton(JButton okButton) {
        adjustButton = okButton;
    }

    public void keyTyped(KeyEvent e) {
    }

    public void keyPressed(KeyEvent e) {
    }

    /**
     * Runs after each key so the button follows the current text, including paste and delete.
     */
    public void keyReleased(KeyEvent e) {
        adjustButton();
    }

    /**
     * Listens to the component combo; each action event, including a reselection of the same type,
     * rebuilds the action list.
     */
    class ConditionComboBoxActionListener implements ActionListener {
        public ConditionComboBoxActionListener() {
            super();
        }

        public void actionPerformed(ActionEvent e) {
            resetActions();
        }
    }

}
