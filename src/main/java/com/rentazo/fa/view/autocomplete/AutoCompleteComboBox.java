package com.rentazo.fa.view.autocomplete;

import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.TradeManagerLangBundle;
import com.rentazo.fa.view.common.ui.NJComboBox;
import com.rentazo.fa.view.laf.LookAndFeelUtil;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.util.StringComparator;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import javax.accessibility.AccessibleContext;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.plaf.basic.BasicComboBoxEditor;

/**
 * This is an AutoCompleteComboBox that provides autocompletion capabilities with a reasonably
 * responsive backend. To keep lookup fast, it uses an AutoCompleteDictionary to hold the character
 * search trees.
 *
 * <p>
 * This class inherits from NJComboBox which was created to link the PopupMenuListener with the change events to control the scaling of the popup.
 *
 */

public class AutoCompleteComboBox extends NJComboBox implements AutoComplete {
	public static final Comparator<Object> CASE_INSENSITIVE_ORDER = new StringComparator();

  private static final ResourceHandler strings = com.rentazo.fa.resources.Resource.getResource(TradeManagerLangBundle.class);

  /**
   * setNewData puts this in the editor when the old text is missing from the new list and the new
   * list contains it.
   */
  private static final String NONE = strings.getResourceString("CB_Destination_None");
  private static final String[] noneList = new String[]{};

  protected AutoCompleteTextField actf = null;
	// listItems is a Vector of Objects that contain a toString() method to describe the object.
	protected Vector listItems = new Vector();
  protected Comparator<Object> comparator = null;
	/**
	 * Index into listItems of the selected entry, where -1 means none. getSelectedItem reads
	 * listItems at this index.
	 */
	protected int currentIndex = -1;
	private boolean isTableCellEditor = false;
	/**
	 * The last index found by findCBItemIndex, or -1 when unset. When used as a table cell editor,
	 * it is copied into currentIndex on the next getSelectedItem.
	 */
	private int tableCellEditorIndex = -1;
	private KeyStroke ignoreThisKeyStroke = null;

	public AutoCompleteComboBox() {
		this(noneList);
	}

	public AutoCompleteComboBox(Object[] datum) {
		this(datum, null);
	}

	/**
	 * The array is copied into a new Vector, so later changes to datum do not reach the list.
	 */
	@SuppressWarnings("unchecked")
  public AutoCompleteComboBox(Object[] datum, Comparator<Object> comp) {
		Vector listItems = new Vector(Arrays.asList(datum));
    // The comparator must be set before init, because init builds the default dictionary from it.
    comparator = comp;
    init(listItems);
	}


	public AutoCompleteComboBox(Vector list) {
		this(list, null);
	}


	@SuppressWarnings("unchecked")
	public AutoCompleteComboBox(Vector list, Comparator<Object> comp) {
    comparator = comp;
    init(list);
	}

	public void clearCurrentIndex() {
		currentIndex = -1;
		tableCellEditorIndex = -1;
	}

	@Override
	public Dimension getPreferredSize() {
		Dimension pref = super.getPreferredSize();
		// Under Nimbus the height follows the editor field's preferred height. The width stays as
		// the superclass computed it.
		if (LookAndFeelUtil.isLookAndFeelNimbus() && actf != null) {
   		Dimension editorPref = actf.getPreferredSize();
   		pref.height = editorPref.height;
		}
    return pref;
	}
	
	@Override
	public Dimension getMinimumSize() {
		Dimension min = super.getMinimumSize();
		if (LookAndFeelUtil.isLookAndFeelNimbus() && actf != null) {
   		Dimension editorPref = actf.getPreferredSize();
   		min.height = editorPref.height;
		}
    return min;
	}

	/**
	 * Sets the dictionary used to hold the auto-complete values and the actual
	 * strings in the list.
	 *
	 */
	@Override
  public void setDictionary(AutoCompleteDictionary dict) {
		// The dictionary is ignored until init has created the editor. Once accepted, it receives
		// the current items, and an ObjectDictionary's comparator replaces this box's comparator
		// so the binary searches use its ordering.
		if (actf != null) {
      dict.addAll(listItems);
			actf.setDictionary(dict);
			if (dict instanceof ObjectDictionary) {
        comparator = ((ObjectDictionary) dict).comparator();
			}
		}
	}

