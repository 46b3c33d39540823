/*
 * A panel showing contingent order strategy nodes from COSModel as a JTree, with a text view below
 * that describes the selected node. In STRATEGY mode the tree is rooted at the strategy with
 * trigger nodes collapsed. In TRIGGER mode it is rooted at the strategy's first child and every
 * node is scrolled into view. Selecting a node fills the text view with the element's XML plus
 * target order or OE message dumps, or a dump of the order map and audit entries for other nodes.
 * The panel registers with COSModel for element changes so edited nodes repaint, and close() must
 * be called to unregister and dispose the enclosing dialog.
 */
package com.rentazo.fa.view.cos;

import com.rentazo.fa.data.cos.COSAction;
import com.rentazo.fa.data.cos.COSModel;
import com.rentazo.fa.data.cos.COSTrigger;
import com.rentazo.fa.data.cos.COStrategy;
import com.rentazo.fa.data.cos.COStrategyAuditEntry;
import com.rentazo.fa.data.cos.COStrategyElement;
import com.rentazo.fa.data.cos.COStrategyElementListener;
import com.rentazo.fa.data.oe.OEMessage;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.WindowConstants;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// todo modal
// todo copy xml -> clipboard.

/**
 * <p>
 * this panel shows contingent order strategies as a tree, with the details
 * of the selected node in a text view.
 */
