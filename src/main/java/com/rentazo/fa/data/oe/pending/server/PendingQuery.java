package com.rentazo.fa.data.oe.pending.server;

import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.positions.Query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * A query of the pending orders service (1021): a pending order query (26919), or a query of the
 * user spreads created as exchange symbols (27175). It carries the filter (accounts 60, companies
 * 4354, users 9, exchanges 29, reference ids 104, main order ids 253, destinations 42, portfolio
 * ids 36903, symbols 19 or issuers 882 and the modifier bits 26929), the target of the orders
 * wanted (36934) and its client id in the type field, which is its hash code. Queries with the
 * same filter and target are equal, so the pending collection shares one registration between
 * them.
 */
public class PendingQuery implements Query {

    private static final int[] FILTER_FIELD_IDS = { 60, 4354, 9, 29, 104, 253, 42, 36903, 19, 882, 26929 };

    private final OEMessage queryMessage;
    private final int queryType;

    private PendingQuery(OEMessage queryMessage, int queryType) {
        this.queryMessage = queryMessage;
        this.queryType = queryType;
    }

    /**
     * @param message a pending query message, or any message (such as a pending order) whose
     *        filter fields the query takes
     * @param queryType the target of the orders wanted
     * @return the query, or null without a message
     */
    public static PendingQuery newQuery(OEMessage message, int queryType) {
        return message == null ? null : new PendingQuery(copyFilter(message, 26919), queryType);
    }

    /**
     * A query of the accounts and the other lists given; a null list filters nothing.
     */
    public static PendingQuery newQuery(List<Integer> accounts, List<String> refIDs, List<String> userNames,
                                        List<String> destinations, List<String> symbols, int queryType) {
        OEMessage message = OEMessageFactory.createPendingQueryMessage(accounts, userNames, refIDs, symbols, null,
                destinations, queryType);
        return newQuery(message, queryType);
    }

    /**
     * @param message a user spread query message
     */
    public static PendingQuery newUserSpreadQuery(OEMessage message, int queryType) {
        return message == null ? null : new PendingQuery(copyFilter(message, 27175), queryType);
    }

    private static OEMessage copyFilter(OEMessage message, int queryMessageID) {
        OEMessage queryMessage = OEMessageFactory.createOEMessage(queryMessageID);
        for (int fieldID : FILTER_FIELD_IDS) {
            for (OEField field : message.findFieldsList(fieldID)) {
                if (field != null) {
                    queryMessage.addField(field);
                }
            }
        }
        return queryMessage;
    }

    /**
     * @return the message to send, with its client id, target and connection id set
     */
    @Override
    public OEMessage getQueryMessage() {
        queryMessage.setType(new OEFieldLong(queryMessage.getID(), hashCode()));
        queryMessage.replaceField(new OEFieldLong(36934, queryType));
        queryMessage.replaceField(new OEFieldLong(51, OEServerConnection.getConnectionID(1021)));
        return queryMessage;
    }

    @Override
    public int getQueryType() {
        return queryType;
    }

    /** @return the client id: the hash of the query's message type, target and filter */
    public int getComputedHashCode() {
        return Objects.hash(queryMessage.getID(), queryType, getFilterSignature());
    }

    private List<String> getFilterSignature() {
        List<String> signature = new ArrayList<String>();
        for (int fieldID : FILTER_FIELD_IDS) {
            for (OEField field : queryMessage.findFieldsList(fieldID)) {
                signature.add(fieldID + "=" + Arrays.toString(field.getData()));
            }
        }
        Collections.sort(signature);
        return signature;
    }

    @Override
    public int hashCode() {
        return getComputedHashCode();
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof PendingQuery)) {
            return false;
        }
        PendingQuery other = (PendingQuery) object;
        return queryMessage.getID() == other.queryMessage.getID() && queryType == other.queryType
                && getFilterSignature().equals(other.getFilterSignature());
    }

    @Override
    public String toString() {
        return "PendingQuery[" + hashCode() + ", type " + queryType + ", " + getFilterSignature() + "]";
    }
}
