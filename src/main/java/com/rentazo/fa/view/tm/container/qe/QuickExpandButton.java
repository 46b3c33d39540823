/*
 * Wraps a JButton in a JLayer whose QuickExpandButtonLayerUI paints a marker over it when
 * selected; callers lay out getComponent(), the layer, while action commands, listeners and
 * selection go to the inner button.
 */
package com.rentazo.fa.view.tm.container.qe;

import java.awt.Component;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLayer;

public class QuickExpandButton
{
    /**
     * Client-property key on the inner button holding a Boolean that the layer UI reads to pick
     * the marker style.
     */
    static final String QE_LEVEL_ISEXPANDED = "qe.button.level.isExpanded";

    private final JButton button;
    private final JLayer<JButton> layer;


    public QuickExpandButton(String text)
    {
        this.button = new JButton(text);
        this.layer = new JLayer<>(button, new QuickExpandButtonLayerUI());
    }

    public Component getComponent()
    {
        return layer;
    }

    public void setActionCommand(String actionCommand)
    {
        this.button.setActionCommand(actionCommand);
    }

    public void addActionListener(ActionListener actionListener)
    {
        this.button.addActionListener(actionListener);
    }

    public void setIsSelected(boolean isSelected)
    {
        this.button.setSelected(isSelected);
    }
}
