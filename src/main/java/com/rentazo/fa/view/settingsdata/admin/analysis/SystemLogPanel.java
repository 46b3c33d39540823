/*
 * Shows CPU and memory charts built from a log file, in a Swing panel split vertically with the
 * CPU chart on top. Refresh sends a RequestMetrics, holding the log path and copies of the chosen
 * metric sets, to a MetricsListener actor. That actor starts a LogChannelReader child with regex
 * filters: the CPU metric patterns plus a memory section header. It receives StringLogEvents and
 * progress messages back, turns the matching lines into one value series per metric, and pushes
 * them into the two charts. Choices made in the Settings dialog only take effect on the next
 * Refresh.
 */
package com.rentazo.fa.view.settingsdata.admin.analysis;

import akka.actor.ActorRef;
import akka.actor.Props;
import akka.actor.UntypedAbstractActor;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Streams;
import com.rentazo.fa.data.tm.TMSystem;
import com.rentazo.fa.data.tm.actor.PathId;
import com.rentazo.fa.data.tm.debug.log.DoubleEventValue;
import com.rentazo.fa.data.tm.debug.log.DoubleEventValues;
import com.rentazo.fa.data.tm.debug.log.EventValue;
import com.rentazo.fa.data.tm.debug.log.LogChannelReader;
import com.rentazo.fa.data.tm.debug.log.LogEventReader;
import com.rentazo.fa.data.tm.debug.log.MemoryMetric;
import com.rentazo.fa.data.tm.debug.log.ReadLogEvents;
import com.rentazo.fa.data.tm.debug.log.StringLogEvent;
import com.rentazo.fa.data.tm.debug.log.StringLogEvents;
import com.rentazo.fa.data.tm.debug.log.SystemMetric;
import com.rentazo.fa.view.InvokePlatform;
import com.rentazo.fa.view.InvokeSwing;
import com.rentazo.settingsdata.api.LogFile2;

import java.awt.BorderLayout;
import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

@SuppressWarnings({"PackageAccessibility", "unused"})
public class SystemLogPanel extends LogPanel {

    // Starts as every SystemMetric except GARBAGE; the set is edited in place by showSettings and
    // copied into each RequestMetrics, so later edits do not change a request already sent.
    private final Set<SystemMetric> systemMetrics = Arrays.stream(SystemMetric.values())
            .filter(m -> !m.equals(SystemMetric.GARBAGE))
            .collect(Collectors.toSet());

    // Starts with every MemoryMetric selected.
    private final Set<MemoryMetric> memoryMetrics = Arrays.stream(MemoryMetric.values())
            .collect(Collectors.toSet());


    private final ChartJFXPanel cpuChart = new ChartJFXPanel();
    private final ChartJFXPanel memoryChart = new ChartJFXPanel();
    // In a vertical split the "left" component is the top one, so CPU sits above memory.
    private final JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
    private final JPanel topPanel = new JPanel(new MigLayout());
    // Always sent to the reader as an extra filter, whatever metrics are selected; the memory
    // patterns are then applied to the lines that follow each event matching this header.
    private static final String MEMORY_REGEX = "^\\*\\* Memory \\*\\*";
    // Title for the save dialogs, while SAVE_GRAPHS_ is the button label.
    private static final String SAVE_GRAPHS = "Save Graphs";
    private static final String SAVE_GRAPHS_ = "Save Graphs...";

    private final JCheckBox cpuCB;
    private final JCheckBox memoryCB;

    // Replaced by resetActorRef, which the constructor calls first, so it is set before any button
    // can be pressed.
    private ActorRef listenerRef = null;

