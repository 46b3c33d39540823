/*
 * Swing action and static helpers that send the selected target nodes of a tree table into the
 * target confirmation flow. The action commits pending cell edits, then later, on the event
 * thread, collects the active selected targets. It passes them to the three-argument
 * executeTargets, which filters the nodes and picks the confirm path from a table property. Both
 * static methods stop early when the table is null or the user is off desk.
 */
package com.rentazo.fa.view.tm.menu.action;

import com.google.common.collect.ImmutableList;
import com.rentazo.fa.data.oe.OEFieldBoolean;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.tm.TMProperties;
import com.rentazo.fa.data.tm.treetable.TreeTableNode;
import com.rentazo.fa.data.tm.user.UserStates;
import com.rentazo.fa.view.tm.confirm.TargetConfirm;
import com.rentazo.fa.view.tm.table.TMTableUtil;
import com.rentazo.fa.view.tm.table.tree.SelectAllAction;
import com.rentazo.fa.view.tm.table.tree.TreeTMTable;

import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.AbstractAction;
import javax.swing.SwingUtilities;

/**
 * Executes selected Targets.
 * <p>
 * Initiate and populate the transaction dialog.
 */
public class ExecuteOrderAction extends AbstractAction {

    private final TreeTMTable table;

    public ExecuteOrderAction(final TreeTMTable treetmtable) {
        table = treetmtable;
    }

    @Override
    public void actionPerformed(final ActionEvent event) {
        if (table == null) {
            return;
        }

        // Edits are committed before the deferred call, so the targets are read with the values
        // just typed.
        table.commitEdits();

        SwingUtilities.invokeLater(() -> executeTargets(table, event));
    }

    public static void executeTargets(final TreeTMTable table, final Collection<TreeTableNode> targetNodes, final NeoPlugin action) {
        if (table == null) {
            return;
        }

        // off desk state check
        if (UserStates.isOffDesk()) {
            return;
        }

        // With nothing selected in a non-empty table, every row is selected first; the targetNodes
        // argument is still used exactly as passed.
        if ((table.getSelectedRowCount() <= 0) && (table.getRowCount() > 0)) {
            SelectAllAction.selectAll(table.getComponent());
        }

        // Nodes that lack the type field or the on-hold field are kept; the result is an immutable
        // list.
        final List<TreeTableNode> selectedNodes = targetNodes.stream()
                .filter(n -> {
                    boolean allow = true;
                    final OEFieldLong type = (OEFieldLong)n.findOEField(245); // '# Type'
                    if (type != null) {
                        final int fieldType = type.getInteger();
                        allow = fieldType != 6; // skip the special positions target type
                    }
                    return allow;
                })
                .filter(n -> {
                    final OEFieldBoolean onHoldField = (OEFieldBoolean)n.findOEField(545); // 'OnHold' indicator
                    return (onHoldField != null) ? !onHoldField.getBoolean() : true;
                })
                .collect(Collectors.collectingAndThen(Collectors.toList(),
                    ImmutableList::copyOf));

        final TMProperties properties = table.getTMDefaultProperties();
        // The property defaults to true when unset, and only that branch passes the plugin action
        // on.
        if (properties.getBooleanProperty("tm.general.target.exec", true)) {
            TargetConfirm.overrideThenConfirm(table, selectedNodes, action);
        } else {
            TargetConfirm.confirm(table, selectedNodes); // does not use action.
        }
    }

    /**
     * Entry point for the menu action; the event argument is not read here.
     */
    public static void executeTargets(final TreeTMTable table, final ActionEvent event) {

        if (table == null) {
            return;
        }

        // off desk state check
        if (UserStates.isOffDesk()) {
            return;
        }

        if ((table.getSelectedRowCount() <= 0) && (table.getRowCount() > 0)) {
            SelectAllAction.selectAll(table.getComponent());
        }

        final List<TreeTableNode> selectedNodesWithTargets = TMTableUtil.getSelectedActiveTargets(table);
        // This path passes null as the plugin action.
        executeTargets(table, selectedNodesWithTargets, null);
    }


}
