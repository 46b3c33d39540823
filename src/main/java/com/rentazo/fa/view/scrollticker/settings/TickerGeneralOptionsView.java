/*
 * Swing panel for editing the ticker's general settings: type, scroll direction, style with its
 * trade filters, speed, frame rate, and a toggle that shows an advanced panel. The constructor
 * builds every component in init and then fills them in loadGeneralSettings from the
 * TickerSettingsData held by the parent frame. saveGeneralSettings later writes the component
 * state back into that same object, and both methods hand the advanced part to
 * AdvancedDisplayPanel. Each radio button's action command is its own label, so saving maps the
 * selected label back to the stored integer codes 0 and 1. Listeners on the filter checkboxes and
 * the type buttons keep the style choice and the enabled state consistent while the user edits.
 */
package com.rentazo.fa.view.scrollticker.settings;

import com.rentazo.fa.data.USNumberFormatUtil;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.ScrollTickerLangBundle;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.fa.view.scrollticker.data.TickerSettingsData;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.Util;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;

public class TickerGeneralOptionsView extends JPanel {

    /**
     * Supplies nearly all the label and title strings below. It must stay above the constants that
     * read it, because static initializers run in text order.
     */
    private static ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle",
                                                                                        IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    /**
     * Supplies the speed slider's five tick labels and the text after the trade size field.
     */
    public static final ResourceHandler tickerBundle = Resource.getResource(ScrollTickerLangBundle.class);
    protected static final String TICKER_TYPE_TITLE = theStringBundle.getString("STS_TYPE_TITLE");
    protected static final String TICKER_DIRECTION_TITLE = theStringBundle.getString("STS_DIRECTION_TITLE");
    protected static final String TICKER_STYLE_TITLE = theStringBundle.getString("STS_STYLE_TITLE");
    protected static final String TICKER_PERFORMANCE_TITLE = theStringBundle.getString("STS_PERFORMANCE_TITLE");
    protected static final String TICKER_PERFORMANCE_LESS = theStringBundle.getString("STS_PERFORMANCE_LESS");
    protected static final String TICKER_PERFORMANCE_MORE = theStringBundle.getString("STS_PERFORMANCE_MORE");
    protected static final String PRICE_LABEL_STRING = theStringBundle.getString("STS_PRICE_LABEL");
    protected static final String NEWS_LABEL_STRING = theStringBundle.getString("STS_NEWS_LABEL");
    protected static final String LTOR_LABEL_STRING = theStringBundle.getString("STS_LTOR_LABEL");
    protected static final String RTOL_LABEL_STRING = theStringBundle.getString("STS_RTOL_LABEL");
    protected static final String VERTICAL_LABEL_STRING = theStringBundle.getString("STS_VERTICAL_LABEL");
    protected static final String CYCLE_SYM_LABEL = theStringBundle.getString("STS_CYCLE_LABEL");
    protected static final String FILTER_TRADES_LABEL = theStringBundle.getString("STS_FILTER_LABEL");
    protected static final String GREATER_THAN_SIZE_LABEL = theStringBundle.getString("STS_GREATER_LABEL");
    protected static final String NEW_HIGH_LABEL = theStringBundle.getString("STS_HIGH_LABEL");
    protected static final String NEW_LOW_LABEL = theStringBundle.getString("STS_LOW_LABEL");
    protected static final String PERFORMANCE_LABEL = theStringBundle.getString("STS_PERFORMANCE_LABEL");
    protected static final String SLOWER_LABEL = theStringBundle.getString("STS_SLOWER_LABEL");
    protected static final String FASTER_LABEL = theStringBundle.getString("STS_FASTER_LABEL");
    /**
     * ADVANCED_CLOSED and ADVANCED_OPEN read the same key. Only ADVANCED_CLOSED is used, as the
     * toggle's text, so the text stays the same in both toggle states.
     */
    protected static final String ADVANCED_CLOSED = theStringBundle.getString("STS_ADVANCED");
    protected static final String ADVANCED_OPEN = theStringBundle.getString("STS_ADVANCED");

    /**
     * Passed to setScrollOffset on the trade size field.
     */
    private static final int SCROLL_OFFSET = 200;