    // The checkboxes must exist before updateChartLayout reads them, and setSelected fires no
    // ActionEvent, so the layout is applied explicitly at the end.
    SystemLogPanel(LogEventPanel logEventPanel) {
        super(logEventPanel);
        resetActorRef();
        splitPane.setOneTouchExpandable(true);
        splitPane.setDividerSize(4);
        cpuCB = new JCheckBox("CPU");
        cpuCB.addActionListener(ev -> graphCpu());
        cpuCB.setSelected(true);
        memoryCB = new JCheckBox("Memory");
        memoryCB.addActionListener(ev -> graphMemory());
        memoryCB.setSelected(true);
        JButton settingsBtn = new JButton("Settings...");
        settingsBtn.setName("system.button.settings");
        settingsBtn.addActionListener(ev -> showSettings());
        JButton refreshBtn = new JButton("Refresh");
        refreshBtn.setName("system.button.refresh");
        refreshBtn.addActionListener(ev -> doRefreshBtn());
        JButton clearAllBtn = new JButton("Clear All...");
        clearAllBtn.setName("system.button.refreshAll");
        clearAllBtn.addActionListener(ev -> doClearAllBtn());
        JButton saveGraphBtn = new JButton(SAVE_GRAPHS_);
        saveGraphBtn.setName("system.button.snapshot");
        saveGraphBtn.setToolTipText("Save a .png image of the selected graph(s).");
        saveGraphBtn.addActionListener(ev -> doSaveGraphBtn());
        topPanel.add(settingsBtn);
        topPanel.add(refreshBtn);
        topPanel.add(clearAllBtn);
        topPanel.add(saveGraphBtn);
        // The CPU box and the next component (the memory box) share one cell, pushed to the right
        // edge of the toolbar row.
        topPanel.add(cpuCB, "split 2, push, ax right");
        topPanel.add(memoryCB);
        this.setLayout(new BorderLayout());
        this.add(topPanel, BorderLayout.NORTH);
        splitPane.setLeftComponent(cpuChart);
        splitPane.setRightComponent(memoryChart);
        this.add(splitPane, BorderLayout.CENTER);
        cpuChart.init();
        cpuChart.setTitle("CPU");
        memoryChart.init();
        memoryChart.setTitle("Memory");
        updateChartLayout();
        setNames();
    }

    private void setNames() {
        cpuChart.setName("system.cpuChart");
        memoryChart.setName("system.memoryChart");
        splitPane.setName("system.splitPane");
        topPanel.setName("system.topPanel");
        cpuCB.setName("system.cpuCB");
        memoryCB.setName("system.memoryCB");
    }

    // Called from the listener actor's thread with one series per CPU metric.
    public void setCpuMetrics(List<DoubleEventValues> metrics) {
        cpuChart.setEventValues(metrics);
    }

    public void setMemoryMetrics(List<DoubleEventValues> metrics) {
        // Called from the listener actor; the update is passed through InvokePlatform.now.
        InvokePlatform.now(() -> memoryChart.setEventValues(metrics));
    }

    // Builds one checkbox per enum constant, GARBAGE included, ticked if it is in the current set.
    // The action command carries the constant's toString, which fromName maps back, and unknown
    // names are dropped. Cancel leaves both sets unchanged. Nothing is redrawn here.
    private void showSettings() {
        List<JCheckBox> systemCheckBoxes = new ArrayList<>();
        JPanel selectPanel = new JPanel();
        selectPanel.setLayout(new BoxLayout(selectPanel, BoxLayout.Y_AXIS));
        for (SystemMetric systemMetric : SystemMetric.values()) {
            JCheckBox checkBox = new JCheckBox(systemMetric.getDisplayName());
            if (systemMetrics.contains(systemMetric)) {
                checkBox.setSelected(true);
            }
            checkBox.setActionCommand(systemMetric.toString());
            systemCheckBoxes.add(checkBox);
            selectPanel.add(checkBox);
        }
        List<JCheckBox> memoryCheckBoxes = new ArrayList<>();
        for (MemoryMetric memoryMetric : MemoryMetric.values()) {
            JCheckBox checkBox = new JCheckBox(memoryMetric.getDisplayName());
            if (memoryMetrics.contains(memoryMetric)) {
                checkBox.setSelected(true);
            }
            checkBox.setActionCommand(memoryMetric.toString());
            memoryCheckBoxes.add(checkBox);
            selectPanel.add(checkBox);
        }
        int result = JOptionPane.showConfirmDialog(this, selectPanel, "System Metrics", JOptionPane.OK_CANCEL_OPTION);
        if (result == JOptionPane.OK_OPTION) {
            // The sets are final fields, so they are cleared and refilled rather than reassigned.
            systemMetrics.clear();
            systemMetrics.addAll(systemCheckBoxes.stream()
                                         .filter(c -> c.isSelected())
                                         .map(c -> c.getActionCommand())
                                         .map(SystemMetric::fromName)
                                         .filter(Objects::nonNull)
                                         .collect(Collectors.toList()));
            memoryMetrics.clear();
            memoryMetrics.addAll(memoryCheckBoxes.stream()
                                         .filter(c -> c.isSelected())
                                         .map(c -> c.getActionCommand())
                                         .map(MemoryMetric::fromName)
                                         .filter(Objects::nonNull)
                                         .collect(Collectors.toList()));
        }
    }

