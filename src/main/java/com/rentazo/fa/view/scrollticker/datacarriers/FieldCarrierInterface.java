/*
 * Declares the redraw and image-type calls that a field carrier must support.
 */
package com.rentazo.fa.view.scrollticker.datacarriers;

public interface FieldCarrierInterface
{
   public void forceRedraw();
   
   public void setImageType( int imageType );
   
   public int getImageType();

}
