/*
 * Swing action that collects orders and opens them on a chart. It works either from an account
 * view, using one row adaptor or the selected table rows, or from a trade manager table, using one
 * navigation node or the selected nodes. The constructor fixes the source: account-view
 * constructors set accountView, and table constructors set table. Orders flagged as done away are
 * left out with a warning. A chart window is launched only if any orders remain, and an optional
 * "screenPoint" Point stored on the action positions that window.
 */
package com.rentazo.fa.view.oe;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.rentazo.fa.data.MessageTableRowAdaptor;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.tm.calculator.provider.OrderCalculatorProvider;
import com.rentazo.fa.data.tm.treetable.TreeTableNode;
import com.rentazo.fa.view.DockingState;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.WindowManager;
import com.rentazo.fa.view.chart.ChartParentFrame;
import com.rentazo.fa.view.oe.preferences.OEAccountViewPrefs;
import com.rentazo.fa.view.tm.table.TMTable;
import com.rentazo.fa.view.tm.table.tree.AbstractTreeTableNode;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JOptionPane;

public class OrderAnalyzeAction extends AbstractAction
{
    /**
     * Docking states passed on every chart launch by both paths.
     */
    private static Set<DockingState> DOCKING_LAYOUT_STATE = EnumSet.of(DockingState.ALWAYS_OPEN_AS_FLOATING, DockingState.HIDDEN_INITIALLY);
    private OEAccountView accountView;
    private TMTable table = null;
    private AbstractTreeTableNode  navPointNode= null;
    private MessageTableRowAdaptor messageAdapter = null;

    /**
     * Without an adaptor the action charts the view's selected rows; passing an adaptor restricts
     * it to that row's order.
     */
    public OrderAnalyzeAction(OEAccountView accountView) {
        putValue(Action.NAME, "Analyze Order");
        this.accountView = accountView;
    }

    public OrderAnalyzeAction(OEAccountView accountView, MessageTableRowAdaptor messageAdapter) {
        putValue(Action.NAME, "Analyze Order");
        this.accountView = accountView;
        this.messageAdapter = messageAdapter;
    }

    
    /**
     * Table constructors take the display name from the caller, while account constructors use a
     * fixed name.
     */
    public OrderAnalyzeAction(TMTable table, String name)
    {
        putValue(Action.NAME, name);
        this.table = table;
    }
    
    public OrderAnalyzeAction(TMTable table, String name, AbstractTreeTableNode  navPointNode)
    {
        putValue(Action.NAME, name);
        this.table = table;
        this.navPointNode = navPointNode;
    }

