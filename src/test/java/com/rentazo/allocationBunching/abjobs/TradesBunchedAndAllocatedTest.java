package com.rentazo.allocationBunching.abjobs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.rentazo.allocationBunching.ABCMainFrame;
import com.rentazo.allocationBunching.ABCViewBunch;
import com.rentazo.allocationBunching.AllocationAction;
import com.rentazo.allocationBunching.data.fields.AllocateBunchFields;
import com.rentazo.allocationBunching.view.ABCView;
import com.rentazo.allocationBunching.view.AllocateLogTableModel;
import com.rentazo.allocationBunching.view.AllocateFeeCodes;
import com.rentazo.allocationBunching.view.TradeView;
import com.rentazo.connection.ServerConstants;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.crypt.CryptStore;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldPrice;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributeFactory;
import com.rentazo.fa.data.plugin.PluginAttributes;
import com.rentazo.fa.data.plugin.action.defaultactions.SingleOrderAction;
import com.rentazo.fa.data.tm.tmjobs.StandInSession;
import com.rentazo.fa.view.oe.ColumnDefaultsPanel;
import com.rentazo.fa.view.oe.OEFieldsView;
import com.rentazo.fa.view.oe.OELogTableModel;
import com.rentazo.fa.view.position.properties.ColumnFieldsViewRedo;
import com.rentazo.stubserver.md.MarketDataServer;
import com.rentazo.stubserver.md.SymbolList;
import com.rentazo.stubserver.md.UserList;
import com.rentazo.stubserver.oe.OrderServer;

import java.awt.Component;
import java.awt.Container;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Allocation & Bunching window on alice's margin account: two IBM buys sent by the ticket's
 * order action become the window's trades, each at the time it filled, and its allocation
 * accounts, Bunch All makes them one trade of their shares, and again with a third buy, View
 * Bunch lists the three trades it took in as they filled, Split gives them back, and an
 * allocation of part of the bunch made again, as the allocation action builds it, is shown on
 * that trade. The fee types saved as the Fee Types preferences save them are the company's, and
 * the program asking for them again gets them back.
 */
class TradesBunchedAndAllocatedTest
{
    @TempDir
    Path settings;

