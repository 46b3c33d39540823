package com.rentazo.fa.view.autocomplete;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.ComboBoxEditor;
import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.PlainDocument;

/**
 * This is an automatic completion utility for a JComboBox. After turning on
 * auto completion for a combo box, it automatically searches through the list
 * of combo box items for the item that starts with the same characters as what
 * is entered into the combo boxes text field (ignoring case). If it finds the
 * item, the remaining portion of the item is automatically appended to the
 * combo box text field and the part that was added is highlighted. If you
 * continue typing and there is not an item in the list that starts with those
 * characters, the combo box text field reverts to the currently selected item.
 * <p>
 * This utility extends <code>PlainDocument</code> and is installed as the
 * document of the combo box's editor component. Whenever the combo box's
 * editor changes, the property change listener installs this document on the
 * new editor. Any changes to the editor's document are forwarded onto us, so
 * the text can be manipulated before it gets to the text component.
 */
public class ComboBoxAutoCompletionUtil extends PlainDocument {
/**
 * Fixed at construction. removeListenersForAutoCompleteEnabled detaches from the combo box it is
 * passed, not from this field.
 */
private JComboBox comboBox;
  private JTextComponent editor;
  private ItemStringCallbackInterface callback;
  // flag to indicate if setSelectedItem has been called
  // subsequent calls to remove/insertString should be ignored
  private boolean selecting = false;
  private boolean enabled = true;
  /**
   * Key code of the last keyPressed. remove() uses it to tell a Backspace/Delete from removal done
   * by replacing highlighted text.
   */
  private int lastkey = 0;
  private KeyListener editorKeyListener;
  private FocusListener editorFocusListener;
  private ActionListener actionListener;
  private PropertyChangeListener propertyChangeListener;

