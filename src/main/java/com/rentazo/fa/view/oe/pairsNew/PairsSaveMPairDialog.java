/*
 * Shows a document-modal dialog that confirms saving, renaming or duplicating a monitored pair. It
 * lists the pair's legs, destination and strategy, and in SAVE and SAVE_AS modes it also offers
 * choices about what else to store. The constructor builds the components, wires the buttons and
 * then applies the size-calculator mode, so that exactly one leg-size control is visible. A caller
 * then invokes confirmSave, which shows the dialog and, once Save or Cancel hides it, copies the
 * user's choices into static flags that the isSave getters read. Because those flags are static,
 * every instance shares them, and the getters report whatever the most recent constructor or
 * confirmSave wrote.
 */
package com.rentazo.fa.view.oe.pairsNew;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.algo.AlgoDestination;
import com.rentazo.fa.data.oe.algo.AlgoStrategy;
import com.rentazo.fa.data.oe.algo.pairs.AlgoStrategyPairsXml;
import com.rentazo.fa.data.syntheticSymbol.multileg.pairs.MonitoredPair;
import com.rentazo.fa.data.syntheticSymbol.multileg.pairs.MonitoredPairMgr;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.laf.LAFButtonbarPanel;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Apart from SAVE, the modes let the user edit the pair name, which is validated, given a "#"
 * prefix and written into the pair when Save is pressed. SAVE shows the stored name read-only and
 * accepts without any checks.
 */
@SuppressWarnings("serial")
public class PairsSaveMPairDialog extends NDialog {
    //
    private static final String LEG1_LBL = "Leg 1 Symbol";
    private static final String LEG2_LBL = "Leg 2 Symbol";
    private static final String DESTINATION_LBL = "Destination";
    private static final String STRATEGY_LBL = "Strategy";
    //
    private static final String PAIR_NAME_LBL = "Pair Symbol";
    //
    private static final String ALSO_SAVE = "Also Save";
    private static final String LEG_SIZE = "Leg Sizes";
    private static final String LEG_SIZE_AND_RATIOS = "Leg Sizes and Size Ratios";
    private static final String LEG_VALUE = "Leg Notional Value";
    private static final String LEG_ORDER_TYPE = "Leg Order Types (MKT/LMT)";
    private static final String TRADING_PARAMETERS = "Trading Parameters";
    private static final String NONE_LBL = "None";
    //
    private static final String SAVE_STR = "Save";
    private static final String CANCEL_STR = "Cancel";
    //
    private static final String SAVE_FAILED_TITLE = "Save Failed";
    private static final String SAVE_FAILED_MSG_1 = "Validation Failed";
    private static final String SAVE_FAILED_MSG_2 = "Please fix the following error(s) and try again: ";
    //
    private static final String NOT_UNIQUE_ERROR = "The Pairs Symbol Name is already used.";
    //
    private PairNameField pairNameField;
    //
    private JButton saveButton;
    private JButton cancelButton;
    //
    private JCheckBox saveLegSizesCheckBox = new JCheckBox(LEG_SIZE, true);
    private JCheckBox saveLegSizeRatiosCheckBox = new JCheckBox(LEG_SIZE_AND_RATIOS, true);
    private JCheckBox saveLegValuesCheckBox = new JCheckBox(LEG_VALUE, true);
    /**
     * Built only in SAVE and SAVE_AS modes. updateCalculatorModeState touches it only under the
     * same mode check, so it is never used while null.
     */
    private JPanel radioPanel = null;
    private JRadioButton saveLegSizesRadio = new JRadioButton(LEG_SIZE, true);
    private JRadioButton saveLegValuesRadio = new JRadioButton(LEG_VALUE, false);
    private JRadioButton saveLegNoneRadio = new JRadioButton(NONE_LBL, false);
    private JCheckBox saveLegOrderTypesCheckBox = new JCheckBox(LEG_ORDER_TYPE, true);
    private JCheckBox saveTradingParametersCheckBox = new JCheckBox(TRADING_PARAMETERS, true);
    //
    private MonitoredPair mPair;
    private AlgoStrategy algoStrategy;
    private AlgoDestination algoDest;
    private Mode mode;

