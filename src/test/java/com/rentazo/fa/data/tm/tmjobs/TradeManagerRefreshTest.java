package com.rentazo.fa.data.tm.tmjobs;

import akka.actor.ActorRef;
import akka.actor.DeadLetter;
import akka.actor.Inbox;
import akka.actor.Props;

import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldMessage;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.OrderMessages;
import com.rentazo.fa.data.tm.query.parameters.QueryParameters;
import com.rentazo.fa.data.symbol.SymbolDataFactory;
import com.rentazo.fa.data.tm.TMSystem;
import com.rentazo.fa.data.tm.account.OEAccountCollectionActor;
import com.rentazo.fa.data.tm.actor.message.ActorInfo;
import com.rentazo.fa.data.tm.calculator.Calculators;
import com.rentazo.fa.data.tm.calculator.provider.AbstractCalculatorProvider.SymbolDomain;
import com.rentazo.fa.data.tm.calculator.provider.OrderCalculatorProvider;
import com.rentazo.fa.data.tm.field.TMFieldBundle;
import com.rentazo.fa.data.tm.service.ServiceDomain;
import com.rentazo.fa.data.tm.service.ServiceMessage;
import com.rentazo.fa.data.tm.service.channel.ChannelRegistry;
import com.rentazo.fa.data.tm.service.channel.PendingChannel;
import com.rentazo.fa.data.tm.service.pending.PendingQueryRequest;
import com.rentazo.fa.data.tm.support.PServiceListener;
import com.rentazo.fa.data.tm.support.PSpeaker;
import com.rentazo.fa.data.tm.symbol.CompleteSymbolKey;
import com.rentazo.fa.data.tm.symbol.RequestSymbolKey;
import com.rentazo.fa.data.tm.symbol.SymbolGroup;
import com.rentazo.stubserver.oe.OrderServer;

import org.junit.jupiter.api.Test;

import java.lang.reflect.Proxy;
import java.nio.file.Paths;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.stream.Collectors;

import scala.concurrent.duration.Duration;
import scala.concurrent.duration.FiniteDuration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The trade manager's Refresh, as the channel registry hands it to an account's order channel. */
class TradeManagerRefreshTest {

    private static final FiniteDuration WAIT = Duration.create(10, TimeUnit.SECONDS);

    /** The order ids of the next completed query the channel passes on to its listener, none if none comes. */
    static Set<String> nextQuery(Inbox listener) {
        return nextRows(listener).stream().map(OrderMessages::getOrderId).collect(Collectors.toSet());
    }

    /** The rows of the next completed query the channel passes on to its listener, none if none comes. */
    private static List<OrderMessage> nextRows(Inbox listener) {
        for (;;) {
            Object message;
            try {
                message = listener.receive(WAIT);
            } catch (TimeoutException e) {
                return List.of();
            }
            if (message instanceof ServiceMessage && ((ServiceMessage) message).info() == ActorInfo.PENDING_ORDER_QUERY_COMPLETE) {
                return (ServiceMessage) message;
            }
        }
    }

    /**
     * The channel registry shut down while the Orders grid listens to ALICE-CASH's orders: the
     * grid is told its channels stop.
     */
    @Test
    void aShutdownRegistryStopsItsListenersChannels() throws Exception {
        LocalSettingsUser.install();
        ActorRef registry = TMSystem.system().actorOf(Props.create(ChannelRegistry.class));
        Inbox listener = Inbox.create(TMSystem.system());
        registry.tell(new ChannelRegistry.RegisterChannelRequest(listener.getRef(),
                List.of(PendingQueryRequest.builder().accountNumbers(List.of(10001)).build())), ActorRef.noSender());
        assertTrue(listener.receive(WAIT) instanceof ChannelRegistry.Channels);
        registry.tell(ActorInfo.SHUTDOWN, ActorRef.noSender());
        assertEquals(ActorInfo.CHANNEL_STOP, listener.receive(WAIT));
    }

