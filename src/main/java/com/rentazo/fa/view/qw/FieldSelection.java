/*
 * Contract for views that report the fields the user selected.
 */
package com.rentazo.fa.view.qw;

import com.rentazo.fa.data.ILFieldID;

import java.util.List;

public interface FieldSelection {
    public List<? extends ILFieldID> getSelectedValues();

}
