/*
 * Precious-metal variant of the FX ticket frame. It passes true for the precious-metal flag and
 * returns its own title, layout id and cache subdirectory, whose static fields hide the parent's
 * constants of the same names.
 */
package com.rentazo.fa.view.fx;

public class FXTicketPreciousMetalParentFrame extends FXTicketLiteParentFrameNew {
	
	public static final String TITLE = theStringBundle.getString( "FX_Ticket_PM_Frame_Title" );
	public static final String LAYOUT_ID = "FXTicketPM";
	public static final String DATA_CACHE_SUBDIR	= "FXTicketPM";

   public FXTicketPreciousMetalParentFrame() {
      super(true);
   }

	public String getTitle() {
		return TITLE;
	}

	public String getLayoutID() {
		return LAYOUT_ID;
	}

	public String getDataCacheSubdir() {
		return DATA_CACHE_SUBDIR;
	}

}
