/*
 * These tests log a user on to an order server started from the users file, send orders, and wait
 * for the messages that come back. They then check what the execution tracking window, its filter
 * and tables, and the review code do with those messages. Messages reach a test through a queue
 * that StandInSession.collect fills with the messages its predicate accepts. Each test that logs
 * on uses the same order: install local settings, register collectors, start the server in
 * try-with-resources, log on, then send. The finally blocks log off and remove the listeners
 * registered under this test, so a later test does not receive them. Some tests reach private
 * fields and methods of the frames by reflection and drive Swing through the event thread.
 */
package com.rentazo.fa.data.oe.orderjobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rentazo.event.EREventListener;
import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.MessageTableRowAdaptor;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OELogViewItem;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.positions.PositionDataCollection;
import com.rentazo.fa.data.oe.positions.PositionDataListener;
import com.rentazo.fa.data.oe.positions.PositionQuery;
import com.rentazo.fa.data.tm.tmjobs.LocalSettingsUser;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.fa.event.oe.OMSPositionMessageReceivedEvent;
import com.rentazo.fa.event.oe.PositionEvent;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.oe.OEExecutionTrackingFilter;
import com.rentazo.fa.view.oe.OEExecutionTrackingFrame;
import com.rentazo.fa.view.oe.OEExecutionTrackingParentFrame;
import com.rentazo.fa.view.oe.OEExecutionTrackingView;
import com.rentazo.fa.view.oe.OELogTableModel;
import com.rentazo.fa.view.oe.preferences.ExecTrackPrefsDialog;
import com.rentazo.fa.view.qw.wizard.QWSymbolGroupListManager;
import com.rentazo.fa.view.review.ReviewMessage;
import com.rentazo.fa.view.review.Reviewer;
import com.rentazo.fa.view.review.frame.ReconSummaryView;
import com.rentazo.stubserver.oe.OrderServer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import org.junit.jupiter.api.Test;
import com.rentazo.fa.data.tm.tmjobs.StandInSession;

/**
 * Track Executions: after fills of IBM in both of alice's accounts and of MSFT, the trade history
 * query the window sends for IBM names the two IBM orders, their fills pass the window's filter as
 * executions, and the executions table shows none of them once cleared for the next search.
 * Track Reviews tracks an order with its review.
 */
class TrackExecutionsTest
{
    /**
     * Collects the fill messages picked by the predicate given to collect. JUnit makes a new test
     * instance for each test method by default, so a queue starts empty in each test.
     */
    private final BlockingQueue<OEMessage> fills = new LinkedBlockingQueue<>();

