/*
 * Supplies the basket window's tool bar layout and fourteen groups of keys, one per word of that
 * layout. Each group holds a label, an icon, an action and a name, and every group except showtop
 * and showbottom also holds a tooltip. From managebaskets on, each group also holds a hide flag
 * and a priority. The basket commands give their actions as class names, while the common tools at
 * the end give built MakeDefaultAction, RemoveDefaultAction, PrintAction, TableExportAction and
 * HelpAction objects. The table is static, so every instance reads and replaces the same one.
 */
package com.rentazo.fa.resources.oe.basket;

import com.rentazo.fa.view.HelpAction;
import com.rentazo.fa.view.MakeDefaultAction;
import com.rentazo.fa.view.PrintAction;
import com.rentazo.fa.view.RemoveDefaultAction;
import com.rentazo.fa.view.TableExportAction;
import com.rentazo.resources.ClassResourceBundle;

import java.util.Hashtable;

/**
 * Tool bar of the basket window ("oebToolBar"): the basket commands of the frame (new, copy,
 * remove, which BasketView enables by its name "removebasket", rename and save on the bar; manage,
 * refresh and the top and bottom panels in its menu), then the common window tools.
 */
public class OEBasketBundle extends ClassResourceBundle {

    /**
     * Static, so all instances of this class share it, and setObjectTable replaces it for every
     * one of them.
     */
    protected static Hashtable<String, Object> objectTable;

    @Override
    public Hashtable<String, Object> getObjectTable() {
        return objectTable;
    }

    @Override
    public void setObjectTable(Hashtable<String, Object> objectTable) {
        OEBasketBundle.objectTable = objectTable;
    }

