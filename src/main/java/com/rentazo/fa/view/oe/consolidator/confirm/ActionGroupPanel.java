package com.rentazo.fa.view.oe.consolidator.confirm;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.plugin.action.OrderAction;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.consolidator.confirm.actions.OpenColumnPreferenceAction;
import com.rentazo.fa.view.oe.consolidator.confirm.components.EmbeddedTablePanel;
import com.rentazo.fa.view.oe.consolidator.confirm.components.EnhancedJTable;
import com.rentazo.fa.view.oe.consolidator.confirm.components.LineBorderCurveEnhancer;
import com.rentazo.fa.view.oe.consolidator.confirm.components.SideTitlebar;
import com.rentazo.fa.view.oe.consolidator.confirm.editors.DecimalCellRenderer;
import com.rentazo.fa.view.oe.consolidator.confirm.group.ActionGroup;
import com.rentazo.fa.view.oe.consolidator.confirm.listeners.BlockTableSelectionChange;
import com.rentazo.fa.view.oe.consolidator.confirm.listeners.OrderActionListenerManager;
import com.rentazo.fa.view.oe.consolidator.confirm.listeners.OrderConfirmController;
import com.rentazo.fa.view.oe.consolidator.confirm.listeners.OrderConfirmListener;
import com.rentazo.fa.view.oe.consolidator.confirm.models.ActionGroupSummaryTableModel;
import com.rentazo.fa.view.oe.consolidator.confirm.models.EnhancedDefaultTableModel;
import com.rentazo.fa.view.oe.consolidator.confirm.models.OrderConfirmModel;
import com.rentazo.fa.view.oe.consolidator.confirm.models.OrderConfirmRow;
import com.rentazo.fa.view.oe.consolidator.confirm.models.OrderDetailTableModel;
import com.rentazo.fa.view.oe.consolidator.confirm.models.OrderGroup;
import com.rentazo.fa.view.oe.consolidator.confirm.models.OrderTableConfigurator;
import com.rentazo.fa.view.oe.consolidator.confirm.resources.ConfirmResource;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;
import javax.swing.table.TableModel;

/**
 * This panel contains all necessary components to display and manage an action group.
 */
public class ActionGroupPanel extends JPanel implements OrderConfirmListener {
    public static final String LOAD = null;

    private final SideTitlebar titlebar;
    private final JTable summaryTable;
    private final EmbeddedTablePanel detailTable;
    /**
     * Field initializers run before the constructor body, so the cancel action already exists when
     * setTitle and updateCancelState use it.
     */
    private final Action cancelAction = createCancelAction();

    private final OpenColumnPreferenceAction editColumnsAction;
    private ActionGroup actionGroup;
    private LineBorderCurveEnhancer enhancer;
    private OrderConfirmController orderController;

    /**
     * Creates the panel.
     */
    public ActionGroupPanel(final OrderConfirmPanel orderConfirmPanel) {
        // The controller field is still unset here; setOrderController hands the current
        // controller to this action every time it changes.
        this.editColumnsAction = new OpenColumnPreferenceAction(this.orderController, this);
        this.titlebar = new SideTitlebar();
        this.detailTable = new EmbeddedTablePanel();
        this.detailTable.setTableConfigurator(new OrderTableConfigurator(orderConfirmPanel));
        this.summaryTable = createTable(new ActionGroupSummaryTableModel());
        // Only the last column absorbs width changes; the other columns keep their widths.
        this.summaryTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);

