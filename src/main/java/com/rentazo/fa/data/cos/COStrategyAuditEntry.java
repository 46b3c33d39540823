/*
 * Records one audit event for a strategy, holding its key, order ID, time and text, and stores it
 * as an XML string in settings under a key built from a name. A static counter gives each new
 * entry the next sequence number, and loading an entry moves that counter past the loaded number
 * so later entries follow stored ones. getAsXML and loadFromElement mirror each other, and
 * loadLayout parses the stored text before handing its root element to loadFromElement.
 */
package com.rentazo.fa.data.cos;

import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;

import java.io.StringReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Audit log entry of a strategy: strategy key, orderID, timestamp and description.
 */
public class COStrategyAuditEntry {

    // XML layout IDs
    protected static final String COSTRATEGY_AUDIT_LID = "COStrategyAuditEntry";
    protected static final String COSTRATEGY_AUDIT_TIMESTAMP_LID = "timestamp";
    protected static final String COSTRATEGY_AUDIT_STRATEGY_LID = "strategyKey";
    protected static final String COSTRATEGY_AUDIT_ORDER_ID_LID = "orderID";
    protected static final String COSTRATEGY_AUDIT_DESCRIPTION_LID = "description";
    protected static final String COSTRATEGY_AUDIT_SEQNO_LID = "sequenceNumber";
    /**
     * Shared by all instances: the argument constructor takes and increments it, and
     * loadFromElement raises it; the no-argument constructor leaves it alone and sequenceNumber at
     * 0.
     */
    protected static int NEXT_SEQUENCE_NUMBER = 0;
    private long timestamp; // entry time
    private String userID; // username
    private String orderID; // strategy's current orderID, if any
    private String description;
    private String strategyKey;
    private int sequenceNumber;
    private boolean isDeleted = false;
    Logger auditLog = LoggerFactory.getLogger("ds.contingent.audit");
    /**
     * Formats timestamp in getAsXML and parses it back in loadFromElement, so both sides use the
     * same pattern.
     */
    DateFormat formatter = SimpleDateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG);

    public COStrategyAuditEntry() {
    }

    public COStrategyAuditEntry(String strategyKey, long timestamp, String orderID, String description) {
        // A timestamp of 0 means the time of construction.
        if (timestamp == 0) {
            this.timestamp = System.currentTimeMillis();
        } else {
            this.timestamp = timestamp;
        }

        this.strategyKey = strategyKey;
        this.orderID = orderID;
        this.description = description;

        // e.g. with the counter at 5 this entry gets 5 and the next one gets 6.
        setSequenceNumber(NEXT_SEQUENCE_NUMBER++);
    }

    public void saveLayout(String name, SettingsData settingsData) {
        // The key is "COStrategyAuditEntry:" plus name, the same key loadLayout reads.
        String prefix = COSTRATEGY_AUDIT_LID + ":" + name;
        auditLog.debug("Saving audit entry: " + prefix + ", seqno= " + getSequenceNumber());
        settingsData.put(prefix, getAsXML(""));
    }

    public void loadLayout(String s, Properties settingsData) {
        String prefix = COSTRATEGY_AUDIT_LID + ":" + s;
        auditLog.debug("Loading audit entry: " + prefix);

        String prop = settingsData.getProperty(prefix);

        // A missing key leaves the entry as it was, with no error.
        if (null == prop) {
        } else {
            Element root = null;

            try {
                SAXBuilder saxBuilder = new SAXBuilder();
                // stored entries never carry a DOCTYPE; refuse one to keep external entities out
                saxBuilder.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                Document doc = saxBuilder.build(new StringReader(prop));
                root = doc.getRootElement();
            } catch (Exception ex) {
                // Parse failures surface as IllegalArgumentException carrying only the message,
                // unlike loadFromElement, which logs.
                throw new IllegalArgumentException(ex.getMessage());
            }

            loadFromElement(root);
            auditLog.debug("Loaded seqno: " + sequenceNumber + ", " + this.toString());
        }
    }

    //----------------------------------------------------------------------------
    public String getAsXML(String indent) {
        StringBuilder sbuf = new StringBuilder();

        sbuf.append(indent + "<" + COSTRATEGY_AUDIT_LID + " ");
        // Written at save time from the master user; loadFromElement does not read it back.
        sbuf.append("username=\"" + UserData.getMasterUser().getUserID() + "\" ");
        sbuf.append("sequenceNumber=\"" + sequenceNumber + "\">");

        COStrategyElement.appendElement(sbuf, indent + indent, COSTRATEGY_AUDIT_STRATEGY_LID, strategyKey);
        COStrategyElement.appendElement(sbuf, indent + indent, COSTRATEGY_AUDIT_ORDER_ID_LID, orderID);
        COStrategyElement.appendElement(sbuf, indent + indent, COSTRATEGY_AUDIT_TIMESTAMP_LID, formatter.format(new Date(getTimestamp())));
        COStrategyElement.appendElement(sbuf, indent + indent, COSTRATEGY_AUDIT_DESCRIPTION_LID, description);

        sbuf.append(indent + "</" + COSTRATEGY_AUDIT_LID + ">\r\n");

        return sbuf.toString();
    }

    public void loadFromElement(Element e) throws IllegalArgumentException {
        try {
            if (!e.getName().equals(COSTRATEGY_AUDIT_LID)) {
                throw new IllegalArgumentException("Expecting element named " +
                        COSTRATEGY_AUDIT_LID + ", received= " + e.getName());
            }

            // A missing or non-numeric sequenceNumber fails here; the counter is raised before
            // other fields are read, so it moves even if a later field fails.
            sequenceNumber = Integer.parseInt(e.getAttribute(COSTRATEGY_AUDIT_SEQNO_LID).getValue());

            // e.g. loading 7 with the counter at 3 sets it to 8; loading 2 leaves it at 3.
            if (sequenceNumber >= NEXT_SEQUENCE_NUMBER) {
                NEXT_SEQUENCE_NUMBER = sequenceNumber + 1;
            }

            setStrategyKey(e.getChild(COSTRATEGY_AUDIT_STRATEGY_LID).getValue());
            setOrderID(e.getChild(COSTRATEGY_AUDIT_ORDER_ID_LID).getValue());

            // The text "null" is read back as no order ID.
            if (getOrderID().equals("null")) {
                setOrderID(null);
            }

            String time = e.getChild(COSTRATEGY_AUDIT_TIMESTAMP_LID).getValue();
            // Parsed with the same formatter getAsXML used to write it.
            setTimestamp(formatter.parse(time).getTime());
            setDescription(e.getChild(COSTRATEGY_AUDIT_DESCRIPTION_LID).getValue());
        } catch (Exception e1) {
            // Logged rather than thrown; fields read before the failure keep their new values.
            auditLog.warn("Unable to parse XML", e1);
        }
    }
    //----------------------------------------------------------------------------

    public String toString() {
        // Key, timestamp in Date's default text form, and description.
        return getStrategyKey() + ", " + (new Date(getTimestamp()) + ", " + getDescription());
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getStrategyKey() {
        return strategyKey;
    }

    public void setStrategyKey(String strategyName) {
        this.strategyKey = strategyName;
    }

    public void setDeleted(boolean isDeleted) {
        this.isDeleted = isDeleted;
    }

    public boolean isDeleted() {
        return isDeleted;
    }

    public void setSequenceNumber(int sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
    }

    public int getSequenceNumber() {
        return sequenceNumber;
    }
}
