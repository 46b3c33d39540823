/*
 * Basket action that asks the current NBasketView to save its basket; the name and icon are set
 * identically by both non-empty constructors.
 */
package com.rentazo.fa.view.oe.nbasket.action;

import com.rentazo.fa.view.oe.nbasket.NBasketFrame;
import com.rentazo.fa.view.oe.nbasket.NBasketView;

import java.awt.event.ActionEvent;

import javax.swing.Action;

public class NBasketActionSave extends NBasketAction
{

  public NBasketActionSave()
  {
  }

  public NBasketActionSave(NBasketView basketView)
  {
    super(basketView);
    putValue(Action.NAME, "Save Basket");
    putIcon(getButtonIcon("images/SVG/gsave.svg"));
  }

  public NBasketActionSave(NBasketFrame basketFrame)
  {
    super(basketFrame);
    putValue(Action.NAME, "Save Basket");
    putIcon(getButtonIcon("images/SVG/gsave.svg"));
  }

  public void actionPerformed(ActionEvent e)
  {
    super.actionPerformed(e);
  }

  /**
   * Saving is done per view, so the check is on basketView; a null view makes the click a no-op.
   */
  protected void doAction()
  {
    if (basketView != null)
    {
      basketView.doActionSaveBasket();
    }
  }

}
