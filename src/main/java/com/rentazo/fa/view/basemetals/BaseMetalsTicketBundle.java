/*
 * Supplies the resource entries for the base metals ticket toolbar: a layout string plus, for each
 * tool, values keyed by a prefix and a suffix such as Item, Name, Image, Tooltip, Action, HideTool
 * and Priority. loadObjects fills these through the inherited loadObject. The object table holding
 * them is a static field, so every instance reads and replaces the same table.
 */
package com.rentazo.fa.view.basemetals;

import com.rentazo.fa.plugin.targetManager.TargetPlugin;
import com.rentazo.fa.view.HelpAction;
import com.rentazo.fa.view.PrintAction;
import com.rentazo.resources.ClassResourceBundle;

import java.util.Hashtable;

public class BaseMetalsTicketBundle extends ClassResourceBundle {

    private static final String WINDOW_NAME = "Base Metals Ticket";
    private static final String CUSTOM_DEFAULTS = "CustomDefaults";
    public static final String EXPAND = "expand";
    public static final String CONDENSE = "condense";
    public static final String EXPCONT = "expcont";
    public static final String SPOTSTREAM = "spot";
    public static final String ZOOMOUT = "zoomout";
    public static final String ZOOMIN = "zoomin";
    public static final String SIZE = "Size";
    public static final String SIZE_SLIDER = "sizeslider";
    public static final String RELOAD = "Reload";
    
    /**
     * Static, so one table is shared by all instances of this bundle rather than held per
     * instance.
     */
    private static Hashtable<String, Object> objectTable;

	@Override
	public Hashtable<String, Object> getObjectTable() {
		return objectTable;
	}

	@Override
	public void setObjectTable(Hashtable<String, Object> objectTable) {
		// Writes through an instance reference into the static field, so calling this on any
		// instance replaces the table that every other instance sees.
		this.objectTable = objectTable;
	}

