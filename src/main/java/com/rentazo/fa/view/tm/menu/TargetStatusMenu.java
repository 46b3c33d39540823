/*
 * Popup menu whose items are rebuilt from table nodes each time it is prepared: show uses the
 * selected nodes and preShowInit uses all nodes. A rebuild stores the nodes, clears the items and
 * collects the targets that can be accepted or removed into two shared lists. It then adds Accept,
 * Remove, Modify, desk and busy items according to target state, feature flags, pending orders and
 * the user's state. actionPerformed dispatches on the item's command string and acts on those
 * lists as they stood at the last build. Both lists must be cleared before each rebuild, because
 * collection only appends.
 */
package com.rentazo.fa.view.tm.menu;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEFieldBoolean;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OrderMessages;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.oe.target.TargetUtil;
import com.rentazo.fa.data.tm.calculator.provider.AbstractCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.provider.TargetCalculatorProvider;
import com.rentazo.fa.data.tm.treetable.TreeTableNodes;
import com.rentazo.fa.data.tm.user.UserStates;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.view.NOptionPane;
import com.rentazo.fa.view.NPopupMenu;
import com.rentazo.fa.view.oe.consolidator.actions.CreateTargetDialog;
import com.rentazo.fa.view.oe.consolidator.actions.TargetTradeType;
import com.rentazo.fa.view.oe.consolidator.confirm.ConfirmTargetDialog;
import com.rentazo.fa.view.tb.NTBMenuItem;
import com.rentazo.fa.view.tm.table.TMTable;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.util.StringOut;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Popup menu for accepting, removing and modifying targets and for setting the user's desk and busy state
 */
public class TargetStatusMenu extends NPopupMenu implements ActionListener {
	static final String OFF_DESK_CMD = "menu.item.desk.off";
	static final String ON_DESK_CMD = "menu.item.desk.on";
	private static final ResourceHandler resources = Resource.getResource(IdeaLinkBundle.class);
	private static final String USER_VERIFICATION_PROMPT = resources.getResourceString("USER_VERIFICATION_Prompt");
	private static final String USER_VERIFICATION_RESPONSE = resources.getResourceString("USER_VERIFICATION_Response");
	private static final String YES_STR = resources.getResourceString("Yes_Str");
	private static final String NO_STR = resources.getResourceString("No_Str");
	private final TMTable table;
	private final List<AbstractCalculatorProvider> unacceptedEntries = Lists.newArrayList();
	private final List<AbstractCalculatorProvider> cancelableEntries = Lists.newArrayList();
	/**
	 * Starts empty, so commands fired before any build see no nodes.
	 */
	private TreeTableNodes selectedNodes = TreeTableNodes.empty();

	public TargetStatusMenu(TMTable table) {
		this.table = table;
	}

	@Override
	public void show(Component invoker, int x, int y, boolean extendedMenu) {
		// An extended show keeps the items from the last build and skips the rebuild; otherwise
		// the call goes through the three-argument show, which rebuilds from the selected nodes.
		if (extendedMenu) {
			super.show(invoker, x, y);
		} else {
			show(invoker, x, y);
		}
	}

	@Override
	public void show(Component invoker, int x, int y) {
		if (unacceptedEntries != null) {
			unacceptedEntries.clear();
		}
		if (cancelableEntries != null) {
			cancelableEntries.clear();
		}
		// Rebuilds from the selected rows only, unlike preShowInit, which uses every node.
		initMenu(table.getSelectedNodes());

		super.show(invoker, x, y);
	}

	@Override
	public void preShowInit(Component invoker, int x, int y) {
		// clear the lists.
		if (unacceptedEntries != null) {
			unacceptedEntries.clear();
		}
		if (cancelableEntries != null) {
			cancelableEntries.clear();
		}
		initMenu(table.getAllNodes());
		super.preShowInit(invoker, x, y);
	}


	/**
	 * True if any order of any stored node has a pending message; initMenu then leaves out both
	 * desk items.
	 */
	private boolean selectedHasOrdersPending() {
		// to avoid having a user go off the desk with an open order.
		return selectedNodes.stream().flatMap(n->n.getOrders().stream()).map(c->c.getOrderMessage()).anyMatch(OrderMessages::isPendingMessage);
	}

	private void updateAcceptAndCancelCollections() {
		selectedNodes.stream()
				.flatMap(n->n.getTargets().stream())
				.forEach(c -> {
					OEFieldLong targetStateField = c.getOEFieldLong(36904);
					OEFieldBoolean targetAcceptedField = c.getOEFieldBoolean(36905);
					// A target missing either field goes into neither list.
					if (targetStateField == null || targetAcceptedField == null) return;

					int targetState = targetStateField.getInteger();
					boolean isTargetAccepted = targetAcceptedField.getBoolean();

					// A target counts as accepted only with state 36911 and the accepted flag set;
					// e.g. state 36911 with the flag false is still offered for acceptance.
					boolean accepted = targetState == 36911 && isTargetAccepted;
					if (!accepted) {
						unacceptedEntries.add(c);
					}

					// Only states 36914 and 36915 keep a target out of the remove list, so one
					// target can sit in both lists.
					if (targetState != 36914 && targetState != 36915) {
						cancelableEntries.add(c);
					}
				});
	}