        initLayout();
    }

    // FORM LAYOUT --------------------------------------------------------------

    /**
     * Initializes this panel.
     */
    private void initLayout() {
        // One growing column; rows are titlebar, gap, summary table, gap, details, with 5dlu gaps.
        FormLayout layout = new FormLayout("p:g", "p, 5dlu, p, 5dlu, p");
        CellConstraints cc = new CellConstraints();

        setLayout(layout);
        // Manually adjust the summary table row height.
        this.summaryTable.setFont(LAFSettings.getDialogFont());
        // The row height is derived from the table font, so the font must be set first.
        NSwingUtils.initRowHeight(this.summaryTable, this.summaryTable.getFont());

        // Wrap the summary table in a basic panel instead of using a scroll pane.
        JPanel p = new JPanel(new BorderLayout());
        // Without a scroll pane a JTable does not place its own header, so the header is added
        // explicitly above the table.
        p.add(this.summaryTable.getTableHeader(), BorderLayout.NORTH);
        p.add(this.summaryTable, BorderLayout.CENTER);

        // Add each component to the form.
        add(this.titlebar, cc.xy(1, 1));
        add(p, cc.xy(1, 3));
        add(this.detailTable, cc.xy(1, 5));

        // The panel itself draws the gray line border, so the titlebar's outer border is turned
        // off.
        this.titlebar.setOuterBorderSuppressed(true);
        setBorder(new LineBorder(Color.GRAY));
        // updateCancelState allows for the cancel action having no titlebar button.
        this.titlebar.addAction(this.editColumnsAction);
    }

    // ACTION GROUP METHODS/ACCESSORS -------------------------------------------

    /**
     * Creates the summary table for the given model.
     */
    private JTable createTable(final TableModel model) {
        EnhancedJTable table = new EnhancedJTable(model);
        table.addSelectionChangeVerifier(BlockTableSelectionChange.getInstance());

        // Render BigDecimal values with the decimal renderer.
        table.setDefaultRenderer(BigDecimal.class, new DecimalCellRenderer());
        // Base name only; setDataModel replaces it with a title-prefixed name.
        table.setName("enhanced.table");

        return table;
    }

    /**
     * Adds an empty strategy row to the details table.
     */
    public void addStrategyRow() {
        this.detailTable.addRow();
        this.detailTable.revalidate();
    }

    /**
     * Sets the title.
     * 
     * @param title
     *            The title.
     */
    public void setTitle(final String title) {
        this.titlebar.setTitle(title);
        String label = "Cancel " + title;
        // Titles without ']' are pluralised: "Buy" gives "Cancel Buys", while "Buy [X]" gives
        // "Cancel Buy [X]".
        if (title.indexOf(']') == -1) {
            label += "s";
        }
        // Stored under a custom "label" key rather than Action.NAME, so the button text changes
        // only through updateCancelState.
        this.cancelAction.putValue("label", label);
        String desc = "This will cancel all orders of type " + title + ".";
        this.cancelAction.putValue(Action.SHORT_DESCRIPTION, desc);
    }

    /**
     * Sets the data model for this panel.
     * 
     * @param model
     *            The model.
     */
    public void setDataModel(final ActionGroup model) {
        // The model must be non-null, since its title is read here. Title "Buy" names this table
        // "Buy.summary.table".
        this.summaryTable.setName(model.getTitle() + ".summary.table");

        this.actionGroup = model;
        List<OrderGroup> groups;
        if (model != null) {
            groups = model.getOrderGroups();
            for (OrderGroup row : groups) {
                this.detailTable.addRow(row);
            }
        }

        // Each row's tables keep their current name as a suffix, e.g. "Buy" and "enhanced.table"
        // give "Buy.enhanced.table".
        this.detailTable.getRows().stream().forEach((r) -> {
            JTable parent = r.getParentTable();
            parent.setName(model.getTitle() + "." + parent.getName());

            JTable child = r.getChildTable();
            child.setName(model.getTitle() + "." + child.getName());
        });
        this.summaryTable.setModel(this.actionGroup.getSummary());

        setTitle(model.getTitle());
        // Listeners are attached after the summary model is replaced, because getTableModels reads
        // the summary table's current model. A controller must already be set.
        updateTableModelListeners(true);
        updateCancelState();

        // Runs after the listeners are attached, so any model change it causes reaches the
        // controller's listener manager.
        this.actionGroup.recalculate();
        this.detailTable.revalidate();
    }

    /**
     * Returns true if there is content within this panel.
     * 
     * @return True if there is content within this panel.
     */
    public boolean hasContent() {
        return this.detailTable.hasContent();
    }

    /**
     * Expands all rows within this panel.
     */
    public void expandAll() {
        this.detailTable.expandAll();
    }

    @Override
    public void paint(final Graphics g) {
        super.paint(g);
    }

    /**
     * Returns the data from this panel as a list of <code>OrderConfirmRow</code> objects.
     *
     * @return Returns the data from this panel as a <code>List</code>.
     */
    public List<OrderConfirmRow> getData() {
        // All rows, whatever their checkbox state.
        return getDataImpl(false, false);
    }

    /**
     * Returns a list of the checked order confirmation rows.
     * 
     * @return List of the checked order confirmation rows.
     */
    public List<OrderConfirmRow> getCheckedData() {
        return getDataImpl(true, true);
    }

    /**
     * Returns a list of the unchecked order confirmation rows.
     * 
     * @return List of the unchecked order confirmation rows.
     */
    public List<OrderConfirmRow> getUncheckedData() {
        // Only rows that are both unchecked and enabled.
        return getDataImpl(true, false);
    }

    /**
     * Returns a list of order confirmation rows according to the given checked
     * state.
     * 
     * @param useCheckboxes
     *            Whether to use the checked state.
     * @param checked
     *            The checked state to match.
     * @return List of rows.
     */
    private List<OrderConfirmRow> getDataImpl(final boolean useCheckboxes, final boolean checked) {
        List<OrderConfirmRow> data = new ArrayList<>();
        // Only OrderDetailTableModel instances contribute rows; other models are skipped.
        List<TableModel> models = this.detailTable.getData();
        for (TableModel model : models) {
            if (model instanceof OrderDetailTableModel) {
                OrderDetailTableModel tm = (OrderDetailTableModel) model;
                data.addAll(getRows(tm, useCheckboxes, checked));
            }
        }
        return data;
    }

    /**
     * Returns the order confirmation rows from the given model according to the
     * checked state.
     * 
     * @param tm
     *            The table model.
     * @param useCheckboxes
     *            Whether to use the checked state.
     * @param keepChecked
     *            The checked state to match.
     * @return The rows.
     */
    private List<OrderConfirmRow> getRows(final OrderDetailTableModel tm, final boolean useCheckboxes, final boolean keepChecked) {
        List<OrderConfirmRow> rows = tm.getRows();
        if (!useCheckboxes) {
            // Without checkbox filtering the model's row list is returned as is.
            return rows;
        }

        int len = rows.size();
        List<OrderConfirmRow> list = new ArrayList<>(len);
        for (int i = 0; i < len; i++) {
            // Relies on the checked state being indexed in the same order as getRows().
            boolean isChecked = tm.isChecked(i);
            if (keepChecked) {
                if (isChecked) {
                    list.add(rows.get(i));
                }
            } else if (!isChecked && rows.get(i).isEnabled()) {
                list.add(rows.get(i));
            }
        }
        return list;
    }

    /**
     * Returns the location of the given object.
     * 
     * @param object
     *            The object to search.
     * @return Location relative to this panel; null if the object cannot be
     *         found.
     */
    public Point getLocation(final Object object) {
        Point loc = this.detailTable.getLocation(object);
        if (loc != null) {
            // Converts from details-table coordinates to this panel's coordinates; a null result
            // is passed through.
            loc = SwingUtilities.convertPoint(this.detailTable, loc, this);
        }
        return loc;
    }

    /**
     * Returns the action group.
     * 
     * @return Action group.
     */
    public ActionGroup getActionGroup() {
        return this.actionGroup;
    }

    /**
     * Marks the given action as selected.
     * 
     * @param action
     *            The action.
     * @return The result reported by the details table.
     */
    public boolean setActionSelected(final OrderAction action) {
        return this.detailTable.setRowSelected(action);
    }

    /**
     * Returns a list of all table models for this panel.
     * 
     * @return The table models.
     */
    public List<TableModel> getTableModels() {
        List<TableModel> all = this.detailTable.getTableModels();
        // The summary model always comes first, followed by the detail models; the extra slot is
        // for the summary.
        List<TableModel> models = new ArrayList<>(all.size() + 1);
        models.add(this.summaryTable.getModel());
        models.addAll(all);
        return models;
    }

    /**
     * Adds or removes the listeners.
     * 
     * @param add
     *            True to add listeners, false to remove.
     */
    private void updateTableModelListeners(final boolean add) {
        // Does nothing until a data model is set. Otherwise a controller is required, because its
        // listener manager is read.
        if (this.actionGroup != null) {
            List<TableModel> models = getTableModels();
            // The same manager is registered both as table model listener and, where supported, as
            // list selection listener.
            OrderActionListenerManager listener = getOrderController().getActionListenerManager();
            for (TableModel model : models) {
                if (add) {
                    model.addTableModelListener(listener);
                    if (model instanceof EnhancedDefaultTableModel) {
                        ((EnhancedDefaultTableModel) model).addListSelectionListener(listener);
                    }
                } else {
                    model.removeTableModelListener(listener);
                    if (model instanceof EnhancedDefaultTableModel) {
                        ((EnhancedDefaultTableModel) model).removeListSelectionListener(listener);
                    }
                }
            }
        }
    }

    /**
     * Returns the details table panel.
     * 
     * @return The panel.
     */
    public EmbeddedTablePanel getDetailsPane() {
        return this.detailTable;
    }

    // EXECUTION -------------------------------------------------------------

    /**
     * Does nothing.
     * 
     * @param cancellable
     *            True if cancellable; otherwise false.
     */
    private void setCancellable(final boolean cancellable) {
    }

    private boolean isCancellable() {
        OrderConfirmController ctrl = getOrderController();
        // Cancelling is only possible in replace mode, and never without a controller.
        return ctrl == null ? false : ctrl.isReplaceMode();
    }

    // CANCEL ACTION METHODS --------------------------------------------------------

    /**
     * Updates the cancel button's text and text position.
     */
    private void updateCancelState() {
        setCancellable(isCancellable());

        // The cancel action may have no button in the titlebar; then nothing is changed.
        JButton button = getActionButton(this.cancelAction);
        if (button != null) {
            button.setText((String) this.cancelAction.getValue("label"));
            button.setHorizontalTextPosition(SwingConstants.RIGHT);
            button.setVerticalTextPosition(SwingConstants.CENTER);
        }
    }

    public OrderConfirmController getOrderController() {
        return this.orderController;
    }

    public void setOrderController(final OrderConfirmController orderController) {
        this.orderController = OrderConfirmController.replace(this, this.orderController, orderController);
        // Keeps the edit-columns action pointed at the current controller.
        this.editColumnsAction.setController(this.orderController);
    }

    @Override
    public void orderCheckedChanged(final OrderConfirmModel model) {
        updateEnabledState();
    }

    @Override
    public void orderEnabledChanged(final OrderConfirmModel model) {
        updateEnabledState();
    }

    @Override
    public void orderModeChanged(final OrderConfirmModel model) {
        // A mode change affects only the cancel state, not button enablement.
        updateCancelState();
    }

    @Override
    public void orderSelectionChanged(final OrderConfirmModel model) {
        updateEnabledState();
    }

    /**
     * Enables the titlebar action buttons only while orders are selected.
     */
    private void updateEnabledState() {
        List<JButton> buttons = this.titlebar.getActionButtons();
        if (buttons.size() > 0) {
            // Needs a controller. Buttons are enabled when its model reports at least one selected
            // row.
            List<OrderConfirmRow> orders = getOrderController().getModel().getSelectedOrderConfirmRows();
            boolean enabled = orders.size() > 0;
            for (JButton button : buttons) {
                button.setEnabled(enabled);
            }
        }
    }

    /**
     * Cancels all orders.
     */
    private void cancelOrders() {
        // Cancels every row in this panel, checked or not.
        getOrderController().cancelOrders(getData());
    }

    /**
     * Returns the button control for the given action.
     * 
     * @param action
     *            The action to find.
     * 
     * @return The button if found.
     */
    public JButton getActionButton(final Action action) {
        List<JButton> buttons = this.titlebar.getActionButtons();
        for (JButton button : buttons) {
            // Matches by identity, not by equals.
            if (button.getAction() == action) {
                return button;
            }
        }
        return null;
    }

    /**
     * Creates a cancel action.
     * 
     * @return The new cancel action.
     */
    private Action createCancelAction() {
        AbstractAction action = new AbstractAction() {
            @Override
            public void actionPerformed(final ActionEvent evt) {
                cancelOrders();
            }
        };
        action.putValue(Action.SMALL_ICON, ConfirmResource.getConfirmIcon(4));
        return action;
    }

    // LIFECYCLE METHODS -----------------------------------------------------------

    @Override
    public void cleanup() {
        // Must run before actionGroup and orderController are cleared, since listener removal
        // needs both.
        updateTableModelListeners(false);
        if (this.detailTable != null) {
            this.detailTable.cleanup();
        }
        if (this.actionGroup != null) {
            this.actionGroup.cleanup();
            // Clearing the group makes a repeated cleanup skip listener removal and group cleanup.
            this.actionGroup = null;
        }
        this.orderController = null;
    }
}
