/*
 * Lets the user pick or create the symbol list for a new QuoteWatch button, through four exclusive
 * radio choices: a new list by name, an existing non-LME list, an LME watch list for a metal or an
 * LME active list for a metal. Each radio button enables only its own input, through
 * activateTextFields. The constructor builds the panels, wires the listeners and then shows the
 * dialog; callers read isOKPressed and getSelectedGroupName after it returns. On OK, doOkButton
 * works out the group name for the chosen option. Except for an existing list, it passes that name
 * to saveGroup, which creates, saves and announces a GroupList when the master user has none by
 * that name.
 */
package com.rentazo.fa.view.qw;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.GroupList;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.lme.LMEMetal;
import com.rentazo.fa.data.lme.LMEMetalsList;
import com.rentazo.fa.event.SettingsEvent;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.NJComboBox;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.LAFThemeFactory;
import com.rentazo.fa.view.laf.LookAndFeelUtil;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * Dialog used to select a group for the QuoteWatch QWLinkedPropertyButton. The dialog always assumes that the "New Group" choice is to be activated.
 */
public final class LMEChooseWindow extends NDialog {
	/**
	 * The title of the window.
	 */
	private static final String windowTitle = "New Symbol List Button";
	private static final String newSymbolListRadioOption = "New Symbol List";
	private static final String existingRadioOption = "Existing Symbol List";
	private static final String lmeWatchRadioOption = "LME Watch List";
	private static final String lmeActiveRadioOption = "LME Active List";
	private static final String groupNameString = "Name";

	/**
	 * The radio button giving the option "new group".
	 */

	private JRadioButton newSymbolListRB;

	/**
	 * The text field for the new group name.
	 */
	private JTextField newSymbolListNameField;

	/**
	 * Radio button allowing the use of an existing group.
	 */
	private JRadioButton existingSymbolListRB;

	/**
	 * Combo box allowing the selection of an existing group.
	 */
	private JComboBox existingSymbolListCombo;

	private JRadioButton lmeWatchRB;
	private JComboBox<MetalWrapper> lmeWatchCombo;
	private JRadioButton lmeActiveRB;
	private JComboBox<MetalWrapper> lmeActiveCombo;
	private JButton okButton;

	/**
	 * One value per radio button; activateTextFields maps each value to the single input it
	 * enables.
	 */
	enum QWGroupSelection {
		NEW_SYMBOL_LIST,
		EXISTING_SYMBOL_LIST,
		LME_WATCH,
		LME_ACTIVE
	};

	/**
	 * The group name that was created/selected.
	 */
	private String selectedGroupName = null;
	/**
	 * True if the ok button was pressed, meaning that this was not cancelled.
	 */
	private boolean okPressed = false;
	/**
	 * Extra entry added to the watch combo only. MetalWrapper maps it to its own name as the group
	 * name, with no suffix, and saveGroup stores an empty metal name for it.
	 */
	private LMEMetal generalWatch = new LMEMetal("LME Watch", "LME Watch");

	/**
	 * Constructor.
	 *
	 * @param parent
	 *            The parent window.
	 */
	public LMEChooseWindow(final QWView parent) {
		super(parent, windowTitle, true);
		JPanel mainPanel = createMainPanel();
		JPanel buttonPanel = createButtons();
		// Must run after both panels exist, since it touches every input; it matches the new-list
		// radio that starts out selected.
		activateTextFields(QWGroupSelection.NEW_SYMBOL_LIST);
		createListeners();
		this.setLayout(new BorderLayout());
		this.add(mainPanel, BorderLayout.CENTER);
		this.add(buttonPanel, BorderLayout.SOUTH);
		this.pack();
		setDefaultLocation(parent);
		// The dialog is shown last, after pack and placement, so it appears at its final size and
		// location.
		this.setVisible(true);
	}

	/**
	 * @return the newly created or selected group.
	 */
	public String getSelectedGroupName() {
		return selectedGroupName;
	}

