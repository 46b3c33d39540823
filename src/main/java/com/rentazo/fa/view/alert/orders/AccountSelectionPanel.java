/*
 * Lets the user include either all message accounts or a chosen subset, by moving account display
 * names between an "Available" list and a "Selected" list with double-clicks or drag and drop. The
 * constructor reads the names from OEServerConnection's account collection, and init builds the
 * radio buttons and lists, leaving names that are already selected out of the available side. The
 * lists are enabled only while "Selected Accounts" is chosen. Radio button actions and changes to
 * the selected list's model are passed through contextChanged to the ContextChangedListener given
 * at construction. setSelectedAccounts rebuilds both lists from a fresh read of the account
 * collection.
 */
package com.rentazo.fa.view.alert.orders;

import com.rentazo.fa.data.oe.OEAccountCollection;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.view.DNDListener;
import com.rentazo.fa.view.SelectedStringsDNDList;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import net.miginfocom.swing.MigLayout;

public class AccountSelectionPanel extends JPanel implements ContextChangedListener, DNDListener {

    private JRadioButton allAccountsRB;

    private JRadioButton selectedAccountsRB;

    private SelectedStringsDNDList availableAccountList;

    private SelectedStringsDNDList selectedAccountList;

    private JLabel availableAccountsLabel = new JLabel("Available");

    private JLabel selectedAccountsLabel = new JLabel("Selected");

    /**
     * Display names read once by the constructor and used only to fill the available list in init;
     * setSelectedAccounts reads the collection again instead of using this list.
     */
    private List<String> masterAccountList = null;

    private ContextChangedListener changeListener;

    private RadioButtonActionListener radioButtonListener = new RadioButtonActionListener();

    public AccountSelectionPanel(List<String> selectedAccounts, boolean isAllAccounts, ContextChangedListener changeListener) {
        // Stored before init runs, so every later contextChanged call has a target.
        this.changeListener = changeListener;

        OEAccountCollection accountList = OEServerConnection.getAccountCollection();
        masterAccountList = new ArrayList<String>(accountList.size());
        for (OEMessageAccount account : accountList.getAccountList()) {
            masterAccountList.add(account.getDisplayName());
        }
        init(selectedAccounts, isAllAccounts);
    }

