/*
 * A Swing panel for choosing which tick kinds to load (trade, bid, ask, Form T, ECN, volume only),
 * whether to limit by a tick count or by trailing minutes, whether sizes are divided by 100, and a
 * block-size percentage. The constructor stores the given values, builds the controls through
 * initComponents, then sets the controls from those values. The getters read the controls when
 * called and fall back to the stored values when the text can't be parsed. The time period comes
 * in as seconds, but the field and getTimePeriod both work in whole minutes.
 */
package com.rentazo.fa.view.ts;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.TradeBidAskInfo;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.Util;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;

public class TSOptionsPane extends JPanel {
    /**
     * The bundle and every label string below are resolved once, when the class loads, and shared
     * by all instances.
     */
    private static ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle",
        IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    private static final String TRADE_STRING = theStringBundle.getString("TSOP_Trade");
    private static final String BID_STRING = theStringBundle.getString("TSOP_Bid");
    private static final String ASK_STRING = theStringBundle.getString("TSOP_Ask");
    private static final String FORMT_STRING = theStringBundle.getString("TSOP_FormT");
    private static final String VOLUMEONLY_STRING = theStringBundle.getString("TSOP_VolumeOnly");
    private static final String ECN_TITLE = theStringBundle.getString("TSOP_ECN_Title");
    private static final String ECN_STRING = theStringBundle.getString("TSOP_ECN");
    private static final String NUM_TICKS_STRING = theStringBundle.getString("TSOP_NumTicks");
    private static final String TIME_PERIOD_STRING = theStringBundle.getString("TSOP_TrailingMins");
    private static final String SIZE_DIVIDEBY100_STRING = theStringBundle.getString("TSOP_SizeDivideBy100");
    private static final String BLOCK_SIZE_STRING = theStringBundle.getString("TSOP_BlockSizePercent");
    private static final String BLOCK_SIZE_PERCENT_STRING = theStringBundle.getString("TSOP_PercentOfADV");
    /**
     * The spinner steps by 0.01 within 0.01 to 100, so block percentages keep two decimal places.
     */
    private static final double DEFAULT_PERCENT_INC = .01;
    private static final double DEFAULT_MINVAL_PERCENT = .01;
    private static final double DEFAULT_MAXVAL_PERCENT = 100.;
    private JCheckBox tradeCheckbox = new JCheckBox(TRADE_STRING);
    private JCheckBox bidCheckbox = new JCheckBox(BID_STRING);
    private JCheckBox askCheckbox = new JCheckBox(ASK_STRING);
    private JCheckBox formtCheckbox = new JCheckBox(FORMT_STRING);
    private JCheckBox ecnCheckbox = new JCheckBox(ECN_STRING);
    private JCheckBox volumeOnlyCheckbox = new JCheckBox(VOLUMEONLY_STRING);
    private JCheckBox divBy100Checkbox = new JCheckBox(SIZE_DIVIDEBY100_STRING);
    private JRadioButton rbNumOfTicks;
    private JRadioButton rbTimePeriod;
    private JTextField numOfTicksTF;
    private JTextField timePeriodTF;
    private JSpinner blockPercentSpinner;

    private int numTicks;
    private int timePeriod;
    private double blockPercent;

    public TSOptionsPane(int tradeBidAskFlag, int numTicks, int timePeriod, boolean useTicks, boolean sizeDivideBy100, double blockPercent) {
        super(new BorderLayout());
        this.numTicks = numTicks;
        this.timePeriod = timePeriod;
        // The value is clamped before initComponents builds the SpinnerNumberModel, which throws
        // IllegalArgumentException if its value lies outside min..max. For example, 250 becomes
        // 100 and 0 becomes 0.01.
        this.blockPercent = Math.max(DEFAULT_MINVAL_PERCENT, Math.min(DEFAULT_MAXVAL_PERCENT, blockPercent));

        // The checkboxes are field initializers, but the radio buttons, text fields and spinner
        // are created here, so the setters below must run after this call.
        initComponents();
        // The dialog font is applied after the component tree exists, so it reaches every child
        // built in initComponents.
        View.changeFontStatic(this, LAFSettings.getDialogFont());

        tradeCheckbox.setSelected(TradeBidAskInfo.isTrade(tradeBidAskFlag));
        bidCheckbox.setSelected(TradeBidAskInfo.isBid(tradeBidAskFlag));
        askCheckbox.setSelected(TradeBidAskInfo.isAsk(tradeBidAskFlag));
        formtCheckbox.setSelected(TradeBidAskInfo.isFormT(tradeBidAskFlag));
        ecnCheckbox.setSelected(TradeBidAskInfo.isECNTrade(tradeBidAskFlag));
        volumeOnlyCheckbox.setSelected(TradeBidAskInfo.isForVolumeOnly(tradeBidAskFlag));

        // Both buttons are set explicitly, so exactly one ends up selected whichever way useTicks
        // points.
        rbNumOfTicks.setSelected(useTicks);
        rbTimePeriod.setSelected(!useTicks);
        numOfTicksTF.setText(Integer.toString(numTicks));
        // time period is held in seconds but shown in minutes
        timePeriodTF.setText(Integer.toString(timePeriod / 60));
        divBy100Checkbox.setSelected(sizeDivideBy100);
    }

