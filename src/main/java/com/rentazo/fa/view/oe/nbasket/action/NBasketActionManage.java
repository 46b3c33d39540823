/*
 * Basket action that opens the frame's manage-baskets dialog; it sets a name but no icon in either
 * non-empty constructor.
 */
package com.rentazo.fa.view.oe.nbasket.action;

import com.rentazo.fa.view.oe.nbasket.NBasketFrame;
import com.rentazo.fa.view.oe.nbasket.NBasketView;

import java.awt.event.ActionEvent;

import javax.swing.Action;

public class NBasketActionManage extends NBasketAction
{

  public NBasketActionManage()
  {
  }

  public NBasketActionManage(NBasketView basketView)
  {
    super(basketView);
    putValue(Action.NAME, "Manage Baskets");
  }

  public NBasketActionManage(NBasketFrame basketFrame)
  {
    super(basketFrame);
    putValue(Action.NAME, "Manage Baskets");
  }

  public void actionPerformed(ActionEvent e)
  {
    super.actionPerformed(e);
  }

  /**
   * The dialog is shown only when a frame is attached; otherwise the click is ignored.
   */
  protected void doAction()
  {
    if (basketFrame != null)
    {
      basketFrame.showManageBasketsDialog();
    }
  }

}
