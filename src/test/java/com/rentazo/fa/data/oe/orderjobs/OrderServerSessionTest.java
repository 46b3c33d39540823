/*
 * Tests the order-server session end to end against a stub OrderServer: change and cancel of a
 * working order, Cxl Last, done aways, custom text with stale-order delete, and account values
 * kept on the server. Each test logs on through StandInSession and sends messages through the
 * static OEServerConnection. It then polls the singleton OEPendingOrdersCollection with await, or
 * a queue fed by StandInSession.collect, until the server's reply shows. The Swing cases find
 * dialogs among the open windows with find and work them on the event thread. Logoff sits in each
 * finally because the connection and the working-orders collection are shared by every test.
 */
package com.rentazo.fa.data.oe.orderjobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rentazo.connection.ServerConstants;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.crypt.CryptStore;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldExchange;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldOrderID;
import com.rentazo.fa.data.oe.OEFieldPrice;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OEServerConnectionImpl;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.PLEpoch;
import com.rentazo.fa.data.oe.PLValue;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributeFactory;
import com.rentazo.fa.data.oe.pending.OEPendingOrdersCollection;
import com.rentazo.fa.data.plugin.action.defaultactions.SingleOrderAction;
import com.rentazo.fa.data.tm.tmjobs.LocalSettingsUser;
import com.rentazo.fa.data.tm.tmjobs.StandInSession;
import com.rentazo.fa.view.OEMessageCollector;
import com.rentazo.fa.view.oe.ModifyCustomTextAction;
import com.rentazo.fa.view.oe.OEAccountDoneAway;
import com.rentazo.fa.view.oe.OEAccountView;
import com.rentazo.stubserver.md.MarketDataServer;
import com.rentazo.stubserver.md.SymbolList;
import com.rentazo.stubserver.md.UserList;
import com.rentazo.stubserver.oe.OrderServer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * Change and Cancel of the account windows' working orders: a stop order sent by the ticket's
 * order action is held by the client's working orders; the order action handed the order's own
 * fields with a new size changes it, and the cancel the account windows build takes it out.
 */
class OrderServerSessionTest
{
    @Test
    @Timeout(30)
    void aWorkingOrderIsChangedAndCanceled() throws Exception
    {
        LocalSettingsUser.install();
        OEPendingOrdersCollection working = OEPendingOrdersCollection.getInstance();
        try (OrderServer server = new OrderServer(Paths.get("stubs/data/oe/users.txt"), 0).start())
        {
            StandInSession.logOn(server, "alice", "alice1");
            SingleOrderAction stop = new SingleOrderAction();
            stop.initAction();
            // Each field becomes an action attribute keyed by its ID, so a later put with the same
            // ID replaces it. Field 22 carries 100, which the await below expects back in field
            // 37.
            for (OEField field : List.of(new OEFieldLong(60, 10001), new OEFieldString(24, "ALICE-CASH"),
                    new OEFieldString(19, "IBM"), new OEFieldLong(26, 1), new OEFieldLong(27, 2), new OEFieldLong(22, 100),
                    new OEFieldPrice(61, 130.0), new OEFieldPrice(63, 130.0)))
            {
                stop.getAttributes().put(field.getID(), OrderAttributeFactory.oeAttributeFactory(field, true));
            }
            OEServerConnection.sendMessage(stop.createOEMessage());
            // await only returns once exactly one order is working and its field 37 reads 100.
            OEMessage order = await(working, row -> row.getLong(37).getInteger() == 100);
            assertTrue(order.canEdit() && order.canCancel());

            SingleOrderAction change = new SingleOrderAction();
            change.initAction();
            // Every field of the working order is copied in, so the change carries the order's own
            // identifying fields and differs only in field 22.
            Enumeration<?> fields = order.getFields();
            while (fields.hasMoreElements())
            {
                OEField field = (OEField) fields.nextElement();
                change.getAttributes().put(field.getID(), OrderAttributeFactory.oeAttributeFactory(field, true));
            }
            // Replaces field 22 from 100 to 200; the await after the send then waits for field 37
            // to read 200.
            change.getAttributes().put(22, OrderAttributeFactory.oeAttributeFactory(new OEFieldLong(22, 200), true));
            OEServerConnection.sendMessage(change.createOEMessage());
            order = await(working, row -> row.getLong(37).getInteger() == 200);

            OEAccountView.cancelOrder(null, order, false);
            // Polls for at most 200 × 50 ms = 10 s before the assertion reports whatever is still
            // working.
            for (int i = 0; i < 200 && !working.getPendingOrders().isEmpty(); i++)
            {
                Thread.sleep(50);
            }
            // List.of() equals any empty list, so this passes only when no order remains.
            assertEquals(List.of(), working.getPendingOrders());
        }
        finally
        {
            OEServerConnection.sendLogoff();
        }
    }

