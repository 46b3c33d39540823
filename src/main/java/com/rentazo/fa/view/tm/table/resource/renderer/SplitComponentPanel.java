/*
 * Builds a split button: a MigLayout panel holding a text button, a vertical separator and an
 * arrow icon button. The text button fires the primary listeners and the arrow button fires the
 * alternate listeners. Each button is painted by its own transparent rectangle painter. A mouse
 * handler switches the pressed button's painter to a dark top-down gradient with an inner shadow,
 * and switches it back to transparent with no effects on release. The press look therefore comes
 * from these painters, not from a painted border. setFont reloads the arrow at a size derived from
 * the font height. The class wraps the JXPanel instead of extending it, so callers add
 * getComponent() and size it through setSize, which also revalidates.
 */
package com.rentazo.fa.view.tm.table.resource.renderer;

import com.rentazo.fa.applet.AllApplet;
import com.rentazo.fa.resources.ImageBundle;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.resources.ResourceHandler;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.LinearGradientPaint;
import java.awt.Point;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

import org.jdesktop.swingx.JXButton;
import org.jdesktop.swingx.JXPanel;
import org.jdesktop.swingx.painter.AbstractAreaPainter;
import org.jdesktop.swingx.painter.CompoundPainter;
import org.jdesktop.swingx.painter.RectanglePainter;
import org.jdesktop.swingx.painter.effects.AreaEffect;
import org.jdesktop.swingx.painter.effects.InnerShadowPathEffect;

public class SplitComponentPanel
{
    private static final ResourceHandler imageHandler = Resource.getResource(ImageBundle.class);
    /**
     * Fully transparent color; BGCOLOR is the idle fill for both buttons.
     */
    private static final Color           TRANSPARENT  = new Color(0, 0, 0, 0);
    private static final Color           BGCOLOR      = TRANSPARENT;

    /**
     * A vertical gradient from black at 64/255 alpha at the top to transparent at the bottom. Its
     * unit-length endpoints are stretched over the button area because the painters set
     * paintStretched.
     */
    private static final LinearGradientPaint bgClickPaint = new LinearGradientPaint(new Point(0, 0), new Point(0,
            1), new float[] { 0f, 1f }, new Color[] { new Color(0, 0, 0, 64), TRANSPARENT });

    /**
     * Shared empty array that clears the area effects on release.
     */
    private static final AreaEffect[]  EMPTY_EFFECTS = new AreaEffect[0];

    /**
     * Default arrow at size 12; setFont replaces it with a size derived from the font.
     */
    private Icon                       arrowDown = ImageUtil.loadImageIcon(
                                                 imageHandler.getResource("ARROW_DOWN"), 12);

    private final JXPanel              fComponent;
    /**
     * No gaps and no insets, so the three children sit edge to edge.
     */
    private final MigLayout            mig = new MigLayout("gap 0 0, insets 0 0 0 0");

    private final JXButton             textButton;
    private final JXButton             iconButton;

    private final InnerShadowPathEffect iShadow;
    private final RectanglePainter     textContentPainter;
    private final RectanglePainter     iconContentPainter;

    public SplitComponentPanel()
    {
        this("");
    }

