/*
 * Builds look-and-feel theme objects in two ways: loadTheme restores a saved theme from settings
 * under a layout prefix, and getPredefinedTheme maps a theme key, ignoring case, to one of
 * eighteen built-in private theme classes. Each built-in class sets only its key, display name and
 * example flag in its constructor, and fills everything else in setDefaults: panel, text, toolbar
 * and launcher colors, texture and gradient keys, montage colors, order row colors, option-type
 * colors and JavaFX settings. Inside setDefaults, later values often read earlier ones back
 * through getters, so the order of the setter calls matters. Every setDefaults ends with the same
 * scrollbar and checkbox shape settings and a faint focus color derived from the focus color.
 */
package com.rentazo.fa.view.laf;

import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.view.ColorScheme;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.laf.editor.LAFOptionTypeColors;
import com.rentazo.fa.view.laf.editor.LAFOrderColors;
import com.rentazo.fa.view.mm.MMThemeColor;
import com.rentazo.javafx.JavaFXUtil;

import java.awt.Color;

/**
 * Static-only factory whose private constructor blocks instantiation. Implementing LAFConstants
 * puts that interface's constants in scope for the nested theme classes, so they can use
 * unqualified names such as TRADE_ROW_BUY_COLOR or L1_GREEN_COLOR alongside anything their
 * superclasses supply.
 */
public class LAFThemeFactory implements LAFConstants {

    private LAFThemeFactory() {
    }

    /**
     * Rebuilds a theme stored under layoutPrefix. It returns null when no theme key is saved or
     * when loadFrom reports failure. The look-and-feel type only picks the starting class, and
     * loadFrom then reads the stored values into it. For example, with prefix "w1." and
     * "w1.theme.general.lookAndFeelType" set to "LAF.NIMBUS", the result is a loaded
     * LAFNimbusTheme, because the comparison ignores case.
     */
    public static LAFTheme loadTheme(String layoutPrefix, SettingsData settings) {

        LAFTheme theme = null;

        // The saved key is only tested for presence and its value is not used here. A layout that
        // never saved a theme yields null instead of a default theme, so callers must handle null.
        if (settings.get(layoutPrefix + "theme.general.key", null) == null)
            return null;

        // A missing type yields null, and "laf.Nimbus".equalsIgnoreCase(null) is false. So a
        // stored key with no stored type falls through to the system theme. Any type string other
        // than the Nimbus one does the same.
        String lafType = settings.get(layoutPrefix + "theme.general.lookAndFeelType", null);

        if ("laf.Nimbus".equalsIgnoreCase(lafType)) {
            theme = new LAFNimbusTheme();
        } else {
            theme = new SystemLookAndFeelTheme();
        }

        if (theme != null) {
            // On a false result the partly filled object is dropped, and callers see null, the
            // same as when nothing was saved. A caller therefore cannot tell a missing theme from
            // one that failed to load.
            boolean loaded = theme.loadFrom(layoutPrefix, settings);
            if (!loaded) {
                theme = null;
            }

        }
        return theme;

    }

    /**
     * Returns a new theme instance on every call and never returns null. A null name becomes the
     * Nimbus default key, names are matched ignoring case, and an unmatched name also falls back
     * to the Nimbus blue-gray theme. For example, "theme.default.bluedusk" matches the BlueDusk
     * branch, while "theme.default.Unknown" gets the default theme. Each class's constructor sets
     * the same key it is listed under here, so a returned theme reports the canonical spelling of
     * the key even when the request used different case.
     */
    public static LAFTheme getPredefinedTheme(String themeName) {

        // DPI initialisation runs on every call, for any name, before any theme object is built.
        // Theme construction therefore always follows it, whichever branch is taken below.
        ViewUtil.initSystemDPI();

        if (themeName == null)
            themeName = "theme.default.NimbusDefault";

        LAFTheme theme = null;
        // Keys are checked one after another with equalsIgnoreCase. No key appears twice, so the
        // first match is the only match, and the order of the branches does not change the result.
        if ("theme.system".equalsIgnoreCase(themeName)) {
            theme = new SystemLookAndFeelTheme();
        } else if ("theme.default.NimbusDefault".equalsIgnoreCase(themeName)) {
            theme = new NimbusGrayBlueTheme();
        } else if ("theme.default.Denim".equalsIgnoreCase(themeName)) {
            theme = new DenimTheme();
        } else if ("theme.default.Gray".equalsIgnoreCase(themeName)) {
            theme = new GrayTheme();
        } else if ("theme.default.Mocha".equalsIgnoreCase(themeName)) {
            theme = new MochaTheme();
        } else if ("theme.default.Khaki".equalsIgnoreCase(themeName)) {
            theme = new KhakiTheme();
        } else if ("theme.default.AquaMist".equalsIgnoreCase(themeName)) {
            theme = new AquaMistTheme();
        } else if ("theme.default.Seafoam".equalsIgnoreCase(themeName)) {
            theme = new SeafoamTheme();
        } else if ("theme.default.Sand".equalsIgnoreCase(themeName)) {
            theme = new SandTheme();
        } else if ("theme.default.SandAndSea".equalsIgnoreCase(themeName)) {
            theme = new SandAndSeaTheme();
        } else if ("theme.default.Black".equalsIgnoreCase(themeName)) {
            theme = new BlackTheme();
        } else if ("theme.default.rentazo".equalsIgnoreCase(themeName)) {
            theme = new RentazoTheme();
        } else if ("theme.default.JPMorganMarkets".equalsIgnoreCase(themeName)) {
            theme = new JPMorganMarketsTheme();
        } else if ("theme.default.Charcoal".equalsIgnoreCase(themeName)) {
            theme = new CharcoalTheme();
        } else if ("theme.default.TerraCotta".equalsIgnoreCase(themeName)) {
            theme = new TerraCottaTheme();
        } else if ("theme.default.Pesto".equalsIgnoreCase(themeName)) {
            theme = new PestoTheme();
        } else if ("theme.default.Glacier".equalsIgnoreCase(themeName)) {
            theme = new GlacierTheme();
        } else if ("theme.default.BlueDusk".equalsIgnoreCase(themeName)) {
            // This key maps to a class whose name does not follow the key. Its constructor sets
            // "theme.default.BlueDusk" itself, so the returned theme's key still matches the
            // requested one.
            theme = new RentazoBlueTheme();
        }
        // Only unknown names reach this point, since a null name was already turned into the
        // NimbusDefault key above. Both cases end up with the same Nimbus blue-gray theme.
        if (theme == null) {
            theme = new NimbusGrayBlueTheme();
        }

        return theme;
    }

    /**
     * Theme based on LAFSystemTheme rather than the Nimbus base. Its constructor also fixes the
     * look-and-feel type to "laf.System", which the Nimbus subclasses here do not set, and marks
     * it as not an example theme. Among the nested classes, it is the only one used by both
     * loadTheme (for any non-Nimbus type) and getPredefinedTheme (for "theme.system"). The serial
     * annotation, repeated on every nested theme, silences the missing serialVersionUID warning
     * for these serializable subclasses.
     */
    @SuppressWarnings("serial")
    private static class SystemLookAndFeelTheme extends LAFSystemTheme {

        public SystemLookAndFeelTheme() {

            super();
            setLookAndFeelType("laf.System");
            setKey("theme.system");
            setDisplayName("Classic Rentazo System Theme");
            setExampleTheme(false);
        }

        /**
         * Unlike the Nimbus themes, this override is public and delegates to the superclass. The
         * display name is set before super.setDefaults runs. The option-type colors and FX
         * settings are written after it, so they are the last writes to those values in this
         * method.
         */
        @Override
        public void setDefaults() {

            setDisplayName("Classic Rentazo System Theme");
            super.setDefaults();
            setOptionTypeColors(LAFOptionTypeColors.createDarkThemeInstance());
            // "BG" is a short key, unlike the dotted theme.laf.fx keys below, and its value is a
            // hex web color string. No Nimbus-based theme in this class sets it.
            setFXSetting("BG", "#EEEEEE");
            // Each shape value is stored with escaped double quotes around the path data, so the
            // stored string itself begins and ends with a quote character. The same four scrollbar
            // strings and the checkbox string are repeated in every theme.
            setFXSetting("theme.laf.fx.scrollbar.vertical.decrement.button", "\"M -8 0 L 0 -10 L 8 0 z\"");
            setFXSetting("theme.laf.fx.scrollbar.vertical.increment.button", "\"M -8 0 L 0 10 L 8 0 z\"");
            setFXSetting("theme.laf.fx.scrollbar.horizontal.decrement.button", "\"M 0 0 L 10 -8 L 10 8 z\"");
            setFXSetting("theme.laf.fx.scrollbar.horizontal.increment.button", "\"M 10 0 L 0 -8 L 0 8 z\"");
            setFXSetting(
                    "theme.laf.fx.checkbox.shape",
                    "\"M 28.28125 6.28125 L 11 23.5625 L 3.71875 16.28125 L 2.28125 17.71875 L 10.28125 25.71875 L 11 26.40625 L 11.71875 25.71875 L 29.71875 7.71875 L 28.28125 6.28125 z\"");

            // The guard skips the faint focus setting entirely when no focus color is set. That
            // matters here, because this method never calls setFocusColor and relies on whatever
            // the superclass left.
            if (getFocusColor() != null) {
                javafx.scene.paint.Color fxColor = JavaFXUtil.awtColorToFXColor(getFocusColor());
                // Color.web parses the JavaFX color's string form and applies opacity 0.22. For an
                // opaque focus color, the result keeps the same red, green and blue at 22 percent
                // opacity, and colorToWeb turns it back into a string for the FX setting.
                javafx.scene.paint.Color faintFocusColor = javafx.scene.paint.Color.web(fxColor.toString(), .22);
                setFXSetting("theme.laf.fx.faint.focus.color", JavaFXUtil.colorToWeb(faintFocusColor));
            }

        }

    }

    /**
     * Default Java theme with gray background and standard blue-gray accent
     * colors.
     */
    @SuppressWarnings("serial")
    private static class NimbusGrayBlueTheme extends LAFNimbusTheme {

        /**
         * The constructor only records identity: the key, the name shown to users, and the example
         * flag. All colors and keys come from setDefaults.
         */
        public NimbusGrayBlueTheme() {

            super();
            setKey("theme.default.NimbusDefault");
            setDisplayName("Nimbus Blue-Gray Theme");
            setExampleTheme(true);
        }

