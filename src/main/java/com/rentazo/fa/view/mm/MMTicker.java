/*
 * A Swing component that shows recent ticks for one symbol in a table and keeps it updated live.
 * Starting the ticker registers a HistorySymbolChangedListener with the portfolio. When symbol
 * data arrives without error, it requests up to maxNumTicks ticks through HistoryCollection. The
 * TickDataReceivedListener then loads those bars into the model, unsubscribes the bar collection
 * and attaches NewTradeListener, which appends each later live tick. Symbol switches, listener
 * replacement and history replies all run under historySemaphore. Replaced listeners are flagged
 * obsolete so that late replies are dropped, and tickerOn makes start and stop no-ops when the
 * ticker is already in that state.
 */
package com.rentazo.fa.view.mm;

import com.rentazo.event.InvokeLater;
import com.rentazo.fa.data.CenterCode;
import com.rentazo.fa.data.LongAD;
import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.NSymbolTradeBidAskChangedEvent;
import com.rentazo.fa.data.PCDate;
import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.TradeBidAskInfo;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.chart.BarCollection;
import com.rentazo.fa.data.chart.BarData;
import com.rentazo.fa.data.chart.HistoryCollection;
import com.rentazo.fa.data.chart.NHistoryListener;
import com.rentazo.fa.data.chart.NHistoryReturnedEvent;
import com.rentazo.fa.data.chart.historycollection.NHistoryRequest;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.view.ColorScheme;
import com.rentazo.fa.view.ColorSchemeCollection;
import com.rentazo.fa.view.FontList;
import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.NPopupMenu;
import com.rentazo.fa.view.NTable;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.OEMMParentFrame;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.util.StringOut;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class MMTicker extends JComponent
{
	/**
	 * Column names come from the resource bundle and also serve as popup menu labels and action
	 * commands, so MMTickerHeaderMenuItemHandler tells columns apart only while these strings
	 * differ.
	 */
	protected static final ResourceHandler stringBundle = Resource.getResource(IdeaLinkBundle.class);
	protected static final String COLON = ":";
	public static final String SIZE_COLUMN = stringBundle.getString("MMT_SizeColumn");
	public static final String PRICE_COLUMN = stringBundle.getString("MMT_PriceColumn");
	public static final String TIME_COLUMN = stringBundle.getString("MMT_TimeColumn");
	public static final String CENTER_COLUMN = stringBundle.getString("MMT_CenterColumn");

	public static final String LAYOUT_ID = "MMTicker";

	private JScrollPane scrollpane;
	protected final NTable table;

	protected String symbol;
	protected SymbolData symbolData;
	protected NewTradeListener tradeListener;
	protected boolean subscribedTradeListener = false;
	/**
	 * True while subscriptions are active; compareAndSet in startTickerAction and stopTickerAction
	 * lets only one caller change the state.
	 */
	protected AtomicBoolean tickerOn = new AtomicBoolean(false);
	protected ColorScheme colorScheme;
	/**
	 * Used both as the number of bars asked for in the history request and as the live-tick
	 * trimming threshold.
	 */
	public static final int maxNumTicks = 100;

	// trade/bid/ask type mask of the ticks shown
	protected int tickFlagType = 33;
	/**
	 * The single pending history-side listener; it is replaced under historySemaphore, and the old
	 * one is marked obsolete so its callbacks do nothing.
	 */
	private HistorySymbolChangedListener lastHistorySymbolChangedListener;
	/**
	 * Held across stop/start and during history replies, so a reply cannot interleave with a
	 * symbol switch or resubscription.
	 */
	private Object historySemaphore = new Object();
	private MainFrame parentFrame = null;

	public MMTicker()
	{
		this(null);
	}

	/**
	 * parentFrame may be null, as it is from the no-argument constructor. Only columns 0 to 2 are
	 * added, which leaves the center column hidden to match its unchecked menu item.
	 */
	public MMTicker(MainFrame parentFrame)
	{
		this.parentFrame = parentFrame;
		this.setLayout(new BorderLayout());
		JPanel mainPanel = new JPanel(new BorderLayout());

		MMTickerModel model = new MMTickerModel(this);
		table = new NTable(model);
		table.setColumnModel(new MMTickerColumnModel(table));
		table.createDefaultColumnsFromModel();

		table.setShowGrid(false);
		table.setIntercellSpacing(new Dimension(0, 0));
		table.setColumnSelectionAllowed(false);
		table.setAutoCreateColumnsFromModel(true);

		// price, size and time columns
		model.addColumn(0);
		model.addColumn(1);
		model.addColumn(2);

		// Column 0 is the price column added above, whatever the local name says.
		TableColumn symbolColumn = table.getColumnModel().getColumn(0);
		TableColumn sizeColumn = table.getColumnModel().getColumn(1);
		TableColumn timeColumn = table.getColumnModel().getColumn(2);

		symbolColumn.setResizable(true);
		sizeColumn.setResizable(true);
		timeColumn.setResizable(true);
		symbolColumn.setPreferredWidth(60);
		sizeColumn.setPreferredWidth(45);
		timeColumn.setPreferredWidth(75);

		scrollpane = new JScrollPane(table);
		mainPanel.add(scrollpane, BorderLayout.CENTER);
		add(mainPanel, BorderLayout.CENTER);

		// The listener gets its own copy of the mask, so it only sees the value tickFlagType has
		// at this point.
		tradeListener = new NewTradeListener();
		tradeListener.setTradeBidAskFlag(tickFlagType);

		setupPopupMenu();
		setFont(FontList.getDefaultFont());
		setMinimumSize(new Dimension(0, 0));
	}

	/**
	 * The table covers the component, so listeners are also added to the table to receive clicks
	 * on rows.
	 */
	@Override
	public synchronized void addMouseListener(MouseListener l)
	{
		super.addMouseListener(l);
		table.addMouseListener(l);
	}

	@Override
	public synchronized void removeMouseListener(MouseListener l)
	{
		super.removeMouseListener(l);
		table.removeMouseListener(l);
	}

	/**
	 * Gives each column currently in the column model its own renderer instance; columns added
	 * later do not get one from this call.
	 */
	protected void setupCellRenderers()
	{
		TableColumnModel columnModel = table.getColumnModel();

		for (int i = 0; i < columnModel.getColumnCount(); i++)
		{
			columnModel.getColumn(i).setCellRenderer(new MMTickerCellRenderer());
		}
	}

	@Override
	public void setFont(Font inFont)
	{
		table.setFont(inFont);
		table.getTableHeader().setFont(inFont);

		FontMetrics fontMetrics = getFontMetrics(inFont);

		// Row height follows the font height, so rows resize whenever the font changes.
		table.setRowHeight(fontMetrics.getHeight());
	}

	/**
	 * An unknown scheme name falls back to the master list's default scheme.
	 */
	@SuppressWarnings("boxing")
	public void setCurrentColorScheme(String newCSString)
	{
		ColorScheme newCS = ColorSchemeCollection.getMasterList().getColorScheme(newCSString);
		if (newCS == null)
			newCS = ColorSchemeCollection.getMasterList().getDefaultColorScheme();
		setCurrentColorScheme(newCS);
	}

	public void setCurrentColorScheme(ColorScheme newCS)
	{

		// A null scheme keeps the previous one, but null is still passed on to the renderers
		// below.
		if (newCS != null)
			colorScheme = newCS;

		// update internal components with the colors here
		if (newCS != null && scrollpane != null)
		{
			Color bg = colorScheme.getColor("BG");
			scrollpane.getViewport().setBackground(bg);
		}

		// update the table renderers with the new color scheme
		setRenderersColorScheme(newCS);

		this.repaint();
	}

	public ColorScheme getCurrentColorScheme()
	{
		return colorScheme;
	}

	protected void setRenderersColorScheme(ColorScheme newCS)
	{
		int columnCount = table.getColumnCount();
		for (int i = 0; i < columnCount; i++)
		{
			// Asks for the renderer of row 0 in each column; only MMTickerCellRenderer instances
			// receive the scheme.
			TableCellRenderer cellRenderer = table.getCellRenderer(0, i);
			if (cellRenderer instanceof MMTickerCellRenderer)
			{
				((MMTickerCellRenderer) cellRenderer).setColorScheme(newCS);
			}
		}
	}

	public void setSymbol(String symbol)
	{
		// The click-trading case forces a restart even for the same symbol. A null symbol can only
		// pass through that clause, and startTickerAction then does not start.
		if ( (symbol != null && !symbol.equalsIgnoreCase(this.symbol)) || (parentFrame != null && parentFrame instanceof OEMMParentFrame && ((OEMMParentFrame) parentFrame).isLaunchedByClickTrading()))
		{
			// aquire the lock
			synchronized (historySemaphore)
			{
				boolean wasOn = tickerOn.get();
				boolean nonZeroSize = (getSize().height != 0 && getSize().width != 0);
				// stop tickin'
				stopTickerAction();
				this.symbol = symbol;
				// so activate the new symbol again
				if (wasOn || nonZeroSize)
				{
					startTickerAction();
				}
			}
		}
	}

	/**
	 * The stop clears the rows through cleanup(false), so the start fetches the history again.
	 */
	private void resubscribeData()
	{
		synchronized (historySemaphore)
		{
			stopTickerAction();
			startTickerAction();
		}
	}

	public void setViewOptions(MMViewOptions viewOptions)
	{
		boolean displaySizeDividedBy100 = false;
		if (viewOptions != null)
		{
			displaySizeDividedBy100 = viewOptions.getShowSizeDivideBy100();
		}
		setDisplaySizeDividedBy100(displaySizeDividedBy100);
		// Rows already hold formatted size strings, so they are rebuilt to apply the new
		// divide-by-100 setting.
		resubscribeData();
	}

	/**
	 * Holds the last requested state. If startTickerLater and then stopTickerLater run before
	 * either runnable executes, the first runnable sees false and does nothing, so only the stop
	 * takes effect.
	 */
	private AtomicBoolean doStartTicker = new AtomicBoolean(false);

	public void startTickerLater()
	{
		doStartTicker.set(true);
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				if (doStartTicker.get())
				{
					startTickerAction();
				}
			}
		});
	}

	public void stopTickerLater()
	{
		doStartTicker.set(false);
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				if (!doStartTicker.get())
				{
					stopTickerAction();
				}
			}
		});
	}

	/**
	 * Only registers for symbol data; the live trade listener is attached later, once the history
	 * reply arrives.
	 */
	private void startTickerAction()
	{
		if (symbol != null && tickerOn.compareAndSet(false, true))
		{
			StringOut.println("START MMTicker");

			subscribeToHistorySymbolChangedListener();

		}
	}

	/**
	 * cleanup(false) drops listeners and rows but keeps the model and parentFrame for a later
	 * restart.
	 */
	private void stopTickerAction()
	{
		if (tickerOn.compareAndSet(true, false))
		{
			StringOut.println("STOP MMTicker");
			cleanup(false);
		}
	}

	private void subscribeToHistorySymbolChangedListener()
	{

		synchronized (historySemaphore)
		{
			unSubscribeHistorySymbolChangedListener();
			lastHistorySymbolChangedListener = new HistorySymbolChangedListener();
			UserData.getMasterUser().getPortfolio().addSymbolChangedListener(new SymbologyInfo(symbol), lastHistorySymbolChangedListener);
		}
	}

	private void unSubscribeHistorySymbolChangedListener()
	{

		synchronized (historySemaphore)
		{
			if (lastHistorySymbolChangedListener != null)
			{
				lastHistorySymbolChangedListener.setObsolete();
				lastHistorySymbolChangedListener = null;
			}
		}
	}

	/**
	 * Asks for maxNumTicks ticks with bar size 0 and 0 days, filtered by tickFlagType. It depends
	 * on symbolData, which HistorySymbolChangedListener sets just before calling this. The reply
	 * goes to that listener's TickDataReceivedListener.
	 */
	private void requestTickData(HistorySymbolChangedListener historyListener)
	{

		NHistoryRequest historyRequest = new NHistoryRequest.Builder(1000).numOfBars(maxNumTicks).barSize(0).numOfDays(0).tradeBidAskTickType(tickFlagType).build();

		// obtain an instance of the bar collection subscriber
		HistoryCollection historyCollection = (HistoryCollection) UserData.getMasterUser().getSymbolSubscriber("HistoryCollection");

		// use the key to query historical data
		historyCollection.requestHistory(symbolData.getSymbologyInfo(), historyRequest, historyListener.getHistoryTickListener());
	}

	@Override
	public Dimension getPreferredSize()
	{
		return new Dimension(150, 100);
	}

	public void clear()
	{
		MMTickerModel model = (MMTickerModel) table.getModel();
		model.removeAllRows();
	}

	/**
	 * Full teardown: also cleans the model and releases the parent frame, unlike the stop path.
	 */
	public void cleanup()
	{
		cleanup(true);
	}

	/**
	 * tickerOn is forced false here, so a later startTickerAction can subscribe again even when
	 * cleanup was called directly instead of through stopTickerAction.
	 */
	public void cleanup(boolean cleanUpModel)
	{
		synchronized (historySemaphore)
		{
			removeTradeListenter();
			unSubscribeHistorySymbolChangedListener();
			clear();
			tickerOn.set(false);
			if (cleanUpModel)
			{
				MMTickerModel model = (MMTickerModel) table.getModel();
				model.cleanup();
				parentFrame = null;
			}
		}
	}

	/**
	 * Removing first keeps tradeListener from being registered twice. symbolData is replaced by
	 * the value returned here and used later for removal.
	 */
	private void subscribeToTradeListener()
	{
		removeTradeListenter();
		symbolData = UserData.getMasterUser().getPortfolio().addSymbolChangedListener(new SymbologyInfo(symbol), tradeListener);
		subscribedTradeListener = true;
	}

	private void removeTradeListenter()
	{
		if (subscribedTradeListener)
		{
			UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(symbolData, tradeListener);
			subscribedTradeListener = false;
		}
	}

	class TickDataReceivedListener implements NHistoryListener
	{
		private boolean obsolete;

		private HistorySymbolChangedListener historySymbolChangedListener;

		public TickDataReceivedListener(HistorySymbolChangedListener historySymbolChangedListener)
		{
			obsolete = false;
			this.historySymbolChangedListener = historySymbolChangedListener;
		}

		// gets called when we have symbol we want
		public void historyReturned(SymbologyInfo symbologyInfo, NHistoryRequest historyRequest, NHistoryReturnedEvent event)
		{
			synchronized (historySemaphore)
			{
				if (!isObsolete())
				{
					// check if this is the collection we've been waiting for
					final BarCollection barList = event.getBarCollection();
					if (barList != null)
					{
						String barSymbol = barList.getSymbol();
						if (symbol != null && symbol.equalsIgnoreCase(barSymbol))
						{
							new InvokeLater(barList)
							{
								@Override
								public void run()
								{
									final BarCollection list = (BarCollection) getObject();
									MMTicker.this.updateBarCollection(list);
								}
							}.invoke();

							// terminate the subscription
							HistoryCollection historyCollection = (HistoryCollection) UserData.getMasterUser().getSymbolSubscriber("HistoryCollection");
							historyCollection.unsubscribeBarCollection(barList);

							subscribeToTradeListener();
						}
						else
						{
							// terminate the subscription
							HistoryCollection historyCollection = (HistoryCollection) UserData.getMasterUser().getSymbolSubscriber("HistoryCollection");
							historyCollection.unsubscribeBarCollection(barList);
						}
					}
				}
				else
				{
					// check if this is an obsolete collection.. need to close it now
					BarCollection barList = event.getBarCollection();

					if (barList != null)
					{
						barList.getSymbol();

						// terminate the subscription
						HistoryCollection historyCollection = (HistoryCollection) UserData.getMasterUser().getSymbolSubscriber("HistoryCollection");
						historyCollection.unsubscribeBarCollection(barList);
					}
				}

				// Runs for every reply, obsolete or not, so the portfolio registration ends once
				// history has answered; if no symbol data was ever returned, nothing is removed.
				historySymbolChangedListener.removeListener();
			}
		}

		private boolean isObsolete()
		{
			return obsolete;
		}

		public void setObsolete()
		{
			obsolete = true;
		}
	}

	/**
	 * Appends bars in collection order and then fires a single data-changed event. It needs
	 * symbolData to be set for the exchange used in center names.
	 */
	private void updateBarCollection(BarCollection barList)
	{
		MMTickerModel model = (MMTickerModel) table.getModel();

		// gotta take this bar list, and enter it into my model one at a time
		for (int j = 0; j < barList.size(); j++)
		{
			BarData barData = barList.getBarAt(j);

			// build all the data for the row
			GregorianCalendar cal = barData.getTime();
			long sizeInt = barData.getVolume();
			String sizeString = getDisplaySizeString(sizeInt);
			String centerString = CenterCode.getDisplayName(symbolData.getExchangeInt(), barData.getCenter());
			String[] rowData = { barData.getCloseString(), sizeString, calcTimeString(cal), centerString };

			model.addRow(rowData, barData.getCloseDouble());
		}
		model.fireTableDataChanged();
	}

	/**
	 * Produces 24-hour time with minutes and seconds zero-padded but the hour not, so 9:05:07
	 * becomes "9:05:07". Live ticks pass a PCDate here as well.
	 */
	protected String calcTimeString(GregorianCalendar date)
	{
		String hourString = Integer.toString(date.get(Calendar.HOUR_OF_DAY));
		String minString = Integer.toString(date.get(Calendar.MINUTE));
		String secondString = Integer.toString(date.get(Calendar.SECOND));

		if (minString.length() == 1)
		{
			minString = "0" + minString;
		}
		if (secondString.length() == 1)
		{
			secondString = "0" + secondString;
		}

		return hourString + COLON + minString + COLON + secondString;
	}

	private boolean displaySizeDividedBy100 = false;

	protected boolean isDisplaySizeDividedBy100()
	{
		return displaySizeDividedBy100;
	}

	/**
	 * @param displaySizeDividedBy100
	 *            The displaySizeDividedBy100 to set.
	 */
	protected void setDisplaySizeDividedBy100(boolean displaySizeDividedBy100)
	{
		this.displaySizeDividedBy100 = displaySizeDividedBy100;
	}

	/**
	 * Groups thousands, so 1234567 formats as "1,234,567".
	 */
	private final DecimalFormat sizeFormat = new DecimalFormat("###,###"); //$NON-NLS-1$
	/**
	 * Divides the size by 100..if the result is less than 1..return 1
	 * 
	 * @param size
	 * @return A formatted string of a size
	 */
	protected String getDisplaySizeString(long size)
	{
		if (isDisplaySizeDividedBy100())
		{
			// Integer division truncates, so 250 shows as 2, while 99 and 0 become 0 and are
			// raised to 1.
			size = size / 100;
			if (size <= 0)
				size = 1;
		}
		return sizeFormat.format(size);
	}

	/**
	 * When not dividing, this uses LongAD's own toString instead of sizeFormat.
	 */
	protected String getDisplaySizeString(LongAD sizeAD)
	{
		String sizeString = null;
		if (!isDisplaySizeDividedBy100())
		{
			sizeString = sizeAD.toString();
		}
		else
		{
			long size = sizeAD.getLongValue();
			size = size / 100;
			if (size <= 0)
				size = 1;
			sizeString = sizeFormat.format(size);
		}
		return sizeString;
	}

	/**
	 * Listener for live ticks. It filters by its own copy of the type mask and accepts every
	 * change type.
	 */
	class NewTradeListener implements NSymbolChangedListener
	{

		private int tickFlagType;
		private int changeTypeMask = 0xffffffff;

		/**
		 * Only new information is used. A tick for another symbol makes the listener unregister
		 * itself from that event's symbol data. Ticks missing a price or a size are skipped.
		 */
		public void doSymbolTradeBidAsk(NSymbolTradeBidAskChangedEvent event)
		{
			// get the information
			TradeBidAskInfo tradeInfo = event.getTradeBidAskInfo();

			// check to see if this is new information
			if (tradeInfo.getIsNewInfo())
			{
				String tbaSymbol = tradeInfo.getSymbol();
				// we only want to handle our symbol
				if (symbol != null && symbol.equalsIgnoreCase(tbaSymbol))
				{
					// get the individual data points
					PriceAD priceAD = tradeInfo.getPrice();
					LongAD sizeAD = tradeInfo.getSize();

					// all points must not be null
					if (priceAD != null && sizeAD != null)
					{

						// turn the timestamp into a PCDate
						int timeStamp = tradeInfo.getTimeStamp();
						PCDate date = new PCDate(timeStamp);

						String timeString = calcTimeString(date);
						String sizeString = getDisplaySizeString(sizeAD);
						String centerString = CenterCode.getDisplayName(tradeInfo);

						// create a string array of the data
						String[] rowData = { priceAD.toString(), sizeString, timeString, centerString };

						// add this row to the model directly; this already runs on the event thread
						MMTickerModel model = (MMTickerModel) table.getModel();
						int rowCount = model.getRowCount();

						// With 100 rows nothing is removed before the add. From 101 rows on, the
						// last row is removed before each add, so if addRow adds one row the count
						// stays at 101.
						if (rowCount > maxNumTicks)
						{ // then remove the last row
							model.removeRow(model.getRowCount() - 1);
						}

						model.addRow(rowData, priceAD.getDoubleValue());
					}

				}
				else
				{
					UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(event.getSymbolData(), tradeListener);
				}
			}
		}

		public void setTradeBidAskFlag(int tickFlagType)
		{
			this.tickFlagType = tickFlagType;
		}

		public int getChangeTypeMask()
		{
			return changeTypeMask;
		}

		// gets called for every change on the subscribed symbol
		public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent event)
		{
			// we only care about trade bid ask changed events
			if (event instanceof NSymbolTradeBidAskChangedEvent)
			{
				// get the tradeBidAskInfo from this object
				TradeBidAskInfo tradeInfo = ((NSymbolTradeBidAskChangedEvent) event).getTradeBidAskInfo();
				// see if the type on this one matches the one we want to pass along
				if ( (tradeInfo.getType() & tickFlagType) != 0)
				{

					// Only trade/bid/ask events whose type shares a bit with the mask get this
					// far.
					doSymbolTradeBidAsk((NSymbolTradeBidAskChangedEvent) event);
				}
			}
		}
	}

	public JTable getTable()
	{
		return table;
	}

	protected static final Font menuFont = LAFSettings.getMenuFont();
	protected NPopupMenu fieldPopupMenu;
	/**
	 * Maps each menu label to its checkbox; menuItemArray is indexed by column id (0 price, 1
	 * size, 2 time, 3 center), and loadLayout relies on that order.
	 */
	protected final Hashtable<String, JCheckBoxMenuItem> menuItems = new Hashtable<String, JCheckBoxMenuItem>();
	protected static final int numOfMenuItems = 4;
	protected final JCheckBoxMenuItem[] menuItemArray = new JCheckBoxMenuItem[numOfMenuItems];
	public Hashtable<String, JCheckBoxMenuItem> getMenuItems()
	{
		return menuItems;
	}
	protected final MMTickerHeaderMenuItemHandler columnMenuHandler = new MMTickerHeaderMenuItemHandler();

	/**
	 * The label also becomes the item's action command, because Swing falls back to the button
	 * text when no command is set.
	 */
	protected JCheckBoxMenuItem addMenu(String menuString, boolean bActive)
	{
		JCheckBoxMenuItem menuItem = new JCheckBoxMenuItem(menuString);
		fieldPopupMenu.add(menuItem);
		menuItem.setFont(menuFont);
		menuItem.addActionListener(columnMenuHandler);
		menuItem.setState(bActive);
		menuItems.put(menuString, menuItem);
		return menuItem;
	}

	/**
	 * The checked states match the columns the constructor adds. The popup is attached to the
	 * table header only.
	 */
	protected void setupPopupMenu()
	{
		// configure the popup menu here
		fieldPopupMenu = new NPopupMenu();
		fieldPopupMenu.setFont(menuFont);
		menuItemArray[0] = addMenu(PRICE_COLUMN, true);
		menuItemArray[1] = addMenu(SIZE_COLUMN, true);
		menuItemArray[2] = addMenu(TIME_COLUMN, true);
		menuItemArray[3] =addMenu(CENTER_COLUMN, false);

		JTableHeader header = table.getTableHeader();
		header.addMouseListener(new MMTickerMouseListener());
	}

	/**
	 * The model restores its columns first, then each checkbox is synced to whether that column
	 * exists. For a name of "L1", the color is looked up under "L1MMTickerCOLOR", then "L1COLOR",
	 * and applied only if one of them is found.
	 */
	public void loadLayout(String name, SettingsData layout)
	{
		MMTickerModel model = (MMTickerModel) table.getModel();
		model.loadLayout(name, layout);

		// lets look through the columns to see what we have
		boolean columnExists = model.columnExists(0);
		menuItemArray[0].setState(columnExists);

		columnExists = model.columnExists(1);
		menuItemArray[1].setState(columnExists);

		columnExists = model.columnExists(2);
		menuItemArray[2].setState(columnExists);

		columnExists=model.columnExists(3);
		menuItemArray[3].setState(columnExists);

		// now lets look for the color scheme
		String schemeName = layout.get(name + LAYOUT_ID + "COLOR");
		if (schemeName == null)
		{
			schemeName = layout.get(name + "COLOR");
		}
		if (schemeName != null)
		{
			setCurrentColorScheme(schemeName);
		}
	}

	public void saveLayout(String name, SettingsData layout)
	{
		MMTickerModel model = (MMTickerModel) table.getModel();
		model.saveLayout(name, layout);
		// retain the color scheme selection
		ColorScheme colorScheme = getCurrentColorScheme();
		if (colorScheme != null)
		{
			String schemeName = colorScheme.getTitle();
			if (schemeName != null)
			{
				// The key is the layout name, LAYOUT_ID and the scheme's layout id, with the title
				// as the value.
				layout.put(name + LAYOUT_ID + colorScheme.getLayoutID(), schemeName);
			}
		}
	}

	class MMTickerMouseListener extends MouseAdapter
	{
		/**
		 * Both press and release are checked because the popup trigger arrives on different events
		 * depending on the platform.
		 */
		@Override
		public void mousePressed( MouseEvent me)
		{
			showPopup(me);
		}

		@Override
		public void mouseReleased( MouseEvent me)
		{
			showPopup(me);
		}

		private void showPopup( MouseEvent me)
		{
			if (me.isPopupTrigger())
			{
				fieldPopupMenu.show(me.getComponent(), me.getX(), me.getY());
			}
		}
	}

	class MMTickerHeaderMenuItemHandler implements ActionListener
	{
		public void actionPerformed( ActionEvent e)
		{
			String cmd = e.getActionCommand();
			JCheckBoxMenuItem menuItem = (JCheckBoxMenuItem) e.getSource();

			if (SIZE_COLUMN.equals(cmd))
			{
				handleSelection(menuItem, 1);
			}
			else if (PRICE_COLUMN.equals(cmd))
			{
				handleSelection(menuItem, 0);
			}
			else if (TIME_COLUMN.equals(cmd))
			{
				handleSelection(menuItem, 2);
			}
			else if (CENTER_COLUMN.equals(cmd))
			{
				handleSelection(menuItem, 3);
			}

		}

		/**
		 * Unchecking the last remaining column re-checks the item instead, so at least one column
		 * always stays. The stop/start that follows rebuilds rows for the new columns, and it
		 * starts the ticker even if it was off, provided a symbol is set.
		 */
		public void handleSelection(JCheckBoxMenuItem menuItem, int columnID)
		{
			boolean bSelected = menuItem.getState();
			MMTickerModel tableModel = (MMTickerModel) table.getModel();
			if (bSelected)
			{
				tableModel.addColumn(columnID);
			}
			else
			{
				if (tableModel.getColumnCount() > 1)
				{
					tableModel.removeColumn(columnID);
				}
				else
				{
					menuItem.setState(true);
				}
			}
			stopTickerAction();
			startTickerAction();
		}

	}

	/**
	 * Waits for the symbol's data to be added, starts the history request and stays registered
	 * until the reply is handled.
	 */
	class HistorySymbolChangedListener implements NSymbolChangedListener
	{
		private boolean obsolete = false;
		private TickDataReceivedListener historyTickListener;
		private SymbolData returnedSymbolData;

		public HistorySymbolChangedListener()
		{
			historyTickListener = new TickDataReceivedListener(this);
		}

		public int getChangeTypeMask()
		{
			return 0xffffffff;
		}

		public void setObsolete()
		{
			obsolete = true;
			historyTickListener.setObsolete();
		}

		public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent event)
		{
			// symbol data added
			if (event.getType() == 1)
			{
				// Saved outside the lock so that removeListener() can later unregister from this
				// same symbol data.
				returnedSymbolData = event.getSymbolData();
				synchronized (historySemaphore)
				{
					boolean removeListener = true;
					if (!obsolete)
					{

						// store the returned symbol data
						symbolData = event.getSymbolData();
						// it's possible that this returned an error it was added, double check this
						if (event.getError() == 0)
						{
							requestTickData(this);
							// Leaving the listener registered here is intended;
							// TickDataReceivedListener removes it when history returns.
							removeListener = false;
						}
					}
					if (removeListener)
					{
						removeListener(event.getSymbolData());
					}
				}
			}
		}

		/**
		 * Uses the data saved from the type-1 event; if none has arrived, nothing is removed.
		 */
		public void removeListener()
		{
			removeListener(returnedSymbolData);
		}

		public void removeListener(SymbolData symbolData)
		{
			if (symbolData != null)
			{
				UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(symbolData, this);
			}
		}

		public NHistoryListener getHistoryTickListener()
		{
			return historyTickListener;
		}
	}

}
