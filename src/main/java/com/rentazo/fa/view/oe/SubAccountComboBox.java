/*
 * Lists and selects order sub-accounts in a combo box; every public method except
 * setDefaultSubAccount leaves the box untouched while OESubAccountsData.isFeatureEnabled() is
 * false. populateSubAccountCombo rebuilds the items from the sub-accounts shared by the account
 * and the destination. It then restores the prior choice or falls back to setDefaultSubAccount,
 * which walks a precedence chain of defaults. The load methods select the best stored match for an
 * order message or attribute set, or append a bracketed TempSubAccount built from its fields. A
 * getSelectedIndex() of -1 after setSelectedItem shows the chosen item is not among the entries.
 */
package com.rentazo.fa.view.oe;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.attribute.StringAttribute;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OESubAccountsData;
import com.rentazo.fa.data.oe.SubAccount;
import com.rentazo.fa.data.oe.ntarget.NTarget;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.oe.settings.OrderDefaultSet;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.view.common.ui.NJComboBox;
import com.rentazo.util.CustomDefaultsUtil;

import java.awt.event.ActionListener;
import java.util.List;
import java.util.stream.Collectors;

public class SubAccountComboBox extends NJComboBox {

    /**
     * forceDefaultSelection true skips restoring the previous item so the defaults decide. The
     * listener is detached for the whole rebuild and attached again at the end, so clearing,
     * refilling and reselecting do not reach it; with the feature off it is not touched.
     */
    public void populateSubAccountCombo(SymbolData symbolData, OrderEntryDefaults oedefaults, Object destination, Object account, boolean forceDefaultSelection, ActionListener subAccountListener) {
        if (OESubAccountsData.isFeatureEnabled()) {
            // Captured before removeAllItems so the prior choice can be restored if it is still
            // offered.
            SubAccount prev = (SubAccount) getSelectedItem();
            if (subAccountListener != null) {
                removeActionListener(subAccountListener);
            }

            removeAllItems();

            List<SubAccount> listByDest = OESubAccountsData.getSubAccountListWithBlank(destination);
            List<SubAccount> listByAcct = OESubAccountsData.getSubAccountListWithBlank(account, true);
            // Keeps the account list's order and only entries also present, by equals, in the
            // destination list; e.g. account [A, B, C] and destination [C, A] give A then C.
            List<SubAccount> list = listByAcct.stream()
                    .filter(listByDest::contains)
                    .collect(Collectors.<SubAccount>toList());

            if ((list != null) && !list.isEmpty()) {
                for (SubAccount item : list) {
                    addItem(item);
                }
            }

            // Clears any selection that adding items may have made, so only the restored item or
            // the defaults decide.
            setSelectedIndex(-1);
            if ((prev != null) && !forceDefaultSelection) {
                setSelectedItem(prev);
            }
            // Still -1 when prev was null, set aside by forceDefaultSelection, or no longer among
            // the entries.
            if (getSelectedIndex() == -1) {
                setDefaultSubAccount(symbolData, oedefaults, destination, account);
            }

            if (subAccountListener != null) {
                addActionListener(subAccountListener);
            }
        }

    }

