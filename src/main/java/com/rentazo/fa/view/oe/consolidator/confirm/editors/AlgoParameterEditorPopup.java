/*
 * Popup for an order confirmation table or its header that edits the algorithmic strategy
 * parameters of several orders at once. show collects the selected rows, or every row when invoked
 * from the header. Using the first row's strategy as the template, it either lists the
 * batch-editable parameters as menu items or opens the full parameter dialog directly. A chosen
 * item goes to batchEditItemSelected, which routes to a full edit or a one-parameter edit. Both
 * write the result into every collected row and refresh the table, reading the fields that show
 * filled in.
 */
package com.rentazo.fa.view.oe.consolidator.confirm.editors;

import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.algo.AlgoBatchEditParameter;
import com.rentazo.fa.data.oe.algo.AlgoStrategy;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.oe.algo.AlgoBatchEditCompleteListener;
import com.rentazo.fa.view.oe.algo.AlgoBatchEditInfo;
import com.rentazo.fa.view.oe.algo.AlgoParametersEditDialog;
import com.rentazo.fa.view.oe.algo.AlgoStrategyView;
import com.rentazo.fa.view.oe.algo.extrainfo.AlgoPanel;
import com.rentazo.fa.view.oe.consolidator.confirm.models.OrderConfirmRow;
import com.rentazo.fa.view.oe.consolidator.confirm.models.OrderDetailTableModel;
import com.rentazo.util.StringOut;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

public class AlgoParameterEditorPopup extends JPopupMenu implements ActionListener {

    /**
     * Never displayed; only its font is handed to the parameter dialog.
     */
    private JLabel dummyLabel = new JLabel("text");

    private Component origInvoker = null;
    private int origX = -1;
    private int origY = -1;
    /**
     * The click point converted from invoker to screen coordinates, used to place the full edit
     * dialog.
     */
    private Point locationOnScreen = null;
    private Window parent = null;
    private JTable sourceTable = null;
    private List<OrderConfirmRow> orderDataList = null;

    @Override
    public void actionPerformed(ActionEvent evt) {
        StringOut.println(this.getClass().getSimpleName() + " actionPerformed: " + evt);
        setVisible(false);
    }

    /**
     * Ignores any label text, so the popup never shows a title.
     */
    @Override
    public void setLabel(String text) {
        return;
    }

    /**
     * State from the previous invocation is cleared first, so an early return leaves nothing
     * stale; invokers other than a table or header do nothing.
     */
    public void show(Component invoker, int x, int y) {
        locationOnScreen = null;
        parent = null;
        orderDataList = null;
        sourceTable = null;
        origInvoker = null;
        origX = -1;
        origY = -1;
        if (invoker instanceof JTable || invoker instanceof JTableHeader) {
            JTable table = null;
            if (invoker instanceof JTable) {
                table = (JTable) invoker;
            } else {
                table = ((JTableHeader) invoker).getTable();
            }
            if (table == null) {
                return;
            }
            // A click outside any column aborts; the column index is not used further.
            int column = table.columnAtPoint(new Point(x, y));
            if (column == -1) {
                return;
            }
            int editRowCount = 0;
            // From the header the edit covers all rows, from the body only the selection; for
            // example, 3 selected rows out of 10 gives 3.
            if (invoker instanceof JTableHeader) {
                editRowCount = table.getRowCount();
            } else {
                editRowCount = table.getSelectedRowCount();
            }
            if (editRowCount < 1) {
                return;
            }
            origInvoker = invoker;
            origX = x;
            origY = y;
            sourceTable = table;
            locationOnScreen = new Point(x, y);
            SwingUtilities.convertPointToScreen(locationOnScreen, invoker);
            parent = SwingUtilities.windowForComponent(table);
            orderDataList = new ArrayList<>();
            if (invoker instanceof JTableHeader) {
                for (int row = 0; row < table.getRowCount(); row++) {
                    OrderConfirmRow orderData = getOrderData(table, row);
                    if (orderData != null) {
                        orderDataList.add(orderData);
                    }
                }
            } else {
                int[] selectedRows = table.getSelectedRows();
                for (int n = 0; n < selectedRows.length; n++) {
                    OrderConfirmRow orderData = getOrderData(table, selectedRows[n]);
                    if (orderData != null) {
                        orderDataList.add(orderData);
                    }
                }
            }
            // Rows of a model that is not an OrderDetailTableModel yield null and are skipped, so
            // the list can be shorter than editRowCount.
            if (orderDataList.size() == 0) {
                return;
            }
            // The first collected row decides the strategy, the change-order mode and the
            // parameter list for the whole batch.
            OrderConfirmRow defaultOrderData = orderDataList.get(0);
            AlgoStrategy defaultStrategy = getAlgoStrategy(defaultOrderData);
            if (defaultStrategy == null || !defaultStrategy.hasAlgoParameters()) {
                return;
            }
            boolean isChangeOrder = isChangeOrder(defaultOrderData);
            boolean singleParameterBatchEdit = false;
            // The menu appears only for two or more orders whose template strategy has at least
            // one batch-editable parameter. A single order, or a strategy without such parameters,
            // goes straight to the full dialog.
            if (orderDataList.size() > 1) {
                List<AlgoBatchEditParameter> batchEditableList = defaultStrategy.getBatchEditableParameters(isChangeOrder, true);
                if (batchEditableList != null && batchEditableList.size() > 0) {
                    singleParameterBatchEdit = true;
                }
            }
            if (singleParameterBatchEdit) {
                addBatchEditMenuItems(orderDataList);
                super.show(invoker, x, y);
            } else {
                editAllAlgoParameters();
            }
        }
    }

