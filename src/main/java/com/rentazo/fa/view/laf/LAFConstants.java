/*
 * Holds the shared string keys and fixed colors of the look-and-feel layer: property-change names,
 * texture and gradient style identifiers, theme and color-scheme names, theme-setting keys and
 * trade-row colors. Every field is public, static and final, whether it says so or not, because it
 * is declared in an interface. The texture and gradient identifiers extend their group key with a
 * dot and a style name, so all values in a group share one prefix. Several fields are aliases
 * holding the same string or the same Color instance, so code cannot tell them apart at run time.
 */
package com.rentazo.fa.view.laf;

import java.awt.Color;

/**
 * The Color fields are built once, when the interface is initialized, so every class that reads
 * them shares the same instances.
 */
public interface LAFConstants
{
    /**
     * string for LAF update property change to notify hidden layout has changed.
     */
    public static final String LAF_UPDATE_HIDDEN_LAYOUT = "Rentazo.LAFThemeUpdate.hiddenLayout";

    /*
     * TEXTURES AND GRADIENTS
     */
    public static final String PANEL_TEXTURE = "theme.panel.texture";

    /**
     * Each style value is PANEL_TEXTURE plus a dot and a style name, for example
     * "theme.panel.texture" becomes "theme.panel.texture.None", so a prefix check separates
     * texture values from other keys.
     */
    public static final String PANEL_TEXTURE_NONE = "theme.panel.texture.None";

    public static final String PANEL_TEXTURE_CANVAS1 = "theme.panel.texture.Canvas1";

    public static final String PANEL_TEXTURE_CANVAS2 = "theme.panel.texture.Canvas2";

    public static final String PANEL_TEXTURE_CANVAS3 = "theme.panel.texture.Canvas3";

    public static final String PANEL_TEXTURE_CARBON_FIBER1 = "theme.panel.texture.CarbonFiber1";

    public static final String PANEL_TEXTURE_CARBON_FIBER2 = "theme.panel.texture.CarbonFiber2";

    public static final String PANEL_TEXTURE_DENIM = "theme.panel.texture.Denim";

    public static final String PANEL_TEXTURE_RIBBED = "theme.panel.texture.Ribbed";

    public static final String PANEL_TEXTURE_SUEDE = "theme.panel.texture.Suede";

    public static final String PANEL_TEXTURE_NOISE = "theme.panel.texture.Noise";

    public static final String PANEL_TEXTURE_BRUSHED_METAL = "theme.panel.texture.BrushedMetal";

    /**
     * This is an alias, not a new style: it holds the same string as PANEL_TEXTURE_CANVAS3, so
     * choosing it gives exactly the Canvas3 texture and an equals test cannot tell the two apart.
     */
    public static final String PANEL_TEXTURE_TOOLBAR63 = PANEL_TEXTURE_CANVAS3;

   /**
    * Unlike the style values around it, this string does not start with the PANEL_TEXTURE prefix,
    * so a prefix check will not treat it as a texture style.
    */
   public static final String DISABLE_TEXTURE_PAINT = "disableTexturePaint";

    public static final String PANEL_GRADIENT = "theme.panel.gradient";

    /**
     * Gradient styles follow the same pattern as textures, extending PANEL_GRADIENT with a dot and
     * a style name.
     */
    public static final String PANEL_GRADIENT_NONE = "theme.panel.gradient.None";

    public static final String PANEL_GRADIENT_ROUNDED = "theme.panel.gradient.Rounded";

    public static final String PANEL_GRADIENT_GLASS_ROUND = "theme.panel.gradient.GlassRound";

    public static final String PANEL_GRADIENT_LOWERED_RECT = "theme.panel.gradient.LoweredRectangle";

    public static final String PANEL_GRADIENT_RAISED_RECT = "theme.panel.gradient.RaisedRectangle";

    /**
     * These two values name the look-and-feel choice. Code compares the strings, not the field
     * names.
     */
    public static final String LOOK_AND_FEEL_SYSTEM = "laf.System";

    public static final String LOOK_AND_FEEL_NIMBUS = "laf.Nimbus";

    /*
     * THEMES
     */

    public static final String THEME_SYSTEM = "theme.system";

