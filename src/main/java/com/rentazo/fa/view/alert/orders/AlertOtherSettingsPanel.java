/*
 * Builds a panel for editing an alert's delay between fires, its maximum fire count and, when
 * feature 18 is enabled for the master user, an action to run. The constructor loads the action
 * list, then init copies values from the given alert into two spinner models and two Disable check
 * boxes and lays out a Timing panel and, in some cases, an Action panel. The spinner and check box
 * listeners keep the two settings consistent: a fire count of 0 forces a delay of at least 3
 * seconds, and disabling the delay raises a fire count of 0 back to 1. Callers read the results
 * through getIntervalTimeInSeconds, getMaxFireCount and getAction, where a ticked Disable box
 * reads as 0.
 */
package com.rentazo.fa.view.alert.orders;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.alert.Alert;
import com.rentazo.fa.data.alert.AlertActionSettings;
import com.rentazo.fa.data.plugin.NeoPluginDescription;
import com.rentazo.fa.data.plugin.NeoPluginNamedList;
import com.rentazo.fa.data.plugin.NeoPluginNamedListCollection;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.alert.AlertActionConfigDialog;
import com.rentazo.util.StringOut;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.miginfocom.swing.MigLayout;

public class AlertOtherSettingsPanel extends JPanel implements AlertValidation {
    private static final String DISABLE = "Disable";
    private static final String NO_ACTION_STR = "No Action Selected";

    /**
     * Delay model starts at 0 and steps by 1 from 0 up to Integer.MAX_VALUE; its value is the
     * delay returned unless noIntervalCB is ticked.
     */
    private SpinnerNumberModel intervalModel = new SpinnerNumberModel(0, 0, Integer.MAX_VALUE, 1);
    /**
     * Fire count starts at 1, so a new alert fires once by default; 0 is the value written when
     * noMaxFiresCB is ticked.
     */
    private SpinnerNumberModel maxFiresModel = new SpinnerNumberModel(1, 0, Integer.MAX_VALUE, 1);
    private JSpinner intervalSpinner = new JSpinner(intervalModel);
    private JSpinner maxFiresSpinner = new JSpinner(maxFiresModel);
    /**
     * Current action choice: loaded from the alert in init and replaced only when the action
     * dialog is saved; it may stay null.
     */
    private AlertActionSettings actionSettings = null;
    private JLabel actionName = new JLabel(NO_ACTION_STR);
    /**
     * Maps a plugin ID to its display name; it is filled in the constructor before init runs,
     * because init reads it.
     */
    private NeoPluginNamedList actionNamedList = null;
    /**
     * Evaluated once per panel; it gates loading the alert's action, showing the Action panel and
     * what getAction returns.
     */
    private boolean ACTIONS_ENABLED = UserData.getMasterUser().isFeatureEnabled(18);

    private JCheckBox noIntervalCB = new JCheckBox(DISABLE);
    private JCheckBox noMaxFiresCB = new JCheckBox(DISABLE);

    private JLabel intervalLabel = new JLabel("Delay between alert fires (in seconds)");
    private JLabel maxFiresLabel = new JLabel("Maximum alert fires before disabling alert");

    /**
     * Stays null until setSymbolData is called; whatever it holds when the Action button is
     * clicked is passed to the dialog.
     */
    private SymbolData symbolData = null;
    private Container parent = null;

    public AlertOtherSettingsPanel(Alert alert, Container parent) {
        actionNamedList = NeoPluginNamedListCollection.getCompleteActionsList(UserData.getMasterUser());
        this.parent = parent;
        init(alert);
    }

    private void init(Alert alert) {
        // A null alert skips loading and keeps the model defaults: delay 0, one fire, both boxes
        // clear.
        if (alert != null) {
            if (ACTIONS_ENABLED) {
                this.actionSettings = alert.getAction();

                if (actionSettings != null) {
                    NeoPluginDescription description = actionNamedList.findPluginFromID(actionSettings.getPluginID());

                    // An unknown plugin ID leaves the label at "No Action Selected", but
                    // actionSettings still keeps the alert's action.
                    if (description != null) {
                        actionName.setText(description.getName());
                    }
                }
            }

            // Either value may be missing, and each one present is applied on its own below.
            Long interval = alert.getLong(49201);
            Long maxFires = alert.getLong(49200);

            // Only when both are missing does the alert get the new-alert defaults of no delay and
            // a single fire; a stored delay with no fire count keeps the model's fire count of 1.
            if (interval == null && maxFires == null) {
                interval = 0l;
                maxFires = 1l;
            }

            if (interval != null) {
                // A stored 0 means disabled, so the box is ticked. The listeners are attached
                // later in getTimingPanel, so these setValue calls don't run the cross-field
                // rules.
                noIntervalCB.setSelected(interval.longValue() == 0);
                intervalModel.setValue(interval.intValue());
            }

            if (maxFires != null) {
                noMaxFiresCB.setSelected(maxFires.longValue() == 0);
                maxFiresModel.setValue(maxFires.intValue());
            }
        }

        // Applies enablement and the cross-field rules to the loaded values; for example, a stored
        // fire count of 0 with a delay of 1 leaves the delay at 3.
        updateFiringStates();

        this.setLayout(new MigLayout("", "[fill,grow]", "[][]"));

        this.add(getTimingPanel(), "cell 0 0");

        // Order alerts never get an Action panel; a null (new) alert gets one whenever actions are
        // enabled.
        if (ACTIONS_ENABLED && (alert == null || !alert.isOrderAlert())) {
            this.add(getActionPanel(), "cell 0 1");
        }

        // Gives each control a fixed component name so it can be found by name.
        addComponentNames();
    }

