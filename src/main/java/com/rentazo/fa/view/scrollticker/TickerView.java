/*
 * Hosts a vertical stack of horizontal scrolling ticker tracks below a toolbar, keeps one track
 * selected, and sizes its parent frame to fit them. Each track built by addTicker registers this
 * view as its listener, so selection and size changes come back through trackSelected and
 * trackSizeChanged. The trackList vector holds the models in the order their components were added
 * to subTickerPane, and drives layout save and load, debug reporting and shutdown. Construction
 * builds the panes and then adds one default track, and removeTicker never drops the last one.
 */
package com.rentazo.fa.view.scrollticker;

import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.ScrollTickerBundle;
import com.rentazo.fa.view.ColorScheme;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.scrollticker.data.TickerViewInterface;
import com.rentazo.fa.view.scrollticker.data.TrackModel;
import com.rentazo.fa.view.scrollticker.debug.DebugListener;
import com.rentazo.fa.view.scrollticker.debug.DebugPropertyManager;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;

public class TickerView extends View implements TrackListener, TickerSettingsHandler, DebugPropertyManager {

	protected static ResourceHandler resourceHandler = ResourceManager.getResourceHandler(ScrollTickerBundle.class, IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
	/**
	 * Number of tracks created at construction; loadLayout adds only the tracks beyond this count
	 * and uses it as the fallback when the layout stores no count.
	 */
	private static final int NUM_DEFAULT_TRACKS = 1;
	/**
	 * Floor in pixels for the summed track height, applied before the toolbar height is added in
	 * trackResized.
	 */
	private static final int MINIMUM_HEIGHT = 40;
	protected JPanel mainTickerPane;
	protected TrackPanel subTickerPane;
	private JLabel fieldLabel = null;
	/**
	 * The list index of each model is the layer index used when saving and loading settings.
	 */
	private Vector<TrackModel> trackList;
	/**
	 * Null until the first addTicker; getTickerViewInterface then falls back to the first track.
	 */
	private TickerViewInterface selectedModel = null;
	private final TickerParentFrame parentFrame;

	/**
	 * Creates the ticker view inside the given parent frame.
	 * 
	 * @param parent
	 */
	public TickerView(TickerParentFrame parent) {
		parentFrame = parent;
		trackList = new Vector<TrackModel>();
		initComponents();
	}

	/**
	 * Order matters: mainTickerPane must exist before addToolBar adds to it, and the toolbar and
	 * subTickerPane must exist before loadBasicDefaults, because addTicker uses both.
	 */
	public void initComponents() {
		setLayout(new java.awt.BorderLayout());
		mainTickerPane = new javax.swing.JPanel();
		mainTickerPane.setLayout(new java.awt.BorderLayout());
		addToolBar();

		boolean isDoubleBuffered = mainTickerPane.isDoubleBuffered();
		if (isDoubleBuffered == false) {
			mainTickerPane.setDoubleBuffered(true);
		}

		subTickerPane = new TrackPanel();
		subTickerPane.setName("subTickerPane");

		// Lets subTickerPane re-show its tracks when the window opens.
		parentFrame.addWindowListener(subTickerPane);

		JFrame frame = parentFrame.getJFrame();
		if (frame != null) {
			JRootPane root = frame.getRootPane();
			if (root != null) {
				root.setDoubleBuffered(true);
			}
		}

		BoxLayout boxLayout = new javax.swing.BoxLayout(subTickerPane, javax.swing.BoxLayout.Y_AXIS);
		subTickerPane.setLayout(boxLayout);

		loadBasicDefaults();
		mainTickerPane.add(subTickerPane, java.awt.BorderLayout.CENTER);
		this.add(mainTickerPane, java.awt.BorderLayout.CENTER);
	}

	public void addToolBar() {
		toolBar = new ToolBar(this);
		toolBar.setFloatable(false);
		toolBar.addResourceTools(resourceHandler, "scrollTickerToolBar");
		fieldLabel = new JLabel();
		// This label shows the text passed to reportFieldName.
		toolBar.add(fieldLabel);
		mainTickerPane.add(toolBar, BorderLayout.NORTH);
	}

	/**
	 * Adds the default ticker track.
	 */
	public void loadBasicDefaults() {
		addTicker();
	}

	/**
	 * Adds a ticker track with default values to the end of the list of tickers.
	 */
	public void addTicker() {
		HorizontalTrack tempTrack = new HorizontalTrack(this);
		TrackModel trackModel = tempTrack.getTrackModel();

		// Both panes take the "BG" color of the newest track's master color scheme, so each added
		// track overwrites the background.
		ColorScheme colorScheme = trackModel.getMasterColorScheme();
		if (colorScheme != null) {
			Color bgColor = colorScheme.getColor("BG");
			if (bgColor != null) {
				subTickerPane.setBackground(bgColor);
				mainTickerPane.setBackground(bgColor);
			}
		}

		trackModel.addTrackListener(this);
		trackList.add(trackModel);
		subTickerPane.add(tempTrack);
		// Hiding and then showing the new track fires hidden and shown events on it.
		tempTrack.setVisible(false);
		tempTrack.setVisible(true);
		trackResized();
		// The newest track becomes selected and every other track is deselected.
		trackSelected(trackModel, true);
	}

	/**
	 * Removes the currently selected Track of the Ticker View.
	 */
	public void removeTicker() {
		TickerViewInterface trackModel = getSelectedTrack();
		// With only one track this call does nothing, so at least one track is always kept.
		if (trackList.size() > 1) {
			Component track = trackModel.getTrackComponent();
			if (track instanceof RenderListener) {
				RenderListener listener = (RenderListener) track;
				// Rendering stops before the model's threads and listeners are shut down.
				listener.stopAnimation();
			}
			trackModel.terminateThreads();
			trackModel.removeSymbolListeners();
			trackModel.removeGroupEventRegistryListeners();
			subTickerPane.remove(track);
			trackList.remove(trackModel);
			trackResized();
			// After removal the first track is selected, wherever the removed one was.
			trackModel = trackList.firstElement();
			trackSelected(trackModel, true);
		}
	}

	/**
	 * Returns the selected model, else the first track, else null when the list is empty.
	 */
	public TickerViewInterface getTickerViewInterface() {
		if (selectedModel != null) { return selectedModel; }
		TickerViewInterface tempModel = null;
		int numTracks = trackList.size();
		if (numTracks > 0) {
			tempModel = trackList.elementAt(0);
		}
		return tempModel;
	}

	public TickerViewInterface getSelectedTrack() {
		return getTickerViewInterface();
	}

	@Override
	public void saveLayout(String name, SettingsData layout) {
		int numTracks = trackList.size();
		// Each track saves its own settings under its list index, next to this count.
		layout.putInt(name + "TICKER_LAYERS", numTracks);
		for (int x = 0; x < numTracks; x++) {
			TickerViewInterface tempModel = trackList.elementAt(x);
			tempModel.saveTickerSettings(x, name, layout);
		}
	}

	@Override
	public void loadLayout(String name, SettingsData layout) {
		int numItems = layout.getInt(name + "TICKER_LAYERS", NUM_DEFAULT_TRACKS);
		// With a saved count of 3, this loop adds tracks 1 and 2 to the default track 0, and the
		// next loop loads settings for indices 0 to 2; tracks beyond the saved count keep their
		// current settings.
		for (int y = NUM_DEFAULT_TRACKS; y < numItems; y++) {
			addTicker();
		}
		for (int x = 0; x < numItems; x++) {
			TickerViewInterface model = trackList.elementAt(x);
			model.loadTickerSettings(x, name, layout);
		}
		super.loadLayout(name, layout);
	}

	/**
	 * toggle visibility of toolbar
	 */
	@Override
	public void toggleToolBar() {
		super.toggleToolBar();
		if (parentFrame != null) {
			// Packing lets the frame resize to the toolbar's new visibility.
			parentFrame.pack();
		}
	}

	public void setToolBarVisible(boolean visible) {
		if (visible == true) {
			super.showToolBar();
		} else {
			super.hideToolBar();
		}
		if (parentFrame != null) {
			parentFrame.pack();
		}

	}

	public void stopTrackThreads() {
		subTickerPane.stopTrackThreads();
	}

	/**
	 * Removes event/message listeners and runs through all models removing their listeners, and stops all the tracks scrolling.
	 */
	public void cleanupTickers() {
		// Rendering is stopped first, then model threads, then the models' listeners.
		stopTrackThreads();
		stopModelThreads();
		removeEventRegistryListeners();
	}

	public void removeEventRegistryListeners() {
		int numItems = trackList.size();
		for (int x = 0; x < numItems; x++) {
			TickerViewInterface model = trackList.elementAt(x);
			model.removeSymbolListeners();
			model.removeGroupEventRegistryListeners();
		}
	}

	public void stopModelThreads() {
		int numItems = trackList.size();
		for (int x = 0; x < numItems; x++) {
			TickerViewInterface model = trackList.elementAt(x);
			model.terminateThreads();
		}
	}

	public TickerView getTickerView() {
		return this;
	}

	// interface implementation methods.
	@Override
	public void addDebugListener(DebugListener newListener) {
		// No listener is stored; adding one only pushes the current values to it, which is why
		// removeDebugListener has nothing to remove.
		initializeDebugValues(newListener);
	}

	@Override
	public boolean removeDebugListener(DebugListener oldListener) {
		return false;
	}

	@Override
	public void initializeDebugValues(DebugListener listener) {
		// Values are reported once per track, so with two tracks the listener receives two sets of
		// calls.
		int listSize = trackList.size();
		for (int i = 0; i < listSize; i++) {
			TickerViewInterface model = trackList.elementAt(i);
			listener.reportNumStrategyBuffers(model.getStrategyBufferSize());
			listener.refreshVideoMemory();
			listener.reportImageType(model.getRenderImageType());
			listener.reportTargetFPS(model.getMasterFPS());
		}
	}

	/**
	 * Resizes the parent frame to fit the tracks and the toolbar, unless the view is docked.
	 */
	public void trackResized() {
		// When the view is docked, the frame size is left alone.
		if (ILFrame.isDocking(this) == false) {
			int totalTrackHeight = subTickerPane.getTotalTrackHeight();
			int currWidth = parentFrame.getWidth();
			if (totalTrackHeight < MINIMUM_HEIGHT) {
				totalTrackHeight = MINIMUM_HEIGHT;
			}
			// Example: two tracks of render height 15 give 30, raised to 40; with a 25-pixel
			// toolbar the frame becomes 65 pixels tall at its current width.
			totalTrackHeight += toolBar.getHeight();
			parentFrame.setSize(currWidth, totalTrackHeight);
			super.setPreferredSize(new java.awt.Dimension(currWidth, totalTrackHeight));
		}
	}

	@Override
	public void saveDefaultSettings(TrackModel model) {
		String defaultLayoutName = getLayoutName();
		SettingsData sd = model.createTickerSettings(defaultLayoutName);
		// Calls the base view's saveLayout, not this class's override, so only the given track's
		// settings are stored under the frame's layout name.
		super.saveLayout(defaultLayoutName, sd);
	}

	public String getLayoutName() {
		return parentFrame.getLayoutName();
	}

	@Override
	public void trackSelected(TickerViewInterface viewInterface, boolean selected) {
		// Only the given model receives the selected flag; every other model is set to false, and
		// selectedModel is set even when selected is false.
		int numItems = trackList.size();
		for (int x = 0; x < numItems; x++) {
			TickerViewInterface tempModel = trackList.elementAt(x);
			if (tempModel == viewInterface) {
				tempModel.setTickerSelected(selected);
			} else {
				tempModel.setTickerSelected(false);
			}
		}
		selectedModel = viewInterface;
	}

	/**
	 * Position, FPS, buffer and image-type reports are ignored by this view.
	 */
	@Override
	public void reportTrainLocX(float locX) {

	}

	@Override
	public void reportTrainLocY(float locY) {

	}

	@Override
	public void reportFPS(int fps) {

	}

	@Override
	public void reportTargetFPS(int fps) {

	}

	@Override
	public void reportBufferSize(int numItems) {

	}

	@Override
	public void reportFieldName(String field) {
		fieldLabel.setText(field);
	}

	@Override
	public void reportImageType(int imageType) {
	}

	@Override
	public void cycleImageType() {
	}

	@Override
	public void setBufferStrategySize(int numBuffers) {
	};

	/**
	 * Synchronized on this view; every track is told that the device context changed.
	 */
	public synchronized void notifyDeviceContextChanged() {
		for (int x = 0; x < trackList.size(); x++) {
			TickerViewInterface track = trackList.elementAt(x);
			track.deviceContextChanged();
		}
	}

	@Override
	public void trackSizeChanged(Dimension newSize) {
		// Any track size change refits the frame through trackResized.
		trackResized();
	}

	@Override
	public MainFrame getMainFrame() {
		return parentFrame;
	}

	@Override
	public ILFrame getParentILFrame() {
		return parentFrame;
	}

}
