/*
 * Holds two tool bars in one table: lockWindowToolBar and exampleHtmlToolBar, the second with link
 * and help. Each tool word in a list is the prefix of its keys, so "help" in both lists reads the
 * one help group defined here. Lock window and link each have a second image under a Selected key
 * next to their Image key. Lock window is also marked as a toggle.
 */
package com.rentazo.fa.resources;

import com.rentazo.fa.view.HelpAction;
import com.rentazo.fa.view.LinkAction;
import com.rentazo.fa.view.SymbolLookupAction;
import com.rentazo.fa.view.layout.ToggleWindowLockAction;
import com.rentazo.resources.ClassResourceBundle;

import java.util.Hashtable;

/**
 * The tools every window tool bar gets ("lockWindowToolBar": lock window, help, symbol lookup) and the tool bar of the example HTML window ("exampleHtmlToolBar").
 */
public class ToolBarBundle extends ClassResourceBundle {

    /**
     * One static table shared by every instance of this class.
     */
    protected static Hashtable<String, Object> objectTable;

    @Override
    public Hashtable<String, Object> getObjectTable() {
        return objectTable;
    }

    @Override
    public void setObjectTable(Hashtable<String, Object> objectTable) {
        ToolBarBundle.objectTable = objectTable;
    }

    @Override
    protected void loadObjects() {
        // No leading dash here; every other tool bar list in these bundles starts with one.
        loadObject("lockWindowToolBar", "LockWindow help SymbolLookup");
        
        loadObject("LockWindowItem", "Lock Window");
        loadObject("LockWindowName", "LockWindow");
        loadObject("LockWindowImage", "images/SVG/glocked.svg");
        // The unlocked icon is stored under Selected and the locked one under Image, so the two
        // states use different icons.
        loadObject("LockWindowSelected", "images/SVG/gunlocked.svg");
        loadObject("LockWindowIsToggle", Boolean.TRUE);
        loadObject("LockWindowAction", new ToggleWindowLockAction());
        loadObject("LockWindowTooltip", "Add window to \"Locked Layout\"");
        loadObject("LockWindowPriority", MENU_PRIORITY_LOCK);
        loadObject("LockWindowHideTool", "AllowHide");
        
        loadObject("SymbolLookupItem", "Symbol Lookup");
        loadObject("SymbolLookupName", "SymbolLookup");
        loadObject("SymbolLookupImage", "images/SVG/glookup.svg");
        loadObject("SymbolLookupAction", new SymbolLookupAction());
        loadObject("SymbolLookupTooltip", "Symbol Lookup");
        loadObject("SymbolLookupPriority", MENU_PRIORITY_SYMBOL_LOOKUP);
        loadObject("SymbolLookupHideTool", "AllowHide");
        
        loadObject("exampleHtmlToolBar", "- link help");

        loadObject("linkItem", "Link Window");
        loadObject("linkImage", "images/SVG/gchain.svg");
        loadObject("linkSelected", "images/SVG/gchainbroken.svg");
        loadObject("linkAction", new LinkAction());
        loadObject("linkTooltip", "Link Window");
        // The link group has no HideTool or Priority key, unlike the other groups here.
        loadObject("linkName", "link");

        // This one help group serves both lists above.
        loadObject("helpItem", "Help");
        loadObject("helpName", "help");
        loadObject("helpImage", "images/SVG/gquestion.svg");
        loadObject("helpAction", new HelpAction());
        loadObject("helpTooltip", "Help");
        loadObject("helpHideTool", "AllowHide");
        loadObject("helpPriority", MENU_PRIORITY_HELP);
    }
}
