package com.rentazo.fa.data.oe.pending;

import java.util.List;
import java.util.Objects;

import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFilter;
import com.rentazo.fa.data.oe.OEMessage;

/**
 * Decides which of the user's orders a market montage shows: orders of the montage's security
 * (the message filter holds its symbol, field 19, and exchange, field 29), when the montage shows
 * orders, of an account it shows and of a user it shows (every user, or the selected ones).
 * Without options every order of the security is shown.
 */
public class OEMMEntryFilter
{
    private final OEFilter filter;
    private OEMMEntryFilterOptions options;

    /**
     * @param filter the fields an order must have, or null for any order
     */
    public OEMMEntryFilter(OEFilter filter)
    {
        this.filter = filter;
    }

    public OEFilter getFilter()
    {
        return filter;
    }

    public OEMMEntryFilterOptions getOptions()
    {
        return options;
    }

    public void setOptions(OEMMEntryFilterOptions options)
    {
        this.options = options;
    }

    /** True when the montage shows this order. */
    public boolean matches(OEMontageEntry entry)
    {
        if (entry == null)
            return false;
        OEMessage message = entry.getMessage();
        if (message == null)
            return false;
        if (filter != null && !filter.isMatch(message))
            return false;
        OEMMEntryFilterOptions opts = options;
        if (opts == null)
            return true;
        if (!opts.isShowOrders())
            return false;
        if (!opts.isAllAccounts() && !opts.isValidAccount(entry.getAccountName()))
            return false;
        if (!opts.isViewAllUsers())
        {
            List<String> users = opts.getSelectedViewUsers();
            String user = entry.getUserName();
            if (users == null || user == null || !users.contains(user))
                return false;
        }
        return true;
    }

    /** Equal filters select the same orders: the same filter fields and the same options. */
    @Override
    public boolean equals(Object o)
    {
        if (this == o)
            return true;
        if (!(o instanceof OEMMEntryFilter))
            return false;
        OEMMEntryFilter other = (OEMMEntryFilter) o;
        return Objects.equals(filterKey(), other.filterKey()) && Objects.equals(options, other.options);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(filterKey(), options);
    }

    /** The filter's fields as "id=value" text, in field order. */
    private String filterKey()
    {
        if (filter == null)
            return null;
        StringBuilder key = new StringBuilder();
        for (OEField field : filter.getAllFields())
            key.append(field.getID()).append('=').append(field.getDisplayString()).append(';');
        return key.toString();
    }
}
