package com.rentazo.fa.event;

import com.rentazo.fa.applet.AllApplet;
import com.rentazo.fa.data.log.NStringOutDelegate;

import java.util.TimerTask;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Timer task that warns the user shortly before the program is automatically shut down.
 */
class ShutdownWarningTask extends TimerTask{

    /**
     * Used unless setWarningDisplayMinutes replaces it.
     */
    private String warningDisplayMinutes = String.valueOf(3) + " minutes";
    /**
     * Empty until setShutDownDisplayTime is called, leaving nothing after "at" in the message.
     */
    private String shutDownDisplayTime = "";

    /**
     * @param warningMinutes text describing how long until shutdown
     */
    public void setWarningDisplayMinutes(String warningMinutes){
        this.warningDisplayMinutes = warningMinutes;
    }

    /**
     * @param shutDownTime text describing when the shutdown happens
     */
    public void setShutDownDisplayTime(String shutDownTime){
        this.shutDownDisplayTime = shutDownTime;
    }

    @Override
    public void run(){

        // Timer threads are not the Swing event thread, so the dialog is posted there; run returns
        // before the user closes it.
        SwingUtilities.invokeLater(() -> {
            NStringOutDelegate.NStringOut.println("Showing Warning before automatically shutting down program...");
            JOptionPane.showMessageDialog(AllApplet.getAllApplet(), "Rentazo is going to be automatically shut down in "
                    + warningDisplayMinutes + " at " + shutDownDisplayTime
                    + " for its daily reset. \nPlease close any open dialog windows and save your layout.");
        });
    }

}
