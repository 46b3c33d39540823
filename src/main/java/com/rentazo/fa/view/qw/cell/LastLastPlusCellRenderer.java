/*
 * Tick renderer that colors the cell when BreakHighLowUtil reports a new high or new low after the
 * offset time. Highs use the scheme's UP color and lows use DOWN. initPaintVariables works out the
 * override colors before painting. The color getters return those colors in place of the
 * superclass colors whenever they are set.
 */
package com.rentazo.fa.view.qw.cell;

import com.rentazo.fa.data.SymbolData;

import java.awt.Color;

public class LastLastPlusCellRenderer extends TickCellRenderer {

   private Color tmpBgColor = null;
   private Color tmpFgColor = null;

   public LastLastPlusCellRenderer(int cellType) {
      super(cellType);

   }

   @Override
   protected void initPaintVariables() {
      super.initPaintVariables();

      // Reset on each call so colors from an earlier paint do not carry over.
      tmpBgColor = null;
      tmpFgColor = null;
      SymbolData symbolData = getSymbolData();

      boolean useBg = shouldUseBreakHighLow(1);
      boolean useFg = shouldUseBreakHighLow(2);
      if (useBg || useFg) {

         boolean isNewHigh = BreakHighLowUtil.checkForNewHigh(symbolData);
         boolean isNewLow = BreakHighLowUtil.checkForNewLow(symbolData);

         if (isNewHigh || isNewLow) {
            if (BreakHighLowUtil.isPastOffsetTime(symbolData)) {
               if (useBg) {
                  // When both a high and a low are reported, the high wins and UP is used.
                  if (isNewHigh) {
                     tmpBgColor = getUpColor();
                  } else if (isNewLow) {
                     tmpBgColor = getDownColor();
                  }
               }

               if (useFg) {
                  if (isNewHigh) {
                     tmpFgColor = getUpColor();
                  } else if (isNewLow) {
                     tmpFgColor = getDownColor();
                  }
               }
            }
         }
      }
   }

   @Override
   protected Color computeForegroundColor() {
      if (tmpFgColor != null) {
         return tmpFgColor;
      } else {
         return super.computeForegroundColor();
      }
   }

   @Override
   protected Color getBackgroundColor() {
      if (tmpBgColor != null) {
         return tmpBgColor;
      } else {
         return super.getBackgroundColor();
      }
   }

   private Color getUpColor() {
      return (colorScheme.getColor("UP"));
   }

   private Color getDownColor() {
      return (colorScheme.getColor("DOWN"));
   }
}
