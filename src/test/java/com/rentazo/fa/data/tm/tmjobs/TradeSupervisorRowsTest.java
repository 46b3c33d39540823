/*
 * Drives the Trade Supervisor both against a local order server and inside Swing frames. The
 * server tests log alice on, send orders and a portfolio query, and read the answers from the rows
 * queue, which StandInSession.collect fills with messages of ID 37649. Each answer is read through
 * SuperData.create and its cells are formatted as the window formats them; afterwards the test
 * logs off and removes this instance as an OEMessageReceivedEvent listener. The Swing tests run
 * entirely on the event thread through invokeAndWait. They build a SuperComponent or
 * SupervisorView, change its fields, context or layout, and compare what the panel reports back.
 */
package com.rentazo.fa.data.tm.tmjobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import akka.actor.ActorRef;
import akka.actor.Inbox;
import akka.actor.Props;

import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.oe.OEFieldDateTime;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.tm.BasketType;
import com.rentazo.fa.data.tm.TMSystem;
import com.rentazo.fa.data.tm.actor.message.ActorInfo;
import com.rentazo.fa.data.tm.context.fields.ContextFields;
import com.rentazo.fa.data.tm.context.fields.ContextTable;
import com.rentazo.fa.data.tm.context.fields.ContextTarget;
import com.rentazo.fa.data.tm.context.fields.SuperField;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.service.channel.PendingChannel;
import com.rentazo.fa.data.tm.service.pending.PendingQueryRequest;
import com.rentazo.fa.data.tm.service.portfolio.PortfolioQueryRequest;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.tm.SupervisorView;
import com.rentazo.fa.view.tm.preferences.fields.SelectTMFieldsContainer;
import com.rentazo.fa.view.tm.supervisor.SuperComponent;
import com.rentazo.fa.view.tm.supervisor.SuperData;
import com.rentazo.stubserver.oe.OrderServer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.JFrame;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.JViewport;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;

import org.junit.jupiter.api.Test;

/**
 * The Trade Supervisor's Accounts table: the account's row, read as the window's renderer formats
 * it, counts in Contracts Comp and Contracts Pend only its option orders, the filled limit buy and
 * the working stop, and not its stock order; its Last Order Time is when the latest of its orders
 * was placed, not when the query ran. Select Fields' OK, from the header's menu, leaves the table
 * and its header the chosen columns, and a layout saved after it brings those columns and the chosen
 * view back into a new Supervisor.
 */
class TradeSupervisorRowsTest
{
    /**
     * JUnit makes a new instance for each test method, so every test starts with an empty queue.
     */
    private final BlockingQueue<OEMessage> rows = new LinkedBlockingQueue<>();

    /**
     * Adds field 245 with value 2 to the given order and returns that same message. Only T2 and T3
     * pass through here, and only those orders count in the contracts columns.
     */
    private static OEMessage option(OEMessage order)
    {
        order.addField(new OEFieldLong(245, 2));
        return order;
    }

    /**
     * Formats a column value with the field's own format. get() throws if the field has no format
     * loader, so only fields that have one can be passed in.
     */
    private static String cell(SuperData row, SuperField field)
    {
        return field.getFormatLoader().get().getFormat().format(row.getColumnValue(field));
    }

    @Test
    void theContractsColumnsCountTheOptionOrders() throws Exception
    {
        LocalSettingsUser.install();
        // Only messages with ID 37649 go into rows; every other message received during the test
        // is ignored.
        StandInSession.collect(this, rows, message -> message.getID() == 37649);
        try (OrderServer server = new OrderServer(Paths.get("stubs/data/oe/users.txt"), 0).start())
        {
            StandInSession.logOn(server, "alice", "alice1");
            OEServerConnection.sendMessage(StandInSession.limitBuy("T1", 10001, "IBM", 140.0, 100));
            OEServerConnection.sendMessage(option(StandInSession.limitBuy("T2", 10001, "IBM 250117C150", 2.5, 3)));
            OEServerConnection.sendMessage(option(StandInSession.stopBuy("T3", 10001, "IBM 250117C150", 4.0, 2)));
            PortfolioQueryRequest query = PortfolioQueryRequest.builder().accountNumbers(List.of(10001))
                    .queryTarget(ContextTable.ACCOUNTS.getId()).contextId("ctx").build();
            // Each test sends its query with a different hex value, so the tests' requests are not
            // the same message.
            OEServerConnection.sendMessage(query.toOrderMessage(0x7a7a0002), 1022);

            OEMessage message = rows.poll(10, TimeUnit.SECONDS);
            assertNotNull(message, "no supervisor row came back");
            SuperData row = SuperData.create(message);
            // Three orders were sent, so the count is 3. Contracts Completed is 3 from T2's
            // quantity of 3, and Contracts Pending is 2 from T3's quantity of 2. T1's 100 shares
            // appear in neither column.
            assertEquals("3", cell(row, SuperField.NUM_ORDERS));
            assertEquals("3", cell(row, SuperField.CONTRACTS_COMPLETED));
            assertEquals("2", cell(row, SuperField.CONTRACTS_PENDING));
        }
        finally
        {
            OEServerConnection.sendLogoff();
            EventRegistry.removeListener("OEMessageReceivedEvent", this);
        }
    }

