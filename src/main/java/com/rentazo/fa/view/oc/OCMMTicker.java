/*
 * Shows a live list of trade ticks for a set of option symbols inside a Swing panel. setSymbolList
 * stores the symbols under symbolListLock. Starting the ticker registers one SymbolListener for
 * them with the master user's portfolio, and that listener turns qualifying trade/bid/ask events
 * into TickerEntry objects for TickerPanel. TickerPanel sends each entry to one combined
 * TickerWrappingTablePanel, or to separate call and put panels; each panel queues entries and, on
 * a Swing timer, moves them newest-first into a row list that it spreads across several
 * side-by-side JTables. ColumnData holds the column order and widths shared by every table; the
 * header popup menu and header drags or resizes change it, and it is saved to and loaded from
 * SettingsData. The cell renderer colours price and size cells by comparing each tick with the
 * previous tick of the same symbol.
 */
package com.rentazo.fa.view.oc;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.rentazo.fa.data.CenterCode;
import com.rentazo.fa.data.LongAD;
import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.NSymbolTradeBidAskChangedEvent;
import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.SymbolDataUtil;
import com.rentazo.fa.data.SymbolDisplayAD;
import com.rentazo.fa.data.TradeBidAskInfo;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oc.OptionData;
import com.rentazo.fa.data.oc.OptionDataAD;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.view.ColorScheme;
import com.rentazo.fa.view.FontList;
import com.rentazo.fa.view.NPopupMenu;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.BorderFactory;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class OCMMTicker extends JPanel {

	/**
	 * Resolved once at class load; every column header name and the call/put menu text below are
	 * read from this bundle at that time.
	 */
	private static final ResourceHandler stringBundle = Resource.getResource(IdeaLinkBundle.class);
	private static final String TIME_NAME = stringBundle.getString("MMT_TimeColumn");
	private static final String SYMBOL_NAME = stringBundle.getString("MMT_SymbolColumn");
	private static final String PRICE_NAME = stringBundle.getString("MMT_PriceColumn");
	private static final String SIZE_NAME = stringBundle.getString("MMT_SizeColumn");
	private static final String CENTER_NAME = stringBundle.getString("MMT_CenterColumn");
	private static final String SYMBOL_DISPAY_NAME = stringBundle.getString("MMT_SymbolDisplayColumn");
	private static final String USE_CALL_PUT_STRING =stringBundle.getString("MMT_UseCallPutTables"); 
	
	/**
	 * Appended to the caller's layout name, and the other suffixes are appended after it, with a
	 * column index on the per-column keys; for example a layout name "Main" gives the key
	 * "Main.OCMMTicker.OCMMTColID0" for the first column's ID.
	 */
	private static final String LAYOUT_ID = ".OCMMTicker";
	private static final String NUM_COLUMNS_LID = ".OCMMTNumCol";
	private static final String COLUMN_ID_LID = ".OCMMTColID";
	private static final String COLUMN_WIDTH_LID = ".OCMMTColWidth";
	private static final String USE_CALL_PUT_LID = ".OCMMTUseCallPut"; 
	
    /**
     * Filler text shown in every column of a time divider row except the first, and also the tail
     * of the divider label; the renderer spots dividers by their trailing dashes.
     */
    private static final String DIVIDER
        = "---------------------------------------------";
	
    /**
     * Row cap for the combined panel; in call/put mode each of the two panels gets half of it (100
     * rows) and half of MAX_TABLES (5 tables).
     */
    private static final int MAX_NUM_TICKS = 200;
	private static final int MAX_TABLES = 10;
	
	/**
	 * These IDs, not enum ordinals, are what ColumnData keeps in its lists and what is written to
	 * saved layouts, so changing a value makes stored layouts point at other columns.
	 */
	private static final int TIME_ID = 1000;
	private static final int SYMBOL_ID = 1001;
	private static final int PRICE_ID = 1002;
	private static final int SIZE_ID = 1003;
	private static final int CENTER_ID = 1004;
	private static final int SYMBOL_DISPLAY_ID = 1005;
	
	/**
	 * One entry per selectable column: its stable ID, its default pixel width, its header text and
	 * whether a fresh ColumnData shows it. The declaration order also decides where addColumn
	 * inserts a column that is switched back on.
	 */
	private enum FieldType {
		TIME(TIME_ID, 60, TIME_NAME, true),
		SYMBOL(SYMBOL_ID, 120, SYMBOL_NAME, false),
		SYMBOL_DISPLAY(SYMBOL_DISPLAY_ID, 160, SYMBOL_DISPAY_NAME, true),
		PRICE(PRICE_ID, 50, PRICE_NAME, true),
		SIZE(SIZE_ID, 50, SIZE_NAME, true),
		CENTER(CENTER_ID,50, CENTER_NAME, false);
		
		final int id;
		final int defaultWidth;
		final String name;
		final boolean isDefaultField;
		
		FieldType(int id, int defaultWidth, String name, boolean isDefaultField) {
			this.id = id;
			this.defaultWidth = defaultWidth;
			this.name = name;
			this.isDefaultField = isDefaultField;
		}

		public int getID() {
			return this.id;
		}

		public int getDefaultWidth() {
			return this.defaultWidth;
		}

		public String getName() {
			return this.name;
		}

		public boolean isDefaultField() {
			return this.isDefaultField;
		}

		/**
		 * Linear scan over the constants; returns null for an unknown ID such as -1 or a stale
		 * layout value, and every caller skips a column in that case.
		 */
		public static FieldType lookUp(int id) {
			FieldType[] all = FieldType.values();
			for (FieldType cdata : all) {
				if (cdata.id == id) {
					return cdata;
				}				
			}
			return null;
		}
	}

    /**
     * Set to null by dispose, which is why several methods test it before use.
     */
    private TickerPanel tickerPanel = null;

    /**
     * tickerOn is the real subscription state and changes only through compareAndSet in
     * startTickerAction and stopTickerAction; doStartTicker holds the most recent request made
     * through startTickerLater or stopTickerLater.
     */
    private AtomicBoolean tickerOn = new AtomicBoolean(false);
    private AtomicBoolean doStartTicker = new AtomicBoolean(false);
	private ColumnData columnData = new ColumnData();

    private FieldsMenuManager fieldMenuManager = new FieldsMenuManager();

    /**
     * Hash key of the underlier that the current symbol list belongs to; setSymbolList compares
     * against it to decide whether rows already shown may stay.
     */
    private String lastUnderlierKey = null;
    
    /**
     * One lock covers symbolList, symbolDataMap and symbolListener together, because the listener
     * records SymbolData into the map while other calls replace the list.
     */
    private final Object symbolListLock = new Object();
    private final List<String> symbolList = new ArrayList<String>();
    /**
     * Keys are the subscribed symbol strings; a value stays null until the listener receives an
     * event of type 1 for that symbol, and only non-null values can be passed to
     * removeSymbolChangedListener later.
     */
    private final HashMap<String,SymbolData> symbolDataMap = new HashMap<String,SymbolData>();
    private SymbolListener symbolListener = null;

    /**
     * Kept so that TickerPanel can apply them again to the new tables it builds when the call/put
     * mode changes.
     */
    private ColorScheme currentColorScheme = null;
    private Font currentFont = null;
    
	/**
	 * Builds the ticker panel at once; the ticker stays off until startTickerLater is called.
	 */
	public OCMMTicker() {
		super(new BorderLayout());

        tickerPanel = new TickerPanel();
		add(tickerPanel, java.awt.BorderLayout.CENTER);
		setMinimumSize(new Dimension(0, 0));
		
		// Sets its own font.
		setFont(FontList.getDefaultFont());
	}

	/**
	 * Stops the subscription first, while symbolListener and symbolDataMap still hold what must be
	 * unregistered, then stops the panel's timers and drops the references.
	 */
	public void dispose() {
		stopTickerAction();

		tickerPanel.dispose();
		tickerPanel = null;
		columnData = null;
		fieldMenuManager = null;
		lastUnderlierKey = null;
		symbolListener = null;
		symbolList.clear();
		symbolDataMap.clear();
	}

    /**
     * A pending start request counts as "on", so a ticker that was asked to start but has not
     * started yet is started again here, now with an empty list.
     */
    public void clearSymbolList() {
		synchronized (symbolListLock) {
			boolean wasOn = tickerOn.get() || doStartTicker.get();
			lastUnderlierKey = null;
			
			stopTickerAction();
			symbolList.clear();
			symbolDataMap.clear();
			
			// force clear of immediate table data
			tickerPanel.clearTickerRows();
		
			if(wasOn) {
				startTickerAction();
			}
		}
    }

    /**
     * Replaces the subscribed symbols. Old rows are kept only when the underlier is the same and
     * at least one new symbol is a key in symbolDataMap. Example: with A and B subscribed for one
     * underlier, a new list B, C for that underlier keeps the rows; a different underlier always
     * clears them. The map has keys only while the ticker is on, so with the ticker off the rows
     * are always cleared.
     */
    public void setSymbolList(SymbolData inUnderlierSD, List<String> inSymbols) {
    	// Computed before taking the lock; only the comparison and the list changes need it.
    	String inUnderlierKey = SymbolDataUtil.getSymbolHashKey(inUnderlierSD);
    	
		synchronized (symbolListLock) {
			boolean wasOn = tickerOn.get() || doStartTicker.get();
			
			boolean clearPrevTicks = true;
			if(Util.isEqual(inUnderlierKey, lastUnderlierKey)) {
				boolean foundSymbol = false;
				// If new symbol list has any symbols in the old list,
				// then keep the old ticks.
				for(String symbol : inSymbols) {
					if(symbolDataMap.containsKey(symbol)) {
						foundSymbol = true;
						break;
					}
				}
				if(foundSymbol) {
					clearPrevTicks = false;
				}
			}
			// Updated before the restart so that the next call compares against this list's
			// underlier.
			lastUnderlierKey = inUnderlierKey;

			// Stop the ticker action and then clean up old symbols
			stopTickerAction();
			// stopTickerAction already empties the map when the ticker was on; these clears cover
			// the case where it was off.
			symbolList.clear();
			symbolDataMap.clear();
			
			if(clearPrevTicks) {
				tickerPanel.clearTickerRows();
			}
			
			// Only stored here; subscribing happens in startTickerAction, and only when the ticker
			// was running or requested.
			symbolList.addAll(inSymbols);

			// restart the ticker action
			if(wasOn) {
				// Called while this thread holds symbolListLock; subscribeSymbols takes the same
				// lock again, which Java's reentrant monitors allow.
				startTickerAction();
			}
		}
    }
	

    /**
     * The flag is set at once and the work is deferred to the event thread, where the flag is read
     * again. Example: start then stop before the event thread runs; the start runnable sees false
     * and does nothing, and the stop runnable finds the ticker already off.
     */
    public void startTickerLater() {
        doStartTicker.set(true);
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if(doStartTicker.get()) {
                    startTickerAction();
                }
            }
        });
    }
    
    
    /**
     * Mirror of startTickerLater: a later start request flips the flag back and makes this
     * runnable do nothing.
     */
    public void stopTickerLater() {
        doStartTicker.set(false);
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
            	if(! doStartTicker.get()) {
            		stopTickerAction();
            	}
            }
        });
    }

    private void startTickerAction() {
    	// Only the false-to-true change subscribes, so repeated starts never register a second
    	// listener.
    	if(tickerOn.compareAndSet(false, true)) {
    		StringOut.println("START Option Chain MMTicker");
    		subscribeSymbols();
    	}
    }

    private void stopTickerAction() {
    	// Only the true-to-false change unsubscribes, so stopping an idle ticker does nothing.
    	if(tickerOn.compareAndSet(true, false)) {
    		StringOut.println("STOP Option Chain MMTicker");
    		unsubscribeSymbols();
    	}
    }


    /**
     * A new listener object is made on every start, so events still arriving at an older, retired
     * listener can be told apart from the current one by identity.
     */
    private void subscribeSymbols() {
  		synchronized (symbolListLock) {
  			symbolListener = new SymbolListener();
  			// Keys are filled with null values so that unsubscribeSymbols knows every symbol, even
  			// before the first event has supplied its SymbolData.
  			symbolDataMap.clear();
  			// Cache the symbols so we know what to unsubscribe from later.
  			for(String symbol : symbolList) {
  				// SymbolData will be added asynchronously later from subscribe
  				// calls. 
  				symbolDataMap.put(symbol, null);
  			}
  			
    		// Registration uses a SymbologyInfo built from the raw string, whereas removal later
    		// needs the SymbolData that comes back in events.
    		for(String symbol : symbolList) {
				SymbologyInfo symbologyInfo = new SymbologyInfo(symbol);
				UserData.getMasterUser().getPortfolio().addSymbolChangedListener(symbologyInfo, symbolListener);
			}
  		}
    }
    
    /**
     * Takes a snapshot of the listener and map under the lock, then unregisters from that
     * snapshot. Symbols whose SymbolData never arrived cannot be removed here; the listener
     * removes itself for those on their next event, through the doUnsubscribe flag.
     */
    private void unsubscribeSymbols() {
    	HashMap<String,SymbolData> symbolMap = null;
    	SymbolListener listener = null;
    	
  		synchronized (symbolListLock) {
  			// Remember the listener to unsubscribe from, and
  			// on which symbols.
  			listener = symbolListener;
  			symbolListener = null;
  			if(listener != null) {
  				// This way the listener can tell itself to unsubscribe.
  				listener.setDoUnsubscribe();
  			}
  			// A copy, because the shared map is cleared next and a new subscription may fill it
  			// again before the loop below runs.
  			symbolMap = new HashMap<String,SymbolData>(symbolDataMap);
  			
  			// Forget about own references to symbols.
  			symbolDataMap.clear();
  		}
  		
  		// A null listener means nothing was subscribed, so there is nothing to remove.
  		if(listener != null && symbolMap.size() > 0) {
  			for(String symbol : symbolMap.keySet()) {
  				SymbolData sd = symbolMap.get(symbol);
  				if(sd != null) {
  					UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(sd, listener);
  				}
  			}
  		}
    }
    

    @Override
    public void setFont(Font inFont) {
    	if(tickerPanel != null) {
    		tickerPanel.setFont(inFont);
    	}
    	super.setFont(inFont);
    	currentFont = inFont;
    }
    
    public void setCurrentColorScheme(ColorScheme colorScheme) {
    	if(tickerPanel != null) {
    		tickerPanel.setColorScheme(colorScheme);
    	}
    	currentColorScheme = colorScheme;
        repaint();
    }
    
	public void loadLayout(String name, SettingsData layout){
		columnData.loadLayout(name + LAYOUT_ID, layout);
		tickerPanel.loadLayout(name + LAYOUT_ID, layout);
	}
	
	public void saveLayout(String name, SettingsData layout){
		columnData.saveLayout(name + LAYOUT_ID, layout);
		tickerPanel.saveLayout(name + LAYOUT_ID, layout);
	}

	/**
	 * Receives symbol change events for every subscribed symbol. It records SymbolData for later
	 * removal and builds ticker rows from trade/bid/ask events.
	 */
	private class SymbolListener implements NSymbolChangedListener {
		/**
		 * Set when the ticker stops; from then on any event removes this listener from that symbol
		 * instead of being handled.
		 */
		private AtomicBoolean doUnsubscribe = new AtomicBoolean(false);
		// Bit mask of the tick types that are shown in the ticker.
		private int tickFlagType = 33;

		public void setDoUnsubscribe() {
			doUnsubscribe.set(true);
		}
		
		public int getChangeTypeMask() {        
			// An int with every bit set.
			return -1;
		}

		/**
		 * Events without SymbolData are dropped. A retired listener unregisters itself and stops.
		 * Events of type 1 record the SymbolData, and new trade/bid/ask info whose type matches
		 * the mask becomes a row.
		 */
		public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent event) {        
			SymbolData sd = event.getSymbolData();
			if(sd == null) {
				// Cannot do anything with this event.
				return;
			}
			
			// The check comes before recording, so a retired listener never writes into the map of
			// a newer subscription.
			if(doUnsubscribe.get()) {
				// Unsubscribe from this listener directly, because
				// otherwise we stop getting events.
				UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(sd, this);
				return;
			}
			
			// Remember the symbol data so it can be unsubscribed later.
			if(event.getType() == 1) {
				String symbol = symbologyInfo.getSubscribedString();
				synchronized (OCMMTicker.this.symbolListLock) {
					// Identity check under the lock: if a newer listener has replaced this one,
					// its map is not touched.
					if(OCMMTicker.this.symbolListener == this) {
						OCMMTicker.this.symbolDataMap.put(symbol, sd);
					}
				}
			}
			
			if (event instanceof NSymbolTradeBidAskChangedEvent) {        
				NSymbolTradeBidAskChangedEvent tradeBidAskEvent = (NSymbolTradeBidAskChangedEvent) event;
				TradeBidAskInfo tradeInfo = tradeBidAskEvent.getTradeBidAskInfo();
				// Both conditions must hold: a type bit inside the mask and info flagged as new,
				// so repeated deliveries of the same info add no row.
				if (((tradeInfo.getType() & tickFlagType) != 0) && tradeInfo.getIsNewInfo()) {
					TickerEntry tickerEntry = new TickerEntry(sd, tradeInfo);
					// Only queues the entry; rows appear at the next redraw timer tick of each
					// table panel.
					OCMMTicker.this.tickerPanel.addTickerEntry(tickerEntry);
				} // end if accepted price
			} // end if trade bid/ask tick event
		} // end symbolChanged().

	} // end class SymbolListener

	/**
	 * Snapshot of one tick, turned into display strings when it is created, so later changes to
	 * the SymbolData do not alter rows already shown. An entry built with the one-string
	 * constructor is a time divider and carries only its label.
	 */
	private static class TickerEntry {
		private String symbol = null;
		private String symbolDisplay = null;
		private String hhmmssTime = null;
		private String hhmmTime = null;
		private String sizeString = null;
		private String centerString = null;
		private String priceString = null;
		private Double price = null;
		private Double prevPrice = null;
		private boolean isCall = false;
		private String dividerTime = null;
		
		/**
		 * Special constructor for dividers (time only).
		 * 
		 * @param dividerTime
		 */
		public TickerEntry(String dividerTime) {
			this.dividerTime = dividerTime;
		}
		
		/**
		 * Reads the display symbol and the exchange centre name, then the symbol display
		 * attribute, the call flag, the time strings, the price and the size; a missing price or
		 * size leaves those fields null.
		 */
		public TickerEntry(SymbolData sd, TradeBidAskInfo tradeInfo) {
			this.symbol = sd.getDisplaySymbolString(false);
			this.centerString = CenterCode.getDisplayName(tradeInfo);

			//Make sure there is a symbol display attribute.
			SymbolDisplayAD symDispAD = (SymbolDisplayAD)sd.getAttribute(3936);
			// When the attribute is missing, an empty one is created and stored on the shared
			// SymbolData itself, so later ticks for the same symbol reuse it.
			if(symDispAD==null){
				symDispAD = new SymbolDisplayAD();
				symDispAD.setID(3936);
				sd.putAttribute(symDispAD);
			}
			this.symbolDisplay = symDispAD.getValue();
			
			// Read the call flag from the option data attribute, if any.
			this.isCall = false;
			OptionDataAD optionDataAD = (OptionDataAD)sd.getAttribute(3868);
			if(optionDataAD != null) {
				OptionData optionData = (OptionData)optionDataAD.getValue();
				if(optionData != null) {
					this.isCall = optionData.isCall();
				}
			}

			// The timestamp is in seconds since 1970; see initTimeStrings.
			initTimeStrings(tradeInfo.getTimeStamp());
			
			// With no price, priceString and price stay null: the cell shows empty text and
			// getTradePrice returns its MAX_VALUE sentinel, so no up/down colour is used.
			PriceAD priceAD = tradeInfo.getPrice();
			if(priceAD != null) {
				this.priceString = priceAD.toString();
				this.price = priceAD.getDoubleValue();
			}
			
			LongAD sizeAD = tradeInfo.getSize();
			if(sizeAD != null) {
				this.sizeString = sizeAD.toString();		
			}

		}
		
		/**
		 * Called when an entry is trimmed from the row list or the list is cleared; it releases
		 * the strings held by the entry.
		 */
		public void dispose() {
			symbol = null;
			symbolDisplay = null;
			hhmmssTime = null;
			hhmmTime = null;
			priceString = null;
			price = null;
			prevPrice = null;
			sizeString = null;
			centerString = null;
			dividerTime = null;
		}
		
		public String getSymbol() {
			return symbol;
		}
		
		public String getSymbolDisplay() {
			return symbolDisplay;
		}

		/**
		 * Dividers count as neither call nor put; a trade entry with no option data is treated as
		 * a put, because isCall then stays false.
		 */
		public boolean isCall() {
			return (! isDividerTime()) && isCall;
		}
		
		public boolean isPut() {
			return (! isDividerTime()) && (! isCall);
		}
		
		public String getTimeHHMMSS() {
			return hhmmssTime;
		}
		
		public String getTimeHHMM() {
			return hhmmTime;
		}
		
		public String getPriceString() {
			return priceString;
		}
		
		public Double getPrice() {
			return price;
		}
		
		public Double getPrevPrice() {
			return prevPrice;
		}
		
		/**
		 * Written by the table model the first time the renderer needs a comparison price, so
		 * later paints skip the search; MAX_VALUE is stored when no earlier tick of the symbol
		 * exists.
		 */
		public void setPrevPrice(Double prevPrice) {
			this.prevPrice = prevPrice;
		}
		
		
		public String getSizeString() {
			return sizeString;
		}
		
		public String getCenterString() {
			return centerString;
		}
		
		public boolean isDividerTime() {
			return dividerTime != null;
		}
		
		public String getDividerTime() {
			return dividerTime;
		}
		
		/**
		 * Builds "H:MM" and "H:MM:SS" in the default time zone; the hour is not zero-padded, but
		 * minutes and seconds are. Example: 9:05:07 gives "9:05" and "9:05:07".
		 */
		private void initTimeStrings(int secondsSince1970) {
	        // The 1000L literal makes the multiplication happen in long; in int it would overflow
	        // for any time after about 2,147,483 seconds past 1970.
	        long millisSince1970 = secondsSince1970 * 1000L;
			GregorianCalendar calendar = new GregorianCalendar();
			calendar.setTimeInMillis(millisSince1970);
			
			String hourString = Integer.toString(calendar.get(Calendar.HOUR_OF_DAY));
			String minString = Integer.toString(calendar.get(Calendar.MINUTE));
			String secondString = Integer.toString(calendar.get(Calendar.SECOND));
			
			StringBuilder builder = new StringBuilder(8);
			builder.append(hourString);
			builder.append(":");
			// Pads single-digit minutes, so 7 becomes "07".
			if(minString.length() == 1) {
				builder.append("0");
			}
			builder.append(minString);
			
			// Taken before the seconds are appended, so both strings share the same builder.
			hhmmTime = builder.toString();
			
			builder.append(":");
			if(secondString.length() == 1) {
				builder.append("0");
			}
			builder.append(secondString);

			hhmmssTime = builder.toString();
		}
		
	}



	
	
	/**
	 * Owns the column popup menu: one checkbox per FieldType, then a separator and the call/put
	 * toggle. It listens for mouse presses and releases on the table headers and on the table
	 * panels, and applies choices to ColumnData or TickerPanel.
	 */
	private class FieldsMenuManager extends MouseAdapter implements ActionListener {
		private final Font menuFont = LAFSettings.getMenuFont();
    	private NPopupMenu fieldPopupMenu;
    	/**
    	 * Parallel to FieldType.values(): index x holds the item for the constant at index x.
    	 */
    	private FieldMenuItem[] menuItemArray = null;
    	private JCheckBoxMenuItem separateCallPutItem = new JCheckBoxMenuItem(USE_CALL_PUT_STRING);
    	
    	public FieldsMenuManager() {
    		fieldPopupMenu = new NPopupMenu();
    		fieldPopupMenu.setFont(menuFont);
    		
    		FieldType[] fields = FieldType.values();
    		this.menuItemArray = new FieldMenuItem[fields.length];
        	// Items appear in FieldType declaration order.
        	for(int x=0; x<fields.length; ++x) {
        		FieldType field = fields[x];
        		FieldMenuItem menuItem = new FieldMenuItem(field);
        		menuItem.setFont(menuFont);
        		menuItem.addActionListener(this);
        		fieldPopupMenu.add(menuItem);
        		menuItemArray[x] = menuItem;
        	}
        	
        	// False matches TickerPanel's starting mode; initSelections syncs it again each time
        	// the menu opens.
        	separateCallPutItem.setSelected(false);
        	separateCallPutItem.addActionListener(this);
        	fieldPopupMenu.addSeparator();
        	fieldPopupMenu.add(separateCallPutItem);
    	}
    	
    	
    	/**
    	 * Checkbox states are read again from ColumnData and TickerPanel before every display,
    	 * because columns also change through loaded layouts and header drags, not only through
    	 * this menu.
    	 */
    	private void initSelections() {
    		for(int x=0; x<menuItemArray.length; ++x) {
    			int columnID = menuItemArray[x].getFieldID();
    			menuItemArray[x].setSelected(OCMMTicker.this.columnData.isColumnShowing(columnID));
    		}
    		
    		if(OCMMTicker.this.tickerPanel != null) {
    			separateCallPutItem.setSelected(OCMMTicker.this.tickerPanel.isUseSeparateCallPutTables());
    		}
    	}
    	
    	/**
    	 * For a JTable the listener goes on its header, so the menu opens from the header row; any
    	 * other component, such as a table panel, gets it directly.
    	 */
    	public void addPopupListener(JComponent comp) {
    		if(comp instanceof JTable) {
    			JTableHeader header = ((JTable)comp).getTableHeader();
    	         header.addMouseListener(this);
    		} else {
    			comp.addMouseListener(this);
    		}
    	}
        
    	public void removePopupListener(JComponent comp) {
    		if(comp instanceof JTable) {
    			JTableHeader header = ((JTable)comp).getTableHeader();
    			header.removeMouseListener(this);
    		} else {
    			comp.removeMouseListener(this);
    		}
    	}
    	
    	  /**
    	   * Both press and release are handled because Swing reports isPopupTrigger on press on
    	   * some platforms and on release on others.
    	   */
    	  @Override
		public void mousePressed(MouseEvent me) {
    		  showPopup(me);
    	  }

    	  @Override
		public void mouseReleased(MouseEvent me) {
    		showPopup(me);
    	  }

   	private void showPopup(MouseEvent me) {
    	  		// Other clicks pass through without opening the menu.
    	  		if(me.isPopupTrigger()) {
    	  			initSelections();
    	  			fieldPopupMenu.show(me.getComponent(), me.getX(), me.getY());
    	  		}
    	  	}
    	  	
    	  	@Override
    		public void actionPerformed(ActionEvent e) {
    	  		// Swing has already toggled the checkbox when this runs, so isSelected gives the
    	  		// new state the user asked for.
    	  		Object source = e.getSource();
    	  		if(source instanceof FieldMenuItem) {
        	  		FieldMenuItem menuItem = (FieldMenuItem)e.getSource();
        	  		
        	  		boolean selected = menuItem.isSelected();
        	  		if(selected) {
        	  			OCMMTicker.this.columnData.addColumn(menuItem.getFieldID());
        	  		} else {
        	  			// You can only remove a column if there is more than
        	  			// one column showing.  If you cannot remove it
        	  			// because it is the last one, then select it back
        	  			// to its original state.
        	  			if(! OCMMTicker.this.columnData.removeColumn(menuItem.getFieldID())) {
        	  				menuItem.setSelected(true);
        	  			}
        	  		}
    	  		} else if (source == separateCallPutItem) {
    	  			// Switching the mode rebuilds the table panels; see
    	  			// setUseSeparateCallPutTables.
    	  			boolean useSeparate = separateCallPutItem.isSelected();
    	  			if(OCMMTicker.this.tickerPanel != null) {
    	  				OCMMTicker.this.tickerPanel.setUseSeparateCallPutTables(useSeparate);
    	  			}
    	  		}
    	  	}

    
	/**
	 * A checkbox item tied to one FieldType, so the action handler can get the column ID from the
	 * item clicked.
	 */
	private class FieldMenuItem extends JCheckBoxMenuItem {
	    private FieldType field = null;
	    	    
	    FieldMenuItem(FieldType field) {
	    	this.field = field;
	    	setText(field.getName());
	    	// Starts from the field's default; initSelections replaces this with the real state
	    	// before the menu is shown.
	    	setSelected(field.isDefaultField());
	    }

	    public int getFieldID() {
	    	return field.getID();
	    }
	  }
	}



	/**
	 * Column state shared by every TickerTable: the list of shown IDs in model order (model column
	 * i shows columnIDs.get(i)) and a width map keyed by ID that also keeps the widths of hidden
	 * columns. Changes reach the tables through notify calls queued on the event thread.
	 */
	private class ColumnData {

		/**
		 * Width used for any ID without a map entry, including -1 from an out-of-range index.
		 */
		private static final int DEFAULT_WIDTH = 60;
		private ArrayList<Integer> columnIDs = new ArrayList<Integer>();
        private HashMap<Integer,Integer> columnWidthsMap = new HashMap<Integer,Integer>();
		    
		/**
		 * Starts with the fields flagged as default, in enum order: TIME, SYMBOL_DISPLAY, PRICE,
		 * SIZE.
		 */
		public ColumnData() {
			FieldType[] fields = FieldType.values();
	    	for(int x=0; x<fields.length; ++x) {
	    		FieldType field = fields[x];
	    		if(field.isDefaultField()) {
	    			columnIDs.add(field.getID());
	    		}	    		
	    	}
	    	
	    	resetDefaultColumnWidths();
		}

		public int getColumnCount() {
	        return columnIDs.size();
	    }
		
		private boolean isColumnShowing(int columnID) {
			boolean showing = false;
			int columnIndex = getColumnIndex(columnID);
			if(columnIndex != -1) {
				showing = true;
			}
			return showing;
		}
		
	    /**
	     * Returns a single space for an out-of-range index or an unknown ID, so the header never
	     * shows "null".
	     */
	    public String getColumnHeader(int columnIndex){
	    	String header = " ";
	    	int columnID = getColumnID(columnIndex);
	    	if(columnID != -1) {
	    		FieldType fieldType = FieldType.lookUp(columnID);
	    		if(fieldType != null) {
	    			header = fieldType.getName();
	    		}
	    	}
	        return header;
	    }
	
	    /**
	     * -1 marks an index outside the shown columns; callers test for it.
	     */
	    public int getColumnID(int columnIndex){
	    	if(columnIndex >= 0 && columnIndex < columnIDs.size()) {
	    		return columnIDs.get(columnIndex);
	    	} else {
	    		return -1;
	    	}
	    }

	    private int getColumnIndex(final int columnID){
	    	int foundIndex = -1;
	    	
	    	for(int i = 0; i < columnIDs.size(); ++i) {
	    		int id = columnIDs.get(i);
	    		if(id == columnID) {
	    			foundIndex = i;
	    			break;
	    		}
	    	}
	    	
	    	return foundIndex;
	    }

	    
	    /**
	     * Fills the map with every field's default width, so a column added later starts at its
	     * own default.
	     */
	    private void resetDefaultColumnWidths() {
	        FieldType[] fields = FieldType.values();
	        for(FieldType field : fields) {
	        	columnWidthsMap.put(field.getID(), field.getDefaultWidth());
	        }
	        
	        for(Integer columnID : columnIDs) {
	            if(! columnWidthsMap.containsKey(columnID) ) {
	                columnWidthsMap.put(columnID, DEFAULT_WIDTH);
	            }
	        }
	    }
	    
	    public int getWidthForColumnID(int columnID){
	        Integer width = columnWidthsMap.get(columnID);
	        if(width == null) {
	        	width = DEFAULT_WIDTH;
	        }
	        return width;
	    }

		/**
		 * Sum over shown columns only. The defaults give 60 + 160 + 50 + 50 = 320; TickerTable
		 * uses this as the preferred viewport width, which decides how many tables fit side by
		 * side.
		 */
		public int getTotalWidth(){
			int totalWidth = 0;
			Iterator<Integer> columnIDIter = columnIDs.iterator();
			while(columnIDIter.hasNext()) {
				Integer columnID = columnIDIter.next();
				totalWidth += getWidthForColumnID(columnID);
			}
			return totalWidth;
		}
	
	    public int getWidthForColumnIndex(int columnIndex){
	    	return getWidthForColumnID(getColumnID(columnIndex));
	    }
	    
	    /**
	     * The "more than one" test keeps every table with at least one column; the return value
	     * tells the menu whether to restore its checkbox.
	     */
	    public boolean removeColumn(int columnID){
	    	// You can only remove a column if there is more than
	    	// one column showing.
	    	if(columnIDs.size() > 1) {
	    		int columnIndex = getColumnIndex(columnID);
	    		if(columnIndex != -1) {
		    		columnIDs.remove(columnIndex);
	    		}
		    	notifyColumnsChanged();
	    		return true;
	    	} else {
	    		return false;
	    	}
	    }

	    /**
	     * Adds a column in by the order specified in the FieldType
	     * ordinal.  The added column is inserted before the first 
	     * column that has a higher ordinal, or added to the
	     * end.
	     * 
	     * @param columnID
	     */
	    public void addColumn(int columnID){
	    	// Placed by enum ordinal. Example: showing TIME, SYMBOL_DISPLAY, PRICE, SIZE (ordinals
	    	// 0, 2, 3, 4) and adding SYMBOL (ordinal 1): the first shown column with a higher
	    	// ordinal is SYMBOL_DISPLAY at index 1, so SYMBOL goes in at index 1. CENTER (ordinal
	    	// 5) finds none and is appended.
	    	FieldType field;
	    	
	    	// Don't do anything if you are already showing this field.
	    	if(! isColumnShowing(columnID)) {
	    	
		    	// Figure out where to add to.
		    	int insertIndex = -1;
		    	int insertDefaultIndex = -1;
		    	
		    	field = FieldType.lookUp(columnID);
		    	if(field != null) {
		    		// Stays -1 for an unknown ID, which is lower than every known field's ordinal,
		    		// so such an ID would be inserted at index 0.
		    		insertDefaultIndex = field.ordinal();
		    	}
		    	
		    	for(int i = 0; i < columnIDs.size(); ++i) {
		    		int id = columnIDs.get(i);
		    		int fieldDefaultIndex = -1;
		    		
		    		field = FieldType.lookUp(id);
			    	if(field != null) {
			    		fieldDefaultIndex = field.ordinal();
			    	}
		    		
		    		// Strict comparison: the scan follows the current order, which a header drag
		    		// may have left out of enum order, and stops at the first higher ordinal it
		    		// meets.
		    		if(insertDefaultIndex < fieldDefaultIndex) {
		    			insertIndex = i;
		    			break;
		    		}
		    		
		    	}
		
		    	// Insert at where you determined you were supposed
		    	// to, or add to the end.
		    	if(insertIndex != -1) {
					columnIDs.add(insertIndex, columnID);
		    	} else {
 			    	columnIDs.add(columnID);
		    	}
		    	
		    	// Tables pick up the new structure later, on the event thread.
		    	notifyColumnsChanged();
	    	}
	    }
	
	    
		/**
		 * Replaces the shown order with the given IDs, skipping unknown ones. Each width comes
		 * from columnWidths at the same index when one exists, else the field's default. A null or
		 * empty ID list changes nothing; a non-empty list requires columnWidths to be non-null.
		 * Width entries for columns not listed stay in the map.
		 */
		public void setColumns(List<Integer> columnIDList, List<Integer> columnWidths) {	
			if(columnIDList != null && columnIDList.size() > 0){
				columnIDs.clear();				
				FieldType field;
				Integer width;
				Integer columnID;			
				
				for(int index = 0; index < columnIDList.size(); index++){
					// Only used for unknown IDs, which are skipped anyway; known fields replace
					// it.
					width = Integer.valueOf(DEFAULT_WIDTH);
					columnID = columnIDList.get(index);
					field = FieldType.lookUp(columnID);
					if(field != null) {
						width = field.getDefaultWidth();
						
						if(index < columnWidths.size()) {
							width = columnWidths.get(index);
						}
						columnIDs.add(columnID);		
						columnWidthsMap.put(columnID, width);
					}
				}
				notifyColumnsChanged();
			}
		}
		
		/**
		 * Turns a table's on-screen order into the new model order by mapping each view index to
		 * its model index and then to its ID. Example: model TIME, SYMBOL_DISPLAY, PRICE, SIZE
		 * with PRICE dragged to the front gives PRICE, TIME, SYMBOL_DISPLAY, SIZE. The structure
		 * change that follows rebuilds every table's columns in that order, so view and model
		 * agree again.
		 */
		public void loadColumnHeadersFrom(JTable table) {
			int columnCount = table.getColumnCount();
			TableColumnModel columnModel = table.getColumnModel();
			ArrayList<Integer> columnIDs = new ArrayList<Integer>(columnCount);
			ArrayList<Integer> columnWidths = new ArrayList<Integer>(columnCount);

			for(int c = 0; c < columnCount; ++c){
				int width = columnModel.getColumn(c).getWidth();
				int modelColumn = table.convertColumnIndexToModel(c);
				int columnID = getColumnID(modelColumn);
				columnIDs.add(columnID);
				columnWidths.add(width);
			}
			
			setColumns(columnIDs, columnWidths);
		}

		/**
		 * Keeps the order and copies only the widths, keyed by ID, then pushes them to the other
		 * tables that share this data.
		 */
		public void loadColumnWidthsFrom(JTable table) {
			int columnCount = table.getColumnCount();
			TableColumnModel columnModel = table.getColumnModel();

			for(int c = 0; c < columnCount; ++c){
				int width = columnModel.getColumn(c).getWidth();
				int modelColumn = table.convertColumnIndexToModel(c);
				int columnID = getColumnID(modelColumn);
				if(columnID != -1) {
					columnWidthsMap.put(columnID, width);
				}
			}
			
			notifyColumnWidthsChanged();
		}
		

		/**
		 * A missing count key gives -1 and leaves the columns as they are. Entries with unknown
		 * IDs are dropped, and widths below 1 fall back to the field's default. If no valid entry
		 * remains, the current columns stay.
		 */
		public void loadLayout(String name, SettingsData layout) {			
			int numberOfColumns = layout.getInt(name + NUM_COLUMNS_LID, -1);
			
			if(numberOfColumns != -1) {
				ArrayList<Integer> columnIDs = new ArrayList<Integer>(numberOfColumns);
				ArrayList<Integer> columnWidths = new ArrayList<Integer>(numberOfColumns);
							
				FieldType fieldType;
				int columnID;
				int columnWidth;
				for(int c = 0; c < numberOfColumns; ++c) {
					columnID = layout.getInt(name + COLUMN_ID_LID + c, -1);
					columnWidth = layout.getInt(name + COLUMN_WIDTH_LID + c, -1);
					
					fieldType = FieldType.lookUp(columnID);
					if(fieldType != null) {
						columnIDs.add(columnID);
						if(columnWidth < 1) {
							columnWidth = fieldType.getDefaultWidth();
						}
						columnWidths.add(columnWidth);
					}
				}
				
				if(columnIDs.size() > 0) {
					setColumns(columnIDs, columnWidths);
				}
			}
		}
		
		/**
		 * Writes the count, then one ID key and one width key per index, in the same form that
		 * loadLayout reads.
		 */
		public void saveLayout(String name, SettingsData layout) {
			int numberOfColumns = columnIDs.size();
			layout.putInt(name + NUM_COLUMNS_LID, numberOfColumns);
			
			int columnID;
			int columnWidth;
			for(int c = 0; c < numberOfColumns; ++c) {
				columnID = getColumnID(c);
				columnWidth = getWidthForColumnID(columnID);
				layout.putInt(name + COLUMN_ID_LID + c, columnID);
				layout.putInt(name + COLUMN_WIDTH_LID + c, columnWidth);
			}
		}
		
		
		/**
		 * Posts an event that notifies any views that  
		 * the order and/or identity of the columns has changed.
		 * 
		 */
		private void notifyColumnsChanged(){			
			// Queued on the event thread so the tables change after the current handler returns;
			// the null check covers a dispose that ran before the queued task.
			SwingUtilities.invokeLater(
					new Runnable() {
						public void run(){
							if(OCMMTicker.this.tickerPanel != null) {
								OCMMTicker.this.tickerPanel.columnsChanged();
							}
						}
					});
		}

		/**
		 * Posts an event that notifies any views that  
		 * the widths of the columns has changed.
		 * 
		 */
		private void notifyColumnWidthsChanged(){			
			// Same queuing and null check as notifyColumnsChanged, but only widths are applied, so
			// columns are not rebuilt.
			SwingUtilities.invokeLater(
					new Runnable() {
						public void run(){
							if(OCMMTicker.this.tickerPanel != null) {
								OCMMTicker.this.tickerPanel.columnWidthsChanged();
							}
						}
					});
		}
	}

    

    
