/*
 * Basket table renderer that paints a centered country flag instead of text. It does this when the
 * cell holds a CountryFlagAD, either directly or wrapped in an OEBasketSymbolDataAD. A wrapped
 * value that is not a flag is stored as its string form.
 */
package com.rentazo.fa.view.oe.renderers;

import com.rentazo.fa.data.CountryFlagAD;
import com.rentazo.fa.data.oe.basket.OEBasketSymbolDataAD;
import com.rentazo.fa.view.oe.basket.BasketTableCellRenderer;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.JTable;

public class CountryFlagOEBasketTableCellRenderer extends BasketTableCellRenderer {

  /**
   * Left empty so that no text is painted over or beside the flag.
   */
  protected void drawString(Graphics g){
    
  }
  
  public Component getTableCellRendererComponent(JTable inTable, Object inValue, boolean inIsSelected, boolean inHasFocus, int inRow, int inColumn){
    super.getTableCellRendererComponent(inTable, inValue, inIsSelected, inHasFocus, inRow, inColumn);
    if(inValue instanceof OEBasketSymbolDataAD){
      OEBasketSymbolDataAD symbolDataAD = (OEBasketSymbolDataAD)inValue;
      Object sad = symbolDataAD.getValue();
      if(sad instanceof CountryFlagAD){
        theCellObject = sad;
        // Clears the label text so that only the image shows.
        setText(null);
      }else{
        theCellObject = inValue.toString();        
      }
    }else if(inValue instanceof CountryFlagAD){
      theCellObject = inValue;
      setText(null);
    }
    return this;
  }
  
  public void paintComponent(Graphics g) {
    Graphics2D g2d = (Graphics2D) g;
    super.paintComponent(g2d);
    if(theCellObject instanceof CountryFlagAD) {
      BufferedImage image = ((CountryFlagAD)theCellObject).getFlagImage();
      if(image != null) {
        // Centers the image: a 40-pixel cell with a 12-pixel image gives 14. A larger image gives
        // a negative offset, which spills equally past both edges.
        int deltaY = (this.getHeight() - image.getHeight()) / 2;
        int deltaX = (this.getWidth() - image.getWidth()) / 2;
        g2d.drawImage(image, null, deltaX, deltaY);
      }
    }
  }

}