    /** default theme NAME */
    public static final String THEME_RENTAZO = "theme.default.rentazo";

    /** JPMM theme NAME */
    public static final String THEME_JPMM = "theme.default.JPMorganMarkets";

    /**
     * The field name and the string differ: the value ends in NimbusDefault, not GrayBlue. Code
     * that stores or compares the key sees only that string.
     */
    public static final String THEME_GRAY_BLUE = "theme.default.NimbusDefault";

    public static final String THEME_SAND = "theme.default.Sand";

    public static final String THEME_SAND_SEA = "theme.default.SandAndSea";

    public static final String THEME_GRAY = "theme.default.Gray";

    public static final String THEME_MOCHA = "theme.default.Mocha";

    public static final String THEME_KHAKI = "theme.default.Khaki";

    public static final String THEME_AQUA_MIST = "theme.default.AquaMist";

    public static final String THEME_SEAFOAM = "theme.default.Seafoam";

    public static final String THEME_DENIM = "theme.default.Denim";

    public static final String THEME_BLACK = "theme.default.Black";

    public static final String THEME_CHARCOAL = "theme.default.Charcoal";

    public static final String THEME_TERRA_COTTA = "theme.default.TerraCotta";

    public static final String THEME_PESTO = "theme.default.Pesto";

    public static final String THEME_GLACIER = "theme.default.Glacier";

    public static final String THEME_BLUE_DUSK = "theme.default.BlueDusk";


    /** default color scheme key */
    public static final String COLOR_SCHEME_DEFAULT = "Black";

    /*
     * COLOR SCHEMES
     */
    public static final String COLOR_SCHEME_SYSTEM = "Black";

    /**
     * Color-scheme names are display-style strings with a "Theme: " prefix, except the system
     * scheme, which reuses the plain default name.
     */
    public static final String COLOR_SCHEME_GRAY_BLUE = "Theme: Nimbus";

    public static final String COLOR_SCHEME_SAND = "Theme: Sand";

    public static final String COLOR_SCHEME_SAND_SEA = "Theme: Sea";

    public static final String COLOR_SCHEME_GRAY = "Theme: Graphite";

    public static final String COLOR_SCHEME_MOCHA = "Theme: Mocha";

    public static final String COLOR_SCHEME_KHAKI = "Theme: Khaki";

    public static final String COLOR_SCHEME_AQUA_MIST = "Theme: Aqua Mist";

    public static final String COLOR_SCHEME_SEAFOAM = "Theme: Seafoam";

    public static final String COLOR_SCHEME_DENIM = "Theme: Midnight";

    /**
     * This holds the same string as COLOR_SCHEME_DENIM, so a map keyed by scheme name keeps only
     * one entry for the two.
     */
    public static final String COLOR_SCHEME_MIDNIGHT = "Theme: Midnight";

    public static final String COLOR_SCHEME_CHARCOAL = "Theme: Charcoal";

    public static final String COLOR_SCHEME_RENTAZO = "Theme: Rentazo";

    public static final String COLOR_SCHEME_JPMM_LIGHT = "Theme: JPMM";

    public static final String COLOR_SCHEME_TERRA_COTTA = "Theme: Terra Cotta";

    public static final String COLOR_SCHEME_PESTO = "Theme: Pesto";

    public static final String COLOR_SCHEME_GLACIER = "Theme: Glacier";

    public static final String COLOR_SCHEME_BLUE_DUSK = "Theme: Blue Dusk";


    /*
     * TRADE_ROW_ colors for trade messages, in normal, muted, dark and level 1 variants.
     */

    Color TRADE_ROW_BUY_COLOR = new Color(45, 153, 27);

    /**
     * The first group is the normal set of trade-row colors, one for each message kind. The muted,
     * dark and level 1 groups below give a variant of each.
     */
    Color TRADE_ROW_BCOVER_COLOR = new Color(27, 128, 62);

    Color TRADE_ROW_SELL_COLOR = new Color(220, 40, 30);

    Color TRADE_ROW_SSHORT_COLOR = new Color(214, 180, 12);

    Color TRADE_ROW_CANCEL_COLOR = new Color(190, 80, 190);

