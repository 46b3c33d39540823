/*
 * Builds a two-item popup for the tracking table, one item to add a trader status and one to view
 * its history, and opens the trader status dialog for the chosen item. Each show rebuilds the
 * items from the table's selected nodes. preShowInit builds them from all nodes as a header menu.
 * The targets collected there are kept in a field and passed to the dialog when an item fires.
 */
package com.rentazo.fa.view.tm.menu;

import com.google.common.base.Function;
import com.rentazo.fa.data.tm.calculator.provider.TargetCalculatorProvider;
import com.rentazo.fa.data.tm.treetable.TreeTableNodes;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.view.NPopupMenu;
import com.rentazo.fa.view.tb.NTBMenuItem;
import com.rentazo.fa.view.tm.table.TMTable;
import com.rentazo.fa.view.traderstatus.TraderStatusUtil;
import com.rentazo.resources.ResourceHandler;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.stream.Collectors;

public class TraderStatusMenu
  extends NPopupMenu
  implements ActionListener
{
  private static final ResourceHandler resources = Resource.getResource(IdeaLinkBundle.class);
  public static final String ADD_NOTE_TITLE = "Add Trader Status";
  public static final String VIEW_NOTES_TITLE = "View Trader Status History";
  private static final String ADD_NOTE_COMMAND = "add-note";
  private static final String VIEW_NOTES_COMMAND = "view-notes";
  private final TMTable table;
  /**
   * List of Targets selected by the User
   */
  private List<TargetCalculatorProvider> selectedTargets;

  public TraderStatusMenu(TMTable table)
  {
    this.table = table;
  }

  @Override
  public void show(Component invoker,
                   int x,
                   int y,
                   boolean extendedMenu)
  {
    // The extended path calls the parent's show directly without initMenu, while the other path
    // rebuilds from the current selection first.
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
    // Rebuilds before showing, so the enabled state reflects what is selected at this moment.
    initMenu(false,
             table.getSelectedNodes());
    super.show(invoker,
               x,
               y);
  }

  @Override
  public void preShowInit(Component invoker,
                          int x,
                          int y)
  {
    // Header variant: uses every node and passes isHeader true, which keeps the view item
    // disabled.
    initMenu(true,
             table.getAllNodes());
  }

  private void initMenu(boolean isHeader,
                        TreeTableNodes selectedNodes)
  {
    // The list is replaced, not appended, on each call, so it holds only the targets from this
    // build.
    selectedTargets = selectedNodes.stream().flatMap(n -> n.getTargets().stream()).collect(Collectors.toList());

    // Clears the previous items so repeated shows don't stack duplicates.
    removeAll();
    NTBMenuItem addStatusNoteItem = new NTBMenuItem();
    addStatusNoteItem.setText(ADD_NOTE_TITLE);
    addStatusNoteItem.setActionCommand(ADD_NOTE_COMMAND);
    NTBMenuItem viewStatusNotesItem = new NTBMenuItem();
    viewStatusNotesItem.setText(VIEW_NOTES_TITLE);
    viewStatusNotesItem.setActionCommand(VIEW_NOTES_COMMAND);
    addStatusNoteItem.addActionListener(this);
    viewStatusNotesItem.addActionListener(this);
    // Example: with 3 targets, add is enabled but view is disabled; view needs exactly 1 target
    // and a non-header menu, and with 0 targets both are disabled.
    addStatusNoteItem.setEnabled(selectedTargets.size() >= 1);
    viewStatusNotesItem.setEnabled(!isHeader && selectedTargets.size() == 1);
    if (table != null)
    {
      addStatusNoteItem.setParentView(table.getParentView());
      viewStatusNotesItem.setParentView(table.getParentView());
    }
    add(addStatusNoteItem);
    add(viewStatusNotesItem);
  }

  @Override
  public void actionPerformed(ActionEvent e)
  {
    // Both commands open the same dialog, with false for adding and true for viewing, using the
    // targets captured at the last initMenu.
    if (e.getActionCommand().equals(ADD_NOTE_COMMAND))
    {
      TraderStatusUtil.openTraderStatusDialog(false,
                                              selectedTargets,
                                              table.getParentView());
    }
    else if (e.getActionCommand().equals(VIEW_NOTES_COMMAND))
    {
      TraderStatusUtil.openTraderStatusDialog(true,
                                              selectedTargets,
                                              table.getParentView());
    }
  }

  /**
   * Factory reference so callers can build this menu from a table.
   */
  public static Function<TMTable, TraderStatusMenu> TRADER_STATUS_MENU = TraderStatusMenu::new;
}
