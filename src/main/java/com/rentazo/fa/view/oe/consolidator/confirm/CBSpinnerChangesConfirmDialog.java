/*
 * Shows a dialog listing candidate orders, each with a checkbox, so the user can choose which ones
 * to change. Rows that failed validation start unchecked and cannot be edited. Each
 * CBSpinnerChangesConfirmDialogData row is both table data and the result. Change leaves the
 * selected flags as edited, while Cancel, Escape, or Enter on Cancel clears every flag before
 * disposing. Columns come from the first row's message fields, filtered and reordered by
 * CBSpinnerChangesConfirmFields, between a leading checkbox column and a trailing
 * validation-message column. Cell renderers are created per column from a class name, and the
 * constructor itself shows the dialog.
 */
package com.rentazo.fa.view.oe.consolidator.confirm;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.ClassHandler;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OELogViewItem;
import com.rentazo.fa.data.oe.fields.CBSpinnerChangesConfirmFields;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.oe.TableAccessor;
import com.rentazo.fa.view.oe.renderers.OETableCellRenderer;
import com.rentazo.util.StringOut;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class CBSpinnerChangesConfirmDialog extends NDialog {

	private static final String TITLE = "Confirm Spinner Changes";
	/**
	 * Kept only so init, which runs inside the constructor, can centre the dialog on its owner.
	 */
	private final Frame owner;
	
	/**
	 * The model keeps the caller's list and its row objects. Once the dialog closes, the caller
	 * learns the user's choice by reading getSelected on the same candidates.
	 */
	public CBSpinnerChangesConfirmDialog(Frame owner, List<CBSpinnerChangesConfirmDialogData> candidates, final boolean modal) {
		super(owner, modal);
		this.owner = owner;
		init(candidates);
	}
	/**
	 * Both are created in init and read by initDefaultKeyboardActions and the windowOpened
	 * listener, so they must be assigned before those run.
	 */
	private JButton changeButton;
	private JButton cancelButton;
	
	/**
	 * Keys that join each input-map entry to its action-map entry; each is unique to this dialog.
	 */
	private static final String CHANGE_BUTTON_KEY_ACTION_ID = "ChangeButton_CBSpinnerChangesConfirmDialog";
	private static final String CANCEL_BUTTON_KEY_ACTION_ID = "CancelButton_CBSpinnerChangesConfirmDialog";
    private static final String ESC_BUTTON_KEY_ACTION_ID = "ESCButton_CBSpinnerChangesConfirmDialog";
	
	/**
	 * Holds the Escape binding, so it must be built before initDefaultKeyboardActions runs.
	 */
	private JPanel mainPanel;

	private void init(final List<CBSpinnerChangesConfirmDialogData> candidates) {
        JTable table = new JTable(new CBSpinnerChangesTableModel(candidates));
        
        // Header values here come from getColumnName. The last column is therefore titled
        // "Validation Issue", and a column gets 100 px only if its OELogViewItem title is "Order
        // ID".
        int numColumns = table.getColumnModel().getColumnCount();
        for (int r = 0; r < numColumns; r++) {
        	TableColumn c = table.getColumnModel().getColumn(r);
        	if (c.getHeaderValue().equals("Order ID")) {
        		c.setPreferredWidth(100);
        	} else if (c.getHeaderValue().equals("Validation Issue")) {
        		c.setPreferredWidth(300);
        	}
        }
        // With auto-resize off, the preferred widths are kept and the scroll pane scrolls sideways
        // when the columns are wider than the viewport.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        initCellRenderer(table);
        JScrollPane s = new JScrollPane();
        s.setViewportView(table);
        
        // A single growing column. The rows are the explanation text, a gap, the table (100 px
        // base height, taking any extra height), a gap, and the button bar.
        FormLayout layout = new FormLayout(
        "p:grow",
        "p, 5dlu, 100:grow, 5dlu, p");
        PanelBuilder builder = new PanelBuilder(layout);
        builder.setDefaultDialogBorder();
        CellConstraints cc = new CellConstraints();
        builder.add(s, cc.xy(1,3));
        
        changeButton = new JButton(new ChangeAction());
        // Cancel needs the table to reach the model's rows and clear their selection.
        cancelButton = new JButton(new CancelAction(table));
        JPanel buttonPanel = ButtonBarFactory.buildOKCancelBar(changeButton, cancelButton);
        builder.add(buttonPanel, cc.xy(1,5));
        
        JTextArea jta = new JTextArea();
        jta.append("Some of the orders selected to be changed failed validation and are not enabled.\n");
        jta.append("See the \"Validation Issue\" column for more information.\n");
        jta.append("Uncheck the box in the \"Change\" column for order(s) that you do not want to change.");
        jta.setEditable(false);
        builder.add(new JScrollPane(jta), cc.xy(1,1));
        
        mainPanel = builder.getPanel();
        this.add(mainPanel, BorderLayout.CENTER);
        this.setTitle(TITLE);
        this.setSize(700, 400);
        this.setResizable(true);

        this.setLocationRelativeTo(this.owner);
        // Focusing Change on open means Enter, through its focused-button binding, confirms by
        // default.
        this.addWindowListener(new WindowAdapter() {

            @Override
            public void windowOpened(WindowEvent e) {
                super.windowOpened(e);
                changeButton.requestFocusInWindow();
            }

        });
        
        // Reads the action and input maps of both buttons and mainPanel, so it must come after
        // they exist.
        initDefaultKeyboardActions();

        // Last step of construction. If the dialog is modal, this call returns only after Change
        // or Cancel has disposed it.
        this.setVisible(true);
	}

    /**
    *    Binds Enter to the focused Change/Cancel button and Escape to Cancel.
    */
    private void initDefaultKeyboardActions() {

        // Every key binding goes through doClick, so the keyboard runs the same ChangeAction or
        // CancelAction as a mouse click, including Cancel's clearing of selections.
        ActionMap actionMap = this.changeButton.getActionMap();
        actionMap.put(CBSpinnerChangesConfirmDialog.CHANGE_BUTTON_KEY_ACTION_ID, new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                CBSpinnerChangesConfirmDialog.this.changeButton.doClick();
            }

        });
        KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
        // WHEN_FOCUSED means Enter clicks a button only while that button has focus.
        InputMap inputMap = this.changeButton.getInputMap(JButton.WHEN_FOCUSED);
        inputMap.put(keyStroke, CBSpinnerChangesConfirmDialog.CHANGE_BUTTON_KEY_ACTION_ID);
        
        actionMap = this.cancelButton.getActionMap();
        actionMap.put(CBSpinnerChangesConfirmDialog.CANCEL_BUTTON_KEY_ACTION_ID, new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                CBSpinnerChangesConfirmDialog.this.cancelButton.doClick();
            }

        });
        keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
        inputMap = this.cancelButton.getInputMap(JButton.WHEN_FOCUSED);
        inputMap.put(keyStroke, CBSpinnerChangesConfirmDialog.CANCEL_BUTTON_KEY_ACTION_ID);
        
        actionMap = this.mainPanel.getActionMap();
        actionMap.put(CBSpinnerChangesConfirmDialog.ESC_BUTTON_KEY_ACTION_ID, new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                CBSpinnerChangesConfirmDialog.this.cancelButton.doClick();
            }

        });
        keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
        // WHEN_IN_FOCUSED_WINDOW lets Escape cancel wherever focus is inside the dialog.
        inputMap = this.mainPanel.getInputMap(JPanel.WHEN_IN_FOCUSED_WINDOW);
        inputMap.put(keyStroke, CBSpinnerChangesConfirmDialog.ESC_BUTTON_KEY_ACTION_ID);
    }

    /**
     * Asks the model for a renderer for each column by model index. A null result leaves JTable's
     * default for that column class, which for the Boolean first column is a checkbox.
     */
    protected void initCellRenderer(final JTable table) {
        TableColumnModel tableColumnModel = table.getColumnModel();
        Enumeration<TableColumn> columns = tableColumnModel.getColumns();
        while (columns.hasMoreElements()) {
            TableColumn column = columns.nextElement();
            TableModel tableModel = table.getModel();
            if (tableModel instanceof CBSpinnerChangesTableModel) {
                CBSpinnerChangesTableModel oeTableModel = (CBSpinnerChangesTableModel) tableModel;
                TableCellRenderer tableCellRenderer = oeTableModel.getColumnRenderer(column.getModelIndex());
                if (tableCellRenderer != null) {
                    column.setCellRenderer(tableCellRenderer);
                }
            }
        }
    }
	
    /**
     * Disposes without touching the rows, so the selections as edited become the result.
     */
    class ChangeAction extends AbstractAction {
        
        public ChangeAction() {
        	this.putValue(NAME, "Change");
        }
        
        @Override
        public void actionPerformed(final ActionEvent e) {
        	CBSpinnerChangesConfirmDialog.this.dispose();
        }
        
    }
    
    /**
     * Unchecks every row, enabled or not, and then disposes, so the caller sees nothing selected.
     */
    class CancelAction extends AbstractAction {

    	JTable table;
    	
        public CancelAction(JTable table) {
        	this.putValue(NAME, "Cancel");
        	this.table = table;
        }
        
        @Override
        public void actionPerformed(final ActionEvent e) {
        	CBSpinnerChangesTableModel model = (CBSpinnerChangesTableModel) table.getModel();
        	List<CBSpinnerChangesConfirmDialogData> rows = model.getDataRows();
        	for (CBSpinnerChangesConfirmDialogData row: rows) {
        		row.setSelected(false);
        	}
        	CBSpinnerChangesConfirmDialog.this.dispose();
        }
        
    }

    /**
     * Instantiates the renderer class named by cellRendererClassPath, or returns null.
     */
    protected TableCellRenderer getCellRenderer(final String cellRendererClassPath, final TableAccessor tableAccessor) {
        // Stays null for a null or empty class name, for a name ClassHandler cannot resolve, or
        // when instantiation fails; in the last case the stack trace is printed.
        TableCellRenderer renderer = null;
        if (cellRendererClassPath != null && cellRendererClassPath.length() > 0) {
            Class<?> theClass = ClassHandler.getClassFromName(cellRendererClassPath);
            if (theClass != null) {
                try {
                    renderer = (TableCellRenderer) theClass.newInstance();

                    // Renderers of this type get the table model as their TableAccessor and have
                    // whole-row colouring switched off.
                    if (renderer instanceof OETableCellRenderer) {
                        ((OETableCellRenderer) renderer).setTableModel(tableAccessor);

                        ((OETableCellRenderer) renderer).setColorWholeRow(false);
                    }
                }
                catch (InstantiationException e) {
                    e.printStackTrace();
                }
                catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
        return renderer;
    }
	
    /**
     * Provides a TableModel for the OE TM fields
     */
    private class CBSpinnerChangesTableModel extends AbstractTableModel implements TableAccessor {

        /**
         * The caller's list itself, not a copy; Change and Cancel leave their outcome in its
         * elements.
         */
        private final List<CBSpinnerChangesConfirmDialogData> rows;
        /**
         * Index 0 and the last index hold placeholder strings and the indexes between hold
         * OELogViewItem entries. The list stays empty when there are no rows.
         */
        private List<Object> columns = new ArrayList<Object>();

        public CBSpinnerChangesTableModel(final List<CBSpinnerChangesConfirmDialogData> rows) {
            this.rows = rows;
            this.initFields();
        }

        public TableCellRenderer getColumnRenderer(final int column) {
            TableCellRenderer cellRenderer = null;
            // Only columns strictly between the first and the last can get a renderer. With 5
            // columns, that is indexes 1 to 3.
            if (column != 0  &&  column != columns.size() - 1 && column < columns.size() - 1) {
                Object logViewItem = columns.get(column);
                if (logViewItem != null && logViewItem instanceof OELogViewItem) {
                    cellRenderer = CBSpinnerChangesConfirmDialog.this.getCellRenderer(
                                            ((OELogViewItem) logViewItem).getCellRendererClassName(), this);
                }
            }
            return cellRenderer;
        }

        @Override
        public OELogViewItem getHeaderItemAt(final int column) {
            OELogViewItem fieldID = null;
            // Same range rule as getColumnRenderer, so the checkbox and validation columns return
            // null.
            if (column != 0  &&  column != columns.size() - 1 && column < columns.size() - 1) {
                Object logViewItem = columns.get(column);
                if (logViewItem != null && logViewItem instanceof OELogViewItem) {
                    fieldID = (OELogViewItem) logViewItem;
                }
            }
            return fieldID;
        }

        /*
         * build the columns from the first row's fields, ordered as in CBSpinnerChangesConfirmFields
         */
        private void initFields() {

            // A null or empty row list leaves columns empty, so the table shows no columns.
            if (rows != null && rows.size() > 0) {
                // first get the display items for the fields of the first order
                
                Iterable<OEField> oeFields = rows.get(0).getEntry().getOrderMessage().getAllFields();
                columns.add("Active");
                for (OEField oeField : oeFields) {
                    
                    OELogViewItem logViewItem;

					// A null result means the field id has no display item, and that field gets no
					// column.
					logViewItem = CBSpinnerChangesConfirmFields.getField(oeField.getID());
                    
                    if (logViewItem != null) {
                        columns.add(logViewItem);
                    }
                    
                }
                columns.add("Validation Issue");
                
                // Reorder the columns found above according to
                // CBSpinnerChangesConfirmFields.allColumnfieldIDs
            	List<Object> orderedArray = new ArrayList<Object>();
            	orderedArray.add("Active");
            	
            	// The final order follows allColumnfieldIDs. Items found in the first row but not
            	// listed there are dropped.
            	for (OELogViewItem item : CBSpinnerChangesConfirmFields.allColumnfieldIDs) {
            		try {
            			// indexOf returns -1 for a listed item the first row lacks, so get throws
            			// and the catch prints and skips that item. For example, listed [A, B, C]
            			// with found [B, C] gives Active, B, C and the last column.
            			Object orderedItem = columns.get(columns.indexOf(item));
            			orderedArray.add(orderedItem);
            		} catch (Exception t) {
	                	StringOut.println(item);
	                }
            	}
            	
	            // Only a placeholder; getColumnName labels the last index "Validation Issue"
	            // whatever this string is.
	            orderedArray.add("Validation Problem");
            	
            	columns = orderedArray;
            }
        }

        @Override
        public boolean isCellEditable(final int row, final int column) {
            // Only the checkbox column of enabled rows is editable, so rows that failed validation
            // stay locked.
            if (column == 0 && this.rows.get(row).getEnabled()) {
                return true;
            }
            return false;
        }

        @Override
        public Class<?> getColumnClass(final int column) {
            // Boolean makes JTable render and edit column 0 as a checkbox.
            if (column == 0) {
                return Boolean.class;
            }
            if (column == columns.size() - 1) {
                return String.class;
            }
            // The middle columns fall back to Object.
            return super.getColumnClass(column);
        }

        @Override
        public String getColumnName(final int column) {
            // "x" is returned only for an index at or past the column count.
            String name = "x";
            if (column == 0) {
                name = "Change";
            }
            else if (column == columns.size() - 1) {
                name = "Validation Issue";
            }
            else if (column < columns.size() - 1) {
                Object logViewItem = columns.get(column);
                if (logViewItem != null && logViewItem instanceof OELogViewItem) {
                    name = ((OELogViewItem) logViewItem).getTitle();
                }
            }
            return name;
        }

        @Override
        public int getColumnCount() {
            return this.columns.size();
        }

        @Override
        public int getRowCount() {
            return this.rows.size();
        }

        @Override
        public void setValueAt(final Object value, final int row, final int column) {
            // Only checkbox edits are stored; writes to any other column are ignored.
            if (column == 0 && value instanceof Boolean) {
                this.rows.get(row).setSelected(((Boolean) value).booleanValue());
                // enabled rows sharing the same parent id follow the selection
                if (rows.get(row).getEntry().getOrderMessage().isMessageType(512)) {
                    String parentId = rows.get(row).getEntry().getOrderMessage().getString(684);
                    for (int i = 0; i < rows.size(); i++) {
                        if (i != row && rows.get(i).getEnabled()) {
                            if(rows.get(i).getEntry().getOrderMessage().getString(684).equals(parentId)) {
                                rows.get(i).setSelected(((Boolean) value).booleanValue());
                                // Repaints only the checkbox cell of each linked row.
                                fireTableCellUpdated(i, 0);
                            }
                        }
                    }
                }
            }
        }

        @Override
        public Object getValueAt(final int row, final int column) {
            Object value = "";
            // Out-of-range indexes return "".
            if (row < this.rows.size() && column < this.columns.size()) {
                Object logViewItem = columns.get(column);
                if (column == 0) {
                    value = this.rows.get(row).getSelected();
                } else if (column == columns.size() - 1) {
                    value = this.rows.get(row).getError();
                } else if (column < columns.size() - 1) {
                    
                    CBSpinnerChangesConfirmDialogData data = this.rows.get(row);
                    // A column item may carry several field ids, and the first id the row's
                    // message contains wins. For ids {a, b} with only b present, the cell shows
                    // b's field; with neither present, it shows "".
                    int[] dataTypeId = ((OELogViewItem) logViewItem).getAllTypes();
                    Object item = null;
                    for (int index = 0; item == null &&  index < dataTypeId.length; index++) {
                        item = data.getEntry().getOrderMessage().findField(dataTypeId[index]);
                    }
                    
                    if (item != null) {
                        value = item;
                    }
                }
            }
            return value;
        }

        @Override
        public Object getRowMessage(final int row) {
            // Out-of-range rows return "" rather than null.
            Object value = "";
            if (row < this.rows.size()) {
                CBSpinnerChangesConfirmDialogData data = this.rows.get(row);
                value = data.getEntry().getOrderMessage();
            }
            return value;
        }

        @Override
        public Object getRow(final int row) {
            // Out-of-range rows return "" rather than null.
            Object value = "";
            if (row < this.rows.size()) {
                CBSpinnerChangesConfirmDialogData data = this.rows.get(row);
                value = data;
            }
            return value;
        }

        /**
         * @return the rows
         */
        public List<CBSpinnerChangesConfirmDialogData> getDataRows() {
            // The live list that CancelAction walks to clear every selection.
            return this.rows;
        }
    }


}
