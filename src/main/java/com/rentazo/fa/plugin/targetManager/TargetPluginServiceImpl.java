package com.rentazo.fa.plugin.targetManager;

import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.event.ListEvent;
import ca.odell.glazedlists.event.ListEventListener;

import com.google.common.collect.Lists;
import com.rentazo.common.data.TSymInfo;
import com.rentazo.fa.data.StringAD;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oc.OptionData;
import com.rentazo.fa.data.oc.OptionDataAD;
import com.rentazo.fa.data.oe.OEColorDefaults;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldPortfolioId;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OatsOrderTimeCapture;
import com.rentazo.fa.data.oe.currencies.Currencies;
import com.rentazo.fa.data.oe.currencies.Currency;
import com.rentazo.fa.data.oe.ntarget.NTarget;
import com.rentazo.fa.data.tm.misc.TargetNotes;
import com.rentazo.fa.data.tm.portfolio.PortfolioSubscriber;
import com.rentazo.fa.data.tm.service.MockSchonfeldTargetFields;
import com.rentazo.fa.data.tm.service.portfolio.PortfolioQueryRequest;
import com.rentazo.fa.event.ObjectReadyListener;
import com.rentazo.fa.resources.oe.CurrencyBundle;
import com.rentazo.fa.view.oe.consolidator.auxiliary.PortfolioCreatePanel;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTargetTicketDefs;
import com.rentazo.util.OEUtil;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import javax.swing.Timer;

public class TargetPluginServiceImpl implements TargetPluginService {
    private static final String EMPTY = "";

    //  source of unique target list subscription keys
    private static AtomicLong subscriptionKeys = new AtomicLong(System.currentTimeMillis());

    /**
     * service instance for working with portfolios (target lists)
     */
    private final TargetListManager targetListManager = new TargetListManager();

    /**
     * Creates an instance of TargetPluginService.
     *
     * @param needTargetListServices boolean true if service must start target list tracking, false otherwise.
     */
    public TargetPluginServiceImpl (boolean needTargetListServices) {
        // Without tracking, the manager stays uninitialised. Subscribe and send calls then do
        // nothing, and no events are fired.
        if (needTargetListServices) {
            startTargetListServices();
        }
    }

    /**
     * Performs any resource cleanup.
     */
    @Override
    public void dispose() {
        // Stops tracking, which also removes all registered listeners.
        stopTargetListServices();
    }

    /**
     * Attempts to retrieve a target utilizing the supplied targetID.
     *
     * @param targetId    long the targetId
     * @param sd          SymbolData object to utilize in searching for the target
     * @param accountName String the account name to utilize in searching for the target
     * @param listener    ObjectReadyListener the listener to which the target will be returned. If no target exists with
     *                    the supplied targetID, the listener will receive a null. If the targetID is not positive, the
     *                    listener receives a null with status -1; otherwise the status of the target list query is passed on.
     */
    public static void getTarget (long targetId, SymbolData sd, String accountName, final ObjectReadyListener<NTarget> listener) {
        // A non-positive ID returns null with -1 at once, without querying the server.
        if (targetId > 0) {
            // query the server for the target list and look for the target there.
            StringOut.println("Refreshing target for " + sd + " account " + accountName + " targetID " + targetId);
            final long inTargetID = targetId;
            // A 2000 ms timeout, inside the 1000..10000 clamp applied by the handler.
            getTargetList(sd, accountName, 2000, new ObjectReadyListener<List<NTarget>>() {
                @Override
                public void objectReady (List<NTarget> list, int ccode) {
                    NTarget foundTarget = null;
                    // Only a complete result (ccode 0) is searched. A partial list returned on
                    // timeout (-2) yields null with status -2.
                    if (ccode == 0 && list != null) {
                        for (NTarget target : list) {
                            Long id = target.getTargetID();
                            // id is a Long. Comparing it with the primitive long unboxes it, so
                            // values are compared, not references. The null check prevents a
                            // NullPointerException on unboxing.
                            if (id != null && id == inTargetID) {
                                foundTarget = target;
                                break;
                            }
                        }
                    }
                    listener.objectReady(foundTarget, ccode);
                }
            });
        } else {
            listener.objectReady(null, -1);
        }
    }

    /**
     * Queries the server for the list of targets for the supplied symbol, filtered by the account name.
     *
     * @param sd           SymbolData object to utilize in searching for the targets
     * @param optAccount   the account name to utilize in searching for the targets
     * @param timeoutMilli The timeout for this query, limited to 1000..10000 milliseconds. On timeout the results
     *                     collected so far are returned with ccode -2.
     * @param listener     the listener to which the list of targets and the status will be returned. If the symbol data
     *                     or the account name is missing, the listener receives a null with status -1.
     */
    public static void getTargetList (SymbolData sd, String optAccount, int timeoutMilli, final ObjectReadyListener<List<NTarget>> listener) {
        // A missing symbol or empty account returns null with -1 synchronously.
        if (sd != null && optAccount != null && optAccount.length() > 0) {
            GetTargetListHandler handler = new GetTargetListHandler();
            handler.doQuery(sd, optAccount, timeoutMilli, new ObjectReadyListener<List<NTarget>>() {
                @Override
                public void objectReady (List<NTarget> list, int ccode) {
                    // A fresh list is always passed, so on this path the caller never gets null,
                    // even if the handler reports null or nothing.
                    List<NTarget> targetList = new ArrayList<NTarget>();
                    if (list != null && list.size() > 0) {
                        targetList.addAll(list);
                    }
                    listener.objectReady(targetList, ccode);
                }
            });
        } else {
            listener.objectReady(null, -1);
        }
    }

    /**
     * Helper class for fulfilling the getTargetList request.
     */
    private static class GetTargetListHandler implements RefreshCompleteListener, ActionListener, TargetListListener {
        TargetPluginService targetService = null;
        List<NTarget> targets = new ArrayList<NTarget>();
        Timer timeoutTimer = null;
        ObjectReadyListener<List<NTarget>> listener = null;
        long targetListSubscriptionKey = 0;
        AtomicBoolean complete = new AtomicBoolean(false);

        /**
         * Constructs an instance of GetTargetListHandler.
         */
        public GetTargetListHandler () {
        }

