/*
 * Builds the strip of controls above the order confirmation table. It lays out a summary table
 * panel, a wave panel, a "Group By" radio pair and an order modification panel left to right in
 * one FormLayout row. The group-by choice starts from the master user's stored "Confirm" settings.
 * Both radio buttons share one RegroupOrdersAction that receives this panel. Callers read the
 * choice back through getStrategy, which turns "Strategy" into a DestBrokerGroupKey key class, or
 * through getGroupingBy, which returns one of the two GROUP_BY constants. The order controller
 * lives in the modification panel, so setOrderController and getOrderController pass through to
 * it.
 */
package com.rentazo.fa.view.oe.consolidator.confirm;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.oe.consolidator.confirm.actions.RegroupOrdersAction;
import com.rentazo.fa.view.oe.consolidator.confirm.group.ActionGroupStrategy;
import com.rentazo.fa.view.oe.consolidator.confirm.group.DestBrokerGroupKey;
import com.rentazo.fa.view.oe.consolidator.confirm.listeners.OrderConfirmController;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.table.TableModel;

/**
 * Container class for order controls.
 */
public class OrderControlPanel extends JPanel {
    private static final long serialVersionUID = 8357433697378935392L;
    private OrderSummaryPanel summaryPanel;
    private JPanel groupByPanel;
    private OrderModificationPanel modifyPanel;
    private WavePanel wavePanel;
    private JRadioButton sideButton;
    private JRadioButton strategyButton;

    /**
     * Components must exist before initLayout adds them to the grid, so createComponents runs
     * first.
     */
    public OrderControlPanel(TableModel summaryModel, OrderConfirmController orderStateController) {
        createComponents(summaryModel, orderStateController);
        initLayout();
    }

    public void setWaveDefaultName(String waveDefaultName) {
        if (wavePanel != null) {
            wavePanel.setWaveDefaultName(waveDefaultName);
        }
    }

    /**
     * The radio buttons are created and wired before createGroupByPanel runs, because that method
     * puts them in its ButtonGroup and selects one of them from the saved settings.
     */
    private void createComponents(TableModel summaryModel,
                                  OrderConfirmController orderStateController) {
        //groupByPanel
        sideButton = new JRadioButton("Side");
        strategyButton = new JRadioButton("Strategy");
        // One action instance serves both buttons, so choosing either one runs the same regrouping
        // with this panel as its context.
        RegroupOrdersAction action = new RegroupOrdersAction(this);
        sideButton.addActionListener(action);
        strategyButton.addActionListener(action);
    
        summaryPanel = new OrderSummaryPanel(summaryModel);
        groupByPanel = createGroupByPanel();
        modifyPanel = createModifyPanel();
        wavePanel = createWavePanel();
    }

    private void initLayout() {
        // The columns are a 5px margin, the growing summary column, then three preferred-width
        // columns for the wave, group-by and modification panels, each after a 3dlu gap. The
        // single content row fills its preferred height above a 2dlu bottom gap.
        FormLayout layout = new FormLayout("5px, pref:grow, 3dlu, pref, 3dlu, pref, 3dlu, pref", "fill:pref, 2dlu");
        setLayout(layout);
        CellConstraints cc = new CellConstraints();
        setLayout(layout);
        // Column indexes 2, 4, 6 and 8 skip the margin and gap columns.
        add(summaryPanel, cc.xy(2, 1));
        add(wavePanel, cc.xywh(4, 1, 1, 1));
        add(groupByPanel, cc.xy(6, 1));
        add(modifyPanel, cc.xy(8, 1));
    }
    
    /**
     * These values are read from the "GROUP_BY" setting and returned by getGroupingBy.
     */
    public static final String GROUP_BY_SIDE = "GroupBySide";
    public static final String GROUP_BY_STRATEGY = "GroupByStrategy";
    /**
     * Falls back to side grouping when the settings collection, its "Confirm" entry or the
     * "GROUP_BY" value is missing. Any stored value other than GROUP_BY_SIDE selects the Strategy
     * button.
     */
    private JPanel createGroupByPanel() {
        //Get the selected group by button
        SettingsCollection settings = UserData.getMasterUser().getSettingsCollection(24);
        SettingsData data = settings == null ? null : settings.get("Confirm");
        String group_by = data == null ? GROUP_BY_SIDE : data.get("GROUP_BY");
        if(group_by == null)
            group_by = GROUP_BY_SIDE;
        // Two preferred-height rows with a 1px gap stack Side above Strategy.
        FormLayout l = new FormLayout("p", "p, 1px, p");
        CellConstraints cc = new CellConstraints();
        PanelBuilder builder = new PanelBuilder(l);
        ButtonGroup group = new ButtonGroup();
        group.add(sideButton);
        group.add(strategyButton);
        if(group_by.equals(GROUP_BY_SIDE))
            sideButton.setSelected(true);
        else
            strategyButton.setSelected(true);
        builder.add(sideButton, cc.xy(1, 1));
        builder.add(strategyButton, cc.xy(1, 3));
        JPanel panel = builder.getPanel();
        panel.setBorder(ViewUtil.getTitleBorder("Group By"));
        return panel;
    }

    private OrderModificationPanel createModifyPanel() {
        return new OrderModificationPanel();
    }

    private WavePanel createWavePanel() {
        return new WavePanel();
    }

    public JTable getTable() {
        return summaryPanel.getTable();
    }

    public TableModel getSummary() {
        return summaryPanel.getTable().getModel();
    }

    /**
     * Builds a fresh strategy on each call. Only a Strategy selection sets a key class; otherwise
     * the strategy keeps whatever its constructor gives it.
     */
    public ActionGroupStrategy getStrategy() {
        ActionGroupStrategy strategy = new ActionGroupStrategy();
        if (strategyButton.isSelected()) {
            strategy.setKeyClass(DestBrokerGroupKey.class);
        }
        return strategy;
    }

    public String getWaveID() {
        return wavePanel.getWaveValue();
    }

    public OrderModificationPanel getModifier() {
        return modifyPanel;
    }

    public void setOrderController(OrderConfirmController orderController) {
        this.modifyPanel.setOrderController(orderController);
    }

    public OrderConfirmController getOrderController() {
        return this.modifyPanel.getOrderController();
    }

    /**
     * Reports strategy grouping whenever Side is not selected.
     */
    public String getGroupingBy() {
        if (this.sideButton.isSelected()) {
            return GROUP_BY_SIDE;
        } else {
            return GROUP_BY_STRATEGY;
        }
    }

    /**
     * Lets the modification panel detach its listeners before dropping it. Afterwards getTable,
     * getSummary and the controller accessors dereference null fields.
     */
    public void cleanup() {
        summaryPanel = null;
        if ( modifyPanel != null ) {
            modifyPanel.cleanup();
            modifyPanel = null;
        }
    }
    /**
     * Clicks the already selected button again so that its RegroupOrdersAction re-runs with the
     * same grouping. The selection itself does not change.
     */
    public void updateStrategySelection() {
        if ( sideButton.isSelected() ) {
            sideButton.doClick();
        } else if ( strategyButton.isSelected() ) {
            strategyButton.doClick();
        }
    }
}
