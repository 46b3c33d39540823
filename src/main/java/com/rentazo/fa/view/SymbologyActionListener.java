package com.rentazo.fa.view;

import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.PortfolioData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.tm.TMSystem;
import com.rentazo.fa.data.tm.bus.SystemBus;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.EventObject;

public class SymbologyActionListener implements ActionListener {

    public static final String EVENT_STRING = "PREFERRED_SYMBOLOGY_CHANGED_EVENT";

    /**
     * The action command is the symbology name; a null command is ignored.
     */
    public void actionPerformed(ActionEvent e) {
        String actionCommand = e.getActionCommand();
        if (actionCommand != null) {
            setDefaultSymbology(actionCommand);
        }
    }

    
    /**
     * Set the default symbology on the master user and its portfolio, and notify listeners.
     * @param symbology the symbology to use
     */
    public static void setDefaultSymbology(String symbology) {
        // Order: saved on the master user, set on its portfolio, posted to local listeners, then
        // published on the system bus.
        UserData.getMasterUser().saveDefaultSymbology(symbology);
        PortfolioData masterPortfolio = UserData.getMasterUser().getPortfolio();
        masterPortfolio.setDefaultSymbology(symbology);
        // Called before postEvent for the same event name.
        EventRegistry.getProducer(EVENT_STRING, true);
        EventRegistry.postEvent(EVENT_STRING, new EventObject(symbology));
        
        // publish the symbology preference change to the system bus
        TMSystem.systemBus().publish( SystemBus.symbologyChanged(symbology));
    }
}
