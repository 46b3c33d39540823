/*
 * A single-click text editor for the symbol column of a basket table. When editing starts, it
 * records the table and row, finds that row's basket entry, and appends ",O" to the shown symbol
 * if the entry's symbol data marks an option. A commit is refused for text beginning with "#": a
 * message is shown, the field is cleared and editing stays open. Its own key listener moves focus
 * into the text field, so keystrokes reach the editor.
 */
package com.rentazo.fa.view.oe.basket;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.basket.BasketEntry;
import com.rentazo.fa.resources.lang.IdeaLinkBundleFactory;
import com.rentazo.fa.view.common.ui.NTextField;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.EventObject;

import javax.swing.DefaultCellEditor;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;

public class SymbolBasketTableCellEditor
		extends DefaultCellEditor
		implements KeyListener {

	protected static final String OPTION_SUBSTRING = ",O";

	protected static final String SYNTHETIC_SYMBOLS_NOT_ALLOWED =
					IdeaLinkBundleFactory.getString("BV_NoSyntheticSymbols");

	/**
	 * Set on each call to getTableCellEditorComponent; findBasketEntry depends on them.
	 */
	private JTable table;
	private int row;
	NTextField textField;
	protected static EmptyBorder emptyBorder = new EmptyBorder(0, 0, 0, 0);

	public SymbolBasketTableCellEditor() {
		super(new NTextField());

		setClickCountToStart(1);

		Component comp = getComponent();

		(( NTextField ) comp).setBorder(emptyBorder);
		(( NTextField ) comp).addKeyListener(this);
	}

	/**
	 * Returns the editor field, with the option suffix appended for option symbols.
	 */
	public Component getTableCellEditorComponent(JTable table, Object value,
																							 boolean isSelected, int row, int column) {
		this.table = table;
		this.row = row;

		textField = ( NTextField ) super.getTableCellEditorComponent(table, value, isSelected, row, column);

		BasketEntry entry = findBasketEntry();

		SymbolData symbolData = entry.getSymbolDataBlocking();

		// When the symbol data is null or is not an option, the text is left as it is.
		if ((symbolData != null) && symbolData.isOption()) {
			String symbol = textField.getText();

			// An option symbol "ABC" is shown as "ABC,O".
			textField.setText(symbol + OPTION_SUBSTRING);
		}

		return textField;
	}

	protected BasketEntry findBasketEntry() {
		BasketEntry entry = null;

		// Returns null until getTableCellEditorComponent has supplied a table.
		if (table != null) {
			BasketTableModel model = ( BasketTableModel ) table.getModel();

			entry = model.getEntryAt(row);
		}

		return entry;
	}

	public boolean stopCellEditing() {
		// perform the default action and usually return the superclass
		// value if get passes through all of the validations
		if (textField.getText().startsWith("#")) {
			// don't allow synthetic symbols for OE
			JOptionPane.showMessageDialog(textField, SYNTHETIC_SYMBOLS_NOT_ALLOWED);

			// The field is cleared, so the rejected text is not offered again.
			textField.setText("");

			// Returning false keeps the editor active and skips the superclass commit, so no value
			// reaches the model.
			return false;
		} else {
			return super.stopCellEditing();
		}
	}

	/**
	 * Adds a second listener to the text field, next to this editor's own.
	 */
	public void setKeyListener(KeyListener keyListener) {
		Component comp = getComponent();

		(( NTextField ) comp).addKeyListener(keyListener);
	}

	public boolean isCellEditable(EventObject anEvent) {
		return super.isCellEditable(anEvent);
	}

	public void keyTyped(KeyEvent e) {
		Component comp = getComponent();

		// Focus is requested only when the field lacks it, so typing continues in the editor.
		if (!comp.hasFocus()) {
			comp.requestFocus();
		}
	}

	public void keyPressed(KeyEvent e) {
		Component comp = getComponent();

		if (!comp.hasFocus()) {
			comp.requestFocus();
		}
	}

	public void keyReleased(KeyEvent e) {
	}
}
