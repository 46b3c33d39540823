/*
 * Loads thread statistics from a log and shows them as rows and a chart in a ThreadJFXPanel. Swing
 * actions become messages to a ThreadListenerRef actor: Refresh has it start a LogChannelReader
 * child for the log path, and the checkbox sets its grouping flag. The actor caches the events it
 * receives and parses each event's trailing lines as a column table into ThreadEvents. It then
 * builds either one row per thread or one row per group, with CPU time summed per timestamp, and
 * hands the rows back to the panel. The constructor calls resetActorRef before any message can be
 * sent, and clearData swaps in a new actor.
 */
package com.rentazo.fa.view.settingsdata.admin.analysis;

import akka.actor.ActorRef;
import akka.actor.Props;
import akka.actor.UntypedAbstractActor;

import com.google.common.base.Splitter;
import com.google.common.collect.ImmutableList;
import com.rentazo.fa.data.SettingsDataController;
import com.rentazo.fa.data.metrics.ThreadStat.ThreadColumn;
import com.rentazo.fa.data.tm.TMSystem;
import com.rentazo.fa.data.tm.actor.PathId;
import com.rentazo.fa.data.tm.debug.log.LogChannelReader;
import com.rentazo.fa.data.tm.debug.log.LogEventReader;
import com.rentazo.fa.data.tm.debug.log.ReadLogEvents;
import com.rentazo.fa.data.tm.debug.log.StringLogEvent;
import com.rentazo.fa.data.tm.debug.log.StringLogEvents;
import com.rentazo.fa.data.tm.debug.log.ThreadColumns;
import com.rentazo.fa.data.tm.debug.log.ThreadRow;
import com.rentazo.fa.data.tm.debug.log.ThreadRow.ThreadEvent;
import com.rentazo.fa.view.InvokeSwing;
import com.rentazo.settingsdata.api.LogFile2;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.time.LocalTime;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

import org.eclipse.collections.impl.map.mutable.primitive.ObjectLongHashMap;

public class ThreadLogPanel extends LogPanel implements ActionListener {
    /**
     * The single pattern passed to the reader in ReadLogEvents.
     */
    private static final String THREADS_REGEX = "<threads>";
    private static final String CMD_GROUP_THREADS = "cmd.group_threads";

    private final ThreadJFXPanel threadPanel = new ThreadJFXPanel();
    /**
     * Replaced on every resetActorRef; the cached events and grouping flag live in that actor, not
     * in this panel.
     */
    private ActorRef listenerRef = null;
    private final JCheckBox groupThreads = new JCheckBox("Group Threads");

    public ThreadLogPanel(LogEventPanel logEventPanel) {
        super(logEventPanel);

        resetActorRef();

        JButton refresh = new JButton("Refresh");
        refresh.setActionCommand("cmd.refresh");
        refresh.addActionListener(this);

        groupThreads.setActionCommand(CMD_GROUP_THREADS);
        groupThreads.addActionListener(this);

        JPanel topPanel = new JPanel(new MigLayout());
        topPanel.add(refresh);
        topPanel.add(groupThreads);

        setLayout(new BorderLayout());
        add(topPanel, BorderLayout.NORTH);
        add(threadPanel, BorderLayout.CENTER);
        // init must come before setTitle, which uses the chart that init creates.
        threadPanel.init();
        threadPanel.setTitle("Threads");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        switch (e.getActionCommand()) {
            case "cmd.refresh":
                doRefreshBtn();
                break;
            case CMD_GROUP_THREADS:
                if (e.getSource() instanceof JCheckBox) {
                    JCheckBox checkBox = (JCheckBox) e.getSource();
                    // The state travels as a message, so the flag is read and written only inside
                    // the actor, one message at a time.
                    listenerRef.tell(new IsGroupThreads(checkBox.isSelected()), ActorRef.noSender());
                }
                break;
        }
    }

