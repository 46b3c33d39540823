package com.rentazo.fa.view.common.ui;

import java.awt.Color;
import java.awt.Component;

/**
 * EdgeBorder whose lines can be faded: while fade is on they are drawn at a third of their
 * colour's alpha.
 */
public class NEdgeBorder extends EdgeBorder {

    private boolean fade = false;

    public NEdgeBorder(Color color, int thickness, boolean top, boolean left, boolean bottom, boolean right) {
        super(color, thickness, top, left, bottom, right);
    }

    public boolean isFade() {
        return fade;
    }

    public void setFade(boolean fade) {
        this.fade = fade;
    }

    @Override
    protected Color getLineColor(Component c) {
        if (!fade || color == null) {
            return color;
        }
        return new Color(color.getRed(), color.getGreen(), color.getBlue(), color.getAlpha() / 3);
    }
}