        /**
         * Builds the default palette. The launcher copies the toolbar colors and the spinner color
         * is derived from the accent, so those getters must run after their setters above them.
         * The montage tiers then blend from the toolbar background to the panel background.
         */
        @Override
        protected void setDefaults() {

            setPanelBgColor(new Color(203, 210, 216));

            setBaseAccentColor(new Color(0x33628c));
            setLabelFgColor(Color.BLACK);
            setTextFgColor(Color.BLACK);
            setTextBgColor(Color.WHITE);
            setSelectedTextFgColor(Color.BLACK);
            setSelectedTextBgColor(new Color(83, 162, 230));
            setFocusColor(new Color(25, 148, 255));

            setToolBarFgColor(Color.BLACK);
            setToolBarBgColor(new Color(107, 146, 180));
            setLauncherFgColor(this.getToolBarFgColor());
            setLauncherBgColor(this.getToolBarBgColor());
            // The accent is mixed with light gray (240, 240, 240) using the weights 0.4 and 0.6.
            // Every Nimbus-based theme here uses this same recipe except Khaki, so the spinner
            // follows each theme's own accent.
            setBigButtonSpinnerColor(blendColor(getBaseAccentColor(), new Color(240, 240, 240), 0.4, 0.6));

            setLauncherTextureKey("theme.panel.texture.Noise");
            setToolBarTextureKey("theme.panel.texture.Canvas1");
            setLauncherGradientKey("theme.panel.gradient.Rounded");
            setToolBarGradientKey("theme.panel.gradient.Rounded");
            setPanelTextureKey("theme.panel.texture.None");

            setColorSchemeName("Theme: Nimbus");

            // default montage colors
            MMThemeColor montageColors = new MMThemeColor();
            montageColors.setPriceToSizeGradient(0);
            montageColors.setPriceToSizeGradientEndsAt(10);
            // Both tier end colors are read back through getters, so this line must follow
            // setToolBarBgColor and setPanelBgColor. The count argument is 6 here, while other
            // themes pass 10 or 5.
            montageColors.setTierColorsBlended(this.getToolBarBgColor(), this.getPanelBgColor(), 6);
            montageColors.setTierForegroundColor(Color.BLACK);
            montageColors.setLastTierColorLinked(false);
            montageColors.setHighFieldColors(Color.BLACK, new Color(100, 130, 102));
            montageColors.setLowFieldColors(Color.BLACK, new Color(139, 107, 107));
            this.setMMThemeColors(montageColors);

            // default order colors
            LAFOrderColors tradeColors = new LAFOrderColors();
            // A fresh LAFOrderColors is installed with no initRowDefaultColors call, so order rows
            // keep whatever that class sets up when constructed. AquaMist does the same.
            this.setOrderColors(tradeColors);

            // These shape settings are copied in each theme rather than shared. Editing one copy
            // leaves the other seventeen unchanged.
            setFXSetting("theme.laf.fx.scrollbar.vertical.decrement.button", "\"M -8 0 L 0 -10 L 8 0 z\"");
            setFXSetting("theme.laf.fx.scrollbar.vertical.increment.button", "\"M -8 0 L 0 10 L 8 0 z\"");
            setFXSetting("theme.laf.fx.scrollbar.horizontal.decrement.button", "\"M 0 0 L 10 -8 L 10 8 z\"");
            setFXSetting("theme.laf.fx.scrollbar.horizontal.increment.button", "\"M 10 0 L 0 -8 L 0 8 z\"");
            setFXSetting(
                    "theme.laf.fx.checkbox.shape",
                    "\"M 28.28125 6.28125 L 11 23.5625 L 3.71875 16.28125 L 2.28125 17.71875 L 10.28125 25.71875 L 11 26.40625 L 11.71875 25.71875 L 29.71875 7.71875 L 28.28125 6.28125 z\"");
            if (getFocusColor() != null) {
                javafx.scene.paint.Color fxColor = JavaFXUtil.awtColorToFXColor(getFocusColor());
                javafx.scene.paint.Color faintFocusColor = javafx.scene.paint.Color.web(fxColor.toString(), .22);
                setFXSetting("theme.laf.fx.faint.focus.color", JavaFXUtil.colorToWeb(faintFocusColor));
            }
        }

    }

    /**
     * Beige theme with a Suede panel texture. It sets texture keys but no gradient keys, leaving
     * gradients to the Nimbus base class.
     */
    @SuppressWarnings("serial")
    private static class SandTheme extends LAFNimbusTheme {

        public SandTheme() {
            super();
            setKey("theme.default.Sand");
            setDisplayName("Beige Theme");
            setExampleTheme(true);

        }

        /**
         * Builds the Sand palette. As in the other themes, the launcher colors and the spinner
         * color are read back from values set earlier, and the order rows use the muted
         * initializer on a lightened panel color.
         */
        @Override
        protected void setDefaults() {

            setPanelBgColor(new Color(214, 203, 180));

            setBaseAccentColor(new Color(0x795327));
            setFocusColor(new Color(0x9a5708));

            setLabelFgColor(Color.BLACK);
            setTextFgColor(Color.BLACK);
            setTextBgColor(Color.WHITE);
            setSelectedTextFgColor(Color.BLACK);
            setSelectedTextBgColor(new Color(0x84a8e4));
            setToolBarFgColor(Color.BLACK);
            setToolBarBgColor(new Color(194, 180, 155));
            setLauncherFgColor(this.getToolBarFgColor());
            setLauncherBgColor(this.getToolBarBgColor());
            setBigButtonSpinnerColor(blendColor(getBaseAccentColor(), new Color(240, 240, 240), 0.4, 0.6));

            setLauncherTextureKey("theme.panel.texture.Noise");
            setToolBarTextureKey("theme.panel.texture.Canvas1");
            setPanelTextureKey("theme.panel.texture.Suede");
            setColorSchemeName("Theme: Sand");
            MMThemeColor montageColors = new MMThemeColor();
            montageColors.setPriceToSizeGradient(0);
            montageColors.setPriceToSizeGradientEndsAt(10);
            // The first tier color (194, 180, 155) repeats the toolbar background as a literal
            // instead of reading getToolBarBgColor. Changing one of them does not change the
            // other.
            montageColors.setTierColorsBlended(new Color(194, 180, 155), new Color(124, 109, 85), 10);
            montageColors.setTierForegroundColor(Color.BLACK);
            montageColors.setLastTierColorLinked(false);
            montageColors.setHighFieldColors(Color.BLACK, new Color(92, 118, 54));
            montageColors.setLowFieldColors(Color.BLACK, new Color(153, 78, 55));
            this.setMMThemeColors(montageColors);

            LAFOrderColors tradeColors = new LAFOrderColors();
            // The row background is the panel color (214, 203, 180) blended half and half with
            // white, a lighter tint of the panel. It is paired with black text for the muted
            // initializer.
            Color csBG = blendColor(this.getPanelBgColor(), Color.WHITE, 0.5, 0.5);
            Color csFG = Color.BLACK;
            tradeColors.initRowDefaultColorsMuted(csBG, csFG);

            this.setOrderColors(tradeColors);

            setFXSetting("theme.laf.fx.scrollbar.vertical.decrement.button", "\"M -8 0 L 0 -10 L 8 0 z\"");
            setFXSetting("theme.laf.fx.scrollbar.vertical.increment.button", "\"M -8 0 L 0 10 L 8 0 z\"");
            setFXSetting("theme.laf.fx.scrollbar.horizontal.decrement.button", "\"M 0 0 L 10 -8 L 10 8 z\"");
            setFXSetting("theme.laf.fx.scrollbar.horizontal.increment.button", "\"M 10 0 L 0 -8 L 0 8 z\"");
            setFXSetting(
                    "theme.laf.fx.checkbox.shape",
                    "\"M 28.28125 6.28125 L 11 23.5625 L 3.71875 16.28125 L 2.28125 17.71875 L 10.28125 25.71875 L 11 26.40625 L 11.71875 25.71875 L 29.71875 7.71875 L 28.28125 6.28125 z\"");
            if (getFocusColor() != null) {
                javafx.scene.paint.Color fxColor = JavaFXUtil.awtColorToFXColor(getFocusColor());
                javafx.scene.paint.Color faintFocusColor = javafx.scene.paint.Color.web(fxColor.toString(), .22);
                setFXSetting("theme.laf.fx.faint.focus.color", JavaFXUtil.colorToWeb(faintFocusColor));
            }

        }

    }

    /**
     * Theme with white text on a blue toolbar and launcher, white montage tier text, and the dark
     * option-type colors, while the panel stays a light sand color.
     */
    @SuppressWarnings("serial")
    private static class SandAndSeaTheme extends LAFNimbusTheme {

        public SandAndSeaTheme() {
            super();
            setKey("theme.default.SandAndSea");
            setDisplayName("Sand and Sea Theme");
            setExampleTheme(true);

        }

        @Override
        protected void setDefaults() {

            setPanelBgColor(new Color(171, 157, 132));

            setBaseAccentColor(new Color(0x24485b));
            setLabelFgColor(Color.BLACK);
            setTextFgColor(Color.BLACK);
            setTextBgColor(Color.WHITE);
            setSelectedTextFgColor(Color.BLACK);
            setSelectedTextBgColor(new Color(0x0690e0));
            setFocusColor(new Color(0x1791f0));

            setToolBarFgColor(Color.WHITE);
            setToolBarBgColor(new Color(0x1c5e8c));
            // The launcher takes the toolbar's white foreground and blue background. So these two
            // lines must follow the toolbar setters, or they would copy earlier values.
            setLauncherFgColor(this.getToolBarFgColor());
            setLauncherBgColor(this.getToolBarBgColor());
            setBigButtonSpinnerColor(blendColor(getBaseAccentColor(), new Color(240, 240, 240), 0.4, 0.6));

            setPanelTextureKey("theme.panel.texture.None");
            setToolBarTextureKey("theme.panel.texture.Noise");
            setLauncherTextureKey("theme.panel.texture.Noise");
            setLauncherGradientKey("theme.panel.gradient.GlassRound");
            setToolBarGradientKey("theme.panel.gradient.LoweredRectangle");

            setColorSchemeName("Theme: Sea");
            MMThemeColor montageColors = new MMThemeColor();
            montageColors.setPriceToSizeGradient(0);
            montageColors.setPriceToSizeGradientEndsAt(10);
            montageColors.setTierColorsBlended(new Color(11, 44, 64), new Color(56, 107, 139), 10);
            montageColors.setTierForegroundColor(Color.WHITE);
            montageColors.setLastTierColorLinked(false);
            montageColors.setHighFieldColors(Color.BLACK, new Color(0, 110, 220));
            montageColors.setLowFieldColors(Color.BLACK, new Color(220, 40, 0));
            this.setMMThemeColors(montageColors);

            LAFOrderColors tradeColors = new LAFOrderColors();
            ColorScheme cs = this.getColorScheme();
            // The row background is the color scheme's BG darkened by blending 0.8 of it with 0.2
            // black. The text color is also read from the scheme, so both follow whatever
            // getColorScheme returns at this point instead of fixed values.
            Color csBG = blendColor(cs.getColor("BG"), Color.BLACK, 0.8, 0.2);
            Color csFG = cs.getColor("FG");
            // The dark initializer is paired here with the dark option-type colors set just below,
            // as in the other themes that call initRowDefaultColorsDark.
            tradeColors.initRowDefaultColorsDark(csBG, csFG);

            this.setOrderColors(tradeColors);
            this.setOptionTypeColors(LAFOptionTypeColors.createDarkThemeInstance());

            setFXSetting("theme.laf.fx.scrollbar.vertical.decrement.button", "\"M -8 0 L 0 -10 L 8 0 z\"");
            setFXSetting("theme.laf.fx.scrollbar.vertical.increment.button", "\"M -8 0 L 0 10 L 8 0 z\"");
            setFXSetting("theme.laf.fx.scrollbar.horizontal.decrement.button", "\"M 0 0 L 10 -8 L 10 8 z\"");
            setFXSetting("theme.laf.fx.scrollbar.horizontal.increment.button", "\"M 10 0 L 0 -8 L 0 8 z\"");
            setFXSetting(
                    "theme.laf.fx.checkbox.shape",
                    "\"M 28.28125 6.28125 L 11 23.5625 L 3.71875 16.28125 L 2.28125 17.71875 L 10.28125 25.71875 L 11 26.40625 L 11.71875 25.71875 L 29.71875 7.71875 L 28.28125 6.28125 z\"");
            if (getFocusColor() != null) {
                javafx.scene.paint.Color fxColor = JavaFXUtil.awtColorToFXColor(getFocusColor());
                javafx.scene.paint.Color faintFocusColor = javafx.scene.paint.Color.web(fxColor.toString(), .22);
                setFXSetting("theme.laf.fx.faint.focus.color", JavaFXUtil.colorToWeb(faintFocusColor));
            }

        }

    }

