/*
 * Starts the market-data stub server on a free port with a temporary settings folder, logs one
 * user on before the tests, and disposes the user and stops the server after them. The contracts
 * helper turns the callback answer of a futures contract list request into a future, so a test can
 * wait for either the leg names and spreads or an error code. The spread test then subscribes to a
 * calendar spread and polls its symbol data until both prices are in.
 */
package com.rentazo.fa.data.chartjobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rentazo.connection.ServerConstants;
import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.crypt.CryptStore;
import com.rentazo.fa.data.future.spreads.FutureLeg;
import com.rentazo.fa.data.future.spreads.FuturesSymbolRequestListener;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.view.future.spreads.FutureSpreadsUtil;
import com.rentazo.stubserver.md.MarketDataServer;
import com.rentazo.stubserver.md.SymbolList;
import com.rentazo.stubserver.md.UserList;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Spread Matrix's data from the market-data stand-in: the contracts and exchange spreads of a
 * futures root, and a calendar spread's quote, which is below zero when the far contract is
 * dearer.
 */
class SpreadMatrixDataTest
{
    /**
     * Given to the stub server as the folder where it keeps user settings; JUnit creates it before
     * logOn and deletes it after the class.
     */
    @TempDir
    static Path settings;
    static MarketDataServer server;
    static UserData user;

    @BeforeAll
    static void logOn() throws Exception
    {
        Path data = Paths.get("stubs", "data", "md");
        server = new MarketDataServer(new UserList(data.resolve("users.txt")), new SymbolList(data.resolve("symbols.txt")), settings);
        // Port 0 lets the server pick a free port, and start returns that port, which the user
        // then connects to.
        user = new UserData(new CryptStore("bob"), new CryptStore("bob1"), "demo", "localhost", server.start(0));
        assertEquals(ServerConstants.NERR_LOGIN_SUCCESS, user.login());
    }

    @AfterAll
    static void logOff() throws Exception
    {
        user.dispose();
        server.stop();
    }

    /** The answer to a contract list request: the legs and spreads, or the error code. */
    private static CompletableFuture<Object> contracts(String root, int exchange)
    {
        CompletableFuture<Object> answer = new CompletableFuture<>();
        // The listener completes the same future from whichever callback fires, so the future
        // holds a list of two lists on success and an Integer error code on failure.
        user.getPortfolio().getServerConnection().sendFuturesSymbolRequest(root, exchange, new FuturesSymbolRequestListener()
        {
            @Override
            public void dataReceived(String name, int exchangeID, List<FutureLeg> legs, List<String> spreads)
            {
                // The legs are reduced to their names so the answer can be compared with plain
                // strings.
                answer.complete(List.of(legs.stream().map(FutureLeg::getName).collect(Collectors.toList()), spreads));
            }

            @Override
            public void errorReceived(int errorCode)
            {
                answer.complete(errorCode);
            }
        });
        return answer;
    }

    /**
     * The later contract wins whichever argument holds it: H27 (March 2027) comes after Z26
     * (December 2026).
     */
    @Test
    void theLaterOfATabAndItsFilterStartContractIsTaken()
    {
        assertEquals("ESH27", FutureSpreadsUtil.getMostRecentStartContractFromFilter("ESZ26", "ESH27"));
        assertEquals("ESH27", FutureSpreadsUtil.getMostRecentStartContractFromFilter("ESH27", "ESZ26"));
    }

    @Test
    @Timeout(30)
    void rootListsItsContractsAndSpreadsWhichQuote() throws Exception
    {
        assertEquals(List.of(List.of("ESH27", "ESM27", "ESU27"), List.of("ESH27-ESM27", "ESH27-ESU27", "ESM27-ESU27")),
                contracts("ES", 20).get(20, TimeUnit.SECONDS));
        // The root ZZ is answered through errorReceived, so the future holds this Integer code,
        // not lists.
        assertEquals(0x1100, contracts("ZZ", 20).get(20, TimeUnit.SECONDS));

        SymbologyInfo spread = new SymbologyInfo("ESH27-ESM27");
        spread.setExchangeCode(20);
        // The listener does nothing; subscribing is what makes the portfolio fill symbolData,
        // which the loop below polls.
        SymbolData symbolData = user.getPortfolio().addSymbolChangedListener(spread, new NSymbolChangedListener()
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
        });
        // Waits until the symbol info and both prices are present and attribute 34 is non-zero;
        // the loop has no limit of its own, so the 30-second @Timeout ends a stalled wait.
        while (symbolData.getTSymInfo() == null || symbolData.getAttribute(35) == null || symbolData.getAttribute(34) == null
                || ((PriceAD) symbolData.getAttribute(34)).getLongValue() == 0)
        {
            Thread.sleep(50);
        }
        assertTrue(symbolData.getTSymInfo().isFutureSpread());
        double bid = ((PriceAD) symbolData.getAttribute(35)).getDoubleValue();
        double ask = ((PriceAD) symbolData.getAttribute(34)).getDoubleValue();
        // Example of a passing quote: bid -3.5 and ask -3.25, both below zero, with the ask above
        // the bid and above -500.
        assertTrue(bid < ask && ask < 0 && ask > -500, "bid " + bid + ", ask " + ask);
    }
}
