/*
 * Event object carrying only its source; the constructor sets nothing besides the source.
 */
package com.rentazo.fa.view.layout.events;

import java.util.EventObject;

public class ReloadPreloadedLayoutEvent extends EventObject
{

	public static final String EVENT_STRING = "ReloadPreloadedLayoutEvent"; 
	
   protected Object progress;

   public ReloadPreloadedLayoutEvent(Object event)
   {
     super(event);

   }
   

}
