/*
 * Basket action that removes the rows selected in the current NBasketView; its icon comes from the
 * smaller icon loader rather than getButtonIcon.
 */
package com.rentazo.fa.view.oe.nbasket.action;

import com.rentazo.fa.view.oe.nbasket.NBasketFrame;
import com.rentazo.fa.view.oe.nbasket.NBasketView;

import java.awt.event.ActionEvent;

import javax.swing.Action;

public class NBasketActionRemoveEntry extends NBasketAction
{

  public NBasketActionRemoveEntry()
  {
  }

  /**
   * The name and smaller minus icon must match the frame constructor below.
   */
  public NBasketActionRemoveEntry(NBasketView basketView)
  {
    super(basketView);
    putValue(Action.NAME, "Remove Row(s)");
    putIcon(getButtonIconSmaller("images/SVG/minus.svg"));
  }

  public NBasketActionRemoveEntry(NBasketFrame basketFrame)
  {
    super(basketFrame);
    putValue(Action.NAME, "Remove Row(s)");
    putIcon(getButtonIconSmaller("images/SVG/minus.svg"));
  }

  public void actionPerformed(ActionEvent e)
  {
    super.actionPerformed(e);
  }

  /**
   * Which rows are removed is decided by the view's selection; with no view nothing happens.
   */
  protected void doAction()
  {
    if (basketView != null)
    {
      basketView.doActionRemoveSelectedEntries();
    }
  }

}
