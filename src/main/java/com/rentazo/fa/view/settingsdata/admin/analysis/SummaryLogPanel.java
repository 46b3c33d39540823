/*
 * Summarises a log file: a Swing toolbar drives an Akka actor that reads the log, classifies each
 * event, and pushes text and a chart into an embedded JavaFX panel. Refresh clears the display and
 * sends the log path to the actor, which starts a reader child. When the events arrive, the actor
 * rebuilds its counts, shows the totals and graphs events per minute. The level buttons and the
 * combo box send a MatchEvent, which is answered with the events stored under it, or with the
 * counts for ALL. Only the actor holds the counts.
 */
package com.rentazo.fa.view.settingsdata.admin.analysis;

import akka.actor.ActorRef;
import akka.actor.Props;
import akka.actor.UntypedAbstractActor;

import com.google.common.base.Strings;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.HashMultiset;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Multimap;
import com.google.common.collect.TreeMultiset;
import com.rentazo.fa.data.tm.TMSystem;
import com.rentazo.fa.data.tm.actor.PathId;
import com.rentazo.fa.data.tm.debug.log.DoubleEventValue;
import com.rentazo.fa.data.tm.debug.log.DoubleEventValues;
import com.rentazo.fa.data.tm.debug.log.LogChannelReader;
import com.rentazo.fa.data.tm.debug.log.LogEventReader;
import com.rentazo.fa.data.tm.debug.log.ReadLogEvents;
import com.rentazo.fa.data.tm.debug.log.StringLogEvent;
import com.rentazo.fa.data.tm.debug.log.StringLogEvents;
import com.rentazo.fa.view.InvokeSwing;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;
import java.time.LocalTime;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

import net.miginfocom.swing.MigLayout;

public class SummaryLogPanel extends LogPanel implements ActionListener {

    private static final String CMD_REFRESH = "cmd.refresh";
    private static final String CMD_ERROR = "cmd.error";
    private static final String CMD_WARN = "cmd.warn";
    private static final String CMD_INFO = "cmd.info";
    private static final String CMD_ALL = "cmd.all";
    private static final String CMD_SELECT_MATCH = "cmd.select.match";

    /**
     * Classes an event by the first pattern, in declaration order, that matches at the start of
     * its text (lookingAt), so earlier entries win. ALL comes last and matches any text. A pattern
     * with a group counts only the group's text, such as Field or FID for CUSTOMER_FID.
     */
    private enum MatchEvent {
        INFO("info", Pattern.CASE_INSENSITIVE),
        WARN("warn", Pattern.CASE_INSENSITIVE),
        ERROR("err?r", Pattern.CASE_INSENSITIVE),
        MISC("misc", Pattern.CASE_INSENSITIVE),
        DUMP("@@Dump@@"),
        QA("<<QA>>"),
        PUT_POS("put POS_"),
        OE_RX_POSITION("oe_receive:POS_"),
        OE_RX_PENDENDING("oe_receive:PENDING_"),
        OE_RX_PORTFOLIO("oe_receive:PORTFOLIO_"),
        OE_TX("oe_sent:"),
        AVG_QUE("ave Queue Time:"),
        RESOLVE("Sending resolve string:"),
        CUSTOMER_FID(".*Customer.*(Field|FID)", Pattern.CASE_INSENSITIVE),
        ALL(".*");

        final Pattern pattern;

        /**
         * The flag is a Pattern compile flag; the one-argument form passes 0, which gives a
         * case-sensitive match.
         */
        MatchEvent(String regex, int flag) {
            this.pattern = Pattern.compile(regex, flag);
        }

        MatchEvent(String regex) {
            this(regex, 0);
        }
    }

    /**
     * Holds the current summary actor. resetActorRef replaces it, so the old actor's counts are
     * lost after a reset.
     */
    private ActorRef listenerRef = null;

    private final SummaryJFXPanel summaryPanel = new SummaryJFXPanel();

    private final ButtonGroup group;
    private final JComboBox<MatchEvent> matchEvents;

    private final JLabel countInfo;

