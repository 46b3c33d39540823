/*
 * Shows a log filtered by regular expressions and lets the user search the filtered text. The
 * Info, Warn and Error toggle buttons and the free-text field feed a filter list. That list goes
 * as a ReadLogEvents message to a FilterResultsListener actor. The actor starts a LogChannelReader
 * child and caches the StringLogEvents that come back. It pushes their text and progress into this
 * panel through InvokeSwing.now. Searches are sent to the same actor and run over that cached
 * result, not over the file. Replacing the actor with resetActorRef therefore also drops the
 * cached events.
 */
package com.rentazo.fa.view.settingsdata.admin.analysis;

import akka.actor.ActorRef;
import akka.actor.Props;
import akka.actor.UntypedAbstractActor;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.rentazo.fa.data.tm.TMSystem;
import com.rentazo.fa.data.tm.actor.PathId;
import com.rentazo.fa.data.tm.debug.log.LogChannelReader;
import com.rentazo.fa.data.tm.debug.log.LogEventReader;
import com.rentazo.fa.data.tm.debug.log.ReadLogEvents;
import com.rentazo.fa.data.tm.debug.log.StringLogEvents;
import com.rentazo.fa.view.InvokeSwing;
import com.rentazo.fa.view.oe.acct.SearchPanel;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.JToggleButton;

import net.miginfocom.swing.MigLayout;

public class FilterLogPanel extends LogPanel implements ActionListener {
    private static final String CMD_FILTER = "cmd.filter";
    private static final String CMD_SEARCH = "cmd.search";
    /**
     * These regexes double as the toggle buttons' action commands, which is how actionPerformed
     * tells a toggle click from the named commands.
     */
    public static String INFO_REGEX = "^Info";
    public static String WARN_REGEX = "^Warn";
    public static String ERROR_REGEX = "^Err";
    private final List<JToggleButton> filterButtons = new ArrayList<>();
    private final JTextPane logTextPane;
    private ActorRef listenerRef = null;
    private final JButton filter = new JButton("Filter");
    private final JTextField filterTextField = new JTextField(15);
    private final SearchPanel searchPanel = new SearchPanel();
    private final JButton searchButton = new JButton("Find");

    /**
     * resetActorRef runs before logTextPane is assigned. Only the panel reference is handed to the
     * actor, and the text pane is reached later through setText.
     */
    public FilterLogPanel(LogEventPanel logEventPanel) {
        super(logEventPanel);
        resetActorRef();

        logTextPane = new JTextPane() {
            @Override
            public boolean getScrollableTracksViewportWidth() {
                // The pane follows the viewport width only while its preferred width fits. Longer
                // lines then widen it, so the scroll pane scrolls horizontally instead of
                // wrapping.
                return getUI().getPreferredSize(this).width <= getParent().getSize().width;
            }
        };
        logTextPane.setName("FilterLogPanel.logTextPane");
        logTextPane.setFont(logEventPanel.getFont());
        logTextPane.setEditable(false);

        filter.setActionCommand(CMD_FILTER);
        filter.addActionListener(this);
        searchButton.setActionCommand(CMD_SEARCH);
        searchButton.addActionListener(this);
        searchPanel.addClearActionListener(this);
        setLayout(new MigLayout("ins 0"));
        add(createFilterPanel(), "pushx, ax left, split 2");
        add(filterTextField, "pushx, growx");
        add(filter, "wrap 1");
        add(new JScrollPane(logTextPane), "push, grow, spanx, wrap");
        add(searchPanel.getComponent(), "w min:200, split 2");
        add(searchButton, "wrap");
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        String cmd = e.getActionCommand();
        // Any command other than the three named ones is treated as filter text. That includes a
        // toggle button's regex, so clicking Warn puts ^Warn into the text field before filtering.
        switch (cmd) {
            case CMD_FILTER:
                filter();
                break;
            case CMD_SEARCH:
                search();
                break;
            case "cmd.clear":
                clear();
                break;
            default:
                filter(cmd);
        }
    }

    private void filter(String text) {
        filterTextField.setText(text);
        filter();
    }

    /**
     * When getLogPath is empty no request is sent and the displayed text stays as it was.
     */
    private void filter() {
        List<String> filters = getFilters();
        getLogPath().ifPresent(p -> listenerRef.tell(new ReadLogEvents(p, filters), ActorRef.noSender()));
    }

    /**
     * SearchText upper-cases the query, and the listener upper-cases each line, so matching
     * ignores case.
     */
    private void search() {
        listenerRef.tell(new SearchText(searchPanel.getText()), ActorRef.noSender());
    }

    /**
     * An empty search makes the listener show the full cached result again rather than nothing.
     */
    private void clear() {
        listenerRef.tell(new SearchText(""), ActorRef.noSender());
    }

    @Override
    protected void doRefreshBtn() {
        // Refresh replaces the text field with the error regex, then filters with it plus any
        // selected buttons.
        filter(ERROR_REGEX);
    }

    @Override
    protected ActorRef getListenerRef() {
        return listenerRef;
    }

    /**
     * Stops the previous listener before creating a new one bound to this panel. A fresh actor
     * starts with an empty event list.
     */
    @Override
    protected void resetActorRef() {
        if (listenerRef != null) {
            TMSystem.system().stop(listenerRef);
        }
        listenerRef = TMSystem.system().actorOf(Props.create(FilterResultsListener.class, FilterLogPanel.this));
    }

    /**
     * Sends a clear search and an empty filter request to the current actor, blanks the text and
     * search field, and only then swaps in a new actor.
     */
    @Override
    protected void clearData() {
        super.clearData();
        clear();
        filter("");
        setText("");
        searchPanel.clearData();
        resetActorRef();
    }

