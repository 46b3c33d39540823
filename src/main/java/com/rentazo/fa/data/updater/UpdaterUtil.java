/*
 * Finds, stops and relaunches a separate updater process on Windows, reads and seeds the updater
 * schedule stored in the master user's settings, and runs a generated rollback script.
 * findOldUpdater scans the OS process list through OSHI, and killAndRestartUpdaterService passes
 * the path it found to launchFreshUpdater after findAndKillOldUpdater ends the process. The static
 * lock launchingUpdater keeps the check-or-kill step and the launch of one caller together, so two
 * threads can't both launch a fresh updater. killOldUpdater waits on a two-permit semaphore that
 * the nested StreamGobbler threads release when each of the taskkill streams ends.
 */
package com.rentazo.fa.data.updater;

import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.UserDataImpl;
import com.rentazo.fa.util.OSUtil;
import com.rentazo.updater.lightweight.UpdaterMessage;
import com.rentazo.util.HomeDirectoryUtil;
import com.rentazo.util.StringOut;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import oshi.SystemInfo;
import oshi.software.os.OSProcess;
import oshi.software.os.OperatingSystem;

public class UpdaterUtil {
    /**
     * Only static members are used, and the AssertionError stops instantiation even through
     * reflection.
     */
    private UpdaterUtil() {
        throw new AssertionError();
    }

    /**
     * Keys under which the schedule and notify level are stored inside the one settings entry
     * named by UPDATER_SETTINGS.
     */
    public static final String UPDATER_SETTINGS = "UpdaterSettings";
    public static final String UPDATER_CHECK_HOUR = "UpdaterCheckHour";
    public static final String UPDATER_CHECK_MINUTE = "UpdaterCheckMinute";
    public static final String UPDATER_NOTIFY_LEVEL = "UpdaterNotifyLevel";

    /**
     * findOldUpdater uses the first value as a lowercase substring filter for logging candidates
     * and the second as the exact lowercase process name it accepts.
     */
    public static final String NEO_PROCESS_NAMES = "neo";
    public static final String UPDATER_PROCESS_NAME = "neovestclient";

    public static final String RELEASE_FOLDER_NAME = "release";
    public static final String DEFAULT_FOLDER_NAME = "default";

    /**
     * Used as the taskkill image name, as the required suffix of a reused path, and as the file
     * name in each relative launch path.
     */
    public static final String UPDATER_EXECUTABLE_NAME = "RentazoClient.exe";

    /**
     * If the generator returns an empty result, nothing is launched. The script is written before
     * the Windows check, so on other systems it is created but never run. IOExceptions are logged,
     * not thrown.
     */
    public static void doRollBackVersionAction() {
        if (RollBackScriptGenerator.createBatchScriptToRollBackAndLaunch(UserDataImpl.getArchivePath(), UserDataImpl.getDefaultPath()).isEmpty()) {
            return;
        }
        try {
            Path rollBackScript = UserDataImpl.getRollBackAndLaunchScriptFilePath();
            if (rollBackScript.toFile().exists() && OSUtil.isWindows()) {
                // Boolean.getBoolean reads the JVM system property, so only -DshowDOSWindow=true
                // shows the console.
                if (Boolean.getBoolean("showDOSWindow")) {
                    StringOut.println("CMD: cmd /c start \"\" <rollBackScript>");
                    // The empty argument fills the window-title slot of start, so the quoted
                    // script path is run rather than taken as the title.
                    new ProcessBuilder("cmd", "/c", "start", "" , rollBackScript.toString()).start();
                } else {
                    //Launch the runner script instead and let it hide the console/DOS window.
                    ensureRunnerScriptExists();
                    // ensureRunnerScriptExists runs first because wscript needs the file to be
                    // present at this path.
                    String runnerScript = findRunnerScript().toAbsolutePath().toString();
                    StringOut.println("CMD: wscript.exe <runnerScript> <rollBackScript>");
                    new ProcessBuilder("wscript.exe", runnerScript, rollBackScript.toString()).start();
                }
            }
        } catch (IOException e) {
            StringOut.println("Could not roll back to archived version using script.");
            StringOut.println(e.getLocalizedMessage());
        }
    }