    private static final String SLOWEST = tickerBundle.getString("speedSlowest");
    private static final String SLOWER = tickerBundle.getString("speedSlower");
    private static final String NORMAL = tickerBundle.getString("speedNormal");
    private static final String FASTER = tickerBundle.getString("speedFaster");
    private static final String FASTEST = tickerBundle.getString("speedFastest");
    private static final String MULTIPLY_LABEL = tickerBundle.getString("multiply");

    /**
     * Trade filter checkboxes. Checking any of them selects the filter-trades style, and
     * unchecking the last one falls back to cycle symbols.
     */
    protected JCheckBox tradeSizeGreaterCB;
    protected JCheckBox newHighCB;
    protected JCheckBox newLowCB;

    /**
     * Each radio button's action command equals its label, and saveGeneralSettings compares
     * against those labels to find the integer code to store.
     */
    protected JRadioButton priceRButton;
    protected JRadioButton newsRButton;
    protected JRadioButton LtoRRButton;
    protected JRadioButton RtoLRButton;
    protected JRadioButton cycleRButton;
    protected JRadioButton filterTradesRButton;
    /**
     * speedSlider covers -10 to 10 around a normal speed of 0. framesSlider covers 30 to 250.
     */
    protected JSlider speedSlider;
    protected JSlider framesSlider;

    protected JTextField tradeSizeTF;

    protected JLabel multiplyLabel;

    protected ButtonGroup typeButtonGroup;
    protected ButtonGroup directionButtonGroup;
    protected ButtonGroup cycleButtonGroup;
    /**
     * Owns the TickerSettingsData that this view reads and writes directly. It also supplies the
     * frame handed to the advanced panel and is repacked when that panel is shown or hidden.
     */
    protected TickerOptionsParentFrame parent;
    protected JToggleButton jtbAdvancedSettings;
    protected AdvancedDisplayPanel advSettingsPanel;
    protected Dimension parentDim;

    /**
     * The parent must be assigned first because loading reads from it. init must run before
     * loadGeneralSettings, which dereferences the components that init creates.
     */
    public TickerGeneralOptionsView(TickerOptionsParentFrame parent) {
        this.parent = parent;

        init();
        loadGeneralSettings();
    }

    /**
     * Loads the general setting into the view components
     */
    public void loadGeneralSettings() {
        // Every stored value is read up front and then pushed into the components. Unknown codes
        // fall back to the first option of each group.
        TickerSettingsData tsd = parent.getTickerSettingsData();
        int type = tsd.getTickerType();
        int direction = tsd.getTickerDirection();
        int style = tsd.getTickerStyle();
        int tradeSize = tsd.getTradeSize();
        boolean showNewHigh = tsd.isShowNewHighSymbols();
        boolean showNewLow = tsd.isShowNewLowSymbols();
        boolean showSizeGreater = tsd.isShowSizeGreaterThanTrades();
        double speedValue = tsd.getTickerSpeed();
        int fpsValue = tsd.getTickerFrames();

        // Type: 0 = price, 1 = news
        switch (type) {
            // setSelected does not fire ActionListeners, so the news case calls updateGUIEnableds
            // itself to disable the price controls. The price case needs no call because new
            // components start enabled. A stored type of 7 takes the default branch and shows
            // price.
            case 0:
                priceRButton.setSelected(true);
                break;
            case 1:
                newsRButton.setSelected(true);
                updateGUIEnableds();
                break;
            default:
                priceRButton.setSelected(true);
                break;
        }

        // Direction: 0 = left to right, 1 = right to left
        switch (direction) {
            case 0:
                LtoRRButton.setSelected(true);
                break;
            case 1:
                RtoLRButton.setSelected(true);
                break;
            default:
                LtoRRButton.setSelected(true);
                break;
        }

        // Style: 0 = cycle symbols, 1 = filter trades
        switch (style) {
            case 0:
                cycleRButton.setSelected(true);
                break;
            case 1:
                filterTradesRButton.setSelected(true);
                break;
            default:
                cycleRButton.setSelected(true);
                break;
        }

        tradeSizeTF.setText(Integer.toString(tradeSize));
        tradeSizeGreaterCB.setSelected(showSizeGreater);
        newHighCB.setSelected(showNewHigh);
        newLowCB.setSelected(showNewLow);

        // The stored speed is a double and is truncated toward zero, so 2.9 becomes 2 and -2.9
        // becomes -2. The slider model clamps out-of-range values, so a stored frame rate of 500
        // shows as 250. Snap to ticks applies only to user drags, not to these calls.
        speedSlider.getModel().setValue((int) speedValue);
        framesSlider.getModel().setValue(fpsValue);

        advSettingsPanel.loadSettings(parent.getParentILFrame());
    }

