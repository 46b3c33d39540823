/*
 * Turns a size-button label into an order quantity. A label that parses as an integer is used as
 * the quantity as it stands. Any other text, such as "clr" or a multiplier like "5x", is kept as a
 * string and multiplied by the symbol's round lot size attribute, or by the configured default
 * size when that attribute is missing or zero. toString gives the label back for display.
 */
package com.rentazo.fa.view.oe.futures;

import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.util.CustomDefaultsUtil;

import java.util.Objects;
import java.util.Optional;

import javax.swing.JPanel;

public class SizeButtonValueWrapper extends JPanel
{
   private Optional<String> stringValue = Optional.empty();
   private Optional<Integer> intValue = Optional.empty();

   public SizeButtonValueWrapper(String value)
   {

      try
      {
         // A null value throws NullPointerException here, which is caught but not kept, so both
         // Optionals stay empty: toString then gives "" and getValue gives 1.
         String s = Objects.requireNonNull(value);

         intValue = Optional.of(Integer.valueOf(s));
      }
      catch (Exception e)
      {
         // number format exception
         if (e instanceof NumberFormatException)
         {
            // Any text Integer.valueOf rejects, including "", lands here as a string command.
            stringValue = Optional.of(value);
         }
      }
   }

   public SizeButtonValueWrapper(int value)
   {
      intValue = Optional.of(Integer.valueOf(value));
   }

   @Override
   public String toString()
   {
      if (stringValue.isPresent())
      {
         return stringValue.get();
      }
      else if (intValue.isPresent())
      {
         return String.valueOf(intValue.get());
      }

      return "";
   }

   private int getValue()
   {
      if (intValue.isPresent())
      {
         return intValue.get();
      }
      else if (stringValue.isPresent())
      {
         String value = stringValue.get();

         if (value.equalsIgnoreCase("clr") || value.isEmpty())
         {
            return 0;
         }
         else
         {
            // multiplier text such as "5x" or "5X": the number before the 'x' or 'X'. Text with no
            // x at all yields 0, as in SizeButtonGrid.IntegerOrStringWrapper.
            int xIndex = value.toLowerCase().indexOf('x');
            return xIndex < 0 ? 0 : Integer.valueOf(value.substring(0, xIndex));
         }
      }
      else
      {
         // Reached only when the constructor was given null.
         return 1;
      }
   }

   private boolean isStringCommand()
   {
      return stringValue.isPresent();
   }

   public int getLotSizeQuantity(SymbolData symbolData)
   {
      if (isStringCommand())
      {
         // round lot size attribute
         SymbolAttributeData lotSize = symbolData.getAttribute(2352);

         int quantity;

         // A zero lot size counts as absent; for example, "5x" with a lot size of 100 gives 5 *
         // 100 = 500.
         if ((lotSize != null) && ((Long) lotSize.getValue() != 0))
         {
            // Math.toIntExact throws ArithmeticException if the lot size does not fit in an int.
            quantity = getValue() * Math.toIntExact((Long) lotSize.getValue());
         }
         else
         {
            quantity = getValue() * getSizeAdjustDefault(symbolData);
         }

         return quantity;
      }
      else
      {
         // Numeric labels ignore the lot size, so "3" always means a quantity of 3.
         return getValue();
      }
   }

   protected int getSizeAdjustDefault(SymbolData symbolData)
   {
      // The property is read as a double and truncated, so 2.7 becomes 2; without a setting the
      // fallback 1.0 gives 1.
      return (int) CustomDefaultsUtil.getDoubleProperty(symbolData, OESettingsData.getDefaults(), symbolData.getSubscribedSymbolString(), "oe.default.size", 1.0);
   }
}
