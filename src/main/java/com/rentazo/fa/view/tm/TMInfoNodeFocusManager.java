/*
 * Keeps one shared instance that tracks a PropertyChangeListenerProxy for the "focusOwner"
 * property of the current KeyboardFocusManager, plus a class-wide counter that controls when that
 * proxy is removed. The proxy is either supplied through setPropertyChangeListener or found by
 * scanning the focus manager's registered listeners. hookInListenerIfNeeded registers it only when
 * no matching proxy is already present. increment and removeListener change the counter under the
 * class lock, and removeListener unregisters the proxy only when a decrement brings the counter to
 * zero, so each increment needs a matching removeListener call before removal can happen.
 */
package com.rentazo.fa.view.tm;

import com.google.common.collect.Lists;

import java.awt.KeyboardFocusManager;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeListenerProxy;
import java.util.List;

public class TMInfoNodeFocusManager
    {

    /**
     * Cached proxy. It stays null until it is set or found in the focus manager, and once set it
     * is reused by later hook-in calls.
     */
    private PropertyChangeListenerProxy listener = null;
    private String listenerName = "focusOwner";

    /**
     * Static use count shared by the whole class and changed only while holding the
     * TMInfoNodeFocusManager class lock. For example, after two increment calls, the second
     * removeListener call is the one that unregisters the proxy.
     */
    private static int unHook = 0;

    /*
    Lazy initialization of the singleton focus manager.
     */

    private static class LazyFocusInstance
        {
        /**
         * Holder-class idiom: the JVM creates this instance when getInstance first touches the
         * holder, and class initialization makes that creation thread-safe.
         */
        static final TMInfoNodeFocusManager focusManager = new TMInfoNodeFocusManager();
        }

    static public TMInfoNodeFocusManager getInstance()
        {
        return LazyFocusInstance.focusManager;
        }

    public void increment()
        {
        synchronized (TMInfoNodeFocusManager.class)
          {
            unHook++;
          }
        }

    /**
     * A null proxy, or one registered for any other property, is ignored and the cached listener
     * stays as it was.
     */
    public void setPropertyChangeListener(PropertyChangeListenerProxy listener)
        {
        if (isFocusOwnerListener(listener))
            {
            this.listener = listener;
            }
        }

    /**
     * True only for a non-null proxy whose property name equals "focusOwner". A null property name
     * gives false.
     */
    public boolean isFocusOwnerListener(PropertyChangeListenerProxy listener)
        {
        boolean isFocusOwner = false;
        if (listener == null)
            {
            return isFocusOwner;
            }
        String lName = listener.getPropertyName();
        if ((lName != null) && lName.equals(listenerName))
            {
            isFocusOwner = true;
            }
        return isFocusOwner;
        }

    /**
     * May fill the cached listener as a side effect. The scan below accepts any registered proxy
     * with the focusOwner name, not only the cached object.
     */
    private boolean isHookedIn()
        {
        boolean hooked = false;
        /*
        If we have a property change listener then check to see if it has already
        been added to the focus manager.
        */
        if (listener == null)
            listener = findListenerFromKeyboardFocusManager();
        if (listener == null)
            {
            return hooked;
            }

        KeyboardFocusManager kfm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
        // The returned listener array is copied into a list before scanning.
        List<PropertyChangeListener> propertyChangeListeners = Lists.newArrayList(kfm.getPropertyChangeListeners());
        for (PropertyChangeListener p : propertyChangeListeners)
            {
            if (
                    (p instanceof PropertyChangeListenerProxy) &&
                            isFocusOwnerListener((PropertyChangeListenerProxy) p))
                {
                hooked = true;
                break;
                }
            }
        return hooked;
        }

    /**
     * When nothing was set beforehand, the lookup can only return a proxy that is already
     * registered, and then isHookedIn is true. Because of this, an actual add happens only after
     * setPropertyChangeListener has supplied a proxy.
     */
    public void hookInListenerIfNeeded()
        {
        if (listener == null)
            {
            listener = findListenerFromKeyboardFocusManager();
            }
        // Registration is skipped if any focusOwner proxy is already on the focus manager, even if
        // it is a different object from the cached one.
        if ((listener != null) && (isHookedIn() == false))
            {
            //inform the KeyboardFocusManager about the focus changes
            KeyboardFocusManager.getCurrentKeyboardFocusManager().addPropertyChangeListener(listenerName, listener);
            }
        }

    /**
     * Returns the first registered proxy whose property name is "focusOwner", or null if there is
     * none.
     */
    private PropertyChangeListenerProxy findListenerFromKeyboardFocusManager()
        {
        PropertyChangeListenerProxy l = null;
        KeyboardFocusManager kfm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
        List<PropertyChangeListener> propertyChangeListeners = Lists.newArrayList(kfm.getPropertyChangeListeners());
        for (PropertyChangeListener p : propertyChangeListeners)
            {
            if (
                    (p instanceof PropertyChangeListenerProxy) &&
                            isFocusOwnerListener((PropertyChangeListenerProxy) p))
                {
                l = (PropertyChangeListenerProxy) p;
                break;
                }
            }
        return l;
        }

    /**
     * Returns true only when the counter reached zero and the proxy was removed. It returns false
     * for a null argument, a proxy for another property, or users still remaining. Only a matching
     * proxy decrements the counter.
     */
    public boolean removeListener(KeyboardFocusManager kfm, PropertyChangeListenerProxy p)
        {
        if ((p == null) || (kfm == null))
            return false;
        else if (isFocusOwnerListener(p))
          {
            synchronized (TMInfoNodeFocusManager.class)
              {
                unHook--;
                // Example: with the count at 2, the first call drops it to 1 and returns false;
                // the second call drops it to 0, removes the proxy and returns true.
                if (unHook == 0)
                  {
                    kfm.removePropertyChangeListener(p);
                  }
                else
                  {
                    return false;
                  }
              }
            return true;
          }
        else
            return false;
        }
    }
