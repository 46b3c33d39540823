/*
 * Collects the editable, not-yet-held orders under the selected tree-table rows and passes them to
 * finishHold. finishHold gates on feature 74 of the master user and shows a notice when nothing
 * qualifies. Otherwise it wraps the list in HoldSuspendableOrderMessages, which adds multileg
 * siblings and sends at most one hold per multileg parent id.
 */
package com.rentazo.fa.view.tm.menu.suspend;

import com.google.common.collect.ImmutableList;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.OrderMessages;
import com.rentazo.fa.data.tm.calculator.provider.OrderCalculatorProvider;
import com.rentazo.fa.data.tm.treetable.TreeTableNode;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.TradeManagerLangBundle;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.tm.TreeTableView;
import com.rentazo.fa.view.tm.table.TMTable;
import com.rentazo.fa.view.util.ClickTradingKeyListener;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.util.StringOut;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.JTable;

public class HoldOrderAction extends AbstractAction
{

  private static final ResourceHandler STRINGS = Resource.getResource(TradeManagerLangBundle.class);

  private static final String NO_HOLD_MESSAGE = STRINGS.getResourceString("tm.no.hold.message");

  private final TMTable tmTable;
  private final JTable tableComponent;

  /**
   * A null view leaves both fields null, which makes actionPerformed return at once.
   */
  public HoldOrderAction(final TreeTableView table)
  {
    tmTable = table == null ? null : table.getTreeTMTable();
    tableComponent = table == null ? null : table.getTableComponent();
  }

  public HoldOrderAction(final TMTable tmTable, final JTable jtable)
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
      // Rows that the click-trading check reports as not editable are skipped together with all
      // their orders.
      final boolean editable = ClickTradingKeyListener.isSelectedRowEditable(node);

      if (!editable) {
        continue;
      }

      // With TreeTable, orders are separated from targets and the order can be editable but the target not.
      final Iterable<OrderCalculatorProvider> iter = node.getOrders();
      for (final OrderCalculatorProvider pending : iter) {
        final OrderMessage msg = pending.getOrderMessage();
        final boolean isHeld = OrderMessages.isHeld(msg);
        // Orders already held or done away are left out, so the list only contains orders a hold
        // can still change.
        if (isHeld || msg.isDoneAway()) {
          continue;
        }

        pendingMessagesBuilder.add(msg);
      }
    }

    final List<OrderMessage> pendingMessages = pendingMessagesBuilder.build();

    // The frame is used only as the owner of the notice dialog shown when no order qualifies.
    final Frame frame = View.getParentFrame(tableComponent);
    HoldOrderAction.finishHold(frame, pendingMessages);
  }

  public static void finishHold(final Frame frame, final List<OrderMessage> messages)
  {
    // do nothing unless the user has the held orders feature
    final boolean isHeldOrderAllowed = UserData.getMasterUser().isFeatureEnabled(74);
    // Without the feature the method returns after a console line and shows the user nothing.
    if (!isHeldOrderAllowed) {
      StringOut.println("\n\n\n  finishHold() NO RIGHTS \n\n\n");
      return;
    }

    // Null or empty input shows the no-hold notice on the given frame instead of sending any
    // message.
    if (messages == null || messages.size() <= 0) {
      JOptionPane.showMessageDialog(frame, NO_HOLD_MESSAGE);
    } else {
      final HoldSuspendableOrderMessages holdMessages = new HoldSuspendableOrderMessages(messages);
      holdMessages.manipulateAndSendOrderMessage();
    }
  }

}