    @Override
    protected void doRefreshBtn() {
        logEventPanel.getStatusComponent().setStatusLater("ThreadLogPanel.doRefreshBtn");
        // Nothing is sent when getLogPath is empty.
        getLogPath().ifPresent(p -> listenerRef.tell(new LogPanel.RequestEvents(p), ActorRef.noSender()));
    }

    @Override
    protected ActorRef getListenerRef() {
        return listenerRef;
    }

    @Override
    protected void resetActorRef() {
        // The old actor is stopped first, so its cached events and flag are dropped.
        if (listenerRef != null)
            TMSystem.system().stop(listenerRef);

        listenerRef = TMSystem.system().actorOf(Props.create(ThreadListenerRef.class, this),
                PathId.fromClass(ThreadListenerRef.class).toAkkaUniqueId());
    }

    @Override
    protected void clearData() {
        super.clearData();
        threadPanel.clearData();
        // The fresh actor starts with no cached events and is then told the checkbox state.
        resetActorRef();
        // Needed because a new ThreadListenerRef starts with isGroupThreads false, whatever the
        // box shows.
        listenerRef.tell(new IsGroupThreads(groupThreads.isSelected()), ActorRef.noSender());
    }

    private void setLogEventProgress(LogEventReader.LogEventProgress logEventProgress) {
        logEventPanel.setProgress(logEventProgress);
    }

    private void setThreadRows(List<ThreadRow> threadRows) {
        threadPanel.setThreadRows(threadRows);
    }

    public void sortByTime() {
        threadPanel.sortByTime();
    }

    /**
     * Akka hands this actor one message at a time, so its fields need no locking. The cached
     * events let a grouping toggle re-parse without reading the log again.
     */
    private static class ThreadListenerRef extends UntypedAbstractActor {
        final ThreadLogPanel threadLogPanel;
        StringLogEvents logEvents = StringLogEvents.empty();
        boolean isGroupThreads = false;

        public ThreadListenerRef(ThreadLogPanel otherLogPanel) {
            this.threadLogPanel = otherLogPanel;
        }

        @Override
        public void onReceive(Object message) throws Throwable {
            LogPanel.onReceivePrintln(6, message);
            if (message instanceof LogPanel.RequestEvents) {
                requestEvents((LogPanel.RequestEvents) message);
            } else if (message instanceof LogEventReader.LogEventProgress) {
                logEventProgress((LogEventReader.LogEventProgress) message);
            } else if (message instanceof StringLogEvents) {
                logEvents((StringLogEvents) message);
            } else if (message instanceof IsGroupThreads) {
                isGroupThreads((IsGroupThreads) message);
            } else if (message.toString().equals("DONE_LOADING_DATA")) {
                LogFile2.println("Receiving DONE_LOADING_DATA");
                threadLogPanel.sortByTime();
            } else {
                LogFile2.println("Deal with this UNKNOWN message=" + message);
                SettingsDataController.blowUpToFixThis();
            }
        }

        private void isGroupThreads(IsGroupThreads isGroupThreads) {
            boolean wasGroupThreads = this.isGroupThreads;
            this.isGroupThreads = isGroupThreads.isGroupThreads;
            // Re-parses only when the flag actually flips. Before any events arrive, the cache is
            // StringLogEvents.empty().
            if (wasGroupThreads != this.isGroupThreads) {
                logEvents(logEvents);
            }
        }

        private void requestEvents(RequestEvents requestEvents) {
            // A new reader child is made for each request, and getSelf() is the sender, so replies
            // addressed to the sender come back to onReceive.
            ActorRef readerRef = getContext().actorOf(Props.create(LogChannelReader.class),
                    PathId.fromClass(LogChannelReader.class).toAkkaUniqueId());
            readerRef.tell(new ReadLogEvents(requestEvents.logPath, ImmutableList.of(THREADS_REGEX)), getSelf());
        }

        private void logEvents(StringLogEvents logEvents) {
            this.logEvents = logEvents;
            if (isGroupThreads) {
                parseThreadGroups(logEvents);
            } else {
                parseThreadEvents(logEvents);
            }
        }