    private void graphCpu() {
        updateChartLayout();
    }

    private void graphMemory() {
        updateChartLayout();
    }

    // Returns null if the log path does not resolve to a file or the user declines to overwrite.
    // The PNG goes beside the log, with only the last extension removed: "run.1.log" with "CPU"
    // gives "run.1-CPU.png", and a name with no dot is kept whole.
    private File getPngFile(Path path, String fname) {
        File file = LogChannelReader.getFileFromPath(path);
        if (file == null) {
            return file;
        }
        String name = path.getFileName().toString();
        int index = name.lastIndexOf('.');
        if (index > -1) {
            name = name.substring(0, index);
        }
        file = Paths.get(path.getParent().toString(), name + "-" + fname + ".png").toFile();

        if (file.exists()) {
            int result = JOptionPane.showConfirmDialog(this,
                                                       file.getAbsolutePath() + "\n This file already exists.\n Over-write it?",
                                                       SAVE_GRAPHS,
                                                       JOptionPane.YES_NO_OPTION);
            // YES_OPTION and OK_OPTION share the value 0, so this tests for a Yes answer.
            if (result != JOptionPane.OK_OPTION) {
                file = null;
            }
        }
        return file;
    }

    // Only charts whose box is ticked are saved. If neither yields a file (no box ticked, or both
    // overwrites declined) it returns without a prompt. Otherwise it logs the file list and asks
    // once more before writing anything.
    private void doSaveGraphBtn() {
        if (logPath.isPresent()) {
            Path path = logPath.get();
            File cpuFile = null;
            File memoryFile = null;
            String msg = "You are about to save the images of the displayed graph(s) to these files: ";
            if (cpuCB.isSelected()) {
                cpuFile = getPngFile(path, "CPU");
                if (cpuFile != null) {
                    msg += "\n " + cpuFile.getAbsolutePath();
                }
            }
            if (memoryCB.isSelected()) {
                memoryFile = getPngFile(path, "Memory");
                if (memoryFile != null) {
                    msg += "\n " + memoryFile.getAbsolutePath();
                }
            }
            if (cpuFile == null && memoryFile == null) {
                return;
            }
            msg += "\nContinue?";
            LogFile2.println(msg);
            int result = JOptionPane.showConfirmDialog(this, msg, SAVE_GRAPHS, JOptionPane.YES_NO_OPTION);
            if (result != JOptionPane.OK_OPTION) {
                return;
            }
            if (cpuFile != null) {
                cpuChart.savePngGraph(cpuFile);
            }
            if (memoryFile != null) {
                memoryChart.savePngGraph(memoryFile);
            }
        }
        else {
            String msg = "No graph available to save.";
            LogFile2.println(msg);
            JOptionPane.showMessageDialog(this, msg);
        }
    }

    // A divider at 1.0 gives the whole height to the CPU chart, and 0.0 gives it to memory. With
    // both boxes or neither ticked, the space is split in half. The change is queued with
    // invokeLater, so when called from the constructor it runs after construction returns.
    private void updateChartLayout() {
        if (cpuCB.isSelected() && !memoryCB.isSelected()) {
            SwingUtilities.invokeLater(() -> splitPane.setDividerLocation(1.0));
        }
        else if (memoryCB.isSelected() && !cpuCB.isSelected()) {
            SwingUtilities.invokeLater(() -> splitPane.setDividerLocation(0.0));
        }
        else {
            SwingUtilities.invokeLater(() -> splitPane.setDividerLocation(0.5));
        }
    }

    private void doClearAllBtn() {
        String msg = "Are you sure you want to clear the data of ALL TABS?";
        int result = JOptionPane.showConfirmDialog(this, msg, "Clear All Data", JOptionPane.YES_NO_OPTION);
        if (result == JOptionPane.OK_OPTION) {
            // Clears every tab through the shared event panel, not just this one.
            logEventPanel.clearAllData();
        }
    }



    // With no log path the status is still set, but no request is sent.
    @Override
    protected void doRefreshBtn() {
        logEventPanel.getStatusComponent().setStatusLater("SystemLogPanel.doRefreshBtn()");
        getLogPath().ifPresent(p -> listenerRef.tell(new RequestMetrics(p,
                                                                        this.systemMetrics,
                                                                        this.memoryMetrics),
                                                     ActorRef.noSender()));
    }

