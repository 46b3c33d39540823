package com.rentazo.fa.view;

import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oc.OptionChain;
import com.rentazo.fa.data.oc.OptionConflictData;
import com.rentazo.fa.data.oc.OptionConflictNode;
import com.rentazo.fa.data.oc.OptionData;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.ExchangeCode;
import com.rentazo.util.ScaleUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.SecondaryLoop;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * OptionConflictResolutionDialog This dialog is used to determine which option data issuers should be used when multiple exist for the same symbol.
 */

@SuppressWarnings("serial")
public class OptionConflictResolutionDialog extends NDialog implements ActionListener
{
	private static ResourceHandler theStringBundle = ResourceManager
			.getResourceHandler(IdeaLinkBundle.class, IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
	private static final String OK_STRING = theStringBundle.getString("OK_Str");
	private static final String CANCEL_STRING = theStringBundle.getString("Cancel_Str");
	private static final String TITLE_STR = theStringBundle.getString("OCRD_SymbolConflicts_Title");
	private static final String ALWAYS_USE_SELECTED_STR = theStringBundle.getString("SCRD_AlwaysUseSelected");
	private static final String ALWAYS_USE_SELECTED_OPTION_TIP = theStringBundle.getString("OCRD_AlwaysUseSelectedTip");
	private static final String MULT_OPTION_EXCH_MSG = theStringBundle.getString("OCRD_PromptMessage");
	private static final String MULT_OPTION_EXCH_CYCLE_MSG = theStringBundle.getString("OCRD_PromptMessageError");
	private static final String ALL_OPTIONS_STR = theStringBundle.getString("OCRD_AllOptions");

	private JLabel messageLabel;
	private JTree treeList;
	private JCheckBox alwaysUseSelectedCB;
	private JPanel mainPanel = null;
	private JButton okButton;
	private boolean okButtonClicked = false;

	private SymbolData symbolData;
	private OptionChain optionChain;
	private OptionConflictData conflictData;

	private OptionData cycledOptionData;
	private JDialog parentDialog = null;
	private ILFrame parentFrame = null;
	private boolean parentAlwaysOnTop = false;

	// Contains list for secondary loops to handle modal dialog that will still block
	private ArrayList<SecondaryLoop> loopList = new ArrayList<>();

	/**
	 * Construct dialog that displays tree structure of a symbols different option conflicts.
	 * 
	 * @param parent
	 *            parent container.
	 * @param symbolData
	 *            symbol for this dialog.
	 * @param optionChain
	 *            option data information for this symbol.
	 * @param conflictData
	 *            list of the conflict data.
	 * @param cycledOptionData
	 *            the optionData that was filtered when cycling options for an underlying symbol.
	 *            <p>
	 *            The cycledOptionData is optional. When displayed, the dialogs messages are slightly different. If cycledOptionData is null, than addToOptionConflictData should be used to append
	 *            additional data to the conflict data, and setCycledOptionData set the cycledOptionData.
	 */
	public OptionConflictResolutionDialog(Container parent, SymbolData symbolData, OptionChain optionChain, OptionConflictData conflictData, OptionData cycledOptionData)
	{
		super(parent, TITLE_STR, true);

		this.symbolData = symbolData;
		this.optionChain = optionChain;
		this.conflictData = conflictData;
		this.cycledOptionData = cycledOptionData;

		this.setIconImages(ImageUtil.getProgramIcons());

		// create buttons
		okButton = new JButton(OK_STRING);
		okButton.addActionListener(this);
		okButton.setOpaque(false);
		okButton.setName("button.ok");

		JButton cancelButton = new JButton(CANCEL_STRING);
		cancelButton.addActionListener(this);
		cancelButton.setOpaque(false);
		cancelButton.setName("button.cancel");

		List<JButton> buttonList = new ArrayList<>();
		buttonList.add(okButton);
		buttonList.add(cancelButton);

		JPanel buttonPanel = createButtonPanelNew(buttonList, false);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);

		addComponents();

		View.changeFontStatic(getContentPane(), LAFSettings.getDialogFont());

		pack();
		setDefaultLocation(parent);

		installKeyboardActions(okButton, cancelButton);

		// This runs after the tree is built so that a preset selection enables OK right away.
		checkOkButton();

		// Disable always on top setting to allow dialog to be in front and then restore
		// after dialog close.
		parentDialog = View.getParentDialog(parent);
		// A parent dialog takes priority over a parent frame. Only the window chosen here has its
		// always-on-top flag saved and later restored.
		if (parentDialog != null)
		{
			parentAlwaysOnTop = parentDialog.isAlwaysOnTop();
			parentDialog.setAlwaysOnTop(false);
		}
		else
		{
			parentFrame = View.getParentILFrame(parent);
			if (parentFrame != null)
			{
				parentAlwaysOnTop = parentFrame.isAlwaysOnTop();
				parentFrame.setAlwaysOnTop(false);
			}
		}

		// Force this dialog to the front and keep it on top.
		toFront();
		// This dialog is raised and pinned on top, because the parent's own always-on-top flag was
		// just cleared.
		setAlwaysOnTop(true);
	}

