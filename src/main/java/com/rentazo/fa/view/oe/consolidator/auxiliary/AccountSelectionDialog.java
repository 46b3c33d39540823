/*
 * Shows an account tree with OK and Cancel buttons and keeps a list of the account fields reported
 * to it. The tree view receives this dialog as its OEAccountTreeInterface and reads the font, link
 * and read-only settings from it. accountChanged, the interface callback, rebuilds accountNameList
 * from each message it is given. getSelectedAccounts and the default OK listener both call
 * refreshAccount on the tree before they read the list or close the dialog.
 */
package com.rentazo.fa.view.oe.consolidator.auxiliary;

import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEMessageAccountGroup;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.view.FontList;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.oe.OEAccountTreeInterface;
import com.rentazo.fa.view.oe.OEAccountTreeView;
import com.rentazo.util.ScaleUtil;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JPanel;

public class AccountSelectionDialog extends NDialog implements OEAccountTreeInterface {
    private static final String TITLE_STRING = "Select account(s)";

    OEAccountTreeView accountTreeView = null;

    /**
     * Rebuilt by each accountChanged call and returned as is by getSelectedAccounts; it stays null
     * until accountChanged first runs.
     */
    List<OEFieldLong> accountNameList = null;

    /**
     * Uses the inner listeners: OK refreshes the tree and then closes, and Cancel only closes.
     */
    public AccountSelectionDialog(Container parent) {
        super(parent, TITLE_STRING, false);
        init(new OKActionListener(), new CancelActionListener());
    }

    /**
     * The caller's handlers replace the inner listeners entirely, so an OK handler that needs the
     * tree refreshed must do that itself, for example through getSelectedAccounts.
     */
    public AccountSelectionDialog(Container parent, ActionListener okActionListener,
            ActionListener cancelActionListener) {
        super(parent, TITLE_STRING, false);
        init(okActionListener, cancelActionListener);
    }

    /**
     * Builds the dialog and shows it at once, so constructing it displays it at 300 by 300 centred
     * on the parent; the tree view is created before any listener can reach accountTreeView.
     */
    protected void init(ActionListener okActionListener, ActionListener cancelActionListener) {
        setLayout(new BorderLayout());
        accountTreeView = new OEAccountTreeView(this);
        add(accountTreeView, BorderLayout.CENTER);
        JPanel buttonPanel = createOkCancelButtonPanel(okActionListener, cancelActionListener);
        add(buttonPanel, BorderLayout.SOUTH);
        setSize(300, 300);
        setLocationRelativeTo(parent);
        setVisible(true);

    }
    
    /**
     * Reads the shared order-entry defaults on each call, so a settings change takes effect the
     * next time the font is requested.
     */
    public Font getAccountFont() {
        
        OrderEntryDefaults defaults = OESettingsData.getDefaults();
        
        return getDefaultFont(defaults);

    }
    
    public void accountChanged(OEMessage orderMessage)
    {
        // Replaces the list rather than clearing it, so a list returned earlier by
        // getSelectedAccounts keeps its old contents; any other message type leaves the new list
        // empty.
        accountNameList = new ArrayList();
        if (orderMessage instanceof OEMessageAccountGroup) {
            OEMessageAccountGroup oemag = (OEMessageAccountGroup) orderMessage;
            // Collects every field with id 60 from the group; a field that is not an OEFieldLong
            // throws ClassCastException.
            Enumeration<OEField> fieldEnum =oemag.findFields(60);
            while (fieldEnum.hasMoreElements()) {
                OEFieldLong field = (OEFieldLong) fieldEnum.nextElement();
                accountNameList.add(field);
            }
        } else if (orderMessage instanceof OEMessageAccount) {
            OEMessageAccount oema = (OEMessageAccount) orderMessage;
            OEFieldLong field = (OEFieldLong) oema.findField(60);
            accountNameList.add(field);
        }
    }

    /**
     * Fixed answers to the tree interface: the dialog reports 0 as its link value and is never
     * linked.
     */
    public int getLinked() {
        return 0;
    }

    public boolean isAccountLinked() {
        return false;
    }

    /**
     * Passes a fallback font, the application default derived to ScaleUtil.revertSize(10), into
     * the defaults lookup.
     */
    protected Font getDefaultFont(OrderEntryDefaults defaults) {
        return defaults.getAccountFont(FontList.getDefaultFont().deriveFont((float) ScaleUtil.revertSize(10)));
    }
    
    /**
     * Always asks the tree to include read-only accounts.
     */
    public boolean displayReadOnlyAccounts() {
       return true;
    }

    /**
     * Refreshes the tree before disposing, the same step getSelectedAccounts takes before it reads
     * the list.
     */
    class OKActionListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            accountTreeView.refreshAccount();
            dispose();
        }
    }

    class CancelActionListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            dispose();
        }
    }
    
    /**
     * Refreshes the tree, then returns the list accountChanged last built, not a copy; it is null
     * if accountChanged has never run.
     */
    public List<OEFieldLong> getSelectedAccounts()
    {
        accountTreeView.refreshAccount();
        return accountNameList;
        
    }

}
