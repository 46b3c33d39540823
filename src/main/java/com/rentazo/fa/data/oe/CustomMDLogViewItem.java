/*
 * Market data log view item that adds an optional CustomFieldID to MDLogViewItem. The constructors
 * only forward their arguments to the superclass, and clone carries the custom field id over to
 * the copy.
 */
package com.rentazo.fa.data.oe;

import com.rentazo.fa.data.CustomFieldID;
import com.rentazo.fa.data.fields.AlignmentHint;

public class CustomMDLogViewItem extends MDLogViewItem
{
   private CustomFieldID customFieldID = null;

   public CustomMDLogViewItem( int messageID, int mappedID, int fieldType, String displayName, String cellRendererClassName )
   {
      super( messageID, mappedID, fieldType, displayName, cellRendererClassName );
   }


   public CustomMDLogViewItem( int messageID, int[] mappedIDs, int fieldType, String displayName, String cellRendererClassName )
   {
      super( messageID, mappedIDs, fieldType, displayName, cellRendererClassName );
   }


   public CustomMDLogViewItem( int messageInfoID, int mappedID, int fieldType, String displayName, String cellRendererClassName, AlignmentHint alignmentHint )
   {
      super( messageInfoID, mappedID, fieldType, displayName, cellRendererClassName, alignmentHint );
   }
   
   public CustomMDLogViewItem( int messageID, int[] mappedIDs, int fieldType, String displayName, String cellRendererClassName, AlignmentHint alignmentHint )
   {
      super( messageID, mappedIDs, fieldType, displayName, cellRendererClassName, alignmentHint );
   }
   
   /**
    * Passes null for the superclass argument that sits between the renderer class name and the
    * alignment hint; the array form below does the same.
    */
   public CustomMDLogViewItem( int messageInfoID, int mappedID, int fieldType, String displayName, String cellRendererClassName, AlignmentHint alignmentHint, boolean sortOnTick )
   {
      super( messageInfoID, mappedID, fieldType, displayName, cellRendererClassName, null, alignmentHint, sortOnTick );
   }
   
   public CustomMDLogViewItem( int messageID, int[] mappedIDs, int fieldType, String displayName, String cellRendererClassName, AlignmentHint alignmentHint, boolean sortOnTick )
   {
      super( messageID, mappedIDs, fieldType, displayName, cellRendererClassName, null, alignmentHint, sortOnTick );
   }


   /**
    * Rebuilds the item through the int[] constructor, using the full type array from
    * getAllTypes(). It then copies the CustomFieldID reference, so the clone and the original
    * share that object.
    */
   @Override
   public Object clone( )
   {
      CustomMDLogViewItem returnValue = new CustomMDLogViewItem( getMessageInfoID(), getAllTypes(), getType(), getDisplayName(),
            getCellRendererClassName(), getAlignmentHint(), isSortOnTick() );
      returnValue.setCustomFieldID( getCustomFieldID() );
      return returnValue;
   }


   public void setCustomFieldID( CustomFieldID customFieldID )
   {
      this.customFieldID = customFieldID;
   }


   public CustomFieldID getCustomFieldID( )
   {
      return this.customFieldID;
   }

}
