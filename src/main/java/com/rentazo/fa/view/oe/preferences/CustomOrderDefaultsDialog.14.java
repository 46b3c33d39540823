package com.rentazo.fa.view.oe.preferences;
import com.rentazo.event.InvokeLater;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oc.OCDataReceivedListener;
import com.rentazo.fa.data.oe.ExchangeUtil;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEFieldOrderType;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OESubAccountsData;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.SubAccount;
import com.rentazo.fa.data.oe.securitiesAndExchanges.SecuritiesAndExchanges;
import com.rentazo.fa.data.oe.securitiesAndExchanges.SecurityAndExchange;
import com.rentazo.fa.data.oe.settings.OrderDefaultSet;
import com.rentazo.fa.data.symbollookup.SymbolLookupCheck;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.SymbolTextField;
import com.rentazo.fa.view.SymbolTextFieldChangedListener;
import com.rentazo.fa.view.common.ui.NJComboBox;
import com.rentazo.fa.view.oe.DestinationComboBox;
import com.rentazo.fa.view.oe.OEView;
import com.rentazo.fa.view.oe.RefIDComboBox;
import com.rentazo.fa.view.oe.algo.AlgoStrategyComboBox;
import com.rentazo.fa.view.oe.helpers.AccountComboBox;
import com.rentazo.fa.view.symbollookup.old.SymbolLookupDialog;
import com.rentazo.util.CustomDefaultsUtil;
import com.rentazo.util.ExchangeCode;
import com.rentazo.util.Util;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * Dialog for editing custom order defaults, for one setting or several at once. While the FX panel
 * is active, every component accessor returns the FX panel's control instead of this dialog's
 * field, so code must use the getters rather than the fields.
 */
