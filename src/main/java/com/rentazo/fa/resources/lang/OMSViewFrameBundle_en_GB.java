package com.rentazo.fa.resources.lang;

import java.util.ListResourceBundle;

/**
 * OMS View Frame Localization for UK
 */
public class OMSViewFrameBundle_en_GB extends ListResourceBundle {
  /**
   * This key must match OMSVF_Colors in the base bundle exactly to override it.
   */
  private Object[][] contents = {
    { "OMSVF_Colors", "Colours" }
  };
  public Object[][] getContents() {
    return contents;
  }

}