	/**
	 * Display dialog and block code until dialog no longer visible.
	 */
	public void setVisibleOrBlock()
	{
		// The message is refreshed before showing, because the cycled option or the saved
		// selection may have changed since the dialog was built.
		messageLabel.setText(getDialogMessage());

		if (!isVisible()) // This is not a blocking call
		{
			setVisible(true);
		}
		else // dialog should already be visible, so block on it
		{
			// Calling setVisible again on a dialog that is already showing would not hold this
			// caller. A secondary loop keeps dispatching events while the caller waits here, and
			// dispose() exits every loop in loopList. The event queue is looked up in a privileged
			// block so the lookup still works under a security manager.
			EventQueue eventQueue = AccessController.doPrivileged
					(
							new PrivilegedAction<EventQueue>()
					{
						@Override
						public EventQueue run()
						{
							return Toolkit.getDefaultToolkit().getSystemEventQueue();
						}
					}
					);

			SecondaryLoop secondaryLoop = eventQueue.createSecondaryLoop();
			loopList.add(secondaryLoop);
			// enter() returns false when the loop could not be started, and the caller then
			// continues at once instead of waiting for the dialog to close.
			if (!secondaryLoop.enter())
			{
				// TODO: log error
			}
		}
	}

	private void addComponents()
	{
		// create info label
		messageLabel = new JLabel(getDialogMessage());

		TreeModel treeModel = buildTreeModel();
		treeList = new JTree(treeModel)
		{
			// Collapse requests are dropped, so once expandAll() has run the tree stays fully
			// expanded. The user cannot hide a checkbox that still carries a state.
			@Override
			protected void setExpandedState(TreePath path, boolean state)
			{
				// Ignore all collapse calls.
				if (state)
				{
					super.setExpandedState(path, state);
				}
			}
		};
		JScrollPane scrollPane = new JScrollPane(treeList);

		// Expand all nodes
		expandAll();

		CheckBoxNodeRenderer renderer = new CheckBoxNodeRenderer();
		treeList.setCellRenderer(renderer);
		treeList.setCellEditor(new CheckBoxNodeEditor(treeList));
		treeList.setEditable(true);

		alwaysUseSelectedCB = new JCheckBox(ALWAYS_USE_SELECTED_STR);
		alwaysUseSelectedCB.setToolTipText(ALWAYS_USE_SELECTED_OPTION_TIP);
		alwaysUseSelectedCB.setName("checkbox.add.to.market.data.pref");
		mainPanel = new JPanel(new BorderLayout(5, 5));
		mainPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
		mainPanel.add(messageLabel, BorderLayout.NORTH);
		mainPanel.add(scrollPane, BorderLayout.CENTER);
		mainPanel.add(alwaysUseSelectedCB, BorderLayout.SOUTH);

		View.changeFontStatic(mainPanel, LAFSettings.getDialogFont());

		NSwingUtils.initRowHeight(treeList, LAFSettings.getDialogFont());

		int textAreaWidth = messageLabel.getPreferredSize().width;
		int checkBoxWidth = alwaysUseSelectedCB.getPreferredSize().width;

		// The width fits the wider of the message plus 60 and the checkbox plus 20, both scaled.
		// For example, a 400 wide label and a 300 wide checkbox at scale 1 give max(460, 320) =
		// 460. The height is a fixed 260, scaled.
		int prefW = Math.max((textAreaWidth + ScaleUtil.deriveSize(60)), (checkBoxWidth + ScaleUtil.deriveSize(20)));
		int prefH = ScaleUtil.deriveSize(260);

		mainPanel.setPreferredSize(new Dimension(prefW, prefH));

		getContentPane().add(mainPanel, BorderLayout.CENTER);
	}

