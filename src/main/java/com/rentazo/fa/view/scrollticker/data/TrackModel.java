/*
 * Holds the state of a horizontally scrolling ticker and turns its symbol settings into an ordered
 * queue of rendered carriers that the track component draws. Settings arrive through setProperties
 * or loadTickerSettings, which set the master font, colours, speed, direction and field grid.
 * setProperties then calls initializeTickerFromSettings, which shows a status carrier and either
 * subscribes news or starts a priming thread. Rendered carriers come back through dataRendered and
 * are appended to carList, and calculateTrainIncrementX and forceTrainShiftX move them and rebuild
 * the sorted redraw rectangles. carList is guarded by linkedListLock and the train position by
 * locationLock, because Swing tasks, symbol listener callbacks and the priming thread all reach
 * them. A Swing timer started in the constructor periodically rebuilds the symbols of group-based
 * entries, and initializeDefaults has to run before most other calls because it creates the lists,
 * maps and listeners they use.
 */
package com.rentazo.fa.view.scrollticker.data;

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
import com.rentazo.fa.view.InvokeSwing;
import com.rentazo.fa.view.globalgroup.GlobalGroup;
import com.rentazo.fa.view.globalgroup.GlobalGroupRepository;
import com.rentazo.fa.view.globalgroup.GlobalGroupResultListener;
import com.rentazo.fa.view.scrollticker.HorizontalTrack;
import com.rentazo.fa.view.scrollticker.TickerSettingsHandler;
import com.rentazo.fa.view.scrollticker.TrackListener;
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
import java.awt.GraphicsDevice;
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

/**
 * Model backing the graphical ticker track.  This class extends the generic
 * AbstractTrackModel class.
 */
public class TrackModel extends AbstractTrackModel implements TickerViewInterface, DataCarrierListener, PrimeListener, ColorSchemePreviewListener, GlobalGroupResultListener, CustomerFieldSymbolListChangedListener
{
    /**
     * Loaded once in the static block below. The STRING_ constants read their text from it during
     * class initialisation, so a missing key makes the class fail to load rather than failing
     * later.
     */
    private static final ResourceBundle resource;

    static
    {
        resource = ResourceBundle.getBundle( ScrollTickerStringBundle.class.getName() );
    }

    /**
     * The field grid, as rows of cells, after removeNulls. setMasterFieldArray always sets
     * fieldIDList from it at the same time, so the two stay in step.
     */
    private List<List<Object>>          masterFieldArray;
    private List<ILFieldID>             fieldIDList;
    private ColorScheme         masterColorScheme;
    private Font                masterFont;
    private int                 masterDataType;
    private int                 masterMovementStyle;
    private int                 masterDirection;
    private int                 masterFPS;
    private double              masterSpeed;
    private GraphicsConfiguration  masterGraphicsConfig;
    /**
     * Shared train position. Every read-modify-write in this class happens under locationLock, and
     * the object is final so that it is reset in place and never swapped.
     */
    private final IFloat        masterTrainLocX = new IFloat( 0.0f );
    private TickerSettingsHandler       settingsHandler;
    private String              currentStatus;
    private TickerSettingsData  tickerSettingsData;
    /**
     * Cleared by every setCurrentStatus call. The first carrier that dataRendered receives while
     * this is false clears carList, which removes the status carrier, and then sets the flag.
     */
    private boolean             gotFirstData;
    private boolean             isPaused;
    private PrimeTickerDataThread primeThread;
    private TickerRedrawArrayList masterRedrawArray;
    private int                 imageType;
    /**
     * Rotating index into subscribedSymbolList used by notifyCycleComplete. It is taken modulo the
     * list size before each use, so it may grow past the size between calls.
     */
    private int                 currentBufferedSymbolIndex;
    private int                 renderQueue;
    private DataCarrier         currSelection;
    private boolean             tickerSelected;
    private int                 strategyBufferSize;
    private boolean             isDragging;
    /**
     * Names of customer field groups marked by customerFieldSymbolListChanged. The reload timer
     * removes an entry when it acts on it, so each mark causes at most one reload.
     */
    private HashMap<String, Boolean>	customerFieldGroupChanged = new HashMap<String, Boolean>();

    private Dimension                   trackSize;
    private Rectangle                   trackBounds;
    /**
     * The size filter and the high and low filters are only read by TickerSymbolListener, and only
     * when the movement style is 1.
     */
    private int                         filterBySizeValue;
    private boolean                     isFilterBySize;
    private boolean                     isFilterHighs;
    private boolean                     isFilterLows;

    private static final String STRING_NO_DATA = resource.getString("ST_NoData");
    private static final String STRING_INITIALIZING = resource.getString("ST_Rendering");
    private static final String STRING_WAITING = resource.getString("ST_Waiting");
    private static final String STRING_SEARCHING = resource.getString("ST_Searching");
    private static final String STRING_MEM_ERROR = resource.getString("ST_MemError");

    private List<TrackListener>         trackListenerList;
    /**
     * In this class the list is only ever replaced as a whole and never changed in place.
     * getStringSymbolList hands out copies.
     */
    private List<String>                stringSymbolList;
    /**
     * Filled by TickerSymbolListener when an event with bit 1 arrives. It is a Vector because
     * listener callbacks and the Swing timer both touch it.
     */
    private List<String>                subscribedSymbolList;
    /**
     * Ordered from oldest to newest. dataRendered removes the oldest carrier once there are 50.
     * All access goes through linkedListLock.
     */
    private LinkedList<DataCarrier>     carList;
    /**
     * Accumulates symbols across groupChanged calls. It only grows there and is emptied at the
     * start of each reload-timer tick.
     */
    private List<String>                mySymbolList = new ArrayList<String>();

    private FieldID   symbolField = FieldIDList.get( FieldIDBundle.SYMBOL_STRING );
    private FieldID   lastField = FieldIDList.get( FieldIDBundle.LAST_STRING );
    private FieldID   lsizeField = FieldIDList.get( FieldIDBundle.LSIZE_STRING );
    private FieldID   netField = FieldIDList.get( FieldIDBundle.NET_STRING );
    private FieldID   companyField = FieldIDList.get( FieldIDBundle.NAME_STRING );
    /**
     * Default 3 by 4 field grid. It passes through arrayToVector and removeNulls before it becomes
     * masterFieldArray.
     */
    private FieldID[][] defaultFieldArray = {{symbolField, lastField, netField, null},    // row 1
                                            {companyField, null, null, null},                // row 2
                                           {null, null, null, null}};               // row 3

    private Font      defaultFont = FontList.getDefaultFont().deriveFont((float) ScaleUtil.deriveSize(14));
    private ColorScheme defaultColorScheme = ColorSchemeCollection.getMasterList().getCurrentColorScheme();
    private TickerNewsListener newsListener;
    /**
     * Keyed by subscribed symbol string. subscribeSymbol checks this map before it adds a
     * listener, so a symbol gets at most one listener.
     */
    private ConcurrentHashMap<String, TickerSymbolListener> tickerSymbolListenerMap;
    /**
     * SymbolData stored per subscribed string by TickerSymbolListener. removeSymbolListeners uses
     * it in preference to a portfolio lookup when it detaches listeners.
     */
    private ConcurrentHashMap<String, SymbolData>           tickerSymbolDataMap;
    /**
     * locationLock guards masterTrainLocX. linkedListLock guards carList and the redraw array
     * rebuilt alongside it.
     */
    private Object locationLock = new Object();
    private Object linkedListLock = new Object();
    private final HorizontalTrack trackComponent;
    private Timer groupListReloadTimer;
    /**
     * Timer period of 60000 ms. The first tick comes after INITIAL_DELAY of 2000 ms.
     */
    private static int EVERY_MINUTE = 60 * 1000;
    private static int INITIAL_DELAY = 2000;  // 2 seconds
    /**
     * isInitializingGG is cleared whenever the reload timer reloads any group. doneInitializingGG
     * then becomes true at the end of that tick, after which global groups are no longer reloaded
     * by the timer.
     */
    private boolean isInitializingGG = true;
    private boolean doneInitializingGG = false;

    /**
     * Starts the group reload timer at once. Because it is a javax.swing.Timer, its ticks run on
     * the Swing event thread, with the first one about 2 seconds after construction.
     */
    public TrackModel(HorizontalTrack trackComponent)
    {
        this.trackComponent = trackComponent;
        groupListReloadTimer = new Timer(EVERY_MINUTE, new ReloadGroupActionListener());
        groupListReloadTimer.setInitialDelay(INITIAL_DELAY);
        groupListReloadTimer.start();
    }

    /**
     * The order matters. setDefaultValues calls setMasterFPS and setMasterFont, which use
     * trackListenerList and the collections that initializeVariables creates, so variables have to
     * exist first.
     */
    public void initializeDefaults(TickerSettingsHandler settingsHandler)
    {
        setSettingsHandler(settingsHandler);
        selectOptimalGraphicsConfiguration();
        initializeVariables();
        setDefaultValues();
    }

    private void initializeVariables()
    {
        carList = new LinkedList<DataCarrier>();
        trackListenerList = new Vector<TrackListener>();
        subscribedSymbolList = new Vector<String>();
        stringSymbolList = new Vector<String>();
        tickerSymbolListenerMap = new ConcurrentHashMap<String, TickerSymbolListener>();
        tickerSymbolDataMap = new ConcurrentHashMap<String, SymbolData>();

        // Empty settings object. setProperties or setTickerSettingsData later replace it.
        tickerSettingsData = new TickerSettingsData();

        // Placeholder size of 25 by 15. The first font or status carrier replaces the height
        // through checkTrackHeight.
        trackSize = new Dimension(25, 15);
        trackBounds = new Rectangle(0, 0, 25, 15);

        // The news listener receives this model so that news items can come back into the ticker.
        setNewsListener(new TickerNewsListener(this));

        setRedrawArray(new TickerRedrawArrayList());
    }

