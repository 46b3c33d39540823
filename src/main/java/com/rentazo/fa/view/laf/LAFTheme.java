/*
 * Holds one look-and-feel theme: colors, fonts, texture and gradient keys, launcher and toolbar
 * options, and a key that alone decides equality. The constructor runs initLookAndFeelType and
 * then resetDefaults, whose setDefaults hook lets a subclass seed its own values over the private
 * defaults. loadFrom and saveTo map every setting to prefixed SettingsData keys, and both run a
 * contrast check that swaps an unreadable foreground for white or black. The panel, label, text,
 * selected-text and focus getters return platform values when a field is null or the type marks
 * the system look and feel. Derived fonts and colors are cached lazily and cleared when the theme
 * font changes or colors are reset or loaded.
 */
package com.rentazo.fa.view.laf;

import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.laf.LAFFont;
import com.rentazo.fa.util.OSUtil;
import com.rentazo.fa.view.ColorScheme;
import com.rentazo.fa.view.ColorSchemeCollection;
import com.rentazo.fa.view.FontList;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.laf.editor.LAFOptionTypeColors;
import com.rentazo.fa.view.laf.editor.LAFOrderColors;
import com.rentazo.fa.view.mm.MMThemeColor;
import com.rentazo.javafx.JavaFXUtil;
import com.rentazo.util.ScaleUtil;

import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.geom.AffineTransform;
import java.util.Hashtable;
import java.util.concurrent.atomic.AtomicLong;

import javax.swing.BorderFactory;
import javax.swing.UIDefaults;
import javax.swing.UIManager;

import net.infonode.util.ColorUtil;

/**
 * Theme type definition base class<BR>
 * <P>
 * Use this to define color and font setting values that are used when
 * building UIDefaults for a look and feel<BR>
 */

public class LAFTheme implements Cloneable, LAFConstants {

    /**
     * Default for alwaysUseThemeColors; reapplied by initDefaultsPrivate and by
     * setExampleTheme(true), and used as the loadFrom fallback.
     */
    private static final Boolean DEFAULT_ALWAYS_USE_THEME_SETTINGS = Boolean.TRUE;

    private static final Boolean DEFAULT_ALWAYS_USE_THEME_FONT = Boolean.FALSE;
    /**
     * Shared starting value for both dialogUseThemeFont and menuUseThemeFont.
     */
    private static final Boolean DEFAULT_OTHERS_USE_THEME_FONT = Boolean.FALSE;
    /**
     * Base point size for the dialog, Unicode and menu fonts; it is always passed through
     * ScaleUtil before use.
     */
    private static final int DEFAULT_DIALOG_FONT_SIZE = 12;

    private static final Boolean DEFAULT_ENABLE_PANEL_TEXTURES_GRADIENT = Boolean.FALSE;
    /**
     * True only on Windows versions before 10; evaluated once when the class loads.
     */
    private static final Boolean DEFAULT_ENABLE_TOOLBAR_TEXTURES_GRADIENT = (!OSUtil.isWindows10orAbove()
            && OSUtil.isWindows() ? Boolean.TRUE : Boolean.FALSE);

    /**
     * Platform SystemColor values; the matching getters return them when the field is null or the
     * type is the system look and feel.
     */
    private static final Color DEFAULT_MAIN_PANEL_COLOR = SystemColor.control;

    private static final Color DEFAULT_LABEL_FG_COLOR = SystemColor.controlText;

    private static final Color DEFAULT_TEXT_FG_COLOR = SystemColor.textText;
    private static final Color DEFAULT_TEXT_BG_COLOR = SystemColor.text;

    private static final Color DEFAULT_SELECTED_FG_COLOR = SystemColor.textHighlightText;
    private static final Color DEFAULT_SELECTED_BG_COLOR = SystemColor.textHighlight;

    private static final Color DEFAULT_BUTTON_COLOR = SystemColor.control;

    private static final Color DEFAULT_FOCUS_COLOR = SystemColor.textHighlight;

    private static final Color DEFAULT_BASE_ACCENT_COLOR = SystemColor.textHighlight;

    private static final Color DEFAULT_BIG_BUTTON_COLOR = new Color(135, 154, 200);

    /**
     * getLauncherBgColor and getLauncherFgColor return these when unset; unlike the panel defaults
     * they are fixed colors, not SystemColor values.
     */
    public static final Color DEFAULT_LAUNCHER_BG_COLOR = new Color(21, 93, 153);
    public static final Color DEFAULT_LAUNCHER_FG_COLOR = Color.WHITE;
    /**
     * Texture and gradient values here and below are key strings; the getters return them when the
     * stored key is null.
     */
    private static final String DEFAULT_LAUNCHER_TEXTURE = "theme.panel.texture.Canvas3";
    private static final String DEFAULT_LAUNCHER_GRADIENT = "theme.panel.gradient.LoweredRectangle";
    /**
     * Launcher icon size and style codes; the getters store these when their fields are still
     * null.
     */
    private static final int DEFAULT_LAUNCHER_ICON_SIZE = 1;
    private static final int DEFAULT_LAUNCHER_ICON_STYLE = 2;
    private static final Boolean DEFAULT_LAUNCHER_SHOW_GROUP_TITLES = Boolean.TRUE;
    private static final Boolean DEFAULT_LAUNCHER_ICONS_COLORED = Boolean.FALSE;

    /**
     * Doubles as the no-texture value that each of the three texture getters returns when textures
     * are disabled.
     */
    private static final String DEFAULT_PANEL_TEXTURE = "theme.panel.texture.None";

    /**
     * Stored without the {Theme} prefix; getColorSchemeName adds it.
     */
    private static final String DEFAULT_COLOR_SCHEME = "Black";

    private static final Color DEFAULT_TOOLBAR_FG_COLOR = SystemColor.controlText;
    private static final Color DEFAULT_TOOLBAR_BG_COLOR = SystemColor.control;
    private static final String DEFAULT_TOOLBAR_TEXTURE = "theme.panel.texture.Canvas1";
    private static final String DEFAULT_TOOLBAR_GRADIENT = "theme.panel.gradient.Rounded";

    /**
     * Seeded from the clock at class load; initKey takes each generated key from it, so generated
     * keys within one run never repeat, e.g. a seed of 1000 gives keys "1001", "1002" and so on.
     */
    private static final AtomicLong sequenceIds = new AtomicLong(System.currentTimeMillis());

    /**
     * Type hint string; null or "laf.System" marks the system look and feel, which makes several
     * color getters ignore stored values.
     */
    private String lookAndFeelType = null;
    private String key = null;
    private String displayName = null;
    private boolean isExample = false;
    /**
     * Zero means unset; getTimestamp replaces it with the current time on first read.
     */
    private long timestamp = 0L;

    private boolean alwaysUseThemeColors = DEFAULT_ALWAYS_USE_THEME_SETTINGS;
    private boolean alwaysUseThemeFont = DEFAULT_ALWAYS_USE_THEME_FONT;

    private boolean enablePanelTexturesAndGradients = DEFAULT_ENABLE_PANEL_TEXTURES_GRADIENT;
    private boolean enableToolbarTexturesAndGradients = DEFAULT_ENABLE_TOOLBAR_TEXTURES_GRADIENT;

    /**
     * Theme font selection<BR>
     * <P>
     * Use $getThemeFont() to retrieve it<BR>
     */
    private LAFFont themeFont = null;

    /**
     * Unicode compatible font, used as the base for the dialog Unicode font and
     * as the menu font fallback<BR>
     */
    private Font unicodeFont = null;
    /**
     * Cached platform default font, enlarged to at least the scaled size 11; built once and never
     * cleared.
     */
    private Font defaultFont = null;
    /**
     * Cached derivation of the theme font; setThemeFont and the lazy path in getThemeFont clear
     * it.
     */
    private Font confirmFont = null;

    /**
     * Dialog fonts; use these in place of "Dialog" when a specific font size is
     * needed<BR>
     * <P>
     * 1) dialogFont - font to be used within Dialogs (the theme font if
     * dialogUseThemeFont is set, otherwise the default font)<BR>
     * 2) dialogUnicodeFont - this is the Unicode compatible font, will ALWAYS
     * be available if needed<BR>
     */
    private Font dialogFont = null;
    /**
     * Chooses between dialogThemeFont and the platform default inside checkInitDialogFonts;
     * changing it clears only dialogFont.
     */
    private boolean dialogUseThemeFont = DEFAULT_OTHERS_USE_THEME_FONT;
    private Font dialogUnicodeFont = null;
    /**
     * Theme font re-derived at the plain dialog size and cached on its own, so toggling
     * dialogUseThemeFont needs no rebuild of it.
     */
    private Font dialogThemeFont = null;

    /**
     * Read by getMenuFont to choose between the theme font and the UIManager menu font.
     */
    private boolean menuUseThemeFont = DEFAULT_OTHERS_USE_THEME_FONT;
    private Font menuFont = null;

    /**
     * Font for toolbar buttons<BR>
     * <P>
     * Use $getToolBarIconHeight() to size the icons on the buttons<BR>
     */
    private Font toolbarFont = null;
    /**
     * Computed from toolbarFont by getToolbarFontLineMetrics and feeds getToolBarIconHeight.
     */
    private LineMetrics toolbarFontLineMetrics = null;

    /**
     * Raw stored colors; getters apply fallbacks, while validateColorContrast reads and rewrites
     * these fields directly.
     */
    private Color labelFgColor = null;
    private Color panelBgColor = null;
    private Color textFgColor = null;
    private Color textBgColor = null;
    private Color selectedTextFgColor = null;
    private Color selectedTextBgColor = null;
    private Color baseAccentColor = null;
    private Color focusColor = null;
    private Color buttonBgColor = null;
    private Color bigButtonSpinnerColor = null;
    /**
     * Cache for getExpiredLineColorQW; reset to null by initDefaultsPrivate and loadFrom so it is
     * recomputed from the current color scheme.
     */
    private Color expiredLineColor = null;

