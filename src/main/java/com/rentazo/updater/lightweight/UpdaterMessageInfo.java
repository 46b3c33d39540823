package com.rentazo.updater.lightweight;

/**
 * A set of types to indicate messages that can be sent
 * between the Updater and the server proxy.  These types
 * are transmitted over the local connection as JSON.
 *
 */
public enum UpdaterMessageInfo {
    //////////////////////////////////////////////////////
    //  !!!!!!!!!!!! WARNING !!!!!!!!!!!!!!!!!!!!!!!!!!//
    //////////////////////////////////////////////////////
    // Make sure to add any new entries at the END of
    // the list.  This gives the enumerations consistent
    // values.
    //////////////////////////////////////////////////////
    //  !!!!!!!!!!!! WARNING !!!!!!!!!!!!!!!!!!!!!!!!!!//
    //////////////////////////////////////////////////////
    
    
    /**
     * Used to start the updater.
     */
    PING_UPDATER,

    /**
     * Indicates that it is time to check for updates.
     */
    UPDATE_CHECK_TIME,

    /**
     * Allows the updater's UI to pop up.
     */
    DISPLAY_UPDATER_UI,

    /**
     * Asks the updater to check for updates immediately.
     */
    CHECK_FOR_UPDATES_NOW,

    /**
     * Allows the updater's UI to apply a theme (skin) to it.
     */
    SET_THEME,

    /**
     * This is sent in response to PING_UPDATER.  It indicates that the updater local socket is up and 
     * working.
     */
    PING_RESPONSE,

    /**
     * An update is pending.
     */
    UPDATE_PENDING,

    /**
     * An update is available (not done).
     */
    UPDATE_AVAILABLE,
    
	/**
	 * The update server couldn't be reached.
	 */
    UPDATE_SERVER_UNREACHABLE,
   
    /**
     * If you accidentally send some message that doesn't make sense,
     * you get this in return.
     */
    UNKNOWN_REQUEST,
    
    /**
     * Update is running.
     */
    UPDATE_IN_PROGRESS;

    /**
     * The port the updater initially binds to.
     */
    public static final int FIRST_PORT = 61860;

    /**
     * Fixed string used in the {@link UpdaterMessageInfo#PING_UPDATER} payload.
     */
    public static final String MAGIC_PAYLOAD = "mutton";
    
    
}
