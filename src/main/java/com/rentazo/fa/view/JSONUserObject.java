/*
 * Serializes a user's name and domain into a JSON object through one shared Jackson mapper,
 * turning a write failure into an unchecked IllegalStateException.
 */
package com.rentazo.fa.view;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * The signed-in user as the page asks for it; toString gives the JSON.
 */
public class JSONUserObject {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    /**
     * The annotations fix the JSON keys, so the output reads {"name":...,"domain":...}, with a
     * null field written as null.
     */
    @JsonProperty("name")
    public String name;

    @JsonProperty("domain")
    public String domain;

    public JSONUserObject(String name, String domain) {
        this.name = name;
        this.domain = domain;
    }

    @Override
    public String toString() {
        try {
            return MAPPER.writeValueAsString(this);
        } catch (JsonProcessingException e) {
            throw new IllegalStateException(e);
        }
    }
}
