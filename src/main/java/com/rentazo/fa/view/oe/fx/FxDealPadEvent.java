package com.rentazo.fa.view.oe.fx;

import java.awt.event.ActionEvent;

/**
 * This is the class which defines the event used by the OE FxTickets.
 * Listeners implementing ActionListener will receive callbacks of this
 * event type
 */
public class FxDealPadEvent extends ActionEvent
{
  /**
   * Passed as the ActionEvent id. CCY_ID and CONTRA_ID tell which of the two currencies a
   * currency-button pick sets.
   */
  public static final int ACCT_ID = 1;
  public static final int SIDE_ID = 2;
  public static final int KEYPAD_ID = 3;
  public static final int CCY_ID = 4;
  public static final int CONTRA_ID = 5;
  public static final int TENOR_ID = 6;
  public static final int ACTION_ID = 7;

  public FxDealPadEvent(Object source, int id, String actionCommand)
  {
    super(source, id, actionCommand);
  }
}
