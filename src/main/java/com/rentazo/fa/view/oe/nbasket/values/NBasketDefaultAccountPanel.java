/*
 * Panel with a combo box of accounts, read-only ones left out, used to pick a default account and
 * write it onto basket entries. A checkbox enables or disables the combo; it is exposed through
 * getCheckBox but not added to this panel's own layout. setDefault preselects the combo from the
 * entries' current short account value and inserts a blank first item that is chosen when there is
 * no such value. updateAccount copies the selected account into three entry attributes.
 */
package com.rentazo.fa.view.oe.nbasket.values;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.oe.OEAccountCollection;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.basket.BasketConstants;
import com.rentazo.fa.data.oe.basket.BasketEntry;
import com.rentazo.fa.data.oe.basket.BasketEntryList;
import com.rentazo.fa.view.NPanel;
import com.rentazo.fa.view.oe.helpers.AccountComboBox;
import com.rentazo.fa.view.oe.nbasket.NBImportBasketTable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JCheckBox;

public class NBasketDefaultAccountPanel extends NPanel implements ActionListener
{
    private final JCheckBox accountCheckBox = new JCheckBox("Account", true);
    private final AccountComboBox accountComboBox = new AccountComboBox(false);
    private CellConstraints cell = new CellConstraints();

    public NBasketDefaultAccountPanel()
    {
        super();
        init();
    }

    private void init()
    {
        populateComboBox();
        // The prototype value fixes the combo's preferred width at ten wide characters, whatever
        // account names are loaded.
        accountComboBox.setPrototypeDisplayValue("mmmmmmmmmm");
        FormLayout layout = new FormLayout("left:default", "pref");
        setLayout(layout);

        add(accountComboBox, cell.xy(1, 1));

        // The checkbox is wired here but never laid out; a caller has to place the component
        // returned by getCheckBox.
        accountCheckBox.addActionListener(this);
    }

    private void populateComboBox()
    {
        OEAccountCollection accountCollection = OEServerConnection.getAccountCollection();
        // Without an account collection the combo stays empty.
        if (accountCollection != null)
        {
            List<OEMessageAccount> accountVector = accountCollection.getAccountListMinusReadOnly();
            accountComboBox.setData(accountVector);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        if (e.getSource() == accountCheckBox)
        {
            // Toggling the checkbox enables or disables the combo to match its new state.
            accountComboBox.setEnabled(isSelected());
        }
    }

    public boolean isSelected()
    {
        return accountCheckBox.isSelected();
    }

    public void setSelected(boolean isSelectAll)
    {
        accountCheckBox.setSelected(isSelectAll);
        accountComboBox.setEnabled(isSelectAll);
    }

    public JCheckBox getCheckBox()
    {
        return accountCheckBox;
    }

    public OEMessageAccount getSelectedAccount()
    {
        return accountComboBox.getSelectedAccount();
    }

    public void updateAccount(BasketEntry basketEntry)
    {
        // The same selected account object is passed for all three attributes, so short account,
        // account and company name come from one choice.
        OEMessageAccount accountSelected = getSelectedAccount();

        // Any exception is swallowed: attributes set before a failure keep their new values and
        // the later ones are skipped.
        try
        {
            basketEntry.setAttributeValue(BasketConstants.ACCT_SHORT, accountSelected);
            basketEntry.setAttributeValue(BasketConstants.ACCOUNT, accountSelected);
            basketEntry.setAttributeValue(BasketConstants.COMPANY_NAME, accountSelected);
        }
        catch (Exception e)
        {
            //ignore all errors
        }
    }

    public void setDefault(BasketEntry entry)
    {
        String account = NBasketEditValuesUtil.getDefaultStr(entry, BasketConstants.ACCT_SHORT);
        setComboBox(account);
    }

    public void setDefault(BasketEntryList entryList)
    {
        String account = NBasketEditValuesUtil.getDefaultStr(entryList, BasketConstants.ACCT_SHORT);
        setComboBox(account);
    }

    private void setComboBox(String account)
    {
        // The blank item is inserted only when item 0 is not already " ", so repeated setDefault
        // calls do not stack blanks.
        if (!" ".equals(accountComboBox.getItemAt(0)))
        {
            accountComboBox.insertItemAt(" ", 0);
        }
        if (account != null)
        {
            // A non-null short account is mapped through NBImportBasketTable.getAccount to the
            // item to select; a null one selects the blank item at index 0.
            accountComboBox.setSelectedItem(NBImportBasketTable.getAccount(account));
        }
        else
        {
            accountComboBox.setSelectedIndex(0);
        }

        // Re-syncing the enabled state keeps the combo disabled while the checkbox is cleared.
        accountComboBox.setEnabled(isSelected());
    }
}
