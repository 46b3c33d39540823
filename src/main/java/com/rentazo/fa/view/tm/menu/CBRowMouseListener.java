/*
 * Turns mouse input on a trade manager table into click trades, row selection changes, context
 * menus and symbol cycle events, and supplies the selected order messages to callers that collect
 * them. A press is stored in mousePressedEvent and first offered to FX ticket click trading, then
 * to general click trading, then to the popup menu. A release on the same row within 1000 ms of
 * the stored press counts as a click and goes to doMouseClicked, which fixes the selection and may
 * call doRowCycle. The popup builders read the current selection to enable or hide each item, and
 * doRowCycle picks one cycle event from the row's orders, targets and symbol.
 */
package com.rentazo.fa.view.tm.menu;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.rentazo.fa.data.CompanyBrand;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.USNumberFormatUtil;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.algoGenetics.AGModel;
import com.rentazo.fa.data.oe.OEConnected;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OEServerConnectionImpl;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.OrderMessages;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.oe.target.TargetUtil;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.MultiLegSpread;
import com.rentazo.fa.data.tm.BasketType;
import com.rentazo.fa.data.tm.TMView;
import com.rentazo.fa.data.tm.calculator.Calculators;
import com.rentazo.fa.data.tm.calculator.PendingCalculators;
import com.rentazo.fa.data.tm.calculator.field.ChannelLinkOutCalculator;
import com.rentazo.fa.data.tm.calculator.provider.OrderCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.provider.TargetCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.NullCalculatorValue;
import com.rentazo.fa.data.tm.composite.Composite;
import com.rentazo.fa.data.tm.field.ChangeTMField;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.field.TMFields;
import com.rentazo.fa.data.tm.multileg.Multileg;
import com.rentazo.fa.data.tm.symbol.SymbolGroup;
import com.rentazo.fa.data.tm.treetable.TreeTableNode;
import com.rentazo.fa.data.tm.treetable.TreeTableNodes;
import com.rentazo.fa.event.CycleEventManager;
import com.rentazo.fa.resources.FieldIDBundle;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.TradeManagerLangBundle;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.LinkedComponent;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.NPopupMenu;
import com.rentazo.fa.view.OEMessageCollector;
import com.rentazo.fa.view.PrintAction;
import com.rentazo.fa.view.TableExportAction;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.alert.AlertsOnOrderDialog;
import com.rentazo.fa.view.oe.AlgoGeneticsStrategyAction;
import com.rentazo.fa.view.oe.CopyIDAction;
import com.rentazo.fa.view.oe.CopySelectedAction;
import com.rentazo.fa.view.oe.DeleteDoneAwayAction;
import com.rentazo.fa.view.oe.DeleteStaleOrderAction;
import com.rentazo.fa.view.oe.JPMSLoginAction;
import com.rentazo.fa.view.oe.JPMSPostTradeAnalyticsAction;
import com.rentazo.fa.view.oe.JPMSPreTradeAnalyticsAction;
import com.rentazo.fa.view.oe.ModifyCustomTextAction;
import com.rentazo.fa.view.oe.ModifyRefIdAction;
import com.rentazo.fa.view.oe.OEMultiLegOrderUtils;
import com.rentazo.fa.view.oe.OEView;
import com.rentazo.fa.view.oe.OrderAnalyzeAction;
import com.rentazo.fa.view.oe.ResendOrderIDAction;
import com.rentazo.fa.view.oe.preferences.OEClosePositionCustomActionUtil;
import com.rentazo.fa.view.tm.TradeManagerView;
import com.rentazo.fa.view.tm.auxiliary.TMOrderAssignment;
import com.rentazo.fa.view.tm.container.TMPanel;
import com.rentazo.fa.view.tm.debug.DebugInspector;
import com.rentazo.fa.view.tm.field.TMFieldHeader;
import com.rentazo.fa.view.tm.menu.action.ActionFactory;
import com.rentazo.fa.view.tm.menu.action.MLSChildViewAction;
import com.rentazo.fa.view.tm.menu.action.OrderChangeAction;
import com.rentazo.fa.view.tm.menu.action.TMCaptureMLSAction;
import com.rentazo.fa.view.tm.menu.action.TMExecutionTrackingAction;
import com.rentazo.fa.view.tm.menu.action.TMOrderRollupAction;
import com.rentazo.fa.view.tm.menu.action.TMOrderTrackingAction;
import com.rentazo.fa.view.tm.menu.action.TMTargetTrackingAction;
import com.rentazo.fa.view.tm.menu.action.TMTrackMergingAction;
import com.rentazo.fa.view.tm.menu.action.TMTrackReviewAction;
import com.rentazo.fa.view.tm.menu.action.TMTraderActionsTrackingAction;
import com.rentazo.fa.view.tm.menu.action.TargetBaseMetalsAction;
import com.rentazo.fa.view.tm.menu.action.TargetFXAction;
import com.rentazo.fa.view.tm.menu.action.TargetMLSAction;
import com.rentazo.fa.view.tm.menu.action.TargetPairsAction;
import com.rentazo.fa.view.tm.menu.action.TargetPairsUnwindAction;
import com.rentazo.fa.view.tm.menu.action.TargetUDSCreateAction;
import com.rentazo.fa.view.tm.menu.action.TargetUDSTradeAction;
import com.rentazo.fa.view.tm.mls.MLSChildTMPanel;
import com.rentazo.fa.view.tm.table.TMTable;
import com.rentazo.fa.view.tm.table.TMTableUtil;
import com.rentazo.fa.view.tm.table.freeze.FreezeTMTable;
import com.rentazo.fa.view.tm.table.resource.editor.TMTargetCancelCellEditor;
import com.rentazo.fa.view.tm.table.tree.TreeTMTable;
import com.rentazo.fa.view.util.ClickTradingData;
import com.rentazo.fa.view.util.ClickTradingLevelIUtil;
import com.rentazo.fa.view.util.ClickTradingUtil;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.util.OEUtil;
import com.rentazo.util.StringOut;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.table.TableCellEditor;

/**
 * Mouse listener for the CB
 */
public class CBRowMouseListener implements ClipboardOwner, OEMessageCollector, MouseListener, MouseMotionListener {

    /**
     * Bit mask tested against getModifiersEx(); the click only counts when all its bits are set.
     * With it, doSingleClick toggles the clicked row's expansion, and isKeyboardDebug treats it as
     * a debug gesture, so showPopup builds no row menu.
     */
    protected static final int EXPAND_ROW_MASK = 512;

    /**
     * One handler for the whole class; every label below is read from it once, when the class is
     * initialised, and the strings are reused by every instance and every popup.
     */
    private static final ResourceHandler TRADE_MANAGER_STRINGS = Resource.getResource(TradeManagerLangBundle.class);
    private static final String ASSIGN_ORDER_TO_TARGET = TRADE_MANAGER_STRINGS.getResourceString("tm.menu.assign.order.to.target");
    /**
     * Label given to the assign-order action instead of ASSIGN_ORDER_TO_TARGET when every order in
     * the selection already shows a target ID.
     */
    private static final String ORDER_ASSIGNED = TRADE_MANAGER_STRINGS.getResourceString("tm.menu.assign.order.invalid");

    private static final String RESEND_ORDER_MENU = TRADE_MANAGER_STRINGS.getString("tm.menu.label.resend.order");
    private static final String EXPORT_MENU = TRADE_MANAGER_STRINGS.getResourceString("tm.menu.label.export");
    private static final String PRINT_MENU = TRADE_MANAGER_STRINGS.getResourceString("tm.menu.label.print");
    private static final String COPY_ORDER_ID_MENU = TRADE_MANAGER_STRINGS.getResourceString("tm.menu.label.copy.orderid");
    private static final String COPY_MAIN_ORDER_ID_MENU = TRADE_MANAGER_STRINGS.getResourceString("tm.menu.label.copy.mainorderid");
    private static final String COPY_REFERENCE_ID_MENU = TRADE_MANAGER_STRINGS.getResourceString("tm.menu.label.copy.refid");
    private static final String COPY_TARGET_ID_MENU = TRADE_MANAGER_STRINGS.getResourceString("tm.menu.label.copy.targetid");
    private static final String COPY_UUID_MENU = TRADE_MANAGER_STRINGS.getResourceString("tm.menu.label.copy.uuid");
    private static final String SHOW_PRICE_ROLLUPS_MENU = TRADE_MANAGER_STRINGS.getResourceString("tm.menu.label.show.price.rollups");
    private static final String TRACK_ORDER_MENU = TRADE_MANAGER_STRINGS.getResourceString("tm.menu.label.track.order");
    private static final String TRACK_EXECUTION_MENU = TRADE_MANAGER_STRINGS.getResourceString("tm.menu.label.track.execution");
    private static final String ANALYZE_ORDER_MENU = TRADE_MANAGER_STRINGS.getResourceString("tm.menu.label.analyze.order");
    private static final String VIEW_ALGO_STRATEGY_MENU = TRADE_MANAGER_STRINGS.getResourceString("tm.menu.label.view.algo.strategy");
    private static final String TRACK_REVIEWS = TRADE_MANAGER_STRINGS.getResourceString("tm.menu.label.track.review");
    private static final String REMOVE_TARGET_MENU = TRADE_MANAGER_STRINGS.getResourceString("tm.menu.label.remove.target");
    private static final String MODIFY_TARGET_MENU = TRADE_MANAGER_STRINGS.getResourceString("tm.menu.label.modify target");
    private static final String CLONE_TARGET_MENU = TRADE_MANAGER_STRINGS.getResourceString("tm.menu.label.clone.target");
    private static final String CANCEL_ORDER_MENU = TRADE_MANAGER_STRINGS.getResourceString("tm.menu.label.cancel.order");
    private static final String CHANGE_ORDER_MENU = TRADE_MANAGER_STRINGS.getResourceString("tm.menu.label.change.order");
    private static final String TAKE_OWNERSHIP_MENU = TRADE_MANAGER_STRINGS.getResourceString("tm.menu.label.take.ownership");
    private static final String RELEASE_OWNERSHIP_MENU = TRADE_MANAGER_STRINGS.getResourceString("tm.menu.label.release.ownership");
    private static final String COPY_SELECTED_MENU = TRADE_MANAGER_STRINGS.getResourceString("tm.menu.label.copy.selected");
    private static final String CAPTURE_SPREAD_MENU = TRADE_MANAGER_STRINGS.getResourceString("tm.menu.label.capture.spread");

