package com.rentazo.fa.resources;

import com.rentazo.resources.ClassResourceBundle;

import java.util.Hashtable;

/**
 * Tool bar of the time and sales window ("tsToolBar").
 */
public class TSBundle extends ClassResourceBundle {

    /**
     * TSParentView finds the date button by the name "ChooseDates" and TSView the pause toggle by
     * "Pause", so each of these is both the tool's key prefix and its Name.
     */
    private static final String CHOOSE_DATES = "ChooseDates";
    private static final String PAUSE = "Pause";
    private static final String WINDOW_NAME = "Time And Quotes";

    protected static Hashtable<String, Object> objectTable;

    @Override
    public Hashtable<String, Object> getObjectTable() {
        return objectTable;
    }

    @Override
    public void setObjectTable(Hashtable<String, Object> objectTable) {
        TSBundle.objectTable = objectTable;
    }

    /**
     * Actions are given by class name, so each tool button makes its own: the date, pause,
     * options and print actions keep the first view they find, and the date action its dates.
     * ChooseDates and Pause have no HideTool, so they sit on the tool bar itself, where the view
     * looks for a button and a toggle button.
     */
    @Override
    protected void loadObjects() {
        loadObject("tsToolBar", "- options " + CHOOSE_DATES + " " + PAUSE
                                + " makedefault removedefault print export help");

        loadObject("optionsItem", "Preferences");
        loadObject("optionsName", "preferences");
        loadObject("optionsWindowName", WINDOW_NAME);
        loadObject("optionsImage", "images/SVG/goptions.svg");
        loadObject("optionsAction", "com.rentazo.fa.view.ts.TSOptionAction");
        loadObject("optionsHideTool", "AllowHide");
        loadObject("optionsPriority", MENU_PRIORITY_PREF);

        loadObject(CHOOSE_DATES + "Item", "Choose Dates");
        loadObject(CHOOSE_DATES + "Image", "images/SVG/cal.svg");
        loadObject(CHOOSE_DATES + "Action", "com.rentazo.fa.view.ts.TSDateAction");
        loadObject(CHOOSE_DATES + "Tooltip", "Choose the Begin and End Times");
        loadObject(CHOOSE_DATES + "Name", CHOOSE_DATES);

        loadObject(PAUSE + "Item", "Pause");
        loadObject(PAUSE + "Image", "images/SVG/gpause.svg");
        loadObject(PAUSE + "Action", "com.rentazo.fa.view.ts.TSPauseAction");
        loadObject(PAUSE + "Tooltip", "Pause");
        loadObject(PAUSE + "Name", PAUSE);
        loadObject(PAUSE + "IsToggle", Boolean.TRUE);

        loadObject("makedefaultItem", "Make Default");
        loadObject("makedefaultImage", "images/SVG/gmakedefault.svg");
        loadObject("makedefaultAction", "com.rentazo.fa.view.MakeDefaultAction");
        loadObject("makedefaultTooltip", "Make All New Time And Quotes Windows Like This One (Ctr-Alt-S)");
        loadObject("makedefaultName", "MakeDefault");
        loadObject("makedefaultHideTool", "AllowHide");
        loadObject("makedefaultPriority", MENU_PRIORITY_DEFAULT_MAKE);

        loadObject("removedefaultItem", "Clear Default");
        loadObject("removedefaultImage", "images/SVG/gcleardefault.svg");
        loadObject("removedefaultAction", "com.rentazo.fa.view.RemoveDefaultAction");
        loadObject("removedefaultTooltip", "Clear the Default Time And Quotes Window");
        loadObject("removedefaultName", "RemoveDefault");
        loadObject("removedefaultHideTool", "AllowHide");
        loadObject("removedefaultPriority", MENU_PRIORITY_DEFAULT_REMOVE);

        loadObject("printItem", "Print");
        loadObject("printImage", "images/SVG/gprint.svg");
        loadObject("printAction", "com.rentazo.fa.view.PrintAction");
        loadObject("printTooltip", "Print");
        loadObject("printName", "print");
        loadObject("printHideTool", "AllowHide");
        loadObject("printPriority", MENU_PRIORITY_PRINT);

        loadObject("exportItem", "Export");
        loadObject("exportImage", "images/SVG/gexport.svg");
        loadObject("exportAction", "com.rentazo.fa.view.TableExportAction");
        loadObject("exportTooltip", "Export Table Data");
        loadObject("exportName", "Export");
        loadObject("exportHideTool", "AllowHide");
        loadObject("exportPriority", MENU_PRIORITY_EXPORT);

        loadObject("helpItem", "Help");
        loadObject("helpName", "help");
        loadObject("helpWindowName", WINDOW_NAME);
        loadObject("helpImage", "images/SVG/gquestion.svg");
        loadObject("helpAction", "com.rentazo.fa.view.HelpAction");
        loadObject("helpHideTool", "AllowHide");
        loadObject("helpPriority", MENU_PRIORITY_HELP);
    }
}