    /**
     * Graphite theme with a ribbed panel texture and brushed-metal textures with rounded gradients
     * on both the toolbar and the launcher.
     */
    @SuppressWarnings("serial")
    private static class GrayTheme extends LAFNimbusTheme {

        public GrayTheme() {
            super();
            setKey("theme.default.Gray");
            setDisplayName("Graphite Theme");
            setExampleTheme(true);

        }

        @Override
        protected void setDefaults() {

            setPanelBgColor(new Color(198, 200, 202));

            setBaseAccentColor(new Color(0x32678f));
            setFocusColor(new Color(0x168be5));

            setLabelFgColor(Color.BLACK);
            setTextFgColor(Color.BLACK);
            setTextBgColor(Color.WHITE);
            setSelectedTextFgColor(Color.BLACK);
            setSelectedTextBgColor(new Color(0x50a5e5));
            setToolBarFgColor(Color.BLACK);
            setToolBarBgColor(new Color(149, 154, 159));
            setLauncherFgColor(this.getToolBarFgColor());
            setLauncherBgColor(this.getToolBarBgColor());
            setBigButtonSpinnerColor(blendColor(getBaseAccentColor(), new Color(240, 240, 240), 0.4, 0.6));

            setPanelTextureKey("theme.panel.texture.Ribbed");
            setToolBarTextureKey("theme.panel.texture.BrushedMetal");
            setToolBarGradientKey("theme.panel.gradient.Rounded");
            setLauncherTextureKey("theme.panel.texture.BrushedMetal");
            setLauncherGradientKey("theme.panel.gradient.Rounded");

            setColorSchemeName("Theme: Graphite");
            MMThemeColor montageColors = new MMThemeColor();
            montageColors.setPriceToSizeGradient(0);
            montageColors.setPriceToSizeGradientEndsAt(10);
            // The tier blend ends at (198, 200, 202), the same value as the panel background set
            // above but written as a literal. It starts from a separate blue literal, and the
            // count argument is 6.
            montageColors.setTierColorsBlended(new Color(102, 159, 204), new Color(198, 200, 202), 6);
            montageColors.setTierForegroundColor(Color.BLACK);
            montageColors.setLastTierColorLinked(false);
            montageColors.setHighFieldColors(Color.BLACK, new Color(100, 130, 102));
            montageColors.setLowFieldColors(Color.BLACK, new Color(139, 107, 107));
            this.setMMThemeColors(montageColors);

            LAFOrderColors tradeColors = new LAFOrderColors();
            // Here the order colors are passed to setOrderColors before initRowDefaultColors fills
            // them. The row defaults are therefore set on the same object after it has been handed
            // over, while most themes initialise first and install afterwards.
            this.setOrderColors(tradeColors);
            Color csBG = blendColor(this.getPanelBgColor(), Color.WHITE, 0.5, 0.5);
            Color csFG = Color.BLACK;
            tradeColors.initRowDefaultColors(csBG, csFG);

            setFXSetting("theme.laf.fx.scrollbar.vertical.decrement.button", "\"M -8 0 L 0 -10 L 8 0 z\"");
            setFXSetting("theme.laf.fx.scrollbar.vertical.increment.button", "\"M -8 0 L 0 10 L 8 0 z\"");
            setFXSetting("theme.laf.fx.scrollbar.horizontal.decrement.button", "\"M 0 0 L 10 -8 L 10 8 z\"");
            setFXSetting("theme.laf.fx.scrollbar.horizontal.increment.button", "\"M 10 0 L 0 -8 L 0 8 z\"");
            setFXSetting(
                    "theme.laf.fx.checkbox.shape",
                    "\"M 28.28125 6.28125 L 11 23.5625 L 3.71875 16.28125 L 2.28125 17.71875 L 10.28125 25.71875 L 11 26.40625 L 11.71875 25.71875 L 29.71875 7.71875 L 28.28125 6.28125 z\"");
            if (getFocusColor() != null) {
                javafx.scene.paint.Color fxColor = JavaFXUtil.awtColorToFXColor(getFocusColor());
                javafx.scene.paint.Color faintFocusColor = javafx.scene.paint.Color.web(fxColor.toString(), .22);
                setFXSetting("theme.laf.fx.faint.focus.color", JavaFXUtil.colorToWeb(faintFocusColor));
            }

        }

    }

    /**
     * Mocha theme with raised-rectangle gradients and hidden launcher group titles. Its order rows
     * get a separate color for each trade side instead of a single initializer call.
     */
    @SuppressWarnings("serial")
    private static class MochaTheme extends LAFNimbusTheme {

        public MochaTheme() {
            super();
            setKey("theme.default.Mocha");
            setDisplayName("Mocha Theme");
            setExampleTheme(true);

        }

        @Override
        protected void setDefaults() {

            setPanelBgColor(new Color(171, 161, 145));
            setBaseAccentColor(new Color(0x6a387a));
            setLabelFgColor(Color.BLACK);
            setTextFgColor(Color.BLACK);
            setTextBgColor(new Color(214, 209, 201));
            setSelectedTextFgColor(Color.BLACK);
            setSelectedTextBgColor(new Color(0x9c7cb2));
            setFocusColor(new Color(0x753e87));

            setToolBarFgColor(Color.BLACK);
            setToolBarBgColor(new Color(128, 114, 94));
            // The launcher shares the toolbar background but uses white text, while the toolbar
            // text is black. So only the background is copied from the toolbar.
            setLauncherFgColor(Color.WHITE);
            setLauncherBgColor(this.getToolBarBgColor());
            // Launcher group titles are turned off here and in Pesto. The other themes never call
            // this setter and keep the base setting.
            setLauncherShowGroupTitles(false);
            setBigButtonSpinnerColor(blendColor(getBaseAccentColor(), new Color(240, 240, 240), 0.4, 0.6));

            setLauncherTextureKey("theme.panel.texture.Noise");
            setToolBarTextureKey("theme.panel.texture.Noise");
            setPanelTextureKey("theme.panel.texture.None");
            setLauncherGradientKey("theme.panel.gradient.RaisedRectangle");
            setToolBarGradientKey("theme.panel.gradient.RaisedRectangle");

            setColorSchemeName("Theme: Mocha");
            MMThemeColor montageColors = new MMThemeColor();
            // Mocha is the only Nimbus-based theme passing 1 and 9 for the price-to-size gradient
            // pair. Every other one passes 0 and 10.
            montageColors.setPriceToSizeGradient(1);
            montageColors.setPriceToSizeGradientEndsAt(9);
            montageColors.setTierColorsBlended(new Color(171, 158, 140), new Color(96, 78, 95), 10);
            montageColors.setTierForegroundColor(Color.BLACK);
            montageColors.setLastTierColorLinked(false);
            montageColors.setHighFieldColors(Color.BLACK, new Color(106, 125, 94));
            montageColors.setLowFieldColors(Color.BLACK, new Color(145, 84, 76));
            this.setMMThemeColors(montageColors);

            LAFOrderColors tradeColors = new LAFOrderColors();
            this.setOrderColors(tradeColors);
            // BG repeats the second montage tier color (96, 78, 95) as a literal. Each side's
            // color is pulled toward it.
            Color BG = new Color(96, 78, 95);
            Color csBG = blendColor(this.getPanelBgColor(), Color.WHITE, 0.5, 0.5);
            Color csFG = Color.BLACK;
            // Each side gets its own call, using 0.8 of the side's constant and 0.2 of BG, with
            // the same lightened panel background and black text for all sides. Only BUY,
            // BUYCOVER, SELL and SELLSHORT are tinted here, so any other SideEnum value keeps the
            // defaults LAFOrderColors set up.
            tradeColors.initRowDefaultColors(
                    LAFOrderColors.SideEnum.BUY,
                    blendColor(TRADE_ROW_BUY_COLOR, BG, 0.8, 0.2),
                    csBG,
                    csFG);
            tradeColors.initRowDefaultColors(
                    LAFOrderColors.SideEnum.BUYCOVER,
                    blendColor(TRADE_ROW_BCOVER_COLOR, BG, 0.8, 0.2),
                    csBG,
                    csFG);
            tradeColors.initRowDefaultColors(
                    LAFOrderColors.SideEnum.SELL,
                    blendColor(TRADE_ROW_SELL_COLOR, BG, 0.8, 0.2),
                    csBG,
                    csFG);
            tradeColors.initRowDefaultColors(
                    LAFOrderColors.SideEnum.SELLSHORT,
                    blendColor(TRADE_ROW_SSHORT_COLOR, BG, 0.8, 0.2),
                    csBG,
                    csFG);

            setFXSetting("theme.laf.fx.scrollbar.vertical.decrement.button", "\"M -8 0 L 0 -10 L 8 0 z\"");
            setFXSetting("theme.laf.fx.scrollbar.vertical.increment.button", "\"M -8 0 L 0 10 L 8 0 z\"");
            setFXSetting("theme.laf.fx.scrollbar.horizontal.decrement.button", "\"M 0 0 L 10 -8 L 10 8 z\"");
            setFXSetting("theme.laf.fx.scrollbar.horizontal.increment.button", "\"M 10 0 L 0 -8 L 0 8 z\"");
            setFXSetting(
                    "theme.laf.fx.checkbox.shape",
                    "\"M 28.28125 6.28125 L 11 23.5625 L 3.71875 16.28125 L 2.28125 17.71875 L 10.28125 25.71875 L 11 26.40625 L 11.71875 25.71875 L 29.71875 7.71875 L 28.28125 6.28125 z\"");
            if (getFocusColor() != null) {
                javafx.scene.paint.Color fxColor = JavaFXUtil.awtColorToFXColor(getFocusColor());
                javafx.scene.paint.Color faintFocusColor = javafx.scene.paint.Color.web(fxColor.toString(), .22);
                setFXSetting("theme.laf.fx.faint.focus.color", JavaFXUtil.colorToWeb(faintFocusColor));
            }

        }

    }

