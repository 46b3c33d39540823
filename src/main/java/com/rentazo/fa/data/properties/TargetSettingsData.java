/*
 * Stored settings record for a target, always created with settings type 21, built from a name,
 * copied from generic settings data, or filled from a TargetProperties.
 */
package com.rentazo.fa.data.properties;

import com.rentazo.fa.data.SettingsData;

public class TargetSettingsData extends ExtendedSettingsData {

  public TargetSettingsData(String name, boolean createProperties) {
    super(name, 21, createProperties);
  }

  public TargetSettingsData(SettingsData sd) {
    this(sd.getName(), false);
    setProperties(sd.getProperties());
  }

  public static TargetSettingsData createSettingsData(TargetProperties props) {
    TargetSettingsData s = new TargetSettingsData(props.getPropertyKey(), true);
    s.setKeySequence(props.getKeySequence());
    return s;
  }

}
