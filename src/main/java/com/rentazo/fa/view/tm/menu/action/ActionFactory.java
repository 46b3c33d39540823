/*
 * Builds the Swing actions and listeners that the trade manager's menus and toolbars attach to its
 * tree tables, covering order, target, done-away, ownership, layout, rebalance, history-date and
 * trader-action commands. Most factory methods return an anonymous AbstractAction that captures
 * the table it was given. When fired, the action reads the current selection through
 * getSelectedNodes, splits the selected providers by kind or state, and then either sends a
 * message directly or opens a dialog. The cancel variants share two action classes and differ only
 * in the CalculatorProvider predicate they receive, which is built from side checks and the
 * USER_NAME predicate. Shared state is limited to static resource handlers and message strings.
 */
package com.rentazo.fa.view.tm.menu.action;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.CompanyBrand;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.target.TargetUtil;
import com.rentazo.fa.data.oe.traderaction.TraderActionUtil;
import com.rentazo.fa.data.tm.TMProperties;
import com.rentazo.fa.data.tm.calculator.Calculators;
import com.rentazo.fa.data.tm.calculator.field.quantity.LeavesQuantityCalculator;
import com.rentazo.fa.data.tm.calculator.provider.AbstractCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProviders;
import com.rentazo.fa.data.tm.calculator.provider.TargetCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.confirm.OrderConfirmMessage;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.field.TMFields;
import com.rentazo.fa.data.tm.query.parameters.QueryParameters;
import com.rentazo.fa.data.tm.treetable.TreeTableNode;
import com.rentazo.fa.data.tm.treetable.TreeTableNodes;
import com.rentazo.fa.data.tm.user.UserStates;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.resources.lang.TradeManagerLangBundle;
import com.rentazo.fa.view.DateTimeDialog;
import com.rentazo.fa.view.NErrorDialog;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.BloomberExportPrintHelper;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.OEAccountDoneAway;
import com.rentazo.fa.view.oe.OEAccountOptionsDoneAway;
import com.rentazo.fa.view.oe.consolidator.actions.ChangeTargetOwnershipDialog;
import com.rentazo.fa.view.oe.consolidator.actions.CreateTargetDialog;
import com.rentazo.fa.view.oe.consolidator.actions.TargetTradeType;
import com.rentazo.fa.view.oe.consolidator.auxiliary.position.RebalancePanel;
import com.rentazo.fa.view.oe.consolidator.confirm.ConfirmTargetDialog;
import com.rentazo.fa.view.oe.consolidator.confirm.ConfirmTraderActionDialog;
import com.rentazo.fa.view.tm.SupervisorView;
import com.rentazo.fa.view.tm.TMToolbar;
import com.rentazo.fa.view.tm.TMViews;
import com.rentazo.fa.view.tm.TradeManagerView;
import com.rentazo.fa.view.tm.TreeTableView;
import com.rentazo.fa.view.tm.container.SplitTMPanel;
import com.rentazo.fa.view.tm.container.TMPanel;
import com.rentazo.fa.view.tm.keyboard.KeyboardSelectAllAction;
import com.rentazo.fa.view.tm.menu.suspend.HoldOrderAction;
import com.rentazo.fa.view.tm.menu.suspend.ReleaseOrderAction;
import com.rentazo.fa.view.tm.resource.TMImageBundle;
import com.rentazo.fa.view.tm.table.TMTable;
import com.rentazo.fa.view.tm.table.TMTableUtil;
import com.rentazo.fa.view.tm.table.tree.SelectAllAction;
import com.rentazo.fa.view.tm.table.tree.TreeTMTable;
import com.rentazo.fa.view.tm.targetmerge.TargetMergingDialog;
import com.rentazo.fa.view.tm.toolbar.GridButton;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.util.ExchangeCode;
import com.rentazo.util.OEMessageUtil;
import com.rentazo.util.StringOut;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.logging.Level;
import java.util.stream.Collectors;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * Serves only as a namespace of static factory methods and nested action classes; no instance is
 * ever created.
 */
public class ActionFactory
{

	/**
	 * These handlers are looked up once at class load. STRINGS must stay declared above
	 * TARGETS_ERROR and NO_VALID_TARGETS because static fields initialize in textual order, and
	 * those two read from it.
	 */
	public static final ResourceHandler STRINGS = Resource.getResource(TradeManagerLangBundle.class);
	public static final ResourceHandler IMAGES = Resource.getResource(TMImageBundle.class);
	public static final ResourceHandler NEO_STRINGS = Resource.getResource(IdeaLinkBundle.class);

	private static final String TARGETS_ERROR = STRINGS.getResourceString("tm.execute.targets.error");
	private static final String NO_VALID_TARGETS = STRINGS.getResourceString("tm.no.valid.targets");
	/**
	 * The html prefix makes the JLabel that shows this text render the br tags as line breaks. The
	 * list of excluded symbols appears beneath it in the rebalance warning.
	 */
	private static final String DAPI_LICENSE_WARNING = "<html>The symbols below have market data sourced from the Bloomberg Desktop API.<br>A position rebalance is not allowed by the Bloomberg Desktop API license terms. <br>Please contact Examplesoft to check if other market data sources are available for this exchange.</html>";

	/**
	 * Matches a row to the logged-in user by comparing the OE user ID with the display string
	 * computed for component CONSOLIDATED_FIELD-9, both lowercased. For example, "Trader1" and
	 * "TRADER1" match. A null user ID becomes the empty string, so it matches only rows whose
	 * computed string is also empty.
	 */
	private static final Predicate<CalculatorProvider> USER_NAME = calculatorProvider -> {
		String userName = Strings.nullToEmpty(OEServerConnection.getOEUserID()).toLowerCase();
		String calculatedUserName = Calculators.calculateComponentValue("CONSOLIDATED_FIELD-9", calculatorProvider).getDisplayString().toLowerCase();
		return userName.equals(calculatedUserName);
	};

	/**
	 * Throwing here, rather than leaving the body empty, also blocks instantiation through
	 * reflection.
	 */
	private ActionFactory()
	{
		throw new AssertionError();
	}

	public static AbstractAction createOrderExecuteAction(TreeTMTable table)
	{
		return new ExecuteOrderAction(table);
	}

