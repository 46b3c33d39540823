/*
 * Builds the restart-time update scripts: Windows batch files when os.name starts with "Windows",
 * shell scripts when it starts with "Mac" or "Linux". A foundation script is written to a fixed
 * path. It holds the commands that wait for running processes, a marker comment line, and the
 * updater restart commands. Per-product command text is generated and saved to one file per
 * product. synthesizeScriptFile then reads the foundation line by line, splices every product's
 * saved commands in after the marker line, and writes the result as the update script. A separate
 * make-default-and-launch batch script and a hidden-window VBScript runner are also produced here.
 */
package com.rentazo.updater.redux;

import com.rentazo.updater.RentazoUpdate;
import com.rentazo.updater.util.FileUtil;
import com.rentazo.updater.util.HomeDirectoryUtil;
import com.rentazo.updater.util.RentazoStarter;
import com.rentazo.updater.util.OSUtil;
import com.rentazo.updater.util.SystemUtil;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Creates all the necessary script files for completing the updating process where a restart is required
 * 1. A foundation file for the updater.
 * 2. A command file for each product.
 * 3. Access to the update script file--comprised of the foundation with the inserted product update script commands.
 *
 */
public class ScriptFileGenerator {

    /**
     * Shared logger for the static methods; synthesizeScriptFile,
     * appendProductCommandsToScriptBuilder and createBatchScriptToMakeDefaultAndLaunch take their
     * own Logger parameter, which shadows this field inside them.
     */
    private static org.slf4j.Logger log = LoggerFactory.getLogger(ScriptFileGenerator.class);

    /**
     * Marker text written into the foundation after a comment prefix. synthesizeScriptFile inserts
     * product commands after any line that starts with the OS comment prefix and contains this
     * text, so changing the text or the prefixes stops insertion into foundation files already on
     * disk.
     */
    public static final String INSERT_STRING = "Insert product-specific commands here.";
    public static final String BATCH_FILE_COMMENT = "::";
    public static final String SHELL_SCRIPT_COMMENT = "#";
    public static final String EMPTY_STRING = "";

    /**
     * Only static members; no instances are made.
     */
    private ScriptFileGenerator() {
    }

    /**
     * Passes product "rentazo" with every input null. On Windows nothing is appended and the
     * result is an empty string. On Mac or Linux the staging and execution paths are still looked
     * up, and the result is a single line separator.
     */
    public static String createBatchFile() throws IOException {
        return createProductCommandsForScriptFile("rentazo", null, null, null, null);
    }

    /**
     * Chooses the script dialect from the os.name prefix; any other OS, for example "SunOS", gets
     * an empty string. Null maps or lists just skip their sections, and fileUtil is only
     * dereferenced by the batch branch while iterating those inputs.
     */
    public static String createProductCommandsForScriptFile(String productName, Map<String, String> filesToRenamePreviousVersion,
                                                            List<String> filePathsToRemovePreviousVersion, Path updatedVersionFile, FileUtil fileUtil) throws IOException {
        String osName = System.getProperty("os.name");
        if (osName.startsWith("Windows")) {
            return createProductBatchFileCommands(productName, filesToRenamePreviousVersion, filePathsToRemovePreviousVersion, updatedVersionFile, fileUtil);
        } else if (osName.startsWith("Mac") || osName.startsWith("Linux")) {
            return createProductShellScriptCommands(productName, filesToRenamePreviousVersion, filePathsToRemovePreviousVersion, updatedVersionFile, fileUtil);
        }
        return EMPTY_STRING;
    }

    /**
     * Each rename-map entry becomes one mv line that takes the staged file from the product's
     * staging folder over to the current release folder. The updated version file is then moved
     * over the current version file. Map iteration order decides the order of the mv lines.
     */
    private static String createProductShellScriptCommands(String productName, Map<String, String> filesToRenamePreviousVersion,
                                                           List<String> filePathsToRemovePreviousVersion, Path updatedVersionFile, FileUtil fileUtil)
                                                            throws IOException {
        StringBuilder buffer = new StringBuilder();
        Path stagedRentazoFolder = HomeDirectoryUtil.findStagingDirectory(productName);
        Path currentReleaseFolder = SystemUtil.getExecutionPath(productName).toAbsolutePath().normalize();
        // staging folder is dependent on the productName
        String newFolder = stagedRentazoFolder.toString().replaceAll(" ", Matcher.quoteReplacement("\\ "));
        if (filesToRenamePreviousVersion != null) {
            for (String srcFileName : filesToRenamePreviousVersion.keySet()) {
                String dstFileName = filesToRenamePreviousVersion.get(srcFileName);
                // resolveInside throws for a name that leaves its base folder, for example "../x".
                // The IOException propagates out, so no partial script text is returned.
                Path sourceFilePath = resolveInside(stagedRentazoFolder, srcFileName);
                Path destinationFilePath = resolveInside(currentReleaseFolder, dstFileName);
                // Matched case-insensitively; the pause is written only before this entry's mv,
                // wherever that entry falls in map order.
                if (srcFileName.equalsIgnoreCase("jre.dld")) {
                    buffer.append("sleep 10s").append(System.lineSeparator());
                }
                // Single-quote path names (for unix)
                buffer.append("mv " + shellQuote(sourceFilePath.toString()) + " " + shellQuote(destinationFilePath.toString()))
                        .append(System.lineSeparator());
            }
        }
        // Move the updated version file to replace the current version file
        if (updatedVersionFile != null) {
            // The version file path is quoted like the others, so spaces or quotes in it stay part
            // of one argument.
            String updatedVersionString = shellQuote(updatedVersionFile.toString());
            buffer.append("mv " + updatedVersionString + " "
                    + shellQuote(SystemUtil.getCurrentVersionFile(productName).toAbsolutePath().toString()))
                    .append(System.lineSeparator());
        }

        // Always ends with a blank line, so the result is never empty even when every input is
        // null.
        buffer.append(System.lineSeparator());
        return buffer.toString();
    }

