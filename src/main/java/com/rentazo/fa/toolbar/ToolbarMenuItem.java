/*
 * Defines toolbar menu items as sets of resource entries whose keys are the item name followed by
 * a fixed suffix, so help plus Image gives helpImage. Five ready-made items are constants, and
 * each rebuilds its map on every asMap call. customAction and forWindow derive a new item by
 * copying that map, replacing or adding one entry, and wrapping the copy in a private CustomItem
 * that returns it as is. ClassResourceTableBuilder merges these maps into one table.
 */
package com.rentazo.fa.toolbar;

import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.rentazo.fa.view.ViewAction;
import com.rentazo.resources.ClassResourceBundle;
import com.rentazo.util.Util;

import java.awt.event.ActionEvent;

public abstract class ToolbarMenuItem {

    /**
     * Number of key suffixes declared below; ClassResourceTableBuilder multiplies it by the item
     * count to size its table.
     */
    static final int MAX_ITEM_SIZE = 9;

    public static final String ITEM = "Item";
    public static final String NAME = "Name";
    public static final String IMAGE = "Image";
    public static final String ROLLOVER = "Rollover";
    public static final String PRESSED = "Pressed";
    public static final String ACTION = "Action";
    public static final String HIDE_TOOL = "HideTool";
    public static final String PRIORITY = "Priority";
    public static final String TOOLTIP = "Tooltip";

    static String folder = Util.getImageResourceFolder();

    /**
     * Keys must be unique within one map because ImmutableMap.Builder.build rejects duplicates.
     */
    public abstract ImmutableMap<String, Object> asMap();

    public abstract String getName();

    /**
     * The base version returns this item unchanged; in this file only the two default-window items
     * override it, adding a tooltip that names the window.
     */
    public ToolbarMenuItem forWindow(String windowName) {
        return this;
    }

    /**
     * Copies every entry except name+Action and then adds that key back with the new action,
     * because putting the key twice would make build throw. A null action becomes the shared
     * do-nothing DUMMY. For example, HELP.customAction(a) yields an item named help whose
     * helpAction is a and whose other five entries match HELP.
     */
    public ToolbarMenuItem customAction(ViewAction action) {
        final ImmutableMap.Builder<String, Object> builder = ImmutableMap.builder();
        final ImmutableMap<String, Object> map = asMap();
        final String actionKey = getName() + ACTION;
        for (String key : map.keySet())
            if (!key.equals(actionKey))
                builder.put(key, map.get(key));
        builder.put(actionKey, action == null ? DUMMY : action);
        return new CustomItem(getName(), builder.build());
    }

    /**
     * The action is given as a class name string, as for most constants here; unlike SYMBOL_LOOKUP
     * this item has no Tooltip entry.
     */
    public static final ToolbarMenuItem HELP = new ToolbarMenuItem() {

        @Override
        public ImmutableMap<String, Object> asMap() {
            final ImmutableMap.Builder<String, Object> builder = ImmutableMap.builder();
            final String name = getName();
            builder.put(name + ITEM, "Help");
            builder.put(name + NAME, "Help");
            builder.put(name + IMAGE, "images/SVG/gquestion.svg");
            builder.put(name + ACTION, "com.rentazo.fa.view.HelpAction");
            builder.put(name + HIDE_TOOL, "AllowHide");
            builder.put(name + PRIORITY, ClassResourceBundle.MENU_PRIORITY_HELP);
            return builder.build();
        }

        @Override
        public String getName() {
            return "help";
        }

    };

    public static final ToolbarMenuItem SYMBOL_LOOKUP = new ToolbarMenuItem() {

        @Override
        public ImmutableMap<String, Object> asMap() {
            final ImmutableMap.Builder<String, Object> builder = ImmutableMap.builder();
            final String name = getName();
            builder.put(name + ITEM, "Symbol Lookup");
            builder.put(name + NAME, "Symbol Lookup");
            builder.put(name + IMAGE, "images/SVG/glookup.svg");
            builder.put(name + TOOLTIP, "Symbol Lookup");
            builder.put(name + ACTION, "com.rentazo.fa.view.SymbolLookupAction");
            builder.put(name + HIDE_TOOL, "AllowHide");
            builder.put(name + PRIORITY, ClassResourceBundle.MENU_PRIORITY_SYMBOL_LOOKUP);
            return builder.build();
        }

        @Override
        public String getName() {
            return "symbollookup";
        }

    };

