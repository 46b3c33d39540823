package com.rentazo.neovestworld;

/**
 * What a posted item asks the settings server to do with it.
 */
public enum APIVerb {
    PUT,
    DELETE
}
