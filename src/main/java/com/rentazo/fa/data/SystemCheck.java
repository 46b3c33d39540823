/*
 * Builds a plain-text diagnostic report about the running client and its machine, and stores it as
 * user settings through a DataSource. When the thread starts, run calls gatherSystemInfo, which
 * appends sections from helpers in a fixed order: user, server, version, date, Java, OS, hardware,
 * memory, VM arguments, environment, locale, processes and classpath jars. saveSystemCheck then
 * writes three settings: an encrypted user-plus-domain value, the full report, and a last-login
 * string. Public helpers read the Specification-Version from rentazo.jar or dclient.jar manifests.
 * main, main1 and main2 form a test harness that inflates the report and times saving it.
 */
package com.rentazo.fa.data;

import com.rentazo.fa.data.connection.ConnectionUtil;
import com.rentazo.fa.data.crypt.RSAEncryption;
import com.rentazo.fa.data.metrics.SystemMetrics;
import com.rentazo.fa.data.oe.OEDebug;
import com.rentazo.fa.data.oe.helpers.OEEnvironment;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.util.OSUtil;
import com.rentazo.fa.util.proxy.ProxyResolver;
import com.rentazo.ipc.util.Kernel32;
import com.rentazo.microservice.db.SSCJdbcUtils;
import com.rentazo.settingsdata.api.LogFile2;
import com.rentazo.settingsdata.api.SSTesterUtils;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryUsage;
import java.lang.management.RuntimeMXBean;
import java.nio.file.Path;
import java.text.DateFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.JarInputStream;
import java.util.jar.Manifest;

import oshi.SystemInfo;
import oshi.software.os.OperatingSystem;

/**
 * Extends Thread so the report can be gathered and saved off the caller's thread via start();
 * calling run() directly does the same work synchronously.
 */
public class SystemCheck extends Thread {

    /**
     * Setting name under which saveSystemCheck stores the last-login string.
     */
    public final static String LAST_LOGIN_INFO_SNAME = "LastLoginInfo";

    /**
     * The pattern has both "zzz" and "zzzz", so each timestamp shows the short and the long
     * time-zone name.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("MMM dd, yyyy HH:mm:ss zzz zzzz");

    private static final long KB = 1024;
    /**
     * Units in ascending powers of 1024; getReadableString uses the number of divisions by KB as
     * the index into this array.
     */
    private static final String[] KB_UNITS = {"bytes", "KB", "MB", "GB", "TB", "PB"};

    public final static int MAJOR = 0;
    public final static int MINOR = 1;
    public final static int BUILD = 2;

    /**
     * Falls back to CRLF only when the line.separator property is absent.
     */
    private static String lineSeparator = System.getProperty("line.separator", "\r\n");

    /**
     * Supplies the user ID and domain printed in the report, and receives every setting written by
     * saveSystemCheck.
     */
    private final DataSource userData;

    /**
     * With no argument, reports and saves for the master user.
     */
    public SystemCheck() {
        this(UserData.getMasterUser());
    }

    public SystemCheck(DataSource masterUser) {
        userData = masterUser;
    }

    @Override
    public void run() {
        // Gathering must finish before saving, since the whole report string is one of the saved
        // setting values.
        String systemInfoStr = gatherSystemInfo();
        saveSystemCheck(systemInfoStr);
    }

    private String gatherSystemInfo() {
        StringBuffer output = new StringBuffer(lineSeparator);
        output.append("================================").append(lineSeparator);
        output.append("       System Information").append(lineSeparator);
        output.append("================================").append(lineSeparator);
        output.append(getUserInfo());
        output.append(getServerInfo());
        // The version is fetched once and used twice: in the header line and in the
        // development-mode check below.
        String rentazoJarVersion = getRentazoJarVersion();
        output.append("Version: " + rentazoJarVersion).append(lineSeparator);
        output.append(getDateAndTime());
        output.append(getJavaVersion());
        output.append(getOS());
        output.append(getHardware());
        output.append(lineSeparator);
        output.append(getSystemMemory());
        output.append(getVMArguments());
        output.append(ConnectionUtil.getSystemProperties());
        output.append(getEnvironment());
        output.append(getLocaleInfo());
        output.append(dumpProcesses());
        // Boolean.getBoolean reads a system property, not an environment variable, and yields true
        // only when the property equals "true", ignoring case.
        output.append("doWeakLogin=" + Boolean.getBoolean("doWeakLogin"));
        output.append(lineSeparator);

        // "0.0.0" is treated as a development run, so the classpath jar listing is skipped and a
        // fixed message is appended in its place.
        if( rentazoJarVersion.equals("0.0.0") ) {
            output.append("Rentazo running in development mode. Jar information is not available.").append(lineSeparator);
        } else {
            output.append(getJarInformation());
        }
        output.append("================================").append(lineSeparator);
        return output.toString();
    }