    /**
     * The reject color has the same RGB value, 255, 140, 0, in the normal, muted and dark sets, so
     * reject rows look the same in each of them.
     */
    Color TRADE_ROW_REJECTS_COLOR = new Color(255, 140, 0);

    Color TRADE_ROW_MISC_COLOR = new Color(0, 204, 255);

    /**
     * The muted set keeps each hue but lowers its saturation. For example, buy goes from 45, 153,
     * 27 to 98, 122, 61.
     */
    Color TRADE_ROW_BUY_COLOR_MUTED = new Color(98, 122, 61);
    
    Color TRADE_ROW_BCOVER_COLOR_MUTED = new Color(62, 120, 82);

    Color TRADE_ROW_SELL_COLOR_MUTED = new Color(156, 84, 62);

    Color TRADE_ROW_SSHORT_COLOR_MUTED = new Color(210, 140, 42);

    Color TRADE_ROW_CANCEL_COLOR_MUTED = new Color(152, 80, 152);

    Color TRADE_ROW_REJECTS_COLOR_MUTED = new Color(255, 140, 0);

    Color TRADE_ROW_MISC_COLOR_MUTED = new Color(68, 148, 168);

    /**
     * The dark set lowers brightness, for example sell goes from 220, 40, 30 to 120, 30, 20, and
     * it also backs the level 1 set below.
     */
    Color TRADE_ROW_BUY_COLOR_DK = new Color(20, 100, 20);
    
    Color TRADE_ROW_BCOVER_COLOR_DK = new Color(20, 95, 65);

    Color TRADE_ROW_SELL_COLOR_DK = new Color(120, 30, 20);

    Color TRADE_ROW_SSHORT_COLOR_DK = new Color(128, 90, 0);

    Color TRADE_ROW_CANCEL_COLOR_DK = new Color(102, 20, 102);

    Color TRADE_ROW_REJECTS_COLOR_DK = new Color(255, 140, 0);

    Color TRADE_ROW_MISC_COLOR_DK = new Color(0, 94, 116);

    /**
     * These three are separate level 1 colors and are not referenced by the TRADE_ROW_*_L1 fields.
     */
    Color L1_GREEN_COLOR = new Color(94, 204, 0);

    Color L1_RED_COLOR = new Color(255, 58, 40);

    Color L1_BCOVER_COLOR = new Color(0, 193, 148);
    
    /**
     * Each level 1 row color is the same Color object as its dark counterpart, so the two sets are
     * one set. Changing a dark value changes the level 1 value too.
     */
    Color TRADE_ROW_BUY_COLOR_L1 = TRADE_ROW_BUY_COLOR_DK;

    Color TRADE_ROW_BCOVER_COLOR_L1 = TRADE_ROW_BCOVER_COLOR_DK;

    Color TRADE_ROW_SELL_COLOR_L1 = TRADE_ROW_SELL_COLOR_DK;

    Color TRADE_ROW_SSHORT_COLOR_L1 = TRADE_ROW_SSHORT_COLOR_DK;

    Color TRADE_ROW_CANCEL_COLOR_L1 = TRADE_ROW_CANCEL_COLOR_DK;

    Color TRADE_ROW_REJECTS_COLOR_L1 = TRADE_ROW_REJECTS_COLOR_DK;

    Color TRADE_ROW_MISC_COLOR_L1 = TRADE_ROW_MISC_COLOR_DK;

    /*
     * THEME SETTINGS (strings...)
     */

    public static final String GLOBAL_THEME_SETTINGS_DATA = "#GlobalThemeSettings";

    /**
     * The keys below are plain names, not dotted theme paths, and sit beside the theme data named
     * by GLOBAL_THEME_SETTINGS_DATA.
     */
    public static final String CURRENT_THEME_KEY = "currentThemeKey";

    /*
     * key of the flag recording whether the user's settings have been migrated.
     */
    public static final String MIGRATE_COMPLETE_KEY = "migrateCompleteKey";
    /**
     * A separate flag key from MIGRATE_COMPLETE_KEY, so the two migrations can be marked complete
     * one apart from the other.
     */
    public static final String MIGRATE_LAUNCHBAR_COMPLETE_KEY = "migrateLaunchbarCompleteKey";


