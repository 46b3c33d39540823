package com.rentazo.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rentazo.api.account.AccountRecord;
import com.rentazo.api.common.MDAuthInfo;
import com.rentazo.api.common.OEAuthInfo;
import com.rentazo.api.common.ServerIPAndPort;
import com.rentazo.api.ordertracking.OrderTrackingEvent;
import com.rentazo.api.ordertracking.OrderTrackingFilter;
import com.rentazo.api.position.PositionQueryFilter;
import com.rentazo.api.position.PositionResultsEvent;
import com.rentazo.api.settings.SDKSecuritySettingsEvent;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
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
 * order-entry stand-ins, reads its accounts and security settings, and tracks its orders and
 * positions.
 */
class SdkRoundTripTest
{
    @TempDir
    static Path settings;

    @Test
    @Timeout(120)
    void anSdkProgramLogsOnAndReadsItsAccounts() throws Exception
    {
        Path data = Paths.get("stubs", "data", "md");
        MarketDataServer marketData = new MarketDataServer(new UserList(data.resolve("users.txt")),
                new SymbolList(data.resolve("symbols.txt")), settings);
        try (OrderServer orders = new OrderServer(Paths.get("stubs", "data", "oe", "users.txt"), 0).start())
        {
            SDKServiceFactory sdk = SDKServiceFactory.getInstance();
            sdk.loginMarketData(new MDAuthInfo("alice", "alice1", "demo",
                    List.of(new ServerIPAndPort("localhost", marketData.start(0)))));
            OEAuthInfo orderLogin = new OEAuthInfo();
            orderLogin.setUserName("alice");
            orderLogin.setPassword("alice1".toCharArray());
            orderLogin.setServers(new ArrayList<>(List.of(new ServerIPAndPort("localhost", orders.getPort()))));
            sdk.loginOE(orderLogin);

            List<String> accounts = new ArrayList<>();
            for (AccountRecord account : sdk.getAccountsService().getAccounts())
            {
                accounts.add(account.getAccountNumber() + " " + account.getAccountName());
            }
            assertEquals(List.of("10001 ALICE-CASH", "10002 ALICE-MARGIN"), accounts);

            // the order entry preferences an administrator saved for alice
            SettingsData security = SettingsData.createSettings(3, "views.defaults.oe", true);
            security.put("oe.key.requireVerification", "true");
            ((UserData) sdk.getUserData()).saveSetting(security);
            while (!Files.exists(settings.resolve("demo/alice/3/views.defaults.oe")))
            {
                Thread.sleep(50);
            }
            BlockingQueue<SDKSecuritySettingsEvent> securityAnswers = new LinkedBlockingQueue<>();
            sdk.getSettingsService().requestSecuritySettings("alice", "demo", securityAnswers::add);
            SDKSecuritySettingsEvent answer = securityAnswers.poll(20, TimeUnit.SECONDS);
            assertEquals(0, answer.getErrorCode());
            assertTrue(answer.getRecord().isOrderVerify());

            BlockingQueue<OrderTrackingEvent> tracked = new LinkedBlockingQueue<>();
            OrderTrackingFilter myOrders = new OrderTrackingFilter();
            myOrders.addAccount(10001);
            sdk.getOrderTrackingService().requestOrders(myOrders, tracked::add);
            assertTrue(tracked.poll(20, TimeUnit.SECONDS).getRecords().isEmpty());

            BlockingQueue<PositionResultsEvent> positions = new LinkedBlockingQueue<>();
            PositionQueryFilter myPositions = new PositionQueryFilter();
            myPositions.addAccount("ALICE-CASH");
            sdk.getPositionService().requestOpenPositions(myPositions, positions::add);
            assertTrue(positions.poll(20, TimeUnit.SECONDS).getPositionList().isEmpty());
        }
        finally
        {
            SDKServiceFactory.getInstance().cleanup();
            marketData.stop();
        }
    }
}
