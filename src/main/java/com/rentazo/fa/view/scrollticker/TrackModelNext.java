/*
 * Runs the model behind a horizontally scrolling ticker. It holds the display settings (font,
 * color scheme, field matrix, speed, direction, frame rate and trade filters), the list of
 * rendered carriers, and the per-symbol data subscriptions. Settings arrive through setProperties
 * or loadTickerSettings; initializeTickerFromSettings then either subscribes news or starts a
 * priming thread, while symbol listeners and cycle notifications turn portfolio data into
 * FieldCarrier objects that dataRendered appends edge to edge. The track component calls
 * calculateTrainIncrementX or forceTrainShiftX to move every carrier and rebuild the sorted redraw
 * array. A Swing timer started in the constructor reloads non-standard groups, and two separate
 * locks guard the train position and the carrier list.
 */
package com.rentazo.fa.view.scrollticker;

import com.rentazo.event.EREventListener;
import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.CustomerFieldGroups;
import com.rentazo.fa.data.CustomerFieldSymbolListChangedEvent;
import com.rentazo.fa.data.CustomerFieldSymbolListChangedListener;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.FieldIDList;
import com.rentazo.fa.data.GroupList;
import com.rentazo.fa.data.ILFieldID;
import com.rentazo.fa.data.LongAD;
import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.PortfolioData;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.SymbolStringEntry;
import com.rentazo.fa.data.SymbolStringList;
import com.rentazo.fa.data.USNumberFormatUtil;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.scrollticker.TickerConstants;
import com.rentazo.fa.event.GroupListEvent;
import com.rentazo.fa.event.SymbolListener;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.resources.FieldIDBundle;
import com.rentazo.fa.resources.lang.ScrollTickerStringBundle;
import com.rentazo.fa.view.ColorScheme;
import com.rentazo.fa.view.ColorSchemeCollection;
import com.rentazo.fa.view.ColorSchemePreviewListener;
import com.rentazo.fa.view.FontList;
import com.rentazo.fa.view.globalgroup.GlobalGroup;
import com.rentazo.fa.view.globalgroup.GlobalGroupRepository;
import com.rentazo.fa.view.globalgroup.GlobalGroupResultListener;
import com.rentazo.fa.view.scrollticker.data.AbstractTrackModel;
import com.rentazo.fa.view.scrollticker.data.IFloat;
import com.rentazo.fa.view.scrollticker.data.PrimeListener;
import com.rentazo.fa.view.scrollticker.data.PrimeTickerDataThread;
import com.rentazo.fa.view.scrollticker.data.TickerNewsListener;
import com.rentazo.fa.view.scrollticker.data.TickerRedrawArrayList;
import com.rentazo.fa.view.scrollticker.data.TickerSettingsData;
import com.rentazo.fa.view.scrollticker.data.TickerViewInterface;
import com.rentazo.fa.view.scrollticker.datacarriers.DataCarrier;
import com.rentazo.fa.view.scrollticker.datacarriers.DataCarrierListener;
import com.rentazo.fa.view.scrollticker.datacarriers.FieldCarrier;
import com.rentazo.fa.view.scrollticker.datacarriers.StatusCarrier;
import com.rentazo.util.ScaleUtil;
import com.rentazo.util.StringOut;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsConfiguration;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.Timer;