    /**
     * Reads the blockPercent field for the spinner's starting value, so the constructor must
     * assign it before calling this.
     */
    public void initComponents() {

        rbNumOfTicks = new JRadioButton(NUM_TICKS_STRING, false);
        rbNumOfTicks.setHorizontalAlignment(SwingConstants.LEFT);
        numOfTicksTF = new JTextField();
        numOfTicksTF.setColumns(6);
        rbTimePeriod = new JRadioButton(TIME_PERIOD_STRING, false);
        rbTimePeriod.setHorizontalAlignment(SwingConstants.LEFT);
        timePeriodTF = new JTextField();
        timePeriodTF.setColumns(6);

        // Putting both radio buttons in one group means selecting one deselects the other, so
        // getUseTickCount alone decides tick count versus time.
        ButtonGroup rbLimitGroup = new ButtonGroup();
        rbLimitGroup.add(rbNumOfTicks);
        rbLimitGroup.add(rbTimePeriod);

        JLabel blockPercentLabel = new JLabel(BLOCK_SIZE_STRING);
        blockPercentLabel.setHorizontalAlignment(SwingConstants.LEFT);
        blockPercentSpinner = new JSpinner();
        // Double arguments make the model hold Double values, which getBlockPercent reads back
        // through Number.
        blockPercentSpinner.setModel(new SpinnerNumberModel(blockPercent, DEFAULT_MINVAL_PERCENT, DEFAULT_MAXVAL_PERCENT, DEFAULT_PERCENT_INC));
        NSwingUtils.setSpinnerEditorColumns(blockPercentSpinner, 5);
        JLabel percentLabel = new JLabel(BLOCK_SIZE_PERCENT_STRING);
        percentLabel.setHorizontalAlignment(SwingConstants.LEFT);

        NSwingUtils.clearComponentInsets(tradeCheckbox);
        NSwingUtils.clearComponentInsets(bidCheckbox);
        NSwingUtils.clearComponentInsets(askCheckbox);
        NSwingUtils.clearComponentInsets(formtCheckbox);
        NSwingUtils.clearComponentInsets(ecnCheckbox);
        NSwingUtils.clearComponentInsets(volumeOnlyCheckbox);

        NSwingUtils.clearComponentInsets(rbNumOfTicks);
        NSwingUtils.clearComponentInsets(rbTimePeriod);

        NSwingUtils.clearComponentInsets(divBy100Checkbox);

        // Zero rows with one column stacks the six tick-kind checkboxes vertically, one per row,
        // with 5px gaps.
        JPanel tickTypePanel = new JPanel(new GridLayout(0, 1, 5, 5));
        tickTypePanel.setBorder(BorderFactory.createCompoundBorder(ViewDefaults.getTitleBorder("Load"), BorderFactory.createEmptyBorder(0, 5,
            3, 5)));
        tickTypePanel.add(tradeCheckbox);
        tickTypePanel.add(bidCheckbox);
        tickTypePanel.add(askCheckbox);
        tickTypePanel.add(formtCheckbox);
        tickTypePanel.add(ecnCheckbox);
        tickTypePanel.add(volumeOnlyCheckbox);

        CellConstraints cell = new CellConstraints();
        // Columns are a 5px margin, a left-aligned label column, a 5px gap, the field column and a
        // growing filler. Rows are 2px, the tick row, 5px, the time row and 4px, so cell (2, 2)
        // holds the tick radio button and (4, 4) the minutes field.
        JPanel tickTimePanel = new JPanel(new FormLayout("5px, left:default, 5px, default, 5px:grow", "2px, default, 5px, default, 4px"));
        tickTimePanel.setBorder(ViewDefaults.getTitleBorder(""));
        tickTimePanel.add(rbNumOfTicks, cell.xy(2, 2));
        tickTimePanel.add(numOfTicksTF, cell.xy(4, 2));
        tickTimePanel.add(rbTimePeriod, cell.xy(2, 4));
        tickTimePanel.add(timePeriodTF, cell.xy(4, 4));

        // Label, spinner and percent sign take columns 1, 3 and 5, with 5px gaps and a growing
        // last column that keeps them left-packed.
        JPanel blockPanel = new JPanel(new FormLayout("default, 5px, default, 5px, default, 5px:grow", "default"));
        blockPanel.add(blockPercentLabel, cell.xy(1, 1));
        blockPanel.add(blockPercentSpinner, cell.xy(3, 1));
        blockPanel.add(percentLabel, cell.xy(5, 1));

        JPanel optionPanel = new JPanel(new FormLayout("5px, left:default, 5px:grow", "2px, default, 8px, default, 5px, default, 4px"));
        optionPanel.setBorder(ViewDefaults.getTitleBorder("Options"));
        optionPanel.add(tickTimePanel, cell.xy(2, 2));
        optionPanel.add(divBy100Checkbox, cell.xy(2, 4));
        optionPanel.add(blockPanel, cell.xy(2, 6));

        // The middle column fills and grows, so both sections stretch to the panel's width, and
        // the last row absorbs extra height below them.
        JPanel mainPanel = new JPanel(new FormLayout("5px, fill:default:grow, 5px", "5px, default, 5px, default, 5px:grow"));
        mainPanel.add(tickTypePanel, cell.xy(2, 2));
        mainPanel.add(optionPanel, cell.xy(2, 4));

        setLayout(new BorderLayout());
        add(mainPanel, BorderLayout.CENTER);
    }

