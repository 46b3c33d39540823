/*
 * Builds a three-level tree of prime brokers, companies and accounts from the server's account
 * collection, then keeps each account's position rows current from incoming position messages. The
 * first getDataModel call builds the tree. That build also starts a polling thread, registers an
 * event listener and sends a position query tagged with clientID. Messages carrying that clientID
 * can record a pending clear, update or create a position, store the query key, or trigger a
 * reissued query. Pending clears wait briefly so a matching open position can cancel them. The
 * polling thread applies stale clears and posts listener notifications to the Swing event thread,
 * at most once every three seconds, using the shared updateNeeded flag and newPositions
 * collection.
 */
package com.rentazo.fa.data.risk;

import com.rentazo.event.EREventListener;
import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.CurrencyConversionException;
import com.rentazo.fa.data.oe.OEAccountCollection;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldPrice;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OEPositionMessage;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OEServerConnectionImpl;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.util.OEUtil;
import com.rentazo.util.Util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EventObject;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

public class RiskControlDataModel
{
    /**
     * Event name under which riskEventListener is registered with and removed from EventRegistry.
     */
    private static final String EVENT_STRING = "OMSPositionMessageReceivedEvent";

    /**
     * Stamped into query and clear-query messages; incoming messages are handled only when their
     * type field equals it. Assigned once, in setupListeners, while it is still zero, so it
     * survives resets.
     */
    private int clientID;
    /**
     * Taken from field 24607 of a 24606 reply and echoed in clear-query messages; it stays zero
     * until such a reply arrives.
     */
    private int queryKey;
    /**
     * Positions created since the last notification; guarded by synchronizing on the collection
     * itself and drained by fireNewPositionEvent.
     */
    private final Collection<RiskControlPosition> newPositions = new ArrayList<RiskControlPosition>();
    private final List<RiskControlDataListener> listeners = new ArrayList<RiskControlDataListener>();
    /**
     * Top-level list of PrimeBroker nodes; null until the first getDataModel call.
     */
    private List<RiskControlData> dataModel;
    private RiskEventListener riskEventListener;
    /**
     * At most one pending clear message; it and clearPositionTime are read and written only under
     * clearPositionLock.
     */
    private OEMessage clearPosition;
    private long clearPositionTime;
    private Object clearPositionLock = new Object();
    private ListenThread listenThread;
    /**
     * Volatile because it is set on the event-delivery thread and read and reset by ListenThread.
     */
    private volatile boolean updateNeeded = false;

    public RiskControlDataModel()
    {
    }

    /**
     * A build runs only on the first call and also starts the listeners and query; later calls
     * return the same list, which keeps changing as messages arrive.
     */
    public List<RiskControlData> getDataModel()
    {
        if (dataModel == null)
        {
            buildDataModel();
        }
        return dataModel;
    }

    /**
     * Tears down the old thread, listener and query before rebuilding, because every build starts
     * new ones. It must follow an earlier build, since destroyListeners uses the thread and
     * listener that build created.
     */
    public void resetDataModel()
    {
        destroyListeners();
        buildDataModel();
    }

    /**
     * Drops the current server query and sends a fresh one for every account name under the same
     * clientID; invoked when a 24630 message arrives.
     */
    public void reissueQuery()
    {
        OEMessage clearQueryMessage = createClearQueryMessage();
        OEServerConnection.sendMessage(clearQueryMessage, 1003);
        OEMessage message = createQueryMessage(getAccountNames(), null, null, null, null, 1, clientID);
        OEServerConnection.sendMessage(message, 1003);
    }

    /**
     * Two flattening passes go from brokers to companies to accounts. For example, two brokers,
     * each with one company of three accounts, give six accounts. Reads dataModel directly, so the
     * tree must already be built.
     */
    public List<RiskControlData> getAccounts()
    {
        return getMembers(getMembers(dataModel));
    }

