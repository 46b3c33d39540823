/*
 * Resolves the per-user application data folder and the folders beneath it: update, a per-run
 * update_<uuid>, per-product downloading_ and staging_ folders, logs, startup and per-product
 * makeDefault_. Each resolved path is cached in a static field or concurrent map. The find methods
 * create folders on first use, while the get...Path methods only compute paths, so existence
 * checks create nothing. makeReleaseDefault copies the release folder to a temporary folder, turns
 * its default into archive, builds a new default, then writes and starts a script that finishes
 * the swap. A classes.jsa flag passes from the copy step to the organize step, so they must run in
 * that order.
 */
package com.rentazo.updater.util;

import com.rentazo.updater.RentazoUpdate;
import com.rentazo.updater.launcher.ProductInfo;
import com.rentazo.updater.redux.ScriptFileGenerator;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides various file system directory paths for the updater.
 * Also provides some directory manipulation methods.
 */
public class HomeDirectoryUtil {

    private static Logger log  = LoggerFactory.getLogger(HomeDirectoryUtil.class);

    /**
     * Cached base folder. It stays null until findRentazoAppDataDirectory resolves it, and it
     * stays null on an OS matching none of its prefixes, so resolution is tried again on every
     * call there.
     */
    private static Path rentazoAppDataDirectory;
    private static Path updateDirectory;
    /**
     * Cached update_<uuid> folder. removeUUIDUpdateDirectory resets it to null, so the next
     * findUUIDUpdateDirectory recreates it on disk.
     */
    private static Path uuidUpdateDirectory;
    private static Path logDirectory;
    private static Path startupDirectory;
    
    /**
     * Prefixes for per-product folders inside update_<uuid>. For product "release" they give
     * downloading_release and staging_release.
     */
    private static final String PRE_STAGING_FOLDER_PREFIX = "downloading_";
    private static final String STAGING_FOLDER_PREFIX = "staging_";
    /**
     * Script command files are named script_<name>.txt, so the foundation script becomes
     * script_foundation.txt.
     */
    private static final String SCRIPT_COMMANDS_PREFIX = "script_";
    private static final String FOUNDATION_SCRIPT_NAME = "foundation";

    /**
     * Product name to created folder. The downloading and staging maps point inside update_<uuid>,
     * so they are cleared together with it.
     */
    private static ConcurrentHashMap<String, Path> productNameToDownloadingFolder = new ConcurrentHashMap<>();
    private static ConcurrentHashMap<String, Path> productNameToStagingFolder = new ConcurrentHashMap<>();
    /**
     * These folders sit directly under the app-data root, so removeUUIDUpdateDirectory neither
     * deletes them nor clears this map.
     */
    private static ConcurrentHashMap<String, Path> productNameToMakeDefaultFolder = new ConcurrentHashMap<>();
    
    // Files/folders in the release folder to exclude from the default folder
    private static final ArrayList<String> EXCLUDE_FROM_DEFAULT = new ArrayList<String>(Arrays.asList("archive","default","RentazoClient.exe","uninstall.exe","rentazo.exe.vmoptions","dclient.jar","filestokeep.txt","afterInstall.bat","afterInstall.sh",".updater.properties","version.xml"));
    /**
     * Resolved under the app-data root and passed to wscript.exe when the make-default script runs
     * without a console window.
     */
    private static final String RUNNER_SCRIPT_NAME = "runner.vbs";
    /**
     * Set by createTemporaryDirectory when a copy failure mentions classes.jsa.
     * organizeTemporaryDirectory then also leaves that file out of the default folder. It is
     * cleared at the start of each call to createTemporaryDirectory.
     */
    private static AtomicBoolean ignoreClassesJsa = new AtomicBoolean(false);

    /**
     * Chooses the folder by os.name prefix. For example, Mac with user.home /Users/u gives
     * /Users/u/Library/Application Support/Rentazo. Any other OS name leaves the field null and
     * returns null.
     */
    public static Path findRentazoAppDataDirectory() {
        if(rentazoAppDataDirectory == null) {
            String osName = System.getProperty("os.name");
            if(osName.startsWith("Windows")) {
                rentazoAppDataDirectory = findWindowsRentazoAppDataDirectory();
            } else if(osName.startsWith("Mac")) {
                rentazoAppDataDirectory = findMacRentazoAppDataDirectory();
            } else if(osName.startsWith("Linux")) {
                rentazoAppDataDirectory = findLinuxRentazoAppDataDirectory();
            }
        }
        return rentazoAppDataDirectory;
    }

