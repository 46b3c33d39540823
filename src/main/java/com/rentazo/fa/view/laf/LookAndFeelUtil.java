package com.rentazo.fa.view.laf;

import com.rentazo.fa.view.ImageUtil;
import com.rentazo.util.StringOut;

import java.awt.Color;
import java.awt.Window;

import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.nimbus.NimbusLookAndFeel;

/**
 * Installs the Swing look and feel that a LAFTheme asks for (Nimbus or the platform's own), makes
 * that theme the one LAFSettings reads, and answers questions about the platform, the installed
 * look and feel and the active style. Also holds the colour arithmetic the themes use.
 */
public class LookAndFeelUtil implements LAFConstants
{
    private static final String OS_NAME = System.getProperty("os.name", "").toLowerCase();

    /**
     * The flat button and field style is used with Nimbus.
     */
    private static final boolean USE_FLAT_STYLE = true;

    /**
     * The theme last installed by setLookAndFeel; null until one is.
     */
    private static LAFTheme installedTheme = null;

    private LookAndFeelUtil()
    {
    }

    // ---------------------------------------------------------------- platform

    public static boolean isMac()
    {
        return OS_NAME.startsWith("mac");
    }

    public static boolean isWindows()
    {
        return OS_NAME.startsWith("windows");
    }

    public static boolean isUnix()
    {
        return !isMac() && !isWindows();
    }

    // ---------------------------------------------------------------- installed look and feel

    public static boolean isLookAndFeelNimbus()
    {
        return UIManager.getLookAndFeel() instanceof NimbusLookAndFeel;
    }

    public static boolean isLookAndFeelSystem()
    {
        LookAndFeel laf = UIManager.getLookAndFeel();
        return laf != null && laf.getClass().getName().equals(UIManager.getSystemLookAndFeelClassName());
    }

    /**
     * True when the active theme is the Morgan Markets theme, which has painters of its own.
     */
    public static boolean isMorganMarketsLAF()
    {
        return THEME_JPMM.equalsIgnoreCase(LAFSettings.getKey());
    }

    /**
     * True when the active theme is drawn in the flat style: a Nimbus theme other than Morgan
     * Markets.
     */
    public static boolean isFlat()
    {
        return USE_FLAT_STYLE && LAFSettings.isNimbusLookAndFeel() && !isMorganMarketsLAF();
    }

    /**
     * True when the flat style draws square corners rather than rounded ones.
     */
    public static boolean isSquareCornersLAF()
    {
        return isFlat() && !LAFSettings.isComponentStylingRounded();
    }

    /**
     * Theme colours and fonts apply only to themes drawn by Nimbus; the system look and feel
     * keeps the platform's own.
     */
    public static boolean isEnableLAFThemes()
    {
        return !LAFSettings.isSystemLookAndFeel();
    }

    /**
     * The installed theme, or the theme the user chose when none is installed yet.
     */
    public static LAFTheme getCurrentTheme()
    {
        LAFTheme theme = installedTheme;
        if (theme == null)
        {
            theme = LAFThemeCache.getCurrentTheme();
        }
        return theme;
    }

    // ---------------------------------------------------------------- installing

    /**
     * Makes sure Nimbus is among the installed look and feels, so it can be chosen by name.
     */
    public static void installAllLookAndFeels()
    {
        String nimbus = NimbusLookAndFeel.class.getName();
        for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels())
        {
            if (info.getClassName().equals(nimbus))
                return;
        }
        UIManager.installLookAndFeel("Nimbus", nimbus);
    }

    /**
     * Installs Nimbus with its own defaults, without a theme.
     *
     * @return whether it was installed
     */
    public static boolean installLafNimbus()
    {
        try
        {
            UIManager.setLookAndFeel(new NimbusLookAndFeel());
            return true;
        }
        catch (Exception e)
        {
            StringOut.printException(e);
            return false;
        }
    }

    /**
     * Installs the platform's default theme, before any user setting is known.
     */
    public static void initDefaultLookAndFeel()
    {
        installAllLookAndFeels();
        String key = isUnix() ? "theme.default.NimbusDefault" : THEME_SYSTEM;
        install(LAFThemeFactory.getPredefinedTheme(key), false);
    }

    /**
     * Installs the theme the user chose (or the platform default).
     */
    public static void loadCurrentTheme()
    {
        install(LAFThemeCache.getCurrentTheme(), true);
    }

    /**
     * Installs the current theme again, so components made from now on take its defaults.
     */
    public static void refreshLookAndFeel()
    {
        install(getCurrentTheme(), false);
    }

    /**
     * Installs the look and feel the theme asks for, with the theme's defaults before and after
     * it, makes the theme the one LAFSettings reads, and updates the open windows.
     */
    public static void setLookAndFeel(LAFTheme theme)
    {
        install(theme, true);
    }

    private static void install(LAFTheme theme, boolean createCSSandJSON)
    {
        if (theme == null)
            return;
        LAFTheme previous = installedTheme;
        if (previous != null)
            previous.clearDeveloperUIDefaults();

        installedTheme = theme;
        LAFSettings.setCurrentTheme(theme, false);

        theme.setLookAndFeelPreInit();
        try
        {
            if (theme.isNimbusLookAndFeel())
                UIManager.setLookAndFeel(new NimbusLookAndFeel());
            else
                UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        }
        catch (Exception e)
        {
            StringOut.printException(e);
        }
        theme.setLookAndFeelPostInit();
        // The FX css takes the button, table header and text area colours of the installed look
        // and feel, so it is written once that is in place.
        if (createCSSandJSON)
            LAFSettings.setCurrentTheme(theme, true);

        for (Window window : Window.getWindows())
        {
            SwingUtilities.updateComponentTreeUI(window);
        }
    }

    // ---------------------------------------------------------------- colours

    /**
     * Weighted mix of two colours, channel by channel (alpha included): a * percentA + b *
     * percentB, kept within 0..255.
     */
    public static Color blendColor(Color a, Color b, double percentA, double percentB)
    {
        return new Color(mix(a.getRed(), b.getRed(), percentA, percentB), mix(a.getGreen(), b.getGreen(), percentA, percentB),
                mix(a.getBlue(), b.getBlue(), percentA, percentB), mix(a.getAlpha(), b.getAlpha(), percentA, percentB));
    }

    public static Color blendColor(int rgb1, int rgb2, double percentA, double percentB)
    {
        return blendColor(new Color(rgb1), new Color(rgb2), percentA, percentB);
    }

    private static int mix(int a, int b, double percentA, double percentB)
    {
        return Math.max(0, Math.min(255, (int) Math.round(a * percentA + b * percentB)));
    }

    /**
     * The colour with its saturation raised by amount (0..1), hue and brightness kept.
     */
    public static Color increaseSaturation(Color color, double amount)
    {
        float[] hsb = Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), null);
        float saturation = (float) Math.max(0.0, Math.min(1.0, hsb[1] + amount));
        Color result = Color.getHSBColor(hsb[0], saturation, hsb[2]);
        return new Color(result.getRed(), result.getGreen(), result.getBlue(), color.getAlpha());
    }

    /**
     * A border colour that stands out from the background: a light background gets a darker
     * shade, a dark one a lighter shade, moved by fraction (0..1) towards black or white.
     */
    public static Color deriveBorderColor(Color background, double fraction)
    {
        Color target = ImageUtil.getLuminosity(background) >= 128 ? Color.BLACK : Color.WHITE;
        Color result = blendColor(background, target, 1.0 - fraction, fraction);
        return new Color(result.getRed(), result.getGreen(), result.getBlue(), background.getAlpha());
    }
}