    /**
     * An account whose number cannot be read is printed and skipped, so the result can be shorter
     * than getAccounts().
     */
    public List<String> getAccountNames()
    {
        List<RiskControlData> accounts = getAccounts();
        List<String> accountNames = new ArrayList<String>(accounts.size());
        for (RiskControlData account : accounts)
        {
            try
            {
                accountNames.add(account.getString("AccountNumber"));
            }
            catch (Throwable throwable)
            {
                throwable.printStackTrace();
            }
        }
        return accountNames;
    }

    /**
     * Flattens one level in input order; nodes with a null member list contribute nothing.
     */
    public List<RiskControlData> getMembers(List<RiskControlData> inputList)
    {
        List<RiskControlData> outputList = new ArrayList<RiskControlData>();
        for (RiskControlData riskControlData : inputList)
        {
            List<RiskControlData> memberList = riskControlData.getMembers();
            if (memberList != null)
            {
                outputList.addAll(memberList);
            }
        }
        return outputList;
    }

    /**
     * The thread starts and the listener registers before the query is sent, so replies to the
     * query have a handler waiting for them.
     */
    private void setupListeners()
    {
        listenThread = new ListenThread();
        listenThread.start();
        riskEventListener = new RiskEventListener(this);
        EventRegistry.addListener(EVENT_STRING, riskEventListener);
        if (clientID == 0)
        {
            clientID = Math.abs((int) System.currentTimeMillis());
        }
        OEMessage message = createQueryMessage(getAccountNames(), null, null, null, null, 1, clientID);
        OEServerConnection.sendMessage(message, 1003);
    }

    public void addListener(RiskControlDataListener riskControlDataListener)
    {
        listeners.add(riskControlDataListener);
    }

    public void removeListener(RiskControlDataListener riskControlDataListener)
    {
        listeners.remove(riskControlDataListener);
    }

    /**
     * Runs on the Swing thread. New positions are copied and cleared under the lock, so listeners
     * get a snapshot and positions added meanwhile wait for the next round. When nothing new was
     * created, listeners get positionRemoved instead, so updates that only changed or removed
     * existing rows arrive that way.
     */
    private void fireNewPositionEvent()
    {
        if (newPositions.size() != 0)
        {
            Collection<RiskControlPosition> tempList;
            synchronized (newPositions)
            {
                tempList = new ArrayList<RiskControlPosition>(newPositions);
                newPositions.clear();
            }
            for (RiskControlDataListener listener : listeners)
            {
                listener.newPositions(tempList);
            }
        }
        else
        {
            fireRemovedPositionEvent();
        }
    }

    private void fireRemovedPositionEvent()
    {
        for (RiskControlDataListener listener : listeners)
        {
            listener.positionRemoved();
        }
    }

    public void dispose()
    {
        destroyListeners();
    }

    /**
     * Stops the polling thread by interrupting it, unregisters the event listener, and sends a
     * clear-query message carrying the current queryKey and clientID.
     */
    private void destroyListeners()
    {
        listenThread.stopThread();
        EventRegistry.removeListener(EVENT_STRING, this);
        EventRegistry.removeListener(EVENT_STRING, riskEventListener.getTarget());
        riskEventListener = null;
        OEMessage message = createClearQueryMessage();
        OEServerConnection.sendMessage(message, 1003);
    }

