package com.rentazo.fa.view.launchbar;

import com.rentazo.fa.data.CompanyBrand;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.FileOrderProcessingActionListener;
import com.rentazo.fa.view.GlobalPreferencesActionListener;
import com.rentazo.fa.view.LayoutAction;
import com.rentazo.fa.view.UserInformationSetupAction;
import com.rentazo.fa.view.oe.UserLayoutRestore;
import com.rentazo.resources.ClassResourceBundle;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.event.ActionListener;
import java.util.Hashtable;

/**
 * Supplies the main menu as keyed resources: a parent list of space-separated child names, plus
 * per-name "Item", "ActionListener", "Shortcut" and "Menu" entries.
 */
public class MainMenuPopupBundle
   extends ClassResourceBundle {

  /**
   * ClassResourceBundle object table - used for UI itemization for language
   * localization
   */
  protected static Hashtable<String, Object> objectTable;

    /**
     * ResourceHandler for additional localization
     */
    protected static ResourceHandler theStringBundle =
     ResourceManager.getResourceHandler
     ("com.rentazo.fa.resources.lang.IdeaLinkBundle",
      IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

  /**
   * Static fields initialize in textual order, so theStringBundle must stay declared above every
   * constant that reads from it, or it is still null here. The two Order Server strings are fixed
   * English text.
   */
  public static final String
     OEADMIN_STRING = theStringBundle.getString("OEAdmin_Menu"), // Edit Order Server menu string
     EDIT_OE_USERS_STRING = theStringBundle.getString("EditOEUsers_Menu"), // Edit Order Server users menu string
     EDIT_OE_ACCOUNTS_STRING = theStringBundle.getString("EditOEAccounts_Menu"), // Edit Order Server accounts menu string
     EDIT_OE_COMPANIES_STRING = theStringBundle.getString("EditOECompanies_Menu"),// Edit Order Server companies menu string
     USER_LAYOUT_RESTORE = theStringBundle.getString("UserLayoutRestore"),// restore to default the layout of user accounts
     SYSTEM_STATUS_STRING = theStringBundle.getString("System_Status_Menu"), // System Status menu string
     OELOGIN_STRING = "Order Server Login", // Order Server Login menu string
     OELOGOFF_STRING = "Order Server Logoff"; // Order Server Logoff menu string

  // menu strings
  private static final String
     SAVE_LAYOUT_STRING = theStringBundle.getString("Save_Layout_Menu"), // Save layout menu item string
     SAVE_AS_LAYOUT_STRING = theStringBundle.getString("SaveAs_Layout_Menu"), //SaveAs layout menu item string
     EDIT_LAYOUT_STRING = theStringBundle.getString("Edit_Layout_Menu"), //Edit layout menu item string
     RESTORE_LAYOUT_STRING = theStringBundle.getString("Restore_Layout_Menu"); // Restore layout menu string
  public static final String
     SAVE_LOCKED_STRING = theStringBundle.getString("Save_Locked_Menu"), // Save locked layout menu string
     LOAD_LOCKED_STRING = theStringBundle.getString("Load_Locked_Menu"); // Load locked layout menu string
  private static final String
     GLOBAL_PREFERENCES =
     theStringBundle.getString("LPF_GlobalPreferences_Menu");
  private static final String
     FILE_BB = theStringBundle.getString("LPF_FileBB_Menu");
  private static final String
     PERSONAL_INFORMATION_SETUP =
     theStringBundle.getString("LPF_PersonalInformation_Menu");
  protected static final String
      HELP_MENU = theStringBundle.getString("HelpMenu");

  // item table keys
  public static final String
     ITEM_STRING = "Item", // item key
     ACTION_STRING = "ActionCommand", // action command key
     ACTION_LISTENER_STRING = "ActionListener", // action listener key
     SHORTCUT_STRING = "Shortcut", // menu shortcut key
     ACTION_ENABLER_STRING = "ActionEnabler"; // action enabler key

  // command table keys
  public static final String
     NEW_MENU_STRING = "new", // New menu string
     LAYOUT_MENU_STRING = "layouts", // Layout menu string
     WINDOWS_MENU_STRING = "window", // Windows menu string
     VIEW_MENU_STRING = "view", // View menu string
     USE_SDI_STRING = "usesdi", // Use SDI menu string
     USE_MDI_STRING = "usemdi", // Use MDI menu string
     USE_DOCKINGLAYOUT_STRING = "usedockinglayout"; // Use docking layout menu string

  public static final String
     LOCKED_LAYOUT_NAME = theStringBundle.getString("Locked_Layout_Name");

  public Hashtable<String, Object> getObjectTable() {
    return objectTable;
  }

  /**
   * objectTable is static, so every instance shares one table and setting it replaces it for all.
   */
  public void setObjectTable(Hashtable<String, Object> iObjectTable) {
    objectTable = iObjectTable;
  }

  public void loadObjects() {
    StringBuilder mainMenu = new StringBuilder();
    // For a non-SAC brand this builds "new layouts window view - globalPreferences
    // userInformationSetup - fileBB".
    mainMenu.append(MainMenuPopupBundle.NEW_MENU_STRING).append(" ").append(LAYOUT_MENU_STRING).append(" ")
       .append(WINDOWS_MENU_STRING).append(" ").append(VIEW_MENU_STRING).append(" -").append(" ").append("globalPreferences");
    // The SAC brand leaves personal information setup out of the menu.
    if (!CompanyBrand.isSAC()) {
      mainMenu.append(" ").append("userInformationSetup");
    }
    mainMenu.append(" -").append(" fileBB");
    loadObject("mainMenuParent", mainMenu.toString());
    // new menu
    loadObject("newItem", "New...");
    // windows menu
    loadObject("windowItem", "Window");
    // Window and view are loaded with empty child lists.
    loadObject("windowMenu", "");
    // view menu
    loadObject("viewItem", "View");
    loadObject("viewMenu", "");
    // layout menu
    loadObject("layoutsItem", "Layouts");
    // Each name here must match a key prefix below, such as "save" with "saveItem".
    loadObject("layoutsMenu", "save" +
               " saveas" +
               " edit" +
               " restore" +
               " -");
    // One LayoutAction instance serves save, saveas and edit; restore gets its own
    // UserLayoutRestore.
    ActionListener layoutListener = new LayoutAction();
    loadObject("saveItem", SAVE_LAYOUT_STRING);
    // Shortcut values are single characters; global preferences uses ",".
    loadObject("saveShortcut", "S");
    loadObject("saveActionListener", layoutListener);
    loadObject("saveasItem", SAVE_AS_LAYOUT_STRING);
    loadObject("saveasActionListener", layoutListener);
    loadObject("editItem", EDIT_LAYOUT_STRING);
    loadObject("editActionListener", layoutListener);
    loadObject("restoreItem", RESTORE_LAYOUT_STRING);
    loadObject("restoreActionListener", new UserLayoutRestore());
    //GLOBAL PREFERENCES
    loadObject("globalPreferencesItem", GLOBAL_PREFERENCES);
    loadObject("globalPreferencesActionListener",
               new GlobalPreferencesActionListener());
    loadObject("globalPreferencesShortcut", ",");

    // Personal Information Setup
    loadObject("userInformationSetupItem", PERSONAL_INFORMATION_SETUP);
    loadObject("userInformationSetupActionListener",
               new UserInformationSetupAction());

    // The fileBB item and listener load only when the master user has feature 30 enabled; the
    // parent list names fileBB in every case.
    if (UserData.getMasterUser().isFeatureEnabled(30)) {
      loadObject("fileBBItem", FILE_BB);
      loadObject("fileBBActionListener",
                 new FileOrderProcessingActionListener());
    }
  }
}
