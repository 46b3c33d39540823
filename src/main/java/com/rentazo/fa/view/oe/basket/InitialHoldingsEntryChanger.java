/*
 * Provides a titled form for editing the side, initial quantity, initial average price and account
 * of the selected rows in a basket table. Selection events call adjustEnabling, which disables all
 * four editors and then enables only those whose columns are selected, seeding each from the first
 * selected row. Pressing the update button writes every enabled editor's value into each selected
 * row's BasketEntry, then tells the table that the affected row range changed. Nothing happens
 * until setInitialTable supplies a table.
 */
package com.rentazo.fa.view.oe.basket;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.basket.AccountOEBAD;
import com.rentazo.fa.data.oe.basket.AcctShortOEBAD;
import com.rentazo.fa.data.oe.basket.BasketConstants;
import com.rentazo.fa.data.oe.basket.BasketEntry;
import com.rentazo.fa.data.oe.basket.CompanyNameOEBAD;
import com.rentazo.fa.data.oe.basket.DoubleOEBAD;
import com.rentazo.fa.data.oe.basket.IntegerOEBAD;
import com.rentazo.fa.data.oe.basket.OEBasketAttributeData;
import com.rentazo.fa.data.oe.basket.OEBasketAttributeDataID;
import com.rentazo.fa.data.oe.basket.SideOEBAD;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.view.FontList;
import com.rentazo.fa.view.NPanel;
import com.rentazo.fa.view.PriceIncrementEditor;
import com.rentazo.fa.view.SizeIncrementEditor;
import com.rentazo.fa.view.oe.helpers.AccountComboBox;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.fa.view.oe.renderers.AllAccountRenderer;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;

/**
 * Listens to both the basket table's selection and the update button, so one instance drives both
 * halves of the edit cycle.
 */
public class InitialHoldingsEntryChanger extends JPanel implements BasketTableSelectionChangedListener, ActionListener {

