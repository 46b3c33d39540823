/*
 * Opens a new pairs ticket window. When the owning view is a PairsManagerView, it first deselects
 * the toolbar's "Stock Ticket" button, whether that button is a toggle button or a menu item. It
 * then builds a PairsFrame from the root frame with a null synthetic-symbol event and shows it. A
 * failure during creation is reported in a message dialog with the exception's localized message.
 */
package com.rentazo.fa.view.oe.pairs;

import com.rentazo.fa.data.syntheticSymbol.SyntheticSymbolEvent;
import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewAction;
import com.rentazo.fa.view.common.ui.NeboToggleButton;
import com.rentazo.fa.view.tb.NTBMenuItem;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

public class PairsTicketAction extends ViewAction {

  View view = null;

  public PairsTicketAction(View view) {
    this.view = view;
    setParentFrame(view.getMainFrame());
  }


  @Override
  public void actionPerformed(ActionEvent e) {

    if (view instanceof PairsManagerView) {
      ToolBar tb = ((PairsManagerView) view).getToolBar();
      Component c = tb.getNamedButton("Stock Ticket");
      if (c instanceof NeboToggleButton) {
        ((NeboToggleButton) c).setSelected(false);
      } else if (c instanceof NTBMenuItem) {
        ((NTBMenuItem) c).setSelected(false);
      }
    }

    SyntheticSymbolEvent mpe = null;
    try {
      PairsFrame pairsFrame = new PairsFrame(this.getRootILFrame(), mpe);
      pairsFrame.setVisible(true);
    } catch (Exception e1) {
      JOptionPane.showMessageDialog(view, "Unable to open new pairs ticket\r\n"
            + e1.getLocalizedMessage());

    }
  }

}
