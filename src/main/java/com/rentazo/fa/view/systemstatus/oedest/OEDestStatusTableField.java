package com.rentazo.fa.view.systemstatus.oedest;

import com.rentazo.fa.data.oe.OEFieldDestination;

import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;

/**
 * There is one shared row object per destination name. The is* comparisons ignore case, while
 * compareTo does not.
 */
public class OEDestStatusTableField implements Comparable<Object>
{
   /**
    * This is keyed by OEFieldDestination.getDestination(). Nothing in this class removes entries.
    */
   protected static Map<String, OEDestStatusTableField> fields = new HashMap<>();
   protected OEFieldDestination dest;
   protected String value;
   protected long statusChangeTimestamp;
   protected ImageIcon[] icons;
   protected int iconNum;


   public OEDestStatusTableField(OEFieldDestination dest)
   {
      this.dest = dest;
      String name = dest.getDestination();
      String display = dest.getDisplayString();
      // Example: display "NYSE" with name "nyse" gives "NYSE"; display "New York" with name "NYSE"
      // gives "New York (NYSE)".
      if (!name.equalsIgnoreCase(display))
      {
         value = display + " (" + name + ")";
      }
      else
      {
         value = display;
      }
      // These are the start values before any status change or icon is recorded.
      statusChangeTimestamp = 0;
      icons = null;
      iconNum = -1;
   }

   /**
    * This implements the &lt; operation, comparing the display values case-insensitively.
    *
    * @return <CODE>true</CODE> if the passed object comes after this object, false otherwise.
    * @param inSortable <CODE>Comparable</CODE> to be compared.
    */
   public boolean isLessThan(Comparable inSortable)
   {
      String otherValue = null;

      // A null or non-field argument leaves otherValue null, so it compares like a field whose
      // value is null.
      if (inSortable instanceof OEDestStatusTableField)
      {
         otherValue = ((OEDestStatusTableField) inSortable).value;
      }

      // Standard case
      if (value != null)
      {
         if (otherValue != null)
         {
            int result = value.compareToIgnoreCase(otherValue);

            if (result < 0)
            {
               return true;
            }
         }
      }
      // Null or (null case)
      else if (otherValue != null)
      {
         // A null value sorts before any non-null value. Two nulls are not less than each other.
         return true;
      }

      return false;
   }

   /**
    * This implements the > operation, comparing the display values case-insensitively.
    *
    * @return <CODE>true</CODE> if the passed object comes before this object, false otherwise.
    * @param inSortable <CODE>Comparable</CODE> to be compared.
    */
   public boolean isGreaterThan(Comparable inSortable)
   {
      // "Greater than" is simply the reverse of "less than or equal to"
      return !isLessThanOrEqualTo(inSortable);
   }

   /**
    * This implements the <= operation, comparing the display values case-insensitively.
    *
    * @return <CODE>true</CODE> if the passed object does not come before this object, false otherwise.
    * @param inSortable <CODE>Comparable</CODE> to be compared.
    */
   public boolean isLessThanOrEqualTo(Comparable inSortable)
   {
      String otherValue = null;

      if (inSortable instanceof OEDestStatusTableField)
      {
         otherValue = ((OEDestStatusTableField) inSortable).value;
      }

      // Standard case
      if (value != null)
      {
         if (otherValue != null)
         {
            int result = value.compareToIgnoreCase(otherValue);

            if (result <= 0)
            {
               return true;
            }
         }
      }
      // Null or (null case)
      else if (otherValue != null)
      {
         // This value is null but the other isn't; null sorts first.
         return true;
      }
      else
      {
         // Two null values count as equal, so <= holds.
         return true;
      }

      // This is reached when this value sorts after the other, or when this value is non-null and
      // the other is null.
      return false;
   }

   /**
    * This implements the >= operation, comparing the display values case-insensitively.
    *
    * @return <CODE>true</CODE> if the passed object does not come after this object, false otherwise.
    * @param inSortable <CODE>Comparable</CODE> to be compared.
    */
   public boolean isGreaterThanOrEqualTo(Comparable inSortable)
   {
      // "Greater than or equal to" is simply the reverse of "less than"
      return !isLessThan(inSortable);
   }

   /**
    * This implements the = operation. This returns <CODE>true</CODE> if <CODE>inSortable</CODE> is equal to this object.
    *
    * @return <CODE>true</CODE> if the passed object is equal to this object.
    * @param inSortable <CODE>Comparable</CODE> to be compared.
    */
   public boolean isEqualTo(Comparable inSortable)
   {
      String otherValue = null;

      if (inSortable instanceof OEDestStatusTableField)
      {
         otherValue = ((OEDestStatusTableField) inSortable).value;
      }

      // Standard case
      if (value != null)
      {
         if (otherValue != null)
         {
            return value.equalsIgnoreCase(otherValue);
         }
      }
      // Null or (null case)
      else if (otherValue == null)
      {
         // If both are null, they're equal
         return true;
      }

      return false;
   }

   @Override
   public String toString()
   {
      return value;
   }

   public String getDestName()
   {
      return value;
   }

   public long getStatusChangeTimestamp()
   {
      return statusChangeTimestamp;
   }

   public void setStatusChangeTimestamp(long statusChangeTimestamp)
   {
      this.statusChangeTimestamp = statusChangeTimestamp;
   }

   public ImageIcon[] getIcons()
   {
      return icons;
   }

   public void setIcons(ImageIcon[] icons)
   {
      this.icons = icons;
   }

   public int getIconNum()
   {
      return iconNum;
   }

   public void setIconNum(int iconNum)
   {
      this.iconNum = iconNum;
   }

   public OEFieldDestination getDestination()
   {
      return dest;
   }

   /**
    * Returns the cached field for the destination name. The first OEFieldDestination seen for a
    * name is kept, so a later display string for the same name does not change the value.
    */
   public static OEDestStatusTableField createOEDestStatusField(OEFieldDestination dest)
   {
      OEDestStatusTableField field = fields.get(dest.getDestination());
      if (field == null)
      {
         field = new OEDestStatusTableField(dest);
         fields.put(dest.getDestination(), field);
      }
      return field;
   }

   @Override
   public int compareTo(Object obj)
   {
      OEDestStatusTableField oField = (OEDestStatusTableField) obj;
      // The comparison is case-sensitive: "abc" sorts after "XYZ", because 'a' (97) is greater
      // than 'X' (88). A non-field argument throws ClassCastException.
      return value.compareTo(oField.toString());
   }
}
