/*
 * Builds the top-level TSGroup window. The constructor puts a TSGroupParentView inside a
 * ViewContainer, sizes the window, gives the view a default TSGroupPreferences, listens to its own
 * window events and sets a help link. Loading and saving a layout go to the superclass first and
 * then to the view, and a load also rebuilds the title from the view. Closing posts a
 * "ClosedWindow" event, and dispose cleans up the view before the frame itself.
 */
package com.rentazo.fa.view.tsgroup;

import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.event.ClosedWindowEvent;
import com.rentazo.fa.event.CycleEventManager;
import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.NeboParent;
import com.rentazo.fa.view.ViewContainer;
import com.rentazo.util.ScaleUtil;

import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.WindowConstants;

/**
 * TSGroup starts here
 */
public class TSGroupParentFrame extends MainFrame implements NeboParent, WindowListener, TSGroupConstants {
	/**
	 * Returned by getLayoutID and also used as the key into helpBundle when reading the help link.
	 */
	public static final String LAYOUT_ID = "TSGroupF";

	private static final String TITLE = TSGroupConstants.FRAME_TITLE;

	private TSGroupParentView view;

	/**
	 * Base size of 440 x 600 scaled by ScaleUtil.deriveSize; it is applied once, in the
	 * constructor.
	 */
	private int defaultFrameWidth = ScaleUtil.deriveSize(440);
	private int defaultFrameHeight = ScaleUtil.deriveSize(600);


	public TSGroupParentFrame() {
		// The container must exist before getViewContainer().setView below can use it.
		setViewContainer(new ViewContainer());

		view = new TSGroupParentView(this);
		getViewContainer().setView(view);

		setTitle(TITLE);
		setSize(defaultFrameWidth, defaultFrameHeight);

		// Starts from the values set by TSGroupPreferences.resetDefaults.
		TSGroupPreferences prefs = new TSGroupPreferences();
		view.setPreferences(prefs);

		// The frame listens to itself so windowClosing can post the close event.
		addWindowListener(this);

		// Swing runs window listeners before the default close operation, so windowClosing posts
		// its event before dispose() below runs.
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

		readHelpURL();
	}

	public TSGroupParentView getGroupParentView() {
		return view;
	}

	public void initDefaults() {
		view.initDefaultsAbstractPropertyButton();
	}

	/**
	 * Order matters: the table view is cleaned up, then the view is disposed, then the window is
	 * released.
	 */
	public void dispose() {
		view.cleanup();
		view.dispose();
		super.dispose();
	}

	public void readHelpURL() {
		String newHelpExtURL = helpBundle.getString(TSGroupParentFrame.LAYOUT_ID);
		setHelpExtURL(newHelpExtURL);
	}

	public void setTitle(String inTitle) {
		super.setTitle(inTitle);
	}

	/**
	 * The title is built by the view from its pause state and symbol list name.
	 */
	public void updateTitle() {
		String title = view.getTitle();
		setTitle(title);
	}

	public void changeSymbol(String symbol, CycleEventManager.CycleWindowEvent event) {
		// noop
	}

	public void setStatus(int status) {
		// noop
	}

	public void toggleToolBar() {
		view.toggleToolBar();
	}

	public boolean isToolBarVisible() {
		return super.isToolBarVisible();
	}

	public void setToolBarVisible(boolean visible) {
		super.setToolBarVisible(visible);
	}


	public String getLayoutID() {
		return LAYOUT_ID;
	}

	/**
	 * The title is refreshed last, so it reflects the pause state and list name that the view has
	 * just loaded.
	 */
	public void loadLayout(String name, SettingsData layout) {
		super.loadLayout(name, layout);
		view.loadLayout(name, layout);

		updateTitle();
	}

	public void saveLayout(String name, SettingsData layout) {
		super.saveLayout(name, layout);
		view.saveLayout(name, layout);
	}

	/**
	 * The frame is passed as both arguments of the ClosedWindowEvent.
	 */
	public void windowClosing(WindowEvent e) {
		EventRegistry.postEvent("ClosedWindow",
		                        new ClosedWindowEvent(this, this));
	}

	public void windowActivated(WindowEvent e) {
	}

	public void windowClosed(WindowEvent e) {
	}

	public void windowDeactivated(WindowEvent e) {
	}

	public void windowIconified(WindowEvent e) {
	}

	public void windowDeiconified(WindowEvent e) {
	}

	public void windowOpened(WindowEvent e) {

	}
	
}
