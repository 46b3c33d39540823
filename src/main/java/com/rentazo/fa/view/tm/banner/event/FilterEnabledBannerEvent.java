package com.rentazo.fa.view.tm.banner.event;

/**
 * Reports whether a filter of the given kind is the active, highlighted filter in the banner.
 */
public class FilterEnabledBannerEvent extends BannerEvent
{
  public enum FilterType
  {
    /**
     * Names the filter kind the event refers to. It is not a mask, so each event covers exactly
     * one kind.
     */
    TOOLBAR_FILTER,COLUMN_FILTER,TARGET_ORDERS_FILTER
  }

  /**
   * This is boxed and may be null. A caller that unboxes isFilterBannerEnabled() into a boolean
   * would then throw NullPointerException.
   */
  final Boolean filterBannerEnabled;
  final FilterType filterType;

  /***************************************************************************
   * Create a new FilterEnabledBannerEvent using the supplied source associated with this event and corresponding
   * filterBannerEnabled flag.
   *
   * @param source - the object associated with this event.
   * @param filterBannerEnabled - if <code>true</code> the filter is currently the active highlighted filter in the
   *            banner.
   * @param filterType - the type of filter, see FilterType for valid values.
   **************************************************************************/
  public FilterEnabledBannerEvent(Object source, Boolean filterBannerEnabled, FilterType filterType)
  {
    super(source);

    this.filterBannerEnabled = filterBannerEnabled;
    this.filterType = filterType;
  }

  /***************************************************************************
   * Get the <code>Boolean</code> value of the filterBannerEnabled field. If <code>true</code> the filter is currently
   * the active highlighted filter in the banner.
   *
   * @return <code>Boolean</code>
   **************************************************************************/
  public Boolean isFilterBannerEnabled()
  {
    return filterBannerEnabled;
  }

  /***************************************************************************
   * Get the the filter type associated with this filter event. See FilterType for other valid values.
   *
   * @return See FilterType for valid values.
   **************************************************************************/
  public FilterType getFilterType()
  {
    return filterType;
  }
}
