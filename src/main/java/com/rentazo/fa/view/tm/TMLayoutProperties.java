/*
 * Copies trading-view settings in both directions between a TMProperties object and a SettingsData
 * store, prefixing each key with a caller-supplied name on the stored side. The general methods
 * store keys as name + key with no separator. The action panel methods store keys as name + "." +
 * view + "." + key, and on the TMProperties side they use view + key. Each save and load pair
 * builds the same key shapes, so values saved with a given name and view are read back with that
 * same name and view. Most string settings are copied only when present, while some boolean flags
 * are always written. migrateLayoutActionPanels rewrites action panel keys that match a
 * layout-name and basket-type pattern into the form joined by TMLayout.LID_JOINER, and returns a
 * new SettingsData.
 */
package com.rentazo.fa.view.tm;

import com.google.common.base.Strings;
import com.rentazo.fa.applet.AllApplet;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.tm.TMProperties;
import com.rentazo.fa.data.tm.TMView;
import com.rentazo.fa.data.tm.layout.TMLayout;
import com.rentazo.fa.data.tm.template.TemplateLayout;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TMLayoutProperties
    {

    /**
     * Save off the user's general settings for the trading window.
     *
     * @param name        - the name to be prepended to the item in the setting object.
     * @param layout
     * @param defaults    - generic template settings object
     */
    public static void saveLayoutProperties(String name, SettingsData layout, TMProperties defaults)
        {
        // String settings are copied only when defaults holds them, so an absent key leaves any
        // value already in the store untouched. With name "L1", the stored key is
        // "L1dash2.view.disable.rounding", with no separator between name and key.
        String value = defaults.getProperty("dash2.view.disable.rounding", null);
        if (null != value)
            {
            layout.put(name + "dash2.view.disable.rounding", value);
            }
        // Save off rounding data
        value = defaults.getProperty("dash2.view.quantity.percent1", null);
        if (null != value)
            {
            layout.put(name + "dash2.view.quantity.percent1", value);
            }
        value = defaults.getProperty("dash2.view.quantity.percent2", null);
        if (null != value)
            {
            layout.put(name + "dash2.view.quantity.percent2", value);
            }
        value = defaults.getProperty("dash2.view.quantity.percent3", null);
        if (null != value)
            {
            layout.put(name + "dash2.view.quantity.percent3", value);
            }
        value = defaults.getProperty("dash2.view.quantity.percent4", null);
        if (null != value)
            {
            layout.put(name + "dash2.view.quantity.percent4", value);
            }
        // Save off the min share setting
        value = defaults.getProperty("dash2.view.quantity.minimum.shares", null);
        if (null != value)
            {
            layout.put(name + "dash2.view.quantity.minimum.shares", value);
            }
        // Order ticket Qty cycling option
        Boolean cycleOpenPosQty = defaults.getBooleanProperty("dash2.view.general.cycle.open.pos.to.ord.ticket", false);
        // Unlike the string settings above, the boolean flags from here on are always written. A
        // flag missing from defaults is stored as "false".
        layout.put(name + "dash2.view.general.cycle.open.pos.to.ord.ticket", cycleOpenPosQty.toString());
        // Order ticket Contra side cycling
        Boolean cycleOpenPosContraSide = defaults.getBooleanProperty("dash2.view.general.cycle.open.pos.contra.side", false);
        layout.put(name + "dash2.view.general.cycle.open.pos.contra.side", cycleOpenPosContraSide.toString());
        // Order ticket refid cycling
        Boolean cycleOpenPosRefId = defaults.getBooleanProperty("dash2.view.general.cycle.open.pos.refid", false);
        layout.put(name + "dash2.view.general.cycle.open.pos.refid", cycleOpenPosRefId.toString());
        // Order ticket account cycling
        Boolean cycleOpenPosAcct = defaults.getBooleanProperty("dash2.view.general.cycle.open.pos.account", false);
        layout.put(name + "dash2.view.general.cycle.open.pos.account", cycleOpenPosAcct.toString());

        // target execution for Hot-Keys and stop trade
        Boolean isTargetExec = defaults.getBooleanProperty("tm.general.target.exec", false);
        // Stored under name + key, the same shape that loadLayoutProperties reads back with a
        // "false" fallback.
        layout.put(name + "tm.general.target.exec", isTargetExec.toString());

        // Install the drawing of a Horz grid
        Boolean isHorzGird = defaults.getBooleanProperty("dash2.view.show.horz.grid", false);
        layout.put(name + "dash2.view.show.horz.grid", isHorzGird.toString());

        // Install the drawing of a Vert grid
        Boolean isVertGird = defaults.getBooleanProperty("dash2.view.show.vert.grid", false);
        layout.put(name + "dash2.view.show.vert.grid", isVertGird.toString());

        }

    /**
     * Save off the general action panel settings
     *
     * @param view
     * @param name        - the name to be prepended to the item in the setting object.
     * @param layout
     * @param defaults    - generic template settings object
     */
    public static void saveLayoutActionPanels(TMView view, String name, SettingsData layout, TMProperties defaults)
        {
        // The stored key shape is name + "." + view + "." + key, with the view converted by its
        // toString. For example, name "L1" and a view printing as "V" store the left-visibility
        // entry under "L1.V.dash2.view.action.show.left". The source key in defaults is view +
        // key, with no dot between them.
        String prefix = name + ".";
        String viewPrefix = view + ".";
        String value;

        // Action panel visibility
        value = defaults.getProperty(view + "dash2.view.action.show.left", null);
        // Missing values are skipped, so the store keeps any earlier value saved under that key.
        if (null != value)
            {
            layout.put(prefix + viewPrefix + "dash2.view.action.show.left", value);
            }

        value = defaults.getProperty(view + "dash2.view.action.show.right", null);
        if (null != value)
            {
            layout.put(prefix + viewPrefix + "dash2.view.action.show.right", value);
            }

        value = defaults.getProperty(view + "dash2.view.action.show.top", null);
        if (null != value)
            {
            layout.put(prefix + viewPrefix + "dash2.view.action.show.top", value);
            }

        value = defaults.getProperty(view + "dash2.view.action.show.bottom", null);
        if (null != value)
            {
            layout.put(prefix + viewPrefix + "dash2.view.action.show.bottom", value);
            }

        // Button action panel fonts
        value = defaults.getProperty(view + "dash2.view.action.font", null);
        // Button font name, size and style are read and stored separately, each one only if
        // present.
        if (null != value)
            {
            layout.put(prefix + viewPrefix + "dash2.view.action.font", value);
            }
        value = defaults.getProperty(view + "dash2.view.action.font.size", null);
        if (null != value)
            {
            layout.put(prefix + viewPrefix + "dash2.view.action.font.size", value);
            }
        value = defaults.getProperty(view + "dash2.view.action.font.style", null);
        if (null != value)
            {
            layout.put(prefix + viewPrefix + "dash2.view.action.font.style", value);
            }

        // List action panel fonts
        value = defaults.getProperty(view + "dash2.view.action.font.list", null);
        // Fonts for list action panels are kept apart from the button font keys above but follow
        // the same skip-if-absent rule.
        if (null != value)
            {
            layout.put(prefix + viewPrefix + "dash2.view.action.font.list", value);
            }
        value = defaults.getProperty(view + "dash2.view.action.font.list.size", null);
        if (null != value)
            {
            layout.put(prefix + viewPrefix + "dash2.view.action.font.list.size", value);
            }
        value = defaults.getProperty(view + "dash2.view.action.font.list.style", null);
        if (null != value)
            {
            layout.put(prefix + viewPrefix + "dash2.view.action.font.list.style", value);
            }
        }


    /**
     * Load in the user values for the trading view
     *
     * @param name       - the name to be prepended to the item in the setting object.
     * @param layout
     * @param defaults   - user templates
     */
    public static void loadLayoutProperties(String name, SettingsData layout, TMProperties defaults)
        {
        // Load in rounding data
        String value = layout.get(name + "dash2.view.disable.rounding");
        // Reverse of saveLayoutProperties and uses the same name + key lookup. A key absent from
        // the store leaves the current TMProperties value unchanged.
        if (null != value)
            {
            defaults.setProperty("dash2.view.disable.rounding", value);
            }
        value = layout.get(name + "dash2.view.quantity.percent1");
        if (null != value)
            {
            defaults.setProperty("dash2.view.quantity.percent1", value);
            }
        value = layout.get(name + "dash2.view.quantity.percent2");
        if (null != value)
           {
           defaults.setProperty("dash2.view.quantity.percent2", value);
           }
        value = layout.get(name + "dash2.view.quantity.percent3");
        if (null != value)
            {
            defaults.setProperty("dash2.view.quantity.percent3", value);
            }
        value = layout.get(name + "dash2.view.quantity.percent4");
        if (null != value)
            {
            defaults.setProperty("dash2.view.quantity.percent4", value);
            }
        // This entry is not copied into defaults. Its presence alone triggers the migration call,
        // which receives the value parsed by getBoolean, with false as the fallback, and the main
        // window container.
        value = layout.get(name + "dash2.view.general.single.click.cycling");
        if (null != value)
            {
            boolean singleClick = layout.getBoolean(name + "dash2.view.general.single.click.cycling", false);
            UserData.checkMigrateSingleClickCycling(singleClick, AllApplet.getMainWindowContainer());
            }
        // Load in min share data
        value = layout.get(name + "dash2.view.quantity.minimum.shares");
        if (null != value)
            {
            defaults.setProperty("dash2.view.quantity.minimum.shares", value);
            }
        // Load in cycling options
        value = layout.get(name + "dash2.view.general.cycle.open.pos.to.ord.ticket");
        // Each cycling flag present in the store is re-read through getBoolean and written back as
        // the Boolean's string form, so defaults ends up holding "true" or "false".
        if (null != value)
            {
            Boolean cycleOpenPosQty = layout.getBoolean(name + "dash2.view.general.cycle.open.pos.to.ord.ticket", false);
            defaults.setProperty("dash2.view.general.cycle.open.pos.to.ord.ticket", cycleOpenPosQty.toString());
            }
        value = layout.get(name + "dash2.view.general.cycle.open.pos.contra.side");
        if (null != value)
            {
            Boolean cycleOpenPosContraSide = layout.getBoolean(name + "dash2.view.general.cycle.open.pos.contra.side", false);
            defaults.setProperty("dash2.view.general.cycle.open.pos.contra.side", cycleOpenPosContraSide.toString());
            }
        value = layout.get(name + "dash2.view.general.cycle.open.pos.refid");
        if (null != value)
            {
            Boolean cycleOpenPosRefId = layout.getBoolean(name + "dash2.view.general.cycle.open.pos.refid", false);
            defaults.setProperty("dash2.view.general.cycle.open.pos.refid", cycleOpenPosRefId.toString());
            }
        value = layout.get(name + "dash2.view.general.cycle.open.pos.account");
        if (null != value)
            {
            Boolean cycleOpenPosAcct = layout.getBoolean(name + "dash2.view.general.cycle.open.pos.account", false);
            defaults.setProperty("dash2.view.general.cycle.open.pos.account", cycleOpenPosAcct.toString());
            }
        // load in the settings for target execution for hot keys and stop trade
        value = layout.get(name + "tm.general.target.exec", Boolean.FALSE.toString());
        // Unlike the keys above, these three are always set. A value missing from the store resets
        // the property to "false" instead of keeping its current value.
        defaults.setProperty("tm.general.target.exec", value);

        // load in the setting for showing a horz grid.
        value = layout.get(name + "dash2.view.show.horz.grid", Boolean.FALSE.toString());
        defaults.setProperty("dash2.view.show.horz.grid", value);
        // load in the setting for showing a vert grid.
        value = layout.get(name + "dash2.view.show.vert.grid", Boolean.FALSE.toString());
        defaults.setProperty("dash2.view.show.vert.grid", value);

        }


    /**
     * Load in the user action panel values for the trading view
     *
     * @param layoutName - the name to be prepended to the item in the setting object.
     * @param layout
     */
    public static void loadLayoutActionPanels(TMView view, String layoutName, SettingsData layout, TMProperties properties)
        {
        String value;
        String layoutPrefix = layoutName + ".";
        String viewTypePrefix = view + ".";
        // Built the same way as in saveLayoutActionPanels so keys match on the round trip. The
        // later lookups rebuild the same string from layoutPrefix + viewTypePrefix.
        String keyPrefix = layoutPrefix + viewTypePrefix;
        value = layout.get(keyPrefix + "dash2.view.action.show.left");
        if (null != value)
            {
            // The target key has no dot between view and key, which is the same key
            // saveLayoutActionPanels reads from.
            properties.setProperty(view + "dash2.view.action.show.left", value);
            }
        value = layout.get(layoutPrefix + viewTypePrefix + "dash2.view.action.show.right");
        if (null != value)
            {
            properties.setProperty(view + "dash2.view.action.show.right", value);
            }
        value = layout.get(layoutPrefix + viewTypePrefix + "dash2.view.action.show.top");
        if (null != value)
            {
            properties.setProperty(view + "dash2.view.action.show.top", value);
            }
        value = layout.get(layoutPrefix + viewTypePrefix + "dash2.view.action.show.bottom");
        if (null != value)
            {
            properties.setProperty(view + "dash2.view.action.show.bottom", value);
            }
        // Button action fonts
        value = layout.get(layoutPrefix + viewTypePrefix + "dash2.view.action.font");
        if (null != value)
            {
            properties.setProperty(view + "dash2.view.action.font", value);
            }
        value = layout.get(layoutPrefix + viewTypePrefix + "dash2.view.action.font.size");
        if (null != value)
            {
            properties.setProperty(view + "dash2.view.action.font.size", value);
            }
        value = layout.get(layoutPrefix + viewTypePrefix + "dash2.view.action.font.style");
        if (null != value)
            {
            properties.setProperty(view + "dash2.view.action.font.style", value);
            }
        // List action panel fonts
        value = layout.get(layoutPrefix + viewTypePrefix + "dash2.view.action.font.list");
        if (null != value)
            {
            properties.setProperty(view + "dash2.view.action.font.list", value);
            }
        value = layout.get(layoutPrefix + viewTypePrefix + "dash2.view.action.font.list.size");
        if (null != value)
            {
            properties.setProperty(view + "dash2.view.action.font.list.size", value);
            }
        value = layout.get(layoutPrefix + viewTypePrefix + "dash2.view.action.font.list.style");
        if (null != value)
            {
            properties.setProperty(view + "dash2.view.action.font.list.style", value);
            }
        }

    /**
     * Reads every entry through TemplateLayout.readSettingsData, rewrites keys that match the
     * pattern, and keeps all other keys unchanged. It then builds the result with
     * writeSettingsData using the input's type and the given layout name. Null values become empty
     * strings.
     */
    public static SettingsData migrateLayoutActionPanels(String layoutName, TMView viewType, SettingsData settingsData)
        {
        // This is a regex that finds all key/value pairs having a key starting with a string
        // that contains the layout name and view type
        // The second group captures the action panel property name
        String prefix = "(" + Pattern.quote(layoutName) + "\\." + viewType.getBasketType().toString() + "\\S+)+";
        String suffix = "(" + "dash2\\.view\\.action\\.\\S+" + ")+";
        String regex = prefix + suffix;
        Pattern pattern = Pattern.compile(regex);
        Map<String, String> migratedProperties = new HashMap<>();
        Map<String, String> properties = TemplateLayout.readSettingsData(settingsData);
        for (String key : properties.keySet())
            {
            String value = Strings.nullToEmpty(properties.get(key));
            String keyPrime = key;
            Matcher matcher = pattern.matcher(key);
            // matches() requires the whole key to fit the pattern. The pattern defines exactly two
            // capturing groups.
            if (matcher.matches() && matcher.groupCount() == 2)
                {
                String matchSuffix = matcher.group(2);
                // The new key is the layout name, the view type and the captured action property
                // name, joined by TMLayout.LID_JOINER.
                keyPrime = TMLayout.LID_JOINER.join(layoutName, viewType, matchSuffix);
                }
            // If a rewritten key equals another key in the input, whichever entry is iterated
            // first keeps its value.
            migratedProperties.putIfAbsent(keyPrime, value);
            }
        return TemplateLayout.writeSettingsData(settingsData.getType(), layoutName, migratedProperties);
        }

    }
