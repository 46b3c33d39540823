/*
 * Shows one preference manager as an "Available Fields" list and a "Selected Fields" list, with
 * Add and Remove between them and up and down buttons on the selected list. Each button hands its
 * list's selected columns to the shared controller. setModel installs a cloned copy of a manager,
 * with Ex Dest columns dropped and the algo parameters column inserted at the account column's
 * place, then rebuilds both lists. doLayout places every child by hand rather than through a
 * layout manager.
 */
package com.rentazo.fa.view.oe.consolidator.confirm.columns;

import com.rentazo.fa.view.oe.consolidator.confirm.models.ActionFieldColumnModel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.border.EmptyBorder;

/**
 * Panel used to display column preferences for a selected preference group.
 */
@SuppressWarnings("serial")
public class ColumnSelectionPanel extends JPanel
{
	/**
	 * Built with this panel, so the controller can call back into updateView after edits.
	 */
	private final ColumnPreferenceController controller = new ColumnPreferenceController(
			this);
	private final JLabel titleLabel;
	private final JSeparator separator;
	private final ColumnListPanel available = new ColumnListPanel(
			"Available Fields");
	/**
	 * The false argument marks the selected list's second ColumnListPanel mode; it is the list
	 * whose up and down buttons are wired below.
	 */
	private final ColumnListPanel selected = new ColumnListPanel(
			"Selected Fields", false);
	private final JButton addButton;
	private final JButton removeButton;
	private final JPanel titlebar;
	private final JPanel buttonPanel = new JPanel(new BorderLayout(5, 5));
	/**
	 * Holds the cloned manager in use; it is null until setModel is first called, and updateView
	 * does nothing while it is null.
	 */
	private ColumnPreferenceManager model;

