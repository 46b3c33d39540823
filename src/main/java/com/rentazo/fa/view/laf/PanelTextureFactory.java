/*
 * Builds small repeating texture images for Swing panel backgrounds and a Painter that tiles them
 * across a panel. Each generated texture is an indexed-color image: a palette of mostly
 * translucent black or white entries, chosen by the panel color's luminance, plus a fixed grid of
 * palette indices. A texture key, matched ignoring case, selects the builder. The painter keeps a
 * cached TexturePaint. When anchored to the screen, it rebuilds that paint whenever the panel
 * moves on screen, so the pattern stays aligned with screen coordinates. It fills only the clip
 * area of each repaint.
 */
package com.rentazo.fa.view.laf;

import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.ViewUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.TexturePaint;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.IndexColorModel;
import java.awt.image.Raster;
import java.awt.image.SampleModel;
import java.awt.image.SinglePixelPackedSampleModel;
import java.awt.image.WritableRaster;
import java.util.ArrayList;
import java.util.Random;

import javax.swing.JPanel;
import javax.swing.Painter;

/**
 * Holds only static factory and color helpers plus private nested texture builders. Callers ask
 * for either a painter or a bare image by texture key and panel color.
 */
public class PanelTextureFactory implements LAFConstants {

    /**
     * Private, so the class is reached only through its static methods.
     */
    private PanelTextureFactory() {
    }

    /**
     * Wraps a caller-supplied image. Passing true anchors the tiles to screen coordinates; passing
     * false anchors them to the panel's own origin.
     */
    public static Painter<Component> getTexturePainter(BufferedImage textureImage,
            boolean useScreenOrigin) {
        return new PanelTexturePainter(textureImage, useScreenOrigin);
    }

    /**
     * Returns null, not a do-nothing painter, when the key is null, empty or unknown, so callers
     * must check before installing the result. Painters made here always anchor to the screen
     * origin.
     */
    public static Painter<Component> getTexturePainter(String textureType, Color panelColor) {
        BufferedImage textureImage = getTextureImage(textureType, panelColor);
        if (textureImage != null) {
            return new PanelTexturePainter(textureImage, true);
        }
        return null;
    }

    /**
     * Keys are compared ignoring case, so "THEME.PANEL.TEXTURE.DENIM" selects the denim builder. A
     * null or empty key, or one matching no branch, leaves the result null. Each builder uses
     * panelColor only through getLuminence, which picks one of two palettes.
     */
    public static BufferedImage getTextureImage(String textureType, Color panelColor) {
        BufferedImage textureImage = null;
        if (textureType != null && textureType.length() > 0) {
            if ("theme.panel.texture.Ribbed".equalsIgnoreCase(textureType)) {
                textureImage = RibbedTexture.createTextureImage(panelColor);
            } else if ("theme.panel.texture.Canvas1".equalsIgnoreCase(textureType)) {
                textureImage = CanvasTexture.createTextureImage(panelColor);
            } else if ("theme.panel.texture.Canvas2".equalsIgnoreCase(textureType)) {
                textureImage = CanvasTexture2.createTextureImage(panelColor);
            } else if ("theme.panel.texture.Canvas3".equalsIgnoreCase(textureType)
                    || "theme.panel.texture.Canvas3".equalsIgnoreCase(textureType)) {
                textureImage = CanvasTexture3.createTextureImage(panelColor);
            } else if ("theme.panel.texture.CarbonFiber1".equalsIgnoreCase(textureType)) {
                textureImage = CarbonFiberA1.createTextureImage(panelColor);
            } else if ("theme.panel.texture.CarbonFiber2".equalsIgnoreCase(textureType)) {
                textureImage = CarbonFiberA2.createTextureImage(panelColor);
            } else if ("theme.panel.texture.Suede".equalsIgnoreCase(textureType)) {
                // The Suede key is served by the felt texture builder.
                textureImage = FeltTexture.createTextureImage(panelColor);
            } else if ("theme.panel.texture.Denim".equalsIgnoreCase(textureType)) {
                textureImage = DenimTexture.createTextureImage(panelColor);
            }
        }
        return textureImage;
    }

    /**
     * The result lies in 0..255. For white it is (2*255 + 5*255 + 255) >> 3 = 2040 >> 3 = 255. For
     * Color(100, 200, 50) it is (200 + 1000 + 50) >> 3 = 1250 >> 3 = 156, so green dominates. The
     * shift by 3 divides by 8, the sum of the weights, and truncates.
     */
    public static int getLuminence(Color color) {
        if (color == null) {
            // if no color given, assume a mid-level luminence
            return 128;
        }
        int red = color.getRed();
        int blue = color.getBlue();
        int green = color.getGreen();
        // weighted approximation: (2R + 5G + B) / 8
        return ((red + red + green + green + green + green + green + blue) >> 3);
    }

