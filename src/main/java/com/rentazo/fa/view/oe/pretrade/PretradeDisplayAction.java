/*
 * Reads the selected state of the display toggle button and passes it as the basis-point setting
 * to the view of the enclosing PretradeFrame.
 */
package com.rentazo.fa.view.oe.pretrade;

import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.ViewAction;
import com.rentazo.fa.view.common.ui.NeboToggleButton;

import java.awt.event.ActionEvent;

public class PretradeDisplayAction extends ViewAction {

    public void actionPerformed(ActionEvent e) {
        PretradeFrame frame = null;
        MainFrame parentFrame = getParentMainFrame(e);
        if (parentFrame != null) {
            // In any other frame, frame stays null and the toggle has no effect.
            if (parentFrame instanceof PretradeFrame) {
                frame = (PretradeFrame) parentFrame;
            }
        }
        boolean doBasisPoints;
        Object source = e.getSource();
        // Only NeboToggleButton sources are handled; events from anything else are ignored.
        if (source instanceof NeboToggleButton) {
            NeboToggleButton button = (NeboToggleButton) source;
            doBasisPoints = button.isSelected();
            ToolBar toolBar = ((NeboToggleButton) source).getParentToolBar();
            // The change applies only when the button sits on a toolbar and lies inside a
            // PretradeFrame.
            if (toolBar != null) {
                if (frame != null) {
                    frame.getView().setDoBasisPoints(doBasisPoints);
                }
            }
        }
    }

}
