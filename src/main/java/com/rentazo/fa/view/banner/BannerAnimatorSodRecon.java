package com.rentazo.fa.view.banner;

import com.rentazo.fa.data.UserData;

/**
 * Animate a banner for sod reconciliation
 */

public class BannerAnimatorSodRecon extends BannerAnimatorBase {
   private final BannerPanelSodRecon bannerPanel;

   /**
    * setVisible here hides the panel component itself, separately from the animator's slide state.
    * It is checked once, at construction.
    */
   public BannerAnimatorSodRecon() {
      this.bannerPanel = new BannerPanelSodRecon(this);
      setBannerPanel(bannerPanel);

      // Only enable banner for licensed users
      bannerPanel.setVisible(UserData.getMasterUser().isFeatureEnabled(128));
   }
}
