/*
 * Shows an SVG resource through an SVGIcon scaled to fit, painted at the panel's origin. Preferred
 * size is delegated to the icon, and setWidth converts inches to pixels with the screen DPI,
 * optionally keeping the height-to-width ratio measured at load.
 */
package com.rentazo.fa.view.common.ui;

import com.kitfox.svg.app.beans.SVGIcon;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.util.StringOut;

import java.awt.Dimension;
import java.awt.Graphics;
import java.net.URISyntaxException;
import java.net.URL;

import javax.swing.JPanel;

public class NSVGPanel extends JPanel {
    protected SVGIcon icon;
    /**
     * Height divided by width of the icon's size when loaded.
     */
    double orginalAspectRatio;

    public NSVGPanel(String path) {
        ClassLoader.getSystemClassLoader();
        // Tries the system class loader, then ImageUtil's class; if both return null, url.toURI
        // throws a NullPointerException that is not caught.
        URL url = ClassLoader.getSystemResource(path);
        if (url == null) {
            url = ImageUtil.class.getResource(path);
        }
        icon = new SVGIcon();
        try {
            icon.setSvgURI(url.toURI());
            icon.setScaleToFit(true);
            icon.setAntiAlias(true);
            Dimension originalSize = icon.getPreferredSize();
            orginalAspectRatio = originalSize.getHeight() / originalSize.getWidth();
        } catch (URISyntaxException e1) {
            StringOut.printException(e1);
        }
    }

    public void paintComponent(Graphics g) {
        icon.paintIcon(this, g, 0, 0);
    }

    /**
     * Stored on the icon, not the panel; getPreferredSize reads it back through the icon's width
     * and height.
     */
    public void setPreferredSize(Dimension preferredSize) {
        icon.setPreferredSize(preferredSize);
    }

    public Dimension getPreferredSize() {
        int imageWidth = 0;
        int imageHeight = 0;
        if (icon != null) {
            imageWidth = icon.getIconWidth();
            imageHeight = icon.getIconHeight();
        }
        return new Dimension(imageWidth, imageHeight);
    }

    /**
     * At 96 dpi, 2 inches gives 192 pixels wide; with ratio 0.5 and preserveAspectRatio, 96 high,
     * otherwise the current height is kept.
     */
    public void setWidth(double inches, boolean preserveAspectRatio) {
        int dpi = this.getToolkit().getScreenResolution();
        Dimension defSize = getPreferredSize();
        double newWidth = (inches * dpi);
        double newHeight = defSize.getHeight();
        if (preserveAspectRatio) newHeight = newWidth * orginalAspectRatio;
        Dimension newDim = new Dimension();
        newDim.setSize(newWidth, newHeight);
        this.setPreferredSize(newDim);
    }
}
