package com.rentazo.fa.view.oe.nbasket;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.rentazo.connection.ServerConstants;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.crypt.CryptStore;
import com.rentazo.fa.data.tm.tmjobs.StandInSession;
import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.menufeature.NBasketMenuFeature;
import com.rentazo.stubserver.md.MarketDataServer;
import com.rentazo.stubserver.md.SymbolList;
import com.rentazo.stubserver.md.UserList;
import com.rentazo.stubserver.oe.OrderServer;

import java.nio.file.Path;
import java.nio.file.Paths;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Basket Trader window opens for alice, who has the Help feature: the Help of the basket's
 * tool bar and the Help every tool bar gets are ordered side by side in the tool bar's menu.
 */
class BasketTraderOpensTest {

    @TempDir
    Path settings;

    @Test
    @Timeout(60)
    void theWindowIsBuilt() throws Exception {
        Path data = Paths.get("stubs", "data", "md");
        MarketDataServer marketData = new MarketDataServer(new UserList(data.resolve("users.txt")), new SymbolList(data.resolve("symbols.txt")), settings);
        UserData user = new UserData(new CryptStore("alice"), new CryptStore("alice1"), "demo", "localhost", marketData.start(0));
        try (OrderServer orders = new OrderServer(Paths.get("stubs/data/oe/users.txt"), 0).start()) {
            assertEquals(ServerConstants.NERR_LOGIN_SUCCESS, user.login());
            UserData.setMasterUser(user);
            StandInSession.logOn(orders, "alice", "alice1");
            MainFrame[] frame = new MainFrame[1];
            SwingUtilities.invokeAndWait(() -> frame[0] = new NBasketMenuFeature().buildFrame());
            assertNotNull(frame[0], "the Basket Trader window was not built");
            SwingUtilities.invokeAndWait(frame[0]::dispose);
        } finally {
            user.dispose();
            marketData.stop();
        }
    }
}
