/*
 * Offers a cancel button in a trade-manager table cell. The button either rejects a pending modify
 * or cancel on the row's targets, or cancels the targets outright. getTableCellEditorComponent
 * records the row's node and returns the button for every cell. actionPerformed reads the node's
 * consolidated target status, sends the matching message for each target that compliance allows to
 * be modified, and stops editing. Editing is turned off entirely when the master user has feature
 * 79 enabled.
 */
package com.rentazo.fa.view.tm.table.resource.editor;

import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.target.TargetUtil;
import com.rentazo.fa.data.tm.calculator.provider.TargetCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.composite.Composite;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.field.TMFields;
import com.rentazo.fa.data.tm.treetable.TreeTableNode;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.fa.view.tm.table.tree.ColumnValue;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

public class TMTargetCancelCellEditor
        extends TMButtonCellEditor
        implements TableCellEditor, ActionListener {
    /**
     * Consolidated target status field that chooses between the reject and cancel branches.
     */
    private static final TMField TARGET_STATUS_FID = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-36904");
    private static final String CANCEL = STRINGS.getResourceString("tm.target.cancel");
    private static final String REJECT = STRINGS.getResourceString("tm.target.reject");
    private static final Icon CANCEL_ICON = ViewDefaults.getRedXSmall();

    private TreeTableNode selectedEntry;

    public TMTargetCancelCellEditor() {
        super(CANCEL, CANCEL_ICON, CANCEL);
        isConsume = true;
        button.addActionListener(this);
        // A left-button release on a disabled button is consumed and goes no further. A release of
        // any other mouse button still reaches the bounds test, where a release outside the
        // button's inclusive screen bounds cancels editing.
        button.addMouseListener(new MouseAdapter() {
            public void mouseReleased(MouseEvent e) {
                Component source = e.getComponent();
                if ((!button.isEnabled()) && (e.getButton() == MouseEvent.BUTTON1)) {
                    e.consume();
                    return;
                }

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
        selectedEntry = null;

        // Unlike the accept editor, the button is returned whatever the target status.
        if (value instanceof ColumnValue) {
            selectedEntry = ((ColumnValue) value).getTreeTableNode();
        }

        button.setFont(table.getFont());

        return button;
    }

    public void actionPerformed(ActionEvent e) {
        if (selectedEntry == null) {
            fireEditingStopped();
            return;
        }

        // Only Composite nodes are acted upon; any other node just stops editing.
        if (selectedEntry instanceof Composite) {
            Composite provider = selectedEntry;
            CalculatorValue statusValue = TARGET_STATUS_FID.getCalculator().calculateCompositeValue(TARGET_STATUS_FID, provider);
            Iterable<TargetCalculatorProvider> targets = provider.getTargets();
            String statusString = statusValue.getDisplayString();

            // For a pending modify or cancel, the press rejects the pending change rather than
            // cancelling the target. This is done per target, and only where compliance allows
            // modification.
            if (statusString.equals(TargetUtil.MODIFY_PEND_STATUS) || statusString.equals(TargetUtil.CXL_PEND_STATUS)) {
                for (TargetCalculatorProvider target : targets) {
                    OrderMessage orderMessage = target.getOrderMessage();

                    if (TargetUtil.isModifyAllowedByTargetCompliance(orderMessage)) {
                        if (TargetUtil.isTargetPendModify(orderMessage)) {
                            TargetUtil.sendRejectModifyTargetChanges(orderMessage);
                        } else if (TargetUtil.isTargetPendCancel(orderMessage)) {
                            TargetUtil.sendRejectCancelTarget(orderMessage);
                        }
                    }
                }
            } else {
                // Otherwise each compliance-allowed target is sent a cancel, with the button and
                // true passed along with the target.
                provider
                        .getTargets()
                        .stream()
                        .filter(c -> TargetUtil.isModifyAllowedByTargetCompliance(c.getOrderMessage()))
                        .forEach(c -> TargetUtil.sendCancelTarget(c, button, true));
            }
        }

        // No row cycling happens here, unlike the accept editor; editing stops on every path.
        fireEditingStopped();
    }

    /**
     * Feature 79 on the master user turns editing off; otherwise the superclass decides.
     */
    public boolean isCellEditable(EventObject event) {
        return !UserData.getMasterUser().isFeatureEnabled(79) ? super.isCellEditable(event) : false;
    }
}
