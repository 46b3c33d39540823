/*
 * Opens the pairs settings dialog for a view and, if OK was pressed, applies the chosen font when
 * the view is a pairs manager or pairs ticket view.
 */
package com.rentazo.fa.view.oe.pairs;

import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewAction;
import com.rentazo.fa.view.common.ui.SettingsDialog;

import java.awt.Font;
import java.awt.event.ActionEvent;

public class PairsOptionsAction extends ViewAction
{
  View view = null;

  public PairsOptionsAction(View view)
  {
    this.view = view;
    setParentFrame(view.getMainFrame());
  }

  public void actionPerformed(ActionEvent e)
  {
    PairsOptionsPanel options = new PairsOptionsPanel(view);
    SettingsDialog aDialog = new SettingsDialog(view.getParentILFrame().getJFrame(), view, options);
    aDialog.setVisible(true);
    // The flag is read after setVisible returns; Cancel leaves it false, so nothing is applied.
    if( options.getOkButtonClicked() )   //a change has been made
    {
      Font newFont = options.getSelectedFont();

      if( view instanceof PairsManagerView )
      {
        ((PairsManagerView) view).setCurrentFont(newFont);
      }
      else if( view instanceof PairsTicketView )
      {
        ((PairsTicketView) view).setCurrentFont(newFont);
      }

    }

  }

}