    /**
     * Uses <user.home>/.Rentazo. A creation failure is logged rather than thrown, and the path is
     * still returned.
     */
    private static Path findLinuxRentazoAppDataDirectory() {
        Path rentazoPath = null;

        // on Linux, create directory under user's home directory
        String homeDirectoryString = System.getProperty("user.home");
        //TODO - check if this actually shows up as hidden
        if(homeDirectoryString != null) {
            rentazoPath = Paths.get(homeDirectoryString, ".Rentazo");
        }

        try {
            Files.createDirectories(rentazoPath);
        } catch(IOException e) {
            log.error(rentazoPath != null ? rentazoPath.toString() : "null path", e);
        }

        return rentazoPath;
    }

    /**
     * Returns the path even if creating it failed. The failure is only logged.
     */
    private static Path findMacRentazoAppDataDirectory() {
        String homeDirectoryString = System.getProperty("user.home");
        Path rentazoPath = Paths.get(homeDirectoryString, "Library", "Application Support", "Rentazo");

        try {
            Files.createDirectories(rentazoPath);
        } catch(IOException e) {
            log.error(rentazoPath != null ? rentazoPath.toString() : "null path", e);
        }

        return rentazoPath;
    }

    private static Path findWindowsRentazoAppDataDirectory() {
        Path rentazoPath = null;
        String appDataDirectoryString = System.getenv("APPDATA");

        if(appDataDirectoryString == null) { // APPDATA should be available, but if not find a backup
            String homeDirectoryString = System.getProperty("user.home");

            // on Windows, create directory under user's home directory
            rentazoPath = Paths.get(homeDirectoryString, "AppData", "Roaming", "Rentazo");
        } else {
            rentazoPath = Paths.get(appDataDirectoryString, "Rentazo");
        }

        try {
            Files.createDirectories(rentazoPath);
        } catch(IOException e) {
            log.error(rentazoPath != null ? rentazoPath.toString() : "null path", e);
        }

        return rentazoPath;
    }

    public static Path findRunnerScript() {
        return findRentazoAppDataDirectory().resolve(RUNNER_SCRIPT_NAME);
    }

    /**
     * Path of the update directory, without creating it.
     *
     * @return
     */
    protected static Path getUpdateDirectoryPath() {
        // Gives the same path that findUpdateDirectory caches but creates nothing, so the staging
        // checks below stay free of side effects.
        Path rentazoDir = findRentazoAppDataDirectory();
        return rentazoDir.resolve("update");
    }

    public static Path findUpdateDirectory() throws IOException {

        // Created only on the first call. Later calls return the cached path without checking that
        // it still exists on disk.
        if(updateDirectory == null) {
            
            Path rentazoDir = findRentazoAppDataDirectory();

            // if this directory path doesn't exist yet, then create it
            updateDirectory = rentazoDir.resolve("update");

            Files.createDirectories(updateDirectory);
        }

        return updateDirectory;
    }
    
    private static Path getUUIDUpdateDirectoryPath(String productName) {
        Path updateDir = getUpdateDirectoryPath();
        
        // Builds update/update_<uuidProperty> without creating it. It matches the path
        // findUUIDUpdateDirectory builds and depends only on uuidProperty.
        return updateDir.resolve("update_"+ RentazoUpdate.uuidProperty);
    }

    public static Path findUUIDUpdateDirectory() throws IOException {

        if(uuidUpdateDirectory == null) {
            
            Path updateDir = findUpdateDirectory();
            
            // Creating this also creates the update folder, via findUpdateDirectory.
            uuidUpdateDirectory = updateDir.resolve("update_"+RentazoUpdate.uuidProperty);
            
            Files.createDirectories(uuidUpdateDirectory);
        }

        return uuidUpdateDirectory;
    }

    /**
     * Deletes the per-run folder and forgets it, along with the downloading and staging entries
     * whose paths lie inside it. If findUUIDUpdateDirectory was never called in this process,
     * nothing is deleted, even when the folder exists on disk.
     */
    public static void removeUUIDUpdateDirectory() throws IOException {
        if(uuidUpdateDirectory != null) { // don't init the directory, if not done so
            if(uuidUpdateDirectory.toFile().exists()) {
                FileUtils.deleteDirectory(uuidUpdateDirectory.toFile());
            }

            uuidUpdateDirectory = null;
            productNameToDownloadingFolder.clear();
            productNameToStagingFolder.clear();
        }
    }

