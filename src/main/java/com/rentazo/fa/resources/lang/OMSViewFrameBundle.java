/*
 * Supplies default text for the OMS view frame as key/value pairs; the ReportColumnNames value
 * keeps its trailing space when returned.
 */
package com.rentazo.fa.resources.lang;

import java.util.ListResourceBundle;

public class OMSViewFrameBundle extends ListResourceBundle {
  private Object[][] contents = {
    { "OMSVF_WindowName", "OMSViewFrame" },
    { "OMSVF_ReportColumnNames", "ReportColumnNames "},
    { "OMSVF_TargetAlerts", "TargetAlerts" },
    { "OMSVF_Misc", "Misc" },
    { "OMSVF_Colors", "Colors" },
    { "OMSVF_WindowTitle", "TMS - TraderView" }
  };
  public Object[][] getContents() {
    return contents;
  }

}
