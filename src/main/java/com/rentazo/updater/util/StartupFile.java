/*
 * Holds the name of the startup properties file in one static field shared by the whole process.
 * It starts as "startup.properties", and setStartupFileName replaces it for all later readers and
 * logs each change.
 */
package com.rentazo.updater.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StartupFile
{

    //----------------------------------------------------------------------------
    // Static Data
    //----------------------------------------------------------------------------

    private static Logger			log							= LoggerFactory.getLogger(StartupFile.class);

    private static String startupFileName = "startup.properties";    // Default


    /*
    ##################################################################
    Method:         getStartupFileName
    Description:    Get Startup Filename
    ##################################################################
    */

    public static String getStartupFileName()
    {
        return startupFileName;
    }


    /*
    ##################################################################
    Method:         setStartupFileName
    Description:    Set the startup file name
    ##################################################################
    */

    public static void setStartupFileName(final String name)
    {
        log.info("Startup file set to " + name);
        // The name is not checked, so null or empty is stored as given and returned as-is by
        // getStartupFileName.
        startupFileName = name;
    }


}
