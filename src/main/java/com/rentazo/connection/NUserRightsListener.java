package com.rentazo.connection;

import java.util.List;

/**
 * Subscribed to a user's rights: gets the user's exchanges, and is told when that user logs out.
 */
public interface NUserRightsListener extends NRequestListener {

    void userRightsResponse(int errorCode, String userId, String domain, List<Integer> exchanges);

    void userLoggedOut(String userId, String domain, String guid);
}
