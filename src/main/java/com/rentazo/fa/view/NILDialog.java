package com.rentazo.fa.view;

import java.awt.Dialog;
import java.awt.Window;

import javax.swing.JDialog;

/**
 * The dialog that shows an ILFrame in the modeless dialog layout.
 */
public class NILDialog extends JDialog implements NILParentFrame
{
    private final ILFrame ilFrame;

    public NILDialog(ILFrame ilFrame, String title, Dialog.ModalityType modalityType)
    {
        super((Window) null, title, modalityType);
        this.ilFrame = ilFrame;
        setIconImages(ImageUtil.getProgramIcons());
    }

    @Override
    public ILFrame getIlFrame()
    {
        return ilFrame;
    }
}
