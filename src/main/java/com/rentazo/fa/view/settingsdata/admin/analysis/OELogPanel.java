/*
 * Loads order-message events from a log file through an Akka actor, then lets the user step
 * through them, filter them by query ID and, in live mode, resend them to a service actor. The
 * Load button sends a ReadOrderMessageEvents request to the listener actor. The actor reads and
 * parses the file lines in parallel, keeps only matching events and hands the list back through
 * InvokeSwing.now, together with the distinct query IDs. originalEvents holds the whole loaded set
 * and logEvents holds the filtered view that the slider indexes. Moving the slider, whether by
 * Prev/Next, dragging or the play timer, shows that event and, while Live is checked, sends it on.
 */
package com.rentazo.fa.view.settingsdata.admin.analysis;

import akka.actor.ActorRef;
import akka.actor.Props;
import akka.actor.UntypedAbstractActor;

import com.google.common.base.Predicates;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.tm.TMSystem;
import com.rentazo.fa.data.tm.actor.PathId;
import com.rentazo.fa.data.tm.calculator.provider.ProviderDomain;
import com.rentazo.fa.data.tm.debug.DebugDataProvider;
import com.rentazo.fa.data.tm.debug.FormattedFields;
import com.rentazo.fa.data.tm.debug.log.LogChannelReader;
import com.rentazo.fa.data.tm.debug.log.LogEventReader.LogEventProgress;
import com.rentazo.fa.data.tm.debug.log.OrderMessageLogEvent;
import com.rentazo.fa.data.tm.debug.log.OrderMessageLogEvent.IOType;
import com.rentazo.fa.data.tm.debug.log.OrderMessageLogEvents;
import com.rentazo.fa.data.tm.debug.log.ReadLogEvents;
import com.rentazo.fa.data.tm.debug.log.StringLogEvents;
import com.rentazo.fa.data.tm.service.AbstractService.DebugOverrideQueryId;
import com.rentazo.fa.data.tm.service.ServiceDomain;
import com.rentazo.fa.view.InvokeSwing;
import com.rentazo.fa.view.tm.debug.DebugOrderMessageComponent;
import com.rentazo.settingsdata.api.LogFile2;
import com.rentazo.settingsdata.api.StatusComponent;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.miginfocom.swing.MigLayout;

public class OELogPanel extends LogPanel implements ChangeListener, ActionListener
{
    /**
     * Milliseconds: the play timer's interval when the time field is invalid, the timer's initial
     * delay, and the field's starting text.
     */
    private static final int DEFAULT_TIME = 1000;

    /**
     * Each command string routes a component's action to the switch in actionPerformed; CMD_TIMER
     * is set on the play timer so its ticks arrive through the same listener.
     */
    private static final String CMD_RECEIVE_EVENTS = "cmd.receive_events";
    private static final String CMD_PREV = "cmd.prev";
    private static final String CMD_NEXT = "cmd.next";
    private static final String CMD_SHOW_ALL = "cmd.show_all";
    private static final String CMD_PLAY = "cmd.play";
    private static final String CMD_TIMER = "cmd.timer";
    private static final String CMD_SEND = "cmd.send";
    private static final String CMD_REWIND = "cmd.rewind";
    private static final String CMD_LIVE = "cmd.live";
    private static final String CMD_FILTER = "cmd.filter";

    private final JComboBox<IOType> ioTypeSelect = new JComboBox<>(IOType.values());
    private final JComboBox<ServiceDomain> serviceDomainSelect = new JComboBox<>(ServiceDomain.values());
    private final JButton requestEvents = new JButton("Load Events");
    private final JLabel statusLabel = new JLabel("No events loaded.");
    /**
     * Filled by setQueryIDs with the distinct type data values of the loaded events; the selected
     * value drives both the Filter checkbox and the live query-ID override.
     */
    private final JComboBox<Integer> queryIDs = new JComboBox<>();
    /**
     * Counts parsed lines; the actor calls it from parallel stream threads.
     */
    private final ProgressUpdater updater;

