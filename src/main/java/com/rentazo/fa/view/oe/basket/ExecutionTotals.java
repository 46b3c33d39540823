/*
 * Shows four running totals for the orders in a basket table: original size, leaves quantity,
 * executed quantity and percent complete. A Swing timer started in the constructor recalculates
 * them every five seconds. Each tick asks the table for a fresh entry list, sums three attributes
 * per entry and writes the sums into value labels, which read "0" until the first tick. cleanup
 * stops the timer and drops the table and view references, so it must be called when the panel is
 * discarded.
 */
package com.rentazo.fa.view.oe.basket;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.oe.basket.BasketConstants;
import com.rentazo.fa.data.oe.basket.BasketEntry;
import com.rentazo.fa.data.oe.basket.BasketEntryList;
import com.rentazo.fa.data.oe.basket.IntegerOEBAD;
import com.rentazo.fa.data.oe.basket.LeavesQuantityOEBAD;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.NPanel;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;

public class ExecutionTotals extends JPanel {

    protected static final String ZERO_STRING = "0";
    /**
     * Resolved once per class load; the static caption strings below read from it, and declaration
     * order makes sure it is set before them.
     */
    protected static ResourceHandler theStringBundle =
            ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    protected static final String TITLE_STRING = theStringBundle.getString("BSTP_Title");
    protected static final String TOTAL_ORGINAL = theStringBundle.getString("BSTP_TotalOriginal");
    protected static final String TOTAL_LEAVES = theStringBundle.getString("ESTP_TotalLeaves");
    protected static final String TOTAL_EXECUTED = theStringBundle.getString("BSTP_TotalExecuted");
    protected static final String TOTAL_PERCENT_COMPLETE = theStringBundle.getString("BSTP_TotalPercentComplete");

    protected BasketTable table;
    protected BasketExplorerView basketExplorerView;

    /**
     * The value labels are fields so calculateValues can rewrite their text, while the caption
     * labels stay local to addComponents.
     */
    protected JLabel totalOriginalValue = new JLabel(ZERO_STRING);
    protected JLabel totalLeavesValue = new JLabel(ZERO_STRING);
    protected JLabel totalExecutedValue = new JLabel(ZERO_STRING);
    protected JLabel totalCompleteValue = new JLabel(ZERO_STRING);

    protected ExecutionTotalsRecalcActionListener recalcActionListener = new ExecutionTotalsRecalcActionListener();
    protected Timer recalcTimer;
    /**
     * Milliseconds between recalculations; javax.swing.Timer also uses it as the initial delay.
     */
    protected static final int SLEEP_TIME = 5000;

    public ExecutionTotals(BasketExplorerView basketExplorerView, BasketTable table) {
        super();
        this.table = table;
        this.basketExplorerView = basketExplorerView;
        addComponents();
        initRecalc();
    }

    protected void addComponents() {
        JLabel totalOriginalLabel = new JLabel(TOTAL_ORGINAL);
        JLabel totalLeavesLabel = new JLabel(TOTAL_LEAVES);
        JLabel totalExecutedLabel = new JLabel(TOTAL_EXECUTED);
        JLabel totalCompleteLabel = new JLabel(TOTAL_PERCENT_COMPLETE);
        CellConstraints cell = new CellConstraints();
        // Column 2 holds captions and column 4 holds values at least 60 pixels wide; the even rows
        // 2, 4, 6 and 8 carry the four pairs, with 1dlu gap rows between them.
        JPanel panel = new JPanel(new FormLayout("5px, default, 5dlu, fill:[60px,default], 5px",
                "3px, default, 1dlu, default, 1dlu, default, 1dlu, default, 4px"));
        panel.add(totalOriginalLabel, cell.xy(2, 2));
        panel.add(totalOriginalValue, cell.xy(4, 2));
        panel.add(totalLeavesLabel, cell.xy(2, 4));
        panel.add(totalLeavesValue, cell.xy(4, 4));
        panel.add(totalExecutedLabel, cell.xy(2, 6));
        panel.add(totalExecutedValue, cell.xy(4, 6));
        panel.add(totalCompleteLabel, cell.xy(2, 8));
        panel.add(totalCompleteValue, cell.xy(4, 8));
        panel.setBorder(ViewDefaults.getTitleBorder(TITLE_STRING));
        NPanel.addCentered(panel, this);
    }

    //---- Cleanup --------------------------------------------------------------


    public void cleanup() {
        // Without stopping, the timer would keep firing and calculateValues would run against the
        // nulled table.
        recalcTimer.stop();
        basketExplorerView = null;
        table = null;
    }

    /**
     * The Swing timer delivers its events on the event dispatch thread, so setting label text
     * directly here is allowed. Null entries, and entries lacking an attribute, add nothing to
     * that sum.
     */
    protected void calculateValues() {
        try {
            int totalOriginal = 0;
            int totalLeaves=0;
            int totalExectuted = 0;
            int totalCompletedPercent = 0;

            BasketEntryList basketEntryList = table.generateBasketEntryList();
            Iterator<BasketEntry> iterator = basketEntryList.iterator();
            while (iterator.hasNext()) {
                BasketEntry basketEntry = iterator.next();
                if (basketEntry != null) {
                    int originalSize = 0;

                    IntegerOEBAD originalSizeAD = (IntegerOEBAD) basketEntry.getAttribute(BasketConstants.ORDER_SIZE);
                    if (originalSizeAD != null) {
                        originalSize = originalSizeAD.getIntValue();
                        totalOriginal += originalSize;
                    }

                    LeavesQuantityOEBAD leavesAD = (LeavesQuantityOEBAD) basketEntry.getAttribute(BasketConstants.LEAVES_QUANTITY);
                    if (leavesAD != null) {
                        double leaves = leavesAD.getDoubleValue();
                        // Compound assignment narrows each sum back to int, so fractions are
                        // dropped at every step: 0 + 2.7 gives 2, then 2 + 1.5 gives 3.
                        totalLeaves += leaves;
                    }

                    IntegerOEBAD filledSizeAD = (IntegerOEBAD) basketEntry.getAttribute(BasketConstants.FILLED_QUANTITY);
                    if (filledSizeAD != null) {
                        totalExectuted += filledSizeAD.getIntValue();
                    }
                }
            }
            // For an empty basket the percentage stays 0 instead of dividing by zero.
            if (totalOriginal != 0) {
                double totalCompletedPercentDouble = (double) totalExectuted / (double) totalOriginal;
                // Truncates rather than rounds: 2 executed of 3 original gives 0.666..., shown as
                // 66.
                totalCompletedPercent = (int) (totalCompletedPercentDouble * 100);
            }

            totalOriginalValue.setText(Integer.toString(totalOriginal));
            totalLeavesValue.setText(Integer.toString(totalLeaves));
            totalExecutedValue.setText(Integer.toString(totalExectuted));
            totalCompleteValue.setText(Integer.toString(totalCompletedPercent));

        }
        catch (Exception e) {
            // On any failure, such as an attribute failing its cast, the labels keep their
            // previous values until the next tick.
            e.printStackTrace();
        }
    }

    protected void initRecalc() {
        recalcActionListener = new ExecutionTotalsRecalcActionListener();
        // The timer repeats by default, so one start gives a recalculation every SLEEP_TIME until
        // stop is called.
        recalcTimer = new Timer(SLEEP_TIME, recalcActionListener);
        recalcTimer.start();
    }

    private class ExecutionTotalsRecalcActionListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            calculateValues();
        }
    }


}