    /**
     * Saves the general setting from the view components
     */
    public void saveGeneralSettings() {

        // getSelection is non-null here because loadGeneralSettings selects one button in every
        // group. Matching ignores case. If neither label matches, the stored type is left
        // unchanged.
        String typeActionCommand = typeButtonGroup.getSelection().getActionCommand();

        if (typeActionCommand.equalsIgnoreCase(PRICE_LABEL_STRING)) {
            parent.getTickerSettingsData().setTickerType(0);
        } else if (typeActionCommand.equalsIgnoreCase(NEWS_LABEL_STRING)) {
            parent.getTickerSettingsData().setTickerType(1);
        }

        // A null action command falls back to left to right (0). The same pattern is used for
        // style below, with cycle symbols (0) as the fallback.
        String directionActionCommand = directionButtonGroup.getSelection().getActionCommand();

        if (directionActionCommand != null) {
            if (directionActionCommand.equalsIgnoreCase(LTOR_LABEL_STRING)) {
                parent.getTickerSettingsData().setTickerDirection(0);
            } else if (directionActionCommand.equalsIgnoreCase(RTOL_LABEL_STRING)) {
                parent.getTickerSettingsData().setTickerDirection(1);
            }
        } else { // Default direction is left to right
            parent.getTickerSettingsData().setTickerDirection(0);
        }

        // Style
        String styleActionCommand = cycleButtonGroup.getSelection().getActionCommand();

        if (styleActionCommand != null) {
            if (styleActionCommand.equalsIgnoreCase(CYCLE_SYM_LABEL)) {
                parent.getTickerSettingsData().setTickerStyle(0);
            } else if (styleActionCommand.equalsIgnoreCase(FILTER_TRADES_LABEL)) {
                parent.getTickerSettingsData().setTickerStyle(1);
            }
        } else { // Default style is Cycle Symbols
            parent.getTickerSettingsData().setTickerStyle(0);
        }

        // get the trade size
        int tradeSizeValue = 0;
        String tradeSizeString = tradeSizeTF.getText().trim();

        if (tradeSizeString.length() > 0) {
            tradeSizeValue = USNumberFormatUtil.parseInt(tradeSizeString);
        }

        parent.getTickerSettingsData().setTradeSize(tradeSizeValue);
        parent.getTickerSettingsData().setShowSizeGreaterThanTrades(tradeSizeGreaterCB.isSelected());
        parent.getTickerSettingsData().setShowNewHighSymbols(newHighCB.isSelected());
        parent.getTickerSettingsData().setShowNewLowSymbols(newLowCB.isSelected());
        // The slider's int value is widened to the double speed field, so a slider at -5 stores
        // -5.0.
        parent.getTickerSettingsData().setTickerSpeed(speedSlider.getModel().getValue());
        parent.getTickerSettingsData().setTickerFrames(framesSlider.getModel().getValue());

        // The advanced panel saves its own settings through the same frame it loaded from.
        advSettingsPanel.saveSettings(parent.getParentILFrame());
    }


