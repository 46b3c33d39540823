package com.rentazo.fa.view.oe.userspread.builder;

import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.FieldIDList;
import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oc.OptionData;
import com.rentazo.fa.data.oc.fields.DeltaAD;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.view.oe.userspread.UserSpreadUtils;
import com.rentazo.fa.view.oe.userspread.data.UserSpread;
import com.rentazo.fa.view.oe.userspread.data.UserSpreadLeg;
import com.rentazo.util.StringOut;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Simple calculator of the net delta value used in the custom spread builder. 
 */
public class UserSpreadDeltaCalculator {

    private UserSpread userSpread;
    private List<DeltaOptionTerm> legTerms = new ArrayList<>();

    private Double netDelta = null;
    private StringBuilder errorMessageBuilder = new StringBuilder();
    private boolean isComplete = false;

    public UserSpreadDeltaCalculator(UserSpread userSpread) {
        this.userSpread = userSpread;
    }

    /**
     * Dispose and clear all resources.  Remove any sub-instances and cleanup
     * all data objects.
     */
    public synchronized void dispose() {
        userSpread = null;
        reset();
    }

    /**
     * Clear the results of any previous calculations
     */
    private void reset() {
        for (DeltaOptionTerm term : legTerms) {
            term.dispose();
        }
        legTerms.clear();
        netDelta = null;
        errorMessageBuilder.setLength(0);
        isComplete = false;
    }

    /**
     * Get the list of leg terms after the calculation
     */
    public List<DeltaOptionTerm> getLegTerms() {
        return legTerms;
    }

    /**
     * Get the net delta value after the calulation is finished.
     */
    public Double getNetDelta() {
        return netDelta;
    }

    /**
     * Was the delta calculation successfully completed (even if there might have been
     * errors)
     */
    public boolean isComplete() {
        return isComplete;
    }

    /**
     * Get an error message if the calculation failed, or null if it succeeded.
     */
    public String getErrorMessage() {
        // Messages are appended without separators. A blank buffer is reported as null, so null
        // means no error was recorded.
        String msg = errorMessageBuilder.toString().trim();
        if (msg.isEmpty()) {
            msg = null;
        }
        return msg;
    }

    /**
     * This is a blocking call that subscribes to option/underlying data to
     * calculate the combined delta for the spread.  This method may internally
     * wait several seconds and must be called in a background thread to avoid
     * blocking the UI.
     */
    public synchronized void calculateNetLegDelta() {
        // Synchronized so that overlapping calls cannot interleave on the shared term list and
        // results. Any exception leaves isComplete false and adds a message.
        try {
            calculateNetLegDeltaInternal();
        } catch (Exception ex) {
            final String message = "Exception calculating Delta"; //TODO LOCALIZE: L
            errorMessageBuilder.append(message);
            StringOut.printException(message, ex);
        }
    }

    /**
     * This is the internal implementation of the delta calculation.  In general, 
     * the steps are:
     *  - reset any previous calculation results
     *  - create a list of all option terms that need delta calculated
     *  - check each leg to ensure that it is valid
     *  - subscribe to all the leg symbols so that the live symbol data (with the deltas) is available
     *  - wait for the live symbol data and calcuated delta value, aborting if it takes too long
     *  - unsubscribe from the live symbol data
     *  - run the calculation on the received data to calculate the net values
     */
    private void calculateNetLegDeltaInternal() {

        // reset() also disposes the terms from any earlier run, so their listeners are removed
        // before new terms are built.
        reset();
        isComplete = false;

        // Runs before the legs are read so that each leg's getRatioGCD() below is taken after this
        // update.
        UserSpreadUtils.updateLegsRatioGCD(userSpread);

        //Build list of all option terms that need delta
        for (UserSpreadLeg leg : userSpread.getLegs()) {
            // Only option legs become terms, so a spread with no option legs passes every wait at
            // once and gives a net delta of 0.
            if (leg.isOptionLegType()) {
                DeltaOptionTerm term = new DeltaOptionTerm();
                term.setLegSymbolData(leg.getLegSymbolData());
                term.setLegIndex(leg.getLegIndex());
                // Term result is side * delta * ratio. For example, selling 2 at delta 0.40 gives
                // -1 * 0.40 * 2 = -0.80, and buying 1 at 0.55 adds +0.55, for a net of -0.25.
                term.setSideMultiplier((leg.isBuy()) ? 1.0 : -1.0);
                term.setReducedRatio(leg.getRatioGCD());
                legTerms.add(term);
            }
        }

        //Check for any errors in the legs that would prevent the calculation
        for (DeltaOptionTerm term : legTerms) {

            // Leg indexes are zero-based, but messages show one-based leg numbers.
            final int legNumber = term.getLegIndex() + 1;

            SymbolData legSD = term.getLegSymbolData();
            if (legSD == null) {
                errorMessageBuilder.append("Unable to calculate Delta:  Leg " + legNumber + " is missing symbol data"); //TODO LOCALIZE: L
                // Aborting here happens before any subscription, so there are no listeners to
                // remove. isComplete stays false and netDelta stays null.
                return; //abort
            }

            if (legSD.getSubscribedSymbolString() == null) {
                errorMessageBuilder.append("Unable to calculate Delta:  Leg " + legNumber + " is missing subscribe symbol string"); //TODO LOCALIZE: L
                return; //abort
            }
        }

        //Subscribe to all necessary live symbol data
        for (DeltaOptionTerm term : legTerms) {
            term.subscribe();
        }

        // Blocks for up to about 4 seconds. isComplete is set only when every leg has both live
        // data and a delta.
        waitForSubscriptionsReady();

        //Unsubscribe and calculate term results
        for (DeltaOptionTerm term : legTerms) {
            // Unsubscribing first does not affect the result, because calculateTermResult uses
            // only the stored optionDelta.
            term.unsubscribe();
            term.calculateTermResult();
        }

        //Fill in or clear the net delta
        if (isComplete) {
            netDelta = 0d;
            for (DeltaOptionTerm term : legTerms) {
                netDelta = netDelta + term.getTermResult();
            }
        } else {
            netDelta = null;
        }
    }