        private void parseThreadEvents(StringLogEvents logEvents) {
            // Events with no trailing lines are skipped, and each display id becomes one
            // ThreadRow. groupingByConcurrent lets the parallel stream fill one shared map.
            Map<String, List<ThreadEvent>> threadRows = logEvents.parallelStream().filter(e -> !e.isAfterEventsEmpty())
                    .map(e -> e.asAfterStringLogEvents())
                    .flatMap(a -> parseThreadRows(a))
                    .filter(Objects::nonNull)
                    .collect(Collectors.groupingByConcurrent(ThreadEvent::getDisplayId));
            ImmutableList.Builder<ThreadRow> builder = ImmutableList.builder();
            for (Map.Entry<String, List<ThreadEvent>> entry : threadRows.entrySet()) {
                builder.add(new ThreadRow(entry.getKey(), entry.getValue()));
            }
            threadLogPanel.setThreadRows(builder.build());
        }

        private void parseThreadGroups(StringLogEvents logEvents) {
            List<ThreadEvent> threadEvents = logEvents.parallelStream().filter(e -> !e.isAfterEventsEmpty())
                    .map(e -> e.asAfterStringLogEvents())
                    .flatMap(a -> parseThreadRows(a))
                    .filter(Objects::nonNull)
                    .collect(Collectors.toList());

            // localTimes sums CPU time over every thread at each timestamp, while groupEvents sums
            // CPU and block time per timestamp and group pair.
            ObjectLongHashMap<LocalTime> localTimes = ObjectLongHashMap.newMap();
            Map<GroupEventKey, GroupEvent> groupEvents = new HashMap<>();
            for (ThreadEvent threadEvent : threadEvents) {
                String groupId = threadEvent.getGroupId();
                LocalTime localTime = threadEvent.getLocalTime();
                GroupEventKey groupEventKey = new GroupEventKey(localTime, groupId);
                GroupEvent groupEvent = groupEvents.get(groupEventKey);
                if (groupEvent == null) {
                    groupEvent = new GroupEvent(localTime, groupId);
                    groupEvents.put(groupEventKey, groupEvent);
                }
                groupEvent.groupTime += threadEvent.getCpuTime();
                groupEvent.blockTime += threadEvent.getBlockTime();
                long eventTime = threadEvent.getCpuTime();
                localTimes.addToValue(localTime, eventTime);
            }
            // A group's percent is its CPU time over the total at the same timestamp. With X at 30
            // and Y at 70 at one instant, the total is 100, so X gets 30.0. If every CPU time at
            // that instant is 0, the result is NaN.
            Map<String, List<ThreadEvent>> threadRows = groupEvents.values().stream()
                    .map(g -> g.getThreadEvent(localTimes.get(g.localTime)))
                    .sorted()
                    .collect(Collectors.groupingByConcurrent(ThreadEvent::getName));
            // Rows are keyed by getName, and each group event was built with its group id in the
            // name position.
            ImmutableList.Builder<ThreadRow> threadRowBuilder = ImmutableList.builder();
            for (Map.Entry<String, List<ThreadEvent>> entry : threadRows.entrySet()) {
                threadRowBuilder.add(new ThreadRow(entry.getKey(), entry.getValue()));
            }
            threadLogPanel.setThreadRows(threadRowBuilder.build());
        }

