/*
 * Builds a rounded white card with a message label above a row holding an Update button on the
 * left and an Auto checkbox on the right. Both controls report to the same action listeners and
 * are told apart by their action commands, which RollupResumeUI matches on. The panel is not
 * opaque, so paint fills the rounded shape itself, then paints the children and then the red
 * rounded border on top. A main method shows the card alone in an undecorated, shaped window.
 */
package com.rentazo.fa.view.oe.consolidator.ui;

import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.tm.resource.TMImageBundle;
import com.rentazo.fa.view.util.AWTUtilitiesWrapper;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.util.ScaleUtil;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.ActionListener;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.AbstractBorder;

public class ResumePanel extends JPanel
{
    private static ResourceHandler              imageHandler           = Resource.getResource(TMImageBundle.class);
    private static BufferedImage                reloadImage            = null;

    /**
     * Action commands sent by the Update button and the Auto checkbox; package-private so
     * listeners in this package can compare against them.
     */
    static final String                         RESUME_UPDATE_SINGLE   = "resume.update.single";
    static final String                         RESUME_UPDATE_AUTO     = "resume.update.auto";

    private static final int                    BORDER_GAP             = 5;
    private static final int                    ARC_WIDTH              = 20;
    private static final int                    ARC_HEIGHT             = 20;
    /**
     * Border stroke width in pixels; it also decides the border insets, worked through in
     * RoundedBorder.
     */
    private static final int                    lineWidth              = 2;

    private final JButton                       resume;
    private final JCheckBox                     auto;

    private static final String                 selectionChanged       = "Selection Changed";
    private static final String                 update                 = "Update";
    private static final String                 autoUpdate             = "Auto";

    private final RoundedBorder                 border;

    public ResumePanel()
    {
        setLayout(new BorderLayout());

        setOpaque(false);

        Icon refreshIcon = ImageUtil.loadNSVGIcon("/com/rentazo/fa/resources/images/SVG/grefresh.svg", 18);

        //set up the JButton for immediate resume
        resume = new JButton(update, refreshIcon);
        resume.setOpaque(false);
        resume.setActionCommand(RESUME_UPDATE_SINGLE);

        //put the resume JButton in a JPanel so we can use BoxLayout to line up the row
        JPanel reloadPanel = new JPanel();
        reloadPanel.setOpaque(false);

        reloadPanel.setLayout(new BoxLayout(reloadPanel, BoxLayout.X_AXIS));
        reloadPanel.add(resume);

        //this glue will align the reload button to the left, and the auto checkbox to the right of the row
        reloadPanel.add(Box.createHorizontalGlue());

        //set up the JCheckBox and label for Auto resume
        auto = new JCheckBox(autoUpdate);
        auto.setOpaque(false);
        auto.setHorizontalTextPosition(SwingConstants.LEADING);
        auto.setActionCommand(RESUME_UPDATE_AUTO);
        reloadPanel.add(auto);

        JLabel messageLabel = new JLabel(selectionChanged);
        // The font size comes from ScaleUtil.deriveSize applied to 20, not a fixed 20.
        messageLabel.setFont(new Font("Arial", Font.PLAIN, ScaleUtil.deriveSize(20)));
        JPanel mainPanel = new JPanel(new BorderLayout());
        mainPanel.setOpaque(false);
        mainPanel.add(messageLabel, BorderLayout.NORTH);
        mainPanel.add(reloadPanel, BorderLayout.SOUTH);

        // A 5 px strut on each side keeps the content away from the rounded edge, in addition to
        // the border's own insets.
        add(Box.createHorizontalStrut(BORDER_GAP), BorderLayout.EAST);
        add(Box.createHorizontalStrut(BORDER_GAP), BorderLayout.WEST);
        add(Box.createVerticalStrut(BORDER_GAP), BorderLayout.NORTH);
        add(Box.createVerticalStrut(BORDER_GAP), BorderLayout.SOUTH);
        add(mainPanel, BorderLayout.CENTER);

        border = new RoundedBorder(Color.RED.darker(), lineWidth, ARC_WIDTH, ARC_HEIGHT);

        setBorder(border);

    }

    /**
     * One listener goes on both controls, so it must read getActionCommand to know which one
     * fired.
     */
    public void addActionListener(ActionListener listener)
    {
        resume.addActionListener(listener);
        auto.addActionListener(listener);

    }

    public void removeActionListener(ActionListener listener)
    {
        resume.removeActionListener(listener);
        auto.removeActionListener(listener);
    }

