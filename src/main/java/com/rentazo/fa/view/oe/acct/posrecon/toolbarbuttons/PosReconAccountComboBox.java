/*
 * Provides a non-editable, auto-completing account combo box for the position/reconciliation
 * toolbar. Items show as the account name, both in the auto-complete text callback and in a
 * renderer that italicizes disabled accounts. setSelectedAccount and setAccounts change the
 * selection in code while the action listeners are detached, so these changes do not fire them.
 * The detach and reattach steps share one listener cache, must run in pairs, and check the calling
 * thread through InvokeSwing.
 */
package com.rentazo.fa.view.oe.acct.posrecon.toolbarbuttons;

import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.view.InvokeSwing;
import com.rentazo.fa.view.autocomplete.ItemStringCallbackInterface;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.helpers.AccountComboBoxNew;
import com.rentazo.util.StringOut;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.JTextField;

public class PosReconAccountComboBox extends AccountComboBoxNew
{
    private static final long serialVersionUID = 1L;

    /**
     * Holds the action listeners detached by disableSelectAccountListeners until
     * enableSelectAccountListeners puts them back and empties it.
     */
    private final List<ActionListener> selectAccountListenersCache;

    public PosReconAccountComboBox()
    {
        super(false, false);
        this.selectAccountListenersCache = new ArrayList<>();

        // Starts with an empty model; setAccounts fills it through setData.
        setModel(new DefaultComboBoxModel<>());
        setEditable(false);
        setAutoCompleteEnabled(true);
        
        final JTextField editorField = NSwingUtils.getComboBoxEditorTextField(this);

        if (editorField != null)
        {
            editorField.setSelectedTextColor(LAFSettings.getSelectedTextFgColor());
            editorField.setSelectionColor(LAFSettings.getSelectedTextBgColor());
        }

        // Supplies the auto-complete text: an account's name, a string field's string, otherwise
        // toString, with null staying null. If getAccountName throws, the exception is printed and
        // the later checks run, ending at toString.
        setItemStringCallback(new ItemStringCallbackInterface()
        {
            @Override
            public String getItemName(final Object item)
            {
                if (item instanceof OEMessageAccount)
                {
                    try
                    { 
                        return ((OEMessageAccount) item).getAccountName(); 
                    }
                    catch (Exception e)
                    { 
                        StringOut.printException(e); 
                    }
                }
                
                if (item instanceof OEFieldString)
                {
                    return ((OEFieldString) item).getString();
                }

                return (item == null ? null : item.toString());
            }
        });

        setRenderer(new AccountNameRenderer());
    }

    @Override
    public OEMessageAccount getSelectedAccount()
    {
        return super.getSelectedAccount();
    }

    void setSelectedAccount(final OEMessageAccount account)
    {
        InvokeSwing.checkAccessThread();
        disableSelectAccountListeners();

        // Clearing the index first keeps the old account from staying selected when the combo box
        // does not take the new item.
        setSelectedIndex(-1);
        setSelectedItem(account);

        enableSelectAccountListeners();
    }

    void setAccounts(final List<OEMessageAccount> accounts)
    {
        disableSelectAccountListeners();

        // Read before setData replaces the items, so the earlier choice can be restored
        // afterwards.
        OEMessageAccount prevSelectedItem = getSelectedAccount();
        setData(accounts, false);
        setSelectedIndex(-1);

        if (prevSelectedItem != null)
        {
            setSelectedItem(prevSelectedItem);
        }
        // Falls back to the first item when the previous account is absent or nothing was
        // selected. If the previous account is missing from a new list of three, index 0 is
        // selected; an empty list leaves no selection.
        if (getSelectedItem() == null && getItemCount() > 0)
        {
            setSelectedIndex(0);
        }

        // Listeners come back only after the selection has settled, so none of them fires for
        // these changes.
        enableSelectAccountListeners();
    }

    private void disableSelectAccountListeners()
    {
        InvokeSwing.checkAccessThread();
        // A second disable before enable adds only listeners attached since the first, because the
        // earlier ones are already off the combo box.
        selectAccountListenersCache.addAll(Arrays.asList(getActionListeners()));

        for (ActionListener selectAccountListener : selectAccountListenersCache)
        {
            removeActionListener(selectAccountListener);
        }
    }

    private void enableSelectAccountListeners()
    {
        InvokeSwing.checkAccessThread();
        for (ActionListener selectAccountListener : selectAccountListenersCache)
        {
            addActionListener(selectAccountListener);
        }
        selectAccountListenersCache.clear();
    }
    
    public void disableListeners()
    {
        disableSelectAccountListeners();
    }
    
    public void enableListeners()
    {
        enableSelectAccountListeners();
    }
    
    private class AccountNameRenderer extends DefaultListCellRenderer
    {
        @Override
        public Component getListCellRendererComponent(final JList list, final Object value, final int index, 
                final boolean isSelected, final boolean cellHasFocus)
        {
            String name = null;
            boolean accountIsDisabled = false;
            
            if (value != null)
            {
                if (value instanceof OEMessageAccount)
                {
                    try
                    {
                        final OEMessageAccount account = (OEMessageAccount)value;
                        name = account.getAccountName();
                        accountIsDisabled = account.isTypeDisabled();
                    }
                    catch (Exception e)
                    {
                        StringOut.printException(e);
                    }
                }
                else
                {
                    name = value.toString();
                }
            }
            
            // A missing or failed name renders as an empty cell rather than the text "null".
            if (name == null) { name = ""; }

            final Component comp = super.getListCellRendererComponent(list, name, index, isSelected, cellHasFocus);

            // Index -1 is the closed combo box's display area, which keeps the normal colors even
            // when its value is selected; only list rows get the selection colors.
            if (isSelected && index >= 0)
            {
                comp.setForeground(LAFSettings.getSelectedTextFgColor());
                comp.setBackground(LAFSettings.getSelectedTextBgColor());
            }
            else
            {
                comp.setForeground(LAFSettings.getTextFgColor());
                comp.setBackground(LAFSettings.getTextBgColor());
            }
            
            // Disabled accounts are marked by deriving an italic version of the component's
            // current font.
            if (accountIsDisabled)
            {
                final Font font = comp.getFont();
                comp.setFont(font.deriveFont(Font.ITALIC));
            }
            return comp;
        }
    }
}
