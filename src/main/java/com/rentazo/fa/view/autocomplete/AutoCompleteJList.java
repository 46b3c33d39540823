package com.rentazo.fa.view.autocomplete;

import com.rentazo.fa.view.oe.helpers.ShortNameComparator;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.ListModel;

/**
 * This is an AutoCompleteJList provides a jList with autocompletion capabilities with a reasonably responsive backend. To keep lookup fast, it uses an AutoCompleteDictionary to hold the character search trees.<br>
 *
 */
@SuppressWarnings("unchecked")
public abstract class AutoCompleteJList<T> extends JList<T> implements AutoComplete {
	
	/**
	 * Milliseconds of idle time after which the next typed key starts a fresh search string.
	 */
	private static final int TIME_OUT = 2000; // 2 seconds

	protected final Comparator<T> comparator;

	/**
	 * Collects typed characters for the search. This class never displays it.
	 */
	private AutoCompleteTextField hiddenTF = null;

	private long lastTimeKeyPress = 0;

	/**
	 * These constructors skip init, so hiddenTF stays null and no key listener is added until
	 * setListData is called.
	 */
	public AutoCompleteJList() {
		this.comparator = null;
	}

	public AutoCompleteJList(Comparator<T> comp) {
		this.comparator = comp;
	}

	@SuppressWarnings("rawtypes")
  public AutoCompleteJList(List<T> list, Comparator<T> comp) {
		// Items are copied in list order. A null or empty list gives an empty model.
		super(new DefaultListModel());
		DefaultListModel<T> model = (DefaultListModel)getModel();
		if (list != null && !list.isEmpty()) {
			for (T str : list) {
				model.addElement(str);
			}
		}
    // The comparator must be set before init, since init builds the default dictionary from it.
    this.comparator = comp;
		init();
	}

	/**
	 * Initializes all of the inner class components used in this class.
	 */
  private void init() {
		ActionListener aal = new AutoCompleteActionListener();
		KeyListener akl = new AutoCompleteKeyListener();

		// Each call builds a new hidden field whose dictionary holds the current list items.
		if (hiddenTF == null) {
			addKeyListener(akl);
		}
		AutoCompleteDictionary dict = getDictionary();
		dict.clear();
		dict.addAll(getListItems());
		hiddenTF = new AutoCompleteTextField(dict);
	}

	/**
	 * Find a ListItem and bring it into view.
	 *
	 * @param item
	 */
	public abstract void findListItem(String item);


	/**
	 * Returns a copy, so edits to it do not change the model.
	 */
	public List<T> getListItems() {
		List<T> retval = new ArrayList<T>();
		ListModel<T> model = getModel();
		for (int ii = 0; ii < model.getSize(); ++ii) {
			retval.add(model.getElementAt(ii));
		}

		return retval;
	}

	/**
	 * Uses ShortNameComparator rather than this list's comparator, so the model must be sorted by
	 * short name. A miss returns -(insertion point) - 1.
	 */
	public int getIndexFromBinarySearch(T key) {
		return Collections.binarySearch(getListItems(), key, new ShortNameComparator());
	}

	@Override
	public void setListData(Vector listData) {
		super.setListData(listData);
		init();
	}

	/**
	 * Sets the dictionary used to hold the auto-complete values. The initial
	 * contents of the list are added to this dictionary.
	 */
	@Override
  public void setDictionary(AutoCompleteDictionary dict) {
		// The dictionary is ignored until init has created the hidden field.
		if (hiddenTF != null) {
      dict.addAll(getListItems());
			hiddenTF.setDictionary(dict);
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
    dDict.addAll(getListItems());
    return dDict;
  }

	@Override
  public AutoCompleteDictionary getDictionary() {
		if (hiddenTF != null) {
			AutoCompleteDictionary acd = hiddenTF.getDictionary();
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
		if (hiddenTF != null) {
			hiddenTF.setAutoComplete(val);
		}
	}

	@Override
  public boolean getAutoComplete() {
		if (hiddenTF != null) {
			return hiddenTF.getAutoComplete();
		}
		return false;
	}

	public T getSelectedItem() {
		
		T retval = null;
		
		int selIndex = getSelectedIndex();
		if (selIndex >= 0 && selIndex <= getModel().getSize()) {
			retval = getListItems().get(selIndex);
		}
		
		return retval;
	}

	@Override
  public void setSelectedIndex(int index) {
		super.setSelectedIndex(index);
	}
	
	/**
	 * Used to do the exact match required from the popup menu list. When sub-classing you should still call this so this logic is carried out properly
	 */
	public void actfActionPerformed(ActionEvent ev) {
		// no-op
	}

	@Override
  public String toString() {
		return getListItems().toString();
	}

	/**
	 * Forwards action events to actfActionPerformed.
	 */
	class AutoCompleteActionListener implements ActionListener {
		public AutoCompleteActionListener() {}

		@Override
		public void actionPerformed(ActionEvent ev) {
			actfActionPerformed(ev);
		}
	}

	class AutoCompleteKeyListener implements KeyListener {
		public AutoCompleteKeyListener() {}

		@Override
		public void keyPressed(KeyEvent ev) {}

		/**
		 * When an ENTER is detected assume we are picking a value from the list, otherwise process the keyEvent normally.
		 */
		@Override
		public void keyReleased(KeyEvent keyEvent) {
			char charPressed = keyEvent.getKeyChar();
			int charCodePressed = keyEvent.getKeyCode();

			// most likely a backspace or delete comes here. Just return.
			/**
			 * 127 is the delete key code in letter format 8 is the delete key code in backspace-like format ffff = undefined key
			 */
			if (charCodePressed == KeyEvent.VK_DELETE || charCodePressed == KeyEvent.VK_BACK_SPACE || charPressed == KeyEvent.CHAR_UNDEFINED) {
				return;
      } else if (charCodePressed != KeyEvent.VK_ENTER) {

				// Do not do any autocomplete reset if ctrl was pressed.
				// example: ctrl+a, the 'a' would still fire off and setText would remove the characters in the text field to type 'a' and prevent the selection of the text.
				if ((keyEvent.getModifiersEx() & KeyEvent.CTRL_DOWN_MASK) == KeyEvent.CTRL_DOWN_MASK) {
					switch (keyEvent.getKeyCode()) {
					case KeyEvent.VK_A:
						return;

					default:
						break;
					}
				}

				// The hidden field's accumulated text is the search term.
				findListItem(hiddenTF.getText());
			}
		}

		@Override
		public void keyTyped(KeyEvent ev) {
			long currentTime = System.currentTimeMillis();
			if ((currentTime - TIME_OUT) > lastTimeKeyPress) {
				hiddenTF.setText(""); // clear text
			}
			hiddenTF.processKeyEvent(ev);
			// Every typed key restarts the 2-second window.
			lastTimeKeyPress = currentTime;
		}
	}
}