    @Override
    protected void loadObjects() {
        // The two literals are joined into one space-separated list, and the leading space of the
        // second keeps "showtop" from running into "refresh". Each word is the key prefix of one
        // group below, so renaming a group means changing both its keys and its word here.
        loadObject("oebToolBar", "- newbasket resetbasket removebasket changename savebasket managebaskets refresh"
                + " showtop showbottom makedefault removedefault print export help");

        // class names, so each basket window's buttons get actions of their own, which keep the
        // frame they first act on
        loadObject("newbasketItem", "New Basket");
        loadObject("newbasketImage", "images/SVG/gaddbasket.svg");
        // This group, like resetbasket, removebasket, changename and savebasket after it, has no
        // HideTool or Priority entry.
        loadObject("newbasketAction", "com.rentazo.fa.view.oe.basket.NewBasketAction");
        loadObject("newbasketTooltip", "New Basket");
        loadObject("newbasketName", "newbasket");

        // The label reads "Copy Basket", while the word that ties the group to the bar is
        // resetbasket.
        loadObject("resetbasketItem", "Copy Basket");
        loadObject("resetbasketImage", "images/SVG/gcopybasket.svg");
        loadObject("resetbasketAction", "com.rentazo.fa.view.oe.basket.ResetBasketAction");
        loadObject("resetbasketTooltip", "Copy the Basket into a New Basket");
        loadObject("resetbasketName", "resetbasket");

        loadObject("removebasketItem", "Remove Basket");
        loadObject("removebasketImage", "images/SVG/gdelete.svg");
        loadObject("removebasketAction", "com.rentazo.fa.view.oe.basket.RemoveBasketAction");
        loadObject("removebasketTooltip", "Remove the Basket");
        // The name "removebasket" is the text BasketView matches this button by, so it and the bar
        // word are kept identical.
        loadObject("removebasketName", "removebasket");

        loadObject("changenameItem", "Rename Basket");
        loadObject("changenameImage", "images/SVG/gedit.svg");
        loadObject("changenameAction", "com.rentazo.fa.view.oe.basket.BasketChangeNameAction");
        loadObject("changenameTooltip", "Rename the Basket");
        loadObject("changenameName", "changename");

        loadObject("savebasketItem", "Save Basket");
        loadObject("savebasketImage", "images/SVG/gsave.svg");
        loadObject("savebasketAction", "com.rentazo.fa.view.oe.basket.BasketSaveAction");
        loadObject("savebasketTooltip", "Save the Basket");
        loadObject("savebasketName", "savebasket");

        loadObject("managebasketsItem", "Manage Baskets");
        loadObject("managebasketsImage", "images/SVG/gbasket.svg");
        loadObject("managebasketsAction", "com.rentazo.fa.view.oe.basket.ManageBasketsAction");
        loadObject("managebasketsTooltip", "Manage Baskets");
        loadObject("managebasketsName", "managebaskets");
        loadObject("managebasketsHideTool", "AllowHide");
        // The only priority in this class given as a literal rather than as a MENU_PRIORITY
        // constant from the base class.
        loadObject("managebasketsPriority", 1);

        loadObject("refreshItem", "Refresh Account");
        loadObject("refreshImage", "images/SVG/grefresh.svg");
        // A basket-specific action class, where OEAccountBundle gives a built OERefreshAction for
        // its own refresh group.
        loadObject("refreshAction", "com.rentazo.fa.view.oe.basket.BasketRefreshAccountAction");
        loadObject("refreshTooltip", "Refresh Account Information");
        loadObject("refreshName", "refresh");
        loadObject("refreshHideTool", "AllowHide");
        loadObject("refreshPriority", MENU_PRIORITY_REFRESH);

        loadObject("showtopItem", "Show/Hide Top Panel");
        loadObject("showtopImage", "images/SVG/go-top.svg");
        loadObject("showtopAction", "com.rentazo.fa.view.oe.basket.ShowTopAction");
        loadObject("showtopName", "showtop");
        loadObject("showtopHideTool", "AllowHide");
        // Derived from the refresh priority, so refresh, showtop and showbottom get the refresh
        // value, that value plus one and that value plus two. Their relative order therefore holds
        // whatever value the refresh constant has.
        loadObject("showtopPriority", MENU_PRIORITY_REFRESH + 1);

        loadObject("showbottomItem", "Show/Hide Bottom Panel");
        loadObject("showbottomImage", "images/SVG/go-bottom.svg");
        loadObject("showbottomAction", "com.rentazo.fa.view.oe.basket.ShowBottomAction");
        loadObject("showbottomName", "showbottom");
        loadObject("showbottomHideTool", "AllowHide");
        loadObject("showbottomPriority", MENU_PRIORITY_REFRESH + 2);

        loadObject("makedefaultItem", "Make Default");
        loadObject("makedefaultImage", "images/SVG/gmakedefault.svg");
        // From here to the end, the actions are objects built each time loadObjects runs, rather
        // than class names.
        loadObject("makedefaultAction", new MakeDefaultAction());
        loadObject("makedefaultTooltip", "Make All New Basket Windows Like This One (Ctr-Alt-S)");
        loadObject("makedefaultName", "MakeDefault");
        loadObject("makedefaultHideTool", "AllowHide");
        loadObject("makedefaultPriority", MENU_PRIORITY_DEFAULT_MAKE);

        loadObject("removedefaultItem", "Clear Default");
        loadObject("removedefaultImage", "images/SVG/gcleardefault.svg");
        loadObject("removedefaultAction", new RemoveDefaultAction());
        loadObject("removedefaultTooltip", "Clear the Default Basket Window");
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
        // Gives "Basket" as this window's name for the help group, where OEAccountBundle gives
        // "Account" under the same key.
        loadObject("helpWindowName", "Basket");
        loadObject("helpImage", "images/SVG/gquestion.svg");
        loadObject("helpAction", new HelpAction());
        loadObject("helpTooltip", "Help");
        loadObject("helpHideTool", "AllowHide");
        loadObject("helpPriority", MENU_PRIORITY_HELP);
    }
}