    /**
     * Lazily filled by initTableHeaderColors from the color scheme; null means not yet computed or
     * not available.
     */
    private Color tableHeaderBgColor = null;
    private Color tableHeaderFgColor = null;

    // launch bar settings may be null, use getters to pull defaults
    private Font launcherFont = null;
    /**
     * Launcher colors are stored without colorResource and ignore the system type; the getters
     * substitute defaults for null.
     */
    private Color launcherFgColor = null;
    private Color launcherBgColor = null;
    private String launcherTextureKey = null;
    private String launcherGradientKey = null;
    /**
     * Boxed so null can mean unset; the getters replace null with the default and store it.
     */
    private Integer launcherToolSize = null;
    private Integer launcherToolStyle = null;
    private Boolean launcherShowGroupTitles = null;
    private Boolean launcherIconsColored = null;

    private Color toolBarFgColor = null;
    private Color toolBarBgColor = null;
    /**
     * Null toolbar keys are answered by the toolbar defaults; the boolean passed to the getters
     * decides whether keys apply at all.
     */
    private String toolBarTextureKey = null;
    private String toolBarGradientKey = null;

    /**
     * Panel texture key<BR>
     *
     * @see getPanelTextureKey()
     */
    private String panelTextureKey = null;

    /**
     * Starts unprefixed; the first getColorSchemeName call stores the prefixed form.
     */
    private String colorSchemeName = DEFAULT_COLOR_SCHEME;
    /**
     * Null is allowed; getMMThemeColors then hands out a fresh instance.
     */
    private MMThemeColor mmThemeColors = null;
    /**
     * Null is allowed; getOrderColors then returns a fresh instance without storing it.
     */
    private LAFOrderColors orderColors = null;
    /**
     * Created from the panel background and stored by getOptionTypeColors when null.
     */
    private LAFOptionTypeColors optionTypeColors = null;

    /**
     * Kept within 0..20 by setDockingTileExtraSpacing.
     */
    private int dockingTileExtraSpacing = 0;
    private boolean dockingTileRounded = true;
    private boolean componentStylingRounded = false;

    /**
     * Extra string settings for JavaFX styling; being a Hashtable, it rejects null keys and
     * values.
     */
    private Hashtable<String, String> fxSettings = new Hashtable<String, String>();

    private static final javafx.scene.paint.Color FX_DARK_TEXT_COLOR = javafx.scene.paint.Color.BLACK;
    private static final javafx.scene.paint.Color FX_MID_TEXT_COLOR = javafx.scene.paint.Color.valueOf("#333");
    private static final javafx.scene.paint.Color FX_LIGHT_TEXT_COLOR = javafx.scene.paint.Color.WHITE;

    /**
     * WCAG minimum contrast ratio for normal-sized text (AA compliance)
     */
    private static final double MIN_CONTRAST_RATIO = 4.5;

    /**
     * Instantiates and initializes theme<BR>
     */
    public LAFTheme() {
        // Sets the type hint first, then the defaults; both are overridable hooks invoked from
        // this constructor, so subclass overrides run before the subclass's own field
        // initializers.
        initLookAndFeelType();
        resetDefaults();
    }

    /**
     * Resets all settings to defaults
     */
    public final void resetDefaults() {
        // Private defaults are applied first so a subclass's setDefaults overwrites them rather
        // than the reverse.
        initDefaultsPrivate();
        setDefaults();
    }

    /**
     * Hook that sub-classes should over-ride if/when needed to "set"
     * settings
     */
    protected void setDefaults() {
    }

    /**
     * Sets an FX theme setting<BR>
     */
    protected void setFXSetting(String key, String value) {
        // Null or empty keys are ignored; a null value would make Hashtable.put throw
        // NullPointerException.
        if (key == null || key.isEmpty())
            return;
        fxSettings.put(key, value);
    }

    /**
     * Returns an FX theme setting, empty if not found<BR>
     */
    public String getFXSetting(String key) {
        String setting = null;
        // Never returns null: a null or empty key, or a missing entry, yields an empty string.
        if (key == null || key.isEmpty())
            return "";
        setting = fxSettings.get(key);
        if (setting == null)
            return "";
        return setting;
    }

    /**
     * Hook for sub-classes to call $setLookAndFeelType() to set a UI hint type;
     * called before the defaults are initialized<BR>
     *
     * @see getLookAndFeelType()
     */
    protected void initLookAndFeelType() {
    }

    /**
     * Restores flags, fonts, colors, launcher, toolbar and texture settings and the color scheme;
     * the key, display name, type, timestamp, docking and rounding options and FX settings are
     * left as they are.
     */
    private void initDefaultsPrivate() {
        setAlwaysUseThemeFont(DEFAULT_ALWAYS_USE_THEME_FONT);
        setAlwaysUseThemeColors(DEFAULT_ALWAYS_USE_THEME_SETTINGS);
        setEnablePanelTexturesGradients(DEFAULT_ENABLE_PANEL_TEXTURES_GRADIENT);
        setEnableToolbarTexturesGradients(DEFAULT_ENABLE_TOOLBAR_TEXTURES_GRADIENT);

        // setThemeFont also clears the cached confirm, dialog, menu and toolbar fonts.
        setThemeFont(getDefaultFont());
        setDialogUseThemeFont(DEFAULT_OTHERS_USE_THEME_FONT);

        setLabelFgColor(DEFAULT_LABEL_FG_COLOR);
        setPanelBgColor(DEFAULT_MAIN_PANEL_COLOR);
        setTextFgColor(DEFAULT_TEXT_FG_COLOR);
        setTextBgColor(DEFAULT_TEXT_BG_COLOR);

        setSelectedTextFgColor(DEFAULT_SELECTED_FG_COLOR);
        setSelectedTextBgColor(DEFAULT_SELECTED_BG_COLOR);
        setButtonBgColor(DEFAULT_BUTTON_COLOR);
        setBigButtonSpinnerColor(DEFAULT_BIG_BUTTON_COLOR);
        setBaseAccentColor(DEFAULT_BASE_ACCENT_COLOR);
        setFocusColor(DEFAULT_FOCUS_COLOR);
        // These derived caches are nulled rather than set, so they are rebuilt from the current
        // color scheme on the next read.
        expiredLineColor = null;
        tableHeaderFgColor = null;
        tableHeaderBgColor = null;

        setLauncherFont(getDefaultFont());
        setLauncherFgColor(DEFAULT_LAUNCHER_FG_COLOR);
        setLauncherBgColor(DEFAULT_LAUNCHER_BG_COLOR);
        setLauncherTextureKey(DEFAULT_LAUNCHER_TEXTURE);
        setLauncherGradientKey(DEFAULT_LAUNCHER_GRADIENT);
        setLauncherToolSize(DEFAULT_LAUNCHER_ICON_SIZE);
        setLauncherToolStyle(DEFAULT_LAUNCHER_ICON_STYLE);
        setLauncherShowGroupTitles(DEFAULT_LAUNCHER_SHOW_GROUP_TITLES);
        setLauncherIconsColored(DEFAULT_LAUNCHER_ICONS_COLORED);

        setToolBarFgColor(DEFAULT_TOOLBAR_FG_COLOR);
        setToolBarBgColor(DEFAULT_TOOLBAR_BG_COLOR);
        setToolBarTextureKey(DEFAULT_TOOLBAR_TEXTURE);
        setToolBarGradientKey(DEFAULT_TOOLBAR_GRADIENT);

        setPanelTextureKey(DEFAULT_PANEL_TEXTURE);

        setColorSchemeName(DEFAULT_COLOR_SCHEME);
        setMMThemeColors(null);
        // Order colors get a fresh instance while MM and option-type colors are nulled; their
        // getters supply instances on demand.
        setOrderColors(new LAFOrderColors());
        setOptionTypeColors(null);
    }

    /**
     * Subclasses should over-ride this if/when needed to clean up resources
     */
    public void dispose() {
    }

    /**
     * Remove any overrides set by developer defaults
     */
    public void clearDeveloperUIDefaults() {
        // Undoes the Windows tooltip UI override that setLookAndFeelPreInit installs.
        if (LookAndFeelUtil.isWindows())
            UIManager.put("ToolTipUI", null);
    }

    /**
     * Set O/S specific and LAF specific arguments just before /that/ LAF is
     * instantiated<BR>
     * <P>
     * These values should be override'd in sub-classes as needed The following
     * values are generic over-rides that can be used if/when needed
     */
    public void setLookAndFeelPreInit() {
        FontList.setDefaultSize();

        if (LookAndFeelUtil.isWindows()) {
            // use the multi-line tooltip UI on windows
            UIManager.put("ToolTipUI", "com.rentazo.fa.view.MultiLineToolTipUI");
        }
        // These tooltip colors, border and margins are put on every platform, unlike the
        // Windows-only UI class above.
        UIManager.put("ToolTip.background", new Color(255, 240, 180));
        UIManager.put("ToolTip.foreground", Color.BLACK);
        UIManager.put("ToolTip.textForeground", Color.BLACK);
        UIManager.put("ToolTip.border", BorderFactory.createLineBorder(Color.BLACK));
        UIManager.put("ToolTip.contentMargins", new Insets(4, 3, 2, 3));
    }

    /**
     * Set any LAF specific arguments immediately after that LAF it has been
     * instantiated<BR>
     * <P>
     * This may be used to over-ride or set uiDefault values after they are
     * initialized<BR>
     * <P>
     * These values should be over-ride'd in sub-classes as needed
     */
    public void setLookAndFeelPostInit() {
    }

