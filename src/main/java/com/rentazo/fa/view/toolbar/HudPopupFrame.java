/*
 * Shows caller content in a small undecorated, always-on-top window whose only child is a rounded
 * popup panel. Caller content sits in that panel's centre, and the frame is packed to fit it. Most
 * methods forward to the frame or the panel. The alpha value is kept here and pushed to the
 * window's opacity. The constructor has to obtain a translucency-capable graphics configuration
 * before it builds the frame, since a JFrame's configuration is fixed when it is created.
 */
package com.rentazo.fa.view.toolbar;

import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.NavToolTipUtil;
import com.rentazo.fa.view.util.AWTUtilitiesWrapper;
import com.rentazo.resources.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GraphicsConfiguration;
import java.awt.LinearGradientPaint;
import java.awt.Point;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import net.miginfocom.swing.MigLayout;

/**
 * A window that takes up very little screen real estate or attention.
 */
public class HudPopupFrame
{
    private static final float ALPHA_MIN = 0.0f;
    private static final float ALPHA_MAX = 1.0f;
    private static final float ALPHA_DEFAULT = 1.0f;
    private static final Color BACKGROUND = Color.BLACK;

    private final JFrame fFrame;
    private final SoftClipRoundedPopupPanel fHudPanel;
    private JComponent fContentPane;

    private final GraphicsConfiguration gc;

    private float alpha = ALPHA_DEFAULT;

    public HudPopupFrame()
    {
        // With no argument the pip orientation is NORTH_WEST, so isOrientationNorth() starts out
        // true.
        this(SwingConstants.NORTH_WEST);
    }

    /**
     * @param orientation The side on which the "pip" should be rendered relative to the origin of the frame:
     * <p/> SwingConstants.NORTH, right, or left
     */
    public HudPopupFrame(int orientation)
    {
        gc = AWTUtilitiesWrapper.getTranslucencyCapableGC();
        fFrame = new JFrame(gc);
        fFrame.setAlwaysOnTop(true);
        fFrame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        // This has to happen before the pack() in setContentPane, because Swing refuses
        // setUndecorated once the frame is displayable.
        fFrame.setUndecorated(true);
        fFrame.setResizable(false);
        // A colour with zero alpha, so only the panel's own painting shows on the window.
        fFrame.setBackground(new Color(0, 0, 0, 0));

        ResourceManager.getResourceHandler("com.rentazo.fa.resources.ImageBundle", IdeaLinkResourceLocationIdentifier
          .getResourceLocationIdentifier());

        AWTUtilitiesWrapper.setWindowOpaque(fFrame, false);

        fHudPanel = new SoftClipRoundedPopupPanel();
        fHudPanel.setOrientation(orientation);

        fHudPanel.setLayout(new BorderLayout(0, 0));
        Color fg = NavToolTipUtil.getForegroundColor();
        Color bcolor = NavToolTipUtil.getBackgroundColor();

        fHudPanel.setForeground(fg);
        // The panel keeps the tooltip background's RGB but uses alpha 245 of 255, so it is
        // slightly see-through.
        fHudPanel.setBackground(new Color(bcolor.getRed(), bcolor.getGreen(), bcolor.getBlue(), 245));

        fFrame.setLayout(new BorderLayout(0, 0));
        fFrame.add(fHudPanel, BorderLayout.CENTER);
        // Installs an empty panel so fContentPane is never null after construction and the first
        // pack() has content to size.
        setContentPane(new JPanel());

        // Pushes full opacity (1.0) to the window through the same range check as any later call.
        setAlpha(ALPHA_DEFAULT);
    }

    public void setVisible(boolean b)
    {
        fFrame.setVisible(b);

        // These three calls run for both true and false; after showing, they bring the window
        // forward and give it focus.
        fFrame.repaint();
        fFrame.toFront();
        fFrame.requestFocus();
    }

    public void setDefaultCloseOperation(int defaultCloseOperation)
    {
        fFrame.setDefaultCloseOperation(defaultCloseOperation);
    }

    /**
     * @param width The width of the rounded corners
     * @param height The height of the rounded corners
     */
    public void setRounded(int width, int height)
    {
        fHudPanel.setRoundWidth(width);
        fHudPanel.setRoundHeight(height);
    }

    public JComponent getContentPane()
    {
        return fContentPane;
    }

    public JPanel getHudPanel()
    {
        return fHudPanel;
    }

    public Point getPipLocation()
    {
        return fHudPanel.getPipLocation();
    }

    public void setContentPane(JComponent contentPane)
    {
        // The null check covers the first call from the constructor. Removing the old content
        // keeps a single component in the panel's CENTER slot.
        if (fContentPane != null)
        {
            fHudPanel.remove(fContentPane);
        }
        fContentPane = contentPane;
        // contentPane must not be null. It is made non-opaque so the panel's rounded, translucent
        // background shows through it.
        fContentPane.setOpaque(false);

        fHudPanel.add(fContentPane, BorderLayout.CENTER);
        // Resizes the frame to the new content's preferred size plus the panel around it.
        fFrame.pack();
    }

    public void setAlpha(float alpha)
    {
        // Bounds are inclusive; a value outside 0..1, such as 1.5, is ignored, and both the field
        // and the window opacity stay as they were.
        if (alpha >= ALPHA_MIN && alpha <= ALPHA_MAX)
        {
            this.alpha = alpha;
            AWTUtilitiesWrapper.setWindowOpacity(fFrame, this.alpha);
        }
    }

    public void setOpaque(boolean opaque)
    {
        // Affects only the rounded panel; the frame's own zero-alpha background is unchanged.
        fHudPanel.setOpaque(opaque);
    }

    public float getAlpha()
    {
        return alpha;
    }

    public void setBorderWidth(float f)
    {
        fHudPanel.setBorderWidth(f);
    }

    public void setBorderPaint(LinearGradientPaint borderPaint)
    {
        fHudPanel.setBorderPaint(borderPaint);
    }

    public void setLocation(Point p)
    {
        fFrame.setLocation(p);
    }

    public Point getLocation()
    {
        return fFrame.getLocation();
    }

    public boolean isVisible()
    {
        return fFrame.isVisible();
    }

    public void dispose()
    {
        fFrame.dispose();
    }

    public void setOrientation(final int orientation)
    {
        fHudPanel.setOrientation(orientation);
    }

    public int getOrientation()
    {
        return fHudPanel.getOrientation();
    }

    public boolean isOrientationNorth()
    {
        final int orientation = fHudPanel.getOrientation();
        // Any of the three north constants counts, so for example the default NORTH_WEST returns
        // true.
        return orientation == SwingConstants.NORTH || orientation == SwingConstants.NORTH_EAST
          || orientation == SwingConstants.NORTH_WEST;
    }

    public static void main(String[] args)
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                HudPopupFrame hFrame = new HudPopupFrame();
                // Closing the demo window ends the JVM, instead of the dispose-only default set in
                // the constructor.
                hFrame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);

                JPanel testPanel = new JPanel(new MigLayout("insets 5 5 5 5"));
                testPanel.add(new JButton("Test 1"), "wrap");
                testPanel.add(new JButton("Test 2"), "wrap");
                testPanel.add(new JButton("Test 3"), "wrap");
                testPanel.add(new JButton("Test 4"), "wrap");
                testPanel.add(new JLabel("Blah Blah"));

                hFrame.setContentPane(testPanel);
                hFrame.setVisible(true);

            }
        });
    }
}
