/*
 * Runs as a typed actor that fetches accounts from the order server and hands them to subscribed
 * actors. The first LISTENER_ADD sends STARTUP to itself, which requests accounts, and the last
 * LISTENER_REMOVE sends SHUTDOWN, which clears them. Server messages then drive it: id 65 tells
 * listeners OE_LOGON_DONE and retries the request, each id 75 adds one parsed account, and id 785
 * closes the list and broadcasts an immutable snapshot. State shared across these steps is the
 * account set, the listener set and two flags that keep the request from going out twice.
 */
package com.rentazo.fa.data.tm.account;

import akka.actor.ActorRef;
import akka.actor.PoisonPill;
import akka.actor.TypedActor;
import akka.actor.TypedProps;
import akka.japi.Creator;

import com.google.common.collect.ForwardingSet;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.ImmutableOrderMessage;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.tm.TMSystem;
import com.rentazo.fa.data.tm.actor.message.ActorInfo;
import com.rentazo.fa.data.tm.debug.DebugId;
import com.rentazo.fa.data.tm.debug.MarketLogin;
import com.rentazo.fa.data.tm.debug.OELogin;
import com.rentazo.fa.data.tm.service.AbstractOEMessageHandler;
import com.rentazo.fa.data.tm.service.TypedOEMessageHandler;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;

import java.util.Set;
import java.util.stream.Collectors;

public class AccountService extends AbstractOEMessageHandler
{
    /**
     * A hash set keyed by Account.equals, so a repeated id 75 message with identical fields adds
     * nothing.
     */
    private final Set<Account> accounts = Sets.newHashSet();

    private final Set<ActorRef> listeners = Sets.newHashSet();

    private final DebugId debug = DebugId.fromClass(getClass()).toDebugId();

    /**
     * isAuthenticated records that the request went out once authentication was seen, and
     * isAccountsFinished that a non-empty list arrived; clearAccounts resets both.
     */
    private boolean isAuthenticated = false;
    private boolean isAccountsFinished = false;

    public static class AccountsServiceProviderCreator implements Creator<AccountService>
    {
        @Override
        public AccountService create() throws Exception
        {
            return new AccountService();
        }
    }

    /**
     * An immutable copy of the accounts taken when it is created, so later changes to the actor's
     * set do not reach listeners holding the message.
     */
    public static class CompleteAccounts extends ForwardingSet<Account>
    {
        private final ImmutableSet<Account> delegate;

        private CompleteAccounts(Iterable<Account> accounts)
        {
            delegate = ImmutableSet.copyOf(accounts);
        }

        public ActorInfo getInfo()
        {
            return ActorInfo.OE_ACCOUNT_INFO_COMPLETE;
        }

        @Override
        protected Set<Account> delegate()
        {
            return delegate;
        }

        public Set<Integer> getAccountNumbers()
        {
            return delegate.stream().map(a -> a.getAccountNumber()).collect(Collectors.collectingAndThen(Collectors.toSet(), ImmutableSet::copyOf));
        }

        public static CompleteAccounts empty()
        {
            return new CompleteAccounts(ImmutableSet.of());
        }
    }

    @Override
    public void preStart()
    {
        debug.start(getSelf(), () -> getClass().getSimpleName());
    }

    @Override
    public void postStop()
    {
        listeners.clear();
        accounts.clear();
        debug.stop(getSelf(), () -> getClass().getSimpleName());
    }

    /**
     * The parent handles the message first; lifecycle and listener commands are then dispatched,
     * with the sender taken as the listener.
     */
    @Override
    public void onReceive(Object message, ActorRef sender)
    {
        super.onReceive(message, sender);

        if (message instanceof ActorInfo)
        {
            switch((ActorInfo)message)
            {
                case STARTUP:
                    requestAccounts();
                    break;
                case SHUTDOWN:
                    clearAccounts();
                    break;
                case LISTENER_ADD:
                    addListener(sender);
                    break;
                case LISTENER_REMOVE:
                    removeListener(sender);
                    break;
            }
        }

    }

    @Override
    public void handleMessage(OEMessageReceivedEvent event)
    {
        OEMessage message = event.getMessage();
        int id = message.getID();
        switch(id)
        {
            case 65:
                notifyLogonDone();
                requestAccounts();
                break;
            case 75:
                addAccount(message);
                break;
            case 785:
                notifyAccountsComplete();
                break;
        }
    }