    /**
     * Khaki theme with canvas textures on the panel and toolbar and no gradient keys, using the
     * muted row initializer like Sand.
     */
    @SuppressWarnings("serial")
    private static class KhakiTheme extends LAFNimbusTheme {

        public KhakiTheme() {
            super();
            setKey("theme.default.Khaki");
            setDisplayName("Khaki Theme");
            setExampleTheme(true);

        }

        @Override
        protected void setDefaults() {

            setPanelBgColor(new Color(191, 173, 138));
            setBaseAccentColor(new Color(110, 140, 56));
            setFocusColor(new Color(0x397d18));

            setLabelFgColor(Color.BLACK);
            setTextFgColor(Color.BLACK);
            setTextBgColor(Color.WHITE);
            setSelectedTextFgColor(Color.BLACK);
            setSelectedTextBgColor(new Color(0x8ac349));
            setToolBarFgColor(Color.BLACK);
            setToolBarBgColor(new Color(144, 153, 98));
            setLauncherFgColor(this.getToolBarFgColor());
            setLauncherBgColor(this.getToolBarBgColor());
            // Khaki is the only Nimbus-based theme whose spinner color is a fixed literal rather
            // than a blend of the accent. Changing the accent here leaves the spinner as it is.
            setBigButtonSpinnerColor(new Color(0xa7af93));

            setPanelTextureKey("theme.panel.texture.Canvas1");
            setToolBarTextureKey("theme.panel.texture.Canvas3");
            setColorSchemeName("Theme: Khaki");
            MMThemeColor montageColors = new MMThemeColor();
            montageColors.setPriceToSizeGradient(0);
            montageColors.setPriceToSizeGradientEndsAt(10);
            montageColors.setTierColorsBlended(new Color(138, 195, 73), new Color(102, 107, 73), 10);
            montageColors.setTierForegroundColor(Color.BLACK);
            montageColors.setLastTierColorLinked(false);
            montageColors.setHighFieldColors(Color.BLACK, new Color(73, 122, 94));
            montageColors.setLowFieldColors(Color.BLACK, new Color(143, 70, 54));
            this.setMMThemeColors(montageColors);

            LAFOrderColors tradeColors = new LAFOrderColors();
            Color csBG = blendColor(this.getPanelBgColor(), Color.WHITE, 0.5, 0.5);
            Color csFG = Color.BLACK;
            // The row background is the panel color (191, 173, 138) blended half and half with
            // white, paired with black text, exactly as Sand derives its rows from its own panel.
            tradeColors.initRowDefaultColorsMuted(csBG, csFG);

            this.setOrderColors(tradeColors);

            setFXSetting("theme.laf.fx.scrollbar.vertical.decrement.button", "\"M -8 0 L 0 -10 L 8 0 z\"");
            setFXSetting("theme.laf.fx.scrollbar.vertical.increment.button", "\"M -8 0 L 0 10 L 8 0 z\"");
            setFXSetting("theme.laf.fx.scrollbar.horizontal.decrement.button", "\"M 0 0 L 10 -8 L 10 8 z\"");
            setFXSetting("theme.laf.fx.scrollbar.horizontal.increment.button", "\"M 10 0 L 0 -8 L 0 8 z\"");
            setFXSetting(
                    "theme.laf.fx.checkbox.shape",
                    "\"M 28.28125 6.28125 L 11 23.5625 L 3.71875 16.28125 L 2.28125 17.71875 L 10.28125 25.71875 L 11 26.40625 L 11.71875 25.71875 L 29.71875 7.71875 L 28.28125 6.28125 z\"");
            if (getFocusColor() != null) {
                javafx.scene.paint.Color fxColor = JavaFXUtil.awtColorToFXColor(getFocusColor());
                javafx.scene.paint.Color faintFocusColor = javafx.scene.paint.Color.web(fxColor.toString(), .22);
                setFXSetting("theme.laf.fx.faint.focus.color", JavaFXUtil.colorToWeb(faintFocusColor));
            }

        }

    }

    /**
     * Aqua Mist theme with glass and lowered-rectangle gradients, white launcher text and white
     * montage tier text, and default order colors.
     */
    @SuppressWarnings("serial")
    private static class AquaMistTheme extends LAFNimbusTheme {

        public AquaMistTheme() {
            super();
            setKey("theme.default.AquaMist");
            setDisplayName("Aqua Mist Theme");
            setExampleTheme(true);

        }

        @Override
        protected void setDefaults() {

            setPanelBgColor(new Color(164, 191, 138));

            setBaseAccentColor(new Color(0x2e8a99));
            setLabelFgColor(Color.BLACK);
            setTextFgColor(Color.BLACK);
            setTextBgColor(Color.WHITE);
            setSelectedTextFgColor(Color.BLACK);
            setSelectedTextBgColor(new Color(0x3cb0cc));
            // The focus color reuses the selected-text background (0x3cb0cc), so this call must
            // stay after setSelectedTextBgColor. The same value also feeds the faint focus FX
            // setting at the end.
            setFocusColor(this.getSelectedTextBgColor());

            setToolBarFgColor(Color.BLACK);
            setToolBarBgColor(new Color(82, 153, 163));
            setLauncherFgColor(Color.WHITE);
            setLauncherBgColor(this.getToolBarBgColor());
            setBigButtonSpinnerColor(blendColor(getBaseAccentColor(), new Color(240, 240, 240), 0.4, 0.6));

            setPanelTextureKey("theme.panel.texture.None");
            setToolBarTextureKey("theme.panel.texture.Noise");
            setLauncherTextureKey("theme.panel.texture.Noise");
            setLauncherGradientKey("theme.panel.gradient.GlassRound");
            setToolBarGradientKey("theme.panel.gradient.LoweredRectangle");

            setColorSchemeName("Theme: Aqua Mist");
            MMThemeColor montageColors = new MMThemeColor();
            montageColors.setPriceToSizeGradient(0);
            montageColors.setPriceToSizeGradientEndsAt(10);
            montageColors.setTierColorsBlended(new Color(0, 64, 74), new Color(124, 152, 95), 10);
            montageColors.setTierForegroundColor(Color.WHITE);
            montageColors.setLastTierColorLinked(false);
            montageColors.setHighFieldColors(Color.BLACK, new Color(0, 110, 220));
            montageColors.setLowFieldColors(Color.BLACK, new Color(220, 40, 0));
            this.setMMThemeColors(montageColors);

            LAFOrderColors tradeColors = new LAFOrderColors();
            // As in the Nimbus default theme, no row initializer runs, so order colors are left at
            // LAFOrderColors' own defaults.
            this.setOrderColors(tradeColors);

            setFXSetting("theme.laf.fx.scrollbar.vertical.decrement.button", "\"M -8 0 L 0 -10 L 8 0 z\"");
            setFXSetting("theme.laf.fx.scrollbar.vertical.increment.button", "\"M -8 0 L 0 10 L 8 0 z\"");
            setFXSetting("theme.laf.fx.scrollbar.horizontal.decrement.button", "\"M 0 0 L 10 -8 L 10 8 z\"");
            setFXSetting("theme.laf.fx.scrollbar.horizontal.increment.button", "\"M 10 0 L 0 -8 L 0 8 z\"");
            setFXSetting(
                    "theme.laf.fx.checkbox.shape",
                    "\"M 28.28125 6.28125 L 11 23.5625 L 3.71875 16.28125 L 2.28125 17.71875 L 10.28125 25.71875 L 11 26.40625 L 11.71875 25.71875 L 29.71875 7.71875 L 28.28125 6.28125 z\"");
            if (getFocusColor() != null) {
                javafx.scene.paint.Color fxColor = JavaFXUtil.awtColorToFXColor(getFocusColor());
                javafx.scene.paint.Color faintFocusColor = javafx.scene.paint.Color.web(fxColor.toString(), .22);
                setFXSetting("theme.laf.fx.faint.focus.color", JavaFXUtil.colorToWeb(faintFocusColor));
            }

        }

    }

    /**
     * Seafoam theme with noise textures and rounded gradients. Its order rows get per-side colors
     * blended toward the launcher background.
     */
    @SuppressWarnings("serial")
    private static class SeafoamTheme extends LAFNimbusTheme {

        public SeafoamTheme() {
            super();
            setKey("theme.default.Seafoam");
            setDisplayName("Seafoam Theme");
            setExampleTheme(true);

        }

