package com.rentazo.fa.view.oe.preferences;
import com.rentazo.fa.data.oc.OCDataReceivedListener;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OptionsStrings;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.SettlementType;
import com.rentazo.fa.data.oe.SubAccount;
import com.rentazo.fa.data.oe.algo.AlgoStrategyList;
import com.rentazo.fa.data.oe.currencies.Currencies;
import com.rentazo.fa.data.oe.currencies.Currency;
import com.rentazo.fa.data.oe.settings.OrderDefaultSet;
import com.rentazo.fa.data.oe.userspread.UserSpreadDataUtils;
import com.rentazo.fa.data.tm.misc.TargetNotes;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.SymbolTextField;
import com.rentazo.fa.view.SymbolTextFieldChangedListener;
import com.rentazo.fa.view.common.ui.EnumComboBox;
import com.rentazo.fa.view.common.ui.NColoredButton;
import com.rentazo.fa.view.common.ui.NJComboBox;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.DestinationComboBox;
import com.rentazo.fa.view.oe.RefIDComboBox;
import com.rentazo.fa.view.oe.algo.AlgoStrategyComboBox;
import com.rentazo.fa.view.oe.currencies.CurrencyComboBox;
import com.rentazo.fa.view.oe.helpers.AccountComboBox;
import com.rentazo.fa.view.oe.renderers.AccountRenderer;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Vector;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JTextField;

/**
 * Editor dialog for custom order defaults. It edits one settings entry, or several at once (see
 * isMultipleEdit). Combo boxes and text fields start on the placeholders "[exchange]" or
 * "[general]" rather than on concrete values.
 */
