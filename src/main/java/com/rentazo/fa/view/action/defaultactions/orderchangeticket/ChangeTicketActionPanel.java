package com.rentazo.fa.view.action.defaultactions.orderchangeticket;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.plugin.NeoPluginDescription;
import com.rentazo.fa.data.plugin.NeoPluginNamedList;
import com.rentazo.fa.data.plugin.NeoPluginNamedListCollection;
import com.rentazo.fa.data.properties.ActionProperties;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.lang.DefaultActionsLangBundle;
import com.rentazo.fa.view.ArrowIcon;
import com.rentazo.fa.view.DNDListener;
import com.rentazo.fa.view.SelectedStringsDNDList;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.action.ActionUtil;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * This is the panel that handles GUI for creating/editing
 * a change ticket action. It handles layout of the panel,
 * as well as the various commands available for selection.
 * The building of the 'Cancel Orders' panel is delegated to
 * the CancelOrderPanel class.
 *
 */
public class ChangeTicketActionPanel extends JPanel implements
	ActionListener,
	ListDataListener,
	DNDListener {

	private static ResourceBundle theStringBundle = ResourceBundle
		.getBundle(DefaultActionsLangBundle.class.getName());

	private static ResourceHandler mainStringBundle = ResourceManager.getResourceHandler(
		"com.rentazo.fa.resources.lang.IdeaLinkBundle",
		IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

	// Names that an action may not use
	private final String[] ILLEGAL_NAMES = new String[]{
		mainStringBundle.getString("Component_OrderEntry"),
		mainStringBundle.getString("Component_Quote"),
		mainStringBundle.getString("Component_Other"),
		mainStringBundle.getString("Component_AccountAction"),
		mainStringBundle.getString("Component_Slicing"),
		mainStringBundle.getString("PluginVariety_AccountQuery"),
		mainStringBundle.getString("PluginVariety_OrderBroker"),
		mainStringBundle.getString("PluginVariety_OrderSingle"),
		mainStringBundle.getString("PluginVariety_OrderMulti"),
		mainStringBundle.getString("PluginVariety_QuoteFilter"),
		mainStringBundle.getString("Component_OrderChangeAction"),
		theStringBundle.getString("ALDP_None")};

	protected static final String NAME_CONFLICT_PROMPT = mainStringBundle.getString("ARD_NameConflictPrompt");

	private final String AVALIABLE_COMMANDS_LABEL = theStringBundle.getString("OTAP_AvailableCommandsLabel");
	private final String SELECTED_COMMANDS_LABEL = theStringBundle.getString("OTAP_SelectedCommandsLabel");
	private final String COMMAND_LABEL = theStringBundle.getString("OTAP_CommandLabel");
	private final String MOVE_LEFT_STRING = theStringBundle.getString("OTAP_Move_Left_String");
	private final String MOVE_RIGHT_STRING = theStringBundle.getString("OTAP_Move_Right_String");
	private final String MULTIPLE_COMMANDS_STRING = theStringBundle.getString("OTAP_Multiple_Commands_String");
	private final String NO_COMMANDS_STRING = theStringBundle.getString("OTAP_No_Commands_String");


	private final String UPDATE_PRICE_COMMAND = theStringBundle.getString("OTAP_Update_Price");
	private final String UPDATE_SIZE_COMMAND = theStringBundle.getString("OTAP_Update_Size");
	private final String CANCEL_ORDER_COMMAND = theStringBundle.getString("OTAP_Cancel_Orders");

	private final String NOTE_ONE_ACTION = theStringBundle.getString("OTAP_Note_One_Action");

	/**
	 * This order is the initial order of the available list.
	 */
	private final String[] allCommands = {
		UPDATE_SIZE_COMMAND,
		UPDATE_PRICE_COMMAND,
		CANCEL_ORDER_COMMAND
	};

	protected static final Font defaultFont = ActionUtil.actionCreateDefaultFont;

	private final CellConstraints cc = new CellConstraints();

	private SelectedStringsDNDList availableCommandsList = null;
	private SelectedStringsDNDList selectedCommandsList = null;
	private JButton moveRightButton;
	private JButton moveLeftButton;

	private static final int LIST_WIDTH = 140;

	private JPanel commandPanel = null;

	private JTextField nameTextField = null;
	private String oldName = null;

	/**
	 * Keyed by the localized command string. It holds one sub-panel per command in the selected
	 * list, and the selection handler and updateActionFromPanel read it.
	 */
	private HashMap<String, JPanel> selectedCommandsPanels = new HashMap<String, JPanel>();
	
	SelectedListSelectionHandler selectedListSelectionHandler = new SelectedListSelectionHandler();

	private NeoPlugin action = null;
	private ChangeTicketActionCreateEditDialog parent = null;

	/**
	 * Create a new panel for creating/editing a change ticket action.
	 */
	public ChangeTicketActionPanel() {
		this(null, null, null, false);
	}

	/**
	 * Create a new panel for creating/editing a change ticket action.
	 */
	public ChangeTicketActionPanel(ChangeTicketActionCreateEditDialog parent, JButton adjustButton, NeoPlugin action) {
		this(parent, adjustButton, action, false);
	}

	/**
	 * Create a new panel for creating/editing a change ticket action.
	 */
	public ChangeTicketActionPanel(
			ChangeTicketActionCreateEditDialog parent,
			JButton adjustButton,
			NeoPlugin action,
			boolean useTickIncrement) {

		// Both fields must be set before addComponents, which reads action.getName() for the name
		// field (left empty for a null action) and passes action to every command sub-panel it builds.
		this.parent = parent;
		this.action = action;

		setLayout(new BorderLayout());
		setBorder(ViewUtil.getEtchedGapBorder());

		// The lists must exist before updatePanelFromAction moves commands into the selected list.
		addComponents();

		// Fill the panel from the action being edited
		updatePanelFromAction(action);
		// oldName is captured after the panel is filled, so it is the name the action had when the
		// dialog opened. Both name checks compare against it.
		oldName = nameTextField.getText();
		// This enables or disables the parent's OK button; with no parent it does nothing.
		updateOKButton();
	}

	/**
	 * Add the components (sub-panels) to this panel.
	 */
	protected void addComponents() {

		// Create the panel that holds name of command
		FormLayout formLayout = new FormLayout(
			"2dlu, fill:[10px, default], 3dlu, fill:[180px, default]", // columns
			"2dlu, default, 15dlu"); // rows
		JPanel namePanel = new JPanel();
		namePanel.setLayout(formLayout);
		namePanel.add(new JLabel("Name:"), cc.xy(2,2));
		nameTextField = new JTextField(action != null ? action.getName() : null);
		namePanel.add(nameTextField, cc.xy(4,2));

		add(namePanel, BorderLayout.NORTH);

		// Create the panel for commands
		JPanel commandsPanel = new JPanel(new FormLayout(
				"default, default:grow, 2dlu",
				"default"));
		commandsPanel.setBorder(ViewUtil.getEtchedGapBorder());

		// initCommandsListsPanel must run before initCommandPanel, which reads the element counts
		// of both lists.
		commandsPanel.add(initCommandsListsPanel(), cc.xy(1,1));
		commandsPanel.add(initCommandPanel(), cc.xy(2,1));

		add(new JLabel(NOTE_ONE_ACTION), BorderLayout.CENTER);
		add(commandsPanel, BorderLayout.SOUTH);

		View.changeFontStatic(this, defaultFont);

		// Listeners are attached only after every button, list and the name field exist.
		initListeners();
		addComponentNames();
	}

	/**
	 * Add names to each component.
	 */
	private void addComponentNames() {

		// These are fixed component names that do not depend on the localized labels.
		availableCommandsList.setName("list.available.cmds");
		selectedCommandsList.setName("list.selected.cmds");
		moveRightButton.setName("button.move.right");
		moveLeftButton.setName("button.move.left");
		nameTextField.setName("field.name");
	}

	/**
	 * Initialize the command panel. This contains a label, and a second
	 * panel that will hold the ui for each command.
	 */
	private JPanel initCommandPanel() {

		final FormLayout formLayout = new FormLayout(
			"fill:[242dlu, default]:grow",
			"2dlu, default, 1dlu, fill:[195dlu, default]:grow");

		final JPanel panel = new JPanel(formLayout);

		// Create the label panel
		final NLabel commandLabel = new NLabel(COMMAND_LABEL);
		commandLabel.setFontBold();
		panel.add(commandLabel, cc.xy(1,2));

		// Create the command panel that holds individual commands.
		// This will be populated by the user's selection.
		commandPanel = new JPanel(new BorderLayout(0,0));
		commandPanel.setBorder(ViewUtil.getEtchedGapBorder(0));
		panel.add(commandPanel, cc.xy(1,4));

		// When called from the constructor, the selected list is still empty, so this selects the
		// first available command.
		if (selectedCommandsList.elementCount() > 0) {
			selectedCommandsList.setSelectedIndex(0);
		} else if (availableCommandsList.elementCount() > 0) {
			availableCommandsList.setSelectedIndex(0);
		}

		return panel;
	}

	/**
	 * Create the panel with the 'available commands' list,
	 * the arrow buttons for moving from one list to the
	 * other, and the 'selected commands' list
	 */
	private JPanel initCommandsListsPanel() {

		List<String> allCommandsList = new ArrayList<String>(Arrays.asList(allCommands));

		NLabel avalilableCommandsLabel = new NLabel(AVALIABLE_COMMANDS_LABEL);
		avalilableCommandsLabel.setFontBold();
		availableCommandsList = new SelectedStringsDNDList(true, this);
		availableCommandsList.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
		availableCommandsList.addElements(allCommandsList);
		availableCommandsList.setVisibleRowCount(16);

		JScrollPane availScroll = new JScrollPane(availableCommandsList);
		availScroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		// Keep the preferred height and force the width to LIST_WIDTH, which is 140px.
		Dimension dim = availScroll.getPreferredSize(); dim.width = LIST_WIDTH;
		availScroll.setPreferredSize(dim);

		NLabel selectedCommandsLabel = new NLabel(SELECTED_COMMANDS_LABEL);
		selectedCommandsLabel.setFontBold();
		selectedCommandsList = new SelectedStringsDNDList(true, this);
		selectedCommandsList.addListSelectionListener(selectedListSelectionHandler);
		// Only the selected list's model is observed, so intervalAdded and intervalRemoved react
		// only to changes in the selected list.
		selectedCommandsList.getModel().addListDataListener(this);
		selectedCommandsList.setVisibleRowCount(16);

		JScrollPane excludeScroll = new JScrollPane(selectedCommandsList);
		excludeScroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		dim = excludeScroll.getPreferredSize(); dim.width = LIST_WIDTH;
		excludeScroll.setPreferredSize(dim);

		// Create buttons that move from one list to the other
		moveLeftButton = new JButton(new ArrowIcon(7));
		// moveCommand matches on this same localized string to decide the direction.
		moveLeftButton.setActionCommand(MOVE_LEFT_STRING);

		moveRightButton = new JButton(new ArrowIcon(3));
		moveRightButton.setActionCommand(MOVE_RIGHT_STRING);

		JPanel buttonPanel = new JPanel(new FormLayout(
			"fill:default", // columns
			"default:grow, default, 5px, default, default:grow")); // rows

		buttonPanel.add(moveRightButton, cc.xy(1,2));
		buttonPanel.add(moveLeftButton,  cc.xy(1,4));

		// Lay out the two lists and the middle panel
		JPanel listPanel = new JPanel(new FormLayout(
			"fill:[" + LIST_WIDTH + "px,default]:grow, 5dlu, default, 5dlu, fill:[" + LIST_WIDTH + "px,default]:grow",
			"default, 2px, fill:default:grow"));

		listPanel.add(avalilableCommandsLabel, cc.xy(1,1));
		listPanel.add(availScroll, cc.xy(1,3));
		listPanel.add(buttonPanel, cc.xywh(3,1,1,3));
		listPanel.add(selectedCommandsLabel, cc.xy(5,1));
		listPanel.add(excludeScroll, cc.xy(5,3));

		JPanel commandsPanel = new JPanel(new FormLayout(
				"5px, fill:default:grow, 15px", // columns
				"fill:310px:grow")); // rows

		commandsPanel.add(listPanel, cc.xy(2, 1));
		add(commandsPanel, BorderLayout.CENTER);

		return commandsPanel;
	}

	/**
	 * Initialize the listeners and the double-click buttons for the
	 * available and selected command lists.
	 */
	private void initListeners() {
		moveRightButton.addActionListener(this);
		moveLeftButton.addActionListener(this);

		// We want to be able to use double-clicks to perform move left
		// and move right operations.
		selectedCommandsList.setDoubleClickButton(moveLeftButton);
		availableCommandsList.setDoubleClickButton(moveRightButton);

		// Add focus listener to the 'Name' text field so that when
		// the user leaves the field we can be sure to complain if
		// the user has entered a name which has already been used
		// or which is one of the illegal names.
		nameTextField.addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent e) {
				((JTextField)e.getSource()).selectAll();
			}

			public void focusLost(FocusEvent e) {
				String newName = nameTextField.getText();

				// The comparison ignores case, so changing only the case of the name skips the
				// conflict check.
				if (!newName.equalsIgnoreCase(oldName)) {
					boolean exists = false;

					// Check that this name isn't used somewhere else
					NeoPluginNamedList actionNamedList = NeoPluginNamedListCollection.getCompleteActionsList(
						UserData.getMasterUser()
					);

					NeoPluginDescription neoPluginDescription = actionNamedList.findPluginFromName(newName);
					if (neoPluginDescription != null) {
						exists = true;
					}

					// Check that the name isn't the 'forbidden name'
					if (!exists && ILLEGAL_NAMES != null) {
						for (int i=0; i<ILLEGAL_NAMES.length; i++) {
							if (newName.equalsIgnoreCase(ILLEGAL_NAMES[i])) {
								exists = true;
								break;
							}
						}
					}

					if (exists) {
						JOptionPane.showMessageDialog(parent, NAME_CONFLICT_PROMPT);
						// A conflict disables OK; the next key release recomputes it through
						// updateOKButton.
						if (parent != null) {
							parent.getOKButton().setEnabled(false);
						}
					}
				}
			}
		});

		nameTextField.addKeyListener(new KeyListener() {
			public void keyPressed(KeyEvent e) { /* do nothing */ }
			public void keyTyped(KeyEvent e) { /* do nothing */ }
			public void keyReleased(KeyEvent e) {
				updateOKButton();
			}
		});
	}

	/**
	 * This method will cause the panel and all of its sub-panels to
	 * write their values to the action passed.
	 *
	 * @param action The action whose values are to be updated.
	 */
	public void updateActionFromPanel(NeoPlugin action) {
		// Delegate to all of the sub-panels so that
		// they can update the action

		if (action != null) {
			// Attributes are cleared first, so a command moved back to the available list leaves
			// no values behind. Only panels still in selectedCommandsPanels write afterwards.
			action.getAttributes().clear();

			Collection<JPanel> commandPanels = selectedCommandsPanels.values();

			// HashMap order is unspecified, so sub-panels write in no fixed order. A plain JPanel
			// from getCommandPanel matches no branch and writes nothing.
			for (JPanel commandPanel : commandPanels) {
				if (commandPanel instanceof UpdateAccountPanel) {
					((UpdateAccountPanel)commandPanel).updateActionFromPanel(action);

				} else if (commandPanel instanceof UpdateRefIdPanel) {
					((UpdateRefIdPanel)commandPanel).updateActionFromPanel(action);

				} else if (commandPanel instanceof UpdateDiscOffsetPanel) {
					((UpdateDiscOffsetPanel)commandPanel).updateActionFromPanel(action);

				} else if (commandPanel instanceof UpdateDiscQtyPanel) {
					((UpdateDiscQtyPanel)commandPanel).updateActionFromPanel(action);

				} else if (commandPanel instanceof UpdateDisplayPanel) {
					((UpdateDisplayPanel)commandPanel).updateActionFromPanel(action);

				} else if (commandPanel instanceof UpdateExpirePanel) {
					((UpdateExpirePanel)commandPanel).updateActionFromPanel(action);

				} else if (commandPanel instanceof UpdateLocatePanel) {
					((UpdateLocatePanel)commandPanel).updateActionFromPanel(action);

				} else if (commandPanel instanceof UpdateOrderTypePanel) {
					((UpdateOrderTypePanel)commandPanel).updateActionFromPanel(action);

				} else if (commandPanel instanceof UpdatePriorityPanel) {
					((UpdatePriorityPanel)commandPanel).updateActionFromPanel(action);

				} else if (commandPanel instanceof UpdateMinFillPanel) {
					((UpdateMinFillPanel)commandPanel).updateActionFromPanel(action);

				} else if (commandPanel instanceof UpdatePegOffsetPanel) {
					((UpdatePegOffsetPanel)commandPanel).updateActionFromPanel(action);

				} else if (commandPanel instanceof UpdatePeggingPanel) {
					((UpdatePeggingPanel)commandPanel).updateActionFromPanel(action);

				} else if (commandPanel instanceof UpdatePricePanel) {
					((UpdatePricePanel)commandPanel).updateActionFromPanel(action);

				} else if (commandPanel instanceof UpdateStopPricePanel) {
					((UpdateStopPricePanel)commandPanel).updateActionFromPanel(action);

				} else if (commandPanel instanceof UpdateSizePanel) {
					((UpdateSizePanel)commandPanel).updateActionFromPanel(action);

				} else if (commandPanel instanceof CancelOrderPanel) {
					((CancelOrderPanel)commandPanel).updateActionFromPanel(action);

				} else if (commandPanel instanceof UpdateSymbolPanel) {
					((UpdateSymbolPanel)commandPanel).updateActionFromPanel(action);

				} else if (commandPanel instanceof UpdateDestinationAndStrategyPanel) {
					((UpdateDestinationAndStrategyPanel)commandPanel).updateActionFromPanel(action);

				}
			}
		}
	}

	/**
	 * This method will cause the panel and all of its sub-panels to
	 * update themselves to using the passed action.
	 *
	 * @param action The action to use.
	 */
	public void updatePanelFromAction(NeoPlugin action) {

		if (action != null) {
			// getAttributes() must return an OrderAttributes here, or the cast throws
			// ClassCastException.
			OrderAttributes attributes = (OrderAttributes)action.getAttributes();
			if (attributes != null) {
				String firstSelectedCommand = null;

				// Check for commands that need to be shown in the selected list
				if (attributes.get(61) != null ||
					attributes.get(61755) != null) {

					moveToSelectedList(UPDATE_PRICE_COMMAND);

					JPanel commandPanel = getCommandPanel(UPDATE_PRICE_COMMAND);
					// This stores the panel built from the current action, replacing any panel
					// already held for this command.
					selectedCommandsPanels.put(UPDATE_PRICE_COMMAND, commandPanel);

					// Checks run price, then size, then cancel, so the first command found in that
					// order gets selected.
					if (firstSelectedCommand == null) {
						firstSelectedCommand = UPDATE_PRICE_COMMAND;
					}
				}

				if (attributes.get(22) != null ||
					attributes.get(65239) != null) {

					moveToSelectedList(UPDATE_SIZE_COMMAND);

					JPanel commandPanel = getCommandPanel(UPDATE_SIZE_COMMAND);
					selectedCommandsPanels.put(UPDATE_SIZE_COMMAND, commandPanel);

					if (firstSelectedCommand == null) {
						firstSelectedCommand = UPDATE_SIZE_COMMAND;
					}
				}

				if (attributes.get(65129) != null) {

					moveToSelectedList(CANCEL_ORDER_COMMAND);

					JPanel commandPanel = getCommandPanel(CANCEL_ORDER_COMMAND);
					selectedCommandsPanels.put(CANCEL_ORDER_COMMAND, commandPanel);

					if (firstSelectedCommand == null) {
						firstSelectedCommand = CANCEL_ORDER_COMMAND;
					}
				}

				if (null != firstSelectedCommand) {
					selectedCommandsList.setSelectedValue(firstSelectedCommand, true);
				}
			}
		}
	}

	/**
	 * Helper method that takes the passed item and moves it from the 'available'
	 * list of commands to the 'selected' list.
	 *
	 * @param itemToMove The command to move.
	 */
	private void moveToSelectedList(String itemToMove) {
		availableCommandsList.removeElement(itemToMove);
		selectedCommandsList.addElement(itemToMove);
	}

	/**
	 * Only the two move buttons register this listener; any other command string does nothing in
	 * moveCommand.
	 */
	public void actionPerformed(ActionEvent e) {
		moveCommand(e.getActionCommand());
	}

	private void moveCommand(String actionCommand) {
		if (MOVE_RIGHT_STRING.equals(actionCommand)) {
			List<String> availableCommands = availableCommandsList.getSelectedValuesList();

			for (String availableCommand : availableCommands) {
				// Null or empty entries are skipped rather than moved.
				if (availableCommand == null ||
					availableCommand.length() == 0) {
					continue;
				}

				selectedCommandsList.addElement(availableCommand);
				availableCommandsList.removeElement(availableCommand);
			}

		} else if (MOVE_LEFT_STRING.equals(actionCommand)) {
			List<String> selectedCommands = selectedCommandsList.getSelectedValuesList();

			for (String selectedCommand : selectedCommands) {

				if (selectedCommand == null || selectedCommand.length() <= 0) {
					continue;
				}

				availableCommandsList.addElement(selectedCommand);
				selectedCommandsList.removeElement(selectedCommand);

				// Remove panel associated with command from hashmap
				selectedCommandsPanels.remove(selectedCommand);
			}
		}
	}

	/**
	 * Satisfy the contract of DNDListener. Nothing to do here.
	 */
	public void addItemsToDestination(JComponent dest) {}

	/**
	 * Satisfy the contract of DNDListener. Nothing to do here.
	 */
	public void removeItemsFromSource() {}

	/**
	 * Handle list selection events that occur in the selected list.
	 */
	class SelectedListSelectionHandler implements ListSelectionListener {

		public void valueChanged(ListSelectionEvent e) {
			
			// getValueIsAdjusting is printed and not used; every event, adjusting or not, rebuilds
			// the panel below.
			System.out.println(e.getValueIsAdjusting());
			
			if (e.getSource() instanceof SelectedStringsDNDList) {
				SelectedStringsDNDList selectedStringsDNDList = (SelectedStringsDNDList) e.getSource();
				int[] selectedIndices = selectedStringsDNDList.getSelectedIndices();

				// The selected list never gets single-selection mode, so several rows can be
				// selected, and that case shows a label instead of a sub-panel.
				if (selectedIndices.length > 1) {
					commandPanel.removeAll();

					JLabel label = new JLabel(MULTIPLE_COMMANDS_STRING);
					label.setBorder(new EmptyBorder(0, 10, 0, 0));
					label.setFont(defaultFont);

					commandPanel.add(label, BorderLayout.CENTER);

				} else if (selectedIndices.length < 1) {
					commandPanel.removeAll();

					JLabel label = new JLabel(NO_COMMANDS_STRING);
					label.setBorder(new EmptyBorder(0, 10, 0, 0));
					label.setFont(defaultFont);

					commandPanel.add(label, BorderLayout.CENTER);

				} else {
					String selectedCommand = selectedStringsDNDList.getSelectedValue();
					// Lookup is by command string; the panel comes from intervalAdded or
					// updatePanelFromAction.
					JPanel selectedPanel = selectedCommandsPanels.get(selectedCommand);
					commandPanel.removeAll();
					commandPanel.add(selectedPanel, BorderLayout.CENTER);
				}

				// Children were swapped, so layout is redone before repainting.
				commandPanel.invalidate();
				commandPanel.validate();
				repaint();
			}
		}
	}

	/**
	 * Returns the command panel associated with the passed
	 * command. The command may be one shown in the 'available' list
	 * or the 'selected' list.
	 *
	 * @param command The command that we need a panel for.
	 * @return Command panel associated with the passed command, or a blank panel if none.
	 */
	private JPanel getCommandPanel(String command) {
		JPanel commandPanel = null;

		if (command.equals(UPDATE_PRICE_COMMAND)) {
			commandPanel = new UpdatePricePanel(action);

		} else if (command.equals(UPDATE_SIZE_COMMAND)) {
			commandPanel = new UpdateSizePanel(action, true);

		} else if (command.equals(CANCEL_ORDER_COMMAND)) {
			commandPanel = new CancelOrderPanel(action);

		} else {
			commandPanel = new JPanel();
		}

		return commandPanel;
	}

	/**
	 * Add any necessary items when elements are added to the selected list.
	 */
	public void intervalAdded(ListDataEvent e) {

		// Only the first index of the added interval is handled, so a bulk add processes one
		// element.
		int index = e.getIndex0();

		// Get the newly added command
		final String availableCommand = selectedCommandsList.getModel().getElementAt(index);

		// If this is the first of this command, generate a command panel for it
		JPanel commandPanel = selectedCommandsPanels.get(availableCommand);
		if (commandPanel == null) {
			commandPanel = getCommandPanel(availableCommand);
			selectedCommandsPanels.put(availableCommand, commandPanel);
		}

		// Selection and removal are deferred until the current model notification has finished, so
		// the model is not changed while it is still notifying listeners.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				selectedCommandsList.setSelectedIndex(index);
				selectedCommandsList.setSelectedValue(availableCommand, true);
				
				// Only one command may be selected; send any extra one back
				if (selectedCommandsList.elementCount() > 1) {
				String item = selectedCommandsList.elementAt(index);
					selectedCommandsList.removeElementAt(index);
					availableCommandsList.addElement(item);
				}
			}
		});

		// With a command selected, move-right stays disabled until intervalRemoved finds the list
		// empty.
		moveRightButton.setEnabled(false);
		
		updateOKButton();
	}

	/**
	 * Handle the removal of commands from the 'selected' list.
	 */
	public void intervalRemoved(ListDataEvent e) {
		Object element = e.getSource();

		// The source is the model, because this listener was registered on the model and not on
		// the list.
		if (element instanceof SelectedStringsDNDList.SortableDefaultListModel) {
			SelectedStringsDNDList.SortableDefaultListModel defaultListModel = (SelectedStringsDNDList.SortableDefaultListModel) element;

			if (defaultListModel.getSize() > 0) {
				Set<String> commands = selectedCommandsPanels.keySet();
				for (String command : commands) {

					// Only the first key missing from the model is removed. The break ends the
					// keySet iteration right after the map is changed, before the iterator can
					// throw ConcurrentModificationException.
					if (!defaultListModel.contains(command)) {
						// Remove the panel from the list
						selectedCommandsPanels.remove(command);
						break;
					}
				}

			} else {
				// An empty list means no command keeps a panel.
				selectedCommandsPanels.clear();
			}

			// Check that we select a valid item
			int index = e.getIndex0();
			// Pull the index back into range. Example: three items, index 2 removed, count becomes
			// 2, so index 2 becomes 1. If the list empties from index 0, index becomes -1 and
			// nothing is selected. If index is beyond the count by more than one, it becomes 0.
			if (index != -1 &&
				index >= selectedCommandsList.elementCount()) {

				if (index == selectedCommandsList.elementCount()) {
					--index;
				} else {
					index = 0;
				}
			}

			if (index != -1) {
				final int idx = index;
				SwingUtilities.invokeLater(new Runnable() {

					public void run() {
						if (idx >= defaultListModel.getSize()) {
							return;
						}
						selectedCommandsList.setSelectedIndex(idx);
						// The model is read when the runnable runs, not when the event fired.
						String availableCommand = defaultListModel.getElementAt(idx);
						JPanel commandPanel = selectedCommandsPanels.get(availableCommand);
						if (commandPanel != null) {
							selectedCommandsList.setSelectedValue(availableCommand, true);
						}
					}
				});
			}
		}

		if (selectedCommandsList.elementCount() < 1) {
			moveRightButton.setEnabled(true);
		}
		
		updateOKButton();
	}

	/**
	 * Method of interface ListDataListener. Not used by this implementation.
	 */
	public void contentsChanged(ListDataEvent e) {}

	/**
	 * Enable/disable ok button if the user has entered a name and selected a command.
	 */
	private void updateOKButton() {
		if (parent == null) {
			return;
		}
		// OK needs a non-empty name and at least one selected command. The illegal-name and
		// duplicate-name checks are not repeated here.
		if (nameTextField.getText().length() > 0 &&
			selectedCommandsList.elementCount() > 0) {

			parent.getOKButton().setEnabled(true);
		} else {
			parent.getOKButton().setEnabled(false);
		}
	}

	/**
	 * If the user has edited the Name field, then take care of updating the
	 * plugin description and the action properties.
	 */
	public void updateActionNameIfChanged() {

		String newName = nameTextField.getText();

		// A change of case only is not treated as a rename.
		if (!newName.equalsIgnoreCase(oldName)) {

			boolean exists = false;
			DataSource userData = UserData.getMasterUser();

			// Check that this name isn't used somewhere else
			NeoPluginNamedList actionNamedList = NeoPluginNamedListCollection.getCompleteActionsList(
				UserData.getMasterUser()
			);

			NeoPluginDescription neoPluginDescription = actionNamedList.findPluginFromName(newName);
			if (neoPluginDescription != null) {
				exists = true;
			}

			// Check that the name isn't the 'forbidden name'
			if (!exists && ILLEGAL_NAMES != null) {
				for (int i=0; i<ILLEGAL_NAMES.length; i++) {
					// Here the illegal-name match ignores case.
					if (newName.equalsIgnoreCase(ILLEGAL_NAMES[i])) {
						exists = true;
						break;
					}
				}
			}

			if (exists) {
				JOptionPane.showMessageDialog(parent, NAME_CONFLICT_PROMPT);
			}

			// If we made it to this point, then we won't violate any naming
			// rules, so just remove the old name and register the new one
			else {
				// The existing record is found by the name the action had when the dialog opened.
				// If none is found, nothing is moved or stored, but the action is still renamed.
				neoPluginDescription = actionNamedList.findPluginFromName(oldName);

				if (neoPluginDescription != null) {
					// Move any action properties stored under the old name
					// to the new name

					final Map<String, ActionProperties> actionMap = ActionProperties.getActionPropertyMap();

					if (actionMap != null) {
						// Action properties are re-keyed from the stored record's name to the new
						// name. If there is no entry, nothing is added.
						final Object value = actionMap.remove(neoPluginDescription.getName());

						if (value != null) {
							actionMap.put(newName, (ActionProperties) value);
						}
					}
				}

				// Remove old record from store
				if (neoPluginDescription != null) {
					// The old record is removed from the store before the action is renamed; the
					// same description object is saved afterwards with the master user's data.
					neoPluginDescription.removeFromStore();
				}

				// Save new record to store
				action.setName(newName);
				if (neoPluginDescription != null) {
					neoPluginDescription.saveToStore(userData);
				}
			}
		}
	}
}