    /**
     * Initializes the view components
     */
    protected void init() {
        // The options column goes on the west side and the advanced panel on the east. The
        // advanced panel stays hidden until the toggle is selected, and the parent is repacked
        // whenever its visibility changes.
        setLayout(new BorderLayout());
        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
        mainPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        // Create the type panel
        JPanel typePanel = new JPanel();
        typePanel.setLayout(new BoxLayout(typePanel, BoxLayout.X_AXIS));
        typePanel.setBorder(ViewDefaults.getTitleBorder(TICKER_TYPE_TITLE));
        priceRButton = new JRadioButton(PRICE_LABEL_STRING);
        newsRButton = new JRadioButton(NEWS_LABEL_STRING);
        priceRButton.setActionCommand(PRICE_LABEL_STRING);
        newsRButton.setActionCommand(NEWS_LABEL_STRING);
        typeButtonGroup = new ButtonGroup();
        typeButtonGroup.add(priceRButton);
        typeButtonGroup.add(newsRButton);
        // Only user clicks reach these listeners. Each one re-runs updateGUIEnableds so the
        // price-only controls follow the selected type.
        priceRButton.addActionListener(new TickerTypeActionListener());
        newsRButton.addActionListener(new TickerTypeActionListener());
        typePanel.add(Box.createHorizontalGlue());
        typePanel.add(priceRButton);
        typePanel.add(Box.createHorizontalGlue());
        typePanel.add(newsRButton);
        typePanel.add(Box.createHorizontalGlue());

        // Create the direction panel
        JPanel directionPanel = new JPanel();
        directionPanel.setLayout(new BoxLayout(directionPanel, BoxLayout.X_AXIS));
        directionPanel.setBorder(ViewDefaults.getTitleBorder(TICKER_DIRECTION_TITLE));
        LtoRRButton = new JRadioButton(LTOR_LABEL_STRING);
        RtoLRButton = new JRadioButton(RTOL_LABEL_STRING);
        LtoRRButton.setActionCommand(LTOR_LABEL_STRING);
        RtoLRButton.setActionCommand(RTOL_LABEL_STRING);
        directionButtonGroup = new ButtonGroup();
        directionButtonGroup.add(LtoRRButton);
        directionButtonGroup.add(RtoLRButton);
        directionPanel.add(Box.createHorizontalGlue());
        directionPanel.add(LtoRRButton);
        directionPanel.add(Box.createHorizontalGlue());
        directionPanel.add(RtoLRButton);
        directionPanel.add(Box.createHorizontalGlue());

        // Create the style panel
        cycleRButton = new JRadioButton(CYCLE_SYM_LABEL);
        filterTradesRButton = new JRadioButton(FILTER_TRADES_LABEL);
        cycleRButton.setActionCommand(CYCLE_SYM_LABEL);
        filterTradesRButton.setActionCommand(FILTER_TRADES_LABEL);
        cycleButtonGroup = new ButtonGroup();
        cycleButtonGroup.add(cycleRButton);
        cycleButtonGroup.add(filterTradesRButton);

        JPanel stylePanel = new JPanel();
        stylePanel.setLayout(new BoxLayout(stylePanel, BoxLayout.Y_AXIS));
        stylePanel.setBorder(ViewDefaults.getTitleBorder(TICKER_STYLE_TITLE));

        JPanel cyclePanel = new JPanel();
        cyclePanel.setLayout(new BoxLayout(cyclePanel, BoxLayout.X_AXIS));
        // Range -10 to 10, starting at 0. With minor ticks every 1 and snapping on, a drag always
        // settles on an integer step. Text labels sit at -10, -5, 0, 5 and 10.
        speedSlider = new JSlider(JSlider.HORIZONTAL, -10, 10, 0);

        speedSlider.setMinorTickSpacing(1);
        speedSlider.setMajorTickSpacing(5);
        speedSlider.setSnapToTicks(true);
        Hashtable<Integer,JLabel> labelTable = new Hashtable<Integer, JLabel>();
        labelTable.put(-10, new JLabel(SLOWEST));
        labelTable.put(-5, new JLabel(SLOWER));
        labelTable.put(0, new JLabel(NORMAL));
        labelTable.put(5, new JLabel(FASTER));
        labelTable.put(10, new JLabel(FASTEST));
        speedSlider.setFont(LAFSettings.getDialogFont());
        speedSlider.setLabelTable(labelTable);
        speedSlider.setPaintTicks(true);
        speedSlider.setPaintLabels(true);

        // Range 30 to 250, starting at 30. Major tick spacing 73 draws ticks at 30, 103, 176 and
        // 249, and snapping pulls a drag onto one of these. No labels are painted on the slider.
        // Plain labels are placed beside it in the performance row instead.
        framesSlider = new JSlider(JSlider.HORIZONTAL, 30, 250, 30);

        framesSlider.setMajorTickSpacing(73);
        framesSlider.setSnapToTicks(true);
        Hashtable<Integer,JLabel> framesLabelTable = new Hashtable<Integer, JLabel>();
        framesLabelTable.put(30, new JLabel(TICKER_PERFORMANCE_LESS));
        framesLabelTable.put(250, new JLabel(TICKER_PERFORMANCE_MORE));
        framesSlider.setPaintTicks(true);
        framesSlider.setPaintLabels(false);
        // The preferred size keeps the slider narrow, at 75 by 18 pixels, inside the horizontal
        // BoxLayout row.
        framesSlider.setPreferredSize(new Dimension(75, 18));

        cyclePanel.add(cycleRButton);
        cyclePanel.add(speedSlider);

        JPanel filterTradesPanel = new JPanel();
        filterTradesPanel.setLayout(new BoxLayout(filterTradesPanel, BoxLayout.X_AXIS));
        filterTradesPanel.add(filterTradesRButton);
        filterTradesPanel.add(Box.createHorizontalGlue());

        JPanel subPanel1 = new JPanel();
        subPanel1.setLayout(new BoxLayout(subPanel1, BoxLayout.X_AXIS));
        tradeSizeGreaterCB = new JCheckBox(GREATER_THAN_SIZE_LABEL);
        // Checking this box forces the filter-trades style. Unchecking it returns to cycle symbols
        // only when no other filter is still checked. For example, with new high also checked, the
        // style stays filter trades. The new high and new low listeners below follow the same
        // rule.
        tradeSizeGreaterCB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (tradeSizeGreaterCB.isSelected()) {
                    filterTradesRButton.setSelected(true);
                } else {
                    if (!isAnyFilterSelected()) {
                        cycleRButton.setSelected(true);
                    }
                }
            }
        });

        // Four columns wide. The minimum size is pinned to the preferred size so the BoxLayout row
        // cannot shrink the field below its column width.
        tradeSizeTF = new JTextField(4);
        tradeSizeTF.setHorizontalAlignment(JTextField.CENTER);
        tradeSizeTF.setMinimumSize(tradeSizeTF.getPreferredSize());
        tradeSizeTF.setScrollOffset(SCROLL_OFFSET);
        multiplyLabel = new JLabel(MULTIPLY_LABEL);
        subPanel1.add(Box.createHorizontalStrut(20));
        subPanel1.add(tradeSizeGreaterCB);
        subPanel1.add(tradeSizeTF);
        subPanel1.add(Box.createHorizontalStrut(5));
        subPanel1.add(multiplyLabel);
        subPanel1.add(Box.createHorizontalStrut(35));

        JPanel subPanel2 = new JPanel();
        subPanel2.setLayout(new BoxLayout(subPanel2, BoxLayout.X_AXIS));
        newHighCB = new JCheckBox(NEW_HIGH_LABEL);
        // Same rule as the trade size filter. A checked filter selects filter trades, and the last
        // one unchecked restores cycle symbols.
        newHighCB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (newHighCB.isSelected()) {
                    filterTradesRButton.setSelected(true);
                } else {
                    if (!isAnyFilterSelected()) {
                        cycleRButton.setSelected(true);
                    }
                }
            }
        });
        subPanel2.add(Box.createHorizontalStrut(20));
        subPanel2.add(newHighCB);
        subPanel2.add(Box.createHorizontalGlue());

        JPanel subPanel3 = new JPanel();
        subPanel3.setLayout(new BoxLayout(subPanel3, BoxLayout.X_AXIS));
        newLowCB = new JCheckBox(NEW_LOW_LABEL);

        // Same rule as the other two filters, applied to the new low checkbox.
        newLowCB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (newLowCB.isSelected()) {
                    filterTradesRButton.setSelected(true);
                } else {
                    if (!isAnyFilterSelected()) {
                        cycleRButton.setSelected(true);
                    }
                }
            }
        });
        subPanel3.add(Box.createHorizontalStrut(20));
        subPanel3.add(newLowCB);
        subPanel3.add(Box.createHorizontalGlue());

        JPanel performancePanel = new JPanel();
        performancePanel.setLayout(new BorderLayout());
        performancePanel.setBorder(ViewDefaults.getTitleBorder(TICKER_PERFORMANCE_TITLE));

        JPanel subPanel4 = new JPanel();
        subPanel4.setLayout(new BoxLayout(subPanel4, BoxLayout.X_AXIS));
        subPanel4.add(Box.createHorizontalGlue());
        subPanel4.add(new JLabel(TICKER_PERFORMANCE_LESS));
        subPanel4.add(framesSlider);
        subPanel4.add(Box.createHorizontalGlue());
        subPanel4.add(new JLabel(TICKER_PERFORMANCE_MORE));
        subPanel4.add(Box.createHorizontalGlue());

        // Hidden at first. doAdvancedSettings ties its visibility to the toggle's selected state.
        advSettingsPanel = new AdvancedDisplayPanel();
        advSettingsPanel.setVisible(false);

        JPanel subPanel5 = new JPanel();
        subPanel5.setLayout(new BoxLayout(subPanel5, BoxLayout.X_AXIS));

        // The unselected toggle shows the expand icon and the selected toggle shows the contract
        // icon. The text is drawn to the left of the icon.
        jtbAdvancedSettings = new JToggleButton(ADVANCED_CLOSED);
        Util.getImageResourceFolder();
        Icon expandIcon = ViewDefaults.getMoveAllRightImageIcon();
        Icon contractIcon = ViewDefaults.getMoveAllLeftImageIcon();
        jtbAdvancedSettings.setIcon(expandIcon);
        jtbAdvancedSettings.setSelectedIcon(contractIcon);
        jtbAdvancedSettings.setHorizontalAlignment(SwingConstants.RIGHT);
        jtbAdvancedSettings.setHorizontalTextPosition(SwingConstants.LEFT);
        jtbAdvancedSettings.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                doAdvancedSettings();
            }
        });

        subPanel5.add(Box.createHorizontalGlue());
        subPanel5.add(jtbAdvancedSettings);
        subPanel5.add(Box.createHorizontalGlue());

        // The frame rate row sits on the left of the performance box and the advanced toggle on
        // the right.
        performancePanel.add(subPanel4, BorderLayout.WEST);
        performancePanel.add(subPanel5, BorderLayout.EAST);

        stylePanel.add(cyclePanel);
        stylePanel.add(filterTradesPanel);
        stylePanel.add(subPanel1);

        stylePanel.add(Box.createVerticalStrut(5));
        stylePanel.add(subPanel2);
        stylePanel.add(Box.createVerticalStrut(5));
        stylePanel.add(subPanel3);

        mainPanel.add(typePanel);
        mainPanel.add(directionPanel);
        mainPanel.add(stylePanel);
        mainPanel.add(performancePanel);

        this.add(mainPanel, BorderLayout.WEST);
        this.add(advSettingsPanel, BorderLayout.EAST);
    }

    /**
     * Covers the style, filter, speed and trade size controls. The direction buttons and the frame
     * rate slider are not touched, so they stay usable for news.
     */
    protected void enablePriceOptions() {
        cycleRButton.setEnabled(true);
        filterTradesRButton.setEnabled(true);
        tradeSizeGreaterCB.setEnabled(true);
        newHighCB.setEnabled(true);
        newLowCB.setEnabled(true);
        speedSlider.setEnabled(true);
        tradeSizeTF.setEnabled(true);
        multiplyLabel.setEnabled(true);
    }

    /**
     * The exact counterpart of enablePriceOptions. It disables the same eight components when news
     * is the selected type.
     */
    protected void disablePriceOptions() {
        cycleRButton.setEnabled(false);
        filterTradesRButton.setEnabled(false);
        tradeSizeGreaterCB.setEnabled(false);
        newHighCB.setEnabled(false);
        newLowCB.setEnabled(false);
        speedSlider.setEnabled(false);
        tradeSizeTF.setEnabled(false);
        multiplyLabel.setEnabled(false);
    }

    /**
     * Chooses between the two helpers from priceRButton alone. Any state other than price
     * selected, including news, disables the price controls.
     */
    protected void updateGUIEnableds() {
        if (priceRButton.isSelected()) {
            enablePriceOptions();
        } else {
            disablePriceOptions();
        }
    }

    /**
     * Showing or hiding the east panel changes the needed width, so the parent frame is packed
     * again to fit.
     */
    private void doAdvancedSettings() {
        advSettingsPanel.setVisible(jtbAdvancedSettings.isSelected());
        parent.pack();
    }

    /**
     * True if any of the three filter checkboxes is checked. The filter listeners use it to decide
     * whether to fall back to cycle symbols.
     */
    private boolean isAnyFilterSelected() {
        return (tradeSizeGreaterCB.isSelected()
                || newHighCB.isSelected() || newLowCB.isSelected());
    }

    /**
     * An inner class, so it can call the enclosing view's updateGUIEnableds. A separate instance
     * is attached to each type button.
     */
    class TickerTypeActionListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            updateGUIEnableds();
        }
    }
}
