/*
 * Edits an existing PairsAction: it finds a parent container in the order attributes and opens
 * PairsActionCreateDialog prefilled with the action. On OK it writes the dialog values back into
 * the action and adds the action to the master user's completed actions list, then removes the
 * parent-frame attribute. The result is true only when OK was clicked, and a plugin that is not a
 * PairsAction returns false with no dialog.
 */
package com.rentazo.fa.view.action.defaultactions;

import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.plugin.EditAbility;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.plugin.NeoPluginNamedList;
import com.rentazo.fa.data.plugin.NeoPluginNamedListCollection;
import com.rentazo.fa.data.plugin.PluginAttributes;
import com.rentazo.fa.data.plugin.action.defaultactions.PairsAction;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.action.PairsActionCreateDialog;

import java.awt.Container;

/**
 * Ability to edit a PairsAction. Brings up a dialog prefilled with the
 * action's values.
 */
public class PairsEditAbility implements EditAbility
  {
  public boolean performAbility(NeoPlugin action)
    {
    boolean okButtonClicked = false;
    // Stays null unless the parent-frame attribute holds an ILFrame.
    Container parentContainer = null;
    PluginAttributes actionAttributes = action.getAttributes();
    if (action instanceof com.rentazo.fa.data.plugin.action.defaultactions.PairsAction)
      {

      // See if we can find an order entry frame as
      // the parent
      OrderAttributes orderAttributes = null;
      if (actionAttributes instanceof OrderAttributes)
        {
        orderAttributes = (OrderAttributes) actionAttributes;

        Object parent = orderAttributes.get(65334);
        if (parent instanceof ILFrame)
          {
          ILFrame parentFrame = (ILFrame) parent;
          parentContainer = parentFrame.getFrame();
          }
        }
      PairsActionCreateDialog pairsActionPanelDialog = new PairsActionCreateDialog(parentContainer, (PairsAction) action);

      // On cancel the action is left unchanged and is not added to the completed list.
      if (pairsActionPanelDialog.getOkButtonClicked())
        {
        pairsActionPanelDialog.updateValues((PairsAction) action);
        NeoPluginNamedList completedList = NeoPluginNamedListCollection.getCompleteActionsList(UserData.getMasterUser());

        completedList.add(action);

        okButtonClicked = true;
        }
      // The parent-frame attribute is removed after either OK or cancel, but only when the
      // attributes were OrderAttributes.
      if (orderAttributes != null)
        {
        orderAttributes.remove(65334); // Remove the parent frame attribute once done.
        }
      }

    return okButtonClicked;
    }

  public void cleanup()
    {
    }

  public Object clone()
    {
    // Returns null when super.clone throws CloneNotSupportedException.
    Object returnObject = null;
    try
      {
      returnObject = super.clone();
      }
    catch (CloneNotSupportedException e)
      {
      }
    return returnObject;
    }
  }
