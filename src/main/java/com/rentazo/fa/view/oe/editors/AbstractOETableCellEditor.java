/*
 * Base cell editor that keeps its own listener list and, when editing stops or is cancelled, sends
 * one ChangeEvent whose source is this editor to each registered listener. Stopping never refuses,
 * and a cell is always selected when editing starts; the component, value and editability checks
 * stay abstract for subclasses.
 */
package com.rentazo.fa.view.oe.editors;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellEditor;

public abstract class AbstractOETableCellEditor implements TableCellEditor {
    /**
     * Kept in registration order. As with any ArrayList, duplicates are kept and remove drops only
     * the first match.
     */
    private final List<CellEditorListener> listeners = new ArrayList<>();

    public boolean shouldSelectCell(EventObject anEvent) {
        return true;
    }

    /**
     * Always reports success, so the table never keeps the editor open from here.
     */
    public boolean stopCellEditing() {
        fireEditingStopped();
        return true;
    }

    public void cancelCellEditing() {
        fireEditingCanceled();
    }

    public void addCellEditorListener(CellEditorListener i) {
        listeners.add(i);
    }

    public void removeCellEditorListener(CellEditorListener i) {
        listeners.remove(i);
    }

    protected void fireEditingStopped() {
        if (this.listeners.isEmpty()) return;
        // A single event object is shared by every listener in this pass.
        ChangeEvent changeEvent = new ChangeEvent(this);
        // listeners can add/remove CellEditorListeners
        // copy the array to a separate object
        CellEditorListener[] listeners = this.listeners.toArray(new CellEditorListener[0]);
        // Walks the snapshot from the last-registered listener to the first, so later
        // registrations hear the event first.
        for (int i = listeners.length - 1; i >= 0; i--) {
            CellEditorListener editorListener = listeners[i];
            if (editorListener != null) {
                editorListener.editingStopped(changeEvent);
            }
        }
    }

    /**
     * Private, so subclasses can hook stopping through fireEditingStopped but not cancellation;
     * otherwise it mirrors the stop path.
     */
    private void fireEditingCanceled() {
        if (listeners.isEmpty()) return;
        ChangeEvent changeEvent = new ChangeEvent(this);
        CellEditorListener[] listeners = this.listeners.toArray(new CellEditorListener[0]);
        for (int i = listeners.length - 1; i >= 0; i--) {
            CellEditorListener editorListener = listeners[i];
            if (editorListener != null) {
                editorListener.editingCanceled(changeEvent);
            }
        }
    }
}
