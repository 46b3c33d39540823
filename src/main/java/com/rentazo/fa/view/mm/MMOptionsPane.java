/*
 * Builds a montage options panel of check boxes, tier radio buttons, value fields and a spinner,
 * and fills them from an MMViewOptions object. While the user edits, it keeps the controls'
 * enabled states and labels consistent, and it writes the choices back on request. The constructor
 * calls the create methods in a fixed order; each builds one titled section, stores its controls
 * in fields and seeds them from the options' check-box bit mask, group criteria or flags.
 * actionPerformed reacts to clicks by enabling, disabling, relabelling or clearing dependent
 * controls, and adjustCheckBoxes applies the open-book restriction for NYSE symbols.
 * setViewOptionsToSettings reads every control again and packs the result into two bit masks, the
 * group criteria and plain flags on the options object it is given.
 */
package com.rentazo.fa.view.mm;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.StrictRoundDecimalFormat;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.mm.MMGroupCriteria;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.FontList;
import com.rentazo.fa.view.NumberField;
import com.rentazo.fa.view.NumberSpinner;
import com.rentazo.fa.view.oe.futures.SpinnerSkin;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.Util;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.border.Border;

/**
 * Registers itself as ActionListener only on Show MM, NYOB, the four tier buttons, at-best, the
 * single and dual scroll bar boxes and show sweep. Clicking any other box changes no other
 * control.
 */
public class MMOptionsPane extends JComponent implements ActionListener {
    /**
     * Shared localized bundle. Every check box and radio label, every hint and every string
     * compared in actionPerformed is read from it once, when the class loads.
     */
    protected static ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle",
            IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    /**
     * These labels also act as action commands. No control sets an explicit command, so
     * AbstractButton returns the button text, and actionPerformed matches that text against these
     * constants. Changing a bundle entry, or giving two keys the same text, changes which branch
     * runs.
     */
    private static final String TOP_OF_BOOK_STRING = theStringBundle.getString("MMOP_ToB");
    private static final String SHOW_MM_STRING = theStringBundle.getString("MMOP_ShowMM");
    private static final String SHOW_ECN_STRING = theStringBundle.getString("MMOP_ShowECN");
    private static final String NYSE_OPEN_BOOK_STRING = theStringBundle.getString("MMOP_OB");
    private static final String NYOB_STRING = theStringBundle.getString("MMOP_NYOB");
    private static final String DEPTH_OF_BOOK_STRING = theStringBundle.getString("MMOP_DoB");
    private static final String ARCA_STRING = theStringBundle.getString("MMOP_ARCA");
    private static final String BATS_STRING = theStringBundle.getString("MMOP_BATS");
    private static final String CHIX_STRING = theStringBundle.getString("MMOP_CHIX");
    private static final String EDGAX_STRING = theStringBundle.getString("MMOP_EDGAX");
    private static final String NSDQ_STRING = theStringBundle.getString("MMOP_ISLD");
    private static final String TSX_STRING = theStringBundle.getString("MMOP_TSX");
    private static final String TURQ_STRING = theStringBundle.getString("MMOP_TURQ");
    private static final String TOTALOROPENVIEW_STRING = theStringBundle.getString("MMOP_TotalOrOpenView");
    private static final String DEPTH_STRING = theStringBundle.getString("MMOP_TOVDepth");
    private static final String TIER_DISPLAY_STRING = theStringBundle.getString("MMOP_TierDisplay");
    private static final String REGULAR_TIERS_STRING = theStringBundle.getString("MMOP_RegularTiers");
    private static final String COLLAPSE_TIERS_STRING = theStringBundle.getString("MMOP_CollapseTiers");
    private static final String CENTS_TIERS_STRING = theStringBundle.getString("MMOP_CentsTiers");
    private static final String BASIS_TIERS_STRING = theStringBundle.getString("MMOP_BasisTiers");
    private static final String COLLAPSE_ORDERS_STRING = theStringBundle.getString("MMOP_CollapseOrders");
    private static final String COLLAPSE_ORDERS_STRING_HINT = theStringBundle.getString("MMOP_CollapseOrders_Hint");
    private static final String COLLAPSE_L1_STRING = theStringBundle.getString("MMOP_CollapseMarketData");
    private static final String COLLAPSE_L1_STRING_HINT = theStringBundle.getString("MMOP_CollapseMarketData_Hint");
    private static final String AT_BEST_DEPTH = theStringBundle.getString("MMOP_AtBestDepth");
    private static final String MISC_DISPLAY_STRING = theStringBundle.getString("MMOP_Misc");
    private static final String SIZE_DIVIDEBY100_STRING = theStringBundle.getString("MMOP_SizeDivideBy100");
    private static final String AUTO_SUPPRESS_MM_STRING = theStringBundle.getString("MMOP_AutoSuppressMM");
    private static final String REMOVE_CROSSED_MM = theStringBundle.getString("MMOP_RemoveCrossedMM");
    private static final String SINGLE_CLICK_PRICE_UPDATE_MM = theStringBundle.getString("MMOP_SingleClickPriceUpdate");
    private static final String ASIAN_MONTAGE_MM_STRING = theStringBundle.getString("MMOP_AsianMontage");
    private static final String ASIAN_MONTAGE_MM_HINT_STRING = theStringBundle.getString("MMOP_AsianMontage_Hint");
    private static final String DUAL_SCROLL_BARS_STRING = theStringBundle.getString("MMOP_DualScrollBars");
    private static final String DUAL_SCROLL_BARS_HINT_STRING = theStringBundle.getString("MMOP_DualScrollBars_Hint");
    private static final String SHOW_SWEEP_MM_STRING = theStringBundle.getString("MMOP_ShowSweep");
    /**
     * Fallbacks shown in the cents and basis fields when the saved criteria hold 0 for them. A
     * value of 0 is treated as unset.
     */
    private static final int DEFAULT_CENTS = 5;
    private static final int DEFAULT_BASIS = 20;
    /**
     * Controls are created inside the create methods, not here, so they stay null until the
     * constructor has run those methods. adjustCheckBoxes, setComponentNames and actionPerformed
     * all assume they exist.
     */
    protected JCheckBox showMMCB;
    protected JCheckBox showECNCB;
    protected JCheckBox nybkCB;
    protected JCheckBox tovDepthCB;
    protected JCheckBox arcaCB;
    protected JCheckBox batsCB;
    protected JCheckBox chixCB;
    protected JCheckBox edgaxCB;
    protected JCheckBox nsdqCB;
    protected JCheckBox tsxCB;
    protected JCheckBox turqCB;
    protected JRadioButton regularTierRB;
    protected JRadioButton collapseTierRB;
    protected JRadioButton centsTierRB;
    protected JRadioButton basisTierRB;
    /**
     * Hold the cents and basis amounts whether or not their tier type is selected, so both values
     * survive switching between tier types.
     */
    protected JTextField centsTF;
    protected JTextField basisTF;
    protected JCheckBox collapseOrdersCB;
    protected JCheckBox collapseL1CB;
    protected JCheckBox atBestDepthCB;
    protected JCheckBox sizeDivideBy100CB;
    protected JCheckBox autoSuppressMMCB;

