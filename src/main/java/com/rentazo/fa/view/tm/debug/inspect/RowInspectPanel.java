/*
 * Shows details of the first row selected in the table panel's tree table: a one-line summary of
 * its row key and a debug view of its order message. The panel listens to the table's selection
 * only while active. InspectView activates it for LEVEL2 and deactivates it for every other mode,
 * and each activation reloads the current selection. discard unhooks the listener and drops the
 * message component.
 */
package com.rentazo.fa.view.tm.debug.inspect;

import com.rentazo.fa.data.tm.calculator.row.RowKey;
import com.rentazo.fa.data.tm.composite.Composite;
import com.rentazo.fa.data.tm.debug.OrderMessageDebugDataProvider;
import com.rentazo.fa.data.tm.treetable.TreeTableNodes;
import com.rentazo.fa.view.tm.container.TableTMPanel;
import com.rentazo.fa.view.tm.debug.DebugOrderMessageComponent;
import com.rentazo.fa.view.tm.table.tree.AbstractTreeTableNode;

import javax.swing.JLabel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class RowInspectPanel extends AbstractInspectPanel
        implements
            ListSelectionListener {

    /**
     * Example: id 42, a field, 3 aggregated rows, level 2 and parent 7 give "ID{42}, <field debug
     * text>, #AGG{3}, LEVEL{2}, PARENT{7}".
     */
    static final String ROW_INFO = "ID{%s}, %s, #AGG{%d}, LEVEL{%d}, PARENT{%s}";
    private final JLabel rowInfo = new JLabel();

    private DebugOrderMessageComponent orderMessageComponent;
    /**
     * Tracks whether this panel is registered on the table, so setActive can skip repeated calls
     * instead of adding the listener twice.
     */
    private boolean isActive = false;

    // ********************************************************************************
    public RowInspectPanel(final TableTMPanel delegatePanel) {
        super(InspectDock.InspectMode.LEVEL2, delegatePanel);
        rowInfo.setFont(getFont());
        orderMessageComponent = new DebugOrderMessageComponent();

        add(rowInfo, "spanx, pushx, growx, wrap 1");
        add(orderMessageComponent.getComponent(), "dock center");
    }

    @Override
    protected void discard() {
        // Returns early once isDiscarded is set, so repeated discard calls are no-ops.
        if (isDiscarded) {
            return;
        }
        // The listener is removed before orderMessageComponent is nulled, so a late selection
        // event cannot reach updateSelection with no component.
        delegatePanel.getTreeTMTable().removeListSelectionListener(this);
        setActive(false);
        removeAll();
        orderMessageComponent = null;
        super.discard();

    }

    void setActive(final boolean isActive) {
        // Calls that repeat the current state return here, keeping exactly one registration on the
        // table.
        if (this.isActive == isActive) {
            return;
        }
        if (isActive) {
            delegatePanel.getTreeTMTable().addListSelectionListener(this);
            // Activating loads the selection made while the panel was hidden, since no events were
            // received then.
            updateSelection();
        } else {
            delegatePanel.getTreeTMTable().removeListSelectionListener(this);
        }
        this.isActive = isActive;
    }

    @Override
    public void valueChanged(final ListSelectionEvent e) {
        // Skips intermediate events while a selection is still being dragged; only the settled
        // selection triggers a reload.
        if (e.getValueIsAdjusting()) {
            return;
        }
        updateSelection();
    }

    private void updateSelection() {
        final TreeTableNodes nodes = delegatePanel.getTreeTMTable().getSelectedNodes();
        if (nodes.isEmpty()) {
            // With nothing selected, the label is blanked and the debug component gets a null
            // provider.
            rowInfo.setText("");
            orderMessageComponent.setDebugDataProvider(null);
        } else {
            // Only the first selected node is shown. updateRowInfo casts it to
            // AbstractTreeTableNode.
            final Composite compositeProvider = nodes.first().get();
            orderMessageComponent.setDebugDataProvider(new OrderMessageDebugDataProvider(compositeProvider));
            updateRowInfo(compositeProvider);
        }
    }

    private void updateRowInfo(final Composite compositeProvider) {
        final AbstractTreeTableNode node = (AbstractTreeTableNode) compositeProvider;
        final RowKey key = node.getRowKey();
        try {
            // The %d slots need integral values from getSize and getLevel. Any exception from the
            // getters or from formatting is printed, and the label keeps its previous text.
            final String rowInfo = String.format(ROW_INFO,
                    key.getId(),
                    key.getField().toDebugString(),
                    node.getSize(),
                    key.getLevel(),
                    key.getParentId());

            this.rowInfo.setText(rowInfo);

        } catch (final Exception e) {
            e.printStackTrace();
        }
    }
}