    /**
     * Wraps the value in single quotes and turns each embedded ' into '\'' (close quote, escaped
     * quote, reopen). Example: it's becomes 'it'\''s'. Inside single quotes the shell expands
     * nothing, so spaces and $ stay literal.
     */
    private static String shellQuote(String value) {
        return "'" + value.replace("'", "'\\''") + "'";
    }

    /**
     * Resolves name against base and compares the normalized absolute forms; Path.startsWith
     * compares whole path elements, not string prefixes. Example: base /opt/app with "lib/a.jar"
     * passes, but "../etc/x" normalizes to /opt/etc/x and throws. An absolute name replaces base
     * in resolve, so it passes only if it lies inside base. The un-normalized resolved path is
     * returned.
     */
    private static Path resolveInside(Path base, String name) throws IOException {
        Path resolved = base.resolve(name);
        if (!resolved.toAbsolutePath().normalize().startsWith(base.toAbsolutePath().normalize())) {
            throw new IOException("Path is outside of " + base + ": " + name);
        }
        return resolved;
    }

    /**
     * Emits three sections in order: wait-loop deletions, copies of staged entries, then the
     * pref_jre.cfg rewrite. Because deletions come first, a path that is both removed and copied
     * ends up holding the new copy. Directory and existence checks run now, on this machine, at
     * generation time.
     */
    protected static String createProductBatchFileCommands(String productName, Map<String, String> filesToRenamePreviousVersion,
        List<String> filePathsToRemovePreviousVersion, Path updatedVersionFile, FileUtil fileUtil) throws IOException {
        StringBuilder buffer = new StringBuilder();
        // Normalized base for both removal paths and copy destinations.
        Path exePath = SystemUtil.getExecutionPath(productName).toAbsolutePath().normalize();
        // Confirm that the file removal process is finished--the folder or file
        // is no longer there.
        if (filePathsToRemovePreviousVersion != null) {
            // Gives each wait loop a unique label, delwait0, delwait1 and so on. It advances for
            // every entry, including skipped ones, so labels can skip numbers, for example 0 then
            // 2.
            int index = 0;
            for (String path : filePathsToRemovePreviousVersion) {
                boolean needWait = false;
                Path pathToRemove = resolveInside(exePath, path);
                // An entry that is neither a directory nor an existing file produces no commands
                // at all.
                boolean isDirectory = fileUtil.isDirectory(pathToRemove);
                if (isDirectory) {
                    // Wait for the folder removal process to finish
                    needWait = true;
                } else if (fileUtil.exists(pathToRemove)) {
                    // Wait for the file removal process to finish
                    needWait = true;
                }
                if (needWait) {
                    // Each loop deletes and then jumps back to its own label while the path still
                    // exists; there is no retry limit.
                    buffer.append(":delwait").append(index).append(System.lineSeparator());
                    if (isDirectory) {
                        buffer.append("rmdir /s /q \"").append(pathToRemove).append("\"").append(System.lineSeparator());
                    } else {
                        buffer.append("del /f \"").append(pathToRemove).append("\"").append(System.lineSeparator());
                    }
                    // index + lineSeparator is string concatenation, giving for example "goto
                    // delwait0" on its own line.
                    buffer.append("if exist \"").append(pathToRemove).append("\" goto delwait").append(index + System.lineSeparator());
                }
                index++;
            }
        }
        if (filesToRenamePreviousVersion != null) {
            // The staging directory is looked up lazily, once, on the first entry, so an empty map
            // causes no lookup.
            Path stagingPath = null;
            for (String srcFileName : filesToRenamePreviousVersion.keySet()) {
                String dstFileName = filesToRenamePreviousVersion.get(srcFileName);
                if (stagingPath == null) {
                    stagingPath = HomeDirectoryUtil.findStagingDirectory(productName);
                }
                Path sourcePath = resolveInside(stagingPath, srcFileName);
                Path destinationPath = resolveInside(exePath, dstFileName);
                // Checks the staged source, not the destination, to pick between xcopy and copy.
                boolean isDirectory = fileUtil.isDirectory(sourcePath);
                // Case-sensitive prefix test, unlike the case-insensitive jre.dld test. The cacert
                // branch is checked before the directory branch, so it wins for any name with this
                // prefix.
                boolean isCacert = srcFileName.startsWith("cacert");
                log.info("isCacert: " + isCacert + " for srcFileName: " + srcFileName);
                // ping -n 10 to the loopback address sends ten echo requests about a second apart,
                // which pauses the batch for several seconds. The new JRE destination folder is
                // then created before anything is copied into it.
                if (srcFileName.equalsIgnoreCase("jre.dld")) {
                    buffer.append("ping -n 10 127.0.0.1 > nul ").append("\r\n");
                    // Create the new jre
                    buffer.append("mkdir \"").append(destinationPath).append("\"\r\n");
                }
                // The staged file is copied twice into exePath\jre\lib\security: once under
                // dstFileName (checked against that folder) and once as "cacerts".
                if (isCacert) {
                    // copy into the jre security directory, both under its own name and as "cacerts"
                    Path jreSecurityPath = exePath.resolve("jre").resolve("lib").resolve("security");
                    Path versionedPath = resolveInside(jreSecurityPath, dstFileName);
                    buffer.append("copy /y \"").append(sourcePath).append("\" \"").append(versionedPath).append("\"\r\n");
                    log.info("cacert versionedPath: "+versionedPath);
                    Path canonicalPath = jreSecurityPath.resolve("cacerts");
                    buffer.append("copy /y \"").append(sourcePath).append("\" \"").append(canonicalPath).append("\"\r\n");
                    log.info("cacert canonicalPath: "+canonicalPath);
                    log.info("cacert sourcePath: "+sourcePath);
                    log.info("cacert dstFileName: "+dstFileName);
                } else if (isDirectory) {
                    // /E copies subfolders including empty ones, /H includes hidden and system
                    // files, /I treats the destination as a folder, and /Y skips overwrite
                    // prompts. Appending \* copies the folder's contents rather than the folder
                    // itself.
                    buffer.append("xcopy /E /H /I /Y \"").append(sourcePath).append("\\*\" \"").append(destinationPath).append("\"\r\n");
                    log.info("directory sourcePath: "+sourcePath);
                    log.info("directory dstFileName: "+dstFileName);
                } else {
                    // copy cannot overwrite a file that has the hidden attribute, so the attribute
                    // is cleared first and set again after the copy. The test runs on the existing
                    // destination at generation time.
                    boolean isHidden = isHiddenFile(exePath, dstFileName);
                    if (isHidden) {
                        buffer.append("attrib -H \"").append(destinationPath).append("\"\r\n");
                    }
                    buffer.append("copy /y \"").append(sourcePath).append("\" \"").append(destinationPath).append("\"\r\n");
                    log.info("normal sourcePath: "+sourcePath);
                    log.info("normal dstFileName: "+dstFileName);
                    if (isHidden) {
                        buffer.append("attrib +H \"").append(destinationPath).append("\"\r\n");
                    }
                }
            }
        }

        // rewrite pref_jre.cfg after the JRE files have been copied into this
        // install folder so that it points to "default\jre".
        if (filesToRenamePreviousVersion != null) {
            // Appended whenever the rename map is non-null, even if it is empty.
            buffer.append(createPrefJreCfgRewriteCommands(exePath));
        }

        return buffer.toString();
    }

