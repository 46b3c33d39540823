/*
 * Holds shared icons for alert views, taken from ViewDefaults: a green check for active, a red X
 * for inactive, and a smaller X for delete.
 */
package com.rentazo.fa.view.alert;

import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.fa.view.resources.AlertBundle;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import javax.swing.Icon;

public class AlertImages {
  /**
   * This handler loads strings from the alert resource bundle at the shared resource location.
   */
  private static ResourceHandler alertBundle = ResourceManager.getResourceHandler(AlertBundle.class.getName(), IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
  public final static Icon ACTIVE_ICON = ViewDefaults.getGreenCheck();
  public final static Icon INACTIVE_ICON = ViewDefaults.getRedXSmall();
  public final static Icon DELETE_ICON = ViewDefaults.getRedXXSmall();
}
