package com.rentazo.neovestworld.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The settings server's answer to a put: the ID it stored under, and how many items it processed.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PutResponse {

    public String id;
    public int processCount;
}
