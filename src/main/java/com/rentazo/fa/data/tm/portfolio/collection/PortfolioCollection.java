/*
 * Keeps a process-wide registry of portfolio ids keyed by target id, a cache of distinct
 * portfolios, and sets of known user and portfolio names. ADD and DELETE service messages posted
 * on its own event bus register or unregister targets. Registering works out from count fields
 * whether a target is complete and notifies each change listener with an add the first time a
 * portfolio id is seen, otherwise with a modify. Connection callbacks keep the current user in
 * userNames, and a closed connection clears the name sets and the listeners. The validation
 * methods check candidate names against these sets.
 */
package com.rentazo.fa.data.tm.portfolio.collection;

import com.google.common.collect.Sets;
import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;
import com.rentazo.fa.data.ioi.connection.OEConnectionListener;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldPortfolioId;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.connection.OEAuthenticationHelper;
import com.rentazo.fa.data.oe.target.TargetUtil;
import com.rentazo.fa.data.tm.service.ServiceInstruction;
import com.rentazo.fa.data.tm.service.ServiceMessage;
import com.rentazo.util.OEUtil;

import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

public class PortfolioCollection implements OEConnectionListener {
    /**
     * The JVM initializes this holder only on the first getInstance call, so the constructor and
     * its listener registrations run at that moment.
     */
    private static final class LazyInstance {
        private static final PortfolioCollection INSTANCE = new PortfolioCollection();

    }

    public static synchronized PortfolioCollection getInstance() {
        return LazyInstance.INSTANCE;
    }

    /**
     * Upper-cased, and left as an empty string if no user id was available when the singleton was
     * built.
     */
    private String currentOEUserName;

    /**
     * Copy-on-write, so each notification loop iterates a snapshot and listeners can be added or
     * removed during a notification.
     */
    final CopyOnWriteArrayList<PortfolioChangeListener> portfolioListeners;

    /**
     * Maps the long value of the target id field to its portfolio, is filled by
     * registerPortfolioId and emptied by unRegisterPortfolioId, and is read by getPortfolioId and
     * as the fallback in getPortfolioIDs.
     */
    final Map<Long, OEFieldPortfolioId> portfolioRegistry;

    /**
     * Portfolio ids that listeners have already received through addPortfolio; connectionClosed
     * clears it, so afterwards the next target of each portfolio is reported as an add again.
     */
    final Set<String> portfolioNames;

    /**
     * Upper-cased user names, used by isValidUserName and to reject portfolio names that match a
     * user.
     */
    final Set<String> userNames;

    /**
     * Portfolios that are distinct by case-insensitive display string; this class only adds to it,
     * so entries stay after their targets are unregistered.
     */
    final Set<OEFieldPortfolioId> portfolioRefCache;

    private final EventBus portfolioEventBus;

    public static EventBus eventBus() {
        return getInstance().getEventBus();
    }

    private PortfolioCollection() {
        currentOEUserName = "";
        portfolioListeners = new CopyOnWriteArrayList<PortfolioChangeListener>();
        portfolioRegistry = new ConcurrentHashMap<Long, OEFieldPortfolioId>();
        portfolioNames = new CopyOnWriteArraySet<String>();
        userNames = new CopyOnWriteArraySet<String>();
        portfolioRefCache = Sets.newConcurrentHashSet();
        portfolioEventBus = new EventBus();

        // listen for OE connection changes
        OEAuthenticationHelper.getInstance().addOEListener(this);

        // Lets ServiceMessages posted on portfolioEventBus reach handlePortfolioEvent; destroy
        // undoes this registration.
        portfolioEventBus.register(this);

        // add current user to the user name list
        String userName = OEServerConnection.getOEUserID();
        if (userName != null) {
            currentOEUserName = userName.toUpperCase();
            userNames.add(currentOEUserName);
        }
    }

