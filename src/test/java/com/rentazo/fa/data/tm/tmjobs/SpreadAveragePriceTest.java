/*
 * Starts a local MarketDataServer with a fresh settings directory and logs a user on. It then
 * builds two filled option legs and a parent spread message, all tied to spread id S1, and checks
 * the Trade Manager's average price computed over the composite row. Each leg first subscribes to
 * its option and waits for attribute 1795 to arrive, so that OEUtil.addContractSize sees the
 * option's market data before the row is built. The expected value is the bought leg's 9.11 minus
 * the sold leg's 5.11, which gives 4.00.
 */
package com.rentazo.fa.data.tm.tmjobs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.rentazo.connection.ServerConstants;
import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.crypt.CryptStore;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.tm.calculator.provider.AbstractCalculatorProvider.SymbolDomain;
import com.rentazo.fa.data.tm.composite.UnitComposite;
import com.rentazo.fa.data.tm.field.TMFieldBundle;
import com.rentazo.fa.data.tm.field.TMFields;
import com.rentazo.fa.data.tm.symbol.CompleteSymbolKey;
import com.rentazo.fa.data.tm.symbol.RequestSymbolKey;
import com.rentazo.fa.data.tm.symbol.SymbolGroup;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.stubserver.md.MarketDataServer;
import com.rentazo.stubserver.md.SymbolList;
import com.rentazo.stubserver.md.UserList;
import com.rentazo.util.OEUtil;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Trade Manager's Avg Price of an option spread: the Spreads ticket gives each leg the contract
 * size of the option's market data, by which the spread's row turns its legs' fill prices into the
 * spread's price (a call bought at 9.11 and one sold at 5.11 are a debit of 4.00).
 */
class SpreadAveragePriceTest
{
    /**
     * JUnit creates this directory for each run and deletes it afterwards, and the
     * MarketDataServer is given it for its settings.
     */
    @TempDir
    Path settings;

    /**
     * This listener ignores every change and reports a mask of 0. It is used only because
     * addSymbolChangedListener takes a listener when it hands back a symbol's data.
     */
    private static final NSymbolChangedListener NO_LISTENER = new NSymbolChangedListener()
    {
        @Override
        public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent event)
        {
        }

        @Override
        public int getChangeTypeMask()
        {
            return 0;
        }
    };

    /** A filled leg of the spread S1, with the fields the Spreads ticket gives it. */
    private static OEMessage leg(UserData user, String option, int side, double price) throws InterruptedException
    {
        // Subscribing starts filling this SymbolData from the server, and the loop below polls it.
        SymbolData symbolData = user.getPortfolio().addSymbolChangedListener(new SymbologyInfo(option), NO_LISTENER);
        // the quote's contract size, or nothing once the quote had time enough to come
        for (long end = System.currentTimeMillis() + 5000; symbolData.getAttribute(1795) == null && System.currentTimeMillis() < end;)
        {
            // The loop polls every 50 ms for at most 5 seconds. If attribute 1795 never comes, the
            // leg is still built, and the average price assertion is the check that fails.
            Thread.sleep(50);
        }
        OEMessage leg = OEMessageFactory.createOEMessage(16);
        // The id is built from the side, so the legs get distinct ids "S1-L1" and "S1-L2", and
        // both name "S1" in field 684.
        leg.addField(new OEFieldString(17, "S1-L" + side));
        leg.addField(new OEFieldString(684, "S1"));
        leg.addField(new OEFieldLong(681, 3));
        leg.addField(new OEFieldLong(245, 2));
        leg.setSymbol(option);
        leg.setTradeType(side);
        // The bought leg passes 9.11 here and the sold leg passes 5.11.
        leg.addField(new OEFieldDouble(24601, price));
        // This call runs after the wait above, so symbolData has had time to receive attribute
        // 1795.
        OEUtil.addContractSize(leg, symbolData);
        return leg;
    }

    @Test
    @Timeout(30)
    void aSpreadsAveragePriceIsItsLegsDebit() throws Exception
    {
        Path data = Paths.get("stubs", "data", "md");
        MarketDataServer server = new MarketDataServer(new UserList(data.resolve("users.txt")),
            new SymbolList(data.resolve("symbols.txt")), settings);
        UserData user = new UserData(new CryptStore("bob"), new CryptStore("bob1"), "demo", "localhost", server.start(0));
        try
        {
            assertEquals(ServerConstants.NERR_LOGIN_SUCCESS, user.login());
            // Installed after a successful login and before any leg or row is built.
            LocalSettingsUser.install();
            OEMessage bought = leg(user, "IBMC1927140.000", 1, 9.11);
            OEMessage sold = leg(user, "IBMC1927150.000", 2, 5.11);
            OEMessage spread = OEMessageFactory.createOEMessage(16);
            spread.addField(new OEFieldString(17, "S1"));
            spread.addField(new OEFieldLong(681, 3));
            SymbolData ibm = user.getPortfolio().addSymbolChangedListener(new SymbologyInfo("IBM"), NO_LISTENER);
            CompleteSymbolKey key = CompleteSymbolKey.builder().symbolDomain(SymbolDomain.PRIMARY).symbolData(ibm).build();
            // The group is keyed by the IBM underlying and marked as a mock.
            SymbolGroup group = SymbolGroup.builder(RequestSymbolKey.from(ibm)).primary(key).isMock(true).build();
            // The row is built with id "S1", the IBM group, an empty list, the two legs and the
            // one spread message.
            UnitComposite row = UnitComposite.create("S1", group, List.of(), List.of(bought, sold), List.of(spread));

            // Worked value: 9.11 − 5.11 = 4.00, shown with two decimals.
            assertEquals("4.00", TMFields.getFieldByStringKey(TMFieldBundle.CB_AVERAGE_PRICE).calculateCompositeValue(row)
                    .getDisplayString());
        }
        finally
        {
            // Runs even when an assertion fails: the user is disposed before the server it is
            // connected to is stopped.
            user.dispose();
            server.stop();
        }
    }
}
