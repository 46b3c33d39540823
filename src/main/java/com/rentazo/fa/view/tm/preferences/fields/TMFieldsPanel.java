/*
 * Builds a chooser with two lists: fields move from an available list into an ordered inserted
 * list by buttons, double-click, or drag and drop through one shared transfer handler. Insert and
 * remove hand the same selected items to both list models, and reordering asks the inserted model
 * for the new row indices to reselect. A search text component is tied to the available model
 * through a document listener, and a key dispatcher is registered with the global keyboard focus
 * manager, so dispose must be called to unregister both. Subclasses build the layout, and a rename
 * strip can be toggled along the bottom edge.
 */
package com.rentazo.fa.view.tm.preferences.fields;

import com.google.common.collect.ImmutableList;
import com.google.common.primitives.Ints;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.field.TMFieldType;
import com.rentazo.fa.data.tm.field.TMFields;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.TradeManagerLangBundle;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.fa.view.tm.common.TextFieldDocumentListener;
import com.rentazo.resources.ResourceHandler;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import javax.swing.DropMode;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public abstract class TMFieldsPanel extends JPanel {
	static final ResourceHandler STRINGS = Resource.getResource(TradeManagerLangBundle.class);
	static final String AVAILABLE_TITLE = STRINGS.getResourceString("CB_Fields_Available");
	static final String SELECTED_TITLE = STRINGS.getResourceString("CB_Fields_Selected");

	/**
	 * Shown in the rename strip when the available list has no selection; unlike the titles, it is
	 * a literal rather than a bundle string.
	 */
	static final String NO_SELECTION = "<No Selection>";
	/**
	 * Action command that RenamePanel.actionPerformed checks before renaming.
	 */
	static final String CMD_RENAME = "cmd.rename";
	static final String RENAME = STRINGS.getResourceString("tm.template.editor.rename");

	/**
	 * Instance initializers run before the constructor body, so these icons already exist when the
	 * buttons are built.
	 */
	final Icon moveUpIcon = ViewDefaults.getMoveUpImageIcon();
	final Icon moveDownIcon = ViewDefaults.getMoveDownImageIcon();
	final Icon deselectIcon = ViewDefaults.getMoveLeftImageIcon();
	final Icon selectIcon = ViewDefaults.getMoveRightImageIcon();

	final TMSearchPanel search;
	final JButton setSelected; // add
	final JButton setUnselected; // remove
	final JButton moveUp;
	final JButton moveDown;
	final JList<TMFieldItem> availableList;
	final JScrollPane availableScroll;
	final JList<TMFieldItem> insertedList;
	final JScrollPane insertedScroll;
	final TMFieldsListModel availableListModel;
	final TMFieldsListModel insertedListModel;
	/**
	 * Registered in the constructor and removed only in dispose.
	 */
	final TMFieldsKeyEventDispatcher keyDispatcher;
	final TextFieldDocumentListener searchDocumentListener;
	final JPanel contentPanel;
	/**
	 * Created last in the constructor and kept hidden until toggleRename shows it.
	 */
	final RenamePanel renamePanel;

	/**
	 * Called from this class's constructor, so subclass field initializers have not run yet, and
	 * renamePanel is still null at that point.
	 */
	abstract JPanel layoutContentPanel();

	/**
	 * Constructor
	 *
	 * @param availableFieldsModel
	 * @param insertedFieldsModel
	 */
	TMFieldsPanel(TMFieldsListModel availableFieldsModel, TMFieldsListModel insertedFieldsModel) {
		// The subclass content goes in CENTER, and the rename strip is added in SOUTH when shown.
		super(new BorderLayout());

		availableListModel = availableFieldsModel;
		availableList = createAvailableJList(availableFieldsModel);
		availableScroll = new JScrollPane(availableList);

		insertedListModel = insertedFieldsModel;
		insertedList = createInsertedJList(insertedFieldsModel);
		insertedScroll = new JScrollPane(insertedList);
		insertedScroll.setAutoscrolls(true);
		// Keeps the first selected inserted row in view whenever the scroll pane is resized.
		insertedScroll.addComponentListener(new ScrollComponentListener());

		// A single handler instance is given both lists and installed on both, so drags in either
		// direction go through it.
		final TMFieldsItemTransferHandler transferHandler = new TMFieldsItemTransferHandler(availableList,
				insertedList);
		availableList.setTransferHandler(transferHandler);
		insertedList.setTransferHandler(transferHandler);

		search = new TMSearchPanel();

		// setup a document listener
		searchDocumentListener = new TextFieldDocumentListener(search.getTextComponent(), availableFieldsModel);

		// create a key event dispatcher
		keyDispatcher = new TMFieldsKeyEventDispatcher(this, search.getTextComponent());
		// The dispatcher receives key events application-wide, not only for this panel, until
		// dispose removes it.
		KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(keyDispatcher);

		// set focus
		search.setInitialFocus();

		// "Select" uses the right-arrow icon and inserts the available selection; insert and
		// remove get the tall, narrow vertical margins.
		setSelected = new JButton(selectIcon);
		setSelected.setName("button.insert");
		setSelected.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) { doInsert(); }
		});
		initButton(setSelected, true);
		setUnselected = new JButton(deselectIcon);
		setUnselected.setName("button.remove");
		setUnselected.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) { doRemove(); }
		});
		initButton(setUnselected, true);
		// Up and down get the short, wide horizontal margins.
		moveUp = new JButton(moveUpIcon);
		moveUp.setName("button.up");
		moveUp.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) { doMoveUp(); }
		});
		initButton(moveUp, false);
		moveDown = new JButton(moveDownIcon);
		moveDown.setName("button.down");
		moveDown.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) { doMoveDown(); }
		});
		initButton(moveDown, false);

		// Runs only after the lists, scroll panes, search panel and buttons are assigned, so the
		// subclass can place them.
		contentPanel = layoutContentPanel();
		add(contentPanel, BorderLayout.CENTER);

		// add selection listener to the available list to hilite the selected fids in the inserted list.
		availableList.addListSelectionListener(new TMFieldsHiliteSelectionListener(availableList, insertedList));

		// create rename panel
		renamePanel = new RenamePanel();
	}

	/**
	 * Vertical buttons get 10-pixel top and bottom padding, horizontal ones 12 or 13 pixels left
	 * and right; the non-Nimbus insets differ by one pixel on one side.
	 */
	protected void initButton(final JButton button, final boolean isVertical) {
		// maintain the button size
		if (isVertical) {
			if (LAFSettings.isNimbusLookAndFeel()) {
				// nimbus LAF
				NSwingUtils.setMargin(button, new Insets(10, 2, 10, 2));
			} else {
				NSwingUtils.setMargin(button, new Insets(10, 3, 10, 2));
			}
		} else {
			if (LAFSettings.isNimbusLookAndFeel()) {
				// nimbus LAF
				NSwingUtils.setMargin(button, new Insets(3, 12, 3, 12));
			} else {
				NSwingUtils.setMargin(button, new Insets(3, 13, 2, 12));
			}
		}
		button.setHorizontalAlignment(SwingConstants.CENTER);
		button.setVerticalAlignment(SwingConstants.CENTER);
		button.setHorizontalTextPosition(SwingConstants.CENTER);
		button.setVerticalTextPosition(SwingConstants.CENTER);
		// A zero gap with all alignments centred keeps the icon in the middle of the padded
		// button.
		button.setIconTextGap(0);
	}

	/**
	 * Gets the selected fields.
	 *
	 * @return the selected fields
	 */
	public List<TMField> getSelectedFields() {
		// Walks the inserted items in model order and converts each to its field, then freezes
		// them in an immutable copy. With no inserted items the result is an empty list, and later
		// model changes do not alter a list already returned.
		return StreamSupport.stream(insertedListModel.getInsertedFieldItems().spliterator(), false)
				.map(TMFieldItem.TMFIELD_ITEM_TO_TMFIELD)
				.collect(Collectors.collectingAndThen(Collectors.toList(), ImmutableList::copyOf));
	}

	/**
	 * Sets the focus to the search text field.
	 */
	public void setFocusToSearch() {
		search.setInitialFocus();
	}

	/**
	 * Dispose.
	 */
	public void dispose() {
		// Unregisters the global dispatcher and the search listener first; the mouse and selection
		// listeners stay on the lists.
		KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(keyDispatcher);
		searchDocumentListener.dispose();

		// clear the selection and the transfer handler
		availableList.clearSelection();
		availableList.setTransferHandler(null);
		insertedList.clearSelection();
		insertedList.setTransferHandler(null);
	}

	private JList<TMFieldItem> createAvailableJList(final TMFieldsListModel availableFieldsModel) {
		JList<TMFieldItem> availableList = new JList<TMFieldItem>(availableFieldsModel);
		availableList.setFont(LAFSettings.getDialogFont());
		availableList.setDragEnabled(true);
		// ON means drops land on an existing available row, while the inserted list uses INSERT so
		// drops fall between rows and fix a position.
		availableList.setDropMode(DropMode.ON);
		availableList.setVisibleRowCount(20);
		availableList.addMouseListener(new ListMouseListener());
		availableList.setCellRenderer(new TMFieldsAvailableCellRenderer(availableList.getFont()));
		availableList.setName("list.complete");
		availableList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		return availableList;
	}

	private JList<TMFieldItem> createInsertedJList(final TMFieldsListModel insertedFieldsModel) {
		JList<TMFieldItem> insertedList = new JList<TMFieldItem>(insertedFieldsModel);
		insertedList.setFont(LAFSettings.getDialogFont());
		insertedList.setDragEnabled(true);
		insertedList.setDropMode(DropMode.INSERT);
		insertedList.setVisibleRowCount(20);
		insertedList.addMouseListener(new ListMouseListener());
		insertedList.setCellRenderer(new TMFieldsInsertedCellRenderer());
		insertedList.setName("list.selected");
		insertedList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		return insertedList;
	}

	// ///////////////////
	// Event Handlers

	private void doRemove() {
		// The same items go to both models so both stay in step; with nothing selected an empty
		// list is passed.
		final List<TMFieldItem> selectedItems = insertedList.getSelectedValuesList();
		availableListModel.unselectItems(selectedItems);
		insertedListModel.unselectItems(selectedItems);
	}

	private void doInsert() {
		final List<TMFieldItem> selectedItems = availableList.getSelectedValuesList();
		availableListModel.selectItems(selectedItems);
		insertedListModel.selectItems(selectedItems);
	}

	private void doMoveDown() {
		final List<TMFieldItem> selectedItems = insertedList.getSelectedValuesList();
		// Uses promoteItems, whose returned indices become the new selection so the moved items
		// stay selected.
		final List<Integer> newIndices = insertedListModel.promoteItems(selectedItems);
		insertedList.setSelectedIndices(Ints.toArray(newIndices));
		// getSelectedIndex gives the smallest selected row, so the view scrolls to the top of the
		// moved block.
		insertedList.ensureIndexIsVisible(insertedList.getSelectedIndex());
	}

	private void doMoveUp() {
		final List<TMFieldItem> selectedItems = insertedList.getSelectedValuesList();
		// Uses demoteItems and reselects the returned indices, just as doMoveDown does.
		final List<Integer> newIndices = insertedListModel.demoteItems(selectedItems);
		insertedList.setSelectedIndices(Ints.toArray(newIndices));
		insertedList.ensureIndexIsVisible(insertedList.getSelectedIndex());
	}

	private void toggleRename() {
		// The panel's visibility is the toggle state; adding it, attaching the listener and
		// refreshing happen together, and are undone together, so a hidden strip never tracks
		// selection.
		if (!renamePanel.isVisible()) {
			renamePanel.setVisible(true);
			add(renamePanel, BorderLayout.SOUTH);
			availableList.addListSelectionListener(renamePanel);
			// Filled from the current selection, because selection changes made while hidden were
			// not heard.
			renamePanel.updateRenameSelection();
			revalidate();
		} else {
			availableList.removeListSelectionListener(renamePanel);
			remove(renamePanel);
			renamePanel.setVisible(false);
			revalidate();
		}
	}

	/**
	 * MouseListener to catch all mouse click events for adding/removing fields to/from Available and Inserted lists.
	 */
	private class ListMouseListener extends MouseAdapter {
		@Override
		public void mouseClicked(final MouseEvent e) {
			// Any click count above one acts, so a triple-click fires again.
			if (e.getClickCount() > 1) {
				if (e.getSource().equals(availableList)) {
					doInsert();
				} else if (e.getSource().equals(insertedList)) {
					doRemove();
				}
			}
		}
	}

	private class ScrollComponentListener extends ComponentAdapter {
		@Override
		public void componentResized(final ComponentEvent e) {
			// With no selection the index is -1, which JList ignores when asked to make it
			// visible.
			insertedList.ensureIndexIsVisible(insertedList.getSelectedIndex());
		}
	}

	/**
	 * The Class RenamePanel.
	 */
	private class RenamePanel extends JPanel implements ListSelectionListener, ActionListener {

		/** The original name. */
		private final JLabel originalName;

		/** The alias name. */
		private final JTextField aliasName;

		/** The rename button. */
		private final JButton rename;

		/** The selected field item. */
		private TMFieldItem selectedFieldItem = null;

		/**
		 * Instantiates a new rename panel.
		 */
		private RenamePanel() {
			originalName = new JLabel(NO_SELECTION);

			aliasName = new JTextField(5);

			rename = new JButton(RENAME);
			rename.setActionCommand(CMD_RENAME);
			rename.addActionListener(this);

			setLayout(new FlowLayout(FlowLayout.LEFT));
			add(originalName);
			add(new JLabel(" >> "));
			add(aliasName);
			add(rename);
			setVisible(false);
		}

		/*
		 * (non-Javadoc)
		 *
		 * @see javax.swing.event.ListSelectionListener#valueChanged(javax.swing.event.ListSelectionEvent)
		 */
		@Override
		public void valueChanged(final ListSelectionEvent e) {
			// Skips the intermediate events fired while a selection is still being dragged, and
			// updates once it settles.
			if (e.getValueIsAdjusting()) {
				return;
			}

			updateRenameSelection();
		}

		/*
		 * (non-Javadoc)
		 *
		 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
		 */
		@Override
		public void actionPerformed(final ActionEvent e) {
			if (CMD_RENAME.equals(e.getActionCommand())) {
				if (selectedFieldItem == null) {
					return;
				}

				// Whitespace is trimmed, so a blank entry reaches rename as an empty string.
				final String alias = aliasName.getText().trim();
				final TMField field = selectedFieldItem.getFid();

				// Only TMFields is called here; nothing in this method repaints either list.
				TMFields.rename(field, alias);
			}
		}

		/**
		 * Update rename selection.
		 */
		private void updateRenameSelection() {
			// With a multiple selection only the lowest selected row is edited.
			final int selectedIndex = availableList.getSelectedIndex();
			if (selectedIndex < 0) {
				selectedFieldItem = null;
				originalName.setText(NO_SELECTION);
				aliasName.setText("");
			} else {
				selectedFieldItem = availableList.getModel().getElementAt(selectedIndex);
				// The label shows the field's title, and the text field is pre-filled with the
				// item's current name for editing.
				final String originalText = selectedFieldItem.getFid().getTitle();
				final String renameText = selectedFieldItem.getName();

				originalName.setText(originalText);
				aliasName.setText(renameText);
			}
		}
	}

	// /////// Filter

	class DefaultDisplayFilterActionListener implements ActionListener {
		@Override
		public void actionPerformed(final ActionEvent e) {
			final String cmd = e.getActionCommand();
			// SHOW_ALL clears the filter and SHOW_RENAME toggles the rename strip; any other
			// command is read as a field type.
			if (cmd.equals(TMSearchPanel.SHOW_ALL)) {
				clearDisplayFilter();
			} else if (cmd.equals(TMSearchPanel.SHOW_RENAME)) {
				toggleRename();
			} else {
				TMFieldType fieldType = TMFieldType.fromCommand(cmd);
				// Commands that map to no field type fall back to showing everything.
				if (fieldType == null)
					clearDisplayFilter();
				else
					setDisplayFilter(fieldType);
			}
		}

		void setDisplayFilter(final TMFieldType fieldType) {
			// Only the available list is filtered; the inserted list always shows every chosen
			// field.
			final Predicate<TMFieldItem> filter = TMFieldItem.getFilterFor(fieldType);
			availableListModel.setDisplayFilter(filter);
		}

		/**
		 * Resets the search panel as well as the model, so the visible filter state matches the
		 * list.
		 */
		private void clearDisplayFilter() {
			search.clearDisplayFilter();
			availableListModel.clearDisplayFilter();
		}
	}

	class DefaultClearFilterActionListener implements ActionListener {
		@Override
		public void actionPerformed(final ActionEvent e) {
			// Performs the same reset as clearDisplayFilter in the filter listener.
			search.clearDisplayFilter();
			availableListModel.clearDisplayFilter();
		}
	}
}
