/*
 * Tracks the live targets behind each leg of a multi-leg spread ticket, checks leg sizes against
 * what each target can still take, and opens a target ticket window. The constructor hands the leg
 * list to an inner query manager. For a new order, it subscribes straight away using each leg's
 * target. For a change order, it reads the account and target IDs from each leg's order message,
 * waits in the background for symbol data, and then subscribes. Target-service callbacks map a
 * target ID back to its leg, store the new target on that leg and refresh the ticket view's
 * summary. dispose must be called to drop the subscription.
 */
package com.rentazo.fa.view.oe.mls;

import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEFieldExchange;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.ntarget.NTarget;
import com.rentazo.fa.data.oe.target.TargetUtil;
import com.rentazo.fa.data.syntheticSymbol.SyntheticSymbolEvent;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.MultiLegSpread;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.plugin.targetManager.RefreshCompleteListener;
import com.rentazo.fa.plugin.targetManager.TargetPluginService;
import com.rentazo.fa.plugin.targetManager.TargetPluginServiceImpl;
import com.rentazo.fa.view.DockingState;
import com.rentazo.util.OEUtil;
import com.rentazo.util.StringOut;

import java.awt.Point;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.SwingUtilities;

public class MLSTargetManager {

    private String accountName;
    private MLSTicketView ticketView;
    /**
     * Shared with the caller and the query manager; leg entries are changed in place as target
     * callbacks arrive, and the reference is nulled by dispose.
     */
    private List<MLSTargetLegData> origLegDataList;
    /**
     * Taken once from the ticket's replace mode; it picks both the validation branch and the
     * subscription path, and it is not re-read later.
     */
    private boolean isChangeOrder = false;
    /**
     * Built during field initialisation, so its service exists and this manager is already
     * registered as a listener before the constructor body calls subscribe.
     */
    private TargetQueryManager targetQueryManager = new TargetQueryManager();

    public MLSTargetManager(MLSTicketView ticket, List<MLSTargetLegData> legDataList) {
        ticketView = ticket;
        isChangeOrder = ticket.isReplaceMode();

        this.origLegDataList = legDataList;
        // In change-order mode this returns before the subscription exists, because the
        // symbol-data wait and the subscribe run on a background task.
        targetQueryManager.subscribe(origLegDataList, isChangeOrder);
    }

    /**
     * Returns the list of MLSTargetLegData which includes the original list of MLSTargetLegData passed into the constructor but the targets in each of which
     * may have since been updated.
     * 
     * @return the list of MLSTargetLegData
     */
    public List<MLSTargetLegData> getLegDataList() {
        return origLegDataList;
    }

    /**
     * Clears the view and list references, then disposes the query manager; after that its
     * disposed flag makes the target callbacks ignore updates.
     */
    public void dispose() {
        this.ticketView = null;
        this.origLegDataList = null;
        targetQueryManager.dispose();
    }

    /**
     * The single path by which target callbacks reach the ticket view, used after a leg's target
     * has been set or cleared.
     */
    private void targetChanged(MLSTargetLegData legData) {
        ticketView.updateTargetSummary(legData);
    }

    /**
     * Clears any earlier error first, so a leg that now passes carries no stale message; on
     * failure it returns false and leaves the reason on the leg.
     */
    public boolean validateOrderSizeTargetSize(int ticketLegSize, MLSTargetLegData legData) {
        boolean isValid = true;

        legData.setErrorMessage(null);
        NTarget target = legData.getLegTarget();

        if (!isChangeOrder) {

            // New order: a missing target, zero leaves or a completed target fails outright.
            // Otherwise the whole ticket size must fit. For example, with leaves 100, target
            // quantity 500 and shares-with-overfill 520, available is 120, so 130 fails and 120
            // passes.
            if (target == null || target.getLeavesQuantity() == 0 || TargetUtil.isTargetCompleted(target.getOEMessage())) {
                legData.setErrorMessage("Target is no longer available");
                isValid = false;
            } else {
                int targetAvailSize = (int) getTargetAvailableSize(target);
                if (ticketLegSize > targetAvailSize) {
                    legData.setErrorMessage("Leg size would overfill target");
                    isValid = false;
                }
            }
        } else {
            // Change order: only the increase over the leg's existing order is checked. For
            // example, original 200, ticket 260 and available 50 give a diff of 60, which fails; a
            // ticket of 180 gives a negative diff and passes. A null target or an original size of
            // 0 skips all checks.
            if (target != null) {
                int legOrigSize = getLegOrigSize(legData.getLegOEMessage());
                if (legOrigSize > 0) {
                    int diffSize = ticketLegSize - legOrigSize;

                    int targetAvailSize = (int) getTargetAvailableSize(target);
                    if (diffSize > 0) {
                        if (diffSize > targetAvailSize) {
                            legData.setErrorMessage("Leg size would overfill target");
                            isValid = false;
                        }
                    }
                }
            }
        }
        return isValid;
    }