        @Override
        protected void setDefaults() {

            setPanelBgColor(new Color(187, 196, 166));

            setBaseAccentColor(new Color(50, 110, 120));
            setLabelFgColor(Color.BLACK);
            setTextFgColor(Color.BLACK);
            setTextBgColor(Color.WHITE);
            setSelectedTextFgColor(Color.BLACK);
            setSelectedTextBgColor(new Color(0x4cabba));
            setFocusColor(new Color(0x19bcd8));

            setToolBarFgColor(Color.BLACK);
            setToolBarBgColor(new Color(118, 157, 163));
            setLauncherFgColor(this.getToolBarFgColor());
            setLauncherBgColor(this.getToolBarBgColor());
            // The spinner is blended from the accent (50, 110, 120), so it must come after
            // setBaseAccentColor above.
            setBigButtonSpinnerColor(blendColor(getBaseAccentColor(), new Color(240, 240, 240), 0.4, 0.6));

            setPanelTextureKey("theme.panel.texture.None");
            setToolBarTextureKey("theme.panel.texture.Noise");
            setToolBarGradientKey("theme.panel.gradient.Rounded");
            setLauncherTextureKey("theme.panel.texture.Noise");
            setLauncherGradientKey("theme.panel.gradient.Rounded");

            setColorSchemeName("Theme: Seafoam");
            MMThemeColor montageColors = new MMThemeColor();
            montageColors.setPriceToSizeGradient(0);
            montageColors.setPriceToSizeGradientEndsAt(10);
            montageColors.setTierColorsBlended(new Color(93, 137, 143), new Color(212, 219, 206), 10);
            montageColors.setTierForegroundColor(Color.BLACK);
            montageColors.setLastTierColorLinked(false);
            montageColors.setHighFieldColors(Color.BLACK, new Color(50, 120, 64));
            montageColors.setLowFieldColors(Color.BLACK, new Color(170, 82, 79));
            this.setMMThemeColors(montageColors);

            LAFOrderColors tradeColors = new LAFOrderColors();

            getColorScheme();

            // BG is the launcher background, which was set above to the toolbar background (118,
            // 157, 163). Each side's color takes 0.6 of its constant and 0.4 of BG, a stronger
            // pull than Mocha's 0.8 and 0.2.
            Color BG = getLauncherBgColor();
            // Rows use a plain white background and black text rather than a tint of the panel
            // color.
            Color csBG = Color.WHITE;
            Color csFG = Color.BLACK;
            tradeColors.initRowDefaultColors(
                    LAFOrderColors.SideEnum.BUY,
                    blendColor(TRADE_ROW_BUY_COLOR, BG, 0.6, 0.4),
                    csBG,
                    csFG);
            tradeColors.initRowDefaultColors(
                    LAFOrderColors.SideEnum.BUYCOVER,
                    blendColor(TRADE_ROW_BCOVER_COLOR, BG, 0.6, 0.4),
                    csBG,
                    csFG);
            tradeColors.initRowDefaultColors(
                    LAFOrderColors.SideEnum.SELL,
                    blendColor(TRADE_ROW_SELL_COLOR, BG, 0.6, 0.4),
                    csBG,
                    csFG);
            tradeColors.initRowDefaultColors(
                    LAFOrderColors.SideEnum.SELLSHORT,
                    blendColor(TRADE_ROW_SSHORT_COLOR, BG, 0.6, 0.4),
                    csBG,
                    csFG);

            this.setOrderColors(tradeColors);

            setFXSetting("theme.laf.fx.scrollbar.vertical.decrement.button", "\"M -8 0 L 0 -10 L 8 0 z\"");
            setFXSetting("theme.laf.fx.scrollbar.vertical.increment.button", "\"M -8 0 L 0 10 L 8 0 z\"");
            setFXSetting("theme.laf.fx.scrollbar.horizontal.decrement.button", "\"M 0 0 L 10 -8 L 10 8 z\"");
            setFXSetting("theme.laf.fx.scrollbar.horizontal.increment.button", "\"M 10 0 L 0 -8 L 0 8 z\"");
            setFXSetting(
                    "theme.laf.fx.checkbox.shape",
                    "\"M 28.28125 6.28125 L 11 23.5625 L 3.71875 16.28125 L 2.28125 17.71875 L 10.28125 25.71875 L 11 26.40625 L 11.71875 25.71875 L 29.71875 7.71875 L 28.28125 6.28125 z\"");
            if (getFocusColor() != null) {
                javafx.scene.paint.Color fxColor = JavaFXUtil.awtColorToFXColor(getFocusColor());
                javafx.scene.paint.Color faintFocusColor = javafx.scene.paint.Color.web(fxColor.toString(), .22);
                setFXSetting("theme.laf.fx.faint.focus.color", JavaFXUtil.colorToWeb(faintFocusColor));
            }

        }

    }

    /**
     * Pesto theme with a dark green toolbar and launcher, a ribbed launcher texture, hidden
     * launcher group titles, dark row defaults and the dark option-type colors.
     */
    @SuppressWarnings("serial")
    private static class PestoTheme extends LAFNimbusTheme {

        public PestoTheme() {
            super();
            setKey("theme.default.Pesto");
            setDisplayName("Pesto Theme");
            setExampleTheme(true);

        }

        @Override
        protected void setDefaults() {

            setPanelBgColor(new Color(185, 196, 173));
            setBaseAccentColor(new Color(55, 122, 50));
            setLabelFgColor(Color.BLACK);
            setTextFgColor(Color.BLACK);
            setTextBgColor(new Color(236, 242, 233));
            setSelectedTextFgColor(Color.BLACK);
            setSelectedTextBgColor(new Color(0x5eb359));
            setFocusColor(new Color(0x00a59e));

            setToolBarFgColor(Color.WHITE);
            setToolBarBgColor(new Color(59, 94, 57));
            // The launcher text uses the same (236, 242, 233) as the text background above, as a
            // separate literal. Changing one leaves the other unchanged.
            setLauncherFgColor(new Color(236, 242, 233));
            setLauncherBgColor(this.getToolBarBgColor());
            setLauncherShowGroupTitles(false);
            setBigButtonSpinnerColor(blendColor(getBaseAccentColor(), new Color(240, 240, 240), 0.4, 0.6));

            setPanelTextureKey("theme.panel.texture.None");
            setLauncherTextureKey("theme.panel.texture.Ribbed");
            setLauncherGradientKey("theme.panel.gradient.GlassRound");
            setToolBarTextureKey("theme.panel.texture.None");
            setToolBarGradientKey("theme.panel.gradient.LoweredRectangle");

            setColorSchemeName("Theme: Pesto");
            MMThemeColor montageColors = new MMThemeColor();
            montageColors.setPriceToSizeGradient(0);
            montageColors.setPriceToSizeGradientEndsAt(10);
            montageColors.setTierColorsBlended(new Color(30, 50, 30), new Color(80, 120, 72), 10);
            montageColors.setTierForegroundColor(Color.WHITE);
            montageColors.setLastTierColorLinked(false);
            montageColors.setHighFieldColors(Color.BLACK, new Color(30, 90, 148));
            montageColors.setLowFieldColors(Color.BLACK, new Color(172, 46, 46));
            this.setMMThemeColors(montageColors);

            LAFOrderColors tradeColors = new LAFOrderColors();
            // The row background is a fixed near-black literal with white text for the dark
            // initializer, instead of a value derived from the panel or the color scheme.
            Color csBG = new Color(10, 16, 10);
            Color csFG = Color.WHITE;
            tradeColors.initRowDefaultColorsDark(csBG, csFG);

            this.setOrderColors(tradeColors);
            this.setOptionTypeColors(LAFOptionTypeColors.createDarkThemeInstance());

            setFXSetting("theme.laf.fx.scrollbar.vertical.decrement.button", "\"M -8 0 L 0 -10 L 8 0 z\"");
            setFXSetting("theme.laf.fx.scrollbar.vertical.increment.button", "\"M -8 0 L 0 10 L 8 0 z\"");
            setFXSetting("theme.laf.fx.scrollbar.horizontal.decrement.button", "\"M 0 0 L 10 -8 L 10 8 z\"");
            setFXSetting("theme.laf.fx.scrollbar.horizontal.increment.button", "\"M 10 0 L 0 -8 L 0 8 z\"");
            setFXSetting(
                    "theme.laf.fx.checkbox.shape",
                    "\"M 28.28125 6.28125 L 11 23.5625 L 3.71875 16.28125 L 2.28125 17.71875 L 10.28125 25.71875 L 11 26.40625 L 11.71875 25.71875 L 29.71875 7.71875 L 28.28125 6.28125 z\"");
            if (getFocusColor() != null) {
                javafx.scene.paint.Color fxColor = JavaFXUtil.awtColorToFXColor(getFocusColor());
                javafx.scene.paint.Color faintFocusColor = javafx.scene.paint.Color.web(fxColor.toString(), .22);
                setFXSetting("theme.laf.fx.faint.focus.color", JavaFXUtil.colorToWeb(faintFocusColor));
            }

        }

    }

    /**
     * Terra Cotta theme with canvas textures and rounded gradients. Its montage overrides the
     * blended ask and bid tiers with a single fixed color.
     */
    @SuppressWarnings("serial")
    private static class TerraCottaTheme extends LAFNimbusTheme {

        public TerraCottaTheme() {
            super();
            setKey("theme.default.TerraCotta");
            setDisplayName("Terra Cotta Theme");
            setExampleTheme(true);
        }

        @Override
        protected void setDefaults() {

            setPanelBgColor(new Color(209, 164, 105));
            setBaseAccentColor(new Color(179, 125, 54));
            setLabelFgColor(Color.BLACK);
            setTextFgColor(Color.BLACK);
            setTextBgColor(Color.WHITE);
            setSelectedTextFgColor(Color.BLACK);
            setSelectedTextBgColor(new Color(0xf23a00));
            setFocusColor(new Color(0xe03500));

            setToolBarFgColor(Color.BLACK);
            setToolBarBgColor(new Color(175, 116, 72));
            setLauncherFgColor(this.getToolBarFgColor());
            setLauncherBgColor(this.getToolBarBgColor());
            setBigButtonSpinnerColor(blendColor(getBaseAccentColor(), new Color(240, 240, 240), 0.4, 0.6));

            setLauncherTextureKey("theme.panel.texture.Canvas2");
            setToolBarTextureKey("theme.panel.texture.Canvas2");
            setPanelTextureKey("theme.panel.texture.None");
            setLauncherGradientKey("theme.panel.gradient.Rounded");
            setToolBarGradientKey("theme.panel.gradient.Rounded");

            setColorSchemeName("Theme: Terra Cotta");
            MMThemeColor montageColors = new MMThemeColor();
            montageColors.setPriceToSizeGradient(0);
            montageColors.setPriceToSizeGradientEndsAt(10);
            // The tiers are blended first. Then ask and bid blending are switched off, and both
            // sides get (255, 176, 71) with 0 as the second argument. This theme sets no high or
            // low field colors.
            montageColors.setTierColorsBlended(new Color(219, 176, 120), new Color(138, 71, 36), 10);
            montageColors.setBlendAsk(false);
            montageColors.setBlendBid(false);
            montageColors.setAskTierColor(new Color(255, 176, 71), 0);
            montageColors.setBidTierColor(new Color(255, 176, 71), 0);
            montageColors.setTierForegroundColor(Color.BLACK);
            montageColors.setLastTierColorLinked(false);
            this.setMMThemeColors(montageColors);

            LAFOrderColors tradeColors = new LAFOrderColors();
            // The row background is 0.8 panel and 0.2 white. That is a smaller shift toward white
            // than the half-and-half blends in Sand, Gray and Khaki.
            Color csBG = blendColor(this.getPanelBgColor(), Color.WHITE, 0.8, 0.2);
            Color csFG = Color.BLACK;
            tradeColors.initRowDefaultColors(csBG, csFG);

            this.setOrderColors(tradeColors);

            setFXSetting("theme.laf.fx.scrollbar.vertical.decrement.button", "\"M -8 0 L 0 -10 L 8 0 z\"");
            setFXSetting("theme.laf.fx.scrollbar.vertical.increment.button", "\"M -8 0 L 0 10 L 8 0 z\"");
            setFXSetting("theme.laf.fx.scrollbar.horizontal.decrement.button", "\"M 0 0 L 10 -8 L 10 8 z\"");
            setFXSetting("theme.laf.fx.scrollbar.horizontal.increment.button", "\"M 10 0 L 0 -8 L 0 8 z\"");
            setFXSetting(
                    "theme.laf.fx.checkbox.shape",
                    "\"M 28.28125 6.28125 L 11 23.5625 L 3.71875 16.28125 L 2.28125 17.71875 L 10.28125 25.71875 L 11 26.40625 L 11.71875 25.71875 L 29.71875 7.71875 L 28.28125 6.28125 z\"");
            if (getFocusColor() != null) {
                javafx.scene.paint.Color fxColor = JavaFXUtil.awtColorToFXColor(getFocusColor());
                javafx.scene.paint.Color faintFocusColor = javafx.scene.paint.Color.web(fxColor.toString(), .22);
                setFXSetting("theme.laf.fx.faint.focus.color", JavaFXUtil.colorToWeb(faintFocusColor));
            }

        }

    }

