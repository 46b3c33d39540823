/*
 * Swing panel for picking destinations, and strategies under them, from a check-box tree, or for
 * choosing every destination at once with a checkbox. The tree shows a FilteringAlgoDestTreeModel
 * that wraps a model on the hidden rootNode, and the search panel's text narrows it as the user
 * types. Checked paths are held in CheckTreeManager's selection model.
 * setDestinationsAndStrategies writes them from a table keyed by destination, and
 * getSelectedDestinationsAndStrategies reads them back into the same shape. Selection changes, the
 * clear button and the all checkbox notify changeListener.
 */
package com.rentazo.fa.view.alert.orders;

import com.rentazo.fa.view.oe.acct.SearchPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import net.miginfocom.swing.MigLayout;

public class DestinationAndAlgoSelectionPanel extends JPanel implements CheckTreeSelectionListener {

    private JCheckBox allSelectedCB;
    private CheckTreeManager checkTreeManager;
    private ContextChangedListener changeListener;

    private SearchPanel searchPanel = new SearchPanel();
    private JTree tree;
    private JButton clearButton;
    private DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode();
    /**
     * The filter model wraps a plain model on rootNode, and setDestinationsAndStrategies walks
     * rootNode directly rather than going through the filter model.
     */
    private FilteringAlgoDestTreeModel filteredModel = new FilteringAlgoDestTreeModel(new DefaultTreeModel(rootNode));

    /**
     * changeListener is called by selectAll, so when isAllDests is true a null listener fails
     * during construction.
     */
    public DestinationAndAlgoSelectionPanel(List<String> selectedDests, boolean isAllDests, ContextChangedListener changeListener) {
        this.changeListener = changeListener;
        init(selectedDests, isAllDests);

    }

    private void init(List<String> selectedDests, boolean isAllDests) {
        // A null list is treated as empty, so no destination gets checked.
        if (selectedDests == null) {
            selectedDests = Collections.emptyList();
        }

        // One column sits between push gaps, at least 200px wide and preferring half the width;
        // the second row, which holds the tree's scroll pane, grows and fills.
        MigLayout layout = new MigLayout("", "push[fill,200px:50%]push", "[][grow,fill][]");
        setLayout(layout);

        allSelectedCB = new JCheckBox("All Destinations", isAllDests);
        allSelectedCB.addActionListener(new SelectAllActionListener());

        clearButton = new JButton("Clear Selection");
        clearButton.addActionListener(new ClearSelectionActionListener());
        DefaultTreeCellRenderer renderer = new DefaultTreeCellRenderer();
        renderer.setLeafIcon(null);
        renderer.setOpenIcon(null);
        renderer.setClosedIcon(null);

        tree = new JTree(filteredModel);
        tree.setRootVisible(false);
        tree.setEditable(false);
        tree.setCellRenderer(renderer);
        tree.setShowsRootHandles(true);
        tree.setVisibleRowCount(10);

        // The panel registers as listener before the initial selection below is applied.
        checkTreeManager = new CheckTreeManager(tree);
        checkTreeManager.addCheckTreeSelectionListener(this);

        searchPanel.addClearActionListener(new ClearActionListener());
        searchPanel.addKeyListener(new SearchKeyAdapter());
        JScrollPane scrollPane = new JScrollPane(tree);
        add(allSelectedCB, "wrap");
        add(scrollPane, "wrap");
        add(searchPanel.getComponent(), "wrap");
        add(clearButton);

        if (isAllDests) {
            selectAll();
        } else {
            // Each destination maps to an empty strategy list, so the whole destination node is
            // checked rather than single strategies.
            Hashtable<String, List<String>> dests = new Hashtable<String, List<String>>();
            for (String dest : selectedDests) {
                dests.put(dest, new ArrayList<String>());
            }
            setDestinationsAndStrategies(dests, true);
        }
    }