    @Test
    void theFillsOfASymbolAreTrackedAcrossAccounts() throws Exception
    {
        LocalSettingsUser.install();
        // Only messages with ID 16 whose field 25 holds 65316 are queued. The finally block
        // removes the OEMessageReceivedEvent listener registered under this.
        StandInSession.collect(this, fills, message -> message.getID() == 16 && message.getLong(25).getInteger() == 65316);
        try (OrderServer server = new OrderServer(Paths.get("stubs/data/oe/users.txt"), 0).start())
        {
            StandInSession.logOn(server, "alice", "alice1");
            // Orders go to both 10001 and 10002, so the test polls every 50 ms, for up to 10
            // seconds, until at least two accounts that are not read-only are known.
            long end = System.currentTimeMillis() + 10_000;
            while (OEServerConnection.getAccountCollection().getAccountListMinusReadOnly().size() < 2
                    && System.currentTimeMillis() < end)
            {
                Thread.sleep(50);
            }
            // Two IBM buys in different accounts and one MSFT buy in 10001. The filter below keeps
            // only IBM, so two of the three fills are expected to pass it.
            OEServerConnection.sendMessage(StandInSession.limitBuy("X1", 10001, "IBM", 140.25, 100));
            OEServerConnection.sendMessage(StandInSession.limitBuy("X2", 10002, "IBM", 141.0, 50));
            OEServerConnection.sendMessage(StandInSession.limitBuy("X3", 10001, "MSFT", 281.0, 200));
            List<OEMessage> filled = new ArrayList<>();
            // Takes exactly three fills. Each poll waits up to 10 seconds; a null result fails the
            // test, and each fill must also count as a trade for the view.
            while (filled.size() < 3)
            {
                OEMessage fill = fills.poll(10, TimeUnit.SECONDS);
                assertTrue(fill != null, "an order did not fill");
                assertTrue(OEExecutionTrackingView.isOrderATrade(fill));
                filled.add(fill);
            }

            // the trade history query of the window for IBM in both accounts (24582 = 4)
            OEMessage search = OEMessageFactory.createOEMessage();
            search.addField(new OEFieldLong(248, 2));
            // Field 60 is added twice, once per account, so a single search covers both accounts;
            // field 19 carries the symbol.
            search.addField(new OEFieldLong(60, 10001));
            search.addField(new OEFieldLong(60, 10002));
            search.addField(new OEFieldString(19, "IBM"));
            // Query type 4 matches the 4 returned by getQueryType in the listener below.
            PositionQuery query = new PositionQuery(search, 4);
            query.addModifier(18432L);
            BlockingQueue<OEMessage> history = new LinkedBlockingQueue<>();
            // An update can arrive as a MessageTableRowAdaptor wrapping the order message or as a
            // bare OEMessage. Both are reduced to an OEMessage so the loop below can treat them
            // alike.
            PositionDataCollection.getInstance().submitQuery(query, new PositionDataListener() {
                public void queryUpdate(PositionEvent event)
                {
                    Object update = event.getUpdateEvent().getUpdate();
                    history.add(update instanceof MessageTableRowAdaptor
                            ? ((MessageTableRowAdaptor) update).getOrderMessage() : (OEMessage) update);
                }

                public int getQueryType()
                {
                    return 4;
                }

                public boolean validateMessage(OEMessage message)
                {
                    // Only messages 24589 and 24613 reach queryUpdate. The read loop below uses
                    // 24613 as the end of the history.
                    return message.getID() == 24589 || message.getID() == 24613;
                }

                public void lostConnection()
                {
                }
            });
            // Built as the window's search builds it: both accounts and IBM. A row matches only if
            // its account and symbol are both in the filter.
            OEExecutionTrackingFilter filter = new OEExecutionTrackingFilter();
            filter.addAccount(10001);
            filter.addAccount(10002);
            filter.addSymbol("IBM");
            Set<String> tracked = new HashSet<>();
            // Reads history rows until a 24613 message arrives or nothing comes for 10 seconds.
            // The 24613 message itself is not matched. A set keyed on field 253 counts several
            // rows of the same order only once.
            for (OEMessage row = history.poll(10, TimeUnit.SECONDS); row != null && row.getID() != 24613;
                 row = history.poll(10, TimeUnit.SECONDS))
            {
                if (filter.isMatch(row))
                {
                    tracked.add(row.getString(253));
                }
            }
            // The same filter applied to the three fills: X1 and X2 pass, and X3 fails on MSFT.
            // This gives the two values that must equal the tracked set.
            Set<String> executions = new HashSet<>();
            for (OEMessage fill : filled)
            {
                if (filter.isMatch(fill))
                {
                    executions.add(fill.getString(253));
                }
            }
            assertEquals(2, tracked.size());
            assertEquals(tracked, executions);

            // A model with a single column, showing field 19 under the header Symbol.
            OELogTableModel model = new OELogTableModel(new OELogViewItem[] { new OELogViewItem(19, "Symbol") });
            JTable table = new JTable(model);
            // With a row sorter, getRowCount reports the sorter's view. The counts below therefore
            // check that the view follows addRow and clearTable, not just the model.
            table.setAutoCreateRowSorter(true);
            for (OEMessage fill : filled)
            {
                model.addRow(new MessageTableRowAdaptor(fill), true);
            }
            assertEquals(3, table.getRowCount());
            model.clearTable();
            assertEquals(0, table.getRowCount());
        }
        finally
        {
            // Runs after try-with-resources has already closed the server. It removes the
            // collector registered at the start so later tests get no messages.
            OEServerConnection.sendLogoff();
            EventRegistry.removeListener("OEMessageReceivedEvent", this);
        }
    }