    /**
     * Reads long field 22 of the leg's order as an int; a missing message or field yields 0, which
     * makes the change-order check pass.
     */
    private int getLegOrigSize(OEMessage oeMessage) {
        int result = 0;
        if (oeMessage != null) {
            OEFieldLong sharesField = oeMessage.getLong(22);
            if (null != sharesField) {
                result = sharesField.getInteger();
            }
        }
        return result;
    }

    /**
     * Reads boolean field 714, treating a missing message or a missing value as false.
     */
    @SuppressWarnings("unused")
    private boolean isLegOrderComplete(OEMessage oeMessage) {
        boolean complete = false;
        if (oeMessage != null) {
            Boolean value = oeMessage.getBooleanValue(714);
            if (value != null) {
                complete = value;
            }
        }
        return complete;
    }

    /**
     * Available = leaves + (sharesWithOverfill − targetQuantity), that is, remaining quantity plus
     * any overfill allowance. Null or completed targets give 0. For example, leaves 40, target 300
     * and with-overfill 310 give 50.
     */
    private static long getTargetAvailableSize(NTarget target) {
        int avail = 0;
        if (target != null && !TargetUtil.isTargetCompleted(target.getOEMessage())) {
            long leaves = target.getLeavesQuantity();
            long originalQty = target.getTargetQuantity();
            long overfill = target.getSharesWithOverfill() - originalQty;
            avail = (int) (overfill + leaves);
        }
        return avail;
    }

    /**
     * Compares the spread's first-leg Side attribute with the first target's side: if they match
     * the event is TARGET_BUY, otherwise TARGET_SELL. For example, spread "BUY" with a sell-side
     * target gives TARGET_SELL. It needs a non-empty target list whose first entry is non-null,
     * and a Side attribute.
     */
    private static SyntheticSymbolEvent.Type calculateEventType(MultiLegSpread spread, List<NTarget> targets) {
        SyntheticSymbolEvent.Type eventType = SyntheticSymbolEvent.Type.TARGET_BUY;
        boolean isBuy = ("BUY".equalsIgnoreCase(spread.getAttribute(0, "Side").toString()));
        if (OEUtil.isTradeTypeBuy(targets.get(0).getSide()) != isBuy) {
            eventType = SyntheticSymbolEvent.Type.TARGET_SELL;
        }
        return eventType;
    }

    /**
     * Owns the target service, the map from target ID to leg, and the disposed flag; it receives
     * list callbacks from the service and forwards changes to the enclosing manager.
     */
    private class TargetQueryManager implements RefreshCompleteListener, TargetPluginServiceImpl.TargetListListener {

        TargetPluginService targetService = null;
        long targetListSubscriptionKey = 0;
        boolean isChangeOrder = false;

        /**
         * Keyed by target ID; if two legs share an ID, the later one replaces the earlier in
         * lookups.
         */
        HashMap<Long, MLSTargetLegData> targetLegMap = new HashMap<>();
        /**
         * Set once by dispose; checked by every callback and, under the same lock, by the
         * background subscribe, so a late background task cannot subscribe after dispose.
         */
        AtomicBoolean disposed = new AtomicBoolean(false);

        public TargetQueryManager() {
            targetService = new TargetPluginServiceImpl(true);
            targetService.addTargetListListener(this);
        }

        public void subscribe(List<MLSTargetLegData> legList, boolean isChangeOrder) {
            this.isChangeOrder = isChangeOrder;
            // Dropping any earlier subscription and clearing the map first means a repeat call
            // replaces the previous set of targets rather than adding to it.
            unsubscribe();
            if (isChangeOrder) {
                subscribeTargetChangeOrder(legList);
            } else {
                subscribeTargetNewOrder(legList);
            }
        }

