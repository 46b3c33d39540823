/*
 * Double renderer that leaves empty cell strings blank rather than showing decimal zeros.
 */
package com.rentazo.fa.view.qw.cell;

public class GreeksDoubleQuoteTableCellRenderer extends DoubleQuoteTableCellRenderer {

   public GreeksDoubleQuoteTableCellRenderer() {
      setDisplayEmptyIfStringIsEmpty(true);
   }
}
