/*
 * Captures a key combination typed into the field and shows it as text: modifier names, "+", then
 * the key name. Typed characters are never inserted. processEvent keeps three flags (valid
 * modifier, valid key code, valid sequence) along with the current key code and modifiers,
 * carrying them across the press and release of each key. Press events record and normalise the
 * input, and release events finish the combination or reset it. setKeySequence loads a stored
 * KeySequence, and getKeySequence returns one only once the sequence is valid.
 */
package com.rentazo.fa.view.layout;

import com.rentazo.fa.data.properties.KeySequence;

import java.awt.AWTEvent;
import java.awt.event.KeyEvent;

import javax.swing.JTextField;
import javax.swing.text.Keymap;

public class KeyBindingTextField extends JTextField {
    /**
     * Text shown by clearAllKeyEvents when no binding is set.
     */
    private static final String TEXT_NONE = "None";
    private static final String PLUS_STRING = "+";

    Keymap keymap = getKeymap();
    private boolean hasValidModifier = false;
    private boolean hasValidKeySequence = false;
    private boolean hasValidKeyChar = false;

    /**
     * Event IDs compared against KeyEvent.getID() in processEvent.
     */
    int keyPressed = KeyEvent.KEY_PRESSED;
    int keyReleased = KeyEvent.KEY_RELEASED;
    /**
     * Starts as CHAR_UNDEFINED, and clearAllKeyEvents resets it to that value, marking that no key
     * has been captured.
     */
    int currKeyCode = KeyEvent.CHAR_UNDEFINED;
    int currModifiers = 0;

    /**
     * Old-style masks, matching what KeyEvent.getModifiers() returns. The switch in processEvent
     * tests these for exact equality, so Ctrl+Alt+Shift, or any extra mask such as Meta, matches
     * none of them.
     */
    private static final int CTRL_MODIFIER = KeyEvent.CTRL_MASK;
    private static final int CTRL_SHIFT_MODIFIER = KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK;
    private static final int CTRL_ALT_MODIFIER = KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK;
    private static final int ALT_MODIFIER = KeyEvent.ALT_MASK;
    private static final int ALT_SHIFT_MODIFIER = KeyEvent.SHIFT_MASK | KeyEvent.ALT_MASK;
    private static final int SHIFT_MODIFIER = KeyEvent.SHIFT_MASK;
    /**
     * Applied on release when a letter or digit was pressed without an accepted modifier, so
     * pressing A alone yields Ctrl+Alt+A.
     */
    private static final int DEFAULT_MODIFER = CTRL_ALT_MODIFIER;

    public KeyBindingTextField() {
        super();
        // Enabling key events makes processEvent receive them even when no KeyListener is
        // registered.
        enableEvents(AWTEvent.KEY_EVENT_MASK);
    }

    private void setValidKeySequence(boolean validSequence) {
        hasValidKeySequence = validSequence;
    }

    public boolean hasValidKeySequence() {
        return hasValidKeySequence;
    }

    private void setValidModifier(boolean validModifier) {
        hasValidModifier = validModifier;
    }

    private boolean hasValidModifier() {
        return hasValidModifier;
    }

    private void setValidKeyCode(boolean validKeyChar) {
        hasValidKeyChar = validKeyChar;
    }

    private boolean hasValidKeyCode() {
        return hasValidKeyChar;
    }

    public int getDefaultModifier() {
        return DEFAULT_MODIFER;
    }

    public void setCurrentKeyCode(int keyCode) {
        currKeyCode = keyCode;
    }

    public int getCurrentKeyCode() {
        return currKeyCode;
    }

    public void setCurrentModifiers(int modifiers) {
        currModifiers = modifiers;
    }

    public int getCurrentModifiers() {
        return currModifiers;
    }

    /**
     * Resets the text to "None" and every flag and stored value, so getKeySequence returns null
     * until a new combination is captured.
     */
    public void clearAllKeyEvents() {
        setText(TEXT_NONE);
        setCurrentKeyCode(KeyEvent.CHAR_UNDEFINED);
        setCurrentModifiers(0);
        setValidModifier(false);
        setValidKeyCode(false);
        setValidKeySequence(false);
    }

