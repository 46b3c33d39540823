/*
 * Stand-in for com.teamdev.jxbrowser.engine.EngineOptions (part of a Chromium browser engine
 * for Swing, commercial and not rebuilt here), written for this project from its callers. No
 * engine can start with it (see Engine.newInstance), so no browser, page or licence check ever
 * runs through it.
 */
package com.teamdev.jxbrowser.engine;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A Builder, made with a rendering mode, gathers the values, and build() copies them once into
 * this immutable object; the switch list is copied into an unmodifiable list, so later builder
 * calls do not change options already built. In the real library these options are used to start
 * Chromium, but Engine.newInstance in this stub throws whatever they hold, so nothing reads them
 * apart from userDataDir() and toString().
 */
public final class EngineOptions
{
    private final RenderingMode renderingMode;
    private final String licenseKey;
    private final Language language;
    private final Path userDataDir;
    private final List<String> switches;
    private final int remoteDebuggingPort;
    private final boolean touchMenuDisabled;
    private final boolean incognito;
    private final boolean chromiumTrafficDisabled;

    private EngineOptions(Builder builder)
    {
        renderingMode = builder.renderingMode;
        licenseKey = builder.licenseKey;
        language = builder.language;
        userDataDir = builder.userDataDir;
        switches = Collections.unmodifiableList(new ArrayList<String>(builder.switches));
        remoteDebuggingPort = builder.remoteDebuggingPort;
        touchMenuDisabled = builder.touchMenuDisabled;
        incognito = builder.incognito;
        chromiumTrafficDisabled = builder.chromiumTrafficDisabled;
    }

    public static Builder newBuilder(RenderingMode renderingMode)
    {
        return new Builder(renderingMode);
    }

    public Path userDataDir()
    {
        return userDataDir;
    }

    /** The options as text; the licence key is left out. */
    @Override
    public String toString()
    {
        return "EngineOptions[renderingMode=" + renderingMode + ", licenseKeySet=" + (licenseKey != null)
            + ", language=" + language + ", userDataDir=" + userDataDir + ", switches=" + switches
            + ", remoteDebuggingPort=" + remoteDebuggingPort + ", touchMenuDisabled=" + touchMenuDisabled
            + ", incognito=" + incognito + ", chromiumTrafficDisabled=" + chromiumTrafficDisabled + "]";
    }

    public static final class Builder
    {
        private final RenderingMode renderingMode;
        private String licenseKey;
        private Language language = Language.ENGLISH_US;
        private Path userDataDir;
        private final List<String> switches = new ArrayList<String>();
        private int remoteDebuggingPort;
        private boolean touchMenuDisabled;
        private boolean incognito;
        private boolean chromiumTrafficDisabled;

        private Builder(RenderingMode renderingMode)
        {
            this.renderingMode = renderingMode;
        }

        public Builder licenseKey(String licenseKey)
        {
            this.licenseKey = licenseKey;
            return this;
        }

        public Builder language(Language language)
        {
            this.language = language;
            return this;
        }

        public Builder userDataDir(Path userDataDir)
        {
            this.userDataDir = userDataDir;
            return this;
        }

        public Builder addSwitch(String engineSwitch)
        {
            switches.add(engineSwitch);
            return this;
        }

        public Builder remoteDebuggingPort(int port)
        {
            this.remoteDebuggingPort = port;
            return this;
        }

        public Builder disableTouchMenu()
        {
            touchMenuDisabled = true;
            return this;
        }

        public Builder enableIncognito()
        {
            incognito = true;
            return this;
        }

        public Builder disableChromiumTraffic()
        {
            chromiumTrafficDisabled = true;
            return this;
        }

        public EngineOptions build()
        {
            return new EngineOptions(this);
        }
    }
}
