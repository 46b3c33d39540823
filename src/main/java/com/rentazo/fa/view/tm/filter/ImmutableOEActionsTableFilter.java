/*
 * Holds a frozen copy of an OEActionsTableFilter's criteria and tests rows against it. The
 * constructor copies the symbol and history maps and merges the per-key user and destination
 * collections into flat sets, so the table keeps applying the same criteria however the source
 * filter changes later. apply runs three checks in order (symbol, user, destination), and a row
 * must pass each one; a check whose criteria are empty passes.
 */
package com.rentazo.fa.view.tm.filter;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.SymbolStringList;
import com.rentazo.fa.data.tm.calculator.provider.AbstractCalculatorProvider;
import com.rentazo.fa.data.tm.composite.RowComposite;
import com.rentazo.fa.data.tm.filter.TableFilter;
import com.rentazo.fa.data.tm.treetable.TreeTableRow;

import java.util.Collection;
import java.util.Date;
import java.util.Map;
import java.util.Set;

/**
 * Immutable version of OEActionsTableFilter.
 */
class ImmutableOEActionsTableFilter extends TableFilter
{
    /**
     * Keyed as in the source filter; apply scans only the values.
     */
    final Map<String, SymbolStringList> filterActionSymbolStrings;
    /**
     * All user names from every key, with duplicates removed; the key grouping is dropped.
     */
    final Set<String> filterActionUserNames;
    final Set<String> filterActionDestinationNames;
    /**
     * Read by isEmpty, equals, hashCode and the debug string; apply does not read it.
     */
    final Map<String, Date> filterActionHistory;

    ImmutableOEActionsTableFilter(final OEActionsTableFilter tableFilter)
    {
        this.filterActionSymbolStrings = ImmutableMap.copyOf(tableFilter.filterActionSymbolStrings);
        this.filterActionHistory = ImmutableMap.copyOf(tableFilter.filterActionHistory);
        // The builder variable is reassigned to a fresh builder before the destinations are added,
        // so user names never end up in the destination set.
        ImmutableSet.Builder<String> builder = ImmutableSet.builder();
        for (final Collection<String> filters : tableFilter.filterActionUserNames.values())
        {
            builder.addAll(filters);
        }
        this.filterActionUserNames = builder.build();
        builder = ImmutableSet.builder();
        for (Collection<String> filters : tableFilter.filterActionDestinationNames.values())
        {
            builder.addAll(filters);
        }
        this.filterActionDestinationNames = builder.build();
    }

    @Override
    public boolean apply(final TreeTableRow treeTableRow)
    {
        final RowComposite composite = treeTableRow.getRowComposite();
        // An empty symbol map starts the row as matching; otherwise one of the symbol lists must
        // contain the row's symbol.
        boolean matches = filterActionSymbolStrings.isEmpty();
        if (!matches)
        {
            // The symbol comes from the first target when the row has targets, else from the first
            // order, so the chosen collection needs at least one entry.
            final Iterable<? extends AbstractCalculatorProvider> entries = composite.hasTargets() ? composite.getTargets() : composite.getOrders();
            SymbolData symbolData = entries.iterator().next().getSymbolData();

            for (SymbolStringList symbolList : filterActionSymbolStrings.values())
            {
                if (symbolList.contains(symbolData.getRentazoSymbol()))
                {
                    matches = true;
                    break;
                }
            }
        }
        if (matches)
        {
            matches = filterActionUserNames.isEmpty();
            if (!matches)
            {
                // Absent fields read as ""; a name matches when it equals either field's value
                // ignoring case, e.g. TRADER1 matches a field value of trader1.
                final String assignedUserValue = composite.getOEFieldString(517).map(f -> f.toString()).orElse("");
                final String userNameValue = composite.getOEFieldString(9).map(f -> f.toString()).orElse("");
                for (final String userName : filterActionUserNames)
                {
                    if (assignedUserValue.equalsIgnoreCase(userName) || userNameValue.equalsIgnoreCase(userName))
                    {
                        matches = true;
                        break;
                    }
                }
            }
        }
        if (matches)
        {
            // Reached only when the symbol and user checks passed; destination names are compared
            // with field 42 ignoring case.
            matches = filterActionDestinationNames.isEmpty();
            if (!matches)
            {
                final String destNameValue = composite.getOEFieldString(42).map(f -> f.toString()).orElse("");
                for (final String destName : filterActionDestinationNames)

                {
                    if (destNameValue.equalsIgnoreCase(destName))
                    {
                        matches = true;
                        break;
                    }
                }
            }
        }
        return matches;
    }

    @Override
    public FilterDomain getFilterDomain()
    {
        return TableFilter.FilterDomain.OE_ACTIONS;
    }

    @Override
    public boolean isEmpty()
    {
        // True only when all four collections are empty, history included, even though apply
        // ignores history.
        return filterActionSymbolStrings.isEmpty() && filterActionUserNames.isEmpty() && filterActionHistory.isEmpty() && filterActionDestinationNames.isEmpty();
    }


    @Override
    public String toDebugString()
    {
        return MoreObjects //
                .toStringHelper(getClass()) //
                .add("filterDomain", getFilterDomain()) //
                .add("filterActionSymbolStrings", filterActionSymbolStrings) //
                .add("filterActionUserNames", filterActionUserNames) //
                .add("filterActionDestinationNames", filterActionDestinationNames) //
                .add("filterActionHistory", filterActionHistory) //
                .toString();
    }

    /**
     * Built from the same four collections that equals compares, so equal filters get equal hash
     * codes.
     */
    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + filterActionDestinationNames.hashCode();
        result = prime * result + filterActionHistory.hashCode();
        result = prime * result + filterActionSymbolStrings.hashCode();
        result = prime * result + filterActionUserNames.hashCode();
        return result;
    }

    @Override
    public boolean equals(final Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null)
        {
            return false;
        }
        // Exact class comparison, so this copy never equals the OEActionsTableFilter it was built
        // from, even with the same criteria.
        if (getClass() != obj.getClass())
        {
            return false;
        }
        final ImmutableOEActionsTableFilter other = (ImmutableOEActionsTableFilter) obj;
        if (!Objects.equal(this.filterActionDestinationNames, other.filterActionDestinationNames))
        {
            return false;
        }
        if (!Objects.equal(this.filterActionHistory, other.filterActionHistory))
        {
            return false;
        }
        if (!Objects.equal(this.filterActionSymbolStrings, other.filterActionSymbolStrings))
        {
            return false;
        }
        if (!Objects.equal(this.filterActionUserNames, other.filterActionUserNames))
        {
            return false;
        }
        return true;
    }
}