        /**
         * The first pass checks every leg without stopping, so each faulty leg gets its own
         * message; a leg can also be given a later message that replaces an earlier one.
         */
        public void subscribeTargetChangeOrder(List<MLSTargetLegData> legDataList) {
            boolean allValid = true;
            OEMessageAccount account = null;
            this.targetLegMap.clear();
            for (MLSTargetLegData legData : legDataList) {
                OEMessage order = legData.getLegOEMessage();
                if (order == null) {
                    legData.setErrorMessage("MLS Targets - Leg index: " + legData.getLegIndex() + " is missing the order message");
                    allValid = false;
                } else {
                    OEMessage legOrderMessage = legData.getLegOEMessage();
                    OEMessageAccount legAccount = MLSTargetManager.getAccountMessage(legOrderMessage);
                    if (legAccount == null) {
                        legData.setErrorMessage("MLS Targets - Leg index: " + legData.getLegIndex() + " order message is missing Account or Account is not valid");
                        allValid = false;
                    }
                    // The account is taken from the first leg that resolves one; later legs'
                    // accounts are not compared against it.
                    if (account == null) {
                        account = legAccount;
                    }

                    // The leg's error messages treat field 36903 as the target ID; the same field
                    // supplies the map keys below.
                    Long targetId = legOrderMessage.getLongValue(36903);
                    if (targetId == null) {
                        legData.setErrorMessage("MLS Targets - Leg index: " + legData.getLegIndex() + " order message is missing the Target Id");
                        allValid = false;
                    }
                }
            }

            if (account != null) {
                // Writes the enclosing manager's accountName, since this inner class has no field
                // of that name.
                accountName = MLSTargetManager.getAccountName(account);
            }
            // The subscription proceeds only if every leg has an order, a resolvable account and a
            // target ID; otherwise the errors are only logged.
            if (allValid && (account != null) && (accountName != null)) {
                for (MLSTargetLegData legData : legDataList) {
                    OEMessage order = legData.getLegOEMessage();
                    if (order != null) {
                        Long targetId = order.getLongValue(36903);
                        targetLegMap.put(targetId, legData);
                    }
                }
                // wait for the leg symbol data and subscribe in a background task
                CompletableFuture.runAsync(() -> {
                    this.initChangeOrderSymbolData(legDataList);

                    boolean allHaveSD = true;
                    List<SymbolData> sdList = new ArrayList<>();
                    for (MLSTargetLegData legData : legDataList) {
                        SymbolData sd = legData.getLegSymbolData();
                        sdList.add(sd);
                        if (sd == null) {
                            legData.setErrorMessage("MLS Targets - Leg index: " + legData.getLegIndex() + " failed to subscribe to symbol data");
                            allHaveSD = false;
                        }
                    }
                    // A single leg without symbol data after the wait abandons the whole
                    // subscription; the failure is only logged, not shown on the ticket.
                    if (allHaveSD == false) {
                        StringOut.println("MLS Targets - Unable to subscribe to targets - one or more legs failed to subscribe to symbol data");
                        for (MLSTargetLegData legData : legDataList) {
                            if (legData.getErrorMessage() != null) {
                                StringOut.println(legData.getErrorMessage());
                            }
                        }
                    } else {
                        // Holds the same monitor as dispose, so checking the flag and subscribing
                        // happen as one step against a concurrent dispose.
                        synchronized (this) {
                            if (!disposed.get()) {
                                this.targetListSubscriptionKey = targetService.getTargetListSubscriptionKey();
                                targetService.subscribeTargetList(this.targetListSubscriptionKey, sdList, accountName, this);
                            }
                        }
                    }
                });
            } else {
                StringOut.println("MLS Targets - Unable to subscribe to targets - missing leg information");
                for (MLSTargetLegData legData : legDataList) {
                    if (legData.getErrorMessage() != null) {
                        StringOut.println(legData.getErrorMessage());
                    }
                }
            }
        }