    /**
     * Clears the selection, then tries only the first non-null of the account's default, the
     * destination's default, and the CustomDefaultsUtil name for the symbol's exchange default
     * set. If nothing ends up selected, for instance because that candidate is not in the list,
     * the exchange set's own oe.default.subAccount name is tried last.
     */
    public void setDefaultSubAccount(SymbolData symbolData, OrderEntryDefaults oedefaults, Object destination, Object account) {
        setSelectedIndex(-1);

        if (OESubAccountsData.isFeatureEnabled()) {
            SubAccount destSubAccount = OESubAccountsData.getDestDefaultSubAccount(destination);
            SubAccount acctSubAccount = OESubAccountsData.getAcctDefaultSubAccount(account);

            String subAccountItemName = null;
            String subAccountItemNameExchDef = null;

            // With null symbolData both names stay null and only the account and destination
            // defaults apply; otherwise oedefaults and the set it returns are dereferenced without
            // null checks.
            if (symbolData != null) {
                String exchangeId = OrderEntryDefaults.getSecurityAndExchangeSetID(symbolData.getExchangeInt());
                OrderDefaultSet defaultSet = oedefaults.getOrderDefaultSet(exchangeId);
                subAccountItemNameExchDef = defaultSet.getProperty("oe.default.subAccount");
                subAccountItemName = CustomDefaultsUtil.getStringProperty(symbolData, oedefaults, defaultSet, "oe.default.subAccount");
            }

            // Try Account
            if (acctSubAccount != null) {
                setSelectedItem(acctSubAccount);
            }

            // Try Destination
            else if (destSubAccount != null) {
                setSelectedItem(destSubAccount);
            }

            // Try Default Order Entry Settings for this symbol's Exchange
            else if (subAccountItemName != null) {
                SubAccount subAccountItem = OESubAccountsData.getSubAccountByName(subAccountItemName);
                if (subAccountItem != null) {
                    setSelectedItem(subAccountItem);
                }
            }

            // try again with the exchange default set's own sub account property
            if (getSelectedIndex() == -1) {
                if (subAccountItemNameExchDef != null) {
                    SubAccount subAccount = OESubAccountsData.getSubAccountByName(subAccountItemNameExchDef);
                    if (subAccount != null) {
                        setSelectedItem(subAccount);
                    }
                }
            }
        }

    }

    /**
     * Does not clear the current selection first; returns true only when the destination default
     * exists and the box then holds an equal item, so a default missing from the list yields
     * false.
     */
    public boolean setDestDefaultSubAccount(Object destination) {
        boolean wasSet = false;

        if (OESubAccountsData.isFeatureEnabled()) {
            SubAccount destSubAccount = OESubAccountsData.getDestDefaultSubAccount(destination);
            if (destSubAccount != null) {
                setSelectedItem(destSubAccount);
                if (destSubAccount.equals(getSelectedItem())) {
                    wasSet = true;
                }
            }
        }

        return wasSet;
    }

    public boolean setAcctDefaultSubAccount(Object account) {
        boolean wasSet = false;

        if (OESubAccountsData.isFeatureEnabled()) {
            SubAccount acctSubAccount = OESubAccountsData.getAcctDefaultSubAccount(account);
            if (acctSubAccount != null) {
                setSelectedItem(acctSubAccount);
                if (acctSubAccount.equals(getSelectedItem())) {
                    wasSet = true;
                }
            }
        }

        return wasSet;
    }

    /**
     * A null target is ignored; otherwise its message is loaded as a target override, which keeps
     * the current selection when the message has no field 1327.
     */
    public void doTargetSubAccountOverride(NTarget target) {
        if (target != null) {
            loadFromTargetMessage(target.getOEMessage());
        }
    }

    public void loadFromTargetMessage(OEMessage targetMessage) {
        loadFromMessage(targetMessage, true);
    }

    public void loadFromMessage(OEMessage message) {
        loadFromMessage(message, false);
    }

    /**
     * A normal load clears the selection first, so a message without field 1327 leaves nothing
     * selected, while a target override keeps the current choice. With field 1327 present, the
     * best stored match is selected, or a TempSubAccount from the message is appended and
     * selected, so each such call can add another temporary entry.
     */
    private void loadFromMessage(OEMessage message, boolean isTargetOverride) {
        if (OESubAccountsData.isFeatureEnabled()) {
            if (message != null) {
                if (!isTargetOverride) {
                    setSelectedIndex(-1);
                }

                OEField field = message.findField(1327);
                if (field != null) {
                    SubAccount subAccount = OESubAccountsData.getSubAccountBestMatch(message);
                    if (subAccount == null) {
                        TempSubAccount tempItem = new TempSubAccount(message);
                        addItem(tempItem);
                        subAccount = tempItem;
                    }

                    if (subAccount != null) {
                        setSelectedItem(subAccount);
                    }
                }
            }
        }
    }