    protected final BasketExplorerView basketExplorerView;
    private static final ResourceHandler theStringBundle = ResourceManager.getResourceHandler(
            IdeaLinkBundle.class, IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    public static final String TITLE_STRING = theStringBundle.getString("IHEC_Title");
    public static final String SIDE_STRING = theStringBundle.getString("IHEC_Side");
    public static final String QUANTITY_STRING = theStringBundle.getString("IHEC_Quantity");
    public static final String ACCOUNT_STRING = theStringBundle.getString("IHEC_Account");
    public static final String UPDATE_STRING = theStringBundle.getString("IHEC_Update");
    public static final String PRICE_STRING = theStringBundle.getString("IHEC_Price");
    protected static final Font basketFont = FontList.getMasterList().getFont("Basket");
    /**
     * Index 0 is the long side and index 1 the short side; enableForColumn and
     * updateEntryFromEnabledItems match on these same strings.
     */
    protected final String[] sideOptions = {SideOEBAD.LONG_STRING, SideOEBAD.SHORT_STRING};
    protected final JComboBox sideCB = new JComboBox(sideOptions);
    protected final SizeIncrementEditor quantityTF = new SizeIncrementEditor(5);
    protected final AccountComboBox accountCB = new AccountComboBox(false);
    protected final PriceIncrementEditor priceTF = new PriceIncrementEditor(true, 5);
    protected final JButton updateButton = new JButton(UPDATE_STRING);
    /**
     * Stays null until setInitialTable is called; with it null, adjustEnabling leaves every editor
     * disabled and updateSelectedEntries returns at once.
     */
    protected BasketTable initialTable;

    /**
     * Order matters: listeners are set up before the form is built, adjustEnabling then disables
     * the editors because no table is set yet, and the account selection is cleared last, after
     * setupOEComponents has loaded the account list.
     */
    public InitialHoldingsEntryChanger(BasketExplorerView basketExplorerView) {
        this.basketExplorerView = basketExplorerView;
        accountCB.setEditable(true);
        setupSelectionListeners();
        addComponents();
        adjustEnabling();
        accountCB.setSelectedIndex(-1);
    }

    protected void addComponents() {
        JLabel sideLabel = new JLabel(SIDE_STRING);
        JLabel quantityLabel = new JLabel(QUANTITY_STRING);
        JLabel priceLabel = new JLabel(PRICE_STRING);
        JLabel accountLabel = new JLabel(ACCOUNT_STRING);
        setupOEComponents();
        // The prototype value sizes the account combo from a fixed string rather than from the
        // longest account in the list.
        accountCB.setPrototypeDisplayValue("mmmmmmmmmm");
        priceTF.setValue("0");
        // actionPerformed matches on the action command, which for a JButton defaults to its text,
        // so the button must keep UPDATE_STRING as its label.
        updateButton.addActionListener(this);
        CellConstraints cell = new CellConstraints();
        // Columns 2, 4, 6 and 8 hold the side, quantity, price and account editors, with labels in
        // row 2, editors in row 4 and the update button in row 6 under the account column.
        JPanel panel = new JPanel(new FormLayout(
                "5px, c:default, 2px, c:default, 2px, c:default, 2px, c:default, 5px",
                "3px, default, 1dlu, fill:default, 5px, default, 4px"));
        panel.add(sideLabel, cell.xy(2, 2));
        panel.add(sideCB, cell.xy(2, 4));
        panel.add(quantityLabel, cell.xy(4, 2));
        panel.add(quantityTF, cell.xy(4, 4));
        panel.add(priceLabel, cell.xy(6, 2));
        panel.add(priceTF, cell.xy(6, 4));
        panel.add(accountLabel, cell.xy(8, 2));
        panel.add(accountCB, cell.xy(8, 4));
        panel.add(updateButton, cell.xy(8, 6,
                "C,C"));
        panel.setBorder(ViewDefaults.getTitleBorder(TITLE_STRING));
        NPanel.addCentered(panel, this);
        addComponentNames();
    }

    /**
     * Fixed component names let each control be found by name, for example from UI tests.
     */
    private void addComponentNames() {
        sideCB.setName("initial.combo.side");
        quantityTF.setName("initial.field.qty");
        accountCB.setName("initial.combo.account");
        priceTF.setName("initial.field.price");
        updateButton.setName("initial.button.update");
    }

    /**
     * subclass should override to get proper data into components
     */
    public void setupOEComponents() {
        // Loads every account except read-only ones, so a read-only account can never be chosen
        // and written into an entry.
        accountCB.setData(OEServerConnection.getAccountCollection().getAccountListMinusReadOnly());
        accountCB.setRenderer(new AllAccountRenderer());
    }

    protected void setupSelectionListeners() {
    }

    /**
     * updateSelectedEntries works on this table and does nothing until it has been set.
     */
    protected void setInitialTable(BasketTable initialTable) {
        this.initialTable = initialTable;
    }

    public void selectionChanged(ListSelectionEvent e) {
        adjustEnabling();
    }

    /**
     * Enabling follows the selected columns, not the rows: selecting the quantity and price
     * columns enables only those two editors, even if many rows are selected. The update button is
     * left out of setAllEnabled and stays enabled throughout.
     */
    protected void adjustEnabling() {
        setAllEnabled(false);
        if (initialTable != null) {
            int[] selectedColumns = initialTable.getSelectedColumns();
            int[] selectedRows = initialTable.getSelectedRows();
            for (int i = 0; i < selectedColumns.length; i++) {
                Object currentValue = null;
                OEBasketAttributeDataID selectedColumnID = initialTable
                        .getColumnIDFromAbsoluteIndex(selectedColumns[i]);
                // With columns selected but no rows, the editor is still enabled but receives null
                // and keeps its previous contents.
                if (selectedRows.length > 0) {
                    // get value of top row to set value
                    int modelIndex = initialTable.getModelIndex(selectedColumns[i]);
                    Object attributeData = initialTable.getValueAt(selectedRows[0], modelIndex);
                    if (attributeData instanceof OEBasketAttributeData) {
                        currentValue = ((OEBasketAttributeData) attributeData).getValue();
                    }
                }
                enableForColumn(selectedColumnID, currentValue);
            }
        }
    }

    protected void setAllEnabled(boolean value) {
        sideCB.setEnabled(value);
        quantityTF.setEnabled(value);
        accountCB.setEnabled(value);
        priceTF.setEnabled(value);
    }

    /**
     * Each branch enables one editor and, if the seed value has the expected type, shows it; an
     * unknown column ID enables nothing.
     */
    protected void enableForColumn(OEBasketAttributeDataID columnID, Object currentValue) {
        if (BasketConstants.INITIAL_QUANTITY.equals(columnID)) {
            quantityTF.setEnabled(true);
            if (currentValue instanceof Integer) {
                // the initial quantity is edited as an absolute value
                Integer absValue = Math.abs(((Integer) currentValue).intValue());
                quantityTF.setValue(absValue);
            }
        } else if (BasketConstants.ACCOUNT.equals(columnID) ||
                BasketConstants.ACCT_SHORT.equals(columnID)) {
            // Both the account and short account columns map to the same combo, and an update
            // writes all three account-related attributes together.
            accountCB.setEnabled(true);
            if (currentValue instanceof OEMessageAccount) {
                try {
                    int accountNumber = ((OEMessageAccount) currentValue).getAccountNumber();
                    accountCB.setSelectedAccount(accountNumber);
                } catch (Exception e) {
                    // all exceptions are ignored
                }
            }
        } else if (BasketConstants.SIDE.equals(columnID)) {
            sideCB.setEnabled(true);
            if (currentValue instanceof Integer) {
                int value = ((Integer) currentValue).intValue();
                // Only a stored value of 1 is shown as long; any other integer, such as 2 or 0, is
                // shown as short.
                String selectedItem = SideOEBAD.SHORT_STRING;
                if (value == 1) {
                    selectedItem = SideOEBAD.LONG_STRING;
                }
                sideCB.setSelectedItem(selectedItem);
            }
        } else if (BasketConstants.INITIAL_AVE_PRICE.equals(columnID)) {
            priceTF.setEnabled(true);
            // A null seed leaves the price field unchanged, so it still shows "0" or the last
            // value seeded.
            if (currentValue != null) {
                priceTF.setValue(currentValue);
            }
        }
    }

    /**
     * Every selected row is overwritten with the same editor values, so a multi-row selection
     * becomes uniform in the edited attributes.
     */
    protected void updateSelectedEntries() {
        if (initialTable == null) {
            return;
        }
        // Editing is stopped before the entries are read and written, so a cell edit that is still
        // in progress ends first.
        initialTable.stopEditing();
        int[] selectedRows = initialTable.getSelectedRows();
        for (int i = 0; i < selectedRows.length; i++) {
            BasketEntry entry = initialTable.getEntryAt(selectedRows[i]);
            // Rows with no entry are skipped.
            if (entry != null) {
                updateEntryFromEnabledItems(entry);
            }
        }
        // The repaint range runs from the first to the last selected index; for rows 2, 5 and 9 it
        // covers rows 2 to 9, including the unselected rows between them.
        if (selectedRows.length > 0) {
            initialTable.fireTableRowsUpdated(selectedRows[0],
                    selectedRows[selectedRows.length - 1]);
        }
    }

    /**
     * Only editors left enabled by adjustEnabling are written, so attributes of unselected columns
     * are left alone. Missing attributes are created by findOrCreateAttribute; a null result skips
     * that attribute.
     */
    protected void updateEntryFromEnabledItems(BasketEntry entry) {
        if (sideCB.isEnabled()) {
            String sideString = (String) sideCB.getSelectedItem();
            SideOEBAD sideAD = (SideOEBAD) entry.findOrCreateAttribute(BasketConstants.SIDE);
            if (sideAD != null) {
                // Long is stored as 1 and short as 2; a selection that matches neither leaves the
                // side unchanged.
                if (SideOEBAD.LONG_STRING.equals(sideString)) {
                    sideAD.setIntValue(1);
                } else if (SideOEBAD.SHORT_STRING.equals(sideString)) {
                    sideAD.setIntValue(2);
                }
            }
        }
        if (quantityTF.isEnabled()) {
            IntegerOEBAD quantityAD = (IntegerOEBAD) entry
                    .findOrCreateAttribute(BasketConstants.INITIAL_QUANTITY);
            if (quantityAD != null) {
                quantityAD.setIntValue(quantityTF.getInteger());
            }
        }
        if (priceTF.isEnabled()) {
            DoubleOEBAD priceAD = (DoubleOEBAD) entry
                    .findOrCreateAttribute(BasketConstants.INITIAL_AVE_PRICE);
            if (priceAD != null) {
                priceAD.setDoubleValue(priceTF.getDouble());
            }
        }
        if (accountCB.isEnabled()) {
            AccountOEBAD accountAD = (AccountOEBAD) entry
                    .findOrCreateAttribute(BasketConstants.ACCOUNT);
            if (accountAD != null) {
                // The same selected item is written to the account, short account and company name
                // attributes, which keeps the three consistent.
                accountAD.setValue(accountCB.getSelectedItem());
            }
            AcctShortOEBAD acctShortAD = (AcctShortOEBAD) entry
                    .findOrCreateAttribute(BasketConstants.ACCT_SHORT);
            if (acctShortAD != null) {
                acctShortAD.setValue(accountCB.getSelectedItem());
            }
            CompanyNameOEBAD companyNameAD = (CompanyNameOEBAD) entry
                    .findOrCreateAttribute(BasketConstants.COMPANY_NAME);
            if (companyNameAD != null) {
                companyNameAD.setValue(accountCB.getSelectedItem());
            }
        }
    }

    public void actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();
        if (UPDATE_STRING.equals(command)) {
            updateSelectedEntries();
        }
    }

    /**
     * Standalone preview with no explorer view and no table, so all editors stay disabled. If the
     * Windows look and feel cannot be loaded, the default one is used.
     */
    public static void main(String argv[]) {
        try {
            UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
        } catch (Exception e) {
        }
        JFrame frame = new JFrame();
        frame.setBounds(100, 100, 500, 400);
        InitialHoldingsEntryChanger panel = new InitialHoldingsEntryChanger(null);
        frame.getContentPane().setLayout(new BorderLayout());
        frame.getContentPane().add(panel, BorderLayout.NORTH);
        frame.setVisible(true);
    }

    public void cleanup() {
    }
}
