/*
 * Runs as a typed actor that registers an account-collection listener when it starts. It merges
 * the complete account lists forwarded to it into a set sorted by account number, prints the
 * blacklisted accounts and their company names, then sends a company request to the server. Server
 * messages arrive through handleMessage, where most ids are ignored and a few are printed. Static
 * helpers build the request messages, and main logs in and starts the actor.
 */
package com.rentazo.fa.data.tm.account;

import akka.actor.ActorRef;
import akka.actor.TypedActor;
import akka.actor.TypedProps;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;
import com.rentazo.fa.data.oe.ImmutableOrderMessage;
import com.rentazo.fa.data.oe.OEAccountCollection;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.tm.TMSystem;
import com.rentazo.fa.data.tm.actor.PathId;
import com.rentazo.fa.data.tm.actor.message.ActorInfo;
import com.rentazo.fa.data.tm.debug.MarketLogin;
import com.rentazo.fa.data.tm.debug.OELogin;
import com.rentazo.fa.data.tm.field.MoreOEFields;
import com.rentazo.fa.data.tm.field.OEFields;
import com.rentazo.fa.data.tm.service.AbstractOEMessageHandler;
import com.rentazo.fa.data.tm.service.TypedOEMessageHandler;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;

import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.SortedSet;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

public class AccountAssets extends AbstractOEMessageHandler
{
    /**
     * A TreeSet ordered by Account.compareTo, so descending by account number; an account whose
     * number is already present is not added again.
     */
    private final SortedSet<Account> accounts = Sets.newTreeSet();

    /**
     * Built once per actor from the typed-actor context and this actor's ref; the same instance
     * must be removed in postStop as was added in preStart.
     */
    private final OEAccountCollection.OEAccountCollectionListener collectionListener = OEAccountCollectionActor.createOEAccountCollectionListener(TypedActor.get(getContext()), getSelf());

    private final boolean isAccountsComplete = false;

    @Override
    public void preStart()
    {
        OEAccountCollection accountCollection = OEServerConnection.getAccountCollection();
        accountCollection.addOEAccountCollectionListener(collectionListener);

        // Queues STARTUP to itself after registering, so it is processed as an ordinary message
        // once preStart has returned.
        getSelf().tell(ActorInfo.STARTUP, getSelf());
    }

    @Override
    public void postStop()
    {
        // The parent stop runs first, then the listener is removed from the account collection.
        super.postStop();

        OEAccountCollection accountCollection = OEServerConnection.getAccountCollection();
        accountCollection.removeOEAccountCollectionListener(collectionListener);
    }

    @Override
    public String getServiceEventKey()
    {
        return "OEMessageReceivedEvent";
    }

    @Override
    public void onReceive(Object message, ActorRef sender)
    {
        // Complete account lists are handled here before the message is passed to the parent,
        // which still receives every message.
        if (message instanceof OEAccountCollectionActor.CompleteOEMessageAccounts)
        {
            upateAccounts((OEAccountCollectionActor.CompleteOEMessageAccounts) message);
        }

        super.onReceive(message, sender);
    }

    /**
     * Ignores an empty result. Otherwise it merges the new accounts into the sorted set and
     * filters the whole accumulated set with Accounts.IS_BLACKLISTED into an immutable list. It
     * then prints each trimmed, non-null company name and each account's debug text before sending
     * the company request.
     */
    private void upateAccounts(OEAccountCollectionActor.CompleteOEMessageAccounts accountsComplete)
    {
        if (accountsComplete.isEmpty())
        {
            return;
        }
        
        Iterables.addAll(accounts, accountsComplete.getAccounts());
        List<Account> blacklistedAccounts = accounts.stream().filter(Accounts.IS_BLACKLISTED).collect(Collectors.collectingAndThen(Collectors.toList(), ImmutableList::copyOf));

        Stream<String> blacklistedCompanys = blacklistedAccounts.stream()
                .map(t -> {
                    String companyName = t.getCompanyName();
                    if (companyName != null)
                    {
                        return companyName.trim();
                    }
                    return null;
                })
                .filter(Objects::nonNull);

        // The company stream is consumed here, once; a Stream cannot be traversed a second time.
        blacklistedCompanys.forEach(System.out::println);
        
        blacklistedAccounts.forEach(a -> System.out.println(a.toDebugString()));

        OrderMessage requestCompanyNames = createGetCompanysRequest();

        OEServerConnection.sendMessage(requestCompanyNames, 17);
    }

