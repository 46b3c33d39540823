/*
 * Shows a scrolling ticker on a black JXPanel and moves it in two ways. A timing-framework
 * Animator sweeps a delta property from 0 to 1 every five seconds, and the setter repositions each
 * carrier that was added through gotNewData. The RenderListener methods updateModel and render let
 * an outside loop advance the train through TrackModelNext and paint the model's cars, the child
 * renderers and a pause badge. The constructor builds the popup menu, the mouse listeners and the
 * select button, and seeds the ticker from the model's first car. Carriers are kept both in
 * dataList, which the animator moves, and as children of the panel.
 */
package com.rentazo.fa.view.scrollticker;

import com.rentazo.fa.resources.lang.ScrollTickerStringBundle;
import com.rentazo.fa.view.ColorScheme;
import com.rentazo.fa.view.FontList;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.NPopupMenu;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewAction;
import com.rentazo.fa.view.ViewMenu;
import com.rentazo.fa.view.scrollticker.datacarriers.DataCarrier;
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
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelListener;
import java.awt.image.BufferedImage;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.MenuElement;
import javax.swing.event.MouseInputAdapter;

import org.jdesktop.animation.timing.Animator;
import org.jdesktop.animation.timing.interpolation.KeyFrames;
import org.jdesktop.animation.timing.interpolation.KeyValues;
import org.jdesktop.animation.timing.interpolation.PropertySetter;
import org.jdesktop.swingx.JXPanel;

/**
 * this class is responsible for rendering the painted pane of the ticker
 */
public class HorizontalTrackNext implements ComponentListener, ActionListener, RenderListener {

	private static ResourceBundle st_resource = ResourceBundle.getBundle(ScrollTickerStringBundle.class.getName());
	private static final float DELTA_MIN = 0.0f;
	private static final float DELTA_MAX = 1.0f;
	/**
	 * PropertySetter calls setDelta and getDelta by this property name, so renaming those methods
	 * breaks the animation.
	 */
	private static final String DELTA = "delta";

	// animation properties
	private static final int NORMAL_RUNTIME = 5000;

