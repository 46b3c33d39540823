/*
 * Renders list entries as plain text. An OEMessageAccount shows its account name and gets its
 * display name as tooltip, an OEFieldString shows its string, and any other value goes to the
 * default renderer unchanged. For an account whose type is disabled, the text is italic and the
 * tooltip ends with " is disabled".
 */
package com.rentazo.fa.view.oe;

import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessageAccount;

import java.awt.Component;
import java.awt.Font;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComponent;
import javax.swing.JList;

/**
 * A specialized ListCellRenderer for display a list of OEMessageAcounts or OEFieldStrings by binding the account name string 
 * which is what you want to display
 */
public class AccountNameRenderer extends DefaultListCellRenderer
{

    public Component getListCellRendererComponent(JList list, Object value, int index,
            boolean isSelected, boolean cellHasFocus)
    {
        if(value instanceof OEMessageAccount)
        {
            OEMessageAccount account = (OEMessageAccount)value;

            try
            {
                // The superclass resets the font from the list on each call, so the italic font
                // set below applies to this cell only.
                Component comp = super.getListCellRendererComponent(list, ((OEMessageAccount)value)
                        .getAccountName(), index, isSelected, cellHasFocus);
               
                //if the account type is disabled change the font to be italic
                String isDisabled = "";
                if(account.isTypeDisabled())
                {
                    Font f = comp.getFont();
                    comp.setFont(new Font(f.getName(), Font.ITALIC, f.getSize()) );
                    isDisabled = isDisabled.concat(" is disabled");
                }
                if(comp instanceof JComponent)
                    ((JComponent)comp).setToolTipText(((OEMessageAccount)value).getDisplayName() + isDisabled);
                return comp;
    
            } catch (Exception e)
            {
                // On any failure the cell is rendered with a null value, which the default
                // renderer shows as empty text.
                e.printStackTrace();
                return super.getListCellRendererComponent(list, null, index, isSelected, cellHasFocus);
            }
        } 	else if (value instanceof OEFieldString)
        {
            return super.getListCellRendererComponent(list, ((OEFieldString)value).getString(), index, isSelected, cellHasFocus);
        } else 
            return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
    }

}