  /**
   * Constructor
   */
  public ComboBoxAutoCompletionUtil(JComboBox comboBox, final ItemStringCallbackInterface callback) {
    super();
    this.comboBox = comboBox;
    // A null callback falls back to the toString-based default.
    if (callback != null) {
      this.callback = callback;
    }
    else {

      this.callback = new ItemStringCallback();

    }

    actionListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Skipped while setSelectedItem runs. Otherwise every selection change reselects the whole
        // text.
        if (!selecting) {
          highlightCompletedText(0);
        }
      }
    };

    comboBox.addActionListener(actionListener);

    propertyChangeListener = new PropertyChangeListener() {
      public void propertyChange(PropertyChangeEvent e) {
        // The combo box got a new editor, so move the key/focus listeners and this document onto
        // it. This happens only while auto completion is enabled.
        if (e.getPropertyName().equals("editor") && enabled) {

          initializeEditorAutoCompletion((ComboBoxEditor) e.getNewValue());
        }
      }
    };

    comboBox.addPropertyChangeListener(propertyChangeListener);

    editorKeyListener = new KeyAdapter() {

      public void keyPressed(KeyEvent e) {
        super.keyPressed(e);
        lastkey = e.getKeyCode();
        // Enter and Escape discard typed text and show the selected item with all of it
        // highlighted.
        if (lastkey == KeyEvent.VK_ENTER || lastkey == KeyEvent.VK_ESCAPE) {
          setText(comboBox.getSelectedItem());
          highlightCompletedText(0);
        }
        else if (comboBox.isDisplayable() && !comboBox.isPopupVisible() && lastkey != KeyEvent.VK_LEFT && lastkey != KeyEvent.VK_RIGHT && lastkey != KeyEvent.VK_TAB) {
          comboBox.setPopupVisible(true);
        }
      }

      public void keyReleased(KeyEvent e) {
        switch (e.getKeyCode()) {
        // left/right arrow keys: change highlight position
        case KeyEvent.VK_LEFT:
        case KeyEvent.VK_RIGHT:
          // Reselect from the caret to the end, so arrow keys move where the completed part
          // starts.
          highlightCompletedText(editor.getCaretPosition());
          break;
        }
      }
    };

    editorFocusListener = new FocusAdapter() {

      public void focusGained(FocusEvent e) {
        highlightCompletedText(0);
      }

      public void focusLost(FocusEvent e) {
        // Text that did not match an item is dropped when focus leaves.
        setText(comboBox.getSelectedItem());
        highlightCompletedText(0);
        comboBox.setPopupVisible(false);
      }
    };

    // pick up the current editor
    initializeEditorAutoCompletion(comboBox.getEditor());

  }

  /**
   * The old editor gets a fresh empty PlainDocument so its edits stop reaching this class. The new
   * editor's component is cast to JTextComponent, so any other component throws
   * ClassCastException.
   */
  private void initializeEditorAutoCompletion(ComboBoxEditor newEditor) {

    if (editor != null) {
      editor.removeKeyListener(editorKeyListener);
      editor.removeFocusListener(editorFocusListener);
      editor.setDocument(new PlainDocument());
    }
    if (newEditor != null) {
      editor = (JTextComponent) newEditor.getEditorComponent();
      editor.addKeyListener(editorKeyListener);
      editor.addFocusListener(editorFocusListener);
      editor.setDocument(this);
    }
  }

  /**
   * Accepts only ItemStringCallback, not any ItemStringCallbackInterface.
   */
  public void setCallback(ItemStringCallback callback) {
    this.callback = callback;
  }

  public void setAutoCompleteEnabled(boolean value) {
    enabled = value;
    if (enabled) {
      if (comboBox != null) {
        // Remove before add, so repeated enabling never registers a listener twice.
        comboBox.removeActionListener(actionListener);
        comboBox.removePropertyChangeListener(propertyChangeListener);
        comboBox.addActionListener(actionListener);
        comboBox.addPropertyChangeListener(propertyChangeListener);

        initializeEditorAutoCompletion(comboBox.getEditor());
      }
    }
    else {
      if (comboBox != null) {
        comboBox.removeActionListener(actionListener);
        comboBox.removePropertyChangeListener(propertyChangeListener);
      }
      if (editor != null) {
        editor.removeKeyListener(editorKeyListener);
        editor.removeFocusListener(editorFocusListener);
        editor.setDocument(new PlainDocument());
      }
    }
  }

  /**
   * Does not change the enabled flag. getAutoCompleteEnabled can still report true afterwards.
   */
  public void removeListenersForAutoCompleteEnabled(JComboBox comboBox) {
    if (comboBox != null) {
      comboBox.removeActionListener(actionListener);
      comboBox.removePropertyChangeListener(propertyChangeListener);
    }
    if (editor != null) {
      editor.removeKeyListener(editorKeyListener);
      editor.removeFocusListener(editorFocusListener);
      editor.setDocument(new PlainDocument());
    }
  }

  public boolean getAutoCompleteEnabled() {
    return enabled;
  }

  /**
   * Convenience method to enable automatic completion for a JComboBox. The
   * JComboBox is made editable and a <code>ComboBoxAutoCompletionUtil</code>
   * is created for it.
   * 
   * @param comboBox -
   *          the <code>JComboBox</code> you want to enable auto completion
   *          for
   * @param callback -
   *          converts items to their strings; the default one is used if
   *          <code>null</code>
   */
  public static void enableAutoCompletion(JComboBox comboBox, ItemStringCallback callback) {
    comboBox.setEditable(true);
    // The listeners keep the new instance reachable, so no reference needs to be kept.
    new ComboBoxAutoCompletionUtil(comboBox, callback);

  }

  public void remove(int offs, int len) throws BadLocationException {
    // return immediately when selecting an item
    if (selecting) {
      return;
    }
    // If the shortened text still prefixes an item, the characters are deleted and that item is
    // selected. Otherwise the text stays as it was. Either way, offs to the end is highlighted.
    if (lastkey == KeyEvent.VK_BACK_SPACE || lastkey == KeyEvent.VK_DELETE) {
      // user deleted a character,
      // ignore the erroneous call to super.remove()

      Object item = lookupItem(getResultantText(offs, len));
      if (item != null) {
        super.remove(offs, len);
        setSelectedItem(item);

      }

      highlightCompletedText(offs);
    }
    else {
      super.remove(offs, len);
    }

  }

  public void insertString(int offs, String str, AttributeSet attrs) throws BadLocationException {
    // return immediately when selecting an item
    if (selecting) {
      return;
    }
    // look up the item matching the text after insertion
    Object item = lookupItem(getResultantText(offs, str));
    // On a prefix match the text becomes the item's full name. Example: with "Ma" and "t" inserted
    // at 2, "Mat" matches "Matt" (model order, before "Matilda"). The text becomes "Matt" with
    // 3..4 highlighted.
    if (item != null) {
      setSelectedItem(item);
    }
    else {
      item = comboBox.getSelectedItem();
      // No match: revert to the selected item. Shifting offs back makes the highlight start at the
      // original insert offset.
      offs = offs - str.length();
    }
    setText(callback.getItemName(item));
    highlightCompletedText(offs + str.length());
  }

  /**
   * Document text with len characters at offs taken out. Example: "Matt", offs 3, len 1 gives
   * "Mat".
   */
  private String getResultantText(int offs, int len) throws BadLocationException {
    String temp = getText(0, getLength());
    String remove = getText(offs, len);
    int index = temp.indexOf(remove, offs);
    return temp.substring(0, index) + temp.substring(index + len, getLength());
  }

  private String getResultantText(int offs, String str) throws BadLocationException {
    String temp = getText(0, getLength());
    return temp.substring(0, offs) + str + temp.substring(offs, getLength());
  }

  private void setText(String text) {
    try {
      // remove the items string and insert the new item
      super.remove(0, getLength());
      super.insertString(0, text, null);
    }
    catch (BadLocationException e) {

      throw new RuntimeException(e.toString());
    }
  }

  private void setText(Object obj) {
    setText(callback.getItemName(obj));
  }

  private void highlightCompletedText(int start) {
    // Caret to the end, then back to start, selects start..end. The next typed character replaces
    // the completed part.
    editor.setCaretPosition(getLength());
    editor.moveCaretPosition(start);
  }

  private void setSelectedItem(Object item) {
    // The combo box pushes the item into the editor, which calls remove/insertString here. The
    // flag makes those calls and the action listener return early.
    selecting = true;
    comboBox.setSelectedItem(item);
    selecting = false;
  }

  private Object lookupItem(String pattern) {
    // Empty text matches nothing. The first matching item in model order wins, null items are
    // skipped, and case is ignored.
    if ("".equals(pattern)) {
      return null;
    }
    ComboBoxModel model = comboBox.getModel();
    for (int i = 0; i < model.getSize(); i++) {
      Object currentItem = model.getElementAt(i);
      // current item starts with the pattern?
      if (currentItem != null && startsWithIgnoreCase(callback.getItemName(currentItem), pattern)) {
        return currentItem;
      }
    }
    // no item starts with the pattern => return null

    return null;

  }

  // checks if str1 starts with str2 - ignores case
  private boolean startsWithIgnoreCase(String str1, String str2) {
    if (str1 == null || str2 == null) {
      return false;
    }
    return str1.toUpperCase().startsWith(str2.toUpperCase());
  }

  private static void createAndShowGUI() {
    // Demo data mixing case to show case-insensitive matching.
    JComboBox comboBox = new JComboBox(new Object[] { "Aaa", "Aaab", "aaaa", "aaaac", "Matt", "Mary", "Matilda", "Mataline", "Matty" });
    enableAutoCompletion(comboBox, null);

    JFrame frame = new JFrame();
    frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    frame.getContentPane().add(comboBox);
    frame.pack();
    frame.setVisible(true);
  }

  public static void main(String args[]) {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        createAndShowGUI();
      }
    });
  }
}