	/**
	 * Re-derived at a smaller size by initializePauseOverlay each time the track font changes.
	 */
	protected Font transparentFont = FontList.getDefaultFont().deriveFont(Font.BOLD);
	/**
	 * The two-pixel width of this stroke also shrinks the badge font and pads the badge image.
	 */
	protected BasicStroke pauseStroke = new BasicStroke(2.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER);
	protected AlphaComposite alphaComposite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.45f);

	/**
	 * JMenuItem uses its text as its default action command, so these localized labels also serve
	 * as the commands that actionPerformed compares.
	 */
	protected static final String DECREASE_MENU_ITEM = st_resource.getString("ST_DecreaseSpeedItem");
	protected static final String INCREASE_MENU_ITEM = st_resource.getString("ST_IncreaseSpeedItem");
	protected static final String PROPERTIES_MENU_ITEM = st_resource.getString("ST_PropertiesItem");
	protected static final String FIELDS_MENU_ITEM = st_resource.getString("ST_FieldsItem");
	protected static final String STRING_TICKER_PAUSED = st_resource.getString("ST_Paused");

	/**
	 * The parent container (dockable window)
	 */
	private ILFrame parentContainer = null;

	protected NPopupMenu mainPopup;
	protected ViewMenu viewMenu;

	protected TickerSelectButton selectButton = null;
	/**
	 * Fixed top-left slot for the select button; the pause badge is drawn at the top-right
	 * instead.
	 */
	protected Rectangle selectButtonRect = new Rectangle(2, 2, 16, 14);

	/**
	 * Built by initializePauseOverlay; render draws it while the model is paused.
	 */
	private BufferedImage pauseImage = null;

	private final Animator animator;
	private final TrackModelNext trackModel;
	private final JXPanel fPanel;

	// Animation
	private float delta = DELTA_MIN;
	/**
	 * Iterating a copy-on-write list walks a snapshot, so moveCars can run while gotNewData
	 * appends.
	 */
	private final CopyOnWriteArrayList<DataCarrier> dataList = new CopyOnWriteArrayList<DataCarrier>();
	/**
	 * Secondary renderers; updateModel and render forward to each of them in list order.
	 */
	private Vector<RenderListener> childRenderList = new Vector<RenderListener>();

	public HorizontalTrackNext(View parentView) {
		super();

		animator = createAnimator();

		fPanel = new JXPanel();
		fPanel.setBackground(Color.BLACK);
		fPanel.setLayout(null);

		parentContainer = parentView.getParentILFrame();
		// The model takes this track as its listener, and it must exist before initializeTicker
		// and initializeSelectButton read from it.
		trackModel = new TrackModelNext(this);
		TickerSettingsHandler tickerSettingsHandler = null;
		// The parent view supplies settings only when it implements TickerSettingsHandler;
		// otherwise initializeDefaults receives null.
		if (parentView instanceof TickerSettingsHandler) {
			tickerSettingsHandler = (TickerSettingsHandler) parentView;
		}
		trackModel.initializeDefaults(tickerSettingsHandler);

		// define popup menus
		mainPopup = new NPopupMenu();
		JMenuItem props = new JMenuItem(PROPERTIES_MENU_ITEM);
		props.addActionListener(this);
		mainPopup.add(props);

		JMenuItem fields = new JMenuItem(FIELDS_MENU_ITEM);
		fields.addActionListener(this);
		mainPopup.add(fields);

		viewMenu = new ViewMenu(parentView);

		// The default and remove actions get the main frame as their parent, and each is skipped
		// when the menu supplies none.
		ViewAction action = viewMenu.getDefaultAction();
		if (action != null) {
			action.setParentFrame(parentView.getMainFrame());
		}
		action = viewMenu.getRemoveAction();
		if (action != null) {
			action.setParentFrame(parentView.getMainFrame());
		}

		// Copies the popup's font onto the view menu and its items so the submenu matches; this is
		// skipped when the popup has no font.
		Font mainFont = mainPopup.getFont();
		if (mainFont != null) {
			viewMenu.setFont(mainFont);
			MenuElement[] menuList = viewMenu.getSubElements();
			initViewMenu(mainFont, menuList);
		}
		mainPopup.add(viewMenu);
		mainPopup.add(new JSeparator());

		JMenuItem increase = new JMenuItem(INCREASE_MENU_ITEM);
		increase.addActionListener(this);
		mainPopup.add(increase);

		JMenuItem decrease = new JMenuItem(DECREASE_MENU_ITEM);
		decrease.addActionListener(this);
		mainPopup.add(decrease);

		fPanel.addMouseListener(new PopupMouseListener());

		//initialize the ticker
		initializeTicker();

		// One adapter receives click, motion and wheel events from the panel.
		TickerMouseAdapter mouseListener = new TickerMouseAdapter();
		fPanel.addMouseListener(mouseListener);
		fPanel.addMouseMotionListener(mouseListener);
		fPanel.addMouseWheelListener(mouseListener);

		// initialize select button here...
		initializeSelectButton();

		// Registered last, so componentShown only fires once the track is fully wired.
		fPanel.addComponentListener(this);
	}

	public JXPanel getComponent() {
		return fPanel;
	}

	/**
	 * initialize the ticker with the first car of the model, if any
	 */
	private void initializeTicker() {

		// Only the model's first car is fed in, and the train offset is forced to 0 so scrolling
		// starts from the origin; an empty list leaves the panel bare.
		List<DataCarrier> list = trackModel.getCarList();
		int numItems = list.size();
		if (numItems > 0) {
			DataCarrier tempCar = list.get(0);
			gotNewData(tempCar);

			trackModel.forceTrainShiftX(0.0f);
		}
	}

	/**
	 * initialize the select button on the left side of the panel
	 */
	public void initializeSelectButton() {
		// The arrow is sized from a scaled 10-point plain font, and ScalableArrow halves the
		// font's max advance and height.
		Font tempFont = FontList.getDefaultFont().deriveFont(Font.PLAIN, ScaleUtil.deriveSize(10));
		FontMetrics tempMetrics = fPanel.getFontMetrics(tempFont);
		selectButton = new TickerSelectButton(new ScalableArrow(tempMetrics, ScalableArrow.SOUTH, Color.BLACK), trackModel.getMasterGraphicsConfiguration());
		selectButton.setBounds(selectButtonRect);
	}

	/**
	 * Recurses only into JPopupMenu elements; any other JMenuItem, including a nested menu header,
	 * just gets the font.
	 */
	private void initViewMenu(Font mainFont, MenuElement[] menuList) {
		for (MenuElement menuElement : menuList) {
			if (menuElement instanceof JPopupMenu) {
				initViewMenu(mainFont, ((JPopupMenu) menuElement).getSubElements());
			} else if (menuElement instanceof JMenuItem) {
				JMenuItem jItem = (JMenuItem) menuElement;
				jItem.setFont(mainFont);
			}
		}
	}

	/**
	 * Creates a new <tt>Animator</tt> which repeatedly animates the
	 * <tt>delta</tt> property of this track from its minimum to its maximum.
	 */
	private Animator createAnimator() {
		// Two key values give a single linear ramp from 0 to 1 per cycle.
		Float[] buildList = {DELTA_MIN, DELTA_MAX};

		KeyValues<Float> keyValues = KeyValues.create(buildList);
		KeyFrames keyFrames = new KeyFrames(keyValues);

		// Each timing event makes PropertySetter call setDelta, and one cycle lasts NORMAL_RUNTIME
		// milliseconds.
		Animator animator = PropertySetter.createAnimator(NORMAL_RUNTIME, this, DELTA, keyFrames);

		// repeat until stopped
		animator.setRepeatCount(Animator.INFINITE);

		return animator;
	}

	public float getDelta() {
		return delta;
	}

	/**
	 * Sets the current delta and moves the cars accordingly. This method is called by
	 * the <tt>animator</tt> to update the rendering of this component.
	 *
	 * @param delta the new delta value
	 */
	public void setDelta(float delta) {
		this.delta = delta;

		moveCars(delta);
	}

	private void moveCars(float delta) {
		// Gives an absolute x offset: a panel 400 wide at delta 0.25 gives 100.
		int deltaChangeX = (int) (getWidth() * delta);

		CopyOnWriteArrayList<DataCarrier> listRef = dataList;

		for (DataCarrier dc : listRef) {
			Point p = dc.getLocation();
			// The offset is relative to the current x, so p.x + deltaMoveX always equals
			// deltaChangeX; a carrier at 30 moves by 70 to 100, and y is reset to 0.
			int deltaMoveX = deltaChangeX - p.x;
			dc.setLocation(p.x + deltaMoveX, 0);
		}
	}

	public void trackFontChanged(Font newFont) {
		initializePauseOverlay(newFont);
	}

	public void initializePauseOverlay(Font newFont) {
		// initialize anything that uses the new font here
		int textHeight = 0;
		int textWidth = 0;
		float maxFontSize = newFont.getSize2D();

		float lineWidth = pauseStroke.getLineWidth();
		// Leaves room for the border on both sides: 12-point text with a 2-pixel stroke becomes
		// 8-point.
		maxFontSize -= (lineWidth * 2.0f);
		// Clamps so deriveFont never receives a non-positive size.
		if (maxFontSize <= 0.0f) {
			maxFontSize = 1.0f;
		}
		transparentFont = transparentFont.deriveFont(maxFontSize);
		FontMetrics metrics = fPanel.getFontMetrics(transparentFont);
		textHeight = metrics.getHeight();
		textWidth = metrics.stringWidth(STRING_TICKER_PAUSED);
		// Text width plus 5 by text height plus the stroke width: 40-wide, 11-high text gives a 45
		// by 13 image.
		pauseImage = new BufferedImage(textWidth + 5, textHeight + (int) lineWidth, BufferedImage.TYPE_INT_ARGB);
		Graphics2D pauseGraphics = pauseImage.createGraphics();
		pauseGraphics.setColor(Color.BLACK);
		// An ARGB image starts fully transparent, so the black fill makes the badge opaque.
		pauseGraphics.fillRect(0, 0, pauseImage.getWidth(), pauseImage.getHeight());
		pauseGraphics.setColor(Color.GREEN);
		pauseGraphics.setStroke(pauseStroke);
		pauseGraphics.setFont(transparentFont);
		// Baseline one pixel above the text height, and x = 3 keeps the glyphs clear of the
		// border.
		pauseGraphics.drawString(STRING_TICKER_PAUSED, 3, textHeight - 1);
		// The border is inset by one pixel, and its size is reduced by the stroke width so the
		// stroke stays inside the image.
		pauseGraphics.drawRect(1, 1, pauseImage.getWidth() - (int) lineWidth, pauseImage.getHeight() - (int) lineWidth);
		pauseGraphics.dispose();
	}

	public int getHeight() {
		return fPanel.getHeight();
	}

	public int getWidth() {
		return fPanel.getWidth();
	}

	public void trackSizeChanged(Dimension newSize) {
		fPanel.setSize(newSize);
	}

	public void incrementSpeedChanged(double dd) {
	}

	///////////////////// DATA STUFF //////////////////////////
	public void gotNewData(DataCarrier newData) {

		// Every new carrier's height is checked against the track height, and the render queue is
		// set to 10, which moveTrainContinuous reads back as its buffer.
		Dimension tempDim = newData.getCalculatedBounds();
		trackModel.checkTrackHeight((int) tempDim.getHeight());
		trackModel.setRenderQueue(10);

		// precondition newData for movement
		// for now always add to leading edge
		newData.setLocation(-tempDim.width, 0);

		// Added to dataList so the animator moves it, and to the panel so Swing lays it out as a
		// child.
		dataList.add(newData);
		fPanel.add(newData);
	}

	/**
	 * Stops a running animator so the new start direction applies on restart; direction 0 runs
	 * forward, and any other value runs backward and resets the train x to the panel width.
	 */
	public void gotFirstData() {
		if (animator.isRunning()) {
			animator.stop();
		}

		if (trackModel.getMasterDirection() == 0) {
			animator.setStartDirection(Animator.Direction.FORWARD);
		} else {
			animator.setStartDirection(Animator.Direction.BACKWARD);

			// adjust trainLocX
			int compWidth = fPanel.getWidth();
			trackModel.resetTrainLocX(compWidth);
		}

		animator.start();
	}

	public TrackModelNext getTrackModel() {
		return trackModel;
	}

	///////////////EVENT HANDLERS//////////////////////
	public void componentResized(ComponentEvent e) {
	}

	public void componentMoved(ComponentEvent e) {
	}

	public void componentShown(ComponentEvent e) {
		// Model initialization happens only once; the animator starts again whenever the panel is
		// shown while idle.
		if (!trackModel.isTrackInitialized()) {
			trackModel.initializeOnShow();
		}
		if (!animator.isRunning()) {
			animator.start();
		}
	}

	public void componentHidden(ComponentEvent e) {
	}

	class PopupMouseListener extends MouseAdapter {

		/**
		 * The popup trigger arrives on press on some platforms and on release on others, so both
		 * events are checked.
		 */
		public void mousePressed(MouseEvent me) {
			showPopup(me);
		}

		public void mouseReleased(MouseEvent me) {
			showPopup(me);
		}

		private void showPopup(MouseEvent me) {
			if (me.isPopupTrigger()) {
				if (HorizontalTrackNext.this.mainPopup != null) {
					HorizontalTrackNext.this.mainPopup.show(me.getComponent(), me.getX(), me.getY());
				}
			}
		}
	}

	public void actionPerformed(ActionEvent e) {
		// Dispatches on the menu item text; speed changes apply only when the view had a parent
		// frame.
		String command = e.getActionCommand();
		if (PROPERTIES_MENU_ITEM.equals(command)) {                           // Properties
			if (parentContainer != null) {
			}
		} else if (DECREASE_MENU_ITEM.equals(command)) {
			if (parentContainer != null) {
				trackModel.decreaseScrollSpeed();
			}
		} else if (INCREASE_MENU_ITEM.equals(command)) {
			if (parentContainer != null) {
				trackModel.increaseScrollSpeed();
			}
		} else if (FIELDS_MENU_ITEM.equals(command)) {
			if (parentContainer != null) {
			}
		}
	}

	private static class TickerMouseAdapter extends MouseInputAdapter implements MouseWheelListener {
	}

	public static void main(String[] args) {
	}

	//-----RenderListener methods and data members-----//

	public int getRenderHeight() {
		// Render size comes from the model's track size, not from the panel.
		return trackModel.getTrackHeight();
	}

	public int getRenderWidth() {
		return trackModel.getTrackWidth();
	}

	public void render(Graphics g, float interpolation) {
		Graphics2D g2d = (Graphics2D)g;
		try
		{

			int compWidth = this.getWidth();
			int compHeight = this.getHeight();

			// set the background color
			Color bgColor = Color.BLACK;
			ColorScheme colorScheme = trackModel.getMasterColorScheme();
			if (colorScheme != null) {
				bgColor = colorScheme.getColor("BG");
			}

			g2d.setColor(bgColor);
			// Before first data arrives, or for data type 1, the whole panel is filled; otherwise
			// only the gaps between redraw rectangles are filled, and nothing is filled when there
			// are none.
			if (!trackModel.gotFirstData() || trackModel.getMasterDataType() == 1) {
				g2d.fillRect(0, 0, this.getWidth(), this.getHeight());
			} else {
				// see if any redraw happened
				List<Object> redrawRect = trackModel.getRedrawArray();
				if (redrawRect != null && redrawRect.size() > 0) {
					int currRedrawLoc = 0;
					Rectangle tempRect = null;
					// Assumes the rectangles are ordered left to right: with width 500 and
					// rectangles at x 100 (width 50) and x 300 (width 100), it fills 0 to 100, 150
					// to 300 and 400 to 500.
					for (int x = 0; x < redrawRect.size(); x++) {
						tempRect = (Rectangle) redrawRect.get(x);
						int redrawWidth = (int) (tempRect.getX()) - currRedrawLoc;
						if (redrawWidth > 0) {
							g2d.fillRect(currRedrawLoc, 0, redrawWidth, compHeight);
						}
						currRedrawLoc = (int) (tempRect.getX() + tempRect.getWidth());
					}
					if (currRedrawLoc < compWidth) {
						g2d.fillRect(currRedrawLoc, 0, compWidth - currRedrawLoc, compHeight);
					}
				}
			}
			// Render in top of background
			DataCarrier tempCar = null;
			int carWidth = 0;
			// This local hides the dataList field; render draws the model's car list.
			List<DataCarrier> dataList = trackModel.getCarList();
			int numItems = dataList.size();
			for (int x = 0; x < numItems; x++) {
				tempCar = dataList.get(x);
				carWidth = tempCar.getCompWidth();

				// A car lying wholly left or right of the panel is hidden, and its VRAM is freed
				// only if it was shown before; cars not yet scrolled in keep their state.
				if (tempCar.getDrawLocX() + carWidth < 0) {	// check for offscreen to the left
					if (tempCar.hasBeenDisplayed()) {
						tempCar.clearVRAM();
						tempCar.setIsVisible(false);
					}
				} else if (tempCar.getDrawLocX() > getWidth()) {    // check for offscreen to the right
					if (tempCar.hasBeenDisplayed()) {
						tempCar.clearVRAM();
						tempCar.setIsVisible(false);
					}
				} else {
					tempCar.setIsVisible(true);
					tempCar.render(g2d, interpolation);
					tempCar.setHasBeenDisplayed();
				}
			}

			// RENDER childRenderList
			RenderListener tempListener = null;
			int numRenderItems = childRenderList.size();
			// Children are painted after the cars, so they appear on top.
			for (int renderItem = 0; renderItem < numRenderItems; renderItem++) {
				tempListener = childRenderList.elementAt(renderItem);
				tempListener.render(g2d, interpolation);
			}
			// The caller's composite is saved and restored around the badge, which sits 2 pixels
			// in from the top-right corner.
			Composite oldComposite = g2d.getComposite();
			g2d.setComposite(AlphaComposite.SrcOver);
			// paint the pause symbol in the upper right corner
			if (trackModel.isPaused()) {
				g2d.drawImage(pauseImage, compWidth - pauseImage.getWidth() - 2, 2, null);
			}
			g2d.setComposite(oldComposite);
		}
		catch (Exception e)
		{
			// Any paint failure is logged and swallowed so it does not reach the caller's render
			// loop.
			StringOut.println("Exception during paint: "+e);
			e.printStackTrace();
		}
	}

	public void startAnimation(int targetFPS) {
		// Starts only when idle, so repeated calls do not restart the delta cycle.
		if (!animator.isRunning()) {
			animator.start();
		}
	}

	public void stopAnimation() {
		if (animator.isRunning()) {
			animator.stop();
		}
	}

	public void updateModel() {
		// update childRenderList
		RenderListener tempListener = null;
		// Children are updated even while paused; only the train's own movement stops.
		int numRenderers = childRenderList.size();
		for (int x = 0; x < numRenderers; x++) {
			tempListener = childRenderList.elementAt(x);
			tempListener.updateModel();
		}

		// check pause status
		if (trackModel.isPaused()) {
			return;
		}
		// Movement style 0 scrolls the train continuously.
		if (trackModel.getMasterMovementStyle() == 0) {
			moveTrainContinuous();
		} else if (trackModel.getMasterMovementStyle() == 1 || trackModel.getMasterMovementStyle() == 2) {
		}
	}

	public void moveTrainContinuous() {
		// calculate the next position of trainLocX
		trackModel.calculateTrainIncrementX();

		int bufferSpace = trackModel.getRenderQueue();
		int scrollDir = trackModel.getMasterDirection();
		// Direction 0 ends a cycle once the train x reaches -buffer (-10 with the queue of 10);
		// direction 1 ends it at the panel width plus buffer (410 on a 400-wide panel); other
		// directions never notify.
		switch (scrollDir) {
			case 0:
				if (trackModel.getMasterTrainLocX().getValue() >= -bufferSpace) {
					//need to notify model for it to shift
					trackModel.notifyCycleComplete();
				}
				break;
			case 1:
				int compWidth = getWidth();
				if (trackModel.getMasterTrainLocX().getValue() <= compWidth + bufferSpace) {
					//need to notify model for it to shift
					trackModel.notifyCycleComplete();
				}
				break;
		}
	}
}
