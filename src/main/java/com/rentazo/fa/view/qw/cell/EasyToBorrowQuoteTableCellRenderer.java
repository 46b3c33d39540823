/*
 * Shows Yes or No in a quote table cell according to whether the cell's symbol is easy or hard to
 * borrow. Both words are loaded once from the localized string bundle when the class loads.
 */
package com.rentazo.fa.view.qw.cell;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.helpers.HardToBorrowHelper;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

/**
 * This renderer shows whether a symbol is easy to borrow (Yes) or hard to borrow (No).
 */
public class EasyToBorrowQuoteTableCellRenderer extends QuoteTableCellRenderer {
   private static final long serialVersionUID = 2765470649324143655L;
   private static final ResourceHandler stringBundle = ResourceManager.getResourceHandler(IdeaLinkBundle.class,
            IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
   private static final String YES = stringBundle.getString("Yes_Str");
   private static final String NO = stringBundle.getString("No_Str");
   @Override
   String getCellText() {
      String result = "";
      // The cell stays blank unless OEServerConnection reports an authenticated session and the
      // cell value is a SymbolData. A hard-to-borrow symbol gives No; any other gives Yes.
      if (OEServerConnection.isAuthenticated()) {
         if (theCellValue instanceof SymbolData) {
            SymbolData sd = (SymbolData) theCellValue;
            if (HardToBorrowHelper.isHardToBorrowOEFieldSymbol(sd, null))
               result = NO;
            else
               result = YES;
         }
      }
      return result;
   }
}
