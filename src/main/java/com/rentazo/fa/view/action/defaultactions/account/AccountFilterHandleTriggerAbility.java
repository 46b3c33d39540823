/*
 * Runs the plugin's finish step when an account filter toggle button fires a finish trigger,
 * handing it the account action frame that the button belongs to. The trigger variant of
 * performAbility checks the trigger and its source. performAbilityOnEDT then finds the frame,
 * either from the button's own ILFrame or, under a TradeManagerMainFrame, by climbing the button's
 * container chain. The frame, the button's hash and its selection state sit in the plugin's shared
 * attributes only while finish() runs.
 */
package com.rentazo.fa.view.action.defaultactions.account;

import com.rentazo.event.InvokeLater;
import com.rentazo.fa.data.plugin.HandleTriggerAbility;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.plugin.PluginAttributes;
import com.rentazo.fa.data.trigger.FinishTriggeredEvent;
import com.rentazo.fa.event.trigger.TriggerReceivedEvent;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.action.NActionToggleButton;
import com.rentazo.fa.view.tm.CBMainPanelActionPanel;
import com.rentazo.fa.view.tm.TradeManagerMainFrame;
import com.rentazo.fa.view.tm.container.DetailsTMPanel;
import com.rentazo.fa.view.tm.filter.ColumnFilterDataProvider;
import com.rentazo.fa.view.tm.filter.DetailsFilterDataProvider;
import com.rentazo.fa.view.tm.filter.OEActionsTableFilter;

import java.awt.Component;
import java.awt.Container;
import java.util.Optional;

public class AccountFilterHandleTriggerAbility implements HandleTriggerAbility {

	/**
	 * Any trigger other than FinishTriggeredEvent is ignored. With such a trigger, only an
	 * NActionToggleButton source is acted on; any other source is just printed to standard output.
	 */
	public void performAbility(NeoPlugin action, TriggerReceivedEvent event) {
		Object trigger = event.getTrigger();
		if (trigger instanceof FinishTriggeredEvent) {
			Object eventSource = event.getSource();
			if (eventSource instanceof NActionToggleButton) {
				performAbilityOnEDT((NActionToggleButton) eventSource, action);
			} else {
				System.out.println("Unknown Event Source " + event.getSource().getClass().getSimpleName());
			}
		}
	}

	private void performAbilityOnEDT(final NActionToggleButton button, final NeoPlugin action) {
		new InvokeLater() {
			public void run() {
				OEAccountActionFrame actionFrame = null;
				ILFrame parent = getParentILFrame(button);
				if (parent instanceof TradeManagerMainFrame) {
					actionFrame = getTradeManagerOEAccountActionFrame(button);
				} else if (parent instanceof OEAccountActionFrame) {
					actionFrame = (OEAccountActionFrame) parent;
				}

				// When no frame is found, for example for a button under a TradeManagerMainFrame
				// with no matching ancestor panel, finish() is not called at all.
				if (actionFrame != null) {
					PluginAttributes attributes = action.getAttributes();
					attributes.put("AccountFrame", actionFrame);
					// These three attributes exist only while finish() runs. Removing them
					// afterwards keeps the frame reference and the old button state out of later
					// uses of the same attribute set.
					attributes.put("ButtonHash", Integer.toString(button.hashCode()));

					boolean selected = button.isSelected();
					attributes.put("ButtonSelected", selected);
					action.finish();

					attributes.remove("ButtonSelected");
					attributes.remove("ButtonHash");
					attributes.remove("AccountFrame");
				}
			}
		}.invoke();
	}

	/**
	 * Walks up from the button's parent. A DetailsTMPanel counts only when its tree table's filter
	 * provider is a DetailsFilterDataProvider. In that case the panel's cached
	 * OEActionsTableFilter is returned, or a new one is built, stored on the panel for reuse and
	 * returned. A DetailsTMPanel with any other provider is passed over. A CBMainPanelActionPanel
	 * ancestor is returned as is, and null results when the chain runs out.
	 */
	private OEAccountActionFrame getTradeManagerOEAccountActionFrame(NActionToggleButton source) {

		Container parent = source.getParent();
		while (parent != null) {
			if (parent instanceof DetailsTMPanel) {
				DetailsTMPanel detailsPanel = (DetailsTMPanel) parent;
				ColumnFilterDataProvider columnFilterDataProvider = detailsPanel.getTreeTableView().getFilterDataProvider();
				if (columnFilterDataProvider instanceof DetailsFilterDataProvider) {
					Optional<OEActionsTableFilter> oeActionsPanelFilter = detailsPanel.getOEActionsFilter();
					if (oeActionsPanelFilter.isPresent()) {
						return oeActionsPanelFilter.get();
					} else {
						DetailsFilterDataProvider filterDataProvider = (DetailsFilterDataProvider) columnFilterDataProvider;
						OEActionsTableFilter oeActionsPanelFilterNew = new OEActionsTableFilter(filterDataProvider, detailsPanel
								.getTreeTableView().getTableComponent());

						detailsPanel.setOEActionsFilter(oeActionsPanelFilterNew);
						return oeActionsPanelFilterNew;
					}
				}
			} else if (parent instanceof CBMainPanelActionPanel) {
				return (CBMainPanelActionPanel) parent;
			}
			parent = parent.getParent();
		}

		return null;
	}

	/**
	 * Returns null for anything that is not a Component, so only components reach
	 * View.getParentILFrame.
	 */
	private ILFrame getParentILFrame(Object data) {
		ILFrame parent = null;
		if (data instanceof Component) {
			parent = View.getParentILFrame(data);
		}
		return parent;
	}

	/**
	 * Always reports success; the work is done in the trigger variant above.
	 */
	public boolean performAbility(NeoPlugin action) {
		return true;
	}

	public Object clone() {
		Object returnObject = null;
		try {
			returnObject = super.clone();
		} catch (CloneNotSupportedException e) {}
		return returnObject;
	}

	public void cleanup() {}
}
