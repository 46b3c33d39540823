/*
 * Paints a panel body in layers: a solid background color, optional dark gradient bands along the
 * top and bottom edges, then a theme texture over both. The background is the custom color when
 * setBackground got a plain Color; otherwise it falls back through look-and-feel settings. The
 * gradient bands are rendered into narrow cached images and stretched to the width on each paint.
 * A nested border adds a thin gradient outline only while the panel is at most 50 pixels tall or
 * alwaysShowBorder is set. The setters only change flags read at the next paint.
 */
package com.rentazo.fa.view;

import com.rentazo.fa.util.OSUtil;
import com.rentazo.fa.view.common.ui.ColoredButtonUtil;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.PanelTextureFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.LinearGradientPaint;
import java.awt.RenderingHints;
import java.awt.SystemColor;
import java.awt.image.BufferedImage;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.Painter;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.plaf.ColorUIResource;

public class TexturedTrayPanel extends JPanel
{
    /**
     * Shared stops for both edge gradients: the top band fades out over the first tenth of the
     * height, and the bottom band fades in over the last tenth.
     */
    private static final float [] overFractions = {0.0f, 0.1f, 0.9f, 1.0f};
    private static final Color [] overColorsTop = new Color [] {ColoredButtonUtil.black80, ColoredButtonUtil.black20, ColoredButtonUtil.black0, ColoredButtonUtil.black0};
    private static final Color [] overColorsBottom = new Color [] {ColoredButtonUtil.black0, ColoredButtonUtil.black0, ColoredButtonUtil.black0, ColoredButtonUtil.black70};
    /**
     * Height in pixels above which the border takes no space and draws nothing, unless
     * alwaysShowBorder is set.
     */
    private static final int MAX_HILIGHTED_PANEL_SIZE = 50;

    private boolean alwaysShowBorder = false;
    /**
     * Set only by setBackground with a color that is not a ColorUIResource; when non-null it
     * overrides every look-and-feel color in getToolBarBgColor.
     */
    private Color customBackgroundColor = null;

	private boolean showTopOverPaint = true;
	private boolean showBottomOverPaint = true;

	private BufferedImage overPaintCacheTop = null;
	private BufferedImage overPaintCacheBottom = null;

	private Painter texturePainter = null;


    public TexturedTrayPanel()
    {
        super();
        initDefaults();
    }

    public TexturedTrayPanel(boolean isDoubleBuffered)
    {
        super(isDoubleBuffered);
        initDefaults();
    }

    public TexturedTrayPanel(LayoutManager layout, boolean isDoubleBuffered)
    {
        super(layout, isDoubleBuffered);
        initDefaults();
    }

    public TexturedTrayPanel(LayoutManager layout)
    {
        super(layout);
        initDefaults();
    }

	public void setShowTopOverPaint(boolean showTopOverPaint)
	{
		this.showTopOverPaint = showTopOverPaint;
	}


	public void setShowBottomOverPaint(boolean showBottomOverPaint)
	{
		this.showBottomOverPaint = showBottomOverPaint;
	}


	public void setAlwaysShowBorder(boolean alwaysShowBorder)
	{
		this.alwaysShowBorder = alwaysShowBorder;
	}


	public void updateUI()
    {
        super.updateUI();
    }
    private void initDefaults()
    {
        // Wrapped in a ColorUIResource so the setBackground override does not record it as a user
        // choice, and later look-and-feel lookups still apply.
        Color bg = getToolBarBgColor();

        if (bg != null)
            bg =  new ColorUIResource(bg);
        setBackground(bg);
        setBorder(new multiBorder());
    }
    public void setBackground(Color bg)
    {
        // Example: setBackground(Color.red) stores red as the custom color, so getToolBarBgColor
        // returns red even when a theme color exists; a ColorUIResource is passed on to Swing
        // without being remembered.
        if( !(bg instanceof ColorUIResource) )
            customBackgroundColor = bg;
        super.setBackground(bg);
    }

    protected Color getToolBarBgColor()
    {
        if( customBackgroundColor != null )
            return customBackgroundColor;
        else
        {
            // Lookup order is the look-and-feel settings, then the UIManager key
            // ToolBar.background, then the system control color.
            Color sColor = LAFSettings.getToolBarBgColor();
            if (sColor == null)
                sColor = UIManager.getColor("ToolBar.background");
            if (sColor == null)  // Should probably make sure we change this in a theme if the one set is null
                sColor = SystemColor.control;
            return sColor;
        }
    }
    protected void paintComponent(Graphics g)
    {
        Graphics2D g2 = (Graphics2D) g.create();

        // Paint the Linear Gradient on the Panel
        paintLinearGradient(g2);

        g2.dispose();
    }


