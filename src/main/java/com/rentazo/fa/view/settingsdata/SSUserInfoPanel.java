/*
 * Base panel with three grouped radio buttons that choose whether 7.x, 2017.x or both settings are
 * shown. A subclass implements radioButtonChanged, which is called on each button action with the
 * copy type and a collection type. The collection type comes from the optional
 * SettingsDataTypePanel. setSelectedRB enables the buttons and preselects one from the user's
 * data, or clears and disables them. With no button selected, the copy type reads as COPY_BOTH.
 */
package com.rentazo.fa.view.settingsdata;

import com.rentazo.fa.data.SettingsDataSource;
import com.rentazo.fa.data.SettingsDataUtil;
import com.rentazo.settingsdata.api.LogFile2;
import com.rentazo.settingsdata.api.SettingsDataContainer;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public abstract class SSUserInfoPanel extends JPanel
{
    /**
     * Copy modes: 7.x settings, 2017.x settings, both, or settings-server data (COPY_SS). COPY_SS
     * has no button of its own and is shown by clearing the selection.
     */
    public enum CopyType
    {
        COPY_AUTH,
        COPY_2017,
        COPY_BOTH,
        COPY_SS
    }

    private final JRadioButton copy75RB = new JRadioButton("Show 7.x Settings");
    private final JRadioButton copy2017RB = new JRadioButton("Show 2017.x Settings");
    private final JRadioButton copyBothRB = new JRadioButton("Show 7.x AND 2017.x Settings");
    private final JPanel radioBtnPanel;
    private final ButtonGroup rbGroup = new ButtonGroup();

    private final SettingsDataTypePanel sdTypePanel;

    public SSUserInfoPanel(boolean showRadioBtns, boolean select2017Btn, SettingsDataTypePanel _sdTypePanel) {
        super(new BorderLayout());
        sdTypePanel = _sdTypePanel;
        copy75RB.addActionListener((ev) -> rbChanged());
        copy2017RB.addActionListener((ev) -> rbChanged());
        copyBothRB.addActionListener((ev) -> rbChanged());
        // The panel must exist before setNames, which names it. setSelectedRB(null) then starts
        // the panel with no selection and every button disabled.
        radioBtnPanel = getRadioButtonPanel();
        setSelectedRB(null);
        setNames();
        if (showRadioBtns) {
            add(radioBtnPanel, BorderLayout.CENTER);
        }
    }

    public abstract void radioButtonChanged(CopyType ct, int scType);

    private void rbChanged() {
        LogFile2.println("rbChanged");
        // The collection type is -1 when no type panel was given.
        int scType = sdTypePanel == null ? -1 : SettingsDataUtil.getSettingsCollectionTypeFromName(sdTypePanel.getSelectedItem2());
        radioButtonChanged(getCopyType(), scType);
    }

    private void setNames() {
        copy75RB.setName("user.info.authRB");
        copy2017RB.setName("user.info._2017RB");
        copyBothRB.setName("user.info.bothRB");
        radioBtnPanel.setName("user.info.radioBtnPanel");
    }

    @Override
    public void setVisible(boolean value) {
        // Also toggles the button panel, which may not be a child when showRadioBtns was false.
        super.setVisible(value);
        radioBtnPanel.setVisible(value);
    }

    public CopyType getCopyType() {
        CopyType retval = CopyType.COPY_BOTH;
        // COPY_BOTH is returned either when its button is selected or when none is, for example
        // after clearSelection.
        if (copy75RB.isSelected()) {
            retval = CopyType.COPY_AUTH;
        } else if (copy2017RB.isSelected()) {
            retval = CopyType.COPY_2017;
        } // else default is COPY_BOTH
        return retval;
    }

    private JPanel getRadioButtonPanel() {
        rbGroup.add(copy75RB);
        rbGroup.add(copy2017RB);
        rbGroup.add(copyBothRB);

        JPanel retval = new JPanel(new GridLayout(0, 1));
        retval.add(copy75RB);
        retval.add(copy2017RB);
        retval.add(copyBothRB);

        return retval;
    }

    public void enable2017RadioButtons(boolean uses2017) {
        copy2017RB.setEnabled(uses2017);
        copyBothRB.setEnabled(uses2017);
    }

    /**
     * The argument must be a SettingsDataContainer or null, or the cast throws. setSelected does
     * not fire ActionEvents, so no radioButtonChanged call comes from here.
     */
    public void setSelectedRB(SettingsDataSource _data) {
        SettingsDataContainer sdc = (SettingsDataContainer) _data;
        if ((sdc == null) || sdc.usesSettingsServerData()) {
            enableRadioButtons(false);
        } else {
            enableRadioButtons(true);
            boolean select2017Btn = _data.getUses2017Tables();
            if (select2017Btn) {
                copy2017RB.setSelected(true);
            } else {
                copy75RB.setSelected(true);
            }
        }
    }

    protected void enableRadioButtons(boolean enabled) {
        // Clearing the group when disabling makes getCopyType report COPY_BOTH until a button is
        // selected again.
        if (!enabled) {
            rbGroup.clearSelection();
        }
        copy75RB.setEnabled(enabled);
        copy2017RB.setEnabled(enabled);
        copyBothRB.setEnabled(enabled);
    }

    public CopyType getCopyTypeBasedOnRadioButtonSelected() {
        CopyType retval = CopyType.COPY_BOTH;
        if (copy75RB.isSelected()) {
            retval = CopyType.COPY_AUTH;
        } else if (copy2017RB.isSelected()) {
            retval = CopyType.COPY_2017;
        } // else default is COPY_BOTH
        return retval;
    }

    public void setSelectedRadioButtonBasedOnCopyType(CopyType copyType) {
        // A null copyType throws a NullPointerException from the switch.
        switch (copyType) {
            case COPY_AUTH:
                copy75RB.setSelected(true);
                break;
            case COPY_2017:
                copy2017RB.setSelected(true);
                break;
            case COPY_BOTH:
                copyBothRB.setSelected(true);
                break;
            case COPY_SS:
                rbGroup.clearSelection();
                break;
        }
    }

    /**
     * Settings-server data takes priority over the 2017 tables. This method never returns
     * COPY_BOTH, and with neither flag it returns COPY_AUTH.
     */
    public static CopyType getCopyType(SettingsDataContainer sdc) {
        CopyType retval = CopyType.COPY_AUTH;
        if (sdc.usesSettingsServerData()) {
            retval = CopyType.COPY_SS;
        } else if (sdc.getUses2017Tables()) {
            retval = CopyType.COPY_2017;
        }
        return retval;
    }
}
