/*
 * Remembers a frame's latest bounds while it is shown in its normal state, by listening to the
 * component, window-state and window events of a frame registered through addListeners. Moves,
 * resizes, shows, state changes, activation, deactivation, opening and closing requests all go to
 * saveLastBounds, which skips frames that are hidden or not in the NORMAL state. getLastBounds
 * gives the last bounds recorded, or null if none were.
 */
package com.rentazo.fa.view.common.ui;

import java.awt.AWTEvent;
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.event.WindowStateListener;

import javax.swing.JFrame;

/**
 * Track the bounds of a JFrame whenever an event is fired for it.
 * <p/>
 * Once the the listeners have been removed from the frame via {@link #removeListeners(javax.swing.JFrame)} bounds tracking stops.
 */
public class FrameBoundsTracker implements ComponentListener, WindowStateListener, WindowListener {
  /**
   * Created on the first save, then overwritten in place by each later save.
   */
  private Rectangle lastBounds = null;

  public FrameBoundsTracker() {
  }

  public void addListeners(JFrame frame) {
    if (frame != null) {
      frame.addComponentListener(this);
      frame.addWindowStateListener(this);
      frame.addWindowListener(this);
    }
  }

  public void removeListeners(JFrame frame) {
    if (frame != null) {
      frame.removeComponentListener(this);
      frame.removeWindowStateListener(this);
      frame.removeWindowListener(this);
    }
  }

  @Override
  public void componentHidden(ComponentEvent e) {
  }

  @Override
  public void componentMoved(ComponentEvent e) {
    saveLastBounds(e);
  }

  @Override
  public void componentResized(ComponentEvent e) {
    saveLastBounds(e);
  }

  @Override
  public void componentShown(ComponentEvent e) {
    saveLastBounds(e);
  }

  @Override
  public void windowStateChanged(WindowEvent e) {
    saveLastBounds(e);
  }

  @Override
  public void windowActivated(WindowEvent e) {
    saveLastBounds(e);
  }

  @Override
  public void windowClosed(WindowEvent e) {
  }

  @Override
  public void windowClosing(WindowEvent e) {
    saveLastBounds(e);
  }

  @Override
  public void windowDeactivated(WindowEvent e) {
    saveLastBounds(e);
  }

  @Override
  public void windowDeiconified(WindowEvent e) {
  }

  @Override
  public void windowIconified(WindowEvent e) {
  }

  @Override
  public void windowOpened(WindowEvent e) {
    saveLastBounds(e);
  }

  /**
   * Example: after a maximize, windowStateChanged sees an extended state other than NORMAL and
   * skips, so the bounds from before the maximize are kept.
   */
  private void saveLastBounds(AWTEvent event) {
    Object src = event.getSource();
    if (src instanceof JFrame) {
      JFrame frame = (JFrame) src;
      if (frame.isVisible() && frame.getExtendedState() == JFrame.NORMAL) {
        if (lastBounds == null) {
          lastBounds = new Rectangle();
        }
        frame.getBounds(lastBounds);
      }
    }
  }

  /**
   * Returns the internal Rectangle itself, which later events overwrite in place.
   */
  public Rectangle getLastBounds() {
    return lastBounds;
  }
}
