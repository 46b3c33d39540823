package com.rentazo.fa.view.laf;

import java.awt.Color;
import java.awt.LayoutManager;
import java.awt.SystemColor;

import javax.swing.UIManager;

/**
 * A launchbar panel whose background, gradient, and texture are taken from LAFSettings.
 */
public class LAFLaunchbarPanel extends LAFTexturePanel {

    public LAFLaunchbarPanel() {
        initSettings();
    }


    public LAFLaunchbarPanel(boolean isDoubleBuffered) {
        super(isDoubleBuffered);
        initSettings();
    }


    public LAFLaunchbarPanel(LayoutManager layout, boolean isDoubleBuffered) {
        super(layout, isDoubleBuffered);
        initSettings();
    }


    public LAFLaunchbarPanel(LayoutManager layout) {
        super(layout);
        initSettings();
    }


    /** refreshes the UI, and then sets the background, gradient, and texture of this panel. */
    @Override
    public void updateUI() {
        // A look-and-feel refresh reinstalls the default background, so the launcher settings are
        // applied again afterwards.
        super.updateUI();
        initSettings();
    }


    /** initializes the background, gradient, and texture of this panel. */
    public final void initSettings() {
        Color color = LAFSettings.getLauncherBgColor();
        // Falls back to the launcher colour, then ToolBar.background, then SystemColor.control, so
        // the background set below is never null.
        if (color == null) {
            //fall back to the toolbar background, with an extra check in case that's null too
            color = UIManager.getColor("ToolBar.background");
        }

        if (color == null) {
            color = SystemColor.control;
        }

        super.setBackground(color);

        //sets if textures are on or not.
        super.setTextureStyle(LAFSettings.getLauncherTextureKey(LAFSettings.isEnableToolbarTexturesGradients()));
        //sets if gradient is on or not
        super.setGradientStyle(LAFSettings.getLauncherGradientKey(LAFSettings.isEnableToolbarTexturesGradients()));

        repaint();
    }


}