    /**
     * Denim theme whose panel, accent and toolbar share one dark blue, with a denim panel texture
     * and no gradient keys.
     */
    @SuppressWarnings("serial")
    private static class DenimTheme extends LAFNimbusTheme {

        public DenimTheme() {
            super();
            setKey("theme.default.Denim");
            setDisplayName("Denim Theme");
            setExampleTheme(true);

        }

        @Override
        protected void setDefaults() {

            setPanelBgColor(new Color(0x1e3764));

            // Both the accent here and the toolbar background below read getPanelBgColor, so they
            // equal 0x1e3764 and must follow setPanelBgColor.
            setBaseAccentColor(getPanelBgColor());
            setFocusColor(new Color(0xffcf69));

            setLabelFgColor(new Color(199, 196, 189));
            setTextFgColor(Color.BLACK);
            setTextBgColor(new Color(180, 190, 214));
            setSelectedTextFgColor(Color.WHITE);
            setSelectedTextBgColor(new Color(0x2359c7));

            setToolBarFgColor(Color.WHITE);
            setToolBarBgColor(getPanelBgColor());
            setLauncherFgColor(this.getToolBarFgColor());
            setLauncherBgColor(this.getToolBarBgColor());
            setBigButtonSpinnerColor(blendColor(getBaseAccentColor(), new Color(240, 240, 240), 0.4, 0.6));

            setLauncherTextureKey("theme.panel.texture.Canvas1");
            setToolBarTextureKey("theme.panel.texture.Suede");
            setPanelTextureKey("theme.panel.texture.Denim");
            // The scheme name "Theme: Midnight" is the same one BlackTheme uses, whose display
            // name is "Midnight Theme". So this theme and BlackTheme share a color scheme name.
            setColorSchemeName("Theme: Midnight");
            MMThemeColor montageColors = new MMThemeColor();
            montageColors.setPriceToSizeGradient(0);
            montageColors.setPriceToSizeGradientEndsAt(10);
            montageColors.setTierColorsBlended(new Color(0, 92, 224), Color.BLACK, 6);
            montageColors.setTierForegroundColor(Color.WHITE);
            montageColors.setLastTierColorLinked(false);
            // This montage sets no high or low field colors, unlike most themes here.
            this.setMMThemeColors(montageColors);

            LAFOrderColors tradeColors = new LAFOrderColors();
            ColorScheme cs = this.getColorScheme();
            // Black row background with the scheme's FG text, the same row setup as BlackTheme and
            // the carbon theme further down.
            Color csBG = Color.BLACK;
            Color csFG = cs.getColor("FG");
            tradeColors.initRowDefaultColorsDark(csBG, csFG);

            this.setOrderColors(tradeColors);
            this.setOptionTypeColors(LAFOptionTypeColors.createDarkThemeInstance());

            setFXSetting("theme.laf.fx.scrollbar.vertical.decrement.button", "\"M -8 0 L 0 -10 L 8 0 z\"");
            setFXSetting("theme.laf.fx.scrollbar.vertical.increment.button", "\"M -8 0 L 0 10 L 8 0 z\"");
            setFXSetting("theme.laf.fx.scrollbar.horizontal.decrement.button", "\"M 0 0 L 10 -8 L 10 8 z\"");
            setFXSetting("theme.laf.fx.scrollbar.horizontal.increment.button", "\"M 10 0 L 0 -8 L 0 8 z\"");
            setFXSetting(
                    "theme.laf.fx.checkbox.shape",
                    "\"M 28.28125 6.28125 L 11 23.5625 L 3.71875 16.28125 L 2.28125 17.71875 L 10.28125 25.71875 L 11 26.40625 L 11.71875 25.71875 L 29.71875 7.71875 L 28.28125 6.28125 z\"");
            if (getFocusColor() != null) {
                javafx.scene.paint.Color fxColor = JavaFXUtil.awtColorToFXColor(getFocusColor());
                javafx.scene.paint.Color faintFocusColor = javafx.scene.paint.Color.web(fxColor.toString(), .22);
                setFXSetting("theme.laf.fx.faint.focus.color", JavaFXUtil.colorToWeb(faintFocusColor));
            }

        }

    }

    /**
     * Near-black theme under key theme.default.Black, shown as "Midnight Theme", with canvas
     * textures and rounded gradients.
     */
    @SuppressWarnings("serial")
    private static class BlackTheme extends LAFNimbusTheme {

        public BlackTheme() {
            super();
            setKey("theme.default.Black");
            setDisplayName("Midnight Theme");
            setExampleTheme(true);

        }

        @Override
        protected void setDefaults() {

            setPanelBgColor(new Color(0x141414));

            setBaseAccentColor(new Color(0x0f1b33));
            setLabelFgColor(Color.WHITE);
            setTextFgColor(Color.WHITE);
            setTextBgColor(new Color(0x323c50));
            setSelectedTextFgColor(Color.WHITE);
            setSelectedTextBgColor(new Color(0x1464dc));
            setFocusColor(new Color(0x0068ff));

            setToolBarFgColor(Color.WHITE);
            setToolBarBgColor(new Color(0x0f1b33));
            // The launcher copies the toolbar background and foreground, so both lines must follow
            // the toolbar setters just above.
            setLauncherBgColor(this.getToolBarBgColor());
            setLauncherFgColor(this.getToolBarFgColor());
            setBigButtonSpinnerColor(blendColor(getBaseAccentColor(), new Color(240, 240, 240), 0.4, 0.6));

            setPanelTextureKey("theme.panel.texture.Canvas2");
            setLauncherTextureKey("theme.panel.texture.Canvas3");
            setToolBarTextureKey("theme.panel.texture.Canvas3");
            setLauncherGradientKey("theme.panel.gradient.Rounded");
            setToolBarGradientKey("theme.panel.gradient.Rounded");

            setColorSchemeName("Theme: Midnight");
            MMThemeColor montageColors = new MMThemeColor();
            montageColors.setPriceToSizeGradient(0);
            montageColors.setPriceToSizeGradientEndsAt(10);
            // Tiers blend from (0, 73, 179) to black, with 6 as the count argument.
            montageColors.setTierColorsBlended(new Color(0, 73, 179), Color.BLACK, 6);
            montageColors.setTierForegroundColor(Color.WHITE);
            montageColors.setLastTierColorLinked(false);
            montageColors.setHighFieldColors(Color.BLACK, new Color(0, 180, 40));
            montageColors.setLowFieldColors(Color.BLACK, new Color(220, 0, 0));
            this.setMMThemeColors(montageColors);

            LAFOrderColors tradeColors = new LAFOrderColors();
            ColorScheme cs = this.getColorScheme();
            Color csBG = Color.BLACK;
            Color csFG = cs.getColor("FG");
            tradeColors.initRowDefaultColorsDark(csBG, csFG);

            this.setOrderColors(tradeColors);
            this.setOptionTypeColors(LAFOptionTypeColors.createDarkThemeInstance());

            setFXSetting("theme.laf.fx.scrollbar.vertical.decrement.button", "\"M -8 0 L 0 -10 L 8 0 z\"");
            setFXSetting("theme.laf.fx.scrollbar.vertical.increment.button", "\"M -8 0 L 0 10 L 8 0 z\"");
            setFXSetting("theme.laf.fx.scrollbar.horizontal.decrement.button", "\"M 0 0 L 10 -8 L 10 8 z\"");
            setFXSetting("theme.laf.fx.scrollbar.horizontal.increment.button", "\"M 10 0 L 0 -8 L 0 8 z\"");
            setFXSetting(
                    "theme.laf.fx.checkbox.shape",
                    "\"M 28.28125 6.28125 L 11 23.5625 L 3.71875 16.28125 L 2.28125 17.71875 L 10.28125 25.71875 L 11 26.40625 L 11.71875 25.71875 L 29.71875 7.71875 L 28.28125 6.28125 z\"");
            if (getFocusColor() != null) {
                javafx.scene.paint.Color fxColor = JavaFXUtil.awtColorToFXColor(getFocusColor());
                javafx.scene.paint.Color faintFocusColor = javafx.scene.paint.Color.web(fxColor.toString(), .22);
                setFXSetting("theme.laf.fx.faint.focus.color", JavaFXUtil.colorToWeb(faintFocusColor));
            }

        }

    }

    /**
     * Charcoal theme with a dark gray panel and a separately colored launcher, using dark row
     * defaults and the dark option-type colors.
     */
    @SuppressWarnings("serial")
    private static class CharcoalTheme extends LAFNimbusTheme {

        public CharcoalTheme() {
            super();
            setKey("theme.default.Charcoal");
            setDisplayName("Charcoal Theme");
            setExampleTheme(true);

        }

