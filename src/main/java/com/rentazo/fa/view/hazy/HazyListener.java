/*
 * Callbacks for new hazy items, whole-list replacement, clearing data and title refresh.
 */
package com.rentazo.fa.view.hazy;

import java.util.List;

public interface HazyListener
{
  public void hazyItemAdded(HazyItem item);

  public void updateDataList(List<HazyItem> entireList);

  public void clearAllData();

  public void updateTitle();
}