    protected JCheckBox removeCrossedMMCB;
    /**
     * Package-private, unlike its neighbours. Its enabled state can be changed from outside
     * through setSingleClickPriceUpdateMMDisabled.
     */
    JCheckBox singleClickPriceUpdateMMCB;

    protected JCheckBox asianMontageMMCB;
    protected JCheckBox dualScrollBarsCB;
    protected JCheckBox showSweepMMCB;
    /**
     * Montage display factor. It is enabled only while showSweepMMCB is selected, both at build
     * time and after each click on that box.
     */
    private JSpinner montageDisplayFactorSpinner;
    /**
     * Snapshot of the at-best setting as loaded in createTierPane; getAtBestChanged compares the
     * live box against it. It stays false when feature 127 is off.
     */
    private boolean atBestCurrentSetting = false;
    /**
     * Static, so every instance shares one font looked up once from the master font list.
     */
    protected static Font buttonFont = FontList.getMasterList().getFont("Button");
    /**
     * Set in the constructor from the symbol's exchange number. Together with the NYOB box and the
     * user's co-mingle flag, it decides whether the MM, ECN and exchange choices are blocked.
     */
    protected boolean isNYSESymbol = false;

    /**
     * Options object given to the constructor. setSingleClickPriceUpdateMMDisabled writes to it,
     * while setViewOptionsToSettings writes to whichever object it is passed.
     */
    private MMViewOptions viewOptions;

    /**
     * Builds the sections in an order that matters: createDepthOfBookPane reads showMMCB and
     * tovDepthCB, so the top-of-book and total-or-open-view sections must exist first. The NYSE
     * check, adjustCheckBoxes and setComponentNames run last because they touch controls from
     * every section.
     */
    public MMOptionsPane(MMOptionsParentPane parent, MMViewOptions options) {
        this.viewOptions = options;
        // open book pane
        JPanel openBookPane = createOpenBookPane(options);
        // top of book pane
        JPanel topOfBookPane = createTopOfBookPane(options);
        // total or open view, then depth of book
        JPanel dobPane = createTotalOpenViewPane(options);
        // Must stay after createTopOfBookPane and createTotalOpenViewPane. Moving it earlier would
        // dereference the still-null showMMCB and tovDepthCB.
        JPanel tovBookPane = createDepthOfBookPane(options);
        // tier display
        JPanel tierPane = createTierPane(options);

        // Also sets the mutual exclusion between the single and dual scroll bar boxes from the
        // saved flags.
        JPanel miscPane = creatMiscPane(options);
        // add components to form
        CellConstraints cell = new CellConstraints();

        // Single-column form whose odd rows 1, 3, 5 and 7 hold the four west sections, with
        // 5-pixel spacer rows between them.
        JPanel westPanel = new JPanel(new FormLayout("fill:default:grow",
                "fill:default:grow, 5px, fill:default:grow, 5px, fill:default:grow, 5px, fill:default:grow"));
        westPanel.add(openBookPane, cell.xy(1, 1));
        westPanel.add(topOfBookPane, cell.xy(1, 3));
        westPanel.add(dobPane, cell.xy(1, 5));
        westPanel.add(tovBookPane, cell.xy(1, 7));

        // The east column stacks the tier section in row 1 and the misc section in row 3.
        JPanel eastPanel = new JPanel(new FormLayout("fill:default:grow", "fill:default:grow, 5px, fill:default:grow"));
        eastPanel.add(tierPane, cell.xy(1, 1));
        eastPanel.add(miscPane, cell.xy(1, 3));

        // final panel to add main panel to add border
        JPanel panel = new JPanel(new FormLayout("5px, fill:default:grow, 5px, fill:default:grow, 5px",
                "5px, fill:default, 5px"));
        // The outer form puts the two columns in cells 2 and 4 of a grid padded by 5-pixel
        // margins. Adding it at NORTH keeps its preferred height instead of stretching it to fill
        // this component.
        panel.add(westPanel, "2, 2");
        panel.add(eastPanel, "4, 2");
        setLayout(new BorderLayout());
        add(panel, BorderLayout.NORTH);

        // check if this is a NYSE symbol
        SymbolData symbolData = options.getSymbolData();
        // A null symbol leaves isNYSESymbol false, so the open-book restriction never applies to
        // it.
        if (symbolData != null) {
            // exchange 13 is NYSE
            if (symbolData.getExchangeInt() == 13) {
                isNYSESymbol = true;
            }
        }
        // Applies the NYOB restriction to the freshly loaded boxes. When co-mingling is allowed,
        // this call changes nothing.
        adjustCheckBoxes();
        setComponentNames();
    }

    /**
     * True when the at-best box now differs from its value when the panel was built. For example,
     * loaded false and then ticked gives true; ticked and cleared again gives false.
     */
    public boolean getAtBestChanged() {
        if (atBestCurrentSetting != atBestDepthCB.isSelected()) {
            return true;
        }
        else {
            return false;
        }

    }

