/*
 * Order display field that adds a required state, an order library flag and permission flags to
 * OELogViewItem. Every constructor ends in one of two full constructors, one for a single type and
 * one for a type array. These set the required state, derive the isRequired flag from it and set
 * the alignment. The shorter constructors default to NOT_REQUIRED, flag 0 and LEFT alignment.
 */
package com.rentazo.fa.data.oe;

import com.rentazo.fa.data.fields.AlignmentHint;

public class CustomOrderDisplayFieldID extends OELogViewItem implements PermissibleFieldID
{
   private boolean isRequired;

   private int orderLibraryFlag;
   
   /**
    * Order library flag used by constructors that are not given one.
    */
   private static int EMPTY_FLAG = 0;
   
   // for Permissions
   private boolean isMutable = true; 
   private boolean isPermissible = true;
   
   public static enum REQUIRED_STATE
   {
      REQUIRED, SEMI_REQUIRED, NOT_REQUIRED
   }
   
   private REQUIRED_STATE currentRequiredState;

   public CustomOrderDisplayFieldID( final int type, final String name )
   {
      this( type, name, REQUIRED_STATE.NOT_REQUIRED );
   }


   public CustomOrderDisplayFieldID( final int[] type, final String name )
   {
      this( type, name, REQUIRED_STATE.NOT_REQUIRED );
   }

   public CustomOrderDisplayFieldID( final int type, final String name, int orderLibraryFlag )
   {
      this( type, name, REQUIRED_STATE.NOT_REQUIRED, orderLibraryFlag, AlignmentHint.LEFT );
   }


   public CustomOrderDisplayFieldID( final int[] type, final String name, int orderLibraryFlag )
   {
      this( type, name, REQUIRED_STATE.NOT_REQUIRED, orderLibraryFlag, AlignmentHint.LEFT );
   }


   public CustomOrderDisplayFieldID( final int type, final String name, REQUIRED_STATE requiredState )
   {
      this( type, name, requiredState, EMPTY_FLAG, AlignmentHint.LEFT );
   }


   public CustomOrderDisplayFieldID( final int[] type, final String name, REQUIRED_STATE requiredState )
   {
      this( type, name, requiredState, EMPTY_FLAG, AlignmentHint.LEFT );
   }

   public CustomOrderDisplayFieldID( final int type, final String name, REQUIRED_STATE requiredState, int orderLibraryFlag, final AlignmentHint alignmentHint )
   {
      super( type, name );
      this.currentRequiredState = requiredState;
      if (requiredState == REQUIRED_STATE.REQUIRED) {
         this.isRequired = true;         
      } else {
         this.isRequired = false;
      }
      this.orderLibraryFlag = orderLibraryFlag;
      setAlignmentHint( alignmentHint );
   }


   public CustomOrderDisplayFieldID( final int[] type, final String name, REQUIRED_STATE requiredState, int orderLibraryFlag, final AlignmentHint alignmentHint )
   {
      super( type, name );
      this.currentRequiredState = requiredState;
      if (requiredState == REQUIRED_STATE.REQUIRED) {
         this.isRequired = true;         
      } else {
         this.isRequired = false;
      }
      this.orderLibraryFlag = orderLibraryFlag;
      setAlignmentHint( alignmentHint );
   }
   
   @Override
   public boolean isRequired( )
   {
      // Since && binds before ||, a REQUIRED field is always required, a SEMI_REQUIRED field only
      // while setRequired(true) is in effect, and a NOT_REQUIRED field never. Example:
      // SEMI_REQUIRED with setRequired(false) gives false, while REQUIRED with setRequired(false)
      // still gives true.
      return this.isRequired && isSemiRequired() || currentRequiredState == REQUIRED_STATE.REQUIRED;
   }
   
   public boolean isSemiRequired() {
      return currentRequiredState == REQUIRED_STATE.SEMI_REQUIRED;
   }

   public void setRequired( final boolean required )
   {
      this.isRequired = required;
   }


   /**
    * The copy is rebuilt from the required state, so values set by setRequired, setMutable and
    * setPermissible go back to their constructor defaults.
    */
   @Override
   public Object clone( )
   {
      return new CustomOrderDisplayFieldID( this.getAllTypes(), this.getTitle(), this.currentRequiredState ,orderLibraryFlag, this.getAlignmentHint() );
   }
   
   @Override
   public int getOrderLibraryFlag()
   {
      return this.orderLibraryFlag;
   }

   // for Permissions
 @Override
   public boolean isMutable() {
      return this.isMutable;
   }

 @Override
   public void setMutable(boolean isMutable) {
      this.isMutable = isMutable;
   }

 @Override
   public boolean isPermissible() {
      return this.isPermissible;
   }

 @Override
   public void setPermissible(boolean isPermissible) {
      this.isPermissible = isPermissible;
   }

 /**
  * Two instances are equal when their getID() values match, regardless of title, required state or
  * flags; any other object falls back to the superclass equality.
  */
 @Override
   public boolean equals(Object obj) {
  	 if(obj instanceof CustomOrderDisplayFieldID) {
  		 return ( (CustomOrderDisplayFieldID)obj ).getID() == this.getID();
  	 }
      return super.equals(obj);
   }
 
 /**
  * Returns the title as the display text.
  */
 @Override
 public String toString() {
    return super.getTitle();
 }

}