    /**
     * Returns the cached folder, or else creates update_<uuid>/downloading_<product>. If two
     * threads race, both compute the same path, and createDirectories accepts an existing folder,
     * so both get an equal result.
     */
    public static Path findDownloadingDirectory(String productName) throws IOException {
        Path productDownloadingDirectory = productNameToDownloadingFolder.get(productName);

        if(productDownloadingDirectory == null) {
            
            Path updateDir = findUUIDUpdateDirectory();
            
            productDownloadingDirectory = updateDir.resolve(PRE_STAGING_FOLDER_PREFIX + productName);

            Files.createDirectories(productDownloadingDirectory);

            productNameToDownloadingFolder.put(productName, productDownloadingDirectory);

        }

        return productDownloadingDirectory;
    }
    
    /**
     * Counterpart of findStagingDirectory that creates nothing. The existence check uses it.
     */
    static Path getStagingDirectoryPath(String productName) {
        Path updateDir = getUUIDUpdateDirectoryPath(productName);
        
        return updateDir.resolve(STAGING_FOLDER_PREFIX + productName);
    }

    public static Path findStagingDirectory(String productName) throws IOException {
        Path productStagingDirectory = productNameToStagingFolder.get(productName);

        if(productStagingDirectory == null) {
            
            Path updateDir = findUUIDUpdateDirectory();
            
            productStagingDirectory = updateDir.resolve(STAGING_FOLDER_PREFIX + productName);
            
            Files.createDirectories(productStagingDirectory);

            productNameToStagingFolder.put(productName, productStagingDirectory);
        }

        return productStagingDirectory;
    }
    
    /**
     * 
     * @param productName
     * 
     * @Return whether the staging directory exists
     */
    private static boolean stagingDirectoryExists(String productName) {
        
        Path stagingPath = getStagingDirectoryPath(productName);
        Path productStagingDirectory = productNameToStagingFolder.get(productName);
        
        // True if either the cached staging path or the computed one exists. A staging folder
        // already on disk is therefore found even before findStagingDirectory has run in this
        // process.
        return ((productStagingDirectory != null && productStagingDirectory.toFile().exists()) || stagingPath.toFile().exists());
        
            
    }
    
    public static boolean stagedVersionFileExists(String productName) throws IOException {
        
        // A missing staging folder short-circuits to false before the update folder is touched.
        if(! stagingDirectoryExists(productName)) {
            return false;
        } else {
         // verifies that staging has a version file
            Path versionFile = getVersionFile(productName);
            // getVersionFile returns null when the update folder can't be found or created.
            if (versionFile == null){
                return false;
            } else {
                return versionFile.toFile().exists();
            }
            
        }
    }
    
    public static Path getVersionFile(String productName){
        Path path;
        try {
            // For product "release" this is <appdata>/update/release/version.xml.
            // findUpdateDirectory may create the update folder as a side effect.
            path = findUpdateDirectory().resolve(productName).resolve("version.xml");
        } catch (Exception e) {
            log.debug(e.toString());
            path = null;
        }
        return path;
    }

    /**
     * @param productName
     * @return
     * @throws IOException
     */
    public static Path getStagedVersionFile(String productName) throws IOException {
        return getVersionFile(productName);
    }

    /**
     * Staged version file of the release folder.
     * @return
     * @throws IOException
     */
    public static Path getStagedReleaseVersionFile() throws IOException {
        return getVersionFile("release");
    }

    public static Path findLogDirectory() throws IOException {
        // Created on first call under the app-data root and cached. Later calls don't recheck the
        // disk.
        if(logDirectory == null) {

            Path rentazoDir = findRentazoAppDataDirectory();

            // if this directory path doesn't exist yet, then create it
            logDirectory = rentazoDir.resolve("logs");

            Files.createDirectories(logDirectory);
        }

        return logDirectory;
    }

    public static Path findStartupDirectory() throws IOException {
        // Same lazy creation and caching as the log folder, for <appdata>/startup.
        if(startupDirectory == null) {

            Path rentazoDir = findRentazoAppDataDirectory();

            // if this directory path doesn't exist yet, then create it
            startupDirectory = rentazoDir.resolve("startup");

            Files.createDirectories(startupDirectory);
        }

        return startupDirectory;
    }
    