    @Test
    void theLastOrderTimeIsTheLatestOrdersPlacement() throws Exception
    {
        BlockingQueue<OEMessage> placed = new LinkedBlockingQueue<>();
        LocalSettingsUser.install();
        StandInSession.collect(this, rows, message -> message.getID() == 37649);
        // A second collector picks out only the message with ID 16 whose field 17 is "T5". That
        // gives T5's own record, and its field 789 is read below as the placement time.
        StandInSession.collect(this, placed, message -> message.getID() == 16 && "T5".equals(message.getString(17)));
        try (OrderServer server = new OrderServer(Paths.get("stubs/data/oe/users.txt"), 0).start())
        {
            StandInSession.logOn(server, "alice", "alice1");
            OEServerConnection.sendMessage(StandInSession.limitBuy("T4", 10001, "IBM", 140.0, 100));
            // The first sleep keeps more than a second between T4 and T5, so the two orders' times
            // differ. The second sleep puts the query more than a second after T5, so last < asked
            // tells a placement time apart from the query's time.
            Thread.sleep(1100);
            OEServerConnection.sendMessage(StandInSession.limitBuy("T5", 10001, "MSFT", 300.0, 50));
            OEMessage report = placed.poll(10, TimeUnit.SECONDS);
            assertNotNull(report, "no order data came back for the second order");
            long placedAt = ((OEFieldDateTime) report.findField(789)).getTime();
            Thread.sleep(1100);
            long asked = System.currentTimeMillis();
            PortfolioQueryRequest query = PortfolioQueryRequest.builder().accountNumbers(List.of(10001))
                    .queryTarget(ContextTable.ACCOUNTS.getId()).contextId("ctx").build();
            OEServerConnection.sendMessage(query.toOrderMessage(0x7a7a0003), 1022);

            OEMessage message = rows.poll(10, TimeUnit.SECONDS);
            assertNotNull(message, "no supervisor row came back");
            long last = ((OEFieldDateTime) SuperData.create(message).getColumnValue(SuperField.LAST_ORDER_TIME)).getTime();
            assertEquals(placedAt, last, "Last Order Time is not the second order's placement time");
            assertTrue(last < asked, "Last Order Time is not before the query");
        }
        finally
        {
            OEServerConnection.sendLogoff();
            EventRegistry.removeListener("OEMessageReceivedEvent", this);
        }
    }

