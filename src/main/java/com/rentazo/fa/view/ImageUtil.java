package com.rentazo.fa.view;

import com.kitfox.svg.app.beans.SVGIcon;
import com.rentazo.fa.view.common.ui.NSVGIcon;
import com.rentazo.util.StringOut;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.image.BufferedImage;
import java.awt.image.RescaleOp;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Static helpers that load icons (raster or SVG) from the class path at a given height, and that
 * scale, tint, combine and convert images. A path or URL that resolves to nothing gives null,
 * which is what callers test for.
 */
public final class ImageUtil
{
    /**
     * The program icon, largest first; the platform picks the size it needs from the list.
     */
    private static final String[] PROGRAM_ICON_PATHS = {
        "/com/rentazo/fa/resources/images/programicon.png",
        "/com/rentazo/fa/resources/images/programicon_64.png",
        "/com/rentazo/fa/resources/images/programicon_48.png",
        "/com/rentazo/fa/resources/images/programicon_32.png",
        "/com/rentazo/fa/resources/images/programicon_16.png"};

    private static List<Image> programIcons = null;

    private ImageUtil()
    {
    }

    // ---------------------------------------------------------------- loading

    private static URL toURL(String path)
    {
        if (path == null)
            return null;
        URL url = ImageUtil.class.getResource(path);
        if (url == null && !path.startsWith("/"))
            url = ImageUtil.class.getResource("/com/rentazo/fa/resources/" + path);
        return url;
    }

    private static boolean isSVG(URL url)
    {
        return url != null && url.getPath().toLowerCase().endsWith(".svg");
    }

    /**
     * Reads a raster image from the class path, or null when it is missing or unreadable.
     */
    public static BufferedImage loadImage(String path)
    {
        URL url = toURL(path);
        if (url == null)
            return null;
        try
        {
            return ImageIO.read(url);
        }
        catch (IOException e)
        {
            StringOut.printException(e);
            return null;
        }
    }

    public static Icon loadImageIcon(String path, int height)
    {
        return loadImageIcon(toURL(path), height);
    }

    /**
     * An SVG gives an NSVGIcon sized to the height (keeping its proportions); any other image is
     * scaled to the height.
     */
    public static Icon loadImageIcon(URL url, int height)
    {
        return loadImageIcon(url, height, null);
    }

    /**
     * As loadImageIcon(URL, int), with the SVG fills recoloured to color; a raster image is tinted
     * instead.
     */
    public static Icon loadImageIcon(URL url, int height, Color color)
    {
        if (url == null)
            return null;
        if (isSVG(url))
            return loadNSVGIcon(url, height, color);
        try
        {
            BufferedImage image = ImageIO.read(url);
            if (image == null)
                return null;
            if (color != null)
                image = filterImage(image, color);
            if (height > 0 && image.getHeight() != height)
            {
                int width = Math.max(1, image.getWidth() * height / image.getHeight());
                image = getScaledInstance(image, width, height, RenderingHints.VALUE_INTERPOLATION_BILINEAR, true);
            }
            return new ImageIcon(image, url.toString());
        }
        catch (IOException e)
        {
            StringOut.printException(e);
            return null;
        }
    }

    public static Icon loadNSVGIcon(String path, int height)
    {
        return loadNSVGIcon(toURL(path), height, null, false);
    }

    public static Icon loadNSVGIcon(String path, int height, Color color)
    {
        return loadNSVGIcon(toURL(path), height, color, false);
    }

    public static Icon loadNSVGIcon(String path, int height, Color color, boolean square)
    {
        return loadNSVGIcon(toURL(path), height, color, square);
    }

    public static Icon loadNSVGIcon(URL url, int height)
    {
        return loadNSVGIcon(url, height, null, false);
    }

    public static Icon loadNSVGIcon(URL url, int height, Color color)
    {
        return loadNSVGIcon(url, height, color, false);
    }

    /**
     * Loads an SVG as an NSVGIcon whose fills take color (null keeps them). The icon is height
     * high; square makes it as wide as it is high, otherwise the width follows the drawing's
     * proportions. A raster URL falls back to loadImageIcon.
     */
    public static Icon loadNSVGIcon(URL url, int height, Color color, boolean square)
    {
        if (url == null)
            return null;
        if (!isSVG(url))
            return loadImageIcon(url, height, color);
        NSVGIcon icon = new NSVGIcon(url, color);
        sizeSVGIcon(icon, height, square);
        return icon;
    }