    /**
     * Replaced by resetActorRef, which stops the previous actor first so only one listener feeds
     * this panel.
     */
    private ActorRef listenerRef = null;

    /**
     * Both lists start empty, so every index-based method checks size before reading from
     * logEvents.
     */
    private OrderMessageLogEvents originalEvents = OrderMessageLogEvents.empty();
    private OrderMessageLogEvents logEvents = originalEvents;

    private final JLabel eventTime = new JLabel("00:00:00.000");
    private final JSlider eventSlider = new JSlider();
    private final JButton prev = new JButton("Prev");
    private final JButton next = new JButton("Next");

    private final JButton showAll = new JButton("Show All");

    private final JTextField timeField = new JTextField(6);
    private final JCheckBox live = new JCheckBox("Live");
    private final JCheckBox filter = new JCheckBox("Filter");
    private final JButton send = new JButton("Send");
    private final JButton rewind = new JButton("Rewind");
    private final JToggleButton play = new JToggleButton("Play");

    private final DebugOrderMessageComponent orderMessageComponent = new DebugOrderMessageComponent();

    /**
     * Non-null only while playing; stop() cancels it and clears the field.
     */
    private Timer timer = null;

    OELogPanel(LogEventPanel logEventPanel)
    {
        super(logEventPanel);

        // The updater must exist before the actor is created, because the actor's parsing calls
        // back into it.
        updater = new ProgressUpdater(logEventPanel.getStatusComponent());

        // listenerRef is still null here, so this only creates the first listener actor.
        resetActorRef();

        requestEvents.setActionCommand(CMD_RECEIVE_EVENTS);
        requestEvents.addActionListener(this);

        prev.setActionCommand(CMD_PREV);
        prev.addActionListener(this);

        next.setActionCommand(CMD_NEXT);
        next.addActionListener(this);

        showAll.setActionCommand(CMD_SHOW_ALL);
        showAll.addActionListener(this);

        play.setActionCommand(CMD_PLAY);
        play.addActionListener(this);

        timeField.setText(String.valueOf(DEFAULT_TIME));

        send.setActionCommand(CMD_SEND);
        send.addActionListener(this);

        rewind.setActionCommand(CMD_REWIND);
        rewind.addActionListener(this);

        live.setActionCommand(CMD_LIVE);
        live.addActionListener(this);

        filter.setActionCommand(CMD_FILTER);
        filter.addActionListener(this);

        // MigLayout "split N" puts that component and the next N-1 into one cell: five controls on
        // the first row, four on the slider row, eight on the bottom row.
        setLayout(new MigLayout());
        add(ioTypeSelect, "split 5");
        add(serviceDomainSelect);

        add(requestEvents);
        add(statusLabel, "pushx, growx, spanx");
        add(showAll, "wrap");

        add(eventTime, "split 4");
        add(prev);
        add(eventSlider, "pushx, growx");
        add(next, "spanx, wrap");

        add(orderMessageComponent.getComponent(), "push, grow, span, wrap");

        add(live, "split 8");
        add(filter);
        // Sizes the combo box to fit a ten-digit value, so its width does not change when IDs
        // arrive.
        queryIDs.setPrototypeDisplayValue(2071658496);
        add(queryIDs);
        add(new JLabel("Query ID"));
        add(send);
        add(rewind);
        add(timeField);
        add(play, "wrap");

        // Registered after layout; setLogEvents removes it briefly while it changes the slider
        // range.
        eventSlider.addChangeListener(this);

        // Preselects the receive direction and the pending domain as the defaults for the first
        // load.
        ioTypeSelect.setSelectedItem(IOType.RECEIVE);
        serviceDomainSelect.setSelectedItem(ServiceDomain.PENDING);
    }

    private ServiceDomain getSelectedServiceDomain()
    {
        // getItemAt returns the typed item without a cast.
        return serviceDomainSelect.getItemAt(serviceDomainSelect.getSelectedIndex());
    }

