package com.rentazo.fa.view.common.ui;

import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.xtable.ImageRenditor;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.CellEditor;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.Timer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * JTable subclass that provides quicker editing of cells via standard navigation keys. Also supports editing via popup help
 * menus.
 */
public class QuickerEditTable extends JTable {
    private static final String SORTKEY_LID = "_SORTKEY_";
    private static final String WIDTH_LID = "_WIDTH";
    private static final String POSITION_LID = "_POS";
    private static final String COLUMN_LID = "_COL_";
    private static final String ORDER_LID = "_ORDER";

    private boolean isAlternatePopupBehavor = false;

    // By default, scrollable popups are disabled.
    private boolean enableScrollablePopups = false;

    // Number of popup items above which a scrollable popup is used, when scrollable popups are enabled.
    public static final int SCROLLABLE_POPUP_THRESHOLD = 20;

    private boolean popupListenersInstalled = false;

    private PopupHelpMouseListener mouseListener = new PopupHelpMouseListener();
    private PopupHelpKeyListener keyListener = new PopupHelpKeyListener();
    private AlternatePopupListener alternatePopupListener = new AlternatePopupListener();
    private int rowHeightPadding = 0;

    private boolean hasPopupHelp = false;
    private boolean disposed = false;
    private JComponent nextComponent = null;

    private boolean forceMouseClickToEditableCell = false;
    private boolean transferFocusOutOnLastCell = false;
    private boolean autoInvokeEditor = true;
    private final boolean loud = false;

    private PropertyChangeListener propertyChangeListener;

    private boolean isFocusAncestor = false;
    protected JPopupMenu popupMenu;
    private boolean isTypeAheadEnabled;