    public SplitComponentPanel(String text)
    {
        fComponent = new JXPanel(mig);
        iShadow = new InnerShadowPathEffect();
        // Inner shadow for the pressed look, 5 px wide and offset half a pixel up and left.
        iShadow.setOffset(new Point2D.Double(-0.5, -0.5));
        iShadow.setEffectWidth(5);

        textButton = new JXButton(text);
        textButton.setOpaque(false);
        textButton.setFocusPainted(false);
        textButton.setBorderPainted(false);
        textButton.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        // A zero minimum size lets the text button shrink to nothing when the panel is narrow,
        // while the arrow button keeps its own minimum.
        textButton.setMinimumSize(new Dimension(0, 0));
        textContentPainter = new RectanglePainter();
        textContentPainter.setFillPaint(BGCOLOR);
        textContentPainter.setBorderWidth(0);
        textContentPainter.setStyle(AbstractAreaPainter.Style.FILLED);
        textContentPainter.setPaintStretched(true);
        textButton.setBackgroundPainter(new CompoundPainter(textContentPainter));

        iconButton = new JXButton(arrowDown);
        iconButton.setFocusPainted(false);
        iconButton.setBorderPainted(false);
        iconButton.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));

        // The arrow button's minimum is the icon width plus 32 by the icon height, for example 44
        // by 12 for the default 12 px icon.
        Dimension iconSize = new Dimension(arrowDown.getIconWidth() + 32, arrowDown.getIconHeight());
        iconButton.setMinimumSize(iconSize);
        iconContentPainter = new RectanglePainter();
        iconContentPainter.setFillPaint(BGCOLOR);
        iconContentPainter.setBorderWidth(0);
        iconContentPainter.setStyle(AbstractAreaPainter.Style.FILLED);
        iconContentPainter.setPaintStretched(true);
        iconButton.setBackgroundPainter(new CompoundPainter(iconContentPainter));

        // lay out text button, separator and arrow button, then size the panel to its preferred size.
        fComponent.add(textButton, "grow, pushx, shrink 100, grow 100");
        fComponent.add(new JSeparator(SwingConstants.VERTICAL), "growy, gaptop 1, gapbottom 1, gapx 0 0");
        fComponent.add(iconButton, "grow, pushy, shrink 0, growx 0");
        // Sized right away so the panel has a usable size even when its parent uses absolute
        // positioning.
        fComponent.setSize(fComponent.getPreferredSize());

        // Each button gets its own handler; the handler acts on whichever button is the event
        // source.
        textButton.addMouseListener(new MouseHandler());
        iconButton.addMouseListener(new MouseHandler());
    }

    public void setText(String displayString)
    {
        textButton.setText(displayString);
    }

    public final String getDisplayString()
    {
        return textButton == null ? "" : textButton.getText();
    }

    public void setFont(Font font)
    {
        // from the font size, compute icon as half the height of the string (at least 12) and reload it
        FontMetrics metrics = fComponent.getFontMetrics(font);
        int textHeight = metrics.getHeight();
        // Uses half the font height only above 24; otherwise 12. For example, height 36 gives 18
        // and height 20 gives 12.
        textHeight = (textHeight > 24) ? textHeight / 2 : 12;
        Icon arrowImage = ImageUtil.loadImageIcon(imageHandler.getResource("ARROW_DOWN"), textHeight);
        iconButton.setIcon(arrowImage);

        textButton.setFont(font);
        // Set on the panel as well, so getFontMetrics calls on the panel match the text.
        fComponent.setFont(font);
    }

    public Font getFont()
    {
        return textButton.getFont();
    }

    public JXPanel getComponent()
    {
        return fComponent;
    }

    public void setBackgroundPaint(Color color)
    {
        // Changes the panel background only; the buttons' painters are left as they are.
        fComponent.setBackground(color);
    }

    public void setForegroundPaint(Color color)
    {
        // Only the text button's foreground changes; the arrow icon is unaffected.
        textButton.setForeground(color);
    }

    public void setSize(int width, int height)
    {
        fComponent.setSize(width, height);
        // Revalidating makes MigLayout lay out the children again at the new size.
        fComponent.revalidate();
    }

    /** draws a shadow like 3D effect to indicate a pressed state. */
    private void setPressedState(JXButton button)
    {
        // Any button other than textButton is treated as the arrow button.
        if (button.equals(textButton))
        {
            // The painters are changed in place; the new look appears on the button's next
            // repaint.
            textContentPainter.setFillPaint(bgClickPaint);
            textContentPainter.setAreaEffects(iShadow);
        } else
        {
            iconContentPainter.setFillPaint(bgClickPaint);
            iconContentPainter.setAreaEffects(iShadow);
        }
    }

    private void setReleasedState(JXButton button)
    {
        if (button.equals(textButton))
        {
            textContentPainter.setFillPaint(BGCOLOR);
            textContentPainter.setAreaEffects(EMPTY_EFFECTS);
        } else
        {
            iconContentPainter.setFillPaint(BGCOLOR);
            iconContentPainter.setAreaEffects(EMPTY_EFFECTS);
        }
    }

    public void addPrimaryListener(ActionListener listener)
    {
        textButton.addActionListener(listener);
    }

    public void addAltListener(ActionListener listener)
    {
        iconButton.addActionListener(listener);
    }

    private class MouseHandler
            extends MouseAdapter
    {

        /**
         * Swing delivers the release to the component where the press happened, so the pressed
         * look is cleared even if the pointer has moved off the button.
         */
        @Override
        public void mouseReleased(MouseEvent e)
        {
            if (e.getSource() instanceof JXButton)
            {
                setReleasedState((JXButton) e.getSource());
            }
        }

        @Override
        public void mousePressed(MouseEvent e)
        {
            if (e.getSource() instanceof JXButton)
            {
                setPressedState((JXButton) e.getSource());
            }
        }

    }

    public static void main(String[] args)
    {
        AllApplet.installLafNimbus();
        SwingUtilities.invokeLater(new Runnable()
        {

            @Override
            public void run()
            {
                SplitComponentPanel component = new SplitComponentPanel("99");
                // A 30-point font is set so the arrow reloads at 15 px.
                component.setFont(new Font("Arial", Font.PLAIN, 30));
                JFrame frame = new JFrame();
                frame.setLayout(null);
                frame.add(component.getComponent());
                component.getComponent().setLocation(50, 100);
                Dimension prefSize = component.getComponent().getPreferredSize();
                // Goes through the wrapper's setSize so the layout is revalidated at the new size.
                component.setSize(prefSize.width, prefSize.height);

                frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
                frame.setSize(640, 480);
                frame.setVisible(true);

            }
        });
    }

    public void repaint()
    {
        fComponent.repaint();
    }
}
