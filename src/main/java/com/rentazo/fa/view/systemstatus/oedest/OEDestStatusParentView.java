/*
 * Container view that fills its OEDestStatusFrame. addComponents puts a non-floating toolbar,
 * built from the "oeDestStatusToolBar" entries of the OEDestStatusBundle, at the north of the
 * frame's content pane and a new OEDestStatusView in the center. Printing and visibility changes
 * are passed on to that status view. Toolbar visibility is toggled here and reported to the frame.
 */
package com.rentazo.fa.view.systemstatus.oedest;

import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.printing.NPrintable;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.View;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.BorderLayout;

import javax.swing.JPanel;

public class OEDestStatusParentView extends View implements NPrintable {

    protected static ResourceHandler resourceHandler 
    	= ResourceManager.getResourceHandler("com.rentazo.fa.resources.OEDestStatusBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    protected OEDestStatusFrame parentFrame;
    protected OEDestStatusView oeDestView;
    protected ToolBar toolbar;

    /**
     * This runs inside OEDestStatusFrame's constructor, before that frame's parentView field is
     * set. addComponents must therefore only use frame methods that do not go back through the
     * parent view.
     */
    public OEDestStatusParentView(OEDestStatusFrame parentFrame) {
        this.parentFrame = parentFrame;
        addComponents();
    }

    protected void addComponents() {
        JPanel toolbarPanel;
        toolbarPanel = new JPanel(new BorderLayout());
        toolbar = new ToolBar(this);
        toolbar.setFloatable(false);
        toolbar.addResourceTools(resourceHandler, "oeDestStatusToolBar");

        toolbarPanel.add(toolbar, BorderLayout.NORTH);
        // The layout is set to BorderLayout so that the NORTH and CENTER placements below take
        // effect.
        parentFrame.getContentPane().setLayout(new BorderLayout());
        oeDestView= new OEDestStatusView();
        parentFrame.getContentPane().add(toolbarPanel, BorderLayout.NORTH);
        parentFrame.getContentPane().add(oeDestView, BorderLayout.CENTER);
    }

    /**
     * Flips the toolbar's actual visibility and records the new wish on the frame with
     * setWantToolBarVisible.
     */
    public void toggleToolBar() {
        boolean showBar = !toolbar.isVisible();
        toolbar.setVisible(showBar);
        parentFrame.setWantToolBarVisible(showBar);
    }

    public boolean isToolBarVisible() {
        return toolbar.isVisible();
    }

    public void print(boolean showPreview) {
        oeDestView.print(showPreview);
    }

    public void loadLayout(String name, SettingsData layout) {
        super.loadLayout(name, layout);
        toolbar.setVisible(parentFrame.isToolBarVisible());
    }

    public void saveLayout(String name, SettingsData layout) {
        super.saveLayout(name, layout);
    }

    public OEDestStatusView getOEDestStatusView() {
        return oeDestView;
    }

    public void performVisibilityMaintenance(boolean aFlag) {
        oeDestView.performVisibilityMaintenance(aFlag);
    }
}
