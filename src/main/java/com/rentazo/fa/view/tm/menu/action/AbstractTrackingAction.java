/*
 * Swing action base that, when fired, finds a target calculator provider among the selected nodes
 * of a tree table and shows a popup that a subclass builds for it. A freeze table is first
 * unwrapped to its delegate tree table. Any other non-tree table, an empty selection or a
 * selection without a target provider ends the action silently. Subclasses supply only getPopup,
 * and the popup last shown stays in trackPopup.
 */
package com.rentazo.fa.view.tm.menu.action;

import com.google.common.collect.Streams;
import com.rentazo.fa.data.tm.calculator.provider.ProviderDomain;
import com.rentazo.fa.data.tm.calculator.provider.TargetCalculatorProvider;
import com.rentazo.fa.data.tm.treetable.TreeTableNodes;
import com.rentazo.fa.view.common.ui.NPopup;
import com.rentazo.fa.view.tm.table.TMTable;
import com.rentazo.fa.view.tm.table.freeze.FreezeTMTable;
import com.rentazo.fa.view.tm.table.tree.TreeTMTable;

import java.awt.event.ActionEvent;
import java.util.Optional;

import javax.swing.AbstractAction;

/**
 * Base class for operations on selected targets.
 */
public abstract class AbstractTrackingAction extends AbstractAction {
    final protected TMTable tmTable;
    protected NPopup trackPopup;

    public AbstractTrackingAction(final TMTable tmtable) {
        tmTable = tmtable;
    }

    /**
     * The name is stored under the action's NAME key, which Swing menus and buttons use as their
     * label.
     */
    public AbstractTrackingAction(final TMTable table, final String name) {
        tmTable = table;
        putValue(NAME, name);
    }

    @Override
    public void actionPerformed(final ActionEvent event) {
        if (tmTable == null) {
            return;
        }
        showTrackingPopup(tmTable);
    }

    private void showTrackingPopup(TMTable tmTable) {
        if (tmTable == null) {
            return;
        }

        // Depending on the table, the freezetmtable contains the tree table.
        if (tmTable instanceof FreezeTMTable) {
            tmTable = ((FreezeTMTable)tmTable).getDelegateTreeTMTable();
        }

        // We need a valid TreeTMTAble to find the selected nodes.
        if (!(tmTable instanceof TreeTMTable)) {
            return;
        }
        final TreeTMTable treeTable = (TreeTMTable)tmTable;
        // The selection is read from the unwrapped table, so for a freeze table it is the
        // delegate's selection.
        final TreeTableNodes selectedNodes = tmTable.getSelectedNodes();
        // findAny keeps whichever matching provider the stream yields; nodes whose lookup is
        // empty, or is not a TargetCalculatorProvider, drop out.
        final Optional<TargetCalculatorProvider> targetOptional = selectedNodes
            .targetStream()
            .map(n -> n.findFirst(ProviderDomain.TARGET))
            .flatMap(Streams::stream)
            .filter(c -> c instanceof TargetCalculatorProvider).map(c -> (TargetCalculatorProvider)c)
            .findAny();
        if (!targetOptional.isPresent()) {
            return;
        }

        final TargetCalculatorProvider target = targetOptional.get();
        trackPopup = getPopup(target, treeTable);
        trackPopup.setSize(907, 500);
        trackPopup.setVisible(true);
    }

    protected abstract NPopup getPopup(TargetCalculatorProvider t, TreeTMTable r);
}
