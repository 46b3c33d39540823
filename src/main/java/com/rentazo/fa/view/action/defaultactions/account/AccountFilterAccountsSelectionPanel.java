package com.rentazo.fa.view.action.defaultactions.account;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.oe.OEAccountCollection;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEMessageAccountGroup;
import com.rentazo.fa.data.oe.OEMessageAccountRoot;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.DNDListener;
import com.rentazo.fa.view.DNDTransferHandler;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.OEAccountTreeInterface;
import com.rentazo.fa.view.oe.OEAccountTreeView;
import com.rentazo.fa.view.oe.helpers.AccountDNDList;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.fa.view.oe.renderers.AllAccountRenderer;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.Container;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Panel for selecting the accounts an account filter applies to.
 */
public class AccountFilterAccountsSelectionPanel extends JPanel
        implements OEAccountTreeInterface, ActionListener, DNDListener {


    private static final ResourceHandler RESOURCE_HANDLER =
            ResourceManager.getResourceHandler("com.rentazo.fa.resources.SelectFieldsBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    private static final String REMOVE = RESOURCE_HANDLER.getString("Remove_String");
    private static final String ADD = RESOURCE_HANDLER.getString("Add_String");

    private static final String PANEL_TITLE = "Accounts";
    private static final String AVAIL_ACCOUNTS = "Available Accounts";
    private static final String SELECTED_ACCOUNTS = "Selected Accounts";
    private static final String TAB_NAME = "Select Accounts";

    private Icon RIGHT_ICON = ViewDefaults.getMoveRightImageIcon();
    private Icon LEFT_ICON = ViewDefaults.getMoveLeftImageIcon();

    /**
     * Empty until the constructor replaces it with the caller's accounts.
     */
    private Object[] selectedAccounts = new ArrayList<Object>().toArray();

    private OEAccountTreeView zacctTreeView = null;
    private AccountDNDList zacctDNDList = null;


    /**
     * Creates AccountFilterAccountsSelectionPanel.
     *
     * @param parent          Reference to the parent component (not used)
     * @param selectedAccount ArrayList of user "accounts"
     */
    public AccountFilterAccountsSelectionPanel(Container parent, ArrayList<String> selectedAccount) {
        // Columns 2 and 6 hold the two lists and share extra width, and column 4 holds the move
        // buttons. Row 2 holds the labels and row 4 the growing content.
        super(new FormLayout("5px, fill:200px:grow, 5px, default, 5px, fill:200px:grow, 5px",
                "3px, default, 5px, fill:default:grow, 4px, default"));

        // This must run before initAccountPanel, because the selection list's model is built from
        // getDefaultAccounts(). selectedAccount must not be null.
        setDefaultAccounts(selectedAccount.toArray());

        initAccountPanel();

    }

    /**
     * Sets the defaultAccounts.
     *
     */
    protected void setDefaultAccounts(Object[] zDefaultAccounts) {
        selectedAccounts = zDefaultAccounts;
    }

    /**
     * Returns the defaultAccounts.
     */
    protected Object[] getDefaultAccounts() {
        return (selectedAccounts);
    }

    /**
     * Builds the account tree, the selection list and the move buttons.
     */
    private void initAccountPanel() {
        // get the accounts from order entry
        zacctTreeView = new OEAccountTreeView(this);
        zacctTreeView.setSendSelectedEvent(false);
        zacctTreeView.getTree().setName("jtree.available.accounts");

        zacctDNDList = new AccountDNDList();
        zacctDNDList.setAccountTreeView(zacctTreeView);
        zacctDNDList.setCellRenderer(new AllAccountRenderer());
        zacctDNDList.setModel(new DefaultComboBoxModel(getDefaultAccounts()));

        // initiallize the data transfer handler
        DNDTransferHandler dndHandler = null;
        // If the handler cannot be created, drag and drop stays off, but the move buttons still
        // work.
        try {
            dndHandler = new DNDTransferHandler(this);
        } catch (ClassNotFoundException ex) {
            ex.printStackTrace();
        }

        if (dndHandler != null) {
            zacctTreeView.setTransferHandler(dndHandler);
            zacctDNDList.setTransferHandler(dndHandler);
            zacctDNDList.setDragEnabled(true);
        }

        JButton moveRight = new JButton(RIGHT_ICON);
        moveRight.setName("button.move.right");
        JButton moveLeft = new JButton(LEFT_ICON);
        moveLeft.setName("button.move.left");
        // The action commands are the resource strings, and actionPerformed tells the buttons
        // apart by comparing against them.
        moveRight.setActionCommand(ADD);
        moveRight.addActionListener(this);
        moveLeft.setActionCommand(REMOVE);
        moveLeft.addActionListener(this);

        CellConstraints cell = new CellConstraints();
        // The growing rows above and below center the two buttons vertically.
        JPanel leftRightPanel = new JPanel(new FormLayout("fill:[40px,default]", "0px:grow, fill:[24px,default], 5dlu, fill:[24px,default], 0px:grow"));
        leftRightPanel.add(moveRight, cell.xy(1, 2));
        leftRightPanel.add(moveLeft, cell.xy(1, 4));

        JScrollPane selectScrollPane = new JScrollPane(zacctDNDList);

        add(new JLabel(AVAIL_ACCOUNTS), cell.xy(2, 2));
        add(new JLabel(SELECTED_ACCOUNTS), cell.xy(6, 2));

        add(zacctTreeView, cell.xy(2, 4));
        add(leftRightPanel, cell.xy(4, 4));
        add(selectScrollPane, cell.xy(6, 4));

        setBorder(ViewDefaults.getTitleBorder(PANEL_TITLE));

        //Force updateSelectedAccounts()
        updateSelectedAccounts();
    }

    /**
     * Makes the selection in the account tree reflect the accounts that are
     * currently in the selection list and stores them as the default accounts.
     */
    private void updateSelectedAccounts() {
        // Does nothing while the list has not been built yet.
        List list = (zacctDNDList == null ? null : zacctDNDList.getListItems());

        if (list != null) {
            // The stored defaults become plain names. Account objects give their display name and
            // are dropped if it is empty, strings are kept as they are, and any other element is
            // ignored.
            List<String> acctList = new ArrayList<String>(list.size());
            for (Object obj : list) {
                if (obj instanceof OEMessageAccount) {
                    String acctName = ((OEMessageAccount) obj).getDisplayName();

                    if (acctName.isEmpty() == false) {
                        acctList.add(acctName);
                    }
                } else if (obj instanceof String) {
                    acctList.add(obj.toString());
                }
            }
            zacctTreeView.updateSelectedAccounts(acctList);
            // These names are what the config dialog reads back through getDefaultAccounts() and
            // saves.
            setDefaultAccounts(acctList.toArray());
        }
    }

    /**
     * Tells whether or not accounts, which are returned as "readonly" from the OE server,
     * should be displayed.
     *
     * @return boolean must return true for this component to appear.
     */
    @Override
    public boolean displayReadOnlyAccounts() {
        return true;
    }

    /**
     * Returns the Font that should be used to display an Account.
     *
     * @return Font the font to use.
     */
    @Override
    public Font getAccountFont() {
        return LAFSettings.getDialogFont();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        String actionCommand = e.getActionCommand();
        if (ADD.equals(actionCommand)) {
            addItemsToDestination(null);
        } else if (REMOVE.equals(actionCommand)) {
            removeItemsFromSource();
        }
    }

    /**
     * The selected accounts are placed into the account selection list.
     *
     * @param destList not used
     */
    @Override
    public void addItemsToDestination(JComponent destList) {

        // Nothing is copied from the tree here. The tree is refreshed, then the tree selection and
        // stored defaults are resynced from the list.
        zacctTreeView.refreshAccount();
        updateSelectedAccounts();
    }

    /**
     * Remove any selected accounts from the account selection list.
     */
    @Override
    public void removeItemsFromSource() {

        List<Object> selectedObjects = zacctDNDList.getSelectedValuesList();
        // Resyncs only when something was actually removed.
        if (selectedObjects != null && !selectedObjects.isEmpty()) {
            for (Object obj : selectedObjects) {
                zacctDNDList.removeElement(obj);
            }
            updateSelectedAccounts();
        }
    }

    /**
     * Receives notification that the User has selected a new account.
     *
     * @param orderMessage Account associated with the account number that
     *                     was selected by the user
     */
    @Override
    public void accountChanged(OEMessage orderMessage) {

        // Choosing the root inserts every account known to the server connection.
        if (orderMessage instanceof OEMessageAccountRoot) {

            OEAccountCollection accountCollection = OEServerConnection.getAccountCollection();
            for (OEMessageAccount account : accountCollection.getAccountList()){
                zacctDNDList.insertElement(account);
            }
        } else {
            if (orderMessage instanceof OEMessageAccountGroup) {
                // 60 is the field id of the group's account numbers
                Vector acctLong = orderMessage.findFieldsVector(60);
                OEAccountCollection accountCollection = OEServerConnection.getAccountCollection();
                if (accountCollection != null) {
                    for (Object field : acctLong) {
                        // Fields other than OEFieldLong are skipped.
                        if (field instanceof OEFieldLong) {
                            OEMessageAccount account = accountCollection.getAccount(((OEFieldLong) field).getInteger());
                            zacctDNDList.insertElement(account);
                        }
                    }
                }
            } else if (orderMessage instanceof OEMessageAccount) {
                zacctDNDList.insertElement(orderMessage);
            }
        }
        
        // Runs even when nothing was inserted, so the tree and the defaults always match the list.
        updateSelectedAccounts();
    }

    /**
     * Whether we are following the OE server's selected account (0=NO, 1=YES)
     *
     * @return always 0, this panel does not follow the selected account
     */
    @Override
    public int getLinked() {
        return 0;
    }

    /**
     * @return If this panel is linked to the trader/trader messages on the server(OE/F/AVA)
     */
    @Override
    public boolean isAccountLinked() {
        return false;
    }
}