	/**
	 * Returns the dialog message.
	 * <p>
	 * Note: If the cycled option is not null and it is filtered by the filter list for this option chain, than the dialog should display a different message.
	 * 
	 * @return the dialog message.
	 */
	private String getDialogMessage()
	{
		String message;
		// The cycle message is used only when the cycled option is rejected by the user's saved
		// conflict data. It takes a third argument, the option's display symbol.
		if(cycledOptionData != null && isOptionDataFiltered(cycledOptionData))
		{
			// Set label to error message
			message = MessageFormat.format(MULT_OPTION_EXCH_CYCLE_MSG, getIssuer(), getExchangeDescription(), cycledOptionData.getDisplaySymbolString());
		}
		else
		{
			message = MessageFormat.format(MULT_OPTION_EXCH_MSG, getIssuer(), getExchangeDescription());
		}
		return message;
	}

	@Override
	public void dispose()
	{
		// Every caller still waiting in setVisibleOrBlock is released here. One loop is added per
		// blocked call, so several callers may be waiting at once.
		for(SecondaryLoop loop : loopList)
		{
			loop.exit();
		}

		if(parentDialog != null)
		{
			// The flag is restored only if it was set, since the constructor only ever cleared it.
			if(parentAlwaysOnTop)
			{
				parentDialog.setAlwaysOnTop(parentAlwaysOnTop);
			}
			parentDialog.toFront();
		}
		else if(parentFrame != null)
		{
			if(parentAlwaysOnTop)
			{
				parentFrame.setAlwaysOnTop(parentAlwaysOnTop);
			}
			parentFrame.toFront();
		}

		// The loops are exited and the parent is restored before the window is disposed.
		super.dispose();
	}

	/**
	 * Add the contents of the OptionConflictData into the current conflict data collection.
	 * 
	 * @param conflictData
	 *            the option conflict data to add, which usually contains new items to add to current conflict data list.
	 */
	public void addToOptionConflictData(OptionConflictData conflictData)
	{
		// Only update the tree if the new conflict data increases the list size.
		List<OptionConflictNode> preAddList = this.conflictData.getNodes();
		int preAddSize = preAddList != null ? preAddList.size() : 0;

		this.conflictData.add(conflictData);

		List<OptionConflictNode> nodes = this.conflictData.getNodes();
		int postAddSize = preAddList != null ? preAddList.size() : 0;

		if(postAddSize > preAddSize)
		{
			// Rebuilding reapplies the preset selection from the option chain, so checkbox changes
			// not yet saved are overwritten. A new model starts collapsed, so it is expanded
			// again.
			TreeModel treeModel = buildTreeModel();
			treeList.setModel(treeModel);
			expandAll();
		}
	}

