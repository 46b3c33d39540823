package com.rentazo.fa.view.oc;

import com.rentazo.common.data.TSymInfo;
import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.NSymbolResolveListener;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.SymbolDataUtil;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oc.OCPortfolio;
import com.rentazo.fa.data.oc.OptionData;
import com.rentazo.fa.data.oc.OptionDataRefreshListener;
import com.rentazo.fa.event.SymbologyInfo;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.SwingUtilities;

/**
 * Class: FindUnderlierSDThread
 * <p/>
 * Description: This class resolves a symbol, finds the underlier symbol data (going through the option data when
 * the symbol is an option) and hands it to the given button.
 */

public class FindUnderlierSDThread extends Thread {
    /**
     * The resolution steps run as a chain of callbacks. Resolve, then read option data if the
     * symbol is an option, then subscribe to the underlier, then hand the result to the button.
     * Every path ends in dispose().
     */
    private String inSymbol = null;

    private LinkedOptionSymbolPropertyButton button; // the button to update with the symbol data

    //--------------------------------------------------------------------------
    // We need to keep track of whether we have posted an update to the UI
    //  potentially this object can get created & used on more than the EDT
    //--------------------------------------------------------------------------
    private AtomicBoolean disposed = new AtomicBoolean(false);

    //==================================================================
    // Constructor
    //==================================================================
    public FindUnderlierSDThread(String inSymbol, LinkedOptionSymbolPropertyButton button) {
        // Both fields are cleared by dispose().
        this.inSymbol = inSymbol;
        this.button = button;
    }

    //==================================================================
    //  Start the symbol resolution Thread
    //==================================================================
    public void run() {
        // If the thread was disposed before it ran, it does nothing.
        if (!disposed.get()) {
            String symbol = inSymbol;
            // A null or empty symbol leads straight to dispose(), and the button is never updated.
            if (symbol != null && symbol.length() != 0) {
                resolveSymbol(symbol);
            } else // the symbol passed in is not valid. fail gracefully
            {
                underlierSymbolDataNotAvailable();
            }
        }
    }

    public void dispose() {

        // The compareAndSet call makes sure the fields are cleared only once. Callbacks that come
        // in later see disposed set and stop.
        if (disposed.compareAndSet(false, true)) // guard against a 2nd dispose()
        {
            button = null;
            inSymbol = null;
        }
    }

    //==================================================================
    // No underlier symbol data available so dispose
    //==================================================================
    private void underlierSymbolDataNotAvailable() {

        dispose();
    }