/**
 * Holds either one combined table panel or a call panel and a put panel, and rebuilds them when
 * the mode changes. A one-second timer watches for width changes and size requests and then asks
 * the active panels to recompute rows per table and how many tables fit.
 */
private class TickerPanel extends JPanel {
	private TickerWrappingTablePanel combinedTablePanel;
	private TickerWrappingTablePanel callTablePanel;
	private TickerWrappingTablePanel putTablePanel;

	private boolean useSeparateCallPutTables = false;
	private Timer sizeUpdatesTimer;
	/**
	 * Set by resize and show events and by font and column changes; handleSizeUpdates clears it
	 * when it acts.
	 */
	private boolean needsSizeUpdates = true;
	private int lastPanelWidth = 0;
	
	public TickerPanel() {	
        // Runs before the timer exists, so the setNeedsSizeUpdates reached from here only sets the
        // flag.
        initTables(useSeparateCallPutTables);
        setMinimumSize(new Dimension(0, 0));
        
        // Fires every second. setNeedsSizeUpdates restarts it, so a burst of resize events leads
        // to one recalculation a second after the last event.
        sizeUpdatesTimer = new Timer(1000, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				handleSizeUpdates();
			}
       	} );
        sizeUpdatesTimer.setRepeats(true);
        sizeUpdatesTimer.setCoalesce(true);
        sizeUpdatesTimer.start();
        
		// Shown and resized events only mark the panel; the timer does the actual work.
		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentShown(ComponentEvent e) {
				setNeedsSizeUpdates();
			}

			@Override
			public void componentResized(ComponentEvent e) {
				setNeedsSizeUpdates();
			}
		});
    }
    
	/**
	 * Stopping the timer ends the size checks; each table panel then stops its own redraw timer.
	 */
	public void dispose(){
		if(sizeUpdatesTimer != null) {
			sizeUpdatesTimer.stop();
		}
		disposeTables();
	}
	
	/**
	 * Popup listeners are removed while the panel references are still set, and the panels are
	 * disposed after that.
	 */
	private void disposeTables() {
		removeFieldMenuListenerse();

		if(callTablePanel != null) {
			callTablePanel.dispose();
			callTablePanel = null;
		}
		if(putTablePanel != null) {
			putTablePanel.dispose();
			putTablePanel = null;
		}
		if(combinedTablePanel != null) {
			combinedTablePanel.dispose();
			combinedTablePanel = null;
		}
	}
	
	
	private void addFieldMenuListeners() {
		if(callTablePanel != null) {
			OCMMTicker.this.fieldMenuManager.addPopupListener(callTablePanel);
		}
		if(putTablePanel != null) {
			OCMMTicker.this.fieldMenuManager.addPopupListener(putTablePanel);
		}
		if(combinedTablePanel != null) {
			OCMMTicker.this.fieldMenuManager.addPopupListener(combinedTablePanel);
		}
	}

	private void removeFieldMenuListenerse() {
		if(callTablePanel != null) {
			OCMMTicker.this.fieldMenuManager.removePopupListener(callTablePanel);
		}
		if(putTablePanel != null) {
			OCMMTicker.this.fieldMenuManager.removePopupListener(putTablePanel);
		}
		if(combinedTablePanel != null) {
			OCMMTicker.this.fieldMenuManager.removePopupListener(combinedTablePanel);
		}
	}

	
	public boolean isUseSeparateCallPutTables() {
		return useSeparateCallPutTables;
	}
	
	/**
	 * Rebuilding disposes the old panels and their rows, so ticks received before the switch are
	 * not carried into the new tables.
	 */
	public void setUseSeparateCallPutTables(boolean separateCallPut) {
		if(useSeparateCallPutTables != separateCallPut) {
			useSeparateCallPutTables = separateCallPut;
			initTables(useSeparateCallPutTables);
			// The new tables need the current columns and widths from ColumnData.
			columnsChanged();
		}
	}
	
	
	/**
	 * Replaces all children. In call/put mode, two panels share a one-row grid equally: calls
	 * aligned left, puts aligned right, each with half the tables and half the row cap.
	 */
	private void initTables(boolean useSeparateCallPutTables) {
		disposeTables();
		
		this.removeAll();
		
		if(useSeparateCallPutTables) {
			callTablePanel = new TickerWrappingTablePanel(MAX_TABLES/2, MAX_NUM_TICKS/2, SwingConstants.LEFT);
			putTablePanel = new TickerWrappingTablePanel(MAX_TABLES/2, MAX_NUM_TICKS/2, SwingConstants.RIGHT);
			setLayout(new GridLayout(1,2));
			add(callTablePanel);
			add(putTablePanel);
		} else {
			combinedTablePanel = new TickerWrappingTablePanel(MAX_TABLES, MAX_NUM_TICKS, SwingConstants.LEFT);
			setLayout(new BorderLayout());
			add(combinedTablePanel, java.awt.BorderLayout.CENTER);			
		}

        // New panels need the popup listener, and the font and colour scheme stored on OCMMTicker;
        // a null font or scheme leaves the panels unchanged.
        addFieldMenuListeners();
    	this.setFont(OCMMTicker.this.currentFont);
        setColorScheme(OCMMTicker.this.currentColorScheme);
        columnWidthsChanged();
        revalidate();
        repaint();
	}
	
	
	/**
	 * A structure change rebuilds each table's columns at default widths, which is why the
	 * ColumnData widths are applied again right after.
	 */
	public void columnsChanged() {
		if(callTablePanel != null) {
			callTablePanel.fireTableColumnsChanged();
		}
		if(putTablePanel != null) {
			putTablePanel.fireTableColumnsChanged();
		}
		if(combinedTablePanel != null) {
			combinedTablePanel.fireTableColumnsChanged();
		}
		columnWidthsChanged();
	}
	
	public void columnWidthsChanged() {
		if(callTablePanel != null) {
			callTablePanel.updateColumnWidths();
		}
		if(putTablePanel != null) {
			putTablePanel.updateColumnWidths();
		}
		if(combinedTablePanel != null) {
			combinedTablePanel.updateColumnWidths();
		}
		setNeedsSizeUpdates();
	}
	
	
	private void setNeedsSizeUpdates() {
		if(sizeUpdatesTimer != null) {
			sizeUpdatesTimer.restart();
		}
    	needsSizeUpdates = true;
    }

	
	/**
	 * Runs on each timer tick. A change to a non-zero width forces a recalculation; a width of 0
	 * while hidden does not, but it is still recorded, so the first visible width triggers one.
	 * Only the panels of the active mode are recalculated.
	 */
	private void handleSizeUpdates() {
		int width = this.getWidth();
		
		if(width != lastPanelWidth && width > 0) {
			needsSizeUpdates = true;
		}
		lastPanelWidth = width;
		
		if(needsSizeUpdates) {
			needsSizeUpdates = false;
			
			if(useSeparateCallPutTables) {
				if(callTablePanel != null) {
					callTablePanel.handleSizeUpdates();
				}
				if(putTablePanel != null) {
					putTablePanel.handleSizeUpdates();
				}
			} else {
				if(combinedTablePanel != null) {
					combinedTablePanel.handleSizeUpdates();
				}
			}
		}
	}

	
	@Override
	public void setFont(Font inFont) {
		// Ignored for null; TickerPanel's own font is not set, only the table panels get it.
		if(inFont == null) {
			return;
		}

		if(callTablePanel != null) {
			callTablePanel.setFont(inFont);
		}
		if(putTablePanel != null) {
			putTablePanel.setFont(inFont);
		}
		if(combinedTablePanel != null) {
			combinedTablePanel.setFont(inFont);
		}
    	setNeedsSizeUpdates();
	}
	
	public void setColorScheme(ColorScheme colorScheme) {
		// A null scheme leaves the current colours in place.
		if(colorScheme != null) {
			if(callTablePanel != null) {
				callTablePanel.setColorScheme(colorScheme);
			}
			if(putTablePanel != null) {
				putTablePanel.setColorScheme(colorScheme);
			}
			if(combinedTablePanel != null) {
				combinedTablePanel.setColorScheme(colorScheme);
			}
		}
	}

	
	/**
	 * In call/put mode a call entry goes to the call panel and every other entry to the put panel;
	 * in combined mode every entry goes to the one panel. Each panel only queues it.
	 */
	public void addTickerEntry(TickerEntry entry) {
		if(callTablePanel != null && entry.isCall()) {
			callTablePanel.addTickerEntry(entry);
		}
		if(putTablePanel != null && entry.isPut()) {
			putTablePanel.addTickerEntry(entry);
		}
		if(combinedTablePanel != null) {
			combinedTablePanel.addTickerEntry(entry);
		}
	}
	
	public void clearTickerRows() {
		if(callTablePanel != null) {
			callTablePanel.clearTickerRows();
		}
		if(putTablePanel != null) {
			putTablePanel.clearTickerRows();
		}
		if(combinedTablePanel != null) {
			combinedTablePanel.clearTickerRows();
		}
	}

	public void loadLayout(String name, SettingsData layout){
		// A missing key means combined mode.
		boolean useCallPutTables = layout.getBoolean(name + USE_CALL_PUT_LID, false);
		setUseSeparateCallPutTables(useCallPutTables);
	}
	
	public void saveLayout(String name, SettingsData layout){
		layout.putBoolean(name + USE_CALL_PUT_LID, isUseSeparateCallPutTables());
	}
}



