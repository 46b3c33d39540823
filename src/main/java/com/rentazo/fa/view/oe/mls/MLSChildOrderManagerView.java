/*
 * Lays out the MLS child-order screen: an MLSChildOrderView in the center with the order-status
 * and spread filters hidden, and a toolbar on top. The toolbar is built by the owning frame for
 * the child view and then stored on both this view and the frame. Layout persistence writes the
 * font, toolbar state and flags under the caller's key, and writes the child view's state under
 * that key plus ".child-orders". Linking is inert: getLinked returns -1 and setLinked ignores its
 * argument.
 */
package com.rentazo.fa.view.oe.mls;

import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.event.CycleEventManager;
import com.rentazo.fa.view.FontList;
import com.rentazo.fa.view.LinkedComponent;
import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.oe.OEToolBar;
import com.rentazo.fa.view.toolbar.selection.LinkedPropertyButton;
import com.rentazo.util.StringOut;

import java.awt.BorderLayout;
import java.awt.Font;
import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Order Entry View.
 */
public class MLSChildOrderManagerView extends View implements
		LinkedComponent {
	public static final Logger log = LoggerFactory
			.getLogger(MLSChildOrderManagerView.class);
	// layout persistence identifiers, must be constant between releases to load
	// saved settings
	public static final String TOOLBAR_VISIBLE_LID = ".toolbarVisible";
	public static final String HIDE_TOOLS_LID = ".hideTools";
	public static final String IS_LINKED_LID = ".isLinked";
	/**
	 * Namespaces the child view's settings so they cannot clash with this view's keys.
	 */
	public static final String CHILD_ORDER_LID = ".child-orders";
	public static final String FILTER_BUTTON_LID = ".filterButton";
	public static final String FILTER_BUTTON_COUNT_LID = ".filterButtonCount";

	private MLSChildOrderFrame frame;

	MLSChildOrderView childOrderView;
	private Font currentFont = null;

	CopyOnWriteArrayList<LinkedPropertyButton> buttonList;
	
	/**
	 * Constructor for the view.
	 */
	public MLSChildOrderManagerView(MLSChildOrderFrame frame) {
		super();

		this.frame = frame;

		childOrderView = new MLSChildOrderView(this);
		// hide filter controls not used in this view
		childOrderView.filterPanel.orderStatusButton.setVisible(false);
		childOrderView.filterPanel.cboSpreadFilter.setVisible(false);
		// Installing the same toolbar on the frame lets the frame's handleUpdate and sync
		// constructors act on the toolbar shown here.
		OEToolBar tb = frame.getNewToolBar(childOrderView);
		setToolBar(tb);
		frame.setToolBar(tb);
		ToolBar toolbar = getToolBar();

		
		setLayout(new BorderLayout());
		add(toolbar, BorderLayout.NORTH);
		add(childOrderView, BorderLayout.CENTER);

		// null selects the theme font, which is then applied through changeFont.
		setCurrentFont(null);

	}

	public void initDefaults() {
		if (null != toolBar && toolBar.isSetupToUsePropertyButtons()
				&& toolBar.getPropertyButtonCount() == 0)
			toolBar.createLegacyLinkedButton();
	}

	public void cleanup() {
		childOrderView.cleanup();
	}

	public void setExecutable(boolean b) {
	}

	
	
	/**
	 * @see com.rentazo.fa.view.View#saveLayout(String,
	 *      com.rentazo.fa.data.SettingsData)
	 */
	public void saveLayout(String key, SettingsData settings) {
		// The font is stored under the bare key, which the toolbar also uses; the flags are
		// written as "true" or "false" strings.
		settings.putFont(key, currentFont);
		if (childOrderView != null) {
			childOrderView.saveLayout(key + CHILD_ORDER_LID, settings);
		}
		
		toolBar.saveLayout(key, settings);
		
		String setting = "" + toolBar.isVisible();
		settings.put(key + TOOLBAR_VISIBLE_LID, setting);
		boolean hideTools = toolBar.isToolsHidden();
		String hideToolsSetting = hideTools ? "true" : "false";
		settings.put(key + HIDE_TOOLS_LID, hideToolsSetting);
	}

	@Override
	public void loadLayout(String key, SettingsData settings) {
		
		 if(childOrderView != null)
	         childOrderView.loadLayout(key + CHILD_ORDER_LID, settings);

		toolBar.loadLayout(key, settings);

		// If loading produced no property buttons, as with layouts saved without them, a legacy
		// linked button is created so one is always present.
		int buttonCount = toolBar.getPropertyButtonCount();
		if (buttonCount <= 0) {

			toolBar.createLegacyLinkedButton();

			
		}
		setCurrentFont(settings.getFont(key, FontList.getThemeFont()));

		// A missing key means visible; any stored value other than exactly "true" hides the
		// toolbar.
		String setting = settings.get(key + TOOLBAR_VISIBLE_LID, "true");
		toolBar.setVisible(setting.equals("true"));
		
		String hideToolsStr = settings.get(key + HIDE_TOOLS_LID);
		if (null != hideToolsStr) {
			// Example: " TRUE " trims and compares case-insensitively, so tools become hidden; an
			// absent key leaves the current state alone.
			boolean hideTools = hideToolsStr.trim().compareToIgnoreCase("true") == 0;
			toolBar.setToolsHidden(hideTools);
		}
	}

	public void setOrders(Collection<OEMessage> executedOrders,
			boolean clearBeforeSet) {
	}

	/**
	 * Returns an identifier for this profile fragment. This is generally the
	 * objects hash code.
	 * 
	 * @return Profile Fragment Identifier.
	 */
	public int getId() {
		return hashCode();
	}

	/**
	 * Returns the parent application frame.
	 * 
	 * @return The parent application frame.
	 */
	public MLSChildOrderFrame getFrame() {
		return frame;
	}

	public void setCurrentFont(Font currentFont) {
		if (currentFont == null)
			currentFont = FontList.getThemeFont();

		this.currentFont = currentFont;

		changeFont(currentFont);
	}

	public Font getCurrentFont() {
		return currentFont;
	}

	public void setLinked(int linked) {

	}

	@Override
	public int getLinked() {
		// -1 here and the empty setLinked mean this view never joins a link group.
		return -1;
	}

	@Override
	public void changeSymbol(String symbol, CycleEventManager.CycleWindowEvent event) {
			StringOut.println("MLS recv'd: "+symbol+", evt: "+event);
	}
	
}
