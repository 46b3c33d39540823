/*
 * Stores an alert's settings as type-16 settings data, the same collection that AlertProperties
 * reads and writes.
 */
package com.rentazo.fa.data.properties;

import com.rentazo.fa.data.SettingsData;

public class AlertSettingsData extends ExtendedSettingsData {

  public AlertSettingsData(String name, boolean createProperties) {
    super(name, 16, createProperties);
  }

  /**
   * Takes over sd's name and property set instead of creating new properties.
   */
  public AlertSettingsData(SettingsData sd) {
    this(sd.getName(), false);
    this.setProperties(sd.getProperties());
  }

  /**
   * Copies only the name and key sequence, the only fields alerts store.
   */
  public static AlertSettingsData createSettingsData(AlertProperties alertProperties) {
    AlertSettingsData alertSettingsData = new AlertSettingsData(alertProperties.getPropertyKey(), true);
    alertSettingsData.setKeySequence(alertProperties.getKeySequence());
    return alertSettingsData;
  }
}
