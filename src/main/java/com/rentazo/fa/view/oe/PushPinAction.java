/*
 * Swaps the tooltip of the toggle button that fired the event to say whether the ticket will stay
 * open (selected) or close (deselected); events from any other source change nothing.
 */
package com.rentazo.fa.view.oe;

import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.view.ViewAction;
import com.rentazo.fa.view.common.ui.NeboToggleButton;

import java.awt.event.ActionEvent;

public class PushPinAction extends ViewAction
{
  /**
   * Both tooltip texts are loaded from the resource handler once, when the class is initialized.
   */
  public final static String TICKET_OPEN_STR = OrderEntryStrings.resourceHandler.getString("ticket.will.stay.open");
  public final static String TICKET_CLOSE_STR = OrderEntryStrings.resourceHandler.getString("ticket.will.close");

  @Override
  public void actionPerformed(ActionEvent e)
  {
    Object source = e.getSource();
    if (source instanceof NeboToggleButton)
    {
      NeboToggleButton button = (NeboToggleButton) source;
      if (button.isSelected())
      {
        button.setToolTipText(TICKET_OPEN_STR);
      }
      else
      {
        button.setToolTipText(TICKET_CLOSE_STR);
      }
    }
  }

}