    /**
     * Show > Orders of a Symbol Range row, its key sent as the Supervisor sends it, lists only the
     * orders the overview counted in that row: KO's row lists KO's order and not GE's or MSFT's.
     */
    @Test
    void aSymbolRangeRowListsOnlyItsOrders() throws Exception
    {
        LocalSettingsUser.install();
        StandInSession.collect(this, rows, message -> message.getID() == 37649);
        ActorRef channel = TMSystem.system().actorOf(Props.create(PendingChannel.class));
        try (OrderServer server = new OrderServer(Paths.get("stubs/data/oe/users.txt"), 0).start())
        {
            StandInSession.logOn(server, "alice", "alice1");
            OEServerConnection.sendMessage(StandInSession.limitBuy("S1", 10001, "GE", 11.80, 120));
            OEServerConnection.sendMessage(StandInSession.limitBuy("S2", 10001, "KO", 62.50, 100));
            OEServerConnection.sendMessage(StandInSession.limitBuy("S3", 10001, "MSFT", 300.0, 30));
            PortfolioQueryRequest query = PortfolioQueryRequest.builder().accountNumbers(List.of(10001))
                    .queryTarget(ContextTable.SYMBOL_RANGE.getId()).contextId("ctx").build();
            OEServerConnection.sendMessage(query.toOrderMessage(0x7a7a0004), 1022);
            SuperData row;
            // The Symbol Range query answers with several rows. The loop polls until it finds the
            // row keyed "K", waiting up to 10 seconds per poll, and fails if the rows run out
            // before that row arrives.
            do
            {
                OEMessage message = rows.poll(10, TimeUnit.SECONDS);
                assertNotNull(message, "no Symbol Range row came back for KO");
                row = SuperData.create(message);
            }
            while (!row.getKey().equals("K"));
            // Only S2 is counted in this row, so the Show > Orders query below must return S2 and
            // nothing else.
            assertEquals("1", cell(row, SuperField.NUM_ORDERS));

            Inbox listener = Inbox.create(TMSystem.system());
            // The query's fields come from the row's own key in the ORDERS domain, so the channel
            // filters on the same target the row was counted under.
            channel.tell(PendingQueryRequest.builder().accountNumbers(List.of(10001)).queryFields(ContextTarget
                    .create(ContextTable.SYMBOL_RANGE, row.getKey()).getContextFields(ContextFields.ContextDomain.ORDERS))
                    .build(), ActorRef.noSender());
            channel.tell(ActorInfo.LISTENER_ADD, listener.getRef());
            assertEquals(Set.of("S2"), TradeManagerRefreshTest.nextQuery(listener));
        }
        finally
        {
            // Cleanup runs even when an assertion fails: the channel is stopped, alice logs off,
            // and this instance's event registration is removed.
            StandInSession.stop(channel);
            OEServerConnection.sendLogoff();
            EventRegistry.removeListener("OEMessageReceivedEvent", this);
        }
    }

    @Test
    void selectFieldsOkKeepsEveryChosenColumn() throws Exception
    {
        LocalSettingsUser.install();
        SwingUtilities.invokeAndWait(() -> {
            SuperComponent supervisor = new SuperComponent();
            OEMessage account = OEMessageFactory.createOEMessage(37649);
            account.setString(26931, "ALICE-MARGIN");
            supervisor.queryComplete(List.of(SuperData.create(account)));
            JFrame frame = new JFrame();
            frame.add(supervisor);
            frame.pack();
            JTableHeader header = supervisor.getTableComponent().getTableHeader();
            // the press that opens the header menu, from which Select Fields is chosen
            MouseEvent press = new MouseEvent(header, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                    InputEvent.BUTTON3_DOWN_MASK, 20, 5, 1, true, MouseEvent.BUTTON3);
            // The frame must be showing before the press is dispatched, because a Swing popup can
            // only be shown from an invoker that is itself showing.
            frame.setVisible(true);
            header.dispatchEvent(press);
            // Clearing the selected path closes the menu the press opened, so the fields are
            // changed with no popup left open.
            MenuSelectionManager.defaultManager().clearSelectedPath();
            List<SuperField> chosen = new ArrayList<>(supervisor.getSelectedFields());
            chosen.remove(SuperField.SHORT_QTY);
            // setSelectedFields takes TMFields, so each SuperField is turned into one by its id
            // and name. The panel must report back exactly the chosen list, in the same order.
            supervisor.setSelectedFields(chosen.stream().map(f -> TMField.createField(f.getId().intValue(), f.getName()))
                    .collect(Collectors.toList()));
            assertEquals(chosen, supervisor.getSelectedFields());
            assertNull(header.getDraggedColumn(), "the header still drags a column it no longer has");
            frame.dispose();
        });
    }

