/*
 * Opens the percent-of-ADV dialog for the target rows of a trade-manager selection. The nodes come
 * from the constructor, unless the event source is the toolbar view. In that case they come from
 * the focused split panel's detail table, falling back to all of that table's nodes when none are
 * selected. The nodes are then reduced to their targets, keeping their source, and the dialog
 * opens only when at least one target remains.
 */
package com.rentazo.fa.view.tm.menu.action;

import com.rentazo.fa.data.tm.treetable.TreeTableNodes;
import com.rentazo.fa.view.ViewAction;
import com.rentazo.fa.view.tm.TMToolbar;
import com.rentazo.fa.view.tm.container.SplitTMPanel;
import com.rentazo.fa.view.tm.container.TMPanel;
import com.rentazo.fa.view.tm.container.TableTMPanel;
import com.rentazo.fa.view.tm.menu.PercentOfADVDialog;

import java.awt.event.ActionEvent;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.swing.Action;
import javax.swing.JDialog;

public class PercentOfADVAction extends ViewAction {

    private final TreeTableNodes selectedNodes;

    /**
     * Starts with no nodes, so this form opens a dialog only when fired from the toolbar view.
     */
    public PercentOfADVAction() {
        this(TreeTableNodes.empty());
    }

    public PercentOfADVAction(TreeTableNodes selectedNodes) {
        this.selectedNodes = selectedNodes;
        putValue(Action.NAME, "CBPercentOfADVAction");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        TreeTableNodes treeTableNodes = selectedNodes;
        if (e.getSource() instanceof TMToolbar.TMToolbarView) {
            treeTableNodes = getSelectedNodesFrom((TMToolbar.TMToolbarView) e.getSource());
        }
        // keep only the targets of the nodes
        treeTableNodes = TreeTableNodes.from(treeTableNodes.targetStream().collect(Collectors.toList()), treeTableNodes.getSource().orElse(null));
        if (treeTableNodes.isEmpty()) return;
        PercentOfADVDialog dialog = new PercentOfADVDialog(treeTableNodes);
        // The dialog is disposed on close, so each invocation builds a fresh one.
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        dialog.setVisible(true);
    }

    private TreeTableNodes getSelectedNodesFrom(TMToolbar.TMToolbarView source) {
        final TMPanel selectedComponent = source.getFocusedTMPanel();
        // A focused panel that is not split, or a split panel without details, yields no nodes and
        // therefore no dialog.
        if (!(selectedComponent instanceof SplitTMPanel)) {
            return TreeTableNodes.empty();
        }

        final Optional<TableTMPanel> details = ((SplitTMPanel) selectedComponent).getDetails();
        // just use all nodes if no nodes are selected
        return details.map(d -> d.getTreeTMTable())
                .map(t -> {
                    TreeTableNodes selectedNodes = t.getSelectedNodes();
                    if (selectedNodes.isEmpty()) selectedNodes = t.getAllNodes();
                    return selectedNodes;
                })
                .orElse(TreeTableNodes.empty());
    }

}
