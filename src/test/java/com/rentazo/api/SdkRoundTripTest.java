package com.rentazo.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rentazo.api.account.AccountRecord;
import com.rentazo.api.common.MDAuthInfo;
import com.rentazo.api.common.OEAuthInfo;
import com.rentazo.api.common.ServerIPAndPort;
import com.rentazo.api.orders.CancelOrderRecord;
import com.rentazo.api.orders.ChangeOrderRecord;
import com.rentazo.api.orders.NewOrderRecord;
import com.rentazo.api.orders.OrderEvent;
import com.rentazo.api.orders.OrderEventListener;
import com.rentazo.api.orders.OrderExpiresEnum;
import com.rentazo.api.orders.OrderSideEnum;
import com.rentazo.api.orders.OrderStatusRecord;
import com.rentazo.api.orders.OrderTypeEnum;
import com.rentazo.api.portfolio.TargetDataRecord;
import com.rentazo.api.portfolio.TargetDataRecordModify;
import com.rentazo.api.ordertracking.OrderTrackingEvent;
import com.rentazo.api.ordertracking.OrderTrackingFilter;
import com.rentazo.api.ordertracking.OrderTrackingRecord;
import com.rentazo.api.position.PositionQueryFilter;
import com.rentazo.api.position.PositionResultsEvent;
import com.rentazo.api.settings.SDKSecuritySettingsEvent;
import com.rentazo.api.symbol.SymbolRecordEvent;
import com.rentazo.api.symbol.SymbolRecordListener;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.stubserver.md.MarketDataServer;
import com.rentazo.stubserver.md.SymbolList;
import com.rentazo.stubserver.md.UserList;
import com.rentazo.stubserver.oe.OrderServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * A program of the public API, as an SDK user writes one: it logs on to the market-data and
 * order-entry stand-ins, gets the quotes of a symbol, places, changes and cancels an order, tracks
 * it, and reads its positions, accounts and security settings.
 */
class SdkRoundTripTest
{
    /**
     * The next order state the listener got with the action (25) asked for: 2 working, 11
     * replaced, 6 canceled.
     */
    private static OrderStatusRecord nextState(BlockingQueue<OrderStatusRecord> states, int action) throws Exception
    {
        // Loops until a state with the wanted action arrives; each poll may wait up to 20 seconds.
        while (true)
        {
            OrderStatusRecord state = states.poll(20, TimeUnit.SECONDS);
            // A null from poll means nothing came within 20 seconds, which fails the test with the
            // action that was awaited.
            assertTrue(state != null, "no order state with action " + action);
            // States with other actions are removed from the queue and discarded, so a later call
            // never sees a state that came before this one.
            if (((OEMessage) state.getOEMessage()).getLong(25).getInteger() == action)
            {
                return state;
            }
        }
    }

    @TempDir
    static Path settings;

