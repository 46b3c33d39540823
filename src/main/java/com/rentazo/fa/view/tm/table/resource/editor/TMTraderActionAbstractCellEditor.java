/*
 * Base for button cell editors that act on the trader action attached to a row's targets.
 * Subclasses supply three hooks: a readiness test on a target provider, a readiness test on a
 * status string, and the action to send for an order message. getTableCellEditorComponent stores
 * the row's node and shows the button only when the first target passes the provider test.
 * actionPerformed then requires the node's target status to be accepted, gates on the trader
 * action status string, acts on each ready target, optionally cycles the row and stops editing.
 */
package com.rentazo.fa.view.tm.table.resource.editor;

import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.target.TargetUtil;
import com.rentazo.fa.data.oe.traderaction.TraderActionUtil;
import com.rentazo.fa.data.tm.calculator.provider.TargetCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.field.TMFields;
import com.rentazo.fa.data.tm.treetable.TreeTableNode;
import com.rentazo.fa.data.tm.treetable.TreeTableNodes;
import com.rentazo.fa.view.tm.menu.CBRowMouseListener;
import com.rentazo.fa.view.tm.table.TMTable;
import com.rentazo.fa.view.tm.table.tree.ColumnValue;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collection;

import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

public abstract class TMTraderActionAbstractCellEditor
        extends TMButtonCellEditor
        implements TableCellEditor, ActionListener {
    /**
     * Consolidated target status, which must read as accepted before any trader action is sent.
     */
    private final static TMField TARGET_STATUS_FID = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-36904");
    /**
     * Consolidated trader action status, whose display string goes to the string readiness hook.
     */
    private final static TMField TRADER_ACTION_STATUS_FID = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-38160");

    /**
     * Node of the cell being edited, shared between the two calls; it is transient, so
     * serialization leaves it out.
     */
    private transient TreeTableNode selectedNode;
    private final transient TMTable tmTable;

    protected abstract boolean isTraderActionReadyToBeActedUpon(final TargetCalculatorProvider targetCalculatorProvider);

    protected abstract boolean isTraderActionReadyToBeActedUpon(final String statusString);

    protected abstract void actUponTraderAction(final OrderMessage orderMessage);

    public TMTraderActionAbstractCellEditor(TMTable tmTable, final String text, final Icon icon, final String actionCommand) {
        super(text, icon, actionCommand);
        this.tmTable = tmTable;
        button.addActionListener(this);
        // Releasing the mouse outside the button's inclusive screen bounds cancels editing. With
        // the button at screen y 40 and height 20, a release at y 60 stays inside and one at y 61
        // cancels. Disabled or hidden buttons are ignored.
        button.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent e) {
                if (!button.isEnabled()) {
                    return;
                }

                final Component source = e.getComponent();
                if (source.isShowing()) {
                    final Point buttonLocation = source.getLocationOnScreen();
                    final int height = source.getHeight();
                    final int width = source.getWidth();

                    final Point clickLocation = e.getLocationOnScreen();
                    final boolean isMouseX = clickLocation.x >= buttonLocation.x && clickLocation.x <= buttonLocation.x + width;
                    final boolean isMouseY = clickLocation.y >= buttonLocation.y && clickLocation.y <= buttonLocation.y + height;

                    if (!isMouseX || !isMouseY) {
                        fireEditingCanceled();
                    }
                }
            }
        });
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        // reset selected member variable which will be checked when an action occurs on this button
        selectedNode = null;
        if (value instanceof ColumnValue) {
            final ColumnValue columnValue = (ColumnValue) value;
            selectedNode = columnValue.getTreeTableNode();
        }

        // Null when the node is null or has no target; the subclass hook receives that null.
        final TargetCalculatorProvider firstCalcProvider = TreeTableNodes.firstTargetCalculatorProvider(selectedNode).orElse(null);

        // Returns the button for a ready first target, otherwise null so no editor component is
        // supplied.
        if (isTraderActionReadyToBeActedUpon(firstCalcProvider)) {
            button.setFont(table.getFont());
            return button;
        }
        return null;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (selectedNode == null) {
            fireEditingStopped();
            return;
        }

        final CalculatorValue targetStatusValue = TARGET_STATUS_FID.getCalculator().calculateCompositeValue(TARGET_STATUS_FID, selectedNode);
        final String targetStatusString = targetStatusValue.getDisplayString();
        // A target that is not accepted gets a message dialog and no send; this path also skips
        // row cycling.
        if (!targetStatusString.equals(TargetUtil.ACCEPTED)) {
            JOptionPane.showMessageDialog(button, TraderActionUtil.TRADER_ACTION_MUST_ACCEPT_TARGET);
            fireEditingStopped();
            return;
        }

        final CalculatorValue traderActionStatusValue = TRADER_ACTION_STATUS_FID.getCalculator().calculateCompositeValue(TRADER_ACTION_STATUS_FID, selectedNode);

        // A null trader action status sends nothing but still cycles the row.
        if (traderActionStatusValue != null) {
            final String statusString = traderActionStatusValue.getDisplayString();
            // There are two gates. The node-level status string must pass first, then each target
            // must pass the provider test on its own. With three targets of which one is ready,
            // only that one is acted upon.
            if (isTraderActionReadyToBeActedUpon(statusString)) {
                final Collection<TargetCalculatorProvider> targets = selectedNode.getTargets();
                for (TargetCalculatorProvider target : targets) {
                    if (isTraderActionReadyToBeActedUpon(target)) {
                        actUponTraderAction(target.getOrderMessage());
                    }
                }
            }
        }

        // Cycling happens after the sends whenever the target status was accepted.
        sendCycleTarget(selectedNode);
        fireEditingStopped();
    }

    /**
     * Cycles the row only when single-click cycling is enabled for the user.
     */
    private void sendCycleTarget(TreeTableNode node) {
        if (!UserData.isEnableSingleClickCycling()) {
            return;
        }
        CBRowMouseListener.doRowCycle(node, tmTable);
    }
}