    /**
     * Gives each control a fixed component name so it can be looked up by name. Must run after all
     * create methods, since every field is dereferenced here.
     */
    private void setComponentNames() {
        showMMCB.setName("mm.options.combo.show.mm");
        showECNCB.setName("mm.options.combo.show.ecn");
        nybkCB.setName("mm.options.combo.nybk");
        tovDepthCB.setName("mm.options.combo.tov.depth");
        arcaCB.setName("mm.options.cb.arca");
        batsCB.setName("mm.options.cb.bats");
        chixCB.setName("mm.options.cb.chix");
        edgaxCB.setName("mm.options.cb.edgax");
        nsdqCB.setName("mm.options.cb.nsdq");
        tsxCB.setName("mm.options.cb.tsx");
        turqCB.setName("mm.options.cb.turq");
        regularTierRB.setName("mm.options.button.regular.tier");
        collapseTierRB.setName("mm.options.button.collapse.tier");
        centsTierRB.setName("mm.options.button.cents.tier");
        basisTierRB.setName("mm.options.button.basis.tier");
        centsTF.setName("mm.options.field.cents");
        basisTF.setName("mm.options.field.basis");
        collapseOrdersCB.setName("mm.options.cb.collapse.orders");
        collapseL1CB.setName("mm.options.cb.collapse.l1");
        atBestDepthCB.setName("mm.options.cb.at.best.depth");
        sizeDivideBy100CB.setName("mm.options.cb.divide.by.100");
        autoSuppressMMCB.setName("mm.options.cb.auto.suppress.mm");
        removeCrossedMMCB.setName("mm.options.cb.remove.crossed.mm");
        singleClickPriceUpdateMMCB.setName("mm.options.cb.single.click.price.update");
        asianMontageMMCB.setName("mm.options.cb.asian.mm");
        dualScrollBarsCB.setName("mm.options.cb.dual.scroll.bars");
        showSweepMMCB.setName("mm.options.cb.show.sweep.mm");
        montageDisplayFactorSpinner.setName("spinner.montage.display.factor");
    }

    /**
     * Returns the same options reference held since construction.
     */
    MMViewOptions getViewOptions() {
        return viewOptions;
    }

    /**
     * Two-row grid holding Show MM and Show ECN. Bits 0x10000000 and 0x20000000 of the saved
     * check-box mask select them, the same bits setViewOptionsToSettings writes. Only Show MM gets
     * a listener, because it governs tovDepthCB.
     */
    protected JPanel createTopOfBookPane(MMViewOptions options) {
        JPanel mainPanel = new JPanel(new GridLayout(2, 1, 10, 0));
        // titled border
        Border border = ViewDefaults.getTitleBorder(TOP_OF_BOOK_STRING);
        mainPanel.setBorder(border);

        // check boxes
        int cbOptions = options.getCBOptions();
        // check box creation
        // show MM
        showMMCB = new JCheckBox(SHOW_MM_STRING);
        showMMCB.setFont(buttonFont);
        showMMCB.addActionListener(this);
        mainPanel.add(showMMCB);
        if ((cbOptions & 0x10000000) != 0) {
            showMMCB.setSelected(true);
        }

        // show ECN
        showECNCB = new JCheckBox(SHOW_ECN_STRING);
        showECNCB.setFont(buttonFont);
        mainPanel.add(showECNCB);
        if ((cbOptions & 0x20000000) != 0) {
            showECNCB.setSelected(true);
        }
        return mainPanel;
    }

    // open book pane
    protected JPanel createOpenBookPane(MMViewOptions options) {
        // A grid with 0 rows grows one row per added component; this one holds only the NYOB box.
        JPanel mainPanel = new JPanel(new GridLayout(0, 1, 10, 0));
        // titled border
        Border border = ViewDefaults.getTitleBorder(NYSE_OPEN_BOOK_STRING);
        mainPanel.setBorder(border);

        int cbOptions = options.getCBOptions();
        // nybk
        nybkCB = new JCheckBox(NYOB_STRING);
        // The listener lets actionPerformed rerun adjustCheckBoxes whenever NYOB is toggled.
        nybkCB.addActionListener(this);
        nybkCB.setFont(buttonFont);
        nybkCB.setToolTipText("This checkbox only affects NYSE symbols");
        mainPanel.add(nybkCB);
        // Bit 0x400 restores NYOB; setViewOptionsToSettings writes this bit to both masks.
        if ((cbOptions & 0x400) != 0) {
            nybkCB.setSelected(true);
        }
        return mainPanel;
    }

