package com.rentazo.updater.util;

import com.rentazo.updater.RentazoUpdate;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RentazoStarter {

    private static Logger log = LoggerFactory.getLogger(RentazoStarter.class);
    
    /**
     * Launches the product only when auto start is on and does not wait for it. The only exit here
     * is status 1 when the executable is missing. Any exception is logged at debug level only.
     */
    public static void startRentazoAndExit(String productName) {
        try {
            if(RentazoUpdate.isAutoStart()) {
                // run rentazo
                
                // house keeping tasks to do before running rentazo
                moveVmOptionsAndOtherHouseKeeping(productName);
                
                Path runTimeExecPath = getRentazoExecutablePath(productName);
                
                if(Files.exists(runTimeExecPath)) {
                    List<String> cmdList = new ArrayList<>();
                    // On macOS the .app bundle is started through open: -n forces a new instance,
                    // and -W makes open wait until the app quits.
                    if(OSUtil.isMac()){
                        cmdList.add("open");
                        cmdList.add("-n");
                        cmdList.add("-W"); 
                    }
                    cmdList.add(runTimeExecPath.toAbsolutePath().toString());
                    // process startup arguments
                    boolean overrideStartup = false;
                    for(String arg : RentazoUpdate.getStartupArgs()) {
                        // A -sp argument supplied by the user wins; the default startup properties
                        // file is added only when none was given.
                        if(arg.startsWith("-sp")) {
                            overrideStartup = true;
                        }
                        cmdList.add(arg);
                    }
                    if(!overrideStartup) {
                        Path startupPropertiesPath = SystemUtil.getExecutionPath(productName).resolve(".startup_"+productName+".properties");
                        if(Files.exists(startupPropertiesPath)) {
                            // Passes only the file name, not the full path.
                            cmdList.add("-sp=" + startupPropertiesPath.getFileName());
                        }
                    }
                    
                    
                    log.debug("starting process: " + cmdList);
                    new ProcessBuilder(cmdList).start();
                } else {
                    log.error("Exiting updater.  Cannot find " + runTimeExecPath.toAbsolutePath());
                    System.exit(1);
                }
            } else {
                log.info("Exiting without auto-starting Rentazo.");
            }
            
        } catch (Exception e) {
            log.debug(e.getMessage(),e);
        }
    }
    
    private static void moveVmOptionsAndOtherHouseKeeping(String productName) {
     
        // Check for vmOption file in default and copy to release if it exists.
        // This will overwrite any settings if they exist.
        RentazoStarter.migrateVmOptions();
        
        // Copy the startup properties file
        SystemUtil.copyToStartupPropertiesFile(productName);
        
    }
    
    /**
     * Synchronized so that concurrent callers do not copy the same file at the same time. An
     * existing release copy is replaced; a failed copy is logged at debug level and ignored.
     */
    public static synchronized void migrateVmOptions() {
        // Check for vmOption file in default and copy to release if it exists.
        // This will overwrite any settings if they exist.
        Path defaultVmOptionsPath = SystemUtil.getExecutionPath("default").resolve(".nv_mlt.exe.vmoptions");
        
        if(Files.exists(defaultVmOptionsPath)) {
            Path releaseVmOptionsPath = SystemUtil.getExecutionPath("release").resolve(".nv_mlt.exe.vmoptions");
            
            try {
                Files.copy(defaultVmOptionsPath, releaseVmOptionsPath, StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                log.debug(e.getMessage(),e);
            }
        }
    }
    
    
    /**
     * isMac is checked before isUnix. On other Unix systems the client is the program that
     * ProcessFinder looks for there, .nv_mlt.
     */
    public static Path getRentazoExecutablePath(String productName) {
        String executable=".nv_mlt.exe";
        if(OSUtil.isMac()){
            executable=".nv_mlt.app";
        }
        else if(OSUtil.isUnix()){
            executable=OSUtil.RENTAZO_CLIENT_M_L_STRING;
        }
        return SystemUtil.getExecutionPath(productName).resolve(executable);
    }
}
