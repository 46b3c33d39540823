package com.rentazo.script.scriptengine;

import com.rentazo.script.scriptengine.jexl.JexlScriptFactory;

/**
 * Parses scripts of each available language; a subclass may give a language its own factory.
 */
public class NeoScriptFactory<T> {

    /**
     * The factory of JEXL scripts; by default one with a plain JEXL engine.
     */
    protected JexlScriptFactory<T> getJexlScriptFactory() {
        return new JexlScriptFactory<T>();
    }

    public NeoScript<T> createScript(NeoAvailableEngines language, String scriptText, NeoScriptEngine<T> engine) {
        switch (language) {
            case JEXL:
                return getJexlScriptFactory().createScript(scriptText, engine);
            default:
                throw new IllegalArgumentException("No script factory for " + language);
        }
    }
}