    public static NSVGIcon loadSVGIcon(String path)
    {
        return loadSVGIcon(toURL(path), null);
    }

    public static Icon loadSVGIcon(String path, int height)
    {
        return loadSVGIcon(toURL(path), Integer.valueOf(height));
    }

    public static Icon loadSVGIcon(String path, Integer height)
    {
        return loadSVGIcon(toURL(path), height);
    }

    public static Icon loadSVGIcon(URL url)
    {
        return loadSVGIcon(url, null);
    }

    public static Icon loadSVGIcon(URL url, int height)
    {
        return loadSVGIcon(url, Integer.valueOf(height));
    }

    /**
     * Loads an SVG in its own colours; null when the URL is missing or not an SVG, so callers can
     * fall back to a raster load. A null height keeps the drawing's own size.
     */
    public static NSVGIcon loadSVGIcon(URL url, Integer height)
    {
        if (!isSVG(url))
            return null;
        NSVGIcon icon = new NSVGIcon(url, null);
        if (icon.getSvgUniverse().getDiagram(icon.getSvgURI()) == null)
            return null;
        if (height != null)
            sizeSVGIcon(icon, height.intValue(), false);
        return icon;
    }

    private static void sizeSVGIcon(SVGIcon icon, int height, boolean square)
    {
        if (height <= 0)
            return;
        int width = height;
        if (!square)
        {
            int w = icon.getIconWidth();
            int h = icon.getIconHeight();
            if (w > 0 && h > 0)
                width = Math.max(1, Math.round((float) w * height / h));
        }
        icon.setPreferredSize(new Dimension(width, height));
        icon.setScaleToFit(true);
    }

    /**
     * Reads the image at path (an SVG is rendered) and scales it to width by height.
     */
    public static Image resize(String path, int width, int height)
    {
        URL url = toURL(path);
        BufferedImage image = null;
        if (isSVG(url))
        {
            Icon icon = loadNSVGIcon(url, height, null, true);
            image = toBufferedImageFromIcon(icon);
        }
        else
        {
            image = loadImage(path);
        }
        if (image == null)
            return new BufferedImage(Math.max(1, width), Math.max(1, height), BufferedImage.TYPE_INT_ARGB);
        return getScaledInstance(image, width, height, RenderingHints.VALUE_INTERPOLATION_BILINEAR, true);
    }

    /**
     * The program's window icons in every size found, read once.
     */
    public static synchronized List<Image> getProgramIcons()
    {
        if (programIcons == null)
        {
            List<Image> images = new ArrayList<>();
            for (String path : PROGRAM_ICON_PATHS)
            {
                BufferedImage image = loadImage(path);
                if (image != null)
                    images.add(image);
            }
            programIcons = images;
        }
        return new ArrayList<>(programIcons);
    }

    // ---------------------------------------------------------------- conversion

    public static BufferedImage toBufferedImage(Image image)
    {
        if (image == null)
            return null;
        if (image instanceof BufferedImage)
            return (BufferedImage) image;
        ImageIcon loaded = new ImageIcon(image);
        int w = Math.max(1, loaded.getIconWidth());
        int h = Math.max(1, loaded.getIconHeight());
        BufferedImage result = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2 = result.createGraphics();
        g2.drawImage(loaded.getImage(), 0, 0, null);
        g2.dispose();
        return result;
    }

    public static BufferedImage toBufferedImage(ImageIcon icon)
    {
        return icon == null ? null : toBufferedImage(icon.getImage());
    }

    /**
     * Paints the icon for the given component into a new image the size of the icon.
     */
    public static BufferedImage toBufferedImage(Component c, Icon icon)
    {
        if (icon == null)
            return new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
        BufferedImage result = new BufferedImage(Math.max(1, icon.getIconWidth()), Math.max(1, icon.getIconHeight()), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2 = result.createGraphics();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        icon.paintIcon(c, g2, 0, 0);
        g2.dispose();
        return result;
    }

    public static BufferedImage toBufferedImage(DefaultTableCellRenderer c, Icon icon)
    {
        return toBufferedImage((Component) c, icon);
    }

    /**
     * The icons side by side, left to right, in one image.
     */
    public static BufferedImage toBufferedImage(Component c, List<Icon> icons)
    {
        BufferedImage result = null;
        for (Icon icon : icons)
        {
            BufferedImage next = toBufferedImage(c, icon);
            result = result == null ? next : appendImage(result, next, 0, 0);
        }
        return result == null ? new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB) : result;
    }

