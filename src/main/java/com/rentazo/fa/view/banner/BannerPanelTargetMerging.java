/*
 * A red merging-opportunity banner whose text is supplied when it is shown rather than fixed in
 * the constructor; showBanner sets the label and drives visibility through the inherited animator.
 */
package com.rentazo.fa.view.banner;

import com.google.common.base.Strings;

import java.awt.Color;

import javax.swing.JPanel;

public class BannerPanelTargetMerging extends BannerPanel {
    private static final Color BANNER_BG_COLOR = Color.RED;
    private static final Color BANNER_FG_COLOR = Color.WHITE;
    private static final String BANNER_NAME = "BannerPanelTargetMerging";
    private static final String MERGE_LABEL = "Merging Opportunity: %s";

    public BannerPanelTargetMerging(BannerAnimatorBase animator) {
        super(animator, BANNER_BG_COLOR, BANNER_FG_COLOR);
        setName(BANNER_NAME);
    }

    @Override
    public JPanel getComponent() {
        return this;
    }

    public void showBanner(String filterStr) {
        // Null becomes empty and trimming is used only for the emptiness test: null or "  " hides
        // the banner, while " X " shows "Merging Opportunity:  X " because the untrimmed value is
        // formatted.
        String message = Strings.nullToEmpty(filterStr).trim();
        if (message.isEmpty()) {
            animator.setVisible(false);
        } else {
            setLabelText(String.format(MERGE_LABEL, filterStr));
            animator.setVisible(true);
        }
    }
}
