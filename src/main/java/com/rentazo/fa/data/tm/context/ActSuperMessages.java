/*
 * Defines the string commands and immutable query objects passed between the context listener
 * actors. The two constants are compared by equals in ContextMessageListener: refresh resends the
 * portfolio subscription, and table clear is forwarded to the context-table actor. The nested
 * classes carry the parameters of a context-table query and a context-tuple query.
 */
package com.rentazo.fa.data.tm.context;

import com.google.common.collect.ImmutableList;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.tm.context.fields.ContextTable;

public class ActSuperMessages {
    public static final String ACT_CONTEXT_REFRESH = "act.super.context.refresh";
    public static final String ACT_CONTEXT_TABLE_CLEAR = "act.super.context.table.clear";

    /**
     * Sent to the context-table actor once a context id and a non-empty account list are both
     * known.
     */
    public static class ActContextTableQuery {
        private final ContextTable contextTable;
        private final Iterable<OEMessageAccount> accounts;
        private final String contextId;

        public ActContextTableQuery(final ContextTable contextTable, final Iterable<OEMessageAccount> accounts, final String contextId) {
            this.contextTable = contextTable;
            // The accounts are copied into an immutable list, so later changes to the caller's
            // iterable do not reach the receiving actor.
            this.accounts = ImmutableList.copyOf(accounts);
            this.contextId = contextId;
        }

        public ContextTable getContextTable() {
            return contextTable;
        }

        public Iterable<OEMessageAccount> getAccounts() {
            return accounts;
        }

        public String getContextId() {
            return contextId;
        }
    }

    public static class ActContextTupleQuery {
        private final int contextTupleId;
        private final String contextTupleKey;

        public ActContextTupleQuery(final int contextTupleId, final String contextTupleKey) {
            this.contextTupleId = contextTupleId;
            this.contextTupleKey = contextTupleKey;
        }

        public int getContextTupleId() {
            return this.contextTupleId;
        }

        public String getCtxTupleKey() {
            return this.contextTupleKey;
        }
    }

    /**
     * Factory for ActContextTupleQuery that takes the same arguments as its constructor.
     */
    public static ActContextTupleQuery ACT_CONTEXT_TUPLE_QUERY(final int contextTupleId, final String contextTupleKey) {
        return new ActContextTupleQuery(contextTupleId, contextTupleKey);
    }

    private ActSuperMessages() {
    }
}