    /**
     * Get the foundation script text file path
     * @return
     * @throws IOException
     */
    public static Path getFoundationScriptTextFilePath() throws IOException {
        // For example, update/update_<uuid>/script_foundation.txt. This creates the uuid folder if
        // it isn't cached yet.
        return findUUIDUpdateDirectory().resolve(SCRIPT_COMMANDS_PREFIX + FOUNDATION_SCRIPT_NAME + ".txt");
    }
    
    public static Path getProductScriptCommandsTextFilePath(String productName) throws IOException {
        return findUUIDUpdateDirectory().resolve(SCRIPT_COMMANDS_PREFIX + productName + ".txt");
    }
    
    /**
     * This will perform a quick check if the staged update script exists
     * @param productName
     * @return
     * @throws IOException
     */
    public static boolean productUpdateExists(String productName) throws IOException {
        // Checks existence without creating, so asking about an unknown product leaves no empty
        // staging folder behind.
        if (! stagingDirectoryExists(productName)) {
            return false;
        } else {
            // make sure the staging directory isn't empty and there is a script.txt file for the product
            File[] stagingContent = findStagingDirectory(productName).toFile().listFiles();
            // listFiles returns null for a non-directory or on an I/O error. A null or empty
            // listing, or a missing script_<product>.txt in the uuid folder, all count as no
            // update.
            return ((stagingContent != null) && (stagingContent.length > 0) &&(getProductScriptCommandsTextFilePath(productName).toFile().exists()));
        }
        
       
    }
    
    public static Path getMakeDefaultAndLaunchScriptFilePath() throws IOException {
        Path appDataDirectory = findRentazoAppDataDirectory();
        
        String fileName = null;
        
        String osName = System.getProperty("os.name");
        // Windows gets a .bat and Mac or Linux get a .sh in the app-data root. Any other OS
        // returns null, which makeReleaseDefault treats as having no script.
        if(osName.startsWith("Windows")) {
            fileName = "makeDefaultAndLaunch.bat";
        } else if(osName.startsWith("Mac") || osName.startsWith("Linux")) {
            fileName = "makeDefaultAndLaunch.sh";
        } else {
            // TODO throw error
            return null;
        }
        
        return appDataDirectory.resolve(fileName);        
    }
    
    public static Path findReleaseDirectory(String productName) {
        return SystemUtil.getExecutionPath(productName);
    }
    
    public static Path findMakeDefaultStagingDirectory(String productName) throws IOException {
        // Cached per product. The folder is created directly under the app-data root, outside
        // update_<uuid>.
        Path productStagingDirectory = productNameToMakeDefaultFolder.get(productName);

        if(productStagingDirectory == null) {
            
            Path rentazoDir = findRentazoAppDataDirectory();
            
            productStagingDirectory = rentazoDir.resolve("makeDefault_" + productName);
            
            Files.createDirectories(productStagingDirectory);

            productNameToMakeDefaultFolder.put(productName, productStagingDirectory);
        }

        return productStagingDirectory;
    }

    public static Path findTemporaryReleaseDirectory(String productName) throws IOException {
        // The temporary folder is not created here. FileUtils.copyDirectory creates it when the
        // release folder is copied in.
        return findMakeDefaultStagingDirectory(productName).resolve("temporary");
    }
    
    private static Path findTempArchiveDirectory(String productName) throws IOException {
        // Holds the previous default folder after organizeTemporaryDirectory moves it.
        return findTemporaryReleaseDirectory(productName).resolve("archive");
    }
    
    private static Path findTempDefaultDirectory(String productName) throws IOException {
        // Rebuilt from the temporary copy of the release folder, minus excluded names.
        return findTemporaryReleaseDirectory(productName).resolve("default");
    }
    