    private void paintLinearGradient(Graphics g)
    {
        int height = getHeight();
        int width = getWidth();

        // Gradients run from y=1 to y=height, so a height of 1 would give equal start and end
        // points, which LinearGradientPaint rejects. A height of 0 cannot back a BufferedImage,
        // and a zero width leaves nothing to draw.
        if( width == 0 || height <= 1 )
            return;

        // Paint the Linear Gradient on the Panel, caching the gradient images per height
        if( overPaintCacheTop == null ||
                overPaintCacheTop.getHeight() != height )
        {
            // Example: for height 100 the stops map to y=1, about 10.9, about 90.1 and 100, so the
            // top band covers roughly the first eleven rows and the bottom band the last ten.
            overPaintCacheTop = new BufferedImage(2, height,
                    BufferedImage.TYPE_INT_ARGB);
            Graphics2D cacheg2d = overPaintCacheTop.createGraphics();
            LinearGradientPaint overPaint =
                    new LinearGradientPaint(
                            0, 1,
                            0, height,
                            overFractions,
                            overColorsTop);

            cacheg2d.setPaint(overPaint);
            cacheg2d.fillRect(0,0,4, getHeight());
            cacheg2d.dispose();

            overPaintCacheBottom = new BufferedImage(2, height,
                    BufferedImage.TYPE_INT_ARGB);
            Graphics2D cacheg2dBottom = overPaintCacheBottom.createGraphics();
            LinearGradientPaint overPaintBottom =
                    new LinearGradientPaint(
                            0, 1,
                            0, height,
                            overFractions,
                            overColorsBottom);

            cacheg2dBottom.setPaint(overPaintBottom);
            cacheg2dBottom.fillRect(0,0,4, getHeight());
            cacheg2dBottom.dispose();
        }

        Color bgColor = getToolBarBgColor();
        Graphics2D g2d = (Graphics2D) g.create();
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setColor(bgColor);
        g2d.fillRect(0,0,width, height);
        if( showTopOverPaint == true )
            g2d.drawImage(overPaintCacheTop, 0,0,this.getWidth()+1, this.getHeight(), null);
        if( showBottomOverPaint == true )
            g2d.drawImage(overPaintCacheBottom, 0,0,this.getWidth()+1, this.getHeight(), null);

        // A painter is requested from PanelTextureFactory on every paint with the current
        // background, so a background change shows in the texture at the next repaint.
        texturePainter = createTexturePaint();
        texturePainter.paint(g2d,this, width,height);
        g2d.dispose();
    }


    private javax.swing.Painter createTexturePaint()
    {
        return PanelTextureFactory.getTexturePainter("theme.panel.texture.Canvas3", super.getBackground());
    }

    private class multiBorder implements Border
    {
        Insets defaultInsets;
        Insets zeroInsets;
        {
            defaultInsets = new Insets(2,1,1,1);
            zeroInsets = new Insets(0,0,0,0);
        }
        public multiBorder()
        {
        }

        /**
         * Example: a 40-pixel-tall panel gets insets of 2 on top and 1 on the other sides; an
         * 80-pixel panel gets zero insets unless alwaysShowBorder is set.
         */
        public Insets getBorderInsets(Component c)
        {
            int height = c.getHeight();
            if( height > MAX_HILIGHTED_PANEL_SIZE &&
                    alwaysShowBorder == false )
                return zeroInsets;

            return defaultInsets;

        }
        public boolean isBorderOpaque() {
            return true;
        }
        public void paintBorder(
                Component c,
                Graphics g,
                int x,
                int y,
                int width,
                int height)
        {
            Graphics2D g2d = (Graphics2D) g.create();

            if( height > MAX_HILIGHTED_PANEL_SIZE &&
                    alwaysShowBorder == false )
                ;
            else
            {
                if( width == 0 || height <= 1 )
                {
                    g2d.dispose();
                    return;
                }
                g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                        RenderingHints.VALUE_ANTIALIAS_ON);

                LinearGradientPaint borderPaintClick =
                        new LinearGradientPaint(
                                0, 1,
                                0, MAX_HILIGHTED_PANEL_SIZE,
                                ColoredButtonUtil.lineFractions,
                                ColoredButtonUtil.mouseOverColors);

                g2d.setPaint(borderPaintClick);
                g2d.drawRect(0,0,width - 1, height -1);
            }
            g2d.dispose();
        }

    }
    public static void main(String [] args)
    {
        // Standalone preview: uses the Windows look and feel only when no default look and feel is
        // given by system property, and a red custom background to show the override.
        if (OSUtil.isWindows() && System.getProperty("swing.defaultlaf") == null)
        {
            try
            {
                UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        TexturedTrayPanel panel = new TexturedTrayPanel();
        panel.setBackground(Color.red);
        JFrame frame = new JFrame();
        frame.setLayout(new BorderLayout());
        frame.add(panel, BorderLayout.CENTER);
        frame.pack();
        frame.setVisible(true);
    }
}