	@Override
	protected void loadObjects() {

        // The layout names tools by the same prefixes used in the keys below. The plugins token
        // appears only when the target plugin feature is on, and the plugins entries further down
        // are loaded under the same check, so the two checks must change together.
        if (TargetPlugin.isFeatureEnabled()) {
            // Space-separated tokens; apart from the dash tokens and the CUSTOM_DEFAULTS value
            // spliced in, each token matches a key prefix loaded below.
            loadObject("bmTicketToolBar", "size sizeslider - " + CUSTOM_DEFAULTS + " plugins makedefault removedefault - reload - help");
        } else {
            loadObject("bmTicketToolBar", "size sizeslider - " + CUSTOM_DEFAULTS + " makedefault removedefault - reload - help");
        }
        loadObject("expcontItem", "Expand and Contract Ticket");
        loadObject("expcontName", "expcont");
        // This toggle entry carries a second image and a second tooltip alongside the first ones,
        // as the lock entry does with its Selected image.
        loadObject("expcontImage", "images/SVG/v-expand.svg");
        loadObject("expcontSelected", "images/SVG/v-collapse.svg");
        loadObject("expcontAction", new BMTicketActionExpandCollapse());
        loadObject("expcontTooltip", "expand Ticket");
        loadObject("expcontTooltip2", "collapse Ticket");
        loadObject("expcontIsToggle", Boolean.TRUE);
        loadObject("expcontHideTool", "AllowHide");
        loadObject("sizeItem", "Size");
        loadObject("sizeName", "Size");
        loadObject("sizeImage", "images/SVG/growbox.svg");
        loadObject("sizeTooltip", "change size of ticket");
        // Actions are given either as instances, as here, or as fully qualified class name
        // strings, as for make default, clear default, link and custom defaults.
        loadObject("sizeAction", new BMTicketActionDefaultSize());
        loadObject("sizeHideTool", "AllowHide");
        loadObject("sizePriority", MENU_PRIORITY_DEFAULT_MAKE);
        //SIZE_SLIDER
        loadObject("sizesliderItem", "sizeslider");
        // The slider entry has no Image or Action key, only its label, name, tooltip, hide flag
        // and priority.
        loadObject("sizesliderName", "sizeslider");
        loadObject("sizesliderTooltip", "change size");
        loadObject("sizesliderHideTool", "AllowHide");
        loadObject("sizesliderPriority", MENU_PRIORITY_DEFAULT_MAKE);
        
        if (TargetPlugin.isFeatureEnabled()) {
            loadObject("pluginsItem", "Plugins");
            loadObject("pluginsName", "Plugins");
            loadObject("pluginsImage", "images/SVG/gplugin.svg");
            loadObject("pluginsTooltip", "Plugins");
            loadObject("pluginsAction", new BMTicketActionTargetPlugin());
            loadObject("pluginsHideTool", "AllowHide");
            // Offset by 4 from the inherited high-priority constant instead of using a named
            // constant directly.
            loadObject("pluginsPriority", MENU_PRIORITY_HIGH + 4);
        }

        loadObject("makedefaultItem", "Make Default");
        loadObject("makedefaultImage", "images/SVG/gmakedefault.svg");
        loadObject("makedefaultAction", "com.rentazo.fa.view.MakeDefaultAction");
        loadObject("makedefaultTooltip", "Make All New Ticket Windows Like This One (Ctr-Alt-S)");
        loadObject("makedefaultName", "MakeDefault");
        loadObject("makedefaultHideTool", "AllowHide");
        loadObject("makedefaultPriority", MENU_PRIORITY_DEFAULT_MAKE);
        loadObject("removedefaultItem", "Clear Default");
        loadObject("removedefaultImage", "images/SVG/gcleardefault.svg");
        loadObject("removedefaultAction", "com.rentazo.fa.view.RemoveDefaultAction");
        loadObject("removedefaultTooltip", "Clear the Default Ticket Window");
        loadObject("removedefaultName", "RemoveDefault");
        loadObject("removedefaultHideTool", "AllowHide");
        loadObject("removedefaultPriority", MENU_PRIORITY_DEFAULT_REMOVE);
		
        loadObject("reloadItem", "Reload");
        loadObject("reloadImage", "images/SVG/grefresh.svg");
        loadObject("reloadAction", new BMTicketActionReload());
        loadObject("reloadTooltip", "Reload");
        loadObject("reloadName", "Reload");
        loadObject("reloadHideTool", "AllowHide");
        loadObject("reloadPriority", MENU_PRIORITY_DEFAULT_MAKE);

        loadObject("linkItem", "Link Window");
        loadObject("linkImage", "images/SVG/gchain.svg");
        loadObject("linkSelected", "images/SVG/gchainbroken.svg");
        loadObject("linkAction", "com.rentazo.fa.view.LinkAction");
        loadObject("linkTooltip", "Link Window");
        loadObject("linkName", "link");
        
        // Lock button on toolbar
        loadObject("lockItem", "Lock Window");
        loadObject("lockImage", "images/SVG/gunlocked.svg");
        loadObject("lockSelected", "images/SVG/glocked.svg");
        loadObject("lockIsToggle", Boolean.TRUE);
        loadObject("lockAction", new BMTicketActionToggleLock());
        loadObject("lockTooltip", "Lock Trading");
        loadObject("lockName", "LockWindow");
        loadObject("lockHideTool", "AllowHide");
        loadObject("lockPriority", MENU_PRIORITY_LOCK);

        loadObject("printItem", "Print");
        loadObject("printImage", "images/SVG/gprint.svg");
        loadObject("printAction", new PrintAction());
        loadObject("printTooltip", "Print");
        loadObject("printName", "print");
        loadObject("printHideTool", "AllowHide");
        loadObject("printPriority", MENU_PRIORITY_PRINT);

        loadObject("helpItem", "Help");
        loadObject("helpName", "help");
        // The help entry alone also carries the window title taken from WINDOW_NAME.
        loadObject("helpWindowName", WINDOW_NAME);
        loadObject("helpImage", "images/SVG/gquestion.svg");
        loadObject("helpAction", new HelpAction());
        loadObject("helpHideTool", "AllowHide");
        loadObject("helpPriority", MENU_PRIORITY_HELP);
        
        // These keys start with the text of the CUSTOM_DEFAULTS constant, the same text spliced
        // into the layout string, so renaming the constant means renaming these keys too.
        loadObject("CustomDefaultsItem", "Custom Defaults");
        loadObject("CustomDefaultsImage", "images/SVG/gcustomdefaults.svg");
        loadObject("CustomDefaultsAction", "com.rentazo.fa.view.oe.CustomDefaultsAction");
        loadObject("CustomDefaultsTooltip", "Custom Defaults");
        loadObject("CustomDefaultsName", "CustomDefaults");
        loadObject("CustomDefaultsHideTool", "AllowHide");
        loadObject("CustomDefaultsPriority", MENU_PRIORITY_PREF_CUSTOM);
	}
}
