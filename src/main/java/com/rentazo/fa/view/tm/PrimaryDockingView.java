package com.rentazo.fa.view.tm;

import com.google.common.base.Strings;
import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.rentazo.fa.applet.AllApplet;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.tm.BasketKey;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.TradeManagerLangBundle;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.tm.container.TMPanel;
import com.rentazo.fa.view.tm.resource.TMImageBundle;
import com.rentazo.resources.ResourceHandler;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import net.infonode.docking.DockingWindow;
import net.infonode.docking.SplitWindow;
import net.infonode.docking.View;
import net.infonode.docking.util.StringViewMap;
import net.infonode.gui.ButtonFactory;

/**
 * Used to create toggle button used to indicate which view is the primary area for opening new basket panels
 * from menu and toolbar operations such as {@link OpenBasketTypeAction opening a basket from the Basket menu}.
 */
public class PrimaryDockingView {
	
	/**
	 * Static fields initialize in textual order. images and strings must stay above the icon and
	 * text fields, or the create methods would see null handlers.
	 */
	private static final ResourceHandler images = Resource.getResource(TMImageBundle.class);
	private static final ResourceHandler strings = Resource.getResource(TradeManagerLangBundle.class);
	private static final Icon unselectedIcon = createUnselectedIcon();
	private static final Icon selectedIcon = createSelectedIcon();
	private static final String OPEN_HERE_TEXT = strings.getString("tm.dock.open.here");
	/**
	 * Appended to the settings name, so the stored key is "<settings name>.primary.docking.view".
	 */
	private static final String PDV_LAYOUT_ID = ".primary.docking.view";

	// the button injected into view's title bar
	private final BiMap<View, JButton> primaryDockingMap = HashBiMap.create();

	// last selected dock view injected with primary button
	private View selectedDockView = null;

	// peer of selected dock view
	private View peerSelectedDockView = null;

	// parent of selected dock view
	private DockingWindow selectedDockParentTab = null;

	/**
	 * Factory method.
	 * @return new {@code PrimaryDockingView}
	 */
	public static PrimaryDockingView createInstance() {
		return new PrimaryDockingView();
	}

	/**
	 * Installs the primary dock button into the given view's title bar.
	 *
	 * @param dockView view to install primary dock button
	 */
	public void installPrimaryDockButton(View dockView) {
		// Prevents a second button in the same title bar. Each view holds at most one button.
		if (primaryDockingMap.containsKey(dockView))
			return;

		JButton buttonInstance = createSelectToggleButton();
		primaryDockingMap.put(dockView, buttonInstance);
		dockView.getCustomTitleBarComponents().add(buttonInstance);
	}

	/**
	 * Uninstalls primary dock button from the given view's title bar.
	 * @param dockView view to uninstall primary dock button
	 */
	public void uninstallPrimaryDockButton(View dockView) {
		// If the selected view goes away, selection moves to its peer only if the peer still has a
		// button; otherwise nothing stays selected. If the removed view was the peer, a new peer
		// is searched for.
		JButton removedButton = primaryDockingMap.remove(dockView);
		if (removedButton != null)
			dockView.getCustomTitleBarComponents().remove(removedButton);
		if (selectedDockView != null) {
			if (selectedDockView.equals(dockView)) {
				selectedDockView = null;
				if (peerSelectedDockView != null && primaryDockingMap.containsKey(peerSelectedDockView)) {
					setSelectedDockView(peerSelectedDockView);
				}
			} else if (dockView == peerSelectedDockView)
				setPeerAndParentToSelectedDockView();
		}
	}

	/**
	 * Dispose of this panel's resources.
	 */
	public void dispose() {
		selectedDockView = null;
		peerSelectedDockView = null;
		selectedDockParentTab = null;
		primaryDockingMap.clear();
	}