    private static String getJarInformation() {
        StringBuffer buf = new StringBuffer();
        buf.append("** Jar File Information **");
        buf.append(lineSeparator);
        String classPath = System.getProperty("java.class.path");
        String delim = System.getProperty("path.separator");
        // StringTokenizer skips empty entries, so doubled separators in the classpath add no blank
        // rows.
        StringTokenizer tokenizer = new StringTokenizer(classPath, delim);
        while( tokenizer.hasMoreElements() ) {
            Object pathItem = tokenizer.nextElement();
            buf.append(getJarInfo(pathItem));
        }
        buf.append("** end Jar File Information **");
        buf.append(lineSeparator);
        return buf.toString();
    }

    /**
     * Produces one report row for a readable jar on the classpath. An unreadable path returns "",
     * and a readable directory also yields "" because buff is never written to. For a jar, the row
     * is the padded file name followed by a bracketed list of selected manifest main attributes.
     */
    private static String getJarInfo(Object thingy) {

        StringBuffer buff = new StringBuffer();
        File f = new File(thingy.toString());
        if( !f.canRead() ) {
            return "";
        }
        JarFile jar = null;
        try {
            if( !f.isDirectory() ) {
                jar = new JarFile(f);
                // Five leading spaces plus the name, padded with 50 spaces and cut to 50
                // characters, give a fixed-width column. A 10-character name gets 35 trailing
                // spaces, and names over 45 characters are truncated.
                String name = "     " + f.getName() + ":                                                  ";
                buff.append(name.substring(0, 50));

                buff.append(" [");
                Manifest manifest = jar.getManifest();
                Attributes mattr = manifest.getMainAttributes();
                Set keyset = mattr.keySet();
                for( Object key : keyset ) {
                    // Only keys mentioning "version" or "build-time" are listed, unless
                    // OEDebug.debug is above 1, in which case every main attribute is listed.
                    if( key.toString().toLowerCase().contains("version") || key.toString().toLowerCase().contains("build-time") || OEDebug.debug > 1 ) {
                        buff.append(key + ": " + mattr.getValue((Attributes.Name) key));
                        buff.append(", ");
                    }

                }
                // Removes the final ", " left by the loop, so the list ends cleanly before the
                // closing bracket.
                buff.delete(buff.lastIndexOf(","), buff.length());
                buff.append("]" + lineSeparator);
                jar.close();
            }
        }
        catch( Exception x ) {
            // Any exception while opening or reading the jar appends this message and closes the
            // bracket, so the row still ends with a line separator.
            buff.append("Failed to read manifest");
            buff.append("]" + lineSeparator);
        }
        finally {
            if( jar != null ) {
                try {
                    jar.close();
                }
                catch( IOException e ) {
                }
            }
        }
        return buff.toString();
    }

    private static String getEnvironment() {

        StringBuffer output = new StringBuffer("** Environment **").append(lineSeparator);

        Map<String, String> systemEnvMap = System.getenv();
        Set<String> keySet = systemEnvMap.keySet();
        // Copying the keys into a TreeSet prints the environment variables in sorted order, which
        // makes reports from different machines easier to compare.
        TreeSet<Object> treeSet = new TreeSet(keySet);
        for( Object keyValue : treeSet ) {
            String key = (String) keyValue;
            String value = systemEnvMap.get(key);
            output.append(key);
            output.append(" : ");
            output.append(value);
            output.append(lineSeparator);
        }

        output.append(lineSeparator);
        return output.toString();
    }

