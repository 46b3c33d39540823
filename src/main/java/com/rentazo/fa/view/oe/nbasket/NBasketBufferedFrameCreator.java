/*
 * Prepares one NBasketFrame in advance so a later request can be served at once.
 * createBufferedFrame schedules construction through InvokeLater and stores the result.
 * getBufferedFrame hands the stored frame out once and clears it, or builds a new frame when none
 * is stored.
 */
package com.rentazo.fa.view.oe.nbasket;

import com.rentazo.event.InvokeLater;
import com.rentazo.fa.applet.BufferedFrameCreator;
import com.rentazo.fa.data.oe.OEUserCancelException;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.util.Util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NBasketBufferedFrameCreator implements BufferedFrameCreator {
    private NBasketFrame bufferedFrame = null;
    static Logger log = LoggerFactory.getLogger(NBasketBufferedFrameCreator.class);

    /**
     * Does nothing when a frame is already stored; if construction throws, null is stored and the
     * next getBufferedFrame builds a frame itself.
     */
    public synchronized void createBufferedFrame() {
        if (bufferedFrame == null) {
            new InvokeLater() {
                public void run() {
                    log.debug("invokeLater thread started for BasketCufferedFrameCreator");
                    NBasketFrame basketFrame = null;
                    try {
                        basketFrame = new NBasketFrame();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    setBufferedFrame(basketFrame);
                    log.debug("invokeLater done");
                }
            }.invoke();
        }
    }

    /**
     * A user cancellation is reported through Util and other errors are logged; in both cases null
     * is returned.
     */
    public synchronized ILFrame getBufferedFrame() {
        ILFrame returnFrame = bufferedFrame;
        if (returnFrame == null) {
            try {
                returnFrame = new NBasketFrame();
            } catch (OEUserCancelException oeuce) {
                Util.reportException(oeuce);
            } catch (Exception e) {
                log.error("Error constructing basketFrame", e);
                e.printStackTrace();
            }
        } else {
            setBufferedFrame(null);
        }
        return returnFrame;
    }

    private synchronized void setBufferedFrame(NBasketFrame bufferedFrame) {
        this.bufferedFrame = bufferedFrame;
    }
}