        /**
         * Performs the target list query.
         *
         * @param sd           SymbolData to use in searching for the targets
         * @param optAccount   the account name
         * @param timeoutMilli the timeout in milliseconds for this method.
         * @param listener     the listener to receive the results.
         */
        public void doQuery (SymbolData sd, String optAccount, int timeoutMilli, ObjectReadyListener<List<NTarget>> listener) {
            this.listener = listener;

            // The timeout is clamped to 1000..10000 ms, e.g. 500 becomes 1000 and 30000 becomes
            // 10000.
            if (timeoutMilli < 1000) {
                timeoutMilli = 1000;
            }
            if (timeoutMilli > 10000) {
                timeoutMilli = 10000;
            }

            //  start a timer that fires once after the timeout. It is stopped when
            //  the query completes. If it does expire then we get called in actionPerformed()
            timeoutTimer = new Timer(timeoutMilli + 100, this);
            // The timer fires once, 100 ms after the clamped timeout, e.g. 2000 gives 2100 ms. As
            // a Swing Timer it calls actionPerformed on the event dispatch thread.
            timeoutTimer.setRepeats(false);

            //  utilize the target plugin service to retrieve the target list
            targetService = new TargetPluginServiceImpl(true);
            // The listener is registered before the subscription is sent, so no target events from
            // this query are missed.
            targetService.addTargetListListener(this);
            targetListSubscriptionKey = targetService.getTargetListSubscriptionKey();

            // The timer starts before the subscription is sent. When the server is not connected,
            // doPortfolioTargetQuery sends nothing and never calls back, so this timeout is then
            // the only way the query ends.
            timeoutTimer.start();

            StringOut.println("Target Plugin service GetTargetListHandler sending query - symbol:" + sd.toString() + ", acct:" + optAccount + ", key:" + targetListSubscriptionKey);

            targetService.subscribeTargetList(targetListSubscriptionKey, sd, optAccount, this);
        }

        /**
         * Cleanup all resources associated with thie query.
         */
        public void dispose () {
            // Setting complete first makes the add, remove and update callbacks ignore late
            // events. This matters because targets is set to null below.
            complete.set(true);

            if (timeoutTimer != null) {
                timeoutTimer.stop();
            }

            if (targetService != null) {
                StringOut.println("Target Plugin service GetTargetListHandler unsubscribing query for key: " + targetListSubscriptionKey);
                targetService.unsubscribeTargetList(targetListSubscriptionKey);
                targetService.removeTargetListListener(this);
                // Disposing the private service stops its TargetListManager, which also clears its
                // listeners and pending request.
                targetService.dispose();
                targetService = null;
            }
            if (targets != null) {
                targets.clear();
                targets = null;
            }
            listener = null;
        }

        // ///////////////////////////////////////////////////////////////////////////
        //  refresh complete is called if the initial query has completed
        @Override
        public void refreshComplete (int statusCode) {
            // The complete flag lets exactly one of refreshComplete and the timer deliver a
            // result. The other path then does nothing.
            if (complete.compareAndSet(false, true)) {
                // The listener and a copy of the targets are taken before dispose(), because
                // dispose() nulls both fields. The listener is called only after cleanup, with 0
                // when the query finished, -3 when the service was unavailable, or 0 for a missing
                // account or symbol.
                ObjectReadyListener<List<NTarget>> listener = this.listener;
                List<NTarget> list = new ArrayList<NTarget>(targets);
                dispose();
                listener.objectReady(list, statusCode);
            }
        }

        // ///////////////////////////////////////////////////////////////////////////
        //  actionPerformed is called by our timer that is fired when the timeout has been reached
        @Override
        public void actionPerformed (ActionEvent e) {
            if (complete.compareAndSet(false, true)) {
                // Same order as refreshComplete: capture, dispose, then report whatever was
                // collected so far with status -2.
                ObjectReadyListener<List<NTarget>> listener = this.listener;
                List<NTarget> list = new ArrayList<NTarget>(targets);
                dispose();
                listener.objectReady(list, -2);
            }
        }

        @Override
        public void addTarget (NTarget insert) {
            if (!complete.get()) {
                targets.add(insert);
            }
        }

        @Override
        public void removeTarget (NTarget delete) {
            if (!complete.get()) {
                targets.remove(delete);
            }
        }

        @Override
        public void updateTarget (NTarget oldTarget, NTarget update) {
            // Passing the same instance twice is ignored. A null old target makes this a pure add,
            // and a null update a pure remove.
            if (!complete.get() && oldTarget != update) {
                if (oldTarget != null) {
                    targets.remove(oldTarget);
                }
                if (update != null) {
                    targets.add(update);
                }
            }
        }
    }

    /**
     * Utilizes the supplied targetRecord to create a new server target. If the supplied target record has a targetID,
     * then an update is performed, otherwise create is called.
     *
     * @param targetRecord TargetRecord object representing target to be created
     * @param symbolData   SymbolData object representing the security for which the target is to be created
     * @return boolean true if the server target creation was sent, false otherwise
     */
    @Override
    public boolean saveTarget (TargetRecord targetRecord, SymbolData symbolData) {
        boolean sent = false;

        // An empty ID means the target is new and is created. Any other ID updates the existing
        // target.
        if (Util.isEmpty(targetRecord.getID())) {
            sent = createTarget(targetRecord, symbolData);
        } else {
            sent = updateTarget(targetRecord, symbolData);
        }

        return sent;
    }

    /**
     * Utilizes the supplied targetRecord to create a new server target.
     *
     * @param targetRecord TargetRecord object representing target to be created
     * @param symbolData   SymbolData object representing the security for which the target is to be created
     * @return boolean true if the server target creation was sent, false otherwise
     */
    @Override
    public boolean createTarget (TargetRecord targetRecord, SymbolData symbolData) {
        boolean sent = false;

        // All four conditions must hold. Otherwise nothing is sent and false is returned.
        if (symbolData == null || !symbolData.isSubscribed() || !symbolData.isSymbolValid() || !symbolData.isRequestComplete()) {
            StringOut.println("Unable to create target - required symbol information is missing");
            return sent;
        }

        OEMessage message = getCreateTargetMessage(targetRecord, symbolData);
        if (message != null) {
            StringOut.println("Create Target\n" + message.toString(2));
            // Create and update send with the same second argument, 1022.
            OEServerConnection.sendMessage(message, 1022);
            sent = true;
        }
        return sent;
    }

