/*
 * Carries the fields chosen when field registration finishes and the object that raised the event;
 * the list is frozen at construction.
 */
package com.rentazo.fa.view.tm.table.tree.event;

import com.google.common.collect.ImmutableList;
import com.rentazo.fa.data.tm.field.TMField;

import java.util.List;

public class FieldRegistrationFinishedEvent {

  final List<TMField> selectedColumns;
  final Object source;


  public FieldRegistrationFinishedEvent(final Object source, final List<TMField> selectedColumns) {
    this.source = source;
    // Guava's copy throws NullPointerException on a null list or null elements, and callers get an
    // unmodifiable list.
    this.selectedColumns = ImmutableList.copyOf(selectedColumns);
  }

  public List<TMField> getSelectedColumns() {
    return selectedColumns;
  }

  public Object getSource() {
    return source;
  }
}