    /**
     * Requires a non-null color, unlike getLuminence. Red, green and blue must each exceed 228, so
     * 229 on all three counts as white, but 228 on any single channel does not.
     */
    public static boolean isWhite(Color color) {
        return color.getRed() > 228 && color.getBlue() > 228 && color.getGreen() > 228;
    }

    /**
     * Keeps a cached TexturePaint and the screen location it was built for. Both are reused across
     * paint calls, so the paint is rebuilt only when the panel has moved.
     */
    private static class PanelTexturePainter implements Painter {
        boolean useScreenOrigin = true;
        BufferedImage textureImage = null;
        /**
         * Built lazily in paint and reset to null when the screen location changes.
         */
        TexturePaint texturePaint = null;
        /**
         * Read and updated only when useScreenOrigin is true.
         */
        Point lastLocationOnScreen = null; // use this if location of panel
                                           // changes
        Rectangle tmpClipRect = new Rectangle();

        public PanelTexturePainter(BufferedImage textureImage, boolean useScreenOrigin) {
            this.textureImage = textureImage;
            this.useScreenOrigin = useScreenOrigin;
        }

        /**
         * Paints only on JPanels that are showing and opaque. Any such panel can opt out by
         * setting the client property "disableTexturePaint" to Boolean.TRUE. The property value is
         * cast directly, so it must be a Boolean if present.
         */
        private boolean shouldPaintTexture(Component comp) {
            if (comp != null && comp.isShowing() && comp.isOpaque() && comp instanceof JPanel) {
                JPanel panel = (JPanel)comp;
                Boolean value = (Boolean)panel.getClientProperty("disableTexturePaint");
                // The null check guards the unboxing, so an absent property leaves texture
                // painting on.
                if (value != null && value) {
                    return false;
                }
                return true;
            }
            return false;
        }

        @Override
        public void paint(Graphics2D g, Object obj, int width, int height) {
            // The cast runs before any check, so obj must be a Component or null. A null is then
            // rejected by shouldPaintTexture.
            Component comp = (Component)obj;
            // Nothing is painted for a missing image or a zero-sized area.
            if (textureImage == null || width == 0 || height == 0) {
                return;
            }
            if (!shouldPaintTexture(comp)) {
                return;
            }

            // Works on a copy so that the rendering hint and paint set below do not leak into the
            // caller's Graphics. The copy is disposed in the finally block.
            Graphics2D g2d = (Graphics2D)g.create();
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            // Only the clip bounds are filled, not the full width and height, so a partial repaint
            // touches just its dirty area.
            g2d.getClipBounds(tmpClipRect);

            if (useScreenOrigin) {
                // getLocationOnScreen throws IllegalComponentStateException for a component that
                // is not showing. The isShowing test in shouldPaintTexture rules that case out
                // before this call.
                Point pt = comp.getLocationOnScreen();
                // Moving the panel invalidates the cached paint. On the first call
                // lastLocationOnScreen is null, so the comparison fails and the location is
                // recorded.
                if (!pt.equals(lastLocationOnScreen)) {
                    texturePaint = null;
                    lastLocationOnScreen = pt;
                }
                if (texturePaint == null) {
                    // Anchoring the tile at the negated screen position aligns the pattern with
                    // screen coordinates, so neighbouring panels using the same image tile without
                    // a seam. For example, a panel at screen (101, 42) with a 4x4 image gets the
                    // anchor (-101, -42). Its local pixel (3, 2) is screen pixel (104, 44), and
                    // both fall at offset (0, 0) within a tile.
                    Rectangle rect = new Rectangle(-pt.x, -pt.y, textureImage.getWidth(),
                            textureImage.getHeight());
                    texturePaint = new TexturePaint(textureImage, rect);
                }
            } else {
                // Without screen anchoring, the tile starts at the panel's own (0, 0). The paint
                // is then built once and kept for the painter's lifetime.
                if (texturePaint == null) {
                    Rectangle rect = new Rectangle(0, 0, textureImage.getWidth(),
                            textureImage.getHeight());
                    texturePaint = new TexturePaint(textureImage, rect);
                }
            }
            // Saved so the catch block can fall back to the caller's original paint.
            Paint oldPaint = g2d.getPaint();
            if (texturePaint != null) {
                g2d.setPaint(texturePaint);
            }

            try {
                g2d.fillRect(tmpClipRect.x, tmpClipRect.y, tmpClipRect.width, tmpClipRect.height);
            } catch (Error e) {
                // on error, fill with the previous paint instead of the texture
                g2d.setPaint(oldPaint);
                g2d.fillRect(tmpClipRect.x, tmpClipRect.y, tmpClipRect.width, tmpClipRect.height);
            } finally {
                g2d.dispose();
            }
        }
    }

    /**
     * Builds a 4x4 indexed tile in which each row of four pixels uses a single palette index,
     * giving horizontal bands.
     */
    private static class RibbedTexture {

