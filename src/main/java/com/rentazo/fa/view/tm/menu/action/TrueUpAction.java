package com.rentazo.fa.view.tm.menu.action;

import com.rentazo.fa.data.tm.TMProperties;
import com.rentazo.fa.data.tm.treetable.TreeTableNodes;
import com.rentazo.fa.view.ViewAction;
import com.rentazo.fa.view.tm.TMToolbar;
import com.rentazo.fa.view.tm.container.SplitTMPanel;
import com.rentazo.fa.view.tm.container.TMPanel;
import com.rentazo.fa.view.tm.menu.TrueUpDialog;
import com.rentazo.fa.view.tm.table.TMTable;
import com.rentazo.fa.view.tm.table.TMTableUtil;

import java.awt.event.ActionEvent;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.swing.Action;
import javax.swing.WindowConstants;

/**
 * true up action for positions and targets
 *
 */
public class TrueUpAction extends ViewAction
{
  private final TreeTableNodes selectedNodes;

  /**
   * no selected nodes specified, will get them later from ToolbarView
   */
  public TrueUpAction()
  {
    // Starts with no nodes. Only the toolbar path supplies nodes later; from any other source the
    // action returns without showing a dialog.
    this(TreeTableNodes.empty());
  }

  /**
   * Constructor
   *
   * @param selectedNodes
   *          the selected nodes
   */
  public TrueUpAction(TreeTableNodes selectedNodes)
  {
    this.selectedNodes = selectedNodes;
    // NAME holds this fixed key, not a string resolved from a bundle.
    this.putValue(Action.NAME, "CBTrueUpAction");
  }

  @Override
  public void actionPerformed(ActionEvent e)
  {
    TreeTableNodes treeTableNodes = this.selectedNodes;

    // From the toolbar view, the constructor's nodes are ignored and the focused panel's selection
    // is used instead.
    if (e.getSource() instanceof TMToolbar.TMToolbarView) {
      // get selected nodes from the toolbar's focused panel
      treeTableNodes = getSelectedNodesFrom((TMToolbar.TMToolbarView) e.getSource());
    }

    // only want target based nodes (and that's all we should have here anyway)
    treeTableNodes = TreeTableNodes.from(treeTableNodes.targetStream().collect(Collectors.toList()), treeTableNodes.getSource().orElse(null));

    // Filtering down to targets can leave nothing, and then no dialog is shown.
    if (treeTableNodes.isEmpty()) {
      return;
    }

    Optional<TMTable> tmTableOptional = TMTableUtil.getTMTableFrom(treeTableNodes);
    // Without a backing TMTable there are no defaults for the dialog, so nothing is shown.
    if (!tmTableOptional.isPresent()) {
      return;
    }

    // get defaults from the source tm table
    TMProperties defaults = tmTableOptional.get().getTMDefaultProperties();

    // now show the dialog to enter trueUp parameters
    TrueUpDialog trueDlg = new TrueUpDialog(treeTableNodes, defaults);
    // Each invocation creates a new dialog, and it is disposed on close rather than just hidden.
    trueDlg.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    trueDlg.setVisible(true);
  }

  /**
   * Returns empty for a panel that is not a SplitTMPanel or has no details. With no row selected,
   * every node of the table is used.
   */
  private TreeTableNodes getSelectedNodesFrom(TMToolbar.TMToolbarView source)
  {
    TMPanel selectedPanel = source.getFocusedTMPanel();
    if (!(selectedPanel instanceof SplitTMPanel)) {
      return TreeTableNodes.empty();
    }

    return ((SplitTMPanel) selectedPanel).getDetails().map(d -> d.getTreeTMTable()).map(t -> {
      TreeTableNodes selectedNodes = t.getSelectedNodes();
      if (selectedNodes.isEmpty()) {
        selectedNodes = t.getAllNodes();
      }
      return selectedNodes;
    }).orElse(TreeTableNodes.empty());

  }

}
