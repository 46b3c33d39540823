package com.rentazo.fa.view.tm.table;

import java.util.Comparator;

/**
 * @description Provides an interface for sorting a collection.
 */
public interface SortableCollection<E>
{
  /**
   * @description Resets the comparator, causing the collection to be resorted.
   */
  void setComparator(Comparator<E> comparator);

  /**
   * @return The comparator used by this collection
   */
  Comparator<? super E> getComparator();
}
