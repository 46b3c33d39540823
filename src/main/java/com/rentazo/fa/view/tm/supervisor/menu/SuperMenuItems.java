/*
 * Defines the six default supervisor toolbar/menu entries as one flat, immutable property map and
 * turns that map into SuperMenuItem instances. Each map key joins an entry id and a property key.
 * createDefaultMenuItems walks every id against every key, passes each value to
 * SuperMenuItem.Builder.property and builds one item per id. The map is built on first use,
 * together with one action object per entry, and is then shared by all callers. Image paths from
 * the map are resolved on the classpath and loaded as icons sized to the toolbar height.
 */
package com.rentazo.fa.view.tm.supervisor.menu;

import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.TradeManagerLangBundle;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.MakeDefaultAction;
import com.rentazo.fa.view.RemoveDefaultAction;
import com.rentazo.fa.view.TableExportAction;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.tm.action.TMRefreshAction;
import com.rentazo.fa.view.tm.supervisor.menu.action.SuperFieldsAction;
import com.rentazo.fa.view.tm.supervisor.menu.action.SuperSettingsAction;
import com.rentazo.resources.ClassResourceBundle;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceLocationIdentifier;
import com.rentazo.util.Util;

import java.net.URL;
import java.util.Map;
import java.util.Set;

import javax.swing.Icon;

public class SuperMenuItems
{
    private static final ResourceLocationIdentifier RESOURCE_LOC = IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier();
    private static final ResourceHandler STRINGS = Resource.getResource(TradeManagerLangBundle.class);
    private static final String WINDOW_NAME = STRINGS.getResourceString("ts.title");
    private static final String RESOURCE_FOLDER = Util.getImageResourceFolder();
    private static final String IMAGE_FOLDER = "images/";

    /**
     * These keys must match the case labels in SuperMenuItem.Builder.property, or their values are
     * ignored.
     */
    static final String KEY_ITEM = "Item";
    static final String KEY_NAME = "Name";
    static final String KEY_WINDOW_NAME = "WindowName";
    static final String KEY_IMAGE = "Image";
    static final String KEY_ROLLOVER = "Rollover";
    static final String KEY_PRESSED = "Pressed";
    static final String KEY_ACTION = "Action";
    static final String KEY_HIDE_TOOL = "HideTool";
    static final String KEY_PRIORITY = "Priority";
    static final String KEY_TOOLTIP = "Tooltip";

    static final String ID_EXPORT = "export";
    static final String ID_REFRESH = "refresh";
    static final String ID_OPTIONS = "options";
    static final String ID_FIELDS = "fields";
    static final String ID_MAKE_DEFAULT = "makedefault";
    static final String ID_REMOVE_DEFAULT = "removedefault";

    /**
     * ImmutableSet keeps insertion order, so default items are built in this order: options,
     * fields, make default, export, remove default, refresh.
     */
    static final Set<String> IDS = ImmutableSet.of(ID_OPTIONS,
                                                   ID_FIELDS,
                                                   ID_MAKE_DEFAULT,
                                                   ID_EXPORT,
                                                   ID_REMOVE_DEFAULT,
                                                   ID_REFRESH);
    /**
     * Every id is combined with each of these keys; a combination with no map entry yields null,
     * which the builder skips.
     */
    static final Set<String> KEYS = ImmutableSet.of(KEY_ITEM,
                                                    KEY_NAME,
                                                    KEY_WINDOW_NAME,
                                                    KEY_IMAGE,
                                                    KEY_ROLLOVER,
                                                    KEY_PRESSED,
                                                    KEY_ACTION,
                                                    KEY_HIDE_TOOL,
                                                    KEY_PRIORITY,
                                                    KEY_TOOLTIP);

    /**
     * Holder class: the map and its action objects are created only when getProperties first
     * touches this class, and class initialisation makes that happen once.
     */
    private static class LazySupervisorMenuProperties
    {
        private static final Map<String, Object> SUPER_MENU_PROPERTIES = createPropertyMap();
    }

