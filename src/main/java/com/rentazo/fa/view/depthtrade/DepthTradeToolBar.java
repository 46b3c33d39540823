/*
 * Builds the depth trader's toolbar on top of the order-entry toolbar. A static factory assembles
 * a spec, and the constructor hides the CMTA and clearing broker controls before appending a
 * dropdown of three view checkboxes. Each checkbox carries an OpenDepthViewAction that passes its
 * selection state to the parent view when that view is a DepthTicketView. A left-side symbol
 * panel, created in the addLeftNonResourceComponents override, is later filled with or emptied of
 * a label and symbol field, while updateViewMenuWithPrefs syncs the checkboxes to saved
 * preferences.
 */
package com.rentazo.fa.view.depthtrade;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.resources.DepthTicketBundle;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.toolbar.ToolbarSpecBuilder;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.SymbolTextField;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.OEToolBar;
import com.rentazo.fa.view.tm.resource.TMViewBundle;
import com.rentazo.fa.view.toolbar.BasicShelfButton;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;

import org.jdesktop.swingx.JXButton;

public class DepthTradeToolBar extends OEToolBar {

	private static final String TOOLBAR_NAME = "depthTicketToolBar";
	private static final String WINDOW_NAME = "Depth Trader";
	public static final ResourceHandler toolBarBundle = ResourceManager.getResourceHandler(
			DepthTicketBundle.class.getName(),
			IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
	private JPanel toolbarSymbolPanel;
	private JCheckBoxMenuItem qqCheckbox;
	private JCheckBoxMenuItem pluginCheckbox;
	private JCheckBoxMenuItem timeQuotesCheckbox;

	/**
	 * The spec enables the account, reference ID and linking controls, and registers the depth
	 * ticket bundle under the toolbar name before construction.
	 */
	static final DepthTradeToolBar buildFor(View view) {

		ToolbarSpecBuilder.OEToolbarSpec specManagerView = ToolbarSpecBuilder.builderFor(view)
				.enableAccount().enableRefID().enableLinking().toolbarName(TOOLBAR_NAME)
				.addResourceHandler(toolBarBundle).buildSpec();

		return new DepthTradeToolBar(specManagerView);
	}

	public DepthTradeToolBar(ToolbarSpecBuilder.OEToolbarSpec specManagerView) {
		super(specManagerView);
		setVisibleCMTA(false);
		setHideClrBroker(true);

		// The separator divides the inherited controls from the views dropdown added next.
		addSeparator();

		addViewsDropdown();
	}

	/**
	 * All three checkboxes start selected, so every removable view is listed as shown until
	 * updateViewMenuWithPrefs overrides them; the constructor ignores the returned button.
	 */
	private BasicShelfButton addViewsDropdown() {
		final JPopupMenu showMenu = new JPopupMenu();
		qqCheckbox = new JCheckBoxMenuItem(
				new OpenDepthViewAction(DepthTradeDockingManager.RemovableView.QUICK_QUOTE_VIEW));
		pluginCheckbox = new JCheckBoxMenuItem(
				new OpenDepthViewAction(DepthTradeDockingManager.RemovableView.PLUGIN_VIEW));
		timeQuotesCheckbox = new JCheckBoxMenuItem(
				new OpenDepthViewAction(DepthTradeDockingManager.RemovableView.TIME_AND_QUOTES_VIEW));
		qqCheckbox.setSelected(true);
		pluginCheckbox.setSelected(true);
		timeQuotesCheckbox.setSelected(true);

		showMenu.add(qqCheckbox);
		showMenu.add(pluginCheckbox);
		showMenu.add(timeQuotesCheckbox);

		final Icon downIcon = ImageUtil.loadImageIcon("/com/rentazo/fa/resources/images/SVG/down-arrow.svg", 10);
		BasicShelfButton createView = new BasicShelfButton(TMViewBundle.SHOW_TAB_TEXT, downIcon);
		createView.getComponent().setName("button.new.view");
		createView.setHorizontalTextPosition(SwingConstants.LEADING);
		JXButton createViewComponent = createView.getComponent();
		// The popup opens directly below the button and aligned with its left edge, because y is
		// the button's height.
		createViewComponent.addActionListener(e -> {
			showMenu.show(createViewComponent, 0, createViewComponent.getHeight());
		});

		add(createViewComponent);
		return createView;
	}

	/**
	 * Null prefs leave the checkboxes unchanged. Swing's setSelected fires no action event, so
	 * this only updates the menu and toggles no views.
	 */
	public void updateViewMenuWithPrefs(DepthTradingPrefs prefs) {
		if (prefs != null) {
			qqCheckbox.setSelected(prefs.isShowQuickQuote());
			pluginCheckbox.setSelected(prefs.isShowPlugins());
			timeQuotesCheckbox.setSelected(prefs.isShowTimeQuotes());
		}

	}

	/**
	 * The panel starts empty with a BorderLayout placeholder and is followed by a separator.
	 */
	@Override
	protected void addLeftNonResourceComponents() {
		toolbarSymbolPanel = new JPanel();
		toolbarSymbolPanel.setOpaque(false);
		toolbarSymbolPanel.setLayout(new BorderLayout());
		add(toolbarSymbolPanel);
		addSeparator();
	}

	/**
	 * Swaps in a three-column form (label, 2dlu gap, field), applies the toolbar font, then
	 * revalidates so the toolbar resizes around the new fields.
	 */
	public void addToolbarSymbolField(JLabel symbolLabel, SymbolTextField symbolField) {
		CellConstraints cell = new CellConstraints();
		toolbarSymbolPanel.setLayout(new FormLayout("default, 2dlu, default", "default"));
		toolbarSymbolPanel.add(symbolLabel, cell.xy(1, 1));
		toolbarSymbolPanel.add(symbolField, cell.xy(3, 1));
		View.changeFontStatic(toolbarSymbolPanel, LAFSettings.getToolbarFont());
		this.validate();
		this.repaint();
	}

	/**
	 * Both arguments are unused; every child is removed and the empty BorderLayout restored, so
	 * repeat calls end in the same state.
	 */
	public void removeToolbarSymbolField(JLabel symbolLabel, SymbolTextField symbolField) {
		toolbarSymbolPanel.removeAll();
		toolbarSymbolPanel.setLayout(new BorderLayout());
		this.validate();
		this.repaint();
	}

	/**
	 * The menu item text comes from the toggled view's getName, set as the action's NAME.
	 */
	class OpenDepthViewAction extends AbstractAction {

		private DepthTradeDockingManager.RemovableView toggledView;

		public OpenDepthViewAction(DepthTradeDockingManager.RemovableView viewToOpen) {
			toggledView = viewToOpen;
			putValue(Action.NAME, toggledView.getName());
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// Only the three listed views act; any other constant, or a source that is not a
			// checkbox menu item, does nothing.
			switch (toggledView) {
				case QUICK_QUOTE_VIEW:
				case PLUGIN_VIEW:
				case TIME_AND_QUOTES_VIEW:
					if (e.getSource() instanceof JCheckBoxMenuItem) {
						JCheckBoxMenuItem item = (JCheckBoxMenuItem) e.getSource();
						// The checkbox's state after the click decides whether the view is shown
						// or hidden.
						doViewAction(item.isSelected(), toggledView);
					}
					break;

				default:
					break;
			}
		}

		private void doViewAction(boolean showView, DepthTradeDockingManager.RemovableView toggledView) {
			// Outside a DepthTicketView the toggle is dropped without notice.
			View view = getParentView();
			if (view instanceof DepthTicketView) {

				((DepthTicketView) view).doToggleViewAction(showView, toggledView);
			}
		}

	}
}
