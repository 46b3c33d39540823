/*
 * Edits an order's held flag with a HeldButton toggle and returns the result as an OEFieldLong
 * with id 892 holding 1 or 0. getTableCellEditorComponent records the cell, picks up the button
 * that the cell's ButtonOETableCellRenderer returns, and sets the toggle from the cell value. A
 * mouse press selects that rendering button, so the rendered cell also looks pressed. The toggle's
 * action then fires editingStopped at once, and a background wait of 150 ms deselects the
 * rendering button afterwards. Listeners are kept in an EventListenerList and share one
 * ChangeEvent that is created on first use.
 */
package com.rentazo.fa.view.oe.editors;

import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.view.action.HeldButton;
import com.rentazo.fa.view.oe.renderers.ButtonOETableCellRenderer;
import com.rentazo.util.StringOut;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractButton;
import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.SwingWorker;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.EventListenerList;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Cell editor for toggling a held order.
 */
public class OEHeldOrderTableCellEditor implements TableCellEditor {
    /**
     * Row and column of the cell most recently passed to getTableCellEditorComponent, returned by
     * getRow and getColumn.
     */
    private int row;
    private int col;

    /**
     * Raw cell value as it was when editing began.
     */
    protected Object currentValue = null;
    /**
     * Column name taken from the table model for the edited column.
     */
    private Object command = null;

    // toggle button for held order status
    private HeldButton myBtn;

    private final EventListenerList listenerList = new EventListenerList();
    /**
     * Created on the first fire and reused for every later notification, with this editor as its
     * source; transient keeps it out of serialization.
     */
    transient private ChangeEvent changeEvent = null;

    /**
     * Assigned only in getTableCellEditorComponent, and only when the renderer is a
     * ButtonOETableCellRenderer that returns an AbstractButton; the press and action handlers both
     * use it.
     */
    private AbstractButton renderingButton;
    private DefaultCellEditor e;

    /**
     * HeldButton(true) is the editing component; the two listeners added here give the pressed
     * look and end the edit.
     */
    public OEHeldOrderTableCellEditor() {
        myBtn = new HeldButton(true);
        myBtn.setName("Editor_HeldButton");

        myBtn.addActionListener(
                new ActionListener() {
                    // The worker starts before fireEditingStopped, so the rendering button stays
                    // selected for about 150 ms while the table ends the edit and draws the
                    // renderer again. The button is cleared only after that wait.
                    public void actionPerformed(ActionEvent ae) {
                        // release the rendering button shortly after the click
                        SwingWorker sw = new SwingWorker<Object, Object>() {
                            protected Object doInBackground() throws Exception {
                                try {
                                    // Sleeping inside doInBackground keeps the wait off the event
                                    // dispatch thread, so the table can repaint meanwhile.
                                    Thread.sleep(150);
                                }
                                catch (InterruptedException ex) {
                                    // Restores the interrupt flag so the worker thread still sees
                                    // the interruption after an early wake-up.
                                    Thread.currentThread().interrupt();
                                }

                                return null;
                            }

                            // SwingWorker runs done on the event dispatch thread, so touching the
                            // Swing button here stays on that thread.
                            protected void done() {
                                StringOut.println("OEHeldOrderTableCellEditor.actionPerformed.done(): setting renderingButton.setSelected to false.");
                                renderingButton.setSelected(false);
                            }
                        };
                        sw.execute();

                        // JTable, as a listener, reads getCellEditorValue and removes the editor
                        // when it gets editingStopped.
                        fireEditingStopped();
                    }
                }
        );

        myBtn.addMouseListener(
                new MouseAdapter() {
                    // Press events arrive before the toggle's action event, so the rendered cell
                    // shows as pressed before the action clears it after the delay.
                    public void mousePressed(MouseEvent me) {
                        StringOut.println("OEHeldOrderTableCellEditor.mousePressed(): setting renderingButton.setSelected to true.");
                        renderingButton.setSelected(true);
                        super.mousePressed(me);
                    }
                }
        );
    }

    public int getColumn() {
        return this.col;
    }

    public int getRow() {
        return this.row;
    }

    public Object getCellEditorValue() {
        StringOut.println("OEHeldOrderTableCellEditor.getCellEditorValue(): myBtn=" + myBtn);
        // The value comes from the toggle's state and not from currentValue; a held toggle gives
        // OEFieldLong(892, 1).
        return new OEFieldLong(892, myBtn.isHeld() ? 1 : 0);
    }