    /**
     * Keys are plain concatenations, so ID_OPTIONS + KEY_ITEM is "optionsItem".
     * ImmutableMap.Builder rejects null values and fails on a repeated key, so each id/key pair
     * may appear once and WINDOW_NAME must resolve to a non-null string.
     */
    private static Map<String, Object> createPropertyMap()
    {
        ImmutableMap.Builder<String, Object> builder = ImmutableMap.builder();

        //OPTIONS (PREFERENCES)
        builder.put(ID_OPTIONS + KEY_ITEM, "Preferences");
        builder.put(ID_OPTIONS + KEY_NAME, "preferences");
        builder.put(ID_OPTIONS + KEY_WINDOW_NAME, WINDOW_NAME);
        builder.put(ID_OPTIONS + KEY_IMAGE, IMAGE_FOLDER + "SVG/goptions.svg");
        // This action object lives in the map for the life of the class, and every item built from
        // the map shares it.
        builder.put(ID_OPTIONS + KEY_ACTION, new SuperSettingsAction());
        builder.put(ID_OPTIONS + KEY_HIDE_TOOL, "AllowHide");
        // The priority constant takes effect only if it boxes to Integer, since the builder
        // ignores any other type.
        builder.put(ID_OPTIONS + KEY_PRIORITY, ClassResourceBundle.MENU_PRIORITY_PREF_TM);

        //FIELDS
        builder.put(ID_FIELDS + KEY_ITEM, "Select Fields");
        // Entries without a WindowName or Tooltip key, such as this one with no window name, keep
        // the builder's default for that field.
        builder.put(ID_FIELDS + KEY_NAME, ID_FIELDS);
        builder.put(ID_FIELDS + KEY_IMAGE, IMAGE_FOLDER + "SVG/gfields.svg");
        builder.put(ID_FIELDS + KEY_ACTION, new SuperFieldsAction());
        builder.put(ID_FIELDS + KEY_TOOLTIP, "Add or Delete Fields\nfrom the Window");
        builder.put(ID_FIELDS + KEY_HIDE_TOOL, "AllowHide");
        builder.put(ID_FIELDS + KEY_PRIORITY, ClassResourceBundle.MENU_PRIORITY_FIELDS);
        //MAKE DEFAULT
        builder.put(ID_MAKE_DEFAULT + KEY_ITEM, "Make Default");
        builder.put(ID_MAKE_DEFAULT + KEY_NAME, "MakeDefault");
        builder.put(ID_MAKE_DEFAULT + KEY_IMAGE, IMAGE_FOLDER + "SVG/gmakedefault.svg");
        builder.put(ID_MAKE_DEFAULT + KEY_ACTION, new MakeDefaultAction());
        builder.put(ID_MAKE_DEFAULT + KEY_TOOLTIP, "Make All New Trade Manager Window Settings Like This One (Ctr-Alt-S)");
        builder.put(ID_MAKE_DEFAULT + KEY_HIDE_TOOL, "AllowHide");
        builder.put(ID_MAKE_DEFAULT + KEY_PRIORITY, ClassResourceBundle.MENU_PRIORITY_DEFAULT_MAKE);
        //REMOVE DEFAULT
        builder.put(ID_REMOVE_DEFAULT + KEY_ITEM, "Clear Default");
        builder.put(ID_REMOVE_DEFAULT + KEY_NAME, "RemoveDefault");
        builder.put(ID_REMOVE_DEFAULT + KEY_IMAGE, IMAGE_FOLDER + "SVG/gcleardefault.svg");
        builder.put(ID_REMOVE_DEFAULT + KEY_ACTION, new RemoveDefaultAction());
        builder.put(ID_REMOVE_DEFAULT + KEY_TOOLTIP, "Clear the Default Trade Manager Window Settings");
        builder.put(ID_REMOVE_DEFAULT + KEY_HIDE_TOOL, "AllowHide");
        builder.put(ID_REMOVE_DEFAULT + KEY_PRIORITY, ClassResourceBundle.MENU_PRIORITY_DEFAULT_REMOVE);
        //REFRESH
        builder.put(ID_REFRESH + KEY_ITEM, "Refresh");
        builder.put(ID_REFRESH + KEY_NAME, ID_REFRESH);
        builder.put(ID_REFRESH + KEY_WINDOW_NAME, WINDOW_NAME);
        builder.put(ID_REFRESH + KEY_IMAGE, IMAGE_FOLDER + "SVG/grefresh.svg");
        builder.put(ID_REFRESH + KEY_ACTION, new TMRefreshAction());
        builder.put(ID_REFRESH + KEY_HIDE_TOOL, "AllowHide");
        // Adding 4000 to the bundle constant moves refresh earlier in SuperMenuItem.compareTo's
        // descending order than its bare constant would. It can also change the leading digit that
        // getMenuPriority reports.
        builder.put(ID_REFRESH + KEY_PRIORITY, ClassResourceBundle.MENU_PRIORITY_REFRESH + 4000);
        //EXPORT
        builder.put(ID_EXPORT + KEY_ITEM, "Export");
        builder.put(ID_EXPORT + KEY_NAME, "Export");
        builder.put(ID_EXPORT + KEY_WINDOW_NAME, WINDOW_NAME);
        builder.put(ID_EXPORT + KEY_IMAGE, IMAGE_FOLDER + "SVG/gexport.svg");
        builder.put(ID_EXPORT + KEY_ACTION, new TableExportAction());
        builder.put(ID_EXPORT + KEY_HIDE_TOOL, "AllowHide");
        builder.put(ID_EXPORT + KEY_PRIORITY, ClassResourceBundle.MENU_PRIORITY_EXPORT);

        return builder.build();
    }

    public static Map<String, Object> getProperties()
    {
        return LazySupervisorMenuProperties.SUPER_MENU_PROPERTIES;
    }

    /**
     * Each call builds new SuperMenuItem objects with new Swing components, but their actions come
     * from the shared map. The items are built without a view, and no id is set on them.
     */
    public static FluentIterable<SuperMenuItem> createDefaultMenuItems()
    {
        ImmutableList.Builder<SuperMenuItem> builder = ImmutableList.builder();
        Map<String, Object> properties = getProperties();
        for (String id : IDS)
        {
            SuperMenuItem.Builder menuItemBuilder = SuperMenuItem.builder();
            for (String key : KEYS)
            {
                Object value = properties.get(id + key);
                menuItemBuilder.property(key, value);
            }
            builder.add(menuItemBuilder.build());
        }
        return FluentIterable.from(builder.build());
    }

    public static URL getImageURL(String key)
    {
        // Class.getResource treats a name without a leading slash as relative to that class's
        // package, so the map's images/ paths are looked up beside the resource locator's class.
        return RESOURCE_LOC.getClass().getResource(key);
    }
    /**
     * Get an icon from the classpath, sized to the toolbar icon height.
     * @param key The location of the resource
     *
     * @return The icon
     */
    public static Icon createImageIcon(String key)
    {
        URL url = getImageURL(key);
        // The target height is read from the look-and-feel settings at each call, so icons created
        // at different times follow the setting current at that moment.
        return ImageUtil.loadImageIcon(url, LAFSettings.getToolBarIconHeight());
    }

    /**
     * Only static members are used; no instance is ever created.
     */
    private SuperMenuItems()
    {
    }
}
