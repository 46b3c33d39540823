/*
 * Answers platform questions for the updater by reading JVM system properties on every call.
 * os.name decides the Windows, Mac or Unix family and which executable names to look for, and
 * sun.arch.data.model decides the JVM's bitness. isWindows, isMac and isUnix each call
 * findLaunchMethod afresh, so nothing is cached there. The one piece of shared state is the
 * process-name list: getProcessList fills the static processList on first use through
 * setProcessList, then hands back the same array. Mac and Linux share one set of names, Windows
 * uses the .exe forms, and other platforms get no names.
 */
package com.rentazo.updater.util;

public class OSUtil
{

    //----------------------------------------------------------------------------
    // Constants
    //----------------------------------------------------------------------------

    public static final String OS_NAME_STRING = "os.name";
    /**
     * These prefixes are matched against the value of the os.name property with startsWith, so the
     * match is case-sensitive.
     */
    public static final String WINDOWS_STRING = "Windows";
    public static final String MAC_STRING = "Mac";
    public static final String LINUX_STRING = "Linux";

    /**
     * The names without an extension serve Mac and Linux and the .exe names serve Windows. The two
     * process lists below and getRentazoProcessName choose between them by os.name prefix.
     */
    public static final String UPDATER_M_L_STRING = "RentazoClient";
    public static final String UPDATER_WINDOWS_STRING = "RentazoClient.exe";
    public static final String OLD_CLIENT_HOOK_STRING = "rentazo.exe";
    public static final String RENTAZO_CLIENT_M_L_STRING = ".nv_mlt";
    public static final String RENTAZO_CLIENT_WINDOWS_STRING = ".nv_mlt.exe";

    //----------------------------------------------------------------------------
    // Types
    //----------------------------------------------------------------------------

    private static enum OS
    {
        /**
         * UNIX is also findLaunchMethod's fallback, so Linux and any unrecognized os.name end up
         * here.
         */
        UNIX,
        WIN_95,
        WIN_NT,
        MAC
    }


    /**
     * An empty array means the list has not been filled yet. getProcessList fills it lazily and
     * then returns this same array to every caller.
     */
    protected static String[] processList = {};

    //----------------------------------------------------------------------------
    // Static Data
    //----------------------------------------------------------------------------

    // The processes we check for when checking whether Rentazo Updater is running.

    private static final String[] PROCESS_LIST_MAC_LINUX = {UPDATER_M_L_STRING,RENTAZO_CLIENT_M_L_STRING};

    /**
     * Both lists hold the updater's executable name first and the client's name second.
     */
    private static final String[] PROCESS_LIST_WINDOWS = {UPDATER_WINDOWS_STRING,RENTAZO_CLIENT_WINDOWS_STRING};


    //----------------------------------------------------------------------------
    // isJVM32bit, isJVM64bit
    //----------------------------------------------------------------------------

    /*
    ##################################################################
    Method:         isJVM32bit
    ##################################################################
    */
    public static boolean isJVM32bit() {
        boolean is32bit=false;

        // This property normally holds "32" or "64". Any other string makes both isJVM32bit and
        // isJVM64bit return false.
        String arch = System.getProperty("sun.arch.data.model");
        is32bit = arch.equals("32");
        return is32bit;
    }

    /*
    ##################################################################
    Method:         isJVM64bit
    ##################################################################
    */
    public static boolean isJVM64bit() {
        boolean is32bit=false;

        String arch = System.getProperty("sun.arch.data.model");
        is32bit = arch.equals("64");
        return is32bit;
    }


    //----------------------------------------------------------------------------
    // isWindows
    //----------------------------------------------------------------------------

    /*
    ##################################################################
    Method:         isWindows
    ##################################################################
    */
    public static boolean isWindows() {
        boolean isWindows=false;

        OS launchMethod = findLaunchMethod();
        // WIN_95 and WIN_NT both count, so any os.name that findLaunchMethod classifies as a
        // Windows type gives true.
        if (launchMethod==OS.WIN_95 || launchMethod==OS.WIN_NT){
            isWindows=true;
        }
        return isWindows;
    }

