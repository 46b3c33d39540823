package com.rentazo.fa.view.menufeature;

import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.launchbar.MenuFeature;
import com.rentazo.fa.view.risk.RiskControlFrame;

/**
* Every feature needs a menu feature to describe and instatiate it.
* @see com.rentazo.fa.view.risk.RiskControlFrame
*/
public class RiskControlMenuFeature  extends MenuFeature {
   /**
    * constant
    */
   public static final String LAYOUT_ID = "RiskF";

   /**
    * constant
    */
   public static final String IMAGE_PREFIX = "risk";

   /**
    * Short name and long name are both "Risk". Only the tooltip reads "Risk Control".
    */
   private static final String LONG_NAME = "Risk";

   private static final String TOOLTIP = "Risk Control";


   /**
    * initialize this feature
    */
   public void initFeature() {
       // Type and ID are assigned before init() runs, so init() sees these values rather than the
       // defaults.
       setType(FeatureType.OE);
       setID(40);
       init();
   }


   /** every feature must be able to build it's frame that it uses */
   public MainFrame buildFrame() {
       // Stays null if the frame constructor throws. The stack trace is printed and the caller
       // receives null.
       MainFrame retval = null;
       try {
           retval = new RiskControlFrame();
       } catch (Exception ex) {
           ex.printStackTrace();
       }
       return retval;
   }

   /** every feature has a complete name */
   public String getLongName() {
       return LONG_NAME;
   }

   /** every feature has a short name */
   public String getShortName() {
       return LONG_NAME;
   }

   /** every feature has a mouseover a button tooltip */
   public String getTooltip() {
       return TOOLTIP;
   }

   /** every feature must have a layoutID the widget uses */
   public String getLayoutID() {
       return LAYOUT_ID;
   }

   /** every feature must have a image prefix used for images for it's side bar or menu */
   public String getImagePrefix() {
       return IMAGE_PREFIX;
   }

   public String getCompleteDescription() {
       return "Risk Control.";
   }

   public String getTags() {
       return "RISK, CONTROL, EXPOSURE";
   }

}