    /**
     * Returns false only when a chosen sub-account could not be selected; every other path returns
     * true. An absent field 1327 leaves the selection cleared and an empty name selects the first
     * entry if any. The value under 1327 must be a StringAttribute or null, or the cast throws.
     */
    public boolean loadFromAttributes(OrderAttributes attributes) {
        boolean success = true;

        if (OESubAccountsData.isFeatureEnabled()) {
            setSelectedIndex(-1);

            StringAttribute attr = (StringAttribute) attributes.get(1327);
            if (attr != null) {
                String name = attr.getString();
                if ((name != null) && (name.length() > 0)) {
                    SubAccount subAccount = OESubAccountsData.getSubAccountBestMatch(attributes);
                    // Example: a name with no stored match that OESubAccountsData treats as a
                    // system key leaves subAccount null, so nothing is selected and the result
                    // stays true.
                    if ((subAccount == null) && !OESubAccountsData.isSubAccountSystemKey(name)) {
                        TempSubAccount tempItem = new TempSubAccount(attributes);
                        addItem(tempItem);
                        subAccount = tempItem;
                    }

                    if (subAccount != null) {
                        setSelectedItem(subAccount);
                        //if select failed, notify that we need to retry with a newer definition
                        if (getSelectedIndex() == -1) {
                            success = false;
                        }
                    }
                }
                else {
                    if (getItemCount() > 0) {
                        setSelectedIndex(0);
                    }
                }
            }
        }

        return success;
    }

    /**
     * Built when no stored sub-account matches: copies name (1327), memo (883) and custom texts 1
     * to 3 (1318, 1319, 1563), and brackets the display name, e.g. ABC becomes [ABC].
     */
    private class TempSubAccount extends SubAccount {

        public TempSubAccount(OEMessage message) {
            String name = null;
            String display = null;
            String memo = null;
            String text1 = null;
            String text2 = null;
            String text3 = null;

            // Only OEFieldString values are read; a missing field or one of another type leaves
            // that property null.
            OEField field = message.findField(1327);
            if (field instanceof OEFieldString) {
                name = ((OEFieldString) field).getString();
            }

            field = message.findField(883);
            if (field instanceof OEFieldString) {
                memo = ((OEFieldString) field).getString();
            }

            field = message.findField(1318);
            if (field instanceof OEFieldString) {
                text1 = ((OEFieldString) field).getString();
            }

            field = message.findField(1319);
            if (field instanceof OEFieldString) {
                text2 = ((OEFieldString) field).getString();
            }

            field = message.findField(1563);
            if (field instanceof OEFieldString) {
                text3 = ((OEFieldString) field).getString();
            }

            display = "[" + OESubAccountsData.getSubAccountDisplayName(message) + "]";

            setName(name);
            setDisplayName(display);
            setMemo(memo);
            setCustomText1(text1);
            setCustomText2(text2);
            setCustomText3(text3);
            initSystemKey(true);
        }

        public TempSubAccount(OrderAttributes attributes) {
            String name = null;
            String display = null;
            String memo = null;
            String text1 = null;
            String text2 = null;
            String text3 = null;

            // Uses each attribute's toString(); an absent attribute leaves the property null, and
            // a value of another type under these keys makes the cast throw.
            StringAttribute attr = (StringAttribute) attributes.get(1327);
            if (attr != null) {
                name = attr.toString();
            }

            attr = (StringAttribute) attributes.get(883);
            if (attr != null) {
                memo = attr.toString();
            }

            attr = (StringAttribute) attributes.get(1318);
            if (attr != null) {
                text1 = attr.toString();
            }

            attr = (StringAttribute) attributes.get(1319);
            if (attr != null) {
                text2 = attr.toString();
            }

            attr = (StringAttribute) attributes.get(1563);
            if (attr != null) {
                text3 = attr.toString();
            }

            display = "[" + OESubAccountsData.getSubAccountDisplayName(attributes) + "]";

            setName(name);
            setDisplayName(display);
            setMemo(memo);
            setCustomText1(text1);
            setCustomText2(text2);
            setCustomText3(text3);
            initSystemKey(true);
        }
    }

}
