/*
 * Pairs a UserSpread with the most recent OEMessage received for it, and derives display values
 * from the two. Most getters read a field from the message when one is held and fall back to the
 * spread, as the strategy exchange and request ID do. The two update methods replace the held
 * message and pass it to the spread; they differ only in whether the spread also updates its
 * status. getStatusInfo and getSpreadSummaryString turn status, symbol, datafeed ID and message
 * text into readable strings. Equality and hashing use only the client reference ID taken from the
 * spread at construction, so wrappers holding different messages for the same request compare
 * equal.
 */
package com.rentazo.fa.view.oe.userspread.data;

import com.rentazo.fa.data.oe.OEFieldDateTime;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.event.SymbologyInfo;

public class UserSpreadPlusOEMessage {
    private final UserSpread spread;
    /**
     * Read once in the constructor, so equals and hashCode stay keyed to this value even if the
     * spread later reports a different ID.
     */
    private final String clientRefID;

    /**
     * Not final because it is replaced on each update; it may be null, and every reader checks for
     * that before using it.
     */
    private OEMessage message;

    public UserSpreadPlusOEMessage(UserSpread spread, OEMessage message) {
        super();
        this.spread = spread;
        this.message = message;

        // The spread must not be null, or this call throws a NullPointerException.
        this.clientRefID = spread.getClientRefID();
    }

    public UserSpread getSpread() {
        return spread;
    }

    /**
     * Reads long field 29 from the message and truncates it to int. Zero, a negative value, a
     * missing field or a missing message all fall back to the spread. For example, field 29 absent
     * gives -1, and the spread's value is used instead.
     */
    public int getStrategyExchange() {
        int exch = -1;
        if(message != null) {
            Long value = message.getLongValue(29);
            if(value != null) {
                exch = value.intValue();
            }
        }

        // if from msg is not available, check the spread
        if(exch <= 0) {
            exch = getSpread().getStrategyExchange();
        }

        return exch;
    }

    public OEMessage getMessage() {
        return message;
    }

    /**
     * Stores the new message first, so later getters read it, then lets the spread copy values
     * from it without changing the spread's status.
     */
    public void updateMessageExcludeStatus(OEMessage message) {
        this.message = message;
        final boolean includeStatusUpdate = false;
        spread.updateFromMessage(message, includeStatusUpdate);
    }

    /**
     * Same as updateMessageExcludeStatus, except that the spread may also take its status from the
     * message.
     */
    public void updateMessageIncludeStatus(OEMessage message) {
        this.message = message;
        final boolean includeStatusUpdate = true;
        spread.updateFromMessage(message, includeStatusUpdate);
    }

    public String getDatafeedID() {
        return spread.getDatafeedID();
    }

    public String getSubscribeSymbol() {
        return spread.getSymbolSubscribeString();
    }

    /**
     * A non-empty subscribe string is parsed by SymbologyInfo into its symbol form. A null or
     * empty string is returned as it is.
     */
    public String getSymbolDisplayString() {

        String subscribeSymbolString = getSubscribeSymbol();

        if ((subscribeSymbolString != null) && (subscribeSymbolString.length() > 0)) {
            SymbologyInfo symbolInfo = new SymbologyInfo(subscribeSymbolString);

            return symbolInfo.getSymbologySymbolString();
        }

        return subscribeSymbolString;
    }

    public void setStatus(UserSpreadStatus status) {
        getSpread().setStatus(status);

    }

    public UserSpreadStatus getStatus() {
        return getSpread().getStatus();
    }

    public String getStatusDisplay() {
        String statusDisplay = "";
        UserSpreadStatus status = getStatus();

        if (status != null) {
            statusDisplay = status.getStatusName();
        }

        return statusDisplay;
    }

    /**
     * Never returns null. NONE, NEW and any other unlisted status fall to the default case and
     * give "". OE_REJECTED uses the message text from field 45 when there is any, and a generic
     * phrase otherwise.
     */
    public String getStatusInfo() {
        String statusInfo = null;
        UserSpreadStatus status = getStatus();
        if (status != null) {
            switch (status) {
            case ERRORS:
                statusInfo = "The spread has errors, unable to send request";
                break;
            case CLIENT_SENT:
                statusInfo = "Request sent to server, waiting on server response";
                break;
            case OE_PENDING:
                statusInfo = "Request acknowleged by server, server initiating request";
                break;
            case OE_REJECTED:
                statusInfo = getRejectReason(message);
                if ((statusInfo == null) || statusInfo.isEmpty()) {
                    statusInfo = "Request rejected";
                }
                break;
            case OE_APPROVED:
                statusInfo = getApprovedStatusInfo(message);
                break;
            case MD_PENDING:
                statusInfo = "Waiting for market data exchange Symbol";
                break;
            case MD_ERROR:
                statusInfo = "Unable to get market data exchange Symbol";
                break;
            case MD_COMPLETE:
                statusInfo = "Symbol: " + getSymbolDisplayString();
                break;
            case MD_EXPIRED:
                statusInfo = "This spread is expired";
                break;
            default:
                break;
            }
        }

        if (statusInfo == null) {
            statusInfo = "";
        }
        return statusInfo;
    }