	public static AbstractAction createOrderChangeAction(TreeTMTable _treeTMTable)
	{
		return new OrderChangeGridAction(_treeTMTable);
	}

	/**
	 * Cancels every selected buy-side order. The sell-side variant below differs only in its
	 * predicate.
	 */
	public static AbstractAction createOrderCancelBuysAction(TreeTMTable table, GridButton gridButton)
	{
		return new TMOrderCancelAllAction(table, Calculators.IS_BUY_SIDE, gridButton);
	}

	public static AbstractAction createOrderCancelSellsAction(TreeTMTable table, GridButton gridButton)
	{
		return new TMOrderCancelAllAction(table, Calculators.IS_SELL_SIDE, gridButton);
	}

	/**
	 * Predicate.and short-circuits, so the user-name calculation runs only for rows that already
	 * pass the buy-side check.
	 */
	public static AbstractAction createOrderCancelMyBuysAction(TreeTMTable table, GridButton gridButton)
	{
		return new TMOrderCancelAllAction(table, Calculators.IS_BUY_SIDE.and(USER_NAME), gridButton);
	}

	public static AbstractAction createOrderCancelMySellsAction(TreeTMTable table, GridButton gridButton)
	{
		return new TMOrderCancelAllAction(table, Calculators.IS_SELL_SIDE.and(USER_NAME), gridButton);
	}

	/**
	 * Uses USER_NAME alone, so rows on either side qualify when they belong to the current user.
	 */
	public static AbstractAction createOrderCancelAllMineAction(TreeTMTable table, GridButton gridButton)
	{
		return new TMOrderCancelAllAction(table, USER_NAME, gridButton);
	}

	/**
	 * The three public overloads all funnel into the private one. This one accepts every provider
	 * and passes no grid button, the next takes a caller predicate with no button, and the
	 * GridButton overload excludes providers whose isFX is true.
	 */
	public static AbstractAction createOrderCancelAction(TreeTMTable table)
	{
		return createOrderCancelAction(table, (c) -> true, null);
	}

	public static AbstractAction createOrderCancelAction(TreeTMTable table, Predicate<CalculatorProvider> calculatorPredicate)
	{
		return createOrderCancelAction(table, calculatorPredicate, null);
	}

	public static AbstractAction createOrderCancelAction(TreeTMTable table, GridButton btn)
	{
		return createOrderCancelAction(table, (c) -> !c.isFX(), btn);
	}

	private static AbstractAction createOrderCancelAction(TreeTMTable table, Predicate<CalculatorProvider> calculatorPredicate,
			GridButton btn)
	{
		return new TMOrderCancelAction(table, calculatorPredicate, btn);
	}

	/**
	 * Builds the all-rows counterpart with a predicate that accepts every provider.
	 */
	public static AbstractAction createOrderCancelAllAction(TreeTMTable table, GridButton btn)
	{
		return new TMOrderCancelAllAction(table, (c) -> true, btn);
	}

