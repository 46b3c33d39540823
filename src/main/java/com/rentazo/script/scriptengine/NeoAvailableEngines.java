package com.rentazo.script.scriptengine;

/**
 * The languages a NeoScript can be written in.
 */
public enum NeoAvailableEngines {
    JEXL
}