/**
 * Lays out up to maxTables JTables side by side, each in a scroll pane without scrollbars. All
 * share one row list: table k shows rows k*visibleRows up to (k+1)*visibleRows-1, so the list
 * continues from one table to the next. Tables that do not fit the width are hidden. New entries
 * arrive through a locked queue and are merged by a repeating Swing timer.
 */
private class TickerWrappingTablePanel extends JPanel {
	private final List<TickerTable> tableList = new ArrayList<TickerTable>();
	private final List<JScrollPane> scrollList = new ArrayList<JScrollPane>();
	private final DataRedrawAction dataRedrawAction;
	private final Timer dataRedrawTimer;
	/**
	 * HH:MM of the last divider inserted; starting empty makes the first tick get a divider when
	 * there is no time column.
	 */
	private String lastTime = "";
	/**
	 * Rows per table, taken from the first table's visible viewport height; every table model
	 * reports this as its row count and uses it to find its slice.
	 */
	private int visibleRows = 0;
	private Object newTickQueueLock = new Object();
	/**
	 * Filled by addTickerEntry and drained by DataRedrawAction under newTickQueueLock.
	 * tickerEntryRows holds the rows shown, newest first, and is changed only by DataRedrawAction
	 * and dispose.
	 */
	private ArrayList<TickerEntry> newTickQueue = new ArrayList<TickerEntry>();
	private ArrayList<TickerEntry> tickerEntryRows = new ArrayList<TickerEntry>();
	private int maxTables = MAX_TABLES;
	private int maxTicks = MAX_NUM_TICKS;
	private int alignment = SwingConstants.LEFT;
	
