/*
 * Offers an accept button in a trade-manager table cell for a row whose targets are ready to
 * accept or have a pending modify or cancel. getTableCellEditorComponent records the row's node
 * and decides whether to show the button. actionPerformed then reads the node's consolidated
 * target status, sends an accept, accept-modify or accept-cancel message for each target,
 * optionally cycles the row, and stops editing. The selected node is state shared between those
 * two calls, so an action applies to the cell last handed to the editor.
 */
package com.rentazo.fa.view.tm.table.resource.editor;

import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.target.TargetUtil;
import com.rentazo.fa.data.tm.calculator.field.TargetAcceptCancelEnabledCalculator;
import com.rentazo.fa.data.tm.calculator.provider.TargetCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.field.TMFields;
import com.rentazo.fa.data.tm.treetable.TreeTableNode;
import com.rentazo.fa.data.tm.treetable.TreeTableNodes;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.fa.view.tm.menu.CBRowMouseListener;
import com.rentazo.fa.view.tm.table.TMTable;
import com.rentazo.fa.view.tm.table.tree.ColumnValue;
import com.rentazo.fa.view.tm.table.tree.EditableTreeTableNode;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.function.Function;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

public class TMTargetAcceptCellEditor
        extends TMButtonCellEditor
        implements TableCellEditor, ActionListener {
    /**
     * Consolidated target status field; its display string decides which message branch
     * actionPerformed takes.
     */
    private static final TMField TARGET_STATUS_FID = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-36904");
    private static final String ACCEPT = STRINGS.getResourceString("tm.target.accept");
    private static final Icon ACCEPT_ICON = ViewDefaults.getGreenCheckSmall();

    /**
     * Node of the cell being edited. It is set in getTableCellEditorComponent and read in
     * actionPerformed, and is null when the cell value was not a ColumnValue.
     */
    private TreeTableNode selectedNode;
    /**
     * Table passed to the row-cycle call after an action.
     */
    private final TMTable tmTable;

    public TMTargetAcceptCellEditor(TMTable tmTable) {
        super(ACCEPT, ACCEPT_ICON, ACCEPT);
        this.tmTable = tmTable;
        button.addActionListener(this);
        // Releasing the mouse outside the button's screen bounds cancels editing. The test is
        // inclusive: with the button at screen x 100 and width 80, a release at x 180 counts as
        // inside and one at 181 cancels. Nothing happens while the button is disabled or not
        // showing, since getLocationOnScreen needs a showing component.
        button.addMouseListener(new MouseAdapter() {
            public void mouseReleased(MouseEvent e) {
                if (!button.isEnabled()) {
                    return;
                }
                Component source = e.getComponent();
                if (source.isShowing()) {
                    Point buttonLocation = source.getLocationOnScreen();
                    int height = source.getHeight();
                    int width = source.getWidth();
                    Point clickLocation = e.getLocationOnScreen();
                    boolean isMouseX = clickLocation.x >= buttonLocation.x && clickLocation.x <= buttonLocation.x + width;
                    boolean isMouseY = clickLocation.y >= buttonLocation.y && clickLocation.y <= buttonLocation.y + height;
                    if (!isMouseX || !isMouseY) {
                        fireEditingCanceled();
                    }
                }
            }
        });
    }

    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        // reset selected member variable which will be checked when an action occurs on this button
        selectedNode = null;

        if (value instanceof ColumnValue) {
            ColumnValue columnValue = (ColumnValue) value;
            selectedNode = columnValue.getTreeTableNode();
        }

        // First target provider of the node, or null when there is none or the node is null; the
        // three checks below receive that null as is.
        TargetCalculatorProvider firstCalcProvider = TreeTableNodes.firstTargetCalculatorProvider(selectedNode).orElse(null);

        // The button is offered only when the first target is ready to accept, pending modify, or
        // pending cancel; otherwise null is returned and no editor component is supplied.
        if ((!TargetAcceptCancelEnabledCalculator.isReadyToAccept(firstCalcProvider)
                && (!TargetAcceptCancelEnabledCalculator.isTargetPendModify(firstCalcProvider)))
                && !TargetAcceptCancelEnabledCalculator.isTargetPendCancel(firstCalcProvider)) {
            return null;
        }

        // Match the table font so the button looks like the rendered cell.
        button.setFont(table.getFont());

        return button;
    }

    public void actionPerformed(ActionEvent e) {
        // With no node there is nothing to act on, but editing still stops so the table leaves
        // edit mode.
        if (selectedNode == null) {
            fireEditingStopped();
            return;
        }

        CalculatorValue statusValue = TARGET_STATUS_FID.getCalculator().calculateCompositeValue(TARGET_STATUS_FID, selectedNode);
        Collection<TargetCalculatorProvider> targets = selectedNode.getTargets();
        String statusString = statusValue.getDisplayString();

        // For a pending modify or cancel, each target is checked against its own order message.
        // One node can therefore mix accept-modify and accept-cancel sends, and targets in neither
        // state are skipped.
        if ((statusString.equals(TargetUtil.MODIFY_PEND_STATUS)) || (statusString.equals(TargetUtil.CXL_PEND_STATUS))) {
            for (TargetCalculatorProvider target : targets) {
                OrderMessage orderMessage = target.getOrderMessage();

                if (TargetUtil.isTargetPendModify(orderMessage)) {
                    // The validate flag is the inverse of whether the node already carries a
                    // validation message: a node with one sends false, and any other node sends
                    // true.
                    boolean isSendValidate = isValidated(selectedNode) ? false : true;
                    TargetUtil.sendAcceptModifyTargetChanges(orderMessage, isSendValidate);
                } else if (TargetUtil.isTargetPendCancel(orderMessage)) {
                    TargetUtil.sendAcceptCancelTarget(orderMessage);
                }
            }
        } else if (!statusValue.getDisplayString().equals(TargetUtil.ACCEPTED)) {
            // Reached when the status is neither pending state nor already accepted; a plain
            // accept goes only to targets whose compliance allows modification.
            for (TargetCalculatorProvider target : targets) {
                if (TargetUtil.isModifyAllowedByTargetCompliance(target.getOrderMessage())) {
                    TargetUtil.sendAcceptTarget(target.getOrderMessage());
                }
            }
        }

        // Row cycling runs after the sends and before editing stops, in both branches, even when
        // no message was sent.
        sendCycleTarget(selectedNode);
        fireEditingStopped();
    }

    /**
     * True only for an editable node whose validate message is present; null and non-editable
     * nodes count as not validated.
     */
    private boolean isValidated(TreeTableNode node) {
        if (node == null) {
            return false;
        }

        if (!(node instanceof EditableTreeTableNode)) {
            return false;
        }

        EditableTreeTableNode editNode = (EditableTreeTableNode) node;

		return editNode.getValidateMesage().isPresent();
    }

    /**
     * Cycles the row only when the user's single-click cycling setting is on.
     */
    private void sendCycleTarget(TreeTableNode node) {
        if (!UserData.isEnableSingleClickCycling()) {
            return;
        }
        CBRowMouseListener.doRowCycle(node, tmTable);
    }

    /**
     * Factory that builds one accept editor bound to a given table.
     */
    public static Function<TMTable, TMTargetAcceptCellEditor> TARGET_ACCEPT_CELL_EDITOR = TMTargetAcceptCellEditor::new;
}