	/**
	 * Indicates if the given view is the current primary dock view.
	 * @param window docking window to check for selection
	 * @return true if indicated docking window is currently selected
	 */
	public boolean isViewSelected(DockingWindow window) {
		// For views with a button, the button state decides. A view without a button, for example
		// one selected by loadLayout before installation, falls back to comparing with
		// selectedDockView.
		if (window instanceof View) {
			View view = (View) window;
			JButton button = primaryDockingMap.get(view);
			if (button != null)
				return button.isSelected();
			else
				return selectedDockView != null && selectedDockView.equals(window);
		}
		return false;
	}

	/**
	 * Gets the currently selected view to open new basket panels.
	 * @return {@link View}
	 */
	public View getSelectedDockView() {
		return selectedDockView;
	}

	/**
	 * Set the view to make visible new basket panels.
	 * @param selectedDockView view to select as primary dock view
	 */
	public void setSelectedDockView(View selectedDockView) {
		// Passing null only clears the field. Button states, the peer and the parent tab stay as
		// they were.
		this.selectedDockView = selectedDockView;
		if (this.selectedDockView != null) {
			setPeerAndParentToSelectedDockView();
			// The view may have no button. setButtonSelected ignores null, and
			// deselectOtherButtons then clears every button.
			JButton button = primaryDockingMap.get(this.selectedDockView);
			setButtonSelected(button, true);
			deselectOtherButtons(button);
		}
	}

	/**
	 * Determine the correct peer dock view.
	 */
	private void setPeerAndParentToSelectedDockView() {
		// Climbs parents until the next parent is a SplitWindow or there is none. The result is
		// the tab group holding the view, shared by views tabbed together.
		selectedDockParentTab = selectedDockView;
		if (selectedDockParentTab.getWindowParent() != null) {
			do {
				if (selectedDockParentTab.getWindowParent() instanceof SplitWindow)
					break;
				selectedDockParentTab = selectedDockParentTab.getWindowParent();
			} while (selectedDockParentTab.getWindowParent() != null);
		}
		// The peer is another installed view with the same ancestor, meaning it sits in the same
		// tab group.
		peerSelectedDockView = null;
		Set<View> views = primaryDockingMap.keySet();
		// The first match wins. HashBiMap key order is undefined, so with several candidates any
		// one of them may become the peer.
		for (View view : views) {
			if (view == selectedDockView) {
				continue;
			}
			DockingWindow viewParentTab = view;
			if (viewParentTab.getWindowParent() != null) {
				do {
					if (viewParentTab.getWindowParent() instanceof SplitWindow)
						break;
					viewParentTab = viewParentTab.getWindowParent();
				} while (viewParentTab.getWindowParent() != null);
			}
			if (viewParentTab == selectedDockParentTab) {
				peerSelectedDockView = view;
				break;
			}
		}
	}

	/**
	 * Updates peer and parents when installing this view is a peer to the selected dock view.
	 * @param dockView dock view to add
	 */
	public void viewAddedUpdatePeerDocking(View dockView) {
		// Uses the same ancestor walk as setPeerAndParentToSelectedDockView. It only ever sets the
		// peer and never clears it. With no selection, selectedDockParentTab is null and nothing
		// matches.
		DockingWindow viewParentTab = dockView;
		if (viewParentTab.getWindowParent() != null) {
			do {
				if (viewParentTab.getWindowParent() instanceof SplitWindow)
					break;
				viewParentTab = viewParentTab.getWindowParent();
			} while (viewParentTab.getWindowParent() != null);
		}
		if (viewParentTab == selectedDockParentTab) {
			peerSelectedDockView = dockView;
		}
	}

	/**
	 * Callback method used by event handler when primary dock button is clicked so this dock panel sets itself to
	 * selected.
	 *
	 * @param dockView the view this button is installed to the title bar
	 */
	public void toggleViewSelected(View dockView) {
		JButton button = primaryDockingMap.get(dockView);
		// Clicks for views no longer in the map are ignored.
		if (button != null) {
			setSelectedDockView(dockView);
		}
	}

