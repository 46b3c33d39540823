package com.rentazo.util;

import java.io.File;

/**
 * This class is used to determine the directory associated with the Rentazo/Argo Data Operating System directories.
 */
public class HomeDirectoryUtil {
    private static final String LOG_DIR_STRING = "logDir";
    
    private static final String WINDOWS_STRING = "Windows";
    private static final String MAC_STRING = "Mac";
    private static final String LINUX_STRING = "Linux";
    
    private static final String SS_PROP_FNAME = "settingsDefaults.properties";

    /**
     * Both cached values are filled lazily without synchronization. A null result is never cached,
     * so a failed lookup is retried on every call.
     */
    private static File rentazoAppDataDirectory;

    private static File userHomeDir;

    static {
	rentazoAppDataDirectory = null;
	userHomeDir = null;
    }
    
    // Prevent instantiation of this class.
    private HomeDirectoryUtil() {
	// Throwing here also blocks instantiation through reflection.
	throw new AssertionError();
    }
    
    private static File findUserHomeDirectory() {
	if (userHomeDir == null) {
	    File  homeDir = null;
	    
	    // Find the name of the user's home directory.
	    String homeDirectoryString = System.getProperty("user.home");
	    if (homeDirectoryString != null) {
		homeDir = new File(homeDirectoryString);
	    }
	    
	    userHomeDir = homeDir;
	}
	
	return userHomeDir;
    }
    
    /**
     * This method finds the Rentazo/Argo directory for storing application data.
     * 
     * @return The File representing the path.  Returns null if no appropriate directory can be found.
     */
    public static File findRentazoAppDataDirectory() {
	if (rentazoAppDataDirectory == null) {
	    // Operating systems other than Windows, Mac and Linux leave the directory null.
	    String  osName = System.getProperty("os.name");

	    // Find the base Argo application data directory.
	    if (osName.startsWith(WINDOWS_STRING)) {
		rentazoAppDataDirectory = findWindowsRentazoAppDataDirectory();
	    }
	    else if (osName.startsWith(MAC_STRING)) {
		rentazoAppDataDirectory = findMacRentazoAppDataDirectory();
	    }
	    else if (osName.startsWith(LINUX_STRING)) {
		rentazoAppDataDirectory = findLinuxRentazoAppDataDirectory();
	    }
	}
	
	return rentazoAppDataDirectory;
    }
    
    private static File findLinuxRentazoAppDataDirectory() {
	File  rentazoDir = null;
	File  homeDir = findUserHomeDirectory();
	
	if (homeDir != null && homeDir.exists()) {
	    rentazoDir = new File(homeDir, ".Rentazo");
	    if (!rentazoDir.exists()) {
		// The result of mkdir is ignored, so the returned File may not exist. Only the last path
		// level is created.
		rentazoDir.mkdir();
	    }
	}
	
	return rentazoDir;
    }
    
    private static File findMacRentazoAppDataDirectory() {
	File  rentazoDir = null;
	File  homeDir = findUserHomeDirectory();
	
	if (homeDir != null && homeDir.exists()) {
	    // The child is resolved under the home directory even with its leading slash. This folder
	    // itself is never created; if it is absent, null is returned.
	    File  homeParentDir = new File(homeDir, "/Library/Application Support");
	    if (homeParentDir.exists()) {
		rentazoDir = new File(homeParentDir, "Rentazo");
		if (!rentazoDir.exists()) {
		    rentazoDir.mkdir();
		}
	    }
	}
	
	return rentazoDir;
    }
    