    /**
     * Utilizes the supplied targetRecord to update an existing server target. Assumes update of the target is required
     * even before evaluating the targetRecord. Therefore, proper evaluation prior to calling this method is required.
     *
     * @param targetRecord TargetRecord object representing the target to be updated
     * @param symbolData   SymbolData object representing the security being referenced
     * @return boolean true if the request was sent, false otherwise
     */
    @Override
    public boolean updateTarget (TargetRecord targetRecord, SymbolData symbolData) {
        boolean sent = false;

        if (symbolData == null || !symbolData.isSubscribed() || !symbolData.isSymbolValid() || !symbolData.isRequestComplete()) {
            StringOut.println("Unable to update target - required symbol information is missing");
            return sent;
        }

        OEMessage message = getUpdateTargetMessage(targetRecord, symbolData);
        if (message != null) {
            // Only portfolio targets are sent.
            if (targetRecord.isPortfolioTarget()) {
                StringOut.println("Update Target\n" + message.toString(2));
                OEServerConnection.sendMessage(message, 1022);
                sent = true;
            }
        }
        return sent;
    }

    /**
     * Retrieves the create target OEMessage for sending to the server.
     *
     * @param targetRecord the TargetRecord containing the OEMessage
     * @param symbolData   SymbolData for the security being referenced
     * @return OEMessage populated appropriately for sending to the server. If nothing sendable, returns null
     */
    @Override
    public OEMessage getCreateTargetMessage (TargetRecord targetRecord, SymbolData symbolData) {
        OEMessage message = null;

        // The record is marked as a portfolio target even when symbolData is null and no message
        // is built.
        targetRecord.setPortfolioTarget(true);
        if (symbolData != null) {
            message = getCreateTargetMessagePORTFOLIO(targetRecord, symbolData);
        } else {
            StringOut.println("Target Plugin Service Error: unable to create embedded target - required symbol information is missing");
        }
        return message;
    }

    /**
     * Builds the create message. As side effects it sets the record's reference ID ("PORTFOLIO-"
     * plus a unique ID), both user names and possibly its currency.
     */
    private OEMessage getCreateTargetMessagePORTFOLIO (TargetRecord record, SymbolData symbolData) {
        final String targetRefID = PortfolioCreatePanel.getUniqueTargetId();
        record.setTargetRefID("PORTFOLIO-" + targetRefID);

        // An empty name is used when not connected or when no user ID is known.
        record.setUsername(getLogonUserName());
        record.setAssignedUsername(getLogonUserName());

        OEMessage message = OEMessageFactory.createOEMessage(new OEFieldLong(36897, 0));
        message.setString(24, record.getAccountName());

        message.setLong(60, record.getAccountNumber());
        message.setString(348, getCurrencyName(record, symbolData));

        message.setLong(22, record.getQuantity());
        message.setDouble(61, record.getPrice());

        message.setLong(26, record.getSide());

        message.setString(9, record.getUsername());
        message.setString(517, record.getAssignedUsername());

        //  stat arb
        message.setString(709, record.getHedgeSymbol());

        //  reference ID
        message.setReferenceID(record.getUserRefID());

        //  Urgency for Hard-Coded Field-Value TargetLists
        if (OECustomTargetTicketDefs.isAllowTargetUrgency()) {
            String value = record.getUrgencyWireValue();
            // Each optional field below is written only when its feature flag allows it and the
            // value is non-empty.
            if (!Util.isEmpty(value)) {
                message.setString(277, value);
            }
        }

        //  trade rationale
        if (OECustomTargetTicketDefs.isAllowTradeRationale()) {
            String value = record.getTradeRationale();
            if (!Util.isEmpty(value)) {
                message.setString(1666, value);
            }
        }

        //  reason code
        if (OECustomTargetTicketDefs.isAllowReasonCode()) {
            String value = record.getReasonCode();
            if (!Util.isEmpty(value)) {
                message.setString(1669, value);
            }
        }

        //  user strategy
        if (OECustomTargetTicketDefs.isAllowUserStrategy()) {
            String value = record.getUserStrategy();
            if (!Util.isEmpty(value)) {
                message.setString(1668, value);
            }
        }

        //  Portfolio Ref ID
        if (OECustomTargetTicketDefs.isAllowSchonfeldPortfolioRef()) {
            String value = record.getPortfolioRefId();
            if (!Util.isEmpty(value)) {
                message.setString(1672, value);
            }
        }

        //  Manager
        if (OECustomTargetTicketDefs.isAllowSchonfeldManager()) {
            String value = record.getManager();
            if (!Util.isEmpty(value)) {
                message.setString(1667, value);
            }
        }

        //  Fund
        if (OECustomTargetTicketDefs.isAllowSchonfeldFund()) {
            String value = record.getFund();
            if (!Util.isEmpty(value)) {
                message.setString(1670, value);
            }
        }

        //  for option, send option open/close
        if (record.isOption()) {
            // For option records getOptionPosition() must be non-null.
            message.setString(36944, record.getOptionPosition().getOEValue());
        }

        //  Portfolio ID for Target Lists
        OEFieldPortfolioId portfolio = record.getPortfolio();
        if (portfolio != null) {
            String pName = portfolio.getPortfolioId();
            if (Util.isNotEmpty(pName)) {
                // The portfolio's full string is sent, but only when it has a non-empty portfolio
                // ID.
                message.setString(717, portfolio.getString());
            }
        }

        //  Internal Notes
        String notes = record.getNotes();
        // Written even when null or empty.
        message.setString(45, notes);
        //External Notes
        String externalNotes = record.getExternalNotes();
        if (Util.isNotEmpty(externalNotes)) {
            // Options and stocks carry external notes in 1321. Every other security type uses
            // 1320.
            if (!symbolData.isOption() && !symbolData.isStock()) {
                message.setString(1320, externalNotes);
            } else { // options and stocks
                message.setString(1321, externalNotes);
            }
        }

        //  bid/ask/last
        SymbolAttributeData ae;
        // Each quote attribute is optional. A missing one is logged and its field left out.
        if ((ae = symbolData.getAttribute(35)) != null) {
            String bidPrice = ae.toString();
            message.setString(266, bidPrice);
        } else {
            StringOut.println("Create target - Bid price not available");
        }

        if ((ae = symbolData.getAttribute(34)) != null) {
            String askPrice = ae.toString();
            message.setString(265, askPrice);
        } else {
            StringOut.println("Create target - Ask price not available");
        }

        if ((ae = symbolData.getAttribute(116)) != null) {
            String lastPrice = ae.toString();
            message.setString(267, lastPrice);
        } else {
            StringOut.println("Create target - Last price not available");
        }

        // The current time in epoch milliseconds is sent as a string.
        message.setString(269, Long.toString(new Date().getTime()));
        message.setString(268, Long.toString(symbolData.getVolume()));

        //  clear the destination
        message.deleteAllField(571);

        //  symbology from the symbol data
        OEUtil.appendSymbology(symbolData, message);
        message.setString(19, symbolData.getRentazoSymbol());

        // Add new Symbol Columns for Bloomberg
        message.setString(787, symbolData.getSubscribedSymbolString());

        // Security Type
        message.setLong(245, OEUtil.getSecurityType(symbolData));
        OEUtil.addInstrumentType(message, symbolData);

        // Option attributes
        if (record.isOption()) {
            // For options, attribute 3868 must hold an OptionDataAD whose value is an OptionData,
            // or the casts throw.
            OptionDataAD optionDataAD = (OptionDataAD) symbolData.getAttribute(3868);
            if (optionDataAD != null) {
                OptionData optionData = (OptionData) optionDataAD.getValue();

                SymbolData underLyerSymbolData = optionData.getUnderlierSymbolData();
                if (underLyerSymbolData != null) {
                    String rentazoSymbol = underLyerSymbolData.getRentazoSymbol();
                    if (rentazoSymbol != null) {
                        message.addField(new OEFieldString(388, rentazoSymbol));
                    }
                }

                message.addField(new OEFieldDouble(379, optionData.getStrikePrice()));
                String expireDate = optionData.getExpireDayOEString();
                String expireMMMYY = optionData.getExpireMonthOEString();
                // Characters from index 6 on are parsed as the day at field 830. The string must
                // be at least 6 characters long, and that tail must be numeric, or an exception is
                // thrown. For an 8-digit string, the last two digits are used.
                String expireDD = expireDate.substring(6);

                TargetRecord.OptionPositionEnum optionPositionEnum = record.getOptionPosition();
                // "open" in any case maps to 0. Any other position value maps to 1.
                message.setLong(376, optionPositionEnum.getOEValue().equalsIgnoreCase("open") ? 0 : 1);
                message.setString(836, expireDate);
                message.setString(377, expireMMMYY);
                message.setLong(830, Integer.parseInt(expireDD));
                // A call maps to 1, anything else to 0.
                message.setLong(378, optionData.isCall() ? 1 : 0);
            }
        }

        //  send custom field values
        if (Util.isNotEmpty(record.getCustomTargetField1())) {
            message.setString(280, record.getCustomTargetField1());
        }
        if (Util.isNotEmpty(record.getCustomTargetField2())) {
            message.setString(283, record.getCustomTargetField2());
        }
        if (Util.isNotEmpty(record.getCustomTargetField3())) {
            message.setString(284, record.getCustomTargetField3());
        }
        if (Util.isNotEmpty(record.getCustomTargetField4())) {
            message.setString(285, record.getCustomTargetField4());
        }
        if (Util.isNotEmpty(record.getCustomTargetField5())) {
            message.setString(286, record.getCustomTargetField5());
        }

        // enable additional target fields
        MockSchonfeldTargetFields.copyNewTargetFieldsToCustom(message);

        OatsOrderTimeCapture oatsOrderTimeCapture = record.getOatsInformation();
        // OATS fields are added only when capture information exists and the received-time flag is
        // set.
        if (oatsOrderTimeCapture != null && oatsOrderTimeCapture.isDoOatsReceivedTime()) {
            oatsOrderTimeCapture.addOATSMessages(message);
        }

        return message;
    }

