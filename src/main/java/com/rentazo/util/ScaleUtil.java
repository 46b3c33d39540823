package com.rentazo.util;

import java.awt.HeadlessException;
import java.awt.Toolkit;

/**
 * Scales sizes given for a 96 DPI screen to the screen in use. Scaling applies when the program
 * does its own scaling (it is DPI aware, set by sun.java2d.dpiaware) and the screen is not at 96
 * DPI; sizes stored in settings are reverted to 96 DPI first, so they read the same on any screen.
 */
public final class ScaleUtil {

    /** The resolution sizes in the code are given for. */
    private static final int BASE_DPI = 96;

    private static volatile int systemDPI = BASE_DPI;
    private static volatile boolean doScaling = Boolean.getBoolean("sun.java2d.dpiaware");

    private ScaleUtil() {
    }

    public static void setSystemDPI(int dpi) {
        if (dpi > 0) {
            systemDPI = dpi;
        }
    }

    public static int getSystemDPI() {
        return systemDPI;
    }

    public static void setDoScaling(boolean scaling) {
        doScaling = scaling;
    }

    /**
     * @return whether sizes (fonts among them) are scaled for this screen
     */
    public static boolean shouldScaleFont() {
        return doScaling && systemDPI != BASE_DPI;
    }

    private static double getScale() {
        return shouldScaleFont() ? (double) systemDPI / BASE_DPI : 1.0;
    }

    /**
     * @return the size for this screen, for example 12 gives 18 at 144 DPI
     */
    public static int deriveSize(int size) {
        return (int) Math.round(size * getScale());
    }

    public static float deriveSizeFloat(float size) {
        return (float) (size * getScale());
    }

    /**
     * @return the 96 DPI size of a size on this screen, the reverse of deriveSize
     */
    public static int revertSize(int size) {
        return (int) Math.round(size / getScale());
    }

    /**
     * @return the toolkit's screen resolution, or 96 where there is no screen
     */
    public static int getScreenResolution(Toolkit toolkit) {
        try {
            return toolkit.getScreenResolution();
        } catch (HeadlessException e) {
            return BASE_DPI;
        }
    }
}
