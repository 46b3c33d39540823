/*
 * Selects rows that belong to the same multileg groups as the selected nodes. The constructor
 * reduces the selection to a set of group ids, and apply matches a row when any of its orders
 * carries one of those ids in field 684.
 */
package com.rentazo.fa.view.tm.filter;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableSet;
import com.rentazo.fa.data.oe.OrderMessages;
import com.rentazo.fa.data.tm.multileg.Multileg;
import com.rentazo.fa.data.tm.treetable.TreeTableRow;
import com.rentazo.fa.view.tm.table.tree.AbstractTreeTableNode;

import java.util.Collection;
import java.util.Set;

public class MlsRowTableFilter extends RowTableFilter
{
    final Set<String> parents;

    public MlsRowTableFilter(final Collection<AbstractTreeTableNode> selectedNodes)
    {
        // Head orders contribute their own order id and other multileg orders their field 684
        // value; non-multileg orders, null and empty ids are dropped, and duplicates merge into
        // one entry.
        parents = selectedNodes//
                .stream() //
                .flatMap(AbstractTreeTableNode::orderStream)//
                .filter(Multileg.IS_MULTILEG_ANY_TYPE)//
                .map(//
                        o -> //
                        {
                            if (Multileg.MLS.isHead(o))
                            {
                                return OrderMessages.getOrderId(o);
                            }
                            else
                            {
                                return OrderMessages.getString(o, Integer.valueOf(684), "");
                            }
                        }//
                )//
                .filter(s -> !Strings.isNullOrEmpty(s))//
                .collect(ImmutableSet.toImmutableSet()); //
    }

    @Override
    public boolean isEmpty()
    {
        // True when the selection held no usable multileg id, for example when it contained only
        // plain orders.
        return parents.isEmpty();
    }

    /**
     * A row matches only through field 684 of its orders, never through their own order ids.
     */
    @Override
    public boolean apply(final TreeTableRow treeTableRow)
    {
        // if any order in the row composite has a parent order id (field 684) that matches one of parents
        // then consider this a match
        return treeTableRow//
                .getRowComposite() //
                .getOrders() //
                .stream() //
                .map(o -> OrderMessages.getString(o, Integer.valueOf(684), "")) //
                .filter(s -> !Strings.isNullOrEmpty(s))//
                .anyMatch(s -> parents.contains(s));
    }
}
