/*
 * Float renderer that marks a new high, as reported by BreakHighLowUtil, in the scheme's UP color.
 * The color goes on the background, the text or both, according to two break-high settings.
 */
package com.rentazo.fa.view.qw.cell;

import com.rentazo.fa.data.SymbolData;

import java.awt.Color;

public class HighFieldQuoteTableCellRenderer extends FloatQuoteTableCellRenderer {

   private Color tmpBgColor = null;
   private Color tmpFgColor = null;

   @Override
   protected void initPaintVariables() {
      super.initPaintVariables();

      // Both colors are cleared before each check, so a highlight from an earlier paint cannot
      // persist once the condition or setting no longer holds.
      tmpBgColor = null;
      tmpFgColor = null;

      boolean useBg = shouldUseBreakHigh(1);
      boolean useFg = shouldUseBreakHigh(2);
      if (useBg || useFg) {
         SymbolData symbolData = getSymbolData();

         // The highlight applies only when a new high is found and the offset time has passed.
         // Otherwise the overrides below fall back to the superclass colors.
         if (BreakHighLowUtil.checkForNewHigh(symbolData) && BreakHighLowUtil.isPastOffsetTime(symbolData)) {
            Color color = colorScheme.getColor("UP");
            if (useBg) {
               tmpBgColor = color;
            }
            if (useFg) {
               tmpFgColor = color;
            }
         }
      }
   }

   @Override
   protected Color getDrawColor(float f) {
      if (tmpFgColor != null) {
         return tmpFgColor;
      } else {
         return super.getDrawColor(f);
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
}
