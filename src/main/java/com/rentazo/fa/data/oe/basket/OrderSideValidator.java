/*
 * Accepts a string only if it equals, ignoring case, one of OrderSideOEBAD's import spellings;
 * null and numeric text are rejected.
 */
package com.rentazo.fa.data.oe.basket;

public class OrderSideValidator implements OEBADValidator
{

   @Override
   public boolean isValid(String value)
   {
      return (isValidOrderSide(value));
   }

   public static boolean isValidOrderSide(String value)
   {
      boolean isValid = false;
      String[] orderSideStrings = OrderSideOEBAD.getImportHeaderSpellingOptions();
      for (int ii = 0; ii < orderSideStrings.length; ii++)
      {
         if (orderSideStrings[ii].equalsIgnoreCase(value))
         {
            isValid = true;
            break;
         }
      }
      return isValid;
   }
}