    /**
     * Restores the exchange boxes from the saved mask using the same bits setViewOptionsToSettings
     * sets. None of these boxes has a listener, so toggling them affects nothing until the
     * settings are written.
     */
    protected JPanel createDepthOfBookPane(MMViewOptions options) {
        // stuff about depth of book
        int cbOptions = options.getCBOptions();
        // arca
        arcaCB = new JCheckBox(ARCA_STRING);
        arcaCB.setFont(buttonFont);
        if ((cbOptions & 2) != 0) {
            arcaCB.setSelected(true);
        }
        // bats
        batsCB = new JCheckBox(BATS_STRING);
        batsCB.setFont(buttonFont);
        // BATS needs both of its bits. For example, a mask holding 0x20 but not 0x400000 leaves it
        // clear, even though saving always sets both bits together.
        if (((cbOptions & 0x20) != 0)
                && ((cbOptions & 0x400000) != 0)) {
            batsCB.setSelected(true);
        }
        // chix
        chixCB = new JCheckBox(CHIX_STRING);
        chixCB.setFont(buttonFont);
        if ((cbOptions & 4) != 0) {
            chixCB.setSelected(true);
        }
        // nsdq
        nsdqCB = new JCheckBox(NSDQ_STRING);
        nsdqCB.setFont(buttonFont);
        if ((cbOptions & 0x10) != 0) {
            nsdqCB.setSelected(true);
        }
        // tsx
        tsxCB = new JCheckBox(TSX_STRING);
        tsxCB.setFont(buttonFont);
        // TSX is ticked only when every bit of 0x19f8000 is present. A mask holding only part of
        // that group, such as 0x8000 alone, leaves it clear.
        if ((cbOptions & 0x19f8000) == 0x19f8000) {
            tsxCB.setSelected(true);
        }
        // turq
        turqCB = new JCheckBox(TURQ_STRING);
        turqCB.setFont(buttonFont);
        if ((cbOptions & 0x200000) == 0x200000) {
            turqCB.setSelected(true);
        }
        // edgax
        edgaxCB = new JCheckBox(EDGAX_STRING);
        edgaxCB.setFont(buttonFont);
        // EDGAX is ticked if either 0x80 or 0x100 is present, while saving sets both.
        if (((cbOptions & 0x80) != 0)
                || ((cbOptions & 0x100) != 0)) {
            edgaxCB.setSelected(true);
        }
        // Depth starts enabled only while Show MM is ticked. adjustCheckBoxes may disable it
        // further once the NYSE state is known.
        tovDepthCB.setEnabled(showMMCB.isSelected()); // the condition only applies when the show MM checkbox is selected
        // titled border
        JPanel mainPanel = new JPanel(new GridLayout(0, 2, 10, 0));
        Border border = ViewDefaults.getTitleBorder(DEPTH_OF_BOOK_STRING);
        mainPanel.setBorder(border);

        // add components
        // stuff about DEPTH of book
        mainPanel.add(arcaCB);
        // A two-column grid fills row by row, so the pairs are ARCA/TSX, BATS/TURQ and CHIX/EDGAX,
        // with NSDQ alone in the last row.
        mainPanel.add(tsxCB);
        mainPanel.add(batsCB);
        mainPanel.add(turqCB);
        mainPanel.add(chixCB);
        mainPanel.add(edgaxCB);
        mainPanel.add(nsdqCB);
        return mainPanel;
    }

    // Total or open view
    protected JPanel createTotalOpenViewPane(MMViewOptions options) {
        // main panel
        JPanel mainPanel = new JPanel(new GridLayout(0, 1, 10, 0));
        // titled border
        Border border = ViewDefaults.getTitleBorder(TOTALOROPENVIEW_STRING);
        mainPanel.setBorder(border);

        int cbOptions = options.getCBOptions();
        // tov depth
        tovDepthCB = new JCheckBox(DEPTH_STRING);
        tovDepthCB.setFont(buttonFont);
        mainPanel.add(tovDepthCB);
        // Bit 0x4000 restores the depth box; its enabled state is set later from Show MM.
        if ((cbOptions & 0x4000) != 0) {
            tovDepthCB.setSelected(true);
        }
        return mainPanel;
    }

    // tier display
    protected JPanel createTierPane(MMViewOptions options) {
        // tier display
        JPanel mainPanel = new JPanel(new GridLayout(0, 1));
        // titled border
        Border border = ViewDefaults.getTitleBorder(TIER_DISPLAY_STRING);
        mainPanel.setBorder(border);

        // group creation
        ButtonGroup radioGroup = new ButtonGroup();
        // regular tier
        regularTierRB = new JRadioButton(REGULAR_TIERS_STRING);
        // Each tier button reports to actionPerformed so the collapse options follow the tier
        // type. The ButtonGroup keeps at most one button selected.
        regularTierRB.addActionListener(this);
        regularTierRB.setFont(buttonFont);
        radioGroup.add(regularTierRB);
        mainPanel.add(regularTierRB);

        // collapse tier
        collapseTierRB = new JRadioButton(COLLAPSE_TIERS_STRING);
        collapseTierRB.addActionListener(this);
        collapseTierRB.setFont(buttonFont);
        radioGroup.add(collapseTierRB);
        mainPanel.add(collapseTierRB);

        // cents
        centsTierRB = new JRadioButton(CENTS_TIERS_STRING);
        centsTierRB.addActionListener(this);
        centsTierRB.setFont(buttonFont);
        radioGroup.add(centsTierRB);
        // The field sits to the right of its radio button in a BorderLayout row. Its text is read
        // with Util.parseInt when the settings are saved.
        centsTF = new NumberField(new StrictRoundDecimalFormat("#.00", 0.0, Double.MAX_VALUE));
        centsTF.setColumns(4);
        JPanel centsPanel = new JPanel(new BorderLayout());
        centsPanel.add(centsTierRB, BorderLayout.CENTER);
        centsPanel.add(centsTF, BorderLayout.EAST);
        mainPanel.add(centsPanel); // cents and cents text field

        // basis
        basisTierRB = new JRadioButton(BASIS_TIERS_STRING);
        basisTierRB.addActionListener(this);
        basisTierRB.setFont(buttonFont);
        radioGroup.add(basisTierRB);
        basisTF = new NumberField(new StrictRoundDecimalFormat("#.00", 0.0, Double.MAX_VALUE));
        basisTF.setColumns(4);
        JPanel basisPanel = new JPanel(new BorderLayout());
        basisPanel.add(basisTierRB, BorderLayout.CENTER);
        basisPanel.add(basisTF, BorderLayout.EAST);
        mainPanel.add(basisPanel); // Basis pane & basis text Field

        // collapse orders and level 1
        collapseOrdersCB = new JCheckBox(COLLAPSE_ORDERS_STRING);
        // The collapse boxes have no listener of their own; the tier buttons and the at-best box
        // drive their enabled state and label.
        mainPanel.add(collapseOrdersCB);
        collapseL1CB = new JCheckBox(COLLAPSE_L1_STRING);
        mainPanel.add(collapseL1CB);

        // at best depth is only shown when feature 127 is enabled
        atBestDepthCB = new JCheckBox(AT_BEST_DEPTH);
        atBestDepthCB.addActionListener(this);
        // When feature 127 is off, the at-best box is never added to the panel. The user cannot
        // reach it, so it stays unselected.
        if (UserData.getMasterUser().isFeatureEnabled(127)) {
            mainPanel.add(atBestDepthCB);
        }
        else {
            atBestDepthCB.setSelected(false);
            atBestCurrentSetting = false;
        }

        // set up values from settings
        MMGroupCriteria groupCriterea = options.getGroupCriterea();
        // Zero means no saved value, and the defaults 5 and 20 are used instead. For example,
        // saved cents 0 and basis 15 show "5" and "15".
        int centsValue = groupCriterea.getCentsValue();
        int basisValue = groupCriterea.getBasisValue();
        if (centsValue == 0) {
            centsValue = DEFAULT_CENTS;
        }
        if (basisValue == 0) {
            basisValue = DEFAULT_BASIS;
        }
        centsTF.setText(Integer.toString(centsValue));
        basisTF.setText(Integer.toString(basisValue));
        // The collapse options load as saved; the second switch below may then disable them.
        collapseOrdersCB.setSelected(groupCriterea.getCollapseOrders());
        collapseL1CB.setSelected(groupCriterea.getCollapseMarketData());

        // set radio button selection: 0 regular, 1 collapse, 2 cents, 3 basis
        JRadioButton selectedRB = regularTierRB;
        // For cents or basis grouping, the grouping value overwrites the field text just set. For
        // example, type 2 with value 10 and saved cents 0 shows 10, not 5. An unlisted type leaves
        // regular tiers selected.
        int groupValue = groupCriterea.getGroupingValue();
        switch (groupCriterea.getGroupingType()) {
            case 0:
                selectedRB = regularTierRB;
                break;
            case 1:
                selectedRB = collapseTierRB;
                break;
            case 2:
                selectedRB = centsTierRB;
                centsTF.setText(Integer.toString(groupValue));
                break;
            case 3:
                selectedRB = basisTierRB;
                basisTF.setText(Integer.toString(groupValue));
                break;
        }
        selectedRB.setSelected(true);
        // take care of extra text for grouping types here
        switch (groupCriterea.getGroupingType()) {
            // Regular tiers take no collapse options, so both boxes are disabled and show their
            // hint labels. Types 1 to 3 enable them with normal labels, and any other type leaves
            // their default state.
            case 0:
                collapseOrdersCB.setText(COLLAPSE_ORDERS_STRING_HINT);
                collapseOrdersCB.setEnabled(false);
                collapseL1CB.setText(COLLAPSE_L1_STRING_HINT);
                collapseL1CB.setEnabled(false);
                break;
            case 1:
            case 2:
            case 3:
                collapseOrdersCB.setText(COLLAPSE_ORDERS_STRING);
                collapseOrdersCB.setEnabled(true);
                collapseL1CB.setText(COLLAPSE_L1_STRING);
                collapseL1CB.setEnabled(true);
                break;
        }

        // This comes after the feature 127 branch above. The box and atBestCurrentSetting hold
        // the saved criteria only while feature 127 is enabled, and stay false otherwise.
        if (UserData.getMasterUser().isFeatureEnabled(127)) {
            atBestCurrentSetting = groupCriterea.isAtBest();
            atBestDepthCB.setSelected(groupCriterea.isAtBest());
        }
        // While at-best is ticked, only regular tiers are allowed here, so the other tier buttons
        // and both value fields start disabled, as in the AT_BEST_DEPTH branch of actionPerformed.
        collapseTierRB.setEnabled(!atBestDepthCB.isSelected());
        centsTierRB.setEnabled(!atBestDepthCB.isSelected());
        centsTF.setEnabled(!atBestDepthCB.isSelected());
        basisTierRB.setEnabled(!atBestDepthCB.isSelected());
        basisTF.setEnabled(!atBestDepthCB.isSelected());

        return mainPanel;
    }

