package com.rentazo.fa.view.cos;

import com.rentazo.fa.data.cos.COSModel;
import com.rentazo.fa.data.cos.COSTrigger;
import com.rentazo.fa.data.cos.COStrategy;
import com.rentazo.fa.data.cos.COStrategyElement;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Panel with a table of trigger variables and test values that can be used to
 * "test" the logic
 * represented by the tree nodes.
 */
class TriggerTestPanel2 extends JPanel {

	COStrategyBuilderPanelV2 panel;
	JButton evalButton = new JButton("Evaluate");
	JTable table;
	TriggerTestTableModel tableModel;

	static Logger eventLog = LoggerFactory.getLogger("ds.contingent.event");
	
	/**
	 * Collection of nodes that evaluated to true. These evaluations are based on
	 * test values for trigger symbols and data elements.
	 */
	public static final List<DefaultMutableTreeNode> trueNodes = new Vector<DefaultMutableTreeNode>();

	public static final List<TreeNode> trueParentPaths = new Vector<TreeNode>();

	public static final Vector chunks = new Vector();

	/**
	 * Constructor.
	 * @param panel strategy builder panel to which this test panel is bound.
	 */
	public TriggerTestPanel2(COStrategyBuilderPanelV2 panel) {
		this.panel = panel;
		this.tableModel = new TriggerTestTableModel();
		this.table = new JTable(tableModel);

		JScrollPane scrollPane = new JScrollPane(table,
				JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		JPanel tablePanel = new JPanel(new GridLayout(1, 1));
		tablePanel.add(scrollPane);
		tablePanel.setBorder(BorderFactory.createEmptyBorder(15, 10, 15, 10));
		tablePanel.setPreferredSize(new Dimension(400, 200));

		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.add(evalButton);

		this.setLayout(new BorderLayout());
		this.add(tablePanel, BorderLayout.CENTER);
		this.add(buttonPanel, BorderLayout.SOUTH);

		evalButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				evaluate();
			}
		});

	}

	/**
	 * Adds the symbol/data element pair, and every trigger's second pair, if not in the table
	 * yet. Then it drops every row whose pair is not the first or second pair of some trigger
	 * in the model. Any
	 * RuntimeException is logged at debug level and swallowed, so the table may be left partly
	 * pruned.
	 */
	public void update(String symbol, String dataElement) {

		try {
			// Add the trigger to the model so we can test it in the table!
			tableModel.add(symbol, dataElement);
			Iterator i2 = COSModel.getTriggerIterator();
			while (i2.hasNext()) {
				COSTrigger t2 = (COSTrigger) i2.next();
				if (t2.getSymbol2() != null)
					tableModel.add(t2.getSymbol2(), t2.getDataElement2());
			}

			for (int idx = 0; idx < tableModel.symbols.size(); idx++) {
				// Call remove to be sure this symbol/field is actually used
				// by an outstanding trigger!
				boolean found = false;
				// Reuses the parameters so every row is checked against all triggers, not only the
				// pair just added.
				symbol = tableModel.symbols.get(idx);
				dataElement = tableModel.dataElements.get(idx);
				Iterator i = COSModel.getTriggerIterator();
				while (i.hasNext() && !found) {
					COSTrigger t = (COSTrigger) i.next();
					if ((t.getSymbol1().equals(symbol)
							&& t.getDataElement1().equals(dataElement))
							|| (symbol.equals(t.getSymbol2())
							&& dataElement.equals(t.getDataElement2())))
						found = true;
				}
				if (!found) {
					tableModel.remove(symbol, dataElement);
					// remove shifts later rows down by one; without stepping back, the row after a
					// removed one would be skipped.
					idx--;
				}
			}
		} catch (RuntimeException e) {
			eventLog.debug("Exception updating test panel ,ex:"+e.toString());
		}

	}

	/**
	 * Called when a trigger is removed. We use this to update the table so that
	 * the data element is NOT accessible.
	 * @param symbol Trigger symbol.
	 * @param dataElement Data element of trigger.
	 */
	public void remove(String symbol, String dataElement) {
		tableModel.remove(symbol, dataElement);
	}

	public void evaluate() {
		eventLog.debug("\r\n\r\n ------evaluating based on test data------- \r\n");
		// Scan through all triggers in the model and attempt to evaluate
		// them based on the test values of the data elements.
		tableModel.isBlockRefresh = true;
		// evaluateTrigger and compareNodes read trueNodes, so it is cleared here and filled
		// completely before any path is evaluated.
		trueNodes.clear();
		Iterator i = COSModel.getTriggerIterator();
		while (i.hasNext()) {
			COSTrigger t = (COSTrigger) i.next();
			DefaultMutableTreeNode node = COSModel.getNode(t);
			if (evaluateNode(node)) {
				trueNodes.add(node);
				panel.nodeChanged(node); // refresh view
			}

		}

		// Now look for collections of triggers in a model that may also
		// evaluate to true!
		trueParentPaths.clear();
		chunks.removeAllElements();

		Iterator sI = COSModel.getStrategyIterator();
		while (sI.hasNext()) {
			COStrategy s = (COStrategy) sI.next();

			DefaultMutableTreeNode sNode = COSModel.getNode(s);
			for (int n = 0; n < sNode.getChildCount(); n++) {
				DefaultMutableTreeNode child = (DefaultMutableTreeNode) sNode
						.getChildAt(n);
				if (child.getUserObject() instanceof COSTrigger) {
					// evaluatePaths walks every strategy under the root on each call, regardless
					// of s or child, so it runs once for each trigger child of each strategy.
					evaluatePaths();
				}
			}
		}

	}

	/**
	 * Returns <tt>true</tt> if a given tree node representing a trigger
	 * evaluates to <tt>true</tt> based on the data elements in the test table.
	 */
	private boolean evaluateNode(DefaultMutableTreeNode node) {
		// The node must hold a COSTrigger, or the cast throws ClassCastException.
		COSTrigger t = (COSTrigger) node.getUserObject();

		// We know we don't have control terms here since this is a model
		// view for contingency order strategies so no need to ask if
		// the user object is a control
		// text String...
		String field1 = null;
		String field2 = null;

		// field2 is looked up only when the trigger has a second symbol. A field stays null when
		// no table row matches its pair.
		for (int idx = 0; idx < tableModel.symbols.size(); idx++)
		{
			if (tableModel.symbols.get(idx).equals(t.getSymbol1())
					&& tableModel.dataElements.get(idx)
							.equals(t.getDataElement1())) {
				field1 = tableModel.testValues.get(idx).getText();
			}

			if (t.getSymbol2() != null
					&& tableModel.symbols.get(idx).equals(t.getSymbol2())
					&& tableModel.dataElements.get(idx)
							.equals(t.getDataElement2())) {
				field2 = tableModel.testValues.get(idx).getText();
			}
		}

		try {
			// If either of the field values are still null, an exception will
			// be thrown trying
			// to cast the value to a double!
			boolean isTrue = t.isMet(field1, field2);

			if (!isTrue)
				return false;
		} catch (Exception e) {
			return false;
		}

		return true;
	}

	/**
	 * For each trigger directly under a strategy, evaluates the chain ending at that trigger's
	 * last leaf. When true, records the leaf and every node on the trigger's path. Results live
	 * only in trueParentPaths; the return value is always null.
	 */
	private TreeNode[] evaluatePaths() {
		DefaultMutableTreeNode root = COSModel.getNode(COSModel.getRootKey());
		for (int i = 0; i < root.getChildCount(); i++) {
			DefaultMutableTreeNode strategy = (DefaultMutableTreeNode) root
					.getChildAt(i);

			for (int j = 0; j < strategy.getChildCount(); j++) {
				DefaultMutableTreeNode strategyChild = (DefaultMutableTreeNode) strategy
						.getChildAt(j);

				if (strategyChild.getUserObject() instanceof COSTrigger) {
					// The value of the strategy node is a trigger; this is
					// leading to a subtree of parents and possibly triggers;
					// now it is time to evaluate the entire tree.
					COSTrigger t = (COSTrigger) strategyChild.getUserObject();
					DefaultMutableTreeNode tNode = COSModel.getNode(t.getKey());

					if ((evaluateTrigger(tNode.getLastLeaf())))  {
						trueParentPaths.add(tNode.getLastLeaf());
						TreeNode[] pathNodes = tNode.getPath();
						// Starts at 1 to leave out the root node, which is path element 0.
						for (int k = 1; k < pathNodes.length; k++)
							trueParentPaths.add(pathNodes[k]);
					}
				}
			}
		}
		return null;
	}

	/**
	 * Climbs the displayed rows from node, stacking each consecutive trigger row until a
	 * non-trigger row is reached. The top of the stack is then the earliest trigger, and results
	 * are combined in display order with no precedence: A OR B AND C gives (A OR B) AND C. A
	 * single stacked trigger gives its own result.
	 */
	private boolean evaluateTrigger(DefaultMutableTreeNode node) {
		COSTrigger t = (COSTrigger) node.getUserObject();
		
		eventLog.debug("evaluating trigger: " + node + ", close group count: "
				+ t.getCloseGroupCount());
		
		int row;
		TreePath path;

		// Walk up the visible tree rows, collecting consecutive trigger nodes.
		Stack<DefaultMutableTreeNode> stack = new Stack<DefaultMutableTreeNode>();
		while (node.getUserObject() instanceof COSTrigger) {
			stack.push(node);
			path = new TreePath(node.getPath());
			panel.ruleTree.makeVisible(path);
			row = panel.ruleTree.getRowForPath(path);
			// Row numbers follow the tree's current expansion, so row - 1 is the row displayed
			// directly above.
			path = panel.ruleTree.getPathForRow(row - 1);
			node = (DefaultMutableTreeNode) path.getLastPathComponent();
		}
		boolean result = stack.size() == 1 ? trueNodes.contains(stack.pop())
				: compareNodes(stack.pop(), stack.pop());
		while (!stack.empty())
		{
			result = compareNodes(result, stack.pop());
		}
		
		eventLog.debug("result: " + result);

		return result;
	}

	/**
	 * The conjunction on the right (later) trigger decides how the pair combines. A conjunction
	 * that is neither AND nor OR yields false.
	 */
	private boolean compareNodes(DefaultMutableTreeNode leftNode,
			DefaultMutableTreeNode rightNode) {

		boolean result = false;

		COSTrigger left = (COSTrigger) leftNode.getUserObject();
		COSTrigger right = (COSTrigger) rightNode.getUserObject();

		if (right.getConjunction() == COStrategyElement.Conjunction.AND) {
			result = trueNodes.contains(leftNode)
					&& trueNodes.contains(rightNode);
		} else if (right.getConjunction() == COStrategyElement.Conjunction.OR) {
			result = trueNodes.contains(leftNode)
					|| trueNodes.contains(rightNode);
		} // else might be last trigger in the path, no comparison needed...

		eventLog.debug(result + ": " + left.toString() + " "
				+ right.toString());

		return result;
	}

	/**
	 * Same rule as above, but the left side is the result accumulated so far.
	 */
	private boolean compareNodes(boolean left,
			DefaultMutableTreeNode rightNode) {
		boolean result = false;

		COSTrigger right = (COSTrigger) rightNode.getUserObject();

		if (right.getConjunction() == COStrategyElement.Conjunction.AND) {
			result = left && trueNodes.contains(rightNode);
		} else if (right.getConjunction() == COStrategyElement.Conjunction.OR) {
			result = left || trueNodes.contains(rightNode);
		} // else might be last trigger in the path, no comparison needed...

		eventLog.debug(result + ": " + left + "  " + right.toString());

		return result;
	}

	/**
	 * Four parallel lists, indexed by table row. add and remove must keep them equal in length and
	 * order.
	 */
	class TriggerTestTableModel extends AbstractTableModel {
		List<String> symbols;
		List<String> dataElements;
		List<String> currentValues;
		List<JTextField> testValues;
		boolean isBlockRefresh = false;

		protected String[] columnNames = { "Symbol", "Field", "Current Value",
				"Test Value" };
		/**
		 * Widths follow the order of columnNames.
		 */
		protected int[] preferredWidths = { 100, 175, 100, 100, };

		Logger eventLog = LoggerFactory.getLogger("ds.contingent.event");
		
		/**
		 * Seeds one row per distinct first or second symbol/data element pair among the model's
		 * triggers.
		 */
		public TriggerTestTableModel() {
			symbols = new ArrayList<String>();
			dataElements = new ArrayList<String>();
			currentValues = new ArrayList<String>();
			testValues = new ArrayList<JTextField>();

			// Set up variables for symbols for the entire strategy model!
			Iterator i = COSModel.getTriggerIterator();
			while (i.hasNext()) {
				COSTrigger t = (COSTrigger) i.next();
				this.add(t.getSymbol1(), t.getDataElement1());
				if (t.getSymbol2() != null)
					this.add(t.getSymbol2(), t.getDataElement2());
			}
		}

		private int getIndex(String symbol, String dataElement) {
			for (int i = 0; i < symbols.size(); i++) {
				if (symbols.get(i).equals(symbol)
						&& dataElements.get(i).equals(dataElement)) {
					return i;
				}
			}
			return -1;
		}

		/**
		 * Duplicate pairs are ignored. A new row shows "n/a" as its current value and an empty,
		 * 10-column text field as its test value.
		 */
		private void add(String symbol, String dataElement) {
			int i = getIndex(symbol, dataElement);
			if (i == -1) {
				symbols.add(symbol);
				dataElements.add(dataElement);
				currentValues.add("n/a");
				testValues.add(new JTextField(10));
				fireTableDataChanged();
			}
		}

		private void remove(String symbol, String dataElement) {
			int i = getIndex(symbol, dataElement);
			if (i > -1) {
				symbols.remove(i);
				dataElements.remove(i);
				currentValues.remove(i);
				testValues.remove(i);
				fireTableDataChanged();
			}

		}

		public String getColumnName(int col) {
			return columnNames[col];
		}

		/**
		 * Reporting Double for column 3 gives it JTable's numeric editor; setValueAt relies on
		 * receiving a Double.
		 */
		public Class<? extends Object> getColumnClass(int col) {
			if (col == 3) {
				return Double.class;
			} else {
				return String.class;
			}
		}

		/**
		 * Returns an integer value that can be used as the preferred width of
		 * the table column in pixels.
		 * @param col the column number.
		 * @return the preferred column width.
		 */
		public int getPreferredColumnWidth(int col) {
			return preferredWidths[col];
		}

		public int getColumnCount() {
			return columnNames.length;
		}

		public int getRowCount() {
			if (symbols == null) {
				return 0;
			}
			return symbols.size();
		}

		public boolean isCellEditable(int row, int col) {
			if (col == 3) {
				return true;
			} else {
				return false;
			}
		}

		public Object getValueAt(int rowNum, int colNum) {
			try {
				switch (colNum) {
				case 0:
					return symbols.get(rowNum);
				case 1:
					return dataElements.get(rowNum);
				case 2:
					return currentValues.get(rowNum);
				case 3:
					String s = testValues.get(rowNum).getText();
					// Empty text shows as 0.0. Non-numeric text throws NumberFormatException,
					// which is caught below, and the cell shows "".
					if (s == null || s.length() == 0)
						return Double.valueOf(0.0);
					return Double.valueOf(s);
				}
			} catch (RuntimeException e) {
				eventLog.debug("Exception returning cell value for table row: "
								+ rowNum + ", col " + colNum, e);
			}
			return "";
		}

		public void setValueAt(Object object, int rowNum, int colNum) {
			try {
				if (colNum == 3) {
					// Stored as text because evaluateNode reads test values through getText.
					testValues.get(rowNum).setText(((Double) object).toString());
				}
			} catch (RuntimeException e) {
				eventLog.debug("Exception setting cell value for table row: "
								+ rowNum + ", col " + colNum, e);
			}
		}
	}

}
