/*
 * Row-indexed tree queries and expansion toggling for a table that shows hierarchical rows.
 */
package com.rentazo.fa.view.tm.table.tree;

public interface NTreeList {

  public boolean getAllowsChildren(int row);

  /**
   * has isLeaf property
   */
  public boolean hasChildren(int row);

  public boolean isExpanded(int row);

  public void toggleExpanded(int row);

  public int depth(int row);
}
