/*
 * A Swing panel that shows the plugins of one named list in a hot-key table, with buttons to add,
 * remove, edit, duplicate and rename them. The constructor reads the display strings and builds
 * the labels, lays out the HotKeyPanel and the buttons, applies an initial selection, and then
 * listens to the table, so every selection change reruns adjustButtons and, when one is present,
 * updates the ActionButtonDefinitionPanel. Button clicks come back through actionPerformed, which
 * picks a do* method by label text; those methods change the NeoPluginNamedList, rebuild the
 * plugin tree and reselect the affected row. Allocation bunching plugins carry an account suffix
 * of the form " (...)" in their names, which duplicate and rename strip and then reattach, and
 * edit stays disabled until the hosting ABCMainFrame reports that the allocation accounts have
 * arrived.
 */
package com.rentazo.fa.view.plugin;

import com.rentazo.allocationBunching.ABCMainFrame;
import com.rentazo.allocationBunching.AllocationAccountsDoneListener;
import com.rentazo.allocationBunching.AllocationBunchingAction;
import com.rentazo.allocationBunching.MultiAllocationAction;
import com.rentazo.fa.data.attribute.IntegerAttribute;
import com.rentazo.fa.data.oe.account.filter.AccountAction;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.plugin.NeoPluginDescription;
import com.rentazo.fa.data.plugin.NeoPluginNamedList;
import com.rentazo.fa.data.plugin.PluginAttributes;
import com.rentazo.fa.data.plugin.action.NeoActionSupport;
import com.rentazo.fa.data.plugin.action.OrderAction;
import com.rentazo.fa.data.plugin.action.OrderChangeTicketAction;
import com.rentazo.fa.data.properties.ActionProperties;
import com.rentazo.fa.data.properties.ExtendedProperties;
import com.rentazo.fa.resources.lang.DefaultActionsLangBundle;
import com.rentazo.fa.view.ComboFrame;
import com.rentazo.fa.view.FontList;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.action.ActionButtonDefinitionDialog;
import com.rentazo.fa.view.action.ActionButtonDefinitionPanel;
import com.rentazo.fa.view.action.ActionButtonListPanel;
import com.rentazo.fa.view.action.ActionCreateDialog;
import com.rentazo.fa.view.action.ActionToggleButtonPanel;
import com.rentazo.fa.view.action.CBAccountActionButtonListPanel;
import com.rentazo.fa.view.depthtrade.DepthTicketFrame;
import com.rentazo.fa.view.mm.MMFrame;
import com.rentazo.fa.view.mm.MMParentView;
import com.rentazo.fa.view.oe.OEMMParentFrame;
import com.rentazo.fa.view.oe.OEMasterView;
import com.rentazo.fa.view.oe.OEParentFrame;
import com.rentazo.fa.view.properties.HotKeyPanel;
import com.rentazo.fa.view.properties.action.HotKeyPanelListener;
import com.rentazo.fa.view.properties.node.ExtPropertyNode;
import com.rentazo.fa.view.properties.node.NeoPluginNode;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.tree.DefaultMutableTreeNode;

import net.miginfocom.swing.MigLayout;

