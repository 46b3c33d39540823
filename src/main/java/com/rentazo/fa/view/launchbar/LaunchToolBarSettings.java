/*
 * Exposes launcher display options as static reads of LAFSettings, with the colored-icon choice
 * overridable from the system properties.
 */
package com.rentazo.fa.view.launchbar;

import com.rentazo.fa.view.laf.LAFSettings;

public class LaunchToolBarSettings  implements LaunchToolConstants
{
   public LaunchToolBarSettings()
   {
   }

   public static boolean isShowGroupName()
   {
      return LAFSettings.isLauncherShowGroupTitles();
   }

   public static int getIconSize()
   {
      return LAFSettings.getLauncherToolSize();
   }

   public static int getDisplayType()
   {
      return LAFSettings.getLauncherToolStyle();
   }

   public static boolean isUseColoredIcons()
   {
      // When "colorTools" is set, it overrides LAFSettings. Boolean.getBoolean yields true only
      // for "true" in any case, so any other value gives false.
      if(System.getProperty("colorTools") != null)
      {
         return Boolean.getBoolean("colorTools");
      }
      else
      {
         return LAFSettings.isLauncherIconsColored();
      }
   }

}
