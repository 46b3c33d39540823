/*
 * Builds the window in which a user checks and sends target orders. The constructor keeps only the
 * editable nodes whose targets are all active, lays out quantity, price and destination override
 * panels above a hidden algo area, and wires the Send, Cancel and Confirm controls. On Send,
 * enabled overrides are written into the nodes and a fixed chain of validations runs; the first
 * failure is shown as a warning, otherwise TargetConfirm.confirm runs while the window is hidden.
 * The Confirm checkbox is read from and saved to the master user's settings, display wraps the
 * panel in an NDialog, and main wires up actors for manual testing.
 */
package com.rentazo.fa.view.tm.confirm;

import akka.actor.ActorRef;
import akka.actor.Props;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.algo.AlgoStrategy;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.target.TargetUtil;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.plugin.PluginAttributes;
import com.rentazo.fa.data.plugin.action.MultiAction;
import com.rentazo.fa.data.tm.TMSystem;
import com.rentazo.fa.data.tm.actor.PathId;
import com.rentazo.fa.data.tm.actor.message.ActorInfo;
import com.rentazo.fa.data.tm.calculator.provider.TargetCalculatorProvider;
import com.rentazo.fa.data.tm.debug.MarketLogin;
import com.rentazo.fa.data.tm.debug.OELogin;
import com.rentazo.fa.data.tm.service.ServiceDomain;
import com.rentazo.fa.data.tm.support.PCompositeService;
import com.rentazo.fa.data.tm.treetable.TreeTableNode;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.TradeManagerLangBundle;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.action.BrokerStrategyActionCreatePanel;
import com.rentazo.fa.view.action.OKButtonNotifier;
import com.rentazo.fa.view.common.ui.NTitledBorder;
import com.rentazo.fa.view.common.ui.PackVertically;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.algo.AlgoStrategyView;
import com.rentazo.fa.view.tm.table.tree.EditableTargetField;
import com.rentazo.fa.view.tm.table.tree.EditableTreeTableNode;
import com.rentazo.fa.view.tm.table.tree.TreeTMTable;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.util.StringOut;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

/**
 * Maintains a multi-purpose target order GUI
 */
public class TargetConfirmPanel extends JPanel implements ActionListener, PackVertically
{
	private static final ResourceHandler STRINGS = Resource.getResource(TradeManagerLangBundle.class);
	private static final String TITLE = STRINGS.getString("target_confirm.title");
	/**
	 * Name of the settings record and the boolean key inside it that hold the Confirm checkbox
	 * state between sessions.
	 */
	private static final String TM_MISC_NAME = "tm.misc.settings_data.name";
	private static final String IS_CONFIRM_KEY = "tm.target_execution.confirm";
	private static final String CMD_SEND = "cmd.send";
	private static final String CMD_CANCEL = "cmd.cancel";
	private static final String CMD_CONFIRM = "cmd.confirm";
	/**
	 * Filled with the name of the first failed check, e.g. "Restricted" gives "Restricted
	 * validation failed.".
	 */
	private static final String CONFIRM_INFO = "%s validation failed.";

	private final JButton cancel = new JButton(STRINGS.getString("CB_CANCEL"));
	private final JButton send = new JButton(STRINGS.getString("target.execution.send_orders"));
	private final JCheckBox confirm = new JCheckBox("Confirm");
	/**
	 * Immutable and fixed at construction; the same list is validated, handed to
	 * TargetConfirm.confirm and returned by the getter.
	 */
	private final List<EditableTreeTableNode> editableTreeTableNodes;
	private final JPanel algoPanel = new JPanel();
	/**
	 * Built after the three panels exist; iterated to enable overrides at start and to apply them
	 * on Send.
	 */
	private final Map<EditableTargetField, OverridePanel> overridePanels;

	private final TreeTMTable table;
	/**
	 * Empty when a null action is passed, as the test listener does.
	 */
	private final Optional<NeoPlugin> action;

