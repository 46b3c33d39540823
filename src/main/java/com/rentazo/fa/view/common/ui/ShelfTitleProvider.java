package com.rentazo.fa.view.common.ui;

import java.awt.Font;

/**
 * Generic interface for class which provide title information.
 */
public interface ShelfTitleProvider
{
   /**
    * Sets the title to be displayed.
    *
    * @param title the title.
    */
   void setTitle(String title);

   /**
    * Gets the title for this shelf.
    *
    * @return title
    */
   String getTitle();
   
   /**
    * Gets the font to be used to draw the title.
    *
    * @return font.
    */
   Font getFont();

   /**
    * Gets the long description for this shelf.
    *
    * @return long description
    */
   String getLongDescription();

   /**
    * Gets the alpha used to draw the text.
    *
    * @return alpha
    */
   float getAlpha();
}