    @Test
    @Timeout(120)
    void anSdkProgramQuotesTradesAndReadsItsAccounts() throws Exception
    {
        // The paths are relative to the working directory, so the test expects to run from the
        // directory holding "stubs".
        Path data = Paths.get("stubs", "data", "md");
        MarketDataServer marketData = new MarketDataServer(new UserList(data.resolve("users.txt")),
                new SymbolList(data.resolve("symbols.txt")), settings);
        // The order server is closed by try-with-resources before the finally block runs, so it
        // stops before the SDK cleanup.
        try (OrderServer orders = new OrderServer(Paths.get("stubs", "data", "oe", "users.txt"), 0).start())
        {
            SDKServiceFactory sdk = SDKServiceFactory.getInstance();
            // The port passed here is the one start(0) returns. "demo" reappears as the first
            // folder of the settings path awaited below.
            sdk.loginMarketData(new MDAuthInfo("alice", "alice1", "demo",
                    List.of(new ServerIPAndPort("localhost", marketData.start(0)))));
            OEAuthInfo orderLogin = new OEAuthInfo();
            orderLogin.setUserName("alice");
            orderLogin.setPassword("alice1".toCharArray());
            // The server list is passed as a mutable ArrayList built from the immutable List.of.
            orderLogin.setServers(new ArrayList<>(List.of(new ServerIPAndPort("localhost", orders.getPort()))));
            sdk.loginOE(orderLogin);

            List<String> accounts = new ArrayList<>();
            for (AccountRecord account : sdk.getAccountsService().getAccounts())
            {
                accounts.add(account.getAccountNumber() + " " + account.getAccountName());
            }
            // Compared as an ordered list, so the accounts must come back in this order.
            assertEquals(List.of("10001 ALICE-CASH", "10002 ALICE-MARGIN"), accounts);

            // the order entry preferences an administrator saved for alice
            SettingsData security = SettingsData.createSettings(3, "views.defaults.oe", true);
            security.put("oe.key.requireVerification", "true");
            ((UserData) sdk.getUserData()).saveSetting(security);
            // The file is polled for rather than assumed to exist once saveSetting returns.
            // Without this wait, the security request could run before the setting has been
            // written.
            while (!Files.exists(settings.resolve("demo/alice/3/views.defaults.oe")))
            {
                Thread.sleep(50);
            }
            BlockingQueue<SDKSecuritySettingsEvent> securityAnswers = new LinkedBlockingQueue<>();
            sdk.getSettingsService().requestSecuritySettings("alice", "demo", securityAnswers::add);
            // poll returns null after 20 seconds, and the next line then fails with a
            // NullPointerException rather than an assertion.
            SDKSecuritySettingsEvent answer = securityAnswers.poll(20, TimeUnit.SECONDS);
            assertEquals(0, answer.getErrorCode());
            // True because the saved preference sets "oe.key.requireVerification" to "true".
            assertTrue(answer.getRecord().isOrderVerify());

            BlockingQueue<SymbolRecordEvent> quotes = new LinkedBlockingQueue<>();
            sdk.getSymbolService().subscribeSymbol(new SymbologyInfo("IBM"), new SymbolRecordListener()
            {
                public long getSupportedEventTypeMask()
                {
                    // All bits set, so no event type is filtered out.
                    return -1L;
                }

                public void handleEvent(SymbologyInfo symbol, SymbolRecordEvent event)
                {
                    quotes.add(event);
                }
            });
            // Only the first event is checked; later quote events stay in the queue unread.
            assertEquals(0, quotes.poll(20, TimeUnit.SECONDS).getStatus());

            BlockingQueue<OrderStatusRecord> states = new LinkedBlockingQueue<>();
            OrderEventListener orderListener = new OrderEventListener()
            {
                public long getNotifyTypeMask()
                {
                    return -1L;
                }

                public void handleEvent(OrderEvent event)
                {
                    // Any order event carrying an error fails with the server's message; events
                    // that are not order states are otherwise ignored.
                    assertEquals(0, event.getErrorCode(), event.getErrorMessage());
                    if (event.getEventObject() instanceof OrderStatusRecord)
                    {
                        states.add((OrderStatusRecord) event.getEventObject());
                    }
                }
            };
            NewOrderRecord order = new NewOrderRecord();
            order.setSymbolInfo(new SymbologyInfo("IBM"));
            order.setSide(OrderSideEnum.BUY);
            order.setQuantity(100);
            order.setOrderType(OrderTypeEnum.STOP);
            order.setStopPrice(500.0); // the order waits for its stop
            order.setExpires(OrderExpiresEnum.DAY);
            order.setAccountNumber(10001);
            order.setAccountName("ALICE-CASH");
            order.setDestination("DEMO");
            sdk.getOrderEntryService().newOrder(order, orderListener);
            // The stop price is far enough away that the order stays working, so it can still be
            // changed and canceled.
            OrderStatusRecord working = nextState(states, 2);

            ChangeOrderRecord change = new ChangeOrderRecord();
            // The change is built from the working state just received, and only the quantity is
            // altered.
            change.setOrderRecord(working);
            change.setQuantity(200);
            sdk.getOrderEntryService().changeOrder(change, orderListener);
            OrderStatusRecord changed = nextState(states, 11);
            // The replaced state carries the new 200 shares, not the original 100.
            assertEquals(200, ((OEMessage) changed.getOEMessage()).getNumShares());

            CancelOrderRecord cancel = new CancelOrderRecord();
            // The cancel targets the latest, replaced state rather than the first working one.
            cancel.setOrderToCancel(changed);
            sdk.getOrderEntryService().cancelOrder(cancel, orderListener);
            nextState(states, 6);

            BlockingQueue<OrderTrackingEvent> tracked = new LinkedBlockingQueue<>();
            OrderTrackingFilter myOrders = new OrderTrackingFilter();
            myOrders.addAccount(10001);
            // The tracking answer comes back through the queue, as the other requests' answers do.
            sdk.getOrderTrackingService().requestOrders(myOrders, tracked::add);
            List<OrderTrackingRecord> myTracked = tracked.poll(20, TimeUnit.SECONDS).getRecords();
            assertEquals(1, myTracked.size());
            // The single tracked order's last state keeps the order id of the first working state,
            // so the change and cancel stayed on one order.
            assertEquals(working.getOrderId(), myTracked.get(0).getLastOrderState().getOrderId());

            // a fill in alice's other account is no position of ALICE-CASH's
            order.setOrderType(OrderTypeEnum.MARKET);
            // The same record is sent again, now as a market order for the other account; its stop
            // price is still set.
            order.setAccountNumber(10002);
            order.setAccountName("ALICE-MARGIN");
            sdk.getOrderEntryService().newOrder(order, orderListener);
            // Positions are asked for only after the market order's state with this action has
            // come back.
            nextState(states, 65316);
            BlockingQueue<PositionResultsEvent> positions = new LinkedBlockingQueue<>();
            PositionQueryFilter myPositions = new PositionQueryFilter();
            // The filter names the account by name, while the tracking filter above used its
            // number.
            myPositions.addAccount("ALICE-CASH");
            sdk.getPositionService().requestOpenPositions(myPositions, positions::add);
            // Empty because the ALICE-CASH order was canceled and the fill went to ALICE-MARGIN.
            assertTrue(positions.poll(20, TimeUnit.SECONDS).getPositionList().isEmpty());
        }
        finally
        {
            // Runs even when a step fails, so a later test does not reuse this test's logins in
            // the singleton.
            SDKServiceFactory.getInstance().cleanup();
            marketData.stop();
        }
    }

    @Test
    void aCopiedStopOrderKeepsItsStopPrice()
    {
        NewOrderRecord order = new NewOrderRecord();
        order.setOrderType(OrderTypeEnum.STOP);
        order.setStopPrice(500.0);
        NewOrderRecord copy = new NewOrderRecord();
        // The stop price set on the original must be carried over to the copy.
        order.copyTo(copy, false);
        assertEquals(500.0, copy.getStopPrice());
    }

    @Test
    void aTargetModifyOfThePriceKeepsTheShares()
    {
        OEMessage target = OEMessageFactory.createOEMessage();
        target.addField(new OEFieldLong(22, 300));
        target.addField(new OEFieldDouble(61, 10.5));
        // The builder starts from the target record's values, so only the price changes: 10.5
        // becomes 11.0 while the shares stay 300.
        TargetDataRecordModify.Builder modify = new TargetDataRecordModify.Builder(new TargetDataRecord(target)).price(11.0);
        assertEquals(300, modify.getShares());
        assertEquals(11.0, modify.getPrice());
    }
}
