/*
 * Supplies the underlier display text of an option symbol by following the parent symbol data to
 * its attribute 3868, cast to OptionDataAD, and then to that attribute's OptionData. toString
 * shows "n/a" for symbols that are not options, and cleanup walks the same chain to remove this
 * object as a refresh listener.
 */
package com.rentazo.fa.data;

import com.rentazo.fa.data.oc.OptionData;
import com.rentazo.fa.data.oc.OptionDataAD;
import com.rentazo.fa.data.oc.OptionDataRefreshListener;

public class UnderlyerAD extends StringAD implements OptionDataRefreshListener
{
   private static final String EMPTY_STRING = "";

   @Override
   public Object getValue()
   {
      // Stays empty when there is no parent, no attribute 3868, or that attribute holds no option
      // data.
      String returnUnderlyer = EMPTY_STRING;

      SymbolData symbolData = getParent();

      if (symbolData != null)
      {
         OptionDataAD optionDataAD = (OptionDataAD) symbolData.getAttribute(3868);
         if (optionDataAD != null)
         {
            OptionData optionData = (OptionData) optionDataAD.getValue();
            if (optionData != null)
            {
               returnUnderlyer = optionData.getUnderlierDisplayString();
            }
         }
      }
      return returnUnderlyer;
   }

   @Override
   public String toString()
   {
      // Stays empty only when there is no parent symbol data; options use the inherited string
      // form.
      String returnString = EMPTY_STRING;

      SymbolData symbolData = getParent();
      if (symbolData != null)
      {
         if (symbolData.isOption())
         {
            returnString = super.toString();
         }
         else {
            returnString = "n/a";
         }
      }
      return returnString;
   }

   @Override
   public void dataRefreshed(OptionData data)
   {
      // nothing to do
   }

   @Override
   public void cleanup()
   {
      // If any link in the chain is missing, no listener is removed.
      SymbolData symbolData = getParent();
      if (symbolData != null)
      {
         OptionDataAD optionDataAD = (OptionDataAD) symbolData.getAttribute(3868);
         if (optionDataAD != null)
         {
            OptionData optionData = (OptionData) optionDataAD.getValue();
            if (optionData != null)
            {
               optionData.removeOptionDataRefreshListener(this);
            }
         }
      }
   }
}