    public QuickerEditTable(TableModel model, boolean hasPopupHelp) {
        super(model);
        this.hasPopupHelp = hasPopupHelp;
        initLocalActions();

        // Popup help listeners go on the table here and on each editor component in editCellAt().
        if (hasPopupHelp) {
            addMouseListener(mouseListener);
            addKeyListener(keyListener);
        }

        addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                // handled in the editCellAt() override
            }

        });

        // stop editing when the permanent focus moves outside of the table
        propertyChangeListener = new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent evt) {

                if (evt.getNewValue() == null) {
                    return;
                }

                if (!isEditing()) {
                    return;
                }

                if (evt.getNewValue() instanceof JComponent) {

                    // Focus counts as inside the table when the new owner is the table itself or
                    // any component nested in it, such as an editor or a spinner's text field.
                    // Only JComponent owners update this flag.
                    isFocusAncestor = isAncestor(QuickerEditTable.this, (JComponent) evt.getNewValue());
                    if (!isFocusAncestor) {
                        // The save is deferred by a single 5 ms tick, and the flag is checked
                        // again when it fires. If focus comes back into the table within that
                        // tick, the edit stays open.
                        Timer t = new Timer(5, new ActionListener() {
                            @Override
                            public void actionPerformed(ActionEvent arg0) {
                                if (!isFocusAncestor) {
                                    saveAndCloseEditor();
                                }

                            }
                        });
                        t.setRepeats(false);
                        t.start();
                    }
                }
            }
        };

        // The keyboard focus manager is global and keeps this listener, and through it the table,
        // until cleanup() removes it.
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addPropertyChangeListener("permanentFocusOwner", propertyChangeListener);

    }

    private boolean isAncestor(JComponent ancestor, JComponent component) {
        if (component.equals(ancestor)) {
            return true;
        } else {
            Container c = component.getParent();
            while (c != null) {
                if (c.equals(ancestor)) {
                    return true;
                }
                c = c.getParent();
            }
        }

        return false;
    }

    @Override
    public Component prepareEditor(TableCellEditor editor, int row, int column) {
        Component comp = super.prepareEditor(editor, row, column);
        // Editors are given the table's font so they match the rendered cells.
        comp.setFont(getFont());

        // Buttons and image editors get no alternate popup listeners. removeEditor() takes the
        // listeners off again.
        if (isAlternatePopupBehavor && !(comp instanceof JButton) && !(editor instanceof ImageRenditor)) {
            alternatePopupListener.setCell(row, column);
            comp.addMouseListener(alternatePopupListener);
            comp.addKeyListener(alternatePopupListener);
        }
        return comp;
    }

    @Override
    public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
        Component comp = super.prepareRenderer(renderer, row, column);
        comp.setFont(getFont());
        return comp;
    }

    @Override
    public void setFont(Font font) {
        super.setFont(font);
        getTableHeader().setFont(font);
        FontMetrics fontMetrics = getFontMetrics(font);
        // Row height is the font height plus padding above and below. A height of 15 with padding
        // 2 gives 19.
        setRowHeight(fontMetrics.getHeight() + (2 * rowHeightPadding));
    }

    /**
     * Releases listeners and actions and sets the table to a model that's just a blank table so we don't hold on to actual
     * information.
     */
    public void cleanup() {

        // Repeated calls do nothing.
        if (disposed) {
            return;
        }

        disposed = true;

        // Cancel rather than stop, so a pending edit is discarded, not written to the model,
        // during disposal.
        cancelAndCloseEditor();

        removeMouseListener(mouseListener);
        removeKeyListener(keyListener);
        mouseListener = null;
        keyListener = null;
        hasPopupHelp = false;

        removeLocalActions();

        // This must mirror the registration in the constructor, or the global focus manager keeps
        // the table alive.
        KeyboardFocusManager.getCurrentKeyboardFocusManager().removePropertyChangeListener("permanentFocusOwner", propertyChangeListener);

        // The empty model drops every row, so the table no longer holds the data it showed.
        super.setModel(new DefaultTableModel());
    }

    public void setForceMouseClickToEditableCell(boolean forceMouseClickToEditableCell) {
        this.forceMouseClickToEditableCell = forceMouseClickToEditableCell;
    }

    public void setTransferFocusOutOnLastCell(boolean transferFocusOutOnLastCell) {
        this.transferFocusOutOnLastCell = transferFocusOutOnLastCell;
    }

    public void setAutoInvokeEditor(boolean autoInvokeEditor) {
        this.autoInvokeEditor = autoInvokeEditor;
    }

    /**
     * Starts editing the cell, installs the popup help listeners on the editor and makes the row visible.
     */
    @Override
    public boolean editCellAt(int row, int column, EventObject e) {
        boolean editing = super.editCellAt(row, column, e);

        if (editing) {
            try {
                Component comp = getEditorComponent();
                if (comp instanceof JSpinner) {
                    // the spinner wraps its text field, so get the right piece
                    comp = ((JSpinner) comp).getEditor();
                    if (comp instanceof JSpinner.DefaultEditor) {
                        comp = ((JSpinner.DefaultEditor) comp).getTextField();
                    }
                }

                if (comp != null) {
                    if (comp instanceof JLabel && (comp.getMouseListeners().length == 1)) {
                        // A label editor with exactly one mouse listener is treated as a button,
                        // and its click handler gets a null event. Such a listener must accept
                        // null.
                        comp.getMouseListeners()[0].mouseClicked(null);
                    } else {
                        if (hasPopupHelp) {
                            // Listeners are removed before being added because AWT keeps
                            // duplicates. Re-editing the same component would otherwise fire each
                            // popup twice.
                            comp.removeMouseListener(mouseListener);
                            comp.removeKeyListener(keyListener);
                            comp.addMouseListener(mouseListener);
                            comp.addKeyListener(keyListener);
                            popupListenersInstalled = true;
                        }

                        // force full edit of text fields

                        if (comp instanceof JTextField) {
                            ((JTextField) comp).selectAll();
                            ((JTextField) comp).requestFocus();

                        }
                    }
                }
            } catch (Exception e1) {

            }

            // make sure the row is visible

            makeRowVisible(row);

        }

        return editing;
    }

    /**
     * Remove any popup listeners that were installed on the editor.
     */
    @Override
    public void removeEditor() {

        if (isAlternatePopupBehavor) {
            if (getEditorComponent() != null) {
                getEditorComponent().removeMouseListener(alternatePopupListener);
                getEditorComponent().removeKeyListener(alternatePopupListener);
            }
        } else {

            // Removal happens only after editCellAt() installed the listeners.
            if (hasPopupHelp && popupListenersInstalled) {
                Component comp = getEditorComponent();
                if (comp instanceof JSpinner) {
                    // the spinner wraps its text field, so get the right piece
                    comp = ((JSpinner) comp).getEditor();
                    if (comp instanceof JSpinner.DefaultEditor) {
                        comp = ((JSpinner.DefaultEditor) comp).getTextField();
                    }
                }

                if (comp != null) {
                    comp.removeKeyListener(keyListener);
                    comp.removeMouseListener(mouseListener);
                    popupListenersInstalled = false;
                }
            }
        }

        super.removeEditor();
    }

    /**
     * Show the popup help for the selected cell, or for the cell under the mouse.
     */
    private boolean showPopupHelp(EventObject object) {

        if (disposed) {
            return false;
        }

        int selectedRow = getSelectedRow();
        int selectedCol = getSelectedColumn();

        int row = selectedRow;
        int col = selectedCol;

        if (object instanceof MouseEvent) {
            MouseEvent e = (MouseEvent) object;
            // A mouse event from the table targets the cell under the pointer. Key events use the
            // current selection.
            if (e.getSource() instanceof JTable) {
                row = rowAtPoint(e.getPoint());
                col = columnAtPoint(e.getPoint());
            }
        }

        // be sure the row is the same row that should be selected.
        if (row != selectedRow || col != selectedCol) {

            try {
                // A click below the last row gives -1 here, so selecting fails. The failure is
                // logged and the lookup continues with that row and column.
                setRowSelectionInterval(row, row);
                setColumnSelectionInterval(col, col);
            } catch (Exception ex) {
                // show the menu anyway
                System.out.println("QuickerEditTable, error  selecting (" + row + "," + col + ")");

            }
        }

        popupMenu = getPopupHelpMenu(row, col);
        if ((popupMenu != null) && (popupMenu.getSubElements().length > 0)) {

            if (isEditing()) {

                // close the editor if it is on another cell
                if ((getEditingColumn() != col) || (getEditingRow() != row)) {
                    saveAndCloseEditor();
                }

            }

            int x = 0;
            for (int i = 0; i < col; i++) {
                x += getColumnModel().getColumn(i).getWidth();
            }
            // The menu opens at the left edge of the column, just below the row. Widths 80 and 120
            // before column 2, row 3 and row height 18 give x = 200 and y = 72. This assumes every
            // row has the same height.
            int y = (row + 1) * getRowHeight();

            popupMenu.show(this, x, y);
        }

        // True whenever a menu object exists, even one with no items. The Alt+Down key is then
        // consumed although nothing is shown.
        return (popupMenu != null);
    }

    /**
     * Return a popup help menu with options to choose from; should override this method for more specific column/row cell logic
     * and call to the super() return value if you are unable (or unwilling) to find a custom solution.
     * 
     * @param row
     *            JTable row
     * @param column
     *            JTable column
     * @return JPopupMenu with options for the cell.
     */
    protected JPopupMenu getPopupHelpMenu(int row, int column) {
        if (disposed) {
            return null;
        }

        JPopupMenu popupMenu = null;
        String[] popupItems = getPopupHelp(row, column);
        if ((popupItems != null) && (popupItems.length > 0)) {
            // A scrollable popup needs both the option and more than 20 items, so 21 or more.
            // String items take precedence, and getPopupMenu() is asked only when getPopupHelp()
            // gives null or an empty array.
            if (isEnableScrollablePopups() && (popupItems.length > SCROLLABLE_POPUP_THRESHOLD)) {
                popupMenu = new ScrollablePopup();
            } else {
                popupMenu = new JPopupMenu();
            }

            for (String item : popupItems) {
                addMenuItem(popupMenu, item, row, column, item);
            }
        }

        if (popupMenu == null) {
            popupMenu = getPopupMenu(row, column);
        }

        if (popupMenu != null) {
            View.changeFontStatic(popupMenu, getFont());
        }
        return popupMenu;
    }

    /**
     * Return a list of items that should be used to make up a JPopupMenu. The array of items will be arranged in order that
     * they were added. Override this method to provide simple list of items that should be listed in the JPopupMenu.
     * 
     * @param row
     *            selected JTable row.
     * @param column
     *            selected JTable column.
     * @return String array containing the items needed in the JPopupMenu, null if no items needed.
     */
    protected String[] getPopupHelp(int row, int column) {
        return null;
    }

    /**
     * Return a populated JPopupMenu containing a list of options. The returned menu can also contain separators. The actions are
     * responsible for applying any changes.
     * 
     * @param row
     *            selected JTable row.
     * @param column
     *            selected JTable column.
     * @return JPopupMenu for the cell, or null if there is none.
     */

    protected JPopupMenu getPopupMenu(int row, int column) {
        return null;
    }

    /**
     * Add an item to a popup menu.
     * 
     * @param menu
     *            JMenu or JPopupMenu to add the item to.
     * @param itemName
     *            name of the menu item. If the item is "_" then a separator is added instead.
     * @param row
     *            row the popup was sourced from.
     * @param col
     *            column the popup was sourced from.
     * @param object
     *            object that was popped up.
     */
    public void addMenuItem(JComponent menu, String itemName, int row, int col, Object object) {

        boolean isDivider = ("_".equals(itemName));

        if (isDivider) {
            // ScrollablePopup is tested before JPopupMenu because it is a JPopupMenu subtype and
            // would otherwise get a plain separator. Separators are dropped for it.
            if (menu instanceof ScrollablePopup) {
                System.out.println("separator not supported for scrollable popup");
            } else if (menu instanceof JPopupMenu) {
                ((JPopupMenu) menu).addSeparator();
            } else if (menu instanceof JMenu) {
                ((JMenu) menu).addSeparator();
            }

            return;
        }

        if (menu instanceof ScrollablePopup) {
            ((ScrollablePopup) menu).addItem(itemName, new PopupHelpActionListener(row, col, object));

            // see if this item should be set as the "current" item.
            Object cellValue = getValueAt(row, col);
            // The entry whose text equals the cell's current value is preselected. A null cell
            // value preselects nothing.
            if ((cellValue != null) && (cellValue.toString().equals(itemName))) {
                ((ScrollablePopup) menu).setSelectedItem(itemName);
            }
        } else if (menu instanceof JPopupMenu) {
            JMenuItem item = new JMenuItem(itemName);
            item.addActionListener(new PopupHelpActionListener(row, col, object));
            ((JPopupMenu) menu).add(item);
        } else if (menu instanceof JMenu) {
            JMenuItem item = new JMenuItem(itemName);
            item.addActionListener(new PopupHelpActionListener(row, col, object));
            ((JMenu) menu).add(item);
        }

    }

    /**
     * A subclass hook that maps the chosen popup entry to the value stored in the model. By
     * default the entry is stored unchanged.
     */
    protected Object transformPopupHelpSelection(int row, int column, Object selectedValue) {
        return selectedValue;
    }

    /**
     * Moves the selection (optionally onto an editable cell), stops any editing of another cell and starts editing the new cell.
     */
    @Override
    public void changeSelection(int row, int column, boolean toggle, boolean extend) {
        if (disposed) {
            super.changeSelection(row, column, toggle, extend);
            return;
        }

        if (row < 0) {
            row = 0;
        }
        if (column < 0) {
            column = 0;
        }

        if ((row > getRowCount()) || (column > getColumnCount())) {
            return;
        }

        // Search order for an editable cell: forward on the same row from the clicked column, then
        // backward on that row. Next comes the nearest row below with an editable cell, then the
        // nearest row above. On that row, the clicked column or one after it is preferred over an
        // earlier one.
        if (!isCellEditable(row, column) && forceMouseClickToEditableCell) {
            // look on this row first, then on the rows below and above
            CellRC cell = findEditableCellOnRow(row, column, true);
            if (cell == null) {
                cell = findEditableCellOnRow(row, column, false);
                if (cell == null) {
                    cell = findEditableCell(row + 1, -1, true);
                    if (cell == null) {
                        cell = findEditableCell(row - 1, -1, false);
                    }

                    if (cell != null) {
                        CellRC cell2 = findEditableCellOnRow(cell.r, column, true);
                        if (cell2 == null) {
                            cell2 = findEditableCellOnRow(cell.r, column, false);
                        }
                        if (cell2 != null) {
                            cell = cell2;
                        }
                    }
                }
            }

            if (cell != null) {
                row = cell.r;
                column = cell.c;
            }
        }

        // Selection is always a single cell. Ctrl and Shift never toggle or extend it.
        toggle = false;
        extend = false;

        int currentSelectedRow = getSelectedRow();
        int currentSelectedColumn = getSelectedColumn();
        boolean setEditCell = true;

        if (isEditing()) {
            int editRow = getEditingRow();
            int editColumn = getEditingColumn();
            if ((row != editRow) || (column != editColumn)) {
                try {
                    TableCellEditor currentEditor = getCellEditor();
                    // If the current editor refuses to stop, for example on an invalid value, the
                    // selection stays on the edited cell.
                    if ((currentEditor != null) && !currentEditor.stopCellEditing()) {
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // The editor is already on the target cell, so it is not restarted.
                setEditCell = false;
            }
        }

        // The base class is called only when the cell actually changes, which avoids redundant
        // selection events.
        if ((row != currentSelectedRow) || (column != currentSelectedColumn)) {
            super.changeSelection(row, column, toggle, extend);
        }

        if (setEditCell && isCellEditable(row, column) && autoInvokeEditor) {
            editCellAt(row, column);
        }
    }

    /**
     * Action listener that processes a cell selection when editing on the given JTable.
     */
    public class PopupHelpActionListener implements ActionListener {
        int row;
        int col;
        Object selection;

        public PopupHelpActionListener(int row, int col, Object selection) {
            this.row = row;
            this.col = col;
            this.selection = selection;
        }

        @Override
        public void actionPerformed(ActionEvent e) {

            // The chosen label may be mapped to the stored value by the hook first. The editor is
            // then cancelled, not stopped, so its own pending value cannot overwrite the popup
            // choice.
            Object value = transformPopupHelpSelection(row, col, selection);
            cancelAndCloseEditor();
            try {

                // Type-ahead is off during the write, so getTypeAheadValue returns the chosen
                // value unchanged if the model consults it. It is switched on afterwards.
                isTypeAheadEnabled = false;

                // row and col are view indices captured when the menu was built. They must be
                // converted, or a sorted or reordered table would update the wrong cell.
                getModel().setValueAt(value, convertRowIndexToModel(row), convertColumnIndexToModel(col));

                isTypeAheadEnabled = true;

            } catch (java.lang.IllegalArgumentException e1) {
                // invalid values are ignored
                isTypeAheadEnabled = true;
            }

            requestFocusInWindow();

            if ((row != getSelectedRow()) || (col != getSelectedColumn())) {
                setRowSelectionInterval(row, row);
                setColumnSelectionInterval(col, col);
            }

            // Editing restarts on the same cell so the new value can be adjusted at once.
            editCellAt(row, col);

            popupMenu = null;

        }

    }

    /**
     * Internal class to listeners for clicking that'll popup a help menu of options on a cell.
     */
    private class PopupHelpMouseListener extends MouseAdapter {
        @Override
        public void mousePressed(MouseEvent e) {
            showPopup(e);
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            showPopup(e);
        }

        private void showPopup(MouseEvent e) {
            if (e.isPopupTrigger()) {
                // if the popup is shown outside the cell being edited, cancel that edit
                if (getEditingRow() > -1 && getEditingColumn() > -1) {
                    java.awt.Rectangle editingCellRect = getCellRect(getSelectedRow(), getSelectedColumn(), true);
                    if (!editingCellRect.contains(getMousePosition())) {
                        cancelAndCloseEditor();
                    }
                }

                CellEditor editor = getCellEditor();
                if (editor != null) {
                    editor.stopCellEditing();
                }

                showPopupHelp(e);
            }
        }

    }

    private void cancelAndCloseEditor() {
        TableCellEditor editor = getCellEditor();
        if (editor != null) {
            editor.cancelCellEditing();
        }
    }

    public void saveAndCloseEditor() {
        TableCellEditor editor = getCellEditor();
        if (editor != null) {
            editor.stopCellEditing();
        }
    }

    /**
     * Provides a shortcut key to the system to show the popup when the ALT + DOWN keys are pressed in a cell.
     */
    private class PopupHelpKeyListener extends KeyAdapter {
        @Override
        public void keyPressed(KeyEvent e) {
            if (e.isAltDown() && ((e.getKeyCode() == KeyEvent.VK_DOWN) || (e.getKeyCode() == 225))) {
                if (showPopupHelp(e)) {
                    // The key is consumed only when a menu was produced, so other handlers still
                    // see Alt+Down otherwise.
                    e.consume();
                }
            }
        }
    }

    // ==================================================================================
    //
    // table editor support
    //
    // ==================================================================================

    public Object getTypeAheadValue(Object value, int row, int col, boolean mustMatch, boolean exactMatch) {
        if (value == null) {
            return value;
        }

        String[] helpList = getPopupHelp(row, col);
        return getTypeAheadValue(value, helpList, row, col, mustMatch, exactMatch);
    }

    /**
     * Return an 'option' whose label starts with the typed text, or the same typed text if there is no match. This can be used
     * when we are typing options
     * 
     * @param value
     *            value we are typing
     * @param mustMatch
     *            if true then when there is no match we'll just return null.
     * @param exactMatch
     *            if true, they have to match case in addition to starting with.
     * @return the matching option, null if mustMatch and nothing matched, otherwise the typed value
     */
    public Object getTypeAheadValue(Object value, String[] options, int row, int col, boolean mustMatch, boolean exactMatch) {
        // Type-ahead is off until setTypeAheadEnabled(true) or a popup selection turns it on.
        // While off, input passes through unchanged.
        if (!isTypeAheadEnabled) {
            return value;
        }

        if (value == null) {
            return value;
        }

        // Without mustMatch, empty input is returned as is. With mustMatch, empty input is a
        // prefix of every option, so the first non-null option is returned.
        if (!mustMatch && value.toString().isEmpty()) {
            return value;
        }

        if ((options == null) || (options.length == 0)) {
            return value;
        }

        String v = value.toString();
        if (!exactMatch) {
            v = v.toUpperCase();
        }

        // The first option in array order wins. With options Buy, Sell, Short and input "s" (not
        // exact), "SELL" starts with "S", so "Sell" is returned.
        for (String s : options) {
            if (s != null) {
                String matchAgainst = s;
                if (!exactMatch) {
                    matchAgainst = s.toUpperCase();
                }

                if (matchAgainst.startsWith(v)) {
                    return s;
                }
            }
        }

        if (mustMatch) {
            return null;
        }

        return value;
    }

    // ==================================================================================
    //
    // keyboard navigation
    //
    // ==================================================================================

    /**
     * Installs local navigation actions that move between editable cells.
     */
    protected void initLocalActions() {
        ActionMap amap = getActionMap();

        Action nextRowAction = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent event) {
                nextRowAction();
            }
        };

        Action prevRowAction = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent event) {
                previousRowAction();
            }
        };

        Action homeRowAction = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent event) {
                homeRowAction();
            }
        };

        Action endRowAction = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent event) {
                endRowAction();
            }
        };

        Action nextColumnAction = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent event) {
                nextColumnAction();
            }
        };

        Action prevColumnAction = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent event) {
                previousColumnAction();
            }
        };

        Action homeColumnAction = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent event) {
                homeColumnAction();
            }
        };

        Action endColumnAction = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent event) {
                endColumnAction();
            }
        };

        amap.put("selectNextRow", nextRowAction);
        amap.put("selectPreviousRow", prevRowAction);
        amap.put("selectNextRowExtendSelection", nextRowAction);
        amap.put("selectPreviousRowExtendSelection", prevRowAction);
        amap.put("selectFirstRow", homeRowAction);
        amap.put("selectLastRow", endRowAction);
        amap.put("selectFirstRowExtendSelection", homeRowAction);
        amap.put("selectLastRowExtendSelection", endRowAction);

        // Enter (next row cell) and Tab (next column cell) both move across the row here, like the
        // arrow keys. The Shift variants map to the same actions, so Shift never extends the
        // selection.
        amap.put("selectNextRowCell", nextColumnAction);
        amap.put("selectPreviousRowCell", prevColumnAction);
        amap.put("selectNextColumn", nextColumnAction);
        amap.put("selectPreviousColumn", prevColumnAction);
        amap.put("selectNextColumnExtendSelection", nextColumnAction);
        amap.put("selectPreviousColumnExtendSelection", prevColumnAction);
        amap.put("selectNextColumnCell", nextColumnAction);
        amap.put("selectPreviousColumnCell", prevColumnAction);
        amap.put("selectFirstColumn", homeColumnAction);
        amap.put("selectLastColumn", endColumnAction);
        amap.put("selectFirstColumnExtendSelection", homeColumnAction);
        amap.put("selectLastColumnExtendSelection", endColumnAction);

    }

    /**
     * Removing the local entries lets the UI's default actions from the parent map apply again.
     */
    protected void removeLocalActions() {
        ActionMap amap = getActionMap();
        amap.remove("selectNextRow");
        amap.remove("selectPreviousRow");
        amap.remove("selectNextRowExtendSelection");
        amap.remove("selectPreviousRowExtendSelection");
        amap.remove("selectFirstRow");
        amap.remove("selectLastRow");
        amap.remove("selectFirstRowExtendSelection");
        amap.remove("selectLastRowExtendSelection");

        amap.remove("selectNextRowCell");
        amap.remove("selectPreviousRowCell");
        amap.remove("selectNextColumn");
        amap.remove("selectPreviousColumn");
        amap.remove("selectNextColumnExtendSelection");
        amap.remove("selectPreviousColumnExtendSelection");
        amap.remove("selectNextColumnCell");
        amap.remove("selectPreviousColumnCell");
        amap.remove("selectFirstColumn");
        amap.remove("selectLastColumn");
        amap.remove("selectFirstColumnExtendSelection");
        amap.remove("selectLastColumnExtendSelection");

    }

    /**
     * Go to the next column.
     */
    protected void nextColumnAction() {
        int row = getSelectedRow();
        int column = getSelectedColumn();

        CellRC cell;

        if ((row == -1) || (column == -1)) {
            // nothing selected
            homeRowAction();

        } else {
            column++;
            // Moving past the last column wraps to the first column of the next row.
            if (column >= getColumnCount()) {
                column = 0;
                row++;
            }

            // find next editable column
            cell = findEditableCell(row, column, true);
            if (cell != null) {
                changeSelection(cell.r, cell.c, false, false);
            } else {
                // At the last editable cell, an explicit next component takes priority over
                // transferFocusOutOnLastCell. Without either, navigation wraps to the first
                // editable cell of the table. The edit is stopped before focus leaves so its value
                // is committed.
                if (nextComponent != null) {

                    // stop editing current component on this column
                    try {
                        TableCellEditor currentEditor = getCellEditor();
                        if (currentEditor != null) {
                            currentEditor.stopCellEditing();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    nextComponent.requestFocusInWindow();

                } else if (transferFocusOutOnLastCell) {
                    // stop editing current component on this column
                    try {
                        TableCellEditor currentEditor = getCellEditor();
                        if (currentEditor != null) {
                            currentEditor.stopCellEditing();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    transferFocus();
                } else {
                    row = 0;
                    column = 0;

                    cell = findEditableCell(row, column, true);
                    if (cell != null) {
                        changeSelection(cell.r, cell.c, false, false);
                    }
                }
            }
        }
    }

    /**
     * Go to the previous column.
     */
    protected void previousColumnAction() {
        int row = getSelectedRow();
        int column = getSelectedColumn();

        CellRC cell;

        if ((row == -1) || (column == -1)) {
            // nothing selected
            homeRowAction();

        } else {
            column--;
            if (column < 0) {
                column = getColumnCount() - 1;
                row--;
            }

            // find previous editable column
            cell = findEditableCell(row, column, false);
            if (cell != null) {
                changeSelection(cell.r, cell.c, false, false);
            } else {

                // Backward navigation never uses nextComponent. Without transferFocusOutOnLastCell
                // it simply stays on the first editable cell.
                if (transferFocusOutOnLastCell) {
                    // stop editing current component on this column
                    try {
                        TableCellEditor currentEditor = getCellEditor();
                        if (currentEditor != null) {
                            currentEditor.stopCellEditing();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    transferFocusBackward();
                }

            }
        }
    }

    /**
     * select first column in row.
     */
    protected void homeColumnAction() {
        int row = getSelectedRow();
        CellRC cell;

        if (row == -1) {
            homeRowAction();
        } else {
            cell = findEditableCellOnRow(row, 0, true);
            if (cell != null) {
                changeSelection(cell.r, cell.c, false, false);
            }
        }
    }

    /**
     * select last column in row.
     */
    protected void endColumnAction() {
        int row = getSelectedRow();
        CellRC cell;

        if (row == -1) {
            homeRowAction();
        } else {
            cell = findEditableCellOnRow(row, getColumnCount() - 1, false);
            if (cell != null) {
                changeSelection(cell.r, cell.c, false, false);
            }
        }

    }

    class AlternatePopupListener extends MouseAdapter implements KeyListener {
        int row;
        int col;
        int clickCount = 0;

        public void setCell(int row, int col) {
            // The click count restarts only when the listener is moved to another cell.
            if ((row != this.row) || (col != this.col)) {
                this.row = row;
                this.col = col;
                clickCount = 0;
            }
        }

        @Override
        public void mousePressed(MouseEvent e) {
            clickCount++;
            if (e.getButton() == MouseEvent.BUTTON1) {
                showMenu();
            }
        }

        @Override
        public void keyTyped(KeyEvent e) {

        }

        @Override
        public void keyPressed(KeyEvent e) {
            if (e.getKeyCode() == KeyEvent.VK_DOWN) {
                showMenu();
            }
        }

        @Override
        public void keyReleased(KeyEvent e) {

        }

        private void showMenu() {

            convertRowIndexToModel(row);
            convertColumnIndexToModel(col);

            // now create actual menu.
            popupMenu = getPopupHelpMenu(row, col);
            if (popupMenu != null) {

                // calculate menu location

                int x = 0;
                for (int i = 0; i < col; i++) {
                    x += getColumnModel().getColumn(i).getWidth();
                }
                int y = (row + 1) * getRowHeight();

                // A scrollable popup is shown without the item check that applies to plain menus.
                if (popupMenu instanceof ScrollablePopup) {
                    ((ScrollablePopup) popupMenu).show(QuickerEditTable.this, x, y);
                } else if (popupMenu.getSubElements().length > 0) {
                    popupMenu.show(QuickerEditTable.this, x, y);

                }
            }

        }
    }

    /**
     * End position in table, go to last row.
     */
    protected void endRowAction() {
        CellRC cell = findEditableCell(getRowCount() - 1, -1, false);
        if (cell != null) {
            // Column 0 is selected first, and homeColumnAction then moves to the first editable
            // cell of that row.
            changeSelection(cell.r, 0, false, false);
            homeColumnAction();
        }
    }

    /**
     * Home position in table, go to first column/row.
     */
    protected void homeRowAction() {
        CellRC cell = findEditableCell(0, -1, true);

        if (cell != null) {
            changeSelection(cell.r, cell.c, false, false);
        }
    }

    /**
     * Select next row.
     */
    protected void nextRowAction() {

        // while a popup menu is shown, up/down arrows shouldn't change selections on the table
        if (isAlternatePopupBehavor && (popupMenu != null) && popupMenu.isVisible()) {
            return;
        }

        int row = getSelectedRow();

        if (row == -1) {
            homeRowAction();
        } else {
            row++;

            CellRC cell = findEditableCell(row, -1, true);
            if (cell != null) {
                // The current column is kept even when it is not editable on the target row. The
                // target is the first row below with any editable cell.
                changeSelection(cell.r, getSelectedColumn(), false, false);
            }
        }
    }

    /**
     * Select previous row.
     */
    protected void previousRowAction() {
        int row = getSelectedRow();

        if (row == -1) {
            homeRowAction();
        } else {
            row--;

            CellRC cell = findEditableCell(row, -1, false);
            if (cell != null) {
                changeSelection(cell.r, getSelectedColumn(), false, false);
            }

        }
    }

    private CellRC findEditableCell(int startRow, int startColumn, boolean searchForward) {
        CellRC cell = null;
        int lastRow = getRowCount() - 1;

        // A start row outside the table gives null, so callers can pass row + 1 or row - 1 without
        // bounds checks.
        if ((startRow < 0) || (startRow > lastRow)) {
            return cell;
        }

        if (searchForward) {

            int c = startColumn;

            // The start column applies only to the start row. Each later row is scanned in full,
            // which -1 requests.
            for (int r = startRow; r <= lastRow; r++) {
                cell = findEditableCellOnRow(r, c, searchForward);
                if (cell != null) {
                    break;
                }
                c = -1;
            }

        } else {
            int c = startColumn;

            for (int r = startRow; r >= 0; r--) {
                cell = findEditableCellOnRow(r, c, searchForward);
                if (cell != null) {
                    break;
                }
                c = -1;
            }

        }

        return cell;
    }

    private CellRC findEditableCellOnRow(int row, int startColumn, boolean searchForward) {
        CellRC cell = null;

        if ((row < 0) || (row >= getRowCount())) {
            return cell;
        }

        int lastColumn = getColumnCount() - 1;

        if (searchForward) {

            // -1 means the whole row, from column 0 forward or from the last column backward.
            if (startColumn == -1) {
                startColumn = 0;
            }

            for (int c = startColumn; c <= lastColumn; c++) {
                if (isCellEditable(row, c)) {
                    cell = new CellRC(row, c);
                    break;
                }
            }

        } else {
            if (startColumn == -1) {
                startColumn = lastColumn;
            }

            for (int c = startColumn; c >= 0; c--) {
                if (isCellEditable(row, c)) {
                    cell = new CellRC(row, c);
                    break;
                }
            }

        }

        return cell;
    }

    /**
     * An immutable view-coordinate pair returned by the editable-cell searches.
     */
    protected static class CellRC {

        public final int r;
        public final int c;

        public CellRC(int r, int c) {
            this.r = r;
            this.c = c;
        }
    }

    // ==================================================================================
    //
    // visibility
    //
    // ==================================================================================

    /**
     * Force, via scrolling, a row into view.
     * 
     * @param row
     *            row to force into visibility
     */
    public void makeRowVisible(int row) {

        if ((row < 0) || (row >= getRowCount())) {
            return;
        }

        int top = getTopVisibleIndex();
        // Rows at the top or bottom edge may be partly visible, so rows on the edge are scrolled
        // fully into view as well.
        if (row <= top) {
            scrollToTopRow(row);
        } else {
            int bottom = getBottomVisibleIndex();
            if (row >= bottom) {
                scrollToBottomRow(row);
            }
        }
    }

    /**
     * Scroll so that the given row is at the top of the visible area.
     * 
     * @param row
     *            row to scroll to.
     */

    public void scrollToTopRow(int row) {
        Rectangle rect = getVisibleRect();
        Rectangle cellRect = getCellRect(row, 0, true);
        rect.y = cellRect.y;
        scrollRectToVisible(rect);
    }

    public void scrollToBottomRow(int row) {

        Rectangle rect = getVisibleRect();
        Rectangle cellRect = getCellRect(row, 0, true);
        // Aligns the cell's bottom with the viewport's bottom. A cell at y 180 with height 20 in a
        // 100-pixel viewport gives y = 100.
        rect.y = cellRect.y + cellRect.height - rect.height;
        scrollRectToVisible(rect);
    }

    /**
     * Returns the index of the top visible row, allowing for partial visibilities.
     * 
     * @return top visible row, or 0 if none.
     */
    public int getTopVisibleIndex() {
        Rectangle rect = getVisibleRect();
        Point p = rect.getLocation();

        int r = rowAtPoint(p);
        if (r == -1) {
            r = 0;
        }

        return r;
    }

    /**
     * Returns the index of the bottom visible row.
     * 
     * @return the index of the last row visible, or getRowCount().
     */
    public int getBottomVisibleIndex() {
        Rectangle rect = getVisibleRect();
        Point p = rect.getLocation();
        // The last pixel line is used so that the point lies inside the viewport.
        p.y += (rect.height - 1);

        int r = rowAtPoint(p);
        if (r == -1) {
            // When the table is shorter than the viewport, no row lies at the bottom.
            // getRowCount() is returned, so makeRowVisible never scrolls down in that case.
            r = getRowCount();
        }

        return r;
    }

    // ==================================================================================
    //
    // layout
    //
    // ==================================================================================

    public void saveLayout(String name, SettingsData layout) {
        try {
            // save column order
            TableColumnModel tcm = getColumnModel();

            for (int i = 0; i < getColumnCount(); i++) {

                TableColumn tc = tcm.getColumn(i);
                // For name "trades" and i = 2, the keys are "trades_COL_2_POS" and
                // "trades_COL_2_WIDTH".
                String layoutId = name + COLUMN_LID + i;
                String colPosition = layoutId + POSITION_LID;
                String colWidth = layoutId + WIDTH_LID;

                // The stored position is convertColumnIndexToView(i), with i used as a model
                // index. The stored width is that of the column at view position i.
                layout.putInt(colPosition, convertColumnIndexToView(i));
                layout.putInt(colWidth, tc.getWidth());

            }

            if (getRowSorter() != null) {
                int i = 0;
                for (RowSorter.SortKey sortKey : getRowSorter().getSortKeys()) {
                    // Sort keys are numbered in priority order, for example "trades_SORTKEY_0_POS"
                    // and "trades_SORTKEY_0_ORDER".
                    String layoutId = name + SORTKEY_LID + i;
                    String sortPosition = layoutId + POSITION_LID;
                    String sortOrder = layoutId + ORDER_LID;

                    layout.putInt(sortPosition, sortKey.getColumn());
                    layout.put(sortOrder, sortKey.getSortOrder().toString());
                    ++i;
                }
            }

        } catch (Exception e) {
            // don't care.
        }
    }

    /**
     * Restores the column order, column widths and sort keys stored by saveLayout().
     */
    public void loadLayout(String name, SettingsData layout) {
        try {
            // Columns without a stored width get 50 pixels.
            final int defaultColumnWidth = 50;

            TableColumnModel tcm = getColumnModel();
            TableColumn[] colPositions = new TableColumn[getColumnCount()];
            int[] colWidths = new int[getColumnCount()];

            for (int c = 0; c < colWidths.length; ++c) {
                colWidths[c] = defaultColumnWidth;
            }

            for (int i = 0; i < getColumnCount(); i++) {
                TableColumn tc = tcm.getColumn(i);
                String layoutId = name + COLUMN_LID + i;
                String colPosition = layoutId + POSITION_LID;
                String colWidth = layoutId + WIDTH_LID;

                int col = layout.getInt(colPosition, -1);

                if (col == -1) {
                    // Reading stops at the first column with no stored position. Later columns
                    // keep their default width and are not positioned.
                    break;
                }

                colPositions[col] = tc;

                int width = layout.getInt(colWidth, -1);
                if (width != -1) {
                    colWidths[i] = width;
                }
            }

            // now move columns into position by doing a "move" for each one.

            for (int i = 0; i < colPositions.length; i++) {
                TableColumn tc;

                // for each column position, find the column that belongs there.

                for (int k = 0; k < getColumnCount(); k++) {
                    // Each target position i gets its stored column moved into it. A position with
                    // no stored column leaves whatever column is there, which still gets width i.
                    if (tcm.getColumn(k).equals(colPositions[i])) {
                        moveColumn(k, i);
                        break;
                    }
                }

                tc = tcm.getColumn(i);
                tc.setWidth(colWidths[i]);
                tc.setPreferredWidth(colWidths[i]);
            }

            if (getRowSorter() != null) {

                List<RowSorter.SortKey> keyList = new ArrayList<RowSorter.SortKey>();

                for (int i = 0; i < getColumnCount(); i++) {
                    String layoutId = name + SORTKEY_LID + i;
                    String sortPosition = layoutId + POSITION_LID;
                    String sortOrder = layoutId + ORDER_LID;

                    int col = layout.getInt(sortPosition, -1);

                    if (col >= 0) {
                        SortOrder so = SortOrder.DESCENDING;
                        String value = layout.get(sortOrder);
                        // Any stored order other than ASCENDING, including UNSORTED, is restored
                        // as DESCENDING.
                        if (value.equals(SortOrder.ASCENDING.toString())) {
                            so = SortOrder.ASCENDING;
                        }

                        RowSorter.SortKey sortKey = new RowSorter.SortKey(col, so);
                        keyList.add(sortKey);
                    }
                }

                // An empty list leaves the current sort keys untouched.
                if (keyList.size() > 0) {
                    getRowSorter().setSortKeys(keyList);
                }
            }

        } catch (Exception e) {
            // don't care
        }
    }

    /**
     * Provides a component to transfer focus to after reaching the last column of the table. This overrides the
     * transferFocusOutOnLastCell property and ensures that the next component will receive focus.
     */
    public JComponent getNextComponent() {
        return nextComponent;
    }

    /**
     * Provides a component to transfer focus to after reaching the last column of the table. This overrides the
     * transferFocusOutOnLastCell property and ensures that the next component will receive focus.
     */
    public void setNextComponent(JComponent nextComponent) {
        this.nextComponent = nextComponent;
    }

    /**
     * Alerts table to use alternate popup trigger, that work more like menus: click and it shows up.
     */
    public void setAlternatePopupBehavor(boolean isAlternatePopupBehavor) {
        this.isAlternatePopupBehavor = isAlternatePopupBehavor;
    }

    /**
     * Gets the extra padding for row height.
     */
    public int getRowHeightPadding() {
        return rowHeightPadding;
    }

    /**
     * Sets the extra padding for row height.
     */
    public void setRowHeightPadding(int rowHeightPadding) {
        // Padding takes effect only at the next setFont() call.
        this.rowHeightPadding = rowHeightPadding;
    }

    /**
     * @return the enableScrollablePopups
     */
    public boolean isEnableScrollablePopups() {
        return enableScrollablePopups;
    }

    /**
     * @param enableScrollablePopups
     *            the enableScrollablePopups to set
     */
    public void setEnableScrollablePopups(boolean enableScrollablePopups) {
        this.enableScrollablePopups = enableScrollablePopups;
    }

    /**
     * @return the isTypeAheadEnabled
     */
    public boolean isTypeAheadEnabled() {
        return isTypeAheadEnabled;
    }

    /**
     * @param isTypeAheadEnabled
     *            the isTypeAheadEnabled to set
     */
    public void setTypeAheadEnabled(boolean isTypeAheadEnabled) {
        this.isTypeAheadEnabled = isTypeAheadEnabled;
    }
}
