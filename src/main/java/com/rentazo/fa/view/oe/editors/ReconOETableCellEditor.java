package com.rentazo.fa.view.oe.editors;

import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.view.oe.AccountPlusViewType;
import com.rentazo.fa.view.oe.SideColors;
import com.rentazo.fa.view.oe.TableAccessor;
import com.rentazo.fa.view.review.ReconOETableCheckBox;
import com.rentazo.fa.view.review.ReviewMessage;
import com.rentazo.fa.view.review.Reviewer;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * Editor of the review column (1338) of the order tables. A click on an order that can be reviewed
 * sends the inverse of its reviewed state to the server and stops editing; the cell value is not
 * changed here, the order's update from the server brings the new state.
 */
public class ReconOETableCellEditor extends AbstractCellEditor implements TableCellEditor {
    private ReconOETableCheckBox checkBox;
    private OEMessage message;
    private Object value;

    public Object getCellEditorValue() {
        return value;
    }

    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        if (checkBox == null) {
            buildCheckBox(table);
        }
        this.value = value;
        message = null;
        if (table.getModel() instanceof TableAccessor) {
            Object rowMessage = ((TableAccessor) table.getModel()).getRowMessage(row);
            if (rowMessage instanceof OEMessage) {
                message = (OEMessage) rowMessage;
            }
        }
        checkBox.setIsRowSelected(isSelected);
        if (message != null) {
            checkBox.updateWithMessage(message);
        }
        return checkBox;
    }

    private void buildCheckBox(JTable table) {
        checkBox = new ReconOETableCheckBox(new SideColors(AccountPlusViewType.findAccountPlusViewType(table)));
        checkBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The new state is the inverse of what the order reports, not of the box's own
                // state.
                final Reviewer reviewer = Reviewer.of(message);
                if (message != null && reviewer.isEditable()) {
                    final boolean isReviewed = reviewer.isReviewed();
                    checkBox.setSelected(!isReviewed);
                    ReviewMessage.of(message).sendReviewedMessage(!isReviewed);
                }
                stopCellEditing();
            }
        });
    }
}
