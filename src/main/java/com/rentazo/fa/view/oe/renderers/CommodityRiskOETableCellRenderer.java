/*
 * Shows a commodity risk code as a word: an OEFieldLong of 2 gives "Increasing" and 1 gives
 * "Decreasing". Any other code, or any other value type, gives an empty string.
 */
package com.rentazo.fa.view.oe.renderers;

import com.rentazo.fa.data.oe.OEFieldLong;

import java.awt.Component;

import javax.swing.JTable;

public class CommodityRiskOETableCellRenderer extends StringOETableCellRenderer {
  public Component getTableCellRendererComponent(JTable inTable, Object inValue, boolean inIsSelected, boolean inHasFocus, int inRow, int inColumn) {
    super.getTableCellRendererComponent(inTable, inValue, inIsSelected, inHasFocus, inRow, inColumn);
    // Replaces the cell object stored by the superclass call with the label.
    theCellObject = getCommodityRisk(inValue);
    return this;
  }
  
  protected String getCommodityRisk(Object inValue){
    String value = "";
    if(inValue instanceof OEFieldLong){ //Risk
      int risk = ((OEFieldLong)inValue).getDataAsInt();
      if(risk == 2){  // Increasing Commodity Risk
        value = "Increasing";
      }else if(risk == 1){ // Decreasing Commodity Risk
        value = "Decreasing";
      }
    }
    return value;
  }
  
  
}