	/**
	 * maxTicks caps the length of tickerEntryRows; align chooses which side the spacer column
	 * pushes the tables toward.
	 */
	public TickerWrappingTablePanel(int maxTables, int maxTicks, int align) {
		this.maxTables = maxTables;
		this.maxTicks = maxTicks;
		this.alignment = align;
		
        initComponents();
        
        setMinimumSize(new Dimension(0, 0));
        
        dataRedrawAction = new DataRedrawAction();
        // Starts at 600 ms; checkSleepTime adjusts the delay afterwards.
        dataRedrawTimer = new Timer(600, dataRedrawAction);
        dataRedrawTimer.setRepeats(true);
        dataRedrawTimer.setCoalesce(true);
        dataRedrawTimer.start();
    }

    /**
     * One growing row and one column of preferred width per table, plus growing spacer columns.
     * With LEFT and 10 tables, columns 1 to 10 hold tables and column 11 is the spacer; with
     * RIGHT, the spacer is column 1 and the tables take columns 2 to 11.
     */
    private void initComponents() {
		FormLayout layout = new FormLayout();
		layout.appendRow(RowSpec.decode("fill:default:grow"));
		setLayout(layout);
		CellConstraints cell = new CellConstraints();
    
		if(alignment == SwingConstants.RIGHT || alignment == SwingConstants.CENTER) {
			layout.appendColumn(ColumnSpec.decode("0px:grow")); // Spacer to push tables to the right
		}
		
		for (int index = 0; index < maxTables; index++) {
			final TickerTable table = new TickerTable(index);
			tableList.add(table);

			final JScrollPane scrollpane = new JScrollPane( table );
			scrollpane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
			scrollpane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
			// The first pane has a left and a right border line, the others only a right one, so
			// each edge between tables gets exactly one line.
			if(index==0){
				scrollpane.setBorder(BorderFactory.createMatteBorder(0, 1, 0, 1, LAFSettings.getWindowBorderColor()));
			} else {
				scrollpane.setBorder(BorderFactory.createMatteBorder(0, 0, 0, 1, LAFSettings.getWindowBorderColor()));
			}
			scrollList.add(scrollpane);

			layout.appendColumn(ColumnSpec.decode("pref"));
			// Always row 1; col is the column just appended, so each table lands in its own
			// column.
			final int row = layout.getRowCount();
			final int col = layout.getColumnCount();
			add(scrollpane, cell.xy(col, row));
		}
		
		if(alignment == SwingConstants.LEFT || alignment == SwingConstants.CENTER) {
			layout.appendColumn(ColumnSpec.decode("0px:grow")); // Spacer to push tables to the left
		}
    }

