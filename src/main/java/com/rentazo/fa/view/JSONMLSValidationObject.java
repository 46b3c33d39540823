package com.rentazo.fa.view;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;

/**
 * Result of validating a multi-leg spread: the errors that stop it and the warnings that do not.
 * toString gives the JSON handed to the page.
 */
public class JSONMLSValidationObject {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    @JsonProperty("errors")
    public List<String> errors;

    @JsonProperty("warnings")
    public List<String> warnings;

    public JSONMLSValidationObject(List<String> errors, List<String> warnings) {
        this.errors = errors;
        this.warnings = warnings;
    }

    public List<String> getErrors() {
        return errors;
    }

    public List<String> getWarnings() {
        return warnings;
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
