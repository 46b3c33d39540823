/*
 * A JTextField that by default installs an inner PlainDocument which refuses insertions at offsets
 * at or past a limit. The field selects all of its text on focus and moves the caret to the start
 * whenever text is set. When GlobalHotKeyManager's setting is on, certain function keys append a
 * string from that manager and upper-case the text instead of getting normal key handling. The
 * constructor that takes a caller's document keeps that document and skips the limit.
 */
package com.rentazo.fa.view.common.ui;

import com.rentazo.fa.view.layout.GlobalHotKeyManager;

import java.awt.Point;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

/**
 * The NTextField class is essentially a <code>JTextField</code>.
 *
 */
public class NTextField extends JTextField implements FocusListener {
    /**
     * The default insertion limit for the field's own document.
     */
    private static final int DEFAULT_MAX_CHARS = 256;


    // ------------------------
    // instance members
    private final MyPlainDocument doc = new MyPlainDocument(DEFAULT_MAX_CHARS);

    //------------------------------------------------------------------
    // constructors

    public NTextField() {
        super();
        init();
    }

    public NTextField(String text) {
        super(text);
        init();
    }

    public NTextField(String text, int columns) {
        super(text, columns);
        init();
    }

    /**
     * A caller-supplied document is kept, so setMaxChars has no effect on this field; only the
     * focus listener is added.
     */
    public NTextField(Document doc, String text, int columns) {
        super(doc, text, columns);
        if (doc == null) {
            init();
        } else {
            this.addFocusListener(this);
        }
    }

    public NTextField(int columns) {
        super(columns);
        init();
    }

    /**
     * Shared by the constructors that have no caller-supplied document. Installs this field's
     * limiting document.
     */
    private void init() {
        // The text that the superclass constructor placed in the default document is read here and
        // written again after the swap, so constructor text survives. Calling super.setText leaves
        // the caret where the superclass puts it.
        this.addFocusListener(this);
        String text = getText();
        setDocument(doc);
        super.setText(text);
    }

    /**
     * Returns the point (0,0) instead of propagating an exception, such as the one thrown when the
     * field is not showing.
     */
    public Point getLocationOnScreen() {
        Point p = null;
        try {
            p = super.getLocationOnScreen();
        } catch (Exception e) {
            p = new Point();
        }
        return p;
    }

    /**
     * Returns the text with surrounding whitespace removed, or null if getText returns null.
     */
    public String getTextTrim() {
        String str = getText();
        if (str != null) {
            str = str.trim();
        }
        return str;
    }

    /**
     * When the setting is on and the manager returns a non-empty string for the key, that string
     * is appended after a space unless the trimmed text already ends with it. The whole text is
     * then upper-cased and the event is consumed. Example: text "abc " and key string "X" give
     * "ABC X". Every other key gets default handling.
     */
    protected void processKeyEvent(KeyEvent ev) {
        int keyCode = ev.getKeyCode();

        // handle bloomberg function keys
        if (GlobalHotKeyManager.getUseBloombergFunctionHotKeys()) {
            if (GlobalHotKeyManager.isF8_F11(keyCode)) {
                String hkval = GlobalHotKeyManager.getBloombergStringFromCode(keyCode);
                if (hkval != null && hkval.length() > 0) {
                    String text = getText().trim();
                    if (!text.endsWith(hkval)) {
                        text += " " + hkval;
                    }
                    setText(text.toUpperCase());
                    ev.consume();
                    return;
                }
            }
        }
        super.processKeyEvent(ev);
    }


    /**
     * Every setText call moves the caret to position 0, so long text shows its beginning.
     */
    public void setText(String text) {
        setTextAndPosition(text, true);
    }

    public void setTextAndPosition(String text, boolean setPos) {
        super.setText(text);
        if (setPos) {
            super.setCaretPosition(0);
        }
    }

    public void focusGained(FocusEvent e) {
        selectAll();
    }

    public void focusLost(FocusEvent e) {
        // nothing
    }


    /**
     * Only the insertion offset is compared with maxChars, not the resulting length. Example: with
     * a limit of 256, pasting 10 characters at offset 250 succeeds and leaves 260 characters,
     * while typing at offset 256 is dropped.
     */
    class MyPlainDocument extends PlainDocument {
        private int maxChars;

        public MyPlainDocument(int maxChars) {
            setMaxChars(maxChars);
        }

        public void setMaxChars(int value) {
            maxChars = value;
        }

        public int getMaxChars() {
            return maxChars;
        }

        public  void insertString(int offset, String s, AttributeSet  attributeSet) {
            try {
                if (offset < maxChars) {
                    super.insertString(offset, s, attributeSet);
                }
            } catch (BadLocationException ex) {
                // A rejected location is printed and the insertion is dropped.
                ex.printStackTrace();
            }
        }
    }


    /**
     * Changes the limit of the field's own document, which only the constructors without a
     * caller-supplied document install.
     */
    public void setMaxChars(int value) {
        doc.setMaxChars(value);
    }


}
