/*
 * Builds a plain-text debug report for one tree-table node and exposes the node's calculator
 * providers as streams of order messages. getText first walks the node's own providers through
 * getEntryInfo. It then lists the node's targets and orders with their symbol data, and dumps the
 * edited values when the node is editable. getEntryInfo evaluates the fixed targetID field against
 * each provider to show a per-provider target id. getMessages picks a provider collection by
 * domain and maps each provider to its order message.
 */
package com.rentazo.fa.view.tm.debug;

import com.google.common.collect.Iterables;
import com.rentazo.common.data.TSymInfo;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.tm.calculator.Calculators;
import com.rentazo.fa.data.tm.calculator.provider.AbstractCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.provider.OrderCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.provider.ProviderDomain;
import com.rentazo.fa.data.tm.calculator.provider.TargetCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.debug.DebugDataProvider;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.field.TMFields;
import com.rentazo.fa.data.tm.treetable.TreeTableNode;
import com.rentazo.fa.view.tm.table.tree.EditableTreeTableNode;

import java.util.Collection;
import java.util.Map;
import java.util.stream.Stream;

public class TMNodeDebugDataProvider implements DebugDataProvider
{
    /**
     * Looked up once per instance by its string key. getEntryInfo evaluates it against every
     * provider, and when that evaluation returns null the target id line is left out.
     */
    private final TMField targetID = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-36903");
    private final TreeTableNode node;

    public TMNodeDebugDataProvider(TreeTableNode node)
    {
        this.node = node;
    }

    @Override
    public String getText(String filter)
    {
        StringBuilder builder = new StringBuilder();

        builder.append("NodePathKey: " + node.getID() + "(" + node.getClass().getSimpleName() + ")\n");
        // Each element of the node's stream adds one block from getEntryInfo, in stream order,
        // before the target and order sections.
        node.stream().map(this::getEntryInfo).forEach(entryInfo -> builder.append(entryInfo));
        builder.append("\n");

        Iterable<TargetCalculatorProvider> targetList = node.getTargets();
        // Iterables.size walks the iterable once to count it, and the loop below walks it again.
        // The count line therefore appears even when the list is empty and no rows follow.
        builder.append("TargetList size:" + Iterables.size(targetList) + "\n");
        for (TargetCalculatorProvider data : targetList)
        {
            SymbolData symData = data.getSymbolData();
            String symDebug = "Symbol is null";
            // Missing symbol data or a missing TSymInfo is written as text instead of being
            // dereferenced, so an incomplete provider still yields a full row.
            if (symData != null)
            {
                TSymInfo tSymInfo = symData.getTSymInfo();
                symDebug = "SymbolData: " + symData.toString() + "<TSymInfo: " + (tSymInfo != null ? tSymInfo.getSubscribeKey() : "tSymInfo is null") +  ">";
            }
            builder.append("  +--" + data.toString() + "(" + symDebug + ")\n");
        }

        Iterable<OrderCalculatorProvider> pendingList = node.getOrders();
        builder.append("OrderList size:" + Iterables.size(pendingList) + "\n");
        for (OrderCalculatorProvider data : pendingList)
        {
            SymbolData symData = data.getSymbolData();
            String symDebug = "Symbol is null";
            if (symData != null)
            {
                TSymInfo tSymInfo = symData.getTSymInfo();
                symDebug = "SymbolData: " + symData.toString() + "<TSymInfo: " + (tSymInfo != null ? tSymInfo.getSubscribeKey() : "tSymInfo is null") +  ">";
            }
            builder.append("  +--" + data.toString() + "(" + symDebug + ")\n");
        }    

        // display edited values
        if (node instanceof EditableTreeTableNode)
        {
            builder.append("**** Edited Values **** \n");

            EditableTreeTableNode enode = (EditableTreeTableNode)node;
            Map<TMField, CalculatorValue> editedValues = enode.getAllEditedValues();

            // Each entry prints as the field's toString, its ID in parentheses, a colon and the
            // value's toString. An empty map leaves only the section header.
            for (Map.Entry<TMField, CalculatorValue> entry : editedValues.entrySet())
            {
                TMField fid = entry.getKey();
                builder.append(fid.toString());
                builder.append(" (");
                builder.append(fid.getID());
                builder.append(")");
                builder.append(" : ");
                builder.append(entry.getValue());
                builder.append("\n");
            }
        }

        return builder.toString();
    }

    private String getEntryInfo(AbstractCalculatorProvider calculatorProvider)
    {
        StringBuilder builder = new StringBuilder();
        builder.append("**** " + calculatorProvider.getClass().getSimpleName() + " ****\n");
        // The identity hash in hex tells apart providers whose toString output is equal, such as
        // two providers of the same class holding the same values.
        builder.append(Integer.toHexString(System.identityHashCode(calculatorProvider)));
        builder.append("--");
        builder.append(calculatorProvider.toString());
        builder.append("\n");

        CalculatorValue field = Calculators.calculateComponentValue(this.targetID, calculatorProvider);
        if (field != null)
        {
            builder.append("  +--targetid-->" + field.toString());
        }
        builder.append("\n");
        return builder.toString();
    }

    @Override
    public String getFileName()
    {
        return "inspected_node.txt";
    }

    @Override
    public Stream<OrderMessage> getMessages(ProviderDomain domain)
    {
        Collection<? extends AbstractCalculatorProvider> calculatorProviders;
        // ORDER maps to orders and SYNTHETIC to synthetics, while every other domain falls through
        // to targets. A null domain makes the enum switch throw NullPointerException.
        switch (domain)
        {
            case ORDER:
                calculatorProviders = node.getOrders();
                break;
            case SYNTHETIC:
                calculatorProviders = node.getSynthetics();
                break;
            default:
                calculatorProviders = node.getTargets();
                break;
        }

        // The stream is lazy over the chosen collection, so getOrderMessage runs for each provider
        // only when the stream is consumed.
        return calculatorProviders.stream().map(c -> c.getOrderMessage());
    }
}
