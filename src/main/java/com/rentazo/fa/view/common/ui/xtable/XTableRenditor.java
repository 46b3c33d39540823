package com.rentazo.fa.view.common.ui.xtable;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableModel;
import javax.swing.text.JTextComponent;

/**
 * Renderer and editor in one ("renditor") for an XTable column. It renders the value as text
 * (formatForRendering) in the row's colours, and edits it in a text field; subclasses render and
 * edit with other components, which they hand to configureEditor. While rendering or editing it
 * keeps the cell's table, row, column, value and row object for its subclasses.
 */
public class XTableRenditor extends DefaultTableCellRenderer implements TableCellEditor {
    private static final String STOP_EDITING = "XTableRenditor.stopEditing";
    private static final String CANCEL_EDITING = "XTableRenditor.cancelEditing";

    /**
     * The cell last rendered (or edited).
     */
    protected JTable table;
    protected int row = -1;
    protected int col = -1;
    protected Object value;
    protected XTableRow rowObject;

    /**
     * The cell being edited.
     */
    protected int editRow = -1;
    protected int editCol = -1;

    /**
     * The colours setRendererColors chose for the cell last rendered.
     */
    protected Color fgColor;
    protected Color bgColor;

    /**
     * The text field that edits the value when a subclass brings no editor of its own.
     */
    protected JTextField defaultEditor = new JTextField();

    private final List<JComponent> editors = new ArrayList<>();
    private ChangeEvent changeEvent = null;

    public XTableRenditor() {
        this(SwingConstants.RIGHT);
    }

    /**
     * @param alignment horizontal alignment of the rendered text, a SwingConstants value
     */
    public XTableRenditor(int alignment) {
        super();
        setHorizontalAlignment(alignment);
        defaultEditor.setHorizontalAlignment(alignment);
        configureEditor(defaultEditor);
    }

    public void setAlignment(int alignment) {
        setHorizontalAlignment(alignment);
        defaultEditor.setHorizontalAlignment(alignment);
    }

    public JTextField getDefaultEditorComponent() {
        return defaultEditor;
    }

    /**
     * The font of the rendered text and of every editor component.
     */
    @Override
    public void setFont(Font font) {
        super.setFont(font);
        if (editors != null) {
            for (JComponent editor : editors)
                editor.setFont(font);
        }
    }

    /**
     * Makes c an editor of this renditor: no border, this renditor's font, Enter stops and Escape
     * cancels the edit. A spinner's text field gets the same keys.
     */
    protected void configureEditor(JComponent c) {
        editors.add(c);
        c.setBorder(BorderFactory.createEmptyBorder());
        if (getFont() != null)
            c.setFont(getFont());
        bindKeys(c);
        if (c instanceof JSpinner && ((JSpinner) c).getEditor() instanceof JSpinner.DefaultEditor)
            bindKeys(((JSpinner.DefaultEditor) ((JSpinner) c).getEditor()).getTextField());
    }

    private void bindKeys(JComponent c) {
        c.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), STOP_EDITING);
        c.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), CANCEL_EDITING);
        c.getActionMap().put(STOP_EDITING, new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                stopCellEditing();
            }
        });
        c.getActionMap().put(CANCEL_EDITING, new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                cancelCellEditing();
            }
        });
        if (c instanceof JTextComponent)
            c.setBorder(BorderFactory.createEmptyBorder());
    }

    /**
     * The text shown for value.
     */
    protected String formatForRendering(Object value) {
        return value == null ? "" : value.toString();
    }

    /**
     * Colours c for its cell: the selection colours when selected, else the table's colours, with
     * the look and feel's alternate colour on odd rows. The chosen colours are kept in fgColor and
     * bgColor.
     */
    protected void setRendererColors(Component c, JTable table, boolean isSelected, int row, int column) {
        if (isSelected) {
            fgColor = table.getSelectionForeground();
            bgColor = table.getSelectionBackground();
        } else {
            fgColor = table.getForeground();
            bgColor = table.getBackground();
            Color alternate = UIManager.getColor("Table.alternateRowColor");
            if (alternate != null && row % 2 != 0)
                bgColor = alternate;
        }
        if (c != null) {
            c.setForeground(fgColor);
            c.setBackground(bgColor);
        }
    }

    private void keepCell(JTable table, Object value, int row, int column) {
        this.table = table;
        this.value = value;
        this.row = row;
        this.col = column;
        rowObject = null;
        if (table != null && row >= 0) {
            TableModel model = table.getModel();
            if (model instanceof XTableModel) {
                int modelRow = row < table.getRowCount() ? table.convertRowIndexToModel(row) : row;
                XTableModel<?> xModel = (XTableModel<?>) model;
                if (modelRow >= 0 && modelRow < xModel.getRowCount())
                    rowObject = xModel.getRow(modelRow);
            }
        }
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        keepCell(table, value, row, column);
        Component c = super.getTableCellRendererComponent(table, formatForRendering(value), isSelected, hasFocus, row, column);
        if (table != null)
            setRendererColors(c, table, isSelected, row, column);
        return c;
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        keepCell(table, value, row, column);
        editRow = row;
        editCol = column;
        defaultEditor.setText(value == null ? "" : value.toString());
        if (table != null)
            setRendererColors(defaultEditor, table, isSelected, row, column);
        return defaultEditor;
    }

    @Override
    public Object getCellEditorValue() {
        return defaultEditor.getText();
    }

    /**
     * A mouse click starts editing on a double click; keys and other events start it at once.
     */
    @Override
    public boolean isCellEditable(EventObject e) {
        if (e instanceof MouseEvent)
            return ((MouseEvent) e).getClickCount() >= 2;
        return true;
    }

    @Override
    public boolean shouldSelectCell(EventObject e) {
        return true;
    }

    @Override
    public boolean stopCellEditing() {
        fireEditingStopped();
        return true;
    }

    @Override
    public void cancelCellEditing() {
        fireEditingCanceled();
    }

    @Override
    public void addCellEditorListener(CellEditorListener l) {
        listenerList.add(CellEditorListener.class, l);
    }

    @Override
    public void removeCellEditorListener(CellEditorListener l) {
        listenerList.remove(CellEditorListener.class, l);
    }

    public CellEditorListener[] getCellEditorListeners() {
        return listenerList.getListeners(CellEditorListener.class);
    }

    protected void fireEditingStopped() {
        Object[] listeners = listenerList.getListenerList();
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == CellEditorListener.class) {
                if (changeEvent == null)
                    changeEvent = new ChangeEvent(this);
                ((CellEditorListener) listeners[i + 1]).editingStopped(changeEvent);
            }
        }
    }

    protected void fireEditingCanceled() {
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
