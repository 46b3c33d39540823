/*
 * Builds and refreshes a grid that shows, for each leg of a futures spread ticket, the leg's
 * symbol, side and size beside the quantity and leaves of the target tied to that leg, plus a
 * per-leg error message. updateTargets rebuilds one row of labels per leg and fills them,
 * updateTargetSummary refreshes a single leg, and ticketSizeChanged recomputes only the sizes. A
 * leg's size is the ticket's size field times the leg's spread ratio; on a change ticket the leg's
 * existing order quantity is shown instead when one is known. Every update ends in
 * validateOrderSizeTargetSize, which writes error text and returns whether each leg fits its
 * target. Once dispose has run, each public entry point returns without touching the labels.
 */
package com.rentazo.fa.view.oe.futures;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.FuturesSpreadUtil;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.ntarget.NTarget;
import com.rentazo.fa.data.oe.target.TargetUtil;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.editor.LAFOrderColors;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.util.ScaleUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class UDSTargetPanel extends JPanel
{
    private static final String LEG_SIZE_OVERFILL_ERROR = "Leg Size would overfill Target";
    private static final String TARGET_NO_LONGER_AVAIL = "Target is no longer available";

    private static final String LEG = "Leg";
    private static final String TARGET = "Target";
    private static final String TARGET_SIZE = "TgtQty";
    private static final String TARGET_LEAVES = "TgtLvs";
    private static final String TARGET_REFID = "TgtRefID";

    private static final String LEG_ORDER_SIZE = "Order Size";
    private static final String LEG_COMPLETED = "Complete";
    private static final String LEG_LEAVES = "Leaves";

    /**
     * Column headers shared by all rows; initComponents re-adds them to mainPanel on every rebuild
     * after removeAll, so one instance per header is enough.
     */
    private NLabel legOrderSizeLabel = new NLabel(LEG_ORDER_SIZE);
    private NLabel legCompletedLabel = new NLabel(LEG_COMPLETED);
    private NLabel legLeavesLabel = new NLabel(LEG_LEAVES);

    private static final double FONT_SIZE_PCT = .9;

    private NLabel targetSizeLabel = new NLabel(TARGET_SIZE);
    private NLabel targetLeavesLabel = new NLabel(TARGET_LEAVES);
    private NLabel targetRefIDLabel = new NLabel(TARGET_REFID);


    /**
     * One row's labels, created per leg and reused across rebuilds so a leg keeps the same
     * components while the leg count is unchanged.
     */
    private class TargetFields
    {
        private NLabel legNumberLabel;
        private NLabel sideField;
        private NLabel legSizeField;
        private NLabel legCompletedField;
        private NLabel legLeavesField;
        private NLabel legSymbolField;

        private NLabel targetLabel;
        private NLabel targetSizeField;
        private NLabel targetLeavesField; 
        private NLabel targetRefIDField;
        private NLabel errorLabel;

        public TargetFields(int legNumber)
        {
            // Leg numbers start at 1; the caller passes list position plus one.
            legNumberLabel = getLabelBold(LEG + " " + legNumber);

            sideField = getLabel("");
            legSizeField = getLabel("");
            legCompletedField = getLabel("");
            legLeavesField = getLabel("");
            legSymbolField = getLabel("");

            targetLabel = getLabelBold(TARGET);
            targetSizeField = getLabel("");
            targetLeavesField = getLabel("");
            targetRefIDField = getLabel("");

            legSizeField.setHorizontalAlignment(SwingConstants.CENTER);
            legCompletedField.setHorizontalAlignment(SwingConstants.CENTER);
            legLeavesField.setHorizontalAlignment(SwingConstants.CENTER);
            targetSizeField.setHorizontalAlignment(SwingConstants.CENTER);
            targetLeavesField.setHorizontalAlignment(SwingConstants.CENTER);
            targetRefIDField.setHorizontalAlignment(SwingConstants.CENTER);

            errorLabel = getLabel("");
            errorLabel.setForeground(Color.MAGENTA);

            // The side label is opaque so the background color set from the order side in
            // loadTargetInfo is painted, and the side inset pads the text inside that colored box.
            NSwingUtils.setOpaque(sideField, true);
            int insetLR = ScaleUtil.deriveSize(3);
            sideField.setBorder(BorderFactory.createEmptyBorder(0, insetLR, 0, insetLR));
        }

        /**
         * Only drops references; it does not remove the labels from mainPanel, which
         * initComponents clears with removeAll on the next rebuild.
         */
        void dispose()
        {
            legNumberLabel = null;
            sideField = null;
            legSizeField = null;
            legLeavesField = null;
            legCompletedField = null;
            legSymbolField = null;
            targetLabel = null;
            targetSizeField = null;
            targetLeavesField = null;
            targetRefIDField = null;
            errorLabel = null;
        }
    }

    /**
     * Indexed by leg position: entry i holds the labels for the leg at position i, so this list
     * must be resized by initComponents before any label is written.
     */
    private final List<TargetFields> targetFieldsList = new ArrayList<TargetFields>();
    private final List<UDSTargetLeg> targetLegs = new ArrayList<UDSTargetLeg>();

    private FuturesTicket ticket;
    private JPanel mainPanel = new JPanel();
    /**
     * Atomic so dispose runs its cleanup only once, even if it is called twice or from two
     * threads.
     */
    private AtomicBoolean isDisposed = new AtomicBoolean(false);

    public UDSTargetPanel(FuturesTicket ticket)
    {
        this.ticket = ticket;

        mainPanel = new JPanel(new BorderLayout());
        setLayout(new BorderLayout());
        add(mainPanel, BorderLayout.CENTER);

        targetSizeLabel.setFontSizeAdjustPct(FONT_SIZE_PCT);
        targetLeavesLabel.setFontSizeAdjustPct(FONT_SIZE_PCT);
        targetRefIDLabel.setFontSizeAdjustPct(FONT_SIZE_PCT);
    }

    private boolean isChangeOrder()
    {
        // A null ticket, as after dispose, counts as a new order rather than a change.
        return ticket != null && ticket.isChangeTicket();
    }

    public void dispose()
    {
        // compareAndSet flips the flag and enters the block only for the first caller; later calls
        // do nothing.
        if (isDisposed.compareAndSet(false, true))
        {
            if (targetFieldsList != null)
            {
                for (TargetFields field : targetFieldsList)
                {
                    if (field != null)
                    {
                        field.dispose();
                    }
                }
                targetFieldsList.clear();
            }

            if (targetLegs != null)
            {
                targetLegs.clear();
            }

            // Dropping the ticket is only safe because each public method checks isDisposed first;
            // getTicketSize would otherwise dereference null.
            ticket = null;
        }
    }

    /**
     * Rebuilds the whole grid for targetCount legs, choosing the wider change-order layout (with
     * Complete and Leaves columns) or the narrower new-order one.
     */
    private void initComponents(int targetCount, boolean isChangeOrder)
    {
        // add TargetFields
        while (targetFieldsList.size() < targetCount)
        {
            // Grows the list by appending new rows; existing rows and their label text are kept.
            int legNumber = targetFieldsList.size() + 1; // leg = legIndex + 1 so leg number always > 0
            TargetFields comps = new TargetFields(legNumber);
            targetFieldsList.add(comps);
        }

        // remove TargetFields
        while (targetFieldsList.size() > targetCount)
        {
            // Shrinks from the end so the remaining rows keep leg numbers 1..targetCount with no
            // gaps.
            int lastIndex = targetFieldsList.size() - 1;
            TargetFields comps = targetFieldsList.remove(lastIndex);
            comps.dispose();
        }

        CellConstraints cell = new CellConstraints();
        // Every component is removed and re-added below, so a rebuild with the same count still
        // lays out from scratch.
        mainPanel.removeAll();

        int row = 0;
        FormLayout layout;
        if (isChangeOrder)
        {
            // Odd columns are spacers and even columns hold content; column 22 grows and holds the
            // error text, column 14 sits after the wide 14dlu gap that separates the leg block
            // from the target block.
            layout = new FormLayout("3dlu, fill:default, 4dlu, fill:default, 6dlu, fill:default, 4dlu, fill:default, 4dlu, fill:default, 4dlu, fill:default, 14dlu, fill:default, 4dlu, fill:default, 4dlu, fill:default, 4dlu, fill:default, 6dlu, fill:default:grow, 3dlu");
            mainPanel.setLayout(layout);

            // Row sequence: a 1px top row, the header row, a 1dlu gap, then per leg a 1px
            // separator and a content row, then a final separator and a 2dlu bottom row. With two
            // legs the content rows are 5 and 7.
            layout.appendRow(RowSpec.decode("1px"));
            layout.appendRow(RowSpec.decode("default"));
            row = layout.getRowCount();

            mainPanel.add(legOrderSizeLabel, cell.xy(8, row));
            mainPanel.add(legCompletedLabel, cell.xy(10, row));
            mainPanel.add(legLeavesLabel, cell.xy(12, row));
            mainPanel.add(targetSizeLabel, cell.xy(16, row));
            mainPanel.add(targetLeavesLabel, cell.xy(18, row));

            layout.appendRow(RowSpec.decode("1dlu"));

            for (TargetFields legComps : targetFieldsList)
            {
                layout.appendRow(RowSpec.decode("1px"));
                row = layout.getRowCount();

                JComponent separatorLine = getSeparatorLine();
                // Spans every column so the line crosses the full panel width.
                mainPanel.add(separatorLine, cell.xyw(1, row, layout.getColumnCount())); // horizontal line

                layout.appendRow(RowSpec.decode("default"));
                row = layout.getRowCount();

                mainPanel.add(legComps.legNumberLabel, cell.xy(2, row));
                mainPanel.add(legComps.legSymbolField, cell.xy(4, row));
                mainPanel.add(legComps.sideField, cell.xy(6, row));
                mainPanel.add(legComps.legSizeField, cell.xy(8, row));
                mainPanel.add(legComps.legCompletedField, cell.xy(10, row));
                mainPanel.add(legComps.legLeavesField, cell.xy(12, row));
                mainPanel.add(legComps.targetLabel, cell.xy(14, row));
                mainPanel.add(legComps.targetSizeField, cell.xy(16, row));
                mainPanel.add(legComps.targetLeavesField, cell.xy(18, row));
                mainPanel.add(legComps.errorLabel, cell.xy(22, row));
            }
        }
        else
        {
            // Same scheme with the Complete and Leaves columns left out: 19 columns, with the
            // growing error column at 18.
            layout = new FormLayout("3dlu, fill:default, 4dlu, fill:default, 6dlu, fill:default, 4dlu, fill:default, 14dlu, fill:default, 4dlu, fill:default, 4dlu, fill:default, 4dlu, fill:default, 6dlu, fill:default:grow, 3dlu");
            mainPanel.setLayout(layout);

            layout.appendRow(RowSpec.decode("1px"));
            layout.appendRow(RowSpec.decode("default"));
            row = layout.getRowCount();

            mainPanel.add(legOrderSizeLabel, cell.xy(8, row));
            mainPanel.add(targetSizeLabel, cell.xy(12, row));
            mainPanel.add(targetLeavesLabel, cell.xy(14, row));

            layout.appendRow(RowSpec.decode("1dlu"));

            for (TargetFields legComps : targetFieldsList)
            {
                layout.appendRow(RowSpec.decode("1px"));
                row = layout.getRowCount();

                JComponent separatorLine = getSeparatorLine();
                mainPanel.add(separatorLine, cell.xyw(1, row, layout.getColumnCount())); // horizontal line

                layout.appendRow(RowSpec.decode("default"));
                row = layout.getRowCount();

                mainPanel.add(legComps.legNumberLabel, cell.xy(2, row));
                mainPanel.add(legComps.legSymbolField, cell.xy(4, row));
                mainPanel.add(legComps.sideField, cell.xy(6, row));
                mainPanel.add(legComps.legSizeField, cell.xy(8, row));
                mainPanel.add(legComps.targetLabel, cell.xy(10, row));
                mainPanel.add(legComps.targetSizeField, cell.xy(12, row));
                mainPanel.add(legComps.targetLeavesField, cell.xy(14, row));
                mainPanel.add(legComps.errorLabel, cell.xy(18, row));
            }
        }

        layout.appendRow(RowSpec.decode("1px"));
        row = layout.getRowCount();

        JComponent separatorLine = getSeparatorLine();
        mainPanel.add(separatorLine, cell.xyw(1, row, layout.getColumnCount())); // horizontal line

        layout.appendRow(RowSpec.decode("2dlu"));

        mainPanel.setBorder(ViewDefaults.getTitleBorder());
        // Applied last so the theme font reaches every label added above, header labels included.
        View.changeFontStatic(mainPanel, LAFSettings.getThemeFont());
    }

    /**
     * Refreshes one leg's labels and then re-checks all legs, because the validity result covers
     * the whole ticket.
     */
    public void updateTargetSummary(UDSTargetLeg leg)
    {
        if (isDisposed.get())
        {
            return;
        }

        loadTargetInfo(leg);

        validateOrderSizeTargetSize();
    }

    public void updateTargets(List<UDSTargetLeg> legs)
    {
        if (isDisposed.get())
        {
            return;
        }

        // The list is copied, so later changes to the caller's list do not reach this panel.
        targetLegs.clear();
        targetLegs.addAll(legs);

        // Must run before loadTargetInfo, which reads the row at each leg's index from
        // targetFieldsList.
        initComponents(targetLegs.size(), isChangeOrder()); // create labels for displaying target info

        for (UDSTargetLeg leg : targetLegs)
        {
            loadTargetInfo(leg);
        }

        validateOrderSizeTargetSize();
    }

    /**
     * Requires leg.getLegIndex() to lie within 0..targetFieldsList.size()-1; a larger index throws
     * from get.
     */
    private void loadTargetInfo(UDSTargetLeg leg)
    {
        NTarget target = leg.getLegTarget();
        SymbolData legSD = leg.getLegSymbolData();
        String symbolDisplayString = legSD != null ? getSymbolDisplay(legSD) : "";

        int legIndex = leg.getLegIndex();
        int ticketSize = getTicketSize();
        // Worked example: ticket size 5 and ratio 3 give a leg size of 15.
        int legSize = ticketSize * leg.getSpreadLegRatio();
        // -1 marks a value as unknown; the display below only writes a number when the value is
        // not -1 (size must also be above zero).
        int legOrigSize = -1;
        int legComplete = -1;
        int legLeaves = -1;

        if (isChangeOrder())
        {
            // query OEMessage for Change Ticket
            OEMessage legMessage = leg.getLegOEMessage();
            if (legMessage != null)
            {
                legOrigSize = getOrderShares(legMessage);
                legComplete = getOrderCompletedQuantity(legMessage);
                legLeaves = getLeavesQuantity(legMessage);
            }
            else if (leg.getParentOrderShares() > 0)
            {
                // no leg order message, so legOrigSize = (OrderSize * Ratio);
                legOrigSize = leg.getParentOrderShares() * leg.getSpreadLegRatio();
            }
        }

        TargetFields legComps = targetFieldsList.get(legIndex);
        JLabel legSideField = legComps.sideField;
        JLabel legSizeField = legComps.legSizeField;
        JLabel legCompletedField = legComps.legCompletedField;
        JLabel legLeavesField = legComps.legLeavesField;
        JLabel legSymbolField = legComps.legSymbolField;
        JLabel targetSizeField = legComps.targetSizeField;
        JLabel targetLeavesField = legComps.targetLeavesField;
        JLabel targetRefIDField = legComps.targetRefIDField;

        if (target == null)
        {
            // clear
            legSideField.setText("   ");
            legSizeField.setText("   ");
            legCompletedField.setText("   ");
            legLeavesField.setText("   ");
            legSymbolField.setText("   ");
            targetSizeField.setText("   ");
            targetLeavesField.setText("   ");
            targetRefIDField.setText("   ");
        }
        else
        {
            // set to field labels
            legSideField.setText(target.getSideString().toUpperCase());
            legSizeField.setText(Integer.toString(legSize));
            // Complete and Leaves are blanked first and only filled on a change ticket with known
            // values, so a stale number from an earlier fill cannot stay visible.
            legCompletedField.setText("   ");
            legLeavesField.setText("   ");

            if (isChangeOrder())
            {
                if (legOrigSize > 0)
                {
                    // On a change ticket a known original size replaces the computed ticketSize
                    // times ratio.
                    legSizeField.setText(Integer.toString(legOrigSize));
                }
                if (legComplete != -1)
                {
                    legCompletedField.setText(Integer.toString(legComplete));
                }
                if (legLeaves != -1)
                {
                    legLeavesField.setText(Integer.toString(legLeaves));
                }
            }

            legSymbolField.setText(symbolDisplayString);
            targetSizeField.setText(Integer.toString(target.getTargetQuantity()));
            targetLeavesField.setText(Integer.toString(target.getLeavesQuantity()));
            targetRefIDField.setText(target.getUserRefID());

            // Colors come from the look-and-feel trade button colors for the same side value, so
            // the side label matches the buy or sell buttons.
            legSideField.setBackground(getSideBgColor(target.getSide()));
            legSideField.setForeground(getSideFgColor(target.getSide()));
        }
    }

    /**
     * Updates only the size column, using the same rule as loadTargetInfo: a known original leg
     * size on a change ticket wins, otherwise ticket size times ratio.
     */
    public void ticketSizeChanged()
    {
        if (isDisposed.get())
        {
            return;
        }

        // update leg sizes
        int ticketSize = getTicketSize();

        for (UDSTargetLeg leg : targetLegs)
        {
            int legIndex = leg.getLegIndex();
            // Uses the leg's own index, so it relies on updateTargets having already built rows
            // for every index in targetLegs.
            TargetFields legComps = targetFieldsList.get(legIndex);
            JLabel legSizeField = legComps.legSizeField;

            int legSize = ticketSize * leg.getSpreadLegRatio();

            int legOrigSize = -1;
            if (isChangeOrder())
            {
                OEMessage legMessage = leg.getLegOEMessage();
                if (legMessage != null)
                {
                    legOrigSize = getOrderShares(legMessage);
                }
                else
                {
                    // no leg order message, so legOrigSize = (OrderSize * Ratio);
                    if (leg.getParentOrderShares() > 0)
                    {
                        legOrigSize = leg.getParentOrderShares() * leg.getSpreadLegRatio();
                    }
                }

                if (legOrigSize > 0)
                {
                    legSize = legOrigSize;
                }
            }

            legSizeField.setText(Integer.toString(legSize));
        }

        validateOrderSizeTargetSize();
    }

    private int getTicketSize()
    {
        // Throws if called after dispose has nulled the ticket; callers guard with isDisposed.
        return ticket.getSizeField().getInteger();
    }

    /**
     * Returns false when disposed. A change ticket is checked by its own rules; otherwise each leg
     * is invalid when its target is gone, empty or completed, or when its size exceeds what the
     * target can still take.
     */
    public boolean validateOrderSizeTargetSize()
    {
        if (isDisposed.get())
        {
            return false;
        }

        boolean isValid = true;

        if (isChangeOrder())
        {
            return validateOrderSizeTargetSizeChangeTicket();
        }

        int ticketSize = getTicketSize();

        for (int index = 0; index < targetLegs.size(); index++)
        {
            UDSTargetLeg leg = targetLegs.get(index);
            NTarget target = leg.getLegTarget();
            // Pairs legs and rows by list position here rather than by getLegIndex.
            TargetFields fields = targetFieldsList.get(index);
            int legSize = ticketSize * leg.getSpreadLegRatio();

            // A single space clears the previous message while keeping the label's height.
            fields.errorLabel.setText(" ");

            if (target == null || target.getLeavesQuantity() == 0 || TargetUtil.isTargetCompleted(target.getOEMessage()))
            {
                fields.errorLabel.setText(TARGET_NO_LONGER_AVAIL);
                isValid = false; // order does not have any open size LEAVES, it's complete
            }
            else
            {
                // new Order may only include current filled quantity + target leaves
                int targetAvailSize = getTargetAvailableSize(target);
                // Example: target quantity 100, leaves 40 and overfill limit 110 give 50
                // available; ticket size 25 with ratio 2 is 50 and passes, while 26 gives 52 and
                // shows the overfill error.
                if (legSize > targetAvailSize)
                {
                    fields.errorLabel.setText(LEG_SIZE_OVERFILL_ERROR);
                    isValid = false;
                }
            }
        }

        // Error text may have changed width, so the panel is laid out and repainted again.
        validate();
        repaint();

        return isValid;
    }

    /**
     * Legs with no order message are not checked at all. Only the increase over the existing order
     * is compared with the target's room: a new leg size of 60 against an original 50 is a rise of
     * 10, which must not exceed the available size.
     */
    private boolean validateOrderSizeTargetSizeChangeTicket()
    {
        boolean isValid = true;
        int ticketSize = getTicketSize();

        for (int index = 0; index < targetLegs.size(); index++)
        {
            UDSTargetLeg leg = targetLegs.get(index);
            NTarget target = leg.getLegTarget();
            TargetFields fields = targetFieldsList.get(index);
            int legSize = ticketSize * leg.getSpreadLegRatio();

            fields.errorLabel.setText(" ");

            if (leg.getLegOEMessage() != null)
            {
                // A completed leg order makes the ticket invalid but writes no error text for that
                // leg.
                if (isLegOrderComplete(leg.getLegOEMessage()))
                {
                    // order does not have any open size LEAVES, it's complete
                    isValid = false;
                }

                // new Order may only include current filled quantity + target leaves
                if (target != null)
                {
                    int legOrigSize = getOrderShares(leg.getLegOEMessage());
                    if (legOrigSize > 0)
                    {
                        int diffSize = legSize - legOrigSize;
                        int targetAvailSize = getTargetAvailableSize(target);
                        // A smaller or equal new size gives diffSize of zero or less and always
                        // passes.
                        if (diffSize > 0 && diffSize > targetAvailSize)
                        {
                            fields.errorLabel.setText(LEG_SIZE_OVERFILL_ERROR);
                            isValid = false;
                        }
                    }
                }
            }
        }

        validate();
        repaint();

        return isValid;
    }

    /**
     * Room left on a target: its leaves plus any overfill allowed beyond the target quantity.
     * Returns 0 for a null or completed target; the long sum is cast to int.
     */
    private static int getTargetAvailableSize(NTarget target)
    {
        int avail = 0;

        if (target != null && !TargetUtil.isTargetCompleted(target.getOEMessage()))
        {
            long leaves = target.getLeavesQuantity();
            long originalQty = target.getTargetQuantity();
            long overfill = target.getSharesWithOverfill() - originalQty;
            avail = (int) (overfill + leaves);
        }

        return avail;
    }

    public static int getOrderShares(OEMessage oeMessage)
    {
        int result = 0;
        if (oeMessage != null)
        {
            // Returns 0 when the message or the field is absent, unlike the -1 used by the other
            // readers.
            OEFieldLong sharesField = oeMessage.getLong(22);
            if (null != sharesField)
            {
                result = sharesField.getInteger();
            }
        }
        return result;
    }

    // completed quantity from field 438, else field 38, else shares minus leaves; -1 if unknown
    private static int getOrderCompletedQuantity(OEMessage oeMessage)
    {
        int completedQty = -1;

        OEField field = oeMessage.findField(438);
        if (field instanceof OEFieldLong)
        {
            completedQty = ((OEFieldLong) field).getInteger();
        }

        if (completedQty == -1)
        {
            field = oeMessage.findField(38);
            if (field instanceof OEFieldLong)
            {
                completedQty = ((OEFieldLong) field).getInteger();
            }
        }

        if (completedQty == -1)
        {
            int orderQty = getOrderShares(oeMessage);
            int leavesQty = getLeavesQuantity(oeMessage);

            // Example: order quantity 100 and leaves 30 give 70 completed. A negative difference
            // leaves the result at -1.
            if (orderQty >= 0 && leavesQty >= 0)
            {
                int calculatedTotal = orderQty - leavesQty;
                if (calculatedTotal >= 0)
                {
                    completedQty = calculatedTotal;
                }
            }
        }

        return completedQty;
    }

    // leaves quantity, falling back to the order shares when absent
    private static int getLeavesQuantity(OEMessage oeMessage)
    {
        int shares = -1;
        int leaves = -1;

        OEField field = oeMessage.findField(22);
        if (field instanceof OEFieldLong)
        {
            shares = ((OEFieldLong) field).getInteger();
        }

        // Starts from the order shares so an absent field 37 falls back to them; when both are
        // absent the result stays -1.
        leaves = shares;
        
        field = oeMessage.findField(37);
        if (field instanceof OEFieldLong)
        {
            leaves = ((OEFieldLong) field).getInteger();
        }

        return leaves;
    }

    private static boolean isLegOrderComplete(OEMessage legOEMessage)
    {
        boolean complete = false;
        if (legOEMessage != null)
        {
            // A missing value counts as not complete.
            Boolean value = legOEMessage.getBooleanValue(714);
            if (value != null)
            {
                complete = value;
            }
        }
        return complete;
    }

    /**
     * For an option whose display string equals its own symbol, the exchange part is stripped via
     * FuturesSpreadUtil; all other symbols use the display string unchanged.
     */
    private static String getSymbolDisplay(SymbolData sd)
    {
        String display = sd.getDisplaySymbolString(false);
        if (sd.isOption())
        {
            String rentazo = sd.getRentazoSymbol();
            if (rentazo.equalsIgnoreCase(display))
            {
                display = FuturesSpreadUtil.getOptionDisplayRemoveExchange(rentazo);
            }
        }
        return display;
    }

    private static Color getSideBgColor(int side)
    {
        LAFOrderColors orderColors = LAFSettings.getOrderColors();
        return orderColors.getTradeButtonBgColor(side);
    }

    private static Color getSideFgColor(int side)
    {
        LAFOrderColors orderColors = LAFSettings.getOrderColors();
        return orderColors.getTradeButtonFgColor(side);
    }

    /**
     * A 1px top matte border in the window border color draws the horizontal rule; the rows it
     * sits in are 1px tall.
     */
    private static JComponent getSeparatorLine()
    {
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, LAFSettings.getWindowBorderColor()));
        return panel;
    }

    private static NLabel getLabel(String text)
    {
        NLabel label = new NLabel(text);
        // Every label here is scaled to 90 percent of the base font size.
        label.setFontSizeAdjustPct(FONT_SIZE_PCT);
        return label;
    }

    private static NLabel getLabelBold(String text)
    {
        NLabel label = new NLabel(text);
        label.setFontStylePct(Font.BOLD, FONT_SIZE_PCT);
        return label;
    }
}