    /**
     * Reads the misc flags from the options passed in; the parameter hides the field of the same
     * name. The single and dual scroll bar boxes exclude each other: each is disabled and shows
     * its hint label while the other is ticked.
     */
    public JPanel creatMiscPane(MMViewOptions viewOptions) {
        JPanel mainPanel = new JPanel(new GridLayout(0, 1));
        // titled border
        Border border = ViewDefaults.getTitleBorder(MISC_DISPLAY_STRING);
        mainPanel.setBorder(border);

        // size divide by 100 position
        sizeDivideBy100CB = new JCheckBox(SIZE_DIVIDEBY100_STRING);
        sizeDivideBy100CB.setFont(buttonFont);
        boolean showSizeDivideBy100 = viewOptions.getShowSizeDivideBy100();
        if (showSizeDivideBy100) {
            sizeDivideBy100CB.setSelected(true);
        }

        // auto suppress MM
        autoSuppressMMCB = new JCheckBox(AUTO_SUPPRESS_MM_STRING);
        autoSuppressMMCB.setFont(buttonFont);
        // A single flag in the options restores this box.
        boolean autoSuppressMM = viewOptions.getAutoSuppressMMAndNYOB();
        if (autoSuppressMM) {
            autoSuppressMMCB.setSelected(true);
        }

        // remove crossed mm
        removeCrossedMMCB = new JCheckBox(REMOVE_CROSSED_MM);
        removeCrossedMMCB.setFont(buttonFont);
        // Reads the saved remove-crossed flag through isRealRemoveCrossedMM rather than a plain
        // getter.
        boolean removeCrossedMM = viewOptions.isRealRemoveCrossedMM();
        if (removeCrossedMM) {
            removeCrossedMMCB.setSelected(true);
        }

        // single click price update only SINGLE_CLICK_PRICE_UPDATE_MM
        singleClickPriceUpdateMMCB = new JCheckBox(SINGLE_CLICK_PRICE_UPDATE_MM);
        singleClickPriceUpdateMMCB.setFont(buttonFont);
        boolean singlClickPriceUpdateMM = viewOptions.isSingleClickPriceUpdateMM();
        if (singlClickPriceUpdateMM) {
            singleClickPriceUpdateMMCB.setSelected(true);
        }
        // The enabled state comes from a separate disabled flag in the options, which
        // setSingleClickPriceUpdateMMDisabled also updates.
        singleClickPriceUpdateMMCB.setEnabled(!viewOptions.isSingleClickPriceUpdateMMDisabled());

        // Montage single scroll bar mm
        asianMontageMMCB = new JCheckBox(ASIAN_MONTAGE_MM_STRING);
        asianMontageMMCB.setFont(buttonFont);
        asianMontageMMCB.addActionListener(this);
        boolean asianMontageMM = viewOptions.isAsianMontageMM();
        if (asianMontageMM) {
            asianMontageMMCB.setSelected(true);
        }

        // Montage Dual scroll bars
        dualScrollBarsCB = new JCheckBox(DUAL_SCROLL_BARS_STRING);
        dualScrollBarsCB.setFont(buttonFont);
        dualScrollBarsCB.addActionListener(this);
        boolean dualScrollBars = viewOptions.isDualScrollBars();
        // A saved dual flag is ignored when the single one is set. For example, both flags saved
        // true give asianMontageMMCB ticked and dualScrollBarsCB clear.
        if (dualScrollBars && !asianMontageMM) {
            dualScrollBarsCB.setSelected(true);
        }

        // Montage Show Sweep MM
        JPanel sweepPanel = new JPanel(new BorderLayout());
        // The show sweep box and the factor spinner share one row, with the spinner on the right.
        showSweepMMCB = new JCheckBox(SHOW_SWEEP_MM_STRING);
        showSweepMMCB.setFont(buttonFont);
        showSweepMMCB.addActionListener(this);
        showSweepMMCB.setSelected(viewOptions.isShowSweepMM());
        NumberSpinner.NeoSpinnerNumberModel mdfModel = new NumberSpinner.NeoSpinnerNumberModel(1.0, 0.01, 1.0, 0.01, false);
        montageDisplayFactorSpinner = SpinnerSkin.createStyledNumberSpinner(SpinnerSkin.Style.NORMAL,
                4,
                "#.00",
                mdfModel);
        // A saved factor of 0 or less is replaced by 0.68; a positive saved factor is shown as is.
        montageDisplayFactorSpinner.setValue(viewOptions.getMontageDisplayFactor() > 0
                ? viewOptions.getMontageDisplayFactor() : 0.68);
        sweepPanel.add(showSweepMMCB, BorderLayout.CENTER);
        sweepPanel.add(montageDisplayFactorSpinner, BorderLayout.EAST);

        // Runs after both boxes hold their saved state, so whichever one is ticked disables the
        // other.
        setAsianMontageEnabled(!dualScrollBarsCB.isSelected());
        setDualScrollBarsEnabled(!asianMontageMMCB.isSelected());
        // The factor applies only with sweep display, so the spinner follows the sweep box here
        // and in actionPerformed.
        montageDisplayFactorSpinner.setEnabled(showSweepMMCB.isSelected());

        mainPanel.add(sizeDivideBy100CB);
        mainPanel.add(autoSuppressMMCB);
        mainPanel.add(removeCrossedMMCB);
        mainPanel.add(singleClickPriceUpdateMMCB);
        mainPanel.add(asianMontageMMCB);
        mainPanel.add(dualScrollBarsCB);
        mainPanel.add(sweepPanel);
        return mainPanel;
    }

