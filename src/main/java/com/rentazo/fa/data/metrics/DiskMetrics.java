/*
 * Takes one snapshot of every disk store that SystemMetrics reports and exposes it as an immutable
 * list of DiskMetric wrappers. It can print that snapshot as indented per-disk blocks with their
 * partitions, wrapped in <disks> tags. It can also compare the snapshot with another one, matching
 * disks by a model-name key and printing the counter differences. DiskMetric turns one HWDiskStore
 * into labelled or column-formatted text, and any failure to read a value becomes a placeholder.
 * Two standalone routines are also here: one reads a disk serial number from system_profiler
 * output, and a main method moves test files and prints a snapshot.
 */
package com.rentazo.fa.data.metrics;

import com.google.common.base.Strings;
import com.google.common.collect.ForwardingList;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.rentazo.fa.util.OSUtil;
import com.rentazo.util.StringOut;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import oshi.hardware.HWDiskStore;
import oshi.hardware.HWPartition;

import scala.concurrent.duration.FiniteDuration;

/**
 * ForwardingList sends every List call, including the stream() used in delta, to the list that
 * delegate() returns.
 */
public class DiskMetrics extends ForwardingList<DiskMetrics.DiskMetric> {

	private static final String DISK_PREFIX = "";
	/**
	 * Printed after a line separator before each partition, so every partition appears as a branch
	 * indented under its disk line.
	 */
	private static final String MOUNT_PREFIX = "   +--";

	private final List<DiskMetric> diskMetrics;

	public DiskMetrics() {
		// The disks are read once, here. Copying them into an immutable list fixes the membership
		// and order for the life of this object.
		final List<HWDiskStore> disks = SystemMetrics.getHWDiskStore();
		this.diskMetrics = disks.stream()
		                   .map(DiskMetrics.DiskMetric::new)
		                   .collect(ImmutableList.toImmutableList());
	}

	@Override
	public String toString() {
		// One block per disk, separated by line breaks. An empty snapshot still yields the opening
		// and closing tags with a blank line between them.
		return diskMetrics.stream()
		                  .map(m -> format(m))
		                  .collect(Collectors.joining(
			                  System.lineSeparator(),
			                  "<disks>" + System.lineSeparator(),
			                  System.lineSeparator() + "</disks>"
		                  ));
	}

	private String format(final DiskMetric diskMetric) {
		final String sep = System.lineSeparator() + "   ";
		// The first line is "Disk: name (model)". Each later value sits on its own line, indented
		// three spaces and labelled by getValue.
		final StringBuilder builder = new StringBuilder().append(DISK_PREFIX)
		                                                 .append("Disk: ")
		                                                 .append(diskMetric.getColumnValue(DiskMetric.DiskColumn.NAME))
		                                                 .append(" (")
		                                                 .append(diskMetric.getColumnValue(DiskMetric.DiskColumn.MODEL))
		                                                 .append(")")
		                                                 .append(sep)
		                                                 .append(diskMetric.getValue(DiskMetric.DiskColumn.SIZE))
		                                                 .append(sep)
		                                                 .append(diskMetric.getValue(DiskMetric.DiskColumn.READBS))
		                                                 .append(sep)
		                                                 .append(diskMetric.getValue(DiskMetric.DiskColumn.WRITEBS))
		                                                 .append(sep)
		                                                 .append(diskMetric.getValue(DiskMetric.DiskColumn.READS))
		                                                 .append(sep)
		                                                 .append(diskMetric.getValue(DiskMetric.DiskColumn.WRITES))
		                                                 .append(sep)
		                                                 .append(diskMetric.getValue(DiskMetric.DiskColumn.TRANSFER))
		                                                 .append(sep)
		                                                 .append(diskMetric.getValue(DiskMetric.DiskColumn.STAMP));
		final String partitions = diskMetric.getColumnValue(DiskMetric.DiskColumn.PARTS);
		// The PARTS text already starts with a line separator, so it is appended directly. It is
		// empty when the disk has no partitions.
		if (!partitions.isEmpty()) {
			builder.append(partitions);
		}
		return builder.toString();
	}

