package com.rentazo.fa.resources;

import com.rentazo.resources.ClassResourceBundle;

import java.util.Hashtable;

/**
 * Tool bar of the montage window ("mmToolBar"), and the push pin the order entry montage adds to
 * it.
 */
public class MMBundle extends ClassResourceBundle {

    /**
     * MMParentView finds these tools by the names "mm.OpenBook", "mm.Center" and "fields", and the
     * actions dispatch on the same commands, so each is both the tool's key prefix and its command.
     */
    private static final String OPEN_BOOK = "mm.OpenBook";
    private static final String CENTER = "mm.Center";
    private static final String FIELDS = "fields";
    private static final String PUSH_PIN = "PushPin";
    private static final String WINDOW_NAME = "Montage";

    protected static Hashtable<String, Object> objectTable;

    @Override
    public Hashtable<String, Object> getObjectTable() {
        return objectTable;
    }

    @Override
    public void setObjectTable(Hashtable<String, Object> objectTable) {
        MMBundle.objectTable = objectTable;
    }

    /**
     * Actions are given by class name, so each tool button makes its own: the montage and print
     * actions keep the first view they find. The open book and center tools have no HideTool, so
     * they sit on the tool bar itself, where the view looks for a toggle button and a button.
     */
    @Override
    protected void loadObjects() {
        loadObject("mmToolBar", "- options " + FIELDS + " " + OPEN_BOOK + " " + CENTER
                                + " makedefault removedefault print help");

        loadObject("optionsItem", "Preferences");
        loadObject("optionsName", "preferences");
        loadObject("optionsWindowName", WINDOW_NAME);
        loadObject("optionsImage", "images/SVG/goptions.svg");
        loadObject("optionsAction", "com.rentazo.fa.view.mm.MMOptionAction");
        loadObject("optionsHideTool", "AllowHide");
        loadObject("optionsPriority", MENU_PRIORITY_PREF_MM);

        loadObject(FIELDS + "Item", "Select Fields");
        loadObject(FIELDS + "Image", "images/SVG/gfields.svg");
        loadObject(FIELDS + "Action", "com.rentazo.fa.view.quickquote.QQFieldsAction");
        loadObject(FIELDS + "Tooltip", "Add or Delete Fields from the Window");
        loadObject(FIELDS + "Name", FIELDS);
        loadObject(FIELDS + "HideTool", "AllowHide");
        loadObject(FIELDS + "Priority", MENU_PRIORITY_FIELDS);

        // No Image and no Name: the toggle shows its Item as text, and its command is the key.
        loadObject(OPEN_BOOK + "Item", "NYOB");
        loadObject(OPEN_BOOK + "Action", "com.rentazo.fa.view.mm.MMOpenBookAction");
        loadObject(OPEN_BOOK + "Tooltip", "Show NYSE OpenBook");
        loadObject(OPEN_BOOK + "IsToggle", Boolean.TRUE);

        loadObject(CENTER + "Item", "Center View");
        loadObject(CENTER + "Image", "images/SVG/gmmcenter.svg");
        loadObject(CENTER + "Action", "com.rentazo.fa.view.mm.MMOptionAction");
        loadObject(CENTER + "Tooltip", "Center the Montage View");
        loadObject(CENTER + "Name", CENTER);

        loadObject("makedefaultItem", "Make Default");
        loadObject("makedefaultImage", "images/SVG/gmakedefault.svg");
        loadObject("makedefaultAction", "com.rentazo.fa.view.MakeDefaultAction");
        loadObject("makedefaultTooltip", "Make All New Montage Windows Like This One (Ctr-Alt-S)");
        loadObject("makedefaultName", "MakeDefault");
        loadObject("makedefaultHideTool", "AllowHide");
        loadObject("makedefaultPriority", MENU_PRIORITY_DEFAULT_MAKE);

        loadObject("removedefaultItem", "Clear Default");
        loadObject("removedefaultImage", "images/SVG/gcleardefault.svg");
        loadObject("removedefaultAction", "com.rentazo.fa.view.RemoveDefaultAction");
        loadObject("removedefaultTooltip", "Clear the Default Montage Window");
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

        loadObject("helpItem", "Help");
        loadObject("helpName", "help");
        loadObject("helpWindowName", WINDOW_NAME);
        loadObject("helpImage", "images/SVG/gquestion.svg");
        loadObject("helpAction", "com.rentazo.fa.view.HelpAction");
        loadObject("helpHideTool", "AllowHide");
        loadObject("helpPriority", MENU_PRIORITY_HELP_MM);

        // Read by OEMMParentView, not listed in the tool bar. It must be a toggle: the view keeps
        // it as a NeboToggleButton.
        loadObject(PUSH_PIN + "Item", "Push Pin");
        loadObject(PUSH_PIN + "Image", "images/SVG/gpushpinup.svg");
        loadObject(PUSH_PIN + "Selected", "images/SVG/gpushedpin.svg");
        loadObject(PUSH_PIN + "Action", "com.rentazo.fa.view.oe.PushPinAction");
        loadObject(PUSH_PIN + "Tooltip", "Ticket will close when order is sent");
        loadObject(PUSH_PIN + "Name", PUSH_PIN);
        loadObject(PUSH_PIN + "IsToggle", Boolean.TRUE);
    }
}
