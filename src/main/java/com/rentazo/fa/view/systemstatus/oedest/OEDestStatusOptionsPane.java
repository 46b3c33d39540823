/*
 * Builds the option controls for the destination status view and moves values between them and a
 * single OEDestStatusOptionsSettings object. The constructor places a titled status panel at the
 * top, holding two show checkboxes and a row with the flash-minutes spinner. It places a titled
 * group-by panel with two radio buttons at the bottom, then calls initSettings to copy the
 * settings into the controls. getSettings works the other way, writing the controls into that same
 * settings object and returning it, so the caller's object holds the edits.
 */
package com.rentazo.fa.view.systemstatus.oedest;

import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.FontList;
import com.rentazo.fa.view.SizeIncrementEditor;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

public class OEDestStatusOptionsPane extends JComponent {

    protected static ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    private static final String STATUS_TITLE = theStringBundle.getString("OEDSOP_Status_Title");
    private static final String VIEW_AVAIL_LABEL = theStringBundle.getString("OEDSOP_View_Avail_Dests");
    private static final String VIEW_UNAVAIL_LABEL = theStringBundle.getString("OEDSOP_View_Unavail_Dests");
    private static final String FLASH_CHANGES_STRING = theStringBundle.getString("OEDSOP_Flash_Status_Mesg");
    private static final String MINUTES_STRING = theStringBundle.getString("OEDSOP_Minutes_Label");

    private static final String GROUP_BY_TITLE = theStringBundle.getString("OEDSOP_Group_By_Title");
    private static final String GROUP_BY_LABEL = theStringBundle.getString("OEDSOP_Group_By_Label");
    private static final String STATUS_LABEL = theStringBundle.getString("OEDSOP_Status_Label");
    private static final String EXCHANGE_LABEL = theStringBundle.getString("TS_TradeExchangeColumn");


    protected JCheckBox showAvailDestCheckBox;
    protected JCheckBox showUnavailDestCheckBox;

    protected SizeIncrementEditor showFlashChangesMinutesSpinner;
    protected OEDestStatusOptionsSettings settings;

    protected JRadioButton groupByStatusRB;
    protected JRadioButton groupByExchangeRB;

    protected static Font frameFont = FontList.getDefaultFont().deriveFont(Font.BOLD);

    public OEDestStatusOptionsPane(OEDestStatusOptionsSettings settings) {

        this.settings = settings;

        setLayout(new BorderLayout());
        setBorder(new EmptyBorder(5,5,5,5));

        // Three rows, one for each of the two checkboxes and one for the flash-minutes row.
        JPanel statusPanel = new JPanel(new GridLayout(3,1));
        Border statusBorder = ViewDefaults.getTitleBorder(STATUS_TITLE);
        statusPanel.setBorder(statusBorder);

        showAvailDestCheckBox = new JCheckBox(VIEW_AVAIL_LABEL);
        showUnavailDestCheckBox = new JCheckBox(VIEW_UNAVAIL_LABEL);

        JLabel flashMessageLabel = new JLabel(FLASH_CHANGES_STRING);

        showFlashChangesMinutesSpinner = new SizeIncrementEditor(3);
        // A minimum of 1 matches OEDestStatusOptionsDialog.verifyDoClose, which rejects values of
        // zero or below.
        showFlashChangesMinutesSpinner.setMinimum(1.0);
        showFlashChangesMinutesSpinner.setIncrement(1);

        JLabel minutesLabel = new JLabel(MINUTES_STRING);

        JPanel flashPanel = new JPanel();
        flashPanel.add(flashMessageLabel);
        flashPanel.add(showFlashChangesMinutesSpinner);
        flashPanel.add(minutesLabel);

        statusPanel.add(showAvailDestCheckBox);
        statusPanel.add(showUnavailDestCheckBox);
        statusPanel.add(flashPanel);

        // The grid fills row by row: the label and a filler, then a filler and the status button,
        // then a filler and the exchange button. This puts both radio buttons in the right column
        // under the label.
        JPanel groupByPanel = new JPanel(new GridLayout(3,2));
        Border groupByBorder = ViewDefaults.getTitleBorder(GROUP_BY_TITLE);
        groupByPanel.setBorder(groupByBorder);

        JLabel groupByLabel = new JLabel(GROUP_BY_LABEL);
        groupByStatusRB = new JRadioButton(STATUS_LABEL);
        groupByExchangeRB = new JRadioButton(EXCHANGE_LABEL);

        // Grouping the two buttons allows only one of them to be selected at a time.
        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(groupByStatusRB);
        buttonGroup.add(groupByExchangeRB);

        groupByPanel.add(groupByLabel);
        groupByPanel.add(Box.createHorizontalBox());
        groupByPanel.add(Box.createHorizontalBox());
        groupByPanel.add(groupByStatusRB);
        groupByPanel.add(Box.createHorizontalBox());
        groupByPanel.add(groupByExchangeRB);

        add(statusPanel, BorderLayout.NORTH);
        add(groupByPanel, BorderLayout.SOUTH);

        // initSettings runs last because it needs every control created above.
        initSettings();
    }

    protected void initSettings() {
        showAvailDestCheckBox.setSelected(settings.isShowAvailableDestinations());
        showUnavailDestCheckBox.setSelected(settings.isShowUnavailableDestinations());
        showFlashChangesMinutesSpinner.setValue(Integer.valueOf(settings.getFlashStatusChangesMinutes()));

        // Any mode other than GROUP_BY_EXCHANGE selects the status button, including out-of-range
        // values such as 5.
        if (settings.getGroupByMode() == OEDestStatusOptionsSettings.GROUP_BY_EXCHANGE) {
            groupByStatusRB.setSelected(false);
            groupByExchangeRB.setSelected(true);
        }
        else {
            groupByStatusRB.setSelected(true);
            groupByExchangeRB.setSelected(false);
        }


    }

    public OEDestStatusOptionsSettings getSettings() {
        settings.setShowAvailableDestinations(showAvailDestCheckBox.isSelected());
        settings.setShowUnavailableDestinations(showUnavailDestCheckBox.isSelected());
        // The minutes are copied only when the spinner holds a Number. Otherwise the earlier value
        // in settings stays. intValue drops any fraction, so a Double of 2.7 becomes 2.
        Object num = showFlashChangesMinutesSpinner.getValue();
        if (num instanceof Number) {
            try {
                Number number = (Number)num;
                settings.setFlashStatusChangesMinutes(number.intValue());
            } catch (NumberFormatException e) {

            }
        }

        // If neither button is selected, the group-by mode already in settings is left unchanged.
        if (groupByExchangeRB.isSelected())
            settings.setGroupByMode(OEDestStatusOptionsSettings.GROUP_BY_EXCHANGE);
        else if (groupByStatusRB.isSelected())
            settings.setGroupByMode(OEDestStatusOptionsSettings.GROUP_BY_STATUS);

        return settings;
    }

}