    public boolean isSizeDivideBy100() {
        return divBy100Checkbox.isSelected();
    }

    public int getNumTicks() {
        // Starts from the constructor's count. If parsing throws NumberFormatException, the stack
        // trace is printed and that count is returned. No range check is applied to the parsed
        // number.
        int returnNumTicks = numTicks;
        String numTicksString = numOfTicksTF.getText();
        try {
            returnNumTicks = Util.parseInt(numTicksString);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return returnNumTicks;
    }

    /**
     * Returns the number typed in the field, which is shown in minutes. If parsing throws, it
     * falls back to the constructor's value, converted from seconds to minutes like the field.
     */
    public int getTimePeriod() {
        // The fallback uses integer division, so 90 seconds from the constructor is returned as 1
        // minute.
        int returnTimePeriod = timePeriod / 60;
        String timePeriodString = timePeriodTF.getText();
        try {
            returnTimePeriod = Util.parseInt(timePeriodString);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return returnTimePeriod;
    }

    /**
     * True means the tick count limits the load; false means the trailing time period does.
     */
    public boolean getUseTickCount() {
        return rbNumOfTicks.isSelected();
    }

    public double getBlockPercent() {
        // Starts from the clamped constructor value and is replaced only when the spinner holds a
        // Number. JSpinner.getValue returns the model's value, so text typed into the editor but
        // not yet committed is not reflected.
        double returnBlockPercent = blockPercent;
        Object blockPercentObj = blockPercentSpinner.getValue();
        if (blockPercentObj instanceof Number) {
            returnBlockPercent = ((Number) blockPercentObj).doubleValue();
        }
        return returnBlockPercent;
    }

    public int getTradeBidAskFlag() {
        // Each selected checkbox ORs in its own bit: trade 0x0001, bid 0x0008, ask 0x0010, Form T
        // 0x0020, ECN 0x0040, volume only 0x0400. For example, trade plus ask gives 0x0011, and
        // with nothing selected the result is 0.
        int returnFlag = 0x0000;
        if (tradeCheckbox.isSelected()) {
            returnFlag |= 0x0001;
        }
        if (bidCheckbox.isSelected()) {
            returnFlag |= 0x0008;
        }
        if (askCheckbox.isSelected()) {
            returnFlag |= 0x0010;
        }
        if (formtCheckbox.isSelected()) {
            returnFlag |= 0x0020;
        }
        if (ecnCheckbox.isSelected()) {
            returnFlag |= 0x0040;
        }
        if (volumeOnlyCheckbox.isSelected()) {
            returnFlag |= 0x0400;
        }
        return returnFlag;
    }
}