    /**
     * Track Executions searching three times in a row for KO in ALICE-CASH, as when Account+ picks
     * the account: the first search's replies still arriving after the third search was sent do
     * not empty the window, which shows the third search's execution.
     */
    @Test
    void searchesInARowShowTheLastSearchsExecutions() throws Exception
    {
        LocalSettingsUser.install();
        StandInSession.collect(this, fills, message -> message.getID() == 16 && message.getLong(25).getInteger() == 65316);
        // started opens when the first 24631 message is handled. searched keeps that handler
        // blocked until all three searches are sent, or for 10 seconds.
        CountDownLatch started = new CountDownLatch(1);
        CountDownLatch searched = new CountDownLatch(1);
        try (OrderServer server = new OrderServer(Paths.get("stubs/data/oe/users.txt"), 0).start())
        {
            StandInSession.logOn(server, "alice", "alice1");
            OEServerConnection.sendMessage(StandInSession.limitBuy("K1", 10001, "KO", 62.5, 100));
            assertTrue(fills.poll(10, TimeUnit.SECONDS) != null, "the order did not fill");
            OEExecutionTrackingParentFrame[] frame = new OEExecutionTrackingParentFrame[1];
            // The frame is built on the event thread, and a one-element array carries it out of
            // the lambda.
            SwingUtilities.invokeAndWait(() -> frame[0] = new OEExecutionTrackingParentFrame());
            // subscribeTradeHistory is private on the frame's positionService, so it is reached by
            // reflection with the PositionQuery and boolean signature.
            Field serviceField = OEExecutionTrackingParentFrame.class.getDeclaredField("positionService");
            serviceField.setAccessible(true);
            Object service = serviceField.get(frame[0]);
            Method subscribe = service.getClass().getDeclaredMethod("subscribeTradeHistory", PositionQuery.class, boolean.class);
            subscribe.setAccessible(true);
            // the filter the window's search for KO in ALICE-CASH sets
            OEExecutionTrackingFilter filter = new OEExecutionTrackingFilter();
            filter.addAccount(10001);
            filter.addSymbol("KO");
            Field filterField = OEExecutionTrackingParentFrame.class.getDeclaredField("currentFilter");
            filterField.setAccessible(true);
            // Replaces the frame's current filter, so the replies are judged as results of a
            // search for KO in 10001.
            filterField.set(frame[0], filter);
            // the first search's start is handled; its rows and complete wait until all three are sent
            PositionDataCollection.getInstance();
            EventRegistry.addListener("OMSPositionMessageReceivedEvent", new EREventListener(this) {
                public void doEvent(EventObject event)
                {
                    try
                    {
                        // started.getCount() > 0 limits the blocking to the first 24631 message.
                        // Later ones pass straight through, so the second and third searches are
                        // not held up.
                        if (((OMSPositionMessageReceivedEvent) event).getMessage().getID() == 24631 && started.getCount() > 0)
                        {
                            started.countDown();
                            searched.await(10, TimeUnit.SECONDS);
                        }
                    }
                    catch (InterruptedException e)
                    {
                        // Puts the interrupt flag back, because doEvent cannot throw the checked
                        // InterruptedException.
                        Thread.currentThread().interrupt();
                    }
                }
            });
            OEMessage search = OEMessageFactory.createOEMessage();
            search.addField(new OEFieldLong(60, 10001));
            search.addField(new OEFieldString(19, "KO"));
            // The first search is sent, and the test waits until its start is being handled. The
            // second and third are then sent while the first search's later replies are held back.
            subscribe.invoke(service, new PositionQuery(search, 4), true);
            assertTrue(started.await(10, TimeUnit.SECONDS), "the first search did not start");
            subscribe.invoke(service, new PositionQuery(search, 4), true);
            subscribe.invoke(service, new PositionQuery(search, 4), true);
            searched.countDown();

            Field viewField = OEExecutionTrackingParentFrame.class.getDeclaredField("view");
            viewField.setAccessible(true);
            List<TableModel> models = new ArrayList<>();
            ((OEExecutionTrackingView) viewField.get(frame[0])).getSummaryTables(models, new ArrayList<>(), new ArrayList<>());
            long end = System.currentTimeMillis() + 10_000;
            // Polls up to 10 seconds. A single KO fill was made, so exactly one row is expected
            // once the released replies are processed.
            while (models.get(2).getRowCount() == 0 && System.currentTimeMillis() < end)
            {
                Thread.sleep(50);
            }
            assertEquals(1, models.get(2).getRowCount(), "the KO buy is not in the window's buys by price");
            SwingUtilities.invokeAndWait(frame[0]::dispose);
        }
        finally
        {
            // Counting down again frees a handler still blocked if the test failed before the
            // release above. A countDown at zero has no effect.
            searched.countDown();
            OEServerConnection.sendLogoff();
            EventRegistry.removeListener("OEMessageReceivedEvent", this);
            // The listener at the first registration was created with this as its owner, so it is
            // removed under this as well.
            EventRegistry.removeListener("OMSPositionMessageReceivedEvent", this);
        }
    }

