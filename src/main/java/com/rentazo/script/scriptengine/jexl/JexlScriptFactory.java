package com.rentazo.script.scriptengine.jexl;

import com.rentazo.script.scriptengine.NeoScript;
import com.rentazo.script.scriptengine.NeoScriptContext;
import com.rentazo.script.scriptengine.NeoScriptEngine;
import com.rentazo.script.scriptengine.providers.ScriptField;
import com.rentazo.script.scriptengine.providers.ValueProvider;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.jexl2.JexlEngine;
import org.apache.commons.jexl2.Script;

/**
 * Parses JEXL scripts. A script's fields are its variables; a dotted name such as Leg1.Bid is one
 * field, which JEXL looks up in the context under the whole name.
 */
public class JexlScriptFactory<T> {

    /**
     * The engine that parses and runs the scripts; by default a plain one.
     */
    protected JexlEngine getJexlEngine() {
        return new JexlEngine();
    }

    public NeoScript<T> createScript(String scriptText, NeoScriptEngine<T> engine) {
        JexlEngine jexlEngine = getJexlEngine();
        Script script = jexlEngine.createScript(scriptText);
        Map<ScriptField, ValueProvider<T>> valueProviderMap = new LinkedHashMap<ScriptField, ValueProvider<T>>();
        Set<List<String>> variables = jexlEngine.getVariables(script);
        for (List<String> variable : variables) {
            engine.addField(String.join(".", variable), valueProviderMap);
        }
        return new JexlScript<T>(scriptText, valueProviderMap, script);
    }

    private static class JexlScript<T> extends NeoScript<T> {
        private final Script script;

        JexlScript(String scriptText, Map<ScriptField, ValueProvider<T>> valueProviderMap, Script script) {
            super(scriptText, valueProviderMap);
            this.script = script;
        }

        @Override
        public Object executeWithContext(NeoScriptContext context) {
            return script.execute(context);
        }
    }
}