	/**
	 * Creates the main panel and all components in it and returns it.
	 *
	 * @return The main panel.
	 */
	private JPanel createMainPanel() {
		NLabel header = new NLabel("Select the Symbol List for the new Button");
		header.setFontStyle(Font.BOLD, 1);

		newSymbolListRB = new JRadioButton(newSymbolListRadioOption);
		existingSymbolListRB = new JRadioButton(existingRadioOption);
		lmeWatchRB = new JRadioButton(lmeWatchRadioOption);
		lmeActiveRB = new JRadioButton(lmeActiveRadioOption);
		existingSymbolListCombo = createExistingListComboBox();
		newSymbolListRB.setSelected(true);

		CellConstraints cell = new CellConstraints();
		JPanel groupNamePanel = new JPanel(new FormLayout("default, 5px, fill:default:grow", "default"));
		newSymbolListNameField = new JTextField(10);
		JLabel label = new JLabel(groupNameString);

		groupNamePanel.add(label, cell.xy(1, 1));
		groupNamePanel.add(newSymbolListNameField, cell.xy(3, 1));

		lmeWatchCombo = createMetalsComboBox(true);
		lmeActiveCombo = createMetalsComboBox(false);

		ButtonGroup group = new ButtonGroup();
		group.add(newSymbolListRB);
		group.add(existingSymbolListRB);
		group.add(lmeWatchRB);
		group.add(lmeActiveRB);

		// Radios sit in column 3 and their inputs in column 5, on rows 4, 6, 8 and 10, with 2dlu
		// gaps between them.
		JPanel panel = new JPanel(new FormLayout("10dlu, 10dlu, default, 10dlu, left:default, 15dlu",
			"10dlu, default, 10dlu, default, 2dlu, default, 2dlu, default, 2dlu, default, 10dlu"));
		panel.add(header, cell.xyw(2, 2, 4));

		panel.add(newSymbolListRB, cell.xy(3, 4));
		panel.add(existingSymbolListRB, cell.xy(3, 6));
		panel.add(lmeWatchRB, cell.xy(3, 8));
		panel.add(lmeActiveRB, cell.xy(3, 10));

		// F,C fills the name panel horizontally, so the text field grows to the width of the
		// column.
		panel.add(groupNamePanel, cell.xy(5, 4, "F,C"));
		panel.add(existingSymbolListCombo, cell.xy(5, 6));
		panel.add(lmeWatchCombo, cell.xy(5, 8));
		panel.add(lmeActiveCombo, cell.xy(5, 10));

		View.changeFontStatic(panel, LAFSettings.getDialogFont());

		return panel;
	}

	/**
	 * Creates the buttons and returns the panel containing all buttons.
	 */
	private JPanel createButtons() {
		okButton = new JButton("OK");
		JButton cancelButton = new JButton("Cancel");
		// Cancel only disposes, which leaves okPressed false and selectedGroupName null.
		cancelButton.addActionListener(e -> dispose());

		List<JButton> buttonList = new ArrayList<JButton>();
		buttonList.add(okButton);
		buttonList.add(cancelButton);
		return createButtonPanel(buttonList);
	}

	/**
	 * Creates the listeners for the components.
	 */
	private void createListeners() {
		// Create the listeners.
		newSymbolListNameField.addKeyListener(new KeyListener() {
			@Override
			public void keyTyped(final KeyEvent e) {
				String txt = newSymbolListNameField.getText();
				// keyTyped is delivered before the field inserts the character, so at exactly 64
				// characters the new one is consumed; text that is already longer when a key is
				// typed is cut back to its first 64 characters.
				if (txt.length() == 64) {
					e.consume();
				} else if (txt.length() > 64) {
					newSymbolListNameField.setText(txt.substring(0, 64));
				}
			}

			@Override
			public void keyPressed(final KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					// Enter moves focus to OK but does not trigger it.
					okButton.requestFocus();
				}
			}

			@Override
			public void keyReleased(final KeyEvent e) {}
		});

		// Each radio listener acts only when its button becomes selected.
		lmeWatchRB.addActionListener(e -> {
			if (lmeWatchRB.isSelected()) {
				activateTextFields(QWGroupSelection.LME_WATCH);
			}
		});
		lmeActiveRB.addActionListener(e -> {
			if (lmeActiveRB.isSelected()) {
				activateTextFields(QWGroupSelection.LME_ACTIVE);
			}
		});

