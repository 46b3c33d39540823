/*
 * Draws date cells: an OEFieldDateTime shows only its date display string, and any other value
 * shows its toString.
 */
package com.rentazo.fa.view.oe.renderers;

import com.rentazo.fa.data.oe.OEFieldDateTime;

import java.awt.Graphics;

public class DateOETableCellRenderer extends StringOETableCellRenderer
{

  public void drawString(Graphics g){
    // theCellObject must be non-null here, or this line throws.
    String cellString = theCellObject.toString();
    if(theCellObject instanceof OEFieldDateTime){
      cellString = ((OEFieldDateTime)theCellObject).getDateDisplayString();
    }
    drawString(g, cellString);    

  }

  
}
