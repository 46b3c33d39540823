package com.rentazo.microservice.db;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * A user as the settings server knows it: name, ID, domain, the auth server the user logs in
 * through, and the settings server (and port) that keeps the user's settings. The web pages get the
 * user as JSON with its bearer token; the settings server lists users as the same JSON.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE,
        isGetterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserObject {

    public String name;
    public long userId = -1L;
    public String domain;
    public String authServer;
    public String settingsServer;
    public int settingsServerPort = -1;
    public String bearertoken;

    public UserObject() {
    }

    public UserObject(String name, long userId, String domain, String authServer, String settingsServer, int settingsServerPort) {
        this.name = name;
        this.userId = userId;
        this.domain = domain;
        this.authServer = authServer;
        this.settingsServer = settingsServer;
        this.settingsServerPort = settingsServerPort;
    }

    /**
     * A user as the settings server lists it, in JSON.
     *
     * @throws UncheckedIOException when the text is not such a user
     */
    public UserObject(String userObjectJson) {
        try {
            UserObject parsed = new ObjectMapper().readValue(userObjectJson, UserObject.class);
            this.name = parsed.name;
            this.userId = parsed.userId;
            this.domain = parsed.domain;
            this.authServer = parsed.authServer;
            this.settingsServer = parsed.settingsServer;
            this.settingsServerPort = parsed.settingsServerPort;
        } catch (IOException e) {
            throw new UncheckedIOException("Not a user object: " + userObjectJson, e);
        }
    }

    public String getUser() {
        return name;
    }

    public String getDomain() {
        return domain;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getAuthServer() {
        return authServer;
    }

    public String getSSServer() {
        return settingsServer;
    }

    public int getSSPort() {
        return settingsServerPort;
    }

    /** The user as shown to people: user:domain. */
    public String getDisplayName() {
        return name + ":" + domain;
    }

    /** Whether this is the given user of the given domain, ignoring case. */
    public boolean matches(String user, String inDomain) {
        return name != null && domain != null && name.equalsIgnoreCase(user) && domain.equalsIgnoreCase(inDomain);
    }

    @Override
    public String toString() {
        return getDisplayName() + "@" + authServer;
    }
}