    private static final String JPMS_PRETRADE_ANALYTICS_MENU = TRADE_MANAGER_STRINGS.getResourceString("tm.menu.label.jpms.pretrade.analytics");
    private static final String JPMS_POSTTRADE_ANALYTICS_MENU = TRADE_MANAGER_STRINGS.getResourceString("tm.menu.label.jpms.posttrade.analytics");
    private static final String JPMS_LOGIN_TO_ANALYTICS_MENU = TRADE_MANAGER_STRINGS.getResourceString("tm.menu.label.jpms.login.to.analytics");
    private static final String TRACK_MERGE = TRADE_MANAGER_STRINGS.getResourceString("tm.menu.track_merge");

    private static final String MLS_CHILD_ORDERS = TRADE_MANAGER_STRINGS.getResourceString("tm.menu.mls_child_orders");
    private static final String TRACK_TARGET_MENU = TRADE_MANAGER_STRINGS.getResourceString("tm.view.name.track_target");
    private static final String TRACK_TRADER_ACTION_MENU = TRADE_MANAGER_STRINGS.getResourceString("tm.view.name.track_trader_actions");
    /**
     * Display text of an aggregated value; performedClickTrade compares the reference ID to it,
     * ignoring case, before passing the ID on.
     */
    private static final String MULTIPLE_STRING = TRADE_MANAGER_STRINGS.getResourceString("CB_Multiple");

    /**
     * The one table this listener serves; every row, column, selection and view lookup goes
     * through it.
     */
    private final TMTable table;
    /**
     * The pending press that a later release is matched against. mousePressed sets it, and it is
     * cleared on enter, exit, a consumed event and every release that reaches the row comparison.
     * mouseReleased needs it to be non-null to treat the release as a click.
     */
    private MouseEvent mousePressedEvent = null;
    /**
     * Read once per instance with Boolean.getBoolean, so it is true only when the system property
     * is set to "true" (any case). It only controls the trace lines printed in mouseReleased.
     */
    private boolean debugTMMouse = Boolean.getBoolean("debugTMMouse");

    public CBRowMouseListener(TMTable table) {
        this.table = table;
    }

    @Override
    public void mouseEntered(MouseEvent e) {
        // Crossing the table edge discards the pending press, so a press outside followed by a
        // release inside, or the reverse, is never paired into a click.
        mousePressedEvent = null;
    }

    @Override
    public void mouseExited(MouseEvent e) {
        mousePressedEvent = null;
    }

    /**
     * Motion is not tracked. A press and release on the same row less than 1000 ms apart still
     * count as a click even if the mouse moved across columns in between.
     */
    @Override
    public void mouseMoved(MouseEvent e) {
    }

    @Override
    public void mouseDragged(MouseEvent me) {
    }

    /**
     * Order matters: a consumed press is dropped, an FX ticket trade is tried before general click
     * trading, and the popup is shown only when neither trade fired.
     */
    @Override
    public void mousePressed(MouseEvent me) {

        // Another listener already handled this press. Clearing the pending press stops the
        // matching release from being turned into a click.
        if (me.isConsumed()) {
            mousePressedEvent = null;
            return;
        }

        // Stored before the trade checks, so a press that fires a click trade is still paired with
        // its release and still goes on to doMouseClicked.
        mousePressedEvent = me;

        // The FX path is tried first, so a row whose first active target qualifies for FX ticket
        // trading never reaches the general click-trade path.
        if (performedFXTicketClickTrade(me)) {
            return;
        }

        if (performedClickTrade(me)) {
            return;
        }

        // The popup trigger is checked on both press and release because AWT reports it on press
        // on some platforms and on release on others.
        if (me.isPopupTrigger()) {
            showPopup(me);
        }
    }

    @Override
    public void mouseReleased(MouseEvent me) {
        if (me.isConsumed()) {
            mousePressedEvent = null;
            return;
        }

        // Showing the popup does not end the release handling; the same release can still be
        // matched into a click below.
        if (me.isPopupTrigger()) {
            showPopup(me);
        }

        // Any row selection drops the selected column, so later lookups see whole-row selection.
        if (table.getSelectedRowCount() > 0) {
            table.setSelectedColumn(-1);
        }

        // No pending press means the press was consumed, the mouse left the table, or the press
        // was already used, so this release is not a click.
        if (mousePressedEvent == null) {
            if (debugTMMouse) {
                StringOut.println("======TM handle mouse clicked ignored: no Mouse Pressed event");
            }
            return;
        }

        // rowAtPoint returns -1 when a point is below the last row. Such a point on either end
        // fails the check below.
        int rowIndex1 = table.rowAtPoint(mousePressedEvent.getPoint());
        int rowIndex2 = table.rowAtPoint(me.getPoint());

        // Example: press on row 4 and release on row 4 after 300 ms is a click. Press on row 4 and
        // release on row 5, or both below the rows (-1), is ignored and only clears the pending
        // press.
        if (rowIndex1 == rowIndex2 && rowIndex1 >= 0 && rowIndex2 >= 0) {
            long pressedReleasedTime = me.getWhen() - mousePressedEvent.getWhen();

            // Example: a press held for 1200 ms is treated as a hold, not a click. Exactly 1000 ms
            // still counts as a click.
            if (pressedReleasedTime > 1000) {
                if (debugTMMouse) {
                    StringOut.println("======TM handle mouse clicked ignored: elapsed time Mouse Pressed to Mouse Released: " + pressedReleasedTime);
                }
                mousePressedEvent = null;
                return;
            } else {
                if (debugTMMouse) {
                    StringOut.println("======TM handle mouse clicked: row=" + rowIndex2 + ", clickCount=" + me.getClickCount());
                }

                // Cleared before delegating, so the press cannot be paired with a second release.
                mousePressedEvent = null;
                doMouseClicked(me);
                return;
            }
        } else {
            if (debugTMMouse) {
                StringOut.println("======TM handle mouse clicked ignored: Mouse Pressed row: " + rowIndex1 + ", Mouse Release row: " + rowIndex2);
            }
        }

        mousePressedEvent = null;
    }

    /**
     * AWT's own click event is not used. Clicks come only from the press/release pairing in
     * mouseReleased, which applies the same-row and time rules.
     */
    @Override
    public void mouseClicked(MouseEvent e) {
    }

