/*
 * Accepts any of the six order-type codes, ignoring case: MOC, LOC, STOP and SLMT are checked
 * directly, and LMT and MKT through OrderTypeOEBAD's short option list; null is rejected.
 */
package com.rentazo.fa.data.oe.basket;

public class OrderTypeValidator implements OEBADValidator
{

   @Override
   public boolean isValid(String value)
   {
      boolean isValid = false;
      if (OrderTypeOEBAD.MOC_STRING.equalsIgnoreCase(value))
      {
         isValid = true;
      }
      else if (OrderTypeOEBAD.LOC_STRING.equalsIgnoreCase(value))
      {
         isValid = true;
      }
      else if (OrderTypeOEBAD.STOP_STRING.equalsIgnoreCase(value))
      {
         isValid = true;
      }
      else if (OrderTypeOEBAD.SLMT_STRING.equalsIgnoreCase(value))
      {
         isValid = true;
      }
      else
      {
         String[] tifStrings = OrderTypeOEBAD.getStringOptions();
         // The !isValid test ends the loop at the first match.
         for (int i = 0; !isValid && i < tifStrings.length; i++)
         {
            if (tifStrings[i].equalsIgnoreCase(value))
            {
               isValid = true;
            }
         }
      }
      return (isValid);
   }
}
