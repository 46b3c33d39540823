package com.rentazo.fa.view;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.LayoutManager;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;

/**
 * Transparent panel, with helpers that centre a panel inside another.
 */
public class NPanel extends JPanel
{
    public NPanel()
    {
        super();
        setOpaque(false);
    }

    public NPanel(LayoutManager layout)
    {
        super(layout);
        setOpaque(false);
    }

    /**
     * Puts content in the middle of target, at its preferred size, both ways.
     */
    public static void addCentered(JPanel content, Container target)
    {
        target.setLayout(new GridBagLayout());
        target.add(content, new GridBagConstraints());
    }

    /**
     * A transparent panel holding content centred horizontally, with glue either side.
     */
    public static JPanel createHCenteredPanel(JPanel content)
    {
        JPanel panel = new JPanel();
        panel.setOpaque(false);
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        panel.add(Box.createHorizontalGlue());
        content.setAlignmentY(Component.CENTER_ALIGNMENT);
        panel.add(content);
        panel.add(Box.createHorizontalGlue());
        return panel;
    }
}