    /**
     * Track Executions: the Preferences of the window's tool bar opens its preferences, whose
     * "Combine Buys and Buy Covers" and hidden Destination field apply to the window on OK.
     */
    @Test
    void theToolBarsPreferencesApplyToTheWindow() throws Exception
    {
        LocalSettingsUser.install();
        try (OrderServer server = new OrderServer(Paths.get("stubs/data/oe/users.txt"), 0).start())
        {
            StandInSession.logOn(server, "alice", "alice1");
            OEExecutionTrackingParentFrame[] frame = new OEExecutionTrackingParentFrame[1];
            SwingUtilities.invokeAndWait(() -> frame[0] = new OEExecutionTrackingParentFrame());
            Field viewField = OEExecutionTrackingParentFrame.class.getDeclaredField("view");
            viewField.setAccessible(true);
            OEExecutionTrackingView view = (OEExecutionTrackingView) viewField.get(frame[0]);
            Component preferences = view.getStandaloneToolBar().getNamedButton("preferences");
            assertTrue(preferences instanceof AbstractButton, "the tool bar has no Preferences");
            // Clicking on the event thread opens the preferences dialog. The next invokeAndWait
            // runs after the click has been handled.
            SwingUtilities.invokeAndWait(() -> ((AbstractButton) preferences).doClick());
            SwingUtilities.invokeAndWait(() -> {
                // orElseThrow fails the test if no ExecTrackPrefsDialog is showing.
                Window dialog = Arrays.stream(Window.getWindows()).filter(w -> w instanceof ExecTrackPrefsDialog && w.isShowing())
                        .findFirst().orElseThrow();
                // Clicks each box by its text, toggling the two options, then OK applies them. If
                // button returns null for a text, doClick throws and the test fails.
                for (String box : List.of("Combine Buys and Buy Covers", "Destination", NDialog.OK_STRING))
                {
                    button(dialog, box).doClick();
                }
            });
            // Checks that the clicks applied: buys are combined and the tool bar's destination
            // filter is hidden.
            assertTrue(view.isCombineBuys());
            assertFalse(view.getStandaloneToolBar().isFilterDestVisible());
            SwingUtilities.invokeAndWait(frame[0]::dispose);
        }
        finally
        {
            OEServerConnection.sendLogoff();
        }
    }

    /**
     * Track Executions inside the Trade Manager, Account and Positions windows: the Symbol List
     * Manager of the pane's tool bar opens the symbol list manager over the pane's view.
     */
    @Test
    void thePanesSymbolListManagerOpensOverThePane() throws Exception
    {
        LocalSettingsUser.install();
        try (OrderServer server = new OrderServer(Paths.get("stubs/data/oe/users.txt"), 0).start())
        {
            StandInSession.logOn(server, "alice", "alice1");
            OEExecutionTrackingFrame[] frame = new OEExecutionTrackingFrame[1];
            // The pane frame is built with a new JFrame as its owner, as in the windows that embed
            // it.
            SwingUtilities.invokeAndWait(() -> frame[0] = new OEExecutionTrackingFrame(new JFrame()));
            Field viewField = OEExecutionTrackingFrame.class.getDeclaredField("view");
            viewField.setAccessible(true);
            OEExecutionTrackingView view = (OEExecutionTrackingView) viewField.get(frame[0]);
            // The view's first component is a container, and the pane's tool bar is the first
            // ToolBar among its children.
            ToolBar toolBar = (ToolBar) Arrays.stream(((Container) view.getComponent(0)).getComponents())
                    .filter(component -> component instanceof ToolBar).findFirst().orElseThrow();
            Component manager = toolBar.getNamedButton("SymbolListManager");
            assertTrue(manager instanceof AbstractButton, "the pane's tool bar has no Symbol List Manager");
            // invokeLater lets the test thread go on to poll for the dialog instead of waiting for
            // the click's handling to finish.
            SwingUtilities.invokeLater(() -> ((AbstractButton) manager).doClick());
            // looked for on the event thread: another thread may see a dialog still being built as showing
            Window[] shown = new Window[1];
            // Polls every 50 ms for up to 10 seconds until a showing QWSymbolGroupListManager is
            // found.
            for (long end = System.currentTimeMillis() + 10_000; shown[0] == null && System.currentTimeMillis() < end; Thread.sleep(50))
            {
                SwingUtilities.invokeAndWait(() -> shown[0] = Arrays.stream(Window.getWindows())
                        .filter(w -> w instanceof QWSymbolGroupListManager && w.isShowing()).findFirst().orElse(null));
            }
            Window dialog = shown[0];
            assertNotNull(dialog, "the Symbol List Manager did not open");
            // The manager must be owned by the pane's view itself.
            assertSame(view, dialog.getParent());
            SwingUtilities.invokeAndWait(dialog::dispose);
            SwingUtilities.invokeAndWait(frame[0]::dispose);
        }
        finally
        {
            OEServerConnection.sendLogoff();
        }
    }

