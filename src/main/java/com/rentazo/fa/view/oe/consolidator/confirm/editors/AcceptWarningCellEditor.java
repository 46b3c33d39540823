/*
 * Shows a clickable "OK" button in a validation-message table column, and a click on it resolves
 * that warning in the enclosing order confirmation panel's console. As editor,
 * getTableCellEditorComponent stores the cell value and the table on the button. The button's
 * click ends editing, and the table then reads getCellEditorValue, which runs performAction only
 * while isPushed is still set. As renderer, the same object shows a separate button for
 * confirmable messages and a blank label for anything else.
 */
package com.rentazo.fa.view.oe.consolidator.confirm.editors;

import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.consolidator.confirm.OrderConfirmPanel;
import com.rentazo.fa.view.oe.consolidator.confirm.ValidationMessageConsole;
import com.rentazo.fa.view.oe.consolidator.confirm.models.ValidationMessageModel;
import com.rentazo.fa.view.oe.validation.OEValidationMessage;

import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellRenderer;

public class AcceptWarningCellEditor extends DefaultCellEditor implements TableCellRenderer {

    /**
     * Client-property keys under which the edited cell's value and its table are kept on the
     * editing button until the click is handled.
     */
    private static final String CURRENT_VALUE_KEY = "AcceptWarningCellEditor.CURRENT_VALUE_KEY";
    private static final String CURRENT_TABLE_KEY = "AcceptWarningCellEditor.CURRENT_TABLE_KEY";
    protected JButton button = new JButton();
    protected JButton renderer;
    private JLabel empty;
    private boolean isPushed;
    private static String OK_STRING = "OK";

    public AcceptWarningCellEditor() {
        // The checkbox only satisfies the DefaultCellEditor constructor; the button returned by
        // getTableCellEditorComponent is what the user sees.
        super(new JCheckBox());
        button.setOpaque(true);
        renderer = new JButton();
        renderer.setOpaque(true);
        empty = new JLabel();
        button.setFont(LAFSettings.getDialogFont());
        renderer.setFont(LAFSettings.getDialogFont());
        empty.setFont(LAFSettings.getDialogFont());
        // A click ends editing directly, without going through stopCellEditing, so isPushed stays
        // true and the following getCellEditorValue call accepts the warning.
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                fireEditingStopped();
            }
        });
    }

    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        button.setText(OK_STRING);
        button.putClientProperty(CURRENT_VALUE_KEY, value);
        button.putClientProperty(CURRENT_TABLE_KEY, table);
        // Set when each edit starts; cleared by getCellEditorValue or stopCellEditing.
        isPushed = true;
        return button;
    }

    public Object getCellEditorValue() {
        // Editing ended through stopCellEditing has already cleared the flag, so the warning is
        // not accepted that way. Clearing it afterwards makes a second read a no-op, and the
        // returned "OK" is what the table stores in the cell.
        if (isPushed) {
            performAction();
        }
        isPushed = false;
        return OK_STRING;
    }

    public boolean stopCellEditing() {
        isPushed = false;
        return super.stopCellEditing();
    }

    protected void fireEditingStopped() {
        super.fireEditingStopped();
    }

    private void performAction() {
        Object msgObj = button.getClientProperty(CURRENT_VALUE_KEY);
        Object tblObj = button.getClientProperty(CURRENT_TABLE_KEY);
        if (msgObj instanceof OEValidationMessage &&
                tblObj instanceof JComponent) {
            OEValidationMessage msg = (OEValidationMessage) msgObj;
            // The confirm panel is found by walking up from the stored table; outside such a
            // panel, or for a non-message value, nothing happens.
            OrderConfirmPanel panel = (OrderConfirmPanel) SwingUtilities.getAncestorOfClass(OrderConfirmPanel.class, (JComponent) tblObj);
            if (panel != null) {
                acceptWarning(msg, panel);
            }
        }
    }

    private void acceptWarning(OEValidationMessage message, OrderConfirmPanel panel) {
        final ValidationMessageConsole vm = panel.getErrorConsole();
        final ValidationMessageModel model = vm.getValidationModel();
        // Resolution is posted to the event queue so it runs after the current editing-stopped
        // handling; the console is then refilled from the model's updated message list.
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                model.resolve(message);
                vm.setMessages(model.getMessages());
            }
        });

    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        if (isConfirmableMesage(value)) {
            renderer.setText(OK_STRING);
            return renderer;
        } else {
            // Non-confirmable cells get an opaque blank label painted in the row's selection or
            // normal background, so the cell blends with its row.
            Color bg = (isSelected) ? table.getSelectionBackground() : table.getBackground();
            empty.setBackground(bg);
            empty.setOpaque(true);
            return empty;
        }
    }

    private boolean isConfirmableMesage(Object value) {
        return (value instanceof OEValidationMessage &&
                ((OEValidationMessage) value).isConfirmable());
    }
}