    /**
     * Adds "Existing" to the label when isExistingSymbol matches. The datafeed ID may be null,
     * which gives "Datafeed ID: null".
     */
    private String getApprovedStatusInfo(OEMessage msg) {
        String newDatafeedID = getDatafeedID();
        String approvedStatusInfo = "Datafeed ID: " + newDatafeedID;

        if (isExistingSymbol()) {
            approvedStatusInfo = "Existing Datafeed ID: " + newDatafeedID;
        }

        return approvedStatusInfo;
    }

    /**
     * Lowercases string field 45 and requires both ":" followed by the lowercased datafeed ID and
     * the substring "exist". For example, with ID "ABC" and text "Symbol exists :abc", the result
     * is true. Without a message, an ID or the text, the result is false.
     */
    public boolean isExistingSymbol() {
        boolean requestedExisting = false;
        String newDatafeedID = getDatafeedID();

        if ((message != null) && (newDatafeedID != null)) {
            String statusInfo = message.getString(45);
            if (statusInfo != null) {
                statusInfo = statusInfo.toLowerCase();
                requestedExisting = statusInfo.contains(":" + newDatafeedID.toLowerCase()) && statusInfo.contains("exist");
            }
        }

        return requestedExisting;
    }

    /**
     * Static and null-tolerant, so it can be called on a message before it is wrapped.
     */
    public static String getRejectReason(OEMessage msg) {
        if (msg == null) {
            return null;
        }
        return msg.getStringValue(45);
    }

    public String getClientRefID() {
        return clientRefID;
    }

    /**
     * Whenever a message is held, field 1621 is returned even if it is null. The client reference
     * ID is used only when there is no message.
     */
    public String getRequestID() {
        String requestID = null;
        if (message != null) {
            requestID = message.getStringValue(1621);
        } else {
            requestID = clientRefID;
        }
        return requestID;
    }

    public String getLegsSummary() {
        return spread.getLegsSummary();
    }

    /**
     * Tries field 789, then field 435, and returns 0 when neither is present or no message is
     * held. The casts throw ClassCastException if either field holds another field type.
     */
    public long getRequestTimestamp() {
        long ts = 0L;
        if (message != null) {
            OEFieldDateTime dt = (OEFieldDateTime) message.getOEField(789);
            if (dt == null) {
                dt = (OEFieldDateTime) message.getOEField(435);
            }

            if (dt != null) {
                ts = dt.getTime();
            }
        }

        return ts;
    }

    /**
     * Same fallback chain as getRequestTimestamp, but field 112 is tried first.
     */
    public long getLastTimestamp() {
        long ts = 0;

        if (message != null) {
            OEFieldDateTime dt = (OEFieldDateTime) message.getOEField(112);
            if (dt == null) {
                dt = (OEFieldDateTime) message.getOEField(789);
            }

            if (dt == null) {
                dt = (OEFieldDateTime) message.getOEField(435);
            }

            if (dt != null) {
                ts = dt.getTime();
            }
        }

        return ts;
    }

    @Override
    public int hashCode() {
        // Hashes only clientRefID, which matches equals; a null ID hashes to 31.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((clientRefID == null) ? 0 : clientRefID.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if ((obj == null) || !(obj instanceof UserSpreadPlusOEMessage)) {
            return false;
        }
        UserSpreadPlusOEMessage other = (UserSpreadPlusOEMessage) obj;
        if (clientRefID == null) {
            return other.clientRefID == null;
        } else {
            return clientRefID.equals(other.clientRefID);
        }
    }

    /**
     * Builds a comma-separated line and skips empty values. Legs is always present because the
     * braces make it non-empty, even for a null summary ("{null}"). The status info is added last
     * with no label, for example "Legs: {A/B}, RequestID: R1, Status: Sent, Request sent to
     * server, waiting on server response".
     */
    public String getSpreadSummaryString() {
        StringBuilder strBuilder = new StringBuilder();

        String legsSummaryStr = getLegsSummary();
        String requestIDStr = getRequestID();
        String datafeedIDStr = getDatafeedID();
        String symbolStr = getSymbolDisplayString();
        UserSpreadStatus sts = getStatus();
        String statusInfoStr = getStatusInfo();

        appendFieldValue(strBuilder, "Legs", "{" + legsSummaryStr + "}");
        appendFieldValue(strBuilder, "RequestID", requestIDStr);
        appendFieldValue(strBuilder, "DatafeedID", datafeedIDStr);
        appendFieldValue(strBuilder, "Symbol", symbolStr);

        if (sts != null) {
            appendFieldValue(strBuilder, "Status", sts.getStatusName());
        }
        appendFieldValue(strBuilder, null, statusInfoStr);

        return strBuilder.toString();
    }

    /**
     * A null or empty value adds nothing. The ", " separator goes only between entries, and a null
     * or empty name writes the value without a label.
     */
    private void appendFieldValue(StringBuilder strBuilder, String fieldName, String fieldValue) {
        if ((fieldValue != null) && !fieldValue.isEmpty()) {
            if (strBuilder.length() > 0) {
                strBuilder.append(", ");
            }
            if ((fieldName != null) && !fieldName.isEmpty()) {
                strBuilder.append(fieldName).append(": ");
            }
            strBuilder.append(fieldValue);
        }
    }
}