    /**
     * Retrieves the update target OEMessage for sending to the server.
     *
     * @param targetRecord TargetRecord containing the OEMessage
     * @param symbolData   SymbolData for the security being referenced
     * @return OEMessage populated appropriately for sending to the server. If no viable sendable message, returns null.
     */
    @Override
    public OEMessage getUpdateTargetMessage (TargetRecord targetRecord, SymbolData symbolData) {
        OEMessage message = null;
        if (targetRecord.isPortfolioTarget()) {
            message = getUpdateTargetMessagePORTFOLIO(targetRecord, symbolData);
        }
        return message;
    }

    /**
     * Builds the update message. It overwrites the record's user name and may set its currency.
     */
    private OEMessage getUpdateTargetMessagePORTFOLIO (TargetRecord record, SymbolData symbolData) {

        record.setUsername(getLogonUserName());

        // determine if price/quantity has changed (oeChange)
        boolean oeChange = false;
        // A price/quantity change is detected only against the original message attached by
        // getTargetRecord. Without it, oeChange stays false. Example: original 100 shares and
        // record 200 gives type 9.
        OEMessage origTargetMessage = record.getTargetOEMessage();
        if (origTargetMessage != null) {
            int origQty = origTargetMessage.getNumShares();
            int qtyNow = record.getQuantity();
            double origPrice = origTargetMessage.findEntryPrice();
            double priceNow = record.getPrice();
            // Prices are compared exactly as doubles, so any difference in the stored value counts
            // as a change.
            if (origQty != qtyNow || origPrice != priceNow) {
                oeChange = true;
            }
        }

        // Default type 0. A price/quantity change (9) takes precedence over the state-based review
        // type (25).
        int typeValue = 0;
        if (oeChange) {
            typeValue = 9; // price/quantity change
        } else if (record.getPortfolioTargetState() == 36914
                || record.getPortfolioTargetState() == 36915) {
                typeValue = 25; // review
        }

        OEMessage message = OEMessageFactory.createOEMessage(new OEFieldLong(36898, typeValue));

        // Field 36903 identifies the target. It is also the field isPortfolioTargetMessage checks
        // to recognise a target message.
        message.setLong(36903, record.getPortfolioTargetID());

        message.setLong(60, record.getAccountNumber());
        message.setString(348, getCurrencyName(record, symbolData));

        message.setLong(22, record.getQuantity());
        message.setDouble(61, record.getPrice());

        message.setLong(26, record.getSide());
        message.setString(9, record.getUsername());
        message.setString(517, record.getAssignedUsername());

        // Short locate code
        message.setString(384, record.getShortLocate());

        // Set the TargetState
        message.setLong(36904, record.getPortfolioTargetState());

        // Set the Portfolio Accepted Flag
        message.setBoolean(36905, record.isPortfolioTargetAccepted());

        // Display Price Base
        message.setLong(350, symbolData.getDisplayPriceBase());

        //  reference id
        message.setReferenceID(record.getUserRefID());

        //  Urgency for Hard-Coded Field-Value TargetLists
        if (OECustomTargetTicketDefs.isAllowTargetUrgency()) {
            String value = record.getUrgencyWireValue();
            if (!Util.isEmpty(value)) {
                message.setString(277, value);
            }
        }

        //  trade rationale
        if (OECustomTargetTicketDefs.isAllowTradeRationale()) {
            String value = record.getTradeRationale();
            if (!Util.isEmpty(value)) {
                message.setString(1666, value);
            }
        }

        //  reason code
        if (OECustomTargetTicketDefs.isAllowReasonCode()) {
            String value = record.getReasonCode();
            if (!Util.isEmpty(value)) {
                message.setString(1669, value);
            }
        }

        //  user strategy
        if (OECustomTargetTicketDefs.isAllowUserStrategy()) {
            String value = record.getUserStrategy();
            if (!Util.isEmpty(value)) {
                message.setString(1668, value);
            }
        }

        //  Portfolio Ref ID
        if (OECustomTargetTicketDefs.isAllowSchonfeldPortfolioRef()) {
            String value = record.getPortfolioRefId();
            if (!Util.isEmpty(value)) {
                message.setString(1672, value);
            }
        }

        //  Manager
        if (OECustomTargetTicketDefs.isAllowSchonfeldManager()) {
            String value = record.getManager();
            if (!Util.isEmpty(value)) {
                message.setString(1667, value);
            }
        }

        //  Fund
        if (OECustomTargetTicketDefs.isAllowSchonfeldFund()) {
            String value = record.getFund();
            if (!Util.isEmpty(value)) {
                message.setString(1670, value);
            }
        }

        // Carry over the observer request flag and other fields from the original target message
        if (origTargetMessage != null) {
            String darkPoolObserver = origTargetMessage.getString(790);
            if (darkPoolObserver != null) {
                message.setString(790, darkPoolObserver);
            }
            OEField field = origTargetMessage.findField(31);
            message.replaceField(field);
            field = origTargetMessage.findField(891);
            message.replaceField(field);
            field = origTargetMessage.findField(1006);
            message.replaceField(field);
        }

        // send option open/close
        if (record.isOption()) {
            message.setString(36944, record.getOptionPosition().getOEValue());
        }

        // On update the hedge symbol is sent only when non-empty. Create always sets it.
        if (Util.isNotEmpty(record.getHedgeSymbol())) {
            // StatArb
            message.setString(709, record.getHedgeSymbol());
        }

        //  Portfolio ID for Target Lists
        OEFieldPortfolioId portfolio = record.getPortfolio();
        if (portfolio != null) {
            String pName = portfolio.getPortfolioId();
            if (Util.isNotEmpty(pName)) {
                message.setString(717, portfolio.getString());
            }
        }

        //  User Notes
        String notes = record.getNotes();
        // On update internal notes are sent only when non-empty. Create always writes them.
        if (Util.isNotEmpty(notes)) {
            //  Internal Notes
            message.setString(45, notes);
        }
        //  External Notes
        String externalNotes = record.getExternalNotes();
        if (Util.isNotEmpty(externalNotes)) {
            if (!symbolData.isOption() && !symbolData.isStock()) {
                message.setString(1320, externalNotes);
            } else { // options and stocks
                message.setString(1321, externalNotes);
            }
        }

        // symbol from the symbol data
        message.setString(19, symbolData.getRentazoSymbol());

        // Security Type
        message.setLong(245, OEUtil.getSecurityType(symbolData));
        OEUtil.addInstrumentType(message, symbolData);

        // Option attributes
        if (record.isOption()) {
            OptionDataAD optionDataAD = (OptionDataAD) symbolData.getAttribute(3868);
            if (optionDataAD != null) {
                OptionData optionData = (OptionData) optionDataAD.getValue();

                SymbolData underLyerSymbolData = optionData.getUnderlierSymbolData();
                if (underLyerSymbolData != null) {
                    String rentazoSymbol = underLyerSymbolData.getRentazoSymbol();
                    if (rentazoSymbol != null) {
                        message.addField(new OEFieldString(388, rentazoSymbol));
                    }
                }

                message.addField(new OEFieldDouble(379, optionData.getStrikePrice()));
                String expireDate = optionData.getExpireDayOEString();
                String expireMMMYY = optionData.getExpireMonthOEString();
                String expireDD = expireDate.substring(6);

                TargetRecord.OptionPositionEnum optionPositionEnum = record.getOptionPosition();
                message.setLong(376, optionPositionEnum.getOEValue().equalsIgnoreCase("open") ? 0 : 1);
                message.setString(836, expireDate);
                message.setString(377, expireMMMYY);
                message.setLong(830, Integer.parseInt(expireDD));
                message.setLong(378, optionData.isCall() ? 1 : 0);
            }
        }

        if (Util.isNotEmpty(record.getCustomTargetField1())) {
            message.setString(280, record.getCustomTargetField1());
        }
        if (Util.isNotEmpty(record.getCustomTargetField2())) {
            message.setString(283, record.getCustomTargetField2());
        }
        if (Util.isNotEmpty(record.getCustomTargetField3())) {
            message.setString(284, record.getCustomTargetField3());
        }
        if (Util.isNotEmpty(record.getCustomTargetField4())) {
            message.setString(285, record.getCustomTargetField4());
        }
        if (Util.isNotEmpty(record.getCustomTargetField5())) {
            message.setString(286, record.getCustomTargetField5());
        }

        OatsOrderTimeCapture oatsOrderTimeCapture = record.getOatsInformation();
        if (oatsOrderTimeCapture != null && oatsOrderTimeCapture.isDoOatsReceivedTime()) {
            oatsOrderTimeCapture.addOATSMessages(message);
        }

        return message;
    }