    /**
     * This method queries the messages in the account collection and organizes
     * them into a hierarchy.
     */
    private void buildDataModel()
    {
        // Maps each broker name to its node so every broker appears only once in dataModel.
        Map<String, RiskControlData> temp = new Hashtable<String, RiskControlData>();
        dataModel = new ArrayList<RiskControlData>();
        OEAccountCollection accountCollection = OEServerConnectionImpl.getAccountCollection();
        List<OEMessageAccount> accountVector = accountCollection.getAccountList();
        // The loop works on a copy, so it is not affected by changes to the collection's own list
        // during the build.
        Collection<OEMessageAccount> accounts = new ArrayList<OEMessageAccount>(accountVector.size());
        accounts.addAll(accountVector);
        for (OEMessageAccount messageAccount : accounts)
        {
            try
            {
                String accountName = messageAccount.getDisplayName();
                String companyName = messageAccount.getDefaultLocateCompany();
                // Accounts with no company or no prime broker are grouped under "N/A".
                if (companyName == null)
                {
                    companyName = "N/A";
                }
                String primeBrokerName = messageAccount.getDefaultLocatePrimeBroker(0);
                if (primeBrokerName == null)
                {
                    primeBrokerName = "N/A";
                }

                Account account = new Account(accountName, messageAccount.getAccountName());
                PrimeBroker primeBroker = (PrimeBroker) temp.get(primeBrokerName);
                if (primeBroker != null)
                {
                    List<RiskControlData> companyList = primeBroker.getMembers();
                    boolean foundCompany = false;
                    for (RiskControlData riskControlData : companyList)
                    {
                        // Only Company members are compared by name.
                        if (!(riskControlData instanceof Company))
                        {
                            continue;
                        }
                        Company company = (Company) riskControlData;
                        if (company.getString("Name").equals(companyName))
                        {
                            company.addMember(account);
                            foundCompany = true;
                            break;
                        }
                    }

                    // Example: accounts A (broker X, company P), B (X, P) and C (X, Q) give one
                    // broker X with companies P [A, B] and Q [C].
                    if (!foundCompany)
                    {
                        Company company = new Company(companyName);
                        List<RiskControlData> accountList = new ArrayList<RiskControlData>();
                        accountList.add(account);
                        company.setMembers(accountList);
                        primeBroker.addMember(company);
                    }
                }
                else
                {
                    primeBroker = new PrimeBroker(primeBrokerName);
                    Company company = new Company(companyName);
                    List<RiskControlData> accountList = new ArrayList<RiskControlData>();
                    accountList.add(account);
                    company.setMembers(accountList);
                    List<RiskControlData> companyList = new ArrayList<RiskControlData>();
                    companyList.add(company);
                    primeBroker.setMembers(companyList);
                    dataModel.add(primeBroker);
                    temp.put(primeBrokerName, primeBroker);
                }
            }
            catch (Throwable throwable)
            {
                throwable.printStackTrace();
            }
        }
        // Every build ends here, so each build starts its own thread and query.
        setupListeners();
    }

    /**
     * Puts clientQueryID in field 24581 and target in 24582, and adds one repeated string field
     * per list entry: 24 for accounts, 42 for destinations, 104 for ref IDs, 19 for symbols and 9
     * for users. The optional lists are skipped when null, but accountList is always read.
     */
    public static OEMessage createQueryMessage(List<String> accountList, List<String> destList, List<String> refIDList, List<String> symbolList,
            List<String> userList, int target, int clientQueryID)
    {
        OEMessage message = OEMessageFactory.createOEMessage(24577);
        message.setLong(24581, clientQueryID);
        int j = accountList.size();
        for (int i = 0; i < j; i++)
        {
            message.addField(new OEFieldString(24, accountList.get(i)));
        }
        if (destList != null)
        {
            j = destList.size();
            for (int i = 0; i < j; i++)
            {
                message.addField(new OEFieldString(42, destList.get(i)));
            }
        }
        if (refIDList != null)
        {
            j = refIDList.size();
            for (int i = 0; i < j; i++)
            {
                message.addField(new OEFieldString(104, refIDList.get(i)));
            }
        }
        if (symbolList != null)
        {
            j = symbolList.size();
            for (int i = 0; i < j; i++)
            {
                message.addField(new OEFieldString(19, symbolList.get(i)));
            }
        }
        if (userList != null)
        {
            j = userList.size();
            for (int i = 0; i < j; i++)
            {
                message.addField(new OEFieldString(9, userList.get(i)));
            }
        }
        message.setLong(24582, target);
        return message;
    }

    /**
     * Uses the latest queryKey, which is still zero if no 24606 reply has arrived yet.
     */
    public OEMessage createClearQueryMessage()
    {
        OEMessage message = OEMessageFactory.createOEMessage(24605);
        message.setLong(24607, queryKey);
        message.setLong(24581, clientID);
        return message;
    }

    /**
     * Filters incoming server messages by clientID and dispatches them by message ID to this
     * model's handlers.
     */
    private class RiskEventListener extends EREventListener
    {
        public RiskEventListener(Object target)
        {
            super(target);
        }