    /**
     * Replaces the whole paint, so no look-and-feel background is drawn; the white fill uses the
     * same 20 x 20 arcs as the border and as the window shape from getShape.
     */
    @Override
    public void paint(Graphics g)
    {
        Graphics2D g2d = (Graphics2D) g;
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setColor(Color.WHITE);
        RoundRectangle2D.Double shape = getShape();
        g2d.fillRoundRect((int) shape.x, (int) shape.y, (int) shape.width, (int) shape.height, (int) shape.arcwidth, (int) shape.archeight);

        // Children are painted before the border so the outline is never covered.
        paintChildren(g);
        paintBorder(g);
    }

    /**
     * Builds a new rounded rectangle of the current size on each call; main also uses it as the
     * window shape.
     */
    public RoundRectangle2D.Double getShape()
    {
        return new RoundRectangle2D.Double(0, 0, getWidth(), getHeight(), ARC_WIDTH, ARC_HEIGHT);

    }

    /**
     * Rounded outline border whose insets keep the whole stroke inside the component.
     */
    private static class RoundedBorder extends AbstractBorder
    {
        private final Color       borderColor;
        private final BasicStroke borderStroke;
        private final int         arcWidth;
        private final int         arcHeight;
        private final Insets      insets;

        public RoundedBorder(Color color, int lineWidth, int arcWidth, int arcHeight)
        {
            super();
            borderColor = color;
            borderStroke = new BasicStroke(lineWidth, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
            this.arcWidth = arcWidth;
            this.arcHeight = arcHeight;
            // For lineWidth 2, lineCenter is 1 and lineOffset is 3, giving insets top 1, left 1,
            // bottom 3, right 3; the larger bottom and right insets cover both the start offset
            // and the half stroke past the far edge.
            int lineCenter = lineWidth / 2;
            int lineOffset = lineWidth + lineCenter;
            insets = new Insets(lineCenter, lineCenter, lineOffset, lineOffset);
        }

        @Override
        public Insets getBorderInsets(Component c, Insets insets)
        {
            insets.left = this.insets.left;
            insets.top = this.insets.top;
            insets.right = this.insets.right;
            insets.bottom = this.insets.bottom;
            return insets;
        }

        @Override
        public Insets getBorderInsets(Component c)
        {
            return insets;
        }

        @Override
        public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
        {
            // Example for a 200 x 100 border at (0,0): the path starts at (1,1) and is 197 x 97,
            // so the 2 px stroke centred on it covers x 0 to 199 and y 0 to 99.
            int drawX = x + insets.left;
            int drawY = y + insets.top;
            int drawWidth = width - insets.right;
            int drawHeight = height - insets.bottom;

            Graphics2D g2d = (Graphics2D) g;
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            // Colour and stroke are saved and restored so the caller's Graphics keeps them.
            Color oldColor = g2d.getColor();
            Stroke oldStroke = g2d.getStroke();
            g2d.setColor(borderColor);
            g2d.setStroke(borderStroke);

            g2d.drawRoundRect(drawX, drawY, drawWidth, drawHeight, arcWidth, arcHeight);

            g2d.setColor(oldColor);
            g2d.setStroke(oldStroke);
        }
    }

    /**
     * Stand-alone preview of the card; if Nimbus cannot be set the default look and feel is kept.
     */
    public static void main(String[] args)
    {
        try
        {
            UIManager.setLookAndFeel("com.sun.java.swing.plaf.nimbus.NimbusLookAndFeel");
        }
        catch (Exception exception)
        {
            // ignore, just use default
        }
        SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {

                JFrame frame = new JFrame("Rollup Resume UI");
                frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
                frame.setLayout(new BorderLayout());
                ResumePanel resume = new ResumePanel();
                frame.add(resume, BorderLayout.CENTER);
                // The panel is sized first so getShape returns the real size used for the window
                // shape below.
                resume.setSize(resume.getPreferredSize());
                frame.setSize(resume.getPreferredSize());
                frame.setUndecorated(true);
                frame.getRootPane().setWindowDecorationStyle(JRootPane.FRAME);

                try
                {
                    AWTUtilitiesWrapper.setWindowShape(frame, resume.getShape());
                }
                catch (Exception e)
                {
                    // If the shape cannot be applied, the root pane gets a fully transparent
                    // background instead.
                    frame.getRootPane().setBackground(new Color(0, 0, 0, 0));
                }
                frame.setVisible(true);
            }
        });
    }
}
