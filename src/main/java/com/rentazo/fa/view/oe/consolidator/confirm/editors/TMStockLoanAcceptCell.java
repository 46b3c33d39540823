/*
 * Gives a stock loan status column one panel design for both painting and editing. display()
 * chooses which buttons and label to show from the status alone. The editor keeps the row's status
 * as its value: Yes replaces it with ACCEPTED and stops editing, so the table stores it, while No
 * and Cancel call their listener and then cancel editing, so the table stores nothing.
 */
package com.rentazo.fa.view.oe.consolidator.confirm.editors;

import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.view.autoborrow.AutoBorrowStatus;
import com.rentazo.resources.ResourceHandler;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Stock loan status cell of the hard-to-borrow console. An approval that waits for acceptance
 * shows Yes and No buttons, a locate in progress shows a Cancel button, and any other status shows
 * its text. Yes accepts the locate; No and Cancel report to their listeners, which cancel the
 * request, and leave the status as those listeners set it.
 */
public class TMStockLoanAcceptCell {
    /**
     * The button texts are looked up once, when the class is first loaded.
     */
    private static final ResourceHandler resources = Resource.getResource(IdeaLinkBundle.class);
    private static final String YES = resources.getString("Yes_Str");
    private static final String NO = resources.getString("No_Str");
    private static final String CANCEL = resources.getString("Cancel_Str");

    /**
     * Never instantiated; it only holds the shared statics and the nested renderer and editor.
     */
    private TMStockLoanAcceptCell() {
    }

    /**
     * Compares by identity, so only these two status constants count; any other object, null
     * included, is not waiting for acceptance.
     */
    private static boolean needsAccept(Object value) {
        return value == AutoBorrowStatus.FULL_APPROVE_NEEDS_ACCEPT || value == AutoBorrowStatus.PARTIAL_APPROVE_NEEDS_ACCEPT;
    }

    /**
     * Panel with the Yes, No and Cancel buttons and the status label; display() keeps the ones that
     * fit the status.
     */
    private static class CellPanel extends JPanel {
        /**
         * All four components are always in the panel; display() only changes their visibility, so
         * the order Yes, No, Cancel, label never changes.
         */
        final JButton yesButton = new JButton(YES);
        final JButton noButton = new JButton(NO);
        final JButton cancelButton = new JButton(CANCEL);
        final JLabel label = new JLabel();

        CellPanel() {
            super(new FlowLayout(FlowLayout.CENTER, 2, 0));
            add(yesButton);
            add(noButton);
            add(cancelButton);
            add(label);
        }

        /**
         * For IN_PROGRESS, accept is false: Yes and No are hidden, while Cancel and the label with
         * the status text are both shown. For a status that needs acceptance, only Yes and No are
         * shown.
         */
        void display(JTable table, Object value, boolean isSelected) {
            boolean accept = needsAccept(value);
            boolean inProgress = value == AutoBorrowStatus.IN_PROGRESS;
            yesButton.setVisible(accept);
            noButton.setVisible(accept);
            cancelButton.setVisible(inProgress);
            label.setVisible(!accept);
            label.setText(value == null ? "" : value.toString());
            label.setFont(table.getFont());
            setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
            label.setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
        }
    }

    public static class Renderer implements TableCellRenderer {
        /**
         * One panel is reused for every row this renderer paints.
         */
        private final CellPanel panel = new CellPanel();

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                int row, int column) {
            panel.display(table, value, isSelected);
            return panel;
        }
    }

    public static class Editor extends AbstractCellEditor implements TableCellEditor {
        /**
         * Separate from the renderer's panel, because the editor's panel stays in the table while
         * the renderer paints the other cells.
         */
        private final CellPanel panel = new CellPanel();
        private ActionListener noListener;
        private ActionListener cancelListener;
        private Object value;

        public Editor() {
            panel.yesButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Set before stopCellEditing, so the value the table reads from
                    // getCellEditorValue is ACCEPTED.
                    value = AutoBorrowStatus.ACCEPTED;
                    stopCellEditing();
                }
            });
            panel.noButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Called before editing is cancelled, while the table still reports the
                    // editing row.
                    if (noListener != null) {
                        noListener.actionPerformed(e);
                    }
                    // Cancelling writes nothing back, so the cell keeps whatever status the
                    // listener gives the row.
                    cancelCellEditing();
                }
            });
            panel.cancelButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    if (cancelListener != null) {
                        cancelListener.actionPerformed(e);
                    }
                    cancelCellEditing();
                }
            });
        }

        /**
         * With no listener set, No only cancels editing.
         */
        public void setNoListener(ActionListener noListener) {
            this.noListener = noListener;
        }

        public void setCancelListener(ActionListener cancelListener) {
            this.cancelListener = cancelListener;
        }

        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
            this.value = value;
            // Always drawn with the selection colours while editing.
            panel.display(table, value, true);
            return panel;
        }

        /**
         * Returns the status passed in when editing began, unless Yes replaced it.
         */
        public Object getCellEditorValue() {
            return value;
        }
    }
}
