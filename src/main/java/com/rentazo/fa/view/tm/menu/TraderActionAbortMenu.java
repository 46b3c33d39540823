/*
 * Popup menu that offers only the Abort Action item, chosen by the menu type this constructor sets
 * for the base class.
 */
package com.rentazo.fa.view.tm.menu;

import com.google.common.base.Function;
import com.rentazo.fa.view.tm.table.TMTable;

public class TraderActionAbortMenu
  extends TraderActionAbstractMenu
{
  public TraderActionAbortMenu(TMTable table)
  {
    super(table);
    setMenuType(38178);
  }

  public static Function<TMTable, TraderActionAbortMenu> TRADER_ACTION_ABORT_MENU = TraderActionAbortMenu::new;
}
