package com.rentazo.script.scriptengine.providers;

import java.util.Objects;

/**
 * A field a script reads: its name as the script writes it, and the ID of the data provider that
 * serves it.
 */
public final class ScriptField {

    private final String provider;
    private final String fieldName;
    private final String scriptName;

    /**
     * @param fieldName the field's name at its provider
     * @param scriptName the name the script writes it under, which may name the provider first
     */
    public ScriptField(String provider, String fieldName, String scriptName) {
        this.provider = provider;
        this.fieldName = fieldName;
        this.scriptName = scriptName;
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
        return scriptName;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ScriptField)) {
            return false;
        }
        ScriptField other = (ScriptField) o;
        return Objects.equals(provider, other.provider) && Objects.equals(fieldName, other.fieldName)
                && Objects.equals(scriptName, other.scriptName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(provider, fieldName, scriptName);
    }

    @Override
    public String toString() {
        return provider + ":" + fieldName;
    }
}
