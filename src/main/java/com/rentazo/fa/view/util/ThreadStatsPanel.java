package com.rentazo.fa.view.util;

import akka.actor.ActorRef;
import akka.actor.Props;
import akka.actor.UntypedAbstractActor;

import com.rentazo.fa.data.metrics.Metrics;
import com.rentazo.fa.data.metrics.ThreadMetrics;
import com.rentazo.fa.data.metrics.ThreadStat;
import com.rentazo.fa.data.metrics.ThreadStats;
import com.rentazo.fa.data.profile.EmbeddedProfiler;
import com.rentazo.fa.data.profile.Profilers;
import com.rentazo.fa.data.tm.TMSystem;
import com.rentazo.fa.data.tm.actor.PathId;
import com.rentazo.fa.data.tm.actor.message.ActorInfo;
import com.rentazo.fa.view.InvokeSwing;

import java.awt.BorderLayout;
import java.lang.management.ThreadInfo;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;

import scala.concurrent.duration.Duration;

/**
 * The debug window's embedded profiler: a table of the program's threads with their share of the
 * processor, time and blocking, refreshed by the thread metrics actor. Ticking a thread's
 * "Profile" box starts sampling it with the embedded profiler, and clearing it stops; the stack of
 * the selected thread shows below the table.
 */
public class ThreadStatsPanel extends JPanel implements EmbeddedProfiler.ProfileListener {

	/** How often the thread metrics are sampled while the panel is open. */
	private static final long SAMPLE_SECONDS = 2;

	/**
	 * Akka actor that hands thread statistics, profiler events and stack traces to the panel.
	 */
	public static class ThreadStatsListener extends UntypedAbstractActor {

		private final EmbeddedProfiler.ProfileListener profileListener;

		public ThreadStatsListener(EmbeddedProfiler.ProfileListener profileListener) {
			this.profileListener = profileListener;
		}

		@Override
		public void onReceive(Object message) throws Exception {
			if (message instanceof ThreadStats) {
				profileListener.setThreadStats((ThreadStats) message);
			} else if (message instanceof EmbeddedProfiler.ProfileStarted) {
				profileListener.profileStarted((EmbeddedProfiler.ProfileStarted) message);
			} else if (message instanceof EmbeddedProfiler.ProfileStopped) {
				profileListener.profileStopped((EmbeddedProfiler.ProfileStopped) message);
			} else if (message instanceof ThreadMetrics.StackTraceResponse) {
				profileListener.stackTrace((ThreadMetrics.StackTraceResponse) message);
			} else {
				unhandled(message);
			}
		}
	}

	private final ActorRef listenerRef;

	private final ThreadTableModel tableModel = new ThreadTableModel();

	private final JTable table;

	private final JTextArea stackArea = new JTextArea();

	private final JLabel summaryLabel = new JLabel(" ");

	/** The running profile of each profiled thread, by thread id. */
	private final Map<Long, EmbeddedProfiler.ProfileRequest> profiles = new HashMap<>();

	public ThreadStatsPanel() {
		super(new BorderLayout());
		table = new JTable(tableModel);
		table.setAutoCreateRowSorter(true);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.getSelectionModel().addListSelectionListener(e -> {
			if (!e.getValueIsAdjusting()) {
				requestStackTrace();
			}
		});
		for (int i = 0; i < ThreadStat.ThreadColumn.values().length; i++) {
			table.getColumnModel().getColumn(i).setPreferredWidth(ThreadStat.ThreadColumn.values()[i].columnWidth * 5);
		}
		stackArea.setEditable(false);

		JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(table), new JScrollPane(stackArea));
		splitPane.setResizeWeight(0.7);
		add(splitPane, BorderLayout.CENTER);
		add(summaryLabel, BorderLayout.SOUTH);

