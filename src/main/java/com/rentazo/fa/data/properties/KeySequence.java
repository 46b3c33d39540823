/*
 * Holds a key code plus a modifier mask and converts between that pair, Swing KeyStroke objects
 * and the text form kept in settings. toString writes the locale's modifier and key texts joined
 * by "+". getKeyStroke(String) parses that form back into a key-release KeyStroke, and
 * createKeySequence wraps the result. Equality and hashing rest on makeKey, which adds a hash of
 * the modifier text to the key code. The static getHashKey(KeyEvent) applies the same formula to a
 * live event, so an event and a sequence with the same code and modifier text give the same
 * number.
 */
package com.rentazo.fa.data.properties;

import java.awt.event.KeyEvent;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.swing.KeyStroke;

public class KeySequence implements Serializable {
    /**
     * Left at this initial value by the protected no-arg constructor, which createKeySequence uses
     * when text cannot be parsed.
     */
    int keyCode = 65535;
    int modifiers = 0;

    public static KeySequence createKeySequence(String keySequenceString) {
        KeySequence keySequence = null;
        if (keySequenceString != null) {
            // Blanks are trimmed first, so the single-space placeholder written by
            // ExtendedSettingsData.setKeySequence yields null rather than a sequence.
            keySequenceString = keySequenceString.trim();
            if (keySequenceString.length() > 0) {
                KeyStroke keyStroke = KeySequence.getKeyStroke(keySequenceString);
                if (keyStroke != null) {
                    keySequence = new KeySequence(keyStroke);
                } else {
                    // Text that is present but unparseable still gives a non-null sequence with
                    // the default code and zero modifiers.
                    keySequence = new KeySequence();
                }
            }
        }
        return keySequence;
    }

    /**
     * To create a key sequence, use the createKeySequence methods.
     */


    protected KeySequence() {
    }



    public KeySequence(int keyCode) {
        setKeyCode(keyCode);
    }

    public KeySequence(int modifiers, int keyCode) {
        this(keyCode);
        setModifiers(modifiers);
    }

    public KeySequence(KeyStroke ks){
        // A null stroke leaves the default key code and zero modifiers.
        if (ks != null) {
            setKeyCode(ks.getKeyCode());
            setModifiers(ks.getModifiers());
        }
    }

    public void setKeyCode(int keyCode) {
        this.keyCode = keyCode;
    }

    public int getKeyCode() {
        return keyCode;
    }

    public void setModifiers(int newModifiers) {
        modifiers = newModifiers;
    }

    public int getModifiers() {
        return modifiers;
    }

