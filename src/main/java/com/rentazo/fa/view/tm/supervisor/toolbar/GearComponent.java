/*
 * Builds a toolbar button with a vertical-dots icon that opens a popup of the default supervisor
 * menu items. The constructor sorts the items once and fills the popup, putting separators between
 * priority groups. Each mouse press hands the items the view of the settings provider found from
 * the button's parent, then places the popup relative to the button's screen location. dispose
 * releases the items and strips the button's mouse listeners.
 */
package com.rentazo.fa.view.tm.supervisor.toolbar;

import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Ordering;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.ToolBarButton;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.tm.SupervisorView;
import com.rentazo.fa.view.tm.preferences.TMSettingsProvider;
import com.rentazo.fa.view.tm.supervisor.menu.SuperMenuItem;
import com.rentazo.fa.view.tm.supervisor.menu.SuperMenuItems;
import com.rentazo.fa.view.tm.supervisor.menu.action.SuperSettingsAction;
import com.rentazo.util.ScaleUtil;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Optional;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JPopupMenu;

public class GearComponent {
	private static final Dimension MENU_BUTTON_SIZE = new Dimension(ScaleUtil.deriveSize(18), ScaleUtil.deriveSize(24));
	private static final Icon PREFS_IMG = ImageUtil
			.loadImageIcon("/com/rentazo/fa/resources/images/SVG/vdots.svg",
					LAFSettings.getToolBarIconHeight());
	private final AbstractButton extraOptionsButton;
	private final JPopupMenu extraOptionsMenu = new JPopupMenu();
	/**
	 * The same item collection fills the popup, receives the view on each press and is disposed in
	 * dispose.
	 */
	private final FluentIterable<SuperMenuItem> extraOptionsMenuItems = SuperMenuItems.createDefaultMenuItems();

	public GearComponent() {
		extraOptionsButton = new ToolBarButton(PREFS_IMG, null);
		extraOptionsButton.setFocusable(false);
		extraOptionsButton.setName("menu.expand.button");
		extraOptionsButton.setOpaque(false);

		extraOptionsButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				// The lookup runs on every press, so the items follow the button's current parent;
				// if none is found, the items keep whatever view they had before.
				Optional<SupervisorView> settingsProviderOptional = SuperSettingsAction
						.findSettingsProvider(extraOptionsButton.getParent());
				if (settingsProviderOptional.isPresent()) {
					final TMSettingsProvider settingsProvider = settingsProviderOptional.get();
					for (final SuperMenuItem menuItem : extraOptionsMenuItems) {
						menuItem.setView(settingsProvider.getView());
					}
				}
				if (extraOptionsMenu.getWidth() == 0) {
					// show the menu once so the popup menu's size can be
					// calculated.
					extraOptionsMenu.show(extraOptionsButton, 0, extraOptionsButton.getHeight());
					extraOptionsMenu.setVisible(false);
				}

				// calculate the position for the menu from the location of
				// the button on the screen.
				Point screenLoc = extraOptionsButton.getLocationOnScreen();
				// The menu's preferred size is only reliable after the first show, which is why
				// the hidden show above runs when the width is still zero.
				Point loc = ToolBar.getLocationForPopup(screenLoc.x, screenLoc.y, 0, 0,
						extraOptionsMenu.getPreferredSize(), extraOptionsButton.getPreferredSize());
				extraOptionsMenu.show(extraOptionsButton, loc.x, loc.y);
			}
		});
		// the menu items are added in reverse priority order
		Iterable<SuperMenuItem> sortedItems = extraOptionsMenuItems.toSortedList(Ordering.natural().reverse());
		SuperMenuItem lastItem = null;
		for (final SuperMenuItem menuItem : sortedItems) {
			if (lastItem != null) {
				// add a separator between each section (group by priority)
				if (menuItem.getMenuPriority() > lastItem.getMenuPriority()) {
					extraOptionsMenu.addSeparator();
				}
			}
			extraOptionsMenu.add(menuItem.getMenuItem());
			lastItem = menuItem;
		}
	}
	
	public Component getComponent() {
		return extraOptionsButton;
	}

	public void dispose() {
		for (SuperMenuItem menuItem : extraOptionsMenuItems) {
			menuItem.dispose();
		}
		// This removes every mouse listener on the button, not only the one the constructor added.
		ImmutableList<MouseListener> listeners = ImmutableList.copyOf(extraOptionsButton.getMouseListeners());
		for (MouseListener listener : listeners) {
			extraOptionsButton.removeMouseListener(listener);
		}
	}

}