    /**
     * Searches depth-first and returns the first AbstractButton whose text equals the given text,
     * or null. A button that does not match is itself a Container, so its children are searched
     * too.
     */
    private static AbstractButton button(Container container, String text)
    {
        for (Component component : container.getComponents())
        {
            AbstractButton found = component instanceof AbstractButton && text.equals(((AbstractButton) component).getText())
                    ? (AbstractButton) component : component instanceof Container ? button((Container) component, text) : null;
            if (found != null)
            {
                return found;
            }
        }
        return null;
    }

    /**
     * Track Reviews' summary with its columns in the reverse order, as a saved layout can put them:
     * each column's header names the data the column shows.
     */
    @Test
    void theReviewSummaryHeadsEachColumnWithItsData() throws Exception
    {
        List<String> headers = new ArrayList<>();
        List<String> data = new ArrayList<>();
        SwingUtilities.invokeAndWait(() ->
        {
            // Built and rearranged on the event thread, and the results are copied out through the
            // two lists.
            ReconSummaryView summary = new ReconSummaryView(null, "review");
            JTable table = summary.getTable();
            List<Integer> order = new ArrayList<>();
            // Builds the reversed order; with four columns the list is [3, 2, 1, 0].
            for (int i = table.getColumnCount() - 1; i >= 0; i--)
            {
                order.add(i);
            }
            summary.setColumnNewOrder(order);
            for (int i = 0; i < table.getColumnCount(); i++)
            {
                TableColumn column = table.getColumnModel().getColumn(i);
                headers.add(String.valueOf(column.getHeaderValue()));
                // The header value is compared with the model's name for the column's model index,
                // so a header left over from the old position would show up as a mismatch.
                data.add(table.getModel().getColumnName(column.getModelIndex()));
            }
        });
        // Needs more than one column, otherwise reversing would not move any column and the check
        // would prove nothing.
        assertTrue(headers.size() > 1);
        assertEquals(data, headers);
    }

    /**
     * Track Reviews: an order marked reviewed from the review column is tracked with its reports,
     * not reviewed, and then its review, reviewed.
     */
    @Test
    void aReviewedOrderIsTrackedWithItsReview() throws Exception
    {
        LocalSettingsUser.install();
        BlockingQueue<OEMessage> received = new LinkedBlockingQueue<>();
        // Collects the 1339 review messages as well as the fills, both in one queue, so they are
        // read back in order.
        StandInSession.collect(this, received, message -> message.getID() == 1339
                || message.getID() == 16 && message.getLong(25).getInteger() == 65316);
        try (OrderServer server = new OrderServer(Paths.get("stubs/data/oe/users.txt"), 0).start())
        {
            StandInSession.logOn(server, "alice", "alice1");
            OEServerConnection.sendMessage(StandInSession.limitBuy("R1", 10001, "IBM", 140.25, 100));
            OEMessage fill = received.poll(10, TimeUnit.SECONDS);
            assertEquals(16, fill.getID());
            // Marks the fill reviewed; the next message must be the 1339 reply.
            ReviewMessage.of(fill).sendReviewedMessage(true);
            assertEquals(1339, received.poll(10, TimeUnit.SECONDS).getID());

            int reviewId = ReviewMessage.getReviewID();
            // Requests the order's messages under a new review ID, which every reply must carry in
            // field 1340.
            ReviewMessage.of(fill).sendRequestMessage(reviewId);
            List<Boolean> reviewed = new ArrayList<>();
            // The first reply may take up to 10 seconds. After that, the loop ends at the first
            // one-second gap with no message.
            for (OEMessage row = received.poll(10, TimeUnit.SECONDS); row != null; row = received.poll(1, TimeUnit.SECONDS))
            {
                assertEquals(reviewId, row.findField(1340).getDataAsInt());
                reviewed.add(Reviewer.of(row).isReviewed());
            }
            // the order's new, acknowledged and filled reports, then its review
            assertEquals(List.of(false, false, false, true), reviewed);
        }
        finally
        {
            OEServerConnection.sendLogoff();
            EventRegistry.removeListener("OEMessageReceivedEvent", this);
        }
    }
}
