/*
 * Builds the world clock tool bar with preferences, make default, clear default and help. Every
 * action is given as a class name rather than an instance. The options and help tools share
 * WINDOW_NAME, so both name the same window. The static table is shared by every instance of this
 * class.
 */
package com.rentazo.fa.resources;

import com.rentazo.resources.ClassResourceBundle;

import java.util.Hashtable;

/**
 * Tool bar of the world clock window ("worldClockToolBar").
 */
public class WorldClockBundle extends ClassResourceBundle {

    /**
     * Used for both optionsWindowName and helpWindowName, so the two change together.
     */
    private static final String WINDOW_NAME = "World Clock";

    protected static Hashtable<String, Object> objectTable;

    @Override
    public Hashtable<String, Object> getObjectTable() {
        return objectTable;
    }

    @Override
    public void setObjectTable(Hashtable<String, Object> objectTable) {
        WorldClockBundle.objectTable = objectTable;
    }

    /**
     * Actions are given by class name, so each tool button makes its own: the options action
     * keeps the first view it finds.
     */
    @Override
    protected void loadObjects() {
        // Each word is the prefix of a key group below; for example, makedefault leads to
        // makedefaultItem, makedefaultImage, makedefaultAction and the rest.
        loadObject("worldClockToolBar", "- options makedefault removedefault help");

        loadObject("optionsItem", "Preferences");
        loadObject("optionsName", "preferences");
        loadObject("optionsWindowName", WINDOW_NAME);
        loadObject("optionsImage", "images/SVG/goptions.svg");
        loadObject("optionsAction", "com.rentazo.fa.view.worldclock.WorldClockOptionAction");
        loadObject("optionsHideTool", "AllowHide");
        loadObject("optionsPriority", MENU_PRIORITY_PREF);

        loadObject("makedefaultItem", "Make Default");
        loadObject("makedefaultImage", "images/SVG/gmakedefault.svg");
        loadObject("makedefaultAction", "com.rentazo.fa.view.MakeDefaultAction");
        // The shortcut named in the tooltip is text only; no key binding is set in this bundle.
        loadObject("makedefaultTooltip", "Make All New World Clock Windows Like This One (Ctr-Alt-S)");
        loadObject("makedefaultName", "MakeDefault");
        loadObject("makedefaultHideTool", "AllowHide");
        loadObject("makedefaultPriority", MENU_PRIORITY_DEFAULT_MAKE);

        loadObject("removedefaultItem", "Clear Default");
        loadObject("removedefaultImage", "images/SVG/gcleardefault.svg");
        loadObject("removedefaultAction", "com.rentazo.fa.view.RemoveDefaultAction");
        loadObject("removedefaultTooltip", "Clear the Default World Clock Window");
        loadObject("removedefaultName", "RemoveDefault");
        loadObject("removedefaultHideTool", "AllowHide");
        loadObject("removedefaultPriority", MENU_PRIORITY_DEFAULT_REMOVE);

        // The help group has no Tooltip key; its other keys follow the same pattern as the tools
        // above.
        loadObject("helpItem", "Help");
        loadObject("helpName", "help");
        loadObject("helpWindowName", WINDOW_NAME);
        loadObject("helpImage", "images/SVG/gquestion.svg");
        loadObject("helpAction", "com.rentazo.fa.view.HelpAction");
        loadObject("helpHideTool", "AllowHide");
        loadObject("helpPriority", MENU_PRIORITY_HELP);
    }
}