public class CustomOrderDefaultsDialog extends NDialog implements
        CustomDefaultsEditor, SymbolTextFieldChangedListener, OCDataReceivedListener {
    private SymbolResolveListener symbolResolveListener = new SymbolResolveListener();

    private Vector<JButton> clearDefaultButtonVector = new Vector<JButton>();

    private NJComboBox exchangeCB;
    private SymbolTextField symbolTF;
    private JFormattedTextField sizeFTF;
    private JCheckBox sizeCkB;
    private NJComboBox<String> orderTypeCB;

    private DestinationComboBox destCB;
    private AlgoStrategyComboBox exDestinationCB;
    private JComboBox instructionCB;
    private NJComboBox<String> expireCB;
    private AccountComboBox accountCB;
    private JTextField subAccountMemoTF;
    private NJComboBox<SubAccount> subAccountCB;
    private SubAccountListener subAccountListener = new SubAccountListener();
    private RefIDComboBox refIDCB;
    private JCheckBox orderTypeCkB;
    private JCheckBox expireCkB;
    private JCheckBox accountCkB;
    private JCheckBox subAccountCkB;
    private JCheckBox refIDCkB;

    private int action = 0;

    /**
     * Read at index 0 by every get...Setting method, so it must hold at least one entry.
     */
    private final CustomDefaultsSettings[] selectedCustomDefaultsSettings;
    private SymbolData symbolData = null;
    private OrderDefaultSet orderDefaultSet;
    private FXOrderDefaultsPanel fxOrderDefaultsPanel;

    /**
     * Returns the first setting's value when all selected settings agree ignoring case, else "".
     * For example "Abc" and "ABC" give "Abc", while "Abc" and "Xyz" give "". The first value must
     * be non-null; a null in a later entry counts as a disagreement. The sibling get...Setting
     * methods follow the same rule.
     */
    private String getAccountTypeSetting() {
        String textStr;
        textStr = selectedCustomDefaultsSettings[0].getAccountType();
        for (int i = 1; i < selectedCustomDefaultsSettings.length; i++) {
            String tmp = selectedCustomDefaultsSettings[i].getAccountType();
            if (!textStr.equalsIgnoreCase(tmp)) {
                textStr = "";
                break;
            }
        }
        return textStr;
    }

    private String getAccountSetting() {
        String textStr = selectedCustomDefaultsSettings[0].getAccount();
        for (int i = 1; i < selectedCustomDefaultsSettings.length; i++) {
            String tmp = selectedCustomDefaultsSettings[i].getAccount();
            if (!textStr.equalsIgnoreCase(tmp)) {
                textStr = "";
                break;
            }
        }
        return textStr;
    }

    /**
     * The first item that matches wins, whether it is an account object matched by display name or
     * a plain string. With no match the selection is left unchanged, and the setting is returned
     * either way.
     */
    private String setAccountFromSettings() {
        String retval = getAccountSetting();
        AccountComboBox combo = getAccountCombo();
        for (int i = 0; i < combo.getItemCount(); i++) {
            Object item = combo.getItemAt(i);
            if (item instanceof OEMessageAccount) {
                OEMessageAccount oeMessageAccount = (OEMessageAccount) item;
                if (oeMessageAccount.getDisplayName().equalsIgnoreCase(retval)) {
                    combo.setSelectedIndex(i);
                    break;
                }
            } else if (item instanceof String
                    && ((String) item).equalsIgnoreCase(retval)) {
                combo.setSelectedIndex(i);
                break;
            }
        }
        return retval;
    }

    /**
     * Matches on name or system key. When the settings disagree, "" picks the blank batch entry,
     * because that entry has both set to "".
     */
    private String setSubAccountFromSettings() {
        String retval = getSubAccountSetting();
        NJComboBox<SubAccount> combo = getSubAccountCombo();
        for (int i = 0; i < combo.getItemCount(); i++) {
            SubAccount item = combo.getItemAt(i);
            if (item.getName().equalsIgnoreCase(retval)
                    || item.getSystemKey().equalsIgnoreCase(retval)) {
                combo.setSelectedIndex(i);
                break;
            }
        }
        return retval;
    }

    private String getRefIDSetting() {
        String textStr;
        textStr = selectedCustomDefaultsSettings[0].getRefID();
        for (int i = 1; i < selectedCustomDefaultsSettings.length; i++) {
            String tmp = selectedCustomDefaultsSettings[i].getRefID();
            if (!textStr.equalsIgnoreCase(tmp)) {
                textStr = "";
                break;
            }
        }
        return textStr;
    }

    private String getPositionSetting() {
        String textStr;
        textStr = selectedCustomDefaultsSettings[0].getPosition();
        for (int i = 1; i < selectedCustomDefaultsSettings.length; i++) {
            String tmp = selectedCustomDefaultsSettings[i].getPosition();
            if (!textStr.equalsIgnoreCase(tmp)) {
                textStr = "";
                break;
            }
        }
        return textStr;
    }

    private String getEquityPosSetting() {
        String textStr;
        textStr = selectedCustomDefaultsSettings[0].getEquityPos();
        for (int i = 1; i < selectedCustomDefaultsSettings.length; i++) {
            String tmp = selectedCustomDefaultsSettings[i].getEquityPos();
            if (!textStr.equalsIgnoreCase(tmp)) {
                textStr = "";
                break;
            }
        }
        return textStr;
    }

    private String getMemoSetting() {
        String textStr;
        textStr = selectedCustomDefaultsSettings[0].getMemo();
        for (int i = 1; i < selectedCustomDefaultsSettings.length; i++) {
            String tmp = selectedCustomDefaultsSettings[i].getMemo();
            if (!textStr.equalsIgnoreCase(tmp)) {
                textStr = "";
                break;
            }
        }
        return textStr;
    }

    private String getSubAccountSetting() {
        String textStr;
        textStr = selectedCustomDefaultsSettings[0].getSubAccount();
        for (int i = 1; i < selectedCustomDefaultsSettings.length; i++) {
            String tmp = selectedCustomDefaultsSettings[i].getSubAccount();
            if (!textStr.equalsIgnoreCase(tmp)) {
                textStr = "";
                break;
            }
        }
        return textStr;
    }

    private Vector<String> getOrderTypeList(OEFieldDestination destination) {
        Vector<String> orderTypeCollection = new Vector<String>();
        // The FX list ignores the destination, so only the other path needs a non-null
        // destination.
        if (isFxPanel()) {
            orderTypeCollection.add("MKT");
            orderTypeCollection.add("LMT");
        } else {
            // each order type flag the destination allows adds its display string

            if (destination.allows(8)) {
                orderTypeCollection.add(new OEFieldOrderType(
                        0).getDisplayString());
            }

            if (destination.allows(16)) {
                orderTypeCollection.add(new OEFieldOrderType(
                        1).getDisplayString());
            }

            if (destination.allows(64)) {
                orderTypeCollection.add(new OEFieldOrderType(
                        2).getDisplayString());
            }

            if (destination.allows(524288)) {
                orderTypeCollection.add(new OEFieldOrderType(
                        3).getDisplayString());
            }

            if (destination.allows(1048576)) {
                orderTypeCollection.add(new OEFieldOrderType(
                        4).getDisplayString());
            }

            // This type is offered only for listed symbols.
            if (destination.allows(8192)
                    && isListed()) {
                orderTypeCollection.add(new OEFieldOrderType(
                        32).getDisplayString());
            }

            if (destination.allows(4096)) {
                // For destination type 2 this type is offered only when the symbol is not listed;
                // for every other destination it is always offered.
                if (destinationIs(2)) {
                    if (!isListed()) {
                        orderTypeCollection.add(new OEFieldOrderType(
                                24).getDisplayString());
                    }
                } else {
                    orderTypeCollection.add(new OEFieldOrderType(
                            24).getDisplayString());
                }
            }

            if (destination.allows2(16384)) {
                orderTypeCollection.add(new OEFieldOrderType(
                        27).getDisplayString());
            }

            if (destination.allows2(32768)) {
                orderTypeCollection.add(new OEFieldOrderType(
                        33).getDisplayString());
            }

            if (destination.allows2(65536)) {
                orderTypeCollection.add(new OEFieldOrderType(
                        34).getDisplayString());
            }

            if (destination.allows2(67108864)) {
                orderTypeCollection.add(new OEFieldOrderType(
                        10).getDisplayString());
            }

            if (destination
                    .allows2(262144)) {
                orderTypeCollection.add(new OEFieldOrderType(
                        17).getDisplayString());
            }

            if (destination.allows2(4194304)) {
                orderTypeCollection.add(new OEFieldOrderType(
                        6).getDisplayString());
            }
            if (destination.allows3(16384)) {
                orderTypeCollection.add(new OEFieldOrderType(
                        37).getDisplayString());
            }
        }

        // Sorting before inserting keeps "[exchange]" first whatever the order types are. The
        // blank entry then goes above it, e.g. [LMT, MKT] becomes ["", "[exchange]", LMT, MKT].
        // The add order of the checks above does not matter for the same reason.
        Collections.sort(orderTypeCollection);
        orderTypeCollection.add(0, "[exchange]");

        // blank choice when the edited settings disagree
        if (isMultipleEdit() && getOrderTypeSetting().equals("")) {
            orderTypeCollection.add(0, "");
        }
        return orderTypeCollection;
    }

    /**
     * False when nothing is selected or the selection is neither a destination nor a string.
     */
    private boolean destinationIs(int typeID) {
        OEFieldDestination dest = getSelectedDestination();
        if (dest != null) {
            return OEView.destinationIs(dest, typeID);
        }
        return false;
    }

    /**
     * A string selection such as "[exchange]" is wrapped in a new destination with id 0 on each
     * call, so two calls never return the same object.
     */
    private OEFieldDestination getSelectedDestination() {
        Object obj = destCB.getSelectedItem();
        if (obj instanceof OEFieldDestination) {
            return (OEFieldDestination) obj;
        } else {
            if (obj instanceof String) {
                OEFieldDestination dummyDestination = new OEFieldDestination(
                        0, (String) obj);
                return dummyDestination;
            }
            return null;
        }
    }

    /**
     * Fixed list that does not depend on the destination; ordering and the blank entry follow the
     * same rule as getOrderTypeList.
     */
    public List<String> getDefaultOrderTypeList() {
        List<String> orderTypeItems = new ArrayList<String>();

        if (isFxPanel()) {
            orderTypeItems.add("MKT");
            orderTypeItems.add("LMT");
        } else {
            orderTypeItems.add("MKT");
            orderTypeItems.add("LMT");
            orderTypeItems.add("STOP");
            orderTypeItems.add("SLMT");
            orderTypeItems.add("MOC");
            orderTypeItems.add("Direct+");
            orderTypeItems.add("LOB");
            orderTypeItems.add("ONC");
            orderTypeItems.add("LOC");
            orderTypeItems.add("PEG");
        }
        Collections.sort(orderTypeItems);
        orderTypeItems.add(0, "[exchange]");

        // blank choice when the edited settings disagree
        if (isMultipleEdit() && getOrderTypeSetting().equals("")) {
            orderTypeItems.add(0, "");
        }
        return orderTypeItems;
    }

    /**
     * The stored default set and the destinations are refreshed before the exchange lookup. An
     * unmapped name therefore still changes them, but leaves exchangeID at -1 and skips everything
     * else.
     */
    private void exchangeSelected() {
        int exchangeID = -1;

        Object item = exchangeCB.getSelectedItem();
        if (item instanceof OrderDefaultSet) {
            OrderDefaultSet orderDefaultSet = (OrderDefaultSet) item;
            this.orderDefaultSet = orderDefaultSet;
            setDestinations();
            String exchange = orderDefaultSet.getName();
            exchangeID = ExchangeCode
                    .getExchangeCodeFromExchangeDescription(exchange);
        }

        if (exchangeID != -1) {
            if (isOptionsPanel() == false) {
                if (symbolData != null) {
                    SymbologyInfo symbologyInfo = symbolData
                            .getSymbologyInfo();

                    // Changes the current symbol's symbology in place, then resolves it again; the
                    // result arrives through symbolResolveListener.
                    symbologyInfo.setExchangeCode(exchangeID);
                    symbologyInfo.updateSubscribedString();

                    UserData.getMasterUser().getPortfolio()
                            .resolveSymbol(symbologyInfo, symbolResolveListener);
                } else if (isUDSPanel()) {
                    // Action 2 enables the controls before setEditValues is queued, so the edit
                    // values land in enabled components. Other action values besides 0 and 2 leave
                    // the controls as they are.
                    if (action == 2) {
                        enableControls(true);
                        new InvokeLater() {
                            @Override
                            public void run() {
                                setEditValues();
                            }
                        }.invoke();
                    } else if (action == 0) {
                        enableControls(true);
                    }
                }
            } else {
                boolean isValid = isValidExchangeForOptions(exchangeID);
                if (isValid == false) {
                    // Everything is disabled except the exchange combo, so the user can still pick
                    // another exchange.
                    enableControls(false);
                    exchangeCB.setEnabled(true);
                    JOptionPane
                            .showMessageDialog(
                                    this,
                                    OrderEntryStrings.CUSTOM_DEFAULT_UNABLE_RESOLVE_EXCHANGE,
                                    OrderEntryStrings.CUSTOM_DEFAULT_RESOLVE_EXCHANGE,
                                    JOptionPane.ERROR_MESSAGE);
                } else {
                    // Enabling comes first; disableExchangeFields then turns off only the fields
                    // tied to the "[exchange]" destination.
                    enableControls(true);
                    disableExchangeFields();
                }
            }
        }
    }

    private void disableExchangeFields() {
        // Acts only on the "[exchange]" placeholder string, compared ignoring case. The expire
        // combo is left alone on the FX panel.
        if (destCB.getSelectedItem() instanceof String) {
            String dest = (String) destCB.getSelectedItem();

            if (dest.equalsIgnoreCase("[exchange]")) {
                exDestinationCB.setEnabled(false);
                instructionCB.setEnabled(false);
                if (!isFxPanel()) {
                    getExpireCombo().setEnabled(false);
                }
            }
        }
    }

    /**
     * True if any exchange supported by the set is named in the list. getSupportedExchanges never
     * returns an empty list, so an unknown set ID is still checked against the fallback exchange.
     */
    private boolean exchangeBelongsInSet(String setID,
                                         List<String> exchanges) {
        boolean belongs = false;

        List<ExchangeCode> defaultSetExchangeCode = getSupportedExchanges(setID);

        for (ExchangeCode exchangeCode : defaultSetExchangeCode) {
            if (exchanges.contains(exchangeCode.getExchangeName())) {
                belongs = true;
                break;
            }
        }

        return belongs;
    }

    /**
     * Categories are tried in a fixed order, and the first one that knows the set ID wins. Later
     * categories are never consulted, even if the found one has no exchanges.
     */
    private List<ExchangeCode> getSupportedExchanges(String setID) {
        List<ExchangeCode> exchangeCodes = new ArrayList<ExchangeCode>();
        SecurityAndExchange sande = SecuritiesAndExchanges
                .getSecurityAndExchangeFromSetID(setID, "stockExchanges");
        if (sande != null) {
            exchangeCodes = sande.getExchanges();
        } else {
            sande = SecuritiesAndExchanges.getSecurityAndExchangeFromSetID(
                    setID, "optionExchanges");
            if (sande != null) {
                exchangeCodes = sande.getExchanges();
            } else {
                sande = SecuritiesAndExchanges.getSecurityAndExchangeFromSetID(
                        setID, "futuresExchanges");
                if (sande != null) {
                    exchangeCodes = sande.getExchanges();
                } else {
                    sande = SecuritiesAndExchanges
                            .getSecurityAndExchangeFromSetID(setID,
                                    "optionFuturesExchanges");
                    if (sande != null) {
                        exchangeCodes = sande.getExchanges();
                    } else {
                        sande = SecuritiesAndExchanges
                                .getSecurityAndExchangeFromSetID(setID,
                                        "securitiesAndExchanges");
                        if (sande != null) {
                            exchangeCodes = sande.getExchanges();
                        }
                    }
                }
            }
        }
        // An empty result, whether no category matched or the matched one listed nothing, gets the
        // single fallback exchange.
        if (exchangeCodes.isEmpty()) {
            exchangeCodes.add(ExchangeUtil.getExchangeCode(13));
        }
        return exchangeCodes;
    }

    /**
     * Needs both the feature switch and one of the listed panel types.
     */
    private boolean isSubAccountSupported() {
        boolean isPanelSupported = isOptionsPanel() || isFuturesPanel() || isStockPanel() || isFxPanel() || isUDSPanel();
        return OESubAccountsData.isFeatureEnabled() && isPanelSupported;
    }

    private class SubAccountListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            updateSubAccountState();
        }
    }

    private void updateSubAccountState() {
        // Always hidden here. Text and tooltip are cleared before the selection is read, so a null
        // selection leaves them empty.
        subAccountMemoTF.setVisible(false);
        if (isSubAccountSupported()) {
            subAccountMemoTF.setText(null);
            subAccountMemoTF.setToolTipText(null);
            SubAccount subAccount = (SubAccount) getSubAccountCombo()
                    .getSelectedItem();
            if (subAccount != null) {
                String memo = subAccount.getMemo();
                subAccountMemoTF.setText(subAccount.getMemo());
                subAccountMemoTF.setCaretPosition(0);
                // The tooltip is set only for a non-empty memo, so it stays null otherwise.
                if (Util.isNotEmpty(memo)) {
                    subAccountMemoTF.setToolTipText(memo);
                }
            }
        }
    }

    private void populateSubAccountCombo() {
        if (isSubAccountSupported()) {
            SubAccount prev = (SubAccount) getSubAccountCombo()
                    .getSelectedItem();
            // Detached during the rebuild so that removing, adding and reselecting items do not
            // each trigger updateSubAccountState. Because it is reattached last, the restored
            // selection does not update the memo field either.
            getSubAccountCombo().removeActionListener(subAccountListener);
            getSubAccountCombo().removeAllItems();

            // for batch update only
            if (isMultipleEdit() && getSubAccountSetting().equals("")) {
                SubAccount emptySubAccount = new SubAccount("", "", null, null,
                        null, null);
                emptySubAccount.setSystemKey("");
                getSubAccountCombo().addItem(emptySubAccount);
            }

            // Entry order is blank batch entry (if any), then "[exchange]", then the sub-account
            // list. Name and system key are both "[exchange]", so a setting stored as either one
            // matches.
            SubAccount exchangeSubAccount = new SubAccount("[exchange]",
                    "[exchange]", null, null, null, null);
            exchangeSubAccount.setSystemKey("[exchange]");
            getSubAccountCombo().addItem(exchangeSubAccount);
            List<SubAccount> list = OESubAccountsData.getSubAccountList();
            if (list != null && list.isEmpty() == false) {
                for (SubAccount item : list) {
                    getSubAccountCombo().addItem(item);
                }
            }
            // Clears the selection the combo model makes automatically when the first item is
            // added.
            getSubAccountCombo().setSelectedIndex(-1);
            if (prev != null) {
                // A non-editable JComboBox keeps nothing selected when prev is no longer among the
                // new items.
                getSubAccountCombo().setSelectedItem(prev);
            }
            getSubAccountCombo().addActionListener(subAccountListener);
        }
    }

    @Override
    public String getSymbolText() {
        return isFxPanel() ? fxOrderDefaultsPanel.getSymbolText()
                : symbolTF.getText();
    }

    @Override
    public void setSymbolText(String text) {
        if (isFxPanel()) {
            fxOrderDefaultsPanel.setSymbolText(text);
        } else {
            symbolTF.setText(text);
        }
    }

    /**
     * The same text goes to the ex-destination, instruction and, outside FX, expire combos.
     */
    @Override
    public void clearDestinationComboBoxComponents(String text) {
        exDestinationCB.setSelectedItem(text);
        instructionCB.setSelectedItem(text);
        if (!isFxPanel()) {
            getExpireCombo().setSelectedItem(text);
        }
    }

    @Override
    public SymbolTextField getSymbolTextField() {
        return isFxPanel() ? fxOrderDefaultsPanel.getSymbolTextField()
                : symbolTF;
    }

    @Override
    public JFormattedTextField getSizeTextField() {
        return isFxPanel() ? fxOrderDefaultsPanel.getSizeTextField() : sizeFTF;
    }

    @Override
    public NJComboBox<String> getOrderTypeCombo() {
        return isFxPanel() ? fxOrderDefaultsPanel.getOrderTypeCombo()
                : orderTypeCB;
    }

    @Override
    public NJComboBox<String> getExpireCombo() {
        return isFxPanel() ? fxOrderDefaultsPanel.getExpireCombo() : expireCB;
    }

    @Override
    public AccountComboBox getAccountCombo() {
        return isFxPanel() ? fxOrderDefaultsPanel.getAccountCombo() : accountCB;
    }

    @Override
    public NJComboBox<SubAccount> getSubAccountCombo() {
        return isFxPanel() ? fxOrderDefaultsPanel.getSubAccountCombo()
                : subAccountCB;
    }

    @Override
    public NJComboBox<String> getRefIdCombo() {
        return isFxPanel() ? fxOrderDefaultsPanel.getRefIdCombo() : refIDCB;
    }

    @Override
    public JCheckBox getSizeCheckBox() {
        return isFxPanel() ? fxOrderDefaultsPanel.getSizeCheckBox() : sizeCkB;
    }

    @Override
    public JCheckBox getOrderTypeCheckBox() {
        return isFxPanel() ? fxOrderDefaultsPanel.getOrderTypeCheckBox()
                : orderTypeCkB;
    }

    @Override
    public JCheckBox getExpireCheckBox() {
        return isFxPanel() ? fxOrderDefaultsPanel.getExpireCheckBox()
                : expireCkB;
    }

    @Override
    public JCheckBox getAccountCheckBox() {
        return isFxPanel() ? fxOrderDefaultsPanel.getAccountCheckBox()
                : accountCkB;
    }

    @Override
    public JCheckBox getSubAccountCheckBox() {
        return isFxPanel() ? fxOrderDefaultsPanel.getSubAccountCheckBox()
                : subAccountCkB;
    }

    @Override
    public JCheckBox getRefIdCheckBox() {
        return isFxPanel() ? fxOrderDefaultsPanel.getRefIdCheckBox()
                : refIDCkB;
    }

    @Override
    public List<JButton> getClearDefaultButtonList() {
        return isFxPanel() ? fxOrderDefaultsPanel.getClearDefaultButtonList()
                : clearDefaultButtonVector;
    }

    private String getSymbolForKey(SymbolData sd) {
        return getSymbolForPrefKey(sd, getSymbolText());
    }

    /**
     * Falls back to dfltText only when the key lookup returns null; an empty string is kept as it
     * is.
     */
    public static String getSymbolForPrefKey(SymbolData sd, String dfltText) {
        String retval = CustomDefaultsUtil.getSymbolForKey(sd);
        if (retval == null) {
            retval = dfltText;
        }
        return retval;
    }

    public static void launchSymbolLookupDialog(SymbolTextField symbolTF,
                                                Container parent,
                                                int securityType) {
        // The old lookup dialog is used unless the newer query is available. In both cases the
        // field is changed only for a non-empty result, so a null or empty symbol leaves the text
        // as it was.
        if (!SymbolLookupCheck.instance().isNewQueryAvailable()) {
            SymbolLookupDialog dialog = new SymbolLookupDialog(parent,
                    securityType);
            String sym = dialog.getSymbolStr();
            if (sym != null && sym.length() > 0) {
                symbolTF.setText(sym);
            }
        } else {
            com.rentazo.fa.view.symbollookup.SymbolLookupDialog dialog
                    = new com.rentazo.fa.view.symbollookup.SymbolLookupDialog(parent, securityType);
            String sym = dialog.getSymbolStr();
            if (sym != null && sym.length() > 0) {
                symbolTF.setText(sym);
            }
        }
    }

}
