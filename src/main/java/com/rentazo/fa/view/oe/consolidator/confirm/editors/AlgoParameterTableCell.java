/*
 * Supplies the Swing renderer and editor for a table cell that holds an AlgoStrategy, either
 * directly or wrapped in an Optional. Both are built on a shared panel with an "Edit" button on
 * the left and a summary label in the centre. The label text is a comma-separated "name: value"
 * summary produced by formatAlgoParameterSummaryString. The editor remembers the table and row it
 * was opened for, so it can look up the row's OrderConfirmRow and open a parameter dialog of the
 * matching new-order or change-order type. The renderer adds itself to the table as a mouse,
 * motion and focus listener, and shows a single shared hover popup listing the parameters of the
 * cell under the pointer.
 */
package com.rentazo.fa.view.oe.consolidator.confirm.editors;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.CustomDestination;
import com.rentazo.fa.data.oe.algo.AlgoDestination;
import com.rentazo.fa.data.oe.algo.AlgoStrategy;
import com.rentazo.fa.view.oe.algo.AlgoParameterPopup;
import com.rentazo.fa.view.oe.algo.AlgoParametersEditDialog;
import com.rentazo.fa.view.oe.algo.AlgoStrategyView;
import com.rentazo.fa.view.oe.consolidator.confirm.models.OrderConfirmRow;
import com.rentazo.fa.view.oe.consolidator.confirm.models.OrderDetailTableModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.EventListener;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

/**
 * Renderer and editor ui components for the Algo Parameter cell in the order
 * data tables.
 * <p>
 * The data in the cell consists of an {@link AlgoStrategy}, which is displayed
 * and edited with a {@link AlgoStrategyView}. In the cell it is displayed as a
 * string representation which is generated from the strategy's name-value
 * parameter pairs. NOTE: The names used in the string are from the algo display
 * names. A popup displays the current name/value elements if e.g. they do not
 * fit in the display space.
 *
 */
public class AlgoParameterTableCell {

    /**
     * Text on the button that opens the parameter dialog; set by AlgoStrategyCellComponent for
     * both the editor and the renderer.
     */
    private static final String EDIT_LABEL = "Edit";

    /**
     * Label text for a strategy that has no algo parameters. In that case the button is also
     * hidden.
     */
    private static final String NONE_LABEL = "(none)"; //$NON-NLS-1$

    /**
     * The class only holds static factories and helpers, so instances are not allowed.
     */
    private AlgoParameterTableCell() {

    }

    /**
     * Creates a table cell editor for the algo parameters cell.
     *
     * @return the editor
     */
    public static TableCellEditor createEditor() {
        // Each call returns a new editor with its own listener list and remembered table and row.
        // A table can therefore hold its own editor without sharing state.
        return new Editor();
    }

    /**
     * Creates a table cell renderer for the algo parameters cell.
     *
     * @return the renderer.
     */
    public static TableCellRenderer createRenderer() {
        // Each call returns a new renderer, but the hover popup it shows is held in a static field
        // shared by all renderers.
        return new Renderer();
    }

    /**
     * Returns null when the row cannot be resolved to an OrderConfirmRow (see getOrderData). The
     * dialog is then built with no symbol data.
     */
    private static SymbolData getSymbolData(JTable table, int viewRowIndex) {
        SymbolData sd = null;
        OrderConfirmRow orderData = getOrderData(table, viewRowIndex);
        if (orderData != null) {
            sd = orderData.getSymbolData();
        }
        return sd;
    }

    /**
     * Returns false when the row cannot be resolved, so unresolvable rows open the dialog as a new
     * order.
     */
    private static boolean isChangeOrder(JTable table, int viewRowIndex) {
        boolean changeOrder = false;
        OrderConfirmRow orderData = getOrderData(table, viewRowIndex);
        if (orderData != null) {
            changeOrder = orderData.isModify();
        }
        return changeOrder;
    }

    /**
     * Returns null for a null table, a view row outside 0 to getRowCount()-1 (including -1), or a
     * model that is not an OrderDetailTableModel.
     */
    private static OrderConfirmRow getOrderData(JTable table, int viewRowIndex) {
        OrderConfirmRow orderData = null;
        if (table != null) {
            if (viewRowIndex >= 0 && viewRowIndex < table.getRowCount()) {
                TableModel model = table.getModel();
                if (model instanceof OrderDetailTableModel) {
                    OrderDetailTableModel orderDetailModel = (OrderDetailTableModel) model;
                    // The row index from the table is a view index. It is converted to the model
                    // index first, so sorted or filtered tables map to the right OrderConfirmRow.
                    int modelRow = table.convertRowIndexToModel(viewRowIndex);
                    orderData = orderDetailModel.getRow(modelRow);
                }
            }
        }
        return orderData;
    }

