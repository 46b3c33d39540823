/*
 * Stand-in for com.teamdev.jxbrowser.engine.Language (part of a Chromium browser engine for
 * Swing, commercial and not rebuilt here), written for this project from its callers. No engine
 * can start with it (see Engine.newInstance), so no browser, page or licence check ever runs
 * through it.
 */
package com.teamdev.jxbrowser.engine;

import java.util.Locale;
import java.util.Optional;

public final class Language
{
    public static final Language ENGLISH_US = new Language("en-US");

    private final String tag;

    private Language(String tag)
    {
        this.tag = tag;
    }

    /** The language of a locale, or empty for a locale that names none. */
    public static Optional<Language> of(Locale locale)
    {
        return locale == null || locale.getLanguage().isEmpty() ? Optional.empty()
            : Optional.of(new Language(locale.toLanguageTag()));
    }

    @Override
    public boolean equals(Object other)
    {
        return other instanceof Language && ((Language) other).tag.equals(tag);
    }

    @Override
    public int hashCode()
    {
        return tag.hashCode();
    }

    @Override
    public String toString()
    {
        return tag;
    }
}
