package com.rentazo.fa.view.banner;

import com.rentazo.fa.data.UserData;

/**
 * Animate a banner for reconciliation
 */
public class BannerAnimatorReconciliation extends BannerAnimatorBase {
   private final BannerPanelReconciliation bannerPanel;

   /**
    * setVisible here hides the panel component itself, separately from the animator's slide state.
    * It is checked once, at construction.
    */
   public BannerAnimatorReconciliation() {
      this.bannerPanel = new BannerPanelReconciliation(this);
      setBannerPanel(bannerPanel);

      // Only enable banner for licensed users
      bannerPanel.setVisible(UserData.getMasterUser().isFeatureEnabled(128));
   }
}