    /**
     * Produces batch lines that overwrite releaseDirectory\default\.install4j\pref_jre.cfg with
     * the path releaseDirectory\default\jre and one line break, or print a message if the file is
     * missing. setlocal/endlocal keep the two variables local. Delayed expansion (!VAR!) is needed
     * because they are read inside a parenthesized block, where %VAR% would be expanded once when
     * the whole block is parsed.
     */
    private static String createPrefJreCfgRewriteCommands(Path releaseDirectory) {
        StringBuilder buffer = new StringBuilder();

        Path prefJreCfgPath = releaseDirectory.resolve("default").resolve(".install4j").resolve("pref_jre.cfg");
        Path defaultJrePath = releaseDirectory.resolve("default").resolve("jre");

        buffer.append("setlocal EnableDelayedExpansion").append(System.lineSeparator());
        buffer.append("set \"PREF_JRE_CFG=").append(prefJreCfgPath).append("\"").append(System.lineSeparator());
        buffer.append("set \"DEFAULT_JRE_PATH=").append(defaultJrePath).append("\"").append(System.lineSeparator());
        buffer.append("if exist \"!PREF_JRE_CFG!\" (").append(System.lineSeparator());
        // <nul set /p "=text" writes the text with no trailing line break, and > truncates the
        // file first; the leading @ keeps the command itself from being echoed.
        buffer.append("@<nul set /p \"=!DEFAULT_JRE_PATH!\" > \"!PREF_JRE_CFG!\"").append(System.lineSeparator());
        // echo( appends a bare line break. The ( prevents "ECHO is on." from being written, which
        // plain echo would do.
        buffer.append("@>>\"!PREF_JRE_CFG!\" echo(").append(System.lineSeparator());
        buffer.append(") else (").append(System.lineSeparator());
        buffer.append("echo Could not find \"!PREF_JRE_CFG!\". Skipping pref_jre.cfg update.").append(System.lineSeparator());
        buffer.append(")").append(System.lineSeparator());
        buffer.append("endlocal").append(System.lineSeparator());

        return buffer.toString();
    }