    /* general properties */
    public static final String GENERAL_LOOK_AND_FEEL_LID = "theme.general.lookAndFeelType";

    /**
     * Each general property key extends "theme.general." with one property name, keeping these
     * keys in their own namespace apart from the "theme.laf." keys.
     */
    public static final String GENERAL_KEY_LID = "theme.general.key";

    public static final String GENERAL_DISPLAY_NAME_LID = "theme.general.displayName";

    public static final String GENERAL_IS_EXAMPLE_LID = "theme.general.isExample";

    public static final String GENERAL_TIMESTAMP_LID = "theme.general.timestamp";

    /**
     * The two "always use" keys are separate flags, so the theme's settings and the theme's font
     * can be turned on or off one apart from the other.
     */
    public static final String GENERAL_ALWAYS_USE_THEME_LID = "theme.general.isAlwaysUseThemeSettings";

    public static final String GENERAL_ALWAYS_USE_FONT_LID = "theme.general.isAlwaysUseThemeFont";

    /**
     * Panels and toolbars have separate enable flags for textures and gradients.
     */
    public static final String GENERAL_ENABLE_PANEL_TEXTURES_GRADIENTS_LID = "theme.general.enablePanelTexturesGradients";

    public static final String GENERAL_ENABLE_TOOLBAR_TEXTURES_GRADIENTS_LID = "theme.general.enableToolbarTexturesGradients";

    public static final String GENERAL_DOCKING_TILE_EXTRA_SPACING_LID = "theme.general.dockingTileExtraSpacing";

    public static final String GENERAL_DOCKING_TILE_ROUNDED_LID = "theme.general.dockingTileRounded";

    public static final String GENERAL_COMPONENT_STYLING_ROUNDED_LID = "theme.general.componentStylingRounded";

    /*
     * FONT
     */
    public static final String THEME_FONT = "theme.laf.font.default";

    public static final String KEY_DIALOG_USES_FONT_TYPE = "theme.laf.font.dialog.useType";

    /**
     * USE_DEFAULT_DIALOG_FONT and USE_THEME_FONT are the two int values named for the setting
     * under KEY_DIALOG_USES_FONT_TYPE.
     */
    public static final int USE_DEFAULT_DIALOG_FONT = 0;

    public static final int USE_THEME_FONT = 1;

    public static final String KEY_DIALOG_FONT_SIZE = "theme.laf.font.dialog.size";

    /**
     * Font keys for separate areas (launchbar tools, confirmations, menus, toolbars), so each can
     * differ from THEME_FONT.
     */
    public static final String KEY_LAUNCHBAR_TOOL_FONT = "theme.laf.launchbar.tool.font";

    public static final String KEY_CONFIRM_FONT = "theme.laf.font.confirm";

    public static final String KEY_MENU_FONT = "theme.laf.font.menu";

    public static final String KEY_TOOLBAR_FONT = "theme.laf.font.toolbar";

    /*
     * COLORS
     */
    public static final String KEY_LAUNCHBAR_BG_COLOR = "theme.laf.launchbar.color.background";

    public static final String KEY_LAUNCHBAR_FG_COLOR = "theme.laf.launchbar.color.foreground";

    public static final String KEY_LAUNCHBAR_TOOL_SIZE = "theme.laf.launchbar.tool.size";

    public static final String KEY_LAUNCHBAR_TOOL_STYLE = "theme.laf.launchbar.tool.style";

    public static final String KEY_LAUNCHBAR_SHOW_GROUP_TITLE = "theme.laf.launchbar.showGroupTitle";

    public static final String KEY_LAUNCHBAR_ICONS_COLORED = "theme.laf.launchbar.coloredIcons";

    /**
     * The launchbar's texture and gradient have their own keys under "theme.laf.launchbar.", apart
     * from the toolbar and panel keys.
     */
    public static final String KEY_LAUNCHER_TEXTURE = "theme.laf.launchbar.texture";

    public static final String KEY_LAUNCHER_GRADIENT = "theme.laf.launchbar.gradient";

    public static final String KEY_TOOLBAR_FG_COLOR = "theme.laf.color.toolbar.foreground";

