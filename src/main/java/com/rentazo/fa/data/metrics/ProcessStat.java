/*
 * Wraps one OSHI process snapshot and renders it as a row of fixed-width text columns. Each
 * ProcColumn carries a header name and a left-aligned width format. getColumnValue turns one
 * column into a string, and formatValues pads it with that column's format, so a header from
 * ProcColumn.getFormattedColumns lines up with rows built from the same column list. main prints
 * the default header, then one row for each of up to 20 processes.
 */
package com.rentazo.fa.data.metrics;

import com.google.common.base.CharMatcher;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.rentazo.util.StringOut;

import java.util.List;

import oshi.software.os.OSProcess;
import oshi.software.os.OperatingSystem;
import oshi.util.FormatUtil;

public class ProcessStat {

		static final String LEFT_FORMAT = "%-20s";
		final OSProcess osProcess;
		ProcessStat(OSProcess osProcess){
			this.osProcess = osProcess;
		}
		
		/**
		 * Every ProcColumn constant has a case, so the placeholder "<No ProcessInfo>" is reached
		 * only when an accessor or format call throws; the exception is printed first.
		 */
		public String getColumnValue(ProcColumn procColumn) {
			try {
				switch(procColumn) {
					case PID: return String.valueOf(osProcess.getProcessID());
					case NAME: return Strings.nullToEmpty(osProcess.getName());
					case CPU: return String.format("%.2f", getPercentCPU());
					case PMEM: return Strings.nullToEmpty(FormatUtil.formatBytes(osProcess.getResidentSetSize()));
					case VMEM: {
						return Strings.nullToEmpty(FormatUtil.formatBytes(osProcess.getVirtualSize()));
					}
					case TIME: return String.valueOf(getTime());
					case PRIORITY: return String.valueOf(osProcess.getPriority());
					case THREADS: return String.valueOf(osProcess.getThreadCount());
					case START: return String.valueOf(osProcess.getStartTime());
					case PATH: return Strings.nullToEmpty(osProcess.getPath());
					// Control characters such as newlines and tabs are stripped from the command
					// line so it cannot break the one-line row layout.
					case COMMAND: return CharMatcher.javaIsoControl().removeFrom(Strings.nullToEmpty(osProcess.getCommandLine()));
					}
				} catch(Exception e) {

					StringOut.printException(e);
				}
						
				return "<No ProcessInfo>";
		}
		
		/**
		 * Lifetime average CPU share: kernel plus user time over up time, times 100. Example: 300
		 * ms kernel plus 700 ms user over 4000 ms up time gives 25.0. The division is in double,
		 * so an up time of zero gives Infinity or NaN rather than an exception.
		 */
		public double getPercentCPU() {
			return 100d * (osProcess.getKernelTime() + osProcess.getUserTime()) / osProcess.getUpTime();
		}
		
		/**
		 * Sum of kernel and user time, in the units OSHI reports for both.
		 */
		public long getTime() {
			return osProcess.getKernelTime() + osProcess.getUserTime();
		}

		/**
		 * Values are concatenated with no separator; each column's format pads its value, and a
		 * longer value is not cut, so it pushes later columns to the right.
		 */
		public String formatValues(List<ProcColumn> processColumns) {
			final StringBuilder sb = new StringBuilder();
			for(ProcColumn pc : processColumns) {
				sb.append(String.format(pc.columnFormat, getColumnValue(pc)));
			}
			return sb.toString();
		}
	
		
		
		@Override
		public String toString() {
			return formatValues(DEFAULT_COLUMNS);
		}


	/**
	 * This order sets the columns of toString and of the header from the no-argument
	 * getFormattedColumns.
	 */
	static final List<ProcColumn> DEFAULT_COLUMNS = ImmutableList.of(ProcColumn.PID, ProcColumn.CPU, ProcColumn.NAME,
			ProcColumn.TIME, ProcColumn.PRIORITY, ProcColumn.PMEM, ProcColumn.VMEM, ProcColumn.THREADS, ProcColumn.COMMAND);

		enum ProcColumn {
			PID("PID", 10),
			NAME("Name", 25),
			CPU("%CPU", 10),
			PRIORITY("Priority", 10),
			TIME("Run Time", 15),
			START("Start Time", 15),
			PMEM("Phys Mem", 15),
			VMEM("Virt Mem", 15),
			THREADS("#Threads", 15),
			PATH("Path", 30),
			COMMAND("Command", 30);
			
			
		
			final String displayName;
			final String columnFormat;
			
			ProcColumn(String name, int columnWidth) {
				this.displayName = name;
				// For example, a width of 25 produces "%-25s", which left-justifies the value and
				// pads it to 25 characters.
				this.columnFormat = "%-" + String.valueOf(columnWidth) + "s";
			}
			
			public static String getFormattedColumns(List<ProcColumn> procColumns) {
				final StringBuilder sb = new StringBuilder();
				for(ProcColumn pc : procColumns) {
					sb.append(String.format(pc.columnFormat, pc.displayName));
				}
				return sb.toString();
			}
			
			public static String getFormattedColumns() {
				return getFormattedColumns(DEFAULT_COLUMNS);
			}
			
		};

		public static void main(String[] args) {
			OperatingSystem os = SystemMetrics.getOperatingSystem();
			System.out.println(ProcColumn.getFormattedColumns());
			// Asks for at most 20 processes, ordered by CPU use with the highest first.
			List<OSProcess> processes = os.getProcesses(null, OperatingSystem.ProcessSorting.CPU_DESC, 20);
			processes.stream().map(ProcessStat::new).forEach(System.out::println);
		}
}
