package com.rentazo.fa.view.action;

import com.rentazo.fa.data.oe.orderlibrary.Library;
import com.rentazo.fa.data.plugin.PluginAttributes;
import com.rentazo.fa.data.plugin.action.NeoAction;
import com.rentazo.fa.data.plugin.action.defaultactions.MultiOrderAction;
import com.rentazo.fa.data.plugin.action.defaultactions.SingleLeggedOrderActionTM;
import com.rentazo.fa.data.plugin.action.defaultactions.SingleOrderAction;
import com.rentazo.fa.resources.lang.SingleActionCreateDialogBundle;
import com.rentazo.util.StringOut;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * This class provides a setup dialog box for the purposes of setting up Multi Legged Combo Single actions. This class
 * differs from <code>MultiActionCreateDialog</code> in that it only deals with a Multi Legged action that is only
 * comprised of a single leg. Thus only the panels for a single leg are shown.
 */

public class SingleLeggedActionCreateDialog extends MultiActionCreateDialog
{
	private static ResourceBundle resource = ResourceBundle.getBundle(SingleActionCreateDialogBundle.class.getName());
	protected static final String TITLE = resource.getString("SACD_Title");

	public SingleLeggedActionCreateDialog(Container theParent, MultiOrderAction theAction, boolean editFlag)
	{
		// For a non-null action the title is its variety description, a space, then TITLE from its
		// first "ORDER" onward, matched case-insensitively. TITLE must contain that word,
		// otherwise indexOf gives -1 and substring throws.
		super(theParent, theAction, null, theAction != null ? theAction.getPluginVarietyDescription() + " " + TITLE.substring(TITLE.toUpperCase().indexOf("ORDER")) : TITLE, editFlag);
	}

	public SingleLeggedActionCreateDialog(Container theParent, MultiOrderAction theAction, Library lib, boolean editFlag)
	{
		super(theParent, theAction, lib, theAction != null ? theAction.getPluginVarietyDescription() + " " + TITLE.substring(TITLE.toUpperCase().indexOf("ORDER")) : TITLE, editFlag);
	}

	// virtual from MultiActionCreateDialog
	protected void addPanels()
	{
		// Only the first action in the list is used, and it must be a SingleOrderAction or the
		// cast throws.
		List<NeoAction> theActions = action.getActions();
		SingleOrderAction tempAction = null;
		int nAction = theActions.size();
		if(nAction > 0)
		{
			tempAction = (SingleOrderAction) theActions.get(0); // should be only one action in the list of multi actions
		}
		// With an empty list, a fresh leg with id "0" and LEG_NUMBER 1 is created and added to the
		// action's own list, so what the panels edit stays part of the action.
		if(tempAction == null)
		{
			tempAction = new SingleOrderAction(Integer.toString(0));
			PluginAttributes pa = tempAction.getAdditionalAttributes();
			pa.put("LEG_NUMBER", 1);
			theActions.add(tempAction);
		}

		// Only the TM variety sets attribute 65468 on its leg.
		if(action instanceof SingleLeggedOrderActionTM)
		{
			PluginAttributes pa = tempAction.getAdditionalAttributes();
			pa.put(65468, true);
		}

		int i = 0;
		// create first action panel. This panel and its twin objects created below will display the details for the particular single
		// order within the action.
		singleActionPanels[i] = new SingleOrderActionPanel(nextButton, tempAction, null, library);
		// The default settings panel is tied to both the leg and its action panel, and the
		// override settings take the whole defaults array.
		orderActionCreateDefaultSettings[i] = new OrderActionCreateDefaultSettings(nextButton, tempAction, singleActionPanels[0], true, false, false);
		orderActionCreateOverrideSettings = new OrderActionCreateOverrideSettings(nextButton, orderActionCreateDefaultSettings, action);
		// The broker strategy panel is seeded with the leg only when editing; a new action starts
		// it empty.
		orderActionCreateBrokerStrategyPanels[i] = new OrderActionCreateBrokerStrategyPanel(isActionEdit ? tempAction : null);
		// Pages are shown in the order they are added here.
		addPanel(singleActionPanels[0]);
		addPanel(orderActionCreateDefaultSettings[0]);
		addPanel(orderActionCreateBrokerStrategyPanels[0]);
	}

	public void actionPerformed(ActionEvent e)
	{
		// This runs after the superclass handles the event. If the next page is a broker strategy
		// panel with no algo fields or not viewable, Next becomes Finish because that page has
		// nothing to show.
		super.actionPerformed(e);
		String command = e.getActionCommand();
		if(NEXT_STRING.equals(command))
		{
			int paneIndex = getPaneIndex();
			try
			{
				if(paneIndex < panels.size() - 1)
				{
					JPanel jp = getPanelAt(paneIndex + 1);
					if(jp instanceof OrderActionCreateBrokerStrategyPanel)
					{
						OrderActionCreateBrokerStrategyPanel obsp = (OrderActionCreateBrokerStrategyPanel) jp;
						if(!obsp.hasAlgoFields() || !obsp.isViewable())
						{
							nextButton.setText(FINISH_STRING);
						}
					}
				}
			}
			catch(Exception e1)
			{
				StringOut.printException(e1);
			}
		}
	}

	/**
	 * This dialog always has exactly one leg.
	 */
	public int getNumberOfLegs()
	{
		return 1;
	}

	protected void setSingleConfirmAttributes()
	{
	}

	/**
	 * Standalone launcher using a dummy action and library. If the look and feel can't be set, the
	 * default is kept silently.
	 */
	public static void main(String[] args)
	{
		try
		{
			UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
		}
		catch(Exception e)
		{
		}
		JFrame theParent = new JFrame();
		theParent.getContentPane().setLayout(new BorderLayout());
		theParent.setSize(400, 500);
		theParent.setVisible(true);
		SingleLeggedActionCreateDialog multiActionCreateDialog = new SingleLeggedActionCreateDialog(theParent, createDummyAction(),
																								SingleOrderActionPanel.createDummyLibrary(),
																								false);
		if(multiActionCreateDialog.getOkButtonClicked())
		{
		}
	}
}