        public static BufferedImage createTextureImage(Color panelColor) {

            // generate ColorModel
            ColorModel colorModel = generateColorModel(panelColor);
            // generate byte[] for pixels
            byte[] pixels = generatePixels();
            // With a single mask of 0xF, each byte holds one pixel and its low four bits are read
            // as the palette index, so indices up to 15 can be stored.
            int[] bitMasks = new int[] {
                0xF
            };

            // create image from ColorModel and pixels
            DataBuffer dbuf = new DataBufferByte(pixels, pixels.length, 0);
            // The sample model's scanline stride defaults to its width, so the array is read row
            // by row, four bytes per row.
            SampleModel sampleModel = new SinglePixelPackedSampleModel(DataBuffer.TYPE_BYTE, 4, 4,
                    bitMasks);
            // A null location places the raster at (0, 0), which BufferedImage requires.
            WritableRaster raster = Raster.createWritableRaster(sampleModel, dbuf, null);
            // Not premultiplied, and no properties are attached.
            return new BufferedImage(colorModel, raster, false, null);
        }

        /**
         * Every value must stay below the four-entry palette size set in generateColorModel.
         */
        private static byte[] generatePixels() {
            // 16 pixels
            return new byte[] {
                0,
                0,
                0,
                0,
                1,
                1,
                1,
                1,
                2,
                2,
                2,
                2,
                3,
                3,
                3,
                3
            };
        }

        /**
         * For either luminance the palette is the same: index 0 fully transparent, indices 1 and 2
         * white at alpha 2 and 1, and index 3 black at alpha 10, with alpha running 0..255.
         */
        private static ColorModel generateColorModel(Color color) {
            byte[] reds = new byte[4];
            byte[] greens = new byte[4];
            byte[] blues = new byte[4];
            byte[] alphas = new byte[4];

            int luminence = getLuminence(color);
            if (luminence < 80) {
                reds[0] = (byte)0;
                greens[0] = (byte)0;
                blues[0] = (byte)0;
                alphas[0] = (byte)0;

                reds[1] = (byte)255;
                greens[1] = (byte)255;
                blues[1] = (byte)255;
                alphas[1] = 2;

                reds[2] = (byte)255;
                greens[2] = (byte)255;
                blues[2] = (byte)255;
                alphas[2] = 1;

                reds[3] = (byte)0;
                greens[3] = (byte)0;
                blues[3] = (byte)0;
                alphas[3] = (byte)10;
            } else {
                reds[0] = (byte)0;
                greens[0] = (byte)0;
                blues[0] = (byte)0;
                alphas[0] = (byte)0;

                reds[1] = (byte)255;
                greens[1] = (byte)255;
                blues[1] = (byte)255;
                alphas[1] = 2;

                reds[2] = (byte)255;
                greens[2] = (byte)255;
                blues[2] = (byte)255;
                alphas[2] = 1;

                reds[3] = (byte)0;
                greens[3] = (byte)0;
                blues[3] = (byte)0;
                alphas[3] = (byte)10;
            }
            // Uses 6 bits per pixel and a map of 4 entries taken from the four parallel arrays.
            // Each array must hold at least that many entries.
            return new IndexColorModel(6, 4, reds, greens, blues, alphas);
        }
    }

    /**
     * Builds a 4x4 tile of three palette indices in an irregular grid. Its palette switches
     * between lightening and darkening marks according to panel luminance.
     */
    private static class CanvasTexture {

        public static BufferedImage createTextureImage(Color panelColor) {

            // generate ColorModel
            ColorModel colorModel = generateColorModel(panelColor);
            // generate byte[] for pixels
            byte[] pixels = generatePixels();
            int[] bitMasks = new int[] {
                0xF
            };

            // create image from ColorModel and pixels
            DataBuffer dbuf = new DataBufferByte(pixels, pixels.length, 0);
            SampleModel sampleModel = new SinglePixelPackedSampleModel(DataBuffer.TYPE_BYTE, 4, 4,
                    bitMasks);
            WritableRaster raster = Raster.createWritableRaster(sampleModel, dbuf, null);
            return new BufferedImage(colorModel, raster, false, null);
        }

        /**
         * Only indices 0 to 2 appear, which matches the three-entry palette.
         */
        private static byte[] generatePixels() {
            // 16 pixels
            return new byte[] {
                1,
                1,
                1,
                2,
                0,
                1,
                1,
                0,
                1,
                2,
                1,
                1,
                1,
                0,
                0,
                1
            };
        }

