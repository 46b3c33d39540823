/*
 * Drives a running order server and checks the position rows and account windows that the client
 * builds from its answers. Each test starts a server from the users file and logs on. It then
 * registers position queries through positions(), which feed the matching rows into a queue, and
 * makes a change on the server. Each step polls the queue for the next row, so every query must be
 * registered before the message whose answer it waits for. The account summary labels update on
 * their own, so shown() polls them. Each test logs off in its finally block, and the
 * try-with-resources closes the server.
 */
package com.rentazo.fa.data.oe.orderjobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rentazo.fa.data.MessageTableRowAdaptor;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OEServerConnectionImpl;
import com.rentazo.fa.data.oe.currencies.Currencies;
import com.rentazo.fa.data.oe.fields.SummaryFields;
import com.rentazo.fa.data.oe.positions.PositionDataCollection;
import com.rentazo.fa.data.oe.positions.PositionDataListener;
import com.rentazo.fa.data.oe.positions.PositionQuery;
import com.rentazo.fa.data.oe.positions.PositionRequeryListener;
import com.rentazo.fa.data.tm.tmjobs.LocalSettingsUser;
import com.rentazo.fa.event.oe.PositionEvent;
import com.rentazo.fa.view.oe.OEAccountTabbedFrame;
import com.rentazo.fa.view.oe.OESummaryHeaderView;
import com.rentazo.fa.view.oe.OrderMoveService;
import com.rentazo.stubserver.oe.OrderServer;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.IntStream;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import com.rentazo.fa.data.tm.tmjobs.StandInSession;

/**
 * Edit Position and Remove Position of the account windows: with the open positions of alice's
 * cash account in view, editing the IBM position bought today to 500 shows it at 500 and the
 * edited price, and removing it takes it out of the open positions.
 */
class EditRemovePositionTest
{
    @Test
    void anEditedPositionShowsItsNewSizeAndARemovedOneLeaves() throws Exception
    {
        LocalSettingsUser.install();
        try (OrderServer server = new OrderServer(Paths.get("stubs/data/oe/users.txt"), 0).start())
        {
            StandInSession.logOn(server, "alice", "alice1");
            // Waits up to 10 s for the account list to fill, so the buy goes out once the accounts
            // have come. On timeout the test carries on, and the later polls then fail.
            long end = System.currentTimeMillis() + 10_000;
            while (OEServerConnection.getAccountCollection().getAccountListMinusReadOnly().size() < 2
                    && System.currentTimeMillis() < end)
            {
                Thread.sleep(50);
            }
            // A limit buy of 300 IBM at 140.25 in account 10001, sent before the open-positions
            // query exists; the query's answer then shows its position.
            OEServerConnection.sendMessage(StandInSession.limitBuy("E1", 10001, "IBM", 140.25, 300));

            BlockingQueue<OEMessage> rows = positions(10001, 1, 24586, 24576);
            OEMessage row = rows.poll(10, TimeUnit.SECONDS);
            // Skips any IBM row whose size is not 300. Each poll waits up to 10 s, and a null poll
            // ends the loop and fails the next assert.
            while (row != null && row.getLong(65284).getInteger() != 300)
            {
                row = rows.poll(10, TimeUnit.SECONDS);
            }
            assertTrue(row != null, "the bought position is not in view");

            // After the edit, the very next row must be the edited one at size 500 and price
            // 139.5. Any other IBM row queued in between would fail these asserts.
            OEServerConnectionImpl.changeOvernightPosition(10001, "IBM", 1, 139.5, 500, Currencies.getCurrencyByName("USD"),
                    13, "count");
            row = rows.poll(10, TimeUnit.SECONDS);
            assertTrue(row != null, "the edited position did not come back");
            assertEquals(500, row.getLong(65284).getInteger());
            assertEquals(139.5, row.getDoubleValue(24601), 1e-9);

            OEServerConnectionImpl.removeOvernightPosition(10001, "IBM", 13, "USD", null);
            row = rows.poll(10, TimeUnit.SECONDS);
            assertTrue(row != null, "the removed position did not leave");
            // 24576 is the second id the query admits; a position that leaves comes back as a row
            // with this id.
            assertEquals(24576, row.getID());
        }
        finally
        {
            OEServerConnection.sendLogoff();
        }
    }

