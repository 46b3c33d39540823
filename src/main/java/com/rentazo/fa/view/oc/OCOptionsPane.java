/*
 * Builds the option-chain settings panel from a GeneralOptionPreferences object and turns the
 * user's choices back into a new one. The constructor calls setupPanels, which runs the create
 * methods in a fixed order. Each create method builds a titled sub-panel and also assigns the
 * fields holding its controls, seeding them from the preferences passed in.
 * getGeneralOptionPreferences later reads those same fields into a fresh object, so it relies on
 * construction having finished. Label text comes from OCOptionsDialogBundle and is looked up once,
 * when the class is initialized.
 */
package com.rentazo.fa.view.oc;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.OCOptionsDialogBundle;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.future.spreads.SpreadMatrixConstants;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.resources.ResourceHandler;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Insets;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class OCOptionsPane extends JPanel implements SpreadMatrixConstants {

    /**
     * Shared by all instances; every label constant below is fetched from it once during class
     * initialization, not each time a pane is built.
     */
    private static final ResourceHandler theStringBundle = Resource.getResource(OCOptionsDialogBundle.class);

    private static final String WINDOW_STYLE_STRING = theStringBundle.getString("OCOPWindowStyleString");
    private static final String STANDARD_STRING = theStringBundle.getString("OCOPStandardString");
    private static final String COMBO_STRING = theStringBundle.getString("OCOPComboString");
    private static final String CONTRACT_DEFAULTS_STRING = theStringBundle.getString("OCOPContractDefaultsString");
    private static final String EXPIRATION_DEFAULT_STRING = theStringBundle.getString("OCOPExpirationDefaultString");
    private static final String DISPLAY_AS_ROOTS_STRING = theStringBundle.getString("OCOPDisplayAsRoots");
    private static final String DISPLAY_OPTION_TYPE_FLAG = theStringBundle.getString("OCOPDisplayOptionTypeFlag");
    private static final String DISPLAY_OPTION_TYPE_COLOR = theStringBundle.getString("OCOPDisplayOptionTypeColor");
    private static final String DISPLAY_OPTION_TYPE_OFF = theStringBundle.getString("OCOPDisplayOptionTypeOff");
    private static final String CFG_COLORS_IN_THEME = theStringBundle.getString("OCOPCfgColorsInTheme");
    private static final String ALL_MONTHS_STRING = theStringBundle.getString("OCOPAllMonthsString");
    private static final String FRONT_1_MONTH_STRING = theStringBundle.getString("OCOPFront1MonthString");
    private static final String FRONT_2_MONTHS_STRING = theStringBundle.getString("OCOPFront2MonthsString");
    private static final String FRONT_3_MONTHS_STRING = theStringBundle.getString("OCOPFront3MonthsString");
    private static final String FRONT_4_MONTHS_STRING = theStringBundle.getString("OCOPFront4MonthsString");
    private static final String FRONT_5_MONTHS_STRING = theStringBundle.getString("OCOPFront5MonthsString");
    private static final String FRONT_6_MONTHS_STRING = theStringBundle.getString("OCOPFront6MonthsString");
    private static final String FRONT_7_MONTHS_STRING = theStringBundle.getString("OCOPFront7MonthsString");
    private static final String FRONT_8_MONTHS_STRING = theStringBundle.getString("OCOPFront8MonthsString");
    private static final String LINK_OUTBOUND_DEFAULT = theStringBundle.getString("OCOPLinkOutboundByDefault");
    private static final String PC_INDEPENDENT_STRING = theStringBundle.getString("OCOPPutAndCallIndependentString");
    private static final String OOF_TITLE_STRING = theStringBundle.getString("OCOPOptionsOnFutures");
    private static final String OOF_MAX_CONTRACTS_STRING = theStringBundle.getString("OCOPMaxNumberOfContracts");
    private static final String OOF_BLANK_ROWS_STRING = theStringBundle.getString("OCOPHideNoDataFutureOptions");
    private static final String OQA_TITLE_STRING = theStringBundle.getString("OCOPQuickAccess");
    private static final String OQA_DISPLAY_QUICK_ACCESS_STRING = theStringBundle.getString("OCOPDisplayQuickAccess");
    private static final String OQA_MAX_EXPIRATIONS_STRING = theStringBundle.getString("OCOPQuickAccessMaxExpirations");

    /**
     * One instance serves every FormLayout add in all sub-panels: each xy/xyw call sets and
     * returns this same object, and FormLayout stores a copy of the constraints it is given, so
     * later calls do not disturb earlier placements.
     */
    private CellConstraints cell = new CellConstraints();
    private JRadioButton rbStandardStyle;
    private JRadioButton rbComboStyle;
    private JCheckBox cbIndependent;
    private JComboBox expirationCB;
    /**
     * These four controls are built with the instance, while most others are created inside the
     * create methods; createStylePanel only sets their state, groups them and lays them out.
     */
    private JCheckBox displayAsRootsCB = new JCheckBox(DISPLAY_AS_ROOTS_STRING);

    private JRadioButton displayOptionTypeColorRadio = new JRadioButton(DISPLAY_OPTION_TYPE_COLOR);
    private JRadioButton displayOptionTypeFlagRadio = new JRadioButton(DISPLAY_OPTION_TYPE_FLAG);
    private JRadioButton displayOptionTypeOffRadio = new JRadioButton(DISPLAY_OPTION_TYPE_OFF);

    private JSpinner currentMaxNumContracts;
    private JCheckBox hideRowsCB;
    private JCheckBox linkOutBoundDefault;
    private JCheckBox displayQuickAccessCB;
    private JSpinner currentQuickAccessExpirations;

    public OCOptionsPane(GeneralOptionPreferences generalPreferences){
        setupPanels(generalPreferences);
    }

    /**
     * An entry's index here is the stored default-expiration value: getDefaultExpirationMonths is
     * passed straight to setSelectedIndex, and getSelectedIndex is saved back unchanged. For
     * example, a stored 2 selects the third entry, FRONT_2_MONTHS_STRING, so the order here must
     * not change.
     */
    private static final String[] MONTHS = new String[] {ALL_MONTHS_STRING,
            FRONT_1_MONTH_STRING,
            FRONT_2_MONTHS_STRING,
            FRONT_3_MONTHS_STRING,
            FRONT_4_MONTHS_STRING,
            FRONT_5_MONTHS_STRING,
            FRONT_6_MONTHS_STRING,
            FRONT_7_MONTHS_STRING,
            FRONT_8_MONTHS_STRING};

    /**
     * Sub-panels are created before the layout is set, and creating them assigns the control
     * fields. They are then stacked in column 2 at rows 2, 4, 6, 8 and 10, so the screen order
     * (style, contract defaults, options on futures, quick access, moved-settings notice) differs
     * from the creation order.
     */
    private void setupPanels(GeneralOptionPreferences generalPreferences) {
        JPanel stylePanel = createStylePanel(generalPreferences);
        JPanel optionTypesMoved = createOptionTypesMovedPanel();
        JPanel contractDefaultsPanel = createContractDefaultsPanel(generalPreferences);
        JPanel optionsOnFuturesPanel = createOptionsOnFuturesPanel(generalPreferences);
        optionsOnFuturesPanel.setVisible(true);
        JPanel quickAccessPanel = createQuickAccessPanel(generalPreferences);

        // Column 2 fills the width between 5dlu margins; the final 5dlu:grow row absorbs any extra
        // height, so the stacked panels stay at the top.
        setLayout(new FormLayout("5dlu, fill:default:grow, 5dlu",
                "5dlu, default, 5dlu, default, 5dlu, default, 5dlu, default, 5dlu, default, 5dlu:grow"));

        add(stylePanel, cell.xy(2, 2));
        add(contractDefaultsPanel, cell.xy(2, 4));
        add(optionsOnFuturesPanel, cell.xy(2, 6));
        add(quickAccessPanel, cell.xy(2, 8));
        add(optionTypesMoved, cell.xy(2, 10));
    }

    private JPanel createStylePanel(GeneralOptionPreferences generalPreferences) {
        // Standard and combo start as opposites of the same flag, and the ButtonGroup keeps
        // exactly one of them selected from then on.
        rbStandardStyle = new JRadioButton(STANDARD_STRING, !generalPreferences.isComboStyle());
        rbComboStyle = new JRadioButton(COMBO_STRING, generalPreferences.isComboStyle());
        ButtonGroup bg = new ButtonGroup();
        bg.add(rbStandardStyle);
        bg.add(rbComboStyle);
        JPanel rbPanel = new JPanel(new FormLayout("default, 10dlu, default", "default"));
        rbPanel.add(rbStandardStyle, cell.xy(1,1));
        rbPanel.add(rbComboStyle, cell.xy(3,1));

        // The independent put/call checkbox is the inverse of column sync: isColumnSync() true
        // shows it unchecked, and the save path inverts it back.
        cbIndependent = new JCheckBox(PC_INDEPENDENT_STRING, !generalPreferences.isColumnSync());

        displayAsRootsCB.setSelected( generalPreferences.getDisplayAsRoots() );

        // Each radio takes its own preference flag. If more than one flag is true, ButtonGroup.add
        // keeps the first selected button added (color) and clears the later ones. If none is
        // true, no radio is selected until the user picks one.
        displayOptionTypeColorRadio.setSelected( generalPreferences.isDisplayOptionTypeColor() );
        displayOptionTypeFlagRadio.setSelected( generalPreferences.isDisplayOptionTypeFlag() );
        displayOptionTypeOffRadio.setSelected( generalPreferences.isDisplayOptionTypeOff() );

        final ButtonGroup group = new ButtonGroup();
        group.add( displayOptionTypeColorRadio );
        group.add( displayOptionTypeFlagRadio );
        group.add( displayOptionTypeOffRadio );

        // Toggling the roots checkbox re-runs the enable check. The direct call below sets the
        // initial state, because the earlier setSelected fires no action event.
        displayAsRootsCB.addActionListener(e -> updateDisplayEnabledStates());

        updateDisplayEnabledStates();

        // The 10dlu first column indents the radios and the theme-colors note beneath the
        // checkbox, which spans both columns, left-aligned.
        JPanel rootsPanel = new JPanel(new FormLayout("10dlu, left:default:grow",
                "default, 2dlu, default, 1dlu, default, 1dlu, default, 2dlu, default"));
        rootsPanel.add(displayAsRootsCB, cell.xyw(1, 1, 2, "L,C"));
        rootsPanel.add(displayOptionTypeColorRadio, cell.xy(2, 3));
        rootsPanel.add(displayOptionTypeFlagRadio, cell.xy(2, 5));
        rootsPanel.add(displayOptionTypeOffRadio, cell.xy(2, 7));
        JLabel cfgString = new JLabel(CFG_COLORS_IN_THEME);
        rootsPanel.add(cfgString, cell.xy(2, 9));

        hideRowsCB = new JCheckBox(OOF_BLANK_ROWS_STRING, generalPreferences.getHideFutureOptionRows());
        linkOutBoundDefault = new JCheckBox(LINK_OUTBOUND_DEFAULT, generalPreferences.getLinkOutBoundDefault());

        // Passes zero insets for all four sides to NSwingUtils.setMargin for each radio and
        // checkbox in this group.
        initRadioOrCheckBox(rbComboStyle);
        initRadioOrCheckBox(rbStandardStyle);
        initRadioOrCheckBox(cbIndependent);
        initRadioOrCheckBox(displayAsRootsCB);
        initRadioOrCheckBox(displayOptionTypeColorRadio);
        initRadioOrCheckBox(displayOptionTypeFlagRadio);
        initRadioOrCheckBox(displayOptionTypeOffRadio);
        initRadioOrCheckBox(hideRowsCB);
        initRadioOrCheckBox(linkOutBoundDefault);


        JPanel panel = new JPanel(new FormLayout("5dlu, left:default, 5dlu:grow",
                "5dlu, default, 5dlu, default, 5dlu, default, 5dlu, default, 5dlu, default, 5dlu"));
        panel.setBorder( ViewDefaults.getTitleBorder( WINDOW_STYLE_STRING ));
        panel.add( rbPanel, cell.xy( 2, 2));
        panel.add(cbIndependent, cell.xy(2, 4));
        panel.add(rootsPanel, cell.xy(2, 6));
        panel.add(hideRowsCB, cell.xy(2, 8));
        panel.add(linkOutBoundDefault, cell.xy(2, 10));

        // setWindowStyleComponentNames dereferences every style field, so it must run after all
        // the constructions above.
        setWindowStyleComponentNames();

        return panel;
    }

    /**
     * The three option-type radios are enabled only while the roots checkbox is both enabled and
     * selected. Their selection is kept while they are disabled, and getGeneralOptionPreferences
     * still reads it.
     */
    private void updateDisplayEnabledStates() {
        displayOptionTypeColorRadio.setEnabled( displayAsRootsCB.isEnabled() && displayAsRootsCB.isSelected() );
        displayOptionTypeFlagRadio.setEnabled( displayAsRootsCB.isEnabled() && displayAsRootsCB.isSelected() );
        displayOptionTypeOffRadio.setEnabled( displayAsRootsCB.isEnabled() && displayAsRootsCB.isSelected() );
    }

    /**
     * Gives each style control a fixed component name, readable with getName, that does not depend
     * on the localized label text.
     */
    private void setWindowStyleComponentNames() {
        rbStandardStyle.setName("radioButton.standard");
        rbComboStyle.setName("radioButton.combo");
        cbIndependent.setName("checkBox.independent");
        displayAsRootsCB.setName("checkBox.display.tabs.root");
        displayOptionTypeFlagRadio.setName("radioButton.displayOptionTypeFlag");
        displayOptionTypeColorRadio.setName("radioButton.displayOptionTypeColor");
        displayOptionTypeOffRadio.setName("radioButton.displayOptionTypeOff");
        hideRowsCB.setName("checkBox.hide.rows");
        linkOutBoundDefault.setName("checkBox.linkOutbound.default");
    }

    private static void initRadioOrCheckBox(AbstractButton radioOrCheck){
        NSwingUtils.setMargin( radioOrCheck, new Insets(0, 0, 0, 0));
    }


    // end of style panel ////////////////////////

    private JPanel createContractDefaultsPanel(GeneralOptionPreferences generalPreferences) {
        // The dropdown shows every entry without scrolling. setSelectedIndex throws
        // IllegalArgumentException for a stored value below -1 or at least MONTHS.length (for
        // example 9), so the preference must stay within 0 to 8. A value of -1 leaves nothing
        // selected, and getSelectedIndex would then save -1.
        expirationCB = new JComboBox(MONTHS);
        expirationCB.setMaximumRowCount(MONTHS.length);
        expirationCB.setSelectedIndex(generalPreferences.getDefaultExpirationMonths());

        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        panel.setBorder( ViewDefaults.getTitleBorder( CONTRACT_DEFAULTS_STRING ));
        // The leading spaces put a small gap before the label text in the left-aligned FlowLayout
        // row.
        JLabel expLabel = new JLabel("  " + EXPIRATION_DEFAULT_STRING);
        panel.add( expLabel );
        panel.add( expirationCB );

        setContractDefaultsComponentNames();

        return panel;
    }

    private void setContractDefaultsComponentNames() {
        expirationCB.setName("comboBox.expiration");
    }


    // end of contract defaults panel ////////////////////////


    private JPanel createOptionsOnFuturesPanel(GeneralOptionPreferences generalPreferences) {
        // The allowed range is 1 to 20 in steps of 1. SpinnerNumberModel throws
        // IllegalArgumentException if the stored count lies outside it, for example 0 or 21, so
        // the pane cannot be built with such a value.
        currentMaxNumContracts = new JSpinner(new SpinnerNumberModel(generalPreferences.getNumberOfContracts(), 1, 20, 1 ));

        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        panel.setBorder( ViewDefaults.getTitleBorder( OOF_TITLE_STRING ));
        JLabel expLabel = new JLabel("  " + OOF_MAX_CONTRACTS_STRING);
        panel.add( expLabel );
        panel.add( currentMaxNumContracts );

        setOptionsOnFuturesComponentNames();

        return panel;
    }

    private void setOptionsOnFuturesComponentNames() {
        currentMaxNumContracts.setName("spinner.current.max.contracts");
    }

    /**
     * Shows a fixed three-line notice instead of controls. Its texts are literals rather than
     * bundle strings, and only the first two lines take the read-only label color. Columns 1 and 3
     * grow equally, so the labels stay centered.
     */
    private JPanel createOptionTypesMovedPanel() {
        JPanel panel = new JPanel(new FormLayout("5px:grow, center:default, 5px:grow",
                "5dlu, default, 2dlu, default, 8dlu, default, 5dlu"));
        panel.setBorder( ViewDefaults.getTitleBorder( "Option Types / Exercise Styles / Exchanges" ));

        NLabel labelA = new NLabel("Display settings for  Option Types,  Exercise Styles,  and  Exchange Centers");
        NLabel labelB = new NLabel("have moved to the global Market Data Preferences");
        NLabel labelC = new NLabel("[ Menu ] [ Preferences ] [ Market Data Preferences ] [ Option Types ]");

        labelA.setFontBold();
        labelB.setFontBold();
        labelC.setFontBold();

        Color fg = LAFSettings.getReadOnlyLabelColor();
        labelA.setForeground(fg);
        labelB.setForeground(fg);

        panel.add(labelA, cell.xy(2, 2));
        panel.add(labelB, cell.xy(2, 4));
        panel.add(labelC, cell.xy(2, 6));

        return panel;
    }


    private JPanel createQuickAccessPanel(GeneralOptionPreferences generalPreferences) {
        // The allowed range is 1 to 6 expirations, and a stored value outside it fails with the
        // same IllegalArgumentException as the contracts spinner.
        currentQuickAccessExpirations = new JSpinner(new SpinnerNumberModel(
                generalPreferences.getQuickAccessExpirations(), 1, 6, 1));
        displayQuickAccessCB = new JCheckBox(OQA_DISPLAY_QUICK_ACCESS_STRING,
                generalPreferences.getDisplayQuickAccess());

        // The checkbox and spinner are not linked: unchecking does not disable the spinner, and
        // both values are saved separately.
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        panel.setBorder( ViewDefaults.getTitleBorder( OQA_TITLE_STRING ));
        panel.add( displayQuickAccessCB );
        JLabel expLabel = new JLabel("    " + OQA_MAX_EXPIRATIONS_STRING);
        panel.add( expLabel );
        panel.add( currentQuickAccessExpirations );

        displayQuickAccessCB.setName("check.display.quick.access");
        currentQuickAccessExpirations.setName("spinner.current.quick.access.expirations");

        return panel;
    }


    // end of quick access panel ////////////////////////////

    public GeneralOptionPreferences getGeneralOptionPreferences() {
        // A new object is built on each call and filled only from current control states, so it
        // reflects whatever the user has changed up to that moment.
        GeneralOptionPreferences generalOptionPreferences = new GeneralOptionPreferences();
        generalOptionPreferences.setComboStyle(rbComboStyle.isSelected());
        generalOptionPreferences.setColumnSync(!cbIndependent.isSelected());
        generalOptionPreferences.setDefaultExpirationMonths(expirationCB.getSelectedIndex());

        // This is saved as true only when the checkbox is both checked and enabled.
        generalOptionPreferences.setDisplayAsRoots(displayAsRootsCB.isSelected() && displayAsRootsCB.isEnabled());

        // Color takes precedence over flag. When neither is selected, including when no radio was
        // selected at load, the preference falls back to off.
        if( displayOptionTypeColorRadio.isSelected() )      generalOptionPreferences.setDisplayOptionTypeColor();
            else if( displayOptionTypeFlagRadio.isSelected() )  generalOptionPreferences.setDisplayOptionTypeFlag();
                else                                                generalOptionPreferences.setDisplayOptionTypeOff();

        // The spinner model keeps committed values within 1 to 20, and its Number is narrowed with
        // intValue before saving.
        generalOptionPreferences.setNumberOfContracts(
                ((SpinnerNumberModel) currentMaxNumContracts.getModel()).getNumber().intValue()
        );
        generalOptionPreferences.setHideFutureOptionRows(hideRowsCB.isSelected());
        generalOptionPreferences.setLinkOutBoundDefault(linkOutBoundDefault.isSelected());

        generalOptionPreferences.setDisplayQuickAccess(displayQuickAccessCB.isSelected());
        generalOptionPreferences.setQuickAccessExpirations(
                ((SpinnerNumberModel) currentQuickAccessExpirations.getModel()).getNumber().intValue());
        return generalOptionPreferences;
    }

}
