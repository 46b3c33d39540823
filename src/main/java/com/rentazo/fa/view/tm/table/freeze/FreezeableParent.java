package com.rentazo.fa.view.tm.table.freeze;

import com.rentazo.fa.data.tm.field.TMField;

import java.util.List;

/**
 * Interface which configures a component so that it can be involved in freeze-table operations. <p>
 * Provides the necessary methods which are needed for the parent to coordinate the freeze-table operations.
 */
public interface FreezeableParent {

    /**
     * Revalidates the freeze table columns
     */
    void revalidateFreezePane();

    /**
     * Determines whether the freeze-table pane is being displayed
     * @return boolean true if the freeze panel is being displayed, false otherwise.
     */
    boolean isFreezePaneVisible();

    /**
     * Create a freeze pane when one is needed.
     * @param columns List of columns to place in the freeze pane
     * @param afterDragEvent flag indicates whether this operation is after a drag operation or during initialization
     */
    void createFreezePane(List<TMField> columns,boolean afterDragEvent);

    /**
     * Destroys the viewing of the freeze pane.
     */
    void destroyFreezePane();

    /**
     * Returns the columns of the table, starting at the given index and beyond.
     * @param index index by which to start collecting columns
     * @return List<TMField> Columns of the table, beginning at the given index.
     */
    List<TMField> getFreezeColumnsFromIndex(int index);

    /**
     * Calculates the total width of a table (used for freeze calculations)
     * @param columns columns that were freezable
     * @return int total width needed to display the columns.
     */
    int getTotalColumnWidth(List<TMField> columns);

}
