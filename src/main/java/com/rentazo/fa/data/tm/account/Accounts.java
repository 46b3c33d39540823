package com.rentazo.fa.data.tm.account;

import akka.actor.ActorRef;
import akka.actor.TypedActor;

import com.google.common.collect.ForwardingSet;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.rentazo.fa.data.oe.OEAccountCollection;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.account.AccountNode;
import com.rentazo.fa.data.tm.TMSystem;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * A set of accounts, as the trade manager's actors pass them to each other; and helpers between
 * accounts and the order entry account messages.
 */
public final class Accounts extends ForwardingSet<Account>
{

    /** The account number field (60) of a message. */
    public static final Function<OrderMessage, OEField> ACCOUNT_NUMBER = m -> m.getLong(60);

    /** The company name field (11) of a message. */
    public static final Function<OrderMessage, OEField> COMPANY_NAME = m -> m.findField(11);

    /** An account the order entry server has disabled or restricted. */
    public static final Predicate<Account> IS_BLACKLISTED = account -> {
        OEMessageAccount messageAccount = toOEMessageAccount(account.getAccountNumber());
        try
        {
            return messageAccount != null && (messageAccount.isTypeDisabled() || messageAccount.isTypeRestricted());
        }
        catch (Exception e)
        {
            return false;
        }
    };

    /** The order entry account of an account node, or null when the server has none. */
    public static final Function<AccountNode, OEMessageAccount> TO_OE_MESSAGE_ACCOUNT =
            node -> node.getMessage() != null ? node.getMessage() : toOEMessageAccount(node.getAccountNumber());

    private final ImmutableSet<Account> accounts;

    public Accounts(Collection<Account> accounts)
    {
        this.accounts = ImmutableSet.copyOf(accounts);
    }

    public static Accounts copyOf(Collection<Account> accounts)
    {
        return new Accounts(accounts);
    }

    @Override
    protected Set<Account> delegate()
    {
        return accounts;
    }

    /**
     * @return the numbers of the accounts
     */
    public List<Integer> getAccountNumbers()
    {
        return accounts.stream().map(Account::getAccountNumber).collect(ImmutableList.toImmutableList());
    }

    /**
     * @return the accounts of the order entry account messages
     */
    public static Set<Account> toSet(List<OEMessageAccount> messageAccounts)
    {
        return messageAccounts.stream().map(Account::fromOrderMessage).collect(ImmutableSet.toImmutableSet());
    }

    /**
     * @return each order entry account message by its account
     */
    public static Map<Account, OEMessageAccount> toMap(List<OEMessageAccount> messageAccounts)
    {
        return messageAccounts.stream().collect(ImmutableMap.toImmutableMap(Account::fromOrderMessage, a -> a, (a, b) -> a));
    }

    /**
     * @return the accounts of the user, as the order entry server sent them
     */
    public static List<OEMessageAccount> getAllAccounts()
    {
        OEAccountCollection accountCollection = OEServerConnection.getAccountCollection();
        return accountCollection == null ? ImmutableList.of() : ImmutableList.copyOf(accountCollection.getAccountList());
    }

    /**
     * @return the accounts of the user
     */
    public static Accounts getAccounts()
    {
        return new Accounts(toSet(getAllAccounts()));
    }

    /**
     * @return the account numbers (60) of the message
     */
    public static Iterable<Integer> findAccountNumbers(OrderMessage orderMessage)
    {
        return orderMessage.streamOfLong(60).map(OEFieldLong::getInteger).collect(Collectors.toList());
    }

    /**
     * Sends the actor the accounts of the user each time the order entry server completes them.
     */
    public static void sendAccountsTo(ActorRef actorRef)
    {
        OEAccountCollection.OEAccountCollectionListener listener =
                OEAccountCollectionActor.createOEAccountCollectionListener(TypedActor.get(TMSystem.system()), actorRef);
        OEServerConnection.getAccountCollection().addOEAccountCollectionListener(listener);
    }

    /**
     * @return the order entry account of the number, or null if the user has none
     */
    public static OEMessageAccount toOEMessageAccount(Integer accountNumber)
    {
        OEAccountCollection accountCollection = OEServerConnection.getAccountCollection();
        return accountCollection == null || accountNumber == null ? null : accountCollection.getAccount(accountNumber);
    }
}