        @Override
        protected void setDefaults() {

            setPanelBgColor(new Color(0x2a2a2a));

            setBaseAccentColor(new Color(0x0c2533));
            setLabelFgColor(Color.WHITE);
            setTextFgColor(Color.WHITE);
            setTextBgColor(new Color(32, 32, 32));
            setSelectedTextFgColor(Color.WHITE);
            setSelectedTextBgColor(new Color(0x00649c));
            setFocusColor(new Color(0x0084cc));

            setToolBarFgColor(Color.WHITE);
            setToolBarBgColor(new Color(60, 60, 60));
            // The launcher gets its own background (6, 54, 84) instead of copying the toolbar's
            // (60, 60, 60).
            setLauncherBgColor(new Color(6, 54, 84));
            setLauncherFgColor(Color.WHITE);
            setBigButtonSpinnerColor(blendColor(getBaseAccentColor(), new Color(240, 240, 240), 0.4, 0.6));

            setPanelTextureKey("theme.panel.texture.Canvas2");
            setLauncherTextureKey("theme.panel.texture.Canvas3");
            setToolBarTextureKey("theme.panel.texture.Suede");
            setLauncherGradientKey("theme.panel.gradient.Rounded");
            setToolBarGradientKey("theme.panel.gradient.Rounded");

            setColorSchemeName("Theme: Charcoal");
            MMThemeColor montageColors = new MMThemeColor();
            montageColors.setPriceToSizeGradient(0);
            montageColors.setPriceToSizeGradientEndsAt(10);
            montageColors.setTierColorsBlended(new Color(0, 100, 156), new Color(16, 16, 16), 6);
            montageColors.setTierForegroundColor(Color.WHITE);
            montageColors.setLastTierColorLinked(false);
            montageColors.setHighFieldColors(Color.BLACK, new Color(0, 180, 40));
            montageColors.setLowFieldColors(Color.BLACK, new Color(220, 0, 0));
            this.setMMThemeColors(montageColors);

            LAFOrderColors tradeColors = new LAFOrderColors();
            // The row background blends the panel color 0x2a2a2a half and half with black for a
            // darker tint, paired with white text.
            Color csBG = blendColor(this.getPanelBgColor(), Color.BLACK, 0.5, 0.5);
            Color csFG = Color.WHITE;
            tradeColors.initRowDefaultColorsDark(csBG, csFG);

            this.setOrderColors(tradeColors);
            this.setOptionTypeColors(LAFOptionTypeColors.createDarkThemeInstance());

            setFXSetting("theme.laf.fx.scrollbar.vertical.decrement.button", "\"M -8 0 L 0 -10 L 8 0 z\"");
            setFXSetting("theme.laf.fx.scrollbar.vertical.increment.button", "\"M -8 0 L 0 10 L 8 0 z\"");
            setFXSetting("theme.laf.fx.scrollbar.horizontal.decrement.button", "\"M 0 0 L 10 -8 L 10 8 z\"");
            setFXSetting("theme.laf.fx.scrollbar.horizontal.increment.button", "\"M 10 0 L 0 -8 L 0 8 z\"");
            setFXSetting(
                    "theme.laf.fx.checkbox.shape",
                    "\"M 28.28125 6.28125 L 11 23.5625 L 3.71875 16.28125 L 2.28125 17.71875 L 10.28125 25.71875 L 11 26.40625 L 11.71875 25.71875 L 29.71875 7.71875 L 28.28125 6.28125 z\"");
            if (getFocusColor() != null) {
                javafx.scene.paint.Color fxColor = JavaFXUtil.awtColorToFXColor(getFocusColor());
                javafx.scene.paint.Color faintFocusColor = javafx.scene.paint.Color.web(fxColor.toString(), .22);
                setFXSetting("theme.laf.fx.faint.focus.color", JavaFXUtil.colorToWeb(faintFocusColor));
            }

        }

    }

    /**
     * Dark theme with a carbon-fiber launcher texture, a brushed-metal toolbar, and dark row and
     * option-type colors.
     */
    @SuppressWarnings("serial")
    private static class RentazoTheme extends LAFNimbusTheme {

        public RentazoTheme() {
            super();
            setKey("theme.default.rentazo");
            setDisplayName("Rentazo Carbon Theme");
            setExampleTheme(true);
        }

        @Override
        protected void setDefaults() {

            setPanelBgColor(new Color(30, 32, 34));
            setPanelTextureKey("theme.panel.texture.None");

            setBaseAccentColor(new Color(28, 32, 36));
            setLabelFgColor(Color.WHITE);
            setTextFgColor(Color.WHITE);
            setTextBgColor(new Color(80, 82, 84));
            setSelectedTextFgColor(Color.WHITE);
            setSelectedTextBgColor(new Color(0x125aa3));
            setFocusColor(new Color(0x0090FF));
            // The spinner is blended from the accent (28, 32, 36) set three lines earlier, so it
            // comes before the launcher and toolbar setters without depending on them.
            setBigButtonSpinnerColor(blendColor(getBaseAccentColor(), new Color(240, 240, 240), 0.4, 0.6));

            setLauncherFgColor(Color.WHITE);
            // The launcher background repeats the panel color (30, 32, 34) as a literal.
            setLauncherBgColor(new Color(30, 32, 34));
            setLauncherTextureKey("theme.panel.texture.CarbonFiber1");
            setLauncherGradientKey("theme.panel.gradient.LoweredRectangle");

            setToolBarFgColor(Color.WHITE);
            setToolBarBgColor(new Color(40, 42, 44));
            setToolBarTextureKey("theme.panel.texture.BrushedMetal");
            setToolBarGradientKey("theme.panel.gradient.Rounded");

            setColorSchemeName("Theme: Rentazo");
            MMThemeColor montageColors = new MMThemeColor();
            montageColors.setPriceToSizeGradient(0);
            montageColors.setPriceToSizeGradientEndsAt(10);
            // The tiers start at 0x125aa3, the same value as the selected-text background, but
            // written again as a literal.
            montageColors.setTierColorsBlended(new Color(0x125aa3), new Color(16, 16, 16), 6);
            montageColors.setTierForegroundColor(Color.WHITE);
            montageColors.setLastTierColorLinked(false);
            montageColors.setHighFieldColors(Color.BLACK, new Color(0, 180, 40));
            montageColors.setLowFieldColors(Color.BLACK, new Color(220, 0, 0));
            this.setMMThemeColors(montageColors);

            LAFOrderColors tradeColors = new LAFOrderColors();
            ColorScheme cs = this.getColorScheme();
            Color csBG = Color.BLACK;
            Color csFG = cs.getColor("FG");
            tradeColors.initRowDefaultColorsDark(csBG, csFG);

            this.setOrderColors(tradeColors);
            this.setOptionTypeColors(LAFOptionTypeColors.createDarkThemeInstance());

            setFXSetting("theme.laf.fx.scrollbar.vertical.decrement.button", "\"M -8 0 L 0 -10 L 8 0 z\"");
            setFXSetting("theme.laf.fx.scrollbar.vertical.increment.button", "\"M -8 0 L 0 10 L 8 0 z\"");
            setFXSetting("theme.laf.fx.scrollbar.horizontal.decrement.button", "\"M 0 0 L 10 -8 L 10 8 z\"");
            setFXSetting("theme.laf.fx.scrollbar.horizontal.increment.button", "\"M 10 0 L 0 -8 L 0 8 z\"");
            setFXSetting(
                    "theme.laf.fx.checkbox.shape",
                    "\"M 28.28125 6.28125 L 11 23.5625 L 3.71875 16.28125 L 2.28125 17.71875 L 10.28125 25.71875 L 11 26.40625 L 11.71875 25.71875 L 29.71875 7.71875 L 28.28125 6.28125 z\"");
            if (getFocusColor() != null) {
                javafx.scene.paint.Color fxColor = JavaFXUtil.awtColorToFXColor(getFocusColor());
                javafx.scene.paint.Color faintFocusColor = javafx.scene.paint.Color.web(fxColor.toString(), .22);
                setFXSetting("theme.laf.fx.faint.focus.color", JavaFXUtil.colorToWeb(faintFocusColor));
            }
        }
    }

    /**
     * Light theme whose panel, label, text, selected-text, focus and button colors come from
     * JPMMLookAndFeel constants. Editing those constants changes this theme.
     */
    @SuppressWarnings("serial")
    private static class JPMorganMarketsTheme extends LAFNimbusTheme {

        public JPMorganMarketsTheme() {
            super();
            setKey("theme.default.JPMorganMarkets");
            setDisplayName("JPMorganMarkets");
            setExampleTheme(true);
        }

        @Override
        protected void setDefaults() {

            setPanelBgColor(JPMMLookAndFeel.BLUE_GRAY);
            setPanelTextureKey("theme.panel.texture.None");
            setBaseAccentColor(new Color(131, 158, 179));
            setLabelFgColor(JPMMLookAndFeel.LABEL_FG);
            setTextFgColor(JPMMLookAndFeel.LABEL_FG);
            setTextBgColor(Color.WHITE);
            setSelectedTextFgColor(Color.WHITE);
            setSelectedTextBgColor(JPMMLookAndFeel.SELECTED_TEXT_BG);
            // The focus color is the same constant as the selected-text background, so the faint
            // focus setting at the end derives from it.
            setFocusColor(JPMMLookAndFeel.SELECTED_TEXT_BG);
            // Together with Glacier, this is one of only two themes that set a button background.
            setButtonBgColor(JPMMLookAndFeel.DEFAULT_BUTTON_COLOR);
            setBigButtonSpinnerColor(blendColor(getBaseAccentColor(), new Color(240, 240, 240), 0.4, 0.6));

            setLauncherFgColor(Color.BLACK);
            setLauncherBgColor(new Color(168, 176, 183));
            setLauncherTextureKey("theme.panel.texture.Noise");
            setLauncherGradientKey("theme.panel.gradient.Rounded");

            setToolBarFgColor(JPMMLookAndFeel.LABEL_FG);
            setToolBarBgColor(JPMMLookAndFeel.BLUE_GRAY);
            setToolBarTextureKey("theme.panel.texture.None");
            setToolBarGradientKey("theme.panel.gradient.None");

            setColorSchemeName("Theme: JPMM");
            MMThemeColor montageColors = new MMThemeColor();
            montageColors.setPriceToSizeGradient(0);
            montageColors.setPriceToSizeGradientEndsAt(10);
            // The tier blend ends at JPMMLookAndFeel.GRAY_LIGHT, with 5 as the count argument, the
            // same count Glacier uses.
            montageColors.setTierColorsBlended(new Color(110, 157, 204), JPMMLookAndFeel.GRAY_LIGHT, 5);
            montageColors.setTierForegroundColor(Color.BLACK);
            montageColors.setLastTierColorLinked(false);
            montageColors.setHighFieldColors(Color.BLACK, new Color(0, 110, 220));
            montageColors.setLowFieldColors(Color.BLACK, new Color(220, 40, 0));
            this.setMMThemeColors(montageColors);

            LAFOrderColors tradeColors = new LAFOrderColors();
            // Both the row background and the text come from the color scheme, with the standard
            // initializer, so rows follow the scheme as it stands at this point.
            ColorScheme cs = this.getColorScheme();
            Color csBG = cs.getColor("BG");
            Color csFG = cs.getColor("FG");
            tradeColors.initRowDefaultColors(csBG, csFG);

            this.setOrderColors(tradeColors);

            setFXSetting("theme.laf.fx.scrollbar.vertical.decrement.button", "\"M -8 0 L 0 -10 L 8 0 z\"");
            setFXSetting("theme.laf.fx.scrollbar.vertical.increment.button", "\"M -8 0 L 0 10 L 8 0 z\"");
            setFXSetting("theme.laf.fx.scrollbar.horizontal.decrement.button", "\"M 0 0 L 10 -8 L 10 8 z\"");
            setFXSetting("theme.laf.fx.scrollbar.horizontal.increment.button", "\"M 10 0 L 0 -8 L 0 8 z\"");
            setFXSetting(
                    "theme.laf.fx.checkbox.shape",
                    "\"M 28.28125 6.28125 L 11 23.5625 L 3.71875 16.28125 L 2.28125 17.71875 L 10.28125 25.71875 L 11 26.40625 L 11.71875 25.71875 L 29.71875 7.71875 L 28.28125 6.28125 z\"");
            if (getFocusColor() != null) {
                javafx.scene.paint.Color fxColor = JavaFXUtil.awtColorToFXColor(getFocusColor());
                javafx.scene.paint.Color faintFocusColor = javafx.scene.paint.Color.web(fxColor.toString(), .22);
                setFXSetting("theme.laf.fx.faint.focus.color", JavaFXUtil.colorToWeb(faintFocusColor));
            }

        }
    }