    /**
     * Keeps the box and the stored flag in step, so the next panel built from these options starts
     * with the same enabled state. Disabling does not clear the box's selection.
     */
    public void setSingleClickPriceUpdateMMDisabled(boolean disabled) {
        singleClickPriceUpdateMMCB.setEnabled(!disabled);
        viewOptions.setSingleClickPriceUpdateMMDisabled(disabled);
    }

    // stuff for viewOptions
    public void setViewOptionsToSettings(MMViewOptions viewOptions) {
        // check boxes
        // top stuff
        boolean showMM;
        // Writes the controls into the options object passed in, which hides the field of the same
        // name. It builds two masks: subTypeMask drops every MM, ECN and exchange bit under the
        // NYSE open-book restriction, while cbOptions records each box's state regardless, so the
        // panel can restore it later.
        boolean showECN;
        boolean nybk;
        boolean arca;
        boolean bats;
        boolean chix;
        boolean edgax;
        boolean nsdq;
        boolean tsx;
        boolean turq;
        boolean tovDepth;
        int cbOptions;
        // Example without the restriction: Show MM, ARCA and NSDQ ticked give subTypeMask 0x2 |
        // 0x10 | 0x2001 = 0x2013 and cbOptions 0x10000000 | 0x2 | 0x10 = 0x10000012.
        int subTypeMask = 0;
        // compute new mask for filtering
        // NYBK
        nybk = nybkCB.isSelected();
        // The NYOB bit 0x400 is added in every case, before the restriction is checked.
        if (nybk) {
            subTypeMask |= 0x400;
        }

        // look for limits on showing MM et. al.
        if (UserData.getMasterUser().isCoMingleOpenBookData() == false && nybk && isNYSESymbol) {
            // Co-mingling disallowed, NYOB ticked and a NYSE symbol: MM and ECN are forced off and
            // no exchange bits are added, so subTypeMask is just 0x400. The cbOptions mask below
            // still records every box.
            viewOptions.setShowMM(false);
            viewOptions.setShowECN(false);
        }
        else {
            // showMM and showECN are assigned only in this branch, which is why the 0x2001 test
            // sits inside it.
            showMM = showMMCB.isSelected();
            viewOptions.setShowMM(showMM);
            showECN = showECNCB.isSelected();
            viewOptions.setShowECN(showECN);

            // the rest just get added - they're exchanges
            // ARCA
            arca = arcaCB.isSelected();
            // Each exchange adds the same bits the create methods test when restoring its box.
            if (arca) {
                subTypeMask |= 2;
            }
            // BATS
            bats = batsCB.isSelected();
            if (bats) {
                subTypeMask |= 0x20;
                subTypeMask |= 0x400000;
            }
            // CHIX
            chix = chixCB.isSelected();
            if (chix) {
                subTypeMask |= 4;
            }
            // EDGAX
            edgax = edgaxCB.isSelected();
            if (edgax) {
                subTypeMask |= 0x80;
                subTypeMask |= 0x100;
            }
            // NSDQ
            nsdq = nsdqCB.isSelected();
            if (nsdq) {
                subTypeMask |= 0x10;
            }
            // TSX
            tsx = tsxCB.isSelected();
            if (tsx) {
                // pick up all the TSX stuff
                subTypeMask |= 0x19f8000;
            }
            // TURQ
            turq = turqCB.isSelected();
            if (turq) {
                subTypeMask |= 0x200000;
            }

            // push in the DoB bits
            tovDepth = tovDepthCB.isSelected();
            if (tovDepth) {
                subTypeMask |= 0x4000;
            }
            // add the MM/ECN bits when either is shown
            if (showECN || showMM) {
                // 0x2001 is added once, whether MM, ECN or both are shown. It is not written to
                // cbOptions, which uses 0x10000000 and 0x20000000 for these boxes instead.
                subTypeMask |= 0x2001;
            }
        }

        // set up bitmask here
        cbOptions = 0;
        // top stuff
        if (showMMCB.isSelected()) {
            // cbOptions is rebuilt from zero, so a box the user cleared drops its bit. The bit
            // layout must match the tests in the create methods, or a saved choice reloads
            // wrongly.
            cbOptions |= 0x10000000;
        }
        if (showECNCB.isSelected()) {
            cbOptions |= 0x20000000;
        }
        // open book
        if (nybkCB.isSelected()) {
            cbOptions |= 0x400;
        }
        // DoB
        arca = arcaCB.isSelected();
        if (arca) {
            cbOptions |= 2;
        }
        // BATS
        bats = batsCB.isSelected();
        if (bats) {
            cbOptions |= 0x20;
            cbOptions |= 0x400000;
        }
        // CHIX
        chix = chixCB.isSelected();
        if (chix) {
            cbOptions |= 4;
        }
        // EDGAX
        edgax = edgaxCB.isSelected();
        if (edgax) {
            cbOptions |= 0x80;
            cbOptions |= 0x100;
        }
        // NSDQ
        nsdq = nsdqCB.isSelected();
        if (nsdq) {
            cbOptions |= 0x10;
        }
        // TSX
        tsx = tsxCB.isSelected();
        if (tsx) {
            // pick up all the TSX stuff
            cbOptions |= 0x19f8000;
        }
        // TURQ
        turq = turqCB.isSelected();
        if (turq) {
            cbOptions |= 0x200000;
        }
        // TOV depth of book
        tovDepth = tovDepthCB.isSelected();
        if (tovDepth) {
            cbOptions |= 0x4000;
        }

        // sets stuff in view options
        viewOptions.setSubTypeMask(subTypeMask);
        // Both masks replace the previous values whole rather than being merged with them.
        viewOptions.setCBOptions(cbOptions);

        String tierValueString;
        // The tier type starts at 0, meaning regular, and is overwritten by whichever later test
        // matches. tierValue stays 0 for regular and collapse tiers.
        int tierType = 0;
        int tierValue = 0;
        int centsValue = 0;
        int basisValue = 0;

        // collapse tiers
        if (collapseTierRB.isSelected()) {
            tierType = 1;
        }

        // get cents value
        tierValueString = centsTF.getText();
        // A failed parse leaves the value at 0; on the next load, createTierPane then shows 5 for
        // cents. Both fields are parsed even when their tier is not selected, so both amounts are
        // stored.
        try {
            centsValue = Util.parseInt(tierValueString);
        }
        catch (Exception e) {
            // it's OK to fail
        }
        // Example: cents tiers with the field at "8" give type 2 and value 8.
        if (centsTierRB.isSelected()) {
            tierType = 2;
            tierValue = centsValue;
        }

        // get basis value
        tierValueString = basisTF.getText();
        // As with cents, a failed parse leaves 0, which createTierPane shows as 20 on the next
        // load.
        try {
            basisValue = Util.parseInt(tierValueString);
        }
        catch (Exception e) {
            // it's OK to fail
        }
        if (basisTierRB.isSelected()) {
            tierType = 3;
            tierValue = basisValue;
        }

        // Changes the criteria object already held by the options in place.
        MMGroupCriteria groupCriterea = viewOptions.getGroupCriterea();
        // set group criteria
        groupCriterea.setGroupingType(tierType);
        groupCriterea.setGroupingValue(tierValue);
        groupCriterea.setCentsValue(centsValue);
        groupCriterea.setBasisValue(basisValue);
        // collapsed options
        groupCriterea.setCollapseOrders(collapseOrdersCB.isSelected());
        groupCriterea.setCollapseMarketData(collapseL1CB.isSelected());
        // The at-best state is stored even when feature 127 hides the box; in that case it is
        // unselected, so false is stored.
        groupCriterea.setAtBest(atBestDepthCB.isSelected());

        boolean sizeDivideBy100;
        boolean autoSuppressMM;

        boolean removeCrossedMM;
        boolean singleClickPriceUpdateMM;
        boolean asianMontageMM;
        boolean dualScrollBars;
        boolean showSweepMM;

        // size divide by 100
        sizeDivideBy100 = sizeDivideBy100CB.isSelected();
        // Flags from the misc section are copied straight from their boxes, with no dependency
        // between them at save time.
        viewOptions.setShowSizeDivideBy100(sizeDivideBy100);

        // auto suppress MM
        autoSuppressMM = autoSuppressMMCB.isSelected();
        viewOptions.setAutoSuppressMMAndNYOB(autoSuppressMM);

        // remove crossed mm
        removeCrossedMM = removeCrossedMMCB.isSelected();
        viewOptions.setRemoveCrossedMM(removeCrossedMM);

        // single click price update mm
        singleClickPriceUpdateMM = singleClickPriceUpdateMMCB.isSelected();
        viewOptions.setSingleClickPriceUpdateMM(singleClickPriceUpdateMM);

        // Montage scroll bars
        asianMontageMM = asianMontageMMCB.isSelected();
        viewOptions.setAsianMontageMM(asianMontageMM);

        dualScrollBars = dualScrollBarsCB.isSelected();
        // Stored as shown; the UI already keeps this and the single scroll bar box from both being
        // ticked.
        viewOptions.setDualScrollBars(dualScrollBars);

        showSweepMM = showSweepMMCB.isSelected();
        viewOptions.setShowSweepMM(showSweepMM);
        // Only a Double value is stored; any other value type leaves the previous factor
        // unchanged.
        Object mdf = montageDisplayFactorSpinner.getValue();
        if (mdf instanceof Double) {
            Double montageDisplayFactor = (Double) mdf;
            viewOptions.setMontageDisplayFactor(montageDisplayFactor);
        }
    }