public class TrackModelNext implements TickerViewInterface, DataCarrierListener, PrimeListener,
        ColorSchemePreviewListener, GlobalGroupResultListener, CustomerFieldSymbolListChangedListener
{
	/**
	 * Looked up once when the class loads; the status strings below are read from it.
	 */
	private static final ResourceBundle resource = ResourceBundle.getBundle(ScrollTickerStringBundle.class.getName());

	// Master track properties
	private List<List<Object>> masterFieldArray;
	/**
	 * Flattened FieldIDs of masterFieldArray, rebuilt by setMasterFieldArray so the two stay
	 * consistent; used when subscribing fields on symbol data.
	 */
	private List<ILFieldID> fieldIDList;
	private ColorScheme masterColorScheme;
	private java.awt.Font masterFont;
	/**
	 * Data type 1 selects news mode in initializeTickerFromSettings and makes notifyCycleComplete
	 * do nothing; other values prime symbols, and 2 is set by initCreditData.
	 */
	private int masterDataType;
	/**
	 * Style 1 forces a speed multiple of 10, blocks increase/decreaseScrollSpeed, and is the only
	 * style in which the size, high and low filters create carriers.
	 */
	private int masterMovementStyle;
	/**
	 * Direction 1 negates the increment so carriers move left, places each new carrier to the
	 * right of the last one, and starts the train at the component width; direction 0 starts it at
	 * x 0.
	 */
	private int masterDirection;
	/**
	 * Kept within 30..250 by setMasterFPS.
	 */
	private int masterFPS;
	/**
	 * Increment applied to each carrier per step, derived from a speed multiple by
	 * setMasterSpeedMultiple.
	 */
	private double masterSpeed;
	private GraphicsConfiguration masterGraphicsConfig;
	/**
	 * Train position; every write in this class happens while holding locationLock.
	 */
	private final IFloat masterTrainLocX = new IFloat(0.0f);

	private TickerSettingsHandler settingsHandler;
	private String currentStatus;

	private TickerSettingsData tickerSettingsData;

	/**
	 * Cleared by setCurrentStatus; the next dataRendered call below the 50-carrier cap sets it,
	 * removes the status carrier and tells the track component that data has arrived.
	 */
	private boolean gotFirstData;
	/**
	 * While true, dataRendered discards incoming carriers.
	 */
	private boolean isPaused;

	private PrimeTickerDataThread primeThread;

	/**
	 * Visible parts of carriers, cleared and refilled on every move step and then sorted.
	 */
	private TickerRedrawArrayList masterRedrawArray;
	private int imageType;
	/**
	 * Round-robin position into subscribedSymbolList used by notifyCycleComplete; wrapped with a
	 * modulo before each use.
	 */
	private int currentBufferedSymbolIndex;
	/**
	 * Only stored and returned by this class.
	 */
	private int renderQueue;
	private DataCarrier currSelection;
	private boolean tickerSelected;
	/**
	 * Defaults to 3 in setDefaultValues and is handed out through getStrategyBufferSize.
	 */
	private int strategyBufferSize;

	private boolean isDragging;

	/**
	 * Group names flagged by customerFieldSymbolListChanged; the reload timer consumes each flag
	 * and removes it.
	 */
	private HashMap<String, Boolean> customerFieldGroupChanged = new HashMap<String, Boolean>();

	// size and location of the track
	private Dimension trackSize; // Size
	/**
	 * Always kept the same size as trackSize by setMasterTrackSize; its origin stays at (0,0) and
	 * it is the clip region in updateRedrawArray.
	 */
	private Rectangle trackBounds; // Location
	/**
	 * Minimum last-trade size that creates a carrier when isFilterBySize is on and the movement
	 * style is 1.
	 */
	private int filterBySizeValue;
	private boolean isFilterBySize;
	private boolean isFilterHighs;
	private boolean isFilterLows;

	// strings used for various status messages
	private static final String STRING_NO_DATA = resource.getString("ST_NoData");
	/**
	 * Shown while carriers are being prepared, and as the initial status.
	 */
	protected static final String STRING_INITIALIZING = resource.getString("ST_Rendering");
	protected static final String STRING_WAITING = resource.getString("ST_Waiting");
	protected static final String STRING_SEARCHING = resource.getString("ST_Searching");
	protected static final String STRING_MEM_ERROR = resource.getString("ST_MemError");

	// list of listeners who are notified of info about the track
	private List<TrackListener> trackListenerList;

	/**
	 * Symbols to display, with every entry starting with "::" removed; getStringSymbolList hands
	 * out a copy.
	 */
	private List<String> stringSymbolList;
	/**
	 * Symbols whose data has arrived (change type bit 1 in TickerSymbolListener);
	 * notifyCycleComplete cycles through it.
	 */
	private List<String> subscribedSymbolList;
	// linked list to hold rendered data
	private LinkedList<DataCarrier> carList;

	// Create data fields here
	private List<String> mySymbolList = new ArrayList<String>();

	/**
	 * Resolved once per instance; the first four fill defaultFieldArray and lsizeField is read by
	 * the trade-size filter.
	 */
	private FieldID symbolField = FieldIDList.get(FieldIDBundle.SYMBOL_STRING);
	private FieldID lastField = FieldIDList.get(FieldIDBundle.LAST_STRING);
	private FieldID lsizeField = FieldIDList.get(FieldIDBundle.LSIZE_STRING);
	private FieldID netField = FieldIDList.get(FieldIDBundle.NET_STRING);
	private FieldID companyField = FieldIDList.get(FieldIDBundle.NAME_STRING);

	// DEFAULT DATA FIELDS
	private FieldID[][] defaultFieldArray = { { symbolField, lastField, netField, null },
	{ companyField, null, null, null },
	{ null, null, null, null } };

	/**
	 * Replaced by the theme font in setDefaultValues.
	 */
	private Font defaultFont = FontList.getDefaultFont().deriveFont(Font.PLAIN,
	        ScaleUtil.deriveSize(14));
	private ColorScheme defaultColorScheme = ColorSchemeCollection.getMasterList()
	        .getCurrentColorScheme();

	/**
	 * Created in initializeVariables; initializeTickerFromSettings uses it to subscribe and
	 * unsubscribe news.
	 */
	private TickerNewsListener newsListener;

	/**
	 * One listener per subscribe string; an existing key makes subscribeSymbol return without
	 * adding a second listener.
	 */
	private ConcurrentHashMap<String, TickerSymbolListener> tickerSymbolListenerMap;
	/**
	 * SymbolData received for each subscribe string, kept so removal can hand the portfolio the
	 * same data object that the listener was registered with.
	 */
	private ConcurrentHashMap<String, SymbolData> tickerSymbolDataMap;

	/**
	 * Guards masterTrainLocX only. No method in this class holds it together with linkedListLock;
	 * each method takes one, releases it, then takes the other.
	 */
	private Object locationLock = new Object();
	/**
	 * Guards every access to carList made under a lock in this class.
	 */
	private Object linkedListLock = new Object();

	private final HorizontalTrackNext trackComponent;

	/**
	 * Starts the timer which periodically reloads the non-standard symbol groups.
	 */

	public TrackModelNext(HorizontalTrackNext trackComponent)
	{
		// The timer fires every minute after a 2-second delay, and its listener reads
		// tickerSettingsData, which exists only after initializeDefaults has run.
		this.trackComponent = trackComponent;
		groupListReloadTimer = new Timer(EVERY_MINUTE, new ReloadGroupActionListener());
		groupListReloadTimer.setInitialDelay(INITIAL_DELAY);
		groupListReloadTimer.start();
	}

	public void initializeDefaults(final TickerSettingsHandler settingsHandler)
	{
		// Order matters: initializeVariables must create the listener list and collections before
		// setDefaultValues, whose setters notify trackListenerList and trackComponent.
		setSettingsHandler(settingsHandler);
		initializeVariables();
		setDefaultValues();
	}

	/** Initializes variables local to this class. */
	private void initializeVariables()
	{
		StringOut.println("Initializing ticker variables.");
		carList = new LinkedList<DataCarrier>();
		trackListenerList = new Vector<TrackListener>();
		subscribedSymbolList = new Vector<String>();
		stringSymbolList = new Vector<String>();
		tickerSymbolListenerMap = new ConcurrentHashMap<String, TickerSymbolListener>();
		tickerSymbolDataMap = new ConcurrentHashMap<String, SymbolData>();

		tickerSettingsData = new TickerSettingsData();

		// Starting size of 25x15 until setMasterTrackSize or checkTrackHeight supplies a real one.
		trackSize = new Dimension(25, 15);
		trackBounds = new Rectangle(0, 0, 25, 15);
		// The news listener gets this model so it can report news items back to it.
		setNewsListener(new TickerNewsListener(this));

		// create a new TickerRedrawArrayList
		setRedrawArray(new TickerRedrawArrayList());
	}

	/** Sets default values for this class */
	private void setDefaultValues()
	{
		StringOut.println("Setting default ticker values.");
		// The theme font and theme color scheme replace the values the field initialisers
		// computed.
		final Font font = FontList.getThemeFont();
		defaultFont = font;

		defaultColorScheme = ColorSchemeCollection.getMasterList().getThemeColorScheme(true);
		// Quote track properties
		setInitialStatus(STRING_INITIALIZING);
		// The 3x4 default matrix becomes nested lists; setMasterFieldArray then drops the nulls.
		setMasterFieldArray(AbstractTrackModel.arrayToVector(defaultFieldArray));
		setMasterColorScheme(defaultColorScheme);
		setMasterFont(defaultFont);
		setMasterDataType(0);
		// Direction 1 also resets the train to the component width through notifyDirectionChange.
		setMasterDirection(1);
		// 73 lies inside 30..250, so it is kept unchanged and logged.
		setMasterFPS(73);
		// A multiple of 0 gives a speed of 1.0.
		setMasterSpeedMultiple(0);
		setImageType(0);
		setStrategyBufferSize(3);
	}

	private void setSettingsHandler(final TickerSettingsHandler settingsHandler)
	{
		this.settingsHandler = settingsHandler;
	}

	private void setFilterBySizeValue(final int sizeValue)
	{
		filterBySizeValue = sizeValue;
	}

	private void setFilterBySize(final boolean filterSize)
	{
		isFilterBySize = filterSize;
	}

	private void setFilterHighs(final boolean filterHighs)
	{
		isFilterHighs = filterHighs;
	}

	private void setFilterLows(final boolean filterLows)
	{
		isFilterLows = filterLows;
	}

	/**
	 * Builds a new list, so the caller's list is left unchanged; an empty input gives an empty
	 * display list.
	 */
	private void setStringSymbolList(final List<String> symbolList)
	{
		final List<String> list = new ArrayList<String>();
		for (final String symbol : symbolList)
		{
			if (!symbol.startsWith("::"))
			{
				list.add(symbol);
			}
		}
		stringSymbolList = list;
	}

	private void setNewsListener(final TickerNewsListener listener)
	{
		newsListener = listener;
	}

	private void setGotFirstData(final boolean firstData)
	{
		gotFirstData = firstData;
	}

	private void setRedrawArray(final TickerRedrawArrayList redrawArray)
	{
		masterRedrawArray = redrawArray;
	}

	private void setImageType(final int type)
	{
		imageType = type;
	}

	public void setMasterFieldArray(final List<List<Object>> fieldArray)
	{
		// Nulls are removed before the field ID list is recomputed, so fieldIDList always reflects
		// the cleaned matrix.
		masterFieldArray = AbstractTrackModel.removeNulls(fieldArray);
		fieldIDList = getFieldListFromMatrix(masterFieldArray);
	}

	public void setMasterFont(final Font newFont)
	{
		masterFont = newFont;
		// The component learns the new font first, then the model height is matched to the
		// component's current height.
		trackComponent.trackFontChanged(newFont);
		checkTrackHeight(trackComponent.getHeight());
	}

	/**
	 * Given a String, sets the master color scheme to that color scheme if it can be found. If no
	 * color scheme matching that name is found, then sets the master color scheme to a default
	 * color scheme. Delegates to setMasterColorScheme(ColorScheme ccs).
	 *
	 * @param colorSchemeName
	 *            String name of the desired color scheme
	 */
	public void setMasterColorScheme(final String colorSchemeName)
	{
		ColorScheme newColorScheme = ColorSchemeCollection.getMasterList().getColorScheme(
		        colorSchemeName);
		// An unknown scheme name falls back to the collection's default scheme instead of leaving
		// the scheme null.
		if (newColorScheme == null)
		{
			newColorScheme = ColorSchemeCollection.getMasterList().getDefaultColorScheme();
		}
		setMasterColorScheme(newColorScheme);
	}

	/**
	 * Sets the master color scheme.
	 *
	 * @param newColorScheme
	 *            Color scheme which is to be the master color scheme
	 */
	public void setMasterColorScheme(final ColorScheme newColorScheme)
	{
		masterColorScheme = newColorScheme;
	}

	public void setMasterDataType(final int dataType)
	{
		masterDataType = dataType;
	}

	public void setMasterMovementStyle(final int style)
	{
		masterMovementStyle = style;
		// Style 1 overrides any earlier speed: multiple 10 gives masterSpeed 10.0.
		if (masterMovementStyle == 1)
		{
			setMasterSpeedMultiple(10);
		}
	}

	public void setMasterDirection(final int direction)
	{
		masterDirection = direction;
		// Moves the train to its starting edge for the new direction.
		notifyDirectionChange(direction);
	}

	public void setMasterFPS(final int targetFPS)
	{
		// Clamped, e.g. 20 becomes 30 and 300 becomes 250; only in-range values are logged, but
		// listeners always get the final value.
		if (targetFPS < 30)
		{
			masterFPS = 30;
		}
		else if (targetFPS > 250)
		{
			masterFPS = 250;
		}
		else
		{
			masterFPS = targetFPS;
			StringOut.println("Set master framerate to " + masterFPS + "fps");
		}
		for (final TrackListener listener : trackListenerList)
		{
			listener.reportTargetFPS(masterFPS);
		}
	}

	public void setInitialStatus(final String status)
	{
		currentStatus = status;
	}

	@Override
	public void setCurrentStatus(final String status)
	{
		// The track is reset to one StatusCarrier at (0,0), and the height follows that carrier's
		// bounds; because gotFirstData is false, the next real carrier clears it.
		setGotFirstData(false);
		clearCarList();
		synchronized (linkedListLock)
		{
			final DataCarrier carrier = new StatusCarrier(status, getMasterFont(),
			        getMasterColorScheme());
			carList.add(carrier);
			carrier.setDrawLoc(0, 0);
			final Dimension tempDim = carrier.getCalculatedBounds();
			checkTrackHeight((int) tempDim.getHeight());
		}
		currentStatus = status;
	}

	public void setTickerSettingsData(final TickerSettingsData tickerSettings)
	{
		tickerSettingsData = tickerSettings;
	}

	public void setStrategyBufferSize(final int newSize)
	{
		strategyBufferSize = newSize;
	}

	@Override
	public void deviceContextChanged()
	{
	}

	/**
	 * Positive multiples are used as the speed itself, 0 gives 1.0, and negative ones give
	 * fractions.
	 */
	public void setMasterSpeedMultiple(int speedMultiple)
	{
		if (speedMultiple > 0)
		{
			setMasterSpeed(speedMultiple);
		}
		else if (speedMultiple < 0)
		{
			// Worked example: -3 becomes -4, then 4, giving speed 0.25; -1 gives 0.5, so every
			// negative multiple is slower than multiple 0.
			speedMultiple--;
			speedMultiple = Math.abs(speedMultiple);
			setMasterSpeed(1.0 / speedMultiple); // Turn the value into an inverted one, so the
			// lower number will reflect in a slower number
		}
		else
		{
			setMasterSpeed(1.0);
		}
	}

	public void setMasterSpeed(final double speed)
	{
		masterSpeed = speed;
		notifySpeedChange(masterSpeed);
	}

	public void setDragging(final boolean dragging)
	{
		isDragging = dragging;
	}

	@Override
	public void setPaused(final boolean paused)
	{
		isPaused = paused;
	}

	/**
	 * Sets the variables which store size information about this track and notifies the track
	 * component and listeners. The resizeParent flag is not used.
	 */
	public void setMasterTrackSize(final Dimension newSize, final boolean resizeParent)
	{
		// trackSize takes the given object while trackBounds only copies its width and height, so
		// the bounds keep their (0,0) origin.
		trackSize = newSize;
		getTrackBounds().setSize(newSize);
		trackComponent.trackSizeChanged(newSize);
		for (final TrackListener listener : trackListenerList)
		{
			listener.trackSizeChanged(newSize);
		}
	}

	public void setMasterTrackSize(final int width, final int height, final boolean resizeParent)
	{
		setMasterTrackSize(new Dimension(width, height), resizeParent);
	}

	public void setMasterTrackWidth(final int newWidth, final boolean resizeParent)
	{
		// Keeps the current height and changes only the width; setMasterTrackHeight does the
		// reverse.
		setMasterTrackSize(newWidth, getTrackHeight(), resizeParent);
	}

	public void setMasterTrackHeight(final int newHeight, final boolean resizeParent)
	{
		setMasterTrackSize(getTrackWidth(), newHeight, resizeParent);
	}

	public void setMasterGraphicsConfiguration(final GraphicsConfiguration gc)
	{
		masterGraphicsConfig = gc;
	}

	public void setCurrSelection(final DataCarrier selection)
	{
		currSelection = selection;
	}

	public void setToolTipText(final String toolTip)
	{
		for (final TrackListener listener : trackListenerList)
		{
			listener.reportFieldName(toolTip);
		}
	}

	@Override
	public void setTickerSelected(final boolean selected)
	{
		tickerSelected = selected;
	}

	public void setRenderQueue(final int numItems)
	{
		renderQueue = numItems;
	}

	public void setFieldProperties()
	{
		final TickerSettingsData tsd = getTickerSettingsData();
		// Takes the field matrix from the settings data, then subscribes those fields on every
		// displayed symbol already known to the portfolio.
		setMasterFieldArray(tsd.getFieldArray());

		subscribeFIDs();
	}

	// get methods
	private TickerSettingsHandler getSettingsHandler()
	{
		return settingsHandler;
	}

	private int getFilterBySizeValue()
	{
		return filterBySizeValue;
	}

	private boolean getFilterBySize()
	{
		return isFilterBySize;
	}

	private boolean getFilterHighs()
	{
		return isFilterHighs;
	}

	private boolean getFilterLows()
	{
		return isFilterLows;
	}

	private TickerNewsListener getNewsListener()
	{
		return newsListener;
	}

	private PrimeTickerDataThread getPrimeThread()
	{
		return primeThread;
	}

	@Override
	public List<String> getStringSymbolList()
	{
		return new ArrayList<String>(stringSymbolList);
	}

	@Override
	public List<List<Object>> getMasterFieldArray()
	{
		return masterFieldArray;
	}

	public List<ILFieldID> getFieldIDList()
	{
		return fieldIDList;
	}

	public java.awt.Font getMasterFont()
	{
		return masterFont;
	}

	public ColorScheme getMasterColorScheme()
	{
		return masterColorScheme;
	}

	public int getMasterDataType()
	{
		return masterDataType;
	}

	public int getMasterMovementStyle()
	{
		return masterMovementStyle;
	}

	@Override
	public int getMasterDirection()
	{
		return masterDirection;
	}

	public String getCurrentStatus()
	{
		return currentStatus;
	}

	@Override
	public int getMasterFPS()
	{
		return masterFPS;
	}

	public double getMasterSpeed()
	{
		return masterSpeed;
	}

	public TickerSettingsData getTickerSettingsData()
	{
		return tickerSettingsData;
	}

	/*
	 * Get the size of the track
	 */
	public Dimension getMasterTrackSize()
	{
		return trackSize;
	}

	public Dimension getTrackSize()
	{
		return getMasterTrackSize();
	}

	public int getTrackWidth()
	{
		return (int) (getMasterTrackSize().getWidth());
	}

	public int getTrackHeight()
	{
		return (int) (getMasterTrackSize().getHeight());
	}

	/**
	 * Returns a Rectangle representing the track's current size (which starts at (0,0)).
	 */
	public Rectangle getTrackBounds()
	{
		return trackBounds;
	}

	public IFloat getMasterTrainLocX()
	{
		return masterTrainLocX;
	}

	@Override
	public int getStrategyBufferSize()
	{
		return strategyBufferSize;
	}

	public GraphicsConfiguration getMasterGraphicsConfiguration()
	{
		return masterGraphicsConfig;
	}

	public int getRenderQueue()
	{
		return renderQueue;
	}

	@Override
	public int getRenderImageType()
	{
		return imageType;
	}

	public int getTotalCarrierWidth()
	{
		// Sum of every carrier's component width, read under the list lock.
		int totalWidth = 0;
		synchronized (linkedListLock)
		{
			for (final DataCarrier data : carList)
			{
				totalWidth += data.getCompWidth();
			}
		}
		return totalWidth;
	}

	public TickerRedrawArrayList getRedrawArray()
	{
		return masterRedrawArray;
	}

	/**
	 * Sets the boolean value for whether or not this ticker is currently selected. Notifies update
	 * observers with the change.
	 */
	public void toggleTickerSelected()
	{
		// Listeners receive the state after the toggle.
		tickerSelected = !tickerSelected;
		for (final TrackListener listener : trackListenerList)
		{
			listener.trackSelected(this, isTickerSelected());
		}
	}

	@Override
	public boolean isTickerSelected()
	{
		return tickerSelected;
	}

	public boolean isDragging()
	{
		return isDragging;
	}

	public void notifySpeedChange(final double newIncrementValue)
	{
		trackComponent.incrementSpeedChanged(newIncrementValue);
	}

	public void notifyDirectionChange(final int direction)
	{
		// e.g. direction 0 starts the train at x 0, while direction 1 on an 800-pixel component
		// starts it at 800.
		if (direction == 0)
		{
			resetTrainLocX(0);
		}
		else
		{
			resetTrainLocX(trackComponent.getWidth());
		}
	}

	public void notifyFontChange(final java.awt.Font newFont)
	{
		trackComponent.trackFontChanged(newFont);
	}

	@Override
	public void clearCurrSelection()
	{
		// Tells the selected carrier to clear itself; the currSelection reference itself stays
		// set.
		if (currSelection != null)
		{
			currSelection.clearSelection();
		}
	}

	public DataCarrier getCurrSelection()
	{
		return currSelection;
	}

	public void clearSelections()
	{
		synchronized (linkedListLock)
		{
			for (final DataCarrier data : carList)
			{
				data.clearSelection();
			}
		}
	}

	/*
	 * When the ticker is first opened (and only then), we register to listen for group changes.
	 */
	public void addGroupEventRegistryListeners()
	{
		// Registers for customer-field changes of the groups in the current settings, then
		// registers a group-list listener that targets this model.
		initCustomerFieldGroupListeners();
		EventRegistry.addListener("GroupListEvent", new GroupListChangedListener(this));
	}

	/**
	 * When the ticker is closed, we need to remove ourselves from the list of things to be
	 * notified of so that there is not a dangling reference to this keeping the class from being
	 * garbage collected.
	 */
	@Override
	public void removeGroupEventRegistryListeners()
	{
		removeCustomerFieldGroupListeners();
		EventRegistry.removeListener("GroupListEvent", this);
	}

	/**
	 * This method gets invoked by the group list changed listener. When a group of symbols changes,
	 * we have to adjust our list of symbols accordingly.
	 */
	public void groupChanged(final GroupList groupList)
	{
		final TickerSettingsData settings = getTickerSettingsData();

		// Acts only when the current settings name this group; other group changes are ignored.
		if (settings != null)
		{
			final SymbolStringList symbolList = settings.getSymbolList();
			if (symbolList != null && symbolList.containsGroup(groupList.getName()))
			{
				// Update the in-memory list with the symbols of the modified group list
				removeSymbolListeners(groupList);

				// get a list of all the symbols associated with the new version of the group list
				final List<String> strings = symbolList.getSymbolStrings();
				// mySymbolList gains the symbols without duplicates; it is emptied only at the
				// start of each reload timer tick.
				for (final String sym : strings)
				{
					if (!mySymbolList.contains(sym))
					{
						mySymbolList.add(sym);
					}
				}

				// The symbol list is written back, the display list is replaced (without "::"
				// entries), and the ticker restarts from settings.
				settings.setSymbolList(symbolList);
				setStringSymbolList(mySymbolList);
				initializeTickerFromSettings();
			}
		}
	}

	/**
	 * Latches to true when initializeOnShow() gets called, which is only when the track is
	 * visible on the screen.
	 */
	private boolean isTrackInitialized = false;

	/**
	 * You should invoke this method only when the track is being made visible to the screen
	 * (usually from a "show()" method).
	 */
	public void initializeOnShow()
	{
		StringOut.println("Track visible.  Starting animation...");
		// Latched before starting; initializeTickerFromSettings sets a status and starts data,
		// then the current status carrier is redrawn and group listeners are attached.
		isTrackInitialized = true;
		initializeTickerFromSettings();
		setCurrentStatus(getCurrentStatus());
		addGroupEventRegistryListeners();
	}

	public boolean isTrackInitialized()
	{
		return isTrackInitialized;
	}

	@Override
	public void cycleImageType()
	{
		// Alternates between 0 and 1: 0 gives 1 and 1 gives 0.
		setImageType((getRenderImageType() + 1)
		        % 2);
	}

	@Override
	public void terminateThreads()
	{
		// Only the reload timer is stopped here; the priming thread is stopped by
		// removeSymbolListeners.
		groupListReloadTimer.stop();
	}

	@Override
	public void increaseScrollSpeed()
	{
		// In style 1 the speed is fixed at multiple 10, so the request is ignored.
		if (getMasterMovementStyle() == 1)
		{
			return;
		}

		final TickerSettingsData tsd = getTickerSettingsData();
		int tickerSpeed = tsd.getTickerSpeed();

		// Capped at 10: a speed of 10 stays 10. The new multiple is stored in the settings before
		// the model speed is applied.
		if (++tickerSpeed > 10)
		{
			tickerSpeed = 10;
		}

		tsd.setTickerSpeed(tickerSpeed);
		setMasterSpeedMultiple(tickerSpeed);
	}

	@Override
	public void decreaseScrollSpeed()
	{
		if (getMasterMovementStyle() == 1)
		{
			return;
		}

		final TickerSettingsData tsd = getTickerSettingsData();
		int tickerSpeed = tsd.getTickerSpeed();

		// Floored at -10, which setMasterSpeedMultiple turns into 1/11.
		if (--tickerSpeed < -10)
		{
			tickerSpeed = -10;
		}

		tsd.setTickerSpeed(tickerSpeed);
		setMasterSpeedMultiple(tickerSpeed);
	}

	@Override
	public void changeDirection(final int direction)
	{
		final TickerSettingsData tsd = getTickerSettingsData();
		// Stored in the settings so it is saved, then applied, which also resets the train.
		tsd.setTickerDirection(direction);
		setMasterDirection(direction);
	}

	public List<DataCarrier> getCarList()
	{
		synchronized (linkedListLock)
		{
			// Copied under the lock so callers can iterate without holding it.
			return new ArrayList<DataCarrier>(carList);
		}
	}

	public void clearRedrawArray()
	{
		getRedrawArray().clear();
	}

	/**
	 * Adds the given DataCarrier to the redraw array with respect to the nature of the redraw
	 * array.
	 */
	public void updateRedrawArray(final DataCarrier data)
	{
		// Make sure that the centralized re-drawing array is update to include this data
		final TickerRedrawArrayList redrawArray = getRedrawArray();

		// Once the collected rectangles span the track width, nothing more is added during this
		// pass.
		if (redrawArray.getTotalWidth() >= getTrackWidth())
		{
			// No sense continuing since we have exceeded the width of the visible
			// track in the Redraw Array - no more can be added at this time
			return;
		}

		// If the x-pos of this carrier is outside of the track bounds entirely, then don't test any further
		final Rectangle tempRect = data.getBounds();
		// e.g. on a track from 0 to 800, a carrier at x -120 with width 100 ends at -20 and is
		// skipped, and one at x 810 starts past 800 and is skipped.
		if ((tempRect.getX() + tempRect.getWidth()) < getTrackBounds().getX())
		{
			return;
		}
		if (tempRect.getX() > getTrackBounds().getMaxX())
		{
			return;
		}

		if (tempRect.intersects(getTrackBounds()))
		{
			// Only the visible slice is kept: a carrier at x -50 with width 200 that overlaps
			// vertically yields a rectangle from x 0 with width 150.
			final Rectangle noRepaint = getTrackBounds().intersection(tempRect);
			if (noRepaint.getWidth() > 0 && noRepaint.getHeight() > 0)
			{
				redrawArray.add(noRepaint);
			}
		}
	}

	public boolean gotFirstData()
	{
		return gotFirstData;
	}

	@Override
	public boolean isPaused()
	{
		return isPaused;
	}

	public void clearCarList()
	{
		synchronized (linkedListLock)
		{
			carList.clear();
		}
	}

	private void initCreditData()
	{
		// Clears the track and fixes direction 1, data type 2, style 2 and speed 1.0 before
		// building carriers.
		clearCarList();
		setMasterDirection(1);
		setMasterDataType(2);
		setMasterMovementStyle(2);
		setMasterSpeedMultiple(0);

		final int size = TickerConstants.RB63.length;
		// One carrier per entry of TickerConstants.RB63, each with a single-row matrix holding an
		// Integer marker followed by the entry's text.
		for (int x = 0; x < size; x++)
		{
			final List<List<Object>> tempRowVector = new Vector<List<Object>>();
			final List<Object> tempColVector = new Vector<Object>();
			tempRowVector.add(tempColVector);

			switch (x)
			{
			// The marker is 1 for index 0, -1 for indexes 7 and 10, and 0 for every other index.
			case 0:
				tempColVector.add(Integer.valueOf(1));
				break;
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
				tempColVector.add(Integer.valueOf(0));
				break;
			case 7:
				tempColVector.add(Integer.valueOf(-1));
				break;
			case 8:
			case 9:
				tempColVector.add(Integer.valueOf(0));
				break;
			case 10:
				tempColVector.add(Integer.valueOf(-1));
				break;
			default:
				tempColVector.add(Integer.valueOf(0));
				break;
			}

			final String tempString = new String(TickerConstants.RB63[x]);
			tempColVector.add(tempString);

			// Passed straight to dataRendered with type 47, so the carriers are chained like
			// normal data and are discarded if the ticker is paused.
			dataRendered(new FieldCarrier(getMasterGraphicsConfiguration(), "", tempRowVector,
			        getMasterFont(), getMasterColorScheme(), 47,
			        getRenderImageType()));
		}
	}

	public void addTrackListener(final TrackListener listener)
	{
		trackListenerList.add(listener);
	}

	public void resetTrainLocX(float newLocX)
	{
		// Reset under the lock; listeners then receive the value read after the lock is released.
		synchronized (locationLock)
		{
			masterTrainLocX.resetValue(newLocX);
		}
		reportTrainLocX(masterTrainLocX.getValue(1.0f));
	}

	/**
	 * Checks the track height; if it differs from the given height, sets the track height to it.
	 */
	public boolean checkTrackHeight(final int testHeight)
	{
		// e.g. with a 15-pixel track and a test height of 22, the height becomes 22, the width is
		// kept, and the method returns true.
		if (testHeight != getTrackHeight())
		{
			setMasterTrackHeight(testHeight, true);
			return true;
		}
		return false;
	}

	private void primeData()
	{
		// PRIME THE DATA!!!
		primeThread = new PrimeTickerDataThread(this);
		primeThread.setPriority(Thread.MIN_PRIORITY);
		primeThread.setDaemon(true);
		primeThread.start();
	}

	private void stopPrimeThread()
	{
		final PrimeTickerDataThread primeThread = getPrimeThread();
		if (primeThread != null)
		{
			try
			{
				// Asks the thread to stop and then waits for it to end; an interruption is only
				// logged.
				primeThread.setPrimeThreadRunning(false);
				primeThread.join();
			}
			catch (final InterruptedException e)
			{
				StringOut.printException(e);
			}
		}
	}

	public float adjustTrainLocX(final float incrementValue)
	{
		// protect this off to keep re-entrancy in check
		float returnValue = 0;
		// Read, add and write happen under one lock so concurrent adjustments are not lost; e.g.
		// 100 plus -2.5 returns 97.5.
		synchronized (locationLock)
		{
			float trainLocX = masterTrainLocX.getValue(1.0f);
			trainLocX += incrementValue;
			masterTrainLocX.setValue(trainLocX);
			returnValue = masterTrainLocX.getValue(1.0f);
		}

		return returnValue;
	}

	public void calculateTrainIncrementX()
	{
		double incValue = getMasterSpeed();
		// Direction 1 negates the speed, so speed 0.25 gives an increment of -0.25.
		if (getMasterDirection() == 1)
		{
			incValue = -incValue;
		}

		synchronized (locationLock)
		{
			float xPos = getMasterTrainLocX().getValue(1.0f);
			// The train itself moves exactly one pixel in the sign of the increment, while each
			// carrier moves by the full increment; e.g. speed 0.25 in direction 1 moves the train
			// -1 and each carrier -0.25.
			if (incValue > 0)
			{
				xPos += 1.0f;
			}
			else if (incValue < 0)
			{
				xPos -= 1.0f;
			}
			getMasterTrainLocX().setValue(xPos);
		}

		synchronized (linkedListLock)
		{
			// The redraw array is rebuilt from the moved carriers and sorted, all under the list
			// lock so dataRendered cannot append in between.
			clearRedrawArray();
			// See if each DataCarrier in the linked list contains a part of the
			// visible track region..if so, render it, otherwise proceed to the next one

			for (final DataCarrier data : carList)
			{
				data.updatePositionX(incValue);
				updateRedrawArray(data);
			}
			Collections.sort(getRedrawArray(), AbstractTrackModel.rectangleComparator);
		}
	}

	// used to group-scroll all items after a manual repositioning of the train (e.g. scrollbar drag)
	public synchronized void forceTrainShiftX(final float newLocX)
	{
		// Shares the object monitor with dataRendered. Every carrier is shifted by the train's
		// change: with the train at 300 and a new location of 250, the difference is -50 and a
		// carrier at 400 moves to 350.
		double diff = 0f;
		synchronized (locationLock)
		{
			diff = newLocX - getMasterTrainLocX().getValue();
			getMasterTrainLocX().resetValue(newLocX);
		}

		synchronized (linkedListLock)
		{
			clearRedrawArray();
			for (final DataCarrier data : carList)
			{
				float locX = data.getDrawLocX();
				locX = (float) (locX + diff);
				data.setDrawLocX(locX);
				updateRedrawArray(data);
			}
			Collections.sort(getRedrawArray(), AbstractTrackModel.rectangleComparator);
		}
		reportTrainLocX(getMasterTrainLocX().getValue());
	}

	public void saveDefaultProperties()
	{
		getSettingsHandler();
	}

	/**
	 * Saves the ticker settings to a SettingsData with the name provided.
	 *
	 * @param name
	 *            String name for properties to be saved under
	 */
	@Override
	public SettingsData createTickerSettings(final String name)
	{
		// Saves only the symbol list under "SYMBOL_LIST" and the scheme title under the name plus
		// the scheme's layout ID, both taken from the settings data.
		final SettingsData sd = new SettingsData(0, name);
		final TickerSettingsData tsd = getTickerSettingsData();
		final SymbolStringList symbolList = tsd.getSymbolList();
		symbolList.saveLayout("SYMBOL_LIST", sd);

		final ColorScheme colorScheme = tsd.getColorScheme();
		if (colorScheme != null)
		{
			final String schemeName = colorScheme.getTitle();
			if (schemeName != null)
			{
				sd.put(name + colorScheme.getLayoutID(), schemeName);
			}
		}
		return sd;
	}

	/**
	 * Saves this Quote Tracks properties to the given SettingsData set with the given prefix. The
	 * primary difference between this save method and the createTickerSettings method above is
	 * that this method does not specifically overwrite values in the given settings data, so that
	 * multiple layers may be saved, one per each Quote Ticker.
	 */
	@Override
	public void saveTickerSettings(final int layerID, final String name, final SettingsData layout)
	{
		final TickerSettingsData tsd = getTickerSettingsData();
		// Every key starts with the layer and name, so several tickers can share one layout; e.g.
		// layer 2 with name "Main" writes "TICKER_LAYER2MainSCROLL_SPEED".
		final String layerString = "TICKER_LAYER" + Integer.toString(layerID);

		// symbol list
		final SymbolStringList symbolList = tsd.getSymbolList();
		symbolList.saveLayout(layerString + name + "SYMBOL_LIST", layout);

		// color scheme
		final ColorScheme colorScheme = getMasterColorScheme();
		if (colorScheme != null)
		{
			final String schemeName = colorScheme.getTitle();
			if (schemeName != null)
			{
				layout.put(layerString + name + colorScheme.getLayoutID(), schemeName);
			}
		}

		// FONT
		final java.awt.Font font = getMasterFont();
		if (font != null)
		{
			layout.putFont(layerString + name, font);
		}

		// TICKER
		// speed
		final int speed = tsd.getTickerSpeed();
		// The settings speed is the multiple (-10..10), which loadTickerSettings passes back to
		// setMasterSpeedMultiple, rather than the derived masterSpeed.
		layout.put(layerString + name + "SCROLL_SPEED", Integer.toString(speed));

		// direction
		final int direction = getMasterDirection();
		layout.put(layerString + name + "SCROLL_DIRECTION", Integer.toString(direction));

		// style
		final int style = getMasterMovementStyle();
		layout.put(layerString + name + "SCROLL_STYLE", Integer.toString(style));

		// type
		final int type = getMasterDataType();
		layout.put(layerString + name + "SCROLL_TYPE", Integer.toString(type));

		// filtering options
		// sizestring
		final int value = getFilterBySizeValue();
		layout.put(layerString + name + "FILTER_LSIZE_VALUE", Integer.toString(value));

		// frames
		final int frames = getMasterFPS();
		layout.put(layerString + name + "USER_PERFORMANCE", Integer.toString(frames));

		layout.putBoolean(layerString + name + "FILTER_LSIZE", getFilterBySize());
		layout.putBoolean(layerString + name + "FILTER_HIGH", getFilterHighs());
		layout.putBoolean(layerString + name + "FILTER_LOW", getFilterLows());

		// fields
		final List<List<Object>> fields = getMasterFieldArray();
		final int numRows = fields.size();
		for (int row = 0; row < numRows; row++)
		{
			// Rows are read as Vectors; each non-null FieldID is stored as an int under the row
			// and column digits, e.g. row 1, column 0 gives a key ending in "10".
			final int numCols = ((Vector<?>) fields.get(row)).size();
			for (int col = 0; col < numCols; col++)
			{
				final FieldID fid = (FieldID) ((Vector<?>) fields.get(row)).elementAt(col);
				if (fid != null)
				{
					layout.putInt(layerString + name + Integer.toString(row) + Integer.toString(col), fid.getID());
				}
			}
		}
	}

	/**
	 * Sets the properties corresponding to the give full ticker properties to this ticker, and
	 * subsequently sets it as the current SettingsData. This method is primarily used in the
	 * on-creation initialization of a ticker where we want to associate a particular set of
	 * restricting properties upon initialization.
	 *
	 * @param data
	 *            Ticker properties from a SettingsData
	 */
	public void setProperties(final TickerSettingsData data)
	{
		StringOut.println("Initializing ticker settings from selected properties...");

		// Stops the priming thread and detaches all symbol and group listeners before the settings
		// are swapped.
		removeSymbolListeners();

		setTickerSettingsData(data);

		final TickerSettingsData tsd = getTickerSettingsData();

		StringOut.println("Setting general properties...");
		setMasterColorScheme(tsd.getColorScheme());
		setMasterFont(tsd.getFontSettings());
		// Speed is set before style, so style 1 then overrides it with multiple 10.
		setMasterSpeedMultiple(tsd.getTickerSpeed());
		setMasterDirection(tsd.getTickerDirection());
		setMasterMovementStyle(tsd.getTickerStyle());
		setMasterDataType(tsd.getTickerType());

		StringOut.println("Setting filter properties...");
		setFilterBySize(tsd.isShowSizeGreaterThanTrades());
		setFilterBySizeValue(tsd.getTradeSize());
		setFilterHighs(tsd.isShowNewHighSymbols());
		setFilterLows(tsd.isShowNewLowSymbols());

		// frames
		setMasterFPS(tsd.getTickerFrames());

		StringOut.println("Setting symbol properties...");
		// Group symbols are appended to this list below, and then it becomes the display list.
		final List<String> symVector = tsd.getSymbolList().getSymbolStrings();

		final Vector<SymbolStringEntry> symbolList = tsd.getSymbolList().getSymbolList();
		for (final SymbolStringEntry symbolEntry : symbolList)
		{
			if (symbolEntry.isGroup())
			{
				final String name = symbolEntry.getName();
				// Groups are looked up by name in settings collection 2.
				final GroupList groupList = (GroupList) UserData.getMasterUser()
				        .getSettingsCollection(2).get(name);
				/*
				 * If its a global group, the position data needs to be loaded before
				 * the screen layout is restored.
				 */
				if (groupList.isGlobalGroup())
				{
					// A missing global group is created and registered; if it holds position
					// items, this thread pauses 1000 ms before continuing, and an interruption is
					// only logged.
					GlobalGroup globalGroup = GlobalGroupRepository.INSTANCE.getGlobalGroup(groupList.getName());
					if (globalGroup == null)
					{
						globalGroup = new GlobalGroup(groupList);
						GlobalGroupRepository.INSTANCE.addGlobalGroup(groupList.getName(),
						        globalGroup);
						if (groupList.containsPositionItem())
						{
							try
							{
								Thread.sleep(1000);
							}
							catch (final InterruptedException e)
							{
								StringOut.printException(e);
							}
						}
					}
					// The group is applied with the flag set to true, this model becomes a result
					// listener, and its symbols are added as subscribe strings without duplicates.
					globalGroup.setGroupList(groupList, true);
					// We have now set up the global group.
					globalGroup.addResultListener(this);
					final List<String> globalSymbolList = globalGroup.getSymbolList();

					for (String sym : globalSymbolList)
					{
						sym = UserData.getMasterUser().getPortfolio().getSubscribeString(sym);
						if (!symVector.contains(sym))
						{
							symVector.add(sym);
						}
					}
				}
				else if (groupList.isCustomerFieldGroup())
				{
					// Registers for changes to this customer field; the group may have no symbols
					// yet, in which case null is returned and nothing is added.
					CustomerFieldGroups.getInstance().addSymbolListChangedListener(
					        groupList.getCustomerFieldID(), this);

					final List<String> customerFieldSymbolList = CustomerFieldGroups.getInstance()
					        .getGroupListSymbols(groupList.getCustomerFieldID());
					if (customerFieldSymbolList != null)
					{
						for (String sym : customerFieldSymbolList)
						{
							sym = UserData.getMasterUser().getPortfolio().getSubscribeString(sym);
							if (!symVector.contains(sym))
							{
								symVector.add(sym);
							}
						}
					}
				}
			}
		}

		setStringSymbolList(symVector);

		// Start the init process and call it a day.
		if ((symVector != null) && (symVector.size() > 0))
		{
			// When the first symbol equals TickerConstants.RBKEY, ignoring case, initCreditData
			// replaces the normal start.
			final String compareItem = symVector.get(0);
			final String keyItem = new String(TickerConstants.RBKEY);
			if (compareItem.equalsIgnoreCase(keyItem))
			{
				initCreditData();
			}
			else
			{
				initializeTickerFromSettings();
			}
		}
		else
		{
			initializeTickerFromSettings();
		}
	}

	/**
	 * Loads ticker settings from the given layout into this ticker and its settings data.
	 */
	@Override
	public void loadTickerSettings(final int layerID, final String name, final SettingsData layout)
	{
		final DataSource peerData = findDataSource();
		// Without a data source nothing is loaded and the current settings stay as they are.
		if ((peerData == null))
		{
			StringOut.println("Ticker Settings initialization failed ");

			return;
		}

		StringOut.println("Initializing ticker settings from server...");

		final TickerSettingsData tsd = getTickerSettingsData();
		final String layerString = "TICKER_LAYER" + Integer.toString(layerID);

		// symbol list
		StringOut.println("Loading symbol list");
		final SymbolStringList symbolList = new SymbolStringList();
		symbolList.loadLayout(layerString + name + "SYMBOL_LIST", layout);

		// Symbols are resolved against the data source; both the display list and the settings are
		// updated only when a list comes back.
		final List<String> symbolVector = symbolList.getSymbolStrings(peerData);
		if (symbolVector != null)
		{
			setStringSymbolList(symbolVector);
			tsd.setSymbolList(symbolList);
		}

		// color scheme
		StringOut.println("Loading visual settings");
		final String schemeName = layout.get(layerString + name
		        + "COLOR");
		if (schemeName != null)
		{
			// An unknown scheme name falls back to the default scheme, and the settings record
			// whichever scheme was applied.
			setMasterColorScheme(schemeName);
			tsd.setColorSettings(getMasterColorScheme());
		}

		// font
		Font font = layout.getFont(layerString + name, null);
		if (font == null)
		{
			final String fontName = layout.get(layerString + name
			        + "FONT_NAME");
			if (fontName != null)
			{
				final String stringFontStyle = layout.get(layerString + name
				        + "FONT_STYLE");
				final String stringFontSize = layout.get(layerString + name
				        + "FONT_SIZE");
				if ((stringFontStyle != null) && (stringFontSize != null))
				{
					final int fontStyle = USNumberFormatUtil.parseInt(stringFontStyle);
					final int fontSize = USNumberFormatUtil.parseInt(stringFontSize);
					font = new java.awt.Font(fontName, fontStyle, fontSize);
				}
			}
		}

		// font
		if (font == null)
		{
			font = FontList.getThemeFont();
		}
		if (font != null)
		{
			setMasterFont(font);
			tsd.setFontSettings(font);
		}

		// ticker properties
		// speed
		StringOut.println("Loading general settings");
		final String scrollSpeed = layout.get(layerString + name
		        + "SCROLL_SPEED");
		// Each numeric setting is applied to both the model and the settings data; an unparsable
		// value is logged and the earlier value is kept.
		if (scrollSpeed != null)
		{
			try
			{
				final int speed = USNumberFormatUtil.parseInt(scrollSpeed);
				setMasterSpeedMultiple(speed);
				tsd.setTickerSpeed(speed);
			}
			catch (final NumberFormatException e)
			{

				StringOut.printException(e);
			}
		}

		// direction
		final String scrollDirection = layout.get(layerString + name
		        + "SCROLL_DIRECTION");
		if (scrollDirection != null)
		{
			try
			{
				final int direction = USNumberFormatUtil.parseInt(scrollDirection);
				setMasterDirection(direction);
				tsd.setTickerDirection(direction);
			}
			catch (final NumberFormatException e)
			{

				StringOut.printException(e);
			}
		}

		// style
		final String scrollStyle = layout.get(layerString + name
		        + "SCROLL_STYLE");
		if (scrollStyle != null)
		{
			try
			{
				final int style = USNumberFormatUtil.parseInt(scrollStyle);
				// Style 1 also forces the model speed to multiple 10, while the settings keep the
				// loaded speed.
				setMasterMovementStyle(style);
				tsd.setTickerStyle(style);
			}
			catch (final NumberFormatException e)
			{

				StringOut.printException(e);
			}
		}

		// type
		final String scrollType = layout.get(layerString + name
		        + "SCROLL_TYPE");
		if (scrollType != null)
		{
			try
			{
				final int type = USNumberFormatUtil.parseInt(scrollType);
				setMasterDataType(type);
				tsd.setTickerType(type);
			}
			catch (final NumberFormatException e)
			{

				StringOut.printException(e);
			}
		}

		// filtering options
		// sizestring
		final String strSizeValue = layout.get(layerString + name
		        + "FILTER_LSIZE_VALUE");
		if (strSizeValue != null)
		{
			try
			{
				final int sizeValue = USNumberFormatUtil.parseInt(strSizeValue);
				setFilterBySizeValue(sizeValue);
				tsd.setTradeSize(sizeValue);
			}
			catch (final NumberFormatException e)
			{
				StringOut.printException(e);
			}
		}

		// A missing flag reads as false, so absent filters are switched off.
		final boolean bFilterSize = layout.getBoolean(layerString + name
		        + "FILTER_LSIZE", false);
		setFilterBySize(bFilterSize);
		tsd.setShowSizeGreaterThanTrades(getFilterBySize());

		final boolean bFilterHigh = layout.getBoolean(layerString + name
		        + "FILTER_HIGH", false);
		setFilterHighs(bFilterHigh);
		tsd.setShowNewHighSymbols(getFilterHighs());

		final boolean bFilterLow = layout.getBoolean(layerString + name
		        + "FILTER_LOW", false);
		setFilterLows(bFilterLow);
		tsd.setShowNewLowSymbols(getFilterLows());

		// frames
		final String stringFrames = layout.get(layerString + name
		        + "USER_PERFORMANCE");
		if (stringFrames != null)
		{
			try
			{
				final int framesValue = USNumberFormatUtil.parseInt(stringFrames);
				setMasterFPS(framesValue);
				tsd.setTickerFrames(framesValue);
			}
			catch (final NumberFormatException e)
			{
				StringOut.printException(e);
			}
		}

		// fields
		final List<List<Object>> rowVector = new Vector<List<Object>>();
		// Reads rows 0..2 and columns 0..3; missing IDs (-1) are skipped, so later fields shift
		// left and empty rows are dropped. For example, only key "02" present gives one row with
		// one field.
		for (int row = 0; row < 3; row++)
		{
			final List<Object> colVector = new Vector<Object>();
			for (int col = 0; col < 4; col++)
			{
				final int fid = layout.getInt(layerString + name + Integer.toString(row)
				        + Integer.toString(col), -1);
				if (fid != -1)
				{
					colVector.add(FieldIDList.get(fid));
				}
			}
			if (colVector.size() > 0)
			{
				rowVector.add(colVector);
			}
		}

		// The field matrix is replaced only when at least one field was found; otherwise the
		// current matrix is kept.
		if (rowVector.size() > 0)
		{
			setMasterFieldArray(rowVector);
			tsd.setFieldArray(getMasterFieldArray());
		}
		StringOut.println("Finished loading ticker settings from server");
	}

	/**
	 * Initializes ticker from it's current settings. Assumes all the required references are
	 * instantiated, such as tickerSettingsData.
	 */
	public void initializeTickerFromSettings()
	{
		StringOut.println("Initializing ticker from settings...");

		final int numSymbols = getStringSymbolList().size();
		// Status choice: no symbols gives no data, type 1 gives searching, type 0 with style 1
		// gives waiting, and anything else gives initializing.
		if (numSymbols <= 0)
		{
			setCurrentStatus(STRING_NO_DATA);
		}
		else if (getMasterDataType() == 1)
		{
			setCurrentStatus(STRING_SEARCHING);
		}
		else if (getMasterDataType() == 0)
		{
			if (getMasterMovementStyle() == 1)
			{
				setCurrentStatus(STRING_WAITING);
			}
			else
			{
				setCurrentStatus(STRING_INITIALIZING);
			}
		}
		else
		{
			setCurrentStatus(STRING_INITIALIZING);
		}

		// Any existing news subscription is dropped first, so a change of data type does not leave
		// it active.
		if (getNewsListener().isSubscribed())
		{
			StringOut.println("Unsubscribing ticker from news...");
			getNewsListener().unsubscribeNews();
		}
		// News mode forces style 1 and subscribes news for the display list; every other type
		// starts a new priming thread.
		if (getMasterDataType() == 1)
		{
			setMasterMovementStyle(1);
			StringOut.println("Subscribing ticker to news...");
			getNewsListener().subscribeNews(getStringSymbolList());
		}
		else
		{
			StringOut.println("Subscribing to and priming symbols...");
			primeData();
		}
	}

	/**
	 * Row-major order, skipping anything that is not a FieldID; rows must be Vectors. e.g.
	 * [[SYMBOL, LAST], [NAME]] gives SYMBOL, LAST, NAME.
	 */
	public static List<ILFieldID> getFieldListFromMatrix(final List<List<Object>> matrixData)
	{
		final List<ILFieldID> fieldList = new Vector<ILFieldID>();
		final int numRows = matrixData.size();
		for (int row = 0; row < numRows; row++)
		{
			final int numCols = ((Vector<?>) matrixData.get(row)).size();
			for (int col = 0; col < numCols; col++)
			{
				final Object obj = ((Vector<?>) matrixData.get(row)).elementAt(col);
				if (obj instanceof FieldID)
				{
					final FieldID fid = (FieldID) obj;
					fieldList.add(fid);
				}
			}
		}
		return fieldList;
	}

	public void subscribeFIDs()
	{
		final DataSource dataSource = findDataSource();
		final List<ILFieldID> fieldList = getFieldIDList();
		final PortfolioData portfolio = dataSource.getPortfolio();

		// With no portfolio or no fields, nothing is subscribed.
		if ((portfolio == null) || (fieldList.size() <= 0))
		{
			// The portfolio is null OR the fieldlist is empty so we don't need to subscribe
			// any symbols for FIDs
			return;
		}

		final List<String> symList = getStringSymbolList();
		for (int x = 0; x < symList.size(); x++)
		{
			final String symbol = symList.get(x);
			// Symbols the portfolio does not hold yet are skipped; TickerSymbolListener subscribes
			// their fields once their data arrives.
			final SymbolData symData = portfolio.getSymbol(symbol);
			if (symData != null)
			{
				symData.subscribeFIDs(fieldList);
			}
		}
	}

	public void createNewDataCar(final SymbolData newData, final int type)
	{
		try
		{
			// Built from the symbol's subscribe string and the current settings; running out of
			// memory replaces the track with the memory-error status.
			dataRendered(new FieldCarrier(getMasterGraphicsConfiguration(), newData
			        .getSubscribedSymbolString(), getMasterFieldArray(), getMasterFont(),
			        getMasterColorScheme(), type, getRenderImageType()));
		}
		catch (final OutOfMemoryError e)
		{
			handleMemoryError(e);
		}
	}

	@Override
	public synchronized void dataRendered(final DataCarrier car)
	{
		// new data is discarded while the ticker is paused
		if (isPaused()) { return; }
		Object obj;
		obj = null;
		// At 50 carriers the oldest is removed and flushed if it is a FieldCarrier; the first-data
		// handling below runs only while the list is under the cap.
		if (carList.size() >= 50)
		{
			synchronized (linkedListLock)
			{
				obj = carList.removeFirst();
			}
			if ((obj != null) && (obj instanceof FieldCarrier))
			{
				final FieldCarrier tempCar = (FieldCarrier) obj;
				tempCar.flush();
			}
		}
		else if (!gotFirstData())
		{
			setGotFirstData(true);
			clearCarList();
			trackComponent.gotFirstData();
		}

		synchronized (linkedListLock)
		{
			// e.g. with the last carrier at x 500 and width 120 and a new one 80 wide, direction 1
			// places the new one at 620, and any other direction places it at 420. The first
			// carrier keeps its own location.
			if (carList.size() > 0)
			{
				// If the linked list is not empty, make sure the x position of the next
				// carrier trails the last one in the direction of travel, to ensure smooth
				// transitions between carriers (via broadcast typically)
				final DataCarrier lastCarrier = carList.getLast();

				final float locX = lastCarrier.getDrawLocX();
				final double currCarWidth = (car.getCalculatedBounds()).getWidth();

				// In direction 1 the new carrier is placed at the right edge of the last one;
				// otherwise it is placed its own width to the left of it. Either way the two
				// touch edge to edge.
				if (getMasterDirection() == 1)
				{
					car.setDrawLocX(locX + (float) lastCarrier.getCalculatedBounds().getWidth());
				}
				else
				{
					car.setDrawLocX(locX - (float) currCarWidth);
				}
			}
			carList.addLast(car);
		}

		// Called outside the list lock, after the carrier is already in the list.
		trackComponent.gotNewData(car);
	}

	@Override
	public Font getCarrierFont()
	{
		return getMasterFont();
	}

	@Override
	public ColorScheme getCarrierColorScheme()
	{
		return getMasterColorScheme();
	}

	@Override
	public GraphicsConfiguration getCarrierGraphicsConfig()
	{
		return getMasterGraphicsConfiguration();
	}

	@Override
	public void handleMemoryError(final OutOfMemoryError e)
	{
		// The status carrier replaces every carrier on the track.
		setCurrentStatus(STRING_MEM_ERROR);
		StringOut.println("Warning: Video memory running low!");
	}

	@Override
	public void removeSymbolListeners()
	{
		removeSymbolListeners(null);
	}

	public void removeSymbolListeners(final GroupList groupList)
	{
		// The priming thread is always stopped first. Symbol teardown happens for a null group or
		// for a group without position items; for other groups the symbol listeners stay.
		stopPrimeThread();
		if ((groupList == null) || !groupList.containsPositionItem())
		{
			// The subscribed symbols are merged with the listener keys, so symbols whose data
			// never arrived are unregistered too.
			final List<String> localSymbolList = new ArrayList<String>(subscribedSymbolList);
			for (final String key : tickerSymbolListenerMap.keySet())
			{
				if (!localSymbolList.contains(key))
				{
					localSymbolList.add(key);
				}
			}

			for (final String symStr : localSymbolList)
			{
				final PortfolioData portfolio = findDataSource().getPortfolio();
				if ((portfolio != null))
				{
					final TickerSymbolListener tickerSymbolListener = tickerSymbolListenerMap
					        .remove(symStr);
					if (tickerSymbolListener != null)
					{
						tickerSymbolListener.clearHistory();
					}
					// The symbol's stored data and its listener leave their maps together, so the
					// portfolio removal gets the same pair that was registered. A symbol with no
					// stored data is looked up in the portfolio.
					SymbolData symData = tickerSymbolDataMap.remove(symStr);
					// When no data was stored for the symbol, the portfolio's current data for it
					// is used instead; the listener may be null.
					if (symData == null)
					{
						symData = portfolio.getSymbol(symStr);
					}
					portfolio.removeSymbolChangedListener(symData, tickerSymbolListener);
				}
			}

			// Both maps, the subscribed list and the display list end up empty.
			tickerSymbolDataMap.clear();
			tickerSymbolListenerMap.clear();

			subscribedSymbolList.clear();
			stringSymbolList = new ArrayList<String>();

		}
		// A null group detaches this model from every global group and every customer field;
		// otherwise only from that group's global group and customer field.
		if (groupList == null)
		{
			// Remove all global group listeners
			final List<GlobalGroup> globalGroups = GlobalGroupRepository.INSTANCE.getGlobalGroups();
			for (final GlobalGroup group : globalGroups)
			{
				group.removeResultListener(this);
			}

			CustomerFieldGroups.getInstance().removeSymbolListChangedListener(this);
		}
		else
		{
			// Remove the global group listener for the specified global group.
			final GlobalGroup group = GlobalGroupRepository.INSTANCE.getGlobalGroup(groupList
			        .getName());
			if (group != null)
			{
				group.removeResultListener(this);
			}

			CustomerFieldGroups.getInstance().removeSymbolListChangedListener(
			        groupList.getCustomerFieldID(), this);
		}
	}

	public void notifyCycleComplete()
	{
		// News mode produces its carriers elsewhere, so cycles are ignored.
		if (getMasterDataType() == 1)
		{
			return;
		}

		final int numSymbols = subscribedSymbolList.size();
		if (numSymbols <= 0) { return; }

		// Render one item per completed cycle.
		final int numItems = 1;

		for (int x = 0; x < numItems; x++)
		{
			// If we've gone past the end of the list, start from 0 again.
			currentBufferedSymbolIndex %= numSymbols;

			try
			{
				final String symbol = subscribedSymbolList.get(currentBufferedSymbolIndex);
				// Symbols are read from the master user's portfolio, and that user is set on the
				// data before the carrier is built.
				final DataSource source = UserData.getMasterUser();
				final PortfolioData portfolio = source.getPortfolio();
				final SymbolData symData = portfolio.getSymbol(symbol);
				if ((symData != null))
				{
					symData.setUserData(source);
					createNewDataCar(symData, 0);
				}
			}
			catch (final ArrayIndexOutOfBoundsException e)
			{
				StringOut.printException(e);
			}

			currentBufferedSymbolIndex++;
		}
	}

	@Override
	public void subscribeSymbol(String inSymbol)
	{
		// Symbols whose data already arrived are skipped; the name is converted to the portfolio's
		// subscribe string, and an existing listener for it stops the call.
		if (!subscribedSymbolList.contains(inSymbol))
		{
			final PortfolioData portfolio = findDataSource().getPortfolio();

			if ((portfolio != null))
			{
				inSymbol = portfolio.getSubscribeString(inSymbol);
				if (tickerSymbolListenerMap.containsKey(inSymbol)) { return; }
				final int numItems = getStringSymbolList().size();
				// The listener's duplicate-tracking table is sized to the number of displayed
				// symbols.
				final TickerSymbolListener tickerSymbolListener = new TickerSymbolListener(numItems);

				tickerSymbolListenerMap.put(inSymbol, tickerSymbolListener);
				portfolio.addSymbolChangedListener(new SymbologyInfo(inSymbol),
				        tickerSymbolListener);
			}
		}
	}

	public void sendClickEvent(final MouseEvent event)
	{
		synchronized (linkedListLock)
		{
			// The first carrier that accepts the click becomes the selection, and the remaining
			// carriers are not asked.
			for (final DataCarrier data : carList)
			{
				if (data.customMouseEvent(event))
				{
					setCurrSelection(data);
					break;
				}
			}
		}
	}

	public void sendMouseMoveEvent(final MouseEvent event)
	{
		final DataCarrier selection = getCurrSelection();

		// The field under the pointer becomes the tooltip; an empty string is sent when there is
		// none, and nothing is sent without a selection.
		if (selection != null)
		{
			final Object fieldDataString = selection.getDataAt(event.getPoint());
			if (fieldDataString != null)
			{
				setToolTipText(fieldDataString.toString());
			}
			else
			{
				setToolTipText("");
			}
		}
	}

	public DataSource findDataSource()
	{
		return UserData.getMasterUser();
	}

	/**
	 * Passes only group-list-changed events on to groupChanged, with the affected group.
	 */
	class GroupListChangedListener extends EREventListener
	{
		public GroupListChangedListener(final Object target)
		{
			super(target);
		}

		@Override
		public void doEvent(final EventObject event)
		{
			if ((event instanceof GroupListEvent) && ((GroupListEvent) event).isGroupListChangedEvent())
			{
				doEvent((GroupListEvent) event);
			}
		}

		public void doEvent(final GroupListEvent event)
		{
			final GroupList groupList = event.getGroupList();
			groupChanged(groupList);
		}
	}

	class TickerSymbolListener extends SymbolListener
	{
		/**
		 * Last unique change ID seen per symbol, used to drop repeated size events.
		 */
		private final Map<String, Integer> idHistory;

		TickerSymbolListener(final int initialSize)
		{
			idHistory = new Hashtable<String, Integer>(initialSize);
		}

		public void clearHistory()
		{
			idHistory.clear();
		}

		@Override
		public int getChangeTypeMask()
		{
			// All bits are set, so the mask covers every change type.
			return -1;
		}

		@Override
		public void symbolChanged(final SymbologyInfo symbologyInfo, final NSymbolChangedEvent event)
		{
			final SymbolData symData = event.getSymbolData();

			if (symData != null)
			{
				final String symStr = symData.getSubscribedSymbolString();

				// Bit 1: the symbol's data is recorded as subscribed, stored for later removal,
				// and given the current fields.
				if ((event.getType() & 1) == 1)
				{
					if (!subscribedSymbolList.contains(symStr))
					{
						subscribedSymbolList.add(symStr);
					}

					tickerSymbolDataMap.put(symStr, symData);
					final List<ILFieldID> fieldList = getFieldIDList();
					if (fieldList.size() > 0)
					{
						symData.subscribeFIDs(fieldList);
					}
				}

				// Bit 4 counts only in style 1 with the size filter on; e.g. with a threshold of
				// 1000, a trade of 1500 creates a carrier and a trade of 800 does not.
				if (((event.getType() & 4) == 4)
				        && (getMasterMovementStyle() == 1)
				        && getFilterBySize())
				{
					// Check LAST SIZE AND RENDER IF MAG LEVEL IS HIT
					final SymbolAttributeData attributeData = symData.getAttribute(lsizeField
					        .getID());

					if (attributeData instanceof LongAD)
					{
						final LongAD trade = (LongAD) attributeData;
						final long tradeValue = trade.getLongValue();
						if (tradeValue >= getFilterBySizeValue())
						{
							// check to ensure this is not a duplicate block, and process it
							// if it is not a dup

							final int currID = attributeData.getUniqueChangeID();

							// Repeats are dropped: if ID 17 was recorded, another 17 is ignored,
							// while 18 is recorded and rendered.
							if (!idHistory.containsKey(symStr))
							{
								idHistory.put(symStr, currID);
								createNewDataCar(symData, 0);
							}
							else
							{
								final int prevID = idHistory.get(symStr).intValue();
								if (prevID == currID)
								{
									// this is a duplicate, ignore it.
									StringOut.println("Found duplicate Unique Change ID for symbol " + symStr
									        + " - Ignoring");
								}
								else
								{
									// different, create a new carrier
									idHistory.put(symStr, currID);
									createNewDataCar(symData, 0);
								}
							}
						}
					}
				}

				// Bit 0x20 creates a type 2 carrier when the high filter is on, and bit 0x40 a
				// type 1 carrier when the low filter is on, both only in style 1.
				if (((event.getType() & 0x20) == 32)
				        && (getMasterMovementStyle() == 1)
				        && getFilterHighs())
				{
					createNewDataCar(symData, 2);
				}
				if (((event.getType() & 0x40) == 64)
				        && (getMasterMovementStyle() == 1)
				        && getFilterLows())
				{
					createNewDataCar(symData, 1);
				}
			}
		}
	}

	class ReloadGroupActionListener implements ActionListener
	{
		@Override
		public void actionPerformed(final ActionEvent event)
		{
			final TickerSettingsData tickerSettingsData = getTickerSettingsData();
			// Emptied on every tick, so groupChanged rebuilds mySymbolList from this tick onward.
			mySymbolList.clear();

			final Vector<SymbolStringEntry> symbolList = tickerSettingsData.getSymbolList().getSymbolList();
			for (final SymbolStringEntry symbolEntry : symbolList)
			{
				if (symbolEntry.isGroup())
				{
					final String name = symbolEntry.getName();
					final GroupList groupList = (GroupList) UserData.getMasterUser()
					        .getSettingsCollection(2).get(name);
					if (!groupList.isNormalSymbolGroup())
					{
						final long timeNowMillis = System.currentTimeMillis();
						boolean doReload = false;

						if (groupList.isGlobalGroup())
						{
							// Global groups reload on every tick until doneInitializingGG latches.
							if (!doneInitializingGG)
							{
								doReload = true;
							}
						}
						else if (groupList.isCustomerFieldGroup())
						{
							// A customer-field group reloads once per flag, because the flag is
							// removed when it is used.
							final Boolean changed = customerFieldGroupChanged.get(groupList.getName());
							if ((changed != null) && changed)
							{
								customerFieldGroupChanged.remove(groupList.getName());
								doReload = true;
							}
						}
						else if (groupList.isFileGroup() && groupList.isFileReload())
						{
							// e.g. a 5-minute reload time gives 300000 ms; from that long after
							// the last reload the file is checked, and the time is recorded only
							// when the file changed.
							final int reloadMinutes = groupList.getFileReloadTime();
							final long reloadMillis = reloadMinutes * 1000L * 60;

							if ((groupList.getLastFileReloadTime() + reloadMillis) <= timeNowMillis)
							{
								if (fileHasChanged(groupList))
								{
									doReload = true;
									groupList.setLastFileReloadTime(timeNowMillis);
								}
							}
						}

						if (doReload)
						{
							// Any reload clears isInitializingGG, so at the end of the tick
							// doneInitializingGG latches and global groups stop reloading
							// automatically.
							isInitializingGG = false;

							// Global and customer-field groups rerun the full setProperties, while
							// file groups go through groupChanged.
							if (groupList.isGlobalGroup() || groupList.isCustomerFieldGroup())
							{
								setProperties(tickerSettingsData);
							}
							else
							{
								groupChanged(groupList);
							}
						}
					}
				}
			}

			if (!isInitializingGG)
			{
				doneInitializingGG = true;
			}
		}

		private boolean fileHasChanged(final GroupList groupList)
		{
			// True only when the file exists and was modified after the last reload; a missing
			// name or a missing file gives false.
			boolean changed = false;

			final String fileName = groupList.getFileName();
			if (fileName != null)
			{
				final File file = new File(fileName);
				if (file.exists())
				{
					final long lastModifiedTime = file.lastModified();
					if (lastModifiedTime > groupList.getLastFileReloadTime())
					{
						changed = true;
					}
				}
			}
			return changed;
		}
	}

	/**
	 * A thread that creates a carrier for one symbol at random intervals until stopThread is
	 * called.
	 */
	class TestBlockTrades extends Thread
	{
		private final static int numStart = 500;
		private final static int numEnd = 2000;

		private SymbolData testData;
		private boolean running = true;
		private int waitTime = 0;
		private Random generator = new SecureRandom();

		public TestBlockTrades(final SymbolData data)
		{
			testData = data;
		}

		public void stopThread()
		{
			running = false;
		}

		@Override
		public void run()
		{
			StringOut.println("Starting TestBlockTrades thread");
			while (running)
			{
				// nextInt gives a value in [0, MAX_VALUE), and modulo 1501 plus 500 gives a wait
				// of 500 to 2000 ms.
				waitTime = (generator.nextInt(Integer.MAX_VALUE) % (numEnd - numStart + 1))
				        + numStart;
				StringOut.println("waitTime is " + waitTime);
				try
				{
					synchronized (Thread.currentThread())
					{
						// Waits on its own Thread object; an interruption is logged and the loop
						// carries on.
						Thread.currentThread().wait(waitTime);
					}
				}
				catch (final InterruptedException e)
				{
					StringOut.printException(e);
				}
				createNewDataCar(testData, 0);
			}
			StringOut.println("TestBlockTrades thread stopped");
		}
	}

	@Override
	public Component getTrackComponent()
	{
		return trackComponent.getComponent();
	}

	public void reportFPS(final int numFPS)
	{
	}

	public void reportTrainLocX(final float locX)
	{
		for (final TrackListener listener : trackListenerList)
		{
			listener.reportTrainLocX(locX);
		}
	}

	@Override
	public void colorSchemeChanged(final ColorScheme scheme)
	{
		setMasterColorScheme(scheme);
	}

	@Override
	public void updateGlobalGroup(final GroupList groupList)
	{
		// Removes all listeners, then resubscribes every entry in the settings: global group
		// symbols, the whole symbol list for a named file group, customer-field symbols, and plain
		// symbols.
		final TickerSettingsData tsd = getTickerSettingsData();
		if (tsd != null)
		{
			removeSymbolListeners();

			final SymbolStringList symbolStringList = tsd.getSymbolList();
			final Vector<SymbolStringEntry> symbolList = tsd.getSymbolList().getSymbolList();
			for (final SymbolStringEntry symbolEntry : symbolList)
			{
				if (symbolEntry.isGroup())
				{
					final String name = symbolEntry.getName();
					final GroupList gl = (GroupList) UserData.getMasterUser().getSettingsCollection(
					        2).get(name);
					if (gl.isGlobalGroup())
					{
						GlobalGroup globalGroup = GlobalGroupRepository.INSTANCE.getGlobalGroup(gl.getName());
						if (globalGroup == null)
						{
							globalGroup = new GlobalGroup(gl);
							GlobalGroupRepository.INSTANCE.addGlobalGroup(gl.getName(),
							        globalGroup);
						}

						// Groups that hold position items are applied with initPositions set to
						// false.
						boolean initPositions = true;
						if (gl.containsPositionItem())
						{
							initPositions = false;
						}
						globalGroup.setGroupList(gl, initPositions);
						globalGroup.addResultListener(this);
						final List<String> globalSymbolList = globalGroup.getSymbolList();

						for (String sym : globalSymbolList)
						{
							sym = UserData.getMasterUser().getPortfolio().getSubscribeString(sym);
							subscribeSymbol(sym);
						}
					}
					else if (gl.isFileGroup())
					{
						// File groups resubscribe every symbol of the settings list, not only the
						// group's own symbols.
						if ((symbolStringList != null) && symbolStringList.containsGroup(gl.getName()))
						{
							// get a list of all the symbols of the symbol list
							final List<String> strings = symbolStringList.getSymbolStrings();
							for (final String sym : strings)
							{
								subscribeSymbol(sym);
							}
						}
					}
					else if (gl.isCustomerFieldGroup())
					{
						if ((symbolStringList != null) && symbolStringList.containsGroup(gl.getName()))
						{
							CustomerFieldGroups.getInstance().addSymbolListChangedListener(
							        gl.getCustomerFieldID(), this);

							final List<String> customerFieldSymbolList = CustomerFieldGroups
							        .getInstance().getGroupListSymbols(gl.getCustomerFieldID());
							if (customerFieldSymbolList != null)
							{
								for (String sym : customerFieldSymbolList)
								{
									sym = UserData.getMasterUser().getPortfolio().getSubscribeString(
									        sym);
									subscribeSymbol(sym);
								}
							}
						}
					}
				}
				else
				{
					// Must be a symbol
					final String name = symbolEntry.getName();
					String sym = UserData.getMasterUser().getPortfolio().getSubscribeString(
					        name);
					subscribeSymbol(sym);
				}
			}
		}
	}

	private void initCustomerFieldGroupListeners()
	{
		// Registers for every customer-field group in the current settings; it is called before
		// the group-list listener is added.
		final TickerSettingsData tsd = getTickerSettingsData();
		if (tsd != null)
		{
			final Vector<SymbolStringEntry> symbolList = tsd.getSymbolList().getSymbolList();
			for (final SymbolStringEntry symbolEntry : symbolList)
			{
				if (symbolEntry.isGroup())
				{
					final String name = symbolEntry.getName();
					final GroupList groupList = (GroupList) UserData.getMasterUser()
					        .getSettingsCollection(2).get(name);
					if (groupList.isCustomerFieldGroup())
					{
						final int fieldID = groupList.getCustomerFieldID();
						CustomerFieldGroups.getInstance().addSymbolListChangedListener(fieldID,
						        this);
					}
				}
			}
		}
	}

	private void removeCustomerFieldGroupListeners()
	{
		CustomerFieldGroups.getInstance().removeSymbolListChangedListener(this);
	}

	@Override
	public void customerFieldSymbolListChanged(final CustomerFieldSymbolListChangedEvent event)
	{
		final TickerSettingsData tsd = getTickerSettingsData();
		if (tsd != null)
		{
			final Vector<SymbolStringEntry> symbolList = tsd.getSymbolList().getSymbolList();
			for (final SymbolStringEntry symbolEntry : symbolList)
			{
				if (symbolEntry.isGroup())
				{
					final String name = symbolEntry.getName();
					final GroupList groupList = (GroupList) UserData.getMasterUser()
					        .getSettingsCollection(2).get(name);
					if (groupList.isCustomerFieldGroup())
					{
						final int fieldID = groupList.getCustomerFieldID();
						// Only the first matching group is flagged, and a field ID of -1 never
						// matches; the reload timer applies the change on its next tick.
						if ((fieldID != -1) && (event.getCustomerFieldSymbolList().getCustomerFieldID() == fieldID))
						{
							customerFieldGroupChanged.put(groupList.getName(), Boolean.TRUE);
							return;
						}
					}
				}
			}
		}
	}

	/**
	 * Assigned and started in the constructor, and stopped by terminateThreads.
	 */
	private Timer groupListReloadTimer;

	/**
	 * 60000 ms between reload ticks.
	 */
	private static int EVERY_MINUTE = 1000 * 60;

	/**
	 * First reload tick comes 2000 ms after construction.
	 */
	private static int INITIAL_DELAY = 2000;

	/**
	 * Stays true until some tick performs a reload.
	 */
	private boolean isInitializingGG = true;
	/**
	 * Once true, global groups are no longer reloaded by the timer.
	 */
	private boolean doneInitializingGG = false;
}