	/**
	 * Opens the done-away entry dialog in a mode chosen from what is selected: a single target, a
	 * single done-away order, or anything else.
	 */
	public static AbstractAction createDoneAwayAction(TreeTableView table)
	{
		AbstractAction doneAwayAction = new AbstractAction()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// A null view makes the action a no-op instead of failing inside the queued task.
				if (table == null)
				{
					return;
				}
				// All work is queued with invokeLater, so it runs on the event dispatch thread
				// after the current event finishes.
				SwingUtilities.invokeLater(() -> {
					JTable tableComponent = table.getTableComponent();
					TreeTMTable tmTable = table.getTreeTMTable();
					// node is the first selected row, or null when nothing is selected. It is
					// handed to every dialog constructor except the one for an inactive single
					// target.
					List<TreeTableNode> nodes = tmTable.getSelectedNodes();
					TreeTableNode node = null;
					if (!nodes.isEmpty())
					{
						node = nodes.get(0);
					}
					try
					{
						Window topWindow = SwingUtilities.getWindowAncestor(tableComponent);
						boolean singleTargetSelected = false;
						boolean singleOrderSelected = false;
						// Exactly one selected target sets singleTargetSelected. With zero
						// targets, exactly one order sets singleOrderSelected. Any other mix
						// leaves both flags false and calculatorProvider null; for example, two
						// selected targets fall through to the plain CREATE dialog.
						List<TargetCalculatorProvider> targets = tmTable.getSelectedNodes().targetCalculatorProviderStream().collect(Collectors.toList());
						CalculatorProvider calculatorProvider = null;
						if (targets.size() == 1)
						{
							calculatorProvider = targets.get(0);
							singleTargetSelected = true;
						}
						else if (targets.size() == 0)
						{
							List<AbstractCalculatorProvider> calculatorProviders = tmTable.getSelectedNodes().orderCalculatorProviderStream()
									.collect(Collectors.toList());
							if (calculatorProviders.size() == 1)
							{
								calculatorProvider = calculatorProviders.get(0);
								singleOrderSelected = true;
							}
						}
						OEAccountDoneAway accountDoneAway;
						if (singleTargetSelected)
						{
							// An active target opens in CREATE_WITH_TARGET mode with its position
							// filled in. The target's leaves quantity, a long, is narrowed to int
							// to preset the order size.
							if (Calculators.isActiveTargetProvider(calculatorProvider))
							{
								accountDoneAway = new OEAccountDoneAway(topWindow, OEAccountDoneAway.MODE.CREATE_WITH_TARGET, node);
								accountDoneAway.initComponents();
								accountDoneAway.setupPosition(calculatorProvider.getOrderMessage().toOEMessage());
								long tgtLvsQty = LeavesQuantityCalculator.leaves(calculatorProvider.getOrderMessage());
								accountDoneAway.setOrderSize((int) tgtLvsQty);
							}
							else
							{
								// An inactive single target gets a blank CREATE dialog, built
								// without the selected node.
								accountDoneAway = new OEAccountDoneAway(topWindow, OEAccountDoneAway.MODE.CREATE);
								accountDoneAway.initComponents();
							}
						}
						else if (singleOrderSelected && OEMessageUtil.isDoneAway(calculatorProvider.getOrderMessage().toOEMessage()))
						{
							// The target reference is read from a forwarding message built from
							// the node. A non-empty reference opens EDIT mode, an empty one opens
							// CREATE mode, and a missing field also opens EDIT mode.
							OrderConfirmMessage toa = OrderConfirmMessage.createDoneAwayForwardingMessage(node);
							OEField targetRefIDField = toa.getField(OEField.TARGET_REF_ID_271);
							if (targetRefIDField != null)
							{
								String selectedTargetRefID = targetRefIDField.getDataAsString();
								if (selectedTargetRefID.length() > 0)
								{
									accountDoneAway = new OEAccountDoneAway(topWindow, OEAccountDoneAway.MODE.EDIT, node);
								}
								else
								{
									accountDoneAway = new OEAccountDoneAway(topWindow, OEAccountDoneAway.MODE.CREATE, node);
								}
							}
							else
							{
								accountDoneAway = new OEAccountDoneAway(topWindow, OEAccountDoneAway.MODE.EDIT, node);
							}
							// As in every branch, initComponents runs right after construction and
							// before any position setup.
							accountDoneAway.initComponents();
							accountDoneAway.setupPosition(calculatorProvider.getOrderMessage().toOEMessage());
						}
						else
						{
							accountDoneAway = new OEAccountDoneAway(topWindow, OEAccountDoneAway.MODE.CREATE, node);
							accountDoneAway.initComponents();
						}
						if (accountDoneAway != null)
						{
							// The first account selected in a TradeManagerView is preset only when
							// the dialog is not already seeded from an active target or from an
							// existing done-away order. Any further selected accounts are ignored.
							if (!Calculators.isActiveTargetProvider(calculatorProvider)
									&& (!singleOrderSelected || !OEMessageUtil.isDoneAway(calculatorProvider.getOrderMessage().toOEMessage())))
							{
								View view = tmTable.getParentView();
								if (view instanceof TradeManagerView)
								{
									Iterator<OEMessageAccount> accounts = ((TradeManagerView) view).getSelectedAccounts().iterator();
									if (accounts.hasNext())
									{
										accountDoneAway.setAccount(accounts.next());
									}
								}
							}
							accountDoneAway.setVisible(true);
							// toFront is queued as a later event so that it runs after the dialog
							// has been shown.
							SwingUtilities.invokeLater(new Runnable()
							{
								@Override
								public void run()
								{
									accountDoneAway.toFront();
								}
							});
						}
					}
					catch (Exception ex)
					{
						// Any exception while building the dialog is printed through StringOut and
						// goes no further than this task.
						StringOut.printException(ex);
					}
				});
			}
		};
		return (doneAwayAction);
	}

	/**
	 * Mirrors the done-away action for the options dialog with these differences: the dialog is
	 * filled by loadFromCBEntry instead of initComponents and setupPosition, it is packed before
	 * showing, and an active target uses the first selected active-target node.
	 */
	public static AbstractAction createOptDoneAwayAction(TreeTableView table)
	{
		return new AbstractAction()
		{
			private static final long serialVersionUID = -6001364377170187176L;

			@Override
			public void actionPerformed(ActionEvent event)
			{
				if (null == table)
				{
					return;
				}
				SwingUtilities.invokeLater(new Runnable()
				{
					@Override
					public void run()
					{
						TreeTMTable tmTable = table.getTreeTMTable();
						JTable tableComponent = table.getTableComponent();
						// This list feeds get(0) only in the active single-target branch, where
						// the selected target is active, so that list has an element there.
						List<TreeTableNode> targetSelectedNodes = TMTableUtil.getSelectedActiveTargets(tmTable);
						List<TreeTableNode> nodes = tmTable.getSelectedNodes();
						TreeTableNode node = null;
						if (!nodes.isEmpty())
						{
							node = nodes.get(0);
						}
						try
						{
							Window topWindow = SwingUtilities.getWindowAncestor(tableComponent);
							boolean singleTargetSelected = false;
							boolean singleOrderSelected = false;
							List<TargetCalculatorProvider> targets = tmTable.getSelectedNodes().targetCalculatorProviderStream()
									.collect(Collectors.toList());
							CalculatorProvider target = null;
							if (1 == targets.size())
							{
								target = targets.get(0);
								singleTargetSelected = true;
							}
							else if (0 == targets.size())
							{
								List<AbstractCalculatorProvider> entries = tmTable.getSelectedNodes().orderCalculatorProviderStream()
										.collect(Collectors.toList());
								if (1 == entries.size())
								{
									target = entries.get(0);
									singleOrderSelected = true;
								}
							}
							OEAccountOptionsDoneAway accountDoneAway;
							if (singleTargetSelected)
							{
								if (Calculators.isActiveTargetProvider(target))
								{
									accountDoneAway = new OEAccountOptionsDoneAway(topWindow, OEAccountDoneAway.MODE.CREATE_WITH_TARGET,
											targetSelectedNodes.get(0));
									// The provider itself seeds the options dialog, replacing the
									// separate size and position calls of the equity variant.
									accountDoneAway.loadFromCBEntry(target);
								}
								else
								{
									accountDoneAway = new OEAccountOptionsDoneAway(topWindow, OEAccountDoneAway.MODE.CREATE);
								}
							}
							else if (singleOrderSelected && OEMessageUtil.isDoneAway(target.getOrderMessage().toOEMessage()))
							{
								OrderConfirmMessage toa = OrderConfirmMessage.createDoneAwayForwardingMessage(node);
								OEField targetRefIDField = toa.getField(OEField.TARGET_REF_ID_271);
								// The mode rule matches the equity variant: a non-empty reference
								// gives EDIT, an empty one gives CREATE, and a missing field gives
								// EDIT.
								if (targetRefIDField != null)
								{
									String selectedTargetRefID = targetRefIDField.getDataAsString();
									if (selectedTargetRefID.length() > 0)
									{
										accountDoneAway = new OEAccountOptionsDoneAway(topWindow, OEAccountDoneAway.MODE.EDIT, node);
									}
									else
									{
										accountDoneAway = new OEAccountOptionsDoneAway(topWindow, OEAccountDoneAway.MODE.CREATE, node);
									}
								}
								else
								{
									accountDoneAway = new OEAccountOptionsDoneAway(topWindow, OEAccountDoneAway.MODE.EDIT, node);
								}
								accountDoneAway.loadFromCBEntry(target);
							}
							else
							{
								accountDoneAway = new OEAccountOptionsDoneAway(topWindow, OEAccountDoneAway.MODE.CREATE, node);
							}
							if (null != accountDoneAway)
							{
								if (!Calculators.isActiveTargetProvider(target)
										&& (!singleOrderSelected || !OEMessageUtil.isDoneAway(target.getOrderMessage().toOEMessage())))
								{
									View view = tmTable.getParentView();
									if (view instanceof TradeManagerView)
									{
										Iterator<OEMessageAccount> account = ((TradeManagerView) view).getSelectedAccounts().iterator();
										if (account.hasNext())
										{
											accountDoneAway.setAccount(account.next());
										}
									}
								}
								// pack sizes the window to its contents before it becomes visible.
								accountDoneAway.pack();
								accountDoneAway.setVisible(true);
								SwingUtilities.invokeLater(new Runnable()
								{
									@Override
									public void run()
									{
										accountDoneAway.toFront();
									}
								});
							}
						}
						catch (Exception ex)
						{
							StringOut.printException(ex);
						}
					}
				});
			}
		};
	}

	public static AbstractAction createOrderTrackingAction(TreeTMTable table)
	{
		try
		{
			return new TMOrderTrackingAction(table);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return new AbstractAction()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					System.err.println("Failed to create Order Tracking.");
				}
			};
		}
	}

	/**
	 * Uses the same fallback pattern as order tracking, with its own stderr message.
	 */
	public static AbstractAction createExecutionTrackingAction(TreeTMTable table)
	{
		try
		{
			return new TMExecutionTrackingAction(table);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return new AbstractAction()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					System.err.println("Failed to create Execution Tracking.");
				}
			};
		}
	}

	public static AbstractAction createTargetTrackingAction(TMTable table)
	{
		return new TMTargetTrackingAction(table);
	}

	public static AbstractAction createTraderActionTrackingAction(TMTable table)
	{
		return new TMTraderActionsTrackingAction(table);
	}

	public static AbstractAction createOrderRollupAction(TMTable table)
	{
		return new TMOrderRollupAction(table);
	}

	public static AbstractAction createOrderHoldAction(TreeTableView table)
	{
		return new HoldOrderAction(table);
	}

	public static AbstractAction createOrderReleaseAction(TreeTableView table)
	{
		return new ReleaseOrderAction(table);
	}

	/**
	 * The returned listener clears the edited order quantity on each node it was given.
	 */
	public static SendOrderSuccessActionListener createSendOrderSuccessActionListener(List<TreeTableNode> targets)
	{
		return new SendOrderSuccessActionListener(targets);
	}

	private static class SendOrderSuccessActionListener implements ActionListener
	{
		/**
		 * The field is resolved by string key once, when the nested class initializes.
		 */
		private static final TMField ORDER_QUANTITY_FID = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-65491");
		private final List<TreeTableNode> targetNodes;

		public SendOrderSuccessActionListener(List<TreeTableNode> targets)
		{
			// The list is stored as given, so changes the caller makes before the event fires are
			// seen by actionPerformed.
			this.targetNodes = targets;
		}

		@Override
		public void actionPerformed(ActionEvent e)
		{
			for (TreeTableNode targetNode : targetNodes)
			{
				// Replaces each node's edited value with the field's null value, discarding the
				// pending quantity edit.
				targetNode.setEditedValue(CalculatorValues.nullValue(ORDER_QUANTITY_FID));
			}
		}
	}

	/**
	 * Unwraps the view's table component and delegates to the JTable overload.
	 */
	public static AbstractAction installKeyboardSelectAllAction(TreeTableView tableView, JComponent eventSource)
	{
		return installKeyboardSelectAllAction(tableView.getTableComponent(), eventSource);
	}

	public static AbstractAction installKeyboardSelectAllAction(JTable tableComponent, JComponent eventSource)
	{
		return new KeyboardSelectAllAction(tableComponent, eventSource);
	}

	/**
	 * Reverses a keyboard select-all binding. A null source or a null action makes this a no-op.
	 */
	public static void unInstallKeyboardSelectAllAction(AbstractAction selectAllAction, JComponent eventSource)
	{
		if (eventSource == null)
		{
			return;
		}
		if (selectAllAction == null)
		{
			return;
		}
		// Removes the keystroke stored as the action's ACCELERATOR_KEY from the
		// WHEN_IN_FOCUSED_WINDOW input map.
		eventSource.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).remove((KeyStroke) selectAllAction.getValue(Action.ACCELERATOR_KEY));
		// The action object itself is the action-map key removed here, so this clears a binding
		// only if the install used that same key.
		eventSource.getActionMap().remove(selectAllAction);
	}

	public static AbstractAction createSelectAllAction(TreeTableView table)
	{
		return new SelectAllAction(table.getTableComponent());
	}

	public static AbstractAction createTargetAcceptAction(TreeTMTable table)
	{
		return new AbstractAction()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				if (table == null)
				{
					return;
				}
				// Only selected target rows are considered. Order rows in the selection are
				// ignored.
				List<AbstractCalculatorProvider> targets = table.getSelectedNodes().targetCalculatorProviderStream().collect(Collectors.toList());
				List<AbstractCalculatorProvider> unacceptedTargets = Lists.newArrayList();
				// The second output list is a throwaway. Only the entries placed in the first list
				// receive an accept message, each sent separately.
				TargetUtil.slotEntriesByState(targets, unacceptedTargets, Lists.newArrayList());
				for (AbstractCalculatorProvider calculatorProvider : unacceptedTargets)
				{
					TargetUtil.sendAcceptTarget(calculatorProvider.getOrderMessage());
				}
			}
		};
	}

	public static AbstractAction createTargetCancelAction(TreeTMTable tmTable)
	{
		return new AbstractAction()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				if (tmTable == null)
				{
					return;
				}
				JComponent tableComponent = tmTable.getComponent();
				// Reads the selected targets and keeps only the entries that slotEntriesByState
				// puts in its second output list.
				List<AbstractCalculatorProvider> entries = tmTable.getSelectedNodes().targetCalculatorProviderStream().collect(Collectors.toList());
				List<AbstractCalculatorProvider> cancelableEntries = Lists.newArrayList();
				TargetUtil.slotEntriesByState(entries, Lists.newArrayList(), cancelableEntries);
				// More than one cancelable entry goes through a confirmation dialog, after which
				// the row selection is cleared. A single entry is cancelled directly, and zero
				// entries do nothing. For example, three entries open the dialog, while one entry
				// is sent straight away.
				if (cancelableEntries.size() > 1)
				{
					ConfirmTargetDialog dlg = new ConfirmTargetDialog(SwingUtilities.windowForComponent(tableComponent), cancelableEntries,
							2);
					dlg.setVisible(true);
					// The dialog is disposed and the selection cleared as soon as setVisible
					// returns.
					dlg.dispose();
					tmTable.clearRowSelection();
				}
				else
				{
					for (AbstractCalculatorProvider entry : cancelableEntries)
					{
						TargetUtil.sendCancelTarget(entry, SwingUtilities.windowForComponent(tableComponent), true);
					}
				}
			}
		};
	}

	public static AbstractAction createTargetMergingAction(TreeTMTable tmTable)
	{
		return new AbstractAction()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				if (tmTable == null)
				{
					return;
				}
				StringOut.println("Check Merge Button Action");
				TargetMergingDialog targetMergingDialog = new TargetMergingDialog(SwingUtilities.windowForComponent(tmTable.getComponent()));
				targetMergingDialog.setVisible(true);
				// The merge groups are sent to the server only when OK was clicked, and the dialog
				// is disposed on that path.
				if (targetMergingDialog.isOkClicked())
				{
					targetMergingDialog.sendSelectedTargetMergeGroupsToServer();
					targetMergingDialog.dispose();
				}
			}
		};
	}

	public static AbstractAction createTargetCorrectAction(TreeTMTable table)
	{
		return new AbstractAction()
		{
			@Override
			public void actionPerformed(ActionEvent event)
			{
				if (table != null)
				{
					// Only the first selected target is corrected, even when several are selected.
					List<TargetCalculatorProvider> entries = table.getSelectedNodes().targetCalculatorProviderStream().collect(Collectors.toList());
					if (!entries.isEmpty())
					{
						final CreateTargetDialog createTargetDialog = new CreateTargetDialog(table.getParentView(), TargetTradeType.NONE,
								entries.iterator().next(), null, CreateTargetDialog.TargetDialogMode.MODIFY);
						// The listener removes itself and disposes the dialog once the window
						// closes, so it does not stay attached to a closed dialog.
						createTargetDialog.addWindowListener(new WindowAdapter()
						{
							@Override
							public void windowClosed(WindowEvent e)
							{
								createTargetDialog.removeWindowListener(this);
								createTargetDialog.dispose();
							}
						});
					}
				}
			}
		};
	}

	public static AbstractAction createTargetCloneAction(TreeTMTable table)
	{
		return new AbstractAction()
		{
			@Override
			public void actionPerformed(ActionEvent event)
			{
				if (table != null)
				{
					List<TargetCalculatorProvider> entries = table.getSelectedNodes().targetCalculatorProviderStream().collect(Collectors.toList());
					if (!entries.isEmpty())
					{
						// Only the first selected target is cloned.
						TargetCalculatorProvider provider = entries.iterator().next();
						// For the SAC brand only, a numeric leaves quantity of zero or less
						// triggers a warning before the dialog opens. The warning does not stop
						// the clone; for example, a value of 0 shows the message and the CLONE
						// dialog still follows.
						if (CompanyBrand.isSAC())
						{
							TMField field = TMFields.getFieldByIntegerKey(36872); // Target Leaves Quantity Field
							if (field != null)
							{
								CalculatorValue value = Calculators.calculateComponentValue(field, provider);
								// A missing value or a non-numeric value skips the warning
								// silently.
								if (value != null && value.isNumeric())
								{
									int quantity = value.getInteger();
									if (quantity <= 0)
									{
										JOptionPane.showMessageDialog(table.getParentView(),
												"The Target Leaves Quantity is 0. \n" + "This value is used for the Cloned Target Quantity. \n\n"
														+ "You will need to update the Quantity in the Target dialog.   \n ",
												"Clone Target Warning", JOptionPane.WARNING_MESSAGE);
									}
								}
							}
						}
						final CreateTargetDialog createTargetDialog = new CreateTargetDialog(table.getParentView(), TargetTradeType.NONE, provider, null,
								CreateTargetDialog.TargetDialogMode.CLONE);
						createTargetDialog.addWindowListener(new WindowAdapter()
						{
							@Override
							public void windowClosed(WindowEvent e)
							{
								createTargetDialog.removeWindowListener(this);
								createTargetDialog.dispose();
							}
						});
					}
				}
			}
		};
	}

	public static AbstractAction createTakeOwnershipAction(TreeTMTable table)
	{
		return new AbstractAction()
		{
			@Override
			public void actionPerformed(ActionEvent event)
			{
				if (table == null)
				{
					StringOut.println("Error: createTakeOwnershopAction -- table cannot be null");
					return;
				}
				TreeTableNodes selectedNodes = table.getSelectedNodes();
				final List<? extends AbstractCalculatorProvider> calculatorProviders;
				// If any targets are selected, only targets are passed to the dialog. Otherwise
				// every selected provider, of any kind, is passed.
				if (selectedNodes.hasTargets())
				{
					calculatorProviders = selectedNodes.targetCalculatorProviderStream().collect(Collectors.toList());
				}
				else
				{
					calculatorProviders = selectedNodes.allCalculatorProviderStream().collect(Collectors.toList());
				}
				// The dialog opens only with at least one provider and feature 92 enabled for the
				// master user. The true flag selects taking ownership.
				if (!calculatorProviders.isEmpty() && UserData.getMasterUser().isFeatureEnabled(92))
				{
					new ChangeTargetOwnershipDialog(table.getParentView(), calculatorProviders, true);
				}
			}
		};
	}

	public static AbstractAction createReleaseOwnershipAction(TreeTMTable table)
	{
		return new AbstractAction()
		{
			@Override
			public void actionPerformed(ActionEvent event)
			{
				if (table == null)
				{
					StringOut.println("Error: createReleaseOwnershopAction -- table cannot be null.");
					return;
				}
				TreeTableNodes selectedNodes = table.getSelectedNodes();
				final List<? extends AbstractCalculatorProvider> calculatorProviders;
				// Uses the same target-first selection as take ownership.
				if (selectedNodes.hasTargets())
				{
					calculatorProviders = selectedNodes.targetCalculatorProviderStream().collect(Collectors.toList());
				}
				else
				{
					calculatorProviders = selectedNodes.allCalculatorProviderStream().collect(Collectors.toList());
				}
				// Release requires feature 93, and passes false to the shared ownership dialog.
				if (!calculatorProviders.isEmpty() && UserData.getMasterUser().isFeatureEnabled(93))
				{
					new ChangeTargetOwnershipDialog(table.getParentView(), calculatorProviders, false);
				}
			}
		};
	}

	public static ActionListener createExpandListener(TreeTMTable table)
	{
		return new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				if (table == null)
				{
					return;
				}
				// An enclosing SplitTMPanel takes priority. Without one, the MLS child panel is
				// used if present, and with neither the click does nothing.
				Optional<SplitTMPanel> splitTMPanel = TMPanel.findSplitTMPanel(table.getComponent());
				if (splitTMPanel.isPresent())
				{
					splitTMPanel.get().expandRows();
				}
				else
				{
					TMPanel.findMLSChildTMPanel(table.getComponent()).ifPresent(p -> p.expandRows());
				}
			}
		};
	}

	public static ActionListener createCollapseListener(TreeTMTable table)
	{
		return new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				if (table == null)
				{
					return;
				}
				// Uses the same panel lookup order as expand, calling collapseRows instead.
				Optional<SplitTMPanel> splitTMPanel = TMPanel.findSplitTMPanel(table.getComponent());
				if (splitTMPanel.isPresent())
				{
					splitTMPanel.get().collapseRows();
				}
				else
				{
					TMPanel.findMLSChildTMPanel(table.getComponent()).ifPresent(p -> p.collapseRows());
				}
			}
		};
	}

	public static ActionListener createWidenListener(TreeTMTable table)
	{
		return new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				if (table == null)
				{
					return;
				}
				// Uses the same panel lookup order. true asks doFitColumnData to widen the columns
				// to fit their data.
				Optional<SplitTMPanel> splitTMPanel = TMPanel.findSplitTMPanel(table.getComponent());
				if (splitTMPanel.isPresent())
				{
					splitTMPanel.get().doFitColumnData(true);
				}
				else
				{
					TMPanel.findMLSChildTMPanel(table.getComponent()).ifPresent(p -> p.doFitColumnData(true));
				}
			}
		};
	}

	public static ActionListener createShrinkListener(TreeTMTable table)
	{
		return new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				if (table == null)
				{
					return;
				}
				// Uses the same lookup, passing false to shrink the columns.
				Optional<SplitTMPanel> splitTMPanel = TMPanel.findSplitTMPanel(table.getComponent());
				if (splitTMPanel.isPresent())
				{
					splitTMPanel.get().doFitColumnData(false);
				}
				else
				{
					TMPanel.findMLSChildTMPanel(table.getComponent()).ifPresent(p -> p.doFitColumnData(false));
				}
			}
		};
	}

	public static AbstractAction createRebalanceOrderAction(TreeTableView table)
	{

		return new AbstractAction()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				if (table == null)
				{
					return;
				}

				TreeTMTable tmTable = table.getTreeTMTable();
				// Pending cell edits are committed before the off-desk check, so they are saved
				// even when the action then stops.
				tmTable.commitEdits();
				if (UserStates.isOffDesk())
				{
					return;
				}
				List<AbstractCalculatorProvider> rebalancePositions = Lists.newArrayList();
				List<String> bbgSourcePositions = Lists.newArrayList();
				Map<AbstractCalculatorProvider, List<String>> errorMap = Maps.newHashMap();
				// Only position providers among the selected order rows are considered.
				List<AbstractCalculatorProvider> positionProviders = tmTable.getSelectedNodes().orderCalculatorProviderStream()
						.filter(CalculatorProviders::isPositionProvider).collect(Collectors.toList());
				for (AbstractCalculatorProvider positionProvider : positionProviders)
				{
					// SHARES_TO_BE_EXECUTED_22 is preferred, and
					// QUANTITY_AVAILABLE_TO_BE_SOLD_24842 is used only when it is absent.
					OEFieldLong sharesField = positionProvider.getOEFieldLong(OEField.SHARES_TO_BE_EXECUTED_22);

					if (sharesField == null)
					{
						sharesField = positionProvider.getOEFieldLong(OEField.QUANTITY_AVAILABLE_TO_BE_SOLD_24842);
					}
					// Any non-zero quantity qualifies, including a negative one; for example, -500
					// gives abs 500. Bloomberg-sourced symbols are set aside for the warning, and
					// a zero or missing quantity records the position as closed.
					if (sharesField != null && Math.abs(sharesField.getInteger()) > 0)
					{
						SymbolData sd = positionProvider.getSymbolData();
						if (BloomberExportPrintHelper.isBloombergSymbol(sd))
						{
							// The exchange label is left-justified and padded to 20 characters,
							// then followed by a tab and the symbol, so the symbols line up in the
							// warning list.
							bbgSourcePositions.add(String.format("%-20s\t%s", "Exchange: " + ExchangeCode.getExchangeNameFromExchangeInt(sd.getExchangeInt()),
									sd.getPreferredSymbolString()));
						}
						else
						{
							rebalancePositions.add(positionProvider);
						}
					}
					else
					{
						java.util.ArrayList<String> errorList = new ArrayList<String>();
						errorList.add("Position has been closed.");
						errorMap.put(positionProvider, errorList);
					}
				}
				if (!bbgSourcePositions.isEmpty())
				{
					JLabel lblTop = new JLabel(DAPI_LICENSE_WARNING);
					StringBuilder warning = new StringBuilder();
					// The lines are sorted case-insensitively and then joined with newlines for
					// the scrollable text area.
					bbgSourcePositions.sort(String::compareToIgnoreCase);
					warning.append(String.join("\n", bbgSourcePositions));

					JTextArea textArea = new JTextArea(warning.toString());
					textArea.setFont(LAFSettings.getThemeFont());
					JScrollPane scrollPane = new JScrollPane(textArea);
					if (LAFSettings.isNimbusLookAndFeel())
					{
						scrollPane.setBorder(BorderFactory.createLineBorder(LAFSettings.getWindowBorderColor()));
					}
					textArea.setLineWrap(false);
					JLabel lbl = new JLabel("Proceed with Allowed Symbols?");
					scrollPane.setPreferredSize(new Dimension(600, 200));
					// The layout has one growing column. Content sits in rows 1, 3 and 5, with
					// 10px gaps in rows 2 and 4, so "1, 3" means column 1, row 3.
					JPanel jp = new JPanel(
							new FormLayout("fill:default:grow", "fill:default:grow, 10px, fill:default:grow, 10px, fill:default:grow"));
					jp.add(lblTop, "1, 1");
					jp.add(scrollPane, "1, 3");
					// If every tradable position is Bloomberg-sourced, the warning is shown as an
					// error and the action ends. The "Proceed" prompt is added only when other
					// positions remain.
					if (rebalancePositions.size() == 0)
					{
						JOptionPane.showMessageDialog(SwingUtilities.windowForComponent(table.getTableComponent()), jp, "Portfolio Rebalance",
								JOptionPane.ERROR_MESSAGE);
						return;
					}
					jp.add(lbl, "1, 5");
					String[] buttons = { "Proceed", "Cancel" };
					int result = JOptionPane.showOptionDialog(SwingUtilities.windowForComponent(table.getTableComponent()), jp, "Portfolio Rebalance",
							JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, buttons, buttons[0]);
					// showOptionDialog returns the index of the chosen button. "Proceed" is index
					// 0, which equals OK_OPTION, so Cancel (index 1) and closing the window (-1)
					// both abort.
					if (result != JOptionPane.OK_OPTION)
					{
						return;
					}
				}

				// Reaching this point with an empty list means no Bloomberg positions were found
				// either, because that case already returned. The error dialog lists each closed
				// position in bold with an arrow line for each message; if nothing was selected,
				// the details are empty.
				if (rebalancePositions.size() == 0)
				{
					StringBuilder details = new StringBuilder();
					for (Iterator<Map.Entry<AbstractCalculatorProvider, List<String>>> iterator = errorMap.entrySet().iterator(); iterator.hasNext();)
					{
						Map.Entry<AbstractCalculatorProvider, List<String>> entry = iterator.next();
						details.append("<b>");
						details.append(entry.getKey().toString());
						details.append("</b><br>\n");
						List<String> msgList = entry.getValue();
						for (String detailMsg : msgList)
						{
							details.append("--> ");
							details.append(detailMsg);
							details.append("<br>\n");
						}
					}
					new NErrorDialog(SwingUtilities.windowForComponent(table.getTableComponent()), TARGETS_ERROR, NO_VALID_TARGETS, details.toString(),
							Level.INFO).setVisible(true);
					return;
				}

				// Only the positions left after both filters reach the rebalance panel. The parent
				// view is attached only when it is a TradeManagerView.
				RebalancePanel rpanel = new RebalancePanel(SwingUtilities.getWindowAncestor(table.getTableComponent()), rebalancePositions);
				View view = TMViews.getParentView(table.getTableComponent());
				if (view instanceof TradeManagerView)
				{
					rpanel.setCBView((TradeManagerView) view);
				}
				rpanel.setResizable(true);
				rpanel.setVisible(true);
			}
		};
	}

	public static AbstractAction createSelectDateAction(final TreeTMTable treeTMTable)
	{
		return new TMSelectDateAction(treeTMTable);
	}

	/**
	 * Applies the formatted history date to the enclosing SplitTMPanel through its toolbar view.
	 * If either the panel or a TMToolbarView parent is missing, nothing happens.
	 */
	public static void setHistoryDateQuery(String historyDate, JComponent jcomp)
	{

		Optional<SplitTMPanel> panelOptional = TMPanel.findSplitTMPanel(jcomp);
		if (!panelOptional.isPresent())
		{
			return;
		}
		SplitTMPanel splitPanel = panelOptional.get();

		View parentView = TMViews.getParentView(splitPanel);
		if (parentView instanceof TMToolbar.TMToolbarView)
		{
			((TMToolbar.TMToolbarView) parentView).setHistoryQuery(historyDate, splitPanel);
		}
	}

	static class TMSelectDateAction extends AbstractAction
	{
		final TreeTMTable treeTMTable;

		TMSelectDateAction(TreeTMTable treeTMTable)
		{
			this.treeTMTable = treeTMTable;
		}

		@Override
		public void actionPerformed(ActionEvent e)
		{
			// History queries are refused for SupervisorView with an error message before any
			// dialog is built.
			View view = treeTMTable.getParentView();

			if (view instanceof SupervisorView)
			{
				JOptionPane.showMessageDialog(view, "Historical data is not supported from this view.", "Not Supported", JOptionPane.ERROR_MESSAGE);
				return;
			}

			TMProperties cbDefaults = treeTMTable.getTMDefaultProperties();
			// The dialog starts from the configured start date, or from an empty string when the
			// property is unset.
			String dateText = cbDefaults.getProperty("oe.key.history.log.start.date", "");
			Container parentContainer = TMTableUtil.getParentContainer(treeTMTable);
			if (parentContainer == null)
			{
				StringOut.println("Could not show DateTimeDialog.  Table's parent container is NULL");
				return;
			}
			Point showLocation = calculateLocation(e.getSource(), parentContainer);
			DateTimeDialog dtd = DateTimeDialog.newDateTimeDialog(parentContainer, dateText, showLocation);
			dtd.setVisible(true);
			// The date is formatted and applied only when the dialog reports button action 1. The
			// dialog is disposed afterwards on every path.
			if (dtd.getButtonAction() == 1)
			{
				String historyDate = QueryParameters.formatDate(dtd.getSelectedDate());
				setHistoryDateQuery(historyDate, treeTMTable.getComponent());
			}
			dtd.dispose();
		}

		/**
		 * Places the dialog just below the lower-left corner of the triggering component, on
		 * screen. For any other event source, each coordinate is the container's position plus half
		 * its size. For example, x 100 and width 800 give x 500.
		 */
		private Point calculateLocation(Object source, Container parentContainer)
		{
			int y = 0;
			int x;
			if (source instanceof JComponent)
			{
				JComponent jSource = (JComponent) source;
				// getLocationOnScreen needs the triggering component to be showing, which holds
				// for a visible button or menu item that fired the event.
				Point screenPoint = jSource.getLocationOnScreen();
				x = screenPoint.x;
				y = screenPoint.y + jSource.getHeight();
			}
			else
			{
				x = parentContainer.getLocation().x + parentContainer.getWidth() / 2;
				y = parentContainer.getLocation().y + parentContainer.getHeight() / 2;
			}
			return new Point(x, y);
		}
	}

	public static AbstractAction createOrderMontageLaunchAction(TreeTableView table)
	{
		// A null view still yields an action, built with a null table, instead of a null return.
		if (table == null)
		{
			return new OrderMontageLaunchAction(null);
		}
		return new OrderMontageLaunchAction(table.getTreeTMTable());
	}

	public static AbstractAction createTraderActionAcceptAction(TreeTMTable tmTable)
	{

		// Type 1 selects the accept-or-reject branch of traderActionPerformed. The consumer sends
		// the accept message when exactly one entry qualifies.
		final int actionType = 1;
		Consumer<OrderMessage> actionMethod = TraderActionUtil::sendAcceptTraderAction;
		return new AbstractAction()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				traderActionPerformed(tmTable, actionType, actionMethod);
			}
		};
	}

	public static AbstractAction createTraderActionRejectAction(TreeTMTable tmTable)
	{

		// Type 2 shares the accept-or-reject branch, with the reject sender as the consumer.
		final int actionType = 2;
		Consumer<OrderMessage> actionMethod = TraderActionUtil::sendRejectTraderAction;
		return new AbstractAction()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				traderActionPerformed(tmTable, actionType, actionMethod);
			}
		};
	}

	public static AbstractAction createTraderActionAbortAction(TreeTMTable tmTable)
	{

		// Type 3 selects the abort branch, which works on the abortable entries.
		final int actionType = 3;
		Consumer<OrderMessage> actionMethod = TraderActionUtil::sendAbortTraderAction;
		return new AbstractAction()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				traderActionPerformed(tmTable, actionType, actionMethod);
			}
		};
	}

	/**
	 * Handles a trader action on the selected targets. Every selected target must first land
	 * outside TargetUtil's first output list; otherwise a message is shown and nothing is sent.
	 * TraderActionUtil then splits the targets into requested and abortable entries.
	 */
	public static void traderActionPerformed(TreeTMTable tmTable, int actionType, Consumer<OrderMessage> actionMethod)
	{
		if (tmTable == null)
		{
			return;
		}
		List<AbstractCalculatorProvider> targets = tmTable.getSelectedNodes().targetCalculatorProviderStream().collect(Collectors.toList());
		List<AbstractCalculatorProvider> unacceptedTargets = Lists.newArrayList();
		TargetUtil.slotEntriesByState(targets, unacceptedTargets, Lists.newArrayList());
		// A single target in the first list blocks the whole action, even when other selected
		// targets qualify.
		if (!unacceptedTargets.isEmpty())
		{
			JOptionPane.showMessageDialog(tmTable.getParentView(), TraderActionUtil.TRADER_ACTION_MUST_ACCEPT_TARGET);
			return;
		}
		List<AbstractCalculatorProvider> requestedActions = Lists.newArrayList();
		List<AbstractCalculatorProvider> abortableActions = Lists.newArrayList();
		TraderActionUtil.slotEntriesByState(targets, requestedActions, abortableActions);
		JComponent tableComponent = tmTable.getComponent();
		// Several entries go to a confirmation dialog that receives actionType rather than the
		// consumer. Exactly one entry is sent directly through actionMethod, and none shows a
		// must-select message. For example, accept with two requested entries opens the dialog,
		// while abort with one abortable entry calls the abort sender at once.
		switch (actionType)
		{
		// accept or reject
		case 1:
		case 2:
			if (requestedActions.size() > 1)
			{
				ConfirmTraderActionDialog dlg = new ConfirmTraderActionDialog(SwingUtilities.windowForComponent(tableComponent), requestedActions,
						actionType);
				dlg.setVisible(true);
				dlg.dispose();
				tmTable.clearRowSelection();
			}
			else if (requestedActions.size() == 1)
			{
				AbstractCalculatorProvider requestedEntry = requestedActions.get(0);
				actionMethod.accept(requestedEntry.getOrderMessage());
			}
			else
			{
				JOptionPane.showMessageDialog(SwingUtilities.windowForComponent(tableComponent), TraderActionUtil.TRADER_ACTION_MUST_SELECT_TARGET);
			}
			break;
		// abort
		case 3:
			if (abortableActions.size() > 1)
			{
				ConfirmTraderActionDialog dlg = new ConfirmTraderActionDialog(SwingUtilities.windowForComponent(tableComponent), abortableActions,
						actionType);
				dlg.setVisible(true);
				dlg.dispose();
				tmTable.clearRowSelection();
			}
			else if (abortableActions.size() == 1)
			{
				AbstractCalculatorProvider abortableEntry = abortableActions.get(0);
				actionMethod.accept(abortableEntry.getOrderMessage());
			}
			else
			{
				JOptionPane.showMessageDialog(SwingUtilities.windowForComponent(tableComponent), TraderActionUtil.TRADER_ACTION_MUST_SELECT_TARGET);
			}
			break;
		// Any other action type is only logged, and nothing is sent.
		default:
			StringOut.println("Error: traderActionPerformed -- unknown action type:" + actionType);
			break;

		}
	}
}
