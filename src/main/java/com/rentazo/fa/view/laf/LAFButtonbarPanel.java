package com.rentazo.fa.view.laf;

import java.awt.Color;
import java.awt.LayoutManager;
import java.awt.SystemColor;

import javax.swing.UIManager;

/**
 * <p>
 * Title: LAFButtonBarPanel
 * </p>
 * 
 * <p>
 * Description: This panel overrides the texture panel to be an intelligent button bar container
 * with its own texture specifically dealing with the user selections in LAFSettings
 * </p>
 */
public class LAFButtonbarPanel
        extends LAFTexturePanel
{
    public LAFButtonbarPanel()
    {
        super();
        initSettings();
    }

    public LAFButtonbarPanel(boolean isDoubleBuffered)
    {
        super(isDoubleBuffered);
        initSettings();
    }

    public LAFButtonbarPanel(LayoutManager layout, boolean isDoubleBuffered)
    {
        super(layout, isDoubleBuffered);
        initSettings();
    }

    public LAFButtonbarPanel(LayoutManager layout)
    {
        super(layout);
        initSettings();
    }

    /**
     * Overriding updateUI to call initSettings.
     * <P>
     * @see com.rentazo.fa.view.laf.LAFTexturePanel#updateUI()
     */
    @Override
    public void updateUI()
    {
        super.updateUI();
        initSettings();
    }

    /**
     * Initialize the settings for this panel so it looks like a LAF buttonbar
     */
    private void initSettings()
    {
        // look for specific toolbar color, else use the look and feel color, and finally the
        // default system color
        Color barColor = LAFSettings.getToolBarBgColor();
        if (barColor == null)
        {
            barColor = UIManager.getColor("ToolBar.background");
        }
        if (barColor == null)
        {
            barColor = SystemColor.control;
        }
        super.setBackground(barColor);

        super.setTextureStyle(LAFSettings
                .getToolBarTextureKey(LAFSettings.isEnableToolbarTexturesGradients()));
        super.setGradientStyle(LAFSettings
                .getToolBarGradientKey(LAFSettings.isEnableToolbarTexturesGradients()));

        repaint();
    }
}
