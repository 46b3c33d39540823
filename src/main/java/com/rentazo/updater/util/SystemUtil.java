/*
 * Collects static helpers the updater uses to find, read and write its property files, work out
 * server addresses and ports, and coordinate update work on disk. Product folders come from
 * getExecutionPath, which starts at executionFolder (or the working directory) and adds a folder
 * from getProductPath, so setExecutionFolder must run before any lookup that should use it.
 * Startup and brand properties are each loaded once into static caches that all later getters
 * share. Server and port getters read the startup file first and fall back to the brand file.
 * Update coordination uses a script file per updater UUID, a marker file named .updater_lock, and
 * the Windows taskkill command.
 */
package com.rentazo.updater.util;

import com.rentazo.updater.JarTamperVerifier;
import com.rentazo.updater.RentazoUpdate;
import com.rentazo.updater.Util;
import com.rentazo.updater.launcher.ProductInfo;
import com.rentazo.updater.launcher.ProductTypeEnum;
import com.rentazo.updater.regionselect.Region;
import com.rentazo.updater.regionselect.RegionDetect;

import java.awt.Image;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryUsage;
import java.nio.channels.FileLock;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.ImageIcon;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SystemUtil {
    private static Logger log = LoggerFactory.getLogger(SystemUtil.class);
    /**
     * Cache for the startup file, filled by the first getStartupProperties call that loads without
     * error, or replaced through setStartupProperties. While it stays null, each getter tries the
     * disk again.
     */
    private static Properties startupProperties;
    /**
     * Cache for Brand.properties read out of rentazo.jar. Once it is set, no code here clears it,
     * so it holds for the rest of the process.
     */
    private static Properties brandProperties;
    // leading part (major.minor) of a package version
    private static final String packagePattern = "^\\d+\\.\\d*";
    /**
     * One match per %NAME%; the name holds no %.
     */
    private static final String WINDOWS_ENV_REGEX = "%[^%]+%";

    // Allows for the FA or FATS bin, etc. to be used as the path of record. If this is
    // NOT set, then all the relative paths are relative to where the local executable is.
    private static String executionFolder = null;

    /**
     * File names and keys shared with callers. They are public so other classes build the same
     * names instead of repeating the strings.
     */
    public static final String VERSION_FILE = "version.xml";
    public static final String STARTUP_FILE_NAME = "startup.properties";

    // Rentazo
    public static final String MAIN_SERVER_ID_STRING = "MainServerIP";
    public static final String MAIN_SERVER_PORT_STRING = "MainServerPort";

    // SAC
    public static final String UPDATE_SERVER_ID_STRING = "UpdateServerIP";
    public static final String UPDATE_SERVER_PORT_STRING = "UpdateServerPort";

    /**
     * isSAC compares the brand CompanyName with these constants. SAC_COMPANY_KEY is the
     * startup-file key that getCompanyName reads for SAC builds.
     */
    private static final String SAC_COMANY_NAME = "SAC";
    private static final String SAC_COMPANY_PREFIX = SAC_COMANY_NAME + "-";
    private static final String SAC_COMPANY_KEY = "saccompany";

    /**
     * Keys in the per-version statistics file, read through getStatistics_int and
     * getStatistics_long.
     */
    public static final String LAUNCH_COUNT_PROPERTY = "LaunchCount";
    public static final String RUNNING_HOURS_PROPERTY = "RunningHours";
    public static final String TIME_STAMP_MILLIS_PROPERTY = "TimeStamp.Millis";


    // last launched etc properties
    public static final String DEFAULT = "default";
    /**
     * RELEASE is also the folder name for the "rentazo" product and the parent of the "default"
     * product, so .updater.properties sits in <base>/release.
     */
    public static final String RELEASE = "release";
    public static final String UPDATER_FILE_NAME = ".updater.properties";
    public static final String LAST_LAUNCHED = "last.launched.package";

    public static final String UPDATE_HOUR = "updateHour";
    public static final String UPDATE_MINUTE = "updateMinute";

    /**
     * Keys below are read from .packageInfo.properties in the product folder, or in the staging
     * folder for staged info.
     */
    public static final String PACKAGE_INFO_FILE_NAME = ".packageInfo.properties";
    public static final String PINFO_VERSION = "version";
    public static final String PACKAGE_VERSION = "packageVersion";
    public static final String NAME = "name";
    public static final String DESCRIPTION = "description";
    public static final String PACKAGE = "package";
    public static final String LEARN_MORE_URL = "learnMoreURL";
    public static final String MANDATORY_DATE = "mandatory";
    public static final String PACKAGE_TYPE = "productType";
    public static final String CACERT_VERSION = "cacertVersion";



    private static FileLock fileLock = null;

    /**
     * Resolve any environment variables like %HOME%
     *
     * @param buffer
     * @return
     */
    public static String resolveEnvironmentVariables(String buffer)
    {
        // Exactly one branch runs. On an OS that none of the checks matches, the buffer comes back
        // unchanged. Only the Windows branch changes the text.
        if (OSUtil.isWindows())
        {
            buffer =  resolveWindowsVariables(buffer);
        }
        else if (OSUtil.isUnix())
        {
            buffer =  resolveLinuxEnvironmentVariables(buffer);
        }
        else if (OSUtil.isMac())
        {
            buffer =  resolveOSXEnvironmentVariables(buffer);
        }
        return buffer;
    }

    private static String resolveOSXEnvironmentVariables(String buffer)
    {
        //We don't currently actively support this functionality on OS X
        log.info("Resolving environment varaibles on OS X is not supported currently");
        return buffer;
    }

    private static String resolveLinuxEnvironmentVariables(String buffer)
    {
        //We don't currently actively support this functionality on Linux
        log.info("Resolving environment varaibles on Linux is not supported currently");
        return buffer;
    }

    private static String resolveWindowsVariables(String buffer)
    {
        // Each %NAME% is resolved in turn. For example, "%APPDATA%\x" looks up APPDATA and
        // replaces "%APPDATA%". A variable that is unset or empty is left as it is.
        Pattern pattern = Pattern.compile(WINDOWS_ENV_REGEX);
        // The matcher scans the original string, not the reassigned buffer, so every %NAME%
        // present at the start is visited once per occurrence. A name that appears twice is
        // replaced on its first visit, and the second visit then finds nothing left to replace.
        Matcher matcher = pattern.matcher(buffer);

        while(matcher.find())
        {
            String env = matcher.group();
            env = env.replace("%", "");
            String path = System.getenv(env);
            if(path != null && !path.isEmpty())
            {
                // replaceAll reads backslashes and dollar signs in the replacement as escapes and
                // group references. Doubling backslashes and escaping $ makes them literal, so
                // C:\Users stays C:\Users after the replacement.
                path = path.replace("\\", "\\\\");
                path = path.replace("$", "\\$");
                log.debug("Window's Environment Variable Resolution");
                log.debug(env + ": " + path);
                log.debug("     old: " + buffer);
                // Pattern.quote makes the %NAME% text match literally, and replaceAll changes
                // every copy of it in the buffer at once.
                buffer = buffer.replaceAll(Pattern.quote(matcher.group()), path);
                log.debug("resolved: " + buffer);
            }
            else
            {
                log.debug("Could not find a Windows environment variable for " + env);
            }
        }
        return buffer;
    }

    /**
     * Returns the script path without asking for the update folder to be found, so the path may
     * point into a folder that does not exist yet.
     */
    public static Path getUpdateScriptFilePath() {
        return getUpdateScriptFilePath(false);
    }

    public static Path getUpdateScriptFilePath(boolean createContainingUpdateFolder) {
        String osName = System.getProperty("os.name");
        String fileName = "";

        // The name carries the updater UUID, so each updater instance has its own script. For
        // example, on Windows with UUID u1 the name is update_u1.bat. On an OS that is neither
        // Windows, Mac nor Linux the name stays empty, and resolving "" gives the update directory
        // path itself.
        if (osName.startsWith("Windows"))
        {
            fileName = "update_" + RentazoUpdate.uuidProperty + ".bat";
        }
        else if (osName.startsWith("Mac") || osName.startsWith("Linux"))
        {
            fileName = "update_" + RentazoUpdate.uuidProperty + ".sh";
        }

        // findUpdateDirectory can throw IOException. In that case the error is logged and the code
        // falls through to getUpdateDirectoryPath, so a path is still returned.
        if (createContainingUpdateFolder) {
            try {
                return HomeDirectoryUtil.findUpdateDirectory().resolve(fileName);
            }
            catch (IOException e) {
                log.error(e.getLocalizedMessage(), e);
            }
        }

        return HomeDirectoryUtil.getUpdateDirectoryPath().resolve(fileName);
    }

    public static boolean updatesDownloaded()
    {
        // True only when this instance's script exists. A script left by another UUID does not
        // count.
        return getUpdateScriptFilePath().toFile().exists();
    }

    public static void removeOldScriptFile()
    {
        try {
            Path scriptFilePath = getUpdateScriptFilePath();

            // deleteIfExists does nothing when the file is absent. An I/O failure is logged, not
            // thrown, so callers never see it.
            Files.deleteIfExists(scriptFilePath);
        }
        catch (IOException ioe){
            log.error(ioe.getMessage(), ioe);
        }
    }

    public static void removeOldFoundationFile()
    {
        try {
            // Same pattern as removeOldScriptFile, for the foundation script text file that
            // HomeDirectoryUtil locates.
            Path foundationScriptPath =  HomeDirectoryUtil.getFoundationScriptTextFilePath();

            Files.deleteIfExists(foundationScriptPath);
        }
        catch (IOException ioe){
            log.error(ioe.getMessage(), ioe);
        }
    }

    public static void dumpMemorySettings()
    {
        // Each figure is read from Runtime or the memory MX bean at the moment of the call, so
        // repeated dumps can differ. The whole text goes out as one debug entry.
        StringBuilder javaMemString = new StringBuilder("** Memory **").append(System.lineSeparator());
        Long javaFreeMem = Runtime.getRuntime().freeMemory();
        Long javaTotalMem = Runtime.getRuntime().totalMemory();
        Long javaMaxMem = Runtime.getRuntime().maxMemory();
        Integer processors = Runtime.getRuntime().availableProcessors();

        javaMemString.append("JAVA Free Memory: ").append(javaFreeMem.toString()).
                append(" bytes" + System.lineSeparator());
        javaMemString.append("JAVA Initial Memory (-Xms): ").append(javaTotalMem.toString()).
                append(" bytes (heap)" + System.lineSeparator());
        javaMemString.append("JAVA Max Memory (-Xmx): ").append(javaMaxMem.toString()).append(" bytes (heap)" +
                System.lineSeparator());
        javaMemString.append("JAVA available processors: ").append(processors.toString()).append(System.lineSeparator());

       MemoryMXBean memoryMXBean = ManagementFactory.getMemoryMXBean();
       if (memoryMXBean != null)
       {
           MemoryUsage heapMemoryUsage = memoryMXBean.getHeapMemoryUsage();
           MemoryUsage nonHheapMemoryUsage = memoryMXBean.getNonHeapMemoryUsage();
           int gcFinalCount = memoryMXBean.getObjectPendingFinalizationCount();

           javaMemString.append("JAVA GC finalization count: " + gcFinalCount + System.lineSeparator());

           javaMemString.append("JAVA heap used: " + heapMemoryUsage.getUsed() + " bytes" + System.lineSeparator());
           javaMemString.append("JAVA non heap used: " + nonHheapMemoryUsage.getUsed() + " bytes" + System.lineSeparator());
       }

        javaMemString.append(System.lineSeparator());

        log.debug(javaMemString.toString());
    }

    public static long getFreeMemoryBytes()
    {
        Runtime rt = Runtime.getRuntime();
        long maxMemory = rt.maxMemory();
        long allocatedMemory = rt.totalMemory();
        long freeMemory = rt.freeMemory();
        // Free memory plus the heap the JVM may still grow into. For example, max 1024 MB, total
        // 256 MB and free 100 MB give 100 + (1024 - 256) = 868 MB.
        return freeMemory + (maxMemory - allocatedMemory);
    }

    /**
     * check the startup properties file for a 'region' key.
     * If the key is missing, the region is guessed and returned; the fact is logged.
     *
     * @return the guessed region if the property does not exist, null otherwise.
     */
    public static synchronized Region checkStartupPropertiesForRegion() {
        // Called first to fill the cache, because the check below reads the field directly. If
        // loading fails, the field stays null and the region is guessed.
        getStartupProperties();
        if (startupProperties == null || startupProperties.containsKey("region") == false) {
            log.debug("Startup Properties file does not contain region key. Will guess region and prompt user for confirmation.");
            return RegionDetect.getRegion();
        } else {
            log.debug("Startup Properties file DOES contain region key. Will NOT guess region.");
            return null;
        }
    }

    /**
     * Sets the realized startup properties based on the entire startup file parsing, not just product level
     * @param props
     */
    public static synchronized void setStartupProperties(Properties props) {
        // Replaces the cache that every startup-based getter reads. Passing null makes the next
        // getStartupProperties call load from disk again.
        startupProperties = props;
    }

    public static synchronized Properties getStartupProperties() {

        // Loads only on the first call, or while earlier attempts have failed and left the cache
        // null.
        if (startupProperties == null) {
            try {
                File startupFile = null;
                // A name that contains the platform separator is taken as a full path. A bare name
                // is looked up in the startup directory first.
                String startupFileName = StartupFile.getStartupFileName();

                if (startupFileName.contains(File.separator)) {
                    startupFile = new File(startupFileName);
                }
                else {
                    startupFile = HomeDirectoryUtil.findStartupDirectory().resolve(startupFileName).toFile();
                }

                // Ensure that we have a valid startup file (first in startup directory, then in the current directory,
                // and finally in the startup.properties file in the current directory)
                if (!startupFile.exists()) {
                    // Fallbacks: the name relative to the working directory, then
                    // startup.properties in the working directory. The last choice is used even if
                    // it does not exist, and opening it then fails below.
                    startupFile = new File(startupFileName);
                    if (!startupFile.exists()) {
                        startupFile = new File(STARTUP_FILE_NAME);
                    }
                }

                // The cache is assigned only once the stream has opened, so a missing file leaves
                // it null. A failure during load leaves a partly filled, non-null set cached.
                try (FileInputStream startupIS = new FileInputStream(startupFile)) {
                    startupProperties = new Properties();
                    startupProperties.load(startupIS);
                }
            } catch (Exception e) {
                // Every failure is logged and swallowed, so callers must handle a null result.
                log.error(e.getLocalizedMessage());
            }
        }

        return startupProperties;
    }

    public static synchronized Path getStartupPropertiesFile() {
        // Applies the same lookup order as getStartupProperties but returns the path without
        // reading it. The result is null only when an exception comes before any assignment.
        Path startupFile = null;
        try {
            String startupFileName = StartupFile.getStartupFileName();

            if (startupFileName.contains(File.separator)) {
                startupFile = Paths.get(startupFileName);
            }
            else {
                startupFile = HomeDirectoryUtil.findStartupDirectory().resolve(startupFileName);
            }

            // Ensure that we have a valid startup file (first in startup directory, then in the current directory,
            // and finally in the startup.properties file in the current directory)
            if (!Files.exists(startupFile)) {
                startupFile = Paths.get(startupFileName);
                if (!Files.exists(startupFile)) {
                    startupFile = Paths.get(STARTUP_FILE_NAME);
                }
            }
        } catch (Exception e) {
            log.error(e.getLocalizedMessage());
        }

        return startupFile;
    }

    // The brand properties are cached after the first load.
    private static Properties getBrandProperties(String productName) {
        // Reads from the execution path, not from staging.
        return getBrandProperties(productName, false);
    }

    // Optionally reads the brand properties from the STAGED version.
    private static Properties getBrandProperties(String productName, boolean getStagedVersion) {
        // One cache serves every product name and both the staged and unstaged paths, so whichever
        // call loads first decides the content for all later calls. The cache is only filled when
        // rentazo.jar exists. A jar without the Brand.properties entry leaves an empty set cached.
        if (brandProperties == null) {
            try {
                // For example, product "rentazo" reads <base>/release/rentazo.jar when unstaged,
                // or rentazo.jar in that product's staging directory when staged.
                Path executionPath =  getStagedVersion ? HomeDirectoryUtil.getStagingDirectoryPath(productName) :
                                                         getExecutionPath(productName);
                Path rentazoPath = executionPath.resolve("rentazo.jar");
                // When the jar is absent the cache stays null, so a later call, possibly for
                // another product or path, can still fill it.
                if(Files.exists(rentazoPath)) {
                    brandProperties = new Properties();


                    try (JarFile jarFile = new JarFile(rentazoPath.toFile())) {
                        // The entry is read straight out of the jar archive, not from the
                        // classpath.
                        JarEntry entry = jarFile.getJarEntry("com/rentazo/fa/resources/Brand.properties");

                        if(entry != null) {
                            try (InputStream in = jarFile.getInputStream(entry)) {
                                brandProperties.load(in);
                            }
                        }
                    }
                }
            }catch(Exception e) {
                log.error(e.getLocalizedMessage(), e);
            }
        }

        return brandProperties;
    }

    public static String getJVMArchitecture() {
        String arch = "";

        // The result joins an OS part and a bitness part, for example "win64" or "mac64". If
        // neither part matches, the string stays empty. If only one matches, it stands alone, such
        // as "32".
        if (OSUtil.isWindows()) {
            arch += "win";
        }
        else if (OSUtil.isMac()) {
            arch += "mac";
        }
        else if (OSUtil.isUnix()) {
            arch += "unix";
        }

        if (OSUtil.isJVM32bit()) {
            arch += "32";
        }
        else if (OSUtil.isJVM64bit()) {
            arch += "64";
        }

        return arch;
    }

    public static String getDomain(String productName) {
        String domain = "";

        // When the startup file loaded, only its Domain key counts. The brand DefaultDomain is
        // used only when no startup properties exist at all.
        Properties props = getStartupProperties();
        if (props == null) {
            // no startup properties: take the DefaultDomain property from the Brand properties.
            props = getBrandProperties(productName);
            if (props != null) {
                domain = props.getProperty("DefaultDomain");
            }
        }
        else {
            domain = props.getProperty("Domain");
        }

        // A missing key is turned into "", so callers never get null.
        if (domain == null) {
            log.info("domain is NULL for productName=" + productName);
            domain = "";
        }

        return domain;
    }

    /** determine if this is a SAC build
     * by looking at the brand company name, which is SAC or starts with SAC-
     *
     * @param productName
     * @return true if SAC build
     */
    public static boolean isSAC(String productName) {
        // A null CompanyName gives false. The "SAC" check ignores case but the "SAC-" prefix check
        // does not, so "sac" and "SAC-East" match while "sac-east" does not.
        String companyName = "";
        Properties props = getBrandProperties(productName);
        if (props != null) {
            companyName = props.getProperty("CompanyName");
        }
        boolean isSACBuild = false;
        if (SAC_COMANY_NAME.equalsIgnoreCase(companyName)
                || (companyName != null && companyName.startsWith(SAC_COMPANY_PREFIX))) {
            isSACBuild = true;
        }

        return isSACBuild;
    }
    public static String getCompanyName(String productName) {
        return getCompanyName(productName, false);
    }

    public static String getCompanyName(String productName, boolean getStagedVersion) {
        // "rentazo" is kept only when no brand properties are available. If the brand file exists
        // without a CompanyName key, the result is null.
        String company = "rentazo";

        // The staged flag only matters when the brand cache is still empty, because the cache
        // serves both paths.
        Properties props = getBrandProperties(productName, getStagedVersion);
        if (props != null) {

            log.info("retrieved brand properties: ");

            company = props.getProperty("CompanyName");

            log.info("getCompanyName: " + company);

            // Boolean.getBoolean reads the JVM system property named SAC, which is true when it is
            // set to "true", for example with -DSAC=true. Either that or a SAC brand makes the
            // company come from the startup file.
            if (Boolean.getBoolean(SAC_COMANY_NAME) || isSAC(productName)) {
                Properties startupProps = getStartupProperties();
                if (startupProps != null) {
                    // For SAC builds the brand name is replaced: saccompany when it is set and not
                    // empty, otherwise "". With no startup properties the result is also "".
                    String sacCompany = startupProps.getProperty(SAC_COMPANY_KEY);
                    if (sacCompany != null && !sacCompany.isEmpty()) {
                        company = sacCompany;
                    } else {
                        // no SAC Company, company is ""
                        company = "";
                    }
                } else {
                    log.info("getCompanyName no startupProperties" + company);
                    company = "";
                }
            }
        }
        else {
            log.info("DID NOT retrieve brand properties: ");
        }

        return company;
    }

    public static String getUserName() {
        // Returns null when the startup file lacks Username, and "" only when no startup
        // properties exist.
        String userName = "";

        Properties props = getStartupProperties();
        if (props != null) {
            userName = props.getProperty("Username");
        }

        return userName;
    }

    /**
     * Get the update server IP address from the startup file key 'UpdateServerIP',
     * falling back to the brand properties.
     *
     * @return
     */
    public static String getIP() {
        // Reads UpdateServerIP. An empty or missing value, or no startup file, falls back to the
        // brand file.
        String ip = null;

        Properties props = getStartupProperties();
        if (props != null) {
            ip = props.getProperty(UPDATE_SERVER_ID_STRING);
        }
        // fall back to the brands if no update server is found in the startup.properties
        if (props == null || ip == null || ip.isEmpty()) {
            // The fallback always reads the brand properties under the product name "rentazo",
            // whatever product is running.
            props = getBrandProperties("rentazo");
            if (props != null) {
                ip = props.getProperty(UPDATE_SERVER_ID_STRING);
            }
        }
        if (ip != null) {
            ip = ip.trim();
        }
        return ip;
    }

    public static String getIP(int index) {
        String ip = null;

        Properties props = getStartupProperties();
        if (props != null) {
            // The index is appended to the key. For example, index 2 reads MainServerIP2, first
            // from the startup file and then from the brand file.
            ip = props.getProperty(MAIN_SERVER_ID_STRING + index);
        }

        if (props == null || ip == null || ip.isEmpty()) {
            props = getBrandProperties("rentazo");
            if (props != null) {
                ip = props.getProperty(MAIN_SERVER_ID_STRING + index);
            }
        }
        if (ip != null) {
            ip = ip.trim();
        }

        return ip;
    }

    public static int getPort() {
        // -1 marks "not found". It also triggers the brand fallback, so a startup value that
        // parses to -1 is treated like a missing one.
        int port = -1;

        Properties props = getStartupProperties();
        if (props != null) {
            String portStr = props.getProperty(UPDATE_SERVER_PORT_STRING);
            if (portStr != null && !portStr.isEmpty()) {
                try {
                    // NumberFormat follows the default locale and stops at the first character it
                    // cannot use. "8080" gives 8080, "80ab" gives 80, and in an English locale
                    // "8,080" gives 8080. A text with no leading number throws ParseException,
                    // which is logged and leaves -1.
                    port = (NumberFormat.getInstance().parse(portStr)).intValue();
                } catch (ParseException e) {
                    log.error(e.getLocalizedMessage(), e);
                }
            }
        }

        // The fallback always reads the brand file under the product name "rentazo".
        if (props == null || port == -1) {
            props = getBrandProperties("rentazo");
            if (props != null) {
                String portStr = props.getProperty(UPDATE_SERVER_PORT_STRING);
                if (portStr != null && !portStr.isEmpty()) {
                    try {
                        port = (NumberFormat.getInstance().parse(portStr)).intValue();
                    } catch (ParseException e) {
                        log.error(e.getLocalizedMessage(), e);
                    }
                }
            }
        }

        return port;
    }

    public static int getPort(int index) {
        int port = -1;

        Properties props = getStartupProperties();
        if (props != null) {
            // For example, index 1 reads MainServerPort1. Parsing and fallback follow the same
            // rules as getPort().
            String portStr = props.getProperty(MAIN_SERVER_PORT_STRING + index);
            if (portStr != null && !portStr.isEmpty()) {
                try {
                    port =  (NumberFormat.getInstance().parse(portStr)).intValue();
                } catch (ParseException e) {
                    log.error(e.getLocalizedMessage(), e);
                }
            }
        }

        if (props == null || port == -1) {
            props = getBrandProperties("rentazo");
            if (props != null) {
                String portStr = props.getProperty(MAIN_SERVER_PORT_STRING + index);
                if (portStr != null && !portStr.isEmpty()) {
                    try {
                        port =  (NumberFormat.getInstance().parse(portStr)).intValue();
                    } catch (ParseException e) {
                        log.error(e.getLocalizedMessage(), e);
                    }
                }
            }
        }

        return port;
    }

    public static String getCurrentPackage(String productName, String jarFileName) {
        return getCurrentPackage(productName, jarFileName, false);
    }

    /**
     * get Current Jar Package name for a given product and jar
     * we try and extract the Package name from the jar, optionally inside the staging area
     *
     * @param productName
     * @param jarFileName
     * @return
     */

    public static String getCurrentPackage(String productName, String jarFileName, boolean getStagedVersion)
    {
        // Any named product other than "release" is returned unchanged as its own package name.
        // Only a null, empty or "release" name is worked out from the jar.
        String packageVersion = productName;
        if(productName == null || productName.isEmpty() || productName.equals(RELEASE)) {
            Pattern pattern = Pattern.compile(packagePattern);
            // getExecutionPath treats a null or empty name as the base folder itself.
            Path executionPath = getStagedVersion ? HomeDirectoryUtil.getStagingDirectoryPath(productName) :
                                                    getExecutionPath(productName);

            // first see if Package is stored in the jar
            packageVersion = Util.getJarPackageName(executionPath.resolve(jarFileName));
            // The package name from the jar wins. Only when it is missing or empty is the jar
            // version used.
            if (packageVersion == null || packageVersion.isEmpty()) {
                String jarVersion = Util.getJarVersion(executionPath.resolve(jarFileName));
                if(jarVersion != null && !jarVersion.isEmpty()) {
                    // otherwise derive the package from the leading part of the jar version
                    Matcher matcher = pattern.matcher(jarVersion);
                    // packagePattern keeps the leading major.minor. For example, jar version
                    // "5.2.1" gives "5.2". A version with no leading digits leaves the empty or
                    // null package name in place.
                    if(matcher.find()) {
                        packageVersion = matcher.group();
                    }
                }
                else {
                    // With no jar version either, the input name comes back, which may be null, ""
                    // or "release".
                    packageVersion = productName;
                }
            }
        }

        return packageVersion;
    }

    public static String getCurrentPackage(String productName) {
        return getCurrentPackage(productName, "rentazo.jar");
    }

    public static void setExecutionFolder(String inExecutionFolder) {
        // Nothing here validates the folder. Paths.get raises an error later, in getExecutionPath,
        // if the text is not a valid path.
        executionFolder = inExecutionFolder;
    }

    public static String getExecutionFolder() {
        return executionFolder;
    }


    public static Path getUpdaterExeFilePath(){
        // Always resolves against the working directory and ignores executionFolder.
        Path exePath = Paths.get(".").toAbsolutePath().normalize();
        return exePath.resolve("RentazoClient.exe");
    }

    public static Path getExecutionPath(String productName)	{
        Path ePath;
        // The base is absolute and normalized, so "." or "a/../b" folders collapse before the
        // product folder is added.
        if(executionFolder == null) {
            ePath = Paths.get(".").toAbsolutePath().normalize();
        }
        else {
            ePath = Paths.get(executionFolder).toAbsolutePath().normalize();
        }


        if(productName!= null && !productName.isEmpty()) {
            // For example, product "default" with base /opt/app gives /opt/app/release/default,
            // and product "tools" gives /opt/app/tools.
            return ePath.resolve(getProductPath(productName));
        }

        return ePath;
    }

    public static Path getCurrentVersionFile(String productName)
    {
        return HomeDirectoryUtil.getVersionFile(productName);
    }

    public static String getProcessID()
    {
        // The runtime name usually has the form pid@host. For example, "12345@host" gives "12345".
        // Without leading digits, the full name is returned.
        String pid = ManagementFactory.getRuntimeMXBean().getName();

        // convert the RuntimeMXBean.getName() into just the PID
        Pattern pattern = Pattern.compile("^\\d+");

        Matcher matcher = pattern.matcher(pid);

        if(matcher.find()) {
            pid = matcher.group();
        }

        return pid;

    }

    public static synchronized int getStatistics_int(String propertyKey, String productName)
    {
        // The file name depends on the current rentazo.jar version, so the counts restart when
        // that version changes.
        Properties versionProperties = getStatisticsProperties(productName);
        return getIntProperty(versionProperties, propertyKey);
    }

    public static synchronized long getStatistics_long(String propertyKey, String productName) {
        Properties versionProperties = getStatisticsProperties(productName);
        return getLongProperty(versionProperties, propertyKey);
    }

    private static synchronized Properties getStatisticsProperties(String productName) {
        // Returns an empty set when the file is missing or cannot be read, never null.
        Properties launchStatisticsProperties = new Properties();
        try {

            // For example, product "rentazo" with jar version 5.2.1 reads
            // <base>/release/.5.2.1.properties.
            File versionFile = new File(getStatisticsPropertyFileName(productName));
            launchStatisticsProperties = getProperties(versionFile);
        }
        catch (Exception e) {
            log.error(productName, e);
        }

        return launchStatisticsProperties;
    }

    public static synchronized ProductInfo getPackageInfo(String productName) {
        return getPackageInfo(productName, false);
    }

    /**
     * extract the package info properties
     *
     * Note: record or update the version of the rentazo.jar
     *
     * @param productName
     * @return
     */
    public static synchronized ProductInfo getPackageInfo(String productName, boolean getStagedInfo) {

        ProductInfo pInfo = new ProductInfo();
        // Staged info is null when the staging file is absent, and the method then returns an
        // empty ProductInfo. Unstaged info is never null, because a missing file gives an empty
        // set.
        Properties pInfoProperties = getStagedInfo ? getStagedPackageInfoProperties(productName) :
                getPackageInfoProperties(productName);

        if(pInfoProperties != null)
        {
            // Always read from the execution path, even for staged info. "0.0.0" means the version
            // is unknown.
            String jarVersion = getRentazoJarVersion(productName);
            log.info("version for " + productName + ": " + jarVersion);
            // The jar version is recorded only for the unstaged package and only when it is known.
            // "0.0.0" is the value getRentazoJarVersion returns when the version is unknown. The
            // jar version is always read from the execution path, even for staged info.
            if (!getStagedInfo)
            {
                // Writing back here keeps packageVersion in the file in step with the jar each
                // time unstaged info is read.
                if (jarVersion != null &&
                    !jarVersion.startsWith("0.0.0"))
                {
                    // only write the jar version to file if it is known
                    pInfoProperties.setProperty(PACKAGE_VERSION, jarVersion);
    
                    // save the version so we have it handy.
                    String pInfoFileName = getPackageInfoPropertyFileName(productName);
                    saveProperties(new File(pInfoFileName), pInfoProperties);
                }
            }

            // The validation result stays unset when rentazo.jar is absent from the execution
            // path. This check uses the running copy even when staged info was requested.
            Path runtimeExecPath = getExecutionPath(productName).resolve("rentazo.jar");
            // JarTamperVerifier checks the running jar. Its result is stored on the info and
            // logged by name.
            if (Files.exists(runtimeExecPath))
            {
                JarTamperVerifier.validationState result = JarTamperVerifier.validateJar(runtimeExecPath);
                pInfo.setJarValidation(result);
                log.info("Jar verification result for " + productName + ": " + result.name());
            }

            // The info's version entry comes from the file's packageVersion key, and its
            // packageVersion entry from the file's version key. Each defaults to the jar version
            // when the key is missing.
            pInfo.add(PINFO_VERSION, pInfoProperties.getProperty(PACKAGE_VERSION, jarVersion));
            pInfo.add(PACKAGE, pInfoProperties.getProperty(PACKAGE, productName));
            pInfo.add("displayName", pInfoProperties.getProperty(NAME, productName));
            pInfo.add(DESCRIPTION, pInfoProperties.getProperty(DESCRIPTION));
            pInfo.add(LEARN_MORE_URL, pInfoProperties.getProperty(LEARN_MORE_URL));
            pInfo.add(MANDATORY_DATE, pInfoProperties.getProperty(MANDATORY_DATE));
            pInfo.add(PACKAGE_TYPE, pInfoProperties.getProperty(PACKAGE_TYPE));
            pInfo.add(PACKAGE_VERSION, pInfoProperties.getProperty(PINFO_VERSION, jarVersion));
            // The product type comes from the product name, not from the productType key stored in
            // the file.
            pInfo.setProductType(ProductTypeEnum.DEFAULT.lookup(productName));

            // Missing statistics read as 0, because the key default is "0". An unreadable number
            // also reads as 0 through parseInt.
            int launchCount = getStatistics_int(SystemUtil.LAUNCH_COUNT_PROPERTY, productName);
            pInfo.setNumberOfUses(launchCount);

            int runningHours = getStatistics_int(RUNNING_HOURS_PROPERTY, productName);
            pInfo.setHoursUsed(runningHours);

            long timeStamp  = getStatistics_long(TIME_STAMP_MILLIS_PROPERTY , productName);
            pInfo.setLastOpenedTimestamp(timeStamp);
        }

        return pInfo;
    }

    public static synchronized Properties getStagedPackageInfoProperties(String productName)
    {
        Properties packageInfoProperties = null;
        try {
            File versionFile = new File(getStagedPackageInfoPropertyFileName(productName));
            // Returns null rather than an empty set when the staging file is missing, and that
            // null is how getPackageInfo spots missing staged info.
            if(versionFile.exists()) {
                packageInfoProperties = getProperties(versionFile);
            }
        }
        catch (Exception e) {
            log.error(productName, e);
        }

        return packageInfoProperties;
    }

    private static synchronized Properties getPackageInfoProperties(String productName)
    {
        Properties packageInfoProperties = new Properties();
        try {
            File versionFile = new File(getPackageInfoPropertyFileName(productName));

            // getProperties itself returns an empty set for a missing file, so the result is never
            // null.
            packageInfoProperties = getProperties(versionFile);

        } catch (Exception e) {
            log.error(productName, e);
        }

        return packageInfoProperties;
    }

    public static synchronized String getLastLaunchedProduct() {
        // Returns null when the key is missing from .updater.properties.
        String productName = null;
        Properties updaterProperties = getUpdaterProperties();
        if(updaterProperties != null){
            productName = updaterProperties.getProperty(LAST_LAUNCHED);
        }
        return productName;
    }

    public static synchronized void setLastLaunchedProduct(String productName) {
        Properties updaterProperties = getUpdaterProperties();
        if(updaterProperties != null){
             // productName must not be null, because Properties rejects null values. The whole
             // updater file is rewritten, not just this key.
             updaterProperties.setProperty(LAST_LAUNCHED, productName);
             saveUpdaterProperties(updaterProperties);
        }
    }

    public static String getLastLaunchedProductOrDefault(){
        String productNameToLaunch = SystemUtil.getLastLaunchedProduct();
        // The fallback is "default", which getProductPath maps to release/default.
        if(productNameToLaunch == null){
            productNameToLaunch = SystemUtil.DEFAULT;
        }
        return productNameToLaunch;
    }

    /**
     * if package.startup contains a more recent version of startup file than what is deployed to
     * .startup.properties within the respective package folder - replace the hidden one.
     *
     * @param productName
     * @return
     */
    public static synchronized String copyToStartupPropertiesFile(String productName) {

        // first check if contains packageStartup file,
        int packageStartupPVersionInt = 0;
        // The starting values make a missing .startup_<product> file count as older than any
        // packaged file, because -1 is below the packaged default of 0.
        int dotPackageStartupPVersionInt = -1;
        Properties originalProperties = new Properties(); // this is the properties of startup.properties
        // Copies the cached startup properties so the merge below does not change the shared
        // cache.
        Properties startupProperties = SystemUtil.getStartupProperties();
        if (startupProperties != null && startupProperties.size() > 0)
        {
            originalProperties.putAll(startupProperties);
        }

        Properties envProperties = new Properties();
        try {
            // Without startup_<product>.properties in the product folder there is nothing to
            // deploy, so the method returns at once.
            Path envPropertiesPath = getExecutionPath(productName).resolve("startup_" + productName +".properties");

            if(!Files.exists(envPropertiesPath)){
                return null;
            }

            envProperties = getProperties(envPropertiesPath.toFile());
            String packageStartupPVersion = envProperties.getProperty(PINFO_VERSION, "0");
            // A version that is not a whole number throws NumberFormatException. It is logged, the
            // packaged version stays 0, and the loaded entries are still merged below.
            packageStartupPVersionInt = Integer.valueOf(packageStartupPVersion);
        } catch (Exception e) {
            log.error(productName, e);
        }

        // we add the contents of startup_<product>.properties to originalProperties,
        // so any un-set propertied get over written.
        originalProperties.putAll(envProperties);

        // now grab the .startup_<product>.properties
        try {
            // The hidden copy lives next to the packaged file. For example, product "tools" pairs
            // startup_tools.properties with .startup_tools.properties.
            Path newStartupPropertiesPath = getExecutionPath(productName).resolve(".startup_" + productName +
                    ".properties");
            File newStartupFile = newStartupPropertiesPath.toFile();
            if(newStartupFile.exists()) {
                envProperties = getProperties(newStartupFile);
                String dotPackageStartupPVersion = envProperties.getProperty(PINFO_VERSION, "-1");
                dotPackageStartupPVersionInt = Integer.valueOf(dotPackageStartupPVersion);
            }

            // The merged set is written only when the packaged version is strictly higher. For
            // example, 3 over 2 writes, 3 against 3 returns null, and a missing hidden file (-1)
            // against a packaged file with no version (0) writes.
            if (dotPackageStartupPVersionInt >= packageStartupPVersionInt) {
                return null;
            }

            try
            {
                String str = "";
                // The written file holds the startup properties overlaid by the packaged ones, and
                // it replaces the whole hidden file.
                try (OutputStreamWriter newStartupProps = new OutputStreamWriter(new FileOutputStream(newStartupFile),
                        StandardCharsets.UTF_8)) {
                    originalProperties.store(newStartupProps, "");

                    newStartupProps.close();
                    str = "new startup properties saved " + newStartupPropertiesPath.toString();
                    log.error(str);
                }
            }
            catch (Exception e)
            {
                log.error("Exception caught while saving updater properties.");
                log.error(e.getLocalizedMessage(), e);
            }

            // The file name is returned even when the inner write failed, because that failure is
            // caught inside and does not reach this line.
            return newStartupPropertiesPath.getFileName().toString();
        }
        catch (Exception e) {
            log.error("Exception caught while saving updater properties.");
            log.error(e.getLocalizedMessage(), e);
        }
        return null;
    }

    /**
     * Save the properties to the file, temporarily un-hiding it on Windows.
     *
     * @param propertiesFile
     * @param properties
     * @return true if the properties were saved
     */
    public static synchronized boolean saveProperties(File propertiesFile, Properties properties) {
        // Returns true only after store has finished. Failures are logged at every step and none
        // is thrown.
        boolean success = false;
        //if the file is un-hidden, no need to hide it
        boolean hiddenAttributeAllowed = true;
        boolean isHidden = true;
        //If we can't even create the file, don't try to save
        boolean canTrySave = true;

        try {
            try {
                // A failed create is only logged. The write below may still create the file.
                if(!propertiesFile.exists()) {
                    propertiesFile.createNewFile();
                }
            }catch(Exception e) {
                log.error("Attempting to create the file " + propertiesFile.getName() + " failed. Unable to save the properties. ");
                log.error(e.getLocalizedMessage());
            }

            //un-hide if hidden
            try {
                // On Windows this reports the dos hidden attribute. On other systems a leading dot
                // makes it true, but the attribute code below runs only on Windows.
                isHidden = propertiesFile.isHidden();
                // The hidden attribute is cleared before writing and restored after, so the file
                // ends up hidden as before.
                if(propertiesFile.isHidden() && OSUtil.isWindows()) {
                    Files.setAttribute(propertiesFile.toPath(),"dos:hidden", false, LinkOption.NOFOLLOW_LINKS);
                }
            } catch(Exception e) {
                log.error("Attempting to un-hide the hidden file " + propertiesFile.getName() + " failed.  Will attempt to re-create it");
                log.error(e.getLocalizedMessage());
                // After a failed un-hide the file is deleted and re-created as a normal file, and
                // it is not hidden again afterwards.
                hiddenAttributeAllowed = false;

                try {
                    propertiesFile.delete();
                }catch(Exception e2) {
                    log.error("Attempting to re-create the file " + propertiesFile.getName() + " by deleting the original hidden file and re-creating failed, insufficent rights to delete.");
                    log.error(e2.getLocalizedMessage());
                }

                try {
                    propertiesFile.createNewFile();
                } catch (Exception e3) {
                    log.error("Second attempt to create the file " + propertiesFile.getName() + " failed. Can not save properties.");
                    log.error(e3.getLocalizedMessage());
                }
            }
            if(canTrySave) {
                try {
                    try (OutputStreamWriter stream = new OutputStreamWriter(new FileOutputStream(propertiesFile),
                            StandardCharsets.UTF_8)) {

                        // Properties.store writes a comment line, a date line and then the
                        // entries. The whole file is replaced, so callers pass the full set, not
                        // just changes.
                        properties.store(stream, "");
                        stream.close();
                        log.info("properties saved " + propertiesFile.getName());
                        // Restored only when it was hidden before and un-hiding worked. A failed
                        // re-hide is logged, and the save still counts as a success.
                        if(isHidden && OSUtil.isWindows() && hiddenAttributeAllowed) {
                            try {
                                Files.setAttribute(propertiesFile.toPath(),"dos:hidden", true, LinkOption.NOFOLLOW_LINKS);
                                log.info("updater properties " + propertiesFile.getName() + " re-hidden.");
                            }catch(Exception e) {
                                log.error("Unable to re-hide the file" + propertiesFile.getName() + " should be ok");
                            }
                        }

                        success = true;
                    }
                } catch (Exception e) {
                    log.error("Exception while saving properties. " + propertiesFile.getName());
                    log.error(e.getLocalizedMessage(), e);
                }
            }
        } catch (Exception e) {
            log.error("Unanticipated error while saving properties. " + propertiesFile.getName());
            log.error(e.getLocalizedMessage(), e);
        }
        return success;
    }

    public static synchronized boolean saveUpdaterProperties(Properties properties) {
        // The updater file always lives in <base>/release, whatever product is running.
        Path updaterPath = getExecutionPath(RELEASE).resolve(UPDATER_FILE_NAME);
        File propertiesFile = updaterPath.toFile();
        return saveProperties(propertiesFile,properties);
    }

    public static synchronized Properties getUpdaterProperties() {

        Path updaterFile = null;
        try {
            // A failure here leaves updaterFile null. The read below then throws, that error is
            // caught, and an empty set is returned.
            updaterFile = getExecutionPath(SystemUtil.RELEASE).resolve(UPDATER_FILE_NAME);
        } catch (Exception e) {
            log.error(e.getLocalizedMessage());
        }

        Properties updaterProperties = new Properties();

        try {
             updaterProperties = getProperties(updaterFile.toFile());
        } catch (Exception e) {
            log.error(((updaterFile != null) ? updaterFile.toString() : ".updater.properties path result null"), e);
        }
        // Never null, so callers such as setLastLaunchedProduct can always write a value.
        return updaterProperties;
    }

    private static synchronized int getIntProperty(Properties props, String key) {
        int returnInt = -1;
        if (props != null) {
            // A missing key reads as "0", so only null props give -1. A bad number is logged
            // inside parseInt and gives 0.
            String valueString = props.getProperty(key, "0");
            if (valueString != null) {
                try {
                    returnInt = SystemUtil.parseInt(valueString);
                } catch (NumberFormatException e) {
                    log.error(valueString, e);
                }
            }
        }
        return returnInt;
    }
    public static synchronized long getLongProperty(Properties props, String key) {
        long returnLong = -1;
        if (props != null) {
            // Same rules as getIntProperty: null props give -1, a missing key gives 0, and a bad
            // number gives 0.
            String valueString = props.getProperty(key, "0");
            if (valueString != null) {
                try {
                    returnLong = SystemUtil.parseLong(valueString);
                } catch (NumberFormatException e) {
                    log.error(valueString, e);
                }
            }
        }
        return returnLong;
    }


    private static synchronized Properties getProperties(File versionFile)
    {
        Properties versionProperties = new Properties();

        // A null or missing file gives an empty set. Files are read as UTF-8, which matches the
        // UTF-8 writers in this class.
        if (versionFile != null && versionFile.exists()) {
            try (InputStreamReader reader = new InputStreamReader(new FileInputStream(versionFile),
                    StandardCharsets.UTF_8)) {
                // A read error is logged without the exception, and whatever entries loaded before
                // it stay in the result.
                versionProperties.load(reader);

            } catch (IOException ioex) {
                log.error("Exception caught while reading statistics properties.");
            }
        }

        return versionProperties;
    }

    private static synchronized String getStatisticsPropertyFileName(String productName)
    {
        Path productPath = getExecutionPath(productName);

        // Name pattern: <product folder>/.<jar version>.properties. An unknown jar version gives
        // .0.0.0.properties.
        return productPath  + File.separator + "." + getRentazoJarVersion(productName) + ".properties";
    }

    private static synchronized String getStagedPackageInfoPropertyFileName(String productName)
    {
        Path stagingPath = HomeDirectoryUtil.getStagingDirectoryPath(productName);
        // Joins the product's staging directory and .packageInfo.properties.
        return stagingPath  + File.separator + PACKAGE_INFO_FILE_NAME;
    }

    private static synchronized String getPackageInfoPropertyFileName(String productName)
    {
        Path productPath = getExecutionPath(productName);
        // Joins the product folder under the execution path and .packageInfo.properties.
        return productPath  + File.separator + PACKAGE_INFO_FILE_NAME;
    }

    public static String getProductPath(String productName) {
        // The comparisons ignore case, so "Rentazo" and "DEFAULT" also map to release paths.
        String productPath = "";
        // productName must not be null. For example, "rentazo" maps to release, "default" maps to
        // release/default, and any other name is used as the folder name.
        if (productName.equalsIgnoreCase("rentazo")) {
            productPath = SystemUtil.RELEASE;
        }
        else if (productName.equalsIgnoreCase("default")) {
            productPath = SystemUtil.RELEASE + File.separator + SystemUtil.DEFAULT;
        }
        else {
            productPath = productName;
        }

        return productPath;
    }

    public static int parseInt(String stringValue) throws NumberFormatException
    {
        int returnValue = 0;
        try {
            // Every failure, including a number out of int range, is logged and gives 0, so the
            // declared NumberFormatException never reaches callers.
            returnValue = Integer.parseInt(stringValue);
        } catch (Exception e) {
            log.error(e.getLocalizedMessage(), e);
        }

        return returnValue;
    }

    public static long parseLong(String stringValue) throws NumberFormatException
    {
        long returnValue = 0;
        try {
            // Every failure is logged and gives 0, in the same way as parseInt.
            returnValue = Long.parseLong(stringValue);
        } catch (Exception e) {
            log.error(e.getLocalizedMessage(), e);
        }

        return returnValue;
    }


    /**
     * Extract the full-spec rentazo jar version.
     *
     * @return rentazo jar version, or 0.0.0 if it cannot be determined
     */
    public static String getRentazoJarVersion(String productName) {

        String packageVersion = "0.0.0";
        // Reads rentazo.jar in the product's execution folder. "0.0.0" also covers a missing jar,
        // and callers such as getPackageInfo test for that prefix.
        String jarVersion = Util.getJarVersion_FullSpec(getExecutionPath(productName).resolve("rentazo.jar"));
        if (jarVersion != null && !jarVersion.isEmpty()) {

            packageVersion = jarVersion;
        }
        return packageVersion;
    }

    /**
     * Extract the full-spec dClient jar version.
     *
     * @return dClient jar version, or 0.0.0 if it cannot be determined
     */
    public static String getdClientJarVersion(String productName) {

        String packageVersion = "0.0.0";
        // Same rules as getRentazoJarVersion, for dclient.jar in the same folder.
        String jarVersion = Util.getJarVersion_FullSpec(getExecutionPath(productName).resolve("dclient.jar"));
        if (jarVersion != null && !jarVersion.isEmpty()) {

            packageVersion = jarVersion;
        }
        return packageVersion;
    }

    public static List<Image> getProgramIcons(){

        // The icons are listed from largest to smallest. Any that cannot be loaded are left out,
        // so the list can be shorter or empty.
        String[] imageKeys = new String[] {
        "com/rentazo/updater/resources/images/programicon.png",
        "com/rentazo/updater/resources/images/programicon_64.png",
        "com/rentazo/updater/resources/images/programicon_48.png",
        "com/rentazo/updater/resources/images/programicon_32.png",
        "com/rentazo/updater/resources/images/programicon_16.png"
        };

        return getIcons(imageKeys);
    }


    private static List<Image> getIcons(String[] imagePaths) {
        List<Image> list = new ArrayList<Image>();
        // Null or empty paths are skipped. Resources are looked up through the system class
        // loader.
        for(String path: imagePaths) {
            if(path != null && !path.isEmpty()) {
                try {
                    // Any exception while loading an icon is swallowed, so one bad resource does
                    // not stop the rest.
                    ImageIcon icon = new ImageIcon(ClassLoader.getSystemResource( path));
                    if(icon != null) {
                        list.add(icon.getImage());
                    }
                }catch (Exception e) {
                    //No Need to do anything. It's okay if we can't load the icon.
                }
            }
        }
        return list;
    }


    /**
     * Kills any RentazoClient.exe process that doesn't match our PID.
     */
    public static void killAnyOtherUpdaterInstance(){
        try {
            // Two permits, one per gobbler. Each gobbler takes its permit when it is built, so the
            // later tryAcquire of both permits succeeds only after both streams have ended and
            // released.
            Semaphore gobblerSemaphore = new Semaphore(2);

            log.debug("Killing any existing Updater processes");
            // This runs the Windows taskkill command. The "PID ne" filter leaves this process
            // running, and /f forces the other RentazoClient.exe instances to end. The command
            // only exists on Windows.
            Process proc = new java.lang.ProcessBuilder("taskkill", "/fi" , ("PID ne " + getProcessID()), "/im", "RentazoClient.exe", "/f").start();
            // Both output streams of the child process are drained on their own threads, so a full
            // pipe does not stall it, and each line is logged at debug.
            StreamGobbler errorGobbler  = new StreamGobbler(proc.getErrorStream(), "ERROR", gobblerSemaphore);
            StreamGobbler outputGobbler = new StreamGobbler(proc.getInputStream(), "OUTPUT", gobblerSemaphore);
            errorGobbler.start();
            outputGobbler.start();

            // Waits until both gobblers release, which happens when taskkill closes its output, or
            // until the timeout. A timeout is only logged.
            boolean gotIt=gobblerSemaphore.tryAcquire(2, 100000, TimeUnit.SECONDS);
            if (gotIt) {
                log.debug("Acquired semaphore after killing any Updater processes.");
            } else {
                log.debug("Warning: Timed out waiting to kill Updater processes.");
            }
        } catch (IOException e) {
            log.error("Error: Unable to kill Updater processes. {}", e.getMessage());
        } catch (InterruptedException ie) {
            log.error("Error: Interrupted waiting to kill Updater processes. {}", ie.getMessage());
        }
    }

    /**
     * A thread that logs each line of one stream and then releases a permit. Its permit is taken
     * in the constructor, on the caller's thread, so it is already held before start is called.
     */
    static class StreamGobbler extends Thread
    {
        InputStream is;
        String type;
        Semaphore semaphore;

        StreamGobbler(InputStream is, String type, Semaphore semaphore)
        {
            this.is = is;
            this.type = type;
            this.semaphore = semaphore;
            log.debug("StreamGobbler:{} grabbing semaphore.", type);
            try {
                // If this wait is interrupted, the permit is not taken, yet run still releases one
                // later, which raises the permit count.
                semaphore.acquire();
            } catch (InterruptedException e) {
                log.error(e.getLocalizedMessage(), e);
            }
        }

        @Override
        public void run()
        {
            // The thread name shows the stream type, such as StreamGobbler:ERROR.
            this.setName("StreamGobbler:" + type);
            log.debug("Starting StreamGobbler:{}", type);
            try
            {
                InputStreamReader isr = new InputStreamReader(is);
                BufferedReader br = new BufferedReader(isr);
                String line=null;
                // readLine returns null at the end of the stream, which for a child process comes
                // when it closes that output.
                while ( (line = br.readLine()) != null)
                {
                    log.debug("StreamGobbler:{} > {}", type,line);
                }
            } catch (IOException ioe) {
                log.error(ioe.getLocalizedMessage(), ioe);
            }
            log.debug("Ending StreamGobbler:{}. Releasing semaphore.", type);
            // Runs after a read error too, so the waiting caller is never left without this
            // permit.
            semaphore.release();
        }
    }


   /** get an exclusive lock when we are writing files in the Updater space.
     * If we get the lock, we return the file that represents the lock.
     * On error the caller handles the null return, which
     * indicates the operation wasn't done.
     * @return file lock or null.
     */
    public static synchronized File getUpdateFileLock() {
        // The lock is a marker file in the update directory, not an OS file lock. Success means
        // this call created the file.
        File newFile = null;
        try {
            Path lockFilePath = HomeDirectoryUtil.findUpdateDirectory().resolve(".updater_lock");
            File tmpFile = lockFilePath.toFile();
            if (!tmpFile.exists()) {
                // createNewFile creates the file and checks that it did not exist in one step, so
                // only one caller can get a non-null result. If the file already exists, null is
                // returned.
                if (tmpFile.createNewFile()) {
                    newFile = tmpFile;
                }
            }
        } catch (Exception ex) {
            log.debug(ex.toString());
        }
        return newFile;
    }

    public static synchronized void checkDeleteLockFileLock() {
        try {
            Path lockFilePath = HomeDirectoryUtil.findUpdateDirectory().resolve(".updater_lock");
            File fileLock = lockFilePath.toFile();
            // Deletes the marker whoever created it, so it clears a lock left behind by an earlier
            // run.
            if (fileLock.exists()) {
                fileLock.delete();
            }
        } catch (Exception ex) {
            log.debug(ex.toString());
        }
    }

    public static synchronized boolean releaseUpdateFileLock(File lock) {
        boolean success = false;
        try {
            // A file that is already gone counts as released. A null argument throws inside, the
            // error is caught, and the result is false.
            if (lock.exists()) {
                success = lock.delete();
            }
            else {
                // a lock that does not exist counts as released
                success = true;
            }
        } catch (Exception ioex) {
            log.debug(ioex.toString());
        }
        return success;
    }


}
