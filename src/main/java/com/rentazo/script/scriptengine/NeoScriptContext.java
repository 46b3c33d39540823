package com.rentazo.script.scriptengine;

import java.util.HashMap;

import org.apache.commons.jexl2.JexlContext;

/**
 * The variables a script runs with: each field the script reads, by the name it reads it under.
 */
public class NeoScriptContext extends HashMap<String, Object> implements JexlContext {

    private static final long serialVersionUID = 1L;

    @Override
    public Object get(String name) {
        return super.get(name);
    }

    @Override
    public void set(String name, Object value) {
        put(name, value);
    }

    @Override
    public boolean has(String name) {
        return containsKey(name);
    }
}
