package com.rentazo.fa.data.tm.query;

import com.google.common.base.MoreObjects;

import java.util.Objects;

/**
 * The ids of a query of the portfolio service; a context query also has the id of its context,
 * which is null for a standard query.
 */
public class PortfolioQueryId extends QueryId {

    public final String contextId;

    public PortfolioQueryId(int clientQueryId, int serverQueryId, String contextId) {
        super(clientQueryId, serverQueryId);
        this.contextId = contextId;
    }

    @Override
    public boolean equals(Object o) {
        return super.equals(o) && Objects.equals(contextId, ((PortfolioQueryId) o).contextId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(clientQueryId, serverQueryId, contextId);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("clientQueryId", clientQueryId)
                .add("serverQueryId", serverQueryId)
                .add("contextId", contextId)
                .toString();
    }
}