        public void doEvent(EventObject event)
        {
            if (event instanceof OEMessageReceivedEvent)
            {
                doEvent((OEMessageReceivedEvent) event);
            }
        }

        private void doEvent(OEMessageReceivedEvent event)
        {
            OEMessage message = event.getMessage();
            // Messages whose type field holds a different client ID are ignored, so several models
            // can share the event stream.
            int intendedClientField = message.getType().getDataAsInt();
            if (intendedClientField == clientID)
            {
                int messageID = message.getID();
                switch (messageID)
                {
                    case 24576:
                        processClearPosition(message);
                        break;
                    case 24586:
                        processOpenPosition((OEPositionMessage) message);
                        break;
                    case 24606:
                        OEFieldLong queryKeyField = message.getLong(24607);
                        queryKey = queryKeyField.getInteger();
                        break;
                    // These two IDs are accepted and deliberately ignored; any ID not listed is
                    // logged.
                    case 24613:
                    case 24623:
                        break;
                    case 24630:
                        reissueQuery();
                        break;

                    default:
                        Util.printtm("***** Message ID " + messageID + " not handled *****");
                }
            }
        }
    }

    /**
     * This method looks for a clear position message.  It doesn't act on it immediately.
     * <p/>
     * So it sets the member clear position to hold the most recent clear position.  Every so often the listener thread will
     * look to see if this clear position has a corresponding open position and if not it goes ahead and does the clear.
     * An open position for the same symbol resets the clear position member to null.
     */
    private void processClearPosition(OEMessage message)
    {
        // Only one clear can wait at a time, so a pending older clear is applied at once before
        // the new one is stored and its timer starts.
        synchronized (clearPositionLock)
        {
            if (clearPosition != null)
            {
                removePosition();
            }
            clearPosition = message;
            clearPositionTime = System.currentTimeMillis();
        }
    }

    /**
     * A low-priority loop waking every 500 ms that throttles notifications and applies pending
     * clears nobody cancelled.
     */
    private class ListenThread extends Thread
    {
        private long lastUpdatedTime = 0;

        public ListenThread()
        {
            setPriority(Thread.MIN_PRIORITY);
        }

        public void run()
        {
            while (!isInterrupted())
            {
                // Notifications are throttled: after one is posted, none is posted for the next
                // 3000 ms even if updateNeeded is set again.
                if (System.currentTimeMillis() > lastUpdatedTime + 3000)
                {
                    if (updateNeeded)
                    {
                        // The flag is reset before posting, so updates that arrive while the
                        // posted task runs set it again and get picked up in a later round.
                        updateNeeded = false;
                        SwingUtilities.invokeLater(new Runnable()
                        {
                            public void run()
                            {
                                fireNewPositionEvent();
                            }
                        });
                        lastUpdatedTime = System.currentTimeMillis();
                    }
                }
                synchronized (clearPositionLock)
                {
                    // A clear left uncancelled for more than 1000 ms is applied. With 500 ms
                    // sleeps, a clear arriving at t=0 is applied on a check at about 1000 to 1500
                    // ms.
                    if (clearPosition != null && System.currentTimeMillis() - clearPositionTime > 1000)
                    {
                        removePosition();
                    }
                }
                try
                {
                    Thread.sleep(500);
                }
                catch (InterruptedException interruptedException)
                {
                    // Sleep clears the interrupt flag when it throws, so it is set again here to
                    // make the loop condition end the thread.
                    interrupt();
                }
            }
        }

        public void stopThread()
        {
            interrupt();
        }
    }