	/**
	 * Sets the OptionData that was filtered out when cycling options and updates the message label accordingly.
	 * 
	 * @param cycledOptionData
	 *            OptionData that is filtered out.
	 */
	public void setCycledOptionData(OptionData cycledOptionData)
	{
		this.cycledOptionData = cycledOptionData;

		// Based on the value of the cycledOptionData and the detected error in the option chain create display message.
		String message;
		if(cycledOptionData != null && isOptionDataFiltered(cycledOptionData))
		{
			// Set label to error message
			message = MessageFormat.format(MULT_OPTION_EXCH_CYCLE_MSG, getIssuer(), getExchangeDescription(), cycledOptionData.getDisplaySymbolString());
		}
		else
		{
			message = MessageFormat.format(MULT_OPTION_EXCH_MSG, getIssuer(), getExchangeDescription());
		}
		// Update the message label
		messageLabel.setText(message);
	}

	/**
	 * Retrieves the conflict nodes currently selected in the dialog's tree.
	 * 
	 * @return OptionConflictData that represents the users selected option data conflict nodes.
	 */
	public OptionConflictData getSelectedConflictData()
	{
		// Create data
		OptionConflictData returnData = new OptionConflictData();

		// Create list to temporarily hold new conflict node list
		ArrayList<OptionConflictNode> foundList = new ArrayList<>();

		// Get root of tree.
		Object root = treeList.getModel().getRoot();
		if(root instanceof TreeNode)
		{
			TreeNode node = (TreeNode)root;
			parseNode(node, foundList);
		}

		// Add list to return data
		returnData.add(foundList);
		return returnData;
	}

	private void parseNode(TreeNode node, List<OptionConflictNode> list)
	{
		// Process parent node
		if(node instanceof DefaultMutableTreeNode)
		{
			// Get user Object
			Object data = ((DefaultMutableTreeNode)node).getUserObject();
			if(data instanceof ConflictNodeVector)
			{
				ConflictNodeVector conflict = (ConflictNodeVector)data;
				// A checked node is taken whole and its children are not visited, so only the
				// highest checked nodes are returned. With "All" checked, the result holds just
				// the first conflict node. With one exchange checked, it holds that exchange node
				// and none of its roots.
				if(conflict.getConflictNode().isSelected())
				{
					list.add(conflict.getConflictNode());
				}
				else
				{
					parseChildren(node, list);
				}
			}
		}
	}

	private void parseChildren(TreeNode node, List<OptionConflictNode> list)
	{
		if(node.getChildCount() > 0)
		{
			for(int i = 0; i < node.getChildCount(); i++)
			{
				// Process child node
				TreeNode child = node.getChildAt(i);
				parseNode(child, list);
			}
		}
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		boolean doDispose = true;
		String command = e.getActionCommand();
		// A JButton's action command defaults to its label, so OK is recognised by its text. Any
		// other command counts as cancel.
		if(OK_STRING.equals(command))
		{
			okButtonClicked = true;
			// should we always add?
			if(alwaysUseSelectedCB.isSelected())
			{
				int symbolCount = 0;
				List<String> symbolsList = new ArrayList<>();
				SettingsCollection settingsCollection = UserData.getMasterUser().getSettingsCollection(0);
				String dataName = "OPTION_ROOT_CONFLICTS_DATA";
				SettingsData settingsData = settingsCollection.get(dataName);
				String issuerAndExchStr = getIssuer() + "|" + symbolData.getExchangeInt();
				if(settingsData != null)
				{
					symbolCount = settingsData.getInt("SymbolCount", 0);
					for(int i = 0; i < symbolCount; i++)
					{
						String conflictDataStr = settingsData.get("Symbol_" + i, "");
						String[] splitConflictData = conflictDataStr.split(",");
						// Entries are keyed by their first comma-separated field,
						// "issuer|exchangeInt", compared case-insensitively. An earlier entry for
						// the same issuer and exchange is dropped and replaced by the new one
						// below.
						if(!issuerAndExchStr.equalsIgnoreCase(splitConflictData[0]))
						{
							// add to list
							symbolsList.add(conflictDataStr);
						}
					}
				}
				OptionConflictData optionConflictData = getSelectedConflictData();
				// A stored entry reads, for example, "ABC|5,<saved conflict data>" for issuer ABC
				// on exchange 5.
				symbolsList.add(issuerAndExchStr + "," + optionConflictData.toSaveString());
				// Sorting the whole strings orders entries by their issuer|exchange key. The
				// settings are then rewritten in full as SymbolCount plus Symbol_0 through
				// Symbol_(count-1).
				Collections.sort(symbolsList);
				symbolCount = symbolsList.size();
				settingsData = new SettingsData(0, dataName);

				settingsData.putInt("SymbolCount", symbolCount);

				for(int i = 0; i < symbolCount; i++)
				{
					settingsData.put("Symbol_" + i, symbolsList.get(i));
				}

				UserData.getMasterUser().saveSetting(settingsData);
			}
		}
		else
		{
			okButtonClicked = false;
		}

		if(doDispose)
		{
			dispose();
		}
	}

