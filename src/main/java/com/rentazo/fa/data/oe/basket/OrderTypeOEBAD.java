/*
 * Holds a basket order's type as a string and publishes the fixed order-type codes in several
 * groupings. stringOptions holds only LMT and MKT, stringNewOptions all six codes, and the MKT and
 * LMT arrays split those six into a market group and a limit group. The static helpers copy a
 * grouping into a new Vector or into a new list of OEFieldOrderType objects. setValue(int) turns a
 * numeric field ID into a code name through OEFieldOrderType before storing it.
 */
package com.rentazo.fa.data.oe.basket;

import com.rentazo.fa.data.oe.OEFieldOrderType;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class OrderTypeOEBAD extends StringOEBAD
{
   public static ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

   /**
    * These codes are fixed text, not bundle lookups, so they are the same in every locale.
    */
   public static final String MKT_STRING = "MKT"; // $NON-NLS$
   public static final String LIMIT_STRING = "LMT"; // $NON-NLS$
   public static final String STOP_STRING = "STOP"; // $NON-NLS$
   public static final String SLMT_STRING = "SLMT"; // $NON-NLS$
   public static final String MOC_STRING = "MOC"; // $NON-NLS$
   public static final String LOC_STRING = "LOC"; // $NON-NLS$

   /**
    * The short list OrderTypeValidator checks for LMT and MKT after its direct tests.
    */
   protected static String stringOptions[] =
   {
      LIMIT_STRING,
      MKT_STRING
   };

   protected static String stringNewOptions[] =
   {
      LIMIT_STRING,
      MKT_STRING,
      STOP_STRING,
      SLMT_STRING,
      MOC_STRING,
      LOC_STRING
   };

   /**
    * MKT, STOP and MOC form the market group and LMT, SLMT and LOC the limit group; together they
    * hold each code of stringNewOptions exactly once.
    */
   protected static String stringMKTValues[] =
   {
      MKT_STRING,
      STOP_STRING,
      MOC_STRING
   };

   protected static String stringLMTValues[] =
   {
      LIMIT_STRING,
      SLMT_STRING,
      LOC_STRING
   };

   public OrderTypeOEBAD()
   {
      super();
      // The no-argument constructor turns on upper-case conversion explicitly.
      setConvertToUpper(true);
   }

   public OrderTypeOEBAD(final OEBasketAttributeDataID theID)
   {
      super(theID, true);
   }

   public static String[] getStringOptions()
   {
      return stringOptions;
   }

   public static String[] getStringNewOptions()
   {
      return stringNewOptions;
   }

   public static String[] getStringMKTValues()
   {
      return stringMKTValues;
   }

   public static String[] getStringLMTValues()
   {
      return stringLMTValues;
   }


   /**
    * Each call builds a new Vector in array order, so a caller may change it without touching the
    * shared array or other callers' copies.
    */
   public static Vector<String> getStringNewOptionsVector()
   {
      Vector<String> stringOptions = new Vector<String>();
      for (String orderType : stringNewOptions)
      {
         stringOptions.add(orderType);
      }
      return stringOptions;
   }

   public static Vector<String> getStringMKTValuesVector()
   {
      Vector<String> stringOptions = new Vector<String>();
      for (String orderType : stringMKTValues)
      {
         stringOptions.add(orderType);
      }
      return stringOptions;
   }

   public static Vector<String> getStringLMTValuesVector()
   {
      Vector<String> stringOptions = new Vector<String>();
      for (String orderType : stringLMTValues)
      {
         stringOptions.add(orderType);
      }
      return stringOptions;
   }

   /**
    * Wraps each of the six codes in a new OEFieldOrderType, in array order.
    */
   public static List<OEFieldOrderType> getListOrderTypes()
   {
      List<OEFieldOrderType> orderTypes = new ArrayList<OEFieldOrderType>();
      for (String orderType : stringNewOptions)
      {
         orderTypes.add(new OEFieldOrderType(orderType));
      }
      return orderTypes;
   }

   public static List<OEFieldOrderType> getListMKTOrderTypes()
   {
      List<OEFieldOrderType> orderTypes = new ArrayList<OEFieldOrderType>();
      for (String orderType : stringMKTValues)
      {
         orderTypes.add(new OEFieldOrderType(orderType));
      }
      return orderTypes;
   }

   public static List<OEFieldOrderType> getListLMTOrderTypes()
   {
      List<OEFieldOrderType> orderTypes = new ArrayList<OEFieldOrderType>();
      for (String orderType : stringLMTValues)
      {
         orderTypes.add(new OEFieldOrderType(orderType));
      }
      return orderTypes;
   }

   public void setValue(final int oeFieldID)
   {
      // When the ID maps to no name the call returns without changing the stored value; otherwise
      // the name is stored through the String setValue.
      String orderType = OEFieldOrderType.mapOrderTypeName(oeFieldID);
      if (orderType != null)
      {
         setValue(orderType);
      }
   }
}
