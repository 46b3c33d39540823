/*
 * Integration tests that run QuoteWatch, and in one test the Filter window, against a stub market
 * data server built from the stubs data files and a fresh temporary settings directory. Each test
 * logs the stub user in, makes it the master user and builds its frames on the event thread. It
 * then waits with until, which polls on the event thread, until quotes or rows arrive, and drives
 * the windows through Swing calls, transfer handlers or a Robot. The Robot tests need a real
 * display. Each finally block disposes the frames, then the user, then stops the server. The
 * helpers find, shown, shownInOrder, until and showing are shared by all the tests.
 */
package com.rentazo.fa.view.qw;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rentazo.connection.ServerConstants;
import com.rentazo.fa.data.FieldIDList;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.attribute.StringAttribute;
import com.rentazo.fa.data.crypt.CryptStore;
import com.rentazo.fa.data.filter.localfilter.FilterAction;
import com.rentazo.fa.data.filter.localfilter.QuoteAction;
import com.rentazo.fa.data.plugin.IncompleteActionButtonTypeList;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.plugin.NeoPluginDescription;
import com.rentazo.fa.data.plugin.NeoPluginNamedListCollection;
import com.rentazo.fa.data.plugin.PluginAttributes;
import com.rentazo.fa.data.ranking.RankingCollection;
import com.rentazo.fa.data.ranking.RankingItem;
import com.rentazo.fa.view.NTabbedPane;
import com.rentazo.fa.view.QuoteTableModel;
import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.action.ActionButtonDefinitionDialog;
import com.rentazo.fa.view.action.ActionButtonDefinitionPanel;
import com.rentazo.fa.view.action.ActionButtonListPanel;
import com.rentazo.fa.view.action.ActionButtonPanel;
import com.rentazo.fa.view.action.ActionToggleButtonPanel;
import com.rentazo.fa.view.autocomplete.AutoCompleteTextField;
import com.rentazo.fa.view.filter.FilterParentFrame;
import com.rentazo.fa.view.filter.local.LocalFilterTable;
import com.rentazo.fa.view.filter.local.RuleTreeView;
import com.rentazo.fa.view.plugin.PluginListPanelRedux;
import com.rentazo.fa.view.ranking.RankingEditView;
import com.rentazo.fa.view.ranking.RankingSelectionView;
import com.rentazo.stubserver.md.MarketDataServer;
import com.rentazo.stubserver.md.SymbolList;
import com.rentazo.stubserver.md.UserList;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * A QuoteWatch filter button (feature 17): made with Button/Action Setup... from a quote filter
 * action with the rule Last > 100, the button is a toggle; pressed, QuoteWatch's Local tab shows
 * only the symbols whose Last passes, and pressed again the filter is lifted.
 */
class QuoteFilterButtonTest {
    /**
     * JUnit supplies a fresh directory for each test; it serves as the stub server's settings
     * directory and also holds the import file.
     */
    @TempDir
    Path settings;