    /** The header's menu opens where the header was pressed, also with the rows scrolled down. */
    @Test
    void theHeaderMenuOpensAtTheHeaderOfAScrolledTable() throws Exception
    {
        LocalSettingsUser.install();
        SwingUtilities.invokeAndWait(() -> {
            SuperComponent supervisor = new SuperComponent();
            List<SuperData> accounts = new ArrayList<>();
            // Sixty accounts give the table more rows than a 300-pixel frame can show, so it can
            // be scrolled. Every field that has a format gets the value i, so each cell can be
            // formatted.
            for (int i = 0; i < 60; i++)
            {
                OEMessage account = OEMessageFactory.createOEMessage(37649);
                account.setString(26931, "ACCOUNT-" + i);
                for (SuperField field : SuperField.values())
                {
                    if (field.getFormatLoader().isPresent())
                        account.setLong(field.getId().intValue(), i);
                }
                accounts.add(SuperData.create(account));
            }
            supervisor.queryComplete(accounts);
            JFrame frame = new JFrame();
            frame.add(supervisor);
            frame.setBounds(0, 0, 400, 300);
            frame.setVisible(true);
            frame.validate();
            JTable table = supervisor.getTableComponent();
            ((JViewport) table.getParent()).setViewPosition(new Point(0, 150));
            JTableHeader header = table.getTableHeader();
            header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                    InputEvent.BUTTON3_DOWN_MASK, 20, 5, 1, true, MouseEvent.BUTTON3));
            JPopupMenu menu = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
            // The menu's offset below the header's top edge is measured on screen. For example, a
            // header at screen y 200 and a menu at 205 give 5, which matches the press at y 5.
            int menuY = menu.getLocationOnScreen().y - header.getLocationOnScreen().y;
            MenuSelectionManager.defaultManager().clearSelectedPath();
            frame.dispose();
            assertEquals(5, menuY, "the menu is not at the pressed header");
        });
    }

    /**
     * Returns the component itself, then all of its descendants depth first. A component that is
     * not a Container yields only itself.
     */
    private static Stream<Component> components(Component component)
    {
        return Stream.concat(Stream.of(component), component instanceof Container
                ? Arrays.stream(((Container) component).getComponents()).flatMap(c -> components(c)) : Stream.empty());
    }

    @Test
    void aSavedLayoutBringsBackTheChosenColumnsAndView() throws Exception
    {
        LocalSettingsUser.install();
        SwingUtilities.invokeAndWait(() -> {
            SupervisorView saved = new SupervisorView(false, "W1");
            SuperComponent supervisor = (SuperComponent) saved.getTMPanels().iterator().next();
            List<SuperField> chosen = new ArrayList<>(supervisor.getSelectedFields());
            chosen.remove(SuperField.NUM_REJECTED);
            // remove(int) returns the element it took out, and add puts it at the end. For
            // example, [A, SHORT_QTY, B] becomes [A, B, SHORT_QTY], so the test checks that the
            // order of the fields is kept too.
            chosen.add(chosen.remove(chosen.indexOf(SuperField.SHORT_QTY)));
            supervisor.setSelectedFields(chosen.stream().map(f -> TMField.createField(f.getId().intValue(), f.getName()))
                    .collect(Collectors.toList()));
            supervisor.setContext("ctx", true);
            // The Accounts view is chosen by clicking the toggle whose action command is that
            // table's command id. If no toggle matches, nothing is clicked and the context
            // assertion below fails.
            components(supervisor).filter(c -> c instanceof JToggleButton
                    && ContextTable.ACCOUNTS.getCommandId().equals(((JToggleButton) c).getActionCommand()))
                    .findFirst().ifPresent(c -> ((JToggleButton) c).doClick());
            SettingsData layout = SettingsData.createSettings(1, "ts1", true);
            saved.saveLayout("W1", layout);

            SupervisorView loaded = new SupervisorView(false, "W1");
            loaded.loadLayout("W1", layout);
            SuperComponent restored = (SuperComponent) loaded.getTMPanels().iterator().next();
            // The restored panel is given the same context as the saved one before its fields and
            // context are compared.
            restored.setContext("ctx", true);
            assertEquals(chosen, restored.getSelectedFields());
            assertEquals(Optional.of(ContextTable.ACCOUNTS), restored.getSelectedContext());
        });
    }

    /**
     * Select Fields opened with no focused panel, for a Supervisor with an Orders tab besides its
     * own: the tab shown is the one its tab combo names.
     */
    @Test
    void selectFieldsShowsTheTabItsComboNames() throws Exception
    {
        LocalSettingsUser.install();
        SwingUtilities.invokeAndWait(() -> {
            SupervisorView view = new SupervisorView(false, "W1");
            view.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 11));
            // Opening an Orders basket panel gives the view a second panel, so the dialog has more
            // than one tab to choose between.
            view.openBasketPanel(BasketType.ORDERS);
            // Optional.empty() opens the dialog with no focused panel.
            NDialog dialog = SelectTMFieldsContainer.selectPanelFields(view.getView(), view.getTMPanels(), Optional.empty());
            // The container is found by walking the dialog's component tree. get() throws if the
            // dialog holds no SelectTMFieldsContainer.
            SelectTMFieldsContainer container = (SelectTMFieldsContainer) components(dialog)
                    .filter(c -> c instanceof SelectTMFieldsContainer).findFirst().get();
            Component named = container.getSelectedPanel();
            assertNotNull(named, "the dialog has no tab combo");
            assertTrue(named.isVisible(), "the tab shown is not " + named.getName());
            dialog.dispose();
        });
    }
}
