/*
 * Banner event that pairs a tree table row component, kept as the event source, with a table
 * filter; getTreeTableComponent casts that source back to the component type.
 */
package com.rentazo.fa.view.tm.banner.event;

import com.rentazo.fa.data.tm.filter.TableFilter;
import com.rentazo.fa.view.tm.table.tree.TreeTableRowComponent;

public class TableFilterEvent extends BannerEvent
{
  final TableFilter tableFilter;

  public TableFilterEvent(TreeTableRowComponent treeTableComponent, TableFilter tableFilter)
  {
    super(treeTableComponent);

    this.tableFilter = tableFilter;
  }

  public TreeTableRowComponent getTreeTableComponent()
  {
    return (TreeTableRowComponent) getSource();
  }

  public TableFilter getTableFilter()
  {
    return tableFilter;
  }
}
