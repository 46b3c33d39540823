/*
 * Contract for views that hold a link value, off 0 or all 1, and can be told to change symbol on a
 * cycle window event.
 */
package com.rentazo.fa.view;

import com.rentazo.fa.event.CycleEventManager;

public interface LinkedComponent {

  static final String WINDOW_LINKED_OUT = ".window.linking.out";
  static final String LINKED_LID = "Linked";

  static final int LINK_OFF = 0;
  static final int LINK_ALL = 1;

  public void setLinked(int linked);

  public int getLinked();

  public void changeSymbol(String symbol, CycleEventManager.CycleWindowEvent cwe);
}