    @Test
    @Timeout(30)
    void fillsAreBunchedAndAllocated() throws Exception
    {
        Path data = Paths.get("stubs", "data", "md");
        MarketDataServer marketData = new MarketDataServer(new UserList(data.resolve("users.txt")),
                new SymbolList(data.resolve("symbols.txt")), settings);
        UserData user = new UserData(new CryptStore("alice"), new CryptStore("alice1"), "demo", "localhost", marketData.start(0));
        ABCMainFrame[] frame = new ABCMainFrame[1];
        try (OrderServer server = new OrderServer(Paths.get("stubs/data/oe/users.txt"), 0).start())
        {
            assertEquals(ServerConstants.NERR_LOGIN_SUCCESS, user.login());
            StandInSession.logOn(server, "alice", "alice1");
            List<OEMessage> fills = new CopyOnWriteArrayList<>();
            StandInSession.collect(this, fills, message -> message.getID() == 16 && message.findField(36) != null);
            buy(100, 125.0);
            buy(50, 128.0);
            while (OEServerConnection.getAccountCollection().getAccount(10002) == null || fills.size() < 2)
            {
                Thread.sleep(50);
            }

            SwingUtilities.invokeAndWait(() -> frame[0] = new ABCMainFrame());
            ABCView window = frame[0].getMainView();
            TradeView trades = window.getTradeView();
            // Select Fields on the trade table: OK saves the chosen fields and lays the table out by them
            SwingUtilities.invokeAndWait(() -> {
                Properties layout = new Properties();
                ColumnFieldsViewRedo chooser = new ColumnFieldsViewRedo(layout, new OEFieldsView[] { trades });
                ((ColumnDefaultsPanel) chooser.getOrderPanel(trades.getViewID())).setShownItems(
                        new Object[] { AllocateBunchFields.orderId, AllocateBunchFields.commission, AllocateBunchFields.symbolWAlt });
                layout.setProperty(trades.getViewID() + ".order", chooser.getDefaultOrder(trades.getViewID()));
                trades.setCurrentColumnLayout(layout);
            });
            assertEquals(List.of(AllocateBunchFields.orderId.getMessageInfoID(), AllocateBunchFields.commission.getMessageInfoID(),
                    AllocateBunchFields.symbolWAlt.getMessageInfoID()), trades.getColumnNewOrder());
            SwingUtilities.invokeAndWait(() -> window.getAccountModel().setQueryAccounts(window,
                    OEServerConnection.getAccountCollection().getAccount(10002)));
            // each trade shows when it filled, not when the window asked for it
            for (OEMessage trade : await(trades::getAllRows, rows -> rows.size() == 2))
            {
                OEMessage fill = fills.stream().filter(each -> each.getString(17).equals(trade.getString(17))).findFirst().get();
                assertEquals(fill.getDateTime().getTime(), trade.getDateTime().getTime());
            }
            assertEquals(2, ABCView.getCommissionMap().getHashMap().size());

            SwingUtilities.invokeAndWait(() -> window.bunchAll());
            // the two trades leave one at a time, so one row of 50 may show before the bunch of 150
            await(trades::getAllRows, rows -> rows.size() == 1 && rows.get(0).getLong(22).getInteger() == 150);

            // a third buy bunched with the bunch makes one bunch of the three trades
            buy(25, 126.0);
            while (fills.size() < 3)
            {
                Thread.sleep(50);
            }
            SwingUtilities.invokeAndWait(window::refreshAccounts);
            await(trades::getAllRows, rows -> rows.size() == 2);
            SwingUtilities.invokeAndWait(() -> window.bunchAll());
            OEMessage bunch = await(trades::getAllRows, rows -> rows.size() == 1 && rows.get(0).getLong(22).getInteger() == 175).get(0);

            // View Bunch, asked as the window asks it for the bunch row, lists the trades as they filled
            ABCViewBunch[] view = new ABCViewBunch[1];
            SwingUtilities.invokeAndWait(() -> view[0] = new ABCViewBunch());
            view[0].setAccountNumber(10002);
            view[0].requestOrderData(bunch);
            for (OEMessage part : await(() -> rows(view[0].getContentPane()), rows -> rows.size() == 3))
            {
                OEMessage fill = fills.stream().filter(each -> each.getString(17).equals(part.getString(17))).findFirst().get();
                assertEquals(fill.getLong(36).getInteger(), part.getLong(22).getInteger());
                assertEquals(fill.findField(62).getDataAsDouble(), part.findField(68).getDataAsDouble());
                assertEquals(fill.getDateTime().getTime(), part.getDateTime().getTime());
            }
            SwingUtilities.invokeAndWait(view[0]::dispose);

            // Split gives the three trades back, and Bunch All makes the bunch again
            SwingUtilities.invokeAndWait(() -> {
                trades.setSelectedRow(0);
                window.jbUnBunchActionPerformed();
            });
            await(trades::getAllRows, rows -> rows.size() == 3 && rows.stream().allMatch(row -> row.findField(247) == null));
            SwingUtilities.invokeAndWait(() -> window.bunchAll());
            bunch = await(trades::getAllRows, rows -> rows.size() == 1 && rows.get(0).getLong(22).getInteger() == 175).get(0);

            AllocationAction allocation = new AllocationAction();
            List<OEField> fields = new ArrayList<>();
            for (Enumeration<?> e = bunch.getFields(); e.hasMoreElements();)
            {
                fields.add((OEField) e.nextElement());
            }
            put(allocation.getAttributes(), fields);
            put(allocation.getAttributes(), List.of(new OEFieldLong(60, 10001), new OEFieldString(24, "ALICE-CASH"), new OEFieldLong(22, 100)));
            OEServerConnection.sendMessage(allocation.createOEMessage(ABCView.getCommissionMap()));
            await(trades::getAllRows, rows -> rows.size() == 1 && rows.get(0).getLong(37).getInteger() == 75);
        }
        finally
        {
            OEServerConnection.sendLogoff();
            if (frame[0] != null)
            {
                SwingUtilities.invokeAndWait(frame[0]::dispose);
            }
            user.dispose();
            marketData.stop();
        }
    }

