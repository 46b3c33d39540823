package com.rentazo.fa.view.oe.basket;

import com.rentazo.fa.data.oe.OEShortLocationsData;
import com.rentazo.fa.data.oe.basket.BasketHTBRow;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.table.TableModel;
import javax.swing.tree.TreeModel;

/**
 * Editable combo-box editor for the short locate location of an HTB row. Typed text is accepted as
 * well as listed locations.
 */
public class BasketShortLocateEditor extends DefaultCellEditor {
	int failedAttempts = 0;
	private final JComboBox editor;

	public BasketShortLocateEditor(JComboBox editor) {
		super(editor);
		this.editor = editor;
		editor.setEditable(true);
		// A single click starts editing.
		setClickCountToStart(1);
	}


	/**
	 * Implements TableCellEditor
	 * allows location selection to be edited
	 *
	 * @return the table cell editor to be used
	 */
	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row,
	                                             int column) {

		TableModel model = table.getModel();
		BasketHTBRow entry = null;
		// Only the Neo and Sac HTB models supply rows. With any other model no row is found and no
		// editor is returned.
		if (model instanceof BasketNeoHTBTableModel) {
			BasketNeoHTBTableModel orderBulkEntriesTableModel = (BasketNeoHTBTableModel) model;
			entry = orderBulkEntriesTableModel.getHTBRow(row);
		} else if (model instanceof BasketSacHTBTableModel) {
			BasketSacHTBTableModel orderBulkEntriesTableModel = (BasketSacHTBTableModel) model;
			entry = orderBulkEntriesTableModel.getHTBRow(row);
		}

		if (entry != null) {
			editor.setFont(table.getFont());
			// The choices are rebuilt on each edit from that row's account and symbol, so each row
			// offers its own locations plus a blank entry.
			editor.setModel(new DefaultComboBoxModel(OEShortLocationsData.getLocationsWithBlank(
					entry.getAccount(), null, entry.getSymbol())));

			// With a null value, the new model keeps its own default selection, which is its first
			// item.
			if (value != null) {
				editor.setSelectedItem(value);
			}

			return editor;
		} else {
			return null;
		}
	}


	/**
	 * Implements TreeCellEditor
	 * allows location selection to be edited
	 *
	 * @param value      value to be assigned to cell
	 * @param isSelected true if cell is selected
	 * @param expanded   true if the node is expanded
	 * @param leaf       true if the node is a leaf node
	 * @param row        row being edited
	 */
	@Override
	public Component getTreeCellEditorComponent(JTree tree, Object value,
	                                            boolean isSelected, boolean expanded, boolean leaf, int row) {

		// The tree row index is used as an HTB row index, and only the same two HTB model types
		// are recognised.
		TreeModel model = tree.getModel();
		BasketHTBRow entry = null;
		if (model instanceof BasketNeoHTBTableModel) {
			BasketNeoHTBTableModel neoHTBModel = (BasketNeoHTBTableModel) model;
			entry = neoHTBModel.getHTBRow(row);
		} else if (model instanceof BasketSacHTBTableModel) {
			BasketSacHTBTableModel sacHTBModel = (BasketSacHTBTableModel) model;
			entry = sacHTBModel.getHTBRow(row);
		}
		if (entry != null) {
			editor.setFont(tree.getFont());
			editor.setModel(new DefaultComboBoxModel(OEShortLocationsData.getLocationsWithBlank(
					entry.getAccount(), null, entry.getSymbol())));

			if (value != null) {
				editor.setSelectedItem(value);
			}

			return editor;
		} else {
			return null;
		}
	}
}
