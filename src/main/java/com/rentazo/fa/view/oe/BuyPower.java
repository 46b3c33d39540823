/*
 * Tracks buying power, intraday buying power and, when feature 88 is enabled, company buying power
 * from OMS position replies, and republishes them to summary listeners. The constructor assigns a
 * query ID per instance, registers for OMSPositionMessageReceivedEvent, and starts a one-second
 * Swing timer whose redraw listener has this object as its list owner. buildQueryMessage must run
 * before submitQuery, which sends the stored request. handleMessage accepts only replies that
 * carry this instance's query ID, and the setters mark the redraw listener dirty when a value
 * changes. doLists sends the three fields in a summary event, and dispose undoes the constructor's
 * registrations.
 */
package com.rentazo.fa.view.oe;

import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.helpers.OEMessageReceivedHandler;
import com.rentazo.fa.data.oe.listeners.OEMessageReceivedListener;
import com.rentazo.fa.event.oe.OMSPositionMessageReceivedEvent;
import com.rentazo.fa.event.oe.SummaryEvent;
import com.rentazo.fa.view.oe.listeners.SummaryListener;
import com.rentazo.util.StringOut;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicLong;

import javax.swing.Timer;

public class BuyPower implements OEListOwner, SummaryNotifier, OEMessageReceivedHandler<OMSPositionMessageReceivedEvent> {
    /**
     * Seeded with the current time and incremented once per instance, so instances in one JVM get
     * distinct query IDs.
     */
    private static AtomicLong uniqueID = new AtomicLong(System.currentTimeMillis());

    private OEFieldDouble buyPowerField = null;

    private OEFieldDouble intraDayBuyPowerField = null;

    private OEFieldDouble companyBuyPowerField = null;

    private Timer redrawTimer;
    private OEListRedrawActionListener updateBuyPowerActionListener = new OEListRedrawActionListener();

    List<SummaryListener> summaryListeners = new ArrayList<SummaryListener>();
    /**
     * Kept so dispose can unregister this same listener's target.
     */
    private final OEMessageReceivedListener<OMSPositionMessageReceivedEvent> messageListener;
    private final long queryID;
    private OEMessage buyPowerMessage = null;

    public BuyPower() {
        super();

        queryID = uniqueID.incrementAndGet();

        redrawTimer = new Timer(1000, updateBuyPowerActionListener);
        updateBuyPowerActionListener.setListOwner(this);
        messageListener = OEMessageReceivedListener.newListener(this, this);
        EventRegistry.addListener("OMSPositionMessageReceivedEvent",
                messageListener);
        redrawTimer.start();
    }

    public void dispose() {
        // Undoes the constructor: stops the timer, unregisters the event listener, then clears the
        // summary listeners.
        redrawTimer.stop();
        EventRegistry.removeListener("OMSPositionMessageReceivedEvent",
                messageListener.getTarget());
        removeSummaryListeners(summaryListeners);
    }

    public void setBuyPower(OEMessage message) {
        OEField field;

        // Fields 180 and 191 feed the buying power and intraday setters; a missing or non-double
        // field leaves the previous value unchanged.
        field = message.findField(180);

        if (field instanceof OEFieldDouble) {

            setBuyPower((OEFieldDouble) field);
        }
        field = message.findField(191);

        if (field instanceof OEFieldDouble) {

            setIntraDayBuyPower((OEFieldDouble) field);
        }

        // company buying power defaults to 0 when the feature is enabled but the field is absent
        if (UserData.getMasterUser().isFeatureEnabled(88)) {
            // With the feature off, this block is skipped and the company value stays as it was,
            // which is null until it is first set.
            field = message.findField(4417);
            if (field instanceof OEFieldDouble) {
                setCompanyBuyPower((OEFieldDouble) field);
            } else {
                OEFieldDouble fd = new OEFieldDouble(4417, 0.0);
                setCompanyBuyPower(fd);
            }
        }
    }

    public void setBuyPower(OEFieldDouble bp) {
        // mark the list as needing to be redrawn
        boolean isDirty = (bp.compareTo(buyPowerField) != 0);

        if (isDirty) {

            updateBuyPowerActionListener.setDirty(true);
        }

        // Stored even when the values compare equal, so the getter always returns the latest field
        // object.
        buyPowerField = bp;
    }