	public String delta(final DiskMetrics otherMetrics) {
		// This snapshot is keyed by the UUID column (model-name). Entries whose key is null or
		// empty are skipped. Two disks sharing the same model and name would make toImmutableMap
		// throw, because duplicate keys are rejected.
		final Map<String, DiskMetric> metricMap = stream()
			.filter(m -> !Strings.isNullOrEmpty(m.getColumnValue(DiskMetric.DiskColumn.UUID)))
			.collect(ImmutableMap.toImmutableMap(
				m -> m.getColumnValue(DiskMetric.DiskColumn.UUID),
				m -> m
			));
		// The output follows the other snapshot's disk order. A disk with no match contributes an
		// empty string, which still leaves a blank line between separators.
		return otherMetrics.stream()
		                   .map(m -> diskDelta(m, metricMap))
		                   .collect(Collectors.joining(
			                   System.lineSeparator(),
			                   "<disks>" + System.lineSeparator(),
			                   System.lineSeparator() + "</disks>"
		                   ));
	}

	/**
	 * Each difference is the other snapshot's value minus this one's, so earlier.delta(later)
	 * gives growth. Example: read bytes of 1,000 here and 4,000 there print "Delta Read: 3000".
	 * The values are raw numbers, not byte-formatted.
	 */
	private String diskDelta(final DiskMetric otherDisk, final Map<String, DiskMetric> metricMap) {
		final String serial = Strings.nullToEmpty(otherDisk.getColumnValue(DiskMetric.DiskColumn.UUID));
		if (serial.isEmpty()) {
			return "";
		}
		final DiskMetric metric = metricMap.get(serial);
		if (metric == null) {
			return "";
		}
		final String sep = System.lineSeparator() + "   ";
		final long deltaReadBytes = otherDisk.disk.getReadBytes() - metric.disk.getReadBytes();
		final long deltaWriteBytes = otherDisk.disk.getWriteBytes() - metric.disk.getWriteBytes();
		final long deltaTransfer = otherDisk.disk.getTransferTime() - metric.disk.getTransferTime();
		// Both timestamps are epoch milliseconds, as the STAMP column reads them, so this
		// difference is in milliseconds.
		final long deltaStamp = otherDisk.disk.getTimeStamp() - metric.disk.getTimeStamp();
		final StringBuilder builder = new StringBuilder().append(DISK_PREFIX)
		                                                 .append("Disk: ")
		                                                 .append(otherDisk.getColumnValue(DiskMetric.DiskColumn.NAME))
		                                                 .append(" (")
		                                                 .append(otherDisk.getColumnValue(DiskMetric.DiskColumn.MODEL))
		                                                 .append(")")
		                                                 .append(sep)
		                                                 .append("Delta Read: ")
		                                                 .append(deltaReadBytes)
		                                                 .append(sep)
		                                                 .append("Delta Write: ")
		                                                 .append(deltaWriteBytes)
		                                                 .append(sep)
		                                                 .append("Delta TxTime: ")
		                                                 .append(deltaTransfer)
		                                                 .append(sep)
		                                                 .append("Delta Timestamp: ")
		                                                 .append(deltaStamp);
		return builder.toString();
	}

	/**
	 * The default row omits SERIAL and UUID.
	 */
	static final List<DiskMetric.DiskColumn> DEFAULT_COLUMNS = ImmutableList.of(
		DiskMetric.DiskColumn.MODEL,
		DiskMetric.DiskColumn.NAME,
		DiskMetric.DiskColumn.SIZE,
		DiskMetric.DiskColumn.STAMP,
		DiskMetric.DiskColumn.TRANSFER,
		DiskMetric.DiskColumn.READBS,
		DiskMetric.DiskColumn.READS,
		DiskMetric.DiskColumn.WRITEBS,
		DiskMetric.DiskColumn.WRITES,
		DiskMetric.DiskColumn.PARTS
	);

