/*
 * Wraps the given panel in a headless popup owned by the parent frame, with the default MDI
 * setting, a fixed size and a close button that does nothing.
 */
package com.rentazo.fa.view.alert.popup;

import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.common.ui.NeoHeadlessPopup;

import javax.swing.JComponent;
import javax.swing.JFrame;

public class AlertHeadlessDialog
        extends NeoHeadlessPopup
{
    public AlertHeadlessDialog(JFrame parentFrame, JComponent inPanel, String title)
    {
        super(parentFrame, inPanel, 0, 0, title, ILFrame.isDefaultMDI());
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        setResizable(false);
    }
}
