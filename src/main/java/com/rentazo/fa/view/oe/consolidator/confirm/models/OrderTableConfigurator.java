/*
 * Sets up and tears down the Swing tables of the order confirm view, choosing the work from the
 * runtime type of each table's model. For destination/strategy tables it installs the cell editors
 * supplied by the model's column models, registers them with the confirm panel and wraps the
 * renderers; for order detail tables it applies each column model and wraps the renderers.
 * unconfigureTable reverses these steps, and cleanup drops the panel and listener references, so
 * it belongs after the last unconfigureTable call.
 */
package com.rentazo.fa.view.oe.consolidator.confirm.models;

import com.rentazo.fa.view.oe.consolidator.confirm.OrderConfirmPanel;
import com.rentazo.fa.view.oe.consolidator.confirm.components.TableConfigurator;
import com.rentazo.fa.view.oe.consolidator.confirm.editors.DestStrategyCellRenderer;
import com.rentazo.fa.view.oe.consolidator.confirm.editors.EditorPopupListener;
import com.rentazo.fa.view.oe.consolidator.confirm.editors.OrderDetailCellRenderer;
import com.rentazo.fa.view.tm.table.resource.editor.BrokerStrategyEditor;

import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/** Handles configuring the specific columns and cell editors for the various tables
*/
public class OrderTableConfigurator implements TableConfigurator {
    // ========== Fields ===============================================================================================
    private EditorPopupListener popupListener;

    /**
     * configureTable for destination/strategy tables needs this set; the matching unconfigure
     * checks it for null so it can still run after cleanup.
     */
    private OrderConfirmPanel orderConfirmPanel = null;

    // ---------- Constructor --------------------------------------------------------------------------------------

    /** Instantiates the table configurator 
     * @param orderConfirmPanel */
    public OrderTableConfigurator(OrderConfirmPanel orderConfirmPanel) {
        // A single listener instance is added to every table and header this configurator sets up,
        // so unconfigureTable removes exactly the object that was added.
        popupListener = new EditorPopupListener();
        this.orderConfirmPanel = orderConfirmPanel;
    }

    // ========== Methods ==============================================================================================
    @Override
    public void configureTable(final JTable table) {
        final TableModel model = table.getModel();
        // With reordering off, header columns stay in model order, which the index-based getColumn
        // lookups below rely on.
        table.getTableHeader().setReorderingAllowed(false);

        // Any other model type only gets the reordering setting above.
        if (model instanceof OrderDetailTableModel) {
            configureTable(table, (OrderDetailTableModel) model);
        } else if (model instanceof ActionGroupSummaryTableModel) {
            configureTable(table, (ActionGroupSummaryTableModel) model);
        } else if (model instanceof DestStrategyTableModel) {
            configureTable(table, (DestStrategyTableModel) model);
        }
    }

    @Override
    public void unconfigureTable(final JTable table) {
        final TableModel model = table.getModel();
        if (model instanceof OrderDetailTableModel) {
            unconfigureTable(table, (OrderDetailTableModel) model);
        } else if (model instanceof ActionGroupSummaryTableModel) {
            unconfigureTable(table, (ActionGroupSummaryTableModel) model);
        } else if (model instanceof DestStrategyTableModel) {
            unconfigureTable(table, (DestStrategyTableModel) model);
        }
    }

    /**
     * Editors come from the model's column models rather than the table, and both editor types are
     * registered with the panel so unconfigureTable can deregister the same instances.
     */
    private void configureTable(final JTable table, final DestStrategyTableModel model) {
        /* extract the column model from the table */
        final TableColumnModel cm = table.getColumnModel();

        /* configure the strategy column */
        int col = model.getStrategyColumnNum();
        // The model's strategy column number is used directly as a column-model index.
        TableColumn tc = cm.getColumn(col);
        final ActionFieldColumnModel column = model.getStrategyColumnModel();
        if (column != null) {
            final TableCellEditor editor = column.getCellEditor();
            if (editor != null) {
                tc.setCellEditor(editor);
                // Only BrokerStrategyEditor instances are registered; other editors are installed
                // without a panel listener.
                if ( editor instanceof BrokerStrategyEditor ) {
                    orderConfirmPanel.addBrokerStrategyEditorListener((BrokerStrategyEditor) editor);
                }
            }

            /* configure the destination column */
            col = model.getDestinationColumnNum();
            // The destination column is set up only when a strategy column model exists, and its
            // column model is dereferenced without a null check.
            tc = cm.getColumn(col);
            final ActionFieldColumnModel acm = model.getDestinationColumnModel();
            final TableCellEditor em = acm.getCellEditor();
            if (em != null) {
                tc.setCellEditor(em);
                if ( em instanceof ConfirmDestinationEditor ) {
                    orderConfirmPanel.addDestinationEditorListener((ConfirmDestinationEditor) em);
                }
            }
        }

        for (int r = 1; r < model.getColumnCount(); r++) {
            // Evaluated on each pass from the panel's grouping type; true when grouping is by
            // strategy.
            final boolean isNeutral = orderConfirmPanel.getGroupingType() == OrderConfirmPanel.GROUPING_TYPE.STRATEGY;
            tc = cm.getColumn(r);
            if (tc != null) {
                // Column 0 is skipped by the loop start, so only columns 1 and up are wrapped; the
                // wrapper receives the current renderer to delegate to.
                final TableCellRenderer renderer = new DestStrategyCellRenderer(tc.getCellRenderer(), isNeutral);
                tc.setCellRenderer(renderer);
            }
        }

        /* add popup listeners */
        table.addMouseListener(popupListener);
        table.getTableHeader().addMouseListener(popupListener);
    }