    /**
     * Loads settings from the specified {@link SettingsData}<BR>
     * <P>
     * <B>NOTE:</B> to assure all setting exist, each set call is individually
     * checked instead of checking just one setting & call this.set() when that
     * setting is missing<BR>
     * <P>
     * <B>CAUTION:</B>
     * All properties sets <B>MUST</B> have an associated <B>saveTo()</B> setting
     * entry<BR>
     * <P>
     *
     * @param prefix
     *            Prefix for each settings key in the passed settings
     * @param settings
     *            SettingsData to load variables from
     * @return true if settings were loaded successfully
     * @see #saveTo(...)
     */
    public boolean loadFrom(String prefix, SettingsData settings) {
        // A null source or a missing general key leaves the theme unchanged and returns false.
        if (settings == null)
            return false;

        // The key doubles as the presence marker: without it nothing else is read.
        String key = settings.get(prefix + "theme.general.key", null);
        if (key == null)
            return false;

        // The type is set first so later getter fallbacks, which check isSystemLookAndFeel, see
        // the loaded type.
        setLookAndFeelType(settings.get(prefix + "theme.general.lookAndFeelType", null));
        setKey(settings.get(prefix + "theme.general.key", null));

        setDisplayName(settings.get(prefix + "theme.general.displayName", null));
        // setExampleTheme(true) forces four flags to their defaults, but the next four lines then
        // overwrite them with stored values.
        setExampleTheme(settings.getBoolean(prefix + "theme.general.isExample", false));
        setTimestamp(settings.getLong(prefix + "theme.general.timestamp", 0L));
        setAlwaysUseThemeColors(settings.getBoolean(prefix + "theme.general.isAlwaysUseThemeSettings",
                DEFAULT_ALWAYS_USE_THEME_SETTINGS.booleanValue()));
        setAlwaysUseThemeFont(settings.getBoolean(prefix + "theme.general.isAlwaysUseThemeFont",
                DEFAULT_ALWAYS_USE_THEME_FONT.booleanValue()));
        setEnablePanelTexturesGradients(settings.getBoolean(prefix + "theme.general.enablePanelTexturesGradients",
                DEFAULT_ENABLE_PANEL_TEXTURES_GRADIENT.booleanValue()));
        setEnableToolbarTexturesGradients(
                settings.getBoolean(prefix + "theme.general.enableToolbarTexturesGradients",
                        DEFAULT_ENABLE_TOOLBAR_TEXTURES_GRADIENT.booleanValue()));
        // Each fallback is the value currently held, so a missing key keeps what the constructor,
        // setDefaults or an earlier load put there.
        setDockingTileExtraSpacing(
                settings.getInt(prefix + "theme.general.dockingTileExtraSpacing", getDockingTileExtraSpacing()));
        setDockingTileRounded(settings.getBoolean(prefix + "theme.general.dockingTileRounded", isDockingTileRounded()));
        setComponentStylingRounded(
                settings.getBoolean(prefix + "theme.general.componentStylingRounded", isComponentStylingRounded()));

        // setThemeFont clears the derived font caches, so the dialog, menu, confirm and toolbar
        // fonts follow the loaded font.
        setThemeFont(
                settings.getFont(prefix + "theme.laf.font.default", getThemeFont(), false));
        // Stored as an int: 1 means use the theme font, any other value means the platform
        // default.
        setDialogUseThemeFont(settings.getInt(prefix + "theme.laf.font.dialog.useType", 0));

        setLabelFgColor(
                settings.getColor(prefix + "theme.laf.color.label.foreground", getLabelFgColor()));
        setPanelBgColor(settings.getColor(prefix + "theme.laf.color.main.background", getPanelBgColor()));
        setTextFgColor(settings.getColor(prefix + "theme.laf.color.text.foreground", getTextFgColor()));
        setTextBgColor(settings.getColor(prefix + "theme.laf.color.text.background", getTextBgColor()));

        setSelectedTextFgColor(settings.getColor(prefix + "theme.laf.color.text.selectedForeground",
                getSelectedTextFgColor()));
        setSelectedTextBgColor(settings.getColor(prefix + "theme.laf.color.text.selectedBackground",
                getSelectedTextBgColor()));

        setBigButtonSpinnerColor(settings.getColor(prefix + "theme.laf.color.bigButtonSpinner.background",
                getBigButtonSpinnerColor()));

        setBaseAccentColor(settings.getColor(prefix + "theme.laf.color.baseAccent", getBaseAccentColor()));
        setFocusColor(settings.getColor(prefix + "theme.laf.color.focus", getFocusColor()));
        // Cleared so the table header and expired-line colors are recomputed against the loaded
        // color scheme.
        expiredLineColor = null;
        tableHeaderFgColor = null;
        tableHeaderBgColor = null;

        setLauncherFont(settings.getFont(prefix + "theme.laf.launchbar.tool.font", getLauncherFont(), false));
        setLauncherFgColor(settings.getColor(prefix + "theme.laf.launchbar.color.foreground", getLauncherFgColor()));
        setLauncherBgColor(settings.getColor(prefix + "theme.laf.launchbar.color.background", getLauncherBgColor()));
        // Passing true makes the getter return the stored key or the default, regardless of the
        // enable flags.
        setLauncherTextureKey(settings.get(prefix + "theme.laf.launchbar.texture", getLauncherTextureKey(true)));
        setLauncherGradientKey(settings.get(prefix + "theme.laf.launchbar.gradient", getLauncherGradientKey(true)));
        setLauncherToolSize(settings.getInt(prefix + "theme.laf.launchbar.tool.size", getLauncherToolSize()));
        setLauncherToolStyle(settings.getInt(prefix + "theme.laf.launchbar.tool.style", getLauncherToolStyle()));
        setLauncherShowGroupTitles(
                settings.getBoolean(prefix + "theme.laf.launchbar.showGroupTitle", isLauncherShowGroupTitles()));
        setLauncherIconsColored(
                settings.getBoolean(prefix + "theme.laf.launchbar.coloredIcons", isLauncherIconsColored()));

        // a missing toolbar foreground falls back to the label foreground
        setToolBarFgColor(
                settings.getColor(prefix + "theme.laf.color.toolbar.foreground", getLabelFgColor()));
        setToolBarBgColor(settings.getColor(prefix + "theme.laf.color.toolbar.background", getToolBarBgColor()));
        setToolBarTextureKey(settings.get(prefix + "theme.laf.toolbar.texture", getToolBarTextureKey(true)));
        setToolBarGradientKey(settings.get(prefix + "theme.laf.toolbar.gradient", getToolBarGradientKey(true)));

        setPanelTextureKey(settings.get(prefix + "theme.laf.panel.texture", getPanelTextureKey(true)));

        setColorSchemeName(settings.get(prefix + "theme.laf.colorScheme", getColorSchemeName()));

        // Fresh helper objects are created each time, loaded from their own prefixed sub-keys, and
        // installed, replacing any previous ones.
        MMThemeColor mmTheme = new MMThemeColor();
        mmTheme.loadLayout(prefix + "theme.laf.montageThemeColors", settings);
        setMMThemeColors(mmTheme);

        LAFOrderColors orderColors = new LAFOrderColors();
        orderColors.loadFrom(prefix + "theme.laf.orderColors", settings);
        setOrderColors(orderColors);

        // Option-type colors are seeded from the already loaded panel background before their own
        // keys are read.
        LAFOptionTypeColors optionColors = LAFOptionTypeColors.createThemeInstance(getPanelBgColor());
        optionColors.loadFrom(prefix + "theme.laf.optionTypeColors", settings);
        setOptionTypeColors(optionColors);

        // Stores the focus color at opacity 0.22 as a web string for JavaFX styling; with the
        // system type the focus color may come from UIManager.
        if (getFocusColor() != null) {
            javafx.scene.paint.Color fxC = JavaFXUtil.awtColorToFXColor(getFocusColor());
            javafx.scene.paint.Color fxFaintC = javafx.scene.paint.Color.web(fxC.toString(), 0.22);
            setFXSetting("theme.laf.fx.faint.focus.color", JavaFXUtil.colorToWeb(fxFaintC));
        }

        // Runs last so contrast is checked against the fully loaded pairs; it may replace
        // foreground fields and prints each change.
        validateColorContrast();

        return true;
    }

    /**
     * Validates that key foreground/background color pairs meet WCAG minimum
     * contrast ratio. When a pair fails, the foreground is overridden with
     * whichever of white or black has higher contrast against the background.<BR>
     */
    private void validateColorContrast() {
        // Checks five foreground/background pairs on the raw fields, skipping any pair with a null
        // side; each failing foreground is replaced and the change is printed to standard output.
        String themeName = getDisplayName();

        if (launcherFgColor != null && launcherBgColor != null) {
            Color c = ensureContrast(launcherFgColor, launcherBgColor, true);
            // ensureContrast returns the same reference when contrast is enough, so an identity
            // check detects a replacement.
            if (c != launcherFgColor) {
                System.out.println("Theme [" + themeName + "] color contrast correction: " +
                        "launcherFgColor " + colorToString(launcherFgColor) + " -> " + colorToString(c) +
                        " (against launcherBgColor " + colorToString(launcherBgColor) + ")");
                launcherFgColor = c;
            }
        }
        if (selectedTextFgColor != null && selectedTextBgColor != null) {
            Color c = ensureContrast(selectedTextFgColor, selectedTextBgColor, true);
            if (c != selectedTextFgColor) {
                System.out.println("Theme [" + themeName + "] color contrast correction: " +
                        "selectedTextFgColor " + colorToString(selectedTextFgColor) + " -> " + colorToString(c) +
                        " (against selectedTextBgColor " + colorToString(selectedTextBgColor) + ")");
                selectedTextFgColor = c;
            }
        }
        if (labelFgColor != null && panelBgColor != null) {
            Color c = ensureContrast(labelFgColor, panelBgColor, true);
            if (c != labelFgColor) {
                System.out.println("Theme [" + themeName + "] color contrast correction: " +
                        "labelFgColor " + colorToString(labelFgColor) + " -> " + colorToString(c) +
                        " (against panelBgColor " + colorToString(panelBgColor) + ")");
                labelFgColor = c;
            }
        }
        if (textFgColor != null && textBgColor != null) {
            Color c = ensureContrast(textFgColor, textBgColor, true);
            if (c != textFgColor) {
                System.out.println("Theme [" + themeName + "] color contrast correction: " +
                        "textFgColor " + colorToString(textFgColor) + " -> " + colorToString(c) +
                        " (against textBgColor " + colorToString(textBgColor) + ")");
                textFgColor = c;
            }
        }
        if (toolBarFgColor != null && toolBarBgColor != null) {
            Color c = ensureContrast(toolBarFgColor, toolBarBgColor, true);
            if (c != toolBarFgColor) {
                System.out.println("Theme [" + themeName + "] color contrast correction: " +
                        "toolBarFgColor " + colorToString(toolBarFgColor) + " -> " + colorToString(c) +
                        " (against toolBarBgColor " + colorToString(toolBarBgColor) + ")");
                toolBarFgColor = c;
            }
        }
    }

