/*
 * Removes stale application uninstall entries from the Windows registry using JNA's Advapi32Util.
 * The main method passes an install directory and a version string to
 * removeUnusedRentazoKeysFromRegistry. That method walks every subkey of the machine-wide
 * Uninstall key and keeps only entries whose display name starts with "Rentazo" or "SIG-STAR". It
 * deletes such an entry when its uninstaller file is missing. It also deletes the entry when the
 * uninstaller lies under the install directory but displayNameContains finds a different
 * year.minor version. Null or empty inputs are replaced by a fixed placeholder first, so later
 * string calls never see null.
 */
package com.rentazo.registry;

import com.sun.jna.platform.win32.Advapi32Util;
import com.sun.jna.platform.win32.WinReg;

import java.io.File;

/**
 * Holds only static members; the constants supply the registry location, the value name to read,
 * and the defaults used by main.
 */
public class NWinRegistry
{
    public static final String COL_NAME = "DisplayName";
    public static final String KEY = "SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Uninstall";
    /**
     * Every read, enumeration and delete below targets this hive, so running without write access
     * to it makes the deletes fail.
     */
    public static final WinReg.HKEY HKEY2 = WinReg.HKEY_LOCAL_MACHINE;
    public static final String INSTALL_DIR = "C:\\Program Files\\neovest\\release";
    public static final String NEO_VER = "2019.09";

    /**
     * Throwing here blocks instantiation even through reflection, since the class is used only
     * statically.
     */
    private NWinRegistry() 
    {
        throw new AssertionError();
    }
    
    /**
     * Returns a placeholder string when the given value is null or empty.
     */
    private static String getDummyString(final String val) 
    {
        String returnStr = val;
        // The placeholder contains no '.', so both version parsers return -1 for it and a null or
        // empty name never counts as a version match.
        if(returnStr == null || returnStr.isEmpty()) returnStr = "ZZzzZZzz";
        return returnStr;
    }

    /**
     * Parses the number after the last '.', or returns -1 if there is no '.'.
     */
    private static int getMinorVersionFromString(final String version) 
    {
        int index = version.lastIndexOf('.');
        if (index == -1) 
        {
            return index;
        }
        // For "Rentazo 2019.09" the last '.' is at index 12, so "09" is parsed to 9. A non-numeric
        // suffix makes Integer.parseInt throw NumberFormatException, which is not caught here.
        final String tmp = version.substring(index+1, version.length());
        final int retval = Integer.parseInt(tmp);
        System.out.println("getMinorVersionFromString() returning [" + retval + "], for [" + version + "]");
        return retval;
    }

    /**
     * Parses the four characters before the last '.', or returns -1 if there is no '.'.
     */
    private static int getMajorVersionFromString(final String version) 
    {
        int index = version.lastIndexOf('.');
        if (index == -1) 
        {
            return index;
        }
        // The four characters right before the last '.' must be digits. For example, "Rentazo
        // 2019.09" gives 2019. Fewer than four characters before the '.', or non-digits, give -1.
        if (index < 4) 
        {
            return -1;
        }
        final String tmp = version.substring(index - 4, index);
        final int retval;
        try 
        {
            retval = Integer.parseInt(tmp);
        } 
        catch (NumberFormatException e) 
        {
            return -1;
        }
        System.out.println("getMajorVersionFromString() returning [" + retval + "], for [" + version + "]");
        return retval;
    }

    /**
     * Tells whether the display name carries the same major and minor version as the given version.
     */
    public static boolean displayNameContains(final String displayName, final String neoVersion) 
    {
        boolean success = false;
        final String newdisplayName = getDummyString(displayName);
        final String newneoVersion = getDummyString(neoVersion);
        int regMinor = getMinorVersionFromString(newdisplayName);
        int neoMinor = getMinorVersionFromString(newneoVersion);
        // Minor versions are checked first; a name without any '.' never reaches the major parse
        // and yields false.
        if (regMinor != -1 && neoMinor != -1) 
        {
            int regMajor = getMajorVersionFromString(newdisplayName);
            int neoMajor = getMajorVersionFromString(newneoVersion);
            if (regMajor != -1 && neoMajor != -1) 
            {
                // Leading zeros vanish in parsing, so "2019.9" and "2019.09" compare equal.
                if (regMinor == neoMinor && regMajor == neoMajor)
                {
                    success = true;
                }
            }
        }
        return success;
    }

