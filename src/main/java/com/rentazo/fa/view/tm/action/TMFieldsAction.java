/*
 * Opens the dialog that lets the user show, hide and reorder trade-manager panel fields. Each run
 * collects panels from a settings provider, found through the toolbar button or menu item that
 * fired the event. It then picks one focused panel, trying in order the focused table's parent
 * container, the panel given to the constructor, and the provider's own focused panel. If no panel
 * can be found, it logs a message and returns without opening the dialog.
 */
package com.rentazo.fa.view.tm.action;

import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.ToolBarButton;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewAction;
import com.rentazo.fa.view.tb.NTBMenuItem;
import com.rentazo.fa.view.tm.container.AbstractTMPanel;
import com.rentazo.fa.view.tm.container.TMPanel;
import com.rentazo.fa.view.tm.preferences.TMSettingsProvider;
import com.rentazo.fa.view.tm.preferences.fields.SelectTMFieldsContainer;
import com.rentazo.fa.view.tm.table.TMTable;
import com.rentazo.fa.view.tm.table.TMTableUtil;
import com.rentazo.util.StringOut;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

/**
 * shows a dialog that allows the user to select what fields to
 * show/hide/reorder
 */
public class TMFieldsAction extends ViewAction {

	private static final long serialVersionUID = 4119110424920601182L;
	/**
	 * Each constructor leaves at least one of these two empty, so only one focus hint ever
	 * applies.
	 */
	private final Optional<TMTable> focusedTableOptional;
	private final Optional<TMPanel> focusedPanelOptional;

	public TMFieldsAction() {
		focusedTableOptional = Optional.empty();

		focusedPanelOptional = Optional.empty();
	}

	/**
	 *
	 * @param focusedTable
	 *            May be null.
	 */
	public TMFieldsAction(TMTable focusedTable) {
		focusedTableOptional = Optional.ofNullable(focusedTable);

		focusedPanelOptional = Optional.empty();
	}

	/**
	 *
	 * @param focusedPanel
	 *            May be null.
	 */
	public TMFieldsAction(TMPanel focusedPanel) {
		focusedPanelOptional = Optional.ofNullable(focusedPanel);

		focusedTableOptional = Optional.empty();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		List<TMPanel> fieldPanels = new ArrayList<>();

		TMSettingsProvider settingsProvider = findToolbarView(e);

		if (settingsProvider != null) {
			// Without a provider the list starts empty and may be filled only from the focused
			// panel further down.
			fieldPanels.addAll(settingsProvider.getTMPanels());
		}

		// Try to find the currently selected/focused panel
		Optional<TMPanel> focusedFieldsProvider = Optional.empty();
		if (focusedTableOptional.isPresent()) {
			TMTable focusedTable = focusedTableOptional.get();
			// The table's row and column selection is cleared before the dialog opens.
			focusedTable.clearRowSelection();
			focusedTable.clearColumnSelection();
			// Optional.of throws NullPointerException if the table has no parent container.
			AbstractTMPanel container = TMTableUtil.getParentContainer(focusedTable);
			focusedFieldsProvider = Optional.of(container);
		} else if (focusedPanelOptional.isPresent()) {
			focusedFieldsProvider = focusedPanelOptional;
		}


		// The provider's focused panel is used only when neither constructor argument supplied
		// one, and it may still be null.
		if (!focusedFieldsProvider.isPresent() && (settingsProvider != null)) {
			focusedFieldsProvider = Optional.ofNullable(settingsProvider.getFocusedTMPanel());
		}

		// When the provider offers no panels, or there is no provider, the focused panel alone is
		// passed to the dialog.
		if (fieldPanels.isEmpty() && focusedFieldsProvider.isPresent()) {
			fieldPanels.add(focusedFieldsProvider.get());
		}

		if (fieldPanels.isEmpty()) {
			StringOut.println(getClass().getSimpleName() + ": No field views available. (toolbarView.getViewList() returned empty.)");
			return;
		}

		// The dialog's parent is the provider view's parent when there is a provider. Otherwise it
		// is the first non-null parent among the panels' components, or null if there is none.
		Container parent = settingsProvider != null ? settingsProvider.getView().getParent()
				: fieldPanels.stream().map(p -> p.getComponent().getParent()).filter(Objects::nonNull).findFirst().orElse(null);
		NDialog dialog = SelectTMFieldsContainer.selectPanelFields(parent, fieldPanels, focusedFieldsProvider);
		dialog.setVisible(true);
	}

	/**
	 * Returns null for any other event source, for a toolbar button with no toolbar, or when the
	 * owning view is not a TMSettingsProvider.
	 */
	private TMSettingsProvider findToolbarView(ActionEvent e) {
		TMSettingsProvider settingsProvider = null;

		Object source = e.getSource();

		if (source instanceof ToolBarButton) {
			ToolBar toolBar = ((ToolBarButton) source).getParentToolBar();
			if (toolBar != null) {
				View parentView = toolBar.getParentView();
				if (parentView instanceof TMSettingsProvider) {
					settingsProvider = (TMSettingsProvider) parentView;
				}
			}
		} else if (source instanceof NTBMenuItem) {
			NTBMenuItem menuItem = (NTBMenuItem) source;
			View menuParentView = menuItem.getParentView();
			if (menuParentView instanceof TMSettingsProvider) {
				settingsProvider = (TMSettingsProvider) menuParentView;
			}
		}

		return settingsProvider;
	}
}
