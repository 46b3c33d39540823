/*
 * Drives the basket trader against a market-data server and an order server started for each test.
 * The tests build the window, compare the wave IDs of repeated sends and resolve symbols. They
 * also execute sliced waves until every order fills, check how the table sorts and generate copy
 * names. Before each test the user logs on to both servers and becomes the master user, and
 * afterwards both servers are closed. Swing work runs through invokeAndWait, so each assertion
 * sees the finished result.
 */
package com.rentazo.fa.view.oe.nbasket;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.rentazo.connection.ServerConstants;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.crypt.CryptStore;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.basket.BasketConstants;
import com.rentazo.fa.data.oe.basket.BasketData;
import com.rentazo.fa.data.oe.basket.BasketEntry;
import com.rentazo.fa.data.oe.basket.BasketTableField;
import com.rentazo.fa.data.oe.basket.OEBasketFieldList;
import com.rentazo.fa.data.oe.basket.SliceBasketEntryTreeNode;
import com.rentazo.fa.data.oe.basket.SymbolOEBAD;
import com.rentazo.fa.data.oe.fileblackbox.CSVFileOrderParser;
import com.rentazo.fa.data.tm.tmjobs.StandInSession;
import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.menufeature.NBasketMenuFeature;
import com.rentazo.fa.view.oe.basket.ResetBasketAction;
import com.rentazo.stubserver.md.MarketDataServer;
import com.rentazo.stubserver.md.SymbolList;
import com.rentazo.stubserver.md.UserList;
import com.rentazo.stubserver.oe.OrderServer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Basket Trader window opens for alice, who has the Help feature: the Help of the basket's
 * tool bar and the Help every tool bar gets are ordered side by side in the tool bar's menu. A
 * basket's waves, once filled, count as sent and filled in their slice rows and the Blotter Summary.
 */
class BasketTraderOpensTest {

    /**
     * JUnit makes a new temporary directory for each test. The market-data server keeps its
     * settings there, and the fill test writes its CSV file into it.
     */
    @TempDir
    Path settings;
    MarketDataServer marketData;
    UserData user;
    OrderServer orders;

    /**
     * Both servers are started with 0. The value the market-data start returns is passed to the
     * user as where to connect. The login must report success before the user is made master user
     * and the order session is opened.
     */
    @BeforeEach
    void logOn() throws Exception {
        Path data = Paths.get("stubs", "data", "md");
        marketData = new MarketDataServer(new UserList(data.resolve("users.txt")), new SymbolList(data.resolve("symbols.txt")), settings);
        user = new UserData(new CryptStore("alice"), new CryptStore("alice1"), "demo", "localhost", marketData.start(0));
        orders = new OrderServer(Paths.get("stubs/data/oe/users.txt"), 0).start();
        assertEquals(ServerConstants.NERR_LOGIN_SUCCESS, user.login());
        UserData.setMasterUser(user);
        StandInSession.logOn(orders, "alice", "alice1");
    }

    /**
     * Closes in the exact reverse of logOn's order: the order server, then the user, then the
     * market-data server. The user is therefore disposed before its server stops.
     */
    @AfterEach
    void logOff() throws Exception {
        orders.close();
        user.dispose();
        marketData.stop();
    }

    @Test
    @Timeout(60)
    void theWindowIsBuilt() throws Exception {
        // A one-element array lets the lambda on the event thread hand the frame back to the test
        // thread.
        MainFrame[] frame = new MainFrame[1];
        SwingUtilities.invokeAndWait(() -> frame[0] = new NBasketMenuFeature().buildFrame());
        assertNotNull(frame[0], "the Basket Trader window was not built");
        // Disposed on the event thread, so no window from this test is left open.
        SwingUtilities.invokeAndWait(frame[0]::dispose);
    }

    /** A basket named with a hyphen is sent again in the same minute; its wave ID gets "-2". */
    @Test
    @Timeout(60)
    void aHyphenatedBasketIsSentTwiceInAMinute() throws Exception {
        MainFrame[] frame = new MainFrame[1];
        SwingUtilities.invokeAndWait(() -> frame[0] = new NBasketMenuFeature().buildFrame());
        // The casts assume the feature builds an NBasketFrame whose basket table is an
        // NBasketTableView.
        NBasketTableView table = (NBasketTableView) ((NBasketFrame) frame[0]).getNBasketView().getBasketTable();
        String[] ids = new String[3];
        // Three sends in quick succession. If they take far less than a minute, at most one minute
        // boundary falls among them, so at least one neighbouring pair shares a minute.
        for (int i = 0; i < ids.length; i++) {
            table.prepareBasketEntryListForExecution(table.generateBasketEntryList(), "Pre-Open");
            ids[i] = table.getBasketExecutionWaveID();
        }
        // A minute that turns between two sends starts the count again.
        int first = ids[1].startsWith(ids[0]) ? 0 : 1;
        // If ids[1] does not start with ids[0], the minute turned between the first two sends.
        // Then first is 1, and ids[2] must equal ids[1] plus "-2". Otherwise ids[1] must equal
        // ids[0] plus "-2".
        assertEquals(ids[first] + "-2", ids[first + 1]);
        SwingUtilities.invokeAndWait(frame[0]::dispose);
    }

