/*
 * Listens for symbol events for a pretrade view. A type-1 event with an error code, or for an
 * unsupported instrument, clears the view and posts a message; otherwise it subscribes to the
 * view's required fields. Events of any other type tick fields off fieldSet as their values
 * arrive, and when the set is empty the listener unregisters itself from the master user's
 * portfolio, fires the symbol change on the Swing thread and requests the symbol history.
 */
package com.rentazo.fa.view.oe.pretrade;

import com.rentazo.fa.data.DoubleAD;
import com.rentazo.fa.data.LongAD;
import com.rentazo.fa.data.MinSinceOpenAD;
import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.StringAD;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.SymbolDataUtil;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.VolAvePer15MinProfileAD;
import com.rentazo.fa.event.SymbologyInfo;

import java.util.HashSet;

import javax.swing.SwingUtilities;

public class PretradeSymbolChangeListener implements NSymbolChangedListener {

    /**
     * Only ever shrinks; once a field has been counted it stays counted, and an emptied set stays
     * empty.
     */
    private HashSet<Integer> fieldSet;
    private PretradeView view;

    public PretradeSymbolChangeListener(PretradeView view) {
        // Fails fast, because every path below calls the view.
        if (view == null) {
            throw new NullPointerException("View cannot be null");
        }

        this.view = view;

        // Field IDs that must all have returned a value before the view is notified
        fieldSet = new HashSet<Integer>();
        fieldSet.add(19000);
        fieldSet.add(19001);
        fieldSet.add(19002);
        fieldSet.add(19003);
        fieldSet.add(12041);
        fieldSet.add(12067);
        fieldSet.add(12040);
        fieldSet.add(3856);
        fieldSet.add(118);
        fieldSet.add(14201);
        fieldSet.add(3855);
    }

    @Override
    public int getChangeTypeMask() {
        // The value -1 has every bit set.
        return -1;
    }

    @Override
    public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent e) {
        final SymbolData symbolData = e.getSymbolData();

        // Type 1 carries the lookup result and drives validation and subscription; every other
        // type is treated as a field update.
        if (e.getType() == 1) {
            int error = e.getError();
            if (error != 0) {
                view.clear();

                // Error 4352 gets an invalid-symbol message, and any other non-zero code is shown
                // as a number.
                if (error == 4352) {
                    view.postMessage("Invalid symbol " + symbolData.getDisplaySymbolString());
                } else {
                    view.postMessage("Error " + error);
                }
            } else if (e.getType() == 1 && symbolData != null) {
                // Checks run in a fixed order of futures, option, cash and index; the first one
                // that matches clears the view and posts its message.
                if (SymbolDataUtil.isFuturesRelated(symbolData)) {
                    view.clear();
                    view.postMessage("Pretrade analysis does not support futures symbols");
                } else if (symbolData.isOption()) {
                    view.clear();
                    view.postMessage("Pretrade analysis does not support options");
                } else if (symbolData.isCashItem()) {
                    view.clear();
                    view.postMessage("Pretrade analysis does not support cash symbols");
                } else if (symbolData.isIndex()) {
                    view.clear();
                    view.postMessage("Pretrade analysis does not support indices");
                } else {
                    view.clearMessage();

                    // A null entry anywhere in the required fields stops the subscription and
                    // posts a message instead.
                    if (view.getRequiredFields().contains(null)) {
                        view.postMessage("Missing required fields");
                    } else {
                        symbolData.subscribeFIDs(view.getRequiredFields());
                    }
                }
            }
        } else {
            // Check if we have all the data available from the field definitions
            DoubleAD a1Field = (DoubleAD)symbolData.getAttribute(19000);
            // Each attribute is cast to its expected type; a field that has not arrived yet is
            // null and is skipped by the checks below.
            DoubleAD a2Field = (DoubleAD)symbolData.getAttribute(19001);
            DoubleAD a3Field = (DoubleAD)symbolData.getAttribute(19002);
            DoubleAD b1Field = (DoubleAD)symbolData.getAttribute(19003);
            LongAD miVolumeField = (LongAD)symbolData.getAttribute(12041);
            DoubleAD miVolatilityField = (DoubleAD)symbolData.getAttribute(12067);
            LongAD sadVolAve60 = (LongAD)symbolData.getAttribute(12040);
            VolAvePer15MinProfileAD volAveProfileAD = (VolAvePer15MinProfileAD)symbolData.getAttribute(3856);
            LongAD cumVol = (LongAD)symbolData.getAttribute(118);
            StringAD fifteenMinVolProfile21DayAD = (StringAD)symbolData.getAttribute(14201);
            MinSinceOpenAD minSinceOpenAD = (MinSinceOpenAD)symbolData.getAttribute(3855);

            // A field leaves the set only after its value has returned; the eleven IDs checked
            // here are the same ones the constructor added.
            if (a1Field != null && a1Field.getHasValueReturned()) {
                fieldSet.remove(19000);
            }
            if (a2Field != null && a2Field.getHasValueReturned()) {
                fieldSet.remove(19001);
            }
            if (a3Field != null && a3Field.getHasValueReturned()) {
                fieldSet.remove(19002);
            }
            if (b1Field != null && b1Field.getHasValueReturned()) {
                fieldSet.remove(19003);
            }
            if (miVolumeField != null && miVolumeField.getHasValueReturned()) {
                fieldSet.remove(12041);
            }
            if (miVolatilityField != null && miVolatilityField.getHasValueReturned()) {
                fieldSet.remove(12067);
            }
            if (sadVolAve60 != null && sadVolAve60.getHasValueReturned()) {
                fieldSet.remove(12040);
            }
            if (volAveProfileAD != null && volAveProfileAD.getHasValueReturned()) {
                fieldSet.remove(3856);
            }
            if (cumVol != null && cumVol.getHasValueReturned()) {
                fieldSet.remove(118);
            }
            if (fifteenMinVolProfile21DayAD != null && fifteenMinVolProfile21DayAD.getHasValueReturned()) {
                fieldSet.remove(14201);
            }
            if (minSinceOpenAD != null && minSinceOpenAD.getHasValueReturned()) {
                fieldSet.remove(3855);
            }

            // Notify all subscribers that we have data to deal with
            if (fieldSet.isEmpty()) {
                // Stop listening for field values
                UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(symbolData, this);

                // fireSymbolChanged is queued for the Swing event thread, while
                // requestSymbolHistory below runs at once on the current thread, so the history
                // request can start before the view is notified.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        view.fireSymbolChanged(symbolData);
                    }
                });

                view.requestSymbolHistory(symbolData);
            }
        }
    }
}
