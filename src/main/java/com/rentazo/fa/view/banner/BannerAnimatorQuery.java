/*
 * Pairs the base slide animation with a BannerPanelQuery and forwards the query lifecycle.
 * setQueryStart records a service domain and delays showing, setQueryComplete hides at once and
 * resets, and setQueryStatus only replaces the text.
 */
package com.rentazo.fa.view.banner;

import com.rentazo.fa.data.tm.service.ServiceDomain;

/**
 * Animate a banner for query
 */
public class BannerAnimatorQuery extends BannerAnimatorBase {

   private final BannerPanelQuery bannerPanel;

   public BannerAnimatorQuery() {
      bannerPanel = new BannerPanelQuery(this);
      setBannerPanel(bannerPanel);
   }

   public void setQueryStart(ServiceDomain serviceDomain) {
      bannerPanel.setQueryStart(serviceDomain);
   }

   public void setQueryComplete() {
      bannerPanel.setQueryComplete();
   }

   public void setQueryStatus(String status) {
      bannerPanel.setStatus(status);
   }
}
