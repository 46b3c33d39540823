/*
 * Contract a ticker view offers its host: saving and loading settings by persister index and
 * title, scroll control (speed, direction, pause), selection, stopping threads and removing
 * listeners, and rendering details such as image type, buffer size and frame rate.
 */
package com.rentazo.fa.view.scrollticker.data;

import com.rentazo.fa.data.SettingsData;

import java.awt.Component;

public interface TickerViewInterface {

  /**
   * Save and load share the same key pair of persister index and ticker title.
   */
  public abstract void saveTickerSettings(int settingsPersisterIndex, String tickerTitle, SettingsData settings);

  public abstract void loadTickerSettings(int settingsPersisterIndex, String tickerTitle, SettingsData thisSettings);

  public abstract SettingsData createTickerSettings(String tickerTitle);

  public abstract void cycleImageType();

  /**
   * Teardown calls, alongside the two listener-removal methods below, for use when the view is
   * closed.
   */
  public abstract void terminateThreads();

  public abstract void removeSymbolListeners();

  public abstract void removeGroupEventRegistryListeners();

  public abstract void setTickerSelected(boolean selected);

  public abstract int getMasterDirection();

  public abstract void increaseScrollSpeed();

  public abstract void decreaseScrollSpeed();

  public abstract void changeDirection(int direction);

  public abstract boolean isPaused();

  public abstract void setPaused(boolean paused);

  public abstract void clearCurrSelection();

  public abstract int getStrategyBufferSize();

  public abstract int getRenderImageType();

  public abstract int getMasterFPS();
  
  public abstract boolean isTickerSelected();
  
  /**
   * Called when the containing frame's device configuration (GraphicsConfig) has changed.
   */
  public abstract void deviceContextChanged();

  /**
   * The component the host places in its layout.
   */
  public abstract Component getTrackComponent();
}
