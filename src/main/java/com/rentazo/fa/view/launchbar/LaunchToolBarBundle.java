/*
 * Provides the tool bar's help popup texts as a ListResourceBundle and defines the action command
 * strings shared by the launch bar. LaunchTool compares MAINMENU_ACTION case-insensitively to
 * decide whether a click opens the main menu instead of posting an "OpenWindow" event.
 */
package com.rentazo.fa.view.launchbar;

import java.util.ListResourceBundle;

public class LaunchToolBarBundle extends ListResourceBundle
{
   public static final String MAINMENU_ACTION = "MainMenu";
   public static final String SAC_TARGETMANAGEMENT_ACTION = "SacTargetMgmt";
   public static final String OELOGIN_ACTION = "OELogin";
   public static final String OELOGOFF_ACTION = "OELogoff";
   public static final String SYSTEMSTATUS_ACTION = "SystemStatusF";
   public static final String OEDEST_STATUS_ACTION = "OEDestStatusF";
   public static final String SPACE = " ";

   public Object[][] getContents()
   {
      // Returns the same instance array every time.
      return contents;
   }

   /**
    * Each row is a key and its text; all keys share the "help.popup." prefix used for lookups.
    */
   private final Object[][] contents = {
      { "help.popup.title", "Tool Bar Hints" },
      { "help.popup.move", "Drag Buttons from One Group to Another" },
      { "help.popup.makeFav", "Toggle This Button to Make the Tool Group a Favorite" },
      { "help.popup.fav", "Indicates the Tool Group is a Favorite" },
      { "help.popup.del", "Remove an Empty Tool Group" },
      { "help.popup.menu", "Show the Acme Main Menu" },
      { "help.popup.show", "Show Remaining Tool Groups that Do Not Fit on the Top" },
      { "help.popup.edit", "Toggles Tool Bar Customization Mode" },
      { "help.popup.newGroup", "Create New Tool Groups" },
      { "help.popup.help", "Shows this Help Window" },
      { "help.popup.hidden", "Dragging Buttons to the Hidden Group Will Hide that Button" },
      { "help.popup.hidden2", "Except When in Customization Mode" },
   };

}