    /**
     * Uses Files.isHidden, which on Windows reads the hidden attribute. If resolving or checking
     * fails, it falls back to the dot-prefix rule, so ".config" counts as hidden then. A null or
     * empty name gives false.
     */
    private static boolean isHiddenFile(Path executionPath, String fileName) {
        boolean isHidden = false;
        if (fileName != null && fileName.length() > 0) {
            try {
                Path filePath = executionPath.resolve(fileName);
                isHidden = java.nio.file.Files.isHidden(filePath);
            } catch (IOException | NullPointerException | InvalidPathException e) {
                isHidden = fileName.startsWith(".");
            }
        }
        return isHidden;
    }

    /**
     * Creates the foundational file and saves in the updater folder. This is the bare minimum
     * batch file that must always exist (the main script file is composed of this
     * file and perhaps some additional script commands).
     *
     * @return the script content, or an empty string on failure or an unsupported OS
     */
    public static String createFoundationScript(FileUtil fileUtil) {
        // The old update script is removed before the OS check, so it is deleted even on an
        // unsupported OS. An IOException is logged and yields an empty string.
        try {
            SystemUtil.removeOldScriptFile();
            String osName = System.getProperty("os.name");
            if (osName.startsWith("Windows")) {
                return generateFoundationWindowsRestartBatchFile(fileUtil);
            } else if (osName.startsWith("Mac") || osName.startsWith("Linux")) {
                return generateFoundationShellScript();
            }
        } catch (IOException e) {
            log.error(e.getMessage(), e);
        }
        return EMPTY_STRING;
    }

    /**
     * Returns an empty builder when auto-start is off, leaving the script with no restart lines.
     * Otherwise it cds into the updater path, with only spaces backslash-escaped, and runs the
     * jar. The original startup arguments are appended unquoted, separated by spaces.
     */
    private static StringBuilder addShellScriptCommandsToRestartUpdater() {
        StringBuilder buffer = new StringBuilder();
        if (RentazoUpdate.isAutoStart()) {
            Path exeDirectory = SystemUtil.getUpdaterExeFilePath();
            buffer.append("cd " + exeDirectory.toString().replaceAll(" ", Matcher.quoteReplacement("\\ "))).append(System.lineSeparator());

            buffer.append("java -jar rentazo.jar");
            // Need to keep any run-time arguments used to launch rentazo for
            // future restarts
            if (RentazoUpdate.getStartupArgs() != null) {
                for (String arg : RentazoUpdate.getStartupArgs()) {
                    buffer.append(" " + arg);
                }
            }
            buffer.append(System.lineSeparator());
        } else {
            log.info("Will not auto-start Rentazo.");
        }
        return buffer;
    }

    public static StringBuilder addBatchScriptCommandsToRestartUpdater() {
        StringBuilder buffer = new StringBuilder();
        if (RentazoUpdate.isAutoStart()) {
            // restart updater from newest location
            Path runDirectory = SystemUtil.getUpdaterExeFilePath();
            // Requires the updater path to have at least two parent levels; the fallback
            // rentazo.exe sits two levels up.
            String oldRentazoExePath = runDirectory.getParent().getParent().resolve("rentazo.exe").toString();

            // Starts the updater from its current location when that exists. Otherwise it falls
            // back to rentazo.exe, started with /D so its working folder is the one holding it.
            buffer.append("if exist \"" + runDirectory.toString() + "\" (" + System.lineSeparator());
            // Gives start "" followed by the quoted path, then the startup arguments unquoted.
            buffer.append(getStartCommand()+"\"" + runDirectory + "\"");
            // Need to keep any run-time arguments used to launch rentazo for
            // future restarts
            if (RentazoUpdate.getStartupArgs() != null) {
                for (String arg : RentazoUpdate.getStartupArgs()) {
                    buffer.append(" " + arg);
                }
            }
            buffer.append(System.lineSeparator());

            // fallback to old location of rentazo.exe
            buffer.append(") else (" + System.lineSeparator());
            buffer.append("if exist \"" + oldRentazoExePath + "\" (" + System.lineSeparator());
            buffer.append(getStartCommand()+" /D\"" + runDirectory.getParent().getParent().toString() + "\" \"" + oldRentazoExePath + "\"" + System.lineSeparator());
            buffer.append(")" + System.lineSeparator());
            buffer.append(")" + System.lineSeparator());
        } else {
            log.info("Will not auto-start Rentazo.");
        }
        return buffer;
    }