    /**
     * ALICE-CASH bought KO and GE; the Orders grid's channel is asked to refresh, as the Refresh
     * button asks it through the registry, and sends the query again: the same two orders come back.
     */
    @Test
    void refreshSendsTheQueryAgainAndPassesOnTheSameOrders() throws Exception {
        LocalSettingsUser.install();
        ActorRef channel = TMSystem.system().actorOf(Props.create(PendingChannel.class));
        try (OrderServer server = new OrderServer(Paths.get("stubs/data/oe/users.txt"), 0).start()) {
            StandInSession.logOn(server, "alice", "alice1");
            OEServerConnection.sendMessage(StandInSession.limitBuy("R1", 10001, "KO", 62.50, 100));
            OEServerConnection.sendMessage(StandInSession.limitBuy("R2", 10001, "GE", 11.80, 120));
            Inbox listener = Inbox.create(TMSystem.system());
            channel.tell(PendingQueryRequest.builder().accountNumbers(List.of(10001)).build(), ActorRef.noSender());
            channel.tell(ActorInfo.LISTENER_ADD, listener.getRef());
            assertEquals(Set.of("R1", "R2"), nextQuery(listener));

            channel.tell(ActorInfo.QUERY_REFRESH, ActorRef.noSender());
            assertEquals(Set.of("R1", "R2"), nextQuery(listener), "no orders after the refresh");
        } finally {
            StandInSession.stop(channel);
            OEServerConnection.sendLogoff();
        }
    }

    /**
     * Edit Commission of 1.2 cents a share on ALICE-CASH's filled buy of 250 KO: the Orders grid's
     * rows of it carry 3.00 in the Commission column (65309); the GE buy, with none set, carries none.
     */
    @Test
    void theOrdersOfAnEditedCommissionCarryItInTheCommissionColumn() throws Exception {
        LocalSettingsUser.install();
        ActorRef channel = TMSystem.system().actorOf(Props.create(PendingChannel.class));
        try (OrderServer server = new OrderServer(Paths.get("stubs/data/oe/users.txt"), 0).start()) {
            StandInSession.logOn(server, "alice", "alice1");
            OEServerConnection.sendMessage(StandInSession.limitBuy("C1", 10001, "KO", 62.50, 250));
            OEServerConnection.sendMessage(StandInSession.limitBuy("C2", 10001, "GE", 11.80, 120));
            // as Edit Commission sends it
            OEMessage edit = OEMessageFactory.createOEMessage(14848);
            edit.addField(new OEFieldLong(60, 10001));
            edit.addField(new OEFieldString(14862, "C1"));
            edit.addField(new OEFieldString(24, "ALICE-CASH"));
            edit.addField(OEServerConnection.getConnectedMessage().getLong(51));
            edit.addField(new OEFieldDouble(92, 1.2));
            OEServerConnection.sendMessage(edit);
            Inbox listener = Inbox.create(TMSystem.system());
            channel.tell(PendingQueryRequest.builder().accountNumbers(List.of(10001)).build(), ActorRef.noSender());
            channel.tell(ActorInfo.LISTENER_ADD, listener.getRef());
            List<OrderMessage> rows = nextRows(listener);
            assertEquals(Set.of("C1", "C2"), rows.stream().map(OrderMessages::getOrderId).collect(Collectors.toSet()));
            for (OrderMessage row : rows) {
                assertEquals("C1".equals(OrderMessages.getOrderId(row)) ? Double.valueOf(3.0) : null, row.getDoubleValue(65309));
            }
        } finally {
            StandInSession.stop(channel);
            OEServerConnection.sendLogoff();
        }
    }

