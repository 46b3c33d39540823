package com.rentazo.fa.view.action;

import com.rentazo.fa.data.oe.orderlibrary.Library;
import com.rentazo.fa.data.plugin.action.NeoAction;
import com.rentazo.fa.data.plugin.action.defaultactions.SingleOrderAction;
import com.rentazo.fa.resources.lang.SingleActionCreateDialogBundle;
import com.rentazo.fa.view.WizardDialog;

import java.awt.BorderLayout;
import java.awt.Container;
import java.util.ResourceBundle;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * Wizard whose first pane edits the single order action and whose next pane holds its default
 * settings.
 */
public class SingleActionCreateDialog extends WizardDialog
{
	private static ResourceBundle resource = ResourceBundle.getBundle(SingleActionCreateDialogBundle.class.getName());

	protected static final String TITLE = resource.getString("SACD_Title");

	protected SingleOrderActionPanel singleActionPanel;

	/**
	 * Panel with the default settings of the action
	 */
	protected OrderActionCreateDefaultSettings orderActionCreateDefaultSettings;

	/**
	 * Panel with the algo fields.
	 */
	protected OrderActionCreateBrokerStrategyPanel orderActionCreateBrokerStrategyPanel;

	protected int paneIndex = 0;

	/**
	 * Action being shown in the dialog.
	 */
	protected SingleOrderAction action;

	/**
	 * Library being shown in this dialog.
	 */
	protected Library library;

	/**
	 * Creates an order action dialog for the specified action.
	 *
	 * @param parent
	 * @param action
	 */
	public SingleActionCreateDialog(Container parent, SingleOrderAction action)
	{
		this(parent, action, null);
	}

	public SingleActionCreateDialog(Container parent, SingleOrderAction action, Library library)
	{
		super(parent, TITLE);

		// Assigned before init() so that any panel building it triggers sees the action and
		// library.
		this.action = action;
		this.library = library;

		super.init();
	}

	/**
	 * Allow the panels to do the necessary cleanup.
	 */
	public void dispose()
	{
		if (orderActionCreateDefaultSettings != null)
		{
			orderActionCreateDefaultSettings.cleanup();
		}

		super.dispose();
	}

	protected void addPanels()
	{
		singleActionPanel = new SingleOrderActionPanel(nextButton, action, null, library);
		NeoAction[] actionList = new NeoAction[1];
		actionList[0] = action;
		orderActionCreateDefaultSettings = new OrderActionCreateDefaultSettings(nextButton, action, singleActionPanel,
				true, false, false);
		// Called after the default settings panel exists.
		singleActionPanel.adjustButton();

		orderActionCreateBrokerStrategyPanel = new OrderActionCreateBrokerStrategyPanel(action);

		addPanel(singleActionPanel);
		addPanel(orderActionCreateDefaultSettings);
	}

	protected void showNextPane()
	{
		// Set up the algo fields, if any, before showing the broker strategy pane
		int currentIndex = getPaneIndex();

		// Make sure the broker strategy pane gets its info from the single order pane
		JPanel currentPane = getPanelAt(currentIndex);

		if (currentPane instanceof SingleOrderActionPanel)
		{
			SingleOrderActionPanel singlePane = (SingleOrderActionPanel) currentPane;
			// Looks two panes ahead because the pane right after the current one may be skipped.
			JPanel nextNextPane = getPanelAt(currentIndex + 2);  // get 2 forward, since next will be skipped
			if (nextNextPane instanceof OrderActionCreateBrokerStrategyPanel)
			{
				String destination = singlePane.getSelectedCustomDestination();
				// A custom destination wins; the standard destination is used when it is null or
				// empty.
				if (destination == null || destination.length() == 0)
				{
					destination = singlePane.getSelectedDestination();
				}
				String strategy = singlePane.getSelectedBrokerStrategy();
				OrderActionCreateBrokerStrategyPanel brokerStrategyPane = (OrderActionCreateBrokerStrategyPanel) nextNextPane;
				// Set up the algo naming fields, if any
				brokerStrategyPane.setStrategy(destination, strategy);
			}
		}

		// If the destination doesn't have any algo fields, then we skip over the pane
		JPanel nextPane = getPanelAt(currentIndex + 1);
		if (nextPane instanceof OrderActionCreateBrokerStrategyPanel)
		{
			OrderActionCreateBrokerStrategyPanel brokerStrategyPane = (OrderActionCreateBrokerStrategyPanel) nextPane;
			// if it is not viewable then we can assume that it was not shown because it doesn't have algo fields, so we skip over it
			if (!brokerStrategyPane.hasAlgoFields() || !brokerStrategyPane.isViewable())
			{
				// Together with the step taken by super.showNextPane, this moves past the strategy
				// pane, e.g. from index 0 to 2.
				setPaneIndex(getPaneIndex() + 1);
			}
		}

		super.showNextPane();
	}

	/**
	 * Goes back to the previous pane, skipping over the algo pane, if it is not supposed to be shown.
	 */
	public void showPreviousPane()
	{
		JPanel previousPane = getPanelAt(getPaneIndex() - 1);
		if (previousPane instanceof OrderActionCreateBrokerStrategyPanel)
		{
			OrderActionCreateBrokerStrategyPanel brokerStrategyPane = (OrderActionCreateBrokerStrategyPanel) previousPane;
			if (!brokerStrategyPane.hasAlgoFields() || !brokerStrategyPane.isViewable())
			{
				// Mirrors showNextPane: together with the step back, this moves past a strategy
				// pane that has nothing to show.
				setPaneIndex(getPaneIndex() - 1);
			}
		}
		super.showPreviousPane();
	}

	//-----------------------------------------------
	// Main
	//-----------------------------------------------
	public static void main(String[] args)
	{
		try
		{
			UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
		} catch (Exception e)
		{
		}

		JFrame frame = new JFrame();
		frame.getContentPane().setLayout(new BorderLayout());
		frame.setSize(400, 500);
		frame.setVisible(true);

		// Runs with a null action and a dummy library; the OK result is ignored.
		SingleActionCreateDialog singleActionCreateDialog = new SingleActionCreateDialog(frame, null, SingleOrderActionPanel.createDummyLibrary());

		if (singleActionCreateDialog.getOkButtonClicked())
		{
		}
	}

	public SingleOrderActionPanel getSingleActionPanel()
	{
		return singleActionPanel;
	}

	public OrderActionCreateDefaultSettings getOrderActionCreateDefaultSettings()
	{
		return orderActionCreateDefaultSettings;
	}

	public OrderActionCreateBrokerStrategyPanel getOrderActionCreateBrokerStrategyPanel()
	{
		return orderActionCreateBrokerStrategyPanel;
	}
}