        /**
         * Below luminance 80 the palette is light gray (220) at alpha 20, 10 and 0, which lightens
         * dark panels. Otherwise it is black at alpha 0, 10 and 20, which darkens light ones.
         * Index 0 is therefore the strongest mark on dark panels and invisible on light ones, and
         * index 2 the reverse.
         */
        private static ColorModel generateColorModel(Color color) {
            byte[] reds = new byte[3];
            byte[] greens = new byte[3];
            byte[] blues = new byte[3];
            byte[] alphas = new byte[3];

            // Color(60, 60, 60) gives luminance 60 and the gray palette; Color(120, 120, 120)
            // gives 120 and the black palette.
            int luminence = getLuminence(color) + 0;
            if (luminence < 80) {
                reds[0] = (byte)220;
                greens[0] = (byte)220;
                blues[0] = (byte)220;
                alphas[0] = (byte)0x14; // 20

                reds[1] = (byte)220;
                greens[1] = (byte)220;
                blues[1] = (byte)220;
                alphas[1] = (byte)0x0a; // 10

                reds[2] = (byte)220;
                greens[2] = (byte)220;
                blues[2] = (byte)220;
                alphas[2] = (byte)0x0; // 0
            } else {
                reds[0] = (byte)0x0;
                greens[0] = (byte)0x0;
                blues[0] = (byte)0x0;
                alphas[0] = (byte)0x0; // 0

                reds[1] = (byte)0x0;
                greens[1] = (byte)0x0;
                blues[1] = (byte)0x0;
                alphas[1] = (byte)0x0a; // 10

                reds[2] = (byte)0x0;
                greens[2] = (byte)0x0;
                blues[2] = (byte)0x0;
                alphas[2] = (byte)0x14; // 20
            }
            return new IndexColorModel(6, 3, reds, greens, blues, alphas);
        }
    }

    /**
     * Builds an 8x8 tile of pseudo-random palette indices over an eight-entry palette.
     */
    private static class FeltTexture {

        public static BufferedImage createTextureImage(Color panelColor) {

            // generate ColorModel
            ColorModel colorModel = generateColorModel(panelColor);
            // generate byte[] for pixels
            byte[] pixels = generatePixels();
            int[] bitMasks = new int[] {
                0xF
            };

            // create image from ColorModel and pixels
            DataBuffer dbuf = new DataBufferByte(pixels, pixels.length, 0);
            SampleModel sampleModel = new SinglePixelPackedSampleModel(DataBuffer.TYPE_BYTE, 8, 8,
                    bitMasks);
            WritableRaster raster = Raster.createWritableRaster(sampleModel, dbuf, null);
            return new BufferedImage(colorModel, raster, false, null);
        }

        private static byte[] generatePixels() {
            byte[] pixels = new byte[64]; // 8x8
            // The fixed seed 13 makes the sequence, and so the texture, identical on every call
            // and every run.
            Random random = new Random(13);
            for (int x = 0; x < pixels.length; x++) {
                // nextInt(8) yields 0 to 7, exactly the index range of the eight-entry palette
                // built below.
                int n = random.nextInt(8); // 0 through 7
                pixels[x] = (byte)n;
            }
            return pixels;
        }

        /**
         * Indices 0 to 3 are black and 4 to 7 are white, each group rising in alpha. Indices 0 and
         * 4 are fully transparent, so on average a quarter of the pixels leave no mark.
         */
        private static ColorModel generateColorModel(Color panelColor) {
            // 8 ordered colors:
            // transparent black (4 versions)
            // mostly transparent white (4 versions)
            ArrayList<Color> colors = new ArrayList<Color>();
            colors.add(new Color(0, 0, 0, 0));
            colors.add(new Color(0, 0, 0, 10));
            colors.add(new Color(0, 0, 0, 20));
            colors.add(new Color(0, 0, 0, 40));

            colors.add(new Color(255, 255, 255, 0));
            colors.add(new Color(255, 255, 255, 5));
            colors.add(new Color(255, 255, 255, 10));
            colors.add(new Color(255, 255, 255, 15));

            byte[] reds = new byte[colors.size()];
            byte[] greens = new byte[colors.size()];
            byte[] blues = new byte[colors.size()];
            byte[] alphas = new byte[colors.size()];

            int x = 0;
            for (Color color : colors) {
                reds[x] = (byte)color.getRed();
                greens[x] = (byte)color.getGreen();
                blues[x] = (byte)color.getBlue();
                // This gives the same value on every pass, since panelColor does not change inside
                // the loop.
                int luminence = getLuminence(panelColor);
                // on dark panels, reduce the alpha to a quarter
                if (luminence < 80) {
                    // Shifting right by 2 quarters the alpha and truncates: 40 becomes 10, 15
                    // becomes 3, and 5 becomes 1.
                    alphas[x] = (byte)(color.getAlpha() >> 2); // div by 4
                } else {
                    alphas[x] = (byte)(color.getAlpha());
                }
                x++;
            }
            // The map size comes from the list, 8 here. generatePixels must produce only indices
            // below that size.
            return new IndexColorModel(6, colors.size(), reds, greens, blues, alphas);
        }
    }

