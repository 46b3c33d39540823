/*
 * Orders action groups for display. Keys that carry field 26 sort by the position ConfirmResource
 * gives that side. When neither key has it, they sort by the text of field 42, and ties fall back
 * to a case-insensitive title comparison. Arguments may be ActionGroupKey or ActionGroup objects,
 * and anything else is treated as a null key. At each level a null on one side sorts before a
 * non-null value.
 */
package com.rentazo.fa.view.oe.consolidator.confirm.group;

import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.view.oe.consolidator.confirm.resources.ConfirmResource;

import java.util.Comparator;

public class SideGroupComparator
   implements Comparator
{
   @Override
   public int compare(Object o1, Object o2)
   {
      final ActionGroupKey k1 = getKey(o1);
      final ActionGroupKey k2 = getKey(o2);

      int comp = compareNulls(k1, k2);
      if (comp != 0)
         return comp;

      // 26 = side, 42 = destination
      OEField keyValue1 = k1.getKeyValue(26);
      OEField keyValue2 = k2.getKeyValue(26);
      if (keyValue1 == null && keyValue2 == null)
      {
         keyValue1 = k1.getKeyValue(42);
         keyValue2 = k2.getKeyValue(42);

         if (keyValue1 == null && keyValue2 == null)
            return 0;

         comp = compareNulls(keyValue1, keyValue2);
         if (comp != 0)
            return comp;

         // Destinations compare case-sensitively by their toString text, and only equal
         // destinations fall through to the title.
         final String dest1 = keyValue1.toString();
         final String dest2 = keyValue2.toString();
         final int result = dest1.compareTo(dest2);
         if (0 == result)
         {
            return (k1.getTitle()).compareToIgnoreCase(k2.getTitle());
         }
         return result;
      }

      // If only one key has field 26, the key without it sorts first.
      comp = compareNulls(keyValue1, keyValue2);
      if (comp != 0)
         return comp;

      // Field 26 is assumed to be an OEFieldLong whenever it is present.
      final Integer side1 = ((OEFieldLong)keyValue1).getInteger();
      final Integer side2 = ((OEFieldLong)keyValue2).getInteger();

      final Integer index1 = getIndex(side1);
      final Integer index2 = getIndex(side2);

      if (!index1.equals(index2))
         return index1.intValue() - index2.intValue();

      return (k1.getTitle()).compareToIgnoreCase(k2.getTitle());
   }

   private Integer getIndex(Integer side)
   {
      final Integer index = ConfirmResource.getSideIndex(side);
      // Sides with no index get 1000000. For example, index 2 against an unknown side gives 2 -
      // 1000000, a negative result, so the known side comes first.
      return index == null ? 1000000 : index;
   }

   private ActionGroupKey getKey(Object obj)
   {
      if (obj instanceof ActionGroupKey)
         return (ActionGroupKey)obj;
      if (obj instanceof ActionGroup)
         return ((ActionGroup)obj).getKey();
      return null;
   }

   /**
    * Returns 0 when both are present or identical, which leaves the real comparison to the caller.
    */
   private int compareNulls(Object o1, Object o2)
   {
      if (o1 == o2)
         return 0;
      if (o1 == null)
         return -1;
      if (o2 == null)
         return 1;
      return 0;
   }
}
