/*
 * Provides the sub-account step of an order change ticket: a panel with one combo box that reads
 * the sub-account attribute 1327 from a plugin's OrderAttributes and writes the user's choice
 * back. The constructor builds the controls and layout first, so the combo is already populated
 * when updatePanelFromAction picks the selection. Items are loaded only while the sub-accounts
 * feature is enabled; otherwise the combo stays empty and updateActionFromPanel leaves the
 * attributes untouched.
 */
package com.rentazo.fa.view.action.defaultactions.orderchangeticket;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.attribute.StringAttribute;
import com.rentazo.fa.data.oe.OESubAccountsData;
import com.rentazo.fa.data.oe.SubAccount;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.resources.lang.DefaultActionsLangBundle;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.action.ActionUtil;
import com.rentazo.fa.view.common.ui.NJComboBox;
import com.rentazo.fa.view.common.ui.NLabel;

import java.awt.BorderLayout;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.JPanel;

class UpdateSubAccountPanel extends JPanel {
    /**
     * Shared by every instance; the two label strings below are looked up from it once per panel.
     */
    private static ResourceBundle theStringBundle = ResourceBundle.getBundle(DefaultActionsLangBundle.class.getName());
    private final String SUBACCOUNT_LABEL = theStringBundle.getString("USAP_SubAccount");
    private final String UPDATE_SUBACCOUNT_COMMAND = theStringBundle.getString("OTAP_Update_SubAccount");

    private final NJComboBox subAccountCombo = new NJComboBox();

    public UpdateSubAccountPanel(NeoPlugin neoPlugin) {
        init();
        updatePanelFromAction(neoPlugin);
    }

    private void init() {
        this.initControls();
        this.initLayout();
        this.setComponentNames();

        View.changeFontStatic(this, ActionUtil.actionCreateDefaultFont);
    }

    private void initControls() {
        // The prototype sets the combo's preferred width from this sample text instead of from the
        // longest sub-account name.
        this.subAccountCombo.setPrototypeDisplayValue("mmmmmmmmmmmmmm");
        this.populateSubAccountCombo();
    }

    private void initLayout() {
        CellConstraints cc = new CellConstraints();
        // The label sits in column 2 and the combo in column 4; grow weights 25, 25 and 50 give
        // the right gutter twice the spare width of the left, so the pair sits left of centre, and
        // the 50px first row leaves space above it.
        JPanel gridPane = new JPanel(
            new FormLayout("10px:grow(25), default, 3dlu, fill:default:grow(25), 10px:grow(50)", "50px, default, 10px"));

        gridPane.add(new JLabel(SUBACCOUNT_LABEL), cc.xy(2, 2));
        gridPane.add(this.subAccountCombo, cc.xy(4, 2));

        NLabel headerLabel = new NLabel(UPDATE_SUBACCOUNT_COMMAND);
        headerLabel.setFontBold();

        this.setLayout(new BorderLayout());
        this.add(headerLabel, BorderLayout.NORTH);
        this.add(gridPane, BorderLayout.CENTER);
    }

    private void setComponentNames() {
        this.subAccountCombo.setName("field.combobox.subAccount");
    }

    private void updatePanelFromAction(NeoPlugin action) {

        // Cleared first so that every early return below leaves nothing selected.
        this.subAccountCombo.setSelectedIndex(-1);

        if (action == null) {
            return;
        }

        OrderAttributes attributes = (OrderAttributes) action.getAttributes();
        if (attributes == null) {
            return;
        }

        // 1327 is the sub-account attribute
        StringAttribute attr = (StringAttribute) attributes.get(1327);
        if (attr != null) {
            String name = attr.toString();

            // An empty value selects index 0 only when that item is the none entry; otherwise the
            // combo stays unselected.
            if (name == null || name.length() == 0) {

                // if there are items in the list, then choose the empty
                // one

                if (this.subAccountCombo.getItemCount() > 0) {
                    SubAccount subAccount = (SubAccount) this.subAccountCombo.getItemAt(0);
                    if (subAccount != null && subAccount.isNoneSubAccount()) {
                        this.subAccountCombo.setSelectedIndex(0);
                    }
                }
            }
            else {
                // A non-empty value is matched by name; when no sub-account matches, the cleared
                // selection stays.
                SubAccount subAccount = OESubAccountsData.getSubAccountByName(name);
                if (subAccount != null) {
                    this.subAccountCombo.setSelectedItem(subAccount);
                }
            }
        }

    }

    public void updateActionFromPanel(NeoPlugin action) {

        if (action == null) {
            return;
        }

        OrderAttributes attributes = (OrderAttributes) action.getAttributes();
        if (attributes == null) {
            return;
        }

        // With the feature off, attribute 1327 is not written at all, so any value it already
        // holds is kept.
        if (OESubAccountsData.isFeatureEnabled() == false) {
            return;
        }

        SubAccount subAccount = (SubAccount) this.subAccountCombo.getSelectedItem();
        // A real choice writes its system key; the none entry and an empty selection both write an
        // empty string, which updatePanelFromAction maps back to the none entry.
        if (subAccount != null && subAccount.isNoneSubAccount() == false) {
            attributes.put(new StringAttribute(1327, subAccount.getSystemKey()));
        }
        else {
            attributes.put(new StringAttribute(1327, ""));
        }
    }

    private void populateSubAccountCombo() {

        if (OESubAccountsData.isFeatureEnabled() == false) {
            return;
        }

        // Cleared before loading so items are never added twice; the list includes a blank entry,
        // which updatePanelFromAction looks for at index 0.
        this.subAccountCombo.removeAllItems();
        List<SubAccount> list = OESubAccountsData.getSubAccountListWithBlank();
        if (list != null && list.size() > 0) {

            Iterator<SubAccount> i = list.iterator();
            while (i.hasNext()) {
                this.subAccountCombo.addItem(i.next());
            }
        }

        // Loading ends with no selection; updatePanelFromAction chooses the item afterwards.
        this.subAccountCombo.setSelectedIndex(-1);
    }

}