    /**
     * Only Enable the Revert to Archive option when on the Default ExecutionProperty Folder
     * @return the archive version, or null when not running the default client
     */
    public static String getRollBackArchiveVersion() {
        String version = null;
        // Outside the default execution folder the result is always null, whatever archive data
        // exists.
        if (UserDataImpl.isExecutionFolderDefault()) {
            //Prefer the configured archive version. If not there then read it from the release archive package info.
            version = UserDataImpl.getArchiveVersion();
            if ((version == null) || (version.isEmpty())) {
                Path releasePath = UserDataImpl.getReleasePath();
                if (releasePath != null) {
                    Path path = releasePath.resolve("archive");
                    // The fallback reads packageVersion from the archive folder under the release
                    // path, and the result can still be null or empty if that property is absent.
                    version =  UserDataImpl.getPackageInfoProperty(path, "packageVersion");
                }
            } else {
                StringOut.println("No archive version information found - do not enable revert to archive.");
            }
        } else {
            StringOut.println("Not running Default client - do not enable revert to archive.");
        }
        return version;
    }


    public static String getDefaultVersion() {
         return UserDataImpl.getDefaultVersion();
    }

    public static String getReleaseVersion() {
        return UserDataImpl.getReleaseVersion();
    }

    public static String getTodayString() {
        Calendar cal = Calendar.getInstance();
        // Zero-padded year, month and day in that order make string order match date order, which
        // isDateExpired relies on.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
        return sdf.format(cal.getTime());
    }

