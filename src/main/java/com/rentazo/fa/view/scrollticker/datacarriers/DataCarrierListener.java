package com.rentazo.fa.view.scrollticker.datacarriers;

import com.rentazo.fa.view.ColorScheme;

import java.awt.Font;
import java.awt.GraphicsConfiguration;

/**
 * Callbacks a carrier's owner supplies: the shared font, colors and graphics configuration, plus
 * status and out-of-memory reporting.
 */
public interface DataCarrierListener
{
   public void dataRendered( DataCarrier object );

   public Font getCarrierFont();

   public ColorScheme getCarrierColorScheme();

   public GraphicsConfiguration getCarrierGraphicsConfig();

   public void setCurrentStatus( String string );


   /**
    * Called when the system is running low on resources.
    *
    * @param error
    *           The actual OutOfMemoryError that was thrown.
    */
   public void handleMemoryError( OutOfMemoryError error );
}
