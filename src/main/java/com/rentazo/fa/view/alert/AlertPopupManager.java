package com.rentazo.fa.view.alert;

import com.rentazo.fa.view.alert.popup.QueueAlertPopupDialog;

public class AlertPopupManager {

    /**
     * Holder idiom: the singleton is created on the first call to instance(), and class
     * initialisation makes that thread-safe.
     */
    private static class LazyInitializationHolder {
        static final AlertPopupManager instance = new AlertPopupManager();
    }

    public static AlertPopupManager instance() {

        return LazyInitializationHolder.instance;        
    }

    /**
     *  Allows for bringing all popup alerts to the front of the
     *  visible window stack.
     */
    public void bringPopupsToFront() {
        // Does nothing when no popup is showing.
        if( QueueAlertPopupDialog.popupsAreVisible() ){
            QueueAlertPopupDialog.pullToFront();
        }
    }
}
