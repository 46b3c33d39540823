/*
 * Basket action that asks the owning NBasketFrame to add a new empty basket; both non-empty
 * constructors set the same name and add-basket icon.
 */
package com.rentazo.fa.view.oe.nbasket.action;

import com.rentazo.fa.view.oe.nbasket.NBasketFrame;
import com.rentazo.fa.view.oe.nbasket.NBasketView;

import java.awt.event.ActionEvent;

import javax.swing.Action;

public class NBasketActionNewEmptyBasket extends NBasketAction
{

  /**
   * Sets no name or icon.
   */
  public NBasketActionNewEmptyBasket()
  {
  }

  public NBasketActionNewEmptyBasket(NBasketView basketView)
  {
    super(basketView);
    putValue(Action.NAME, "New Empty Basket");
    putIcon(getButtonIcon("images/SVG/gaddbasket.svg"));
  }

  public NBasketActionNewEmptyBasket(NBasketFrame basketFrame)
  {
    super(basketFrame);
    putValue(Action.NAME, "New Empty Basket");
    putIcon(getButtonIcon("images/SVG/gaddbasket.svg"));
  }

  public void actionPerformed(ActionEvent e)
  {
    super.actionPerformed(e);
  }

  /**
   * Adding a basket is done by the frame, so only basketFrame is checked here, not basketView.
   */
  protected void doAction()
  {
    if (basketFrame != null)
    {
      basketFrame.doActionAddNewEmptyBasket();
    }
  }

}