	private void initMenu(TreeTableNodes selectedNodes) {
		this.selectedNodes = selectedNodes;
		removeAll();
		NTBMenuItem item = null;

		// Must run after selectedNodes is assigned above, as must the collection step, since both
		// read that field.
		boolean ordersPending = selectedHasOrdersPending();

		updateAcceptAndCancelCollections();

		List<TargetCalculatorProvider> targetCalculators = selectedNodes.stream()
				.flatMap(n->n.getTargets().stream())
				.collect(Collectors.collectingAndThen(Collectors.toList(), ImmutableList::copyOf));
		// Feature 79 hides Remove and Modify; feature 82 lets a completed target still be
		// modified.
		boolean isDisableModify = UserData.getMasterUser().isFeatureEnabled(79);
		boolean isReopenTarget = UserData.getMasterUser().isFeatureEnabled(82);
		boolean isCompleted = false;
		boolean isAccepted = false;

		// Completion and acceptance are looked up only for a lone target; with several they stay
		// false, which also disables Modify.
		if (targetCalculators.size() == 1) {
			TargetCalculatorProvider target = targetCalculators.get(0);
			isCompleted = TargetUtil.isTargetCompleted(target);
			isAccepted = TargetUtil.isTargetAccepted(target);
		}

		if (unacceptedEntries.size() > 0) {
			item = new NTBMenuItem();
			item.setText("Accept Target");
			item.setActionCommand("accept");
			item.addActionListener(this);
			add(item);
			if (table != null) {
				item.setParentView(table.getParentView());
			}
		}
		if (cancelableEntries.size() > 0 && !isDisableModify) {
			item = new NTBMenuItem();
			item.setText("Remove Target");
			item.setActionCommand("cancel");
			item.addActionListener(this);
			// Remove is enabled only for exactly one cancelable target; with more it is shown but
			// disabled.
			if (cancelableEntries.size() != 1) {
				item.setEnabled(false);
			}
			add(item);
			if (table != null) {
				item.setParentView(table.getParentView());
			}
		}
		if (targetCalculators.size() > 0 && !isDisableModify) {
			item = new NTBMenuItem();
			item.setText("Modify Target");
			item.setActionCommand("modify");
			item.addActionListener(this);
			// Reads as size != 1 || !accepted || (!reopen && completed): e.g. one accepted,
			// completed target stays disabled with feature 82 off and is enabled with it on.
			if (targetCalculators.size() != 1 || !isAccepted || !isReopenTarget && isCompleted) {
				item.setEnabled(false);
			}
			add(item);
			if (table != null) {
				item.setParentView(table.getParentView());
			}
		}

		// Desk items appear only when no order of the stored nodes is pending, and offer the
		// opposite of the current desk state.
		if (!ordersPending) {
			if (!UserStates.isOffDesk()) {
				item = new NTBMenuItem();
				item.setText("Off The Desk");
				item.setActionCommand(OFF_DESK_CMD);
				item.addActionListener(this);
				add(item);
				if (table != null) {
					item.setParentView(table.getParentView());
				}
			} else {
				item = new NTBMenuItem();
				item.setText("On The Desk");
				item.setActionCommand(ON_DESK_CMD);
				item.addActionListener(this);
				add(item);
				if (table != null) {
					item.setParentView(table.getParentView());
				}
			}
		}
		// Busy toggles appear only while on the desk.
		if (!UserStates.isOffDesk()) {
			if (!UserStates.isBusy()) {
				item = new NTBMenuItem();
				item.setText("Busy");
				item.setActionCommand("busy");
				item.addActionListener(this);
				add(item);
				if (table != null) {
					item.setParentView(table.getParentView());
				}
			} else {
				item = new NTBMenuItem();
				item.setText("Not Busy");
				item.setActionCommand("not_busy");
				item.addActionListener(this);
				add(item);
				if (table != null) {
					item.setParentView(table.getParentView());
				}
			}
		}
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals("accept")) {
			// Sends an accept for every target collected at the last build, not a fresh reading of
			// the nodes.
			if (unacceptedEntries != null && unacceptedEntries.size() > 0) {
				for (AbstractCalculatorProvider entry : unacceptedEntries) {
					TargetUtil.sendAcceptTarget(entry.getOrderMessage());
				}
			}
		} else if (e.getActionCommand().equals("cancel")) {
			if (cancelableEntries != null) {
				// More than one target goes through a ConfirmTargetDialog given the whole list and
				// mode 2; a single one is cancelled directly.
				if (cancelableEntries.size() > 1) {
					ConfirmTargetDialog dlg = new ConfirmTargetDialog(SwingUtilities.windowForComponent((Component) e.getSource()),
							cancelableEntries, 2);
					dlg.setVisible(true);
					dlg.dispose();
				} else {
					for (AbstractCalculatorProvider entry : cancelableEntries) {
						TargetUtil.sendCancelTarget(entry, this, true);
					}
				}
			}
		} else if (e.getActionCommand().equals("modify")) {
			// Unlike accept and cancel, modify re-reads the stored nodes and does nothing unless
			// they hold exactly one target.
			List<TargetCalculatorProvider> targetCalculatorProviders = selectedNodes.targetCalculatorProviderStream().collect(Collectors.toList());
			if (targetCalculatorProviders.size() != 1) {
				return;
			}

			final CreateTargetDialog createTargetDialog = new CreateTargetDialog(table.getParentView(), TargetTradeType.NONE,
					targetCalculatorProviders.iterator().next(), null, CreateTargetDialog.TargetDialogMode.MODIFY);
			// On close the listener detaches itself and disposes the dialog.
			createTargetDialog.addWindowListener(new WindowAdapter() {
				@Override
				public void windowClosed(WindowEvent e) {
					createTargetDialog.removeWindowListener(this);
					createTargetDialog.dispose();
				}
			});
		} else if (e.getActionCommand().equals(OFF_DESK_CMD)) {

			final OrderEntryDefaults defaults = OESettingsData.getDefaults();
			// Pending target orders block going off the desk unless this default is set; false is
			// passed as the fallback.
			final boolean allowOffDeskPending = defaults.getBooleanProperty(null, "tms.allow.pending.target.orders.off.desk",
					false);

			boolean hasPending = false;
			if (!allowOffDeskPending) {
				// not allowing pending orders, check if there are any
				hasPending = TargetUtil.userHasPendingSubtargets(selectedNodes);
			}

			final boolean allowOffDesk = allowOffDeskPending || !hasPending;
			if (allowOffDesk) {

				final Object src = e.getSource();
				Component parent;
				// The dialog parent is the menu item's parent view when the source is an
				// NTBMenuItem, else the window holding the source.
				if (src instanceof NTBMenuItem) {
					final NTBMenuItem menuItem = (NTBMenuItem) src;
					final Container parentView = menuItem.getParentView();
					parent = parentView;
				} else {
					final Window w = SwingUtilities.windowForComponent((Component) e.getSource());
					parent = w;
				}

				final int userSelection = (Integer) NOptionPane.showConfirmDialog(parent,
						"Are you sure you would like to mark yourself 'Off The Desk'?", "Confirm Off The Desk", JOptionPane.YES_NO_OPTION,
						JOptionPane.QUESTION_MESSAGE, true);

				// Both the prompt and the user's answer are logged whether or not the answer is
				// yes.
				StringOut.println(USER_VERIFICATION_PROMPT + "Are you sure you would like to mark yourself 'Off The Desk'?");
				StringOut.println(USER_VERIFICATION_RESPONSE + (userSelection == JOptionPane.YES_OPTION ? YES_STR : NO_STR));

				if (userSelection == JOptionPane.YES_OPTION) {
					UserStates.sendBusyAndOffDesk(true);
				}
			} else if (!allowOffDeskPending && hasPending) {
				// Reached only when pending subtargets were found, so the user is told why nothing
				// changed.
				final Window w = SwingUtilities.windowForComponent((Component) e.getSource());
				JOptionPane.showMessageDialog(w,"Pending orders detected.  Cancel pending orders or set user state to busy.");
			}
		} else if (e.getActionCommand().equals(ON_DESK_CMD)) {

			// Going back on the desk and clearing busy are sent without confirmation, unlike their
			// opposites.
			UserStates.sendBusyAndOffDesk(false);
		} else if (e.getActionCommand().equals("busy")) {

			final int userSelection = (Integer) NOptionPane.showConfirmDialog(SwingUtilities.windowForComponent((Component) e.getSource()),
					"Are you sure you would like to mark yourself 'Busy'?", "Confirm Busy", JOptionPane.YES_NO_OPTION,
					JOptionPane.QUESTION_MESSAGE, true);

			StringOut.println(USER_VERIFICATION_PROMPT + "Are you sure you would like to mark yourself 'Busy'?");
			StringOut.println(USER_VERIFICATION_RESPONSE + (userSelection == JOptionPane.YES_OPTION ? YES_STR : NO_STR));

			if (userSelection == JOptionPane.YES_OPTION) {
				UserStates.sendBusy(true);
			}
		} else if (e.getActionCommand().equals("not_busy")) {

			UserStates.sendBusy(false);
		}
	}

	/**
	 * Builds a fresh menu for a table; a Guava function of this shape is the kind of resource
	 * loadPopupMenus applies to its table.
	 */
	public static Function<TMTable, TargetStatusMenu> TARGET_STATUS_MENU = TargetStatusMenu::new;
}
