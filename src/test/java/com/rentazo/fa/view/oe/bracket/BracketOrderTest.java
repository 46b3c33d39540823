/*
 * Places a two-leg bracket order through the bracketed order view against stub market data and
 * order servers, then checks the fill that comes back. It logs a user on to both servers and waits
 * for accounts and for IBM's price attributes. On the event thread it fills the ticket's size,
 * price, leg prices and leg destinations, checks the legs table and submits. It takes the queued
 * message whose field 25 is 65316 and checks its symbol, quantity, destination and nested legs,
 * then checks that the no-account banner has no height.
 */
package com.rentazo.fa.view.oe.bracket;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rentazo.connection.ServerConstants;
import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.crypt.CryptStore;
import com.rentazo.fa.data.oe.OEFieldMessage;
import com.rentazo.fa.data.oe.OEFieldPrice;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.fa.view.autocomplete.AutoCompleteComboBox;
import com.rentazo.fa.view.banner.BannerPanelUser;
import com.rentazo.fa.view.oe.futures.SpinnerSkin;
import com.rentazo.stubserver.md.MarketDataServer;
import com.rentazo.stubserver.md.SymbolList;
import com.rentazo.stubserver.md.UserList;
import com.rentazo.stubserver.oe.OrderServer;

import java.awt.Component;
import java.awt.Container;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;
import com.rentazo.fa.data.tm.tmjobs.StandInSession;

/**
 * A bracket order as the Bracketed order window sends it: a parent for a symbol with its two legs
 * inside, each leg at its own price with the destination typed in its Dest cell and with the
 * ticket's side and quantity, is filled by the order stand-in as one order, which Track Executions
 * lists under the symbol on its exchange.
 */
class BracketOrderTest
{
    /**
     * JUnit gives each run a fresh temporary directory, which is passed to MarketDataServer as its
     * third argument.
     */
    @TempDir
    Path settings;

    /**
     * Depth-first search that returns the first component of the type in child order, checking a
     * component before its own children, or null when there is none.
     */
    private static <T> T find(Container container, Class<T> type)
    {
        for (Component component : container.getComponents())
        {
            if (type.isInstance(component))
            {
                return type.cast(component);
            }
            if (component instanceof Container)
            {
                T found = find((Container) component, type);
                if (found != null)
                {
                    return found;
                }
            }
        }
        return null;
    }

    /** the text the table shows in the cell of the row under the column named */
    private static String cell(JTable table, int row, String column)
    {
        // Walks the column names from view index 0 until one matches, which is the index form
        // prepareRenderer takes.
        int col = 0;
        while (!table.getColumnName(col).equals(column))
        {
            col++;
        }
        return table.prepareRenderer(table.getCellRenderer(row, col), row, col).toString();
    }

