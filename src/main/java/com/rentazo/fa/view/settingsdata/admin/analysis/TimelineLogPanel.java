/*
 * Shows a time-range slider over a loaded list of log events, and saves the events inside the
 * chosen range to a text file. A small actor, TimelineListener, receives a ReadLogEvents request
 * through tellActorRef and hands it to a child LogChannelReader. The reader's progress and
 * finished event list come back to that actor, which passes them to this panel on the Swing
 * thread. setLogEvents then sets the slider's bounds in seconds of the day, and slider moves
 * update the start and end time labels. Slicing takes a snapshot of the list and range on the
 * Swing thread, then writes the file on a separate thread.
 */
package com.rentazo.fa.view.settingsdata.admin.analysis;

import akka.actor.ActorRef;
import akka.actor.Props;
import akka.actor.UntypedAbstractActor;

import com.rentazo.fa.data.tm.TMSystem;
import com.rentazo.fa.data.tm.actor.PathId;
import com.rentazo.fa.data.tm.debug.log.LogChannelReader;
import com.rentazo.fa.data.tm.debug.log.LogEventReader;
import com.rentazo.fa.data.tm.debug.log.ReadLogEvents;
import com.rentazo.fa.data.tm.debug.log.StringLogEvent;
import com.rentazo.fa.data.tm.debug.log.StringLogEvents;
import com.rentazo.fa.view.InvokeSwing;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.settingsdata.api.LogFile2;
import com.rentazo.util.HomeDirectoryUtil;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class TimelineLogPanel extends LogPanel implements ChangeListener {

    private final JLabel startTime = new JLabel("00:00:00");
    private final JLabel endTime = new JLabel("00:00:00");

    /**
     * Both thumbs hold seconds of the day (LocalTime.toSecondOfDay), not list indexes;
     * findEventIndexWhereSecondsIs maps them back to events.
     */
    private final RangeSlider timeSlider = new RangeSlider();

    /**
     * Replaced by resetActorRef, which stops the previous listener first, so the panel keeps one
     * listener at a time.
     */
    private ActorRef listenerRef = null;

    /**
     * Starts empty so the isEmpty guards hold before the first load; it is replaced as a whole on
     * the Swing thread by setLogEvents.
     */
    private StringLogEvents logEvents = StringLogEvents.empty();

    public TimelineLogPanel(final LogEventPanel logEventPanel) {
        super(logEventPanel);

        // Creates the listener actor here, so tellActorRef can send to it as soon as the panel
        // exists.
        resetActorRef();

        timeSlider.addChangeListener(this);

        final JButton loadSelectedFilesBtn = new JButton("Load Selected Files");
        loadSelectedFilesBtn.addActionListener(ev -> logEventPanel.doLoadSelectedFilesBtn());

        final JButton sliceBtn = new JButton("Slice...");
        sliceBtn.addActionListener(ev -> doSlice());

        final JPanel northRightPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 0));
        northRightPanel.add(endTime);
        northRightPanel.add(sliceBtn);
        northRightPanel.add(loadSelectedFilesBtn);

        final JPanel northPanel = new JPanel(new BorderLayout());
        northPanel.add(startTime, BorderLayout.WEST);
        northPanel.add(northRightPanel, BorderLayout.EAST);

        final JPanel southPanel = new JPanel(new BorderLayout());
        southPanel.add(new JLabel("           "), BorderLayout.WEST);
        southPanel.add(new JLabel(" "), BorderLayout.EAST);
        southPanel.add(timeSlider, BorderLayout.CENTER);

        this.setLayout(new BorderLayout());
        this.add(northPanel, BorderLayout.NORTH);
        this.add(southPanel, BorderLayout.SOUTH);
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        // With no events, updateTimeLabels would only log, so slider moves are ignored until a
        // load arrives.
        if (logEvents.isEmpty()) return;
        final RangeSlider slider = (RangeSlider) e.getSource();
        updateTimeLabels(slider);
    }

    private void updateTimeLabels(final RangeSlider slider) {
        if (logEvents.isEmpty()) {
            LogFile2.println("Event list is EMPTY.");
            return;
        }

        final int startIndex = findEventIndexWhereSecondsIs(slider.getValue());
        final int endIndex = findEventIndexWhereSecondsIs(slider.getUpperValue());

        final StringLogEvent startEvent = logEvents.get(startIndex);
        final StringLogEvent endEvent = logEvents.get(endIndex);

        // withNano(0) drops the fractional second, so LocalTime.toString prints HH:mm:ss, or HH:mm
        // when the seconds are zero.
        startTime.setText(startEvent.getLocalTime().withNano(0).toString());
        endTime.setText(endEvent.getLocalTime().withNano(0).toString());
    }

    void setLogEvents(final StringLogEvents logEvents) {
        this.logEvents = logEvents;

        final int size = logEvents.size();
        if (size > 0) {
            // The first and last events set the slider's bounds, so the list is taken to be in
            // ascending time order.
            final int startSeconds = logEvents.get(0).getLocalTime().toSecondOfDay();
            final int endSeconds = logEvents.get(size - 1).getLocalTime().toSecondOfDay();

            // The listener is detached while the bounds and values change, so these intermediate
            // states fire no label updates; the labels are then set once below.
            timeSlider.removeChangeListener(this);
            timeSlider.setMinimum(startSeconds);
            timeSlider.setValue(startSeconds);
            timeSlider.setMaximum(endSeconds);
            timeSlider.setUpperValue(endSeconds);
            timeSlider.addChangeListener(this);
        }

        // On an empty list the slider keeps its old bounds, and this call only logs that the list
        // is empty.
        updateTimeLabels(timeSlider);

        // Tells the event panel the load finished, reporting the event count.
        logEventPanel.setLogEventsComplete(new StringLogEvents.LogEventsComplete(logEvents.size(), "Finished."));
    }

    /**
     * Linear scan for the first event at or after searchSeconds. Events at seconds 100, 105 and
     * 110 with search 103 give index 1. If no event reaches the search value, for example 120, the
     * index stays 0.
     */
    private int findEventIndexWhereSecondsIs(final int searchSeconds) {
        int index = 0;
        for (int i = 0; i < logEvents.size(); i++) {
            final StringLogEvent event = logEvents.get(i);
            final int seconds = event.getLocalTime().toSecondOfDay();
            if (searchSeconds <= seconds) {
                index = i;
                break;
            }
        }
        return index;
    }

    void setLogEventProgress(final LogEventReader.LogEventProgress logEventProgress) {
        logEventPanel.setProgress(logEventProgress);
    }

    public void tellActorRef(Path logPath) {
        // The listener actor starts a reader for this path; results come back through
        // TimelineListener.onReceive.
        listenerRef.tell(new ReadLogEvents(logPath), ActorRef.noSender());
    }

    private void doSlice() {
        LogFile2.println("Saving part of a file.");

        File file = HomeDirectoryUtil.findLogDirectory();
        // Without a log directory no dialog is shown; if the directory is missing, the save dialog
        // opens in user.home, or in user.dir when that property is unset.
        if (file == null) return;

        if (!file.exists()) {
            file = new File(System.getProperty("user.home", System.getProperty("user.dir")));
        }

        final JFileChooser chooser = new JFileChooser(file.getPath());
        chooser.setSelectedFile(new File("slice.txt"));

        View.changeFontStatic(chooser, LAFSettings.getDialog_UniCode_Font());

        final int result = chooser.showSaveDialog(this);
        if (result != JFileChooser.APPROVE_OPTION) return;

        file = chooser.getSelectedFile();
        final String fname = file.getAbsolutePath();
        // The check ignores case, so "Slice.TXT" is kept as it is, while "slice" becomes
        // "slice.txt".
        if (!fname.toLowerCase().endsWith(".txt")) {
            file = new File(fname + ".txt");
        }

        if (file.exists()) {
            final String overwriteMessage = "The file " + file.getAbsolutePath() + " already exists.\n Over-write it?";
            LogFile2.println(overwriteMessage);

            final int option = JOptionPane.showConfirmDialog(this, overwriteMessage, "Select", JOptionPane.YES_NO_OPTION);
            if (option != JOptionPane.YES_OPTION) {
                return;
            }
        }

        final File finalFile = file;

        final Container parent = logEventPanel.getParent();
        // Writing runs off the Swing thread, so the UI stays responsive, and the parent shows a
        // wait cursor until the write ends.
        final Thread t = new Thread(() -> {
            parent.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            TimelineLogPanel.this.doSliceOnAnotherThread(finalFile);
            parent.setCursor(Cursor.getDefaultCursor());
        });
        t.start();
    }

    private void doSliceOnAnotherThread(final File file) {
        final String fname = file.getAbsolutePath();
        logEventPanel.getStatusComponent().setStatusLater("Writing slice file: " + fname);

        BufferedWriter writer = null;

        try {
            writer = Files.newBufferedWriter(file.toPath());

            // One-element and two-element arrays carry results out of the invokeAndWait lambda,
            // which can only capture effectively final locals.
            final StringLogEvents[] events = new StringLogEvents[1];
            final int[] range = new int[2];
            // The list and the indexes are read together on the Swing thread, where loads replace
            // the list.
            SwingUtilities.invokeAndWait(() -> {
                events[0] = logEvents;
                range[0] = findEventIndexWhereSecondsIs(timeSlider.getValue());
                final int upperSeconds = timeSlider.getUpperValue();
                // The lower thumb maps to the first event at or after it. The end index is
                // exclusive: it moves past every event in the upper thumb's second. With events at
                // 100, 110, 110 and 120 and an upper value of 110, the search gives 1 and the loop
                // stops at 3.
                int end = findEventIndexWhereSecondsIs(upperSeconds);
                while (end < logEvents.size()
                        && logEvents.get(end).getLocalTime().toSecondOfDay() <= upperSeconds) {
                    end++;
                }
                range[1] = end;
            });
            final int startIndex = range[0];
            final int endIndex = range[1];
            for (int i = startIndex; i < endIndex; i++) {
                // The status is refreshed every tenth event, not on every line.
                if (i % 10 == 0) {
                    logEventPanel.getStatusComponent().setStatusLater("Writing " + i + " of " + endIndex);
                }
                // Reads from the snapshot taken above, so a load that replaces logEvents during
                // the write does not change what is written.
                final StringLogEvent event = events[0].get(i);
                writer.write(event.toString());
                writer.newLine();
            }

        } catch (final Exception ex) {
            // Write errors are logged and reported in the status; the finished message and the
            // load prompt below are skipped.
            LogFile2.printException(ex);
            logEventPanel.getStatusComponent().setStatusLater("Error writing slice file: " + fname);
            return;
        } finally {
            // Runs on success and on failure; writer is null if opening the file threw.
            closeStream(writer);
        }

        final String finishedMessage = "Finished writing slice file: " + fname;
        logEventPanel.getStatusComponent().setStatusLater(finishedMessage);

        // The load prompt is a dialog, so it is shown on the Swing thread; choosing Yes loads the
        // file just written.
        SwingUtilities.invokeLater(() -> {
            final String confirmMessage = finishedMessage + "\n Do you want to load it?";
            LogFile2.println(confirmMessage);

            final int option = JOptionPane.showConfirmDialog(TimelineLogPanel.this, confirmMessage, "Select", JOptionPane.YES_NO_OPTION);
            if (option == JOptionPane.YES_OPTION) {
                logEventPanel.loadSelectedFile(file);
            }
        });
    }

    @Override
    protected void doRefreshBtn() {
    }

    @Override
    protected ActorRef getListenerRef() {
        return listenerRef;
    }

    @Override
    protected void resetActorRef() {
        if (listenerRef != null) {
            TMSystem.system().stop(listenerRef);
        }
        // The actor is built with this panel as its constructor argument, so its replies can call
        // back into the panel.
        listenerRef = TMSystem.system().actorOf(Props.create(TimelineListener.class, this));
    }

    @Override
    protected void clearData() {
        super.clearData();
        // A fresh listener replaces the old one after clearing, so replies to the stopped actor do
        // not reach the cleared panel.
        resetActorRef();
    }

    static class TimelineListener extends UntypedAbstractActor {
        private final TimelineLogPanel timelinePanel;

        TimelineListener(final TimelineLogPanel timelinePanel) {
            this.timelinePanel = timelinePanel;
        }

        @Override
        public void onReceive(final Object message) throws Throwable {
            LogPanel.onReceivePrintln(7, message);

            if (message instanceof StringLogEvents) {
                logEvents((StringLogEvents) message);
            } else if (message instanceof LogEventReader.LogEventProgress) {
                logEventProgress((LogEventReader.LogEventProgress) message);
            } else if (message instanceof ReadLogEvents) {
                readLogEvents((ReadLogEvents) message);
            }
        }

        private void readLogEvents(final ReadLogEvents readLogEvents) {
            // The reader is a child of this actor, named from PathId. Passing getSelf as the
            // sender sends its events and progress back here.
            final ActorRef readerRef = getContext().actorOf(Props.create(LogChannelReader.class),
                    PathId.fromClass(LogChannelReader.class).toAkkaUniqueId());
            readerRef.tell(readLogEvents, getSelf());
        }

        private void logEvents(final StringLogEvents logEvents) {
            // Actor messages arrive off the Swing thread; InvokeSwing.now moves the panel update
            // onto it.
            InvokeSwing.now(() -> timelinePanel.setLogEvents(logEvents));
        }

        private void logEventProgress(final LogEventReader.LogEventProgress logEventProgress) {
            InvokeSwing.now(() -> timelinePanel.setLogEventProgress(logEventProgress));
        }
    }

    /**
     * Close failures are logged rather than thrown, so they cannot override the result of the
     * write.
     */
    private static void closeStream(final BufferedWriter writer) {
        try {
            if (writer != null) writer.close();
        } catch (final IOException ex) {
            LogFile2.printStackTrace(ex);
        }
    }
}