    public void setIntraDayBuyPower(OEFieldDouble intraDayBP) {
        // mark the list as needing to be redrawn
        boolean isDirty = (intraDayBP.compareTo(intraDayBuyPowerField) != 0);

        if (isDirty) {

            updateBuyPowerActionListener.setDirty(true);
        }

        intraDayBuyPowerField = intraDayBP;
    }

    public void setCompanyBuyPower(OEFieldDouble companyBP) {
        // mark the list as needing to be redrawn
        boolean isDirty = (companyBP.compareTo(companyBuyPowerField) != 0);

        if (isDirty) {

            updateBuyPowerActionListener.setDirty(true);
        }

        companyBuyPowerField = companyBP;
    }

    public OEFieldDouble getBuyPower() {

        return buyPowerField;
    }

    public OEFieldDouble getIntraDayBuyPower() {

        return intraDayBuyPowerField;
    }

    public OEFieldDouble getCompanyBuyPower() {

        return companyBuyPowerField;
    }

    public void sendBuyPowerChanged() {
        // Message 61698 carries the current fields in the order buying power, intraday, company;
        // any field not yet received is passed as null.
        OEMessage message = OEMessageFactory.createOEMessage(61698);
        message.addField(getBuyPower());
        message.addField(getIntraDayBuyPower());
        message.addField(getCompanyBuyPower());
        notifySummaryListeners(new SummaryEvent(message));
    }

    @Override
    public void doLists(String from) {

        // Called as the redraw listener's list owner; it republishes every time and does no dirty
        // check of its own.
        sendBuyPowerChanged();
    }

    @Override
    public boolean isRefreshing() {

        return false;
    }

    @Override
    public void addSummaryListener(SummaryListener listener) {
        summaryListeners.add(listener);
    }

    @Override
    public void removeSummaryListener(SummaryListener listener) {
        summaryListeners.remove(listener);
    }

    @Override
    public void notifySummaryListeners(SummaryEvent event) {
        for (SummaryListener listener : summaryListeners) {
            listener.dataUpdate(event);
        }
    }

    protected void removeSummaryListeners(List<SummaryListener> listeners) {
        listeners.clear();
    }

    @Override
    public void handleMessage(final OMSPositionMessageReceivedEvent event) {
        OEMessage message = event.getMessage();
        if (message != null) {
            // A reply is applied only if its type field holds this instance's query ID, it has no
            // positive error code, and its ID is 24660, the same number buildQueryMessage uses as
            // the type field's code.
            if (isQueryID(message) && !isError(message)) {
                if (message.getID() == 24660) {

                    setBuyPower(message);
                }
            }
        }
    }

    /**
     * The type field must be an OEFieldLong whose value equals queryID; any other type field, or
     * none, fails the match.
     */
    private boolean isQueryID(OEMessage message) {
        if (message != null) {
            OEField type = message.getType();
            if (type instanceof OEFieldLong) {
                long id = ((OEFieldLong) type).getLongInteger();
                return id == queryID;
            }
        }
        return false;
    }

    private boolean isError(OEMessage message) {
        OEField error = message.findField(20504);
        // A positive value in field 20504 is logged and rejects the message; zero, a negative
        // value or no field at all means no error.
        if (error != null && error.getDataAsInt() > 0) {
            StringOut.println("buying power error code " + error);
            return error.getDataAsInt() > 0;
        }
        return false;
    }

    public OEMessage buildQueryMessage(OEMessageAccount messageAccount) {

        // Each call replaces the stored request that submitQuery sends.
        buyPowerMessage = OEMessageFactory.createOEMessage();

        // The type field carries this instance's query ID, so handleMessage can pick out the
        // replies to this request.
        buyPowerMessage.setType(new OEFieldLong(24660, queryID));

        Vector<OEField> accountNumbers = messageAccount.findFieldsVector(60);
        // Field 248 holds the count of account fields (tag 60) that follow, so two accounts give
        // 248 = 2 followed by both account fields.
        buyPowerMessage.addField(new OEFieldLong(248, accountNumbers.size()));

        OEServerConnection.getAccountCollection();
        for (OEField field : accountNumbers) {

            buyPowerMessage.addField(field);
        }
        return buyPowerMessage;
    }

    public void submitQuery() {

        if (buyPowerMessage != null) {

            // Does nothing until buildQueryMessage has stored a request.
            OEServerConnection.sendMessage(buyPowerMessage, 1017);
        }

    }

}