        /**
         * Symbol data comes from the target, or else from the leg. A leg without a target or
         * without symbol data blocks the subscription, although map entries already added for
         * earlier legs stay in place.
         */
        public void subscribeTargetNewOrder(List<MLSTargetLegData> legList) {
            List<SymbolData> sdList = new ArrayList<>();
            String accountName = null;
            boolean allTargetDataValid = true;
            for (MLSTargetLegData legData : legList) {
                NTarget target = legData.getLegTarget();
                if (target != null) {
                    SymbolData sd = target.getSymbolData();
                    if (sd == null) {
                        // symbol data may or may not be available from target
                        sd = legData.getLegSymbolData();
                    }
                    if (sd != null) {
                        sdList.add(sd);

                        Long targetId = target.getTargetID();
                        this.targetLegMap.put(targetId, legData);

                        if (accountName == null) {
                            // A local variable that shadows the outer accountName; it takes the
                            // first usable target's account name and other targets are not
                            // compared.
                            accountName = target.getAccountName();
                        }
                    } else {
                        allTargetDataValid = false;
                    }
                } else {
                    allTargetDataValid = false;
                }
            }
            if (allTargetDataValid == false) {
                StringOut.println("Unable to subscribe to target updates - missing target information or symbol data");
            } else {
                // Subscribes on the calling thread, unlike the change-order path.
                this.targetListSubscriptionKey = targetService.getTargetListSubscriptionKey();
                targetService.subscribeTargetList(this.targetListSubscriptionKey, sdList, accountName, this);
            }
        }

        /**
         * The key is zeroed before calling the service, so a second call finds 0 and does not
         * unsubscribe again; 0 means no active subscription.
         */
        private void unsubscribe() {
            long lastSubscriptionKey = targetListSubscriptionKey;
            targetListSubscriptionKey = 0L;
            if ((targetService != null) && (lastSubscriptionKey != 0)) {
                StringOut.println("MLSTargetManager unsubscribing query for key: " + lastSubscriptionKey);
                targetService.unsubscribeTargetList(lastSubscriptionKey);
            }

            if (targetLegMap != null) {
                targetLegMap.clear();
            }
        }

        public void dispose() {
            synchronized (this) {
                // compareAndSet makes teardown run only once even if dispose is called repeatedly
                // or concurrently.
                if (disposed.compareAndSet(false, true)) {
                    unsubscribe();
                    if (targetService != null) {
                        targetService.removeTargetListListener(this);
                        targetService.dispose();
                        targetService = null;
                    }
                }
            }
        }

        /**
         * Returns null after dispose or for a target ID that no leg registered, so callbacks for
         * unrelated targets are ignored.
         */
        private MLSTargetLegData getTargetLegData(NTarget target) {
            MLSTargetLegData result = null;
            if (!disposed.get()) {
                Long targetID = target.getTargetID();
                result = targetLegMap.get(targetID);
            }
            return result;
        }

        // TargetListListener events
        @Override
        public void addTarget(NTarget target) {
            if (!disposed.get()) {
                // Only change-order legs are filled from added targets; new-order legs already
                // hold targets from the caller. The leg's symbol data is copied onto the incoming
                // target.
                if (isChangeOrder) {
                    StringOut.println("MLS Targets change order received target: " + target.getOEMessage());
                    MLSTargetLegData legData = getTargetLegData(target);
                    if (legData != null) {
                        target.setSymbolData(legData.getLegSymbolData());
                        legData.setLegTarget(target);
                        MLSTargetManager.this.targetChanged(legData);
                    }
                }
            }
        }

        @Override
        public void removeTarget(NTarget target) {
            if (!disposed.get()) {
                // Clearing the leg's target makes a later new-order validation report the target
                // as no longer available; in change-order mode a null target passes validation.
                MLSTargetLegData legData = getTargetLegData(target);
                if (legData != null) {
                    legData.setLegTarget(null);
                    MLSTargetManager.this.targetChanged(legData);
                }
            }
        }

        @Override
        public void refreshComplete(int statusCode) {
        }

        @Override
        public void updateTarget(NTarget oldTarget, NTarget target) {
            StringOut.println(target.getOEMessage());
            if (!disposed.get()) {
                MLSTargetLegData legData = getTargetLegData(target);
                if (legData != null) {
                    // Prefers the leg's symbol data and falls back to the old target's data only
                    // when it is not temporary, so the replacement target object keeps symbol
                    // data.
                    SymbolData sd = legData.getLegSymbolData();
                    if ((sd == null) && (oldTarget != null) && (oldTarget.getSymbolData() != null) && (oldTarget.isTmpSymbolData() == false)) {
                        sd = oldTarget.getSymbolData();
                    }
                    target.setSymbolData(sd);
                    legData.setLegTarget(target);
                    MLSTargetManager.this.targetChanged(legData);
                }
            }
        }

