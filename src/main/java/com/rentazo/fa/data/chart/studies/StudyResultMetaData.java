/*
 * Holds a result's display name and its colors, and can be cloned with a separate color array.
 */
package com.rentazo.fa.data.chart.studies;

import java.awt.Color;

public class StudyResultMetaData implements Cloneable {

   protected String name;
   protected Color[] color;

   public StudyResultMetaData() {
   }

   public StudyResultMetaData(String name, Color... color) {

      setName(name);
      setColor(color);

   }

   /**
    * Throws if no colors are set: a null array gives a NullPointerException and an empty array
    * gives an index exception.
    */
   public Color getFirstColor() {
      return color[0];
   }

   public Color[] getColor() {
      return color;
   }

   /**
    * Stores the given array itself, so any later changes the caller makes to that array show here.
    */
   public void setColor(Color... color) {
      this.color = color;
   }

   public String getName() {
      return name;
   }

   public void setName(String name) {
      this.name = name;
   }

   @Override
   public Object clone() {

      StudyResultMetaData theClone = null;
      try {
         theClone = (StudyResultMetaData) super.clone();
         if (color != null) {
            // the clone gets its own array so the original is not shared
            theClone.color = new Color[color.length];
            for (int i = 0; i < theClone.color.length; i++) {
               // getRGB together with hasalpha true keeps the alpha value in each copied Color.
               // The name is shared with the original, as Strings are immutable.
               theClone.color[i] = new Color(color[i].getRGB(), true);
            }
         }
      } catch (CloneNotSupportedException e) {
         e.printStackTrace();
      }
      return theClone;

   }
}
