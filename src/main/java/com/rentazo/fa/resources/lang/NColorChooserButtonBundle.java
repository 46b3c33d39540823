package com.rentazo.fa.resources.lang;

import java.util.ListResourceBundle;

/**
 * Defines language-dependent variables for the NColorChooserButton class.
 * 
 */
public class NColorChooserButtonBundle extends ListResourceBundle {
	 public Object[][] getContents() {
	    return contents;
	 }
	  
	 /**
	  * Single key, which the en_GB bundle overrides with British spelling.
	  */
	 private Object[][] contents = {
		{ "NCB_ChooseColor", "Choose a color" },
	 };
}