    /**
     * Creates a temporary folder, backs up the release folder contents to default, puts the current default into archive, and then makes the default the release
     * @param productInfo
     * @param log
     * @return
     */
    public static boolean makeReleaseDefault(ProductInfo productInfo, Logger log) {
        //Get the product name from the product info
        String productName = productInfo.getProductName();
        
        // Get the release directory
        Path releaseDirectory = findReleaseDirectory(productName).toAbsolutePath().normalize();
        
        // Create the make default folder
        Path makeDefaultDirectory;
        Path temporaryDirectory;
        try {
            makeDefaultDirectory = findMakeDefaultStagingDirectory(productName);
            // makeDefault_<product> is created here. The temporary folder beneath it is filled by
            // the copy that follows.
            temporaryDirectory = findTemporaryReleaseDirectory(productName);
            // copy the contents of the release directory to the temporary staging folder
            boolean createdTemporaryDirectory = createTemporaryDirectory(releaseDirectory,temporaryDirectory,log);
            // On this failure path the temporary folder is left as is. Only the organize step
            // below deletes it.
            if (! createdTemporaryDirectory) {
                log.info("WARNING: Could not create temporary staging directory for make default.");
                return false;
            }
        } catch (IOException e) {
            log.info("WARNING: Could not create temporary staging directory for make default.", e.getMessage(), e);
            return false;
        }
        
        // Make temp. default folder and temp. archive folders and backup files
        boolean organizedTemporaryDirectory = organizeTemporaryDirectory(productName, temporaryDirectory, log);
        // If organizing fails, the partly rearranged temporary folder is deleted so the next
        // attempt starts from a fresh copy. The release folder has only been read so far.
        if (! organizedTemporaryDirectory) {
            if (temporaryDirectory.toFile().exists()) {
                try {
                    FileUtils.deleteDirectory(temporaryDirectory.toFile());
                } catch (IOException e) {
                    log.info("WARNING: Attempted to delete \"temporary\" folder but was unable to.", e.getMessage(), e);
                }
            }
            return false;
        }
        
        
        // Create the script that makes the default and launches
        ScriptFileGenerator.createBatchScriptToMakeDefaultAndLaunch(releaseDirectory, temporaryDirectory, makeDefaultDirectory, log, new FileUtil());
        
        // Run script in cmd
        Path makeDefaultScript = null;
        try {
            // A null path or a missing script file skips launching, and the method returns false.
            makeDefaultScript = getMakeDefaultAndLaunchScriptFilePath();
        } catch (IOException e) {
            log.info("WARNING: Could not find make default script.",e.getMessage(),e);
        }
        
        if(makeDefaultScript != null && makeDefaultScript.toFile().exists()) {
            // runMakeDefaultScript returns true on failure, so false here means no launch threw.
            // On a non-Windows host nothing is started, yet true is still returned once the script
            // file exists.
            boolean makeDefaultFailed = runMakeDefaultScript(log);
            if(! makeDefaultFailed) {
                return true;
            } else {
                log.info("WARNING: Failed to run script to complete \"make default\" action. Your temporary folder should be renamed to \"release\" to complete the make default action.");
            }
        }
        
        return false;
    }
    
    /**
     * Returns true only when starting a process threw IOException. The method does not wait for
     * the script, so a false result means it was launched, not that it finished.
     */
    private static boolean runMakeDefaultScript(Logger log) {
        boolean scriptFailed = false;
        try {
            // find the script txt
            Path updateScript = getMakeDefaultAndLaunchScriptFilePath();
            // Only Windows starts anything here. Elsewhere the method returns false without
            // running the script.
            if((updateScript != null) && updateScript.toFile().exists() && OSUtil.isWindows()) {

                // by default run without a dos window
                if(Boolean.getBoolean("showDOSWindow")) {
                    // launch with a visible dos window
                    log.debug("CMD: cmd /c start \"\" <updateScript>");
                    // The empty "" argument fills start's window-title slot, so the script path is
                    // run rather than taken as a title.
                    new ProcessBuilder("cmd", "/c", "start", "", updateScript.toString()).start();
                } else {
                    // runner.vbs must exist before wscript.exe is given its path, so it is ensured
                    // first.
                    RentazoUpdate.ensureRunnerScriptExists();
                    String runnerScript = HomeDirectoryUtil.findRunnerScript().toAbsolutePath().toString();
                    // on Windows when not showing the DOS console window
                    log.debug("CMD: wscript.exe <runnerScript> <updateScript>");
                    new ProcessBuilder("wscript.exe", runnerScript, updateScript.toString()).start();
                }
            }
        } catch(IOException e) {
            scriptFailed = true;
            log.info("Could not make default using script.");
            log.error(e.getLocalizedMessage());
        }
        
        return scriptFailed;
    }
    
