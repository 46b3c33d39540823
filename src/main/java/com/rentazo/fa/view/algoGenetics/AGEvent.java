/*
 * Action event type plus a static, process-wide listener registry used to pass these events
 * between editor frames. Publish hands each event to every registered listener except the sender;
 * all registry methods synchronise on the class.
 */
package com.rentazo.fa.view.algoGenetics;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

/*
 * AGEvents are used to handle interaction between AG frames in a single JVM.
 */
public class AGEvent extends ActionEvent {
  /**
   * Created on the first add and dropped by removeAll. Duplicates are allowed, so a listener added
   * twice is called twice.
   */
  private static  List<AGEventListener> listeners;
  public static final String STRATEGY_SET_CHANGE = "strategySetChanged";
  public static final String AUTHENTICATION_CHANGE = "authenticationChanged";
  public static final String WINDOW_ACTIVATED = "windowActivated";
  public static final String PREFERENCES_CHANGED = "preferencesChanged";

  public AGEvent(Object source, int id, String command) {
    super(source, id, command);
  }

  /**
   * Listeners equal to thrower are skipped so a sender does not get its own event; a null thrower
   * reaches no listener.
   */
  public synchronized static void publish(Object thrower, AGEvent event) {
    if (listeners != null) {
      for (AGEventListener l : listeners) {
        if ((thrower != null) && (!thrower.equals(l))) {
          l.actionPerformed(event);
        }
      }
    }
  }
  
  public synchronized static void addAGEventListener(AGEventListener l) {
    if (listeners == null) {
      listeners = new ArrayList<AGEventListener>(); 
    }
    AGEvent.listeners.add(l);
  }

  /**
   * Removes one occurrence; unknown listeners are ignored.
   */
  public synchronized static void removeAGEventListener(AGEventListener l) {
    if (AGEvent.listeners != null) {
      AGEvent.listeners.remove(l);
    }
  }

  /**
   * Drops the whole list; the next add starts a new one.
   */
  public synchronized static void removeAll() {
    AGEvent.listeners = null;
  }
}
