/*
 * Collects OE action criteria keyed by source through the OEAccountActionFrame callbacks and
 * applies them to tree-table rows. An add call puts a list under its key, replacing any earlier
 * list with that key, and a remove call drops it. requestOrderData pushes the result to the
 * DetailsFilterDataProvider, which for DetailsFilterableTable installs an immutable copy, so
 * criteria changed afterwards take effect only on the next request. History entries also drive the
 * component's history date query, and clear resets that query to "Today".
 */
package com.rentazo.fa.view.tm.filter;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.SymbolStringList;
import com.rentazo.fa.data.tm.calculator.provider.AbstractCalculatorProvider;
import com.rentazo.fa.data.tm.composite.RowComposite;
import com.rentazo.fa.data.tm.filter.TableFilter;
import com.rentazo.fa.data.tm.query.parameters.QueryParameters;
import com.rentazo.fa.data.tm.treetable.TreeTableRow;
import com.rentazo.fa.view.action.defaultactions.account.OEAccountActionFrame;
import com.rentazo.fa.view.oe.OEAccountTreeView;
import com.rentazo.fa.view.tm.menu.action.ActionFactory;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;

/**
 * The filter settings of the OE action tree.
 */
public class OEActionsTableFilter extends TableFilter implements OEAccountActionFrame
{
    /**
     * Symbol lists per key; a row passes the symbol check when any list contains its symbol.
     */
    final Map<String, SymbolStringList> filterActionSymbolStrings = new HashMap<>();
    final Map<String, Collection<String>> filterActionUserNames = new HashMap<>();
    /**
     * Stored and counted by isEmpty, but not read by apply, equals or hashCode.
     */
    final Map<String, Collection<String>> filterActionAccountNames = new HashMap<>();
    final Map<String, Collection<String>> filterActionDestinationNames = new HashMap<>();
    /**
     * Start date per key; isEmpty and equals include it, and requestOrderData turns one entry into
     * the history date query.
     */
    final Map<String, Date> filterActionHistory = new HashMap<>();

    private final DetailsFilterDataProvider filterDataProvider;
    /**
     * The control where the history filter is set.
     */
    private final JComponent component;

    /**
     * Neither argument is checked; component is passed to every history date query this filter
     * issues.
     */
    public OEActionsTableFilter(final DetailsFilterDataProvider filterDataProvider, final JComponent component)
    {
        this.filterDataProvider = filterDataProvider;
        this.component = component;
    }

    @Override
    public boolean apply(final TreeTableRow treeTableRow)
    {
        final RowComposite composite = treeTableRow.getRowComposite();
        // Same three-stage test as ImmutableOEActionsTableFilter.apply, except that users and
        // destinations are still grouped per key here.
        boolean matches = filterActionSymbolStrings.isEmpty();
        if (!matches)
        {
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
                final String assignedUserValue = composite.getOEFieldString(517).map(f -> f.toString()).orElse("");
                final String userNameValue = composite.getOEFieldString(9).map(f -> f.toString()).orElse("");
                // The inner break leaves only the inner loop, so the matches check after it is
                // what stops the outer loop after the first hit.
                for (final Collection<String> userNames : filterActionUserNames.values())
                {
                    for (final String userName : userNames)
                    {
                        if (assignedUserValue.equalsIgnoreCase(userName) || userNameValue.equalsIgnoreCase(userName))
                        {
                            matches = true;
                            break;
                        }
                    }
                    if (matches)
                    {
                        break;
                    }
                }
            }
        }
        if (matches)
        {
            matches = filterActionDestinationNames.isEmpty();
            if (!matches)
            {
                final String destNameValue = composite.getOEFieldString(42).map(f -> f.toString()).orElse("");
                for (final Collection<String> destNames : filterActionDestinationNames.values())
                {
                    for (final String destName : destNames)
                    {
                        if (destNameValue.equalsIgnoreCase(destName))
                        {
                            matches = true;
                            break;
                        }
                    }
                    if (matches)
                    {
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
        // Account lists count here, so an account list alone keeps the filter non-empty.
        return filterActionSymbolStrings.isEmpty() && filterActionUserNames.isEmpty() && 
                filterActionHistory.isEmpty() && filterActionAccountNames.isEmpty() && filterActionDestinationNames.isEmpty();
    }

    @Override
    public void addSymbolList(final String key, final SymbolStringList list)
    {
        filterActionSymbolStrings.put(key, list);
    }

    @Override
    public void removeSymbolList(final String key)
    {
        filterActionSymbolStrings.remove(key);
    }

    @Override 
    public void addDestinationList(final String key, final Collection<String> list)
    {
        filterActionDestinationNames.put(key, list);
    } 
    @Override
    public void removeDestinationList(final String key)
    {
        filterActionDestinationNames.remove(key);
    } 
    @Override
    public void addAccountList(final String key, final Collection<String> list)
    {
        filterActionAccountNames.put(key, list);
    } 
    @Override
    public void removeAcountList(final String key, final Collection<String> list)
    {
        filterActionAccountNames.remove(key);
    }

    @Override
    public void requestOrderData()
    {
        // With several history keys, the date used is whichever one the HashMap yields first,
        // which is not tied to insertion order.
        if (filterActionHistory != null && !filterActionHistory.isEmpty())
        {
            final Collection<Date> dates = filterActionHistory.values();
            final String historyDate = QueryParameters.formatDate(dates.iterator().next());
            ActionFactory.setHistoryDateQuery(historyDate, component);
        }
        // Called whether or not any criteria are set, so an empty filter still reaches the
        // provider.
        this.filterDataProvider.setOEActionsFilters(this);
    }

    @Override
    public void addUserList(final String key, final Collection<String> list)
    {
        filterActionUserNames.put(key, list);
    }

    @Override
    public void removeUserList(final String key)
    {
        filterActionUserNames.remove(key);
    }

    @Override
    public void addHistoryRange(final String key, final Date historyStart, final Date historyEnd)
    {
        // historyEnd is not kept, and a later put under the same key replaces the earlier start.
        filterActionHistory.put(key, historyStart);
    }

    @Override
    public void removeHistoryRange(final String key)
    {
        // The query is reset to "Today" only when the key was present, so removing an unknown key
        // changes nothing.
        final Date date = filterActionHistory.remove(key);
        if (date != null)
        {
            final String historyDate = "Today";
            ActionFactory.setHistoryDateQuery(historyDate, component);
        }
    }

    @Override
    public OEAccountTreeView getTreeView()
    {
        return null;
    }

    /**
     * Does exactly what clear does, including the history query reset.
     */
    public void dispose()
    {
        clear();

    }

    public void clear()
    {
        this.filterActionSymbolStrings.clear();
        this.filterActionUserNames.clear();
        this.filterActionHistory.clear();
        final String historyDate = "Today";
        // Issued before the destination and account lists are cleared, and issued even when no
        // history was set.
        ActionFactory.setHistoryDateQuery(historyDate, component);
        this.filterActionDestinationNames.clear();
        this.filterActionAccountNames.clear();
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

    @Override
    public int hashCode()
    {
        // Uses the same four maps as equals; both leave out account names, so the two stay
        // consistent.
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
        // Exact class match, so this filter never equals an ImmutableOEActionsTableFilter built
        // from it.
        if (getClass() != obj.getClass())
        {
            return false;
        }
        final OEActionsTableFilter other = (OEActionsTableFilter) obj;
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
