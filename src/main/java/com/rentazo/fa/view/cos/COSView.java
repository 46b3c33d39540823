/*
 * A contingent order strategies view that places a toolbar along the north edge and the monitor
 * panel in the center, and keeps the font currently applied to them. Layout load and save first
 * run the parent View's handling, then the monitor panel's, and then store or restore this view's
 * own font and toolbar visibility, each under the given layout name. The initial toolbar
 * visibility comes from the owning frame; after that toggleToolBar and loaded layouts change it.
 */
package com.rentazo.fa.view.cos;

import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.FontList;
import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.ToolBarButton;
import com.rentazo.fa.view.View;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class COSView extends View
{
	COSFrame frame;
	private ToolBar toolBar;

	public COSMonitorPanel monitorPanel;

	protected static ResourceHandler resourceHandler =
		ResourceManager.getResourceHandler("com.rentazo.fa.resources.COSBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());


    /**
     * Suffix appended to the layout name to form the settings key, e.g. layout "Main" stores its
     * toolbar flag under "MainTBVisible".
     */
    private static final String TOOLBAR_VISIBLE_STRING = "TBVisible";  //$NON-NLS-1$

	static Logger eventLog = LoggerFactory.getLogger("ds.contingent.event");
    static Logger layoutLog = LoggerFactory.getLogger("ds.contingent.layout");

	private Font currentFont;

	public COSView(COSFrame _frame)
	{
		this.frame = _frame;

		// The monitor panel is created before the toolbar, and the toolbar must exist before the
		// visibility call below dereferences it.
		monitorPanel = new COSMonitorPanel(this);

		monitorPanel.setView(this);

		setLayout(new BorderLayout());
		addToolBar();


		add(monitorPanel, BorderLayout.CENTER);



		toolBar.setVisible(frame.isToolBarVisible());

        monitorPanel.enableActions(null);

		// setCurrentFont ignores null, so if the theme font is null, currentFont stays null until
		// a layout or the preferences dialog supplies one.
		setCurrentFont(FontList.getThemeFont());
    }

    private void addToolBar()
    {
        toolBar = new ToolBar(this);
        toolBar.addSeparator();
        toolBar.setFloatable(false);
        toolBar.addResourceTools(resourceHandler, "cosToolBar");  //$NON-NLS-1$
        add(toolBar, "North"); //$NON-NLS-1$
        toolBar.updateFont();
    }

    /**
     * loads COS specific layout settings
     * @param name - layout name regardless of COS - OE etc.
     * @param layout - SettingsData from settings map
     */
	public void loadLayout(String name, SettingsData layout)
    {
	   //process flags from parent first
		super.loadLayout(name, layout);

		monitorPanel.loadLayout(name, layout);

        // apply the layout's font to this view's components
        Font font = layout.getFont(name, FontList.getThemeFont());
        if(font!=null)
        {
            setCurrentFont(font);
        }

        // Defaults to visible when the layout has no flag for this name.
        boolean visible = layout.getBoolean(name + TOOLBAR_VISIBLE_STRING, true);
        toolBar.setVisible(visible);

  	   layoutLog.debug("Loading layout: " + name);
    }

    public void saveLayout(String name, SettingsData layout)
    {
        super.saveLayout(name, layout);
		// Writes the same keys loadLayout reads: the font under the layout name and the toolbar
		// flag under name + "TBVisible".
		layout.putFont(name, getCurrentFont());

		layout.putBoolean(name + TOOLBAR_VISIBLE_STRING, toolBar.isVisible());

		monitorPanel.saveLayout(name, layout);

        layoutLog.debug("Saving layout: " + name);
    }

    /**
     * Any failure, including a ClassCastException when the named component is not a ToolBarButton,
     * is logged at debug level and returns null.
     */
    public ToolBarButton getToolBarButton(String p_buttonName)
    {
        try
        {
           Component c = toolBar.getToolBarComponent(p_buttonName);
           return (ToolBarButton)c;
        }
        catch(Exception ex)
        {
           //fail silently
           eventLog.debug("Error getting toolbar button= " + p_buttonName + ", ex= " + ex.getMessage());
           return null;
        }
    }

	public void close()
	{
		monitorPanel.close();
	}

	public Font getCurrentFont()
	{
		return currentFont;
	}



	/**
	 * A null font is ignored, keeping the previous font; otherwise the font is stored and then
	 * passed to changeFont.
	 */
	public void setCurrentFont(Font p_Font)
    {
        if(p_Font!=null)
        {
            currentFont = p_Font;
            changeFont(currentFont);
        }
    }

    /**
     * Flips the current visibility and also records it as the wanted state on the toolbar.
     */
    public void toggleToolBar()
    {
        boolean showBar = !toolBar.isVisible();
        toolBar.setVisible(showBar);
        toolBar.setWantToolBarVisible(showBar);
    }
}