    /**
     * Prepares the held button for editing the given cell value.
     *
     * @param table      the table being edited
     * @param value      the cell value
     * @param isSelected true when the cell is selected
     * @param row        the row being edited
     * @param column     the column being edited
     * @return the held button
     */
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {

        // Hook with an empty body, called first so that an override can clear old state before the
        // new cell's values are stored.
        this.resetEditor();

        this.currentValue = value;
        this.row = row;
        this.col = column;
        this.command = table.getModel().getColumnName(column);

        // The renderer is asked for its component with hasFocus false, so the editor can drive the
        // same button the table paints.
        TableCellRenderer r = table.getCellRenderer(row, column);

        if (r instanceof ButtonOETableCellRenderer) {
            Component editingComponent = ((ButtonOETableCellRenderer) r).getTableCellRendererComponent(table, value, isSelected, false, row, column);

            if (editingComponent instanceof AbstractButton) {
                renderingButton = (AbstractButton) editingComponent;
            }
        }

        // The button is re-enabled at the start of every edit, whatever state it was left in
        // before.
        myBtn.setEnabled(true);

        // setHeld runs after the renderer lookup.
        setHeld(value);

        StringOut.println("OEHeldOrderTableCellEditor.getTableCellEditorComponent(): end value=" + value + ". isSelected=" + isSelected + ". row=" + row + ". column=" + column + ". myBtn=" + myBtn);
        return myBtn;
    }

    public boolean isHeld() {
        StringOut.println("OEHeldOrderTableCellEditor.isHeld(): held=" + myBtn.isHeld());
        return myBtn.isHeld();
    }

    /**
     * Pass in obj for the "held" value (probably cell value), and this will set the value of the "held" boolean for the UI component.
     *
     * @param obj the held value
     */
    private void setHeld(Object obj) {
        // Held starts false and stays false for null or unknown types. For example, OEFieldLong 0
        // gives false, OEFieldLong 3 gives true, Long -1 gives false, and a Boolean is used as it
        // is.
        boolean held = false;

        if (null == obj) {
            held = false;
        }
        else if (obj instanceof OEFieldLong) {
            held = ((OEFieldLong) obj).getLongInteger() > 0;
        }
        else if (obj instanceof Long) {
            held = (Long) obj > 0;
        }
        else if (obj instanceof Boolean) {
            held = (Boolean) obj;
        }
        else {
            StringOut.println("OEHeldOrderTableCellEditor.setHeld(): don't know what this is. obj=" + obj);
        }

        StringOut.println("OEHeldOrderTableCellEditor.setHeld(): setting held=" + held);
        myBtn.setHeld(held);

        if (null != renderingButton) {
        }
    }

    public void addCellEditorListener(CellEditorListener cel) {
        listenerList.add(CellEditorListener.class, cel);
    }

    public void removeCellEditorListener(CellEditorListener cel) {
        listenerList.remove(CellEditorListener.class, cel);
    }

    public void cancelCellEditing() {
        this.fireEditingCanceled();
    }

    /**
     * Returns true unless the event is a mouse event from a JTable; a null event or a key event
     * allows editing. For a mouse event the click point is mapped to a row and column, and the
     * table's own isCellEditable decides.
     */
    public boolean isCellEditable(EventObject anEvent) {
        boolean cellCanBeEdited = true;

        if (anEvent != null && anEvent.getSource() instanceof JTable) {
            JTable table = (JTable) anEvent.getSource();

            if (anEvent instanceof MouseEvent) {
                Point clickPoint = new Point(((MouseEvent) anEvent).getX(), ((MouseEvent) anEvent).getY());
                int row = table.rowAtPoint(clickPoint);
                int column = table.columnAtPoint(clickPoint);

                cellCanBeEdited = table.isCellEditable(row, column);
            }
        }

        return cellCanBeEdited;
    }

    /**
     * Selection follows every edit start.
     */
    public boolean shouldSelectCell(EventObject anEvent) {
        return true;
    }

    /**
     * Stopping always succeeds: the value is not checked before listeners are told.
     */
    public boolean stopCellEditing() {
        this.fireEditingStopped();
        return true;
    }

    protected void resetEditor() {
    }

    protected void fireEditingStopped() {
        StringOut.println("OEHeldOrderTableCellEditor.fireEditingStopped(): started");

        Object[] listeners = listenerList.getListenerList();
        // EventListenerList stores pairs of listener class and listener, so stepping back by two
        // from the last pair visits the listeners newest first, with the listener at i + 1.
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == CellEditorListener.class) {
                if (changeEvent == null)
                    changeEvent = new ChangeEvent(this);
                ((CellEditorListener) listeners[i + 1]).editingStopped(changeEvent);
            }
        }
    }

    /**
     * Same reverse pair walk as fireEditingStopped, calling editingCanceled and sharing the same
     * ChangeEvent.
     */
    protected void fireEditingCanceled() {
        StringOut.println("OEHeldOrderTableCellEditor.fireEditingCanceled(): started");

        Object[] listeners = listenerList.getListenerList();
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == CellEditorListener.class) {
                if (changeEvent == null)
                    changeEvent = new ChangeEvent(this);
                ((CellEditorListener) listeners[i + 1]).editingCanceled(changeEvent);
            }
        }
    }
}
