/*
 * Edits a copy of the account model's tree: each copied node wraps the original account node, the
 * move buttons reorder only the copy, and nothing reaches the model until Save walks the copy into
 * a map of ordered child keys and passes it to setPreferredChildOrder. Selection changes and moves
 * both run updateButtons, which enables a move only while the selected group has a neighbouring
 * group on that side. Cancel just disposes, so the model stays as it was. Callers read
 * isSaveRequested and isRefreshOpenInstancesRequested once the modal dialog has closed.
 */
package com.rentazo.fa.view.oe.acct;

import com.rentazo.fa.data.oe.account.AccountNode;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.oe.acct.data.AccountModel;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * Modal dialog in which the user arranges the account groups of the account tree: a group can be
 * moved up or down among the groups of its level, while accounts keep following the groups in
 * name order. Save records the arrangement as the preferred account tree order, which every open
 * account tree then follows; the dialog also tells whether open windows should reload their
 * accounts.
 */
public class AccountManageEditDialog extends NDialog {
    private static final String TITLE = "Arrange Account Groups";

    private final AccountModel accountModel;
    /**
     * Supplies the tooltip of each hovered account node; the tree's getToolTipText override calls
     * it.
     */
    private final Function<AccountNode, String> toolTipProvider;
    /**
     * Root of the copy that the moves act on; this class never moves the account model's own
     * nodes.
     */
    private final DefaultMutableTreeNode editRoot;
    private final DefaultTreeModel editModel;
    private final JTree tree;
    private final JButton upButton = new JButton("Move Up");
    private final JButton downButton = new JButton("Move Down");
    private final JCheckBox refreshBox = new JCheckBox("Refresh open windows", true);
    /**
     * Set only by save, so a dialog closed by Cancel or by the window reports false.
     */
    private boolean saveRequested = false;

    public AccountManageEditDialog(Window owner, AccountModel accountModel, Function<AccountNode, String> toolTipProvider) {
        super(owner, TITLE, Dialog.ModalityType.APPLICATION_MODAL);
        this.accountModel = accountModel;
        this.toolTipProvider = toolTipProvider;
        this.editRoot = copy((AccountNode) accountModel.getRoot());
        this.editModel = new DefaultTreeModel(editRoot);
        this.tree = new JTree(editModel) {
            @Override
            public String getToolTipText(MouseEvent e) {
                TreePath path = getPathForLocation(e.getX(), e.getY());
                // Outside any row the path is null, and no tooltip is shown.
                AccountNode node = path == null ? null : getAccountNode(path.getLastPathComponent());
                return node == null ? null : AccountManageEditDialog.this.toolTipProvider.apply(node);
            }
        };
        initComponents();
        pack();
        setDefaultLocation(owner);
    }

    /**
     * Copies the account tree; each copy node holds its account node.
     */
    private static DefaultMutableTreeNode copy(AccountNode node) {
        DefaultMutableTreeNode copy = new DefaultMutableTreeNode(node);
        for (int i = 0; i < node.getChildCount(); i++) {
            // The recursion keeps the child order of the account tree, so the dialog opens with
            // the current arrangement.
            copy.add(copy((AccountNode) node.getChildAt(i)));
        }
        return copy;
    }

    /**
     * Unwraps the account node held by a copy node; gives null for anything else.
     */
    private static AccountNode getAccountNode(Object treeNode) {
        Object userObject = treeNode instanceof DefaultMutableTreeNode ? ((DefaultMutableTreeNode) treeNode).getUserObject() : null;
        return userObject instanceof AccountNode ? (AccountNode) userObject : null;
    }

    private void initComponents() {
        tree.setName("account.manage.edit.tree");
        tree.setRootVisible(false);
        tree.setShowsRootHandles(true);
        // A JTree shows tooltips only once it is registered with the tooltip manager.
        ToolTipManager.sharedInstance().registerComponent(tree);
        // The row count grows as rows expand, so this single pass also opens every nested group
        // below them.
        for (int row = 0; row < tree.getRowCount(); row++) {
            tree.expandRow(row);
        }
        tree.addTreeSelectionListener(e -> updateButtons());

        upButton.addActionListener(e -> moveSelected(-1));
        downButton.addActionListener(e -> moveSelected(1));
        JPanel movePanel = new JPanel(new GridLayout(2, 1, 0, 5));
        movePanel.add(upButton);
        movePanel.add(downButton);
        JPanel east = new JPanel(new BorderLayout());
        east.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
        east.add(movePanel, BorderLayout.NORTH);

        JButton saveButton = new JButton("Save");
        saveButton.setName("account.manage.edit.save");
        saveButton.addActionListener(e -> save());
        JButton cancelButton = new JButton("Cancel");
        cancelButton.setName("account.manage.edit.cancel");
        cancelButton.addActionListener(e -> dispose());
        List<JButton> buttons = new ArrayList<JButton>();
        buttons.add(saveButton);
        buttons.add(cancelButton);

        JPanel content = new JPanel(new BorderLayout(0, 5));
        content.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        JScrollPane scroll = new JScrollPane(tree);
        scroll.setPreferredSize(new Dimension(300, 350));
        content.add(scroll, BorderLayout.CENTER);
        content.add(east, BorderLayout.EAST);
        content.add(refreshBox, BorderLayout.SOUTH);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(content, BorderLayout.CENTER);
        getContentPane().add(createButtonPanel(buttons), BorderLayout.SOUTH);
        // Runs once with no selection, so both move buttons start disabled.
        updateButtons();
    }

