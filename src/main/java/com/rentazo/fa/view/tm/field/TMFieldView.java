package com.rentazo.fa.view.tm.field;

import com.google.common.collect.ImmutableList;
import com.rentazo.fa.data.tm.TMView;
import com.rentazo.fa.data.tm.field.TMField;

import java.util.List;

/**
 * Interface to be implemented by views that display TM column data, 
 * and provide methods to communicate relevant information to TM.
 */
public interface TMFieldView {
    /**
     * Display name (title) of this view.
     */
    String getViewName();

    /**
     * Type of this view.
     */
    TMView getViewType();

    /**
     * Set the given list of fields as "selected" by user.
     */
    void setSelectedFields(List<TMField> fields);

    /**
     * @return the list of fields in default order for this view
     */
    List<TMFieldHeader> getDefaultTMFields();

    /**
     * @return the list of fields selected by user for this view
     */
    List<TMFieldHeader> getSelectedTMFields();

    /**
     * @return a list of headers that you want to be frozen
     */
    default List<TMFieldHeader> getFreezeFieldHeaders() { return ImmutableList.of(); }

}