    /**
     * The window title is the program name followed by the same version string that
     * gatherSystemInfo reports.
     */
    public static String getApplicationFrameTitle() {
        return IdeaLinkBundle.PROGRAM_NAME + " " + getRentazoJarVersion();
    }

    public static String getRentazoJarVersion() {
        return Util.getRentazoJarVersion();
    }

    /**
     * Reads the version from a dclient.jar in the process working directory, because the path is
     * relative. Unlike getDClientVersion, it returns "0.0.0" rather than null when the jar or its
     * Specification-Version is missing; failures are logged.
     */
    public static String getDClientJarVersion() {
        String version = "0.0.0";

        JarInputStream jarIn = null;

        try {
            jarIn = new JarInputStream(new FileInputStream("dclient.jar"));
            Manifest manifest = jarIn.getManifest();
            Attributes attribs = manifest.getMainAttributes();

            if( (attribs != null) && (attribs.getValue("Specification-Version") != null) ) {
                version = attribs.getValue("Specification-Version");
            }
        }
        catch( Exception e ) {
            LogFile2.println("Could not find the dclient.jar to get the version information.");
        }
        finally {
            if( jarIn != null ) {
                try {
                    jarIn.close();
                }
                catch( IOException e ) {
                }
            }
        }

        return version;
    }

    /**
     * Returns null when rentazo.jar is absent under path or has no Specification-Version.
     */
    public static String getRentazoVersion(Path path) {
        String version = null;

        JarInputStream jarIn = null;

        try {
            // Resolving against the given directory makes the lookup independent of the working
            // directory; a missing file skips reading and leaves version null without logging.
            File jarFile = path.resolve("rentazo.jar").toAbsolutePath().toFile();
            if( jarFile.exists() ) {
                jarIn = new JarInputStream(new FileInputStream(jarFile));
                Manifest manifest = jarIn.getManifest();
                Attributes attribs = manifest.getMainAttributes();

                if( (attribs != null) && (attribs.getValue("Specification-Version") != null) ) {
                    version = attribs.getValue("Specification-Version");
                }
            }
        }
        catch( Exception e ) {
            LogFile2.println("Could not find the rentazo.jar to get the version information.");
        }
        finally {
            if( jarIn != null ) {
                try {
                    jarIn.close();
                }
                catch( IOException e ) {
                }
            }
        }

        return version;
    }

    /**
     * Same lookup as getRentazoVersion but for dclient.jar: it returns null when the jar is absent
     * under path or lacks a Specification-Version, and logs when reading fails.
     */
    public static String getDClientVersion(Path path) {
        String version = null;

        JarInputStream jarIn = null;

        try {
            File jarFile = path.resolve("dclient.jar").toAbsolutePath().toFile();
            if( jarFile.exists() ) {
                jarIn = new JarInputStream(new FileInputStream(jarFile));
                Manifest manifest = jarIn.getManifest();
                Attributes attribs = manifest.getMainAttributes();

                if( (attribs != null) && (attribs.getValue("Specification-Version") != null) ) {
                    version = attribs.getValue("Specification-Version");
                }
            }
        }
        catch( Exception e ) {
            LogFile2.println("Could not find the dclient.jar to get the version information.");
        }
        finally {
            if( jarIn != null ) {
                try {
                    jarIn.close();
                }
                catch( IOException e ) {
                }
            }
        }

        return version;
    }

    /**
     * Reads rentazo.jar from the working directory and returns its Specification-Version shortened
     * by parseVersionString to depth+1 components. It returns "" when the attribute is missing or
     * an IOException occurs, and logs the result in every completed case.
     */
    public static String getLocalVersion(int depth) {
        String retval = "";

        JarInputStream jarIn = null;

        try {
            jarIn = new JarInputStream(new FileInputStream("rentazo.jar"));
            Manifest manifest = jarIn.getManifest();
            Attributes attribs = manifest.getMainAttributes();

            if( (attribs != null) && (attribs.getValue("Specification-Version") != null) ) {
                String version = attribs.getValue("Specification-Version");
                // For version "2018.1.92.1" and depth 1, this yields "20181".
                retval = parseVersionString(version, depth);
            }
            jarIn.close();
        }
        catch( IOException e ) {
            LogFile2.println("SystemCheck: Could not find a version");
        }
        finally {
            if( jarIn != null ) {
                try {
                    jarIn.close();
                }
                catch( IOException e ) {
                    e.printStackTrace();
                }
            }
        }

        LogFile2.println("getLocalVersion(" + depth + ") returning " + retval);

        return retval;
    }