    /**
     * Cancels a matching pending clear, works out the entry price, finds or creates the account's
     * row for the symbol, and updates its share counts before flagging an update.
     */
    private void processOpenPosition(OEPositionMessage message)
    {
        synchronized (clearPositionLock)
        {
            // A pending clear is cancelled only when its field 24585 string equals this message's.
            if (clearPosition != null && message.getString(24585).equals(clearPosition.getString(24585)))
            {
                clearPosition = null;
            }
        }
        String symbol = OEUtil.getFullSymbol(message);
        long totalShares = message.getLong(65284).getLongInteger();
        long overnightPosition = message.getOverNightPosition();
        int side = message.getLong(26).getInteger();
        Account account = findAccount(message);
        double entryPrice = 0;
        // A symbol found in the master portfolio gets its price from OEUtil.getEntryPrice, falling
        // back to the exception's suspect value if currency conversion fails. Symbols not in the
        // portfolio read the price from the message instead.
        SymbolData symbolData = UserData.getMasterUser().getPortfolio().getSymbol(symbol);
        if (symbolData != null)
        {
            try
            {
                entryPrice = OEUtil.getEntryPrice(message, symbolData);
            }
            catch (CurrencyConversionException e)
            {
                entryPrice = e.getSuspectValue();
            }
        }
        else
        {
            entryPrice = getEntryPriceDay(message);
        }
        // Creates the row and queues it in newPositions when no existing row matches the symbol
        // and currency.
        RiskControlPosition riskControlPosition = getRiskControlPosition(account, symbol, message.isOption(), message.getCurrencySymbol(), message.getAlternateIDs());
        riskControlPosition.setEntryPrice(entryPrice);
        riskControlPosition.setOvernightShares(overnightPosition);
        // Example: 500 total shares with 200 held overnight gives 300 today's shares.
        riskControlPosition.setTodaysShares(totalShares - overnightPosition);
        // Side 1 counts as long, and sides 2, 3 and 6 as short. Any other side is only logged and
        // leaves the long and short values as they were.
        switch (side)
        {
            case 1:
                // The opposite side is zeroed so a position that flips direction does not keep
                // both counts. Each setLong call recomputes the row's value fields.
                riskControlPosition.setLong("LongShares", totalShares);
                riskControlPosition.setLong("ShortShares", 0);
                break;
            case 2:
            case 3:
            case 6:
                riskControlPosition.setLong("ShortShares", totalShares);
                riskControlPosition.setLong("LongShares", 0);
                break;
            default:
                System.out.println("\n\n\n\n\n\n ******* OTHER = " + side + " *******\n\n\n\n\n");
        }
        updateNeeded = true;
    }

    /**
     * Prefers price field 24620, falls back to 24601, and returns 0 when neither is present.
     */
    private double getEntryPriceDay(OEPositionMessage positionMessage)
    {
        double entryPriceDay = 0;
        OEFieldPrice entryPriceDayField = positionMessage.getPrice(24620);
        if (entryPriceDayField == null)
        {
            entryPriceDayField = positionMessage.getPrice(24601);
        }
        if (entryPriceDayField != null)
        {
            entryPriceDay = entryPriceDayField.getBasePrice();
        }
        return entryPriceDay;
    }

    /**
     * Builds accountNumber|currency|exchange, for example an account "A1" in currency "USD" with
     * exchange 7 gives "A1|USD|7".
     */
    private String getAccountKey(OEMessage message)
    {
        String accountNumber = message.getString(24);
        String currency = message.getString(348);
        long exchange = message.getLong(29).getLongInteger();
        return accountNumber + "|" + currency + "|" + exchange;
    }

    /**
     * Both callers hold clearPositionLock. The row is found by full symbol and currency, detached
     * from its account, and an update is flagged.
     */
    private void removePosition()
    {
        Account account = findAccount(clearPosition);
        RiskControlPosition riskControlPosition = getRiskControlPosition(account, OEUtil.getFullSymbol(clearPosition), false, clearPosition
                .getCurrencySymbol(), null);
        account.removeMember(riskControlPosition);
        clearPosition = null;
        updateNeeded = true;
    }

    /**
     * The first row whose name has the same ID type and ID string as the symbol, and whose
     * currency is equal, is returned. Every member of an account is cast to RiskControlPosition.
     */
    private RiskControlPosition getRiskControlPosition(Account account, String symbol, boolean isOption, String currency, Map<String, String> altIDs)
    {
        RiskControlPosition riskControlPosition = null;
        for (RiskControlData riskControlData : account.getMembers())
        {
            RiskControlPosition checkPosition = (RiskControlPosition) riskControlData;
            if ((SymbologyInfo.haveSameIDTypeAndIDString(checkPosition.getString("Name"), symbol)) && checkPosition.getString("Currency").equals(currency))
            {
                riskControlPosition = checkPosition;
                break;
            }
        }
        if (riskControlPosition == null)
        {
            riskControlPosition = new RiskControlPosition(symbol, account.getString("Name"), isOption, currency, altIDs);
            account.addMember(riskControlPosition);
            synchronized (newPositions)
            {
                newPositions.add(riskControlPosition);
            }
        }
        return riskControlPosition;
    }

