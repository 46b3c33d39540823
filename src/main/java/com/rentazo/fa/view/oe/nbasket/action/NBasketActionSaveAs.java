/*
 * Basket action that calls the current NBasketView's save-as routine; both non-empty constructors
 * set the same name and icon.
 */
package com.rentazo.fa.view.oe.nbasket.action;

import com.rentazo.fa.view.oe.nbasket.NBasketFrame;
import com.rentazo.fa.view.oe.nbasket.NBasketView;

import java.awt.event.ActionEvent;

import javax.swing.Action;

public class NBasketActionSaveAs extends NBasketAction
{

  /**
   * Sets no name or icon.
   */
  public NBasketActionSaveAs()
  {
  }

  public NBasketActionSaveAs(NBasketView basketView)
  {
    super(basketView);
    putValue(Action.NAME, "Save Basket As");
    putIcon(getButtonIcon("images/SVG/gsaveas.svg"));
  }

  public NBasketActionSaveAs(NBasketFrame basketFrame)
  {
    super(basketFrame);
    putValue(Action.NAME, "Save Basket As");
    putIcon(getButtonIcon("images/SVG/gsaveas.svg"));
  }

  public void actionPerformed(ActionEvent e)
  {
    super.actionPerformed(e);
  }

  /**
   * Like the plain save action, it acts only when a view is attached.
   */
  protected void doAction()
  {
    if (basketView != null)
    {
      basketView.doActionSaveBasketAs();
    }
  }


}