    /**
     * The theme font and theme colour scheme replace the field initialisers. Speed multiple 0
     * gives a speed of 1.0, and the FPS value of 73 passes through the 30 to 250 clamp unchanged.
     */
    private void setDefaultValues()
    {
        Font font = FontList.getThemeFont();

        defaultFont = font;


        // default colorscheme
        defaultColorScheme = ColorSchemeCollection.getMasterList().getThemeColorScheme(true);

        // Only stores the text. No status carrier exists until setCurrentStatus runs, for example
        // from initializeOnShow.
        setInitialStatus(STRING_INITIALIZING);
        setMasterFieldArray(arrayToVector(defaultFieldArray));
        setMasterColorScheme(defaultColorScheme);
        setMasterFont(defaultFont);
        setMasterDataType(0);
        // Direction 1 also resets the train to the track component's current width through
        // notifyDirectionChange.
        setMasterDirection(1);
        setMasterFPS(73);
        setMasterSpeedMultiple(0);
        setImageType(0);
        setStrategyBufferSize(3);

    }

    private void setSettingsHandler(TickerSettingsHandler settingsHandler)
    {
        this.settingsHandler = settingsHandler;
    }

    private void setFilterBySizeValue(int sizeValue)
    {
        filterBySizeValue = sizeValue;
    }

    private void setFilterBySize(boolean filterSize)
    {
        isFilterBySize = filterSize;
    }

    private void setFilterHighs(boolean filterHighs)
    {
        isFilterHighs = filterHighs;
    }

    private void setFilterLows(boolean filterLows)
    {
        isFilterLows = filterLows;
    }

    /**
     * Entries starting with "::" are dropped, so ["IBM", "::G"] becomes ["IBM"]. A new list is
     * built, so callers holding a copy of the old list are unaffected.
     */
    private void setStringSymbolList(List<String> symbolList)
    {
        ArrayList<String> list = new ArrayList<String>();
        for(String symbol : symbolList)
        {
            if(symbol.startsWith("::"))
            {
                // do not add any custom field items (group items) to the list.
            }
            else
            {
                list.add(symbol);
            }
        }
        stringSymbolList = list;
    }

    private void setNewsListener(TickerNewsListener listener)
    {
        newsListener = listener;
    }

    private void setGotFirstData(boolean firstData)
    {
        gotFirstData = firstData;
    }

    private void setRedrawArray(TickerRedrawArrayList redrawArray)
    {
        masterRedrawArray = redrawArray;
    }

    private void setImageType(int type)
    {
        imageType = type;
    }

    public void setMasterFieldArray(List<List<Object>> fieldArray)
    {
        // removeNulls runs first, and fieldIDList is then flattened from the cleaned grid. Readers
        // therefore see only FieldID cells in row-major order.
        masterFieldArray = removeNulls(fieldArray);
        fieldIDList = getFieldListFromMatrix(masterFieldArray);
    }

    /**
     * After the component is told about the font, its current height is compared with the master
     * height. When they differ, the master size is updated and every TrackListener is notified.
     */
    public void setMasterFont(Font newFont)
    {
        masterFont = newFont;
        trackComponent.trackFontChanged(newFont);
        checkTrackHeight(trackComponent.getHeight());
    }

    /**
     * Looks the scheme up by title in the master collection. An unknown name falls back to the
     * collection's default scheme instead of leaving the scheme null.
     */
    public void setMasterColorScheme(String colorSchemeName)
    {
        ColorScheme newColorScheme = ColorSchemeCollection.getMasterList().getColorScheme(colorSchemeName);
        if(newColorScheme == null)
        {
            newColorScheme = ColorSchemeCollection.getMasterList().getDefaultColorScheme();
        }
        setMasterColorScheme(newColorScheme);
    }

    public void setMasterColorScheme(ColorScheme newColorScheme)
    {
        masterColorScheme = newColorScheme;
    }

    public void setMasterDataType(int dataType)
    {
        masterDataType = dataType;
    }

    /**
     * Style 1 pins the speed multiple to 10, which gives a speed of 10.0. increaseScrollSpeed and
     * decreaseScrollSpeed do nothing while this style is set.
     */
    public void setMasterMovementStyle(int style)
    {
        masterMovementStyle = style;
        if(masterMovementStyle == 1)
        {
            setMasterSpeedMultiple(10);
        }
    }

    /**
     * Storing the direction also moves the train to its starting edge for that direction.
     */
    public void setMasterDirection(int direction)
    {
        masterDirection = direction;
        notifyDirectionChange(direction);
    }

    /**
     * Clamped into 30 to 250 before anyone is told. For example, 20 becomes 30, 300 becomes 250
     * and 73 stays 73.
     */
    public void setMasterFPS(int targetFPS)
    {
        if(targetFPS < 30)
        {
            masterFPS = 30;
        }
        else if(targetFPS > 250)
        {
            masterFPS = 250;
        }
        else
        {
            masterFPS = targetFPS;
        }
        trackComponent.targetFpsChanged(masterFPS);
        // Listeners receive the clamped value, not the requested one.
        for(TrackListener listener : trackListenerList)
        {
            listener.reportTargetFPS(masterFPS);
        }
    }

    public void setInitialStatus(String status)
    {
        currentStatus = status;
    }

    /**
     * The car list and the first-data flag are reset on the calling thread. The status carrier is
     * then built inside an InvokeSwing task, placed at the origin, and the track height is set to
     * the carrier's height. currentStatus only changes when that task runs.
     */
    @Override
    public void setCurrentStatus(final String status)
    {
        setGotFirstData(false);
        clearCarList();
        new InvokeSwing<String>(status)
        {
            @Override
            public void run()
            {
                DataCarrier carrier = new StatusCarrier(status, getMasterFont(), getMasterColorScheme());
                synchronized(linkedListLock)
                {
                    carList.add(carrier);
                }
                carrier.setDrawLoc(0.0f, 0.0f);
                Dimension tempDim = carrier.getCalculatedBounds();
                checkTrackHeight((int) tempDim.getHeight());
                currentStatus = status;
            }
        }.invoke();
    }

    /**
     * Replaces the reference outright. Settings objects held elsewhere stay separate objects.
     */
    public void setTickerSettingsData(TickerSettingsData tickerSettings)
    {
        tickerSettingsData = tickerSettings;
    }

    public void setStrategyBufferSize(int newSize)
    {
        strategyBufferSize = newSize;
    }

    @Override
    public void deviceContextChanged()
    {
        // Called when the drawing device changes, and asks the component to rebuild its drawing
        // state.
        trackComponent.resetDrawing();
    }

    /**
     * A positive multiple is used directly as the speed. A negative multiple gives 1/(|m|+1), and
     * zero gives 1.0. For example, 3 gives 3.0, -1 gives 0.5, and -3 becomes -4, then 4, then
     * 0.25. Over the -10 to 10 range used by the speed buttons, speeds run from 1/11 to 10.
     */
    public void setMasterSpeedMultiple(int speedMultiple)
    {
        if(speedMultiple > 0)
        {
            setMasterSpeed(speedMultiple);
        }
        else if(speedMultiple < 0)
        {
            speedMultiple--;
            speedMultiple = Math.abs(speedMultiple);
            setMasterSpeed(1.0 / speedMultiple);
        }
        else
        {
            setMasterSpeed(1.0);
        }
    }

    /**
     * The raw speed is stored and passed straight to the track component as its increment value.
     */
    public void setMasterSpeed(double speed)
    {
        masterSpeed = speed;
        notifySpeedChange(masterSpeed);
    }

    public void setDragging(boolean dragging)
    {
        isDragging = dragging;
    }

    @Override
    public void setPaused(boolean paused)
    {
        isPaused = paused;
    }

    /**
     * The shared trackBounds rectangle is resized in place, so updateRedrawArray clips against the
     * new size. The component and then every TrackListener are told about the change.
     */
    public void setMasterTrackSize(Dimension newSize, boolean resizeParent)
    {
        trackSize = newSize;
        getTrackBounds().setSize(newSize);
        trackComponent.trackSizeChanged(newSize);
        for(TrackListener listener : trackListenerList)
        {
            listener.trackSizeChanged(newSize);
        }
    }

    public void setMasterTrackSize(int width, int height, boolean resizeParent)
    {
        setMasterTrackSize(new Dimension(width, height), resizeParent);
    }

    /**
     * Width and height helpers keep the other dimension from the current master size.
     */
    public void setMasterTrackWidth(int newWidth, boolean resizeParent)
    {
        setMasterTrackSize(newWidth, getTrackHeight(), resizeParent);
    }

    public void setMasterTrackHeight(int newHeight, boolean resizeParent)
    {
        setMasterTrackSize(getTrackWidth(), newHeight, resizeParent);
    }

    public void setMasterGraphicsConfiguration(GraphicsConfiguration gc)
    {
        masterGraphicsConfig = gc;
    }

    public void setCurrSelection(DataCarrier selection)
    {
        currSelection = selection;
    }

    /**
     * The tooltip text goes to listeners through reportFieldName. An empty string is sent when the
     * pointer is over no data.
     */
    public void setToolTipText(String toolTip)
    {
        for(TrackListener listener : trackListenerList)
        {
            listener.reportFieldName(toolTip);
        }
    }

    @Override
    public void setTickerSelected(boolean selected)
    {
        tickerSelected = selected;
    }