    @Test
    @Timeout(60)
    void bracketIsFilledAsOneOrder() throws Exception
    {
        Path data = Paths.get("stubs", "data", "md");
        MarketDataServer marketData = new MarketDataServer(new UserList(data.resolve("users.txt")), new SymbolList(data.resolve("symbols.txt")), settings);
        UserData user = new UserData(new CryptStore("alice"), new CryptStore("alice1"), "demo", "localhost", marketData.start(0));
        BlockingQueue<OEMessage> orderData = new LinkedBlockingQueue<>();
        // Registered before the servers start so that no message with ID 16 is missed; each one is
        // queued for the polls after submission.
        StandInSession.collect(this, orderData, message -> message.getID() == 16);
        try (OrderServer orders = new OrderServer(Paths.get("stubs/data/oe/users.txt"), 0).start())
        {
            assertEquals(ServerConstants.NERR_LOGIN_SUCCESS, user.login());
            UserData.setMasterUser(user);
            StandInSession.logOn(orders, "alice", "alice1");
            while (OEServerConnection.getAccountCollection() == null || OEServerConnection.getAccountCollection().getAccountListMinusReadOnly().isEmpty())
            {
                Thread.sleep(50);
            }

            BracketedOrderView[] made = new BracketedOrderView[1];
            SwingUtilities.invokeAndWait(() -> {
                made[0] = new BracketedOrder().view;
                made[0].symbolChanged("IBM");
            });
            BracketedOrderView view = made[0];
            SymbolData ibm = user.getPortfolio().addSymbolChangedListener(new SymbologyInfo("IBM"), view);
            // Waits until attributes 116, 34 and 35 of IBM all hold PriceAD values; only the
            // test's 60 s timeout bounds the loop.
            while (!(ibm.getAttribute(116) instanceof PriceAD) || !(ibm.getAttribute(34) instanceof PriceAD) || !(ibm.getAttribute(35) instanceof PriceAD))
            {
                Thread.sleep(50);
            }
            BracketOrderLegsView[] legs = new BracketOrderLegsView[1];
            JTable[] table = new JTable[1];
            // the Dest column and the number of legs
            int[] dest = new int[2];
            SwingUtilities.invokeAndWait(() -> {
                legs[0] = find(view, BracketOrderLegsView.class);
                legs[0].setSymbolDataAll(ibm);
                // the quantity and base price as typed in the ticket, with the side it first shows
                find(view, SpinnerSkin.StyledSizeSpinner.class).setValue(300);
                find(view, SpinnerSkin.StyledPriceSpinner.class).setPrice(140.0);
                double price = 130;
                for (OEMessage leg : legs[0].getOrderLegs())
                {
                    // price += 20 adds before the value is used, so starting from 130 the two legs
                    // get 150 and then 170, the values the table check below expects.
                    leg.replaceField(new OEFieldPrice(61, price += 20));
                }
                // each leg's destination typed in its Dest cell, which completes "ns" to NSDQ
                table[0] = find(legs[0], JTable.class);
                // dest[0] ends as the Dest column's index and dest[1] holds the row count; one
                // array lets both leave the lambda.
                while (!table[0].getColumnName(dest[0]).equals(OrderEntryStrings.LABEL_DESTINATION))
                {
                    dest[0]++;
                }
                dest[1] = table[0].getRowCount();
            });
            // One invokeAndWait per row: editCellAt opens the combo editor, the typed text is
            // committed, and the next row starts only after this call returns.
            for (int row = 0; row < dest[1]; row++)
            {
                int leg = row;
                SwingUtilities.invokeAndWait(() -> {
                    table[0].editCellAt(leg, dest[0]);
                    AutoCompleteComboBox box = (AutoCompleteComboBox) table[0].getEditorComponent();
                    ((JTextField) box.getEditor().getEditorComponent()).setText("ns");
                    box.commitEdit();
                });
            }
            // each leg's row shows the quantity and the price it is sent with
            String[] shown = new String[dest[1]];
            SwingUtilities.invokeAndWait(() -> {
                for (int row = 0; row < dest[1]; row++)
                {
                    shown[row] = cell(table[0], row, OrderEntryStrings.LABEL_QUANTITY) + " " + cell(table[0], row, OrderEntryStrings.LABEL_PRICE);
                }
            });
            // Each leg shows the ticket's 300 and its own price with two decimals.
            assertArrayEquals(new String[] {"300 150.00", "300 170.00"}, shown);
            SwingUtilities.invokeAndWait(() -> view.verifyAndSubmitOrder(legs[0]));

            OEMessage filled = orderData.poll(10, TimeUnit.SECONDS);
            // Skips queued messages until one has 65316 in field 25; each poll waits up to 10 s,
            // so the loop ends with null once the queue stays empty that long.
            while (filled != null && filled.getLong(25).getInteger() != 65316)
            {
                filled = orderData.poll(10, TimeUnit.SECONDS);
            }
            assertTrue(filled != null, "the bracket order was not filled");
            assertEquals("IBM", filled.getSymbol());
            assertEquals(300, filled.getLong(38).getInteger());
            assertEquals("NSDQ", filled.getString(42));
            assertTrue(StandInSession.tracked(filled, "IBM", ibm.getExchangeInt()), "Track Executions lists the fill under IBM");
            int legCount = 0;
            // Every nested leg must carry the ticket's side and quantity, and the count makes sure
            // the fill holds exactly the two legs that were sent.
            for (Object field : filled.findFieldsIterable(672))
            {
                OEMessage leg = ((OEFieldMessage) field).getMessage();
                assertEquals(1, leg.findField(26).getDataAsInt(), "the leg's side");
                assertEquals(300, leg.findField(22).getDataAsInt(), "the leg's quantity");
                assertNotEquals(35, leg.findField(27).getDataAsInt(), "the leg's order type");
                legCount++;
            }
            assertEquals(2, legCount);

            // with ALICE-CASH chosen the red no-account banner stays hidden past its half-second
            // delay and its slide in
            Thread.sleep(1000);
            int[] banner = new int[1];
            // Reads the preferred height of the banner's parent, not of the banner itself, on the
            // event thread.
            SwingUtilities.invokeAndWait(() -> banner[0] = find(legs[0], BannerPanelUser.class).getParent().getPreferredSize().height);
            assertEquals(0, banner[0], "the no-account banner's height");
        }
        finally
        {
            // The order server has already closed through the try-with-resources; this logs off,
            // removes the collector, disposes the user and stops market data.
            OEServerConnection.sendLogoff();
            EventRegistry.removeListener("OEMessageReceivedEvent", this);
            user.dispose();
            marketData.stop();
        }
    }
}