    @Override
    public void handleMessage(OEMessageReceivedEvent event)
    {
        OrderMessage message = event.getMessage();

        int id = message.getID();
        // The first group of ids is accepted silently, four known ids print the message, and any
        // other id prints itself in decimal and hex, for example 4864 as 1300.
        switch(id)
        {
            // known messages that need no handling here
            case 28:
            case 52:
            case 54:
            case 65:
            case 75:
            case 168:
            case 313:
            case 314:
            case 491:
            case 502:
            case 512:
            case 588:
            case 785:
            case 786:
            case 1079:
            case 1204:
            case 61700:
                break;

            case 718:
                System.out.println("OE_GET_USER_ACCOUNT_SUBCRIBE_COUNT --> " + message.toString(1));
                break;

            // The same id as the request type in createGetCompanysRequest. Its repeated 4353
            // fields, the tag fromOrderMessage reads company names from, go to updateCompanyNames
            // before the message is printed.
            case 4864:
                Iterable<OEField> companyFields = message.findFieldsIterable(4353);

                updateCompanyNames(companyFields);

                System.out.println("OEA_GET_COMPANIES_TAG --> " + message.toString(1));
                break;
            case 5120:
                System.out.println("OEA_GET_COMPANY_INFO_TAG --> " + message.toString(2));
                break;

            case 20480:
                System.out.println("OE_ROUTER_ERRORr --> " + message.toString(1));
                break;

            default:
                System.out.println("--> " + id + "\t[" + Integer.toHexString(id) + "]");
                break;
        }
    }

    private void updateCompanyNames(Iterable<OEField> companyFields)
    {

    }

    public static OrderMessage createGetCompanysRequest()
    {
        return ImmutableOrderMessage.builder()
                .setType(4864)
                .addField(OESettingsData.getIDNum())
                .addField(getConnectId())
                .build();

    }

    public static OrderMessage createGetAllUsersRequest()
    {
        return ImmutableOrderMessage.builder()
                .setType(5376)
                .addField(OESettingsData.getIDNum())
                .addField(getConnectId())
                .build();
    }

    /**
     * Adds one tag-24 field per long name, the tag of AccountField.LONG_NAME. An empty collection
     * yields the same type-12288 message that AccountService sends to fetch all accounts.
     */
    public static OrderMessage createAccountsRequestMessage(Collection<String> accountLongNames)
    {
        return ImmutableOrderMessage.builder()
                .setType(12288)
                .addField(OESettingsData.getIDNum())
                .addField(getConnectId())
                .addFields(accountLongNames.stream().map(OEFields.stof(24)).collect(Collectors.toList()))
                .build();
    }

    public static OrderMessage createCompanyInfoRequestMessage(String companyName)
    {
        return ImmutableOrderMessage.builder()
                .setType(5120)
                .addField(OESettingsData.getIDNum())
                .addField(getConnectId())
                .setString(4353, companyName)
                .build();
    }

    /**
     * Builds one 4353 field per name from a sequential stream over the iterable.
     */
    public static OrderMessage createCompanyInfosRequestMessage(Iterable<String> companyNames)
    {
        return ImmutableOrderMessage.builder()
                .setType(5121)
                .addFields(StreamSupport.stream(companyNames.spliterator(), false)
                        .map(MoreOEFields.stof(4353))
                        .collect(Collectors.toList()))
                .build();
    }

    public static OrderMessage createTradingCompanysRequest(String company)
    {
        return ImmutableOrderMessage.builder()
                .setType(399)
                .addField(OESettingsData.getIDNum())
                .addField(getConnectId())
                .addField(new OEFieldString(4353, company))
                .build();
    }

    /**
     * Creates the typed actor in the shared system, named after this class's PathId, and returns
     * its typed proxy; the actor's preStart then registers the listener.
     */
    public static TypedOEMessageHandler createAssetsHandler()
    {
        return TypedActor.get(TMSystem.system()).typedActorOf(
                new TypedProps<>(TypedOEMessageHandler.class, AccountAssets.class),
                PathId.fromClass(AccountAssets.class).toAkkaId());
    }

    /**
     * Tag 51 holds the connection id looked up for 17, the same number that sendMessage is given.
     */
    public static OEFieldLong getConnectId()
    {
        return new OEFieldLong(51, OEServerConnection.getConnectionID(17));
    }

    /**
     * Runs both logins, each with its given default, before creating the actor.
     */
    public static void main(String[] args)
    {
        MarketLogin.loginOrElse(args, MarketLogin.SAVBETA);
        OELogin.loginOrElse(args, OELogin.SAVOEDEV);

        createAssetsHandler();
    }
}
