/*
 * Builds the Depth Trader preferences page and moves its settings between Swing controls and an
 * OrderEntryDefaults object through DepthTradingPrefs. The constructor lays out four titled
 * sub-panels (order submission mode, per-field left-click actions, level drag-and-drop replace,
 * depth centering) and a restore button, then resetDefaults puts every control at its default.
 * loadFrom copies stored values into the controls and saveTo writes the controls back; clearFields
 * and the restore button both return to the defaults. The controls hold the only state, and
 * nothing is stored until saveTo is called.
 */
package com.rentazo.fa.view.preferences;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.NJComboBox;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.depthtrade.DepthTradingPrefs;
import com.rentazo.fa.view.laf.LAFFocusLabel;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.util.ScaleUtil;

import java.awt.Insets;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class DepthTradingGlobalPrefs extends PreferencePanel
{
    /**
     * Used both as the label text in the submission panel and as this panel's component name, set
     * in the constructor.
     */
    private static final String DEPTH_TRADER = "Depth Trader";

    // Groups
    private static final String FIELD_ACTIONS = "Field Click Actions";
    private static final String ORDER_ACTIONS = "Order Click Actions";
    private static final String CENTERING_ACTIONS = "Depth Centering Actions";


    // Field Names
    private static final String BID  = "Price - Bid";
    private static final String ASK  = "Price - Ask";
    private static final String ASIZE  = "ASize";
    private static final String BSIZE  = "BSize";

    private static final String LEFT_CLICK_FIELD = "Field Left Click";
    private static final String LEFT_CLICK_ORDER = "Order Left Click";
    private static final String LEFT_DBL_CLICK_ORDER = "Order Left Dbl-Click";
    private static final String RIGHT_CLICK_ORDER = "Order Right Click";
    private static final String RIGHT_DBL_CLICK_ORDER = "Order Right Dbl-Click";

    private static final String ENABLE_DND_REPLACE = "Enable Replace Order with Left-Click drag-and-drop";
    private static final String ALL_LEVEL_DND_REPLACE1 = "When multiple orders at the same level are not collapsed, enable dragging an order";
    private static final String ALL_LEVEL_DND_REPLACE2 = "to a new price to replace all orders at that level with the new price.";

    private static final String CYCLE_CENTER_DEPTH = "Cycle manual Center Depth action to all Depth Trader views";

    /**
     * These texts are looked up from the order-entry resource bundle once, when the class is
     * initialised.
     */
    private static final String RESTORE_ALL_DEFAULTS_STR = OrderEntryStrings.resourceHandler.getString("click.trading.restore.all.defaults");
    private static final String SINGLE_CLICK_STR = OrderEntryStrings.resourceHandler.getString("click.trading.single.click");
    private static final String DOUBLE_CLICK_STR = OrderEntryStrings.resourceHandler.getString("click.trading.double.click");

    private JLabel depthTradeLabel = new JLabel(DEPTH_TRADER);
    /**
     * Holds both submission radios so that selecting one clears the other; saveTo reads only
     * singleClickRB.
     */
    private ButtonGroup clickRadioGroup;
    private JRadioButton singleClickRB;
    private JRadioButton doubleClickRB;

    /**
     * One action combo per depth field, each filled with every FieldClickAction value, which is
     * why saveTo can cast getSelectedItem back to that type.
     */
    private JComboBox<DepthTradingPrefs.FieldClickAction> bidLeftClickCombo;
    private JComboBox<DepthTradingPrefs.FieldClickAction> askLeftClickCombo;
    private JComboBox<DepthTradingPrefs.FieldClickAction> asizeLeftClickCombo;
    private JComboBox<DepthTradingPrefs.FieldClickAction> bsizeLeftClickCombo;

    /**
     * These controls are created at field initialisation, unlike the radios and combos, which are
     * created only inside the init methods and are null until initComponents runs.
     */
    private JCheckBox enableLevelDNDCheckBox = new JCheckBox();
    private JLabel enableLevelDNDLabel1 = new JLabel(ALL_LEVEL_DND_REPLACE1);
    private JLabel enableLevelDNDLabel2 = new JLabel(ALL_LEVEL_DND_REPLACE2);

    private JCheckBox enableCycleCenterDepthEvent = new JCheckBox(CYCLE_CENTER_DEPTH);

    private JButton restoreDefaultsButton = new JButton(RESTORE_ALL_DEFAULTS_STR);

    /**
     * Shared constraints object used by initClickTradePanel; the other builders declare a local
     * one that shadows this field.
     */
    private final CellConstraints cell = new CellConstraints();


    public DepthTradingGlobalPrefs()
    {
        super();

        setName(DEPTH_TRADER);

        // Order matters: initComponents creates the radios and combos that setComponentNames and
        // resetDefaults dereference, so calling either earlier would throw a NullPointerException.
        initComponents();
        setComponentNames();
        initPreferenceSearchTags();
        // Replaces the initial selections made while building the panels with the defaults from
        // resetDefaults.
        resetDefaults();
    }

    private void initComponents()
    {
        CellConstraints cell = new CellConstraints();

        // The restore button only resets the controls; stored defaults change only when saveTo is
        // called later.
        restoreDefaultsButton.addActionListener(l -> resetDefaults());

        JPanel clickTradingPanel = initClickTradePanel();
        JPanel fieldsPanel = initFieldsClickPanel();
        JPanel ordersPanel = initOrdersClickPanel();
        JPanel centeringPanel = initCycleCenterDepthPanel();

        // The sub-panels sit in rows 2, 4, 6 and 8; the growing 20dlu row 9 takes any spare
        // height, so the restore button in row 10 stays at the bottom while column 2 fills the
        // width.
        JPanel mainPanel = new JPanel(new FormLayout("5dlu, fill:default:grow, 5dlu", "5dlu, pref, 5dlu, pref, 5dlu, pref, 5dlu, pref, 20dlu:grow, pref, 5dlu"));
        mainPanel.add(clickTradingPanel, cell.xy(2, 2));
        mainPanel.add(fieldsPanel, cell.xy(2, 4));
        mainPanel.add(ordersPanel, cell.xy(2, 6));
        mainPanel.add(centeringPanel, cell.xy(2, 8));
        // "L,C" keeps the button at its own size, left-aligned and vertically centred, instead of
        // stretching it across the column.
        mainPanel.add(restoreDefaultsButton,cell.xy(2, 10, "L,C"));
        mainPanel.setBorder(ViewDefaults.getTitleBorder());

        View.changeFontStatic(mainPanel, LAFSettings.getDialogFont());

        // Puts a 5dlu margin around the titled main panel, which grows in both directions.
        setLayout(new FormLayout("5dlu, fill:default:grow, 5dlu", "5dlu, fill:default:grow, 5dlu"));
        add(mainPanel, "2,2");
    }

    /**
     * Builds the Order Submission panel with the label in column 2, row 2, the single-click radio
     * beside it and the double-click radio below it in column 4.
     */
    private JPanel initClickTradePanel()
    {
        singleClickRB = new JRadioButton(SINGLE_CLICK_STR);
        singleClickRB.setSelected(true);

        doubleClickRB = new JRadioButton(DOUBLE_CLICK_STR);
        doubleClickRB.setSelected(false);

        clickRadioGroup = new ButtonGroup();
        clickRadioGroup.add(singleClickRB);
        clickRadioGroup.add(doubleClickRB);

        initCheckboxOrRadioInsets(singleClickRB);
        initCheckboxOrRadioInsets(doubleClickRB);

        FormLayout formLayout = new FormLayout("5dlu, default, 6dlu, left:default, 5dlu", "5dlu, default, 2dlu, default, 5dlu");


        JPanel clickTradePanel = new JPanel(formLayout);
        clickTradePanel.add(depthTradeLabel, cell.xy(2, 2));
        clickTradePanel.add(singleClickRB, cell.xy(4, 2));
        clickTradePanel.add(doubleClickRB, cell.xy(4, 4));
        clickTradePanel.setBorder(ViewDefaults.getTitleBorder("Order Submission"));

        return clickTradePanel;
    }

    /**
     * Builds the field click panel with a "Field Left Click" header over the combo column and rows
     * in the order Bid, BSize, Ask, ASize; each label is tied to its combo through setLabelFor.
     */
    private JPanel initFieldsClickPanel()
    {
        JLabel leftClick = new JLabel(LEFT_CLICK_FIELD);

        bidLeftClickCombo = new NJComboBox<>(DepthTradingPrefs.FieldClickAction.values());
        // These DISABLED selections last only until resetDefaults runs at the end of the
        // constructor.
        bidLeftClickCombo.setSelectedItem(DepthTradingPrefs.FieldClickAction.DISABLED);

        askLeftClickCombo = new NJComboBox<>(DepthTradingPrefs.FieldClickAction.values());
        askLeftClickCombo.setSelectedItem(DepthTradingPrefs.FieldClickAction.DISABLED);

        bsizeLeftClickCombo = new NJComboBox<>(DepthTradingPrefs.FieldClickAction.values());
        bsizeLeftClickCombo.setSelectedItem(DepthTradingPrefs.FieldClickAction.DISABLED);

        asizeLeftClickCombo = new NJComboBox<>(DepthTradingPrefs.FieldClickAction.values());
        asizeLeftClickCombo.setSelectedItem(DepthTradingPrefs.FieldClickAction.DISABLED);

        LAFFocusLabel bidLabel = new LAFFocusLabel(BID);
        LAFFocusLabel askLabel = new LAFFocusLabel(ASK);
        LAFFocusLabel bsizeLabel = new LAFFocusLabel(BSIZE);
        LAFFocusLabel asizeLabel = new LAFFocusLabel(ASIZE);

        bidLabel.setLabelFor(bidLeftClickCombo);
        askLabel.setLabelFor(askLeftClickCombo);
        bsizeLabel.setLabelFor(bsizeLeftClickCombo);
        asizeLabel.setLabelFor(asizeLeftClickCombo);

        CellConstraints cell = new CellConstraints();
        // Scales 80 pixels by the display scale; the column spec "[width px,default]" then makes
        // the combo column at least that wide, or wider if a combo's default size is larger.
        int width = ScaleUtil.deriveSize(80);

        JPanel fieldsPanel = new JPanel(new FormLayout(
                "5dlu, default, 5dlu, fill:[" + width + "px,default], 5dlu", "5dlu, default, 5dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu, pref, 5dlu"));

        fieldsPanel.add(leftClick, cell.xy(4, 2));

        fieldsPanel.add(bidLabel, cell.xy(2, 4));
        fieldsPanel.add(bidLeftClickCombo, cell.xy(4, 4));

        fieldsPanel.add(bsizeLabel, cell.xy(2, 6));
        fieldsPanel.add(bsizeLeftClickCombo, cell.xy(4, 6));

        fieldsPanel.add(askLabel, cell.xy(2, 8));
        fieldsPanel.add(askLeftClickCombo, cell.xy(4, 8));

        fieldsPanel.add(asizeLabel, cell.xy(2, 10));
        fieldsPanel.add(asizeLeftClickCombo, cell.xy(4, 10));

        fieldsPanel.setBorder(ViewDefaults.getTitleBorder(FIELD_ACTIONS));

        return fieldsPanel;
    }

    /**
     * Builds the order click panel; the checkbox has no text of its own, and its description is
     * split over two labels stacked in column 4.
     */
    private JPanel initOrdersClickPanel()
    {
        initCheckboxOrRadioInsets(enableLevelDNDCheckBox);
        enableLevelDNDCheckBox.setSelected(false);

        CellConstraints cell = new CellConstraints();

        JPanel ordersPanel = new JPanel(new FormLayout("5dlu, default, 5px, fill:default, 5dlu", "5dlu, pref, 1dlu, pref, 5dlu"));
        ordersPanel.add(enableLevelDNDCheckBox, cell.xy(2, 2));
        ordersPanel.add(enableLevelDNDLabel1, cell.xy(4, 2));
        ordersPanel.add(enableLevelDNDLabel2, cell.xy(4, 4));

        ordersPanel.setBorder(ViewDefaults.getTitleBorder(ORDER_ACTIONS));

        return ordersPanel;
    }

    /**
     * Builds the centering panel around its single checkbox, which starts selected, matching the
     * value resetDefaults gives it.
     */
    private JPanel initCycleCenterDepthPanel()
    {
        initCheckboxOrRadioInsets(enableCycleCenterDepthEvent);
        enableCycleCenterDepthEvent.setSelected(true);

        CellConstraints cell = new CellConstraints();

        JPanel ordersPanel = new JPanel(new FormLayout("5dlu, default, 5dlu", "5dlu, pref, 5dlu"));
        ordersPanel.add(enableCycleCenterDepthEvent, cell.xy(2, 2));

        ordersPanel.setBorder(ViewDefaults.getTitleBorder(CENTERING_ACTIONS));

        return ordersPanel;
    }

    /**
     * Resets every control to fixed defaults: single-click submission, the DepthTradingPrefs
     * default action for each of the four fields, level drag-and-drop off and centre cycling on.
     * It is called by the constructor, the restore button and clearFields.
     */
    private void resetDefaults()
    {
        // Setting both radios keeps the pair explicit, although the ButtonGroup already clears the
        // double-click radio once single is selected.
        singleClickRB.setSelected(true);
        doubleClickRB.setSelected(false);

        bidLeftClickCombo.setSelectedItem(DepthTradingPrefs.DEF_BID_LEFT_CLICK_ACTION);
        askLeftClickCombo.setSelectedItem(DepthTradingPrefs.DEF_ASK_LEFT_CLICK_ACTION);
        bsizeLeftClickCombo.setSelectedItem(DepthTradingPrefs.DEF_BSIZE_LEFT_CLICK_ACTION);
        asizeLeftClickCombo.setSelectedItem(DepthTradingPrefs.DEF_ASIZE_LEFT_CLICK_ACTION);

        enableLevelDNDCheckBox.setSelected(false);

        enableCycleCenterDepthEvent.setSelected(true);
    }

    /**
     * Assigns fixed component names to the eight input controls; the labels and the restore button
     * get none.
     */
    private void setComponentNames()
    {
        singleClickRB.setName("button.single.click");
        doubleClickRB.setName("button.double.click");
        bidLeftClickCombo.setName("combo.bidLeftClick");
        askLeftClickCombo.setName("combo.askLeftClick");
        bsizeLeftClickCombo.setName("combo.bsizeLeftClick");
        asizeLeftClickCombo.setName("combo.asizeLeftClick");
        enableLevelDNDCheckBox.setName("checkbox.enableLevelDND");
        enableCycleCenterDepthEvent.setName("checkbox.enableCycleCenterDepthAction");
    }

    /**
     * Removes the button's default border and leaves a margin of one pixel on the left and zero on
     * the other sides.
     */
    private void initCheckboxOrRadioInsets(AbstractButton checkboxOrRadio)
    {
        checkboxOrRadio.setBorder(BorderFactory.createEmptyBorder());
        NSwingUtils.setMargin(checkboxOrRadio, new Insets(0, 1, 0, 0));
    }

    /**
     * Does nothing, because the panel holds no resources that need releasing.
     */
    public void dispose() {}

    /**
     * Adds no extra search tags for this page.
     */
    @Override
    protected void addCustomSearchTags(PreferenceSearchTags preferenceSearchTags)
    {

    }

    /**
     * Clearing this page returns the controls to their defaults rather than emptying them.
     */
    public void clearFields()
    {
        resetDefaults();
    }

    /**
     * Writes the current state of each control into defaults, with one DepthTradingPrefs setter
     * for each setting.
     */
    public void saveTo(OrderEntryDefaults defaults)
    {
        DepthTradingPrefs.setIsSingleClickTrading(defaults, singleClickRB.isSelected());

        DepthTradingPrefs.setBidLeftClickAction(defaults, (DepthTradingPrefs.FieldClickAction) bidLeftClickCombo.getSelectedItem());
        DepthTradingPrefs.setAskLeftClickAction(defaults, (DepthTradingPrefs.FieldClickAction) askLeftClickCombo.getSelectedItem());
        DepthTradingPrefs.setBSizeLeftClickAction(defaults, (DepthTradingPrefs.FieldClickAction) bsizeLeftClickCombo.getSelectedItem());
        DepthTradingPrefs.setASizeLeftClickAction(defaults, (DepthTradingPrefs.FieldClickAction) asizeLeftClickCombo.getSelectedItem());

        // The drag-and-drop price change flag is written as true on every save; no control on this
        // panel sets it.
        DepthTradingPrefs.setEnableDNDChangePrice(defaults, true);
        DepthTradingPrefs.setEnableLevelDNDChangePrice(defaults, enableLevelDNDCheckBox.isSelected());

        DepthTradingPrefs.setEnableCycleCenterAction(defaults, enableCycleCenterDepthEvent.isSelected());
    }

    /**
     * Reads stored values into the controls. Both radios are driven from one boolean, so exactly
     * one ends up selected, and the drag-and-drop price change flag is not read.
     */
    public void loadFrom(OrderEntryDefaults defaults)
    {
        boolean isSingleClickTrading = DepthTradingPrefs.getIsSingleClickTrading(defaults);
        singleClickRB.setSelected(isSingleClickTrading);
        doubleClickRB.setSelected(!isSingleClickTrading);

        bidLeftClickCombo.setSelectedItem(DepthTradingPrefs.getBidLeftClickAction(defaults));
        askLeftClickCombo.setSelectedItem(DepthTradingPrefs.getAskLeftClickAction(defaults));
        bsizeLeftClickCombo.setSelectedItem(DepthTradingPrefs.getBSizeLeftClickAction(defaults));
        asizeLeftClickCombo.setSelectedItem(DepthTradingPrefs.getASizeLeftClickAction(defaults));
 
        enableLevelDNDCheckBox.setSelected(DepthTradingPrefs.isEnableLevelDNDChangePrice(defaults));

        enableCycleCenterDepthEvent.setSelected(DepthTradingPrefs.isEnableCycleCenterAction(defaults));
    }


    /**
     * Does nothing: edits leave the panel only through saveTo, so there is nothing to roll back.
     */
    public void cancel() {}
}
