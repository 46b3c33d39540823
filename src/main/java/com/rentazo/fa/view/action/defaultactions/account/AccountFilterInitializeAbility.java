/*
 * Opens the account filter configuration dialog for an account query action. When OK was clicked,
 * it copies the dialog's values into the action, disposes the dialog, appends the action to the
 * master user's completed actions list and returns true.
 */
package com.rentazo.fa.view.action.defaultactions.account;

import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.account.filter.AccountQueryAction;
import com.rentazo.fa.data.plugin.InitializeAbility;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.plugin.NeoPluginNamedList;
import com.rentazo.fa.data.plugin.NeoPluginNamedListCollection;
import com.rentazo.fa.data.plugin.PluginAttributes;
import com.rentazo.fa.view.ILFrame;

import java.awt.Container;

public class AccountFilterInitializeAbility implements InitializeAbility {

	public boolean performAbility(NeoPlugin action) {
		boolean okButtonClicked = false;
		Container parentContainer = null;
		PluginAttributes actionAttributes = action.getAttributes();
		if (actionAttributes != null) {
			// The dialog's owner is the frame of the ILFrame stored under key 65334. If the
			// attributes are null or that value is not an ILFrame, the dialog gets a null parent.
			Object parent = actionAttributes.get(65334);
			if (parent instanceof ILFrame) {
				ILFrame parentFrame = (ILFrame) parent;
				parentContainer = parentFrame.getFrame();
			}
		}

		// The action must be an AccountQueryAction, or this cast throws ClassCastException.
		AccountFilterConfigDialog filterDialog = new AccountFilterConfigDialog(parentContainer, (AccountQueryAction) action);
		if (filterDialog.getOkButtonClicked()) {
			filterDialog.updateValues((AccountQueryAction) action);
			filterDialog.dispose();

			NeoPluginNamedList completedList = NeoPluginNamedListCollection.getCompleteActionsList(UserData.getMasterUser());
			completedList.add(action);
			okButtonClicked = true;
		}
		return okButtonClicked;
	}

	public void cleanup() {}

	public Object clone() {
		Object returnObject = null;
		try {
			returnObject = super.clone();
		} catch (CloneNotSupportedException e) {}
		return returnObject;
	}
}
