/*
 * Banner that marks data as belonging to a past date, using a localized prefix with the date
 * inserted. It hides itself when there is no date or the date is today.
 */
package com.rentazo.fa.view.banner;

import com.rentazo.fa.data.tm.query.parameters.QueryParameters;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.TradeManagerLangBundle;
import com.rentazo.resources.ResourceHandler;

import java.awt.Color;
import java.awt.LinearGradientPaint;
import java.awt.Point;

import javax.swing.JPanel;

public class BannerPanelHistory extends BannerPanel {
   private static final Color ALERT_SCHEME_CRITICAL = new Color(230, 32, 40);
   private static final Color ALERT_SCHEME_HIGH = new Color(255, 108, 42);

   /**
    * The gradient runs from ALERT_SCHEME_HIGH at the top to ALERT_SCHEME_CRITICAL at the bottom
    * over a one-unit span, which the stretched painter in BannerPanel scales to the full banner
    * height.
    */
   private static final LinearGradientPaint BANNER_BG_COLOR = new LinearGradientPaint(new Point(0, 0),
                                                                                      new Point(0, 1),
                                                                                      new float[]{0f, 1f},
                                                                                      new Color[]{ALERT_SCHEME_HIGH,
                                                                                                  ALERT_SCHEME_CRITICAL});
   private static final Color BANNER_FG_COLOR = Color.WHITE;
   private static final ResourceHandler stringBundle = Resource.getResource(TradeManagerLangBundle.class);
   /**
    * Looked up once when the class loads; the text is expected to hold a %s marker for the date.
    */
   private static final String INFO_PREFIX = stringBundle.getString("tm.alert.message.history");
   private static final String BANNER_NAME = "BannerPanelHistory";

   private final BannerAnimatorBase animator;

   public BannerPanelHistory(BannerAnimatorBase animator) {
      super(animator, BANNER_BG_COLOR, BANNER_FG_COLOR);
      this.animator = animator;
      setName(BANNER_NAME);
   }

   @Override
   public JPanel getComponent() {
      return this;
   }

   public void showBanner(String historyDate) {
      if(historyDate == null
         || historyDate.trim().isEmpty()
         || QueryParameters.isDateToday(historyDate)) {
         animator.setVisible(false);
      }
      else {
         // String.replace substitutes every literal %s, so unlike String.format, any other % in
         // the bundle text is kept as written.
         setLabelText(INFO_PREFIX.replace("%s", historyDate));
         animator.setVisible(true);
      }
   }
}