    /**
     * Light blue-gray theme with noise textures, a button background color, and rows taken from
     * its color scheme.
     */
    @SuppressWarnings("serial")
    private static class GlacierTheme extends LAFNimbusTheme {
        public GlacierTheme() {
            super();
            setKey("theme.default.Glacier");
            setDisplayName("Glacier Theme");
            setExampleTheme(true);
        }

        @Override
        protected void setDefaults() {

            // The palette is kept in locals with constant-style names. Only this method uses them:
            // BLUE_GRAY sets the panel, LABEL_FG the label and text, SELECTED_TEXT_BG both
            // selection and focus, and GRAY_LIGHT the end of the tier blend.
            Color GRAY_LIGHT = new Color(0xEEEEEE);
            Color BLUE_GRAY = new Color(0xE6EBF0);
            Color LABEL_FG = new Color(0x202020);
            final Color SELECTED_TEXT_BG = new Color(0x2b82d8);

            final Color DEFAULT_BUTTON_COLOR = new Color(0xf3f8fd);

            setPanelBgColor(BLUE_GRAY);
            setPanelTextureKey("theme.panel.texture.None");
            setBaseAccentColor(new Color(131, 158, 179));
            setLabelFgColor(LABEL_FG);
            setTextFgColor(LABEL_FG);
            setTextBgColor(Color.WHITE);
            setSelectedTextFgColor(Color.WHITE);
            setSelectedTextBgColor(SELECTED_TEXT_BG);
            setFocusColor(SELECTED_TEXT_BG);
            setButtonBgColor(DEFAULT_BUTTON_COLOR);
            setBigButtonSpinnerColor(blendColor(getBaseAccentColor(), new Color(240, 240, 240), 0.4, 0.6));

            setLauncherFgColor(Color.BLACK);
            setLauncherBgColor(new Color(183, 194, 204));
            setLauncherTextureKey("theme.panel.texture.Noise");
            setLauncherGradientKey("theme.panel.gradient.Rounded");

            setToolBarFgColor(Color.BLACK);
            // The toolbar background 0xb7c2cc is the hex form of the launcher's (183, 194, 204),
            // repeated as a separate literal.
            setToolBarBgColor(new Color(0xb7c2cc));
            setToolBarTextureKey("theme.panel.texture.Noise");
            setToolBarGradientKey("theme.panel.gradient.None");

            setColorSchemeName("Theme: Glacier");
            MMThemeColor montageColors = new MMThemeColor();
            montageColors.setPriceToSizeGradient(0);
            montageColors.setPriceToSizeGradientEndsAt(10);
            montageColors.setTierColorsBlended(new Color(110, 157, 204), GRAY_LIGHT, 5);
            montageColors.setTierForegroundColor(Color.BLACK);
            montageColors.setLastTierColorLinked(false);
            montageColors.setHighFieldColors(Color.BLACK, new Color(0, 110, 220));
            montageColors.setLowFieldColors(Color.BLACK, new Color(220, 40, 0));
            this.setMMThemeColors(montageColors);

            LAFOrderColors tradeColors = new LAFOrderColors();
            ColorScheme cs = this.getColorScheme();
            // The row colors come from the scheme read after setColorSchemeName("Theme: Glacier"),
            // paired with the standard initializer.
            Color csBG = cs.getColor("BG");
            Color csFG = cs.getColor("FG");
            tradeColors.initRowDefaultColors(csBG, csFG);

            this.setOrderColors(tradeColors);

            setFXSetting("theme.laf.fx.scrollbar.vertical.decrement.button", "\"M -8 0 L 0 -10 L 8 0 z\"");
            setFXSetting("theme.laf.fx.scrollbar.vertical.increment.button", "\"M -8 0 L 0 10 L 8 0 z\"");
            setFXSetting("theme.laf.fx.scrollbar.horizontal.decrement.button", "\"M 0 0 L 10 -8 L 10 8 z\"");
            setFXSetting("theme.laf.fx.scrollbar.horizontal.increment.button", "\"M 10 0 L 0 -8 L 0 8 z\"");
            setFXSetting(
                    "theme.laf.fx.checkbox.shape",
                    "\"M 28.28125 6.28125 L 11 23.5625 L 3.71875 16.28125 L 2.28125 17.71875 L 10.28125 25.71875 L 11 26.40625 L 11.71875 25.71875 L 29.71875 7.71875 L 28.28125 6.28125 z\"");
            if (getFocusColor() != null) {
                javafx.scene.paint.Color fxColor = JavaFXUtil.awtColorToFXColor(getFocusColor());
                javafx.scene.paint.Color faintFocusColor = javafx.scene.paint.Color.web(fxColor.toString(), .22);
                setFXSetting("theme.laf.fx.faint.focus.color", JavaFXUtil.colorToWeb(faintFocusColor));
            }

        }
    }

    /**
     * Key "theme.default.BlueDusk", shown as "Rentazo Blue Theme"; getPredefinedTheme maps that
     * key to this class.
     */
    @SuppressWarnings("serial")
    private static class RentazoBlueTheme extends LAFNimbusTheme {

        public RentazoBlueTheme() {
            super();
            setKey("theme.default.BlueDusk");
            setDisplayName("Rentazo Blue Theme");
            setExampleTheme(true);

        }

        /**
         * Uses one local SELECTED_TEXT_BG (0x007fdc) for the selected-text background, the focus
         * color and the start of the montage tier blend, so changing it moves all three together.
         * The toolbar and launcher share (29, 54, 71) as separate literals, with no textures or
         * gradients.
         */
        @Override
        protected void setDefaults() {

            final Color SELECTED_TEXT_BG = new Color(0x007fdc);
            setPanelBgColor(new Color(40, 67, 87));
            setPanelTextureKey("theme.panel.texture.None");
            setBaseAccentColor(new Color(0x103040));
            setLabelFgColor(Color.WHITE);
            setTextFgColor(Color.WHITE);
            setTextBgColor(new Color(24, 48, 64));
            setSelectedTextFgColor(Color.WHITE);
            setSelectedTextBgColor(SELECTED_TEXT_BG);
            setFocusColor(SELECTED_TEXT_BG);
            setBigButtonSpinnerColor(blendColor(getBaseAccentColor(), new Color(240, 240, 240), 0.4, 0.6));

            setLauncherFgColor(Color.WHITE);
            setLauncherBgColor(new Color(29, 54, 71));
            setLauncherTextureKey("theme.panel.texture.None");
            setLauncherGradientKey("theme.panel.gradient.None");

            setToolBarFgColor(Color.WHITE);
            setToolBarBgColor(new Color(29, 54, 71));
            setToolBarTextureKey("theme.panel.texture.None");
            setToolBarGradientKey("theme.panel.gradient.None");

            setColorSchemeName("Theme: Blue Dusk");

            MMThemeColor montageColors = new MMThemeColor();

            // use L1 colors for price ladder and buy/sell columns
            montageColors.setPriceToSizeGradient(0);
            montageColors.setPriceToSizeGradientEndsAt(10);
            montageColors.setTierColorsBlended(SELECTED_TEXT_BG, new Color(24, 45, 60), 6);
            montageColors.setTierForegroundColor(Color.WHITE);
            montageColors.setLastTierColorLinked(false);
            // The high and low field backgrounds use the L1_GREEN_COLOR and L1_RED_COLOR constants
            // rather than literals.
            montageColors.setHighFieldColors(Color.BLACK, L1_GREEN_COLOR);
            montageColors.setLowFieldColors(Color.BLACK, L1_RED_COLOR);
            this.setMMThemeColors(montageColors);

            LAFOrderColors tradeColors = new LAFOrderColors();
            ColorScheme cs = this.getColorScheme();
            Color csBG = Color.BLACK;
            Color csFG = cs.getColor("FG");
            // Only this theme calls initRowDefaultColorsL1, passing a black background and the
            // scheme's FG. The dark option-type colors are added just after it.
            tradeColors.initRowDefaultColorsL1(csBG, csFG);

            this.setOrderColors(tradeColors);
            this.setOptionTypeColors(LAFOptionTypeColors.createDarkThemeInstance());

            setFXSetting("theme.laf.fx.scrollbar.vertical.decrement.button", "\"M -8 0 L 0 -10 L 8 0 z\"");
            setFXSetting("theme.laf.fx.scrollbar.vertical.increment.button", "\"M -8 0 L 0 10 L 8 0 z\"");
            setFXSetting("theme.laf.fx.scrollbar.horizontal.decrement.button", "\"M 0 0 L 10 -8 L 10 8 z\"");
            setFXSetting("theme.laf.fx.scrollbar.horizontal.increment.button", "\"M 10 0 L 0 -8 L 0 8 z\"");
            setFXSetting(
                    "theme.laf.fx.checkbox.shape",
                    "\"M 28.28125 6.28125 L 11 23.5625 L 3.71875 16.28125 L 2.28125 17.71875 L 10.28125 25.71875 L 11 26.40625 L 11.71875 25.71875 L 29.71875 7.71875 L 28.28125 6.28125 z\"");
            if (getFocusColor() != null) {
                javafx.scene.paint.Color fxColor = JavaFXUtil.awtColorToFXColor(getFocusColor());
                javafx.scene.paint.Color faintFocusColor = javafx.scene.paint.Color.web(fxColor.toString(), .22);
                setFXSetting("theme.laf.fx.faint.focus.color", JavaFXUtil.colorToWeb(faintFocusColor));
            }
        }
    }
}
