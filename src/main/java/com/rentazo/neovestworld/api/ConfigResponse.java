package com.rentazo.neovestworld.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The settings server's answer to /config: the auth server it serves.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ConfigResponse {

    public String authServer;
}
