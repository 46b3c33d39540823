/*
 * Event object carrying an untyped progress value from its source, set in the constructor and
 * replaceable later.
 */
package com.rentazo.fa.view.layout.events;

import java.util.EventObject;

public class PreloadProgressEvent extends EventObject
{
	public static final String EVENT_STRING = "PreloadProgess";
	
	public static final int PRELOADING_INPROGRESS = 1;  
	public static final int PRELOADING_FINISHED = 2;
	public static final int PRELOADING_RELOAD = 3;
	
   /**
    * Typed as Object, so readers must cast it to whatever the sender stored.
    */
   protected Object progress;

   public PreloadProgressEvent(Object inSource, Object pr)
   {
      super(inSource);

      setProgress(pr);
   }
   
   public void setProgress(final Object pr)
   {
      progress = pr;
   }

   public Object getProgress()
   {
      return progress;
   }
}
