/*
 * Holds one SDCTabTemplate per TemplateType in a tabbed pane and fans the admin-tab calls out to
 * them. Most calls loop over tabList. setEnabled, load and save instead walk the pane's tabs and
 * cast their content components. Both hold the same tabs in the same order, because the
 * constructor adds each tab to both. A change in any tab counts as a change for the pane, and
 * saving visits only the changed tabs.
 */
package com.rentazo.fa.view.settingsdata;

import com.rentazo.fa.data.tm.template.TemplateType;
import com.rentazo.fa.view.NTabbedPane;
import com.rentazo.fa.view.View;
import com.rentazo.settingsdata.api.HasASettingsData;
import com.rentazo.settingsdata.api.SettingsDataContainer;
import com.rentazo.settingsdata.api.StatusComponent;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import net.infonode.tabbedpanel.Tab;

/**
 * The TABBED PANE class that holds all the TEMPLATE tabs.
 */

public class SDCTabTemplateTabbedPane extends NTabbedPane implements SDAdminTab, SDCTab {


    /**
     * The same tabs as the pane, in TemplateType declaration order.
     */
    private final ArrayList<SDCTabTemplate> tabList = new ArrayList<>();
    private final String leftTabText, panelTitle;
    /**
     * Taken from the container once, at construction.
     */
    private final StatusComponent statusComp;


    /**
     * Set default tab pane.
     */
    public SDCTabTemplateTabbedPane(SDCTabbedPaneContainer sdcTabs, String leftTabTitle, String panelTitle) {
        this.leftTabText = leftTabTitle;
        this.panelTitle = panelTitle;

        this.statusComp = sdcTabs.getStatusComponent();

        SDCTabTemplate selectedTab = null;
        // Creates one tab per enum value, in declaration order.
        for(TemplateType ttype : TemplateType.values()) {
            SDCTabTemplate tab = new SDCTabTemplate(sdcTabs, leftTabTitle, ttype);
            tabList.add(tab);
            add(tab.getTabText(), tab);

            if (ttype == TemplateType.PORTFOLIO_TARGET) {
                selectedTab = tab;
            }
        }

        // always select the Portfolio Target Template
        if (selectedTab != null) {
            setSelectedComponent(selectedTab);
        }

        View.changeFontStaticSS(this);
    }

    @Override
    public Component getTabComponent() {
        return this;
    }

    @Override
    public void resetInfo(SettingsDataContainer srcData, SettingsDataContainer destData, RESET_VALUE resetValue) {
        tabList.forEach((tab)-> tab.resetInfo(srcData, destData, resetValue));
    }

    @Override
    public void setEnabled(boolean enabled) {
        int ct = getTabCount();
        for(int ii=0; ii < ct; ii++) {
            Tab tab = getTabAt(ii);
            // The cast holds because the constructor adds only SDCTabTemplate tabs to the pane.
            SDCTabTemplate templateTab = (SDCTabTemplate) tab.getContentComponent();
            templateTab.setEnabled(enabled);
        }
    }

    @Override
    public void load(RESET_VALUE resetValue) {
        int ct = getTabCount();
        for(int ii=0; ii < ct; ii++) {
            Tab tab = getTabAt(ii);
            SDCTabTemplate templateTab = (SDCTabTemplate) tab.getContentComponent();
            templateTab.load(resetValue);
        }
    }

    @Override
    public void adminTabSave() {
        // Runs on the event thread: each tab asks here, then saves on a thread of its own.
        doSaveOnAnotherThread();
    }

    /**
     * Saves every template tab that has a change.
     */
    private void doSaveOnAnotherThread() {
        // Loops on the calling thread. The status line names every tab in turn, even unchanged
        // ones that are skipped, and is cleared after the loop.
        int ct = getTabCount();
        for(int ii=0; ii < ct; ii++) {
            Tab tab = getTabAt(ii);
            SDCTabTemplate mdTemplate = (SDCTabTemplate)tab.getContentComponent();
            statusComp.setStatusLater("Saving templates of " + mdTemplate.getTabText());

            // Only tabs with a pending change are saved, each in turn.
            if (mdTemplate.wasChangeMade()) {
                mdTemplate.adminTabSave();
            }
        }
        statusComp.clearStatusLater();
    }

    @Override
    public void resetMoveButtons() {
        tabList.forEach( (tab)-> tab.resetMoveButtons() );
    }

    @Override
    public void setUses2017Tables(boolean uses2017Tables) {
        tabList.forEach( (tab)-> tab.setUses2017Tables(uses2017Tables) );
    }

    @Override
    public void setSettingsDataContainer(SettingsDataContainer sdc) {
        // none in this class.
    }

    /**
     * Returns null because the pane keeps no container of its own; each template tab reads its
     * data from sdcTabs in load.
     */
    @Override
    public SettingsDataContainer getSettingsDataContainer() {
        return null;
    }

    @Override
    public void setChangeMade(List<HasASettingsData> list, boolean isAddList) {
        // Forwarded unchanged to every tab; doResetButtonAction uses this with null and false.
        tabList.forEach((tab)-> tab.setChangeMade(list, isAddList));
    }

    @Override
    public boolean wasChangeMade() {
        // Stops at the first changed tab; an empty tabList gives false.
        boolean retval = false;
        for(SDCTabTemplate tab : tabList) {
            if (tab.wasChangeMade()) {
                retval = true;
                break;
            }
        }
        return retval;
    }

    @Override
    public void clearChangeMade() {
        for(SDCTabTemplate tab : tabList) {
            tab.clearChangeMade();
        }
    }

    @Override
    public void doResetButtonAction() {
        // Only the first tab receives the reset action, while the change flag below is forwarded
        // to every tab.
        SDCTabTemplate tab = tabList.get(0); // just do to the first tab
        if (tab != null) {
            tab.doResetButtonAction();
        }
        setChangeMade(null, false); // clear the change made flag
    }

    /**
     * Returns the left tab title, unlike the child tabs, which return their layout ids.
     */
    @Override
    public String getTabText() {
        return leftTabText;
    }

    @Override
    public String getPanelTitle() {
        return panelTitle;
    }
}
