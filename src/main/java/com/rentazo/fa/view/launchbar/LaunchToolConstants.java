package com.rentazo.fa.view.launchbar;

import com.rentazo.util.ScaleUtil;

/**
 * Pixel sizes go through ScaleUtil once, at interface initialization. Later scale changes are not
 * picked up.
 */
public interface LaunchToolConstants
{
   /** Number of components wide on the tool bar grid */
   public final static int NUM_COMPS_WIDE = 4;
   /**
    * Width in pixels of a tool button on the tool bar grid.
    */
   public final static int TOOL_WIDTH = ScaleUtil.deriveSize(55);
   public final static int TOOL_HEIGHT = ScaleUtil.deriveSize(83);

   /* Tool Bar styles */
   public final static int ICON_ONLY = 0;
   public final static int TEXT_ONLY = 1;
   public final static int ICON_AND_TEXT = 2;

   /* Tool Bar icons styles */
   public final static int SMALL_ICON = 0;
   public final static int MEDIUM_ICON = 1;
   public final static int LARGE_ICON = 2;
   public final static int ENORMAS_ICON = 3;

   public final static int SMALL_ICON_WIDTH = ScaleUtil.deriveSize(24);
   public final static int MEDIUM_ICON_WIDTH = ScaleUtil.deriveSize(32);
   public final static int LARGE_ICON_WIDTH = ScaleUtil.deriveSize(48);
   public final static int ENORMAS_ICON_WIDTH = ScaleUtil.deriveSize(128);

   public final static int SMALL_ICON_HEIGHT = ScaleUtil.deriveSize(24);
   public final static int MEDIUM_ICON_HEIGHT = ScaleUtil.deriveSize(32);
   public final static int LARGE_ICON_HEIGHT = ScaleUtil.deriveSize(48);
   public final static int ENORMAS_ICON_HEIGHT = ScaleUtil.deriveSize(128);
}
