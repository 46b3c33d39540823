package com.rentazo.fa.resources.lang;

import java.util.ListResourceBundle;

/**
 * Defines language-dependent variables for the MultiChartView class for Great Britain.
 * 
 */
public class MultiChartViewBundle_en_GB extends ListResourceBundle {
	 public Object[][] getContents() {
	    return contents;
	 }
	  
	 /**
	  * Only the colour-scheme menu differs. Every other chart label comes from the base bundle.
	  */
	 private Object[][] contents = {
		{ "MC_ColorOptions_menu", "Colour Schemes..." }
	 };
}