    /**
     * Generates the bash foundation in memory, overwrites the foundation file with it, and returns
     * the same text. The script ends the updater JVM and any RentazoClient processes, checks they
     * are gone, leaves the marker line, restarts the updater, and deletes itself.
     */
    private static String generateFoundationShellScript() throws IOException {
        Path foundationScriptPath = HomeDirectoryUtil.getFoundationScriptTextFilePath();
        StringWriter writer = new StringWriter();
        PrintWriter output = new PrintWriter(writer, true);
        // NOW_STR in the name gives each run's log a time-based name.
        Path batchLogFile = Paths.get(HomeDirectoryUtil.findLogDirectory().toString(), "updater_batch_" + RentazoUpdate.NOW_STR + ".log");
        // Spaces are backslash-escaped because the path is used unquoted in the exec redirect
        // below.
        String batchLogString = batchLogFile.toString().replaceAll(" ", Matcher.quoteReplacement("\\ "));
        // The process ID is captured when the script is generated, so it names this running JVM,
        // not a process started later.
        String thisPID = SystemUtil.getProcessID();
        // set -x traces each command into the log. The exec line below sends all later output of
        // the script, stdout and stderr, to the batch log file.
        output.println("set -x");
        output.println("shopt -s extglob");
        output.println("PID=" + thisPID);
        output.println("exec &> " + batchLogString + " 2>&1");
        output.println("echo $(date) $(time)");
        // Kill any processes that were running Rentazo, but may not have been
        // closed
        output.println("set count=" + 10);
        // PID is this updater's JVM, captured at generation time. The script kills it and any
        // RentazoClient process, then exits with 1 if either is still alive after three seconds,
        // so no staged file is moved while such a process runs.
        output.println("kill $PID");
        // Collects the PID column of every ps line mentioning RentazoClient, dropping the grep
        // itself; several IDs may come back, and kill takes them all.
        output.println("UpdaterIDs=$(ps -ef | grep " + "RentazoClient" + " | grep -v grep | awk '{print $2}' )");
        output.println("kill $UpdaterIDs");
        output.println("echo \"Updater process IDs = $UpdaterIDs\"");
        output.println("sleep 3s");
        output.println("if ps -p $PID > /dev/null");
        output.println("then");
        output.println("\techo \"$PID is running. Cannot move udpater. Exiting.\"");
        output.println("\texit 1");
        output.println("fi");
        output.println("");
        output.println("if ps -p $UpdaterIDs > /dev/null");
        output.println("then");
        output.println("   echo \"$UpdaterIDs running. Cannot move updater. Exiting.\"");
        output.println("   exit 1");
        output.println("fi");
        output.println("");
        output.println(
                "echo \"No Updater or Rentazo process found. Successfully terminated. Will move staged files.\"");
        output.println("");
        // Product commands are spliced in after this line, so they run after the process checks
        // and before the restart commands.
        output.println("# " + INSERT_STRING);
        output.println("");
        StringBuilder restartCommands = addShellScriptCommandsToRestartUpdater();
        output.print(restartCommands.toString());
        // Delete this file after use
        output.println("rm $0");
        // Stop the script
        output.println("exit 0");

        // Closing a StringWriter has no effect; toString still returns the full text.
        writer.flush();
        writer.close();
        String totalString = writer.toString();
        // Overwrites any earlier foundation file with the new text.
        FileWriter fo = new FileWriter(foundationScriptPath.toFile());
        fo.write(totalString);
        fo.close();
        return totalString;
    }

    /**
     * Generates the batch foundation in this order: logged call of :main, self-delete, the wait
     * loop, the marker, UUID folder cleanup, the :exit label and the restart commands. It
     * overwrites the foundation file and returns the same text.
     */
    private static String generateFoundationWindowsRestartBatchFile(FileUtil fileUtil) throws IOException {
        Path foundationScriptPath = HomeDirectoryUtil.getFoundationScriptTextFilePath();

        StringWriter writer = new StringWriter();
        PrintWriter output = new PrintWriter(writer, true);
        // Keep logs from taskkill process.
        Path batchLogFile = Paths.get(HomeDirectoryUtil.findLogDirectory().toString(), "updater_batch_" + RentazoUpdate.NOW_STR + ".log");
        addWindowsTaskKillCommandsForInstall(output, batchLogFile, fileUtil, false);
        // Uses the "::" prefix so synthesizeScriptFile recognizes this marker line.
        output.println(BATCH_FILE_COMMENT + " " + INSERT_STRING);

        // Deleting this file after use is handled by addWindowsTaskKillCommandsForInstall.
        // Also erase folder that may have now been left-over
        output.println("if exist \"" + HomeDirectoryUtil.findUUIDUpdateDirectory() + "\" ( rmdir \"" + HomeDirectoryUtil.findUUIDUpdateDirectory() + "\" /s /q )");
        // Target of "goto exit" in the wait loop: on timeout, product commands and UUID cleanup
        // are skipped, but the restart commands below still run.
        output.println(":" + "exit");

        StringBuilder updaterRestartCommands = addBatchScriptCommandsToRestartUpdater();
        output.print(updaterRestartCommands.toString());

        writer.flush();
        writer.close();
        String totalString = writer.toString();

        FileWriter fo = new FileWriter(foundationScriptPath.toFile());
        fo.write(totalString);
        fo.close();
        return totalString;
    }

