/*
 * Fills a shared key/value table with the settings for a news window toolbar: display text, SVG
 * icon paths, action objects, hide flags and priorities. Each setting is stored under a key made
 * of an item prefix plus a suffix such as "Item", "Image", "Action" or "Priority". The
 * "newsToolBar" entry lists the prefixes, separated by spaces, and getToolBarItemsKey returns that
 * key. The table is a static field, so every instance reads and writes the same table through
 * getObjectTable and setObjectTable.
 */
package com.rentazo.fa.view.news.html;

import com.rentazo.fa.view.HelpAction;
import com.rentazo.fa.view.LinkAction;
import com.rentazo.fa.view.MakeDefaultAction;
import com.rentazo.fa.view.RemoveDefaultAction;
import com.rentazo.fa.view.SymbolLookupAction;
import com.rentazo.fa.view.html.HtmlBaseToolBarBundle;

import java.util.Hashtable;

@SuppressWarnings("unchecked")
public class NewsHtmlBundle extends HtmlBaseToolBarBundle {
    public final static String TOOLBAR_ITEMS_KEY = "newsToolBar";
    private final static String WINDOW_NAME = "NewsHtml";
    /**
     * Static, so setObjectTable on any instance replaces the table that every instance sees; the
     * field stays null until it is set.
     */
    protected static Hashtable<String,Object> objectTable;


    public String getToolBarItemsKey() {
        return TOOLBAR_ITEMS_KEY;
    }

    public Hashtable<String,Object> getObjectTable() {
        return objectTable;
    }

    public void setObjectTable(Hashtable<String,Object> objectTable) {
        NewsHtmlBundle.objectTable = objectTable;
    }

    @SuppressWarnings("unchecked")
    public void loadObjects() {
        loadObject("linkItem", "Link Window");

        loadObject("linkImage", "images/SVG/gchain.svg");
        loadObject("linkSelected", "images/SVG/gchainbroken.svg");
        loadObject("linkAction", new LinkAction());
        loadObject("linkTooltip", "Link Window");
        loadObject("linkName", "link");

        // Space-separated prefixes; each must match the start of the keys below exactly, case
        // included, e.g. "SymbolLookup" pairs with "SymbolLookupItem" and "makedefault" with
        // "makedefaultAction".
        loadObject("newsToolBar", "options makedefault removedefault SymbolLookup help");

        loadObject("optionsItem", "Preferences");
        loadObject("optionsName", "preferences");
        // The options and help entries carry the window name; the other items do not.
        loadObject("optionsWindowName", WINDOW_NAME);
        loadObject("optionsImage", "images/SVG/goptions.svg");
        // A new action object is created on each loadObjects call; NewsHtmlPrefsAction locates its
        // news view from the event source when fired.
        loadObject("optionsAction", new NewsHtmlPrefsAction());
        loadObject("optionsHideTool", "AllowHide");
        loadObject("optionsPriority", MENU_PRIORITY_PREF);

        loadObject("makedefaultItem", "Make Default");
        loadObject("makedefaultImage", "images/SVG/gmakedefault.svg");
        loadObject("makedefaultAction", new MakeDefaultAction());
        loadObject("makedefaultTooltip", "Make All New News Windows Like This One (Ctr-Alt-S)");
        loadObject("makedefaultName", "MakeDefault");
        loadObject("makedefaultHideTool", "AllowHide");
        loadObject("makedefaultPriority", MENU_PRIORITY_DEFAULT_MAKE);

        loadObject("removedefaultItem", "Clear Default");
        loadObject("removedefaultImage", "images/SVG/gcleardefault.svg");
        loadObject("removedefaultAction", new RemoveDefaultAction());
        loadObject("removedefaultTooltip", "Clear the Default News Window");
        loadObject("removedefaultName", "RemoveDefault");
        loadObject("removedefaultHideTool", "AllowHide");
        loadObject("removedefaultPriority", MENU_PRIORITY_DEFAULT_REMOVE);

        loadObject("helpItem", "Help");
        loadObject("helpName", "help");
        loadObject("helpWindowName", WINDOW_NAME);
        loadObject("helpImage", "images/SVG/gquestion.svg");
        loadObject("helpAction", new HelpAction());
        loadObject("helpHideTool", "AllowHide");
        loadObject("helpPriority", MENU_PRIORITY_HELP);

        loadObject("SymbolLookupItem", "Symbol Lookup");
        loadObject("SymbolLookupName", "SymbolLookup");
        loadObject("SymbolLookupImage", "images/SVG/glookup.svg");
        loadObject("SymbolLookupAction", new SymbolLookupAction());
        loadObject("SymbolLookupTooltip", "Symbol Lookup");
        loadObject("SymbolLookupHideTool", "AllowHide");
        loadObject("SymbolLookupPriority", MENU_PRIORITY_SYMBOL_LOOKUP);
    }
}