    @Override
    public void actionPerformed( ActionEvent e )
    {
        // Exactly one of table and accountView must be set; if both or neither are, for example
        // after a constructor got a null argument, the action does nothing.
        if (table!=null && accountView==null)
        {
            launchedFromTradeManager();
        }
        else if (table==null && accountView!=null)
        {
            launchedFromAccountPlus();
        }
    }

    
    /**
     * called from an account view
     */
    private void launchedFromAccountPlus()
    {
        boolean isOKToProcess = true;
        // History views can only be analyzed when grouped by original order ID; otherwise the user
        // is warned and the action ends whichever button is chosen.
        if (accountView instanceof OEHistoryView) {
            isOKToProcess = ((OEHistoryView)accountView).isOriginalOrderID();
            if (!isOKToProcess) {
                Object[] options = { "Open Preferences...", "Close" };
                int retOption = JOptionPane.showOptionDialog(accountView,
                                                             "<html>To analyze an order from the Trade History,<br>the setting <b>Grouped by Original OrderID</b><br>must be selected in the Account Preferences.</html>",
                                                             "Warning",
                                                             JOptionPane.YES_NO_OPTION,
                                                             JOptionPane.WARNING_MESSAGE,
                                                             null,
                                                             options,
                                                             options[0]);
                // showOptionDialog returns the index of the chosen option, so YES_OPTION (0) means
                // "Open Preferences..."; "Close" returns 1 and closing the dialog returns -1, and
                // both do nothing.
                if (retOption == JOptionPane.YES_OPTION) {
                    accountView.parent.doPreferences(OEAccountViewPrefs.getTitle2());
                }
                return;
            }
        }
        if (isOKToProcess) {
            boolean hasDoneAway = false;
            List<OEMessage> messages = new ArrayList<OEMessage>();
            // With a row adaptor only its single order is considered, and the table selection is
            // ignored.
            if (messageAdapter != null){
                boolean addMessage = true;
                OEMessage message = messageAdapter.getOrderMessage();
                if (message != null) {
                    // field 127 holds the order flags; 0x10 marks a done away order
                    OEFieldLong flagsField = message.getLong(127);
                    if (flagsField != null) {
                        int flags = flagsField.getInteger();
                        // A done away order is skipped and remembered, so one warning covers the
                        // whole selection.
                        if ((flags & 0x10) == 0x10) {
                            addMessage = false;
                            hasDoneAway = true;
                        }
                    }
                    if (addMessage) {
                        messages.add(message);
                    }
                }
            }
            else {
                OELogTableModel tableModel = accountView.getTableModel();
                int[] selectedRows = accountView.getTableView().getSelectedRows();
                for (int row : selectedRows) {
                    boolean addMessage = true;
                    // Rows with no message are skipped without any warning.
                    OEMessage message = tableModel.getRowMessage(row);
                    if (message != null) {
                        OEFieldLong flagsField = message.getLong(127);
                        if (flagsField != null) {
                            int flags = flagsField.getInteger();
                            if ((flags & 0x10) == 0x10) {
                                addMessage = false;
                                hasDoneAway = true;
                            }
                        }
                        if (addMessage) {
                            messages.add(message);
                        }
                    }
                }   
            }
            // The warning appears even if other orders are still charted, and it is shown before
            // the chart opens.
            if (hasDoneAway) {
                JOptionPane.showMessageDialog(accountView,
                                              "<html>The selection contained one or more done away orders<br>which cannot be analyzed on a chart.</html>",
                                              "",
                                              JOptionPane.WARNING_MESSAGE);
            }
            if (!messages.isEmpty()) {
                ChartParentFrame frame = WindowManager.getInstance().launchChart(false, DOCKING_LAYOUT_STATE);
                // The second argument is true only when the chart did not open with its default
                // layout.
                frame.getMChartView().addOrder(messages, !frame.viewOpenedWithDefaultLayout());
                // see if we are to launch in a specific screen point.
                Object pointObject = this.getValue("screenPoint");
                if (pointObject instanceof Point)
                {
                    Point point = (Point)pointObject;
                    Dimension dim = frame.getSize();
                    // If the frame reports no size, its preferred size is used to fit the popup
                    // placement.
                    if (dim == null) {
                        dim = frame.getPreferredSize();
                    }
                    point = ILFrame.getLocationForPopup(point.x, point.y, dim);
                    frame.setLocation(point);
                }
            }
        }
    }

    /**
     * called with TradeManager
     */
    private void launchedFromTradeManager()
    {
        boolean hasDoneAway = false;
        List<OEMessage> messages = new ArrayList<OEMessage>();
        
        Iterable<TreeTableNode> nodes = null;
        if (navPointNode!=null)
        {
            // A navigation node takes precedence over the table selection and is analyzed alone.
            nodes=ImmutableList.of(navPointNode);
        }
        else
        {
            nodes=table.getSelectedNodes();
        }
        for (TreeTableNode node : nodes)
        {
            Iterable<OrderCalculatorProvider> calculatorProviders = node.getOrders();
            // Nodes without orders are skipped; for the rest only the first provider's order is
            // charted, so a node with three orders contributes one message.
            if(Iterables.size(calculatorProviders) >0)
            {
                //we just want the very first
                OrderCalculatorProvider calculatorProvider = calculatorProviders.iterator().next();
                OEMessage message = calculatorProvider.getOrderMessage().toOEMessage();
                boolean addMessage = true;
                OEFieldLong flagsField = message.getLong(127);
                if (flagsField != null) 
                {
                    int flags = flagsField.getInteger();
                    if ((flags & 0x10) == 0x10) 
                    {
                        addMessage = false;
                        hasDoneAway = true;
                    }
                }
                if (addMessage) 
                {
                    messages.add(message);
                }
            }
        }
        
        if (hasDoneAway) {
            // accountView is null on this path, so the warning is shown over JOptionPane's default
            // frame.
            JOptionPane.showMessageDialog(accountView,
                                          "<html>The selection contained one or more done away orders<br>which cannot be analyzed on a chart.</html>",
                                          "",
                                          JOptionPane.WARNING_MESSAGE);
        }
        // Chart launch and placement repeat the account-view path step for step.
        if (!messages.isEmpty()) {
            ChartParentFrame frame = WindowManager.getInstance().launchChart(false, DOCKING_LAYOUT_STATE);
            frame.getMChartView().addOrder(messages, !frame.viewOpenedWithDefaultLayout());
            // see if we are to launch in a specific screen point.
            Object pointObject = this.getValue("screenPoint");
            if (pointObject instanceof Point)
            {
                Point point = (Point)pointObject;
                Dimension dim = frame.getSize();
                if (dim == null) 
                {
                    dim = frame.getPreferredSize();
                }
                point = ILFrame.getLocationForPopup(point.x, point.y, dim);
                frame.setLocation(point);
            }
        }
    
    }
}
