package com.rentazo.fa.view;

import com.rentazo.fa.applet.AllApplet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Listener for events changing the ContainerLayoutType. 
 */
public final class ContainerLayoutActionListener 
    implements ActionListener
{

    /**
     * Called when an action event occurs.
     * Shows the restart warning and saves the selected layout type.
     * @param e The ActionEvent to be used 
     */
    public void actionPerformed(ActionEvent e)
    {
        // The warning comes first because the saved type takes effect only after a restart.
        AllApplet.showRestartRentazoDialog();

        String selectedId = e.getActionCommand();

        // An unrecognised command falls back to SDI. A null command throws on equalsIgnoreCase.
        NFrameType newWindowLayoutType = NFrameType.SDI;
        
        boolean useMDI = selectedId.equalsIgnoreCase("usemdi");
        boolean useSDI = selectedId.equalsIgnoreCase("usesdi");
        boolean useDocking = selectedId.equalsIgnoreCase("usedockinglayout");

        if(useMDI)
        {
            newWindowLayoutType = NFrameType.MDI;
        }
        
        if(useSDI)
        {
            newWindowLayoutType = NFrameType.SDI;
        }
        
        if(useDocking)
        {
            newWindowLayoutType = NFrameType.DOCKING;
        }
        
        ContainerLayout.saveFrameType(newWindowLayoutType);
    }
}