    private void configureTable(final JTable table, final OrderDetailTableModel model) {
        /* extract the column model from the table */
        final TableColumnModel cm = table.getColumnModel();
        // Taking the smaller count keeps both lookups in range, e.g. a table with 5 view columns
        // and a model with 7 configures only columns 0 to 4.
        final int count = Math.min(cm.getColumnCount(), model.getColumnCount());

        /* add cell renderers */
        for (int i = 0; i < count; i++) {
            final TableColumn tc = cm.getColumn(i);

            final ActionFieldColumnModel column = model.getColumn(i);
            // Column settings are applied first so the wrapper below receives whatever renderer
            // apply installed.
            column.apply(tc);
           
            if (tc != null) {
                final TableCellRenderer renderer = new OrderDetailCellRenderer(tc.getCellRenderer());
                tc.setCellRenderer(renderer);
            }
        }

        /* add popup listeners */
        table.addMouseListener(popupListener);
        table.getTableHeader().addMouseListener(popupListener);
    }

    /**
     * Summary tables need no column setup, so nothing is added here and nothing is removed on
     * unconfigure.
     */
    private void configureTable(final JTable table, final ActionGroupSummaryTableModel model) {
        // intentionally left blank: no specific configuration required
    }

    /**
     * Only the popup listeners are removed; the wrapped renderers stay on the columns.
     */
    private void unconfigureTable(final JTable table, final OrderDetailTableModel model) {
        /* remove popup listeners */
        table.getTableHeader().removeMouseListener(popupListener);
        table.removeMouseListener(popupListener);
    }

    private void unconfigureTable(final JTable table, final ActionGroupSummaryTableModel model) {
        // intentionally left blank: no specific configuration required
    }

    /**
     * Clears renderers on the strategy column and on columns 1 and up. A null renderer makes
     * JTable fall back to its default renderer for the column class. The broker strategy and
     * destination listeners are removed only while the panel reference is still set.
     */
    private void unconfigureTable(final JTable table, final DestStrategyTableModel model) {
        /* extract the column model from the table */
        final TableColumnModel cm = table.getColumnModel();

        /* unconfigure the strategy column */
        final int col = model.getStrategyColumnNum();
        final TableColumn tc = cm.getColumn(col);
        final ActionFieldColumnModel column = model.getStrategyColumnModel();
        if (column != null) {
            final TableCellEditor editor = column.getCellEditor();
            if (editor != null && editor instanceof BrokerStrategyEditor && orderConfirmPanel != null ) {
                orderConfirmPanel.removeBrokerStrategyEditorListener((BrokerStrategyEditor)editor);
            }

            /* unconfigure the destination column */
            final TableCellEditor em = model.getDestinationColumnModel().getCellEditor();
            if (em instanceof ConfirmDestinationEditor && orderConfirmPanel != null ) {
                orderConfirmPanel.removeDestinationEditorListener((ConfirmDestinationEditor) em);
            }
        }

        // The strategy column's renderer is cleared even when the model has no strategy column
        // model.
        tc.setCellRenderer(null);
        
        for (int r = 1; r < model.getColumnCount(); r++) {
            final TableColumn tcRender = cm.getColumn(r);
            if (tcRender != null) {
                tcRender.setCellRenderer(null);
            }
        }

        /* remove popup listeners */
        table.removeMouseListener(popupListener);
        table.getTableHeader().removeMouseListener(popupListener);
        // The model is cleared last, after listeners are detached and renderers reset.
        model.clear();
    }    
    
    @Override
    public void cleanup() {
        // After this, unconfigureTable for destination/strategy tables skips editor deregistration
        // because the panel reference is null.
        orderConfirmPanel = null;
        popupListener = null;
    }
}