    /**
     * A null date is never expired. Otherwise the comparison is a plain string compare, so a value
     * for today or any earlier day returns true and one for tomorrow returns false.
     */
    public static boolean isDateExpired(String dateStr) {
        if (dateStr == null) {
            return false;
        }
        String today =  getTodayString();
        // dateStr and today both in the format yyyy.MM.dd
        // dateStr is expired if it is today or earlier
        if( dateStr.compareTo(today) <= 0 ) {
            // then string is either today or earlier, both of which mean its now or already expired
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns null when there is no master user or no settings collection 0. Otherwise it returns
     * the stored entry, creating and saving one first if it is missing or has no check minute.
     */
    private static SettingsData getUpdaterSettings() {
        SettingsData settingsData = null;

        if ( UserData.getMasterUser() != null) {
            SettingsCollection settingsCollection = UserData.getMasterUser().getSettingsCollection(0);
            if ( settingsCollection != null ) {
                settingsData = settingsCollection.get(UPDATER_SETTINGS);

                //Allocate a random check time if one hasn't been allocated to you yet
                if( ( settingsData == null ) || ( settingsData.getInt(UPDATER_CHECK_MINUTE, -1 ) == -1 ) ) {
                    if ( settingsData == null ) {
                        settingsData = SettingsData.createSettings(0, UPDATER_SETTINGS, true);
                    }

                    //Assign a semi random time between 23:00 - 02:59
                    Random random = new Random();
                    // Gives 0 to 239 minutes, a four-hour window starting at 23:00.
                    int randomMinutes = random.nextInt( 60 * 4 );

                    // plusMinutes rolls past midnight, and only hour and minute are kept. For
                    // example, 75 gives 00:15 (hour 0, minute 15), and 239 gives 02:59.
                    LocalDateTime todayPlusRandomMinutes = LocalDateTime.now().withHour( 23 ).withMinute( 0 ).withSecond(0).plusMinutes( randomMinutes );
                    settingsData.putInt( UPDATER_CHECK_HOUR, todayPlusRandomMinutes.getHour() );
                    settingsData.putInt( UPDATER_CHECK_MINUTE, todayPlusRandomMinutes.getMinute() );
                    // Persisting here means later calls find the minute set and reuse the same
                    // time.
                    UserData.getMasterUser().saveSetting( settingsData );

                    StringOut.println(String.format("initial check now update time randomized to: [%s:%s]", todayPlusRandomMinutes.getHour(), todayPlusRandomMinutes.getMinute() ));
                }
            }
        }

        return settingsData;
    }

    /**
     * Each stored value is clamped to a valid range and is not zero-padded. Hour 0 and minute 5
     * give "0:5", and missing settings give "0:0".
     */
    public static String getUpdaterCheckTime() {
        int hour = 0;
        int minute = 0;

        // This call may create and save a random schedule as a side effect.
        SettingsData settingsData = getUpdaterSettings();
        if ( settingsData != null ) {
            minute = settingsData.getInt(UPDATER_CHECK_MINUTE, 0);
            if (minute < 0) {
                minute = 0;
            }
            if (minute > 59) {
                minute = 59;
            }

            hour = settingsData.getInt(UPDATER_CHECK_HOUR, 0);
            if (hour < 0) {
                hour = 0;
            }
            if (hour > 23) {
                hour = 23;
            }
        }

        return hour + ":" + minute;
    }

    /**
     * Only 30 and 40 are accepted. Missing settings, a missing key or any other stored number
     * gives 30.
     */
    public static int getUpdatesNotifyLevel () {
        int level = 30;
        SettingsData settingsData = getUpdaterSettings();
        if ( settingsData != null ) {
            level = settingsData.getInt(UPDATER_NOTIFY_LEVEL, level);
        }

        if ((level != 30) && (level != 40)) {
            level = 30;
        }

        return level;
    }

    /**
     * Any exception, including an interruption, ends the wait early and is swallowed.
     */
    public static void sleep(int millis) {
        try {
            Thread.sleep(millis);
        } catch (Exception exception) {
        }
    }

    /**
     * True only when the payload is a String exactly equal to "mutton". A null message, a
     * non-String payload or any other text gives false.
     */
    public static boolean isValidPingResponse(UpdaterMessage pingResponseMessage) {
    	if (pingResponseMessage == null) {
    		return false;
    	}
    	
    	Object payload = pingResponseMessage.getPayload();
    	if (payload instanceof String) {
    		String stringValue = (String) payload;
    		if (stringValue.equals("mutton")) {
    			return true;
    		}
    	}
    	
    	return false;
    }

    /**
     * Shared monitor for ensureUpdaterServiceIsRunning and killAndRestartUpdaterService.
     */
    private static final Object launchingUpdater = new Object();

    /**
     * Launches only when no matching process is found, and it passes null, so launchFreshUpdater
     * picks the path from the working folder.
     */
    public static void ensureUpdaterServiceIsRunning(boolean isHeadless) {
        synchronized (launchingUpdater) {
            //Check if there is an old Updater running
            OSProcess updaterServiceProcess = findOldUpdater();

            if (updaterServiceProcess != null) {
                StringOut.println(String.format("ensureUpdaterServiceIsRunning: UpdaterService is already running. Nothing to do. ID:%d Name:%s Path: [%s] [%s]",
                        updaterServiceProcess.getProcessID(), updaterServiceProcess.getName(), updaterServiceProcess.getPath(), updaterServiceProcess.getCommandLine()));
                //If the Updater is already running then nothing else to do
                return;
            }
            StringOut.println("ensureUpdaterServiceIsRunning: No UpdaterService is running. Launch it.");
            //If the Updater wasn't running then no path to the previous one to launch a replacement
            launchFreshUpdater(null, isHeadless);
        }
    }

    public static void killAndRestartUpdaterService(boolean isHeadless) {
        synchronized (launchingUpdater) {
            // The path is read before the kill. It is null when no updater was found, and then the
            // launch falls back to the working-folder rules.
            String pathOfPreviousUpdater = findAndKillOldUpdater();
            //If the Updater was already running then reuse its path for launching a replacement
            launchFreshUpdater(pathOfPreviousUpdater, isHeadless);
        }
    }

    /**
     * Returns the path of the killed process, or null when none matched.
     */
    public static String findAndKillOldUpdater() {
        OSProcess updaterServiceProcess = findOldUpdater();

        if (updaterServiceProcess != null) {
            //Kill it with fire
            String pathOfPreviousUpdater = updaterServiceProcess.getPath();
            killOldUpdater(updaterServiceProcess);

            return pathOfPreviousUpdater;
        }

        return null;
    }

    public static OSProcess findOldUpdater() {
        // A new SystemInfo is built on each call, so every call takes a fresh process snapshot.
        SystemInfo si = new SystemInfo();
        OperatingSystem os = si.getOperatingSystem();

        OSProcess updaterProcess = null;

        if (os != null) {
            // All processes are examined, sorted by CPU use, so an idle updater is still found.
            List<OSProcess> processes = os.getProcesses(null, OperatingSystem.ProcessSorting.CPU_DESC, 0);
            for (OSProcess osProcess : processes) {
                if (osProcess != null) {
                    String name = osProcess.getName().toLowerCase();
                    String commandLine = osProcess.getCommandLine().toLowerCase();

                    //Quick win when looking for the existence of the RentazoClient.exe
                    if (name.contains(UpdaterUtil.NEO_PROCESS_NAMES)) {
                        StringOut.println(String.format("findOldUpdater: Considering this process. ID:%d Name:%s Path: [%s] [%s]", osProcess.getProcessID(), osProcess.getName(), osProcess.getPath(), commandLine));

                        // If several processes match, the last one in the CPU-descending order is
                        // returned.
                        if (name.equals(UpdaterUtil.UPDATER_PROCESS_NAME)) {
                            updaterProcess = osProcess;
                        }

                    }
                }
            }
        }

        return updaterProcess;
    }

    /**
     * Waits at most 30 seconds for the output of taskkill to be drained. It does not check whether
     * the process is actually gone. On other systems it only logs.
     */
    public static void killOldUpdater(OSProcess osProcess) {
        if (OSUtil.isWindows()) {
            try {
                // Two permits, one for each gobbler. Each constructor takes one, leaving none
                // before the wait begins.
                Semaphore gobblerSemaphore = new Semaphore(2);

                StringOut.println(String.format("Killing unresponsive Updater process. ID:%d Name:%s Path: [%s] [%s]", osProcess.getProcessID(), osProcess.getName(), osProcess.getPath(), osProcess.getCommandLine()));
                // taskkill /im matches by image name, so every process named RentazoClient.exe is
                // ended, not only osProcess. osProcess is used here only for logging.
                Process proc = new ProcessBuilder("taskkill", "/f", "/im", UPDATER_EXECUTABLE_NAME).start();

                // The permits are taken here on the calling thread, before the threads start, so
                // tryAcquire cannot succeed before both streams have ended.
                StreamGobbler errorGobbler = new StreamGobbler(proc.getErrorStream(), "ERROR", gobblerSemaphore);
                StreamGobbler outputGobbler = new StreamGobbler(proc.getInputStream(), "OUTPUT", gobblerSemaphore);

                errorGobbler.start();
                outputGobbler.start();

                // Succeeds only after both gobblers call release at the end of their streams.
                boolean gotIt = gobblerSemaphore.tryAcquire(2, 30, TimeUnit.SECONDS);
                if (gotIt) {
                    StringOut.println(String.format("Acquired semaphore after killing Updater process. ID:%d Name:%s Path: [%s] [%s]", osProcess.getProcessID(), osProcess.getName(), osProcess.getPath(), osProcess.getCommandLine()));
                } else {
                    StringOut.println(String.format("Warning: Timed out waiting to kill Updater process. ID:%d Name:%s Path: [%s] [%s]", osProcess.getProcessID(), osProcess.getName(), osProcess.getPath(), osProcess.getCommandLine()));
                }
            } catch (IOException e) {
                StringOut.println(String.format("Error: Unable to kill Updater process. ID:%d Name:%s Path: [%s] [%s] Exception:%s", osProcess.getProcessID(), osProcess.getName(), osProcess.getPath(), osProcess.getCommandLine(), e.getMessage()));
            } catch (InterruptedException ie) {
                StringOut.println(String.format("Error: Interrupted waiting to kill Updater process. ID:%d Name:%s Path: [%s] [%s] Exception:%s", osProcess.getProcessID(), osProcess.getName(), osProcess.getPath(), osProcess.getCommandLine(), ie.getMessage()));
            }
        } else {
            StringOut.println("killOldUpdater: Does not currently support Mac/Linux");
        }
    }

    public static File getCurrentWorkingDir() {
        String userDir = System.getProperty("user.dir");
        return new File (userDir);
    }

    /**
     * Compares only the last segment of user.dir, ignoring case, so any folder named default
     * matches.
     */
    private static boolean isRunningDefault() {
        boolean retval = false;

        File currentDir = getCurrentWorkingDir();
        String folderName = currentDir.getName();

        if (folderName.equalsIgnoreCase(DEFAULT_FOLDER_NAME)) {
            retval = true;
        }

        return retval;
    }

    private static boolean isRunningRelease() {
        boolean retval = false;

        File currentDir = getCurrentWorkingDir();
        String folderName = currentDir.getName();

        if (folderName.equalsIgnoreCase(RELEASE_FOLDER_NAME)) {
            retval = true;
        }

        return retval;
    }

    /**
     * The path is chosen in order. A previous path is reused only if it ends with the executable
     * name. A working folder named default gives ../RentazoClient.exe. Any folder other than
     * release gives ../release/RentazoClient.exe.
     */
    public static void launchFreshUpdater(String pathOfPreviousUpdater, boolean isHeadless) {
        if (OSUtil.isWindows()) {
            String updaterExecutablePath = null;

            if ((pathOfPreviousUpdater != null) && (pathOfPreviousUpdater.endsWith(UPDATER_EXECUTABLE_NAME))) {
                StringOut.println(String.format("launchFreshUpdater: Using existing updaterPath to launch:%s", pathOfPreviousUpdater));
                updaterExecutablePath = pathOfPreviousUpdater;
            } else if (isRunningDefault()) {
                updaterExecutablePath = String.format("../%s", UPDATER_EXECUTABLE_NAME);
                StringOut.println(String.format("launchFreshUpdater: Located in 'default', so execute back one directory:%s", updaterExecutablePath));
            } else if (!isRunningRelease())  {
                updaterExecutablePath = String.format("../%s/%s", RELEASE_FOLDER_NAME, UPDATER_EXECUTABLE_NAME);
                StringOut.println(String.format("launchFreshUpdater: Located in a peer of 'release', so execute back one directory, then into release:%s", updaterExecutablePath));
            }

            // Reached only when the working folder is release and no usable previous path was
            // given.
            if (updaterExecutablePath == null) {
                updaterExecutablePath = UPDATER_EXECUTABLE_NAME;
                StringOut.println(String.format("launchFreshUpdater: execute Updater in same location as this client:%s", updaterExecutablePath));
            }

            List<String> launchArgs = new ArrayList<>();
            launchArgs.add(updaterExecutablePath);

            if (isHeadless) {
                launchArgs.add("--headless=true");
            }

            try {
                StringOut.println("launchFreshUpdater: Launching fresh Updater: " + launchArgs);
                // The child is started without waiting for it or reading its output, and start
                // failures are only logged.
                new ProcessBuilder(launchArgs).start();
            } catch (IOException e) {
                StringOut.println(String.format("Error: Unable to launch Updater process. command:%s error:%s", launchArgs, e.getMessage()));
            }
        } else {
            StringOut.println("launchFreshUpdater: Does not currently support Mac/Linux");
        }
    }

    /**
     * Creates the runner script only if it is absent, so an existing file is reused as it is.
     */
    private static void ensureRunnerScriptExists() {
        Path runner = findRunnerScript();
        if (!runner.toFile().exists()) {
            RollBackScriptGenerator.createRunnerScript(runner);
        }
    }

    private static final String RUNNER_SCRIPT_NAME = "runner.vbs";

    private static Path findRunnerScript() {
        // The runner script lives in the application data directory, not in the release or default
        // folders.
        return new File(HomeDirectoryUtil.findRentazoAppDataDirectory(), RUNNER_SCRIPT_NAME).toPath();
    }

    //Drains a process stream to the log and releases its semaphore permit when the stream ends
    static class StreamGobbler extends Thread {
        /**
         * Stream to drain, a label for log lines, and the shared permit pool from killOldUpdater.
         */
        InputStream is;
        String type;
        Semaphore semaphore;

        StreamGobbler(InputStream is, String type, Semaphore semaphore) {
            this.is = is;
            this.type = type;
            this.semaphore = semaphore;

            StringOut.println("StreamGobbler:" + type + " grabbing semaphore.");
            try {
                // Blocks the constructing thread if no permit is free.
                semaphore.acquire();
            } catch (InterruptedException e) {
                StringOut.printException(e);
            }
        }

        @Override
        public void run() {
            setName("StreamGobbler:" + type);
            StringOut.println("Starting StreamGobbler:" + type);
            try {

                // readLine returns null once the process closes the stream, which ends the loop,
                // and try-with-resources then closes the reader.
                try (BufferedReader br = new BufferedReader(new InputStreamReader(is))) {
                    String line = null;
                    while ((line = br.readLine()) != null) {
                        StringOut.println(String.format("StreamGobbler:%s > %s", type, line));
                    }
                }
            } catch (IOException ioe) {
                StringOut.printException(ioe);
            }

            StringOut.println(String.format("Ending StreamGobbler:%s. Releasing semaphore.", type));
            // Runs after normal end of the stream and also after an IOException, so the waiter in
            // killOldUpdater is released in both cases.
            semaphore.release();
        }
    }
}