    /**
     * Formats red, green and blue only, e.g. white becomes "RGB(255,255,255)"; alpha is dropped.
     */
    private static String colorToString(Color c) {
        return "RGB(" + c.getRed() + "," + c.getGreen() + "," + c.getBlue() + ")";
    }

    /**
     * If the contrast ratio between fg and bg is below threshold, returns
     * white or black (whichever has better contrast against bg).
     */
    private static Color ensureContrast(Color fg, Color bg, boolean isForeground) {
        // Example: gray (128,128,128) on white scores about 3.95, below 4.5, so a replacement is
        // chosen; white scores 1 and black 21 against white, so black wins.
        double ratio = contrastRatio(fg, bg);
        if (ratio >= MIN_CONTRAST_RATIO) {
            return fg;
        }
        // pick whichever of white/black contrasts better against bg
        double whiteRatio = contrastRatio(Color.WHITE, bg);
        double blackRatio = contrastRatio(Color.BLACK, bg);
        // A tie goes to white.
        return whiteRatio >= blackRatio ? Color.WHITE : Color.BLACK;
    }

    /**
     * WCAG 2.0 contrast ratio between two colors.
     * Returns a value from 1:1 (identical) to 21:1 (black vs white).
     */
    private static double contrastRatio(Color c1, Color c2) {
        // Argument order does not matter; the 0.05 offset keeps the ratio finite for black, so
        // black on white is (1 + 0.05) / (0 + 0.05) = 21.
        double l1 = relativeLuminance(c1);
        double l2 = relativeLuminance(c2);
        double lighter = Math.max(l1, l2);
        double darker = Math.min(l1, l2);
        return (lighter + 0.05) / (darker + 0.05);
    }

    /**
     * WCAG 2.0 relative luminance of a color (0 = darkest, 1 = lightest).
     */
    private static double relativeLuminance(Color c) {
        // Channels are scaled to 0..1, linearized, then weighted; the weights sum to 1, so a
        // gray's luminance equals its linearized channel.
        double r = linearize(c.getRed() / 255.0);
        double g = linearize(c.getGreen() / 255.0);
        double b = linearize(c.getBlue() / 255.0);
        return 0.2126 * r + 0.7152 * g + 0.0722 * b;
    }

    private static double linearize(double component) {
        // Small values use the linear segment; above 0.03928 a power curve applies, e.g. 0.5 maps
        // to about 0.214.
        return component <= 0.03928
                ? component / 12.92
                : Math.pow((component + 0.055) / 1.055, 2.4);
    }

    /**
     * Saves all settings to the specified
     * {@link SettingsData}
     * <P>
     * <B>NOTE:</B>
     * All keys are prefixed with parameter prefix, with no leading dot<BR>
     * <P>
     * <B>CAUTION:</B>
     * All properties used/fetched <B>MUST</B> have an associated <B>loadFrom()</B>
     * settings entry
     * <P>
     *
     * @param prefix
     *            Prefix for each settings key in the passed settings
     * @param settings
     *            SettingsData to save to
     * @see #loadFrom(...)
     */
    public void saveTo(String prefix, SettingsData settings) {
        // A null target saves nothing; otherwise each save ensures a key exists and stamps the
        // current time.
        if (settings == null)
            return;

        // A key is generated if none is set, because loadFrom refuses data that has no key.
        initKey(false);
        // The timestamp is replaced on every save, not only when unset.
        initTimestamp();

        // Contrast is corrected before writing, so the stored foregrounds are the corrected ones;
        // the live theme changes too.
        validateColorContrast();

        settings.put(prefix + "theme.general.lookAndFeelType", getLookAndFeelType());
        settings.put(prefix + "theme.general.key", getKey());
        // A null or empty name is not written at all.
        String name = getDisplayName();
        if (name != null && name.length() > 0)
            settings.put(prefix + "theme.general.displayName", name);

        settings.putBoolean(prefix + "theme.general.isExample", isExampleTheme());
        settings.putLong(prefix + "theme.general.timestamp", getTimestamp());

        settings.putBoolean(prefix + "theme.general.isAlwaysUseThemeSettings", isAlwaysUseThemeColors());
        settings.putBoolean(prefix + "theme.general.isAlwaysUseThemeFont", isAlwaysUseThemeFont());
        settings.putBoolean(prefix + "theme.general.enablePanelTexturesGradients",
                isEnablePanelTexturesGradients());
        settings.putBoolean(prefix + "theme.general.enableToolbarTexturesGradients",
                isEnableToolbarTexturesGradients());
        settings.putInt(prefix + "theme.general.dockingTileExtraSpacing", getDockingTileExtraSpacing());
        settings.putBoolean(prefix + "theme.general.dockingTileRounded", isDockingTileRounded());
        settings.putBoolean(prefix + "theme.general.componentStylingRounded", isComponentStylingRounded());

        Font font = getThemeFont();
        // deriveFont yields a plain java.awt.Font with the same style and size in place of the
        // LAFFont subclass.
        font = font.deriveFont(font.getStyle());
        settings.putFont(prefix + "theme.laf.font.default", font);
        // Written as 1 or 0 to match the int form that loadFrom reads back.
        int dlgType = isDialogUseThemeFont() ? 1 : 0;
        settings.putInt(prefix + "theme.laf.font.dialog.useType", dlgType);

        saveColor(settings, prefix + "theme.laf.color.label.foreground", getLabelFgColor());
        saveColor(settings, prefix + "theme.laf.color.main.background", getPanelBgColor());
        saveColor(settings, prefix + "theme.laf.color.text.foreground", getTextFgColor());
        saveColor(settings, prefix + "theme.laf.color.text.background", getTextBgColor());

        saveColor(settings, prefix + "theme.laf.color.text.selectedForeground", getSelectedTextFgColor());
        saveColor(settings, prefix + "theme.laf.color.text.selectedBackground", getSelectedTextBgColor());

        saveColor(settings, prefix + "theme.laf.color.bigButtonSpinner.background", getBigButtonSpinnerColor());

        saveColor(settings, prefix + "theme.laf.color.baseAccent", getBaseAccentColor());
        saveColor(settings, prefix + "theme.laf.color.focus", getFocusColor());

        Font lFont = getLauncherFont();
        if (lFont != null)
            settings.putFont(prefix + "theme.laf.launchbar.tool.font", lFont);
        saveColor(settings, prefix + "theme.laf.launchbar.color.foreground", getLauncherFgColor());
        saveColor(settings, prefix + "theme.laf.launchbar.color.background", getLauncherBgColor());
        // true is passed so the stored key, not the disabled None value, is persisted.
        settings.put(prefix + "theme.laf.launchbar.texture", getLauncherTextureKey(true));
        settings.put(prefix + "theme.laf.launchbar.gradient", getLauncherGradientKey(true));
        settings.putInt(prefix + "theme.laf.launchbar.tool.size", getLauncherToolSize());
        settings.putInt(prefix + "theme.laf.launchbar.tool.style", getLauncherToolStyle());
        settings.putBoolean(prefix + "theme.laf.launchbar.showGroupTitle", isLauncherShowGroupTitles());
        settings.putBoolean(prefix + "theme.laf.launchbar.coloredIcons", isLauncherIconsColored());

        saveColor(settings, prefix + "theme.laf.color.toolbar.foreground", getToolBarFgColor());
        saveColor(settings, prefix + "theme.laf.color.toolbar.background", getToolBarBgColor());
        settings.put(prefix + "theme.laf.toolbar.texture", getToolBarTextureKey(true));
        settings.put(prefix + "theme.laf.toolbar.gradient", getToolBarGradientKey(true));

        settings.put(prefix + "theme.laf.panel.texture", getPanelTextureKey(true));

        settings.put(prefix + "theme.laf.colorScheme", getColorSchemeName());

        // These getters never return null: missing MM and order colors yield fresh instances and
        // option-type colors are created on demand, so the calls below need no guard.
        MMThemeColor mmTheme = getMMThemeColors();
        mmTheme.saveLayout(prefix + "theme.laf.montageThemeColors", settings);

        LAFOrderColors orderColors = getOrderColors();
        orderColors.saveTo(prefix + "theme.laf.orderColors", settings);

        LAFOptionTypeColors optionTypeColors = getOptionTypeColors();
        optionTypeColors.saveTo(prefix + "theme.laf.optionTypeColors", settings);
    }

    /**
     * @return the LAF type hint value
     * @see #setLookAndFeelType(...)
     */
    public String getLookAndFeelType() {
        return lookAndFeelType;
    }

    /**
     * @param lookAndFeelType
     *            the lookAndFeelType to set
     * @see #getLookAndFeelType()
     */
    public void setLookAndFeelType(String lookAndFeelType) {
        this.lookAndFeelType = lookAndFeelType;
    }

    /**
     * A null type counts as the system look and feel; the comparison ignores case.
     */
    public boolean isSystemLookAndFeel() {
        String laf = getLookAndFeelType();
        return (laf == null || "laf.System".equalsIgnoreCase(laf));
    }