    public enum Mode {
        SAVE, SAVE_AS, RENAME, DUPLICATE
    }

    /**
     * -1, 1 and 2 each select a single check box in updateCalculatorModeState and confirmSave. Any
     * other value falls to the three-way radio group.
     */
    private int sizeCalculatorMode = -1;
    //
    private boolean okPressed = false;
    //
    private static boolean lastSaveLegSizes = true;
    private static boolean lastSaveLegValues = true;
    private static boolean lastSaveLegOrderTypes = true;
    private static boolean lastSaveAlgoParameters = true;


    /**
     * The order matters. initComponents creates the buttons and radioPanel that initListeners and
     * updateCalculatorModeState use. The theme font is applied before pack so the computed size
     * reflects it.
     */
    public PairsSaveMPairDialog(JComponent parent, MonitoredPair mPair,
            AlgoStrategy algoStrategy, AlgoDestination algoDestination,
            Mode mode, int calculatorMode, String title, String prompt) {
        super(SwingUtilities.getWindowAncestor(parent), title,
                Dialog.ModalityType.DOCUMENT_MODAL);
        //
        this.mode = mode;
        this.sizeCalculatorMode = calculatorMode;
        //
        this.mPair = mPair;
        this.algoStrategy = algoStrategy;
        this.algoDest = algoDestination;
        //
        initComponents(prompt);
        initListeners();
        updateCalculatorModeState();
        //
        View.changeFontStatic(this, LAFSettings.getThemeFont());
        pack();
        setLocationRelativeTo(parent);

    }


    /**
     * Resets the shared flags to the defaults for this calculator mode: sizes true, values false,
     * order types and parameters true. For example, mode 2 flips these to sizes false and values
     * true, and shows the notional-value box. In RENAME and DUPLICATE only this reset happens,
     * because no leg-size controls exist.
     */
    private void updateCalculatorModeState() {
        lastSaveLegSizes = true;
        lastSaveLegValues = false;
        lastSaveLegOrderTypes = true;
        lastSaveAlgoParameters = true;
        if (mode == Mode.SAVE
                || mode == Mode.SAVE_AS) {
            if (sizeCalculatorMode == -1) {
                saveLegSizesCheckBox.setVisible(true);

            } else if (sizeCalculatorMode == 1) {
                saveLegSizeRatiosCheckBox.setVisible(true);
            }
            else if (sizeCalculatorMode == 2) {
                lastSaveLegSizes = false;
                lastSaveLegValues = true;
                saveLegValuesCheckBox.setVisible(true);
            } else {
                radioPanel.setVisible(true);
            }
        }
    }


    /**
     * Returns after the modal dialog is hidden by Save or Cancel. On Cancel the flags keep the
     * defaults set by the constructor. On Save they take the user's choices.
     */
    public boolean confirmSave() {
        okPressed = false;
        setVisible(true);
        if (okPressed) {
          // Always save the user's last settings:
          lastSaveLegOrderTypes = saveLegOrderTypesCheckBox.isSelected();
          lastSaveAlgoParameters = saveTradingParametersCheckBox.isSelected();
          if (mode == Mode.SAVE
                  || mode == Mode.SAVE_AS) {
              //
              lastSaveLegSizes = false;
              lastSaveLegValues = false;
              if (sizeCalculatorMode == -1) {
                  lastSaveLegSizes = saveLegSizesCheckBox.isSelected();
              } else if (sizeCalculatorMode == 1) {
                  lastSaveLegSizes = saveLegSizeRatiosCheckBox.isSelected();
              } else if (sizeCalculatorMode == 2) {
                  lastSaveLegValues = saveLegValuesCheckBox.isSelected();
              } else {
                  lastSaveLegSizes = saveLegSizesRadio.isSelected();
                  lastSaveLegValues = saveLegValuesRadio.isSelected();
              }
          }
        }
        return okPressed;
    }

    public boolean isSaveAll() {
        return false;
    }

    /**
     * These return the shared static flags, not per-instance state. They reflect the last
     * confirmSave or, if that was cancelled, the defaults from the last constructor.
     */
    public boolean isSaveLegSizes() {
        return lastSaveLegSizes;
    }