	public ColumnSelectionPanel() {
		addButton = new JButton("Add");
		removeButton = new JButton("Remove");
		buttonPanel.add(addButton, BorderLayout.NORTH);
		buttonPanel.add(removeButton, BorderLayout.SOUTH);
		titleLabel = new JLabel("Titlebar");
		titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD));
		separator = new JSeparator();
		titlebar = new JPanel(new BorderLayout(0, 3));
		titlebar.add(titleLabel, BorderLayout.NORTH);
		titlebar.add(separator, BorderLayout.SOUTH);
		titlebar.setBorder(new EmptyBorder(5, 5, 5, 5));

		initLayout();
		initListeners();
	}

	private void initLayout()
	{
		// Order only sets the child list; every position and size comes from doLayout.
		add(titlebar);
		add(available);
		add(buttonPanel);
		add(selected);
	}

	// move codes: 0 = up, 1 = down, 2 = remove, 3 = add
	private void initListeners()
	{
		selected.getUpButton().addActionListener(
				createMoveAction(0));
		selected.getDownButton().addActionListener(
				createMoveAction(1));
		addButton.addActionListener(createMoveAction(3));
		removeButton.addActionListener(createMoveAction(2));
	}

	@Override
	public void doLayout()
	{
		// Example with no insets, a 400x300 panel, an 80x60 button panel and a 30-pixel title:
		// buttons at (160,120), available at x 0 width 160, selected at x 240 width 160, each list
		// 270 high.
		Dimension center = buttonPanel.getPreferredSize();
		Insets in = getInsets();
		int w = getWidth() - in.left - in.right;
		int h = getHeight() - in.top - in.bottom;
		int centerX = w / 2 - center.width / 2;
		int centerY = h / 2 - center.height / 2;

		int listWidth = (w - center.width) / 2;
		int titleHeight = titlebar.getPreferredSize().height;
		int y = in.top + titleHeight;

		titlebar.setBounds(in.left, in.top, w, titleHeight);
		buttonPanel.setBounds(centerX, centerY, center.width, center.height);
		available.setBounds(in.left, y, listWidth - in.left, h - titleHeight);
		selected.setBounds(w - listWidth, y, listWidth, h - titleHeight);
	}

	private void setTitle(String title)
	{
		titleLabel.setText(title);
	}

	/**
	 * Runs only when a different manager instance is passed; calling again with the current model
	 * does nothing.
	 */
	public void setModel(ColumnPreferenceManager preferences)
	{
		if (preferences != model) {
			// Edits go to a clone, so the caller's manager is untouched until a save or reset acts
			// on it.
			ColumnPreferenceManager clonedPrefs = preferences.clone();
			ColumnPreference algoPref = ColumnPreferenceFactory.getAlgoParametersPreference();
			List<ColumnPreference> selectedPrefs = clonedPrefs.getSelected();

			// remove all Ex Dest columns from the order entry column organizer popup.
			List<ColumnPreference> toRemove = new ArrayList<ColumnPreference>();
			// Ex Dest columns are matched by class name, and entries without a class are kept.
			for (ColumnPreference pref : selectedPrefs) {
				Class<?> className = pref.getClassName();
				if (className != null) {
					if (className.getName().equals(
							ActionFieldColumnModel.ExDestColumnModel.class.getName())) {
						toRemove.add(pref);
					}
				}
			}
			selectedPrefs.removeAll(toRemove);

			// The algo column is only added when an account column exists; it goes at the account
			// column's index, pushing account one place right.
			if (!selectedPrefs.contains(algoPref)) {
				// add the algo pref at the account column's position, if present.
				int index = findAccountPref(selectedPrefs);
				if (index > -1) {
					try {
						selectedPrefs.add(index, algoPref);
					} catch (IndexOutOfBoundsException ioobe) {
						// Falls back to appending the algo column at the end of the list.
						selectedPrefs.add(algoPref);
					}
				}
			}
			// The clone becomes both this panel's model and the controller's, then both lists are
			// rebuilt from it.
			model = clonedPrefs;
			controller.setModel(model);
			updateView(true);
		}
	}

	// 24 is the account column id
	private int findAccountPref(List<ColumnPreference> preferences)
	{
		int index = -1;
		// Returns the first matching position, or -1 when no column has that id.
		for (ColumnPreference pref : preferences) {
			if (pref.getColumnId() == 24) {
				index = preferences.indexOf(pref);
				break;
			}
		}
		return index;
	}

	public void updateView()
	{
		updateView(false);
	}

	/**
	 * With replace true both lists get fresh data from the model; with false they only refresh
	 * what they already hold.
	 */
	public void updateView(boolean replace)
	{
		if (model != null) {
			setTitle(model.getTitle());
			if (replace) {
				setAvailable(model.getAvailable());
				setSelected(model.getSelected());
			} else {
				available.refresh();
				selected.refresh();
			}
		}
	}

	private void setAvailable(List<ColumnPreference> prefs)
	{
		available.setData(prefs);
	}

	private void setSelected(List<ColumnPreference> prefs)
	{
		selected.setData(prefs);
	}

	private ActionListener createMoveAction(int direction)
	{
		// Only Add reads from the available list; up, down and Remove all read from the selected
		// list.
		final ColumnListPanel panel = (direction == 3) ? available
				: selected;
		switch (direction) {
		case 0:
			return new ActionListener()
			{
				public void actionPerformed(ActionEvent evt)
				{
					controller.moveUp(panel.getSelectedColumns());
				}
			};
		case 1:
			return new ActionListener()
			{
				public void actionPerformed(ActionEvent evt)
				{
					controller.moveDown(panel.getSelectedColumns());
				}
			};
		case 2:
			return new ActionListener()
			{
				public void actionPerformed(ActionEvent evt)
				{
					controller.remove(panel.getSelectedColumns());
				}
			};
		case 3:
			return new ActionListener()
			{
				public void actionPerformed(ActionEvent evt)
				{
					controller.add(panel.getSelectedColumns());
				}
			};
		}
		// Any code other than 0 to 3 yields no listener.
		return null;
	}

	public ColumnPreferenceController getController()
	{
		return controller;
	}

	public JButton getAddButton()
	{
		return addButton;
	}

	public JButton getRemoveButton()
	{
		return removeButton;
	}
}
