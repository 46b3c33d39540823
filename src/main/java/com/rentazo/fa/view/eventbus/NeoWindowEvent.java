/*
 * Pairs a MainFrame with one of its AWT WindowEvents in final fields; WindowEventBus builds one
 * per window callback and posts it, so subscribers learn which frame fired.
 */
package com.rentazo.fa.view.eventbus;

import com.rentazo.fa.view.MainFrame;

import java.awt.event.WindowEvent;

public class NeoWindowEvent {
    private final MainFrame frame;
    private final WindowEvent windowEvent;

    public NeoWindowEvent(MainFrame frame, WindowEvent windowEvent) {
        this.frame = frame;
        this.windowEvent = windowEvent;
    }

    public MainFrame getFrame() {
        return this.frame;
    }

    public WindowEvent getWindowEvent() {
        return this.windowEvent;
    }
}
