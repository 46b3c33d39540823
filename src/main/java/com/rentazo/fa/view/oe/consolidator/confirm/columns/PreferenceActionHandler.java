/*
 * Serves as the Swing action behind the Save, Reset, Apply and Cancel buttons, choosing its
 * behavior from the action type fixed at construction. Save and Reset act on the manager held by
 * the column preference controller. Cancel resets every manager in the tree that has pending
 * changes, then closes the dialog. Apply reorganizes every order group on the confirm panel, then
 * saves and closes. Dialog, tree model and confirm panel are all found by walking the Swing
 * hierarchy from the controller's view, so they resolve only while that view is inside a dialog.
 */
package com.rentazo.fa.view.oe.consolidator.confirm.columns;

import com.rentazo.fa.view.oe.consolidator.confirm.OrderConfirmPanel;
import com.rentazo.fa.view.oe.consolidator.confirm.listeners.OrderConfirmController;
import com.rentazo.fa.view.oe.consolidator.confirm.models.OrderGroup;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/**
 * Action used to handle all button presses for column managers, such as in the
 * column selection dialog.
 */
@SuppressWarnings("serial")
public class PreferenceActionHandler extends AbstractAction
{
	/**
	 * Action type codes that actionPerformed dispatches on.
	 */
	public static final int SAVE = 0;
	public static final int RESET = 1;
	public static final int APPLY = 2;
	public static final int CANCEL = 3;

	private ColumnPreferenceController controller;
	/**
	 * Set only by the constructor, so each instance keeps the behavior it was created with.
	 */
	private int actionType;

	public static PreferenceActionHandler createSave(
			ColumnPreferenceController controller)
	{
		PreferenceActionHandler p = new PreferenceActionHandler(controller,
				SAVE);
		// NAME becomes the button text and SHORT_DESCRIPTION its tooltip once the action is set on
		// a button.
		p.putValue(javax.swing.Action.NAME, "Save");
		p.putValue(javax.swing.Action.SHORT_DESCRIPTION, "Save Settings");
		return p;
	}

	public static PreferenceActionHandler createCancel(
			ColumnPreferenceController controller)
	{
		PreferenceActionHandler p = new PreferenceActionHandler(controller,
				CANCEL);
		p.putValue(javax.swing.Action.NAME, "Cancel");
		p.putValue(javax.swing.Action.SHORT_DESCRIPTION, "Cancel Changes");
		return p;
	}

	public static PreferenceActionHandler createApply(
			ColumnPreferenceController controller)
	{
		PreferenceActionHandler p = new PreferenceActionHandler(controller,
				APPLY);
		p.putValue(javax.swing.Action.NAME, "Apply");
		p.putValue(javax.swing.Action.SHORT_DESCRIPTION, "Apply Settings");
		return p;
	}

	public static PreferenceActionHandler createReset(
			ColumnPreferenceController controller)
	{
		PreferenceActionHandler p = new PreferenceActionHandler(controller,
				RESET);
		p.putValue(javax.swing.Action.NAME, "Reset");
		p.putValue(javax.swing.Action.SHORT_DESCRIPTION, "Reset Changes");
		return p;
	}

	public PreferenceActionHandler(ColumnPreferenceController controller,
			int type)
	{
		actionType = type;
		this.controller = controller;
	}

	public ColumnPreferenceController getController()
	{
		return controller;
	}

	public void setController(ColumnPreferenceController controller)
	{
		this.controller = controller;
	}

	public int getActionType()
	{
		return actionType;
	}

	public void actionPerformed(ActionEvent e)
	{
		// A type outside the four codes makes a click do nothing.
		switch (actionType) {
		case SAVE:
			save();
			break;
		case RESET: reset(); 
		break;
		case APPLY: apply(); 
		break;
		case CANCEL: cancel(); 
		break;
		}
	}

	public void save()
	{
		// A missing controller or model makes save do nothing.
		ColumnPreferenceManager mgr = (controller == null) ? null : controller
				.getModel();
		if (mgr != null) {
			mgr.save();
			controller.updateView(false);

			// Only group managers are tied to an order group; the baseline is saved without
			// reorganizing any group.
			if (!mgr.isBaseline()) {
				OrderGroup group = findOrderGroup(mgr);
				reorganizeOrderGroup(group);
			}
		}
	}