    public static final String KEY_TOOLBAR_BG_COLOR = "theme.laf.color.toolbar.background";

    /**
     * The toolbar texture and gradient keys are distinct from the panel keys, so a toolbar can be
     * styled apart from the panels around it.
     */
    public static final String KEY_TOOLBAR_TEXTURE = "theme.laf.toolbar.texture";

    public static final String KEY_TOOLBAR_GRADIENT = "theme.laf.toolbar.gradient";

    public static final String KEY_PANEL_BG_COLOR = "theme.laf.color.main.background";

    public static final String KEY_LABEL_FG_COLOR = "theme.laf.color.label.foreground";

    public static final String KEY_TEXT_BG_COLOR = "theme.laf.color.text.background";

    public static final String KEY_TEXT_FG_COLOR = "theme.laf.color.text.foreground";

    public static final String KEY_TEXT_SELECTED_BG_COLOR = "theme.laf.color.text.selectedBackground";

    public static final String KEY_TEXT_SELECTED_FG_COLOR = "theme.laf.color.text.selectedForeground";

    /**
     * These are single color keys, not foreground and background pairs.
     */
    public static final String KEY_BASE_ACCENT_COLOR = "theme.laf.color.baseAccent";

    public static final String KEY_NIMBUS_FOCUS_COLOR = "theme.laf.color.focus";

    public static final String KEY_BIG_BUTTON_SPINNER_BG = "theme.laf.color.bigButtonSpinner.background";

    public static final String KEY_READONLY_LABEL_FG_COLOR = "theme.laf.color.readonly.label.foreground";

    public static final String KEY_BUTTON_BG_COLOR = "theme.laf.color.button.background";

    public static final String KEY_BUTTON_FG_COLOR = "theme.laf.color.button.foreground";

    public static final String KEY_TEXT_DISABLED_BG_COLOR = "theme.laf.color.text.disabled.background";

    public static final String KEY_TEXT_DISABLED_FG_COLOR = "theme.laf.color.text.disabled.foreground";

    public static final String KEY_TEXT_WATERMARK_FG_COLOR = "theme.laf.color.text.watermark.foreground";

    public static final String KEY_TABLE_HEADER_BG_COLOR = "theme.laf.color.table.header.background";

    public static final String KEY_TABLE_HEADER_FG_COLOR = "theme.laf.color.table.header.foreground";

    public static final String KEY_PANEL_TEXTURE = "theme.laf.panel.texture";

    /**
     * These are keys for whole groups (color scheme, montage, order and option-type colors), not
     * single colors.
     */
    public static final String KEY_COLOR_SCHEME = "theme.laf.colorScheme";

    public static final String KEY_MONTAGE_THEME_COLORS = "theme.laf.montageThemeColors";

    public static final String KEY_ORDER_COLORS = "theme.laf.orderColors";

    public static final String KEY_OPTION_TYPE_COLORS = "theme.laf.optionTypeColors";

    /*
     * FX
     */
    public static final String KEY_FX_SCROLL_VERTICAL_DECREMENT_BUTTON = "theme.laf.fx.scrollbar.vertical.decrement.button";

    /**
     * The four scrollbar button keys cover each pairing of direction (vertical, horizontal) and
     * button (decrement, increment).
     */
    public static final String KEY_FX_SCROLL_VERTICAL_INCREMENT_BUTTON = "theme.laf.fx.scrollbar.vertical.increment.button";

    public static final String KEY_FX_SCROLL_HORIZONTAL_DECREMENT_BUTTON = "theme.laf.fx.scrollbar.horizontal.decrement.button";

    public static final String KEY_FX_SCROLL_HORIZONTAL_INCREMENT_BUTTON = "theme.laf.fx.scrollbar.horizontal.increment.button";
    
    public static final String KEY_FX_FAINT_FOCUS_COLOR = "theme.laf.fx.faint.focus.color";
    
    public static final String KEY_FX_CHECK_BOX_SHAPE = "theme.laf.fx.checkbox.shape";

    /**
     * Like the other fx keys, this one sits under "theme.laf.fx.".
     */
    public static final String KEY_FX_BACKGROUND = "theme.laf.fx.background";

}