    /**
     * Depth-first search in component order that returns the first component of the type passing
     * the test. A matching component is returned before its own children are searched, a
     * non-matching Container is searched recursively, and the result is null when nothing matches.
     */
    private static <T> T find(Container container, Class<T> type, Predicate<T> test) {
        for (Component component : container.getComponents()) {
            T found = type.isInstance(component) && test.test(type.cast(component)) ? type.cast(component)
                    : component instanceof Container ? find((Container) component, type, test) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** the symbols a quote table shows; call on the event thread */
    private static Set<String> shown(QWTable table) {
        // A TreeSet, so comparisons with Set.of ignore row order; null rows are skipped, so blank
        // rows do not count as symbols.
        Set<String> symbols = new TreeSet<>();
        for (SymbolData row : table.getModel().getSymbolDatas()) {
            if (row != null) {
                symbols.add(row.getDisplaySymbolString());
            }
        }
        return symbols;
    }

    /** the symbols of a quote table's rows, in order; call on the event thread */
    private static List<String> shownInOrder(QWTable table) {
        List<String> symbols = new ArrayList<>();
        // Null rows are kept as null so positions stay aligned; after a deletion and unsorting
        // this gives lists such as IBM, null, KO.
        table.getModel().getSymbolDatas().forEach(row -> symbols.add(row == null ? null : row.getDisplaySymbolString()));
        return symbols;
    }

    /** waits until the condition, read on the event thread, holds */
    private static void until(BooleanSupplier condition) throws Exception {
        // A one-element array lets the lambda hand its result back. Polling is every 50 ms with no
        // limit of its own, so a condition that never holds ends only at the test's @Timeout.
        boolean[] holds = new boolean[1];
        while (!holds[0]) {
            Thread.sleep(50);
            SwingUtilities.invokeAndWait(() -> holds[0] = condition.getAsBoolean());
        }
    }

    @Test
    @Timeout(90)
    void aFilterButtonIsAToggleThatFiltersQuoteWatchAndLiftsTheFilter() throws Exception {
        // The relative path is resolved against the working directory, so the tests expect to run
        // from the directory that holds stubs.
        Path data = Paths.get("stubs", "data", "md");
        MarketDataServer marketData = new MarketDataServer(new UserList(data.resolve("users.txt")), new SymbolList(data.resolve("symbols.txt")), settings);
        // The server is started here, and what start(0) returns is handed to UserData along with
        // the stub user's credentials.
        UserData user = new UserData(new CryptStore("alice"), new CryptStore("alice1"), "demo", "localhost", marketData.start(0));
        QuoteWatchParentFrame[] frame = new QuoteWatchParentFrame[1];
        try {
            // Login has to succeed before the user becomes the master user; on failure the finally
            // block still stops the server.
            assertEquals(ServerConstants.NERR_LOGIN_SUCCESS, user.login());
            UserData.setMasterUser(user);
            assertTrue(user.isFeatureEnabled(17), "alice holds the QuoteWatch action buttons");

            // the Create New Action dialog's Quote kind, Filter action, with the rule the Local
            // Filter Setup stores for Last > 100 and its default interval
            NeoPlugin action = null;
            // Every quote action template is instantiated; the last one that is a FilterAction is
            // kept, and the assertion below fails if none is.
            for (Object template : IncompleteActionButtonTypeList.getButtonTypeList().getList(QuoteAction.class).getDefaultIncompletePluginsList().toArray()) {
                NeoPlugin made = ((NeoPluginDescription) template).createNewPlugin();
                if (made instanceof FilterAction) {
                    action = made;
                }
            }
            assertInstanceOf(FilterAction.class, action);
            action.setName("LastOver100");
            PluginAttributes attributes = action.getAttributes();
            // The root key points at entry "10", an AND node that lists entry "11", which holds
            // the Last > 100 condition.
            attributes.put(RuleTreeView.ROOT_KEY, new StringAttribute(0, "10"));
            attributes.put("10", new StringAttribute(1, "NODE;AND;11;"));
            attributes.put("11", new StringAttribute(2, ";Last;;>;;100;2"));
            attributes.put("DELAY", new StringAttribute(0, "60"));
            attributes.put("IS_TODAY_SYMS", new StringAttribute(0, "false"));
            // The returned description is what the button dialog's plugin list is asked to select
            // below.
            NeoPluginDescription filter = NeoPluginNamedListCollection.getCompleteActionsList(user).add(action);

            // QuoteWatch with six symbols and Preferences > Actions > Show Top
            List<String> symbols = List.of("IBM", "MSFT", "AAPL", "KO", "GE", "INTC");
            SwingUtilities.invokeAndWait(() -> {
                frame[0] = new QuoteWatchParentFrame();
                QWViewOptions options = frame[0].qwview.getViewOptions();
                // setShowActionTop alone does not apply the change, so the options are set back on
                // the view.
                options.setShowActionTop(true);
                frame[0].qwview.setViewOptions(options);
                frame[0].qwview.getTable().getModel().resetSymbolsNow(symbols);
                frame[0].setVisible(true);
            });
            QWView view = frame[0].qwview;
            int last = FieldIDList.get("Last").getID();
            // Waits for all six rows and for a Last value on each, so the filter has a value to
            // test in every row.
            until(() -> view.getTable().getModel().getSymbolDatas().size() == symbols.size()
                    && view.getTable().getModel().getSymbolDatas().stream().allMatch(row -> row.getAttribute(last) != null));

            // right-click the top panel > Button/Action Setup..., title, pick the filter action, OK
            ActionButtonListPanel[] top = new ActionButtonListPanel[1];
            // The first visible ActionButtonListPanel is taken to be the top panel that Show Top
            // turned on.
            SwingUtilities.invokeAndWait(() -> top[0] = find(view, ActionButtonListPanel.class, Component::isVisible));
            // invokeLater rather than invokeAndWait, so the test thread is not held while the
            // definition dialog it opens is on screen, and can find and fill in that dialog.
            SwingUtilities.invokeLater(top[0]::doAddNewButton);
            ActionButtonDefinitionDialog defineButton = showing(ActionButtonDefinitionDialog.class);
            SwingUtilities.invokeAndWait(() -> {
                ActionButtonDefinitionPanel panel = find(defineButton, ActionButtonDefinitionPanel.class, p -> true);
                panel.getNameTF().setText("Over100");
                find(defineButton, PluginListPanelRedux.class, p -> true).selectPlugin(filter);
                // adjustButton is called once both the name and the plugin are set and before OK,
                // so the button definition reflects them.
                panel.adjustButton();
                find(defineButton, JButton.class, b -> "button.ok".equals(b.getName())).doClick();
            });
            // Drains the events that OK queued, so the new button is in the panel before it is
            // looked up.
            SwingUtilities.invokeAndWait(() -> {});
            // The first ActionButtonPanel in the top panel must be the toggle subtype; the cast
            // result is kept to press and release it.
            ActionToggleButtonPanel button = assertInstanceOf(ActionToggleButtonPanel.class, find(top[0], ActionButtonPanel.class, p -> true), "a filter button toggles");

            LocalFilterTable local = view.getLocalFilterTable();
            NTabbedPane[] tabs = new NTabbedPane[1];
            // The tabbed pane is the nearest NTabbedPane ancestor of the Local table; it is used
            // to read which tab is selected and the tab titles.
            SwingUtilities.invokeAndWait(() -> tabs[0] = (NTabbedPane) SwingUtilities.getAncestorOfClass(NTabbedPane.class, local));
            SwingUtilities.invokeAndWait(button::startAction);
            // The test expects exactly these three of the six symbols to pass Last > 100.
            until(() -> Set.of("AAPL", "IBM", "MSFT").equals(shown(local)));
            // With the filter on, the Local tab must be the selected tab and its title must read
            // "Local (1)".
            until(() -> local == tabs[0].getSelectedComponent() && "Local (1)".equals(tabs[0].getTitleAt(tabs[0].indexOfComponent(local))));

            SwingUtilities.invokeAndWait(button::stopAction);
            // Stopping the action must empty the Local table, select tab 0 and set the title back
            // to plain "Local".
            until(() -> shown(local).isEmpty());
            until(() -> tabs[0].getSelectedIndex() == 0 && "Local".equals(tabs[0].getTitleAt(tabs[0].indexOfComponent(local))));
            assertTrue(!local.isFiltering(), "pressed again, the filter is lifted");
            Set<?>[] group = new Set<?>[1];
            // The main quote table is read on the event thread; the expected value is wrapped in a
            // TreeSet so it compares with shown's sorted set.
            SwingUtilities.invokeAndWait(() -> group[0] = shown(view.getTable()));
            assertEquals(new TreeSet<>(symbols), group[0], "the group keeps every symbol");
        } finally {
            // frame[0] is still null if the test failed before the frame was built.
            if (frame[0] != null) {
                SwingUtilities.invokeAndWait(frame[0]::dispose);
            }
            user.dispose();
            marketData.stop();
        }
    }

    /**
     * The symbol a QuoteWatch row is dragged as is never serialized: IBM's row dragged onto AAPL's
     * in one jump and let go at once (the drop listener then reads the drag after it has ended,
     * through the X selection) leaves the pane taking clicks (a serialized symbol took the table's
     * UI off and never put it back).
     */
    @Test
    @Timeout(90)
    void aRowDraggedOntoAnotherLeavesThePaneTakingClicks() throws Exception {
        Path data = Paths.get("stubs", "data", "md");
        MarketDataServer marketData = new MarketDataServer(new UserList(data.resolve("users.txt")), new SymbolList(data.resolve("symbols.txt")), settings);
        UserData user = new UserData(new CryptStore("alice"), new CryptStore("alice1"), "demo", "localhost", marketData.start(0));
        QuoteWatchParentFrame[] frame = new QuoteWatchParentFrame[1];
        try {
            assertEquals(ServerConstants.NERR_LOGIN_SUCCESS, user.login());
            UserData.setMasterUser(user);
            List<String> symbols = List.of("IBM", "MSFT", "AAPL", "KO");
            SwingUtilities.invokeAndWait(() -> {
                frame[0] = new QuoteWatchParentFrame();
                frame[0].qwview.getTable().getModel().resetSymbolsNow(symbols);
                frame[0].setVisible(true);
            });
            JTable table = frame[0].qwview.getTable().getTable();
            // The table must be showing before getLocationOnScreen is called; the row count
            // confirms that all four symbols have loaded.
            until(() -> table.isShowing() && frame[0].qwview.getTable().getModel().getSymbolDatas().size() == symbols.size());
            // the Last cells of IBM's, AAPL's and KO's rows, on screen
            Point[] cells = new Point[3];
            SwingUtilities.invokeAndWait(() -> {
                // Rows 0, 2 and 3 match IBM, AAPL and KO in the order the symbols were set; each
                // point is the centre of its cell's rectangle, offset by the table's origin on
                // screen.
                int[] rows = { 0, 2, 3 };
                for (int i = 0; i < rows.length; i++) {
                    Rectangle cell = table.getCellRect(rows[i], 2, true);
                    cells[i] = new Point(table.getLocationOnScreen().x + cell.x + cell.width / 2, table.getLocationOnScreen().y + cell.y + cell.height / 2);
                }
            });
            Robot robot = new Robot();
            // A 50 ms gap after every Robot event gives the toolkit time to deliver each one.
            robot.setAutoDelay(50);
            robot.mouseMove(cells[0].x, cells[0].y);
            // A click, then an immediate second press that moves straight to AAPL's cell and
            // releases: the one-jump drag that is let go at once.
            robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
            robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
            robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
            robot.mouseMove(cells[1].x, cells[1].y);
            robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
            robot.waitForIdle();
            // a drag that began after its release is held by X until the next release, which a click
            // on KO's row then ends; clicks a second apart (not a double click) until one selects it
            int[] selected = { -1 };
            // The loop ends only when row 3, KO's row, is selected; if that never happens the
            // @Timeout fails the test.
            while (selected[0] != 3) {
                robot.mouseMove(cells[2].x, cells[2].y);
                robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
                robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
                Thread.sleep(1000);
                // The selection is read on the event thread after each one-second wait.
                SwingUtilities.invokeAndWait(() -> selected[0] = table.getSelectedRow());
            }
        } finally {
            if (frame[0] != null) {
                SwingUtilities.invokeAndWait(frame[0]::dispose);
            }
            user.dispose();
            marketData.stop();
        }
    }

    /**
     * A row copied out of one QuoteWatch goes as its symbol and exchange name ("KO,NYSE"); taken
     * into another QuoteWatch, as a drop or paste hands it on, the row gets KO's quote.
     */
    @Test
    @Timeout(90)
    void aRowTakenIntoAnotherQuoteWatchGetsItsQuote() throws Exception {
        Path data = Paths.get("stubs", "data", "md");
        MarketDataServer marketData = new MarketDataServer(new UserList(data.resolve("users.txt")), new SymbolList(data.resolve("symbols.txt")), settings);
        UserData user = new UserData(new CryptStore("alice"), new CryptStore("alice1"), "demo", "localhost", marketData.start(0));
        // Neither frame is made visible; the transfer handlers are called directly, so no drag or
        // screen is needed.
        QuoteWatchParentFrame[] frames = new QuoteWatchParentFrame[2];
        try {
            assertEquals(ServerConstants.NERR_LOGIN_SUCCESS, user.login());
            UserData.setMasterUser(user);
            SwingUtilities.invokeAndWait(() -> {
                frames[0] = new QuoteWatchParentFrame();
                frames[0].qwview.getTable().getModel().resetSymbolsNow(List.of("IBM", "KO"));
                frames[1] = new QuoteWatchParentFrame();
                frames[1].qwview.getTable().getModel().resetSymbolsNow(List.of("MSFT"));
            });
            QuoteTableModel to = frames[1].qwview.getTable().getModel();
            // Both tables must have their rows before the copy, or the export would find no KO
            // row.
            until(() -> frames[0].qwview.getTable().getModel().getSymbolDatas().size() == 2 && to.getSymbolDatas().size() == 1);
            // A private Clipboard keeps the system clipboard untouched and the contents local to
            // this test.
            Clipboard clipboard = new Clipboard("rows");
            SwingUtilities.invokeAndWait(() -> {
                JTable from = frames[0].qwview.getTable().getTable();
                // Row 1 is KO, the second of the two symbols set.
                from.setRowSelectionInterval(1, 1);
                from.getTransferHandler().exportToClipboard(from, clipboard, TransferHandler.COPY);
                JTable into = frames[1].qwview.getTable().getTable();
                // The contents exported above are handed straight to the second table's handler,
                // as a drop or paste would pass them.
                into.getTransferHandler().importData(into, clipboard.getContents(null));
            });
            int last = FieldIDList.get("Last").getID();
            // startsWith allows for a display string that carries more than the bare symbol; a
            // non-empty Last shows the row received KO's quote.
            until(() -> to.getSymbolDatas().stream().anyMatch(row -> row != null && row.getDisplaySymbolString().startsWith("KO") && row.getAttribute(last) != null && !row.getAttribute(last).toString().isEmpty()));
        } finally {
            for (QuoteWatchParentFrame frame : frames) {
                if (frame != null) {
                    SwingUtilities.invokeAndWait(frame::dispose);
                }
            }
            user.dispose();
            marketData.stop();
        }
    }

    /** the first showing window holding (or being) a component of the type */
    private static <T> T showing(Class<T> type) throws Exception {
        // Each poll checks every window, first the window itself and then its contents, and
        // records matches only from showing windows; the first match found is returned.
        List<T> found = new ArrayList<>();
        until(() -> {
            for (Window window : Window.getWindows()) {
                T component = type.isInstance(window) ? type.cast(window) : find(window, type, c -> true);
                if (window.isShowing() && component != null) {
                    found.add(component);
                }
            }
            return !found.isEmpty();
        });
        return found.get(0);
    }

    /**
     * QuoteWatch's tool bar menu moves the selected row up and down, imports a symbol file, starts
     * and stops autocycle and opens the ranking choice; the Filter's starts and stops autocycle.
     */
    @Test
    @Timeout(90)
    void quoteWatchAndFilterToolsDoWhatTheirActionsDo() throws Exception {
        Path data = Paths.get("stubs", "data", "md");
        MarketDataServer marketData = new MarketDataServer(new UserList(data.resolve("users.txt")), new SymbolList(data.resolve("symbols.txt")), settings);
        UserData user = new UserData(new CryptStore("alice"), new CryptStore("alice1"), "demo", "localhost", marketData.start(0));
        // The import file holds GE and INTC, one symbol per line.
        Path file = Files.write(settings.resolve("import.txt"), List.of("GE", "INTC"));
        QuoteWatchParentFrame[] qw = new QuoteWatchParentFrame[1];
        FilterParentFrame[] filter = new FilterParentFrame[1];
        try {
            assertEquals(ServerConstants.NERR_LOGIN_SUCCESS, user.login());
            UserData.setMasterUser(user);
            List<String> done = new ArrayList<>();
            SwingUtilities.invokeAndWait(() -> {
                qw[0] = new QuoteWatchParentFrame();
                filter[0] = new FilterParentFrame();
                QWTable table = qw[0].qwview.getTable();
                table.getModel().resetSymbolsNow(List.of("IBM", "MSFT", "KO"));
                qw[0].setVisible(true);
                // Selects row 2, KO.
                table.getTable().setRowSelectionInterval(2, 2);
                // From IBM, MSFT, KO, MoveUp on KO gives IBM, KO, MSFT and MoveDown then gives
                // IBM, MSFT, KO; both snapshots go into done, which yields the first six expected
                // entries.
                for (String tool : List.of("MoveUp", "MoveDown")) {
                    ((AbstractButton) qw[0].qwview.getToolBar().getNamedButton(tool)).doClick();
                    done.addAll(shownInOrder(table));
                }
                // The Filter frame's tool bar is not exposed, so the first ToolBar in its content
                // pane is used; both bars get the same two clicks.
                for (ToolBar bar : List.of(qw[0].qwview.getToolBar(), find(filter[0].getContentPane(), ToolBar.class, b -> true))) {
                    AbstractButton autocycle = (AbstractButton) bar.getNamedButton("Autocycle");
                    // The first click starts autocycle and the button text becomes "Stop
                    // Autocycle"; the second click stops it, and its text is recorded after the
                    // parent view's class name, giving for example "QWView Start Autocycle".
                    autocycle.doClick();
                    done.add(autocycle.getText());
                    autocycle.doClick();
                    done.add(bar.getParentView().getClass().getSimpleName() + " " + autocycle.getText());
                }
            });
            assertEquals(List.of("IBM", "KO", "MSFT", "IBM", "MSFT", "KO", "Stop Autocycle", "QWView Start Autocycle",
                    "Stop Autocycle", "FilterView Start Autocycle"), done);

            // invokeLater, because the click opens a file chooser that showing has to find while
            // the event thread keeps running.
            SwingUtilities.invokeLater(((AbstractButton) qw[0].qwview.getToolBar().getNamedButton("Import"))::doClick);
            JFileChooser chooser = showing(JFileChooser.class);
            SwingUtilities.invokeAndWait(() -> {
                chooser.setSelectedFile(file.toFile());
                chooser.approveSelection();
            });
            // The imported GE and INTC are expected as the first two rows, ahead of the existing
            // rows.
            until(() -> shownInOrder(qw[0].qwview.getTable()).subList(0, 2).equals(List.of("GE", "INTC")));
            SwingUtilities.invokeLater(((AbstractButton) qw[0].qwview.getToolBar().getNamedButton("Ranking"))::doClick);
            // showing runs on the test thread when this line is evaluated, before the dispose is
            // queued, so the ranking dialog is found first and then closed on the event thread.
            SwingUtilities.invokeAndWait(showing(RankingSelectionView.class)::dispose);
        } finally {
            SwingUtilities.invokeAndWait(() -> {
                qw[0].dispose();
                filter[0].dispose();
            });
            user.dispose();
            marketData.stop();
        }
    }

    /**
     * A ranking on Ask, ascending, puts QuoteWatch's rows in the order of their asks, also when a
     * stock (two decimals) and a currency (four) are in one window: GBP at 1.26, KO at 62, AAPL at
     * 172.
     */
    @Test
    @Timeout(90)
    void aRankingOnAPriceFieldOrdersTheRowsByTheirPrices() throws Exception {
        Path data = Paths.get("stubs", "data", "md");
        MarketDataServer marketData = new MarketDataServer(new UserList(data.resolve("users.txt")), new SymbolList(data.resolve("symbols.txt")), settings);
        UserData user = new UserData(new CryptStore("alice"), new CryptStore("alice1"), "demo", "localhost", marketData.start(0));
        QuoteWatchParentFrame[] frame = new QuoteWatchParentFrame[1];
        try {
            assertEquals(ServerConstants.NERR_LOGIN_SUCCESS, user.login());
            UserData.setMasterUser(user);
            List<String> symbols = List.of("AAPL", "KO", "GBP");
            SwingUtilities.invokeAndWait(() -> {
                frame[0] = new QuoteWatchParentFrame();
                frame[0].qwview.getTable().getModel().resetSymbolsNow(symbols);
                frame[0].setVisible(true);
            });
            QWTable table = frame[0].qwview.getTable();
            int ask = FieldIDList.get("Ask").getID();
            // Every row must have a non-empty Ask before ranking, or the order would rest on
            // missing prices.
            until(() -> table.getModel().getSymbolDatas().size() == symbols.size() && table.getModel().getSymbolDatas().stream()
                    .allMatch(row -> row.getAttribute(ask) != null && !row.getAttribute(ask).toString().isEmpty()));
            RankingCollection byAsk = new RankingCollection();
            byAsk.setName("Cheapest");
            byAsk.add(new RankingItem("Ask", 1, true));
            // The ranking goes to the view's first ranking engine.
            SwingUtilities.invokeAndWait(() -> frame[0].qwview.getRankingEngines().get(0).setRankingCollection(byAsk, true));
            // The symbols were set as AAPL, KO, GBP, which differs from the expected order, so any
            // change from it shows the ranking has been applied.
            until(() -> !shownInOrder(table).equals(symbols));
            List<?>[] ranked = new List<?>[1];
            SwingUtilities.invokeAndWait(() -> ranked[0] = shownInOrder(table));
            // Ascending asks of 1.26, 62 and 172 give GBP, KO, AAPL, across the two and four
            // decimal prices.
            assertEquals(List.of("GBP", "KO", "AAPL"), ranked[0]);
        } finally {
            if (frame[0] != null) {
                SwingUtilities.invokeAndWait(frame[0]::dispose);
            }
            user.dispose();
            marketData.stop();
        }
    }

    /**
     * A field's name typed key by key into the Ranking dialog's Field box stays there: "A" is
     * completed to "A1" with the "1" selected, so "s" replaces it and "Ask" is completed, and OK
     * stores a ranking on Ask (the box wrote the matching entry's text back after every key, which
     * lost the selection: "A1s" matched no field and the box went blank, leaving " k").
     */
    @Test
    @Timeout(90)
    void aFieldNameTypedIntoTheRankingDialogIsKept() throws Exception {
        Path data = Paths.get("stubs", "data", "md");
        MarketDataServer marketData = new MarketDataServer(new UserList(data.resolve("users.txt")), new SymbolList(data.resolve("symbols.txt")), settings);
        UserData user = new UserData(new CryptStore("alice"), new CryptStore("alice1"), "demo", "localhost", marketData.start(0));
        QuoteWatchParentFrame[] frame = new QuoteWatchParentFrame[1];
        try {
            assertEquals(ServerConstants.NERR_LOGIN_SUCCESS, user.login());
            UserData.setMasterUser(user);
            SwingUtilities.invokeAndWait(() -> {
                frame[0] = new QuoteWatchParentFrame();
                frame[0].setVisible(true);
            });
            // invokeLater, since the Ranking button opens a dialog that showing has to find.
            SwingUtilities.invokeLater(((AbstractButton) frame[0].qwview.getToolBar().getNamedButton("Ranking"))::doClick);
            RankingSelectionView choice = showing(RankingSelectionView.class);
            // The Add button is found by its label constant; it is also queued, because it opens
            // the edit dialog.
            SwingUtilities.invokeLater(find(choice, JButton.class, b -> RankingSelectionView.ADD_RANKING_STRING.equals(b.getText()))::doClick);
            RankingEditView edit = showing(RankingEditView.class);
            // The first AutoCompleteTextField in the edit dialog is taken as the Field box.
            AutoCompleteTextField field = find(edit, AutoCompleteTextField.class, f -> true);
            Point at = new Point();
            SwingUtilities.invokeAndWait(() -> {
                edit.rankingNameTextField.setText("Cheapest");
                // The screen centre of the field is computed on the event thread, where the
                // Robot's click aims.
                at.setLocation(field.getLocationOnScreen().x + field.getWidth() / 2, field.getLocationOnScreen().y + field.getHeight() / 2);
            });
            Robot robot = new Robot();
            robot.setAutoDelay(50);
            robot.mouseMove(at.x, at.y);
            robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
            robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
            // Typing waits until the field owns focus, so no key is delivered to another
            // component.
            until(field::isFocusOwner);
            // Shift is held around A to type a capital A, then s and k follow in lower case.
            robot.keyPress(KeyEvent.VK_SHIFT);
            robot.keyPress(KeyEvent.VK_A);
            robot.keyRelease(KeyEvent.VK_A);
            robot.keyRelease(KeyEvent.VK_SHIFT);
            for (int key : new int[] { KeyEvent.VK_S, KeyEvent.VK_K }) {
                robot.keyPress(key);
                robot.keyRelease(key);
            }
            // waitForIdle lets all the key events be processed before the text is read.
            robot.waitForIdle();
            String[] typed = new String[1];
            SwingUtilities.invokeAndWait(() -> typed[0] = field.getText());
            assertEquals("Ask", typed[0]);
            // OK is the button named "button.ok" in the edit dialog.
            SwingUtilities.invokeAndWait(find(edit, JButton.class, b -> "button.ok".equals(b.getName()))::doClick);
            JList<?> list = find(choice, JList.class, l -> true);
            // Waits until the choice dialog lists the new ranking, named Cheapest, as its first
            // entry.
            until(() -> list.getModel().getSize() > 0 && "Cheapest".equals(((RankingCollection) list.getModel().getElementAt(0)).getName()));
            List<String> fields = new ArrayList<>();
            ((RankingCollection) list.getModel().getElementAt(0)).forEach(item -> fields.add(item.getFieldIDName()));
            // The stored ranking must hold exactly one field, Ask.
            assertEquals(List.of("Ask"), fields);
            SwingUtilities.invokeAndWait(choice::dispose);
        } finally {
            if (frame[0] != null) {
                SwingUtilities.invokeAndWait(frame[0]::dispose);
            }
            user.dispose();
            marketData.stop();
        }
    }

    /**
     * Symbols pasted below QuoteWatch's last row, one or several, are added after the rows (the
     * point over no row gave row -1: several symbols failed with an IndexOutOfBoundsException).
     */
    @Test
    @Timeout(90)
    void symbolsPastedBelowTheLastRowAreAdded() throws Exception {
        Path data = Paths.get("stubs", "data", "md");
        MarketDataServer marketData = new MarketDataServer(new UserList(data.resolve("users.txt")), new SymbolList(data.resolve("symbols.txt")), settings);
        UserData user = new UserData(new CryptStore("alice"), new CryptStore("alice1"), "demo", "localhost", marketData.start(0));
        QuoteWatchParentFrame[] frame = new QuoteWatchParentFrame[1];
        try {
            assertEquals(ServerConstants.NERR_LOGIN_SUCCESS, user.login());
            UserData.setMasterUser(user);
            SwingUtilities.invokeAndWait(() -> {
                frame[0] = new QuoteWatchParentFrame();
                frame[0].qwview.getTable().getModel().resetSymbolsNow(List.of("MSFT"));
            });
            QWTable table = frame[0].qwview.getTable();
            until(() -> shown(table).equals(Set.of("MSFT")));
            // The first paste holds two symbols on separate lines and the second holds one, so
            // both the several and the single case are covered, each below the rows present at
            // that moment.
            for (String pasted : List.of("KO\nGE", "IBM")) {
                SwingUtilities.invokeAndWait(() -> {
                    JTable into = table.getTable();
                    QWExcelTransferHandler handler = (QWExcelTransferHandler) into.getTransferHandler();
                    // y equals the row count times the row height plus 10, which puts the point 10
                    // px below the last row; with one row 16 px high that is y 26, over no row.
                    handler.setLocation(new Point(5, into.getRowCount() * into.getRowHeight() + 10));
                    // A StringSelection carries the pasted text as a plain string flavor.
                    handler.importData(into, new StringSelection(pasted));
                });
            }
            // A set comparison; only the presence of all four symbols is checked, not their order.
            until(() -> shown(table).equals(Set.of("MSFT", "KO", "GE", "IBM")));
        } finally {
            if (frame[0] != null) {
                SwingUtilities.invokeAndWait(frame[0]::dispose);
            }
            user.dispose();
            marketData.stop();
        }
    }

    /**
     * A row deleted after QuoteWatch took its unsorted order stays deleted when that order is
     * restored (the deletion was not recorded, and the row came back).
     */
    @Test
    @Timeout(90)
    void aRowDeletedBeforeUnsortingStaysDeleted() throws Exception {
        Path data = Paths.get("stubs", "data", "md");
        MarketDataServer marketData = new MarketDataServer(new UserList(data.resolve("users.txt")), new SymbolList(data.resolve("symbols.txt")), settings);
        UserData user = new UserData(new CryptStore("alice"), new CryptStore("alice1"), "demo", "localhost", marketData.start(0));
        QuoteWatchParentFrame[] frame = new QuoteWatchParentFrame[1];
        try {
            assertEquals(ServerConstants.NERR_LOGIN_SUCCESS, user.login());
            UserData.setMasterUser(user);
            SwingUtilities.invokeAndWait(() -> {
                frame[0] = new QuoteWatchParentFrame();
                frame[0].qwview.getTable().getModel().resetSymbolsNow(List.of("IBM", "MSFT", "KO"));
                frame[0].setVisible(true);
            });
            QWView view = frame[0].qwview;
            QWTable table = view.getTable();
            // Waits until every row's request is complete, so the recorded unsorted order holds
            // loaded rows.
            until(() -> shown(table).equals(Set.of("IBM", "MSFT", "KO")) && table.getModel().getSymbolDatas().stream().allMatch(SymbolData::isRequestComplete));
            SwingUtilities.invokeAndWait(() -> {
                // The unsorted order is recorded before the deletion, so restoring it must also
                // account for the deleted row.
                view.initUnSortedList();
                table.getTable().setRowSelectionInterval(1, 1);
                // Selects row 1, MSFT, and sends a Delete key press through the table's key
                // handling.
                table.doKeyEvent(new KeyEvent(table.getTable(), KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED));
            });
            until(() -> shown(table).equals(Set.of("IBM", "KO")));
            SwingUtilities.invokeAndWait(() -> view.showUnSortedList(table));
            // MSFT's slot in the restored order must be empty (null) between IBM and KO; subList
            // needs at least three rows, so a shorter table keeps the wait going.
            until(() -> shownInOrder(table).subList(0, 3).equals(Arrays.asList("IBM", null, "KO")));
        } finally {
            if (frame[0] != null) {
                SwingUtilities.invokeAndWait(frame[0]::dispose);
            }
            user.dispose();
            marketData.stop();
        }
    }
}
