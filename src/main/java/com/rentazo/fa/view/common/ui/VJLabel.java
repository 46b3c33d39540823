/*
 * A label whose text is drawn only through a text icon built with a rotation hint, joined with the
 * given icon in a CompositeIcon when there is one. The constructor stores text, hint and icon
 * before calling makeIcon, and empty or null text leaves the label's icon unset.
 */
package com.rentazo.fa.view.common.ui;

import javax.swing.Icon;
import javax.swing.JLabel;

public class VJLabel extends JLabel {

   public static final int ROTATE_DEFAULT = 0;
   public static final int ROTATE_NONE = 1;
   public static final int ROTATE_LEFT = 2;
   public static final int ROTATE_RIGHT = 4;

   protected Icon gIcon = null;
   protected String myText = null;
   protected int rHint = ROTATE_LEFT;

   public VJLabel() {
      super();
   }


   public VJLabel(String text) {
      this((Icon) null, text, ROTATE_LEFT);
   }

   public VJLabel(String text, int rotateHint) {
      this((Icon) null, text, rotateHint);
   }

   public VJLabel(Icon icon, String text, int rotateHint) {
      myText = text;
      rHint = rotateHint;
      gIcon = icon;
      makeIcon();
   }

   public void makeIcon() {
      if (myText != null && myText.length() > 0) {
         VJLabelTextIcon textIcon = new VJLabelTextIcon(this, myText, rHint);
         setHorizontalAlignment(JLabel.CENTER);
         setVerticalAlignment(JLabel.BOTTOM);
         // Without an icon the text icon is used alone rather than wrapped in a composite.
         if (gIcon != null) {
            CompositeIcon icon = new CompositeIcon(gIcon, textIcon);
            super.setIcon(icon);
         } else {
            super.setIcon(textIcon);
         }
      }
   }
}