    // =============================================================
    /**
     * Custom AlgoParameters table cell editor.
     */
    // =============================================================
    private static class Editor extends AlgoStrategyCellComponent implements TableCellEditor {
        /**
         * CellEditorListeners registered by the table, notified by fireEditingStopped and
         * fireEditingCanceled.
         */
        private Vector listenerList = new Vector();

        /**
         * A single ChangeEvent whose source is this editor, reused for every notification.
         */
        private ChangeEvent changeEvent = null;

        /**
         * Set by each getTableCellEditorComponent call. cellAction later reads it to find the
         * row's symbol data and order type.
         */
        private JTable table = null;

        /**
         * View row index of the cell being edited; -1 until the editor is first handed out.
         */
        private int rowIndex = -1;

        public Editor() {
            super(true);
            changeEvent = new ChangeEvent(this);

            // Both a press on the label and a button click run editAction. A press anywhere in the
            // editing cell therefore opens the dialog and then ends editing.
            label.addMouseListener(new MouseAdapter() {
                @Override
                public void mousePressed(MouseEvent e) {
                    editAction();
                }
            });
            button.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    editAction();
                }
            });

        }

        @Override
        public Component getTableCellEditorComponent(JTable table, Object value, boolean isRowSelected, int row,
                int col) {
            // Recorded before anything else so that a later cellAction resolves data against the
            // table and row being edited.
            this.table = table;
            this.rowIndex = row;

            AlgoStrategy strategy = null;
            if (value instanceof AlgoStrategy) {
                strategy = (AlgoStrategy) value;
            } else if (value instanceof Optional) {
                Object strategyObject = ((Optional) value).get();
                if (strategyObject instanceof AlgoStrategy) {
                    strategy = (AlgoStrategy) strategyObject;
                }
            }

            // Updates the label text and button visibility for the new value. A value that is
            // neither an AlgoStrategy nor an Optional holding one leaves the strategy null, giving
            // an empty label and a hidden button.
            super.setStrategy(strategy);

            // Forces the selection onto just this cell, so the edited row is highlighted while the
            // dialog is open.
            table.setRowSelectionInterval(row, row);
            table.setColumnSelectionInterval(col, col);

            return this;
        }

        @Override
        public Object getCellEditorValue() {
            // Returns the same strategy object that was passed to setStrategy and handed to the
            // view in cellAction, rather than a copy.
            return super.getStrategy();
        }

        /**
         * The dialog work finishes first, and only then are listeners told editing stopped. The
         * table therefore reads the value after the view has saved into it.
         */
        private void editAction() {
            cellAction();
            stopCellEditing();
        }

        /**
         * Does nothing for a null strategy, a strategy without algo parameters, or when no
         * AlgoStrategyView is returned for the strategy.
         */
        public void cellAction() {
            AlgoStrategy strategy = getStrategy();
            if (strategy != null && strategy.hasAlgoParameters()) {
                // get the view
                AlgoStrategyView strategyView = AlgoStrategyView.getAlgoStrategyView(strategy);
                if (strategyView != null) {
                    // set the data stores
                    SymbolData sd = AlgoParameterTableCell.getSymbolData(this.table, this.rowIndex);
                    // Defaults to NEW_ORDER and switches to CHANGE_ORDER only when the row's
                    // OrderConfirmRow reports isModify.
                    AlgoStrategyView.ViewType viewType = AlgoStrategyView.ViewType.NEW_ORDER;
                    if (AlgoParameterTableCell.isChangeOrder(this.table, this.rowIndex)) {
                        viewType = AlgoStrategyView.ViewType.CHANGE_ORDER;
                    }

                    // put the algo panel in the view
                    Map<String, Object> customData = new HashMap();
                    customData.put("INCLUDE_LOGO_GRAPHIC", Boolean.TRUE);
                    // The panel must be created before loadFromStrategy fills it with the
                    // strategy's current values.
                    strategyView.createAlgoPanel(viewType, null, sd, customData);
                    strategyView.loadFromStrategy();

                    // show UI, edit the values, and store in algo values
                    Container parent = SwingUtilities.windowForComponent(this);
                    // The dialog's owner is the window containing this editor, and it uses the
                    // label's font. It is centred on the cell by setLocationRelativeTo.
                    AlgoParametersEditDialog dialog = new AlgoParametersEditDialog(parent, strategyView, null,
                            this.label.getFont());
                    dialog.setLocationRelativeTo(this);
                    dialog.setVisible(true);
                    // saveToStrategy runs only after setVisible returns and the dialog has been
                    // disposed.
                    dialog.dispose();

                    // store the edited vales in the strategy
                    strategyView.saveToStrategy();
                }
            }
        }

        @Override
        public boolean isCellEditable(EventObject eo) {
            boolean editable = true;
            if (eo instanceof MouseEvent) {
                MouseEvent e = (MouseEvent) eo;
                editable = e.getID() != MouseEvent.MOUSE_DRAGGED;
            }
            return editable;
        }

        @Override
        public boolean shouldSelectCell(EventObject eventobject) {
            // Returns true so the table still changes selection when editing starts.
            return true;
        }

        @Override
        public void cancelCellEditing() {
            this.fireEditingCanceled();
        }

        @Override
        public boolean stopCellEditing() {
            // Stopping always succeeds, because there is no input to validate; the value is the
            // strategy itself.
            fireEditingStopped();
            return true;
        }

        @Override
        public void addCellEditorListener(CellEditorListener celleditorlistener) {
            this.listenerList.addElement(celleditorlistener);
        }

        @Override
        public void removeCellEditorListener(CellEditorListener celleditorlistener) {
            this.listenerList.removeElement(celleditorlistener);
        }

        /**
         * Listeners are walked from last to first. If a listener removes itself during the
         * callback, only entries already visited shift, so none is skipped.
         */
        protected void fireEditingStopped() {
            for (int i = this.listenerList.size() - 1; i >= 0; i--) {
                ((CellEditorListener) this.listenerList.elementAt(i)).editingStopped(this.changeEvent);
            }

        }

        protected void fireEditingCanceled() {
            for (int i = this.listenerList.size() - 1; i >= 0; i--) {
                ((CellEditorListener) this.listenerList.elementAt(i)).editingCanceled(this.changeEvent);
            }
        }
    }

    // =============================================================
    /**
     * Custom AlgoParameters table cell renderer.
     */
    // =============================================================
    private static class Renderer extends AlgoStrategyCellComponent
            implements TableCellRenderer, MouseListener, MouseMotionListener, FocusListener {
        /**
         * Static, so only one parameter popup exists at a time across all renderer instances and
         * tables.
         */
        private static AlgoParameterPopup popupControl = null;

        /**
         * Row whose popup is showing. -2 is not a row index rowAtPoint can return, so after
         * hidePopup the next move over any row builds a new popup.
         */
        private int popupRow = -2;

        /**
         * Column most recently painted by this renderer. mouseMoved uses it to react only over
         * that column.
         */
        int myColumn = -1;

        Border borderFocus = BorderFactory.createLineBorder(new Color(240, 240, 240));

        Border borderNotFocus = BorderFactory.createEmptyBorder(1, 1, 1, 1);

        /**
         * Table of the most recent render call; mouseMoved reads rows and values from it.
         */
        JTable table = null;

        public Renderer() {
            super(false);
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isRowSelected,
                boolean hasFocus, int row, int column) {
            AlgoStrategy strategy = null;
            if (value instanceof AlgoStrategy) {
                strategy = (AlgoStrategy) value;
            } else if (value instanceof Optional) {
                Object strategyObject = ((Optional) value).get();
                if (strategyObject instanceof AlgoStrategy) {
                    strategy = (AlgoStrategy) strategyObject;
                }
            }

            // Decodes the value the same way as the editor, so an Optional holding a strategy also
            // renders as a summary.
            super.setStrategy(strategy);

            this.table = table;
            this.myColumn = column;

            JLabel label = super.getLabel();

            // Colours start from the table defaults. A focused editable cell then gets the focus
            // foreground, and the selection colours applied afterwards override both for a
            // selected row.
            label.setForeground(table.getForeground());
            label.setBackground(table.getBackground());

            if (hasFocus) {
                // A focused cell gets the look-and-feel focus border; other cells get the 1-pixel
                // empty border, so content does not shift when focus moves.
                setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
                if (table.isCellEditable(row, column)) {
                    label.setForeground(UIManager.getColor("Table.focusCellForeground"));
                }
            } else {
                setBorder(borderNotFocus);
            }

            if (isRowSelected) {
                label.setForeground(table.getSelectionForeground());
                label.setBackground(table.getSelectionBackground());
            }

            // if our listeners are not on the table, then add them, otherwise ignore it
            boolean addListener = true;
            // Rendering runs on every paint, so the renderer checks whether it is already a mouse
            // listener on the table before registering. Only the mouse listener list is checked,
            // because all three listeners are added together below.
            EventListener[] ev = table.getListeners(MouseListener.class);
            for (int i = 0; i < ev.length; i++) {
                if (ev[i] == this) {
                    addListener = false;
                    break;
                }
            }
            if (addListener) {
                table.addMouseListener(this);
                table.addMouseMotionListener(this);
                table.addFocusListener(this);
            }

            return this;
        }


        @Override
        public void focusGained(FocusEvent e) {
            // unused
        }

        @Override
        public void focusLost(FocusEvent e) {
            // Losing table focus closes any open popup.
            hidePopup();
        }

        @Override
        public void mouseEntered(MouseEvent mouseevent) {
            // unused
        }

        @Override
        public void mouseClicked(MouseEvent mouseevent) {
            // Clicks, presses, releases and leaving the table all close the popup, so it never
            // stays over a cell being edited or after the pointer has gone.
            hidePopup();
        }

        @Override
        public void mouseExited(MouseEvent mouseevent) {
            hidePopup();
        }

        @Override
        public void mousePressed(MouseEvent mouseevent) {
            hidePopup();
        }

        @Override
        public void mouseReleased(MouseEvent mouseevent) {
            hidePopup();
        }

        private void hidePopup() {
            // Resetting the row together with disposing the popup means a later move over the same
            // row shows it again.
            this.popupRow = -2;
            if (popupControl != null) {
                popupControl.dispose();
                popupControl = null;
            }
        }

        @Override
        public void mouseDragged(MouseEvent mouseevent) {
            // unused
        }

        @Override
        public void mouseMoved(MouseEvent mouseevent) {
            int col = this.table.columnAtPoint(mouseevent.getPoint());
            int row = this.table.rowAtPoint(mouseevent.getPoint());
            // The pointer must be over a real cell in the column this renderer last painted;
            // anywhere else the popup is hidden.
            if (col != -1 && row != -1 && this.myColumn != -1 && col == this.myColumn) {
                // A new popup is built only when none is showing or the pointer moved to another
                // row. Moves within the same cell keep the existing popup.
                if (popupControl == null || row != this.popupRow) {
                    hidePopup();
                    Object cellValue = this.table.getValueAt(row, col);
                    // Only a value that is an AlgoStrategy itself gets a popup. When the model
                    // returns an Optional there, no popup is built.
                    if (cellValue instanceof AlgoStrategy) {
                        this.popupRow = row;
                        Rectangle rect = this.table.getCellRect(row, col, true);
                        // Anchored 5 pixels right of the cell's left edge at its bottom edge, then
                        // converted to screen coordinates. For a cell at x=100, y=40, height 18,
                        // the table-relative point is (105, 58).
                        Point pt = new Point(rect.x + 5, (rect.y + rect.height));
                        SwingUtilities.convertPointToScreen(pt, this.table);
                        AlgoStrategy strategy = (AlgoStrategy) cellValue;

                        // A strategy without parameters records popupRow but creates no popup.
                        // popupControl stays null, so each later move re-checks the cell.
                        if (strategy.hasAlgoParameters()) {
                            popupControl = new AlgoParameterPopup();
                            popupControl.showPopup(strategy, pt, null);
                        }
                    }
                }
            } else {
                hidePopup();
            }
        }
    }

    // =============================================================
    /**
     * Common cell component UI configuration code
     */
    // =============================================================
    private static class AlgoStrategyCellComponent extends JPanel {
        /**
         * Shared by both subclasses: the editor attaches its mouse handler to this label, and the
         * renderer recolours it for focus and selection.
         */
        protected JLabel label = new JLabel();

        protected JButton button = new JButton();

        protected AlgoStrategy strategy = null;

        Border borderEditor = BorderFactory.createLineBorder(Color.GRAY);

        Border borderRenderer = BorderFactory.createEmptyBorder(1, 1, 1, 1);

        /**
         * isEditor picks the initial border. The editor always shows the focus highlight border;
         * the renderer starts with an empty 1-pixel border and changes it per cell.
         */
        AlgoStrategyCellComponent(boolean isEditor) {
            super(new BorderLayout(0, 0));
            add("West", this.button);
            add("Center", this.label);
            this.label.setMinimumSize(new Dimension(20, 12));
            this.label.setOpaque(false);
            this.button.setIconTextGap(1);
            this.button.setText(EDIT_LABEL);
            Insets insets = new Insets(1, 3, 1, 2);
            this.button.setMargin(insets);
            this.button.setOpaque(false);
            // The button cannot take focus, so clicking it does not pull keyboard focus away from
            // the table.
            this.button.setFocusable(false);
            if (isEditor) {
                setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
            } else {
                setBorder(this.borderRenderer);
            }
        }

        /**
         * Three cases: null gives an empty label and hidden button; no parameters gives "(none)"
         * and a hidden button; otherwise the label shows the summary, with empty and null values
         * left out.
         */
        public void setStrategy(AlgoStrategy strategy) {
            this.strategy = strategy;

            String cellText = null;
            if (strategy != null) {
                if (!strategy.hasAlgoParameters()) {
                    cellText = NONE_LABEL;
                    this.button.setVisible(false);
                } else {
                    // generate the cell text
                    cellText = AlgoParameterTableCell.formatAlgoParameterSummaryString(strategy, false);

                    // set the button
                    this.button.setVisible(isEditableFields());
                }
            } else {
                this.button.setVisible(false);
            }

            if (cellText == null) {
                cellText = "";
            }

            // set label text
            this.label.setText(cellText);
        }

        /**
         * Starts as true and is cleared when the strategy has no parameters, or when its
         * destination is a custom one whose parameters are not viewable.
         */
        private boolean isEditableFields() {
            boolean editable = true;
            if (this.strategy != null) {
                if (!this.strategy.hasAlgoParameters()) {
                    editable = false;
                }

                // custom destinations may hide their parameters
                AlgoDestination algoDest = this.strategy.getAlgoDestination();
                if (algoDest != null && algoDest.isCustomDestination()) {
                    CustomDestination cd = algoDest.getCustomDestination();
                    if (cd != null && !cd.isViewableParams()) {
                        editable = false;
                    }
                }
            }

            return editable;
        }

        public AlgoStrategy getStrategy() {
            return this.strategy;
        }

        public JLabel getLabel() {
            return this.label;
        }

        @Override
        public Dimension getPreferredSize() {
            Dimension dim = super.getPreferredSize();
            Dimension dim1 = this.button.getPreferredSize();
            Dimension dim2 = this.label.getPreferredSize();
            // Height is the largest of the panel, button and label preferred heights.
            if (dim1.height > dim.height) {
                dim.height = dim1.height;
            }
            if (dim2.height > dim.height) {
                dim.height = dim2.height;
            }
            // Width ignores the label text and is the button width plus 100. A 40-pixel button
            // gives a preferred width of 140.
            dim.width = dim1.width + 100;
            return dim;
        }
    }

    // =============================================================
    /**
     * Generate an AlgoParameters summary string.
     */
    // =============================================================
    private static String formatAlgoParameterSummaryString(AlgoStrategy algoStrategy, boolean includeEmptyAndNullValues) {

        StringBuffer algoSummary = new StringBuffer();

        if (algoStrategy != null) {
            // get the name/value strings by display names
            Map<String, String> displayNameValueMap = algoStrategy.getDisplayNameValueMap(true, false, false);

            // A null or empty map gives an empty string. setStrategy shows that as a blank label.
            if (displayNameValueMap != null && displayNameValueMap.size() > 0) {
                // process the names and values
                for (Map.Entry<String, String> nameValue : displayNameValueMap.entrySet()) {
                    if (nameValue != null) {
                        String pname = nameValue.getKey();
                        String pvalue = nameValue.getValue();

                        // if null and we need to display empty/null vales then
                        // set it as empty string
                        if (pvalue == null && includeEmptyAndNullValues) {
                            pvalue = "";
                        }

                        // include the value?
                        boolean iv = true;
                        if (pname == null) {
                            iv = false;
                        }
                        // When empty values are excluded (as setStrategy calls it), entries with
                        // null or zero-length values are dropped, as are entries with a null name.
                        if ((pvalue == null || pvalue.length() == 0) && !includeEmptyAndNullValues) {
                            iv = false;
                        }
                        if (iv) {
                            // process pname; replace ":"
                            pname = pname.replace(":", "");
                            // process pname; trim the parentheses
                            pname = pname.trim();
                            int index = pname.indexOf('(');
                            if (index != -1) {
                                int endIndex = pname.indexOf(')');
                                // The text from the first '(' onward is cut only when the first
                                // ')' is the last character. For example, "Start Time (HH:MM):"
                                // becomes "Start Time (HHMM)" and then "Start Time". "Max (%) Vol"
                                // keeps its parentheses.
                                if (endIndex == pname.length() - 1) {
                                    pname = pname.substring(0, index);
                                }
                                pname = pname.trim();
                            }

                            // Entries are separated by ", ", giving for example "Start Time:
                            // 09:30, Urgency: High".
                            if (algoSummary.length() > 0) {
                                algoSummary.append(", ");
                            }
                            algoSummary.append(pname);
                            algoSummary.append(": ");
                            algoSummary.append(pvalue);
                        }
                    }
                }

            }
        }
        return algoSummary.toString();
    }

}