	/**
	 * Indicates if the user clicked OK when closing this dialog.
	 * 
	 * @return true if OK was clicked, or false if not selected or canceled was selected.
	 */
	public boolean okButtonClicked()
	{
		return okButtonClicked;
	} // end okButtonClicked

	// Enable or disable the ok button based on whether any conflict node is selected.
	private void checkOkButton()
	{
		OptionConflictData conflictData = getSelectedConflictData();
		// OK is enabled only when at least one node is checked, so an empty selection can never be
		// saved.
		boolean enabled = (conflictData != null && conflictData.getNodes() != null && conflictData.getNodes().size() > 0);
		okButton.setEnabled(enabled);
	}

	private String getIssuer()
	{
		SymbolAttributeData issuer = symbolData.getAttribute(1589);
		if(issuer != null)
		{
			return issuer.toString();
		}
		else
		{
			// When the attribute is absent, the preferred symbol string is shown in place of the
			// issuer.
			return symbolData.getPreferredSymbolString();
		}
	}

	private String getExchangeDescription()
	{
		ExchangeCode exchange = ExchangeCode.getExchangeCode(symbolData.getExchangeInt());
		if(exchange != null)
		{
			return exchange.getExchangeName();
		}
		else
		{
			// A null here is formatted by MessageFormat as the text "null".
			return null;
		}
	}

	private void expandAll()
	{
		int row = 0;
		// getRowCount() is read again on every pass because expanding a row adds its children as
		// new rows. Nested levels are therefore opened in the same loop.
		while(row < treeList.getRowCount())
		{
			treeList.expandRow(row++);
		}
	}

