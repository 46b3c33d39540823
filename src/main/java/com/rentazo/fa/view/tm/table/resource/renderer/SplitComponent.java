/*
 * Builds one JXButton that shows text beside a down-arrow icon. Its foreground is a
 * SplitTextPainter, which draws the text, the arrow and a separator between them. Its background
 * is a compound of two rectangle fills, one color for the text side and one for the arrow side.
 * The split x used by the background is computed once from the preferred width, the arrow width,
 * the gap and the separator width, so it does not follow later resizes. getSplitLocation returns
 * the separator x recorded by the text painter during its last paint, which is 0 before the first
 * paint. main shows the button in a frame that uses absolute positioning.
 */
package com.rentazo.fa.view.tm.table.resource.renderer;

import com.rentazo.fa.applet.AllApplet;
import com.rentazo.fa.view.common.ui.GraphicUtil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.jdesktop.swingx.JXButton;
import org.jdesktop.swingx.painter.AbstractAreaPainter;
import org.jdesktop.swingx.painter.CompoundPainter;
import org.jdesktop.swingx.painter.RectanglePainter;

public class SplitComponent
{
    /**
     * Loaded once per instance; used both as the button icon and as the image the text painter
     * draws.
     */
    private final BufferedImage        arrowDown = GraphicUtil.loadImage("down");
    private final JXButton             fComponent;

    private final SplitTextPainter<JXButton> splitPainter;

    public SplitComponent(String text)
    {
        JXButton button = new JXButton(text, new ImageIcon(arrowDown));
        fComponent = button;
        fComponent.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));

        int gap = fComponent.getIconTextGap();
        // Widens the icon-text gap to twice the default plus one pixel, which matches the
        // painter's gap, one-pixel separator and gap.
        fComponent.setIconTextGap(gap * 2 + 1);
        fComponent.setSize(fComponent.getPreferredSize());

        // split text and arrow painter
        splitPainter = new SplitTextPainter<>(arrowDown, text);
        splitPainter.setGap(gap);
        // Passes the button's insets to the painter, which are 4 on every side from the empty
        // border, so it lays out inside them.
        splitPainter.setInsets(fComponent.getInsets());
        fComponent.setForegroundPainter(splitPainter);

        // Resized after the painter is installed; rightLocX below is derived from this width.
        fComponent.setSize(fComponent.getPreferredSize());

        int rightLocX = fComponent.getSize().width;
        rightLocX -= arrowDown.getWidth();
        rightLocX -= gap;
        // For example, width 60, arrow 10, gap 4 and separator 1 give 60 - 10 - 4 - 3 = 43. The
        // separator width is counted three times.
        rightLocX -= splitPainter.getSeparatorWidth() * 3;

        // content painter
        RectanglePainter rightPainter = new RectanglePainter();
        rightPainter.setFillPaint(Color.YELLOW);
        rightPainter.setInsets(new Insets(0, rightLocX, 0, 0));
        rightPainter.setFillHorizontal(true);
        rightPainter.setStyle(AbstractAreaPainter.Style.FILLED);

        RectanglePainter leftPainter = new RectanglePainter();
        leftPainter.setFillPaint(Color.CYAN);
        // The right inset equals width minus rightLocX, so the left fill ends exactly where the
        // right fill begins.
        leftPainter.setInsets(new Insets(0, 0, 0, fComponent.getSize().width - rightLocX));
        leftPainter.setFillHorizontal(true);
        leftPainter.setStyle(AbstractAreaPainter.Style.FILLED);

        CompoundPainter<JXButton> contentPainter = new CompoundPainter(leftPainter, rightPainter);
        fComponent.setBackgroundPainter(contentPainter);

        fComponent.addMouseListener(new MouseHandler());
    }

    public JXButton getComponent()
    {
        return fComponent;
    }

    public int getSplitLocation()
    {
        return splitPainter.getSplitLocation();
    }

    private void setPressedState()
    {
    }

    private class MouseHandler
            extends MouseAdapter
    {

        @Override
        public void mousePressed(MouseEvent e)
        {
            // Prints the press location to standard output.
            System.out.println(e.getPoint());
        }

        @Override
        public void mouseReleased(MouseEvent e)
        {
            super.mouseReleased(e);
        }

    }

    public static void main(String[] args)
    {
        AllApplet.installLafNimbus();
        // Builds the UI on the event dispatch thread. The null layout means the location and size
        // must be set explicitly.
        SwingUtilities.invokeLater(new Runnable()
        {

            @Override
            public void run()
            {
                SplitComponent component = new SplitComponent("99");
                JFrame frame = new JFrame();
                frame.setLayout(null);
                frame.add(component.getComponent());
                component.getComponent().setLocation(50, 100);
                Dimension prefSize = component.getComponent().getPreferredSize();
                component.getComponent().setSize(prefSize.width, prefSize.height);

                frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
                frame.setSize(640, 480);
                frame.setVisible(true);

            }
        });
    }
}