    /**
     * First looks for an account whose cached AccountUnique equals the message key. Otherwise it
     * matches on account number and caches the key on that account, so later messages for it are
     * found by the first pass. Returns null when neither pass matches.
     */
    private Account findAccount(OEMessage message)
    {
        String uniqueKey = getAccountKey(message);
        Account returnAccount = null;
        List<RiskControlData> accounts = getAccounts();
        for (RiskControlData riskControlData : accounts)
        {
            if (!(riskControlData instanceof Account))
            {
                continue;
            }
            Account account = (Account) riskControlData;
            String checkKey = account.getString("AccountUnique");
            if (checkKey != null && checkKey.equals(uniqueKey))
            {
                returnAccount = account;
                break;
            }
        }
        if (returnAccount == null)
        {
            String accountNumber = message.getString(24);
            for (RiskControlData riskControlData : accounts)
            {
                if (riskControlData instanceof Account)
                {
                    Account account = (Account) riskControlData;
                    if (account.getString("AccountNumber").equals(accountNumber))
                    {
                        returnAccount = account;
                        account.setUniqueKey(uniqueKey);
                        break;
                    }
                }
            }
        }
        return returnAccount;
    }

    /**
     * Groups accounts the same way as buildDataModel but returns a new tree without storing it,
     * starting a thread, registering a listener or sending a query.
     */
    public static List<RiskControlData> getEmptyModel()
    {
        Map<String, RiskControlData> temp = new Hashtable<String, RiskControlData>();
        List<RiskControlData> emptyDataModel = new ArrayList<RiskControlData>();
        OEAccountCollection accountCollection = OEServerConnectionImpl.getAccountCollection();
        int count = 0;
        for (OEMessageAccount messageAccount : accountCollection.getAccountList())
        {
            count++;
            try
            {
                String accountName = messageAccount.getDisplayName();
                String companyName = messageAccount.getDefaultLocateCompany();
                if (companyName == null)
                {
                    companyName = "N/A";
                }
                String primeBrokerName = messageAccount.getDefaultLocatePrimeBroker(0);
                if (primeBrokerName == null)
                {
                    primeBrokerName = "N/A";
                }

                Account account = new Account(accountName, messageAccount.getAccountName());
                PrimeBroker primeBroker = (PrimeBroker) temp.get(primeBrokerName);
                if (primeBroker != null)
                {
                    boolean foundCompany = false;
                    for (RiskControlData riskCD : primeBroker.getMembers())
                    {
                        Company company = (Company) riskCD;
                        if (company.getString("Name").equals(companyName))
                        {
                            company.addMember(account);
                            foundCompany = true;
                            break;
                        }
                    }

                    if (!foundCompany)
                    {
                        Company company = new Company(companyName);
                        List<RiskControlData> accountList = new ArrayList<RiskControlData>();
                        accountList.add(account);
                        company.setMembers(accountList);
                        primeBroker.addMember(company);
                    }
                }
                else
                {
                    primeBroker = new PrimeBroker(primeBrokerName);
                    Company company = new Company(companyName);
                    List<RiskControlData> accountList = new ArrayList<RiskControlData>();
                    accountList.add(account);
                    company.setMembers(accountList);
                    List<RiskControlData> companyList = new ArrayList<RiskControlData>();
                    companyList.add(company);
                    primeBroker.setMembers(companyList);
                    emptyDataModel.add(primeBroker);
                    temp.put(primeBrokerName, primeBroker);
                }
            }
            catch (Throwable throwable)
            {
                throwable.printStackTrace();
            }
        }
        return emptyDataModel;
    }
}