    public boolean isNimbusLookAndFeel() {
        String laf = getLookAndFeelType();
        return (laf != null && "laf.Nimbus".equalsIgnoreCase(laf));
    }

    /**
     * @return the displayName
     */
    public String getDisplayName() {
        return displayName;
    }

    /**
     * @param name
     *            the displayName to set
     */
    public void setDisplayName(String name) {
        displayName = name;
    }

    /**
     * Assigns a unique key
     * <P>
     * Generated keys will be unique across multiple sessions<BR>
     * This is called by $getKey() if the key is null<BR>
     *
     * @param forceNewKey
     */
    public void initKey(boolean forceNewKey) {
        // Keeps an existing key unless forced; forcing gives a theme a new identity, since equals
        // and hashCode depend only on the key.
        if (key == null || forceNewKey) {
            long keyNum = sequenceIds.incrementAndGet();
            key = Long.toString(keyNum);
        }
    }

    /**
     * @return the key
     */
    public String getKey() {
        // Never returns null: a key is created on first read.
        initKey(false);
        return key;
    }

    /**
     * @param key
     *            the key to set
     */
    public void setKey(String key) {
        this.key = key;
    }

    /**
     * @return true if this is an example theme
     */
    public boolean isExampleTheme() {
        return isExample;
    }

    /**
     * If isExample is true, this marks theme as example by forcing properties to
     * set approved defaults
     */
    public void setExampleTheme(boolean isExample) {
        // Only true forces defaults; setting false keeps the current flag values.
        this.isExample = isExample;
        if (isExample) {
            setAlwaysUseThemeColors(DEFAULT_ALWAYS_USE_THEME_SETTINGS);
            setAlwaysUseThemeFont(DEFAULT_ALWAYS_USE_THEME_FONT);
            setEnablePanelTexturesGradients(DEFAULT_ENABLE_PANEL_TEXTURES_GRADIENT);
            setEnableToolbarTexturesGradients(DEFAULT_ENABLE_TOOLBAR_TEXTURES_GRADIENT);
        }
    }

    /**
     * Sets current time as theme timestamp<BR>
     */
    public void initTimestamp() {
        timestamp = System.currentTimeMillis();
    }

