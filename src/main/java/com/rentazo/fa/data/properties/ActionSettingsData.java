/*
 * Stores an action's settings as type-12 settings data. The description and trigger keys are kept
 * as entries whose names are the settings name followed by a fixed suffix. createSettingsData
 * builds a new record from an ActionProperties, and updateProperties refreshes an existing record
 * once the superclass has copied the shared fields.
 */
package com.rentazo.fa.data.properties;

import com.rentazo.fa.data.SettingsData;

public class ActionSettingsData extends ExtendedSettingsData {

  public static final String ASD_DESCRIPTION_KEY = "NEOPLUGIN_DESCRIPTION_KEY";
  public static final String ASD_TRIGGER_KEY = "NEOPLUGIN_TRIGGER_KEY";

  /**
   * Type 12 links the record to the same settings collection that ActionProperties reads.
   */
  public ActionSettingsData(String name, boolean createProperties) {
    super(name, 12, createProperties);
  }

  /**
   * Creates the record without its own properties, then takes over sd's property set, so both the
   * name and the stored values come from sd.
   */
  public ActionSettingsData(SettingsData sd) {
    this(sd.getName(), false);
    this.setProperties(sd.getProperties());
  }

  public static ActionSettingsData createSettingsData(ActionProperties props) {
    ActionSettingsData asd = new ActionSettingsData(props.getPropertyKey(), true);
    asd.setKeySequence(props.getKeySequence());
    asd.setDescriptionKey(props.getDescriptionKey());
    asd.setTriggerKey(props.getTriggerKey());

    return asd;
  }

  // Description text to display when using the action
  public void setDescriptionKey(String descriptionKey) {
    // If getSettingsName() returns "Zoom", the value is stored under
    // "ZoomNEOPLUGIN_DESCRIPTION_KEY".
    put(getSettingsName() + ASD_DESCRIPTION_KEY, descriptionKey);
  }

  public String getDescriptionKey() {
    return get(getSettingsName() + ASD_DESCRIPTION_KEY);
  }

  // Event key posted when the action's hotkey fires
  public void setTriggerKey(String triggerKey) {
    put(getSettingsName() + ASD_TRIGGER_KEY, triggerKey);
  }

  public String getTriggerKey() {
    return get(getSettingsName() + ASD_TRIGGER_KEY);
  }

  public static ActionSettingsData getSettingsDataForName(String actionName) {
    return (ActionSettingsData) ExtendedSettingsData.getSettingsDataForName(actionName, 12);
  }

  /**
   * The superclass copies the shared fields first, then the two action-specific keys are written;
   * null values are passed to put unchanged.
   */
  public void updateProperties(ActionProperties actionProps) {
    super.updateProperties(actionProps);

    setDescriptionKey(actionProps.getDescriptionKey());
    setTriggerKey(actionProps.getTriggerKey());
  }

}