		newSymbolListRB.addActionListener(e -> {
			if (newSymbolListRB.isSelected()) {
				activateTextFields(QWGroupSelection.NEW_SYMBOL_LIST);
			}
		});
		existingSymbolListRB.addActionListener(e -> {
			if (existingSymbolListRB.isSelected()) {
				activateTextFields(QWGroupSelection.EXISTING_SYMBOL_LIST);
			}
		});

		okButton.addActionListener(e -> doOkButton());
	}

	public boolean isOKPressed() {
		return okPressed;
	}

	private void doOkButton() {
		// In each branch a null combo selection returns early and keeps the dialog open, with
		// okPressed still false.
		if (lmeWatchRB.isSelected()) {
			MetalWrapper wrapper = (MetalWrapper) lmeWatchCombo.getSelectedItem();
			if (wrapper == null) {
				return;
			}
			// For a metal named Zinc in the watch combo, this passes the name Zinc Watch.
			saveGroup(wrapper.getGroupName());
			okPressed = true;
			dispose();
		} else if (lmeActiveRB.isSelected()) {
			MetalWrapper wrapper = (MetalWrapper) lmeActiveCombo.getSelectedItem();
			if (wrapper == null) {
				return;
			}
			saveGroup(wrapper.getGroupName());
			okPressed = true;
			dispose();
		} else if (existingSymbolListRB.isSelected()) {
			// An existing list is only selected and never passed to saveGroup, so nothing is
			// created or saved.
			selectedGroupName = (String) existingSymbolListCombo.getSelectedItem();
			if (selectedGroupName == null) {
				return;
			}
			okPressed = true;
			dispose();
		} else {
			// This branch runs when none of the other three radios is selected.
			String name = newSymbolListNameField.getText();
			if (name != null) {
				name = name.trim();
			}
			if (name != null && name.length() > 0) {
				// The trimmed name is what gets passed to saveGroup.
				saveGroup(name);
				okPressed = true;
				dispose();
			}
		}
	}

	/**
	 * @param isWatchList
	 *            if true, a watch list is desired; otherwise active is assumed.
	 * @return the combo with the metals list.
	 */
	private JComboBox<MetalWrapper> createMetalsComboBox(boolean isWatchList) {
		String suffix = "Active";
		// For the watch combo, generalWatch is appended to the list returned here, so it shows as
		// the last entry.
		List<LMEMetal> list = LMEMetalsList.getMetalsList();
		if (isWatchList) {
			suffix = "Watch";
			list.add(generalWatch);
		}
		NJComboBox<MetalWrapper> comboBox = new NJComboBox<MetalWrapper>();
		comboBox.setMaximumRowCount(20);
		for (LMEMetal metal : list) {
			MetalWrapper wrapper = new MetalWrapper(metal, suffix);
			comboBox.addItem(wrapper);
		}
		// Sizing uses the generalWatch wrapper, whose display text is the metal's name.
		comboBox.setPrototypeDisplayValue(new MetalWrapper(generalWatch, suffix));
		return comboBox;
	}

	/**
	 * @return the combo box for the existing list.
	 */
	@SuppressWarnings("unchecked")
	private JComboBox createExistingListComboBox() {
		DefaultComboBoxModel<String> model = new DefaultComboBoxModel<String>();
		NJComboBox<String> combo = new NJComboBox<String>(model);
		combo.setMaximumRowCount(20);
		// A fixed prototype sets the combo's width regardless of the list names loaded into it.
		combo.setPrototypeDisplayValue("mmmmmmmmmmmmm");
		// Fills the model with the symbol lists that loadSymbolLists supplies for the NON_LME_ONLY
		// type.
		QWLinkedPropertyButton.loadSymbolLists(model, QWLinkedPropertyButton.QWGroupType.NON_LME_ONLY);
		return combo;
	}

	/**
	 * This method activates and deactivates the text fields depending on which component is active.
	 *
	 * @param selection
	 *            the selected group choice.
	 */
	private void activateTextFields(QWGroupSelection selection) {
		switch (selection) {
		case NEW_SYMBOL_LIST:
			newSymbolListNameField.setEnabled(true);
			existingSymbolListCombo.setEnabled(false);
			lmeWatchCombo.setEnabled(false);
			lmeActiveCombo.setEnabled(false);
			break;
		case EXISTING_SYMBOL_LIST:
			newSymbolListNameField.setEnabled(false);
			existingSymbolListCombo.setEnabled(true);
			lmeWatchCombo.setEnabled(false);
			lmeActiveCombo.setEnabled(false);
			break;
		case LME_WATCH:
			newSymbolListNameField.setEnabled(false);
			existingSymbolListCombo.setEnabled(false);
			lmeWatchCombo.setEnabled(true);
			lmeActiveCombo.setEnabled(false);
			break;
		case LME_ACTIVE:
			newSymbolListNameField.setEnabled(false);
			existingSymbolListCombo.setEnabled(false);
			lmeWatchCombo.setEnabled(false);
			lmeActiveCombo.setEnabled(true);
			break;
		default:
			break;
		}
	}

	/**
	 *
	 * Used to find or create a new group. The group settings are loaded from the master user.
	 *
	 * @param groupName
	 *            the group to find or create.
	 */
	private void saveGroup(String groupName) {
		// The name is recorded first, so callers see it even when a list by that name already
		// exists and nothing else happens.
		selectedGroupName = groupName;
		if (groupName != null && groupName.trim().length() > 0) {
			SettingsCollection settingsCollection = UserData.getMasterUser().getSettingsCollection(2);
			// Looks up the name in the master user's settings collection 2; an existing list is
			// reused as it is.
			GroupList groupList = (GroupList) settingsCollection.get(groupName);

			if (groupList == null) {
				groupList = new GroupList(groupName, true);

				// LME flags are applied only to a newly created list; a new plain symbol list is
				// saved without them.
				if (lmeWatchRB.isSelected() || lmeActiveRB.isSelected()) {

					if (lmeWatchRB.isSelected()) {
						MetalWrapper wrapper = (MetalWrapper) lmeWatchCombo.getSelectedItem();
						if (wrapper == null) {
							return;
						}
						LMEMetal metal = wrapper.metal;
						String metalName = "";
						// generalWatch stores an empty metal name; any other watch metal stores
						// its own name.
						if (!generalWatch.equals(metal)) {
							metalName = metal.getName();
						}
						groupList.setLMEWatch(metalName);
						groupList.setLMEGroup();
					} else if (lmeActiveRB.isSelected()) {
						MetalWrapper wrapper = (MetalWrapper) lmeActiveCombo.getSelectedItem();
						if (wrapper == null) {
							return;
						}
						LMEMetal metal = wrapper.metal;
						String metalName = metal.getName();
						groupList.setLMEActive(metalName);
						groupList.setLMEGroup();
					}

				}
				DataSource userData = UserData.getMasterUser();
				groupList.saveList(userData);

				SettingsEvent event = new SettingsEvent(this, 7, groupList);
				// The new list is posted as a SettingsEvent under the class's simple name, so
				// listeners registered for that key learn of it.
				EventRegistry.postEvent(SettingsEvent.class.getSimpleName(), event);
			}
		}
	}

	private class MetalWrapper {
		LMEMetal metal;
		String display = null;
		String groupName = null;

		public MetalWrapper(LMEMetal metal, String suffix) {
			this.metal = metal;
			// An identity check, so only the generalWatch instance keeps its plain name as the
			// group name. A watch metal named Zinc shows Zinc and maps to Zinc Watch, while
			// generalWatch shows and maps to LME Watch.
			if (metal == generalWatch) {
				display = metal.getName();
				groupName = display;
			} else {
				display = metal.getName();
				groupName = metal.getName() + " " + suffix;
			}
		}

		public String getGroupName() {
			return groupName;
		}

		@Override
		public String toString() {
			return display;
		}
	}

	/**
	 * Used for testing.
	 */
	public static void main(final String[] args) {

		try {
			LookAndFeelUtil.setLookAndFeel(LAFThemeFactory.getPredefinedTheme("theme.default.Charcoal"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				JFrame frame = new JFrame();
				frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
				frame.setSize(100, 100);
				frame.setVisible(true);
				// The dialog gets a null parent, and the frame is disposed as soon as the dialog's
				// constructor returns.
				new LMEChooseWindow(null);
				frame.dispose();
			}
		});
	}

}
