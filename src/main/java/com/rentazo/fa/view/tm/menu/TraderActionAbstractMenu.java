/*
 * Builds a trader-action popup for the tracking table and sends the chosen action for the targets
 * behind it. Each show or preShowInit clears the two entry lists, and then initMenu does three
 * things: it records the nodes, sorts their targets into requested and accepted-or-in-progress
 * lists, and adds the items the menu type calls for. Each item is enabled only when a matching
 * target exists. When an item fires, actionPerformed refuses if any target is not accepted, sends
 * the action at once for a single matching entry, or opens a confirmation dialog for several.
 */
package com.rentazo.fa.view.tm.menu;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.target.TargetUtil;
import com.rentazo.fa.data.oe.traderaction.TraderActionUtil;
import com.rentazo.fa.data.tm.calculator.provider.AbstractCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.provider.TargetCalculatorProvider;
import com.rentazo.fa.data.tm.treetable.TreeTableNodes;
import com.rentazo.fa.view.NPopupMenu;
import com.rentazo.fa.view.oe.consolidator.confirm.ConfirmTraderActionDialog;
import com.rentazo.fa.view.tb.NTBMenuItem;
import com.rentazo.fa.view.tm.table.TMTable;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class TraderActionAbstractMenu
  extends NPopupMenu
  implements ActionListener
{
  private final transient TMTable table;
  /**
   * Targets whose order message has a requested trader action; filled by
   * updateTraderActionCollections and read by the accept and reject commands.
   */
  private final List<AbstractCalculatorProvider> requestedEntries = Lists.newArrayList();
  /**
   * Targets whose order message has an accepted or in-progress trader action; read by the abort
   * command.
   */
  private final List<AbstractCalculatorProvider> acceptedOrInProgressEntries = Lists.newArrayList();
  /**
   * Nodes from the last initMenu; actionPerformed re-reads targets from these, not from the
   * current table selection.
   */
  private transient TreeTableNodes selectedNodes = TreeTableNodes.empty();
  /**
   * Set by each subclass constructor; it decides which items initMenu creates.
   */
  private int menuType;

  public TraderActionAbstractMenu(TMTable table)
  {
    this.table = table;
  }

  protected void setMenuType(int menuType)
  {
    this.menuType = menuType;
  }

  @Override
  public void show(Component invoker,
                   int x,
                   int y,
                   boolean extendedMenu)
  {
    // The extended path goes straight to the parent's show without calling initMenu here, while
    // the other path rebuilds from the current selection first.
    if (extendedMenu)
    {
      super.show(invoker,
                 x,
                 y);
    }
    else
    {
      this.show(invoker,
                x,
                y);
    }
  }

  @Override
  public void show(Component invoker,
                   int x,
                   int y)
  {
    // Both lists must be emptied before initMenu because updateTraderActionCollections only
    // appends; without this, each show would add the same targets again and one entry could count
    // as several.
    if (requestedEntries != null)
    {
      requestedEntries.clear();
    }
    if (acceptedOrInProgressEntries != null)
    {
      acceptedOrInProgressEntries.clear();
    }
    initMenu(table.getSelectedNodes());
    super.show(invoker,
               x,
               y);
  }

  @Override
  public void preShowInit(Component invoker,
                          int x,
                          int y)
  {
    if (requestedEntries != null)
    {
      requestedEntries.clear();
    }
    if (acceptedOrInProgressEntries != null)
    {
      acceptedOrInProgressEntries.clear();
    }
    // Uses every node rather than the selection, then hands on to the parent's preShowInit.
    initMenu(table.getAllNodes());
    super.preShowInit(invoker,
                      x,
                      y);
  }

  private void updateTraderActionCollections()
  {
    // The two checks are independent, so one target may be added to both lists.
    selectedNodes.stream()
                 .flatMap(n -> n.getTargets().stream())
                 .forEach(c ->
                          {
                            if (TraderActionUtil.isTraderActionRequested(c.getOrderMessage()))
                            {
                              requestedEntries.add(c);
                            }
                            if (TraderActionUtil.isTraderActionAcceptedOrInProgress(c.getOrderMessage()))
                            {
                              acceptedOrInProgressEntries.add(c);
                            }
                          });
  }

  private void initMenu(TreeTableNodes selectedNodes)
  {
    this.selectedNodes = selectedNodes;
    // Drops the items from the previous build so they don't accumulate across shows.
    removeAll();
    NTBMenuItem item = null;
    updateTraderActionCollections();
    // Same flattening as in updateTraderActionCollections, but the flags below check the provider
    // itself rather than its order message.
    final List<TargetCalculatorProvider> targetCalculators = selectedNodes.stream()
                                                                          .flatMap(n -> n.getTargets().stream())
                                                                          .collect(Collectors.collectingAndThen(Collectors.toList(),
                                                                                                                ImmutableList::copyOf));
    boolean haveAtLeastOneRequested = false;
    boolean haveAtLeastOneAcceptedOrInProgress = false;
    for (TargetCalculatorProvider targetCalculatorProvider : targetCalculators)
    {
      if (TraderActionUtil.isTraderActionRequested(targetCalculatorProvider))
      {
        haveAtLeastOneRequested = true;
      }
      if (TraderActionUtil.isTraderActionAcceptedOrInProgress(targetCalculatorProvider))
      {
        haveAtLeastOneAcceptedOrInProgress = true;
      }
    }

    // Example: type 38176 creates Accept Action, then falls into the next case and creates Reject
    // Action, both enabled only if a target has a requested action. Type 38177 creates only Reject
    // Action. Type 38178 creates Abort Action, enabled by an accepted or in-progress target. Any
    // other value leaves the menu empty.
    switch (menuType)
    {
      case 38176:
        item = createMenuItem("Accept Action",
                              "accept");
        item.setEnabled(haveAtLeastOneRequested);
        // Note: no break here
      case 38177:
        item = createMenuItem("Reject Action",
                              "reject");
        item.setEnabled(haveAtLeastOneRequested);
        break;
      case 38178:
        item = createMenuItem("Abort Action",
                              "abort");
        item.setEnabled(haveAtLeastOneAcceptedOrInProgress);
        break;
      default:
        break;
    }
  }

  /**
   * Creates an item with this menu as its listener, adds it, and passes on the table's parent view
   * when a table exists; the item is returned so the caller can set its enabled state.
   */
  protected NTBMenuItem createMenuItem(String text,
                                       String command)
  {
    NTBMenuItem newItem = new NTBMenuItem();
    newItem.setText(text);
    newItem.setActionCommand(command);
    newItem.addActionListener(this);
    add(newItem);
    if (table != null)
    {
      newItem.setParentView(table.getParentView());
    }
    return newItem;
  }

  @Override
  public void actionPerformed(ActionEvent e)
  {
    // Rebuilt from the nodes saved at the last build, so the check covers the targets the menu was
    // opened for.
    final List<TargetCalculatorProvider> targetCalculators = selectedNodes.stream()
                                                                          .flatMap(n -> n.getTargets().stream())
                                                                          .collect(Collectors.collectingAndThen(Collectors.toList(),
                                                                                                                ImmutableList::copyOf));
    boolean hasUnacceptedTargets = false;
    for (TargetCalculatorProvider targetCalculatorProvider : targetCalculators)
    {
      // One unaccepted target is enough to block the whole action, so the loop stops at the first
      // one.
      if (!TargetUtil.isTargetAccepted(targetCalculatorProvider))
      {
        hasUnacceptedTargets = true;
        break;
      }
    }
    // trader actions are only allowed when every selected target is accepted
    if (hasUnacceptedTargets)
    {
      JOptionPane.showMessageDialog(table.getParentView(),
                                    TraderActionUtil.TRADER_ACTION_MUST_ACCEPT_TARGET);
      return;
    }
    // Per the branches below, 1 means accept, 2 reject and 3 abort; it stays 0 when no dialog is
    // opened.
    int dialogType = 0;
    AbstractCalculatorProvider singleEntry = null;
    List<AbstractCalculatorProvider> multipleEntries = null;
    Consumer<OrderMessage> actionMethod = null;
    if (e.getActionCommand().equals("accept"))
    {
      // Example: two requested entries go to the dialog with type 1, and one entry is sent at once
      // with sendAcceptTraderAction. With none, both singleEntry and multipleEntries stay null and
      // nothing happens.
      if (requestedEntries != null && !requestedEntries.isEmpty())
      {
        if (requestedEntries.size() > 1)
        {
          dialogType = 1;
          multipleEntries = requestedEntries;
        }
        else
        {
          singleEntry = requestedEntries.get(0);
          actionMethod = TraderActionUtil::sendAcceptTraderAction;
        }
      }
    }
    else if (e.getActionCommand().equals("reject"))
    {
      if (requestedEntries != null && !requestedEntries.isEmpty())
      {
        if (requestedEntries.size() > 1)
        {
          dialogType = 2;
          multipleEntries = requestedEntries;
        }
        else
        {
          singleEntry = requestedEntries.get(0);
          actionMethod = TraderActionUtil::sendRejectTraderAction;
        }
      }
    }
    else if (e.getActionCommand().equals("abort"))
    {
      if (acceptedOrInProgressEntries != null && !acceptedOrInProgressEntries.isEmpty())
      {
        if (acceptedOrInProgressEntries.size() > 1)
        {
          dialogType = 3;
          multipleEntries = acceptedOrInProgressEntries;
        }
        else
        {
          singleEntry = acceptedOrInProgressEntries.get(0);
          actionMethod = TraderActionUtil::sendAbortTraderAction;
        }
      }
    }
    // Every branch that sets singleEntry also sets actionMethod, so it is non-null here.
    if (singleEntry != null)
    {
      actionMethod.accept(singleEntry.getOrderMessage());
    }
    else if (multipleEntries != null)
    {
      // The owner window comes from the clicked item's parent view, which createMenuItem set; the
      // cast relies on the event source being one of this menu's items.
      ConfirmTraderActionDialog dialog = new ConfirmTraderActionDialog(SwingUtilities.windowForComponent(((NTBMenuItem) e.getSource()).getParentView()),
                                                                       multipleEntries,
                                                                       dialogType);
      dialog.setVisible(true);
      dialog.dispose();
    }
  }
}