    /**
     * Stops the redraw timer, detaches each table's listeners and drops the rows and any queued
     * ticks.
     */
    void dispose(){
    	if(dataRedrawTimer != null) {
    		dataRedrawTimer.stop();
    	}
    	
    	for(TickerTable table : tableList) {
    		table.cleanup();
    	}
    	tickerEntryRows.clear();
    	newTickQueue.clear();
    }
    
    @Override
    public Dimension getPreferredSize(){
		Dimension pref = super.getPreferredSize();
		pref.width = 200;
		pref.height++;
		return pref;
    }

    /**
     * Copies ColumnData widths by model index onto each table. The preferred width is set as well
     * as the width, because with auto-resize off JTable lays out columns from their preferred
     * widths.
     */
    private void updateColumnWidths() {
    	for(TickerTable table : tableList) {
    		TableColumnModel columnModel = table.getColumnModel();
    		int columnCount = table.getColumnCount();
        	for(int c = 0; c < columnCount; ++c) {
        		int width = OCMMTicker.this.columnData.getWidthForColumnIndex(c);
        		TableColumn tableColumn = columnModel.getColumn(c);
        		if(tableColumn.getWidth() != width) {
        			tableColumn.setWidth(width);
        			tableColumn.setPreferredWidth(width);
        		}
        	}
    	}
    	
    	revalidate();
        // Pane preferred widths follow the total column width, so the set of tables that fit must
        // be worked out again.
        refreshVisibleTables();
    }
    
    
    private void fireTableColumnsChanged(){
    	if(tableList != null){
    		for(TickerTable table : tableList) {
    			table.fireTableColumnsChanged();
    		}
    	}
    }

