/*
 * Basket action that passes a request to load a symbol list to
 * NBasketFrame.doActionLoadQWSymbolList; both non-empty constructors set the same name and icon.
 */
package com.rentazo.fa.view.oe.nbasket.action;

import com.rentazo.fa.view.oe.nbasket.NBasketFrame;
import com.rentazo.fa.view.oe.nbasket.NBasketView;

import java.awt.event.ActionEvent;

import javax.swing.Action;

public class NBasketActionLoadSymbolList extends NBasketAction
{

  public NBasketActionLoadSymbolList()
  {
  }

  public NBasketActionLoadSymbolList(NBasketView basketView)
  {
    super(basketView);
    putValue(Action.NAME, "Load QW Symbol List");
    putIcon(getButtonIcon("images/SVG/glist.svg"));
  }

  /**
   * Keep the name and icon in step with the view constructor so both forms of the action look
   * alike.
   */
  public NBasketActionLoadSymbolList(NBasketFrame parentFrame)
  {
    super(parentFrame);
    putValue(Action.NAME, "Load QW Symbol List");
    putIcon(getButtonIcon("images/SVG/glist.svg"));
  }

  public void actionPerformed(ActionEvent e)
  {
    super.actionPerformed(e);
  }

  /**
   * Only basketFrame is checked, so without a frame the click is ignored.
   */
  protected void doAction()
  {
    if (basketFrame != null)
    {
      basketFrame.doActionLoadQWSymbolList();
    }
  }
}
