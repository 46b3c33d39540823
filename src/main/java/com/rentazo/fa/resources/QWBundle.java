/*
 * Fills the quote watch window's tool bar table with eleven tools, each described by keys that
 * begin with its name in the tool bar list. Every action is built as an object while loading, so
 * the table holds one instance per tool. Autocycle also carries a second label and tooltip for
 * stopping, and the move down and ranking tools take priorities derived from others so they stay
 * distinct.
 */
package com.rentazo.fa.resources;

import com.rentazo.fa.view.AutocycleAction;
import com.rentazo.fa.view.HelpAction;
import com.rentazo.fa.view.LinkAction;
import com.rentazo.fa.view.MakeDefaultAction;
import com.rentazo.fa.view.MoveDownAction;
import com.rentazo.fa.view.MoveUpAction;
import com.rentazo.fa.view.PrintAction;
import com.rentazo.fa.view.RankingAction;
import com.rentazo.fa.view.RemoveDefaultAction;
import com.rentazo.fa.view.TableExportAction;
import com.rentazo.fa.view.TableImportAction;
import com.rentazo.resources.ClassResourceBundle;

import java.util.Hashtable;

/**
 * Tool bar and texts of the quote watch window ("qwToolBar").
 */
public class QWBundle extends ClassResourceBundle {

    /**
     * Static, so every instance of this bundle shares one table, and setObjectTable replaces it
     * for all of them.
     */
    protected static Hashtable<String, Object> objectTable;

    /**
     * Each bundle keeps its own static table behind these overrides, so keys such as printItem,
     * which several bundles define, never mix across windows.
     */
    @Override
    public Hashtable<String, Object> getObjectTable() {
        return objectTable;
    }

    @Override
    public void setObjectTable(Hashtable<String, Object> objectTable) {
        QWBundle.objectTable = objectTable;
    }

    @Override
    protected void loadObjects() {
        // Each of the eleven names here must match a key prefix below; the keys are not loaded in
        // the order of this list.
        loadObject("qwToolBar", "- link moveup movedown import autocycle ranking makedefault removedefault print export help");
        loadObject("autocycleItem", "Start Autocycle");
        // stopAutocycle and autocycleTooltip2 give the label and tooltip for stopping a running
        // cycle; stopAutocycle does not start with the tool name, so it has to be asked for by its
        // full key.
        loadObject("stopAutocycle", "Stop Autocycle");
        loadObject("autocycleTooltip", "Cycle through the symbols of this window");
        loadObject("autocycleTooltip2", "Stop cycling through the symbols of this window");
        loadObject("autocycleImage", "images/SVG/gcycle.svg");
        // AutocycleAction is made once here, so every lookup of autocycleAction returns this same
        // object.
        loadObject("autocycleAction", new AutocycleAction());
        loadObject("autocycleName", "Autocycle");
        loadObject("autocycleHideTool", "AllowHide");
        loadObject("autocyclePriority", MENU_PRIORITY_CYCLE);

        loadObject("moveupItem", "Move Up");
        loadObject("moveupImage", "images/SVG/up-arrow.svg");
        loadObject("moveupAction", new MoveUpAction());
        loadObject("moveupTooltip", "Move the Selected Rows Up");
        loadObject("moveupName", "MoveUp");
        loadObject("moveupHideTool", "AllowHide");
        loadObject("moveupPriority", MENU_PRIORITY_HIGH);

        loadObject("movedownItem", "Move Down");
        loadObject("movedownImage", "images/SVG/down-arrow.svg");
        loadObject("movedownAction", new MoveDownAction());
        loadObject("movedownTooltip", "Move the Selected Rows Down");
        loadObject("movedownName", "MoveDown");
        loadObject("movedownHideTool", "AllowHide");
        // One above MENU_PRIORITY_HIGH, so move down gets a value different from move up's and one
        // step after it.
        loadObject("movedownPriority", MENU_PRIORITY_HIGH + 1);

        loadObject("importItem", "Import");
        loadObject("importImage", "images/SVG/gimport.svg");
        loadObject("importAction", new TableImportAction());
        loadObject("importTooltip", "Import Table Data");
        loadObject("importName", "Import");
        loadObject("importHideTool", "AllowHide");
        loadObject("importPriority", MENU_PRIORITY_IMPORT);

        loadObject("rankingItem", "Define Ranking");
        loadObject("rankingImage", "images/SVG/glist.svg");
        loadObject("rankingAction", new RankingAction());
        loadObject("rankingTooltip", "Choose a Ranking for this Window");
        loadObject("rankingName", "Ranking");
        loadObject("rankingHideTool", "AllowHide");
        // Ranking takes one above the autocycle priority rather than a constant of its own,
        // keeping the two next to each other.
        loadObject("rankingPriority", MENU_PRIORITY_CYCLE + 1);

        // Link has no HideTool or Priority keys, unlike every other tool in this list; its
        // Selected key names a second image, the broken chain, for the tool's selected state.
        loadObject("linkItem", "Link Window");
        loadObject("linkImage", "images/SVG/gchain.svg");
        loadObject("linkSelected", "images/SVG/gchainbroken.svg");
        loadObject("linkAction", new LinkAction());
        loadObject("linkTooltip", "Link Window");
        loadObject("linkName", "link");

        loadObject("makedefaultItem", "Make Default");
        loadObject("makedefaultImage", "images/SVG/gmakedefault.svg");
        loadObject("makedefaultAction", new MakeDefaultAction());
        // The Ctr-Alt-S in the tooltip is text only; no key binding is set in this table.
        loadObject("makedefaultTooltip", "Make All New Quote Watch Windows Like This One (Ctr-Alt-S)");
        loadObject("makedefaultName", "MakeDefault");
        loadObject("makedefaultHideTool", "AllowHide");
        loadObject("makedefaultPriority", MENU_PRIORITY_DEFAULT_MAKE);

        loadObject("removedefaultItem", "Clear Default");
        loadObject("removedefaultImage", "images/SVG/gcleardefault.svg");
        loadObject("removedefaultAction", new RemoveDefaultAction());
        loadObject("removedefaultTooltip", "Clear the Default Quote Watch Window");
        loadObject("removedefaultName", "RemoveDefault");
        loadObject("removedefaultHideTool", "AllowHide");
        loadObject("removedefaultPriority", MENU_PRIORITY_DEFAULT_REMOVE);

        loadObject("printItem", "Print");
        loadObject("printImage", "images/SVG/gprint.svg");
        loadObject("printAction", new PrintAction());
        loadObject("printTooltip", "Print");
        loadObject("printName", "print");
        loadObject("printHideTool", "AllowHide");
        loadObject("printPriority", MENU_PRIORITY_PRINT);

        loadObject("exportItem", "Export");
        loadObject("exportImage", "images/SVG/gexport.svg");
        loadObject("exportAction", new TableExportAction());
        loadObject("exportTooltip", "Export Table Data");
        loadObject("exportName", "Export");
        loadObject("exportHideTool", "AllowHide");
        loadObject("exportPriority", MENU_PRIORITY_EXPORT);

        loadObject("helpItem", "Help");
        loadObject("helpName", "help");
        loadObject("helpWindowName", "Quote Watch");
        loadObject("helpImage", "images/SVG/gquestion.svg");
        loadObject("helpAction", new HelpAction());
        loadObject("helpTooltip", "Help");
        loadObject("helpHideTool", "AllowHide");
        loadObject("helpPriority", MENU_PRIORITY_HELP);
    }
}