    public boolean isSaveLegOrderTypes() {
        return lastSaveLegOrderTypes;
    }

    public boolean isSaveLegNotionalValues() {
        return lastSaveLegValues;
    }

    public boolean isSaveAlgoParameters() {
        return lastSaveAlgoParameters;
    }


    /**
     * Saves the name from the input field to the pair.
     */
    private void saveNameTo(MonitoredPair mPair) {
        // The text is trimmed, blank becomes null, and a missing "#" is added. For example, "  AB
        // " becomes "#AB", while an all-blank field sets the name to null. After checkNameValid
        // has already rewritten the field, the prefix step changes nothing.
        String pairsName = nullIfEmpty(pairNameField.getText());
        if (pairsName != null && !pairsName.startsWith("#")) {
            pairsName = "#" + pairsName;
        }
        mPair.setName(pairsName);
    }


    @Override
    public void dispose() {
        // The name field's focus listener is detached before the window itself is disposed.
        removeListeners();
        super.dispose();
    }


    /*
     * initComponents() - Init UI components for this dialog
     */
    private void initComponents(String promptMsg) {
        NLabel promptLabel = new NLabel(promptMsg);
        promptLabel.setFontStylePct(Font.BOLD, 1.2);
        //
        String destName = null;
        String strategyName = null;
        if (algoDest != null) {
            destName = algoDest.getDisplayName();
        }
        if (destName == null) {
            destName = mPair.getDest();
        }
        if (destName == null) {
            destName = getPropertyValue("Broker");
        }
        if (destName == null) {
            destName = "";
        }
        //
        if (algoStrategy != null) {
            strategyName = algoStrategy.getDisplayName();
        }
        if (strategyName == null) {
            strategyName = mPair.getStrategyDisplayName();
        }
        if (strategyName == null) {
            strategyName = getPropertyValue("Formula");
        }
        if (strategyName == null) {
            strategyName = "";
        }
        // Make label's 
        NLabel leg1SymbolLabel = new NLabel(LEG1_LBL);
        NLabel leg2SymbolLabel = new NLabel(LEG2_LBL);
        NLabel destLabel = new NLabel(DESTINATION_LBL);
        NLabel strategyLabel = new NLabel(STRATEGY_LBL);
        //
        // Make Info Fields 
        NLabel leg1SymbolField = new NLabel(" " + mPair.getSymbol1());
        NLabel leg2SymbolField = new NLabel(" " + mPair.getSymbol2());
        NLabel destField = new NLabel(" " + destName);
        NLabel strategyField = new NLabel(" " + strategyName);
        leg1SymbolField.setFontBold();
        leg2SymbolField.setFontBold();
        destField.setFontBold();
        strategyField.setFontBold();
        //
        // Make input field for Pairs Symbol Name
        NLabel pairNameLabel = new NLabel(PAIR_NAME_LBL);
        JComponent pairNameComp = null;
        //
        // For a SAVE, the pair name is frozen.
        if (mode == Mode.SAVE) {
            NLabel pairName = new NLabel(mPair.getName());
            pairName.setFontBold();
            pairNameComp = pairName;
        }
        //
        // For other Modes, the pair name is displayed in an input field.
        else {
            // pairNameField must be assigned before initDefaultPairName, which writes into it.
            pairNameField = new PairNameField();
            pairNameComp = pairNameField;
            initDefaultPairName(mPair.getName());
        }
        pairNameComp.setName("field.pairSymbolName");

        //
        saveButton = new JButton(SAVE_STR);
        cancelButton = new JButton(CANCEL_STR);
        //
        CellConstraints cell = new CellConstraints();
        //
        // Create a panel to display our save info 
        JPanel infoPanel = new JPanel(new FormLayout("5dlu, default, 10dlu, fill:default, 5dlu",
                "4dlu, default, 8dlu, default, 2dlu, default, 8dlu, default, 2dlu, default, 8dlu, default, 8dlu"));
        infoPanel.add(pairNameLabel, cell.xy(2, 2));
        infoPanel.add(leg1SymbolLabel, cell.xy(2, 4));
        infoPanel.add(leg2SymbolLabel, cell.xy(2, 6));
        infoPanel.add(destLabel, cell.xy(2, 8));
        infoPanel.add(strategyLabel, cell.xy(2, 10));
        //
        infoPanel.add(pairNameComp, cell.xy(4, 2));
        //
        infoPanel.add(leg1SymbolField, cell.xy(4, 4));
        infoPanel.add(leg2SymbolField, cell.xy(4, 6));
        infoPanel.add(destField, cell.xy(4, 8));
        infoPanel.add(strategyField, cell.xy(4, 10));
        //
        infoPanel.setBorder(ViewDefaults.getTitleBorder("Saving", 2));
        //
        // Create a layout for the TOP Panel:
        JPanel topPanel = null;
        //
        // For Pair Save mode, build an extra panel to display the "what else to save" box.
        if (mode == Mode.SAVE || mode == Mode.SAVE_AS) {
            NLabel rulesSaved = new NLabel(" Activation Rule Fields");
            rulesSaved.setFontBold();
            infoPanel.add(rulesSaved, cell.xy(4, 12));
            //
            //
            boolean supportsLegLimitOrders = false;
            // Leg limit support is read only from AlgoStrategyPairsXml. Any other strategy,
            // including null (for which instanceof is false), leaves it false. That hides the
            // order-types box and shortens the not-saved note to one line.
            if (algoStrategy instanceof AlgoStrategyPairsXml) {
              supportsLegLimitOrders = ((AlgoStrategyPairsXml) algoStrategy).isEnabledLegLimitOrders();
            }
            //
            //
            NLabel note = new NLabel("Note:");
            note.setFontBold();
            //
            NLabel notSavedNote1 = new NLabel();
            notSavedNote1.setFontBold();
            //
            NLabel notSavedNote2 = new NLabel();
            notSavedNote2.setFontBold();
            if ( supportsLegLimitOrders ) {
                notSavedNote1.setText("Spread Limit, Leg Limit Prices and Date/Time fields");
                notSavedNote2.setText("will not be saved");
            } else {
                notSavedNote1.setText("Spread Limit and Date/Time fields will not be saved");
            }
            //
            FormLayout notSavedLayout = new FormLayout("default, 5dlu, default, 5dlu, default","default, 1dlu, default" );
            notSavedLayout.addGroupedColumn(1);
            notSavedLayout.addGroupedColumn(5);
            //
            JPanel notSavedPanel = new JPanel(notSavedLayout);
            notSavedPanel.add(note,  cell.xy(1, 1));
            notSavedPanel.add(notSavedNote1, cell.xy(3, 1));
            notSavedPanel.add(notSavedNote2, cell.xy(3, 3));
            
            //
            // Use Radio Buttons for Leg Sizes, Values and None:
            ButtonGroup group = new ButtonGroup();
            group.add(saveLegSizesRadio);
            group.add(saveLegValuesRadio);
            group.add(saveLegNoneRadio);
            //
            radioPanel = new JPanel(new FormLayout("default, 6dlu, default, 6dlu, default", "default"));
            radioPanel.add(saveLegSizesRadio, cell.xy(1, 1));
            radioPanel.add(saveLegValuesRadio, cell.xy(3, 1));
            radioPanel.add(saveLegNoneRadio, cell.xy(5, 1));
            //
            // Hide all choices; updateCalculatorModeState() shows the one matching the calculator mode.
            saveLegSizesCheckBox.setVisible(false);
            saveLegSizeRatiosCheckBox.setVisible(false);
            saveLegValuesCheckBox.setVisible(false);
            radioPanel.setVisible(false);
            //
            JPanel alsoSavePanel = new JPanel(new FormLayout("5dlu, left:default:grow, 5dlu",
                    "4dlu, default, 1dlu, default, 1dlu, default, 8dlu"));
            //
            alsoSavePanel.add(saveLegSizesCheckBox, cell.xy(2, 2));
            alsoSavePanel.add(saveLegSizeRatiosCheckBox, cell.xy(2, 2));
            alsoSavePanel.add(saveLegValuesCheckBox, cell.xy(2, 2));
            alsoSavePanel.add(radioPanel, cell.xy(2, 2));
            //
            if ( supportsLegLimitOrders ) {
                alsoSavePanel.add(saveLegOrderTypesCheckBox, cell.xy(2, 4));
            }
            alsoSavePanel.add(saveTradingParametersCheckBox, cell.xy(2, 6));
            alsoSavePanel.setBorder(ViewDefaults.getTitleBorder(ALSO_SAVE, 2));
            //
            topPanel = new JPanel(new FormLayout("10dlu, fill:[180dlu,default]:grow, 10dlu",
                    "10dlu, default, 5dlu, default, 2dlu, default, 2dlu, default, 5dlu, default, 10dlu:grow"));
            //
            topPanel.add(promptLabel, cell.xy(2, 2));
            topPanel.add(infoPanel, cell.xy(2, 6));
            topPanel.add(alsoSavePanel, cell.xy(2, 8));
            topPanel.add(notSavedPanel, cell.xy(2, 10, "c,c"));
        }
        //
        // For renaming and duplicating, we just display our save info
        else if (mode == Mode.RENAME || mode == Mode.DUPLICATE) {
            topPanel = new JPanel(new FormLayout("10dlu, fill:[180dlu,default]:grow, 10dlu",
                    "10dlu, default, 5dlu, default, 2dlu, default, 2dlu, default, 5dlu, default, 10dlu:grow"));
            //
            topPanel.add(promptLabel, cell.xy(2, 2));
            topPanel.add(infoPanel, cell.xy(2, 6));
        }
        //
        // Create the bottom(BUTTON) panel 
        FormLayout buttonLayout = new FormLayout("5px:grow, default, 5dlu, default, 5px",
                "2px, fill:default, 2px");
        buttonLayout.addGroupedColumn(2);
        buttonLayout.addGroupedColumn(4);
        LAFButtonbarPanel buttonPanel = new LAFButtonbarPanel(buttonLayout);
        buttonPanel.add(saveButton, cell.xy(2, 2));
        buttonPanel.add(cancelButton, cell.xy(4, 2));
        //
        saveButton.requestFocusInWindow();
        //
        // Add the panels to the content pane
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(topPanel, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        //
        setComponentNames();
    }


    /**
     * Looks up a column value on the pair and returns its string form. It returns null when the
     * pair is null, the value is null, or the lookup throws, in which case the stack trace is
     * printed. The name fallbacks in initComponents rely on that null result to move to the next
     * choice.
     */
    public String getPropertyValue(String propertyName) {
        String valueStr = null;
        if (mPair != null) {
            try {
                Object value = mPair.getValueForColumn(propertyName);
                if (value != null) {
                    valueStr = value.toString();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return valueStr;
    }


    /**
     * Set the components' names.
     */
    private void setComponentNames() {
        // Set OK and CANCEL button names 
        saveButton.setName("button.save");
        cancelButton.setName("button.cancel");
    }


    /**
     * Only the buttons get listeners here. The name field registers its own focus listener when it
     * is constructed.
     */
    private void initListeners() {
        saveButton.addActionListener(e -> doSaveAction());
        cancelButton.addActionListener(e -> doCancelAction());
    }


    private void removeListeners() {
        // The null check is needed because SAVE mode never creates the name field.
        if (pairNameField != null) {
            pairNameField.dispose();
        }
    }


    public boolean isOkPressed() {
        return okPressed;
    }


    /**
     * Called by save button action listener.
     */
    private void doSaveAction() {
        // SAVE accepts immediately because the name is fixed. The other modes validate the name
        // first and write it into mPair only on success. On failure the dialog stays open for
        // correction.
        if (mode == Mode.SAVE) {
            okPressed = true;
            setVisible(false);
        } else if (mode == Mode.SAVE_AS
                || mode == Mode.DUPLICATE
                || mode == Mode.RENAME) {
            // Collect (and auto-fy) any errors.
            ArrayList<String> errors = new ArrayList<String>();
            checkNameValid(errors);
            // If there are errors, display them in an alert and do not accept.
            if (errors.isEmpty()) {
                saveNameTo(mPair);
                okPressed = true;
                setVisible(false);
            } else {
                // The message is the instruction line, a blank line, and then each error indented
                // six spaces on its own line. An empty name, for example, yields one line saying
                // the name is required.
                StringBuilder sbuf = new StringBuilder();
                sbuf.append(SAVE_FAILED_MSG_2).append("\n\n");
                for (String err : errors) {
                    sbuf.append("      " + err + " \n");
                }
                JOptionPane.showMessageDialog(
                        this,
                        sbuf.toString(),
                        SAVE_FAILED_TITLE,
                        JOptionPane.ERROR_MESSAGE);
            }
        }
    }


    /**
     * Called by cancel button actionlistener.
     */
    private void doCancelAction() {
        okPressed = false;
        setVisible(false);
    }


    /**
     * Validates the entered name, prefixing it with "#" if needed.
     */
    private boolean checkNameValid(ArrayList<String> errors) {
        // A blank name adds the "required" error and skips the uniqueness check. Otherwise the "#"
        // prefix is added and written back so the user sees the normalized name. For example, "XY"
        // becomes "#XY" before isNameValidForNewPair("#XY") is asked. The result is true only when
        // the list holds no errors at all.
        String pairName = nullIfEmpty(pairNameField.getText());
        if (pairName == null) {
            errors.add("The Pair Symbol Name is required");
        } else {
            if (!pairName.startsWith("#")) {
                pairName = "#" + pairName;
            }
            pairNameField.setText(pairName);
            //
            if (!MonitoredPairMgr.isNameValidForNewPair(pairName)) {
                errors.add(NOT_UNIQUE_ERROR);
            }
        }
        return errors.size() == 0;
    }


    /**
     * Null stays null and surrounding whitespace is trimmed. A string that is empty or
     * whitespace-only becomes null, so callers test a single null case for blank input.
     */
    private static String nullIfEmpty(String str) {
        if (str != null) {
            str = str.trim();
            if (str.length() == 0) {
                str = null;
            }
        }
        return str;
    }


    /**
     * A text field that auto-selects all text on focus.
     */
    private class PairNameField extends JTextField implements FocusListener {
        //
        PairNameField() {
            // The 25 sets the field's preferred width in columns. The field listens to its own
            // focus events so that gaining focus selects all text, letting typing replace the
            // proposed name. dispose must be called to detach that listener.
            super(25);
            addListeners();
        }


        public void dispose() {
            removeListeners();
        }


        private void addListeners() {
            this.addFocusListener(this);
        }


        private void removeListeners() {
            this.removeFocusListener(this);
        }


        @Override
        public void focusGained(FocusEvent e) {
            // Selecting everything on focus means the first keystroke overwrites the whole default
            // name.
            this.selectAll();
        }


        @Override
        public void focusLost(FocusEvent e) {
        }

    }


    private void initDefaultPairName(String inName) {
        //
        // If the passed name isn't blank, use it
        if ((inName != null) && (!inName.isEmpty())) {
            // A supplied non-empty name is used unchanged, even without a "#", which is added
            // later during validation. Otherwise MonitoredPairMgr builds a default, from the leg
            // symbol data when both legs have it and from the plain leg symbol strings when either
            // is missing. The caret is set to 0 so the start of a long name stays in view.
            pairNameField.setText(inName);
            pairNameField.setCaretPosition(0);
        }
        // Otherwise, use the default format
        else {
            SymbolData sd1 = mPair.getLegSymbolData(0);
            SymbolData sd2 = mPair.getLegSymbolData(1);
            if (sd1 != null && sd2 != null) {
                String defaultPairName = MonitoredPairMgr.getDefaultName(sd1, sd2);
                pairNameField.setText(defaultPairName);
                pairNameField.setCaretPosition(0);
            } else {
                String s1 = mPair.getSymbol1();
                String s2 = mPair.getSymbol2();
                String defaultPairName = MonitoredPairMgr.getDefaultName(s1, s2);
                pairNameField.setText(defaultPairName);
                pairNameField.setCaretPosition(0);
            }
        }
    }


}