		listenerRef = TMSystem.system().actorOf(Props.create(ThreadStatsListener.class, this),
				PathId.fromClass(ThreadStatsListener.class).toAkkaUniqueId());
		// The listener ref is the sender of the registrations, as the metrics actors expect.
		Metrics.threadRef().tell(Duration.create(SAMPLE_SECONDS, TimeUnit.SECONDS), listenerRef);
		Metrics.threadRef().tell(ThreadMetrics.ThreadMessage.ADD_LISTENER, listenerRef);
		EmbeddedProfiler.getInstance().tell(ActorInfo.LISTENER_ADD, listenerRef);
	}

	/**
	 * Stops the updates: the listener leaves both actors, the sampling timer stops and the actor
	 * ends. Profiles still running go on until they are stopped elsewhere or time out.
	 */
	void discard() {
		Metrics.threadRef().tell(ThreadMetrics.ThreadMessage.REMOVE_LISTENER, listenerRef);
		Metrics.threadRef().tell(Duration.create(0, TimeUnit.SECONDS), listenerRef);
		EmbeddedProfiler.getInstance().tell(ActorInfo.LISTENER_REMOVE, listenerRef);
		TMSystem.system().stop(listenerRef);
		removeAll();
	}

	private void requestStackTrace() {
		int viewRow = table.getSelectedRow();
		if (viewRow < 0) {
			stackArea.setText("");
			return;
		}
		ThreadStat stat = tableModel.getRow(table.convertRowIndexToModel(viewRow));
		Metrics.threadRef().tell(new ThreadMetrics.StackTraceRequest(stat.getId(), listenerRef), listenerRef);
	}

	@Override
	public void setThreadStats(ThreadStats threadStats) {
		InvokeSwing.now(() -> {
			tableModel.setStats(threadStats);
			summaryLabel.setText(threadStats.getSummary());
		});
	}

	@Override
	public void profileStarted(EmbeddedProfiler.ProfileStarted profileStarted) {
		InvokeSwing.now(() -> {
			profiles.put(profileStarted.getThreadId(), profileStarted.getProfileRequest());
			tableModel.fireTableDataChanged();
		});
	}

	@Override
	public void profileStopped(EmbeddedProfiler.ProfileStopped profileStopped) {
		InvokeSwing.now(() -> {
			profiles.remove(profileStopped.getThreadId());
			tableModel.fireTableDataChanged();
		});
	}

	@Override
	public void stackTrace(ThreadMetrics.StackTraceResponse stackTrace) {
		InvokeSwing.now(() -> {
			StringBuilder text = new StringBuilder();
			if (stackTrace.getThreadInfoOptional().isPresent()) {
				ThreadInfo info = stackTrace.getThreadInfoOptional().get();
				text.append('"').append(info.getThreadName()).append("\" id=").append(info.getThreadId())
						.append(' ').append(info.getThreadState()).append(System.lineSeparator());
				for (StackTraceElement element : info.getStackTrace()) {
					text.append("    at ").append(element).append(System.lineSeparator());
				}
			} else {
				text.append("Thread ").append(stackTrace.getThreadId()).append(" has ended.");
			}
			stackArea.setText(text.toString());
			stackArea.setCaretPosition(0);
		});
	}

	/**
	 * One row per thread, one column per ThreadColumn; the "Profile" column is a check box.
	 */
	private class ThreadTableModel extends AbstractTableModel {

		private final ThreadStat.ThreadColumn[] columns = ThreadStat.ThreadColumn.values();

		private List<ThreadStat> rows = new ArrayList<>();

		void setStats(List<ThreadStat> stats) {
			rows = new ArrayList<>(stats);
			fireTableDataChanged();
		}

		ThreadStat getRow(int row) {
			return rows.get(row);
		}

		@Override
		public int getRowCount() {
			return rows.size();
		}

		@Override
		public int getColumnCount() {
			return columns.length;
		}

		@Override
		public String getColumnName(int column) {
			return columns[column].displayName;
		}

		@Override
		public Class<?> getColumnClass(int column) {
			switch (columns[column]) {
				case PROFILE:
					return Boolean.class;
				case ID:
				case BLK_CNT:
				case BLK_TIME:
				case PROC_TIME:
					return Long.class;
				case PROC_PCT:
					return Double.class;
				default:
					return String.class;
			}
		}

		@Override
		public boolean isCellEditable(int row, int column) {
			return columns[column] == ThreadStat.ThreadColumn.PROFILE;
		}

		@Override
		public Object getValueAt(int row, int column) {
			ThreadStat stat = rows.get(row);
			switch (columns[column]) {
				case PROFILE:
					return profiles.containsKey(stat.getId());
				case ID:
					return stat.getId();
				case BLK_CNT:
					return stat.getBlockCount();
				case BLK_TIME:
					return stat.getBlockTime();
				case PROC_TIME:
					return TimeUnit.NANOSECONDS.toMillis(stat.getCpuTime());
				case PROC_PCT:
					return stat.getPercentCpu();
				default:
					return stat.getColumnValue(columns[column]);
			}
		}

		/**
		 * Ticking the box starts an untimed profile of the thread; clearing it stops the profile.
		 * The box follows the profiler's own started and stopped messages.
		 */
		@Override
		public void setValueAt(Object value, int row, int column) {
			long threadId = rows.get(row).getId();
			if (Boolean.TRUE.equals(value)) {
				if (!profiles.containsKey(threadId)) {
					Profilers.startRequest(threadId, 0);
				}
			} else {
				Profilers.stopRequest(profiles.get(threadId));
			}
		}
	}
}
