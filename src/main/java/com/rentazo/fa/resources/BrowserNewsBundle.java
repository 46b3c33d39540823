/*
 * Loads the toolbar for the browser news window. It joins four tokens into one string, stored
 * under BROWSER_TOOLBAR_NAME, and loads a key group for each token. Keys are the token followed by
 * a suffix, so the mixed-case LockWindow and SymbolLookup tokens give keys such as LockWindowItem
 * and SymbolLookupAction.
 */
package com.rentazo.fa.resources;

import com.rentazo.fa.view.HelpAction;
import com.rentazo.fa.view.SymbolLookupAction;
import com.rentazo.fa.view.layout.ToggleWindowLockAction;
import com.rentazo.resources.ClassResourceBundle;

import java.util.Hashtable;

/**
 * The resource bundle for the browser news windows.
 */
public class BrowserNewsBundle
extends com.rentazo.resources.ClassResourceBundle 
{
    // name of the browser tool bar
    public static final String	BROWSER_TOOLBAR_NAME    	= "browserNewsToolBar";

    // these are the ids used by the menu item "actions" in the browser frame.
    public static final String	MENU_ID_CYCLE_SYMBOL     	= "cycleSymbol";

    //   display name of the Cycle Symbol menu item
    private static final String MENU_DISPLAY_CYCLE_SYMBOL 	= "Cycle Symbol";

    /**
     * Static table shared across instances and null until setObjectTable runs.
     */
    protected static Hashtable<String,Object>	objectTable;

    public Hashtable<String,Object> getObjectTable()
    {
        return objectTable;
    }

    public void setObjectTable( Hashtable<String,Object> objectTable )
    {
        // this.objectTable resolves to the static field, so this call replaces the table for every
        // instance.
        this.objectTable = objectTable;
    }

    public void loadObjects() 
    {
        final String SPACE = " ";
        // Builds "cycleSymbol LockWindow help SymbolLookup". Each token matches its key prefix
        // case for case.
        String menuList = MENU_ID_CYCLE_SYMBOL     + SPACE +
                          "LockWindow"             + SPACE +
                          "help"                   + SPACE +
                          "SymbolLookup";

        loadObject( BROWSER_TOOLBAR_NAME,  menuList);

        // MENU_ID_CYCLE_SYMBOL
        loadObject("cycleSymbolItem", MENU_DISPLAY_CYCLE_SYMBOL);
        // The cycleSymbol group has no Action key. It carries only item text, name, image,
        // tooltip, priority and HideTool.
        loadObject("cycleSymbolName", MENU_ID_CYCLE_SYMBOL);
        loadObject("cycleSymbolImage", "images/SVG/goptions.svg");
        loadObject("cycleSymbolTooltip", "Setup URL to Cycle Symbols");
        loadObject("cycleSymbolPriority", ClassResourceBundle.MENU_PRIORITY_CYCLE);
        loadObject("cycleSymbolHideTool",  "AllowHide");

        // help
        loadObject("helpItem", "Help");
        loadObject("helpName", "help");
        loadObject("helpImage", "images/SVG/gquestion.svg");
        loadObject("helpAction"      , new HelpAction());
        loadObject("helpTooltip", "Help");
        loadObject("helpPriority",  ClassResourceBundle.MENU_PRIORITY_HELP);
        loadObject("helpHideTool", "AllowHide");

        // lock window
        loadObject("LockWindowItem", "Lock Window");
        loadObject("LockWindowName", "LockWindow");
        // LockWindowImage is the locked icon and LockWindowSelected the unlocked one, and
        // LockWindowIsToggle marks the entry as a toggle.
        loadObject("LockWindowImage", "images/SVG/glocked.svg");
        loadObject("LockWindowSelected", "images/SVG/gunlocked.svg");
        loadObject("LockWindowIsToggle", Boolean.TRUE);
        loadObject("LockWindowAction", new ToggleWindowLockAction());
        loadObject("LockWindowTooltip", "Add window to \"Locked Layout\"");
        loadObject("LockWindowPriority", ClassResourceBundle.MENU_PRIORITY_LOCK);
        loadObject("LockWindowHideTool", "AllowHide");

        // symbol lookup
        loadObject("SymbolLookupItem", "Symbol Lookup");
        loadObject("SymbolLookupName", "SymbolLookup");
        loadObject("SymbolLookupImage",  "images/SVG/glookup.svg");
        loadObject("SymbolLookupAction" , new SymbolLookupAction());
        loadObject("SymbolLookupTooltip", "Symbol Lookup");
        loadObject("SymbolLookupPriority", ClassResourceBundle.MENU_PRIORITY_SYMBOL_LOOKUP);
        loadObject("SymbolLookupHideTool", "AllowHide");
    }
}