    public void setRenderQueue(int numItems)
    {
        renderQueue = numItems;
    }

    /**
     * Takes the field grid from the current settings and then asks every already subscribed symbol
     * to subscribe those fields.
     */
    public void setFieldProperties()
    {
        TickerSettingsData tsd = getTickerSettingsData();
        setMasterFieldArray(tsd.getFieldArray());
        subscribeFIDs();
    }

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
        // The copy is made from the current list reference, so callers can iterate it while this
        // model replaces the list.
        return new ArrayList<String>(stringSymbolList);
    }    // returned object must be thread safe!

    public List<String> getSubscribedSymbolList()
    {
        return new ArrayList<String>(subscribedSymbolList);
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

    public Font getMasterFont()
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
        return (int) getMasterTrackSize().getWidth();
    }

    public int getTrackHeight()
    {
        return (int) getMasterTrackSize().getHeight();
    }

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

    /**
     * Sum of the widths of all carriers, taken under linkedListLock so that it matches a single
     * state of the list.
     */
    public int getTotalCarrierWidth()
    {
        int totalWidth = 0;
        synchronized(linkedListLock)
        {
            for(DataCarrier data : carList)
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

    /** Toggles the highlighting of the ticker on a click
     */
    public void toggleTickerSelected()
    {
        // Flips the flag before notifying, so every listener receives the new state.
        tickerSelected = !tickerSelected;
        for(TrackListener listener : trackListenerList)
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

    /** Notifies the track component of a changed increment value
     */
    public void notifySpeedChange(double newIncrementValue)
    {
        trackComponent.incrementSpeedChanged(newIncrementValue);
    }

    /** Resets the train location for the new scroll direction
     */
    public void notifyDirectionChange(int direction)
    {
        if(direction == 0)
        {
            // zero field
            resetTrainLocX(0.0f);
        }
        else
        {
            // track width
            resetTrainLocX((float) trackComponent.getWidth());
        }
    }

    /** Notifies the track component of a changed font
     */
    public void notifyFontChange(Font newFont)
    {
        trackComponent.trackFontChanged(newFont);
    }

    @Override
    public void clearCurrSelection()
    {
        // Only the carrier remembered by the last click is cleared. clearSelections clears every
        // carrier.
        if(currSelection != null)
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
        synchronized(linkedListLock)
        {
            for(DataCarrier data : carList)
            {
                data.clearSelection();
            }
        }
    }

    /** This method is named <code>addGroupEventRegistryListeners</code>, to be
     * consistent with existing naming for Tickers, however, this class is also
     * concerned with other events;
     */
    public void addGroupEventRegistryListeners()
    {
        initCustomerFieldGroupListeners();
        EventRegistry.addListener("GroupListEvent", new GroupListChangedListener(this));
    }

    /**
     * This method is named <code>removeGroupEventRegistryListeners</code>
     */
    @Override
    public void removeGroupEventRegistryListeners()
    {
        // Customer field listeners are removed for every field, not only those added by
        // initCustomerFieldGroupListeners.
        removeCustomerFieldGroupListeners();
        EventRegistry.removeListener("GroupListEvent", this);
    }

    /**
     * Does something only when the changed group is named in the ticker's symbol list. It then
     * merges the list's symbol strings into mySymbolList without duplicates, publishes that list
     * with "::" entries removed, and restarts the ticker.
     */
    public void groupChanged(GroupList groupList)
    {
        TickerSettingsData settings = getTickerSettingsData();
        if(settings != null)
        {
            SymbolStringList symbolList = settings.getSymbolList();
            if(symbolList != null)
            {
                if(symbolList.containsGroup(groupList.getName()))
                {
                    // update symbolList
                    List<String> strings = symbolList.getSymbolStrings();

                    for(String sym : strings)
                    {
                        if(!mySymbolList.contains(sym))
                        {
                            mySymbolList.add(sym);
                        }
                    }

                    // Writes back the same list object so the settings keep the group reference.
                    settings.setSymbolList(symbolList);
                    setStringSymbolList( mySymbolList );
                    initializeTickerFromSettings();
                }
            }
        }
    }

    private boolean isTrackInitialized = false;

    /**
     * The ticker is started first. The current status is then shown again because the status
     * carrier is built through setCurrentStatus, and only after that are the group event listeners
     * registered.
     */
    public void initializeOnShow()
    {
        isTrackInitialized = true;
        initializeTickerFromSettings();
        setCurrentStatus(getCurrentStatus());
        addGroupEventRegistryListeners();
    }

    public boolean isTrackInitialized()
    {
        return isTrackInitialized;
    }

    /** Cycles through all the available rendering image types.
     */
    @Override
    public void cycleImageType()
    {
        // Alternates between image types 0 and 1, so 0 becomes 1 and 1 becomes 0.
        setImageType((getRenderImageType() + 1) % 2);
    }

    /** Stops the group list reload timer
     */
    @Override
    public void terminateThreads()
    {
        groupListReloadTimer.stop();
    }

    /**
     * Adds one to the stored speed and caps it at 10, so 9 becomes 10 and 10 stays 10. The
     * multiple is saved into the settings before it is applied, so saveTickerSettings writes the
     * new value.
     */
    @Override
    public void increaseScrollSpeed()
    {
        if(getMasterMovementStyle() == 1)
        {
            return;
        }
        // can't adjust speed when scrolling depends on market data frequency
        TickerSettingsData tsd = getTickerSettingsData();
        int tickerSpeed = tsd.getTickerSpeed();
        tickerSpeed++;
        if(tickerSpeed > 10)
        {
            tickerSpeed = 10;
        }
        tsd.setTickerSpeed(tickerSpeed);
        setMasterSpeedMultiple(tickerSpeed);
    }

    /**
     * Subtracts one and floors the result at -10. For example, 0 becomes -1, which
     * setMasterSpeedMultiple turns into a speed of 0.5.
     */
    @Override
    public void decreaseScrollSpeed()
    {
        if(getMasterMovementStyle() == 1)
        {
            return;
        }
        // can't adjust speed when scrolling depends on market data frequency
        TickerSettingsData tsd = getTickerSettingsData();
        int tickerSpeed = tsd.getTickerSpeed();
        tickerSpeed--;
        if(tickerSpeed < -10)
        {
            tickerSpeed = -10;
        }
        tsd.setTickerSpeed(tickerSpeed);
        setMasterSpeedMultiple(tickerSpeed);
    }

    /**
     * The settings and the live model are updated together, and the train is reset to the new
     * starting edge.
     */
    @Override
    public void changeDirection(int direction)
    {
        TickerSettingsData tsd = getTickerSettingsData();
        tsd.setTickerDirection(direction);
        setMasterDirection(direction);
    }

    /**
     * A snapshot taken under the lock. Changes to the returned list do not reach carList.
     */
    public List<DataCarrier> getCarList()
    {
        ArrayList<DataCarrier> list;
        synchronized(linkedListLock)
        {
            list = new ArrayList<DataCarrier>( carList );
        }
        return list;
    }

    public void clearRedrawArray()
    {
        // Cleared in place so that the sorted list reference held by the model stays the same.
        TickerRedrawArrayList list = getRedrawArray();
        list.clear();
    }

    /**
     * Adds the visible part of one carrier to the redraw list. It exits early once the collected
     * width already reaches the track width, or when the carrier lies fully left or right of the
     * bounds. For example, with bounds from 0 to 800, a carrier at x -50 and 100 wide adds a
     * 50-wide rectangle at x 0.
     */
    public void updateRedrawArray(DataCarrier data)
    {
        TickerRedrawArrayList redrawArray = getRedrawArray();
        if(redrawArray.getTotalWidth() >= getTrackWidth())
        {
            // don't bother to run calculation if redraw area exceeds track size
            return;
        }
        Rectangle tempRect = data.getBounds();
        if((tempRect.getX() + tempRect.getWidth()) < getTrackBounds().getX())
        {
            // don't bother to run calculation if carrier is to left of visible track
            return;
        }
        if(tempRect.getX() > getTrackBounds().getMaxX())
        {
            // don't bother to run if carrier is to right of visible track
            return;
        }
        if(tempRect.intersects(getTrackBounds()))
        {
            Rectangle noRepaint = getTrackBounds().intersection(tempRect);
            // An intersection with zero width or height is skipped, so edge-touching carriers add
            // nothing.
            if((noRepaint.getWidth() > 0) && (noRepaint.getHeight() > 0))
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

    /**
     * Empties the list under the lock. Carriers removed here are not flushed, unlike the one
     * dropped by dataRendered.
     */
    public void clearCarList()
    {
        synchronized(linkedListLock)
        {
            carList.clear();
        }
    }

    /**
     * Fixed mode: the ticker is reset to direction 1, data type 2, movement style 2 and speed 1.0,
     * and one carrier is rendered per RB63 entry. Each carrier has a single-row grid holding an
     * Integer followed by that entry as a String, and is built with type code 47.
     */
    private void initCreditData()
    {
        clearCarList();
        setMasterDirection(1);
        setMasterDataType(2);
        setMasterMovementStyle(2);
        setMasterSpeedMultiple(0);
        // Positions 0, 7 and 10 get 1, -1 and -1. Every other position gets 0.
        int size = TickerConstants.RB63.length;
        for(int x = 0; x < size; x++)
        {
            List<List<Object>> tempRowVector = new Vector<List<Object>>();
            List<Object> tempColVector = new Vector<Object>();
            tempRowVector.add(tempColVector);
            switch(x)
            {
            case (0):
                tempColVector.add(Integer.valueOf( 1 ));
                break;
            case (1):
                tempColVector.add(Integer.valueOf( 0 ));
                break;
            case (2):
                tempColVector.add(Integer.valueOf( 0 ));
                break;
            case (3):
                tempColVector.add(Integer.valueOf( 0 ));
                break;
            case (4):
                tempColVector.add(Integer.valueOf( 0 ));
                break;
            case (5):
                tempColVector.add(Integer.valueOf( 0 ));
                break;
            case (6):
                tempColVector.add(Integer.valueOf( 0 ));
                break;
            case (7):
                tempColVector.add(Integer.valueOf( -1 ));
                break;
            case (8):
                tempColVector.add(Integer.valueOf( 0 ));
                break;
            case (9):
                tempColVector.add(Integer.valueOf( 0 ));
                break;
            case (10):
                tempColVector.add(Integer.valueOf( -1 ));
                break;
            default:
                tempColVector.add(Integer.valueOf( 0 ));
                break;
            }
            String tempString = new String(TickerConstants.RB63[x]);
            tempColVector.add(tempString);
            // Rendered directly on the calling thread and handed to dataRendered, rather than
            // through createNewDataCar.
            dataRendered(
                    new FieldCarrier(getMasterGraphicsConfiguration(), "", tempRowVector,
                            getMasterFont(), getMasterColorScheme(), 47, getRenderImageType()));
        }
    }

    public void addTrackListener(TrackListener listener)
    {
        trackListenerList.add(listener);
    }

    @Override
    public Component getTrackComponent()
    {
        return trackComponent;
    }

    /**
     * The reset happens under locationLock, while listeners are notified outside it so that they
     * cannot deadlock against the lock.
     */
    public void resetTrainLocX(float newLocX)
    {
        // Set Track Class variable
        synchronized(locationLock)
        {
            masterTrainLocX.resetValue(newLocX);
        }
        // tell tracks about it
        reportTrainLocX(masterTrainLocX.getValue(1.0f));
    }

    /**
     * Returns true only when the height actually changed and listeners were notified. For example,
     * with a master height of 15, a test height of 20 resizes the track and returns true.
     */
    public boolean checkTrackHeight(int testHeight)
    {
        if(testHeight != getTrackHeight())
        {
            setMasterTrackHeight(testHeight, true);
            return true;
        }
        return false;
    }

    public void selectOptimalGraphicsConfiguration()
    {
        // Takes the default configuration of the first device in graphicsDeviceList. With an empty
        // array the stored configuration is left as it was.
        GraphicsDevice[] graphicsDeviceList = TrackModel.graphicsDeviceList;
        for(GraphicsDevice gd : graphicsDeviceList)
        {
            setMasterGraphicsConfiguration(gd.getDefaultConfiguration());
            // just choose the first graphics configuration
            break;
        }
    }

    /**
     * Each call starts a new thread and replaces the field. The thread is low priority and a
     * daemon, so it does not keep the JVM alive. setProperties stops the previous thread through
     * removeSymbolListeners before a new one is started.
     */
    private void primeData()
    {
        primeThread = new PrimeTickerDataThread(this);
        primeThread.setPriority(Thread.MIN_PRIORITY);
        primeThread.setDaemon(true);
        primeThread.start();
    }

    /**
     * Asks the thread to stop and then waits for it to end, so the caller blocks until priming
     * finishes its current step. An interrupt is only reported through StringOut.
     */
    private void stopPrimeThread()
    {
        PrimeTickerDataThread primeThread = getPrimeThread();
        if(primeThread != null)
        {
            try
            {
                primeThread.setPrimeThreadRunning(false);
                primeThread.join();
            } catch (InterruptedException e)
            {
                StringOut.printException(e);
            }
        }
    }

    /**
     * Read, add and write happen under one lock, so concurrent callers cannot lose each other's
     * increments. The returned value is read back from the shared object.
     */
    public float adjustTrainLocX(float incrementValue)
    {
        float returnValue = 0.0f;
        synchronized(locationLock)
        {
            float trainLocX = masterTrainLocX.getValue(1.0f);
            trainLocX += incrementValue;
            masterTrainLocX.setValue(trainLocX);
            returnValue = masterTrainLocX.getValue(1.0f);
        }
        return returnValue;
    }

    /**
     * Direction 1 negates the speed. The train position moves by exactly one unit in the sign
     * direction, while each carrier moves by the full increment. For example, speed 0.25 with
     * direction 1 moves the train by -1 and every carrier by -0.25. The redraw list is then
     * rebuilt and sorted with rectangleComparator.
     */
    public void calculateTrainIncrementX()
    {

        double incValue = getMasterSpeed();
        if(getMasterDirection() == 1)
        {
            incValue = -incValue;
        }
        synchronized(locationLock)
        {
            float xPos = getMasterTrainLocX().getValue(1.0f);
            if(incValue > 0)
            {
                xPos++;
            }
            else if(incValue < 0)
            {
                xPos--;
            }
            getMasterTrainLocX().setValue(xPos);
        }
        synchronized(linkedListLock)
        {
            clearRedrawArray();
            for(DataCarrier data : carList)
            {
                data.updatePositionX(incValue);
                updateRedrawArray(data);
            }
            Collections.sort(getRedrawArray(), rectangleComparator);
        }
    }

    /** Shifts the train to a new origin and sets the new boundary locations of the moving carriers.
     * @param newLocX
     */
    public synchronized void forceTrainShiftX(float newLocX)
    {
        double diff = 0;
        synchronized(locationLock)
        {
            // set difference
            diff = newLocX - getMasterTrainLocX().getValue();
            getMasterTrainLocX().resetValue(newLocX);
        }

        synchronized(linkedListLock)
        {
            clearRedrawArray();
            for(DataCarrier data : carList)
            {
                // set train location X to new origin
                float locX = data.getDrawLocX();
                locX += diff;
                data.setDrawLocX(locX);
                // set redraw array
                updateRedrawArray(data);
            }
            Collections.sort(getRedrawArray(), rectangleComparator);
        }
        // tell tracks about it
        reportTrainLocX(getMasterTrainLocX().getValue());
    }

    /**
     * Without a settings handler nothing is saved.
     */
    public void saveDefaultProperties()
    {
        TickerSettingsHandler settingsHandler = getSettingsHandler();
        if(settingsHandler != null)
        {
            settingsHandler.saveDefaultSettings(this);
        }
    }

    /**
     * Builds a new settings record holding the symbol list under "SYMBOL_LIST" and, when a scheme
     * with a title exists, the title under the name joined with the scheme's layout ID.
     */
    @Override
    public SettingsData createTickerSettings(String name)
    {
        SettingsData sd = new SettingsData(0, name);
        TickerSettingsData tsd = getTickerSettingsData();
        SymbolStringList symbolList = tsd.getSymbolList();
        symbolList.saveLayout("SYMBOL_LIST", sd);
        ColorScheme colorScheme = tsd.getColorScheme();
        if(colorScheme != null)
        {
	        String schemeName = colorScheme.getTitle();
	        if(schemeName != null)
	        {
	            sd.put(name+colorScheme.getLayoutID(), schemeName);
	        }
        }
        return sd;
    }

    /**
     * Every key starts with "TICKER_LAYER", then the layer ID, then the name. For layer 2 and name
     * "Main", the speed goes under "TICKER_LAYER2MainSCROLL_SPEED". Speed is taken from the
     * settings, so the multiple from -10 to 10 is stored and not the derived speed.
     */
    @Override
    public void saveTickerSettings(int layerID, String name, SettingsData layout)
    {
        TickerSettingsData tsd = getTickerSettingsData();

        String layerString = "TICKER_LAYER" + Integer.toString(layerID);

        SymbolStringList symbolList = tsd.getSymbolList();
        symbolList.saveLayout(layerString+name+"SYMBOL_LIST", layout);

        ColorScheme colorScheme = getMasterColorScheme();
        if(colorScheme != null)
        {
	        String schemeName = colorScheme.getTitle();
	        if(schemeName != null)
	        {
	            layout.put(layerString + name+colorScheme.getLayoutID(), schemeName);
	        }
        }

        Font font = getMasterFont();
        if(font != null)
        {
            layout.putFont(layerString+name, font);
        }

        int speed = tsd.getTickerSpeed();
        layout.put(layerString+name+"SCROLL_SPEED", Integer.toString(speed));

        int direction = getMasterDirection();
        layout.put(layerString+name+"SCROLL_DIRECTION", Integer.toString(direction));

        int style = getMasterMovementStyle();
        layout.put(layerString+name+"SCROLL_STYLE", Integer.toString(style));

        int type = getMasterDataType();
        layout.put(layerString+name+"SCROLL_TYPE", Integer.toString(type));

        int value = getFilterBySizeValue();
        layout.put(layerString+name+"FILTER_LSIZE_VALUE", Integer.toString(value));

        int frames = getMasterFPS();
        layout.put(layerString+name+"USER_PERFORMANCE", Integer.toString(frames));

        layout.putBoolean(layerString+name+"FILTER_LSIZE", getFilterBySize());
        layout.putBoolean(layerString+name+"FILTER_HIGH", getFilterHighs());
        layout.putBoolean(layerString+name+"FILTER_LOW", getFilterLows());

        // Each field ID is stored under the row index followed by the column index, so row 1,
        // column 0 becomes a key ending in "10". loadTickerSettings reads back at most 3 rows of
        // 4.
        List<List<Object>> fields = getMasterFieldArray();
        int numRows = fields.size();
        for(int row = 0; row < numRows; row++)
        {
            int numCols = fields.get(row).size();
            for(int col = 0; col < numCols; col++)
            {
                // Rows are cast to Vector, so the grid rows have to be Vector instances.
                FieldID fid = (FieldID)((Vector<Object>) fields.get(row)).elementAt(col);
                if(fid != null)
                {
                    layout.putInt(layerString+name+Integer.toString(row)+Integer.toString(col), fid.getID());
                }
            }
        }
    }

    /**
     * Existing symbol listeners and the prime thread are torn down before the settings are
     * switched. Movement style is applied after the speed, so a style of 1 overrides the saved
     * speed with 10. Group entries are then expanded into subscribe strings.
     */
    public void setProperties(TickerSettingsData data)
    {
        // it is very possible, that this class's tickerSettingsData is different
        // than the one in data.  Need a way to copy all the properties of
        // data to the current tickerSettingsData.  SWITCHING THE REFERENCES WOULD BE A PROBLEM
        removeSymbolListeners();
        setTickerSettingsData(data);
        TickerSettingsData tsd = getTickerSettingsData();


        setMasterColorScheme(tsd.getColorScheme());
        setMasterFont(tsd.getFontSettings());
        setMasterSpeedMultiple(tsd.getTickerSpeed());
        setMasterDirection(tsd.getTickerDirection());
        setMasterMovementStyle(tsd.getTickerStyle());
        setMasterDataType(tsd.getTickerType());
        setFilterBySize(tsd.isShowSizeGreaterThanTrades());
        setFilterBySizeValue(tsd.getTradeSize());
        setFilterHighs(tsd.isShowNewHighSymbols());
        setFilterLows(tsd.isShowNewLowSymbols());
        setMasterFPS(tsd.getTickerFrames());

        List<String> symbols = new ArrayList<String>();
        Vector<SymbolStringEntry> symbolList = tsd.getSymbolList().getSymbolList();
        for(SymbolStringEntry symbolEntry : symbolList)
        {
            // add a new section that handles obtaining and adding all the list of symbols that make up a group
            if(symbolEntry.isGroup())
            {
                String name = symbolEntry.getName();
                // Groups are looked up by name in settings collection 2 of the master user.
                GroupList groupList = (GroupList) UserData.getMasterUser().getSettingsCollection(2).get(name);
// groupList can be null if you remove a group from the application.
                if(groupList == null)
                {
                    continue;
                }

                // The global group is created and registered in the repository the first time it
                // is needed. The one-second pause blocks whichever thread called setProperties,
                // and this includes the Swing timer thread when the reload timer triggers it.
                if(groupList.isGlobalGroup())
                {
                    GlobalGroup globalGroup = GlobalGroupRepository.INSTANCE.getGlobalGroup(groupList.getName());
                    if(globalGroup == null)
                    {
                        globalGroup = new GlobalGroup(groupList);
                        GlobalGroupRepository.INSTANCE.addGlobalGroup(groupList.getName(), globalGroup);
                        // Need to pause for one second if global group contains position item to allow time for portfolio data to be returned.
                        if(groupList.containsPositionItem())
                        {
                            try
                            {
                                Thread.sleep(1000);
                            } catch (InterruptedException e)
                            {
                                StringOut.printException( e );
                            }
                        }
                    }
                    // we want to receive results for this global group
                    globalGroup.setGroupList(groupList, true);
                    globalGroup.addResultListener(this);

                    List<String> globalSymbolList = globalGroup.getSymbolList();
                    for(String sym : globalSymbolList)
                    {
                        // If the raw form of the symbol was already in the list from an earlier
                        // entry, it is replaced by the subscribe form. For example, a directly
                        // listed "X" is removed when the group yields "X" and the subscribe form
                        // differs.
                        String origSymbolString=sym;
                        String symbolString = sym;
                        if(symbolString != null)
                        {
                            symbolString = symbolString.trim();

                            if(symbolString.indexOf('|') == -1)
                            {
                                // default mechanism to existing symbols, with no symbology
                                // specified, is to assign them cms as notated below.  This method always assigns
                                // subscribe symbology components.
                                SymbologyInfo symbologyInfo = new SymbologyInfo(symbolString);
                                symbologyInfo.setIdType(UserData.getMasterUser().getPortfolio().getDefaultSymbology());
                                symbolString = symbologyInfo.getSubscribedString();
                            }
                        }
                        // Every global group symbol is converted to the portfolio's subscribe
                        // string before the duplicate check.
                        sym = UserData.getMasterUser().getPortfolio().getSubscribeString(symbolString);
                        if(!symbols.contains(sym))
                        {
                            symbols.add(sym);
                            if(symbols.contains(origSymbolString))
                            {
                                symbols.remove(origSymbolString);
                            }
                        }
                    }
                }
                else if(groupList.isCustomerFieldGroup())
                {
                    // Registers for changes to this customer field before reading its symbols,
                    // then adds each subscribe string once.
                    CustomerFieldGroups.getInstance().addSymbolListChangedListener(groupList.getCustomerFieldID(), this);
                    List<String> customerFieldSymbolList = CustomerFieldGroups.getInstance().getGroupListSymbols(groupList.getCustomerFieldID());
                    if(customerFieldSymbolList != null)
                    {
                        for(String sym : customerFieldSymbolList)
                        {
                            sym = UserData.getMasterUser().getPortfolio().getSubscribeString(sym);
                            if(!symbols.contains(sym))
                            {
                                symbols.add(sym);
                            }
                        }
                    }
                }
                else if(groupList.isNormalSymbolGroup())
                {
                    // Symbols of a normal group are added exactly as stored, without subscribe
                    // conversion or a duplicate check.
                    Vector<String> symList = groupList.getSymbolList();
                    symList.stream().forEachOrdered(symbols::add);
                }
            }
            else
            {
                // A plain symbol entry contributes its subscribe name directly.
                symbols.add(symbolEntry.getSubscribeName());
            }
        }

        setStringSymbolList(symbols);

        // When the first symbol matches RBKEY, ignoring case, the fixed RB63 carriers are shown
        // instead and the normal ticker start is skipped.
        if(symbols != null && symbols.size() > 0)
        {
            String compareItem = symbols.get(0);
            String keyItem = new String(TickerConstants.RBKEY);
            if(compareItem.equalsIgnoreCase(keyItem))
            {
                initCreditData();
                return;
            }
        }
        initializeTickerFromSettings();
    }

    /**
     * Without a data source nothing is loaded. Otherwise each stored key is applied to both the
     * live model and the settings object. A missing key keeps the current value, and a key that
     * fails to parse is reported and skipped.
     */
    @Override
    public void loadTickerSettings(int layerID, String name, SettingsData layout)
    {
        DataSource peerData = findDataSource();
        if(peerData == null)
        {
            StringOut.println("Ticker Settings initialization failed ");
            return;
        }

        TickerSettingsData tsd = getTickerSettingsData();

        String layerString = "TICKER_LAYER" + Integer.toString(layerID);

        SymbolStringList symbolList = new SymbolStringList();
        symbolList.loadLayout(layerString+name+"SYMBOL_LIST", layout);

        // The symbol list is resolved against the data source and is only applied when that
        // resolution returns a list.
        List<String> symbolVector = symbolList.getSymbolStrings(peerData);
        if(symbolVector != null)
        {
            setStringSymbolList(symbolVector);
            tsd.setSymbolList(symbolList);
        }
        String schemeName = layout.get(layerString+name+"COLOR");
        if(schemeName != null)
        {
            setMasterColorScheme(schemeName);
            tsd.setColorSettings(getMasterColorScheme());
        }

        // The font falls back in stages: the stored Font, then a font built from the stored name,
        // style and size, then the theme font.
        Font font = layout.getFont(layerString+name, null);
        if(font == null)
        {
            String fontName = layout.get(layerString+name+"FONT_NAME");
            if (fontName != null)
            {
                String stringFontStyle = layout.get(layerString+name+"FONT_STYLE");
                String stringFontSize = layout.get(layerString+name+"FONT_SIZE");
                if( (stringFontStyle != null) && (stringFontSize != null) )
                {
                    int fontStyle = USNumberFormatUtil.parseInt(stringFontStyle);
                    int fontSize = USNumberFormatUtil.parseInt(stringFontSize);
                    font = new Font( fontName, fontStyle, fontSize );
                }
            }
        }
        if(font == null)
        {
            font = FontList.getThemeFont();
        }
        if(font != null)
        {
            setMasterFont(font);
            tsd.setFontSettings(font);
        }

        String scrollSpeed = layout.get(layerString+name+"SCROLL_SPEED");
        if(scrollSpeed != null)
        {
            try
            {
                int speed = USNumberFormatUtil.parseInt(scrollSpeed);
                setMasterSpeedMultiple(speed);
                tsd.setTickerSpeed(speed);
            } catch (NumberFormatException e)
            {
                StringOut.printException( e );
            }
        }

        String scrollDirection = layout.get(layerString+name+"SCROLL_DIRECTION");
        if(scrollDirection != null)
        {
            try
            {
                int direction = USNumberFormatUtil.parseInt(scrollDirection);
                setMasterDirection(direction);
                tsd.setTickerDirection(direction);
            } catch (NumberFormatException e)
            {
                StringOut.printException( e );
            }
        }

        String scrollStyle = layout.get(layerString+name+"SCROLL_STYLE");
        if(scrollStyle != null)
        {
            try
            {
                int style = USNumberFormatUtil.parseInt(scrollStyle);
                setMasterMovementStyle(style);
                tsd.setTickerStyle(style);
            } catch (NumberFormatException e)
            {
                StringOut.printException( e );
            }
        }

        String scrollType = layout.get(layerString+name+"SCROLL_TYPE");
        if(scrollType != null)
        {
            try
            {
                int type = USNumberFormatUtil.parseInt(scrollType);
                setMasterDataType(type);
                tsd.setTickerType(type);
            } catch (NumberFormatException e)
            {
                StringOut.printException( e );
            }
        }

        String strSizeValue = layout.get(layerString+name+"FILTER_LSIZE_VALUE");
        if(strSizeValue != null)
        {
            try
            {
                int sizeValue = USNumberFormatUtil.parseInt(strSizeValue);
                setFilterBySizeValue(sizeValue);
                tsd.setTradeSize(sizeValue);
            } catch (NumberFormatException e)
            {
                StringOut.printException( e );
            }
        }



        // The three filter flags default to false when their keys are absent.
        setFilterBySize(layout.getBoolean(layerString+name+"FILTER_LSIZE", false));
        tsd.setShowSizeGreaterThanTrades(getFilterBySize());

        setFilterHighs(layout.getBoolean(layerString+name+"FILTER_HIGH", false));
        tsd.setShowNewHighSymbols(getFilterHighs());

        setFilterLows(layout.getBoolean(layerString+name+"FILTER_LOW", false));
        tsd.setShowNewLowSymbols(getFilterLows());

        String stringFrames = layout.get(layerString+name+"USER_PERFORMANCE");
        if(stringFrames != null)
        {
            try
            {
                int framesValue = USNumberFormatUtil.parseInt(stringFrames);
                setMasterFPS(framesValue);
                tsd.setTickerFrames(framesValue);
            } catch (NumberFormatException e)
            {
                StringOut.printException( e );
            }
        }

        // The grid is read as 3 rows of 4 cells using -1 as the missing marker. Missing cells are
        // dropped, so a row with IDs only in columns 0 and 2 becomes a two-element row. Empty rows
        // are skipped, and an entirely empty grid keeps the current fields.
        List<List<Object>> rowVector = new Vector<List<Object>>();
        for(int row = 0; row < 3; row++)
        {
            List<Object> colVector = new Vector<Object>();
            for(int col = 0; col < 4; col++)
            {
                int fid = layout.getInt(layerString+name+Integer.toString(row)+Integer.toString(col), -1);
                if(fid != -1)
                {
                    colVector.add(FieldIDList.get(fid));
                }
            }
            if(colVector.size() > 0)
            {
                rowVector.add(colVector);
            }
        }
        if(rowVector.size() > 0)
        {
            setMasterFieldArray(rowVector);
            tsd.setFieldArray(getMasterFieldArray());
        }
    }

    /**
     * Status is chosen in this order: no symbols gives NO_DATA; data type 1 gives SEARCHING; data
     * type 0 with movement style 1 gives WAITING; everything else gives INITIALIZING. Any news
     * subscription is then dropped. Data type 1 forces movement style 1 and subscribes news for
     * the symbols; any other data type starts the priming thread.
     */
    public void initializeTickerFromSettings()
    {
        int numSymbols = getStringSymbolList().size();
        if(numSymbols <= 0)
        {
            setCurrentStatus(STRING_NO_DATA);
        }
        else if(getMasterDataType() == 1)
        {
            setCurrentStatus(STRING_SEARCHING);
        }
        else if(getMasterDataType() == 0)
        {
            if(getMasterMovementStyle() == 1)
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
        if(getNewsListener().isSubscribed())
        {
            getNewsListener().unsubscribeNews();
        }
        if(getMasterDataType() == 1)
        {
            setMasterMovementStyle(1);
            getNewsListener().subscribeNews( getStringSymbolList() );
        }
        else
        {
            // this method fires off a new thread to prime the TrackModel.carList with
            // FieldCarriers for the various symbols and their respective fields
            primeData();
        }
    }

    /**
     * Flattens the grid in row-major order and keeps only FieldID cells. Each row is cast to
     * Vector, so rows of another List type fail here.
     */
    public static List<ILFieldID> getFieldListFromMatrix(List<List<Object>> matrixData)
    {

        List<ILFieldID> fieldList = new Vector<ILFieldID>();
        int numRows = matrixData.size();
        for(int row = 0; row < numRows; row++)
        {
            List<Object> colVector = matrixData.get(row);
            int numCols = colVector.size();
            for(int col = 0; col < numCols; col++)
            {
                Object obj = ((Vector<Object>) matrixData.get(row)).elementAt(col);
                if(obj instanceof FieldID)
                {
                    FieldID fid = (FieldID) obj;
                    fieldList.add(fid);
                }
            }
        }
        return fieldList;
    }

    /**
     * Applies only to symbols already confirmed in subscribedSymbolList. With no portfolio or an
     * empty field list it does nothing.
     */
    public void subscribeFIDs()
    {
        DataSource dataSource = findDataSource();
        List<ILFieldID> fieldList = getFieldIDList();
        PortfolioData portfolio = dataSource.getPortfolio();
        if((portfolio != null) && (fieldList.size() > 0))
        {
            List<String> symList = getSubscribedSymbolList();
            for(int x = 0; x < symList.size(); x++)
            {
                String symbol = symList.get(x);
                SymbolData symData = portfolio.getSymbol(symbol);
                if(symData != null)
                {
                    symData.subscribeFIDs(fieldList);
                }
            }
        }
    }

    /** Renders a new field carrier for the given symbol data on the Swing thread
     */
    public void createNewDataCar(final SymbolData newData, final int type)
    {
        // Carrier construction runs inside InvokeSwing.now. An OutOfMemoryError during
        // construction replaces the whole ticker with the memory error status.
        InvokeSwing.now(() ->
        {
            try
            {
                dataRendered(
                        new FieldCarrier(getMasterGraphicsConfiguration(), newData.getSubscribedSymbolString(), getMasterFieldArray(),
                                getMasterFont(), getMasterColorScheme(), type, getRenderImageType()));
            } catch (OutOfMemoryError e)
            {
                handleMemoryError(e);
            }
        });
    }

    /** Called by FieldCarrier when rendering is complete and the DataCarrier can be
     *  added to the Ticker.
     *  @param car is completely rendered DataCarrier which will be added to the Ticker's rendering pipeline.
     */
    @Override
    public synchronized void dataRendered(DataCarrier car)
    {
        if(isPaused())
        {
            return;
        }
        // to avoid running out of video memory, delete first carrier if
        //bufferSize has been exceeded
        if(carList.size() >= 50)
        {
            Object obj = null;
            synchronized(linkedListLock)
            {
                obj = carList.removeFirst();
            }
            if((obj != null) && (obj instanceof FieldCarrier))
            {
                FieldCarrier tempCar = (FieldCarrier) obj;
                tempCar.flush();
            }
        }
        else if(!gotFirstData())
        {
            // at startup, report no symbol data
            setGotFirstData(true);
            clearCarList();
            trackComponent.gotFirstData();
        }
        synchronized(linkedListLock)
        {
            // set relative position of new carrier
            if(carList.size() > 0)
            {
                // The new carrier is placed directly left of the last one. If the last one is at x
                // 100 and the new one is 40 wide, the new one goes to x 60. The first carrier in
                // an empty list keeps its own draw position.
                DataCarrier lastCarrier = carList.getLast();
                float locX = lastCarrier.getDrawLocX();
                double currCarWidth = car.getCalculatedBounds().getWidth();
                car.setDrawLocX(locX - (float) currCarWidth);
            }
            carList.addLast(car);
        }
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

    /** Called by FieldCarrier if a memory error occurs during rendering.
     *  @param e is the OutOfMemoryError exception
     */
    @Override
    public void handleMemoryError(OutOfMemoryError e)
    {
        // setCurrentStatus clears every carrier, so the memory warning replaces all scrolling
        // content.
        setCurrentStatus(STRING_MEM_ERROR);
    	StringOut.println("Warning: Video memory running low!");
    }

    /** This method removes all the symbol news and update listeners.  This method
     *  is called by setProperties before the restart of the
     *  scrolling news or market data.
     */
    @Override
    public void removeSymbolListeners()
    {
        // A null group means a full teardown of listeners for every symbol and group.
        removeSymbolListeners(null);
    }

    public void removeSymbolListeners(GroupList groupList)
    {
        // The prime thread is always stopped first, even when the listeners themselves are kept.
        stopPrimeThread();
        // Symbol listeners are removed unless the given group contains a position item, in which
        // case the current subscriptions stay in place.
        if(groupList == null || !groupList.containsPositionItem())
        {
            // Covers symbols that have a listener but never appeared in subscribedSymbolList, so
            // every listener added by subscribeSymbol gets removed.
            List<String> localSymbolList = new ArrayList<String>(subscribedSymbolList);
            for(String key : tickerSymbolListenerMap.keySet())
            {
                if(!localSymbolList.contains(key))
                {
                    localSymbolList.add(key);
                }
            }
            for(String symStr : localSymbolList)
            {
                // remove all symbol listener
                PortfolioData portfolio = findDataSource().getPortfolio();
                if(portfolio != null)
                {
                    TickerSymbolListener tickerSymbolListener = tickerSymbolListenerMap.remove(symStr);
                    if(tickerSymbolListener != null)
                    {
                        tickerSymbolListener.clearHistory();
                    }
                    // A symbol with no stored data is looked up in the portfolio.
                    SymbolData symData = tickerSymbolDataMap.remove(symStr);
                    if(symData == null)
                    {
                        symData = portfolio.getSymbol(symStr);
                    }
                    portfolio.removeSymbolChangedListener(symData, tickerSymbolListener);
                }
            }
            // After the loop, both maps and both symbol lists are emptied, so
            // initializeTickerFromSettings sees no symbols until setStringSymbolList runs again.
            tickerSymbolDataMap.clear();
            tickerSymbolListenerMap.clear();
            subscribedSymbolList.clear();
            stringSymbolList = new ArrayList<String>();
        }

        // With no group, this model stops listening to every global group and customer field. With
        // a group, only that group's global results and its customer field are detached.
        if(groupList == null)
        {
            List<GlobalGroup> globalGroups = GlobalGroupRepository.INSTANCE.getGlobalGroups();
            for(GlobalGroup group : globalGroups)
            {
                group.removeResultListener(this);
            }
            CustomerFieldGroups.getInstance().removeSymbolListChangedListener(this);
        }
        else
        {
            // now I can remove just this group
            GlobalGroup group = GlobalGroupRepository.INSTANCE.getGlobalGroup(groupList.getName());
            if(group != null)
            {
                group.removeResultListener(this);
            }
            CustomerFieldGroups.getInstance().removeSymbolListChangedListener(groupList.getCustomerFieldID(), this);
        }
    }

    /**
     * Does nothing in data type 1 or when no symbol is subscribed. Otherwise it renders the next
     * symbol in rotation, so with 3 symbols an index of 5 wraps to 2 and then advances to 3.
     */
    public void notifyCycleComplete()
    {
        if(getMasterDataType() == 1)
        {
            return;
        }
        int numSymbols = subscribedSymbolList.size();
        if(numSymbols <= 0)
        {
            return;
        }
        // The loop runs exactly once per call, so each completed cycle adds at most one carrier.
        for(int x = 0; x < 1; x++)
        {
            currentBufferedSymbolIndex %= numSymbols;
            try
            {
                String symbol = subscribedSymbolList.get(currentBufferedSymbolIndex);
                DataSource source = UserData.getMasterUser();
                PortfolioData portfolio = source.getPortfolio();
                SymbolData symData = portfolio.getSymbol(symbol);
                if(symData != null)
                {
                    symData.setUserData(source);
                    createNewDataCar(symData, 0);
                }
            } catch (ArrayIndexOutOfBoundsException e)
            {
                StringOut.printException( e );
            }
            currentBufferedSymbolIndex++;
        }
    }

    /**
     * The listener key is the subscribed string recorded in the settings list if it has one,
     * otherwise the portfolio's subscribe string. A symbol already subscribed, or one that already
     * has a listener, is skipped. The listener's history is sized to the configured symbol count.
     */
    @Override
    public void subscribeSymbol(String inSymbol)
    {
        SymbolStringList ssl = tickerSettingsData.getSymbolList();
        String subscribedString = ssl.getSymbolSubscribedString(inSymbol);
        if(!subscribedSymbolList.contains(subscribedString != null ? subscribedString : inSymbol))
        {
            PortfolioData portfolio = findDataSource().getPortfolio();
            if(portfolio != null)
            {
                inSymbol = portfolio.getSubscribeString(inSymbol);
                if(tickerSymbolListenerMap.containsKey(subscribedString != null ? subscribedString : inSymbol))
                {
                    return;
                }
                int numItems = getStringSymbolList().size();
                TickerSymbolListener tickerSymbolListener = new TickerSymbolListener(numItems);
                tickerSymbolListenerMap.put(subscribedString != null ? subscribedString : inSymbol, tickerSymbolListener);
                portfolio.addSymbolChangedListener(new SymbologyInfo(subscribedString != null ? subscribedString : inSymbol), tickerSymbolListener);
            }
        }
    }

    /** Passes a click to the carriers and selects the first one that handles it.
     */
    public void sendClickEvent(MouseEvent event)
    {
        // Carriers are tried in order and the first one that accepts the click becomes the current
        // selection. A carrier that accepts nothing leaves the previous selection as it was.
        synchronized(linkedListLock)
        {
            for(DataCarrier data : carList)
            {
                if(data.customMouseEvent(event))
                {
                    setCurrSelection(data);
                    break;
                }
            }
        }
    }

    /**
     * Without a selection nothing happens. With one, the data under the pointer becomes the
     * tooltip, or an empty tooltip when there is none.
     */
    public void sendMouseMoveEvent(MouseEvent event)
    {
        DataCarrier selection = getCurrSelection();
        if(selection != null)
        {
            Object fieldDataString = selection.getDataAt(event.getPoint());
            if(fieldDataString != null)
            {
                setToolTipText(fieldDataString.toString());
            }
            else
            {
                setToolTipText("");
            }
        }
    }

    /**
     * The master user serves as the data source, and so as the portfolio for every subscription
     * here.
     */
    public DataSource findDataSource()
    {
        return UserData.getMasterUser();
    }

    public void reportFPS(int numFPS)
    {
    }

    /**
     * Forwards the position to every TrackListener on the calling thread.
     */
    public void reportTrainLocX(float locX)
    {
        for(TrackListener listener : trackListenerList)
        {
            listener.reportTrainLocX(locX);
        }
    }

    @Override
    public void colorSchemeChanged(ColorScheme scheme)
    {
        // A preview only swaps the master scheme. The settings data is not changed.
        setMasterColorScheme(scheme);
    }

    /**  This class extends the SymbolListener abstract class to receive symbol
     *   changes and create data carriers for block trades, new highs and new lows.
     */
    class TickerSymbolListener extends SymbolListener
    {
        private final Map<String, Integer> idHistory;

        TickerSymbolListener(int initialSize)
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
            // Every mask bit is set, so all change types reach symbolChanged.
            return -1;
        }

        @Override
        public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent event)
        {
            SymbolData symData = event.getSymbolData();
            if(symData != null)
            {
                String symStr = symData.getSubscribedSymbolString();
                // Bit 1 records the symbol as subscribed, stores its data for later teardown and
                // subscribes it to the current fields.
                if((event.getType() & 1) == 1)
                {
                    if(!subscribedSymbolList.contains(symStr))
                    {
                        subscribedSymbolList.add(symStr);
                    }
                    tickerSymbolDataMap.put(symStr, symData);
                    List<ILFieldID> fieldList = getFieldIDList();
                    if(fieldList.size() > 0)
                    {
                        symData.subscribeFIDs(fieldList);
                    }
                }

                // Bit 4 adds a type 0 carrier only in movement style 1 with the size filter on,
                // and only when the last size is at least the threshold and its change ID is new.
                // With a threshold of 10000, a size of 15000 with ID 7 adds a carrier, and a
                // second event with ID 7 adds none.
                if(((event.getType() & 4) == 4) && (getMasterMovementStyle() == 1) && ( getFilterBySize()) )
                {
                    SymbolAttributeData attributeData = symData.getAttribute(lsizeField.getID());
                    if(attributeData instanceof LongAD)
                    {
                        LongAD trade = (LongAD) attributeData;
                        long tradeValue = trade.getLongValue();
                        if(tradeValue >= getFilterBySizeValue())
                        {
                            // idHistory
                            int currID = attributeData.getUniqueChangeID();
                            if(!idHistory.containsKey(symStr))
                            {
                                idHistory.put(symStr, currID);
                                createNewDataCar(symData, 0);
                            }
                            else
                            {
                                int prevID = idHistory.get(symStr);
                                if(prevID != currID)
                                {
                                    idHistory.put(symStr, currID);
                                    createNewDataCar(symData, 0);
                                }
                            }
                        }
                    }
                }
                // Bits 0x20 and 0x40 add type 2 and type 1 carriers when the high and low filters
                // are on. One event with several bits set can add several carriers.
                if( ((event.getType() & 0x20) == 32) && (getMasterMovementStyle() == 1) && (getFilterHighs()) )
                {
                    createNewDataCar(symData, 2);
                }
                if( ((event.getType() & 0x40) == 64) && (getMasterMovementStyle() == 1) && (getFilterLows()) )
                {
                    createNewDataCar(symData, 1);
                }
            }
        }

    }

    /**
     * Ticker group list changed listener.
     */
    class GroupListChangedListener extends EREventListener
    {
        public GroupListChangedListener(Object target)
        {
            super(target);
        }

        @Override
        public void doEvent(EventObject event)
        {
            if(event instanceof GroupListEvent)
            {
                if(((GroupListEvent) event).isGroupListChangedEvent())
                {
                    doEvent((GroupListEvent) event);
                }
            }
        }

        public void doEvent(GroupListEvent event)
        {
        	GroupList groupList = event.getGroupList();
            groupChanged(groupList);
        }
    }

    /**
     * Each tick clears mySymbolList and checks every group entry except normal symbol groups.
     * Global groups reload until doneInitializingGG is set. Customer field groups reload when
     * marked, and the mark is consumed. File groups reload when file reload is on, the interval
     * has passed and the file changed. Global and customer field reloads rebuild everything
     * through setProperties, while file groups go through groupChanged.
     */
    class ReloadGroupActionListener implements ActionListener
    {
        @Override
        public void actionPerformed(ActionEvent event)
        {
            TickerSettingsData tickerSettingsData = getTickerSettingsData();
        	mySymbolList.clear();
            Vector<SymbolStringEntry> symbolList = tickerSettingsData.getSymbolList().getSymbolList();
            for(SymbolStringEntry symbolEntry : symbolList)
            {
                // add a new section that handles obtaining and adding all the list of symbols that make up a group
                if(symbolEntry.isGroup())
                {
                    String name = symbolEntry.getName();
                    GroupList groupList = (GroupList) UserData.getMasterUser().getSettingsCollection(2).get(name);
                    if(groupList != null && !groupList.isNormalSymbolGroup())
                    {
                        long nowTime = System.currentTimeMillis();
                        boolean doReload = false;
                        if(groupList.isGlobalGroup())
                        {
                        	if(!doneInitializingGG)
                        	{
                        		// initializing
                        		doReload = true;
                        	}
                        }
                        else if(groupList.isCustomerFieldGroup())
                        {
                        	Boolean changed = customerFieldGroupChanged.get(groupList.getName());
                        	if(changed != null && changed == true)
                        	{
                        		customerFieldGroupChanged.remove(groupList.getName());
                        		doReload = true;
                        	}
                        }
                        else if(groupList.isFileGroup())
                        {
                            if(groupList.isFileReload())
                            {
                                int reloadMinutes = groupList.getFileReloadTime();
                                // Minutes become milliseconds in long arithmetic. For example, 5
                                // minutes becomes 300000, so a group last reloaded at time T is
                                // checked again from T plus 300000.
                                long reloadMillis = (reloadMinutes * 1000L * 60L);
                                if(groupList.getLastFileReloadTime() + reloadMillis <= nowTime)
                                {
                                	if(fileHasChanged(groupList))
                                	{
                                		doReload = true;
                                		// The reload time only moves forward when the file
                                		// changed, so an unchanged file is checked again on every
                                		// tick once the interval has passed.
                                		groupList.setLastFileReloadTime(nowTime);
                                	}
                                }
                            }
                        }
                        
                        if(doReload)
                        {
                        	// Any reload clears the initializing flag, so doneInitializingGG is
                        	// set at the end of this tick.
                        	isInitializingGG = false;
                        	if(groupList.isGlobalGroup() || groupList.isCustomerFieldGroup())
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
            if(!isInitializingGG)
        	{
        		doneInitializingGG = true;
        	}
        }

		/**
		 * Reports a change only when the named file exists and was modified after the group's last
		 * reload time. A null name or a missing file gives false.
		 */
		private boolean fileHasChanged(GroupList groupList)
		{
			boolean changed = false;
			String fileName = groupList.getFileName();
			if(fileName != null)
			{
				File file = new File(fileName);
				if(file.exists())
				{
					long lastModifiedTime = file.lastModified();
					if(lastModifiedTime > groupList.getLastFileReloadTime())
					{
						changed = true;
					}
				}
			}
			return changed;
		}
    }

    /**
     * Feeds a type 0 carrier for one symbol at random intervals until stopThread is called.
     */
    class TestBlockTrades extends Thread
    {
        private static final int numStart = 500;
        private static final int numEnd = 2000;
        private SymbolData testData;
        private boolean running = true;
        private int waitTime = 0;
        private Random generator = new SecureRandom();

        public TestBlockTrades(SymbolData data)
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
            while(running)
            {
                waitTime = generator.nextInt(Integer.MAX_VALUE);
                // Maps the random value into 500 to 2000 ms. For example, 3002 % 1501 is 0, which
                // gives 500, and 1500 gives 2000.
                waitTime = (waitTime % ((numEnd - numStart) + 1)) + numStart;
                StringOut.println("waitTime is " + waitTime);
                try
                {
                    Thread.sleep(waitTime);
                } catch (InterruptedException e)
                {
                    StringOut.printException( e );
                }
                createNewDataCar(testData, 0);
            }
            StringOut.println("TestBlockTrades thread stopped");
        }
    }

	/**
	 * Rebuilds symbol listeners from the settings when a global group reports results. Every
	 * listener is removed first, and each entry is then resubscribed through subscribeSymbol
	 * instead of restarting the ticker. Position items in the group are not initialised again.
	 */
	@Override
	public void updateGlobalGroup(GroupList groupList)
	{
        TickerSettingsData tsd = getTickerSettingsData();
        if(tsd != null)
        {
            removeSymbolListeners();
			SymbolStringList symbolStringList = tsd.getSymbolList();
            Vector<SymbolStringEntry> symbolList = tsd.getSymbolList().getSymbolList();
            for(SymbolStringEntry symbolEntry : symbolList)
            {
                // add a new section that handles obtaining and adding all the list of symbols that make up a group
                if(symbolEntry.isGroup())
                {
                    String name = symbolEntry.getName();
                    GroupList gl = (GroupList) UserData.getMasterUser().getSettingsCollection(2).get(name);
                    // gl can be null if the group was removed from the application
                    if(gl == null)
                    {
                        continue;
                    }

                    if(gl.isGlobalGroup())
                    {
                        GlobalGroup globalGroup = GlobalGroupRepository.INSTANCE.getGlobalGroup(gl.getName());
                        if(globalGroup == null)
                        {
                            globalGroup = new GlobalGroup(gl);
                            GlobalGroupRepository.INSTANCE.addGlobalGroup(gl.getName(), globalGroup);
                        }

                        // we want to receive results for this global group
                        boolean initPositions = true;

                        // initPositions is false when the group contains a position item.
                        if( gl.containsPositionItem() )
                        {
                            initPositions = false;
                        }

                        globalGroup.setGroupList(gl, initPositions);
                        globalGroup.addResultListener(this);

                        List<String> globalSymbolList = globalGroup.getSymbolList();
                        for(String sym : globalSymbolList)
                        {
                            String symbolString = sym.trim();

                            if(symbolString.indexOf('|') == -1)
                            {
                                // default mechanism to existing symbols, with no symbology
                                // specified, is to assign them cms as notated below.  This method always assigns
                                // subscribe symbology components.
                                SymbologyInfo symbologyInfo = new SymbologyInfo(symbolString);
                                symbologyInfo.setIdType(UserData.getMasterUser().getPortfolio().getDefaultSymbology());
                                symbolString = symbologyInfo.getSubscribedString();
                            }
                            sym = UserData.getMasterUser().getPortfolio().getSubscribeString(symbolString);
                            subscribeSymbol(sym);
                        }
                    }
                    else if(gl.isFileGroup())
                    {
                        // For a file group named in the list, every symbol string of the whole
                        // list is subscribed, and subscribeSymbol skips any that already have a
                        // listener.
                        if(symbolStringList != null)
                        {
                            if(symbolStringList.containsGroup(gl.getName()))
                            {
                                List<String> strings = symbolStringList.getSymbolStrings();

                                for(String sym : strings)
                                {
                                    subscribeSymbol(sym);
                                }
                            }
                        }
                    }
                    else if(gl.isCustomerFieldGroup() && symbolStringList != null && symbolStringList.containsGroup(gl.getName()))
                      {
                        CustomerFieldGroups.getInstance().addSymbolListChangedListener(gl.getCustomerFieldID(), this);
                        List<String> customerFieldSymbolList = CustomerFieldGroups.getInstance().getGroupListSymbols(gl.getCustomerFieldID());
                        if(customerFieldSymbolList != null)
                        {
                            for(String sym : customerFieldSymbolList)
                            {
                                sym = UserData.getMasterUser().getPortfolio().getSubscribeString(sym);
                                subscribeSymbol(sym);
                            }
                        }
                    }
                }
                else
                {
                    // A plain symbol entry is converted to its subscribe string and subscribed
                    // directly.
                    String name = symbolEntry.getName();
                    String sym = UserData.getMasterUser().getPortfolio().getSubscribeString(name);
                    subscribeSymbol(sym);
                }
            }

        }
	}
	
    /**
     * If a customer field group has been loaded in the ticker, add a listener.  The field will be updated when a symbol
     * is added or removed to the customer field.  If that field has been keyed in the ticker, then reload the ticker.
     */
    private void initCustomerFieldGroupListeners()
    {
        TickerSettingsData tsd = getTickerSettingsData();
        if(tsd != null)
        {
            Vector<SymbolStringEntry> symbolList = tsd.getSymbolList().getSymbolList();
            for(SymbolStringEntry symbolEntry : symbolList)
            {
                if(symbolEntry.isGroup())
                {
                    String name = symbolEntry.getName();
                    GroupList groupList = (GroupList) UserData.getMasterUser().getSettingsCollection(2).get(name);
                    if(groupList != null && groupList.isCustomerFieldGroup())
                    {
                        // Only the customer field ID is registered here. The symbols themselves
                        // are read when setProperties or updateGlobalGroup runs.
                        int fieldID = groupList.getCustomerFieldID();
                        CustomerFieldGroups.getInstance().addSymbolListChangedListener(fieldID, this);
                    }
                }

            }
        }
    }
    
    private void removeCustomerFieldGroupListeners()
    {
        // Unregisters this model from every customer field at once.
        CustomerFieldGroups.getInstance().removeSymbolListChangedListener(this);
    }

	@Override
	public void customerFieldSymbolListChanged(CustomerFieldSymbolListChangedEvent event)
	{
        // Rather than reloading the ticker right away, mark the changed customer field group so that
        // when the reloadGroup timer fires, it will reload only if a ticker key group has been changed.
        
        TickerSettingsData tsd = getTickerSettingsData();
        if(tsd != null)
        {
            Vector<SymbolStringEntry> symbolList = tsd.getSymbolList().getSymbolList();
            for(SymbolStringEntry symbolEntry : symbolList)
            {
                if(symbolEntry.isGroup())
                {
                    String name = symbolEntry.getName();
                    GroupList groupList = (GroupList) UserData.getMasterUser().getSettingsCollection(2).get(name);
                    // Groups whose customer field ID is -1 are ignored. Only the first group in
                    // the list whose field matches the event is marked, after which the method
                    // returns.
                    if(groupList != null && groupList.isCustomerFieldGroup())
                    {
                        int fieldID = groupList.getCustomerFieldID();
                        if(fieldID != -1)
                        {
                            if(event.getCustomerFieldSymbolList().getCustomerFieldID() == fieldID)
                            {
                            	customerFieldGroupChanged.put(groupList.getName(), Boolean.TRUE);
                            	return;
                            }
                        }
                    }
                }
            }
            
        }
	}

}
