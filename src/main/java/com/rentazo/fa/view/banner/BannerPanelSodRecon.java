/*
 * A start-of-day reconciliation alert banner with a fixed message in white text over a two-stop
 * vertical gradient. Animation is left to the animator passed to the superclass, and the panel
 * returns itself as its Swing component.
 */
package com.rentazo.fa.view.banner;

import java.awt.Color;
import java.awt.LinearGradientPaint;
import java.awt.Point;

import javax.swing.JPanel;

public class BannerPanelSodRecon extends BannerPanel {

    private static final Color PHASE_COLOR_1 = new Color(0xFF, 0x9E, 0x2A);
    private static final Color PHASE_COLOR_2 = new Color(0xE6, 0x52, 0x28);
    /**
     * Fractions 0 and 1 put PHASE_COLOR_1 at the start point and PHASE_COLOR_2 at the end point,
     * so the blend runs top to bottom.
     */
    private static final LinearGradientPaint BANNER_BG_COLOR = new LinearGradientPaint(new Point(0, 0), new Point(0, 1), new float[]{0f, 1f}, new Color[]{PHASE_COLOR_1, PHASE_COLOR_2});
    private static final Color BANNER_FG_COLOR = Color.WHITE;
    private static final String BANNER_NAME = "BannerPanelSodRecon";

    public BannerPanelSodRecon(BannerAnimatorBase animator) {
        super(animator, BANNER_BG_COLOR, BANNER_FG_COLOR);
        setName(BANNER_NAME);
        setLabelText("Alert: There is a discrepancy in one or more positions in the start of day process.");
    }

    @Override
    public JPanel getComponent() {
        return this;
    }

}