    private void addComponentNames() {
        this.intervalSpinner.setName("spinner.interval");
        this.maxFiresSpinner.setName("spinner.max.fires");

        this.noIntervalCB.setName("check.box.no.interval");
        this.noMaxFiresCB.setName("check.box.max.fires");
    }

    public void setSymbolData(SymbolData symbolData) {
        this.symbolData = symbolData;
    }

    private JPanel getTimingPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new MigLayout("", "push[][][]push", "[][]"));
        panel.setBorder(ViewUtil.getTitleBorder("Timing"));

        // Narrows each spinner's text field to 4 columns only when it uses a default editor; other
        // editors keep their width.
        JComponent editor = this.intervalSpinner.getEditor();
        if (editor instanceof JSpinner.DefaultEditor) {
            ((JSpinner.DefaultEditor) editor).getTextField().setColumns(4);
        }

        editor = this.maxFiresSpinner.getEditor();
        if (editor instanceof JSpinner.DefaultEditor) {
            ((JSpinner.DefaultEditor) editor).getTextField().setColumns(4);
        }

        // The listeners are attached here, so calling getTimingPanel a second time would register
        // every listener twice.
        this.intervalSpinner.addChangeListener(new IntervalChangeListener());
        this.maxFiresSpinner.addChangeListener(new MaxFiresChangeListener());
        this.noIntervalCB.addActionListener(new NoIntervalCheckBoxActionListener());
        this.noMaxFiresCB.addActionListener(new MaxFiresCheckBoxActionListener());

        panel.add(intervalLabel, "cell 0 0");
        panel.add(intervalSpinner, "cell 1 0");
        panel.add(noIntervalCB, "cell 2 0");

        panel.add(maxFiresLabel, "cell 0 1");
        panel.add(maxFiresSpinner, "cell 1 1");
        panel.add(noMaxFiresCB, "cell 2 1");

        return panel;
    }

    private JPanel getActionPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new MigLayout("", "", ""));

        panel.setBorder(ViewUtil.getTitleBorder("Action"));

        // The button's text comes from the action's NAME value, "Action".
        JButton actionButton = new JButton(new SelectActionButtonListener());
        actionButton.setName("button.action");

        panel.add(actionButton, "cell 0 2");
        panel.add(actionName, "cell 1 2");
        return panel;
    }

    @Override
    public boolean isCriteriaValid(List<String> errorMessages, boolean isTemplate) {
        return false;
    }

    /**
     * commitEdit first pushes any typed but unconfirmed text into the model. The result is 0 when
     * the Disable box is ticked or the text fails to parse, in which case the error is logged and
     * no value is read.
     */
    public int getIntervalTimeInSeconds() {
        int interval = 0;

        try {
            this.intervalSpinner.commitEdit();
            if (!this.noIntervalCB.isSelected()) {
                interval = this.intervalModel.getNumber().intValue();
            }
        } catch (ParseException pe) {
            StringOut.println(pe);
        }

        return interval;
    }

    /**
     * Follows the same steps as getIntervalTimeInSeconds: 0 when the Disable box is ticked or the
     * typed text fails to parse.
     */
    public int getMaxFireCount() {
        int maxFire = 0;

        try {
            this.maxFiresSpinner.commitEdit();
            if (!this.noMaxFiresCB.isSelected()) {
                maxFire = this.maxFiresModel.getNumber().intValue();
            }
        } catch (ParseException pe) {
            StringOut.println(pe);
        }

        return maxFire;
    }

    /**
     * Returns null whenever actions are off; otherwise the latest loaded or saved choice, which
     * may itself be null.
     */
    public AlertActionSettings getAction() {
        return this.ACTIONS_ENABLED ? this.actionSettings : null;
    }

    /**
     * Opens the action dialog with the current settings and symbol data. Only a save updates
     * actionSettings and the label, so cancelling keeps the previous choice.
     */
    class SelectActionButtonListener extends AbstractAction {
        public SelectActionButtonListener() {
            this.putValue(NAME, "Action");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            AlertActionConfigDialog dialog = new AlertActionConfigDialog(parent, "", actionSettings, symbolData);

            if (dialog.getSaveButtonPressed()) {
                actionSettings = dialog.getActionSettings();

                // A null result and an unknown plugin ID both reset the label to "No Action
                // Selected".
                if (actionSettings != null) {
                    NeoPluginDescription description = actionNamedList.findPluginFromID(actionSettings.getPluginID());

                    if (description != null) {
                        actionName.setText(description.getName());
                    } else {
                        actionName.setText(NO_ACTION_STR);
                    }
                } else {
                    actionName.setText(NO_ACTION_STR);
                }
            }
        }
    }

    /**
     * Commits pending spinner text, greys out each label and spinner whose Disable box is ticked,
     * then resolves conflicts between the two settings. A parse failure is logged, and the rest
     * runs on the last committed values.
     */
    private void updateFiringStates() {
        try {
            this.maxFiresSpinner.commitEdit();
            this.intervalSpinner.commitEdit();
        } catch (ParseException pe) {
            StringOut.printException(pe);
        }

        boolean isMaxFiresSelected = this.noMaxFiresCB.isSelected();
        boolean isIntervalSelected = this.noIntervalCB.isSelected();

        this.maxFiresLabel.setEnabled(!isMaxFiresSelected);
        this.maxFiresSpinner.setEnabled(!isMaxFiresSelected);
        this.intervalLabel.setEnabled(!isIntervalSelected);
        this.intervalSpinner.setEnabled(!isIntervalSelected);

        // Example: ticking the fire-limit box while the delay is 1 raises the delay to 3.
        if (isMaxFiresSelected && this.intervalModel.getNumber().intValue() < 3) {
            this.intervalModel.setValue(3);
        }

        if (isIntervalSelected) {
            int maxFires = this.maxFiresModel.getNumber().intValue();

            if (maxFires == 0) {
                this.maxFiresModel.setValue(1);
            }
        }
    }

    /**
     * Runs on each fire-count change; a count of 0 while the delay is under 3 sets the delay to 3
     * and unticks the delay box. That write triggers IntervalChangeListener, which makes no change
     * because 3 is not below 3.
     */
    class MaxFiresChangeListener implements ChangeListener {
        @Override
        public void stateChanged(ChangeEvent e) {
            maxFiresModel.setMinimum(0);
            intervalModel.setMinimum(0);

            int value = maxFiresModel.getNumber().intValue();

            if (value == 0 && intervalModel.getNumber().intValue() < 3) {
                intervalModel.setValue(3);
                noIntervalCB.setSelected(false);
                updateFiringStates();
            }
        }
    }

    /**
     * Counterpart of MaxFiresChangeListener. Example: with a delay of 2 and a count of 0, the
     * count becomes 1 and the limit box is unticked; the count change then makes no further change
     * in MaxFiresChangeListener because 1 is not 0.
     */
    class IntervalChangeListener implements ChangeListener {
        @Override
        public void stateChanged(ChangeEvent e) {
            maxFiresModel.setMinimum(0);
            intervalModel.setMinimum(0);

            int interval = intervalModel.getNumber().intValue();
            int maxFires = maxFiresModel.getNumber().intValue();

            if (interval < 3 && maxFires == 0) {
                maxFiresModel.setValue(1);
                noMaxFiresCB.setSelected(false);
                updateFiringStates();
            }
        }
    }

    /**
     * Ticking the limit box unticks the delay box and writes 0, and that write runs
     * MaxFiresChangeListener, which raises a delay under 3 to 3.
     */
    class MaxFiresCheckBoxActionListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            if (noMaxFiresCB.isSelected()) {
                noIntervalCB.setSelected(false);
                maxFiresModel.setValue(0);
            }

            updateFiringStates();
        }
    }

    /**
     * Ticking the delay box unticks the limit box and writes a delay of 0, and the change event
     * then makes IntervalChangeListener raise a fire count of 0 to 1.
     */
    class NoIntervalCheckBoxActionListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            if (noIntervalCB.isSelected()) {
                noMaxFiresCB.setSelected(false);
                intervalModel.setValue(0);
            }

            updateFiringStates();
        }
    }
}