    public void fireTableDataChanged() {
    	if(tableList != null){
    		for(TickerTable table : tableList) {
    			table.fireTableDataChanged();
    		}
    	}
    }
    
    @Override
    public void setFont(Font inFont){
    	if(tableList != null) {
    		FontMetrics fontMetrics = getFontMetrics(inFont);
    		
    		for(TickerTable table : tableList) {
    			table.setFont(inFont);
    			table.getTableHeader().setFont(inFont);
    			// Row height follows the font's line height, which changes how many rows fit per
    			// table; handleSizeUpdates recomputes that.
    			table.setRowHeight(fontMetrics.getHeight());
    		}
    		
    		handleSizeUpdates();
    	}
    }

	/**
	 * Rows per table = visible viewport height of the first pane divided by row height, rounded
	 * down. Example: 170 px at 16 px rows gives 10 rows, so the second table starts at row 10. A
	 * row height below 1 is treated as 16.
	 */
	public void handleSizeUpdates() {
        JTable table = tableList.get(0);
		JScrollPane scrollPanel = scrollList.get(0);
		Rectangle rect = scrollPanel.getViewport().getVisibleRect();
		
		int rowHeight = table.getRowHeight();
		if(rowHeight < 1) {
			rowHeight = 16;
		}
		
		int rows = rect.height/rowHeight; 
        setVisibleRows(rows);
        refreshVisibleTables();
        revalidate();
	}
	
	
    /**
     * Adds pane preferred widths from left to right; the pane that first goes past the width and
     * all panes after it are hidden, while the first pane always shows. Example: width 700 with
     * panes of 320 each shows two (640) and hides the rest, whose rows stay in the list but are
     * not on screen.
     */
    public void refreshVisibleTables(){
        final int w = getWidth();
        
        int totalWidth = 0;
        boolean fits = true;
        Dimension pref;
        
        for(int index=0; index<scrollList.size(); ++index){
        	JScrollPane scrollpane = scrollList.get(index);
        	
            if(! fits){
                scrollpane.setVisible(false);
            } else {
                pref = scrollpane.getPreferredSize();
                totalWidth += pref.width;
                fits = totalWidth <= w;
                if(index==0) {
                	scrollpane.setVisible(true);
                } else {
                	scrollpane.setVisible(fits);
                }
            }
        }
    }
		
    
	/**
	 * BG paints the panel and every viewport; the scheme is also handed to each table's String
	 * renderer, which uses it for all cells.
	 */
	public void setColorScheme(ColorScheme colorScheme) {
		if(colorScheme != null) {
			Color bg = colorScheme.getColor("BG");
			setBackground(bg);
			if(scrollList != null){
				for(JScrollPane scrollpane : scrollList) {
					scrollpane.getViewport().setBackground(bg);
				}
			}
			if(tableList != null) {
				for(TickerTable table : tableList) {
					TableCellRenderer cellRenderer =
						table.getDefaultRenderer(String.class);
					if(cellRenderer instanceof TickerCellRenderer) {
						((TickerCellRenderer)cellRenderer).setColorScheme(colorScheme);
					}
				}
			}
		}
	}

	/**
	 * Firing only on a real change avoids repainting every table when the height has not changed
	 * the row count.
	 */
	public void setVisibleRows(int rows) {
    	if(visibleRows != rows) {
    		visibleRows = rows;
    		fireTableDataChanged();
    	}
	}
	
	
    /**
     * Only queues; the row appears on the next timer tick.
     */
    public void addTickerEntry(TickerEntry entry) {
    	synchronized (newTickQueueLock) {
    		newTickQueue.add(entry);
		}
    }
    
    /**
     * Pending ticks are dropped now. Rows already shown are removed on the next timer tick,
     * because the timer handler is what changes tickerEntryRows.
     */
    public void clearTickerRows() {
    	synchronized (newTickQueueLock) {
    		newTickQueue.clear();
		}
    	dataRedrawAction.setDataCleared();
    }

    
    private class DataRedrawAction implements ActionListener {
    	private AtomicBoolean dataCleared = new AtomicBoolean(false);
        /**
         * Starts equal to the timer's first delay, so the timer is only reset when the value from
         * UserData differs.
         */
        private int sleepTime = 600; //milliseconds
        
    	
    	public void setDataCleared() {
    		dataCleared.set(true);
    	}
    	
        private void checkSleepTime() {
        	// The timer delay is reset only when this value changes.
        	int newSleepTime = UserData.getSleepTime(600, 50);
        	if(sleepTime != newSleepTime) {
        		sleepTime = newSleepTime;
        		if(dataRedrawTimer != null) {
        			dataRedrawTimer.setDelay(sleepTime);
        		}
        	}
        }
        
        /**
         * Each tick: apply a pending clear, drain the queue, add new entries newest-first with
         * time dividers when needed, trim to maxTicks, dispose removed entries, then fire one data
         * change. The clear comes first, so ticks queued after clearTickerRows survive it.
         */
        public void actionPerformed(ActionEvent e) {
        	boolean dataChanged = false;
        	ArrayList<TickerEntry> disposeList = null;
        	
        	// First clear if you have to.
        	if(dataCleared.getAndSet(false)) {
        		if(tickerEntryRows.size() > 0) {
        			// Rows are copied out and disposed only after the trim below, just before the
        			// table refresh.
        			disposeList = new ArrayList<TickerEntry>(tickerEntryRows);
        			tickerEntryRows.clear();
        			dataChanged = true;
        		}
        	}
        	
        	ArrayList<TickerEntry> addedEntryList = null;
        	
        	synchronized (newTickQueueLock) {
            	if(newTickQueue.size() > 0) {
            		addedEntryList = new ArrayList<TickerEntry>(newTickQueue);
            		newTickQueue.clear();
            		dataChanged = true;
            	} 
			} // end synchronized()
			
			if(addedEntryList != null) {
				// Read once per batch; with a time column shown, no dividers are made.
				boolean hasTimeColumn = columnData.isColumnShowing(TIME_ID);
				for(TickerEntry entry : addedEntryList) {
					TickerEntry timeDividerEntry = null;
					
					// Example without a time column, ticks e1 at 10:04, e2 at 10:04 and e3 at
					// 10:05 give rows e3, D(10:05), e2, e1, D(10:04): each divider sits just below
					// the ticks of its minute, because it is inserted at the top before its tick.
					if(! hasTimeColumn) {
						String timeStr = entry.getTimeHHMM();
						if(timeStr == null) {
							// A missing time is treated as "", which still gets a divider if the
							// previous label differed.
							timeStr = "";
						}
						if(! lastTime.equals(timeStr)) {
							// Insert a divider when time changes and no time column.
							lastTime = timeStr;
							timeDividerEntry = new TickerEntry(
									"--- " + timeStr + " " + DIVIDER);
						}
					}
					
					if(timeDividerEntry != null) {
						tickerEntryRows.add(0, timeDividerEntry);
					}
					tickerEntryRows.add(0, entry);
				}
			}
			
        	if(dataChanged) {
        		// Removes the oldest rows from the end, and divider rows count toward the cap.
        		// Example: 198 rows plus a batch of 5 with a cap of 200 removes the 3 oldest.
        		while(tickerEntryRows.size() > maxTicks) {
        			TickerEntry oldEntry = tickerEntryRows.remove(tickerEntryRows.size()-1);
        			if(oldEntry != null) {
        				oldEntry.dispose();
        			}
        		}
        		
            	if(disposeList != null) {
            		for(TickerEntry entry : disposeList) {
            			entry.dispose();
            		}
            	}
        		// One notice per tick for all tables, however many entries arrived.
        		fireTableDataChanged();
        	}
        
        	// The next delay follows the current UserData setting.
        	checkSleepTime();
        }
	}
	
    /**
     * One slice of the shared rows, chosen by its table index. Column drags and resizes are noted
     * by a column model listener and written back to ColumnData once, on header mouse release.
     */
    private class TickerTable extends JTable {
        private boolean columnResized = false;
        private boolean columnMoved = false;
        private TickerTableModel model;
        private ColumnModelListener columnModelListener = null;
        private HeaderMouseListener headerMouseListener = null;
        
    	
    	public TickerTable(int tableIndex) {
            super(new TickerTableModel(tableIndex));
            model = (TickerTableModel)getModel();
            
            // No spacing, no grid and no auto-resize, so each column keeps exactly the width taken
            // from ColumnData.
            setIntercellSpacing(new Dimension(0,0));
            setColumnSelectionAllowed(false);
    		
            NSwingUtils.showGrid(this, false);
    		setAutoResizeMode(AUTO_RESIZE_OFF);
            
    		// Registered for String only, which covers every column because the model reports
    		// String for all of them.
    		setDefaultRenderer(String.class, new TickerCellRenderer()); 
    		addListeners();
    	}

		public void cleanup() {
			removeListeners();
		}
		
		private void addListeners() {
			columnModelListener = new ColumnModelListener();
			getColumnModel().addColumnModelListener(columnModelListener);
			
			// When user is finished the changing column order.
			headerMouseListener = new HeaderMouseListener();
			// Commits drags and resizes on mouse release.
			JTableHeader header = getTableHeader();
			header.addMouseListener(headerMouseListener);
			
			// Add its own field menu listener because the
			// individual tables (not combined) are part of
			// scroll panes, not in the main ticker panel.
			OCMMTicker.this.fieldMenuManager.addPopupListener(this);
		}

		private void removeListeners() {
			if(columnModelListener != null) {
				getColumnModel().removeColumnModelListener(columnModelListener);
				columnModelListener = null;
			}
			
			if(headerMouseListener != null) {
				JTableHeader header = getTableHeader();
				header.removeMouseListener(headerMouseListener);
				headerMouseListener = null;
			}
			
			OCMMTicker.this.fieldMenuManager.removePopupListener(this);
		}


		@Override
		public Dimension getPreferredScrollableViewportSize(){
			Dimension pref = new Dimension();
			pref.height = super.getRowHeight() * 6;
			pref.width = OCMMTicker.this.columnData.getTotalWidth();
			return pref;
		}
		
        public void fireTableDataChanged() {
        	model.fireTableDataChanged();
        }
        
        /**
         * A structure change makes JTable rebuild its columns from the model, picking up the new
         * order and count from ColumnData.
         */
        private void fireTableColumnsChanged() {
        	model.fireTableStructureChanged();
        }
        
        
        /**
         * Dragging fires many margin and move events, so these only set flags; the header release
         * handler acts on them once.
         */
        private class ColumnModelListener implements TableColumnModelListener {
        	
        	public void columnMarginChanged(ChangeEvent e) {
				columnResized = true;
			}
			
        	public void columnAdded(TableColumnModelEvent e) {
			}

			public void columnMoved(TableColumnModelEvent e) {
				columnMoved = true;
			}

			public void columnRemoved(TableColumnModelEvent e) {
			}

			public void columnSelectionChanged(ListSelectionEvent e) {
			}
        } // end class ColumnModelListener

        
        private class HeaderMouseListener extends MouseAdapter {

