/*
 * Shows a pre-trade cost view for one symbol: a toolbar for symbol, order size and side, a
 * strategy table, and a two-pane chart of today's 15-minute bars with each strategy's projected
 * expected range. Symbol, size and side changes reach the hidden zero-time strategy, the table and
 * the view itself through three copy-on-write listener lists. Size and side changes make the view
 * rebuild the chart from the stored bar collection. A history request returns bars through
 * HistoryListener, which stores them and calls populateChart; populateChart runs on the Swing
 * event thread and calls plotStrategies and paintSessionBackground. Dragging a strategy's grid
 * line rewrites that strategy's POV, and the view can also save and restore its layout and export
 * the zero-time strategy's numbers to a spreadsheet.
 */
package com.rentazo.fa.view.oe.pretrade;

import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.FieldIDList;
import com.rentazo.fa.data.ILFieldID;
import com.rentazo.fa.data.LongAD;
import com.rentazo.fa.data.MinSinceOpenAD;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.VolAvePer15MinProfileAD;
import com.rentazo.fa.data.chart.BarCollection;
import com.rentazo.fa.data.chart.BarData;
import com.rentazo.fa.data.chart.HistoryCollection;
import com.rentazo.fa.data.chart.HistoryRequestOptions;
import com.rentazo.fa.data.chart.NHistoryListener;
import com.rentazo.fa.data.chart.NHistoryReturnedEvent;
import com.rentazo.fa.data.chart.historycollection.NHistoryRequest;
import com.rentazo.fa.data.oe.ntarget.NTarget;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.LinkButton;
import com.rentazo.fa.view.MessageUI;
import com.rentazo.fa.view.SymbolTextField;
import com.rentazo.fa.view.SymbolTextFieldChangedListener;
import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.NeboToggleButton;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.CustomDefaultsUtil;
import com.rentazo.util.MarketHours;
import com.rentazo.util.StringOut;
import com.softwarefx.StringAlignment;
import com.softwarefx.chartfx.desktop.AxisSection;
import com.softwarefx.chartfx.desktop.AxisSectionCollection;
import com.softwarefx.chartfx.desktop.Chart;
import com.softwarefx.chartfx.desktop.CustomGridLine;
import com.softwarefx.chartfx.desktop.CustomGridLineCollection;
import com.softwarefx.chartfx.desktop.FillMode;
import com.softwarefx.chartfx.desktop.Gallery;
import com.softwarefx.chartfx.desktop.HighlightingEvent;
import com.softwarefx.chartfx.desktop.HighlightingListener;
import com.softwarefx.chartfx.desktop.HitTestEvent;
import com.softwarefx.chartfx.desktop.HitTestListener;
import com.softwarefx.chartfx.desktop.HitType;
import com.softwarefx.chartfx.desktop.Pane;
import com.softwarefx.chartfx.desktop.PaneCollection;
import com.softwarefx.chartfx.desktop.ValueFormat;
import com.softwarefx.chartfx.desktop.adornments.SimpleBorder;
import com.softwarefx.chartfx.desktop.adornments.SimpleBorderType;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JLayer;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class PretradeView extends View implements SymbolTextFieldChangedListener, OrderSideListener, PretradeOrderSizeListener, PretradeFontChangeListener, StrategyChangeListener {

    /**
     * Shared string bundle, used here only for the toolbar's symbol label.
     */
    private static ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    /**
     * Bundle holding the pretrade toolbar definition read by addResourceTools under the key
     * "preTradeToolBar".
     */
    private static ResourceHandler resourceHandler = ResourceManager.getResourceHandler("com.rentazo.fa.view.oe.pretrade.PretradeBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    /**
     * Strategy table; its strategies feed the chart projections, the grid lines and the drag
     * handlers.
     */
    private PretradeTable table;
    private final Font DEFAULT_FONT = LAFSettings.getThemeFont();
    private Chart chart;

    /**
     * Bar length in minutes. It sets the requested bar size, converts strategy fill minutes to
     * chart points, and steps the projected x-axis times, so all three stay in step only while it
     * is a single value.
     */
    private int barSize = 15;

    private JSpinner sizeSpinner;

    private JComboBox sideBox;
    private JScrollPane scrollPane;

    /**
     * Series slots filled by populateChart. Slot 0 is the market close area and slots 1 to 3 are
     * the expected-range low, mid and high lines. Slot 4 is the last price, and slots 5 and 6 are
     * the volume and profile bars in the second pane.
     */
    private static final int MARKET_STUDY_ID = 0;

    private static final int ER_HIGH = 3;
    private static final int ER_MID = 2;
    private static final int ER_LOW = 1;
    private static final int LAST_PRICE = 4;
    private static final int VOLUME_STUDY_ID = 5;
    private static final int FIFTEEN_MIN_VOLUME_ID = 6;

    /**
     * Hours of history asked for; with 15-minute bars this yields 8 * 60 / 15 = 32 bars per
     * request.
     */
    public static final int HOURS_TO_REQUEST = 8;

    /**
     * Layout key suffixes. Column widths are stored as layoutID + "colwidth" + column index, so a
     * view with layoutID "p1" writes "p1colwidth0", "p1colwidth1", and so on.
     */
    private static final String COLUMN_WIDTH = "colwidth";
    private static final String COLUMN_COUNT = "colcount";
    private PretradeSizeLink pretradeSizeLink;
    private SymbolData symbolData = null;
    /**
     * Copy-on-write lists let a listener be added or removed while a fire method is iterating,
     * without a ConcurrentModificationException.
     */
    private List<SymbolUpdateListener> symbolListeners = new CopyOnWriteArrayList<>();
    private List<PretradeOrderSizeListener> orderSizeListeners = new CopyOnWriteArrayList<>();
    private List<OrderSideListener> orderSideListeners = new CopyOnWriteArrayList<>();
    private SelectedGridLineMouseDownListener selectedGLMouseDownListener = new SelectedGridLineMouseDownListener();
    private SelectedGridLineMouseUpListener selectedGLMouseUpListener = new SelectedGridLineMouseUpListener();
    private SelectedGridLineMouseMoveListener selectedGLMouseMoveListener = new SelectedGridLineMouseMoveListener();
    /**
     * "kk" prints hours 1 to 24, so a bar at midnight is labelled 24:00 rather than 00:00.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("kk:mm");
    //this is a hidden strategy that represents order size at time zero.  It is used to calculate the expected range series
    private Strategy zeroTimeStrategy = new Strategy("zero", true, false, -1);
    /**
     * Grid line grabbed by the last mouse-down; the mouse-up handler sets it back to null.
     */
    private CustomGridLine currentGridLine = null;
    /**
     * Strategy whose POV the drag is editing. It stays null when the grabbed line's strategy has a
     * fixed POV, which disables the move handler.
     */
    private Strategy currentStrategy = null;
    private MessageUI viewUI;
    private SymbolTextField symbolTextField;
    private boolean doBasisPoints = false;
    private NeboToggleButton displayCostButton = null;
    private LinkButton linkButton = null;

    /**
     * Filled once by the static block and shared by every instance. A field ID not found in
     * FieldIDList is still appended as null, so the list keeps one entry per registration.
     */
    private static List<ILFieldID> requiredFields = new ArrayList<>();

    /**
     * Looks up the field ID, records it, and appends a line to missingBuilder for each ID the
     * lookup cannot resolve.
     */
    static void addRequiredField(String fieldName, int fieldId, StringBuilder missingBuilder) {
        FieldID field = FieldIDList.get(fieldId);
        requiredFields.add(field);
        if (field == null) {
            missingBuilder.append("\nPretrade required field is missing " + fieldName + ": " + fieldId);
        }
    }

    static {
        // Collects every missing field into one message, so a single log entry lists all
        // unresolved IDs instead of one entry per field.
        StringBuilder builder = new StringBuilder();
        addRequiredField("A1", 19000, builder);
        addRequiredField("A2", 19001, builder);
        addRequiredField("A3", 19002, builder);
        addRequiredField("B1", 19003, builder);
        addRequiredField("MI_Volume", 12041, builder);
        addRequiredField("MI_Volatility", 12067, builder);
        addRequiredField("VolAvg60", 12040, builder);
        addRequiredField("VolAvePctW", 3856, builder);
        addRequiredField("Volume", 118, builder);
        addRequiredField("VolProfile", 14201, builder);
        addRequiredField("PVolume", 12010, builder);
        addRequiredField("MinSinceOpen", 3855, builder);

        // Prints only when at least one field was missing; the header goes in front of the
        // per-field lines that were already gathered.
        if (builder.length() > 0) {
            builder.insert(0, "Pretrade required field(s) missing");
            StringOut.println(builder.toString());
        }
    }

    /**
     * constructor for PretradeView
     * @param symbol - starting symbol
     * @param size - default order size
     * @param side - default order side
     */
    public PretradeView(String symbol, int size, int side) {
        init(symbol, size, side);
    }

    /**
     * initializes toolBar, 2D chart, pretrade table, and viewUI
     * @param symbol - subscribing with default or starting symbol
     * @param size - default order size
     * @param side - default order side
     */
    private void init(String symbol, int size, int side) {
        // Build order matters here. The toolbar widgets come first, so that adding a size or side
        // listener can read the spinner and combo box. The table and chart must exist before
        // fontChanged and setDoBasisPoints run, because both methods use them.
        setLayout(new BorderLayout());
        setFont(DEFAULT_FONT);
        toolBar = new ToolBar(this);
        JLabel label = new JLabel(theStringBundle.getString("Symbol_lbl"));
        toolBar.add(label);

        symbolTextField = new SymbolTextField();
        symbolTextField.setName("field.symbol");
        symbolTextField.addSymbolTextFieldChangedListener(this);
        toolBar.add(symbolTextField);

        symbolTextField.setRequestFocusEnabled(true);
        symbolTextField.setSelectAllOnFocusGained(true);

        SizeSpinnerChangeListener sizeChangeListener = new SizeSpinnerChangeListener();
        // Size model starts at the given size, allows 0 up to Integer.MAX_VALUE, and steps by 1
        // until setSizeSpinnerIncrement replaces the step for a symbol.
        sizeSpinner = new JSpinner(new SpinnerNumberModel(size, 0, Integer.MAX_VALUE, 1));
        sizeSpinner.setName("field.size");
        sizeSpinner.addChangeListener(sizeChangeListener);
        sizeSpinner.setBorder(new EmptyBorder(0, 0, 0, 0));

        JSpinner.NumberEditor editor = (JSpinner.NumberEditor) sizeSpinner.getEditor();
        editor.getTextField().setColumns(6);

        toolBar.add(sizeSpinner);

        SideActionListener sideListener = new SideActionListener();
        // The two side values are plain Integers 1 and 2; SideListCellRenderer decides how they
        // are displayed, and SideActionListener reads them back as Integer.
        sideBox = new JComboBox(new Object[]{Integer.valueOf(1), Integer.valueOf(2)});
        sideBox.setName("field.side");
        sideBox.setPreferredSize(new Dimension(50, 22));
        sideBox.setRenderer(new SideListCellRenderer());
        sideBox.addActionListener(sideListener);

        // Fires SideActionListener, but at this point no side listeners are registered yet. Each
        // later registration reads this selection and receives it directly.
        sideBox.setSelectedItem(side);
        toolBar.add(sideBox);

        toolBar.setFloatable(false);

        linkButton = new LinkButton(this);
        linkButton.setName("link.pretrade");
        toolBar.add(linkButton);

        symbolTextField.setLinkButton(linkButton);
        symbolTextField.setToolBar(toolBar);

        // Adds the buttons described in the resource bundle, then drops the LockWindow entry from
        // them. The DisplayCost button is kept only when it is a NeboToggleButton, so
        // displayCostButton can stay null.
        toolBar.addResourceTools(resourceHandler, "preTradeToolBar");
        toolBar.removeItem(toolBar.getNamedButton("LockWindow"));
        if (toolBar.getNamedButton("DisplayCost") instanceof NeboToggleButton) {
            displayCostButton = (NeboToggleButton) toolBar.getNamedButton("DisplayCost");
        }

        add(toolBar, BorderLayout.NORTH);
        toolBar.updateFont();

        // Each add call pushes the current side and size to the new listener at once. The
        // zero-time strategy and the table therefore start with the toolbar's values rather than
        // waiting for the next change.
        addSymbolChangeListener(zeroTimeStrategy);
        addOrderSideChangeListener(zeroTimeStrategy);
        addOrderSizeChangeListener(zeroTimeStrategy);

        table = new PretradeTable(this);
        table.setName("pretrade.table");
        addSymbolChangeListener(table);
        addOrderSideChangeListener(table);
        // The view listens to itself, so side or size changes rebuild the chart. During
        // construction the pushed value reaches populateChart before any bars exist, and the
        // queued task returns at its null check.
        addOrderSideChangeListener(this);
        addOrderSizeChangeListener(table);
        addOrderSizeChangeListener(this);

        scrollPane = new JScrollPane(table);
        table.setIntercellSpacing(new Dimension(0, 0));
        table.setColumnSelectionAllowed(false);
        table.setRowSelectionAllowed(true);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.getTableHeader().setReorderingAllowed(false);
        // Sizes the table viewport to show every model row without scrolling, using row count
        // times row height.
        scrollPane.getViewport().setPreferredSize(new Dimension(table.getWidth(), table.getModel().getRowCount() * table.getRowHeight()));

        chart = new Chart();
        chart.setMessageText("NoData", "");
        chart.getLegendBox().setVisible(false);
        chart.setChartBorder(new SimpleBorder(SimpleBorderType.NONE));
        chart.getData().clear();
        // Adds a pane alongside the chart's own; populateChart puts the market and range series in
        // pane 0 and the volume series in pane 1.
        chart.getPanes().add(new Pane());
        chart.getToolBar().setVisible(false);
        chart.getDataGrid().setVisible(false);
        chart.getDataGrid().setReadOnly(true);
        chart.setToolTips(false);
        chart.setAntialiasing(true);
        chart.setContextMenus(false);

        // Listeners for dragging the strategy grid lines.
        chart.addMouseDownListener(selectedGLMouseDownListener);
        chart.addMouseUpListener(selectedGLMouseUpListener);
        chart.addMouseMoveListener(selectedGLMouseMoveListener);

        JPanel mainPanel = new JPanel(new BorderLayout());
        mainPanel.add(scrollPane, BorderLayout.NORTH);
        mainPanel.add(chart, BorderLayout.CENTER);

        viewUI = new MessageUI();
        // MessageUI is layered over the table and chart so postMessage and clearMessage can draw
        // over them without changing the layout.
        JLayer<JComponent> layer = new JLayer<>(mainPanel, viewUI);
        add(layer, BorderLayout.CENTER);

        // Setting the text hands the starting symbol to the symbol field, which reports changes
        // through symbolChanged since this view is registered as its listener.
        symbolTextField.setText(symbol);

        // Applies the theme font to the table and the chart axes, keeping each axis font's style
        // and size.
        fontChanged(DEFAULT_FONT);

        // Starts with absolute cost display; loadLayout may switch to basis points later.
        setDoBasisPoints(false);
    }

    /**
     * restore Font, Basis Points, Linked, and column widths from the layout
     * @param layoutID
     * @param layout
     */
    @SuppressWarnings("boxing") @Override public void loadLayout(String layoutID, SettingsData layout) {
        // Restoring runs in this order: font, basis-points flag and button state, link value, then
        // column widths. The DisplayCost button is dereferenced here, so a toolbar definition
        // without that toggle button would fail at this point.
        Font font = layout.getFont(layoutID + "Font", DEFAULT_FONT);
        fontChanged(font);

        doBasisPoints = layout.getBoolean(layoutID + "BasisPoints", false);
        setDoBasisPoints(doBasisPoints);
        displayCostButton.setSelected(doBasisPoints);

        // A link value of 1 is used when the layout has none stored.
        int linkedValue = layout.getInt(layoutID + "Linked", 1);
        setLinked(linkedValue);

        // Column count 0 (nothing saved) skips width restoring entirely.
        int colCount = layout.getInt(layoutID + COLUMN_COUNT, 0);

        System.out.println("Read Column Count " + colCount);
        if (colCount > 0) {
            for (int i = 0; i < colCount; i++) {
                // Widths of 0 or less are treated as not saved and leave that column's current
                // preferred width untouched.
                int width = layout.getInt(layoutID + COLUMN_WIDTH + i, 0);
                if (width > 0) {
                    table.getColumnModel().getColumn(i).setPreferredWidth(width);
                }
            }
        }

    }

    /**
     * store Font, Basis Points, Linked, and column widths in the layout
     * @param layoutID
     * @param layout
     */
    @SuppressWarnings("boxing") @Override public void saveLayout(String layoutID, SettingsData layout) {
        // Writes the same keys loadLayout reads. Column widths are saved from each column's actual
        // width and restored as preferred widths.
        layout.putFont(layoutID + "Font", getFont());
        layout.putBoolean(layoutID + "BasisPoints", doBasisPoints);
        int linked = getLinked();
        layout.putInt(layoutID + "Linked", linked);
        TableColumnModel columnModel = table.getColumnModel();
        int columns = columnModel.getColumnCount();
        layout.putInt(layoutID + COLUMN_COUNT, columns);
        System.out.println("Saved Column Count " + columns);
        for (int i = 0; i < columns; i++) {
            TableColumn tableCol = columnModel.getColumn(i);
            layout.putInt(layoutID + COLUMN_WIDTH + i, tableCol.getWidth());
        }
    }

    /**
     * Link state is held by the link button, not by this view.
     */
    public int getLinked() {
        return linkButton.getLinkedValue();
    }

    public void setLinked(int linked) {
        linkButton.setLinked(linked);
    }

    /**
     * sets display toggle based on selection
     * @param doBasisPoints
     */
    public void setDoBasisPoints(boolean doBasisPoints) {
        // Pushes the flag to the table before recording it here, so saveLayout stores the mode the
        // table is showing.
        table.setDoBasisPoints(doBasisPoints);
        this.doBasisPoints = doBasisPoints;
    }

    /**
     * Returns the shared static list itself, including any null entries for unresolved field IDs.
     */
    public List<ILFieldID> getRequiredFields() {
        return requiredFields;
    }

    /**
     * highlighting listener for custom grid lines
     */
    class MyHighlightListener implements HighlightingListener {
        @Override public void highlightingEventHandler(HighlightingEvent event) {
            HitType hitType = null;
            if (event.getHitType() == HitType.CUSTOM_GRID_LINE) {
                Point p = event.getAbsoluteLocation();
                p = event.getPoint();
                double value = event.getValue();
                hitType = event.getHitType();

            }
        }
    }

    /**
     * mouse move listener for dragging grid lines
     */
    @SuppressWarnings("rawtypes") class SelectedGridLineMouseMoveListener implements HitTestListener {
        /**
         * Runs on every mouse move over the chart, but acts only between a mouse-down on a grid
         * line and the matching mouse-up.
         */
        @SuppressWarnings("boxing") @Override public void hitTestEventHandler(HitTestEvent event) {
            Point point = event.getAbsoluteLocation();
            if (event.getSource() instanceof Chart) {
                Chart inChart = (Chart) event.getSource();
                if (currentGridLine != null) {
                    double newValue = inChart.getAxisX().pixelToValue(point.x);
                    // The pointer's x value is clamped to at least 32, so dragging left of that
                    // point acts as if the pointer were at 32.
                    int bar = 32;
                    newValue = Math.max(bar, newValue);
                    // Needs an editable strategy from mouse-down. The strategy is looked up again
                    // by the line's label on each move.
                    if (newValue > 0 && currentStrategy != null) {
                        currentStrategy = table.getStrategyByName(currentGridLine.getText());
                        // Converts chart points to minutes and offsets by 480 before asking for
                        // the POV. For example, x value 40 gives 40 * 15 = 600 minutes, so
                        // getPOV(120) is read and then stored back with setPOV.
                        int minutes = (int) (newValue * barSize);
                        double pov = currentStrategy.getPOV(minutes - 480);
                        currentStrategy.setPOV(pov);
                    }
                }
            }
        }
    }

    /**
     * Starts a drag when the press lands on a custom grid line. It remembers the line and finds
     * its strategy through the line's text, which plotStrategies sets to the strategy name.
     */
    @SuppressWarnings("rawtypes") class SelectedGridLineMouseDownListener implements HitTestListener {
        @Override public void hitTestEventHandler(HitTestEvent event) {
            if (event.getHitType() == HitType.CUSTOM_GRID_LINE) {
                Object obj = event.getObject();
                if (obj instanceof CustomGridLine) {
                    CustomGridLine line = (CustomGridLine) obj;
                    currentGridLine = line;
                    // Dereferences the lookup result directly, so every grid line label must match
                    // a strategy name in the table.
                    currentStrategy = table.getStrategyByName(line.getText());
                    // Only strategies with an editable POV are kept as current.
                    if (!currentStrategy.isPOVEditable()) {
                        currentStrategy = null;
                    }
                }
            }
        }
    }

    @SuppressWarnings("rawtypes") class SelectedGridLineMouseUpListener implements HitTestListener {
        /**
         * Ends a drag and always clears both pieces of drag state, even when the release does not
         * land on a grid line.
         */
        @SuppressWarnings("boxing") @Override public void hitTestEventHandler(HitTestEvent event) {
            Point point = event.getAbsoluteLocation();
            if (event.getSource() instanceof Chart) {
                Chart inChart = (Chart) event.getSource();
                Object obj = event.getObject();
                if (obj instanceof CustomGridLine) {
                    CustomGridLine line = (CustomGridLine) obj;
                    // Drops the released line at the pointer's x value, clamped to at least 32 the
                    // same way as the move handler.
                    double newValue = inChart.getAxisX().pixelToValue(point.x);
                    int bar = 32;
                    newValue = Math.max(bar, newValue);
                    line.setValue(newValue);
                    double maxValue = 0;
                    CustomGridLineCollection gridLineCollection = inChart.getAxisX().getCustomGridLines();
                    for (CustomGridLine gridLine : gridLineCollection) {
                        double value = gridLine.getValue();
                        maxValue = Math.max(value, maxValue);

                    }
                    // Rebuilds the chart from the stored bars. plotStrategies removes and redraws
                    // all grid lines from the strategies' fill times, so the line's dropped
                    // position lasts only until that rebuild runs.
                    populateChart(getBarCollection());
                }
            }
            currentGridLine = null;
            currentStrategy = null;
        }
    }

    /**
     * Plots against the symbol data last set by fireSymbolChanged.
     */
    private void populateChart(final BarCollection barColl) {
        populateChart(barColl, symbolData);
    }

    /**
     * plots bars onto chart
     * @param barColl
     * @param symbolData
     */
    private void populateChart(final BarCollection barColl, final SymbolData symbolData) {
        // The chart work is queued on the Swing event thread. The surrounding catch covers only
        // the scheduling, so exceptions inside run() do not reach it.
        try {
            SwingUtilities.invokeLater(new Runnable() {
                @Override public void run() {
                    // Checked when the task runs, so a chart nulled by cleanup, a missing bar
                    // collection or missing symbol data all end the update silently.
                    if (chart == null || barColl == null || symbolData == null) { return; }

                    // Reads the attribute registered as "MinSinceOpen" in the static block; it
                    // supplies the market start used to detect the opening bar.
                    MinSinceOpenAD marketTimeAD = (MinSinceOpenAD) symbolData.getAttribute(3855);
                    chart.getData().clear();
                    if (barColl.size() > 0) {
                        // Seven series are allocated to match the slot constants 0 to 6. An empty
                        // bar collection leaves the chart with its data cleared and no series set
                        // up.
                        chart.getData().setSeries(7);

                        chart.getSeries().get(MARKET_STUDY_ID).setPane(chart.getPanes().get(0));
                        chart.getSeries().get(MARKET_STUDY_ID).setGallery(Gallery.AREA);
                        chart.getSeries().get(MARKET_STUDY_ID).setText("Market");
                        chart.getSeries().get(MARKET_STUDY_ID).setFillMode(FillMode.GRADIENT);
                        chart.getSeries().get(MARKET_STUDY_ID).setColor(new Color(0x10637B));
                        chart.getSeries().get(MARKET_STUDY_ID).setAlternateColor(new Color(0x214A));
                        chart.getSeries().get(ER_HIGH).setGallery(Gallery.LINES);
                        chart.getSeries().get(ER_HIGH).setText("ER High");
                        chart.getSeries().get(ER_HIGH).setColor(Color.RED);
                        chart.getSeries().get(ER_MID).setGallery(Gallery.LINES);
                        chart.getSeries().get(ER_MID).setText("ER Mid");
                        chart.getSeries().get(ER_MID).setColor(Color.YELLOW);
                        chart.getSeries().get(ER_LOW).setGallery(Gallery.LINES);
                        chart.getSeries().get(ER_LOW).setText("ER Low");
                        chart.getSeries().get(ER_LOW).setColor(Color.GREEN);
                        chart.getSeries().get(LAST_PRICE).setGallery(Gallery.LINES);
                        chart.getSeries().get(LAST_PRICE).setText("Last Price");
                        chart.getSeries().get(VOLUME_STUDY_ID).setPane(chart.getPanes().get(1));
                        chart.getSeries().get(VOLUME_STUDY_ID).setGallery(Gallery.BAR);
                        chart.getSeries().get(VOLUME_STUDY_ID).setText("Volume");

                        chart.getSeries().get(FIFTEEN_MIN_VOLUME_ID).setPane(chart.getPanes().get(1));
                        chart.getSeries().get(FIFTEEN_MIN_VOLUME_ID).setGallery(Gallery.BAR);
                        chart.getSeries().get(FIFTEEN_MIN_VOLUME_ID).setText("Profile");

                        // The chart's own x-axis grids are hidden, so only the strategy grid lines
                        // and session shading mark the x axis.
                        chart.getAxisX().getGrids().getMinor().setVisible(false);
                        chart.getAxisX().getGrids().getMajor().setVisible(false);

                        ValueFormat valueFormat = new ValueFormat();
                        valueFormat.setCustomFormat(",###");
                        chart.getSeries().get(VOLUME_STUDY_ID).getAxisY().setLabelsFormat(valueFormat);

                        // xAxisDates records one calendar per plotted bar. plotStrategies then
                        // appends projected times, and the profile and shading loops read it by
                        // point index.
                        List<BarData> barDataList = barColl.getList();
                        //reset list of xAxisDates
                        List<Calendar> xAxisDates = new ArrayList<>();

                        int numBars = barDataList.size();
                        double min = Double.MAX_VALUE;
                        double max = 0;
                        double volMin = Double.MAX_VALUE;
                        double volMax = 0;

                        chart.getData().setPoints(numBars);
                        for (int i = 0; i < numBars; i++) {
                            BarData bar = null;
                            if (i < barDataList.size()) {
                                bar = barDataList.get(i);
                            }
                            if (bar != null) {
                                // The open bar is searched for only while the index is still -1,
                                // so the first bar that MarketHours reports as the market's first
                                // bar is kept. HistoryListener resets the index for each new
                                // history; rebuilds from size, side or strategy changes keep the
                                // earlier index.
                                if (i > 0 && getMarketOpenIndex() < 0) {
                                    BarData barPrev = barDataList.get(i - 1);
                                    boolean isOpenBar = MarketHours.isFirstBarOfMarket(bar.getTime(), barPrev.getTime(), marketTimeAD.getStartOfMarket());
                                    if (isOpenBar) {
                                        setMarketOpenIndex(i);
                                    }

                                }
                                // Overwritten on each bar, so after the loop it holds the last
                                // non-null bar. plotStrategies uses it to decide whether anything
                                // was plotted.
                                setLastBar(bar);
                                volMin = Math.min(volMin, bar.getVolume());
                                volMax = Math.max(volMax, bar.getVolume());
                                min = Math.min(min, bar.getCloseDouble());
                                max = Math.max(max, bar.getCloseDouble());
                                String date = dateFormat.format(bar.getTime().getTime());
                                // Close prices fill the market area series; the running min and
                                // max of the closes are applied as the range pane's y-axis bounds.
                                chart.getData().getY().set(MARKET_STUDY_ID, i, bar.getCloseDouble());

                                // Series 1 and 3 are the ER_LOW and ER_HIGH slots. Setting their
                                // panes' bounds here lets plotStrategies widen them further with
                                // projected lows and highs.
                                chart.getSeries().get(1).getPane().getAxisY().setMin(min);
                                chart.getSeries().get(3).getPane().getAxisY().setMax(max);

                                chart.getData().getY().set(VOLUME_STUDY_ID, i, bar.getVolume());

                                chart.getAxisX().getLabels().set((short) i, date);
                                xAxisDates.add(bar.getTime());
                            }
                        }

                        chart.getView3D().setEnabled(true);

                        // Must run before the profile loop. It adds the projected points and their
                        // times, and the profile and shading loops then cover those points too.
                        plotStrategies(symbolData, chart, xAxisDates);
                        //get volume from ave profile and plot
                        int numPoints = chart.getData().getPoints();
                        // Fills the profile series for every point, historical and projected, from
                        // the symbol's average volume profile at that bar's clock time. It relies
                        // on xAxisDates having one entry per chart point.
                        for (int i = 0; i < numPoints; i++) {
                            Calendar cal = xAxisDates.get(i);
                            if (cal != null) {
                                int hour = cal.get(Calendar.HOUR_OF_DAY);
                                int minute = cal.get(Calendar.MINUTE);
                                // Worked example with the market opening at 9:30: a bar stamped
                                // 10:00 maps to profile interval 1, and its volume is the
                                // 60-period average volume times the normalized percent for that
                                // interval.
                                long profileVolume = getProfileVolumeAtTime(symbolData, hour, minute);
                                chart.getData().getY().set(FIFTEEN_MIN_VOLUME_ID, i, profileVolume);
                                volMin = Math.min(volMin, profileVolume);
                                volMax = Math.max(volMax, profileVolume);
                            }
                        }
                        // Session shading is redrawn after all points exist, so projected points
                        // past the last bar are shaded as well.
                        paintSessionBackground(symbolData, chart, xAxisDates);

                    }

                }
            });

        } catch (Exception e) {
            // Scheduling failures are printed and the chart is left as it was.
            e.printStackTrace();
        }

    }

    /**
     * A listener that receives the bars requested for the pretrade chart
     */
    @SuppressWarnings("boxing") class HistoryListener implements NHistoryListener {
        /**
         * Each request gets its own listener holding that request's symbol data. The returned bars
         * are plotted against it rather than against the view's current symbolData field.
         */
        SymbolData symbolData;

        public HistoryListener(SymbolData symbolData) {
            this.symbolData = symbolData;
        }

        @Override public void historyReturned(SymbologyInfo symbologyInfo, NHistoryRequest barHistoryRequestOptions, NHistoryReturnedEvent e) {
            // The open index is reset before plotting so populateChart searches the new bars
            // afresh. The collection is stored so later size, side or strategy changes can replot
            // it.
            setMarketOpenIndex(-1);
            setBarCollection(e.getBarCollection());
            populateChart(e.getBarCollection(), symbolData);
        }

    }

    /**
     * get the profile volume for the 15 minute bar at the given time
     * @param symbolData
     * @param hour
     * @param minute
     * @return profile volume, or 0 outside the market
     */
    private long getProfileVolumeAtTime(SymbolData symbolData, int hour, int minute) {
        // All three attributes are cast without checks, so the symbol data must carry the
        // MinSinceOpen, VolAvg60 and VolAvePctW fields registered in the static block.
        MinSinceOpenAD marketTimeAD = (MinSinceOpenAD) symbolData.getAttribute(3855);
        LongAD sadVolAve60 = (LongAD) symbolData.getAttribute(12040);
        VolAvePer15MinProfileAD volAveProfileAD = (VolAvePer15MinProfileAD) symbolData.getAttribute(3856);

        long volume = 0;
        //find interval for this bar
        int marketStartHour = marketTimeAD.getStartOfMarket().get(Calendar.HOUR_OF_DAY);
        int marketStartMinute = marketTimeAD.getStartOfMarket().get(Calendar.MINUTE);
        int barsAtTime = hour * 4 + (minute / 15);
        int barsAtOpen = (marketStartHour) * 4 + (marketStartMinute / 15);

        // The interval index is the quarter-hour gap minus one, so with a 9:30 open a 9:45 bar
        // maps to 0 and a 10:00 bar to 1. Only the upper end is checked against the profile size;
        // a gap past the list's end returns 0 and prints a message.
        int bar = (barsAtTime - barsAtOpen) - 1;

        //only find volume if we are in the market
        if (bar < volAveProfileAD.getAverageVolumeList().size()) {
            double normalizationFactor = volAveProfileAD.getNormalizedVolumePercentAtInterval(bar);
            volume = (long) (sadVolAve60.getLongValue() * normalizationFactor);
        } else {
            System.out.println("Bar time " + hour + ":" + minute + " is not within the market");
        }
        return volume;
    }

    /**
     * Bars from the most recent history reply; clear and clearKeepSize set it to null. It is
     * shared by the drag handler and the size, side and strategy callbacks, which all replot it.
     */
    private BarCollection barCollection;
    private BarData lastBar = null;
    /**
     * Index of the first bar of the market session, with -1 meaning not yet found; set by
     * populateChart and reset by HistoryListener.
     */
    private int marketOpenIndex = -1;

    private void setBarCollection(BarCollection barCollection) {
        this.barCollection = barCollection;
    }

    private BarCollection getBarCollection() {
        return barCollection;
    }

    public void setMarketOpenIndex(int index) {
        marketOpenIndex = index;
    }

    public int getMarketOpenIndex() {
        return marketOpenIndex;
    }

    /**
     * gets the index of the last bar in barCollection
     * @return last bar index value, or 0 without bars
     */
    public int getStrategyStartPoint() {
        // The projections start at the last historical point. A null collection gives 0, and an
        // empty but non-null one gives -1.
        int startPoint = 0;
        if (barCollection != null) {
            startPoint = barCollection.size() - 1;
        }
        return startPoint;
    }

    /**
     * Last non-null bar seen by the latest populateChart pass; it stays null until a pass plots at
     * least one bar.
     */
    public BarData getLastBar() {
        return lastBar;
    }

    public void setLastBar(BarData barData) {
        lastBar = barData;
    }

    /**
     * shades alternating market sessions on the x axis
     * @param symbolData
     * @param chart
     * @param xAxisDates
     */
    private void paintSessionBackground(SymbolData symbolData, Chart chart, List<Calendar> xAxisDates) {
        // Removes every existing section before rebuilding, so repeated rebuilds do not stack
        // shading.
        AxisSectionCollection sectionCollection = chart.getAxisX().getSections();
        chart.getAxisX().getSections().removeAll(sectionCollection);
        //find all of the sessions and paint them alternating colors
        int sessionIndex = 1;

        // The session detector checks a calendar against the market start using a 15-minute bar
        // length, which is written separately from barSize.
        MinSinceOpenAD minSinceOpenAD = (MinSinceOpenAD) symbolData.getAttribute(3855);
        int numPoints = chart.getData().getPoints();
        // activeSession marks an open, not yet added section. Each market start closes the open
        // section at that point.
        boolean activeSession = false;
        AxisSection section = null;
        int i = 0;
        for (; i < numPoints; i++) {
            Calendar cal = xAxisDates.get(i);

            if (cal != null) {
                // sessionIndex starts at 1 and rises at each market start; only even values open a
                // shaded section. The first, third and fifth sessions are therefore shaded, and
                // the ones between them are left plain.
                boolean isMarketStart = minSinceOpenAD.isFirstBarInMarket(cal, 15);
                if (isMarketStart) {
                    if (activeSession && section != null) {
                        section.setTo(i);
                        chart.getAxisX().getSections().add(section);
                        activeSession = false;
                    }

                    sessionIndex++;

                    if (sessionIndex % 2 == 0) {
                        activeSession = true;
                        section = new AxisSection();
                        // Shading starts one point after the opening bar and, when the next
                        // session begins, ends at that session's opening point.
                        section.setFrom(i + 1);
                        section.setBackColor(new Color(0xFFFFCC));
                        section.getGrids().getMajor().setVisible(false);
                        section.getGrids().getMinor().setVisible(false);
                    }
                }
            }

        }
        // A session still open at the end is closed at numPoints, the loop's final value of i.
        if (activeSession && section != null) {
            section.setTo(i);
            chart.getAxisX().getSections().add(section);
            activeSession = false;
        }
    }

    /**
     * Exposes the hidden strategy that models the whole order from time zero; plotStrategies and
     * the export read their numbers from it.
     */
    public Strategy getZeroTimeStrategy() {
        return zeroTimeStrategy;
    }

    public String getSymbolString() {
        // Returns the symbol as the field displays it, which may differ from the string used to
        // subscribe.
        return symbolTextField.getDisplaySymbolString();
    }

    /**
     * export pretrade data to an Excel sheet and open it
     */
    public void exportPretradeData() {
        try {
            // Always writes "temp.xls" in the working directory, so each export replaces the
            // previous file.
            @SuppressWarnings("resource") File file = new File("temp.xls");
            FileWriter out = new FileWriter(file);

            // The sheet layout is fixed. Rows 0 to 11 hold labelled inputs with blank rows 2 and
            // 12, row 13 holds the column headers, and data starts at row 14.
            HSSFWorkbook workbook = new HSSFWorkbook();
            HSSFSheet sheet = workbook.createSheet();
            HSSFRow row = null;
            HSSFCell cell = null;

            int curRow = 0;

            row = sheet.createRow(curRow++);//0
            row.createCell(0).setCellValue("VolAve60");
            row.createCell(1).setCellValue(zeroTimeStrategy.getVolAve60());
            row = sheet.createRow(curRow++);//1
            row.createCell(0).setCellValue("Order Size");
            row.createCell(1).setCellValue(zeroTimeStrategy.getOrderSize());
            // Advancing the counter without creating a row leaves a blank separator row; the
            // trailing numbers on the createRow lines give the resulting row index.
            curRow++;
            row = sheet.createRow(curRow++);//3
            row.createCell(0).setCellValue("Last");
            row.createCell(1).setCellValue(zeroTimeStrategy.getLast());
            row = sheet.createRow(curRow++);//4
            row.createCell(0).setCellValue("Ask");
            row.createCell(1).setCellValue(zeroTimeStrategy.getAsk());
            row = sheet.createRow(curRow++);//5
            row.createCell(0).setCellValue("Bid");
            row.createCell(1).setCellValue(zeroTimeStrategy.getBid());

            row = sheet.createRow(curRow++);//6
            row.createCell(0).setCellValue("A1");
            row.createCell(1).setCellValue(zeroTimeStrategy.getA1());
            row = sheet.createRow(curRow++);//7
            row.createCell(0).setCellValue("A2");
            row.createCell(1).setCellValue(zeroTimeStrategy.getA2());
            row = sheet.createRow(curRow++);//8
            row.createCell(0).setCellValue("A3");
            row.createCell(1).setCellValue(zeroTimeStrategy.getA3());
            row = sheet.createRow(curRow++);//9
            row.createCell(0).setCellValue("B1");
            row.createCell(1).setCellValue(zeroTimeStrategy.getB1());

            row = sheet.createRow(curRow++);//10
            row.createCell(0).setCellValue("MI Volume");
            row.createCell(1).setCellValue(zeroTimeStrategy.getMIVolume());
            row = sheet.createRow(curRow++);//11
            row.createCell(0).setCellValue("MI Volatility");
            row.createCell(1).setCellValue(zeroTimeStrategy.getMIVolatility());
            curRow++;
            // Column 1 of the header row is the first one filled, so column 0 stays empty. Columns
            // 4, 5 and 9 are skipped, which leaves gaps between the profile block, the per-minute
            // block and the cost block.
            row = sheet.createRow(curRow++);//13
            row.createCell(1).setCellValue("Period");
            row.createCell(2).setCellValue("Profile");
            row.createCell(3).setCellValue("Normalized Profile");
            row.createCell(6).setCellValue("Time");
            row.createCell(7).setCellValue("Period");
            row.createCell(8).setCellValue("% per min");
            row.createCell(10).setCellValue("POV");
            row.createCell(11).setCellValue("Spread Cost");
            row.createCell(12).setCellValue("Spread Cost (BPS)");
            row.createCell(13).setCellValue("Market Impact");
            row.createCell(14).setCellValue("Market Impact (BPS)");
            row.createCell(15).setCellValue("Total Cost");
            row.createCell(16).setCellValue("Total Cost (BPS)");
            row.createCell(17).setCellValue("Timing Risk");
            row.createCell(18).setCellValue("Timing Risk (BPS)");
            row.createCell(19).setCellValue("ER Low");
            row.createCell(20).setCellValue("ER Mid");
            row.createCell(21).setCellValue("ER High");
            row.createCell(22).setCellValue("Time To Fill");

            // Both blocks below start at row 14 and share rows. getRow is tried first so the
            // per-minute columns are added to rows the profile block already created.
            VolAvePer15MinProfileAD volAveProfileAD = zeroTimeStrategy.getVolAveProfile();
            List<Long> profileList = volAveProfileAD.getAverageVolumeList();
            curRow = 14;
            int interval = 0;
            // One row per 15-minute profile interval, listing the interval index, the average
            // volume and its normalized percent.
            for (Long element : profileList) {
                long profileVolume = element.longValue();
                row = sheet.getRow(curRow);

                if (row == null) {
                    row = sheet.createRow(curRow);
                }
                row.createCell(1).setCellValue(interval);
                row.createCell(2).setCellValue(profileVolume);
                row.createCell(3).setCellValue(volAveProfileAD.getNormalizedVolumePercentAtInterval(interval));

                curRow++;
                interval++;
            }

            // One row per market minute. The per-minute block is usually much longer than the
            // profile block, so rows past the profile's end are created fresh.
            curRow = 14;
            int minutes = zeroTimeStrategy.getTotalMarketMinutes();
            for (int i = 0; i < minutes; i++) {
                row = sheet.getRow(curRow);
                if (row == null) {
                    row = sheet.createRow(curRow);
                }

                double percent = volAveProfileAD.getNormalizedVolumePercentAtMinute(i);
                interval = 0;
                // Minute i falls in interval i / 15, so minutes 0 to 14 give 0, and 15 to 29 give
                // 1.
                if (i != 0) {
                    interval = i / 15;
                }
                row.createCell(6).setCellValue(i + 1);
                row.createCell(7).setCellValue(interval);
                row.createCell(8).setCellValue(percent);
                row.createCell(10).setCellValue(zeroTimeStrategy.getPOV(i));
                // The POV for this minute drives every cost, risk, range and fill-time column in
                // the row. Spread cost does not take it, so its two columns repeat the same value
                // on every row.
                double pov = zeroTimeStrategy.getPOV(i);
                row.createCell(11).setCellValue(zeroTimeStrategy.getSpreadCost(false));
                row.createCell(12).setCellValue(zeroTimeStrategy.getSpreadCost(true));
                row.createCell(13).setCellValue(zeroTimeStrategy.getMarketImpact(pov, false));
                row.createCell(14).setCellValue(zeroTimeStrategy.getMarketImpact(pov, true));
                row.createCell(15).setCellValue(zeroTimeStrategy.getTotalCost(pov, false));
                row.createCell(16).setCellValue(zeroTimeStrategy.getTotalCost(pov, true));
                row.createCell(17).setCellValue(zeroTimeStrategy.getTimingRisk(pov, false));
                row.createCell(18).setCellValue(zeroTimeStrategy.getTimingRisk(pov, true));
                Range range = zeroTimeStrategy.getExpectedRange(pov);
                row.createCell(19).setCellValue(range.getLow());
                row.createCell(20).setCellValue(range.getMidpoint());
                row.createCell(21).setCellValue(range.getHigh());
                // Fill time in minutes is split into hours and minutes; for example, 135 becomes
                // "2h 15m".
                long timeToFillMinutes = zeroTimeStrategy.getTimeToFill(pov);
                long ttfHour = timeToFillMinutes / 60;
                long ttfMin = timeToFillMinutes % 60;

                row.createCell(22).setCellValue(ttfHour + "h " + ttfMin + "m");
                curRow++;
            }
            // The workbook is written through its own stream. The FileWriter opened on the same
            // file is closed in the finally block, and the file is then opened with the desktop's
            // default handler.
            if (workbook != null) {
                try (FileOutputStream outfile = new FileOutputStream(file)) {
                    workbook.write(outfile);
                } finally {
                    out.close();
                }
                // Desktop.open hands the file to the platform's registered handler for .xls files.
                Desktop.getDesktop().open(file);
            }
        } catch (Exception e) {
            // Any failure while building, writing or opening the file is printed and the export is
            // abandoned.
            e.printStackTrace();
        }

    }

    /**
     * plot the strategies' expected ranges and their time-to-fill grid lines on the chart
     * @param symbolData
     * @param chart
     * @param xAxisDates
     */
    @SuppressWarnings("boxing") private void plotStrategies(SymbolData symbolData, Chart chart, List<Calendar> xAxisDates) {
        // Extends the chart past the last historical point. It plots the zero-time strategy's
        // range at that point, then each strategy's range for each future bar, labels the new x
        // positions with projected times, and adds one named grid line per strategy at its fill
        // time.
        MinSinceOpenAD minSinceOpenAD = (MinSinceOpenAD) symbolData.getAttribute(3855);

        // Skips everything when no bar has been plotted, since the start point and the prior times
        // come from historical bars.
        if (getLastBar() != null) {
            int start = getStrategyStartPoint();
            // The zero-time strategy's range at POV 0.9999 anchors all three range lines at the
            // last historical point, so the projected lines start from one shared point.
            Range zeroRange = zeroTimeStrategy.getExpectedRange(0.9999);
            chart.getData().getY().set(ER_HIGH, start, zeroRange.getHigh());
            chart.getData().getY().set(ER_MID, start, zeroRange.getMidpoint());
            chart.getData().getY().set(ER_LOW, start, zeroRange.getLow());

            // The longest fill time among all strategies decides how many points the chart is
            // extended by.
            List<Strategy> strategies = table.getStrategies();

            //find longest ttf time
            long longestFillTime = 0;
            for (Strategy strategy : strategies) {
                longestFillTime = Math.max(longestFillTime, strategy.getTimeToFill());
            }

            // The cast applies before the division, so this is integer division of minutes by bar
            // size. For example, a longest fill time of 100 minutes gives 100 / 15 = 6 extra bars,
            // and setPoints becomes start + 7.
            int bar = (int) longestFillTime / barSize;

            //extend the chart by the strategy bars, which take the points after start
            chart.getData().setPoints(start + bar + 1);

            //populate the series with the new points
            for (int barIndex = 1; barIndex <= bar; barIndex++) {
                // Every strategy writes the same three points for each bar, so the range values
                // left on the chart are those of the last strategy in the list. The y-axis bounds
                // are widened across all strategies' lows and highs.
                for (Strategy strategy : strategies) {
                    double pov = strategy.getPOV(barIndex * barSize);

                    double high = strategy.getExpectedRange(pov).getHigh();
                    double low = strategy.getExpectedRange(pov).getLow();

                    chart.getData().getY().set(ER_LOW, start + barIndex, low);
                    chart.getData().getY().set(ER_MID, start + barIndex, strategy.getExpectedAveragePrice(pov));
                    chart.getData().getY().set(ER_HIGH, start + barIndex, strategy.getExpectedRange(pov).getHigh());

                    // Widening uses the lower of the current axis minimum and this low, so earlier
                    // historical bounds are never narrowed.
                    double newLow = Math.min(chart.getSeries().get(1).getAxisY().getMin(), low);
                    chart.getSeries().get(1).getPane().getAxisY().setMin(newLow);

                    double newHigh = Math.max(chart.getSeries().get(3).getAxisY().getMax(), high);
                    chart.getSeries().get(3).getPane().getAxisY().setMax(newHigh);

                }
            }

            //the time is 1 bar after the last bar
            for (int barIndex = 1; barIndex <= bar; barIndex++) {

                //get the date of the prior bar, add strategy minutes
                Calendar priorCal = xAxisDates.get(start + barIndex - 1);
                // Each projected time is built from the entry before it: at first the last
                // historical bar's time, then the time just appended. So this loop needs
                // xAxisDates to hold exactly start + 1 entries on entry.
                int hour = priorCal.get(Calendar.HOUR_OF_DAY);
                int minute = priorCal.get(Calendar.MINUTE);
                // Only the hour and minute are copied onto the current date, then one bar length
                // is added; 15:45 becomes 16:00.
                Calendar cal = Calendar.getInstance();
                cal.set(Calendar.HOUR_OF_DAY, hour);
                cal.set(Calendar.MINUTE, minute);
                cal.set(Calendar.SECOND, 0);
                cal.add(Calendar.MINUTE, barSize);

                //If it is not in the market then set the date to be the open of the market
                if (!minSinceOpenAD.isTimeInMarket(cal)) {
                    // A time that falls outside the market is moved to the market start plus one
                    // bar, for example the first bar after the open.
                    cal.setTimeInMillis(minSinceOpenAD.getStartOfMarketGMT());
                    cal.add(Calendar.MINUTE, barSize);
                }

                // Appending keeps xAxisDates aligned with point indexes for the profile and
                // shading loops that run after this method.
                xAxisDates.add(cal);
                String date = dateFormat.format(cal.getTime());
                // The x-axis label index is a short, which limits this to point indexes that fit
                // in a short.
                chart.getAxisX().getLabels().set((short) (start + barIndex), date);
            }
            //remove the custom grid lines
            CustomGridLineCollection gridLineCollection = chart.getAxisX().getCustomGridLines();
            // All old strategy lines are removed before new ones are added, so each rebuild shows
            // one line per current strategy.
            for (CustomGridLine line : gridLineCollection) {
                chart.getAxisX().getCustomGridLines().remove(line);
                line = null;
            }

            // Grid-line labels use the axis font family at a fixed plain 9-point size; fontChanged
            // later swaps only the family.
            Font font = chart.getAxisX().getFont();

            Font newFont = new Font(font.getName(), Font.PLAIN, 9);

            int points = chart.getData().getPoints();
            int count = 1;
            for (Strategy strategy : strategies) {
                long fillTime = strategy.getTimeToFill();
                // Fill minutes are offset by 480 before being turned into a chart position. For
                // example, a 60-minute fill gives 540 / 15 = 36.0 points into the chart.
                long minutes_into_chart = 480 + fillTime;//always get the total minutes into the chart
                float index = minutes_into_chart / (float) barSize;
                CustomGridLine line = new CustomGridLine();
                line.setAlignment(StringAlignment.FAR);
                line.setValue(index);
                line.setColor(new Color((50 * count) % 255, (21 * count) % 255, (21 * count) % 255));
                count++;
                line.setWidth(2);
                // The label is the strategy name, which the mouse-down handler uses to find the
                // strategy again.
                line.setText(strategy.getName());//label the line with the strategy name
                line.setFont(newFont);
                // Lines past the chart's last point are clamped to the point count, so a long fill
                // stays at the right edge.
                if (line.getValue() > points) {
                    line.setValue(points);
                }
                chart.getAxisX().getCustomGridLines().add(line);
            }
        }
    }

    /**
     * request today's 15 minute bars for the symbol
     * @param symbolData
     */
    public void requestSymbolHistory(SymbolData symbolData) {
        // 8 hours of 15-minute bars requests 32 bars.
        int hours = HOURS_TO_REQUEST;
        int totalBars = hours * 60 / barSize;

        HistoryListener historyListener = new HistoryListener(symbolData);

        // The history subscriber is fetched from the master user by name and cast without a check.
        HistoryCollection historyCollection = (HistoryCollection) UserData.getMasterUser().getSymbolSubscriber("HistoryCollection");

        // Asks for one intraday day of bars at the view's bar size. The reply arrives later in
        // HistoryListener, not as a return value here.
        HistoryRequestOptions options = new HistoryRequestOptions();
        options.setBarSize(barSize); //15 min bars
        options.setNumOfBars(totalBars);
        options.setTimeInterval(1005);
        options.setIntradayNumOfDays(1);
        options.setFid(1);
        options.setDaysRequest(false);
        // The fid passed to the subscription is read back from the options so the two values
        // always agree.
        historyCollection.subscribeBar(symbolData, options, options.getFid(), null, false, historyListener);
    }

    /**
     * displays message UI
     * @param message
     */
    public void postMessage(String message) {
        // Delegates to the overlay layered above the table and chart.
        viewUI.postMessage(message);
    }

    /**
     * clears message UI
     */
    public void clearMessage() {
        viewUI.clearMessage();
    }

    /**
     * clear chart, order and strategy sizes
     */
    public void clear() {
        // Runs on the Swing event thread. It drops the stored bars, empties the chart and resets
        // every strategy, including its order size.
        SwingUtilities.invokeLater(new Runnable() {
            @Override public void run() {
                setBarCollection(null);
                chart.getData().clear();
                resetStrategies(false);
            }
        });

    }

    /**
     * clear chart and strategy table values, leaving order size
     */
    private void clearKeepSize() {
        // Same as clear but passes true to reset, so strategies keep their order size across a
        // symbol change.
        SwingUtilities.invokeLater(new Runnable() {
            @Override public void run() {
                setBarCollection(null);
                chart.getData().clear();
                resetStrategies(true);
            }
        });
    }

    /**
     * reset all strategies, optionally keeping the order size
     */
    @SuppressWarnings("boxing") public void resetStrategies(boolean keepSize) {
        // Only strategies listed in the table are reset; the hidden zero-time strategy is not
        // among them unless the table holds it.
        List<Strategy> strategies = table.getStrategies();
        for (Strategy strategy : strategies) {
            strategy.reset(keepSize);
        }
    }

    /**
     * call clearKeepSize and change Symbol
     */
    @Override public void symbolChanged(String newSubscribeSymbol) {
        // Clears the old chart and strategy values before subscribing, so the old symbol's numbers
        // are not shown while the new data loads.
        clearKeepSize();

        SymbologyInfo symInfo = new SymbologyInfo(newSubscribeSymbol);
        // Registers a listener for the new symbol with the portfolio; that listener holds this
        // view and is the route by which the new symbol's data comes back.
        UserData.getMasterUser().getPortfolio().addSymbolChangedListener(symInfo, new PretradeSymbolChangeListener(this));
    }

    /**
     * change listener for the order size spinner
     */
    class SizeSpinnerChangeListener implements ChangeListener {
        @Override public void stateChanged(ChangeEvent e) {
            // Only Integer values are acted on. The linked size holder is updated before local
            // listeners, passing this view as the source.
            JSpinner spinner = (JSpinner) e.getSource();
            Object value = spinner.getValue();
            if (value instanceof Integer) {
                int size = ((Integer) value).intValue();

                // The link is optional; with none set, the size change stays within this view's
                // own listeners.
                if (pretradeSizeLink != null) {
                    pretradeSizeLink.setSize(PretradeView.this, size);
                }

                fireOrderSizeChanged(size);

            }

        }

    }

    /**
     * action listener for order side dropdown
     */
    class SideActionListener implements ActionListener {
        @Override public void actionPerformed(ActionEvent ae) {
            // Unboxes the selection directly, so the combo box must hold only the Integer sides
            // set up in init.
            JComboBox comboBox = (JComboBox) ae.getSource();
            Integer side = (Integer) comboBox.getSelectedItem();

            fireOrderSideChanged(side.intValue());
        }

    }

    /**
     * Target changes do not affect this view.
     */
    @Override public void targetChanged(NTarget newTarget) {
    }

    /**
     * The spinner step comes from the order-entry default size for the symbol's exchange set,
     * falling back to 1 when none is configured.
     */
    private void setSizeSpinnerIncrement(SymbolData symbolData) {
        String setId = OrderEntryDefaults.getSecurityAndExchangeSetID(symbolData.getExchangeInt());
        final OrderEntryDefaults oeDefaults = OESettingsData.getDefaults();

        final int sizeIncrement = CustomDefaultsUtil.getIntProperty(symbolData, oeDefaults, setId, "oe.default.size", 1);
        SpinnerNumberModel model = (SpinnerNumberModel) sizeSpinner.getModel();
        model.setStepSize(sizeIncrement);
        System.out.println("Setting step size to " + model.getStepSize());
    }

    /**
     * add listener to listener list
     * @param symbolListener
     */
    public void addSymbolChangeListener(SymbolUpdateListener symbolListener) {
        symbolListeners.add(symbolListener);
    }

    /**
     * remove listener from list
     * @param symbolListener
     */
    public void removeSymbolChangeListener(SymbolUpdateListener symbolListener) {
        symbolListeners.remove(symbolListener);
    }

    /**
     * set symbol data, size spinner step size, and notify listeners
     * @param symbolData
     */
    public void fireSymbolChanged(SymbolData symbolData) {
        // Stores the data before notifying listeners, so any chart rebuild they trigger plots
        // against the new symbol.
        this.symbolData = symbolData;
        setSizeSpinnerIncrement(symbolData);

        // Each listener receives the same data object in registration order: first the zero-time
        // strategy, then the table.
        for (SymbolUpdateListener listener : symbolListeners) {
            listener.symbolUpdate(symbolData);
        }
    }

    /**
     * add listener to listener list.  if sizespinner isn't null, the listener is told the current size
     * @param listener
     */
    public void addOrderSizeChangeListener(PretradeOrderSizeListener listener) {
        // New listeners get the current size at once, with a null source. Registrations made
        // before the spinner exists get no initial value.
        if (sizeSpinner != null) {
            Integer size = (Integer) sizeSpinner.getValue();
            listener.pretradeOrderSizeChanged(null, size.intValue());
        }

        orderSizeListeners.add(listener);
    }

    /**
     * remove listener from list
     * @param listener
     */
    public void removeOrderSizeChangeLisetner(PretradeOrderSizeListener listener) {
        orderSizeListeners.remove(listener);
    }

    /**
     * notify all listeners
     * @param size
     */
    public void fireOrderSizeChanged(int size) {
        // Passes this view as the source, unlike the null source used for the initial value on
        // registration.
        for (PretradeOrderSizeListener listener : orderSizeListeners) {
            listener.pretradeOrderSizeChanged(this, size);
        }
    }

    /**
     * add listener to list, if side box isn't null, the listener is told the current side
     * @param listener
     */
    public void addOrderSideChangeListener(OrderSideListener listener) {
        // Mirrors the size registration: the current side is sent at once whenever the combo box
        // exists.
        if (sideBox != null) {
            Integer side = (Integer) sideBox.getModel().getSelectedItem();
            listener.orderSideChanged(side.intValue());
        }

        orderSideListeners.add(listener);
    }

    /**
     * remove listener from list
     * @param listener
     */
    public void removeOrderSideChangeLisetner(OrderSideListener listener) {
        orderSideListeners.remove(listener);
    }

    /**
     * notify all listeners of value change
     * @param side
     */
    public void fireOrderSideChanged(int side) {
        // Every registered listener, including this view, receives the new side; this view's copy
        // replots the chart.
        for (OrderSideListener listener : orderSideListeners) {
            listener.orderSideChanged(side);
        }
    }

    /**
     * populate chart when strategy changed
     */
    @Override public void strategyChanged() {
        // All three callbacks replot the stored bars against the current symbol data; each returns
        // early when no bars have arrived.
        populateChart(getBarCollection());
    }

    /**
     * populate chart when side changed
     */
    @Override public void orderSideChanged(int side) {
        populateChart(getBarCollection());
    }

    @Override public void pretradeOrderSizeChanged(Object source, int size) {
        populateChart(getBarCollection());
    }

    /**
     * Detaches the drag listeners and empties the chart, then nulls it so queued populateChart
     * tasks end at their null check. It also disposes the symbol field, empties all three listener
     * lists and drops the size link.
     */
    @Override public void cleanup() {
        if (chart != null) {
            chart.removeMouseDownListener(selectedGLMouseDownListener);
            chart.removeMouseUpListener(selectedGLMouseUpListener);
            chart.removeMouseMoveListener(selectedGLMouseMoveListener);
            chart.getData().clear();
            chart = null;
        }
        symbolTextField.dispose();
        orderSideListeners.clear();
        orderSizeListeners.clear();
        symbolListeners.clear();

        removePretradeSizeLink();
    }

    /**
     * Only one size link is held; a new one replaces the old, and cleanup sets it to null.
     */
    public void setPretradeSizeLink(PretradeSizeLink link) {
        pretradeSizeLink = link;
    }

    public void removePretradeSizeLink() {
        pretradeSizeLink = null;
    }

    /**
     * Setting the spinner value fires SizeSpinnerChangeListener, so the new size reaches the link
     * and all size listeners.
     */
    public void setOrderSize(int size) {
        sizeSpinner.setValue(size);
    }

    /**
     * Simply delegates to the superclass; saveLayout stores this font.
     */
    @Override public Font getFont() {
        return super.getFont();
    }

    /**
     * update fonts
     * @param font
     */
    @Override public void fontChanged(Font font) {
        // The old axis fonts are read first so that only the family changes, while each axis keeps
        // its style and size. This needs the chart and the table to exist, so cleanup's nulling of
        // the chart must come after any font change.
        Font oldXFont = chart.getAxisX().getFont();
        Font oldYFont = chart.getAxisY().getFont();

        setFont(font);
        table.setFont(font);
        table.getTableHeader().setFont(font);
        FontMetrics metrics = table.getFontMetrics(font);
        // Row height follows the new font's metrics so rows neither clip nor pad the text.
        table.setRowHeight(metrics.getHeight());

        PaneCollection paneList = chart.getPanes();
        for (Pane pane : paneList) {
            // Every pane's y axis gets the family applied with the main y axis's style and size,
            // so all panes end up matching.
            Font yFont = new Font(font.getName(), oldYFont.getStyle(), oldYFont.getSize());
            pane.getAxisY().setFont(yFont);
        }
        Font xFont = new Font(font.getName(), oldXFont.getStyle(), oldXFont.getSize());
        chart.getAxisX().setFont(xFont);

        // Only the family of existing grid-line labels changes, so they keep the plain 9-point
        // style set in plotStrategies.
        CustomGridLineCollection gridLineCollection = chart.getAxisX().getCustomGridLines();
        for (CustomGridLine gridLine : gridLineCollection) {
            Font gridFont = gridLine.getFont();
            gridFont = new Font(font.getName(), gridFont.getStyle(), gridFont.getSize());
            gridLine.setFont(gridFont);
        }
    }

}