	static class DiskMetric {
		final HWDiskStore disk;

		DiskMetric(final HWDiskStore disk) {
			this.disk = disk;
		}

		public String formatValues(final List<DiskColumn> diskColumns) {
			final StringBuilder builder = new StringBuilder();
			for (final DiskColumn diskColumn : diskColumns) {
				builder.append(String.format(diskColumn.columnFormat, getColumnValue(diskColumn)));
			}
			return builder.toString();
		}

		@Override
		public String toString() {
			return formatValues(DEFAULT_COLUMNS);
		}

		public String getValue(final DiskColumn diskColumn) {
			// Example: SIZE renders as "Size: " followed by the SI-formatted byte count.
			return diskColumn.displayName + ": " + getColumnValue(diskColumn);
		}

		public String getColumnValue(final DiskColumn diskColumn) {
			// Any exception, from the disk getters or from formatting, is printed and replaced by
			// "<No Disk Info>". The same text is returned when a column has no case.
			try {
				switch (diskColumn) {
					case MODEL:
						return disk.getModel();
					case NAME:
						return disk.getName();
					case SERIAL:
						return disk.getSerial();
					case SIZE:
						return StringOut.formatBytes(disk.getSize(), StringOut.BinaryUnit.SI);
					case STAMP:
						// The epoch-millisecond timestamp is shown as an ISO-8601 instant in UTC.
						return Instant.ofEpochMilli(disk.getTimeStamp()).toString();
					case TRANSFER:
						return FiniteDuration.create(disk.getTransferTime(), TimeUnit.MILLISECONDS).toString();
					case READBS:
						return StringOut.formatBytes(disk.getReadBytes(), StringOut.BinaryUnit.SI);
					case WRITEBS:
						return StringOut.formatBytes(disk.getWriteBytes(), StringOut.BinaryUnit.SI);
					case READS:
						return String.valueOf(disk.getReads());
					case WRITES:
						return String.valueOf(disk.getWrites());
					case UUID:
						// This is not an identifier reported by the disk. It joins model and name
						// with a dash and serves only as the matching key in delta.
						return disk.getModel() + "-" + disk.getName();
					case PARTS: {
						final List<HWPartition> partitions = disk.getPartitions();
						if (partitions != null && partitions.size() > 0) {
							final String prefix = System.lineSeparator() + MOUNT_PREFIX;
							// The line-break prefix is used as both the separator and the leading
							// prefix, so every partition, including the first, starts on a new
							// indented line.
							return  disk.getPartitions()
							                         .stream()
							                         .map(p -> partitionFormat(p))
							                         .collect(Collectors.joining(prefix, prefix, ""));
						}
						return "";
					}
				}
				return "<No Disk Info>";
			} catch (Exception e) {
				StringOut.printException(e);
				return "<No Disk Info>";
			}
		}

		enum DiskColumn {
			MODEL("Model", 30),
			NAME("Name", 15),
			SERIAL("Serial", 15),
			SIZE("Size", 10),
			STAMP("Timestamp", 15),
			TRANSFER("TxTime", 15),
			READBS("Reads", 15),
			WRITEBS("Writes", 15),
			READS("#Reads", 15),
			WRITES("#Writes", 15),
			UUID("UUID", 15),
			PARTS("Partitions", 30);

			final String displayName;
			final String columnFormat;

			DiskColumn(final String displayName, final int columnWidth) {
				this.displayName = displayName;
				// Every disk column is left-aligned and padded to exactly its width.
				this.columnFormat = "%-" + String.valueOf(columnWidth) + "s";
			}

			/**
			 * Return formatted selected columns by arg.
			 * @param diskColumns columns to display
			 * @return string
			 */
			public static String getFormattedColumns(final List<DiskColumn> diskColumns) {
				final StringBuilder builder = new StringBuilder();
				for (final DiskColumn procColumn : diskColumns) {
					builder.append(
						String.format(procColumn.columnFormat, procColumn.displayName)
					);
				}
				return builder.toString();
			}