    /**
     * Wait for the data to arrive on each leg.
     */
    private void waitForSubscriptionsReady() {

        // Both wait phases measure from this one start time. The delta phase therefore ends 4000
        // ms after the start, not 4000 ms after symbol data arrived. If symbol data takes 2.5 s,
        // deltas get about 1.5 s.
        final long startTime = System.currentTimeMillis();
        long elapsedTime = 0;
        boolean hasAllSymbolData = false;
        boolean hasAllDeltas = false;

        //Wait for symbol data on each leg
        do {
            //First check if symbol data is ready
            hasAllSymbolData = true;
            for (DeltaOptionTerm term : legTerms) {

                //Is the live symbol data available on the leg?
                SymbolData sd = term.getLiveSymbolData();
                if (sd == null) {
                    hasAllSymbolData = false;
                } else {
                    //is the actual delta attribute (field 3870) available?
                    SymbolAttributeData attr = sd.getAttribute(3870);
                    // If the delta attribute is not on the symbol data yet, the field is
                    // registered and then read again.
                    if (attr == null) {
                        FieldID fieldID = FieldIDList.get(3870);
                        if (fieldID != null) {
                            sd.addNewAttributeID(fieldID);
                            attr = sd.getAttribute(3870);
                        }
                    }

                    if (attr instanceof DeltaAD) {
                        ((DeltaAD) attr).getDoubleValue();
                    }
                }
            }

            //If not all symbol data is here, sleep and check again (with a timeout)
            if (!hasAllSymbolData) {
                try {
                    Thread.sleep(100);
                    elapsedTime = System.currentTimeMillis() - startTime;
                } catch (InterruptedException ex) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        } while (!hasAllSymbolData && elapsedTime < 3000);   //timeout

        //If not all symbol data received, give up and stop waiting
        if (!hasAllSymbolData) {
            errorMessageBuilder.append("Unable to calculate Delta: failed to subscribe to live symbol data for one or more legs."); //TODO LOCALIZE: L
            return;
        }

        //Now wait for the deltas to be calculated on all leg
        do {
            //Check if deltas is ready
            hasAllDeltas = true;
            for (DeltaOptionTerm term : legTerms) {

                //Is the option delta not yet set?
                if (term.getOptionDelta() == null) {
                    SymbolData sd = term.getLiveSymbolData();
                    SymbolAttributeData attr = sd.getAttribute(3870);

                    if (attr instanceof DeltaAD) {
                        DeltaAD deltaAttr = (DeltaAD) attr;
                        OptionData odata = deltaAttr.getOptionData();
                        if (odata != null) {
                            double delta = odata.getCurrentDelta();
                            // A delta that is NaN, or within 1e-7 of zero, counts as not yet
                            // calculated, so that leg keeps being polled until the timeout.
                            if (!Double.isNaN(delta) && (Math.abs(delta) > 0.0000001)) {
                                term.setOptionDelta(delta);
                            }
                        }
                    }
                }

                //Is the option delta still not available?
                if (term.getOptionDelta() == null) {
                    hasAllDeltas = false;
                }
            }

            //If not all deltas are here, sleep and check again (with a timeout)
            if (!hasAllDeltas) {
                try {
                    Thread.sleep(100);
                    elapsedTime = System.currentTimeMillis() - startTime;
                } catch (InterruptedException ex) {
                    //Thread interrupted;
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        } while (!hasAllDeltas && elapsedTime < 4000); //timeout

        //If not all deltas received, give up and stop waiting
        if (!hasAllDeltas) {
            errorMessageBuilder.append("Failed to determine the Option Delta for one or more legs." + //TODO LOCALIZE: L
                    "  Option Greek calculation settings are located in the Options chain window preferences.");
            return;
        }

        //We are finished!
        isComplete = true;
    }

    /**
     * An instance that the calculator uses to store a reference to each leg subscription (to the
     * live symbol data) and the term result.  These are stored in a list and then iterated to 
     * get the final net delta value.
     */
    public class DeltaOptionTerm implements NSymbolChangedListener {

        private SymbolData legSymbolData;
        private SymbolData liveSymbolData;
        private int legIndex;
        private double sideMultiplier = 1;
        private double reducedRatio = 1;
        private Double optionDelta = null;
        private Double termResult = null;
        private Object dataLock = new Object();
        private AtomicBoolean isDisposed = new AtomicBoolean();

        /**
         * Subscribe to receive updates from the symbol source.
         */
        public void subscribe() {
            // Subscribes by symbology info. Live symbol data is set only when symbolChanged is
            // called later.
            SymbolData legSD = legSymbolData;
            SymbologyInfo info = legSD.getSymbologyInfo();
            UserData.getMasterUser().getPortfolio().addSymbolChangedListener(info, this);
        }

        /**
         * Once disposed, this instance cannot be re-used again.
         */
        public void dispose() {
            // compareAndSet makes the cleanup run only once, even when dispose is called
            // repeatedly or concurrently.
            if (isDisposed.compareAndSet(false, true)) {
                unsubscribeInternal();
                legSymbolData = null;
                liveSymbolData = null;
                optionDelta = null;
                termResult = null;
            }
        }

        public void unsubscribe() {
            if (!isDisposed.get()) {
                unsubscribeInternal();
            }
        }

        private void unsubscribeInternal() {
            // The field is cleared before removal, so getLiveSymbolData returns null from then on.
            SymbolData sd = liveSymbolData;
            liveSymbolData = null;
            if (sd != null) {
                UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(sd, this);
            }
        }

        public void calculateTermResult() {
            // A disposed term, or one with no delta, keeps its previous termResult.
            if (!isDisposed.get()) {
                synchronized (dataLock) {
                    if (optionDelta != null) {
                        termResult = sideMultiplier * optionDelta * reducedRatio;
                    }
                }
            }
        }

        private SymbolData getLiveSymbolData() {
            synchronized (dataLock) {
                return liveSymbolData;
            }
        }

        private void setLiveSymbolData(SymbolData liveSymbolData) {
            synchronized (dataLock) {
                this.liveSymbolData = liveSymbolData;
            }
        }

        public int getLegIndex() {
            return legIndex;
        }

        public void setLegIndex(int legIndex) {
            this.legIndex = legIndex;
        }

        public SymbolData getLegSymbolData() {
            return legSymbolData;
        }

        public void setLegSymbolData(SymbolData snapshotSymbolData) {
            this.legSymbolData = snapshotSymbolData;
        }

        public double getSideMultiplier() {
            return sideMultiplier;
        }

        public void setSideMultiplier(double sideMultiplier) {
            this.sideMultiplier = sideMultiplier;
        }

        public double getReducedRatio() {
            return reducedRatio;
        }

        public void setReducedRatio(double reducedRatio) {
            this.reducedRatio = reducedRatio;
        }

        public Double getOptionDelta() {
            synchronized (dataLock) {
                return optionDelta;
            }
        }

        public void setOptionDelta(Double optionDelta) {
            synchronized (dataLock) {
                this.optionDelta = optionDelta;
            }
        }

        public Double getTermResult() {
            synchronized (dataLock) {
                return termResult;
            }
        }

        public void setTermResult(Double termResult) {
            synchronized (dataLock) {
                this.termResult = termResult;
            }
        }

        @Override
        public String toString() {
            // Shows the terms of side * ratio * delta for one leg, with the leg number one-based.
            return "Leg:" + (legIndex + 1) + " - Side:" + sideMultiplier + " * Ratio:" + reducedRatio + " * OptionDelta:" + optionDelta + " = " + termResult; //TODO LOCALIZE: L
        }

        @Override
        public int getChangeTypeMask() {
            return 1;
        }

        @Override
        public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent event) {

            SymbolData sd = event.getSymbolData();
            // An update that arrives after dispose removes this listener instead of storing data.
            if (isDisposed.get()) {
                if (sd != null) {
                    UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(sd, this);
                }
            } else {
                //So that symbol data is available
                setLiveSymbolData(sd);
            }
        }
    }

}
