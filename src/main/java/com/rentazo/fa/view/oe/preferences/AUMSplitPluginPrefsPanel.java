/*
 * Builds the preferences panel for the AUM split order: a "Manage Orders Together" check box, an
 * account combo box and a destination combo box. setDefaults copies three properties from an
 * OrderEntryDefaults into these controls, and getDefaults writes the current choices back under
 * the same three keys. The account choices are the server connection's accounts minus the
 * read-only ones, plus a blank entry. The destination choices come from the static
 * getDestinations, which puts the none string ahead of the sorted destinations.
 */
package com.rentazo.fa.view.oe.preferences;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.oe.OEDestinations;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldComparator;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.DestinationComboBox;
import com.rentazo.fa.view.oe.helpers.AccountComboBox;
import com.rentazo.fa.view.preferences.PreferencePanel;
import com.rentazo.util.StringOut;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JLabel;

public class AUMSplitPluginPrefsPanel extends PreferencePanel {
    /**
     * Set in initComponents to show between 2 and 4 fraction digits, so 1.5 formats as "1.50" and
     * 1.23456 as "1.2346".
     */
    DecimalFormat format = new DecimalFormat();

    AccountComboBox accountCB;

    DestinationComboBox destCB;

    JCheckBox manageOrdersTogether;

    // //////////////////////////////////////////////////////////////////////////
    // ///////////////////// CONSTRUCTORS
    // /////////////////////////////////////
    // //////////////////////////////////////////////////////////////////////////

    /**
     * Creates a new AUMSplitPluginPrefsPanel object.
     */
    public AUMSplitPluginPrefsPanel() {
        super();
        // Builds and lays out every control first, so they already exist when the dialog font is
        // applied and the search tags are set up.
        initComponents();
        View.changeFontStatic(this, LAFSettings.getDialogFont());
        initPreferenceSearchTags();
    }

    private void initComponents() {
        setName("AUM Split");
        format.setMinimumFractionDigits(2);
        format.setMaximumFractionDigits(4);
        accountCB = new AccountComboBox(false);
        accountCB.setName("BlueJayPluginPrefs.field.account.list");
        accountCB.setEditable(true);

        // Read-only accounts are left out, so they can never be picked as the split account.
        List<OEMessageAccount> accountList = OEServerConnection.getAccountCollection().getAccountListMinusReadOnly();
        accountCB.setData(accountList, false);
        accountCB.insertBlankAccount();

        destCB = new DestinationComboBox(null);

        // Index 0 of this list is always the none string, so the combo box starts on it until
        // setDefaults picks a saved destination.
        Vector<Object> comboList = getDestinations();
        destCB.setModel(new DefaultComboBoxModel<>(comboList.toArray(new Object[comboList.size()])));

        CellConstraints cell = new CellConstraints();
        // The account column is held between 80 and 120 dlu and the destination column is at least
        // 100 dlu. Rows 2, 4 and 6 hold the check box, the labels and the combo boxes, with 10 dlu
        // margins around them.
        setLayout(new FormLayout("10dlu, fill:[80dlu, default, 120dlu], 10dlu, fill:[100dlu, default], 10dlu",
                "10dlu, default, 10dlu, default, 2dlu, default, 10dlu"));

        manageOrdersTogether = new JCheckBox("Manage Orders Together");
        // The check box spans columns 2 to 4, left-aligned and vertically centred.
        add(manageOrdersTogether, cell.xyw(2, 2, 3, "L,C"));
        add(new JLabel("Account"), cell.xy(2, 4));
        add(new JLabel("Destination"), cell.xy(4, 4));

        add(accountCB, cell.xy(2, 6));
        add(destCB, cell.xy(4, 6));
        setBorder(ViewDefaults.getTitleBorder("AUM Split Order"));
    }

    // ---------------------------------------------------------------------
    public static Vector<Object> getDestinations() {
        OEDestinations destinations = null;
        Enumeration<OEField> enumeration = null;
        ArrayList<OEFieldDestination> destList = null;
        List<Object> destinationList;
        Vector<Object> comboList;

        try {
            destinations = OEServerConnection.getDestinations();
            if (destinations != null) {
                enumeration = destinations.findDestinations();
            }
        } catch (NoClassDefFoundError ncdfe) {
            StringOut.printException(ncdfe);
        } catch (Exception e) {
            StringOut.printException(e);
        }
        destList = new ArrayList<>();
        if (enumeration != null) {
            while (enumeration.hasMoreElements()) {
                // Each element must be an OEFieldDestination; any other type throws a
                // ClassCastException that is not caught here.
                destList.add((OEFieldDestination) enumeration.nextElement());
            }
        }
        int securityType = 3;

        destinationList = new ArrayList<>();
        if (destinations != null) {
            for (OEFieldDestination dest : destList) {
                if (dest != null) {
                    if ((dest != null) && (securityType == 3)) {
                        destinationList.add(dest);
                    }
                }
            }
        }
        // The extra slot makes room for the none entry added after sorting.
        comboList = new Vector<>(destinationList.size() + 1);
        comboList.addAll(destinationList);
        Collections.sort(comboList, new OEFieldComparator());
        // Added after the sort, so it stays first whatever order the comparator gives.
        comboList.add(0, OrderEntryStrings.NONE_STRING);
        return comboList;
    }

    /**
     * Selected when the server has no destinations or none matches the saved name.
     */
    private static final OEFieldDestination NONE_DESTINATION = new OEFieldDestination(0, "None");

    private void setDestination(DestinationComboBox destinationCombo, String destinationString) {
        Object itemToSelect = NONE_DESTINATION;
        OEDestinations destinations = OEServerConnection.getDestinations();
        if (null != destinations) {
            OEFieldDestination destination = destinations.findDestination(destinationString);
            if (destination != null) {
                itemToSelect = destination;
            }
        }
        destinationCombo.setSelectedItem(itemToSelect);
    }

    public void setDefaults(OrderEntryDefaults defaults) {
        // Defaults when a key is absent: not managed, destination "None" and account -1.
        boolean managed = defaults.getBooleanProperty(null, "aum.split.manage.orders", false);
        manageOrdersTogether.setSelected(managed);

        String destination = defaults.getProperty(null, "aum.split.dest.name", "None");
        setDestination(destCB, destination);

        int accountNumber = defaults.getIntProperty(null, "aum.split.account.number", -1);

        // Only a positive number selects an account; 0 or the default -1 selects the none entry.
        if (accountNumber > 0) {
            accountCB.setSelectedAccount(accountNumber);
        } else {
            accountCB.setSelectedAccount(OrderEntryStrings.NONE_STRING, OrderEntryStrings.NONE_STRING);
        }
    }

    // ---------------------------------------------------------------------
    public void getDefaults(OrderEntryDefaults defaults) {
        defaults.setBooleanProperty(null, "aum.split.manage.orders", manageOrdersTogether.isSelected());

        // The destination is stored by its toString text, which setDestination later looks up by
        // name through findDestination.
        defaults.setProperty(null, "aum.split.dest.name", destCB.getSelectedItem().toString());

        // Stays -1 when nothing is selected or getAccountNumber throws, so the next setDefaults
        // selects none.
        int accountNumber = -1;
        OEMessageAccount selectedAccount = accountCB.getSelectedAccount();
        if (selectedAccount != null) {
            try {
                accountNumber = selectedAccount.getAccountNumber();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        defaults.setIntProperty(null, "aum.split.account.number", accountNumber);
    }
}