			/**
			 * Return the formatted default columns.
			 * @return default columns
			 */
			public static String getFormattedColumns() {
				return getFormattedColumns(DEFAULT_COLUMNS);
			}
		}

		String partitionFormat(final HWPartition part) {
			return "Mount: " + getMountPoint(part) + ", Name: " +  part.getName() +
			       ", Size: " + StringOut.formatBytes(part.getSize(), StringOut.BinaryUnit.SI) +
			       ", Type: " + part.getType();
		}

		private String getMountPoint(final HWPartition part) {
			// A null or blank mount point is shown as "<N/A>".
			final String loc = Strings.nullToEmpty(part.getMountPoint()).trim();
			if (loc.isEmpty()) {
				return "<N/A>";
			}
			return loc;
		}

	}


	/**
	 * Runs system_profiler and reads its standard output line by line. It splits the first line
	 * that mentions "serial number" (in any case) on colons and takes the non-empty segment after
	 * the label. For example, "Serial Number: ABC" yields " ABC", with the leading space kept. It
	 * then prints whatever the command wrote to standard error.
	 */
	public static void macDiskInfo() {
		String s = null;
		Process p = null;
		BufferedReader stdInput = null;
		BufferedReader stdError = null;
		try {

			p = Runtime.getRuntime().exec("system_profiler  SPNVMeDataType");

			stdInput = new BufferedReader(new
				InputStreamReader(p.getInputStream()));

			stdError = new BufferedReader(new
				InputStreamReader(p.getErrorStream()));

			// read the output from the command
			System.out.println("Here is the standard output of the command:\n");
			String diskSerialNumber = null;
			while ((s = stdInput.readLine()) != null) {
				if(s.toLowerCase().contains("serial number")) {
					String[] s2 = s.split(":");
					for(int i = 0; i < s2.length; i++) {
						if(s2[i].toLowerCase().contains("serial number")) {
							// get the next option
							if(i + 1 < s2.length && !s2[i + 1].isEmpty()) {
								diskSerialNumber = s2[i + 1];
								break;
							}
						}
					}
				}
				// Reading of standard output stops at the first serial found; any later lines are
				// left unread.
				if(null != diskSerialNumber) {
					break;
				}
			}
			System.out.println("Serial Number :" + diskSerialNumber);

			// read any errors from the attempted command
			System.out.println("Here is the standard error of the command (if any):\n");
			while ((s = stdError.readLine()) != null) {
				System.out.println(s);
			}

			stdInput.close();
			stdError.close();

		}
		catch (IOException e) {
			System.out.println("exception happened - here's what I know: ");
			e.printStackTrace();

		}
		finally {
			if(null != stdInput) {
				stdInput = null;
			}
			if(null != stdError) {
				stdError = null;
			}
			if(null != p) {
				// This runs whether or not an IOException occurred, so the child process is
				// destroyed in either case.
				p.destroy();
				p = null;
			}
		}
	}



	/**
	 * A manual routine. It renames one file with File.renameTo, takes a disk snapshot, moves a
	 * second file with Files.move (replacing any existing target), prints the snapshot, and on
	 * macOS also runs macDiskInfo.
	 */
	public static void main(final String[] args) {
		final Path path = Paths.get("/projects/testmove");
		final Path legacyPathFrom = path.resolve("move1/legacy.txt");
		final Path legacyPathTo = path.resolve("move2/legacy.txt");
		legacyPathFrom.toFile().renameTo(legacyPathTo.toFile());

		final Path newPathFrom = path.resolve("move1/new.txt");
		final Path newPathTo = path.resolve("move2/new.txt");
		final DiskMetrics metrics = new DiskMetrics();
		try {
			Files.move(newPathFrom, newPathTo, StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			e.printStackTrace();
		}
		System.out.println(metrics.toString());

		if(OSUtil.isMac()) {
			macDiskInfo();
		}

	}

	@Override
	protected List<DiskMetric> delegate() {
		return diskMetrics;
	}
}