    /**
     * Passes a status key, not display text, to the status component.
     */
    private void startProgress() {
        logEventPanel.getStatusComponent().setStatusLater("FilterLogPanel.startProgress");
    }

    void setLogEventProgress(LogEventReader.LogEventProgress logEventProgress) {
        logEventPanel.setProgress(logEventProgress);
    }

    void setLogEventComplete(StringLogEvents.LogEventsComplete logEventsComplete) {
        logEventPanel.setLogEventsComplete(logEventsComplete);
    }

    private JPanel createFilterPanel() {
        JToggleButton info = new JToggleButton("Info:");
        info.setBackground(Color.GREEN.darker());
        info.setActionCommand(INFO_REGEX);
        info.setSelected(false);
        JToggleButton warn = new JToggleButton("Warn:");
        warn.setBackground(Color.YELLOW.darker());
        warn.setActionCommand(WARN_REGEX);
        warn.setSelected(false);
        JToggleButton error = new JToggleButton("Error:");
        error.setBackground(Color.RED.darker());
        error.setActionCommand(ERROR_REGEX);
        error.setSelected(false);
        info.addActionListener(this);
        warn.addActionListener(this);
        error.addActionListener(this);
        JPanel panel = new JPanel(new MigLayout("ins 0"));
        panel.add(info);
        panel.add(warn);
        panel.add(error);
        filterButtons.add(info);
        filterButtons.add(warn);
        filterButtons.add(error);
        return panel;
    }

    /**
     * Selected buttons come first, in Info, Warn, Error order, then the trimmed field text if it
     * is not blank. For example, Info and Error selected with field text " timeout " gives [^Info,
     * ^Err, timeout]. Nothing selected and a blank field gives an empty list.
     */
    private List<String> getFilters() {
        List<String> buttonFilters = filterButtons.stream().filter(b -> b.isSelected()).map(b -> b.getActionCommand()).collect(ImmutableList.toImmutableList());
        String filterText = filterTextField.getText().trim();
        if (!filterText.isEmpty()) {
            buttonFilters = ImmutableList.<String>builder().addAll(buttonFilters).add(filterText).build();
        }
        return buttonFilters;
    }

    /**
     * Safe to call from actor threads because the update is passed to InvokeSwing.now. Resetting
     * the caret to 0 shows the start of the new text.
     */
    public void setText(String text) {
        InvokeSwing.now(() -> {
            logTextPane.setText(text);
            logTextPane.setCaretPosition(0);
        });
    }

    /**
     * Runs on the actor system and holds the last complete result between messages. Each search
     * filters that stored list.
     */
    private static class FilterResultsListener extends UntypedAbstractActor {
        private final FilterLogPanel filterPanel;
        private StringLogEvents logEvents = StringLogEvents.empty();

        FilterResultsListener(FilterLogPanel filterPanel) {
            this.filterPanel = filterPanel;
        }

        @Override
        public void onReceive(Object message) throws Throwable {
            LogPanel.onReceivePrintln(1, message);
            if (message instanceof StringLogEvents) {
                logEvents((StringLogEvents) message);
            } else if (message instanceof LogEventReader.LogEventProgress) {
                logEventProgress((LogEventReader.LogEventProgress) message);
            } else if (message instanceof SearchText) {
                searchText((SearchText) message);
            } else if (message instanceof ReadLogEvents) {
                readLogEvents((ReadLogEvents) message);
            } else {
                unhandled(message);
            }
        }

        private void readLogEvents(ReadLogEvents readLogEvents) {
            InvokeSwing.now(() -> filterPanel.startProgress());
            // The child gets a unique name from PathId, so repeated filter requests do not clash
            // on actor names.
            ActorRef readerRef = getContext().actorOf(Props.create(LogChannelReader.class), PathId.fromClass(LogChannelReader.class).toAkkaUniqueId());
            // Sending with getSelf as sender addresses the reader's replies, progress and events,
            // back to this listener.
            readerRef.tell(readLogEvents, getSelf());
        }

        private void logEventProgress(LogEventReader.LogEventProgress logEventProgress) {
            InvokeSwing.now(() -> filterPanel.setLogEventProgress(logEventProgress));
        }

        /**
         * Stores the result before displaying it, so later SearchText messages search this result.
         * The completion message reports its event count.
         */
        private void logEvents(StringLogEvents logEvents) {
            this.logEvents = logEvents;
            setTextComplete();
            InvokeSwing.now(() -> filterPanel.setLogEventComplete(new StringLogEvents.LogEventsComplete(logEvents.size(), "Finished.")));
        }

        private void searchText(SearchText searchText) {
            String searchString = searchText.toString();
            if (searchString.isEmpty()) {
                setTextComplete();
                return;
            }
            // searchString is already upper-case. For example, typing "err" becomes "ERR", which
            // matches a line containing "Error".
            String events = logEvents.stream()
                    .map(e -> e.toDebugString())
                    .filter(s -> s.toUpperCase().contains(searchString))
                    .collect(Collectors.joining(System.lineSeparator()));
            filterPanel.setText(events);
        }

        private void setTextComplete() {
            String eventString = logEvents.stream()
                    .map(s -> s.toDebugString())
                    .collect(Collectors.joining(System.lineSeparator()));
            filterPanel.setText(eventString);
        }
    }

    private static class SearchText {
        final String searchStr;

        private SearchText(String searchText) {
            // A null query becomes empty, which the listener treats as "show everything".
            this.searchStr = Strings.nullToEmpty(searchText).toUpperCase();
        }

        @Override
        public String toString() {
            return searchStr;
        }
    }
}
