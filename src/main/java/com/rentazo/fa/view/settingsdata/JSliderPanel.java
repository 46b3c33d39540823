/*
 * Stacks one slider vertically inside a titled border, with rigid gaps above and below, and
 * exposes its enabled state and value.
 */
package com.rentazo.fa.view.settingsdata;

import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.border.TitledBorder;

/** a titled panel with a slider for choosing a value from 1 to 15
 */
public class JSliderPanel extends JPanel
{
    private static final Dimension VGAP = new Dimension(1, 10);
    private final JSlider jslider = new JSlider(1, 15, 1);

    public JSliderPanel(String titledBorderText)
    {
        jslider.setPaintTicks(true);
        // Major spacing 2 from minimum 1 puts labels at 1, 3, 5 and so on up to 15, with minor
        // ticks at every integer.
        jslider.setMajorTickSpacing(2);
        jslider.setMinorTickSpacing(1);
        jslider.setPaintLabels(true);
        jslider.setSnapToTicks(true);
        jslider.setLabelTable(jslider.getLabelTable()); // create the default labeltable
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        TitledBorder titledBorder = new TitledBorder(titledBorderText);
        setBorder(titledBorder);
        add(Box.createRigidArea(VGAP));
        add(jslider);
        add(Box.createRigidArea(VGAP));
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        // Only the slider changes; the panel's own enabled state is left as it was.
        jslider.setEnabled(enabled);
    }

    public void setValue(int seconds)
    {
        // The slider model clamps values to 1 to 15, so 20 becomes 15.
        jslider.setValue(seconds);
    }

    public int getValue()
    {
        return jslider.getValue();
    }
}
