/*
 * A combo box whose editor is a nested autocomplete text field that also acts as the
 * ComboBoxEditor. Focus given to the combo itself is passed on to that field. The field's focus
 * gain unlocks the box and selects all text, and its focus loss locks it again. Typed text is
 * matched by equals against the list items, falling back to the first entry, and Enter commits
 * through the base class.
 */
package com.rentazo.fa.view.autocomplete;

import com.rentazo.fa.view.laf.LAFSettings;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Comparator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ComboBoxEditor;
import javax.swing.DefaultComboBoxModel;

/**
 * Extends AutocompleteComboBox to allow for alert specific functionality.
 *
 * @deprecated use {@link com.rentazo.fa.view.autocomplete.AutoCompleteComboBox}
 */
@Deprecated
public class AlertAutoCompleteComboBox extends AutoCompleteComboBox implements FocusListener {
	protected static Object[] emptyList = new Object[0];
	/**
	 * Starts true and is false only while the editor component holds focus.
	 */
	protected boolean isLocked = true;
	Component editor;

	public AlertAutoCompleteComboBox(Object[] obj) {
		super(obj);
		// super(obj) already ran the overridden init(Vector) below, so the editor exists before
		// init() registers on it.
		init();
	}

	public AlertAutoCompleteComboBox(Object[] obj, Comparator<Object> comparator) {
		super(obj, comparator);
		init();
	}

	protected void init() {
		enableEvents(1004L);
		// remove the border
		setBorder(BorderFactory.createEmptyBorder());
		editor = getEditor().getEditorComponent();
		editor.addFocusListener(this);
	}

	@Override
	protected void processFocusEvent(FocusEvent ev) {
		// Focus is handed to the editor, whose listener then unlocks the box and selects all text.
		editor.requestFocus();
	}

	@Override
	public void focusGained(FocusEvent fe) {
		isLocked = false;
		selectAll();
	}

	@Override
	public void focusLost(FocusEvent fe) {
		isLocked = true;
	}

	public boolean isLocked() {
		return isLocked;
	}

	@Override
	public boolean isFocusable() {
		return true;
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void init(Vector col) {
		listItems = lowerCaseList(col);

		setModel(new DefaultComboBoxModel<>(col));

		actf = new AlertAutoCompleteTextField(getDictionary());
		setEditor((AlertAutoCompleteTextField) actf);

		actf.setForeground(LAFSettings.getTextFgColor());
		actf.addKeyListener(
				new KeyAdapter() {
					@Override
					public void keyReleased(KeyEvent ev) {
						actfKeyReleased(ev);
					}
				});

		actf.addActionListener(
				new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent ev) {
						actfActionPerformed(ev);
					}
				});

		addActionListener(
				new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent ev) {
						selfActionPerformed(ev);
					}
				});
	}

	@Override
	public void findCBItem(String item) {
		int index = 0;

		// This is an exact equals match, so partial text falls back to index 0; e.g. "ab" against
		// ["x","abc"] selects "x".
		index = listItems.indexOf(item);
		if (index < 0) {
			index = 0;
		}

		try {
			setSelectedIndex(index);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// The popup stays open only while the editor has focus.
		setPopupVisible(getEditor().getEditorComponent().hasFocus());
	}

	/**
	 * private inner class for handling the editor component.
	 */
	private class AlertAutoCompleteTextField extends AutoCompleteTextField implements ComboBoxEditor {
		public AlertAutoCompleteTextField(AutoCompleteDictionary dict) {
			super(dict);
		}

		@Override
		public void processKeyEvent(KeyEvent ev) {
			// Enter commits and returns, so the field never handles it; typed events carry
			// VK_UNDEFINED, so press and release both commit.
			if (ev.getKeyCode() == KeyEvent.VK_ENTER) {
				AlertAutoCompleteComboBox.this.commitEdit();
				return;
			}

			if (ev.getKeyCode() == KeyEvent.VK_TAB) {
				// Tab closes the popup but still reaches the field below.
				AlertAutoCompleteComboBox.this.hidePopup();
			}

			super.processKeyEvent(ev);
		}

		@Override
		public Component getEditorComponent() {
			return this;
		}

		/**
		 * Return the edited item, if there isn't one a null is returned.
		 */
		@Override
		public Object getItem() {
			String retVal = null;

			// Surrounding blanks are trimmed, so " a " yields "a" and "   " yields null.
			retVal = getText();
			if (retVal != null) {
				retVal = retVal.trim();
			}
			if (retVal == null || retVal.length() == 0) {
				return null;
			}
			return retVal;
		}

		@Override
		public void setItem(Object anObject) {
			// Each key selects the entry matching the text and sets it back here; the same text is
			// not set again, so the completion's selected rest stays for the next key to replace.
			if (anObject != null) {
				if (!anObject.toString().equals(getText())) {
					setText(anObject.toString());
				}
			} else {
				setText("");
			}
		}
	}
}