    @Override
    protected ActorRef getListenerRef() {
        return listenerRef;
    }

    // Stopping the old actor also stops its reader child. The new actor holds a reference to this
    // panel so it can push results back.
    @Override
    protected void resetActorRef() {
        if (listenerRef != null) {
            TMSystem.system().stop(listenerRef);
        }
        listenerRef = TMSystem.system().actorOf(Props.create(MetricsListener.class, this));
    }



    // Swapping the actor means replies from a read started before the clear go to the stopped
    // actor and cannot refill the cleared charts.
    @Override
    protected void clearData() {
        super.clearData();
        cpuChart.clear();
        memoryChart.clear();
        resetActorRef();
    }

    // Reached from the actor only through InvokeSwing.now.
    private void setLogEventProgress(LogEventReader.LogEventProgress progress) {
        logEventPanel.setProgress(progress);
    }

    // Immutable request message; the list copies are taken at construction.
    private static final class RequestMetrics {
        private final Path logPath;
        private final List<MemoryMetric> memoryMetrics;
        private final List<SystemMetric> systemMetrics;

        private RequestMetrics() {
            // Empty path and lists; used as the actor's initial state so events arriving before
            // any request produce no series.
            this(Paths.get(""), ImmutableList.of(), ImmutableList.of());
        }

        private RequestMetrics(Path logPath, Collection<SystemMetric> systemMetrics, Collection<MemoryMetric> memoryMetrics) {
            this.logPath = logPath;
            this.systemMetrics = ImmutableList.copyOf(systemMetrics);
            this.memoryMetrics = ImmutableList.copyOf(memoryMetrics);
        }
    }

    // Keeps the most recent request, so incoming events are read against the metrics chosen when
    // Refresh was pressed.
    private static class MetricsListener extends UntypedAbstractActor {

        private final SystemLogPanel metricsPanel;
        private RequestMetrics requestMetrics = new RequestMetrics();
        private long startTime = 0L;

        private MetricsListener(SystemLogPanel metricsPanel) {
            this.metricsPanel = metricsPanel;
        }

        @Override
        public void onReceive(Object message) throws Throwable {
            onReceivePrintln(5, message);
            if (message instanceof StringLogEvents) {
                // Time since the latest RequestMetrics arrived.
                LogFile2.println("Delta time: " + (System.currentTimeMillis() - startTime) + " ms");
                logEvents((StringLogEvents) message);
            }
            else if (message instanceof LogEventReader.LogEventProgress) {
                logEventProgress((LogEventReader.LogEventProgress) message);
            }
            else if (message instanceof RequestMetrics) {
                startTime = System.currentTimeMillis();
                requestMetrics((RequestMetrics) message);
            }
            else {
                unhandled(message);
            }
        }

        /**
         * Only JAVA_CPU and SYSTEM_CPU produce CPU series; other selected system metrics still act
         * as reader filters but are skipped here. When a metric set is empty its chart is not
         * updated and keeps its previous series.
         */
        private void logEvents(StringLogEvents logEvents) {
            if (!requestMetrics.systemMetrics.isEmpty()) {
                ImmutableList.Builder<DoubleEventValues> builder = ImmutableList.builder();
                for (SystemMetric systemMetric : requestMetrics.systemMetrics) {
                    switch (systemMetric) {
                        case JAVA_CPU:
                        case SYSTEM_CPU:
                            DoubleEventValues systemMetrics = cpuMetrics(systemMetric, logEvents);
                            builder.add(systemMetrics);
                            break;
                    }
                }
                List<DoubleEventValues> cpuMetrics = builder.build();
                metricsPanel.setCpuMetrics(cpuMetrics);
            }
            if (!requestMetrics.memoryMetrics.isEmpty()) {
                List<DoubleEventValues> memoryMetrics = memoryMetrics(logEvents);
                metricsPanel.setMemoryMetrics(memoryMetrics);
            }
        }

