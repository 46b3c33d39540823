package com.rentazo.fa.view.basemetals;

import com.rentazo.common.data.TSymInfo;
import com.rentazo.fa.data.NSymbolResolveListener;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.SymbolDataUtil;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.lme.LMEMetal;
import com.rentazo.fa.data.lme.LMEMetalSelection;
import com.rentazo.fa.data.lme.LMEMetalsList;
import com.rentazo.fa.data.lme.LMEMetalsUtil;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.view.LMECalendarPlusBarDialog;

import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.SwingUtilities;

/**
 * shows the LME calendar dialog and passes the chosen symbol to the base metals view
 */
public class BMTicketActionLMELookup extends BMTicketAction {

    // fail-safe check
    private LMEMetalSelection lastSelection = null;

    // may be null...
    private LMEMetal initialMetalType = null;


    /**
     * Unlike the other ticket actions, the view comes only from the constructor; initView is never
     * called.
     */
    public BMTicketActionLMELookup(BaseMetalsHtmlView view) {
        super(view);
    }

    /**
     * A non-null metal fixes the dialog's metal. The view's current symbol is preselected only if
     * it is of this metal.
     */
    public BMTicketActionLMELookup(BaseMetalsHtmlView view, LMEMetal initialMetalType) {
        super(view);
        this.initialMetalType = initialMetalType;
    }

    @Override
    public void actionPerformed(ActionEvent e) {

        // see what view we can get...
        Window parent = SwingUtilities.getWindowAncestor(ticketView);

        // get our location - base metals offsets
        Point loc = ticketView.getLocationOnScreen();
        // Places the dialog 30 pixels right of and below the view's top-left corner.
        loc.x += 30;
        loc.y += 30;

        // try to reverse engineer last selection...
        SymbolData initSelection = null;
        // With no metal from the constructor, the metal of the view's LME future or spread symbol
        // is used, if there is one.
        LMEMetal initMetal = initialMetalType;

        // ask this view...
        SymbolData sd = this.ticketView.getSymbolData();

        // if it's a priced future, then we're good...
        if( (LMEMetalsUtil.isLMEFuture(sd)) || (LMEMetalsUtil.isLMEFutureSpread(sd)) ) {

            // grab the type
            LMEMetal metal = LMEMetalsUtil.getMetalForSymbolData(sd);

            // make sure it's good...
            if( metal != null ) {
                if( initialMetalType != null ) {
                    // make sure it matches
                    if( initialMetalType.equals(metal) ) {
                        initSelection = sd;
                    }
                } else {
                    initMetal = metal;
                    initSelection = sd;
                }
            }

        }

        // launch...
        LMECalendarPlusBarDialog lmed = new LMECalendarPlusBarDialog(
            parent,
            initMetal,
            initSelection,
            loc,
            LMEMetalsList.getBaseMetalsList());

        lmed.setVisible(true);

        // see if we got an action... (1 means the OK button)
        LMEMetalSelection ms = null;
        // Read after setVisible returns; any other button action yields no selection.
        if( lmed.getButtonAction() == 1 ) {
            ms = lmed.getSelection();
        }

        // see if we got a selection...
        if( ms != null ) {

            // do we need symbology?
            SymbologyInfo symInfo = ms.getSymbologyInfo();
            // lastSelection is set in both branches before firing or resolving, because
            // fireActionEvent acts only on the selection identical to it. A newer choice therefore
            // drops the result of an older resolve.
            if( symInfo != null ) {

                // remember...
                lastSelection = ms;

                // easy...
                fireActionEvent(ms);

            } else {

                // resolve first
                SymbolResolveListener srl = new SymbolResolveListener(ms);

                // remember...
                lastSelection = ms;

                // The result arrives through symbolResolved, which fires the action once
                // resolution completes.
                srl.resolve();

            }

        }

    }