        private Stream<ThreadEvent> parseThreadRows(StringLogEvent.AfterStringLogEvents afterEvents) {
            // Index 1 holds the column headings and data rows start at index 2, so fewer than two
            // lines yields no events.
            if (afterEvents.size() < 2) return Stream.of();
            // Splits on runs of two or more whitespace characters, so single spaces inside a value
            // survive: "12  main worker  3.5  120  0" gives 12, main worker, 3.5, 120 and 0.
            Splitter splitter = Splitter.on(Pattern.compile("\\s{2,}")).trimResults().omitEmptyStrings();
            String columnFormat = afterEvents.get(1);
            ThreadColumns threadColumns = new ThreadColumns(columnFormat);
            int pidIndex = threadColumns.get(ThreadColumn.ID);
            int nameIndex = threadColumns.get(ThreadColumn.NAME);
            int procIndex = threadColumns.get(ThreadColumn.PROC_PCT);
            int timeIndex = threadColumns.get(ThreadColumn.PROC_TIME);
            int blockIndex = threadColumns.get(ThreadColumn.BLK_TIME);
            // Id, name, processor percent and processor time are required; a missing block-time
            // column is read as 0 below.
            if (pidIndex < 0 || nameIndex < 0 || procIndex < 0 || timeIndex < 0) return Stream.of();

            return afterEvents.stream().skip(2).map(s -> {
                List<String> values = splitter.splitToList(s);
                // A row with fewer fields than headings gives null, which callers filter out.
                if (values.size() < threadColumns.size()) return null;
                String pidString = values.get(pidIndex);
                String nameString = values.get(nameIndex);
                String procString = values.get(procIndex);
                String timeString = values.get(timeIndex);
                String blockString = blockIndex < 0 ? "0" : values.get(blockIndex);
                Double procValue = 0.0;
                Integer pidValue = 0;
                Long timeValue = 0L;
                Long blockValue = 0L;
                // An unparsable number prints the stack trace and drops that row as null.
                try {
                    procValue = Double.valueOf(procString);
                    pidValue = Integer.valueOf(pidString);
                    timeValue = Long.valueOf(timeString);
                    blockValue = Long.valueOf(blockString);
                    ThreadEvent threadEvent = new ThreadEvent(afterEvents.getLocalTime(), nameString,
                            pidValue, procValue, timeValue, blockValue);
                    return threadEvent;
                } catch (NumberFormatException ex) {
                    ex.printStackTrace();
                    return null;
                }
            });
        }

        private void logEventProgress(LogEventReader.LogEventProgress logEventProgress) {
            // The panel update goes through InvokeSwing rather than running directly on the
            // actor's thread.
            InvokeSwing.now(() -> {
                threadLogPanel.setLogEventProgress(logEventProgress);
            });
        }
    }

    /**
     * Holds one group's totals at one timestamp; getThreadEvent turns them into a ThreadEvent with
     * pid 0 and the CPU share as the percent.
     */
    private static class GroupEvent {
        final LocalTime localTime;
        final String id;
        long groupTime = 0;
        long blockTime = 0;

        private GroupEvent(LocalTime localTime, String id) {
            this.localTime = localTime;
            this.id = id;
        }

        double getPercentTime(long totalEventTime) {
            return ((double) groupTime / totalEventTime) * 100.0;
        }

        ThreadEvent getThreadEvent(long totalTime) {
            return new ThreadEvent(localTime, id, 0, getPercentTime(totalTime), groupTime, blockTime);
        }
    }

    /**
     * Both fields take part in equals and hashCode, so one group at two timestamps gets separate
     * entries.
     */
    private static class GroupEventKey {
        final LocalTime localTime;
        final String groupId;

        private GroupEventKey(LocalTime localTime, String id) {
            this.localTime = localTime;
            this.groupId = id;
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + groupId.hashCode();
            result = prime * result + (localTime.hashCode());
            return result;
        }

        @Override
        public boolean equals(final Object obj) {
            if (getClass() != obj.getClass()) return false;
            GroupEventKey other = (GroupEventKey) obj;
            if (!groupId.equals(other.groupId)) return false;
            if (!localTime.equals(other.localTime)) return false;
            return true;
        }
    }

    /**
     * Carries the checkbox state to the actor.
     */
    private static class IsGroupThreads {
        final boolean isGroupThreads;

        IsGroupThreads(boolean isGroupThreads) {
            this.isGroupThreads = isGroupThreads;
        }
    }
}