    class ClearActionListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            // An empty filter restores the unfiltered tree.
            filteredModel.setFilter("");
        }
    }

    class SearchKeyAdapter extends KeyAdapter {
        public void keyReleased(final KeyEvent e) {
            // The filter is reapplied with the current search text on every key release.
            filteredModel.setFilter(searchPanel.getText());
        }
    }
    /**
     * A null table means all destinations and goes to selectAll; otherwise the selection is
     * cleared and rebuilt, matching the toString of user objects case-insensitively. For example,
     * {"X": ["A","B"]} checks the X/A and X/B nodes, while {"Y": []} checks the Y node itself.
     * Names with no matching node are skipped.
     */
    public void setDestinationsAndStrategies(final Hashtable<String,List<String>> dests, boolean isEditable) {
        if (isEditable) {
            allSelectedCB.setEnabled(true);
            setUIEnabled(true);
        }
        if (dests != null) {
            allSelectedCB.setSelected(false);
            setUIEnabled(true);
            checkTreeManager.getSelectionModel().clearSelection();
            for (String dest : dests.keySet()) {
                List<String> strategies = dests.get(dest);
                if (strategies != null && !strategies.isEmpty()) {
                    // select each listed strategy under the matching destination
                    for (String strategy : strategies) {
                        // With no children under rootNode there is nothing to match, and nothing
                        // is checked.
                        if (rootNode.getChildCount() > 0) {
                            DefaultMutableTreeNode child = ((DefaultMutableTreeNode) rootNode.getFirstChild());
                            do {
                                if (child.getUserObject().toString().equalsIgnoreCase(dest)) {
                                    if (child.getChildCount() > 0) {
                                        DefaultMutableTreeNode algoNode = ((DefaultMutableTreeNode) child.getFirstChild());
                                        do {
                                            if (algoNode.getUserObject().toString().equalsIgnoreCase(strategy)) {
                                                TreePath path = new TreePath(algoNode.getPath());
                                                checkTreeManager.getSelectionModel().addSelectionPath(path);
                                            }
                                        } while ((algoNode = algoNode.getNextSibling()) != null);
                                    }
                                }
                            } while ((child = child.getNextSibling()) != null);
                        }
                    }
                } else {
                  // A null or empty strategy list checks the destination node itself, and break
                  // stops at the first match, whereas the strategy branch checks every matching
                  // node.
                  if (rootNode.getChildCount() > 0) {
                      DefaultMutableTreeNode child = ((DefaultMutableTreeNode) rootNode.getFirstChild());
                      do {
                          if ( child.getUserObject().toString().equalsIgnoreCase(dest)) {
                              TreePath path = new TreePath(child.getPath());
                              checkTreeManager.getSelectionModel().addSelectionPath(path);
                              break;
                          }
                      } while ((child = child.getNextSibling()) != null);
                  }
                }
            }
        } else {
            selectAll();
        }
        // Disabling runs last, so a read-only call ends disabled even though the dests branch
        // enabled the UI.
        if (!isEditable) {
            allSelectedCB.setEnabled(false);
            setUIEnabled(false);
        }
    }

    /**
     * A two-element path, root plus destination, adds the destination with an empty list, and a
     * three-element path appends its strategy under the destination. For example, paths [root,X]
     * and [root,Y,A] give {X=[], Y=[A]}. Longer paths are ignored.
     */
    public Hashtable<String, List<String>> getSelectedDestinationsAndStrategies() {
        Hashtable<String, List<String>> selectedDestinations = new Hashtable<String, List<String>>();
        TreePath[] paths = checkTreeManager.getSelectionModel().getSelectionPaths();
        for (TreePath path : paths) {
            String destPath = "";
            // element 0 of each path is the hidden root node
            if (path.getPath().length == 2) {
                destPath = path.getPath()[1].toString();
                selectedDestinations.put(destPath, new ArrayList<String>());
            } else if (path.getPath().length == 3) {
                String dest = path.getPath()[1].toString();
                String strategy = path.getPath()[2].toString();
                if (!selectedDestinations.containsKey(dest)) {
                    selectedDestinations.put(dest, new ArrayList<String>());
                }
                List<String> strategies = selectedDestinations.get(dest);
                if (strategies != null) {
                    strategies.add(strategy);
                }
            }
        }
        return selectedDestinations;
    }

    public boolean isAllDestinations() {
        return allSelectedCB.isSelected();
    }

    /**
     * allSelectedCB is not touched here, and callers enable or disable it separately.
     */
    private void setUIEnabled(boolean isEnabled) {
        tree.setEnabled(isEnabled);
        searchPanel.getTextComponent().setEnabled(isEnabled);
        clearButton.setEnabled(isEnabled);
    }

    private void selectAll() {
        allSelectedCB.setSelected(true);
        // The checkbox was just set, so this always disables the tree, search field and clear
        // button while all destinations are chosen.
        setUIEnabled(!allSelectedCB.isSelected());
        checkTreeManager.getSelectionModel().selectAllPaths();
        changeListener.contextChanged();
    }

    /**
     * Unchecks every node but leaves the all checkbox and the filter as they are.
     */
    public class ClearSelectionActionListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            checkTreeManager.getSelectionModel().clearSelection();
            changeListener.contextChanged();
        }
    }

    /**
     * Unchecking the box re-enables the tree but keeps the current selection. Checking it notifies
     * the listener twice, once inside selectAll and once below.
     */
    public class SelectAllActionListener implements ActionListener {

        public void actionPerformed(ActionEvent e) {
            if (allSelectedCB.isSelected()) {
                selectAll();
            } else {
                setUIEnabled(true);
            }
            changeListener.contextChanged();
        }
    }

    /**
     * Callback from CheckTreeManager whenever the checked paths change.
     */
    public void treeSelectionChanged() {
        changeListener.contextChanged();
    }
}