    /**
     * Concatenates the first depth+1 dot-separated components with no separator between them. Null
     * or empty input returns "".
     */
    private static String parseVersionString(String versionStr, int depth) {
        if( (versionStr == null) || versionStr.isEmpty() ) {
            return "";
        }

        String retval = "";

        StringTokenizer strTok = new StringTokenizer(versionStr, ".");
        // count runs from 0 to depth inclusive. For "2018.1.92.1": depth -1 gives "", depth 0
        // gives "2018", depth 2 gives "2018192", and any depth of 3 or more gives all four parts,
        // "20181921".
        for( int count = 0; strTok.hasMoreTokens() && (count <= depth); count++ ) {
            String tStr = strTok.nextToken();
            retval += tStr;
        }

        return retval;
    }

    private static String getVMArguments() {
        StringBuffer buffer = new StringBuffer("** VM Arguments **").append(lineSeparator);

        // Lists the JVM's startup arguments, such as -X and -D options, one per line; the
        // main-method arguments are not included.
        RuntimeMXBean runtimeMXBean = ManagementFactory.getRuntimeMXBean();
        if( runtimeMXBean != null ) {
            List<String> inputArgs = runtimeMXBean.getInputArguments();

            for( String arg : inputArgs ) {
                buffer.append(arg).append(lineSeparator);
            }
        }

        buffer.append(lineSeparator);
        return buffer.toString();
    }

    /**
     * A null Long is treated as 0, giving "0 bytes (0 bytes)".
     */
    private static String getReadableString(Long value) {
        long lval = (value == null) ? 0 : value.longValue();
        return getReadableString(lval);
    }

    /**
     * Repeatedly divides by 1024 with integer division, moving up one unit each time, and appends
     * the exact byte count in parentheses. For example, 1024 gives "1 KB (1024 bytes)", 1023 stays
     * "1023 bytes", and -1 never enters the loop, giving "-1 bytes (-1 bytes)".
     */
    private static String getReadableString(long bytes) {
        int index = 0;
        long lval = bytes;
        while( (index < KB_UNITS.length) && (lval >= KB) ) {
            lval = lval / KB;
            index++;
        }
        // The loop can exit with index equal to the array length, so the index is clamped to the
        // last unit ("PB") to stay inside KB_UNITS.
        if( index >= KB_UNITS.length ) {
            index = KB_UNITS.length - 1;
        }

        return "" + lval + " " + KB_UNITS[index] + " (" + bytes + " bytes)";
    }