    /**
     * The ticket's Cxl Last (action 19, the ticket's account) cancels the last order sent in the
     * account that still works, an earlier one staying.
     */
    @Test
    @Timeout(30)
    void cancelLastCancelsTheLastWorkingOrder() throws Exception
    {
        LocalSettingsUser.install();
        OEPendingOrdersCollection working = OEPendingOrdersCollection.getInstance();
        try (OrderServer server = new OrderServer(Paths.get("stubs/data/oe/users.txt"), 0).start())
        {
            StandInSession.logOn(server, "alice", "alice1");
            // Two stop buys in account 10001, IBM sent before KO, so KO is the last order sent.
            OEServerConnection.sendMessage(StandInSession.stopBuy("L1", 10001, "IBM", 150.0, 100));
            OEServerConnection.sendMessage(StandInSession.stopBuy("L2", 10001, "KO", 65.0, 100));
            // Both must be working before the cancel, or Cxl Last could find only one.
            while (working.getPendingOrders().size() < 2)
            {
                Thread.sleep(50);
            }
            // Message 23 with field 25 = 19 is Cxl Last, scoped by field 60 to account 10001.
            OEMessage cancelLast = OEMessageFactory.createOEMessage(23);
            cancelLast.addField(new OEFieldLong(25, 19));
            cancelLast.addField(new OEFieldLong(60, 10001));
            OEServerConnection.sendMessage(cancelLast);
            // The always-true predicate still requires exactly one working order. The wait
            // therefore ends only after one of the two is canceled, and IBM remaining shows the
            // later KO order went.
            assertEquals("IBM", await(working, row -> true).getSymbol());
        }
        finally
        {
            OEServerConnection.sendLogoff();
        }
    }

    /**
     * A done away (197), as the Done Away dialog sends it, is booked as a trade done away (order
     * flag 16) of its size at its price; its destination is one of those the logon's done-away
     * destinations (240) name.
     */
    @Test
    @Timeout(30)
    void aDoneAwayIsBookedAsADoneAwayTrade() throws Exception
    {
        LocalSettingsUser.install();
        BlockingQueue<OEMessage> trades = new LinkedBlockingQueue<>();
        // The collector is registered before the server starts, so the trade can't arrive unseen.
        // It keeps only messages with ID 16 whose field 17 is DA1 and whose field 25 is 65316.
        StandInSession.collect(this, trades, message -> message.getID() == 16 && "DA1".equals(message.getString(17))
                && message.getLong(25).getInteger() == 65316);
        try (OrderServer server = new OrderServer(Paths.get("stubs/data/oe/users.txt"), 0).start())
        {
            StandInSession.logOn(server, "alice", "alice1");
            OEMessage doneAway = OEMessageFactory.createOEMessage(197);
            for (OEField field : List.of(new OEFieldString(17, "DA1"), new OEFieldLong(25, 1), new OEFieldLong(60, 10001),
                    new OEFieldString(19, "GE"), new OEFieldLong(26, 1), new OEFieldLong(22, 200), new OEFieldLong(36, 200),
                    new OEFieldDouble(62, 11.47), new OEFieldString(42, "DEMO")))
            {
                doneAway.addField(field);
            }
            OEServerConnection.sendMessage(doneAway);
            // poll returns null after 10 s, which the next assertion's null check turns into a
            // failure rather than an exception.
            OEMessage trade = trades.poll(10, TimeUnit.SECONDS);
            assertTrue(trade != null && trade.isDoneAway(), "the done away was not booked as one");
            assertEquals(200, trade.getLong(36).getInteger());
            assertEquals(11.47, trade.getDoubleValue(62), 1e-9);
            // Done-away destinations come from the logon, so this needs no wait beyond the trade's
            // arrival.
            assertTrue(OEServerConnection.getDoneAwayDestinations().getDestinations().contains("DEMO"));
        }
        finally
        {
            OEServerConnection.sendLogoff();
        }
    }

