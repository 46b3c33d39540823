/*
 * Edits a row's review flag through a checkbox. getTableCellEditorComponent stores the row's node,
 * refreshes the checkbox from a Reviewer for that node and returns it only if the reviewer allows
 * editing; otherwise it returns a blank component that stops editing on the first mouse press.
 * Clicking the checkbox flips its state from the node's current review status, sends a reviewed
 * message carrying the new state and stops editing. The node kept in oNode is what the checkbox
 * listener acts on, so it must be set by an editor request before the click.
 */
package com.rentazo.fa.view.tm.table.resource.editor;

import com.google.common.base.Optional;
import com.rentazo.fa.data.review.Reviews;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.view.review.ReviewMessage;
import com.rentazo.fa.view.review.Reviewer;
import com.rentazo.fa.view.tm.table.resource.renderer.TMReviewRenderer;
import com.rentazo.fa.view.tm.table.tree.AbstractTreeTableNode;
import com.rentazo.fa.view.tm.table.tree.ColumnValue;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

public final class TMReviewEditor extends AbstractCellEditor implements TableCellEditor {
    /**
     * A null-valued constant for the review field is what the table receives when editing stops;
     * the actual change is sent as a message.
     */
    private static final CalculatorValue EDITOR_VALUE = CalculatorValues.nullValue(Reviews.REVIEW_FID);
    private final ReviewEditorCheckbox checkBox = new ReviewEditorCheckbox();
    private Optional<AbstractTreeTableNode> oNode = Optional.absent();
    /**
     * Read once when the editor is built; later changes to the setting do not affect this
     * instance.
     */
    private final boolean isEditable = Reviews.isReviewEnabled();

    @Override
    public final Object getCellEditorValue() {
        return EDITOR_VALUE;
    }

    @Override
    public final boolean isCellEditable(final EventObject e) {
        return this.isEditable;
    }

    @Override
    public final Component getTableCellEditorComponent(final JTable table, final Object value, final boolean isSelected, final int row, final int column) {
        // Cells that are not a ColumnValue get the inert component and leave oNode unchanged.
        if (!(value instanceof ColumnValue)) {
            return doNothing();
        }
        final ColumnValue columnValue = (ColumnValue) value;
        this.oNode = Optional.fromNullable(columnValue.getTreeTableNode());
        final Reviewer reviewer = Reviewer.of(columnValue.getTreeTableNode());
        // The checkbox is refreshed even when it is not returned, so its state follows the last
        // node examined.
        this.checkBox.updateFromReviewer(reviewer);
        if (!reviewer.isEditable()) {
            return doNothing();
        }
        if (checkBox != null) {
            if (!table.getFont().equals(checkBox.getFont())) {
                checkBox.setFont(table.getFont());
            }
        }
        return this.checkBox;
    }

    public final DoNothing doNothing() {
        return new DoNothing();
    }

    /**
     * Stands in for rows that cannot be reviewed; its mouse listener ends editing so the cell does
     * not stay in edit mode.
     */
    private final class DoNothing extends Component {
        DoNothing() {
            addMouseListener(new MouseAdapter() {
                @Override
                public void mousePressed(final MouseEvent e) {
                    stopCellEditing();
                }
            });
        }
    }

    private final class ReviewEditorCheckbox extends TMReviewRenderer.ReviewCheckBox {
        ReviewEditorCheckbox() {
            init();
        }

        private void init() {
            addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(final ActionEvent e) {
                    if (e.getSource() instanceof TMReviewRenderer.ReviewCheckBox) {
                        final AbstractTreeTableNode node = oNode.orNull();
                        final Reviewer reviewer = Reviewer.of(node);
                        // The new state is the inverse of the node's status read now, not of the
                        // checkbox's own selection.
                        final boolean isReviewed = reviewer.isReviewed();
                        setSelected(!isReviewed);
                        ReviewMessage.of(node).sendReviewedMessage(!isReviewed);
                    }
                    // Editing stops whether or not the event came from a review checkbox.
                    stopCellEditing();
                }
            });
        }
    }
}
