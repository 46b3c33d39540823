/*
 * Floating, non-resizable frame that hosts the shortable-quantity HTML view and links it to the
 * plugin confirm panel. The frame creates the view in initView and gives it the plugin panel
 * through getPluginPanel. Once a symbol is known, the view rewrites the title suffix.
 */
package com.rentazo.fa.view.cfshtml;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.plugin.shortQuantity.view.AGShortQuantityPluginConfirmPanel;
import com.rentazo.fa.view.DockingState;
import com.rentazo.fa.view.html.HtmlBaseFrame;
import com.rentazo.fa.view.html.HtmlBaseView;
import com.rentazo.util.ScaleUtil;

import java.util.EnumSet;
import java.util.Set;

import net.infonode.docking.DockingWindow;

public class CfsHtmlShortableParentFrameNew extends HtmlBaseFrame
{
	/**
	 * The title is this text followed directly by the symbol display string, with no separator.
	 */
	public static final String TITLE = theStringBundle.getString("Cfs_Html_Shortable_Frame_Title");
	public static final String LAYOUT_ID = "CFSLite";
	public static final String DATA_CACHE_SUBDIR = "CFSLite";
	private static final int DEFAULT_WIDTH = ScaleUtil.deriveSize(314);
	private static final int DEFAULT_HEIGHT = ScaleUtil.deriveSize(190);
	private DockingWindow dockingWindow;
	private CfsHtmlLiteViewNew cfsHtmlView;
	private AGShortQuantityPluginConfirmPanel agPanel;
	private String symbolDisplayString = "";
	/**
	 * Makes the frame always open as floating.
	 */
	private static Set<DockingState> DOCKING_LAYOUT_STATE = EnumSet.of(DockingState.ALWAYS_OPEN_AS_FLOATING);

	
	public CfsHtmlShortableParentFrameNew(AGShortQuantityPluginConfirmPanel agPanel, SymbolData symbolData) 
	{
		super(DOCKING_LAYOUT_STATE);
	    super.initialize();
	    this.agPanel = agPanel;
	    // A null SymbolData leaves the title suffix empty.
	    symbolDisplayString = ((symbolData == null)? "": symbolData.getDisplaySymbolString());
		setResizable(false);
		dockingWindow = getDockingWindow();
		if (dockingWindow != null)
		{
			dockingWindow.getRootWindow();
		}
	}
	
	@Override
	public String getTitle()
	{
		return TITLE + symbolDisplayString;
	}

	@Override
	public String getLayoutID() 
	{
		return LAYOUT_ID;
	}

	@Override
	public String getDataCacheSubdir()
	{
		return DATA_CACHE_SUBDIR;
	}

	@Override
	protected HtmlBaseView initView() 
	{
		cfsHtmlView = new CfsHtmlLiteViewNew(this);
		return cfsHtmlView;
	}
	
	@Override
	protected int getDefaultFrameWidth()
	{
		return DEFAULT_WIDTH;
	}
	
	@Override
	protected int getDefaultFrameHeight()
	{
		return DEFAULT_HEIGHT;
	}
	
	protected AGShortQuantityPluginConfirmPanel getPluginPanel()
	{
		return agPanel;
	}
	
	/**
	 * Called by the view with the symbol name; resetTitle makes the new getTitle value take
	 * effect.
	 */
	protected void setSymbolDisplayString(String symbolDisplayString)
	{
		this.symbolDisplayString = symbolDisplayString;
		resetTitle();
	}

	@Override
	public void readHelpURL() 
	{
		// Stub
	}
}
