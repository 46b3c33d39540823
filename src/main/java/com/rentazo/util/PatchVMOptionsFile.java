/*
 * Makes sure the JVM option files rentazo.exe.vmoptions and dclient.exe.vmoptions in the working
 * directory hold the legacy merge sort and IPv4 stack options. They also get the out-of-memory
 * kill option when the system property enable.memory.dump is true. A missing file is created with
 * these lines, and an existing file gets only the lines it lacks appended before being written
 * back. main runs the work on a new thread.
 */
package com.rentazo.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;

public class PatchVMOptionsFile implements Runnable {
  public static final String RENTAZO_VM_OPTIONS_FILENAME = "rentazo.exe.vmoptions";
  public static final String DCLIENT_VM_OPTIONS_FILENAME="dclient.exe.vmoptions";
  private static final String SORT_BUG_FIX_STR =  "-Djava.util.Arrays.useLegacyMergeSort=true";
  private static final String IPV4_STACK_STR = "-Djava.net.preferIPv4Stack=true";
	private static final String OUT_OF_MEM = "-XX:OnOutOfMemoryError=\"taskkill /D /PID %%p\"";
	
	/**
	 * Boolean.getBoolean is true only when the system property is set to "true", ignoring case.
	 */
	private Boolean enableMemorySettings = Boolean.getBoolean("enable.memory.dump");

	@Override
	public void run()
	{
		Path rentazoPath = new File(RENTAZO_VM_OPTIONS_FILENAME).toPath();
		Path dclientPath = new File(DCLIENT_VM_OPTIONS_FILENAME).toPath();

		Path[] filesToPatch = {rentazoPath, dclientPath};

		try
		{
			for (Path path: filesToPatch) {
				if (path.toFile().exists())
				{
					boolean legacyMergeSortFound = false;
					boolean ipV4Found = false;
					boolean outOfMemoryKillFound = false;
					List<String> lines = Files.readAllLines(path, Charset.defaultCharset());
					// Lines must match exactly, so a copy with extra spaces is not recognized and
					// the option is appended again.
					for (String line : lines) {
						if (line.equals(SORT_BUG_FIX_STR)) {
							legacyMergeSortFound = true;
						}
						if (line.equals(IPV4_STACK_STR)) {
							ipV4Found = true;
						}
						if (line.equals(OUT_OF_MEM)) {
							outOfMemoryKillFound = true;
						}
					}

					if (!legacyMergeSortFound) lines.add(SORT_BUG_FIX_STR);
					if (!ipV4Found) lines.add(IPV4_STACK_STR);
					if (enableMemorySettings && !outOfMemoryKillFound) lines.add(OUT_OF_MEM);
					// The file is also rewritten when only the kill option is absent and memory
					// settings are off; in that case the lines are unchanged.
					if (!legacyMergeSortFound || !ipV4Found || !outOfMemoryKillFound) {
						Files.write(path, lines, Charset.defaultCharset(), StandardOpenOption.CREATE);
					}

				} else {
					List<String> lines = new ArrayList<String>();
					lines.add(SORT_BUG_FIX_STR);
					lines.add(IPV4_STACK_STR);
					if (enableMemorySettings) lines.add(OUT_OF_MEM);
					Files.write(path, lines, Charset.defaultCharset(), StandardOpenOption.CREATE);
				}
			}
		} catch (IOException ioe)
		{
			// An IOException ends the loop, so a failure on the first file leaves the second one
			// untouched.
			StringOut.printException(ioe);
		}
	}

	public static void main(String[] args) {
		new Thread(new PatchVMOptionsFile()).start();
	}
}
