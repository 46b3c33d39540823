package com.rentazo.fa.plugin.shortQuantity;

import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.plugin.PluginAbility;
import com.rentazo.fa.data.plugin.PluginAbilityCollection;
import com.rentazo.fa.data.plugin.action.defaultactions.BrokerActionAutoPluginTag;
import com.rentazo.fa.data.plugin.action.defaultactions.MultiOrderAutoPluginTag;
import com.rentazo.fa.data.plugin.action.defaultactions.OrderTicketAutoPluginTag;
import com.rentazo.fa.data.plugin.action.defaultactions.SingleOrderAutoPluginTag;

/**
 * This is an NeoPlugin that provides/defines the basic attributes and abilities associated with the
 * "AGShortQuantityPlugin" plugin.
 * <p>
 * The plugin is an AutoPlugin and is defined under the BrokerActionAutoPluginTag, MultiOrderAutoPluginTag,
 * SingleOrderAutoPluginTag and OrderTicketAutoPluginTag interface tags.
 * </p>
 */
public class AGShortQuantityPlugin
  extends NeoPlugin
  implements
    BrokerActionAutoPluginTag,
    MultiOrderAutoPluginTag,
    SingleOrderAutoPluginTag,
    OrderTicketAutoPluginTag  {

  /**
   * Used as the plugin name, the summary prefix and both variety descriptions, so changing it
   * changes all four.
   */
  public final static String PLUGIN_NAME = "AGShortQuantityPlugin";

  private boolean enabled = true,     //not currently used
                  showAlways = true,
                  hideOnStart = true;


  public AGShortQuantityPlugin() {
    super(NeoPlugin.class);
    setName(AGShortQuantityPlugin.PLUGIN_NAME);
  }

  /**
   * Abilities are installed before attributes. The summary is the name plus " summary", e.g.
   * "AGShortQuantityPlugin summary".
   */
  public void initAction() {
    initAbilities();
    initAttributes();
    setSummary(AGShortQuantityPlugin.PLUGIN_NAME + " summary");
  }

  public String getDisplayName() {
	  return "Short Quantity Threshold";
  }
  /**
   * Initializes the attributes (data) associated with the action.
   */
  private void initAttributes() {
    OrderAttributes attributes = new OrderAttributes();
    super.setAttributes(attributes);
  }

  /**
   * Defines and associates the ConfirmPrepAbility and ConfirmAbility with the action.
   */
  protected void initAbilities() {
    // Abilities are given as fully qualified class name strings. Renaming or moving either ability
    // class means updating these strings.
    PluginAbilityCollection abilities = new PluginAbilityCollection(NeoPlugin.class);
    try {
      abilities.setConfirmPrepAbility    ("com.rentazo.fa.plugin.shortQuantity.AGShortQuantityPluginConfirmPrepAbility");
      abilities.setConfirmAbility("com.rentazo.fa.plugin.shortQuantity.AGShortQuantityPluginOrderConfirmAbility");
    }
    catch (InstantiationException e) {
      // Instantiation failures are only printed. The collection is still installed below, possibly
      // without that ability.
      e.printStackTrace();
    }
    catch (IllegalAccessException e) {
      e.printStackTrace();
    }
    super.setAbilityCollection(abilities);
  }

  /**
   * {@inheritDoc}
   */
  public boolean isEnabled() {
    // The result comes from the master user's feature setting only, so setEnabled does not change
    // it.
    return UserData.getMasterUser().isFeatureEnabled(70);
  } 

  /**
   * {@inheritDoc}
   */
  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  } 

  /**
   * {@inheritDoc}
   */
  public boolean isShowAlways() {
    return this.showAlways;
  } 

  /**
   * {@inheritDoc}
   */
  public void setShowAlways(boolean showAlways) {
    this.showAlways = showAlways;
  } 

  /**
   * {@inheritDoc}
   */
  public String getComponentVarietyDescription() {
  	return PLUGIN_NAME;
  }
  
  /**
   * {@inheritDoc}
   */
  public Class getComponentVarietyClass() {
  	return AGShortQuantityPlugin.class;
  }
  
  /**
   * {@inheritDoc}
   */
  public String getPluginVarietyDescription() {
  	return PLUGIN_NAME;
  }
  
  /**
   * {@inheritDoc}
   */
  public Class getPluginVarietyClass() {
  	return AGShortQuantityPlugin.class;
  }
  
  /**
   * {@inheritDoc}
   */
  public void cleanup() {
    // Only the confirm-prep ability is cleaned, because it holds the helper panel. The confirm
    // ability's cleanup does nothing.
    PluginAbilityCollection helperAbilities = getAbilityCollection();
    if (helperAbilities != null) {
      PluginAbility confirmPrepAbility = helperAbilities.getConfirmPrepAbility();
      if (confirmPrepAbility != null) {
        confirmPrepAbility.cleanup();
      }

      helperAbilities.clear(); // so that we do not reference old abilities
    }
  }

  /**
   * {@inheritDoc}
   */
  public boolean hideAtStartup() {
    // Defaults to true until setHideAtStartup is called.
    return hideOnStart;
  }
  
  /**
   * {@inheritDoc}
   */
  public void setHideAtStartup(boolean hide) {
    hideOnStart = hide;
  }

}
