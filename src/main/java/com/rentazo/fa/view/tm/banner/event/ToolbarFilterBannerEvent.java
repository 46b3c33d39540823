/*
 * Banner event carrying a toolbar filter string, stored as given at construction and returned
 * unchanged by its getter.
 */
package com.rentazo.fa.view.tm.banner.event;

public class ToolbarFilterBannerEvent extends BannerEvent
{
  final String toolbarFilterString;

  public ToolbarFilterBannerEvent(Object source, String toolbarFilterString)
  {
    super(source);

    this.toolbarFilterString = toolbarFilterString;
  }

  public String getToolbarFilterString()
  {
    return toolbarFilterString;
  }
}
