/*
 * Renderer for an accept button cell: each instance carries the accept tooltip text and button
 * name, both loaded once from the resource strings. It uses the green check icon unless an icon is
 * supplied, and its text form is the tooltip label.
 */
package com.rentazo.fa.view.oe.renderers;

import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;

import javax.swing.Icon;

public class AcceptButtonOETableCellRenderer extends ButtonOETableCellRenderer
{
   private static String ACCEPT_LABEL = OrderEntryStrings.resourceHandler.getString("tool.tip.button.accept");
   private static String BUTTON_NAME = OrderEntryStrings.resourceHandler.getString("account.view.label.accept");

   public AcceptButtonOETableCellRenderer()
   {
      super();

      setIcon(ViewDefaults.getGreenCheckSmall());
      setToolTipText(ACCEPT_LABEL);
      setName(BUTTON_NAME);
   }

   public AcceptButtonOETableCellRenderer(final Icon icon)
   {
      super(icon);
      setToolTipText(ACCEPT_LABEL);
      setName(BUTTON_NAME);
   }

   public String toString()
   {
      return ACCEPT_LABEL;
   }
}
