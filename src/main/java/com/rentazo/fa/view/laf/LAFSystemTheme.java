package com.rentazo.fa.view.laf;

import com.rentazo.fa.view.mm.MMThemeColor;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.UIManager;

/**
 * Theme for obtaining the default system LAF (look and feel).
 *
 * All this does is override some of the UIManager's UI defaults.
 *
 */
public class LAFSystemTheme extends LAFTheme implements LAFConstants
{
	/**
	 * Initialize the look and feel type to System
	 */
	@Override
	protected void initLookAndFeelType()
	{
		// Calls the superclass setter directly, because the override below would replace any value
		// with "laf.System".
		super.setLookAndFeelType("laf.System");
	}

	/**
	 * Ignores the requested type and always sets System.
	 * 
	 * @param lookAndFeelType
	 */
	@Override
	public void setLookAndFeelType(String lookAndFeelType)
	{
		// The argument is deliberately ignored, so every caller gets the System type.
		super.setLookAndFeelType("laf.System");
	}
	
	@Override
	public void setDefaults()
	{
		setLauncherTextureKey("theme.panel.texture.Canvas3");
		setToolBarTextureKey("theme.panel.texture.Canvas1");
		setPanelTextureKey("theme.panel.texture.None");
		setLauncherGradientKey("theme.panel.gradient.LoweredRectangle");
		setToolBarGradientKey("theme.panel.gradient.LoweredRectangle");
		setColorSchemeName("Black");
		MMThemeColor colors = new MMThemeColor();
		colors.setPriceToSizeGradient(0);
		colors.setPriceToSizeGradientEndsAt(10);
		colors.setTierColorsBlended(new Color(0, 120, 224), Color.BLACK, 6);
		colors.setTierForegroundColor(Color.WHITE);
		colors.setLastTierColorLinked(false);
		colors.setHighFieldColors(Color.BLACK, new Color(0, 180, 40));
		colors.setLowFieldColors(Color.BLACK, new Color(220, 0, 0));
		setMMThemeColors(colors);
	}
	
	/**
	 * Clear developer defined UI defaults, putting all UIManager defaults back into their initial state
	 */
	@Override
	public void clearDeveloperUIDefaults()
	{
		super.clearDeveloperUIDefaults();
		// These keys and the Windows check must match setLookAndFeelPreInit so that every override
		// put there is taken back here. A null value removes the key from the UIManager defaults.
		if (LookAndFeelUtil.isWindows())
		{
			// remove the Windows specific overrides set in setLookAndFeelPreInit
			UIManager.put("JFileChooser.packageIsTraversable", null);

			UIManager.put("Button.focus", null);
			
			UIManager.put("Spinner.border", null);
			UIManager.put("Spinner.editorBorderPainted", null);
		}		
	}
	
	/**
	 * Do any LAF specific UI default setting prior to the actual LAF initialization
	 */
	@Override
	public void setLookAndFeelPreInit()
	{
		super.setLookAndFeelPreInit();
		if (LookAndFeelUtil.isWindows())
		{
			// keep JFileChooser from traversing into packages
			UIManager.put("JFileChooser.packageIsTraversable", "never");

			// keyboard focus color for buttons
			UIManager.put("Button.focus", new Color(180, 220, 250));

			UIManager.put("Spinner.border", BorderFactory.createLineBorder(Color.gray));
			UIManager.put("Spinner.editorBorderPainted", Boolean.TRUE);
		}			
	}
	
	/**
	 * Do any LAF specific UI default setting after to the actual LAF initialization
	 */
	@Override
	public void setLookAndFeelPostInit()
	{
		super.setLookAndFeelPostInit();
		// Read after the look and feel is installed so the value comes from it. When the key is
		// absent, the button color is left as it was.
		Color c = UIManager.getColor("Button.background");
		if (c != null)
		{
			setButtonBgColor(c);
		}
	}
	
}
