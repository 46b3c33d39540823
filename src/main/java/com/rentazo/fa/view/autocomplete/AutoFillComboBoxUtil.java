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
 * Converts a regular JComboBox component into an
 * auto completing combo box. At any given time the editable
 * field contains some textual value. If any character(s) are added,
 * a case-insensitive search is initiated to find the first
 * match in the items list and then set the text to that item and select
 * the auto completed text.
 * If no match is found, the typed characters are appended to the text
 * and the popup is hidden.
 */

public class AutoFillComboBoxUtil<T> extends PlainDocument {
    /**
     * One instance is the document of at most one editor at a time; initializeEditorAutoCompletion
     * moves it between editors.
     */
    protected JComboBox<T> comboBox;
    protected JTextComponent editor;
    protected ItemStringCallbackInterface callback;

    // Flag to indicate if setSelectedItem was called
    // due to a keystroke versus a mouse selection.
    protected boolean selecting = false;

    /**
     * Allows the autoCompleteEnable Feature to be turned
     * off programmatically.
     */
    private boolean enabled = true;

    /**
     * Last key code pressed in the editor; 8 or 127 means a deletion
     */
    private int lastkey = 0;

    /**
     * Listeners installed on the combo box and its editor component
     */
    private KeyListener editorKeyListener = null;
    protected FocusListener editorFocusListener = null;
    private ActionListener actionListener = null;
    private PropertyChangeListener propertyChangeListener = null;

