package com.rentazo.fa.view.mm;

import com.rentazo.fa.data.mm.MMViewEntry;

/**
 * Description:  Holds references to a bid array of MMViewEntries and an ask array of MMViewEntries.
 */
public class MMViewEntries {
   private final MMViewEntry[] bidViewEntries;
   private final MMViewEntry[] askViewEntries;


   /**
    * Stores the caller's arrays directly without copying, so later changes to them show through
    * both getters.
    */
   public MMViewEntries(MMViewEntry[] inBidViewEntries, MMViewEntry[] inAskViewEntries) {
      this.bidViewEntries = inBidViewEntries;
      this.askViewEntries = inAskViewEntries;
   }


   public MMViewEntry[] getBidViewEntries() {
      return this.bidViewEntries;
   }


   public MMViewEntry[] getAskViewEntries() {
      return this.askViewEntries;
   }
}
