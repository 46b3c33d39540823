package com.rentazo.fa.view.oe.mls.strategy;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oc.OptionData;
import com.rentazo.fa.data.oc.OptionDataAD;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.ntarget.NTarget;
import com.rentazo.fa.data.syntheticSymbol.multileg.FxRateSubscriber;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.MultiLegSpread;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.jpm.JPMMLSConstants;
import com.rentazo.fa.view.common.ui.NColoredButton;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.mls.MLSTargetLegData;
import com.rentazo.fa.view.oe.mls.MLSTargetManager;
import com.rentazo.fa.view.oe.mls.MLSTicketView;
import com.rentazo.fa.view.oe.pairs.AbstractMultiLegTicket;
import com.rentazo.fa.view.oe.pairs.PairsLeg;
import com.rentazo.fa.view.oe.pairs.PairsMktDataListener;
import com.rentazo.util.ScaleUtil;
import com.rentazo.util.Util;
import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ChangeListener;

public class JPMMLSBaseStrategyTicket extends AbstractMultiLegTicket
        implements PairsMktDataListener, ChangeListener,
        FxRateSubscriber.Listener,
        JPMMLSConstants {
    protected MLSTargetSummaryPanel targetSummaryPanel;
    protected MLSTargetManager targetManager = null;

    protected MultiLegSpread spread;

    protected NColoredButton buySellButton;

    protected void loadTargets(List<MLSTargetLegData> targetLegs) {
        if(targetSummaryPanel != null &&
           targetLegs != null &&
           spread != null) {
            // Assumes targetLegs holds at least one entry per spread leg and that each has a
            // target; a shorter list throws IndexOutOfBoundsException.
            for(int i = 0; i < spread.getLegCount(); i++) {
                MLSTargetLegData targetLeg = targetLegs.get(i);
                NTarget target = targetLeg.getLegTarget();
                OEMessage targetMessage = target.getOEMessage();

                // Set reference id
                getAttr(i, "<html>Ref ID</html>").setValue(target.getUserRefID());

                // Option and underlier position values from the target
                if(isOptionsTicket()) {
                    int oeValue = target.getOptionPosition();
    
                    // -1 is treated as no option position on the target, so the ticket field keeps
                    // its current value.
                    if(oeValue != -1) {
                        if(getAttr(i, "<html>Option<br />Pos</html>") != null) {
                            getAttr(i, "<html>Option<br />Pos</html>").setValueFromOE(oeValue, false);
                        }
                    }
    
                    OEField field =
                            targetMessage.getOEField(395);
                    // When the target message lacks this field, the underlier position is left as
                    // is.
                    if(field != null) {
                        if(getAttr(i, "<html>Underlier<br />Pos</html>") != null) {
                            oeValue = field.getDataAsInt();
                            getAttr(i, "<html>Underlier<br />Pos</html>").setValueFromOE(oeValue,
                                                                           false);
                        }
                    }
                }
                // false marks an initial load rather than an update from the target.
                targetSummaryPanel.loadTargetInfo(targetLeg, false);
            }

            // The manager is only created for a non-empty list, and updateTarget relies on it, so
            // updateTarget must not run before targets have been loaded.
            if(targetLegs.size() > 0) {
                targetManager = new MLSTargetManager((MLSTicketView)ticketView, targetLegs);
            }
        }
    }


    @Override
	public void updateTarget(MLSTargetLegData legData) {
        targetSummaryPanel.loadTargetInfo(legData, true);
        final int legSize = getAttr(legData.getLegIndex(), "Qty").getIntegerValue();
        boolean isLegValid = targetManager.validateOrderSizeTargetSize(legSize, legData);
        targetSummaryPanel.
                targetLegErrorLabel[legData.getLegIndex()].
                setText(isLegValid ? "" :
                        legData.getErrorMessage());

        // Runs after the error label is set so the send button reflects this leg's new state.
        checkEnableSend();
    }

    @Override
	public MLSTargetLegData getTargetLegData(int legIndex) {
        return targetSummaryPanel.getTargetLegData(legIndex);
    }

    /**
     * Enables the buy/sell button only when every target row has an empty error label. One error
     * anywhere disables it.
     */
    private void checkEnableSend()  {
        boolean enable = true;
        for(int i = 0; i < targetSummaryPanel.getTargetCount(); i++) {
            if(!Util.isEmpty(targetSummaryPanel.targetLegErrorLabel[i].getText(), true)) {
                enable = false;
                break;
            }
        }
        buySellButton.setEnabled(enable);
    }


    /**
     * targetNum sets how many target rows the panel builds.
     */
    protected MLSTargetSummaryPanel getMLSTargetsPanel(int targetNum) {
        final MLSTargetSummaryPanel targetsPanel = new MLSTargetSummaryPanel(targetNum);
        final JScrollPane scrollpane = new JScrollPane(targetsPanel);
        scrollpane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        scrollpane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        scrollpane.setBorder(BorderFactory.createEmptyBorder());
        return targetsPanel;
    }


    /**
     * Shows one read-only row per target leg. The label arrays are sized once to targetCount, so
     * leg indexes must stay below it.
     */
    protected class MLSTargetSummaryPanel extends JPanel {
        private List<MLSTargetLegData> legDatas = new ArrayList<MLSTargetLegData>();

        private int targetCount = 0;
        private JLabel[] targetLegSideField;
        private JLabel[] targetLegSymbolField;
        private JLabel[] targetLegSizeField;
        private JLabel[] targetLegLeavesField;
        private JLabel[] targetLegPriceField;
        private JLabel[] targetLegRefIdField;
        private JLabel[] targetLegErrorLabel;

        protected MLSTargetSummaryPanel(final int targetCount) {
            super();
            this.targetCount = targetCount;
            initComponents();
        }


        /**
         * Component columns are 1-based and sit at the even indices (2, 6, 8 ... 26), with spacers
         * between. Column 4 is left empty. Adding or removing a spec entry shifts every cell.xy
         * column below.
         */
        private void initComponents() {
            final String colSpec = "5dlu, " + // Margin
                    "default, " + // Target,
                    "4dlu, " + // padding
                    "default, " + // unused
                    "1dlu, " + // padding
                    "default, " + // Buy/sell
                    "4dlu, " + // padding
                    "default, " + // Symbol
                    "4dlu, " + // padding
                    "default, " + // Size label
                    "1dlu, " + // padding
                    "fill:[10dlu,default], " + // Size field
                    "4dlu, " + // padding
                    "default, " + // Leaves label
                    "1dlu, " + // padding
                    "fill:[5dlu,default], " + // Leaves field
                    "4dlu, " + // padding
                    "default, " + // Price label
                    "1dlu, " + // padding
                    "fill:[10dlu,default], " + // Price field
                    "4dlu, " + // padding
                    "default, " + // Ref ID label
                    "1dlu, " + // padding
                    "default, " + // Ref ID field
                    "5dlu, " + // Padding - margin
                    "fill:default:grow, " + // Error label
                    "5dlu";     // Margin

            // Row 1 is a 5px top margin, so target i lands on row i + 2.
            final String rowSpec = "5px";
            int row = 0;
            // Pads legDatas with nulls so getTargetLegData and loadTargetInfo can index every
            // target row.
            checkLegDataListSize(targetCount);
            targetLegSideField = new JLabel[targetCount];
            targetLegSymbolField = new JLabel[targetCount];
            targetLegSizeField = new JLabel[targetCount];
            targetLegLeavesField = new JLabel[targetCount];
            targetLegPriceField = new JLabel[targetCount];
            targetLegRefIdField = new JLabel[targetCount];
            targetLegErrorLabel = new JLabel[targetCount];
            FormLayout layout = new FormLayout(colSpec, rowSpec);

            setLayout(layout);
            CellConstraints cell = new CellConstraints();

            for(int i = 0; i < targetCount; i++) {
                layout.appendRow(RowSpec.decode("default"));
                row = layout.getRowCount();
                JLabel targetLeg =
                        new JLabel("Target " + (i + 1));
                JLabel targetLegSizeLabel = new JLabel("TgtQty:");
                JLabel targetLegLeavesLabel = new JLabel("TgtLvsQty:");
                JLabel targetLegPriceLabel = new JLabel("TgtPx:");
                JLabel targetLegRefIdLabel = new JLabel("TgtRefID:");

                targetLegSideField[i] = new JLabel();
                targetLegSymbolField[i] = new JLabel();
                targetLegSizeField[i] = new JLabel();
                targetLegLeavesField[i] = new JLabel();
                targetLegPriceField[i] = new JLabel();
                targetLegRefIdField[i] = new JLabel();
                targetLegErrorLabel[i] = new JLabel();
                targetLegErrorLabel[i].setForeground(Color.MAGENTA);
                targetLegSideField[i].setForeground(LAFSettings.getReadOnlyLabelColor());
                targetLegSymbolField[i].setForeground(LAFSettings.getReadOnlyLabelColor());
                targetLegSizeField[i].setForeground(LAFSettings.getReadOnlyLabelColor());
                targetLegLeavesField[i].setForeground(LAFSettings.getReadOnlyLabelColor());
                targetLegPriceField[i].setForeground(LAFSettings.getReadOnlyLabelColor());
                targetLegRefIdField[i].setForeground(LAFSettings.getReadOnlyLabelColor());
                NSwingUtils.setOpaque(targetLegSideField[i], true);
                int insetLR = ScaleUtil.deriveSize(3);
                targetLegSideField[i].setBorder(BorderFactory.createEmptyBorder(0, insetLR, 0, insetLR));

                add(targetLeg,
                    cell.xy(2, row));
                add(targetLegSideField[i], cell.xy(6, row));
                add(targetLegSymbolField[i], cell.xy(8, row));
                add(targetLegSizeLabel, cell.xy(10, row));
                add(targetLegSizeField[i], cell.xy(12, row));
                add(targetLegLeavesLabel, cell.xy(14, row));
                add(targetLegLeavesField[i], cell.xy(16, row));
                add(targetLegPriceLabel, cell.xy(18, row));
                add(targetLegPriceField[i], cell.xy(20, row));
                add(targetLegRefIdLabel, cell.xy(22, row));
                add(targetLegRefIdField[i], cell.xy(24, row));
                add(targetLegErrorLabel[i], cell.xy(26, row));
            }

            // Bottom margin, matching the top one.
            layout.appendRow(RowSpec.decode("5px"));
        }


        /**
         * Stores the leg data and fills its row. A null target updates only the stored data. A
         * legIndex at or beyond targetCount grows legDatas but then fails on the label arrays.
         */
        protected void loadTargetInfo(MLSTargetLegData legData, boolean isUpdate) {
            int legIndex = legData.getLegIndex();
            // List.set needs the index to exist already, so the list is padded with nulls first.
            checkLegDataListSize(legIndex + 1);
            legDatas.set(legIndex, legData);
            NTarget target = legData.getLegTarget();

            if(target != null) {
                targetLegSideField[legIndex].setText(target.getSideString());
                targetLegSymbolField[legIndex].setText(target.toString());
                targetLegSizeField[legIndex].setText(Integer.toString(target.getOrderQty()));
                targetLegLeavesField[legIndex].setText(Integer.toString(target.getLeavesQuantity()));
                targetLegSideField[legIndex].setBackground(LAFSettings.getOrderColors().getTradeButtonBgColor(target.getSide()));
                targetLegSideField[legIndex].setForeground(LAFSettings.getOrderColors().getTradeButtonFgColor(target.getSide()));
                double price = target.getPrice();
                // A price within 5e-9 of zero is treated as a market order and shown as "MKT".
                boolean targetIsMKT = price > -0.000000005 && price < 0.000000005;

                String priceStr = "MKT";

                if(!targetIsMKT) {
                    SymbolData symbolData = target.getSymbolData();
                    // Formatting needs the server and display price bases, so a missing or
                    // temporary SymbolData leaves the price cell blank instead.
                    if(symbolData != null && !target.isTmpSymbolData()) {
                        priceStr =
                                NumberFormatUtil.roundDoubleToDollarDisplay(price,
                                                                            symbolData.
                                                                            getServerPriceBase(),
                                                                            symbolData.
                                                                            getDisplayPriceBase());
                    } else {
                        priceStr = "   ";
                    }
                }
                targetLegPriceField[legIndex].setText(priceStr);
                targetLegRefIdField[legIndex].setText(target.getUserRefID());
            }
            // Label widths change with the new text, so the layout is revalidated.
            validate();
        }


        /**
         * Grows the list with null entries up to sizeNeeded. It never shrinks.
         */
        private void checkLegDataListSize(final int sizeNeeded) {
            while(legDatas.size() < sizeNeeded) {
                legDatas.add(null);
            }
        }

        protected int getTargetCount() {
            return this.targetCount;
        }

        /**
         * Returns null for indexes that were never loaded or lie beyond the list.
         */
        protected MLSTargetLegData getTargetLegData(final int legIndex) {
            return legIndex < legDatas.size() ? legDatas.get(legIndex) : null;
        }
    }

    @Override
	public boolean isLegLimitField(final String name) {
        final String legLimitName1 = "<html>Limit<br />Price</html>";
        final String legLimitName2 = "<html>Price<br />Constraint</html>";
        final String legLimitName1b = legLimitName1.replace("<html>", "").replace("</html>", "").replace("<br />", " ");
        final String legLimitName2b = legLimitName2.replace("<html>", "").replace("</html>", "").replace("<br />", " ");

        return legLimitName1.equals(name) || legLimitName1b.equals(name) ||
               legLimitName2.equals(name) || legLimitName2b.equals(name);
    }

    /**
     * Returns null when there is no model or no leg at legIndex.
     */
    private SymbolData getLegSymbolData(final int legIndex) {
        SymbolData sd = null;

        if(getModel() != null) {
            final PairsLeg leg = getModel().getLeg(legIndex);

            if(leg != null) {
                sd = leg.getSymbolData();
            }
        }

        return sd;
    }

    /**
     * Returns null when sd is null or carries no option attribute.
     */
    private OptionData getLegOptionData(final SymbolData sd) {
        OptionData optionData = null;

        if(sd != null) {
            final OptionDataAD optionsAD =
                    (OptionDataAD)sd.getAttribute(3868);

            if(optionsAD != null) {
                optionData = (OptionData)optionsAD.getValue();
            }
        }

        return optionData;
    }

}