    /**
     * Retrieves a target record for the OEMessage, if the message represents a target.  If not, null is returned.
     *
     * @param message OEMessage from which the target record is to be created
     * @return TargetRecord representing the OEMessage if the conversion was successful, otherwise null
     */
    @Override
    public TargetRecord getTargetRecord (OEMessage message) {
        TargetRecord targetRecord = null;

        if (message != null) {
            // Only messages carrying field 36903 become records. Any other message returns null.
            boolean isPortfolioTarget = isPortfolioTargetMessage(message);
            if (isPortfolioTarget) {
                targetRecord = new TargetRecord();
                targetRecord.setPortfolioTarget(isPortfolioTarget);
                // The record is filled from the message, and the message is then attached so a
                // later update can compare quantity and price against it.
                targetRecord = getTargetRecordPORTFOLIO(targetRecord, message);
                //connect up the original message.
                targetRecord.setTargetOEMessage(message);
            }
        }
        return targetRecord;
    }

    private TargetRecord getTargetRecordPORTFOLIO (TargetRecord record, OEMessage message) {

        record.loadFrom(message);

        return record;
    }

    private OEFieldPortfolioId getPortfolioId (OEMessage message) {
        OEField field = message.findField(717);
        if (field instanceof OEFieldPortfolioId) {
            return (OEFieldPortfolioId) field;
        }
        return null;
    }

