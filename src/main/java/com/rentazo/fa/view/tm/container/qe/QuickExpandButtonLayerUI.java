/*
 * Paints the wrapped button normally, then, only while the button is selected, draws an
 * accent-coloured oval near its origin: an outline when the button's expanded client property is
 * true, filled when it is false or unset.
 */
package com.rentazo.fa.view.tm.container.qe;

import com.rentazo.fa.view.laf.LAFSettings;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLayer;
import javax.swing.plaf.LayerUI;

public class QuickExpandButtonLayerUI extends LayerUI<JButton>
{
    @Override
    public void paint(Graphics g, JComponent comp)
    {
        // assert parameters have valid types
        if (!(comp instanceof JLayer))
        {
            // A component that is not a JLayer gets no painting at all, not even the default.
            return;
        }

        // let super do the default painting
        super.paint(g, comp);

        // get buttons current selection state
        @SuppressWarnings("unchecked")
        JLayer<JButton> buttonLayer = (JLayer<JButton>) comp;
        JButton button = buttonLayer.getView();
        if (button.isSelected())
        {
            drawExpansionHint(g, button);
        }
    }

    private void drawExpansionHint(Graphics g, JButton button)
    {
        Graphics2D g2d = (Graphics2D) g;

        g2d.setColor(LAFSettings.getBaseAccentColor());

        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        Boolean isExpanded = (Boolean) button.getClientProperty(QuickExpandButton.QE_LEVEL_ISEXPANDED);
        if (isExpanded != null && isExpanded == true)
        {
            // The oval is a sixth of the width by a fifth of the height, offset one pixel from the
            // button's x and y; a 60x25 button gives a 10x5 oval.
            g.drawOval(button.getX() + 1, button.getY() + 1, button.getWidth() / 6, button.getHeight() / 5);
        }
        else
        {
            g.fillOval(button.getX() + 1, button.getY() + 1, button.getWidth() / 6, button.getHeight() / 5);
        }
    }
}
