package com.rentazo.script.scriptengine.providers;

import java.util.Objects;

/**
 * A field a script reads: its name as the script writes it, and the ID of the data provider that
 * serves it.
 */
public final class ScriptField {

    private final String provider;
    private final String fieldName;

    public ScriptField(String provider, String fieldName) {
        this.provider = provider;
        this.fieldName = fieldName;
    }

    public String getProvider() {
        return provider;
    }

    public String getFieldName() {
        return fieldName;
    }

    /**
     * The name the script reads the field under, which is the key of its value in a
     * NeoScriptContext.
     */
    public String getField() {
        return fieldName;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ScriptField)) {
            return false;
        }
        ScriptField other = (ScriptField) o;
        return Objects.equals(provider, other.provider) && Objects.equals(fieldName, other.fieldName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(provider, fieldName);
    }

    @Override
    public String toString() {
        return provider + ":" + fieldName;
    }
}