    /**
     * Writes the batch header and a wait loop into output. When system32 is known, ping, tasklist
     * and find are run by full path under it; otherwise they are found by name. killClientsToo
     * adds .nv_mlt.exe to both the taskkill and the checks.
     */
    private static void addWindowsTaskKillCommandsForInstall(PrintWriter output, Path batchLogFile, FileUtil fileUtil, boolean killClientsToo) throws IOException {
        String system32 = fileUtil.getSystem32();
        Path updateFolder = HomeDirectoryUtil.findUpdateDirectory();

        // call :main runs everything from :main to the end of the file with all output sent to the
        // log. Only after that returns does the next line run.
        output.println("call :main > \"" + batchLogFile + "\" 2>&1");
        // delete this script once :main has returned
        output.println("del /f/q \"%~0\" | exit");
        output.println();
        output.println(":main");

        // Kill any processes that were running Rentazo, but may not have been
        // closed
        if (system32 != null) {
            output.println("cd \"" + updateFolder + "\"");
            if (killClientsToo) {
                output.println("taskkill /im .nv_mlt.exe /im RentazoClient.exe /f");
            } else {
                output.println("taskkill /im RentazoClient.exe /f");
            }
        } else {
            output.println("cd \"" + updateFolder + "\"");
            if (killClientsToo) {
                output.println("taskkill /im .nv_mlt.exe /im RentazoClient.exe /f");
            } else {
                output.println("taskkill /im RentazoClient.exe /f");
            }
        }
        output.println("set count=" + 10);
        output.println(":kill");
        // This JVM's process ID, written into the script as a literal.
        String id = SystemUtil.getProcessID();
        if (system32 != null) {
            // allow time for the BAT to finish and write to the output file
            output.println(system32 + "\\ping -n 2 127.0.0.1>nul");
            // find sets ERRORLEVEL to 0 when the text appears in the tasklist output and to 1 when
            // it does not, so java_proc is 0 while this JVM is still running.
            output.println(system32 + "\\tasklist /nh /fi \"PID eq " + id + "\" 2>NUL | " + system32 + "\\find /i /n \"" + id + "\"");
            output.println("set java_proc=%ERRORLEVEL%");
            output.println(
                    system32 + "\\tasklist /nh /fi \"Imagename eq " + "RentazoClient.exe" + "\" 2>NUL | " + system32 + "\\find /i /n \"" + "RentazoClient.exe" + "\"");
            output.println("set updater_proc=%ERRORLEVEL%");
            if (killClientsToo) {
                output.println(
                        system32 + "\\tasklist /nh /fi \"Imagename eq " + ".nv_mlt.exe" + "\" 2>NUL | " + system32 + "\\find /i /n \"" + ".nv_mlt.exe" + "\"");
                output.println("set rentazo_proc=%ERRORLEVEL%");
            }
        } else {
            // allow time for the BAT to finish and write to the output file
            output.println("ping -n 2 127.0.0.1>nul");
            output.println("tasklist /nh /fi \"PID eq " + id + "\" 2>NUL | find /i /n \"" + id + "\"");
            output.println("set java_proc=%ERRORLEVEL%");
            output.println("tasklist /nh /fi \"Imagename eq " + "RentazoClient.exe" + "\" 2>NUL | find /i /n \"" + "RentazoClient.exe" + "\"");
            output.println("set updater_proc=%ERRORLEVEL%");
            if (killClientsToo) {
                output.println("tasklist /nh /fi \"Imagename eq " + ".nv_mlt.exe" + "\" 2>NUL | find /i /n \"" + ".nv_mlt.exe" + "\"");
                output.println("set rentazo_proc=%ERRORLEVEL%");
            }
        }
        // count starts at 10 and drops before the zero test, so the tenth pass always jumps to
        // :exit, even if every process is gone by then.
        output.println("set /a count = count - 1");
        output.println("echo \"try number \" %count%");
        output.println("if \"%count%\"==\"0\" goto exit");
        output.println("set do_kill=false");
        // Any still-running process loops back to :kill, which pauses via ping -n 2 and checks
        // again. taskkill sits before the label, so it is issued only once.
        output.println("if \"%updater_proc%\" EQU \"0\" set do_kill=true");
        if (killClientsToo) {
            output.println("if \"%rentazo_proc%\" EQU \"0\" set do_kill=true");
        }
        output.println("if \"%java_proc%\" EQU \"0\" set do_kill=true");
        output.println("if \"%do_kill%\"==\"true\" goto kill");
    }

    /**
     * Returns a &quot;comment indicator&quot; to incorporate into the batch or shell
     * scripts. This is a string that indicates that this line should be treated
     * as a comment in Windows (like "::") or Unix (like "#").
     *
     * @return the comment indicator, or an empty string for an unsupported OS
     */
    public static String getOSScriptCommentIndicator() {
        // Uses the same os.name prefixes as the generators. On any other OS it returns "", and
        // since every line starts with "", synthesizeScriptFile then matches any line containing
        // the marker.
        String osName = System.getProperty("os.name");
        String commentIndicator = "";
        if (osName.startsWith("Windows")) {
            commentIndicator = BATCH_FILE_COMMENT;
        } else if (osName.startsWith("Mac") || osName.startsWith("Linux")) {
            commentIndicator = SHELL_SCRIPT_COMMENT;
        }
        return commentIndicator;
    }

