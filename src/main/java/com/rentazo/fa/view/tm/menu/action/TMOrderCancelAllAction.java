/*
 * Gathers the orders that a cancel-all sends, from every node in the table, whether or not it is
 * selected. The constructor passes the table, the provider predicate and the button straight to
 * TMOrderCancelAction. The only override supplies the list of orders to cancel.
 */
package com.rentazo.fa.view.tm.menu.action;

import com.google.common.collect.ImmutableList;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.provider.OrderCalculatorProvider;
import com.rentazo.fa.data.tm.treetable.TreeTableNode;
import com.rentazo.fa.data.tm.treetable.TreeTableRow;
import com.rentazo.fa.view.tm.table.tree.TreeTMTable;
import com.rentazo.fa.view.tm.toolbar.GridButton;

import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class TMOrderCancelAllAction extends TMOrderCancelAction
{
    public TMOrderCancelAllAction(TreeTMTable table, Predicate<CalculatorProvider> calculatorProviderPredicate, GridButton cancelAllGridButton)
    {
        super(table, calculatorProviderPredicate, cancelAllGridButton);
    }

    @Override
    protected List<OrderCalculatorProvider> getCancelCalculatorProviders()
    {
        // A node with no first symbol data is kept, and one with symbol data is kept only if it is
        // not a cash item. Rows that have targets or no orders are then dropped, and the orders of
        // the remaining rows are flattened into an immutable list.
        return table.getAllNodes().stream()
                .filter(tmNode -> tmNode.firstSymbolData().isPresent() ? !tmNode.firstSymbolData().get().isCashItem() : true)
                .map(TreeTableNode::getTreeTableRow)
                .filter(row -> !row.hasTargets())
                .filter(TreeTableRow::hasOrders)
                .flatMap(row -> row.getRowComposite().getOrders().stream())
                .collect(Collectors.collectingAndThen(Collectors.toList(), ImmutableList::copyOf));

    }
}