    /**
     * Retrieves the color representing the supplied targetRecord side. Intended for use in displaying the target with
     * an appropriate color based on side.
     *
     * @param targetRecord the targetRecord for which the color is to be retrieved
     * @return Color to be used in displaying the supplied targetRecord side or null if none
     */
    @Override
    public Color getTargetStatusColor (TargetRecord targetRecord) {
        Color bg = null;
        if (targetRecord != null) {
            int side = targetRecord.getSide();
            // Side codes 1, 2, 3, 6 and 99 map to trade button colours. Any other side returns
            // null.
            switch (side) {
                case 1:
                    bg = OEColorDefaults.getTradeButtonColor(OEColorDefaults.TRADE_BUTTON.BUY, OEColorDefaults.COLOR_TYPE.BACKGROUND);
                    break;

                case 2:
                    bg = OEColorDefaults.getTradeButtonColor(OEColorDefaults.TRADE_BUTTON.SELL, OEColorDefaults.COLOR_TYPE.BACKGROUND);
                    break;

                case 3:
                    bg = OEColorDefaults.getTradeButtonColor(OEColorDefaults.TRADE_BUTTON.SELLSHORT, OEColorDefaults.COLOR_TYPE.BACKGROUND);
                    break;

                case 6:
                    bg = OEColorDefaults.getTradeButtonColor(OEColorDefaults.TRADE_BUTTON.SSX, OEColorDefaults.COLOR_TYPE.BACKGROUND);
                    break;

                case 99:
                    bg = OEColorDefaults.getTradeButtonColor(OEColorDefaults.TRADE_BUTTON.BUYCOVER, OEColorDefaults.COLOR_TYPE.BACKGROUND);
                    break;

                default:
                    break;
            }
        }
        return bg;
    }

    /**
     * Retrieves the configured target notes
     *
     * @param withBlank boolean true to add blank element to the beginning of the list, false otherwise.
     * @return String[] configured target notes
     */
    @Override
    public String[] getConfiguredTargetNotes (boolean withBlank) {
        if (withBlank) {
            return TargetNotes.getTargetNotesWithBlank();
        }
        return TargetNotes.getTargetNotes();
    }

    private boolean isPortfolioTargetMessage (OEMessage message) {
        return message != null && message.findField(36903) != null;
    }

    private double getMessagePrice (OEMessage message) {

        double price = 0.0;

        OEFieldDouble priceField = (OEFieldDouble) message.findField(61);

        if (priceField != null) {

            price = priceField.getDouble();

        }

        return price;
    }

    private String getLogonUserName () {
        String logonUserName = EMPTY;
        if (OEServerConnection.isConnected()) {
            logonUserName = OEServerConnection.getOEUserID();
            if (logonUserName == null) {
                logonUserName = EMPTY;
            }
        }
        return logonUserName;
    }

    /**
     * Resolution order: the exchange mapping, then the record's currency, then symbol attribute
     * 258, then the "usd_key" bundle name. Currencies found on the way are also stored on the
     * record.
     */
    private String getCurrencyName (TargetRecord record, SymbolData symbolData) {
        String currencyName = null;
        boolean currencyEnabled = false;

        // Currency mapping by the exchange suffix of the symbology symbol
        if (Currencies.isCurrencyMappingEnabled()) {
            // With mapping enabled, the symbology info and its symbol string must be non-null, or
            // this throws.
            String symbologySymbolString = symbolData.getSymbologyInfo().getSymbologySymbolString();

            // The suffix after the first '.' is used whenever a '.' exists, even if a ':' comes
            // first. Otherwise the suffix after the first ':' is used. Example: "XYZ.AB" looks up
            // "AB".
            int dotIndex = symbologySymbolString.indexOf('.');
            int colonIndex = symbologySymbolString.indexOf(':');
            if (dotIndex != -1) {
                String exchange = symbologySymbolString.substring(dotIndex + 1);
                String currencyString = Currencies.getCurrencyId(exchange);
                if (currencyString != null) {
                    currencyEnabled = true;
                    currencyName = currencyString;
                    Currency currency = Currencies.getCurrencyByName(currencyString);
                    if (currency != null) {
                        record.setCurrency(currency);
                    }
                }
            } else if (colonIndex != -1) {
                String exchange = symbologySymbolString.substring(colonIndex + 1);
                String currencyString = Currencies.getCurrencyId(exchange);
                if (currencyString != null) {
                    currencyEnabled = true;
                    currencyName = currencyString;
                    Currency currency = Currencies.getCurrencyByName(currencyString);
                    if (currency != null) {
                        record.setCurrency(currency);
                    }
                }
            }
        }

        // If currency mapping is not used or found no currency, use the record or symbol data currency
        if (!currencyEnabled) {
            Currency currency = record.getCurrency();
            if (currency == null) {
                SymbolAttributeData sad = symbolData.getAttribute(258);
                if (sad != null) {
                    String currencyString = sad.getFormattedString();
                    if (currencyString != null) {
                        currency = Currencies.getCurrencyByName(currencyString);
                        if (currency != null) {
                            record.setCurrency(currency);
                        }
                    }
                }
            }
            if (currency != null) {
                String currencyString = currency.getName();
                if (currencyString != null) {
                    currencyName = currencyString;
                }
            }
        }
        // When nothing resolved to a non-empty name, the "usd_key" bundle entry is used.
        if (Util.isEmpty(currencyName)) {
            currencyName = CurrencyBundle.getCurrencyName("usd_key");
        }

        return currencyName;
    }