	private TreeModel buildTreeModel()
	{
		// Get the current available OptionChain conflict data and use this to configure which nodes should be selected during the tree build process.
		List<OptionConflictNode> currentNodes;

		if(optionChain != null)
		{
			OptionConflictData currentConflictData = optionChain.getUserSelectedConflictData();
			if(currentConflictData != null)
				currentNodes = currentConflictData.getNodes();
			else
				currentNodes = new ArrayList<>();
		}
		else
		{
			currentNodes = new ArrayList<>();
		}

		// create a list of symbol nodes and collapse into a set of symbol : exchange pairs.
		List<OptionConflictNode> nodes = conflictData.getNodes();
		ConflictNodeVector exchangeNode = null;
		ConflictNodeVector symbolNode = null;

		// Create root "All Options" node from the first conflict node.
		NamedVector rootNode = new NamedVector("root");
		// The first conflict node is always treated as the "All options" node. This needs
		// conflictData to hold at least one node, since get(0) on an empty list throws
		// IndexOutOfBoundsException.
		OptionConflictNode allConflictNode = nodes.get(0);
		ConflictNodeVector allNode = new ConflictNodeVector(ALL_OPTIONS_STR, allConflictNode);
		// Selection is written straight into the shared OptionConflictNode objects of
		// conflictData. It is preset from the option chain's saved user selection, compared with
		// contains().
		allConflictNode.setSelected(currentNodes.contains(allConflictNode));
		rootNode.add(allNode);

		// Once option nodes setup, they need to be added to the exchange vector
		for(int i = 1; i < nodes.size(); i++)
		{
			// The remaining nodes are read in order: each EXCHANGE node starts a group, and the
			// ROOT nodes after it belong to that group. A ROOT node seen before any EXCHANGE node
			// is skipped, and other node types are ignored.
			OptionConflictNode node = nodes.get(i);

			// check to see if option nodes is selected by default.
			node.setSelected(currentNodes.contains(node));

			// Each exchange string
			if(node.getNodeType() == OptionConflictData.NodeType.EXCHANGE)
			{
				if(exchangeNode != null)
				{
					// Add previous exchange node to the 'All' node.
					exchangeNode.setSelected(exchangeNode.isSelected() || allNode.isSelected());
					allNode.add(exchangeNode);
				}

				// reset new exchange node
				ExchangeCode exchange = ExchangeCode.getExchangeCode(node.getExchange());
				exchangeNode = new ConflictNodeVector(exchange != null ? exchange.getExchangeDescription() : String.valueOf(node.getExchange()), node);
			}
			else if(node.getNodeType() == OptionConflictData.NodeType.ROOT && exchangeNode != null)
			{
				symbolNode = new ConflictNodeVector(node.getRootString(), node);
				// A checked ancestor checks its descendants while the tree is built. If "All" is
				// checked, every exchange and root starts checked as well.
				symbolNode.setSelected(symbolNode.isSelected() || exchangeNode.isSelected() || allNode.isSelected());
				exchangeNode.add(symbolNode);
			}
		}
		// Add last exchange node
		if(exchangeNode != null)
		{
			// Add exchange to the 'All' node.
			exchangeNode.setSelected(exchangeNode.isSelected() || allNode.isSelected());
			// Each exchange is added to "All" only when the next exchange starts or the loop ends.
			// Roots added before that still land inside it.
			allNode.add(exchangeNode);
		}

		// Create root node for tree model
		DefaultMutableTreeNode root = new DefaultMutableTreeNode(ALL_OPTIONS_STR);
		root.setUserObject(allNode);
		// createChildren wraps each nested Vector as a tree node whose user object is that
		// ConflictNodeVector. parseNode, the renderer and the editor all depend on that.
		JTree.DynamicUtilTreeNode.createChildren(root, allNode);

		return new DefaultTreeModel(root, false);
	}

	/**
	 * Checks to see if the cycledOptionData's option major root is a valid pattern within the list of conflict data.
	 * 
	 * @param cycledOptionData
	 *            The OptionData that was selected
	 * @return true if the cycledOptionData is determined to be invalid.
	 */
	private boolean isOptionDataFiltered(OptionData cycledOptionData)
	{
		// Extract OptionConflictData from user selection.
		OptionConflictData conflictData = optionChain != null ? optionChain.getUserSelectedConflictData() : null;

		// Check to see if there is an existing conflict data and if the cycled option is valid within the set of options.
		return (conflictData != null ? !conflictData.isValid(cycledOptionData) : false);
	}

	private void updateTreeSelected(DefaultMutableTreeNode node, boolean isSelected)
	{
		if(node != null)
		{
			// Unchecking also clears every ancestor, including the node itself, so a parent never
			// stays checked above an unchecked child. Checking never sets ancestors, even when all
			// siblings end up checked.
			if(!isSelected)
			{
				updateTreeParent(node, isSelected);
			}

			// Process all nodes below this node.
			updateTreeChildren(node, isSelected);
		}
	}

	/**
	 * Recursively iterates up the TreeNode to turn off (or on) the set of parent nodes.
	 * 
	 * @param node
	 *            TreeNode whose state and that of its ancestors is updated.
	 */
	private void updateTreeParent(TreeNode node, boolean isSelected)
	{
		updateTreeNodeState(node, isSelected);

		if(node.getParent() != null)
		{
			updateTreeParent(node.getParent(), isSelected);
		}
	}