    private static File findWindowsRentazoAppDataDirectory() {
	File  rentazoDir = null;
	File  roamingDir = null;
	
	// The default Windows path for the data root is [USER]\AppData\Roaming.
	// Since there is a chance that this can be overridden, see if the "APPDATA" variable is set.
	String  appDataDirectoryString = System.getenv("APPDATA");
	// A set APPDATA is used as given; line 292 still requires it to exist.
	if (appDataDirectoryString == null) {
	    // The "APPDATA" variable is not set - default to [USER]\AppData\Roaming.
	    File  homeDir = findUserHomeDirectory();
	    File  appDataDir = (homeDir == null) ? null : new File(homeDir, "AppData");

	    if (appDataDir != null && appDataDir.exists()) {
		roamingDir = new File(appDataDir, "Roaming");
	    }
	}
	else {
	    // The "APPDATA" variable is set.
	    roamingDir = new File(appDataDirectoryString);
	}

	if (roamingDir != null && roamingDir.exists()) {
	    rentazoDir = new File(roamingDir, "Rentazo");
	    if (!rentazoDir.exists()) {
		rentazoDir.mkdir();
	    }
	}
	
	return rentazoDir;
    }
    
    /**
     * This method finds the directory to use for storing application log files.
     * 
     * @return The File representing the path given by the logDir system property, or the "logs" folder in the application data directory.
     */
    public static File findLogDirectory() {
	File  logDir = null;
	
	// See if the log directory is in the system properties for the project.
	String logDirString = System.getProperty(LOG_DIR_STRING);
	if (logDirString != null) {
	    // The logDir property is used as given and is not created.
	    logDir = new File(logDirString);
	} else {
		// If we still don't have a directory to use, use the base Rentazo directory and add a folder named "logs".
		
		if (logDir == null) {
			File  rentazoDir = findRentazoAppDataDirectory();
            // If no app data directory was found, the parent is null and "logs" becomes a path
            // relative to the working directory. The same holds for cache, settingsAdmin, startup
            // and temp.
            logDir = new File(rentazoDir, "logs");
            if (!logDir.exists()) {
                logDir.mkdir();
            }
        }
    }
    
    return logDir;
    }

    /**
     * This method finds the directory to use for storing application cache files.
     * 
     * @return The File representing the cache directory <rentazo_app_data>/cache/.
     */
    public static File findCacheDirectory() {
	File rentazoDir = findRentazoAppDataDirectory();
	File  dir = new File(rentazoDir, "cache");
	if (!dir.exists()) {
	    dir.mkdir();
	}
	
	return dir;
    }
    
    /**
     * This method finds the directory to use for storing the settings admin app.
     * 
     * @return The File representing the settings admin directory <rentazo_app_data>/settingsAdmin.
     */
    public static File findSettingsAdminDirectory() {
	File rentazoDir = findRentazoAppDataDirectory();
	File  dir = new File(rentazoDir, "settingsAdmin");
	if (!dir.exists()) {
	    dir.mkdir();
	}
	
	return dir;
    }
    
    /**
     * This method finds the properties file used to store information for the settings admin app.
     * 
     * @return The File representing the settings admin property file <rentazo_app_data>/settingsAdmin/settingsDefaults.properties
     */
    public static File findSettingsAdminPropertyFile() {
	File  ssAdminDir = findSettingsAdminDirectory();
	
	File  retval = new File(ssAdminDir, SS_PROP_FNAME);
	// This prints to standard output on every call.
	System.out.println("findSettingsAdminPropertyFile() returning " + retval);
	
	return retval;
    }
    
    /**
     * This method finds the directory to use for storing application startup files.
     * 
     * @return The File representing the startup directory <rentazo_app_data>/startup/.
     */
    public static File findStartupDirectory() {
	File rentazoDir = findRentazoAppDataDirectory();
	File  dir = new File(rentazoDir, "startup");
	if (!dir.exists()) {
	    dir.mkdir();
	}
	
	return dir;
    }
    
    /**
     * Use this directory to store temporary files that should not be written to the cache directory.  This includes
     * files that are designed to be moved to other locations (like the project cache directory).
     * <br><br>
     * The directory is created if it does not exist yet.
     * 
     * @return The File representing the temp directory <rentazo_app_data>/temp/.
     */
    public static File findTempDirectory() {
    	File rentazoDir = findRentazoAppDataDirectory();
    	File  dir = new File(rentazoDir, "temp");
    	if (!dir.exists()) {
    	    dir.mkdir();
    	}
    	
    	return dir;
    }
}
