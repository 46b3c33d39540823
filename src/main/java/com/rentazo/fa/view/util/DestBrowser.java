/*
 * Shows a non-modal dialog that lists every known order destination in a sorted table, with
 * columns for name, display name, active flag, alias flag and the exchanges each destination
 * routes to. The constructor builds the table, loads the destinations from the server connection,
 * wraps each one in a DestRow and scales the row height to the tallest exchange list. When a
 * symbol is typed and Enter is pressed, the dialog registers itself as a symbol-change listener on
 * the master user's portfolio. When the symbol's data arrives, symbolChanged records its exchange
 * and repaints the table. DestRenderer then tints the rows whose exchange list contains that
 * exchange.
 */
package com.rentazo.fa.view.util;

import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.ExchangeUtil;
import com.rentazo.fa.data.oe.OEDestinations;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.view.common.ui.xtable.XTable;
import com.rentazo.fa.view.common.ui.xtable.XTableColumn;
import com.rentazo.fa.view.common.ui.xtable.XTableModel;
import com.rentazo.fa.view.common.ui.xtable.XTableRenditor;
import com.rentazo.fa.view.common.ui.xtable.XTableRow;
import com.rentazo.util.ExchangeCode;
import com.rentazo.util.StringComparator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableCellRenderer;

public class DestBrowser extends JDialog implements WindowListener, NSymbolChangedListener {
	
	public static final String NAME = "Name";
	public static final String DISPLAY_NAME = "Display Name";
	public static final String EXCHANGES = "Exchanges";
	public static final String IS_ALIAS = "Alias?";
	public static final String SERVICE_ID = "Service Id";
	public static final String IS_ACTIVE = "Active?";
	
	/**
	 * Column order here fixes the table's column order, and widths below gives one entry per
	 * column in the same order, so Exchanges gets 500 pixels.
	 */
	public XTableColumn[] columns = new XTableColumn[] {
			new XTableColumn(NAME, new DestRenderer(DefaultTableCellRenderer.LEFT)),
			new XTableColumn(DISPLAY_NAME, new DestRenderer(DefaultTableCellRenderer.LEFT)),
			new XTableColumn(IS_ACTIVE, new DestRenderer(DefaultTableCellRenderer.LEFT)),
			new XTableColumn(IS_ALIAS, new DestRenderer(DefaultTableCellRenderer.LEFT)),
			new XTableColumn(EXCHANGES, new DestRenderer(DefaultTableCellRenderer.LEFT))
	};
	
	public int[] widths = new int[] { 200, 200, 100, 100, 500 };
	
	XTable table;
	XTableModel<DestRow> model;
	OEDestinations knownDests;
	List<OEFieldDestination> activeDests;
	JTextField txtSymbol;
	JLabel lblSymbolExchange;
	