public class COStrategyBuilderPanel
	extends JPanel
	implements javax.swing.event.TreeSelectionListener,
		COStrategyElementListener
{
	/**
	 * Two fixed instances compared by identity (==) throughout this class; the private constructor
	 * prevents any others.
	 */
	public static class Mode
	{
		private final String name;

		private Mode(String s)
		{
			name = s;
		}

		public String toString()
		{
			return name;
		}

		public static final Mode STRATEGY = new Mode("STRATEGY");
		public static final Mode TRIGGER = new Mode("TRIGGER");
	}

	/**
	 * Replaced by the constructor's argument before any tree data is set.
	 */
	Mode mode = Mode.TRIGGER;

	JTree ruleTree;
	XmlViewPanel xmlView;
	COSTrigger selectedTrigger = null;
	DefaultMutableTreeNode root;
	DefaultMutableTreeNode selectedNode;
	static Logger eventLog = LoggerFactory.getLogger("ds.contingent.event");

	/**
	* creates the panel showing the model's root node in the given mode.
	* @param m display mode
	*/
	public COStrategyBuilderPanel(Mode m)
	{
		super();
		// mode must be set before setTreeData, which chooses the tree root and the expand or
		// collapse behaviour from it.
		this.mode = m;
		eventLog.debug("created in " + mode + " mode.");
		// createRuleTreePanel creates ruleTree, so it must run before setupTree and setTreeData,
		// which both use it.
		JPanel treePanel = createRuleTreePanel();
		setupTree();

		JPanel contentPanel = new JPanel(new BorderLayout());
		xmlView = new XmlViewPanel();
		contentPanel.add(xmlView, BorderLayout.CENTER);


		// Replaces the model built in setupTree with one rooted according to mode, and selects
		// that root so the text view is filled at once.
		setTreeData(COSModel.getRootKey());

		setLayout(new BorderLayout());

		if (mode == Mode.STRATEGY)
			setBorder(
				BorderFactory.createTitledBorder(
					BorderFactory.createEtchedBorder(),
					"Complete Strategy"));
		else
			setBorder(
				BorderFactory.createTitledBorder(
					BorderFactory.createEtchedBorder(),
					"Rules"));

		// The tree sits on top and the detail text below, with one-touch arrows to hide either
		// part.
		JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
			treePanel,
			contentPanel);

		splitPane.setOneTouchExpandable(true);
		add(splitPane, BorderLayout.CENTER);
		addListeners();
	}

	private void addListeners()
	{
		COSModel.addStrategyElementListener(this);
	}

	/**
	 * Walks up the parent chain to the first JFrame ancestor; returns null when the panel is not
	 * inside a frame.
	 */
	public JFrame getFrame()
	{

		Component c = this.getParent();

		while (!(c instanceof JFrame) && (c != null))
		{
			c = c.getParent();
		}

		if (c == null)
			return null;
		else
			return (JFrame) c;

	}

	/**
	 * Same walk as getFrame but for a JDialog; close() depends on finding one.
	 */
	public JDialog getDialog()
	{
		Component c = this.getParent();
		while (!(c instanceof JDialog) && (c != null))
		{
			c = c.getParent();
		}

		if (c == null)
			return null;
		else
			return (JDialog) c;
	}

	/**
	 * The returned node becomes root; in TRIGGER mode that is the strategy's first child rather
	 * than the strategy node.
	 */
	public void setStrategy(COStrategy s)
	{
		//		 set the data in the tree to this object.
		eventLog.debug("setting strategy to: " + s.getName());
		root = setTreeData(s.getName());

	}

	/**
	 * Looks up the tree node for the changed element's key and tells the current tree model to
	 * repaint that node.
	 */
	public void strategyElementChanged(COStrategyElement se)
	{
		eventLog.debug("object changed: " + se);
		DefaultMutableTreeNode node = COSModel.getNode(se.getKey());
		((DefaultTreeModel) ruleTree.getModel()).nodeChanged(node);
	}

	/**
	 * creates the panel holding the rule tree.
	 * @return the tree panel
	 */
	public JPanel createRuleTreePanel()
	{
		JPanel p = new JPanel(new BorderLayout());

		ruleTree = new JTree();
		JScrollPane rulePane = new JScrollPane(ruleTree);
		rulePane.setPreferredSize(new Dimension(500, 150));
		p.add(rulePane, BorderLayout.CENTER);
		return p;
	}

	private void setupTree()
	{
		// Single selection means getLastSelectedPathComponent in valueChanged always reflects the
		// one chosen node.
		ruleTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		ruleTree.addTreeSelectionListener(this);

		ruleTree.setRootVisible(false);
		RuleTreeCellRenderer renderer = new RuleTreeCellRenderer();
		// The leaf icon is also used for open and closed nodes, so every node is drawn with the
		// same icon.
		renderer.setOpenIcon(renderer.getLeafIcon());
		renderer.setClosedIcon(renderer.getLeafIcon());
		ruleTree.setCellRenderer(renderer);

		root = COSModel.getNode(COSModel.getRootKey());
		javax.swing.tree.DefaultTreeModel model =
			new javax.swing.tree.DefaultTreeModel(root);
		ruleTree.setModel(model);
		ruleTree.setRootVisible(false);

	}

	//todo listen for tree model listener node structure events

	public DefaultMutableTreeNode setTreeData(String strategyName)
	{
		eventLog.debug("settingTree root to: " + strategyName);
		DefaultMutableTreeNode rootNode = COSModel.getNode(strategyName);

		if (mode == Mode.TRIGGER)
		{
			// Requires the strategy node to have at least one child; getChildAt(0) throws when it
			// has none.
			rootNode = (DefaultMutableTreeNode) rootNode.getChildAt(0); // don't show the strategy in trigger mode.
		}

		ruleTree.setRootVisible(true);

		javax.swing.tree.DefaultTreeModel model =
			new javax.swing.tree.DefaultTreeModel(rootNode);
		ruleTree.setModel(model);

		// Breadth-first visit of every node: in TRIGGER mode scrolling each path into view expands
		// all its ancestors, while in STRATEGY mode each trigger node is collapsed.
		Enumeration e = rootNode.breadthFirstEnumeration();
		while (e.hasMoreElements())
		{
			DefaultMutableTreeNode node =
				(DefaultMutableTreeNode) e.nextElement();
			TreePath path = new TreePath(node.getPath());
			if (mode == Mode.TRIGGER)
				ruleTree.scrollPathToVisible(path);
			else
			{
				if (node.getUserObject() instanceof COSTrigger)
					ruleTree.collapsePath(path);
			}
		}

		// After the walk, STRATEGY mode also collapses row 0 when the root's first child holds a
		// trigger.
		if (mode == Mode.STRATEGY)
			if (((DefaultMutableTreeNode) rootNode.getChildAt(0))
				.getUserObject()
				instanceof
				COSTrigger)
				ruleTree.collapseRow(0);

		// Setting the selection fires valueChanged through the listener added in setupTree, which
		// fills the text view.
		ruleTree.setSelectionPath(new TreePath(rootNode.getPath()));
		selectedNode = rootNode;
		return rootNode;
	}

	/**
	 * fired when the user highlights a different node in the tree.
	 */
	public void valueChanged(TreeSelectionEvent e)
	{

		// Null when the selection is cleared, in which case the text view keeps its previous text.
		selectedNode =
			(DefaultMutableTreeNode) ruleTree.getLastSelectedPathComponent();
		if (selectedNode == null)
			return;

		Object nodeObject = selectedNode.getUserObject();
		StringBuilder sbuf;

		if (nodeObject instanceof COStrategyElement)
		{
			sbuf = new StringBuilder(((COStrategyElement) nodeObject).getAsXML(" ")); //$NON-NLS-1$
			if (nodeObject instanceof COStrategy)
			{
				COStrategy s = (COStrategy) nodeObject;
				// Target orders are keyed by the strategy's key; a missing entry appends a
				// separator and a notice instead.
				OEMessage msg =
					COSModel.getTargetOrders().get(
						s.getKey());
				if (msg == null)
				{
					sbuf.append(
						"\r\n-------------------------------------------\r\n");
					sbuf.append("\r\nNo Target Order Message For Strategy \r\n");
				}
				else
				{
					sbuf.append(
						"\r\nTarget Order Message  --------------------------------\r\n");
					sbuf.append("Order ID: " + s.getOrderID());
					sbuf.append(msg.toString(2));
				}
				xmlView.txtView.setText((((COStrategyElement) nodeObject).getAsXML(" ")));
			}
			else if (nodeObject instanceof COSAction)
			{
				COSAction a = (COSAction) nodeObject;
				// For an action, the order text is followed by each OE message, numbered from 1,
				// e.g. "Message #1", "Message #2".
				sbuf.append("\r\nOrder Text:\r\n"+COSCreateLegPanel.getOrderText(a,false));
				for (int i = 0; i < a.getOEMessages().length; i++)
				{
					sbuf.append(
						"\r\nMessage #"
							+ (i + 1)
							+ " --------------------------------\r\n");
					sbuf.append(((OEMessage)a.getOEMessages()[i]).toString(2));
				}
			}
			// Runs for every strategy element, so for a strategy it replaces the XML-only text set
			// just above with the full buffer.
			xmlView.txtView.setText((sbuf.toString()));
		}
		else
		{
			// Nodes not holding a strategy element show their own text, then each target order map
			// entry as order ID and strategy, then every audit entry prefixed by its sequence
			// number.
			sbuf = new StringBuilder(nodeObject.toString());

			sbuf.append("\r\n\r\nCurrent Order Map: -----------\r\n");
			Iterator i = COSModel.getTargetOrdersMap().keySet().iterator();
			while (i.hasNext())
			{
				String key = (String) i.next();
				sbuf.append(
					"Order ID: "
						+ key
						+ ", strategy: "
						+ COSModel.getTargetOrdersMap().get(key)
						+ "\r\n");
			}

			sbuf.append("\r\n\r\nCurrent Audit Entries: -----------\r\n");
			i = COSModel.getAuditEntriesIterator();
			while(i.hasNext())
			{
				COStrategyAuditEntry entry = (COStrategyAuditEntry) i.next();
				sbuf.append(entry.getSequenceNumber()+" "+entry.toString() + "\r\n");
			}

			xmlView.txtView.setText((sbuf.toString()));
		}

		// Only trigger nodes set selectedTrigger; any other selection clears it.
		if (nodeObject instanceof COSTrigger)
			selectedTrigger = (COSTrigger) nodeObject;
		else
			selectedTrigger = null;

	}

	/**
	 * Builds a non-modal debug dialog around a new panel and returns the panel; the dialog is
	 * already visible when the title is set.
	 */
	public static COStrategyBuilderPanel showAsDialog(Mode mr)
	{
		JDialog dlg = new JDialog();
		final COStrategyBuilderPanel p = new COStrategyBuilderPanel(mr);
		dlg.getContentPane().add(p);
		dlg.pack();
		dlg.setLocation(200, 200);
		dlg.setVisible(true);
		dlg.setTitle("COS Debug Viewer");
		// DO_NOTHING_ON_CLOSE leaves closing to the adapter below, which calls close() so the
		// model listener is removed before the dialog is disposed.
		dlg.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

		class StrategyBuilderWindowAdapter extends WindowAdapter
		{
			COStrategyBuilderPanel p;

			public StrategyBuilderWindowAdapter(COStrategyBuilderPanel p)
			{
				this.p = p;
			}

			public void windowClosing(WindowEvent evt)
			{

				p.close();
				eventLog.debug("window closed");
			}
		}
		dlg.addWindowListener(new StrategyBuilderWindowAdapter(p));
		return p;
	}




	/**
	 * stops listening for strategy element changes and disposes the owning dialog.
	 */
	public void close()
	{
		// Unregisters first so model change events stop reaching this tree; the panel must be
		// inside a JDialog, since getDialog() returns null otherwise and dispose then fails.
		COSModel.removeStrategyElementListener(this);
		getDialog().dispose();
	}

	/**
	 * A standalone launcher that shows STRATEGY mode in a frame; if setting the system look and
	 * feel fails, the stack trace is printed and the default look and feel is kept.
	 */
	public static void main(String[] args)
	{
		try
		{
			javax.swing.UIManager.setLookAndFeel(
				UIManager.getSystemLookAndFeelClassName());
		}
		catch (ClassNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (InstantiationException e)
		{
			e.printStackTrace();
		}
		catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}
		catch (UnsupportedLookAndFeelException e)
		{
			e.printStackTrace();
		}

		JFrame f = new JFrame();
		f.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		f.setFont(new Font("Lucida", Font.PLAIN, 9));
		f.setTitle("Rule Builder Test");
		f.getContentPane().add(
			new COStrategyBuilderPanel(Mode.STRATEGY));
		f.pack();
		f.setVisible(true);
	}
	//TODO context sensitive help in editor and tree.
	//TODO keyboard accesskeys
}
