/*
 * Gets credentials by showing a single OELogon dialog at a time, guarded by a static lock that
 * every instance shares. The first caller creates the dialog under the lock, then runs it outside
 * the lock: directly when already on the event thread, and through invokeAndWait otherwise. That
 * caller gets the entered info only if getButtonAction returns 1. Any caller arriving while a
 * dialog is up gets null: at once on the event thread, otherwise after waiting until the dialog
 * closes.
 */
package com.rentazo.fa.view.oe.helpers;

import com.rentazo.fa.data.oe.helpers.OEAuthentificationInfo;
import com.rentazo.fa.data.oe.helpers.OEAuthentificationInfoRequestor;
import com.rentazo.fa.view.oe.OELogon;
import com.rentazo.util.StringOut;

import java.awt.Container;
import java.awt.EventQueue;
import java.lang.reflect.InvocationTargetException;

public class Authentication implements OEAuthentificationInfoRequestor {

    protected boolean userCanceled = false;
    protected Container parent = null;
    protected static OELogon logon = null;
    protected static Object semiphore = new Object();

    @Override
    public OEAuthentificationInfo getAuthentificationInfo(OEAuthentificationInfo startingAuthentificationInfo) {
        OEAuthentificationInfo authenInfo = null;
        OELogon myLogon;

        synchronized (semiphore) {
            if (logon != null) {
                StringOut.println("logon dialog already showing");
                // The event thread must not wait here, because the open dialog needs that thread
                // to run and close.
                if (EventQueue.isDispatchThread()) {
                    return null;
                } else {
                    StringOut.println("blocking...");
                    try {
                        semiphore.wait();
                    } catch (InterruptedException ex) {
                        // The interrupt flag is restored and the caller still receives null.
                        Thread.currentThread().interrupt();
                    }
                    StringOut.println("the wait is over");
                    return null;
                }
            } else {
                logon = new OELogon(parent, startingAuthentificationInfo.getAdditionalComponent());
                logon.setAuthenticationInfo(startingAuthentificationInfo);
                myLogon = logon;
            }
        }

        try {
            if (!EventQueue.isDispatchThread()) {
                // The dialog runs on the event thread. invokeAndWait blocks until it
                // closes; the lock is not held meanwhile.
                EventQueue.invokeAndWait(myLogon);
            } else {
                myLogon.run();
            }

            if (myLogon.getButtonAction() == 1) {
                authenInfo = myLogon.getAuthentiationInfo();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        // Clearing the shared dialog and calling notifyAll releases the waiting callers and lets
        // the next request open a new dialog. This also runs after the caught exceptions.
        synchronized (semiphore) {
            myLogon.dispose();
            logon = null;
            semiphore.notifyAll();
        }

        return authenInfo;
    }

    public Container getParent() {
        return parent;
    }

    @Override
    public void setParent(Container parent) {
        this.parent = parent;
    }

}
