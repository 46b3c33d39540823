/*
 * Paints a cross-fade between two icons as a SwingX area painter. The primary icon is drawn first
 * and the secondary is laid over it at the current alpha. Each setter marks the painter dirty and
 * fires a property change, so a cached rendering is rebuilt. doPaint takes its shape from the
 * primary icon's laid-out rectangle and chooses background, border or both from the style. The
 * background pass draws the fill, then the area effects, then the two icon layers.
 */
package com.rentazo.fa.view.toolbar;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.Icon;

import org.jdesktop.swingx.painter.AbstractAreaPainter;
import org.jdesktop.swingx.painter.AbstractLayoutPainter;
import org.jdesktop.swingx.painter.effects.AreaEffect;
import org.jdesktop.swingx.util.PaintUtils;

public class IconInterpolatorPainter extends AbstractAreaPainter<Object>
{

    private transient Icon primaryImage;
    private transient Icon secondaryImage;
    private boolean horizontalRepeat;
    private boolean verticalRepeat;
    private boolean scaleToFit = false;
    private float alpha = 0.0f;
    private String imageString;

    /**
     * Fill and border paints start as null, so by default only the icon layers are drawn; both
     * layers are centred.
     */
    public IconInterpolatorPainter()
    {
        // cached by default
        this.setCacheable(true);
        this.setVerticalAlignment(AbstractLayoutPainter.VerticalAlignment.CENTER);
        this.setHorizontalAlignment(AbstractLayoutPainter.HorizontalAlignment.CENTER);
        setFillPaint(null);
        setBorderPaint(null);
    }

    public void setPrimaryImage(Icon image)
    {
        // Compares by identity, so passing the same Icon instance again neither dirties the cache
        // nor fires an event.
        if (primaryImage != image)
        {
            Icon oldImage = this.primaryImage;
            primaryImage = image;
            setDirty(true);
            firePropertyChange("primary.image", oldImage, image);
        }
    }

    public void setSecondaryImage(Icon image)
    {
        if (secondaryImage != image)
        {
            Icon oldImage = this.secondaryImage;
            secondaryImage = image;
            setDirty(true);
            firePropertyChange("secondary.image", oldImage, image);
        }
    }

    public Icon getPrimaryImage()
    {
        return primaryImage;
    }

    public Icon getSecondaryImage()
    {
        return secondaryImage;
    }

    /**
     * Getter for the alpha property.
     * 
     * @return the value of the alpha property
     * @see #setAlpha
     */
    public float getAlpha()
    {
        return alpha;
    }

    /**
     * Setter for the alpha property which is used with Composite to determine how much of the image to show. Values:
     * 0=0%, 1=100%
     * 
     * @param alpha the new value for the alpha property
     */
    public void setAlpha(float alpha)
    {
        // Nothing checks the range here, but drawBackground hands any value above 0 to
        // AlphaComposite.getInstance, which accepts only 0 to 1.
        float oldAlpha = this.alpha;
        if (oldAlpha != alpha)
        {
            this.alpha = alpha;
            setDirty(true);
            firePropertyChange("alpha", oldAlpha, alpha);
        }
    }

    @Override
    protected void doPaint(Graphics2D g, Object component, int width, int height)
    {
        // setup
        Shape shape = provideShape(g, component, width, height);
        // rendered the lines
        switch (getStyle())
        {
            case BOTH:
            {
                drawBackground(g, shape, width, height);
                drawBorder(g, shape);
                break;
            }
            case FILLED:
            {
                drawBackground(g, shape, width, height);
                break;
            }
            case OUTLINE:
            {
                drawBorder(g, shape);
                break;
            }
            // The NONE style draws nothing at all, icons included.
            default:
            {
                break;
            }
        }
    }

    private void drawBackground(Graphics2D g, Shape shape, int width, int height)
    {
        Paint p = getFillPaint();
        if (p != null)
        {
            if (isPaintStretched())
            {
                // Stretches the gradient to the painter's full width and height rather than to the
                // shape.
                p = PaintUtils.resizeGradient(p, width, height);
            }
            g.setPaint(p);
            g.fill(shape);
        }
        // apply any effects
        if (getAreaEffects() != null)
        {
            for (AreaEffect ef : getAreaEffects())
            {
                ef.apply(g, shape, width, height);
            }
        }

        // draw the two layers
        float alpha = getAlpha();
        // Examples: alpha 0 draws only the primary; alpha 1 draws only the secondary at full
        // strength; 0.3 draws the primary fully, then the secondary at 30% over it.
        if (alpha < 1)
        {
            drawImage(g, primaryImage, width, height);
        }
        if (alpha > 0)
        {
            Composite oldComposite = g.getComposite();
            g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));
            drawImage(g, secondaryImage, width, height);
            // Restoring the composite keeps the border, which is drawn after this, from being
            // faded too.
            g.setComposite(oldComposite);
        }

    }

    private void drawBorder(Graphics2D g, Shape shape)
    {
        // do the border if necessary
        if (getBorderPaint() != null)
        {
            g.setPaint(getBorderPaint());
            // The stroke is replaced and not restored afterwards.
            g.setStroke(new BasicStroke(getBorderWidth()));
            g.draw(shape);
        }
    }

    private void drawImage(Graphics2D g2, Icon drawImage, int width, int height)
    {
        if (drawImage == null)
        {
            return;
        }
        int imgWidth = drawImage.getIconWidth();
        int imgHeight = drawImage.getIconHeight();
        // An icon reporting a negative size is skipped rather than laid out.
        if (imgWidth < 0 || imgHeight < 0)
            return;
        // Only the rectangle's x and y are used; the icon is painted at its natural size, placed
        // by the alignments set in the constructor.
        Rectangle rect = calculateLayout(imgWidth, imgHeight, width, height);

        drawImage.paintIcon(null, g2, rect.x, rect.y);
    }

    public String getImageString()
    {
        return imageString;
    }

    @Override
    protected Shape provideShape(Graphics2D g, Object comp, int width, int height)
    {
        // Without a primary icon the shape is an empty rectangle, so fill and border cover
        // nothing, though a secondary icon is still drawn.
        if (this.getPrimaryImage() != null)
        {
            Icon img = this.getPrimaryImage();
            int imgWidth = img.getIconWidth();
            int imgHeight = img.getIconHeight();
            return calculateLayout(imgWidth, imgHeight, width, height);
        }
        return new Rectangle(0, 0, 0, 0);
    }

}
