package com.rentazo.fa.view.qw.cell;

import com.rentazo.fa.data.CustomAD;
import com.rentazo.fa.data.DoubleAD;
import com.rentazo.fa.data.fields.AlignmentHint;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;

//use DoubleQuoteTableCellRenderer if formatting is required
public class IntegerQuoteTableCellRenderer extends QuoteTableCellRenderer {

   public IntegerQuoteTableCellRenderer() {
   }

   /**
    * Sets the inherited fieldType.
    */
   public IntegerQuoteTableCellRenderer(final int fieldType) {
      this.fieldType = fieldType;
   }

   @Override
   public void drawString(final Graphics g) {
      String cellString = null;

      // A null cell object or an empty string draws nothing.
      if (theCellObject != null) {
         if (theCellObject instanceof CustomAD && useCachedValuesForCustomFields) {
            cellString = ((CustomAD) theCellObject).toStringCached();

         } else if (theCellObject instanceof DoubleAD) {
            // use the long string so that we don't round to MB
            cellString = ((DoubleAD) theCellObject).longString();

         } else {
            cellString = theCellObject.toString();
         }
      }

       try {
         // secondary null string check
         if (cellString != null && cellString.length() > 0) {
            // The color comes from computeForegroundColor, so a subclass that overrides it also
            // changes this text color.
            Color fgColor = computeForegroundColor();
            //set it up for displaying left and right data
            g.setColor(fgColor);

            AlignmentHint hint = getAlignmentHint(null);

            drawAlignedString((Graphics2D) g, cellString, hint);
         }
      } catch (NullPointerException npe) {
         // ignored, the cell is left unpainted
      }
   }

   @Override
   String getCellText() {
      return null;
   }
}