    //==================================================================
    //  Update the UI with the symbol data from the resolved symbol
    //==================================================================
    private void underlierSymbolDataReady(SymbolData sd) {

        // After dispose() the button is never updated.
        if (disposed.get()) return;

        // just update the button(tab controller) to hold the latest SymbolData if one exists
        if (sd != null) {
            // The button is copied to a local first. dispose() below sets the field to null before
            // the event-thread runnable runs.
            final LinkedOptionSymbolPropertyButton tmpButton = button;
            if (tmpButton != null) {
                // update the button on the EDT
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        tmpButton.setSymbolData(sd);
                    }
                });
            }
        }

        // dispose() also runs when sd is null. In that case the button simply keeps its old data.
        dispose();
    }

    //========================================================================
    //  Do the symbol resolution
    //========================================================================
    private void resolveSymbol(String symbol) {

        if (disposed.get()) return;

        // A symbol that is already known to be an option skips the resolve step and goes straight
        // to the option data.
        String subscribeSymbol = UserData.getMasterUser().getPortfolio().getSubscribeString(symbol);
        SymbologyInfo symbologyInfo = new SymbologyInfo(subscribeSymbol);
        if (symbologyInfo.isOption())
            subscribeOptionSymbol(symbologyInfo);
        else {
            //  resolve it so we know when valid
            SymbolResolveListener listener = new SymbolResolveListener(symbologyInfo);
            // A non-option symbol is resolved first. The listener then decides between the option
            // path and the underlier path.
            UserData.getMasterUser().getPortfolio().resolveSymbol(symbologyInfo, listener);
        }
    }

    //==================================================================
    // Inner class to handle the symbol resolve that does the initial
    //  gathering of relevant data from the resolve
    //==================================================================

    private class SymbolResolveListener implements NSymbolResolveListener {
        /**
         * This info is changed in place with the resolved exchange and type, and it is then used
         * to subscribe.
         */
        final SymbologyInfo origSymbologyInfo;

        //--------------------------------------------------------------------------
        // We need to prevent running possible option pass more than once
        //--------------------------------------------------------------------------
        private boolean inPossibleOptionPass = false;

        public SymbolResolveListener(SymbologyInfo symbologyInfo) {
            origSymbologyInfo = symbologyInfo;
        }

        //==================================================================
        // Called when the symbol resolve succeeds or fails
        //==================================================================
        public void symbolResolved(int error, SymbologyInfo symbologyInfo, TSymInfo tSymInfo) {
            // On any error other than the retry case, or when the retry also fails, the original
            // info is still subscribed.
            boolean doSubscribe = true;
            if (error == 0) {
                if (tSymInfo != null) {
                    // copy the exchange and option type from the resolved TSymInfo
                    origSymbologyInfo.setExchangeCode(tSymInfo.getExchangeInt());
                    if (tSymInfo.isOption())
                        origSymbologyInfo.setSymbolType("O");
                }
            } else if (error == 4352 && !inPossibleOptionPass &&
                    SymbolDataUtil.isPossiblyAnOption(symbologyInfo)) {
                // try it as an option
                SymbologyInfo tmpInfo = new SymbologyInfo(origSymbologyInfo);
                // A copy is made so the original info stays unchanged if the option retry fails.
                tmpInfo.setSymbolType("O");

                // The flag limits the retry to one pass. The same listener receives the retry
                // result, and the error branch is skipped the second time.
                inPossibleOptionPass = true;
                doSubscribe = false;
                // No subscription happens on this call; the retry callback does it.
                UserData.getMasterUser().getPortfolio().resolveSymbol(tmpInfo, this);
            }

            if (doSubscribe) {
                if (origSymbologyInfo.isOption())
                    subscribeOptionSymbol(origSymbologyInfo);
                else
                    subscribeUnderlierSymbol(origSymbologyInfo);
            }
        }

    }


    //==================================================================
    // Subscribe to the option symbol data to get the underlier options data
    //==================================================================
    private void subscribeOptionSymbol(SymbologyInfo symbologyInfo) {

        if (disposed.get()) return;

        if (symbologyInfo != null) {
            // This clears the center code on the caller's own object, not on a copy.
            symbologyInfo.setCenterCode("");
            UserData.getMasterUser().getPortfolio().addSymbolChangedListener(symbologyInfo, new OptionSymbolListener());
        } else  // no symbol to subscribe to
            underlierSymbolDataNotAvailable();
    }

    //==================================================================
    // NSymbolChangedListener to get the option data from the option symbol
    //==================================================================

    private class OptionSymbolListener implements NSymbolChangedListener, OptionDataRefreshListener {
        /**
         * The option symbol data is kept so that dataRefreshed can unregister this listener.
         */
        private SymbolData optionSD = null;

        //==================================================================
        // Returns the data change mask
        //==================================================================
        public int getChangeTypeMask() {
            // This mask must match the (event.getType() & 1) test in symbolChanged.
            return 1;
        }

        //==================================================================
        // Called when when SymbolData changes
        //==================================================================
        public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent event) {
            //---------------------------------------------------------------------
            // we stopped being active or are in the process of ending
            //---------------------------------------------------------------------
            SymbolData sd = event.getSymbolData();
            // Events that arrive after dispose() only unregister this listener.
            if (disposed.get()) {
                if (sd != null)
                    UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(sd, this);
                return;
            }

            //---------------------------------------------------------------------
            // We need to make sure we indeed got option data
            //---------------------------------------------------------------------
            if ((event.getType() & 1) != 0 && sd != null)
                subscribeOptionData(sd);
        }

        private void subscribeOptionData(SymbolData optionSD) {
            this.optionSD = optionSD;
            String optionSymbol = optionSD.getSubscribedSymbolString();
            // Option data is requested only when a subscribed symbol string exists and an
            // OCPortfolio subscriber is registered.
            if (optionSymbol != null && optionSymbol.length() > 0) {
                OCPortfolio ocPortfolio = (OCPortfolio) UserData.getMasterUser().getSubscriber("OCPortfolio");
                if (ocPortfolio != null) {
                    // true = orphan
                    ocPortfolio.requestOrphanOptionData(optionSD, true, this);
                    return;
                }
            }
            // no option data can be requested: release the option symbol listener as when none arrives
            dataRefreshed(null);
        }

        //==================================================================
        // Retrieved the Option data.  Now subscribe to the
        //  underlier symbol
        //==================================================================
        public void dataRefreshed(OptionData optionData) {
            // This is a one-shot step. Both the orphan option data and the option symbol listener
            // are released before continuing.
            SymbologyInfo underlierInfo = null;
            if (optionData != null) {
                OCPortfolio ocPortfolio = (OCPortfolio) UserData.getMasterUser().getSubscriber("OCPortfolio");
                if (ocPortfolio != null)
                    ocPortfolio.unsubscribeOrphanOptionData(optionData, this);
                // When the option data reports a nonzero error, no underlier is found, and the
                // thread disposes.
                if (optionData.getError() == 0) {
                    underlierInfo = optionData.getUnderlierSubscribeSymbologyInfo();
                }
            }

            if (optionSD != null) {
                UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(optionSD, this);
                optionSD = null;
            }

            if (underlierInfo != null)
                subscribeUnderlierSymbol(underlierInfo);
            else // unable to retrieve the underlier
                underlierSymbolDataNotAvailable();
        }

    }


    //==================================================================
    // Subscribe to the underlier symbol data
    //==================================================================
    private void subscribeUnderlierSymbol(SymbologyInfo symbologyInfo) {

        if (disposed.get()) return;

        if (symbologyInfo != null) {
            UserData.getMasterUser().getPortfolio()
                    .addSymbolChangedListener(symbologyInfo, new FindUnderlierSDThread.UnderlierSymbolListener());
        } else {
            underlierSymbolDataNotAvailable();
        }

    }

    //==================================================================
    // NSymbolChangedListener to get the underlier
    //==================================================================

    private class UnderlierSymbolListener implements NSymbolChangedListener {

        //==================================================================
        // Returns the data change mask
        //==================================================================
        public int getChangeTypeMask() {
            // This mask must match the (event.getType() & 1) test in symbolChanged.
            return 1;
        }

        //==================================================================
        // Called when when SymbolData changes
        //==================================================================
        public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent event) {
            //---------------------------------------------------------------------
            // we stopped being active or are in the process of ending
            //---------------------------------------------------------------------
            SymbolData sd = event.getSymbolData();
            // Events that arrive after dispose() only unregister this listener.
            if (disposed.get()) {
                if (sd != null)
                    UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(sd, this);
                return;
            }

            //---------------------------------------------------------------------
            // We need to make sure we indeed got data
            //---------------------------------------------------------------------
            if ((event.getType() & 1) != 0) {
                // The listener is removed on the first matching event, so the button is updated at
                // most once.
                if (sd != null) {
                    // remove the listener for the underlierSD
                    UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(sd, this);
                }

                // update the button with the underlier sd
                underlierSymbolDataReady(sd);
            }
        }

    }


}
