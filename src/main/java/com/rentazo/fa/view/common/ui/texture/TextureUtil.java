/*
 * Builds background images for panels at a given size: a flat color fill, a two-color vertical
 * split, or a fixed gray fill. Each can be passed through a noise or brushed-metal filter from the
 * JH Labs image library. Every builder creates an image compatible with the default screen's
 * configuration and paints the base. It applies the filter only when the current theme enables
 * panel textures and gradients, and otherwise returns the plain base. A zero or negative width or
 * height yields null.
 */
package com.rentazo.fa.view.common.ui.texture;

import com.jhlabs.image.BrushedMetalFilter;
import com.jhlabs.image.NoiseFilter;
import com.rentazo.fa.view.laf.LookAndFeelUtil;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.LinearGradientPaint;
import java.awt.MultipleGradientPaint;
import java.awt.image.BufferedImage;

public class TextureUtil {

    /**
     * Default screen device, looked up on the first image request and reused by every later call.
     */
    private static GraphicsDevice device = null;

    public static BufferedImage getBrushedMetalImage(final Color color, final int width, final int height) {
        // Defaults: blur radius 20, amount 0.2 and no shine.
        return getBrushedMetalImage(color, width, height, 20, 0.2f, 0.0f);
    }

    public static BufferedImage getBrushedMetalImage(final Color color, final int width, final int height,
                                                     final int radius, final float amount,
                                                     final float shine) {
        BufferedImage backgroundImage = null;
        // A zero or negative size skips all work and returns null, so callers must handle a
        // missing image.
        if (width > 0 && height > 0) {
            final BrushedMetalFilter brushedMetalFilter = new BrushedMetalFilter(color.getRGB(), radius, amount,
                    false, shine);
            backgroundImage = getGraphicsConfig().createCompatibleImage(width, height);
            Graphics2D g2d = (Graphics2D) backgroundImage.getGraphics();
            // The base is a fixed gray, and color reaches only the filter, so with textures
            // disabled the image stays this gray whatever color is passed.
            g2d.setColor(new Color(0x888888));
            g2d.fillRect(0, 0, width, height);
            if (LookAndFeelUtil.getCurrentTheme().isEnablePanelTexturesGradients()) {
                // A null destination makes the filter allocate a new image, which replaces the
                // painted base.
                backgroundImage = brushedMetalFilter.filter(backgroundImage, null);
            }
        }

        return backgroundImage;
    }

    private static GraphicsConfiguration getGraphicsConfig() {
        // Only the device is cached; its default configuration is fetched again on every call.
        if (device == null) {
            final GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
            device = env.getDefaultScreenDevice();
        }
        return device.getDefaultConfiguration();
    }

    public static BufferedImage getGradientNoiseImage(final Color color1, final Color color2, final int width,
            final int height) {
        BufferedImage backgroundImage = null;
        if (width > 0 && height > 0) {
            final NoiseFilter noiseFilter = new NoiseFilter();
            // Same amount 10 and density 0.5 as the getNoiseImage defaults, but fixed here.
            noiseFilter.setAmount(10);
            noiseFilter.setDensity(0.5f);
            backgroundImage = getGraphicsConfig().createCompatibleImage(width, height);
            // Stops at 0.49 and 0.51 keep color1 over the top half and color2 over the bottom,
            // with a narrow blend between them: for height 100 the switch happens across roughly
            // rows 49 to 51.
            final float[] fractions = {0f, 0.49f, 0.51f, 1f};
            final Color[] colors = {color1, color1, color2, color2};
            // The gradient runs from y 0 to y height at x 0, so it changes only vertically;
            // NO_CYCLE holds the end colors beyond both ends.
            final LinearGradientPaint lpaint = new LinearGradientPaint(0, 0, 0, height, fractions, colors,
                    MultipleGradientPaint.CycleMethod.NO_CYCLE);
            Graphics2D g2d = (Graphics2D) backgroundImage.getGraphics();
            g2d.setPaint(lpaint);
            g2d.fillRect(0, 0, width, height);
            if (LookAndFeelUtil.getCurrentTheme().isEnablePanelTexturesGradients()) {
                backgroundImage = noiseFilter.filter(backgroundImage, null);
            }
        }

        return backgroundImage;
    }

    public static BufferedImage getNoiseImage(final Color color, final int width, final int height) {
        // Defaults: noise amount 10, density 0.5.
        return getNoiseImage(color, width, height, 10, 0.5f);
    }

    public static BufferedImage getNoiseImage(final Color color, final int width, final int height,
                                              final int noiseAmount, final float noiseDensity) {
        BufferedImage backgroundImage = null;
        if (width > 0 && height > 0) {
            final NoiseFilter noiseFilter = new NoiseFilter();
            noiseFilter.setAmount(noiseAmount);
            noiseFilter.setDensity(noiseDensity);
            backgroundImage = getGraphicsConfig().createCompatibleImage(width, height);
            Graphics2D g2d = (Graphics2D) backgroundImage.getGraphics();
            g2d.setColor(color);
            g2d.fillRect(0, 0, width, height);
            // With textures turned off by the theme, only the flat color fill is returned.
            if (LookAndFeelUtil.getCurrentTheme().isEnablePanelTexturesGradients()) {
                backgroundImage = noiseFilter.filter(backgroundImage, null);
            }
        }

        return backgroundImage;
    }

}
