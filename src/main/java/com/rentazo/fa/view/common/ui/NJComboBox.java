package com.rentazo.fa.view.common.ui;

import com.rentazo.fa.view.autocomplete.ItemStringCallback;
import com.rentazo.fa.view.autocomplete.ItemStringCallbackInterface;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.LookAndFeelUtil;
import com.rentazo.util.ScaleUtil;
import com.rentazo.util.StringOut;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.accessibility.Accessible;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.ComboBoxEditor;
import javax.swing.ComboBoxModel;
import javax.swing.InputMap;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.plaf.basic.ComboPopup;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.PlainDocument;

/**
 * The NJComboBox uses the AutoCompletionManager class to provide the auto
 * complete functionality of this combo box. NJComboBox captures all the methods
 * of the JComboBox and also adds isEditableComboBox(), because isEditable()
 * returns true even if the combo box is not editable, but has auto completion
 * enabled.
 */
public class NJComboBox<T> extends JComboBox<T> implements PopupMenuListener {

	private AutoCompletionManager autoCompleteManager = null;

	private Vector<ActionListener> autoCompleteListeners = new Vector<ActionListener>();

	private boolean doStepped = true;

	private NComboBoxLoader loader;

	public NJComboBox() {
		initPrivate();
	}

	public NJComboBox(T[] items) {
		super(items);
		initPrivate();
	}

	public NJComboBox(Vector<T> items) {
		super(items);
		initPrivate();
	}

	public NJComboBox(ComboBoxModel<T> aModel) {
		super(aModel);
		initPrivate();
	}

	private void initPrivate() {

		setFont(LAFSettings.getDialogFont());
		doStepped = true;
		// Width stepping is turned off on Mac look and feel.
		if (LookAndFeelUtil.isMac()) {
			doStepped = false;
		}

		setMaximumRowCount(15);

		addPopupMenuListener(this);

		addFocusListener(new FocusListener() {
			// With auto completion on, focus goes on to the text editor, which holds the key and
			// focus listeners.
			public void focusGained(FocusEvent ev) {
				// give editor's editor focus if editor is active...
				if (isAutoCompleteEnabled() && isEnabled() && getEditor() != null) {
					Component editorComp = getEditor().getEditorComponent();
					if (editorComp != null) {
						editorComp.requestFocus();
					}
				}
			}

			public void focusLost(FocusEvent ev) {
			}
		});

	}

	private boolean inDoLayout = false;

	@Override
	public void doLayout() {
		try {
			inDoLayout = true;
			super.doLayout();
		} finally {
			inDoLayout = false;
		}
	}

	@Override
	public Dimension getSize() {
		Dimension sz = super.getSize();
		// Outside doLayout, callers get a width of at least the preferred width, and with a
		// prototype display value at least the widest popup entry. During layout the real width is
		// used so the child components fit the actual bounds.
		if (doStepped && !inDoLayout) {
			sz.width = Math.max(sz.width, getPreferredSize().width);
			if (getPrototypeDisplayValue() != null) {
				sz.width = Math.max(sz.width, computeMaxPopupWidth());
			}
		}
		return sz;
	}

	/**
	 * All sizes here are scaled. For example, a widest entry of 120 gives 120 + 16 for the
	 * borders, plus 20 more when there are more items than the maximum row count, capped at 500.
	 */
	private int computeMaxPopupWidth() {
		FontMetrics fontMetrics = getFontMetrics(getFont());
		ComboBoxModel<T> model = getModel();

		// find the width of the widest string...
		int maxWidth = 0;
		for (int i = 0; i < model.getSize(); i++) {
			Object entry = model.getElementAt(i);
			int w = fontMetrics.stringWidth(getEntryDisplayString(entry));
			if (w > maxWidth) {
				maxWidth = w;
			}
		}

		// allow a little room for the popup borders...
		maxWidth += ScaleUtil.deriveSize(16);

		// allow for the width of the vertical scroll bar if needed
		int itemCount = getModel().getSize();
		if (itemCount > 0 && itemCount > super.getMaximumRowCount()) {
			maxWidth += ScaleUtil.deriveSize(20);
		}

		// limit to the absolute maximum width...
		if (maxWidth > ScaleUtil.deriveSize(500)) {
			maxWidth = ScaleUtil.deriveSize(500);
		}

		return maxWidth;
	}

