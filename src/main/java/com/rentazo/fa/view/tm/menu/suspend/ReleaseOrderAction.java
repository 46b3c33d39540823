/*
 * Collects the held orders under the editable selected tree-table rows and passes them to
 * finishRelease. finishRelease either tells the user nothing qualifies or builds a
 * CBReleaseOrderDialog for the list. Unlike the hold path, no feature check is made here before
 * the dialog is built.
 */
package com.rentazo.fa.view.tm.menu.suspend;

import com.google.common.collect.ImmutableList;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.OrderMessages;
import com.rentazo.fa.data.tm.calculator.provider.OrderCalculatorProvider;
import com.rentazo.fa.data.tm.treetable.TreeTableNode;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.TradeManagerLangBundle;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.oe.consolidator.cancel.CBReleaseOrderDialog;
import com.rentazo.fa.view.tm.TreeTableView;
import com.rentazo.fa.view.tm.table.TMTable;
import com.rentazo.fa.view.util.ClickTradingKeyListener;
import com.rentazo.resources.ResourceHandler;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.JTable;

/**
 * Removes the "HELD" tag of the selected {@link TreeTableNode} orders.
 */
public class ReleaseOrderAction extends AbstractAction
{

  private static final ResourceHandler STRINGS = Resource.getResource(TradeManagerLangBundle.class);

  private static final String NO_RELEASE_MESSAGE = STRINGS.getResourceString("tm.no.release.message");

  private final TMTable tmTable;
  private final JTable tableComponent;

  /**
   * A null view leaves both fields null, so actionPerformed does nothing.
   */
  public ReleaseOrderAction(final TreeTableView table)
  {
    tmTable = table == null ? null : table.getTreeTMTable();
    tableComponent = table == null ? null : table.getTableComponent();
  }

  public ReleaseOrderAction(final TMTable tmTable, final JTable jtable)
  {
    this.tmTable = tmTable;
    tableComponent = jtable;
  }

  @Override
  public void actionPerformed(final ActionEvent e)
  {
    if (tmTable == null) {
      return;
    }

    final Iterable<TreeTableNode> selected = tmTable.getSelectedNodes();

    final ImmutableList.Builder<OrderMessage> pendingMessagesBuilder = ImmutableList.builder();

    for (final TreeTableNode node : selected) {
      final boolean editable = ClickTradingKeyListener.isSelectedRowEditable(node);

      // Rows that fail the click-trading editable check contribute none of their orders.
      if (!editable) {
        continue;
      }

      // With TreeTable, orders are separated from targets and the order can be editable but the target not.
      final Iterable<OrderCalculatorProvider> iter = node.getOrders();
      for (final OrderCalculatorProvider pending : iter) {
        final OrderMessage msg = pending.getOrderMessage();
        final boolean isHeld = OrderMessages.isHeld(msg);
        // This is the inverse of the hold filter: an unheld working order is skipped, and a held
        // order is kept unless it is done away.
        if (!isHeld || msg.isDoneAway()) {
          continue;
        }

        pendingMessagesBuilder.add(msg);
      }
    }

    final List<OrderMessage> pendingMessages = pendingMessagesBuilder.build();

    final Frame frame = View.getParentFrame(tableComponent);
    ReleaseOrderAction.finishRelease(frame, pendingMessages);
  }

  public static void finishRelease(final Frame frame, final List<OrderMessage> messages)
  {
    // Null or empty input shows the no-release notice on the given frame, and no dialog is built.
    if (messages == null || messages.size() <= 0) {
      JOptionPane.showMessageDialog(frame, NO_RELEASE_MESSAGE);
    } else {
      final CBReleaseOrderDialog dlg = new CBReleaseOrderDialog(frame, messages, true);
      // This method only builds the dialog and positions it relative to the frame; any further
      // handling is left to the dialog.
      dlg.setLocationRelativeTo(frame);
    }
  }

}