    /** A row's mistyped symbol, once corrected, resolves to the right one. */
    @Test
    @Timeout(60)
    void aCorrectedSymbolResolves() {
        // The same object is reused: the mistyped value must give null, and after the value
        // changes the lookup must give the corrected symbol, not the earlier result.
        SymbolOEBAD symbol = new SymbolOEBAD(BasketConstants.SYMBOL);
        symbol.setValue("GEE");
        assertNull(symbol.getSymbolData(true));
        symbol.setValue("GE");
        assertEquals("GE", symbol.getSymbolData(true).getDisplaySymbolString());
    }

    /** Slice and Execute at 50 %, then 100 % of the rest; the stand-in fills every order. */
    @Test
    @Timeout(60)
    void filledWavesCountAsSentAndFilled() throws Exception {
        // Polls every 50 ms until the destination list has arrived and holds DEMO, the destination
        // the CSV rows use. The test's timeout bounds this wait.
        while (OEServerConnection.getDestinations() == null || OEServerConnection.getDestinations().findDestination("DEMO") == null) {
            Thread.sleep(50);
        }
        Path file = settings.resolve("orders.csv");
        // Two limit orders: a buy of 200 GE and a sell of 150 KO.
        Files.write(file, ("Symbol,Side,Quantity,Order Type,Price,Destination,TIF,Account\n"
                + "GE,BUY,200,LMT,1000,DEMO,DAY,ALICE-CASH\nKO,SELL,150,LMT,1,DEMO,DAY,ALICE-CASH\n").getBytes(StandardCharsets.UTF_8));
        BasketData basket = new CSVFileOrderParser().parseFile(file.toFile());
        // Wave 1 slices 50 % of the blotter, and wave 2 asks for 100 % of what is left. For GE's
        // 200 shares that is 100, then the other 100, so after both waves every share should be
        // sent.
        for (int wave = 1; wave <= 2; wave++) {
            SliceBasketEntryTreeNode slice = basket.createSlices("Wave", 1, 1.0, new double[] {50 * wave}, false,
                    basket.getRootNode().getBlotter().getEntryList(), null, false)[0];
            slice.executeSlice(slice.getEntryList(), new HashMap<>(), "wave" + wave, "basket", "PR");
            for (BasketEntry row : slice.getEntryList().getEntryList()) {
                // Polls until the row has no child entries left, then requires its filled quantity
                // to equal its order size.
                while (!row.getChildrenEntries().isEmpty()) {
                    Thread.sleep(50);
                }
                assertEquals(row.getAttributeDoubleValue(BasketConstants.ORDER_SIZE), row.getAttributeDoubleValue(BasketConstants.FILLED_QUANTITY));
            }
        }
        // The first two summary rows are checked. Each must show its whole size sent and filled,
        // with both percentages at 1.0, which is 100 %.
        Iterator<BasketEntry> rows = basket.getRootNode().getBlotterSummary().getEntryList().iterator();
        for (int i = 0; i < 2; i++) {
            BasketEntry row = rows.next();
            double size = row.getAttributeDoubleValue(BasketConstants.BLOTTER_ORDER_SIZE);
            assertEquals(size, row.getAttributeDoubleValue(BasketConstants.SENT_QUANTITY));
            assertEquals(size, row.getAttributeDoubleValue(BasketConstants.FILLED_QUANTITY));
            assertEquals(1.0, row.getAttributeDoubleValue(BasketConstants.PERCENT_SENT));
            assertEquals(1.0, row.getAttributeDoubleValue(BasketConstants.PERCENT_FILLED));
        }
    }

    /** Sorting by Symbol keeps a new row that has no symbol yet, after the sorted rows. */
    @Test
    @Timeout(60)
    void sortingKeepsARowWithoutTheColumn() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            // A table over an empty basket, with only the symbol column added.
            NBasketTableModel model = new NBasketTable(new BasketData()).getModel();
            model.addColumns(new BasketTableField[] {OEBasketFieldList.get(BasketConstants.SYMBOL)});
            BasketEntry ge = new BasketEntry();
            SymbolOEBAD symbol = new SymbolOEBAD(BasketConstants.SYMBOL);
            symbol.setValue("GE");
            ge.putAttribute(symbol);
            BasketEntry blank = new BasketEntry();
            // The blank row is added before GE. A sort that left the order unchanged, or put the
            // blank row first, would fail the check.
            model.addRow(blank, false, false);
            model.addRow(ge, false, false);
            model.sort(model.findColumnIndex(BasketConstants.SYMBOL), true);
            assertEquals(List.of(ge, blank), List.of(model.getEntryAt(0), model.getEntryAt(1)));
        });
    }

    /** A legacy basket is copied while other baskets are named "Copy (draft)" and "Copy (old) of Orders". */
    @Test
    void aBasketIsCopiedBesideOtherCopyNames() {
        // An anonymous subclass exposes createCopyName by calling it from inside the subclass,
        // with 1 as the third argument.
        var action = new ResetBasketAction() {
            String copyName(String basketName, List<String> viewNames) {
                return createCopyName(basketName, viewNames, 1);
            }
        };
        // "Copy of Orders" is already taken, and the names with "(draft)" and "(old)" carry no
        // number, so the expected name is "Copy (2) of Orders".
        assertEquals("Copy (2) of Orders",
                action.copyName("Orders", List.of("Orders", "Copy (draft)", "Copy (old) of Orders", "Copy of Orders")));
    }
}