        /**
         * Builds one series per selected memory metric from events that have following lines. For
         * each such event the lines are scanned in order, and the first line whose pattern matches
         * at its start and has a non-empty group gives one value, stamped with that event's local
         * time.
         */
        private List<DoubleEventValues> memoryMetrics(StringLogEvents logEvents) {
            ImmutableList.Builder<DoubleEventValues> memoryMetricsBuilder = ImmutableList.builder();
            for (MemoryMetric memoryMetric : requestMetrics.memoryMetrics) {

                // the value is taken from the last non-empty capture group
                Pattern pattern = memoryMetric.getPattern();
                DoubleEventValues memoryMetrics = logEvents
                        .stream()
                        .filter(e -> !e.isAfterEventsEmpty())
                        .map(e -> e.asAfterStringLogEvents())
                        .map(afterEvents -> {
                            for (String afterEvent : afterEvents) {
                                Matcher matcher = pattern.matcher(afterEvent);
                                if (matcher.lookingAt() && matcher.groupCount() > 0) {
                                    // Groups are tried from the highest index down: with group 1
                                    // "12" and group 2 empty, the value comes from "12". A line
                                    // whose groups are all empty is skipped and scanning moves to
                                    // the next line.
                                    for (int groupIndex = matcher.groupCount(); groupIndex > 0; --groupIndex) {
                                        String groupValue = matcher.group(groupIndex);
                                        if (!Strings.isNullOrEmpty(groupValue)) {
                                            return EventValue.doubleValue(afterEvents.getLocalTime(), memoryMetric.getDoubleValue(groupValue));
                                        }
                                    }
                                }
                            }
                            // No line yielded a value, so this event adds no point.
                            return null;
                        })
                        .filter(Objects::nonNull)
                        .collect(Collectors.collectingAndThen(Collectors.toList(),
                                                              r -> new DoubleEventValues(memoryMetric.getDisplayName(),
                                                                                         r)));

                // Metrics with no points are left out, unlike CPU series, which are added even
                // when empty.
                if (!memoryMetrics.isEmpty()) {
                    memoryMetricsBuilder.add(memoryMetrics);
                }
            }
            return memoryMetricsBuilder.build();
        }

        /**
         * Requires the whole event text to match the metric's regex, unlike the prefix match used
         * for memory. Group 1 is parsed into the value, and the pattern is compiled again on each
         * call.
         */
        private DoubleEventValues cpuMetrics(SystemMetric systemMetric, StringLogEvents logEvents) {
            Pattern pattern = Pattern.compile(systemMetric.getRegex());
            return logEvents
                    .stream()
                    .map(e -> new EventMatcher(e, pattern.matcher(e.getEvent())))
                    .filter(m -> m.matches() && m.groupCount() >= 1)
                    .map(m -> EventValue.doubleValueOf(m.event.getLocalTime(), m.group(1)))
                    .map(v -> (DoubleEventValue) v)
                    .collect(Collectors.collectingAndThen(Collectors.toList(),
                                                          r -> new DoubleEventValues(systemMetric.getDisplayName(),
                                                                                     r)));
        }

        /**
         * Stores the request before starting the read, so the events that come back are sorted
         * with its metric lists. The reader is created as a child of this actor and replies to it.
         */
        private void requestMetrics(RequestMetrics requestMetrics) {
            this.requestMetrics = requestMetrics;
            List<String> regexFilters = Streams.concat(requestMetrics.systemMetrics.stream().map(m -> m.getRegex()),
                                                       Stream.of(MEMORY_REGEX))
                    .collect(ImmutableList.toImmutableList());
            Path logPath = requestMetrics.logPath;
            ActorRef readerRef = getContext()
                    .actorOf(Props.create(LogChannelReader.class),
                             PathId.fromClass(LogChannelReader.class).toAkkaUniqueId());
            readerRef.tell(new ReadLogEvents(logPath, regexFilters), getSelf());
        }

        private void logEventProgress(LogEventReader.LogEventProgress logEventProgress) {
            InvokeSwing.now(() -> metricsPanel.setLogEventProgress(logEventProgress));
        }
    }

    // Keeps the event beside its matcher so the event's time is still at hand after filtering;
    // group() is only valid after matches() has succeeded, so the filter must run before the map.
    private static class EventMatcher {
        final StringLogEvent event;
        final Matcher matcher;

        private EventMatcher(StringLogEvent event, Matcher matcher) {
            this.event = event;
            this.matcher = matcher;
        }

        public String group(int i) {
            return matcher.group(i);
        }

        public int groupCount() {
            return matcher.groupCount();
        }

        public boolean matches() {
            return matcher.matches();
        }
    }
}