    /**
     * Returns true only when some product added at least one line and the update script was
     * written.
     */
    public static boolean synthesizeScriptFile(String[] productNames, boolean checkNow, Logger log) throws IOException {
        boolean finalScriptHasContent = false;

        Path foundationScript = HomeDirectoryUtil.getFoundationScriptTextFilePath();
        // A missing foundation is regenerated, which also removes the old update script. On an
        // unsupported OS no file appears, and the FileReader below throws FileNotFoundException,
        // which the catch logs.
        if (!foundationScript.toFile().exists()) {
            createFoundationScript(new FileUtil());
        }
        String scriptCommentIndicator = getOSScriptCommentIndicator();

        StringBuilder contentBuilder = new StringBuilder();
        try (BufferedReader br = new BufferedReader(new FileReader(foundationScript.toString()))) {
            String currentLine;
            while ((currentLine = br.readLine()) != null) {
                // Always pass through the foundational script, all non-insert
                // strings are static and cannot be altered.
                contentBuilder.append(currentLine).append(System.lineSeparator());
                // Every matching line triggers insertion for all products, in array order, right
                // after the marker; a marker appearing twice would insert each product twice.
                if (currentLine.startsWith(scriptCommentIndicator) && currentLine.contains(INSERT_STRING)) {
                    for (String productName : productNames) {
                        // No short-circuit: every product is appended even after one has
                        // succeeded. An IOException from the helper is caught below and ends the
                        // read, leaving the builder partly filled.
                        if (appendProductCommandsToScriptBuilder(productName, contentBuilder, log)) {
                            finalScriptHasContent = true;
                        }
                    }
                }
            }
        } catch (IOException e) {
            // Failure is not fatal , will just log
            log.error(e.getLocalizedMessage(), e);
        }
        // With no product lines and checkNow set, the foundation file, update script and UUID
        // folder are removed and no update script is written. Otherwise the update script is written even if nothing
        // was inserted.
        if (!finalScriptHasContent && checkNow) {
            // Get rid of the unneeded foundation script file, and of an update script an earlier
            // pass left with nothing to install: its presence reads as updates downloaded, and the
            // client then never hears that it is up to date
            try {
                SystemUtil.removeOldFoundationFile();
                SystemUtil.removeOldScriptFile();
                HomeDirectoryUtil.removeUUIDUpdateDirectory();
            } catch (IOException ioe) {
                log.error("Failed to clean up unneeded foundation file.");
                log.error(ioe.getLocalizedMessage());
            }
        } else {
            // The update script is written whenever checkNow is false, even with no product lines
            // inserted.
            Path updateScript = SystemUtil.getUpdateScriptFilePath(true);
            String finalScriptString = contentBuilder.toString();
            log.debug(finalScriptString);
            // A write failure is logged as an error and makes this return false.
            try (FileWriter fo = new FileWriter(updateScript.toFile())) {
                fo.write(finalScriptString);
            } catch (Exception e) {
                log.error("Unable to write to update script.", e);
                finalScriptHasContent = false;
            }
        }
        return finalScriptHasContent;
    }

    /**
     * Returns false at once when no update exists for the product. If the commands file opens, a
     * blank separator line is added even when the file is empty, but true is returned only after
     * reading at least one line.
     */
    private static boolean appendProductCommandsToScriptBuilder(String productName, StringBuilder contentBuilder, Logger log) throws IOException {
        boolean productLinesWereAppended = false;
        if (!HomeDirectoryUtil.productUpdateExists(productName)) {
            return false;
        }

        Path productScriptCommandsPath = HomeDirectoryUtil.getProductScriptCommandsTextFilePath(productName);
        if (productScriptCommandsPath.toFile().exists()) {
            try (BufferedReader productBR = new BufferedReader(new FileReader(productScriptCommandsPath.toString()))) {
                String productCommandLine;

                contentBuilder.append(System.lineSeparator());

                while ((productCommandLine = productBR.readLine()) != null) {
                    contentBuilder.append(productCommandLine).append(System.lineSeparator());
                    productLinesWereAppended = true;
                }
            } catch (IOException e) {
                // Failure is not fatal , will just log
                log.error(e.getLocalizedMessage(), e);
            }
        }
        return productLinesWereAppended;
    }