    /**
     * Physical memory lines appear only on Windows, through the Kernel32 call. The Java heap
     * figures come from Runtime and the used heap and non-heap figures from the MemoryMXBean, all
     * formatted by formatBytes.
     */
    public static String getSystemMemory() {
        StringBuffer javaMemString = new StringBuffer("** Memory **").append(lineSeparator);

        long javaFreeMem = Runtime.getRuntime().freeMemory();
        long javaTotalMem = Runtime.getRuntime().totalMemory();
        long javaMaxMem = Runtime.getRuntime().maxMemory();

        int processors = Runtime.getRuntime().availableProcessors();

        if( OSUtil.isWindows() ) {
            Kernel32 klib = Kernel32.INSTANCE;
            Kernel32.MEMORYSTATUSEX memStruct = new Kernel32.MEMORYSTATUSEX();
            // GlobalMemoryStatusEx requires dwLength to hold the structure size before the call;
            // the ullTotalPhys and ullAvailPhys fields are filled in by that call.
            memStruct.dwLength = memStruct.size();
            klib.GlobalMemoryStatusEx(memStruct);
            javaMemString.append("Total Physical Memory: " + formatBytes(memStruct.ullTotalPhys) + lineSeparator);
            javaMemString.append("Total Available Memory: " + formatBytes(memStruct.ullAvailPhys) + lineSeparator);
        }

        javaMemString.append("JAVA Free Memory: ").append(formatBytes(javaFreeMem)).append(lineSeparator);
        javaMemString.append("JAVA Initial Memory (-Xms): ").append(formatBytes(javaTotalMem)).append(lineSeparator);
        javaMemString.append("JAVA Max Memory (-Xmx): ").append(formatBytes(javaMaxMem)).append(lineSeparator);
        javaMemString.append("JAVA available processors: ").append(processors).append(lineSeparator);

        MemoryMXBean memoryMXBean = ManagementFactory.getMemoryMXBean();
        if( memoryMXBean != null ) {
            MemoryUsage heapMemoryUsage = memoryMXBean.getHeapMemoryUsage();
            // A null MemoryUsage is reported as 0 bytes rather than skipping the line.
            long heapMemoryUsageVal = (heapMemoryUsage == null) ? 0 : heapMemoryUsage.getUsed();

            MemoryUsage nonHheapMemoryUsage = memoryMXBean.getNonHeapMemoryUsage();
            long nonHeapMemoryUsageVal = (nonHheapMemoryUsage == null) ? 0 : nonHheapMemoryUsage.getUsed();

            int gcFinalCount = memoryMXBean.getObjectPendingFinalizationCount();
            javaMemString.append("JAVA GC finalization count: " + gcFinalCount + lineSeparator);
            javaMemString.append("JAVA heap used: " + formatBytes(heapMemoryUsageVal) + lineSeparator);
            javaMemString.append("JAVA non heap used: " + formatBytes(nonHeapMemoryUsageVal) + lineSeparator);
        }
        javaMemString.append(lineSeparator);
        return javaMemString.toString();
    }

    /**
     * Uses the SI unit mode of StringOut.formatBytes and always appends the raw byte count, so the
     * exact value survives rounding in the readable part.
     */
    private static String formatBytes(long bytes) {
        return String.format("%s (%d bytes)", StringOut.formatBytes(bytes, StringOut.BinaryUnit.SI), bytes);
    }

    /**
     * Combines os.arch with the OS family, manufacturer, version and build number from OSHI, then
     * appends the proxy diagnostics from ProxyResolver.
     */
    private static String getOS() {
        String osArch = System.getProperty("os.arch");

        SystemInfo si = new SystemInfo();

        OperatingSystem os = si.getOperatingSystem();
        OperatingSystem.OSVersionInfo version = os.getVersionInfo();

        String buildNumber = version.getBuildNumber();

        String osName = os.getFamily();
        String manufacturer = os.getManufacturer();
        String osVersion = version.getVersion();

        // Windows 11 still reports version 10; it is told apart by build 22000 and later
        if( osName.equalsIgnoreCase("Windows") && "10".equals(osVersion) ) {
            if( buildNumber.compareTo("22000") >= 0 ) {
                osVersion = "11";
            }
        }

        StringBuffer versionString = new StringBuffer();

        versionString.append("Manufacturer: ").append(manufacturer).append(" ");
        versionString.append(" OS Name: ").append(osName).append(" ");
        versionString.append(" Ver: ").append(osVersion).append(" ");
        versionString.append(" Arch: ").append(osArch).append(lineSeparator);
        versionString.append(ProxyResolver.getDiagnosticInfo());

        return versionString.toString();
    }

