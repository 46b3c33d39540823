/*
 * Resets one editor component to a default value when a clear button fires this listener. The kind
 * of component picks the branch. Formatted text fields, the destination combo, the account combo
 * and other plain combo boxes get the default string. The sub-account combo selects the entry
 * whose name or system key matches, and an enum combo is cleared to no selection. Resetting the
 * destination combo also asks the parent editor to clear the components that depend on it.
 */
package com.rentazo.fa.view.oe.preferences;

import com.rentazo.fa.data.oe.SubAccount;
import com.rentazo.fa.view.common.ui.EnumComboBox;
import com.rentazo.fa.view.oe.DestinationComboBox;
import com.rentazo.fa.view.oe.helpers.AccountComboBox;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;

public class ClearDefaultButtonActionListener implements ActionListener
{
    private final CustomDefaultsEditor parent;
    private final JComponent component;
    private final String defaultStr;

    ClearDefaultButtonActionListener(CustomDefaultsEditor parent, JComponent component, String defaultStr)
    {
        this.parent = parent;
        this.component = component;
        this.defaultStr = defaultStr;
    }

    /**
     * A null counts as not the default, and the match ignores case, so "Day" matches "DAY".
     */
    private boolean isNullOrNotDefault(String text)
    {
        return (null == text || !text.equalsIgnoreCase(defaultStr));
    }
    
    @Override
    public void actionPerformed(ActionEvent e)
    {       
        // Without a parent or a component there is nothing to reset.
        if (null == parent || null == component) return;
        
        // Events whose source is not a JButton are ignored.
        if (e.getSource() instanceof JButton)
        {
            // Each field is reset to the default string if not set already; the destination combo box
            // additionally clears the components that depend on it
            if (this.component instanceof JFormattedTextField)
            {
                String text = ((JFormattedTextField) component).getText();
                if (!text.equalsIgnoreCase(defaultStr))
                {
                    ((JFormattedTextField) component).setText(defaultStr);
                }
            }
            else if (this.component instanceof DestinationComboBox)
            {
                String text = null;
                DestinationComboBox destinationComboBox = (DestinationComboBox) component;
                Object item = destinationComboBox.getSelectedItem();
                if( item instanceof String )
                {
                    text = (String) item;
                }
                if (isNullOrNotDefault(text))
                {
                    destinationComboBox.setSelectedItem(defaultStr);
                }
                // Runs even when the destination already held the default.
                parent.clearDestinationComboBoxComponents(defaultStr);
            }
            else if (component == parent.getAccountCombo())
            {
                AccountComboBox acctCombo = parent.getAccountCombo();
                String text = null;
                Object item = acctCombo.getSelectedItem();
                if( item instanceof String )
                {
                    text = (String) item;
                }
                if (isNullOrNotDefault(text))
                {
                    acctCombo.setSelectedItem(defaultStr);
                }
            }
            else if (component == parent.getSubAccountCombo())
            {
                JComboBox subAcctCombo = parent.getSubAccountCombo();
                
                // Selects the first item whose name or system key equals the default, ignoring
                // case. With no match the selection is left unchanged. Every item is cast to
                // SubAccount.
                for (int index = 0; index < subAcctCombo.getItemCount(); index++)
                {
                    SubAccount item = (SubAccount) subAcctCombo.getItemAt(index);
                    if (item.getName().equalsIgnoreCase(defaultStr) || item.getSystemKey().equalsIgnoreCase(defaultStr))
                    {
                        subAcctCombo.setSelectedIndex(index);
                        return;
                    }
                }
            }
            else if (component instanceof EnumComboBox)
            {
                String text = null;
                EnumComboBox enumComboBox = (EnumComboBox) component;
                Object selectedItem = enumComboBox.getSelectedItem();
                // A null selection already counts as cleared. A non-default value is cleared to
                // null rather than set to defaultStr.
                if(  selectedItem != null )
                {
                    text = selectedItem.toString();
                    if (isNullOrNotDefault(text))
                    {
                        enumComboBox.setSelectedItem(null);
                    }                    
                }
            }
            else if (component instanceof JComboBox)
            {
                // The selected item is cast to String. A null selection or a non-default value is
                // replaced with the default.
                String text = (String) ((JComboBox) component).getSelectedItem();
                if (isNullOrNotDefault(text))
                {
                    ((JComboBox) component).setSelectedItem(defaultStr);
                }
            }
        }
    }
}