	/**
	 * Recursively iterates down the TreeNode to turn off (or on) the set of child nodes.
	 * 
	 * @param node
	 *            TreeNode that is currently undergoing an adjustment by it's parental TreeNode, and thus all its child nodes need to be adjusted using the same check box value.
	 */
	private void updateTreeChildren(TreeNode node, boolean isSelected)
	{
		// Update nodes
		updateTreeNodeState(node, isSelected);

		// Process all nodes below this node.
		for(int i = 0; i < node.getChildCount(); i++)
		{
			TreeNode child = node.getChildAt(i);
			updateTreeChildren(child, isSelected);
		}
	}

	private void updateTreeNodeState(TreeNode node, boolean isSelected)
	{
		if(node instanceof DefaultMutableTreeNode)
		{
			DefaultMutableTreeNode defaultNode = (DefaultMutableTreeNode)node;
			if(defaultNode.getUserObject() instanceof ConflictNodeVector)
			{
				ConflictNodeVector nodeVector = (ConflictNodeVector)defaultNode.getUserObject();
				// The model is notified only on an actual change, which keeps repaint events down
				// to the nodes that flipped.
				if(nodeVector.isSelected() != isSelected)
				{
					nodeVector.setSelected(isSelected);

					// Notify the model so the tree reflects the check box change.
					TreePath treePath = new TreePath(defaultNode.getPath());
					treeList.getModel().valueForPathChanged(treePath, nodeVector);
				}
			}
		}
	}

	class CheckBoxNodeRenderer implements TreeCellRenderer
	{

		private JCheckBox leafRenderer = new JCheckBox();

		private Color selectionBorderColor, selectionForeground, selectionBackground, textForeground, textBackground;

		protected JCheckBox getLeafRenderer()
		{
			return leafRenderer;
		}

		public CheckBoxNodeRenderer()
		{
			Boolean booleanValue = (Boolean)UIManager.get("Tree.drawsFocusBorderAroundIcon");
			leafRenderer.setFocusPainted(booleanValue != null && booleanValue);

			selectionBorderColor = UIManager.getColor("Tree.selectionBorderColor");
			selectionForeground = UIManager.getColor("Tree.selectionForeground");
			selectionBackground = UIManager.getColor("Tree.selectionBackground");
			textForeground = UIManager.getColor("Tree.textForeground");
			textBackground = UIManager.getColor("Tree.textBackground");

			leafRenderer.setBorder(new EmptyBorder(0, 0, 0, 0));
		}

