/*
 * Completes typed text from a dictionary. The field installs its own document, and each insertion
 * that ends at the end of the text asks the dictionary for a match for the whole text. The rest of
 * that match is appended, and then selected so that further typing replaces it. The dictionary and
 * the autoComplete flag are read on every insertion, so changing either takes effect at the next
 * keystroke.
 */
package com.rentazo.fa.view.autocomplete;

import java.awt.event.KeyEvent;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Text field that completes what is typed from a dictionary: when text is typed at the end, the
 * rest of the dictionary's match is appended and selected, so more typing replaces it.
 */
public class AutoCompleteTextField extends JTextField {

    private AutoCompleteDictionary dictionary;
    private boolean autoComplete = true;

    public AutoCompleteTextField(AutoCompleteDictionary dictionary) {
        super();
        this.dictionary = dictionary;
        setDocument(new AutoCompleteDocument());
    }

    public AutoCompleteDictionary getDictionary() {
        return dictionary;
    }

    public void setDictionary(AutoCompleteDictionary dictionary) {
        this.dictionary = dictionary;
    }

    public boolean getAutoComplete() {
        return autoComplete;
    }

    public void setAutoComplete(boolean autoComplete) {
        this.autoComplete = autoComplete;
    }

    /**
     * Open, so that another component can hand its keys to this field.
     */
    @Override
    public void processKeyEvent(KeyEvent e) {
        super.processKeyEvent(e);
    }

    private class AutoCompleteDocument extends PlainDocument {

        @Override
        public void insertString(int offset, String str, AttributeSet a) throws BadLocationException {
            super.insertString(offset, str, a);
            // Only a non-empty insertion that ends at the document's end is completed. Typing in
            // the middle, a null dictionary or a switched-off flag leaves the text as inserted.
            if (!autoComplete || dictionary == null || str == null || str.isEmpty() || offset + str.length() != getLength()) {
                return;
            }
            String typed = getText(0, getLength());
            String match = dictionary.lookup(typed);
            // Example: typed "ap" and match "Apple" gives length 5 > 2, and the first two
            // characters agree ignoring case. So "ple" is appended, making "apple"; the typed part
            // keeps its own case.
            if (match != null && match.length() > typed.length() && match.regionMatches(true, 0, typed, 0, typed.length())) {
                super.insertString(getLength(), match.substring(typed.length()), a);
                int start = typed.length();
                int end = getLength();
                // The selection is set once the current insertion has finished. It is skipped if
                // the document was replaced or the text got shorter in the meantime.
                SwingUtilities.invokeLater(() -> {
                    if (getDocument() == AutoCompleteDocument.this && end <= getLength()) {
                        setCaretPosition(end);
                        moveCaretPosition(start);
                    }
                });
            }
        }
    }
}
