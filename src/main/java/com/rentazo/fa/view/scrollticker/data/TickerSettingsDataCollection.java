/*
 * Settings stored by layer index in a Vector. Reading a missing layer creates and stores a default
 * TickerSettingsData. Writing to a missing layer falls back to inserting at that index.
 */
package com.rentazo.fa.view.scrollticker.data;

import com.rentazo.util.StringOut;

import java.util.Vector;

public class TickerSettingsDataCollection {
  public TickerSettingsDataCollection() {

  }

  /**
   * Vector.get throws ArrayIndexOutOfBoundsException for an out-of-range index, which triggers the
   * default; storing that default follows setTickerSettingsData's rules.
   */
  public TickerSettingsData getTickerSettingsData(int layer) {
    TickerSettingsData mySettingsData = null;
    try {
      mySettingsData = settingsCollection.get(layer);
    } catch (ArrayIndexOutOfBoundsException e) {
      StringOut.println("Could not get TickerSettingsData at " + layer);
      mySettingsData = new TickerSettingsData();
      setTickerSettingsData(layer, mySettingsData);
    }
    return mySettingsData;
  }

  /**
   * The fallback add succeeds only when layer equals the current size, e.g. layer 0 on an empty
   * collection. Layer 2 on an empty collection, or a negative layer, throws from add uncaught, so
   * layers must be filled in order.
   */
  public void setTickerSettingsData(int layer, TickerSettingsData data) {
    try {
      settingsCollection.set(layer, data);
    } catch (ArrayIndexOutOfBoundsException e) {
      StringOut.println("Could not set TickerSettingsData at " + layer);
      settingsCollection.add(layer,data);
    }
  }

  protected Vector<TickerSettingsData> settingsCollection = new Vector<TickerSettingsData>();

}
