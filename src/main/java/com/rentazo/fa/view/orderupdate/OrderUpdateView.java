package com.rentazo.fa.view.orderupdate;

import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.ioi.connection.OEConnectionListener;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.connection.OEAuthenticationHelper;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.FontList;
import com.rentazo.fa.view.View;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.geom.Rectangle2D;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumnModel;

/**
 * View showing working and completed quantities and average prices for a symbol and account
 */
public class OrderUpdateView extends View {
    private static final ResourceHandler RB = 
    	ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    /**
     * Appended to the frame title, after a space, while the OE connection is down.
     */
    private static final String OE_DISCONNECTED_TITLE = RB.getString("IOIOEDisconnectedTitle");
	
	/** the order update table */
	private final OrderUpdateTable ztable = new OrderUpdateTable();
	/** our main panel that will hold all other components */
	private final JPanel mainPanel = new JPanel(new BorderLayout());
	/** OE Authentication Helper */
    private final OEAuthenticationHelper oeAuthenticationHelper = OEAuthenticationHelper.getInstance();
    
    /** connection listener */
    private final OEAuthenticationHandler oeAuthenticationHandler = new OEAuthenticationHandler();
    
    private final OrderUpdateFrame parentFrame;
    
    /** the component that actually does the queries */
    private QueryDataComponent queryComp = null;
    
    /**
     * The symbol data object used for the queries.  Set it to 
     * null in the absence of a symbol
     */
    private SymbolData zymbolData = null;
    /**
     * Account number for current queries.  -1 when there is no account selected
     */
    private int zacctNum = -1;
    
	/**
	 * Constructor.
	 */
	public OrderUpdateView(OrderUpdateFrame parentFrame) {
		this.parentFrame = parentFrame;
		initComponents();
		
        // register for OE connection notifications
		oeAuthenticationHelper.registerRefresh(this);
        // The refresh is registered before the connection starts, and the handler drives the
        // parent frame's title from then on.
        oeAuthenticationHelper.startConnection(this, oeAuthenticationHandler);
	}
	
	
	 /**
     * Initialize the contents of this panel
     */
    private void initComponents() {
        setFont(FontList.getThemeFont());
        this.ztable.setFont(getFont());
        // ztable and mainPanel are field initializers, so they already exist when the toolbar is
        // built and can call back into this view.
        toolBar = new OrderUpdateToolbar(this);
        mainPanel.add(toolBar, BorderLayout.NORTH);
        mainPanel.add(new JScrollPane(this.ztable), BorderLayout.CENTER);
        setLayout(new BorderLayout());
        add(mainPanel, BorderLayout.CENTER);
    }	

    
    /**
     * Update the title based on the state of the connection to OE.
     * @param connectedToOE True if connected, otherwise disconnected
     */
    private void updateTitle(boolean connectedToOE) {
        // Without a parent frame, connection changes do not affect any title.
        if (parentFrame != null) {
            String title = OrderUpdateFrame.TITLE;
            
            if (!connectedToOE) {
                title += " " + OE_DISCONNECTED_TITLE;
            }
            
            parentFrame.setTitle(title);
        }
    }
    
	
	@Override
	public void dispose() {
		super.dispose();
		// Nulled after cleanup, so a second dispose does not clean the same query twice.
		if (this.queryComp != null) {
			this.queryComp.cleanup();
			this.queryComp = null;
		}
	}
	

	/**
	 * do the actual query
	 * @param newSymbolData the symbol to subscribe to (null if none)
	 */
	private void doQuery(SymbolData newSymbolData) {
		// The previous query is cleaned before it is replaced, so at most one QueryDataComponent
		// is live. A new one is built even when the symbol is null or the account is -1.
		if(this.queryComp != null)
			this.queryComp.cleanup();
		this.zymbolData = newSymbolData;
		
		this.queryComp = new QueryDataComponent(this, this.zacctNum, this.zymbolData);
	}
	
	/**
	 * @see com.rentazo.fa.view.View#getToolBar()
	 */
	@Override
	public OrderUpdateToolbar getToolBar() {
		return (OrderUpdateToolbar)toolBar;
	}


