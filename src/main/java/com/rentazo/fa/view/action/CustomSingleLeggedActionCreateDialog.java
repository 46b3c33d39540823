/*
 * Builds a single-leg order action wizard on top of the multi-action create dialog, with four
 * panels bound to that one leg: order details, default settings, broker strategy and custom
 * fields. addPanels makes sure the multi action holds a first leg and creates one when its list is
 * empty. updateActionWithPanel later copies panel state back into the leg, then fills the multi
 * action's override settings and flag bits from the default-settings panel.
 */
package com.rentazo.fa.view.action;

import com.rentazo.fa.data.oe.orderlibrary.Library;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.plugin.PluginAttributes;
import com.rentazo.fa.data.plugin.action.NeoAction;
import com.rentazo.fa.data.plugin.action.defaultactions.MultiOrderAction;
import com.rentazo.fa.data.plugin.action.defaultactions.SingleOrderAction;
import com.rentazo.fa.resources.lang.DefaultActionsLangBundle;
import com.rentazo.fa.view.action.defaultactions.SingleOrderInitializeAbility;
import com.rentazo.util.StringOut;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class CustomSingleLeggedActionCreateDialog extends MultiActionCreateDialog {


	/**
	 * Handy string bundle
	 */
	protected static ResourceBundle defaultActionStringBundle =
			ResourceBundle.getBundle(DefaultActionsLangBundle.class.getName());
    private CustomFieldsConfigurePanel customFieldsConfigurePanel;
    /**
     * The first leg, shared by all panels; set in addPanels and read when the custom fields panel
     * is shown.
     */
    SingleOrderAction firstAction;

	protected static final String TITLE = defaultActionStringBundle.getString("CSACD_Title");

	public CustomSingleLeggedActionCreateDialog(Container parent, MultiOrderAction action, boolean isActionEdit) {
		super(parent, action, null, TITLE, isActionEdit);
	}

	public CustomSingleLeggedActionCreateDialog(Container parent, MultiOrderAction action, Library library, boolean isActionEdit) {
		super(parent, action, library, TITLE, isActionEdit);
	}

	@Override
	protected void addPanels() {
		// This is the action's own list, so appending a new leg below changes the multi action.
		List<NeoAction> actions = action.getActions();

		firstAction = null;
		int size = actions.size();
		if (size > 0) {
			firstAction = (SingleOrderAction) actions.get(0);
		}

		if (firstAction == null) {
			// A created leg is appended so later reads of index 0 find it, and it is marked as leg
			// number 1.
			firstAction = new SingleOrderAction(Integer.toString(0));
			PluginAttributes attribs = firstAction.getAdditionalAttributes();
			attribs.put("LEG_NUMBER", 1);
			actions.add(firstAction);
		}

		singleActionPanels[0] = new SingleOrderActionPanel(nextButton, firstAction, null, library);
			// Index 0 of each panel array is the only leg this dialog uses.
			orderActionCreateDefaultSettings[0] =
				new OrderActionCreateDefaultSettings(nextButton, firstAction, singleActionPanels[0], true, false, false, false, true, true);
			orderActionCreateOverrideSettings =
				new OrderActionCreateOverrideSettings(nextButton, orderActionCreateDefaultSettings, action);
			// Only an edited action passes its leg to the broker strategy panel; a new action
			// starts that panel empty.
			orderActionCreateBrokerStrategyPanels[0] =
				new OrderActionCreateBrokerStrategyPanel(isActionEdit ? firstAction : null);
		customFieldsConfigurePanel = new CustomFieldsConfigurePanel(this, firstAction, singleActionPanels[0], true);
		addPanel(singleActionPanels[0]);
		addPanel(orderActionCreateDefaultSettings[0]);
		addPanel(orderActionCreateBrokerStrategyPanels[0]);
		// Custom fields is added last; actionPerformed relabels Next as Finish when that panel is
		// current.
		addPanel(customFieldsConfigurePanel);
	}
	@Override
	public void actionPerformed(ActionEvent e) {
		// The superclass handles the event first, so getCurrentPanel below reflects any page
		// change it made.
		super.actionPerformed(e);

		String command = e.getActionCommand();
		if (NEXT_STRING.equals(command)) {
			try {
				JPanel panel = getCurrentPanel();
				// Refreshing from the leg and from the chosen account when this panel is shown
				// picks up choices from earlier pages; failures are logged and do not stop the
				// wizard.
				if (panel instanceof CustomFieldsConfigurePanel) {
					customFieldsConfigurePanel.updatePanelFromAction(firstAction);
					String account = orderActionCreateDefaultSettings[0].getAccount();
					customFieldsConfigurePanel.updatePanelWithAccount(account);
				}
			} catch (Exception ex) {
				StringOut.printException(ex);
			}
		}


		JPanel currentPane =  getCurrentPanel();
		if(currentPane instanceof CustomFieldsConfigurePanel)
		{
			nextButton.setText(FINISH_STRING);
		}
	}

	@Override
	public int getNumberOfLegs() {
		return 1;
	}

    /**
     * Left empty, so this dialog runs nothing for that superclass step.
     */
    @Override
	protected void setSingleConfirmAttributes() {
    }




/**
 * Demo entry point with a dummy action and library; look-and-feel errors are ignored.
 */
public static void main(String args[]) {
	try {
		UIManager.setLookAndFeel
			("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
	} catch (Exception e) {
	}
	JFrame frame = new JFrame();
	frame.getContentPane().setLayout(new BorderLayout());
	frame.setSize(400, 500);
	frame.setVisible(true);

	CustomSingleLeggedActionCreateDialog multiActionCreateDialog =
		new CustomSingleLeggedActionCreateDialog(frame, createDummyAction(), SingleOrderActionPanel.createDummyLibrary(), false);

	if (multiActionCreateDialog.getOkButtonClicked()) {
	}
	}

	/**
	 * This method will merge the
	 * single action with the state
	 * of this option set up and update
	 * it.
	 */
	public void updateActionWithPanel(SingleOrderAction singleAction, MultiOrderAction multiOrderAction) {
		SingleOrderActionPanel[] singleOrderActionPanels = getSingleActionPanels();
		OrderActionCreateDefaultSettings[] orderActionCreateDefaultSettings = getOrderActionCreateDefaultSettings();
		OrderActionCreateBrokerStrategyPanel[]
			                                orderActionCreateBrokerStrategyPanels = getOrderActionCreateBrokerStrategyPanels();
		// The short location is read from leg 0's default settings and passed in along with the
		// three leg-0 panels.
		String shortLocation = orderActionCreateDefaultSettings[0].getShortLocation();
		SingleOrderInitializeAbility.fillInActionInfo(
			singleAction,
			singleOrderActionPanels[0],
			orderActionCreateDefaultSettings[0],
			orderActionCreateBrokerStrategyPanels[0],
			shortLocation
		);

		// Custom fields are applied after the standard fill, so they are written last.
		customFieldsConfigurePanel.updateActionFromPanel(singleAction);

		fillInOverrideInfo(multiOrderAction, getOrderActionCreateDefaultSettings(), singleOrderActionPanels[0].getOrderLibraryAttributes());
	}

	/**
	 * This will provide override information.
	 */
	protected void fillInOverrideInfo(
		MultiOrderAction action,
		OrderActionCreateDefaultSettings[] orderActionCreateDefaultSettings,
		OrderAttributes orderLibraryAttributes) {

		// orderLibraryAttributes is used below without a check, so it must be non-null.
		final boolean confirmOrder = orderActionCreateDefaultSettings[0].getConfirmOrder();
		final boolean autoRefID = orderActionCreateDefaultSettings[0].getAutoGenerateRefID();
		final boolean showTotals = orderActionCreateDefaultSettings[0].getShowTotalsOnly();
		// Flags combine as bits: confirm plus show-totals, without auto ref ID, gives 1 | 4 = 5.
		int actionFlag = 0;

		// confirm order flag
		if (confirmOrder) {
			actionFlag |= 1;
		}
		// auto generate reference id flag
		if (autoRefID) {
			actionFlag |= 2;
		}
		// show totals only flag
		if (showTotals) {
			actionFlag |= 4;
		}

		action.setActionFlag(actionFlag);

		// size attribute
		if (orderLibraryAttributes.isPermissibleAttribute(1)) {
			// Each override group is written only when the library permits its attribute;
			// otherwise the action keeps the override values it had.
			action.setOverrideSize(orderActionCreateDefaultSettings[0].getDefaultSize());
		}

		// price attribute
		if (orderLibraryAttributes.isPermissibleAttribute(8)) {
			action.setOverridePriceType(orderActionCreateDefaultSettings[0].getPriceType());
			int priceOperator = orderActionCreateDefaultSettings[0].getPriceOperator();
			action.setOverridePriceOperator(priceOperator);
			action.setOverridePriceOffset(orderActionCreateDefaultSettings[0].getPriceOffset());
		}

		// display price attribute
		if (orderLibraryAttributes.isPermissibleAttribute(4096)) {
			action.setOverrideDisplayPriceType(orderActionCreateDefaultSettings[0].getDisplayPriceType());
			action.setOverrideDisplayPriceOffset(orderActionCreateDefaultSettings[0].getDisplayPriceOffset());
			action.setOverrideDisplayPriceOperator(orderActionCreateDefaultSettings[0].getDisplayPriceOperator());
		}

		// The short location override is set whatever the library permits.
		action.setOverrideShortLocation(orderActionCreateDefaultSettings[0].getShortLocation());

	}

}
