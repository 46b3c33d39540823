/*
 * Classifies the running operating system from the os.name and os.version properties and answers
 * related platform questions. findLaunchMethod sorts names into Windows or Mac by prefix and Unix
 * for everything else. As it does so, it recomputes the shared isWindows10orAbove flag. The isX
 * helpers call it afresh each time, and configureTrustStore uses them to set platform system
 * properties.
 */
package com.rentazo.fa.util;

public class OSUtil {

    public enum OS {
        UNIX, WINDOWS, MAC
    }

    private static String WINDOWS_STRING = "Windows";

    private static String MAC_STRING = "Mac";

    private static String SUN_STRING = "SunOS";

    /**
     * Written only by findLaunchMethod, which resets it first; isWindows10orAbove() reads it right
     * after its own call.
     */
    private static boolean isWindows10orAbove = false;

    public static boolean isWindows() {
        boolean isWindows = false;
        OS launchMethod = findLaunchMethod();
        if (launchMethod == OS.WINDOWS) {
            isWindows = true;
        }
        return isWindows;
    }

    public static boolean isWindows10orAbove() {
        boolean isWindows10 = false;
        OS launchMethod = findLaunchMethod();
        if ( (launchMethod == OS.WINDOWS) && (isWindows10orAbove == true) ) {
            isWindows10 = true;
        }
        return isWindows10;
    }

    public static boolean isMac() {
        boolean isMac = false;
        OS launchMethod = findLaunchMethod();
        if (launchMethod == OS.MAC) {
            isMac = true;
        }
        return isMac;
    }

    /**
     * @return true for Unix, Linux, and Solaris
     */
    public static boolean isUnix() {
        boolean isUnix = false;
        OS launchMethod = findLaunchMethod();
        if (launchMethod == OS.UNIX) {
            isUnix = true;
        }
        return isUnix;
    }

    public static OS findLaunchMethod() {
        isWindows10orAbove = false;
        OS launchMethod = OS.UNIX;
        // Expects os.name to be set, since startsWith is called on it directly.
        String osName = System.getProperty("os.name");
        String osVersion = System.getProperty("os.version");
        if (osName.startsWith(WINDOWS_STRING)) {
            launchMethod = OS.WINDOWS;
            int spaceIndex = osName.indexOf(' ');
            if (spaceIndex != -1) {
                String osSubType = osName.substring(spaceIndex + 1);
                // Matches names like "Windows 10"; other names such as "Windows 11" fall through
                // to the version check below.
                if (osSubType.equalsIgnoreCase("10")) {
                    isWindows10orAbove = true;
                }
            }
            // otherwise fall back to the major number of os.version
            if ( (isWindows10orAbove == false) && (osVersion != null) && (osVersion.length() > 0) ) {
                // Parses the part before the first dot: "10.0" gives 10 and sets the flag, "6.3"
                // gives 6 and clears it, and a non-numeric value leaves version at 0, which also
                // clears it.
                String osVersionMajor = osVersion;
                int dotIndex = osVersion.indexOf('.');
                if (dotIndex != -1) {
                    osVersionMajor = osVersion.substring(0, dotIndex);
                }
                int version = 0;
                try {
                    version = Integer.parseInt(osVersionMajor);
                }
                catch (Exception ex) {
                 // ignore for now
                }
                isWindows10orAbove = (version >= 10);
            }
        } else if (osName.startsWith(MAC_STRING)) {
            launchMethod = OS.MAC;
        }
        return launchMethod;
    }

    public static boolean supportsJumpLists ()
    {
        boolean retval = false;
        String osName = System.getProperty ("os.name");

        if (osName.startsWith (WINDOWS_STRING))
        {
            int spaceIndex = osName.indexOf (' ');

            if (spaceIndex != -1)
            {
                String osSubType = osName.substring (spaceIndex + 1);

                // Exact match only, so "Windows 8.1" and "Windows 10" return false.
                if (osSubType.equals ("7") || osSubType.equals ("8"))
                {
                    retval = true;
                }
            }
        }

        return retval;
    }

    public static boolean isJVM32bit()
    {
    	String arch = System.getProperty("sun.arch.data.model");
    	// True only when the property is exactly "32"; any other value, such as "unknown", gives
    	// false.
    	return arch.equals("32");
    }

    public static boolean isJVM64bit()
    {
    	String arch = System.getProperty("sun.arch.data.model");
    	return arch.equals("64");
    }

    /**
     * Selects the JDK keystore types for the Windows root certificate store and the macOS
     * Keychain, and leaves Unix on the default truststore. These properties affect SSL only if
     * they are set before the default SSL context is created. On macOS it also sets the
     * application name property.
     */
    public static void configureTrustStore() {
        if (isWindows()) {
            System.setProperty("javax.net.ssl.trustStoreType","Windows-ROOT");
        } else if (isMac()) {
            System.setProperty("javax.net.ssl.trustStoreType","KeychainStore");
            System.setProperty("apple.awt.application.name","Rentazo");
        }
    }

}
