package com.rentazo.fa.view.tm.common;

import javax.swing.ListModel;

/*******************************************************************************
 * 
 * A ListModel supporting the filtering of lists using textual input.
 * 
 * @param <E>
 *          - The object within the list model.
 * 
 ******************************************************************************/
public interface FilterListModel<E> extends ListModel<E>
{
  /****************************************
   * Set the filter text used to filter the underlying list model.
   * 
   * @param filterText
   *          - the filter text.
   ****************************************/
  public void setFilterText(String filterText);
}
