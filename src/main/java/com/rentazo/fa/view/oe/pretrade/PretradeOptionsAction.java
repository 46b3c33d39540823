/*
 * Opens the font options dialog for the PretradeFrame that hosts the action, and does nothing when
 * the host is any other frame; the frame's view receives the font change.
 */
package com.rentazo.fa.view.oe.pretrade;

import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.ViewAction;

import java.awt.Window;
import java.awt.event.ActionEvent;

@SuppressWarnings("serial")
public class PretradeOptionsAction extends ViewAction {

    @Override
    public void actionPerformed(ActionEvent e) {
        PretradeFrame frame = null;
        MainFrame parentFrame = getParentMainFrame(e);
        if (parentFrame != null && parentFrame instanceof PretradeFrame) {
            frame = (PretradeFrame)parentFrame;
        }
        if (frame != null) {
            new PretradeOptionsDialog((Window)frame.getFrame(), frame.getView());
        }
    }

}
