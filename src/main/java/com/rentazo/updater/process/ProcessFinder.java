/*
 * Lists operating-system processes and finds those matching given names, excluding the JVM's own
 * process. On Windows it runs tasklist as headerless CSV, sorts the lines case-insensitively, and
 * parses each into a name without extension plus a PID. On Mac and Linux it runs ps and keeps
 * lines containing the name. findProcess picks the path from os.name, and the running checks build
 * on it, turning any exception into an indeterminate state.
 */
package com.rentazo.updater.process;

import com.rentazo.updater.util.OSUtil;
import com.rentazo.updater.util.SystemUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.MissingResourceException;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProcessFinder {

	/**
	 * Outcomes of the running check: a match was found, none was found, or the scan threw.
	 */
	public enum RentazoRunningState { running, notrunning, indeterminate };

	private static final Logger log = LoggerFactory.getLogger(ProcessFinder.class);
	private static final MyComparator myComp = new MyComparator();

	
	/**
	 * Logs the sorted tasklist output; failures to start the command propagate.
	 */
	public static void testTaskListProcesses() throws Exception {
		Process p = null;
		p = _getProcess();
		if (p != null) {
		    BufferedReader input = new BufferedReader(new InputStreamReader(p.getInputStream()));
		    String processList = input.lines().sorted(myComp).collect(Collectors.joining(System.lineSeparator()));
		 
		    log.info(processList);		// debugging 
		}
	}
	
	/**
	 * Same as testTaskListProcesses, but a failure to start the command is logged instead of
	 * thrown.
	 */
	public static void dumpProcesses() {
		Process p = null;
		try
		{
			p = _getProcess();
		} catch (Exception e) {
			log.info("*** Unable to get list of running process's");
			log.info("*** " + e.getLocalizedMessage());
		}
		if (p != null) {
		    BufferedReader input = new BufferedReader(new InputStreamReader(p.getInputStream()));
		    String processList = input.lines().sorted(myComp).collect(Collectors.joining(System.lineSeparator()));
		    log.info(processList);
		}
	}
	
	// get list of processes from the O/S
	public static List<String> getProcessList() throws Exception {
		// Returns the sorted raw tasklist lines. If the joined sorted text begins with ERROR it
		// throws MissingResourceException, and the finally block still closes the streams and
		// destroys and waits for the process. Empty output still yields a one-element list holding
		// an empty string, because splitting an empty string returns one element.
		String processList = "";
		Process p = _getProcess();
		if (p != null) {
			BufferedReader input = new BufferedReader(new InputStreamReader(p.getInputStream()));
			try {
				processList = input.lines().sorted(myComp).collect(Collectors.joining(System.lineSeparator()));
				if (processList != null && processList.startsWith("ERROR")) {
					// throw an exception because the process list is useless.
					throw new MissingResourceException("unable to communicate with system, ERROR value ", "tasklist", "ERROR");
				}
			} finally {
				input.close();
				p.getErrorStream().close();
				p.getOutputStream().close();
				p.destroy();
				p.waitFor();
			}
		}
		return new ArrayList<String>(Arrays.asList(processList.split(System.lineSeparator())));
	}

	/**
	 * Only Windows starts a command here; on any other OS, or if starting fails,
	 * MissingResourceException is thrown, so callers never receive null.
	 */
	public static Process _getProcess() throws Exception {
		Process p = null;
		try {
			if (OSUtil.isWindows()) {
				p = new ProcessBuilder("tasklist", "/fo", "csv", "/nh").start();
			}
		} catch (Exception e) {
			log.error(e.getLocalizedMessage());
			throw new MissingResourceException(e.getLocalizedMessage(), "tasklist", e.getClass().getSimpleName());
		}
		if (p == null) {
			// throw an exception because the process is null and therefore unable to allow us access to the O/S.
			throw new MissingResourceException("unable to communicate with system, null value ", "tasklist", "null");
		}
		return p;
	}

	/**
	 * Tasklist lines parsed into RentazoProcess entries; on a non-Windows OS this throws through
	 * _getProcess.
	 */
	public static List<RentazoProcess> getProcessList2() throws Exception {
		return _generateRentazoProcessList(getProcessList());
	}
		
	/**
	 * Splits each CSV line on commas and strips quotes from the first two fields; a line
	 * "Rentazo.exe","4321",... yields name Rentazo and id 4321. A line with fewer than two fields,
	 * such as the empty string, becomes an entry with name and id "error" holding the raw line. A
	 * null list yields one such entry.
	 */
	public static List<RentazoProcess> _generateRentazoProcessList(List<String> list) {
		List<RentazoProcess> retval = new ArrayList<RentazoProcess>();
		if (list != null) {
			list.forEach(item-> {
				try {
					String[] parts = item.split(",");
					String pname = removeExtensionFromProcessName(parts[0].replace("\"", ""));
					String pid = parts[1].replace("\"", "");
					retval.add(new RentazoProcess(null, pname, pid));
				} catch ( Exception ex) {
					String itemPath = (item != null) ? item.toString() : "null item";
					retval.add(new RentazoProcess(itemPath, "error", "error"));
				}
			});
		} else {
			retval.add(new RentazoProcess("Empty Process List", "error", "error"));
		}
		return retval;
	}
	
	  /**
	   * Dispatches on os.name; any OS other than Windows, Mac or Linux gets an empty list, which
	   * the running checks read as not running.
	   */
	  public static List<RentazoProcess> findProcess( final String processName ) throws Exception
	    {
	        final String osName = System.getProperty("os.name");
	        final String currentPID = SystemUtil.getProcessID();
	 
	        if ( osName.startsWith("Windows") ) {
	            return findWindowsProcess(processName, currentPID);
	        } else if ( osName.startsWith("Mac") || osName.startsWith("Linux") ) {
	            return findMacLinuxProcess(processName, currentPID);
	        } else {
	            return Collections.emptyList();
	        }
	    }
	 
	    private static List<RentazoProcess> findMacLinuxProcess(
	        final String processName,
	        final String currentPID
	    ) {
	        List<RentazoProcess> processes = new ArrayList<RentazoProcess>();
	        Process process = null;
	        try {
	            // ps -eo prints each process as its PID followed by its full command line.
	            process = new ProcessBuilder("/bin/ps", "-eo", "pid,command").start();
	            BufferedReader input =
	                    new BufferedReader(new InputStreamReader(process.getInputStream()));
	            String processString;
	            while (null != (processString = input.readLine())) {
	                // Matching is a plain substring test on the whole line, so any process whose
	                // command text contains the name counts.
	                if (!processString.contains(processName)) {
	                    // This is not the process we are looking for
	                    continue;
	                }
	                log.debug(processString); // debugging
	                processString = processString.trim();
	                int parseIndex = processString.indexOf(' ');
	                if (parseIndex < 0) {
	                    // This is unexpected
	                    continue;
	                }
	                String pid = processString.substring(0, parseIndex);
	                // The PID is the text before the first space after trimming the leading
	                // padding; the JVM's own PID is skipped.
	                if (currentPID.equalsIgnoreCase(pid)) {
	                    // Don't count my own process
	                    continue;
	                }
	                final String pidPath = processString.substring(parseIndex);
	                // The command text goes in the first slot and the name is left empty.
	                processes.add(new RentazoProcess(pidPath.trim(), "", pid));
	            }
	            input.close();
	             
	            // And if there was any error printing
	            BufferedReader stdError =
	                    new BufferedReader(new InputStreamReader(process.getErrorStream()));
	            log.debug("Here is the standard error of the command (if any):\n");
	            String errLine;
	            // Stderr is only debug-logged and does not affect the result.
	            while (null != (errLine = stdError.readLine())) {
	                log.debug(errLine);
	            }
	        } catch (IOException | SecurityException | IllegalArgumentException e ) {
	            log.warn("Exception while trying to find processes matching \"" + processName + "\". " + e.getMessage());
	        } finally {
	            if (process != null) {
	                // Releases the process and closes its stdin, stdout and stderr streams.
	                process.destroy();
	            }
	        }
	        return processes;
	    }
	 
	    /**
	     * Keeps tasklist entries whose name equals the requested name with its extension removed,
	     * ignoring case, and whose id differs from the current PID. For example
	     * findProcess("Rentazo.exe") keeps an entry named rentazo with id 900 unless 900 is this
	     * JVM. A null current PID is replaced by -1, so only an id of exactly -1 is excluded.
	     */
	    private static List<RentazoProcess> findWindowsProcess(
	        final String processName,
	        final String currentPID
	    )   throws Exception
	    {
	        List<RentazoProcess> retval = new ArrayList<RentazoProcess>();
            List<RentazoProcess> list = getProcessList2();
            list.forEach(item-> {
            	String pname = item.getName();
            	String pname2 = removeExtensionFromProcessName(processName);
            	String pid = item.getId();
            	
            	String pidStr = (currentPID == null) ? "-1" : currentPID;
            	if (!pid.equals(pidStr) && pname.equalsIgnoreCase(pname2)) {
            		retval.add(item);
            	}
            });

            
            log.info("name=" + processName+", retval=" + retval);
	        return retval;
	    }
	 
	  /**
	   * Checks the single name from OSUtil.getRentazoProcessName.
	   */
	  public static boolean isRentazoClientRunning() throws Exception {
		    return isProcessRunning(OSUtil.getRentazoProcessName());
		  }
	  
	  /**
	   * Stops at the first name in OSUtil.getProcessList that has a match.
	   */
	  private static boolean _isAnyRentazoProcessRunning() throws Exception {
		  boolean isFound = false;
		  for (String proc: OSUtil.getProcessList()) {
			  isFound = ProcessFinder.isProcessRunning(proc);
			  if (isFound) {
				  break;
			  }
		  }
		  return isFound;
	  }

	  /**
	   * Returns running if any match exists, notrunning if none, and indeterminate if the scan
	   * threw, for example when tasklist cannot be started.
	   */
	  public static RentazoRunningState isAnyRentazoProcessRunning() {
		  RentazoRunningState anyRentazoIsRunning = RentazoRunningState.notrunning;
		  try {
			  if (_isAnyRentazoProcessRunning()) {
				  anyRentazoIsRunning = RentazoRunningState.running;
			  }
		  } catch (Exception e) {
			  anyRentazoIsRunning = RentazoRunningState.indeterminate;
		  }
		  return anyRentazoIsRunning;
	  }

	  
	  private static boolean isProcessRunning( final String processName ) throws Exception
	  {
	      final List<RentazoProcess> procList = findProcess(processName);
	      return (procList != null) && !procList.isEmpty();
	  }
	  
		/**
		 * Drops text from the last dot onward: Rentazo.exe gives Rentazo and a.b.c gives a.b. A
		 * name whose only dot is at index 0, such as .profile, is returned unchanged, and so is
		 * null.
		 */
		public static String removeExtensionFromProcessName(String pname) {
			String retval = pname;
			if (pname != null && pname.contains(".")) {
				int index = pname.lastIndexOf(".");
				if (index > 0) {
					retval = pname.substring(0, pname.lastIndexOf("."));
				}
			}
			return retval;
	  }
	
	/**
	 * Orders lines alphabetically ignoring case.
	 */
	private static class MyComparator implements Comparator<String> {
	  @Override
	  public int compare(String str1, String str2) {
	    return (str1.compareToIgnoreCase(str2));
	  }
	}
	
	// main method: for rapid testing purposes only
	public static void main(String[] args) {
		// Prints each parsed tasklist entry; an exception, such as running on a non-Windows OS, is
		// printed as a stack trace.
		try {
			List<RentazoProcess> list = getProcessList2();
			list.forEach(item-> {
				System.out.println("item="+ item);
			});
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


}
