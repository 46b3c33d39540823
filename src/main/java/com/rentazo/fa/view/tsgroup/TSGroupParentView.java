/*
 * Builds the TSGroup panel, with a TSGroupTableView in the centre and a toolbar at the top made
 * from the "TSGroupToolBar" resources. Colour scheme, preferences, layout loading and saving, and
 * cleanup each go to the superclass where it applies and then on to the table view. The title text
 * joins the pause state, the fixed frame title and the table view's symbol list name. The frame
 * reads that title through getTitle.
 */
package com.rentazo.fa.view.tsgroup;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.ColorScheme;
import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JPanel;

/**
 * View that contains the TSGroup GUI.
 */
public class TSGroupParentView extends View {

	/**
	 * Static, so it is looked up once when the class loads and shared by every instance.
	 */
	private static ResourceHandler toolbarResourceHandler =
	                                                                                                                ResourceManager.getResourceHandler("com.rentazo.fa.view.tsgroup.TSGroupBundle",
	                                                                                                                                                   IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

	// components
	private TSGroupTableView tableView;

	/**
	 * Back reference used for toolbar visibility on load and for updating the title.
	 */
	private TSGroupParentFrame parentFrame;


	public TSGroupParentView(TSGroupParentFrame parentFrame) {
		this.parentFrame = parentFrame;
		setMainFrame(parentFrame);

		// Must be created before setCurrentColorScheme below, because that override calls into
		// tableView.
		tableView = new TSGroupTableView(this);

		initToolbar();

		JPanel mainPanel = new JPanel(new BorderLayout());
		mainPanel.add(tableView, BorderLayout.CENTER);

		// Takes the current look-and-feel colour scheme and theme font at build time.
		setCurrentColorScheme(LAFSettings.getColorScheme());
		changeFontStatic(mainPanel, LAFSettings.getThemeFont());

		setLayout(new BorderLayout());
		add(mainPanel, BorderLayout.CENTER);
		// toolBar is the inherited field that initToolbar has just set.
		add(toolBar, BorderLayout.NORTH);
	}

	public void cleanup() {
		tableView.cleanup();
	}

	public TSGroupTableView getGroupTableView()  {
		return tableView;
	}

	public TSGroupParentFrame getGroupParentFrame() {
		return parentFrame;
	}

	public void setPreferences(TSGroupPreferences prefs) {
		tableView.setPreferences(prefs, false);
	}

	public void setCurrentColorScheme(ColorScheme newCS) {
		super.setCurrentColorScheme(newCS);
		tableView.setCurrentColorScheme(newCS);
	}

	public void setInitialFocus() {
		// noop!
	}

	public void loadLayout(String name, SettingsData layout) {
		super.loadLayout(name, layout);
		// After the superclass load, toolbar visibility is taken from the frame.
		toolBar.setVisible(parentFrame.isToolBarVisible());

		tableView.loadLayout(name, layout);
	}

	public void saveLayout(String name, SettingsData layout) {
		super.saveLayout(name, layout);
		// The toolbar is saved under its own key, name + ".toolbar".
		if (toolBar != null) {
			toolBar.saveLayout(name + ".toolbar", layout);
		}
		tableView.saveLayout(name, layout);
	}

	public String getTitle() {
		StringBuilder builder = new StringBuilder();
		// Example: when paused with list "Tech", the result is TITLE_PAUSED + " " + FRAME_TITLE +
		// " - Tech". A null or empty list name leaves off the " - " suffix.
		if (tableView.isPaused()) {
			builder.append(TSGroupConstants.TITLE_PAUSED);
			builder.append(" ");
		}
		builder.append(TSGroupConstants.FRAME_TITLE);

		String symbolListName = tableView.getSymbolListName();
		if (symbolListName != null && !symbolListName.isEmpty()) {
			builder.append(" - ").append(symbolListName);
		}
		return builder.toString();
	}

	/**
	 * Does nothing when there is no parent frame.
	 */
	public void updateTitle() {
		if (parentFrame != null) {
			parentFrame.setTitle(getTitle());
		}
	}

	public void toggleToolBar() {
		super.toggleToolBar();
	}

	public boolean isToolBarVisible() {
		return super.isToolBarVisible();
	}

	/**
	 * create the toolbar from the TSGroupToolBar resources
	 */
	private void initToolbar() {
		// The model and factory are linked before the ToolBar is built, because the ToolBar takes
		// both.
		TSGroupPropertyModel buttonModel = new TSGroupPropertyModel(this);
		TSGroupPropertyButtonFactory buttonFactory = new TSGroupPropertyButtonFactory();
		buttonFactory.setModel(buttonModel);
		toolBar = new ToolBar(this, buttonFactory, buttonModel);
		toolBar.setFloatable(false);

		toolBar.addResourceTools(toolbarResourceHandler, "TSGroupToolBar");

		// If the resources define a "Pause" item, it is moved from the normal flow into a
		// right-hand panel. In the FormLayout "2dlu, default, 5dlu" it sits in column 2, with a
		// 2dlu gap on its left and 5dlu on its right.
		Component pauseComp = toolBar.getToolBarComponent("Pause");
		if (pauseComp != null) {
			toolBar.removeItem(pauseComp);

			// Not focusable, so clicking it does not take keyboard focus.
			pauseComp.setFocusable(false);

			// move the pause button to the right side
			CellConstraints cell = new CellConstraints();
			JPanel rpanel = new JPanel(new FormLayout("2dlu, default, 5dlu", "fill:default"));
			rpanel.add(pauseComp, cell.xy(2,1));
			toolBar.addRight(rpanel);
		}

		// Registered with the superclass only after the pause button has been moved.
		setToolBar(toolBar);

		// Runs after every item has been added, so all of them get the font.
		toolBar.updateFont();
	}

}