    @Override
    public void actionPerformed(final ActionEvent e)
    {
        // Next and timer ticks both call eventNext, so each tick advances exactly one event;
        // unknown commands are ignored.
        switch (e.getActionCommand())
        {
            case CMD_RECEIVE_EVENTS:
                doLoadEvents();
                break;
            case CMD_PREV:
                eventPrev();
                break;
            case CMD_NEXT:
                eventNext();
                break;
            case CMD_SHOW_ALL:
                showAll();
                break;
            case CMD_PLAY:
                play();
                break;
            case CMD_TIMER:
                eventNext();
                break;
            case CMD_SEND:
                send();
                break;
            case CMD_REWIND:
                rewind();
                break;
            case CMD_LIVE:
                live();
                break;
            case CMD_FILTER:
                filter();
                break;
            default:
                break;
        }
    }

    private void doLoadEvents()
    {
        // Resets the line count so progress messages for the new read start again at 100.
        updater.resetOELineCount();

        final IOType ioType = ioTypeSelect.getItemAt(ioTypeSelect.getSelectedIndex());
        final ServiceDomain serviceDomain = getSelectedServiceDomain();
        statusLabel.setText("Parsing events.  Please wait...");
        // If getLogPath gives no path, nothing is sent and the label keeps the "please wait" text.
        getLogPath().ifPresent(p -> listenerRef.tell(new ReadOrderMessageEvents(p, serviceDomain, ioType), ActorRef.noSender()));
    }

    private void showAll()
    {
        // The provider takes its unfiltered text from logEvents as they are at this moment.
        orderMessageComponent.setDebugDataProvider(new LogEventOrderMessageProvider());
    }

    private void send()
    {
        // Re-applies the slider's current event: it is redisplayed and, in live mode, sent again.
        final int index = eventSlider.getValue();
        setEventIndex(index);
    }

    private void rewind()
    {
        // Works only in live mode.
        if (!live.isSelected())
        {
            return;
        }

        final ServiceDomain serviceDomain = getSelectedServiceDomain();
        final int lastIndex = eventSlider.getValue();
        // Replays every event from index 0 through the slider position, in order; for example,
        // with the slider at 3, events 0, 1, 2 and 3 are sent. The size check bounds the loop when
        // the list is shorter.
        for (int i = 0; i <= lastIndex && i < logEvents.size(); ++i)
        {
            final OrderMessageLogEvent logEvent = logEvents.get(i);
            // Domains other than the three listed receive nothing; live() and setEventIndex use
            // the same switch.
            switch (serviceDomain)
            {
                case PENDING:
                {
                    TMSystem.pendingServiceRef().tell(logEvent, ActorRef.noSender());
                    break;
                }
                case PORTFOLIO:
                {
                    TMSystem.portfolioServiceRef().tell(logEvent, ActorRef.noSender());
                    break;
                }
                case POSITION:
                {
                    TMSystem.positionServiceRef().tell(logEvent, ActorRef.noSender());
                    break;
                }
                default:
                    break;
            }
        }
    }

    private void live()
    {
        if (live.isSelected())
        {
            // Checking Live sends the suspend string to the query-check sender; unchecking sends
            // the resume string.
            TMSystem.queryCheckSender().tell("debug-query_check_suspend", ActorRef.noSender());

            // The default of "" covers a null selection, such as when no IDs have been loaded yet.
            final String queryIdText = Objects.toString(queryIDs.getSelectedItem(), "");
            if (!queryIdText.isEmpty())
            {
                // Non-numeric text parses to 0, which is rejected together with negatives; the
                // suspend message has already been sent by this point.
                final int queryIdValue = parseInt(queryIdText, 0);
                if (queryIdValue <= 0)
                {
                    return;
                }

                // Sends the chosen ID to the selected domain's service so the replayed events are
                // handled under it.
                final DebugOverrideQueryId queryIdOverride = new DebugOverrideQueryId(queryIdValue);
                switch (getSelectedServiceDomain())
                {
                    case PENDING:
                    {
                        TMSystem.pendingServiceRef().tell(queryIdOverride, ActorRef.noSender());
                        break;
                    }
                    case PORTFOLIO:
                    {
                        TMSystem.portfolioServiceRef().tell(queryIdOverride, ActorRef.noSender());
                        break;
                    }
                    case POSITION:
                    {
                        TMSystem.positionServiceRef().tell(queryIdOverride, ActorRef.noSender());
                        break;
                    }
                    default:
                        break;
                }
            }
        }
        else
        {
            TMSystem.queryCheckSender().tell("debug-query_check_resume", ActorRef.noSender());
        }
    }

