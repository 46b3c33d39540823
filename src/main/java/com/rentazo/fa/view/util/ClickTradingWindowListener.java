package com.rentazo.fa.view.util;

import com.rentazo.fa.view.oe.OEParentFrame;

import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Watches an order ticket frame opened by click trading: once it is closed or hidden it is taken
 * out of ClickTradingUtil's frames, so the next click opens a new ticket instead of reusing it.
 */
public class ClickTradingWindowListener extends WindowAdapter implements ComponentListener {

    private final OEParentFrame frame;

    public ClickTradingWindowListener(OEParentFrame frame) {
        this.frame = frame;
    }

    private void release() {
        ClickTradingUtil.getOEFrames().values().remove(frame);
    }

    @Override
    public void windowClosed(WindowEvent e) {
        release();
    }

    @Override
    public void componentHidden(ComponentEvent e) {
        release();
    }

    /**
     * Only hiding matters; a resized, moved or shown ticket stays reusable.
     */
    @Override
    public void componentResized(ComponentEvent e) {
    }

    @Override
    public void componentMoved(ComponentEvent e) {
    }

    @Override
    public void componentShown(ComponentEvent e) {
    }
}
