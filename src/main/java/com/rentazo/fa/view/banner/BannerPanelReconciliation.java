/*
 * Red banner with a fixed message that no review changes exist for the selected orders. It has no
 * show logic of its own, so the callers of its animator decide when it opens.
 */
package com.rentazo.fa.view.banner;

import java.awt.Color;

import javax.swing.JPanel;

public class BannerPanelReconciliation extends BannerPanel {
   private static final Color BANNER_BG_COLOR = Color.RED;
   private static final Color BANNER_FG_COLOR = Color.WHITE;
   private static final String BANNER_NAME = "BannerPanelReconciliation";

   public BannerPanelReconciliation(BannerAnimatorBase animator) {
      super(animator, BANNER_BG_COLOR, BANNER_FG_COLOR);
      setName(BANNER_NAME);
      setLabelText("No Review Changes available for selected order(s)");
   }

   @Override
   public JPanel getComponent() {
      return this;
   }
}