    /**
     * A new Done Away dialog opens with Cents selected, the kind its total is counted in, so the
     * rate typed goes out as cents a share (92), not as basis points (894).
     */
    @Test
    @Timeout(30)
    void aNewDoneAwaySendsItsRateAsCents(@TempDir Path settings) throws Exception
    {
        Path data = Paths.get("stubs", "data", "md");
        MarketDataServer marketData = new MarketDataServer(new UserList(data.resolve("users.txt")),
                new SymbolList(data.resolve("symbols.txt")), settings);
        UserData user = new UserData(new CryptStore("alice"), new CryptStore("alice1"), "demo", "localhost", marketData.start(0));
        try (OrderServer server = new OrderServer(Paths.get("stubs/data/oe/users.txt"), 0).start())
        {
            assertEquals(ServerConstants.NERR_LOGIN_SUCCESS, user.login());
            // the other cases install a local settings user as the master, which has no server
            UserData.setMasterUser(user);
            StandInSession.logOn(server, "alice", "alice1");
            // The one-element array lets the event-thread lambda hand its result back to the test
            // thread.
            OEMessage[] doneAway = new OEMessage[1];
            SwingUtilities.invokeAndWait(() -> {
                // The anonymous subclass reaches the dialog's initComponents, centsText and
                // getDoneAwayMessage. withRate builds the components, types the rate and builds
                // the message as a new dialog would send it.
                var dialog = new OEAccountDoneAway(new JFrame(), OEAccountDoneAway.MODE.CREATE) {
                    OEMessage withRate(String rate) throws Exception
                    {
                        initComponents();
                        centsText.setText(rate);
                        return getDoneAwayMessage(false);
                    }
                };
                try
                {
                    doneAway[0] = dialog.withRate("2");
                }
                catch (Exception e)
                {
                    // Runnable cannot throw checked exceptions, so the failure is wrapped and
                    // surfaces from invokeAndWait.
                    throw new IllegalStateException(e);
                }
                dialog.dispose();
            });
            // A rate of 2 typed into the Cents field must come out as 2 in field 92.
            assertEquals(2, doneAway[0].getDoubleValue(92), 1e-9);
            // findField returns null when the message has no field 894.
            assertEquals(null, doneAway[0].findField(894));
        }
        finally
        {
            OEServerConnection.sendLogoff();
            user.dispose();
            marketData.stop();
        }
    }

    /**
     * Modify Custom Text of a working order, saved in its dialog: the stand-in changes the order
     * and sends it again with the text; Delete Stale Order then takes it out of the working orders.
     */
    @Test
    @Timeout(30)
    void aWorkingOrdersCustomTextIsChangedAndTheStaleOrderDeleted() throws Exception
    {
        LocalSettingsUser.install();
        OEPendingOrdersCollection working = OEPendingOrdersCollection.getInstance();
        try (OrderServer server = new OrderServer(Paths.get("stubs/data/oe/users.txt"), 0).start())
        {
            StandInSession.logOn(server, "alice", "alice1");
            OEMessage stop = StandInSession.stopBuy("T1", 10001, "KO", 64, 100);
            // Field 29 = 13 is added so the order carries the field that deleteStaleOrder later
            // reads as its exchange.
            stop.addField(new OEFieldLong(29, 13));
            OEServerConnection.sendMessage(stop);
            OEMessage order = await(working, row -> true);

            // The collector selects just this order and has no parent component.
            OEMessageCollector selected = new OEMessageCollector() {
                public List<OrderMessage> getSelectedOEMessageList()
                {
                    return List.of(order);
                }

                public JComponent getOEMessageListParent()
                {
                    return null;
                }
            };
            ModifyCustomTextAction modify = new ModifyCustomTextAction(selected, ModifyCustomTextAction.CustomTextNumber.CTN_1);
            // invokeLater, not invokeAndWait, leaves the test thread free to poll for the dialog
            // the action opens.
            SwingUtilities.invokeLater(() -> modify.actionPerformed(null));
            JComboBox<?> text = null;
            // Polls every 100 ms for a showing combo named custom.text.combo. The wait has no
            // bound of its own and relies on the 30-second timeout.
            while (text == null)
            {
                Thread.sleep(100);
                text = find(Window.getWindows(), JComboBox.class, "custom.text.combo");
            }
            JComboBox<?> combo = text;
            SwingUtilities.invokeAndWait(() -> {
                combo.setSelectedItem("hedgeko");
                // Setting the option pane's value to Save answers the dialog the way its Save
                // button would. This runs on the event thread, together with the selection.
                find(Window.getWindows(), JOptionPane.class, null).setValue("Save");
            });
            // Field 1318 of the resent order must carry the new text.
            OEMessage changed = await(working, row -> "hedgeko".equals(row.getString(1318)));

            // The stale order is named by its account, its order ID (field 17) and its exchange
            // (field 29), with "stuck" as the text sent with it.
            OEServerConnectionImpl.deleteStaleOrder(10001, (OEFieldOrderID) changed.findField(17),
                    (OEFieldExchange) changed.findField(29), "stuck");
            for (int i = 0; i < 200 && !working.getPendingOrders().isEmpty(); i++)
            {
                Thread.sleep(50);
            }
            assertEquals(List.of(), working.getPendingOrders());
        }
        finally
        {
            OEServerConnection.sendLogoff();
        }
    }

