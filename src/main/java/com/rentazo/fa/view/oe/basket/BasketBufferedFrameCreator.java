package com.rentazo.fa.view.oe.basket;

import com.rentazo.event.InvokeLater;
import com.rentazo.fa.applet.BufferedFrameCreator;
import com.rentazo.fa.data.oe.OEUserCancelException;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.util.Util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * BasketFrameBuffer
 */
public class BasketBufferedFrameCreator implements BufferedFrameCreator {
    /**
     * The empty frame that may be opened in the future.
     */
    protected BasketFrame bufferedFrame = null;
    static Logger log = LoggerFactory.getLogger(BasketBufferedFrameCreator.class);

    /**
     * Create and buffer a BasketFrame if none is buffered yet.
     */
    public synchronized void createBufferedFrame() {
        // Construction is deferred. The field stays null until the scheduled task runs.
        if (bufferedFrame == null) {
            // Construct the new BasketFrame later through InvokeLater.
            new InvokeLater() {
                public void run() {
                    log.debug("invokeLater thread started for BasketCufferedFrameCreator");
                    BasketFrame basketFrame = null;
                    // If construction throws, null is stored, so the next getBufferedFrame builds
                    // a frame itself.
                    try {
                        basketFrame = new BasketFrame();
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
     * Get a buffered frame (though, perhaps not currently buffered).
     */
    public synchronized ILFrame getBufferedFrame() {
        // A buffered frame is handed out only once and the buffer is then emptied. Nothing here
        // refills it.
        ILFrame returnFrame = bufferedFrame;
        if (returnFrame == null) { // No basket frame buffered, so
            // create a new one
            try {
                // This returns null if the user cancels or the construction fails.
                returnFrame = new BasketFrame();
            } catch (OEUserCancelException oeuce) {
                Util.reportException(oeuce);
                // The user has cancelled.
            } catch (Exception e) {
                log.error("Error constructing basketFrame", e);
                e.printStackTrace();
            }
        } else { // A buffered frame exists, so set the buffer to
            // null
            setBufferedFrame(null);
        }

        return returnFrame;
    }

    protected synchronized void setBufferedFrame(BasketFrame bufferedFrame) {
        this.bufferedFrame = bufferedFrame;
    }
}
