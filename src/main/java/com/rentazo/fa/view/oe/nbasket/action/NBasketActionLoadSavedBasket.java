/*
 * Basket action that forwards a request to load a saved basket to the owning NBasketFrame; the two
 * non-empty constructors give it the same name and icon, whether it is built from a view or a
 * frame.
 */
package com.rentazo.fa.view.oe.nbasket.action;

import com.rentazo.fa.view.oe.nbasket.NBasketFrame;
import com.rentazo.fa.view.oe.nbasket.NBasketView;

import java.awt.event.ActionEvent;

import javax.swing.Action;

public class NBasketActionLoadSavedBasket extends NBasketAction
{

  /**
   * Leaves the name and icon unset.
   */
  public NBasketActionLoadSavedBasket()
  {
  }

  public NBasketActionLoadSavedBasket(NBasketView basketView)
  {
    super(basketView);
    putValue(Action.NAME, "Load Saved Basket");
    putIcon(getButtonIcon("images/SVG/gbasket.svg"));
  }

  public NBasketActionLoadSavedBasket(NBasketFrame basketFrame)
  {
    super(basketFrame);
    putValue(Action.NAME, "Load Saved Basket");
    putIcon(getButtonIcon("images/SVG/gbasket.svg"));
  }

  public void actionPerformed(ActionEvent e)
  {
    super.actionPerformed(e);
  }

  /**
   * Does nothing when no frame is attached, since the load is handled by the frame rather than the
   * current view.
   */
  protected void doAction()
  {
    if (basketFrame != null)
    {
      basketFrame.doActionLoadSavedBasket();
    }
  }

}
