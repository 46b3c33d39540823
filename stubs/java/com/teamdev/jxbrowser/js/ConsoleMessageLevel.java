/*
 * Stand-in for com.teamdev.jxbrowser.js.ConsoleMessageLevel (part of a Chromium browser engine
 * for Swing, commercial and not rebuilt here), written for this project from its callers. No
 * engine can start with it (see Engine.newInstance), so no browser, page or licence check ever
 * runs through it.
 */
package com.teamdev.jxbrowser.js;

public enum ConsoleMessageLevel
{
    /** A plain log message. (A warning has the number 3.) */
    LOG(0),
    LEVEL_ERROR(4);

    private final int number;

    ConsoleMessageLevel(int number)
    {
        this.number = number;
    }

    public int getNumber()
    {
        return number;
    }
}
