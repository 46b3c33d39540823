package com.rentazo.fa.view;

import javax.swing.JInternalFrame;

/**
 * The internal frame that shows an ILFrame inside the desktop of the MDI layout. It can be
 * closed and iconified; MDILayout decides whether it may be resized or maximized.
 */
public class NILInternalFrame extends JInternalFrame implements NILParentFrame
{
    private final ILFrame ilFrame;

    public NILInternalFrame(ILFrame ilFrame)
    {
        super("", true, true, true, true);
        this.ilFrame = ilFrame;
    }

    @Override
    public ILFrame getIlFrame()
    {
        return ilFrame;
    }
}