    /**
     * ALICE-CASH bought KO and sent the MLS spread #AIR (buy AAPL, sell INTC), which filled: the
     * MLS Child Orders view's query lists #AIR's two legs only, each an MLS child order naming
     * #AIR's order (1578), and the view's Price Edit column computes for them.
     */
    @Test
    void theMlsChildOrdersViewListsTheLegsOfTheSpreadOrdersOnly() throws Exception {
        LocalSettingsUser.install();
        ActorRef channel = TMSystem.system().actorOf(Props.create(PendingChannel.class));
        try (OrderServer server = new OrderServer(Paths.get("stubs/data/oe/users.txt"), 0).start()) {
            StandInSession.logOn(server, "alice", "alice1");
            OEServerConnection.sendMessage(StandInSession.limitBuy("K1", 10001, "KO", 62.50, 100));
            OEMessage spread = StandInSession.limitBuy("M1", 10001, "#AIR", 1.5, 100);
            spread.addField(new OEFieldLong(681, 131072));
            spread.addField(new OEFieldString(42, "JPM-MLS"));
            String[] symbols = { "AAPL", "INTC" };
            for (int i = 0; i < symbols.length; i++) {
                OEMessage leg = OEMessageFactory.createOrderLeg(i + 1, null);
                leg.setSymbol(symbols[i]);
                leg.setTradeType(i + 1);
                leg.setNumShares(100);
                spread.addField(new OEFieldMessage(leg.getBytes()));
            }
            OEServerConnection.sendMessage(spread);
            Inbox listener = Inbox.create(TMSystem.system());
            // as the MLS Child Orders view sends its query
            QueryParameters parameters = QueryParameters.builder().accountNumbers(List.of(10001)).isChildMLS(true).build();
            channel.tell(PendingQueryRequest.builder().queryParameters(parameters).build(), ActorRef.noSender());
            channel.tell(ActorInfo.LISTENER_ADD, listener.getRef());
            List<OrderMessage> rows = nextRows(listener);
            assertEquals(Set.of("AAPL", "INTC"), rows.stream().map(row -> row.getStringValue(19)).collect(Collectors.toSet()));
            for (OrderMessage row : rows) {
                assertEquals("M1", row.getStringValue(1578));
                // the view's Price Edit column: a filled leg's price no longer changes
                var symbol = SymbolDataFactory.newInstance(row.getStringValue(19));
                var group = SymbolGroup.builder(RequestSymbolKey.from(symbol)).isMock(true)
                        .primary(CompleteSymbolKey.builder().symbolDomain(SymbolDomain.PRIMARY).symbolData(symbol).build()).build();
                assertEquals(Boolean.FALSE, Calculators.calculateComponentValue(TMFieldBundle.CB_PRICE_EDIT,
                        new OrderCalculatorProvider("leg", row, group)).getBoolean());
            }
        } finally {
            StandInSession.stop(channel);
            OEServerConnection.sendLogoff();
        }
    }

    /**
     * The trade manager's speaker subscribed, unsubscribed and subscribed again without query
     * accounts, then closed: the accounts cleared at a logoff are told to no listener of it.
     */
    @Test
    void aStoppedSpeakerIsToldNoMoreAccountChanges() throws Exception {
        LocalSettingsUser.install();
        Inbox deadLetters = Inbox.create(TMSystem.system());
        TMSystem.system().eventStream().subscribe(deadLetters.getRef(), DeadLetter.class);
        PServiceListener rows = (PServiceListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { PServiceListener.class }, (proxy, method, args) -> null);
        ActorRef speaker = PSpeaker.create(rows, ServiceDomain.PORTFOLIO);
        speaker.tell(ActorInfo.QUERY_SUBSCRIBE, ActorRef.noSender());
        speaker.tell(ActorInfo.QUERY_UNSUBSCRIBE, ActorRef.noSender());
        speaker.tell(ActorInfo.QUERY_SUBSCRIBE, ActorRef.noSender());
        StandInSession.stop(speaker);
        OEServerConnection.getAccountCollection().clear();
        for (;;) {
            DeadLetter letter;
            try {
                letter = (DeadLetter) deadLetters.receive(Duration.create(2, TimeUnit.SECONDS));
            } catch (TimeoutException e) {
                break;
            }
            assertFalse(letter.recipient().equals(speaker) && letter.message() instanceof OEAccountCollectionActor.CompleteOEMessageAccounts,
                    "the stopped speaker was told " + letter.message());
        }
    }
}
