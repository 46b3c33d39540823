/*
 * Base Swing panel for the settings-data copy tabs: it wraps an SDCDualListPanel in a scroll pane
 * and forwards most calls to it. The reset paths restore container settings, reset the panel, and
 * then call load with the side to refresh, so subclasses supply load to fill the lists. Static
 * helpers test whether the destination is a production server and find the enclosing SDCTab of any
 * component.
 */
package com.rentazo.fa.view.settingsdata;

import com.rentazo.fa.data.SettingsDataUtil;
import com.rentazo.settingsdata.api.HasASettingsData;
import com.rentazo.settingsdata.api.SettingsDataContainer;

import java.awt.BorderLayout;
import java.awt.Container;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

public abstract class SDCTabBase extends SDAdminTabPrefPanel implements SDCTab
{
    /**
     * Owns both the source and destination lists, the radio buttons and the change tracking;
     * nearly every public method here delegates to it.
     */
    protected final SDCDualListPanel dualListPanel;
    protected boolean uses2017Tables = false;
    private SettingsDataContainer sdc;

    public SDCTabBase(SDCTabbedPaneContainer sdcTabs, String tabText, String panelTitle, boolean showRenameCheckBox)
    {
        super(sdcTabs, tabText, panelTitle);
        setLayout(new BorderLayout());
        setBorder(new EmptyBorder(5, 10, 10, 10));
        dualListPanel = new SDCDualListPanel(sdcTabs, this, panelTitle, showRenameCheckBox);
        add(new JScrollPane(dualListPanel), BorderLayout.CENTER);
    }

    /**
     * Selects radio buttons only for the sides named by resetValue, then reloads and re-evaluates
     * the move buttons; a value outside the three cases skips selection but still calls load with
     * that value.
     */
    @Override
    public void resetInfo(SettingsDataContainer srcData, SettingsDataContainer destData, RESET_VALUE resetValue)
    {
        switch (resetValue)
        {
            case SRC:
                dualListPanel.selectSrcRadioButton(srcData);
                break;
            case DEST:
                dualListPanel.selectDestRadioButton(destData);
                break;
            case BOTH:
                dualListPanel.selectSrcRadioButton(srcData);
                dualListPanel.selectDestRadioButton(destData);
                break;
            default:
                break;
        }
        load(resetValue);
        resetMoveButtons();
    }

    /**
     * Enables or disables only the dual-list panel; super.setEnabled is not called, so this
     * panel's own enabled flag is unchanged.
     */
    public void setEnabled(boolean enabled)
    {
        dualListPanel.setEnabled(enabled);
    }

    @Override
    public void resetMoveButtons()
    {
        // Only SDCTabExchanges passes false to enableMoveButtons; every other subclass passes
        // true.
        boolean canHaveProdDest = true;
        if (this instanceof SDCTabExchanges)
        {
            canHaveProdDest = false;
        }

        dualListPanel.enableMoveButtons(canHaveProdDest);
    }


    protected void resetDest()
    {
        SettingsDataContainer srcData = sdcTabs.getSrcData();
        SettingsDataContainer destData = sdcTabs.getDestData();
        // Restores the destination before resetting the panel so that load reads the restored
        // settings; a null destination is passed to reset as is.
        if (destData != null)
        {
            destData.restoreMySettings();
        }
        dualListPanel.reset(srcData, destData);
        load(RESET_VALUE.DEST);
    }

    @Override
    public void doResetButtonAction()
    {
        // Same as resetDest, but restores both sides and reloads BOTH lists.
        SettingsDataContainer srcData = sdcTabs.getSrcData();
        SettingsDataContainer destData = sdcTabs.getDestData();
        if (srcData != null)
        {
            srcData.restoreMySettings();
        }
        if (destData != null)
        {
            destData.restoreMySettings();
        }
        dualListPanel.reset(srcData, destData);
        load(RESET_VALUE.BOTH);
    }

    public void setUses2017Tables(boolean uses2017Tables)
    {
        this.uses2017Tables = uses2017Tables;
    }

    public void setSettingsDataContainer(SettingsDataContainer sdc)
    {
        this.sdc = sdc;
    }

    public SettingsDataContainer getSettingsDataContainer()
    {
        return sdc;
    }

    public String toString()
    {
        return dualListPanel.toString();
    }

    public void setChangeMade(List<HasASettingsData> list, boolean isAddList)
    {
        dualListPanel.setChangeMade(list, isAddList);
    }

    public boolean wasChangeMade()
    {
        return dualListPanel.wasChangeMade();
    }

    public void clearChangeMade()
    {
        dualListPanel.clearChangeMade();
    }

    public SettingsDataTypePanel getSettingsDataTypePanel()
    {
        return dualListPanel.getSettingsDataTypePanel();
    }

    public SSUserInfoPanel.CopyType getCopyTypeBasedOnRadioButtonSelected()
    {
        return dualListPanel.getCopyTypeBasedOnRadioButtonSelected();
    }

    public boolean isProdDest()
    {
        return isProdDest(this.sdcTabs);
    }

    public static boolean isProdDest(SDCTabbedPaneContainer sdcTabs)
    {
        // Requires getDestData to be non-null, since its server name is read without a check.
        return SettingsDataUtil.isProdServer(sdcTabs.getDestData().getAuthServerName());
    }

    public static SDCTab getSDCTab(Container parent)
    {
        // Walks up the container chain, starting at parent itself; returns the first component
        // implementing SDCTab, or null when the top is reached without one.
        while (parent instanceof SDCTab == false && parent != null)
        {
            parent = parent.getParent();
        }
        if (parent instanceof SDCTab)
        {
            return (SDCTab) parent;
        }
        return null;
    }
}
