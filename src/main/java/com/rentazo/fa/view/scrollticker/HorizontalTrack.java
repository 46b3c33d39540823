/*
 * Draws a horizontally scrolling row of data carriers held in a TrackModel, and lets the user
 * pause, drag, fling and wheel-scroll it. A background thread, started from componentShown, paces
 * the frames. On each pass it hands the leftover fraction of a tick to the event thread and
 * requests a repaint, sleeps until the frame time has passed, then posts one updateModel call per
 * whole tick elapsed. updateModel updates the child renderers and, unless the ticker is paused,
 * moves the train by the model's movement style; paintComponent then draws the background, visible
 * carriers, select button, children and pause label. Mouse handlers and popup menu items change
 * the same model state that this loop reads: pause flag, direction, dragging and train location.
 */
package com.rentazo.fa.view.scrollticker;

import com.rentazo.event.InvokeLater;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.resources.lang.ScrollTickerStringBundle;
import com.rentazo.fa.view.ColorScheme;
import com.rentazo.fa.view.FontList;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.NPopupMenu;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewAction;
import com.rentazo.fa.view.ViewMenu;
import com.rentazo.fa.view.scrollticker.data.TrackModel;
import com.rentazo.fa.view.scrollticker.datacarriers.DataCarrier;
import com.rentazo.fa.view.scrollticker.settings.TickerFieldsParentFrame;
import com.rentazo.fa.view.scrollticker.settings.TickerOptionsParentFrame;
import com.rentazo.fa.view.scrollticker.timers.Timer;
import com.rentazo.fa.view.scrollticker.timers.TimerSource;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.util.ScaleUtil;
import com.rentazo.util.StringOut;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Transparency;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.image.BufferStrategy;
import java.awt.image.BufferedImage;
import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputAdapter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is the main rendering panel for the scroll ticker. It handles user interaction,
 * rendering the cars in the correct locations and processing new data.
 * A track holds a train, which is made up of carriers.
 */
public class HorizontalTrack extends JPanel implements Runnable, ComponentListener, ActionListener, RenderListener {
    private static ResourceBundle st_resource = ResourceBundle.getBundle(ScrollTickerStringBundle.class.getName());
    private static final Logger log = LoggerFactory.getLogger("client.view.scrollticker.horizontalTrack");

    private static final ResourceHandler resource = Resource.getResource(IdeaLinkBundle.class);
    private static final String PREF_TITLE = resource.getResourceString("STS_PrefTitle");
    private static final String FIELD_TITLE = resource.getResourceString("STS_FieldTitle");

    /**
     * ticksPerSecond and milliSecondsPerTick are kept in step by incrementSpeedChanged, and the
     * defaults follow the same rule (1000 / 100 = 10). milliSecondsPerTick is the tick length the
     * scroll loop uses to turn elapsed time into updateModel calls.
     */
    private int ticksPerSecond = 100;

    private int milliSecondsPerTick = 10;

    protected TrackModel trackModel = null;

    // Minimum drag distance per move that starts scrolling in the drag direction on release
    protected final int DRAG_VELOCITY = 5;

    private static final long PERIOD = 1000L;
    /**
     * Target length of one frame in milliseconds, derived from an FPS value by setFrameTime; while
     * it is 0 the sleep loop in run never waits.
     */
    private long frameTime = 0;

    /**
     * Drag state: the last pointer position seen, offsetLocX as the distance from the press point
     * to the train location, and lastDX as the size of the most recent drag step, which
     * mouseReleased reads to decide on a fling.
     */
    private int lastMouseLocX = 0;
    private int lastMouseLocY = 0;
    private int offsetLocX = 0;
    private int lastDX = 0;
    private int lastDY = 0;

    private final NPopupMenu mainPopup;

    /**
     * These localized labels are also the menu items' action commands, which is how
     * actionPerformed tells the items apart.
     */
    private final static String DECREASE_MENU_ITEM = st_resource.getString("ST_DecreaseSpeedItem");
    private final static String INCREASE_MENU_ITEM = st_resource.getString("ST_IncreaseSpeedItem");
    private final static String PROPERTIES_MENU_ITEM = st_resource.getString("ST_PropertiesItem");
    private final static String FIELDS_MENU_ITEM = st_resource.getString("ST_FieldsItem");
    private final static String STRING_TICKER_PAUSED = st_resource.getString("ST_Paused");

    /**
     * previousFPS is a ring of the last five per-second counts, with fpsIndex as the next slot to
     * overwrite; paints counts scroll-loop passes since the last check.
     */
    private static final int FPS_AVERAGING = 5;
    private int[] previousFPS = new int[FPS_AVERAGING];
    private int fpsIndex = 0;
    private int paints = 0;
    /**
     * running is set by the scroll thread when run starts and cleared by stopAnimation; thread
     * names the one thread whose loop may keep going.
     */
    private boolean running = false;
    private Thread thread;
    /**
     * Width and height cached by componentResized and used by rendering and train movement; both
     * stay 0 until the first resize event.
     */
    private int compWidth = 0;
    private int compHeight = 0;

    /**
     * Pre-rendered "paused" label built by initializePauseOverlay; render draws it in the
     * top-right corner whenever the model is paused.
     */
    private BufferedImage pauseImage = null;

    /**
     * rendering and renderGraphics pair startRender with endRender so that repeated startRender
     * calls share one Graphics.
     */
    private boolean rendering = false;
    private Graphics renderGraphics = null;

    private BufferStrategy strategy = null;

    private Font transparentFont = FontList.getDefaultFont().deriveFont(Font.BOLD);

    private TickerSelectButton selectButton = null;
    private boolean selectButtonMouseOver = false;
    /**
     * Fixed 16x14 area in the top-left corner used both as the select button's bounds and as the
     * hover hit area in mouseMoved.
     */
    private final Rectangle selectButtonRect = new Rectangle(2, 2, 16, 14);