    /**
     * Applies the open-book restriction. When co-mingling is not allowed and NYOB is ticked for a
     * NYSE symbol, Show MM, Show ECN and every exchange box are disabled; they are re-enabled once
     * NYOB is cleared. Selections are left untouched.
     */
    protected void adjustCheckBoxes() {
        boolean enabled;

        boolean nybk = nybkCB.isSelected();
        // With co-mingling allowed nothing is changed, so enablement stays as the create methods
        // and other handlers set it.
        if (UserData.getMasterUser().isCoMingleOpenBookData() == false) {
            enabled = !(nybk && isNYSESymbol);

            showMMCB.setEnabled(enabled);
            showECNCB.setEnabled(enabled);

            // the rest
            arcaCB.setEnabled(enabled);
            batsCB.setEnabled(enabled);
            chixCB.setEnabled(enabled);
            edgaxCB.setEnabled(enabled);
            nsdqCB.setEnabled(enabled);
            tsxCB.setEnabled(enabled);
            turqCB.setEnabled(enabled);
            // Depth stays disabled while Show MM is clear, even when no restriction applies.
            tovDepthCB.setEnabled(enabled && showMMCB.isSelected()); // the condition only applies when the show MM checkbox is selected
        }
    }

    /**
     * Dispatches on the action command, which here is the clicked button's label text, so a label
     * changed through setText also changes the command. Only controls registered as listeners
     * reach this method.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();
        if (NYOB_STRING.equals(command)) {
            adjustCheckBoxes();
        }
        else if (ASIAN_MONTAGE_MM_STRING.equals(command)) {
            setDualScrollBarsEnabled(!asianMontageMMCB.isSelected());
        }
        else if (SHOW_SWEEP_MM_STRING.equals(command)) {
            montageDisplayFactorSpinner.setEnabled(showSweepMMCB.isSelected());
        }
        else if (DUAL_SCROLL_BARS_STRING.equals(command)) {
            setAsianMontageEnabled(!dualScrollBarsCB.isSelected());
        }
        else if (SHOW_MM_STRING.equals(command)) {
            // enable DOB checkbox condition to showing MM
            boolean selected = showMMCB.isSelected();
            // Clearing Show MM also clears the depth box, so its 0x4000 bit is not saved while the
            // box is disabled.
            tovDepthCB.setEnabled(selected);
            if (!selected) {
                tovDepthCB.setSelected(false); // need to set false as well
            }

        }
        else if (REGULAR_TIERS_STRING.equals(command)) {
            // regular tiers disables collapsing options
            // not allowed with regular tiers
            collapseOrdersCB.setText(COLLAPSE_ORDERS_STRING_HINT);
            // Fires for the regular tiers button, mirroring how createTierPane handles a saved
            // grouping type 0.
            collapseOrdersCB.setEnabled(false);
            collapseL1CB.setText(COLLAPSE_L1_STRING_HINT);
            collapseL1CB.setEnabled(false);
        }
        else if (COLLAPSE_TIERS_STRING.equals(command) || CENTS_TIERS_STRING.equals(command)
                || BASIS_TIERS_STRING.equals(command)) {
            // other tiers enable collapsing options
            collapseOrdersCB.setText(COLLAPSE_ORDERS_STRING);
            collapseOrdersCB.setEnabled(true);
            collapseL1CB.setText(COLLAPSE_L1_STRING);
            collapseL1CB.setEnabled(true);
        }
        else if (AT_BEST_DEPTH.equals(command)) {
            // Ticking at-best forces regular tiers and locks out the other tier choices and the
            // collapse boxes. Selecting the radio button through setSelected fires no action
            // event, so the regular-tiers branch above does not run from here.
            if (atBestDepthCB.isSelected()) {
                // best is at best make sure groups match that selection
                regularTierRB.setSelected(true);

                // disable other varieties of groups since we're using something
                // else
                collapseTierRB.setEnabled(false);
                centsTierRB.setEnabled(false);
                basisTierRB.setEnabled(false);
                centsTF.setEnabled(false);
                basisTF.setEnabled(false);
                collapseOrdersCB.setEnabled(false);
                collapseL1CB.setEnabled(false);

            }
            else {
                // enable other varieties of groups since at best is not used
                collapseTierRB.setEnabled(true);
                centsTierRB.setEnabled(true);
                basisTierRB.setEnabled(true);
                centsTF.setEnabled(true);
                basisTF.setEnabled(true);
                // Clearing at-best re-enables the tier choices, but the collapse boxes stay
                // disabled until a collapse, cents or basis button is clicked and the branch above
                // enables them.
                collapseOrdersCB.setEnabled(false);
                collapseL1CB.setEnabled(false);
            }

        }

    }

    /**
     * Pairs the enabled state with the label: enabled shows the normal text that actionPerformed
     * matches, and disabled shows the hint text.
     */
    private void setAsianMontageEnabled(boolean enabled) {
        asianMontageMMCB.setEnabled(enabled);
        if (enabled) {
            asianMontageMMCB.setText(ASIAN_MONTAGE_MM_STRING);
        }
        else {
            asianMontageMMCB.setText(ASIAN_MONTAGE_MM_HINT_STRING);
        }
    }

    /**
     * Called with the negation of asianMontageMMCB's selection, as setAsianMontageEnabled is with
     * dualScrollBarsCB's, so through the UI at most one of the two boxes can be ticked.
     */
    private void setDualScrollBarsEnabled(boolean enabled) {
        dualScrollBarsCB.setEnabled(enabled);
        if (enabled) {
            dualScrollBarsCB.setText(DUAL_SCROLL_BARS_STRING);
        }
        else {
            dualScrollBarsCB.setText(DUAL_SCROLL_BARS_HINT_STRING);
        }
    }
}