    /**
     * Use this constructor to initialize the
     * JComboBox component,
     */
    public AutoFillComboBoxUtil(JComboBox<T> comboBox, ItemStringCallbackInterface callback) {
        this.comboBox = comboBox;
        if (callback == null)
        {
            this.callback = new ItemStringCallback();
        }
        else
        {
            this.callback = callback;
        }

        // install new action listener to call highlightCompletedText();
        actionListener = new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // This skips the re-highlight while a keystroke is setting the selection.
                // Otherwise picking with the mouse or arrows selects the whole text.
                if(!selecting)
                {
                    highlightCompletedText(0);
                }
            }
        };
        comboBox.addActionListener(actionListener);

        // install property change listener to see if combo box editor changes
        propertyChangeListener = new PropertyChangeListener()
        {
            @Override
            public void propertyChange(PropertyChangeEvent e)
            {
                // An editor swap only re-hooks autocompletion while enabled.
                if(e.getPropertyName().equals("editor") && enabled)
                {
                    initializeEditorAutoCompletion((ComboBoxEditor)e.getNewValue());
                }
            }
        };
        comboBox.addPropertyChangeListener(propertyChangeListener);

        // install key listener to show the popup while typing
        editorKeyListener = new KeyAdapter()
        {
            @Override
            public void keyPressed(KeyEvent e) {
                super.keyPressed(e);
                lastkey = e.getKeyCode(); // save key code for backspace check

                // Key codes 10, 37, 39, 9, 8 and 127 are KeyEvent.VK_ENTER, VK_LEFT, VK_RIGHT,
                // VK_TAB, VK_BACK_SPACE and VK_DELETE.
                if (lastkey == 10) { // enter key code
                    try {
                        // Enter commits the first item whose name starts with the current text, if
                        // there is one, then closes the popup.
                        Object item = lookupItem(getText(0, getLength()));
                        if (item != null) {
                            setSelectedItem(item);
                        }
                    } catch (BadLocationException badLocationException) {
                        badLocationException.printStackTrace();
                    }
                    comboBox.setPopupVisible(false);
                } else { // don't popup on back arrow, forward arrow, tab
                    // The popup is opened only on a displayable combo box and not for caret
                    // movement or Tab.
                    if (comboBox.isDisplayable() && !comboBox.isPopupVisible() &&
                            lastkey != 37 && lastkey != 39 && lastkey != 9) {
                        comboBox.setPopupVisible(true);
                    }
                }
            }

            @Override
            public void keyReleased(KeyEvent e) {
                switch(e.getKeyCode()) {

                    case 37: // left arrow
                    case 39: // right arrow
                        // After moving the caret, the text from the caret to the end is selected,
                        // so the next keystroke replaces it.
                        highlightCompletedText(editor.getCaretPosition());
                        break;
                }
            }
        };

        editorFocusListener = new FocusAdapter()
        {
            @Override
            public void focusGained(FocusEvent e) {
                highlightCompletedText(0);
            }

            @Override
            public void focusLost(FocusEvent e) {
                try {
                    // Leaving the field commits the first matching item, the same as Enter.
                    Object item = lookupItem(getText(0, getLength()));
                    if (item != null) {
                        setSelectedItem(item);
                    }
                } catch (BadLocationException badLocationException) {
                    badLocationException.printStackTrace();
                }
                comboBox.setPopupVisible(false);
            }
        };

        // This must run after the editor listeners are created, because it installs them.
        initializeEditorAutoCompletion(comboBox.getEditor());
    }

    /**
     * A mechanism to abstract the tricky part of setting/resetting the editor's
     * autocomplete infrastructure across the multiple places it does this
     */
    private void initializeEditorAutoCompletion(ComboBoxEditor newEditor)
    {
        // previous editor, unhook listeners and replace document
        if(editor != null)
        {
            // The old editor loses the listeners and gets a fresh document, so it no longer shares
            // this one.
            editor.removeKeyListener(editorKeyListener);
            editor.removeFocusListener(editorFocusListener);
            editor.setDocument(new PlainDocument());
        }

        if (newEditor != null) // new editor
        {
            // The editor component is cast to JTextComponent, so an editor with any other
            // component throws here.
            editor = (JTextComponent)newEditor.getEditorComponent();
            editor.addKeyListener(editorKeyListener);
            editor.addFocusListener(editorFocusListener);
            editor.setDocument(this);
        }
    }

    /**
     * If you would like to modify the callback methods of autocomplete after the component
     * is realized, you may do so with this method.
     * @param callback
     */
    public void setCallback(ItemStringCallback callback)
    {
        this.callback = callback;
    }
    /**
     * If you would to retrieve the callback, this is how you can do so
     * @return tje ItemStringCallbackInterface used by AutoFillComboBox
     */
    public ItemStringCallbackInterface getCallback()
    {
        return this.callback;
    }

    /**
     * Turns on and off the autoComplete Enable Feature.
     */
    public void setAutoCompleteEnabled(boolean value)
    {
        this.enabled = value;
        if (this.enabled)
        {
            if (comboBox != null) {
                // hook up listeners to allow auto fill.
                comboBox.removeActionListener(actionListener);
                comboBox.removePropertyChangeListener(propertyChangeListener);
                comboBox.addActionListener(actionListener);
                comboBox.addPropertyChangeListener(propertyChangeListener);
                initializeEditorAutoCompletion(comboBox.getEditor());
            }
        }
        else {
            if (comboBox != null) {
                // since autofill is disabled, remove listeners.
                comboBox.removeActionListener(actionListener);
                comboBox.removePropertyChangeListener(propertyChangeListener);
            }
            if (editor != null) {
                // don't try to autocomplete as I type during disabled mode.
                editor.removeKeyListener(editorKeyListener);
                editor.removeFocusListener(editorFocusListener);
                editor.setDocument(new PlainDocument());
            }
        }
    }

    /**
     * Unlike setAutoCompleteEnabled(false), this leaves the enabled flag unchanged and acts on the
     * given combo box, not the stored one.
     */
    public void removeListenersForAutoCompleteEnabled(JComboBox<T> comboBox) {
        if (comboBox != null) {
            // since autofill is disabled, remove listeners.
            comboBox.removeActionListener(actionListener);
            comboBox.removePropertyChangeListener(propertyChangeListener);
        }
        if (editor != null) {
            // don't try to autocomplete as I type during disabled mode.
            editor.removeKeyListener(editorKeyListener);
            editor.removeFocusListener(editorFocusListener);
            editor.setDocument(new PlainDocument());
        }
    }
    /**
     * Retrieves whether or not the autoCompleteEnabled Feature is on or off.
     * @return true if autoCompleteEnabled is on and enabled for user.
     */
    public boolean getAutoCompleteEnabled() {
        return this.enabled;
    }

    /**
     * Convenience method for a default implementation of autofill combo box.
     * Makes the combo box editable and installs autofill on it.
     * @param comboBox
     * @param callback callback to include ItemString for autocomplete fill objects, or
     *                 null for default ItemString mechanism.
     */
    public static void enableAutoFill(JComboBox comboBox, ItemStringCallback callback)
    {
        comboBox.setEditable(true);
        // The instance is not kept, but it stays reachable through the listeners it installs on
        // the combo box.
        new AutoFillComboBoxUtil<>(comboBox, callback);
    }

    @Override
    public void remove(int offs, int len) throws BadLocationException {
        // return immediately when selecting an item
        if (selecting) {
            return;
        }
        super.remove(offs, len);
        // if the BS or DEL key was pressed, we hide the popup
        if (lastkey == 8 || lastkey == 127) {
            comboBox.setPopupVisible(false);
        }
    }

    @Override
    public void insertString(int offs, String str, AttributeSet attributes) throws BadLocationException {
        // return immediately when selecting an item
        if (selecting) {
            return;
        }

        // lookup and select a matching item
        Object item = lookupItem(getResultantText(offs, str));
        // Example: text "M" plus "a" at offset 1 looks up "Ma" and finds "Matt". The text becomes
        // "Matt", with "tt" selected so further typing overwrites it.
        if (item != null) {
            // temporarily remove all action listeners so selecting
            // the matched item does not fire them
            ActionListener[] al = comboBox.getActionListeners();
            for (ActionListener l : al) {
                comboBox.removeActionListener(l);
            }
            setSelectedItem(item);
            for (ActionListener l : al) {
                comboBox.addActionListener(l);
            }
            // replace the text with the matched item's name
            setText(callback.getItemName(item));
            // select the completed part
            highlightCompletedText(offs + str.length());
        }
        else {
            // With no match, the typed text is inserted at offs and the caret follows it.
            setText(getResultantText(offs, str));
            editor.setCaretPosition(offs + str.length());
            comboBox.setPopupVisible(false);
        }
    }

    private String getResultantText(int offs, int len) throws BadLocationException
    {
        String temp = getText(0, this.getLength());
        String remove = getText(offs, len);
        int index = temp.indexOf(remove, offs);
        return temp.substring(0, index) + temp.substring(index+len, this.getLength());
    }

    /**
     * Computes the text of the editor given the specified string and offset at
     * which the string was inserted.
     * @param offs
     * @param str
     * @return String
     */
    protected String getResultantText(int offs, String str) throws BadLocationException {
        String temp = getText(0, this.getLength());
        return (temp.substring(0, offs) + str + temp.substring(offs, this.getLength()));
    }

    /**
     * This method sets the text in the editor WITHOUT calling the insertString method.
     * This method immediately removes and inserts the raw text back without taking
     * into account what kind of text is being inserted into the editor
     * @param text
     */
    protected void setText(String text)
    {
        try
        {
            // Calling the superclass methods bypasses the overridden remove and insertString, so
            // the selecting check and item lookup do not run.
            super.remove(0, this.getLength());
            super.insertString(0, text, null);
        }
        catch (BadLocationException exception)
        {
            throw new RuntimeException(exception.toString());
        }
    }

    public void setText(Object obj) {
        setText(callback.getItemName(obj));
    }


    protected void highlightCompletedText(int start) {
        // Moving the caret to the end and back to start selects start..end. A start of 0 selects
        // everything.
        editor.setCaretPosition(getLength());
        editor.moveCaretPosition(start);
    }

    protected void setSelectedItem(Object item) {
        selecting = true;
        comboBox.setSelectedItem(item);
        selecting = false;
    }

    protected Object lookupItem(String pattern) {

        // An empty pattern returns null, so clearing the field never selects an item.
        if("".equals(pattern)) // empty pattern matches nothing
        {
            return null;
        }
        ComboBoxModel<T> model = comboBox.getModel();
        // The first match in model order wins. In the demo, "aa" finds "Aaa" before "aaaa".
        for (int i = 0; i < model.getSize(); i++) {
            Object currentItem = model.getElementAt(i);
            // current item starts with the pattern?
            if (currentItem != null && startsWithIgnoreCase(callback.getItemName(currentItem), pattern))
            {
                return currentItem;
            }
        }
        // no item starts with the pattern => return null
        return null;
    }

    // checks if str1 starts with str2 - ignores case
    private boolean startsWithIgnoreCase(String str1, String str2)
    {
        if(str1 == null || str2 == null)
        {
            return false;
        }
        // Both strings are upper-cased, so "aAa" starts with "AA".
        return str1.toUpperCase().startsWith(str2.toUpperCase());
    }

    /**
     * Create the GUI and show it. For thread safety,
     * this method should be invoked from the
     * event-dispatching thread.
     */
    private static void createAndShowGUI()
    {
        // simple testing
        //Create the combo box.
        JComboBox<Object> comboBox = new JComboBox<>(
                new Object[]{ "Aaa", "Aaab", "aaaa", "aaaac", "Matt", "Mary", "Matilda", "Mataline", "Matty"});
        AutoFillComboBoxUtil.enableAutoFill(comboBox, null); // default callback mechanism

        //Create and set up the window.
        JFrame frame = new JFrame();
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        //Add the combo box.
        frame.getContentPane().add(comboBox);

        //Display the window.
        frame.pack();
        frame.setVisible(true);
    }

    public static void main(String args[])
    {

        //Schedule a job for the event-dispatching thread:
        //creating and showing this application's GUI.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                createAndShowGUI();
            }
        });
    }
}
