package com.rentazo.fa.view.oe.pairsNew;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.rentazo.fa.data.FeatureData;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.syntheticSymbol.multileg.pairs.PairsConstants;
import com.rentazo.fa.view.LinkButtonChangedListener;
import com.rentazo.fa.view.LinkedComponent;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.NCollapsiblePanel;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.OEToolBar;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.util.ScaleUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.event.ChangeListener;

public class PairsTicket extends View implements PairsViewID, NSymbolChangedListener, LinkedComponent, PairsConstants,
        LinkButtonChangedListener, ChangeListener {

    private static final String ROW_SPACING_SPEC = ROW_SPACING + "px";

    private CellConstraints cell = new CellConstraints();

    private PairsFrame parentFrame = null;
    private PairsClickTicketFrame parentClickFrame = null;
    private PairsTicketPrefs prefs = null;
    private PairsToolBar pairsToolBar = null;

    private ReferenceIDPanel refIDPanel = null;
    private AccountPanel accountPanel = null;
    private ClearingBkrPanel clearingBkrPanel = null;

    private HeaderPanel headerPanel = null;
    private ExecuteOrderPanel executeOrderPanel = null;

    private ActivationRulePanel activationRulePanel = null;
    private OrderSummaryPanel orderSummaryPanel = null;
    private TargetSummaryPanel targetSummaryPanel = null;

    private JPanel pairsQWPanel = null;
    private PairsQW pairsQW = null;

    private JPanel mainPanel = null;

    private JPanel mainStylePanel = null;

    private final List<LegInfo> legList = new ArrayList<>();
    private final BasketInfo basketInfo = new BasketInfo();
    private PairsSizeCalculator pairsSizeCalculator = null;
    private ShowWhat showWhat = new ShowWhat();
    private JCheckBox sizingCheckbox = new JCheckBox("ABCabc");

    private JSplitPane pairsLookupSplitPane = null;
    private int pairsLookupSplitLocation = -1;
    private JPanel pairsLookupPanel = null;
    private JScrollPane pairsLookupScroll = null;
    private PairsLookupBar pairsLookupBar = null;

    private SettleTypePanel settleTypePanel = new SettleTypePanel();
    private final List<String> legFieldNames = new ArrayList<>();

    private int layoutAccountNumberLeg1 = 0;
    private int layoutAccountNumberLeg2 = 0;
    private boolean qwFieldWidthSet = false;
    /**
     * Read once at construction; later changes are not picked up here.
     */
    private AtomicBoolean isMultiAccount = new AtomicBoolean(PairsUtil.isMultiAccount());

    /**
     * Builds one panel per leg, in legList order. Optional sections append rows only when enabled,
     * so row numbers differ between legs and settings. Needs accountPanel, and clearingBkrPanel
     * when the clearing broker feature is on; initToolBar creates both.
     */
    private List<JPanel> getVerticalLegPanels() {
        List<JPanel> legPanels = new ArrayList<>();

        int sizeRow = 0;

        for (LegInfo info : legList) {
            int legIndex = info.getLegIndex();

            // --- Leg Panel ---
            FormLayout legLayout =
                    new FormLayout("[40dlu, default], [2dlu,default], fill:default, 1dlu, fill:[15dlu,default]:grow", "default, 2dlu, 3px");
            JPanel legPanel = new JPanel(legLayout);

            legPanel.add(info.sideToggle, cell.xy(1, 1));
            legPanel.add(info.symbolField.getComponent(), cell.xy(3, 1));
            legPanel.add(info.symbolExchangeField, cell.xy(5, 1));
            
            JPanel symbolDivider = new JPanel();
            symbolDivider.setPreferredSize(new Dimension(2,2));
            symbolDivider.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, LAFSettings.getWindowBorderColor()));
            // The divider spans all 5 columns, fills horizontally and aligns to the top of its
            // row.
            legPanel.add(symbolDivider, cell.xyw(1, 3, 5, "F,T"));

            // account panel...
            if (isMultiAccount.get()) {
                legLayout.appendRow(RowSpec.decode(ROW_SPACING_SPEC));
                legLayout.appendRow(RowSpec.decode("default"));
                // FormLayout rows are 1-based, so the row count right after appending is the index
                // of the "default" row just added. Each section appends a spacing row and then its
                // content row.
                int row = legLayout.getRowCount();
                legPanel.add(accountPanel.getAccountLbl(legIndex), cell.xy(1, row));
                legPanel.add(accountPanel.getAccountCombo(legIndex), cell.xy(3, row));
            }

            // clearing broker panel...
            if (FeatureData.useClearingBroker()) {
                legLayout.appendRow(RowSpec.decode(ROW_SPACING_SPEC));
                legLayout.appendRow(RowSpec.decode("default"));
                int row = legLayout.getRowCount();
                legPanel.add(clearingBkrPanel.getClrBrokerLbl(legIndex), cell.xy(1, row));
                legPanel.add(clearingBkrPanel.getClearingBrokerCombo(legIndex), cell.xy(3, row));
            }

            // settle type if enabled
            if (prefs.isShowSettlementType()) {
                legLayout.appendRow(RowSpec.decode(ROW_SPACING_SPEC));
                legLayout.appendRow(RowSpec.decode("default"));
                int row = legLayout.getRowCount();
                legPanel.add(settleTypePanel.getSettleTypeLbl(legIndex), cell.xy(1, row));
                legPanel.add(settleTypePanel.getSettleTypeCombo(legIndex), cell.xy(3, row));
            }

            legLayout.appendRow(RowSpec.decode(ROW_SPACING_SPEC));
            legLayout.appendRow(RowSpec.decode("default"));
            int row = legLayout.getRowCount();
            sizeRow = row;
            legPanel.add(info.sizeLabel, cell.xy(1, row));
            legPanel.add(info.sizeSpinner, cell.xy(3, row));

            if (prefs.isShowCalculator()){
                int sizeRatioRow = 0;
                legLayout.appendRow(RowSpec.decode(ROW_SPACING_SPEC));
                legLayout.appendRow(RowSpec.decode("default"));
                row = legLayout.getRowCount();
                sizeRatioRow = row;
                legPanel.add(pairsSizeCalculator.getSizeRatioLabel(legIndex), cell.xy(1,row));
                legPanel.add(pairsSizeCalculator.getSizeRatioField(legIndex), cell.xy(3,row));
                
                legLayout.appendRow(RowSpec.decode(ROW_SPACING_SPEC));
                legLayout.appendRow(RowSpec.decode("default"));
                row = legLayout.getRowCount();
                legPanel.add(pairsSizeCalculator.getValueLabel(legIndex), cell.xy(1,row));
                legPanel.add(pairsSizeCalculator.getValueField(legIndex), cell.xy(3,row));
                legPanel.add(pairsSizeCalculator.getValueCurrencyLabel(legIndex), cell.xy(5,row));

                // The linked size field sits in column 2 and spans from the size row down to the
                // size ratio row, inclusive. For example, if sizeRow is 9 and sizeRatioRow is 11,
                // it covers 3 rows: size, spacing and ratio. It can only be added once both rows
                // exist.
                legPanel.add(pairsSizeCalculator.getLinkedSizeField(legIndex), cell.xywh(2, sizeRow, 1, sizeRatioRow - sizeRow + 1));
                
                // These rows close the calculator block: a 2dlu gap, then a 3px row for its
                // divider line.
                legLayout.appendRow(RowSpec.decode("2dlu"));
                legLayout.appendRow(RowSpec.decode("3px"));

                JPanel dividerLine = new JPanel();
                dividerLine.setPreferredSize(new Dimension(2,2));
                dividerLine.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, LAFSettings.getWindowBorderColor()));
                
                row = legLayout.getRowCount();
                legPanel.add(dividerLine, cell.xyw(1, row, 5, "F,T"));

                // The next section appends its own spacing row as well, so two spacing rows follow
                // the calculator divider.
                legLayout.appendRow(RowSpec.decode(ROW_SPACING_SPEC));
            }

            // price & order type
            if (strategySupportsLegLimitOrders()) {
                legLayout.appendRow(RowSpec.decode(ROW_SPACING_SPEC));
                legLayout.appendRow(RowSpec.decode("default"));
                row = legLayout.getRowCount();
                legPanel.add(info.orderTypePrice.orderTypeLabelV, cell.xy(1, row));
                legPanel.add(info.orderTypePrice.orderTypeCombo, cell.xy(3, row));

                legLayout.appendRow(RowSpec.decode(ROW_SPACING_SPEC));
                legLayout.appendRow(RowSpec.decode("default"));
                row = legLayout.getRowCount();
                legPanel.add(info.orderTypePrice.limitPriceLabel, cell.xy(1, row));
                legPanel.add(info.orderTypePrice.limitPriceSpinner, cell.xy(3, row));
                legPanel.add(info.symbolCurrencyField, cell.xy(5, row));
            }

            // algo stuff
            if (info.legAlgoFields.hasFields()) {
                // Algo fields use no spacing rows. Each field adds one row for its vertical spacer
                // and one for its label and component, and a row stays empty when its spacer or
                // label is null.
                for (String fieldName : legFieldNames) {
                    FieldWrapper field = info.legAlgoFields.getAlgoField(fieldName);

                    JComponent fieldLabel = getFieldLabelComp(info, fieldName);
                    JComponent vspacer = field.getFieldVerticalSpacer();
                    legLayout.appendRow(RowSpec.decode("default"));
                    row = legLayout.getRowCount();
                    if (vspacer != null) {
                        legPanel.add(vspacer, cell.xy(1, row));
                    }

                    legLayout.appendRow(RowSpec.decode("default"));
                    row = legLayout.getRowCount();
                    if (fieldLabel != null) {
                        legPanel.add(fieldLabel, cell.xy(1, row));
                    }

                    JComponent fieldComp = field.getComponent();
                    // Checkboxes are left-aligned and vertically centred instead of stretched to
                    // the column width.
                    if (fieldComp instanceof JCheckBox) {
                        legPanel.add(fieldComp, cell.xy(3, row, "L,C"));
                    } else {
                        legPanel.add(fieldComp, cell.xy(3, row));
                    }

                }
            }

            // short locate
            legLayout.appendRow(RowSpec.decode(ROW_SPACING_SPEC));
            legLayout.appendRow(RowSpec.decode("default"));
            row = legLayout.getRowCount();
            legPanel.add(info.shortLocateField.getShortLocateLabel(), cell.xy(1, row));
            legPanel.add(info.shortLocateField.getShortLocateField(), cell.xy(3, row));
            
            SizeMatchingComp widthMatchingLabel = new SizeMatchingComp(info.shortLocateField.getShortLocateLabel(), true, false);
            // Row - 1 is the spacing row appended just above. These matchers share that row and
            // column 2 of the locate row, so they add no rows of their own.
            legPanel.add(widthMatchingLabel, cell.xy(1, row - 1)); // above its target...
            SizeMatchingComp widthMatchingCombo = new SizeMatchingComp(info.shortLocateField.getShortLocateField(), true, false);
            legPanel.add(widthMatchingCombo, cell.xy(3, row - 1)); // above its target...
            SizeMatchingComp heightMatchingCombo = new SizeMatchingComp(info.shortLocateField.getShortLocateField(), false, true);
            legPanel.add(heightMatchingCombo, cell.xy(2, row));

            legLayout.appendRow(RowSpec.decode("3dlu"));

            legPanels.add(legPanel);
        }

        return legPanels;
    }

    /**
     * Creates a default label for this algo field.
     */
    private JComponent getFieldLabelComp(LegInfo info, String fieldName) {
        FieldWrapper field = info.legAlgoFields.getAlgoField(fieldName);
        // Default labels never show the required icon.
        return getFieldLabelComp(field, fieldName, false);
    }

    /**
     * Returns null when the field is null, so callers must allow a null label.
     */
    private JComponent getFieldLabelComp(FieldWrapper field, String fieldName, boolean showRequiredIcon) {
        JComponent label = null;
        if (field != null) {
            label = field.getFieldLabel(fieldName, showRequiredIcon);
        }
        return label;
    }

    @Override
    public void saveLayout(String layoutName, SettingsData layout) {
        print("Saving layout = " + layoutName);

        super.saveLayout(layoutName, layout);

        String name = layoutName;
        layout.putBoolean(name + ".toolbarVisible", pairsToolBar.isVisible());

        layout.putBoolean(name + ".hideTools", pairsToolBar.isToolsHidden());
        // This key has no dot before "Linked" and must match the key read in loadLayout.
        layout.putInt(layoutName + "Linked", pairsToolBar.getLinkButton().getRawLinkedValue());
        layout.putBoolean(layoutName + ".isLinked", pairsToolBar.getLinkButton().isLinked());

        // save accounts per leg
        int accountNumberLeg1 = accountPanel.getSelectedAccountNumber(0);
        // An account number is written only when it is positive; otherwise that leg's key is not
        // written.
        if (accountNumberLeg1 > 0) {
            layout.putInt(layoutName + ".account.leg" + 1, accountNumberLeg1);
        }
        int accountNumberLeg2 = accountPanel.getSelectedAccountNumber(1);
        if (accountNumberLeg2 > 0) {
            layout.putInt(layoutName + ".account.leg" + 2, accountNumberLeg2);
        }

        // save the divider location
        if (pairsLookupSplitPane.isShowing()) {
            pairsLookupSplitLocation = pairsLookupSplitPane.getDividerLocation();
        }
        layout.putInt(name + ".dividerLocation", pairsLookupSplitLocation);

        headerPanel.saveLayout(layoutName, layout);
        for (LegInfo legInfo : legList) {
            legInfo.saveLayout(layoutName, layout);
        }
        basketInfo.saveLayout(layoutName, layout);
        pairsQW.saveLayout(layoutName, layout);
    }

    @Override
    public void loadLayout(String layoutName, SettingsData layout) {
        super.loadLayout(layoutName, layout);

        // Toolbar state and account restore are skipped when no toolbar exists.
        OEToolBar toolbar = getToolBar();
        if (toolbar != null) {
            boolean toolbarVisible = layout.getBoolean(layoutName + ".toolbarVisible", true);
            toolbar.setVisible(toolbarVisible);

            boolean hideTools = layout.getBoolean(layoutName + ".hideTools", false);
            toolbar.setToolsHidden(hideTools);
            // -1 means no stored link value, and only non-negative values are applied.
            int linkedValue = layout.getInt(layoutName + "Linked", -1);
            if (linkedValue >= 0) {
                toolbar.getLinkButton().setRawLinkedValue(linkedValue);
            }

            boolean isLinked = layout.getBoolean(layoutName + ".isLinked", true);
            if (isLinked) {
                toolbar.setLinked(linkedValue);
            } else {
                toolbar.getLinkButton().setLinked(0);
            }

            // Accounts from the layout are restored only for normal and click-trade tickets.
            if (isNormalTicket() || isClickTradeTicket()) {
                int accountNumberLeg1 = layout.getInt(layoutName + ".account.leg" + 1, -1);
                int accountNumberLeg2 = layout.getInt(layoutName + ".account.leg" + 2, -1);
                // if multi-account is not possible, then both accounts will track leg 1
                if (!isMultiAccount.get()) {
                    accountNumberLeg2 = accountNumberLeg1;
                }
                if (accountNumberLeg1 > 0) {
                    // When the master user has feature 109 enabled, accounts stored in the layout
                    // are not applied.
                    if (!UserData.getMasterUser().isFeatureEnabled(109)) {
                        layoutAccountNumberLeg1 = accountNumberLeg1;
                        accountPanel.setAccountNumber(layoutAccountNumberLeg1, 0);
                    }
                }
                if (accountNumberLeg2 > 0) {
                    if (!UserData.getMasterUser().isFeatureEnabled(109)) {
                        layoutAccountNumberLeg2 = accountNumberLeg2;
                        accountPanel.setAccountNumber(layoutAccountNumberLeg2, 1);
                    }
                }
            }
        }

        // restore the divider location
        pairsLookupSplitLocation = layout.getInt(layoutName + ".dividerLocation", pairsLookupSplitLocation);

        headerPanel.loadLayout(layoutName, layout);
        for (LegInfo legInfo : legList) {
            legInfo.loadLayout(layoutName, layout);
        }
        basketInfo.loadLayout(layoutName, layout);
        // The flag is set before the quote widget loads its layout.
        qwFieldWidthSet = true;
        pairsQW.loadLayout(layoutName, layout);
    }

    private void initComponents() {
        NSwingUtils.setMargin(sizingCheckbox, new Insets(0, 0, 0, 0));

        pairsLookupBar = new PairsLookupBar(this);
        pairsLookupScroll = new JScrollPane(pairsLookupBar);
        pairsLookupScroll.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, LAFSettings.getWindowBorderColor()));

        pairsLookupPanel = new JPanel(new BorderLayout());
        pairsLookupPanel.add(pairsLookupScroll);

        pairsLookupSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        pairsLookupSplitPane.setDividerSize(ScaleUtil.deriveSize(4));
        // A resize weight of 0 gives all extra width to the right component, so the lookup side
        // keeps its width.
        pairsLookupSplitPane.setResizeWeight(0d);
        // The initial divider location is 160, scaled by ScaleUtil.
        pairsLookupSplitLocation = ScaleUtil.deriveSize(160);
        pairsLookupSplitPane.setDividerLocation(pairsLookupSplitLocation);
        pairsLookupSplitPane.setOneTouchExpandable(true);

        pairsLookupSplitPane.setLeftComponent(pairsLookupPanel);
        pairsLookupSplitPane.setBackground(LAFSettings.getPanelBgColor());

        // Set the parent panel for the pairs quote widget
        pairsQW = new PairsQW();
        
        pairsQWPanel = new JPanel(new FormLayout("3dlu, fill:default:grow, 3dlu", "2dlu, pref, 2dlu"));
        pairsQWPanel.add(pairsQW, cell.xy(2,2));
        pairsQWPanel.setBorder(ViewDefaults.getTitleBorder("Leg Quotes", 2));

        initPairFields(null, true, true);

        headerPanel = new HeaderPanel();
        executeOrderPanel = new ExecuteOrderPanel();
        
        activationRulePanel = new ActivationRulePanel();
        // The execute panel uses the activation panel's inTheMoney2 field, so activationRulePanel
        // must be created first.
        executeOrderPanel.setInTheMoneyField(activationRulePanel.inTheMoney2);

        // A change ticket creates both summary panels with the target one hidden. A target ticket
        // creates only a visible target summary. Any other ticket leaves both null.
        if (isChangeTicket()) {
            orderSummaryPanel = new OrderSummaryPanel();
            targetSummaryPanel = new TargetSummaryPanel();
            targetSummaryPanel.setVisible(false);
        } else if (isTargetTicket()) {
            targetSummaryPanel = new TargetSummaryPanel();
            targetSummaryPanel.setVisible(true);
        }

        // This must run after headerPanel exists, because it adds headerPanel.loadButton. It also
        // creates accountPanel and clearingBkrPanel, which getVerticalLegPanels reads. So leg
        // panels can only be built after this call.
        initToolBar();

        mainStylePanel = new JPanel(new BorderLayout());
        JScrollPane mainStyleScrollPane = new NCollapsiblePanel.NCollapsibleScrollPane(mainStylePanel);
        mainStyleScrollPane.setBorder(BorderFactory.createLineBorder(LAFSettings.getWindowBorderColor()));

        // Main panel
        mainPanel = new JPanel(new BorderLayout());
        // the HeaderPanel stays at the top; the rest of the panels go below it
        mainPanel.add(headerPanel, "North");

        mainPanel.add(mainStyleScrollPane, "Center");
        
        // --add leg quotes if the default mode is on...
        if (isMarketDataEnabled() && prefs.isShowLegQuotes()) {
            mainPanel.add(pairsQWPanel, "South");
        }
        
        // A zero minimum size lets enclosing layouts shrink the main panel below the minimum of
        // its contents.
        mainPanel.setMinimumSize(new Dimension(0, 0));

        // Main view
        setLayout(new BorderLayout());
        add(pairsToolBar, BorderLayout.NORTH);
        add(mainPanel, BorderLayout.CENTER);
    }

    private void initToolBar() {
        showWhat.initShowWhatMenuButton();

        pairsToolBar = PairsToolBar.buildForPairsTicketView(this);

        Component c = pairsToolBar.getNamedButton("preferences");
        if (c instanceof AbstractButton) {
          // The click-trade frame takes precedence if both parents are set. With neither parent
          // set, the preferences button gets no listener.
          if(parentClickFrame!=null) {
              ((AbstractButton)c).addActionListener(
                      new PairsTicketPrefsAction(this, PairsViewType.CLICK_TRADE_TICKET));
          } else if(parentFrame!=null) {
              ((AbstractButton)c).addActionListener(
                      new PairsTicketPrefsAction(this, PairsViewType.DEFAULT_TICKET));
          }
        }
        
        // The lock button is shown only when the order panel is locked and the lock mode is 3.
        if (OESettingsData.isLockedOrderPanel() && 
        	OESettingsData.getLockedOrderPanelMode() == 3 
        	&& pairsToolBar != null) {
        	pairsToolBar.setLockTicketButtonVisible(true);
        	pairsToolBar.setLockMethod((component) -> setLocked(true));
        }
        
        // Left side components
        JPanel toolbarLeftPanel = new JPanel(new FormLayout("3dlu, default, 2dlu, default", "fill:default:grow"));
        toolbarLeftPanel.add(showWhat.showWhatMenuButton, cell.xy(2, 1));
        toolbarLeftPanel.add(headerPanel.loadButton, cell.xy(4, 1));
        toolbarLeftPanel.setOpaque(false);
        pairsToolBar.add(toolbarLeftPanel);

        refIDPanel = new ReferenceIDPanel();
        accountPanel = new AccountPanel();
        // Created only with the clearing broker feature; otherwise it stays null, and the leg
        // panel checks the same flag before using it.
        if (FeatureData.useClearingBroker()) {
            clearingBkrPanel = new ClearingBkrPanel();
        }

        //right side components
        pairsToolBar.addRightPairs(refIDPanel);

        setToolBar(pairsToolBar);
        
        pairsToolBar.updateFont();

    }

    @Override
    public OEToolBar getToolBar() {
        return pairsToolBar;
    }

    public void setLocked(boolean locked) {
    }

    public boolean isLocked() {
    	return false;
    }

}
