package com.rentazo.fa.view.toolbar.selection;

import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.view.ToolBar;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.SwingUtilities;

/**
 * This model provides access to the buttons in a toolbar via "properties".
 * Listeners registered as {@link ViewPropertyButtonListener} are notified when
 * the selected button changes.
 * <p/>
 * This model ONLY tracks the SELECTED button.
 *
 */
public abstract class AbstractPropertyModel {

  /**
   * Only the selected button is tracked, and it is null until the first selection.
   */
  protected AbstractPropertyButton activeButton = null;
  private ArrayList<String> propertyList = new ArrayList<String>();
  private ArrayList<String> saveList = new ArrayList<String>();
  private AtomicBoolean disposed = new AtomicBoolean(false);
  private ToolBar toolBar;
  /**
   * Copy-on-write, so listeners can be added or removed while an event is being delivered.
   */
  private List<ViewPropertyButtonListener> viewPropertyListeners = new CopyOnWriteArrayList<ViewPropertyButtonListener>();

  public abstract void setButton(AbstractPropertyButton button);

  public abstract void setButton(AbstractPropertyButton button, boolean forceUpdate);

  //===============================
  // Listener methods for profiles
  //===============================

  /**
   * Adds a new {@link ViewPropertyButtonListener}.
   */
  public final void addViewPropertyListener(ViewPropertyButtonListener listener) {
    // After dispose, new registrations are ignored.
    if (isDisposed()) {
      return;
    }

    viewPropertyListeners.add(listener);
  }

  /**
   * Removes an existing listener, if the listener is null, or not found, this method just returns.
   */
  public final void removeViewPropertyListener(ViewPropertyButtonListener listener) {
    if (isDisposed()) {
      return;
    }

    if (viewPropertyListeners.contains(listener)) {
      viewPropertyListeners.remove(listener);
    }
  }

  protected void removeAllListeners() {
    viewPropertyListeners.clear();
  }

  /**
   * Fires a property button changed event to all listeners.
   */
  protected void fireButtonChanged(final PropertyButtonChangeEvent event) {
    // Listeners are always called on the event dispatch thread. A deferred event is dropped if the
    // model is disposed before it runs.
    if (SwingUtilities.isEventDispatchThread()) {
      fireButtonChangedNow(event);
    }
    else {
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          fireButtonChangedNow(event);
        }
      });
    }
  }

  private final void fireButtonChangedNow(PropertyButtonChangeEvent event) {
    if (isDisposed()) {
      return;
    }

    // Listeners are iterated from a snapshot, so changes made during delivery do not affect this
    // event.
    ArrayList<ViewPropertyButtonListener> listenersCopy = new ArrayList<ViewPropertyButtonListener>();
    listenersCopy.addAll(viewPropertyListeners);

    for (ViewPropertyButtonListener listener : listenersCopy) {
      listener.buttonChanged(event);
    }
  }
  //===============================
  // Property Button accessors
  //===============================

  public final AbstractPropertyButton getActiveButton() {
    return activeButton;
  }

  public void setPropertyValue(String key, Object value) {
    if (activeButton != null) {
      activeButton.setValue(key, value);
    }
  }

  public Object getPropertyValue(String key) {
    Object returnValue = null;
    if (activeButton != null) {
      returnValue = activeButton.getValue(key);
    }
    return returnValue;
  }

  public final void addToPropertyList(String key) {
    if (isDisposed()) {
      return;
    }

    if (!propertyList.contains(key)) {
      this.propertyList.add(key);
    }
  }

  public void addToClearList(String key) {
    if (isDisposed()) {
      return;
    }

    // There is no separate clear list: a clear key is simply added to the property list.
    addToPropertyList(key);
  }

  public final void addToSaveList(String key) {
    if (isDisposed()) {
      return;
    }

    if (!saveList.contains(key)) {
      this.saveList.add(key);
    }
    addToPropertyList(key);
  }

  //============================
  // List Accessors for Helpers
  //============================

  public final List<String> getPropertyList() {
    // Returns the live list, not a copy.
    return propertyList;
  }

  public List<String> getClearList() {
    // Returns the same list as getPropertyList, so clear() resets every property.
    return propertyList;
  }

  public List<String> getSaveList() {
    return saveList;
  }

  /**
   * Disposes of this model, cleaning up any resources obtained and removing all reference to other objects, allowing this object to be GC'ed.
   */
  public void dispose() {
    // compareAndSet makes cleanup run only once, even if dispose is called repeatedly or
    // concurrently.
    if (disposed.compareAndSet(false, true)) {
      removeAllListeners();
    }
  }

  public void setToolBar(ToolBar toolBar) {
    this.toolBar = toolBar;
  }

  public ToolBar getToolBar() {
    return toolBar;
  }

  protected boolean isDisposed() {
    return disposed.get();
  }

  public static final Object getSettingsValue(String name, String key, SettingsData settingsData) {
    // Keys have the form "name.key", the same format saveLayout writes.
    return settingsData.get(name + '.' + key);
  }
}