    //----------------------------------------------------------------------------
    // isMac
    //----------------------------------------------------------------------------

    /*
    ##################################################################
    Method:         isMac
    ##################################################################
    */
    public static boolean isMac() {
        boolean isMac = false;

        OS launchMethod = findLaunchMethod();
        if (launchMethod==OS.MAC){
            isMac = true;
        }

        return isMac;
    }


    //----------------------------------------------------------------------------
    // isUnix
    //----------------------------------------------------------------------------

    /*
    ##################################################################
    Method:         isUnix
    ##################################################################
    */
    public static boolean isUnix() {
        boolean isUnix = false;

        OS launchMethod = findLaunchMethod();
        if (launchMethod==OS.UNIX){
            isUnix = true;
        }

        return isUnix;
    }


    //----------------------------------------------------------------------------
    // findLaunchMethod
    //----------------------------------------------------------------------------

    /*
    ##################################################################
    Method:         findLaunchMethod
    ##################################################################
    */
    public static OS findLaunchMethod() {
        // The result starts at UNIX and changes only for a Windows or Mac prefix, so "Linux" and
        // any other name return UNIX.
        OS launchMethod = OS.UNIX;

        String osName = System.getProperty(OS_NAME_STRING);

        if (osName.startsWith(WINDOWS_STRING)) {
            // The subtype is the text after the first space. "Windows 95" gives "95" and "Windows
            // Me" gives "Me", both WIN_95, while "Windows 10" gives "10" and "Windows XP" gives
            // "XP", both WIN_NT.
            int spaceIndex = osName.indexOf(' ');
            if (spaceIndex != -1) {
                String osSubType = osName.substring(spaceIndex + 1);
                if (osSubType.startsWith("9") || osSubType.startsWith("M"))
                    launchMethod = OS.WIN_95;
                else
                    launchMethod = OS.WIN_NT;
            }
        }
        else if (osName.startsWith(MAC_STRING)) {
            launchMethod = OS.MAC;
        }

        return launchMethod;
    }


    //----------------------------------------------------------------------------
    // setProcessList
    //----------------------------------------------------------------------------

    /*
    ##################################################################
    Method:         setProcessList
    ##################################################################
    */
    protected static void setProcessList() {

        // This tests the raw os.name prefixes instead of calling findLaunchMethod, which cannot
        // tell Linux apart from other Unix names.
        String osName = System.getProperty(OS_NAME_STRING);

        // Only Windows, Mac and Linux assign a list here. On any other platform processList stays
        // empty, so every getProcessList call tries again.
        if (osName.startsWith(WINDOWS_STRING)) {
            processList = PROCESS_LIST_WINDOWS;
        }
        else if (osName.startsWith(MAC_STRING) || osName.startsWith(LINUX_STRING)) {
            processList = PROCESS_LIST_MAC_LINUX;
        }
    }



    //----------------------------------------------------------------------------
    // getProcessList
    //----------------------------------------------------------------------------

    /*
    ##################################################################
    Method:         getProcessList
    ##################################################################
    */
    public static String[] getProcessList() {

        // The list is filled on the first call. Once a list is assigned it is non-empty, so later
        // calls skip the property lookup.
        if (processList.length==0)
            setProcessList();

        return processList;
    }



    public static String getRentazoProcessName() {
    //----------------------------------------------------------------------------
    // getRentazoProcessName
    //----------------------------------------------------------------------------

    /*
    ##################################################################
    Method:         getRentazoProcessName
    ##################################################################
    */
        String osName = System.getProperty(OS_NAME_STRING);

        // This uses the same prefix tests as setProcessList and returns the client name, which is
        // the second entry of the matching process list.
        if (osName.startsWith(WINDOWS_STRING))
        {
            return RENTAZO_CLIENT_WINDOWS_STRING;
        }

        else if (((osName.startsWith(MAC_STRING)) || (osName.startsWith(LINUX_STRING)))) // plain and simple, MAC and LINUX have the same Rentazo program names
        {
            return RENTAZO_CLIENT_M_L_STRING;
        }
        else
        {
            // Any other os.name yields null, so callers must handle a null name.
            return null;
        }

    }

}