public class PluginListPanelRedux extends JPanel implements ActionListener,
		HotKeyPanelListener, AllocationAccountsDoneListener {
	private static final long serialVersionUID = -2840356757431775346L;
	/**
	 * One bundle is shared by all instances; setupNames and doRemovePlugin read its ALP_* keys.
	 */
	protected static ResourceBundle theStringBundle = ResourceBundle
			.getBundle(DefaultActionsLangBundle.class.getName());
	private String PLUGIN_VARIETY_NAME;
	private String PLUGIN_NOT_FOUND_ERROR;
	private String NAME_CONFLICT_PROMPT;
	private String USER_ACTION_TITLE;
	/**
	 * The button labels also serve as action commands, so actionPerformed compares each click
	 * against these exact strings.
	 */
	private String ADD_BUTTON;
	private String REMOVE_BUTTON;
	private String EDIT_BUTTON;
	private String DUPLICATE_BUTTON;
	private String RENAME_BUTTON;
	protected ActionButtonDefinitionPanel parentPanel;
	protected HotKeyPanel hotKeyPanel = null;
	protected static Font buttonFont = FontList.getMasterList().getFont(
			"Button");
	private JButton addButton;
	private JButton removeButton;
	private JButton editButton;
	private JButton duplicateButton;
	private JButton renameButton;
	/**
	 * Passed to the HotKeyPanel, and used by doEdit to pick which plugin a description returns.
	 */
	protected Class<? extends Object> pluginVarietyClass;
	protected NeoPluginNamedList pluginNamedList;
	protected Class<?> pluginCreateDialogClass;
	/**
	 * May be null, in which case rename checks only for names already in the list.
	 */
	protected String[] ILLEGAL_PLUGIN_NAMES;
	private Container parentContainer;
	/**
	 * Must be non-null, because addComponents, adjustButtons and saveHotKeys call contains on it
	 * without a check.
	 */
	protected Collection<Class<?>> allowedPlugins;
	/**
	 * When non-null, the HotKeyPanel is built from this instead of from allowedPlugins.
	 */
	protected NeoActionSupport supported;

	public PluginListPanelRedux(Container parentContainer,
			NeoPluginNamedList pluginNamedList,
			Collection<String> selectedActions,
			ActionButtonDefinitionPanel definitionButtonPanel, int gapSize,
			PluginListPanelStrings panelStrings,
			Class<? extends Object> pluginVarietyClass,
			Class<?> pluginCreateDialogClass,
			Collection<Class<?>> allowedPlugins, NeoActionSupport support) {
		// The parent container is set first because addComponents uses it to find the hosting
		// frame and the OEMasterView.
		setParentContainer(parentContainer);
		this.pluginNamedList = pluginNamedList;
		PLUGIN_VARIETY_NAME = panelStrings.getPluginVarietyName(); // text
																	// used in
																	// titles,
																	// buttons
																	// and
																	// dialogs
		PLUGIN_NOT_FOUND_ERROR = panelStrings.getPluginNotFoundError();
		NAME_CONFLICT_PROMPT = panelStrings.getPluginNameConflictPrompt();
		ILLEGAL_PLUGIN_NAMES = panelStrings.getIllegalPluginNames();
		this.pluginVarietyClass = pluginVarietyClass;
		this.pluginCreateDialogClass = pluginCreateDialogClass;
		this.allowedPlugins = allowedPlugins;
		supported = support;
		// The order matters. The variety name must be read before setupNames builds labels from
		// it, and parentPanel must be set before addComponents, whose initial selection updates
		// that panel. The buttons exist only after addComponents, so adjustButtons comes after it,
		// and the listener registration comes last because hotKeyPanel is created inside
		// addComponents.
		setupNames();
		parentPanel = definitionButtonPanel;
		addComponents(selectedActions, gapSize);
		adjustButtons();
		hotKeyPanel.addHotKeyPanelListener(this);

	}

	/**
	 * Walks up the ancestors above the parent container's own parent and returns true at the first
	 * MMParentView; reaching the root returns false. Only the ComboFrame branch of addComponents
	 * uses it.
	 */
	private boolean isInMMParentView() {
		Container parent = getParentContainer().getParent();
		while (parent != null) {
			parent = parent.getParent();
			if (parent instanceof MMParentView)
				return true;
		}

		return false;
	}

	protected void addComponents(Collection<String> selectedPlugins, int gapSize) {
		JPanel mainPanel = new JPanel(new BorderLayout());
		Border border = ViewUtil.getTitleBorder(USER_ACTION_TITLE);
		mainPanel.setBorder(BorderFactory.createCompoundBorder(border,
				new EmptyBorder(0, gapSize, 0, gapSize)));

		JPanel listPanel = new JPanel(new BorderLayout());
		// hot key panel type depends on the hosting frame and allowed plugins
		int hotKeyType = 2;
		ILFrame frame = View.getParentILFrame(getParentContainer());
		OEMasterView oeMasterView = getOEMasterView(getParentContainer());
		if (((frame instanceof OEParentFrame) || oeMasterView != null)
				&& allowedPlugins.contains(OrderChangeTicketAction.class)) {
			hotKeyType = 8;
		} else if (((frame instanceof OEMMParentFrame)
				|| (frame instanceof MMFrame) || (frame instanceof ComboFrame && isInMMParentView()))
				&& allowedPlugins.contains(OrderAction.class)
				&& allowedPlugins.contains(OrderChangeTicketAction.class)) {
			hotKeyType = 8;
		} else if (frame instanceof DepthTicketFrame) {
			hotKeyType = 0;
		} else if (getParentContainer() instanceof CBAccountActionButtonListPanel) {
			hotKeyType = 10;
		} else if (allowedPlugins.contains(AccountAction.class)) {
			hotKeyType = 0;
		}else if(allowedPlugins.contains(AllocationBunchingAction.class)){
			hotKeyType = 0;
		}

		// Two HotKeyPanel constructors: one built from the NeoActionSupport, the other from the
		// allowed plugin classes.
		if (supported != null) {
			hotKeyPanel = new HotKeyPanel(hotKeyType, pluginVarietyClass, frame,
					supported);
		} else {
			hotKeyPanel = new HotKeyPanel(hotKeyType,
					allowedPlugins, pluginVarietyClass, frame);
		}
		
		// Single selection keeps getSelectedNode, getFirstSelectedPlugin and getSelectedPlugins
		// consistent, since they all read one node.
		hotKeyPanel.getTable().setAllowMultipleSelection(false);

		listPanel.add(hotKeyPanel, BorderLayout.CENTER);

		JPanel buttonParentPanel = new JPanel(new BorderLayout());
		buttonParentPanel.setOpaque(false);

		JPanel buttonPanel = new JPanel();
		buttonPanel.setOpaque(false);
		BoxLayout layout = new BoxLayout(buttonPanel, BoxLayout.X_AXIS);

		// add new components
		addButton = createButton(ADD_BUTTON);
		removeButton = createButton(REMOVE_BUTTON);
		editButton = createButton(EDIT_BUTTON);
		duplicateButton = createButton(DUPLICATE_BUTTON);
		renameButton = createButton(RENAME_BUTTON);

		// The first row centres Add, Remove and Edit and then wraps; the second row centres
		// Duplicate and Rename.
		buttonPanel
				.setLayout(new MigLayout("center, insets 0, gap 0"));
		buttonPanel.add(addButton, "center, span3, split 3");
		buttonPanel.add(removeButton);
		buttonPanel.add(editButton, "wrap");
		buttonPanel.add(duplicateButton, "center, span 3, split 2");
		buttonPanel.add(renameButton);
		buttonParentPanel.add(buttonPanel, BorderLayout.CENTER);
		buttonParentPanel.add(Box.createVerticalStrut(5), BorderLayout.NORTH);
		buttonParentPanel.add(Box.createVerticalStrut(5), BorderLayout.SOUTH);
		mainPanel.add(listPanel, BorderLayout.CENTER);
		mainPanel.add(buttonParentPanel, BorderLayout.SOUTH);

		setLayout(new BorderLayout());
		add(mainPanel, BorderLayout.CENTER);
		// The initial selection waits until the hot-key panel is in place, because selectPlugin
		// drives its table.
		selectPlugins(selectedPlugins);
		nameComponents();
	}

	/**
	 * Gives the buttons fixed component names that do not change with the localized label text.
	 */
	private void nameComponents() {
		addButton.setName("button.add.action");
		removeButton.setName("button.remove.action");
		editButton.setName("button.edit.action");
		duplicateButton.setName("button.duplicate.action");
		renameButton.setName("button.rename.action");
	}

	/**
	 * Each label is a bundle prefix plus the variety name. For example, with the variety name
	 * "Action", the Add label is ALP_Add + "Action" + ALP_DotDotDot. Add, Edit and Rename get the
	 * dot suffix; Remove and Duplicate do not.
	 */
	protected void setupNames() {
		String dotdotdot = theStringBundle.getString("ALP_DotDotDot");

		// set mutable strings
		USER_ACTION_TITLE = theStringBundle.getString("ALP_Title")
				+ PLUGIN_VARIETY_NAME + theStringBundle.getString("ALP_Title_Part2");
		ADD_BUTTON = theStringBundle.getString("ALP_Add")
				+ PLUGIN_VARIETY_NAME + dotdotdot;
		REMOVE_BUTTON = theStringBundle.getString("ALP_Remove")
				+ PLUGIN_VARIETY_NAME;
		EDIT_BUTTON = theStringBundle.getString("ALP_Edit")
				+ PLUGIN_VARIETY_NAME + dotdotdot;
		DUPLICATE_BUTTON = theStringBundle.getString("ALP_Duplicate")
				+ PLUGIN_VARIETY_NAME;
		RENAME_BUTTON = theStringBundle.getString("ALP_Rename")
				+ PLUGIN_VARIETY_NAME + dotdotdot;
	}

	/**
	 * selects the plugin with the first non-null ID in the collection
	 * 
	 * @param selectedPlugins
	 *            list of plugin IDs
	 */
	public void selectPlugins(Collection<String> selectedPlugins) {
		// A null or empty collection leaves the current selection untouched.
		if (selectedPlugins != null && selectedPlugins.size() > 0) {
			Iterator<String> selectedIter = selectedPlugins.iterator();
			String firstSelectedID;
			// Skips null IDs. For example, [null, "b", "c"] selects "b", while a collection
			// holding only nulls returns without changing anything.
			do {
				if (!selectedIter.hasNext()) {
					return;
				}
				firstSelectedID = selectedIter.next();
			} while (firstSelectedID == null);
			// An ID the list does not know gives a null description, which makes selectPlugin
			// clear the table selection.
			NeoPluginDescription pluginDescription = getPluginNamedList()
					.getDescription(firstSelectedID);
			selectPlugin(pluginDescription);
		}
	}

	/**
	 * The table row is found by the description's toString(), while the definition panel receives
	 * getName().
	 */
	public void selectPlugin(NeoPluginDescription pluginDescription) {
		if (pluginDescription != null) {
			String searchName = pluginDescription.toString();
			hotKeyPanel.selectRowByName(searchName);
			if (parentPanel != null) {
				parentPanel.setActionNameText(pluginDescription.getName());
				parentPanel.adjustActionSelected(pluginDescription);
			}
		} else {
			hotKeyPanel.clearTableSelection();
		}
	}

	public HotKeyPanel getHotKeyPanel() {
		return hotKeyPanel;
	}

	/**
	 * Every button reports to this panel. Capping the maximum size at the preferred size stops the
	 * layout from stretching it.
	 */
	protected JButton createButton(String buttonTitle) {
		JButton button = new JButton(buttonTitle);
		button.setFont(buttonFont);
		button.addActionListener(this);
		button.setMaximumSize(button.getPreferredSize());
		return button;
	}

	/**
	 * 
	 * @return the selected plugin node if it is a leaf, otherwise null
	 */
	protected NeoPluginNode getSelectedNode() {
		NeoPluginNode selectedNode = null;
		
		ExtPropertyNode node = hotKeyPanel.getSelectedNode();
		// A non-plugin node or a folder node returns null, just like no selection, so every caller
		// treats null as nothing to act on.
		if (node != null  
				&& node instanceof NeoPluginNode
				&& node.isLeaf()) {
			selectedNode = (NeoPluginNode) node;
		}
		return selectedNode;
	}

	protected NeoPluginNamedList getPluginNamedList() {
		return pluginNamedList;
	}

	// ActionListener
	// /////////////////////////////////////////////////////////////
	@Override
	public void actionPerformed(ActionEvent e) {
		// A JButton whose action command is not set uses its label text, so the command equals one
		// of the label strings. Rename passes null so that the dialog asks for the new name.
		String command = e.getActionCommand();

		if (ADD_BUTTON.equals(command)) {
			doAddPlugin();
		} else if (REMOVE_BUTTON.equals(command)) {
			doRemovePlugin();
		} else if (EDIT_BUTTON.equals(command)) {
			doEdit();
		} else if (DUPLICATE_BUTTON.equals(command)) {
			doDuplicate();
		} else if (RENAME_BUTTON.equals(command)) {
			doRenamePlugin(null);
		}
	}

	/**
	 * Owner for message dialogs: the hosting ILFrame's window when there is one, otherwise the
	 * parent container. It is null only when there is no parent container, and JOptionPane then
	 * uses its default frame.
	 */
	private Component getParentComponent() {
		Component retval = null;

		if (getParentContainer() != null) {
			ILFrame frame = View.getParentILFrame(getParentContainer());
			if (frame != null) {
				retval = frame.getFrame();
			}
			if (retval == null) {
				retval = getParentContainer();
			}
		}

		return retval;
	}

	private void doEdit() {
		NeoPluginNode node = getSelectedNode(); // never a folder
		// Each null along the chain from node to description to plugin to attributes ends the
		// method silently; only a missing plugin shows the not-found message.
		if (node != null) {
			NeoPluginDescription pluginDescription = node.getDescription();
			if (pluginDescription != null) {
				NeoPlugin plugin = pluginDescription
						.getPlugin(pluginVarietyClass);
				if (plugin != null) {
					PluginAttributes pluginAttributes = plugin.getAttributes();
					if (pluginAttributes != null) {
						pluginDescription.getName();

						Container parentContainer = getParentContainer();
						ILFrame frame = View
								.getParentILFrame(parentContainer);
						if (frame != null) {
							// Attribute 65334 holds the hosting frame, or the container when there
							// is no frame, only while plugin.edit() runs; it is removed once that
							// call returns.
							pluginAttributes.put(65334, frame);
						} else {
							pluginAttributes.put(65334, parentContainer);
						}
						// Attribute 65128 receives the CBAccountActionButtonListPanel, reached
						// either directly or through the toggle panel's parent panel.
						if (parentContainer instanceof ActionToggleButtonPanel) {
							ActionButtonListPanel actionToggleButtonPanel = ((ActionToggleButtonPanel) parentContainer)
									.getParentPanel();
							if (actionToggleButtonPanel instanceof CBAccountActionButtonListPanel) {
								pluginAttributes.put(65128,
										actionToggleButtonPanel);
							}
						} else if (parentContainer instanceof CBAccountActionButtonListPanel) {
							pluginAttributes.put(65128, parentContainer);
						}

						plugin.edit();

						pluginAttributes.remove(Integer.valueOf(65334));

						// After editing, the tree is rebuilt, the plugin is reselected by name,
						// and the definition panel relabels its actions.
						hotKeyPanel.refreshPluginTree();
						hotKeyPanel.selectRowByName(pluginDescription.getName());

						parentPanel.updateActionNames();
					}
				} else {
					JOptionPane.showMessageDialog(getParentComponent(),
							PLUGIN_NOT_FOUND_ERROR);
				}
			}
		}
	}

	/**
	 * user requested to duplicate the plugin that is currently selected, so do
	 * it
	 */
	private void doDuplicate() {
		NeoPluginNode node = getSelectedNode(); // never a folder
		String actionName = "";
		String accountName = "";
		if (node != null) {
			NeoPluginDescription pluginDescription = node.getDescription();
			if (pluginDescription != null) {
				NeoPluginNamedList pluginNamedList = getPluginNamedList();

				NeoPlugin plugin = pluginDescription.getPlugin();
				NeoPluginDescription duplicatedPlugin;

				// Splits at the last " (". For example, "Bunch (X1)" gives index 5, actionName
				// "Bunch" and accountName " (X1)"; a name without " (" keeps an empty suffix. The
				// plugin briefly carries the base name while the list duplicates it, then gets its
				// full name back.
				if (plugin.getComponentVarietyClass() == AllocationBunchingAction.class) {
					String fullName = plugin.getName();
					int firstParen = fullName.lastIndexOf(" (");
					if (firstParen == -1) {
						actionName = fullName;
					} else {
						actionName = fullName.substring(0, firstParen);
						accountName = fullName.substring(firstParen);
					}
					plugin.setName(actionName);

					// The account suffix is also handed to the list's duplicate call.
					duplicatedPlugin = pluginNamedList.duplicate(
							pluginDescription, accountName);
					plugin.setName(fullName);
					if (duplicatedPlugin != null) {
						String duplicateName = duplicatedPlugin.getName();
						// The copy's name gets the same account suffix that was stripped from the
						// source.
						duplicateName = duplicateName + accountName;
						duplicatedPlugin.getPlugin().setName(duplicateName);
					}
				} else {
					duplicatedPlugin = pluginNamedList
							.duplicate(pluginDescription);
				}

				// A null result from duplicate shows the not-found message instead of a selection
				// change.
				if (duplicatedPlugin != null) {
					/* refresh the plugins tree */
					hotKeyPanel.refreshPluginTree();

					hotKeyPanel.selectRowByName(duplicatedPlugin.getName());
				} else {
					JOptionPane.showMessageDialog(getParentComponent(),
							PLUGIN_NOT_FOUND_ERROR);
				}
			}
		}
	}

	private void doRemovePlugin() {
		NeoPluginNode removeNode = getSelectedNode(); // never a folder
		if (removeNode != null) {
			NeoPluginDescription pluginDescription = removeNode
					.getDescription();
			if (pluginDescription != null) {
				// The prompt reads ALP_RemovePrompt + variety name + 'name' ?. Only YES removes;
				// NO or closing the dialog leaves everything as it is.
				String dialogTitle = theStringBundle.getString("ALP_Remove")
						+ PLUGIN_VARIETY_NAME;
				String msg = theStringBundle.getString("ALP_RemovePrompt")
						+ PLUGIN_VARIETY_NAME
						+ " \'"
						+ pluginDescription.getName() + "'" + " ?";

				int option = JOptionPane.showConfirmDialog(this, msg,
						dialogTitle, JOptionPane.YES_NO_OPTION);

				if (option == JOptionPane.YES_OPTION) {
					removePlugin(pluginDescription, removeNode);
				}
			}
		}
	}

	/**
	 * removes the plugin from the data model and from the UI
	 * 
	 * @param pluginDescription
	 *            plugin to remove
	 * @param removeNode
	 *            tree node of the plugin
	 */
	public void removePlugin(NeoPluginDescription pluginDescription,
			NeoPluginNode removeNode) {
		NeoPluginNamedList pluginNamedList = getPluginNamedList();
		// The plugin is deleted from the data model first, then from the UI.
		pluginNamedList.delete(pluginDescription);

		removePluginFromPanels(pluginDescription, removeNode);
	}

	/**
	 * removes all references to plugin from UI
	 * 
	 * @param pluginDescription
	 *            description of plugin to remove
	 * @param removeNode
	 *            tree node of the plugin
	 */
	public void removePluginFromPanels(NeoPluginDescription pluginDescription,
			NeoPluginNode removeNode) {
		// Removes the tree node and deletes the node's ActionProperties, then lets the definition
		// panel drop the action and refresh its selection and buttons. Being public, it can update
		// the UI without touching the list.
		hotKeyPanel.removeTreeNode(removeNode);

		ActionProperties.deleteProperties(removeNode.getExtendedProperties());

		if (parentPanel != null) {
			parentPanel.deleteAction(pluginDescription);
			parentPanel.adjustActionSelected();
			parentPanel.adjustButton();
		}
	}

	private void doAddPlugin() {
		try {
			ILFrame parentFrame = View.getParentILFrame(getParentContainer(),
					true);
			// The dialog is constructed and then queried for what it created. A non-null plugin
			// causes a tree refresh, a lookup by ID and selection by toString(). Any exception is
			// printed and swallowed, leaving the panel unchanged.
			ActionCreateDialog createDialog = new ActionCreateDialog(
					parentFrame, this, ILLEGAL_PLUGIN_NAMES, allowedPlugins);
			NeoPlugin createdPlugin = createDialog.getCreatedPlugin();
			if (createdPlugin != null) {
				hotKeyPanel.refreshPluginTree();
				NeoPluginNamedList pluginNamedList = getPluginNamedList();
				NeoPluginDescription pluginDescription = pluginNamedList
						.getDescription(createdPlugin.getID());
				if (pluginDescription != null) {
					hotKeyPanel.selectRowByName(pluginDescription.toString());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void doRenamePlugin(String newName) {
		NeoPluginNode renameNode = getSelectedNode();
		if (renameNode != null) {
			NeoPluginDescription pluginDescription = renameNode.getDescription();
			if (pluginDescription != null) {

				String fullName = "";
				String accountName = "";
				String actionName = "";
				NeoPlugin plugin = pluginDescription.getPlugin();

				// allocation bunching names carry an account suffix " (...)"
				if (plugin.getComponentVarietyClass() == AllocationBunchingAction.class) {
					fullName = plugin.getName();
					int firstParen = fullName.lastIndexOf(" (");
					if (firstParen == -1) {
						actionName = fullName;
					} else {
						actionName = fullName.substring(0, firstParen);
						accountName = fullName.substring(firstParen);
					}
					// The plugin carries its base name while the rename dialog is open. The cancel
					// and name-conflict branches below put the full name back.
					plugin.setName(actionName);
				}
				NeoPluginNamedList pluginNamedList = getPluginNamedList();

				boolean haveName = false;
				// A non-empty newName skips the dialog; null or an empty name opens it.
				if (newName != null && !newName.isEmpty()) {
					haveName = true;
				} else {
					PluginRenameDialog dialog = new PluginRenameDialog(
							View.getParentDialog(this),
							pluginDescription.getName(), PLUGIN_VARIETY_NAME,
							true, ILLEGAL_PLUGIN_NAMES);
					if (dialog.getOkButtonClicked()) {
						haveName = true;
						newName = dialog.getNewName();
					}
				}
				if (haveName) {
					// The conflict check runs on the full name. For example, renaming "Bunch (X1)"
					// to "Main" checks "Main (X1)".
					if (plugin.getComponentVarietyClass() == AllocationBunchingAction.class) {
						newName = newName + accountName;
					}
					// see if a plugin already using this name
					boolean exists = pluginNamedList.nameExist(newName);
					// Reserved names are checked only when the list does not already hold the
					// name.
					if (exists == false && ILLEGAL_PLUGIN_NAMES != null) {
						for (int i = 0; i < ILLEGAL_PLUGIN_NAMES.length; i++) {
							if (newName.equals(ILLEGAL_PLUGIN_NAMES[i])) {
								exists = true;
								break;
							}
						}
					}
					if (exists == true) {
						// user supplied an already used name
						JOptionPane.showMessageDialog(this,
								NAME_CONFLICT_PROMPT);
						// On a conflict, only allocation bunching plugins need their full name
						// restored; other plugins were never changed.
						if (plugin.getComponentVarietyClass() == AllocationBunchingAction.class) {
							plugin.setName(fullName);
						}
					} else {
						// update the property key of the plugin's
						// ExtendedProperties to the new name
						ExtendedProperties extProps = renameNode
								.getExtendedProperties();
						if (extProps != null) {
							extProps.setPropertyKey(newName);
						}

						// update any ActionProperties that are using this
						// plugin's name
						Map<String, ActionProperties> actionMap = ActionProperties
								.getActionPropertyMap();
						if (actionMap != null) {
							Object value = actionMap.remove(pluginDescription
									.getName());
							if (value != null) {
								actionMap.put(newName,
										(ActionProperties) value);
							}
						}
						pluginDescription.getName();
						// rename() returns the renamed description; a null result skips the UI
						// refresh.
						pluginDescription = pluginNamedList.rename(
								pluginDescription, newName);
						if (pluginDescription != null) {
							hotKeyPanel.refreshPluginTree();
							hotKeyPanel.selectRowByName(pluginDescription.getName());
							if (parentPanel != null) {
								parentPanel.getActionNameText().setText(
										pluginDescription.getName());

								parentPanel.updateActionNames();
							}
						}
					}
				}else{
					// A cancelled dialog puts the full name, including its suffix, back on the
					// plugin.
					if (plugin.getComponentVarietyClass() == AllocationBunchingAction.class) {
						plugin.setName(fullName);
					}
				}

			}
		}
	}

	// /////////////////////////////////////////////////////////////////////
	/**
	 * enforces rule that when no plugin is selected, add is OK, but the
	 * other functions are disabled
	 */
	protected void adjustButtons() {
		// Add is never changed here, so it stays enabled. For example, a system plugin selected
		// while system actions are off leaves only Add and Duplicate enabled, and no leaf
		// selection leaves only Add.
		boolean enabled = true;
		boolean system = false;
		NeoPluginNode node = getSelectedNode();
		if (node == null) {
			enabled = false;
		} else {
			system = node.getDescription().isSystem()
					&& !NeoPlugin.getIsSystemActions();
		}
		removeButton.setEnabled(enabled && !system);
		editButton.setEnabled(enabled && !system);
		duplicateButton.setEnabled(enabled);
		renameButton.setEnabled(enabled && !system);
		
		// For a selected MultiAllocationAction hosted in an ABCMainFrame, Edit is turned off and
		// the accounts for the number in attribute 60 are requested. allocationAccountsDone turns
		// Edit back on.
		if(allowedPlugins.contains(AllocationBunchingAction.class)){
			NeoPluginDescription pluginDesc = getFirstSelectedPlugin();
			if(pluginDesc != null){
				NeoPlugin plugin = pluginDesc.getPlugin();
				if(plugin instanceof MultiAllocationAction){
					PluginAttributes attributes = plugin.getAttributes();
					if(attributes != null){
						// Attribute 60 is cast to IntegerAttribute; when it is missing, the lookup
						// is skipped.
						IntegerAttribute accountNumAttribute = (IntegerAttribute)attributes.get(60);
						if(accountNumAttribute != null){
							int acctNum = accountNumAttribute.getInteger();
							ILFrame frame = View.getParentILFrame(getParentContainer());
							if(frame instanceof ABCMainFrame){
								// edit stays disabled until the allocation accounts arrive
								editButton.setEnabled(false);
								((ABCMainFrame)frame).getMainView().getActionABCommissionMapHandler().addAllocationAccountsDoneListener(this);
								((ABCMainFrame)frame).getMainView().getActionABCommissionMapHandler().addAllocationListeners();
								((ABCMainFrame)frame).getMainView().getActionABCommissionMapHandler().requestAllocationAccounts(acctNum);
							} 
						}
					}
				}
			}
		}
	}

	@Override
	public void allocationAccountsDone() {
		// The listener is removed first, so a later notification is not handled by this panel
		// until adjustButtons registers it again.
		ILFrame frame = View.getParentILFrame(getParentContainer());
		if(frame instanceof ABCMainFrame){
			((ABCMainFrame)frame).getMainView().getActionABCommissionMapHandler().removeAllocationAccountsDoneListener(this);
			// The button update is deferred to the Swing event thread. No selection gives false,
			// so Edit stays disabled.
			SwingUtilities.invokeLater(()->{
				// Edit is re-enabled whenever a leaf plugin that is not read-only is selected.
				NeoPluginNode node = getSelectedNode();
				boolean enabled = (node != null) && !(node.getDescription().isSystem()
						&& !NeoPlugin.getIsSystemActions());
				editButton.setEnabled(enabled);
			});
		}
		
	}

	/**
	 * @return description of the selected plugin, or null if none is selected
	 */
	public NeoPluginDescription getFirstSelectedPlugin() {
		// The instanceof test also turns a null description into a null result.
		NeoPluginDescription selectedValue = null;
		NeoPluginNode node = getSelectedNode();
		if (node != null) {
			Object obj = node.getDescription();
			if (obj instanceof NeoPluginDescription) {
				selectedValue = (NeoPluginDescription) obj;
			}
		}
		return selectedValue;
	}

	/**
	 * @return array holding the selected plugin description (or null)
	 */
	public Object[] getSelectedPlugins() {
		// The array always has length 1; its only element is null when nothing is selected.
		Object[] objectArray = { getFirstSelectedPlugin() };
		return objectArray;
	}

	public void saveHotKeys() {
		// Table edits are committed only when the allowed set is accepted as an order type or
		// includes ExtendedProperties; otherwise this call does nothing.
		if (ActionButtonDefinitionDialog
				.isOrderTypeAccepted(allowedPlugins)
				|| allowedPlugins.contains(ExtendedProperties.class)) {
			hotKeyPanel.commitProperties();
		}
	}

	@Override
	public void selectionChanged(ExtendedProperties extendedProperties,
			int tableRowIndex, DefaultMutableTreeNode currentNodeSelection) {
		// Ignores its arguments and rereads the selection from the hot-key panel.
		adjustButtons();
		if (parentPanel != null) {
			parentPanel.adjustActionSelected();
			parentPanel.adjustButton();
		}
	}
	
	public OEMasterView getOEMasterView(Object comp){
		// Tests the component itself first, then each ancestor. A non-Component argument, or no
		// OEMasterView anywhere on the chain, returns null.
		if(comp instanceof Component){
			Component c = (Component)comp;
			while(c != null){
				if(c instanceof OEMasterView){
					return (OEMasterView)c;
				}
				c = c.getParent();
			}
		}
		return null;
	}

	public Container getParentContainer() {
		return parentContainer;
	}

	/**
	 * Changing this affects later lookups of the hosting frame and the dialog owner, but the
	 * hot-key type chosen in addComponents stays as it is.
	 */
	public void setParentContainer(Container parentContainer) {
		this.parentContainer = parentContainer;
	}
}