    /**
     * Builds an 8-wide, 4-tall tile from a fixed index pattern and a four-entry palette.
     */
    private static class DenimTexture {

        public static BufferedImage createTextureImage(Color panelColor) {

            // generate ColorModel
            ColorModel colorModel = generateColorModel(panelColor);
            // generate byte[] for pixels
            byte[] pixels = generatePixels();
            int[] bitMasks = new int[] {
                0xF
            };

            // create image from ColorModel and pixels
            DataBuffer dbuf = new DataBufferByte(pixels, pixels.length, 0);
            SampleModel sampleModel = new SinglePixelPackedSampleModel(DataBuffer.TYPE_BYTE, 8, 4,
                    bitMasks);
            WritableRaster raster = Raster.createWritableRaster(sampleModel, dbuf, null);
            return new BufferedImage(colorModel, raster, false, null);
        }

        private static byte[] generatePixels() {
            // The pattern has exactly 32 entries, 8 per row over 4 rows, so the copy below fills
            // every pixel.
            byte[] pixels = new byte[32];

            // repeating pattern, 8x4
            byte[] pattern = new byte[] {
                (byte)0,
                (byte)1,
                (byte)3,
                (byte)3,
                (byte)1,
                (byte)2,
                (byte)0,
                (byte)1,
                (byte)0,
                (byte)1,
                (byte)0,
                (byte)1,
                (byte)3,
                (byte)3,
                (byte)1,
                (byte)2,
                (byte)1,
                (byte)2,
                (byte)0,
                (byte)1,
                (byte)0,
                (byte)1,
                (byte)3,
                (byte)3,
                (byte)3,
                (byte)3,
                (byte)1,
                (byte)2,
                (byte)0,
                (byte)1,
                (byte)0,
                (byte)1
            };

            // The loop bound is the pattern length, so the pattern must never be longer than the
            // 32-byte pixel array.
            for (int x = 0; x < pattern.length; x++) {
                pixels[x] = pattern[x];
            }
            return pixels;
        }

        /**
         * On dark panels (luminance below 80), index 0 is transparent, indices 1 and 2 are black
         * at alpha 10 and 15, and index 3 is white at 15. Otherwise index 0 becomes faint white at
         * alpha 5 and indices 1 to 3 are black at 5, 10 and 20, so every pixel leaves some mark.
         */
        private static ColorModel generateColorModel(Color panelColor) {

            byte[] reds = new byte[4];
            byte[] greens = new byte[4];
            byte[] blues = new byte[4];
            byte[] alphas = new byte[4];

            int luminence = getLuminence(panelColor);
            if (luminence < 80) {
                reds[0] = (byte)0;
                greens[0] = (byte)0;
                blues[0] = (byte)0;
                alphas[0] = (byte)0;

                reds[1] = (byte)0;
                greens[1] = (byte)0;
                blues[1] = (byte)0;
                alphas[1] = 10;

                reds[2] = (byte)0;
                greens[2] = (byte)0;
                blues[2] = (byte)0;
                alphas[2] = 15;

                reds[3] = (byte)0xFF;
                greens[3] = (byte)0xFF;
                blues[3] = (byte)0xFF;
                alphas[3] = 15;
            } else {
                reds[0] = (byte)0xFF;
                greens[0] = (byte)0xFF;
                blues[0] = (byte)0xFF;
                alphas[0] = 5;

                reds[1] = (byte)0x0;
                greens[1] = (byte)0x0;
                blues[1] = (byte)0x0;
                alphas[1] = 5;

                reds[2] = (byte)0x0;
                greens[2] = (byte)0x0;
                blues[2] = (byte)0x0;
                alphas[2] = 10;

                reds[3] = (byte)0x0;
                greens[3] = (byte)0x0;
                blues[3] = (byte)0x0;
                alphas[3] = (byte)20;
            }
            return new IndexColorModel(6, 4, reds, greens, blues, alphas);
        }
    }

    /**
     * Builds a 4x4 tile of three palette indices.
     */
    private static class CanvasTexture2 {

        public static BufferedImage createTextureImage(Color panelColor) {

            // generate ColorModel
            ColorModel colorModel = generateColorModel(panelColor);
            // generate byte[] for pixels
            byte[] pixels = generatePixels();
            int[] bitMasks = new int[] {
                0xF
            };

            // create image from ColorModel and pixels
            DataBuffer dbuf = new DataBufferByte(pixels, pixels.length, 0);
            SampleModel sampleModel = new SinglePixelPackedSampleModel(DataBuffer.TYPE_BYTE, 4, 4,
                    bitMasks);
            WritableRaster raster = Raster.createWritableRaster(sampleModel, dbuf, null);
            return new BufferedImage(colorModel, raster, false, null);
        }

