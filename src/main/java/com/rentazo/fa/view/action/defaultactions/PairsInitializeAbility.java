package com.rentazo.fa.view.action.defaultactions;

import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.plugin.InitializeAbility;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.plugin.NeoPluginNamedList;
import com.rentazo.fa.data.plugin.NeoPluginNamedListCollection;
import com.rentazo.fa.data.plugin.PluginAttributes;
import com.rentazo.fa.data.plugin.action.defaultactions.PairsAction;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.action.PairsActionCreateDialog;

import java.awt.Container;

/**
 * InitializeAbility for the PairsAction. Brings up a dialog for the user to
 * fill in params to create a PairsAction.
 */
public class PairsInitializeAbility implements InitializeAbility
  {
  /**
   * if the ok button is clicked in the initialize dialog and the ability was
   * completed, return true.
   * 
   * @param action
   *          PairsAction
   * @return true if the ok button is clicked.
   */
  public boolean performAbility(NeoPlugin action)
    {
    boolean okButtonClicked = false;
    Container parentContainer = null;
    PluginAttributes actionAttributes = action.getAttributes();
    // Without OrderAttributes, no dialog opens, the action is not marked deleted, and false is
    // returned.
    if (actionAttributes instanceof OrderAttributes)
      {

      OrderAttributes orderAttributes = (OrderAttributes) actionAttributes;

      Object parent = orderAttributes.get(65334);
      if (parent instanceof ILFrame)
        {
        ILFrame parentFrame = (ILFrame) parent;
        parentContainer = parentFrame.getFrame();
        }

      // Passing null opens an empty dialog, unlike the edit ability, which prefills it from the
      // action.
      PairsActionCreateDialog pairsActionPanelDialog = new PairsActionCreateDialog(parentContainer, (PairsAction) null);
      if (pairsActionPanelDialog.getOkButtonClicked())
        {
        // The values go into the passed action, which must be a PairsAction.
        pairsActionPanelDialog.updateValues((PairsAction) action);
        NeoPluginNamedList completedList = NeoPluginNamedListCollection.getCompleteActionsList(UserData.getMasterUser());

        completedList.add(action);

        okButtonClicked = true;

        }
      else
        {
        // Cancelling marks the action deleted, and it is not added to the completed list.
        action.setDeleted(true);
        }

      // Removed on both OK and cancel.
      orderAttributes.remove(65334); // Remove the parent frame attribute once done.
      }
    return okButtonClicked;
    }

  public void cleanup()
    {
    }

  public Object clone()
    {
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
