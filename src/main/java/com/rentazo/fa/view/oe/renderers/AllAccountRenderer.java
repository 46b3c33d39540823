/*
 * List renderer for accounts: an OEMessageAccount shows as its display name, optionally followed
 * by its company in parentheses. It is drawn in italics when its type is disabled, and its tooltip
 * is its account name. OEFieldString values show their string, and anything else renders as usual.
 */
package com.rentazo.fa.view.oe.renderers;

import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessageAccount;

import java.awt.Component;
import java.awt.Font;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComponent;
import javax.swing.JList;

/**
 * Cell renderer that shows an account name instead of the Account object.
 */
public class AllAccountRenderer extends DefaultListCellRenderer
{

   /**
    * When true, the company is appended, so display name "Main" with company "North" shows as
    * "Main (North)"; the no-argument constructor leaves it false.
    */
   boolean showCompany = false;

   public AllAccountRenderer()
   {
      this(false);
   }

   public AllAccountRenderer(final boolean showCompany)
   {
      this.showCompany = showCompany;
   }

   /**
    * Get the list cell renderer component.
    * 
    * @param list the list reference
    * @param value the value
    * @param index the row index
    * @param isSelected selected flag
    * @param cellHasFocus whether cell has focus
    * @return the component
    */
   public Component getListCellRendererComponent(final JList list, final Object value, final int index, final boolean isSelected, final boolean cellHasFocus)
   {

      if (value instanceof OEMessageAccount)
      {
         OEMessageAccount account = (OEMessageAccount) value;
         try
         {
            String companyName = ((OEMessageAccount) value).getCompany();
            String accountName = ((OEMessageAccount) value).getDisplayName();
            String company = showCompany ? " (" + companyName + ")" : "";
            String listObject = accountName + company;
            Component comp =
                             super.getListCellRendererComponent(list, listObject, index, isSelected,
                                                                cellHasFocus);
            // Suffix for the tooltip, so a disabled account with account name "A1" gets "A1 is
            // disabled".
            String isDisabled = "";

            // Disabled
            if (account.isTypeDisabled())
            {
               Font f = comp.getFont();
               // Keeps the font family and size and changes only the style to italic.
               comp.setFont(new Font(f.getName(), Font.ITALIC, f.getSize()));
               isDisabled = isDisabled.concat(" is disabled");
            }

            // The tooltip uses the account name rather than the display name shown in the cell.
            if (comp instanceof JComponent)
               ((JComponent) comp).setToolTipText(((OEMessageAccount) value).getAccountName() + isDisabled);

            return comp;
         }
         catch (final Exception e)
         {
            // Any failure while reading the account prints the stack trace and renders the cell
            // with a null value, which DefaultListCellRenderer shows as empty text.
            e.printStackTrace();
            return super.getListCellRendererComponent(list, null, index, isSelected, cellHasFocus);
         }
      }
      else if (value instanceof OEFieldString)
      {
         return super.getListCellRendererComponent(list, ((OEFieldString) value).getString(), index, isSelected, cellHasFocus);
      }
      else
      {
         return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
      }
   }
}