        /**
         * The grid uses only indices 0 to 2, so it fits the three-entry palette.
         */
        private static byte[] generatePixels() {
            // 16 pixels
            return new byte[] {
                2,
                2,
                2,
                1,
                1,
                1,
                0,
                0,
                1,
                0,
                0,
                0,
                1,
                0,
                0,
                0
            };
        }

        /**
         * On dark panels index 0 is near-invisible white at alpha 2. On light panels it is fully
         * transparent. Indices 1 and 2 are black at alpha 5 and 10 in both cases.
         */
        private static ColorModel generateColorModel(Color panelColor) {
            byte[] reds = new byte[3];
            byte[] greens = new byte[3];
            byte[] blues = new byte[3];
            byte[] alphas = new byte[3];

            int luminence = getLuminence(panelColor);
            if (luminence < 80) {
                reds[0] = (byte)255;
                greens[0] = (byte)255;
                blues[0] = (byte)255;
                alphas[0] = (byte)2;

                reds[1] = (byte)0;
                greens[1] = (byte)0;
                blues[1] = (byte)0;
                alphas[1] = 5;

                reds[2] = (byte)0;
                greens[2] = (byte)0;
                blues[2] = (byte)0;
                alphas[2] = 10;
            } else {
                reds[0] = (byte)0;
                greens[0] = (byte)0;
                blues[0] = (byte)0;
                alphas[0] = (byte)0; // 0

                reds[1] = (byte)0x0;
                greens[1] = (byte)0x0;
                blues[1] = (byte)0x0;
                alphas[1] = 5;

                reds[2] = (byte)0x0;
                greens[2] = (byte)0x0;
                blues[2] = (byte)0x0;
                alphas[2] = 10;
            }
            return new IndexColorModel(6, 3, reds, greens, blues, alphas);
        }
    }

    /**
     * Builds a 4x4 tile of four palette indices.
     */
    private static class CanvasTexture3 {

        public static BufferedImage createTextureImage(Color panelColor) {

            // generate ColorModel
            ColorModel colorModel = generateColorModel(panelColor);
            // generate byte[] for pixels
            byte[] pixels = generatePixels();
            int[] bitMasks = new int[] {
                0xF
            };

            // create image from ColorModel and pixels
            DataBuffer dbuf = new DataBufferByte(pixels, pixels.length, 0);
            SampleModel sampleModel = new SinglePixelPackedSampleModel(DataBuffer.TYPE_BYTE, 4, 4,
                    bitMasks);
            WritableRaster raster = Raster.createWritableRaster(sampleModel, dbuf, null);
            return new BufferedImage(colorModel, raster, false, null);
        }

        private static byte[] generatePixels() {
            // 16 pixels
            return new byte[] {
                1,
                3,
                1,
                2,
                0,
                1,
                3,
                0,
                1,
                2,
                1,
                3,
                3,
                0,
                0,
                1
            };
        }

        /**
         * Below luminance 80 all four entries are light gray (220), differing only in alpha: 20,
         * 10, 5 and 10. Otherwise all four are black, at alpha 0, 20, 30 and 20. Indices 1 and 3
         * differ in color only between the two palettes.
         */
        private static ColorModel generateColorModel(Color panelColor) {
            byte[] reds = new byte[4];
            byte[] greens = new byte[4];
            byte[] blues = new byte[4];
            byte[] alphas = new byte[4];

            int luminence = getLuminence(panelColor);
            if (luminence < 80) {
                reds[0] = (byte)220;
                greens[0] = (byte)220;
                blues[0] = (byte)220;
                alphas[0] = (byte)0x14; // 20

                reds[1] = (byte)220;
                greens[1] = (byte)220;
                blues[1] = (byte)220;
                alphas[1] = (byte)0x0a; // 10

                reds[2] = (byte)220;
                greens[2] = (byte)220;
                blues[2] = (byte)220;
                alphas[2] = 5;

                reds[3] = (byte)220;
                greens[3] = (byte)220;
                blues[3] = (byte)220;
                alphas[3] = 10;
            } else {
                reds[0] = (byte)0x0;
                greens[0] = (byte)0x0;
                blues[0] = (byte)0x0;
                alphas[0] = (byte)0x0; // 0

                reds[1] = (byte)0x0;
                greens[1] = (byte)0x0;
                blues[1] = (byte)0x0;
                alphas[1] = (byte)20;

                reds[2] = (byte)0x0;
                greens[2] = (byte)0x0;
                blues[2] = (byte)0x0;
                alphas[2] = 30;

                reds[3] = (byte)0x0;
                greens[3] = (byte)0x0;
                blues[3] = (byte)0x0;
                alphas[3] = 20;
            }
            return new IndexColorModel(6, 4, reds, greens, blues, alphas);
        }
    }

    /**
     * Loads a bitmap resource instead of generating pixels, and never reads panelColor.
     */
    private static class CarbonFiber {

