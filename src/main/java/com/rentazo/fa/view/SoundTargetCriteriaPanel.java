/*
 * Edits when target sounds play: for all targets or only the user's, plus optional TPAS and
 * exchange filters and whether those filters apply to the user's or other users' targets. load
 * copies the settings into the controls, save normalises the controls and writes them back to
 * SoundOptionsSettingsData, and every control action recalculates visibility and enabled state.
 * The Exchanges button instead opens an editor for the pipe string of selected exchanges. The
 * owner calls load after construction, save before closing, and dispose to detach the listeners.
 */
package com.rentazo.fa.view;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.SoundOptionsSettingsData;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class SoundTargetCriteriaPanel extends JPanel implements ActionListener {

    /**
     * These two radios share a ButtonGroup, so only one can be selected; "all targets" is
     * preselected until load runs.
     */
    private final JRadioButton allTargetsRadio = new JRadioButton("Play Sounds for All Targets");
    private final JRadioButton myTargetsRadio = new JRadioButton("Play Sounds for My Targets Only");

    private final JCheckBox tpasTargetsOnly = new JCheckBox("TPAS Targets Only");
    private final JCheckBox selectedExchangesOnly = new JCheckBox("Selected Exchanges Only");
    private final JButton exchangesButton = new JButton("Exchanges");

    /**
     * The label and both apply-to checkboxes are hidden while "my targets only" is selected.
     */
    private final NLabel applyToLabel = new NLabel("Apply Additional Criteria for:  ");
    private final JCheckBox applyCriteriaMyTargets = new JCheckBox("My Targets");
    private final JCheckBox applyCriteriaOtherTarget = new JCheckBox("Other User's Targets");

    /**
     * Holds the exchange selection between load and save; only a saved exchanges dialog changes
     * it.
     */
    private String currentExchangePipeString = "";
    /**
     * Used as the owner of the exchanges dialog.
     */
    private Window parentWindow;

    public SoundTargetCriteriaPanel(Window parentWindow) {
        this.parentWindow = parentWindow;
        initComponents();
        addListeners();
    }

    public void dispose(){
        removeListeners();
    }

    private void initComponents(){
        allTargetsRadio.setSelected(true);
        initRadioOrCheckBox(allTargetsRadio);
        initRadioOrCheckBox(myTargetsRadio);

        initRadioOrCheckBox(tpasTargetsOnly);
        initRadioOrCheckBox(selectedExchangesOnly);

        initRadioOrCheckBox(applyCriteriaMyTargets);
        initRadioOrCheckBox(applyCriteriaOtherTarget);

        ButtonGroup group = new ButtonGroup();
        group.add(allTargetsRadio);
        group.add(myTargetsRadio);

        CellConstraints cell = new CellConstraints();
        JPanel radioPanel = new JPanel(new FormLayout("0dlu, left:default, 5dlu", "default, 1dlu, default"));
        radioPanel.add(allTargetsRadio, cell.xy(2, 1));
        radioPanel.add(myTargetsRadio, cell.xy(2, 3));

        JPanel applyToPanel = new JPanel(new FormLayout("left:default", "2px, default, 4dlu, default, 1dlu, default"));
        applyToPanel.add(applyToLabel, cell.xy(1, 2));
        applyToPanel.add(applyCriteriaMyTargets, cell.xy(1, 4));
        applyToPanel.add(applyCriteriaOtherTarget, cell.xy(1, 6));

        JPanel additionalPanel = new JPanel(new FormLayout("5dlu, left:default, 4dlu", "default, 1dlu, default, 1dlu, default"));
        additionalPanel.add(tpasTargetsOnly, cell.xy(2, 1));
        additionalPanel.add(selectedExchangesOnly, cell.xy(2, 3));
        additionalPanel.add(exchangesButton, cell.xy(2, 5, "C,C"));
        additionalPanel.setBorder(ViewDefaults.getTitleBorder("Additional Criteria (optional)", 2));

        FormLayout criteriaLayot = new FormLayout("5dlu, fill:default:grow, 5dlu, fill:default:grow, 4dlu", "2dlu, top:default, 3dlu");
        JPanel criteriaPanel = new JPanel(criteriaLayot);

        criteriaLayot.addGroupedColumn(2);
        criteriaLayot.addGroupedColumn(4);

        criteriaPanel.add(applyToPanel, cell.xy(2, 2));
        criteriaPanel.add(additionalPanel, cell.xy(4, 2));
        criteriaPanel.setBorder(ViewDefaults.getTitleBorder());

        JPanel mainPanel = new JPanel(new FormLayout("5dlu, left:default, 10dlu, fill:default:grow, 5dlu", "5dlu, top:default, 5dlu"));
        mainPanel.add(radioPanel, cell.xy(2, 2));
        mainPanel.add(criteriaPanel, cell.xy(4, 2));

        setLayout(new BorderLayout());
        add(mainPanel);
    }

    /**
     * With "my targets only", the apply-to controls are hidden and the filters are always enabled;
     * otherwise the filters are enabled only while at least one apply-to box is ticked, e.g. all
     * targets with neither box ticked disables TPAS, exchanges and the Exchanges button.
     */
    private void updateState(){
        boolean myTargetsOnly = myTargetsRadio.isSelected();


        applyToLabel.setVisible(!myTargetsOnly);
        applyCriteriaMyTargets.setVisible(!myTargetsOnly);
        applyCriteriaOtherTarget.setVisible(!myTargetsOnly);

        boolean applyToIsSelected = myTargetsOnly || applyCriteriaMyTargets.isSelected() || applyCriteriaOtherTarget.isSelected();
        tpasTargetsOnly.setEnabled(applyToIsSelected);
        selectedExchangesOnly.setEnabled(applyToIsSelected);
        exchangesButton.setEnabled(applyToIsSelected);

    }

    /**
     * When no additional criteria are stored, all four boxes are cleared whatever their stored
     * flags say; the exchange string is loaded either way, then updateState syncs the controls.
     * Always returns true.
     */
    public boolean load(){
        boolean myTargetsOnly = SoundOptionsSettingsData.isMyTargetsOnly();
        allTargetsRadio.setSelected(!myTargetsOnly);
        myTargetsRadio.setSelected(myTargetsOnly);

        boolean hasCriteria = SoundOptionsSettingsData.hasAdditionalTargetCriteria();
        if(hasCriteria){
            tpasTargetsOnly.setSelected(SoundOptionsSettingsData.isTpasTargetsOnly());
            selectedExchangesOnly.setSelected(SoundOptionsSettingsData.hasExchangeFilter());
            applyCriteriaMyTargets.setSelected(SoundOptionsSettingsData.isApplyToMyTargets());
            applyCriteriaOtherTarget.setSelected(SoundOptionsSettingsData.isApplyToOtherTargets());
        } else {
            tpasTargetsOnly.setSelected(false);
            selectedExchangesOnly.setSelected(false);
            applyCriteriaMyTargets.setSelected(false);
            applyCriteriaOtherTarget.setSelected(false);
        }

        currentExchangePipeString = SoundOptionsSettingsData.getTargetExchanges();
        updateState();

        return true;
    }

    /**
     * Normalises before storing: "my targets" forces the criteria to apply to the user's targets
     * only, a null or empty exchange string turns the exchange filter off, and criteria survive
     * only with at least one filter and one apply-to choice. For example, all targets with TPAS
     * ticked but no apply-to box stores no criteria and TPAS false. Always returns true.
     */
    public boolean save(){
        boolean hasCriteria = true;

        boolean myTargets = myTargetsRadio.isSelected();
        boolean applyToMyTargets = applyCriteriaMyTargets.isSelected();
        boolean applyToOtherTargets = applyCriteriaOtherTarget.isSelected();
        boolean tpasTargets = tpasTargetsOnly.isSelected();
        boolean hasExchangeFilter = selectedExchangesOnly.isSelected();

        if(myTargets){
            applyToMyTargets = true;
            applyToOtherTargets = false;
        }

        String exchanges = currentExchangePipeString;
        if(exchanges == null || exchanges.isEmpty()){
            hasExchangeFilter = false;
        }

        if(!tpasTargets && !hasExchangeFilter){
            hasCriteria = false;
        }

        if(!applyToMyTargets && !applyToOtherTargets){
            hasCriteria = false;
        }

        SoundOptionsSettingsData.setMyTargetsOnly(myTargets);
        SoundOptionsSettingsData.setHasAdditionalTargetCriteria(hasCriteria);
        SoundOptionsSettingsData.setTpasTargetsOnly(tpasTargets && hasCriteria);
        SoundOptionsSettingsData.setHasExchangeFilter(hasExchangeFilter && hasCriteria);

        SoundOptionsSettingsData.setApplyToMyTargets(applyToMyTargets && hasCriteria);
        SoundOptionsSettingsData.setApplyToOtherTargets(applyToOtherTargets && hasCriteria);

        // The exchange string is stored even when the filter is off, so the next load still has
        // it.
        SoundOptionsSettingsData.setTargetExchanges(exchanges);

        return true;
    }

    private void initRadioOrCheckBox(AbstractButton button){
        NSwingUtils.setMargin(button, new Insets(0,0,0,0));
    }

    /**
     * The panel handles every control's action; actionPerformed branches on the source.
     */
    private void addListeners(){
        allTargetsRadio.addActionListener(this);
        myTargetsRadio.addActionListener(this);

        tpasTargetsOnly.addActionListener(this);
        selectedExchangesOnly.addActionListener(this);

        applyCriteriaMyTargets.addActionListener(this);
        applyCriteriaOtherTarget.addActionListener(this);

        exchangesButton.addActionListener(this);

    }

    /**
     * Mirrors addListeners so that dispose detaches the panel from each control.
     */
    private void removeListeners(){
        allTargetsRadio.removeActionListener(this);
        myTargetsRadio.removeActionListener(this);

        tpasTargetsOnly.removeActionListener(this);
        selectedExchangesOnly.removeActionListener(this);

        applyCriteriaMyTargets.removeActionListener(this);
        applyCriteriaOtherTarget.removeActionListener(this);

        exchangesButton.removeActionListener(this);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        if(source == exchangesButton){
            // A new dialog is made per click; the selection is replaced only when the user saves,
            // and it reaches the settings only when save runs.
            SoundExchangesDialog dialog = new SoundExchangesDialog(parentWindow);
            boolean saveClicked = dialog.editSoundExchanges(currentExchangePipeString);
            if(saveClicked){
                currentExchangePipeString = dialog.getSelectedExchangesPipeString();
            }
            dialog.dispose();
        } else {
            // Any other control changes which controls are visible or enabled.
            updateState();
        }
    }




}