    /**
     * Needs a non-empty symbol. Symbology info, when present, wins over the plain symbol string
     * and gets the LME exchange code first.
     */
    private void fireActionEvent(LMEMetalSelection ms) {

        // bail...
        String forSymbol = null;

        // if it's non-null, then it means okay was pushed...
        if( (lastSelection == ms) && (ms != null) ) {

            // check for symbology...
            SymbologyInfo symInfo = ms.getSymbologyInfo();
            if( symInfo != null ) {

                // if we get here, then we've resolved this...so get exchange code
                symInfo.setExchangeCode(LMEMetalsUtil.getLMEExchangeID());

                // grab the proper subscription string if we have symbology info...
                forSymbol = symInfo.getSubscribedString();

            } else {

                // grab simple string
                forSymbol = ms.getSymbolString();

            }

        }

        // symbol or nothing...
        if( (forSymbol != null) && (forSymbol.length() > 0) ) {

            // see if we can find our target view...
            if( ticketView != null ) {

                // exec it...
                String toSymbol = forSymbol;
                // Deferred to the Swing event thread, since this method is also reached from the
                // resolve callback.
                SwingUtilities.invokeLater(() -> {
                    this.ticketView.handleLMELookupSymbolSelected(toSymbol);
                });
            }

        }

    }

    /**
     * class for internal use to resolve symbology information
     */
    private class SymbolResolveListener implements NSymbolResolveListener {

        // our selection for the moment...
        private LMEMetalSelection selection = null;

        // built by us
        private SymbologyInfo origSymbologyInfo = null;

        // flag for possible option pass...
        private boolean inPossibleOptionPass = false;

        /**
         * standard constructor
         */
        public SymbolResolveListener(LMEMetalSelection sl) {
            super();
            selection = sl;
        }

        /**
         * resolve listener...
         */
        public void resolve() {

            // subscribe symbol...
            String reqSym = selection.getSymbolString();
            // A null symbol string skips resolution, so no callback and no action follow.
            if( reqSym != null ) {

                // make a subscription...
                String subString = UserData.getMasterUser().getPortfolio().getSubscribeString(reqSym);
                origSymbologyInfo = new SymbologyInfo(subString);

                // make sure we have exchange code...
                String exStr = origSymbologyInfo.getExchangeCode();
                // Falls back to the LME exchange when the subscribe string gave no exchange code.
                if( (exStr == null) || (exStr.length() == 0) ) {
                    // add this...
                    origSymbologyInfo.setExchangeCode(LMEMetalsUtil.getLMEExchangeID());
                }

                // resolve it...
                UserData.getMasterUser().getPortfolio().resolveSymbol(
                    origSymbologyInfo,
                    this);
            }

        }

        /**
         * called when the symbol resolution finishes
         */
        @Override
        public void symbolResolved(int error, SymbologyInfo forSymbology, TSymInfo symInfo) {

            // flag for completion...
            boolean resolveComplete = true;

            // bail...
            LMEMetalSelection symToOpen = selection;
            // selection is null once a resolution has completed, so later callbacks open nothing.
            // Error 4352 on the first pass, for symbology that may be an option, retries once on a
            // copy marked as an option; inPossibleOptionPass stops any further retry. Every other
            // outcome completes and fires the selection, even on error.
            if( symToOpen != null ) {

                // any symbol info? (0 means resolved)
                if( error == 0 ) {
                    // On success, the original symbology, not the option copy, takes the resolved
                    // exchange and, for options, symbol type "O".
                    if( symInfo != null ) {

                        // make sure our exchange is correct...
                        origSymbologyInfo.setExchangeCode(symInfo.getExchangeInt());

                        // see if it's an option...
                        if( symInfo.isOption() ) {
                            origSymbologyInfo.setSymbolType("O");
                        }

                    }
                } else if( (error == 4352)
                    && !inPossibleOptionPass
                    && SymbolDataUtil.isPossiblyAnOption(forSymbology) ) {

                    // make a copy of symbology...
                    SymbologyInfo testInfo = new SymbologyInfo(origSymbologyInfo);

                    // make is an option...
                    testInfo.setSymbolType("O");

                    // set up pass...
                    inPossibleOptionPass = true;

                    // set flag...
                    resolveComplete = false;

                    // retry as needed...
                    UserData.getMasterUser().getPortfolio().resolveSymbol(
                        testInfo,
                        this);

                }
            }

            // see if we're finished...
            if( resolveComplete ) {

                // clear...
                selection = null;

                // if we have any symbol to open, then use it
                if( symToOpen != null ) {

                    // try to resolve...
                    symToOpen.setSymbologyInfo(origSymbologyInfo);

                    // do it...
                    fireActionEvent(symToOpen);

                }

                // clear...
                origSymbologyInfo = null;

            }

        }

    }

}
