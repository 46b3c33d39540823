/*
 * Part of the stand-in for a Chromium browser engine for Swing (commercial, not rebuilt here),
 * written for this project: the type its callers reach through Browser.on, Engine.on,
 * Network.on and the like.
 */
package com.teamdev.jxbrowser.event;

/**
 * Receives the events of one type.
 */
@FunctionalInterface
public interface Observer<E>
{
    void on(E event);
}
