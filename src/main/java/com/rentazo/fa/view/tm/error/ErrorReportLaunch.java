/*
 * Provides a button that shows the red X icon from ViewDefaults as an error-report launcher. A
 * main method shows the button on its own in a frame after installing the Nimbus look and feel.
 */
package com.rentazo.fa.view.tm.error;

import com.rentazo.fa.applet.AllApplet;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.fa.view.swingx.JXButton;

import java.awt.Color;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class ErrorReportLaunch {
    private final JXButton errorLaunch = new JXButton(ViewDefaults.getRedX());

    public ErrorReportLaunch() {
        // The explicit size matters because main puts the button in a frame with a null layout,
        // where a component of zero size is not shown.
        this.errorLaunch.setSize(this.errorLaunch.getMinimumSize());
    }

    public JComponent getComponent() {
        return this.errorLaunch;
    }

    public static void main(String[] args) {
        AllApplet.installLafNimbus();
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                JFrame frame = new JFrame();
                // Closing the frame exits the application.
                frame.setDefaultCloseOperation(3);
                frame.setLayout(null);
                frame.setSize(640, 480);
                frame.add(new ErrorReportLaunch().getComponent());
                frame.setVisible(true);
                frame.getContentPane().setBackground(Color.WHITE);
            }
        });
    }
}
