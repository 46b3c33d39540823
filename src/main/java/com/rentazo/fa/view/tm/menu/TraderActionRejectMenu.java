/*
 * Popup menu whose menu type makes the base class build only Reject Action, enabled when a target
 * has a requested trader action.
 */
package com.rentazo.fa.view.tm.menu;

import com.google.common.base.Function;
import com.rentazo.fa.view.tm.table.TMTable;

public class TraderActionRejectMenu
  extends TraderActionAbstractMenu
{
  public TraderActionRejectMenu(TMTable table)
  {
    super(table);
    setMenuType(38177);
  }

  public static Function<TMTable, TraderActionRejectMenu> TRADER_ACTION_REJECT_MENU = TraderActionRejectMenu::new;
}
