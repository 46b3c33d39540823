/*
 * Builds a multi-leg order ticket that requires a price on every leg and replaces the
 * activation-rule area with a ticks-away panel. setInTheMoneyDisplay only raises a dirty flag. A
 * repeating Swing timer, created when the activation panel is built, sees the flag and runs
 * updateTicksAwayDisplay. That method has TicksAwayCalculator build one TicksAwayLegInfo per leg,
 * sum buy and sell leg values into a spread value, and solve each leg's price against the other
 * legs' far prices. The rows are pushed to the panel, optional debug text is written, and reset
 * then disposes the leg infos. A popup on the panel toggles a debug text area below it.
 */
package com.rentazo.fa.view.oe.mls.strategy;

import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.SymbolDataUtil;
import com.rentazo.fa.data.TickIncrementAD;
import com.rentazo.fa.data.common.Log;
import com.rentazo.fa.data.syntheticSymbol.multileg.MultiLegEntity;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.MultiLegSpread;
import com.rentazo.fa.view.oe.mls.MLSTicksAwayPanel;
import com.rentazo.fa.view.oe.pairs.PairsLeg;
import com.rentazo.fa.view.oe.pairs.PairsValueTransformer;
import com.rentazo.fa.view.oe.pairs.attributes.PairsAttribute;
import com.rentazo.util.OEUtil;
import com.rentazo.util.ScaleUtil;
import com.rentazo.util.StringOut;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.Timer;

public class JPMMLSPNLNEUTRALDIFFERENCEStrategyTicket extends JPMMLSINLINEStrategyTicket {

    /**
     * Starting values for the buy, sell and spread sums, and the FX rate used when a leg has no FX
     * rate attribute.
     */
    private static final BigDecimal ZERO = MultiLegEntity.getBigDecimal("0.0");
    private static final BigDecimal ONE = MultiLegEntity.getBigDecimal("1.0");

    /**
     * One calculator is reused on every refresh; its leg list lives only from calculate until the
     * reset at the end of updateTicksAwayDisplay.
     */
    private final TicksAwayCalculator ticksAwayCalculator = new TicksAwayCalculator();

    /**
     * Created in getActivationRulePanel and stopped in cleanup, so it stays null if that panel was
     * never built.
     */
    private Timer ticksAwayUpdateTimer;
    /**
     * Starts true so the layout is reflowed the first time every leg has symbol data; any leg
     * without symbol data sets it back to true.
     */
    private boolean needsAdjustPrefSize = true;
    /**
     * Dirty flag consumed by the timer, so any number of requests within one 500 ms period cause a
     * single recalculation.
     */
    private boolean needsUpdateTicksAwayDisplay = false;
    /**
     * Makes the timer print only the first exception for the life of the ticket; later ones are
     * dropped.
     */
    private boolean updateTicksAwayExceptionLogged = false;
    private JPanel debugPanel;
    /**
     * Placed into debugPanel only while debug is on; its text is replaced on every refresh.
     */
    private JTextArea debugArea = new JTextArea(20, 0);
    private boolean debugTicksAway = false;
    private ToggleDebugMouseAdapter popupMenuMouseListener;

    @Override
    public boolean init() {
        return super.init();
    }

    @Override
    protected void doOverrideSettings() {
        // Hides the spread price and activation rule, shows per-leg price and the ticks-away
        // panel, and lets leg quantities be edited.
        this.showPrice = false;
        this.showLegPrice = true;
        this.showActivationRule = false;
        this.isLegQtyEditable = true;
        this.showTicksAway = true;
    }

    @Override
    public void cleanup() {

        // Stopping the timer first keeps its callback from touching the panel after the ticket is
        // torn down.
        if(ticksAwayUpdateTimer != null) {
            ticksAwayUpdateTimer.stop();
        }
        if(ticksAwayPanel != null && popupMenuMouseListener != null) {
            ticksAwayPanel.removeMouseListener(popupMenuMouseListener);
            popupMenuMouseListener = null;
        }

        super.cleanup();
    }