    /**
     * An Add Entry (76) of carol's opens a position at its price, and Clear Account (16128), which
     * her logon allows as it does moving orders to another account, takes it out; Account+'s
     * summary counts the entry's trade, then none, and its order log is asked afresh.
     */
    @Test
    void anEntryOpensAPositionAndClearAccountTakesItOut() throws Exception
    {
        LocalSettingsUser.install();
        OEAccountTabbedFrame[] frame = new OEAccountTabbedFrame[1];
        try (OrderServer server = new OrderServer(Paths.get("stubs/data/oe/users.txt"), 0).start())
        {
            // The frame is built on the event thread before logon. It is given carol's account
            // 20001 only after logon, once the account collection holds it. The one-element array
            // lets the lambdas set and read it.
            SwingUtilities.invokeAndWait(() -> frame[0] = new OEAccountTabbedFrame());
            StandInSession.logOn(server, "carol", "carol1");
            SwingUtilities.invokeAndWait(() -> frame[0].handleAccountMessage(OEServerConnection.getAccountCollection().getAccount(20001)));
            // Two queries on the same account: open positions (type 1, rows 24586 and removals
            // 24576) and trade history (type 4, rows 24589 and query starts 24631).
            BlockingQueue<OEMessage> rows = positions(20001, 1, 24586, 24576);
            BlockingQueue<OEMessage> history = positions(20001, 4, 24589, 24631);
            // the order log of Account+ on the account, which empties when asked to query again
            BlockingQueue<String> requeries = new LinkedBlockingQueue<>();
            // Only initiateRequery matters here; each call puts one token in the queue that the
            // last assert waits on.
            PositionDataCollection.getInstance().addRequeryListener(new PositionRequeryListener() {
                public void initiateRequery()
                {
                    requeries.add("requery");
                }

                public void setCollectionID(int collectionID)
                {
                }
            }, Set.of("CAROL-MARGIN"), null);
            // Add Entry for 120 IBM at 141.25 into account 20001. Field 26 is 1 here and 2 in the
            // later sell, which the sell's comment names as selling.
            OEMessage entry = OEMessageFactory.createOEMessage(76);
            entry.addField(new OEFieldLong(26, 1));
            entry.addField(new OEFieldString(19, "IBM"));
            entry.addField(new OEFieldLong(36, 120));
            entry.addField(new OEFieldDouble(62, 141.25));
            entry.addField(new OEFieldLong(60, 20001));
            OEServerConnection.sendMessage(entry);
            OEMessage row = rows.poll(10, TimeUnit.SECONDS);
            assertTrue(row != null && row.getID() == 24586, "the entry opened no position");
            assertEquals(120, row.getLong(65284).getInteger());
            assertEquals(141.25, row.getDoubleValue(24601), 1e-9);

            // shown() waits for the text, and the assert then compares whatever was last shown.
            assertEquals("1", shown(totalTrades(frame[0]), "1"));
            // selling 40 of them a point up closes 40.00, which the summary header shows
            OEServerConnection.sendMessage(entry.replaceField(new OEFieldLong(26, 2)).replaceField(new OEFieldLong(36, 40))
                    .replaceField(new OEFieldDouble(62, 142.25)));
            // 120 bought less 40 sold leaves a position of 80.
            assertEquals(80, rows.poll(10, TimeUnit.SECONDS).getLong(65284).getInteger());
            // 40 shares × (142.25 − 141.25) = 40.00 closed.
            assertEquals("40.00", shown(closedPL(frame[0]), "40.00"));

            // Both rights come from carol's logon and must hold before clearAccount is called.
            assertTrue(OEServerConnection.getConnectedMessage().canClearAccount());
            assertTrue(OrderMoveService.canCurrentUserMoveOrders(), "carol may not move orders");
            OEServerConnectionImpl.clearAccount(20001);
            row = rows.poll(10, TimeUnit.SECONDS);
            assertTrue(row != null, "the cleared position did not leave");
            assertEquals(24576, row.getID());
            // the trade history had the entry's fill and is answered afresh, now without it
            row = history.poll(10, TimeUnit.SECONDS);
            while (row != null && row.getID() != 24589)
            {
                row = history.poll(10, TimeUnit.SECONDS);
            }
            assertTrue(row != null, "the entry made no trade history row");
            while (row != null && row.getID() != 24631)
            {
                row = history.poll(10, TimeUnit.SECONDS);
            }
            assertTrue(row != null, "the trade history was not answered afresh");
            // No row within 2 s of the fresh start means the new answer holds no IBM trade.
            assertTrue(history.poll(2, TimeUnit.SECONDS) == null, "the trade history kept a row");
            assertEquals("0", shown(totalTrades(frame[0]), "0"), "Account+'s summary kept the cleared trade");
            assertEquals("0.00", shown(closedPL(frame[0]), "0.00"), "Account+'s summary header kept the closed P&L");
            assertTrue(requeries.poll(30, TimeUnit.SECONDS) != null, "the order log was not asked afresh");
        }
        finally
        {
            // Disposes of the frame on the event thread even when an assert failed.
            SwingUtilities.invokeAndWait(() -> frame[0].dispose());
            OEServerConnection.sendLogoff();
        }
    }