        /**
         * Registers a one-shot symbol listener per leg, then polls every 100 ms until every leg
         * has symbol data or the time budget runs out. Interrupts are swallowed and polling
         * continues.
         */
        private void initChangeOrderSymbolData(List<MLSTargetLegData> legDataList) {
            // Listen for all the symbols we need before waiting on them to come in.
            for (MLSTargetLegData data : legDataList) {
                OEMessage legOrderMessage = data.getLegOEMessage();
                String subscribeSymbolStr = getSubscribeString(legOrderMessage);
                if (subscribeSymbolStr != null) {
                    SymbologyInfo symbologyInfo = new SymbologyInfo(subscribeSymbolStr);
                    UserData.getMasterUser().getPortfolio().addSymbolChangedListener(symbologyInfo, new NTargetSymbolListener(data));
                }
            }

            // Budget = 2000 ms + 100 ms per leg, capped at 4000. For example, 5 legs give 2500 ms
            // and 25 legs give 4500, capped to 4000.
            long maxTime = 2000 + (100 * legDataList.size());
            if (maxTime > 4000) {
                maxTime = 4000;
            }

            long startTime = System.currentTimeMillis();
            long elapsedTime = 0;
            do {
                boolean allReady = true;
                for (MLSTargetLegData data : legDataList) {
                    SymbolData sd = data.getLegSymbolData();
                    if (sd == null) {
                        allReady = false;
                        break;
                    }
                }
                if (allReady) {
                    break;
                }
                try {
                    // put the thread to sleep between checks
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }
                elapsedTime = System.currentTimeMillis() - startTime;
            } while (elapsedTime < maxTime);
        }
    }

    /**
     * Subscribes only when the target has no symbol data or has only temporary data; the listener
     * later stores the data on the target.
     */
    private static void checkSubscribeSymbolData(NTarget target) {
        if (target != null) {
            if ((target.getSymbolData() == null) || (target.isTmpSymbolData())) {
                String subscribeSymbolStr = getSubscribeString(target.getOEMessage());
                if (subscribeSymbolStr != null) {
                    SymbologyInfo symbologyInfo = new SymbologyInfo(subscribeSymbolStr);
                    UserData.getMasterUser().getPortfolio().addSymbolChangedListener(symbologyInfo, new NTargetSymbolListener(target));
                }
            }
        }
    }

    /**
     * Maps the message's symbol through the portfolio, then overrides the exchange with field 29
     * when that field is present and non-zero; the result is null only for a null message.
     */
    private static String getSubscribeString(OEMessage message) {
        String subscribeString = null;
        if (message != null) {
            int exchange = 0;
            OEFieldExchange exchangeField = (OEFieldExchange) message.findField(29);
            if (exchangeField != null) {
                exchange = exchangeField.getInteger();
            }
            String symbol = message.getSymbol();
            String subscribeSymbol = UserData.getMasterUser().getPortfolio().getSubscribeString(symbol);
            SymbologyInfo info = new SymbologyInfo(subscribeSymbol);
            if (exchange != 0) {
                info.setExchangeCode(exchange);
            }
            subscribeString = info.getSubscribedString();
        }
        return subscribeString;
    }

    /**
     * Holds either a target or a leg, depending on which constructor was used, and delivers symbol
     * data to that one holder.
     */
    private static class NTargetSymbolListener implements NSymbolChangedListener {

        NTarget target = null;
        MLSTargetLegData data = null;

        public NTargetSymbolListener(NTarget target) {
            this.target = target;
        }

        public NTargetSymbolListener(MLSTargetLegData data) {
            this.data = data;
        }

        @Override
        public int getChangeTypeMask() {
            return 1;
        }

