/*
 * Hides a future spread's implied quantity when the spread's price equals the best price but the
 * implied price differs from it. In every other case it shows the usual string text.
 */
package com.rentazo.fa.view.qw.cell;

import com.rentazo.fa.data.FutureSpreadAD;
import com.rentazo.fa.data.PriceAD;
import com.rentazo.util.Util;

public class ImpliedQuantityRenderer extends StringQuoteTableCellRenderer {

   @Override
   public String getCellText() {
      // decide if the client wants to show or hide the implied spread quantity
      if (theCellObject instanceof FutureSpreadAD) {
         // get the implied quantity
         FutureSpreadAD futureSpread = (FutureSpreadAD) theCellObject;

         int quantityFid = futureSpread.getID().getAttributeID();

         // pick the price fields matching the quantity field
         int priceFid = (quantityFid == 3931 ? 35 : 34);
         int bestPriceFid = (quantityFid == 3931 ? 3925 : 3926);
         int impliedPriceFid = (quantityFid == 3931 ? 3929 : 3930);

         PriceAD priceAD = (PriceAD) futureSpread.getParent().getAttribute(priceFid);
         FutureSpreadAD bestPriceAD = (FutureSpreadAD) futureSpread.getParent().getAttribute(bestPriceFid);
         FutureSpreadAD impliedPriceAD = (FutureSpreadAD) futureSpread.getParent().getAttribute(impliedPriceFid);

         // we should have everything required..
         if (priceAD != null && bestPriceAD != null && impliedPriceAD != null) {
            int displayPriceBase = priceAD.getParent().getDisplayPriceBase();
            int serverPriceBase = priceAD.getParent().getServerPriceBase();

            Double priceValue = priceAD.getDoubleValue();

            String bestPrice = (String) bestPriceAD.getValue();
            String impliedPrice = (String) impliedPriceAD.getValue();

            // it's possible that theres an implied price with no best price...
            if ( (bestPrice != null && bestPrice.length() > 0) && (impliedPrice != null && impliedPrice.length() > 0)) {
               Double bestPriceValue = Util.parsePrice(bestPrice, serverPriceBase, displayPriceBase);
               Double impliedPriceValue = Util.parsePrice(impliedPrice, serverPriceBase, displayPriceBase);

               // Example: price 100.5, best 100.5 and implied 100.25 blank the cell. An implied
               // price of 100.5, or a price of 100.75, leaves the quantity visible.
               if (priceValue.doubleValue() == bestPriceValue.doubleValue() && impliedPriceValue.doubleValue() != bestPriceValue.doubleValue()) {
                  return "";
               }

            }

         }

      }

      return super.getCellText();
   }
}