        public static BufferedImage createTextureImage(Color panelColor) {
            BufferedImage bimage = null;
            try {
                Image image = ViewUtil.getImage("textures/carbonFiber2.png");
                BufferedImage bimage1 = ImageUtil.toBufferedImage(image);
                // Scales to two thirds with integer division: a 90x60 source becomes 60x40, and a
                // width of 100 becomes 66.
                int w = bimage1.getWidth() * 2 / 3;
                int h = bimage1.getHeight() * 2 / 3;
                bimage = ImageUtil.getScaledInstance(bimage1, w, h,
                        RenderingHints.VALUE_INTERPOLATION_BICUBIC, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bimage;
        }
    }

    /**
     * Uses the shared carbon-fiber pattern and palettes with every alpha scaled by 0.5.
     */
    private static class CarbonFiberA1 {

        public static BufferedImage createTextureImage(Color panelColor) {
            return CarbonFiberABase.createTextureImage(panelColor, 0.5);
        }
    }

    /**
     * Same as CarbonFiberA1 but scales alphas by 0.35, giving a fainter weave.
     */
    private static class CarbonFiberA2 {

        public static BufferedImage createTextureImage(Color panelColor) {
            return CarbonFiberABase.createTextureImage(panelColor, 0.35);
        }
    }

    /**
     * Builds an 8x8 tile that uses nine palette indices, with palette alphas scaled by a factor
     * the caller supplies.
     */
    private static class CarbonFiberABase {

        public static BufferedImage createTextureImage(Color panelColor, double alphaFactorAdjust) {

            // generate ColorModel
            ColorModel colorModel = generateColorModel(panelColor, alphaFactorAdjust);
            // generate byte[] for pixels
            byte[] pixels = generatePixels();
            int[] bitMasks = new int[] {
                0xF
            };

            // create image from ColorModel and pixels
            DataBuffer dbuf = new DataBufferByte(pixels, pixels.length, 0);
            // Index 8, the highest in the pattern, fits easily within the 0xF mask.
            SampleModel sampleModel = new SinglePixelPackedSampleModel(DataBuffer.TYPE_BYTE, 8, 8,
                    bitMasks);
            WritableRaster raster = Raster.createWritableRaster(sampleModel, dbuf, null);
            return new BufferedImage(colorModel, raster, false, null);
        }

        private static byte[] generatePixels() {
            // 64 pixels

            //
            // 0,0,0,1,4,4,4,5
            // 1,1,1,2,5,5,5,6
            // 2,2,2,3,6,6,6,7
            // 3,3,3,4,7,7,7,8
            //
            // 4,4,4,5,0,0,0,1
            // 5,5,5,6,1,1,1,2
            // 6,6,6,7,2,2,2,3
            // 7,7,7,8,3,3,3,4

            byte[] pixels = new byte[64];

            // Must hold 64 values, all below the nine-entry palette size. The copy loop below
            // reads its full length into the 64-byte pixel array.
            byte[] pattern = new byte[] {
                0,
                0,
                0,
                1,
                4,
                4,
                4,
                5,
                1,
                1,
                1,
                2,
                5,
                5,
                5,
                6,
                2,
                2,
                2,
                3,
                6,
                6,
                6,
                7,
                3,
                3,
                3,
                4,
                7,
                7,
                7,
                8,

                4,
                4,
                4,
                5,
                0,
                0,
                0,
                1,
                5,
                5,
                5,
                6,
                1,
                1,
                1,
                2,
                6,
                6,
                6,
                7,
                2,
                2,
                2,
                3,
                7,
                7,
                7,
                8,
                3,
                3,
                3,
                4
            };

            for (int x = 0; x < pattern.length; x++) {
                pixels[x] = pattern[x];
            }
            return pixels;
        }

        private static ColorModel generateColorModel(Color panelColor, double alphaFactorAdjust) {
            // 9 colors total

            ArrayList<Color> colors = new ArrayList<Color>();

            // 2 palettes depending on panel color brightness

            int luminence = getLuminence(panelColor);
            // The dark threshold here is 150, higher than the 80 used by the other textures, so a
            // mid-tone panel with luminance 120 also gets the white-heavy palette.
            if (luminence < 150) {
                // on dark background

                // white
                colors.add(new Color(255, 255, 255, 45));
                colors.add(new Color(255, 255, 255, 35));
                colors.add(new Color(255, 255, 255, 25));
                colors.add(new Color(255, 255, 255, 20));
                colors.add(new Color(255, 255, 255, 15));
                colors.add(new Color(255, 255, 255, 10));
                colors.add(new Color(255, 255, 255, 5));

                // black
                colors.add(new Color(0, 0, 0, 10));
                colors.add(new Color(0, 0, 0, 15));
            } else {
                // light

                colors.add(new Color(255, 255, 255, 50));
                colors.add(new Color(255, 255, 255, 30));
                colors.add(new Color(255, 255, 255, 10));
                colors.add(new Color(0, 0, 0, 2));
                colors.add(new Color(0, 0, 0, 6));
                colors.add(new Color(0, 0, 0, 10));
                colors.add(new Color(0, 0, 0, 16));
                colors.add(new Color(0, 0, 0, 22));
                colors.add(new Color(0, 0, 0, 27));
            }

            // instantiate arrays for colors
            int count = colors.size();

            byte[] reds = new byte[count];
            byte[] greens = new byte[count];
            byte[] blues = new byte[count];
            byte[] alphas = new byte[count];

            int x = 0;
            for (Color color : colors) {
                reds[x] = (byte)color.getRed();
                greens[x] = (byte)color.getGreen();
                blues[x] = (byte)color.getBlue();
                // The cast truncates the product toward zero. Alpha 45 with factor 0.5 gives 22.5,
                // stored as 22; with 0.35 it gives 15.75, stored as 15. The factor must keep every
                // product within 0..255.
                alphas[x] = (byte)(color.getAlpha() * alphaFactorAdjust);
                x++;
            }

            // count is 9 in both branches, matching the pattern's highest index of 8.
            return new IndexColorModel(6, count, reds, greens, blues, alphas);
        }
    }

    /**
     * Builds an 8-wide, 4-tall tile in which each row marks a single pixel.
     */
    private static class DiaBarsTexture {

        public static BufferedImage createTextureImage(Color panelColor) {

            // generate ColorModel
            ColorModel colorModel = generateColorModel(panelColor);
            // generate byte[] for pixels
            byte[] pixels = generatePixels();
            int[] bitMasks = new int[] {
                0xF
            };

            // create image from ColorModel and pixels
            DataBuffer dbuf = new DataBufferByte(pixels, pixels.length, 0);
            SampleModel sampleModel = new SinglePixelPackedSampleModel(DataBuffer.TYPE_BYTE, 8, 4,
                    bitMasks);
            WritableRaster raster = Raster.createWritableRaster(sampleModel, dbuf, null);
            return new BufferedImage(colorModel, raster, false, null);
        }

        private static byte[] generatePixels() {
            byte[] pixels = new byte[32];

            // repeating diagonal pattern, 8x4
            byte[] pattern = new byte[] {
                (byte)1,
                (byte)0,
                (byte)0,
                (byte)0,
                (byte)0,
                (byte)0,
                (byte)0,
                (byte)0,
                (byte)0,
                (byte)1,
                (byte)0,
                (byte)0,
                (byte)0,
                (byte)0,
                (byte)0,
                (byte)0,
                (byte)0,
                (byte)0,
                (byte)1,
                (byte)0,
                (byte)0,
                (byte)0,
                (byte)0,
                (byte)0,
                (byte)0,
                (byte)0,
                (byte)0,
                (byte)1,
                (byte)0,
                (byte)0,
                (byte)0,
                (byte)0
            };

            for (int x = 0; x < pattern.length; x++) {
                pixels[x] = pattern[x];
            }
            return pixels;
        }

        /**
         * The palette matches DenimTexture's: on dark panels index 0 is transparent, and otherwise
         * it is faint white. This pattern uses only indices 0 and 1, so entries 2 and 3 never
         * appear.
         */
        private static ColorModel generateColorModel(Color panelColor) {
            byte[] reds = new byte[4];
            byte[] greens = new byte[4];
            byte[] blues = new byte[4];
            byte[] alphas = new byte[4];

            int luminence = getLuminence(panelColor);
            if (luminence < 80) {
                reds[0] = (byte)0;
                greens[0] = (byte)0;
                blues[0] = (byte)0;
                alphas[0] = (byte)0;

                reds[1] = (byte)0;
                greens[1] = (byte)0;
                blues[1] = (byte)0;
                alphas[1] = (byte)10;

                reds[2] = (byte)0;
                greens[2] = (byte)0;
                blues[2] = (byte)0;
                alphas[2] = (byte)15;

                reds[3] = (byte)0xFF;
                greens[3] = (byte)0xFF;
                blues[3] = (byte)0xFF;
                alphas[3] = (byte)15;
            } else {
                reds[0] = (byte)0xFF;
                greens[0] = (byte)0xFF;
                blues[0] = (byte)0xFF;
                alphas[0] = (byte)5;

                reds[1] = (byte)0x0;
                greens[1] = (byte)0x0;
                blues[1] = (byte)0x0;
                alphas[1] = (byte)5;

                reds[2] = (byte)0x0;
                greens[2] = (byte)0x0;
                blues[2] = (byte)0x0;
                alphas[2] = (byte)10;

                reds[3] = (byte)0x0;
                greens[3] = (byte)0x0;
                blues[3] = (byte)0x0;
                alphas[3] = (byte)20;
            }
            return new IndexColorModel(6, 4, reds, greens, blues, alphas);
        }
    }
}
