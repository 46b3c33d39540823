/*
 * A Swing panel that lists exchanges as selectable rows, each optionally followed by symbol rows,
 * with a header button wherever the region changes from one row to the next. Adding a symbol never
 * inserts a row directly. The symbol's exchange is settled (by asking the user, by a default, or
 * as typed), the inner model is registered with the portfolio as a symbol-changed listener, and
 * the row appears only when symbolChanged later delivers resolved data. That callback, and
 * deletion, both re-sort or edit the model's node list and then rebuild every row through
 * addModelButtons. The remove button tracks the selection so it is live only for a single selected
 * symbol row.
 */
package com.rentazo.fa.view.action.swappable;

import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.SymbolExchangeReplyListener;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.securitiesAndExchanges.SecuritiesAndExchanges;
import com.rentazo.fa.data.oe.securitiesAndExchanges.SecurityAndExchange;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.resources.lang.DefaultActionsLangBundle;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.util.Symbols;
import com.rentazo.util.ExchangeCode;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Collections;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ChangeEvent;

import net.miginfocom.swing.MigLayout;

public class ActionSwappableSymbolPanel extends ActionSwappableNodePanel implements ActionListener {
	/**
	 * The button labels loaded here are also the action commands that actionPerformed compares
	 * against, so the label text and the dispatch stay in step.
	 */
	static protected ResourceBundle theStringBundle = ResourceBundle.getBundle(DefaultActionsLangBundle.class.getName());
	private static final String SYMBOL_ADD_BUTTON = theStringBundle.getString("ASSD_Symbol_Add_Button");
	private static final String SYMBOL_DEL_BUTTON = theStringBundle.getString("ASSD_Symbol_Delete_Button");
	private static final String SYMBOL_ADD_MESSAGE = theStringBundle.getString("ASSD_Symbol_Add_Message");
	private static final String SYMBOL_PREFIX_NAME = theStringBundle.getString("ASSD_Symbol_Prefix_Name");
	/**
	 * Drawn on the button of each row that carries a symbol ticker, marking it apart from plain
	 * exchange rows.
	 */
	static protected final ImageIcon MORE_ICON = new ImageIcon(imageBundle.getResource("ARROW_MORE"));

	private JPanel symbolPanel;
	private JButton addSymbolButton;
	private JButton removeSymbolButton;

	public ActionSwappableSymbolPanel(Vector<ActionSwappableToolbarInfo> toolbarList, ActionSwappableToolbarInfo defaultValue, ActionSwappableList values) {
		super(toolbarList, defaultValue, values);
	}

	     /**
	      * Installs the symbol model; actionPerformed and the inner row code cast dataModel back
	      * to SwappableSymbolModel.
	      */
	     protected void buildModelData(Vector<ActionSwappableToolbarInfo> toolbarList, ActionSwappableToolbarInfo defaultValue, ActionSwappableList values) {
		dataModel = new SwappableSymbolModel(toolbarList, defaultValue, values);
	}

