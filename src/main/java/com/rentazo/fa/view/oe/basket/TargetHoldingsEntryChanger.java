/*
 * Provides a bulk editor above a basket table: selecting cells enables only the editors whose
 * columns are selected, seeded from the first selected row. Pressing the update button then writes
 * each enabled editor's value into every selected row's entry. Selection changes flow through
 * selectionChanged, adjustEnabling and enableForColumn. The button flows through actionPerformed,
 * updateSelectedEntries and updateEntryFromEnabledItems. The editors' enabled state is the state
 * shared by the two paths, so an update writes whatever the last selection change enabled. Nothing
 * is enabled until setTargetTable has been called and a selection change arrives.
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
import com.rentazo.fa.data.oe.basket.BooleanOEBAD;
import com.rentazo.fa.data.oe.basket.CompanyNameOEBAD;
import com.rentazo.fa.data.oe.basket.DoubleOEBAD;
import com.rentazo.fa.data.oe.basket.IntegerOEBAD;
import com.rentazo.fa.data.oe.basket.OEBasketAttributeData;
import com.rentazo.fa.data.oe.basket.OEBasketAttributeDataID;
import com.rentazo.fa.data.oe.basket.PriceOffsetTypeOEBAD;
import com.rentazo.fa.data.oe.basket.PriceTypeOEBAD;
import com.rentazo.fa.data.oe.basket.SideOEBAD;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.view.NPanel;
import com.rentazo.fa.view.SizeIncrementEditor;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.oe.helpers.AccountComboBox;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.fa.view.oe.renderers.AllAccountRenderer;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;

public class TargetHoldingsEntryChanger extends JPanel implements BasketTableSelectionChangedListener, ActionListener {
    // String key strings
    private final static ResourceHandler theStringBundle = ResourceManager.getResourceHandler(IdeaLinkBundle.class, IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    public final static String TITLE_STRING =      theStringBundle.getString("THEC_Title");
    public final static String SIDE_STRING =       theStringBundle.getString("THEC_Side");
    public final static String QUANTITY_STRING =   theStringBundle.getString("THEC_Quantity");
    public final static String ACCOUNT_STRING =    theStringBundle.getString("THEC_Account");
    public final static String UPDATE_STRING =     theStringBundle.getString("THEC_Update");
    public final static String PRICE_STRING =      theStringBundle.getString("THEC_Price");
    public final static String PRICE_OFFSET_STRING = theStringBundle.getString("THEC_PriceOffset");
    public final static String PRICE_OFFSET_TYPE_STRING = theStringBundle.getString("THEC_PriceOffsetType");
    public final static String INSIDE_STRING =     theStringBundle.getString("THEC_Inside");
    public final static String PLUS_STRING =       theStringBundle.getString("THEC_Plus");
    protected final static String EMPTY_STRING =   " ";

    /**
     * The combos hold these strings, so enableForColumn selects by, and
     * updateEntryFromEnabledItems compares against, the same constants; the side list offers long
     * first, then short.
     */
    protected String[] sideOptions =        new String[]{SideOEBAD.LONG_STRING, SideOEBAD.SHORT_STRING};
    protected String[] priceOptions =       PriceTypeOEBAD.getStringOptions();
    protected String[] offsetTypeOptions =  PriceOffsetTypeOEBAD.getStringOptions();

    protected JComboBox sideCB =            new JComboBox(sideOptions);
    protected SizeIncrementEditor quantityTF = new SizeIncrementEditor(5);
    protected JComboBox priceCB =           new JComboBox(priceOptions);
    protected OffsetNumberField priceOffsetTF = new OffsetNumberField(5);
    protected JComboBox offsetTypeCB =      new JComboBox(offsetTypeOptions);
    protected JCheckBox insideCB =          new JCheckBox(INSIDE_STRING);
    protected AccountComboBox accountCB =   new AccountComboBox(false);
    protected JButton updateButton =        new JButton(UPDATE_STRING);

    /**
     * Within this class it is only assigned; main passes null.
     */
    protected BasketExplorerView basketExplorerView;
    /**
     * The table whose selection drives the editors; it is null until setTargetTable, and every
     * method that uses it checks for null first.
     */
    protected BasketTable targetTable;

    /**
     * Constructor for the TargetHoldingsEntryChanger object
     */
    public TargetHoldingsEntryChanger(BasketExplorerView basketExplorerView) {
        this.basketExplorerView = basketExplorerView;
        accountCB.setEditable(true);
        setupSelectionListeners();
        addComponents();
        // targetTable is still null here, so this call only disables every editor.
        adjustEnabling();
        // Cleared after the accounts are loaded so that no account is preselected until a selected
        // row supplies one.
        accountCB.setSelectedIndex(-1);
    }


    protected void addComponents() {
        JLabel sideLabel =          new JLabel(SIDE_STRING);
        JLabel quantityLabel =      new JLabel(QUANTITY_STRING);
        JLabel accountLabel =       new JLabel(ACCOUNT_STRING);
        JLabel priceLabel =         new JLabel(PRICE_STRING);
        JLabel plusLabel =          new JLabel(PLUS_STRING);
        JLabel priceOffsetLabel =   new JLabel(PRICE_OFFSET_STRING);
        JLabel offsetTypeLabel =    new JLabel(PRICE_OFFSET_TYPE_STRING);

        setupOEComponents();

        // Fixes the combo's preferred width to this sample text instead of measuring every account
        // name.
        accountCB.setPrototypeDisplayValue("mmmmmmmmmm");
        updateButton.addActionListener(this);
        NSwingUtils.setMargin(insideCB, new Insets(1,1,1,1));
        insideCB.setIconTextGap(3);

        CellConstraints cell = new CellConstraints();
        // There are seventeen columns, with components in the even columns 2 to 16 and fixed gaps
        // between them. The rows hold the labels (2), the editors (4, filled vertically) and the
        // button (6).
        JPanel panel = new JPanel(new FormLayout("5px, c:default, 2px, c:default, 2px, c:default, 2px, c:default, 2px, c:default, " +
                                                 "2px, c:default, 2px, c:default, 2px, c:default, 5px",  // col specs
                                                 "3px, default, 1dlu, fill:default, 5px, default, 4px")); // row specs
        panel.add(sideLabel,        cell.xy(2, 2));
        panel.add(sideCB,           cell.xy(2, 4));
        panel.add(quantityLabel,    cell.xy(4, 2));
        panel.add(quantityTF,       cell.xy(4, 4));
        panel.add(priceLabel,       cell.xy(6, 2));
        panel.add(priceCB,          cell.xy(6, 4));
        // The plus sign sits on the editor row between the price type and offset fields, with no
        // label above it.
        panel.add(plusLabel,        cell.xy(8, 4));
        panel.add(priceOffsetLabel, cell.xy(10, 2));
        panel.add(priceOffsetTF,    cell.xy(10, 4));
        panel.add(offsetTypeLabel,  cell.xy(12, 2));
        panel.add(offsetTypeCB,     cell.xy(12, 4));
        panel.add(accountLabel,     cell.xy(14, 2));
        panel.add(accountCB,        cell.xy(14, 4));
        panel.add(insideCB,         cell.xy(16, 4));
        // Spans columns 14 to 16, which centres the button under the account combo and the
        // inside-market check box.
        panel.add(updateButton,     cell.xyw(14, 6, 3, CellConstraints.CENTER, CellConstraints.CENTER));

        panel.setBorder(ViewDefaults.getTitleBorder(TITLE_STRING));
        NPanel.addCentered(panel, this);
        addComponentNames();
    }

    private void addComponentNames() {
        sideCB.setName("target.combo.side");
        quantityTF.setName("target.field.size");
        priceCB.setName("target.combo.price");
        priceOffsetTF.setName("target.field.price.offset");
        offsetTypeCB.setName("target.combo.offset.type");
        insideCB.setName("target.check.box.inside");
        accountCB.setName("target.combo.account");
        updateButton.setName("target.button.update");
    }

    public void setupOEComponents() {
        // Fills the account combo from the server connection's account collection and attaches the
        // renderer that draws each account.
        accountCB.setData(OEServerConnection.getAccountCollection().getAccountListMinusReadOnly());
        accountCB.setRenderer(new AllAccountRenderer());
    }

    protected void setupSelectionListeners() {}


    public BasketTable getTargetTable() {
        return targetTable;
    }


    /**
     * Does not recompute enabling; the editors stay as they are until the next selectionChanged.
     */
    public void setTargetTable(BasketTable targetTable) {
        this.targetTable = targetTable;
    }


    public void selectionChanged(ListSelectionEvent e) {
        adjustEnabling();
    }


    protected void setAllEnabled(boolean enabled) {
        sideCB.setEnabled(enabled);
        quantityTF.setEnabled(enabled);
        accountCB.setEnabled(enabled);
        priceCB.setEnabled(enabled);
        priceOffsetTF.setEnabled(enabled);
        offsetTypeCB.setEnabled(enabled);
        insideCB.setEnabled(enabled);
    }


    /**
     * Enables the one editor matching columnID and, when currentValue has the expected type, shows
     * that value. A null or mistyped value leaves the editor's previous content, and an ID
     * matching no branch enables nothing.
     */
    protected void enableForColumn(OEBasketAttributeDataID columnID, Object currentValue) {
        if (BasketConstants.TARGET_QUANTITY.equals(columnID)) {
            quantityTF.setEnabled(true);
            if (currentValue instanceof Integer) {
                // Quantity is shown unsigned: a stored -300 appears as 300.
                Integer absValue = Math.abs(((Integer)currentValue).intValue());
                quantityTF.setValue(absValue);
            }
        } else if (BasketConstants.ACCOUNT.equals(columnID) || BasketConstants.ACCT_SHORT.equals(columnID)) {
            accountCB.setEnabled(true);
            if (currentValue instanceof OEMessageAccount) {
                try {
                    int accountNumber = ((OEMessageAccount)currentValue).getAccountNumber();
                    accountCB.setSelectedAccount(accountNumber);
                } catch (Exception ex) {}
            }
        } else if (BasketConstants.SIDE.equals(columnID)) {
            sideCB.setEnabled(true);
            if (currentValue instanceof Integer) {
                int value = ((Integer)currentValue).intValue();
                String selectedItem = SideOEBAD.SHORT_STRING;
                // Only 1 maps to long; every other code, including 0, shows short.
                if (value == 1) {
                    selectedItem = SideOEBAD.LONG_STRING;
                }
                sideCB.setSelectedItem(selectedItem);
            }
        } else if (BasketConstants.TARGET_PRICE_TYPE.equals(columnID)) {
            priceCB.setEnabled(true);
            if (currentValue instanceof Integer) {
                int value = ((Integer)currentValue).intValue();
                // Codes 1, 2, 3, 4 and 6 pick a price type; any other code, such as 5, falls back
                // to last.
                String selectedItem = PriceTypeOEBAD.LAST_STRING;
                switch (value) {
                    case 1:
                        selectedItem = PriceTypeOEBAD.LAST_STRING;
                        break;
                    case 2:
                        selectedItem = PriceTypeOEBAD.BID_STRING;
                        break;
                    case 3:
                        selectedItem = PriceTypeOEBAD.ASK_STRING;
                        break;
                    case 4:
                        selectedItem = PriceTypeOEBAD.MID_STRING;
                        break;
                    case 6:
                        selectedItem = PriceTypeOEBAD.STATIC_STRING;
                        break;
                    default: break;
                }
                priceCB.setSelectedItem(selectedItem);
            }
        } else if (BasketConstants.TARGET_PRICE_OFFSET.equals(columnID)) {
            priceOffsetTF.setEnabled(true);
            if (currentValue != null) {
                // Passed through untyped, so any non-null value goes to the offset field.
                priceOffsetTF.setValue(currentValue);
            }
        } else if (BasketConstants.TARGET_PRICE_OFFSET_TYPE.equals(columnID)) {
            offsetTypeCB.setEnabled(true);
            if (currentValue instanceof Integer) {
               int type = ((Integer)currentValue).intValue();
               // 2 selects basis; any other integer shows cents.
               if (type == 2) {
                   offsetTypeCB.setSelectedItem(PriceOffsetTypeOEBAD.BASIS_STRING);
               } else {
                   offsetTypeCB.setSelectedItem(PriceOffsetTypeOEBAD.CENTS_STRING);
               }
           }
        } else if (BasketConstants.INSIDE_MARKET.equals(columnID)) {
            insideCB.setEnabled(true);
            if (currentValue instanceof Boolean) {
                boolean inside = ((Boolean)currentValue).booleanValue();
                insideCB.setSelected(inside);
            }
        }
    }


    protected void adjustEnabling() {
        // Everything is disabled first so that editors for columns no longer selected are turned
        // off.
        setAllEnabled(false);
        if (targetTable != null) {
            int[] selectedColumns = targetTable.getSelectedColumns();
            int[] selectedRows = targetTable.getSelectedRows();
            // enable the editors for the selected columns, using the first selected row's values
            for (int i = 0; i < selectedColumns.length; i++) {
                // Stays null when no row is selected or the cell is not attribute data; the editor
                // is then enabled but keeps its old content.
                Object currentValue = null;
                OEBasketAttributeDataID selectedColumnID = targetTable.getColumnIDFromAbsoluteIndex(selectedColumns[i]);
                if (selectedRows.length > 0) {
                    // Only the first selected row seeds the editors: with rows 3 and 7 selected,
                    // row 3's values are shown even if row 7 differs.
                    Object attributeData = targetTable.getValueAt(selectedRows[0], selectedColumns[i]);
                    if (attributeData instanceof OEBasketAttributeData) {
                        currentValue = ((OEBasketAttributeData)attributeData).getValue();
                    }
                }
                enableForColumn(selectedColumnID, currentValue);
            }
        }
    }


    public void actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();
        // A JButton's action command defaults to its text, so this matches because updateButton
        // was created with UPDATE_STRING.
        if (UPDATE_STRING.equals(command)) {
            updateSelectedEntries();
        }
    }


    protected void updateSelectedEntries() {
        if (targetTable == null) {
            return;
        }
        // Ends any cell edit in progress before the entries are rewritten from the editors.
        targetTable.stopEditing();
        int[] selectedRows = targetTable.getSelectedRows();
        for (int i = 0; i < selectedRows.length; i++) {
            BasketEntry entry = targetTable.getEntryAt(selectedRows[i]);

            // Every selected row receives the same editor values.
            updateEntryFromEnabledItems(entry);
        }

        if (selectedRows.length > 0) {
           // Reports the span from the first to the last selected index: rows 2, 5 and 9 refresh
           // rows 2 through 9, including the unselected rows between them.
           targetTable.fireTableRowsUpdated(selectedRows[0], selectedRows[selectedRows.length-1]);
        }
    }


    /**
     * The enabled flag stands for "this column was selected", so only attributes for selected
     * columns are written. Each attribute is found or created, and it is skipped when the lookup
     * yields null.
     */
    protected void updateEntryFromEnabledItems(BasketEntry entry) {
        if (sideCB.isEnabled()) {
            String sideString = (String)sideCB.getSelectedItem();
            SideOEBAD sideAD = (SideOEBAD)entry.findOrCreateAttribute(BasketConstants.SIDE);
            if (sideAD != null) {
                // Long writes 1 and short writes 2, matching the codes that enableForColumn reads.
                if (SideOEBAD.LONG_STRING.equals(sideString)) {
                    sideAD.setIntValue(1);
                } else if (SideOEBAD.SHORT_STRING.equals(sideString)) {
                    sideAD.setIntValue(2);
                }
            }
        }
        if (quantityTF.isEnabled()) {
            IntegerOEBAD quantityAD = (IntegerOEBAD)entry.findOrCreateAttribute(BasketConstants.TARGET_QUANTITY);
            if (quantityAD != null) {
                // Writes whatever the editor holds; enableForColumn seeded it with an absolute
                // value.
                quantityAD.setIntValue(quantityTF.getInteger());
            }
        }
        if (accountCB.isEnabled()) {
            // The selected account item is written to the account, short account and company name
            // attributes together, even when only one account column was selected.
            AccountOEBAD accountAD = (AccountOEBAD)entry.findOrCreateAttribute(BasketConstants.ACCOUNT);
            if (accountAD != null) {
                accountAD.setValue(accountCB.getSelectedItem());
            }
            AcctShortOEBAD acctShortAD = (AcctShortOEBAD)entry.findOrCreateAttribute(BasketConstants.ACCT_SHORT);
            if (acctShortAD != null) {
                acctShortAD.setValue(accountCB.getSelectedItem());
            }
            CompanyNameOEBAD companyNameAD = (CompanyNameOEBAD)entry.findOrCreateAttribute(BasketConstants.COMPANY_NAME);
            if (companyNameAD != null) {
                companyNameAD.setValue(accountCB.getSelectedItem());
            }
        }
        if (priceCB.isEnabled()) {
            PriceTypeOEBAD priceTypeAD = (PriceTypeOEBAD)entry.findOrCreateAttribute(BasketConstants.TARGET_PRICE_TYPE);
            if (priceTypeAD != null) {
                priceTypeAD.setValue(priceCB.getSelectedItem());
            }
        }
        if (priceOffsetTF.isEnabled()) {
            DoubleOEBAD priceOffsetAD = (DoubleOEBAD)entry.findOrCreateAttribute(BasketConstants.TARGET_PRICE_OFFSET);
            if (priceOffsetAD != null) {
                priceOffsetAD.setDoubleValue(priceOffsetTF.getDouble());
            }
        }
        if (offsetTypeCB.isEnabled()) {
            PriceOffsetTypeOEBAD priceOffsetTypeAD = (PriceOffsetTypeOEBAD)entry.findOrCreateAttribute(BasketConstants.TARGET_PRICE_OFFSET_TYPE);
            if (priceOffsetTypeAD != null) {
                priceOffsetTypeAD.setValue(offsetTypeCB.getSelectedItem());
            }
        }
        if (insideCB.isEnabled()) {
            // Written from the check box state whether or not the user changed it.
            BooleanOEBAD insideMarketAD = (BooleanOEBAD)entry.findOrCreateAttribute(BasketConstants.INSIDE_MARKET);
            if (insideMarketAD != null) {
                insideMarketAD.setBooleanValue(insideCB.isSelected());
            }
        }
    }


    public static void main(String[] args) {
        try {
            // If this look and feel cannot be loaded, the default one stays in use.
            UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
        }
        catch (Exception e) {
        }
        JFrame frame = new JFrame();
        frame.setBounds(100, 100, 500, 400);
        // Runs standalone with no view and no table, so every editor remains disabled.
        TargetHoldingsEntryChanger panel = new TargetHoldingsEntryChanger(null);
        frame.getContentPane().setLayout(new BorderLayout());
        frame.getContentPane().add(panel, BorderLayout.NORTH);
        frame.setVisible(true);
    }


    public void cleanup() {
    }
}