	/**
	 * This never returns null: a null item or a null display string becomes "".
	 */
	protected String getEntryDisplayString(Object entry) {
		String display = null;
		if (entry != null) {
			if (isAutoCompleteEnabled()) {
				display = autoCompleteManager.getDisplayString(entry);
			} else if (entry != null) {
				display = entry.toString();
			}
		}
		if (display == null) {
			display = "";
		}
		return display;
	}

	protected void prepareForShowing() {
		if (loader != null) {
			loader.prepareForShowing(this);
		}
	}

	public void popupMenuCanceled(PopupMenuEvent e) {
	}

	public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
	}

	public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
		prepareForShowing();
	}

	public NComboBoxLoader getLoader() {
		return loader;
	}

	public void setLoader(NComboBoxLoader loader) {
		this.loader = loader;
	}

	@Override
	public Object getSelectedItem() {
		return super.getSelectedItem();
	}

	/**
	 * When a manager exists, the change is routed through it so the editor text follows without
	 * being re-matched as typing.
	 */
	@Override
	public void setSelectedItem(Object anObject) {
		// use special logic to make sure all events are fired properly
		if (autoCompleteManager != null) {
			autoCompleteManager.setSelectedItemExternal(anObject);
		} else {
			superSetSelectedItem(anObject);
		}
	}

	protected void superSetSelectedItem(Object anObject) {
		super.setSelectedItem(anObject);
	}

	@Override
	public void setSelectedIndex(int index) {
		// use special logic to make sure all events are fired properly
		if (autoCompleteManager != null) {
			autoCompleteManager.setSelectedIndexExternal(index);
		} else {
			superSetSelectedIndex(index);
		}
	}

	private void superSetSelectedIndex(int index) {
		super.setSelectedIndex(index);
	}

	/**
	 * Re-commits the auto complete text after the renderer changes so the
	 * editor stays in sync with the selection.
	 * 
	 * @param aRenderer
	 */
	@Override
	public void setRenderer(ListCellRenderer aRenderer) {

		super.setRenderer(aRenderer);
		// Committing again makes the editor text match the current selection.
		if (autoCompleteManager != null) {
			autoCompleteManager.commitQuietly();
		}

	}

	@Override
	public void setEditable(boolean isEditable) {
		setEditableComboBox(isEditable);
	}

	@Override
	public boolean isEditable() {
		return super.isEditable();
	}

	/**
	 * The requested mode is stored in the manager, but the combo box stays editable while auto
	 * completion is on.
	 */
	private void setEditableComboBox(boolean isEditable) {
		boolean isAutoComplete = false;
		if (autoCompleteManager != null) {
			isAutoComplete = autoCompleteManager.isAutoCompleteEnabled();
			autoCompleteManager.setComboBoxEditable(isEditable);
		}
		super.setEditable(isEditable || isAutoComplete);
	}

	/**
	 * When auto completion is on, this reports the requested mode rather than the forced one.
	 */
	public boolean isEditableComboBox() {
		boolean isEditable = super.isEditable();
		if (autoCompleteManager != null) {
			if (autoCompleteManager.isAutoCompleteEnabled()) {
				isEditable = autoCompleteManager.isComboBoxEditable();
			}
		}
		return isEditable;
	}

	private void superSetEditable(boolean isEditable) {
		super.setEditable(isEditable);
	}

	public void commitEditQuietly() {
		if (isAutoCompleteEnabled()) {
			autoCompleteManager.commitQuietly();
		}

	}

	public boolean isAutoCompleteEnabled() {
		boolean isAutoComplete = false;
		if (autoCompleteManager != null) {
			isAutoComplete = autoCompleteManager.isAutoCompleteEnabled();
		}

		return isAutoComplete;
	}

	/**
	 * Enables or disables auto completion. While auto completion is enabled the
	 * combo box is made editable; disabling it restores the editable mode that
	 * was requested through setEditable.
	 * 
	 * @param enable
	 */
	public void setAutoCompleteEnabled(boolean enable) {
		setAutoCompleteEnabled(enable, null);
	}

	/**
	 * Enables or disables auto completion. While auto completion is enabled the
	 * combo box is made editable; disabling it restores the editable mode that
	 * was requested through setEditable.
	 * 
	 * @param enable
	 * @param displayStringProvider provider of item display strings, or null
	 *                              for the default one
	 */
	public void setAutoCompleteEnabled(boolean enable, ItemStringCallbackInterface displayStringProvider) {
		if (enable) {
			if (autoCompleteManager == null) {
				autoCompleteManager = AutoCompletionManager.enableAutoCompletion(this);
			}
			autoCompleteManager.setDisplayStringProvider(displayStringProvider);
			autoCompleteManager.setAutoCompleteEnabled(true);
		} else {
			if (autoCompleteManager != null) {
				autoCompleteManager.setAutoCompleteEnabled(false);
			}
		}

	}

	public void checkUpdateTextFieldFromSelection() {
		if (isAutoCompleteEnabled()) {
			autoCompleteManager.checkUpdateTextFieldFromSelection();
		}
	}

	private void doFireActionEvent() {
		super.fireActionEvent();
	}

	private void doAutoCompleteAction() {
		autoCompleteAction();
		notifyAutoCompleteActionListeners();
	}

	public void addAutoCompleteActionListener(ActionListener listener) {
		if (listener != null) {
			autoCompleteListeners.add(listener);
		}
	}

	public void removeAutoCompleteActionListener(ActionListener listener) {
		if (listener != null) {
			autoCompleteListeners.remove(listener);
		}
	}

	private void notifyAutoCompleteActionListeners() {

		// Every auto complete listener gets a new event with ACTION_FIRST and the command
		// "SelectionChanged".
		ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_FIRST, "SelectionChanged");
		for (ActionListener listener : autoCompleteListeners) {
			listener.actionPerformed(event);
		}

	}

	/**
	 * Hook for subclasses, called when an auto complete edit is finished.
	 */
	protected void autoCompleteAction() {

	}

	/**
	 * Overriden to catch if we are in completing mode during a Table editing
	 * operation.
	 * 
	 * @param ks
	 * @param e
	 * @param condition
	 * @param pressed
	 * @return
	 */
	@Override
	protected boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed) {

		// This runs only for plain key presses that no binding handled, and only when the combo
		// box is a table cell editor, so the first typed key can start completion before the
		// editor holds focus.
		boolean handled = super.processKeyBinding(ks, e, condition, pressed);
		if (!handled && pressed && e.getModifiers() == 0) {
			boolean isCellEditor = false;
			Object prop = getClientProperty("JComboBox.isTableCellEditor");
			if (prop instanceof Boolean) {
				isCellEditor = (Boolean) prop;
			}
			if (isCellEditor) {
				checkAutoCompleteForwardKey(ks, e);
			}
		}

		return handled;
	}

	protected void checkAutoCompleteForwardKey(KeyStroke keystroke, KeyEvent e) {
		int keycode = keystroke.getKeyCode();

		// Only key codes 32 to 126 are forwarded. The key is stored and replayed when the editor
		// gains focus.
		if (isAutoCompleteEnabled() && keycode >= 32 && keycode < 127) {
			// if the cell editor already has focus then pass this understanding along
			// to the autoCompleteManager
			JTextComponent comp = (JTextComponent) getEditor().getEditorComponent();
			if (!isFocusOwner() && comp != null && !comp.isFocusOwner()) {
				autoCompleteManager.triggerForwardedKey(keycode);
			}
		}
	}

	// =====================================================================
	// =====================================================================
	//
	// CLASS: AutoCompletionManager
	//
	// =====================================================================
	// =====================================================================
	private static class AutoCompletionManager extends PlainDocument {

		private final NJComboBox comboBox;

		private ItemStringCallbackInterface displayStringProvider;

		private JTextComponent editor;

		// Flag to indicate if setSelectedItem is being internally called.
		private boolean selecting = false;

		// Flag to indicate if we are being call via some external code.
		private boolean externalSet = false;

		// Flag to indicate Auto Complete functionality is enabled...
		private boolean autoCompleteEnabled = true;

		// Flag to indicate that we are processing both auto complete and edit mode
		// for combo box...
		private boolean isComboBoxEditable = false;

		// Keep a record of the previous key hit; used for deletes and back spaces.
		private int lastkey = 0;

		private Object origSelectedItemBeforePopup = null;

		private boolean popupOpened = false;

		// Keep track of the various listeners attached
		private KeyListener editorKeyListener;

		private FocusListener editorFocusListener;

		private ActionListener actionListener;

		private PropertyChangeListener propertyChangeListener;

		private PopupMenuListener popupMenuListener;

		private AtomicBoolean listenersAdded = new AtomicBoolean(false);

		private int lastActionIndex = -1;

		private Object lastActionItem = null;

		private int triggerForwardedKey = -1;

		public static AutoCompletionManager enableAutoCompletion(NJComboBox comboBox) {
			return new AutoCompletionManager(comboBox, null);
		}

		private AutoCompletionManager(NJComboBox comboBox, ItemStringCallbackInterface stringProvider) {

			this.comboBox = comboBox;

			// remember the editable mode requested before auto completion takes over
			setComboBoxEditable(comboBox.isEditable());

			/*
			 * keep the editor text in sync with the popup list selection, and remove the
			 * default mouse motion listener of the combo popup list
			 */
			JList list = getPopupJList();
			if (list != null) {
				tryToRemoveDefaultMouseMotionListener(list);
				list.addListSelectionListener(new ListSelectionListener() {
					@Override
					public void valueChanged(ListSelectionEvent e) {
						checkUpdateTextFieldFromSelection();
					}
				});
			}

			if (stringProvider != null) {
				displayStringProvider = stringProvider;
			} else {
				displayStringProvider = new ItemStringCallback();
			}

			// restore the original selection when the popup is canceled with <ESCAPE>
			initEscapeKeyActionOverride();

			//
			// Setup the needed listeners...
			actionListener = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					lastActionIndex = comboBox.getSelectedIndex();
					lastActionItem = comboBox.getSelectedItem();

					if (!selecting) {
						highlightCompletedText(0);
					}
				}
			};

			// re-attach the listeners to the new editor when the combo box editor changes
			propertyChangeListener = new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent e) {
					// A new editor component has not yet been given this document or the key and
					// focus listeners, so they are moved to it.
					if (e.getPropertyName().equals("editor")) {
						if (autoCompleteEnabled) {
							removeListeners();
							addListeners();
						}
					}
				}
			};

			editorKeyListener = new KeyAdapter() {

				public void keyPressed(KeyEvent e) {
					// Any real key press clears a pending forwarded key, so a stale key is never
					// replayed on a later focus gain.
					triggerForwardedKey = -1;

					lastkey = e.getKeyCode();

					// ENTER commits the text, closes the popup, fires an action only if the
					// selection changed, and then calls the auto complete hook. The key is
					// consumed only while the popup is visible.
					if (lastkey == KeyEvent.VK_ENTER) {

						if (comboBox.isPopupVisible()) {
							e.consume();
						}

						commitQuietly();
						comboBox.setPopupVisible(false);
						doFireActionIfNeeded();
						comboBox.doAutoCompleteAction();
					} else if (lastkey != KeyEvent.VK_ESCAPE && comboBox.isDisplayable() && !comboBox.isPopupVisible() && lastkey != KeyEvent.VK_LEFT && lastkey != KeyEvent.VK_RIGHT && lastkey != KeyEvent.VK_TAB) {

						// allow the up and down arrow keys to behave properly
						if (lastkey == KeyEvent.VK_UP || lastkey == KeyEvent.VK_DOWN) {
							e.consume();
						}

						comboBox.setPopupVisible(true);
					}

				}

				public void keyReleased(KeyEvent e) {
					triggerForwardedKey = -1;

					switch (e.getKeyCode()) {
					case KeyEvent.VK_ENTER:
						e.consume(); // do not report this...
						break;
					case KeyEvent.VK_RIGHT:
					case KeyEvent.VK_LEFT:
						// After the caret moves, everything from the caret to the end is selected
						// again.
						highlightCompletedText(editor.getCaretPosition());
						break;
					}
				}
			};

			editorFocusListener = new FocusAdapter() {

				public void focusGained(FocusEvent e) {
					lastActionIndex = comboBox.getSelectedIndex();
					lastActionItem = comboBox.getSelectedItem();

					// A forwarded key opens the popup and replaces the whole text with that
					// character, and the insertion then goes through normal matching. The key code
					// is cast directly to a char, so VK_A (65) becomes "A"; the match is
					// case-insensitive, so case does not matter.
					int key = triggerForwardedKey;
					triggerForwardedKey = -1;
					if (key != -1) {
						comboBox.setPopupVisible(true);

						String chStr = Character.toString((char) key);
						try {
							remove(0, getLength());
							insertString(0, chStr, null);
						} catch (BadLocationException ble) {
							throw new RuntimeException(ble.toString());
						}
					} else {
						highlightCompletedText(0);
					}
				}

				// Losing focus commits the same way ENTER does, so text left half-typed is
				// resolved to an item or reverted.
				public void focusLost(FocusEvent e) {
					triggerForwardedKey = -1;

					commitQuietly();
					comboBox.setPopupVisible(false);
					doFireActionIfNeeded();
					comboBox.doAutoCompleteAction();
				}
			};

			popupMenuListener = new PopupMenuListener() {

				public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
					popupOpened = true;
					origSelectedItemBeforePopup = comboBox.getSelectedItem();
				}

				public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
					popupOpened = false;
				}

				public void popupMenuCanceled(PopupMenuEvent e) {
				}
			};

			// Install the auto complete editor
			setAutoCompleteEnabled(true);

		}

		public void checkUpdateTextFieldFromSelection() {
			JList list = getPopupJList();
			if (list == null) {
				return;
			}

			Object valueObj = list.getSelectedValue();
			if (valueObj == null) {
				return;
			}

			String text = null;
			try {
				text = getDisplayString(valueObj);
			} catch (Exception ex) {
				if (valueObj != null) {
					StringOut.printException(ex);
				}
			}

			if (text == null) {
				text = "";
			}

			// The text is set only when it differs, which avoids extra document events and keeps
			// the caret where it is.
			if (!text.equals(editor.getText())) {
				editor.setText(text);
			}
		}

		private void initEscapeKeyActionOverride() {

			KeyStroke escapePressedKey = KeyStroke.getKeyStroke("pressed ESCAPE");
			ActionMap amap = comboBox.getActionMap();
			InputMap imap = comboBox.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
			if (amap == null || imap == null) {
				return;
			}

			// get the original action...
			Action origAction = null;
			Object actionMapKey = imap.get(escapePressedKey);
			if (actionMapKey != null) {
				origAction = amap.get(actionMapKey);
			}

			final Action origActionFinal = origAction;

			// The new action wraps the original ESCAPE action, which still runs after the
			// selection has been restored.
			amap.put("escapePressedAction", new AbstractAction() {
				public void actionPerformed(ActionEvent e) {
					handlePopupCanceled();

					// invoke original action.
					if (origActionFinal != null) {
						origActionFinal.actionPerformed(e);
					}
				}
			});
			imap.put(escapePressedKey, "escapePressedAction");

		}

		/**
		 * Only the item saved when the popup opened is restored. The item counts as unchanged if
		 * it is the same object, or if it is a String equal to the saved one. superSetSelectedItem
		 * is used so the reset does not go back through this manager.
		 */
		private void handlePopupCanceled() {

			// if the selection changed while the popup was open, reset it to the
			// item that was selected before the popup was shown

			Object selectedItem = comboBox.getSelectedItem();
			String now = (selectedItem != null) ? getDisplayString(selectedItem) : "";
			String orig = now;
			boolean changed = false;
			if (popupOpened) {
				changed = true;
				orig = (origSelectedItemBeforePopup != null) ? getDisplayString(origSelectedItemBeforePopup) : "";

				if (selectedItem == origSelectedItemBeforePopup) {
					changed = false;
				} else if (selectedItem != null && selectedItem instanceof String && selectedItem.equals(origSelectedItemBeforePopup)) {
					changed = false;
				}

			}
			String str = "AUTO-COMPLETE popup canceled - orig:" + orig + ", current:" + now;
			if (changed) {
				StringOut.println(str + " - reset to original");
				comboBox.superSetSelectedItem(origSelectedItemBeforePopup); // reset
			} else {
				StringOut.println(str + " - selected item did not change");
			}

			comboBox.setPopupVisible(false);
			doFireActionIfNeeded();
			comboBox.doAutoCompleteAction();
		}

		public void triggerForwardedKey(int keycode) {
			if (keycode >= 32 && keycode < 127) { // ignore non-alphanumeric keys
				triggerForwardedKey = keycode;
			}
		}

		/**
		 * externalSet lets the document updates caused by a programmatic selection pass straight
		 * through, without prefix matching or the selection being reverted.
		 */
		public void setSelectedItemExternal(Object item) {
			externalSet = true;
			comboBox.superSetSelectedItem(item);
			externalSet = false;
		}

		public void setSelectedIndexExternal(int index) {
			externalSet = true;
			comboBox.superSetSelectedIndex(index);
			externalSet = false;
		}

		/**
		 * An action event is fired only if the selected index differs from the one recorded at the
		 * last action event or focus gain. For free text in editable mode (index -1), the text is
		 * compared instead, so leaving the field with unchanged text fires nothing.
		 */
		private void doFireActionIfNeeded() {

			int index = comboBox.getSelectedIndex();
			if (lastActionIndex != index) {
				comboBox.doFireActionEvent();
			} else if (index == -1 && isComboBoxEditable) {
				Object item = comboBox.getSelectedItem();
				if (item instanceof String) {
					if (!item.equals(lastActionItem)) {
						comboBox.doFireActionEvent();
					}
				}
			}
		}

		public void dispose() {
			// remove all the listeners
			setAutoCompleteEnabled(false);
		}

		public void setDisplayStringProvider(ItemStringCallbackInterface displayStringProvider) {
			if (displayStringProvider != null) {
				this.displayStringProvider = displayStringProvider;
			} else {
				// load the default display string provider
				this.displayStringProvider = new ItemStringCallback();
			}

		}

		/**
		 * While enabled, the combo box is always made editable so its text editor exists. When
		 * disabled, the mode requested through setEditable is restored. Listeners are removed
		 * first so they are never attached twice.
		 */
		public void setAutoCompleteEnabled(boolean enable) {
			autoCompleteEnabled = enable;
			removeListeners();
			if (enable) {
				comboBox.superSetEditable(true);
				addListeners();
			} else {
				comboBox.superSetEditable(isComboBoxEditable);
			}
		}

		public boolean isAutoCompleteEnabled() {
			return autoCompleteEnabled;
		}

		private void addListeners() {
			// The compare-and-set makes addListeners and removeListeners idempotent. Repeated
			// enable calls or editor changes therefore never register a listener twice.
			if (listenersAdded.compareAndSet(false, true)) {
				comboBox.addActionListener(actionListener);
				comboBox.addPropertyChangeListener(propertyChangeListener);
				comboBox.addPopupMenuListener(popupMenuListener);

				ComboBoxEditor cbEditor = comboBox.getEditor();
				if (cbEditor != null) {
					editor = (JTextComponent) cbEditor.getEditorComponent();
					editor.addKeyListener(editorKeyListener);
					editor.addFocusListener(editorFocusListener);
					// The editor's document is replaced by this manager, which is how every
					// keystroke reaches insertString and remove.
					editor.setDocument(this);
					editor.setBackground(LAFSettings.getTextBgColor());
					editor.setForeground(LAFSettings.getTextFgColor());
				}
			}
		}

		private void removeListeners() {
			if (listenersAdded.compareAndSet(true, false)) {
				if (comboBox != null) {
					comboBox.removeActionListener(actionListener);
					comboBox.removePropertyChangeListener(propertyChangeListener);
					comboBox.removePopupMenuListener(popupMenuListener);
				}
				if (editor != null) {
					editor.removeKeyListener(editorKeyListener);
					editor.removeFocusListener(editorFocusListener);
					// A fresh plain document detaches the editor from this manager, so later edits
					// are no longer matched.
					editor.setDocument(new PlainDocument());
				}
			}
		}

		public boolean isComboBoxEditable() {
			return isComboBoxEditable;
		}

		public void setComboBoxEditable(boolean isComboBoxEditable) {
			this.isComboBoxEditable = isComboBoxEditable;
		}

		private void commitQuietly() {
			try {
				String text = editor.getText();
				// Not editable: the text resolves to a matching item, to null when empty, or
				// otherwise back to the current selection. Editable: the raw text becomes the
				// selected item.
				if (!isComboBoxEditable()) {
					Object item = lookupItemMatch(text);
					if (item != null) {
						setItemText(item);
						setSelectedItemQuietly(item);
					} else {
						if (text.length() == 0) {
							setText(text);
							setSelectedItemQuietly(null);
						} else {
							item = comboBox.getSelectedItem();
							setItemText(item);
							setSelectedItemQuietly(item);
						}
					}
				} else {
					setText(text);
					setSelectedItemQuietly(text);
				}
				highlightCompletedText(0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void remove(int offs, int len) throws BadLocationException {
			if (selecting) {
				return;
			}
			if (externalSet) {
				super.remove(offs, len);
				return;
			}

			// Get a resultant string after remove operation finished
			// in order to search for matching item

			if (lastkey == KeyEvent.VK_BACK_SPACE || lastkey == KeyEvent.VK_DELETE) {
				String text = getRemoveResultantText(offs, len);

				if (!isComboBoxEditable()) {
					// Only remove when the remaining text still matches an item or
					// the text becomes empty

					Object item = lookupItemMatch(text);

					if (item != null) {
						super.remove(offs, len);
						setSelectedItemQuietly(item);
					} else {
						if (text.length() == 0)
						{
							super.remove(offs, len);
							setSelectedItemQuietly(item);
						}
						// No item matched so selectedItem will not be changed
					}

					highlightCompletedText(offs);
					ensurePopupSelectionVisible(editor.getSelectionStart());
				} else {

					// Editable is set to true: the display is free text, so no
					// matching item is needed
					super.remove(offs, len);
					// In editable mode the remaining free text itself becomes the selected item.
					setSelectedItemQuietly(text);
					editor.setCaretPosition(offs);
				}
			} else {
				super.remove(offs, len);
			}
		}

		@Override
		public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
			// don't insert anything if this is being set programmatically
			if (selecting) {
				return;
			}
			if (externalSet) {
				super.insertString(offs, str, a);
				return;
			}

			// Get a resultant string after adding new characters into the editor
			// in order to search for matching item
			String text = getInsertResultantText(offs, str);

			Object item = lookupItemMatch(text);
			boolean itemSelected = false;
			if (item != null) {
				setSelectedItemQuietly(item);
				setItemText(item);
				// Only the completed remainder is selected; the characters typed so far stay
				// unselected.
				highlightCompletedText(offs + str.length());
				itemSelected = true;
			} else if (!isComboBoxEditable()) {
				if (text.length() == 0) {
					setText(text);
					setSelectedItemQuietly(null);
				} else {
					// item not found -> restore last selected
					item = comboBox.getSelectedItem();
					// offs goes down by the length of str and comes back up below, so the
					// highlight starts at the original insertion offset. The restored display text
					// stays in place and the rejected characters leave no trace.
					offs -= str.length();
					setText(getDisplayString(item));
					highlightCompletedText(offs + str.length());
				}
			} else // editable is true
			{
				// string is not found, but since editable is true
				// it doesn't matter, just a regular insertion can be performed:
				setText(text);
				setSelectedItemQuietly(text);
				editor.setCaretPosition(offs + str.length());
			}

			if (itemSelected) {
				ensurePopupSelectionVisible(editor.getSelectionStart());
			}
		}

		private String getRemoveResultantText(int offs, int len) throws BadLocationException {
			String temp = getText(0, getLength());
			return temp.substring(0, offs) + temp.substring(offs + len);
		}

		private String getInsertResultantText(int offs, String str) throws BadLocationException {

			String temp = getText(0, getLength());
			return temp.substring(0, offs) + str + temp.substring(offs);
		}

		private void setItemText(Object item) {
			setText(getDisplayString(item));
		}

		/**
		 * This calls the PlainDocument remove and insertString directly, bypassing the matching
		 * overrides in this class, so replacing the text never triggers a new lookup.
		 */
		private void setText(String text) {
			try {
				super.remove(0, getLength());
				super.insertString(0, text, null);
			} catch (BadLocationException e) {
				throw new RuntimeException(e.toString());
			}
		}

		private String getDisplayString(Object item) {
			return displayStringProvider.getItemName(item);
		}

		/**
		 * The caret is put at the end and then moved back to start, which selects from start to
		 * the end. For example, typing "ab" that completes to "Abcd" selects "cd", so the next
		 * keystroke overwrites only the completed part.
		 */
		private void highlightCompletedText(int start) {
			editor.setCaretPosition(getLength());
			editor.moveCaretPosition(start);
		}

		private void setSelectedItemQuietly(Object item) {
			setSelectedItemInternal(item, true);
		}

		private void setSelectedItemInternal(Object item, boolean quietly) {
			// Setting selecting makes insertString and remove ignore the document updates that the
			// combo box itself makes while the selection changes, so typed text is not matched
			// again. All action listeners are removed for the same span, so a quiet change fires
			// no action event, and they are added back in their original order.
			selecting = true;

			ActionListener[] actions = null;
			if (quietly) {
				actions = comboBox.getActionListeners();
				if (actions != null) {
					for (ActionListener al : actions) {
						comboBox.removeActionListener(al);
					}
				}
			}

			if (comboBox.isPopupVisible()) {
				JList list = getPopupJList();

				if (item == null) {
					list.clearSelection();
				} else {
					list.setSelectedValue(item, true);
				}
			}

			comboBox.superSetSelectedItem(item); // default JComboBox setting

			if (actions != null) {
				for (ActionListener al : actions) {
					comboBox.addActionListener(al);
				}
			}

			selecting = false;
		}

		/**
		 * The match is case-insensitive. Exact matches win over prefix matches, and within each
		 * pass the first model entry wins. An empty pattern matches only an item whose display
		 * string is empty; otherwise the result is null.
		 */
		private Object lookupItemMatch(String startsWithPattern) {

			if (startsWithPattern == null) {
				return null;
			}

			// when the user deletes all the text, we need to change to
			// that item in the list that will display as an empty string
			if (startsWithPattern.length() == 0) {
				ComboBoxModel model = comboBox.getModel();
				for (int i = 0; i < model.getSize(); i++) {
					Object item = model.getElementAt(i);
					if (item != null) {
						String itemStr = getDisplayString(item);
						if (itemStr != null && itemStr.length() == 0) {
							return item;
						}
					}
				}
			} else {
				ComboBoxModel model = comboBox.getModel();

				// first, search for exact matches
				for (int i = 0; i < model.getSize(); i++) {
					Object item = model.getElementAt(i);
					if (item != null) {
						String itemStr = getDisplayString(item);
						if (equalsIgnoreCase(itemStr, startsWithPattern)) {
							return item;
						}
					}
				}

				// next, search for startsWith matches...
				for (int i = 0; i < model.getSize(); i++) {
					Object item = model.getElementAt(i);
					if (item != null) {
						String itemStr = getDisplayString(item);
						if (startsWithIgnoreCase(itemStr, startsWithPattern)) {
							return item;
						}
					}
				}
			}
			return null;
		}

		private boolean startsWithIgnoreCase(String str1, String str2) {
			if (str1 == null || str2 == null) {
				return false;
			}
			return str1.toUpperCase().startsWith(str2.toUpperCase());
		}

		private boolean equalsIgnoreCase(String str1, String str2) {
			if (str1 == null || str2 == null) {
				return false;
			}
			return str1.equalsIgnoreCase(str2);
		}

		private void ensurePopupSelectionVisible(int caretPosition) {
			if (!comboBox.isPopupVisible()) {
				return;
			}

			// A caret at offset 2 or less means a new search is starting, so the selection is
			// centered. For example, with 15 rows the inset is 7 rows; otherwise it is 2 rows.
			boolean centerSelection = caretPosition <= 2;

			JList list = getPopupJList();
			if (list == null) {
				return;
			}
			int itemCount = comboBox.getModel().getSize();
			int selected = list.getSelectedIndex();
			// With no selection or the first item selected, the list simply scrolls to the top.
			if (selected <= 0) {
				if (itemCount > 0) {
					list.ensureIndexIsVisible(0);
				}
				return;
			}

			int maxVisibleRows = comboBox.getMaximumRowCount();

			// is selection approaching the fringe of the visible region?
			if (itemCount > maxVisibleRows && selected > 0 && selected < (itemCount - 1)) {
				int insetRows = 2;
				if (centerSelection) {
					insetRows = maxVisibleRows / 2;
				}
				if (insetRows < 1) {
					insetRows = 1;
				}
				// user is doing some navigation, try to make the "vicinity" visible as
				// well
				int first = list.getFirstVisibleIndex();
				// Scrolling up or down by insetRows keeps some rows around the selection visible
				// while the user navigates.
				if (selected < (first + insetRows)) {
					// near top
					int newFirst = first - insetRows;
					if (newFirst < 0) {
						newFirst = 0;
					}
					list.ensureIndexIsVisible(newFirst);
				}

				int last = list.getLastVisibleIndex();
				if (selected > (last - insetRows)) {
					// near bottom
					int newLast = last + insetRows;
					if (newLast > (itemCount - 1)) {
						newLast = (itemCount - 1);
					}
					list.ensureIndexIsVisible(newLast);
				}
			}
			list.ensureIndexIsVisible(selected);
		}

		private JList getPopupJList() {
			JList list = null;

			// This returns null unless the UI's first accessible child is a ComboPopup, so callers
			// must handle a missing list.
			Accessible a = comboBox.getUI().getAccessibleChild(comboBox, 0);
			if (a != null && a instanceof ComboPopup) {
				list = ((ComboPopup) a).getList();
			}

			return list;
		}

		/**
		 * The default popup handler changes the list selection as the mouse hovers. With the
		 * selection listener installed above, that would rewrite the editor text while the mouse
		 * moves over the list. Only the first matching listener is removed.
		 */
		private void tryToRemoveDefaultMouseMotionListener(JList list) {
			// find the default BasicComboPopup$Handler mouse motion listener class
			// and remove it
			//
			if (list != null) {
				MouseMotionListener[] mouseListeners = list.getMouseMotionListeners();
				if (mouseListeners != null && mouseListeners.length > 0) {
					for (MouseMotionListener listener : mouseListeners) {
						if (listener != null) {
							String name = listener.getClass().getName();
							if (name != null && name.equals("javax.swing.plaf.basic.BasicComboPopup$Handler")) {
								list.removeMouseMotionListener(listener);
								return;
							}
						}
					}
				}
			}
		}

	} // end Class AutoCompletionManager

}