    public SummaryLogPanel(final LogEventPanel logEventPanel) {
        super(logEventPanel);
        // The actor must exist before any button can fire, so it is created first.
        resetActorRef();

        final JButton refresh = new JButton("Refresh");
        refresh.setActionCommand(CMD_REFRESH);
        refresh.addActionListener(this);

        final JButton all = new JButton("All");
        all.setActionCommand(CMD_ALL);
        all.addActionListener(this);

        final JToggleButton error = new JToggleButton("Error");
        error.setActionCommand(CMD_ERROR);
        error.addActionListener(this);

        final JToggleButton warn = new JToggleButton("Warn");
        warn.setActionCommand(CMD_WARN);
        warn.addActionListener(this);

        final JToggleButton info = new JToggleButton("Info");
        info.setActionCommand(CMD_INFO);
        info.addActionListener(this);

        // Only one of the three level toggles can be pressed at a time.
        group = new ButtonGroup();
        group.add(error);
        group.add(warn);
        group.add(info);

        matchEvents = new JComboBox<>(MatchEvent.values());
        matchEvents.setActionCommand(CMD_SELECT_MATCH);
        matchEvents.addActionListener(this);

        countInfo = new JLabel();

        final JPanel topPanel = new JPanel(new MigLayout());
        topPanel.add(refresh);
        topPanel.add(all);
        topPanel.add(error);
        topPanel.add(warn);
        topPanel.add(info);
        topPanel.add(matchEvents);
        topPanel.add(countInfo, "growx, pushx");

        setLayout(new BorderLayout());
        add(topPanel, BorderLayout.NORTH);
        add(summaryPanel, BorderLayout.CENTER);
        // Builds the JavaFX scene; setSummary and addEventValues depend on it having run.
        summaryPanel.init();
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        switch (e.getActionCommand()) {
        case CMD_REFRESH:
            doRefreshBtn();
            break;
        case CMD_ALL:
            // All and a combo pick both clear the level toggles, so no level stays pressed while
            // another view is shown.
            group.clearSelection();
            listenerRef.tell(MatchEvent.ALL, ActorRef.noSender());
            break;
        case CMD_ERROR:
            listenerRef.tell(MatchEvent.ERROR, ActorRef.noSender());
            break;
        case CMD_WARN:
            listenerRef.tell(MatchEvent.WARN, ActorRef.noSender());
            break;
        case CMD_INFO:
            listenerRef.tell(MatchEvent.INFO, ActorRef.noSender());
            break;
        case CMD_SELECT_MATCH:
            group.clearSelection();
            matchEvents();
            break;
        }
    }

    private void matchEvents() {
        final int index = matchEvents.getSelectedIndex();
        // An index below zero means nothing is selected, so no message is sent.
        if (index < 0) {
            return;
        }

        final MatchEvent matchEvent = matchEvents.getItemAt(index);
        listenerRef.tell(matchEvent, ActorRef.noSender());
    }

    @Override
    protected void doRefreshBtn() {
        logEventPanel.getStatusComponent().setStatusLater("SummaryLogPanel.doRefreshBtn");
        summaryPanel.clear();
        // Nothing is read when the panel has no log path, and the display stays cleared.
        getLogPath().ifPresent(p -> listenerRef.tell(new RequestEvents(p), ActorRef.noSender()));
    }

    @Override
    protected ActorRef getListenerRef() {
        return listenerRef;
    }

    @Override
    protected void resetActorRef() {
        // Stops the previous actor before creating its replacement. The new actor starts with
        // empty counts and receives this panel so it can call back.
        if (listenerRef != null) {
            TMSystem.system().stop(listenerRef);
        }
        this.listenerRef = TMSystem.system().actorOf(
                Props.create(SummaryListenerRef.class, this),
                PathId.fromClass(SummaryListenerRef.class).toAkkaUniqueId());
    }

    @Override
    protected void clearData() {
        super.clearData();
        // Resetting the actor drops its stored counts along with the cleared data.
        resetActorRef();
    }

    /**
     * Called from the actor through InvokeSwing; forwards progress to the owning LogEventPanel.
     */
    public void setLogEventProgress(final LogEventReader.LogEventProgress logEventProgress) {
        logEventPanel.setProgress(logEventProgress);
    }

    public void addEventValues(final DoubleEventValues doubleEventValues) {
        summaryPanel.graphEventValues(doubleEventValues);
    }

    public void setSummary(final String summary) {
        summaryPanel.setText(summary);
    }

    /**
     * Handles one message at a time on the actor's thread, so its multiset and multimap need no
     * locking. Results reach the UI only through the panel's setters, which hand the work to the
     * JavaFX or Swing thread.
     */
    static class SummaryListenerRef extends UntypedAbstractActor {

        final SummaryLogPanel summaryLogPanel;