    private void filter()
    {
        final String queryIdText = Objects.toString(queryIDs.getSelectedItem(), "");
        // An unchecked box or an empty selection restores all events; otherwise the list is
        // narrowed to the selected ID.
        if (!filter.isSelected() || queryIdText.isEmpty())
        {
            clearQueryIdPredicate();
        }
        else
        {
            setQueryIdPredicate(queryIdText);
        }
    }

    private void setQueryIdPredicate(final String queryIdText)
    {
        // Captured before setLogEvents resets the slider to 0, so the same event can be reselected
        // if it survives the filter.
        final Optional<OrderMessageLogEvent> selectedLogEvent = getSelectedLogEvent();

        // The text is the toString of a selected Integer item, so it parses back to the same
        // value.
        final int queryId = Integer.valueOf(queryIdText);
        // Matches the same type data value that orderMessageEvents used to build the query ID
        // list.
        setLogEvents(e -> e.getEvent().getType().getDataAsInt() == queryId);

        selectedLogEvent.ifPresent(e -> setSelectedLogEvent(e));
    }

    private void clearQueryIdPredicate()
    {
        // Rebuilds logEvents from every original event; unlike setQueryIdPredicate, the slider
        // stays at 0 afterwards.
        setLogEvents(Predicates.alwaysTrue());
    }

    private void play()
    {
        // Stops any running timer first, so pressing Play repeatedly never leaves two timers
        // firing.
        stop();

        if (!play.isSelected())
        {
            play.setText("Play");
            return;
        }
        play.setText("Stop");

        // Invalid or non-positive text falls back to 1000: "abc" and "-5" give 1000, "250" gives
        // 250.
        int timeValue = parseInt(timeField.getText(), DEFAULT_TIME);
        if (timeValue <= 0)
        {
            timeValue = DEFAULT_TIME;
        }

        // Shows (and, when live, sends) the current event at once; the first tick then comes after
        // DEFAULT_TIME and later ticks every timeValue ms. At the last event the ticks do nothing
        // until the user presses Stop.
        send();

        timer = new Timer(timeValue, this);
        timer.setInitialDelay(DEFAULT_TIME);
        timer.setActionCommand(CMD_TIMER);
        timer.start();
    }

    private static int parseInt(final String text, final int defaultValue)
    {
        // Integer.parseInt throws NumberFormatException for null as well as for bad text, so both
        // return the default.
        int retval = defaultValue;
        try
        {
            retval = Integer.parseInt(text);
        }
        catch (final NumberFormatException e)
        {
        }
        return retval;
    }

    private void stop()
    {
        if (timer != null)
        {
            timer.stop();
            timer = null;
        }
    }

    private void eventPrev()
    {
        // Setting the slider fires stateChanged, which displays the event; at index 0 nothing
        // moves.
        final int value = eventSlider.getValue() - 1;
        if (value < 0)
        {
            return;
        }
        if (logEvents.isEmpty())
        {
            return;
        }
        eventSlider.setValue(value);
    }

    private void eventNext()
    {
        final int value = eventSlider.getValue() + 1;
        // Stops at the last index, size - 1.
        if (value >= logEvents.size())
        {
            return;
        }
        if (logEvents.isEmpty())
        {
            return;
        }
        eventSlider.setValue(value);
    }

