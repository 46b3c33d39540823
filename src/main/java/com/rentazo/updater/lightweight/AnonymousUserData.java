package com.rentazo.updater.lightweight;

/**
 * User data that holds server connections without tracking a user name.
 */
public class AnonymousUserData {
	public static final String USER_NAME_ID_STRING = "Username";

	/**
	 * Volatile, so a master user set on one thread is seen by the others.
	 */
	protected static volatile AnonymousUserData masterUser;
	
    /*
     * List of connections to all current servers
     */
    protected ServerConnectionCollection serverConnectionList = new ServerConnectionCollection();
    
	// /////////
	// Constructor
	// /////////
    public AnonymousUserData(String ipAddress, int ipPort) {
    	// Links the collection back to this user before the first connection is added.
    	init();
        addConnection(ipAddress, ipPort);
    }

	public void clearConnections()
    {
	    serverConnectionList.clearConnections();
    }

	public void addConnection(String ipAddress, int ipPort)
    {
	    serverConnectionList.addConnection(ipAddress, ipPort);
    }

	protected void init() {
    	serverConnectionList.setUserData(this);
    }
    
	// Static methods for getting access to a master user
	public static AnonymousUserData getMasterUser() {
  		return masterUser;
	}
	
	/**
	 * Passing null clears the master user.
	 */
	public static void setMasterUser(AnonymousUserData inMasterUser) {
   		masterUser = inMasterUser;
	}
	
	// Get the current server connection based on the group of connections
	public NServerConnection getCurrentServerConnection() {
		return serverConnectionList.getCurrentServerConnection();
	}
	
	// //////////////////////////
	// Login and logout
	// //////////////////////////
	public int loginNoAuth() {
		// Returns the code from newNonAuthLogin unchanged.
		int error = 0;
		error = serverConnectionList.newNonAuthLogin();
		return error;
	}
	
	public void logout()
	{
		serverConnectionList.logout();
	}
}