    public String getCurrentOptionSymbol (SymbolData symbolData) {
        SymbolData sd = symbolData;
        if (sd != null) {
            TSymInfo tsymInfo = sd.getTSymInfo();
            if (tsymInfo != null) {
                return tsymInfo.getSymbol();
            }
        }
        return null;
    }

    /**
     * Owns the bridge to the portfolio service and turns its list events into TargetListListener
     * calls. It tracks at most one pending query.
     */
    private static class TargetListManager implements PortfolioSubscriber {
        private RefreshCompleteListener queryCompleteListener = null;
        private PluginPortfolioBridge portfolioCollection = null;
        private PortfolioTargetEventListener portfolioEventListener = null;
        private final AtomicBoolean initialized = new AtomicBoolean(false);
        /**
         * Copy-on-write lets listeners be added or removed while a fire method is iterating,
         * without a ConcurrentModificationException.
         */
        private final List<TargetListListener> listeners = new CopyOnWriteArrayList<TargetListListener>();

        TargetListManager () {
        }

        public synchronized void start () {
            // start() is idempotent. After stop() a later start() builds a new bridge and event
            // listener.
            if (initialized.compareAndSet(false, true)) {
                portfolioEventListener = new PortfolioTargetEventListener();
                portfolioCollection = new PluginPortfolioBridge(portfolioEventListener) {
                    @Override
                    public void portfolioQueryFinished () {
                        // The field is read once into a local because unsubscribe or a new query
                        // can set it to null at any time.
                        RefreshCompleteListener queryListener = TargetListManager.this.queryCompleteListener;
                        if (queryListener != null) {
                            queryListener.refreshComplete(0);
                        }
                    }

                    @Override
                    public void serviceUnavailable () {
                        RefreshCompleteListener queryListener = TargetListManager.this.queryCompleteListener;
                        if (queryListener != null) {
                            // -3 tells the waiting query that the service was unavailable.
                            queryListener.refreshComplete(-3);
                        }
                    }
                };
            }
        }

        public synchronized void stop () {
            // clearTargetRequest() runs while portfolioCollection is still set, so any pending
            // request is cleared before the bridge is disposed.
            if (initialized.compareAndSet(true, false)) {
                listeners.clear();
                clearTargetRequest();

                if (portfolioEventListener != null) {
                    portfolioEventListener.dispose();
                }
                if (portfolioCollection != null) {
                    portfolioCollection.dispose();
                }
                portfolioCollection = null;
                portfolioEventListener = null;
            }
        }

        public void addListener (TargetListListener listener) {
            listeners.add(listener);
        }

        public void removeListener (TargetListListener listener) {
            listeners.remove(listener);
        }

        private void fireAddTarget (NTarget target) {
            // Events are dropped after stop(), even if listeners were not yet removed.
            if (initialized.get()) {
                for (TargetListListener listener : listeners) {
                    listener.addTarget(target);
                }
            }
        }

        private void fireRemoveTarget (NTarget target) {
            if (initialized.get()) {
                for (TargetListListener listener : listeners) {
                    listener.removeTarget(target);
                }
            }
        }

        private void fireUpdateTarget (NTarget oldTarget, NTarget target) {
            if (initialized.get()) {
                for (TargetListListener listener : listeners) {
                    listener.updateTarget(oldTarget, target);
                }
            }
        }

        /**
         * Mirrors the source list by index. The source list no longer holds a deleted element, so
         * this copy is what lets DELETE report the removed target and UPDATE report the old one.
         */
        private class PortfolioTargetEventListener implements ListEventListener<NTarget> {
            private boolean disposed = false;
            private final List<NTarget> tracker = Lists.newArrayList();

            public PortfolioTargetEventListener () {
            }

            public void dispose () {
                disposed = true;
                tracker.clear();
            }

            public void listChanged (final ListEvent<NTarget> listChanges) {
                if (disposed) {
                    return;
                }

                int changeIndex;
                NTarget insert, deletedTarget, update, oldTarget;
                final EventList<NTarget> sourceList = listChanges.getSourceList();
                // Reorder events are not forwarded to listeners.
                if (!listChanges.isReordering()) {
                    while (listChanges.next()) {
                        changeIndex = listChanges.getIndex();
                        int changeType = listChanges.getType();

                        // Re-checked for each change so a dispose during the batch stops further
                        // events from being forwarded.
                        if (disposed) {
                            return;
                        }

                        switch (changeType) {
                            case ListEvent.DELETE:
                                // Relies on the tracker indexes matching the source list.
                                // remove(index) returns the target that was at that position.
                                deletedTarget = tracker.remove(changeIndex);
                                fireRemoveTarget(deletedTarget);
                                break;

                            case ListEvent.UPDATE:
                                update = sourceList.get(changeIndex);
                                oldTarget = tracker.set(changeIndex, update);
                                tracker.set(changeIndex, update);
                                fireUpdateTarget(oldTarget, update);
                                break;

                            case ListEvent.INSERT:
                                insert = sourceList.get(changeIndex);
                                tracker.add(changeIndex, insert);
                                fireAddTarget(insert);
                                break;
                        }
                    }
                }
            }
        }

        @Override
        public void clearTargetRequest () {
            PluginPortfolioBridge bridge = portfolioCollection;
            if (bridge != null) {
                bridge.clearTargetRequest();
            }
        }

        @Override
        public void sendTargetRequest (PortfolioQueryRequest targetRequest) {
            if (initialized.get()) {
                PluginPortfolioBridge bridge = portfolioCollection;
                if (bridge != null) {
                    bridge.sendTargetRequest(targetRequest);
                }
            }
        }

        /**
         * Only one query is tracked, so this clears whatever query is pending, whatever key is
         * passed.
         */
        public void unsubscribePortfolioTargetQuery (long targetListSubscriptionKey) {
            if (initialized.get()) {
                queryCompleteListener = null;
                clearTargetRequest();
            }
        }

