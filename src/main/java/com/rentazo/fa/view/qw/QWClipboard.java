/*
 * Process-wide static symbol list with clear and add. getSymbolList returns a new ArrayList, so
 * callers cannot change the shared list through it.
 */
package com.rentazo.fa.view.qw;

import java.util.ArrayList;
import java.util.List;

public class QWClipboard {
  private static final List<String> qwClipboard = new ArrayList<String>();

  private QWClipboard() {
  }

  public static void clear() {
    qwClipboard.clear();
  }

  public static void add(String symbol) {
    qwClipboard.add(symbol);
  }

  public static List<String> getSymbolList() {
    return new ArrayList<String>(qwClipboard);
  }
}
