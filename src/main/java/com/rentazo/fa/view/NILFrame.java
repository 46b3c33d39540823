package com.rentazo.fa.view;

import javax.swing.JFrame;

/**
 * The top-level frame that shows an ILFrame in the single document (SDI) layout.
 */
public class NILFrame extends JFrame implements NILParentFrame
{
    private final ILFrame ilFrame;

    public NILFrame(ILFrame ilFrame)
    {
        super();
        this.ilFrame = ilFrame;
        setIconImages(ImageUtil.getProgramIcons());
    }

    @Override
    public ILFrame getIlFrame()
    {
        return ilFrame;
    }

    /**
     * Closing the window disposes the ILFrame it shows too, which releases its view (the ILFrame
     * disposes this frame in turn).
     */
    @Override
    public void dispose()
    {
        if (ilFrame != null && !ilFrame.getDisposeCalled())
        {
            ilFrame.dispose();
        }
        super.dispose();
    }
}
