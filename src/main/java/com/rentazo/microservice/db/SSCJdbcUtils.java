package com.rentazo.microservice.db;

import java.sql.Timestamp;

/**
 * Values the settings client writes in the form the auth server's database keeps them.
 */
public final class SSCJdbcUtils {

    private SSCJdbcUtils() {
    }

    /**
     * The last login entry: the login time as the database's timestamp text, then the client
     * version, as in "2018-06-01 09:30:00.0 Rentazo 2018.1.92".
     */
    public static String getLastLoginString(long millis, String version) {
        return new Timestamp(millis) + " " + version;
    }
}
