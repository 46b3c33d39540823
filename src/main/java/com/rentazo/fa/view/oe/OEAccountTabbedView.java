/*
 * A view tab that hands printing, focus and toolbar filtering to its OEAccountFrame parent.
 * Toolbar input is written into the search criteria of the frame's filter. The frame then clears
 * its row selections and requests order data again.
 */
package com.rentazo.fa.view.oe;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OESearchCriteria;
import com.rentazo.fa.printing.NPrintable;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.toolbar.ShelfButtonSymbolToggle;
import com.rentazo.util.StringOut;

import java.util.List;

public class OEAccountTabbedView extends View implements NPrintable {
  protected final OEAccountFrame parentFrame;

  public OEAccountTabbedView(OEAccountFrame theParentFrame) {
    super();
    this.parentFrame = theParentFrame;
  }

  /**
   * Prints the frame's selected panel; the isPrintPreview flag is not passed on.
   */
  public void print(boolean isPrintPreview) {
    parentFrame.doPrintSelectedPanel();
  }

  /**
   * With the toggle on SYMBOL, the string fills the symbol and symbol data and clears the issuer.
   * Any other toggle state uses the string as the issuer and clears both symbol fields. The
   * criteria are set before requestOrderData, so the new request uses them.
   */
  public void doToolBarSearchCriteria(SymbolData symbolData, ShelfButtonSymbolToggle.ButtonState symbolToggle, String symbolString, String userName, String refID,
                                      String mainOrderID, String destString, List<Integer> exchangeCodeList) {
    StringOut.println(" symbol data " + symbolData + " symbol string " + symbolString);
    final OESearchCriteria searchCriteria = parentFrame.getFilter().getSearchCriteria();
    if (symbolToggle == ShelfButtonSymbolToggle.ButtonState.SYMBOL) {
      searchCriteria.setToolBarSymbolData(symbolData);
      searchCriteria.setToolBarSymbol(symbolString);
      searchCriteria.setToolBarIssuer(null);
    } else {
      searchCriteria.setToolBarSymbolData(null);
      searchCriteria.setToolBarSymbol(null);
      searchCriteria.setToolBarIssuer(symbolString);
    }
    searchCriteria.setToolBarUserName(userName);
    searchCriteria.setToolBarRefID(refID);
    searchCriteria.setToolBarMainOrderID(mainOrderID);
    searchCriteria.setToolBarDest(destString);
    searchCriteria.setToolBarExchange(exchangeCodeList);

    parentFrame.clearRowSelections();
    parentFrame.requestOrderData();
  }

  public OEAccountFrame getOEParentFrame() {
    return parentFrame;
  }

  @Override
  public void setInitialFocus() {
    parentFrame.setInitialFocus();
  }

}