	/**
	 * We have a symbol change.  Query again for the new symbol
	 * @param newSymbolData the new symbol data object (null for no symbol)
	 */
	public void symbolDataChanged(SymbolData newSymbolData) {
		doQuery(newSymbolData);
	}
	
	
	/**
	 * We changed the account from the toolbar.  Query again
	 * for the new account
	 * @param acctNum the new account number
	 */
	public void accountChanged(int acctNum) {
		// The account is stored before re-querying, so the new query uses it with the unchanged
		// symbol.
		this.zacctNum = acctNum;
		doQuery(this.zymbolData);
	}
	
	
	/**
	 * Fill in the table values.
	 * @param pendingBuyQty the pending Buy quantity to place in row 0, column 1
	 * @param pendingSellQty the pending Sell quantity to place in row 1, column 1
	 * @param tradedBuyQty the traded Buy quantity to place in row 0, col 2
	 * @param tradedSellQty the traded Sell quantity to place in row 1, col 2
	 * @param buyPrice the average buy price to place in row 0, col 3
	 * @param sellPrice the average sell price to place in row 1, col 3
	 */
	public void setTableValues(String pendingBuyQty, String pendingSellQty, 
			String tradedBuyQty, String tradedSellQty,
			String buyPrice, String sellPrice) {
		// Rows 0 and 1 match BUY_ROW and SELL_ROW in OrderUpdateTableModel.
		this.ztable.setValueAt(pendingBuyQty, 0, OrderUpdateTableModel.WORKING_COL);
		this.ztable.setValueAt(tradedBuyQty, 0, OrderUpdateTableModel.COMP_QTY_COL);
		this.ztable.setValueAt(buyPrice,  0, OrderUpdateTableModel.AV_PX_COL);
		this.ztable.setValueAt(pendingSellQty, 1, OrderUpdateTableModel.WORKING_COL);
		this.ztable.setValueAt(tradedSellQty, 1, OrderUpdateTableModel.COMP_QTY_COL);
		this.ztable.setValueAt(sellPrice, 1, OrderUpdateTableModel.AV_PX_COL);
	}
	
	
	/**
     * Loads the selected layout.
     * @param name The name of the layout.
     * @param layout The settings containing the layout.
     */
	@Override
	public void loadLayout(String name, SettingsData layout) {
		super.loadLayout(name, layout);
	}
	

	/**
	 * Save the view parameters of this view
	 * @param name The name of the layout.
	 * @param layout the settings to save the layout into.
	 */
	@Override
    public void saveLayout(String name, SettingsData layout) {
    	super.saveLayout(name, layout);
    }

	
	/**
	 * Listens for and reacts to changes in the OE server connection status.
	 */
	private  class OEAuthenticationHandler implements OEConnectionListener {
		/**
		 * @see OEConnectionListener#connectionClosed()
		 */
		@Override
		public void connectionClosed() {
			updateTitle(false);
		}
		
		
		/**
		 * @see OEConnectionListener#connectionOpened(java.lang.String)
		 */
		@Override
		public void connectionOpened(String serverConnectionName) {
			updateTitle(true);
		}


		@Override
		public void connectionExists(String serverConnectionName) {
			// An already open connection is handled like a fresh one, so the title shows the
			// connected state.
			connectionOpened(serverConnectionName);
		}

		
		/**
		 * @see OEConnectionListener#serviceUpdate(OEMessage)
		 */
		@Override
		public void serviceUpdate(OEMessage message) {
			// do nothing on purpose
		}

		
		/**
		 * @see OEConnectionListener#userInfoReceived(OEMessage)
		 */
		@Override
		public void userInfoReceived(OEMessage message) {
			// do nothing on purpose
		}

	}
	

	/**
	 * the table with appropriate settings
	 */
	private class OrderUpdateTable extends JTable {
		/**
		 * Constructor.  manual resize, single select, no reorder, and wide first column
		 */
		public OrderUpdateTable() {
			super(new OrderUpdateTableModel());
			// Auto-resize is off, so the 100-pixel label column keeps its width for the longest
			// label, "Sold / Short:".
			this.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			this.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			this.getTableHeader().setReorderingAllowed(false);
			final TableColumnModel cm = getColumnModel();
			cm.getColumn(0).setPreferredWidth(100);
		}
		
		
		@Override
		public void setFont(Font font) {
			// Row height is recomputed on every font change, including the theme font set by the
			// view.
			super.setFont(font);
			setRowHeight();
		}


		/**
		 * Set the height of rows based on the font we are using
		 */
		private void setRowHeight() {
			final FontMetrics fontMetrics = this.getFontMetrics(getFont());
			// The sample mixes wide capitals and descenders, so the row fits the full glyph
			// height. For example, bounds of 15.6 truncate to 15, plus 4 of padding gives 19.
			final Rectangle2D bounds = fontMetrics.getStringBounds("WXOQgqj", this.getGraphics());
			final int height = (int)bounds.getHeight() + 4;
			super.setRowHeight(height);
		}
	}
}