    /**
     * No KeyEvent reaches super.processEvent, including KEY_TYPED events that match neither
     * branch, so the field never inserts typed characters. All other events get the superclass
     * handling.
     */
    public void processEvent(AWTEvent e) {
        int modifiers = 0;
        if (e instanceof KeyEvent) {

            KeyEvent ke = (KeyEvent) e;

            if (ke.getID() == keyPressed) {

                if (ke.getKeyCode() == KeyEvent.VK_BACK_SPACE) {

                    clearAllKeyEvents();
                    //need to consume the event to stop the text from actually getting put in the box
                    ke.consume();
                    //return so we don't set the text
                    return;
                }
                // Letters and digits only set the key code. The sequence stays incomplete until a
                // modifier is accepted below or the release applies the default.
                if ((ke.getKeyCode() >= KeyEvent.VK_A && ke.getKeyCode() <= KeyEvent.VK_Z) || (ke.getKeyCode() >= KeyEvent.VK_0 && ke.getKeyCode() <= KeyEvent.VK_9)) {
                    //keyCode is any alphanumeric key
                    setCurrentKeyCode(ke.getKeyCode());
                    setValidKeyCode(true);
                    setValidKeySequence(false);

                } else if (ke.getKeyCode() >= KeyEvent.VK_F1 && ke.getKeyCode() <= KeyEvent.VK_F12) {
                    //keyCode is an "F" key
                    setCurrentKeyCode(ke.getKeyCode());
                    // Function keys take the event's modifiers unchanged and are marked complete
                    // at once. This skips the modifier switch below, so F1 to F12 can be bound
                    // with or without modifiers.
                    setCurrentModifiers(ke.getModifiers());
                    setValidKeyCode(true);
                    setValidKeySequence(true);

                } else if (ke.getKeyCode() == KeyEvent.VK_CONTROL || ke.getKeyCode() == KeyEvent.VK_ALT) {
                    //keyCode is control or alt
                    //keyMask will be the modifier

                    //check for modifier combinations
                    setCurrentModifiers(ke.getModifiers());

                    // Pressing Ctrl or Alt on its own stores the mask and marks the key code
                    // invalid, so a fresh combination starts.
                    setValidKeySequence(false);
                    setValidKeyCode(false);
                } else {
                    // Any other key, Shift included, leaves the stored key code in place but marks
                    // it invalid.
                    setValidKeyCode(false);
                }
                // Modifiers are normalised only while no complete sequence exists. A lone Ctrl or
                // Alt becomes Ctrl+Alt, a lone Shift becomes Shift+Alt, and the listed
                // two-modifier combinations are kept as they are.
                if (!hasValidKeySequence()) {
                    modifiers = ke.getModifiers();

                    switch (modifiers) {
                        // Example: for Ctrl+Q, getModifiers() equals CTRL_MASK. ALT_MASK is added,
                        // so the stored value is CTRL_MASK | ALT_MASK, and the text becomes the
                        // Ctrl+Alt modifier text, "+", then "Q".
                        case CTRL_MODIFIER:
                            //ctrl
                            modifiers += ALT_MODIFIER;
                            setValidModifier(true);
                            break;
                        case CTRL_SHIFT_MODIFIER:
                            //ctrl+shift
                            setValidModifier(true);
                            break;
                        case ALT_MODIFIER:
                            //alt
                            modifiers += CTRL_MODIFIER;
                            setValidModifier(true);
                            break;
                        case ALT_SHIFT_MODIFIER:
                            //alt+shift;
                            setValidModifier(true);
                            break;
                        case SHIFT_MODIFIER:
                            //shift
                            modifiers += ALT_MODIFIER;
                            setValidModifier(true);
                            break;
                        case CTRL_ALT_MODIFIER:
                            //ctrl+alt
                            setValidModifier(true);
                            break;
                        // No modifier at all, or an unsupported combination, stores 0 and marks
                        // the modifier invalid. The release handler then applies the default or
                        // clears the field.
                        default:
                            //no valid modifiers
                            modifiers = 0;
                            setValidModifier(false);
                            break;
                    }
                    setCurrentModifiers(modifiers);
                }

                // The text is refreshed on each press while a valid modifier is held. With no
                // valid key code it ends in "+"; with one, the sequence becomes complete here.
                if (hasValidModifier()) {
                    //have a valid modifier
                    StringBuffer strKeyText = new StringBuffer();

                    //set the text
                    strKeyText.append(KeyEvent.getKeyModifiersText(getCurrentModifiers()));
                    
                    // getKeyModifiersText gives an empty string for 0, so "+" is added only when
                    // some modifier text exists. The release handler and setKeySequence use the
                    // same check.
                    if(strKeyText.length()>0){
                        
                      strKeyText.append(PLUS_STRING);  
                    }
                    
                    if (hasValidKeyCode()) {
                        //have a valid modifier and keyCode - normal case
                        setValidKeySequence(true);

                        //set the text
                        strKeyText.append(KeyEvent.getKeyText(getCurrentKeyCode()));
                    }
                    //show the text
                    setText(strKeyText.toString());

                }
                //need to consume the event to stop the text from actually getting put in the box
                ke.consume();

            } else if (ke.getID() == keyReleased) {
                // On release the text is rebuilt from stored state, not from the released key, so
                // letting go of Ctrl after Ctrl+Q still shows the whole combination.
                StringBuffer strKeyText = new StringBuffer();
               
                // An F key pressed with no modifiers shows only its key name. Either the modifier
                // flag is unset, or the modifier text for 0 is empty.
                if (hasValidKeySequence()) {
                    if(hasValidModifier()) {
                       
                        //set modifier text
                        strKeyText.append(KeyEvent.getKeyModifiersText(getCurrentModifiers()));
                        
                       if(strKeyText.length()>0) {
                            strKeyText.append(PLUS_STRING);
                        } 
                       
                    }
                        
                      strKeyText.append(KeyEvent.getKeyText(getCurrentKeyCode()));
                      setText(strKeyText.toString());
                    
                } else if (hasValidKeyCode() && !hasValidModifier()) {

                    // A letter or digit pressed alone gets the default Ctrl+Alt here and becomes a
                    // complete sequence.
                    setCurrentModifiers(getDefaultModifier());
                    setValidKeySequence(true);
                    
                    strKeyText.append(KeyEvent.getKeyModifiersText(getCurrentModifiers()));
                    
                    if(strKeyText.length()>0){
                        strKeyText.append(PLUS_STRING);
                    }
                    
                    strKeyText.append(KeyEvent.getKeyText(getCurrentKeyCode()));
                    //set the text
                    setText(strKeyText.toString());
                  
                } else if (!hasValidKeySequence()) {

                    // Releasing a lone Ctrl or Alt ends up here, because its press marked the key
                    // code invalid, and the field resets to "None".
                    clearAllKeyEvents();
                }
                //done processing - need to consume the event so it doesn't get processed in the super
                ke.consume();
            }
        } else {
            super.processEvent(e);
        }
    }

    /**
     * Uses the stored modifiers and key code without the normalisation processEvent applies, and
     * sets all three flags. A null sequence resets the field to "None".
     */
    public void setKeySequence(KeySequence sequence) {
        if (sequence != null) {
            setCurrentModifiers(sequence.getModifiers());
            setCurrentKeyCode(sequence.getKeyCode());
            setValidModifier(true);
            setValidKeyCode(true);
            setValidKeySequence(true);

            StringBuffer strKeyText = new StringBuffer();
            strKeyText.append(KeyEvent.getKeyModifiersText(getCurrentModifiers()));
            
            if(strKeyText.length()>0){
                        strKeyText.append(PLUS_STRING);
            }
            strKeyText.append(KeyEvent.getKeyText(getCurrentKeyCode()));
            setText(strKeyText.toString());
        } else {

            clearAllKeyEvents();
        }
    }

    /**
     * Returns null until a combination is complete, so callers can tell an unset binding from a
     * set one.
     */
    public KeySequence getKeySequence() {
        KeySequence seq = null;
        if (hasValidKeySequence()) {
            seq = new KeySequence(getCurrentModifiers(), getCurrentKeyCode());
        }

        return seq;
    }
}