			@Override
			public void mouseReleased(MouseEvent me) {
				// A move is handled first and also clears the resize flag, because
				// loadColumnHeadersFrom stores widths as well as the order.
				if(columnMoved) {
					// If column is moved then save that as an event,
					// and reset resized to false (because will do saves
					// anyway because of a move.)
					columnMoved = false;
					columnResized = false;
					OCMMTicker.this.columnData.loadColumnHeadersFrom(TickerTable.this);
				} else if(columnResized) {
					columnResized = false;
					OCMMTicker.this.columnData.loadColumnWidthsFrom(TickerTable.this);
				}
			}
        	
        } // end class HeaderMouseListener
    }
    
    
    /**
     * Exposes a window of the shared row list: row r of table k is tickerEntryRows[k*visibleRows +
     * r]. Rows past the end of the list exist but are empty.
     */
    private class TickerTableModel extends AbstractTableModel {

		private final int tableIndex;
		
		public TickerTableModel(int tableIndex) {
			this.tableIndex = tableIndex;
		}
		
		/**
		 * Every table reports the same count even when the list is too short to fill it; such rows
		 * render as empty text.
		 */
		public int getRowCount() {

            return visibleRows;
        }

        public int getColumnCount() {

            return OCMMTicker.this.columnData.getColumnCount();
        }

        @Override
		public String getColumnName(int columnIndex){
            return OCMMTicker.this.columnData.getColumnHeader(columnIndex);
        }
       
        public boolean isCellEditable(int row, int column) {

            return false;
        }
        
        @Override
		public Class<?> getColumnClass(int columnIndex) {

            return String.class;
        }

        
        /**
         * MAX_VALUE is the sentinel for a missing row, a divider or a tick without a price; the
         * renderer then keeps the plain colour.
         */
        public double getTradePrice(int row){
        	try {
		    	TickerEntry entry = getEntryAt(row);
		    	if(entry == null || entry.isDividerTime()) {
		    		return Double.MAX_VALUE;
		    	} else {
			    	Double price = entry.getPrice();
			    	if(price == null) {
		        		return Double.MAX_VALUE;
			    	}
			    	return price;
		    	}
		    } catch(IndexOutOfBoundsException ibe) {
		    	return Double.MAX_VALUE;
		    }
        }
        
        public double getPreviousTradePrice(int rowNum){
        	TickerEntry entry = getEntryAt(rowNum);
        	if(entry != null && ! entry.isDividerTime()) {
		    	Double prevPrice = entry.getPrevPrice();
		    	if(prevPrice != null) {
		    		return prevPrice;
		    	}
		    	
		    	// If the price hasn't been initted, then find the 
		    	// previous tick for that symbol, and use its current price.
		    	
		    	// Find the previous row price for this symbol.
		    	TickerEntry prevEntry = getPreviousEntryForSymbol(rowNum);
		    	if(prevEntry != null) {
			    	prevPrice = prevEntry.getPrice();
			    	if(prevPrice != null) {
			    		entry.setPrevPrice(prevPrice);		    	    		
			    		return prevPrice;
			    	}
		    	} else {		    	    	
		    		// could not find previous entry for this symbol, set price to max double
			    	entry.setPrevPrice(Double.MAX_VALUE);
		    	}
        	}


        	// Default return, when table is first loading.
        	return Double.MAX_VALUE;
        }
        
        /**
         * Searches toward older rows, those with higher indexes. The indexes are relative to this
         * table, but getEntryAt adds the slice offset, so the search can continue into later
         * tables' slices and stops at the first row past the end of the list.
         */
        public TickerEntry getPreviousEntryForSymbol(int inRow) {
        	TickerEntry found = null;
        	try {
		    	TickerEntry inEntry = getEntryAt(inRow);
		    	if(inEntry != null && ! inEntry.isDividerTime()) {
		    		String findSymbol = inEntry.getSymbol();
		    		if(findSymbol != null) {
		    			for(int row = inRow + 1; row < tickerEntryRows.size(); ++row) {
					    	TickerEntry entry = getEntryAt(row);
					    	if(entry != null && ! entry.isDividerTime()) {
					    		// Look forward because latest tick added to table is first row
					    		if(findSymbol.equals(entry.getSymbol())) {
					    			found = entry;
					    			break;
					    		}
					    	}
		    			}
		    		}
		    	}
		    } catch(IndexOutOfBoundsException ibe) {
		    	found = null;
		    }
		    return found;		
        }
        
        public Object getValueAt(int rowIndex, int columnIndex){
        	return getEntryValue(getEntryAt(rowIndex), columnIndex);
        }        
        
		/**
		 * Example: visibleRows 10, table 2, row 3 maps to list index 23; an index past the list
		 * gives null.
		 */
		public TickerEntry getEntryAt(int rowIndex){
			TickerEntry entry = null;
			int tableStartRow = tableIndex * visibleRows;
			
			int entryRow = tableStartRow +  rowIndex;  
			if(entryRow < tickerEntryRows.size()) {
				entry = tickerEntryRows.get(entryRow);
			}
			
			return entry;
		}
        
		/**
		 * A divider shows its label in the first column on screen, judged by the first table's
		 * column order, and DIVIDER text in all others. Trade rows map the model column to its ID
		 * and pick the matching string.
		 */
		public Object getEntryValue(TickerEntry tickerEntry, int columnIndex){
			Object value = null;
			
			if(tickerEntry != null) {
				if(tickerEntry.isDividerTime()) {
					TickerTable table = tableList.get(0);
					int viewColumn = table.convertColumnIndexToView(columnIndex);
					if(viewColumn == 0) {
						return tickerEntry.getDividerTime();
					} else {
						return DIVIDER;
					}
				} else {
					int columnID = OCMMTicker.this.columnData.getColumnID(columnIndex);
					if(columnID != -1) {
						if(SYMBOL_ID == columnID) {
							value = tickerEntry.getSymbol();
						} else if (SYMBOL_DISPLAY_ID == columnID) {
							value = tickerEntry.getSymbolDisplay();
						} else if(PRICE_ID == columnID) {
							value = tickerEntry.getPriceString();
						} else if(SIZE_ID == columnID) {
							value = tickerEntry.getSizeString();
						} else if(TIME_ID == columnID) {
							value = tickerEntry.getTimeHHMMSS();
						} else if(CENTER_ID == columnID) {
							value = tickerEntry.getCenterString();
						}
					}
				}
			}
			// Empty text instead of null, so the renderer always gets a string.
			if(value == null) {
				value = "";
			}
			return value;
		}
		
