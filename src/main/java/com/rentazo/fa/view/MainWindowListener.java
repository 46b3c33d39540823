package com.rentazo.fa.view;

import com.rentazo.event.EventRegistry;
import com.rentazo.fa.event.QuitEvent;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Listens to the main (MDI parent) frame, which does nothing itself on close: closing it asks the
 * whole application to quit.
 */
public class MainWindowListener extends WindowAdapter
{
    @Override
    public void windowClosing(WindowEvent e)
    {
        EventRegistry.postEvent("QuitEvent", new QuitEvent(this));
    }
}