	SymbolData symbolData;
	ExchangeCode symbolExchangeCode;
	/**
	 * Largest number of exchange lines in any row. Each DestRow constructor may raise it, and it
	 * stays 1 when no row wraps. It multiplies the default row height once all rows exist.
	 */
	int maxLineCount = 1;
	
	
	public DestBrowser(Frame owner) {
		super(owner, "Browse Destinations", false);
		
		model = new XTableModel<DestRow>(columns);
		table = new XTable(model, widths);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
		
		JPanel p = new JPanel(new BorderLayout());
		p.setBorder(BorderFactory.createTitledBorder("Destinations"));
		
		p.add(new JScrollPane(table));
		
		txtSymbol = new JTextField(5);
		lblSymbolExchange = new JLabel("");
		
		JPanel symbolPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		symbolPanel.add(new JLabel("Highlight Valid Dests for Symbol: "));
		symbolPanel.add(txtSymbol);
		symbolPanel.add(lblSymbolExchange);
		p.add(symbolPanel, BorderLayout.SOUTH);
		
		getContentPane().add(p);
		
		addWindowListener(this);
		
		// The dialog is packed and shown before the destinations are fetched, so rows are added to
		// a table that is already visible.
		pack();
		
		this.setLocationRelativeTo(owner);
		this.setVisible(true);
		
		knownDests = OEServerConnection.getDestinations();
		// Active destinations are kept only to answer the Active? column, through a contains check
		// in each DestRow.
		activeDests = OEServerConnection.getActiveDestinations(false);
		
		ArrayList<OEFieldDestination> list = new ArrayList<OEFieldDestination>();
		
		for(OEFieldDestination dest : knownDests.getDestinationList()) {
			list.add(dest);
		}
		
		// Sorts a copy by destination name. Null entries go first, two nulls compare equal, and
		// non-null names are ordered by StringComparator.
		Collections.sort(list, new Comparator<OEFieldDestination>() {
			StringComparator stringComparator = new StringComparator();
			
			public int compare(OEFieldDestination o1, OEFieldDestination o2) {
				if(o1 == null) return o2 == null ? 0 : -1;
				else if(o2 == null) return 1;
				else {
					String s1 = o1.getDestination();
					String s2 = o2.getDestination();
					return stringComparator.compare(s1, s2);
				}
			}
		});
		
		for(OEFieldDestination dest : list) {
			DestRow row = new DestRow(dest);
			model.addRow(row);
		}
		
		// Must follow the row loop, because each DestRow may raise maxLineCount. If a row has
		// three exchange lines, the height becomes three times the default.
		table.setRowHeight(table.getRowHeight() * maxLineCount);
		
		txtSymbol.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Pressing Enter in the symbol field clears the previous symbol's exchange label,
				// then registers for the newly typed symbol.
				unsubscribe();
				subscribe();
			}
		});
	}
	
	private void unsubscribe() {
		if(symbolData != null) {
			System.out.println("Unsubscribing from: " + symbolData.getDisplaySymbolString());
			lblSymbolExchange.setText("");
		}
	}
	
	private void subscribe() {
		String sym = txtSymbol.getText();
		
		// Blank or whitespace-only input is ignored, so no listener is added.
		if(sym != null && !sym.trim().isEmpty()) {
			System.out.println("Subscribing to: " + sym);
			SymbologyInfo subscribedSymbologyInfo = new SymbologyInfo(sym);
			// Registers this dialog with the master user's portfolio so that symbolChanged is
			// called for the typed symbol.
			UserData.getMasterUser().getPortfolio().addSymbolChangedListener(subscribedSymbologyInfo, this);
		}
	}
	
	/**
	 * Table row for one destination. Its active flag, exchange list and HTML exchange text are all
	 * computed once, in the constructor.
	 */
	class DestRow extends XTableRow {
		
		OEFieldDestination dest;
		boolean isActive = false;
		Vector<String> exchanges;
		String exchangeList;
		
		public DestRow(OEFieldDestination dest) {
			this.dest = dest;
			
			isActive = activeDests.contains(dest);
			exchanges = knownDests.findExchanges(dest);
			
			// Puts twelve exchanges on each line: once count passes 11, a <br/> starts a new line.
			// For 25 exchanges the lines hold 12, 12 and 1, so lineCount ends at 3.
			int count = 0;
			int lineCount = 1;
			StringBuilder sb = new StringBuilder("<html><body>");
			for(String ex : exchanges) {
				if(count > 11) {
					sb.append("<br/>");
					count = 0;
					lineCount++;
				} else if(count > 0) sb.append(", ");
				sb.append(ex);
				count++;
			}
			
			if(lineCount > maxLineCount) maxLineCount = lineCount;
			
			sb.append("</html></body>");
			exchangeList = sb.toString();
		}
		
		@Override
		public Object getRowId() {
			// Row identity is the destination's hash code.
			return dest.hashCode();
		}

		@Override
		public Object getValueAt(XTableColumn col) {
			if(col.isNamed(NAME)) {
				return dest.getDestination();
			} else if(col.isNamed(DISPLAY_NAME)) {
				return dest.getDisplayString();
			} else if(col.isNamed(EXCHANGES)) {
				return exchangeList;
			} else if(col.isNamed(IS_ALIAS)) {
				// A destination counts as an alias when its name differs from its display string.
				// When they match, the cell is blank.
				return dest.getDestination().equals(dest.getDisplayString()) ? "" : "Yes";
			} else if(col.isNamed(IS_ACTIVE)) {
				return isActive ? "Yes" : "";
			} else {
				return "";
			}
		}
	}
	
	//
	// WindowListener
	//
	@Override
	public void windowActivated(WindowEvent arg0) { }

	@Override
	public void windowClosed(WindowEvent arg0) { }
	
	@Override
	public void windowClosing(WindowEvent arg0) {
		// Disposes the dialog when the user closes its window.
		dispose();
	}

	@Override
	public void windowDeactivated(WindowEvent arg0) { }

	@Override
	public void windowDeiconified(WindowEvent arg0) { }

	@Override
	public void windowIconified(WindowEvent arg0) { }

	@Override
	public void windowOpened(WindowEvent arg0) { }
	
	@Override
	public int getChangeTypeMask() {
		return 0;
	}

	@Override
	public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent event) {
		// For this event type, the symbol's data is stored and its exchange code is resolved.
		// unsubscribe clears the label before the label is set to the new exchange name.
		if(event.isEventType(1)) {
			symbolData = event.getSymbolData();
			
			unsubscribe();
			symbolExchangeCode = ExchangeUtil.getExchangeCode(symbolData.getExchangeInt());
			
			lblSymbolExchange.setText("(Exchange= " + symbolExchangeCode.getExchangeName() + ")");
			// The repaint makes DestRenderer re-check highlighting against the new
			// symbolExchangeCode.
			table.repaint();
		}
	}
	
	class DestRenderer extends XTableRenditor {
		
		/**
		 * Light lavender tint applied to matching rows.
		 */
		Color bgColor = new Color(204, 204, 255);
		
		public DestRenderer(int alignment) {
			super(alignment);
		}
		
		@Override
		public Component getTableCellRendererComponent(JTable table, Object value,
				boolean isSelected, boolean hasFocus, int row, int column) {
			Component c = super.getTableCellRendererComponent(table, value, isSelected,
					hasFocus, row, column);
			
			// highlight destinations that route to the exchange of the entered symbol
			if(col == 0 && symbolExchangeCode != null) {
				DestRow dest = ((XTableModel<DestRow>)table.getModel()).getRow(row);
				
				// Matches the exchange name string against the row's exchange list. Nothing is
				// tinted until a symbol has resolved an exchange code.
				if(dest.exchanges.contains(symbolExchangeCode.getExchangeName())) {
					c.setBackground(bgColor);
				}
			}
			return c;
		}
	}
}
