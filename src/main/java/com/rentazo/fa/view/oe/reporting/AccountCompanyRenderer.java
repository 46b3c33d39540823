/*
 * Renders list cells for account/company items and for string fields, passing the label text to
 * the default Swing renderer. For list items it shows an account whose type is disabled in
 * italics. It also sets a tooltip naming the account, with a disabled note, or else the company.
 * Other values fall through to default rendering.
 */
package com.rentazo.fa.view.oe.reporting;

import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessageAccount;

import java.awt.Component;
import java.awt.Font;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComponent;
import javax.swing.JList;

public class AccountCompanyRenderer extends DefaultListCellRenderer
   {

   public Component getListCellRendererComponent( JList list, Object value, int index, boolean isSelected,
         boolean cellHasFocus )
   {
      if ( value instanceof AccountCompanyListItem )
      {
         AccountCompanyListItem accountCompany = (AccountCompanyListItem)value;
         try
         {
            // The default renderer sets the font from the list on each call, so the italic set
            // below applies to this cell only and does not carry over to the next cell drawn.
            Component comp = super.getListCellRendererComponent( list, accountCompany.getDisplayValue(), index, isSelected, cellHasFocus );
            //
            // disabled account types
            //
            String isDisabled = "";
            OEMessageAccount account = accountCompany.getUnderlyingAccount();
            // Company items carry a null account, so only account items are checked. A disabled
            // type keeps the same font name and size but turns italic, and " is disabled" is
            // appended to the tooltip text.
            if ( account != null && account.isTypeDisabled() )
            {
               Font f = comp.getFont();
               comp.setFont( new Font( f.getName(), Font.ITALIC, f.getSize() ));
               isDisabled = isDisabled.concat( " is disabled");
            }
            
            // The tooltip shows the account name, or the company name for a company item.
            if (comp instanceof JComponent) {
               if (account != null) {
                  ((JComponent)comp).setToolTipText( account.getAccountName() + isDisabled);
               } else {
                  ((JComponent)comp).setToolTipText( accountCompany.getUnderlyingCompany());
               }
            }
            return comp;
         }
         catch ( Exception e )
         {
            // Any failure while building the cell, for example a display value read from an unset
            // account, falls back to a cell with null value, which the default renderer shows as
            // empty text.
            e.printStackTrace();
            return super.getListCellRendererComponent( list, null, index, isSelected, cellHasFocus );
         }
      }
      else if ( value instanceof OEFieldString )
      {
         // String fields show their contained string rather than the object's toString.
         return super.getListCellRendererComponent( list, ( (OEFieldString)value ).getString(), index, isSelected, cellHasFocus );

      }
      else
      {
         return super.getListCellRendererComponent( list, value, index, isSelected, cellHasFocus );
      }
   }

   }
