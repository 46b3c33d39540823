/*
 * Replaces only the color label with British spelling; any other key lookup falls back to the base
 * OMS preferences bundle.
 */
package com.rentazo.fa.resources.lang;

import java.util.ListResourceBundle;

/**
 * OMS Preferences Localization for UK
 */
public class OMSPreferencesLangBundle_en_GB extends ListResourceBundle {
  private Object[][] contents = {
    { "color.label", "Colour" } 
  };
  public Object[][] getContents() {
    return contents;
  }

}