    @Override
    protected void doRefreshBtn()
    {
        // Reloads using whatever direction and domain are currently selected.
        doLoadEvents();
    }

    @Override
    protected ActorRef getListenerRef()
    {
        return listenerRef;
    }

    @Override
    protected void resetActorRef()
    {
        if (listenerRef != null)
        {
            TMSystem.system().stop(listenerRef);
        }
        // The panel itself is passed as the actor's constructor argument, so the actor can call
        // back into it.
        listenerRef = TMSystem.system().actorOf(Props.create(OEResultsListener.class, this));
    }

    @Override
    protected void clearData()
    {
        // Clears the displayed message and replaces the listener actor.
        super.clearData();
        orderMessageComponent.clearData();
        resetActorRef();
    }

    //
    // receive info from ListenerActor thread
    //

    public void setOrderMessageEventsComplete(final OrderMessageLogEvents orderMessageEvents)
    {
        // Called from the actor through InvokeSwing.now; it shows all the new events whether or
        // not Filter is checked.
        originalEvents = orderMessageEvents;
        setLogEvents(Predicates.alwaysTrue());
    }

    private void setLogEvents(final Predicate<OrderMessageLogEvent> predicate)
    {
        // Builds a fresh filtered copy from originalEvents, so predicates never stack on each
        // other.
        logEvents =
            originalEvents.stream()
                .filter(predicate)
                .collect(Collectors.collectingAndThen(Collectors.toList(), OrderMessageLogEvents::copyOf));
        statusLabel.setText(String.format("%,d OrderMessages.", logEvents.size()));

        // When the filter leaves nothing, the slider range and the displayed message keep their
        // previous state and only the count shows 0.
        if (logEvents.size() > 0)
        {
            final OrderMessageLogEvent logEvent = logEvents.get(0);
            eventTime.setText(logEvent.getLocalTime().toString());
            // Detached while the range changes, so that clamping the current value does not
            // display, or in live mode send, some event from the old range.
            eventSlider.removeChangeListener(this);
            eventSlider.setMinimum(0);
            eventSlider.setMaximum(logEvents.size() - 1);
            eventSlider.addChangeListener(this);
            eventSlider.setValue(0);
            // Needed because setValue(0) fires no change when the slider was already at 0.
            setEventIndex(0);
        }
    }

    /**
     * Returns the event under the slider, or empty when nothing is loaded or the value is out of
     * range.
     */
    private Optional<OrderMessageLogEvent> getSelectedLogEvent()
    {
        if (logEvents.isEmpty())
        {
            return Optional.empty();
        }

        final int index = eventSlider.getValue();
        if (index >= 0 && index < logEvents.size())
        {
            return Optional.ofNullable(logEvents.get(index));
        }
        return Optional.empty();
    }

    private void setSelectedLogEvent(final OrderMessageLogEvent logEvent)
    {
        // Relies on OrderMessageLogEvent equality; if the event is not in the filtered list, the
        // slider stays where setLogEvents left it.
        final int index = logEvents.indexOf(logEvent);
        if (index >= 0 && index <= eventSlider.getMaximum())
        {
            eventSlider.setValue(index);
        }
    }

    public void setQueryIDs(final Collection<Integer> queryIDs)
    {
        // DefaultComboBoxModel built from a non-empty array selects its first element, so the
        // lowest ID becomes selected.
        this.queryIDs.setModel(new DefaultComboBoxModel<>(Iterables.toArray(queryIDs, Integer.class)));
    }

    @Override
    public void stateChanged(final ChangeEvent e)
    {
        // Ignores slider changes before any events are loaded.
        if (logEvents.isEmpty())
        {
            return;
        }

        final int index = eventSlider.getValue();
        setEventIndex(index);
    }