    public static BufferedImage toBufferedImageFromIcon(Icon icon)
    {
        return toBufferedImage((Component) null, icon);
    }

    // ---------------------------------------------------------------- scaling

    /**
     * Scales in one step with the given interpolation hint.
     */
    public static BufferedImage getFasterScaledInstance(BufferedImage img, int targetWidth, int targetHeight, Object hint, boolean progressiveBilinear)
    {
        if (progressiveBilinear)
            return getScaledInstance(img, targetWidth, targetHeight, hint, true);
        return scaleOnce(img, targetWidth, targetHeight, hint);
    }

    /**
     * Scales in one step with nearest-neighbour sampling: the cheapest and the coarsest.
     */
    public static BufferedImage getFastestScaledInstance(BufferedImage img, int targetWidth, int targetHeight)
    {
        return scaleOnce(img, targetWidth, targetHeight, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
    }

    /**
     * Scales the image. With higherQuality set, a downscale is done in halving steps, each with
     * the hint, so that bilinear sampling keeps the detail a single large step would drop.
     */
    public static BufferedImage getScaledInstance(BufferedImage img, int targetWidth, int targetHeight, Object hint, boolean higherQuality)
    {
        if (img == null)
            return null;
        targetWidth = Math.max(1, targetWidth);
        targetHeight = Math.max(1, targetHeight);
        if (!higherQuality)
            return scaleOnce(img, targetWidth, targetHeight, hint);
        BufferedImage result = img;
        int w = img.getWidth();
        int h = img.getHeight();
        do
        {
            if (w > targetWidth)
                w = Math.max(w / 2, targetWidth);
            else
                w = targetWidth;
            if (h > targetHeight)
                h = Math.max(h / 2, targetHeight);
            else
                h = targetHeight;
            result = scaleOnce(result, w, h, hint);
        }
        while (w != targetWidth || h != targetHeight);
        return result;
    }

    private static BufferedImage scaleOnce(BufferedImage img, int width, int height, Object hint)
    {
        if (img == null)
            return null;
        int type = img.getTransparency() == Transparency.OPAQUE ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB;
        BufferedImage result = new BufferedImage(Math.max(1, width), Math.max(1, height), type);
        Graphics2D g2 = result.createGraphics();
        g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, hint);
        g2.drawImage(img, 0, 0, result.getWidth(), result.getHeight(), null);
        g2.dispose();
        return result;
    }

    /**
     * Scales the image to the height, keeping its proportions.
     */
    public static Image getProportionalScaledImage(Image image, int height)
    {
        BufferedImage source = toBufferedImage(image);
        if (source == null || source.getHeight() == 0)
            return image;
        int width = Math.max(1, source.getWidth() * height / source.getHeight());
        return getScaledInstance(source, width, height, RenderingHints.VALUE_INTERPOLATION_BILINEAR, true);
    }

    public static ImageIcon getScaledImageIcon(ImageIcon icon, int width, int height)
    {
        return getScaledImageIcon(icon, width, height, false);
    }

    /**
     * @param keepAspect fit the image inside width by height, keeping its proportions
     */
    public static ImageIcon getScaledImageIcon(ImageIcon icon, int width, int height, boolean keepAspect)
    {
        if (icon == null)
            return null;
        BufferedImage source = toBufferedImage(icon);
        int w = width;
        int h = height;
        if (keepAspect && source.getWidth() > 0 && source.getHeight() > 0)
        {
            double scale = Math.min((double) width / source.getWidth(), (double) height / source.getHeight());
            w = (int) Math.round(source.getWidth() * scale);
            h = (int) Math.round(source.getHeight() * scale);
        }
        return new ImageIcon(getScaledInstance(source, w, h, RenderingHints.VALUE_INTERPOLATION_BILINEAR, true));
    }

    // ---------------------------------------------------------------- combining