        /**
         * Does nothing; isCellEditable returns false for every cell.
         */
        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        }
    }


	/**
	 * Draws each cell itself. The super call only sets the text; paintComponent fills the
	 * background, picks the text colour from the price change, bands odd rows and splits price
	 * text so fractions can be drawn with a small numerator and denominator.
	 */
	private class TickerCellRenderer extends DefaultTableCellRenderer{
		private static final String EMPTY_STRING = "";
		private static final String SPACE_STRING = " ";
		private static final String DASH_STRING = "-";
		private static final String SLASH_STRING = "/";
		private static final String SLASH_STRING_DIS = "\u2044";
		/**
		 * A 12-point table font gives fraction digits of 12 × 0.725 = 8.7 points;
		 * FRACTION_MIN_SIZE keeps them from going below 7.
		 */
		private static final float FRACTION_SIZE = 0.725f; //Scale of the numerator and denominator font.
		private static final float FRACTION_MIN_SIZE = 7;
	    /**
	     * The decimal separator comes from the default locale's currency format and is used to
	     * split price strings.
	     */
	    final NumberFormat currencyFormat = NumberFormat.getCurrencyInstance();
	    final DecimalFormatSymbols symbols = ((DecimalFormat)currencyFormat).getDecimalFormatSymbols();
	    final char decimalChar = symbols.getDecimalSeparator();
	    final String decimalSeparator = String.valueOf(decimalChar);
	    
	    private JTable table;
	    private String value;
	    private boolean isSelected;
	    private int row;
	    private int column;
	    private ColorScheme colorScheme;
	    private int fontHeight;
	    private Font tableFont;  //This is the font for the table.
	    private FontMetrics fontMetrics;
	    private Font smallFont;  //This is the font for the numerator and denominator.
	    private FontMetrics smallFontMetrics;
	    private float smallFontSize;
	    /**
	     * Desktop text rendering hints, read once and applied when painting larger fonts.
	     */
	    private Map<?,?> desktopFontHints;
	    
	    public TickerCellRenderer() {
	        Toolkit tk = Toolkit.getDefaultToolkit();
	        desktopFontHints =(Map<?,?>) tk.getDesktopProperty("awt.font.desktophints");
	    }
	    
	    
	    /**
	     * This is a required method for table cell renderers, the 
	     * component that is returned by this method is the one that will
	     * be used as the renderer.
	     */
	    @Override
		public Component getTableCellRendererComponent(JTable table, Object inValue, 
	            boolean isSelected, boolean hasFocus, int row, int column) {        
			// JTable reuses one renderer component for every cell, so the row, column and value
			// stored here describe the cell about to be painted.
			this.table = table;
	    	value = null;
	    	if(inValue != null) {
	    		value = inValue.toString();
	    	}
			if(value == null){
	    		value = EMPTY_STRING;
			}
	    	this.isSelected = isSelected;
	    	this.row = row;
	    	this.column = column;

	    	// Set the text in the super class before returning it so that it will
	    	// be centered and sized properly.
	    	return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
	    }
	    
	    /**
	     * This is meant to be called on render mode only.
	     * 
	     * @param table
	     */
	    public void setTableFont(JTable table) {
	    	// Reads the table's font and recomputes metrics and the small fraction font;
	    	// paintComponent calls it on each paint.
	    	tableFont = table.getFont();
	    	fontMetrics = getFontMetrics(tableFont);
	    	fontHeight = fontMetrics.getAscent();
	    	initSmallFontMetrics();
	    }
	    
	    private void initSmallFontMetrics()
	    {        
	        smallFontSize = Math.max(tableFont.getSize2D() * FRACTION_SIZE, FRACTION_MIN_SIZE);
	        smallFont = tableFont.deriveFont(smallFontSize);
	        smallFontMetrics = getFontMetrics(smallFont);
	    }
	    
	    public void setColorScheme(ColorScheme colorScheme) {
	    	this.colorScheme = colorScheme;
	    }

	    /**
	     * This is meant to be called during paint mode only.
	     */
	    private void initPaintVariables(){
	    	// Sometimes color schemes or font gets set after the cell renderer
	    	// is constructed, so check if they are null during graphic calls.
	    	if(colorScheme == null){
	    		// When no scheme was given, the root view's current scheme is used.
	    		View rootView = ViewUtil.getRootView(this.table);
				ColorScheme currentScheme = rootView.getCurrentColorScheme();
	    		setColorScheme(currentScheme);
	    	}
	    	
	    	if(table != null){
		    	Font newTableFont = table.getFont();
		    	// Only set the font if it is different from the previous one
		    	if(tableFont != newTableFont){
		    		setFont(newTableFont);		    	
		    	}
	    	}
	    }
	    
	    @Override
		public void paintComponent(Graphics g) {
			setTableFont(this.table);
			initPaintVariables();
	        // Need to override the paintComponet to get value-based color. 
	        Color fgColor = colorScheme.getColor("FG");
	        Color bgColor = colorScheme.getColor("BG");
	        
    		TickerTableModel model = (TickerTableModel)table.getModel();

	        int modelColumn = table.convertColumnIndexToModel(column);
	        int columnID = OCMMTicker.this.columnData.getColumnID(modelColumn);
	        
	        // Size cells are coloured by the price move of their row, the same as price cells.
	        if(PRICE_ID == columnID  ||  SIZE_ID == columnID) {
	        	// figure out what the price value relative to the price value of the last tick
	        	double tradePrice = model.getTradePrice(row);
	        	double previousPrice = model.getPreviousTradePrice(row);
	        	
	        	if(tradePrice == Double.MAX_VALUE || previousPrice == Double.MAX_VALUE) {
	        		//fgColor stays the same
	        	} else if(tradePrice > previousPrice) {
	        		fgColor = colorScheme.getColor("UP");
	        	} else if(tradePrice < previousPrice) {
		        	fgColor = colorScheme.getColor("DOWN");	        		
	        	} else {
	        		// new price same as prev price
		        	fgColor = colorScheme.getColor("SAME");
	        	}	        	
	        	}
	        
	        // row is relative to the table, so banding starts again at the top of each table.
	        if(row % 2 !=0)
	        	bgColor = colorScheme.getColor("BG1");
	        	 
	        g.setFont(tableFont);
	        
	        int cellRectWidth = this.getWidth();
	        int cellRectHeight = this.getHeight();
	        g.setColor(bgColor);
	        g.fillRect(0, 0, cellRectWidth, cellRectHeight);
	        g.setColor(fgColor);
	        
	        // Set graphics to be antialiased.  Get this from the desktop to 
	        // see what is supported by this platform.
	        if(desktopFontHints != null && tableFont.getSize() > 10) {
	        	((Graphics2D)g).addRenderingHints(desktopFontHints);
	        }
	        	        
	        // The text stored by the super call in getTableCellRendererComponent.
	        String cellString = this.getText();
	        
	        if (PRICE_ID == columnID){
	        	// Only prices that NumberFormatUtil reports as fractions get the split drawing;
	        	// all others are drawn as plain left-aligned text.
	        	boolean isFraction = valueIsFraction(cellString);
	        	int decimalPoint = getDecimalIndex(cellString, decimalSeparator);
	        	String leftString = EMPTY_STRING;
	        	String rightString = EMPTY_STRING;
	        	// Example "1/4": there is no separator, quote, dash or space, so the index is 0;
	        	// being a fraction with a slash, the whole string goes to the right part and is
	        	// later drawn as numerator "1" and denominator "4".
	        	if(decimalPoint > 0){
	        		leftString = cellString.substring(0,decimalPoint);
	        		rightString = cellString.substring(decimalPoint);
	        	} 
	        	else if(isFraction){
	        		if(cellString.indexOf(SLASH_STRING) > 0){
	        			leftString = EMPTY_STRING;
	        			rightString = cellString;
	        		} 
	        		else{
	        			leftString = cellString;
	        			rightString = EMPTY_STRING;
	        		}
	        	} 
	        	
	        	///Now draw the string.
	        	if(isFraction){
	        		drawLeftAlignedDecimalBasedString(g, leftString, rightString, isFraction);
	        	} 
	        	else{
	        		drawLeftAlignedString(g, this.value);
	        	}

	        }
	        else if (columnID == SIZE_ID || columnID == CENTER_ID){
	        	drawCenterAlignedString(g, this.value);
	        }
	        else{
	        	drawLeftAlignedString(g, this.value);
	        }
	        
	        // Selection is shown as a line at the top and bottom of the cell, not as a fill.
	        if(isSelected){
	        	// Draw highlight line above and below cell
	        	Color highlightColor = colorScheme.getColor("HILITE");
	            g.setColor(highlightColor);
	            g.drawLine(0, 0, cellRectWidth-1, 0);
	            g.drawLine(0, cellRectHeight-1, cellRectWidth-1, cellRectHeight-1);
	        }	        
	    }
	    		
		/**
		 * Matches DIVIDER and divider labels by their trailing dashes, so they are drawn from x =
		 * 0 and the lines meet across cells.
		 */
		private boolean isDivider(String str) {
			return (str.length() > 3) && str.endsWith("---");
		}

		/**
		 * Baseline that centres the ascent in the cell. Example: height 16, bottom inset 0, ascent
		 * 12 gives (16 + 12) / 2 − 1 = 13.
		 */
		private int getYTextPosition() {
	       // Get the height of the cell.
	        final int cellHeight = getHeight() - getInsets().bottom;
	        // Dynamically set the y position for the text.
	        return (cellHeight + fontHeight)/2 - 1;
		}
		
	    /**
	     * Draws the text at the left edge of the cell; dividers start at
	     * x = 0, other text is indented by 2 pixels.
	     * 
	     * @param g
	     * @param text
	     */
	    private void drawLeftAlignedString(Graphics g, String text){
	    	if(text != null && text.length() > 0) {
		        // Get the y position determined by the font's height.
	    		int y = getYTextPosition();
		        int x = 0;
		        if(! isDivider(text)) {
		        	x = 2;
		        }
		        
		        g.setFont(tableFont);
		        g.drawString(text, x, y);
			}
	    }
	    
	    /**
	     * Draws the text centered in the cell, never starting left of
	     * x = 2 (x = 0 for dividers).
	     * 
	     * @param g
	     * @param text
	     */
	    private void drawCenterAlignedString(Graphics g, String text){
	    	if(text != null && text.length() > 0) {
		        // Get the y position determined by the font's height.
	    		int y = getYTextPosition();
	            
		        // Determine how long the string is.
		        int cellWidth = getWidth();
		        // Measured with the table font's metrics, matching the font used to draw.
		        int stringWidth = fontMetrics.stringWidth(text);
		        // Example: cell 50, text 20 gives x = 15; text 60 gives −5, which becomes 2, or 0
		        // for a divider, so the start of the text stays visible.
		        int x = (cellWidth - stringWidth)/2;  
		        
		        if(! isDivider(text)) {
		        	if(x < 2) {
		        		x = 2;
		        	}
		        } else {
		        	if(x < 0) {
		        		x = 0;
		        	}
		        }  
		        
		        g.setFont(tableFont);
		        g.drawString(text, x, y);
			}
	    }
	    
	    /**
	     * Draws the whole part at x = 0, then the remainder right after it: as a stacked fraction
	     * when isFraction is set, as plain text otherwise.
	     */
	    private void drawLeftAlignedDecimalBasedString(Graphics g, String wholeNumberString, String fractionString, boolean isFraction) {
	        //Get the height of the cell.
	        int y = getYTextPosition();
	        
	        //Draw the left side of the number first regardless of fraction or
	        //decimal based...
	        int wholeNumberStringWidth = 0;
	        if(wholeNumberString.length() > 0){
	        	g.drawString(wholeNumberString, 0,y);
	        	wholeNumberStringWidth = fontMetrics.stringWidth(wholeNumberString);
	        }
	        
	        //Now draw the fraction if there is one.
	        if(fractionString.length() > 0){
	        	if(isFraction){
	        		drawFraction(g, fractionString, wholeNumberStringWidth, y);
	        	} 
	        	else {
	        		g.drawString(fractionString, wholeNumberStringWidth, y);
	        	}
	        }
	    }
	    
	    private void drawFraction(Graphics g, String inFraction, int startX, int startY) {
	        // Example "40.25": the separator splits it into "40" and ".25"; "40" is drawn in the
	        // table font and ".25" goes to displayFraction, which draws it plainly because it has
	        // no slash.
	        int decimalPoint = getDecimalIndex(inFraction, decimalSeparator);
	        String leftString = EMPTY_STRING;
	        String rightString = EMPTY_STRING;
	        
	        if (decimalPoint > 0) {
	            // Decimal-based Fraction (i.e "40.25")
	            leftString = inFraction.substring(0, decimalPoint);
	            g.setFont(tableFont);
	            g.drawString(leftString, startX, startY);
	            
	            rightString = inFraction.substring(decimalPoint);
	            
	            // Measure the size of the leftString...
	            int leftStringWidth = fontMetrics.stringWidth(leftString);
	            
	            // Display the fraction in the correct location...
	            displayFraction(g, rightString, startX + leftStringWidth, startY);

	        }  
	        else {
	            // Fraction does not exist in decimal format (i.e. "40 1/4")
	            displayFraction(g, inFraction, startX, startY);
	        }
	    }
	    
	    /**
	     * Numerator in the small font at the top of the cell (y = small ascent), denominator on
	     * the normal baseline, and a fraction slash between them. Example: numerator width 5 gives
	     * 6, slash width 6; the slash goes at startX + 2 − 6 = startX − 4 and the denominator at
	     * startX + 6 + 2 + 2 = startX + 10.
	     */
	    private void displayFraction(Graphics g, String inFraction, int startX, int startY){
	        int slashIndex = inFraction.indexOf(SLASH_STRING);
	        if(slashIndex > 0){
	            // Split the String into numerator and denominator.
	            String numeratorString = inFraction.substring(0, slashIndex);
	            String denominatorString = inFraction.substring(slashIndex + 1);
	            
	            int numeratorY = smallFontMetrics.getAscent();
	            
	            int numeratorWidth = smallFontMetrics.stringWidth(numeratorString) + 1;
	            int numeratorWidth3 = numeratorWidth/3;
	            int slashWidth = fontMetrics.stringWidth(SLASH_STRING);
	            int slashWidth3 = slashWidth/3;
	            int slashOffset = numeratorWidth3 - slashWidth;
	            
	            // Draw the numerator
	            g.setFont(smallFont);
	            g.drawString(numeratorString, startX, numeratorY);
	            
	            // Draw the denominator
	            g.drawString(denominatorString, startX + numeratorWidth + slashWidth3 + slashWidth3, startY);
	            
	            // Draw the slash
	            g.setFont(tableFont);
	            g.drawString(SLASH_STRING_DIS, startX + numeratorWidth + slashOffset, startY);
	        }  
	        else {
	            // The "fraction" string does not have a slash...just draw it.
	            g.setFont(tableFont);
	            g.drawString(inFraction, startX, startY);
	        }
	    }

	    /**
	     * The search order is the decimal separator, then a quote, then a dash, then a space.
	     * Returns 0 both when nothing is found and when the match is the first character; callers
	     * test for a value above 0, so both mean "no split". Example: "12'5" gives 2.
	     */
	    private int getDecimalIndex(String inString, String decimalSeparator){
	        // Find the index of the decimal separator, or else of the first
	        // single quote, dash or space (quote and dash after the first character).
	        int index = 0;
	        if (inString.length() > 0) {
	            // First check for decimal
	            index = inString.indexOf(decimalSeparator);
	            
	            // Now check for quote if neccesary
	            if (index < 0) {
	                // Searches from index 1, so a leading quote or dash is never a split point.
	                index = inString.indexOf("'", 1);
	            }
	            
	            if (index < 0) {
	                index = inString.indexOf(DASH_STRING, 1);
	            }
	            
	            if (index < 0) {
	                index = inString.indexOf(SPACE_STRING);
	            }
	            
	            if (index < 0) {
	                index = 0;
	            }
	        }
	        return index;
	    }
	    
	    public boolean valueIsFraction(String cellValue){
	        boolean isFraction = false;
	        // The fraction test itself is NumberFormatUtil's.
	        isFraction = NumberFormatUtil.isFractionString(cellValue);
	        return isFraction;
	    }
	}

}   // end class TickerWrappingTablePanel
    
    


}