	/**
	 * A null region does nothing. Without Ctrl/Meta the click replaces the selection; with it, the
	 * region's rows are added to the existing selection. Region names match case-insensitively.
	 */
	public void selectAllRegion(String region, boolean metaDown) {
		if (region != null) {
			if (metaDown == false) {
				unSelectAll();
			}
			for (SwappableNodePanel nodePanel : nodePanels) {
				SwappableSymbolInfo symbolNode = (SwappableSymbolInfo) nodePanel.getaDataNode();
				if (region.equalsIgnoreCase(symbolNode.getRegion())) {
					nodePanel.setSelected(true);
				}
			}
		}
	}
	@Override
  public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();
		if (SYMBOL_ADD_BUTTON.equals(command)) {
                  String newName = JOptionPane.showInputDialog(ActionSwappableSymbolPanel.this, SYMBOL_ADD_MESSAGE);
	          Symbols symbols = Symbols.of(newName);
                  Component parent = ViewUtil.getFrame(ActionSwappableSymbolPanel.this);
                  // None of the three branches adds a row here; each only registers the model, and
                  // the row is created later in SwappableSymbolModel.symbolChanged once the
                  // portfolio answers.
                  if (symbols.isCheckMultipleExchange(parent)) {
                    symbols.requestExchanges(ActionSwappableSymbolPanel.this, new SymbolExchangeReplyListener() {

                      @Override
                      public boolean updateItem(String newName, Object passThruParams) {
                        SymbologyInfo symbologyInfo = new SymbologyInfo(newName);
                        UserData.getMasterUser().getPortfolio().addSymbolChangedListener(symbologyInfo, (SwappableSymbolModel) dataModel);
                        return true;
                      }

                    });
                  } else if (symbols.hasDefaultExchange()) {

                    SymbologyInfo symInfo = symbols.symbologyInfo();
                    String exchange = symbols.getDefaultExchange();
                    // The exchange is applied only when non-empty, and the subscribed string is
                    // refreshed afterwards so it reflects that exchange.
                    if (exchange != null && !exchange.isEmpty()) {
                      symInfo.setExchangeCode(exchange);
                      symInfo.updateSubscribedString();
                    }

                    UserData.getMasterUser().getPortfolio().addSymbolChangedListener(symInfo, (SwappableSymbolModel) dataModel);
                  } else {
                    UserData.getMasterUser().getPortfolio().addSymbolChangedListener(symbols.symbologyInfo(), (SwappableSymbolModel) dataModel);
                  }
		} else if (SYMBOL_DEL_BUTTON.equals(command)) {
			SwappableSymbolInfo deleteNode = null;
			// Exchange rows (no ticker) are never deleted; if several symbol rows are selected the
			// last one in row order wins, though the remove button is only enabled for exactly
			// one.
			for (SwappableNodePanel nodePanel : nodePanels) {
				SwappableSymbolInfo symbolInfo = (SwappableSymbolInfo) nodePanel.getaDataNode();
				if (symbolInfo.isSelected() && symbolInfo.hasSymbol()) {
					deleteNode = symbolInfo;
				}
			}
			if (deleteNode != null) {
				((SwappableSymbolModel) dataModel).deleteNode(deleteNode);
				// deleteNode only edits the list, so the rows must be rebuilt here to drop the
				// removed one from view.
				addModelButtons();
			}
		}
	}

	@Override
  protected void initComponents() {
		JPanel mainPanel = new JPanel(new BorderLayout());
		symbolPanel = new JPanel();
		symbolPanel.setOpaque(false);
		symbolPanel.setLayout(new MigLayout("insets 0, gap 0, align center, fillx"));
		// symbolPanel must exist before this call, which clears and refills it; the tallest row
		// height it returns makes one scroll step equal to a row plus 3 pixels.
		int buttonHeight = addModelButtons();
		JScrollPane scrollPane = new JScrollPane(symbolPanel, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
		        JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scrollPane.getVerticalScrollBar().setUnitIncrement(buttonHeight + 3);
		mainPanel.add(scrollPane, BorderLayout.CENTER);

		JPanel buttonPanel = new JPanel(new FlowLayout());
		addSymbolButton = new JButton(SYMBOL_ADD_BUTTON);
		addSymbolButton.addActionListener(this);
		addSymbolButton.setName("actionswap.button.addSymbol");
		buttonPanel.add(addSymbolButton);
		removeSymbolButton = new JButton(SYMBOL_DEL_BUTTON);
		removeSymbolButton.addActionListener(this);
		// Starts disabled; checkOnlyOneSymbolSelected enables it once exactly one symbol row is
		// selected.
		removeSymbolButton.setEnabled(false);
		removeSymbolButton.setName("actionswap.list.removeSymbol");
		buttonPanel.add(removeSymbolButton);

		setLayout(new BorderLayout());
		add(mainPanel, BorderLayout.CENTER);
		add(buttonPanel, BorderLayout.SOUTH);
	}

	/**
	 * Rebuilds all rows in model order and returns the tallest row's preferred height, never below
	 * 20. A region header is emitted whenever a node's region differs (case-insensitively) from
	 * the previous node's.
	 */
	private int addModelButtons() {
		Iterator<ActionSwappableDataNode> iterator = dataModel.getIterator();
		nodePanels.clear();
		// Hidden while rows are removed and re-added, then shown and revalidated once the rebuild
		// is complete.
		symbolPanel.setVisible(false);
		symbolPanel.removeAll();
		int buttonHeight = 20;
		MouseListener regionListener = new MouseAdapter() {
			@Override
      public void mouseClicked(MouseEvent e) {
				Object source = e.getSource();
				if (source instanceof JButton) {
					String region = ((JButton) source).getText();
					// Holding Ctrl or Meta extends the selection instead of replacing it.
					boolean metaDown = e.isControlDown() || e.isMetaDown();
					selectAllRegion(region, metaDown);
				}
			}
		};
		String maxWidthString = getMaximumLengthString();
		String savedRegion = null;
		while (iterator.hasNext()) {
			SwappableSymbolInfo node = (SwappableSymbolInfo) iterator.next();
			if (savedRegion == null || !savedRegion.equalsIgnoreCase(node.getRegion())) {
				savedRegion = node.getRegion();
				JButton companyButton = new JButton(node.getRegion());
				companyButton.addMouseListener(regionListener);
				companyButton.setName("actionswap.regionbutton." + node.getRegion());
				symbolPanel.add(companyButton, "growx, wrap");
			}
			SwappableNodePanel panel = new SwappableSymbolPanel(node, maxWidthString);
			// Selection lives on the data node, so copying it back onto the new row keeps the
			// selection across rebuilds.
			panel.setSelected(node.isSelected());
			symbolPanel.add(panel, "growx, wrap");
			nodePanels.add(panel);
			buttonHeight = Math.max(panel.getPreferredSize().height, buttonHeight);
		}
		symbolPanel.setVisible(true);
		symbolPanel.invalidate();
		symbolPanel.validate();
		
		return buttonHeight;
	}

	/**
	 * Enables removal only when exactly one row is selected and it has a ticker; with a count of
	 * one, symbolSelected describes that single row.
	 */
	private void checkOnlyOneSymbolSelected() {
		int selectedCount = 0;
		boolean symbolSelected = false;
		for (SwappableNodePanel nodePanel : nodePanels) {
			SwappableSymbolInfo symbolInfo = (SwappableSymbolInfo) nodePanel.getaDataNode();
			if (symbolInfo.isSelected()) {
				selectedCount++;
				symbolSelected = symbolInfo.hasSymbol();
			}
		}
		removeSymbolButton.setEnabled(selectedCount == 1 && symbolSelected);
	}

	private class SwappableSymbolModel extends ActionSwappableDataModel implements NSymbolChangedListener {
		private SymbolData symbolData;

		public SwappableSymbolModel(Vector<ActionSwappableToolbarInfo> toolbarList, ActionSwappableToolbarInfo defaultValue,
		        ActionSwappableList values) {
			super(toolbarList, defaultValue);
			// One exchange node per key, numbered 1, 2, 3… in key order; that number is the
			// primary sort key.
			String[] securitiesAndExchangesKeys = SecuritiesAndExchanges.getSecuritiesAndExchangesKeys("securitiesAndExchanges");
			int i = 1;
			for (String exchange : securitiesAndExchangesKeys) {
				SecurityAndExchange sae = SecuritiesAndExchanges.getSecurityAndExchange(exchange, "securitiesAndExchanges");
				SwappableSymbolInfo symbolInfo = new SwappableSymbolInfo(sae, null, i++);
				dataNodes.add(symbolInfo);
			}
			// Saved keys look like "ticker|exchangeId", split at the first pipe. For example
			// "abc|X" becomes a node "ABC" under the exchange node keyed "X", sharing its priority
			// so it sorts next to it; keys without a pipe or with an unknown exchange add nothing.
			for (String key : values.getKeySet()) {
				if (key.contains("|")) {
					int pipeIndex = key.indexOf("|");
					String symbol = key.substring(0, pipeIndex);
					String exchangeKey = key.substring(pipeIndex + 1);
					SwappableSymbolInfo info = getExchangeInfo(exchangeKey);
					if (info != null) {
						SwappableSymbolInfo symbolInfo = new SwappableSymbolInfo(info.getSecurityAndExchange(), symbol.toUpperCase(),
						        info.getSortPriority());
						dataNodes.add(symbolInfo);
					}
				}
			}
			// Sorted before populateData so it sees nodes in display order.
			Collections.sort(dataNodes);
			populateData(values);
		}

		/**
		 * Edits the list only; the caller is responsible for rebuilding the rows.
		 */
		public void deleteNode(ActionSwappableDataNode deleteNode) {
			if (dataNodes.contains(deleteNode)) {
				dataNodes.remove(deleteNode);
			}
		}

		@Override
		public int getChangeTypeMask() {
			// Same value as the event type tested in symbolChanged.
			return (1);
		}

		@Override
		public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent event) {
			// The resolved exchange number picks the matching exchange node; the new symbol node
			// copies its SecurityAndExchange and priority, takes the default toolbar, and the list
			// is re-sorted and redrawn. If no exchange matches, nothing is added.
			if (event.isEventType(1)) {
				symbolData = event.getSymbolData();
				String ticker = symbolData.getRentazoSymbol();
				int exchangeNum = symbolData.getExchangeInt();
				SwappableSymbolInfo info = getExchangeInfo(exchangeNum);
				if (info != null) {
					SwappableSymbolInfo symbolInfo = new SwappableSymbolInfo(info.getSecurityAndExchange(), ticker.toUpperCase(), info
					        .getSortPriority());
					symbolInfo.replaceToolbarInformation(getDefaultToolbar());
					dataNodes.add(symbolInfo);
					Collections.sort(dataNodes);
					addModelButtons();
				}
			}
			// Runs for every event, matched or not, so each add request is answered at most once.
			UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(event.getSymbolData(), this);
		}

		/**
		 * Returns the first node whose key equals exchangeKey, or null when the key is null or
		 * unmatched.
		 */
		private SwappableSymbolInfo getExchangeInfo(String exchangeKey) {
			SwappableSymbolInfo returnInfo = null;
			if (exchangeKey != null) {
				for (ActionSwappableDataNode node : dataNodes) {
					if (exchangeKey.equals(node.getKey())) {
						returnInfo = (SwappableSymbolInfo) node;
						break;
					}
				}
			}
			return returnInfo;
		}

		/**
		 * Any node of the same exchange carries the same SecurityAndExchange and priority, so
		 * whichever matching node is found first yields the same new symbol node.
		 */
		private SwappableSymbolInfo getExchangeInfo(int exchangeNum) {
			SwappableSymbolInfo returnInfo = null;
			for (ActionSwappableDataNode node : dataNodes) {
				if (((SwappableSymbolInfo) node).matchesNumber(exchangeNum)) {
					returnInfo = (SwappableSymbolInfo) node;
					break;
				}
			}
			return returnInfo;
		}
	}

	/**
	 * Either an exchange row (null ticker) or a symbol row under an exchange; only symbol rows can
	 * be deleted.
	 */
	private static class SwappableSymbolInfo extends ActionSwappableDataNode {
		private final SecurityAndExchange securityAndExchange;
		private final String symbolTicker;
		private final int sortPriority;

		public SwappableSymbolInfo(SecurityAndExchange securityAndExchange, String symbolTicker, int sortPriority) {
			super();
			this.securityAndExchange = securityAndExchange;
			this.symbolTicker = symbolTicker;
			this.sortPriority = sortPriority;
		}

		@Override
    public String getKey() {
			// Produces the same "ticker|exchangeId" form that the model constructor parses, or the
			// bare id for exchange rows.
			if (symbolTicker != null) {
				return (symbolTicker + "|" + securityAndExchange.getID());
			} else {
				return (securityAndExchange.getID());
			}
		}

		public String getExchangeKey() {
			return (securityAndExchange.getID());
		}

		@Override
    public String getName() {
			if (symbolTicker != null) {
				return (SYMBOL_PREFIX_NAME + symbolTicker);
			} else {
				return (securityAndExchange.getName());
			}
		}

		public String getSymbol() {
			return (symbolTicker);
		}

		public boolean hasSymbol() {
			return (symbolTicker != null);
		}

		public String getRegion() {
			return (securityAndExchange.getRegionNameAndAssetClass());
		}

		public SecurityAndExchange getSecurityAndExchange() {
			return (securityAndExchange);
		}

		public int getSortPriority() {
			return (sortPriority);
		}

		/**
		 * True if any exchange code of this node's SecurityAndExchange has the given number.
		 */
		public boolean matchesNumber(int exchangeNum) {
			Iterator<ExchangeCode> exchangeCodeIterator = securityAndExchange.getExchanges().iterator();
			while (exchangeCodeIterator.hasNext()) {
				ExchangeCode exchangeCode = exchangeCodeIterator.next();
				if (exchangeCode.getExchangeCodeInt() == exchangeNum) {
					return true;
				}
			}
			return false;
		}

		@Override
		public int compareTo(ActionSwappableDataNode o) {
			int result = 0;
			if (o != null && o instanceof SwappableSymbolInfo) {
				SwappableSymbolInfo other = (SwappableSymbolInfo) o;
				result = getSortPriority() - other.getSortPriority();
				if (result == 0) {
					result = getExchangeKey().compareToIgnoreCase(other.getExchangeKey());
					if (result == 0) {
						String symbolThis = getSymbol();
						String symbolOther = other.getSymbol();
						if (symbolThis == null && symbolOther != null) {
							result = -1;
						} else if (symbolThis != null && symbolOther == null) {
							result = 1;
						} else if (symbolThis != null && symbolOther != null) {
							result = symbolThis.compareToIgnoreCase(symbolOther);
						}
					}
				}
			} else {
				result = -1;
			}
			return result;
		}
	}

	/**
	 * A row that shows the ticker icon for symbol nodes and keeps the remove button in step with
	 * the selection.
	 */
	private class SwappableSymbolPanel extends SwappableNodePanel {
		public SwappableSymbolPanel(SwappableSymbolInfo data, String minSizeButtonText) {
			super(data, minSizeButtonText);
			if (data.hasSymbol()) {
				button.setIcon(MORE_ICON);
			}
		}

		@Override
		public void stateChanged(ChangeEvent e) {
			super.stateChanged(e);
			// Re-checks the remove button on every state change of any row.
			checkOnlyOneSymbolSelected();
		}
	}
}