	public TargetConfirmPanel(final TreeTMTable table, final Iterable<? extends TreeTableNode> gridNodes, final NeoPlugin action)
	{
		// Non-editable nodes map to null and are dropped; allMatch is true on an empty stream, so
		// a node with no targets is kept.
		this.editableTreeTableNodes = StreamSupport.stream(gridNodes.spliterator(), false)
				.map(n -> (n instanceof EditableTreeTableNode) ? (EditableTreeTableNode) n : null)
				.filter(Objects::nonNull)
				.filter(n -> n.getTargets().stream().allMatch(TargetUtil::isTargetActive))
				.collect(Collectors.collectingAndThen(Collectors.toList(), ImmutableList::copyOf));
		this.table = table;
		this.action = Optional.ofNullable(action);

		setLayout(new MigLayout("ins 2, hidemode 3"));
		// Each override panel gets this panel as its owner and is shown through its getLayer()
		// inside a titled border panel.
		final QuantityOverridePanel quantityPanel = new QuantityOverridePanel(this);
		final JPanel quantityBorderPanel = new JPanel(new BorderLayout());
		quantityBorderPanel.setBorder(new NTitledBorder("Percent of Target Qty:", 2));
		quantityBorderPanel.add(quantityPanel.getLayer(), BorderLayout.CENTER);
		final PriceOverridePanel pricePanel = new PriceOverridePanel(this);
		final JPanel priceBorderPanel = new JPanel(new BorderLayout());
		priceBorderPanel.setBorder(new NTitledBorder("OrderType/Px:", 2));
		priceBorderPanel.add(pricePanel.getLayer(), BorderLayout.CENTER);
		final DestinationOverridePanel destinationPanel = new DestinationOverridePanel(this);
		final JPanel destinationBorderPanel = new JPanel(new BorderLayout());
		destinationBorderPanel.setBorder(new NTitledBorder("Destination & Strategy:", 2));
		destinationBorderPanel.add(destinationPanel.getLayer(), BorderLayout.CENTER);

		// With "hidemode 3" the hidden algo panel takes no space until showAlgoPanel makes it
		// visible.
		algoPanel.setVisible(false);

		// "sgx" puts the three override columns in one size group so they share a width.
		add(quantityBorderPanel, "sgx, push, grow");
		add(priceBorderPanel, "sgx, push, grow");
		add(destinationBorderPanel, "sgx, push, grow, wrap");
		add(algoPanel, "grow, push, spanx, wrap");

		// "skip 2" moves to the third column and "split 3" puts the checkbox, Send and Cancel in
		// that one cell, pushed right.
		add(confirm, "skip 2, split 3, pushx, ax right");
		add(send, "ax right");
		add(cancel, "ax right");

		send.setActionCommand(CMD_SEND);
		send.addActionListener(this);
		cancel.setActionCommand(CMD_CANCEL);
		cancel.addActionListener(this);

		this.overridePanels = ImmutableMap.of(
				EditableTargetField.QUANTITY, quantityPanel,
				EditableTargetField.PRICE, pricePanel,
				EditableTargetField.DESTINATION, destinationPanel);

		// Any panel that is not ready starts with its override switched on, so validateOverrides
		// will apply it on Send.
		overridePanels.values().stream()
				.filter(p -> !p.isReady())
				.forEach(p -> p.setIsOverrideEnabled(true));

		// The listener is attached only after the checkbox takes the saved state.
		final boolean isConfirm = isConfirm();

		confirm.setSelected(isConfirm);
		confirm.setActionCommand(CMD_CONFIRM);
		confirm.addActionListener(this);

		View.changeFontStatic(this, LAFSettings.getDialogFont());

		setComponentNames();
	}

