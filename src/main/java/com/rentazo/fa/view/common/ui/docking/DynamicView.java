package com.rentazo.fa.view.common.ui.docking;

import java.awt.Component;

import javax.swing.Icon;

import net.infonode.docking.View;

/**
 * A View carrying a string id, which DynamicViewSerializer uses as its only persisted key.
 */
public class DynamicView extends View {
    /**
     * Stores the view id.
     */
    private final String viewId;

    private final Component component;

    public DynamicView(String viewId, String title, Icon icon,
            Component component) {
        super(title, icon, component);
        this.viewId = viewId;
        this.component = component;
    }

    /**
     * Returns the id of this view.
     * 
     * @return the view id.
     */
    public String getViewId() {
        return viewId;
    }

    /**
     * Returns the component assigned to this view.
     * 
     * @return the component.
     */
    @Override
    public Component getComponent() {
        return component;
    }
}