        @Override
        public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent event) {
            // Reacts only to the same bit it declares in its change mask.
            if ((event.getType() & 1) != 0) {
                SymbolData symbolData = event.getSymbolData();
                if (symbolData != null) {
                    if (target != null) {
                        target.setSymbolData(symbolData);
                    } else {
                        data.setLegSymbolData(symbolData);
                    }
                }
                // Unregisters after the first event carrying that bit, so each listener delivers
                // at most once.
                UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(symbolData, this);
            }
        }
    }

    /**
     * Plain holder whose fields are package-visible; launchTargetTicket reads targetLegDatas
     * directly. Despite its name, accountName holds the account object.
     */
    public static class MLSTargetLaunchSettings {
        OEMessageAccount accountName;
        MultiLegSpread syntheticSymbol;
        List<OrderMessage> targetMessages;
        List<MLSTargetLegData> targetLegDatas;

        public OEMessageAccount getAccountName() {
            return this.accountName;
        }

        public void setAccount(OEMessageAccount account) {
            this.accountName = account;
        }

        public MultiLegSpread getSyntheticSymbol() {
            return this.syntheticSymbol;
        }

        public void setSyntheticSymbol(MultiLegSpread multiLegSpread) {
            this.syntheticSymbol = multiLegSpread;
        }

        public List<OrderMessage> getTargetMessages() {
            return this.targetMessages;
        }

        public void setTargetMessages(List<OrderMessage> targetMessages) {
            this.targetMessages = targetMessages;
        }

        public List<MLSTargetLegData> getTargetLegDatas() {
            return this.targetLegDatas;
        }

        public void setTargetLegDatas(ArrayList<MLSTargetLegData> targetLegDatas) {
            this.targetLegDatas = targetLegDatas;
        }
    }

    /**
     * Launches the target ticket
     * 
     * @param settings The settings required to launch the ticket which includes, account, target to use, and target orders to use
     * @param parentScreenPoint The screen location of the component triggering the launch
     */
    public static void launchTargetTicket(MLSTargetLaunchSettings settings, Point parentScreenPoint) {
        // Target order follows leg order, and calculateEventType relies on that through the first
        // entry.
        List<NTarget> targets = new ArrayList<>();
        for (MLSTargetLegData targetLegData : settings.targetLegDatas) {
            NTarget target = targetLegData.getLegTarget();
            targets.add(target);
            MLSTargetManager.checkSubscribeSymbolData(target);
        }

        // spin off another thread to wait for symbol data to come in
        Thread isReadyThread = new Thread(() -> {
            long maxTime = 2000 + (100 * targets.size());
            if (maxTime > 4000) {
                maxTime = 4000;
            }

            long startTime = System.currentTimeMillis();
            long elapsedTime = 0;
            do {
                boolean allReady = true;
                for (NTarget target : targets) {
                    SymbolData sd = target.getSymbolData();
                    if ((sd == null) || (target.isTmpSymbolData())) {
                        allReady = false;
                        break;
                    }
                }
                if (allReady) {
                    break;
                }
                try {
                    // put the thread to sleep between checks
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }
                elapsedTime = System.currentTimeMillis() - startTime;
            } while (elapsedTime < maxTime);

            // show the target ticket on the EDT
            SwingUtilities.invokeLater(() -> {
                try {
                    MultiLegSpread spread = settings.getSyntheticSymbol();
                    SyntheticSymbolEvent.Type eventType = calculateEventType(spread, targets);
                    SyntheticSymbolEvent mpe = new SyntheticSymbolEvent(spread, -1, eventType);
                    mpe.setAccountName(settings.getAccountName());

                    Set<DockingState> dockingState = EnumSet.of(DockingState.ALWAYS_OPEN_AS_FLOATING, DockingState.HIDDEN_INITIALLY);

                    MLSFrame frame = new MLSFrame(mpe, dockingState, settings.targetLegDatas);
                    frame.setVisible(true);
                } catch (Exception e) {
                    StringOut.printException(e);
                }

            });
        });
        isReadyThread.start();

    }

    /**
     * Looks the account up by number (field 60), then by name and then by display name (field 24).
     * Any exception is logged and null is returned.
     */
    private static OEMessageAccount getAccountMessage(OEMessage message) {
        OEMessageAccount accountMessage = null;
        try {
            OEFieldLong accountNumberField = (OEFieldLong) message.findField(60);
            if (null != accountNumberField) {
                int accountNumber = accountNumberField.getInteger();
                accountMessage = OEServerConnection.getAccountCollection().getAccount(accountNumber);
            }
            if (accountMessage == null) {
                String accountName = message.getStringValue(24);
                if (accountName != null) {
                    accountMessage = OEServerConnection.getAccountCollection().getAccountByName(accountName);
                    if (accountMessage == null) {
                        accountMessage = OEServerConnection.getAccountCollection().getAccountByDisplayName(accountName);
                    }
                }
            }
        } catch (Exception e) {
            StringOut.printException(e);
        }
        return accountMessage;
    }

    /**
     * Exceptions are swallowed and give null, which then stops the change-order subscription.
     */
    private static String getAccountName(OEMessageAccount messageAccount) {
        String accountName = null;
        try {
            if (messageAccount != null) {
                accountName = messageAccount.getAccountName();
            }
        } catch (Exception e) {
        }
        return accountName;
    }

}
