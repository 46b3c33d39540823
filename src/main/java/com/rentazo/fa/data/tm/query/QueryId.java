package com.rentazo.fa.data.tm.query;

import com.google.common.base.MoreObjects;

import java.util.Objects;
import java.util.function.Predicate;

/**
 * The two ids of a query of an order entry service: the one the client sent it under, and the one
 * the server gave it.
 */
public class QueryId {

    public final Integer clientQueryId;
    public final Integer serverQueryId;

    public QueryId(int clientQueryId, int serverQueryId) {
        this.clientQueryId = clientQueryId;
        this.serverQueryId = serverQueryId;
    }

    /**
     * @return a test of a query id having the server id
     */
    public static Predicate<QueryId> isServerIdMatch(Integer serverQueryId) {
        return queryId -> queryId != null && Objects.equals(queryId.serverQueryId, serverQueryId);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        QueryId other = (QueryId) o;
        return clientQueryId.equals(other.clientQueryId) && serverQueryId.equals(other.serverQueryId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(clientQueryId, serverQueryId);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("clientQueryId", clientQueryId)
                .add("serverQueryId", serverQueryId)
                .toString();
    }
}
