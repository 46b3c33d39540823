/*
 * Builds the Swing controls for editing one FX custom order-defaults entry and converts them into
 * a CustomDefaultsSettings. The constructor creates and configures every control. The dialog then
 * asks for two panels: getInstrumentDetailsPanelFx holds the symbol field and lookup button, and
 * getOrderDefaultsPanelFx lays out one row per default. Each row has an optional checkbox, a
 * label, the field and a clear button. getNewValues reads the controls into a new settings object,
 * and checkForDuplicates compares the typed symbol with existing entries. The action value is read
 * throughout: edit mode locks the symbol, adds a checkbox column and keeps the save button
 * disabled.
 */
package com.rentazo.fa.view.oe.preferences;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OERefIDsData;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OESubAccountsData;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.SubAccount;
import com.rentazo.fa.view.SymbolTextField;
import com.rentazo.fa.view.common.ui.NColoredButton;
import com.rentazo.fa.view.common.ui.NJComboBox;
import com.rentazo.fa.view.oe.helpers.AccountComboBox;
import com.rentazo.fa.view.oe.renderers.AccountRenderer;
import com.rentazo.util.CustomDefaultsUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class FXOrderDefaultsPanel extends JPanel implements CustomDefaultsEditor {

    private static final long serialVersionUID = -4819612784688847138L;
    public static final String FX_SYMBOL_TITLE = "Currency Pair";
    /**
     * Warning text that checkForDuplicates returns when the typed symbol matches an existing
     * entry.
     */
    private static final String CUSTOM_DEFAULT_FX_CONFIGURED = "This Symbol has already been configured.";
    /**
     * Value of action that selects edit mode; any other value is treated as creating a new entry.
     */
    private static final int EDIT_ACTION = 1;

    /**
     * Dialog that supplies the order-type list and is registered as the listener for symbol
     * changes.
     */
    private final CustomOrderDefaultsDialog parent;
    private NColoredButton symbolLookupButton;
    private SymbolTextField symbolTF;
    private final JFormattedTextField sizeFTF = new JFormattedTextField();
    private final NJComboBox<String> orderTypeCombo = new NJComboBox<>();
    private final NJComboBox<String> expireCombo = new NJComboBox<>();
    private final AccountComboBox acctCombo = new AccountComboBox(true);
    private final NJComboBox<SubAccount> subAcctCombo = new NJComboBox<>();
    private final NJComboBox<String> refIdCombo = new NJComboBox<>(OERefIDsData.getSettingsDataRefIDs());
    private final JCheckBox sizeCkB = new JCheckBox();
    private final JCheckBox orderTypeCkB = new JCheckBox();
    private final JCheckBox expireCkB = new JCheckBox();
    private final JCheckBox acctCkB = new JCheckBox();
    private final JCheckBox subAcctCkB = new JCheckBox();
    private final JCheckBox refIdCkB = new JCheckBox();

    private final JLabel orderTypeLabel = CustomOrderDefaultsDialog
            .createJLabel(OrderEntryStrings.ORDER_STRING);
    private final JLabel expireLabel = CustomOrderDefaultsDialog
            .createJLabel(OrderEntryStrings.TIF_STRING);
    private final JLabel refIdLabel = CustomOrderDefaultsDialog
            .createJLabel("Ref. ID");

    /**
     * Filled by getClearDefaultButton, one button per row added by getOrderDefaultsPanelFx, so it
     * stays empty until that panel is built.
     */
    private final Vector<JButton> clearDefaultButtonVector = new Vector<>();

    /**
     * Save button owned by the dialog; this panel only disables it, on key presses and through
     * enableControls.
     */
    private final JButton saveBtn;
    private final int action;
    private final CustomDefaultsSettings[] selectedCustomDefaultsSettings;

    public FXOrderDefaultsPanel(final CustomOrderDefaultsDialog parent, final JButton saveBtn,
            final int action,
            final CustomDefaultsSettings[] selectedCustomDefaultsSettings) {
        super();
        this.parent = parent;
        this.saveBtn = saveBtn;
        this.action = action;
        this.selectedCustomDefaultsSettings = selectedCustomDefaultsSettings;
        // initControls must run first: it creates symbolLookupButton and symbolTF, which
        // setComponentAttributes and setControlNames dereference and would otherwise hit as null.
        initControls();
        setComponentAttributes();
        setControlNames();
    }

    private void setControlNames() {
        sizeFTF.setName("fxod.size");
        orderTypeCombo.setName("fxod.order.type");
        expireCombo.setName("fxod.tif");
        acctCombo.setName("fxod.acct");
        subAcctCombo.setName("fxod.subacct");
        refIdCombo.setName("fxod.refid");

        sizeCkB.setName("fxod.size.cb");
        orderTypeCkB.setName("fxod.order.type.cb");
        expireCkB.setName("fxod.tif.cb");
        acctCkB.setName("fxod.acct.cb");
        subAcctCkB.setName("fxod.subacct.cb");
        refIdCkB.setName("fxod.refid.cb");

        symbolLookupButton.setName("fxod.symbol.lookup.btn");
        symbolTF.setName("fxod.symbol.tf");
    }

    private void setComponentAttributes() {
        CustomOrderDefaultsDialog.setComponentAttributes(sizeFTF);
        CustomOrderDefaultsDialog.setComponentAttributes(orderTypeCombo);
        CustomOrderDefaultsDialog.setComponentAttributes(expireCombo);
        CustomOrderDefaultsDialog.setComponentAttributes(acctCombo);
        CustomOrderDefaultsDialog.setComponentAttributes(subAcctCombo);
        CustomOrderDefaultsDialog.setComponentAttributes(refIdCombo);
        CustomOrderDefaultsDialog.setComponentAttributes(symbolLookupButton);
        CustomOrderDefaultsDialog.setComponentAttributes(symbolTF);
    }

    private void initControls() {
        symbolLookupButton = CustomOrderDefaultsDialog.createIconButton("SymbolLookup");
        symbolLookupButton.setFocusable(false);
        symbolLookupButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(final ActionEvent e) {
                CustomOrderDefaultsDialog.launchSymbolLookupDialog(symbolTF,
                        FXOrderDefaultsPanel.this, 6);
            }
        });

        // Clamps each dimension of the minimum size to the preferred size. For example, a minimum
        // width of 120 with a preferred width of 80 returns 80, so the field can shrink back to
        // its preferred width.
        symbolTF = new SymbolTextField(6) {
            @Override
            public Dimension getMinimumSize() {
                // Fixes a java quirk:
                // 1. entering oversized text in a comp that shrinks
                // 2. then shrinking window: comp won't shrink b/c of min
                // size
                Dimension pref = super.getPreferredSize();
                Dimension min = super.getMinimumSize();
                if (min.height > pref.height) {
                    min.height = pref.height;
                }
                if (min.width > pref.width) {
                    min.width = pref.width;
                }
                return min;
            }
        };
        symbolTF.setSelectAllOnFocusGained(true);
        // Every key press in the symbol field disables saving, including keys that do not change
        // the text.
        symbolTF.getTextField().addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(final KeyEvent e) {
                saveBtn.setEnabled(false);
            }
        });

        acctCombo.setRenderer(new AccountRenderer());
        acctCombo.setData(OEServerConnection.getAccountCollection().getAccountList());
        acctCombo.setEditable(true);
        // The "[exchange]" placeholder goes first and is selected, and the combo is editable, so
        // the user can keep the exchange value, pick an account or type a name.
        acctCombo.insertItemAt("[exchange]", 0);
        acctCombo.setSelectedIndex(0);

        sizeFTF.setColumns(8);
        sizeFTF.setText("[exchange]");

        final List<String> orderTypeItems = parent.getDefaultOrderTypeList();
        // The prototype string sets the combo's width whatever order types the list holds.
        orderTypeCombo.setPrototypeDisplayValue("mmmmmmmmmmmm");
        orderTypeCombo.setModel(new DefaultComboBoxModel<>(orderTypeItems
                .toArray(new String[orderTypeItems.size()])));

        expireCombo.addItem("[exchange]");
        // The placeholder is inserted before the ref-ID entries, so the count check always passes
        // and index 0 selects it.
        refIdCombo.insertItemAt("[exchange]", 0);
        refIdCombo.setEditable(true);
        if (refIdCombo.getItemCount() > 0) {
            refIdCombo.setSelectedIndex(0);
        }

        // populateExpires replaces the single "[exchange]" item added above; because it re-adds
        // "[exchange]", the current selection survives the rebuild.
        populateSubAcctCombo();
        populateExpires();

        if (action == EDIT_ACTION) {
            symbolTF.setEnabled(false);
        }
    }

    private void populateSubAcctCombo() {
        // When the feature is off, the combo stays empty, so getNewValues finds no selection and
        // stores "[exchange]".
        if (OESubAccountsData.isFeatureEnabled()) {
            subAcctCombo.removeAllItems();

            // A synthetic first entry whose system key is "[exchange]", so selecting it saves the
            // same text as having no sub-account.
            final SubAccount exchangeSubAccount = new SubAccount("[exchange]", "[exchange]", null,
                    null, null, null);
            exchangeSubAccount.setSystemKey("[exchange]");

            subAcctCombo.addItem(exchangeSubAccount);
            final List<SubAccount> list = OESubAccountsData.getSubAccountList();
            // A null or empty list leaves the placeholder as the only item.
            if ((list != null) && (list.size() > 0)) {
                for (final SubAccount item : list) {
                    subAcctCombo.addItem(item);
                }
            }

            subAcctCombo.setSelectedIndex(0);
        }
    }

    public JPanel getInstrumentDetailsPanelFx() {
        final JPanel contractPanel = new JPanel(new BorderLayout());

        contractPanel.add(
                CustomOrderDefaultsDialog.createJLabel(FXOrderDefaultsPanel.FX_SYMBOL_TITLE),
                BorderLayout.WEST);
        contractPanel.add(symbolLookupButton, BorderLayout.EAST);

        // One content column after a 5dlu gutter; rows 2 and 4 hold the title strip and the symbol
        // field, separated by a 1dlu gap.
        final FormLayout formLayout = new FormLayout("5dlu, default",
                "5dlu, default, 1dlu, default, 2dlu");
        final CellConstraints cc = new CellConstraints();
        final PanelBuilder panelBuilder = new PanelBuilder(formLayout);
        panelBuilder.getPanel().setBorder(
                ViewDefaults.getTitleBorder(OrderEntryStrings.CUSTOM_DEFAULT_INSTRUMENT_DETAILS));

        panelBuilder.add(contractPanel, cc.xy(2, 2));
        panelBuilder.add(symbolTF, cc.xy(2, 4));

        symbolTF.addSymbolTextFieldChangedListener(parent);

        return panelBuilder.getPanel();
    }

    /**
     * Columns step by two to skip the spacer columns. In edit mode the checkbox, label, field and
     * clear button land in columns 2, 4, 6 and 8; otherwise the label, field and button use 2, 4
     * and 6. These positions must match the column spec built in getOrderDefaultsPanelFx.
     */
    private void addToPanel(final JPanel panel, int row, final CellConstraints cell,
            final int buttonNum, final JCheckBox cb, final JLabel label, final JComponent jcomp) {
        int col = 2;
        if (action == EDIT_ACTION) {
            panel.add(cb, cell.xy(col, row));
            col += 2;
        }

        panel.add(label, cell.xy(col, row));
        col += 2;

        panel.add(jcomp, cell.xy(col, row));
        col += 2;

        // The clear button resets this row's component to "[exchange]".
        final JButton notBtn = getClearDefaultButton(buttonNum, jcomp, "[exchange]");
        panel.add(notBtn, cell.xy(col, row));
    }

    public JPanel getOrderDefaultsPanelFx() {
        // Create main panel
        final JPanel retval = new JPanel();

        final JLabel sizeLabel = CustomOrderDefaultsDialog
                .createJLabel(OrderEntryStrings.SIZE_STRING);
        final JLabel acctLabel = CustomOrderDefaultsDialog
                .createJLabel(OrderEntryStrings.ACCOUNT_STRING);
        final JLabel subAcctLabel = CustomOrderDefaultsDialog
                .createJLabel(OrderEntryStrings.LABEL_SUB_ACCOUNT);

        final String rowStr = "3dlu, fill:pref, fill:pref, fill:pref, fill:pref, fill:pref, "
                + "fill:pref, fill:pref, fill:pref, 3dlu";
        // Edit mode needs nine columns, with the field column growing; new mode needs seven, with
        // the label column growing. Changing either spec requires matching changes to addToPanel.
        final String colStr = action == EDIT_ACTION ? "5dlu, default, 5dlu, default, 5dlu, "
                + "default:grow, 1dlu, default, 5dlu"
                : "5dlu, default:grow, 5dlu, default, 1dlu, default, 5dlu";

        // Eight content rows between 3dlu margins; at most six are used, or five when sub-accounts
        // are hidden.
        final FormLayout layout = new FormLayout(colStr,
                "3dlu, fill:pref, fill:pref, fill:pref, fill:pref, fill:pref, "
                        + "fill:pref, fill:pref, fill:pref, 3dlu");

        // Grouped rows share one height, so every filled row is as tall as the tallest.
        layout.setRowGroups(new int[][] { { 2, 3, 4, 5, 6, 7, 8, 9, 10 } });

        retval.setLayout(layout);

        retval.setBorder(ViewDefaults.getTitleBorder(OrderEntryStrings.CUSTOM_DEFAULT_ORDER_DEFAULTS));

        // Row and button number advance together. When sub-accounts are disabled that row is
        // skipped, the ref-ID row moves up and button numbers stay consecutive.
        int buttonNum = 1;
        int row = 2;

        final CellConstraints cell = new CellConstraints();
        addToPanel(retval, row, cell, buttonNum, sizeCkB, sizeLabel, sizeFTF);
        buttonNum++;
        row++;

        addToPanel(retval, row, cell, buttonNum, orderTypeCkB, orderTypeLabel, orderTypeCombo);
        buttonNum++;
        row++;

        addToPanel(retval, row, cell, buttonNum, expireCkB, expireLabel, expireCombo);
        buttonNum++;
        row++;

        addToPanel(retval, row, cell, buttonNum, acctCkB, acctLabel, acctCombo);
        buttonNum++;
        row++;

        if (FXOrderDefaultSetView.subAccountsEnabled()) {
            addToPanel(retval, row, cell, buttonNum, subAcctCkB, subAcctLabel, subAcctCombo);
            buttonNum++;
            row++;
        }

        addToPanel(retval, row, cell, buttonNum, refIdCkB, refIdLabel, refIdCombo);
        buttonNum++;
        row++;

        // The panel is returned with every field, checkbox and clear button disabled, and saving
        // disabled.
        enableControls(false);

        return retval;
    }

    private JButton getClearDefaultButton(final int buttonNum, final JComponent component,
            final String defaultStr) {
        // The dialog helper builds the button; the listener attached here performs the reset, and
        // recording the button lets enableControls toggle it.
        final JButton button = CustomOrderDefaultsDialog.getClearDefaultButton2(buttonNum, component,
                defaultStr);
        final ClearDefaultButtonActionListener listener = new ClearDefaultButtonActionListener(
                this, component, defaultStr);
        button.addActionListener(listener);
        clearDefaultButtonVector.add(button);
        return button;
    }

    private void enableControls(final boolean enabled) {
        // In edit mode saving stays disabled whatever value is passed.
        if (action == EDIT_ACTION) {
            // check to make sure for Edit mode, the save button
            // remains disabled
            saveBtn.setEnabled(false);
        } else {
            saveBtn.setEnabled(enabled);
        }

        sizeFTF.setEnabled(enabled);
        acctCombo.setEnabled(enabled);
        subAcctCombo.setEnabled(enabled);
        orderTypeCombo.setEnabled(enabled);
        expireCombo.setEnabled(enabled);
        refIdCombo.setEnabled(enabled);

        sizeCkB.setEnabled(enabled);
        acctCkB.setEnabled(enabled);
        subAcctCkB.setEnabled(enabled);
        orderTypeCkB.setEnabled(enabled);
        expireCkB.setEnabled(enabled);
        refIdCkB.setEnabled(enabled);

        // Only toggles clear buttons already created, so calls made before getOrderDefaultsPanelFx
        // leave none to change.
        for (final JButton button : clearDefaultButtonVector) {
            button.setEnabled(enabled);
        }
    }

    /**
     * Returns a new settings object on each call. Symbol, size, ref ID and account pass through
     * getOverrideString, order type and expiry are stored as selected, and the exchange is always
     * the FX exchange code.
     */
    public CustomDefaultsSettings getNewValues(final CustomDefaultsSettings.CDCategory category) {
        final CustomDefaultsSettings customDefaultsSettings = new CustomDefaultsSettings(category);
        String item;

        // Symbol
        item = symbolTF.getText();
        customDefaultsSettings.setSymbol(CustomOrderDefaultsDialog.getOverrideString(item));

        // Exchange
        customDefaultsSettings.setExchange(CustomDefaultsUtil.getFxExchangeCode());

        // Size
        item = sizeFTF.getText();
        customDefaultsSettings.setSize(CustomOrderDefaultsDialog.getOverrideString(item));

        // Order
        customDefaultsSettings.setOrderType((String) orderTypeCombo.getSelectedItem());

        // Tif
        customDefaultsSettings.setExpire((String) expireCombo.getSelectedItem());

        // Ref Id
        customDefaultsSettings.setRefID(CustomOrderDefaultsDialog
                .getOverrideString((String) refIdCombo.getSelectedItem()));

        // Account
        item = "";
        final Object selectedObj = acctCombo.getSelectedItem();
        // An OEMessageAccount contributes its display name and typed text is kept as is; any other
        // selection, including none, leaves the empty string.
        if (selectedObj instanceof OEMessageAccount) {
            item = acctCombo.getSelectedAccount().getDisplayName();
        } else if (selectedObj instanceof String) {
            item = (String) selectedObj;
        }
        customDefaultsSettings.setAccount(CustomOrderDefaultsDialog.getOverrideString(item));

        // Sub Account
        item = "[exchange]";
        final SubAccount subAccount = (SubAccount) subAcctCombo.getSelectedItem();
        if ((subAccount != null) && !subAccount.isNoneSubAccount()) {
            item = subAccount.getSystemKey();
        }
        customDefaultsSettings.setSubAccount(item);
        return customDefaultsSettings;
    }

    /**
     * Compares the raw symbol text, untrimmed, with each entry's symbol, ignoring case. For
     * example, "eur/usd" matches a stored "EUR/USD". Returns the warning on the first match and
     * null when nothing matches or the vector is empty.
     */
    public String checkForDuplicates(final Vector<CustomDefaultsSettings> customDefaultsSettingsVector) {
        String warnMsg = null;
        final String matchStr = symbolTF.getText();
        for (int index = 0; index < customDefaultsSettingsVector.size(); index++) {
            final CustomDefaultsSettings cds = customDefaultsSettingsVector.get(index);
            if (cds.getSymbol().equalsIgnoreCase(matchStr)) {
                warnMsg = CUSTOM_DEFAULT_FX_CONFIGURED;
                break;
            }
        }
        return warnMsg;
    }

    public void populateExpires() {
        // Remembers the current choice so it can be restored after the items are rebuilt.
        final String currentExpire = (String) expireCombo.getSelectedItem();

        expireCombo.removeAllItems();

        final List<String> expireList = getExpireList(null);
        if (expireList != null) {
            // Sorts expiry names in natural String order before they are added after the
            // placeholder.
            Collections.sort(expireList);
        }

        expireCombo.addItem("[exchange]");
        for (final String expireString : expireList) {
            expireCombo.addItem(expireString);
        }

        // Clearing first means a value missing from the new list leaves the index at -1 in this
        // non-editable combo, which then falls back to "[exchange]" at index 0.
        expireCombo.setSelectedIndex(-1);
        expireCombo.setSelectedItem(currentExpire);
        if (expireCombo.getSelectedIndex() == -1) {
            expireCombo.setSelectedIndex(0);
        }
    }

    public List<String> getExpireList(final OEFieldDestination destination) {
        return FXOrderDefaultSetView.getExpireList(destination);
    }

    @Override
    public String getSymbolText() {
        return symbolTF.getText();
    }

    @Override
    public void setSymbolText(final String symbolStr) {
        symbolTF.setText(symbolStr);
    }

    /**
     * Does nothing: this panel has no destination combo boxes to clear.
     */
    @Override
    public void clearDestinationComboBoxComponents(final String text) {
    }

    @Override
    public JFormattedTextField getSizeTextField() {
        return sizeFTF;
    }

    @Override
    public NJComboBox<String> getOrderTypeCombo() {
        return orderTypeCombo;
    }

    @Override
    public NJComboBox<String> getExpireCombo() {
        return expireCombo;
    }

    @Override
    public AccountComboBox getAccountCombo() {
        return acctCombo;
    }

    @Override
    public NJComboBox<SubAccount> getSubAccountCombo() {
        return subAcctCombo;
    }

    @Override
    public NJComboBox<String> getRefIdCombo() {
        return refIdCombo;
    }

    @Override
    public JCheckBox getSizeCheckBox() {
        return sizeCkB;
    }

    @Override
    public JCheckBox getOrderTypeCheckBox() {
        return orderTypeCkB;
    }

    @Override
    public JCheckBox getExpireCheckBox() {
        return expireCkB;
    }

    @Override
    public JCheckBox getAccountCheckBox() {
        return acctCkB;
    }

    @Override
    public JCheckBox getSubAccountCheckBox() {
        return subAcctCkB;
    }

    @Override
    public JCheckBox getRefIdCheckBox() {
        return refIdCkB;
    }

    /**
     * Returns the live vector of clear buttons, not a copy.
     */
    @Override
    public List<JButton> getClearDefaultButtonList() {
        return clearDefaultButtonVector;
    }

    @Override
    public SymbolTextField getSymbolTextField() {
        return symbolTF;
    }

}