	@Override
	public void actionPerformed(final ActionEvent e)
	{
		switch (e.getActionCommand())
		{
			case CMD_SEND:

				// Applying the overrides is a side effect of validating, so the nodes keep
				// overridden values even if a check fails and the dialog stays open.
				final Optional<String> errorMessage = validateOverrides();

				if (errorMessage.isPresent())
				{
					StringOut.format(CONFIRM_INFO, errorMessage.get());
					JOptionPane.showMessageDialog(this, String.format(CONFIRM_INFO, errorMessage.get()), TITLE, JOptionPane.WARNING_MESSAGE);
					break;
				}

				// Reached only when every check passed.
				closeThenConfirm();
				break;

			case CMD_CANCEL:
				close();
				break;

			case CMD_CONFIRM:
				// Saved at once, so the next panel opens with this state.
				setIsConfirm(confirm.isSelected());
				break;

			default:
				break;
		}
	}

	private Optional<String> validateOverrides()
	{
		// Overrides go first so that every check sees the overridden values. The checks run in a
		// fixed order and the first failure wins, e.g. a node that is both restricted and hard to
		// borrow reports "Restricted".
		overridePanels.values().stream()
				.filter(p -> p.isOverrideEnabled())
				.forEach(p -> p.applyOverride());

		if (editableTreeTableNodes.stream()
				.anyMatch(TargetValidation.IS_RESTRICTED))
		{
			return Optional.of("Restricted");
		}

		// Each position check only looks at nodes flagged for position validation on the matching
		// side, and fails if any of them fails that side's position test.
		if (editableTreeTableNodes.stream()
				.filter(TargetValidation.IS_VALIDATE_POSITION)
				.filter(TargetValidation.IS_SELL)
				.anyMatch(TargetValidation.IS_VALID_SELL_POSITION.negate()))
		{
			return Optional.of("Sell Position");
		}

		if (editableTreeTableNodes.stream()
				.filter(TargetValidation.IS_VALIDATE_POSITION)
				.filter(TargetValidation.IS_SELL_SHORT)
				.anyMatch(TargetValidation.IS_VALID_SHORT_POSITION.negate()))
		{
			return Optional.of("Short Position");
		}

		if (editableTreeTableNodes.stream()
				.filter(TargetValidation.IS_VALIDATE_POSITION)
				.filter(TargetValidation.IS_BUY)
				.anyMatch(TargetValidation.IS_VALID_BUY_POSITION.negate()))
		{
			return Optional.of("Buy Position");
		}

		if (editableTreeTableNodes.stream()
				.filter(TargetValidation.IS_VALIDATE_POSITION)
				.filter(TargetValidation.IS_BUY_COVER)
				.anyMatch(TargetValidation.IS_VALID_COVER_POSITION.negate()))
		{
			return Optional.of("Cover Position");
		}

		if (editableTreeTableNodes.stream()
				.anyMatch(TargetValidation.IS_VALIDATE_LONG_QUANTITY_THRESHOLD))
		{
			return Optional.of("Long Quantity Threshold");
		}

		if (editableTreeTableNodes.stream()
				.anyMatch(TargetValidation.IS_HARD_TO_BORROW))
		{
			return Optional.of("Hard to Borrow");
		}

		// This check runs only when the OE setting is on; it defaults to false.
		if (OESettingsData.getBoolean("tms.onlyMyTargets", false)
				&& editableTreeTableNodes.stream().
				anyMatch(TargetValidation.IS_NOT_MY_TARGET))
		{
			return Optional.of("Not My Target");
		}

		return Optional.empty();
	}

	private void closeThenConfirm()
	{
		// Hidden rather than closed so it can be shown again with the same state if confirmation
		// sends the user back.
		final Window window = SwingUtilities.getWindowAncestor(this);

		window.setVisible(false);

		// Passes the inverted checkbox state; a true result shows the window again, false closes
		// it.
		final boolean goBackToWindow = TargetConfirm.confirm(table, editableTreeTableNodes, !confirm.isSelected(), true);

		if (!goBackToWindow)
		{
			close(window);
		}
		else
		{
			window.setVisible(true);
		}
	}