	public void reset()
	{
		// Resets only the current manager and refreshes the lists in place; the dialog stays open.
		ColumnPreferenceManager mgr = (controller == null) ? null : controller
				.getModel();
		if (mgr != null) {
			mgr.reset();
			controller.updateView(false);
		}
	}

	public void cancel()
	{
		// Every manager in the tree with pending changes is reset, not just the one on screen,
		// before the dialog closes.
		List<ColumnPreferenceManager> unsaved = getUnsavedPreferences();
		for (ColumnPreferenceManager pref : unsaved) {
			pref.reset();
		}
		closeDialog();
	}

	public void apply()
	{
		// Groups are collected while the dialog is still open, because the lookup starts from the
		// dialog and its owner window.
		final List<OrderGroup> groups = getOrderGroups();
		// The background thread only queues one reorganize task per group on the event thread.
		new Thread() {
			public void run() {
				for (OrderGroup group : groups) {
					reorganizeOrderGroup(group);
				}
			}
		}.start();

		save();
		closeDialog();
	}

	private void reorganizeOrderGroup(final OrderGroup group)
	{
		// The manager is read when the task runs on the event thread, and a null group is skipped.
		EventQueue.invokeLater(new Runnable()
		{
			public void run()
			{
				if (group != null) {
					// reorganize the order confirm group for the current
					// column prefs.
					group.reorganizeColumns(controller.getModel());
				}
			}
		});
	}

	private void closeDialog()
	{
		// Hidden and then disposed, so the dialog releases its native resources.
		JDialog dialog = getDialog();
		if (dialog != null) {
			dialog.setVisible(false);
			dialog.dispose();
		}
	}

	private JDialog getDialog()
	{
		JDialog dialog = null;
		if (controller != null) {
			// Returns null unless the controller's view sits inside a JDialog.
			Component c = controller.getView();
			Window w = (c == null) ? null : SwingUtilities
					.getWindowAncestor(c);
			dialog = (w instanceof JDialog) ? (JDialog) w : null;
		}
		return dialog;
	}

	private List<ColumnPreferenceManager> getUnsavedPreferences()
	{
		ArrayList<ColumnPreferenceManager> list = new ArrayList<ColumnPreferenceManager>();
		OrderConfirmController orderCtrl = getOrderController();
		OrderFieldsPreferenceModel model = (orderCtrl == null) ? null
				: orderCtrl.getFieldPreferences();
		if (model != null) {
			List<ColumnPreferenceManager> prefs = model.getPreferences();
			for (ColumnPreferenceManager pref : prefs) {
				if (pref.isPendingChanges()) {
					list.add(pref);
				}
			}
		}
		return list;
	}

	private OrderConfirmController getOrderController()
	{
		// The order confirm controller comes from the ColumnPreferencePanel that encloses the
		// view; null when there is none.
		Component c = controller.getView();
		ColumnPreferencePanel panel = (c == null) ? null : (ColumnPreferencePanel) SwingUtilities
				.getAncestorOfClass(ColumnPreferencePanel.class, c);
		return panel == null ? null : panel.getController();
	}

	private List<OrderGroup> getOrderGroups()
	{
		OrderConfirmPanel panel = getConfirmPanel();
		return panel == null ? new ArrayList<OrderGroup>() : panel.getOrderGroups();
	}

	private OrderConfirmPanel getConfirmPanel()
	{
		JDialog dialog = getDialog();
		Window window = (dialog == null) ? null : dialog.getOwner();
		if (window != null) {
			// Probes the center of the owner window; for a 1000x800 owner that is point (500,400),
			// and the confirm panel is found only if the component there lies inside one.
			int x = window.getWidth() / 2;
			int y = window.getHeight() / 2;
			Component c = SwingUtilities.getDeepestComponentAt(window, x, y);
			return (OrderConfirmPanel) SwingUtilities.getAncestorOfClass(
					OrderConfirmPanel.class, c);
		}
		return null;
	}

	private OrderGroup findOrderGroup(ColumnPreferenceManager prefs)
	{
		List<OrderGroup> groups = getOrderGroups();
		for (OrderGroup group : groups) {
			ColumnPreferenceManager mgr = group.getColumnOrganizer()
					.getColumnManager();
			// Matches by identity, so only the exact manager instance used by a group's column
			// organizer counts.
			if (mgr == prefs) {
				return group;
			}
		}
		return null;
	}
}