public class CustomOrderDefaultsDialog extends NDialog implements CustomDefaultsEditor, SymbolTextFieldChangedListener, OCDataReceivedListener {
    private static final ImageIcon downIcon = new ImageIcon(imageHandler.getResource("ARROW_DOWN"));
    private static final NColoredButton symbolLookupButton = createIconButton("SymbolLookup");
    /**
     * Read once when the class loads and shared by every dialog, so the currency list does not
     * change for the life of the class.
     */
    private static Collection<Currency> activeItems = Currencies.getActiveCurrencies();
    private NJComboBox exchangeCB;
    private CurrencyComboBox currencyCB;
    private SymbolTextField symbolTF;
    private DefaultComboBoxModel expirationModel;
    private DefaultComboBoxModel strikeModel;
    private JComboBox expirationCB;
    private JComboBox strikeCB;
    private JTextField issuerTF;
    private JComboBox requireVerificationCB;
    private JFormattedTextField requireSizeVerificationFTF;
    private JFormattedTextField requireOutboundPriceVerificationFTF;
    private JFormattedTextField requireTickIncrementVerificationFTF;
    private JFormattedTextField requireNotionalAmountVerificationFTF;
    private JCheckBox requireVerificationCkB;
    private JCheckBox requireSizeVerificationCkB;
    private JCheckBox requireOutboundPriceVerificationCkB;
    private JCheckBox requireTickIncrementVerificationCkB;
    private JCheckBox requireNotionalAmountVerificationCkB;
    private JFormattedTextField sizeFTF;
    private JFormattedTextField displaySizeFTF;
    private JCheckBox sizeCkB;
    private JCheckBox displaySizeCkB;
    private JFormattedTextField decimalPriceAdjustIncrementFTF;
    private JFormattedTextField priceIncrementMultiplierFTF;
    private JFormattedTextField sizeAdjustIncrementFTF;
    private JFormattedTextField sizeIncrementMultiplierFTF;
    private JCheckBox decimalPriceAdjustIncrementCkB;
    private JCheckBox priceIncrementMultiplierCkB;
    private JCheckBox sizeAdjustIncrementCkB;
    private JCheckBox sizeIncrementMultiplierCkB;
    private JFormattedTextField discOffsetFTF;
    private NJComboBox<String> orderTypeCB;
    private JComboBox restrictionCB;
    private DestinationComboBox destCB;
    private AlgoStrategyComboBox exDestinationCB;
    private JComboBox instructionCB;
    private NJComboBox<String> expireCB;
    private JComboBox specialHandlingCB;
    private JComboBox serviceCB;
    private EnumComboBox settleTypeCB;
    private JComboBox accountTypeCB;
    private AccountComboBox accountCB;
    private JComboBox positionCB;
    private JComboBox equityPosCB;
    private JFormattedTextField memoFTF;
    private JTextField subAccountMemoTF;
    private NJComboBox<SubAccount> subAccountCB;
    private SubAccountListener subAccountListener = new SubAccountListener();
    private RefIDComboBox refIDCB;
    private JCheckBox discOffsetCkB;
    private JCheckBox orderTypeCkB;
    private JCheckBox restrictionCkB;
    private JCheckBox destCkB;
    private JCheckBox exDestinationCkB;
    private JCheckBox instructionCkB;
    private JCheckBox expireCkB;
    private JCheckBox specialHandlingCkB;
    private JCheckBox serviceCkB;
    private JCheckBox settleTypeCkB;
    private JCheckBox accountTypeCkB;
    private JCheckBox accountCkB;
    private JCheckBox positionCkB;
    private JCheckBox equityPosCkB;
    private JCheckBox memoCkB;
    private JCheckBox subAccountCkB;
    private JCheckBox refIDCkB;
    private final JButton saveButton = new JButton(OrderEntryStrings.CUSTOM_DEFAULT_SAVE);
    private final JButton cancelButton = new JButton(OrderEntryStrings.CUSTOM_DEFAULT_CANCEL);
    private JButton advancedButton;
    private int action = 0;
    private final CustomDefaultsSettings[] selectedCustomDefaultsSettings;
    private Collection<OrderDefaultSet> exchangeList = null;
    private OrderDefaultSet orderDefaultSet;
    /**
     * Builds every control and seeds each with its placeholder entries. Ordering matters in a few
     * places: some listeners are added only after the initial selection is made, and others
     * before. Every control is left disabled at the end.
     */
    @SuppressWarnings("serial")
    private void initControls() {
        // Clamps the minimum size so it never exceeds the preferred size in either dimension.
        // Without this, a layout that honours minimums could give the field more room than it asks
        // for.
        symbolTF = new SymbolTextField(6) {
            public Dimension getMinimumSize() {
                final Dimension pref = super.getPreferredSize();
                final Dimension min = super.getMinimumSize();
                if (min.height > pref.height) min.height = pref.height;
                if (min.width > pref.width) min.width = pref.width;
                return min;
            }
        };
        symbolTF.setSelectAllOnFocusGained(true);
        setComponentAttributes(symbolTF);
        // Any key press in the symbol field disables Save, including keys that do not change the
        // text.
        symbolTF.getTextField().addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                saveButton.setEnabled(false);
            }
        });
        symbolLookupButton.setFocusable(false);
        expirationModel = new DefaultComboBoxModel();
        strikeModel = new DefaultComboBoxModel();
        expirationCB = new NJComboBox(expirationModel);
        expirationCB.setPrototypeDisplayValue(" 20DEC13 ");
        setComponentAttributes(expirationCB);
        // Fires on every selection change of the expiration box, programmatic ones included, so
        // the strike list is rebuilt each time.
        expirationCB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                loadStrikePriceList();
            }
        });
        strikeCB = new NJComboBox(strikeModel);
        // Prototype values fix the popup width from a sample string instead of measuring the real
        // items.
        strikeCB.setPrototypeDisplayValue("635.00 AAWMJ2012635.000 ");
        setComponentAttributes(strikeCB);
        strikeCB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                strikeSelected();
            }
        });
        issuerTF = new JTextField(8);
        setComponentAttributes(issuerTF);
        issuerTF.setEnabled(false);
        exchangeCB = new NJComboBox();
        exchangeCB.setPrototypeDisplayValue("mmmmmmmmmmmm");
        setComponentAttributes(exchangeCB);
        exchangeList = getExchangeList();
        // A DefaultComboBoxModel built from a non-empty array selects its first element. The
        // spreads variant clears that selection, so no exchange is preselected. The normal variant
        // keeps the first exchange selected.
        if (isUDSPanel()) {
            OrderDefaultSet[] udsExchanges = exchangeList.stream()
                    .filter(ex -> UserSpreadDataUtils.isUserDefinedSpreadsExchangeSetting(ex.getName()))
                    .toArray(OrderDefaultSet[]::new);
            exchangeCB.setModel(new DefaultComboBoxModel(udsExchanges));
            // default to nothing selected
            exchangeCB.setSelectedIndex(-1);
        } else {
            exchangeCB.setModel(new DefaultComboBoxModel(exchangeList.toArray()));
        }

        // Registered after the model is set, so the initial selection above does not call
        // exchangeSelected. Only SELECTED events are handled, so each change triggers
        // exchangeSelected once rather than once per DESELECTED/SELECTED pair.
        exchangeCB.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    exchangeSelected();
                }
            }
        });
        currencyCB = new CurrencyComboBox(new Object[0]);
        currencyCB.setPrototypeDisplayValue("mmmmmmmmmmmm");
        setComponentAttributes(currencyCB);
        currencyCB.setModel(new DefaultComboBoxModel(activeItems.toArray()));
        // No currency is selected initially, even when active currencies exist.
        currencyCB.setSelectedIndex(-1);
        Vector<String> items = new Vector<>();
        // The blank entry is offered only while several entries are edited and the current setting
        // is empty. It then sits at index 0, ahead of the placeholders. The same rule is used for
        // the other combo boxes below.
        if (this.isMultipleEdit() && getRequiredVerificationSetting().equals("")) {
            items.add("");
        }
        items.add("[general]");
        items.add(OrderEntryStrings.CUSTOM_DEFAULT_YES);
        items.add(OrderEntryStrings.CUSTOM_DEFAULT_NO);
        requireVerificationCB = new JComboBox(items);
        setComponentAttributes(requireVerificationCB);
        requireSizeVerificationFTF = new JFormattedTextField();
        requireSizeVerificationFTF.setColumns(8);
        setComponentAttributes(requireSizeVerificationFTF);
        // These four text fields start on "[general]". The size, increment and offset fields below
        // start on "[exchange]".
        requireSizeVerificationFTF.setText("[general]");
        requireOutboundPriceVerificationFTF = new JFormattedTextField();
        requireOutboundPriceVerificationFTF.setColumns(8);
        setComponentAttributes(requireOutboundPriceVerificationFTF);
        requireOutboundPriceVerificationFTF.setText("[general]");
        requireTickIncrementVerificationFTF = new JFormattedTextField();
        requireTickIncrementVerificationFTF.setColumns(8);
        setComponentAttributes(requireTickIncrementVerificationFTF);
        requireTickIncrementVerificationFTF.setText("[general]");
        requireNotionalAmountVerificationFTF = new JFormattedTextField();
        requireNotionalAmountVerificationFTF.setColumns(8);
        setComponentAttributes(requireNotionalAmountVerificationFTF);
        requireNotionalAmountVerificationFTF.setText("[general]");
        requireVerificationCkB = new JCheckBox();
        requireSizeVerificationCkB = new JCheckBox();
        requireOutboundPriceVerificationCkB = new JCheckBox();
        requireTickIncrementVerificationCkB = new JCheckBox();
        requireNotionalAmountVerificationCkB = new JCheckBox();
        sizeFTF = new JFormattedTextField();
        sizeFTF.setColumns(8);
        setComponentAttributes(sizeFTF);
        sizeFTF.setText("[exchange]");
        sizeCkB = new JCheckBox();
        displaySizeFTF = new JFormattedTextField();
        displaySizeFTF.setColumns(8);
        setComponentAttributes(displaySizeFTF);
        displaySizeFTF.setText("[exchange]");
        displaySizeCkB = new JCheckBox();
        decimalPriceAdjustIncrementFTF = new JFormattedTextField();
        decimalPriceAdjustIncrementFTF.setColumns(8);
        setComponentAttributes(decimalPriceAdjustIncrementFTF);
        decimalPriceAdjustIncrementFTF.setText("[exchange]");
        priceIncrementMultiplierFTF = new JFormattedTextField();
        priceIncrementMultiplierFTF.setColumns(8);
        setComponentAttributes(priceIncrementMultiplierFTF);
        priceIncrementMultiplierFTF.setText("[exchange]");
        sizeAdjustIncrementFTF = new JFormattedTextField();
        sizeAdjustIncrementFTF.setColumns(8);
        setComponentAttributes(sizeAdjustIncrementFTF);
        sizeAdjustIncrementFTF.setText("[exchange]");
        sizeIncrementMultiplierFTF = new JFormattedTextField();
        sizeIncrementMultiplierFTF.setColumns(8);
        setComponentAttributes(sizeIncrementMultiplierFTF);
        sizeIncrementMultiplierFTF.setText("[exchange]");
        decimalPriceAdjustIncrementCkB = new JCheckBox();
        priceIncrementMultiplierCkB = new JCheckBox();
        sizeAdjustIncrementCkB = new JCheckBox();
        sizeIncrementMultiplierCkB = new JCheckBox();
        discOffsetFTF = new JFormattedTextField();
        discOffsetFTF.setColumns(8);
        setComponentAttributes(discOffsetFTF);
        discOffsetFTF.setText("[exchange]");
        List<String> orderTypeItems = getDefaultOrderTypeList();
        orderTypeCB = new NJComboBox<>();
        orderTypeCB.setPrototypeDisplayValue("mmmmmmmmmmmm");
        setComponentAttributes(orderTypeCB);
        orderTypeCB.setModel(new DefaultComboBoxModel(orderTypeItems.toArray(new String[orderTypeItems.size()])));
        restrictionCB = new JComboBox();
        restrictionCB.setPrototypeDisplayValue("mmmmmmmmmmmm");
        setComponentAttributes(restrictionCB);
        if (this.isMultipleEdit() && getRestrictionSetting().equals("")) {
            restrictionCB.addItem("");
        }
        restrictionCB.addItem("[exchange]");
        restrictionCB.addItem("Part");
        restrictionCB.addItem("AON");
        instructionCB = new NJComboBox();
        instructionCB.setPrototypeDisplayValue("mmmmmmmmmmmm");
        setComponentAttributes(instructionCB);
        if (this.isMultipleEdit() && getInstructionSetting().equals("")) {
            instructionCB.addItem("");
        }
        instructionCB.addItem("[exchange]");
        destCB = new DestinationComboBox(null);
        destCB.setPrototypeDisplayValue("mmmmmmmmmmmm");
        setComponentAttributes(destCB);
        if (this.isMultipleEdit() && getDestSetting().equals("")) {
            destCB.addItem("");
        }
        destCB.addItem("[exchange]");
        exDestinationCB = new AlgoStrategyComboBox();
        exDestinationCB.setPrototypeDisplayValue("mmmmmmmmmmmm");
        setComponentAttributes(exDestinationCB);
        AlgoStrategyList strategyList = new AlgoStrategyList();
        initExDestinationComboBox(exDestinationCB, strategyList);
        expireCB = new NJComboBox();
        expireCB.setPrototypeDisplayValue("mmmmmmmmmmmm");
        setComponentAttributes(expireCB);
        if (this.isMultipleEdit() && getExpireSetting().equals("")) {
            expireCB.addItem("");
        }
        expireCB.addItem("[exchange]");
        specialHandlingCB = new NJComboBox();
        specialHandlingCB.setPrototypeDisplayValue("mmmmmmmmmmmm");
        setComponentAttributes(specialHandlingCB);
        if (this.isMultipleEdit() && getSpecialHandlingSetting().equals("")) {
            specialHandlingCB.addItem("");
        }
        specialHandlingCB.addItem("[exchange]");
        specialHandlingCB.addItem(OrderEntryStrings.NONE_STRING);
        String[] targetNotes = TargetNotes.getTargetNotes();
        // TargetNotes may return null, which leaves only the placeholder and the "none" entry.
        if (targetNotes != null) {
            for (int i = 0; i < targetNotes.length; i++) {
                specialHandlingCB.addItem(targetNotes[i]);
            }
        }
        Collection<OEMessage> services = new ArrayList();
        services = OEServerConnection.getServices();
        serviceCB = new NJComboBox();
        serviceCB.setPrototypeDisplayValue("mmmmmmmmmmmm");
        setComponentAttributes(serviceCB);
        if (this.isMultipleEdit() && getServiceSetting().equals("")) {
            serviceCB.addItem("");
        }
        serviceCB.addItem("[exchange]");
        // Only services whose field 50 is a string field contribute an entry. Services without it
        // are skipped silently.
        for (OEMessage message : services) {
            OEField field = message.findField(50);
            if (field instanceof OEFieldString) {
                serviceCB.addItem(((OEFieldString) field).getString());
            }
        }
        settleTypeCB = new EnumComboBox<SettlementType>(SettlementType.class, true);
        settleTypeCB.setPrototypeDisplayValue("XXXXXX");
        setComponentAttributes(settleTypeCB);
        equityPosCB = new JComboBox();
        equityPosCB.setPrototypeDisplayValue("mmmmmmmmmmmm");
        setComponentAttributes(equityPosCB);
        if (this.isMultipleEdit() && getEquityPosSetting().equals("")) {
            equityPosCB.addItem("");
        }
        equityPosCB.addItem("[exchange]");
        equityPosCB.addItem(OptionsStrings.COVER_LABEL);
        equityPosCB.addItem(OptionsStrings.UNCOVER_LABEL);
        positionCB = new JComboBox();
        positionCB.setPrototypeDisplayValue("mmmmmmmmmmmm");
        setComponentAttributes(positionCB);
        if (this.isMultipleEdit() && getPositionSetting().equals("")) {
            positionCB.addItem("");
        }
        positionCB.addItem("[exchange]");
        positionCB.addItem(OptionsStrings.OPEN_LABEL);
        positionCB.addItem(OptionsStrings.CLOSE_LABEL);
        accountTypeCB = new JComboBox();
        accountTypeCB.setPrototypeDisplayValue("mmmmmmmmmmmm");
        setComponentAttributes(accountTypeCB);
        if (this.isMultipleEdit() && getAccountTypeSetting().equals("")) {
            accountTypeCB.addItem("");
        }
        accountTypeCB.addItem("[exchange]");
        accountTypeCB.addItem(OrderEntryStrings.LABEL_ATYPE_CASH);
        accountTypeCB.addItem(OrderEntryStrings.LABEL_ATYPE_MARGIN);
        accountCB = new AccountComboBox(true);
        accountCB.setPrototypeDisplayValue("mmmmmmmmmmmm");
        setComponentAttributes(accountCB);
        accountCB.setRenderer(new AccountRenderer());
        // Accounts are loaded first, and the placeholders are then inserted in front of them by
        // index. In multiple edit with an empty setting the order is "", "[exchange]", none,
        // accounts; otherwise it is "[exchange]", none, accounts. Index 0 therefore selects "" or
        // "[exchange]" respectively.
        accountCB.setData(OEServerConnection.getAccountCollection().getAccountList());
        if (this.isMultipleEdit() && getAccountSetting().equals("")) {
            accountCB.insertItemAt("", 0);
            accountCB.insertItemAt("[exchange]", 1);
            accountCB.insertItemAt(OrderEntryStrings.NONE_STRING, 2);
        } else {
            accountCB.insertItemAt("[exchange]", 0);
            accountCB.insertItemAt(OrderEntryStrings.NONE_STRING, 1);
        }
        // Editable, so the box can hold typed text that matches no listed account.
        accountCB.setEditable(true);
        accountCB.setSelectedIndex(0);
        // Added after setSelectedIndex(0) on purpose. The listener dereferences refIDCB, which is
        // assigned only further down. Any account selection event fired before that assignment
        // would throw a NullPointerException.
        accountCB.addActionListener(
                new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        // Rebuilds the ref ID list for the newly chosen account. The saved ref ID
                        // is reselected only if the new list contains it. Otherwise the selection
                        // is left to the rebuilt list. With no orderDefaultSet loaded, nothing is
                        // restored.
                        refIDCB.updateDefaultRefIDList(accountCB.getSelectedAccount(), false);
                        if ( orderDefaultSet != null ) {
                            String savedRefID = orderDefaultSet.getProperty("oe.default.ref.id");
                            if ( refIDCB.containsRefID(savedRefID) ) {
                                refIDCB.setSelectedItem(savedRefID);
                            }
                        }
                    }
                }
        );
        refIDCB = new RefIDComboBox(false);
        // Same placement rule as the account box: a blank entry at 0 only in multiple edit with an
        // empty setting, followed by "[exchange]". Index 0 is then selected.
        if (this.isMultipleEdit() && getRefIDSetting().equals("")) {
            refIDCB.insertItemAt("", 0);
            refIDCB.insertItemAt("[exchange]", 1);
        } else {
            refIDCB.insertItemAt("[exchange]", 0);
        }

        refIDCB.setEditable(true);
        refIDCB.setSelectedIndex(0);        
        memoFTF = new JFormattedTextField();
        setComponentAttributes(memoFTF);
        memoFTF.setText("[exchange]");
        subAccountMemoTF = new JTextField(8);
        // Read-only display fed from the sub-account selection, drawn in the read-only label
        // colour.
        subAccountMemoTF.setEditable(false);
        subAccountMemoTF.setForeground(LAFSettings.getReadOnlyLabelColor());
        setComponentAttributes(subAccountMemoTF);
        subAccountMemoTF.setText("");
        subAccountCB = new NJComboBox();
        setComponentAttributes(subAccountCB);
        SubAccount prototypeSubaccount = new SubAccount("mmmmmmmmmmmm", "mmmmmmmmmmmm", null, null, null, null);
        subAccountCB.setPrototypeDisplayValue(prototypeSubaccount);
        // The listener is attached before populateSubAccountCombo, so selection changes made while
        // the combo is filled already reach it.
        subAccountCB.addActionListener(subAccountListener);
        populateSubAccountCombo();
        discOffsetCkB = new JCheckBox();
        orderTypeCkB = new JCheckBox();
        restrictionCkB = new JCheckBox();
        destCkB = new JCheckBox();
        exDestinationCkB = new JCheckBox();
        instructionCkB = new JCheckBox();
        expireCkB = new JCheckBox();
        specialHandlingCkB = new JCheckBox();
        serviceCkB = new JCheckBox();
        accountTypeCkB = new JCheckBox();
        accountCkB = new JCheckBox();
        positionCkB = new JCheckBox();
        equityPosCkB = new JCheckBox();
        memoCkB = new JCheckBox();
        subAccountCkB = new JCheckBox();
        refIDCkB = new JCheckBox();
        settleTypeCkB = new JCheckBox();

        // The icon is the static downIcon; reaching it through this still resolves to the shared
        // static field.
        advancedButton = new JButton(OrderEntryStrings.CUSTOM_DEFAULT_ADVANCED, this.downIcon);
        installKeyboardActions(saveButton,cancelButton);
        // All controls start disabled regardless of mode.
        enableControls(false);
    }

    /**
     * Returns true if the dialog is in multiple edit mode, i.e. more than one settings entry is selected and being edited.
     */
    private boolean isMultipleEdit() {
        // A null selection array counts as single edit. Several selected entries count as multiple
        // edit only when action is 1. With any other action value, even many entries are treated
        // as single edit.
        boolean multipleEdits = false;
        if (selectedCustomDefaultsSettings != null) {
            multipleEdits = selectedCustomDefaultsSettings.length > 1 && action == 1;
        }
        return multipleEdits;
    }
}