    /**
     * Builds a Windows batch script whatever the current OS. After the client-killing wait loop,
     * it mirrors the temporary folder into the release folder and deletes the make-default folder.
     * It then rewrites pref_jre.cfg and launches the "default" product. Returns "" if the header
     * fails or the file cannot be created.
     */
    public static String createBatchScriptToMakeDefaultAndLaunch(Path releaseDirectory, Path temporaryDirectory, Path makeDefaultDirectory, Logger log, FileUtil fileUtil) {
        String totalString = "";
        StringWriter writer = new StringWriter();
        PrintWriter output = new PrintWriter(writer, true);
        try {
            // Keep logs from taskkill process.
            Path batchLogFile = Paths.get(HomeDirectoryUtil.findLogDirectory().toString(), "updater_makeDefaultAndLaunch_" + RentazoUpdate.NOW_STR + ".log");
            addWindowsTaskKillCommandsForInstall(output, batchLogFile, fileUtil, true);
        } catch (IOException e) {
            log.info("WARNING: Was unable to find directories to create a batch script for he \"make default\" action.", e.getMessage(), e);
            return totalString;
        }

        // /MIR makes the release folder an exact copy of the temporary one, deleting extra files
        // there. /R:2 retries failed copies twice, and /W:10 waits ten seconds between retries.
        // robocopy exit codes above 7 mean failure, and then the script skips straight to
        // launching.
        output.println("robocopy \"" + temporaryDirectory + "\" \"" + releaseDirectory + "\" /MIR /R:2 /W:10");
        output.println("if %ERRORLEVEL% GTR 7 goto exit");
        output.println(":delwait");
        // set /a treats XCOUNT as 0 if it is not already set, so the folder removal is tried at
        // most seven times.
        output.println("set /a XCOUNT+=1");
        output.println("if exist \"" + makeDefaultDirectory + "\" ( rmdir \"" + makeDefaultDirectory + "\" /s /q )");
        output.println("if exist \"" + makeDefaultDirectory + "\" if %XCOUNT% LSS 7 goto delwait");
        output.print(createPrefJreCfgRewriteCommands(releaseDirectory));
        // Reached after a robocopy failure, after a wait-loop timeout, or normally, so the launch
        // line runs in every case.
        output.println(":exit");
        String rentazoStartCommand = getRentazoStartCommand("default");
        output.println(rentazoStartCommand);

        try (FileWriter fo = new FileWriter(HomeDirectoryUtil.getMakeDefaultAndLaunchScriptFilePath().toFile())) {
            writer.flush();
            writer.close();
            totalString = writer.toString();
            fo.write(totalString);

        } catch (IOException e) {
            log.info("WARNING: Was unable to create a batch script to complete \"make default\" action.", e.getMessage(), e);
        }
        return totalString;
    }

    /**
     * Produces the start prefix, the quoted absolute executable path and the startup arguments
     * unquoted. Example: start "" "C:\R\default\rentazo.exe" -x.
     */
    public static  String getRentazoStartCommand(String productName) {
        StringBuilder builder = new StringBuilder();

        String command = getStartCommand();
        builder.append(command);
        Path rentazoExecutablePath = RentazoStarter.getRentazoExecutablePath(productName).toAbsolutePath().normalize();
        String executeString =rentazoExecutablePath.toAbsolutePath().toString();
        builder.append("\"").append(executeString).append("\"");
        final String[] startupArgs = RentazoUpdate.getStartupArgs();
        if (startupArgs != null) {
            for (String arg : startupArgs) {
                builder.append(" ").append(arg);
            }
        }
        return builder.toString();
    }

    /**
     * On Mac, open -n starts a new instance even if one is already running, and -W waits until it
     * exits.
     */
    public static String getStartCommand() {
        // The empty "" is the window title, so the quoted executable path that follows is not taken as one.
        String command = "start \"\" ";
        if (OSUtil.isMac()) {
            command = "open -n -W ";
        } else if (OSUtil.isUnix()) {
        }
        return command;
    }

    /**
     * Writes the product's commands file, or deletes it when the commands are null or empty.
     * Deleting it keeps synthesizeScriptFile, which reads any existing file, from splicing in
     * stale commands.
     */
    public static void createProductScriptWithCommands(String productScriptCommands, String productName) {
        if (productScriptCommands != null && !productScriptCommands.isEmpty()) {
            FileWriter fileWriter = null;
            try {
                Path commandTxtFile = HomeDirectoryUtil.getProductScriptCommandsTextFilePath(productName);
                log.debug(productScriptCommands);
                fileWriter = new FileWriter(commandTxtFile.toFile());
                fileWriter.write(productScriptCommands);
                // Setting the writer to null after closing keeps the finally block from closing it
                // again; if write throws, finally closes it instead.
                fileWriter.close();
                fileWriter = null;
            } catch (IOException ioe) {
                log.error(ioe.getLocalizedMessage());
                log.error("Failed to create update script for product : "+productName);
            } finally {
                if (fileWriter != null) {
                    try {
                        fileWriter.close();
                    } catch (IOException ioe) {
                        // ignored
                    }
                }
            }
        } else {
            // delete the product commands file
            try {
                Path commandTxtFile = HomeDirectoryUtil.getProductScriptCommandsTextFilePath(productName);
                if (commandTxtFile.toFile().exists()) {
                    Files.delete(commandTxtFile);
                }
            } catch (IOException ioe) {
                log.error(ioe.getLocalizedMessage());
            }
        }
    }

    /**
     * Writes a one-line VBScript that runs its first argument wrapped in double quotes (Chr(34)).
     * Window style 0 hides the window, and False means it does not wait for the program to finish.
     * The script text is returned even if writing the file failed.
     */
    public static String createRunnerScript(Path path) {
        String script = "CreateObject(\"Wscript.Shell\").Run Chr(34) & WScript.Arguments(0) & Chr(34), 0, False";
        try (FileWriter fo = new FileWriter(path.toFile())) {
            fo.write(script);
        } catch (IOException e) {
            log.info("WARNING: Was unable to create the runner script.", e.getMessage(), e);
        }
        return script;
    }
}
