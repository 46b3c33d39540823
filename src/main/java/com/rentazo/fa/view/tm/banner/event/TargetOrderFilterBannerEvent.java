/*
 * Banner event carrying a target order filter string, stored as given and returned unchanged by
 * getFilterString.
 */
package com.rentazo.fa.view.tm.banner.event;

public class TargetOrderFilterBannerEvent extends BannerEvent
{
  final String filterString;

  public TargetOrderFilterBannerEvent(Object source, String filterString)
  {
    super(source);

    this.filterString = filterString;
  }

  public String getFilterString()
  {
    return filterString;
  }
}