    /**
     * Each SystemMetrics query runs in its own try block, so a failure leaves that item's "Not
     * Determind" or "Not Detected" default while the others still report. If SystemMetrics cannot
     * be constructed at all, the method returns a single fallback line.
     */
    private static String getHardware() {
        SystemMetrics systemMetrics = null;
        String displayString = "Displays Not Determind";
        String cpuString = "CPU(s) Not Determind";
        String diskString = "Disks Not Determind";
        String vmString = "VM Not Detected";

        try {
            systemMetrics = new SystemMetrics();
        }
        catch( Exception e ) {
            return "Unable to get hardware information";
        }

        try {
            displayString = systemMetrics.getDisplayString();

        }
        catch( Exception e ) {
            StringOut.printException(e);
        }

        try {
            cpuString = systemMetrics.getCpuString();
        }
        catch( Exception e ) {
            StringOut.printException(e);
        }

        try {
            diskString = systemMetrics.getDiskString();
        }
        catch( Exception e ) {
            StringOut.printException(e);
        }
        catch( Throwable e ) {
        }

        // identifyVM and getBIOSMakeAndModel are static and share one try block, so a failure in
        // the second discards the "VM Detected" text already built and restores the default.
        try {
            vmString = "VM Detected : " + SystemMetrics.identifyVM();
            vmString += System.lineSeparator() + "Make and Model :" + SystemMetrics.getBIOSMakeAndModel();

        }
        catch( Exception e ) {
            StringOut.printException(e);
        }
        // Unlike the other sections, this one joins lines with System.lineSeparator() and has no
        // trailing separator; gatherSystemInfo appends one afterward.
        return cpuString + System.lineSeparator() + displayString + System.lineSeparator() + diskString + System.lineSeparator() + vmString;
    }

    private static String getJavaVersion() {
        StringBuffer javaString = new StringBuffer();
        javaString.append("JRE Version: ").append(System.getProperty("java.version")).append(lineSeparator);

        return javaString.toString();
    }

    private static String getDateAndTime() {
        // Shares the static DATE_FORMAT instance; this is the only use of it in the shown code.
        String date = DATE_FORMAT.format(new Date());
        return date + lineSeparator;
    }

    private static String getServerInfo() {
        StringBuffer serverInfo = new StringBuffer();
        // Reports the authentication host and port of the preferred OE environment as "ip:port".
        OEEnvironment env = UserData.getPreferredOEEnviroment();

        serverInfo.append("IP Address: ").append(UserData.getAuthenticationIP(env)).append(":").append(UserData.getAuthenticationPort(env)).append(lineSeparator);

        return serverInfo.toString();
    }

    private String getUserInfo() {
        StringBuffer retval = new StringBuffer();
        retval.append("User ID: ").append(userData.getUserID()).append(lineSeparator);
        retval.append("Domain: ").append(userData.getDomain()).append(lineSeparator);

        return retval.toString();
    }

    private static String getLocaleInfo() {
        Locale currentLocale = Locale.getDefault();
        DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols(currentLocale);

        // Date formatters
        SimpleDateFormat df = (SimpleDateFormat) DateFormat.getDateInstance(DateFormat.SHORT);
        // The date and time instances are created for the JVM default locale, the same one printed
        // as Current Locale, so the samples show how that locale renders the current moment.
        SimpleDateFormat df2 = (SimpleDateFormat) DateFormat.getDateInstance(DateFormat.LONG);

        // Time formatters
        DateFormat shortTime = DateFormat.getTimeInstance(DateFormat.SHORT);
        DateFormat longTime = DateFormat.getTimeInstance(DateFormat.LONG);

        // Calendar instance (for first day of week and time zone)
        Calendar calendar = Calendar.getInstance();

        // Build the locale info string
        StringBuilder localeInfo = new StringBuilder();
        localeInfo.append("Current Locale: ").append(currentLocale.toString()).append(lineSeparator);
        localeInfo.append("Decimal Separator: ").append(decimalFormatSymbols.getDecimalSeparator()).append(lineSeparator);
        localeInfo.append("Short Date Format: ").append(df.format(new Date())).append(lineSeparator);
        localeInfo.append("Long Date Format: ").append(df2.format(new Date())).append(lineSeparator);
        localeInfo.append("Short Time Format: ").append(shortTime.format(new Date())).append(lineSeparator);
        localeInfo.append("Long Time Format: ").append(longTime.format(new Date())).append(lineSeparator);
        // getFirstDayOfWeek returns a Calendar constant number, such as 1 for SUNDAY or 2 for
        // MONDAY, not a day name.
        localeInfo.append("First Day of Week: ").append(calendar.getFirstDayOfWeek()).append(lineSeparator);
        localeInfo.append("System Language: ").append(currentLocale.getLanguage()).append(lineSeparator);
        localeInfo.append("System Country: ").append(currentLocale.getCountry()).append(lineSeparator);
        // Appending the TimeZone object writes its toString form, which includes the zone ID and
        // its offset details.
        localeInfo.append("Time Zone: ").append(calendar.getTimeZone()).append(lineSeparator);

        return localeInfo.toString();
    }