    @Override
    public boolean isTicketValid() {

        StringBuilder dlgTitle = new StringBuilder();
        StringBuilder dlgText = new StringBuilder();
        int errorCount = 0;

        // Strips the markup from the column header for use in the dialog, turning "<html>Leg<br
        // />Price</html>" into "Leg Price".
        String fieldName = "<html>Leg<br />Price</html>".replace("<br />", " ").replace("<html>", "").replace("</html>", "");

        for(PairsLeg leg : getModel().getLegs()) {
            // Leg numbers are zero-based, so the message adds 1; with legs 0 and 2 empty the count
            // is 2 and the text names Leg 1 and Leg 3.
            String legLimitPrice = getAttr(leg.getLegNum(), "<html>Leg<br />Price</html>").getStringValue();
            if(legLimitPrice == null || legLimitPrice.isEmpty()) {
                dlgTitle.append(fieldName);
                dlgText.append("Leg: " + (leg.getLegNum() + 1) + ": " + fieldName + " is required<br />");
                ++errorCount;
            }
        }

        // Validation in the superclass runs only once every leg has a leg price; otherwise the
        // errors are reported and false is returned.
        if(errorCount > 0) {
            notifyInvalid(errorCount,dlgTitle.toString(), dlgText.toString());
            return false;
        }

        return super.isTicketValid();
    }

    @Override
    public void loadLayout(String name, SettingsData layout) {

        super.loadLayout(name, layout);

        int qtyIndex = -1;
        int legPriceIndex = -1;

        // Reads the saved column order keys name.PairLegPanel.legtable.colOrder.0, .1 and so on,
        // up to 99, stopping at the first missing key.
        for(int i=0; i<100; ++i) {
            String s = layout.get(name + ".PairLegPanel.legtable.colOrder." + i);
            if(s == null) {
                break;
            }
            if(s.equals("Qty")) {
                qtyIndex = i;
            }
            else if(s.equals("<html>Leg<br />Price</html>")) {
                legPriceIndex = i;
            }
        }

        // A saved layout without a leg price column gets one placed right after Qty; if Qty was
        // not found either, qtyIndex stays -1 and the column goes to index 0.
        if(legPriceIndex == -1) {
            Log.put(this, 3L, "Ticket adjusted to put LEG_PRICE to the right of SHARES");

            // put LEG_PRICE to right of Qty
            moveColumn("<html>Leg<br />Price</html>", qtyIndex+1);
        }
    }

    @Override
    protected JComponent getActivationRulePanel() {

        // Runs every 500 ms on the event thread but only works when the flag is set; the flag is
        // cleared before updating, so a failing update is not retried until the next request.
        this.ticksAwayUpdateTimer = new Timer(500, e -> {
            if(needsUpdateTicksAwayDisplay) {
                needsUpdateTicksAwayDisplay = false;
                try {
                    updateTicksAwayDisplay();
                } catch(Exception ex) {
                    if(!updateTicksAwayExceptionLogged) {
                        updateTicksAwayExceptionLogged = true;
                        StringOut.printException("Ticks Away update error", ex);
                    }
                }
            }
        });
        ticksAwayUpdateTimer.setRepeats(true);
        // Coalescing drops queued ticks when the event thread falls behind, so updates do not pile
        // up.
        ticksAwayUpdateTimer.setCoalesce(true);
        ticksAwayUpdateTimer.start();

        JPanel blankRulePanel = new JPanel();

        // The left side of the split is an empty panel and the ticks-away panel is on the right,
        // with the divider 900 px from the left edge.
        this.ticksAwayPanel = new MLSTicksAwayPanel(isYieldTicket());
        ticksAwaySplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,blankRulePanel,ticksAwayPanel);
        ticksAwaySplitPane.setDividerLocation(900);
        ticksAwaySplitPane.setDividerSize(4);

        this.popupMenuMouseListener = new ToggleDebugMouseAdapter();
        // The listener is kept in a field so that cleanup can remove it again.
        ticksAwayPanel.addMouseListener(popupMenuMouseListener);

