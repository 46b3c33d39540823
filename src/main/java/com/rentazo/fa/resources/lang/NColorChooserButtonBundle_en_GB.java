package com.rentazo.fa.resources.lang;

import java.util.ListResourceBundle;

/**
 * Defines language-dependent variables for the NColorChooserButton class for Great Britain.
 * 
 */
public class NColorChooserButtonBundle_en_GB extends ListResourceBundle {
	 public Object[][] getContents() {
	    return contents;
	 }
	  
	 /**
	  * Must use the same key as the base bundle, or lookups fall back to the American spelling.
	  */
	 private Object[][] contents = {
		{ "NCB_ChooseColor", "Choose a colour" },
	 };
}