    private void addBatchEditMenuItems(List<OrderConfirmRow> orderDataList) {
        OrderConfirmRow defaultOrderData = orderDataList.get(0);
        NLabel label = new NLabel("Batch Edit Strategy Parameters");
        label.setFontBold();
        label.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(3, 0, 5, 0), BorderFactory.createMatteBorder(0, 0, 1, 0, Color.black)));
        JPanel header = new JPanel(new FormLayout("5px, left:default:grow, 5px", "default"));
        header.add(label, "2,1");
        add(header);
        AlgoStrategy strategy = getAlgoStrategy(defaultOrderData);
        boolean isChangeOrder = isChangeOrder(defaultOrderData);
        List<AlgoBatchEditParameter> batchEditableList = strategy.getBatchEditableParameters(isChangeOrder, true);
        add(new ClickMenuItem(" All Parameters", strategy));
        addSeparator();
        for (AlgoBatchEditParameter parameter : batchEditableList) {
            ImageIcon icon = null;
            String pname = parameter.getDisplayName();
            // Names without a leading asterisk get one space of padding, so "Volume" becomes "
            // Volume" and lines up with starred names.
            if (!pname.startsWith("*")) {
                pname = " " + pname;
            }
            ClickMenuItem item = new ClickMenuItem(pname, parameter);
            if (icon != null) {
                item.setIcon(icon);
            }
            add(item);
        }
        NLabel numOrdersLabel = new NLabel("Number of selected orders:");
        numOrdersLabel.setFontBold();
        int count = orderDataList.size();
        NLabel numOrders = new NLabel(Integer.toString(count));
        numOrders.setFontBold();
        numOrders.setForeground(new Color(0, 64, 180));
        JPanel btnPanel = new JPanel(new FormLayout("5px, default, 10px, default, 10px:grow, default, 5px", "10px, default, 2px"));
        btnPanel.add(numOrdersLabel, "2,2");
        btnPanel.add(numOrders, "4,2");
        add(btnPanel);
    }

    private void batchEditItemSelected(Object customData) {
        StringOut.println("batchEditItemSelected: " + customData);
        // The popup is hidden before any dialog opens.
        setVisible(false);
        if (customData == null) {
            return;
        }
        if (customData instanceof AlgoStrategy) {
            editAllAlgoParameters();
        } else if (customData instanceof AlgoBatchEditParameter) {
            batchEditAlgoParameter((AlgoBatchEditParameter) customData);
        }
    }

    private void editAllAlgoParameters() {
        OrderConfirmRow defaultOrderData = orderDataList.get(0);
        AlgoStrategy defaultStrategy = getAlgoStrategy(defaultOrderData);
        if (defaultStrategy == null || !defaultStrategy.hasAlgoParameters()) {
            return;
        }
        // The dialog edits a clone, so cancelling leaves the first order's strategy untouched.
        AlgoStrategy copyStrategy = (AlgoStrategy) defaultStrategy.clone();
        boolean isChangeOrder = isChangeOrder(defaultOrderData);
        SymbolData sd = getSymbolData(defaultOrderData);
        AlgoStrategyView.ViewType viewType = AlgoStrategyView.ViewType.NEW_ORDER;
        if (isChangeOrder) {
            viewType = AlgoStrategyView.ViewType.CHANGE_ORDER;
        }
        AlgoStrategyView strategyView = AlgoStrategyView.getAlgoStrategyView(copyStrategy);
        if (strategyView != null) {
            Map<String, Object> customData = new HashMap<>();
            customData.put("INCLUDE_LOGO_GRAPHIC", Boolean.TRUE);
            // With several orders the view also receives price offset options; a single order gets
            // only the logo option.
            if (orderDataList.size() > 1) {
                customData.put("USE_PRICE_OFFSET_FIELD", Boolean.TRUE);
                customData.put("PRICE_OFFSET_OTHER_MASK", 10);
            }
            strategyView.createAlgoPanel(viewType, null, sd, customData);
            strategyView.loadFromStrategy();
            AlgoParametersEditDialog dialog = new AlgoParametersEditDialog(parent, strategyView, null, dummyLabel.getFont());
            dialog.setLocation(locationOnScreen);
            dialog.setVisible(true);
            // The OK state is read right after setVisible returns, which relies on the dialog
            // blocking until it is closed.
            boolean okPressed = dialog.isOkButtonClicked();
            dialog.dispose();
            if (okPressed) {
                strategyView.saveToStrategy();
                // The edited copy is written once into a fresh attribute set using the first
                // order's symbol. Each order's own strategy then loads that set and re-prepares
                // its values against its own symbol, so one edit spreads to every row.
                OrderAttributes attributes = new OrderAttributes();
                copyStrategy.saveTo(attributes, sd);
                for (OrderConfirmRow data : orderDataList) {
                    SymbolData symbolData = getSymbolData(data);
                    AlgoStrategy strategy = getAlgoStrategy(data);
                    strategy.loadFrom(attributes);
                    strategy.prepareValuesForOrder(symbolData, false);
                }
            }
            // The table is refreshed whether OK or cancel was chosen.
            fireTableUpdate();
        }
    }

    private void batchEditAlgoParameter(AlgoBatchEditParameter parameter) {
        OrderConfirmRow defaultOrderData = orderDataList.get(0);
        AlgoStrategy defaultStrategy = getAlgoStrategy(defaultOrderData);
        if (defaultStrategy == null || !defaultStrategy.hasAlgoParameters()) {
            return;
        }
        AlgoBatchEditInfo batchEditInfo = new AlgoBatchEditInfo();
        batchEditInfo.setBatchEditParameter(parameter);
        batchEditInfo.setCustomData(null);
        // The listener, not this method, applies the result: on OK the single edited parameter is
        // applied to each collected order's strategy before the table is refreshed.
        batchEditInfo.setListener(new AlgoBatchEditCompleteListener() {
            @Override
            public void batchEditComplete(AlgoBatchEditInfo batchEditInfo) {
                if (batchEditInfo.isOK()) {
                    for (OrderConfirmRow data : orderDataList) {
                        AlgoStrategy strategy = getAlgoStrategy(data);
                        List<AlgoBatchEditParameter> list = new ArrayList<>();
                        list.add(batchEditInfo.getBatchEditParameter());
                        strategy.applyBatchEditUpdates(list);
                    }
                    fireTableUpdate();
                }
            }
        });
        AlgoPanel algoPanel = AlgoStrategyView.getBatchEditParameterPopup(defaultStrategy, batchEditInfo);
        if (algoPanel != null) {
            Container parent = SwingUtilities.windowForComponent(origInvoker);
            // Document-modal dialog parented to the original invoker's window; setVisible blocks
            // until it closes, after which it is disposed.
            NDialog algoDialog = new NDialog(parent, algoPanel.getTitle(), Dialog.ModalityType.DOCUMENT_MODAL);
            algoDialog.setLayout(new BorderLayout());
            algoDialog.add(algoPanel, BorderLayout.CENTER);
            algoDialog.add(algoDialog.createOkCancelButtonPanel(algoPanel, algoPanel), BorderLayout.SOUTH);
            algoDialog.validate();
            algoDialog.pack();
            algoDialog.setDefaultLocation(parent);
            algoDialog.setVisible(true);
            algoDialog.dispose();
        }
    }

    /**
     * Only a DefaultTableModel receives a data-changed event; other models get no notification.
     */
    private void fireTableUpdate() {
        if (sourceTable != null) {
            TableModel model = sourceTable.getModel();
            if (model instanceof DefaultTableModel) {
                ((DefaultTableModel) model).fireTableDataChanged();
            }
        }
    }

    /**
     * Menu entry carrying either the strategy, meaning all parameters, or one batch parameter,
     * which is handed to batchEditItemSelected on click.
     */
    private class ClickMenuItem extends JMenuItem implements ActionListener {
        Object customData = null;
        boolean notified = false;

        public ClickMenuItem(String text, Object customData) {
            super(text);
            this.customData = customData;
            addActionListener(this);
        }

        public void actionPerformed(ActionEvent e) {
            batchEditItemSelected(customData);
        }
    }

    private static SymbolData getSymbolData(OrderConfirmRow orderData) {
        SymbolData sd = null;
        if (orderData != null) {
            sd = orderData.getSymbolData();
        }
        return sd;
    }

    /**
     * The row's strategy is optional; an absent strategy and a null row both give null.
     */
    private static AlgoStrategy getAlgoStrategy(OrderConfirmRow orderData) {
        AlgoStrategy strategy = null;
        if (orderData != null) {
            strategy = orderData.getAlgoStrategy().orElse(null);
        }
        return strategy;
    }

    private static boolean isChangeOrder(OrderConfirmRow orderData) {
        boolean changeOrder = false;
        if (orderData != null) {
            changeOrder = orderData.isModify();
        }
        return changeOrder;
    }

    /**
     * Converts the view index to a model index, so sorting or filtering cannot pick the wrong
     * order; returns null for an out-of-range index or another kind of table model.
     */
    private static OrderConfirmRow getOrderData(JTable table, int viewRowIndex) {
        OrderConfirmRow orderData = null;
        if (table != null && viewRowIndex >= 0 && viewRowIndex < table.getRowCount()) {
            TableModel model = table.getModel();
            if (model instanceof OrderDetailTableModel) {
                OrderDetailTableModel orderDetailModel = (OrderDetailTableModel) model;
                int modelRow = table.convertRowIndexToModel(viewRowIndex);
                orderData = orderDetailModel.getRow(modelRow);
            }
        }
        return orderData;
    }
}