    /**
     * The try wraps the whole loop, so an exception on one order message skips the rest of that
     * service message and is only printed; instructions other than ADD and DELETE are ignored.
     */
    @Subscribe
    public void handlePortfolioEvent(ServiceMessage serviceMessage) {
        try {
            ServiceInstruction instruction = serviceMessage.getServiceInstruction();
            for (OrderMessage orderMessage : serviceMessage) {
                switch (instruction) {
                    case ADD:
                        registerPortfolioId(orderMessage);
                        break;
                    case DELETE:
                        unRegisterPortfolioId(orderMessage);
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public EventBus getEventBus() {
        return portfolioEventBus;
    }

    public void destroy() {
        portfolioListeners.clear();
        portfolioEventBus.unregister(this);
    }

    public void addPortfolioChangeListener(PortfolioChangeListener listener) {
        portfolioListeners.add(listener);
    }

    public void removePortfolioChangeListener(PortfolioChangeListener listener) {
        portfolioListeners.remove(listener);
    }

    /**
     * Only an OEFieldLong can match; any other field type, or an id that is not registered, gives
     * null.
     */
    public OEFieldPortfolioId getPortfolioId(OEField targetIdField) {
        OEFieldPortfolioId pFid = null;
        if (targetIdField instanceof OEFieldLong) {
            OEFieldLong longField = (OEFieldLong) targetIdField;
            pFid = portfolioRegistry.get(longField.getLongInteger());
        }
        return pFid;
    }

    /**
     * Linear scan that treats two ids with display strings differing only in case as the same
     * portfolio, even when they are different objects; the argument must not be null.
     */
    private boolean portfolioInCache(OEFieldPortfolioId oeFieldPortfolioId) {
        Collection<OEFieldPortfolioId> pFids = portfolioRefCache;
        for (OEFieldPortfolioId pFid : pFids) {
            if (pFid != null && (pFid.getDisplayString().equalsIgnoreCase(oeFieldPortfolioId.getDisplayString()))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds the portfolio to the cache unless one with the same display string is already cached.
     */
    public void cachePortfolioName(OEFieldPortfolioId oeFieldPortfolioId) {
        if (oeFieldPortfolioId == null) {
            return;
        }
        if (!portfolioInCache(oeFieldPortfolioId)) {
            portfolioRefCache.add(oeFieldPortfolioId);
        }
    }

    /**
     * The name is parsed with OEUtil.createOEFieldPortfolioId and cached only when both its user
     * part and its portfolio part are non-blank.
     */
    public void cachePortfolioName(String portfolioName) {
        if (isNullOrEmpty(portfolioName)) {
            return;
        }
        OEFieldPortfolioId pid = OEUtil.createOEFieldPortfolioId(portfolioName);
        String uName = pid.getUserName();
        String pName = pid.getPortfolioName();
        if (isNullOrEmpty(uName)) {
            return;
        }
        if (isNullOrEmpty(pName)) {
            return;
        }
        cachePortfolioName(pid);
    }

    /**
     * Messages without the target id field are ignored; updateUserFields still runs when the
     * portfolio field is absent, but then it notifies no one.
     */
    public void registerPortfolioId(OrderMessage message) {

        OEFieldLong targetId = getPortfolioTargetIdField(message);
        if (targetId != null) {
            OEFieldPortfolioId portfolio;
            portfolio = (OEFieldPortfolioId) message.findField(717);
            // The portfolio is cached only when not already cached, but every target gets a
            // registry entry. Listeners are notified below.
            if (portfolio != null) {
                cachePortfolioName(portfolio);
                portfolioRegistry.put(targetId.getLongInteger(), portfolio);
            }
            updateUserFields(portfolio, targetId, message);
        }
    }

    static OEFieldLong getPortfolioTargetIdField(OrderMessage message) {
        return message.getLong(36903);
    }

    /**
     * The cache and portfolioNames are left untouched, so a later target of the same portfolio is
     * reported to listeners as a modify, not an add.
     */
    public void unRegisterPortfolioId(OrderMessage message) {
        if (message == null) {
            return;
        }
        OEFieldLong targetId = getPortfolioTargetIdField(message);
        if (targetId != null) {
            portfolioRegistry.remove(targetId.getLongInteger());
            OEFieldPortfolioId portfolio = null;
            portfolio = (OEFieldPortfolioId) message.findField(717);
            if (portfolio != null && !portfolioListeners.isEmpty()) {
                for (PortfolioChangeListener listener : portfolioListeners) {
                    listener.removePortfolio(portfolio, TargetUtil.getFieldAsString(targetId));
                }
            }
        }
    }

    /**
     * A missing or blank user is reported as "everyone", and missing count fields are read as 0.
     */
    private void updateUserFields(OEFieldPortfolioId portfolioField, OEField targetIdField, OrderMessage message) {
        String user = message.getString(517);
        if (user == null || user.trim().length() <= 0) {
            user = "everyone";
        }
        OEFieldLong acctNum = message.getLong(60);
        int accountNumber = acctNum.getInteger();
        int leaves = 0;
        OEFieldLong calcLeavesField = message.getLong(36872);
        if (calcLeavesField != null) {
            leaves = calcLeavesField.getInteger();
        }
        int shares = 0;
        OEFieldLong sharesField = message.getLong(22);
        if (sharesField != null) {
            shares = sharesField.getInteger();
        }
        int completedNum = 0;
        OEFieldLong calcCompField = message.getLong(36876);

        if (calcCompField != null) {
            completedNum = calcCompField.getInteger();
        }
        boolean completed;
        // For example, leaves 0 with shares 100 and completed 100 gives true, completed 60 gives
        // false, and if none of the three fields is present, 0, 0 and 0 gives true.
        if ((leaves > 0) || (completedNum != shares)) {
            completed = false;
        } else {
            completed = true;
        }
        // The portfolio's user is recorded in userNames only when at least one listener is
        // registered.
        if (!portfolioListeners.isEmpty() && portfolioField != null) {
            userNames.add(portfolioField.getUserName().toUpperCase());

            // add returns true only the first time this portfolio id appears since the last
            // connectionClosed, and every listener then gets the same kind of call.
            boolean isAdded = portfolioNames.add(portfolioField.getPortfolioId());
            for (PortfolioChangeListener listener : portfolioListeners) {
                if (isAdded) {
                    listener.addPortfolio(portfolioField, user, accountNumber, completed,
                            TargetUtil.getFieldAsString(targetIdField));
                } else {
                    listener.portfolioTargetModify(portfolioField, user, accountNumber, completed,
                            TargetUtil.getFieldAsString(targetIdField));
                }
            }
        }
    }

    /**
     * Builds a new HashSet, so callers can change it freely; the registry values are used only
     * when the cache is empty, and nulls are skipped.
     */
    public Set<OEFieldPortfolioId> getPortfolioIDs() {
        Set<OEFieldPortfolioId> pFidCopy = Sets.newHashSet();
        Collection<OEFieldPortfolioId> pFids = portfolioRefCache;
        if (pFids.isEmpty()) {
            pFids = portfolioRegistry.values();
        }
        for (OEFieldPortfolioId pFid : pFids) {
            if (pFid != null) {
                pFidCopy.add(pFid);
            }
        }
        return pFidCopy;
    }

    /**
     * A null name counts as valid; any other name is looked up in userNames ignoring case.
     */
    public boolean isValidUserName(String userName) {
        boolean isValid = true;
        if (userName != null) {
            isValid = userNames.contains(userName.toUpperCase());
        }
        return isValid;
    }

    /**
     * For example, if "TRADER1" is a known user, "trader1" is rejected even though its characters
     * are valid.
     */
    public boolean isValidPortfolioName(String portfolioName) {
        if (portfolioName == null) {
            return false;
        }
        boolean isValid = isValidPortfolioCharacters(portfolioName);
        if (!isValid) {
            return false;
        }

        isValid = !userNames.contains(portfolioName.toUpperCase());
        if (!isValid) {
            return false;
        }
        return true;
    }

    /**
     * The current user is removed here too and comes back only with the next connectionExists or
     * connectionOpened; the registry and the cache are kept.
     */
    @Override
    public void connectionClosed() {
        userNames.clear();
        portfolioNames.clear();

        for (PortfolioChangeListener listener : portfolioListeners) {
            listener.clearPortfolios();
        }
    }

    @Override
    public void connectionExists(String serverConnectionName) {
        // add current user to the user name list
        userNames.add(OEServerConnection.getOEUserID().toUpperCase());
    }

    @Override
    public void connectionOpened(String serverConnectionName) {
        // add current user to the user name list
        userNames.add(OEServerConnection.getOEUserID().toUpperCase());
    }

    @Override
    public void userInfoReceived(OEMessage message) {
    }

    @Override
    public void serviceUpdate(OEMessage message) {
    }

    /**
     * Character.isSpaceChar accepts Unicode space separators but not tabs, so a name containing a
     * tab is rejected.
     */
    static boolean isValidPortfolioCharacters(String portfolioName) {
        if (portfolioName.trim().isEmpty()) {
            return false;
        }
        char[] chars = portfolioName.toCharArray();
        for (char testChar : chars) {
            if (!Character.isSpaceChar(testChar) &&
                    testChar != '-' &&
                    !Character.isLetterOrDigit(testChar)) {
                return false;
            }
        }
        return true;
    }

    /**
     * A whitespace-only string counts as empty.
     */
    private static boolean isNullOrEmpty(String string) {
        if (string == null || string.trim().isEmpty()) {
            return true;
        }
        return false;
    }

}
