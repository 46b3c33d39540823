package com.rentazo.fa.view;

import com.rentazo.fa.view.common.ui.ColoredRoundBorder;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;

/**
 * Round coloured face for toolbar-style buttons: drawn only on rollover, while pressed, or when
 * the button is selected and has a selected icon.
 */
public class ToolbarColoredRoundBorder extends ColoredRoundBorder {

    @Override
    public void paintBorder(final Component c, final Graphics g, final int x, final int y, final int width, final int height) {
        if (c instanceof AbstractButton) {
            final AbstractButton b = (AbstractButton) c;
            final ButtonModel model = b.getModel();
            if (b.isSelected()) {
                if (b.getSelectedIcon() != null) {
                    super.paintBorder(c, g, x, y, width, height);
                }
            } else if ((b.isRolloverEnabled() && model.isRollover()) || (model.isArmed() && model.isPressed())) {
                super.paintBorder(c, g, x, y, width, height);
            }
        }
    }
}
