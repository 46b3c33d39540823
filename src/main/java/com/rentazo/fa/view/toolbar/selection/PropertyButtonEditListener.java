package com.rentazo.fa.view.toolbar.selection;

/**
 * Implemented to receive commit actions for the editing field associated with a button.
 */
public interface PropertyButtonEditListener
{
    /**
     * Called when editing of the field is committed.
     */
	void doCommitEdit(boolean fromField, boolean tabThrough);
}
