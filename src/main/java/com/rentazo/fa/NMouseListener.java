package com.rentazo.fa;

import java.awt.event.MouseEvent;
import java.util.EventListener;

/**
 * Sees every mouse event of the program, before it reaches its component (registered with the
 * GlobalHotKeyHandler).
 */
public interface NMouseListener extends EventListener
{
    void mouseEvent(MouseEvent event);
}
