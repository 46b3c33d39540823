/*
 * Matches a tree-table row against a set of FU state filters, grouped into target-state,
 * order-state and cancel-state kinds. Filters of one kind are ORed, the target and order kinds are
 * ANDed when both are present, and a cancel-state match is enough on its own.
 */
package com.rentazo.fa.view.tm.filter;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;
import com.rentazo.fa.data.tm.filter.TableFilter;
import com.rentazo.fa.data.tm.treetable.TreeTableRow;
import com.rentazo.fa.view.tm.filter.fu.FuFilter;

import java.util.List;

public class FuTableFilter extends TableFilter
{
    /**
     * Copied into an immutable list at construction, so later changes to the caller's list have no
     * effect on this filter.
     */
    final ImmutableList<FuFilter> filters;

    public FuTableFilter(final List<FuFilter> filters)
    {
        this.filters = ImmutableList.copyOf(filters);
    }

    @Override
    public boolean apply(final TreeTableRow input)
    {
        boolean isTargetStateEnabled = false;
        boolean isOrderStateEnabled = false;
        boolean isCancelStateEnabled = false;
        boolean matchesTargetState = false;
        boolean matchesOrderState = false;
        boolean matchesCancelState = false;
        boolean matches = true;
        // Within a kind, filter.apply stops being called once one filter of that kind has matched
        // the row.
        for (final FuFilter filter : filters)
        {
            switch (filter.getFuType())
            {
            case ASSIGNED:
            case UNASSIGNED:
                isTargetStateEnabled = true;
                if (!matchesTargetState)
                {
                    matchesTargetState = filter.apply(input);
                }

                break;
            case PENDING:
            case ACTIVE:
            case COMPLETED:
            case REJECTED:
                isOrderStateEnabled = true;
                if (!matchesOrderState)
                {
                    matchesOrderState = filter.apply(input);
                }

                break;
            case CANCELED_WITH_FILLS:
            case CANCELED_NO_FILLS:
                isCancelStateEnabled = true;
                if (!matchesCancelState)
                {
                    matchesCancelState = filter.apply(input);
                }

                break;
            default:
                break;
            }
        }
        // Example: ASSIGNED, ACTIVE and CANCELED_NO_FILLS selected; an assigned but completed row
        // fails this AND and then passes only if the CANCELED_NO_FILLS filter matches it.
        if (isTargetStateEnabled && isOrderStateEnabled)
        {
            // both state must match
            matches = matchesTargetState && matchesOrderState;
        }
        else
        {
            if (isTargetStateEnabled)
            {
                matches = matchesTargetState;
            }
            else if (isOrderStateEnabled)
            {
                matches = matchesOrderState;
            }
            else if (isCancelStateEnabled)
            {
                matches = matchesCancelState;
            }
        }
        // Lets a cancel-state match rescue a row that the target or order test rejected; with no
        // kind enabled, for example an empty list, matches stays true and every row passes.
        if (!matches)
        {
            if (isCancelStateEnabled)
            {
                matches = matchesCancelState;
            }
        }
        return matches;
    }

    @Override
    public FilterDomain getFilterDomain()
    {
        return TableFilter.FilterDomain.FU;
    }

    @Override
    public boolean isEmpty()
    {
        return filters.isEmpty();
    }

    @Override
    public String toDebugString()
    {
        return MoreObjects.toStringHelper(getClass()) //
                .add("filterDomain", getFilterDomain()) //
                .add("filters", filters) //
                .toString();
    }
}
