/*
 * Basket action that asks the current NBasketView to paste rows; all three constructors run init
 * so the name is set however the action is built.
 */
package com.rentazo.fa.view.oe.nbasket.action;

import com.rentazo.fa.view.oe.nbasket.NBasketFrame;
import com.rentazo.fa.view.oe.nbasket.NBasketView;

import java.awt.event.ActionEvent;

import javax.swing.Action;

/**
 * Paste rows into the basket view.
 */
public class NBasketActionPasteRows extends NBasketAction
{

  public NBasketActionPasteRows()
  {
    super();
    init();
  }

  public NBasketActionPasteRows(NBasketView basketView)
  {
    super(basketView);
    init();
  }

  public NBasketActionPasteRows(NBasketFrame basketFrame)
  {
    super(basketFrame);
    init();
  }

  /**
   * Shared by every constructor, so the name is set even for the no-argument form, unlike most of
   * the other actions here.
   */
  private void init()
  {
    putValue(Action.NAME, "Paste Rows");
  }

  public void actionPerformed(ActionEvent e)
  {
    super.actionPerformed(e);
  }

  protected void doAction()
  {
    if (basketView != null)
    {
      basketView.doActionPasteRows();
    }
  }

}
