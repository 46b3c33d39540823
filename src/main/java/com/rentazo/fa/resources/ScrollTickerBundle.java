/*
 * Supplies the scrolling ticker window's tool bar: a list of tool names under
 * "scrollTickerToolBar", and for each name a group of keys made by appending a suffix such as
 * Item, Image, Action, Tooltip, Name, HideTool or Priority to that name. getObjectTable and
 * setObjectTable read and write one static table, so every instance of this class shares it.
 * loadObjects passes every key and value to the inherited loadObject in a single pass.
 */
package com.rentazo.fa.resources;

import com.rentazo.fa.view.HelpAction;
import com.rentazo.fa.view.LinkAction;
import com.rentazo.fa.view.MakeDefaultAction;
import com.rentazo.fa.view.RemoveDefaultAction;
import com.rentazo.fa.view.scrollticker.AddTickerAction;
import com.rentazo.fa.view.scrollticker.RemoveTickerAction;
import com.rentazo.resources.ClassResourceBundle;

import java.util.Hashtable;

/**
 * Tool bar of the scrolling ticker window ("scrollTickerToolBar").
 */
public class ScrollTickerBundle extends ClassResourceBundle {

    /**
     * Declared again in this class rather than inherited, so this bundle's table is kept apart
     * from the tables of the other ClassResourceBundle subclasses.
     */
    protected static Hashtable<String, Object> objectTable;

    @Override
    public Hashtable<String, Object> getObjectTable() {
        return objectTable;
    }

    @Override
    public void setObjectTable(Hashtable<String, Object> objectTable) {
        ScrollTickerBundle.objectTable = objectTable;
    }

    @Override
    protected void loadObjects() {
        // Each space-separated word after the leading dash is the prefix of a key group below. For
        // example, "link" is matched by linkItem, linkImage, linkAction and the rest, so renaming
        // a word here means renaming its whole group too.
        loadObject("scrollTickerToolBar", "- link addticker removeticker makedefault removedefault help");

        loadObject("linkItem", "Link Window");
        loadObject("linkImage", "images/SVG/gchain.svg");
        // Only the link tool has a Selected image next to its normal one, and it has neither a
        // HideTool nor a Priority entry, unlike the other tools.
        loadObject("linkSelected", "images/SVG/gchainbroken.svg");
        loadObject("linkAction", new LinkAction());
        loadObject("linkTooltip", "Link Window");
        loadObject("linkName", "link");

        loadObject("addtickerItem", "Add Ticker");
        loadObject("addtickerImage", "images/SVG/gadd.svg");
        loadObject("addtickerAction", new AddTickerAction());
        loadObject("addtickerTooltip", "Add a Ticker Below the Others");
        loadObject("addtickerName", "AddTicker");
        loadObject("addtickerHideTool", "AllowHide");
        // Add ticker and remove ticker use the same inherited priority constant.
        loadObject("addtickerPriority", MENU_PRIORITY_ADD_PANE);

        loadObject("removetickerItem", "Remove Ticker");
        loadObject("removetickerImage", "images/SVG/gdelete.svg");
        loadObject("removetickerAction", new RemoveTickerAction());
        loadObject("removetickerTooltip", "Remove the Selected Ticker");
        loadObject("removetickerName", "RemoveTicker");
        loadObject("removetickerHideTool", "AllowHide");
        loadObject("removetickerPriority", MENU_PRIORITY_ADD_PANE);

        loadObject("makedefaultItem", "Make Default");
        loadObject("makedefaultImage", "images/SVG/gmakedefault.svg");
        loadObject("makedefaultAction", new MakeDefaultAction());
        loadObject("makedefaultTooltip", "Make All New Ticker Windows Like This One (Ctr-Alt-S)");
        loadObject("makedefaultName", "MakeDefault");
        loadObject("makedefaultHideTool", "AllowHide");
        loadObject("makedefaultPriority", MENU_PRIORITY_DEFAULT_MAKE);

        loadObject("removedefaultItem", "Clear Default");
        loadObject("removedefaultImage", "images/SVG/gcleardefault.svg");
        loadObject("removedefaultAction", new RemoveDefaultAction());
        loadObject("removedefaultTooltip", "Clear the Default Ticker Window");
        loadObject("removedefaultName", "RemoveDefault");
        loadObject("removedefaultHideTool", "AllowHide");
        loadObject("removedefaultPriority", MENU_PRIORITY_DEFAULT_REMOVE);

        loadObject("helpItem", "Help");
        loadObject("helpName", "help");
        loadObject("helpWindowName", "Ticker");
        loadObject("helpImage", "images/SVG/gquestion.svg");
        loadObject("helpAction", new HelpAction());
        loadObject("helpTooltip", "Help");
        loadObject("helpHideTool", "AllowHide");
        loadObject("helpPriority", MENU_PRIORITY_HELP);
    }
}