    /**
     * Public so it can also be called directly, and it rechecks consumption for that case. It
     * drops clicks that isIgnoreClick rejects, makes the selection rows-only, handles single-click
     * gestures, and then may cycle the row's symbol.
     */
    public void doMouseClicked(MouseEvent me) {
        if (me.isConsumed()) {
            mousePressedEvent = null;
            return;
        }

        // Clicks on the channel column, or on a target-cancel cell whose button is disabled, do
        // nothing and also discard the pending press.
        if (isIgnoreClick(me)) {
            mousePressedEvent = null;
            return;
        }

        // Unlike the two early exits above, a click below the rows leaves mousePressedEvent as it
        // is.
        int selectedRow = table.rowAtPoint(me.getPoint());
        if (selectedRow < 0) {
            return;
        }

        // When a column is selected, the row selection is rebuilt one row at a time after the
        // column is cleared. This keeps rows that are not next to each other (for example 1, 4 and
        // 9) selected while dropping the column.
        if (table.getSelectedColumnIndex() >= 0) {
            table.clearColumnSelection();

            int[] selectedRows = table.getSelectedRows();
            table.clearRowSelection();

            ListSelectionModel selectModel = table.getComponent().getSelectionModel();
            for (int selRow : selectedRows) {
                selectModel.addSelectionInterval(selRow, selRow);
            }
        }

        // Only single clicks get modifier handling. Double clicks go straight on to the cycle
        // check.
        if (me.getClickCount() == 1) {
            doSingleClick(me, selectedRow);
        }

        TreeTableNode rowNode = table.getTreeTableNode(selectedRow);


        // No cycle happens when the pointer is over a column with no header, over a ChangeTMField
        // column, or over the column whose field has that string key. Every other column lets
        // doRowCycle decide by click count.
        TMFieldHeader colHeader = table.getFieldHeaderByViewIndex(table.columnAtPoint(me.getPoint()));
        if (colHeader != null && !(colHeader.getField() instanceof ChangeTMField) && !Objects.equals(colHeader.getField(), TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-65049"))) {
            doRowCycle(rowNode, table, me.getClickCount());
        }

    }

    /**
     * Cycles a row as if it had been clicked once. It still does nothing unless single-click
     * cycling is enabled for the user.
     */
    public void cycleSymbol(TreeTableNode rowNode) {
        doRowCycle(rowNode, table, 1);
    }

    /**
     * Returns true only after a trade is handed to ClickTradingUtil, which makes mousePressed stop
     * before the popup check. Every missing precondition or value returns false and lets the press
     * fall through.
     */
    private boolean performedClickTrade(MouseEvent me) {
        boolean isClickTradingEnabled = isClickTradingEnabled(me);
        if (!isClickTradingEnabled)
            return false;
        // The click count must match an enabled mode: 1 needs single-click trading and 2 needs
        // double-click trading.
        boolean isValidClick = isValidClickTradingClick(me);
        if (!isValidClick)
            return false;

        // A null node means there is no row under the point, so there is nothing to trade.
        TreeTableNode node = table.getTreeTableNode(table.rowAtPoint(me.getPoint()));
        if (node == null)
            return false;

        // A parent row with children is only tradable when it carries targets. Leaf rows are
        // always allowed through this check.
        boolean isLeafNode = !node.hasChildren();
        if (!isLeafNode && !node.hasTargets())
            return false;

        ILFrame parentFrame = View.getParentILFrame(table.getParentView());

        // The account value and the leaves value are both required. If either calculates to a
        // NullCalculatorValue, the click is not a trade.
        CalculatorValue accountValue = node.getOrCalculateValue(TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-24"));
        if (accountValue instanceof NullCalculatorValue)
            return false;
        CalculatorValue leavesValue = node.getOrCalculateValue(TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-36872"));
        if (leavesValue instanceof NullCalculatorValue)
            return false;
        int leaves = leavesValue.getInteger();

        String accountName = accountValue.getDisplayString();

        OrderEntryDefaults defaultsClone = OESettingsData.getClonedDefaults();
        String columnName = getColumnName(me);
        // The node's first symbol is used, or SymbolGroup.EMPTY_SYMBOL when it has none. The
        // column name is passed on so the trade can react to which column was clicked.
        ClickTradingData clickData = new ClickTradingData(parentFrame, me, node.firstSymbolData().orElse(SymbolGroup.EMPTY_SYMBOL), defaultsClone, columnName, true, leaves, accountName);
        // The price is taken from the row only for a column named Price (any case), and only when
        // that value calculates to something other than NullCalculatorValue.
        if (columnName.equalsIgnoreCase("Price")) {
            CalculatorValue priceValue = node.getOrCalculateValue(TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-61"));
            if (!(priceValue instanceof NullCalculatorValue)) {
                double price = priceValue.getDouble();
                clickData.setPrice(price);
            }
        }

        List<TargetCalculatorProvider> targetList = node.getActiveTargets();
        if (!targetList.isEmpty()) {
            // Only the first active target is linked to the trade, even when the row has several.
            clickData.setTargetClicked(targetList.get(0));
        }
        // The reference ID is carried into the trade only on a focused position panel whose table
        // property is set. The property defaults to false.
        boolean cycleRefId = isPositionPanel() && table.getTMDefaultProperties().getBooleanProperty("dash2.view.general.cycle.open.pos.refid", false);
        if (cycleRefId) {
            CalculatorValue refIDValue = node.getOrCalculateValue(TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-104"));
            if (!(refIDValue instanceof NullCalculatorValue)) {
                String refIDStr = refIDValue.getDisplayString();
                // refID should not cycle if Multiple
                if (!MULTIPLE_STRING.equalsIgnoreCase(refIDStr)) {
                    clickData.setRefID(refIDStr);
                }
            }
        }
        ClickTradingUtil.performClickTrade(clickData);

        return true;
    }

    /**
     * Shares the global click-trading switch and the click-count rule with the general path. It
     * skips the per-column setting and instead accepts only a fixed set of price and quote column
     * names.
     */
    private boolean performedFXTicketClickTrade(MouseEvent me) {
        // Uses the shared defaults directly, whereas performedClickTrade and isClickTradingEnabled
        // call getClonedDefaults.
        OrderEntryDefaults oedefaults = OESettingsData.getDefaults();
        if (!ClickTradingUtil.isClickTradingEnabled(oedefaults) || !isValidClickTradingClick(me)) {
            return false;
        }

        TreeTableNode node = table.getTreeTableNode(table.rowAtPoint(me.getPoint()));
        if (node == null) {
            return false;
        }
        List<TargetCalculatorProvider> targetList = node.getActiveTargets();
        // The list is checked for null as well as empty before the first target is read.
        if (targetList == null || targetList.isEmpty()) {
            return false;
        }
        TargetCalculatorProvider provider = targetList.get(0);
        // Only the first active target decides FX eligibility. Other targets on the row are not
        // looked at.
        if (provider == null || !TargetFXAction.isClickTradeFxApplicable(provider)) {
            return false;
        }
        // make sure only open targets are clickable
        CalculatorValue leavesValue = node.getOrCalculateValue(TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-36872"));
        // Example: leaves of 0, or a missing leaves value, returns false. Leaves of 1 or more
        // continues to the column check.
        if (leavesValue instanceof NullCalculatorValue || leavesValue.getInteger() < 1)
            return false;
        String columnName = getColumnName(me);
        // Names are compared ignoring case, so a column titled "LAST+" or "bid" also qualifies.
        boolean isClickColumn = columnName.equalsIgnoreCase("Price") ||
                columnName.equalsIgnoreCase("Last") || columnName.equalsIgnoreCase("Last+") ||
                columnName.equalsIgnoreCase("Bid") || columnName.equalsIgnoreCase("Ask");
        if (!isClickColumn)
            return false;

        // The FX ticket is opened by calling actionPerformed directly with a null event, placed at
        // the click's screen position.
        new TargetFXAction(node, me.getLocationOnScreen()).actionPerformed(null);

        return true;
    }

    /**
     * Requires both the global click-trading switch and the per-column setting for the column
     * under the pointer. showPopup also uses this result to suppress the menu on such columns.
     */
    private boolean isClickTradingEnabled(MouseEvent me) {

        OrderEntryDefaults defaultsClone = OESettingsData.getClonedDefaults();
        boolean isClickTradingEnabled = ClickTradingUtil.isClickTradingEnabled(defaultsClone);
        if (!isClickTradingEnabled)
            return false;

        boolean clickTradingEnabledForColumn = ClickTradingLevelIUtil.isColumnEnabledForClickTrading(getColumnName(me));
        if (!clickTradingEnabledForColumn)
            return false;

        return true;
    }

    /**
     * Example: clickCount 2 with only single-click trading enabled returns false. A triple click
     * never qualifies.
     */
    private boolean isValidClickTradingClick(MouseEvent me) {
        OrderEntryDefaults defaults = OESettingsData.getDefaults();
        int clickCount = me.getClickCount();
        return (clickCount == 1 && ClickTradingUtil.isSingleClickEnabled(defaults)) ||
                        (clickCount == 2 && ClickTradingUtil.isDoubleClickEnabled(defaults));
    }

    /**
     * columnAtPoint gives a view index, and getColumnName resolves it on the same table.
     */
    private String getColumnName(MouseEvent me) {
        return table.getColumnName(table.columnAtPoint(me.getPoint()));
    }

    /**
     * Handles the modifier gestures of a single click in priority order: the Ctrl+Shift test, then
     * EXPAND_ROW_MASK, then a plain right button. Only the first matching branch runs.
     */
    private void doSingleClick(MouseEvent e, int selectedRow) {
        int row = selectedRow;

        // Ctrl+Shift held
        if ((e.getModifiersEx() & 0xc0) == 192) {

            // If clicking on a row and multiple rows are selected, then
            // clear all rows and make the row under the mouse the only
            // row selected
            if (table.getSelectedRowCount() > 1) {
                // When more than one row is selected, the row under the pointer becomes the only
                // selected row. If the point has no row, the existing selection stays and row
                // keeps its original value.
                int forcedSelectionIndex = forceRowSelected(e);
                if (forcedSelectionIndex > -1) {
                    row = forcedSelectionIndex;
                }
            }

            // The debug inspector needs the right button and a row. showPopup builds no menu under
            // this same mask, so the inspector is the only thing shown.
            if (row > -1 && SwingUtilities.isRightMouseButton(e)) {
                TreeTableNode node = table.getTreeTableNode(row);
                if (node instanceof Composite) {
                    Composite dataProvider = node;
                    DebugInspector.createViewOf(dataProvider, e);
                }
            }

        } else if ((e.getModifiersEx() & (EXPAND_ROW_MASK)) == EXPAND_ROW_MASK) {
            // The Alt branch toggles expansion on the tree table, or on the delegate tree table of
            // a freeze table.
            row = (selectedRow <= -1) ? forceRowSelected(e) : selectedRow;
            TreeTableNode node = table.getTreeTableNode(row);
            if (node.hasChildren()) {
                // A freeze table keeps its tree in a delegate, so expansion is toggled there. Any
                // other table is cast to TreeTMTable.
                TreeTMTable treeTable = (table instanceof FreezeTMTable) ? ((FreezeTMTable) table).getDelegateTreeTMTable() : (TreeTMTable) table;
                treeTable.toggleRowExpanded(row);
            }
        } else if (SwingUtilities.isRightMouseButton(e)) {

            // This branch only runs for a right click without either modifier mask above.
            int selectedRows = table.getSelectedRowCount();

            // If none or 1 row is selected, then run a few checks
            // to ensure that the correct row is showing a single
            // rows selection.
            if (selectedRows == 0 || selectedRows == 1) {
                // With zero or one row selected: if the clicked row is already the selected one,
                // it is reselected as a single interval; if nothing is selected, the clicked row
                // is selected. Example: row 3 selected and a right click on row 7 leaves row 3
                // selected here, while a right click on row 3 reselects row 3.
                int oldRow = table.getSelectedRow();

                if (oldRow > -1) {
                    int newRow = table.rowAtPoint(e.getPoint());
                    if (oldRow == newRow) {
                        table.clearRowSelection();
                        table.setRowSelectionInterval(oldRow, oldRow);
                    }
                } else {
                    // select row via mouse right click
                    forceRowSelected(e);
                }
            }

            // Keyboard focus goes back to the table after a right click.
            table.requestFocus();
        }
    }

    /**
     * Selects only the row under the pointer and returns its index. At -1, nothing is selected or
     * changed and -1 is returned.
     */
    private int forceRowSelected(MouseEvent e) {
        int row = table.rowAtPoint(e.getPoint());
        if (row > -1)
            table.setRowSelectionInterval(row, row);
        return row;
    }

    /**
     * Linear scan over the selected view rows. This decides whether a right click keeps or
     * replaces the selection.
     */
    private boolean isRowSelected(int clickRow) {
        int[] selectedRows = table.getSelectedRows();
        for (int row : selectedRows) {
            if (row == clickRow) {
                return true;
            }
        }
        return false;
    }

    /**
     * The whole menu is skipped when click trading applies to the column under the pointer, so
     * right clicks there never open a menu. Otherwise the selection is adjusted, then the menu
     * type is chosen from the modifiers, the view type and the column header.
     */
    private void showPopup(MouseEvent mouseEvent) {

        boolean ignoreMouseClick = isClickTradingEnabled(mouseEvent);
        if (ignoreMouseClick) {
            return;
        }

        int selectedRows = table.getSelectedRowCount();
        JTable tableComponent = table.getComponent();
        if (tableComponent != null) {
            int row = table.rowAtPoint(mouseEvent.getPoint());
            if (row > -1) {
                // Example: rows 2 and 3 selected, then a right click on row 7 with no Shift or
                // Ctrl leaves only row 7 selected; with Ctrl held, rows 2, 3 and 7 are selected.
                if (mouseEvent.getButton() == MouseEvent.BUTTON3 && !isRowSelected(row)) {
                    int mods = mouseEvent.getModifiers();
                    // keep the existing selection when Shift or Ctrl is held
                    if ((mods & 3) == 0) {
                        tableComponent.clearSelection();
                    }
                }

                // Also runs when the row is already selected, so a right click always leaves the
                // clicked row selected.
                tableComponent.addRowSelectionInterval(row, row);
            }
        } else {
            // If none or 1 row is selected, then run a few checks
            // to ensure that the correct row is showing a single
            // rows selection.
            if (selectedRows == 0 || selectedRows == 1) {
                // Without a table component, the row under the pointer is selected only when at
                // most one row is selected.
                forceRowSelected(mouseEvent);
            }
        }

        // Refresh the selectedRows count;
        selectedRows = table.getSelectedRowCount();

        // The order-details view always gets the general menu plus an assign-order item, unless
        // the Ctrl+Shift mask is held, in which case no menu is built.
        if (((mouseEvent.getModifiersEx() & 0xc0) != 192) &&
                (table.getViewType() == TMView.ORDERS_DETAILS)) {
            NPopupMenu popupMenu = new NPopupMenu();

            addMenuItems(popupMenu, mouseEvent, selectedRows);
            popupMenu.addSeparator();

            // The action checks the selected orders when it is built, to choose its label. The
            // item is disabled for any all-head or all-leg multileg selection.
            JMenuItem orderAssignment = new JMenuItem(new LaunchAssignOrderAction(table.getSelectedNodes()));
            orderAssignment.setEnabled(!isMlsHeadSelected() && !isMlsLegSelected());
            popupMenu.add(orderAssignment);

            popupMenu.show(table.getComponent(), mouseEvent.getPoint().x, mouseEvent.getPoint().y);
        } else if (!isKeyboardDebug(mouseEvent)) {
            int columnIndex = table.columnAtPoint(mouseEvent.getPoint());
            TMFieldHeader header = table.getFieldHeaderByViewIndex(columnIndex);

            if (header != null) {
                // Pending cell edits are committed before any menu opens, so menu actions read the
                // committed values.
                table.commitEdits();
                NPopupMenu popup = header.getPopupMenu();

                // A header that supplies its own popup replaces the row menu completely for that
                // column.
                if (popup != null) {
                    popup.show(table.getComponent(), mouseEvent.getPoint().x, mouseEvent.getPoint().y);
                } else {
                    boolean isPositionPanel = isPositionPanel();

                    boolean isTrackPanel = TMView.getBasketType(table.getViewType()) == BasketType.TRACK;
                    int selectedRowCount = table.getSelectedRowCount();

                    NPopupMenu popupMenu = new NPopupMenu();

                    // A position panel is checked first, then a track basket view, and any other
                    // view gets the general order and target menu.
                    if (isPositionPanel) {
                        addMenuItemsForPositonPanel(popupMenu, mouseEvent, selectedRowCount);
                    } else if (isTrackPanel) {
                        addMenuItemsForTrackPanel(popupMenu);
                    } else {
                        addMenuItems(popupMenu, mouseEvent, selectedRowCount);
                    }

                    popupMenu.show(table.getComponent(), mouseEvent.getPoint().x, mouseEvent.getPoint().y);
                }
            }
        }
        // Focus returns to the table whether or not a menu was shown.
        table.requestFocus();
    }

    /**
     * Works out every enable flag from the current selection first, then adds items in a fixed
     * order. The analytics items are inserted at positions 0 to 2, above Export. A null table
     * builds nothing.
     */
    private void addMenuItems(NPopupMenu popupMenu, MouseEvent me, int selectedRowCount) {

        if (table == null) {
            return;
        }
        // Never changed below, so cloning depends only on the target-creation flag and a single
        // selected row.
        boolean enableTargetClone = true;
        boolean enableTargetRemove = true;
        boolean enableTargetModify = true;
        boolean enableTakeOwnership = false;
        boolean enableReleaseOwnership = false;
        boolean enableOrderTracking = true;
        // Three master-user flags read by number: isDisableModify limits Modify to accepted
        // targets, isReopenTarget also allows completed targets to be modified, and
        // isDisableTargetCreation hides Clone.
        boolean isDisableModify = UserData.getMasterUser().isFeatureEnabled(79);
        boolean isReopenTarget = UserData.getMasterUser().isFeatureEnabled(82);

        boolean isDisableTargetCreation = UserData.getMasterUser().isFeatureEnabled(78);

        enableOrderTracking = isOrderTrackingEnabled();
        TreeTableNodes selectedNodes = table.getSelectedNodes();

        // True when any selected order that allows a change has a positive value in OE field 21.
        // Orders where that field is missing are skipped.
        boolean isPendingSharesOpen = selectedNodes.orderCalculatorProviderStream()
                .filter(c -> OEMessage.canDoChangeOrder(c.getOrderMessage()))
                .map(c -> c.getOEFieldLong(21))
                .filter(Objects::nonNull)
                .anyMatch(f -> f.getInteger() > 0);
        // Same test as above, but over orders whose message allows a cancel.
        boolean canCancel = selectedNodes.orderCalculatorProviderStream()
                .filter(c -> c.getOrderMessage().canCancel())
                .map(c -> c.getOEFieldLong(21))
                .filter(Objects::nonNull)
                .anyMatch(f -> f.getInteger() > 0);
        List<TargetCalculatorProvider> targetCalculatorProviders = table.getSelectedNodes().targetCalculatorProviderStream()
                .collect(Collectors.toList());
        // Example: with isDisableModify false, Modify is enabled regardless of status. With it
        // true, every selected target must be accepted, or completed when reopening is allowed. An
        // empty target list passes allMatch, so Modify is enabled.
        enableTargetModify = !isDisableModify || targetCalculatorProviders.stream()
                .allMatch(t -> TargetUtil.isTargetAccepted(t) || (isReopenTarget && TargetUtil.isTargetCompleted(t)));

        // The first target whose status is neither UNACCEPTED nor ACCEPTED disables Remove and,
        // unless it is CANCELED, ends the loop. Targets after it are not looked at for ownership.
        for (TargetCalculatorProvider targetCalculatorProvider : targetCalculatorProviders) {
            CalculatorValue statusValue = Calculators.calculateComponentValue("CONSOLIDATED_FIELD-36904", targetCalculatorProvider);
            String statusString = statusValue.getDisplayString();
            if (!statusString.equals(TargetUtil.UNACCEPTED) && !statusString.equals(TargetUtil.ACCEPTED)) {
                enableTargetRemove = false;
                if (!statusString.equals(TargetUtil.CANCELED)) {
                    break;
                }
            }

            // A null OE user ID is replaced before the comparison so that equalsIgnoreCase is
            // never called on null.
            CalculatorValue assignedUser = Calculators.calculateComponentValue("CONSOLIDATED_FIELD-517", targetCalculatorProvider);
            String userString = Optional.ofNullable(OEServerConnection.getOEUserID()).orElse("");
            String assignedUserString = assignedUser.getDisplayString();

            // Any target owned by another user enables Take Ownership, and any target owned by
            // this user enables Release. A mixed selection can enable both, each only when its
            // feature flag is on.
            if (!userString.equalsIgnoreCase(assignedUserString)) {
                if (UserData.getMasterUser().isFeatureEnabled(92)) {
                    enableTakeOwnership = true;
                }
            } else {
                if (UserData.getMasterUser().isFeatureEnabled(93)) {
                    enableReleaseOwnership = true;
                }
            }
            // A canceled target clears both ownership flags set by earlier targets, disables
            // Modify unless reopening is allowed, and ends the loop.
            if (!statusString.equals(TargetUtil.CANCELED)) {
                continue;
            }
            // can not take ownership of a cancelled target
            enableTakeOwnership = false;
            enableReleaseOwnership = false;

            if (!isReopenTarget) {
                enableTargetModify = false;
            }

            break;
        }

        // most order menu items below are only enabled for orders from the pending server
        boolean isFromPendingServer = selectedNodes.orderCalculatorProviderStream()
                .map(c -> c.getOrderMessage())
                .anyMatch(OrderMessages::isPendingMessage);

        // Export is always added, with no enable condition.
        JMenuItem exportMenuItem = new JMenuItem(
                new TableExportAction(table.getParentView(), EXPORT_MENU, table.getComponent()));
        popupMenu.add(exportMenuItem);

        // Order tracking is offered only for order rows with no targets, and never on a summary
        // tree table. It is enabled only for one row when isOrderTrackingEnabled agrees.
        if (selectedNodes.hasOrders() && !selectedNodes.hasTargets() && ((!(table instanceof TreeTMTable)) || (!((TreeTMTable) table).isSummary()))) {
            JMenuItem trackOrderMenuItem = new JMenuItem(new TMOrderTrackingAction(table, TRACK_ORDER_MENU));
            popupMenu.add(trackOrderMenuItem);
            trackOrderMenuItem.setEnabled(selectedRowCount == 1 && enableOrderTracking);
        }
        // Target tracking follows the same summary rule and needs exactly one selected row.
        if (selectedNodes.hasTargets() && ((!(table instanceof TreeTMTable)) || (!((TreeTMTable) table).isSummary()))) {
            JMenuItem trackTargetMenuItem = new JMenuItem(new TMTargetTrackingAction(table, TRACK_TARGET_MENU));
            popupMenu.add(trackTargetMenuItem);
            trackTargetMenuItem.setEnabled(selectedRowCount == 1);
            // add track trader action for selected Target
            if (CompanyBrand.isSAC()) {
                // Trader-action tracking is added only when the brand check above passes, and it
                // also needs exactly one row.
                JMenuItem trackTraderActionMenuItem = new JMenuItem(new TMTraderActionsTrackingAction(table, TRACK_TRADER_ACTION_MENU));
                popupMenu.add(trackTraderActionMenuItem);
                trackTraderActionMenuItem.setEnabled(selectedRowCount == 1);
            }
        }
        // Execution tracking is enabled whenever at least one row is selected.
        JMenuItem trackExecutionMenuItem = new JMenuItem(new TMExecutionTrackingAction(table, TRACK_EXECUTION_MENU));
        popupMenu.add(trackExecutionMenuItem);
        trackExecutionMenuItem.setEnabled(selectedRowCount >= 1);

        // Review tracking is enabled unless the selection consists only of multileg heads.
        JMenuItem trackReviewMenuItem = new JMenuItem(new TMTrackReviewAction(table, TRACK_REVIEWS));
        popupMenu.add(trackReviewMenuItem);
        trackReviewMenuItem.setEnabled(!isMlsHeadSelected());

        // Merge tracking has no enable condition once its feature and a target view allow it.
        if (TMTrackMergingAction.isTargetMergingFeatureEnabled() && TMView.isTargetView(table.getViewType())) {
            JMenuItem trackMergeMenuItem = new JMenuItem(new TMTrackMergingAction(table, TRACK_MERGE));
            popupMenu.add(trackMergeMenuItem);
        }

        // Child-order viewing appears only when its feature is on and the selection is all
        // multileg heads or all multileg legs.
        if (MLSChildTMPanel.isMLSChildFeatureEnabled() && (isMlsHeadSelected() || isMlsLegSelected())) {
            JMenuItem mlsChildMenuItem = new JMenuItem(new MLSChildViewAction(MLS_CHILD_ORDERS, table.getSelectedNodes()));
            popupMenu.add(mlsChildMenuItem);
        }

        // Example placement: the login item goes to index 0, an analytics item to index 1 and a
        // separator to index 2. When no analytics item applies, the separator lands at index 2
        // after Export, which has moved to index 1.
        if (UserData.getMasterUser().isFeatureEnabled(110)) {
            JMenuItem jpmsLoginMenuItem = new JMenuItem(new JPMSLoginAction(JPMS_LOGIN_TO_ANALYTICS_MENU));
            popupMenu.add(jpmsLoginMenuItem, 0);


            JMenuItem jpmsTradeAnalyticsMenuItem = null;
            boolean isTargetsComplete = false;

            if (selectedNodes.hasTargets()) {
                // allMatch over targets only runs when targets exist, so an empty selection cannot
                // count as complete.
                isTargetsComplete = selectedNodes.targetCalculatorProviderStream().allMatch(c -> TargetUtil.isTargetCompleted(c.getOrderMessage()));
            }

            boolean isPendingOrdersClosed = false;
            if (selectedNodes.hasOrders()) {
                isPendingOrdersClosed = selectedNodes.orderCalculatorProviderStream()
                        .map(c -> c.getOrderMessage())
                        .allMatch(PendingCalculators.IS_PENDING_ORDER_CLOSED);
            }

            // Post-trade analytics is used when all targets are complete or all pending orders are
            // closed. Otherwise pre-trade analytics is offered only when the selection holds
            // targets.
            boolean isShowPostTrade = (isTargetsComplete || isPendingOrdersClosed);

            if (isShowPostTrade) {
                jpmsTradeAnalyticsMenuItem = new JMenuItem(new JPMSPostTradeAnalyticsAction(table, JPMS_POSTTRADE_ANALYTICS_MENU));
                popupMenu.add(jpmsTradeAnalyticsMenuItem, 1);
            } else if (selectedNodes.hasTargets()) {
                jpmsTradeAnalyticsMenuItem = new JMenuItem(new JPMSPreTradeAnalyticsAction(table, JPMS_PRETRADE_ANALYTICS_MENU));
                popupMenu.add(jpmsTradeAnalyticsMenuItem, 1);
            }

            popupMenu.add(new JSeparator(), 2);
        }

        boolean enableAlgoStrategy = false;
        // The algo strategy check uses the first order of the row under the pointer, not the whole
        // selection. It also needs an order from the pending server and exactly one selected row.
        TreeTableNode node = table.getTreeTableNode(table.rowAtPoint(me.getPoint()));
        if (node instanceof Composite) {
            OrderMessage message = null;
            Composite dataProvider = node;
            Iterable<OrderCalculatorProvider> orderCBEntrys = dataProvider.getOrders();
            if (Iterables.size(orderCBEntrys) > 0) {
                OrderCalculatorProvider entry = orderCBEntrys.iterator().next();
                message = entry.getOrderMessage();

                enableAlgoStrategy = AGModel.isAlgoGeneticsOrder(message)
                        && isFromPendingServer && selectedRowCount == 1;
            }
        }
        JMenuItem viewAlgoStrategyMenuItem = new JMenuItem(new AlgoGeneticsStrategyAction(table, me, VIEW_ALGO_STRATEGY_MENU));
        popupMenu.add(viewAlgoStrategyMenuItem);
        viewAlgoStrategyMenuItem.setEnabled(enableAlgoStrategy);

        JMenuItem printMenuItem = new JMenuItem(new PrintAction(table.getParentView(), PRINT_MENU));
        popupMenu.add(printMenuItem);

        // Resolves the tree table that the target and order actions work on. It stays null for any
        // table that is neither a tree nor a freeze table.
        TreeTMTable tmTable = null;
        if (table instanceof TreeTMTable) {
            tmTable = (TreeTMTable) table;
        } else if (table instanceof FreezeTMTable) {
            tmTable = ((FreezeTMTable) table).getDelegateTreeTMTable();
        }

        TMView viewType = table.getViewType();
        // Target clone, remove and modify items appear only in target views that have a tree
        // table. Clone is also hidden when target creation is disabled.
        if (tmTable != null && TMView.isTargetView(viewType)) {
            if (!isDisableTargetCreation) {
                Action action = ActionFactory.createTargetCloneAction(tmTable);
                action.putValue(Action.NAME, CLONE_TARGET_MENU);
                JMenuItem cloneTargetMenuItem = new JMenuItem(action);
                popupMenu.add(cloneTargetMenuItem);
                cloneTargetMenuItem.setEnabled(enableTargetClone && selectedRowCount == 1);
            }

            Action action = ActionFactory.createTargetCancelAction(tmTable);
            action.putValue(Action.NAME, REMOVE_TARGET_MENU);
            JMenuItem removeTargetMenuItem = new JMenuItem(action);
            popupMenu.add(removeTargetMenuItem);
            // Remove keeps the loop's status result and needs exactly one row.
            removeTargetMenuItem.setEnabled(enableTargetRemove && selectedRowCount == 1);

            action = ActionFactory.createTargetCorrectAction(tmTable);
            action.putValue(Action.NAME, MODIFY_TARGET_MENU);
            JMenuItem modifyTargetMenuItem = new JMenuItem(action);
            popupMenu.add(modifyTargetMenuItem);
            modifyTargetMenuItem.setEnabled(enableTargetModify);
        }

        // Cancel needs all of these: an order from the pending server, open pending shares, an
        // order that allows cancel, one selected row, and a selection that is not all multileg
        // legs.
        Action action = ActionFactory.createOrderCancelAction(tmTable);
        action.putValue(Action.NAME, CANCEL_ORDER_MENU);
        JMenuItem cancelOrderMenuItem = new JMenuItem(action);
        popupMenu.add(cancelOrderMenuItem);
        cancelOrderMenuItem.setEnabled(isFromPendingServer && isPendingSharesOpen && canCancel && selectedRowCount == 1 && !isMlsLegSelected());

        action = new OrderChangeAction(tmTable);
        action.putValue(Action.NAME, CHANGE_ORDER_MENU);
        JMenuItem changeOrderMenuItem = new JMenuItem(action);
        popupMenu.add(changeOrderMenuItem);
        // Change needs a pending-server order with open shares and one row, and isMLSChangeEnabled
        // decides the multileg cases.
        changeOrderMenuItem.setEnabled(isFromPendingServer && isPendingSharesOpen && selectedRowCount == 1 && isMLSChangeEnabled());

        // Order analysis is gated by a feature flag and is disabled for any all-head or all-leg
        // multileg selection.
        if (UserData.getMasterUser().isFeatureEnabled(60)) {
            JMenuItem orderAnalyzeMenuItem = new JMenuItem(new OrderAnalyzeAction(table, ANALYZE_ORDER_MENU));
            popupMenu.add(orderAnalyzeMenuItem);
            orderAnalyzeMenuItem.setEnabled(isFromPendingServer && !isMlsHeadSelected() && !isMlsLegSelected());
        }

        if (MultiLegSpread.isFeatureEnabled()) {
            if (isMlsHeadSelected() || isMlsLegSelected()) {
                JMenuItem captureSpreadMenuItem = new JMenuItem(new TMCaptureMLSAction(table, CAPTURE_SPREAD_MENU));
                popupMenu.add(captureSpreadMenuItem);
                // Capture is shown for multileg selections and enabled only under the rules in
                // isMLSCaptureEnabled.
                captureSpreadMenuItem.setEnabled(isMLSCaptureEnabled());
            }
        }

        // disabled for expired orders
        JMenuItem resendOrderMenuItem = new JMenuItem(new ResendOrderIDAction(this.table, me, RESEND_ORDER_MENU));
        popupMenu.add(resendOrderMenuItem);
        // isExpired returns true on an empty selection, so Resend also stays disabled when nothing
        // is selected.
        resendOrderMenuItem.setEnabled(!isExpired() && selectedRowCount == 1 && !isMlsLegSelected());

        JMenuItem showPriceRollupsMenuItem = new JMenuItem(new TMOrderRollupAction(table, SHOW_PRICE_ROLLUPS_MENU));
        popupMenu.add(showPriceRollupsMenuItem);

        // Each copy item passes a different numeric field ID with its label. The five items are
        // added without enable conditions.
        JMenuItem copyOrderIDMenuItem = new JMenuItem(new CopyIDAction(table, 17, COPY_ORDER_ID_MENU));
        popupMenu.add(copyOrderIDMenuItem);

        JMenuItem copyMainOrderIDMenuItem = new JMenuItem(new CopyIDAction(table, 253, COPY_MAIN_ORDER_ID_MENU));
        popupMenu.add(copyMainOrderIDMenuItem);

        JMenuItem copyReferenceIDMenuItem = new JMenuItem(new CopyIDAction(table, 104, COPY_REFERENCE_ID_MENU));
        popupMenu.add(copyReferenceIDMenuItem);

        JMenuItem copyTargetIDMenuItem = new JMenuItem(new CopyIDAction(table, 194, COPY_TARGET_ID_MENU));
        popupMenu.add(copyTargetIDMenuItem);

        JMenuItem copyUUIDMenuItem = new JMenuItem(new CopyIDAction(table, 28417, COPY_UUID_MENU));
        popupMenu.add(copyUUIDMenuItem);

        // Reference-ID and custom-text edits are offered only in order views, and both act through
        // this listener's selected messages.
        if (TMView.isOrderView(viewType)) {
            JMenuItem modifyReferenceIDMenuItem = new JMenuItem(new ModifyRefIdAction(this));
            popupMenu.add(modifyReferenceIDMenuItem);
            popupMenu.add(ModifyCustomTextAction.getMenuItem(this));
        }

        JMenuItem copySelectedMenuItem = new JMenuItem(new CopySelectedAction(table, COPY_SELECTED_MENU));
        // The Ctrl+C accelerator is only shown on the item. The same item is built in the track
        // and position menus.
        copySelectedMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, KeyEvent.CTRL_MASK));
        popupMenu.add(copySelectedMenuItem);

        JMenuItem deleteStaleOrderMenuItem = new JMenuItem(new DeleteStaleOrderAction(table));
        popupMenu.add(deleteStaleOrderMenuItem);
        // Its visibility and enabled state depend on the server connection, so they are set after
        // the item is added.
        setDeleteStaleOrderState(deleteStaleOrderMenuItem);

        // support removing done away order from UI
        OEConnected connectedMessage = OEServerConnectionImpl.getConnectedMessage();
        // The done-away removal item appears only when the connected message allows editing
        // done-away orders. It is enabled for pending-server orders.
        if (connectedMessage != null && connectedMessage.canEditDoneAway()) {
            JMenuItem deleteDoneAwayMenuItem = new JMenuItem(new DeleteDoneAwayAction(table, OrderEntryStrings.REMOVE_DONE_AWAY));
            popupMenu.add(deleteDoneAwayMenuItem);
            deleteDoneAwayMenuItem.setEnabled(isFromPendingServer);
        }

        // Ownership items are added when their flag is on but are shown only when enabled, so a
        // non-applicable item is hidden rather than greyed out.
        if (tmTable != null && TMView.isTargetView(viewType)) {
            if (UserData.getMasterUser().isFeatureEnabled(92)) {
                action = ActionFactory.createTakeOwnershipAction(tmTable);
                action.putValue(Action.NAME, TAKE_OWNERSHIP_MENU);
                JMenuItem takeOwnershipMenuItem = new JMenuItem(action);
                popupMenu.add(takeOwnershipMenuItem);
                takeOwnershipMenuItem.setEnabled(enableTakeOwnership);
                takeOwnershipMenuItem.setVisible(false);
                if (enableTakeOwnership) {
                    takeOwnershipMenuItem.setVisible(true);
                }
            }

            if (UserData.getMasterUser().isFeatureEnabled(93)) {
                action = ActionFactory.createReleaseOwnershipAction(tmTable);
                action.putValue(Action.NAME, RELEASE_OWNERSHIP_MENU);
                JMenuItem releaseOwnershipMenuItem = new JMenuItem(action);
                popupMenu.add(releaseOwnershipMenuItem);
                releaseOwnershipMenuItem.setEnabled(enableReleaseOwnership);
                releaseOwnershipMenuItem.setVisible(false);
                if (enableReleaseOwnership) {
                    releaseOwnershipMenuItem.setVisible(true);
                }
            }
        }

        // The alerts item is enabled only when a pending-server order is selected; its action
        // warns when no order IDs are found.
        JMenuItem viewAlertsOnOrdersMenuItem = new JMenuItem(new EditAlertsOnOrdersAction(TMTableUtil.getParentContainer(table)));
        popupMenu.add(viewAlertsOnOrdersMenuItem);
        viewAlertsOnOrdersMenuItem.setEnabled(isFromPendingServer);

        popupMenu.addSeparator();
        // Each combination check returns a state: DISABLED leaves the item out, VALID enables it,
        // and any other state shows it greyed out.
        TargetUtil.SpreadTargetState spreadTargetState = TargetUtil.isValidSpreadTargetsSelected(selectedNodes);
        if (spreadTargetState != TargetUtil.SpreadTargetState.DISABLED) {
            JMenuItem spreadTargetMenuItem = new JMenuItem(new TargetSpreadAction(selectedNodes));
            popupMenu.add(spreadTargetMenuItem);

            boolean isSpreadTargetEnabled = spreadTargetState == TargetUtil.SpreadTargetState.VALID;
            spreadTargetMenuItem.setEnabled(isSpreadTargetEnabled);
        }

        TargetUtil.PairsTargetState pairsTargetState = TargetUtil.isValidPairsTargetsSelected(selectedNodes);
        if (pairsTargetState != TargetUtil.PairsTargetState.DISABLED) {
            JMenuItem pairsTargetMenuItem = new JMenuItem(new TargetPairsAction(selectedNodes));
            popupMenu.add(pairsTargetMenuItem);

            boolean isPairsTargetEnabled = pairsTargetState == TargetUtil.PairsTargetState.VALID;
            pairsTargetMenuItem.setEnabled(isPairsTargetEnabled);
        }

        TargetUtil.PairsTargetState pairsTargetUnwindState = TargetUtil.isValidPairsUnwindTargetsSelected(selectedNodes);
        if (pairsTargetUnwindState != TargetUtil.PairsTargetState.DISABLED) {
            JMenuItem pairsTargetUnwindMenuItem = new JMenuItem(new TargetPairsUnwindAction(selectedNodes));
            popupMenu.add(pairsTargetUnwindMenuItem);

            boolean isPairsTargetUnwindEnabled = pairsTargetUnwindState == TargetUtil.PairsTargetState.VALID;
            pairsTargetUnwindMenuItem.setEnabled(isPairsTargetUnwindEnabled);
        }

        TargetUtil.FXTargetState fxTargetState = TargetUtil.isValidFXTargetsSelected(selectedNodes);
        if (fxTargetState != TargetUtil.FXTargetState.DISABLED) {
            JMenuItem fxTargetMenuItem = new JMenuItem(new TargetFXAction(selectedNodes, me.getLocationOnScreen()));
            popupMenu.add(fxTargetMenuItem);

            boolean isFXTargetEnabled = fxTargetState == TargetUtil.FXTargetState.VALID;
            fxTargetMenuItem.setEnabled(isFXTargetEnabled);
        }

        // Unlike its neighbours, the multileg target item is always added, and a boolean check
        // decides whether it is enabled.
        JMenuItem mlsTargetMenuItem = new JMenuItem(new TargetMLSAction(selectedNodes));
        popupMenu.add(mlsTargetMenuItem);

        boolean isMLSTargetEnabled = TargetUtil.isValidMLSTargetsSelected(selectedNodes);
        mlsTargetMenuItem.setEnabled(isMLSTargetEnabled);

        // The trade and create items share one state, so they are always shown and enabled
        // together.
        TargetUtil.UDSTargetState udsTargetState = TargetUtil.isValidUDSTargetsSelected(selectedNodes);
        if (udsTargetState != TargetUtil.UDSTargetState.DISABLED) {
            boolean isEnabled = (udsTargetState == TargetUtil.UDSTargetState.VALID);
            JMenuItem udsTargetTradeMenuItem = new JMenuItem(new TargetUDSTradeAction(selectedNodes));
            popupMenu.add(udsTargetTradeMenuItem);
            udsTargetTradeMenuItem.setEnabled(isEnabled);

            JMenuItem udsTargetCreateMenuItem = new JMenuItem(new TargetUDSCreateAction(selectedNodes));
            popupMenu.add(udsTargetCreateMenuItem);
            udsTargetCreateMenuItem.setEnabled(isEnabled);
        }

        TargetUtil.BaseMetalsTargetState baseMetalsTargetState = TargetUtil.isValidBaseMetalsTargetsSelected(selectedNodes);
        if (baseMetalsTargetState != TargetUtil.BaseMetalsTargetState.DISABLED) {
            JMenuItem menuItem = new JMenuItem(new TargetBaseMetalsAction(selectedNodes, me.getLocationOnScreen()));
            popupMenu.add(menuItem);
            boolean isEnabled = (baseMetalsTargetState == TargetUtil.BaseMetalsTargetState.VALID);
            menuItem.setEnabled(isEnabled);
        }
    }

    /**
     * The item is shown only when the connected message allows flag 512. It is enabled only if, in
     * addition, a selected order's message is pending. Example: permission present but no pending
     * orders gives a visible, disabled item.
     */
    private void setDeleteStaleOrderState(JMenuItem deleteStaleOrderMenuItem) {
        boolean state = false;
        boolean visible = false;

        OEConnected connectedMessage = OEServerConnectionImpl.getConnectedMessage();
        if (connectedMessage != null && connectedMessage.allows(512)) {
            state = true;
            visible = true;
        }
        if (state) {
            state = table.getSelectedNodes().orderCalculatorProviderStream()
                    .map(c -> c.getOrderMessage())
                    .anyMatch(m -> m.isPending());
        }

        deleteStaleOrderMenuItem.setEnabled(state);
        deleteStaleOrderMenuItem.setVisible(visible);
    }

    /**
     * Example: one selected order outside the orders-summary view returns true. Zero selected
     * nodes, two selected nodes, or the summary view return false.
     */
    private boolean isOrderTrackingEnabled() {
        if (table.getViewType() == TMView.ORDERS_SUMMARY) {
            return false;
        }

        Collection<TreeTableNode> selectedNodes = table.getSelectedNodes();
        if (selectedNodes.isEmpty()) {
            return false;
        }
        if (selectedNodes.size() > 1) {
            return false;
        }
        return true;
    }

    /**
     * An empty selection counts as expired. Otherwise any expired symbol on any selected node
     * makes the whole selection expired.
     */
    private boolean isExpired() {
        Collection<TreeTableNode> selectedNodes = table.getSelectedNodes();
        if (selectedNodes.isEmpty()) {
            return true;
        }

        return selectedNodes.stream()
                .flatMap(n -> n.allSymbolData().stream())
                .anyMatch(s -> s.isExpired());
    }

    /**
     * True only when every selected node is a multileg head. An empty selection returns false, so
     * a mix of heads and other rows also returns false.
     */
    private boolean isMlsHeadSelected() {
        Collection<TreeTableNode> selectedNodes = table.getSelectedNodes();
        if (selectedNodes.isEmpty()) {
            return false;
        }

        for (TreeTableNode selectedNode : selectedNodes) {
            if (!selectedNode.isHeadFor(Multileg.MLS)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Same rule for legs: every selected node must be a multileg leg.
     */
    private boolean isMlsLegSelected() {
        Collection<TreeTableNode> selectedNodes = table.getSelectedNodes();
        if (selectedNodes.isEmpty()) {
            return false;
        }

        for (TreeTableNode selectedNode : selectedNodes) {
            if (!selectedNode.isTailFor(Multileg.MLS)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Example: a mixed selection of heads and plain orders is neither all-head nor all-leg and
     * returns true. All legs return false. Heads are allowed only as one row that
     * OEMultiLegOrderUtils accepts as changeable.
     */
    private boolean isMLSChangeEnabled() {
        if (!isMlsLegSelected() && !isMlsHeadSelected()) {
            return true;
        }

        if (isMlsLegSelected()) {
            return false;
        }

        if (isMlsHeadSelected()) {
            List<TreeTableNode> selectedNodes = table.getSelectedNodes();
            if (selectedNodes.size() != 1) {
                return false;
            }

            TreeTableNode node = selectedNodes.get(0);
            return OEMultiLegOrderUtils.isChangeableMLSHead(node);
        }

        return true;
    }

    /**
     * Capture needs exactly one multileg head, a known OE user ID, and OE field 9 on the node. It
     * is enabled only when that field's display text differs from the current user ID.
     */
    private boolean isMLSCaptureEnabled() {
        if (!isMlsHeadSelected()) {
            return false;
        }

        List<TreeTableNode> selectedNodes = table.getSelectedNodes();
        if (selectedNodes.size() != 1) {
            return false;
        }

        TreeTableNode node = selectedNodes.get(0);
        OEField userField = node.findOEField(9);
        String userName = OEServerConnection.getOEUserID();

        if ((userName == null) || (userField == null)) {
            return false;
        }

        return !userName.equals(userField.getDisplayString());
    }

    /**
     * Track basket views offer only copy, with no enable conditions.
     */
    private void addMenuItemsForTrackPanel(NPopupMenu popupMenu) {
        JMenuItem copySelectedMenuItem = new JMenuItem(new CopySelectedAction(table, COPY_SELECTED_MENU));
        copySelectedMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, KeyEvent.CTRL_MASK));
        popupMenu.add(copySelectedMenuItem);
    }

    /**
     * Position panels always get copy. The close-position items are added only when the feature
     * flag below is on, and all of them share one handler as their listener.
     */
    private void addMenuItemsForPositonPanel(NPopupMenu popupMenu, MouseEvent me, int selectedRowCount) {

        JMenuItem copySelectedMenuItem = new JMenuItem(new CopySelectedAction(table, COPY_SELECTED_MENU));
        copySelectedMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, KeyEvent.CTRL_MASK));
        popupMenu.add(copySelectedMenuItem);

        // The handler supplies each item's label from its fields when the item is built, and
        // receives every close action.
        TMOpenPositionMenuItemHandler closePositionAction = new TMOpenPositionMenuItemHandler(table);
        JMenuItem closePositionsMenu = new JMenuItem(closePositionAction.CLOSE_POS_MENU);
        JMenuItem closePositionMenu = new JMenuItem(closePositionAction.CLOSE_POS__MKT);
        JMenuItem closeShortMenu = new JMenuItem(closePositionAction.BUY_SHORT_POS_MKT);
        JMenuItem closeLongMenu = new JMenuItem(closePositionAction.SELL_LONG_POS_MKT);
        JMenuItem closeAllPositionsMenu = new JMenuItem(closePositionAction.ClOSE_ALL_POS_MKT);
        JMenuItem closePercentMenu1 = new JMenuItem(closePositionAction.CLOSE_PERCENT1_MENU);
        JMenuItem closePercentMenu2 = new JMenuItem(closePositionAction.CLOSE_PERCENT2_MENU);
        JMenuItem closePercentMenu3 = new JMenuItem(closePositionAction.CLOSE_PERCENT3_MENU);
        JMenuItem closePercentMenu4 = new JMenuItem(closePositionAction.CLOSE_PERCENT4_MENU);


        if (UserData.getMasterUser().isFeatureEnabled(38)) {
            popupMenu.add(new JSeparator());
            popupMenu.add(closePositionsMenu);
            closePositionsMenu.addActionListener(closePositionAction);

            OEClosePositionCustomActionUtil.addClosePositionCustomActions(popupMenu, closePositionAction);

            popupMenu.add(new JSeparator());
            popupMenu.add(closePositionMenu);
            closePositionMenu.addActionListener(closePositionAction);

            popupMenu.add(closeShortMenu);
            closeShortMenu.addActionListener(closePositionAction);
            popupMenu.add(closeLongMenu);
            closeLongMenu.addActionListener(closePositionAction);
            popupMenu.add(closeAllPositionsMenu);
            closeAllPositionsMenu.addActionListener(closePositionAction);

            popupMenu.add(new JSeparator());
            popupMenu.add(closePercentMenu1);
            closePercentMenu1.addActionListener(closePositionAction);
            popupMenu.add(closePercentMenu2);
            closePercentMenu2.addActionListener(closePositionAction);
            popupMenu.add(closePercentMenu3);
            closePercentMenu3.addActionListener(closePositionAction);
            popupMenu.add(closePercentMenu4);
            closePercentMenu4.addActionListener(closePositionAction);
            // Starts from 100, 75, 50 and 25 and overrides each value from its defaults property.
            // Example: percent2 set to "60" labels the second item CLOSE_MENU_PART + "60" +
            // CLOSE_PERCENT_PART. If any parse throws, the exception is printed, the values
            // already parsed stay, and all four items keep the text they were built with.
            try {
                OrderEntryDefaults oeDefaults = OESettingsData.getDefaults();
                closePositionAction.percent1 = 100;
                closePositionAction.percent2 = 75;
                closePositionAction.percent3 = 50;
                closePositionAction.percent4 = 25;

                if (oeDefaults != null) {
                    String percentStr = oeDefaults.getProperty(null,
                            "account.view.closePosition.percent1",
                            Integer.toString(closePositionAction.percent1));
                    closePositionAction.percent1 = USNumberFormatUtil.parseInt(percentStr);

                    percentStr = oeDefaults.getProperty(null,
                            "account.view.closePosition.percent2",
                            Integer.toString(closePositionAction.percent2));
                    closePositionAction.percent2 = USNumberFormatUtil.parseInt(percentStr);

                    percentStr =
                            oeDefaults.getProperty(null, "account.view.closePosition.percent3",
                                    Integer.toString(closePositionAction.percent3));
                    closePositionAction.percent3 = USNumberFormatUtil.parseInt(percentStr);

                    percentStr =
                            oeDefaults.getProperty(null, "account.view.closePosition.percent4",
                                    Integer.toString(closePositionAction.percent4));
                    closePositionAction.percent4 = USNumberFormatUtil.parseInt(percentStr);
                }

                closePositionAction.CLOSE_PERCENT1_MENU = closePositionAction.CLOSE_MENU_PART + Integer.toString(closePositionAction.percent1) + closePositionAction.CLOSE_PERCENT_PART;
                closePositionAction.CLOSE_PERCENT2_MENU = closePositionAction.CLOSE_MENU_PART + Integer.toString(closePositionAction.percent2) + closePositionAction.CLOSE_PERCENT_PART;
                closePositionAction.CLOSE_PERCENT3_MENU = closePositionAction.CLOSE_MENU_PART + Integer.toString(closePositionAction.percent3) + closePositionAction.CLOSE_PERCENT_PART;
                closePositionAction.CLOSE_PERCENT4_MENU = closePositionAction.CLOSE_MENU_PART + Integer.toString(closePositionAction.percent4) + closePositionAction.CLOSE_PERCENT_PART;

                closePercentMenu1.setText(closePositionAction.CLOSE_PERCENT1_MENU);
                closePercentMenu2.setText(closePositionAction.CLOSE_PERCENT2_MENU);
                closePercentMenu3.setText(closePositionAction.CLOSE_PERCENT3_MENU);
                closePercentMenu4.setText(closePositionAction.CLOSE_PERCENT4_MENU);

            } catch (Exception e) {
                StringOut.printException(e);
            }

            // The percent items are disabled for more than one message, or for a single message
            // that is not an open position. With no selected messages they stay enabled.
            List<OEMessage> selectedMsgs = closePositionAction.getSelectedMessages(table);
            if ((selectedMsgs.size() > 1) || ((selectedMsgs.size() == 1) && !closePositionAction.isOpenPositionMessage(selectedMsgs.get(0)))) {
                closePercentMenu1.setEnabled(false);
                closePercentMenu2.setEnabled(false);
                closePercentMenu3.setEnabled(false);
                closePercentMenu4.setEnabled(false);
            }
        }
    }

    /**
     * Checks the panel that currently has focus in the parent trade manager view, not the panel
     * this table belongs to. Any other parent view returns false.
     */
    private boolean isPositionPanel() {
        View view = table.getParentView();
        boolean isPositionPanel = false;

        if (view instanceof TradeManagerView) {
            TradeManagerView cbView = (TradeManagerView) view;
            TMPanel panel = cbView.getFocusedTMPanel();
            if (panel != null && TMView.getBasketType(panel.getViewType()) == BasketType.POSITION) {
                isPositionPanel = true;

            }
        }
        return isPositionPanel;
    }

    /**
     * Clipboard ownership loss needs no action, so this is empty.
     */
    @Override
    public void lostOwnership(Clipboard clipboard, Transferable contents) {
    }

    /**
     * True when either debug mask is fully held. showPopup skips the row menus in both cases.
     */
    static boolean isKeyboardDebug(MouseEvent me) {
        return ((me.getModifiersEx() & 0xc0) == 192 ||
                (me.getModifiersEx() & (EXPAND_ROW_MASK)) == EXPAND_ROW_MASK);
    }


    /**
     * Cycles as for a single click, which still needs single-click cycling to be enabled.
     */
    public static void doRowCycle(TreeTableNode rowNode, TMTable tmTable) {
        doRowCycle(rowNode, tmTable, 1);
    }

    /**
     * Returns early on a null or summary row, an unsupported click count, a missing symbol, a
     * frame that is not a LinkedComponent, or an empty cycle symbol. It then tries the
     * position-order, pending-order and target events in turn, and sends the plain symbol cycle
     * when none of them handles the click.
     */
    public static void doRowCycle(TreeTableNode rowNode, TMTable tmTable, int mouseClickCount) {
        if (rowNode == null || rowNode.isSummary()) {
            return;
        }

        // Example: a double click always proceeds. A single click proceeds only when the user
        // enables single-click cycling, and a triple click never does.
        boolean validClick = (mouseClickCount == 2 || (mouseClickCount == 1 && UserData.isEnableSingleClickCycling()));
        if (!validClick) {
            return;
        }

        SymbolData symbolData = rowNode.firstSymbolData().orElse(null);
        if (symbolData == null) {
            StringOut.println("[CBRowMouseListener] Could not cycle symbol for row=" + rowNode +
                    ".  SymbolData is null.");
            return;
        }

        ILFrame parentFrame = View.getParentILFrame(tmTable.getParentView());

        if (!(parentFrame instanceof LinkedComponent)) {
            StringOut.println("[CBRowMouseListener] Could not cycle symbol for row=" + rowNode +
                    ".  parentFrame not found.");
            return;
        }

        // The frame's link number is the default window, and a channel value on the row replaces
        // it.
        int linkedValue = ((LinkedComponent) parentFrame).getLinked();

        TMField channelID = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-65079");
        if (rowNode.hasCalculatedValue(channelID)) {
            CalculatorValue channelValue = rowNode.getEditedValue(channelID);
            if (channelValue != null) {
                String channelText = channelValue.toString();
                // Example: channel text "2" gives window 3, the link-out off text gives 0, and any
                // other non-digit text gives 1.
                linkedValue = parseChannelText(channelText);
            }
        }

        String cycleSymbol = CycleEventManager.getCycleSymbolNullToEmpty(symbolData);
        if (cycleSymbol.isEmpty()) {
            StringOut.println("[CBRowMouseListener] Could not cycle symbol for row=" + rowNode +
                    ".  altSymbolString is empty.");
            return;
        }

        // In position views only the first order is offered to the position-order cycle, and a
        // handled event ends the method.
        if (TMView.isPositionView(tmTable.getViewType())) {
            Iterable<OrderCalculatorProvider> orderCalculatorProviders = rowNode.getOrders();
            if (Iterables.size(orderCalculatorProviders) > 0) {
                OrderCalculatorProvider orderCalculatorProvider = orderCalculatorProviders.iterator().next();
                if (CycleEventManager.tryPositionOrderCycleEvent(orderCalculatorProvider, parentFrame, linkedValue, cycleSymbol, tmTable.getTMDefaultProperties()))
                    return;
            }
        } else if (OEView.isChangeOrderFeatureSupported() && !rowNode.hasTargets()) {
            // Outside position views, rows without targets try the pending-order cycle when change
            // orders are supported.
            Iterable<OrderCalculatorProvider> orderCalculatorProviders = rowNode.getOrders();
            if (Iterables.size(orderCalculatorProviders) > 0) {
                OrderCalculatorProvider orderCalculatorProvider = orderCalculatorProviders.iterator().next();
                if (CycleEventManager.tryPendingOrderCycleEvent(orderCalculatorProvider, parentFrame, linkedValue, cycleSymbol))
                    return;
            }
        }

        // Only rows with targets that are not yet completed try the target cycle, using the first
        // target.
        if (rowNode.hasTargets() && !TargetUtil.isTargetCompleted(rowNode)) {
            Optional<TargetCalculatorProvider> targetOptional = rowNode.getTargets().stream().findFirst();
            if (targetOptional.isPresent() && CycleEventManager.tryTargetCycleEvent(targetOptional.get(), parentFrame, linkedValue)) {
                return;
            }
        }

        // When the first order is multileg, one event is built from all multileg orders. The first
        // order adds its sub-symbol, parent ID and full symbol, and each order adds its ID, giving
        // text such as "SSYM:a, PARENT:b, ORDER:c, ORDER:d". After this event the plain cycle
        // below still runs.
        if (!rowNode.getOrders().isEmpty() && rowNode.getOrders().iterator().next().getOrderMessage().isMLS()) {
            StringBuilder eventData = new StringBuilder();
            StringBuilder symbol = new StringBuilder();
            rowNode.getOrders().stream()
                    .map(c -> c.getOrderMessage())
                    .filter(m -> m.isMLS())
                    .forEach(m -> {
                        if (eventData.length() == 0) {
                            // sub symbol
                            eventData.append("SSYM:" + OrderMessages.getString(m, 1348, ""));
                            // parent id
                            eventData.append(", PARENT:" + OrderMessages.getString(m, 684, "<szOE_PARENT_ID field not found>"));
                            symbol.append(Strings.nullToEmpty(OEUtil.getFullSymbol(m)));
                        }
                        eventData.append(", ORDER:" + OrderMessages.getOrderId(m));
                    });
            // No multileg event is sent when the first order's full symbol comes back empty.
            if (symbol.length() > 0) {
                CycleEventManager.cycle(new CycleEventManager.CycleEventMap(parentFrame, symbol.toString())
                        .windowNum(linkedValue)
                        .mlsString(eventData.toString()));
            }
        }

        // Expired futures are cycled with a flag so they are handled as expired contracts. Every
        // other symbol takes the plain cycle.
        if (symbolData != null && symbolData.isFuture() && symbolData.isExpired()) {
            CycleEventManager.cycle(new CycleEventManager.CycleEventMap(parentFrame, cycleSymbol)
                    .windowNum(linkedValue)
                    .symbolData(symbolData)
                    .cycleExpiredFutures(true)
            );

        } else {
            CycleEventManager.cycle(new CycleEventManager.CycleEventMap(parentFrame, cycleSymbol)
                    .windowNum(linkedValue)
                    .symbolData(symbolData));
        }

    }

    /**
     * Collects the IDs of the selected orders and opens the alerts dialog for them. When no IDs
     * are found it shows a warning instead.
     */
    private class EditAlertsOnOrdersAction extends AbstractAction {
        private final Container parent;

        public EditAlertsOnOrdersAction(Container parent) {
            super(OrderEntryStrings.EDIT_ALERTS_ON_ORDERS);
            this.parent = parent;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            List<String> orderIDs = table.getSelectedNodes().orderCalculatorProviderStream()
                    .map(c -> c.getOrderMessage())
                    .map(OrderMessages::findOrderId)
                    .collect(Collectors.toList());

            if (!orderIDs.isEmpty()) {
                // The dialog is disposed right after its constructor returns, so any interaction
                // has to happen inside the constructor call.
                AlertsOnOrderDialog alertsDialog = new AlertsOnOrderDialog(parent, orderIDs);
                alertsDialog.dispose();
            } else {

                JOptionPane.showMessageDialog(parent, "No orders were selected to view alerts on.", "", JOptionPane.WARNING_MESSAGE);
            }
        }
    }

    /**
     * Chooses its label once, when the menu is built: the assigned label only when every order
     * already shows a target ID. The rows it was given are used later to build the assignment
     * dialog.
     */
    private class LaunchAssignOrderAction extends AbstractAction {
        /**
         * Field of the target ID, looked up for each action instance and used to test whether an
         * order is assigned.
         */
        final TMField TARGET_ID_FIELD = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-36903");
        final Iterable<TreeTableNode> selectedRows;

        public LaunchAssignOrderAction(Iterable<TreeTableNode> selectedRows) {
            super(ASSIGN_ORDER_TO_TARGET);
            boolean unassigned = false;

            // Example: three orders where one shows no target ID keep ASSIGN_ORDER_TO_TARGET as
            // the label. A selection with no orders also gets ORDER_ASSIGNED.
            for (TreeTableNode row : selectedRows) {
                Iterable<OrderCalculatorProvider> orders = row.getOrders();
                for (OrderCalculatorProvider order : orders) {
                    if (!isOrderAlreadyAssigned(order)) {
                        unassigned = true;
                    }
                }
            }

            if (!unassigned) {
                putValue(Action.NAME, ORDER_ASSIGNED);
            }
            this.selectedRows = selectedRows;
        }

        private boolean isOrderAlreadyAssigned(OrderCalculatorProvider order) {
            boolean assigned = false;
            // Any non-empty display text of the target ID counts as assigned.
            String targetId = Calculators.calculateComponentValue(TARGET_ID_FIELD, order).getDisplayString();
            if (!targetId.isEmpty()) {
                // assigned to a target if displaying a target id
                assigned = true;
            }
            return assigned;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Builds the assignment dialog around a TMOrderAssignment, with Close on the left and
            // Assign on the right. Cleanup, listener removal and dispose run right after
            // setVisible(true) returns.
            TMOrderAssignment orderAssignment = new TMOrderAssignment(selectedRows);
            Container container = table.getParentView();
            final NDialog assignDialog = new NDialog(container, ASSIGN_ORDER_TO_TARGET, true);

            ActionListener closeActionListener = new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    assignDialog.setVisible(false);
                }
            };
            JButton close = new JButton(TRADE_MANAGER_STRINGS.getString("tm.console.close"));
            close.addActionListener(closeActionListener);
            close.setName("button.close");
            JButton assign = orderAssignment.getAssignButton();
            // Assign also hides the dialog through the shared close listener, which is removed
            // again after the dialog returns.
            assign.addActionListener(closeActionListener);
            assign.setName("button.assign");

            JPanel closePanel = new JPanel(new BorderLayout());
            closePanel.add(close, BorderLayout.WEST);
            closePanel.add(assign, BorderLayout.EAST);

            assignDialog.setLayout(new BorderLayout());
            assignDialog.setResizable(true);
            assignDialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
            assignDialog.add(orderAssignment.getComponent(), BorderLayout.CENTER);
            assignDialog.add(closePanel, BorderLayout.SOUTH);
            assignDialog.pack();
            assignDialog.setLocationByPlatform(true);
            // A window container is used as is. Otherwise the first parent trade manager view is
            // used, then the enclosing window, and the dialog is centred only when one of them is
            // found.
            Component topLevelParent = getTopLevelParentFrom(container);
            if (topLevelParent == null) {
                topLevelParent = SwingUtilities.windowForComponent(container);
            }
            if (topLevelParent != null) {
                assignDialog.setLocationRelativeTo(topLevelParent);
            }
            assignDialog.setVisible(true);

            orderAssignment.cleanup();
            close.removeActionListener(closeActionListener);
            assign.removeActionListener(closeActionListener);
            assignDialog.dispose();
        }
    }

    /**
     * A click is ignored on the channel column, or on a target-cancel cell whose button is
     * disabled. Every other cell is processed.
     */
    private boolean isIgnoreClick(MouseEvent me) {
        int columnIndex = table.columnAtPoint(me.getPoint());
        int rowIndex = table.rowAtPoint(me.getPoint());

        String colName = table.getColumnName(columnIndex);
        if (colName.equals(FieldIDBundle.CHANNEL)) {
            return true;
        }

        TableCellEditor editor = table.getCellEditor(rowIndex, columnIndex);
        if (editor instanceof TMTargetCancelCellEditor) {
            TMTargetCancelCellEditor removeTargetCell = (TMTargetCancelCellEditor) editor;
            if (!removeTargetCell.isButtonEnabled()) {
                return true;
            }
        }
        return false;
    }

    /**
     * A window is returned directly. Otherwise the search goes through
     * TradeManagerView.getFirstParentView and may return null.
     */
    private static Component getTopLevelParentFrom(Container lowerLevelContainer) {
        if (lowerLevelContainer instanceof Window) {
            return lowerLevelContainer;
        }
        return TradeManagerView.getFirstParentView(lowerLevelContainer);
    }

    /**
     * A leading digit means a numeric channel. Otherwise the text is compared to the link-out off
     * text. Example: "3a" passes the digit check, then fails to parse, so the catch returns 0, and
     * empty text also returns 0 because charAt throws.
     */
    private static int parseChannelText(String itemText) {
        int channel = 0;

        try {
            if (Character.isDigit(itemText.charAt(0))) {
                channel = Integer.parseInt(itemText);

                // we need to add one so that other components
                // on the frame do not have their windowID set to 0.
                channel++;
            } else {
                channel = itemText.equals(ChannelLinkOutCalculator.LINKOUT_OFF) ? 0 : 1;
            }
        } catch (Exception ex) {
        }

        return channel;
    }

    /**
     * Maps every selected calculator provider, including order and target providers, to its order
     * message. The messages are returned as a Guava ImmutableList, which throws if any message is
     * null.
     */
    @Override
    public List<OrderMessage> getSelectedOEMessageList() {
        return table.getSelectedNodes().allCalculatorProviderStream()
                .map(c -> c.getOrderMessage())
                .collect(Collectors.collectingAndThen(Collectors.toList(), ImmutableList::copyOf));
    }

    /**
     * Dialogs opened for the collected messages use this parent container, which is the same one
     * the alerts item uses.
     */
    @Override
    public JComponent getOEMessageListParent() {
        return TMTableUtil.getParentContainer(table);
    }
}