    /**
     * @return system time in milliseconds when the theme was last modified
     */
    public long getTimestamp() {
        // Zero is treated as unset, so the first read stamps the current time and later reads
        // return it unchanged.
        if (timestamp == 0L)
            initTimestamp();
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * @return true if theme always uses theme colors
     */
    public boolean isAlwaysUseThemeColors() {
        return alwaysUseThemeColors;
    }

    /**
     * @param alwaysUseThemeSettings
     *            the theme uses theme colors flag to set
     */
    public void setAlwaysUseThemeColors(boolean alwaysUseThemeSettings) {
        this.alwaysUseThemeColors = alwaysUseThemeSettings;
    }

    /**
     * @return true if theme always uses theme font
     */
    public boolean isAlwaysUseThemeFont() {
        return alwaysUseThemeFont;
    }

    /**
     * @param alwaysUseThemeFont
     *            the theme uses theme font flag to set
     */
    public void setAlwaysUseThemeFont(boolean alwaysUseThemeFont) {
        this.alwaysUseThemeFont = alwaysUseThemeFont;
    }

    /**
     * Sets enable panel texture's and gradients
     *
     * @param enable
     *            enables panel texture's and gradients if true
     */
    public void setEnablePanelTexturesGradients(boolean enable) {
        enablePanelTexturesAndGradients = enable;
    }

    /**
     * @return true if panel texture's and gradients should be applied
     */
    public boolean isEnablePanelTexturesGradients() {
        return enablePanelTexturesAndGradients;
    }

    /**
     * Sets enable toolbar texture's and gradients
     *
     * @param enable
     *            enables toolbar texture's and gradients if true
     */
    public void setEnableToolbarTexturesGradients(boolean enable) {
        enableToolbarTexturesAndGradients = enable;
    }

    /**
     * @return true if toolbar texture's and gradients should be applied
     */
    public boolean isEnableToolbarTexturesGradients() {
        return enableToolbarTexturesAndGradients;
    }

    /**
     * Theme color usage methods
     */

    public Color getBaseColor() {
        // Alias for the panel background, with the same system-type fallback.
        return getPanelBgColor();
    }

    /**
     * Returns a javafx.scene.paint.Color based on the Panel background
     * color.<BR>
     *
     * @return the FX base color
     */
    public javafx.scene.paint.Color getBaseFXColor() {
        // Converts the panel background, so the system type yields the converted platform control
        // color.
        Color bgColor = getPanelBgColor();
        return JavaFXUtil.awtColorToFXColor(bgColor);
    }

    /**
     * @return the panelBgColor
     */
    public Color getPanelBgColor() {
        // The system type ignores the stored color and returns the platform control color even
        // when one is set.
        if (panelBgColor == null || isSystemLookAndFeel())
            return DEFAULT_MAIN_PANEL_COLOR;
        return this.panelBgColor;
    }

    /**
     * @param panelBgColor
     *            the panelBgColor to set
     */
    public void setPanelBgColor(Color panelBgColor) {
        this.panelBgColor = colorResource(panelBgColor);
    }

    /**
     * @return the labelFgColor
     */
    public Color getLabelFgColor() {
        if (labelFgColor == null || isSystemLookAndFeel())
            return DEFAULT_LABEL_FG_COLOR;
        return this.labelFgColor;
    }

    /**
     * @param labelFgColor
     *            the labelFgColor to set
     */
    public void setLabelFgColor(Color labelFgColor) {
        this.labelFgColor = colorResource(labelFgColor);
    }

    public Color getLabelFgColorDisabled() {
        // Mixes the label color with gray at weights .25 and .75 for disabled labels.
        return blendColor(getLabelFgColor(), Color.GRAY, .25, .75);
    }

    /**
     * @return the textFgColor
     */
    public Color getTextFgColor() {
        if (textFgColor == null || isSystemLookAndFeel())
            return DEFAULT_TEXT_FG_COLOR;
        return this.textFgColor;
    }

    /**
     * @param textFgColor
     *            the textFgColor to set
     */
    public void setTextFgColor(Color textFgColor) {
        this.textFgColor = colorResource(textFgColor);
    }

    /**
     * @return the textBgColor
     */
    public Color getTextBgColor() {
        if (textBgColor == null || isSystemLookAndFeel())
            return DEFAULT_TEXT_BG_COLOR;
        return this.textBgColor;
    }

    /**
     * @param textBgColor
     *            the textBgColor to set
     */
    public void setTextBgColor(Color textBgColor) {
        this.textBgColor = colorResource(textBgColor);
    }

    /**
     * @return the selectedTextFgColor
     */
    public Color getSelectedTextFgColor() {
        if (selectedTextFgColor == null || isSystemLookAndFeel())
            return DEFAULT_SELECTED_FG_COLOR;
        return this.selectedTextFgColor;
    }

    /**
     * @param selectedTextFgColor
     *            the selected textFgColor to set
     */
    public void setSelectedTextFgColor(Color selectedTextFgColor) {
        this.selectedTextFgColor = colorResource(selectedTextFgColor);
    }

    /**
     * @return the selectedTextBgColor
     */
    public Color getSelectedTextBgColor() {
        if (selectedTextBgColor == null || isSystemLookAndFeel())
            return DEFAULT_SELECTED_BG_COLOR;
        return this.selectedTextBgColor;
    }

    /**
     * @param selectedTextBgColor
     *            the selected textBgColor to set
     */
    public void setSelectedTextBgColor(Color selectedTextBgColor) {
        this.selectedTextBgColor = colorResource(selectedTextBgColor);
    }

    public Color getDisabledTextFgColor() {
        // Steps the blend percentage by 0.1 until the disabled foreground differs from the
        // disabled background by more than 64 luminosity units, or the percentage passes 0.9.
        Color fgColor = getTextFgColor();
        int lumFg = ImageUtil.getLuminosity(fgColor);
        int lumBg = ImageUtil.getLuminosity(getDisabledTextBgColor());
        Color disableFg = fgColor;
        double startPercent = 0.3;
        // Dark text (luminosity up to 128) is blended with white starting at 0.3; light text with
        // black starting at 0.2, giving at most 7 or 8 steps.
        if (lumFg > 128)
            startPercent = 0.2;

        for (double percent = startPercent; (percent < 0.99); percent += 0.1) {
            if (lumFg <= 128)
                disableFg = ColorUtil.blend(fgColor, Color.white, percent);
            else
                disableFg = ColorUtil.blend(fgColor, Color.black, percent);
            int lumInactiveFg = ImageUtil.getLuminosity(disableFg);
            int diff = Math.abs(lumInactiveFg - lumBg);
            if (diff > 64)
                break;
        }
        // If no step reaches the 64-unit gap, the last blend is returned.
        return disableFg;
    }

    public Color getDisabledTextBgColor() {
        // Very light backgrounds (above 220) take .9/.1 with black, very dark ones (below 40)
        // .9/.1 with white, and the rest .8/.2 with black.
        Color bg = getTextBgColor();
        int lumBg = ImageUtil.getLuminosity(bg);
        if (lumBg > 220)
            return blendColor(getTextBgColor(), Color.BLACK, .9, .1);
        if (lumBg < 40)
            return blendColor(getTextBgColor(), Color.WHITE, .9, .1);
        return blendColor(getTextBgColor(), Color.BLACK, .8, .2);
    }

    public Color getTextWatermarkFgColor() {
        Color fgColor = getTextFgColor();
        Color bgColor = getTextBgColor();
        // Weights .35 text color and .65 background color.
        return blendColor(fgColor, bgColor, .35, .65);
    }

    /**
     * @return the buttonBgColor
     */
    public Color getButtonBgColor() {
        // Unlike the text colors, this ignores the system type and falls back only when unset.
        if (buttonBgColor == null)
            return DEFAULT_BUTTON_COLOR;
        return buttonBgColor;
    }

    /**
     * @param buttonBgColor
     *            the buttonBgColor to set
     */
    public void setButtonBgColor(Color buttonBgColor) {
        this.buttonBgColor = buttonBgColor;
    }

    /**
     * @return the buttonFgColor
     */
    public Color getButtonFgColor() {
        // Buttons reuse the text foreground, so they follow its system fallback.
        return getTextFgColor();
    }

    public Color getLinkedPropertyButtonBgColor() {
        // Lightens the toolbar background with white, at weight .15 when its luminosity is below
        // 127 and .2 otherwise.
        Color buttonBg = getToolBarBgColor();
        if (buttonBg != null) {
            // E.g. a background of (40,40,40) gives (120 + 160 + 40) >> 3 = 40, taking the .85/.15
            // branch.
            int luminence = getLuminosity(buttonBg);
            if (luminence < 127) {
                buttonBg = blendColor(buttonBg, Color.WHITE, .85, .15);
            }
            else {
                buttonBg = blendColor(buttonBg, Color.WHITE, .8, .2);
            }
        }
        return buttonBg;
    }

    public Color getLinkedPropertyButtonFgColor() {
        // Follows the toolbar foreground, which itself falls back to the label color.
        return getToolBarFgColor();
    }

    public Color getTableHeaderFgColor() {
        // Tries the color scheme first; when it yields nothing the toolbar colors stand in, and
        // the scheme lookup is retried on every later call.
        if (tableHeaderFgColor == null) {
            initTableHeaderColors();
        }
        if (tableHeaderFgColor != null)
            return tableHeaderFgColor;
        return getToolBarFgColor();
    }

    public Color getTableHeaderBgColor() {
        if (tableHeaderBgColor == null) {
            initTableHeaderColors();
        }
        if (tableHeaderBgColor != null)
            return tableHeaderBgColor;
        return getToolBarBgColor();
    }

    private void initTableHeaderColors() {
        // Fills both header fields only when the scheme has a foreground and both row backgrounds;
        // otherwise leaves them null.
        ColorScheme colorScheme = getColorScheme();
        if (colorScheme == null)
            return;
        Color fg = colorScheme.getForegroundColor();
        Color bg1 = colorScheme.getBackgroundColorOdd();
        Color bg2 = colorScheme.getBackgroundColorEven();
        if (fg == null || bg1 == null || bg2 == null)
            return;
        tableHeaderFgColor = fg;
        // With alternating row colors the even row color is used as is; a single row color is
        // adjusted so the header differs from the rows.
        boolean hasAltColor = (!bg1.equals(bg2));
        Color bg = bg2;
        if (!hasAltColor) {
            // Luminosity is taken once before adjusting: below 120 saturation rises by 0.2, 120 to
            // 199 by 0.1, otherwise not at all; then white is mixed in at .15 when the original
            // exceeds 220, else at .1.
            int lumBg = ImageUtil.getLuminosity(bg);
            if (lumBg < 120)
                bg = LookAndFeelUtil.increaseSaturation(bg, 0.2);
            else if (lumBg < 200)
                bg = LookAndFeelUtil.increaseSaturation(bg, 0.1);
            if (lumBg > 220)
                bg = LookAndFeelUtil.blendColor(bg, Color.WHITE, 0.85, 0.15);
            else
                bg = LookAndFeelUtil.blendColor(bg, Color.WHITE, 0.9, 0.1);
        }
        tableHeaderBgColor = bg;
    }

    /**
     * @return the toolBarBgColor
     */
    public Color getToolBarBgColor() {
        // Unlike the panel colors, toolbar colors ignore the system type.
        if (toolBarBgColor == null)
            return DEFAULT_TOOLBAR_BG_COLOR;
        return toolBarBgColor;
    }

    /**
     * @param toolBarBgColor
     *            the toolBarBgColor to set
     */
    public void setToolBarBgColor(Color toolBarBgColor) {
        this.toolBarBgColor = colorResource(toolBarBgColor);
    }

    /**
     * @return the toolBarFgColor
     */
    public Color getToolBarFgColor() {
        // An unset toolbar foreground follows the label foreground, including its system fallback.
        if (toolBarFgColor == null)
            return getLabelFgColor();
        return toolBarFgColor;
    }

    /**
     * @param toolBarFgColor
     *            the toolBarFgColor to set
     */
    public void setToolBarFgColor(Color toolBarFgColor) {
        this.toolBarFgColor = colorResource(toolBarFgColor);
    }

    /**
     * @return the bigButtonSpinnerColor
     */
    public Color getBigButtonSpinnerColor() {
        if (bigButtonSpinnerColor == null)
            return DEFAULT_BIG_BUTTON_COLOR;
        return bigButtonSpinnerColor;
    }

    /**
     * @param bigButtonSpinnerColor
     *            the bigButtonSpinnerColor to set
     */
    public void setBigButtonSpinnerColor(Color bigButtonSpinnerColor) {
        this.bigButtonSpinnerColor = colorResource(bigButtonSpinnerColor);
    }

    public Color getDividerTitleLineColor() {
        // Mixes the text color and spinner color at weights .4 and .6.
        return blendColor(getTextFgColor(), getBigButtonSpinnerColor(), .4, .6);
    }

    /**
     * @return the baseAccentColor
     */
    public Color getBaseAccentColor() {
        // The accent ignores the system type; only null brings in the default.
        if (baseAccentColor == null) {
            return DEFAULT_BASE_ACCENT_COLOR;
        }
        return this.baseAccentColor;
    }

    /**
     * @param baseAccentColor
     *            the baseAccentColor to set
     */
    public void setBaseAccentColor(Color baseAccentColor) {
        this.baseAccentColor = colorResource(baseAccentColor);
    }

    /**
     * @return the focusColor
     */
    public Color getFocusColor() {
        // With the system type, UIManager's Focus.color and then Button.focus take precedence.
        if (isSystemLookAndFeel()) {
            Color sColor = UIManager.getColor("Focus.color");
            if (sColor != null)
                return sColor;
            sColor = UIManager.getColor("Button.focus");
            if (sColor != null)
                return sColor;
        }
        // The system test repeats so that, when neither UIManager key is set, the system type
        // still gets the default rather than the stored color.
        if (focusColor == null || isSystemLookAndFeel())
            return DEFAULT_FOCUS_COLOR;
        return this.focusColor;
    }

    /**
     * @param focusColor
     *            the focusColor to set
     */
    public void setFocusColor(Color focusColor) {
        this.focusColor = colorResource(focusColor);
    }

    public Color getReadOnlyLabelColor() {
        // Blends a fixed base color (0,128,255) with the label color: labels darker than
        // luminosity 60 get weights .6/.4, others .4/.6.
        Color fg = new Color(0, 128, 255);
        Color labelFg = getLabelFgColor();
        int labelLum = ImageUtil.getLuminosity(labelFg);
        if (labelLum < 60) {
            return blendColor(fg, labelFg, .6, .4);
        }
        return blendColor(fg, labelFg, .4, .6);
    }

    public Color getWindowBorderColor() {
        // The system type uses the platform window border; otherwise the panel color takes .2
        // white when its luminosity is below 60, or .2 black.
        if (isSystemLookAndFeel())
            return SystemColor.windowBorder;
        Color c = getPanelBgColor();
        int currentLum = ImageUtil.getLuminosity(c);
        if (currentLum < 60) {
            return blendColor(c, Color.WHITE, .8, .2);
        }
        return blendColor(c, Color.BLACK, .8, .2);
    }

    public Color getExpiredLineColorQW() {
        // Computed once per reset or load from the color scheme's foreground and background and
        // cached; if either is missing the text foreground is returned and the next call tries
        // again.
        if (expiredLineColor == null) {
            ColorScheme colorScheme = getColorScheme();
            if (colorScheme != null) {
                Color fg = colorScheme.getForegroundColor();
                Color bg = colorScheme.getBackgroundColor();
                if (fg != null && bg != null) {
                    Color color = fg;
                    int lumFg = ImageUtil.getLuminosity(fg);
                    // Dark foregrounds take weight .2 against .8 background, light ones .3 against
                    // .7.
                    if (lumFg <= 128)
                        color = LookAndFeelUtil.blendColor(fg, bg, .2, .8);
                    else
                        color = LookAndFeelUtil.blendColor(fg, bg, .3, .7);
                    expiredLineColor = color;
                }
            }
        }
        Color retColor = expiredLineColor;
        if (retColor == null)
            retColor = getTextFgColor();
        return retColor;
    }

    /**
     * LAF settings methods
     */

    /**
     * @return the theme font
     */
    public Font getThemeFont() {
        // Built lazily from the default font; creating it also clears the fonts derived from the
        // old one.
        if (themeFont == null) {
            themeFont = new LAFFont(getDefaultFont());
            themeFont.setLocalFontScaled(getDefaultFont());
            themeFont.setUseThemeFont(true);

            confirmFont = null;

            dialogFont = null;
            dialogUnicodeFont = null;
            dialogThemeFont = null;

            menuFont = null;

            toolbarFont = null;
        }
        return themeFont;
    }

    /**
     * @param font
     *            the theme font to be set
     */
    public void setThemeFont(Font font) {
        // Null falls back to the default font, so themeFont is never null after this call.
        if (font == null)
            font = getDefaultFont();
        themeFont = new LAFFont(font);
        // Each new theme font is given the scaled default font as its local font, whatever font
        // was passed in.
        themeFont.setLocalFontScaled(getDefaultFont());
        themeFont.setUseThemeFont(true);

        // Clearing these caches makes the next getters rebuild them from the new theme font.
        confirmFont = null;

        dialogFont = null;
        dialogUnicodeFont = null;
        dialogThemeFont = null;

        menuFont = null;

        toolbarFont = null;
    }

    public Font getDefaultFont() {
        // The platform default is raised to at least the scaled size 11 and cached for the life of
        // the theme, e.g. a size-10 default becomes 11 when scaling is 1:1.
        if (defaultFont == null) {
            Font font = FontList.getDefaultFont();
            int fontSize = font.getSize();
            if (fontSize < ScaleUtil.deriveSize(11))
                fontSize = ScaleUtil.deriveSize(11);
            defaultFont = font.deriveFont((float) fontSize);
        }
        return defaultFont;
    }

    /**
     * @return the confirm font
     */
    public Font getConfirmFont() {
        // Built from the theme font at a minimum scaled size of 14; only italic is kept, so a bold
        // theme font gives a plain confirm font.
        if (confirmFont == null) {
            Font font = getThemeFont();
            int confirmSize = font.getSize();
            if (confirmSize < ScaleUtil.deriveSize(14))
                confirmSize = ScaleUtil.deriveSize(14);
            int style = (font.isItalic() ? Font.ITALIC : Font.PLAIN);
            confirmFont = font.deriveFont(style, confirmSize);
        }
        return confirmFont;
    }

    public boolean isDialogUseThemeFont() {
        return dialogUseThemeFont;
    }

    public void setDialogUseThemeFont(boolean dialogUseThemeFont) {
        this.dialogUseThemeFont = dialogUseThemeFont;
        // Only dialogFont is cleared; the cached theme and Unicode dialog fonts stay valid.
        this.dialogFont = null;
    }

    public void setDialogUseThemeFont(int dialogUseFont) {
        // Exactly 1 selects the theme font; 0, 2 or negative values select the platform default.
        this.dialogUseThemeFont = (dialogUseFont == 1 ? true : false);
        this.dialogFont = null;
    }

    public Font getDialogFont() {
        checkInitDialogFonts();
        return dialogFont;
    }

    public Font getDialog_UniCode_Font() {
        checkInitDialogFonts();
        return dialogUnicodeFont;
    }

    private void checkInitDialogFonts() {
        // Builds each missing dialog font on its own; style 0 is plain and each uses the scaled
        // size 12.
        if (dialogThemeFont == null) {
            Font font = getThemeFont();
            dialogThemeFont = font.deriveFont(0, ScaleUtil.deriveSizeFloat(DEFAULT_DIALOG_FONT_SIZE));
        }
        if (dialogUnicodeFont == null) {
            Font font = getUnicodeFont();
            dialogUnicodeFont = font.deriveFont(0, ScaleUtil.deriveSizeFloat(DEFAULT_DIALOG_FONT_SIZE));
        }
        if (dialogFont == null) {
            if (this.dialogUseThemeFont) {
                dialogFont = dialogThemeFont;
            }
            else {
                // Without the theme font the platform default is resized to the dialog size; if it
                // is null the Unicode dialog font is used, so dialogFont is never left null.
                Font defaultFont = FontList.getDefaultFont();
                if (defaultFont != null) {
                    dialogFont = defaultFont.deriveFont(0, ScaleUtil.deriveSizeFloat(DEFAULT_DIALOG_FONT_SIZE));
                }
                else {
                    dialogFont = dialogUnicodeFont;
                }
            }
        }
    }

    private Font getUnicodeFont() {
        if (unicodeFont == null) {
            // Uses the logical "Dialog" family as the Unicode-capable base, built once.
            unicodeFont = new Font("Dialog", 0, ScaleUtil.deriveSize(DEFAULT_DIALOG_FONT_SIZE));
        }
        return unicodeFont;
    }

    /**
     * @return the menu font
     */
    public Font getMenuFont() {
        // Built once and kept until setThemeFont clears it; the non-theme path takes UIManager's
        // Menu.font, falling back to the Unicode base, and either way resizes to the scaled dialog
        // size.
        if (menuFont == null) {
            if (menuUseThemeFont) {
                Font font = getThemeFont();
                menuFont = font.deriveFont(0, ScaleUtil.deriveSizeFloat(DEFAULT_DIALOG_FONT_SIZE));
            }
            else {
                UIDefaults uiDefaults = UIManager.getDefaults();
                Font font = uiDefaults.getFont("Menu.font");
                if (font == null)
                    font = getUnicodeFont();
                menuFont = font.deriveFont(0, ScaleUtil.deriveSizeFloat(DEFAULT_DIALOG_FONT_SIZE));
            }
        }
        return menuFont;
    }

    public Font getToolbarFont() {
        if (toolbarFont == null) {
            // Clamps the default font size into the scaled 11..12 range, e.g. 14 becomes 12 and 10
            // becomes 11 when scaling is 1:1.
            Font font = getDefaultFont();
            int fontSize = font.getSize();
            int eleven = ScaleUtil.deriveSize(11);
            int twelve = ScaleUtil.deriveSize(12);
            if (fontSize > twelve)
                fontSize = twelve;
            if (fontSize < eleven)
                fontSize = eleven;
            toolbarFont = font.deriveFont((float) fontSize);
        }
        return toolbarFont;
    }

    public int getToolBarIconHeight() {
        // Takes the toolbar font's line height, converts it back through ScaleUtil.revertSize and
        // multiplies by 1.17, truncating; e.g. 14 gives 16.
        int size = (int) getToolbarFontLineMetrics().getHeight();
        return (int) (ScaleUtil.revertSize(size) * 1.17);
    }

    private LineMetrics getToolbarFontLineMetrics() {
        if (toolbarFontLineMetrics == null) {
            Font font = getToolbarFont();
            FontRenderContext frc = new FontRenderContext(AffineTransform.getScaleInstance(0, 0), true, true);
            toolbarFontLineMetrics = font.getLineMetrics(
                    "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ", frc);
        }
        return toolbarFontLineMetrics;
    }

    /**
     * @see #getColorScheme()
     */
    public String getColorSchemeName() {
        // Normalizes on read: a missing prefix is added to the field, e.g. "Black" becomes
        // "{Theme}Black"; a null field yields the default name without storing it.
        if (colorSchemeName == null)
            return ("{Theme}" + DEFAULT_COLOR_SCHEME);
        if (!colorSchemeName.startsWith("{Theme}"))
            colorSchemeName = ("{Theme}" + colorSchemeName);
        return colorSchemeName;
    }

    public void setColorSchemeName(String colorSchemeName) {
        this.colorSchemeName = colorSchemeName;
        // Called only for its side effect of storing the prefixed form right away.
        getColorSchemeName();
    }

    /**
     * @return the colorScheme
     */
    public ColorScheme getColorScheme() {
        String name = getColorSchemeName();
        // Looks up the prefixed name in the master list; an unknown name falls back to the list's
        // default scheme.
        ColorScheme colorScheme = ColorSchemeCollection.getMasterList().getColorScheme(name, false);
        if (colorScheme == null)
            colorScheme = ColorSchemeCollection.getMasterList().getDefaultColorScheme();
        return colorScheme;
    }

    public MMThemeColor getMMThemeColors() {
        // Returns the stored instance, or a new unstored one if none is set, and marks whichever
        // it returns to use theme colors.
        MMThemeColor mmTheme = mmThemeColors;
        if (mmTheme == null)
            mmTheme = new MMThemeColor();
        mmTheme.setUseThemeColors(true);
        return mmTheme;
    }

    public void setMMThemeColors(MMThemeColor mmThemeColors) {
        this.mmThemeColors = mmThemeColors;
    }

    public LAFOrderColors getOrderColors() {
        // A new instance returned here is not stored, so changes to it are lost unless passed to
        // setOrderColors.
        LAFOrderColors colors = orderColors;
        if (colors == null)
            colors = new LAFOrderColors();
        return colors;
    }

    public void setOrderColors(LAFOrderColors colors) {
        this.orderColors = colors;
    }

    public LAFOptionTypeColors getOptionTypeColors() {
        // Unlike the order colors, a missing instance is created from the current panel background
        // and stored.
        if (optionTypeColors == null) {
            optionTypeColors = LAFOptionTypeColors.createThemeInstance(getPanelBgColor());
        }
        return optionTypeColors;
    }

    public void setOptionTypeColors(LAFOptionTypeColors optionTypeColors) {
        this.optionTypeColors = optionTypeColors;
    }

    public Font getLauncherFont() {
        if (launcherFont == null)
            return getDefaultFont();
        return launcherFont;
    }

    public void setLauncherFont(Font launcherFont) {
        // Raises sizes below the scaled 11 to that minimum; a null argument throws
        // NullPointerException.
        int fontSize = launcherFont.getSize();
        if (fontSize < ScaleUtil.deriveSize(11))
            fontSize = ScaleUtil.deriveSize(11);
        launcherFont = launcherFont.deriveFont((float) fontSize);
        this.launcherFont = launcherFont;
    }

    public Color getLauncherFgColor() {
        if (launcherFgColor == null)
            return DEFAULT_LAUNCHER_FG_COLOR;
        return launcherFgColor;
    }

    /**
     * Stored as given; validateColorContrast may later replace it with white or black.
     */
    public void setLauncherFgColor(Color launcherFgColor) {
        this.launcherFgColor = launcherFgColor;
    }

    public Color getLauncherBgColor() {
        if (launcherBgColor == null)
            return DEFAULT_LAUNCHER_BG_COLOR;
        return launcherBgColor;
    }

    public void setLauncherBgColor(Color launcherBgColor) {
        this.launcherBgColor = launcherBgColor;
    }

    public int getLauncherToolSize() {
        // The default is stored on first read, so later reads return the same value.
        if (launcherToolSize == null)
            launcherToolSize = DEFAULT_LAUNCHER_ICON_SIZE;
        return launcherToolSize;
    }

    /**
     * @param launcherToolSize
     *            the launcher tool size to set
     */
    public void setLauncherToolSize(int launcherToolSize) {
        this.launcherToolSize = launcherToolSize;
    }

    public int getLauncherToolStyle() {
        if (launcherToolStyle == null)
            launcherToolStyle = DEFAULT_LAUNCHER_ICON_STYLE;
        return launcherToolStyle;
    }

    /**
     * @param launcherToolStyle
     *            the launcher tool style to set
     */
    public void setLauncherToolStyle(int launcherToolStyle) {
        this.launcherToolStyle = launcherToolStyle;
    }

    public boolean isLauncherShowGroupTitles() {
        // Unset means titles are shown, matching DEFAULT_LAUNCHER_SHOW_GROUP_TITLES.
        if (launcherShowGroupTitles == null)
            launcherShowGroupTitles = Boolean.TRUE;
        return launcherShowGroupTitles.booleanValue();
    }

    public void setLauncherShowGroupTitles(boolean launcherShowGroupTitle) {
        this.launcherShowGroupTitles = Boolean.valueOf(launcherShowGroupTitle);
    }

    public boolean isLauncherIconsColored() {
        if (launcherIconsColored == null)
            launcherIconsColored = Boolean.FALSE;
        return launcherIconsColored.booleanValue();
    }

    public void setLauncherIconsColored(boolean launcherIconsColored) {
        this.launcherIconsColored = Boolean.valueOf(launcherIconsColored);
    }

    /**
     * @return the docking tile extra spacing
     */
    public int getDockingTileExtraSpacing() {
        return dockingTileExtraSpacing;
    }

    /**
     * @param extra
     *            - value of 0 = no extra spacing<br>
     *            value > 0 = extra spacing is added to top and bottom of each
     *            tab on dock. The resulting tab will be taller so the text is
     *            more visible on the dock tabs. The value is limited to 0..20.
     */
    public void setDockingTileExtraSpacing(int extra) {
        // Clamps to 0..20, e.g. -3 becomes 0 and 25 becomes 20.
        if (extra < 0)
            extra = 0;
        else if (extra > 20)
            extra = 20;
        this.dockingTileExtraSpacing = extra;
    }

    /**
     * @return the docking tile rounded setting
     */
    public boolean isDockingTileRounded() {
        return dockingTileRounded;
    }

    /**
     * @param rounded
     *            - if true, this indicates that new dockable tabs should be
     *            created with properties to draw the tabs as rounded instead of
     *            squared.
     */
    public void setDockingTileRounded(boolean rounded) {
        this.dockingTileRounded = rounded;
    }

    /**
     * @return the component styling rounded setting
     */
    public boolean isComponentStylingRounded() {
        return componentStylingRounded;
    }

    /**
     * @param rounded
     *            - if true, this indicates that components should be styled
     *            rounded
     */
    public void setComponentStylingRounded(boolean rounded) {
        this.componentStylingRounded = rounded;
    }

    /**
     * @return the toolbar texture key
     */
    public String getToolBarTextureKey(boolean enableTexturesAndGradients) {
        // Disabled textures return the no-texture panel key; an unset key returns the toolbar
        // default.
        if (!enableTexturesAndGradients)
            return DEFAULT_PANEL_TEXTURE;
        if (toolBarTextureKey == null)
            return DEFAULT_TOOLBAR_TEXTURE;
        return toolBarTextureKey;
    }

    /**
     * @param textureKey
     *            the texture key to set
     */
    public void setToolBarTextureKey(String textureKey) {
        toolBarTextureKey = textureKey;
    }

    /**
     * @return the launcher texture key
     */
    public String getLauncherTextureKey(boolean enableTexturesAndGradients) {
        if (!enableTexturesAndGradients)
            return DEFAULT_PANEL_TEXTURE;
        if (launcherTextureKey == null)
            return DEFAULT_LAUNCHER_TEXTURE;
        return launcherTextureKey;
    }

    /**
     * @param textureKey
     *            the texture key to set
     * @see #getLauncherTextureKey(boolean)
     */
    public void setLauncherTextureKey(String textureKey) {
        launcherTextureKey = textureKey;
    }

    /**
     * @return the toolbar gradient key
     */
    public String getToolBarGradientKey(boolean enableTexturesAndGradients) {
        // Disabled gradients return the None gradient key, which has no constant of its own.
        if (!enableTexturesAndGradients)
            return "theme.panel.gradient.None";
        if (toolBarGradientKey == null)
            return DEFAULT_TOOLBAR_GRADIENT;
        return toolBarGradientKey;
    }

    /**
     * @param GradientKey
     *            the gradient key to set
     */
    public void setToolBarGradientKey(String GradientKey) {
        toolBarGradientKey = GradientKey;
    }

    /**
     * @return the Launcher gradient key
     */
    public String getLauncherGradientKey(boolean enableTexturesAndGradients) {
        if (!enableTexturesAndGradients)
            return "theme.panel.gradient.None";
        if (launcherGradientKey == null)
            return DEFAULT_LAUNCHER_GRADIENT;
        return launcherGradientKey;
    }

    /**
     * @param gradientKey
     *            the Launcher gradient key to set
     */
    public void setLauncherGradientKey(String gradientKey) {
        launcherGradientKey = gradientKey;
    }

    /**
     * Returns the panel texture key
     * <P>
     *
     * @param enableTexturesAndGradients
     *            if true, texture's are enabled, else disabled (texture ?= NONE)
     */
    public String getPanelTextureKey(boolean enableTexturesAndGradients) {
        // Both the disabled case and an unset key give the no-texture default.
        if (!enableTexturesAndGradients)
            return DEFAULT_PANEL_TEXTURE;
        if (panelTextureKey == null)
            return DEFAULT_PANEL_TEXTURE;
        return panelTextureKey;
    }

    /**
     * Sets the panel texture key
     * <P>
     * Use $getPanelTextureKey(...) to return the active texture
     * <P>
     *
     * @see getPanelTextureKey(...)
     */
    public void setPanelTextureKey(String panelTextureKey) {
        this.panelTextureKey = panelTextureKey;
    }

    public static Color blendColor(int rgb1, int rgb2, double percentA, double percentB) {
        // Integer RGB overload; both blendColor forms delegate to LookAndFeelUtil.
        return LookAndFeelUtil.blendColor(rgb1, rgb2, percentA, percentB);
    }

    public static Color blendColor(Color a, Color b, double percentA, double percentB) {
        return LookAndFeelUtil.blendColor(a, b, percentA, percentB);
    }

    protected static void saveColor(SettingsData settings, String propertyKey, Color color) {
        // A null color is skipped, so no key is written and a later loadFrom keeps its current
        // value for it.
        if (settings == null || propertyKey == null || color == null)
            return;
        settings.putColor(propertyKey, color);
    }

    /**
     * Helpers for subclasses building UIDefaults; any null argument makes the put a no-op, so an
     * unset color never overwrites an existing default.
     */
    protected static void putColor(UIDefaults uiDefaults, String property, Color color) {
        if (uiDefaults == null || property == null || color == null)
            return;
        uiDefaults.put(property, color);
    }

    protected static void saveFont(SettingsData settings, String propertyKey, Font font) {
        // Null arguments skip the write, as in saveColor.
        if (settings == null || propertyKey == null || font == null)
            return;
        settings.putFont(propertyKey, font);
    }

    protected static void putFont(UIDefaults uiDefaults, String property, Font font) {
        if (uiDefaults == null || property == null || font == null)
            return;
        uiDefaults.put(property, font);
    }

    protected static void putInsets(UIDefaults uiDefaults, String property, Insets insets) {
        if (uiDefaults == null || property == null || insets == null)
            return;
        uiDefaults.put(property, insets);
    }

    /**
     * Returns the passed color as is, or null if it is null
     * <BR>
     */
    protected static Color colorResource(Color color) {
        // Returns the same reference, or null for null; no copy is made.
        Color colorResource = null;
        if (color != null) {
            colorResource = color;
        }
        return colorResource;
    }

    /**
     * Return a value between 0 and 255 where 0 is pure black and 255 is pure white
     */
    public static int getLuminosity(Color color) {
        // Integer approximation (3r + 4g + b) / 8, e.g. white gives 2040 >> 3 = 255 and pure red
        // (255,0,0) gives 95.
        return getLuminosity(color.getRed(), color.getGreen(), color.getBlue());
    }

    public static int getLuminosity(int r, int g, int b) {
        return ((r + r + r) + (g << 2) + b) >> 3;
    }

    @Override
    public String toString() {
        // Example themes show as "[ name (example) ]" and system themes get a leading "#"; in
        // these two forms a null name appears as "null".
        if (isExampleTheme())
            return "[ " + getDisplayName() + " (example) ]";
        else if (isSystemLookAndFeel())
            return "#" + getDisplayName();
        return getDisplayName();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Uses the raw key field, not getKey, so hashing never generates a key; it agrees with
        // equals, which also compares only keys.
        result = prime * result + ((key == null) ? 0 : key.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // instanceof lets a subclass theme equal a base theme with the same key; two keyless
        // themes are equal.
        if (!(obj instanceof LAFTheme))
            return false;
        LAFTheme other = (LAFTheme) obj;
        if (this.key == null) {
            if (other.key != null)
                return false;
        }
        else if (!this.key.equals(other.key))
            return false;
        return true;
    }

    @Override
    public Object clone() {
        LAFTheme copy = null;
        try {
            // super.clone copies fields by reference, including fonts, colors and the fxSettings
            // table; the three color holders below get their own clones so editing them on the
            // copy leaves the original alone. The copy keeps the same key and so equals the
            // original.
            copy = (LAFTheme) super.clone();
            if (mmThemeColors != null) {
                copy.setMMThemeColors((MMThemeColor) mmThemeColors.clone());
            }
            if (orderColors != null) {
                copy.setOrderColors((LAFOrderColors) orderColors.clone());
            }
            if (optionTypeColors != null) {
                copy.setOptionTypeColors((LAFOptionTypeColors) optionTypeColors.clone());
            }
        }
        catch (CloneNotSupportedException e) {
            // On failure the stack trace is printed and null is returned.
            e.printStackTrace();
        }
        return copy;
    }

}
