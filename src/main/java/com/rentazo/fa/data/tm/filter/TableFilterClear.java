package com.rentazo.fa.data.tm.filter;

import java.util.Optional;

/**
 * Asks a view to drop its filter of one domain, or all its filters.
 */
public final class TableFilterClear {

    private final Optional<TableFilter.FilterDomain> filterDomain;

    /**
     * Clears every filter of the view.
     */
    public TableFilterClear() {
        this.filterDomain = Optional.empty();
    }

    public TableFilterClear(TableFilter.FilterDomain filterDomain) {
        this.filterDomain = Optional.of(filterDomain);
    }

    /**
     * @return the domain to clear, empty for all
     */
    public Optional<TableFilter.FilterDomain> getFilterDomain() {
        return filterDomain;
    }

    @Override
    public String toString() {
        return "TableFilterClear[" + filterDomain.map(Enum::name).orElse("ALL") + "]";
    }
}