    private void setEventIndex(final int index)
    {
        // Guards against the slider or a caller passing a value outside the current list.
        if (index < 0)
        {
            return;
        }
        if (index >= logEvents.size())
        {
            return;
        }

        final OrderMessageLogEvent logEvent = logEvents.get(index);
        eventTime.setText(logEvent.getLocalTime().toString());
        orderMessageComponent.setOrderMessage(logEvent.getEvent());

        // In live mode every event shown is also sent, so stepping, dragging and playing all drive
        // the service.
        if (live.isSelected())
        {
            switch (getSelectedServiceDomain())
            {
                case PENDING:
                {
                    TMSystem.pendingServiceRef().tell(logEvent, ActorRef.noSender());
                    break;
                }
                case PORTFOLIO:
                {
                    TMSystem.portfolioServiceRef().tell(logEvent, ActorRef.noSender());
                    break;
                }
                case POSITION:
                {
                    TMSystem.positionServiceRef().tell(logEvent, ActorRef.noSender());
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Called from the actor's parse stream, possibly on several threads at once.
     */
    private void incrementProgress()
    {
        updater.update();
    }

    private void setLogEventProgress(final LogEventProgress logEventProgress)
    {
        logEventPanel.setProgress(logEventProgress);
    }

    /**
     * Counts lines and posts a status message on every hundredth one; for example, 250 lines
     * produce messages at 100 and 200. Its methods are synchronized because parallel stream
     * threads call update.
     */
    private static class ProgressUpdater
    {
        private final StatusComponent statusComp;
        private int oeLineCt = 0;

        public ProgressUpdater(final StatusComponent statusComp)
        {
            this.statusComp = statusComp;
        }

        public synchronized void resetOELineCount()
        {
            oeLineCt = 0;
        }

        public synchronized void update()
        {
            ++oeLineCt;
            if (oeLineCt % 100 == 0)
            {
                statusComp.setStatusLater("Parsing OE lines: " + oeLineCt);
            }
        }
    }

    /**
     * Actor that reads the log for the panel and passes the parsed events, query IDs and progress
     * back to it.
     */
    private static class OEResultsListener extends UntypedAbstractActor
    {
        private final OELogPanel oeLogPanel;
        /**
         * Default request, so logEvents has a direction and a domain even before any read request
         * has arrived.
         */
        private ReadOrderMessageEvents readEvents = new ReadOrderMessageEvents();

        private long startTime = 0;

        OEResultsListener(final OELogPanel oeLogPanel)
        {
            this.oeLogPanel = oeLogPanel;
        }

        @Override
        public void onReceive(final Object message) throws Throwable
        {
            onReceivePrintln(3, message);
            // An event list is forwarded as is, a read request triggers a file read, progress goes
            // to the panel, and string events are parsed with the event pattern.
            if (message instanceof OrderMessageLogEvents)
            {
                orderMessageEvents((OrderMessageLogEvents) message);
            }
            else if (message instanceof ReadOrderMessageEvents)
            {
                readOrderMessageEvents((ReadOrderMessageEvents) message);
            }
            else if (message instanceof LogEventProgress)
            {
                logEventProgress((LogEventProgress) message);
            }
            else if (message instanceof StringLogEvents)
            {
                logEvents((StringLogEvents) message);
            }
            else
            {
                unhandled(message);
            }
        }

        private void readOrderMessageEvents(final ReadOrderMessageEvents readEvents)
        {
            // Stores the request so later StringLogEvents replies are parsed with the same
            // direction and domain, and marks the start for the elapsed-time log.
            this.readEvents = readEvents;
            startTime = System.currentTimeMillis();
            streamLogEvents(readEvents);
        }

        private void requestLogEvents(final ReadOrderMessageEvents readEvents)
        {
            final ActorRef readerRef = getContext().actorOf(Props.create(LogChannelReader.class), PathId.fromClass(LogChannelReader.class).toAkkaUniqueId());
            readerRef.tell(new ReadLogEvents(readEvents.logPath), getSelf());
        }

        private void streamLogEvents(final ReadOrderMessageEvents readEvents)
        {
            // The domain filter applies only to received messages; other directions keep every
            // parsed event.
            final Predicate<OrderMessageLogEvent> predicate =
                readEvents.ioType == IOType.RECEIVE ?
                    e -> readEvents.serviceDomain.test(e.getEvent()) : e -> true;

            final IOType ioType = readEvents.ioType;
            // Raw file lines use the time pattern, whereas logEvents parses already-split events
            // with the event pattern.
            final Pattern pattern = ioType.getTimePattern();

            // A missing path or one that is not a regular file skips the read, so the panel
            // receives nothing and only the elapsed time is logged.
            if (isValidLog(readEvents.logPath))
            {
                // try-with-resources closes the file. Because the stream is parallel, peek and map
                // run on several threads, which is why ProgressUpdater is synchronized.
                try (Stream<String> stream = Files.lines(readEvents.logPath).parallel())
                {
                    // Lines that do not parse give empty events, which are dropped; the rest are
                    // sorted by OrderMessageLogEvent's natural order.
                    final OrderMessageLogEvents logEvents =
                        stream.peek(e -> oeLogPanel.incrementProgress())
                            .map(l -> OrderMessageLogEvents.levelOneEvent(ioType, l, pattern))
                            .filter(e -> !e.isEmpty())
                            .filter(predicate)
                            .sorted()
                            .collect(Collectors.collectingAndThen(Collectors.toList(), OrderMessageLogEvents::copyOf));

                    orderMessageEvents(logEvents);
                }
                catch (final IOException e)
                {
                    LogFile2.printException(e);
                }
                catch (final UncheckedIOException e)
                {
                    // The Files.lines stream wraps read errors in UncheckedIOException, so the
                    // cause is unwrapped before printing.
                    LogFile2.printException(e.getCause());
                }
            }
            // Elapsed milliseconds since the request arrived, logged whether or not the read
            // happened.
            LogFile2.println("Delta Time: " + (System.currentTimeMillis() - startTime));
        }

        private static boolean isValidLog(final Path logPath)
        {
            final File file = LogChannelReader.getFileFromPath(logPath);
            // A null file counts as invalid.
            return file == null ? false : file.isFile();
        }

        private void logEvents(final StringLogEvents logEvents)
        {
            // Unlike streamLogEvents, this path does not sort the parsed events.
            final Predicate<OrderMessageLogEvent> predicate =
                readEvents.ioType == IOType.RECEIVE ? e -> readEvents.serviceDomain.test(e.getEvent()) : e -> true;

            final IOType ioType = readEvents.ioType;
            final Pattern pattern = ioType.getEventPattern();

            final OrderMessageLogEvents orderLogEvents =
                logEvents.parallelStream()
                    .map(e -> OrderMessageLogEvents.levelOneEvent(ioType, e, pattern))
                    .filter(e -> !e.isEmpty())
                    .filter(predicate)
                    .collect(Collectors.collectingAndThen(Collectors.toList(), OrderMessageLogEvents::copyOf));

            orderMessageEvents(orderLogEvents);
            LogFile2.println("Delta Time: " + (System.currentTimeMillis() - startTime));
        }

        private void orderMessageEvents(final OrderMessageLogEvents orderMessageEvents)
        {
            // The panel gets the events first and the ID list second. IDs are the distinct type
            // data values in ascending order; for example, 7, 3, 7 gives [3, 7], and ImmutableSet
            // keeps that order.
            InvokeSwing.now(() -> oeLogPanel.setOrderMessageEventsComplete(orderMessageEvents));

            final Set<Integer> queryIDs =
                orderMessageEvents.stream()
                    .map(e -> e.getEvent())
                    .mapToInt(m -> m.getType().getDataAsInt())
                    .distinct()
                    .sorted()
                    .mapToObj(Integer::valueOf)
                    .collect(ImmutableSet.toImmutableSet());

            InvokeSwing.now(() -> oeLogPanel.setQueryIDs(queryIDs));
        }

        private void logEventProgress(final LogEventProgress logEventProgress)
        {
            InvokeSwing.now(() -> oeLogPanel.setLogEventProgress(logEventProgress));
        }
    }

    /**
     * Immutable read request sent from the panel to the actor; the no-argument form is used only
     * for the actor's initial state.
     */
    private static class ReadOrderMessageEvents
    {
        private final Path logPath;
        private final ServiceDomain serviceDomain;
        private final IOType ioType;

        ReadOrderMessageEvents()
        {
            this(Paths.get(""), ServiceDomain.PORTFOLIO, IOType.RECEIVE);
        }

        ReadOrderMessageEvents(final Path logPath, final ServiceDomain serviceDomain, final IOType ioType)
        {
            this.logPath = logPath;
            this.serviceDomain = serviceDomain;
            this.ioType = ioType;
        }

        @Override
        public String toString()
        {
            return "ioType=" + ioType + ", logPath=" + logPath + ", " + serviceDomain;
        }
    }

    /**
     * Text for OELogPanel
     */

    private static Predicate<String> TRUE = x -> true;
    /**
     * Seeds for the OR-chain in getFilteredText.
     */
    private static Predicate<String> FALSE = x -> false;

    /**
     * Debug data source for the order message component, built over the panel's current events.
     */
    private class LogEventOrderMessageProvider implements DebugDataProvider
    {
        /**
         * Computed once at construction, so the unfiltered text stays fixed while getMessages
         * reads logEvents live.
         */
        final String allText = getFilteredText("");

        LogEventOrderMessageProvider()
        {
        }

        @Override
        public String getText(final String filter)
        {
            // A null or empty filter returns the cached text.
            if (Strings.nullToEmpty(filter).isEmpty())
            {
                return allText;
            }

            return getFilteredText(filter);
        }

        @Override
        public String getFileName()
        {
            return "log_event_order_messages.txt";
        }

        @Override
        public Stream<OrderMessage> getMessages(final ProviderDomain domain)
        {
            return logEvents.stream().map(OrderMessageLogEvent::getEvent).filter(domain);
        }

        private String getFilteredText(final String filter)
        {
            // Filter terms are upper-cased and split on "|", and a field is kept if it contains
            // any term, ignoring case. "abc|Def" keeps fields containing ABC or DEF. A filter of
            // only "|" is non-empty but yields no terms, so the FALSE seed matches nothing and the
            // result is "".
            final String filterText = Strings.nullToEmpty(filter).trim().toUpperCase();

            Predicate<String> filterPredicate = filterText.isEmpty() ? TRUE : FALSE;
            final List<String> filters = Splitter.on("|").omitEmptyStrings().splitToList(filterText);
            for (final String filterItem : filters)
            {
                filterPredicate = filterPredicate.or(s -> s.toUpperCase().contains(filterItem));
            }

            // Copied into a final local so the lambda can capture it.
            final Predicate<String> filterPredicates = filterPredicate;
            return logEvents.stream()
                    .map(e -> {
                        // An event with no matching field becomes "" and is dropped below.
                        final List<String> filteredFields =
                            FormattedFields.formattedFields(e.getEvent())
                                .filter(filterPredicates)
                                .collect(Collectors.toList());
                        if (filteredFields.isEmpty())
                        {
                            return "";
                        }

                        // Each block is the timestamp, then the matching fields one per line, then
                        // a closing line of x's; blocks are joined by the line separator.
                        final String formattedFields =
                            filteredFields.stream()
                                .collect(Collectors.joining(System.lineSeparator(), e.getTimeStamp() + System.lineSeparator(), "\nxxxxxxxxxxxxxxxxx\n"));
                        return formattedFields;
                    })
                    .filter(s -> !s.isEmpty())
                    .collect(Collectors.joining(System.lineSeparator()));
        }
    }
}
