/*
 * Forwards the window events of MainFrames to one Guava EventBus. trackFrame attaches a listener
 * to a frame, and that listener wraps the event from each of the seven WindowListener callbacks,
 * together with the frame, in a NeoWindowEvent and posts it. register adds subscribers whose
 * @Subscribe methods receive those events, and frames and subscribers meet through the instance
 * getInstance returns.
 */
package com.rentazo.fa.view.eventbus;

import com.google.common.eventbus.EventBus;
import com.rentazo.fa.view.MainFrame;

import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

/**
 * Posts the window events of tracked MainFrames to an EventBus as NeoWindowEvents.
 */
public class WindowEventBus {

    /**
     * The holder class is initialized, and the bus created, only on the first getInstance call;
     * JVM class initialization makes this thread-safe without locking.
     */
    private static final class LazyInitializationHolder {
        private static WindowEventBus windowEventBus = new WindowEventBus();
    }

    public static WindowEventBus getInstance() {
        // NOTE: we use LazyInitializationHolder in order to achieve Lazy Instantiation
        return LazyInitializationHolder.windowEventBus;
    }

    /**
     * Guava's EventBus delivers to subscribers on the posting thread, here the AWT thread that
     * fires the window callbacks.
     */
    private final EventBus eventBus = new EventBus();

    /**
     * Each call adds another listener, so tracking the same frame twice posts every event twice.
     */
    public void trackFrame(MainFrame frame) {
        frame.addWindowListener(new WEventBusWindowListener(frame));
    }

    public void register(Object obj) {
        this.eventBus.register(obj);
    }

    class WEventBusWindowListener implements WindowListener {
        private final MainFrame frame;

        public WEventBusWindowListener(MainFrame frame) {
            this.frame = frame;
        }

        @Override
        public void windowOpened(WindowEvent e) {
            eventBus.post(new NeoWindowEvent(this.frame, e));
        }

        @Override
        public void windowClosing(WindowEvent e) {
            eventBus.post(new NeoWindowEvent(this.frame, e));
        }

        @Override
        public void windowClosed(WindowEvent e) {
            eventBus.post(new NeoWindowEvent(this.frame, e));
        }

        @Override
        public void windowIconified(WindowEvent e) {
            eventBus.post(new NeoWindowEvent(this.frame, e));
        }

        @Override
        public void windowDeiconified(WindowEvent e) {
            eventBus.post(new NeoWindowEvent(this.frame, e));
        }

        @Override
        public void windowActivated(WindowEvent e) {
            eventBus.post(new NeoWindowEvent(this.frame, e));
        }

        @Override
        public void windowDeactivated(WindowEvent e) {
            eventBus.post(new NeoWindowEvent(this.frame, e));
        }
    }
}
