/*
 * Decides whether the order type combo box may select an order type.
 */
package com.rentazo.fa.view.oe;

import com.rentazo.fa.data.oe.OEFieldOrderType;

public interface OrderTypeFilter
{
  public boolean enableOrderTypeItem( OEFieldOrderType absItem );
}