	private void close()
	{
		final Window window = SwingUtilities.getWindowAncestor(this);

		close(window);
	}

	private void close(final Window window)
	{
		// Sending WINDOW_CLOSING instead of disposing runs the window listeners, such as the one
		// in display that clears plugin descriptions, and then the window's default close
		// operation.
		window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING));
	}

	/**
	 * Sets panel visible in the Event Dispatch Thread
	 */
	void setPanelVisible(final JPanel panel, final boolean isVisible)
	{
		// Showing or hiding and repacking are deferred to the Event Dispatch Thread; pack resizes
		// the window to the new preferred size and is skipped while the panel has no window.
		SwingUtilities.invokeLater(() -> {
			panel.setVisible(isVisible);
			revalidate();
			final Window w = SwingUtilities.windowForComponent(this);
			if (w != null)
			{
				w.pack();
			}
		});
	}

	@Override
	public void packVertically()
	{
		// Same revalidate and repack as setPanelVisible, with no visibility change.
		SwingUtilities.invokeLater(() -> {

			revalidate();
			final Window w = SwingUtilities.windowForComponent(this);
			if (w != null)
			{
				w.pack();
			}
		});
	}

	void hideAlgoPanel()
	{
		// Cleared so an old strategy view cannot linger when the area is reused.
		algoPanel.removeAll();
		setPanelVisible(algoPanel, false);
	}

	/**
	 * Returns the view only when it produced a panel; otherwise the algo area is hidden and the
	 * result is empty.
	 */
	Optional<AlgoStrategyView> showAlgoPanel(final TargetCalculatorProvider target, final AlgoStrategy algoStrategy)
	{
		algoPanel.removeAll();

		final AlgoStrategyView strategyView = AlgoStrategyView.getAlgoStrategyView(algoStrategy);
		// The OK callback does nothing here.
		strategyView.createAlgoPanel(AlgoStrategyView.ViewType.NEW_ORDER, new OKButtonNotifier()
		{
			@Override
			public void notifyOKButton() { }

		}, target.getSymbolData(), ImmutableMap.of("INCLUDE_LOGO_GRAPHIC", Boolean.TRUE));
		final JPanel strategyAlgoPanel = strategyView.getAlgoPanel();

		// For a broker strategy panel with an action present, fields come only from the first
		// sub-action's OrderAttributes, and only when the action is a MultiAction. If either
		// condition fails, including a null panel (instanceof is false), loadFromStrategy is used.
		if (strategyAlgoPanel instanceof BrokerStrategyActionCreatePanel && action.isPresent())
		{
			if (action.get() instanceof MultiAction)
			{
				((MultiAction) action.get()).getActions().stream().findFirst().ifPresent(n -> {
					final PluginAttributes attributes = n.getAttributes();

					if (attributes != null && attributes instanceof OrderAttributes)
					{
						((BrokerStrategyActionCreatePanel) strategyAlgoPanel).loadFrom((OrderAttributes) attributes);
					}
				});
			}
		}
		else
		{
			strategyView.loadFromStrategy();
		}

		if (strategyAlgoPanel != null)
		{
			// One centred, growing column; the panel sits at "1,2", between two 5dlu padding rows.
			algoPanel.setLayout(new FormLayout("center:default:grow", "5dlu, top:default:grow, 5dlu"));
			algoPanel.add(strategyAlgoPanel, "1,2");
			setPanelVisible(algoPanel, true);
			return Optional.of(strategyView);
		}
		else
		{
			setPanelVisible(algoPanel, false);
			return Optional.empty();
		}
	}

	/**
	 * Helper to help test or debug this class
	 */
	public static void main(final String[] args)
	{
		// Reads the logback config from a relative path, then logs in to market and OE from args
		// or with mock logins.
		MarketLogin.logConfig("../0.0-View/config/logback.xml");
		MarketLogin.loginOrElse(args, MarketLogin.MOCK_LOGIN);
		OELogin.loginOrElse(args, OELogin.MOCK_LOGIN);

		final ServiceDomain serviceDomain = ServiceDomain.PORTFOLIO;
		// The listener actor is what later opens the panel once query-complete messages arrive.
		final ActorRef listenerRef = TMSystem.system().actorOf(Props.create(TargetConfirmTestListener.class));
		final ActorRef calculatorServiceRef = TMSystem.system().actorOf(
				Props.create(new PCompositeService.PCompositeServiceCreator(serviceDomain)), PathId.fromClass(PCompositeService.class).withEnum(serviceDomain).toAkkaId());
		// LISTENER_ADD is sent with the listener as sender, chaining accounts provider to
		// composite service to test listener.
		calculatorServiceRef.tell(ActorInfo.LISTENER_ADD, listenerRef);
		TMSystem.accountsProvider().tell(ActorInfo.LISTENER_ADD, calculatorServiceRef);
	}

	public Collection<EditableTreeTableNode> getEditableTreeTableNodes()
	{
		return editableTreeTableNodes;
	}

	public TreeTMTable getTable()
	{
		return table;
	}

	private boolean isConfirm()
	{
		// With no master user or no settings record, Confirm defaults to true.
		final DataSource masterUser = UserData.getMasterUser();

		if (masterUser == null)
		{
			return true;
		}
		else
		{
			final SettingsData confirmSettingsData = masterUser.getSettingsCollection(0).get(TM_MISC_NAME);

			if (confirmSettingsData == null)
			{
				return true;
			}

			return confirmSettingsData.getBoolean(IS_CONFIRM_KEY, true);
		}
	}

	private void setIsConfirm(final boolean isConfirm)
	{
		final DataSource masterUser = UserData.getMasterUser();

		if (masterUser == null)
		{
			// Do nothing.
			return;
		}

		// With no master user nothing is saved; a missing record is created under TM_MISC_NAME
		// before the flag is stored.
		SettingsData confirmSettingsData = masterUser.getSettingsCollection(0).get(TM_MISC_NAME);

		if (confirmSettingsData == null)
		{
			confirmSettingsData = new SettingsData(0, TM_MISC_NAME, true);
			confirmSettingsData.put("Name", TM_MISC_NAME);
		}

		confirmSettingsData.putBoolean(IS_CONFIRM_KEY, isConfirm);

		masterUser.saveSetting(confirmSettingsData);
	}

	public static void display(final TreeTMTable table, final Collection<TreeTableNode> nodes, final NeoPlugin action)
	{
		final TargetConfirmPanel targetConfirmPanel = new TargetConfirmPanel(table, nodes, action);
		final NDialog targetConfirm = new NDialog(table.getParentView(), TITLE, true);

		targetConfirm.setLayout(new BorderLayout());

		// Clears the plugin description of the nodes when the window closes.
		final WindowListener exitListener = new WindowAdapter()
		{
			@Override
			public void windowClosing(final WindowEvent e)
			{
				// Descriptions are cleared only when an action was given.
				if (action != null)
				{
					nodes.forEach(n -> n.setPluginDescription(null));
				}
			}
		};

		targetConfirm.addWindowListener(exitListener);
		targetConfirm.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		targetConfirm.add(targetConfirmPanel, BorderLayout.CENTER);
		// The fixed size is replaced by the preferred size when pack runs next.
		targetConfirm.setSize(800, 250);
		targetConfirm.setLocationRelativeTo(table.getParentView());
		targetConfirm.pack();
		targetConfirm.setVisible(true);
	}

	private void setComponentNames()
	{
		cancel.setName("button.cancel");
		confirm.setName("checkbox.confirm");
		send.setName("button.send");
	}
}
