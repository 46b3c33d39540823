/*
 * Declares what a system status tab must provide beyond View and NPrintable: a display name, an
 * identifier, a torn flag that can be read and set, and printing with or without a dialog.
 */
package com.rentazo.fa.view.systemstatus;

import com.rentazo.fa.printing.NPrintable;
import com.rentazo.fa.view.View;

public abstract class SystemStatusTabView extends View implements NPrintable {

  public static final String SYSTEM_MESSAGES_VIEW_ID = "system.messages.view";
  public static final String OE_DEST_VIEW_ID = "oe.dest.view";
  public static final String SYMBOL_SUBS_VIEW_ID = "symbol.subs.view";
  public abstract String getViewName();
  public abstract String getViewID();
  public abstract boolean isTorn();
  public abstract void setTorn(boolean t);
  public abstract void print(boolean showPrintDialog);
}
