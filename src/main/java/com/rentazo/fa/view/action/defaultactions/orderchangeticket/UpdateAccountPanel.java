/*
 * Shows one account combo box that edits the account stored in an order action's attributes. The
 * constructor fills the combo from the server connection's account collection plus a blank entry,
 * lays it out, and then copies the action's current account into it. updateActionFromPanel writes
 * the choice back. The account name is kept under key 24, and, when the none-account setting
 * allows it, the none marker is kept under key 145. The combo must be filled before
 * updatePanelFromAction runs, because selection can only pick items already in its model.
 */
package com.rentazo.fa.view.action.defaultactions.orderchangeticket;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.attribute.StringAttribute;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.resources.lang.DefaultActionsLangBundle;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.action.ActionUtil;
import com.rentazo.fa.view.action.ConfirmOrderPanel;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.oe.helpers.AccountComboBox;
import com.rentazo.util.StringOut;

import java.awt.BorderLayout;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.JPanel;

class UpdateAccountPanel extends JPanel
{
    private static final ResourceBundle theStringBundle = ResourceBundle.getBundle(DefaultActionsLangBundle.class.getName());
    private static final String ACCOUNT_LABEL = theStringBundle.getString("UAP_Account");
    private static final String UPDATE_ACCOUNT_LABEL = theStringBundle.getString("UAP_Update_Account");

    /**
     * Filled once in the constructor; both the read path and the write path work from its current
     * selection.
     */
    private final AccountComboBox accountCB = new AccountComboBox(true, false, true);

    public UpdateAccountPanel(NeoPlugin neoPlugin)
    {
        super();

        // The account list and the blank entry must be in place before updatePanelFromAction, or
        // setSelectedItem would find no matching account and the combo would stay unselected.
        accountCB.setData(OEServerConnection.getAccountCollection().getAccountList());
        accountCB.insertBlankAccount();

        init();

        updatePanelFromAction(neoPlugin);
    }

    private void init()
    {
        initLayout();
        setComponentNames();

        View.changeFontStatic(this, ActionUtil.actionCreateDefaultFont);
    }

    private void initLayout() {
        setLayout(new BorderLayout());

        CellConstraints cell = new CellConstraints();
        JPanel gridPane = new JPanel(new FormLayout(
                "10px:grow(30), right:default, 3dlu, fill:[100dlu, default, 150dlu], 10px:grow(70)",
                "50px, default, 10px"));

        // The label sits in the right-aligned column 2 and the combo in column 4, whose width
        // stays between 100dlu and 150dlu; the two outer growing columns split spare width 30 to
        // 70.
        gridPane.add(new JLabel(ACCOUNT_LABEL), cell.xy(2, 2));	
    	gridPane.add(accountCB, cell.xy(4, 2));	

        NLabel headerLabel = new NLabel(UPDATE_ACCOUNT_LABEL);
        headerLabel.setFontBold();

        add(headerLabel, BorderLayout.NORTH);
        add(gridPane, BorderLayout.CENTER);
    }

    private void setComponentNames()
    {
        accountCB.setName("cb.account");
    }

    /**
     * Copies the action's stored account into the combo; a null action or null attributes leave
     * the combo as the constructor set it.
     */
    private void updatePanelFromAction(NeoPlugin action)
    {
        if (action == null)
        {
            return;
        }

        OrderAttributes attrs = (OrderAttributes) action.getAttributes();
        if (attrs == null)
        {
            return ;
        }

        // Also see about setting the account combo to "(None)"
        boolean accountComboNeedsSetting = true;
        // Clears the selection first, so an action whose stored account is missing or unknown
        // shows nothing selected.
        accountCB.setSelectedIndex(-1);

        StringAttribute accountAttr = (StringAttribute) attrs.get(24);
        if (accountAttr != null)
        {
            // The attribute holds only a name, so it is resolved to the account object through the
            // server collection; an unknown name leaves the combo cleared.
            OEMessageAccount account = OEServerConnection.getAccountCollection().getAccountByName(accountAttr.toString());
            if (account != null)
            {
                accountCB.setSelectedItem(account);

                // Only an index above 0 counts as a real account being selected; otherwise the
                // none-account check below still gets a chance.
                if (accountCB.getSelectedIndex() > 0)
                {
                    accountComboNeedsSetting = false;
                }
            }
        }

        // Runs only when no real account was selected and the none account is permitted; a key-145
        // value equal to AccountComboBox.NONE, ignoring case, then selects the blank entry.
        if (accountComboNeedsSetting && ConfirmOrderPanel.allowTraderToSaveActionWithNoneAccount())
        {
            StringAttribute shortNameAttr = (StringAttribute) attrs.get(145);
            if (shortNameAttr != null)
            {
                if (shortNameAttr.toString().equalsIgnoreCase(AccountComboBox.NONE))
                {
                    accountCB.selectBlankAccount();

                    accountComboNeedsSetting = false;
                }
            }
        }
    }

    /**
     * A real selected account stores its name under key 24. With no account name, key 145 gets
     * AccountComboBox.NONE only when the none account is allowed and the selected item's text
     * matches NONE ignoring case; in any other case nothing is written. A null action or null
     * attributes return with no change.
     */
    public void updateActionFromPanel(NeoPlugin action)
    {
        if (action == null)
        {
            return;
        }

        OrderAttributes attrs = (OrderAttributes) action.getAttributes();
        if (attrs == null)
        {
            return ;
        }

        try
        {
            OEMessageAccount selectedAccount = accountCB.getSelectedAccount();
            String accountName = (selectedAccount == null) ? null : selectedAccount.getAccountName();
            if (accountName == null)
            {
                if (ConfirmOrderPanel.allowTraderToSaveActionWithNoneAccount())
                {
                    Object obj = accountCB.getSelectedItem();
                    if (obj != null)
                    {
                        if (obj.toString().equalsIgnoreCase(AccountComboBox.NONE))
                        {
                            StringAttribute noneAttr =
                                new StringAttribute(145,
                                                    AccountComboBox.NONE);

                            attrs.put(noneAttr);
                        }
                    }
                }
            }
            else
            {
                StringAttribute accountAttribute =
                    new StringAttribute(24, accountName);
                attrs.put(accountAttribute);
            }
        }
        catch (Exception ex)
        {
            // Any failure while reading the combo or storing the attribute is printed and
            // swallowed, so the caller always sees a normal return.
            StringOut.printException(ex);
        }
    }
}
