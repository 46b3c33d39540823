/*
 * A framed panel with a title strip above a content area. The strip is a gradient panel with
 * rounded top corners (a 14 px arc, or square when asked), outlined by a vertical gradient in the
 * border color. Below it, a main panel with a one-pixel line border holds content set through
 * setContentPanel. The strip shows a bold label by default, or a caller's panel in its place via
 * setTitleContentPanel, and setBorderColor recolors both the strip outline and the main panel's
 * border.
 */
package com.rentazo.fa.view.alert.popup;

import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.view.MultiGradientPanel;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.laf.LAFSettings;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LinearGradientPaint;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.RoundRectangle2D;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.Border;

public class AlertTitlePanel
        extends JPanel
{
    private NLabel titleLabel = new NLabel(" ");
    private JPanel mainPanel = null;
    private JPanel titlePanel = null;
    private JPanel contentPanel = null;

    private JPanel titleContentPanel = null;

    /**
     * Gradient stops for the strip outline; the gray colors are replaced in the constructor by the
     * window border color.
     */
    private float[] roundedBorderFractions = new float[]{0, 1};
    private Color[] roundedBorderColors = new Color[]{Color.GRAY, Color.GRAY};

    /**
     * Uses 14 (rounded corners)
     */
    public AlertTitlePanel()
    {
        this(true);
    }

    /**
     * @param roundedTop describes whether to use a 14 or 0 pixel corner radius
     */
    public AlertTitlePanel(boolean roundedTop)
    {
        // Two rows: the title strip sized to its content, and the main panel taking the remaining
        // height.
        super(new FormLayout(
                "fill:default:grow",
                "default, fill:default:grow"));

        setOpaque(false);

        mainPanel = new JPanel(new FormLayout("fill:default:grow",
                "fill:default:grow"));

        titlePanel = new RoundedTopPanel(roundedTop);
        titlePanel.setOpaque(false);

        titleLabel.setFontBold();
        titlePanel.setLayout(new FormLayout(
                "5dlu, fill:default:grow, 5dlu",
                "3dlu, default, 2dlu"));
        // The label sits in the middle cell, padded 5dlu at the sides, 3dlu above and 2dlu below.
        titlePanel.add(titleLabel, "2,2");

        initBorderColor();

        add(titlePanel, "1,1");
        add(mainPanel, "1,2");
    }

    private class RoundedTopPanel
            extends MultiGradientPanel
    {
        int arc = 14;

        public RoundedTopPanel(boolean roundedTop)
        {
            if (!roundedTop)
            {
                arc = 0;
            }
        }

        /**
         * Any border set on the strip is dropped; its painted outline is its only frame.
         */
        @Override
        public void setBorder(Border border)
        {
        }

        @Override
        public void paintComponent(Graphics g)
        {
            // Works on a copy of the Graphics so the hints, clip and paint set here do not reach
            // later painting; the copy is disposed at the end.
            Graphics2D g2 = (Graphics2D) g.create();
            g2.setRenderingHint(
                    RenderingHints.KEY_ANTIALIASING,
                    RenderingHints.VALUE_ANTIALIAS_ON);

            int w = getWidth();
            int h = getHeight();

            LinearGradientPaint roundedBorderPaint =
                    new LinearGradientPaint(0, 0, 0, h, roundedBorderFractions, roundedBorderColors);

            // An arc below 3 is treated as square: the background is painted plainly, then top,
            // left and right lines are drawn, leaving the bottom edge open above the main panel.
            if (arc < 3)
            {
                super.paintComponent(g);
                g2.setPaint(roundedBorderPaint);
                g2.drawLine(0, 0, w - 1, 0);
                g2.drawLine(0, 0, 0, h - 1);
                g2.drawLine(w - 1, 0, w - 1, h - 1);
            }
            else
            {
                Shape prevClip = g2.getClip();
                RoundRectangle2D.Float r2d =
                        new RoundRectangle2D.Float(0, 0, w, h + arc + arc, arc, arc);
                g2.clip(r2d);
                super.paintComponent(g2);
                g2.setClip(prevClip);

                g2.setPaint(roundedBorderPaint);
                g2.drawRoundRect(0, 0, w - 1, h + arc + arc, arc - 2, arc - 2);
            }

            g2.dispose();
        }
    }

    private void initBorderColor()
    {
        setBorderColor(LAFSettings.getWindowBorderColor());
    }

    /**
     * Two shades of the same color at alpha 220 at the top and 240 at the bottom; red (255,0,0)
     * becomes (255,0,0,220) and (255,0,0,240).
     */
    public void setBorderColor(Color borderColor)
    {
        roundedBorderColors = new Color[]{
                new Color(borderColor.getRed(), borderColor.getGreen(), borderColor.getBlue(), 220),
                new Color(borderColor.getRed(), borderColor.getGreen(), borderColor.getBlue(), 240)
        };

        mainPanel.setBorder(BorderFactory.createLineBorder(borderColor));
    }

    public void setTitle(String title)
    {
        // Null or empty text shows a single space, so the label keeps the height of a line of
        // text.
        if (title == null || title.length() == 0)
        {
            titleLabel.setText(" ");
        }
        else
        {
            titleLabel.setText(title);
        }
    }

    public void setTitleContentPanel(JPanel panel)
    {
        if (this.titleContentPanel != null)
        {
            // A previous custom panel is cleared with everything else in the strip; the label is
            // then removed in every case before the new content goes in.
            titlePanel.removeAll();
            this.titleContentPanel = null;
        }
        titlePanel.remove(titleLabel);

        this.titleContentPanel = panel;

        if (panel != null)
        {
            // A custom panel gets tighter padding than the label; passing null restores the label
            // and its original layout.
            titlePanel.setLayout(new FormLayout(
                    "2dlu, fill:default:grow, 2dlu",
                    "2px, fill:default:grow, 1px"));
            titlePanel.add(panel, "2,2");
        }
        else
        {
            titlePanel.setLayout(new FormLayout(
                    "5dlu, fill:default:grow, 5dlu",
                    "3dlu, default, 2dlu"));
            titlePanel.add(titleLabel, "2,2");
        }
    }

    public void setContentPanel(JPanel panel)
    {
        // Swaps out the previous content so the main panel's single cell holds at most one panel;
        // null leaves it empty.
        if (contentPanel != null)
        {
            mainPanel.remove(contentPanel);
            contentPanel = null;
        }

        contentPanel = panel;

        if (panel != null)
        {
            mainPanel.add(panel, "1,1");
        }
    }

    /**
     * Stand-alone preview of the panel in a frame; a failure to set the system look and feel is
     * ignored and the default is used.
     */
    public static void main(String[] args)
    {
        try
        {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        }
        catch (Exception e)
        {
        }

        AlertTitlePanel panel = new AlertTitlePanel();
        panel.setTitle("Order Alerts");

        JFrame frame = new JFrame();
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.getContentPane().setLayout(new FormLayout("5dlu, fill:default:grow, 5dlu", "5dlu, fill:default:grow, 5dlu"));
        frame.getContentPane().add(panel, "2,2");
        frame.pack();

        frame.setLocation(800, 300);
        frame.setVisible(true);
    }
}
