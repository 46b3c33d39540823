package com.rentazo.fa.applet;

import com.rentazo.fa.NMouseListener;

import java.awt.AWTEvent;
import java.awt.EventQueue;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The event queue pushed onto the system queue at startup. Every key and mouse event of the
 * program passes through it first: it records whether Shift, Ctrl and Alt are held
 * (KeyEvent.KEY_PRESSED while held, KeyEvent.KEY_RELEASED otherwise), hands key events to the hot
 * key listeners and mouse events to the NMouseListeners, and then dispatches the event as usual,
 * unless a key listener consumed it.
 */
public class GlobalHotKeyHandler extends EventQueue
{
    private static GlobalHotKeyHandler instance = null;

    private static volatile int shiftState = KeyEvent.KEY_RELEASED;
    private static volatile int ctrlState = KeyEvent.KEY_RELEASED;
    private static volatile int altState = KeyEvent.KEY_RELEASED;

    private final List<KeyListener> keyListeners = new CopyOnWriteArrayList<>();
    private final List<NMouseListener> mouseListeners = new CopyOnWriteArrayList<>();

    public static synchronized GlobalHotKeyHandler getInstance()
    {
        if (instance == null)
        {
            instance = new GlobalHotKeyHandler();
        }
        return instance;
    }

    public static int getShiftState()
    {
        return shiftState;
    }

    public static int getCtrlState()
    {
        return ctrlState;
    }

    public static int getAltState()
    {
        return altState;
    }

    public static boolean isShiftKeyPressed()
    {
        return shiftState == KeyEvent.KEY_PRESSED;
    }

    public void addKeyListener(KeyListener listener)
    {
        if (listener != null && !keyListeners.contains(listener))
        {
            keyListeners.add(listener);
        }
    }

    public void removeKeyListener(KeyListener listener)
    {
        keyListeners.remove(listener);
    }

    public void addMouseListener(NMouseListener listener)
    {
        if (listener != null && !mouseListeners.contains(listener))
        {
            mouseListeners.add(listener);
        }
    }

    public void removeMouseListener(NMouseListener listener)
    {
        mouseListeners.remove(listener);
    }

    @Override
    protected void dispatchEvent(AWTEvent event)
    {
        if (event instanceof InputEvent)
        {
            InputEvent inputEvent = (InputEvent) event;
            // the modifiers of a key event already hold the change it makes: pressing Shift
            // reports Shift down, releasing it reports Shift up
            shiftState = inputEvent.isShiftDown() ? KeyEvent.KEY_PRESSED : KeyEvent.KEY_RELEASED;
            ctrlState = inputEvent.isControlDown() ? KeyEvent.KEY_PRESSED : KeyEvent.KEY_RELEASED;
            altState = inputEvent.isAltDown() ? KeyEvent.KEY_PRESSED : KeyEvent.KEY_RELEASED;

            if (event instanceof KeyEvent)
            {
                fireKeyEvent((KeyEvent) event);
                if (inputEvent.isConsumed())
                {
                    return;
                }
            }
            else if (event instanceof MouseEvent)
            {
                for (NMouseListener listener : mouseListeners)
                {
                    listener.mouseEvent((MouseEvent) event);
                }
            }
        }

        super.dispatchEvent(event);
    }

    private void fireKeyEvent(KeyEvent event)
    {
        for (KeyListener listener : keyListeners)
        {
            switch (event.getID())
            {
                case KeyEvent.KEY_PRESSED:
                    listener.keyPressed(event);
                    break;
                case KeyEvent.KEY_RELEASED:
                    listener.keyReleased(event);
                    break;
                case KeyEvent.KEY_TYPED:
                    listener.keyTyped(event);
                    break;
                default:
                    break;
            }
            if (event.isConsumed())
            {
                return;
            }
        }
    }
}