    /**
     * Example: a Ctrl mask with VK_A gives "Ctrl+A" with English key texts; several modifiers come
     * out already joined by "+", and zero modifiers leave only the key text.
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        if (getModifiers() != 0) {
            buffer.append(KeyEvent.getKeyModifiersText(getModifiers()));
            buffer.append("+");
        }
        buffer.append(KeyEvent.getKeyText(getKeyCode()));
        return buffer.toString();
    }

    public KeyStroke toKeyStroke() {
        return KeyStroke.getKeyStroke(getKeyCode(), getModifiers());
    }

    static public KeyStroke getKeyStroke(String keySequence) {
        StringBuffer modifierBuffer = new StringBuffer();
        KeyStroke keyStroke = null;

        if (keySequence != null) {
            // Every token but the last is a modifier: known modifier texts are mapped to the words
            // KeyStroke.getKeyStroke accepts, then lowercased and separated by spaces.
            StringTokenizer tokenizer = new StringTokenizer(keySequence, "+");
            String tempToken = null;
            while (true) {
                // nextToken runs before any hasMoreTokens check, so the text needs at least one
                // token other than "+"; otherwise StringTokenizer throws NoSuchElementException.
                tempToken = tokenizer.nextToken();
                if (tokenizer.hasMoreTokens()) {
                    if (KeyEvent.getKeyText(KeyEvent.VK_SHIFT).equals(tempToken)) {
                        tempToken = "shift";
                    } else if (KeyEvent.getKeyText(KeyEvent.VK_CONTROL).equals(tempToken)) {
                        tempToken = "Ctrl";
                    } else if (KeyEvent.getKeyText(KeyEvent.VK_ALT).equals(tempToken)) {
                        tempToken = "Alt";
                    } else if (KeyEvent.getKeyText(KeyEvent.VK_META).equals(tempToken)) {
                        tempToken = "Meta";
                    }
                    modifierBuffer.append(tempToken.toLowerCase());
                    modifierBuffer.append(" ");
                } else {
                    break;
                }
            }
            // The stroke is built for key release. The last token, a KeyEvent key text, is mapped
            // to the matching VK_ key name.
            modifierBuffer.append(" released ");
            modifierBuffer.append(toKeyName(tempToken));
            String keyString = modifierBuffer.toString();
            // Trace for "Ctrl+A": the buffer becomes "ctrl  released A", and
            // KeyStroke.getKeyStroke splits on blanks, so the doubled space does no harm; it
            // returns null for text it cannot parse.
            keyStroke = KeyStroke.getKeyStroke(keyString);
        }

        return keyStroke;
    }

    private static String toKeyName(String keyText) {
        // Fast path: "Page Up" becomes "PAGE_UP" and is accepted only if VK_PAGE_UP's key text
        // reads back the same; a missing field throws and falls through.
        String name = keyText.toUpperCase(Locale.ENGLISH).replace(' ', '_');
        try {
            if (KeyEvent.getKeyText(KeyEvent.class.getField("VK_" + name).getInt(null)).equals(keyText)) {
                return name;
            }
        } catch (Exception e) {
        }
        // Otherwise every public int VK_ constant is scanned for a matching key text, which covers
        // texts unlike their field names; with no match the text is returned unchanged for
        // KeyStroke to try.
        Field[] fields = KeyEvent.class.getFields();
        for (int i = 0; i < fields.length; i++) {
            if (fields[i].getName().startsWith("VK_") && fields[i].getType() == int.class) {
                try {
                    if (KeyEvent.getKeyText(fields[i].getInt(null)).equals(keyText)) {
                        return fields[i].getName().substring(3);
                    }
                } catch (IllegalAccessException e) {
                }
            }
        }
        return keyText;
    }

    public int  makeKey() {
        int keyFinal;

        int keyValue = keyFinal = getKeyCode();
        int modifierHash = getModifiers();
        // Only a positive mask adds the hash of its modifier text; e.g. code 65 with a Ctrl mask
        // gives 65 plus the hash of "Ctrl", with the usual int wrap-around on overflow.
        if (modifierHash > 0){
            String modStr = KeyEvent.getKeyModifiersText(modifierHash);
            modifierHash = modStr.hashCode();
            keyFinal = keyValue + modifierHash;
        }
        return keyFinal;
    }

    public int  getHashKey() {
        return makeKey();
    }

    public static int  getHashKey(KeyEvent ke) {
        int keyFinal;

        // Same formula as makeKey, applied to the event's own code and modifiers.
        int keyValue = keyFinal = ke.getKeyCode();
        int modifierHash = ke.getModifiers();
        if (modifierHash > 0){
            String modStr = KeyEvent.getKeyModifiersText(modifierHash);
            modifierHash = modStr.hashCode();
            keyFinal = keyValue + modifierHash;
        }
        return keyFinal;
    }

    public int hashCode() {
        return makeKey();
    }

    public boolean equals(Object obj) {
        if (obj instanceof KeySequence) {
            KeySequence testSequence = (KeySequence) obj;
            // Equal exactly when makeKey agrees, which keeps equals consistent with hashCode.
            if (testSequence.makeKey() == this.makeKey()) {
                return true;
            } else {
                return false;
            }
        }
        // Any object that is not a KeySequence falls back to identity, which can never match here.
        return super.equals(obj);
    }


}
