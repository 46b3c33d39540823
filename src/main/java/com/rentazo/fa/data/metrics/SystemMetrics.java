package com.rentazo.fa.data.metrics;

import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import oshi.SystemInfo;
import oshi.hardware.CentralProcessor;
import oshi.hardware.ComputerSystem;
import oshi.hardware.HWDiskStore;
import oshi.hardware.HWPartition;
import oshi.hardware.HardwareAbstractionLayer;
import oshi.software.os.OSProcess;
import oshi.software.os.OperatingSystem;
import oshi.util.FormatUtil;

/**
 * What the program reports of the machine it runs on: its processor, displays, disks and busiest
 * processes for the system check and debug logs, and the identifying details (address, names,
 * serial numbers) order entry sends with the user's orders.
 */
public class SystemMetrics {

	private static final String UNKNOWN = "";
	/** words in a machine's make or model that name a virtual machine */
	private static final String[] VM_NAMES = { "VMware", "VirtualBox", "KVM", "QEMU", "Virtual Machine", "Hyper-V",
			"Xen", "Parallels", "Bochs", "Amazon EC2", "Google Compute Engine" };
	private static final int TOP_PROCESSES = 20;

	private static SystemInfo systemInfo;

	private static synchronized SystemInfo systemInfo() {
		if (systemInfo == null) {
			systemInfo = new SystemInfo();
		}
		return systemInfo;
	}

	private static HardwareAbstractionLayer hardware() {
		return systemInfo().getHardware();
	}

	public static OperatingSystem getOperatingSystem() {
		return systemInfo().getOperatingSystem();
	}

	public static List<HWDiskStore> getHWDiskStore() {
		return hardware().getDiskStores();
	}

	/**
	 * @return the busiest processes, one line each, under a heading
	 */
	public String getProcessString() {
		final List<OSProcess> processes = getOperatingSystem().getProcesses(null, OperatingSystem.ProcessSorting.CPU_DESC,
				TOP_PROCESSES);
		return processes.stream().map(p -> new ProcessStat(p).toString())
				.collect(Collectors.joining(System.lineSeparator(),
						ProcessStat.ProcColumn.getFormattedColumns() + System.lineSeparator(), ""));
	}

	/**
	 * @return the screens and their sizes
	 */
	public String getDisplayString() {
		final StringBuilder builder = new StringBuilder("Displays:");
		if (GraphicsEnvironment.isHeadless()) {
			return builder.append(" none (headless)").toString();
		}
		for (GraphicsDevice device : GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices()) {
			builder.append(System.lineSeparator()).append("   ").append(device.getIDstring()).append(' ')
					.append(device.getDisplayMode().getWidth()).append('x').append(device.getDisplayMode().getHeight());
		}
		return builder.toString();
	}

	/**
	 * @return the processor's name and its physical and logical core counts
	 */
	public String getCpuString() {
		final CentralProcessor processor = hardware().getProcessor();
		return "CPU: " + processor.getProcessorIdentifier().getName() + System.lineSeparator() + "   Physical CPUs: "
				+ processor.getPhysicalProcessorCount() + ", Logical CPUs: " + processor.getLogicalProcessorCount();
	}

	public String getDiskString() {
		return new DiskMetrics().toString();
	}

	/**
	 * @return the kind of virtual machine the program runs in, "None" on a physical machine
	 */
	public static String identifyVM() {
		final ComputerSystem computerSystem = hardware().getComputerSystem();
		final String makeAndModel = (computerSystem.getManufacturer() + " " + computerSystem.getModel()).toLowerCase(Locale.ROOT);
		for (String vmName : VM_NAMES) {
			if (makeAndModel.contains(vmName.toLowerCase(Locale.ROOT))) {
				return vmName;
			}
		}
		return "None";
	}

	public static String getBIOSMakeAndModel() {
		final ComputerSystem computerSystem = hardware().getComputerSystem();
		return computerSystem.getManufacturer() + " " + computerSystem.getModel();
	}

	/**
	 * @return "VM" when the program runs in a virtual machine, "Desktop" otherwise
	 */
	public static String getTerminalType() {
		return "None".equals(identifyVM()) ? "Desktop" : "VM";
	}

	/**
	 * @return the address of this machine on its network
	 */
	public static String getOELocalIPAddress() {
		try {
			return InetAddress.getLocalHost().getHostAddress();
		} catch (Exception e) {
			return UNKNOWN;
		}
	}

	/**
	 * @return the hardware address of the network interface of the machine's address
	 */
	public static String getOELocalMACAddress() {
		try {
			final NetworkInterface networkInterface = NetworkInterface.getByInetAddress(InetAddress.getLocalHost());
			final byte[] mac = networkInterface == null ? null : networkInterface.getHardwareAddress();
			if (mac == null) {
				return UNKNOWN;
			}
			final StringBuilder builder = new StringBuilder();
			for (int i = 0; i < mac.length; i++) {
				builder.append(i == 0 ? "" : "-").append(String.format("%02X", mac[i]));
			}
			return builder.toString();
		} catch (Exception e) {
			return UNKNOWN;
		}
	}

	public static String getComputerName() {
		return getOperatingSystem().getNetworkParams().getHostName();
	}

	public static String getOSVersion() {
		return getOperatingSystem().toString();
	}

	/**
	 * @return the serial number of the first disk
	 */
	public static String getHDSerialNumber() {
		final List<HWDiskStore> disks = getHWDiskStore();
		return disks.isEmpty() ? UNKNOWN : disks.get(0).getSerial();
	}

	public static String getCPUSerialNumber() {
		return hardware().getProcessor().getProcessorIdentifier().getProcessorID();
	}

	public static String getBIOSSerialNumber() {
		return hardware().getComputerSystem().getSerialNumber();
	}

	/**
	 * @return the partitions of the first disk: name, size and mount point of each
	 */
	public static String getSystemDiskPartitionInfo() {
		final List<HWDiskStore> disks = getHWDiskStore();
		final List<HWPartition> partitions = disks.isEmpty() ? Collections.<HWPartition>emptyList() : disks.get(0).getPartitions();
		return partitions.stream()
				.map(p -> p.getIdentification() + " " + FormatUtil.formatBytesDecimal(p.getSize()) + " " + p.getMountPoint())
				.collect(Collectors.joining(";"));
	}
}