        /**
         * Fixed enum order, used as the match priority in eventSummary.
         */
        private final List<MatchEvent> keyEvents = Arrays.stream(MatchEvent.values()).collect(ImmutableList.toImmutableList());
        /**
         * Counts each event under its key: the text a pattern matched, or the full event text when
         * that match is empty.
         */
        private final HashMultiset<String> allEvents = HashMultiset.create();
        /**
         * Events stored under the pattern that matched them, in the order they were added.
         */
        private final Multimap<MatchEvent, StringLogEvent> foundEvents = ArrayListMultimap.create();

        SummaryListenerRef(final SummaryLogPanel summaryLogPanel) {
            this.summaryLogPanel = summaryLogPanel;
        }

        @Override
        public void onReceive(final Object message) throws Throwable {
            onReceivePrintln(4, message);
            // Message types other than these four are ignored.
            if (message instanceof RequestEvents) {
                requestEvents((RequestEvents) message);
            } else if (message instanceof LogEventReader.LogEventProgress) {
                logEventProgress((LogEventReader.LogEventProgress) message);
            } else if (message instanceof StringLogEvents) {
                logEvents((StringLogEvents) message);
            } else if (message instanceof MatchEvent) {
                keyEvent((MatchEvent) message);
            }
        }

        private void keyEvent(final MatchEvent keyEvent) {
            // ALL shows the count summary instead of listing every stored event.
            final String summary = keyEvent == MatchEvent.ALL ? getSummaryCountValue() : getEventValue(keyEvent);
            summaryLogPanel.setSummary(summary);
        }

        private String getEventValue(final MatchEvent keyEvent) {
            // Guava returns an empty collection for an unused key, so a pattern with no hits shows
            // blank text.
            return foundEvents.get(keyEvent)
                    .stream()
                    .map(e -> e.toString())
                    .collect(Collectors.joining(System.lineSeparator()));
        }

        /**
         * With 1,234 events over 56 keys, the lines read Total 1,234, Unique 56 and Duplicate
         * 1,178. Each number is padded to the width of the longest string, here five characters.
         * Digit grouping follows the default locale.
         */
        private String getSummaryCountValue() {
            final NumberFormat format = NumberFormat.getInstance();
            final String totalEvents = format.format(allEvents.size());
            final String uniqueEvents = format.format(allEvents.elementSet().size());
            final String duplicateEvents = format.format(allEvents.size() - allEvents.elementSet().size());

            int maxDigits = String.valueOf(totalEvents).length();
            maxDigits = Math.max(maxDigits, uniqueEvents.length());
            maxDigits = Math.max(maxDigits, duplicateEvents.length());

            final StringBuilder builder = new StringBuilder();
            builder.append("    Total: ").append(Strings.padStart(totalEvents, maxDigits, ' ')).append(System.lineSeparator())
            .append("   Unique: ").append(Strings.padStart(uniqueEvents, maxDigits, ' ')).append(System.lineSeparator())
            .append("Duplicate: ").append(Strings.padStart(duplicateEvents, maxDigits, ' ')).append(System.lineSeparator())
            .append(System.lineSeparator());
            final String counts = getCountValue();
            return builder.append(counts).toString();
        }

        /**
         * Lists keys seen more than ten times, most frequent first, as count: key, capped at
         * 10,000 lines. A key seen exactly ten times is left out.
         */
        private String getCountValue() {
            final Set<String> elements = allEvents.elementSet();
            return elements.stream()
                    .map(s -> new EventCount(s, allEvents.count(s)))
                    .filter(eCount -> eCount.count > 10)
                    .sorted((a, b) -> Integer.compare(b.count, a.count))
                    .limit(10_000)
                    .map(e -> e.toString())
                    .collect(Collectors.joining(System.lineSeparator()));
        }

        private void logEvents(final StringLogEvents logEvents) {
            // Clearing first makes each arriving batch replace the previous counts rather than add
            // to them.
            allEvents.clear();
            foundEvents.clear();
            eventSummary(logEvents);
            eventsPerSecond(logEvents);
        }

        private void requestEvents(final RequestEvents requestEvents) {
            // Creates a new reader child per request. This actor is passed as sender so that
            // replies from the reader arrive here.
            final ActorRef readerRef = getContext().actorOf(
                    Props.create(LogChannelReader.class),
                    PathId.fromClass(LogChannelReader.class).toAkkaUniqueId());
            readerRef.tell(new ReadLogEvents(requestEvents.logPath), getSelf());
        }

