package com.rentazo.fa.view.tm.banner.event;

import com.rentazo.fa.view.View;

/********************
 * A banner event used to force a repaint of the banner.
 ********************/
public class RepaintBannerEvent extends BannerEvent
{
  /**
   * The view becomes the source, so base matching limits delivery to that view's banners.
   */
  public RepaintBannerEvent(View view)
  {
    super(view);
  }
}
