package com.rentazo.fa.view.action.defaultactions.account;

import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.account.filter.AccountQueryAction;
import com.rentazo.fa.data.plugin.EditAbility;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.plugin.NeoPluginNamedList;
import com.rentazo.fa.data.plugin.NeoPluginNamedListCollection;
import com.rentazo.fa.data.plugin.PluginAttributes;
import com.rentazo.fa.view.ILFrame;

import java.awt.Container;

/**
 * Opens the account filter dialog for an action. On OK, it stores the edited action in the master
 * user's completed actions list.
 */
public class AccountFilterEditAbility implements EditAbility {

	/* (non-Javadoc)
	 * @see com.rentazo.fa.data.plugin.EditAbility#performAbility(com.rentazo.fa.data.plugin.NeoPlugin)
	 */
	public boolean performAbility(NeoPlugin action) {

		//	Flag returned to indicate whether OK was clicked and the action was added to the completed actions list
		boolean okButtonClicked = false;
		Container parentContainer = null;
		PluginAttributes actionAttributes = action.getAttributes();

		if (actionAttributes != null) {
			// The dialog parent comes from this attribute only when it holds an ILFrame. Otherwise
			// the dialog is created with a null parent.
			Object parent = actionAttributes.get(65334);
			if (parent instanceof ILFrame) {
				ILFrame parentFrame = (ILFrame) parent;
				parentContainer = parentFrame.getFrame();
			}
		}

		//	Display the "edit" dialog for this account filter action
		AccountFilterConfigDialog filterDialog = new AccountFilterConfigDialog(parentContainer, (AccountQueryAction) action);

		//	if we are here because we clicked ok
		if (filterDialog.getOkButtonClicked()) {

			//	update all the other settings
			filterDialog.updateValues((AccountQueryAction) action);

			filterDialog.dispose();

			//	store the action in the complete list
			NeoPluginNamedList completedList = NeoPluginNamedListCollection.getCompleteActionsList(UserData.getMasterUser());
			// Only reached on OK. A cancelled edit leaves the action out of the list and returns
			// false.
			completedList.add(action);

			//	set the flag so we'll know all is well
			okButtonClicked = true;
		}

		return okButtonClicked;

	}

	/* (non-Javadoc)
	 * @see com.rentazo.fa.data.plugin.EditAbility#cleanup()
	 */
	public void cleanup() {
		//	Nothing to do in here
	}

	/*	(non-Javadoc)
	 * @see java.lang.Object#clone()
	 */
	public Object clone() {

		Object returnObject = null;

		try {
			// Returns null if cloning is refused.
			returnObject = super.clone();
		} catch (CloneNotSupportedException e) {
		}

		return returnObject;
	}

}