        // The width is pinned to a scaled 400 whatever the content, and the minimum equals the
        // preferred size, so the layout cannot shrink this area.
        JPanel panel = new JPanel(new BorderLayout()) {
            @Override
            public Dimension getPreferredSize() {
                Dimension dim = super.getPreferredSize();
                dim.width = ScaleUtil.deriveSize(400);
                return dim;
            }
            @Override
            public Dimension getMinimumSize() {
                return getPreferredSize();
            }
        };
        panel.add(ticksAwaySplitPane);

        // Empty until debug is switched on; it sits below the split pane.
        debugPanel = new JPanel(new BorderLayout());
        panel.add(debugPanel, BorderLayout.SOUTH);

        return panel;
    }

    private void toggleTicksAwayDebug() {
        // Also raises the dirty flag so the debug area is filled on the next timer tick instead of
        // staying blank.
        setTicksAwayDebug(!debugTicksAway);
        needsUpdateTicksAwayDisplay = true;
    }

    private void setTicksAwayDebug(boolean doDebug) {
        // Cleared first so that switching debug off removes the text area and switching it on adds
        // it exactly once.
        debugPanel.removeAll();
        debugTicksAway = doDebug;
        if(doDebug) {
            debugPanel.add(debugArea);
        }
        adjustPrefSize();
    }

    private void adjustPrefSize() {

        // Both panels are invalidated before revalidating the ticket, so the layout is recomputed
        // after the debug area or new rows change their sizes.
        debugPanel.invalidate();
        ticksAwayPanel.invalidate();
        revalidate();
        repaint();
    }

    /**
     * The popup check runs on press, release and click because Swing platforms differ on which
     * mouse event reports isPopupTrigger.
     */
    private class ToggleDebugMouseAdapter extends MouseAdapter {
        JPopupMenu popupMenu = new JPopupMenu();

        public ToggleDebugMouseAdapter() {
            JMenuItem mi = new JMenuItem("Toggle Ticks Away Debug");
            this.popupMenu.add(mi);
            mi.addActionListener( e -> { toggleTicksAwayDebug(); });
        }

        @Override
        public void mouseClicked(MouseEvent me)     { handlePopup(me); }
        @Override
        public void mousePressed(MouseEvent me)     { handlePopup(me); }
        @Override
        public void mouseReleased(MouseEvent me)    { handlePopup(me); }
        private void handlePopup(MouseEvent me)     {
            if(me.isPopupTrigger()) {
                this.popupMenu.show(me.getComponent(), me.getX(), me.getY());
            }
        }
    }

    @Override
    public void setInTheMoneyDisplay() { 
        // Only marks the display as stale; the timer does the work, which throttles frequent
        // market updates.
        needsUpdateTicksAwayDisplay = true;
    }

    private void updateTicksAwayDisplay() {

        // Guards calls made before getActivationRulePanel has created the panel.
        if(ticksAwayPanel == null) {
            return;
        }

        try {
            boolean isBuyingSpread = buyRadio.isSelected();

            List<PairsLeg> legs = getModel(false).getLegs();

            List<TicksAwayLegInfo> ticksAwayLegList = ticksAwayCalculator.calculate(legs, isBuyingSpread);

            boolean hasAllLegSD = true;
            // A row is set only for legs that have symbol data; a missing leg keeps
            // needsAdjustPrefSize set, so the reflow happens once when all legs have data.
            for(TicksAwayLegInfo info : ticksAwayLegList) {
                if(info.leg.getSymbolData() != null) {
                    ticksAwayPanel.setRow(info.leg, isBuyingSpread, toOptional(info.legQuotePrice), toOptional(info.farPrice));
                }
                else {
                    hasAllLegSD = false;
                    this.needsAdjustPrefSize = true;
                }
            }
            if(this.needsAdjustPrefSize && hasAllLegSD) {
                this.needsAdjustPrefSize = false;
                adjustPrefSize();
            }

            if(this.debugTicksAway) {
                printTicksAwayDebug(ticksAwayLegList, ticksAwayCalculator);
            }

            // Must come after the panel and debug text are written, since it disposes every leg
            // info and clears the list that calculate returned.
            ticksAwayCalculator.reset(isBuyingSpread);

        } catch(Exception e) {
            StringOut.printException("Error calculating ticks away", e);
        }
    }

    /**
     * Leg lines are written for legs with symbol data; the calculator totals and per-leg quote
     * formulas are added only when every leg has symbol data. A formula line is empty unless debug
     * was already on when calculate ran.
     */
    private void printTicksAwayDebug(List<TicksAwayLegInfo> ticksAwayLegList, TicksAwayCalculator ticksAwayCalculator) {
        this.debugArea.setText("");

        boolean hasAllSymbolData = true;

        for(TicksAwayLegInfo info : ticksAwayLegList) {
            if(info.leg.getSymbolData() != null) {
                this.debugArea.append( info.getDebugString() + "\n\n" );
            }
            else {
                hasAllSymbolData = false;
            }
        }

        if(hasAllSymbolData) {
            this.debugArea.append(ticksAwayCalculator.toString());

            this.debugArea.append("\n\nTicks Away \"Price\" and \"Amount\" Calculations");
            for(TicksAwayLegInfo info : ticksAwayLegList) {
                this.debugArea.append("\n       " + info.getLegQuotePriceDebugString());
            }
        }
    }

    /**
     * Snapshot of one leg's inputs and derived values. A field stays null when its inputs are
     * missing, and nulls carry forward: no multiplier means no legValue and no farValue.
     */
    private class TicksAwayLegInfo {

        PairsLeg leg = null;

        BigDecimal legQuantity = null;
        BigDecimal priceMult = null;
        BigDecimal valOnePoint = null;
        BigDecimal fxRate = null;
        BigDecimal multiplier = null;  // legQuantity * priceMult * valOnePoint * fxRate
        BigDecimal legPrice = null;
        BigDecimal legValue = null;  // legPrice * multiplier

        BigDecimal farPrice = null;
        String farPriceType = null;
        BigDecimal farValue = null;  // farPrice * multiplier

        BigDecimal legQuotePrice = null;
        BigDecimal legQuotePriceRounded = null;
        String legQuotePriceDebug = "";

        TicksAwayLegInfo(PairsLeg leg) {
            this.leg = leg;
            if(leg != null) {
                init();
            }
        }

        private void init() {
            legQuantity = getBigDecimalFromAttr(leg.getLegAttribute("Qty"));

            BigDecimal priceMult1 = getBigDecimalFromAttr(leg.getLegAttribute("<html>Price<br />Mult1</html>"));
            BigDecimal priceMult2 = getBigDecimalFromAttr(leg.getLegAttribute("<html>Price<br />Mult2</html>"));
            // The price multiplier exists only when both multiplier attributes are present, and is
            // their product.
            if(priceMult1 != null && priceMult2 != null) {
                priceMult = priceMult1.multiply(priceMult2);
            }

            fxRate = getBigDecimalFromAttr(leg.getLegAttribute("<html>FX<br />Rate</html>"));
            // After init fxRate is never null, so it cannot block the multiplier; a missing rate
            // counts as 1.
            if(fxRate == null) {
                fxRate = ONE;
            }

            if(leg.getSymbolData() != null) {
                PairsAttribute legLimitPriceAttr = leg.getLegAttribute("<html>Leg<br />Price</html>");
                if(legLimitPriceAttr != null) {
                    // The value transformer's context is set to this leg only while the leg price
                    // is read, then cleared.
                    PairsValueTransformer.setContext(leg);
                    Object val = legLimitPriceAttr.getOEValue();
                    legPrice = getBigDecimal(val);
                    PairsValueTransformer.setContext(null);
                }

                double value = getValOnePoint(leg.getSymbolData());
                // A zero or negative point value leaves valOnePoint null, which leaves multiplier
                // and all later values null.
                if(value > 0) {
                    valOnePoint = getBigDecimal(value);
                }
            }

            if(legQuantity != null && priceMult != null && valOnePoint != null && fxRate != null) {
                // Example: Qty 10, multipliers 1 and 1, valOnePoint 50 and FX 1 give multiplier
                // 500; a leg price of 4000.25 then gives legValue 2000125.
                multiplier = legQuantity.multiply(priceMult).multiply(valOnePoint).multiply(fxRate);
                if(legPrice != null) {
                    legValue = legPrice.multiply(multiplier);
                }

                Double price = null;
                String priceType = "";
                // A buy leg's far price is the ask and a sell leg's is the bid; a missing or zero
                // quote gives null through getBigDecimal, so farValue stays null.
                if(leg.isBuySide()) {
                    priceType = "Ask";
                    price = getAskPrice(leg.getSymbolData());
                } else {
                    priceType = "Bid";
                    price = getBidPrice(leg.getSymbolData());
                }
                farPrice = getBigDecimal(price);
                farPriceType = priceType;

                if(farPrice != null) {
                    farValue = farPrice.multiply(multiplier);
                }
            }
        }

        /**
         * Called by the calculator's reset; every field is nulled, so infos from an earlier
         * calculation must not be read after the next one starts.
         */
        public void dispose() {

            this.leg = null;

            this.legQuantity = null;
            this.priceMult = null;
            this.valOnePoint = null;
            this.fxRate = null;
            this.multiplier = null;
            this.legPrice = null;
            this.legValue = null;

            this.farPrice = null;
            this.farPriceType = null;
            this.farValue = null;

            this.legQuotePrice = null;
            this.legQuotePriceRounded = null;
            this.legQuotePriceDebug = null;
        }

        public String getDebugString() {
            StringBuilder builder = new StringBuilder();
            // Returns an empty string for a leg without symbol data; null values print as "empty"
            // through getBigDecimalDebugString.
            if(leg != null && leg.getSymbolData() != null) {
                builder.append("Leg").append(leg.getLegNum()+1).append("  ").append(leg.isBuySide() ? "Buy" : "Sell").append(" ").append(leg.getSymbolData().toString()).append(":  ");
                builder.append("legQuantity: ").append(getBigDecimalDebugString(legQuantity, 0)).append("  *  ");
                builder.append("priceMult: ").append(getBigDecimalDebugString(priceMult, 4)).append("  *  ");
                builder.append("valOnePoint: ").append(getBigDecimalDebugString(valOnePoint, 2)).append("  *  ");
                builder.append("fxRate: ").append(getBigDecimalDebugString(fxRate, 6)).append("  =  ");
                builder.append("multiplier: ").append(getBigDecimalDebugString(multiplier, 6));

                builder.append("\n       ");
                builder.append("multiplier: ").append(getBigDecimalDebugString(multiplier, 6)).append("  *  ");
                builder.append("legPrice: ").append(getBigDecimalDebugString(legPrice, 4)).append("     ");
                builder.append("  =  legValue: ").append(getBigDecimalDebugString(legValue, 4));

                builder.append("\n       ");
                builder.append("multiplier: ").append(getBigDecimalDebugString(multiplier, 6)).append("  *  ");
                builder.append("farPrice: ").append(getBigDecimalDebugString(farPrice, 4)).append(" ").append(farPriceType);
                builder.append("  =  farValue: ").append(getBigDecimalDebugString(farValue, 4));
            }
            return builder.toString();
        }

        public String getLegQuotePriceDebugString() {
            return this.legQuotePriceDebug;
        }

        @Override
        public String toString() {
            return getDebugString();
        }
    }


    /**
     * Holds the leg infos and spread totals between calculate and reset; isBuyingSpread is passed
     * to the panel's rounding.
     */
    private class TicksAwayCalculator {

        private final List<TicksAwayLegInfo> ticksAwayLegList = new ArrayList<>();

        private BigDecimal buyLegValues = null;
        private BigDecimal sellLegValues = null;
        private BigDecimal spreadValue = null;
        private boolean isBuyingSpread = true;

        public String getDebugString() {
            StringBuilder builder = new StringBuilder();
            builder.append("All Buy legValues: ").append(getBigDecimalDebugString(buyLegValues, 4));
            builder.append("  -  All Sell legValues: ").append(getBigDecimalDebugString(sellLegValues, 4));
            builder.append("  =  spreadValue: ").append(getBigDecimalDebugString(spreadValue, 4));
            return builder.toString();
        }

        @Override
        public String toString() {
            return getDebugString();
        }

        public void reset(boolean isBuyingSpread) {
            this.isBuyingSpread = isBuyingSpread;
            this.buyLegValues = null;
            this.sellLegValues = null;
            this.spreadValue = null;
            for(TicksAwayLegInfo info : this.ticksAwayLegList) {
                info.dispose();
            }
            this.ticksAwayLegList.clear();
        }

        public List<TicksAwayLegInfo> calculate(List<PairsLeg> legs, boolean isBuyingSpread) {

            // Disposes the previous run's infos first, so the list never mixes two calculations.
            reset(isBuyingSpread);

            for(PairsLeg leg : legs) {
                TicksAwayLegInfo info = new TicksAwayLegInfo(leg);
                this.ticksAwayLegList.add(info);
            }

            // check if all SymbolData is available and multiplier not zero
            for(TicksAwayLegInfo info : ticksAwayLegList) {
                // Returns early with no quote prices whenever any leg lacks symbol data, leg
                // value, far value or a multiplier of at least 1e-08 in size; the infos still
                // carry partial values, and the panel rows get empty quote prices.
                if(info.leg == null || info.leg.getSymbolData() == null
                        || info.legValue == null || info.multiplier == null || info.multiplier.abs().doubleValue() < 1e-08
                        || info.farValue == null
                        )
                {
                    return this.ticksAwayLegList;
                }
            }

            // Runs only when every leg passed the check above, so no legValue or farValue read
            // here or in calculateLegQuotePrice is null.
            calculateSpreadValues(ticksAwayLegList);

            for(TicksAwayLegInfo info : ticksAwayLegList) {
                calculateLegQuotePrice(ticksAwayLegList, info);
            }

            return this.ticksAwayLegList;
        }

        /**
         * Example: a buy leg with value 2000125 and a sell leg with value 1500000 give
         * buyLegValues 2000125, sellLegValues 1500000 and spreadValue 500125.
         */
        private void calculateSpreadValues(List<TicksAwayLegInfo> ticksAwayLegList) {
            buyLegValues = ZERO;
            sellLegValues = ZERO;
            spreadValue = ZERO;

            for(TicksAwayLegInfo info : ticksAwayLegList) {
                if(info.leg.isBuySide()) {
                    this.buyLegValues = this.buyLegValues.add(info.legValue);
                }
                else {
                    this.sellLegValues = this.sellLegValues.add(info.legValue);
                }
            }
            spreadValue = buyLegValues.subtract(sellLegValues);
        }

        /**
         * Finds the price at which this leg keeps the current spread value while every other leg
         * trades at its far price. For a buy leg, (spread − other buy far values + sell far
         * values) / multiplier; for a sell leg, the signs are reversed. Example: buy multiplier
         * 500, spread 500125, sell far value 1501000 gives (500125 + 1501000) / 500 = 4002.25.
         */
        private void calculateLegQuotePrice(List<TicksAwayLegInfo> ticksAwayLegsList, TicksAwayLegInfo legInfo) {

            BigDecimal numerator = ZERO;
            BigDecimal denominator = legInfo.multiplier;
            // Repeats the near-zero multiplier check from calculate so the division below cannot
            // be by zero, leaving the quote price null instead.
            if(Math.abs(legInfo.multiplier.doubleValue()) < 1e-09) {
                return;
            }

            if(legInfo.leg.isBuySide()) {
                numerator = numerator.add(spreadValue);
                for (TicksAwayLegInfo otherLegInfo : ticksAwayLegsList) {
                    if (otherLegInfo == legInfo) {
                        continue;
                    }
                    if (otherLegInfo.leg.isBuySide()) {
                        numerator = numerator.subtract(otherLegInfo.farValue);
                    } else {
                        numerator = numerator.add(otherLegInfo.farValue);
                    }
                }
            }
            else {
                numerator = numerator.subtract(spreadValue);
                for (TicksAwayLegInfo otherLegInfo : ticksAwayLegsList) {
                    if (otherLegInfo == legInfo) {
                        continue;
                    }
                    if (otherLegInfo.leg.isBuySide()) {
                        numerator = numerator.add(otherLegInfo.farValue);
                    } else {
                        numerator = numerator.subtract(otherLegInfo.farValue);
                    }
                }
            }

            try {
                // Divides to 15 decimal places with HALF_UP before the panel rounds the price to a
                // tradable value.
                legInfo.legQuotePrice = numerator.divide(denominator, 15, RoundingMode.HALF_UP);

                // The panel rounds the raw price using the leg, the spread direction and the far
                // price.
                legInfo.legQuotePriceRounded = ticksAwayPanel.getPriceRoundedAwayFromMarket(legInfo.leg, isBuyingSpread, legInfo.legQuotePrice, legInfo.farPrice);

                // The formula text is built only while debug is on, since it repeats the whole sum
                // for each leg.
                if(debugTicksAway) {
                    legInfo.legQuotePriceDebug = getTicksAwayDebugString(ticksAwayLegsList, legInfo);
                }
            }
            catch(Exception ex) {
                // A failure is printed and the leg keeps whatever was set before it, so a leg can
                // have a raw quote price but no rounded one.
                StringOut.printException(ex);
            }
        }

        /**
         * Renders the same formula as calculateLegQuotePrice, with matching signs, and adds
         * ticksAwayAmount as the rounded price minus the far price.
         */
        private String getTicksAwayDebugString(List<TicksAwayLegInfo> ticksAwayLegList, TicksAwayLegInfo legInfo) {
            StringBuilder builder = new StringBuilder();
            builder.append(legInfo.leg.isBuySide() ? "Buy" : "Sell").append(" ").append(legInfo.leg.getSymbolData().toString());

            builder.append("  ");

            String spreadValueStr = getBigDecimalDebugString(spreadValue,4);
            if(legInfo.leg.isBuySide()) {
                builder.append("  ( ").append(spreadValueStr);
                for(TicksAwayLegInfo otherLegInfo : ticksAwayLegList) {
                    if(otherLegInfo == legInfo) {
                        continue;
                    }
                    if(otherLegInfo.leg.isBuySide()) {
                        builder.append("  -  ");
                    }
                    else {
                        builder.append("  +  ");
                    }
                    builder.append("farValueLeg").append(otherLegInfo.leg.getLegNum()+1).append(": ").append(getBigDecimalDebugString(otherLegInfo.farValue,4));
                }
            }
            else {
                builder.append("  (-").append(spreadValueStr);
                for(TicksAwayLegInfo otherLegInfo : ticksAwayLegList) {
                    if(otherLegInfo == legInfo) {
                        continue;
                    }
                    if(otherLegInfo.leg.isBuySide()) {
                        builder.append("  +  ");
                    }
                    else {
                        builder.append("  -  ");
                    }
                    builder.append("farValueLeg").append(otherLegInfo.leg.getLegNum()+1).append(": ").append(getBigDecimalDebugString(otherLegInfo.farValue,4));
                }
            }
            builder.append(")  /  ");
            builder.append(getBigDecimalDebugString(legInfo.multiplier,6));

            builder.append("  =  ticksAwayPrice: ").append(getBigDecimalDebugString(legInfo.legQuotePrice,4));

            builder.append("  =  ticksAwayPriceRounded: ").append(getBigDecimalDebugString(legInfo.legQuotePriceRounded,4));

            BigDecimal diffPriceForTicks = legInfo.legQuotePriceRounded.subtract(legInfo.farPrice);
            builder.append("\n               ");
            builder.append("ticksAwayPriceRounded: ").append(getBigDecimalDebugString(legInfo.legQuotePriceRounded,4)).append("  -  ");
            builder.append("farPrice: ").append(getBigDecimalDebugString(legInfo.farPrice,4)).append("  =  ");
            builder.append("ticksAwayAmount: ").append(getBigDecimalDebugString(diffPriceForTicks,4));

            return builder.toString();
        }
    }

    /**
     * A missing attribute gives null; otherwise its double value is converted through its string
     * form.
     */
    private static BigDecimal getBigDecimalFromAttr(PairsAttribute attr) {
        if(attr == null) {
            return null;
        }
        return getBigDecimal(attr.toDoubleValue());
    }

    /**
     * Goes through toString so a Double becomes a decimal from its printed value, e.g. 0.1 becomes
     * 0.1 and not its binary expansion.
     */
    private static BigDecimal getBigDecimal(Object value) {
        if(value != null) {
            return MultiLegSpread.getBigDecimal(value.toString());
        }
        return null;
    }

    /**
     * Truncates and does not round: 4000.256 with 2 decimals gives 4000.25, and 12 with 4 gives 12
     * and then 0000, joined by the locale's separator; with 0 decimals only the integer part is
     * returned. The locale separator is looked for first, then '.', which BigDecimal.toString
     * uses.
     */
    private static String getBigDecimalDebugString(BigDecimal value, int decimals) {

        if(value == null) {
            return "empty";
        }

        String valueStr = value.toString();

        char decimalSeperator = DecimalFormatSymbols.getInstance().getDecimalSeparator();
        int index = valueStr.indexOf(decimalSeperator);
        if(index == -1) {
            index = valueStr.indexOf('.');
        }

        String front = "";
        String back = "";

        if(index != -1) {
            front = valueStr.substring(0, index);
            back = valueStr.substring(index+1);
        }
        else {
            front = valueStr;
        }

        if(decimals == 0) {
            return front;
        }

        if(back.length() > decimals) {
            back = back.substring(0,decimals);
        }
        while(back.length() < decimals) {
            back = back + "0";
        }

        return front + decimalSeperator + back;
    }

    /**
     * Lets panel rows take missing quote and far prices as empty Optionals instead of nulls.
     */
    private Optional<BigDecimal> toOptional(BigDecimal value) {
        if(value != null) {
            return Optional.of(value);
        }
        return Optional.empty();
    }

    private static boolean isDouble0(double value) {
        return Math.abs(value) < 1E-10;
    }

    /**
     * Returns null when there is no symbol data or the price attribute is zero or NaN, so a
     * missing quote becomes a null farPrice.
     */
    private static Double getBidPrice(SymbolData sd){
        Double bidVal = null;
        if(sd != null){
            double bid = ((PriceAD) sd.getAttribute(35)).getDoubleValue();
            if( !isDouble0(bid) && !Double.isNaN(bid) ) {
                bidVal = bid;
            }
        }
        return bidVal;
    }

    private static Double getAskPrice(SymbolData sd){
        Double askVal = null;
        if(sd != null){
            double ask = ((PriceAD) sd.getAttribute(34)).getDoubleValue();
            if( !isDouble0(ask) && !Double.isNaN(ask) ) {
                askVal = ask;
            }
        }
        return askVal;
    }

    /**
     * Prefers the value-one-point figure, then tick value divided by tick increment, then the
     * contract size; the first source giving a positive result wins.
     */
    private static double getValOnePoint(SymbolData symbolData) {

        double valOnePoint = SymbolDataUtil.getValueOnePointIfDiffFromContractSize(symbolData);
        if (valOnePoint > 0)
        {
            return valOnePoint;
        }

        // otherwise derive it as tick value / tick increment
        final double tickValue = OEUtil.getTickValue(symbolData);
        double tickIncr = 0;

        // A missing tick increment attribute leaves tickIncr at 0, which skips the division.
        TickIncrementAD tickIncrementAD = (TickIncrementAD) symbolData.getAttribute(3888);
        if (tickIncrementAD != null) {
            tickIncr = tickIncrementAD.getDoubleValue();
        }
        if (tickValue > 0 && tickIncr > 0) {
            // Example: tick value 12.5 and tick increment 0.25 give a point value of 50.
            valOnePoint = tickValue / tickIncr;
            return valOnePoint;
        }

        // If we reach that point - the derived valOnePoint did not make sense - so we simply take the contract size
        valOnePoint = SymbolDataUtil.getContractSizeDouble(symbolData);

        return valOnePoint;
    }
}