        public void doPortfolioTargetQuery (long targetListSubscriptionKey, Object symbolDataObject, String accountName,
                                            String optionalUserName, RefreshCompleteListener listener) {

            if (initialized.get()) {
                // Only one query is tracked at a time. The previous listener is dropped and its
                // request cleared first, so only the latest query receives refreshComplete.
                queryCompleteListener = null;
                clearTargetRequest();
                // While disconnected nothing is sent and the listener is never called. Callers
                // must supply their own timeout, as GetTargetListHandler does with its timer.
                if (OEServerConnection.isConnected()) {
                    SymbolData sd = null;
                    List<SymbolData> sdList = null;

                    if (symbolDataObject instanceof SymbolData) {
                        sd = (SymbolData) symbolDataObject;
                    } else if (symbolDataObject instanceof List) {
                        // Unchecked cast. The elements are expected to be SymbolData.
                        sdList = (List<SymbolData>) symbolDataObject;
                    }

                    // A list counts as symbol data only if its first element is non-null. Later
                    // null elements are skipped when the query is built.
                    boolean hasSymbolData = sd != null || (sdList != null && sdList.size() > 0 && sdList.get(0) != null);

                    final OEMessageAccount account = OEServerConnection.getAccountCollection().getAccountByName(accountName);
                    if (account != null && hasSymbolData) {
                        final PortfolioQueryRequest.Builder builder = PortfolioQueryRequest.builder();
                        if (sd != null) {
                            addSymbolInfo(sd, builder);
                        } else {
                            for (SymbolData symbolData : sdList) {
                                if (symbolData != null) {
                                    addSymbolInfo(symbolData, builder);
                                }
                            }
                        }

                        builder.accountGroup(account);
                        builder.isSummarizedQuery(false);

                        if (optionalUserName != null) {
                            builder.users(optionalUserName);
                        }

                        builder.queryTarget(2);

                        // The listener is stored only after the old request is cleared and just
                        // before sending, so completion callbacks from the bridge reach this
                        // query's listener.
                        queryCompleteListener = listener;
                        sendTargetRequest(builder.build());
                    } else {
                        if (account == null) {
                            StringOut.println("Target Plugin query - account not available: " + accountName);
                        } else {
                            StringOut.println("Target Plugin query - symbol data cannot be null");
                        }

                        //  fire a response completion event
                        if (listener != null) {
                            // A missing account or symbol is reported as a normal completion with
                            // status 0 and no targets. getTarget therefore sees ccode 0 and an
                            // empty list, and returns null.
                            listener.refreshComplete(0);
                        }
                    }
                }
            }
        }

        private void addSymbolInfo (final SymbolData symbolData, final PortfolioQueryRequest.Builder builder) {
            String symbol = null;

            // In this branch the symbol is used as is, even if empty. In the other branch an empty
            // symbol falls back to attribute 3841.
            if (symbolData.isSubscribedThroughBloomberg()) {
                symbol = symbolData.getRentazoSymbol();
                StringOut.println("Target Plugin query - symbol subscribed through Bloomberg, using Exampleco symbol: " + symbol);
            } else {
                symbol = symbolData.getRentazoSymbol();
                if (symbol != null && symbol.length() != 0) {
                    StringOut.println("Target Plugin query - using symbolData.getRentazoSymbol() symbol: " + symbol);
                } else {
                    // fall back to the SYMBOL attribute of the symbol data
                    StringAD stringAD = (StringAD) symbolData.getAttribute(3841);

                    if (stringAD != null) {
                        symbol = stringAD.toString();
                        StringOut.println("Target Plugin query - using symbol data SYMBOL field: " + symbol);
                    }
                }
            }

            // The symbol may still be null here, when attribute 3841 is absent.
            builder.symbols(symbol);

            int exchange = 0;
            if (symbolData.getTSymInfo() != null) {
                exchange = symbolData.getTSymInfo().getExchangeInt();
            }
            // 0 means no exchange, so none is added to the query.
            if (exchange != 0) {
                builder.exchanges(exchange);
            }
        }
    }

    /**
     * Starts the service for working with Target Lists.
     */
    @Override
    public void startTargetListServices () {
        targetListManager.start();
    }

    /**
     * Stops the service for working with Target Lists.
     */
    @Override
    public void stopTargetListServices () {
        targetListManager.stop();
    }

    /**
     * Adds a listener to be called upon events related to Target Lists.
     *
     * @param listener TargetListListener to be called upon target list events.
     */
    @Override
    public void addTargetListListener (TargetListListener listener) {
        targetListManager.addListener(listener);
    }

    /**
     * Removes the supplied listener for working with target lists.
     *
     * @param listener TargetListListener to be removed
     */
    @Override
    public void removeTargetListListener (TargetListListener listener) {
        targetListManager.removeListener(listener);
    }

    /**
     * Sends the subscription request based on the supplied symbolData and accountName.
     *
     * @param targetListSubscriptionKey the target list subscription key
     * @param symbolData                SymbolData representing the security for which target list is being requested.
     * @param accountName               String account name
     * @param listener                  RefreshCompleteListener to receive refresh complete messages from the service
     */
    @Override
    public void subscribeTargetList (long targetListSubscriptionKey, SymbolData symbolData, String accountName, RefreshCompleteListener listener) {
        targetListManager.doPortfolioTargetQuery(targetListSubscriptionKey, symbolData, accountName, null, listener);
    }

    /**
     * Sends the subscription request based on the supplied symbolData and accountName.
     *
     * @param targetListSubscriptionKey the target list subscription key
     * @param symbolData                SymbolData representing the security for which target list is being requested.
     * @param accountName               String account name
     * @param listener                  RefreshCompleteListener to receive refresh complete messages from the service
     */
    @Override
    public void subscribeTargetList (long targetListSubscriptionKey, List<SymbolData> symbolData, String accountName, RefreshCompleteListener listener) {
        targetListManager.doPortfolioTargetQuery(targetListSubscriptionKey, symbolData, accountName, null, listener);
    }

    /**
     * Removes a subscription.
     *
     * @param targetListSubscriptionKey the target list subscription key
     */
    @Override
    public void unsubscribeTargetList (long targetListSubscriptionKey) {
        targetListManager.unsubscribePortfolioTargetQuery(targetListSubscriptionKey);
    }

    /**
     * Retrieves a unique target list subscription key.
     *
     * @return long unique key
     */
    @Override
    public long getTargetListSubscriptionKey () {
        // Each call returns the next value of the shared counter.
        return subscriptionKeys.incrementAndGet();
    }

    /**
     * Receives target list events.
     */
    public interface TargetListListener {
        void addTarget (NTarget target);

        void updateTarget (NTarget oldTarget, NTarget target);

        void removeTarget (NTarget target);
    }
}
