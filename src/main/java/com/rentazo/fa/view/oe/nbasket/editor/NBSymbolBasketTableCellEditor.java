/*
 * Edits a basket row's symbol as text. Starting an edit records the table and row, finds that
 * row's BasketEntry through the NBasketTableModel and adds ",O" to the text when the entry's
 * symbol is an option. Stopping an edit rejects text beginning with "#": it shows a message,
 * clears the field and keeps the editor open. Key events that arrive while the field lacks focus
 * pull focus into it.
 */
package com.rentazo.fa.view.oe.nbasket.editor;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.basket.BasketEntry;
import com.rentazo.fa.resources.lang.IdeaLinkBundleFactory;
import com.rentazo.fa.view.common.ui.NTextField;
import com.rentazo.fa.view.oe.nbasket.NBasketTableModel;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.EventObject;

import javax.swing.DefaultCellEditor;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;

public class NBSymbolBasketTableCellEditor extends DefaultCellEditor implements KeyListener {
    private static final String OPTION_SUBSTRING = ",O";
    /**
     * The message text is loaded once, when the class is initialised.
     */
    private static final String SYNTHETIC_SYMBOLS_NOT_ALLOWED =
            IdeaLinkBundleFactory.getString("BV_NoSyntheticSymbols");
    /**
     * Both are captured at the start of each edit and used by findBasketEntry.
     */
    private JTable table;
    private int row;
    NTextField textField;
    private static EmptyBorder emptyBorder = new EmptyBorder(0, 0, 0, 0);

    public NBSymbolBasketTableCellEditor() {
        super(new NTextField());
        setClickCountToStart(1);
        Component comp = getComponent();
        comp.setName("NBSymbolBasketTableCellEditor");
        ((NTextField) comp).setBorder(emptyBorder);
        ((NTextField) comp).addKeyListener(this);
    }

    public Component getTableCellEditorComponent(JTable table, Object value,
                                                 boolean isSelected, int row, int column) {
        this.table = table;
        this.row = row;

        textField = (NTextField) super.getTableCellEditorComponent(table, value, isSelected, row, column);
        textField.setFont(table.getFont());
        BasketEntry entry = findBasketEntry();
        SymbolData symbolData = entry.getRealSymbolDataNoWait();
        // For an option whose cell shows "ABC", the field starts as "ABC,O".
        if (symbolData != null && symbolData.isOption()) {
            String symbol = textField.getText();
            textField.setText(symbol + OPTION_SUBSTRING);
        }
        return textField;
    }

    /**
     * Returns null when no edit has started yet; otherwise the table's model must be an
     * NBasketTableModel.
     */
    private BasketEntry findBasketEntry() {
        BasketEntry entry = null;
        if (table != null) {
            NBasketTableModel model = (NBasketTableModel) table.getModel();
            entry = model.getEntryAt(row);
        }
        return entry;
    }

    public boolean stopCellEditing() {
        // For "#XYZ": shows the message, empties the field and returns false, so the table keeps
        // editing.
        if (textField.getText().startsWith("#")) {
            JOptionPane.showMessageDialog(textField, SYNTHETIC_SYMBOLS_NOT_ALLOWED);
            textField.setText("");
            return false;
        }
        return super.stopCellEditing();
    }

    /**
     * Adds the given listener next to the editor's own, so both receive key events.
     */
    public void setKeyListener(KeyListener keyListener) {
        Component comp = getComponent();
        ((NTextField) comp).addKeyListener(keyListener);
    }

    public boolean isCellEditable(EventObject anEvent) {
        return super.isCellEditable(anEvent);
    }

    /**
     * Moves focus into the field on a typed key so the character lands there.
     */
    public void keyTyped(KeyEvent e) {
        Component comp = getComponent();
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

    /**
     * Key releases need no handling.
     */
    public void keyReleased(KeyEvent e) {
    }
}
