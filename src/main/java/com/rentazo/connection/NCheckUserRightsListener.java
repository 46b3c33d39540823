package com.rentazo.connection;

/**
 * Waits for the answer to a check of a user's rights.
 */
public interface NCheckUserRightsListener extends NRequestListener {

    void checkUserRightsResponse(int errorCode);
}