    /**
     * The stroke's 2 px width both shrinks the pause font and sizes the label's border.
     */
    private final BasicStroke pauseStroke = new BasicStroke(2.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER);
    /**
     * A 45% translucent composite, used for the pause label only when hardwareAlpha is set.
     */
    private final AlphaComposite alphaComposite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.45f);

    private final ViewMenu viewMenu;

    private final ILFrame parentContainer;
    private final Dimension defaultSize = new Dimension(100, 20);
    /**
     * Set only when the system property sun.java2d.translaccel equals "true", ignoring case; it
     * selects the translucent composite for the pause label.
     */
    private boolean hardwareAlpha = false;

    /**
     * One Point mutated in place, so getCurrentMouseLocation hands out this same object rather
     * than a snapshot.
     */
    private final Point currMouseLoc = new Point(0, 0);
    /**
     * Child renderers are updated in updateModel and painted in render, in insertion order.
     */
    private final Vector<RenderListener> childRenderList = new Vector<RenderListener>();
    /**
     * Fractional ticks posted by the scroll thread's event-thread task and consumed by
     * paintComponent; both run on the Swing event thread.
     */
    private float tickInterpolation = 0f;

    public HorizontalTrack(View parentView) {

        // true requests a double-buffered JPanel.
        super(true);

        String sysValue = System.getProperty("sun.java2d.translaccel");

        if ((sysValue != null) && (sysValue.equalsIgnoreCase("true"))) {
            hardwareAlpha = true;
        }

        this.parentContainer = parentView.getParentILFrame();
        // The model is created with this panel and its defaults are loaded before any menu or
        // listener is built, because later steps read the car list and graphics configuration from
        // it.
        this.trackModel = new TrackModel(this);

        TickerSettingsHandler tickerSettingsHandler = null;

        // When the parent view does not implement TickerSettingsHandler, initializeDefaults
        // receives null.
        if (parentView instanceof TickerSettingsHandler) {
            tickerSettingsHandler = (TickerSettingsHandler) parentView;
        }

        this.trackModel.initializeDefaults(tickerSettingsHandler);

        // Popup order: Properties, Fields, the view menu, a separator, then Increase and Decrease
        // speed.
        this.mainPopup = new NPopupMenu();

        JMenuItem props = new JMenuItem(PROPERTIES_MENU_ITEM);

        props.addActionListener(this);
        this.mainPopup.add(props);

        JMenuItem fields = new JMenuItem(FIELDS_MENU_ITEM);

        fields.addActionListener(this);
        this.mainPopup.add(fields);

        this.viewMenu = new ViewMenu(parentView);

        // The default and remove actions, where present, get the main frame as their parent frame.
        ViewAction action = this.viewMenu.getDefaultAction();

        if (action != null) {
            action.setParentFrame(parentView.getMainFrame());
        }

        action = this.viewMenu.getRemoveAction();

        if (action != null) {
            action.setParentFrame(parentView.getMainFrame());
        }

        // The popup's font is copied into the view menu and its items only when the popup reports
        // one.
        Font mainFont = this.mainPopup.getFont();

        if (mainFont != null) {

            this.viewMenu.setFont(mainFont);

            MenuElement[] menuList = this.viewMenu.getSubElements();

            this.initViewMenu(mainFont, menuList);
        }

        this.mainPopup.add(this.viewMenu);
        this.mainPopup.add(new JSeparator());

        JMenuItem increase = new JMenuItem(INCREASE_MENU_ITEM);

        increase.addActionListener(this);
        this.mainPopup.add(increase);

        JMenuItem decrease = new JMenuItem(DECREASE_MENU_ITEM);

        decrease.addActionListener(this);
        this.mainPopup.add(decrease);

        // The popup listener and TickerMouseAdapter are separate listeners, so a single press
        // reaches both.
        addMouseListener(new PopupMouseListener());

        // Seeds the track with the first carrier, if any, before the select button and component
        // listener are set up.
        this.initializeTicker();

        TickerMouseAdapter mouseListener = new TickerMouseAdapter();

        addMouseListener(mouseListener);
        addMouseMotionListener(mouseListener);
        addMouseWheelListener(mouseListener);

        this.initializeSelectButton();

        // Resize and show events feed compWidth/compHeight and start the animation, so both depend
        // on this registration.
        addComponentListener(this);
    }

    public TrackModel getTrackModel() {
        return (this.trackModel);
    }


    /**
     * Walks menu elements recursively: a JPopupMenu is descended into and each JMenuItem gets the
     * font. A nested JMenu is a JMenuItem, so it gets the font but its own items are not visited.
     */
    private void initViewMenu(Font mainFont, MenuElement[] menuList) {

        for (MenuElement menuElement : menuList) {
            if (menuElement instanceof JPopupMenu) {

                this.initViewMenu(mainFont, ((JPopupMenu) menuElement).getSubElements());
            } else if (menuElement instanceof JMenuItem) {
                JMenuItem jItem = (JMenuItem) menuElement;

                jItem.setFont(mainFont);
            }
        }
    }

    public void initializeSelectButton() {

        // The arrow is sized from the metrics of a 10 pt font scaled by ScaleUtil, while the
        // button's bounds stay at the fixed selectButtonRect; calling this again replaces the
        // button.
        Font tempFont = FontList.getDefaultFont().deriveFont(Font.PLAIN, ScaleUtil.deriveSize(10));

        FontMetrics tempMetrics = this.getFontMetrics(tempFont);

        this.selectButton = new TickerSelectButton(new ScalableArrow(tempMetrics, 5, Color.BLACK),
                this.trackModel.getMasterGraphicsConfiguration());

        this.selectButton.setBounds(this.selectButtonRect);
    }

    public void initializePauseOverlay(Font newFont) {

        // The label font is the track font shrunk by twice the stroke width, with a floor of 1.
        // For example, a 12 pt font with the 2 px stroke gives 8 pt, and a 3 pt font gives 1 pt.
        float maxFontSize = newFont.getSize2D();
        float lineWidth = this.pauseStroke.getLineWidth();

        maxFontSize -= (lineWidth * 2);

        if (maxFontSize <= 0) {
            maxFontSize = 1;
        }

        this.transparentFont = this.transparentFont.deriveFont(maxFontSize);

        FontMetrics metrics = this.getFontMetrics(this.transparentFont);

        int textHeight = metrics.getHeight();
        int textWidth = metrics.stringWidth(STRING_TICKER_PAUSED);

        // The image is 5 px wider than the text and one stroke width taller, which leaves room for
        // the text inset and the border.
        this.pauseImage = this.trackModel.getMasterGraphicsConfiguration().
                createCompatibleImage(textWidth + 5, textHeight + (int) lineWidth, Transparency.TRANSLUCENT);

        Graphics2D pauseGraphics = this.pauseImage.createGraphics();

        pauseGraphics.setColor(Color.BLACK);
        pauseGraphics.fillRect(0, 0, this.pauseImage.getWidth(), this.pauseImage.getHeight());

        pauseGraphics.setColor(Color.GREEN);
        pauseGraphics.setStroke(this.pauseStroke);
        pauseGraphics.setFont(this.transparentFont);
        // Text starts 3 px in, with its baseline one pixel above the bottom of a line of text.
        pauseGraphics.drawString(STRING_TICKER_PAUSED, 3, textHeight - 1);

        // The border is inset by 1 px and shortened by the stroke width so the 2 px stroke stays
        // inside the image.
        pauseGraphics.drawRect(1, 1, this.pauseImage.getWidth() - (int) lineWidth, this.pauseImage.getHeight() - (int) lineWidth);

        pauseGraphics.dispose();
    }

    private void initializeTicker() {

        // With no cars nothing happens; otherwise the first car is placed by gotNewData and the
        // train is then forced to x = 0.
        List<DataCarrier> list = this.trackModel.getCarList();
        int numItems = list.size();

        if (numItems > 0) {
            this.gotNewData(list.get(0));
            this.trackModel.forceTrainShiftX(0);
        }
    }

    /**
     * Moves the train and wraps it around once it has scrolled off the track.
     */
    public void moveTrainCyclical() {

        // The train advances on every tick. In direction 0 it wraps once its location passes the
        // right edge; in direction 1 it wraps once the location drops below 0.
        this.trackModel.calculateTrainIncrementX();

        switch (this.trackModel.getMasterDirection()) {
            case 0:
                // Example: compWidth 400 and total carrier width 600; a location of 401 is shifted
                // to -600, so the whole train re-enters from the left.
                if ((this.trackModel.getMasterTrainLocX().getValue()) > this.compWidth) {
                    // Move the whole train back to just before the left edge of the ticker.

                    this.trackModel.forceTrainShiftX((-1) * this.trackModel.getTotalCarrierWidth());
                }

                break;

            case 1:
                if ((this.trackModel.getMasterTrainLocX().getValue()) < 0) {
                    // The mirror case: a location below 0 is shifted to compWidth plus the train's
                    // total width, e.g. 400 + 600 = 1000.
                    this.trackModel.forceTrainShiftX(this.compWidth + this.trackModel.getTotalCarrierWidth());
                }

                break;
        }
    }

    public void moveTrainContinuous() {

        // The train always advances; the model is told a cycle is done whenever the train location
        // is within bufferSpace of its entry edge. This check runs on every tick for as long as
        // that holds, not once.
        this.trackModel.calculateTrainIncrementX();

        int bufferSpace = this.trackModel.getRenderQueue();
        int scrollDir = this.trackModel.getMasterDirection();

        switch (scrollDir) {
            case 0:

                // bufferSpace comes from the render queue, which gotNewData sets to 10; in
                // direction 0 a location of -8 (>= -10) counts as complete, while -11 does not.
                if ((this.trackModel.getMasterTrainLocX().getValue()) >= (-1 * bufferSpace)) {
                    this.trackModel.notifyCycleComplete();        // We've made at least one full cycle
                }

                break;

            case 1:
                if ((this.trackModel.getMasterTrainLocX().getValue()) <= (this.compWidth + bufferSpace)) {
                    this.trackModel.notifyCycleComplete();        // We've made at least one full cycle
                }

                break;

            default:
                break;
        }
    }

    public void moveTrainIncremental() {

        // The train advances only while it has not yet fully entered: in direction 0 while its
        // location is below 0, in direction 1 while it is beyond compWidth. After that it stands
        // still until gotNewData places a new car.
        switch (this.trackModel.getMasterDirection()) {
            case 0:
                if ((this.trackModel.getMasterTrainLocX().getValue()) < 0) {
                    this.trackModel.calculateTrainIncrementX();
                }

                break;

            case 1:
                if ((this.trackModel.getMasterTrainLocX().getValue()) > this.compWidth) {
                    this.trackModel.calculateTrainIncrementX();
                }

                break;
        }
    }

    public void pauseScrolling() {
        // Pausing keeps the current selection; only resumeScrolling clears it.
        this.trackModel.setPaused(true);
    }

    public void resumeScrolling() {
        this.trackModel.setPaused(false);
        this.trackModel.clearCurrSelection();
    }

    /**
     * This method calculates the height to make the track.
     */
    public int calculateTrackHeight() {
        return this.trackModel.getTrackHeight();
    }

    /**
     * This method calculates the dimensions of the entire train, bounded by the heights
     * of all carriers.
     */
    public Dimension calculateTrainDimensions() {
        // The result is the summed widths of all carriers and the tallest height. Cars of 100x20
        // and 150x24 give 250x24; an empty list gives 0x0.
        int maxHeight = 0;
        int totalWidth = 0;
        List<DataCarrier> dataList = this.trackModel.getCarList();
        int numItems = dataList.size();

        for (int x = 0; x < numItems; x++) {
            DataCarrier tempCar = dataList.get(x);
            Dimension tempDim = tempCar.getCalculatedBounds();

            if (((int) tempDim.getHeight()) > maxHeight) {
                maxHeight = (int) tempDim.getHeight();
            }

            totalWidth += (int) tempDim.getWidth();
        }

        return new Dimension(totalWidth, maxHeight);
    }

    /**
     * This method estimates the dimensions of the entire train from the width of the
     * parent frame and the track height.
     */
    public Dimension estimateTrainDimensions() {
        // The width comes from the parent frame rather than from the carriers, so this works
        // before any carrier has been measured.
        int totalWidth = this.parentContainer.getWidth();
        int totalHeight = this.calculateTrackHeight();    // use our real height method

        return (new Dimension(totalWidth, totalHeight));
    }

    /*************************************
     * RENDERLISTENER SERVICES
     *************************************/

    public Graphics startRender() {

        // Only the first call of a render session fetches a Graphics; later calls before endRender
        // return the same object. endRender only lowers the flag and leaves the Graphics as it is.
        if (!this.rendering) {
            this.rendering = true;
            this.renderGraphics = this.getGraphics();
        }

        return (this.renderGraphics);
    }

    public void endRender() {

        if (this.rendering) {
            this.rendering = false;
        }
    }

    public void addChildRenderListener(RenderListener childRenderer) {
        // Vector allows duplicates, so adding a listener twice makes it render twice; remove drops
        // only the first match.
        this.childRenderList.add(childRenderer);
    }

    public void removeChildRenderListener(RenderListener childRenderer) {
        this.childRenderList.remove(childRenderer);
    }

    /*************************************
     * RENDERING PROCESS
     *************************************/

    /**
     * Renders the track using the whole ticks accumulated since the last paint and keeps
     * the remaining fraction for the next one.
     */
    public void paintComponent(Graphics g) {
        // Whole ticks are rounded from the accumulated fraction, and the rounding error is kept.
        // For example, 0.6 rounds to 1 and leaves -0.4 in tickInterpolation, so the next frames
        // catch up.
        int tickSize = Math.round(this.tickInterpolation);

        render(g, tickSize);
        this.tickInterpolation -= tickSize;
    }

    public void render(Graphics g, float interpolation) {

        // Order of drawing: background, carriers, select button, child renderers, then the pause
        // label on top. Any exception is caught and printed so one bad frame does not stop later
        // paints.
        Graphics2D g2d = (Graphics2D) g;

        try {
            Color bgColor = Color.BLACK;
            ColorScheme colorScheme = this.trackModel.getMasterColorScheme();

            if (colorScheme != null) {
                bgColor = colorScheme.getColor("BG");
            }

            // Render background
            g2d.setColor(bgColor);

            // Once data has arrived and the data type is not 1, only the gaps between the model's
            // redraw rectangles get background. Before first data, for data type 1, or with no
            // rectangles, the whole panel is filled.
            if ((this.trackModel.gotFirstData()) && (this.trackModel.getMasterDataType() != 1)) {
                List<Object> redrawRect = this.trackModel.getRedrawArray();

                if ((redrawRect != null) && (redrawRect.size() > 0)) {
                    int currRedrawLoc = 0;

                    // Rectangles are read left to right as sorted by x. For example, with rects at
                    // x=10 w=20 and x=50 w=30 and compWidth 100, the fills cover 0-10, 30-50 and
                    // finally 80-100.
                    for (int x = 0; x < redrawRect.size(); x++) {
                        Rectangle tempRect = (Rectangle) redrawRect.get(x);
                        int redrawWidth = (int) tempRect.getX() - currRedrawLoc;

                        if (redrawWidth > 0) {
                            g2d.fillRect(currRedrawLoc, 0, redrawWidth, this.compHeight);
                        }

                        currRedrawLoc = (int) (tempRect.getX() + tempRect.getWidth());
                    }

                    if (currRedrawLoc < this.compWidth) {
                        g2d.fillRect(currRedrawLoc, 0, (this.compWidth - currRedrawLoc), this.compHeight);
                    }
                } else {
                    g2d.fillRect(0, 0, this.getWidth(), this.getHeight());
                }
            } else {
                g2d.fillRect(0, 0, this.getWidth(), this.getHeight());
            }

            int carWidth = 0;

            // Render each individual carrier
            List<DataCarrier> dataList = this.trackModel.getCarList();
            int numItems = dataList.size();

            for (int x = 0; x < numItems; x++) {
                DataCarrier tempCar = dataList.get(x);

                carWidth = tempCar.getCompWidth();

                // The car *is assumed* to have been properly moved at this point.
                // Now we determine if the car should be drawn at this location.
                float currLocX = tempCar.getDrawLocX();

                // A car lying wholly left of 0 or starting right of compWidth is skipped; its VRAM
                // is released only if it was drawn before, so cars that never appeared are left
                // alone.
                if ((currLocX + carWidth) < 0) {
                    // The car is not currently displayed and it should be removed from vRAM

                    if (tempCar.hasBeenDisplayed()) {
                        tempCar.clearVRAM();
                        tempCar.setIsVisible(false);
                    }
                } else if (currLocX > this.compWidth) {
                    // The car is not currently displayed and it should be removed from vRAM

                    if (tempCar.hasBeenDisplayed()) {
                        tempCar.clearVRAM();
                        tempCar.setIsVisible(false);
                    }
                } else {
                    // A car overlapping the visible range is marked visible, drawn with this
                    // frame's tick count, and flagged as having been displayed.
                    tempCar.setIsVisible(true);        // This tells us we're supposed to be seen

                    tempCar.render(g2d, interpolation);
                    tempCar.setHasBeenDisplayed();
                }
            }

            // The button is drawn while hovered or while the ticker is selected; both branches
            // draw it the same way.
            if ((this.selectButtonMouseOver == true) && (!this.trackModel.isTickerSelected())) {
                this.selectButton.paintComponent(g2d, this.selectButton.getX(), this.selectButton.getY());
            } else if (this.trackModel.isTickerSelected()) {
                this.selectButton.paintComponent(g2d, this.selectButton.getX(), this.selectButton.getY());
            }

            // Children draw after the carriers and button, so they appear over them.
            int numRenderItems = this.childRenderList.size();

            for (int renderItem = 0; renderItem < numRenderItems; renderItem++) {
                RenderListener tempListener = this.childRenderList.elementAt(renderItem);

                tempListener.render(g2d, interpolation);
            }

            // This is the "PAUSED" label
            if (this.trackModel.isPaused()) {
                // The label is drawn 2 px from the top and right edges. This relies on pauseImage
                // having been built through trackFontChanged, and the previous composite is
                // restored afterwards.
                Composite oldComposite = g2d.getComposite();

                g2d.setComposite((this.hardwareAlpha) ? this.alphaComposite : AlphaComposite.SrcOver);
                g2d.drawImage(this.pauseImage, this.compWidth - this.pauseImage.getWidth() - 2, 2, null);

                g2d.setComposite(oldComposite);
            }
        } catch (Exception e) {
            StringOut.println("Exception during paint: " + e);
            e.printStackTrace();
        }
    }

    public void updateModel() {

        // Children are updated even while paused; only the train's own movement stops.
        int numRenderers = this.childRenderList.size();

        for (int x = 0; x < numRenderers; x++) {
            RenderListener childRender = this.childRenderList.elementAt(x);

            childRender.updateModel();
        }

        if (this.trackModel.isPaused()) {
            return;
        }

        // Movement styles: 0 continuous, 1 incremental, 2 cyclical; any other value leaves the
        // train where it is.
        if (this.trackModel.getMasterMovementStyle() == 0) {
            this.moveTrainContinuous();
        } else if (this.trackModel.getMasterMovementStyle() == 1) {
            this.moveTrainIncremental();
        } else if (this.trackModel.getMasterMovementStyle() == 2) {
            this.moveTrainCyclical();
        }
    }

    public int getRenderWidth() {
        return (this.trackModel.getTrackWidth());
    }

    public int getRenderHeight() {
        return (this.trackModel.getTrackHeight());
    }

    /**
     * Set the frameTime.
     */
    public void setFrameTime(int fps) {
        // Integer division: 30 fps gives 1000 / 30 = 33 ms. fps must be positive, because 0 makes
        // the long division throw ArithmeticException.
        this.frameTime = (PERIOD / fps);
    }

    /**
     * Retrieve the frameTime.
     */
    public long getFrameTime() {
        return (this.frameTime);
    }

    public void startAnimation(int targetFPS) {
        // The frame time is updated even when a thread is already running, so calling this again
        // only changes the pace.
        this.setFrameTime(targetFPS);

        if ((this.getHeight() <= 0) || (this.getWidth() <= 0)) {
            // setSize(Dimension) rewrites the passed object's height to the track height, so this
            // also changes defaultSize itself.
            this.setSize(this.defaultSize);
        }

        try {
            // Only one scroll thread is started; later calls return here once the frame time is
            // set.
            if (this.thread != null) {
                return;
            }

            this.thread = new Thread(this);

            this.thread.setName("Ticker Scroll Thread " + this.toString());
            this.thread.setPriority(Thread.NORM_PRIORITY);
            this.thread.start();
        } catch (IllegalArgumentException iae) {
            StringOut.println("Error creating buffer strategy - IllegalArgumentException");
        } catch (java.lang.IllegalStateException ise) {
            StringOut.println("Error - ticker does not yet have a valid peer");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopAnimation() {
        // Clearing both fields ends the loop after its current pass. A thread started later sets
        // running again, but the old thread still exits because it is no longer the current
        // thread.
        this.running = false;
        this.thread = null;
    }

    public void recreateBufferStrategy() {
        if ((this.running) && (this.isVisible())) {
            if ((this.getHeight() > 0) && (this.getWidth() > 0)) {
            }
        }
    }

    public void gotNewData(DataCarrier newCar) {
        // The track height may grow to fit the new car, and the render queue is reset to 10 px for
        // the continuous-style cycle check.
        Dimension tempDim = newCar.getCalculatedBounds();
        double drawPosX = 0;

        this.trackModel.checkTrackHeight((int) tempDim.getHeight());

        this.trackModel.setRenderQueue(10);

        int currTrainPosX = 0;

        // In incremental style, a train that has fully left the track is pulled back to its entry
        // edge (0 for direction 0, compWidth otherwise), unless the user is dragging it.
        if (this.trackModel.getMasterMovementStyle() == 1) {
            // Bring the train back onto the track unless the user is dragging it
            currTrainPosX = (int) this.trackModel.getMasterTrainLocX().getValue(1);

            if (this.trackModel.getMasterDirection() == 0) {
                if ((currTrainPosX < 0) && (!this.trackModel.isDragging())) {
                    this.trackModel.forceTrainShiftX(0);
                }
            } else {
                if ((currTrainPosX > compWidth) && (!this.trackModel.isDragging())) {
                    this.trackModel.forceTrainShiftX(compWidth);
                }
            }
        }

        // Place the new car next to the train on the side it enters from.

        if (this.trackModel.getMasterDirection() == 0) {
            // Direction 0: the train location is shifted left by the car's width, and the car is
            // drawn at the location this returns, so the car sits ahead of the train on the left.
            drawPosX = this.trackModel.adjustTrainLocX((float) -tempDim.getWidth());
            newCar.setDrawLoc((int) drawPosX, 0);
        } else {
            // Direction 1: the car is drawn at the current train location, and the train location
            // is then moved right by the car's width.
            drawPosX = this.trackModel.getMasterTrainLocX().getValue(1);
            newCar.setDrawLoc((int) drawPosX, 0);

            drawPosX = this.trackModel.adjustTrainLocX((float) tempDim.getWidth());
        }
    }

    public void trackFontChanged(Font newFont) {
        this.initializePauseOverlay(newFont);
    }

    public void incrementSpeedChanged(double newIncrementValue) {
        // For example, 2.5 gives 250 ticks per second and 1000 / 250 = 4 ms per tick. A value of
        // 15 gives 1500, clamped to 1000, which is 1 ms per tick.
        this.ticksPerSecond = (int) (100 * newIncrementValue);

        if (this.ticksPerSecond > 1000) {
            this.ticksPerSecond = 1000;
        }

        this.milliSecondsPerTick = 1000 / this.ticksPerSecond;
    }

    public int getTicksPerSecond() {
        return this.ticksPerSecond;
    }

    public int getMilliSecondsPerTick() {
        return this.milliSecondsPerTick;
    }

    public void trackSizeChanged(Dimension newTrackSize) {
        // Calls the superclass directly, so this overrides neither setSize's height rule nor the
        // model update.
        super.setSize(newTrackSize);
    }

    public void gotFirstData() {

        // A first carrier resets the train to the entry edge: 0 in direction 0, compWidth
        // otherwise.
        if (this.trackModel.getMasterDirection() == 0) {
            this.trackModel.resetTrainLocX(0);
        } else {
            this.trackModel.resetTrainLocX(this.compWidth);
        }
    }

    public void targetFpsChanged(int newTarget) {
        this.setFrameTime(newTarget);
    }

    class PopupMouseListener extends MouseAdapter {

        public PopupMouseListener() {
        }

        public void mousePressed(MouseEvent me) {
            showPopup(me);
        }

        public void mouseReleased(MouseEvent me) {
            showPopup(me);
        }

        private void showPopup(MouseEvent me) {
            // Both press and release are checked because Swing platforms differ on which of them
            // reports the popup trigger.
            if (me.isPopupTrigger() && (HorizontalTrack.this.mainPopup != null)) {
                HorizontalTrack.this.mainPopup.show(me.getComponent(), me.getX(), me.getY());
            }
        }
    }

    public void actionPerformed(java.awt.event.ActionEvent e) {

        // Each branch needs parentContainer; without it the menu items do nothing. The dialog's
        // result is read as soon as setVisible returns, and the dialog is then disposed.
        String command = e.getActionCommand();

        if (HorizontalTrack.PROPERTIES_MENU_ITEM.equals(command)) {
            // show the menu

            if (this.parentContainer != null) {
                TickerOptionsParentFrame props = new TickerOptionsParentFrame(this.trackModel,
                        this.parentContainer, PREF_TITLE, true);

                props.setVisible(true);

                if (props.getOkButtonClicked()) {
                    // Settings are applied only when the dialog reports that OK was clicked;
                    // otherwise the model is left unchanged.
                    this.trackModel.setProperties(props.getTickerSettingsData());
                }

                props.dispose();
            }
        } else if (HorizontalTrack.DECREASE_MENU_ITEM.equals(command)) {
            // decrease speed
            if (this.parentContainer != null) {
                this.trackModel.decreaseScrollSpeed();
            }
        } else if (HorizontalTrack.INCREASE_MENU_ITEM.equals(command)) {
            // increase speed
            if (this.parentContainer != null) {
                this.trackModel.increaseScrollSpeed();
            }
        } else if (HorizontalTrack.FIELDS_MENU_ITEM.equals(command)) {
            // show the field settings
            if (this.parentContainer != null) {
                TickerFieldsParentFrame fields = new TickerFieldsParentFrame(this.trackModel,
                        this.parentContainer, FIELD_TITLE, true);

                fields.setVisible(true);

                if (fields.getOkButtonClicked()) {
                    this.trackModel.setFieldProperties();
                }

                fields.dispose();
            }
        }
    }

    public Dimension getMinimumSize() {
        // All three size getters report the model's track size, not the component's own size.
        return this.trackModel.getMasterTrackSize();
    }

    public Dimension getPreferredSize() {
        return this.trackModel.getMasterTrackSize();
    }

    public Dimension getSize() {
        return this.trackModel.getMasterTrackSize();
    }

    public void setSize(Dimension dim) {
        // The height is forced to the track height and written into the caller's Dimension. The
        // model is updated before super.setSize so size reads during layout already see the new
        // width.
        dim.setSize((int) dim.getWidth(), this.calculateTrackHeight());
        this.trackModel.setMasterTrackSize(dim, true);

        super.setSize(dim);
    }

    public void setSize(int width, int height) {
        // The arguments are ignored; the component always takes the model's track width and
        // height.
        super.setSize(this.trackModel.getTrackWidth(), this.trackModel.getTrackHeight());
    }

    public void setBounds(int x, int y, int width, int height) {
        // Position and width are honoured, but the height is always the computed track height.
        super.setBounds(x, y, width, this.calculateTrackHeight());
    }

    public void setBounds(java.awt.Rectangle r) {
        this.setBounds(r.x, r.y, r.width, r.height);
    }

    /**
     * Invoked when the component has been made invisible.
     */
    public void componentHidden(ComponentEvent e)

    {
        log.debug("drawLocX=" + this.getX());
        log.debug("drawLocY=" + this.getY());
    }

    /**
     * Invoked when the component's position changes.
     */
    public void componentMoved(ComponentEvent e)

    {
        log.debug("drawLocX=" + this.getX());
        log.debug("drawLocY=" + this.getY());
    }

    /**
     * Invoked when the component's size changes.
     */
    public void componentResized(ComponentEvent e) {
        log.debug("drawLocX=" + this.getX());
        log.debug("drawLocY=" + this.getY());
        // This is the only place where compWidth and compHeight are refreshed; the model gets the
        // new width as well.
        this.compWidth = this.getWidth();
        this.compHeight = this.getHeight();
        this.trackModel.setMasterTrackWidth(compWidth, false);
    }

    /**
     * Invoked when the component has been made visible.
     */
    public void componentShown(ComponentEvent e)

    {
        // One-time model initialization happens on the first show, and the animation is then
        // started at the model's FPS; startAnimation ignores repeated shows once a thread exists.
        if (!this.trackModel.isTrackInitialized()) {
            this.trackModel.initializeOnShow();
        }

        this.startAnimation(this.trackModel.getMasterFPS());

        log.debug("drawLocX=" + this.getX());
        log.debug("drawLocY=" + this.getY());
    }

    /**
     * Records the number of paints since the last check, reports it to the model
     * and resets the counter.
     */
    public void checkFrameRate() {
        // Called about once per second from the scroll loop. paints counts loop passes, each of
        // which requested one repaint, and is stored in the five-slot ring before being reported
        // and reset.
        this.previousFPS[this.fpsIndex] = this.paints;
        this.fpsIndex = (this.fpsIndex + 1) % FPS_AVERAGING;

        if (log.isDebugEnabled()) {
            log.debug("ScrollTicker FPS: " + this.paints);
        }

        this.trackModel.reportFPS(this.paints);
        this.paints = 0;
    }

    public void run() {
        // A second run on the same panel while one is active returns at once.
        if (this.running) {
            return;
        }

        this.running = true;

        Timer timer = TimerSource.getStopWatch();

        StringOut.println("Selected StopWatch from " + timer.getClass().toString());

        timer.start();

        long previousTime = timer.getCurrentTimeMillis();
        long frameCheck = previousTime;
        long lastFrameCheck = frameCheck;
        long passedTime = 0;

        // The loop runs until stopAnimation clears running or replaces the thread.
        while (this.running && (Thread.currentThread() == this.thread)) {
            try {
                // invokeAndWait blocks this thread until the event thread has added the leftover
                // fraction; repaint itself only queues a paint.
                new InvokeLater(passedTime) {
                    public void run() {
                        Long passedTime = (Long) getObject();

                        // passedTime here is the remainder left after whole ticks in the previous
                        // pass; for example, 3 ms at 10 ms per tick adds 0.3 of a tick.
                        float interpolation = ((float) passedTime / (float) getMilliSecondsPerTick());

                        tickInterpolation += interpolation;

                        HorizontalTrack.this.repaint();
                    }
                }.invokeAndWait();
            } catch (InterruptedException | InvocationTargetException e) {
                StringOut.printException(e);
            }

            // Incremented here on the scroll thread and reset by checkFrameRate on the same
            // thread.
            this.paints++;

            long currTime = frameCheck = timer.getCurrentTimeMillis();

            // frameCheck and currTime are read together, so the once-per-second FPS check and the
            // frame delta share one timestamp.
            if (((frameCheck - lastFrameCheck) >= PERIOD)) {
                lastFrameCheck = frameCheck;
                this.checkFrameRate();
            }

            long deltaTime = currTime - previousTime;              // Check the time delta.

            // Sleeps until at least frameTime has passed since the previous pass, re-reading the
            // timer after each sleep in case it woke early.
            while (deltaTime < this.getFrameTime()) {
                long sleepyTime = (this.getFrameTime() - deltaTime);

                try {
                    Thread.sleep(sleepyTime);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                deltaTime = timer.getCurrentTimeMillis() - previousTime;              // Recheck the time delta.
            }

            passedTime += deltaTime;

            // Each whole tick posts one updateModel to the event thread. For example, at 10 ms per
            // tick, 33 ms gives three posts and leaves 3. The test is strict, so exactly 10 ms
            // stays as the remainder.
            while (passedTime > this.getMilliSecondsPerTick()) {
                passedTime -= this.getMilliSecondsPerTick();

                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        HorizontalTrack.this.updateModel();
                    }
                });
            }

            // Taken after the tick work has been posted, so that time counts towards the next
            // frame's delta.
            previousTime = timer.getCurrentTimeMillis();
        }
    }

    public class TickerMouseAdapter extends MouseInputAdapter implements MouseWheelListener {

        public void mouseClicked(MouseEvent event) {
            // Ctrl + left click drops any current selection and passes the click to the model
            // without changing the pause state.
            if ((event.getButton() == MouseEvent.BUTTON1) && ((event.getModifiersEx() & MouseEvent.CTRL_DOWN_MASK) == MouseEvent.CTRL_DOWN_MASK)) {
                DataCarrier tempCarrier = HorizontalTrack.this.trackModel.getCurrSelection();

                if (tempCarrier != null) {
                    tempCarrier.clearSelection();
                    HorizontalTrack.this.trackModel.clearCurrSelection();
                }

                HorizontalTrack.this.trackModel.sendClickEvent(event);
            } else if (event.getButton() == MouseEvent.BUTTON1) {
                // A click on the select button toggles ticker selection and syncs the button,
                // taking precedence over pausing.
                if (HorizontalTrack.this.selectButtonMouseOver) {
                    HorizontalTrack.this.trackModel.toggleTickerSelected();
                    HorizontalTrack.this.selectButton.setSelected(HorizontalTrack.this.trackModel.isTickerSelected());
                    HorizontalTrack.this.selectButton.forceRedraw();
                } else if (HorizontalTrack.this.trackModel.isPaused()) {
                    if (HorizontalTrack.this.trackModel.getCurrSelection() != null) {
                        // If the user's click was not on the active DataCarrier, resume scrolling.
                        if (HorizontalTrack.this.trackModel.getCurrSelection().containsPoint(event.getPoint())) {
                            DataCarrier tempCarrier = HorizontalTrack.this.trackModel.getCurrSelection();
                            boolean result = tempCarrier.customClickEvent(event);

                            // Double click?
                            if ((event.getButton() == MouseEvent.BUTTON1) && (event.getClickCount() > 1) && (HorizontalTrack.this.trackModel.getMasterDataType() == 1)) {
                                // Scrolling resumes from inside the carrier only for a double
                                // click with data type 1 where the carrier's handler returned
                                // true.
                                if (result == true) {
                                    // A double-click was performed, resume scrolling
                                    tempCarrier.clearSelection();
                                    HorizontalTrack.this.resumeScrolling();
                                }
                            }
                        } else {
                            HorizontalTrack.this.resumeScrolling();        // If the user single-clicked off the active DataCarrier, resume scrolling.
                        }
                    } else {
                        HorizontalTrack.this.resumeScrolling();
                    }
                } else {
                    // A left click on a moving ticker pauses it first, so the model receives the
                    // click while paused.
                    HorizontalTrack.this.pauseScrolling();
                    HorizontalTrack.this.trackModel.sendClickEvent(event);
                }
            }

            super.mouseClicked(event);
        }

        public void mousePressed(MouseEvent event) {
            if (event.getButton() == MouseEvent.BUTTON1) {
                HorizontalTrack.this.lastMouseLocX = event.getX();
                HorizontalTrack.this.lastMouseLocY = event.getY();
                // Keeps the grab point under the cursor while dragging. For example, with the
                // train at -200 and a press at 50, the offset is -250; dragging to 80 moves the
                // train to -170.
                HorizontalTrack.this.offsetLocX = (int) (HorizontalTrack.this.trackModel.getMasterTrainLocX().getValue() - HorizontalTrack.this.lastMouseLocX);
            }

            super.mousePressed(event);
        }

        public void mouseReleased(MouseEvent event) {
            if (event.getButton() == MouseEvent.BUTTON1) {
                HorizontalTrack.this.trackModel.setDragging(false);

                // A final drag step of more than 5 px flings the train: to the right it selects
                // direction 0, to the left direction 1, and scrolling resumes. Slower releases
                // leave the ticker paused.
                if (HorizontalTrack.this.lastDX > HorizontalTrack.this.DRAG_VELOCITY) {
                    HorizontalTrack.this.trackModel.setMasterDirection(0);
                    HorizontalTrack.this.resumeScrolling();
                } else if (HorizontalTrack.this.lastDX < (-1 * HorizontalTrack.this.DRAG_VELOCITY)) {
                    HorizontalTrack.this.trackModel.setMasterDirection(1);
                    HorizontalTrack.this.resumeScrolling();
                }

                // Reset so that a later plain click cannot re-use an old drag step.
                HorizontalTrack.this.lastDX = 0;
            }

            super.mouseReleased(event);
        }

        public void mouseMoved(MouseEvent event) {
            if (HorizontalTrack.this.selectButton != null) {
                int mouseLocX = event.getX();
                int mouseLocY = event.getY();

                // The pointer position is recorded and the hover flag updated only once the select
                // button exists.
                HorizontalTrack.this.setCurrentMouseLocation(mouseLocX, mouseLocY);

                Rectangle buttonRect = HorizontalTrack.this.selectButton.getBounds(HorizontalTrack.this.selectButtonRect);

                if (buttonRect.contains(mouseLocX, mouseLocY)) {
                    HorizontalTrack.this.selectButtonMouseOver = true;
                } else {
                    HorizontalTrack.this.selectButtonMouseOver = false;
                }
            }

            // Move events reach the carriers only while paused.
            if (HorizontalTrack.this.trackModel.isPaused()) {
                HorizontalTrack.this.trackModel.sendMouseMoveEvent(event);
            }

            super.mouseMoved(event);
        }

        public void mouseDragged(MouseEvent event) {
            if ((event.getModifiersEx() & MouseEvent.BUTTON1_DOWN_MASK) == MouseEvent.BUTTON1_DOWN_MASK) {
                // Any left-button drag marks the model as dragging and pauses it; gotNewData then
                // leaves the train where the user put it.
                HorizontalTrack.this.trackModel.setDragging(true);
                HorizontalTrack.this.pauseScrolling();

                int currLocX = event.getX();
                int currLocY = event.getY();

                HorizontalTrack.this.lastDX = currLocX - HorizontalTrack.this.lastMouseLocX;
                HorizontalTrack.this.lastDY = currLocY - HorizontalTrack.this.lastMouseLocY;
                HorizontalTrack.this.lastMouseLocX = currLocX;
                HorizontalTrack.this.lastMouseLocY = currLocY;

                // The train follows the cursor through the offset stored at press time, while
                // lastDX keeps only the latest step for the fling test.
                HorizontalTrack.this.trackModel.forceTrainShiftX(HorizontalTrack.this.offsetLocX + currLocX);
            }

            super.mouseDragged(event);
        }

        public void mouseEntered(MouseEvent e) {
            super.mouseEntered(e);
        }

        public void mouseExited(MouseEvent e) {
            // Leaving the panel clears the hover state and the tooltip text.
            if (HorizontalTrack.this.selectButton != null) {
                HorizontalTrack.this.selectButtonMouseOver = false;
            }

            HorizontalTrack.this.trackModel.setToolTipText("");
            super.mouseExited(e);
        }

        public void mouseWheelMoved(MouseWheelEvent e) {
            HorizontalTrack.this.pauseScrolling();

            // Each wheel unit moves the train 4 px, so three units give 12 px; the sign follows
            // the wheel's direction, and the wheel also pauses scrolling.
            int shiftAmount = e.getUnitsToScroll() * 4;
            int currLocX = (int) HorizontalTrack.this.trackModel.getMasterTrainLocX().getValue();

            HorizontalTrack.this.trackModel.forceTrainShiftX((currLocX + shiftAmount));
        }
    }

    public Point getCurrentMouseLocation() {
        return (this.currMouseLoc);
    }

    public void setCurrentMouseLocation(int locX, int locY) {
        this.currMouseLoc.setLocation(locX, locY);
    }

    public void resetDrawing() {
        this.recreateBufferStrategy();
    }
}