    /**
     * Places second to the right of first, gap pixels apart, second moved down by yOffset; both
     * are centred vertically in the result.
     */
    public static BufferedImage appendImage(BufferedImage first, BufferedImage second, int gap, int yOffset)
    {
        if (first == null)
            return second;
        if (second == null)
            return first;
        int width = first.getWidth() + gap + second.getWidth();
        int height = Math.max(first.getHeight(), second.getHeight() + yOffset);
        BufferedImage result = new BufferedImage(width, Math.max(1, height), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2 = result.createGraphics();
        g2.drawImage(first, 0, (height - first.getHeight()) / 2, null);
        g2.drawImage(second, first.getWidth() + gap, (height - second.getHeight() - yOffset) / 2 + yOffset, null);
        g2.dispose();
        return result;
    }

    /**
     * Draws overlay on a copy of image, fitted into the box that starts at (x, y) and ends inset
     * pixels short of the right and bottom edges.
     */
    public static BufferedImage overLayImage(BufferedImage image, BufferedImage overlay, int x, int y, int inset)
    {
        if (image == null)
            return null;
        BufferedImage result = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2 = result.createGraphics();
        g2.drawImage(image, 0, 0, null);
        if (overlay != null)
        {
            int w = Math.max(1, image.getWidth() - x - inset);
            int h = Math.max(1, image.getHeight() - y - inset);
            g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g2.drawImage(overlay, x, y, w, h, null);
        }
        g2.dispose();
        return result;
    }

    // ---------------------------------------------------------------- filters

    /**
     * A copy of the image with every pixel's alpha multiplied by alpha.
     */
    public static BufferedImage setImageAlpha(BufferedImage image, float alpha)
    {
        if (image == null)
            return null;
        BufferedImage result = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2 = result.createGraphics();
        g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, Math.max(0f, Math.min(1f, alpha))));
        g2.drawImage(image, 0, 0, null);
        g2.dispose();
        return result;
    }

    /**
     * A translucent copy of the image, as shown while it is dragged.
     */
    public static BufferedImage ghostImage(BufferedImage image, float alpha)
    {
        return setImageAlpha(image, alpha);
    }

    /**
     * A grey copy that keeps each pixel's alpha; the grey level is the pixel's luminosity.
     */
    public static BufferedImage grayScale(BufferedImage image)
    {
        if (image == null)
            return null;
        BufferedImage result = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < image.getHeight(); y++)
        {
            for (int x = 0; x < image.getWidth(); x++)
            {
                int argb = image.getRGB(x, y);
                int lum = getLuminosity(new Color(argb, true));
                result.setRGB(x, y, (argb & 0xff000000) | (lum << 16) | (lum << 8) | lum);
            }
        }
        return result;
    }

    /**
     * A copy in which every pixel takes color, keeping its own alpha: a tinted silhouette.
     */
    public static BufferedImage filterImage(BufferedImage image, Color color)
    {
        if (image == null || color == null)
            return image;
        BufferedImage result = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_ARGB);
        int rgb = color.getRGB() & 0x00ffffff;
        for (int y = 0; y < image.getHeight(); y++)
        {
            for (int x = 0; x < image.getWidth(); x++)
            {
                int argb = image.getRGB(x, y);
                result.setRGB(x, y, (argb & 0xff000000) | rgb);
            }
        }
        return result;
    }

    /**
     * A copy with its colour channels scaled by 1 + amount (alpha kept).
     */
    public static BufferedImage increaseBrightness(BufferedImage image, float amount)
    {
        return rescale(image, 1f + amount);
    }

    /**
     * A copy with its colour channels scaled by 1 - amount (alpha kept).
     */
    public static BufferedImage decreaseBrightness(BufferedImage image, float amount)
    {
        return rescale(image, Math.max(0f, 1f - amount));
    }

    private static BufferedImage rescale(BufferedImage image, float factor)
    {
        if (image == null)
            return null;
        BufferedImage argb = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2 = argb.createGraphics();
        g2.drawImage(image, 0, 0, null);
        g2.dispose();
        RescaleOp op = new RescaleOp(new float[]{factor, factor, factor, 1f}, new float[4], null);
        return op.filter(argb, null);
    }

    // ---------------------------------------------------------------- colours

    /**
     * Perceived brightness, 0 (black) to 255 (white), weighting red, green and blue as the eye
     * does.
     */
    public static int getLuminosity(Color color)
    {
        if (color == null)
            return 0;
        return (int) Math.round(0.299 * color.getRed() + 0.587 * color.getGreen() + 0.114 * color.getBlue());
    }

    /**
     * The colour with amount added to each channel, capped at 255.
     */
    public static Color getLighterColor(Color color, int amount)
    {
        return new Color(Math.min(255, color.getRed() + amount), Math.min(255, color.getGreen() + amount),
                Math.min(255, color.getBlue() + amount), color.getAlpha());
    }

    /**
     * The colour with amount taken from each channel, floored at 0.
     */
    public static Color getDarkerColor(Color color, int amount)
    {
        return new Color(Math.max(0, color.getRed() - amount), Math.max(0, color.getGreen() - amount),
                Math.max(0, color.getBlue() - amount), color.getAlpha());
    }
}