        private void eventSummary(final StringLogEvents logEvents) {

            // Matching runs in parallel and only builds KeyMatchEvent values. The shared multiset
            // and multimap are filled afterwards, in a plain loop on the actor thread.
            final List<KeyMatchEvent> matchEvents = logEvents.parallelStream()
                    .map(
                            logEvent -> {
                                KeyMatchEvent kme = keyEvents.stream()
                                        .map(
                                                keyEvent -> {
                                                    final Pattern p = keyEvent.pattern;
                                                    final Matcher matcher = p.matcher(logEvent.getEvent());
                                                    if (matcher.lookingAt()) {
                                                        // Takes group 1 when the pattern has one, else the
                                                        // whole matched prefix. For example, a line starting
                                                        // WARN: disk is counted as WARN.
                                                        final String match = matcher.groupCount() > 0 ? matcher.group(1) : matcher.group();
                                                        return new KeyMatchEvent(logEvent, keyEvent, match);
                                                    } else {
                                                        return null;
                                                    }
                                                })
                                        .filter(Objects::nonNull)
                                        .findFirst()
                                        .orElse(null);
                                if (kme == null) {
                                    kme = new KeyMatchEvent(logEvent);
                                }
                                return kme;
                            })
                    .collect(ImmutableList.toImmutableList());

            for (final KeyMatchEvent matchEvent : matchEvents) {
                // Events with an empty match are counted but not stored under their key.
                if (matchEvent.isMatch()) {
                    foundEvents.put(matchEvent.keyEvent, matchEvent.logEvent);
                }
                allEvents.add(matchEvent.getMatch());
            }
            summaryLogPanel.setSummary(getSummaryCountValue());
        }

        private void eventsPerSecond(final StringLogEvents logEvents) {

            final TreeMultiset<LocalTime> times = TreeMultiset.create();
            for (final StringLogEvent logEvent : logEvents) {
                // Drops seconds and nanoseconds so that events group by minute; for example,
                // 10:15:42.3 becomes 10:15.
                times.add(logEvent.getLocalTime().withNano(0).withSecond(0));
            }

            // The tree multiset keeps minutes sorted, so points come out in time order, one per
            // minute that had events. Minutes with no events get no point.
            final Set<LocalTime> localTimes = times.elementSet();
            final DoubleEventValues doubleEventValues =
                    localTimes.stream()
                    .map(
                            t -> {
                                final DoubleEventValue eventValue = new DoubleEventValue(t, (double) times.count(t));
                                return eventValue;
                            })
                    .collect(Collectors.collectingAndThen(Collectors.toList(), r -> new DoubleEventValues("events/min", r)));

            summaryLogPanel.addEventValues(doubleEventValues);
        }

        private void logEventProgress(final LogEventReader.LogEventProgress logEventProgress) {
            // Progress arrives on the actor thread, so the update is handed to the Swing thread.
            InvokeSwing.now(() -> summaryLogPanel.setLogEventProgress(logEventProgress));
        }
    }

    /**
     * Pairs an event with the pattern that matched it and the text counted for it. The
     * one-argument form marks an event that no pattern matched.
     */
    private static class KeyMatchEvent {

        final StringLogEvent logEvent;
        final MatchEvent keyEvent;
        final String match;

        KeyMatchEvent(final StringLogEvent logEvent, final MatchEvent keyEvent, final String match) {
            this.logEvent = logEvent;
            this.keyEvent = keyEvent;
            this.match = match;
        }

        KeyMatchEvent(final StringLogEvent logEvent) {
            this(logEvent, null, null);
        }

        /**
         * True only with both a key and a non-empty match. ALL on an empty event gives an empty
         * match, so that event is not stored.
         */
        boolean isMatch() {
            if (keyEvent == null) {
                return false;
            }
            if (Strings.isNullOrEmpty(match)) {
                return false;
            }
            return true;
        }

        String getMatch() {
            // Falls back to the full event text when there is no match text to count.
            if (Strings.isNullOrEmpty(match)) {
                return logEvent.getEvent();
            }
            return match;
        }
    }

    /**
     * Holds a key and how often it occurred. Its natural order is by count ascending, while
     * getCountValue sorts descending with its own comparator.
     */
    static class EventCount implements Comparable<EventCount> {

        final String event;
        final int count;

        EventCount(final String event, final int count) {
            this.event = event;
            this.count = count;
        }

        @Override
        public int compareTo(final EventCount o) {
            return Integer.compare(count, o.count);
        }

        @Override
        public String toString() {
            return count + ": " + event;
        }
    }
}
