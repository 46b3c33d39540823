package com.rentazo.fa.view;

import java.util.Properties;

/**
 * A subclass of the reasonably standard properties class to have a uniform place to store these
 * keys.
 */
public class NavToolTipProperties extends Properties {
  /** the Window holding this component */
  public static final String PARENT = "parent";
  /**
   * If applicable, the object holding the data that used to fill the current component (i.e. a
   * Transaction Record or an Account)
   */
  public static final String ROW_OBJECT = "rowObject";
  /**
   * If applicable, the row that holds the object hovered over (i.e. in a Table)
   */
  public static final String ROW = "row";
  /**
   * If applicable, the column that holds the object hovered over (i.e. in a Table)
   */
  public static final String COL = "column";
  /**
   * The object being hovered over.
   */
  public static final String HOVERED_OBJECT = "hoveredObject";
  /**
   * If known, the point on the frame where the mouse is at the time the tooltip is generated.
   */
  public static final String SCREEN_POINT = "screenPoint";
  /**
   * If applicable, an object representing the SymbolData of the hovered object.
   */
  public static final String SYMBOL_DATA = "symbolData";
  /**
   * If applicable, a callback that can be used to provide additional information to the NavToolTip
   * before it is drawn.
   */
  public static final String HOVERED_OBJECT_CALLBACK = "hoveredObjectCallback";
  /**
   * If applicable, the symbology information of the text being hovered over, if known
   */
  public static final String SYMBOL_INFO = "symbologyInfo";
}