    /** @return Account+'s summary's Total Trades */
    private static JLabel totalTrades(OEAccountTabbedFrame frame)
    {
        // The summary view keys its value labels by their caption.
        return frame.getSummaryView().getNameValuePairs().get("Total Trades");
    }

    /** @return Account+'s summary header's Closed P&L */
    private static JLabel closedPL(OEAccountTabbedFrame frame) throws Exception
    {
        // The header is read from the frame's private summaryHeader field by reflection. Renaming
        // that field makes this throw NoSuchFieldException.
        Field header = OEAccountTabbedFrame.class.getDeclaredField("summaryHeader");
        header.setAccessible(true);
        return ((OESummaryHeaderView) header.get(frame)).getNameValuePairs().get(SummaryFields.plClosedField.toString());
    }

    /** @return the label's text once it shows the given value, or after 15 s */
    private static String shown(JLabel label, String value) throws InterruptedException
    {
        // Checks every 100 ms for up to 15 s. It returns the text either way, so a failing assert
        // shows the last value.
        for (long end = System.currentTimeMillis() + 15_000; !value.equals(label.getText()) && System.currentTimeMillis() < end; )
        {
            Thread.sleep(100);
        }
        return label.getText();
    }

    /**
     * @return the IBM rows of the given ids and the query starts (24631) of the account's position
     *         query of a type (24582), as the account windows query them (1 open positions, 4 trade history)
     */
    static BlockingQueue<OEMessage> positions(int account, int type, int... ids)
    {
        // The search sets field 248 to 1 and puts the account in field 60, as the account windows'
        // queries do.
        OEMessage search = OEMessageFactory.createOEMessage();
        search.addField(new OEFieldLong(248, 1));
        search.addField(new OEFieldLong(60, account));
        BlockingQueue<OEMessage> rows = new LinkedBlockingQueue<>();
        PositionDataCollection.getInstance().submitQuery(new PositionQuery(search, type), new PositionDataListener() {
            public void queryUpdate(PositionEvent event)
            {
                Object update = event.getUpdateEvent().getUpdate();
                // An update comes either wrapped in a table-row adaptor or as the message itself.
                OEMessage row = update instanceof MessageTableRowAdaptor
                        ? ((MessageTableRowAdaptor) update).getOrderMessage() : (OEMessage) update;
                // Only IBM rows and query starts (24631) are queued; null rows are dropped.
                if (row != null && ("IBM".equals(row.getSymbol()) || row.getID() == 24631))
                {
                    rows.add(row);
                }
            }

            public int getQueryType()
            {
                return type;
            }

            public boolean validateMessage(OEMessage message)
            {
                // Admits only messages whose id is listed; with (24586, 24576) it takes open rows
                // and removals.
                return IntStream.of(ids).anyMatch(id -> id == message.getID());
            }

            public void lostConnection()
            {
            }
        });
        // Returns at once; rows arrive later on the collection's thread, and the caller polls the
        // queue.
        return rows;
    }
}