		@Override
		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus)
		{
			// This text is used only as a fallback for values that are not ConflictNodeVector
			// rows.
			String stringValue = tree.convertValueToText(value, selected, expanded, leaf, row, false);
			leafRenderer.setText(stringValue);
			// One checkbox is shared by every row, so its state is reset first. Rows without a
			// ConflictNodeVector then draw unchecked.
			leafRenderer.setSelected(false);

			leafRenderer.setEnabled(tree.isEnabled());

			leafRenderer.setFont(tree.getFont());

			if(selected)
			{
				leafRenderer.setForeground(selectionForeground);
				leafRenderer.setBackground(selectionBackground);
			}
			else
			{
				leafRenderer.setForeground(textForeground);
				leafRenderer.setBackground(textBackground);
			}

			if(value != null && value instanceof DefaultMutableTreeNode)
			{
				Object userObject = ((DefaultMutableTreeNode)value).getUserObject();
				((DefaultMutableTreeNode)value).getParent();
				if(userObject instanceof ConflictNodeVector)
				{
					ConflictNodeVector node = (ConflictNodeVector)userObject;
					OptionConflictNode conflictNode = node.getConflictNode();

					leafRenderer.setText(node.toString());
					leafRenderer.setSelected(conflictNode.isSelected());
				}
			}
			return leafRenderer;
		}
	}

	class CheckBoxNodeEditor extends AbstractCellEditor implements TreeCellEditor
	{
		CheckBoxNodeRenderer renderer = new CheckBoxNodeRenderer();

		DefaultMutableTreeNode treeNode;
		ConflictNodeVector node;
		ChangeEvent changeEvent = null;
		ItemListener activeItemListener = null;

		JTree tree;

		public CheckBoxNodeEditor(JTree tree)
		{
			this.tree = tree;
		}

		@Override
		public Object getCellEditorValue()
		{
			JCheckBox checkbox = renderer.getLeafRenderer();
			if(node != null)
			{
				boolean checked = checkbox.isSelected();
				// Changes spread up and down the tree first, then the edited node is set. After
				// that the OK button is updated from the new selection.
				updateTreeSelected(treeNode, checked);

				node.setSelected(checked);

				checkOkButton();

				return node;
			}
			return null;
		}

		@Override
		public boolean isCellEditable(EventObject event)
		{
			boolean returnValue = false;
			// Only mouse clicks on a ConflictNodeVector row start editing, so keyboard edit
			// triggers never open the editor.
			if(event instanceof MouseEvent)
			{
				MouseEvent mouseEvent = (MouseEvent)event;
				TreePath path = tree.getPathForLocation(mouseEvent.getX(), mouseEvent.getY());
				if(path != null)
				{
					Object node = path.getLastPathComponent();
					if(node != null && node instanceof DefaultMutableTreeNode)
					{
						DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode)node;
						Object userObject = treeNode.getUserObject();
						returnValue = userObject instanceof ConflictNodeVector;
					}
				}
			}
			return returnValue;
		}

		@Override
		public Component getTreeCellEditorComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row)
		{
			renderer.getLeafRenderer().removeItemListener(activeItemListener);
			Component editor = renderer.getTreeCellRendererComponent(tree, value, true, expanded, leaf, row, true);

			ItemListener itemListener = new ItemListener()
			{
				@Override
				public void itemStateChanged(ItemEvent itemEvent)
				{
					// Ending the edit on the item change makes a single click commit the new state
					// through getCellEditorValue().
					if(stopCellEditing())
					{
						fireEditingStopped();
					}
				}
			};
			if(editor instanceof JCheckBox)
			{
				activeItemListener = itemListener;
				((JCheckBox)editor).addItemListener(itemListener);
			}

			if(value != null && value instanceof DefaultMutableTreeNode)
			{
				treeNode = (DefaultMutableTreeNode)value;
				Object userObject = treeNode.getUserObject();
				if(userObject instanceof ConflictNodeVector)
				{
					node = (ConflictNodeVector)userObject;
				}
				else
				{
					node = null;
				}
			}
			else
			{
				treeNode = null;
				node = null;
			}

			editor.setFont(tree.getFont());
			return editor;
		}

		@Override
		public boolean shouldSelectCell(EventObject anEvent)
		{
			// Returning false stops a checkbox click from also changing the tree's row selection.
			return false;
		}
	}

	// A vector that carries a display name.
	@SuppressWarnings("serial")
	static class NamedVector extends Vector<ConflictNodeVector>
	{
		private final String name;

		public NamedVector(String name)
		{
			this.name = name;
		}

		@Override
		public String toString()
		{
			return name;
		}
	}

	static class ConflictNodeVector extends Vector<ConflictNodeVector>
	{
		private final String name;
		private final OptionConflictNode node;

		public ConflictNodeVector(String name, OptionConflictNode node)
		{
			this.name = name;
			this.node = node;
		}

		public boolean isSelected()
		{
			// Selection state lives only in the OptionConflictNode, so the tree and conflictData
			// always agree. getSelectedConflictData therefore returns those same node objects.
			return node.isSelected();
		}

		public void setSelected(boolean selected)
		{
			node.setSelected(selected);
		}

		public OptionConflictNode getConflictNode()
		{
			return node;
		}

		@Override
		public String toString()
		{
			return name;
		}
	}
}
