/*
 * Loads and maintains a properties file holding a comma-separated list of URL exceptions, which
 * getUrlExceptionList turns into a list of strings. The file is looked for first under an
 * "integrated" folder inside the lowercased startup directory, then by its bare name relative to
 * the working directory. If reading fails, default properties are built and written back. A
 * missing or empty urlException entry makes getUrlExceptionList delete the file and reload, which
 * rebuilds the defaults.
 */
package com.rentazo.fa.view.logon.integrated;

import com.rentazo.util.HomeDirectoryUtil;
import com.rentazo.util.StringOut;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

public class IntegratedLoginProperties {

    private static final String PROPERTIES_FILE_NAME = "ssologon.properties";

    /**
     * The later field is named through the class because a simple-name forward reference is not
     * allowed here; as a compile-time constant its value is already "integrated".
     */
    private static final String SSO_LOGON_PROPERTIES_DIR = HomeDirectoryUtil.findStartupDirectory().getAbsolutePath().toLowerCase() + "\\" + IntegratedLoginProperties.DEFAULT_DIR_NAME;
    private static final String DEFAULT_DIR_NAME = "integrated";

    private static final String URL_EXCEPTION_ID = "urlException";
	private static final String URL_EXCEPTION = "favicon.ico,splash.png";

	private static final String EMPTY_STRING = "";

    /**
     * Throws so the class cannot be instantiated, even by reflection; all members are static.
     */
    private IntegratedLoginProperties() {
        throw new AssertionError();
    }

    public static List<String> getUrlExceptionList() {
    	final List<String> retList = new ArrayList<>();
    	Properties properties = getStartupProperties();
		// A missing or empty key deletes the file so the reload falls into the default-creating
		// path, e.g. "urlException=" is replaced by "favicon.ico,splash.png".
		if (properties == null || properties.getProperty(URL_EXCEPTION_ID) == null || properties.getProperty(URL_EXCEPTION_ID).isEmpty()) {
			deletePropertiesFile();
			properties = getStartupProperties();
		}
		if (properties != null) {
			// Splits on commas with no trimming, so the default gives ["favicon.ico",
			// "splash.png"]; the default string is also used if the key is absent after reloading.
			return new ArrayList<>(Arrays.asList(properties.getProperty(URL_EXCEPTION_ID, URL_EXCEPTION).split(",")));
		}
		return retList;
    }

    private static String getFileName() {
        return PROPERTIES_FILE_NAME;
    }

    /**
     * Synchronized so concurrent reads and default rewrites do not interleave; any failure,
     * including a missing file or a load error, yields defaults that are then saved.
     */
    private static synchronized Properties getStartupProperties() {
        Properties properties;
        FileInputStream startupIS = null;
        try {
            File startupFile = new File(SSO_LOGON_PROPERTIES_DIR, getFileName());
            if (!startupFile.exists()) {
                startupFile = new File(getFileName());
            }
            startupIS = new FileInputStream(startupFile);
            properties = new Properties();
            properties.load(startupIS);
        } catch (Exception e) {
            properties = createDefaultProperties();
            saveStartupProperties(properties);
        } finally {
            if (startupIS != null) {
                try {
                    startupIS.close();
                } catch (IOException e) {
                    StringOut.printException(e);
                }
            }
        }
        return properties;
    }

    private static Properties createDefaultProperties() {
        final Properties setupProperties = new Properties();
        final File defaultBBDir = new File(HomeDirectoryUtil.findRentazoAppDataDirectory(), DEFAULT_DIR_NAME);
		if (!defaultBBDir.exists()) defaultBBDir.mkdir();
        setupProperties.setProperty(URL_EXCEPTION_ID, URL_EXCEPTION);
        return setupProperties;
    }

    /**
     * Writes only to the startup-directory location, never the working-directory fallback; null is
     * ignored and write failures are dropped silently after the stream is closed.
     */
    public static void saveStartupProperties(Properties properties) {
        if (properties != null) {
            FileOutputStream startupOS = null;
            try {
                File startupFile = new File(SSO_LOGON_PROPERTIES_DIR, getFileName());
                startupOS = new FileOutputStream(startupFile);
                properties.store(startupOS, EMPTY_STRING);
            } catch (Exception e) {
                return;
            } finally {
                if (startupOS != null) {
                    try {
                        startupOS.close();
                    } catch (IOException e) {
                        StringOut.printException(e);
                    }
                }
            }
        }
    }

	/**
	 * Deletes at most one copy, preferring the startup-directory file; returns false when neither
	 * exists or a SecurityException occurs.
	 */
	public static boolean deletePropertiesFile() {
		try {
			File startupFile = new File(SSO_LOGON_PROPERTIES_DIR, getFileName());
			if (startupFile.exists()) {
				return startupFile.delete();
			}
			startupFile = new File(getFileName());
			if (startupFile.exists()) {
				return startupFile.delete();
			}
		} catch (SecurityException e) {
			StringOut.printException(e);
		}
        return false;
	}
}