    private void init(List<String> inSelectedAccounts, boolean isAllAccounts) {
        MigLayout layout = new MigLayout("fillx", "[grow]", "[][][grow,fill]");
        setLayout(layout);

        ButtonGroup radioGroup = new ButtonGroup();
        allAccountsRB = new JRadioButton("All Accounts");
        selectedAccountsRB = new JRadioButton("Selected Accounts");

        radioGroup.add(allAccountsRB);
        radioGroup.add(selectedAccountsRB);

        if (isAllAccounts) {
            allAccountsRB.setSelected(true);
        } else {
            selectedAccountsRB.setSelected(true);
        }
        allAccountsRB.addActionListener(radioButtonListener);
        selectedAccountsRB.addActionListener(radioButtonListener);

        // The panel passes itself as the DNDListener, so a drop on either list ends in
        // addItemsToDestination.
        availableAccountList = new SelectedStringsDNDList(true, this);
        availableAccountList.addElements(this.masterAccountList);
        JScrollPane availableAccountsScrollPane = new JScrollPane(availableAccountList, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

        selectedAccountList = new SelectedStringsDNDList(true, this);
        selectedAccountList.addElements(inSelectedAccounts);
        // Removing each preselected name keeps a name from appearing on both sides; for example,
        // accounts A, B, C with [B] selected gives A, C on the available side.
        inSelectedAccounts.forEach(str -> availableAccountList.removeElement(str));
        JScrollPane selectedAccountsScrollPane = new JScrollPane(selectedAccountList, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

        availableAccountList.addMouseListener(new AvailableAccountListMouseAdapter());
        selectedAccountList.addMouseListener(new SelectedAccountListMouseAdapter());

        // Attached only after the initial fill, so building the panel sends no notification.
        // Afterwards each model event calls the change listener, including one per name moved in
        // moveAccountsToList and the clears in setSelectedAccounts.
        selectedAccountList.getModel().addListDataListener(new ListDataListener() {
            public void intervalRemoved(ListDataEvent e) {
                update();
            }

            public void intervalAdded(ListDataEvent e) {
                update();
            }

            public void contentsChanged(ListDataEvent e) {
                update();
            }

            private void update() {
                contextChanged();
            }
        });

        availableAccountList.setEnabled(selectedAccountsRB.isSelected());
        selectedAccountList.setEnabled(selectedAccountsRB.isSelected());

        // Both radio buttons share the first cell, which spans two columns. The two scroll panes
        // share the "list" and "listy" size groups, so they get equal width and height.
        add(allAccountsRB, "cell 0 0 2 1");
        add(selectedAccountsRB, "cell 0 0 2 1,growx");
        add(availableAccountsLabel, "cell 0 1");
        add(selectedAccountsLabel, "cell 1 1");
        add(availableAccountsScrollPane, "cell 0 2, sgx list, sgy listy, grow");
        add(selectedAccountsScrollPane, "cell 1 2, sgx list, sgy listy, grow");
    }

    /**
     * The source is whichever list destComp is not. A drop on the selected list moves the names
     * highlighted in the available list, and the reverse also holds. Drops on any other component
     * type are ignored.
     */
    public void addItemsToDestination(JComponent destComp) {
        if (destComp instanceof SelectedStringsDNDList) {
            final SelectedStringsDNDList srcComp = destComp.equals(this.selectedAccountList) ? this.availableAccountList
                    : this.selectedAccountList;
            moveAccountsToList(srcComp, (SelectedStringsDNDList) destComp);
        }
    }

    public void removeItemsFromSource() {
        // nothing to do.
    }

    class RadioButtonActionListener implements ActionListener {

        /**
         * implements ActionListener.actionPerformed().
         * 
         * @param e ActionEvent
         */
        public void actionPerformed(ActionEvent e) {
            // Reapplies the enable rule after either button fires and then tells the change
            // listener that the mode may have changed.
            availableAccountList.setEnabled(selectedAccountsRB.isSelected());
            selectedAccountList.setEnabled(selectedAccountsRB.isSelected());

            contextChanged();
        }
    }

    /**
     * Used for double-clicks and moves only the single value returned by getSelectedValue. When
     * nothing is selected it returns without change.
     */
    static private void moveAccountToList(SelectedStringsDNDList listFrom, SelectedStringsDNDList listTo) {
        final String selectedValue = listFrom.getSelectedValue();
        if (selectedValue == null) {
            return;
        }
        listTo.addElement(selectedValue);
        listFrom.removeElement(selectedValue);
    }

    static private void moveAccountsToList(SelectedStringsDNDList listFrom, SelectedStringsDNDList listTo) {
        // getSelectedValuesList returns its own list, so removing each name from listFrom inside
        // the loop does not disturb the iteration. An empty selection moves nothing.
        List<String> selectedValues = listFrom.getSelectedValuesList();
        for (String str : selectedValues) {
            listTo.addElement(str);
            listFrom.removeElement(str);
        }
    }

    /**
     * Returns true if all accounts should be included.
     * 
     * @return boolean true if all accounts should be included
     */
    public boolean isAllAccounts() {
        // Depends on the radio button alone; the selected list may still hold names while this
        // returns true.
        return allAccountsRB.isSelected();
    }

    /**
     * Returns a List of all the selected accounts.
     * 
     * @return List List of selected accounts
     */
    public List<String> getSelectedAccounts() {
        // Copies the names in displayed order into a new list, so the caller can change the result
        // without touching the panel.
        List<String> accounts = new ArrayList<String>();
        ListModel<String> model = selectedAccountList.getModel();

        for (int i = 0; i < model.getSize(); i++) {
            String accountName = model.getElementAt(i);
            accounts.add(accountName);
        }
        return accounts;
    }

    public void setSelectedAllAccounts(final boolean isAllAccounts, final boolean isEditable) {
        // The change is queued on the event dispatch thread, so isAllAccounts called right after
        // this method may still return the old value. The lists are enabled only when "Selected
        // Accounts" is on and isEditable is true. The radio buttons' own enabled state is left as
        // it is.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                allAccountsRB.setSelected(isAllAccounts);
                selectedAccountsRB.setSelected(!isAllAccounts);
                availableAccountList.setEnabled(selectedAccountsRB.isSelected() && isEditable);
                selectedAccountList.setEnabled(selectedAccountsRB.isSelected() && isEditable);
            }
        });
    }

    /**
     * Set the selected accounts.
     * 
     * @param inSelectedAccounts List List of selected accounts
     */
    public void setSelectedAccounts(final List<String> inSelectedAccounts, final boolean isEditable) {
        // The names are read again here, so accounts added to the collection since construction
        // also appear.
        List<String> getAccountDisplayNameList = new ArrayList<String>();
        // Clearing a non-empty selected list sends a model event and therefore a contextChanged
        // call.
        availableAccountList.clear();
        selectedAccountList.clear();

        OEAccountCollection accountList = OEServerConnection.getAccountCollection();
        for (OEMessageAccount account : accountList.getAccountList()) {
            getAccountDisplayNameList.add(account.getDisplayName());
        }

        // With a non-empty input, available receives every name minus the selected ones. With a
        // null or empty input, available receives every name and selected stays empty.
        if (inSelectedAccounts != null && !inSelectedAccounts.isEmpty()) {
            availableAccountList.addElements(getAccountDisplayNameList);
            selectedAccountList.addElements(inSelectedAccounts);
            availableAccountList.removeElements(inSelectedAccounts);
        } else {
            availableAccountList.removeElements();
            availableAccountList.addElements(getAccountDisplayNameList);
            selectedAccountList.clear();
        }
        System.out.println("editable: " + isEditable);
        // The lists are enabled only when isEditable and "Selected Accounts" is chosen. The
        // clearing and refilling above happen at once on the calling thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                availableAccountList.setEnabled(selectedAccountsRB.isSelected() && isEditable);
                selectedAccountList.setEnabled(selectedAccountsRB.isSelected() && isEditable);
                // Unlike setSelectedAllAccounts, this also disables both radio buttons when
                // isEditable is false.
                selectedAccountsRB.setEnabled(isEditable);
                allAccountsRB.setEnabled(isEditable);
            }
        });
    }

    @Override
    public void contextChanged() {
        // Forwards radio button actions and changes to the selected list's model to the listener
        // given at construction.
        this.changeListener.contextChanged();
    }

    class AvailableAccountListMouseAdapter extends MouseAdapter {

        /**
         * implements MouseAdapter.mouseClicked().
         * 
         * @param e MouseEvent
         */
        public void mouseClicked(MouseEvent e) {
            // Both lists must be enabled, so double-clicks do nothing in "All Accounts" mode or
            // after a setter disabled them. Any click count of two or more counts as a
            // double-click.
            if (availableAccountList.isEnabled() && selectedAccountList.isEnabled()) {

                if (e.getClickCount() >= 2) {
                    moveAccountToList(availableAccountList, selectedAccountList);
                }
            }
        }
    }

    class SelectedAccountListMouseAdapter extends MouseAdapter {

        /**
         * implements MouseAdapter.mouseClicked().
         * 
         * @param e MouseEvent
         */
        public void mouseClicked(MouseEvent e) {
            // Mirrors the available-list handler and moves the highlighted name back to the
            // available list under the same checks.
            if (availableAccountList.isEnabled() && selectedAccountList.isEnabled()) {

                if (e.getClickCount() >= 2) {
                    moveAccountToList(selectedAccountList, availableAccountList);
                }
            }
        }
    }

}