	/**
	 * Builds a default dictionary holding the current list items.
	 */
  protected AutoCompleteDictionary getDefaultDictionary() {
    ObjectDictionary dDict;
    if (comparator != null) {
      dDict = new DefaultDictionary(comparator);
    } else {
     dDict = new DefaultDictionary();
    }
    dDict.addAll(listItems);
    return dDict;
  }

	@Override
  public AutoCompleteDictionary getDictionary() {
		// When there is no editor dictionary, each call builds a fresh default dictionary that is
		// not stored.
		if (actf != null) {
			AutoCompleteDictionary acd = actf.getDictionary();
			if (acd == null) {
        acd = getDefaultDictionary();
			}
			return acd;
		}
    return getDefaultDictionary();
	}

	/**
	 * Specifies whether or not to enable auto completion.
	 */
	@Override
  public void setAutoComplete(boolean val) {
		if (actf != null) {
			actf.setAutoComplete(val);
		}
	}


	@Override
  public boolean getAutoComplete() {
		if (actf != null) {
			return actf.getAutoComplete();
		}
		return false;
	}

	/**
	 * This can be overwritten to transform the entire list; by default the list is returned unchanged.
	 *
	 */
	protected Vector lowerCaseList(Vector col) {
		return col;
	}

	/**
	 * Initializes all of the inner class components used in this class.
	 */
	@SuppressWarnings("unchecked")
	protected void init(Vector col) {
		// listItems and the model share one vector. The binary searches require it sorted by the
		// comparator, or by natural order when there is none.
		listItems = lowerCaseList(col);

		setModel(new DefaultComboBoxModel(col));

		// actf is still null during getDictionary here, so the editor starts with a default
		// dictionary of the list items.
		actf = new AutoCompleteTextField(getDictionary());
		// This editor shows actf and keeps the selection on the item just set, matched with
		// equals.
		BasicComboBoxEditor bcbe = new BasicComboBoxEditor() {
			@Override
      public Component getEditorComponent() {
				return actf;
			}

			@Override
      public void setItem(Object anObject) {
				// BasicComboBoxEditor.setItem does not set a selected item, so do that here as well so the selected item stays the same.
				super.setItem(anObject);
				if (anObject != null) {
					int index = findItemIndex(anObject);
					if (index != -1) {
						setSelectedIndex(index);
					}
				}
			}
		};
		setEditor(bcbe);

		updateUI();

		actf.addKeyListener(
				new KeyAdapter() {
					@Override
					public void keyReleased(KeyEvent ev) {
						actfKeyReleased(ev);
					}
				});
		actf.addKeyListener(
				new KeyAdapter() {
					@Override
					public void keyPressed(KeyEvent ev) {
						actfKeyPressed(ev);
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
		setSelectAllWhenFocusGained();
	}

	/**
	 * Overridable. Focus gain selects all the text, and focus loss resets the caret and commits
	 * the typed text.
	 */
	protected void setSelectAllWhenFocusGained() {
		actf.addFocusListener(new FocusListener() {
			@Override
			public void focusGained(FocusEvent focusEvent) {
				selectAll();
			}

			@Override
			public void focusLost(FocusEvent focusEvent) {
				actf.setCaretPosition(0);
				commitEdit();
			}
		});
	}
	/**
	 * Used to reset a components model object to a new set of objects and sets the edit field appropriately. This edit field first checks the current edit text and attempts to place that in the list, otherwise it sets the
	 * editor field to "None".
	 *
	 * NOTE This only works when the data the cb is based off is the same as the edit value's toString()
	 *
	 * @param list
	 *            Vector of data
	 */
	@SuppressWarnings("unchecked")
  public void setNewData(Vector list) {
		// The new list must be sorted the same way as in init. The dictionary is emptied and
		// refilled so completions match the new data.
		listItems = list;
		setModel(new DefaultComboBoxModel(list));

		AutoCompleteDictionary autoDict = getDictionary();
		autoDict.clear();
		autoDict.addAll(list);

		// for defensive coding, make sure the index is correct because the list may not contain the selectedItem anymore
		if (!list.contains(actf.getText())) {
			currentIndex = -1;
			if (list.contains(NONE)) {
				actf.setText(NONE);
			} else {
				actf.setText("");
			}
		}

		// when resetting the data the edit filed is set to something new. This event will change the size of the model, but we need to force a column repaint because the data set is different on the same model
		String editedValue = actf.getText();
		// This only records the table cell index and leaves currentIndex unchanged.
		findCBItemIndex(editedValue);
	}


	@Override
	public Object getSelectedItem() {
		// when a row editor is editing a value and commitEdit() isn't called, the data in the cell model sometimes gets updated with the current index
		// instead of the value selected in the cell editor, so re-get the index here
		if (isTableCellEditor && tableCellEditorIndex != -1) {
			currentIndex = tableCellEditorIndex;
			tableCellEditorIndex = -1;
		}

		// An index out of range, including -1, yields null instead of an exception.
		try {
			return listItems.elementAt(currentIndex);
		} catch (Exception ex) {
		}
		return null;
	}


	/**
	 * This text can be different than .getSelectedItem()
	 */
	public String getText() {
		if (actf != null) {
			return actf.getText();
		}
		return "";
	}


	/**
	 * Sets the selected index to the exact match of the passed string
	 */

	public void setSelectedItem(String selectString) {
		// An unmatched name passes -1 on.
		setSelectedIndex(findItemIndex(selectString));
	}


	/**
	 * finds the index of this object in the list.
	 *
	 * @param inObject
	 *            Object to compare using .equals
	 * @return index of object or -1
	 */
	public int findItemIndex(Object inObject) {
		int foundIndex = -1;

		// The first match wins, and list elements must be non-null.
		for (int i = 0; i < listItems.size() && foundIndex == -1; i++) {
			Object element = listItems.elementAt(i);
			if (element.equals(inObject)) {
				foundIndex = i;
			}
		}
		return foundIndex;
	}

	/**
	 * finds the index of the object with this name in the list
	 *
	 * @param name
	 * @return index of object or -1
	 */
	public int findItemIndex(String name) {
		int foundIndex = -1;

		for (int i = 0; i < listItems.size() && foundIndex == -1; i++) {
			Object element = listItems.elementAt(i);
			if (element.toString().equals(name)) {
				foundIndex = i;
			}
		}
		return foundIndex;
	}

	public void selectAll() {
		if (actf != null) {
			actf.selectAll();
		}
	}

	// Only updates when the index actually changes.
	// Trying to set the index to something different than the editor does cause
	// some logic problems.
	@Override
	public void setSelectedIndex(int index) {
		if (currentIndex != index) {
			currentIndex = index;
			super.setSelectedIndex(currentIndex);
		}
	}

	/**
	 * Used to do the exact match required from the popup menu list. When sub-classing you should still call this so this logic is carried out properly
	 */
	public void actfActionPerformed(ActionEvent ev) {
		// no-op
	}

	/**
	 * Forwards key presses from the editor to keyTyped.
	 */
	public void actfKeyPressed(KeyEvent keyEvent) {
		keyTyped(keyEvent);
	}

	/**
	 * When an ENTER is detected assume we are picking a value from the list, otherwise process the keyEvent normally.
	 */
	public void actfKeyReleased(KeyEvent keyEvent) {
		char charPressed = keyEvent.getKeyChar();
		int charCodePressed = keyEvent.getKeyCode();

		Object source = keyEvent.getSource();
		// most likely a backspace or delete comes here. Just return.
		/**
		 * 127 is the delete key code in letter format 8 is the delete key code in backspace-like format ffff = undefined key
		 */
		if (charCodePressed == KeyEvent.VK_DELETE || charCodePressed == KeyEvent.VK_BACK_SPACE || charPressed == KeyEvent.CHAR_UNDEFINED) {
			return;
		} else if (charCodePressed == KeyEvent.VK_ESCAPE) {
			setPopupVisible(false);
		} else if (charCodePressed == KeyEvent.VK_ENTER) {
			commitEdit();
		} else if (ignoreThisKeyStroke != null && charCodePressed == ignoreThisKeyStroke.getKeyCode() && (keyEvent.getModifiers() | keyEvent.getModifiersEx()) == ignoreThisKeyStroke.getModifiers()) {
			return;
    } else {
			// In a table cell only the pending cell index is recorded. Elsewhere the matching item
			// is selected immediately and the popup follows focus.
			if (isTableCellEditor) {
				setPopupVisible(true);
				String editedValue = actf.getText();
				findCBItemIndex(editedValue);

			} else {
				findCBItem(((JTextField) source).getText());
			}
		}
	}
	
	/**
	 * Finds the correct index for the committed edit value
	 */
	public void commitEdit() {
		// The popup is not reopened here, and the caret returns to the start.
		if (isTableCellEditor) {
			String editedValue = actf.getText();
			findCBItemIndex(editedValue);
		} else {
			String editedValue = actf.getText();
			findCBItem(editedValue, false);
		}
		setPopupVisible(false);
		actf.setCaretPosition(0);
	}


	/**
	 * When a char is entered find the right spot of the item and select it
	 *
	 * @param item
	 */
  public void findCBItemIndex(String item) {
    // A miss returns -(insertion point) - 1. For example, -3 becomes 2, the first item that sorts
    // after the text. Text sorting after every item gives listItems.size().
    int index = 0;
    if (comparator != null) {
      index = Collections.binarySearch(listItems, item, comparator);
    } else {
      index = Collections.binarySearch(listItems, item);
    }

    if (index < 0) {
      index = -(index + 1);
    }
    // this fixes a bug with the table cell editor where the cell model doesn't get updated fast enough
    tableCellEditorIndex = index;
  }

	/**
	 * When a char is entered find the right spot of the item and select it
	 *
	 * @param item
	 */
	public void findCBItem(String item) {
    findCBItem(item, true);
	}

  /**
   * When a char is entered find the right spot of the item and select it
   *
   * @param item
   */
	@SuppressWarnings("unchecked")
  public void findCBItem(String item, boolean checkPopup) {
		int index = 0;
    if (comparator != null) {
      index = Collections.binarySearch(listItems, item, comparator);
    } else {
      index = Collections.binarySearch(listItems, item);
    }

		if (index < 0) {
			index = -(index + 1);
		}

		try {
			if (index < listItems.size()) {
				setSelectedIndex(index);
			}
		} catch (Exception e) {
		}

    if (checkPopup) {
      setPopupVisible(getEditor().getEditorComponent().hasFocus());
    }
	}

	/**
	 * We don't have an exact matching value so look up the string in the list and find which one it's got an accesibleName for
	 */
	public void selfActionPerformed(ActionEvent ev) {
		if (actf != null) {
			Object obj = getSelectedItem();
			Component comp = getRenderer().getListCellRendererComponent(new JList(listItems), obj, getSelectedIndex(), true, false);
			if (comp.isEnabled()) {
				AccessibleContext accessibleContext = comp.getAccessibleContext();
				String text = accessibleContext.getAccessibleName();
				if (!actf.getText().equals(text) && text.length() > 0) {
					actf.setText(text);
				}
			}
		}
		tableCellEditorIndex = -1;
	}

	/**
	 * The editor field has its own font, so both must be set.
	 */
	public void changeFont(Font newFont) {
		setFont(newFont);
		actf.setFont(newFont);
	}

	@Override
	public void removeAllItems() {
		super.removeAllItems();
		actf.setText("");
	}

	/**
	 * Specifies a KeyStroke to ignore in the actfKeyReleased handler
	 *
	 * @param ignoreThisKeyStroke The KeyStroke to ignore
	 */
	public void setIgnoreThisKeyStroke(KeyStroke ignoreThisKeyStroke) {
		this.ignoreThisKeyStroke = ignoreThisKeyStroke;
	}

	/**
	 * Returns true if this combo box is being used as a table cell editor.
	 */
	public boolean isTableCellEditor() {
		return isTableCellEditor;
	}

	/**
	 * Used to determine if the combo box model is a table cell editor.
	 * This is important in this class because when table cell is being edited by a table cell before every key is pressed, the table model is called to set the value at the current index.
	 * By the time a table's editStopping/Canceling() method is called, the model objects are re-created and valueAt(currentIndex) is valid. But, when a user hits the enter key to select a new entry in the list,
	 * this model's selected index is changed and the table model may be called before editStopping/Canceling is called.
	 *
	 * The fix is to cache the current index EVERY time an index is updated by a key released event or by an internal method call to setSelectedIndex(). Then, before you call a model command like getSelectedItem() this
	 * class will first check to see if we are in a table cell editor and, just in case the table editor hasn't been told to commit it's value, update the currentIndex with the last known index.
	 *
	 * @param isTableCellEditor
	 *            whether this combo box is being used as a table cell editor
	 */
	public void setTableCellEditor(boolean isTableCellEditor) {
		this.isTableCellEditor = isTableCellEditor;
	}

	/**
	 * Subclasses override
	 *
	 * @param keyEvent
	 */
	protected void keyTyped(KeyEvent keyEvent) {
		// no-op
	}

	public AutoCompleteTextField getActf() {
		return actf;
	}
}
