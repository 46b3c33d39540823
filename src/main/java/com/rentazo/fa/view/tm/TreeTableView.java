/*
 * Binds one TMView, plus a portfolio name that is empty for tabs without a portfolio, to a tree
 * row component and the TreeTMTable built on it, and adds a freeze table on demand that shares the
 * row component's selection model. The constructor registers the tree table on the TMView event
 * bus and installs a keyboard select-all action; cleanup undoes both, drops the freeze table and
 * cleans up the tree table. Edit-lock changes reach the tree table, the row component and the
 * freeze table when it exists.
 */
package com.rentazo.fa.view.tm;

import ca.odell.glazedlists.swing.DefaultEventSelectionModel;

import com.google.common.base.Optional;
import com.rentazo.fa.data.tm.TMProperties;
import com.rentazo.fa.data.tm.TMView;
import com.rentazo.fa.data.tm.calculator.row.RowKey;
import com.rentazo.fa.data.tm.treetable.ColumnFormat;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.tm.filter.ColumnFilterDataProvider;
import com.rentazo.fa.view.tm.menu.action.ActionFactory;
import com.rentazo.fa.view.tm.table.TMTableUtil;
import com.rentazo.fa.view.tm.table.freeze.FreezeTMTable;
import com.rentazo.fa.view.tm.table.freeze.FreezeTableView;
import com.rentazo.fa.view.tm.table.tree.AbstractTreeTableNode;
import com.rentazo.fa.view.tm.table.tree.NodeWatcher;
import com.rentazo.fa.view.tm.table.tree.TreeTMTable;
import com.rentazo.fa.view.tm.table.tree.TreeTableFormat;
import com.rentazo.fa.view.tm.table.tree.TreeTableRowComponent;

import javax.swing.AbstractAction;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * A logical and not a visual view... of the tree...
 */
public class TreeTableView implements FreezeTableView {

    private final TreeTableRowComponent treeTableRowComponent;

    private final TreeTMTable treeTMTable;

    /**
     * Absent until getOrCreateFreezeTMTable runs, and absent again after clearFreezeTable.
     */
    private Optional<FreezeTMTable> freezeTreeTMTableOptional = Optional.absent();

    private final TMView tmView;

    private final String portfolioName; //populated if belongs to a portfolio based tab, otherwise the empty string.
    private final AbstractAction selectAllAction;

    public TreeTableView(final TMView tmView) {
        this(tmView, "");
    }

    public TreeTableView(final TMView tmView, final String portfolioName) {
        this.tmView = tmView;
        this.portfolioName = portfolioName;

        final TreeTableRowComponent treeTableRowComponent = new TreeTableRowComponent(tmView, portfolioName);

        this.treeTableRowComponent = treeTableRowComponent;
        this.treeTMTable = new TreeTMTable(treeTableRowComponent);

        // The returned action is kept so cleanup can uninstall this same instance.
        this.selectAllAction = ActionFactory.installKeyboardSelectAllAction(this, treeTableRowComponent.getComponent());

        // The registration lasts until cleanup unregisters the same table.
        TMViews.TMVIEW_EVENT_BUS.register(treeTMTable);
    }

    public void cleanup() {

        TMViews.TMVIEW_EVENT_BUS.unregister(treeTMTable);

        ActionFactory.unInstallKeyboardSelectAllAction(selectAllAction, treeTableRowComponent.getComponent());

        // The freeze table is cleaned up before the tree table it mirrors.
        clearFreezeTable();

        this.treeTMTable.cleanup();
    }

    public TMView getTMView() {
        return tmView;
    }

    /**
     * Returns the portfolio name, which is empty for tabs without a portfolio.
     */
    public String getPortfolioId() {
        return portfolioName;
    }

    public TreeTableRowComponent getTreeTableRowComponent() {
        return treeTableRowComponent;
    }

    public TreeTMTable getTreeTMTable() {
        return treeTMTable;
    }

    public JTable getTableComponent() {
        return treeTableRowComponent.getComponent();
    }

    public ColumnFilterDataProvider getFilterDataProvider() {
        return treeTMTable.getFilterDataProvider();
    }

    /***
     *
     * @return the view that the table is in...
     */
    public View getParentView() {
        return treeTMTable.getParentView();
    }

    @Override
    public FreezeTMTable getOrCreateFreezeTMTable() {
        // Built on the first call and then reused, so every later call returns the same table
        // until clearFreezeTable. It starts with an empty tree format and new TMProperties, and
        // shares the row component's selection model so both tables select the same rows.
        if (!freezeTreeTMTableOptional.isPresent()) {

            // make an empty tree table format for use when initialized
            final TreeTableFormat treeTableFormat = TreeTableFormat.createEmptyTreeFormat(tmView);

            // share the selection model of the tree row component
            final DefaultEventSelectionModel<AbstractTreeTableNode> eventSelectionModel = treeTableRowComponent.getEventSelectionModel();

            // create a FreezeTable to use with the freeze tree table
            final FreezeTMTable freezeTreeTable = new FreezeTMTable(this, eventSelectionModel, treeTableFormat, tmView, new TMProperties());
            freezeTreeTMTableOptional = Optional.of(freezeTreeTable);
        }

        return freezeTreeTMTableOptional.get();
    }

    @Override
    public void clearFreezeTable() {
        // With no freeze table this only leaves the field absent, so repeat calls do nothing more.
        if (freezeTreeTMTableOptional.isPresent()) {
            freezeTreeTMTableOptional.get().cleanup();
        }

        freezeTreeTMTableOptional = Optional.absent();
    }

    @Override
    public ScrollStrutComponent createScrollStrutComponent() {
        // Returns null when no scroll pane is found around the row component's parent.
        final JScrollPane scrollPane = TMTableUtil.findScrollPane(treeTableRowComponent.getComponent().getParent());

        if (scrollPane != null) {
            return new ScrollStrutComponent(scrollPane.getHorizontalScrollBar());
        }

        return null;
    }


    public void watchNodeSubscribe(final RowKey key, final NodeWatcher nodeWatcher) {
        treeTableRowComponent.watchNodeSubscribe(key, nodeWatcher);
    }

    public void watchNodeUnsubscribe(final RowKey key, final NodeWatcher nodeWatcher) {
        treeTableRowComponent.watchNodeUnsubscribe(key, nodeWatcher);
    }

    public JTable getFreezeTableComponent() {
        // Returns null rather than creating a freeze table.
        if (freezeTreeTMTableOptional.isPresent()) {
            return freezeTreeTMTableOptional.get().getTableComponent();
        }
        return null;
    }

    public void setColumnColumnFormat(final ColumnFormat columnFormat) {
        treeTMTable.setColumnFormat(columnFormat);
    }

    public void setEditLockedChanged(final boolean locked) {

        // The tree table, the row component and any freeze table all get the same lock state, so
        // their editing stays in step.
        treeTMTable.setEditLockedChanged(locked);
        treeTableRowComponent.setEditLockedChanged(locked);

        if (freezeTreeTMTableOptional.isPresent()) {
            freezeTreeTMTableOptional.get().setEditLockedChanged(locked);
        }
    }

}