    private DefaultMutableTreeNode getSelectedGroup() {
        TreePath path = tree.getSelectionPath();
        if (path == null) {
            return null;
        }
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
        AccountNode account = getAccountNode(node);
        // Only a group can be moved; an account, or no selection, gives null.
        return account != null && account.isGroup() ? node : null;
    }

    /**
     * Index range of the groups among the children of a level: groups come before accounts.
     */
    private static int getGroupCount(DefaultMutableTreeNode parent) {
        int count = 0;
        // Counts children from the start until the first non-group. For children [G1, G2, A1] it
        // returns 2, so indices 0 and 1 are the places a group may take.
        while (count < parent.getChildCount()) {
            AccountNode child = getAccountNode(parent.getChildAt(count));
            if (child == null || !child.isGroup()) {
                break;
            }
            count++;
        }
        return count;
    }

    private void updateButtons() {
        DefaultMutableTreeNode group = getSelectedGroup();
        boolean up = false;
        boolean down = false;
        if (group != null) {
            DefaultMutableTreeNode parent = (DefaultMutableTreeNode) group.getParent();
            int index = parent.getIndex(group);
            up = index > 0;
            // With two groups, index 0 enables only Move Down and index 1 only Move Up; a lone
            // group enables neither.
            down = index < getGroupCount(parent) - 1;
        }
        upButton.setEnabled(up);
        downButton.setEnabled(down);
    }

    /**
     * Moves the selected group one place among the groups of its level.
     */
    private void moveSelected(int step) {
        DefaultMutableTreeNode group = getSelectedGroup();
        if (group == null) {
            return;
        }
        DefaultMutableTreeNode parent = (DefaultMutableTreeNode) group.getParent();
        // Target index: moving the group at index 1 up gives 0. A target outside the group range
        // is ignored, so a group never passes into the accounts.
        int index = parent.getIndex(group) + step;
        if (index < 0 || index >= getGroupCount(parent)) {
            return;
        }
        // Built before the removal; it lists the same node objects, so it is valid again once the
        // group is reinserted.
        TreePath path = new TreePath(group.getPath());
        // Removing the node drops its expansion and the selection from the tree, so both are
        // recorded here and restored after the insert.
        boolean expanded = tree.isExpanded(path);
        // Going through the model fires the remove and insert events the tree needs in order to
        // repaint.
        editModel.removeNodeFromParent(group);
        editModel.insertNodeInto(group, parent, index);
        if (expanded) {
            tree.expandPath(path);
        }
        tree.setSelectionPath(path);
        updateButtons();
    }

    /**
     * Records, for every group level, the groups in their arranged order followed by the
     * accounts, keyed the way the account tree reads the preferred order.
     */
    private void save() {
        Map<String, List<String>> order = new LinkedHashMap<String, List<String>>();
        collectOrder(editRoot, "", order);
        accountModel.setPreferredChildOrder(order);
        // Set before dispose, so the flag is already true when the modal call returns.
        saveRequested = true;
        dispose();
    }

    /**
     * One level's child keys are stored before descending, so in the linked map each parent's
     * entry comes before its subgroups' entries. Groups are keyed by display name and accounts by
     * number. For example, a root group East holding group NY gives the map keys "", "East" and
     * "East~NY", with "G:NY" in East's list.
     */
    private static void collectOrder(DefaultMutableTreeNode parent, String parentKey, Map<String, List<String>> order) {
        List<String> keys = new ArrayList<String>(parent.getChildCount());
        for (int i = 0; i < parent.getChildCount(); i++) {
            AccountNode child = getAccountNode(parent.getChildAt(i));
            if (child != null) {
                keys.add(child.isGroup() ? "G:" + child.getDisplayName() : "A:" + child.getAccountNumber());
            }
        }
        order.put(parentKey, keys);
        for (int i = 0; i < parent.getChildCount(); i++) {
            DefaultMutableTreeNode childNode = (DefaultMutableTreeNode) parent.getChildAt(i);
            AccountNode child = getAccountNode(childNode);
            if (child != null && child.isGroup()) {
                String childKey = parentKey.isEmpty() ? child.getDisplayName() : parentKey + "~" + child.getDisplayName();
                collectOrder(childNode, childKey, order);
            }
        }
    }

    public boolean isSaveRequested() {
        return saveRequested;
    }

    public boolean isRefreshOpenInstancesRequested() {
        // Reads the box whichever way the dialog closed; the box starts checked.
        return refreshBox.isSelected();
    }
}
