package com.rentazo.fa.view.util;

import com.rentazo.util.StringOut;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Dialog;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Shape;
import java.awt.IllegalComponentStateException;
import java.awt.Window;

/**
 * Translucent and shaped windows, where the screen supports them: opacity of a whole window,
 * transparent window backgrounds (per-pixel translucency) and window shapes. Where the screen
 * or the window (a decorated one) does not allow it, the call is skipped.
 */
public final class AWTUtilitiesWrapper {

    private AWTUtilitiesWrapper() {
    }

    private static GraphicsDevice device(Window window) {
        GraphicsConfiguration gc = window.getGraphicsConfiguration();
        return gc != null ? gc.getDevice() : GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
    }

    private static boolean isDecorated(Window window) {
        if (window instanceof Frame) {
            return !((Frame) window).isUndecorated();
        }
        if (window instanceof Dialog) {
            return !((Dialog) window).isUndecorated();
        }
        return false;
    }

    private static boolean isSupported(Window window, GraphicsDevice.WindowTranslucency kind) {
        return !GraphicsEnvironment.isHeadless() && device(window).isWindowTranslucencySupported(kind);
    }

    /**
     * @param opacity 0 (invisible) to 1 (opaque), for the whole window
     */
    public static void setWindowOpacity(Window window, float opacity) {
        if (isSupported(window, GraphicsDevice.WindowTranslucency.TRANSLUCENT) && !isDecorated(window)) {
            window.setOpacity(Math.max(0f, Math.min(1f, opacity)));
        }
    }

    /**
     * A window that is not opaque has a transparent background, so only what its content paints
     * shows.
     */
    public static void setWindowOpaque(Window window, boolean opaque) {
        if (isSupported(window, GraphicsDevice.WindowTranslucency.PERPIXEL_TRANSLUCENT) && !isDecorated(window)) {
            Color bg = window.getBackground();
            if (bg == null) {
                bg = Color.WHITE;
            }
            window.setBackground(new Color(bg.getRed(), bg.getGreen(), bg.getBlue(), opaque ? 255 : 0));
        }
    }

    public static void setWindowShape(Window window, Shape shape) {
        if (isSupported(window, GraphicsDevice.WindowTranslucency.PERPIXEL_TRANSPARENT) && !isDecorated(window)) {
            try {
                window.setShape(shape);
            } catch (UnsupportedOperationException | IllegalComponentStateException e) {
                StringOut.printException(e);
            }
        }
    }

    /**
     * A configuration of the default screen that can draw translucent windows, or the default one
     * when there is none.
     */
    public static GraphicsConfiguration getTranslucencyCapableGC() {
        if (GraphicsEnvironment.isHeadless()) {
            return null;
        }
        GraphicsDevice device = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
        for (GraphicsConfiguration gc : device.getConfigurations()) {
            if (gc.isTranslucencyCapable()) {
                return gc;
            }
        }
        return device.getDefaultConfiguration();
    }
}