	public void saveLayout(SettingsData settingsData) {
		if (selectedDockView != null) {
			Component c = selectedDockView.getComponent();
			// TMPanel views are saved by basket key string, other views by component name. Nothing
			// is written when no view is selected.
			String viewId = c instanceof TMPanel? ((TMPanel)c).getBasketKey().toString() : c.getName();
			String sdName = settingsData.getName();
			String layoutId = sdName + PDV_LAYOUT_ID;
			settingsData.put(layoutId, viewId);
		}
	}

	public void loadLayout(SettingsData settingsData, StringViewMap viewMap) {
		String sdName = settingsData.getName();
		String layoutId = sdName + PDV_LAYOUT_ID;
		String viewId = settingsData.get(layoutId);
		if (!Strings.isNullOrEmpty(viewId)) {
			View dockView = viewMap.getView(viewId);
			// Retries with the ID round-tripped through BasketKey, so a saved key matches the view
			// map's key format.
			if (dockView == null)
				// if fails, attempt to parse view ID as a basket key
				dockView = viewMap.getView(BasketKey.fromString(viewId).toString());
			if (dockView != null) {
				setSelectedDockView(dockView);
			}
		}
	}

	public JComponent getComponent(View dockingView) {
		// Returns null for views without an installed button.
		return primaryDockingMap.get(dockingView);
	}

	private void setButtonSelected(JButton button, boolean selected) {
		if (button != null) {
			button.setSelected(selected);
			button.setIcon(selected? selectedIcon : unselectedIcon);
		}
	}

	private void deselectOtherButtons(JButton primaryButton) {
		Set<JButton> buttons = primaryDockingMap.values();
		for (JButton button : buttons) {
			if (button.equals(primaryButton))
				continue;
			button.setSelected(false);
			button.setIcon(unselectedIcon);
		}
	}

	/**
	 * Creates the primary docking toggle button. Callbacks:
	 * <ul>
	 * <li>clicking on primary docking toggle sets itself as the primary</li>
	 * </ul>
	 *
	 * @return {@link JButton} primary docking toggle button
 	 */
	private JButton createSelectToggleButton() {
		JButton button = ButtonFactory.createFlatHighlightButton(unselectedIcon, OPEN_HERE_TEXT, 2, new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				JButton button = (JButton) e.getSource();
				// After uninstall the inverse lookup yields null, and toggleViewSelected then
				// ignores the click.
				View view = primaryDockingMap.inverse().get(button);
				toggleViewSelected(view);
			}
		});
		return button;
	}

	/**
	 * Loads the unselected icon for the primary docking toggle button.
	 * @return {@link Icon} the deselected graphics
	 */
	public static Icon createUnselectedIcon() {
		return ImageUtil.loadImageIcon(images.getResource( "primary.dock.panel"), 16);
	}

	/**
	 * Loads the selected icon for the primary docking toggle button.
	 * @return {@link Icon} the selected graphics
	 */
	public static Icon createSelectedIcon() {
		return ImageUtil.loadImageIcon(images.getResource( "primary.dock.selected.panel"), 16);
	}

	// ******************************************************************************************************************
	// ************************************ T E S T   M E T H O D S *****************************************************
	// ******************************************************************************************************************
	/**
	 * Test method.
	 * @param args
	 */
	public static void main(String[] args) {

		AllApplet.installLafNimbus();

		SwingUtilities.invokeLater( new Runnable() {

			@Override
			public void run() {
				JFrame frame = new JFrame("Primary Dock View Test");
				frame.setSize(400, 600);
				frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
				frame.setLayout(new BorderLayout());
				// This button is not in the map, so clicking it resolves to a null view and does
				// nothing.
				frame.add(new PrimaryDockingView().createSelectToggleButton(), BorderLayout.NORTH);
				frame.setVisible(true);
			}
		});
	}

}
