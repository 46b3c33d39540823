/*
 * Handles trigger events from a toggle button, running the plugin's finish step to switch a
 * frame's local filter on or off. It acts only when the trigger is a FinishTriggeredEvent, the
 * source is an NActionToggleButton, and the button's enclosing ILFrame is Filterable with a
 * non-null filter table. It puts the table and the button's selection into the plugin's
 * attributes, calls finish, then removes the table again, so the table is present only during that
 * call. Other events, sources or frames are ignored.
 */
package com.rentazo.fa.view.action.defaultactions.filter;

import com.rentazo.fa.data.plugin.HandleTriggerAbility;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.plugin.PluginAttributes;
import com.rentazo.fa.data.trigger.FinishTriggeredEvent;
import com.rentazo.fa.event.trigger.TriggerReceivedEvent;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.action.NActionToggleButton;
import com.rentazo.fa.view.filter.local.Filterable;
import com.rentazo.fa.view.filter.local.LocalFilterTable;

import java.awt.Component;

public class FilterHandleTriggerAbility implements HandleTriggerAbility {

  public void performAbility(NeoPlugin plugin, TriggerReceivedEvent event) {
    ILFrame iLFrame = null;
    NActionToggleButton checkbox = null;
    Object object = event.getTrigger();

    if ((object instanceof FinishTriggeredEvent) && (event.getSource() instanceof NActionToggleButton)) {

      iLFrame = getParentFrame(plugin, event.getSource());

      if (iLFrame instanceof Filterable) {

        Filterable filterableFrame = (Filterable) iLFrame;
        LocalFilterTable table = filterableFrame.getFilterTable();

        if (table != null) {

          // pass in table to each attribute
          PluginAttributes attributes = plugin.getAttributes();
          // FilterFinishAbility reads LOCAL_TABLE and SWITCH, so both must be in place before
          // finish.
          attributes.put("LOCAL_TABLE", table);

          checkbox = (NActionToggleButton) event.getSource();

          // Selected applies the filter and unselected removes it. The two branches differ only in
          // the SWITCH value.
          if (checkbox.isSelected()) {
            attributes.put("SWITCH", Boolean.TRUE);
            plugin.finish();
          }
          else {
            attributes.put("SWITCH", Boolean.FALSE);
            plugin.finish();
          }

          // clear out table
          attributes.remove("LOCAL_TABLE");
        }
      }
    }
  }

  /**
   * A source that is not a Component yields null, which fails the Filterable check in the caller.
   */
  private ILFrame getParentFrame(NeoPlugin plugin, Object source) {
    ILFrame parent = null;
    if (source instanceof Component) {
      parent = View.getParentILFrame(source);
    }

    return parent;
  }

  /**
   * The single-argument form does no work and always reports success.
   */
  public boolean performAbility(NeoPlugin plugin) {
    return true;
  }

  public Object clone() {
    Object returnObject = null;
    try {
      returnObject = super.clone();
    }
    catch (CloneNotSupportedException e) {}
    return returnObject;
  }

  public void cleanup() {
  }
}
