package com.rentazo.fa.view.scrollticker.settings;

import com.rentazo.fa.view.ColorScheme;
import com.rentazo.fa.view.ColorSchemePane;
import com.rentazo.fa.view.ColorSchemePreviewListener;
import com.rentazo.fa.view.scrollticker.data.TickerSettingsData;

/**
 * This panel presents the color scheme settings to the user.
 * The actual ui layout and logic found on this object is implemented via the superclass.
 * 
 */
public class TickerColorSchemePane extends ColorSchemePane{
	TickerOptionsParentFrame parent;
	
	public TickerColorSchemePane(ColorScheme colorScheme, ColorSchemePreviewListener listener,
			TickerOptionsParentFrame parent){
		super(colorScheme, listener);
		this.parent = parent;
		// This is called after super, so the superclass's initial scheme stays in place when the
		// settings hold no scheme.
		loadColorSettings();
	}
	
	public void saveColorSettings(){
		TickerSettingsData tsd = this.parent.getTickerSettingsData();
		
		// The selected scheme goes only to the settings data; nothing is persisted here.
		tsd.setColorSettings(super.getSelectedColorScheme());
		
		
		
	}
	
	public void loadColorSettings(){
		ColorScheme colorScheme = parent.getTickerSettingsData().getColorScheme();
		if (colorScheme != null){
			super.setCurrentColorScheme(colorScheme);
		}
	}
}
