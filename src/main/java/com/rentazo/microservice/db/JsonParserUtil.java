/*
 * Maps raw JSON bytes onto a ConfigResponse with a new Jackson ObjectMapper built on each call.
 */
package com.rentazo.microservice.db;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.rentazo.neovestworld.api.ConfigResponse;

import java.io.IOException;

/**
 * Reads the settings server's JSON answers.
 */
public class JsonParserUtil {

    /**
     * Throws IOException when the bytes are not JSON or cannot be mapped onto ConfigResponse.
     */
    public static ConfigResponse getConfigResponse(byte[] json) throws IOException {
        return new ObjectMapper().readValue(json, ConfigResponse.class);
    }
}
