/*
 * Opens a server connection with loginNoAuth. It tries the default address from SystemUtil first,
 * then up to five indexed alternatives, stopping at the first login that succeeds. The last
 * address tried stays in static fields.
 */
package com.rentazo.updater.util;

import com.rentazo.updater.lightweight.AnonymousUserData;
import com.rentazo.updater.lightweight.NServerConnection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogonUtil {
    private static Logger log = LoggerFactory.getLogger(LogonUtil.class);
    /**
     * The last IP and port attempted, kept whether or not the login succeeded.
     */
    private static String currentIP=null;
    private static int currentPort=-1;
    
    /**
     * Returns null if the default address and all five alternatives fail.
     */
    public static NServerConnection getServerConnection() {
        
        NServerConnection sc=null;
        
            currentIP=SystemUtil.getIP();
            currentPort=SystemUtil.getPort();
            sc=openConnection(currentIP,currentPort);
            
            if(sc==null){
                int index=0;
                // Tries indexes 0 through 4 in order and stops early once a connection is
                // obtained.
                while(sc==null&&index<5) {
                    currentIP=SystemUtil.getIP(index);
                    currentPort=SystemUtil.getPort(index);
                    sc=openConnection(currentIP,currentPort);
                    index++;
                }
            }
    
        return sc;
    }
    
    private static NServerConnection openConnection(String ip, int port) {
        NServerConnection sc = null;
        // A null or empty IP, or a negative port such as the -1 default, is skipped without any
        // network attempt.
        if(ip != null && !ip.isEmpty() && port >= 0) {
            AnonymousUserData loginUserData = new AnonymousUserData(ip,port);
            int error = loginUserData.loginNoAuth();

            // loginNoAuth reports success as 0. Any other code is logged, and null is returned.
            if(error == 0) {
                log.debug("Successfully logged into " + ip + ":" + port);
                try {
                    // An exception while fetching the connection is logged, and the method then
                    // returns null.
                    sc = loginUserData.getCurrentServerConnection();
                } catch (Exception e) {
                    log.error(e.getLocalizedMessage(),e);
                }
            } else {
                log.debug("Couldn't login.  Received error " + error);
            }            
        } else {
            log.debug("The ip is null or empty");
        }
        return sc;
    }
}
