/*
 * Checks at order time whether a futures-related or option symbol has reached its first notice
 * date, and if so either asks the user to confirm or reports a blocking error. A connection-level
 * force flag takes precedence over the order entry defaults in deciding whether to check at all
 * and whether a hit is a hard stop. Messages go to a caller-supplied observer, or to a new
 * PopupOEMessageObserver when none is given. The boolean returned depends on both the outcome and
 * the observer type.
 */
package com.rentazo.fa.view.oe;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.SymbolDataUtil;
import com.rentazo.fa.data.oe.OEConnected;
import com.rentazo.fa.data.oe.OEDebug;
import com.rentazo.fa.data.oe.OEMessageVerifyObserver;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.view.oe.validation.PopupOEMessageObserver;
import com.rentazo.util.FirstNoticeDateUtil;
import com.rentazo.util.StringOut;

import javax.swing.JOptionPane;
import java.awt.Container;
import java.util.GregorianCalendar;

/**
 * A pop-up utility that displays a first notice date warning or error.
 */
public class FirstNoticeDatePopup {

    /**
     * Private so the class is used only through its static method.
     */
    private FirstNoticeDatePopup() {
    }

    /**
     * Verifies whether a futures related or option session is at or past its first notice date.
     *
     * @return false if the order should not continue
     */
    public static boolean verifyFirstNoticeDate(OEMessageVerifyObserver observer,
                                                Container parentComponent,
                                                SymbolData sd,
                                                OrderEntryDefaults defaults) {
        boolean shouldContinue = true;
        // Missing symbol data or defaults skip the check, and the order continues.
        if (sd == null || defaults == null) {
            return shouldContinue;
        }
        // Only futures related symbols and options are checked
        if (!(SymbolDataUtil.isFuturesRelated(sd) || sd.isAnyOption())) {
            return shouldContinue;
        }
        // connection based override
        OEConnected connMsg = OEServerConnection.getConnectedMessage();
        // When the connection forces verification, its hard-stop flag is used and the defaults are
        // ignored.
        boolean forceVerify = (connMsg != null && connMsg.isForce2VerifyFirstNoticeDate());
        // Boolean.valueOf gives false for a null or any value other than "true", ignoring case, so
        // an absent property means no normal check.
        boolean normalVerify = Boolean.valueOf(defaults.getProperty(null, "oe.key.verifyPastFirstNoticeDate"));
        boolean pastFirstNoticeDateHardStop = false;
        if (forceVerify) {
            pastFirstNoticeDateHardStop = connMsg.isForce2VerifyFirstNoticeDateHardStop();
        } else if (normalVerify) {
            pastFirstNoticeDateHardStop = defaults.getBooleanProperty(null, "oe.key.verifyPastFirstNoticeDateHardStop", false);
        } else {
            // no verification required
            return shouldContinue;
        }
        // there is no first notice date on this contract
        GregorianCalendar firstNoticeDate = FirstNoticeDateUtil.getSessionFirstNoticeDate(sd);
        if (firstNoticeDate == null) {
            return shouldContinue;
        }
        // Only on or past the first notice date does the user see anything; a hard stop blocks
        // outright, and otherwise the user's answer decides.
        if (FirstNoticeDateUtil.isTodayFirstNoticeDateOrPast(sd, firstNoticeDate)) {
            String warn = OrderEntryStrings.resourceHandler.getString("confirm.verifyPastFirstNoticeDateWarn");
            String error = OrderEntryStrings.resourceHandler.getString("error.verifyPastFirstNoticeDateHardStop");
            String title = OrderEntryStrings.resourceHandler.getString("title.FirstNoticeDate");
            if (pastFirstNoticeDateHardStop) {
                shouldContinue = false;
                notifyError(observer, parentComponent, error, title);
            } else {
                shouldContinue = confirmWarning(observer, parentComponent, warn, title);
            }
        }
        // A stop becomes a false return only when no observer was passed or it is a
        // PopupOEMessageObserver; any other observer gets true back, with the warning or error
        // already added to it. For example, a declined warning with a null observer returns false.
        if (!shouldContinue) {
            if (observer == null || observer instanceof PopupOEMessageObserver) {
                return false;
            }
            return true;
        } else {
            return shouldContinue;
        }
    }

    /**
     * @return true if the user confirmed the warning, otherwise false
     */
    private static boolean confirmWarning(OEMessageVerifyObserver observer,
                                          Container parentComponent,
                                          String warningStr,
                                          String titleString) {
        // With no observer, a new popup observer is created here, and the method returns whatever
        // its addConfirm returns.
        if (observer == null) {
            observer = new PopupOEMessageObserver();
        }
        observer.setParentComponent(parentComponent);
        return observer.addConfirm(warningStr, titleString, JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null);
    }

    /**
     * provide error popup for reporting purpose only
     */
    private static void notifyError(OEMessageVerifyObserver observer,
                                    Container parentComponent,
                                    String errorStr,
                                    String titleString) {
        // With no observer, a new popup observer is created, and the error is added to it.
        if (observer == null) {
            observer = new PopupOEMessageObserver();
        }
        observer.setParentComponent(parentComponent);
        observer.addError(errorStr, titleString, JOptionPane.ERROR_MESSAGE);
        // The error is also printed when OEDebug.debug is at least 1.
        if (OEDebug.debug >= 1) {
            StringOut.println(errorStr);
        }

    }

}