    @Test
    @Timeout(30)
    void feeTypesAreKeptForTheCompany() throws Exception
    {
        try (OrderServer server = new OrderServer(Paths.get("stubs/data/oe/users.txt"), 0).start())
        {
            StandInSession.logOn(server, "alice", "alice1");
            List<OEMessage> lists = new CopyOnWriteArrayList<>();
            StandInSession.collect(this, lists, message -> message.getID() == 1218);
            List<String> saved = List.of("SEC Fee", "Wire Charge");
            Predicate<List<OEMessage>> listed = received -> received.stream().anyMatch(list -> list.findFieldsVector(1215) != null
                    && list.findFieldsVector(1215).stream().map(OEField::getDataAsString).toList().equals(saved));
            AllocateFeeCodes.getInstance().updateList(saved, List.of());
            // the save is answered with the list it saved; then the program asks for it again
            await(() -> lists, listed);
            lists.clear();
            AllocateFeeCodes.getInstance().resetList();
            await(() -> lists, listed);
        }
        finally
        {
            OEServerConnection.sendLogoff();
        }
    }

    /** With no lookup keys set, the allocate log's rows are added and found by their unique id (65337). */
    @Test
    void allocateLogRowsAreFoundByTheirUniqueIdWithNoLookupKeys()
    {
        AllocateLogTableModel model = new AllocateLogTableModel();
        OEMessage first = OEMessageFactory.createOEMessage();
        first.addUniqueID();
        OEMessage second = OEMessageFactory.createOEMessage();
        second.addUniqueID();
        model.addRow(first);
        model.addRow(second);
        assertEquals(1, model.findRow(second));
    }

    /** a buy of alice's margin account sent by the ticket's order action */
    static void buy(int shares, double price)
    {
        SingleOrderAction buy = new SingleOrderAction();
        buy.initAction();
        put(buy.getAttributes(), List.of(new OEFieldLong(60, 10002), new OEFieldString(24, "ALICE-MARGIN"),
                new OEFieldString(19, "IBM"), new OEFieldLong(245, 3), new OEFieldString(42, "DEMO"), new OEFieldLong(26, 1), new OEFieldLong(27, 1),
                new OEFieldLong(22, shares), new OEFieldPrice(61, price)));
        OEServerConnection.sendMessage(buy.createOEMessage());
    }

    private static void put(PluginAttributes attributes, List<OEField> fields)
    {
        for (OEField field : fields)
        {
            attributes.put(field.getID(), OrderAttributeFactory.oeAttributeFactory(field, true));
        }
    }

    /** the rows of the table in the component */
    private static List<OEMessage> rows(Component component)
    {
        List<OEMessage> rows = new ArrayList<>();
        if (component instanceof JTable table && table.getModel() instanceof OELogTableModel model)
        {
            for (int i = 0; i < model.getRowCount(); i++)
            {
                rows.add(model.getRowMessage(i));
            }
        }
        for (Component child : component instanceof Container container ? container.getComponents() : new Component[0])
        {
            rows.addAll(rows(child));
        }
        return rows;
    }

    /** waits for the window's rows to be as asked */
    static List<OEMessage> await(Supplier<List<OEMessage>> shown, Predicate<List<OEMessage>> asked) throws Exception
    {
        while (true)
        {
            Object[] rows = new Object[1];
            SwingUtilities.invokeAndWait(() -> rows[0] = List.copyOf(shown.get()));
            @SuppressWarnings("unchecked")
            List<OEMessage> now = (List<OEMessage>) rows[0];
            if (asked.test(now))
            {
                return now;
            }
            Thread.sleep(50);
        }
    }
}
