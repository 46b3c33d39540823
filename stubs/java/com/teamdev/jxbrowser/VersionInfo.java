/*
 * Stand-in for com.teamdev.jxbrowser.VersionInfo (part of a Chromium browser engine for Swing,
 * commercial and not rebuilt here), written for this project from its callers. No engine can
 * start with it (see Engine.newInstance), so no browser, page or licence check ever runs
 * through it.
 */
package com.teamdev.jxbrowser;

public final class VersionInfo
{
    private VersionInfo()
    {
    }

    /** The version of this stand-in, which holds no browser engine. */
    public static String version()
    {
        return "stand-in (no browser engine)";
    }

    /** There is no Chromium in this build. */
    public static String chromiumVersion()
    {
        return "none";
    }
}
