/*
 * Popup menu whose menu type makes the base class build both Accept Action and Reject Action,
 * because that switch case falls through.
 */
package com.rentazo.fa.view.tm.menu;

import com.google.common.base.Function;
import com.rentazo.fa.view.tm.table.TMTable;

public class TraderActionAcceptMenu
  extends TraderActionAbstractMenu
{
  public TraderActionAcceptMenu(TMTable table)
  {
    super(table);
    setMenuType(38176);
  }

  public static Function<TMTable, TraderActionAcceptMenu> TRADER_ACTION_ACCEPT_MENU = TraderActionAcceptMenu::new;
}