    public static final ToolbarMenuItem REMOVE_DEFAULT = new ToolbarMenuItem() {

        @Override
        public ToolbarMenuItem forWindow(String windowName) {
            // asMap has no Tooltip key, so adding one after putAll does not clash with an existing
            // entry.
            final ImmutableMap.Builder<String, Object> builder = ImmutableMap.builder();
            builder.putAll(asMap());
            final String name = getName();
            // An empty name becomes null so that skipNulls drops it: "" gives "Clear the default
            // window", while "Chart" gives "Clear the default Chart window".
            builder.put(name + TOOLTIP, getTooltip(Strings.emptyToNull(windowName)));
            return new CustomItem(name, builder.build());
        }

        private final String getTooltip(String windowName) {
            final Joiner joiner = Joiner.on(" ").skipNulls();
            return joiner.join("Clear the default", windowName, "window");
        }

        @Override
        public ImmutableMap<String, Object> asMap() {
            final ImmutableMap.Builder<String, Object> builder = ImmutableMap.builder();
            final String name = getName();
            builder.put(name + ITEM, "Clear Default");
            builder.put(name + NAME, "Clear Default");
            builder.put(name + IMAGE, "images/SVG/gcleardefault.svg");
            builder.put(name + ACTION, "com.rentazo.fa.view.RemoveDefaultAction");
            builder.put(name + HIDE_TOOL, "AllowHide");
            builder.put(name + PRIORITY, ClassResourceBundle.MENU_PRIORITY_DEFAULT_REMOVE);
            return builder.build();
        }

        @Override
        public String getName() {
            return "removedefault";
        }

    };

    public static final ToolbarMenuItem MAKE_DEFAULT = new ToolbarMenuItem() {

        @Override
        public ToolbarMenuItem forWindow(String windowName) {
            final ImmutableMap.Builder<String, Object> builder = ImmutableMap.builder();
            builder.putAll(asMap());
            final String name = getName();
            // Works the same way as REMOVE_DEFAULT: "Chart" gives "Make all new Chart windows like
            // this (Ctrl+Alt+S)", and a null or empty name is left out.
            builder.put(name + TOOLTIP, getTooltip(Strings.emptyToNull(windowName)));
            return new CustomItem(name, builder.build());
        }

        private final String getTooltip(String windowName) {
            final Joiner joiner = Joiner.on(" ").skipNulls();
            return joiner.join("Make all new", windowName, "windows like this (Ctrl+Alt+S)");
        }

        @Override
        public ImmutableMap<String, Object> asMap() {
            final ImmutableMap.Builder<String, Object> builder = ImmutableMap.builder();
            final String name = getName();
            builder.put(name + ITEM, "Make Default");
            builder.put(name + NAME, "Make Default");
            builder.put(name + IMAGE, "images/SVG/gmakedefault.svg");
            builder.put(name + ACTION, "com.rentazo.fa.view.MakeDefaultAction");
            builder.put(name + HIDE_TOOL, "AllowHide");
            builder.put(name + PRIORITY, ClassResourceBundle.MENU_PRIORITY_DEFAULT_MAKE);
            return builder.build();
        }

        @Override
        public String getName() {
            return "makedefault";
        }

    };

    public static final ToolbarMenuItem PREFERENCES = new ToolbarMenuItem() {

        @Override
        public ImmutableMap<String, Object> asMap() {
            final ImmutableMap.Builder<String, Object> builder = ImmutableMap.builder();
            final String name = getName();
            builder.put(name + ITEM, "Preferences");
            builder.put(name + NAME, "Preferences");
            builder.put(name + IMAGE, "images/SVG/goptions.svg");
            // This entry holds the do-nothing DUMMY action object rather than a class name;
            // customAction can replace it with a real action.
            builder.put(name + ACTION, DUMMY);
            builder.put(name + HIDE_TOOL, "AllowHide");
            builder.put(name + PRIORITY, ClassResourceBundle.MENU_PRIORITY_PREF);
            return builder.build();
        }

        @Override
        public String getName() {
            return "preferences";
        }

    };

    /**
     * ViewAction whose actionPerformed is empty, used as a placeholder action value.
     */
    public static class DummyAction extends ViewAction {

        @Override
        public void actionPerformed(ActionEvent e) {

        }
    }

    /**
     * Declared after the constants that refer to it; this works because it is read only when asMap
     * or customAction runs, not while the constants are being constructed.
     */
    private static ViewAction DUMMY = new DummyAction();

    /**
     * Item backed by a fixed name and map. It keeps the base forWindow, so calling forWindow on a
     * derived item returns it unchanged and adds no tooltip. customAction still works on it
     * because it goes through asMap.
     */
    private static final class CustomItem extends ToolbarMenuItem {

        private final String name;
        private final ImmutableMap<String, Object> map;

        private CustomItem(String name, ImmutableMap<String, Object> map) {
            this.name = name;
            this.map = map;
        }

        @Override
        public ImmutableMap<String, Object> asMap() {
            return map;
        }

        @Override
        public String getName() {
            return name;
        }

    }

}
