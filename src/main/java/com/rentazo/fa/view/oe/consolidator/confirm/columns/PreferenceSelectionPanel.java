/*
 * Shows the controller's column-preference tree in a titled, scrollable panel and marks each
 * preference node with unsaved changes by showing it in italics with a leading asterisk.
 * Construction assigns the controller first, because building the components already calls
 * refreshModel, which asks the controller for the tree model. The custom cell renderer wraps
 * whatever renderer the tree had when the layout was set up. setSelectedGroup and refreshModel let
 * callers select a node by key and reload the model.
 */
package com.rentazo.fa.view.oe.consolidator.confirm.columns;

import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.oe.consolidator.confirm.listeners.OrderConfirmController;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.border.EmptyBorder;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

public class PreferenceSelectionPanel extends JPanel
{
    private JLabel titleLabel;
    private JTree preferenceTree;
    private JScrollPane treeScrollPane;
    private OrderConfirmController controller;

    /**
     * The constructor steps run in a fixed order: the components must exist before layout places
     * them, and the controller must be stored before createComponents calls refreshModel.
     */
    public PreferenceSelectionPanel(OrderConfirmController controller)
    {
        super();
        this.controller = controller;
        createComponents();
        initLayout();
        initListeners();
    }

    private void createComponents()
    {
        titleLabel = new JLabel("Column Preferences:");
        preferenceTree = new JTree();
        treeScrollPane = new JScrollPane();

        refreshModel();
    }

    private void initLayout()
    {
        setLayout(new BorderLayout(5, 5));
        treeScrollPane.setViewportView(preferenceTree);

        // Fixes the scroll pane's preferred width at 160 so the tree keeps a narrow column;
        // BorderLayout still stretches it to the panel's height.
        ViewUtil.setPreferredWidth(treeScrollPane, 160);

        add(titleLabel, BorderLayout.NORTH);
        add(treeScrollPane, BorderLayout.CENTER);

        setBorder(new EmptyBorder(5, 5, 5, 5));
        titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD));
        preferenceTree.setBorder(new EmptyBorder(3, 3, 3, 3));
        // The tree's existing renderer is taken here, after the tree is created, so its normal
        // icons and colours stay and only the font and text are changed.
        preferenceTree.setCellRenderer(new CellRenderer(preferenceTree.getCellRenderer()));
    }

    private void initListeners()
    {

    }

    public JTree getPreferenceTree()
    {
        return preferenceTree;
    }

    public void setPreferenceTree(JTree preferenceTree)
    {
        this.preferenceTree = preferenceTree;
    }

    /**
     * Decorates another renderer. It lets the wrapped renderer do all the painting setup, then
     * changes only the font style and the label text.
     */
    private class CellRenderer implements TreeCellRenderer
    {
        private TreeCellRenderer wrapped;

        private CellRenderer(TreeCellRenderer renderer)
        {
            this.wrapped = renderer;
        }

        public Component getTreeCellRendererComponent(
            JTree tree,
            Object value,
            boolean selected,
            boolean expanded,
            boolean leaf,
            int row,
            boolean hasFocus)
        {
            JComponent jc = (JComponent) wrapped.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
            Font base = jc.getFont();
            // A node counts as pending only when its user object is a ColumnPreferenceManager that
            // reports pending changes; any other node renders normally.
            boolean pending = isChangePending(value);
            // Plain is set explicitly in the other case because the wrapped renderer may return
            // the same component for every cell, and italic left over from an earlier pending row
            // would otherwise carry over.
            Font font = pending ? base.deriveFont(Font.ITALIC) : base.deriveFont(Font.PLAIN);

            jc.setFont(font);

            if (jc instanceof JLabel)
            {
                // For example, a pending node whose value prints as Totals is shown as *Totals,
                // and other nodes show value.toString() unchanged.
                String text = pending ? "*" + value : value.toString();
                ((JLabel) jc).setText(text);
            }

            return jc;
        }
    }

    private boolean isChangePending(Object value)
    {
        ColumnPreferenceManager data = getPreference(value);
        return data == null ? false
            : data.isPendingChanges();
    }

    /**
     * Accepts either a DefaultMutableTreeNode, whose user object is unwrapped, or the object
     * itself, and returns null for anything that is not a ColumnPreferenceManager.
     */
    private ColumnPreferenceManager getPreference(Object obj)
    {
        if (obj instanceof DefaultMutableTreeNode)
        {
            obj = ((DefaultMutableTreeNode) obj).getUserObject();
        }
        return obj instanceof ColumnPreferenceManager ? (ColumnPreferenceManager) obj
            : null;
    }

    public void setSelectedGroup(String key)
    {
        // The cast assumes the model set by refreshModel is an OrderFieldsPreferenceModel; any
        // other model type throws ClassCastException here.
        OrderFieldsPreferenceModel model = (OrderFieldsPreferenceModel) preferenceTree.getModel();
        TreePath path = model.getTreePath(key);
        preferenceTree.setSelectionPath(path);
    }

    public void refreshModel()
    {
        // Replaces the whole model with the one the controller returns now, so any selection and
        // expansion state in the tree is rebuilt from that model.
        preferenceTree.setModel(controller.getFieldPreferences());
    }
}
