/*
 * Font selection pane for the ticker; saving copies the chosen font into the settings data that
 * the parent dialog supplies.
 */
package com.rentazo.fa.view.scrollticker.settings;

import com.rentazo.fa.view.common.ui.NFontPane;
import com.rentazo.fa.view.scrollticker.data.TickerSettingsData;

import java.awt.Font;

public class TickerFontPane extends NFontPane{
	TickerOptionsParentFrame parent;
	
	public TickerFontPane(Font currentFont, TickerOptionsParentFrame parent){
		super(currentFont);
		this.parent = parent;
		
	}

	public void saveFontSettings(){
		TickerSettingsData tsd = this.parent.getTickerSettingsData();
		
		tsd.setFontSettings(super.getSelectedFont());
		
		
	}
	
}