    /**
     * The values the program keeps on the order server for an account, its assets, month P&L and
     * P&L values, as the Positions window's Preferences and the Trade Manager's Position Settings
     * set them: the program's logon requests of them get them back.
     */
    @Test
    @Timeout(30)
    void anAccountsAssetsAndPandLsAreKeptOnTheServer() throws Exception
    {
        LocalSettingsUser.install();
        try (OrderServer server = new OrderServer(Paths.get("stubs/data/oe/users.txt"), 0).start())
        {
            StandInSession.logOn(server, "alice", "alice1");
            // The account only exists once the logon's account data has arrived.
            while (OEServerConnection.getAccountCollection().getAccount(10001) == null)
            {
                Thread.sleep(50);
            }
            OEMessageAccount account = OEServerConnection.getAccountCollection().getAccount(10001);
            // The three setNew and setAndSend calls send the values to the server.
            account.setNewAssetValue(100000);
            account.setNewMonthPandL(-250.5);
            account.setAndSendAllPandL(List.of(new PLValue(PLEpoch.YEAR, 4200)));
            // Zeroing the local copies afterwards means the values can only come back through the
            // server's replies to the requests below.
            account.setAssetValue(0);
            account.setMonthPandL(0);
            account.setPandL(PLEpoch.YEAR, new OEFieldDouble(PLEpoch.YEAR.getMsgId(), 0));
            OEServerConnectionImpl.requestAssetValue();
            OEServerConnectionImpl.requestMonthPandL();
            OEServerConnectionImpl.requestAllPandL();
            // The deadline of 10 s ends the wait, so the assertions report the values actually
            // held rather than timing out the test.
            long end = System.currentTimeMillis() + 10_000;
            while ((account.getAssetValue() != 100000 || account.getMonthPandL() != -250.5
                    || account.getPandL(PLEpoch.YEAR) != 4200) && System.currentTimeMillis() < end)
            {
                Thread.sleep(50);
            }
            assertEquals(100000, account.getAssetValue());
            assertEquals(-250.5, account.getMonthPandL());
            assertEquals(4200, account.getPandL(PLEpoch.YEAR));
        }
        finally
        {
            OEServerConnection.sendLogoff();
        }
    }

    /** the first showing component of the type (of the name, when one is given) in the components */
    private static <T> T find(Component[] components, Class<T> type, String name)
    {
        // Depth first: each component is tested itself before its children. Windows are searched
        // in the order given, and null means nothing matched.
        for (Component component : components)
        {
            if (component.isShowing() && type.isInstance(component) && (name == null || name.equals(component.getName())))
            {
                return type.cast(component);
            }
            // Containers are descended whether showing or not, but only showing components can
            // match.
            T found = component instanceof Container ? find(((Container) component).getComponents(), type, name) : null;
            if (found != null)
            {
                return found;
            }
        }
        return null;
    }

    /** waits for the one working order the client holds to be as asked */
    private static OEMessage await(OEPendingOrdersCollection working, Predicate<OEMessage> asked) throws InterruptedException
    {
        // There is no deadline here; the test's @Timeout ends the wait. Two or more working orders
        // keep it waiting, even if one of them matches.
        while (true)
        {
            List<?> orders = working.getPendingOrders();
            if (orders.size() == 1 && asked.test((OEMessage) orders.get(0)))
            {
                return (OEMessage) orders.get(0);
            }
            Thread.sleep(50);
        }
    }
}
