/*
 * Basket action that asks the current NBasketView to refresh its accounts; it carries a name but
 * no icon.
 */
package com.rentazo.fa.view.oe.nbasket.action;

import com.rentazo.fa.view.oe.nbasket.NBasketFrame;
import com.rentazo.fa.view.oe.nbasket.NBasketView;

import java.awt.event.ActionEvent;

import javax.swing.Action;

public class NBasketActionRefreshAccount extends NBasketAction
{

  public NBasketActionRefreshAccount()
  {
  }

  public NBasketActionRefreshAccount(NBasketView basketView)
  {
    super(basketView);
    putValue(Action.NAME, "Refresh Accounts");
  }

  public NBasketActionRefreshAccount(NBasketFrame basketFrame)
  {
    super(basketFrame);
    putValue(Action.NAME, "Refresh Accounts");
  }

  public void actionPerformed(ActionEvent e)
  {
    super.actionPerformed(e);
  }

  /**
   * Works on the view, not the frame, so it acts only when basketView is non-null, whichever
   * constructor was used.
   */
  protected void doAction()
  {
    if (basketView != null)
    {
      basketView.doActionRefreshAccounts();
    }
  }

}
