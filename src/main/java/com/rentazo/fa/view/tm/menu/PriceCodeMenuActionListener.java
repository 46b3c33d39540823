/*
 * Applies a price code action to one tree table node: each click passes that node and the event's
 * action command to PriceCodeProcessor.processSingleActionNode.
 */
package com.rentazo.fa.view.tm.menu;

import com.rentazo.fa.data.tm.common.PriceCodeProcessor;
import com.rentazo.fa.data.tm.treetable.TreeTableNode;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.function.Function;

public class PriceCodeMenuActionListener implements ActionListener {
  final TreeTableNode treeTableNode;

  public PriceCodeMenuActionListener(TreeTableNode treeTableNode) {
    this.treeTableNode = treeTableNode;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    processAction(treeTableNode, e);
  }

  static void processAction(TreeTableNode treeTableNode, ActionEvent e) {
    String actionCommand = e.getActionCommand();
    PriceCodeProcessor.processSingleActionNode(treeTableNode, actionCommand);
  }

  /**
   * PriceCodeMenu uses this both to map nodes to listeners and as a bundle marker it compares by
   * equality.
   */
  public final static Function<TreeTableNode, PriceCodeMenuActionListener> PRICE_CODE_MENU_ACTION_LISTENER =
      PriceCodeMenuActionListener::new;
}