    private void addAccount(OEMessage message)
    {
        Account account = Account.fromOrderMessage(message);
        accounts.add(account);
    }

    /**
     * Sends nothing once the list is finished, while there is no master user or it is still
     * logging in, or after authentication was already seen. Only the first call that finds the
     * connection authenticated sends the request.
     */
    private void requestAccounts()
    {
        if (isAccountsFinished)
        {
            return;
        }

        if (UserData.getMasterUser() == null || UserData.getMasterUser().isLoggingIn())
        {
            return;
        }

        boolean isNowAuthenticated = OEServerConnection.isAuthenticated();
        if (isNowAuthenticated && !isAuthenticated)
        {
            isAuthenticated = isNowAuthenticated;

            OEServerConnection.sendMessage(createGetAccountsRequestMessage(), 17);
        }
    }

    /**
     * An empty list leaves the flag false and broadcasts nothing; otherwise every current listener
     * gets the same snapshot.
     */
    private void notifyAccountsComplete()
    {
        isAccountsFinished = !accounts.isEmpty();
        if (isAccountsFinished)
        {
            updateDestinations();
            notifyAccountInfoComplete();
        }
    }

    /**
     * Resetting isAuthenticated as well lets the next STARTUP send the request again.
     */
    private void clearAccounts()
    {
        isAccountsFinished = false;
        isAuthenticated = false;
        accounts.clear();
    }

    private void addListener(ActorRef listener)
    {
        if (listener == null)
        {
            return;
        }
        
        // Set.add returns false for a listener that is already present, so STARTUP goes out only
        // when the set grows from empty to one.
        if (listeners.add(listener) && listeners.size() == 1)
        {
            getSelf().tell(ActorInfo.STARTUP, getSelf());
        }
        
        // A listener that joins after the list is finished gets its own snapshot at once, because
        // the broadcast has already happened.
        if (!isAccountsFinished)
        {
            return;
        }
        
        listener.tell(new CompleteAccounts(accounts), getSelf());
    }

    private void removeListener(ActorRef listener)
    {
        if (listener == null)
        {
            return;
        }
        
        // SHUTDOWN goes out only when the last listener actually leaves; removing an unknown ref
        // changes nothing.
        if (listeners.remove(listener) && listeners.isEmpty())
        {
            getSelf().tell(ActorInfo.SHUTDOWN, getSelf());
        }
    }

    private void notifyAccountInfoComplete()
    {
        CompleteAccounts completeAccounts = new CompleteAccounts(accounts);
        for(ActorRef listener : listeners)
        {
            listener.tell(completeAccounts, getSelf());
        }
    }

    private void notifyLogonDone()
    {
        for(ActorRef listener : listeners)
        {
            listener.tell(ActorInfo.OE_LOGON_DONE, getSelf());
        }
    }

    private void updateDestinations()
    {
    }

    @Override
    public String getServiceEventKey()
    {
        return "OEMessageReceivedEvent";
    }

    public static OrderMessage createGetAccountsRequestMessage()
    {
        return ImmutableOrderMessage.builder()
                .setType(12288)
                .addField(OESettingsData.getIDNum())
                .addField(getConnectId())
                .build();
    }

    public static OEFieldLong getConnectId()
    {
        return new OEFieldLong(51, OEServerConnection.getConnectionID(17));
    }
    
    /**
     * Creates the typed actor under the given path and returns the plain ActorRef behind its
     * proxy, so callers can use tell.
     */
    public static ActorRef start(String pathId)
    {
        return TypedActor.get(TMSystem.system()).getActorRefFor(createTypedActor(pathId));
    }

    private static TypedOEMessageHandler createTypedActor(String pathId)
    {
        return TypedActor.get(TMSystem.system()).typedActorOf(
                new TypedProps<>(TypedOEMessageHandler.class, AccountService.class),
                pathId);
    }
    
    /**
     * Logs in, then sends PoisonPill to the accounts provider; it is queued like any message, so
     * earlier messages are processed before the actor stops.
     */
    public static void main(String[] args)
    {
        MarketLogin.loginOrElse(args, MarketLogin.SAVBETA);
        OELogin.loginOrElse(args, OELogin.SAVOEDEV);

        ActorRef accountsServiceRef = TMSystem.accountsProvider();
        accountsServiceRef.tell(PoisonPill.getInstance(), ActorRef.noSender());
    }
}
