/*
 * Builds an alert popup body from two stacked rounded panels: a header across the top and a detail
 * area that fills the rest. Each panel is an inner wrapper that paints its own shadow, fill and
 * outline, using colors derived from the look-and-feel panel background. Only the header owns a
 * flasher. The flasher swaps the header fill between the scheme's background and a contrasting
 * shade on Swing timers, and the outer panel forwards its scheme, flash-mode and start/stop calls
 * to the header. A mouse press or click on the outer panel or on either wrapper stops the flash.
 * The header's shape runs past its bottom edge and the detail's past its top, so the two read as
 * one card split by a line.
 */
package com.rentazo.fa.view.alert.popup;

import com.rentazo.fa.data.alert.AlertScheme;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.common.ui.ColoredButtonUtil;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.LAFTheme;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.RoundRectangle2D;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.Timer;

/**
 * Handles two sections (a top and bottom), each of which are wrapped in a ContentWrapper.  Colors are chosen automatically
 * based any panel color.
 */
public class AlertHeaderDetailPanel
        extends JPanel
{
    private HeaderContentWrapper headerPanel;
    private DetailContentWrapper detailPanel;
    /**
     * One listener instance is shared by the outer panel and both wrappers, so a press or click on
     * any of them ends the flash.
     */
    private MouseListener stopFlashMouse = new StopFlashMouseListener();
    /**
     * Desktop text rendering hints, read once at construction; they may be null, and painting then
     * skips them.
     */
    private Map<?, ?> desktopHints;

    public AlertHeaderDetailPanel()
    {
        super(new BorderLayout());

        Toolkit tk = Toolkit.getDefaultToolkit();
        // The desktop property may be absent, leaving desktopHints null.
        desktopHints = (Map<?, ?>) tk.getDesktopProperty("awt.font.desktophints");

        headerPanel = new HeaderContentWrapper();
        detailPanel = new DetailContentWrapper();

        add(headerPanel, BorderLayout.NORTH);
        add(detailPanel, BorderLayout.CENTER);

        // The header's flasher also adds its own press listener, so a press on the header reaches
        // stopFlash twice; stopFlash only stops timers and restores the base color, so repeating
        // it changes nothing.
        headerPanel.addMouseListener(stopFlashMouse);
        detailPanel.addMouseListener(stopFlashMouse);
        this.addMouseListener(stopFlashMouse);

        // Non-opaque so the area outside the rounded corners and shadow shows whatever is behind
        // this panel.
        setOpaque(false);
    }

    /**
     * Both press and click end flashing, so the flash stops as soon as the button goes down rather
     * than waiting for release.
     */
    private class StopFlashMouseListener
            extends MouseAdapter
    {
        @Override
        public void mouseClicked(MouseEvent e)
        {
            stopFlash();
        }

        @Override
        public void mousePressed(MouseEvent e)
        {
            stopFlash();
        }
    }

    public void setHeaderContent(JComponent comp)
    {
        headerPanel.setContent(comp);
    }

    public void setDetailContent(JComponent comp)
    {
        detailPanel.setContent(comp);
    }

    /**
     * Only the header follows the scheme; the detail keeps the plain panel background it was built
     * with.
     */
    public void setAlertScheme(AlertScheme alertScheme)
    {
        headerPanel.setAlertScheme(alertScheme);
    }

    /**
     * Only read by a later startFlash; a flash already running keeps going until stopFlash.
     */
    public void setAllowFlashMode(boolean allowFlashMode)
    {
        headerPanel.setAllowFlashMode(allowFlashMode);
    }

    public void startFlash()
    {
        headerPanel.startFlash();
    }

    public void stopFlash()
    {
        headerPanel.stopFlash();
    }

    private class HeaderContentWrapper
            extends ContentWrapper
    {
        public HeaderContentWrapper()
        {
            super(getDefaultHeaderColor(), true);
        }
    }

    private class DetailContentWrapper
            extends ContentWrapper
    {
        public DetailContentWrapper()
        {
            super(getDefaultDetailsColor(), false);
        }
    }

    /**
     * Rounded section that paints itself: a translucent shadow over its full bounds, then a fill
     * and a one-pixel outline inset from it. isHeader picks which edge stays square so the two
     * sections join into one card.
     */
    private class ContentWrapper
            extends JPanel
    {
        /**
         * Corner diameter for fill and outline; the shadow uses its own 20.
         */
        private static final int ARC = 16;
        private int inset = 10;
        /**
         * Top 10, and 12 on the other sides, keep content inside the rounded fill. The header
         * lowers its bottom inset to 8 so its content sits nearer the detail below.
         */
        private Insets insets = new Insets(inset, inset + 2, inset + 2, inset + 2);
        private Color fillColor;
        private Color outlineColor;
        private Color shadowColor;
        private boolean isHeader;
        private PanelFlasher panelFlasher;

        public ContentWrapper(Color fillColor, boolean isHeader)
        {
            super(new BorderLayout());
            this.isHeader = isHeader;
            if (isHeader)
            {
                insets.set(inset, inset + 2, inset - 2, inset + 2);
            }

            // panelFlasher is still null here, so this only sets fillColor. For the header, the
            // flasher's constructor then replaces that fill through setAlertScheme(null) with the
            // default scheme's popup background.
            initFillColor(fillColor);
            setBackground(getDefaultParentColor());
            outlineColor = initOutlineColor();
            shadowColor = initShadowColor();

            setOpaque(false);
            if (isHeader)
            {
                // Only the header gets a flasher; for the detail, panelFlasher stays null and
                // every flash call below does nothing.
                panelFlasher = new PanelFlasher(true, this);
            }
        }

        public void setContent(JComponent content)
        {
            // Replaces any previous content; null leaves the wrapper empty. revalidate and repaint
            // are needed because the child set changes after the panel may already be shown.
            removeAll();
            if (content != null)
            {
                add(content, BorderLayout.CENTER);
            }
            revalidate();
            repaint();
        }

        public void setAlertScheme(AlertScheme alertScheme)
        {
            if (isHeader)
            {
                // Routing through initFillColor also hands the color to the flasher, which
                // recomputes its flash shade and repaints.
                initFillColor(alertScheme.getPopupMsgBgColor());
            }
            if (panelFlasher != null)
            {
                panelFlasher.setAlertScheme(alertScheme);
            }
        }

        public void setAllowFlashMode(boolean allowFlashMode)
        {
            if (panelFlasher != null)
            {
                panelFlasher.setAllowFlashMode(allowFlashMode);
            }
        }

        public void startFlash()
        {
            if (panelFlasher != null)
            {
                panelFlasher.startFlash();
            }
        }

        public void stopFlash()
        {
            if (panelFlasher != null)
            {
                panelFlasher.stopFlash();
            }
        }

        /**
         * @param inFillColor color to assign to the background; the parent color is used when null
         */
        public void initFillColor(Color inFillColor)
        {
            // A null color falls back to the parent color. When a flasher exists, this color
            // becomes its restore color and the base for its flash shade.
            fillColor = (inFillColor != null) ? inFillColor : getDefaultParentColor();
            if (panelFlasher != null)
            {
                panelFlasher.setBgColor(fillColor);
            }
        }

        /**
         * Set the fill color without updating the flasher, and repaint.
         */
        private void setFillColorPrivate(Color inFillColor)
        {
            // Called by the flasher on each tick; it skips the flasher so the stored original
            // color is not overwritten by the flash shade.
            fillColor = inFillColor;
            repaint();
        }

        /**
         * @return the color used for the outline of the content area
         */
        private Color initOutlineColor()
        {
            return getDefaultOutlineColor();
        }

        private Color initShadowColor()
        {
            // The shadow is the parent color pulled toward black, less on very light backgrounds.
            // For example, a luminosity of 30 blends it with black at weights 0.85 and 0.15; above
            // 180 the weights are 0.95 and 0.05; otherwise 0.9 and 0.1.
            Color bg = getDefaultParentColor();
            int lum = ImageUtil.getLuminosity(bg);

            if (lum < 40)
            {
                bg = LAFTheme.blendColor(bg, Color.BLACK, 0.85, 0.15);
            }
            else if (lum > 180)
            {
                bg = LAFTheme.blendColor(bg, Color.BLACK, 0.95, 0.05);
            }
            else
            {
                bg = LAFTheme.blendColor(bg, Color.BLACK, 0.9, 0.1);
            }

            return bg;
        }

        @Override
        public Insets getInsets()
        {
            // Always returns these fixed insets, so a border set on the wrapper does not change
            // its content area.
            return insets;
        }

        @Override
        protected void paintComponent(Graphics g)
        {
            Graphics2D g2 = ((Graphics2D) g);

            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            if (desktopHints != null)
            {
                g2.addRenderingHints(desktopHints);
            }
            super.paintComponent(g);

            int x = 0;
            int y = 0;
            int w = getWidth();
            int h = getHeight();

            if (w <= 0 || h <= 0)
            {
                return;
            }
            // The clip is saved and restored in finally, so even the early return below leaves the
            // shared Graphics clip as it was.
            Shape prevClip = g.getClip();
            g.clipRect(x, y, w, h);

            try
            {
                paintShadow(g2, x, y, w, h);

                // The fill and outline sit 2 px in from each side so the shadow shows as a band
                // beside them. For a 200×50 header, the outline is drawn at (2,1) sized 196×49 and
                // the fill at (3,2) sized 194×47.
                x += 2;
                w -= 4;
                if (isHeader)
                {
                    y += 1;
                    h -= 1;
                }
                else
                {
                    h -= 2;
                }

                if (w <= 0 || h <= 0)
                {
                    return;
                }

                paintFill(g2, x + 1, y + 1, w - 2, h - 2, ARC);
                paintOutline(g2, x, y, w, h, ARC);
            }
            finally
            {
                g.setClip(prevClip);
            }
        }

        private void paintShadow(Graphics2D g2, int x, int y, int w, int h)
        {
            g2.setColor(shadowColor);

            Composite origComposite = g2.getComposite();
            // The shadow is drawn at 80% alpha over whatever lies beneath; the composite is
            // restored afterwards so fill and outline stay opaque.
            g2.setComposite(AlphaComposite.SrcOver.derive(0.8f));
            int arc = 20;
            if (isHeader)
            {
                // The header's shadow runs arc pixels below its bounds and the detail's starts arc
                // pixels above, so under the clip only the outer corners show rounded.
                g2.fillRoundRect(x, y, w, h + arc, arc, arc);
            }
            else
            {
                g2.fillRoundRect(x, y - arc, w, h + arc, arc, arc);
            }
            g2.setComposite(origComposite);
        }

        private void paintFill(Graphics2D g2, int x, int y, int w, int h, int arc)
        {
            g2.setColor(fillColor);
            g2.fill(createShape(x, y, w, h, arc));
        }

        private void paintOutline(Graphics2D g2, int x, int y, int w, int h, int arc)
        {
            g2.setColor(outlineColor);
            g2.setStroke(new BasicStroke(1));

            // Width and height are cut by one so the one-pixel stroke lands inside the bounds
            // passed in.
            Shape shape = createShape(x, y, w - 1, h - 1, arc);
            g2.draw(shape);

            // The detail's rounded top edge lies above the clip, so without this line the seam
            // between the sections would have no border.
            if (!isHeader) // need to draw top line on non-header
            {
                g2.drawLine(x, y, x + w - 1, y);
            }
        }

        private Shape createShape(int x, int y, int w, int h, int arc)
        {
            float arcf = arc;
            float shapeX = x;
            float shapeY = y;
            float shapeW = w;
            // Adding arc to the height, and for the detail also shifting up by arc, pushes one
            // pair of corners outside the clip. The header keeps its rounded top and the detail
            // its rounded bottom.
            float shapeH = h + arcf;

            if (isHeader)
            {
                return new RoundRectangle2D.Float(shapeX, shapeY, shapeW, shapeH, arcf, arcf);
            }
            else
            {
                return new RoundRectangle2D.Float(shapeX, shapeY - arcf, shapeW, shapeH, arcf, arcf);
            }
        }
    }

    /**
     * Flashes a wrapper by alternating two one-shot timers. Once flashNowTimer is started, it
     * waits 500 ms, shows the flash color and starts flashOffTimer. That timer restores the
     * original color 390 ms later and restarts flashNowTimer unless the optional until-timer has
     * marked the flash complete.
     */
    private static class PanelFlasher
            implements ActionListener
    {
        private Timer flashNowTimer = new Timer(500, this);
        private Timer flashOffTimer = new Timer(390, this);
        private Timer flashUntilTimer = null;
        private boolean flashComplete = false;
        private Color flashColor = null;
        private Color origBgColor = null;
        private boolean allowFlashMode = true;
        private ContentWrapper content;
        private AlertScheme alertScheme = null;

        public PanelFlasher(boolean allowFlashMode, ContentWrapper content)
        {
            this.allowFlashMode = allowFlashMode;
            this.content = content;

            flashNowTimer.setRepeats(false);
            flashNowTimer.setCoalesce(true);
            flashOffTimer.setRepeats(false);
            flashOffTimer.setCoalesce(true);

            // Pressing the flashing wrapper stops the flash, independently of any listener added
            // by the owner.
            content.addMouseListener(new MouseAdapter()
            {
                @Override
                public void mousePressed(MouseEvent e)
                {
                    stopFlash();
                }
            });

            // A null scheme installs a default scheme at level NONE, so alertScheme is never null
            // when startFlash reads it, and the initial background comes from that default.
            setAlertScheme(null);
        }

        public void setAllowFlashMode(boolean allowFlashMode)
        {
            this.allowFlashMode = allowFlashMode;
        }

        /**
         * Also applies bg at once, so calling this mid-flash shows the new base color until the
         * next tick. The flash shade is chosen by luminance: below 40 it is lightened toward white
         * at weights 0.8 and 0.2, above 200 darkened at 0.9 and 0.1, otherwise darkened at 0.8 and
         * 0.2.
         */
        public void setBgColor(Color bg)
        {
            origBgColor = bg;
            setContentBgColor(bg);

            int luminence = ColoredButtonUtil.getLuminence2(bg);
            if (luminence < 40)
            {
                flashColor = LAFTheme.blendColor(bg, Color.WHITE, 0.8, 0.2);
            }
            else if (luminence > 200)
            {
                flashColor = LAFTheme.blendColor(bg, Color.BLACK, 0.9, 0.1);
            }
            else
            {
                flashColor = LAFTheme.blendColor(bg, Color.BLACK, 0.8, 0.2);
            }
        }

        private void setContentBgColor(Color bg)
        {
            content.setFillColorPrivate(bg);
        }

        public void setAlertScheme(AlertScheme alertScheme)
        {
            // if not specified, choose a default
            if (alertScheme == null)
            {
                alertScheme = new AlertScheme();
                alertScheme.resetSystemDefaults(AlertScheme.AlertLevel.NONE);
            }
            this.alertScheme = alertScheme;
            setBgColor(alertScheme.getPopupMsgBgColor());
            content.validate();
            content.repaint();
        }

        public void startFlash()
        {
            // Stopping first discards any earlier until-timer and clears flashComplete, so a
            // restart always begins a fresh cycle.
            stopFlash();
            if (allowFlashMode)
            {
                boolean flash = alertScheme.isFlashPopup();
                boolean untilTimerExpires = alertScheme.isFlashPopupUntilTimerExpires();
                int seconds = alertScheme.getFlashPopupSeconds();

                if (flash)
                {
                    if (untilTimerExpires)
                    {
                        // The scheme gives seconds, the timer wants milliseconds, so 5 becomes
                        // 5000. With 0 the until-timer fires almost at once, yet one flash still
                        // shows, because flashComplete is only checked after the off tick.
                        flashUntilTimer = new Timer(seconds * 1000, this);
                        flashUntilTimer.setRepeats(false);
                    }
                    flashNowTimer.start();
                    if (flashUntilTimer != null)
                    {
                        flashUntilTimer.start();
                    }
                }
            }
        }

        public void stopFlash()
        {
            flashNowTimer.stop();
            flashOffTimer.stop();
            if (flashUntilTimer != null)
            {
                flashUntilTimer.stop();
            }
            // Nulled so a later startFlash without the until option starts no stale timer.
            flashUntilTimer = null;

            // Restores the base color even when stopped while the flash shade is showing.
            setContentBgColor(origBgColor);
            flashComplete = false;
        }

        @Override
        public void actionPerformed(ActionEvent e)
        {
            // All three timers share this listener and are told apart by source identity.
            Object source = e.getSource();
            if (source == flashNowTimer)
            {
                setContentBgColor(flashColor);
                flashOffTimer.start();
            }
            else if (source == flashOffTimer)
            {
                setContentBgColor(origBgColor);
                // flashComplete is checked only after restoring the base color, so a finished
                // flash always ends on the original color.
                if (!flashComplete)
                {
                    flashNowTimer.start();
                }
            }
            else if (source == flashUntilTimer)
            {
                flashComplete = true;
            }
        }
    }

    /**
     * The header's initial fill is the panel background nudged slightly: lightened toward white at
     * 0.95 and 0.05 when dark, darkened at 0.95 and 0.05 when above 220, otherwise at 0.9 and 0.1.
     * The flasher replaces this during construction.
     */
    private static Color getDefaultHeaderColor()
    {
        Color bg = LAFSettings.getPanelBgColor();
        int lum = ImageUtil.getLuminosity(bg);
        if (lum < 40)  // dark color
        {
            bg = LAFTheme.blendColor(bg, Color.WHITE, 0.95, 0.05);
        }
        else if (lum > 220)
        {
            bg = LAFTheme.blendColor(bg, Color.BLACK, 0.95, 0.05);
        }
        else
        {
            bg = LAFTheme.blendColor(bg, Color.BLACK, 0.9, 0.1);
        }

        return bg;
    }

    private static Color getDefaultDetailsColor()
    {
        return LAFSettings.getPanelBgColor();
    }

    /**
     * The panel background moved further than the header color (weights 0.9/0.1 or 0.8/0.2). It
     * serves as the wrapper background, the shadow and outline base, and the fallback fill.
     */
    private static Color getDefaultParentColor()
    {
        Color bg = LAFSettings.getPanelBgColor();
        int lum = ImageUtil.getLuminosity(bg);

        if (lum < 40)  // dark color
        {
            bg = LAFTheme.blendColor(bg, Color.WHITE, 0.9, 0.1);
        }
        else if (lum > 220)
        {
            bg = LAFTheme.blendColor(bg, Color.BLACK, 0.9, 0.1);
        }
        else
        {
            bg = LAFTheme.blendColor(bg, Color.BLACK, 0.8, 0.2);
        }
        return bg;
    }

    /**
     * A very dark or very light parent gets an outline pushed the opposite way. In the middle
     * range it follows the label text: with parent luminosity 100 and text luminosity 30, the
     * outline is the parent blended with black at 0.8 and 0.2.
     */
    private static Color getDefaultOutlineColor()
    {
        Color bg = getDefaultParentColor();
        Color fg = LAFSettings.getLabelFgColor();

        int fglum = ImageUtil.getLuminosity(fg);
        int bglum = ImageUtil.getLuminosity(bg);

        Color outline = null;
        if (bglum < 50)
        {
            outline = LAFTheme.blendColor(bg, Color.WHITE, 0.8, 0.2);
        }
        else if (bglum > 200)
        {
            outline = LAFTheme.blendColor(bg, Color.BLACK, 0.8, 0.2);
        }
        else if (fglum < 120)
        {
            outline = LAFTheme.blendColor(bg, Color.BLACK, 0.8, 0.2);
        }
        else
        {
            outline = LAFTheme.blendColor(bg, Color.WHITE, 0.8, 0.2);
        }
        return outline;
    }
}
