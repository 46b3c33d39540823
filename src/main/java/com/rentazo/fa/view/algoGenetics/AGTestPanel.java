/*
 * Builds a two-pane Swing panel for trying out a strategy taken from the diagram panel. The left
 * pane is a table of input fields and the right pane is the strategy's node tree. Refresh asks the
 * diagram panel for its data tree, then passes every node's AGDataContainer to the table model.
 * The model makes one row per root field and subscribes to market data for each row that carries a
 * symbol. Symbol updates fill the current-value column and are pushed into every container, and
 * typed test values are injected into or cleared from every container. Each such change, and each
 * change of side, repaints the tree, whose renderer colours nodes by re-testing them against the
 * shared order message.
 */
package com.rentazo.fa.view.algoGenetics;

import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.algoGenetics.AGDataContainer;
import com.rentazo.fa.data.algoGenetics.AGEvaluationException;
import com.rentazo.fa.data.algoGenetics.AGOrderAttribute;
import com.rentazo.fa.data.cos.COSModel;
import com.rentazo.fa.data.oe.OEFieldTradeType;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.AlgoGeneticsLangBundle;
import com.rentazo.resources.ResourceHandler;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.table.DefaultTableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AGTestPanel extends JPanel {

	protected final static ResourceHandler stringBundle = Resource.getResource(AlgoGeneticsLangBundle.class);
    private static final String JPM_STR = stringBundle.getString("AGTP_Jpm");
    private static final String BUY_STR = stringBundle.getString("AGTP_Buy");
    private static final String SELL_STR = stringBundle.getString("AGTP_Sell");
    private static final String SSHORT_STR = stringBundle.getString("AGTP_SShort");
    private static final String REFRESH_STR = stringBundle.getString("AGTP_Refresh");
    private static final String EVALUATE_STR = stringBundle.getString("AGTP_Evaluate");
    private static final String SIDE_STR = stringBundle.getString("AGTP_Side");
    private static final String TEST_DATA_STR = stringBundle.getString("AGTP_TestData");
    private static final String STRATEGY_STR = stringBundle.getString("AGTP_Strategy");
    private static final String FIELD_SYMBOL = stringBundle.getString("AGTP_FieldSymbol");
    private static final String CURRENT_VALUE = stringBundle.getString("AGTP_CurrentValue");
    private static final String TEST_VALUE = stringBundle.getString("AGTP_TestValue");


    AGDiagramPanel diagramPanel;
	AGTestTableModel tableModel;
	JTable table;
	JTree tree = new JTree();
	JTextField txtSym = new JTextField(JPM_STR);
	/**
	 * Display names for the side combo box. Index i here pairs with ttypes[i], so both arrays must
	 * keep the same order and length.
	 */
	private final static String[] sides = { BUY_STR, SELL_STR, SSHORT_STR };
	// trade type codes, parallel to sides
    private final static int[] ttypes = { 1, 2, 3 };
	JComboBox cboSide = new JComboBox<>(sides);
	JButton btnRefresh = new JButton(REFRESH_STR);
	JButton btnEvaluate = new JButton(EVALUATE_STR);
	public Logger log = LoggerFactory.getLogger(AGTestPanel.class);
	/**
	 * Shared order message that the tree renderer tests every node against. After construction
	 * only its trade type field changes, through the side combo box.
	 */
	OEMessage oeMessage;


	public AGTestPanel(AGDiagramPanel diagramPanel) {
		this.diagramPanel= diagramPanel;
		
		JPanel dataPanel = new JPanel(new BorderLayout());
		
		this.tableModel = new AGTestTableModel();
		this.table = new JTable(this.tableModel);
		JScrollPane tableScrollPane = new JScrollPane(this.table, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,  JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		
		JPanel btnPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		// The text box beside this label supplies the symbol for $SYM rows built on the next
		// refresh. Editing it does not change rows already in the table.
		btnPanel.add(new JLabel("$SYM: "));
		btnPanel.add(txtSym);
		btnPanel.add(new JLabel(SIDE_STR));
		btnPanel.add(cboSide);
		btnPanel.add(btnRefresh);
		btnPanel.add(btnEvaluate);
		dataPanel.add(btnPanel, BorderLayout.NORTH);
		dataPanel.add(tableScrollPane, BorderLayout.CENTER);
		dataPanel.setBorder(BorderFactory.createTitledBorder(TEST_DATA_STR));
		
		JScrollPane treeScrollPane = new JScrollPane(this.tree);
		treeScrollPane.setBorder(BorderFactory.createTitledBorder(STRATEGY_STR));
		
		this.setLayout(new GridLayout(1, 2));
		this.add(dataPanel);
		this.add(treeScrollPane);
		
		this.tree.setCellRenderer(new AGTestTreeCellRenderer());
		
		oeMessage = OEMessageFactory.createOEMessage();
		// Starts with the first trade type so the message matches the combo box's initial
		// selection at index 0.
		oeMessage.addField(new OEFieldTradeType(ttypes[0]));
				
		addListeners();
	}
	
	
	/**
	 * Rebuilds tree and table from scratch. The table is cleared first so that old market-data
	 * listeners are removed and old test values are dropped before new containers are added.
	 * Breadth-first order makes rows appear level by level, root first.
	 */
	private void refresh() {
		DefaultMutableTreeNode root = new DefaultMutableTreeNode();
		this.diagramPanel.getDataTree(null, root);
		this.tree.setModel(new DefaultTreeModel(root));
		this.tableModel.clear();
		Enumeration<?> e= root.breadthFirstEnumeration();
		while(e.hasMoreElements()) {
			DefaultMutableTreeNode vertex= (DefaultMutableTreeNode) e.nextElement();
			this.tableModel.processVertex((AGDataContainer) vertex.getUserObject());
		}
		log.debug("row count: "  +  this.tableModel.getRowCount());
		this.table.repaint();
	}

	
	/**
	 * Evaluation happens inside the tree renderer, so a repaint is enough to re-test every visible
	 * node against the current order message and test values.
	 */
	private void evaluate() {
		this.tree.repaint();
	}


	class AGTestTreeCellRenderer extends DefaultTreeCellRenderer {
		
		JLabel label;
		public AGTestTreeCellRenderer() {
			// One label is reused for every node cell, which works because a renderer component is
			// painted one cell at a time.
			this.label = new JLabel();
		}
	
	    @Override
	    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,  boolean leaf, int row, boolean hasFocus) {
	    	Component c = super.getTreeCellRendererComponent(tree, value, selected, expanded,  leaf, row, hasFocus);
	    	if (value instanceof DefaultMutableTreeNode) {
	    		DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode)value;
	    		if (treeNode.getUserObject() instanceof AGDataContainer) {
	    			AGDataContainer data = (AGDataContainer)treeNode.getUserObject();
	    			String text = data.toString();
	    			this.label.setText(text);;
	    			// Opaque so that the background colour set below is painted; a JLabel is
	    			// transparent by default.
	    			this.label.setOpaque(true);
	    			Color bgColor= Color.white;
	    			try {
		    			// Only nodes with no data object are tested. Green means isMet passed,
		    			// white covers both a failed test and an untested node, and red marks an
		    			// evaluation error.
		    			if (data.getData() == null && data.isMet(oeMessage, null)) {
		    				bgColor = Color.green;
		    			}	    				
	    			} catch (AGEvaluationException ex) {
	    				log.debug("Unable to evaluate " + data.toString() + ", " + ex.getMessage());
	    				bgColor = Color.red;
	    			}
	    			label.setBackground(bgColor);
	    			return label;
	    		}
	        }
	    	return c;
	    }
	}
	
	
	/**
	 * Keeps rowData and dataContainers side by side. Rows give the table its contents, and every
	 * edit or market update is applied to all containers, not only to the one whose field produced
	 * the row.
	 */
	class AGTestTableModel extends DefaultTableModel implements NSymbolChangedListener {
		class RowData {
			String name;
			String symbol;
			SymbolData sd;
			int fieldId;
			String fieldDesc;
			String currentValue;
			String testValue;
		}
		
		
		Vector<RowData> rowData;
		Vector<AGDataContainer> dataContainers;
		
		public AGTestTableModel() {
			this.rowData = new Vector<>();
			this.dataContainers = new Vector<>();
		}
		
		
		/**
		 * Only rows whose symbol data has arrived and whose request is complete are unsubscribed,
		 * using the stored SymbolData; rows still waiting for data are not unsubscribed here.
		 * Every container then drops all its test values before both lists are emptied.
		 */
		public void clear() {
			Iterator<RowData> it = this.rowData.iterator();
			while(it.hasNext()) {
				RowData rd = it.next();
				if (rd.sd != null && rd.sd.isRequestComplete()) {
					log.debug("unsubscribing to: " + rd.sd);
					UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(rd.sd,  this);
				}
			}
			Iterator<AGDataContainer> it2 = this.dataContainers.iterator();
			while(it2.hasNext()) {
				AGDataContainer dataContainer = it2.next();
				dataContainer.clearTestValue("ALL");
			}
			this.dataContainers.clear();
			this.rowData.clear();
		}
		
		
		public void processVertex(AGDataContainer data) {
			this.dataContainers.add(data);
			try {
				// The result is not used. A failure is logged and rows are still built from the
				// root field list.
				data.getSymbols();
			} catch (AGEvaluationException e) {
				log.error("failed to get symbols",e);
			}
			Iterator<String> it2 = data.getRootFieldList().iterator();
			while (it2.hasNext()) {
				RowData row= new RowData();
				String field= it2.next();
				row.fieldDesc = field;
				// $SYM rows take field id 116 and read their symbol from the text box at the time
				// of the refresh.
				if (field.equals("$SYM")) {
					row.fieldId = 116;
					row.symbol = txtSym.getText();
					row.name = field;
				} else {
					// field is "<fieldId>" or "<fieldId> <symbol>"
					StringTokenizer st= new StringTokenizer(field, " ");
					// The first token must be an integer, or parseInt throws NumberFormatException
					// and stops processing this container. Example: "5 B" gives fieldId 5 and
					// symbol B, and the name is B plus the price attribute name for 5. A bare "5"
					// takes its name from AGOrderAttribute.
					row.fieldId= Integer.parseInt(st.nextToken());
					if (st.hasMoreTokens()) {
						row.symbol= st.nextToken();
						row.name= row.symbol + " " + COSModel.getPriceAttributeName(row.fieldId);
					} else {
						row.name = AGOrderAttribute.getById(row.fieldId).getAttributeName();
					}
				}
				this.rowData.add(row);
				// Fired after each row so the table shows rows as they are added.
				this.fireTableDataChanged();
				log.debug("Adding row for: " + row.name + " (" + this.rowData.size() + ")");

				// Each row with a symbol subscribes on its own, so a symbol used by two rows, or
				// by rows of two containers, is subscribed more than once.
				if (row.symbol != null) {
					log.debug("Subscribing to: " + row.symbol);
					SymbologyInfo subscribedSymbologyInfo = new SymbologyInfo(row.symbol);
					UserData.getMasterUser().getPortfolio().addSymbolChangedListener(subscribedSymbologyInfo, this);
				}
			}
		}
		
		
		@Override
		public Object getValueAt(int row, int col) {
			// Rows past the end show a single space instead of throwing, and any column from 2 up
			// shows the test value.
			if (row < this.rowData.size()) {
				RowData rd = this.rowData.get(row);
				if (col == 0) 
					return rd.name;
				else if (col == 1) {
					return rd.currentValue;
				}
				else {
					return rd.testValue;
				}																				
			} 
			return " ";
		}
		
		@Override
		public boolean isCellEditable(int row, int col) {
			// Only the test-value column is editable.
			if (row < this.rowData.size() && col == 2) {
				return true;
			}
			return false;
		}

		@Override
		public void setValueAt(Object value, int row, int col) {
			if (row < this.rowData.size() && col == 2) {
				RowData rd = this.rowData.get(row);
				// Blank or all-space input becomes null, which clears the field's test value
				// instead of injecting an empty one.
				rd.testValue = value.toString().trim();
				if (rd.testValue.length() == 0) {
					rd.testValue = null;
				}
				Iterator<AGDataContainer> it2 = this.dataContainers.iterator();
				while(it2.hasNext()) {
					AGDataContainer data = it2.next();
					if (rd.testValue != null) {
						log.debug("new test value: " + rd.fieldDesc + ": " + rd.testValue);
						// The value is keyed in every container by the row's raw field
						// description, such as "$SYM" or "5 B".
						data.injectTestValue(rd.fieldDesc, rd.testValue);
					} else {
						log.debug("test value cleared: " + rd.fieldDesc);
						data.clearTestValue(rd.fieldDesc);
					}
					// Called inside the loop, so the tree is repainted once per container.
					evaluate();
				}				
			}
		}

		@Override
		public int getColumnCount() {
			return 3;
		}
		
		@Override
		public int getRowCount() {
			// Reports no rows if called before the constructor body has assigned rowData.
			if (this.rowData == null) return 0;
			return this.rowData.size();
		}


		@Override
		public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent event) {
			// Any event with a non-zero error, and any event type other than 1, leaves rows and
			// containers untouched.
			if (event.getError() != 0) {
				return;
			} else if (event.getType() == 1) {
				SymbolData newSymbolData = event.getSymbolData();
				String key = null;					
				log.debug("symbolData received: " + newSymbolData);
				
				// The loop sets key from each row it visits until a row matches, so the first
				// matching row (or else the last row) decides it.
				// With rows [$SYM with symbol A, "5 B"], data for A matches the $SYM row and key
				// is "$SYM"; data for B ends on row two and key is "B". Every matching row
				// receives the data.
				boolean matched = false;
				for (RowData rd : rowData) {		
					if (!matched)
						key = rd.fieldDesc.equals("$SYM") ? rd.fieldDesc : newSymbolData.getDisplaySymbolString();
					if (rd.symbol != null && rd.symbol.equals(newSymbolData.getDisplaySymbolString())) {
						rd.sd = newSymbolData;
					    SymbolAttributeData ad = newSymbolData.getAttribute(rd.fieldId);
					    // Expects getAttribute to return a value for the row's field id. Its
					    // formatted string becomes the current-value column.
					    rd.currentValue = ad.getFormattedString();
					    fireTableDataChanged();
						matched = true;
					}
				}
				Iterator<AGDataContainer> it2 = this.dataContainers.iterator();
				while(it2.hasNext()) {
					AGDataContainer data = it2.next();
					// Every container gets the data under the single key chosen above, whether or
					// not it has a row for this symbol.
					data.putSymbolData(key, newSymbolData);
				}
				// Repaints so that nodes are re-tested with the new market data.
				evaluate();
			}
		}


		@Override
		public int getChangeTypeMask() {
			// -1 has every bit set, so this listener asks for every change type.
			return -1;
		}


		@Override
		public String getColumnName(int col) {
			// The three names match the three columns reported by getColumnCount.
			if (col == 0) 
				return FIELD_SYMBOL;
			else if (col == 1) {
				return CURRENT_VALUE;
			}
			else {
				return TEST_VALUE;
			}
		}
	}


	private void addListeners() {
		this.btnRefresh.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				refresh();
			}
		});
		
		this.btnEvaluate.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				evaluate();
			}
		});
		
		this.cboSide.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				// The selected index picks the matching trade type from ttypes. replaceField swaps
				// it into the shared message, so the repaint re-tests nodes for the new side.
				int i= cboSide.getSelectedIndex();
				oeMessage.replaceField(new OEFieldTradeType(ttypes[i]));
				evaluate();
			}
		});
	}
}