    /**
     * Deletes Rentazo uninstall entries whose uninstaller is missing, or which belong to the
     * install directory but to a different version.
     */
    public static boolean removeUnusedRentazoKeysFromRegistry(final String installDir, final String neoVersion)
    {
        String modifiedInstallDir = getDummyString(installDir);
        final String modifiedVersion = getDummyString(neoVersion);
        // Dropping the seven characters of "release" turns "C:\Program Files\neovest\release" into
        // "C:\Program Files\neovest\", so any uninstaller under that parent folder counts as
        // belonging to this install.
        if (modifiedInstallDir.endsWith("release")) 
        {
            final int len = modifiedInstallDir.length();
            modifiedInstallDir = modifiedInstallDir.substring(0, len - 7);
        }
        System.out.println("MODIFIED VALUES: installDir=" + modifiedInstallDir + ", neoVersion=" + modifiedVersion);
        boolean success = true;

        // Only the immediate subkey names are returned, so each one is joined back onto KEY before
        // reading its values.
        String[] subKeys = Advapi32Util.registryGetKeys(HKEY2, KEY);

        for (int i = 0; i < subKeys.length; ++i) 
        {
            final String subKey = KEY + "\\" + subKeys[i];
            final Object obj = Advapi32Util.registryGetValue(HKEY2, subKey, COL_NAME);
            // An entry without a DisplayName becomes "", which fails both prefix tests and is left
            // untouched.
            final String displayName = (obj == null) ? ("") : (obj.toString());
            if (displayName.startsWith("Rentazo") || displayName.startsWith("SIG-STAR"))
            {
                System.out.println("Dealing with a rentazo registry entry: " + displayName);
                final Object pathObj = Advapi32Util.registryGetValue(HKEY2, subKey, "UninstallString");
                // Entries with no UninstallString are skipped entirely, never deleted.
                if (pathObj != null)
                {
                    // Registry uninstall paths are often wrapped in quotes; removing them lets
                    // File test the bare path.
                    final String path = pathObj.toString().replace("\"", "");
                    
                    // check if path exists. if it does not exist, delete key
                    File file = new File(path);
                    if (!file.exists()) 
                    {
                        System.out.println("path=" + path + " does NOT exist, so delete this invalid entry.");
                        System.out.println("     subKey=" + subKey);
                        System.out.println("     DisplayName=" + displayName);
                        System.out.println("     Uninstall Path=" + path);
                        Advapi32Util.registryDeleteKey(HKEY2, subKey);
                    } 
                    else 
                    {
                        // file exists
                        if (path.contains(modifiedInstallDir))
                        {
                            System.out.println("This is the UPGRADE. path=" + path + " contains " + modifiedInstallDir);
    
                            // display name does not contain new Rentazo version, delete this unused registry key that we
                            // upgraded from
                            if (!displayNameContains(displayName, modifiedVersion)) 
                            {
                                System.out.println("displayName=" + displayName + " DOES NOT contain version=" + modifiedVersion);
                                System.out.println("Delete this OLD entry that we just upgraded from.");
                                System.out.println("     subKey=" + subKey);
                                System.out.println("     DisplayName=" + displayName);
                                System.out.println("     Uninstall Path=" + path);
                                Advapi32Util.registryDeleteKey(HKEY2, subKey);
                            }
                        }
                        else
                        {
                            System.out.println("path=" + path + " DOES NOT contain " + modifiedInstallDir);
                        }
                    }
                }
            }
        }
    
        // success is never reassigned, so a completed run always reports true.
        return success;
    }
    
    /**
     * Both the directory and the version are overridden only when at least two arguments are
     * given; a single argument is ignored and the defaults stay in force.
     */
    public static void main(String[] args)
    {
        String installDir = INSTALL_DIR;
        String neoVer = NEO_VER;
        if(args.length > 1)
        {
            installDir = args[0];
            neoVer = args[1];
        }
        
        System.out.println("NWinRegistry installDir=" + installDir + ", neoVer=" + neoVer);
        removeUnusedRentazoKeysFromRegistry(installDir, neoVer);
    }

}