    /**
     * Lists processes only on Windows; on other systems, just the header line is returned.
     */
    private static String dumpProcesses() {
        StringBuilder processes = new StringBuilder("***Processes running: ***").append(lineSeparator);
        if( OSUtil.isWindows() ) {
            Process p = null;
            InputStreamReader isr = null;
            BufferedReader input = null;
            try {
                // tasklist with "/fo csv /nh" prints one CSV row per process without a header row;
                // each non-blank trimmed row is copied into the report.
                p = Runtime.getRuntime().exec("tasklist /fo csv /nh");
                isr = new InputStreamReader(p.getInputStream());
                input = new BufferedReader(isr);
                String line;
                while( (line = input.readLine()) != null ) {
                    line = line.trim();
                    if( !line.isEmpty() ) {
                        processes.append(line).append(lineSeparator);
                    }
                }
            }
            catch( Exception e ) {
                // On failure, the exception message is appended in place of the list, with no line
                // separator after it.
                processes.append(e.getMessage());
            }
            finally {
                try {
                    if( input != null ) {
                        input.close();
                    }
                    if( isr != null ) {
                        isr.close();
                    }
                }
                catch( IOException e ) {
                    StringOut.printException(e);

                }
                input = null;
                isr = null;
                // Destroying the child process in finally releases it even when reading stops
                // early because of an exception.
                if( p != null ) {
                    p.destroy();
                }
                input = null;
                isr = null;
                p = null;
            }
        }

        return processes.toString();
    }

    /**
     * Builds a new SettingsData holding only this one name-value pair under the given setting type
     * and name, then passes it to the DataSource to save.
     */
    private static void replaceSetting(DataSource userData, int settingType, String settingName, String value) {
        SettingsData sd = new SettingsData(settingType, settingName);
        sd.put(settingName, value);
        userData.saveSetting(sd);
    }

    private void saveSystemCheck(String systemInfoStr) {

        // Logs the full report and its length before any setting is written.
        String msg = "saveSystemCheck() passed " + systemInfoStr.length() + "-length string=\n" + systemInfoStr;
        LogFile2.println(msg);

        String systemCheck = userData.getUserID() + userData.getDomain();
        // The concatenated user ID and domain are RSA-encrypted before being stored as the
        // "SystemCheck" setting.
        String eSystemCheck = RSAEncryption.getInstance().encrypt(systemCheck);

        replaceSetting(userData, 43, "SystemCheck", eSystemCheck);

        // The report text is stored unencrypted as a separate setting under the same setting type
        // as the encrypted value.
        replaceSetting(userData, 43, "SystemCheckMain", systemInfoStr);

//    saving a last login entry

        String version = Util.getDebugVersionString();

        if( version.contains("Rentazo_") ) {
            version = version.replaceAll("Rentazo_", "Rentazo ");
        }
        // The "Rentazo_" replacement must come first. Otherwise its underscore would become a dot
        // here. "Rentazo_2018_1_92" becomes "Rentazo 2018.1.92".
        version = version.replaceAll("_", ".");
        // The last-login string is built from the current time and the dotted version, then the
        // launcher release version is appended after a colon.
        String lastLoginInfo = SSCJdbcUtils.getLastLoginString(System.currentTimeMillis(), version);
        lastLoginInfo += (":" + UserData.getLauncherReleaseVersion());

        // Unlike the two settings above, this one is saved under setting type 0 and the
        // LAST_LOGIN_INFO_SNAME name.
        replaceSetting(userData, 0, LAST_LOGIN_INFO_SNAME, lastLoginInfo);
    }

//****************BEGIN PERFORMANCE TESTER*******************
    public static boolean main2(UserData userData) throws Exception {
        String user = userData.getUserID();
        boolean success = true;

        SSTesterUtils.println("\n+++++++++++++++++++++++++ SystemCheck.main2() user=" + user);
        long beginMillis = System.currentTimeMillis();

        String statusLine = "@@@@@@@@@@@@@ calling SystemCheck() with user=" + user;
        SSTesterUtils.println(statusLine);
        // The no-argument constructor is used, so the report and saves go to the master user
        // rather than the userData passed in; that object only supplies the name printed in the
        // log.
        SystemCheck sys = new SystemCheck();
        // grow the report until it is large enough to test saving a big setting
        String systemInfoStr = sys.gatherSystemInfo() + getJarInformation();
        // Doubling the text guarantees it reaches at least 91000 characters. For example, a
        // 30000-character report grows to 60000, then 120000, and that is what gets saved.
        while( systemInfoStr.length() < 91000 ) {
            systemInfoStr += systemInfoStr;
        }
        sys.saveSystemCheck(systemInfoStr);

        // The measured time covers gathering, inflating and saving together.
        long millisTaken = System.currentTimeMillis() - beginMillis;
        SSTesterUtils.addEndTimeString(statusLine, millisTaken);

        SSTesterUtils.println("\n\n----------------------------\n    DONE saving a BIG string=" + systemInfoStr.length() + "\n-------------------------");
        return success;
    }