    private static boolean createTemporaryDirectory(Path releaseDirectory, Path temporaryDirectory, Logger log) {
        // Reset first so a classes.jsa failure from an earlier call doesn't make
        // organizeTemporaryDirectory drop that file this time.
        ignoreClassesJsa.set(false);
        try {
            // Copies the release folder recursively. The filter drops any entry whose name
            // contains Service.exe, e.g. XService.exe.
            FileUtils.copyDirectory(releaseDirectory.toFile(), temporaryDirectory.toFile(), new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    return !pathname.getName().contains("Service.exe");
                }
            });
        } catch (IOException | IllegalArgumentException e) {
            // Set ignore flag if the exception is related to classes.jsa, because we may want to retry without copying classes.jsa
            ignoreClassesJsa.set((e.getMessage() != null) && (e.getMessage().contains("classes.jsa")));
            
            // If exception is not related to classes.jsa, then message and stop
            if( ! ignoreClassesJsa.get()) {
                // Any failure not mentioning classes.jsa ends the attempt, and makeReleaseDefault
                // returns false.
                log.info("WARNING: Was not able to copy the release folder contents into a temporary folder for processing archive and default. Aborting attempt to update default and archive folders... ",e.getMessage(),e);
                return false;
            } else { // Otherwise message and continue
                log.info("WARNING: Was not able to copy the release folder contents into a temporary folder for processing archive and default. Will make another attempt without classes.jsa...",e.getMessage(),e);
            }
        }
        
        // copy the contents of the release directory to the temporary staging folder ignoring classes.jsa
        if(ignoreClassesJsa.get()) {
            try {
                // The second pass copies into the same temporary folder, overwriting whatever the
                // first pass left. It also drops classes.jsa in any letter case.
                FileUtils.copyDirectory(releaseDirectory.toFile(), temporaryDirectory.toFile(), new FileFilter() {
                    @Override
                    public boolean accept(File pathname) {
                        return !(pathname.getName().equalsIgnoreCase("classes.jsa") || pathname.getName().contains("Service.exe"));
                    }
                });
            } catch (IOException | IllegalArgumentException e) {
                log.info("WARNING: Was not able to copy the release folder contents into a temporary folder for processing archive and default while ignoring classes.jsa. Aborting attempt to update default and archive folders... ",e.getMessage(),e);
                return false;
            }
        }

        // True means the temporary folder holds the release contents, possibly without
        // classes.jsa, which the flag records.
        return true;
    }
    
    /**
     * Must run after createTemporaryDirectory for the same product, since it reads the classes.jsa
     * flag that call sets.
     */
    private static boolean organizeTemporaryDirectory(String productName, Path temporaryDirectory, Logger log) {
        FileUtil fileUtil = new FileUtil();
        try {
            Path archiveTempDirectory = findTempArchiveDirectory(productName);
            Path defaultTempDirectory = findTempDefaultDirectory(productName);
            
            // An old archive is removed first because moveDirectory throws when its destination
            // already exists.
            if(fileUtil.exists(archiveTempDirectory)) {
                FileUtils.deleteDirectory(archiveTempDirectory.toFile());
            }
            // The default folder copied in from the release becomes archive, e.g.
            // temporary/default moves to temporary/archive.
            if(fileUtil.exists(defaultTempDirectory)) {
                // rename the default folder in the temp directory to archive
                FileUtils.moveDirectory(defaultTempDirectory.toFile(), archiveTempDirectory.toFile());
            }
            
            // handle classes.jsa
            final ArrayList<String> excludeFromDefault = new ArrayList<String>(EXCLUDE_FROM_DEFAULT);
            // The constant list is copied so that adding classes.jsa never changes it for later
            // calls.
            if(ignoreClassesJsa.get()) {
                excludeFromDefault.add("classes.jsa");
            }
            
            // Fills a new temporary/default from temporary. The "archive" and "default" entries in
            // the exclude list keep those two folders from being copied into default.
            FileUtils.copyDirectory(temporaryDirectory.toFile(), defaultTempDirectory.toFile(), new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    boolean accept = true;
                    for(String filesToExclude : excludeFromDefault) {
                        // Matching uses endsWith, so any name ending in an entry is dropped. For
                        // example, "oldversion.xml" is excluded along with "version.xml".
                        if(pathname.getName().endsWith(filesToExclude)) {
                            accept = false;
                            log.debug("Exluding release file from default folder: {}",pathname);
                        }
                    }
                    return accept;
                }
            });
        } catch (IOException e) {
            // Failures here leave the release folder unchanged, because only the temporary copy
            // was rearranged.
            log.info("WARNING: Didn't properly override the default folder. Your release folder is unchanged.",e.getMessage(),e);
            return false;
        }
        
        return true;
    }

}
