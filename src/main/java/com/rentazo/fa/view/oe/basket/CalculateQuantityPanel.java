/*
 * Holds only a string bundle, loaded when the class initializes, and the title text read from it
 * under key CQP_Title; the panel adds no components.
 */
package com.rentazo.fa.view.oe.basket;

import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import javax.swing.JPanel;

public class CalculateQuantityPanel extends JPanel {
  protected static ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
  protected static final String TITLE_STRING = theStringBundle.getString("CQP_Title");


}