    /**
     * Initializes the tester for the given user with the bridge and dialogs enabled, runs main2,
     * and reports the outcome with the start time. Exceptions from setup or the run are printed
     * rather than rethrown.
     */
    public static void main1(UserData userData) {
        boolean useSSBridge = true;
        boolean showDialogs = true;

        try {
            long beginTestMillis = System.currentTimeMillis();
            SSTesterUtils.initTest(userData, useSSBridge, showDialogs);
            boolean success = main2(userData);
            SSTesterUtils.printTestResultsAndExit(success, beginTestMillis);

        }
        catch( Exception ex ) {
            ex.printStackTrace();

        }
    }

//***************END SINGLE USER TESTER*******************
    public static void main(String[] args) {

        // These calls exercise the edge cases of getReadableString: null, zero, a negative value,
        // just below and at each power of 1024, and Long.MAX_VALUE.
        SSTesterUtils.println("null      " + getReadableString(null));
        SSTesterUtils.println("0         " + getReadableString(0));
        SSTesterUtils.println("-1        " + getReadableString(-1));
        SSTesterUtils.println("1023      " + getReadableString(1023));
        SSTesterUtils.println("KB        " + getReadableString(1024));
        SSTesterUtils.println("KB*KB     " + getReadableString(1024 * 1024));
        SSTesterUtils.println("KB*KB*KB  " + getReadableString(1024 * 1024 * 1024));
        // The long cast on the first factor makes the product 2^40 be computed in long; in int
        // arithmetic it would overflow.
        SSTesterUtils.println("KB*KB*KB*KB     " + getReadableString((long) 1024 * 1024 * 1024 * 1024));

        SSTesterUtils.println("Long.MAX_VALUE  " + getReadableString(Long.MAX_VALUE));

        SSTesterUtils.println("*************************");

        String version = "2018.1.92.1";
        String msg = "For version=" + version;
        // Starting at -1 covers the empty-result case; depths above 3 show that the result stops
        // growing once the four components run out.
        for( int ii = -1; ii < 10; ii++ ) {
            msg += ("\n  parseVersionString(" + ii + ")=" + parseVersionString(version, ii));
        }

        SSTesterUtils.println(msg);
        SSTesterUtils.println("  parseVersionString(\"\",1)=" + parseVersionString("", 1));
        SSTesterUtils.println("  parseVersionString(null,1)=" + parseVersionString(null, 1));

        SSTesterUtils.println("*************************\n");

        try {
            // The test user is built from the command-line arguments, and an IOException during
            // that setup is printed instead of propagating.
            UserData userData = SSTesterUtils.createUserData(args);
            main1(userData);

        }
        catch( IOException ex ) {
            ex.printStackTrace();
        }

    }

}
