package com.rentazo.fa.data.oe.positions;

import com.rentazo.fa.data.oe.OEAccountCollection;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldDateTime;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OEServerConnection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A query of the position service (1003): a register query (24577) that keeps sending updates,
 * or a request query (24617) answered once. It carries the filter (accounts by number 60 or name
 * 24, symbols 19 or issuers 882, reference ids 104, users 9, destinations 42, exchanges 29, main
 * order ids 253, companies 4354, the aggregate flag 24580 and the dates 110, 24583 and 24584),
 * the kinds of positions wanted as the target (24582), the modifier bits (24616) and its client
 * id (24581), which is its hash code. Queries with the same filter, target and modifier are
 * equal, so the position collection shares one registration between them.
 */
public class PositionQuery implements Query {

    private static final int[] FILTER_FIELD_IDS = { 60, 24, 248, 19, 882, 104, 9, 42, 29, 253, 4354, 24580, 110, 24583, 24584 };
    private static final int[] ACCOUNT_FIELD_IDS = { 60, 24, 248 };
    /** fields the query sets itself each time its message is taken */
    private static final int[] CONTROL_FIELD_IDS = { 24581, 24582, 24616, 51 };

    private static final AtomicInteger forcedQueryCount = new AtomicInteger();

    private final OEMessage queryMessage;
    private final int queryType;
    private long modifier;
    private boolean requestResponse;
    /** set to make this query differ from every other one */
    private int forcedQueryID;

    /**
     * @param message a query message, or any message whose filter fields the query takes
     * @param queryType the kinds of positions wanted, a bit set of the position targets
     */
    public PositionQuery(OEMessage message, int queryType) {
        this(message, queryType, true);
    }

    /**
     * @param includeFilter false to take only the accounts of the message, as for statistics
     */
    public PositionQuery(OEMessage message, int queryType, boolean includeFilter) {
        this.queryType = queryType;
        int messageID = message.getID();
        if (messageID == 24577 || messageID == 24617) {
            queryMessage = OEMessageFactory.createOEMessage(messageID);
            requestResponse = messageID == 24617;
            OEFieldLong modifierField = message.getLong(24616);
            if (modifierField != null) {
                modifier = modifierField.getLongInteger();
            }
            for (OEField field : message.getAllFields()) {
                if (!isControlField(field.getID()) && (includeFilter || isAccountField(field.getID()))) {
                    queryMessage.addField(field);
                }
            }
        } else {
            queryMessage = OEMessageFactory.createOEMessage(24577);
            for (int fieldID : includeFilter ? FILTER_FIELD_IDS : ACCOUNT_FIELD_IDS) {
                for (OEField field : message.findFieldsList(fieldID)) {
                    if (field != null) {
                        queryMessage.addField(field);
                    }
                }
            }
        }
    }

    /**
     * A query of the accounts (by name) and the other lists given; a null list filters nothing.
     */
    public PositionQuery(List<String> accounts, List<String> refIDs, List<String> userNames, List<String> destinations,
                         List<String> symbols, int queryType) {
        this(OEMessageFactory.createPositionQueryMessage(accounts, destinations, refIDs, symbols, userNames, queryType, -1,
                false), queryType);
    }

    private static boolean isControlField(int fieldID) {
        for (int id : CONTROL_FIELD_IDS) {
            if (id == fieldID) {
                return true;
            }
        }
        return false;
    }

    private static boolean isAccountField(int fieldID) {
        for (int id : ACCOUNT_FIELD_IDS) {
            if (id == fieldID) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return the message to send: the filter with the client id (also its type), target, modifier
     *         and connection id set. Fields added to it become part of the query.
     */
    @Override
    public OEMessage getQueryMessage() {
        // The replies carry the client id back in their type, which the position collection
        // routes them by.
        queryMessage.setType(new OEFieldLong(queryMessage.getID(), hashCode()));
        queryMessage.replaceField(new OEFieldLong(24581, hashCode()));
        queryMessage.replaceField(new OEFieldLong(24582, queryType));
        if (modifier != 0) {
            queryMessage.replaceField(new OEFieldLong(24616, modifier));
        } else {
            queryMessage.deleteAllField(24616);
        }
        queryMessage.replaceField(new OEFieldLong(51, OEServerConnection.getConnectionID(1003)));
        return queryMessage;
    }

    @Override
    public int getQueryType() {
        return queryType;
    }

    public long getModifier() {
        return modifier;
    }

    public void setModifier(long modifier) {
        this.modifier = modifier;
    }

    /** adds modifier bits, such as 2048 to key trade history by order id */
    public void addModifier(long modifierBits) {
        modifier |= modifierBits;
    }

    /** makes this a request query, answered once and never shared */
    public void setToRequestResponse() {
        requestResponse = true;
        queryMessage.setType(24617);
    }

    public boolean isRequestResponse() {
        return requestResponse;
    }

    /**
     * @param date report history as of this date; null for today
     */
    public void setHistoryDate(Date date) {
        queryMessage.deleteAllField(110);
        if (date != null) {
            queryMessage.addField(new OEFieldDateTime(110, date));
        }
    }

    /**
     * @param forceNewQuery true to make the query differ from every other, so it gets a
     *        registration (and a snapshot) of its own
     */
    public void setForceSDKNewQuery(boolean forceNewQuery) {
        forcedQueryID = forceNewQuery ? forcedQueryCount.incrementAndGet() : 0;
    }

    /**
     * @return the names of the accounts queried: those named (24) and those of the account numbers
     *         (60) the account collection knows
     */
    public Set<String> getAccountNames() {
        Set<String> accountNames = new HashSet<String>();
        for (OEField field : queryMessage.findFieldsList(24)) {
            accountNames.add(field.getDataAsString());
        }
        OEAccountCollection accountCollection = OEServerConnection.getAccountCollection();
        for (OEField field : queryMessage.findFieldsList(60)) {
            OEMessageAccount account = accountCollection.getAccount(field.getDataAsInt());
            if (account != null) {
                OEField nameField = account.findField(24);
                if (nameField != null) {
                    accountNames.add(nameField.getDataAsString());
                }
            }
        }
        return accountNames;
    }

    /** @return the filter fields, in an order that does not depend on the order they were added */
    private List<String> getFilterSignature() {
        List<String> signature = new ArrayList<String>();
        for (OEField field : queryMessage.getAllFields()) {
            if (!isControlField(field.getID())) {
                signature.add(field.getID() + "=" + Arrays.toString(field.getData()));
            }
        }
        Collections.sort(signature);
        return signature;
    }

    @Override
    public int hashCode() {
        return Objects.hash(queryMessage.getID(), queryType, modifier, forcedQueryID, getFilterSignature());
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof PositionQuery)) {
            return false;
        }
        PositionQuery other = (PositionQuery) object;
        return queryMessage.getID() == other.queryMessage.getID() && queryType == other.queryType
                && modifier == other.modifier && forcedQueryID == other.forcedQueryID
                && getFilterSignature().equals(other.getFilterSignature());
    }

    @Override
    public String toString() {
        return "PositionQuery[" + hashCode() + ", type " + queryType + ", modifier " + modifier
                + (requestResponse ? ", request" : "") + ", " + getFilterSignature() + "]";
    }
}
