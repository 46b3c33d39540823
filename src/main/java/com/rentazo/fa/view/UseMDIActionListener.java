/*
 * Shows the restart dialog when the MDI option is triggered.
 */
package com.rentazo.fa.view;

import com.rentazo.fa.applet.AllApplet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class UseMDIActionListener implements ActionListener
{
    public void actionPerformed(ActionEvent e)
    {
        AllApplet.showRestartRentazoDialog();

        boolean isMDI = ContainerLayout.isDefaultMDI();
        isMDI = !isMDI;
    }
}
