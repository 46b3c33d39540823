/*
 * Turns a configured key combination into a trigger event. HotKeyTrigger acts only on key
 * releases: when the released key code and modifiers exactly match its KeyStroke, it posts a
 * TriggerReceivedEvent wrapping a FinishTriggeredEvent to EventRegistry under its trigger key and
 * consumes the key event. Key typed and key pressed events are ignored.
 */
package com.rentazo.fa.view.trigger;

import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.trigger.FinishTriggeredEvent;
import com.rentazo.fa.data.trigger.Trigger;
import com.rentazo.fa.data.trigger.TriggerKey;
import com.rentazo.fa.event.trigger.TriggerReceivedEvent;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.KeyStroke;

/**
 * <h3>HotKeyTrigger</h3>
 * Trigger implementation using hot keys
 */
public class HotKeyTrigger implements KeyListener, Trigger, TriggerKey
{
    /**
     * Holds the hotkey's key code and modifiers; it is compared against every released key.
     */
    private KeyStroke keyStroke;
    /**
     * Identifier under which trigger events are posted to EventRegistry.
     */
    private String triggerKey;

    /*======================================================================*
     *  Constructor                                                        *
     *======================================================================*/

    /**
     * <p>Constructs a hotkey</p>
     * @param keyStroke definition for hotkey
     * @param triggerKey event registry identifier
     */
    public HotKeyTrigger(KeyStroke keyStroke, String triggerKey)
    {
        this.keyStroke = keyStroke;
        initTriggerKey(triggerKey);
    }

    /*======================================================================*
     *  KeyListener implementation                                          *
     *======================================================================*/

    @Override
    public void keyTyped(KeyEvent event)
    {
    }

    /**
     * Nothing happens on press, so the trigger fires once per release.
     */
    @Override
    public void keyPressed(KeyEvent event)
    {
    }

    @Override
    public void keyReleased(KeyEvent event)
    {
        if (isMatch(event)) {
            triggerEvent(this, new FinishTriggeredEvent());
            // Consumed so that later listeners do not act on the same release.
            event.consume();
        }
    }

    /*======================================================================*
     *  public methods                                                      *
     *======================================================================*/

    public boolean isMatch(KeyEvent event)
    {
        boolean retBool = false;

        int eventKeyCode = event.getKeyCode();
        // Modifiers are read through KeyStroke.getKeyStrokeForEvent so that both sides use the
        // KeyStroke representation. Only code and modifiers are compared, so a stroke defined for
        // key press still matches a release.
        int eventKeyModifier = KeyStroke.getKeyStrokeForEvent(event).getModifiers();
        int strokeKeyCode = keyStroke.getKeyCode();
        int strokeKeyModifier = keyStroke.getModifiers();

        // Modifiers must be equal, not merely included. For example, a Ctrl+K stroke does not fire
        // if Ctrl+Shift+K is released.
        retBool = (eventKeyCode == strokeKeyCode) && (eventKeyModifier == strokeKeyModifier);

        return retBool;
    }

    @Override
    public void triggerEvent(Object source, Object trigger)
    {
        TriggerReceivedEvent event = new TriggerReceivedEvent(source, trigger);
        // Events are posted under this trigger's key, so only listeners registered for that key
        // receive them.
        EventRegistry.postEvent(getTriggerKey(), event);
    }

    private void initTriggerKey(String triggerKey)
    {
        this.triggerKey = triggerKey;
    }

    @Override
    public String getTriggerKey()
    {
        return triggerKey;
    }

    /**
     * Holds no resources, so there is nothing to release.
     */
    public void dispose()
    {
    }
}
