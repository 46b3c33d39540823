/*
 * Shows the templates of one TemplateType for the source and destination users in a dual-list
 * panel, and saves them through a shared static copy routine. The tab label comes from the type's
 * layout id, while the left tab title goes to the base class.
 */
package com.rentazo.fa.view.settingsdata;

import com.rentazo.fa.data.tm.template.TemplateLayout;
import com.rentazo.fa.data.tm.template.TemplateType;
import com.rentazo.settingsdata.api.SettingsDataContainer;

import java.util.List;

/**
 * The tab that holds templates.
 */

public class SDCTabTemplate extends SDCTabBase {


    private final String topTabTitle;
    private final TemplateType templateType;

    public SDCTabTemplate(SDCTabbedPaneContainer sdcTabs, String leftTabTitle, TemplateType ttype) {
        super(sdcTabs, leftTabTitle, "Template Settings Data", true);
        this.templateType = ttype;
        // getTabText returns this value, not the title passed to the base class.
        this.topTabTitle = ttype.toLayoutId();
    }

    @Override
    public void load(RESET_VALUE resetValue) {
        SettingsDataContainer srcData = sdcTabs.getSrcData();
        SettingsDataContainer destData = sdcTabs.getDestData();
        // Radio-button enabling is refreshed from the container on every load.
        dualListPanel.enable2017RadioButtonsSrc(sdcTabs.getEnable2017RadioButtonsSrc());
        dualListPanel.enable2017RadioButtonsDest(sdcTabs.getEnable2017RadioButtonsDest());

        // A missing source or destination user gives the panel a null list.
        List<TemplateLayout> srcList = (srcData == null) ? null : srcData.getTemplates(templateType);
        dualListPanel.updateSrcTemplates(srcList);

        List<TemplateLayout> destList = (destData == null) ? null : destData.getTemplates(templateType);
        dualListPanel.updateDestTemplates(destList);
    }

    @Override
    public void adminTabSave() {
        // Delegates to SDCTabCopy's static routine with this tab, the container and its dual-list
        // panel.
        SDCTabCopy.adminTabSave2(this, sdcTabs, dualListPanel);
    }


    @Override
    public String getTabText() {
        return topTabTitle;
    }

}
